/*
 * Builds one equal-width tab per ViewPager page, inside a horizontal scroll view. Tapping a tab
 * switches the pager to that page. The pager's page-selected callback then marks that tab as
 * selected and scrolls to center it. setViewPager must be called after the pager has its adapter,
 * and it rebuilds every tab from scratch each time it is called.
 */
package com.valtario.common.pager.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtario.easysales.R;

/**
 * ViewPager 的标签栏：每页一个标签（标题，IconPagerAdapter 时带图标），点击标签切页，切页时选中对应标签。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hides the scrollbar and fills the viewport, so a few tabs stretch across the full width
		// instead of bunching at the left.
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The adapter must already be set, since its page count and titles are read here; a null
	 * adapter throws.
	 */
	public void setViewPager(ViewPager view) {
		// Detaches from the old pager first, so an old pager no longer moves the selection in
		// these tabs.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		mTabLayout.removeAllViews();
		PagerAdapter adapter = view.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_page_indicator_item, mTabLayout, false);
			tab.setText(adapter.getPageTitle(i));
			if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
				// Indexed by getIconLocation: 0 left, 1 top, 2 right, 3 bottom; other slots stay
				// null. A value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
				Drawable[] d = new Drawable[4];
				d[iconAdapter.getIconLocation()] = getResources().getDrawable(iconAdapter.getIconResId(i));
				tab.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the row.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page right away, because no page-change event fires for the
		// page already shown.
		onPageSelected(view.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			if (i == position) {
				// Centers the tab. For example, a 400 px wide view and a tab at left 300 that is
				// 100 wide give 300 - (400 - 100) / 2 = 150.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
