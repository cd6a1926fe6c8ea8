/*
 * go2Show turns each queued keyword into a TextView child with a random text size from 14 to 22 sp
 * and a random horizontal fraction, then empties the queue. onLayout divides the inner height into
 * equal rows, one per child in add order, and places each child at its fraction of the free width,
 * centred vertically in its row. Measuring is left to FrameLayout. Keywords fed after go2Show wait
 * in the queue until the next call.
 */
package com.lorretix.ask.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows fed keywords as clickable TextViews scattered over the view, one per row with a random
 * horizontal offset and text size. Positions are computed in onLayout, so go2Show may be called
 * before the view is measured; its animation type is not used.
 */
public class KeywordsFlow extends FrameLayout {

	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 22;

	private final List<String> mQueue = new ArrayList<String>();
	/**
	 * Holds one value in [0, 1) per child, at the child's index; go2Show fills it in step with
	 * addView.
	 */
	private final List<Float> mOffsets = new ArrayList<Float>();
	private final Random mRandom = new Random();
	private View.OnClickListener mItemClickListener;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keywords show at once: there is no animation to time. */
	public void setDuration(long duration) {
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		mItemClickListener = listener;
	}

	public boolean feedKeyword(String keyword) {
		// Null, empty and whitespace-only keywords are refused with false; duplicates are
		// accepted.
		if (keyword == null || keyword.trim().length() == 0) {
			return false;
		}
		mQueue.add(keyword);
		return true;
	}

	public boolean go2Show(int animType) {
		if (mQueue.isEmpty()) {
			return false;
		}
		// Replaces the previous batch entirely rather than adding to it.
		removeAllViews();
		mOffsets.clear();
		for (String keyword : mQueue) {
			TextView tv = new TextView(getContext());
			tv.setText(keyword);
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_MIN + mRandom.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			tv.setClickable(true);
			// Each child gets the listener set at this moment; a later setOnItemClickListener does
			// not reach children that already exist.
			tv.setOnClickListener(mItemClickListener);
			mOffsets.add(mRandom.nextFloat());
			addView(tv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		mQueue.clear();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int width = right - left - getPaddingLeft() - getPaddingRight();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		// Integer division: a height of 400 with 3 children gives rows of 133. With more children
		// than pixels the row height is 0 and the children overlap.
		int rowHeight = height / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// A child with no stored offset is centred with 0.5.
			float offset = i < mOffsets.size() ? mOffsets.get(i) : 0.5f;
			// For example, width 300, child width 100 and offset 0.25 give left padding plus 50. A
			// child wider than the space sits at the left padding.
			int l = getPaddingLeft() + (int) (Math.max(0, width - cw) * offset);
			// With rowHeight 133 and child height 40, row i starts at top padding + i*133 + 46.
			int t = getPaddingTop() + i * rowHeight + Math.max(0, (rowHeight - ch) / 2);
			child.layout(l, t, l + cw, t + ch);
		}
	}
}
