/*
 * Stand-in for the app's backend server (the health-diary service behind ContentUtils.BASE_URL,
 * "http://…/app/<name>.do"), which cannot be had here. It answers every call the app makes, as
 * described in ../shared/notes/server-contract.md, from an in-memory store seeded by seed.json,
 * and serves uploaded and seeded files by GET under the same /app/ path. It listens on 127.0.0.1
 * only and is started in-process (BackendServer.start(port)) by tests and by the start.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	private static final String BASE = "/app/";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Store store;
	private final Api api;
	private final HttpServer server;
	private final ExecutorService executor;

	/** For tests: stored files are sent chunked, without a Content-Length, as a streaming server sends them. */
	public volatile boolean chunkedFiles;
	/** For tests: a stored file's chunked reply breaks off after this many bytes, as when the network drops (-1: never). */
	public volatile int dropFilesAfter = -1;

	private BackendServer(int port) throws IOException {
		store = new Store();
		api = new Api(store);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh store loaded from seed.json. */
	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.server.start();
		return s;
	}

	/** Runs the stand-in on the port given as first argument (default 8081) until the process ends. */
	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("[stub backend] listening at " + s.baseUrl());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>/app/": the value for the app's BASE_URL and BASE_URL_IMAGE. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + BASE;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The latest SMS code made for the mobile (registration or reset), or null. */
	public String smsCode(String mobile) {
		return store.latestSmsCode(mobile);
	}

	public Store store() {
		return store;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (!path.startsWith(BASE)) {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.substring(BASE.length());
			if (name.endsWith(".do")) {
				Api.Handler handler = api.route(name);
				if (handler == null || !(method.equals("POST") || method.equals("GET"))) {
					send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Api.Request request = parse(ex);
				Map<String, Object> out;
				synchronized (store) {
					out = handler.handle(request);
				}
				sendJson(ex, 200, out);
				return;
			}
			Store.StoredFile file = method.equals("GET") ? store.file(name) : null;
			if (file == null) {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (chunkedFiles || dropFilesAfter >= 0) {
				sendChunked(ex, file, dropFilesAfter);
				return;
			}
			send(ex, 200, file.contentType, file.bytes);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sendJson(ex, 500, Api.fail(500, "服务器异常"));
			} catch (IOException | RuntimeException ignored) {
				// the reply had already started
			}
		} finally {
			ex.close();
		}
	}

	/** Reads the query string and the body: multipart/form-data, or form-urlencoded (also with no Content-Type). */
	private Api.Request parse(HttpExchange ex) throws IOException {
		Api.Request r = new Api.Request();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null || r.host.isEmpty()) {
			r.host = "127.0.0.1:" + getPort();
		}
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			String boundary = Multipart.boundary(contentType);
			if (boundary != null) {
				Multipart.parse(body, boundary, r.fields, r.files);
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
		}
		parseForm(ex.getRequestURI().getRawQuery(), r.fields);
		return r;
	}

	private static void parseForm(String text, Map<String, String> fields) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			fields.putIfAbsent(key, value);
		}
	}

	private static void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	/** Chunked reply of a stored file; with drop >= 0 its first drop bytes only, and the connection closes before the reply ends. */
	private static void sendChunked(HttpExchange ex, Store.StoredFile file, int drop) throws IOException {
		if (drop >= 0) {
			ex.setStreams(null, new FilterOutputStream(ex.getResponseBody()) {
				@Override
				public void close() throws IOException {
					throw new IOException("connection dropped");
				}
			});
		}
		ex.getResponseHeaders().set("Content-Type", file.contentType);
		ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		out.write(file.bytes, 0, drop >= 0 ? Math.min(drop, file.bytes.length) : file.bytes.length);
		out.flush();
	}

	/** Fixed-length reply (Content-Length, never chunked or compressed), never cacheable. */
	private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
