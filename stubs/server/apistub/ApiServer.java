// Stands in for the app's server: an HTTP server the app reaches as its proxy; routes /produce.client/<path>,
// serves files under /files/ and pages under /pages/.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
	static final String PREFIX = "/produce.client/";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private final HttpServer server;
	private final ExecutorService pool;
	private volatile State state;

	private ApiServer(int port) throws IOException {
		state = State.load();
		Endpoints.register(this);
		MoreEndpoints.register(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apistub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public State state() {
		return state;
	}

	public void reset() {
		state = State.load();
	}

	public void route(String path, Endpoint e) {
		routes.put(path, e);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null)
				path = "";
			int k = path.indexOf(PREFIX);
			if (k >= 0)
				api(ex, path.substring(k + PREFIX.length()));
			else if (path.startsWith("/files/"))
				file(ex, path.substring(7));
			else if (path.startsWith("/pages/"))
				page(ex, path.substring(7));
			else
				send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String name) throws Exception {
		Endpoint e = routes.get(name);
		Req r = Req.parse(name, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestBody());
		if (e == null) {
			System.out.println("apistub: no endpoint " + r);
			send(ex, 404, "text/plain; charset=UTF-8", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		State s = state;
		r.state = s;
		r.server = this;
		String json;
		synchronized (s) {
			json = GSON.toJson(e.handle(r));
		}
		System.out.println("apistub: " + r + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, String name) throws IOException {
		int at = name.indexOf('@');
		if (at >= 0)
			name = name.substring(0, at);
		State.StoredFile f;
		State s = state;
		synchronized (s) {
			f = s.file(name);
		}
		if (f == null)
			send(ex, 404, "text/plain; charset=UTF-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, f.contentType, f.data);
	}

	private void page(HttpExchange ex, String name) throws IOException {
		if (!name.equals("advert.html")) {
			send(ex, 404, "text/plain; charset=UTF-8", ("no page " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>新用户专享</title></head><body>"
				+ "<h3>新用户专享</h3><p>首单立减5元，点击下方按钮立即下单。</p>"
				+ "<a id=\"finish\" href=\"javascript:window.mobile.JsFinish()\">立即下单</a></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("apistub: listening on 127.0.0.1 port " + s.port());
	}
}
