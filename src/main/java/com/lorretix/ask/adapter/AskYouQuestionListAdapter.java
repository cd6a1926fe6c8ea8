/*
 * Fills each row of the paged question list from a QuestionInfo item: the poster's nickname,
 * location and baby flag, the question title, its answer count, and the last answer's time and
 * name, plus an avatar that loads asynchronously. getView reuses recycled rows through a ViewCache
 * stored as the row's tag. The avatar ImageView is tagged with its question, so the image callback
 * can find whichever row still shows that question through the list's findViewWithTag. Paging, the
 * loading view and the reload view are passed to the superclass together with the data loader.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AsyncImageLoader;

/**
 * 此类是问大家列表的适配器，继承自抽象分页适配器，要实现view的方法.
 * 
 * 
 */
public class AskYouQuestionListAdapter extends AbstractPageableAdapter<Base> {

	private Context mContext;
	/**
	 * One loader per adapter, shared by every row's avatar request.
	 */
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Kept so the image callback can search the list's current rows by tag instead of holding a
	 * row that may have been reused.
	 */
	private PullToRefreshListView mListView;

	/**
	 * 构造方法
	 * 
	 * @param pageView
	 *            分页view
	 * @param context
	 *            上下文
	 * @param loadingViewRid
	 *            加载中view
	 * @param reloadRid
	 *            重新加载view
	 * @param loader
	 *            数据处理器
	 */
	public AskYouQuestionListAdapter(PullToRefreshListView pageView, Context context, int loadingViewRid, int reloadRid, AbstractDataLoaderHandler<Base> loader) {
		super(pageView, context, loadingViewRid, reloadRid, loader);
		this.mContext = context;
		mListView = pageView;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// A new row is inflated and gets a fresh ViewCache as its tag; a recycled row brings back
		// the cache it was given here, which is what the cast in the else branch relies on.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.question_list_item, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		// getItem returns Base, so every item the loader supplies must be a QuestionInfo with a
		// non-null userInfo for the lines below to work.
		QuestionInfo questionInfo = (QuestionInfo) getItem(position);
		ImageView avator = viewCache.getAvator();
		TextView userName = viewCache.getUserName();
		TextView location = viewCache.getLocation();
		TextView hasBaby = viewCache.getHasBaby();
		TextView questionTitle = viewCache.getTitle();
		TextView questionAnsNum = viewCache.getAnsNum();
		TextView questionLastAnsTime = viewCache.getLastAnsTime();
		TextView questionLastAnsName = viewCache.getLastAnsName();
		userName.setText(questionInfo.userInfo.nick_name);
		location.setText(questionInfo.userInfo.location);
		// The baby flag, answer count and last answer time are shown in their raw String.valueOf
		// form, with no formatting.
		hasBaby.setText(String.valueOf(questionInfo.userInfo.hasbaby));
		questionTitle.setText(questionInfo.title);
		questionAnsNum.setText(String.valueOf(questionInfo.answerCount));
		questionLastAnsTime.setText(String.valueOf(questionInfo.lastAnswerTime));
		questionLastAnsName.setText(questionInfo.lastAnswerUserName);

		String imgUrl = questionInfo.userInfo.profile_img;
		// 用问题标记头像，异步加载完成后按问题找回对应的view
		avator.setTag(questionInfo);
		// Requests the poster's profile image; the callback may run after this getView has
		// returned and the row has been bound again.
		Drawable cacheDrawable = mAsyncImageLoader.loadDrawable(imgUrl, mContext, true, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Rows are recycled, so the lookup is by question rather than through the
				// captured avator. It finds the row that still shows this question, or null once
				// that row has scrolled to another one.
				ImageView image = (ImageView) mListView.findViewWithTag(questionInfo);
				if (image != null && imageDrawable != null) {
					image.setImageDrawable(imageDrawable);
				}
			}
		});

		// A non-null return is shown at once. Otherwise the placeholder stands in until the
		// callback finds the row.
		if (cacheDrawable != null) {
			avator.setImageDrawable(cacheDrawable);
		} else {
			avator.setImageResource(R.drawable.user_icon);
		}
		return convertView;
	}

	// 此类是对存放数据的view进行缓冲，提高效率
	class ViewCache {
		private ImageView avator;
		private TextView userName;
		private TextView location;
		private TextView hasBaby;
		private TextView title;
		private TextView answerNum;
		private TextView lastAnsTime;
		private TextView lastAnsName;
		private View baseView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getAvator() {
			if (avator == null) {
				avator = (ImageView) baseView.findViewById(R.id.user_avator);
			}
			return avator;
		}

		public TextView getUserName() {
			if (userName == null) {
				userName = (TextView) baseView.findViewById(R.id.user_name);
			}
			return userName;
		}

		public TextView getLocation() {
			if (location == null) {
				location = (TextView) baseView.findViewById(R.id.user_location);
			}
			return location;
		}

		public TextView getHasBaby() {
			if (hasBaby == null) {
				hasBaby = (TextView) baseView.findViewById(R.id.user_hasbaby);
			}
			return hasBaby;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.question_title);
			}
			return title;
		}

		public TextView getAnsNum() {
			if (answerNum == null) {
				answerNum = (TextView) baseView.findViewById(R.id.question_answer_count);
			}
			return answerNum;
		}

		public TextView getLastAnsTime() {
			if (lastAnsTime == null) {
				lastAnsTime = (TextView) baseView.findViewById(R.id.question_last_answer_time);
			}
			return lastAnsTime;
		}

		public TextView getLastAnsName() {
			if (lastAnsName == null) {
				lastAnsName = (TextView) baseView.findViewById(R.id.question_last_answer_name);
			}
			return lastAnsName;
		}
	}
}
