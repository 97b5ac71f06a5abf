/*
 * Shows the sales-order lines that used a promotion or a resource, one row per SalesOrderPart. The
 * buyer, order number and organisation come from each line's parent order. The part model, unit
 * price and quantity come from the line itself. The type string given to the constructor picks
 * which of three per-line values fills the promotion column.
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
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.util.List;

public class PromotionListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private List<SalesOrderPart> listItems;
	/**
	 * Null when the two-argument constructor is used. A type that matches none of the three values
	 * leaves the promotion view's text untouched.
	 */
	private String type;

	public PromotionListViewAdapter(Context context, List<SalesOrderPart> listItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public PromotionListViewAdapter(Context context, List<SalesOrderPart> listItems,
			String type) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.type = type;
	}

	@Override
	public int getCount() {

		return listItems.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.promotion_item,
					parent, false);

			listItemView.customerNameTV = (TextView) convertView.findViewById(R.id.partName);
			listItemView.partNoTV = (TextView) convertView.findViewById(R.id.partNo);
			listItemView.priceTV = (TextView) convertView.findViewById(R.id.price);
			listItemView.promotionValueTV = (TextView) convertView.findViewById(R.id.promotionValue);
			listItemView.orderNoTV = (TextView) convertView.findViewById(R.id.order_no);
			listItemView.orgNameTV = (TextView) convertView.findViewById(R.id.orgname);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Every line must have a parent order, because its buyer, id and organisation fill three
		// of the row's fields.
		SalesOrder order = listItems.get(position).getParentObj();
		listItemView.customerNameTV.setText(order.getBuyerName());
		listItemView.partNoTV.setText(listItems.get(position).getGoods().getPnModel());
		listItemView.orderNoTV.setText(order.getId());
		listItemView.orgNameTV.setText(order.getOrgName());
		// Reads as price then quantity, for example "¥2.5  x  4". No total is computed.
		listItemView.priceTV.setText("¥" + Utils.getBigDecimalToString(listItems.get(position).getUnitPrice()) + "  x  " + Utils.getBigDecimalToString(listItems.get(position).getQtyPlan()));
		// The promotion, external-resource and public-resource screens each show their own
		// per-line amount in the same view.
		if ("from_promotion_resource_activity".equals(type)) {
			listItemView.promotionValueTV.setText(Utils.getBigDecimalToString(listItems.get(position).getPromotionValue()));
		} else if ("from_ex_promotion_resource_activity".equals(type)) {
			listItemView.promotionValueTV.setText(Utils.getBigDecimalToString(listItems.get(position).getExtResourcePrice()));
		} else if ("from_pub_resource_activity".equals(type)) {
			listItemView.promotionValueTV.setText(Utils.getBigDecimalToString(listItems.get(position).getPubResourcePrice()));
		}
		return convertView;
	}

	/**
	 * Holds the row's looked-up views so that recycled rows skip findViewById.
	 */
	static class ListItemView {
		TextView customerNameTV;
		TextView orderNoTV;
		TextView partNoTV;
		TextView orgNameTV;
		TextView priceTV;
		TextView promotionValueTV;
	}

}
