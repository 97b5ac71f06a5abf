/*
 * Lists the received parts of a receive record, one part per row of inbound_orderpart_item. Each
 * row shows the goods name, the model joined to the goods id, the received quantity and the
 * remark. The sn icon is shown only when the goods' enableSn flag is "Y". The planned-quantity
 * slot holds the received quantity, while the receive-quantity block and the print icon are
 * hidden.
 */
package com.valtario.finance.adapter;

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
import com.valtario.scm.bean.ReceivePart;

import java.util.List;

/**
 * 入库清单产品明细适配器
 */
public class ReceivePartListAdapter extends BaseAdapter {
	private List<ReceivePart> listItems;
	/**
	 * Despite its name this is the LayoutInflater used to build each row.
	 */
	private LayoutInflater listContainer;

	public ReceivePartListAdapter(Context context, List<ReceivePart> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder;
		if (convertView == null) {
			holder = new ListItemView();
			// Inflated against the parent with attachToRoot false, so the XML layout params apply
			// and the ListView attaches the row itself.
			convertView = listContainer.inflate(R.layout.inbound_orderpart_item, parent, false);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.product_name_txt);
			holder.sumTextView = (TextView) convertView.findViewById(R.id.qtyPlan_tv);
			holder.qtyReceiveRL = (RelativeLayout) convertView.findViewById(R.id.qtyReceive_rl);
			holder.remarkTV = (TextView) convertView.findViewById(R.id.remark_tv);
			holder.snIV = (ImageView) convertView.findViewById(R.id.sn_iv);
			// Hidden once, at inflation. Nothing shows it again, so recycled rows keep it hidden,
			// and INVISIBLE still keeps its space in the row.
			convertView.findViewById(R.id.print_iv).setVisibility(View.INVISIBLE);
			holder.productNo_tv = (TextView) convertView.findViewById(R.id.productNo_tv);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}
		ReceivePart receivePart = listItems.get(position);
		// Each part must carry goods, because getGoods is dereferenced for the name, the model/id
		// text and the sn flag.
		holder.nameTextView.setText(receivePart.getGoods().getPartName());
		// Example: model X1 with goods id 100 shows as X1/100.
		holder.productNo_tv.setText(receivePart.getGoods().getPnModel() + "/" + receivePart.getGoods().getId());
		// 入库数量
		holder.sumTextView.setText(Utils.getBigDecimalToString(receivePart.getQtyReceive()));
		// Hidden on every bind, so only sumTextView shows a quantity.
		holder.qtyReceiveRL.setVisibility(View.GONE);
		holder.remarkTV.setText(receivePart.getRemark());
		// The literal comes first, so a null flag takes the hidden branch instead of throwing.
		if ("Y".equals(receivePart.getGoods().getEnableSn())) {
			holder.snIV.setVisibility(View.VISIBLE);
		} else {
			holder.snIV.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ListItemView {
		TextView nameTextView;
		TextView sumTextView;
		RelativeLayout qtyReceiveRL;
		TextView remarkTV;
		ImageView snIV;
		TextView productNo_tv;
	}
}
