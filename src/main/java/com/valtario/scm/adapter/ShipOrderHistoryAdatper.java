/*
 * Lists shipment orders grouped by creation day. Each row shows the relation number, buyer, start
 * order type and number, and warehouse name, plus a date header only when its day differs from the
 * row directly above. Grouping compares neighbours only, so orders of the same day form one group
 * only when they are adjacent in the list. updateListView swaps in a new list, and refresh redraws
 * after the caller changes the current list in place.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.ShipOrder;

import java.util.ArrayList;

public class ShipOrderHistoryAdatper extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so refresh() shows edits the caller makes to this same list.
	 */
	private ArrayList<ShipOrder> shipOrders;

	public ShipOrderHistoryAdatper(Context context, ArrayList<ShipOrder> shipOrders) {

		this.shipOrders = shipOrders;
		inflater = LayoutInflater.from(context);
	}

	public void updateListView(ArrayList<ShipOrder> shipOrders) {

		this.shipOrders = shipOrders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return shipOrders.size();
	}

	@Override
	public Object getItem(int position) {

		// Unlike some sibling adapters, this returns the actual ShipOrder at the position.
		return shipOrders.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void refresh() {

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			view = inflater.inflate(R.layout.order_item_activity, null);
			holderView.orderNoTV = (TextView) view.findViewById(R.id.order_no_tv);
			holderView.customerNameTV = (TextView) view.findViewById(R.id.customer_name_tv);
			holderView.timeTV = (TextView) view.findViewById(R.id.time_tv);
			holderView.orgNameTV = (TextView) view.findViewById(R.id.orgName);
			holderView.statusTV = (TextView) view.findViewById(R.id.status_tv);
			holderView.printImg = (ImageView) view.findViewById(R.id.print_img);
			holderView.rl = (RelativeLayout) view.findViewById(R.id.rl);
			holderView.fromOrderTV = (TextView) view.findViewById(R.id.approvalName_tv);
			view.setTag(holderView);
		} else {
			view = convertView;
			holderView = (HolderView) view.getTag();
		}
		// Padding is in pixels and is set on every bind, whether the row is new or recycled.
		holderView.rl.setPadding(15, 15, 15, 15);
		ShipOrder shipOrder = shipOrders.get(position);
		/**
		 * 单号
		 */
		holderView.orderNoTV.setText(shipOrder.getRelNo());

		String date = "";

		// Empty or null buyer names hide the field. Both branches set visibility because rows are
		// recycled.
		if (TextUtils.isEmpty(shipOrder.getBuyerName())) {
			holderView.customerNameTV.setVisibility(View.GONE);
		} else {
			holderView.customerNameTV.setText(shipOrder.getBuyerName());
			holderView.customerNameTV.setVisibility(View.VISIBLE);
		}


		// Produces text like "SO:1001"; a null type name or number appears as the text "null".
		holderView.orgNameTV.setText(shipOrder.getStartOrderTypeName() + ":" + shipOrder.getStartOrderNo());
		holderView.fromOrderTV.setVisibility(View.VISIBLE);
		holderView.fromOrderTV.setText(shipOrder.getWarehouseName());


		holderView.printImg.setVisibility(View.GONE);

		// Days are compared as yyyy-MM-dd strings from Utils.getDate, so the time of day is
		// ignored.
		date =Utils.getDate(shipOrder.getCreateTime(),"yyyy-MM-dd");

		holderView.statusTV.setVisibility(View.GONE);

		// Show the date header only when it differs from the previous item's date
		String lastDate = " ";
		// Row 0 has no predecessor and compares against a single space, so it shows its header for
		// any normally formatted date.
		if (position - 1 >= 0) {
			ShipOrder lastShipOrder = shipOrders.get(position - 1);
			lastDate = Utils.getDate(lastShipOrder.getCreateTime(),"yyyy-MM-dd");
		}
		// If rows 4 and 5 fall on the same day, row 5 hides its header and appears under row 4's.
		if (lastDate.equals(date)) {
			holderView.timeTV.setVisibility(View.GONE);
		} else {
			holderView.timeTV.setVisibility(View.VISIBLE);
			holderView.timeTV.setText(date);
		}
		return view;
	}

	/**
	 * Cached child views of one row, stored as the inflated view's tag.
	 */
	static class HolderView {

		public TextView orderNoTV;
		public TextView customerNameTV;
		public TextView timeTV;
		public TextView orgNameTV;

		public TextView statusTV;

		public ImageView printImg;
		public TextView colorLineTextView;
		public TextView fromOrderTV;
		RelativeLayout rl;

	}
}
