package com.valtario.common.pager.weight;

/**
 * 为 TabPageIndicator 的每个标签提供图标的 PagerAdapter。
 */
public interface IconPagerAdapter {
	/**
	 * 第 index 页的图标资源，0 表示没有图标
	 */
	int getIconResId(int index);

	/**
	 * 图标相对文字的位置：0 左，1 上，2 右，3 下
	 */
	int getIconLocation();

	int getCount();
}
