/*
 * Backs a list view with one row per BudgetDetail describing an adjustment: the out cost type and
 * amount, the in cost type and amount, and the adjusted amount. getView reuses recycled rows
 * through a holder stored in the view tag. refresh redraws after the caller changes the list,
 * which the adapter holds directly.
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
 * 预算调剂ListAdatper
 *
 */
public class BudgetAdjustAdatper extends BaseAdapter {
    private ArrayList<BudgetDetail> budgetList;
    private LayoutInflater inflater;

    public BudgetAdjustAdatper(Context context, ArrayList<BudgetDetail> budgetList) {
        this.budgetList = budgetList;
        this.inflater = LayoutInflater.from(context);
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
     * Caches the five text views of one row so a recycled row skips the lookups.
     */
    static class HolderView {
        public TextView outSubjectTv;
        public TextView outMoneyTV;
        public TextView inSubjectTV;
        public TextView inMoneyTV;
        public TextView adjust_amountTV;
    }
    public void refresh () {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // Inflated with a null parent, so the layout parameters on the item layout's root are not
        // resolved against the list.
        if (view == null) {
            holderView = new HolderView();
            view = inflater.inflate(R.layout.budget_adjust_item, null);
            holderView.outSubjectTv = (TextView) view.findViewById(R.id.out_subject_tv);
            holderView.outMoneyTV = (TextView) view.findViewById(R.id.out_moeny_tv);
            holderView.inSubjectTV = (TextView) view.findViewById(R.id.in_subject_tv);
            holderView.inMoneyTV = (TextView) view.findViewById(R.id.in_moeny_tv);
            holderView.adjust_amountTV = (TextView) view.findViewById(R.id.adjust_amount_tv);
            view.setTag(holderView);
        } else {
            holderView = (BudgetAdjustAdatper.HolderView) view.getTag();
        }
        // Every field is set on each call, so a recycled row never keeps values from its previous
        // position. Amounts are formatted through Utils.getBigDecimalToString.
        BudgetDetail budgetDetail = budgetList.get(i);
        holderView.outSubjectTv.setText(budgetDetail.getOutCostTypeName());
        holderView.outMoneyTV.setText(Utils.getBigDecimalToString(budgetDetail.getOutAmount()));
        holderView.inSubjectTV.setText(budgetDetail.getCostTypeName());
        holderView.inMoneyTV.setText(Utils.getBigDecimalToString(budgetDetail.getInAmount()));
        holderView.adjust_amountTV.setText(Utils.getBigDecimalToString(budgetDetail.getAmount()));
        return view;
    }
}
