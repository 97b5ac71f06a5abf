/*
 * Lists stock warnings, one row per GoodsControl, showing part name, part id, warehouse name and
 * the warning text. The list is held by reference and refresh only redraws, so callers must update
 * that same list before calling it.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.GoodsControl;
import com.valtario.easysales.R;

import java.util.ArrayList;

/**
 * 库存预警适配器
 */
public class StockWarningAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<GoodsControl> goodsControls;

	public StockWarningAdatper(Context context, ArrayList<GoodsControl> goodsControls) {
		this.goodsControls = goodsControls;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsControls.size();
	}

	@Override
	public Object getItem(int i) {
		return goodsControls.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			// Views are looked up only for newly inflated rows; recycled rows reuse the holder
			// stored in the tag.
			convertView = inflater.inflate(R.layout.stock_warning_item, null);
			holderView.partNameTV = (TextView) convertView.findViewById(R.id.part_name_tv);
			holderView.partNoTV = (TextView) convertView.findViewById(R.id.part_no_tv);
			holderView.warehouseTV = (TextView) convertView.findViewById(R.id.warehouse_tv);
			holderView.warningTV = (TextView) convertView.findViewById(R.id.warning_tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Each entry's goods object is read without a null check, so every item must carry one.
		GoodsControl goodsControl = goodsControls.get(position);
		holderView.partNameTV.setText(goodsControl.getGoods().getPartName());
		holderView.partNoTV.setText(goodsControl.getGoods().getId());
		holderView.warehouseTV.setText(goodsControl.getWarehouseName());
		// The warning is shown as given; no formatting or colour is applied here.
		holderView.warningTV.setText(goodsControl.getWarning());
		return convertView;
	}

	static class HolderView {
		TextView partNameTV, partNoTV, warehouseTV, warningTV;
	}
}
