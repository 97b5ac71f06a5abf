/*
 * Binds receipt detail lines from the caller's list into rows of financereceive_detail_item, one
 * line per row. A holder stored on each view's tag lets a recycled row skip its six view lookups.
 * The three money fields are turned into text by Utils, and the other fields are shown as
 * returned. There is no refresh method here, so a caller that edits the list must call
 * notifyDataSetChanged itself before the ListView sees the change.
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
import com.valtario.finance.bean.FinanceReceiveDetail;

import java.util.ArrayList;

/**
 * 收款明细ListAdatper
 *
 */
public class FinanceReceiveDetailAdatper extends BaseAdapter {
    /**
     * This is the caller's own list, because the constructor stores the reference. getCount and
     * getView read it by position on every call.
     */
    private ArrayList<FinanceReceiveDetail> detailList;
    private LayoutInflater inflater;

    public FinanceReceiveDetailAdatper(Context context, ArrayList<FinanceReceiveDetail> detailList) {
        this.detailList = detailList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return detailList.size();
    }

    @Override
    public Object getItem(int position) {
        return detailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Six cached views. This holder is set on the tag only when a row is inflated, and it is read
     * back from the tag when a row is reused.
     */
    static class HolderView {
        public TextView relNoTV;
        public TextView fromTypeTV;
        public TextView orderAmountTV;
        public TextView paidAmountTV;
        public TextView amountTV;
        public TextView remarkTV;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // New row: inflate the layout once, look up every view once, and store them on the tag for
        // later reuse.
        if (view == null) {
            holderView = new HolderView();
            view = inflater.inflate(R.layout.financereceive_detail_item, null);
            holderView.relNoTV = (TextView) view.findViewById(R.id.relNo_tv);
            holderView.fromTypeTV = (TextView) view.findViewById(R.id.fromType_tv);
            holderView.orderAmountTV = (TextView) view.findViewById(R.id.orderAmount_tv);
            holderView.paidAmountTV = (TextView) view.findViewById(R.id.paidAmount_tv);
            holderView.amountTV = (TextView) view.findViewById(R.id.amount_tv);
            holderView.remarkTV = (TextView) view.findViewById(R.id.remark_tv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        // 每行：关联单号、应收来源、订单金额、已付款、本次金额、备注
        FinanceReceiveDetail detail = detailList.get(i);
        holderView.relNoTV.setText(detail.getRelNo());
        holderView.fromTypeTV.setText(detail.getFromType());
        // Order amount, paid amount and this time's amount all go through the same BigDecimal
        // formatter, so they show the same way.
        holderView.orderAmountTV.setText(Utils.getBigDecimalToString(detail.getOrderAmount()));
        holderView.paidAmountTV.setText(Utils.getBigDecimalToString(detail.getPaidAmount()));
        holderView.amountTV.setText(Utils.getBigDecimalToString(detail.getAmount()));
        holderView.remarkTV.setText(detail.getRemark());
        return view;
    }
}
