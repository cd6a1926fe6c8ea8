package com.lorretix.ask.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorretix.ask.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging list adapter. The loading and reload views are ListView footers, never adapter rows, so
 * getCount() is the item count. The first load is started from the constructor; the next page is
 * requested when the loading footer scrolls into view.
 */
public abstract class AbstractPageableAdapter<T> extends BaseAdapter implements
		AbsListView.OnScrollListener, AbstractDataLoaderHandler.DataLoadedCallback<T> {

	private List<T> mList = new ArrayList<T>();
	private PullToRefreshListView mListView;
	private AbstractDataLoaderHandler<T> mLoader;
	private View mLoadingView;
	private View mReloadingView;
	private boolean mLoadingShown = false;
	private boolean mReloadingShown = false;

	public AbstractPageableAdapter(PullToRefreshListView view, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<T> loader) {
		mListView = view;
		mLoader = loader;
		LayoutInflater inflater = LayoutInflater.from(context);
		ListView listView = view.getRefreshableView();
		mLoadingView = inflater.inflate(loadingViewResourceId, listView, false);
		mReloadingView = inflater.inflate(reloadViewResourceId, listView, false);
		// Must stay last: the loader may call back at once (footer or cached values).
		if (mLoader != null) {
			mLoader.getValues(this);
		}
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void dataLoaded(ArrayList<T> values) {
		if (values != null) {
			mList.addAll(values);
		}
		notifyDataSetChanged();
	}

	@Override
	public void refreshTop(ArrayList<T> values) {
		if (values != null) {
			mList.addAll(values);
		}
		notifyDataSetChanged();
		mListView.onRefreshComplete();
	}

	@Override
	public void remove(int position) {
		if (position >= 0 && position < mList.size()) {
			mList.remove(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
		// Back in the first-load state: the loading footer lets the reloaded list page again.
		showLoading(true);
	}

	@Override
	public void showLoading(boolean force) {
		if (force == mLoadingShown) {
			return;
		}
		ListView listView = mListView.getRefreshableView();
		if (force) {
			// The reload footer, when shown, stays below the loading one.
			if (mReloadingShown) {
				listView.removeFooterView(mReloadingView);
			}
			listView.addFooterView(mLoadingView, null, false);
			if (mReloadingShown) {
				listView.addFooterView(mReloadingView, null, false);
			}
		} else {
			listView.removeFooterView(mLoadingView);
		}
		mLoadingShown = force;
	}

	@Override
	public void showReloading(boolean force) {
		if (force == mReloadingShown) {
			return;
		}
		ListView listView = mListView.getRefreshableView();
		if (force) {
			listView.addFooterView(mReloadingView, null, false);
		} else {
			listView.removeFooterView(mReloadingView);
		}
		mReloadingShown = force;
	}

	@Override
	public View getReloadingView() {
		return mReloadingView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextIfReady();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			loadNextIfReady();
		}
	}

	private void loadNextIfReady() {
		// A hidden loading footer means the last page was reached or a request failed.
		if (mLoader != null && mLoadingShown && mLoader.canLoading()) {
			mLoader.getNext(this);
		}
	}
}
