/*
 * Footer row for XListView with a clickable content area that switches between a hint and a
 * progress bar. setShown uses GONE, so a hidden footer takes no height. setLoading shows exactly
 * one of the progress bar and the hint.
 */
package com.calnelia.husonguser.xlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelia.husonguser.R;

/** XListView的加载更多脚 */
public class XListViewFooter extends LinearLayout {
	private View mContent;
	private View mProgressBar;
	private View mHintView;

	public XListViewFooter(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = view.findViewById(R.id.xlistview_footer_content);
		mProgressBar = view.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = view.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setLoading(boolean loading) {
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	public void setShown(boolean shown) {
		mContent.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setOnContentClickListener(View.OnClickListener l) {
		mContent.setOnClickListener(l);
	}
}
