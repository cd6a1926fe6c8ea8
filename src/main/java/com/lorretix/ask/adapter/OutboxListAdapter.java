/*
 * Shows sent messages with the inbox row binding, changing only the row layout it passes to the
 * package-private parent constructor; items are still cast to Message and bound by the same
 * getView.
 */
package com.lorretix.ask.adapter;

import android.content.Context;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.widget.PullToRefreshListView;

/**
 * Pageable adapter for sent messages: recipient nick, time and content, in outbox_list_item.
 */
public class OutboxListAdapter extends InboxListAdapter {

	public OutboxListAdapter(PullToRefreshListView listView, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler, R.layout.outbox_list_item);
	}
}
