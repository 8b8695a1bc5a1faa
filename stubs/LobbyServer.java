/*
 * Stand-in for the lobby server, which can't be had here: serves GET /api/v001/utilOEMLoopup as
 * belbeVoZoneJarlib.CheckOemAPI asks it. It checks the sign, then looks the OEM code up in
 * stubs/oem-table.txt by oempackage, else manufacturer, else brand.
 * Run from the project's root: java stubs/LobbyServer.java [port]  (8080 by default; 0 takes a free one)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class LobbyServer {
	static final String MD5_SIGN_KEY = "YOUR_MD5_SIGN_KEY"; // the library's key

	public static void main(String[] args) throws Exception {
		Map<String, Integer> table = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get("stubs", "oem-table.txt"))) {
			String[] kv = line.trim().split("\\s+");
			if (kv.length == 2 && !kv[0].startsWith("#")) table.put(kv[0], Integer.parseInt(kv[1]));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		server.createContext("/api/v001/utilOEMLoopup", exchange -> {
			Map<String, String> q = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String signed = "";
			for (String name : new String[] { "brand", "device", "manufacturer", "model", "product", "user", "lastoem", "oempackage" })
				signed += q.getOrDefault(name, "");
			Integer code = table.get(q.getOrDefault("oempackage", ""));
			if (code == null) code = table.get(q.getOrDefault("manufacturer", ""));
			if (code == null) code = table.get(q.getOrDefault("brand", ""));
			String body;
			if (!md5(signed + MD5_SIGN_KEY).equals(q.get("sign"))) body = "{\"status\":101,\"error\":\"bad sign\"}";
			else if (code == null) body = "{\"status\":102,\"error\":\"unknown device\"}";
			else body = "{\"status\":100,\"oemcode\":" + code + "}";
			System.out.println(exchange.getRequestURI() + " -> " + body);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("LobbyServer on http://127.0.0.1:" + server.getAddress().getPort() + "/api/v001");
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
