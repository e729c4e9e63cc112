// Replacement of the servers of the flood-control, road-status and bus modules (com.dalravia,
// com.dorvilix), for runs and tests on this machine: one HTTP server on 127.0.0.1:18420 that the
// modules' settings point at. Bus queries are under /bus (BusData), flood and road queries under
// the paths the flood code sends (FloodData).
package stubserver.flood;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FloodServer {
	public static final int PORT = 18420;
	static String BASE = "http://127.0.0.1:" + PORT;
	private static HttpServer server;

	/**
	 * Starts the server once per process (later calls do nothing) and returns its address: port
	 * PORT, or a free port when another process holds PORT.
	 */
	public static synchronized String start() throws IOException {
		if (server != null) {
			return BASE;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (java.net.BindException e) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		BASE = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Repeated slashes are one, as some HTTP clients send them collapsed.
				String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				String[] answer;
				try {
					answer = path.startsWith("/bus/") ? BusData.answer(path.substring(4), query)
							: FloodData.answer(path, query);
				} catch (RuntimeException e) {
					answer = new String[] { "500", "text/plain", String.valueOf(e) };
				}
				byte[] body = answer[2].getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", answer[1] + "; charset=utf-8");
				exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return BASE;
	}

	static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static String[] json(String body) {
		return new String[] { "200", "application/json", body };
	}

	static String[] notFound() {
		return new String[] { "404", "text/plain", "not found" };
	}
}
