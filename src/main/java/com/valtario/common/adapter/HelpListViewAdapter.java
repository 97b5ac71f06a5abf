/*
 * Lists system help entries by title and stores each entry's id in a hidden helpId view on the
 * row, so a click handler can read it back. Rows are recycled through the ListItemView holder kept
 * in the view tag. updateListView swaps in a filtered list by reference and redraws.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.SystemHelp;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.ArrayList;

/**
 * 系统帮助列表适配器。每行在隐藏的 helpId 中带上帮助的 id，供点击时查找
 */
public class HelpListViewAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private ArrayList<SystemHelp> listItems;

    public HelpListViewAdapter(Context context, ArrayList<SystemHelp> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    /**
     * 换成过滤后的数据并刷新
     */
    public void updateListView(ArrayList<SystemHelp> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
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
            // Inflating against parent with false applies the layout's own size parameters without
            // attaching the row, which the ListView does itself.
            convertView = listContainer.inflate(R.layout.help_item, parent, false);
            // The title view is looked up with the id title from androidx.media's R class, so
            // help_item must hold its title TextView under that id.
            listItemView.titleTextView = (TextView) convertView.findViewById(androidx.media.R.id.title);
            listItemView.idTextView = (TextView) convertView.findViewById(R.id.helpId);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        SystemHelp help = listItems.get(position);
        listItemView.titleTextView.setText(Utils.IsNullString(help.getTitle()));
        listItemView.idTextView.setText(help.getId());
        return convertView;
    }

    static class ListItemView {
        TextView titleTextView;
        TextView idTextView;
    }
}
