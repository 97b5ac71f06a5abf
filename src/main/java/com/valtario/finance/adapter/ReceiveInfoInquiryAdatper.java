/*
 * Shows receive records as rows of order_item_activity, with a date heading on the first row of
 * each day. getView fills the relation number, the vendor, a type-and-number source label and the
 * warehouse. It hides the print icon and the status view, then compares this record's formatted
 * receive day with the previous row's. Only the row just above is compared, so a day's records
 * form one group only when the caller keeps them next to each other in the list.
 */
package com.valtario.finance.adapter;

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
import com.valtario.scm.bean.ReceiveInfo;

import java.util.ArrayList;

/**
 * 入库清单列表适配器
 */
public class ReceiveInfoInquiryAdatper extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list, read by position. getView also reads the previous element to decide the
	 * date heading.
	 */
	private ArrayList<ReceiveInfo> receiveInfos;

	public ReceiveInfoInquiryAdatper(Context context, ArrayList<ReceiveInfo> receiveInfos) {
		this.receiveInfos = receiveInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return receiveInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return receiveInfos.get(position);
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
		// A recycled row comes in with whatever was shown on it before, so every branch below sets
		// visibility in both directions.
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.order_item_activity, null);
			holderView.orderNoTV = (TextView) convertView.findViewById(R.id.order_no_tv);
			holderView.customerNameTV = (TextView) convertView.findViewById(R.id.customer_name_tv);
			holderView.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			holderView.orgNameTV = (TextView) convertView.findViewById(R.id.orgName);
			holderView.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
			holderView.printImg = (ImageView) convertView.findViewById(R.id.print_img);
			holderView.fromOrderTV = (TextView) convertView.findViewById(R.id.approvalName_tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		ReceiveInfo receiveInfo = receiveInfos.get(position);
		// 单号
		holderView.orderNoTV.setText(receiveInfo.getRelNo());
		// TextUtils.isEmpty treats null and "" alike. Either one hides the vendor view, and a name
		// shows it again on a recycled row.
		if (TextUtils.isEmpty(receiveInfo.getVendorName())) {
			holderView.customerNameTV.setVisibility(View.GONE);
		} else {
			holderView.customerNameTV.setVisibility(View.VISIBLE);
			holderView.customerNameTV.setText(receiveInfo.getVendorName());
		}
		// 来源单据 "类型:单号"
		holderView.orgNameTV.setText(receiveInfo.getStartOrderTypeName() + ":" + receiveInfo.getStartOrderNo());
		holderView.fromOrderTV.setVisibility(View.VISIBLE);
		holderView.fromOrderTV.setText(receiveInfo.getWarehouseName());
		// The print icon and status view are hidden on every bind, whatever the row showed before.
		holderView.printImg.setVisibility(View.GONE);
		holderView.statusTV.setVisibility(View.GONE);

		// 与上一条日期不同时才显示日期
		String date = Utils.getDate(receiveInfo.getReceiveTime(), "yyyy-MM-dd");
		// Position 0 compares against a single space, so the first row shows its date unless
		// Utils.getDate returns that same space.
		String lastDate = " ";
		if (position - 1 >= 0) {
			lastDate = Utils.getDate(receiveInfos.get(position - 1).getReceiveTime(), "yyyy-MM-dd");
		}
		// Example: receive days A, A, B at positions 0 to 2 show the date on rows 0 and 2 and hide
		// it on row 1.
		if (lastDate.equals(date)) {
			holderView.timeTV.setVisibility(View.GONE);
		} else {
			holderView.timeTV.setVisibility(View.VISIBLE);
			holderView.timeTV.setText(date);
		}
		return convertView;
	}

	/**
	 * Seven views cached per row. statusTV and printImg are kept only so they can be hidden on
	 * each bind.
	 */
	static class HolderView {
		TextView orderNoTV;
		TextView customerNameTV;
		TextView timeTV;
		TextView orgNameTV;
		TextView statusTV;
		ImageView printImg;
		TextView fromOrderTV;
	}
}
