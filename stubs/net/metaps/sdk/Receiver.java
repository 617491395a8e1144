package net.metaps.sdk;

/** Stand-in for metaps' Receiver: the app's reward callbacks. */
public interface Receiver {

	public boolean retrieve(int currencyAmount, Offer offer);

	public boolean finalizeOnError(Offer offer);
}
