/*
 * Binds EmpTrack records into rows of the same attendance_item layout used for attendance records,
 * reusing rows through a holder stored in each row's tag. Each row shows the employee id and name,
 * the creation time, the organization name, a day header when the day changes from the previous
 * row, and the address. The status text is always made invisible. Taps on the address go to the
 * ListItemClickHelp callback with the row, its parent, its position and the address view's id, and
 * the list is then redrawn.
 */
package com.valtario.personnel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.personnel.bean.EmpTrack;

import java.util.List;

/**
 * @Description: ListView适配器
 */

public class EmpTrackListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Held by reference; getView reads it on every bind.
	 */
	private List<EmpTrack> listItems;
	private ListItemClickHelp callback;

	public EmpTrackListViewAdapter(Context context, List<EmpTrack> listItems, ListItemClickHelp callback){
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.callback = callback;
    }

    /**
     * References looked up once per inflated row. The photo and remark views of the shared layout
     * are not fetched, since this adapter never fills them.
     */
    static class ListItemView {
		TextView titleTextView,timeTextView,statusTextView,addressTV;
		TextView dept_tv;
		TextView timeTV;
		View action;
	}

	public int getCount() {
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ListItemView listItemView;
		View view;
        // Rows are recycled, so each bound view is set or hidden on every call.
        if (convertView == null) {
            listItemView = new ListItemView();
            view = listContainer.inflate(R.layout.attendance_item, null);
			listItemView.titleTextView = (TextView) view.findViewById(R.id.empId);
			listItemView.timeTextView = (TextView) view.findViewById(R.id.query_time);
			listItemView.statusTextView = (TextView) view.findViewById(R.id.query_attendance_type);
			listItemView.addressTV=(TextView) view.findViewById(R.id.address_tv);
			listItemView.timeTV = (TextView) view.findViewById(R.id.time_tv);
			listItemView.dept_tv = (TextView) view.findViewById(R.id.dept_tv);
            view.setTag(listItemView);
        } else {
            view = convertView;
            listItemView = (ListItemView) view.getTag();
        }
		listItemView.titleTextView.setText(listItems.get(position).getEmpId()+"/"+listItems.get(position).getEmpName());
		listItemView.timeTextView.setText(listItems.get(position).getCreateTime());
		listItemView.dept_tv.setText(listItems.get(position).getOrgName());
		// For position 0 an empty string is formatted in place of a previous time. Rows on the
		// same day as the row above hide the header, so only the first row of each day shows it.
		String day=Utils.string2Date((position-1)>=0?listItems.get(position-1).getCreateTime():"","yyyy-MM-dd");
		if (!day.equals(Utils.string2Date(listItems.get(position).getCreateTime(), "yyyy-MM-dd"))){
			listItemView.timeTV.setVisibility(View.VISIBLE);
			listItemView.timeTV.setText(Utils.string2Date(listItems.get(position).getCreateTime(), "yyyy-MM-dd"));
		}else{
			listItemView.timeTV.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the status slot's space in the row while hiding it.
		listItemView.statusTextView.setVisibility(View.INVISIBLE);
		// Clearing the text as well as hiding it stops a recycled row from showing the previous
		// record's address.
		if (!TextUtils.isEmpty(listItems.get(position).getAddress())) {
			listItemView.addressTV.setText(listItems.get(position).getAddress());
			listItemView.addressTV.setVisibility(View.VISIBLE);
		} else {
			listItemView.addressTV.setText("");
			listItemView.addressTV.setVisibility(View.GONE);
		}
        // 添加监听
        final int addressId=listItemView.addressTV.getId();
		final View finalView = view;
		listItemView.addressTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onClick(finalView, parent, position, addressId);
                notifyDataSetChanged();
            }
        });
        return view;
    }

}
