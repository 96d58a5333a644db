/*
 * Stand-in for the fair's server, which can't be had here: a small HTTP server on loopback that
 * answers the app's feed, details, picture and sign-in requests from stubs/server/data/fair.json
 * and the request itself. The app keeps its own host names; the run points the JVM's
 * http.proxyHost/http.proxyPort here, so requests come with absolute URIs and are routed by path
 * and query only.
 */
package it.beltalor.eicma.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FairServer {

	static final File DATA = new File("stubs/server/data");

	// feed part, its key in the data's "versions", the request parameter holding the app's version
	static final String[][] VERSIONED = {
		{ "news-categories", "news", "news_version" },
		{ "news", "news", "news_version" },
		{ "exibitors", "exibitors", "exibitors_version" },
		{ "exibitors-categories", "exibitors", "exibitors_version" },
		{ "patches", "patches", "patchers_version" } };

	// details path, data list, answer key
	static final String[][] DETAILS = {
		{ "/service/news/details", "news", "news" },
		{ "/service/exibitor/details", "exibitors", "exibitor" },
		{ "/service/fuorisalone/details", "fuorisalone", "fuorisalone" } };

	private final HttpServer http;
	private final JSONObject data;
	private final List<String> languages = new ArrayList<String>();

	private FairServer(int port) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(DATA, "fair.json").toPath()), StandardCharsets.UTF_8));
			JSONArray l = data.getJSONArray("languages");
			for (int i = 0; i < l.length(); i++) languages.add(l.getString(i));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static FairServer start(int port) throws IOException {
		return new FairServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			respond(ex);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void respond(HttpExchange ex) throws IOException, JSONException {
		try (InputStream in = ex.getRequestBody()) {
			while (in.read() != -1) ;
		}
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null) for (String p : uri.getRawQuery().split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
		}
		String lang = languages.contains(q.get("language")) ? q.get("language") : languages.get(0);

		if (path.contains("/files/")) {
			String name = path.endsWith("timthumb.php") && q.get("src") != null ? q.get("src") : path;
			name = name.substring(name.lastIndexOf('/') + 1);
			File f = new File(DATA, name);
			send(ex, 200, "image/png", f.isFile() ? Files.readAllBytes(f.toPath()) : picture(name));
			return;
		}
		if (path.endsWith("/service/login") || path.endsWith("/service/subscrive")) {
			json(ex, 200, "{\"status\":\"ok\"}");
			return;
		}
		for (String[] d : DETAILS) {
			if (!path.endsWith(d[0])) continue;
			JSONArray list = data.getJSONArray(d[1]);
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				if (!String.valueOf(item.opt("id")).equals(q.get("id"))) continue;
				JSONObject answer = new JSONObject();
				if (item.has("title")) answer.put("title", item.get("title"));
				JSONObject details = item.getJSONObject("details");
				for (Iterator<String> k = details.keys(); k.hasNext();) {
					String key = k.next();
					answer.put(key, details.get(key));
				}
				json(ex, 200, new JSONObject().put(d[2], resolve(answer, lang)).toString());
				return;
			}
			json(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		if (!q.containsKey("language")) {
			json(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		// the feed: every part of the data in the asked language, "up_to_date" for a versioned part
		// whose version the app already has, then the versions
		JSONObject versions = data.getJSONObject("versions");
		JSONObject feed = new JSONObject();
		for (Iterator<String> k = data.keys(); k.hasNext();) {
			String key = k.next();
			if (key.equals("languages") || key.equals("versions")) continue;
			Object part = resolve(data.get(key), lang);
			for (String[] v : VERSIONED)
				if (v[0].equals(key) && String.valueOf(versions.get(v[1])).equals(q.get(v[2]))) part = "up_to_date";
			feed.put(key, part);
		}
		for (Iterator<String> k = versions.keys(); k.hasNext();) {
			String key = k.next();
			feed.put(key + "-version", versions.get(key));
		}
		json(ex, 200, feed.toString());
	}

	// An object whose keys are all languages ({"it": .., "en": ..}) stands for its value in the
	// asked language; "details" are only sent by the details addresses.
	private Object resolve(Object o, String lang) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject m = (JSONObject) o;
			boolean languageKeys = m.length() > 0;
			for (Iterator<String> k = m.keys(); k.hasNext();) languageKeys &= languages.contains(k.next());
			if (languageKeys) return resolve(m.opt(lang), lang);
			JSONObject r = new JSONObject();
			for (Iterator<String> k = m.keys(); k.hasNext();) {
				String key = k.next();
				if (!key.equals("details")) r.put(key, resolve(m.get(key), lang));
			}
			return r;
		}
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			JSONArray r = new JSONArray();
			for (int i = 0; i < a.length(); i++) r.put(resolve(a.get(i), lang));
			return r;
		}
		return o;
	}

	// a plain placeholder: a solid picture whose colour comes from the file name
	private static byte[] picture(String name) throws IOException {
		BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
		g.fillRect(0, 0, 200, 150);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
