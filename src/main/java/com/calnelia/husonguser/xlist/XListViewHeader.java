/*
 * Header row for XListView whose visible height the list sets directly during a pull. The inflated
 * container starts at height 0 and is kept bottom-aligned, so as it grows the content appears from
 * the bottom edge. The content's layout height is the threshold the list compares against when
 * deciding READY and refreshing.
 */
package com.calnelia.husonguser.xlist;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelia.husonguser.R;

/** XListView的下拉刷新头 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header closed until the list calls setVisibleHeight.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		// READY flips the arrow 180 degrees, and REFRESHING swaps the arrow for the spinner.
		// INVISIBLE keeps the arrow's space, so the row does not shift. Any other value is treated
		// like NORMAL.
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}

	/** 刷新时停留的高度 */
	public int getContentHeight() {
		// Returns the height from the layout params, that is, the value set in the layout rather
		// than a measured size.
		return mContent.getLayoutParams().height;
	}

	public void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag stops at fully closed.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}
}
