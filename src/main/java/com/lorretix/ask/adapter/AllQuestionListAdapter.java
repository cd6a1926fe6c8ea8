/*
 * Binds question rows for a pageable pull-to-refresh list. getView reuses or inflates a row, fills
 * its text views from a QuestionInfo, and asks an async loader for the poster's avatar. A
 * ViewCache kept as the row's tag saves repeated child-view lookups. The list view is kept so the
 * loader's callback can find the avatar view again by its item tag.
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
 * @description 查看全部问题列表的适配器
 */
public class AllQuestionListAdapter extends AbstractPageableAdapter<Base> {
	private Context mContext;
	/**
	 * Kept only so the image callback can search the whole list with findViewWithTag, since the
	 * row passed to getView may be reused by then.
	 */
	private PullToRefreshListView mListView;
	
	/**
	 * One loader is shared by every row this adapter binds.
	 */
	private AsyncImageLoader mAsyncImageLoader;
	
	public AllQuestionListAdapter(PullToRefreshListView view, Context context, int loadingViewResourceId, 
			int reloadViewResourceId, AbstractDataLoaderHandler<Base> dataLoaderHandler) {
		super(view, context, loadingViewResourceId, reloadViewResourceId, dataLoaderHandler);
		mContext = context;
		mListView = view;
		mAsyncImageLoader = new AsyncImageLoader();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		// A null convertView means no recycled row is available, so a new one is inflated and
		// given its ViewCache once; a reused row already carries that tag.
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.all_question_list_item, null);
			cache = new ViewCache(convertView);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		// The cast assumes the data loader only supplies QuestionInfo items, though the adapter is
		// typed on Base.
		QuestionInfo item = (QuestionInfo) getItem(position);
		
		ImageView avator = cache.getAvator();
		TextView userName = cache.getUserName();
		TextView location = cache.getLocation();
		TextView hasbaby = cache.getHasBaby();
		TextView title = cache.getTitle();
		TextView ansNum = cache.getAnsNum();
		TextView lastAnsTime = cache.getLastAnsTime();
		TextView lastAnsName = cache.getLastAnsName();
		
		userName.setText(item.userInfo.nick_name);
		location.setText(item.userInfo.location);
		// Non-text fields go through String.valueOf so their raw values show as text.
		hasbaby.setText(String.valueOf(item.userInfo.hasbaby));
		title.setText(item.title);
		ansNum.setText(String.valueOf(item.answerCount));
		// The last answer time is shown as its raw value, with no formatting.
		lastAnsTime.setText(String.valueOf(item.lastAnswerTime));
		lastAnsName.setText(item.lastAnswerUserName);
		
		// the callback locates the avatar view by its item tag
		avator.setTag(item);
		// A non-null return is applied at once below. Otherwise the placeholder stands in until the
		// callback sets the avatar, possibly later.
		Drawable cacheAvator = mAsyncImageLoader.loadDrawable(item.userInfo.profile_img, 
				mContext, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// If the row was recycled for another question, its tag now holds a different item.
				// The lookup then misses, so a late image never lands on the wrong row.
				ImageView imageView = (ImageView) mListView.findViewWithTag(item);
				if(imageView != null && imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		
		if(cacheAvator != null) {
			avator.setImageDrawable(cacheAvator);
		} else {
			avator.setImageResource(R.drawable.user_icon);
		}
		
		return convertView;
	}
	
	/**
	 * View holder for one inflated row: each getter looks up its child by id on first use and
	 * returns the stored view afterwards.
	 */
	class ViewCache {
		private View baseView;
		private ImageView avator;
		private TextView userName;
		private TextView location;
		private TextView hasBaby;
		private TextView title;
		private TextView answerNum;
		private TextView lastAnsTime;
		private TextView lastAnsName;
		
		public ViewCache(View view) {
			baseView = view;
		}
		
		public ImageView getAvator() {
			// findViewById runs only while the field is null, so each child is found at most once
			// per row.
			if(avator == null) {
				avator = (ImageView) baseView.findViewById(R.id.user_avator);
			}
			return avator;
		}
		
		public TextView getUserName() {
			if(userName == null) {
				userName = (TextView) baseView.findViewById(R.id.user_name);
			}
			return userName;
		}
		
		public TextView getLocation() {
			if(location == null) {
				location = (TextView) baseView.findViewById(R.id.user_location);
			}
			return location;
		}
		
		public TextView getHasBaby() {
			if(hasBaby == null) {
				hasBaby = (TextView) baseView.findViewById(R.id.user_hasbaby);
			}
			return hasBaby;
		}
		
		public TextView getTitle() {
			if(title == null) {
				title = (TextView) baseView.findViewById(R.id.question_title);
			}
			return title;
		}
		
		public TextView getAnsNum() {
			if(answerNum == null) {
				answerNum = (TextView) baseView.findViewById(R.id.question_answer_count);
			}
			return answerNum;
		}
		
		public TextView getLastAnsTime() {
			if(lastAnsTime == null) {
				lastAnsTime = (TextView) baseView.findViewById(R.id.question_last_answer_time);
			}
			return lastAnsTime;
		}
		
		public TextView getLastAnsName() {
			if(lastAnsName == null) {
				lastAnsName = (TextView) baseView.findViewById(R.id.question_last_answer_name);
			}
			return lastAnsName;
		}
	}
}
