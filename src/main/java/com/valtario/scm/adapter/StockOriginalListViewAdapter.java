/*
 * Shows StockOriginal stock rows in a list. Each row shows the part name with its unit,
 * "model/record id", warehouse name, an audit badge from statusId, and a quantity. For parts with
 * serial numbers enabled, the quantity is the number of entries in the part's SN list rather than
 * its book stock. refreshAll swaps in a new list and redraws.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockOriginal;

import java.util.List;

public class StockOriginalListViewAdapter extends BaseAdapter {
	private List<StockOriginal> listItems;
	private LayoutInflater listContainer;

	public StockOriginalListViewAdapter(Context context,
			List<StockOriginal> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	/**
	 * The row count is the list size, so the list must be non-null.
	 */
	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0 for all rows. Callers must index
	 * the list themselves.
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
	 * @param listItems
	 */
	public void refreshAll(List<StockOriginal> listItems) {
		// Replaces the list reference and redraws; the list is not copied.
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		ListItemView holder;
		// View-holder pattern: the views of a new row are looked up once and cached in its tag for
		// reuse.
		if (arg1 == null) {
			holder = new ListItemView();
			
			arg1 = listContainer.inflate(R.layout.stock_query_item, null);
			
			holder.nameTextView = (TextView) arg1.findViewById(R.id.name);
			holder.idTextView = (TextView) arg1.findViewById(R.id.productId);
			holder.numTextView = (TextView) arg1.findViewById(R.id.num);
			holder.partNoTV = (TextView) arg1.findViewById(R.id.partNo);
			holder.sn_iv=(ImageView)arg1.findViewById(R.id.sn_iv);
			holder.statusTv=(TextView)arg1.findViewById(R.id.status);
			arg1.setTag(holder);
		} else {
			holder = (ListItemView) arg1.getTag();
		}
        // The unit is added in parentheses when present, for example a part "Bolt" with unit "pcs"
        // shows "Bolt(pcs)".
        if(!Utils.isEmpty(listItems.get(arg0).getUnitName())){
			holder.nameTextView.setText(listItems.get(arg0).getPartName() + "("+listItems.get(arg0).getUnitName()+")");
		}else {
			holder.nameTextView.setText(listItems.get(arg0).getPartName());
		}
		holder.partNoTV.setText(listItems.get(arg0).getPnModel()+"/"+listItems.get(arg0).getPartRecId());
		holder.idTextView.setText(listItems.get(arg0).getWarehouseName());



		// statusId "Y" and "N" each get their own label and background. Empty or any other value
		// hides the badge, which also clears a badge left on a recycled row.
		if(TextUtils.isEmpty(listItems.get(arg0).getStatusId())){
			holder.statusTv.setVisibility(View.GONE);
		}else {
			if(listItems.get(arg0).getStatusId().equals("Y")){
				holder.statusTv.setText("已审核");
				holder.statusTv.setBackgroundResource(R.drawable.status_complete_textview_style);
				holder.statusTv.setVisibility(View.VISIBLE);
			}else if(listItems.get(arg0).getStatusId().equals("N")){
				holder.statusTv.setText("未审核");
				holder.statusTv.setBackgroundResource(R.drawable.status_audit_textview_style);
				holder.statusTv.setVisibility(View.VISIBLE);
			}else {
				holder.statusTv.setVisibility(View.GONE);
			}
		}
		// A missing flag or any value other than "Y" means no serial numbers. The row then shows
		// book stock, or empty text when stock is null.
		if (TextUtils.isEmpty(listItems.get(arg0).getEnableSn()) || ! "Y".equals(listItems.get(arg0).getEnableSn())) {
			holder.sn_iv.setVisibility(View.GONE);
			holder.numTextView.setText(listItems
					.get(arg0).getQtyStock() == null ? "" : ""
					+ Utils.getBigDecimalToString(listItems
					.get(arg0).getQtyStock()));
		} else {
			holder.sn_iv.setVisibility(View.VISIBLE);
			// Serial parts show the serial count. For example, five entries show "5", and a null
			// or empty list shows "0".
			if(listItems.get(arg0).getSnList() != null && listItems.get(arg0).getSnList().size()>0) {
				holder.numTextView.setText(""+listItems.get(arg0).getSnList().size());
			} else{
				holder.numTextView.setText("0");
			}
		}

		return arg1;
	}

	/**
	 * Cached child views of one row, stored as the inflated view's tag.
	 */
	static class ListItemView { // 自定义控件集合
		TextView nameTextView;
		TextView numTextView;
		TextView idTextView;
		TextView partNoTV;
		ImageView sn_iv;
		TextView statusTv;
	}

}
