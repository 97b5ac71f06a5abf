/*
 * Shows one goods row: the constructor inflates goodspack_goods_item into this layout and writes
 * the given name into its name_tv text view; the context is stored but not read again here.
 */
package com.valtario.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.easysales.R;

/**
 * 商品
 *
 */
public class GoodsLayout extends LinearLayout {
	TextView nameTextView;
	Context context;
	public GoodsLayout(Context context, AttributeSet attrs,String name) {
		super(context, attrs);
		this.context = context;
        LayoutInflater.from(context).inflate(R.layout.goodspack_goods_item, this, true);
        nameTextView = (TextView) findViewById(R.id.name_tv);
        nameTextView.setText(name);
	}

}
