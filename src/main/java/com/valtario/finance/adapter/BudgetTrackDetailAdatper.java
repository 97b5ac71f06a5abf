/*
 * Backs a list view with one row per BudgetDetail, showing its cost type and eleven amount fields,
 * from initial balance through closing balance. getView inflates each row fresh and sets every
 * field by id lookup. refresh redraws after the caller changes the list, which the adapter holds
 * directly.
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
 * 预算变动明细ListAdatper
 *
 */
public class BudgetTrackDetailAdatper extends BaseAdapter {
    private ArrayList<BudgetDetail> budgetList;
    private LayoutInflater inflater;

    public BudgetTrackDetailAdatper(Context context, ArrayList<BudgetDetail> budgetList) {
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
     * Declared but not used by getView, which looks up its views directly.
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
        // The recycled view argument is ignored and a new row is inflated on every call. No state
        // carries over between positions, but each bind pays for an inflation and twelve
        // findViewById lookups.
        view = inflater.inflate(R.layout.budget_track_detail_item, null);
        // Every amount goes through Utils.getBigDecimalToString. The order of the setText calls
        // does not matter, since each one targets its own view.
        BudgetDetail budgetDetail = budgetList.get(i);
        ((TextView) view.findViewById(R.id.budget_category)).setText(budgetDetail.getCostTypeName());
        ((TextView) view.findViewById(R.id.initialBalance)).setText(Utils.getBigDecimalToString(budgetDetail.getInitialBalance()));
        ((TextView) view.findViewById(R.id.budget_amount)).setText(Utils.getBigDecimalToString(budgetDetail.getAmount()));
        ((TextView) view.findViewById(R.id.inAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getInAmount()));
        ((TextView) view.findViewById(R.id.outAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getOutAmount()));
        ((TextView) view.findViewById(R.id.relAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getRelAmount()));
        ((TextView) view.findViewById(R.id.applyAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getApplyAmount()));
        ((TextView) view.findViewById(R.id.lockAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getLockAmount()));
        ((TextView) view.findViewById(R.id.verAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getVerAmount()));
        ((TextView) view.findViewById(R.id.budgetBalance)).setText(Utils.getBigDecimalToString(budgetDetail.getBalance()));
        ((TextView) view.findViewById(R.id.finishedAmount)).setText(Utils.getBigDecimalToString(budgetDetail.getFinishedAmount()));
        ((TextView) view.findViewById(R.id.closingBalance)).setText(Utils.getBigDecimalToString(budgetDetail.getClosingBalance()));
        return view;
    }
}
