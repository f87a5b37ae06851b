/*
 * Serves HTTP on localhost, where an acceptor daemon thread hands each connection to its own
 * daemon thread; serve reads the request line, skips the headers, splits the target into a path
 * and URL-decoded parameters, and route writes one answer, after which the socket is closed.
 * Catalog answers parse the current catalog text again on each request, so a setCatalog call shows
 * in the next answer, and each answer's checksum is the SHA-1 of that text.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the catalog web service and the analytics event service, used by the tests and the
 * start command. Every catalog answer (/appcatalog/...) is computed from the catalog data
 * (stubs/catalog.json) and the request's parameters: syncVersion keeps only the apps that work
 * with that version, everywhere. An answer changes only with the data or the parameters that choose
 * its content, so its timestamp comes from the data, not from the request. /img/... answers a plain PNG, /eula.html a EULA page, and
 * /Event/Add records the event title and prints one line per event.
 *
 * It reads the requests itself rather than with com.sun.net.httpserver: the app sends parameter
 * values unencoded (pageName "top free"), the JDK client passes the space on as it is, and
 * com.sun.net.httpserver drops the request target after it.
 */
public class CatalogServer {

	public static final int PORT = 8765;

	private final int port;
	private volatile String catalog;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket serverSocket;

	public CatalogServer(int port, String catalogJson) {
		this.port = port;
		this.catalog = catalogJson;
	}

