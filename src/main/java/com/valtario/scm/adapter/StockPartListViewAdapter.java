/*
 * Shows StockPart rows with goods name, "model/id" and warehouse name, plus a stock column whose
 * form depends on setStockNum. A value of -1 shows the raw quantity, 0 shows an in-stock or
 * out-of-stock label, and a positive value acts as a threshold above which only the in-stock label
 * is shown. refreshAll replaces both the list and the mode at once.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockPart;

import java.math.BigDecimal;
import java.util.List;

public class StockPartListViewAdapter extends BaseAdapter {
	private List<StockPart> listItems;
	private LayoutInflater listContainer;
	/**
	 * Display mode for the stock column. -1 is the default from the two-argument constructor.
	 */
	private int setStockNum = -1;

	public StockPartListViewAdapter(Context context, List<StockPart> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public StockPartListViewAdapter(Context context, List<StockPart> listItems,
			int setStockNum) {

		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.setStockNum = setStockNum;
	}

	@Override
	public int getCount() {
		// The row count is the list size, so the list must be non-null.
		return listItems.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0 for all rows. Callers must read
	 * rows from their own list.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	/**
	 * 刷新方法
	 * 
	 * @param listItems
	 */
	public void refreshAll(List<StockPart> listItems, int stockNum) {
		// The list and the mode change together, and one redraw applies both.
		this.listItems = listItems;
		setStockNum = stockNum;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		ListItemView holder;
		if (arg1 == null) {
			holder = new ListItemView();
			arg1 = listContainer.inflate(R.layout.stock_query_item, null);
			holder.nameTextView = (TextView) arg1.findViewById(R.id.name);
			holder.idTextView = (TextView) arg1.findViewById(R.id.productId);
			holder.numTextView = (TextView) arg1.findViewById(R.id.num);
			holder.partNoTV = (TextView) arg1.findViewById(R.id.partNo);
			arg1.setTag(holder);
		} else {
			holder = (ListItemView) arg1.getTag();
		}

		// getGoods() must be non-null for each row.
		holder.nameTextView.setText(listItems.get(arg0).getGoods().getPartName());
		holder.partNoTV
				.setText(listItems.get(arg0).getGoods().getPnModel() + "" + "/" + listItems.get(arg0).getGoods().getId());
		holder.idTextView.setText(listItems.get(arg0).getWarehouseName());

		if (setStockNum == -1) { // 表示传递过来的库存值不进行任何的处理.
			holder.numTextView
					.setText(listItems.get(arg0).getQtyStock() == null ? ""
							: Utils.getBigDecimalToString(listItems.get(arg0)
									.getQtyStock()));

		} else if (setStockNum == 0) { // 表示正常情况,
			// Mode 0: stock above zero gives the in-stock label. Null, zero or negative stock
			// gives the out-of-stock label.
			if (listItems.get(arg0).getQtyStock() != null
					&& listItems.get(arg0).getQtyStock()
							.compareTo(BigDecimal.ZERO) > 0) {
				holder.numTextView.setText("有货");
			} else {
				holder.numTextView.setText("无货");
			}
		} else if (setStockNum > 0) {
			// Threshold mode, for example setStockNum 5. Stock 8 shows the in-stock label, while 5
			// or 3 shows the actual number, because the comparison is strictly greater. Values
			// below -1 match no branch, so the text keeps whatever it last held.
			if (listItems.get(arg0).getQtyStock() != null
					&& listItems.get(arg0).getQtyStock()
							.compareTo(new BigDecimal(setStockNum)) > 0) {
				holder.numTextView.setText("有货");
			} else {
				holder.numTextView
						.setText(Utils.getBigDecimalToString(listItems.get(arg0)
								.getQtyStock()));
			}
		}
		return arg1;
	}

	/**
	 * Cached child views of one row, stored as the inflated view's tag.
	 */
	static class ListItemView { // 自定义控件集合

		TextView numTextView;

		TextView idTextView;
		TextView partNoTV;
		TextView nameTextView;
	}

}
