/*
 * Binds a list of Attendance records into rows of the attendance_item layout, reusing inflated
 * rows through a holder of view references stored in each row's tag. getView fills each row from
 * the record at its position and shows a day header only when that record's day differs from the
 * previous record's day. It hides the address, photo and remark views when their values are empty,
 * and loads photos as thumbnails from the API base URL. Taps on the address or photo go to the
 * ListItemClickHelp callback with the row, its parent, its position and the tapped view's id, and
 * the list is then redrawn.
 */
package com.valtario.personnel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.Attendance;

import java.util.List;

/**
 * @Description: ListView适配器
 */

public class AttendanceListViewAdapter extends BaseAdapter {
    /**
     * Built once from the constructor context and used only when no recycled row is supplied.
     */
    private LayoutInflater listContainer;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list directly and
     * see its changes after notifyDataSetChanged.
     */
    private List<Attendance> listItems;
    private ListItemClickHelp callback;
	/**
	 * Needed only to resolve the status text colors from resources.
	 */
	private Context context;

	public AttendanceListViewAdapter(Context context, List<Attendance> listItems, ListItemClickHelp callback){
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.callback = callback;
		this.context = context;
    }

    /**
     * View references looked up once per inflated row and kept in the row's tag, so recycled rows
     * skip findViewById.
     */
    static class ListItemView {
        TextView titleTextView,timeTextView,statusTextView,addressTV;
        TextView dept_tv,remark_tv;
        TextView timeTV;
        ImageView imageView;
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
        // A null convertView means there is no recycled row, so one is inflated and its children
        // looked up. Otherwise the holder in the tag is reused, which is why every view below is
        // set or hidden on each call so that no value from an earlier record stays visible.
        if (convertView == null) {
            listItemView = new ListItemView();
            view = listContainer.inflate(R.layout.attendance_item, null);
            listItemView.titleTextView = (TextView) view.findViewById(R.id.empId);
            listItemView.timeTextView = (TextView) view.findViewById(R.id.query_time);
            listItemView.statusTextView = (TextView) view.findViewById(R.id.query_attendance_type);
            listItemView.addressTV=(TextView) view.findViewById(R.id.address_tv);
            listItemView.imageView = (ImageView) view.findViewById(R.id.img_iv);
			listItemView.timeTV = (TextView) view.findViewById(R.id.time_tv);
			listItemView.dept_tv = (TextView) view.findViewById(R.id.dept_tv);
			listItemView.remark_tv=(TextView) view.findViewById(R.id.remark_tv);
            view.setTag(listItemView);
        } else {
            view = convertView;
            listItemView = (ListItemView) view.getTag();
        }
        listItemView.statusTextView.setText(listItems.get(position).getAttenTypeName());
        listItemView.titleTextView.setText(listItems.get(position).getEmpId()+"/"+listItems.get(position).getEmpName());
        listItemView.timeTextView.setText(listItems.get(position).getCreateTime());
		listItemView.dept_tv.setText(listItems.get(position).getOrgName());
		// For position 0 an empty string is formatted in place of a previous creation time.
		// Example: if rows 0 and 1 fall on the same day and row 2 on a later one, the header is
		// shown on rows 0 and 2 and hidden on row 1.
		String day=Utils.string2Date(position>0?listItems.get(position-1).getCreateTime():"", "yyyy-MM-dd");
		if (!day.equals(Utils.string2Date(listItems.get(position).getCreateTime(), "yyyy-MM-dd"))){
			listItemView.timeTV.setVisibility(View.VISIBLE);
			listItemView.timeTV.setText(Utils.string2Date(listItems.get(position).getCreateTime(), "yyyy-MM-dd"));
		}else{
			listItemView.timeTV.setVisibility(View.GONE);
		}
		// Attendance type id "10" gets the title_bg color and every other id gets status_audit;
		// the color is set on every bind, so a recycled row never keeps the old color.
		if("10".equals(listItems.get(position).getAttenTypeId())){
			listItemView.statusTextView.setTextColor(context.getResources().getColor(R.color.title_bg));
		}else{
			listItemView.statusTextView.setTextColor(context.getResources().getColor(R.color.status_audit));
		}
		// The text is cleared as well as hidden, so a recycled row cannot carry over the previous
		// record's address.
		if (!TextUtils.isEmpty(listItems.get(position).getAttendanceAddr())) {
			listItemView.addressTV.setText(listItems.get(position).getAttendanceAddr());
			listItemView.addressTV.setVisibility(View.VISIBLE);
		} else {
			listItemView.addressTV.setText("");
			listItemView.addressTV.setVisibility(View.GONE);
		}
		// The stored photo path is relative: it is prefixed with the API base URL and passed
		// through getThumbPath before ImageLoader displays it. Without a photo, the placeholder
		// image is set and the view is hidden.
		if(!TextUtils.isEmpty(listItems.get(position).getPhoto())){
			listItemView.imageView.setVisibility(View.VISIBLE);
			String path = MarketAPI.API_BASE_URL+listItems.get(position).getPhoto();
			// 上传图片加载
			ImageLoader.getInstance().displayImage(Utils.getThumbPath(path),
					listItemView.imageView);
		}else{
			listItemView.imageView.setImageResource(R.drawable.empty_photo);
			listItemView.imageView.setVisibility(View.GONE);
		}
		// When the remark is empty only the visibility changes; the earlier text stays in the
		// hidden view.
		if (!TextUtils.isEmpty(listItems.get(position).getRemark())) {
			listItemView.remark_tv.setText("备注："+listItems.get(position).getRemark());
			listItemView.remark_tv.setVisibility(View.VISIBLE);
		} else {
			listItemView.remark_tv.setVisibility(View.GONE);
		}
        // 添加监听
        final int addressId=listItemView.addressTV.getId();
		final View finalView = view;
		listItemView.addressTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list is redrawn after the callback returns, so any change the callback made
                // to the list appears.
                callback.onClick(finalView, parent, position, addressId);
                notifyDataSetChanged();
            }
        });
		final int imageId=listItemView.imageView.getId();
		listItemView.imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onClick(finalView, parent, position, imageId);
				notifyDataSetChanged();
			}
		});
        return view;
    }

}
