/*
 * Backs a list view with one row per Budget, using the shared order row layout to show the id, the
 * budget name, an amount chosen by budget type, a status label and a date header. The date header
 * appears only on the first row of each run of equal dates, found by comparing each item with the
 * one before it. The list therefore reads as grouped only when the caller supplies it sorted by
 * date. The status background is first taken from StatusColors with the type given at
 * construction, then replaced for known status codes.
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
import com.valtario.finance.bean.Budget;

import java.util.ArrayList;

/**
 * 预算审批的ListAdatper
 *
 */
public class BudgetListAdatper extends BaseAdapter {
    private ArrayList<Budget> budgetList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Used only as the second argument to StatusColors.getStatusColor.
     */
    private String type;

    public BudgetListAdatper(Context context, ArrayList<Budget> budgetList, String type) {
        this.budgetList = budgetList;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return budgetList.size();
    }

    @Override
    public Object getItem(int position) {
        return budgetList.get(position);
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

    public void refresh () {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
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
        // The shared layout has a print icon that this list never uses, so it is hidden on every
        // bind, including for recycled rows.
        holderView.printImg.setVisibility(View.GONE);
        Budget budget = budgetList.get(i);
        holderView.orderNoTV.setText(budget.getId());
        holderView.customerNameTV.setText(budget.getBudgetName());
        // Budget type "20" shows getRelAmount; any other type, including null, shows getAmount. A
        // null amount shows "0" instead of being passed to the formatter.
        if (("20").equals(budget.getBudgetType())) {
            holderView.orgNameTV.setText(budget.getRelAmount() != null ? Utils.getBigDecimalToString(budget.getRelAmount()) : "0");
        } else {
            holderView.orgNameTV.setText(budget.getAmount() != null ? Utils.getBigDecimalToString(budget.getAmount()): "0");
        }
        String time = Utils.getDate(budgetList.get(i).getBudgetDate(), "yyyy-MM-dd");
        // Row 0 compares against a single space, which cannot equal a yyyy-MM-dd string, so the
        // first row always shows its date. For dates A, A, B, headers show on rows 0 and 2 only.
        String preTime = i - 1 >= 0 ? Utils.getDate(budgetList.get(i - 1).getBudgetDate(), "yyyy-MM-dd") : " ";
        if (!preTime.equals(time)) {
            holderView.timeTV.setVisibility(View.VISIBLE);
            holderView.timeTV.setText(time);
        } else {
            holderView.timeTV.setVisibility(View.GONE);
        }
        holderView.statusTV.setText(budget.getStatusName());
        // This background is the default. The switch below replaces it for statuses 10, 20, 50, 60
        // and 80, and any other status keeps the StatusColors result.
        holderView.statusTV.setBackgroundResource(StatusColors.getStatusColor(budget.getStatusId(), type));
        // Integer.parseInt throws NumberFormatException on a null or non-numeric status id, so
        // status ids must be integer strings here.
        switch (Integer.parseInt(budget.getStatusId())) {
            case 10:
                holderView.statusTV.setBackgroundResource(R.drawable.status_green_textview_style);
                break;
            case 20:
                holderView.statusTV.setBackgroundResource(R.drawable.status_blue_textview_style);
                break;
            case 50:
                holderView.statusTV.setBackgroundResource(R.drawable.status_audit_textview_style);
                break;
            case 60:
                holderView.statusTV.setBackgroundResource(R.drawable.status_light_red_textview_style);
                break;
            case 80:
                holderView.statusTV.setBackgroundResource(R.drawable.status_complete_textview_style);
                break;
        }
        return view;
    }
}
