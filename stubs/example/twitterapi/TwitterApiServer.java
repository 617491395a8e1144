/*
 * Stand-in for the Twitter API server (api.twitter.com, which can't be reached here): the OAuth 1.0a
 * request_token, authorize and access_token endpoints and 1.1/statuses/update.json that twitter4j calls
 * for TwitterFacade, served on this machine. twitter4j is pointed at it by its own properties
 * (twitter4j.restBaseURL, twitter4j.oauth.*URL), so the app's code stays. Signatures are not checked,
 * but only tokens this server issued, and the verifier it gave for a request token, are accepted;
 * others get 401. The authorize page "approves" at once: it redirects to the callback with the
 * verifier. Each posted status is kept and answered as the API's status JSON.
 */
package example.twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer {

	private static final String USER_ID = "1";
	private static final String SCREEN_NAME = "standin_user";
	private static final String FORM = "([^&=]+)=([^&]*)";

	private final HttpServer mServer;
	/** request token -> {callback, verifier} */
	private final Map<String, String[]> mRequestTokens = new HashMap<String, String[]>();
	private final Set<String> mAccessTokens = new HashSet<String>();
	private final List<String> mStatuses = new ArrayList<String>();

	public TwitterApiServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (TwitterApiServer.this) {
					answer(exchange);
				}
				exchange.close();
			}
		});
		mServer.start();
	}

	/** e.g. http://127.0.0.1:PORT/ ; the endpoints are oauth/request_token, oauth/authorize, oauth/access_token, 1.1/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	/** The texts posted so far, oldest first. */
	public synchronized List<String> getStatuses() {
		return new ArrayList<String>(mStatuses);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// OAuth header pairs, then the query's and the form body's (twitter4j sends oauth_callback and oauth_verifier there)
		Map<String, String> p = new HashMap<String, String>();
		params(p, exchange.getRequestHeaders().getFirst("Authorization"), "(\\w+)=\"([^\"]*)\"");
		params(p, exchange.getRequestURI().getRawQuery(), FORM);
		params(p, readBody(exchange.getRequestBody()), FORM);
		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			mRequestTokens.put(token, new String[] { p.get("oauth_callback"), UUID.randomUUID().toString() });
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String token = p.get("oauth_token");
			String[] issued = mRequestTokens.get(token);
			if (issued == null) {
				send(exchange, 401, "");
				return;
			}
			exchange.getResponseHeaders().set("Location", issued[0] + "?oauth_token=" + token + "&oauth_verifier=" + issued[1]);
			exchange.sendResponseHeaders(302, -1);
		} else if (path.equals("/oauth/access_token")) {
			String[] issued = mRequestTokens.get(p.get("oauth_token"));
			if (issued == null || !issued[1].equals(p.get("oauth_verifier"))) {
				send(exchange, 401, "Invalid request token");
				return;
			}
			mRequestTokens.remove(p.get("oauth_token"));
			String token = USER_ID + "-" + UUID.randomUUID().toString();
			mAccessTokens.add(token);
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString()
					+ "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
		} else if (path.equals("/1.1/statuses/update.json")) {
			if (!mAccessTokens.contains(p.get("oauth_token"))) {
				send(exchange, 401, "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
				return;
			}
			// Repeats and texts of any length are kept here, where Twitter refuses a repeated
			// status with error 187.
			String text = p.get("status");
			mStatuses.add(text);
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String createdAt = format.format(new Date());
			// The id is the count of statuses posted (1, 2, ...), not a Twitter id, and the JSON
			// holds only these few fields.
			send(exchange, 200, "{\"id\":" + mStatuses.size() + ",\"text\":\"" + json(text) + "\",\"created_at\":\"" + createdAt
					+ "\",\"user\":{\"id\":" + USER_ID + ",\"screen_name\":\"" + SCREEN_NAME + "\"}}");
		} else {
			send(exchange, 404, "");
		}
	}

	/** Puts the percent-decoded name/value pairs that regex finds in s into map. */
	private static void params(Map<String, String> map, String s, String regex) throws IOException {
		if (s != null) {
			Matcher m = Pattern.compile(regex).matcher(s);
			while (m.find()) {
				map.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		exchange.getResponseBody().write(bytes);
	}
}
