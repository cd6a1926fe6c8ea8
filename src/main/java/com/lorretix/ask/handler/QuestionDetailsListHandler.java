/*
 * Loads one question with its answers and updates the detail screen from the result. The
 * constructor captures the current user's login token and the question id, and getDataResult
 * passes both to GetQuestionCtr. After the base handler's own processing, resultAvailable reads
 * the first value as the question and the rest as answers. From these it sets the title's answer
 * count, the favourite button and the answer button. The success and first-success branches update
 * the same views, and only the first-success branch hides the loading indicator.
 */
package com.lorretix.ask.handler;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.model.AnswerInfo;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.Discuss;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.page.AbstractDataResult;
import com.lorretix.ask.util.AskResult;

import java.util.List;

public class QuestionDetailsListHandler extends LorretixBaseListHandler {
	
	/**
	 * Stays null when no user is signed in at construction, and is then sent as null to
	 * getQuestionInfo.
	 */
	private String mToken = null;
	private String mQid = null;
	private GetQuestionCtr questionCtr;
	private AskApplication askApplication;
	
	public QuestionDetailsListHandler(Activity a, String qId) {
		mActivity = a;
		askApplication = (AskApplication) a.getApplication();

		User user = askApplication.getCurrentUser();
		if(user != null){
			mToken = user.login_string;
		}
		mQid = qId;
		questionCtr = new GetQuestionCtr();
	}
	@Override
	public void resultAvailable(int type, AbstractDataResult<Base> result) {
		// The base handling runs first, so the view updates below come after it has processed the
		// same result.
		super.resultAvailable(type, result);
		//Calculate the number of replies
		if(type == REQUEST_SUCCESS){
			// Guards against an empty result before index 0 is cast to QuestionInfo; later indexes
			// are cast to AnswerInfo.
			if(result.maxItems > 0){

				Button btnMyAnwser = (Button) mActivity.findViewById(R.id.btn_my_answer);
				Button history = (Button) mActivity.findViewById(R.id.btn_history);
				TextView textView = (TextView) mActivity.findViewById(R.id.question_detail_title);

				List<Base> values = result.values;
				QuestionInfo questioninfo = (QuestionInfo) values.get(0);
				textView.setText(String.format(mActivity.getResources()
						.getString(R.string.question_detail_title),
						questioninfo.answerCount));

				// A favourited question gets the pressed style and stops taking clicks; an
				// unfavourited one keeps whatever state the button already had.
				if (questioninfo.isFaved) {
					history.setBackgroundResource(R.drawable.btn_history_pressed);
					history.setClickable(false);
				}
				// Status must be non-null here, and a status that is neither closed nor open
				// leaves the answer button's visibility unchanged.
				if(questioninfo.status.equals("closed")){
					btnMyAnwser.setVisibility(View.GONE);
				}
				if(questioninfo.status.equals("open")){
					btnMyAnwser.setVisibility(View.VISIBLE);
					btnMyAnwser.setBackgroundResource(R.drawable.btn_answer);
				}
				// Scans every answer from index 1 for one whose author id equals the current
				// user's enc_user_id; a match overrides the open-state background, and if several
				// match the last one decides.
				if(askApplication.getCurrentUser() != null){

					for (int i = 1; i < values.size(); i++) {
						AnswerInfo answerinfo = (AnswerInfo) values.get(i);
						if (answerinfo.userInfo.user_id.equals(askApplication.getCurrentUser().enc_user_id)) {
							List<Discuss> discussList = answerinfo.discussList;
							// With two or more discussion entries the button offers adding another
							// answer and stays clickable; with fewer, or with no list, it shows
							// already answered and is disabled.
							if (discussList != null && discussList.size() >= 2) {
								btnMyAnwser.setBackgroundResource(R.drawable.btn_answer_add_answer);
								btnMyAnwser.setClickable(true);
							} else {
								btnMyAnwser.setBackgroundResource(R.drawable.btn_already_answered);
								btnMyAnwser.setClickable(false);
							}
						}
					}
				}
			}
		}
		else if(type == REQUEST_FIRST_SUCCESS){
			if(result.maxItems > 0){
				// Same updates as the success branch, but the loading indicator for the first
				// request is hidden first, and backgrounds are set from Drawable objects rather
				// than resource ids.
				mCallback.showLoading(false);
				Button btnMyAnwser = (Button) mActivity.findViewById(R.id.btn_my_answer);
				Button history = (Button) mActivity.findViewById(R.id.btn_history);
				TextView textView = (TextView) mActivity.findViewById(R.id.question_detail_title);

				List<Base> values = result.values;
				QuestionInfo questioninfo = (QuestionInfo) values.get(0);
				textView.setText(String.format(mActivity.getResources()
						.getString(R.string.question_detail_title),
						questioninfo.answerCount));

				if (questioninfo.isFaved) {
					history.setBackgroundDrawable(mActivity.getResources().getDrawable(
							R.drawable.btn_history_pressed));
					history.setClickable(false);
				}
				if(questioninfo.status.equals("closed")){
					btnMyAnwser.setVisibility(View.GONE);
				}
				if(questioninfo.status.equals("open")){
					btnMyAnwser.setVisibility(View.VISIBLE);
					btnMyAnwser.setBackgroundDrawable(mActivity.getResources().getDrawable(
							R.drawable.btn_answer));
				}
				if(askApplication.getCurrentUser() != null){

					for (int i = 1; i < values.size(); i++) {
						AnswerInfo answerinfo = (AnswerInfo) values.get(i);
						if (answerinfo.userInfo.user_id.equals(askApplication.getCurrentUser().enc_user_id)) {
							List<Discuss> discussList = answerinfo.discussList;
							if (discussList != null && discussList.size() >= 2) {
								btnMyAnwser.setBackgroundDrawable(mActivity.getResources().getDrawable(
										R.drawable.btn_answer_add_answer));
								btnMyAnwser.setClickable(true);
							} else {
								btnMyAnwser.setBackgroundDrawable(mActivity.getResources().getDrawable(
										R.drawable.btn_already_answered));
								btnMyAnwser.setClickable(false);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public AskResult getDataResult() {
		// Ignores pageNo, so every load requests the whole question with the same token and id.
		AskResult result = questionCtr.getQuestionInfo(mToken, mQid);
		return result;
	}

	/**
	 * Returns false for this handler, which fetches a single question rather than pages of items.
	 */
	@Override
	public boolean canLoading() {
		return false;
	}
}
