/*
 * Renders transfer orders as rows showing the order id, the source and destination warehouses, a
 * status badge and a date header. getView reuses recycled rows through the ListItemView holder
 * kept in the view tag. A row shows its date only when its day differs from the row above, so the
 * list order decides which rows carry a header. The list is the one passed to the constructor and
 * is read live.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.TransferOrder;

import java.util.List;

/**
 * 调拨单列表的 adapter
 */
public class TransferListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<TransferOrder> listItems;

	public TransferListViewAdapter(Context context, List<TransferOrder> listItems) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.listItems = listItems;
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Changes made to the list object handed to the constructor appear only after this call.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int i) {
		return listItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.order_item_activity, null);
			listItemView.nid = (TextView) convertView.findViewById(R.id.order_no_tv);
			listItemView.date = (TextView) convertView.findViewById(R.id.time_tv);
			listItemView.outWarehouseTV = (TextView) convertView.findViewById(R.id.customer_name_tv);
			listItemView.inWarehouseTV = (TextView) convertView.findViewById(R.id.orgName);
			listItemView.status = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		TransferOrder transferOrder = listItems.get(position);
		listItemView.nid.setText(transferOrder.getId());
		listItemView.outWarehouseTV.setText(context.getString(R.string.warehouse_out) + "：" + Utils.RemoveNull(transferOrder.getOutWarehouseName()));
		listItemView.inWarehouseTV.setText(context.getString(R.string.warehouse_in) + "：" + Utils.RemoveNull(transferOrder.getInWarehouseName()));
		// The badge background resource is chosen from the status id under the transferOrder key.
		listItemView.status.setBackgroundResource(StatusColors.getStatusColor(transferOrder.getStatusId(), "transferOrder"));
		listItemView.status.setText(transferOrder.getStatusName());

		// 与上一行日期相同时不再显示日期
		String time = Utils.getDate(transferOrder.getOrderDate(), "yyyy-MM-dd");
		// Row 0 compares against a single space, so its date is shown; if rows 4 and 5 fall on the
		// same day, row 5 hides its date.
		String timeOld = position > 0 ? Utils.getDate(listItems.get(position - 1).getOrderDate(), "yyyy-MM-dd") : " ";
		if (!timeOld.equals(time)) {
			// Visibility is set in both branches because a recycled row keeps whatever state its
			// previous position left.
			listItemView.date.setVisibility(View.VISIBLE);
			listItemView.date.setText(time);
		} else {
			listItemView.date.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ListItemView {
		public TextView nid, outWarehouseTV, inWarehouseTV;
		public TextView date;
		public TextView status;
	}
}
