package it.beltalor.eicma.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Fetches an address with an HTTP GET and parses the body as a JSON object. A failed fetch or a
 * body that is not a JSON object gives an empty object, so the callers' JSONException handling
 * takes over.
 */
public class JsonHelper {

	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				// With the \A delimiter the whole body is one token. An empty body gives "", which
				// JSONObject rejects, so the result is an empty object.
				Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
				String body = sc.hasNext() ? sc.next() : "";
				sc.close();
				return new JSONObject(body);
			} finally {
				// The connection is released on both paths.
				conn.disconnect();
			}
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
