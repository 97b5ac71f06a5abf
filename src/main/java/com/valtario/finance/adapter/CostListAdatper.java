/*
 * Adapts cost application records to the shared order row layout, reusing rows through a holder
 * stored in the view tag. A date header appears on a row only when its order date differs from the
 * previous row's, so a list sorted by date reads as groups by day. Status text comes from the
 * record, and its background from StatusColors using the cost category.
 */
package com.valtario.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.CostReimburse;

import java.util.ArrayList;

/**
 * 费用申请单的ListAdatper
 *
 */
public class CostListAdatper extends BaseAdapter {
    /**
     * Kept as the caller's own list; call refresh after changing it.
     */
    private ArrayList<CostReimburse> costList;
    private LayoutInflater inflater;

    public CostListAdatper(Context context, ArrayList<CostReimburse> costList) {
        this.costList = costList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return costList.size();
    }

    @Override
    public Object getItem(int position) {
        return costList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class HolderView {
        public TextView timeTV;
        public TextView orderNoTV;
        public TextView customerNameTV;
        public TextView orgNameTV;
        public TextView statusTV;
        public ImageView printImg;
    }

    /**
     * Redraws the list after the caller has changed the list it shares with this adapter.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
            // 同预算列表，用通用单据行：客户名位置显示费用类型，部门位置显示金额
            view = inflater.inflate(R.layout.order_item_activity, null);
            holderView.orderNoTV = (TextView) view.findViewById(R.id.order_no_tv);
            holderView.customerNameTV = (TextView) view.findViewById(R.id.customer_name_tv);
            holderView.timeTV = (TextView) view.findViewById(R.id.time_tv);
            holderView.orgNameTV = (TextView) view.findViewById(R.id.orgName);
            holderView.statusTV = (TextView) view.findViewById(R.id.status_tv);
            holderView.printImg = (ImageView) view.findViewById(R.id.print_img);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        // The print icon of the shared row layout is hidden on every row here.
        holderView.printImg.setVisibility(View.GONE);
        CostReimburse cost = costList.get(i);
        holderView.orderNoTV.setText(cost.getId());
        holderView.customerNameTV.setText(cost.getCostTypeName());
        // A null amount shows 0 instead of being formatted.
        holderView.orgNameTV.setText(cost.getAmount() != null ? Utils.getBigDecimalToString(cost.getAmount()) : "0");
        String time = Utils.getDate(cost.getOrderDate(), "yyyy-MM-dd");
        // Row 0 compares against a single space, so its date header shows; dates A, A, B show
        // headers on rows 0 and 2 only.
        String preTime = i - 1 >= 0 ? Utils.getDate(costList.get(i - 1).getOrderDate(), "yyyy-MM-dd") : " ";
        // Visibility is set in both branches because a recycled row may carry the other state.
        if (!preTime.equals(time)) {
            holderView.timeTV.setVisibility(View.VISIBLE);
            holderView.timeTV.setText(time);
        } else {
            holderView.timeTV.setVisibility(View.GONE);
        }
        holderView.statusTV.setText(cost.getStatusName());
        // The background resource is chosen by status id within the cost category.
        holderView.statusTV.setBackgroundResource(StatusColors.getStatusColor(cost.getStatusId(), "cost"));
        return view;
    }
}
