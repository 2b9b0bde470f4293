// Stand-in for the app's web backend, which can't be reached from here. It answers the app's
// paths (schedules, device names, the device list, the version check) from one in-memory store,
// over HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; stubs/hosts points the backend's names here.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {
	/** The newest app version code the backend offers. */
	public static final int LATEST_VERSION_CODE = 2;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static boolean started;
	private static final WorkHours workHours = new WorkHours();
	/** The paths asked for over plain HTTP, not HTTPS. */
	public static final Set<String> plainHttpPaths = ConcurrentHashMap.newKeySet();
	/** Device names saved by did. */
	private static final Map<String, String> deviceNames = new ConcurrentHashMap<String, String>();

	/** Starts the HTTP and HTTPS servers, once per JVM. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		final ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "backend");
			thread.setDaemon(true);
			return thread;
		});
		final Exception[] failure = new Exception[1];
		// The servers' dispatcher threads take their daemon flag from the thread that starts them.
		Thread starter = new Thread(() -> {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				http.createContext("/", BackendStub::handle);
				http.setExecutor(executor);
				http.start();
				String keystore = System.getProperty("backend.keystore");
				if (keystore == null) {
					System.out.println("backend: no backend.keystore set, HTTPS not started");
				} else {
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
					https.createContext("/", BackendStub::handle);
					https.setExecutor(executor);
					https.start();
				}
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "backend-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("backend stand-in could not start", failure[0]);
		}
		started = true;
	}

	private static SSLContext sslContext(String keystore) throws Exception {
		char[] password = System.getProperty("backend.storepass", "changeit").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonObject reply;
		try {
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			try (InputStream in = exchange.getRequestBody()) {
				parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
			}
			reply = route(exchange.getRequestURI().getPath(), params);
			if (reply == null) {
				status = 404;
				reply = error("unknown path");
			}
		} catch (RuntimeException e) {
			reply = error("bad request: " + e.getMessage());
		}
		String body = GSON.toJson(reply);
		boolean secure = exchange instanceof HttpsExchange;
		if (!secure) {
			plainHttpPaths.add(exchange.getRequestURI().getPath());
		}
		System.out.println("backend: " + (secure ? "https " : "http ") + exchange.getRequestMethod() + " "
				+ exchange.getRequestURI().getPath() + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Parses application/x-www-form-urlencoded text (a body or a query string) into params. */
	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Routes by the path's last two segments; null for an unknown path. */
	private static JsonObject route(String path, Map<String, String> params) {
		String[] segments = path.split("/");
		if (segments.length < 2) {
			return null;
		}
		String area = segments[segments.length - 2];
		String action = segments[segments.length - 1];
		if (area.equals("workHour") || area.equals("workHour2")) {
			return workHours.handle(action, params);
		}
		if (area.equals("deviceInfo") && action.equals("saveOrUpdateDeviceName")) {
			return saveDeviceName(params);
		}
		if (area.equals("deviceInfo") && action.equals("getDeviceByUserToken")) {
			return devicesOfUser(params);
		}
		if (area.equals("version") && action.equals("checkVersion")) {
			return checkVersion(params);
		}
		return null;
	}

	private static JsonObject saveDeviceName(Map<String, String> params) {
		String did = params.get("did");
		String name = params.get("name");
		if (did == null || did.isEmpty() || name == null) {
			return error("did and name are required");
		}
		deviceNames.put(did, name);
		return ok();
	}

	private static JsonObject devicesOfUser(Map<String, String> params) {
		String uid = params.get("uid");
		if (!isLive(params.get("token"), uid)) {
			return error("token is not valid");
		}
		JsonArray devices = new JsonArray();
		for (XPGWifiDevice device : XPGWifiSDK.sharedInstance().getBoundDeviceList(uid)) {
			JsonObject item = new JsonObject();
			item.addProperty("did", device.getDid());
			item.addProperty("mac", device.getMacAddress());
			item.addProperty("product_key", device.getProductKey());
			String name = deviceNames.get(device.getDid());
			item.addProperty("name", name != null ? name : device.getProductName());
			devices.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("result", devices);
		return reply;
	}

	private static JsonObject checkVersion(Map<String, String> params) {
		int versionCode;
		try {
			versionCode = Integer.parseInt(params.get("versionCode").trim());
		} catch (RuntimeException e) {
			return error("versionCode must be a number");
		}
		JsonObject reply = ok();
		reply.addProperty("newVersion", String.valueOf(LATEST_VERSION_CODE));
		reply.addProperty("isUpdate", versionCode < LATEST_VERSION_CODE ? "1" : "0");
		return reply;
	}

	/** True when the token is one the cloud stand-in holds live, for the given uid. */
	static boolean isLive(String token, String uid) {
		if (token == null || uid == null) {
			return false;
		}
		return uid.equals(XPGWifiSDK.sharedInstance().uidOfToken(token));
	}

	static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "1");
		return reply;
	}

	static JsonObject error(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "0");
		reply.addProperty("msg", msg);
		return reply;
	}
}
