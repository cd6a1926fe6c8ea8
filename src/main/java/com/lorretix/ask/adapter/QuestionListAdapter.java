/*
 * Shows each question in a paged pull-to-refresh list as a row with the asker's name, location,
 * age, post time, question title, answer count and avatar, plus a last-answer line when there is
 * one. Paging and loading come from AbstractPageableAdapter. getView only fills rows, reusing
 * recycled ones through the ViewCache stored in each row's tag. A cached avatar is shown at once;
 * otherwise a placeholder is shown, and the callback later finds the row through the list view by
 * its item tag.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.AsyncImageLoader;

public class QuestionListAdapter extends AbstractPageableAdapter<Base> {
	/**
	 * Kept so the image callback can search the list's rows by tag.
	 */
	private PullToRefreshListView mListView = null;
	private AsyncImageLoader asyncImageLoader;
	private Context mContext;

	public QuestionListAdapter(PullToRefreshListView listView,
			Context context, int loadingViewResourceId,
			int reloadViewResourceId, AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler);
		mContext = context;
		mListView = listView;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCache viewCache;
		// A null convertView means no recycled row is available, so a new row is inflated with no
		// parent and its ViewCache is stored as the tag. A recycled row already carries its
		// ViewCache, which is read back instead.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.question_list_item,
					null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ImageView pic = viewCache.getPic();
		// getItem returns a Base, so the handler behind this adapter must supply QuestionInfo
		// items or the cast fails. item is final so the image callback can capture it.
		final QuestionInfo item = (QuestionInfo) getItem(position);
		TextView userName = viewCache.getUserName();
		userName.setText(item.userInfo.nick_name);
		TextView createTime = viewCache.getCreateTime();
		createTime.setText(AskUtil.timestampToString(item.createTime));
		TextView location = viewCache.getLocation();
		location.setText(item.userInfo.location);
		TextView age = viewCache.getAge();
		age.setText(item.userInfo.age);
		TextView contents = viewCache.getContents();
		contents.setText(item.title);
		TextView count = viewCache.getCount();
		// String.valueOf is needed because TextView.setText(int) would treat the count as a string
		// resource id.
		count.setText(String.valueOf(item.answerCount));
		// tag the image view with its item so the async callback can find it
		pic.setTag(item);
		Drawable cacheImage = asyncImageLoader.loadDrawable(
				item.userInfo.profile_img, mContext, true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView tagImage = (ImageView) mListView
								.findViewWithTag(item);
						if (tagImage != null && imageDrawable != null) {
							tagImage.setImageDrawable(imageDrawable);
						}
					}
				});
		// A recycled row still holds the previous item's picture. When no drawable comes back at
		// once, the user_icon placeholder covers it until the callback supplies the loaded image.
		if (cacheImage != null) {
			pic.setImageDrawable(cacheImage);
		} else {
			pic.setImageResource(R.drawable.user_icon);
		}
		
		LinearLayout lastLayout = viewCache.getLastAnswerLayout();
		// The last-answer block shows only when lastAnswerUserName is non-null and non-empty. The
		// GONE branch is needed because a recycled row may still be VISIBLE from an earlier item.
		// Both strings are filled into resource templates with String.format.
		if(item.lastAnswerUserName != null && !item.lastAnswerUserName.equals("")){
			lastLayout.setVisibility(View.VISIBLE);
			TextView endComeUserName = viewCache.getLastEndUserName();
			endComeUserName.setText(String.format(convertView.getResources().getString(R.string.question_end_come_name_str), item.lastAnswerUserName));
			TextView endComeTime = viewCache.getLastEndTime();
			endComeTime.setText(String.format(convertView.getResources().getString(R.string.question_end_come_time_str), AskUtil.timestampToString(item.lastAnswerTime)));
		}else{
			lastLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds a row's root view and looks up each child the first time its getter is called. The
	 * child is then kept, so later binds of the same recycled row skip findViewById.
	 */
	class ViewCache {

		private View baseView;
		private TextView userName;
		private TextView age;
		private TextView createTime;
		private TextView location;
		private TextView contents;
		private TextView count;
		private ImageView pic;
		private TextView lastEndName;
		private TextView lastEndTime;
		private LinearLayout lastLayout;

		public ViewCache(View view) {
			baseView = view;
		}

		public TextView getUserName() {
			if (userName == null) {
				userName = (TextView) baseView
						.findViewById(R.id.question_user_name);
			}
			return userName;
		}

		public TextView getCreateTime() {
			if (createTime == null) {
				createTime = (TextView) baseView
						.findViewById(R.id.question_create_time);
			}
			return createTime;
		}

		public TextView getLocation() {
			if (location == null) {
				location = (TextView) baseView.findViewById(R.id.user_city);
			}
			return location;
		}

		public TextView getAge() {
			if (age == null) {
				age = (TextView) baseView.findViewById(R.id.user_age);
			}
			return age;
		}

		public TextView getContents() {
			if (contents == null) {
				contents = (TextView) baseView
						.findViewById(R.id.question_content);
			}
			return contents;
		}

		public TextView getCount() {
			if (count == null) {
				count = (TextView) baseView
						.findViewById(R.id.question_answer_count);
			}
			return count;
		}

		public ImageView getPic() {
			if (pic == null) {
				pic = (ImageView) baseView.findViewById(R.id.user_icon);
			}
			return pic;
		}
		
		public TextView getLastEndTime() {
			if (lastEndTime == null) {
				lastEndTime = (TextView) baseView
						.findViewById(R.id.question_end_come_time);
			}
			return lastEndTime;
		}
		
		public TextView getLastEndUserName() {
			if (lastEndName == null) {
				lastEndName = (TextView) baseView
						.findViewById(R.id.question_end_come_name);
			}
			return lastEndName;
		}
		
		public LinearLayout getLastAnswerLayout() {
			if (lastLayout == null) {
				lastLayout = (LinearLayout) baseView
						.findViewById(R.id.question_last_layout);
			}
			return lastLayout;
		}
	}

}
