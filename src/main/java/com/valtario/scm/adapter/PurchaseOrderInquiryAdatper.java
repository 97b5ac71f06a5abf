/*
 * Lists purchase orders using the same row layout and day-header rule as the inbound order
 * adapter. Each row shows the order number, vendor, warehouse, and a status label coloured through
 * StatusColors under the purchaseOrder key. refresh only redraws the list held since construction,
 * so changes must be made to that same list.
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
import com.valtario.scm.bean.PurchaseOrder;

import java.util.ArrayList;

/**
 * 采购订单查询适配器
 */
public class PurchaseOrderInquiryAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PurchaseOrder> purchaseOrders;

	public PurchaseOrderInquiryAdatper(Context context, ArrayList<PurchaseOrder> purchaseOrders) {
		this.purchaseOrders = purchaseOrders;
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
		return purchaseOrders.size();
	}

	@Override
	public Object getItem(int i) {
		return purchaseOrders.get(i);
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
			convertView = inflater.inflate(R.layout.order_item_activity, null);
			holderView.orderNoTV = (TextView) convertView.findViewById(R.id.order_no_tv);
			holderView.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			holderView.vendorTV = (TextView) convertView.findViewById(R.id.customer_name_tv);
			// The warehouse name goes into the view with id orgName, not the view the inbound
			// adapter uses for it.
			holderView.warehouseTV = (TextView) convertView.findViewById(R.id.orgName);
			holderView.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		PurchaseOrder order = purchaseOrders.get(position);
		holderView.orderNoTV.setText(order.getId());
		holderView.vendorTV.setText(order.getVendorName());
		holderView.warehouseTV.setText(order.getWarehouseName());
		holderView.statusTV.setText(order.getStatusName());
		// StatusColors returns a resource id for this status and key, which becomes the label's
		// background.
		holderView.statusTV.setBackgroundResource(StatusColors.getStatusColor(order.getStatusId(), "purchaseOrder"));
		// 与上一条日期不同时才显示日期
		String time = Utils.getDate(order.getOrderDate(), "yyyy-MM-dd");
		// For row 0 the previous date is a single space, so its header shows. For later rows a
		// header shows only when the day changes from the row directly above.
		String str = " ";
		if (position - 1 >= 0) {
			str = Utils.getDate(purchaseOrders.get(position - 1).getOrderDate(), "yyyy-MM-dd");
		}
		if (!str.equals(time)) {
			holderView.timeTV.setVisibility(View.VISIBLE);
			holderView.timeTV.setText(time);
		} else {
			// A recycled row must be hidden explicitly, or an old header would stay visible.
			holderView.timeTV.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class HolderView {
		TextView orderNoTV, timeTV, vendorTV, warehouseTV, statusTV;
	}
}
