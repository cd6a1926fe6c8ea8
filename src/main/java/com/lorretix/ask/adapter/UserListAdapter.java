/*
 * Shows each user in a paged pull-to-refresh list as a row with nick name, medal count, location
 * and avatar. Rows are reused through a ViewCache kept as each row's tag. Avatars load through an
 * AsyncImageLoader, with a user_icon placeholder until the callback finds the row by its item tag.
 * The loader and context fields are public, and the ViewCache carries a checkbox slot that
 * UserListMutilselectAdapter fills when it uses this cache for its own rows.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AsyncImageLoader;

public class UserListAdapter extends AbstractPageableAdapter<Base> {
	private PullToRefreshListView mListView = null;
	/**
	 * These two fields are public so subclasses can reassign them; UserListMutilselectAdapter does
	 * so in its constructor that takes a selection list.
	 */
	public AsyncImageLoader asyncImageLoader;
	public Context mContext;

	public UserListAdapter(PullToRefreshListView listView, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler);
		mContext = context;
		mListView = listView;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCache viewCache;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.search_user_list_item, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ImageView pic = viewCache.getPic();
		// The data handler must supply UserInfo items here, or the cast from Base fails.
		final UserInfo item = (UserInfo) getItem(position);
		TextView title = viewCache.getTitle();
		title.setText(item.nick_name);

		TextView count = viewCache.getCount();
		// String.valueOf keeps setText(int) from reading the medal count as a string resource id.
		count.setText(String.valueOf(item.medal_count));

		TextView location = viewCache.getLocation();
		location.setText(item.location);

		// tag the image view with its item so the async callback can find it
		pic.setTag(item);
		// The row is found by comparing its item tag with equals. A recycled row now showing
		// another user is not matched, nor is another row that shares this URL.
		Drawable cacheImage = asyncImageLoader.loadDrawable(item.profile_img,
				mContext, true, new AsyncImageLoader.ImageCallback() {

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
		// Setting user_icon when nothing is returned at once stops a recycled row from showing the
		// previous user's picture.
		if (cacheImage != null) {
			pic.setImageDrawable(cacheImage);
		} else {
			pic.setImageResource(R.drawable.user_icon);
		}

		return convertView;
	}

	class ViewCache {

		private View baseView;
		private TextView title;
		private TextView contents;
		private TextView count;
		private TextView location;
		private ImageView pic;
		/**
		 * Never looked up from the layout here. It stays null until setUserCheck is called, which
		 * the multi-select subclass does when it inflates a row.
		 */
		private CheckBox userCheck;

		public ViewCache(View view) {
			baseView = view;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.tv_vip_title);
			}
			return title;
		}

		public TextView getContents() {
			if (contents == null) {
				contents = (TextView) baseView
						.findViewById(R.id.tv_question_contents);
			}
			return contents;
		}

		public TextView getCount() {
			if (count == null) {
				count = (TextView) baseView.findViewById(R.id.tv_vip_count);
			}
			return count;
		}

		public ImageView getPic() {
			if (pic == null) {
				pic = (ImageView) baseView.findViewById(R.id.icon_pic);
			}
			return pic;
		}

		public TextView getLocation() {
			if (location == null) {
				location = (TextView) baseView
						.findViewById(R.id.tv_vip_location);
			}
			return location;
		}

		public CheckBox getUserCheck() {
			return userCheck;
		}

		public void setUserCheck(CheckBox userCheck) {
			this.userCheck = userCheck;
		}

	}

}
