// Part of the stand-in for the app's servers (not the real service): every call the app makes, and the JSON it reads.
package com.lorretix.ask.stub;

import com.lorretix.ask.stub.Store.Answer;
import com.lorretix.ask.stub.Store.Discuss;
import com.lorretix.ask.stub.Store.Msg;
import com.lorretix.ask.stub.Store.Photo;
import com.lorretix.ask.stub.Store.Question;
import com.lorretix.ask.stub.Store.User;

import java.awt.Color;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches by host, path and (for api.php) the action parameter. Status 0 is success, 301 an
 * unknown session; other failures are 1 (bad input), 2 (not found), 3 (not allowed) or 4
 * (state conflict), always with "message" and "msg".
 */
final class Api {
	static final String PHOTO_BASE = "http://upload.askapp.example/photo/";
	private static final Pattern PHOTO = Pattern.compile("/photo/(\\d+)(_s)?\\.jpg");
	private static final Pattern IMG = Pattern.compile("/img/([\\w.-]+)\\.jpg");
	private static final Pattern MAPI = Pattern.compile("/ask/(\\w+)\\.php");
	private final Store s;

	private interface Render<T> {
		JSONObject of(T t) throws JSONException;
	}

	Api(Store store) {
		s = store;
	}

	/** Bytes of an uploaded or seeded photo, or a generated picture under /img/; null when the path is not one. */
	byte[] image(String host, String path) {
		if (!host.equals("upload.askapp.example")) return null;
		Matcher m = PHOTO.matcher(path);
		if (m.matches()) {
			synchronized (s) {
				Photo p = s.photos.get(Integer.valueOf(m.group(1)));
				return p == null ? null : p.bytes;
			}
		}
		m = IMG.matcher(path);
		return m.matches() ? Store.jpeg(64, 64, new Color(m.group(1).hashCode() & 0xffffff)) : null;
	}

	/** The JSON answer of one call, or null when no call lives at that host and path. */
	JSONObject call(String host, String path, Map<String, String> p, List<StubServer.Upload> files, boolean https) throws JSONException {
		synchronized (s) {
			boolean apiPhp = path.equals("/api/api.php");
			String action = str(p, "action");
			// Sessions and passwords are taken over TLS only.
			if (!https && !(str(p, "token") + str(p, "login_string") + str(p, "password")).isEmpty()) return fail(3, "请使用https连接");
			switch (host) {
			case "mapi.askapp.example":
				Matcher m = MAPI.matcher(path);
				return m.matches() ? mapi(m.group(1), p) : null;
			case "mapi.appsite.example":
				return path.equals("/ask/get_members.php") ? members(p) : null;
			case "www.appsite.example":
				return apiPhp ? appsite(action, p) : null;
			case "www.askapp.example":
				return apiPhp ? askapp(action, p) : null;
			case "upload.askapp.example":
				return apiPhp && action.equals("upload_photo") ? upload(p, files) : null;
			case "www.appvendor.example":
				return apiPhp && https ? messages(action, p) : null;
			case "api.map.baidu.com":
				return path.equals("/geocoder/v2/") || path.equals("/geocoder/v2") ? geocode(p) : null;
			default:
				return null;
			}
		}
	}

	// ---- mapi.askapp.example/ask/*.php ----

