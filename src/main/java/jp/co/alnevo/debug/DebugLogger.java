/*
 * Static, non-instantiable logging helpers: one per Log level, plus one that logs a throwable with
 * its stack trace.
 */
package jp.co.alnevo.debug;

import android.util.Log;

/**
 * <P>デバッグ用のログ出力クラスです。</P>
 *
 * <P>DebugSettingsReader がログ出力可と判断した時だけ android.util.Log へ出力します。</P>
 */
public class DebugLogger {

	/**
	 * 唯一のコンストラクタ
	 */
	private DebugLogger() {
	}

	public static void i(String tag, String message) {
		if (DebugSettingsReader.isOutputLog()) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void d(String tag, String message) {
		if (DebugSettingsReader.isOutputLog()) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void w(String tag, String message) {
		if (DebugSettingsReader.isOutputLog()) {
			Log.w(tag, String.valueOf(message));
		}
	}

	public static void e(String tag, String message) {
		if (DebugSettingsReader.isOutputLog()) {
			Log.e(tag, String.valueOf(message));
		}
	}

	public static void printStackTrace(Throwable e) {
		if (DebugSettingsReader.isOutputLog()) {
			// Logged at error level under this class's own tag, with the message and the full
			// stack trace.
			Log.e(DebugLogger.class.getSimpleName(), String.valueOf(e.getMessage()), e);
		}
	}
}
