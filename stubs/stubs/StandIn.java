/*
 * An HTTP handler merges the query and form body into one map, with body values replacing query
 * values of the same key, then routes by path to the sign-in, portal, points or image builders and
 * returns 404 for any other path. Handling is synchronized, so every change to users, tufs and the
 * uid counter happens one request at a time. A login for an unknown or unverified ten-digit mobile
 * stores the sent name and country and a random four-digit code. A matching verify marks the user
 * verified and gives out uids from 100 upward. Portal and points actions find users by uid among
 * verified users only, so an unverified uid gets "Invalid user" or zero points. The seed sets up
 * four verified users and twenty tufs, and lists come back newest first.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app calls, which can't be had here: the sign-in/SMS service
 * (/api.php, a plain stand-in: no key or token is checked, a code is "sent" by printing it), the
 * portal and news site (/developers/generic.php, /img/) and the points service
 * (/common-api/api.php). One HTTP server on a free loopback port, its state in memory; every
 * answer is computed from that state and the request (query or form body, GET or POST alike).
 */
public class StandIn {
	static class User {
		String uid, name, mobile, country, code;
		boolean verified;
		List<String[]> points = new ArrayList<>();
	}

	static class Tuf {
		int id, votes;
		String title, link, domain, descript, img, video, descriptMain, addOn, addBy, tag, hot;
	}

	public final String url;
	public String version;
	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Tuf> tufs = new ArrayList<>();
	private final Random random = new Random();
	private int nextUid = 100;

	public static StandIn start(String version) throws IOException {
		return new StandIn(version);
	}

