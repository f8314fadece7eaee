package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the web hosts the app reaches (www.webcomic.example, internal.store.example,
 * info.example). It serves the files of a folder on loopback: http://HOST/PATH?QUERY is the file
 * HOST/PATH?QUERY where the folder has one, else HOST/PATH (a folder's index.html); anything else
 * is 404. The app reaches it as its HTTP proxy, so requests arrive with absolute URIs.
 */
public class SiteServer implements HttpHandler {

	private final File root;

	private SiteServer(File root) {
		this.root = root;
	}

	/** Starts serving root on a free loopback port and makes it this JVM's HTTP proxy. */
	public static HttpServer startAsProxy(File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new SiteServer(root));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File file = new File(root, host + uri.getPath());
		if (uri.getQuery() != null && new File(root, host + uri.getPath() + "?" + uri.getQuery()).isFile()) {
			file = new File(root, host + uri.getPath() + "?" + uri.getQuery());
		} else if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
