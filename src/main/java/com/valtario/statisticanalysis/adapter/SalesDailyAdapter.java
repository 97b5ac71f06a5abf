/*
 * Shows a list of string maps as rows, one per map, writing each map's "key" and "value" entries
 * into the key and value text views of the sales_analysis_item layout. The list reference is kept
 * as given, not copied.
 */
package com.valtario.statisticanalysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 日销售统计格子
 */
public class SalesDailyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public SalesDailyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both of its texts are rewritten below, so no
		// value from another row remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sales_analysis_item, null);
		}
		((TextView) convertView.findViewById(R.id.key)).setText(list.get(position).get("key"));
		((TextView) convertView.findViewById(R.id.value)).setText(list.get(position).get("value"));
		return convertView;
	}
}
