/*
 * Shows the parts of an outbound order in the inbound_orderpartadapter_item layout, relabelled for
 * shipping. Each row shows the part name, product number, planned quantity, an optional "this out"
 * quantity and the quantity already shipped. The sign string passed to the constructor changes the
 * display: "add" hides the shipped quantity, and "out" together with a parent status of "20" or
 * "45" adds a serial-number preview. That preview reads the current serials from the hosting
 * OutboundDetailActivity.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.ui.OutboundDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 出库单产品ListView适配器类
 * 
 */
public class OutboundOrderPartListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private List<OutboundOrderPart> listItems;// 数据集合
	private int selectedPosition = -1;

	private Context mContext;
	/**
	 * Empty by default. The values checked below are "add" and "out"; any other value gets the
	 * default display.
	 */
	private String sign = ""; // 方便设置不同的显示情况

	public OutboundOrderPartListAdapter(Context mContext,
			List<OutboundOrderPart> listItems) {
		listContainer = LayoutInflater.from(mContext);
		this.listItems = listItems;
		this.mContext = mContext;
	}

	public OutboundOrderPartListAdapter(Context mContext,
			List<OutboundOrderPart> listItems, String sign) {
		listContainer = LayoutInflater.from(mContext);
		this.listItems = listItems;
		this.sign = sign;
		this.mContext = mContext;
	}

	/**
	 * 刷新
	 * 
	 * @param listItems
	 */
	public void refresh(List<OutboundOrderPart> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.inbound_orderpartadapter_item, parent, false);

			listItemView.nameTextView = (TextView) convertView
					.findViewById(R.id.product_name_txt);
			listItemView.sumTextView = (TextView) convertView
					.findViewById(R.id.qtyPlan_tv);
			listItemView.qtyReceiveRL = (RelativeLayout) convertView
					.findViewById(R.id.qtyReceive_rl);
			listItemView.thisReceiveQtyRL = (RelativeLayout) convertView
					.findViewById(R.id.thisReceiveQty_rl);
			listItemView.qtyReceiveTV = (TextView) convertView
					.findViewById(R.id.qtyReceive_tv);
			listItemView.snNum = (TextView) convertView
					.findViewById(R.id.remark_tv);
			listItemView.remarkRl = (RelativeLayout) convertView
					.findViewById(R.id.remark_rl);
			listItemView.thisReceiveQtyTV = (TextView) convertView
					.findViewById(R.id.thisReceiveQty_tv);
			listItemView.left_thisReceiveQty_tv = (TextView) convertView
					.findViewById(R.id.left_thisReceiveQty_tv);
			listItemView.snIV = (ImageView) convertView
					.findViewById(R.id.sn_iv);

			// The print icon is made INVISIBLE rather than GONE, so its space in the row is kept.
			convertView.findViewById(R.id.print_iv).setVisibility(View.INVISIBLE);

			// 增加产品编号显示
			listItemView.productNo_tv = (TextView) convertView
					.findViewById(R.id.productNo_tv);

			// This label is the same for every row, so it is set only once, when the row is
			// inflated.
			TextView left_qtyReceive_tv = (TextView) convertView
					.findViewById(R.id.left_qtyReceive_tv);
			left_qtyReceive_tv.setText(mContext
					.getString(R.string.already_out_num));

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置文字和图片
		OutboundOrderPart orderpart = listItems.get(position);
		listItemView.nameTextView.setText(orderpart.getGoods().getPartName()
				+ "(" + orderpart.getGoods().getId() + ")");
		listItemView.sumTextView.setText(Utils.getBigDecimalToString(orderpart
				.getQtyPlan()));
		listItemView.nameTextView.setText(orderpart.getGoods().getPartName());
		// The product number line reads "pnModel/id".
		listItemView.productNo_tv.setText(orderpart.getGoods().getPnModel()
				+ "/" + orderpart.getGoods().getId());

		// The "this out" row appears only when a quantity has been entered, and its label is set
		// to the outbound wording each time.
		if (orderpart.getThisOutQty() != null) {
			listItemView.thisReceiveQtyRL.setVisibility(View.VISIBLE);
			listItemView.thisReceiveQtyTV.setText(Utils
					.getBigDecimalToString(orderpart.getThisOutQty()));
			listItemView.left_thisReceiveQty_tv.setText(mContext.getResources()
					.getString(R.string.this_out_qty));
		} else {
			listItemView.thisReceiveQtyRL.setVisibility(View.GONE);
		}

		// 数量
		if ("add".equals(sign)) {
			listItemView.qtyReceiveRL.setVisibility(View.GONE);
		} else {
			listItemView.qtyReceiveRL.setVisibility(View.VISIBLE);
			listItemView.qtyReceiveTV
					.setText(orderpart.getQtyOut() == null ? ""
							: Utils.getBigDecimalToString(orderpart
									.getQtyOut()));
		}

		// The serial preview needs all of these: a parent order, sign "out", parent status "20" or
		// "45", and serials enabled ("Y"). For example, status "45" with sign "add" and enableSn
		// "Y" falls to the else branch, which shows the icon but no serial.
		if (orderpart.getParentObj() != null
				&& (("20".equals(orderpart.getParentObj().getStatusId()) && "out"
						.equals(sign)) || ("45".equals(orderpart.getParentObj()
						.getStatusId()) && "out".equals(sign)))
				&& "Y".equals(orderpart.getEnableSn())) {
			listItemView.snIV.setVisibility(View.VISIBLE);
			// Only the first serial is shown, taken from the activity's map keyed by part id. With
			// no map, no entry or an empty list, the remark area goes INVISIBLE so row height
			// stays the same.
			// The serial preview needs the context to be an OutboundDetailActivity.
			Map<String, List<String>> snMap = ((OutboundDetailActivity) mContext).getCurrentSN();
			if (snMap != null && snMap.size() > 0) {
				List<String> sns = snMap.get(orderpart.getId());
				if (sns != null && sns.size() > 0) {
					listItemView.remarkRl.setVisibility(View.VISIBLE);
					listItemView.snNum.setText(sns.get(0));
				} else {
					listItemView.remarkRl.setVisibility(View.INVISIBLE);
				}
			} else
				listItemView.remarkRl.setVisibility(View.INVISIBLE);
		} else {
			// Without the preview, the icon only shows whether serials are enabled, and the remark
			// area stays INVISIBLE so the row height does not change.
			if ("Y".equals(orderpart.getEnableSn())) {
				listItemView.snIV.setVisibility(View.VISIBLE);
			}else {
				listItemView.snIV.setVisibility(View.GONE);
			}
			listItemView.remarkRl.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the row's looked-up views so that recycled rows skip findViewById.
	 */
	static class ListItemView { // 自定义控件集合
		TextView nameTextView;
		TextView sumTextView;
		RelativeLayout qtyReceiveRL;
		RelativeLayout thisReceiveQtyRL;
		TextView qtyReceiveTV;
		TextView thisReceiveQtyTV;
		TextView left_thisReceiveQty_tv;
		TextView productNo_tv;
		TextView snNum;
		RelativeLayout remarkRl;
		ImageView snIV;
	}
}
