/*
 * Shows a remote app list page in a WebView, with a progress bar visible while each page loads.
 * Back steps through WebView history first and closes the screen only when no history is left.
 */
package jp.co.alnevo.arivia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class AppliListActivity extends BaseFragmentActivity {
	
	private static final String URL = "http://apps.vendor.example/applist/";
	private WebView mWebview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appli_list);
		
		// Declared final so the anonymous client below can show and hide it.
		final ProgressBar bar = (ProgressBar)findViewById(R.id.appli_list_progressBar);
		bar.setVisibility(View.VISIBLE);
		mWebview = (WebView)findViewById(R.id.appli_list_webView);
		WebViewClient client = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Store links are handed to an external app
				if (url.contains("play.google.com")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}

				// Every other URL gets the default handling, which lets the WebView load it in
				// place.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is shown again on each navigation because onPageFinished hides it.
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bar.setVisibility(View.GONE);
			}
		};

		mWebview.setWebViewClient(client);
		mWebview.loadUrl(URL);
		
		findViewById(R.id.appli_list_button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishScreen();
			}
		});
	}

	private void finishScreen(){
		finish();
		// Called right after finish() with zero animation ids, so the screen closes without a
		// transition.
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onBackPressed() {
		// Each back press first undoes one in-page navigation.
		if (mWebview.canGoBack()){
			mWebview.goBack();
		}else{
			finishScreen();
		}
	}

}
