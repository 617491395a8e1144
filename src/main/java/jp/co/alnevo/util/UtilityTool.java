/*
 * Static helpers for an Android app that convert numbers and date strings, size dialogs and
 * bitmaps, persist objects and preference values, drive blink and fade animations, look up item
 * texts and drawables, and compute how fullness (motivation) falls over time. The class keeps no
 * state besides its log tag: persistent values live in private files, in the default
 * SharedPreferences and in the named preference files "PREFERENCE_FILE_NAME" and
 * "PREFERENCE_FILE_NAME_BUY". The fullness path runs from getFullness(UserData, Date, Date), which
 * turns a time span into minutes, to getFullness(UserData, long), which subtracts getDownFullness
 * and clamps at zero; getEmptyPastMinutes gives the minutes that same rate needs to reach zero.
 * Book updates flow from checkAndUpdateBook to updateBook, which marks the page in the database
 * and may start setAnimationBlinking on a view.
 */
package jp.co.alnevo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ItemData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Utilityクラス<br>
 *
 */
public class UtilityTool {
    /** ログタグ */
    static final String TAG = UtilityTool.class.getSimpleName();

    /**
     * 数値を3桁区切りの文字列にする
     * @param value
     * @return
     */
    public static String formatCommaString(long value){
        // The comma flag groups digits by the default locale's separator, and the width of 3 pads
        // short numbers with leading spaces that trim removes. For example, 5 becomes "  5" and
        // then "5", and 1234567 becomes "1,234,567" in a locale that groups with commas.
        return String.format("%1$,3d", value).trim();
    }

    /**
     * 数値文字列をtoLong()させる<br>
     * 例：<br>
     *  formatLongValue("1,000") -> 1000<br>
     *  formatLongValue("1.000") -> 1<br>
     * @param value
     * @return
     */
    public static long formatLongValue(String value){
        // Stays 0 when parsing fails, so a failed parse and the text "0" give the same result. The
        // number format follows the default locale, so which character counts as a grouping or
        // decimal mark depends on the device. Parsing reads only the leading number and stops at
        // the first character it cannot use. longValue truncates any fraction, so "12.9" gives 12
        // where '.' is the decimal mark.
        long result = 0;
        NumberFormat nf = NumberFormat.getNumberInstance();
        try {
            Number num = nf.parse(value);
            result = num.longValue();
        } catch (ParseException e) {
            DebugLogger.e(TAG,e.toString());
        }
        return result;
    }

    /**
     * 今日日付取得(yyyyMMdd)
     * @return yyyyMMdd形式の文字列が返ります。
     */
    public static String getTodayString(){
        // Delegates to getToDayString with the fixed pattern, so the result always has eight
        // digits.
        return getToDayString("yyyyMMdd");
    }

