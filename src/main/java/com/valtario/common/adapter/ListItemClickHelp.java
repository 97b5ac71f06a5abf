package com.valtario.common.adapter;

import android.view.View;

/**
 * 列表行内控件的点击回调
 */
public interface ListItemClickHelp {

    /**
     * 行内某个控件被点击：item 为行视图，widget 为列表（或控件），which 为被点控件的 id
     */
    void onClick(View item, View widget, int position, int which);

    /**
     * 行内容被点击
     */
    void onClick(View item, int position);

    void onClick(int position, int which);
}
