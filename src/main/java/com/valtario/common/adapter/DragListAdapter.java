/*
 * Shows a list of modules, each row holding a title, a remove button and a nested list of that
 * module's data items. Rows are inflated fresh on every call and list elements are cast to Model,
 * so the list must hold only Model objects. exangePosition and the remove button change the shared
 * list in place and then redraw.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.DataModel;
import com.valtario.common.bean.Model;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.List;

public class DragListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Object> list;

	public DragListAdapter(Context context, ArrayList<Object> list) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions or a missing list return null instead of throwing.
		if (list != null && position >= 0 && position < list.size()) {
			return list.get(position);
		} else {
			return null;
		}
	}

	public ArrayList<Object> getList() {
		return list;
	}

	public void refresh(ArrayList<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** 交换模块位置 */
	public void exangePosition(int startPosition, int endPosition){
		// Example: [A, B, C, D] with start 0 and end 2 removes A to give [B, C, D], then inserts
		// at index 2 for [B, C, A, D]; the end index applies to the shortened list, and remove
		// drops the first element equal to the start item.
		Object startObject = getItem(startPosition);
		list.remove(startObject);
		list.add(endPosition, startObject);
		notifyDataSetChanged();
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		Model model = (Model) list.get(position);
		view = LayoutInflater.from(mContext).inflate(R.layout.drag_list_item, null);
		ImageView right = (ImageView) view.findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by the position captured when this row was bound.
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		TextView title = ((TextView) view.findViewById(R.id.title));
		title.setText(model.getTitle());
		List<DataModel> datas = model.getDatas();
		SubListView listView = (SubListView) view.findViewById(R.id.listview);
		// Each row gets a new inner adapter over its module's data list.
		listView.setAdapter(new ModelDataAdapter(mContext, datas));
		return view;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

}