    /**
     * <p>今日の日付を指定した形式の日付文字列にします。</p>
     * @param format フォーマット(例：yyyyMMdd)
     * @return 日付形式にフォーマットされた文字列
     */
    public static String getToDayString(String format) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads.
        return new SimpleDateFormat(format,Locale.getDefault()).format(new Date());
    }

    /**
     * <p>yyyyMMdd形式の日付を「yyyy/MM/dd」形式の日付にフォーマットします。</p>
     * @param targetDate yyyyMMdd形式の日付
     * @return 「yyyy/MM/dd」形式の日付
     */
    public static String formatDate(String targetDate){
        // Null or empty input returns "" without parsing, and a parse failure also returns "". The
        // default SimpleDateFormat is lenient, so out-of-range fields such as a 13th month roll
        // over into the next year instead of failing.
        String result = "";
        if(!TextUtils.isEmpty(targetDate)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
            try {
                Date date = sdf.parse(targetDate);
                sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
                result = sdf.format(date);
            } catch (ParseException e) {
                DebugLogger.w(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * yyyyMMddHHmmss形式の文字列を「yyyy/MM/dd」形式に変換
     * @param targetDate yyyyMMddHHmmss形式の日付
     * @return 「yyyy/MM/dd」形式の日付
     */
    public static String formatTime(String targetDate){
        // Works like formatDate but parses hours, minutes and seconds as well; the output drops
        // the time of day.
        String result = "";
        if(!TextUtils.isEmpty(targetDate)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
            try {
                Date date = sdf.parse(targetDate);
                sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
                result = sdf.format(date);
            } catch (ParseException e) {
                DebugLogger.w(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * 日付形式の文字列を日付形式を変換する<br>
     * @param targetString 指定フォーマットの日付文字列
     * @param beforeFormat 変換前フォーマット
     * @param afterFormat 変換後フォーマット
     * @return afterFormatにフォーマットされた文字列
     */
    public static String formatTime(String targetString, String beforeFormat, String afterFormat){
        // Both patterns go straight to the SimpleDateFormat constructor, which throws
        // IllegalArgumentException for an invalid pattern; that exception is not caught here. Only
        // ParseException is turned into the "" result.
        String result = "";
        if(!TextUtils.isEmpty(targetString)){
            SimpleDateFormat sdf = new SimpleDateFormat(beforeFormat,Locale.getDefault());
            try {
                Date date = sdf.parse(targetString);
                sdf = new SimpleDateFormat(afterFormat,Locale.getDefault());
                result = sdf.format(date);
            } catch (ParseException e) {
                DebugLogger.w(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * yyyyMMdd形式の日付を渡すして日付を加算させる。<br>
     * 戻す場合はマイナスで指定してください<br>
     * @param srcDate yyyyMMdd形式の日付
     * @param addDay 増減日数
     * @return 加算された後の日付をyyyyMMdd形式でかえします。
     */
    public static String addDay(String srcDate,int addDay){
        // When srcDate cannot be parsed, the error is logged and today's date is used as the base,
        // so the result is never empty. Calendar.add carries across month and year ends, and a
        // negative addDay moves backwards.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(srcDate));
        } catch (ParseException e) {
            DebugLogger.e(TAG, e.toString());
            calendar.setTime(new Date());
        }
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        return sdf.format(calendar.getTime());
    }

    /**
     * フォーマットに従って文字列から日付に変換する
     * @param format SimpleDateFormatのフォーマット
     * @param date 日付の値
     * @return 日付
     */
    public static Date getDate(String format, String date){
        // On a parse failure this returns the current date and time rather than null, so callers
        // cannot tell a failure from a real value.
        Date result = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            DebugLogger.w(TAG, "日付変換エラー");
            result = new Date();
        }
        return result;
    }

    /**
     * フォーマットに沿った日付文字列を返します。
     * @param format SimpleDateFormatのフォーマット
     * @param date 日付
     * @return フォーマットに沿った日付文字列
     */
    public static String getDate(String format,Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * フォーマットに沿った日付のCalendarが返る
     * @param format SimpleDateFormatのフォーマット
     * @param date 日付
     * @return Calendar
     */
    public static Calendar getCalendar(String format,String date){
        // Inherits the fallback of getDate(String, String), so an unparseable string yields a
        // Calendar set to now.
        Calendar result = Calendar.getInstance();
        result.setTime(UtilityTool.getDate(format,date));
        return result;
    }

    /**
     * dpをpxに変換する
     * @param res
     * @param dip
     * @return
     */
    public static int convertPxFromDip(Resources res, int dip){
        // Multiplying by the display density converts dp to pixels, and the added 0.5 rounds
        // positive results to the nearest pixel before the int cast truncates. For example, at
        // density 1.5, 3 dip gives 4.5 + 0.5 = 5.0, so the result is 5.
        float scale = res.getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * トーストを短く表示する
     * @param context
     * @param text
     */
    public static void showShortToast(Context context,String text){
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * トーストを長く表示する
     * @param context
     * @param text
     */
    public static void showLongToast(Context context,String text){
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Toast.makeText needs a thread with a Looper, which is normally the main thread, so both
     * public wrappers share that requirement.
     */
    private static void showToast(Context context,String text,int duration){
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 例外時の値変換っす
     * @param value 変換したい文字列
     * @param tag ログのタグに入れる文字列
     * @param errorMessage エラーメッセージ
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static int intValueOf(String value,String tag,String errorMessage) throws IOException, XmlPullParserException{
        // Any input that Integer.valueOf rejects, including null, whitespace-padded text or a
        // value outside the int range, is logged under the caller's tag and turned into -1.
        int result = -1;
        try{
            result = Integer.valueOf(value);
        }catch(NumberFormatException e){
            DebugLogger.w(tag, errorMessage+":"+e.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * 例外時の値変換っす
     * @param value 変換したい文字列
     * @param tag ログのタグに入れる文字列
     * @param errorMessage エラーメッセージ
     * @param initValue エラー時の初期値
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static int intValueOf(String value,String tag,String errorMessage,int initValue) throws IOException, XmlPullParserException{
        // -1 is also the error sentinel of the three-argument overload, so only a value other
        // than "-1" that yields -1 is replaced by initValue.
        int result = intValueOf(value, tag, errorMessage);
        // For example, with initValue 0, "abc" parses to -1 and becomes 0, while "-1" stays -1
        // because it equals the literal. A null value also becomes initValue.
        if(result == -1 && !"-1".equals(value)){
            result = initValue;
        }
        return result;
    }

    /**
     * メールアドレスの形式かどうかをチェックする<br>
     * @param inputString チェック対象文字列
     * @return true:正しいメールアドレス
     */
    public static boolean checkMailFormat(String inputString){
        // The local part allows only letters, digits, '.', '_' and '-'. It must be followed by
        // '@', one or more labels that each end in a dot, and an alphabetic final label. Because
        // the pattern is anchored with ^ and $, find() only succeeds when the whole string
        // matches.
        String regex = "^[a-zA-Z0-9._-]+@([a-zA-Z0-9_-]+\\.)+[a-zA-Z]+$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(inputString);

        return m.find();
    }

    /**
     * ディスプレイのサイズを取得します。
     * @param context
     * @param divisionX Xを割りたい値
     * @param divisionY Yを割りたい値
     * @return [width,height]の配列
     */
    public static int[] getDisplaySize(Context context,int divisionX,int divisionY){
        // Integer division truncates each dimension, and a divisor of zero throws
        // ArithmeticException. For example, a 1080-pixel width divided by 2 gives 540. The metrics
        // reflect the current orientation.
        int width = context.getResources().getDisplayMetrics().widthPixels/divisionX;
        int height = context.getResources().getDisplayMetrics().heightPixels/divisionY;
        int[] result = {width,height};
        return result;
    }

    /**
     * ダイアログの横幅を変更する
     * @param dialog 対象のダイアログ
     */
    public static void widthDialog(Dialog dialog){
        // The current attributes are copied first, so only width and height change and fields such
        // as gravity keep their values. The width becomes full screen, and the height wraps the
        // dialog content.
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lpCur = win.getAttributes();
        WindowManager.LayoutParams lpNew = new WindowManager.LayoutParams();
        lpNew.copyFrom(lpCur);
        lpNew.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpNew.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lpNew);
    }

    /**
     * ビットマップを拡縮した画像にする<br>
     * @param res 吐き出したい画像のResource
     * @param resourceId 吐き出したい画像のResource
     * @param x 横拡縮率
     * @param y 縦拡縮率
     * @return 拡縮したBitmap
     */
    public static Bitmap setScaleBitmap(Resources res,int resourceId,float x,float y){
        // Decodes the resource at its density-scaled size, then scales it again by the given
        // factors.
        Bitmap bitmap = BitmapFactory.decodeResource(res,resourceId);
        return setScaleBitmap(bitmap,x,y);
    }

    /**
     * ビットマップを拡縮した画像にする<br>
     * @param targetBitmap 調整したいBitmap
     * @param x 横拡縮率
     * @param y 縦拡縮率
     * @return 拡縮したBitmap
     */
    public static Bitmap setScaleBitmap(Bitmap targetBitmap,float x,float y){
        // The factors are relative, so a 200x100 bitmap with x=0.5 and y=2 becomes 100x200.
        // Passing true as the last argument turns on filtering, which smooths the resampled
        // pixels.
        Matrix matrix = new Matrix();
        matrix.postScale(x, y);
        return Bitmap.createBitmap(targetBitmap,
                                   0,
                                   0,
                                   targetBitmap.getWidth(),
                                   targetBitmap.getHeight(),
                                   matrix,
                                   true);
    }
    /**
     * largeサイズのスクリーンかどうか<br>
     * @param context
     * @return true：largeサイズのスクリーン、false：それ以外
     */
    public static boolean isLarge(Context context){
        // Masks out the size bits of screenLayout and compares them for equality, so an x-large
        // screen returns false here; isXlarge is the separate check for that size.
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * x-largeかどうか
     * @param context
     * @return true:x-largeサイズ、false：それ以外
     */
    public static boolean isXlarge(Context context){
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * 引数で指定されたオブジェクトをファイルに保存します。
     * @param context コンテキスト
     * @param fileName 保存先ファイル名
     * @param saveData 保存するデータ(T)
     */
    public static <T> void saveData(Context context, String fileName, T saveData) {
        // MODE_PRIVATE replaces any existing file of that name. Only Serializable objects can be
        // written. Otherwise writeObject throws NotSerializableException, which is an IOException
        // and is only logged, and the file is left without a complete object.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(saveData);
        }catch (FileNotFoundException fnf) {
            DebugLogger.e(TAG, "FileNotFoundException: " + fnf.toString());
        } catch (IOException ioe) {
            DebugLogger.e(TAG, "IOException: " + ioe.toString());
        } finally {
            try {
                // The object stream is flushed and closed before the raw stream it wraps. An
                // exception on the first close skips the second.
                if(oos != null) oos.close();
                if(fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 指定されたファイルよりデータを読み込みデータを復元します。
     * @param context コンテキスト
     * @param fileName 読み込みファイル名
     * @return 読み込んだデータ
     */
    @SuppressWarnings("unchecked")
    public static <T> T readData(Context context, String fileName) {
        // Returns null when the file is missing, unreadable, corrupted or holds a class that
        // cannot be found. The cast to T is unchecked because of erasure, so a wrong type only
        // shows up as a ClassCastException where the caller uses the result.
        T saveData = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            saveData = (T)ois.readObject();
        } catch (FileNotFoundException fnf) {
            DebugLogger.e(TAG, "FileNotFoundException: " + fnf.toString());
        } catch (StreamCorruptedException sce) {
            DebugLogger.e(TAG, "StreamCorruptedException: " + sce.toString());
        } catch (IOException ioe) {
            DebugLogger.e(TAG, "IOException: " + ioe.toString());
        } catch (ClassNotFoundException cne) {
            DebugLogger.e(TAG, "ClassNotFoundException: " + cne.toString());
        } finally {
            try {
                if(fis != null) fis.close();
                if(ois != null) ois.close();
            } catch (IOException e) {
            }
        }
        return saveData;
    }

    /****************************************************************************************
     * アニメーション系関数
     ****************************************************************************************/
    public static void setAnimationBlinking(View targetView){
        // The default half-cycle length is 500 ms.
        setAnimationBlinking(targetView, 500);
    }

    public static void setAnimationBlinking(View targetView,int duration){
        // Alpha runs from 0.1 to 1 and back, repeating forever, so the view pulses without ever
        // becoming fully transparent. Each fade in or out lasts duration milliseconds. The view is
        // made visible so that a hidden view also shows the blink.
        AlphaAnimation aAnim = new AlphaAnimation(0.1f, 1);
        aAnim.setInterpolator(new DecelerateInterpolator(1));
        aAnim.setDuration(duration);
        aAnim.setRepeatMode(Animation.REVERSE);
        aAnim.setRepeatCount(Animation.INFINITE);
        targetView.startAnimation(aAnim);
        targetView.setVisibility(View.VISIBLE);
    }
    /**
     * Detaches the animation set by setAnimationBlinking and hides the view while keeping its
     * layout space. A null view is ignored.
     */
    public static void setOffAnimation(View targetView){
        if(targetView != null){
            targetView.setAnimation(null);
            targetView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 現在の言語に合わせた商品テキスト取得
     * @param context
     * @param itemData
     * @param type
     * @return
     */
    public static String getItemText(Context context,ItemData itemData,ITEM_TEXT_TYPE type){
        // Locale.JAPAN matches only Japanese with the Japan region. Any other default locale,
        // including Japanese without a region, takes the resource-string path. Any type other than
        // NAME returns the explanation.
        String result;
        if(Locale.JAPAN.equals(Locale.getDefault())){
            if(type == ITEM_TEXT_TYPE.NAME){
                result = itemData.getItemName();
            }else{
                result = itemData.getExplain();
            }
        }else{
            result = getLocalizeItemText(context, itemData.getItemId(), type);
        }
        return result;
    }

    /**
     * 多言語対応の商品テキストを取得する<br>
     * @param context
     * @param itemId 取得対象のItemID
     * @param type 取得対象のテキスト種別
     * @return 文字列。該当なければ空が返る
     */
    private static String getLocalizeItemText(Context context,String itemId,ITEM_TEXT_TYPE type){
        // Only six item IDs have localized strings. Any other ID returns "", and for a mapped ID
        // any type other than NAME yields the explanation string.
        String localizeText = "";
        if(itemId.equals("motivation1")){
            if(type == ITEM_TEXT_TYPE.NAME){
                localizeText = context.getString(R.string.item_name_motivation1);
            }else{
                localizeText = context.getString(R.string.item_explain_motivation1);
            }
        }else if(itemId.equals("motivation2")){
            if(type == ITEM_TEXT_TYPE.NAME){
                localizeText = context.getString(R.string.item_name_motivation2);
            }else{
                localizeText = context.getString(R.string.item_explain_motivation2);
            }
        }else if(itemId.equals("sweet1")){
            if(type == ITEM_TEXT_TYPE.NAME){
                localizeText = context.getString(R.string.item_name_sweet1);
            }else{
                localizeText = context.getString(R.string.item_explain_sweet1);
            }
        }else if(itemId.equals("sweet2")){
            if(type == ITEM_TEXT_TYPE.NAME){
                localizeText = context.getString(R.string.item_name_sweet2);
            }else{
                localizeText = context.getString(R.string.item_explain_sweet2);
            }
        }else if(itemId.equals("trivia1")){
            if(type == ITEM_TEXT_TYPE.NAME){
                localizeText = context.getString(R.string.item_name_trivia1);
            }else{
                localizeText = context.getString(R.string.item_explain_trivia1);
            }
        }else if(itemId.equals("trivia2")){
            if(type == ITEM_TEXT_TYPE.NAME){
                localizeText = context.getString(R.string.item_name_trivia2);
            }else{
                localizeText = context.getString(R.string.item_explain_trivia2);
            }
        }
        return localizeText;
    }

    /**
     * 商品種別から商品イメージを取得する
     * @param type
     * @return
     */
    public static int getItemResourceId(int type){
        // Types 4 to 6 reuse the images of types 1 to 3; setImageItemSuper is what marks them out.
        // Any other type returns -1, which is not a valid drawable id.
        int id = -1;
        if(type == 1 || type == 4){
            id = R.drawable.shop_item_2;
        }else if(type == 2 || type == 5){
            id = R.drawable.shop_item_3;
        }else if(type == 3 || type == 6){
            id = R.drawable.shop_item_1;
        }
        return id;
    }
    public static int getItemResourceId(String itemId,boolean thumbnail){
        // Maps the five wallpaper IDs to either a sample image or the full image. Any other ID
        // returns -1, so callers must check for it before using the result as a resource id.
        int id = -1;
        if(itemId.equals("wallpaper1")){
            if(thumbnail){
                id = R.drawable.wallpaper01_sample;
            }else{
                id = R.drawable.wallpaper01;
            }
        }else if(itemId.equals("wallpaper2")){
            if(thumbnail){
                id = R.drawable.wallpapre02_sample;
            }else{
                id = R.drawable.wallpapre02;
            }
        }else if(itemId.equals("wallpaper3")){
            if(thumbnail){
                id = R.drawable.wallpapre03_sample;
            }else{
                id = R.drawable.wallpapre03;
            }
        }else if(itemId.equals("wallpaper4")){
            if(thumbnail){
                id = R.drawable.wallpapre04_sample;
            }else{
                id = R.drawable.wallpapre04;
            }
        }else if(itemId.equals("wallpaper5")){
            if(thumbnail){
                id = R.drawable.wallpapre05_sample;
            }else{
                id = R.drawable.wallpapre05;
            }
        }
        return id;
    }

    /**
     * 特別な効果のある商品だけに表示する画像処理
     * @param type
     * @param targetView
     */
    public static void setImageItemSuper(int type,View targetView){
        // Shows the view only for the special types 4 to 6. INVISIBLE keeps the view's space in
        // the layout for the other types.
        if(type==4 || type==5 || type==6){
            targetView.setVisibility(View.VISIBLE);
        }else{
            targetView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * バイト配列からDrawableの生成
     * @param b バイト配列
     * @return ドローアブル
     */
    public static Drawable getDrawableFromByteArray(byte[] b){
        // BitmapFactory.decodeByteArray returns null for data it cannot decode, and that null is
        // wrapped as is.
        return new BitmapDrawable(BitmapFactory.decodeByteArray(b, 0, b.length));
    }

    /**
     * バイト配列からBitmapの生成
     * @param b 画像データのバイト配列
     * @return Bitmap
     */
    public static Bitmap getBitmapFromByteArray(byte[] b){
        // An OutOfMemoryError during decoding is swallowed, so the result is null both for
        // undecodable data and for a decode that runs out of memory.
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }catch(OutOfMemoryError e){
        }
        return bitmap;
    }
    /**
     * バイト配列からTextureに使用できるBitmapの生成
     * @param b 画像データのバイト配列
     * @return Bitmap
     */
    public static Bitmap getBitmapForTexture(byte[] b){
        Bitmap bitmap = null;
        try{
            // inScaled=false keeps the image's own pixel size. ARGB_4444 uses 2 bytes per pixel
            // instead of the 4 bytes of ARGB_8888, which halves memory at the cost of color depth.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inScaled = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length,opt);
        }catch(OutOfMemoryError e){
        }
        return bitmap;
    }

    /**
     * 開始日時から途中終了させた時間までの時間を元に満腹度を取得する
     * @param userData ユーザーデータ
     * @param beforeDate 開始日時
     * @param afterDate 入力した日付
     * @return 変動後の満腹度
     */
    public static int getFullness(UserData userData,Date beforeDate,Date afterDate){
        // The division by 60000 truncates, so 150000 ms counts as 2 minutes. If afterDate is
        // earlier than beforeDate, the minute count is negative.
        long sub = afterDate.getTime() - beforeDate.getTime();
        // ミリ秒→分
        int subMinute = (int)(sub/(1000*60));
        DebugLogger.i(TAG, "getFullness 差分時間(分):"+subMinute);
        return getFullness(userData, subMinute);
    }
    /**
     * 下がる分を考慮した満腹度を出す
     * @param userData 状態を見るUserData
     * @param pastMinutes 経過時間(分)
     * @return 変動後の満腹度
     */
    public static int getFullness(UserData userData,long pastMinutes){
        // Only the lower bound is clamped. A decrease larger than the current motivation yields 0
        // instead of a negative fullness.
        int downFullness = getDownFullness(userData, pastMinutes);
        int fullness = userData.getMotivation();
        return ((fullness-downFullness) < 0) ? 0 : fullness-downFullness;
    }
    /**
     * 下がる分を考慮した満腹度の減少分を出す
     * @param userData 状態を見るUserData
     * @param pastMinutes 経過時間(分)
     * @return 変動後の減少分
     */
    public static int getDownFullness(UserData userData, long pastMinutes){
        // The decrease is the elapsed minutes divided by the per-status interval, using integer
        // division, so a partly finished interval does not count. Any status other than NORMAL or
        // HIGH gives a decrease of 0.
        int statusFullness = userData.getStatusMotivation();
        int downFullness = 0;
        if(statusFullness == Consts.STATUS_NORMAL){
            // おなかすき１：2分ごとに1減る
            downFullness = (int)(pastMinutes)/Consts.MOTIVATION_DOWN_NORMAL;
        }else if(statusFullness == Consts.STATUS_HIGH){
            // おなかすき２：6分ごとに1減る
            downFullness = (int)(pastMinutes)/Consts.MOTIVATION_DOWN_HIGH;
        }
        return downFullness;
    }
    /**
     * 空腹にかかる時間を取得する
     * @param userData 状態を見るUserData
     * @return 空腹にかかる時間(分)
     */
    public static int getEmptyPastMinutes(UserData userData){
        // The reverse of getDownFullness: the motivation times the per-status interval is the
        // number of minutes after which getFullness reaches 0. Any other status returns 0.
        int statusFullness = userData.getStatusMotivation();
        int pastMinutes = 0;
        if(statusFullness == Consts.STATUS_NORMAL){
            // おなかすき１：満腹度1につき2分かかる
            pastMinutes = userData.getMotivation()*Consts.MOTIVATION_DOWN_NORMAL;
        }else if(statusFullness == Consts.STATUS_HIGH){
            // おなかすき２：満腹度1につき6分かかる
            pastMinutes = userData.getMotivation()*Consts.MOTIVATION_DOWN_HIGH;
        }
        return pastMinutes;
    }

    /**
     * 秘密があったらページを更新する<br>
     * @param db DBヘルパー
     * @param ariviaNo 更新するページ
     * @return 秘密だったらtrueを返します。
     */
    public static boolean checkAndUpdateBook(AriviaDataBaseHelper db,int ariviaNo){
        // Passes a null view, so a secret page is only marked in the database and nothing blinks.
        return checkAndUpdateBook(db, ariviaNo,null);
    }
    /**
     * 秘密があったらページを光らせる<br>
     * @param db DBヘルパー
     * @param ariviaNo 更新するページ
     * @param bookView 光らせるView
     * @return 秘密だったらtrueを返します。
     */
    public static boolean checkAndUpdateBook(AriviaDataBaseHelper db,int ariviaNo,View bookView){
        boolean result = false;
        // A missing row (null) and a non-secret page both leave the database untouched and return
        // false.
        AriviaData data = db.getAriviaData(ariviaNo);
        if(data != null && data.isSecret()){
            updateBook(db, ariviaNo, bookView);
            result = true;
        }
        return result;
    }

    /**
     * ページを光らせる<br>
     * @param db DBヘルパー
     * @param ariviaNo 更新するページ
     */
    public static void updateBook(AriviaDataBaseHelper db,int ariviaNo,View bookView){
        // BOOK_STATUS_NEW is written before any animation starts, so the page is marked even when
        // bookView is null.
        db.updateStatus(Consts.BOOK_MODE.ARIVIA, ariviaNo, Consts.BOOK_STATUS_NEW);
        // 光らせる
        if(bookView!=null){
            setAnimationBlinking(bookView);
        }
    }
    /**
     * コンプリート画像の取得<br>
     * @param cont
     * @return
     */
    public static ImageView getCompleteImage(Context cont,boolean touchCloseFlag){
        // Builds a full-size ImageView that fades in over 2000 ms. Because the animation is
        // attached with setAnimation, it starts when the view is first drawn, so the caller must
        // add the view to a visible layout.
        final ImageView image = new ImageView(cont);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setBackgroundResource(R.drawable.comple_ari);
        if(touchCloseFlag){
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacts only to ACTION_DOWN, and only when no animation is attached, so taps
                    // during the fade-in are ignored. The fade-out animation is never cleared,
                    // which means later taps do nothing. Every event is consumed by returning
                    // true.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(v.getAnimation() == null){
                            v.setVisibility(View.INVISIBLE);
                            AlphaAnimation anime = new AlphaAnimation(1, 0);
                            anime.setDuration(2000L);
                            v.setAnimation(anime);
                        }
                    }
                    return true;
                }
            } );
        }
        AlphaAnimation anime = new AlphaAnimation(0, 1);
        anime.setDuration(2000L);
        anime.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the fade-in lets the touch listener accept the first closing tap.
                image.setAnimation(null);
            }
        });
        image.setAnimation(anime);
        return image;
    }

    /**
     * おみくじを起こす！
     * @return おみくじ結果
     */
    public static int drawOmikuji(boolean forceFlag){
        // Math.random() is in [0,1), so after scaling and ceil the draw is 1 to 100, with 0 only
        // when Math.random returns exactly 0. The bands are 1-3, 4-27, 28-57, 58-87, 88-97 and
        // 98-100, which add up to 100 outcomes. forceFlag fixes the draw at 100, which always
        // falls in the last band.
        int probability = 100;
        int random = (int)(Math.ceil(Math.random()*probability));
        random = forceFlag ? 100 : random;
        if(random<=3){
            DebugLogger.i(TAG, "大吉");
            return Consts.OMIKUJI_GREAT_BLESSING;   // 大吉：3%
        }else if(random<=27){
            DebugLogger.i(TAG, "中吉");
            return Consts.OMIKUJI_MIDDLE_BLESSING;   // 中吉：24%
        }else if(random<=57){
            DebugLogger.i(TAG, "小吉");
            return Consts.OMIKUJI_SMALL_BLESSING;   // 小吉：30%
        }else if(random<=87){
            DebugLogger.i(TAG, "吉");
            return Consts.OMIKUJI_BLESSING;   // 吉：30%
        }else if(random<=97){
            DebugLogger.i(TAG, "凶");
            return Consts.OMIKUJI_CURSE;   // 凶：10%
        }else{
            DebugLogger.i(TAG, "大凶");
            return Consts.OMIKUJI_GREAT_CURSE;   // 大凶：3%
        }
    }

    /**
     * ターゲット中に検索文字列がいくつ含まれているかカウント<br>
     * 大文字小文字の区別をすること<br>
     * ※ex)banana内のnaは2個
     * @param target 検索対象
     * @param str 検索文字列
     * @return 出現数
     */
    public static int countMatches(String target,String str){
        // Each match moves the search past the whole match, so overlapping matches are not
        // counted. For example, "aa" in "aaaa" counts 2. indexOf compares characters exactly, so
        // the count is case-sensitive.
        int cnt = 0;
        int pos = 0;
        while((pos = target.indexOf(str, pos)) > -1){
            cnt++;
            pos += str.length();
        }
        return cnt;
    }

    /**
     * リソースからビットマップを読み込みImageViewに設定する<br>
     * @param res
     * @param view
     * @param resId
     */
    public static void setImageBitmap(Resources res,ImageView view,int resId){
        // inScaled=false loads the resource at its stored pixel size, ignoring the density scaling
        // that decodeResource would normally apply. The old drawable is cleared before the new
        // bitmap is set.
        BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
        bmfOptions.inPurgeable = true;
        bmfOptions.inScaled = false;
        try{
            Bitmap bitmap = BitmapFactory.decodeResource(res,resId,bmfOptions);
            view.setImageDrawable(null);
            view.setImageBitmap(bitmap);
        }catch(Exception e){
            DebugLogger.e(TAG, "setImageBitmap:"+e);
            System.runFinalization();
            System.gc();
        }
    }
    /**
     * ビットマップを別スレッドで読み込み、Handler経由でImageViewに設定する<br>
     * @param res リソース
     * @param view 対象のView
     * @param resId リソースID
     * @param handler 呼び出し元のハンドラー
     */
    public static void setImageBitmap(final Resources res,final ImageView view
            ,final int resId,final Handler handler){
        // Decoding runs on a new thread, and the result is posted to the handler so the ImageView
        // is touched only on that handler's thread, which must be the view's UI thread. Separate
        // calls start separate threads, so two loads into one view can finish in either order. A
        // decode exception is logged and leaves the view unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
                bmfOptions.inPurgeable = true;
                bmfOptions.inScaled = false;
                try{
                    final Bitmap bitmap = BitmapFactory.decodeResource(res,resId,bmfOptions);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageDrawable(null);
                            view.setImageBitmap(bitmap);
                        }
                    });
                }catch(Exception e){
                    DebugLogger.e(TAG, "setImageBitmap:"+e);
                    System.runFinalization();
                    System.gc();
                }
            }
        }).start();
    }

    /**
     * ビットマップをPNGでバイト配列化する
     * @param bitmap
     * @return
     */
    public static byte[] getByteArrayFromBitmap(Bitmap bitmap){

        // PNG is lossless, so the quality value of 100 is ignored. Flushing and closing a
        // ByteArrayOutputStream have no effect, so the bytes are complete as soon as compress
        // returns.
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baoStream);
        try {
            baoStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bytes = baoStream.toByteArray();

        try {
            baoStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * UVを取得する
     * @param ariviaId
     * @return { X, Y }
     */
    public static int[] getUV(int ariviaId){
        // IDs start at 1 and are laid out in 3 columns: u is the column times the chip width of 5,
        // and v is the row. For example, ID 5 gives u=(4%3)*5=5 and v=4/3=1. ID 17 would give
        // {5,5} but is forced to {0,0}.
        int col = 3;
        int chipWidth = 5;

        int u = ((ariviaId-1)%col)*chipWidth;
        int v = ((ariviaId-1)/col);
        if(ariviaId == 17){
            // ID 17 は原点を使う
            u = 0; v=0;
        }
        int uv[] = { u,v };
        return uv;
    }
    /**
     * Loop indexes 0 to 4 pass through unchanged, and 5, 6 and 7 map back to 3, 2 and 1, so the
     * offset climbs to 4 and then descends. For example, u=5 with loopIndex 6 gives 7. Indexes
     * above 7 are added as they are.
     */
    public static int getDrawU(int u,int loopIndex){
        int index = loopIndex;
        if(loopIndex == 5){
            index = 3;
        }else if(loopIndex == 6){
            index = 2;
        }else if(loopIndex == 7){
            index = 1;
        }
        return u+index;
    }

    /**
     * サイレントモード(マナーモード含む)かどうか
     * @param context
     * @return true:サイレントモード
     */
    public static boolean isSilentMode(Context context){
        // Vibrate mode also counts as silent, so only the normal ringer mode returns false.
        boolean result = false;
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        if(mode == AudioManager.RINGER_MODE_SILENT||mode == AudioManager.RINGER_MODE_VIBRATE){
            result = true;
        }
        return result;
    }

    /**
     * 言語ごとの配列内の値を取得する<br>
     * @param context
     * @param arrayResId
     * @param arrayIndex
     * @param index
     * @return
     */
    public static String getLocalizeArrayText(Context context,int arrayResId,int arrayIndex,int index){
        // Reads a two-level resource: the outer typed array holds the IDs of string arrays,
        // arrayIndex picks one of them, and index picks a string in it. An index past either
        // array's end yields "" instead of null. recycle returns the TypedArray to the system
        // after its last use.
        String result = null;
        TypedArray typedArray = context.getResources().obtainTypedArray(arrayResId);
        if(arrayIndex < typedArray.length()){
            int resourceId = typedArray.getResourceId(arrayIndex, 0);
            String[] array = context.getResources().getStringArray(resourceId);
            if(index < array.length){
                result = array[index];
            }
        }
        typedArray.recycle();
        if(result == null){
            result = "";
        }
        return result;
    }

    /**
     * レイアウトクリーナー<br>
     * ※Viewの画像・背景・リスナーを解除し、子Viewも再帰的に処理します。
     * @param view
     */
    public static void cleanView(View view){
        // ImageButton is a subclass of ImageView, so both branches clear the image. The background
        // is cleared next, then children are cleaned depth-first, then the click and key listeners
        // are removed. Other listeners, such as touch listeners, stay in place.
        if(view instanceof ImageButton){
            ImageButton ib = (ImageButton)view;
            ib.setImageDrawable(null);
        }else if (view instanceof ImageView){
            ImageView iv = (ImageView)view;
            iv.setImageDrawable(null);
        }
        view.setBackgroundDrawable(null);
        if(view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)view;
            for(int i = 0,size=vg.getChildCount(); i < size; i++){
                cleanView(vg.getChildAt(i));
            }
        }
        view.setOnClickListener(null);
        view.setOnKeyListener(null);
        System.gc();
        System.runFinalization();
    }

    /**
     * おみくじを保存する<br>
     * @param context
     * @param omikuji
     */
    public static void saveOmikuji(Context context,int omikuji){
        // Writes to the default SharedPreferences. The key text matches the name of the separate
        // preference file used elsewhere, but the two stores do not share entries. commit writes
        // synchronously.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("PREFERENCE_FILE_NAME", omikuji).commit();
    }

    /**
     * おみくじを取得する
     * @param context
     * @return
     */
    public static int getOmikuji(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no omikuji result has been saved yet.
        return sp.getInt("PREFERENCE_FILE_NAME", 0);
    }

    /**
     * カロリー加算
     * @param context
     * @param buyCal
     */
    public static void saveAddBuyCal(Context context,int buyCal){
        // Reads the current total before writing the sum, so, for example, a stored 300 plus 120
        // becomes 420. The int sum is not range-checked.
        int nowBuyCal = getBuyCal(context);
        SharedPreferences pref = context.getSharedPreferences(
                                    "PREFERENCE_FILE_NAME_BUY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PREFERENCE_KEY_BUY_CAL", nowBuyCal + buyCal);
        editor.commit();
    }

    /**
     * 購入したアイテムのカロリーを取得する
     * @param context
     * @return 購入済みアイテムのカロリー
     */
    public static int getBuyCal(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                                "PREFERENCE_FILE_NAME_BUY", Context.MODE_PRIVATE);
        return pref.getInt("PREFERENCE_KEY_BUY_CAL", 0);
    }

    /**
     * カロリーリセット
     * @param context
     */
    public static void resetBuyCal(Context context){
        // Writes an explicit 0. getBuyCal would also return 0 for a missing key.
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME_BUY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PREFERENCE_KEY_BUY_CAL", 0);
        editor.commit();
    }

    /**
     * 環境設定数値を保存
     * @param context
     * @param key
     * @param value
     */
    public static void savePreferenceInt(Context context,String key,int value){
        // The result of commit is ignored, so a failed write is not reported.
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME", Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).commit();
    }

    /**
     * 環境設定数値を取得
     * @param context
     * @param key
     * @param defalutVal
     * @return
     */
    public static int getPreferenceInt(Context context,String key,int defalutVal){
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME", Context.MODE_PRIVATE);
        return pref.getInt(key, defalutVal);
    }

    /**
     * Googleプラスのログイン結果を保存
     * @param context コンテキスト
     * @param success ログイン成功ならtrue
     */
    public static void loginSaveGoogle(Context context,boolean success){
        // Success is stored as 1 and failure as -1, which leaves 0 for the never-saved state.
        savePreferenceInt(context, "PREFERENCE_KEY_GPLUS_SIGNIN", success?1:-1);
    }
    /**
     * GoogleプラスのログインフラグON?
     * @param context
     * @return ログインがONならtrue
     */
    public static boolean getLoginGoogleFlag(Context context){
        // A missing value defaults to 0, and 0 >= 0 is true, so a user who has never signed in
        // counts as ON. Only an explicitly saved failure (-1) returns false.
        int check = getPreferenceInt(context, "PREFERENCE_KEY_GPLUS_SIGNIN",0);
        return (check >= 0);
    }
    /**
     * 新着データが存在するかどうか
     * @param context
     * @return 存在したらTrue
     */
    public static boolean checkNewData(Context context){
        // Trivia entries are checked first, and arivia entries are queried only when no new trivia
        // exists.
        boolean newDataFlag = false;
        AriviaDataBaseHelper db = AriviaDataBaseHelper.getInstance(context);
        newDataFlag = db.checkNewData(Consts.BOOK_MODE.TRIVIA);
        if(newDataFlag == false){
            newDataFlag = db.checkNewData(Consts.BOOK_MODE.ARIVIA);
        }
        return newDataFlag;
    }
    /**
     * ユーザーIDを保存する
     * @param context
     * @return ユーザーID
     */
    private static String saveUserId(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A random UUID in its 36-character text form.
        String userId = UUID.randomUUID().toString();
        editor.putString("PREFERENCE_KEY_BOKUARI_ID", userId);
        editor.commit();
        return userId;
    }
    /**
     * ユーザーIDを取得する
     * @param context
     * @return ユーザーID
     */
    public static String getUserId(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME", Context.MODE_PRIVATE);
        // The ID is created and stored on the first call, so later calls return the same value
        // until the preference file is cleared.
        String id = pref.getString("PREFERENCE_KEY_BOKUARI_ID", null);
        if(id == null){
            // IDがないときはつくる
            id = saveUserId(context);
        }
        return id;
    }
    /**
     * トリビア報酬の加算
     * @param context
     * @param addValue 加算する値
     */
    public static void addRewardTrivia(Context context,int addValue){
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Reads the current reward and stores the sum, so, for example, 50 plus 10 becomes 60.
        editor.putInt("PREFERENCE_KEY_BOKUARI_REWARD_CAL", getRewardTrivia(context)+addValue);
        editor.commit();
    }
    /**
     * トリビア報酬の取得
     * @param context
     * @return
     */
    public static int getRewardTrivia(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                "PREFERENCE_FILE_NAME", Context.MODE_PRIVATE);
        return pref.getInt("PREFERENCE_KEY_BOKUARI_REWARD_CAL", 0);
    }

    /**
     * Chooses between an item's name and its explanation. The lookups treat every value other than
     * NAME as EXPLAIN.
     */
    public static enum ITEM_TEXT_TYPE{
        NAME,
        EXPLAIN
    }
}
