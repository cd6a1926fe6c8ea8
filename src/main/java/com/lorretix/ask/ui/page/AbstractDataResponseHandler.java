package com.lorretix.ask.ui.page;

/**
 * uses this response object to communicate with 
 * the ui activity or fragment
 */
public interface AbstractDataResponseHandler<T> {
	
	/**
	 * result of a first or next page request
	 * @param status
	 * @param result
	 */
	void resultAvailable(int status, T result);
	/**
	 * result of a pull-down refresh
	 * @param status
	 * @param result
	 */
	void resultTopAvailable(int status, T result);
}
