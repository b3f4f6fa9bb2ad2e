/*
 * Answers every request through one handler that tries the path patterns in a fixed order and
 * turns any thrown exception into a 500 JSON error. Petitions are loaded once from the JSON array
 * when the server is built, and signature counts change only in those loaded objects. A listing
 * needs two calls: a plain page request first hands out a session id inside a setCookie script,
 * and then an XMLHttpRequest whose whole Cookie header is exactly that ctw_session pair gets three
 * petitions a page. The petition list, the per-petition sets of signer e-mails and the session set
 * are shared across requests, guarded by locking this object or the session set.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the petition site, which can't be reached from here: a small HTTP server on this
 * machine that answers in the shapes the app reads, computed from a data file of petitions.
 * Settings: the system property site.data gives the data file (default stubs/site/petitions.json),
 * site.port the port (default 8093, the one the app's base_url names). Each petition's image is
 * the plain placeholder named by its "image" field, beside the data file.
 */
public class PetitionSite {

	private static final String COOKIE = "ctw_session";
	private static final int PAGE_SIZE = 3;
	private static final Pattern LISTING = Pattern.compile("(?:/([a-z]{2}))?/peticiones");
	private static final Pattern DETAILS = Pattern.compile("/api/petitions/(\\d+)");
	private static final Pattern SIGNATURES = Pattern.compile("/api/petitions/(\\d+)/signatures");
	private static final Pattern IMAGE = Pattern.compile("/images/(\\d+)\\.png");

	private final HttpServer server;
	private final File dataDir;
	private final List<JSONObject> petitions = new ArrayList<>();
	private final Map<String, Set<String>> signers = new HashMap<>();
	private final Set<String> sessions = new HashSet<>();

