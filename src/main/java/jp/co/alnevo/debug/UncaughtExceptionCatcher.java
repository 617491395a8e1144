/*
 * Catches uncaught exceptions and writes a crash report file under arivia/log on external storage.
 * The report holds application info when a context has been set, device info, and the stack trace.
 * The exception is then forwarded to the handler captured at construction. The handler and context
 * are stored in static fields, so a newer instance or a later setContext call applies to every
 * instance.
 */
package jp.co.alnevo.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Calendar;

public class UncaughtExceptionCatcher implements Thread.UncaughtExceptionHandler {

	/** エラーログ格納先フォルダパス */
	private static final String ERROR_LOG_FLOLDER_PATH =
		Environment.getExternalStorageDirectory().getPath() + "/" + "arivia" + "/log/";

	/** デフォルトハンドラ */
	private static Thread.UncaughtExceptionHandler sDefaultHandler = null;

	/** コンテキスト */
	private static Context sContext = null;

	/**
	* 唯一のコンストラクタ
	*
	* @param defaultHandler デフォルトハンドラ
	*/
	public UncaughtExceptionCatcher(Thread.UncaughtExceptionHandler defaultHandler) {
		// Stored statically, so the most recent constructor call determines the handler used by
		// all instances.
		sDefaultHandler = defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable cause) {

		// クラッシュ時に外部ストレージに書き込める場合に書き込みを行います。
		PrintWriter writer = null;
		String state = Environment.getExternalStorageState();
		// Without mounted storage, or if the folder cannot be created, no file is written, but the
		// wrapped handler still runs below.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			String logFilePath = getFilePath();
			if (logFilePath != null) {

				try {
					File exceptionFile = new File(logFilePath);
					// PrintWriter(File) creates the file or truncates an existing one, so two
					// crashes within the same second share a name and the later one overwrites it.
					writer = new PrintWriter(exceptionFile);

					if (sContext != null) {
						String appInfo = getApplicationInfo(sContext);
						if (appInfo != null) {
							writer.print(appInfo);
						}
					}

					// 端末情報
					writer.print("[DEVICE_INFOS]\n" + "model: " + Build.MODEL +
						"\nversion: " + Build.VERSION.RELEASE +
						"\nfingerprint: " + Build.FINGERPRINT +
						"\n\n[DEBUG_INFOS]\n");

					// デバッグ情報
					cause.printStackTrace(writer);
					// PrintWriter records write errors internally instead of throwing them, so
					// only opening the file can reach the catch blocks.
					writer.flush();	

				} catch (FileNotFoundException e) {
					DebugLogger.printStackTrace(e);
				} catch (SecurityException e) {
					DebugLogger.printStackTrace(e);
				} finally {
					if (writer != null) {
						writer.close();
					}
				}
			}
		}
	
		// Called whatever happened to the file, so the usual crash handling still follows the log.
		sDefaultHandler.uncaughtException(thread, cause);
	}

	/**
	* ログファイルの保存先ファイルパスを取得します。
	*
	* @return ログファイルパス
	*/
	private String getFilePath() {

		// 現在日時の取得
		Calendar calendar = Calendar.getInstance();

		// 年月のディレクトリ作成とパスの取得
		String dirYearMonth = String.valueOf(calendar.get(Calendar.YEAR))
			+ "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		// Calendar.MONTH is zero-based, hence the + 1: the first month gives a folder like
		// year-01.
		File outDirYm = new File(ERROR_LOG_FLOLDER_PATH + "/" + dirYearMonth);

		String filePath = null;
		// Reuses an existing month folder or creates it with any missing parents. A null path
		// tells the caller to skip writing.
		if (outDirYm.exists() || outDirYm.mkdirs()) {

			// ファイル名の取得
			String fileName = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "-"
				+ String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + "-"
				+ String.format("%02d", calendar.get(Calendar.MINUTE)) + "-"
				+ String.format("%02d", calendar.get(Calendar.SECOND)) + ".log";

			// File.toString gives its path. The file name is day-hour-minute-second, zero-padded,
			// e.g. day 5 at 9:07:03 gives 05-09-07-03.log.
			filePath = outDirYm + "/" + fileName;
		}

		return filePath;
	}

	/**
	* アプリケーション情報を取得します。
	*
	* @param context コンテキスト
	*/
	private String getApplicationInfo(Context context) {
		
		// Stays null if the package lookup fails, so the caller omits the application section.
		String infos = null;
		try {

			// アプリケーション情報の取得
			String pkgName	 = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi	 = pm.getPackageInfo(pkgName, 0);

			// バージョン情報
			String versionCode = String.valueOf(pi.versionCode);
			String versionName = pi.versionName;
			String appName	 = pi.applicationInfo.loadLabel(pm).toString();

			infos = "[APP_INFOS]\n" + "name: " + appName +
				"\npackage: " + pkgName +
				"\nversionCode: " + versionCode +
				"\nversionName: " + versionName + "\n\n";

		} catch (PackageManager.NameNotFoundException e) {
			DebugLogger.printStackTrace(e);
		}

		return infos;
	}

	/**
	* コンテキストをセットします。
	*
	* @param context コンテキスト
	*/
	public static void setContext(Context context) {
		// The application context is kept so that the static field does not hold on to an
		// activity.
		sContext = context.getApplicationContext();
	}
}
