/*
 * Binds sales orders to list rows showing order number, a customer or approval-reason line, an
 * order-type line, organisation, a status badge with a scheme-coloured background, receiver, total
 * price and a day header. The constructor chosen sets the mode: isApproval swaps the buyer name
 * for the approval reason, and a status of "salesRefund" switches the colour scheme and hides the
 * order-type line. Rows reuse a HolderView stored as the view tag. updateListView swaps in a new
 * list, while refresh only redraws.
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

import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.SalesOrder;

import java.util.ArrayList;

/**
 * 订单列表展示适配
 */
public class OrderInquiryAdatper extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SalesOrder> mSalesOrderList;
    private Context mContext;
    // 是否显示审批理由
    private Boolean isApproval = false;
    /**
     * Mode value: only "salesRefund" changes behaviour, and null or any other value uses the
     * sales-order colour scheme and layout.
     */
    private String status = null;

    public OrderInquiryAdatper(final Context mContext, final ArrayList<SalesOrder> mSalesOrderList) {
        this.mContext = mContext;
        this.mSalesOrderList = mSalesOrderList;
        inflater = LayoutInflater.from(mContext);
    }

    public OrderInquiryAdatper(final Context mContext, final ArrayList<SalesOrder> mSalesOrderList,
                               Boolean isApproval) {
        this.isApproval = isApproval;
        this.mContext = mContext;
        this.mSalesOrderList = mSalesOrderList;
        inflater = LayoutInflater.from(mContext);
    }

    public OrderInquiryAdatper(final Context mContext, final ArrayList<SalesOrder> mSalesOrderList,
                               String status) {
        this.status = status;
        this.mContext = mContext;
        this.mSalesOrderList = mSalesOrderList;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the held list reference and redraws, so later calls read from the new list.
     */
    public void updateListView(ArrayList<SalesOrder> mSalesOrderList) {
        this.mSalesOrderList = mSalesOrderList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSalesOrderList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mSalesOrderList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are positions, so an order's id changes if the list is reordered.
        return position;
    }

    /**
     * Redraws without replacing the list, for changes made in place to the list already held.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.order_item_activity, null);
            holder.orderNoTV = (TextView) convertView.findViewById(R.id.order_no_tv);

            holder.customerNameTV = (TextView) convertView.findViewById(R.id.customer_name_tv);

            holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);

            holder.orgNameTV = (TextView) convertView.findViewById(R.id.orgName);

            holder.statusTV = (TextView) convertView.findViewById(R.id.status_tv);

            holder.dispatchStatusTV = (TextView) convertView.findViewById(R.id.phone_tv);

            holder.printImg = (ImageView) convertView.findViewById(R.id.print_img);

            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.sumPriceTV = (TextView) convertView.findViewById(R.id.sumPrice);
            holder.approvalName_tv = (TextView)convertView.findViewById(R.id.approvalName_tv);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        SalesOrder so = mSalesOrderList.get(position);
        holder.orderNoTV.setText(so.getId());
        // In approval mode the customer line shows the approval reason instead of the buyer name.
        if (isApproval) {
            holder.customerNameTV.setText(so.getApprovalReason());
        } else {
            holder.customerNameTV.setText(so.getBuyerName());
        }
        // Refund mode hides the order-type line and colours the status with the refund scheme. The
        // organisation name still goes into approvalName_tv.
        if ("salesRefund".equals(status)) {
            holder.orgNameTV.setVisibility(View.GONE);
            holder.approvalName_tv.setVisibility(View.VISIBLE);
            holder.approvalName_tv.setText(so.getOrgName());
            holder.statusTV.setBackgroundResource(StatusColors.getStatusColor(so.getStatusId(), "salesRefund"));
        } else {
            holder.statusTV.setBackgroundResource(StatusColors.getStatusColor(so.getStatusId(), "salesOrder"));
            holder.orgNameTV.setText(so.getOrderType());
            // The order-type line is shown only for order type ids 30, 20 or 50. For these, a book
            // status of E or R replaces the type name with a fixed booking label, and any other
            // book status keeps the type name.
            if ("30".equals(so.getOrderTypeId()) || "20".equals(so.getOrderTypeId()) || "50".equals(so.getOrderTypeId())) {
                holder.orgNameTV.setText(so.getOrderType());
                holder.orgNameTV.setVisibility(View.VISIBLE);
                if ("E".equals(so.getBookStatus())) {
                    holder.orgNameTV.setText("入账中");
                } else if ("R".equals(so.getBookStatus())) {
                    holder.orgNameTV.setText("入账驳回");
                } else {
                    holder.orgNameTV.setText(so.getOrderType());
                }
            } else {
                holder.orgNameTV.setVisibility(View.GONE);
            }
            holder.approvalName_tv.setVisibility(View.VISIBLE);
            holder.approvalName_tv.setText(so.getOrgName());
        }
        String time = Utils.getDate(so.getOrderDate(), "yyyy-MM-dd");

        // The receiver line is shown as name/phone only when both are non-empty; if either is
        // missing the whole line is hidden.
        if (!TextUtils.isEmpty(so.getReceiverName()) && !TextUtils.isEmpty(so.getReceiverPhone())) {
            holder.dispatchStatusTV.setVisibility(View.VISIBLE);
            holder.dispatchStatusTV.setText(so.getReceiverName() + "/" + so.getReceiverPhone());

        } else {
            holder.dispatchStatusTV.setVisibility(View.GONE);
        }

        // 订单总金额
        if (so.getPriceSum() != null) {
            // Prefixes the formatted total with ¥; a null total hides the view instead.
            holder.sumPriceTV.setVisibility(View.VISIBLE);
            holder.sumPriceTV.setText("¥" + Utils.getBigDecimalToString(so.getPriceSum()));
        } else {
            holder.sumPriceTV.setVisibility(View.GONE);
        }

        holder.statusTV.setText(so.getStatusName());
        // An empty or null status name hides the badge, so its coloured background never shows
        // without text.
        if (TextUtils.isEmpty(so.getStatusName())) {
            holder.statusTV.setVisibility(View.GONE);
        } else {
            holder.statusTV.setVisibility(View.VISIBLE);
        }

        // The date header shows only when this order's yyyy-MM-dd string differs from the previous
        // order's, and row 0 compares against a single space. For dates A, A, B, headers appear on
        // rows 0 and 2.
        String timeOld = "";
        if (position - 1 >= 0)
            timeOld = Utils.getDate(mSalesOrderList.get(position - 1)
                    .getOrderDate(), "yyyy-MM-dd");
        else
            timeOld = " ";

        if (!timeOld.equals(time)) {
            holder.timeTV.setVisibility(View.VISIBLE);
            holder.timeTV.setText(time);
        } else {
            holder.timeTV.setVisibility(View.GONE);

        }

        return convertView;
    }

    static class HolderView {
        public TextView orderNoTV;
        public TextView approvalName_tv;
        public TextView customerNameTV;
        public TextView orgNameTV;
        public TextView statusTV;
        public TextView timeTV;
        public TextView colorLineTextView;
        public ImageView printImg;
        RelativeLayout rl;
        public TextView sumPriceTV;
        public TextView dispatchStatusTV;
    }
}