	private JSONObject mapi(String name, Map<String, String> p) throws JSONException {
		User viewer = s.session(p.get("token"));
		switch (name) {
		case "get_question_list_by_age": {
			String scope = id(p, "age_scope"), time = str(p, "time");
			long t = time.matches("-?\\d{1,12}") ? Long.parseLong(time) : 0;
			List<Question> l = select(p);
			// With a date, the asker's date (birth or due) lies within a year of it; a question without one stays.
			l.removeIf(q -> !scope.isEmpty() && !scope.equals("-1") && !scope.equals(q.ageScope)
					|| t != 0 && q.ageTime != 0 && Math.abs(q.ageTime - t) > 365 * 86400L);
			return questionPage(l, p, viewer);
		}
		case "get_wonderful_question_list": {
			List<Question> l = s.newestFirst();
			l.removeIf(q -> !(q.wonderful || q.best != null && q.best.votes >= 3));
			return questionPage(l, p, viewer);
		}
		case "get_question_list_by_pos":
		case "get_question_list_by_cat":
			return questionPage(select(p), p, viewer);
		case "get_open_question_list": {
			List<Question> l = select(p);
			l.removeIf(q -> !q.status.equals("open"));
			return questionPage(l, p, viewer);
		}
		case "get_related_question_list":
			return related(p, viewer);
		case "get_search_question_list":
			return search(p, viewer);
		case "get_category_info":
			return categories();
		case "get_hot_keywords": {
			List<JSONObject> l = new ArrayList<>();
			for (int i = 0; i < s.hotKeywords.length(); i++) {
				l.add(s.hotKeywords.getJSONObject(i));
			}
			l.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("points")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject k : l) {
				out.put(new JSONObject().put("keyword", k.getString("keyword")).put("points", k.getInt("points")));
			}
			return ok().put("total_count", l.size()).put("hot_keywords", out);
		}
		case "get_question_info":
			return questionInfo(p, viewer);
		case "set_favorite_question":
		case "delete_favorite_item":
			return favorite(name.startsWith("set"), p, viewer);
		case "get_favorite_question_list":
		case "get_my_ask_question_list":
		case "get_my_answer_question_list":
			return myList(name, p, viewer);
		case "get_ask_you_question_list":
			return viewer == null ? relogin() : questionPage(viewer.askedMe, p, viewer);
		case "set_new_question":
			return newQuestion(p, viewer);
		case "set_answer_vote":
			return vote(p, viewer);
		case "get_follow_user_list": {
			User u = s.users.get(id(p, "uid"));
			return u == null ? fail(2, "用户不存在") : userPage(u.follows, p, viewer);
		}
		case "get_at_user_list":
			return viewer == null ? relogin() : userPage(viewer.atUsers, p, viewer);
		case "get_recomm_user_list":
			return recommUsers(p, viewer);
		case "get_user_info":
			return userInfo(p, viewer);
		case "set_follow_user":
			return follow(p, viewer);
		case "set_baby_birthday":
			return babyBirthday(p, viewer);
		default:
			return null;
		}
	}

	/** Questions, newest first, narrowed by cat_id, sub_cat_id, status, pos and filter ("resovled" = closed, "samecity" = pos). */
	private List<Question> select(Map<String, String> p) {
		String cat = id(p, "cat_id"), sub = id(p, "sub_cat_id"), status = str(p, "status"), filter = str(p, "filter");
		String pos = id(p, "pos");
		List<Question> l = s.newestFirst();
		l.removeIf(q -> !all(cat) && !cat.equals(q.catId) || !all(sub) && !sub.equals(q.subCatId)
				|| !status.isEmpty() && !status.equals(q.status)
				|| (filter.equals("resovled") || filter.equals("resolved")) && !q.status.equals("closed")
				|| !posMatches(q.location, pos));
		return l;
	}

	private static boolean all(String catId) {
		return catId.isEmpty() || catId.equals("0") || catId.equals("-1");
	}

	/** pos is one place word (the client sends the second word of "北京 朝阳区"); it matches any word of the location. */
	static boolean posMatches(String location, String pos) {
		String[] words = pos.trim().split("\\s+");
		String want = place(words.length > 1 ? words[1] : words[0]);
		if (want.isEmpty()) return true;
		for (String w : location.trim().split("\\s+")) {
			if (place(w).equals(want)) return true;
		}
		return false;
	}

	private static String place(String w) {
		return w.replace("省", "").replace("市", "");
	}

	private JSONObject related(Map<String, String> p, User viewer) throws JSONException {
		Question q = question(p, "qid");
		String title = q != null ? q.title : str(p, "title");
		if (q == null && title.isEmpty()) return fail(2, "问题不存在");
		List<Question> l = s.newestFirst();
		l.remove(q);
		List<int[]> scored = new ArrayList<>();
		for (int i = 0; i < l.size(); i++) {
			Question o = l.get(i);
			int score = q == null ? 0 : (q.subCatId.equals(o.subCatId) && !q.subCatId.isEmpty() ? 100 : 0)
					+ (q.catId.equals(o.catId) && !q.catId.isEmpty() ? 50 : 0);
			for (int k = 0; k + 2 <= title.length(); k++) {
				score += o.title.contains(title.substring(k, k + 2)) ? 1 : 0;
			}
			if (score > 0) {
				scored.add(new int[] { score, i });
			}
		}
		scored.sort((a, b) -> a[0] != b[0] ? b[0] - a[0] : a[1] - b[1]);
		JSONArray out = new JSONArray();
		for (int i = 0; i < Math.min(10, scored.size()); i++) {
			out.put(question(l.get(scored.get(i)[1]), viewer));
		}
		return ok().put("total_count", out.length()).put("question_list", out);
	}

	private JSONObject search(Map<String, String> p, User viewer) throws JSONException {
		String q = str(p, "q").toLowerCase(Locale.ROOT);
		List<Question> l = s.newestFirst();
		for (String term : q.split("\\s+")) {
			l.removeIf(x -> !x.title.toLowerCase(Locale.ROOT).contains(term) && !x.content.toLowerCase(Locale.ROOT).contains(term));
		}
		for (int i = 0; i < s.hotKeywords.length(); i++) {
			JSONObject k = s.hotKeywords.getJSONObject(i);
			if (k.getString("keyword").equalsIgnoreCase(q.trim())) {
				k.put("points", k.getInt("points") + 1);
			}
		}
		return questionPage(l, p, viewer);
	}

	private JSONObject categories() throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < s.categories.length(); i++) {
			JSONObject c = s.categories.getJSONObject(i);
			JSONArray subs = new JSONArray(), from = c.getJSONArray("subcategory");
			for (int j = 0; j < from.length(); j++) {
				subs.put(new JSONObject().put("id", from.getJSONObject(j).getString("id")).put("name", from.getJSONObject(j).getString("name")));
			}
			out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("subcategory", subs));
		}
		return ok().put("category", out);
	}

	private JSONObject questionInfo(Map<String, String> p, User viewer) throws JSONException {
		Question q = question(p, "qid");
		if (q == null) return fail(2, "问题不存在");
		if (viewer != null) {
			for (Answer a : q.answers) {
				viewer.seen.add(a.id);
				for (Discuss d : a.discuss) {
					viewer.seen.add(d.id);
				}
			}
		}
		JSONArray list = new JSONArray();
		if (q.best != null) {
			list.put(answer(q.best));
		}
		for (Answer a : q.answers) {
			if (a != q.best) {
				list.put(answer(a));
			}
		}
		JSONObject info = new JSONObject().put("question", question(q, viewer)).put("answer_list", list).put("total_count", list.length());
		return ok().put("total_count", list.length()).put("question_info", info);
	}

	private JSONObject favorite(boolean add, Map<String, String> p, User viewer) throws JSONException {
		if (viewer == null) return relogin();
		Question q = question(p, "qid");
		if (q == null) return fail(2, "问题不存在");
		if (!add) return viewer.favorites.remove(q) ? ok().put("affect_row", 1) : fail(2, "收藏里没有这个问题");
		if (viewer.favorites.contains(q)) return ok().put("affect_row", 0).put("errstr", "已经收藏过了");
		viewer.favorites.add(0, q);
		return ok().put("affect_row", 1).put("errstr", "");
	}

	private JSONObject myList(String name, Map<String, String> p, User viewer) throws JSONException {
		User u = s.users.get(id(p, "uid"));
		if (u == null) return fail(2, "用户不存在");
		if (name.equals("get_favorite_question_list")) return questionPage(u.favorites, p, viewer);
		List<Question> l = s.newestFirst();
		if (name.equals("get_my_ask_question_list")) {
			l.removeIf(q -> q.asker != u);
		} else {
			l.removeIf(q -> lastAnswerBy(q, u) < 0);
			l.sort(Comparator.comparingLong((Question q) -> lastAnswerBy(q, u)).reversed());
		}
		return questionPage(l, p, viewer);
	}

	private static long lastAnswerBy(Question q, User u) {
		long t = -1;
		for (Answer a : q.answers) {
			t = a.user == u ? Math.max(t, a.createTime) : t;
		}
		return t;
	}

	private JSONObject newQuestion(Map<String, String> p, User viewer) throws JSONException {
		if (viewer == null) return relogin();
		String content = str(p, "content");
		if (content.isEmpty()) return fail(1, "问题内容不能为空");
		List<Photo> photos = new ArrayList<>();
		for (String pid : id(p, "photo_id").split("[,\\s]+")) {
			if (!pid.isEmpty()) {
				Photo ph = pid.matches("\\d{1,9}") ? s.photos.get(Integer.valueOf(pid)) : null;
				if (ph == null || ph.owner != viewer) return fail(2, "图片不存在: " + pid);
				photos.add(ph);
			}
		}
		List<User> mentioned = new ArrayList<>();
		for (String uid : id(p, "user_list").split("[,\\s]+")) {
			if (s.users.containsKey(uid)) {
				mentioned.add(s.users.get(uid));
			}
		}
		String pos = id(p, "pos");
		Question q = s.addQuestion(viewer, content, str(p, "anonymous").equals("1"), pos.isEmpty() ? viewer.location : pos, Store.now());
		q.photos.addAll(photos);
		s.classify(q);
		s.mention(q, mentioned);
		return ok().put("question_id", String.valueOf(q.id));
	}

	private JSONObject vote(Map<String, String> p, User viewer) throws JSONException {
		if (viewer == null) return relogin();
		Answer a = answerById(id(p, "aid"));
		String qid = id(p, "qid");
		if (a == null || !qid.isEmpty() && !qid.equals(String.valueOf(a.question.id))) return fail(2, "回答不存在");
		if (!a.voters.add(viewer)) return fail(4, "已经赞过了");
		a.votes++;
		return ok().put("vote_num", a.votes).put("answer_id", a.id);
	}

	private JSONObject recommUsers(Map<String, String> p, User viewer) throws JSONException {
		String pos = id(p, "pos"), age = id(p, "age_id");
		List<User> l = new ArrayList<>(s.users.values());
		l.removeIf(u -> !posMatches(u.location, pos) || !age.isEmpty() && !age.equals(Store.ageScope(u.babystatus)));
		l.sort(Comparator.comparingInt((User u) -> answered(u)).reversed());
		return userPage(l, p, viewer);
	}

	private JSONObject userInfo(Map<String, String> p, User viewer) throws JSONException {
		User u = s.users.get(id(p, "uid"));
		if (u == null) return fail(2, "用户不存在");
		JSONObject base = new JSONObject().put("user_id", u.id).put("nick_name", u.nickname).put("profile_img", u.avatar)
				.put("location", u.location).put("hasbaby", u.babystatus).put("birthday", u.babybirthday)
				.put("medal_count", String.valueOf(medals(u))).put("gold_count", String.valueOf(gold(u)))
				.put("is_followed", followed(viewer, u));
		JSONObject baby = new JSONObject().put("name", u.babyName).put("gender", u.babyGender).put("age", ageText(u));
		JSONObject info = new JSONObject().put("base_info", base).put("baby_info", baby).put("other_info", counts(u, new JSONObject()));
		return ok().put("user_info", info);
	}

	private JSONObject follow(Map<String, String> p, User viewer) throws JSONException {
		if (viewer == null) return relogin();
		User u = s.users.get(id(p, "uid"));
		if (u == null) return fail(2, "用户不存在");
		if (u == viewer) return fail(3, "不能关注自己");
		boolean delete = str(p, "action").equals("delete");
		boolean changed = delete ? viewer.follows.remove(u) : !viewer.follows.contains(u);
		if (!delete && changed) {
			viewer.follows.add(0, u);
		}
		JSONObject r = new JSONObject().put("affect_row", changed ? "1" : "0").put("action", delete ? "delete" : "add");
		return ok().put("follow_user", r).put("total_count", String.valueOf(viewer.follows.size()));
	}

	private JSONObject babyBirthday(Map<String, String> p, User viewer) throws JSONException {
		if (viewer == null) return relogin();
		String has = str(p, "hasbaby"), birthday = id(p, "birthday");
		if (!Arrays.asList("preg", "true", "prepare", "false").contains(has)) {
			return fail(1, "hasbaby 须为 preg、true、prepare 或 false");
		}
		if (!birthday.isEmpty() && Store.parseDate(birthday) == null) return fail(1, "birthday 须为 yyyy-MM-dd");
		viewer.babystatus = has;
		if (p.containsKey("birthday")) {
			viewer.babybirthday = birthday;
		}
		return ok().put("baby_birthday", new JSONObject().put("affect_row", "1"));
	}

	// ---- mapi.appsite.example/ask/get_members.php ----

	private JSONObject members(Map<String, String> p) throws JSONException {
		String name = str(p, "name").toLowerCase(Locale.ROOT);
		List<User> l = new ArrayList<>(s.users.values());
		l.removeIf(u -> !u.nickname.toLowerCase(Locale.ROOT).contains(name));
		return page(l, p, "offset", "length", "members", u -> member(u, null));
	}

	// ---- www.appsite.example/api/api.php ----

	private JSONObject appsite(String action, Map<String, String> p) throws JSONException {
		switch (action) {
		case "question_follow":
			return questionFollow(p, s.session(p.get("login_string")));
		case "create_answer":
			return createAnswer(p, s.session(p.get("login_string")));
		case "get_recommend_app_list":
			return ok().put("total_count", s.apps.length()).put("list", s.apps);
		case "get_promo_list":
			return promos(p);
		default:
			return null;
		}
	}

	/** The promos whose "months" range holds the baby's age at birthday (unix seconds; a due date gives a negative age); all without a birthday. */
	private JSONObject promos(Map<String, String> p) throws JSONException {
		String bd = str(p, "birthday");
		boolean all = !bd.matches("\\d{1,12}");
		double months = all ? 0 : (Store.now() - Long.parseLong(bd)) / (86400 * 30.44);
		JSONArray out = new JSONArray();
		for (int i = 0; i < s.promos.length(); i++) {
			JSONObject o = s.promos.getJSONObject(i);
			JSONArray r = o.optJSONArray("months");
			if (all || r == null || r.getDouble(0) <= months && months < r.getDouble(1)) {
				out.put(o);
			}
		}
		return ok().put("total_count", out.length()).put("promo_list", out);
	}

	private JSONObject questionFollow(Map<String, String> p, User u) throws JSONException {
		if (u == null) return relogin();
		String type = str(p, "type"), content = str(p, "content");
		if (!type.equals("question") && !type.equals("answer")) return fail(1, "type 须为 question 或 answer");
		if (content.isEmpty()) return fail(1, "内容不能为空");
		if (type.equals("question")) {
			Answer a = answerById(id(p, "answer_id"));
			if (a == null) return fail(2, "回答不存在");
			if (a.question.asker != u) return fail(3, "只有提问者可以追问");
			if (!a.question.status.equals("open")) return fail(4, "问题已解决，不能再追问");
			return ok().put("id", s.addDiscuss(a, u, content, 0, Store.now()).id);
		}
		String parent = id(p, "parent_id");
		Discuss d = parent.matches("\\d{1,9}") ? s.discusses.get(Integer.valueOf(parent)) : null;
		Answer a = d != null ? d.answer : answerById(parent);
		if (a == null) return fail(2, "追问不存在");
		if (a.user != u) return fail(3, "只能追答自己的回答");
		return ok().put("id", s.addDiscuss(a, u, content, 1, Store.now()).id);
	}

	private JSONObject createAnswer(Map<String, String> p, User u) throws JSONException {
		if (u == null) return relogin();
		Question q = question(p, "question_id");
		String content = str(p, "content");
		if (q == null) return fail(2, "问题不存在");
		if (content.isEmpty()) return fail(1, "回答内容不能为空");
		if (!q.status.equals("open")) return fail(4, "问题已解决，不能再回答");
		if (lastAnswerBy(q, u) >= 0) return fail(4, "您已经回答过这个问题了");
		return ok().put("answer_id", String.valueOf(s.addAnswer(q, u, content, Store.now()).id));
	}

	// ---- www.askapp.example/api/api.php ----

	private JSONObject askapp(String action, Map<String, String> p) throws JSONException {
		User u = s.session(p.get("login_string"));
		switch (action) {
		case "append_question": {
			if (u == null) return relogin();
			Question q = question(p, "question_id");
			String content = str(p, "content");
			if (q == null) return fail(2, "问题不存在");
			if (q.asker != u) return fail(3, "只能补充自己的问题");
			if (!q.status.equals("open")) return fail(4, "问题已解决，不能再补充");
			if (content.isEmpty()) return fail(1, "补充内容不能为空");
			q.additions.add(content);
			return ok();
		}
		case "set_best_answer": {
			if (u == null) return relogin();
			Answer a = answerById(id(p, "answer_id"));
			if (a == null) return fail(2, "回答不存在");
			if (a.question.asker != u) return fail(3, "只有提问者可以采纳答案");
			if (a.question.best != null) return fail(4, "已经采纳过最佳答案了");
			s.setBest(a);
			return ok();
		}
		case "user_ApiUserInfoAction_bindThirdAccount": {
			String uuid = str(p, "uuid"), source = str(p, "source");
			if (uuid.isEmpty()) return fail(1, "缺少第三方账号");
			User b = s.byThird.get(source + ":" + uuid);
			if (b == null) {
				String site = source.equals("sina") ? "微博" : source.equals("tx") ? "腾讯" : source.equals("renren") ? "人人" : "第三方";
				b = s.newUser("", "", "", site + "用户" + uuid.substring(Math.max(0, uuid.length() - 4)));
				s.byThird.put(source + ":" + uuid, b);
			}
			return loginReply(b);
		}
		case "login": {
			User b = s.byEmail.get(str(p, "email").toLowerCase(Locale.ROOT));
			if (b == null || b.password.isEmpty() || !b.password.equals(str(p, "password"))) return fail(3, "邮箱或密码错误");
			return loginReply(b);
		}
		case "simple_register": {
			String email = str(p, "email"), password = str(p, "password");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1, "邮箱格式不正确");
			if (!password.matches("[0-9a-zA-Z_-]{6,12}")) return fail(1, "密码须为6-12位字母、数字、-或_");
			if (s.byEmail.containsKey(email.toLowerCase(Locale.ROOT))) return fail(4, "该邮箱已被注册");
			return loginReply(s.newUser("", email, password, email.substring(0, email.indexOf('@'))));
		}
		default:
			return null;
		}
	}

	private JSONObject loginReply(User u) throws JSONException {
		JSONObject info = new JSONObject().put("enc_user_id", u.id).put("encode_id", u.id).put("user_id", u.id)
				.put("nickname", u.nickname).put("nick_name", u.nickname).put("email", u.email).put("gender", u.gender)
				.put("avatar_url", u.avatar).put("avatar", u.avatar).put("location", u.location).put("location_name", u.location)
				.put("babystatus", u.babystatus).put("babybirthday", u.babybirthday);
		return ok().put("login_string", s.newSession(u)).put("user_info", info);
	}

	// ---- upload.askapp.example/api/api.php ----

	private JSONObject upload(Map<String, String> p, List<StubServer.Upload> files) throws JSONException {
		User u = s.session(p.get("login_string"));
		if (u == null) return relogin();
		if (files.isEmpty() || files.get(0).bytes.length == 0) return fail(1, "没有收到图片");
		Photo ph = s.addPhoto(u, files.get(0).bytes);
		JSONObject thumbs = new JSONObject();
		for (String k : new String[] { "big", "middle_big", "middle", "small_square" }) {
			String url = PHOTO_BASE + ph.id + (k.equals("big") ? "" : "_s") + ".jpg";
			thumbs.put(k, new JSONObject().put("width", ph.width).put("height", ph.height).put("photo_url", url));
		}
		return ok().put("upload_result", new JSONObject().put("photo_id", ph.id).put("thumb_info", thumbs));
	}

	// ---- https://www.appvendor.example/api/api.php ----

	private JSONObject messages(String action, Map<String, String> p) throws JSONException {
		User u = s.session(p.get("login_string"));
		if (!Arrays.asList("send_user_message", "delete_user_message", "get_user_message_list").contains(action)) {
			return null;
		}
		if (u == null) return relogin();
		String type = str(p, "message_type");
		if (action.equals("send_user_message")) {
			User to = s.users.get(id(p, "to_user_encode_id"));
			String content = str(p, "content");
			if (to == null) return fail(2, "收信人不存在");
			if (to == u) return fail(3, "不能给自己发私信");
			if (content.isEmpty()) return fail(1, "私信内容不能为空");
			return ok().put("message_id", s.sendMessage(u, to, content, Store.now()).id);
		}
		if (action.equals("delete_user_message")) {
			String mid = id(p, "message_id");
			for (Msg m : s.messages) {
				if (!String.valueOf(m.id).equals(mid)) continue;
				if (m.to == u && !m.inboxDeleted && !type.equals("user_outbox")) {
					m.inboxDeleted = true;
					return ok();
				}
				if (m.from == u && !m.outboxDeleted && !type.equals("user_inbox")) {
					m.outboxDeleted = true;
					return ok();
				}
			}
			return fail(2, "私信不存在");
		}
		boolean inbox = type.equals("user_inbox");
		List<Msg> l = new ArrayList<>();
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			Msg m = s.messages.get(i);
			if (inbox ? m.to == u && !m.inboxDeleted : m.from == u && !m.outboxDeleted) {
				l.add(m);
			}
		}
		l.sort(Comparator.comparingLong((Msg m) -> m.time).thenComparingInt(m -> m.id).reversed());
		return page(l, p, "start", "limit", "message_list", m -> {
			if (inbox) {
				m.read = true;
			}
			User other = inbox ? m.from : m.to;
			return new JSONObject().put("id", m.id).put("uid", other.id).put("nick_name", other.nickname)
					.put("content", m.content).put("create_time", m.time);
		});
	}

	// ---- api.map.baidu.com/geocoder/v2/ ----

	private JSONObject geocode(Map<String, String> p) throws JSONException {
		String[] ll = str(p, "location").split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			return new JSONObject().put("status", "2").put("message", "Parameter Invalid: location=lat,lng");
		}
		// This stub answers with the seeded place nearest the point, comparing squared distances
		// with the longitude gap scaled by the cosine of the latitude. Street and street_number
		// always come back empty, and every parameter except location is ignored, including any ak
		// key. The Baidu reverse geocoder it imitates instead requires an ak key and fills in the
		// street at that point when its map data has one.
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < s.places.length(); i++) {
			JSONObject pl = s.places.getJSONObject(i);
			double dy = pl.getDouble("lat") - lat, dx = (pl.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = pl;
			}
		}
		JSONObject comp = new JSONObject().put("province", best.getString("province")).put("city", best.getString("city"))
				.put("district", best.getString("district")).put("street", "").put("street_number", "");
		JSONObject result = new JSONObject().put("location", new JSONObject().put("lng", lng).put("lat", lat))
				.put("formatted_address", best.getString("province") + best.getString("city") + best.getString("district"))
				.put("addressComponent", comp);
		return new JSONObject().put("status", "0").put("result", result);
	}

	// ---- JSON shapes ----

	private JSONObject question(Question q, User viewer) throws JSONException {
		JSONObject user = brief(q.asker);
		if (!q.location.isEmpty()) {
			user.put("location", q.location);
		}
		if (q.anony) {
			user.put("nick_name", "匿名用户").put("profile_img", "");
		}
		JSONArray images = new JSONArray();
		for (Photo ph : q.photos) {
			images.put(new JSONObject().put("big", PHOTO_BASE + ph.id + ".jpg").put("small", PHOTO_BASE + ph.id + "_s.jpg"));
		}
		JSONArray additions = new JSONArray();
		for (String a : q.additions) {
			additions.put(a);
		}
		JSONObject o = new JSONObject().put("id", String.valueOf(q.id)).put("user_id", q.asker.id).put("answer_count", q.answers.size())
				.put("title", q.title).put("content", q.content).put("status", q.status).put("create_time", q.createTime)
				.put("anony", q.anony ? "1" : "0").put("has_best", q.best != null)
				.put("is_faved", viewer != null && viewer.favorites.contains(q))
				.put("cat_id", q.catId).put("sub_cat_id", q.subCatId).put("user_info", user)
				.put("addition", additions).put("image_list", images);
		Answer last = null;
		for (Answer a : q.answers) {
			last = last == null || a.createTime >= last.createTime ? a : last;
		}
		if (last != null) {
			o.put("last_answer_time", last.createTime).put("last_answer_user_id", last.user.id).put("last_answer_user_name", last.user.nickname);
		}
		return o;
	}

	private JSONObject answer(Answer a) throws JSONException {
		// The client draws an answer's text only from discuss, and lets the answerer reply once it holds a
		// second entry: the answer itself comes first, as the answerer's entry (type 1).
		JSONArray discuss = new JSONArray().put(new JSONObject().put("id", a.id).put("nick_name", a.user.nickname)
				.put("content", a.content).put("create_ts", a.createTime).put("type", 1));
		for (Discuss d : a.discuss) {
			boolean hidden = d.type == 0 && a.question.anony;
			discuss.put(new JSONObject().put("id", d.id).put("nick_name", hidden ? "匿名用户" : d.user.nickname)
					.put("content", d.content).put("create_ts", d.time).put("type", d.type));
		}
		return new JSONObject().put("id", String.valueOf(a.id)).put("content", a.content).put("vote_num", String.valueOf(a.votes))
				.put("create_time", a.createTime).put("is_best", a.question.best == a).put("discuss", discuss).put("user_info", brief(a.user));
	}

	private JSONObject brief(User u) throws JSONException {
		return new JSONObject().put("user_id", u.id).put("nick_name", u.nickname).put("profile_img", u.avatar)
				.put("location", u.location).put("hasbaby", u.babystatus).put("birthday", u.babybirthday).put("age", ageText(u));
	}

	/** A user row (Members.parse): brief keys, the baby's name and gender, follow state and counts. */
	private JSONObject member(User u, User viewer) throws JSONException {
		JSONObject o = brief(u).put("name", u.babyName).put("gender", u.babyGender).put("is_followed", followed(viewer, u))
				.put("medal_count", String.valueOf(medals(u))).put("gold_count", String.valueOf(gold(u)));
		return counts(u, o);
	}

	private JSONObject counts(User u, JSONObject o) throws JSONException {
		int asked = 0, unread = 0, newAnswers = 0, newFollowUps = 0;
		for (Question q : s.questions.values()) {
			asked += q.asker == u ? 1 : 0;
			for (Answer a : q.answers) {
				newAnswers += q.asker == u && a.user != u && !u.seen.contains(a.id) ? 1 : 0;
				for (Discuss d : a.discuss) {
					newFollowUps += a.user == u && d.type == 0 && !u.seen.contains(d.id) ? 1 : 0;
				}
			}
		}
		for (Msg m : s.messages) {
			unread += m.to == u && !m.read && !m.inboxDeleted ? 1 : 0;
		}
		return o.put("follow_count", String.valueOf(u.follows.size())).put("question_count", String.valueOf(asked))
				.put("answer_count", String.valueOf(answered(u))).put("favorite_count", String.valueOf(u.favorites.size()))
				.put("question_unread_count", String.valueOf(newAnswers)).put("ask_again_unread_count", String.valueOf(newFollowUps))
				.put("site_msg_unread_count", String.valueOf(unread));
	}

	/** "true" when viewer follows u. */
	private static String followed(User viewer, User u) {
		return viewer != null && viewer.follows.contains(u) ? "true" : "false";
	}

	private int answered(User u) {
		int n = 0;
		for (Question q : s.questions.values()) {
			n += lastAnswerBy(q, u) >= 0 ? 1 : 0;
		}
		return n;
	}

	private int medals(User u) {
		int n = 0;
		for (Question q : s.questions.values()) {
			n += q.best != null && q.best.user == u ? 1 : 0;
		}
		return n;
	}

	private int gold(User u) {
		return 5 * answered(u) + 20 * medals(u);
	}

	/** The baby's age as the profile shows it, from babystatus and babybirthday. */
	static String ageText(User u) {
		LocalDate day = Store.parseDate(u.babybirthday), today = LocalDate.now(Store.ZONE);
		switch (u.babystatus) {
		case "preg":
			if (day == null) return "怀孕中";
			long week = 40 - ChronoUnit.DAYS.between(today, day) / 7;
			return "孕" + Math.max(1, Math.min(42, week)) + "周";
		case "true":
			if (day == null || day.isAfter(today)) return "有宝宝";
			Period age = Period.between(day, today);
			if (age.toTotalMonths() < 1) return age.getDays() + "天";
			if (age.getYears() < 1) return age.getMonths() + "个月";
			return age.getYears() + "岁" + (age.getMonths() > 0 ? age.getMonths() + "个月" : "");
		case "prepare":
			return "备孕中";
		default:
			return "";
		}
	}

	// ---- paging and parameters ----

	private JSONObject questionPage(List<Question> l, Map<String, String> p, User viewer) throws JSONException {
		return page(l, p, "offset", "length", "question_list", q -> question(q, viewer));
	}

	private JSONObject userPage(List<User> l, Map<String, String> p, User viewer) throws JSONException {
		return page(l, p, "offset", "length", "user_list", u -> member(u, viewer));
	}

	/** Items [offset, offset+length) of the list; length defaults to 20. */
	private static <T> JSONObject page(List<T> l, Map<String, String> p, String offKey, String lenKey, String key, Render<T> r) throws JSONException {
		int off = Math.max(0, num(p, offKey, 0)), len = num(p, lenKey, 20);
		len = len > 0 ? len : 20;
		JSONArray out = new JSONArray();
		for (int i = off; i < l.size() && i < off + len; i++) {
			out.put(r.of(l.get(i)));
		}
		return ok().put("total_count", l.size()).put(key, out);
	}

	private Question question(Map<String, String> p, String key) {
		String v = id(p, key);
		return v.matches("\\d{1,9}") ? s.questions.get(Integer.valueOf(v)) : null;
	}

	private Answer answerById(String v) {
		return v.matches("\\d{1,9}") ? s.answers.get(Integer.valueOf(v)) : null;
	}

	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	/** Like str, but a Java null the client encoded as "null" counts as absent. */
	private static String id(Map<String, String> p, String k) {
		String v = str(p, k);
		return v.equals("null") ? "" : v;
	}

	private static int num(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(str(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", 0);
	}

	static JSONObject fail(int status, String message) {
		try {
			return new JSONObject().put("status", status).put("message", message).put("msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject relogin() {
		return fail(301, "登录已失效，请重新登录");
	}
}
