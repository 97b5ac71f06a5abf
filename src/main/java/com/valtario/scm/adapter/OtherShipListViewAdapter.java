/*
 * Binds other-outbound orders to rows of the same order_item_activity layout that sales orders
 * use. The warehouse name goes in the organisation slot and the buyer name in the customer slot.
 * Rows reuse a ListItemView holder stored as the view tag. A date header appears only where the
 * order day changes from the row above.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.OtherShip;

import java.util.List;

/**
 * 其他出库单的 adapter
 */
public class OtherShipListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<OtherShip> listItems;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public OtherShipListViewAdapter(Context context, List<OtherShip> listItems) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.listItems = listItems;
	}

	/**
	 * 刷新列表
	 */
	public void refresh(){
		// Only redraws. The adapter keeps the list reference given to the constructor, so callers
		// change that list in place before calling this.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.order_item_activity, null);

			listItemView.nid = (TextView) convertView.findViewById(R.id.order_no_tv);
			listItemView.date = (TextView) convertView.findViewById(R.id.time_tv);
			listItemView.warehouseTextView = (TextView) convertView.findViewById(R.id.orgName);
			listItemView.customerTV = (TextView) convertView.findViewById(R.id.customer_name_tv);
			listItemView.status = (TextView) convertView.findViewById(R.id.status_tv);
			listItemView.rl = (RelativeLayout)convertView.findViewById(R.id.rl);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.nid.setText(listItems.get(position).getId());
		listItemView.warehouseTextView.setText(listItems.get(position).getWarehouseName());
		// The customer line is always made visible here, because other adapters may hide it in the
		// same layout.
		listItemView.customerTV.setVisibility(View.VISIBLE);
		listItemView.customerTV.setText(listItems.get(position).getBuyerName());
		// The status background comes from StatusColors with the otherShip scheme.
		listItemView.status.setBackgroundResource(StatusColors.getStatusColor(listItems.get(position).getStatusId(), "otherShip"));
		listItemView.status.setText(listItems.get(position).getStatusName());

		// A day header shows only when this order's yyyy-MM-dd string differs from the previous
		// row's, and row 0 compares against a single space. For days A, A, B, rows 0 and 2 show
		// it.
		String time = Utils.getDate(listItems.get(position).getOrderDate(), "yyyy-MM-dd");
		String timeOld = "";
		if (position - 1 >= 0)
			timeOld = Utils.getDate(listItems.get(position - 1).getOrderDate(), "yyyy-MM-dd");
		else
			timeOld = " ";
		if (!timeOld.equals(time)) {
			listItemView.date.setVisibility(View.VISIBLE);
			listItemView.date.setText(time);
		} else {
			listItemView.date.setVisibility(View.GONE);
		}

		return convertView;
	}


	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView nid, warehouseTextView, customerTV;
		public TextView date;
		public TextView status;
		RelativeLayout rl;
	}

}
