// Stand-in for the game's server: on a free loopback port it answers a path under init/ or blank/
// with the text of init.json or blank.json from the folder it is given, and prints each request line.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer http;

	public GameServer(Path folder) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			requests.add(line);
			System.out.println("server: " + line);
			String path = exchange.getRequestURI().getPath();
			String name = path.contains("/init/") ? "init.json" : path.contains("/blank/") ? "blank.json" : null;
			byte[] body = name == null ? new byte[0] : Files.readAllBytes(folder.resolve(name));
			exchange.sendResponseHeaders(name == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	/** The base URL the plug-in is given; it ends with '/'. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}
}
