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
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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
	private final Map<String, Object> data;
	private final List<Object> languages;

	@SuppressWarnings("unchecked")
	private FairServer(int port) throws IOException {
		src = new String(Files.readAllBytes(new File(DATA, "fair.json").toPath()), StandardCharsets.UTF_8);
		data = (Map<String, Object>) read();
		languages = (List<Object>) data.get("languages");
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
		String lang = languages.contains(q.get("language")) ? q.get("language") : (String) languages.get(0);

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
			for (Object o : (List<?>) data.get(d[1])) {
				Map<?, ?> item = (Map<?, ?>) o;
				if (!String.valueOf(item.get("id")).equals(q.get("id"))) continue;
				Map<Object, Object> answer = new LinkedHashMap<Object, Object>();
				if (item.containsKey("title")) answer.put("title", item.get("title"));
				answer.putAll((Map<?, ?>) item.get("details"));
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put(d[2], resolve(answer, lang));
				json(ex, 200, write(body, new StringBuilder()).toString());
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
		Map<?, ?> versions = (Map<?, ?>) data.get("versions");
		Map<String, Object> feed = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			if (e.getKey().equals("languages") || e.getKey().equals("versions")) continue;
			Object part = resolve(e.getValue(), lang);
			for (String[] v : VERSIONED)
				if (v[0].equals(e.getKey()) && String.valueOf(versions.get(v[1])).equals(q.get(v[2]))) part = "up_to_date";
			feed.put(e.getKey(), part);
		}
		for (Map.Entry<?, ?> v : versions.entrySet()) feed.put(v.getKey() + "-version", v.getValue());
		json(ex, 200, write(feed, new StringBuilder()).toString());
	}

	// An object whose keys are all languages ({"it": .., "en": ..}) stands for its value in the
	// asked language; "details" are only sent by the details addresses.
	private Object resolve(Object o, String lang) {
		if (o instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) o;
			if (!m.isEmpty() && languages.containsAll(m.keySet())) return resolve(m.get(lang), lang);
			Map<Object, Object> r = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> e : m.entrySet())
				if (!e.getKey().equals("details")) r.put(e.getKey(), resolve(e.getValue(), lang));
			return r;
		}
		if (o instanceof List) {
			List<Object> r = new ArrayList<Object>();
			for (Object e : (List<?>) o) r.add(resolve(e, lang));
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

	// JSON writer: non-ASCII as \\u escapes, so any reader charset gets the same text
	private static StringBuilder write(Object o, StringBuilder sb) {
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
				write(e.getKey(), sb).append(':');
				write(e.getValue(), sb);
			}
			return sb.append('}');
		}
		if (o instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) o) write(e, sb.charAt(sb.length() - 1) == '[' ? sb : sb.append(','));
			return sb.append(']');
		}
		if (!(o instanceof String)) return sb.append(o);
		sb.append('"');
		for (char c : ((String) o).toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"');
	}

	// JSON reader for the data file: objects keep their order
	private String src;
	private int pos;

	private Object read() {
		while (Character.isWhitespace(src.charAt(pos))) pos++;
		char c = src.charAt(pos);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Object> l = new ArrayList<Object>();
			pos++;
			while (true) {
				while (Character.isWhitespace(src.charAt(pos))) pos++;
				if (src.charAt(pos) == '}' || src.charAt(pos) == ']') break;
				if (c == '[') l.add(read());
				else {
					String k = (String) read();
					while (src.charAt(pos) != ':') pos++;
					pos++;
					m.put(k, read());
				}
				while (Character.isWhitespace(src.charAt(pos))) pos++;
				if (src.charAt(pos) == ',') pos++;
			}
			pos++;
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (pos++; src.charAt(pos) != '"'; pos++) {
				char d = src.charAt(pos);
				if (d == '\\') {
					d = src.charAt(++pos);
					if (d == 'u') {
						d = (char) Integer.parseInt(src.substring(pos + 1, pos + 5), 16);
						pos += 4;
					} else if (d == 'n') d = '\n';
					else if (d == 't') d = '\t';
				}
				sb.append(d);
			}
			pos++;
			return sb.toString();
		}
		int start = pos;
		while (pos < src.length() && "+-.0123456789eEtruefalsn".indexOf(src.charAt(pos)) >= 0) pos++;
		String lit = src.substring(start, pos);
		if (lit.equals("null")) return null;
		if (lit.equals("true") || lit.equals("false")) return Boolean.valueOf(lit);
		return new BigDecimal(lit);
	}
}