	private StandIn(String version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		seed();
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void seed() {
		user("1", "Asha", "9000000001", "https://www.news.example/a", "120", "https://www.news.example/b", "80", "https://blog.example/c", "50");
		user("2", "Ravi", "9000000002", "https://www.news.example/d", "150");
		user("3", "Meena", "9000000003", "https://blog.example/e", "40");
		user("4", "Dev", "9000000004");
		String img = url + "/img/";
		for (int i = 1; i <= 20; i++) {
			Tuf t = new Tuf();
			t.id = i;
			t.title = "Tuf number " + i;
			t.link = "https://www.news.example/story/" + i;
			t.domain = "news.example";
			t.descript = "Short note on story " + i;
			t.img = i % 5 == 0 ? img + "tuf" + i + ".png" : "";
			t.video = i == 3 ? "https://www.youtube.com/embed/v" + i : i == 7 ? "https://video.example/watch/" + i : "";
			t.descriptMain = i == 4 ? "See https://www.news.example/more/4, and the photo " + img + "photo4.jpg, taken in May, 2026."
					: i == 6 ? "<iframe src=\"https://www.youtube.com/embed/v6\"></iframe>" : "Story " + i + " in full.";
			t.addOn = LocalDate.of(2026, 11, i).toString();
			t.addBy = i % 4 == 0 ? "2" : "1";
			t.tag = i % 2 == 0 ? "Tech" : "News";
			t.hot = i % 3 == 0 ? "1" : "0";
			t.votes = i * 2 % 7;
			tufs.add(t);
		}
	}

	private void user(String uid, String name, String mobile, String... points) {
		User u = new User();
		u.uid = uid;
		u.name = name;
		u.mobile = mobile;
		u.country = "91";
		u.verified = true;
		for (int i = 0; i < points.length; i += 2) {
			u.points.add(new String[] { points[i], points[i + 1], "2026-11-2" + i / 2 });
		}
		users.put(mobile, u);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		read(ex.getRequestURI().getRawQuery(), p);
		read(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json";
		try {
			if (path.startsWith("/img/")) {
				body = png(path.hashCode());
				type = "image/png";
			} else if (path.equals("/api.php")) {
				body = signIn(p).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/developers/generic.php")) {
				body = portal(p).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/common-api/api.php")) {
				body = points(p).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				body = null;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static void read(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private JSONObject signIn(Map<String, String> p) throws JSONException {
		String action = p.getOrDefault("action", ""), mobile = p.getOrDefault("mobile", "");
		User u = users.get(mobile);
		if (action.equals("login")) {
			if (!mobile.matches("[0-9]{10}")) {
				return result("error", "Invalid Mobile Number");
			}
			if (u != null && u.verified) {
				return result("success", details(u));
			}
			if (u == null) {
				u = new User();
				u.mobile = mobile;
				users.put(mobile, u);
			}
			u.name = p.get("name");
			u.country = p.get("country");
			return sms(u, "verify");
		} else if (action.equals("verify")) {
			if (u == null || u.verified || !p.getOrDefault("code", "").equals(u.code)) {
				return result("error", "Invalid Code");
			}
			u.verified = true;
			u.uid = String.valueOf(nextUid++);
			return result("success", details(u));
		} else if (action.equals("resend_sms")) {
			if (u == null || u.verified) {
				return result("error", "Invalid Mobile Number");
			}
			return sms(u, "sent");
		}
		return result("error", "Invalid action");
	}

	private JSONObject sms(User u, String result) throws JSONException {
		u.code = String.format("%04d", random.nextInt(10000));
		System.out.println("SMS to " + u.mobile + ": " + u.code);
		return result(result, "Verification code sent to " + u.mobile);
	}

	private static JSONObject result(String result, Object message) throws JSONException {
		return new JSONObject().put("result", result).put("message", message);
	}

	private static JSONObject details(User u) throws JSONException {
		return new JSONObject().put("uid", u.uid).put("name", u.name).put("email", "")
				.put("country", u.country).put("mobile", u.mobile);
	}

	private User byUid(String uid) {
		for (User u : users.values()) {
			if (u.verified && u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private String portal(Map<String, String> p) throws JSONException {
		String action = p.getOrDefault("action", "");
		String addBy = p.getOrDefault("add_by", "");
		JSONObject o = new JSONObject();
		if (action.equals("add_user_details")) {
			return o.put("response", byUid(p.getOrDefault("user_id", "")) != null ? "success" : "Invalid user").toString();
		} else if (action.equals("get_new") || action.equals("get_hot") || action.equals("get_my")) {
			List<Tuf> list = new ArrayList<>();
			for (int i = tufs.size() - 1; i >= 0; i--) {
				Tuf t = tufs.get(i);
				if (action.equals("get_new") || action.equals("get_hot") && t.hot.equals("1")
						|| action.equals("get_my") && t.addBy.equals(addBy)) {
					list.add(t);
				}
			}
			if (p.getOrDefault("id_only", "").equals("yes")) {
				return o.put("response", list.isEmpty() ? "0" : String.valueOf(list.get(0).id)).toString();
			}
			if (list.isEmpty()) {
				return o.put("response", "No Tufs found").toString();
			}
			JSONArray a = new JSONArray();
			for (Tuf t : list) {
				User by = byUid(t.addBy);
				a.put(new JSONObject().put("tuf_id", String.valueOf(t.id)).put("title", t.title).put("link", t.link)
						.put("domain", t.domain).put("descript", t.descript).put("img_inline", t.img)
						.put("video_inline", t.video).put("descript_main", t.descriptMain).put("add_on", t.addOn)
						.put("fullname", by == null ? "" : by.name).put("tag", t.tag)
						.put("share_url", "tuf-" + t.id).put("hot_status", t.hot)
						.put("vote_count", String.valueOf(t.votes)));
			}
			return o.put("response", "data found").put("version", version).put("tuf", a).toString();
		} else if (action.equals("get_hottest")) {
			Tuf top = tufs.get(0);
			for (Tuf t : tufs) {
				if (t.votes > top.votes) {
					top = t;
				}
			}
			return o.put("tuf", new JSONArray().put(new JSONObject().put("tuf_id", String.valueOf(top.id))
					.put("title", top.title).put("descript_main", top.descriptMain))).toString();
		} else if (action.equals("vote_opr")) {
			for (Tuf t : tufs) {
				if (String.valueOf(t.id).equals(p.get("tuf_id"))) {
					t.votes += "1".equals(p.get("vote_is")) ? 1 : -1;
					return String.valueOf(t.votes);
				}
			}
			return "Invalid tuf";
		} else if (action.equals("add_tuf")) {
			User u = byUid(addBy);
			String link = p.getOrDefault("link", "").trim();
			if (u == null) {
				return o.put("response", "Invalid user").toString();
			}
			if (link.isEmpty()) {
				return o.put("response", "Enter the link").toString();
			}
			Tuf t = new Tuf();
			t.id = tufs.get(tufs.size() - 1).id + 1;
			t.title = "";
			t.link = link;
			t.domain = link.replaceFirst("^[a-zA-Z]+://(www\\.)?", "").replaceFirst("[/?#].*$", "");
			t.descript = "";
			t.img = "";
			t.video = "";
			t.descriptMain = link;
			t.addOn = LocalDate.now().toString();
			t.addBy = addBy;
			t.tag = "Shared";
			t.hot = "0";
			tufs.add(t);
			u.points.add(new String[] { link, "10", t.addOn });
			return o.put("response", "success").toString();
		}
		return o.put("response", "Invalid action").toString();
	}

	private JSONObject points(Map<String, String> p) throws JSONException {
		String api = p.getOrDefault("common_api", "");
		if (api.equals("top_tuffers")) {
			List<User> top = new ArrayList<>();
			for (User u : users.values()) {
				if (u.verified) {
					top.add(u);
				}
			}
			top.sort((a, b) -> total(b) - total(a));
			JSONArray a = new JSONArray();
			for (User u : top) {
				a.put(new JSONObject().put("name", u.name).put("points", String.valueOf(total(u))));
			}
			return new JSONObject().put("toppers", a);
		}
		User u = byUid(p.getOrDefault("uid", ""));
		int total = u == null ? 0 : total(u);
		if (api.equals("site_points_details")) {
			JSONArray a = new JSONArray();
			for (int i = 0; u != null && i < u.points.size(); i++) {
				String[] e = u.points.get(i);
				a.put(new JSONObject().put("url", e[0]).put("points", e[1]).put("date", e[2]));
			}
			return new JSONObject().put("total_points", String.valueOf(total)).put("result", a);
		}
		// 250 points are worth 125 Rs or 2 $
		return new JSONObject().put("result", new JSONArray().put(new JSONObject()
				.put("total_points", String.valueOf(total)).put("amt_in_rs", String.valueOf(total * 125 / 250))
				.put("amt_in_dollar", String.valueOf(total * 2 / 250)).put("tufing_version", version)));
	}

	private static int total(User u) {
		int total = 0;
		for (String[] e : u.points) {
			total += Integer.parseInt(e[1]);
		}
		return total;
	}

	private static byte[] png(int seed) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, seed | 0x404040);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
