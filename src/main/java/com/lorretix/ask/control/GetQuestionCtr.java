/*
 * Sends question, answer, category, favorite, vote and photo requests to the Q&A server, one
 * method per request. Each method builds a list of form fields, posts it through the serverAdapter
 * from BaseController, and turns the JSON reply into a fresh AskResult. status is copied from the
 * reply's status key, where 0 means success, and most methods parse data, plus totalSize for
 * lists, only on 0. In every method a socket timeout becomes status -2, and any other exception,
 * including malformed JSON, becomes -1 with the exception's message. Apart from constants and the
 * adapter, no state is shared between calls, so the methods have no required order; each waits for
 * its network call to return.
 */
package com.lorretix.ask.control;

import android.text.TextUtils;

import com.lorretix.ask.model.AnswerInfo;
import com.lorretix.ask.model.CategoryInfo;
import com.lorretix.ask.model.GetQuestionInfo;
import com.lorretix.ask.model.HotKeyWords;
import com.lorretix.ask.model.HotKeyWordsInfo;
import com.lorretix.ask.model.PhotoInfo;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.SetFavoriteQuestion;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.model.Vote;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.Md5Util;
import com.lorretix.ask.util.SdcardBitmapUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionCtr extends BaseController {
	/**
	 * Log tag for the diagnostic lines that print the incoming pos value and the raw reply text.
	 */
	private static final String TAG = GetQuestionCtr.class.getSimpleName();
	/**
	 * Form field names used in the POST bodies. Each method adds a name only when it decides that
	 * field applies, so an omitted optional argument leaves its key out of the request entirely
	 * rather than sending an empty value.
	 */
	private static final String AID = "aid";
	private static final String QID = "qid";
	private static final String UID = "uid";
	private static final String CAT_ID = "cat_id";
	private static final String SUB_CAT_ID = "sub_cat_id";
	private static final String STATUS = "status";
	private static final String POS = "pos";
	private static final String LENGTH = "length";
	private static final String OFFSET = "offset";
	private static final String FILTER = "filter";
	private static final String AGE_ID = "age_id";
	private static final String AGE_SCOPE = "age_scope";
	private static final String TIME = "time";
	private static final String TITLE = "title";
	private static final String TOKEN = "token";
	private static final String CONTENT = "content";
	private static final String ANONYMOUS = "anonymous";
	private static final String CLIENT_TYPE = "client_type";
	private static final String PHOTO_ID = "photo_id";
	private static final String USER_LIST = "user_list";
	private static final String Q = "q";
	// 接口返回的关键字
	private static final String ANSWER_LIST = "answer_list";
	/**
	 * Array key that holds the question objects in the list replies parsed here. getAskYouUserList
	 * reads users from USER_LIST instead, and setNewQuestion also uses that name as a request
	 * field.
	 */
	private static final String QUESTION_LIST = "question_list";
	/**
	 * Array key for the category objects in the getSubCategory reply.
	 */
	private static final String CATEGORY = "category";

	// 根据问题ID获取问题概要
	public AskResult getQuestionSummary(String qid) {
		// This placeholder is replaced by the parsed object when status is 0. On any other status,
		// data is left untouched, so callers must check status before reading data.
		QuestionInfo question = new QuestionInfo();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(QID, qid));
		try {
			String url = "http://mapi.askapp.example/ask/get_question_summary2.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			// A reply without a status key raises no error. status and message then keep
			// AskResult's defaults.
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					// QuestionInfo.parse reads the whole reply object here, while the list methods
					// pass it one array element at a time.
					question = QuestionInfo.parse(json);
					askResult.data = question;
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	// 根据分类ID/状态码/问题偏移量/返回长度 -> 获取分类问题列表
	public AskResult getQuestionListByCat(String catId, String subCatId,
			String status, String pos, int offset, int length, String filter) {
		// Logs the raw pos before getPos reduces it, so the log shows what the caller passed.
		LorretixLog.i(TAG, "getQuestionListByCat pos[" + pos + "]");
		AskResult askResult = new AskResult();
		List<QuestionInfo> Questions = new ArrayList<QuestionInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// catId, subCatId, status and filter are each added only when non-empty, so null or ""
		// drops that field from the request.
		if (!TextUtils.isEmpty(catId)) {
			nameValuePairs.add(new BasicNameValuePair(CAT_ID, catId));
		}

		if (!TextUtils.isEmpty(subCatId)) {
			nameValuePairs.add(new BasicNameValuePair(SUB_CAT_ID, subCatId));
		}

		if (!TextUtils.isEmpty(status)) {
			nameValuePairs.add(new BasicNameValuePair(STATUS, status));
		}

		// pos is sent in reduced form: getPos keeps the second whitespace-separated word, so
		// "north east" goes out as "east".
		if (!TextUtils.isEmpty(pos)) {
			nameValuePairs.add(new BasicNameValuePair(POS, getPos(pos)));
		}

		// A length of 0 or less omits the field. offset uses a different bound: only -1 and below
		// are dropped, so offset 0 is still sent for the first page.
		if (length > 0) {
			nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		}

		if (offset > -1) {
			nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));
		}

		if (!TextUtils.isEmpty(filter)) {
			nameValuePairs.add(new BasicNameValuePair(FILTER, filter));
		}

		try {
			String url = "http://mapi.askapp.example/ask/get_question_list_by_cat.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			LorretixLog.i(TAG, "getQuestionListByCat result === " + result);
			// A reply that is not valid JSON throws here and ends as status -1 with the parser's
			// message.
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					// If the reply has no total_count, totalSize becomes Integer.MAX_VALUE, which
					// stands for no known upper bound on the number of items.
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayQuestions = json
								.getJSONArray(QUESTION_LIST);
						for (int i = 0; i < arrayQuestions.length(); i++) {
							// Each element is cast to JSONObject. A non-object element throws
							// ClassCastException, which is caught below as -1. The list built so
							// far is dropped, because data is assigned only after the loop
							// finishes.
							JSONObject j_question = (JSONObject) arrayQuestions
									.get(i);
							QuestionInfo question = new QuestionInfo();
							question = QuestionInfo.parse(j_question);
							Questions.add(question);
						}
						// data is set only when the question_list key exists. A success reply
						// without it leaves data unset, even though totalSize was filled.
						askResult.data = Questions;
					}
				}
				// This request reads its text from "msg", not "message". getQuestionListByPos,
				// getOpenQuestionList, getSearchQuestionList and setNewQuestion do the same.
				if (json.has("msg")) {
					askResult.message = json.getString("msg");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Reduces a location string to one whitespace-separated word. With two or more words it
	 * returns the second, so "north east west" gives "east". With one word it returns that word,
	 * and null comes back as null. A string made only of whitespace splits to an empty array and
	 * is returned unchanged. A leading space yields an empty first token, so " east" also gives
	 * "east".
	 */
	public static String getPos(String posName) {
		String[] parts = null;
		if (posName != null)
			parts = posName.split("\\s+");
		if (parts == null || parts.length <= 0)
			return posName;
		else if (parts.length > 1)
			return parts[1];
		else
			return parts[0];
	}

	// 获取子分类
	public AskResult getSubCategory() {
		// No fields are posted. The whole category list comes back in one reply, so there is no
		// paging and totalSize is not set.
		List<CategoryInfo> CategoryInfos = new ArrayList<CategoryInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			String url = "http://mapi.askapp.example/ask/get_category_info.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has(CATEGORY)) {
						// Elements are cast to JSONObject as in the question lists, so a
						// non-object entry aborts the whole parse with status -1.
						JSONArray arrayCategory = json.getJSONArray(CATEGORY);

						for (int i = 0; i < arrayCategory.length(); i++) {
							JSONObject j_category = (JSONObject) arrayCategory
									.get(i);
							CategoryInfo categoryInfo = new CategoryInfo();
							categoryInfo = CategoryInfo.parse(j_category);
							CategoryInfos.add(categoryInfo);
						}
						askResult.data = CategoryInfos;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	// 根据年龄段/最新问题时间截/偏移量/筛选标记/返回长度 -> 获取根据年龄段的问题列表
	public AskResult getQuestionListByAge(String ageId, String scope,
			long time, String pos, String filter, int offset, int length) {
		// Fetches a paged question list for an age group. Unlike getQuestionListByCat, the
		// optional values here are checked only for null.
		AskResult askResult = new AskResult();
		List<QuestionInfo> contents = new ArrayList<QuestionInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// ageId is null-checked only, so an empty string is still sent. age_scope below is added
		// for every call, whatever scope holds.
		if (ageId != null) {
			nameValuePairs.add(new BasicNameValuePair(AGE_ID, ageId));
		}
		nameValuePairs.add(new BasicNameValuePair(AGE_SCOPE, scope));

		// A time of 0 omits the field. Any other value, negatives included, is sent as its decimal
		// text.
		if (time != 0) {
			nameValuePairs.add(new BasicNameValuePair(TIME, String
					.valueOf(time)));
		}

		LorretixLog.i(GetQuestionCtr.class.getSimpleName(),
				"getQuestionListByAge pos[" + pos + "]");
		// An empty pos passes this null check and is sent empty, because getPos returns ""
		// unchanged.
		if (pos != null) {
			nameValuePairs
					.add(new BasicNameValuePair(POS, GetQuestionCtr.getPos(pos)));
		}

		if (filter != null) {
			nameValuePairs.add(new BasicNameValuePair(FILTER, filter));
		}

		if (length > 0) {
			nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		}

		// 偏移量  需要 
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));

		try {
			String url = "http://mapi.askapp.example/ask/get_question_list_by_age.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			// From here the parse matches getQuestionListByCat, except that the text is read from
			// "message".
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayContents = json
								.getJSONArray(QUESTION_LIST);

						for (int i = 0; i < arrayContents.length(); i++) {
							JSONObject j_question = (JSONObject) arrayContents
									.get(i);
							QuestionInfo ctInfo = new QuestionInfo();
							ctInfo = QuestionInfo.parse(j_question);
							contents.add(ctInfo);
						}
						askResult.data = contents;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	// 根据问题偏移量/返回长度 -> 获取精彩问题列表
	public AskResult getWonderfulQuestionList(int offset, int length) {

		// Fetches a paged list of questions from the wonderful-question request, with no filter
		// fields.
		AskResult askResult = new AskResult();
		List<QuestionInfo> contents = new ArrayList<QuestionInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// offset is always sent. length is sent only when positive, so 0 omits the page size.
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));

		if (length > 0) {
			nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		}

		try {
			String url = "http://mapi.askapp.example/ask/get_wonderful_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			// Status, totalSize and list handling follow the other question lists. A missing
			// total_count becomes Integer.MAX_VALUE here too.
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayContents = json
								.getJSONArray(QUESTION_LIST);

						for (int i = 0; i < arrayContents.length(); i++) {
							JSONObject j_question = (JSONObject) arrayContents
									.get(i);
							QuestionInfo ctInfo = new QuestionInfo();
							ctInfo = QuestionInfo.parse(j_question);
							contents.add(ctInfo);
						}
						askResult.data = contents;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	// 根据位置/筛选标记/问题偏移量/返回长度 -> 获取问题列表
	public AskResult getQuestionListByPos(String pos, String filter,
			int offset, int length) {
		// Fetches a paged question list for a position, with an optional filter.
		AskResult askResult = new AskResult();
		List<QuestionInfo> contents = new ArrayList<QuestionInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if (filter != null) {
			nameValuePairs.add(new BasicNameValuePair(FILTER, filter));
		}

		// Both paging values are sent without range checks, so a length of 0 or less reaches the
		// server as given. filter and pos are only null-checked.
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));
		nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		LorretixLog.i(TAG, "getQuestionListByPos pos[" + pos + "]");
		if (pos != null) {
			nameValuePairs.add(new BasicNameValuePair(POS, getPos(pos)));
		}

		try {
			String url = "http://mapi.askapp.example/ask/get_question_list_by_pos.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			// The raw reply is logged before parsing, so malformed text still shows up in the log
			// when it ends as -1.
			LorretixLog.i(TAG, "getQuestionListByPos result === " + result);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayContents = json
								.getJSONArray(QUESTION_LIST);

						for (int i = 0; i < arrayContents.length(); i++) {
							JSONObject j_question = (JSONObject) arrayContents
									.get(i);
							QuestionInfo ctInfo = new QuestionInfo();
							ctInfo = QuestionInfo.parse(j_question);
							contents.add(ctInfo);
						}
						askResult.data = contents;
					}
				}
				// The text comes from "msg", as in getQuestionListByCat.
				if (json.has("msg")) {
					askResult.message = json.getString("msg");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	// 根据问题ID/问题名称 -> 获取相关问题列表
	public AskResult getRelateQuestionList(String qid, String title) {
		// Fetches questions related to one question, identified by qid and an optional title.
		AskResult askResult = new AskResult();
		List<QuestionInfo> contents = new ArrayList<QuestionInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// qid is always sent. title is dropped when null but sent as given when empty.
		nameValuePairs.add(new BasicNameValuePair(QID, qid));
		if (title != null) {
			nameValuePairs.add(new BasicNameValuePair(TITLE, title));
		}

		try {
			String url = "http://mapi.askapp.example/ask/get_related_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					// This request has no paging fields of its own, yet totalSize still falls back
					// to Integer.MAX_VALUE when total_count is absent.
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayContents = json
								.getJSONArray(QUESTION_LIST);

						for (int i = 0; i < arrayContents.length(); i++) {
							JSONObject j_question = (JSONObject) arrayContents
									.get(i);
							QuestionInfo ctInfo = new QuestionInfo();
							ctInfo = QuestionInfo.parse(j_question);
							contents.add(ctInfo);
						}
						askResult.data = contents;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches a paged question list for a category. cat_id is always sent and sub_cat_id only when
	 * non-null; offset is always sent and length only when positive. The reply is parsed like the
	 * other question lists, and its text is read from "msg".
	 */
	public AskResult getOpenQuestionList(String catId, String subCatId,
			int offset, int length) {
		AskResult askResult = new AskResult();
		List<QuestionInfo> contents = new ArrayList<QuestionInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(CAT_ID, catId));
		if (subCatId != null) {
			nameValuePairs.add(new BasicNameValuePair(SUB_CAT_ID, subCatId));
		}

		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));

		if (length > 0) {
			nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		}

		try {
			String url = "http://mapi.askapp.example/ask/get_open_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayContents = json
								.getJSONArray(QUESTION_LIST);

						for (int i = 0; i < arrayContents.length(); i++) {
							JSONObject j_question = (JSONObject) arrayContents
									.get(i);
							QuestionInfo ctInfo = new QuestionInfo();
							ctInfo = QuestionInfo.parse(j_question);
							contents.add(ctInfo);
						}
						askResult.data = contents;
					}
				}
				if (json.has("msg")) {
					askResult.message = json.getString("msg");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	// 获取热门关键字
	public AskResult getHotKeyWords() {
		// Uses the adapter overload that takes only the address, so no form fields are posted.
		AskResult askResult = new AskResult();
		try {
			String url = "http://mapi.askapp.example/ask/get_hot_keywords.php";
			String result = serverAdapter.invokeServerPost(url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				// status is read as a string and then parsed, so both a number and numeric text
				// work. Non-numeric text throws NumberFormatException and ends as -1.
				String status = json.getString(STATUS);
				askResult.status = Integer.parseInt(status);
				if (askResult.status == 0) {
					// HotKeyWords.parse takes the whole reply, not an array element, and its
					// returned list becomes data.
					List<HotKeyWordsInfo> list = HotKeyWords.parse(json);
					askResult.data = list;
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
				// Unlike the list methods, totalSize is read whatever the status. With no
				// total_count it stays unchanged, without the Integer.MAX_VALUE fallback.
				if (json.has("total_count")) {
					askResult.totalSize = json.getInt("total_count");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Posts token and qid to the favorite-setting request, both sent unchecked. On status 0,
	 * SetFavoriteQuestion.parse turns the whole reply into data.
	 */
	public AskResult setFavoriteQuestion(String token, String qid) {
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
		nameValuePairs.add(new BasicNameValuePair(QID, qid));
		try {
			String url = "https://mapi.askapp.example/ask/set_favorite_question.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					SetFavoriteQuestion favorite = SetFavoriteQuestion
							.parse(json);
					askResult.data = favorite;
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches full details for one question. On status 0, GetQuestionInfo.parse reads the whole
	 * reply into data.
	 */
	public AskResult getQuestionInfo(String token, String qid) {
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// token is optional: null or empty omits the field, so the request carries no user
		// identity. qid is always sent.
		if (!TextUtils.isEmpty(token)) {
			nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
		}
		nameValuePairs.add(new BasicNameValuePair(QID, qid));
		try {
			String url = "https://mapi.askapp.example/ask/get_question_info.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					GetQuestionInfo questionInfo = GetQuestionInfo
							.parse(json);
					askResult.data = questionInfo;
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
				// totalSize is read whatever the status, and stays unchanged when total_count is
				// missing.
				if (json.has("total_count")) {
					askResult.totalSize = json.getInt("total_count");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches the answers for one question by qid, with no paging fields. On status 0, each entry
	 * under answer_list goes through AnswerInfo.parse. A missing total_count becomes
	 * Integer.MAX_VALUE, as in the question lists.
	 */
	public AskResult getAnswerList(String qid) {
		AskResult askResult = new AskResult();
		List<AnswerInfo> answers = new ArrayList<AnswerInfo>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(QID, qid));

		try {
			String url = "http://mapi.askapp.example/ask/get_question_answer_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(ANSWER_LIST)) {
						JSONArray arrayAnswers = json
								.getJSONArray(ANSWER_LIST);

						for (int i = 0; i < arrayAnswers.length(); i++) {
							JSONObject j_question = (JSONObject) arrayAnswers
									.get(i);
							AnswerInfo ctInfo = new AnswerInfo();
							ctInfo = AnswerInfo.parse(j_question);
							answers.add(ctInfo);
						}
						askResult.data = answers;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}
	
	// 根据用户ID/问题偏移量/返回长度 -> 获取用户收藏的问题列表
	public AskResult getFavoriteQuestionList(String uid, int offset, int length) {
		// Fetches a paged list of questions tied to a user id through the favorite-list request.
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// uid, offset and length are all sent as given, with no range checks, so callers must
		// supply valid paging values.
		nameValuePairs.add(new BasicNameValuePair(UID, uid));
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));
		nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		
		try {
			String url = "http://mapi.askapp.example/ask/get_favorite_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					}else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayQuestions = json.getJSONArray(QUESTION_LIST);
						for (int i = 0; i < arrayQuestions.length(); i++) {
							JSONObject j_question = (JSONObject) arrayQuestions.get(i);
							QuestionInfo question = new QuestionInfo();
							question = QuestionInfo.parse(j_question);
							list.add(question);
						}
						askResult.data = list;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Posts a new question. Only status and message are read back; data is never set, even on
	 * success.
	 */
	public AskResult setNewQuestion(String token, String content,
			String anonymous, String photoId, String userList, String pos) {
		AskResult askResult = new AskResult();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// token and content are always sent. anonymous, photoId, userList and pos are sent only
		// when non-null. pos goes out raw here, not reduced by getPos as in the list queries.
		nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
		nameValuePairs.add(new BasicNameValuePair(CONTENT, content));
		if (anonymous != null) {
			nameValuePairs.add(new BasicNameValuePair(ANONYMOUS, anonymous));
		}
		// client_type is fixed to "android" for every question posted.
		nameValuePairs.add(new BasicNameValuePair(CLIENT_TYPE, "android"));

		if (photoId != null) {
			nameValuePairs.add(new BasicNameValuePair(PHOTO_ID, photoId));
		}
		if (userList != null) {
			nameValuePairs.add(new BasicNameValuePair(USER_LIST, userList));
		}
		if (pos != null) {
			nameValuePairs.add(new BasicNameValuePair(POS, pos));
		}

		try {
			String url = "https://mapi.askapp.example/ask/set_new_question.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			// The "msg" key is checked whether or not a status key was present, so a reply with a
			// message but no status still fills message.
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
			}
			if (json.has("msg")) {
				askResult.message = json.getString("msg");
			}

		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches a paged list of questions matching a search query.
	 */
	public AskResult getSearchQuestionList(String q, int offset, int length) {
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// An empty query omits q. offset is sent for 0 and above and length only when positive,
		// the same bounds as getQuestionListByCat.
		if (!TextUtils.isEmpty(q)) {
			nameValuePairs.add(new BasicNameValuePair(Q, q));
		}

		if (offset > -1) {
			nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));
		}

		if (length > 0) {
			nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		}

		try {
			String url = "http://mapi.askapp.example/ask/get_search_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayQuestions = json
								.getJSONArray(QUESTION_LIST);
						for (int i = 0; i < arrayQuestions.length(); i++) {
							JSONObject j_question = (JSONObject) arrayQuestions
									.get(i);
							QuestionInfo question = new QuestionInfo();
							question = QuestionInfo.parse(j_question);
							list.add(question);
						}
						askResult.data = list;
					}
				}
				if (json.has("msg")) {
					askResult.message = json.getString("msg");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches a paged list of users for the caller identified by token. Users are parsed from the
	 * USER_LIST array rather than question_list.
	 */
	public AskResult getAskYouUserList(String token, String offset, String length) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// offset and length arrive as strings and are sent without checks, unlike the int paging
		// arguments elsewhere.
		nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset));
		nameValuePairs.add(new BasicNameValuePair(LENGTH, length));

		try {
			String url = "https://mapi.askapp.example/ask/get_ask_you_user_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(USER_LIST)) {
						JSONArray arrayUsers = json
								.getJSONArray(USER_LIST);
						for (int i = 0; i < arrayUsers.length(); i++) {
							JSONObject j_user = (JSONObject) arrayUsers
									.get(i);
							UserInfo user = new UserInfo();
							// UserInfo.parse receives the fresh object as well as the JSON
							// element, and its return value is what gets added to the list.
							user = UserInfo.parse(j_user, user);
							list.add(user);
						}
						askResult.data = list;
					}
				}
			}
			// message is read even when the reply has no status key.
			if (json.has("message")) {
				askResult.message = json.getString("message");
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Posts a vote for answer aid on question qid on behalf of token. On status 0, Vote.parse
	 * reads the whole reply into data.
	 */
	public AskResult setAnswerVote(String qid, String aid, String token) {
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(QID, qid));
		nameValuePairs.add(new BasicNameValuePair(AID, aid));
		nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
		
		try {
			String url = "https://mapi.askapp.example/ask/set_answer_vote.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					Vote vote = Vote.parse(json);
					askResult.data = vote;
				}
			}
			// As in getAskYouUserList, message is read outside the status check.
			if (json.has("message")) {
				askResult.message = json.getString("message");
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches a paged question list for the caller identified by token. offset is always sent and
	 * length only when positive.
	 */
	public AskResult getAskYouQuestionList(String token, int offset, int length) {
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(TOKEN, token));

		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));

		if (length > 0) {
			nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));
		}

		try {
			String url = "https://mapi.askapp.example/ask/get_ask_you_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					// With no total_count, totalSize stays unchanged here, instead of becoming
					// Integer.MAX_VALUE as in the other question lists.
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayQuestions = json.getJSONArray(QUESTION_LIST);
						for (int i = 0; i < arrayQuestions.length(); i++) {
							JSONObject j_question = (JSONObject) arrayQuestions.get(i);
							QuestionInfo question = new QuestionInfo();
							question = QuestionInfo.parse(j_question);
							list.add(question);
						}
						askResult.data = list;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Fetches a paged list of questions tied to uid. All three fields are sent unchecked, and a
	 * missing total_count becomes Integer.MAX_VALUE.
	 */
	public AskResult getMyAskQuestionList(String uid, int offset, int length) {
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(UID, uid));
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));
		nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));

		try {
			String url = "http://mapi.askapp.example/ask/get_my_ask_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayQuestions = json
								.getJSONArray(QUESTION_LIST);
						for (int i = 0; i < arrayQuestions.length(); i++) {
							JSONObject j_question = (JSONObject) arrayQuestions
									.get(i);
							QuestionInfo question = new QuestionInfo();
							question = QuestionInfo.parse(j_question);
							list.add(question);
						}
						askResult.data = list;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}
	
	/**
	 * Posts token and qid to the favorite-deletion request. Only status and message are reported;
	 * message is read only when a status key exists, and data is never set.
	 */
	public AskResult deleteFavoriteQuestion(String token, String qid) {
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
		nameValuePairs.add(new BasicNameValuePair(QID, qid));
		try {
			String url = "https://mapi.askapp.example/ask/delete_favorite_item.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}

	/**
	 * Same shape as getMyAskQuestionList, but against the answered-question request. uid, offset
	 * and length are sent unchecked.
	 */
	public AskResult getMyAnswerQuestionList(String uid, int offset, int length) {
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(UID, uid));
		nameValuePairs.add(new BasicNameValuePair(OFFSET, offset + ""));
		nameValuePairs.add(new BasicNameValuePair(LENGTH, length + ""));

		try {
			String url = "http://mapi.askapp.example/ask/get_my_answer_question_list.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					if (json.has("total_count")) {
						askResult.totalSize = json.getInt("total_count");
					} else {
						askResult.totalSize = Integer.MAX_VALUE;
					}
					if (json.has(QUESTION_LIST)) {
						JSONArray arrayQuestions = json
								.getJSONArray(QUESTION_LIST);
						for (int i = 0; i < arrayQuestions.length(); i++) {
							JSONObject j_question = (JSONObject) arrayQuestions
									.get(i);
							QuestionInfo question = new QuestionInfo();
							question = QuestionInfo.parse(j_question);
							list.add(question);
						}
						askResult.data = list;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}
	
	// 追加提问
	public AskResult postQuestionAppend(User user, String question_id, String appendContent){
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// This call uses a separate action-based endpoint: the action field picks the operation,
		// and login_string from user identifies the caller instead of a token. user must be
		// non-null, because these fields are read before the try block and a NullPointerException
		// would reach the caller.
		nameValuePairs.add(new BasicNameValuePair("action", "append_question") );
		nameValuePairs.add(new BasicNameValuePair("login_string", user.login_string));
		nameValuePairs.add(new BasicNameValuePair("question_id", question_id));
		nameValuePairs.add(new BasicNameValuePair("content", appendContent));
		nameValuePairs.add(new BasicNameValuePair("client_type", "android"));
		try {
			String url = "https://www.askapp.example/api/api.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				String status = json.getString(STATUS);
				// status is parsed from its string form, so numeric text and numbers both work.
				// Non-numeric text ends as -1.
				askResult.status = Integer.parseInt(status);
				if (askResult.status == 0) {
					// data is a Boolean that is true only for status 0, so callers can test data
					// alone. It stays unset when the reply has no status key.
					askResult.data = true;
				} else {
					askResult.data = false;
				}
				if (json.has("message")) {
					askResult.message = (json.getString("message"));
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}
	
	//上传照片
	public AskResult uploadPhoto(User user, String photoName){
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Same action endpoint style as postQuestionAppend, with action upload_photo and an empty
		// description.
		nameValuePairs.add(new BasicNameValuePair("action", "upload_photo") );
		nameValuePairs.add(new BasicNameValuePair("login_string", user.login_string));
		nameValuePairs.add(new BasicNameValuePair("client_type", "android"));
		nameValuePairs.add(new BasicNameValuePair("description", ""));
		// session_id is the MD5 digest of login_string joined with the current time in
		// milliseconds, so each upload gets a new value. For example, login_string "abc" at time
		// 1000 hashes the text "abc1000".
		nameValuePairs.add(new BasicNameValuePair("session_id", Md5Util.md5(user.login_string + System.currentTimeMillis()) ));
		// Compression runs outside the try block, so a failure here reaches the caller instead of
		// becoming -1. The returned path may equal photoName, and the finally block relies on that
		// comparison.
		String fileName = SdcardBitmapUtil.getCompressPhotoPath(photoName);
		try {
			String url = "https://upload.askapp.example/api/api.php";
			// invokeServerPostPhoto sends the form fields together with the file at fileName. Its
			// arguments put url first, unlike invokeServerPost.
			String result = serverAdapter.invokeServerPostPhoto(url, nameValuePairs,fileName);

			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				askResult.status = json.getInt(STATUS);
				if (askResult.status == 0) {
					// On success, the photo details sit in a nested upload_result object. Without
					// that object, data stays unset even though status is 0.
					if (json.has("upload_result")) {
						JSONObject items = json.getJSONObject("upload_result");
						PhotoInfo photoInfo = PhotoInfo.parsePhotoInfo(items);
						askResult.data = photoInfo;
					}
				}
				if (json.has("message")) {
					askResult.message = json.getString("message");
				}
			}

		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		} finally {
			// 删除压缩后生成的临时图片
			if (!fileName.equals(photoName)) {
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		return askResult;
	}
	
	//确认最佳答案
	public AskResult pressOk(User user, String answerId){
		AskResult askResult = new AskResult();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Uses the action endpoint with action set_best_answer. The caller is identified by
		// login_string and the answer by answerId alone; no question id is sent.
		nameValuePairs.add(new BasicNameValuePair("action", "set_best_answer") );
		nameValuePairs.add(new BasicNameValuePair("login_string", user.login_string));
		nameValuePairs.add(new BasicNameValuePair("answer_id", answerId));
		nameValuePairs.add(new BasicNameValuePair("client_type", "android"));
		try {
			String url = "https://www.askapp.example/api/api.php";
			String result = serverAdapter.invokeServerPost(nameValuePairs, url);
			
			JSONObject json = new JSONObject(result);
			if (json.has(STATUS)) {
				String status = json.getString(STATUS);
				// status is parsed from its string form, as in postQuestionAppend.
				askResult.status = Integer.parseInt(status);
				if (askResult.status == 0) {
					// data mirrors success as a Boolean, true only when status is 0.
					askResult.data = true;
				} else {
					askResult.data = false;
				}
				if (json.has("message")) {
					askResult.message = (json.getString("message"));
				}
			}
		} catch (SocketTimeoutException e) {
			askResult.status = -2;
		} catch (Exception e) {
			askResult.status = -1;
			askResult.message = e.getMessage();
		}
		return askResult;
	}
	
}
