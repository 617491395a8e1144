/*
 * Fetches a JSON document over HTTP on the loader's background thread and maps it to
 * InformationData with Jackson. For each element whose image URL is a network URL, it downloads
 * the bitmap through ImageRetriever and stores it on the element. A failed connection or parse is
 * logged and yields a fresh InformationData instead of null.
 */
package jp.co.alnevo.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.webkit.URLUtil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.alnevo.arivia.data.InformationData;
import jp.co.alnevo.arivia.data.InformationElementData;
import jp.co.alnevo.debug.DebugLogger;

/**
 * お知らせテキストフアルからデータ取得を実行
 *
 */
public class GetInformationLoader extends AsyncTaskLoader<InformationData> {

	private static final String TAG = GetInformationLoader.class.getSimpleName();
	private static final String URL = "http://www.info-host.example/product/arivia1/info_bokuari.txt";

	public GetInformationLoader(Context context) {
		super(context);
	}

	@Override
	public InformationData loadInBackground() {
		
		HttpURLConnection con = null;
		InformationData retData = null;
		
		try {
			URL url = new URL(URL);
			con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("GET");
			// Redirects are not followed, so a 3xx reply is read as-is rather than from its
			// target.
			con.setInstanceFollowRedirects(false);
			con.connect();
			
			InputStream in = con.getInputStream();
			
			JsonFactory jf = new JsonFactory();
			try {
				JsonParser parser = jf.createParser(in);
				ObjectMapper mapper = new ObjectMapper();
				// A parse failure caught below leaves retData null, which the fallback after the
				// try replaces.
				retData = mapper.readValue(parser, InformationData.class);
			} catch (IOException e) {
				DebugLogger.e(TAG, e.toString());
			}
		} catch (MalformedURLException e) {
			DebugLogger.e(TAG, e.toString());
		} catch (IOException e) {
			DebugLogger.e(TAG, e.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		
		if (retData == null) {
			retData = new InformationData();
		}
		
		// Image downloads run one by one in list order, inside this same background call, and also
		// run over the fallback object.
		for (InformationElementData elem : retData.getInfoList()) {
			String url = elem.getImageUrl();
			// isNetworkUrl accepts only http and https URLs, so null values and file paths are
			// skipped and their elements get no bitmap.
			if (URLUtil.isNetworkUrl(url)) {
				elem.serializeBitmap(ImageRetriever.getBitmapImage(url));
			}
		}
		
		return retData;
	}

}
