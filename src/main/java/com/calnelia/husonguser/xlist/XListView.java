/*
 * Adds pull-to-refresh and load-more to a ListView. A header's visible height follows the finger,
 * and a footer loads on tap or when scrolling stops at the bottom. Releasing the header past its
 * content height switches to refreshing and calls onRefresh, and the caller ends it with
 * stopRefresh. Loading more pairs startLoadMore with stopLoadMore in the same way. The id from
 * setXListViewListener is passed back in every callback, so one listener can serve several lists.
 */
package com.calnelia.husonguser.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 下拉刷新、上拉加载更多的ListView（自带一行刷新头，位置需减1） */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag damping: an 18 px finger move grows the header by (int)(18 / 1.8) = 10 px.
	 */
	private final static float OFFSET_RATIO = 1.8f;

	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private int mId;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	/**
	 * -1 means no gesture has started. A MOVE with no DOWN before it takes its own position as the
	 * start.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The list listens to its own scrolling. The override below only stores an outside
		// listener, which these callbacks then forward to.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.setShown(false);
		mFooterView.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, on the first setAdapter and ahead of super.setAdapter, so the
		// list's header/footer wrapper includes it.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListViewListener = l;
		mId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setShown(enable);
		// Re-enabling also clears any load that was left in progress.
		if (enable) {
			mPullLoading = false;
			mFooterView.setLoading(false);
		}
	}

	public void setRefreshTime() {
		mHeaderView.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** 脚显示为加载中（数据由调用者自己加载） */
	public void startLoadMore() {
		if (mEnablePullLoad) {
			mPullLoading = true;
			mFooterView.setLoading(true);
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setLoading(false);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisibleHeight(0);
	}

	private void loadMore() {
		// Ignores the call while loading is off or a load is already running, so each load
		// triggers at most one onLoadMore.
		if (mEnablePullLoad && !mPullLoading) {
			startLoadMore();
			if (mListViewListener != null) {
				mListViewListener.onLoadMore(mId);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Movement is measured between successive events, not from the DOWN point.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header only reacts at the top of the list, and only when it is already open or
			// the finger moves down. Pushing up shrinks it, and the header clamps the height at 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				if (!mPullRefreshing) {
					mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
							? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				}
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && mHeaderView.getVisibleHeight() > 0) {
				// Refresh starts only when the header is released above its content height and no
				// refresh is running. The header then rests at the content height while
				// refreshing, or collapses to 0.
				if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh(mId);
					}
				}
				mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer, so this fires when the footer row is on
		// screen as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
