/*
 * Lets the list size itself to its full content height instead of scrolling internally.
 */
package com.valtario.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 报表表格：在滚动视图中展开全部行的列表
 */
public class ReportListView extends ListView {

    public ReportListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 (536870911, the largest size that fits beside the
        // two mode bits) lets the list report the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
