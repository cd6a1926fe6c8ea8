/*
 * Extends the user list so each row also has a checkbox that adds its user to, or removes it from,
 * a caller-supplied selection list. getView inflates its own row layout and wires the checkbox
 * listener once per inflated row. On every bind it retags the checkbox with the position and sets
 * its checked state from list membership. The avatar callback captures the row's ImageView
 * directly and compares its tag by identity instead of searching the list view.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AsyncImageLoader;

import java.util.ArrayList;

public class UserListMutilselectAdapter extends UserListAdapter {

	private ArrayList<UserInfo> selectInfoList;
	private CheckBox userChecked;

	/**
	 * selectInfoList stays null with this constructor, so checks are not recorded and every row
	 * binds unchecked.
	 */
	public UserListMutilselectAdapter(PullToRefreshListView listView,
			Context context, int loadingViewResourceId,
			int reloadViewResourceId, AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler);
	}

	public UserListMutilselectAdapter(PullToRefreshListView listView,
			Context context, int loadingViewResourceId,
			int reloadViewResourceId, AbstractDataLoaderHandler<Base> handler,
			ArrayList<UserInfo> infoList) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler);
		mContext = context;
		asyncImageLoader = new AsyncImageLoader();
		// The caller's list is kept by reference, so it reflects checks as they happen, and users
		// already in it bind as checked.
		selectInfoList = infoList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewCache viewCache;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.user_list_mutilselect_item, null);
			viewCache = new ViewCache(convertView);
			userChecked = (CheckBox) convertView.findViewById(R.id.user_check);
			// The listener is attached only when a row is inflated and stays with the checkbox
			// through recycling, so it reads the row's current position from the checkbox's tag.
			userChecked
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (selectInfoList != null) {
								UserInfo selectInfo = (UserInfo) getItem((Integer) buttonView.getTag());
								if (isChecked) {
									// The contains checks keep the list free of duplicates and
									// make a repeated check or uncheck do nothing. Matching uses
									// UserInfo's equals.
									if (!selectInfoList.contains(selectInfo)) {
										selectInfoList.add(selectInfo);
									}
								} else {
									if (selectInfoList.contains(selectInfo)) {
										selectInfoList.remove(selectInfo);
									}
								}
							}
						}
					});

			viewCache.setUserCheck(userChecked);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		final ImageView pic = viewCache.getPic();
		UserInfo item = (UserInfo) getItem(position);
		// The tag must be updated before setChecked, because setChecked can fire the listener,
		// which finds its user from the tag. The new state matches list membership, so that call
		// adds or removes nothing.
		viewCache.getUserCheck().setTag(position);
		viewCache.getUserCheck().setChecked(selectInfoList != null && selectInfoList.contains(item));
		TextView title = viewCache.getTitle();
		title.setText(item.nick_name);

		TextView count = viewCache.getCount();
		count.setText(String.valueOf(item.medal_count));

		TextView location = viewCache.getLocation();
		location.setText(item.location);

		// A row recycled for another user carries that user in its tag, so a late image for this
		// one is dropped.
		pic.setTag(item);
		Drawable cacheImage = asyncImageLoader.loadDrawable(item.profile_img,
				mContext, true, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null && pic.getTag() == item) {
							pic.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null) {
			pic.setImageDrawable(cacheImage);
		} else {
			pic.setImageResource(R.drawable.user_icon);
		}

		return convertView;
	}
}
