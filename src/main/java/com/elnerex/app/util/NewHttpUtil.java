/*
 * Sends a form request over HttpURLConnection and returns the whole response body as one string.
 * Both get and post URL-encode the parameters in UTF-8 into a=1&b=2 pairs. request either appends
 * them to the url or writes them as the form body. Any status but 200, a timeout or a connection
 * failure reaches the caller as IOException.
 */
package com.elnerex.app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NewHttpUtil {

	/**
	 * GET请求：参数拼接到url后，返回应答的内容；请求失败时抛出异常。
	 */
	public static String get(String url, Map<String, String> params)
			throws IOException {
		return request(url, params, false);
	}

	/**
	 * POST请求：参数以表单放在请求体里，不出现在url中（用于账号密码）。
	 */
	public static String post(String url, Map<String, String> params)
			throws IOException {
		return request(url, params, true);
	}

	private static String request(String url, Map<String, String> params,
			boolean post) throws IOException {
		StringBuilder query = new StringBuilder();
		// The pairs follow the map's iteration order. A null key or value makes URLEncoder throw,
		// and an empty map sends no parameters.
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Example: {user=a b, pwd=1&2} gives "user=a+b&pwd=1%262".
			query.append(query.length() == 0 ? "" : "&")
					.append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		// For GET with parameters the url becomes url?query; for POST, or when there are no
		// parameters, the url is used unchanged.
		HttpURLConnection connection = (HttpURLConnection) new URL(post
				|| query.length() == 0 ? url : url + "?" + query)
				.openConnection();
		// Each limit is 5 s. Running past either one throws SocketTimeoutException, which is an
		// IOException.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success; every other status, including other 2xx codes, throws.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode()
						+ " " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line breaks, so a body with several lines comes back joined with no
			// separator.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} finally {
			// Runs on success and on every exception alike.
			connection.disconnect();
		}
	}
}
