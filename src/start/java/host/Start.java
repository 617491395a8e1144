package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import example.infohost.InformationServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on Robolectric as a phone's launcher does. It starts the launcher
 * activity, follows each activity the app starts, and prints each screen's name and texts and
 * writes a PNG of it under target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private int mDialogs;

	@Test
	public void start() throws Exception {
		// The announcements server, reached as the HTTP proxy.
		InformationServer info = new InformationServer(new File("stubs/example/infohost/info_bokuari.txt"));
		// The proxy properties are set before the app starts, so its HTTP requests reach the local
		// announcements server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(info.getPort()));
		Phone.installStore();
		Phone.installPlayGames();
		Phone.installTwitter();

		Activity activity = Phone.launch();
		int screen = 0;
		while (activity != null) {
			Phone.idle(2000);
			// The counter goes up before use, so names start at "1-". It keeps two visits to the
			// same activity class from writing the same PNG.
			String name = ++screen + "-" + activity.getClass().getSimpleName();
			closeDialogs(name);
			GLSurfaceView gl = findView(activity.getWindow().getDecorView(), GLSurfaceView.class);
			if (gl != null) {
				GLDriver driver = new GLDriver(gl);
				// This drives the GL view for at most 8 × 5000 ms, stopping early once the
				// activity finishes. Dialogs opened meanwhile are closed after each run.
				for (int i = 0; i < 8 && !activity.isFinishing(); i++) {
					driver.run(5000);
					closeDialogs(name);
				}
			}
			Phone.show(activity.getWindow().getDecorView(), name);
			// If no activity is started within 10000 ms, next is null and the loop ends.
			Intent next = Phone.nextStarted(activity, 10000);
			activity = next == null ? null : Phone.start(next);
		}
		info.stop();
	}

	/** Shows each dialog on the screen; the user closes it with its button, or the back key. */
	private void closeDialogs(String name) throws Exception {
		for (Dialog shown : Phone.dialogs()) {
			View decor = shown.getWindow().getDecorView();
			Phone.show(decor, name + "-dialog" + ++mDialogs);
			// The first shown, enabled button in depth-first order closes the dialog. With no such
			// button, the back key is used.
			Button button = findView(decor, Button.class);
			if (button != null && button.isEnabled()) {
				button.performClick();
			} else {
				shown.onBackPressed();
			}
			// A dialog's button may open the next dialog, so the looper runs a while before the
			// next one.
			Phone.idle(500);
		}
	}

	private static <T extends View> T findView(View view, Class<T> type) {
		// This is a depth-first, pre-order search that returns the first shown match. Hidden
		// views, and everything under them, never match.
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findView(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
