/*
 * Adapts a list of reimbursement detail items to rows showing cost type name, formatted price and
 * remark, reusing recycled rows through a view holder kept in each row's tag. The adapter keeps
 * the caller's list itself, so changes to it appear after the caller calls notifyDataSetChanged.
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
import com.valtario.finance.bean.CostReimburseDetail;

import java.util.ArrayList;

/**
 * 费用报销明细ListAdatper
 *
 */
public class CostDetailAdatper extends BaseAdapter {
    /**
     * Kept as the caller's own list, not copied; getCount and getView read it on every call.
     */
    private ArrayList<CostReimburseDetail> costDetailList;
    private LayoutInflater inflater;

    public CostDetailAdatper(Context context, ArrayList<CostReimburseDetail> costDetailList) {
        this.costDetailList = costDetailList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return costDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return costDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Holds the three text views that are looked up once per inflated row.
     */
    static class HolderView {
        public TextView costTypeTv;
        public TextView priceTV;
        public TextView remarkTV;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // A null view means no recycled row, so a new one is inflated and its holder stored in the
        // tag; recycled rows take the holder back from the tag.
        if (view == null) {
            holderView = new HolderView();
            // 与预算明细同样的行：费用类型、金额、备注
            view = inflater.inflate(R.layout.budget_add_item, null);
            holderView.costTypeTv = (TextView) view.findViewById(R.id.add_subject_tv);
            holderView.priceTV = (TextView) view.findViewById(R.id.add_money_tv);
            holderView.remarkTV = (TextView) view.findViewById(R.id.remark_tv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        // Every field is set on each call, because a recycled row still shows the previous item's
        // values.
        CostReimburseDetail costDetail = costDetailList.get(i);
        holderView.costTypeTv.setText(costDetail.getCostTypeName());
        holderView.priceTV.setText(Utils.getBigDecimalToString(costDetail.getPrice()));
        holderView.remarkTV.setText(costDetail.getRemark());
        return view;
    }

}
