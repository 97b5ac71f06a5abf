/*
 * Same list with the pull-to-refresh header created in each constructor, after the superclass has
 * added its footer, so both the refresh and load-more paths are active.
 */
package com.valtario.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带下拉刷新头部的 XListView：头部占列表第 0 行，数据从第 1 行开始。
 * 列表在顶部时下拉超过头部高度并松开即回调 onRefresh，刷新完由调用方 stopRefresh。
 */
public class XListViewRefresh extends XListView {

	public XListViewRefresh(Context context) {
		super(context);
		initHeader(context);
	}

	public XListViewRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}
}
