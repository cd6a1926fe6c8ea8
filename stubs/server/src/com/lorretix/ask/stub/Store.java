// Part of the stand-in for the app's servers (not the real service): the state it keeps in memory and the seed.
package com.lorretix.ask.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Accounts, sessions, questions, answers, photos and messages. Callers hold the Store's lock. */
final class Store {
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static final class User {
		String id, email = "", password = "", nickname = "", avatar = "", location = "", gender = "";
		String babystatus = "", babybirthday = "", babyName = "", babyGender = "";
		final List<User> follows = new ArrayList<>(); // newest first
		final List<User> atUsers = new ArrayList<>(); // recently @-mentioned, newest first
		final List<Question> favorites = new ArrayList<>(); // newest first
		final List<Question> askedMe = new ArrayList<>(); // questions that @-mentioned this user, newest first
		final Set<Integer> seen = new HashSet<>(); // answers and discuss entries of the questions this user opened
	}

	static final class Question {
		int id;
		User asker;
		String content, title, location = "", catId = "", subCatId = "", ageScope = "3", status = "open";
		boolean anony, wonderful;
		long createTime, ageTime;
		final List<Photo> photos = new ArrayList<>();
		final List<String> additions = new ArrayList<>();
		final List<Answer> answers = new ArrayList<>(); // oldest first
		Answer best;
	}

	static final class Answer {
		int id;
		Question question;
		User user;
		String content;
		long createTime;
		int votes;
		final Set<User> voters = new HashSet<>();
		final List<Discuss> discuss = new ArrayList<>();
	}

	/** type 0: the asker's follow-up question; type 1: the answerer's follow-up answer (drawn as 追回答). */
	static final class Discuss {
		int id, type;
		Answer answer;
		User user;
		String content;
		long time;
	}

	static final class Msg {
		int id;
		User from, to;
		String content;
		long time;
		boolean read, inboxDeleted, outboxDeleted;
	}

	static final class Photo {
		int id, width, height;
		User owner;
		byte[] bytes;
	}

	final JSONArray categories, places, promos, apps, hotKeywords;
	final Map<String, User> users = new LinkedHashMap<>(); // by encoded id
	final Map<String, User> byEmail = new HashMap<>(), byThird = new HashMap<>(), sessions = new HashMap<>();
	final Map<Integer, Question> questions = new LinkedHashMap<>();
	final Map<Integer, Answer> answers = new HashMap<>();
	final Map<Integer, Discuss> discusses = new HashMap<>(); // answers and discusses share one id sequence
	final Map<Integer, Photo> photos = new HashMap<>();
	final List<Msg> messages = new ArrayList<>();
	private int nextQuestion = 1, nextPost = 1, nextPhoto = 1, nextMsg = 1, nextUser = 1;
	private final SecureRandom random = new SecureRandom();