	public static void main(String[] args) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8");
		new CatalogServer(PORT, json).start();
		System.out.println("Catalog stand-in on http://localhost:" + PORT + "/");
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("localhost"), port));
		serverSocket = ss;
		Thread acceptor = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket socket = ss.accept();
					Thread t = new Thread(() -> serve(socket));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "CatalogServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Frees the port at once, so a start right after works.
	 */
	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		serverSocket = null;
	}

	public void setCatalog(String json) {
		this.catalog = json;
	}

	public String getCatalog() {
		return catalog;
	}

	/**
	 * Titles of the events received, in order.
	 */
	public List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line = in.readLine();
			if (line == null) {
				return;
			}
			String header;
			while ((header = in.readLine()) != null && !header.isEmpty()) {
			}
			// The target runs from the first space to the last one, so values with spaces stay whole.
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> params = new LinkedHashMap<String, String>();
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			route(path, params, socket.getOutputStream());
		} catch (IOException e) {
			// the client went away
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void route(String path, Map<String, String> params, OutputStream out) throws Exception {
		if (path.startsWith("/appcatalog/")) {
			JSONObject answer;
			try {
				answer = catalogAnswer(path.substring("/appcatalog/".length()), params);
			} catch (IllegalArgumentException e) {
				respond(out, 400, "text/plain", e.getMessage().getBytes("UTF-8"));
				return;
			}
			if (answer == null) {
				respond(out, 404, "text/plain", ("No service " + path).getBytes("UTF-8"));
			} else {
				respond(out, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
			}
		} else if (path.startsWith("/img/")) {
			// The app appends "=w<n>" or "=h<n>" straight to the path.
			String name = path.substring("/img/".length()).split("=")[0];
			respond(out, 200, "image/png", png(name.hashCode() & 0xffffff));
		} else if (path.equals("/eula.html")) {
			respond(out, 200, "text/html", ("<html><body><h1>End User License Agreement</h1>"
					+ "<p>Use the apps of this catalog only when it is safe to do so.</p></body></html>").getBytes("UTF-8"));
		} else if (path.equals("/Event/Add")) {
			String title = params.get("title");
			StringBuilder line = new StringBuilder("EVENT title=" + title);
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (!p.getKey().equals("title")) {
					line.append(' ').append(p.getKey()).append('=').append(p.getValue());
				}
			}
			System.out.println(line);
			if (title != null) {
				events.add(title);
			}
			respond(out, 200, "text/plain", "OK".getBytes("UTF-8"));
		} else {
			respond(out, 404, "text/plain", ("Not found " + path).getBytes("UTF-8"));
		}
	}

	/**
	 * The answer of a catalog endpoint, or null for an unknown one. A missing required parameter
	 * throws IllegalArgumentException (HTTP 400).
	 */
	private JSONObject catalogAnswer(String endpoint, Map<String, String> params) throws Exception {
		JSONObject data = new JSONObject(catalog);
		String version = params.get("syncVersion");
		JSONObject answer;
		if (endpoint.equals("home")) {
			answer = new JSONObject();
			answer.put("featuredApps", featuredApps(apps(data, version, null)));
			JSONObject featured = data.getJSONObject("featuredCat");
			answer.put("featuredCat", new JSONObject()
					.put("idCat", featured.getString("idCat"))
					.put("name", category(data, featured.getString("idCat")).getString("name"))
					.put("image", images(featured.getString("image"))));
			JSONObject first = categories(data, "").get(0);
			answer.put("firstCat", new JSONObject()
					.put("idCat", first.getString("idCat"))
					.put("name", first.getString("name"))
					.put("appList", appList(apps(data, version, first.getString("idCat")), 0, Integer.MAX_VALUE)));
			answer.put("mainCategories", mainCategories(data));
			answer.put("appLinkUrl", data.getString("appLinkUrl"));
			answer.put("eulaUrl", data.getString("eulaUrl"));
			answer.put("locale", params.get("locale"));
			answer.put("timestamp", data.optString("timestamp"));
			answer.put("transactionid", params.get("transactionid"));
		} else if (endpoint.equals("category/list")) {
			answer = mainCategories(data);
		} else if (endpoint.equals("category/detail")) {
			String idCat = required(params, "idCat");
			answer = new JSONObject().put("idCat", idCat);
			List<JSONObject> subCategories = categories(data, idCat);
			if (category(data, idCat) == null) {
				answer.put("errormessage", "No category " + idCat);
			} else if (!subCategories.isEmpty()) {
				JSONArray list = new JSONArray();
				for (JSONObject c : subCategories) {
					list.put(categoryItem(c));
				}
				answer.put("subCategories", list);
			} else {
				int max = number(params, "maxResults", Integer.MAX_VALUE);
				List<JSONObject> apps = apps(data, version, idCat);
				JSONArray pages = new JSONArray();
				for (Map.Entry<String, List<JSONObject>> page : pages(apps).entrySet()) {
					pages.put(new JSONObject()
							.put("pageName", page.getKey())
							.put("hasMoreItem", page.getValue().size() > max)
							.put("appList", appList(page.getValue(), 0, max)));
				}
				answer.put("applications", pages);
				answer.put("featuredApps", featuredApps(apps));
			}
		} else if (endpoint.equals("category/moreApps")) {
			String idCat = required(params, "idCat");
			String pageName = params.get("pageName");
			List<JSONObject> page = null;
			for (Map.Entry<String, List<JSONObject>> p : pages(apps(data, version, idCat)).entrySet()) {
				if (p.getKey().equalsIgnoreCase(pageName)) {
					page = p.getValue();
				}
			}
			answer = new JSONObject();
			if (category(data, idCat) == null || page == null) {
				answer.put("errormessage", "No page " + pageName + " in category " + idCat);
			} else {
				int offset = number(params, "offset", 0);
				int max = number(params, "maxResults", Integer.MAX_VALUE);
				answer.put("appList", appList(page, offset, max));
				answer.put("hasMoreItem", page.size() - offset > max);
			}
		} else if (endpoint.equals("application/detail")) {
			String idApp = required(params, "idApp");
			JSONObject app = null;
			for (JSONObject a : apps(data, version, null)) {
				if (a.getString("idApp").equals(idApp)) {
					app = a;
				}
			}
			if (app == null) {
				answer = new JSONObject().put("errormessage", "No application " + idApp + " for SYNC " + version);
			} else {
				answer = appItem(app);
				answer.put("catName", category(data, app.getString("cat")).getString("name"));
				String description = app.optString("description");
				for (int n : new int[] {80, 180, 300, 400, 4000}) {
					answer.put("description" + n, description.substring(0, Math.min(n, description.length())));
				}
				answer.put("iconHiResUrl", app.getString("icon"));
				answer.put("iconLoResUrl", app.getString("icon"));
				copy(app, answer, "screenshots", "voiceCommand", "versionName");
				answer.put("platform", params.get("platform"));
				answer.put("locale", params.get("locale"));
				answer.put("timestamp", data.optString("timestamp"));
				answer.put("transactionid", params.get("transactionid"));
			}
		} else {
			return null;
		}
		// An error message in the data goes with every answer.
		if (!data.optString("errormessage").isEmpty() || !answer.has("errormessage")) {
			answer.put("errormessage", data.optString("errormessage"));
		}
		answer.put("checksum", sha1(catalog));
		return answer;
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Missing " + name);
		}
		return value;
	}

	private static int number(Map<String, String> params, String name, int otherwise) {
		String value = params.get(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	/**
	 * The apps that work with the SYNC version (all when none is given), of one category or all.
	 */
	private static List<JSONObject> apps(JSONObject data, String version, String idCat) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			boolean works = version == null || app.getJSONArray("sync").toString().contains("\"" + version + "\"");
			if (works && (idCat == null || idCat.equals(app.getString("cat")))) {
				found.add(app);
			}
		}
		return found;
	}

	/**
	 * The categories under a parent ("" for the main ones), in data order.
	 */
	private static List<JSONObject> categories(JSONObject data, String parent) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).optString("parent").equals(parent)) {
				found.add(cats.getJSONObject(i));
			}
		}
		return found;
	}

	private static JSONObject category(JSONObject data, String idCat) throws Exception {
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getString("idCat").equals(idCat)) {
				return cats.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject mainCategories(JSONObject data) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : categories(data, "")) {
			list.put(categoryItem(c));
		}
		JSONObject answer = new JSONObject().put("list", list);
		if (data.has("secondaryBanner")) {
			answer.put("secondaryBanner", data.getJSONObject("secondaryBanner"));
		}
		return answer;
	}

	private static JSONObject categoryItem(JSONObject c) throws Exception {
		return new JSONObject()
				.put("idCat", c.getString("idCat"))
				.put("name", c.getString("name"))
				.put("icon", images(c.getString("icon")));
	}

	/**
	 * Pages of a category: all its apps, the free ones and the paid ones, best rated first.
	 */
	private static Map<String, List<JSONObject>> pages(List<JSONObject> apps) {
		List<JSONObject> free = new ArrayList<JSONObject>();
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (JSONObject app : apps) {
			(app.optString("priceType").equalsIgnoreCase("FREE") ? free : paid).add(app);
		}
		free.sort((a, b) -> b.optInt("rate") - a.optInt("rate"));
		paid.sort((a, b) -> b.optInt("rate") - a.optInt("rate"));
		Map<String, List<JSONObject>> pages = new LinkedHashMap<String, List<JSONObject>>();
		pages.put("Featured", apps);
		pages.put("Top Free", free);
		pages.put("Top Paid", paid);
		return pages;
	}

	private static JSONArray appList(List<JSONObject> apps, int offset, int max) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = offset; i < apps.size() && i - offset < max; i++) {
			list.put(appItem(apps.get(i)));
		}
		return list;
	}

	private static JSONObject appItem(JSONObject app) throws Exception {
		JSONObject item = new JSONObject();
		copy(app, item, "idApp", "name", "subTitle", "publisher", "priceType", "rate", "market");
		item.put("icon", images(app.getString("icon")));
		String description = app.optString("description");
		item.put("shortDesc", description.substring(0, Math.min(80, description.length())));
		return item;
	}

	private static JSONArray featuredApps(List<JSONObject> apps) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject app : apps) {
			if (app.has("banner")) {
				list.put(new JSONObject()
						.put("name", app.getString("name"))
						.put("image", app.getString("banner"))
						.put("idApp", app.getString("idApp")));
			}
		}
		return list;
	}

	private static JSONArray images(String url) throws Exception {
		return new JSONArray()
				.put(new JSONObject().put("imageType", "HIGHRES").put("imageLocation", url))
				.put(new JSONObject().put("imageType", "LOWRES").put("imageLocation", url));
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : "Not Found";
		out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	/**
	 * A 64x64 PNG of one colour.
	 */
	private static byte[] png(int rgb) throws IOException {
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = y * (1 + size * 3) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		deflater.write(raw);
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		png.write(ByteBuffer.allocate(12 + data.length).putInt(data.length).put(type.getBytes()).put(data)
				.putInt((int) crc.getValue()).array(), 0, 12 + data.length);
	}
}
