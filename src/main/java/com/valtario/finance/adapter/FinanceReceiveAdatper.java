/*
 * Feeds a ListView with one row per receipt record taken from the caller's list. getView inflates
 * financereceive_item only when no recycled row is offered, keeps its five TextViews in a holder
 * on the view's tag, and then fills them from the record at that position. refresh makes the
 * ListView read the list again after the caller has changed it.
 */
package com.valtario.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.FinanceReceive;

import java.util.ArrayList;

/**
 * 收款单ListAdatper
 *
 */
public class FinanceReceiveAdatper extends BaseAdapter {
    /**
     * getCount and getView read this list live, but the ListView only asks again for the count
     * after refresh, so the list and the screen can disagree until refresh is called.
     */
    private ArrayList<FinanceReceive> financeReceiveList;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference; call refresh after the caller changes it.
     */
    public FinanceReceiveAdatper(Context context, ArrayList<FinanceReceive> financeReceiveList) {
        this.financeReceiveList = financeReceiveList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return financeReceiveList.size();
    }

    @Override
    public Object getItem(int position) {
        return financeReceiveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when rows are inserted or removed
        // above it.
        return position;
    }

    /**
     * Kept on each row's tag, so a recycled row skips the five findViewById lookups.
     */
    static class HolderView {
        public TextView orderNoTV;
        public TextView customerNameTV;
        public TextView timeTV;
        public TextView amountTV;
        public TextView statusTV;
    }

    public void refresh () {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
            // Inflated with no parent, so layout_ attributes on the XML root are not applied to
            // the row.
            view = inflater.inflate(R.layout.financereceive_item, null);
            holderView.orderNoTV = (TextView) view.findViewById(R.id.order_no_tv);
            holderView.customerNameTV = (TextView) view.findViewById(R.id.customer_name_tv);
            holderView.timeTV = (TextView) view.findViewById(R.id.time_tv);
            holderView.amountTV = (TextView) view.findViewById(R.id.amount_tv);
            holderView.statusTV = (TextView) view.findViewById(R.id.status_tv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        FinanceReceive financeReceive = financeReceiveList.get(i);
        holderView.orderNoTV.setText(financeReceive.getId());
        holderView.customerNameTV.setText(financeReceive.getCustomerName());
        // Only the day is shown, because the pattern drops the time of day.
        holderView.timeTV.setText(Utils.getDate(financeReceive.getTradeTime(), "yyyy-MM-dd"));
        // The row shows factAmount, not the amount field, turned into text by
        // Utils.getBigDecimalToString.
        holderView.amountTV.setText(Utils.getBigDecimalToString(financeReceive.getFactAmount()));
        holderView.statusTV.setText(financeReceive.getStatusName());
        return view;
    }
}
