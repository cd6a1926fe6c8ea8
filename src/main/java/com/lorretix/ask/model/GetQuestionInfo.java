/*
 * Reads the question, its answers and a total count from the nested question_info object. If that
 * key is missing, the bean keeps an empty QuestionInfo, an empty list and a count of 0.
 */
package com.lorretix.ask.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionInfo extends Base {

	private static final long serialVersionUID = 1L;
	public QuestionInfo qInfo = new QuestionInfo();
	public List<AnswerInfo> aList = new ArrayList<AnswerInfo>();
	public int totalCount;
	private static final String QUESTION = "question";
	private static final String ANSWER_LIST = "answer_list";
	private static final String TOTAL_COUNT = "total_count";
	private static final String QUESTION_INFO = "question_info";
	public static GetQuestionInfo parse(JSONObject jsonObject) throws JSONException{
		GetQuestionInfo bean = new GetQuestionInfo();
		List<AnswerInfo> aList = new ArrayList<AnswerInfo>();
		if (jsonObject.has(QUESTION_INFO)) {
			JSONObject object = jsonObject
					.getJSONObject(QUESTION_INFO);
			if (object.has(QUESTION)) {
				JSONObject qobject = object.getJSONObject(QUESTION);
				bean.qInfo = QuestionInfo.parse(qobject);
			}
			if (object.has(ANSWER_LIST)) {
				// Any exception while parsing answers is swallowed: answers parsed before the
				// failure are kept, and later ones are dropped.
				try {
					JSONArray array = object.getJSONArray(ANSWER_LIST);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						AnswerInfo answer = new AnswerInfo();
						answer = AnswerInfo.parse(obj);
						aList.add(answer);
					}
				} catch (Exception e) {
				}
				bean.aList = aList;
			}
			// total_count is read from inside question_info, not from the top-level object.
			if(object.has(TOTAL_COUNT)){
				bean.totalCount = object.getInt(TOTAL_COUNT);
			}
		}
		return bean;
	}
}
