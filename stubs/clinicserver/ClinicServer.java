/*
 * Stand-in for the clinic server (www.callno-server.example), which can't be had here. It serves
 * on 127.0.0.1 only what the app asks of it:
 *   /newTv/login (POST form login_user=..&login_pwd=..)  the account's clinic id, else "error";
 *   /newTv/version                           {"versionCode":N,"url":"..."} as it was started with.
 * The accounts are read from stubs/clinicserver/accounts.txt (name, password, clinic id a line).
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort settings.
 * Run: java -cp target/classes clinicserver.ClinicServer PORT [VERSION_CODE] [APK_URL]
 */
package clinicserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ClinicServer {
	public static final String ACCOUNTS = "stubs/clinicserver/accounts.txt";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		String apkUrl = args.length > 2 ? args[2]
				: "http://www.callno-server.example/callno.apk";
		start(port, versionCode, apkUrl);
		System.out.println("clinic server stand-in on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port, final int versionCode,
			final String apkUrl) throws IOException {
		final Map<String, String[]> accounts = new HashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get(ACCOUNTS),
				StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3) {
				accounts.put(fields[0], fields);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(
				"127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body;
			int status = 200;
			if ("/newTv/login".equals(path)) {
				Map<String, String> form = parseForm(new String(exchange
						.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String[] account = accounts.get(form.get("login_user"));
				body = account != null && account[1].equals(form.get("login_pwd"))
						? account[2] : "error";
			} else if ("/newTv/version".equals(path)) {
				body = "{\"versionCode\":" + versionCode + ",\"url\":\"" + apkUrl
						+ "\"}";
			} else {
				body = "not found";
				status = 404;
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq),
						StandardCharsets.UTF_8), URLDecoder.decode(
						pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
