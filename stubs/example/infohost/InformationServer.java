/*
 * Stand-in for the vendor's announcements server (the host of GetInformationLoader's URL, which
 * can't be reached here). It serves one announcements file, in the loader's JSON format, on this
 * machine as an HTTP proxy would: the start sets http.proxyHost and http.proxyPort to it, so the
 * URL in the code stays. Any path ending in the file's name gets the file; others get 404.
 */
package example.infohost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class InformationServer {

	private final HttpServer mServer;

	public InformationServer(final File file) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().endsWith("/" + file.getName())) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}
}
