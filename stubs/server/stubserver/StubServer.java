/*
 * Replacement backend (stand-in, test code): a small HTTP server on a free loopback port that answers
 * every server call of the app from the in-memory State, dispatching on the Action / cmd
 * parameters. It also serves generated images, the template zip, the update package, and the login
 * and web pages. Use: StubServer s = StubServer.start(); System.setProperty("szxb.server", s.url());
 * ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Progress;
import stubserver.State.Room;
import stubserver.State.User;

public class StubServer {

	interface H {
		Object run(Q q) throws Exception;
	}

	/** One request: its path, all parameters (query, form or multipart fields) and an uploaded file. */
	static class Q {
		String path;
		final Map<String, String> p = new HashMap<>();
		byte[] file;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	public final State state;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, H> api = new HashMap<>();

	public static StubServer start() {
		try {
			return new StubServer();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	StubServer() throws Exception {
		state = new State();
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start().url());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange x) {
		try {
			Q q = new Q();
			q.path = x.getRequestURI().getRawPath();
			form(q.p, x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(q, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else if (isText(body)) form(q.p, new String(body, StandardCharsets.UTF_8));
			else q.file = body;
			Object r;
			synchronized (state) {
				Map<String, String> c = new HashMap<>(q.p);
				c.put("_path", q.path);
				state.calls.add(c);
				r = route(q);
			}
			String type = "text/html; charset=utf-8";
			byte[] out;
			if (r instanceof JSONObject) {
				JSONObject o = (JSONObject) r, top = new JSONObject();
				JSONObject extra = (JSONObject) o.remove("_top");
				if (extra != null) for (String k : keys(extra)) top.put(k, extra.get(k));
				out = top.put("Response", o).toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = q.path.endsWith(".zip") ? "application/zip" : q.path.endsWith(".apk") ? "application/vnd.android.package-archive"
						: q.path.matches(".*\\.(mp4|mp3)$") ? "application/octet-stream" : "image/png";
			} else out = String.valueOf(r).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	private static boolean isText(byte[] b) {
		for (byte c : b) if ((c >= 0 && c < 0x20 && c != '\r' && c != '\n' && c != '\t') || c == 0x7f) return false;
		return true;
	}

	private static void form(Map<String, String> m, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Q q, byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1), b = "--" + boundary;
		int i = s.indexOf(b);
		while (i >= 0 && !s.startsWith("--", i + b.length())) {
			int h = s.indexOf("\r\n\r\n", i), next = s.indexOf(b, h + 4);
			if (h < 0 || next < 0) break;
			String head = s.substring(i + b.length(), h), name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] content = s.substring(h + 4, Math.max(h + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
			String low = head.toLowerCase();
			if (low.contains("filename=") || !isText(content) || (low.contains("content-type:") && !low.contains("content-type: text/"))) q.file = content;
			else q.p.put(name, new String(content, StandardCharsets.UTF_8));
			i = next;
		}
	}

	private Object route(Q q) throws Exception {
		String path = q.path, a = q.p("Action");
		if (path.endsWith("/audioIdentify")) return identify(q);
		if (path.endsWith("/identifyResult")) {
			state.identifyLogs.add(new JSONObject(q.p));
			return new JSONObject().put("result_code", "0");
		}
		if (path.matches(".*/login(Sina|Q|QQ)/?")) return loginPage(q);
		if (path.endsWith(".zip")) return zip(path.replaceAll(".*/", "").replace(".zip", ""));
		if (path.endsWith(".apk")) return zip(null);
		// Any .mp4 or .mp3 path gets 1024 zero bytes, whatever the file name. Real audio or video
		// files carry container headers and encoded frames, so a player given this URL finds
		// nothing it can decode. handle still sends these bytes with a 200 status.
		if (path.matches(".*\\.(mp4|mp3)$")) return new byte[1024];
		// Every image path gets a plain 48x48 PNG of one colour, taken from the low 24 bits of the
		// path's hash. A .jpg or .gif request still receives PNG bytes, which handle labels
		// image/png, whereas a real file with that extension holds JPEG or GIF data.
		if (path.startsWith("/img/") || path.matches(".*\\.(png|jpg|gif)$")) return png(48, 48, path.hashCode() & 0xffffff);
		if (!a.isEmpty()) {
			H h = api.get(a + "/" + q.p("cmd"));
			if (h == null) h = api.get(a);
			return h == null ? rc("1").put("error", "unknown call " + a + "/" + q.p("cmd")) : h.run(q);
		}
		if (path.endsWith("interaction.htm"))
			return html("互动", "<a href=\"ralrebex://openauth?back_url=" + url() + path + "&type=1\">绑定微博</a> <a href=\"ralrebex://close\">关闭</a>");
		return html(path, "<p>" + path + "</p>");
	}

	// ---------------------------------------------------------------- replies

	static String now() {
		return State.time(System.currentTimeMillis());
	}

	static JSONObject ok() throws Exception {
		return rc("0");
	}

	static JSONObject rc(String code) throws Exception {
		return new JSONObject().put("result-code", code).put("TimeStamp", now());
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<>();
		for (Iterator<String> it = o.keys(); it.hasNext();) l.add(it.next());
		return l;
	}

	static JSONArray arr(Collection<?> c) {
		JSONArray a = new JSONArray();
		for (Object o : c) a.put(o);
		return a;
	}

	static <T> List<T> page(List<T> l, int page, int size) {
		return l.subList(Math.min(l.size(), page * size), Math.min(l.size(), (page + 1) * size));
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	static String img(String name) {
		return "http://img.service.example/img/" + name + ".png";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	User me(Q q) {
		return state.user(q.p("user_id"));
	}

	/** Expired authorisation: the top-level keys sina_out / qq_out the comment and share calls read. */
	static JSONObject outs(JSONObject r, User u) throws Exception {
		if (u.expired) r.put("result-code", "1").put("_top", new JSONObject().put("sina_out", flag(u.sina)).put("qq_out", flag(u.qq || u.qzone)));
		return r;
	}

	/** is_out in Response and (for the repost/comment checks) at the top level. */
	static JSONObject isOut(JSONObject r, User u) throws Exception {
		if (u.expired) r.put("result-code", "1").put("is_out", "1").put("_top", new JSONObject().put("is_out", "1"));
		return r;
	}

	// ---------------------------------------------------------------- programmes

	JSONObject prog(String id) {
		return state.progs.get(id);
	}

	/** The programme on air on channel tvId now, or null. */
	JSONObject live(String tvId) throws Exception {
		long n = System.currentTimeMillis();
		for (JSONObject p : state.progs.values())
			if (p.getString("tv_id").equals(tvId) && p.getLong("b") <= n && n < p.getLong("e")) return p;
		return null;
	}

	JSONObject extra(String column) {
		JSONObject c = state.columns.get(column);
		return c == null ? new JSONObject() : c;
	}

	JSONObject activityOf(String column) {
		return state.activities.get(extra(column).optString("activity"));
	}

	JSONObject channel(JSONObject p) throws Exception {
		return state.channels.get(p.getString("tv_id"));
	}

	/** Order / attention item. */
	JSONObject brief(JSONObject p) throws Exception {
		JSONObject ch = channel(p), a = activityOf(p.getString("id"));
		return new JSONObject().put("tv_name", ch.getString("name")).put("tv_img", img("tv" + ch.getString("id"))).put("tv_id", ch.getString("id"))
				.put("tv_column_id", p.getString("id")).put("tv_column_name", p.getString("name")).put("tv_column_img", img("p" + p.getString("id")))
				.put("begin", State.time(p.getLong("b"))).put("end", State.time(p.getLong("e"))).put("active_status", a == null ? "0" : a.getString("status"));
	}

	/** EPG entry. */
	JSONObject epg(JSONObject p) throws Exception {
		JSONObject a = activityOf(p.getString("id"));
		return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")).put("img", img("p" + p.getString("id")))
				.put("type", "," + p.getString("type") + ",").put("begin", State.time(p.getLong("b"))).put("end", State.time(p.getLong("e")))
				.put("active_status", a == null ? "0" : a.getString("status")).put("active_id", a == null ? "" : a.getString("id"))
				.put("active_domain", a == null ? "" : a.optString("api_domain")).put("active_type", a == null ? "" : a.getString("type"));
	}

	/** Channel with its programmes from time t on (the one on air first) that begin before end, at most max, of type typeId (0: all). */
	JSONObject epgChannel(JSONObject ch, long t, long end, int max, int typeId) throws Exception {
		JSONArray l = new JSONArray();
		for (JSONObject p : state.progs.values())
			if (p.getString("tv_id").equals(ch.getString("id")) && p.getLong("e") > t && p.getLong("b") < end && l.length() < max
					&& (typeId <= 0 || p.getString("type").equals(String.valueOf(typeId)))) l.put(epg(p));
		return new JSONObject().put("id", ch.getString("id")).put("name", ch.getString("name")).put("img", img("tv" + ch.getString("id"))).put("epg", l);
	}

	/** TVColumn for user u, with the info items the paging parameters select. */
	JSONObject column(JSONObject p, User u, String pageType, String t) throws Exception {
		String id = p.getString("id");
		JSONObject c = extra(id), ch = channel(p);
		List<JSONObject> all = state.items.getOrDefault(id, new ArrayList<>()), sel = new ArrayList<>();
		for (JSONObject it : all) {
			int d = it.getString("play_time").compareTo(t);
			if ("-1".equals(t) || t.isEmpty() ? sel.size() < 50 : "-1".equals(pageType) ? d < 0 && sel.size() < 30 : d > 0) {
				boolean fav = false;
				for (JSONObject f : u.favs) fav |= f.getString("goods_gift_id").equals(it.getString("goods_gift_id"));
				sel.add(new JSONObject(it.toString()).put("is_fav", flag(fav)));
			}
		}
		int online = 0;
		boolean rooms = false;
		for (Room r : state.rooms.values())
			if (r.seed.getString("column").equals(id)) {
				rooms = true;
				online += r.seed.optInt("online") + r.members.size();
			}
		JSONObject r = ok().put("id", id).put("name", p.getString("name")).put("img_url", img("p" + id)).put("bg_img", img("bg" + id))
				.put("begin", State.time(p.getLong("b"))).put("end", State.time(p.getLong("e"))).put("tv_id", ch.getString("id"))
				.put("tv_name", ch.getString("name")).put("is_attention", flag(u.attentions.contains(id))).put("attentionable", "1")
				.put("is_order", flag(u.orders.contains(id))).put("pre_data", c.optString("pre_data"))
				.put("play_data", c.has("play_data") ? c.getJSONArray("play_data") : new JSONArray())
				.put("comment_list", arr(state.comments.getOrDefault(id, new ArrayList<>()))).put("info_list", arr(sel))
				.put("video_url", c.optString("video_url")).put("video_copy_right", c.optString("video_copy_right"))
				.put("notice_time", "10").put("score", c.optString("score")).put("chat_num", rooms ? String.valueOf(online) : "");
		JSONObject v = c.optJSONObject("vote");
		if (v != null) r.put("vote_list", new JSONArray().put(vote(v, u, p)));
		return r;
	}

	JSONObject vote(JSONObject v, User u, JSONObject p) throws Exception {
		List<String> mine = u.votes.getOrDefault(v.getString("vote_id"), new ArrayList<>());
		int total = 0;
		for (JSONObject o : State.list(v.getJSONArray("options"))) total += state.voteCounts.get(o.getString("option_id"));
		JSONArray ol = new JSONArray();
		for (JSONObject o : State.list(v.getJSONArray("options"))) {
			int n = state.voteCounts.get(o.getString("option_id"));
			ol.put(new JSONObject().put("option_id", o.getString("option_id")).put("content", o.getString("content"))
					.put("num", String.valueOf(n)).put("rate", String.valueOf(total == 0 ? 0 : Math.round(n * 100f / total))));
		}
		return new JSONObject().put("vote_id", v.getString("vote_id")).put("vote_type", "1").put("title", v.getString("title"))
				.put("vote_limit", String.valueOf(Math.max(0, v.getInt("limit") - mine.size()))).put("user_vote", String.join(",", mine))
				.put("starttime", State.time(p.getLong("b"))).put("endtime", State.time(p.getLong("e"))).put("option_list", ol);
	}

	JSONObject epgs(Q q, String tvId) throws Exception {
		long t = System.currentTimeMillis();
		try {
			t = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.p("time")).getTime();
		} catch (Exception ignored) {
		}
		long end = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(State.time(t + 86400000L)).getTime(); // the requested day only
		JSONArray l = new JSONArray();
		for (JSONObject ch : state.channels.values()) {
			if (!tvId.isEmpty() && !tvId.equals(ch.getString("id"))) continue;
			JSONObject e = epgChannel(ch, t, end, 3, num(q.p("column_type_id"), 0));
			if (e.getJSONArray("epg").length() > 0) l.put(e);
		}
		return ok().put("sleep_second", "60").put("epgs", l).put("type_list", state.seed.getJSONArray("types"));
	}

	// ---------------------------------------------------------------- interaction (activity) helpers

	/** Scores of an activity's players, best first: [user id, score]. */
	List<Object[]> board(String activity) {
		List<Object[]> l = new ArrayList<>();
		for (User u : state.users.values()) if (u.activityScores.containsKey(activity)) l.add(new Object[] {u, u.activityScores.get(activity)});
		l.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		return l;
	}

	int rankIn(List<Object[]> board, User u) {
		for (int i = 0; i < board.size(); i++) if (board.get(i)[0] == u) return i + 1;
		return board.size() + 1;
	}

	/** Per cent of the other players with a lower score. */
	String rate(List<Object[]> board, User u) {
		Integer s = null;
		int below = 0;
		for (Object[] e : board) if (e[0] == u) s = (Integer) e[1];
		if (s == null) return "0";
		for (Object[] e : board) if ((Integer) e[1] < s) below++;
		return String.valueOf(board.size() <= 1 ? 100 : below * 100 / (board.size() - 1));
	}

	JSONArray top(List<Object[]> board) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < Math.min(10, board.size()); i++) {
			User u = (User) board.get(i)[0];
			a.put(new JSONObject().put("user_id", u.id).put("nickname", u.nick).put("score", String.valueOf(board.get(i)[1])).put("rank_name", "第" + (i + 1) + "名"));
		}
		return a;
	}

	int columnTotal(User u, String column) throws Exception {
		int t = 0;
		for (JSONObject a : state.activities.values()) if (a.getString("column").equals(column)) t += u.activityScores.getOrDefault(a.getString("id"), 0);
		return t;
	}

	JSONObject rankFields(JSONObject r, JSONObject a, User u) throws Exception {
		List<Object[]> b = board(a.getString("id"));
		return r.put("activity_status", a.getString("status")).put("activity_score", String.valueOf(u.activityScores.getOrDefault(a.getString("id"), 0)))
				.put("avatar", u.avatar).put("item_score", String.valueOf(columnTotal(u, a.getString("column")))).put("rate", rate(b, u)).put("top", top(b));
	}

	/** A question's options, or State.options generated ones ("选项1".."选项n") when that is set. */
	List<JSONObject> options(JSONObject qu) throws Exception {
		List<JSONObject> l = State.list(qu.getJSONArray("options"));
		if (state.options > 0) l.clear();
		for (int i = 1; i <= state.options; i++) l.add(new JSONObject().put("option_id", String.valueOf(i)).put("content", "选项" + i));
		return l;
	}

	/** The per-user round machine. Steps: 2 question, 3 answered (act 7), 4 result (act 4), 5 statistics (act 5), next round or 6.
	 * In mode "1" (timed; the app sends no act 5) the result waits until the question's duration has run from when it was answered,
	 * and a plain poll leaves the result after roundPause.
	 * The activity's mode (reply "type"), comment, display and duration go out as they stand in its state. */
	Object uState(Q q) throws Exception {
		JSONObject a = state.activities.get(q.p("id"));
		if (a == null) return rc("1");
		User u = me(q);
		String id = a.getString("id"), st = a.getString("status"), act = q.p("act");
		boolean timed = "1".equals(a.optString("mode"));
		List<JSONObject> qs = State.list(a.getJSONArray("questions"));
		Progress g = u.progress.computeIfAbsent(id, k -> new Progress());
		if (g.round >= qs.size()) g.step = 6;
		JSONObject qu = g.step == 6 ? null : qs.get(g.round);
		if (!"2".equals(st)) act = "-";
		if (qu != null && "7".equals(act) && g.step == 2 && qu.getString("link_id").equals(q.p("link_id"))) {
			List<JSONObject> os = options(qu);
			for (int i = 0; i < os.size(); i++) if (os.get(i).getString("option_id").equals(q.p("option_id"))) g.chosen = i;
			if (g.chosen >= 0) {
				boolean right = qu.getString("answer").equals(q.p("option_id")), risk = "1".equals(q.p("risk"));
				g.gained = right ? qu.getInt("score") * (risk ? 2 : 1) : risk ? -qu.getInt("score") : 0;
				u.score += g.gained;
				u.activityScores.merge(id, g.gained, Integer::sum);
				state.answers.merge(id + "/" + qu.getString("link_id") + "/" + q.p("option_id"), 1, Integer::sum);
				g.step = 3;
				g.at = System.currentTimeMillis();
			}
		} else if ("4".equals(act) && g.step == 3 && (!timed || System.currentTimeMillis() - g.at >= a.optLong("duration", 20) * 1000)) {
			g.step = 4;
			g.at = System.currentTimeMillis();
		} else if (("5".equals(act) || timed && act.isEmpty() && System.currentTimeMillis() - g.at >= state.roundPause) && g.step == 4) {
			g.step = 5;
			g.at = System.currentTimeMillis();
		} else if (act.isEmpty() && g.step == 5 && System.currentTimeMillis() - g.at >= state.roundPause) {
			g.round++;
			g.step = g.round < qs.size() ? 2 : 6;
			g.chosen = -1;
			g.gained = 0;
			qu = g.step == 6 ? null : qs.get(g.round);
		}
		int step = "2".equals(st) ? g.step : "3".equals(st) ? 6 : 0;
		JSONObject r = ok().put("step", String.valueOf(step)).put("notice_time", "2").put("activity_name", a.getString("name"))
				.put("activity_status", st).put("real_time", a.optString("real_time")).put("description", a.getString("description"))
				.put("show_desc", a.getString("show_desc")).put("type", a.optString("mode", "0")).put("comment", a.optString("comment")).put("status", st)
				.put("display", a.optString("display", "0")).put("duration", a.optString("duration", "20")).put("limit_num", "1").put("count", "").put("score", String.valueOf(g.gained))
				.put("total_score", String.valueOf(u.activityScores.getOrDefault(id, 0)));
		if (step == 6 || qu == null) return rankFields(r.put("link_id", ""), a, u);
		List<JSONObject> os = options(qu);
		JSONArray ol = new JSONArray(), stats = new JSONArray();
		int total = 0;
		for (JSONObject o : os) total += state.answers.getOrDefault(id + "/" + qu.getString("link_id") + "/" + o.getString("option_id"), 0);
		for (JSONObject o : os) {
			String oid = o.getString("option_id"), url = img("opt" + id + "_" + oid);
			int n = state.answers.getOrDefault(id + "/" + qu.getString("link_id") + "/" + oid, 0);
			ol.put(new JSONObject().put("option_id", oid).put("content", o.getString("content")).put("score", qu.getString("score")).put("url", url));
			stats.put(new JSONObject().put("option_id", oid).put("content", o.getString("content")).put("answer", flag(qu.getString("answer").equals(oid)))
					.put("num", String.valueOf(n)).put("rate", String.valueOf(total == 0 ? 0 : n * 100 / total)).put("url", url));
		}
		r.put("link_id", qu.getString("link_id")).put("title", qu.getString("title")).put("option_num", String.valueOf(os.size())).put("option_list", ol);
		if (g.chosen >= 0) {
			JSONObject o = os.get(g.chosen);
			r.put("user_option_id", o.getString("option_id")).put("user_option_content", o.getString("content"))
					.put("user_option_url", img("opt" + id + "_" + o.getString("option_id"))).put("user_option_score", qu.getString("score"))
					.put("isAnswer", step < 4 ? "0" : qu.getString("answer").equals(o.getString("option_id")) ? "1" : "-1");
		}
		if (step == 5) r.put("stat_list", stats);
		return r;
	}

	// ---------------------------------------------------------------- audio identification

	/** Finds the seeded tones in the uploaded PCM (Goertzel); one tone: that channel or advert, several: several channels, none: no match. */
	Object identify(Q q) throws Exception {
		byte[] w = q.file == null ? new byte[0] : q.file;
		int start = 0;
		if (w.length > 12 && new String(w, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
			start = 44;
			for (int i = 12; i + 8 <= w.length; i++)
				if (w[i] == 'd' && w[i + 1] == 'a' && w[i + 2] == 't' && w[i + 3] == 'a') {
					start = i + 8;
					break;
				}
		}
		int n = Math.max(0, (w.length - start) / 2);
		double[] x = new double[n];
		for (int i = 0; i < n; i++) x[i] = (short) ((w[start + 2 * i] & 0xff) | (w[start + 2 * i + 1] << 8));
		Map<JSONObject, Double> amp = new LinkedHashMap<>();
		List<JSONObject> sources = new ArrayList<>(state.channels.values());
		sources.addAll(state.adverts.values());
		double max = 0;
		for (JSONObject s : sources) {
			double c = 2 * Math.cos(2 * Math.PI * s.getDouble("tone") / 8000), s1 = 0, s2 = 0;
			for (double v : x) {
				double s0 = v + c * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			double a = n == 0 ? 0 : 2 * Math.sqrt(Math.max(0, s1 * s1 + s2 * s2 - c * s1 * s2)) / n;
			amp.put(s, a);
			max = Math.max(max, a);
		}
		List<JSONObject> hit = new ArrayList<>();
		for (Map.Entry<JSONObject, Double> e : amp.entrySet()) if (e.getValue() >= Math.max(200, 0.3 * max)) hit.add(e.getKey());
		JSONObject r = ok().put("confirm", "1").put("max_time", "20000").put("APIVersion", "2.0.0");
		User u = me(q);
		if (hit.size() == 1 && state.adverts.containsValue(hit.get(0))) {
			JSONObject ad = new JSONObject(hit.get(0).toString());
			ad.remove("tone");
			r.put("adv", ad.put("is_group", "0").put("is_fav", "0").put("multipart", "").put("multipart_type", "0")
					.put("play_time", "-1").put("video_copy_right", ""));
			u.history.add(new JSONObject().put("id", String.valueOf(++state.seq)).put("name", ad.getString("name")).put("url", ad.getString("adv_link"))
					.put("img", ad.getString("img")).put("time", now()).put("goods_gift_id", ad.getString("goods_gift_id")).put("goods_type", 2));
			return r;
		}
		hit.removeAll(state.adverts.values());
		JSONArray l = new JSONArray();
		for (JSONObject ch : hit) l.put(epgChannel(ch, System.currentTimeMillis(), Long.MAX_VALUE, 3, 0));
		if (l.length() > 0) r.put("epgs", l);
		if (hit.size() == 1) {
			JSONObject p = live(hit.get(0).getString("id"));
			if (p != null)
				u.history.add(new JSONObject().put("id", String.valueOf(++state.seq)).put("name", hit.get(0).getString("name") + " " + p.getString("name"))
						.put("url", "http://web.service.example/web/column" + p.getString("id") + ".htm").put("img", img("p" + p.getString("id")))
						.put("time", now()).put("goods_gift_id", "").put("goods_type", 1));
		}
		return r;
	}

	// ---------------------------------------------------------------- generated files and pages

	String loginPage(Q q) {
		String n = q.path.replaceAll("/$", "").replaceAll(".*/", ""), tok = q.p("token");
		String res = n.equals("loginSina") ? "type=1&weibo_token=" + (tok.isEmpty() ? "sina_demo_token" : tok)
				: n.equals("loginQ") ? "type=2&oauth_id=" + (tok.isEmpty() ? "qq_demo_openid" : tok)
				: "type=5&weibo_token=" + (tok.isEmpty() ? "qz_demo_token" : tok) + "&weibo_tokenSecret=qz_demo_secret";
		String link = "ralrebex://auth?resultcode=0&" + res;
		return html("授权", "<a id=\"auth\" href=\"" + link + "\">同意授权</a><script>location.href='" + link + "';</script>");
	}

	/** Template zip with the four theme pictures at its root, or (name null) the update package. */
	static byte[] zip(String name) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			if (name == null) {
				// The update package is a zip with one entry: a plain-text AndroidManifest.xml. A
				// real Android package holds a binary manifest, compiled code and a signature. So
				// the package installer rejects this file, even though handle serves it with the
				// Android package content type.
				z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				z.write("<manifest package=\"com.ralrebex.szxb\"/>".getBytes(StandardCharsets.UTF_8));
			} else {
				String[] f = {"templet_tile", "templet_icon", "templet_circle", "templet_rectangle"};
				for (int i = 0; i < f.length; i++) {
					z.putNextEntry(new ZipEntry(f[i] + ".png"));
					z.write(png(32 + 16 * i, 32, (name + f[i]).hashCode() & 0xffffff));
				}
			}
		}
		return b.toByteArray();
	}

	/** A plain w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				d.write(0);
				for (int i = 0; i < w; i++) d.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ih = new ByteArrayOutputStream();
		DataOutputStream ihd = new DataOutputStream(ih);
		ihd.writeInt(w);
		ihd.writeInt(h);
		ihd.write(new byte[] {8, 2, 0, 0, 0});
		chunk(o, "IHDR", ih.toByteArray());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		CRC32 c = new CRC32();
		c.update(type.getBytes(StandardCharsets.ISO_8859_1));
		c.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) c.getValue());
	}

	// ---------------------------------------------------------------- the calls

	private void routes() {
		api.put("clientVerify", q -> {
			User u = q.p("user_id").isEmpty() ? null : me(q);
			if (u == null) {
				for (User x : state.users.values()) if (!q.p("IMEI").isEmpty() && q.p("IMEI").equals(x.imei)) u = x;
				if (u == null) u = state.newUser();
				u.imei = q.p("IMEI");
			}
			JSONObject v = state.seed.getJSONObject("version"), r = ok().put("user_id", u.id).put("score_new", "0")
					.put("score_path", state.seed.getString("score_path")).put("newVersion", state.newVersion)
					.put("appstoreURL", state.seed.getString("appstoreURL"));
			if ("1".equals(state.newVersion))
				r.put("updateVersion", v.getString("updateVersion")).put("updateURL", url() + "/download/szxb.apk")
						.put("updateMessage", v.getString("updateMessage")).put("mustUpdate", v.getString("mustUpdate"));
			return r;
		});
		api.put("user/login_weibo", q -> login(q, true));
		api.put("userWeibo/weibo_check", q -> login(q, false));
		api.put("userShare/get_column_share_content", q -> {
			JSONObject p = prog(q.p("tv_column_id"));
			return p == null ? rc("1") : ok().put("content", "我正在看" + channel(p).getString("name") + "《" + p.getString("name") + "》，一起来看吧！");
		});
		api.put("userShare/get_activity_share_content", q -> {
			for (JSONObject a : state.activities.values())
				for (JSONObject qu : State.list(a.getJSONArray("questions")))
					if (qu.getString("link_id").equals(q.p("link_id")))
						return ok().put("content", "我在《" + a.getString("name") + "》中已获得" + me(q).activityScores.getOrDefault(a.getString("id"), 0) + "分，快来一起玩！");
			return ok().put("content", "");
		});
		api.put("userFav/get", q -> {
			User u = me(q);
			int cur = num(q.p("user_fav_id"), Integer.MAX_VALUE);
			List<JSONObject> l = new ArrayList<>();
			for (int i = u.favs.size() - 1; i >= 0 && l.size() < 30; i--) if (num(u.favs.get(i).getString("id"), 0) < cur) l.add(u.favs.get(i));
			return ok().put("fav_list", arr(l));
		});
		api.put("userFav/add", q -> {
			User u = me(q);
			String gid = q.p("goods_gift_id"), rid = q.p("res_id");
			for (JSONObject f : u.favs) if (gid.isEmpty() ? f.getString("res_id").equals(rid) : f.getString("goods_gift_id").equals(gid)) return ok();
			JSONObject it = null;
			if (!gid.isEmpty())
				for (List<JSONObject> l : state.items.values()) for (JSONObject x : l) if (x.getString("goods_gift_id").equals(gid)) it = x;
			if (it == null) it = new JSONObject().put("id", rid).put("name", q.p("res_title")).put("type", q.p("type")).put("img", img("fav" + rid));
			JSONObject f = new JSONObject().put("id", String.valueOf(++state.seq)).put("tv_column_id", q.p("tv_column_id"))
					.put("type", q.p("type").isEmpty() ? it.optString("type", "2") : q.p("type")).put("res_id", it.getString("id"))
					.put("res_title", it.getString("name")).put("res_content", q.p("res_content")).put("name", it.getString("name")).put("goods_gift_id", gid);
			for (String k : "price adv_link multipart_type multipart img video_copy_right".split(" ")) f.put(k, it.optString(k));
			if (it.has("goods_type")) f.put("goods_type", it.getString("goods_type"));
			u.favs.add(f);
			return ok();
		});
		api.put("userFav/del", q -> {
			String gid = q.p("goods_gift_id"), rid = q.p("res_id");
			me(q).favs.removeIf(f -> gid.isEmpty() ? f.optString("res_id").equals(rid) : f.optString("goods_gift_id").equals(gid));
			return ok();
		});
		api.put("userFav/batch_del", q -> {
			List<String> ids = Arrays.asList(q.p("user_fav_ids").split(","));
			me(q).favs.removeIf(f -> ids.contains(f.optString("id")));
			me(q).history.removeIf(f -> ids.contains(f.optString("id")));
			return ok();
		});
		api.put("userWeibo/following", q -> {
			User u = me(q);
			if (!u.expired) u.following.add(q.p("weibo_type"));
			return isOut(ok(), u);
		});
		api.put("partnerApp", q -> ok().put("app_list", state.seed.getJSONArray("apps")));
		api.put("user/verify_code", q -> {
			String phone = q.p("phone");
			User u = me(q);
			if (!phone.matches("1\\d{10}")) return rc("2035");
			for (User x : state.users.values()) if (x != u && phone.equals(x.info.get("mobile"))) return rc("3119");
			state.codes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
			return ok();
		});
		api.put("user/mobile_check", q -> {
			String phone = q.p("mobile");
			if (!phone.matches("1\\d{10}")) return rc("2035");
			if (!q.p("verify_code").equals(state.codes.get(phone))) return rc("2026");
			for (User x : state.users.values()) if (phone.equals(x.info.get("mobile"))) return rc("2036");
			state.codes.remove(phone);
			me(q).info.put("mobile", phone);
			return ok();
		});
		for (String kind : new String[] {"userOrder", "userAttention"}) {
			api.put(kind + "/get", q -> {
				User u = me(q);
				List<JSONObject> l = new ArrayList<>();
				for (String id : kind.equals("userOrder") ? u.orders : u.attentions) if (prog(id) != null) l.add(brief(prog(id)));
				return ok().put(kind.equals("userOrder") ? "order_list" : "attention_list", arr(page(l, num(q.p("page"), 1) - 1, 50)));
			});
			H change = q -> {
				List<String> l = kind.equals("userOrder") ? me(q).orders : me(q).attentions;
				String id = q.p("tv_column_id");
				if (prog(id) == null) return rc("1");
				l.remove(id);
				if (q.p("cmd").equals("add")) l.add(0, id);
				return ok();
			};
			api.put(kind + "/add", change);
			api.put(kind + "/del", change);
		}
		api.put("userAdvice", q -> {
			state.feedback.add(q.p("content"));
			return ok();
		});
		api.put("userSetting/update", q -> {
			String[] s = q.p("setting").split("_");
			if (s.length != 2) return rc("1");
			me(q).settings.put(s[0], s[1]);
			return ok();
		});
		api.put("userSetting/get", q -> {
			JSONArray l = new JSONArray();
			for (Map.Entry<String, String> e : me(q).settings.entrySet()) l.put(new JSONObject().put("act", e.getKey()).put("status", e.getValue()));
			return ok().put("setting_list", l);
		});
		api.put("user/get", q -> {
			User u = state.users.get(q.p("target_user_id").isEmpty() ? q.p("user_id") : q.p("target_user_id"));
			if (u == null) return rc("1");
			JSONObject info = new JSONObject(u.info).put("target_user_id", u.id).put("nick_name", u.nick).put("user_id", u.id);
			return ok().put("info", info);
		});
		api.put("user/upd", q -> {
			User u = me(q);
			if (q.p.containsKey("nick_name")) u.nick = q.p("nick_name");
			for (String k : u.info.keySet()) if (q.p.containsKey(k) && !k.equals("mobile")) u.info.put(k, q.p(k));
			return ok();
		});
		api.put("userComment", q -> {
			User u = me(q);
			if (!u.expired)
				state.comments.computeIfAbsent(q.p("tv_column_id"), k -> new ArrayList<>()).add(0, new JSONObject().put("weibo_id", "u" + (++state.seq))
						.put("weibo_name", u.nick).put("weibo_text", q.p("content")).put("weibo_source", u.qq && !u.sina ? "腾讯微博" : "新浪微博")
						.put("weibo_img", u.avatar).put("weibo_time", now()).put("to_weibo", q.p("to_weibo")).put("user_id", u.id));
			return outs(ok(), u);
		});
		api.put("weiboShare", q -> {
			User u = me(q);
			if (!u.expired)
				state.shares.add(new JSONObject().put("user_id", u.id).put("weibo_type", q.p("weibo_type")).put("content", q.p("content"))
						.put("img_url", q.p("img_url")).put("has_img_file", q.p("has_img_file")).put("img_bytes", q.file == null ? 0 : q.file.length));
			return isOut(ok(), u);
		});
		api.put("tvColumnMain", q -> {
			JSONObject p = prog(q.p("tv_column_id"));
			if (p == null) p = live(q.p("tv_id"));
			if (p == null) return rc("1");
			return column(p, me(q), q.p("infoflow_page_type"), q.p("last_infoflow_time"));
		});
		api.put("tvColumnComments", q -> {
			String id = q.p("tv_column_id");
			JSONObject p = prog(id);
			return ok().put("topic", extra(id).optString("topic", p == null ? "" : p.getString("name")))
					.put("comment_list", arr(state.comments.getOrDefault(id, new ArrayList<>())));
		});
		api.put("tvColumnInfo", q -> {
			JSONObject p = prog(q.p("tv_column_id"));
			if (p == null) return rc("1");
			JSONObject c = extra(p.getString("id")), ch = channel(p);
			JSONArray dl = c.has("data_list") ? c.getJSONArray("data_list") : new JSONArray(), wl = new JSONArray(), ol = new JSONArray();
			dl = new JSONArray(dl.toString()).put(new JSONObject().put("text", "频道：" + ch.getString("name")).put("logo", img("tv" + ch.getString("id"))));
			JSONArray ws = c.optJSONArray("weibo");
			for (int i = 0; ws != null && i < ws.length(); i++) {
				JSONObject w = state.weibo.get(ws.getString(i));
				wl.put(new JSONObject().put("weibo_img", w.getString("img")).put("weibo_name", w.getString("name")).put("weibo_type", w.getString("weibo_type"))
						.put("weibo_id", w.getString("weibo_id")));
			}
			for (JSONObject o : state.progs.values())
				if (o.getString("name").equals(p.getString("name")) && o.getLong("b") < p.getLong("b"))
					ol.put(new JSONObject().put("id", o.getString("id")).put("begin", State.time(o.getLong("b"))).put("title", o.getString("name")));
			return ok().put("img", img("p" + p.getString("id"))).put("data_title", p.getString("name")).put("data_list", dl).put("weibo_list", wl)
					.put("info", c.optString("info", c.optString("pre_data"))).put("old_list", ol);
		});
		api.put("userWeibo/msg_list", q -> {
			JSONObject w = state.weibo.get(q.p("weibo_id"));
			if (w == null) return rc("1");
			JSONObject r = ok();
			for (String k : "name img followers friends weibo_num info intro weibo_list".split(" ")) r.put(k, w.get(k));
			return r;
		});
		for (String op : new String[] {"repost", "comment"})
			api.put("userWeibo/" + op, q -> {
				User u = me(q);
				if (!u.expired)
					state.weiboOps.add(new JSONObject().put("op", op).put("user_id", u.id).put("weibo_id", q.p("weibo_id"))
							.put("weibo_type", q.p("weibo_type")).put("content", q.p("content")));
				return isOut(ok(), u);
			});
		api.put("recommendTvColumns", q -> {
			JSONArray l = new JSONArray();
			for (JSONObject ch : state.channels.values()) {
				JSONObject p = live(ch.getString("id"));
				if (p != null) l.put(column(p, me(q), "1", "-1"));
			}
			return ok().put("sleep_second", "60").put("rtvc_list", l);
		});
		api.put("EPG", q -> epgs(q, q.p("tv_id")));
		api.put("tvColumnEPG", q -> epgs(q, state.channels.containsKey(q.p("tv_id")) ? q.p("tv_id") : ""));
		api.put("notice/getLatestNotices", q -> {
			User u = me(q);
			int since = num(q.p("notice_id"), 0), count = 0;
			JSONArray l = new JSONArray();
			for (int i = state.notices.size() - 1; i >= 0; i--) {
				JSONObject n = state.notices.get(i);
				if (n.getInt("id") > since && l.length() < 10) l.put(notice(n, u));
				if (n.getInt("id") > u.readNotice) count++;
			}
			JSONObject r = ok().put("notice_list", l).put("count", String.valueOf(count)).put("notice_time", "5");
			JSONObject a = activityOf(q.p("tv_column_id"));
			if (a == null) return r.put("column_activity_status", "0");
			return r.put("column_activity_status", a.getString("status")).put("column_activity_id", a.getString("id"))
					.put("column_activity_desc", a.getString("name")).put("column_activity_type", a.getString("type"))
					.put("api_domain", a.optString("api_domain")).put("activity_enter", a.optString("enter", "0"));
		});
		api.put("notice/getNotices", q -> {
			User u = me(q);
			List<JSONObject> l = new ArrayList<>();
			for (int i = state.notices.size() - 1; i >= 0; i--) l.add(notice(state.notices.get(i), u));
			if (!state.notices.isEmpty()) u.readNotice = state.notices.get(state.notices.size() - 1).getInt("id");
			return ok().put("notice_list", arr(page(l, num(q.p("page"), 1) - 1, 30)));
		});
		api.put("notice/getOutNotices", q -> {
			User u = me(q);
			JSONArray l = new JSONArray();
			for (JSONObject n : state.outNotices)
				if (l.length() == 0 && u.outSeen.add(n.getString("id")))
					l.put(new JSONObject().put("act", n.getString("act")).put("user_id", u.id).put("content", n.getString("content"))
							.put("action_id", n.getString("action")).put("createtime", now()).put("activity_type", n.getString("atype")));
			return ok().put("notice_time", "600").put("notice_list", l);
		});
		api.put("notice/getUnreadCount", q -> {
			User u = me(q);
			int c = 0;
			for (JSONObject n : state.notices) if (n.getInt("id") > u.readNotice) c++;
			return ok().put("count", String.valueOf(c)).put("user_id", u.id);
		});
		api.put("EPG/getStartImage", q -> ok().put("starttime", State.time(state.base - 86400000L)).put("endtime", State.time(state.base + 30 * 86400000L))
				.put("url", state.seed.getString("start_image")));
		api.put("activity/getUState", this::uState);
		api.put("activity/getActivityRule", q -> {
			JSONObject a = state.activities.get(q.p("id"));
			return a == null ? rc("1") : ok().put("activity_status", a.getString("status")).put("description", a.getString("description"));
		});
		api.put("activity/getRank", q -> {
			JSONObject a = state.activities.get(q.p("id"));
			return a == null ? rc("1") : rankFields(ok(), a, me(q));
		});
		api.put("activity/share", q -> outs(ok(), me(q)));
		api.put("activity/userItemRank", q -> {
			User u = me(q);
			List<JSONObject> l = new ArrayList<>();
			Set<String> cols = new LinkedHashSet<>();
			for (String aid : u.activityScores.keySet()) if (state.activities.containsKey(aid)) cols.add(state.activities.get(aid).getString("column"));
			for (String c : cols) {
				int mine = columnTotal(u, c), rank = 1;
				for (User x : state.users.values()) if (columnTotal(x, c) > mine) rank++;
				JSONObject p = prog(c);
				l.add(brief(p).put("name", p.getString("name")).put("score", String.valueOf(mine)).put("rank", String.valueOf(rank))
						.put("item_id", c).put("time", State.time(p.getLong("b"))));
			}
			return ok().put("rank_list", arr(page(l, num(q.p("page"), 0), 30)));
		});
		api.put("activity/userActivityRank", q -> {
			User u = me(q);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : state.activities.values())
				if (a.getString("column").equals(q.p("item_id")) && u.activityScores.containsKey(a.getString("id"))) {
					JSONObject p = prog(q.p("item_id"));
					l.add(brief(p).put("name", a.getString("name")).put("score", String.valueOf(u.activityScores.get(a.getString("id"))))
							.put("rank", String.valueOf(rankIn(board(a.getString("id")), u))).put("item_id", q.p("item_id")).put("time", State.time(p.getLong("b"))));
				}
			return ok().put("rank_list", arr(page(l, num(q.p("page"), 0), 30)));
		});
		api.put("activity/getActivityZip", q -> {
			JSONObject a = state.activities.get(q.p("id"));
			if (a == null) return rc("1");
			String t = a.optString("templet_id");
			return ok().put("templet_id", t).put("file_name", a.optString("file_name")).put("zip_url", t.isEmpty() ? "" : url() + "/download/" + t + ".zip")
					.put("real_time", a.optString("real_time")).put("activity_name", a.getString("name"));
		});
		api.put("activity/getUserTotalScore", q -> ok().put("score", String.valueOf(me(q).score)).put("total_score", String.valueOf(me(q).score)));
		api.put("vote/join", q -> {
			JSONObject v = state.votes.get(q.p("id"));
			String o = q.p("option_id");
			if (v == null || !state.voteCounts.containsKey(o) || state.option(o) == null) return rc("1");
			List<String> mine = me(q).votes.computeIfAbsent(v.getString("vote_id"), k -> new ArrayList<>());
			if (mine.contains(o) || mine.size() >= v.getInt("limit")) return rc("1");
			mine.add(o);
			state.voteCounts.merge(o, 1, Integer::sum);
			return ok();
		});
		api.put("chat/list", q -> {
			String c = q.p("tv_column_id");
			JSONArray l = new JSONArray();
			int order = 0;
			for (Room r : state.rooms.values()) {
				if (!r.seed.getString("column").equals(c)) continue;
				JSONArray pk = new JSONArray();
				JSONObject v = state.votes.get(r.seed.optString("vote"));
				if (v != null)
					for (JSONObject o : State.list(v.getJSONArray("options")))
						pk.put(new JSONObject().put("option_id", o.getString("option_id")).put("option_content", o.getString("content"))
								.put("count", String.valueOf(state.voteCounts.get(o.getString("option_id")))).put("option_url", o.optString("url")));
				l.put(new JSONObject().put("chat_id", r.seed.getString("chat_id")).put("order", String.valueOf(++order)).put("name", r.seed.getString("name"))
						.put("type", r.seed.getString("type")).put("online_num", String.valueOf(r.seed.optInt("online") + r.members.size()))
						.put("description", r.seed.optString("description")).put("max_num", r.seed.getString("max_num")).put("create_user", "")
						.put("status", r.status).put("pk_list", pk));
			}
			return ok().put("cover", img("p" + c)).put("chat_list", l);
		});
		api.put("chat/join", q -> {
			Room r = state.rooms.get(q.p("id"));
			User u = me(q);
			if (r == null || "0".equals(r.status)) return rc("3156");
			if (!r.members.contains(u.id) && r.seed.optInt("online") + r.members.size() >= num(r.seed.getString("max_num"), 0)) return rc("3157");
			r.members.add(u.id);
			return ok();
		});
		api.put("chat/leave", q -> {
			Room r = state.rooms.get(q.p("id"));
			if (r != null) r.members.remove(me(q).id);
			return ok();
		});
		api.put("chat/get", q -> {
			Room r = state.rooms.get(q.p("id"));
			if (r == null) return rc("3156");
			if ("0".equals(r.status)) return rc("3150");
			String last = q.p("last_time");
			List<JSONObject> l = new ArrayList<>();
			for (int i = r.msgs.size() - 1; i >= 0; i--) {
				JSONObject m = r.msgs.get(i);
				int c = m.getString("createtime").compareTo(last);
				// pages of 30: the client keeps its "load older" header only above 20 messages
				if (last.isEmpty() ? l.size() < 30 : "0".equals(q.p("up")) ? c < 0 && l.size() < 30 : c > 0) l.add(m);
			}
			JSONObject res = ok().put("message_list", arr(l)), a = activityOf(r.seed.getString("column"));
			if (a != null && "2".equals(a.getString("status")))
				res.put("activity_id", a.getString("id")).put("activity_status", a.getString("status")).put("link_title", a.getString("name"))
						.put("api_domain", a.optString("api_domain"));
			return res;
		});
		api.put("chat/chat", q -> {
			Room r = state.rooms.get(q.p("id"));
			User u = me(q);
			if (r == null) return rc("3156");
			if ("0".equals(r.status)) return rc("3150");
			String prop = q.p("prop_id");
			if (!prop.isEmpty()) {
				int cost = 0;
				for (JSONObject p : State.list(state.seed.getJSONArray("prop_list"))) if (p.getString("name").equals(prop)) cost = p.getInt("score");
				if (u.score < cost) return rc("4113");
				u.score -= cost;
			}
			List<String> mine = u.votes.getOrDefault(r.seed.optString("vote"), new ArrayList<>());
			JSONObject m = state.msg(u, prop.isEmpty() ? "1" : "2", q.p("content"), prop, mine.isEmpty() ? "" : mine.get(0));
			long t = System.currentTimeMillis();
			String ct = State.msgTime(t);
			while (!r.msgs.isEmpty() && ct.compareTo(r.msgs.get(r.msgs.size() - 1).getString("createtime")) <= 0) ct = State.msgTime(++t);
			r.msgs.add(m.put("createtime", ct));
			return ok();
		});
		api.put("chat/prop_list", q -> ok().put("prop_list", state.seed.getJSONArray("prop_list")));
		api.put("userAudioHistory/get", q -> {
			List<JSONObject> l = new ArrayList<>(me(q).history);
			Collections.reverse(l);
			return ok().put("list", arr(l));
		});
		api.put("recommendSportsGoal", q -> {
			Map<String, JSONArray> days = new TreeMap<>();
			List<JSONObject> ps = new ArrayList<>(state.progs.values());
			ps.sort(Comparator.comparingLong(p -> p.optLong("b")));
			for (JSONObject p : ps) {
				if (p.getLong("e") <= System.currentTimeMillis()) continue;
				JSONObject ch = channel(p), e = epg(p);
				e.put("tv_id", ch.getString("id")).put("tv_name", ch.getString("name")).put("tv_img", img("tv" + ch.getString("id")))
						.put("p1_img", img("p1_" + p.getString("id"))).put("p2_img", img("p2_" + p.getString("id")));
				days.computeIfAbsent(State.time(p.getLong("b")).substring(0, 10), k -> new JSONArray()).put(e);
			}
			JSONArray l = new JSONArray();
			for (Map.Entry<String, JSONArray> d : days.entrySet()) l.put(new JSONObject().put("day", d.getKey()).put("epg", d.getValue()));
			return ok().put("APIVersion", "2.0.0").put("epgs", l).put("subject_list", state.seed.getJSONArray("types"));
		});
		api.put("sportsGoalFormat", q -> ok().put("id", state.pageFormat).put("name", "赛事推荐"));
		api.put("userRanking", q -> {
			List<User> l = ranked();
			User u = me(q);
			JSONArray rl = new JSONArray();
			int page = Math.max(1, num(q.p("page"), 1));
			for (User x : page(l, page - 1, 30))
				rl.put(new JSONObject().put("order", l.indexOf(x) + 1).put("avatar", x.avatar).put("week", x.score).put("nickname", x.nick).put("user_id", x.id));
			return ok().put("is_out", 0).put("user_id", u.id).put("nickname", u.nick).put("avatar", u.avatar)
					.put("user_rank", l.indexOf(u) + 1).put("week", u.score).put("total", u.score).put("status", 1)
					.put("totalpage", Math.max(1, (l.size() + 29) / 30)).put("ranking_list", rl);
		});
		api.put("userRankingInfo", q -> {
			User u = me(q);
			return ok().put("nickname", u.nick).put("avatar", u.avatar).put("user_rank", ranked().indexOf(u) + 1).put("total", u.score);
		});
		api.put("resourcelist", q -> {
			JSONObject n = state.news.get(q.p("channel_id"));
			List<JSONObject> l = n == null ? new ArrayList<>() : State.list(n.getJSONArray("feed_list"));
			return ok().put("channel_id", q.p("channel_id")).put("channel_type", n == null ? "1" : n.getString("channel_type"))
					.put("feed_list", arr(page(l, Math.max(1, num(q.p("page"), 1)) - 1, 30)));
		});
		api.put("resource", q -> {
			JSONObject n = state.news.get(q.p("channel_id"));
			for (JSONObject f : n == null ? new ArrayList<JSONObject>() : State.list(n.getJSONArray("feed_list")))
				if (f.getString("feed_id").equals(q.p("feed_id"))) {
					JSONObject r = ok();
					for (String k : keys(f)) r.put(k, f.get(k));
					return r.put("channel_id", q.p("channel_id")).put("channel_type", n.getString("channel_type")).put("feed_list", new JSONArray().put(f));
				}
			return rc("1");
		});
	}

	List<User> ranked() {
		List<User> l = new ArrayList<>();
		for (User u : state.users.values()) if (num(u.id, 0) > 100000) l.add(u);
		l.sort((a, b) -> b.score - a.score);
		return l;
	}

	JSONObject notice(JSONObject n, User u) throws Exception {
		JSONObject a = "2".equals(n.getString("type")) ? state.activities.get(n.getString("action")) : null;
		return new JSONObject().put("notice_id", String.valueOf(n.getInt("id"))).put("user_id", u.id).put("head_image_id", img("notice"))
				.put("content", n.getString("content")).put("action_content", n.optString("action_content")).put("action_type", n.getString("type"))
				.put("action_id", n.optString("action")).put("activity_type", n.optString("atype")).put("time", n.getString("time"))
				.put("action_image", "").put("api_domain", a == null ? "" : a.optString("api_domain"));
	}

	/** Login and bind: an account known to the server logs into its user; else it joins the caller or a new user. */
	JSONObject login(Q q, boolean login) throws Exception {
		String t = q.p("weibo_type"), tok = "2".equals(t) ? q.p("oauth_id") : q.p("weibo_token");
		// A Sina account is the uid its token was issued to (as Sina's token info tells), which the SDK's "sso.<uid>.…" tokens carry.
		if ("1".equals(t)) tok = tok.replaceFirst("^sso\\.(\\d+)\\..*", "$1");
		if (!t.matches("[125]") || tok.isEmpty()) return rc("1");
		String known = state.tokens.get(t + ":" + tok);
		User cur = state.users.get(q.p("user_id")), u;
		if (!login) {
			if (q.p("user_id").isEmpty()) return rc("1");
			u = me(q);
		} else if (known != null) u = state.user(known);
		else if (cur != null && !cur.id.isEmpty() && !(cur.sina || cur.qq || cur.qzone)) u = cur;
		else u = state.newUser();
		state.tokens.put(t + ":" + tok, u.id);
		if (t.equals("1")) u.sina = true;
		else if (t.equals("2")) u.qq = true;
		else u.qzone = true;
		u.expired = false;
		JSONObject r = ok();
		if (login)
			r.put("nick_name", u.nick).put("user_id", u.id).put("is_sweibo_check", flag(u.sina)).put("is_qweibo_check", flag(u.qq))
					.put("is_qzweibo_check", flag(u.qzone));
		return r;
	}
}