	Store(String seedText) throws JSONException {
		JSONObject seed = new JSONObject(seedText);
		categories = seed.getJSONArray("categories");
		places = seed.getJSONArray("places");
		promos = seed.getJSONArray("promos");
		apps = seed.getJSONArray("apps");
		hotKeywords = seed.getJSONArray("hot_keywords");
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = newUser(o.optString("encode_id", ""), o.getString("email"), o.getString("password"), o.getString("nickname"));
			u.location = o.optString("location", "");
			u.gender = o.optString("gender", "");
			u.avatar = o.optString("avatar", "");
			u.babystatus = o.optString("babystatus", "");
			u.babybirthday = o.optString("babybirthday", "");
			u.babyName = o.optString("baby_name", "");
			u.babyGender = o.optString("baby_gender", "");
		}
		for (int i = 0; i < us.length(); i++) {
			JSONArray f = us.getJSONObject(i).optJSONArray("follows");
			for (int j = 0; f != null && j < f.length(); j++) {
				byEmail.get(us.getJSONObject(i).getString("email")).follows.add(byEmail.get(f.getString(j)));
			}
		}
		generate(seed.getJSONObject("generate"), seed.getLong("start_time"));
		JSONArray qs = seed.getJSONArray("questions");
		for (int i = 0; i < qs.length(); i++) {
			seedQuestion(qs.getJSONObject(i));
		}
		JSONArray ms = seed.optJSONArray("messages");
		for (int i = 0; ms != null && i < ms.length(); i++) {
			JSONObject m = ms.getJSONObject(i);
			sendMessage(byEmail.get(m.getString("from")), byEmail.get(m.getString("to")), m.getString("content"), m.getLong("time"));
		}
	}

	/** Bulk questions from the seed's template: every attribute cycles through its list, so the result is always the same. */
	private void generate(JSONObject g, long start) throws JSONException {
		JSONArray contents = g.getJSONArray("contents"), replies = g.getJSONArray("answers"), pls = g.getJSONArray("places");
		JSONArray cats = g.getJSONArray("cats"), counts = g.getJSONArray("answer_counts");
		List<User> all = new ArrayList<>(users.values());
		int count = g.getInt("count");
		long step = g.getLong("step");
		for (int i = 0; i < count; i++) {
			User asker = all.get(i % all.size());
			long t = start - (i + 1) * step;
			JSONArray cat = cats.getJSONArray(i % cats.length());
			Question q = addQuestion(asker, contents.getString(i % contents.length()).replace("{n}", String.valueOf(i + 1)),
					i % 10 == 7, pls.getString(i % pls.length()), t);
			q.catId = cat.getString(0);
			q.subCatId = cat.getString(1);
			q.wonderful = i % 3 != 2;
			int n = Math.min(counts.getInt(i % counts.length()), all.size() - 1);
			Answer top = null;
			for (int j = 0; j < n; j++) {
				Answer a = addAnswer(q, all.get((i + 1 + j) % all.size()), replies.getString((i + j) % replies.length()), t + (j + 1) * 900L);
				a.votes = (i * 7 + j * 3) % 10;
				if (top == null || a.votes > top.votes) {
					top = a;
				}
			}
			if (i % 3 == 1 && top != null) {
				setBest(top);
			}
		}
	}

	private void seedQuestion(JSONObject o) throws JSONException {
		User asker = byEmail.get(o.getString("asker"));
		long t = o.getLong("time");
		Question q = addQuestion(asker, o.getString("content"), o.optBoolean("anony", false), o.optString("place", asker.location), t);
		q.catId = o.optString("cat", "");
		q.subCatId = o.optString("sub", "");
		q.ageScope = o.optString("age", q.ageScope);
		q.wonderful = o.optBoolean("wonderful", false);
		if (o.has("photo")) {
			q.photos.add(addPhoto(asker, jpeg(320, 240, Color.decode(o.getString("photo")))));
		}
		JSONArray adds = o.optJSONArray("additions");
		for (int i = 0; adds != null && i < adds.length(); i++) {
			q.additions.add(adds.getString(i));
		}
		JSONArray ms = o.optJSONArray("mention");
		List<User> mentioned = new ArrayList<>();
		for (int i = 0; ms != null && i < ms.length(); i++) {
			mentioned.add(byEmail.get(ms.getString(i)));
		}
		mention(q, mentioned);
		JSONArray as = o.optJSONArray("answers");
		for (int i = 0; as != null && i < as.length(); i++) {
			JSONObject ao = as.getJSONObject(i);
			Answer a = addAnswer(q, byEmail.get(ao.getString("user")), ao.getString("content"), t + (i + 1) * 600L);
			a.votes = ao.optInt("votes", 0);
			JSONArray ds = ao.optJSONArray("discuss");
			for (int j = 0; ds != null && j < ds.length(); j++) {
				JSONObject d = ds.getJSONObject(j);
				int type = d.getInt("type");
				addDiscuss(a, type == 1 ? a.user : asker, d.getString("content"), type, a.createTime + (j + 1) * 300L);
			}
			if (ao.optBoolean("best", false)) {
				setBest(a);
			}
		}
	}

	// ---- accounts and sessions ----

	User newUser(String encodeId, String email, String password, String nickname) {
		User u = new User();
		int n = nextUser++;
		u.id = encodeId.isEmpty() ? String.format("%08x", (0x9E3779B1L * (n + 7)) & 0xffffffffL) : encodeId;
		u.email = email;
		u.password = password;
		u.nickname = nickname;
		users.put(u.id, u);
		if (!email.isEmpty()) {
			byEmail.put(email.toLowerCase(), u);
		}
		return u;
	}

	String newSession(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		sessions.put(s.toString(), u);
		return s.toString();
	}

	/** The session's user, or null for a missing or unknown session string. */
	User session(String loginString) {
		return loginString == null ? null : sessions.get(loginString.trim());
	}

	// ---- questions ----

	Question addQuestion(User asker, String content, boolean anony, String location, long time) {
		Question q = new Question();
		q.id = nextQuestion++;
		q.asker = asker;
		q.content = content;
		q.title = title(content);
		q.anony = anony;
		q.location = location == null ? "" : location.trim();
		q.createTime = time;
		q.ageScope = ageScope(asker.babystatus);
		q.ageTime = dateSeconds(asker.babybirthday);
		questions.put(q.id, q);
		return q;
	}

	/** A question's title: its text on one line, cut to 20 characters with "..." when longer. */
	static String title(String content) {
		String t = content.trim().replaceAll("\\s+", " ");
		if (t.codePointCount(0, t.length()) > 20) {
			t = t.substring(0, t.offsetByCodePoints(0, 20)) + "...";
		}
		return t;
	}

	/** The app's age_scope for a baby status: "0" pregnant, "1" has a baby, "2" preparing, "3" anything else. */
	static String ageScope(String babystatus) {
		switch (babystatus) {
		case "preg":
			return "0";
		case "true":
			return "1";
		case "prepare":
			return "2";
		default:
			return "3";
		}
	}

	/** Picks category and subcategory by the subcategories' keywords; none found leaves both "". */
	void classify(Question q) throws JSONException {
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			JSONArray subs = c.getJSONArray("subcategory");
			for (int j = 0; j < subs.length(); j++) {
				JSONArray kws = subs.getJSONObject(j).optJSONArray("keywords");
				for (int k = 0; kws != null && k < kws.length(); k++) {
					if (q.content.contains(kws.getString(k))) {
						q.catId = c.getString("id");
						q.subCatId = subs.getJSONObject(j).getString("id");
						return;
					}
				}
			}
		}
	}

	void mention(Question q, List<User> mentioned) {
		for (User u : mentioned) {
			if (u == null || u == q.asker || u.askedMe.contains(q)) continue;
			u.askedMe.add(0, q);
			q.asker.atUsers.remove(u);
			q.asker.atUsers.add(0, u);
		}
	}

	Answer addAnswer(Question q, User u, String content, long time) {
		Answer a = new Answer();
		a.id = nextPost++;
		a.question = q;
		a.user = u;
		a.content = content;
		a.createTime = time;
		q.answers.add(a);
		answers.put(a.id, a);
		return a;
	}

	Discuss addDiscuss(Answer a, User u, String content, int type, long time) {
		Discuss d = new Discuss();
		d.id = nextPost++;
		d.answer = a;
		d.user = u;
		d.content = content;
		d.type = type;
		d.time = time;
		a.discuss.add(d);
		discusses.put(d.id, d);
		return d;
	}

	void setBest(Answer a) {
		a.question.best = a;
		a.question.status = "closed";
	}

	/** Every question, newest first. */
	List<Question> newestFirst() {
		List<Question> l = new ArrayList<>(questions.values());
		l.sort(Comparator.comparingLong((Question q) -> q.createTime).thenComparingInt(q -> q.id).reversed());
		return l;
	}

	// ---- photos and messages ----

	Photo addPhoto(User owner, byte[] bytes) {
		Photo p = new Photo();
		p.id = nextPhoto++;
		p.owner = owner;
		p.bytes = bytes;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img != null) {
				p.width = img.getWidth();
				p.height = img.getHeight();
			}
		} catch (IOException | RuntimeException e) {
			// not an image we can read: keep it, with no size
		}
		photos.put(p.id, p);
		return p;
	}

	Msg sendMessage(User from, User to, String content, long time) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = from;
		m.to = to;
		m.content = content;
		m.time = time;
		messages.add(m);
		return m;
	}

	// ---- helpers ----

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Seconds at the start of a yyyy-MM-dd day, or 0. */
	static long dateSeconds(String date) {
		LocalDate d = parseDate(date);
		return d == null ? 0 : d.atStartOfDay(ZONE).toEpochSecond();
	}

	static LocalDate parseDate(String date) {
		try {
			return date == null || date.isEmpty() ? null : LocalDate.parse(date.trim());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** A small solid JPEG, for seeded photos and the /img/ pictures. */
	static byte[] jpeg(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int dark = color.darker().getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = (x - w / 2.0) / (w / 4.0), dy = (y - h / 2.0) / (h / 4.0);
				img.setRGB(x, y, dx * dx + dy * dy <= 1 ? dark : color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
