/*
 * Implemented by a screen to receive clicks on a control inside list rows.
 */
package com.valtario.common.util;

/**
 * 列表项中控件的点击回调，position 为该项的位置
 */
public interface IListItemClick {
	void onClick(int position);
}
