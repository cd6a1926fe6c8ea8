/*
 * Binds Message items into list rows for a paging list; loading, footers and paging come from
 * AbstractPageableAdapter. getView reuses recycled rows through a ViewCache kept as the row's tag,
 * so the three findViewById lookups run once per inflated row rather than once per bind. A
 * package-private constructor lets a subclass swap the row layout while keeping the same binding.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.Message;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskUtil;

/**
 * Pageable adapter for received messages: sender nick, time and content. Items are cast to
 * Message. OutboxListAdapter shows sent messages the same way in its own row layout.
 */
public class InboxListAdapter extends AbstractPageableAdapter<Base> {
	private Context mContext;
	private int mItemLayout = R.layout.inbox_list_item;

	public InboxListAdapter(PullToRefreshListView listView, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler);
		mContext = context;
	}

	/**
	 * The layout is assigned after the delegated constructor returns, replacing the default set by
	 * the field initializer.
	 */
	InboxListAdapter(PullToRefreshListView listView, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<Base> handler, int itemLayout) {
		this(listView, context, loadingViewResourceId, reloadViewResourceId, handler);
		mItemLayout = itemLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// A null convertView means no recycled row, so one is inflated and given its cache.
		// Otherwise the tag set here is read back, which requires every row to come from this
		// adapter.
		if (convertView == null) {
			convertView = View.inflate(mContext, mItemLayout, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		// getItem returns Base, so any item that is not a Message throws ClassCastException here.
		Message item = (Message) getItem(position);
		viewCache.userName.setText(item.nickName);
		viewCache.time.setText(AskUtil.timestampToString(item.createTime));
		viewCache.content.setText(item.content);
		return convertView;
	}

	/**
	 * Both row layouts must define tv_username, tv_time and tv_content; a missing id leaves a null
	 * field that fails on setText.
	 */
	static class ViewCache {
		TextView userName;
		TextView time;
		TextView content;

		ViewCache(View view) {
			userName = (TextView) view.findViewById(R.id.tv_username);
			time = (TextView) view.findViewById(R.id.tv_time);
			content = (TextView) view.findViewById(R.id.tv_content);
		}
	}
}
