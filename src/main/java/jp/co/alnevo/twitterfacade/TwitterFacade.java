/*
 * Wraps twitter4j to post tweets and to run OAuth authorization inside the app. Posting takes the
 * user's tokens on each call: text goes through twitter4j, and an image post is delegated to the
 * UpdateStatusWithMedia singleton. Authorization begins with startOAuthDialog, which runs
 * OAuthStarter to fetch a request token off the UI thread and then shows the authorization page in
 * a WebView dialog. MyWebViewClient catches the callback URL and extracts the verifier, and
 * TwitterApiTask exchanges it for an access token that reaches AuthCallbackListener as a Bundle.
 * The steps share the twitter, requestToken, authDialog and listener fields, plus mTwitterApiFlag,
 * which lets only one exchange start until initTwitterApiFlag is called.
 */
package jp.co.alnevo.twitterfacade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.HttpURLConnection;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFacade {

    /**
     * These keys name the values in the Bundle passed to onComplete.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String SCREEN_NAME = "screen_name";

    private Activity activity;

    private Twitter twitter;
    private RequestToken requestToken;
    private WebView authView;
    private Dialog authDialog;
    private AuthCallbackListener authCallbackListener;
    private OAuthStarter oAuthStarter;

    private String consumerKey;
    private String consumerSecret;

    private  static final String OAUTH_VERIFIER = "oauth_verifier";

    public TwitterFacade(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * ツイート
     * @param text ツイートする内容
     * @return 実行結果
     */
    public boolean update(String text,String access_token,String access_token_secret) {
        // Builds a separate Twitter instance for each call from the given tokens; the instance
        // used for authorization is not touched.
        TwitterFactory factory = new TwitterFactory();
        Twitter twitter = factory.getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        AccessToken accesstoken = new AccessToken(access_token, access_token_secret);
        twitter.setOAuthAccessToken(accesstoken);

        try {
            twitter.updateStatus(text);
        } catch (TwitterException te) {
            Log.e("TwitterFacade:error", te.toString());
            return false;
        }

        return true;
    }

    /**
     * メディア付きでツイート
     * @param text
     * @param imagePath メディアファイルが置いてあるパス
     * @return
     */
    public boolean update(String text,String imagePath,String access_token,String access_token_secret) {
        UpdateStatusWithMedia t = UpdateStatusWithMedia.getInstance();
        // A null caption is replaced with "" because it is sent as a multipart string part.
        if(text == null){
            text = "";
        }

        int result = t.tweetWithMedia(new File(imagePath), text, access_token, access_token_secret,consumerKey,consumerSecret);
        Log.e("TwitterFacade:update", String.valueOf(result));
        // Only HTTP 200 counts as success; the -1 returned for local errors and any other status
        // both give false.
        if (result == HttpURLConnection.HTTP_OK) {
            return true;
        }

        return false;
    }


    /**
     * 認証ダイアログを呼び出す
     */
    public void startOAuthDialog(Activity activity, AuthCallbackListener authCallbackListener) {
        this.activity = activity;
        this.authCallbackListener = authCallbackListener;

        // The listener and activity stored above are read later by the task, dialog and WebView
        // callbacks.
        oAuthStarter = new OAuthStarter();
        oAuthStarter.execute();
    }

    /**
     * twitter認証をキャンセルする
     */
    public void cancelAuth() {
        // Cancelling a running OAuthStarter leads to its onCancelled, which reports onCancelled to
        // the listener. dismiss() does not fire the auth dialog's cancel listener.
        if (oAuthStarter != null) {
            if (!oAuthStarter.isCancelled()) {
                oAuthStarter.cancel(true);
            }
        }

        if(authDialog != null && authDialog.isShowing() ) {
            authDialog.dismiss();
        }
    }

    class OAuthStarter extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(activity);
            mProgress.setMessage("お待ちください");
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back press on the spinner cancels the task and reports onError; the task's
                    // own onCancelled then also reports onCancelled, so a listener may receive
                    // both.
                    if (!oAuthStarter.isCancelled()) {
                        oAuthStarter.cancel(true);
                    }
                    if (authCallbackListener != null) {
                        authCallbackListener.onError();
                    }
                }
            });

            mProgress.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ConfigurationBuilder confbuilder = new ConfigurationBuilder();
            Configuration conf = confbuilder.setOAuthConsumerKey(consumerKey)
                    .setOAuthConsumerSecret(consumerSecret)
                    .build();

            twitter = new TwitterFactory(conf).getInstance();
            // Starts with no access token so that only the consumer credentials are used to fetch
            // the request token.
            twitter.setOAuthAccessToken(null);
            try {
                // This callback URL is the prefix that MyWebViewClient watches for, so the two
                // must stay identical.
                requestToken = twitter.getOAuthRequestToken("myapp://oauth");
            } catch (TwitterException e) {
                Log.e("TwitterFacade:error", e.toString());
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }

            // On failure the listener gets onError and no dialog is created.
            if (result == false) {
                // error
                if (authCallbackListener != null) {
                    authCallbackListener.onError();
                }
                return;
            }

            // ダイアログのプロパティ設定
            authDialog = new Dialog(activity);
            authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // WebView
            authView = new WebView(activity);
            WebSettings webSettings = authView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            authView.requestFocus(View.FOCUS_DOWN);

            authView.setWebViewClient(new MyWebViewClient());

            String url = requestToken.getAuthorizationURL();
            // Appends force_login=true, using & when the URL already has a query string and ?
            // otherwise.
            if (url.indexOf("?") >= 0) {
                url = url + "&force_login=true";
            }
            else {
                url = url + "?force_login=true";
            }
            authView.loadUrl(url);

            // WebViewをダイアログに設定
            authDialog.setContentView(authView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            // ダイアログがキャンセルされた場合のコールバック設定
            authDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // A back press on the dialog counts as the user abandoning authorization and is
                // reported as onCancelled.
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (authCallbackListener != null) {
                        authCallbackListener.onCancelled();
                    }
                }
            });

            authDialog.show();
        }

        @Override
        protected void onCancelled() {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }

            if (authCallbackListener != null) {
                authCallbackListener.onCancelled();
            }
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The callback page cannot load, but onPageFinished still fires with its URL, which is
            // where the verifier is read.
            if (url != null && url.startsWith("myapp://oauth")) {
                // Expects exactly two query parameters; if neither starts with oauth_verifier, an
                // empty verifier is sent on. Any other count (a denial) reports onCancelled.
                String[] urlParameters = url.split("\\?")[1].split("&");
                String oauth_verifier = "";
                if (urlParameters.length == 2) {
                    if (urlParameters[0].startsWith(OAUTH_VERIFIER)) {
                        // For "oauth_verifier=abc", splitting on "=" and taking index 1 gives
                        // "abc".
                        oauth_verifier = urlParameters[0].split("=")[1];
                    }
                    else if(urlParameters[1].startsWith(OAUTH_VERIFIER)){
                        oauth_verifier = urlParameters[1].split("=")[1];
                    }
                    // onPageFinished can fire more than once for the callback URL; this flag lets
                    // only the first one start a token exchange.
                    if(!mTwitterApiFlag){
                        TwitterApiTask task = new TwitterApiTask(twitter);
                        task.execute(oauth_verifier);
                        mTwitterApiFlag = true;
                    }
                }
                else if (authCallbackListener != null) {
                    authCallbackListener.onCancelled();
                }

                // The dialog is closed whether the callback was accepted or denied. dismiss() does
                // not trigger the cancel listener set above.
                authDialog.dismiss();
            }
        }
    }
    /**
     * Set when a token exchange starts and cleared only by initTwitterApiFlag.
     */
    private boolean mTwitterApiFlag = false;

    /**
     * Must be called before a second authorization, or its callback will not start an exchange.
     */
    public void initTwitterApiFlag(){
        mTwitterApiFlag = false;
    }
    /**
     * Exchanges the verifier for an access token, using the Twitter instance and the shared
     * requestToken from OAuthStarter.
     */
    public class TwitterApiTask extends AsyncTask<String, Void, AccessToken> {
        private Twitter mTwitter;
        public TwitterApiTask(Twitter twitter)
        {
            mTwitter = twitter;
        }
        @Override
        protected void onPostExecute(AccessToken accessToken) {
            super.onPostExecute(accessToken);
            // 取得失敗時はUIスレッドでonErrorを通知する
            if (accessToken == null) {
                if (authCallbackListener != null) {
                    authCallbackListener.onError();
                }
                return;
            }

            // 認証成功
            Bundle bundle = new Bundle();
            bundle.putString(ACCESS_TOKEN, accessToken.getToken());
            bundle.putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
            bundle.putString(SCREEN_NAME, accessToken.getScreenName());
            if (authCallbackListener != null) {
                authCallbackListener.onComplete(bundle);
            }
        }

        @Override
        protected AccessToken doInBackground(String... oauth_verifier_parameter)
        {
            AccessToken accessToken = null;
            try {
                // The verifier is the first argument passed to execute and may be "" when the
                // callback had none.
                accessToken = mTwitter.getOAuthAccessToken(requestToken, oauth_verifier_parameter[0]);
            } catch (TwitterException e) {
                // Dialog.dismiss may be called off the UI thread; onError is called from
                // onPostExecute, on the UI thread.
                authDialog.dismiss();
                Log.e("TwitterFacade", e.toString());
            }
            return accessToken;
        }
    }

    /**
     * Every method is called from AsyncTask UI callbacks, dialog listeners or the WebView client,
     * so on the UI thread.
     */
    public interface AuthCallbackListener {
        public void onComplete(Bundle values);
        public void onCancelled();
        public void onError();
    }
}
