/*
 * Stand-in for the app's own server (the service/*.php calls and the image files on the placeholder hosts), for runs
 * and tests. An HTTP server on 127.0.0.1 that keeps its state in memory; reference data comes from
 * stubs/backend/data.json. The app reaches it unchanged through the JVM's HTTP proxy settings (startForApp).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server. Requests to /service/[v22/]&lt;svc&gt;.php?action=... go to the service of that name; GETs of the
 * image families (uc_server/data/avatar/..., data/attachment/...) are answered from the uploaded images.
 */
public class Backend {

	/** One service file: answers an action with a String (plain text), JSONObject or JSONArray; null = unknown. */
	interface Service {
		Object handle(String action, Req r) throws Exception;
	}

	private static final Pattern SERVICE_PATH = Pattern.compile("/service/(?:v22/)?([A-Za-z]+)\\.php");

	private static Backend forApp;

	final Store store;
	private final Map<String, Service> services = new HashMap<String, Service>();
	private HttpServer server;
	private ExecutorService executor;

	public Backend(JSONObject data) {
		store = new Store(data);
		services.put("appuserservice", new UserService(store));
		services.put("appgroupservice", new GroupService(store));
		services.put("appactivityservice", new ActivityService(store));
		services.put("appbbsservice", new BbsService(store));
		for (String s : new String[] { "appschoolservice", "apptagservice", "appsponsorservice",
				"appfeedbackservice", "apppushservice" })
			services.put(s, new MiscService(store, s));
	}

	/** Starts a server with the data file found by {@link #loadData()} on 127.0.0.1:port (0 = any free port). */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(loadData());
		b.listen(port);
		return b;
	}

	/**
	 * Starts a server on a free port (once per JVM; later calls return the running one) and points the JVM's HTTP
	 * proxy at it, so the app's calls to its placeholder hosts and its image loads arrive here.
	 */
	public static synchronized Backend startForApp() throws IOException {
		if (forApp == null)
			forApp = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(forApp.port()));
		// Only loopback is reached directly; every other host (the app's placeholders) goes through the proxy.
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return forApp;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		synchronized (Backend.class) {
			if (forApp == this) {
				forApp = null;
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
				System.clearProperty("http.nonProxyHosts");
			}
		}
		server.stop(0);
		executor.shutdownNow();
	}

	/** Push messages the server was asked to send to an account (uid), oldest first, as JSON objects. */
	public List<JSONObject> pushes(String account) {
		synchronized (store) {
			List<JSONObject> l = store.pushes.get(account);
			return l == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(l);
		}
	}

	/** Runs the server alone: args [port (default 8080)] [data.json]. */
	public static void main(String[] args) throws Exception {
		if (args.length > 1)
			System.setProperty("backend.data", args[1]);
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on 127.0.0.1:" + b.port());
	}

	/**
	 * The reference data: the file named by the system property backend.data, else stubs/backend/data.json under
	 * the working directory or one of its parents, else data.json on the class path.
	 */
	static JSONObject loadData() throws IOException {
		String prop = System.getProperty("backend.data");
		File f = prop != null ? new File(prop) : null;
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); f == null && d != null; d = d
				.getParentFile()) {
			File c = new File(d, "stubs/backend/data.json");
			if (c.isFile())
				f = c;
		}
		byte[] bytes;
		if (f != null) {
			bytes = Files.readAllBytes(f.toPath());
		} else {
			InputStream in = Backend.class.getResourceAsStream("/data.json");
			if (in == null)
				throw new IOException("stubs/backend/data.json not found (set -Dbackend.data=<file>)");
			bytes = readAll(in);
		}
		try {
			return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("bad data.json: " + e.getMessage());
		}
	}

	private void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			// Through a proxy the request line carries an absolute URI: only its path and query count.
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Matcher m = SERVICE_PATH.matcher(path);
			if (m.matches()) {
				Req r = new Req(uri, ex.getRequestHeaders().getFirst("Host"), readAll(ex.getRequestBody()),
						ex.getRequestHeaders().getFirst("Content-Type"));
				Service s = services.get(m.group(1));
				Object res;
				synchronized (store) {
					res = s == null ? null : s.handle(r.action, r);
				}
				if (res == null) {
					code = 404;
					res = Store.fail("unknown service or action: " + m.group(1) + "/" + r.action);
				} else if (res instanceof String) {
					type = "text/plain; charset=utf-8";
				}
				out = res.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				byte[] img;
				synchronized (store) {
					img = store.images.get(path.startsWith("/") ? path.substring(1) : path);
				}
				if (img != null && ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
					out = img;
					type = Store.isPng(img) ? "image/png" : "image/jpeg";
				} else {
					code = 404;
					out = Store.fail("not found: " + path).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			code = 500;
			out = Store.fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		in.close();
		return bo.toByteArray();
	}

	/** One request's parameters: the query string and a url-encoded body, as UTF-8. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final String action;
		final String host;

		Req(URI uri, String hostHeader, byte[] body, String contentType) {
			parse(uri.getRawQuery());
			if (body.length > 0 && (contentType == null || !contentType.startsWith("multipart/")))
				parse(new String(body, StandardCharsets.UTF_8));
			action = s("action");
			host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
					: hostHeader != null ? hostHeader : "127.0.0.1";
		}

		private void parse(String q) {
			if (q == null || q.isEmpty())
				return;
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				String k = dec(i < 0 ? pair : pair.substring(0, i));
				if (!k.isEmpty())
					p.put(k, i < 0 ? "" : dec(pair.substring(i + 1)));
			}
		}

		private static String dec(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		/** The value, or "" when absent (a Java null sent as the text "null" counts as absent). */
		String s(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v;
		}

		boolean has(String k) {
			return !s(k).trim().isEmpty();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** A filter value: absent, empty and "0" all mean "any". */
		String filter(String k) {
			String v = s(k).trim();
			return v.equals("0") ? "" : v;
		}

		/** Rows index..index+count of a list (count absent or negative = to the end). */
		<T> List<T> page(List<T> l) {
			int from = Math.max(0, i("index", 0)), count = i("count", -1);
			if (from >= l.size())
				return new ArrayList<T>();
			return l.subList(from, count < 0 ? l.size() : Math.min(l.size(), from + count));
		}

		JSONArray pageArray(List<JSONObject> l) {
			return new JSONArray(page(l));
		}
	}
}
