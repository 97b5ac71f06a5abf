/*
 * Backs a list view with one summary row per Budget in the shared order row layout, with the print
 * icon and status label hidden. The middle line joins the target, finished and balance amounts
 * with localized labels, and the budget name goes in the org field. A year-month header appears on
 * the first row of each run of equal periods, found by comparing each item with the one before it.
 */
package com.valtario.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.Budget;

import java.util.ArrayList;

/**
 * 预算汇总的ListAdatper
 *
 */
public class BudgetSummarizeAdatper extends BaseAdapter {
	private ArrayList<Budget> budgetList;
	private LayoutInflater inflater;
	/**
	 * Kept for reading the label string resources in getView.
	 */
	private Context mContext;

	public BudgetSummarizeAdatper(Context context, ArrayList<Budget> budgetList) {
		this.budgetList = budgetList;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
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
		holderView.printImg.setVisibility(View.GONE);
		// Hidden on every bind, so a recycled row never shows a status.
		holderView.statusTV.setVisibility(View.GONE);
		Budget budget = budgetList.get(i);
		holderView.orderNoTV.setText(budget.getId());
		// Builds three "label:amount" pairs separated by single spaces. Each label is a string
		// resource, and each amount is formatted through Utils.getBigDecimalToString.
		holderView.customerNameTV.setText(mContext.getResources().getString(R.string.target_amount)+ ":" + Utils.getBigDecimalToString(budget.getTaskAmount())
				+ " "+ mContext.getResources().getString(R.string.finishedAmount)+ ":" + Utils.getBigDecimalToString(budget.getFinishedAmount())
				+ " "+ mContext.getResources().getString(R.string.budgetBalance)+ ":" + Utils.getBigDecimalToString(budget.getBalance()));
		holderView.orgNameTV.setText(budget.getBudgetName());
		// The period is the year and month joined with a hyphen, as given, so rows group only when
		// both parts match exactly. Grouping also depends on the list being ordered by period.
		String time = budgetList.get(i).getBudgetYear()+ "-" + budgetList.get(i).getBudgetMonth();
		// Row 0 compares against a single space, which cannot match a joined year-month, so the
		// first row always shows its header.
		String preTime = i - 1 >= 0 ? budgetList.get(i - 1).getBudgetYear() + "-" + budgetList.get(i - 1).getBudgetMonth() : " ";
		if (!preTime.equals(time)) {
			holderView.timeTV.setVisibility(View.VISIBLE);
			holderView.timeTV.setText(time);
		} else {
			holderView.timeTV.setVisibility(View.GONE);
		}
		return view;
	}
}
