/*
 * Carries one load's outcome; status starts at -1 and the messages start empty until the task
 * fills them.
 */
package com.lorretix.ask.ui.page;

import java.util.ArrayList;

public class AbstractDataResult<T> {
	public int status;
	public String message;
	public String error;
	public ArrayList<T> values;
	public int maxItems;
	
	public AbstractDataResult() {
		status = -1;
		message = "";
		error = "";
	}
}
