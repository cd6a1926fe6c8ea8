package com.lorretix.ask.ui.page;

import android.view.View;

import java.util.ArrayList;

/**
 * Use this interface to communicate with asynctask to execute
 * get first page and next page
 */
public interface AbstractDataLoaderHandler<T> {

	/**
	 * Status codes passed through AbstractDataResponseHandler. LorretixBaseAsyncTask uses the
	 * FIRST codes only for FIRST_LOADING, and REQUEST_SUCCESS or REQUEST_FAILED for next-page and
	 * pull-down loads.
	 */
	public static final int FIRST_START = 0;
	public static final int REQUEST_FIRST_SUCCESS = 1; // 首次请求成功
	public static final int REQUEST_SUCCESS = 2; // 非首次请求成功
	public static final int REQUEST_FIRST_FAILED = 3; // 首次请求失败
	public static final int REQUEST_FAILED = 4; // 非首次请求失败
	
	void getValues(DataLoadedCallback<T> callback);
	void getNext(DataLoadedCallback<T> callback);
	boolean canLoading();
	String getName();

	/**
	 * The loader pushes pages and loading or reloading state into the adapter through this
	 * callback.
	 */
	interface DataLoadedCallback<T> {
		void dataLoaded(ArrayList<T> values); // next page data available
		void refreshTop(ArrayList<T> values); // first page data available
		void remove(int position); // remove data from adapter
		void clear(); // clear original data
		void showLoading(boolean force); // show loading view
		void showReloading(boolean force); // show reloading view
		View getReloadingView(); // the reload view
	}
}
