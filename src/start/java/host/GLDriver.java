package host;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import example.gpu.StandInGL10;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the part of GLSurfaceView's render thread, which Robolectric does not run: hands the
 * view's renderer a stand-in GL10, creates and sizes its surface, then draws frames.
 */
public class GLDriver {

	private final GLSurfaceView.Renderer mRenderer;
	private final GL10 mGl = StandInGL10.create();

	public GLDriver(GLSurfaceView view) {
		// Read from the view's private field, so setRenderer must have run on the view.
		mRenderer = ReflectionHelpers.getField(view, "mRenderer");
		// No EGLConfig exists here, so the renderer gets null.
		mRenderer.onSurfaceCreated(mGl, null);
		// The view's size is 0 x 0 if it has not been laid out.
		mRenderer.onSurfaceChanged(mGl, view.getWidth(), view.getHeight());
	}

	/**
	 * Draws a frame about every 16 ms for the given time, running the main looper between frames.
	 */
	public void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			mRenderer.onDrawFrame(mGl);
			// Idling between frames lets the renderer's posts to the main thread run.
			shadowOf(Looper.getMainLooper()).idle();
			// About 60 frames a second. The frame count depends on how long each frame takes.
			Thread.sleep(16);
		}
	}
}
