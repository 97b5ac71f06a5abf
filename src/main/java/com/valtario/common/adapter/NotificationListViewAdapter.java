/*
 * Shows notifications as rows of title, send time and read status, and reuses row views through
 * the ListItemView holder stored in each view's tag. The list is held by reference and there is no
 * update method, so the caller changes it in place and calls notifyDataSetChanged() to redraw.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.Notification;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 通知列表适配器：标题、发送时间、已读/未读
 */
public class NotificationListViewAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<Notification> listItems;

    public NotificationListViewAdapter(Context context, List<Notification> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            // Inflated against parent without attaching, so the row keeps the layout's own size
            // parameters.
            convertView = listContainer.inflate(R.layout.notification_item, parent, false);
            // The title and time views are looked up with ids from androidx.media's R class, so
            // notification_item must hold its TextViews under those ids.
            listItemView.titleTextView = (TextView) convertView.findViewById(androidx.media.R.id.title);
            listItemView.timeTextView = (TextView) convertView.findViewById(androidx.media.R.id.time);
            listItemView.statusTextView = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Notification notification = listItems.get(position);
        listItemView.titleTextView.setText(Utils.IsNullString(notification.getTitle()));
        listItemView.timeTextView.setText(Utils.IsNullString(notification.getSendTime()));
        //0未读1已读
        listItemView.statusTextView.setText(notification.getHasReaded() == 0 ? R.string.unread : R.string.readed);
        return convertView;
    }

    static class ListItemView {
        TextView titleTextView;
        TextView timeTextView;
        TextView statusTextView;
    }
}
