/*
 * Adds load-more to a ListView through a footer view whose content shows only while load-more is
 * enabled, plus a touch handler that counts upward drag at the list's end. Releasing after more
 * than 50 dp of that drag, or tapping the footer, calls onLoadMore once, and later calls are
 * blocked until stopLoadMore. The same handler also drives an optional pull-to-refresh header,
 * which stays null unless initHeader is called. The header's state follows the pull distance, and
 * on release it either starts refreshing or collapses to zero height.
 */
package com.valtario.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.easysales.R;

/**
 * 上拉加载更多的 ListView：列表到底后继续上拉或点击底部“查看更多”时回调 onLoadMore，
 * 加载完由调用方 stopLoadMore。底部内容（xlistview_footer_content）被隐藏时不再加载。
 * 子类 XListViewRefresh 另加下拉刷新的头部。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final static float OFFSET_RADIO = 1.8f; // 拖动距离与头部伸出的比例
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉多少 dp 后加载更多

	protected IXListViewListener mListViewListener;
	/**
	 * -1 means no previous Y is known; it is set between gestures so the next move starts with a
	 * delta of 0.
	 */
	private float mLastY = -1;

	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable(true).
	 */
	private boolean mPullLoading;
	/**
	 * Upward finger travel in pixels while the last position is visible; it is reset on each down
	 * and on release.
	 */
	private float mPullUp;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	/**
	 * Current visible header height in pixels, never negative; it is compared with
	 * mHeaderViewHeight to decide between ready and refresh.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing;

	public XListView(Context context) {
		super(context);
		initFooter(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private void initFooter(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		// Added as a non-selectable footer with no data, so it is always the last adapter position
		// and getCount includes it.
		addFooterView(footer, null, false);
	}

	/**
	 * 加上下拉刷新的头部
	 */
	protected void initHeader(Context context) {
		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// Added as a non-selectable header row, so it takes position 0 and data rows start at 1.
		addHeaderView(mHeaderView, null, false);
	}

	/**
	 * 开启或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again clears the loading flag and the footer hint, so a load still in
			// progress is treated as finished.
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 下拉刷新结束
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	private void startLoadMore() {
		// Ignored when load-more is disabled, already running, or the footer content is hidden.
		if (!mEnablePullLoad || mPullLoading || mFooterContent.getVisibility() != View.VISIBLE) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag are clamped to 0.
		mHeaderHeight = Math.max(height, 0);
		mHeaderView.setVisiableHeight(mHeaderHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Covers a move with no recorded down, such as after a child took the down event,
				// so the first delta is 0.
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mHeaderView != null && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderHeight > 0 || deltaY > 0)) {
					// 列表在顶部时下拉，头部随手指伸出
					setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
					// Dividing by 1.8 makes the header grow slower than the finger, so 90 px of
					// downward drag adds 50 px; past the header's full height the state shows
					// ready, and a release then refreshes.
					mHeaderView.setState(mHeaderHeight > mHeaderViewHeight ? XListViewHeader.STATE_READY
							: XListViewHeader.STATE_NORMAL);
					// Selecting row 0 keeps the list pinned to the top while the header stretches.
					setSelection(0);
				} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
					// Upward moves give negative deltas, so subtracting adds to the travel.
					mPullUp -= deltaY;
				}
				break;
			// Any action other than down and move ends the gesture here.
			default:
				mLastY = -1;
				if (mHeaderView != null && !mPullRefreshing && mHeaderHeight > 0) {
					// A release past full height starts refreshing and holds the header at exactly
					// its full height until stopRefresh; a shorter pull snaps it closed.
					if (mHeaderHeight > mHeaderViewHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						setHeaderHeight(mHeaderViewHeight);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
				}
				// The threshold is 50 dp in pixels; at density 3 it takes more than 150 px of
				// upward drag.
				if (mPullUp > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density) {
					startLoadMore();
				}
				mPullUp = 0;
				break;
		}
		// The event always continues to ListView, so normal scrolling still happens.
		return super.onTouchEvent(ev);
	}
}
