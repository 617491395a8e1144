package host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the phone's wallpaper service: a Robolectric shadow of WallpaperManager that keeps
 * the bitmap the app sets. Robolectric 4.18.1's own shadow names an API 36 class that SDK 35 lacks,
 * so it can't be loaded. Registered for the start and the tests in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

	/** The phone's wallpaper: one for every context's WallpaperManager. */
	private static Bitmap mBitmap;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		// The last bitmap set replaces the earlier one.
		mBitmap = bitmap;
	}

	/** The wallpaper set last, or null. */
	public static Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Robolectric calls this between tests so one test's wallpaper does not reach the next.
	 */
	@Resetter
	public static void reset() {
		mBitmap = null;
	}
}
