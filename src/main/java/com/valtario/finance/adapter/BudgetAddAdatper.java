/*
 * Backs a list view with one row per BudgetDetail, showing its cost type name, one amount and its
 * remark. getView reuses a recycled row through the holder kept in the row's tag. The type string
 * given at construction decides which amount is shown. The adapter holds the caller's list itself,
 * so after changing that list the caller calls refresh to redraw.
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
import com.valtario.finance.bean.BudgetDetail;

import java.util.ArrayList;

/**
 * 预算追加ListAdatper
 *
 */
public class BudgetAddAdatper extends BaseAdapter {
    private ArrayList<BudgetDetail> budgetList;
    private LayoutInflater inflater;
    /**
     * Only the value "YS" is checked. The two-argument constructor leaves this null, which like
     * any other value shows getRelAmount.
     */
    private String type;

    public BudgetAddAdatper(Context context, ArrayList<BudgetDetail> budgetList) {
        this.budgetList = budgetList;
        this.inflater = LayoutInflater.from(context);
    }

    public BudgetAddAdatper(Context context, ArrayList<BudgetDetail> budgetList, String type) {
        this.budgetList = budgetList;
        this.inflater = LayoutInflater.from(context);
        this.type=type;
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

    /**
     * Caches the three text views of one row so a recycled row skips the findViewById lookups.
     */
    static class HolderView {
        public TextView addSubjectTv;
        public TextView addMoneyTV;
        public TextView remarkTV;
    }

    public void refresh () {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // A null view means there is no row to recycle. A new row is inflated, its views are
        // looked up once and the holder is stored in the tag; otherwise the stored holder is
        // reused.
        if (view == null) {
            holderView = new HolderView();
            view = inflater.inflate(R.layout.budget_add_item, null);
            holderView.addSubjectTv = (TextView) view.findViewById(R.id.add_subject_tv);
            holderView.addMoneyTV = (TextView) view.findViewById(R.id.add_money_tv);
            holderView.remarkTV = (TextView) view.findViewById(R.id.remark_tv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        BudgetDetail budgetDetail = budgetList.get(i);
        holderView.addSubjectTv.setText(budgetDetail.getCostTypeName());
        // The constant-first equals keeps a null type from throwing. "YS" shows getAmount and
        // every other value shows getRelAmount.
        if(("YS").equals(type)) {
            holderView.addMoneyTV.setText(Utils.getBigDecimalToString(budgetDetail.getAmount()));
        }else {
            holderView.addMoneyTV.setText(Utils.getBigDecimalToString(budgetDetail.getRelAmount()));
        }
        holderView.remarkTV.setText(budgetDetail.getRemark());
        return view;
    }

}
