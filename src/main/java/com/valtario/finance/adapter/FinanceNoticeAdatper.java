/*
 * Adapts receivable notice records to rows showing id, account name, receive date, amount and
 * status. A view holder kept in each row's tag saves repeated view lookups on recycled rows.
 * Unlike the cost list, there is no date grouping and no refresh helper, so callers update the
 * shared list and notify the adapter themselves.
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
import com.valtario.finance.bean.FinanceNotice;

import java.util.ArrayList;

/**
 * 应收单ListAdatper
 */
public class FinanceNoticeAdatper extends BaseAdapter {
    /**
     * Kept as the caller's own list and read at every getCount and getView.
     */
    private ArrayList<FinanceNotice> list;
    private LayoutInflater inflater;

    public FinanceNoticeAdatper(Context context, ArrayList<FinanceNotice> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id.
        return position;
    }

    static class HolderView {
        public TextView orderNoTV;
        public TextView nameTV;
        public TextView timeTV;
        public TextView amountTV;
        public TextView statusTV;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // New rows are inflated without a parent and their holder stored in the tag; recycled rows
        // take the holder back from the tag.
        if (view == null) {
            holderView = new HolderView();
            view = inflater.inflate(R.layout.financereceive_item, null);
            holderView.orderNoTV = (TextView) view.findViewById(R.id.order_no_tv);
            // The customer_name_tv view of this layout shows the account name.
            holderView.nameTV = (TextView) view.findViewById(R.id.customer_name_tv);
            holderView.timeTV = (TextView) view.findViewById(R.id.time_tv);
            holderView.amountTV = (TextView) view.findViewById(R.id.amount_tv);
            holderView.statusTV = (TextView) view.findViewById(R.id.status_tv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        FinanceNotice item = list.get(i);
        holderView.orderNoTV.setText(item.getId());
        holderView.nameTV.setText(item.getAccountName());
        // The receive time is shown as a calendar day only, formatted as yyyy-MM-dd.
        holderView.timeTV.setText(Utils.getDate(item.getReceiveTime(), "yyyy-MM-dd"));
        holderView.amountTV.setText(Utils.getBigDecimalToString(item.getAmount()));
        holderView.statusTV.setText(item.getStatusName());
        return view;
    }
}
