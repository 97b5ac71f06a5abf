/*
 * Shows outbound orders in a list that is grouped by day. Each row shows the order number, buyer,
 * receiver, phone, order type with source order, warehouse and a coloured status badge. Optional
 * fields are hidden when empty. A row shows its date header only when its order date, formatted as
 * yyyy-MM-dd, differs from the date of the row above it. updateListView swaps in a new list, while
 * refresh only redraws the current one.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.OutboundOrder;

import java.util.ArrayList;

/**
 * 出库查询适配器
 */

public class OutboundOrderInquiryAdatper extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<OutboundOrder> outboundOrders;

    public OutboundOrderInquiryAdatper(Context mContext, ArrayList<OutboundOrder> outboundOrders) {
        this.mContext = mContext;
        this.outboundOrders = outboundOrders;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference and redraws. Use refresh instead when the same list has been
     * changed in place.
     */
    public void updateListView(ArrayList<OutboundOrder> outboundOrders) {
        this.outboundOrders = outboundOrders;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return outboundOrders.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike the other adapters here, this one returns the real order, and its item id is
        // simply the position.
        return outboundOrders.get(i);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = inflater.inflate(
                    R.layout.order_item_activity, null);
            holderView.orderNoTV = (TextView) convertView
                    .findViewById(R.id.order_no_tv);
            holderView.customerNameTV = (TextView) convertView
                    .findViewById(R.id.customer_name_tv);
            holderView.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            holderView.orgNameTV = (TextView) convertView.findViewById(R.id.orgName);
            holderView.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
            holderView.linkNameTV = (TextView) convertView.findViewById(R.id.phone_tv);
            holderView.phoneRL = (RelativeLayout) convertView.findViewById(R.id.phone_rl);
            holderView.fromOrderTV = (TextView) convertView.findViewById(R.id.approvalName_tv);
            holderView.phoneTV = (TextView) convertView.findViewById(R.id.phone_iv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The view with the approvalName_tv id is used here to show the warehouse name and is made
        // visible on every bind.
        holderView.fromOrderTV.setVisibility(View.VISIBLE);
        OutboundOrder order = outboundOrders.get(position);
        holderView.orderNoTV.setText(order.getId());
        // Each optional field is set both ways, hidden when empty and shown when filled, because a
        // recycled row may still carry GONE from an earlier order.
        if (TextUtils.isEmpty(order.getBuyerName())) {
            holderView.customerNameTV.setVisibility(View.GONE);
        } else {
            holderView.customerNameTV.setVisibility(View.VISIBLE);
            holderView.customerNameTV.setText(order.getBuyerName());
        }
        if (TextUtils.isEmpty(order.getReceiverName())) {
            holderView.linkNameTV.setVisibility(View.GONE);
        } else {
            holderView.linkNameTV.setVisibility(View.VISIBLE);
            holderView.linkNameTV.setText(order.getReceiverName());
        }
        if (TextUtils.isEmpty(order.getReceiverPhone())) {
            holderView.phoneRL.setVisibility(View.GONE);
        } else {
            holderView.phoneRL.setVisibility(View.VISIBLE);
            holderView.phoneTV.setText(order.getReceiverPhone());
            // The phone number is also stored as the phone area's tag, so code that holds only
            // that view can get the number.
            holderView.phoneRL.setTag(order.getReceiverPhone());
        }
        // Shows the order type and the source order number together, for example "Sale: SO123".
        holderView.orgNameTV.setText(order.getOrderType() + ": " + order.getFromOrderNo());
        String time = Utils.getDate(order.getOrderDate(), "yyyy-MM-dd");
        holderView.fromOrderTV.setText(order.getWarehouseName());
        holderView.statusTV.setText(order.getStatusName());
        // The badge background comes from the status id, looked up under the "outboundOrder"
        // category. The badge is hidden when there is no status name.
        holderView.statusTV.setBackgroundResource(StatusColors.getStatusColor(order.getStatusId(), "outboundOrder"));
        if (TextUtils.isEmpty(order.getStatusName())){
            holderView.statusTV.setVisibility(View.GONE);
        }else {
            holderView.statusTV.setVisibility(View.VISIBLE);
        }

            // 与上一条日期不同时才显示日期
            String str = " ";
            // For the first row, str stays " ", which never equals a formatted date, so the first
            // row always shows its header. Grouping only works when orders from the same day sit
            // next to each other in the list. For example, if rows 3 and 4 fall on the same day,
            // row 4 hides its date.
            if (position - 1 >= 0) {
                str = Utils.getDate(outboundOrders.get(position - 1).getOrderDate(), "yyyy-MM-dd");
            }
            if (!str.equals(time)) {
                holderView.timeTV.setVisibility(View.VISIBLE);
                holderView.timeTV.setText(time);
            } else {
                holderView.timeTV.setVisibility(View.GONE);
            }

        return convertView;
    }


    /**
     * Holds the row's looked-up views so that recycled rows skip findViewById.
     */
    static class HolderView {
        public TextView orderNoTV;
        public TextView timeTV;
        public TextView customerNameTV;
        public TextView orgNameTV;
            public TextView colorLineTextView;
            public TextView statusTV;
        public TextView linkNameTV;
        public TextView phoneTV;
        public RelativeLayout phoneRL;
        public TextView warehouseTV;
        public TextView fromOrderTV;

    }
}
