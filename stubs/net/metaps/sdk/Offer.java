package net.metaps.sdk;

/** Stand-in for metaps' Offer: a reward offer (the app reads none of it). */
public class Offer {
}