	private PetitionSite(File data, int port) throws Exception {
		dataDir = data.getAbsoluteFile().getParentFile();
		JSONArray array = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < array.length(); i++) {
			petitions.add(array.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the site with the data file and port that the settings give.
	 */
	public static PetitionSite start() throws Exception {
		return new PetitionSite(new File(System.getProperty("site.data", "stubs/site/petitions.json")),
				Integer.getInteger("site.port", 8093));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			route(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			error(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Matcher matcher;
		if ((matcher = LISTING.matcher(path)).matches()) {
			listing(exchange, matcher.group(1) == null ? "en" : matcher.group(1));
		} else if (path.equals("/api/petitions/get_id")) {
			getId(exchange);
		} else if ((matcher = DETAILS.matcher(path)).matches()) {
			details(exchange, matcher.group(1));
		} else if ((matcher = SIGNATURES.matcher(path)).matches() && exchange.getRequestMethod().equals("POST")) {
			sign(exchange, matcher.group(1));
		} else if ((matcher = IMAGE.matcher(path)).matches() && find(matcher.group(1)) != null) {
			send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, find(matcher.group(1)).getString("image")).toPath()));
		} else {
			error(exchange, 404, "not found");
		}
	}

	/**
	 * The page of a listing sets a session cookie; the listing itself, asked for as an
	 * XMLHttpRequest with that cookie, is JSON whose "html" holds one li.petition for each petition
	 * of the page asked for (the first by default), three to a page.
	 */
	private void listing(HttpExchange exchange, String lang) throws Exception {
		if (!"XMLHttpRequest".equals(exchange.getRequestHeaders().getFirst("X-Requested-With"))) {
			String session = UUID.randomUUID().toString();
			synchronized (sessions) {
				sessions.add(session);
			}
			send(exchange, 200, "text/html; charset=utf-8", ("<html><head><script>setCookie('" + COOKIE + "','" + session
					+ "',30);</script></head><body>Petitions</body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		boolean known;
		synchronized (sessions) {
			known = cookie.startsWith(COOKIE + "=") && sessions.contains(cookie.substring(COOKIE.length() + 1));
		}
		if (!known) {
			error(exchange, 403, "no session");
			return;
		}

		Map<String, String> params = query(exchange.getRequestURI());
		String view = params.get("view");
		List<JSONObject> listed = new ArrayList<>();
		synchronized (this) {
			for (JSONObject petition : petitions) {
				if (petition.getString("language").equals(lang) && (!"recommended".equals(view) || petition.getBoolean("recommended"))) {
					listed.add(petition);
				}
			}
		}
		if ("today".equals(view)) {
			listed.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("signature_count")).reversed());
		} else if ("most-recent".equals(view)) {
			listed.sort(Comparator.comparing((JSONObject p) -> p.optString("date")).reversed());
		} else if (!"recommended".equals(view)) {
			error(exchange, 400, "unknown view");
			return;
		}
		int page = Integer.parseInt(params.getOrDefault("page", "1"));
		listed = listed.subList(Math.min((page - 1) * PAGE_SIZE, listed.size()), Math.min(page * PAGE_SIZE, listed.size()));
		StringBuilder html = new StringBuilder("<ul class=\"petitions\">");
		for (JSONObject petition : listed) {
			html.append("<li class=\"petition\" data-id=\"").append(petition.getInt("id")).append("\"><a href=\"")
					.append(petition.getString("link")).append("\">").append(escape(petition.getString("title"))).append("</a></li>");
		}
		sendJson(exchange, 200, new JSONObject().put("html", html.append("</ul>").toString()));
	}

	/**
	 * The id of the petition whose link has the path of the petition_url parameter.
	 */
	private void getId(HttpExchange exchange) throws Exception {
		String url = query(exchange.getRequestURI()).get("petition_url");
		JSONObject found = null;
		synchronized (this) {
			for (JSONObject petition : petitions) {
				if (url != null && petition.getString("link").equals(URI.create(url).getPath())) {
					found = petition;
				}
			}
		}
		if (found == null) {
			error(exchange, 404, "unknown petition");
		} else {
			sendJson(exchange, 200, new JSONObject().put("petition_id", found.getInt("id")));
		}
	}

	private void details(HttpExchange exchange, String id) throws Exception {
		JSONObject petition = find(id);
		if (petition == null) {
			error(exchange, 404, "unknown petition");
			return;
		}
		String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
		JSONObject json = new JSONObject();
		synchronized (this) {
			json.put("petition_id", petition.getInt("id"));
			json.put("title", petition.getString("title"));
			json.put("url", site + petition.getString("link"));
			json.put("overview", petition.getString("overview"));
			json.put("creator_name", petition.opt("creator_name"));
			json.put("organization_name", petition.opt("organization_name"));
			json.put("goal", petition.getInt("goal"));
			json.put("signature_count", petition.getInt("signature_count"));
			json.put("image_url", site + "/images/" + id + ".png");
			json.put("created_at", petition.getString("date"));
		}
		sendJson(exchange, 200, json);
	}

	/**
	 * Records a signature and raises the petition's count. A signature without a first name or
	 * e-mail, or from an e-mail that already signed, is refused.
	 */
	private void sign(HttpExchange exchange, String id) throws Exception {
		JSONObject petition = find(id);
		JSONObject signature = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String email = signature.optString("email").trim().toLowerCase();
		if (petition == null) {
			error(exchange, 404, "unknown petition");
			return;
		}
		if (email.isEmpty() || signature.optString("first_name").trim().isEmpty()) {
			error(exchange, 422, "first_name and email are required");
			return;
		}
		synchronized (this) {
			if (!signers.computeIfAbsent(id, k -> new HashSet<>()).add(email)) {
				error(exchange, 409, "already signed");
				return;
			}
			petition.put("signature_count", petition.getInt("signature_count") + 1);
			sendJson(exchange, 200, new JSONObject().put("result", "success").put("signature_count", petition.getInt("signature_count")));
		}
	}

	private synchronized JSONObject find(String id) {
		for (JSONObject petition : petitions) {
			if (String.valueOf(petition.optInt("id")).equals(id)) {
				return petition;
			}
		}
		return null;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> params = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
