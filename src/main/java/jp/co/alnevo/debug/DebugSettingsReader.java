/*
 * Loads debug settings from arivia/settings.xml on external storage into static fields once, when
 * the class is initialised. If logging is enabled, it then installs a crash-report handler
 * wrapping the previous default handler. If storage is not mounted or the file is absent, the URL
 * stays null and logging stays off. Parse or I/O errors are logged, and any values read before the
 * error are kept.
 */
package jp.co.alnevo.debug;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* <P>デバッグ用の動作設定を外部ストレージから読み込むためのクラスです。</P>
*
* <P>機能</P>
* <UL>
* <LI> 外部ストレージから /arivia/settings.xml を読み込んで動作を設定します。
* <LI> ログ出力可否を判断します。
*/
public class DebugSettingsReader {

	/** 端末に保存したデバッグ設定ファイル */
	private static final String DEBUG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + "arivia" + "/settings.xml";

	/** タグ settings */
	private static final String SETTINGS = "settings";

	/** タグ url */
	private static final String URL = "url";

	/** タグ log */
	private static final String LOG = "log";

	/** 読み込んだURL */
	private static String mUrl = null;

	/** 読み込んだログ出力可否フラグ */
	private static boolean mOutputLog = false;

	/**
	* 唯一のコンストラクタ
	*/
	private DebugSettingsReader() {
	}

	/*
	* デバッグ設定ファイルを読み込んで各種設定を行います。
	*/
	static {
		// The static field initialisers appear above this block, so they run first and do not
		// overwrite the values read here.
		readSettingsFile();

		if (mOutputLog) {
			Thread.UncaughtExceptionHandler defHdr = Thread.getDefaultUncaughtExceptionHandler();
			// The previous handler is passed in so it still runs after the crash log is written.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionCatcher(defHdr));
		}
	}

	/**
	* 外部ストレージの'/arivia/settings.xml'を読み込んで各種設定を読み込みます。
	*/
	public static void readSettingsFile() {

		// 外部ストレージが読み込み可能か判定
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return;
		}

		// 設定ファイルの存在を確認
		File file = new File(DEBUG_FILE_PATH);
		if (!file.isFile()) {
			return;
		}

		FileReader reader = null;
		try {
			XmlPullParser parseTarget = Xml.newPullParser();
			reader = new FileReader(file);
			parseTarget.setInput(reader);
			int current = parseTarget.getEventType();

			// ルート要素の開始タグまで移動
			while (!(current == XmlPullParser.START_TAG && parseTarget.getDepth() == 1)) {
				current = parseTarget.next();
			}

			// 設定値用のタグか判定
			if (!parseTarget.getName().equals(SETTINGS)) {
				throw new XmlPullParserException("NOT SETTINGS FORMAT");
			}

			// 各種設定値を読み込む
			while (current != XmlPullParser.END_DOCUMENT) {
				if (current == XmlPullParser.START_TAG) {

					String tagName = parseTarget.getName();
					if (tagName.equals(URL)) {
						// nextText returns the element's text and moves to its end tag. The URL is
						// stored untrimmed.
						mUrl = parseTarget.nextText();

					} else if (tagName.equals(LOG)) {
						// Boolean.valueOf is true only for "true" ignoring case, so " TRUE "
						// becomes true after trim, and any other text means false.
						mOutputLog = Boolean.valueOf(parseTarget.nextText().trim()).booleanValue();
					}

					// 最後まで読み込んだら終了
				} else if (current == XmlPullParser.END_TAG &&
							parseTarget.getName().equals(SETTINGS)){
					break;
				}

				current = parseTarget.next();
			}

		} catch (XmlPullParserException e) {
			DebugLogger.printStackTrace(e);
		} catch (FileNotFoundException e) {
			DebugLogger.printStackTrace(e);
		} catch (IOException e) {
			DebugLogger.printStackTrace(e);
		} finally {
			// The reader is closed on every path, and an error while closing is ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	* 読み込んだURLを取得します。
	*
	* @return URL
	*/
	public static String getUrl() {
		return mUrl;
	}

	/**
	* ログ出力可否フラグを取得します。
	*
	* @return ログ出力可否 true or false
	*/
	public static boolean isOutputLog() {
		return mOutputLog;
	}
}
