package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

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

	@Test
	public void start() throws Exception {
		// The announcements server, reached as the HTTP proxy.
		InformationServer info = new InformationServer(new File("stubs/example/infohost/info_bokuari.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(info.getPort()));
		Phone.installStore();
		Phone.installPlayGames();
		Phone.installTwitter();

		Activity activity = Phone.launch();
		int screen = 0;
		while (activity != null) {
			Phone.idle(2000);
			GLSurfaceView gl = findGLSurfaceView(activity.getWindow().getDecorView());
			if (gl != null) {
				new GLDriver(gl).run(5000);
			}
			String name = ++screen + "-" + activity.getClass().getSimpleName();
			Phone.show(activity.getWindow().getDecorView(), name);
			int dialog = 0;
			for (Dialog shown : Phone.dialogs()) {
				Phone.show(shown.getWindow().getDecorView(), name + "-dialog" + ++dialog);
				// The user closes it with the back key.
				shown.onBackPressed();
			}
			Intent next = Phone.nextStarted(activity, 10000);
			activity = next == null ? null : Phone.start(next);
		}
		info.stop();
	}

	private static GLSurfaceView findGLSurfaceView(View view) {
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				GLSurfaceView found = findGLSurfaceView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
