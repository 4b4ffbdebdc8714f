// Stand-in for the Facebook picture host (https://graph.facebook.com/<uid>/picture), which can't be had here: a JDK HttpsServer on
// 127.0.0.1:443 answering /<uid>/picture with the bytes FakeGraph.pictures holds for uid, 404 when none. Its key and certificate
// for graph.facebook.com are made by keytool at build time (pom.xml); surefire hands them to the JVM as its javax.net.ssl key and trust store.
package com.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

public final class PictureHost {
	private static final String STOP_KEY = "facebook.picturehost.stop";
	private static HttpsServer s_server;

	private PictureHost() {
	}

	// Starts the host once; a copy started in another class loader (another Robolectric sandbox) is stopped first.
	public static synchronized void start() throws Exception {
		if (s_server != null)
			return;
		Object other = System.getProperties().get(STOP_KEY);
		if (other instanceof Runnable)
			((Runnable) other).run();
		final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] parts = exchange.getRequestURI().getPath().split("/");
				byte[] picture = parts.length == 3 && parts[2].equals("picture") ? FakeGraph.pictures.get(parts[1]) : null;
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
				OutputStream out = exchange.getResponseBody();
				if (picture != null)
					out.write(picture);
				out.close();
			}
		});
		server.start();
		s_server = server;
		System.getProperties().put(STOP_KEY, new Runnable() {
			@Override
			public void run() {
				server.stop(0);
				s_server = null;
			}
		});
	}
}
