/*
 * Stand-in for the shop site's ad feed (www.shop.example), which can't be had here: an HTTP server
 * on a loopback port that answers the home banner's request with the ads listed in ads.txt beside
 * it (a line each: picture file, page URL) and serves those pictures. The app reaches it unchanged
 * through the JVM's http.proxyHost and http.proxyPort settings.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdFeedServer {

	private final HttpServer server;

	public AdFeedServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mobile/homeRequest.php", this::feed);
		server.createContext("/mobile/pics/", this::picture);
		server.start();
	}

	/**
	 * Points the JVM's HTTP proxy settings at this server.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void feed(HttpExchange exchange) throws IOException {
		String pics = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/mobile/pics/";
		JsonArray ads = new JsonArray();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				AdFeedServer.class.getResourceAsStream("ads.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length == 2) {
					JsonObject ad = new JsonObject();
					ad.addProperty("pic", pics + parts[0]);
					ad.addProperty("url", parts[1]);
					ads.add(ad);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", "success");
		reply.add("ads", ads);
		send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void picture(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try (InputStream in = AdFeedServer.class.getResourceAsStream(path.substring(path.lastIndexOf('/') + 1))) {
			if (in == null) {
				send(exchange, 404, new byte[0]);
			} else {
				send(exchange, 200, in.readAllBytes());
			}
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
