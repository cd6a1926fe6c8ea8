package com.lorretix.ask.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorretix.ask.R;

/**
 * Drop-down with the two search modes (user, question). Callers attach their own listeners to the
 * options found through getOption.
 */
public class searchPopupWindow extends PopupWindow {

	private View mainView;

	public searchPopupWindow(Context context) {
		super(context);
		mainView = LayoutInflater.from(context).inflate(R.layout.search_popupwindow_menu, null);
		this.setContentView(mainView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is required for outside touches to dismiss the popup on old releases.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setFocusable(true);
	}

	public View getOption(int id) {
		return mainView.findViewById(id);
	}
}
