/*
 * A subclass supplies the refreshable view and reports through isReadyForPull whether it sits at
 * its top. Touches go first through onInterceptTouchEvent, which only watches until a mostly
 * downward drag beyond the touch slop starts at the top; from then on onTouchEvent receives the
 * moves and the release. onPull maps the drag distance onto a header state, and updateHeader alone
 * changes mState and the header's look. While refreshing, both touch methods return false so
 * touches pass to the child, until onRefreshComplete resets the header.
 */
package com.lorretix.ask.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretix.ask.R;

/**
 * Vertical layout of a pull header and a refreshable view. Dragging down while the refreshable
 * view is at its top shows the header; releasing past the threshold starts a refresh that lasts
 * until onRefreshComplete(). The header is a sibling of the refreshable view, not part of it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The states run RESET, then PULL_TO_REFRESH and RELEASE_TO_REFRESH in either direction while
	 * dragging, then REFRESHING on a release past the threshold, and back to RESET through
	 * onRefreshComplete; a release short of the threshold goes straight back to RESET.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private View mHeaderView;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderImage;
	private TextView mHeaderText;
	private OnRefreshListener mOnRefreshListener;

	private int mState = STATE_RESET;
	private int mTouchSlop;
	/**
	 * Pull distance in pixels that arms the refresh.
	 */
	private int mThreshold;
	/**
	 * Raw screen coordinates, so the values are not shifted when the header appears and moves the
	 * views.
	 */
	private float mInitialMotionY;
	private float mInitialMotionX;
	/**
	 * True only while the current gesture started, or restarted, with the view at its top.
	 */
	private boolean mTracking = false;
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp rounded to whole pixels: density 2.0 gives 120, density 1.5 gives 90.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

		// Inflated with this as parent only to get layout params; the addView below attaches it
		// first, so the header sits above the refreshable view.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view all the height the header leaves.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// Hides the header from the start; updateHeader never skips RESET, so this call always
		// takes effect.
		updateHeader(STATE_RESET);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view is scrolled to its very top.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		if (mState != STATE_RESET) {
			updateHeader(STATE_RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			// While refreshing, children get every touch and no new pull can start.
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTracking(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				// A gesture that began away from the top restarts tracking from the first move
				// seen at the top, so the pull distance counts from there.
				startTracking(event);
			} else if (!mIsBeingDragged) {
				float dy = event.getRawY() - mInitialMotionY;
				float dx = Math.abs(event.getRawX() - mInitialMotionX);
				// The move must be mostly vertical: dy 30 and dx 10 with a slop of 16 start the
				// drag. Returning true takes the rest of the gesture from the child.
				if (dy > mTouchSlop && dy > dx && isReadyForPull()) {
					mIsBeingDragged = true;
					onPull(dy);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the down event.
			startTracking(event);
			// Returning false when the view is not at its top leaves the gesture to the parent,
			// and this view gets no more of its events.
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			float dy = event.getRawY() - mInitialMotionY;
			// There is no dy > dx test here, since on this path no child took the gesture.
			if (!mIsBeingDragged && dy > mTouchSlop && isReadyForPull()) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				onPull(dy);
			}
			// The move is consumed while tracking, even before a drag has begun.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean handled = mTracking;
			if (mIsBeingDragged) {
				// A cancel skips the final onPull, so the state reached by the last move decides.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					onPull(event.getRawY() - mInitialMotionY);
				}
				// Without a listener, a release past the threshold only resets the header.
				if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					// The state becomes REFRESHING before onRefresh, so a listener that calls
					// onRefreshComplete at once still resets the header.
					updateHeader(STATE_REFRESHING);
					mOnRefreshListener.onRefresh();
				} else {
					updateHeader(STATE_RESET);
				}
			}
			mTracking = false;
			mIsBeingDragged = false;
			return handled;
		}
		return false;
	}

	private void startTracking(MotionEvent event) {
		mInitialMotionY = event.getRawY();
		mInitialMotionX = event.getRawX();
		mIsBeingDragged = false;
		mTracking = isReadyForPull();
	}

	private void onPull(float distance) {
		// Dragging back above the starting point hides the header.
		if (distance <= 0) {
			updateHeader(STATE_RESET);
		} else if (distance >= mThreshold) {
			updateHeader(STATE_RELEASE_TO_REFRESH);
		} else {
			updateHeader(STATE_PULL_TO_REFRESH);
		}
	}

	private void updateHeader(int state) {
		// Repeating a non-reset state skips the redraw; RESET is always applied again.
		if (state == mState && state != STATE_RESET) {
			return;
		}
		mState = state;
		boolean refreshing = state == STATE_REFRESHING;
		mHeaderView.setVisibility(state == STATE_RESET ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mHeaderImage.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// The up arrow shows only in the release state; the other states use the down arrow,
		// hidden while refreshing.
		mHeaderImage.setImageResource(state == STATE_RELEASE_TO_REFRESH ? R.drawable.pulltorefresh_up_arrow
				: R.drawable.pulltorefresh_down_arrow);
		if (refreshing) {
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		} else if (state == STATE_RELEASE_TO_REFRESH) {
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
		} else {
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		}
	}
}
