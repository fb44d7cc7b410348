/*
 * Replacement backend (stand-in, test code): the in-memory state of StubServer. Built from seed.json
 * with programme times relative to the moment the state is made; every collection is public so tests
 * can read what the app stored and add to it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	/** One account. Tokens map "type:account" in {@link State#tokens}. */
	public static class User {
		public String id, nick, avatar, imei = "";
		public int score;
		public boolean sina, qq, qzone;
		/** true: weibo calls answer is_out / sina_out / qq_out = "1" (authorisation expired). */
		public boolean expired;
		/** profile: email, mobile, sex, birthday, province, city, card_number, card_type, postalcode, address, real_name */
		public final Map<String, String> info = new LinkedHashMap<>();
		public final List<JSONObject> favs = new ArrayList<>();          // newest last
		public final List<String> attentions = new ArrayList<>(), orders = new ArrayList<>();
		public final Map<String, String> settings = new LinkedHashMap<>(); // act -> status
		public final Map<String, List<String>> votes = new HashMap<>();     // vote id -> option ids
		public final Map<String, Integer> activityScores = new LinkedHashMap<>();
		public final Map<String, Progress> progress = new HashMap<>();      // activity id -> round state
		public final List<JSONObject> history = new ArrayList<>();        // identify history, newest last
		public final Set<String> following = new LinkedHashSet<>(), outSeen = new HashSet<>();
		public int readNotice;

		User(String id) {
			this.id = id;
			nick = "用户" + id;
			avatar = "http://img.service.example/img/avatar" + id + ".png";
			for (String k : "email mobile sex birthday province city card_number card_type postalcode address real_name".split(" "))
				info.put(k, k.equals("sex") || k.equals("card_type") ? "0" : "");
			settings.put("1", "1");
			settings.put("2", "1");
		}
	}

	/** Per user and activity: round index, step (2 question, 3 answered, 4 result, 5 statistics, 6 end). */
	public static class Progress {
		public int round, step = 2, chosen = -1, gained;
		public long at; // when the answer was taken, the result shown or the statistics shown
	}

	public static class Room {
		public JSONObject seed;
		public String status = "1";   // "0" closed: chat/get answers 3150
		public final Set<String> members = new LinkedHashSet<>();
		public final List<JSONObject> msgs = new ArrayList<>(); // oldest first
	}

	public final JSONObject seed;
	public final long base = System.currentTimeMillis() / 60000 * 60000;
	public final Map<String, User> users = new LinkedHashMap<>();
	/** "1:uid" (or "1:token" for tokens that carry no uid), "2:oauth_id", "5:token" -> user id */
	public final Map<String, String> tokens = new HashMap<>();
	public final Map<String, JSONObject> channels = new LinkedHashMap<>();
	/** programme (tv column) id -> {id,name,type,tv_id,b,e (ms)} */
	public final Map<String, JSONObject> progs = new LinkedHashMap<>();
	/** tv column id -> extra column data from the seed (items, vote, rooms, activity ...) */
	public final Map<String, JSONObject> columns = new HashMap<>();
	/** tv column id -> info items, newest first */
	public final Map<String, List<JSONObject>> items = new HashMap<>();
	/** tv column id -> comments, newest first */
	public final Map<String, List<JSONObject>> comments = new HashMap<>();
	public final Map<String, JSONObject> votes = new HashMap<>();
	/** vote option id -> count */
	public final Map<String, Integer> voteCounts = new HashMap<>();
	public final Map<String, Room> rooms = new LinkedHashMap<>();
	public final Map<String, JSONObject> activities = new LinkedHashMap<>();
	/** "activity/link_id/option_id" -> answers */
	public final Map<String, Integer> answers = new HashMap<>();
	public final List<JSONObject> notices = new ArrayList<>(), outNotices = new ArrayList<>(); // oldest first
	public final Map<String, JSONObject> weibo = new HashMap<>(), news = new HashMap<>(), adverts = new LinkedHashMap<>();
	/** phone -> verification code issued by verify_code */
	public final Map<String, String> codes = new HashMap<>();
	public final List<String> feedback = new ArrayList<>();
	public final List<JSONObject> shares = new ArrayList<>(), weiboOps = new ArrayList<>(), identifyLogs = new ArrayList<>();
	/** every request's parameters (with "_path"), in order */
	public final List<Map<String, String>> calls = new ArrayList<>();
	public String newVersion = "0";
	/** ms a user stays on the statistics step before the next round is served (in mode "1" also on the result step) */
	public long roundPause = 3000;
	/** > 0: every question is served with this many options, to show each option view (1..8, more: the list) */
	public int options;
	/** id of the Home page format sportsGoalFormat answers: "1" rows, "2" two columns, other: one column per event */
	public String pageFormat = "1";
	int seq = 1000, noticeSeq;

	public State() throws Exception {
		InputStream in = State.class.getResourceAsStream("seed.json");
		if (in == null) in = new FileInputStream("stubs/server/stubserver/seed.json"); // not copied to the class path
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		in.close();
		seed = new JSONObject(b.toString("UTF-8"));
		newVersion = seed.getJSONObject("version").getString("newVersion");
		for (JSONObject u : list(seed.getJSONArray("users"))) {
			User x = user(u.getString("user_id"));
			x.nick = u.getString("nick_name");
			x.score = u.getInt("score");
			if (u.has("sina")) {
				x.sina = true;
				tokens.put("1:" + u.getString("sina"), x.id);
			}
			for (String k : x.info.keySet()) x.info.put(k, u.optString(k, x.info.get(k)));
		}
		for (JSONObject c : list(seed.getJSONArray("channels"))) {
			channels.put(c.getString("id"), c);
			long t = base + c.getLong("from") * 60000;
			for (int i = 0; i < c.getJSONArray("progs").length(); i++) {
				JSONArray p = c.getJSONArray("progs").getJSONArray(i);
				long e = t + p.getLong(3) * 60000;
				progs.put(p.getString(0), new JSONObject().put("id", p.getString(0)).put("name", p.getString(1))
						.put("type", p.getString(2)).put("tv_id", c.getString("id")).put("b", t).put("e", e));
				t = e;
			}
		}
		JSONObject cols = seed.getJSONObject("columns");
		for (Iterator<String> it = cols.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject c = cols.getJSONObject(id);
			columns.put(id, c);
			List<JSONObject> l = list(c.optJSONArray("items"));
			for (int i = 0; i < l.size(); i++) fillItem(l.get(i), base - (i + 1) * 60000L);
			items.put(id, l);
			List<JSONObject> cm = list(c.optJSONArray("comments"));
			for (JSONObject x : cm) x.put("weibo_time", time(base - x.optLong("ago") * 60000)).remove("ago");
			comments.put(id, cm);
			JSONObject v = c.optJSONObject("vote");
			if (v != null) {
				v.put("column", id);
				votes.put(v.getString("vote_id"), v);
				for (JSONObject o : list(v.getJSONArray("options"))) voteCounts.put(o.getString("option_id"), o.getInt("num"));
			}
			for (JSONObject r : list(c.optJSONArray("rooms"))) {
				Room room = new Room();
				room.seed = r.put("column", id);
				rooms.put(r.getString("chat_id"), room);
				for (JSONObject m : list(r.optJSONArray("msgs"))) {
					User u = m.has("u") ? user(m.getString("u")) : null;
					if (u != null && m.has("opt")) {
						List<String> vs = u.votes.computeIfAbsent(r.getString("vote"), k -> new ArrayList<>());
						if (!vs.contains(m.getString("opt"))) vs.add(m.getString("opt")); // already in the seeded counts
					}
					JSONObject msg = msg(u, m.optString("t", "1"), m.optString("c"), m.optString("prop"), m.optString("opt"));
					room.msgs.add(msg.put("createtime", msgTime(base - m.getLong("ago") * 1000)));
				}
			}
		}
		for (JSONObject a : list(seed.getJSONArray("activities"))) {
			activities.put(a.getString("id"), a);
			for (JSONObject q : list(a.getJSONArray("questions"))) {
				JSONObject st = q.optJSONObject("stat");
				if (st != null)
					for (Iterator<String> it = st.keys(); it.hasNext();) {
						String o = it.next();
						answers.put(a.getString("id") + "/" + q.getString("link_id") + "/" + o, st.getInt(o));
					}
			}
		}
		for (JSONArray s : listA(seed.getJSONArray("scores"))) user(s.getString(0)).activityScores.put(s.getString(1), s.getInt(2));
		for (JSONObject n : list(seed.getJSONArray("notices"))) notice(n);
		for (JSONObject n : list(seed.getJSONArray("out_notices"))) {
			n.put("id", String.valueOf(outNotices.size() + 1));
			outNotices.add(n);
		}
		for (JSONObject w : list(seed.getJSONArray("weibo"))) {
			for (JSONObject p : list(w.getJSONArray("weibo_list"))) p.put("weibo_time", time(base - p.optLong("ago") * 60000)).remove("ago");
			weibo.put(w.getString("weibo_id"), w);
		}
		for (JSONObject n : list(seed.getJSONArray("news"))) {
			List<JSONObject> f = list(n.getJSONArray("feed_list"));
			for (int i = 0; i < f.size(); i++) {
				JSONObject x = f.get(i);
				x.put("time", time(base - (i + 1) * 1200000L));
				for (String k : "source_image_id cover".split(" "))
					if (!x.has(k)) x.put(k, "http://img.service.example/img/" + k + x.getString("feed_id") + ".png");
				JSONArray im = new JSONArray();
				for (int j = 0; j < x.optInt("images"); j++) im.put(new JSONObject().put("image_id", "http://img.service.example/img/feed" + x.getString("feed_id") + "_" + j + ".png"));
				x.put("feed_images", im).remove("images");
			}
			news.put(n.getString("channel_id"), n);
		}
		for (JSONObject a : list(seed.getJSONArray("adverts"))) adverts.put(a.getString("id"), a);
	}

	/** The user with this id, made on first use (the empty id is the not-yet-registered client). */
	public User user(String id) {
		if (id == null) id = "";
		User u = users.get(id);
		if (u == null) {
			users.put(id, u = new User(id));
			u.score = seed.optInt("new_user_score");
		}
		return u;
	}

	public User newUser() {
		int n = 100001;
		while (users.containsKey(String.valueOf(n))) n++;
		return user(String.valueOf(n));
	}

	/** Adds a system notice (keys: content, type (action type), action, atype (activity type), action_content, ago (min)). */
	public JSONObject notice(JSONObject n) throws Exception {
		n.put("id", ++noticeSeq).put("time", time(System.currentTimeMillis() - n.optLong("ago") * 60000));
		notices.add(n);
		return n;
	}

	/** Adds an info item to a column's live stream as its newest entry. */
	public JSONObject addItem(String column, JSONObject item) throws Exception {
		List<JSONObject> l = items.computeIfAbsent(column, k -> new ArrayList<>());
		long t = System.currentTimeMillis();
		while (!l.isEmpty() && time(t).compareTo(l.get(0).getString("play_time")) <= 0) t += 1000;
		l.add(0, fillItem(item, t));
		return item;
	}

	JSONObject fillItem(JSONObject x, long playTime) throws Exception {
		String id = x.getString("id");
		x.put("play_time", time(playTime));
		if (!x.has("img")) x.put("img", "http://img.service.example/img/" + id + ".png");
		if (!x.has("goods_gift_id")) x.put("goods_gift_id", "g" + id);
		for (String k : "price adv_link multipart_type multipart".split(" ")) if (!x.has(k)) x.put(k, "");
		return x;
	}

	JSONObject msg(User u, String type, String content, String prop, String option) throws Exception {
		JSONObject m = new JSONObject().put("type", type).put("show_type", "0").put("content", content)
				.put("user_id", u == null ? "" : u.id).put("nickname", u == null ? "系统消息" : u.nick)
				.put("avatar", u == null ? "" : u.avatar).put("user_rank", "1").put("prop_id", prop).put("option_id", option);
		JSONObject o = option(option);
		m.put("option_content", o == null ? "" : o.getString("content")).put("option_url", o == null ? "" : o.optString("url"));
		return m;
	}

	/** The vote option with this id, or null. */
	JSONObject option(String id) throws Exception {
		for (JSONObject v : votes.values())
			for (JSONObject o : list(v.getJSONArray("options"))) if (o.getString("option_id").equals(id)) return o;
		return null;
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static List<JSONArray> listA(JSONArray a) throws Exception {
		List<JSONArray> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONArray(i));
		return l;
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String msgTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(ms));
	}
}
