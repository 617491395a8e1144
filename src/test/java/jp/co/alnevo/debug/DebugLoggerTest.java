/*
 * Checks that DebugLogger stays silent until DebugSettingsReader has read a settings file whose
 * log element is TRUE, and that it then writes even a null message, as the text null.
 */
package jp.co.alnevo.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugLoggerTest {

	@Test
	public void logsOnlyWhenTheSettingsFileTurnsLoggingOn() throws Exception {
		DebugLogger.e("off", "hidden");
		assertTrue(ShadowLog.getLogsForTag("off").isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The reader took its path when first loaded, maybe in an earlier test.
		File file = new File((String) ReflectionHelpers.getStaticField(DebugSettingsReader.class, "DEBUG_FILE_PATH"));
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write("<settings><log> TRUE </log></settings>");
		writer.close();
		// The reader runs only after the writer is closed, so it sees the whole file; the spaces
		// around TRUE show the value still turns logging on.
		DebugSettingsReader.readSettingsFile();

		// A null message is logged as the string null; the call does not throw.
		DebugLogger.e("on", null);
		assertEquals("null", ShadowLog.getLogsForTag("on").get(0).msg);
	}
}
