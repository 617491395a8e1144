package jp.co.alnevo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.debug.DebugLogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 画像読込クラス.<br>
 *
 */
public class ImageRetriever {
    /**
     * Looked up by URL equality; keys are held weakly, so an entry can disappear after garbage
     * collection, and a recycled bitmap found here is evicted on lookup.
     */
    private static WeakHashMap<URL, Bitmap> mCacheMap = new WeakHashMap<URL, Bitmap>();

    /**
     * 最大横幅サイズ.<br>
     * http 経由で画像を読み込む際の最大サイズ.<br>
     * 画像サイズがこのサイズを超える場合は縮小して取得する.<br>
     */
    private static final int MAX_IMAGE_WIDTH = 200;

    private ExecutorService mExecutor;

    private Context mContext;

    /**
     * コンストラクタ
     * @param context
     */
    public ImageRetriever(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Contextがnull");
        }
        // Only the application context is stored; queued tasks use it to read the fallback
        // drawables.
        this.mContext = context.getApplicationContext();

        // A single worker thread means queued loads run strictly in submission order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void onDestroy() {
        // shutdownNow interrupts the running task and discards queued ones; any later
        // getBitmapImageLate call is rejected by the executor with RejectedExecutionException.
        mExecutor.shutdownNow();
    }

    /**
     * Drawableを生成.<br>
     * @param res リソース
     * @param target イメージがあるURLまたはパス
     * @param max 画像縮小サイズ
     * @param alpha アルファ値 0-255
     * @return Drawableのインスタンス
     */
    public static Drawable getDrawable(Resources res, String target, int max, int alpha) {
        return getDrawable(res, target, max, alpha, null);
    }

    /**
     * configにグラフィックタイプを指定して、Drawableを生成.<br>
     * @param res リソース
     * @param target イメージがあるURLまたはパス
     * @param max 画像縮小サイズ
     * @param alpha アルファ値 0-255
     * @param config Bitmapの色設定、null可
     * @return Drawableのインスタンス
     */
    public static Drawable getDrawable(Resources res, String target, int max, int alpha, Bitmap.Config config) {
        Bitmap bmp = getBitmapImage(target, max, config);
        Drawable ret;
        // A failed load gives a null Drawable, and alpha is applied only to a real bitmap.
        if (bmp != null) {
            ret = new BitmapDrawable(res, bmp);
            ret.setAlpha(alpha);
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * イメージ取得.<br>
     * @param target イメージがあるURLまたはパス
     * @return イメージのBitmap
     */
    public static Bitmap getBitmapImage(String target) {
        // A max of 0 disables downsampling in both readers.
        return getBitmapImage(target, 0, null);
    }

    /**
     * イメージ取得.<br>
     * @param target イメージがあるURLまたはパス
     * @param max 画像縮小サイズ
     * @return イメージのBitmap
     */
    public static Bitmap getBitmapImage(String target, int max) {
        return getBitmapImage(target, max, null);
    }

    /**
     * イメージ取得.<br>
     * @param target イメージがあるURLまたはパス
     * @param max 画像縮小サイズ
     * @param config Bitmapの色設定、null可
     * @return イメージのBitmap
     */
    public static Bitmap getBitmapImage(String target, int max, Bitmap.Config config) {
        Bitmap ret;

        // A null or empty target returns null without any I/O.
        if (TextUtils.isEmpty(target)) {
            ret = null;
        } else {
            ret = null;
            try {
                if (target.startsWith("/")) {
                    // ファイルを読み込み
                    ret = readBitmapFromFile(target, max, config);
                } else if (target.startsWith("file://")) {
                    ret = readBitmapFromFile(target.replace("file://", ""), max, config);
                } else {
                    // URLから画像を読み込み.
                    ret = readBitmapFromUrl(target, max, config);
                }
            } catch (OutOfMemoryError e) {
                // メモリ不足->画像を縮小して再読込を試みる.
                int length;
                // Retry length is half the longest side. A 1600x1200 file with max 0 retries at
                // 800; any target with max 400 retries at 200. For a URL with max 0,
                // getImageLength downloads the image again to read its size.
                if (max <= 0 && (target.startsWith("/") || target.startsWith("file://"))) {
                    // ファイルの画像サイズはファイルから調べる
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(target.replace("file://", ""), option);
                    length = Math.max(option.outWidth, option.outHeight) / 2;
                } else if (max <= 0) {
                    length = getImageLength(target) / 2;
                } else {
                    length = max / 2;
                }

                DebugLogger.w("OutOfMemoryError", e.toString() + " Try again: length=" + length);

                // There is only one retry; a second OutOfMemoryError is logged and the method
                // returns null.
                try {
                    if (target.startsWith("/")) {
                        // ファイルを読み込み
                        ret = readBitmapFromFile(target, length, config);
                    } else if (target.startsWith("file://")) {
                        ret = readBitmapFromFile(target.replace("file://", ""), length, config);
                    } else {
                        // URLから画像を読み込み.
                        ret = readBitmapFromUrl(target, length, config);
                    }
                } catch (OutOfMemoryError e2) {
                    DebugLogger.e("OutOfMemoryError", e.toString() + ". Failed to decode file: " + target);
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * URLから画像を読み込んでBitmapを生成して返す.<br>
     * 画像サイズが大きい場合は縮小して読み込む.<br>
     * @param url WebサーバからイメージをダウンロードするURL
     * @param maxLength 画像サイズの許容範囲
     * @return 画像から生成したBitmap
     */
    private static Bitmap readBitmapFromUrl(String url, int maxLength, Bitmap.Config config) {
        Bitmap ret = null;
        BufferedInputStream in = null;
        URL targetUrl;

        try {
            targetUrl = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed URL returns null before the cache or network is touched.
            return null;
        }

        // A cached bitmap is returned whatever maxLength or config the caller asked for.
        ret = mCacheMap.get(targetUrl);
        if (ret != null) {
            if (!ret.isRecycled()) {
               return ret;
            } else {
                mCacheMap.remove(targetUrl);
            }
        }

        try {
            // This sets a process-wide system property, so it affects every later connection in
            // the app, not only this one.
            System.setProperty("http.keepAlive", "false");

            int sampleSize = 1;
            // Worked example: a longest side of 1000 with maxLength 200 gives s=5, then 5*3/4+1=4,
            // so the decode is about 250 px, which can exceed maxLength. The decoder rounds
            // inSampleSize down to a power of two.
            if (maxLength > 0) {
                int length = getImageLength(url);
                if (length > 1) {
                    int s = length / maxLength;
                    sampleSize = s * 3 / 4 + 1;
                } else {
                    // A size of 1 or less means the bounds read failed, so the load ends with null
                    // before the full download.
                    return null;
                }
            }

            in = getImageInputStream(url);

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPurgeable = true;
            option.inSampleSize = sampleSize;
            if (config != null) {
                option.inPreferredConfig = config;
            }
            ret = BitmapFactory.decodeStream(in, null, option);
            // A null decode result is stored too, but it reads back as a cache miss.
            mCacheMap.put(targetUrl, ret);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is rethrown so getBitmapImage can retry smaller, and finally still
            // closes the stream.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }

        return ret;
    }

    /**
     * URLから画像のサイズを調べて返す.<br>
     * @param targetUrl WebサーバからイメージをダウンロードするURL
     * @return 画像サイズ
     */
    private static int getImageLength(String targetUrl) {
        // Opens its own request and decodes only the header, so a downsampled URL load makes two
        // downloads of the same image. It returns the larger side.
        BufferedInputStream in = null;
        try {
            in = getImageInputStream(targetUrl);

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPurgeable = true;
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, option);
            return Math.max(option.outWidth, option.outHeight);
        } catch (OutOfMemoryError e) {
            Log.e("test", "OutOfMemoryError : " + e.toString());
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Any exception, including an invalid URI from URI.create, is logged and gives a null stream.
     * The response body is returned without checking the status code.
     */
    private static BufferedInputStream getImageInputStream(String targetUrl) {

        BufferedInputStream in = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet(URI.create(targetUrl));
            HttpResponse res = httpClient.execute(httpRequest);
            InputStream is = res.getEntity().getContent();
            in = new BufferedInputStream(is);
        } catch (Exception e) {
            DebugLogger.i("", e.toString());
        }

        return in;
    }

    /**
     * ファイルから画像を読み込んでBitmapを生成して返す.<br>
     * 画像サイズが大きい場合は読き込むサイズを自動調整しする.<br>
     * @param path ファイルパス
     * @param maxLength 画像サイズの許容範囲
     * @return 画像から生成したBitmap
     */
    private static Bitmap readBitmapFromFile(String path, int maxLength, Bitmap.Config config) {
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPurgeable = true;
            if (config != null) {
                option.inPreferredConfig = config;
            }
            int sampleSize = 1;
            if (maxLength > 0) {
                // A bounds-only pass comes first. Worked example: 3000 px with maxLength 1000
                // gives 3000/1000*3/4+1 = 3, which the decoder rounds down to 2.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, option);
                int length = Math.max(option.outWidth, option.outHeight);
                sampleSize = length / maxLength * 3 / 4 + 1;
            }
            // The same Options object is reused, so the flag must be reset or the full decode
            // would return no bitmap.
            option.inJustDecodeBounds = false;
            option.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, option);
        } catch (OutOfMemoryError e) {
            throw e;
        }
    }

    /**
     * 指定した文字列が HTTP(URL)の場合にサーバから画像を取得し、Bitmapを生成して返す.<br>
     * 画像データ取得後に指定されたリスナ経由で生成したイメージを返す.<br>
     * @param target WebサーバからイメージをダウンロードするURL、またはファイルのパス
     * @param noImageEnabled URL未指定時にNoImage画像を通知するか
     * @param listener 画像取得完了時に通知先
     */
    public void getBitmapImageLate(final String target, final boolean noImageEnabled, final ImageRetrieverListener listener) {

        // The null check runs on the caller's thread, before anything is queued.
        if (listener == null) {
            throw new IllegalArgumentException("リスナがnull");
        }

        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // If the worker is already interrupted, the task returns without calling the
                // listener at all.
                if (Thread.currentThread().isInterrupted()) {
                    // これ以降中断されている時は何もしない.
                    return;
                }

                Bitmap bitmap;
                // There are three outcomes: an empty target gives the noimage drawable or null, a
                // failed load gives the failure drawable, and otherwise the loaded bitmap is
                // returned.
                if (TextUtils.isEmpty(target)) {
                    if (noImageEnabled) {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noimage);
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = getBitmapImage(target, MAX_IMAGE_WIDTH);
                    if (bitmap == null) {
                        // 画像の取得に失敗
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.failure);
                    }
                }

                // onComplete runs on the executor's worker thread, so any UI update must be posted
                // by the listener itself.
                listener.onComplete(bitmap);
            }
        });
    }

    /**
     * 予約した画像取得が完了した際のコールバック.<br>
     *
     */
    public interface ImageRetrieverListener {
        /**
         * 画像の読み込みが完了した際に呼び出される.<br>
         * 画像読込に失敗した場合はWebサーバの画像取得エラー示すイメージが通知される.<br>
         * 画像読建のURLがnull,または未指定の場合はNoImage画像またはnullが通知される.<br>
         * @param bitmap 読み込んだ画像、null可
         */
        void onComplete(Bitmap bitmap);
    }

    /**
     * リソースIDからBitmapを取得.<br>
     * @param res リソース
     * @param id リソースID
     * @return Bitmap
     */
    public static Bitmap getBitmapFromResource(Resources res, int id) {
        return getBitmapFromResource(res, id, 1);
    }

    /**
     * リソースIDからBitmapを取得.<br>
     * @param res リソース
     * @param id リソースID
     * @param scale 縮小サイズ
     * @return Bitmap
     */
    public static Bitmap getBitmapFromResource(Resources res, int id, int scale) {
        Bitmap ret = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPurgeable = true;
            option.inSampleSize = scale;
            ret = BitmapFactory.decodeResource(res, id, option);
        } catch (OutOfMemoryError e) {
            DebugLogger.w("OutOfMemoryError", e.toString() + " Try again: scale=" + (scale + 1));
            // Starting from scale 1, this tries 1 and then 2 and then gives up, returning null.
            if (++scale < 3) {
                ret = getBitmapFromResource(res, id, scale);
            } else {
                DebugLogger.e("OutOfMemoryError", e.toString() + ". Failed to decode res file id=" + id);
            }
        }
        return ret;
    }
}
