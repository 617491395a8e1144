/*
 * Drives UncaughtExceptionCatcher directly with a made-up crash and checks two things. The very
 * same exception must reach the handler it wraps. A log file under a month subfolder of
 * ERROR_LOG_FLOLDER_PATH must open with the app's version block, follow it with the device block,
 * and hold the crash message.
 */
package jp.co.alnevo.debug;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionCatcherTest {

	/**
	 * Set by the wrapped handler, so the test can check that the catcher passed on the same
	 * Throwable it received.
	 */
	private Throwable mHandedOn;

	@Test
	public void writesTheCrashWithTheAppsVersionUnderTheMonthsFolderAndHandsItOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as DebugSettingsReader installs it, in front of the default handler
		UncaughtExceptionCatcher.setContext(RuntimeEnvironment.getApplication());
		UncaughtExceptionCatcher catcher = new UncaughtExceptionCatcher(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable cause) {
				mHandedOn = cause;
			}
		});
		RuntimeException crash = new RuntimeException("crash-in-test");
		catcher.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, mHandedOn);

		// Every file in every month folder is joined into one string, since the test does not fix
		// which month folder or file name the catcher chooses.
		File folder = new File((String) ReflectionHelpers.getStaticField(UncaughtExceptionCatcher.class, "ERROR_LOG_FLOLDER_PATH"));
		String log = "";
		for (File month : folder.listFiles()) {
			for (File file : month.listFiles()) {
				log += new String(Files.readAllBytes(file.toPath()), "UTF-8");
			}
		}
		assertTrue(log.startsWith("[APP_INFOS]"));
		assertTrue(log.contains("\nversionCode: 1\nversionName: 1.0\n\n[DEVICE_INFOS]"));
		assertTrue(log.contains("crash-in-test"));
	}
}
