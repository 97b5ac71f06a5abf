/*
 * Shows warehouses as rows holding a name and an id text. Views are inflated only when no recycled
 * row is given, and their text views are cached in a ListItemView tag. updateListView swaps the
 * backing list and notifies the list so that it rebinds every visible row.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.easysales.R;

import java.util.ArrayList;

/**
 * 仓库ListView的Adapter
 *
 */
public class WarehouseAdapter extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private ArrayList<SimpleWarehouse> listItems;// 仓库

	public WarehouseAdapter(Context context, ArrayList<SimpleWarehouse> listItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	/**
	 * 刷新listview数据
	 */
	public void updateListView(ArrayList<SimpleWarehouse> listItems) {
		// The new list replaces the old reference instead of being copied into it; null is allowed
		// and shows as an empty list because getCount checks for it.
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.regionarea_item, null);
			listItemView.nameTextView = (TextView) convertView.findViewById(R.id.areaName);
			listItemView.idTextView = (TextView) convertView.findViewById(R.id.areaId);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		SimpleWarehouse warehouse = listItems.get(position);
		listItemView.nameTextView.setText(warehouse.getWarehouseName());
		// WarehouseActivity keys its map by id, or by warehouseId when id is empty, and looks the
		// picked row up by this text.
		listItemView.idTextView.setText(TextUtils.isEmpty(warehouse.getId()) ? warehouse.getWarehouseId() : warehouse.getId());
		return convertView;
	}

	/**
	 * Holder kept as the row's tag, so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ListItemView { // 自定义控件集合
		TextView nameTextView;
		TextView idTextView;
	}
}
