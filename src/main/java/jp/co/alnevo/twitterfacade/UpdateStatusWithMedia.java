/*
 * Posts a tweet with one attached image as a multipart POST to the update_with_media endpoint,
 * signed with OAuth through signpost. It returns the HTTP status code, or -1 when any exception
 * occurs or no response comes back. The single shared instance keeps no state between calls; each
 * call builds its own consumer, request and client.
 */
package jp.co.alnevo.twitterfacade;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
 * img をtwitter に投稿する
 * 一応スレッドセーフ
 */
public class UpdateStatusWithMedia
{
    /** シングルトンな変数 */
    private final static UpdateStatusWithMedia instance = new UpdateStatusWithMedia();

    /**
     * プライベートなコンストラクタ
     */
    private UpdateStatusWithMedia()
    {
    }

    /**
     * 唯一のクラスインスタンスを返す
     * @return instance
     */
    public static UpdateStatusWithMedia getInstance()
    {
        // The instance is created eagerly when the class loads, so no locking is needed here.
        return instance;
    }

    /** Post先 */
    private static final String UPDATE_WITH_MEDIA_URL = "https://api.twitter.com/1.1/statuses/update_with_media.json";

    /**
     * 画像付きでtwitterに投稿をする
     * @param file 画像ファイル
     * @param tweet Tweet内容
     * @param access_token アクセストークン
     * @param access_token_secret シークレットアクセストークン
     *
     * @return サーバからの返答
     */
    public int tweetWithMedia(File file, String tweet, String access_token, String access_token_secret,String consumer_key,String consumer_secret)
    {
        //画像付きでtwitterに投稿をする用のクラスを作成する
        HttpResponse res = null;
        // The consumer signs with the application's key and secret; the user's token pair is added
        // next.
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumer_key, consumer_secret);

        //アクセストークンのセット
        consumer.setTokenWithSecret(access_token, access_token_secret);

        try
        {
            //画像のエンコード等を含むpostデータを作るやつらを用意
            HttpPost httpPost = new HttpPost(UPDATE_WITH_MEDIA_URL);
            // The request is signed before the body is attached; under OAuth 1.0a a multipart body
            // is not part of the signature base, so only the URL and OAuth parameters are signed.
            consumer.sign(httpPost);
            // A null boundary lets the library generate one; UTF-8 is used for text parts and part
            // headers.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null ,  Charset.forName("UTF-8") );

            //tweet内容
            StringBody statusBody = new StringBody(tweet, Charset.forName("UTF-8") );
            entity.addPart("status", statusBody);

            //画像データ
            FileBody image = new FileBody(file , "image/png");
            // The endpoint reads the image from the part named "media[]".
            entity.addPart("media[]",image);

            httpPost.setEntity(entity);

            // twitterへの投稿を行う
            DefaultHttpClient client = new DefaultHttpClient(getParams());
            res = client.execute(httpPost);
            // Only the status line is read; shutting the client down closes its connection.
            client.getConnectionManager().shutdown();
        }
        catch (Exception e)
        {
            Log.e("UpdateStatusWithMedia:ERROR", e.toString());
            // -1 cannot be an HTTP status, so callers can tell a local failure apart from a server
            // reply.
            return -1;
        }

        if (res == null)
        {
            Log.e("UpdateStatusWithMedia:ERROR", "response == null");
            return -1;
        }
        else
        {
            // 結果のチェック
            return res.getStatusLine().getStatusCode();
        }
    }

    /**
     *
     * @return HttpParams
     */
    @SuppressWarnings("deprecation")
    private HttpParams getParams()
    {
        HttpParams params = new BasicHttpParams();
        // Turns off Expect: 100-continue so the body is sent at once, without waiting for an
        // interim server reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }
}
