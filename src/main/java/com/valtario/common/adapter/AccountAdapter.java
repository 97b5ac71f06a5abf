/*
 * Shows receivable balances for customers, or payable balances for vendors, in one list, choosing
 * between them by a tag given at construction. The data source is held as a plain object and is
 * cast to a list of customer or vendor finance records on each call, so the tag and the list type
 * must agree. Each row fills up to seven text views with coloured label-and-amount markup, built
 * from string resources and amounts formatted by Utils.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.CustomerFinance;
import com.valtario.common.bean.VendorFinance;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

//客户和供应商的应收帐款信息
public class AccountAdapter extends BaseAdapter {
    /**
     * Holder for the row's seven text views; getView maps them to layout ids in order, from the
     * company name to advance payables.
     */
    static class ViewHolder {
        public TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7;
    }

    /**
     * Typed only as Object: with tag "receive" it must be a List of CustomerFinance, and otherwise
     * a List of VendorFinance.
     */
    private Object list;// 数据源
    private LayoutInflater inflater;// 视图容器
    /**
     * Compared with equals on every call, so it must not be null; any value other than "receive"
     * selects the vendor path.
     */
    private String tag;
    private Context mContext;

    public AccountAdapter(Object list, Context context, String tag) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.tag = tag;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Both branches only read the size of the held list; the casts differ only in element
        // type.
        if (tag.equals("receive")) {
            return ((List<CustomerFinance>) list).size();
        } else {
            return ((List<VendorFinance>) list).size();
        }
    }

    @Override
    public Object getItem(int i) {
        // The index goes straight to List.get, so an out-of-range index throws
        // IndexOutOfBoundsException.
        if (tag.equals("receive")) {
            return ((List<CustomerFinance>) list).get(i);
        } else {
            return ((List<VendorFinance>) list).get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, because records have no stable id used here.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout parameters and leaves attaching the row to the list view.
            view = inflater.inflate(R.layout.account_item_layout, viewGroup, false);
            holder.textView1 = (TextView) view.findViewById(R.id.company_name_tv);
            holder.textView2 = (TextView) view.findViewById(R.id.end_receivables_tv);
            holder.textView3 = (TextView) view.findViewById(R.id.start_receivables_tv);
            holder.textView4 = (TextView) view.findViewById(R.id.added_receivables_tv);
            holder.textView5 = (TextView) view.findViewById(R.id.received_account_tv);
            holder.textView6 = (TextView) view.findViewById(R.id.expanse_charge_off_tv);
            holder.textView7 = (TextView) view.findViewById(R.id.advance_payables_tv);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (tag.equals("receive")) {
            // Customer rows have no advance-payables amount, so the seventh field is hidden.
            holder.textView7.setVisibility(View.GONE);
            CustomerFinance finance = ((List<CustomerFinance>) list).get(i);
            holder.textView1.setText(finance.getCustomerName());
            // Each line pairs a grey label ending in a full-width colon with a red amount, and the
            // closing amount is also bold. Html.fromHtml turns the font tags into styled text.
            holder.textView2.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.end_receivables) + "：</font><font color='#fe4024'><b>" + Utils.getBigDecimalToString(finance.getCloseAmount()) + "</b></font>"));
            holder.textView3.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.start_receivables) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getInitAmount()) + "</font>"));
            holder.textView4.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.added_receivables) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getAddAmount()) + "</font>"));
            holder.textView5.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.received_account) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getReceiveAmount()) + "</font>"));
            holder.textView6.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.expanse_charge_off) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getCostAmount()) + "</font>"));

        } else {
            // Vendor rows fill all seven fields, using the paid and advance-paid amounts where
            // customer rows use the received amount and nothing.
            VendorFinance finance = ((List<VendorFinance>) list).get(i);
            holder.textView1.setText(finance.getVendorName());
            holder.textView2.setText(Utils.getBigDecimalToString(finance.getCloseAmount()));
            holder.textView3.setText(Utils.getBigDecimalToString(finance.getInitAmount()));
            holder.textView4.setText(Utils.getBigDecimalToString(finance.getAddAmount()));
            holder.textView5.setText(Utils.getBigDecimalToString(finance.getPayAmount()));
            holder.textView6.setText(Utils.getBigDecimalToString(finance.getAdvancePayAmount()));
            holder.textView7.setText(Utils.getBigDecimalToString(finance.getCostAmount()));
            // Vendor rows use balance and payable labels instead of receivable ones, and the
            // closing balance is bold as in customer rows.
            holder.textView2.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.end_balance) + "：</font><font color='#fe4024'><b>" + Utils.getBigDecimalToString(finance.getCloseAmount()) + "</b></font>"));
            holder.textView3.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.start_balance) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getInitAmount()) + "</font>"));
            holder.textView4.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.added__advance_payables) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getAddAmount()) + "</font>"));
            holder.textView5.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.payables) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getPayAmount()) + "</font>"));
            holder.textView6.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.expanse_charge_off) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getCostAmount()) + "</font>"));
            // Only vendor rows fill the seventh field, with advance payables.
            holder.textView7.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.advance_payables) + "：</font><font color='#fe4024'>" + Utils.getBigDecimalToString(finance.getAdvancePayAmount()) + "</font>"));
        }
        return view;
    }
}
