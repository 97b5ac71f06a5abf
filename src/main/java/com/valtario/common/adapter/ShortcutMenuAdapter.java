/*
 * Lists MenuInfo entries by name, each with an add icon whose image shows whether the entry's menu
 * icon code is in hashSet. Tapping the icon hands the view, position and that shown state to the
 * IListItemClick listener, which decides what to change; it can then pass a new set through
 * setHashSet to redraw the icons.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.MenuInfo;
import com.valtario.easysales.R;

import java.util.List;
import java.util.Set;

public class ShortcutMenuAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<MenuInfo> listItems;
    private IListItemClick mListener;
    /**
     * Holds menu icon codes, not names or positions; getView calls contains on it directly, so it
     * must not be null.
     */
    private Set<String> hashSet;
    public int selectItem = -1;

    public ShortcutMenuAdapter(Context context, List<MenuInfo> listItems, IListItemClick mListener, Set<String> hashSet) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.mListener = mListener;
        this.hashSet = hashSet;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * Redraws at once so each icon reflects the new membership.
     */
    public void setHashSet(Set<String> hashSet) {
        this.hashSet = hashSet;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.shortcut_menu_item, null);
            listItemView.menuNameTV = (TextView) convertView.findViewById(R.id.item_tv);
            listItemView.addImg = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        listItemView.menuNameTV.setText(listItems.get(position).getMenuName());
        // The state is captured when the row is bound, so a click reports what the icon showed
        // then, not a value read at click time.
        final boolean isChecked = hashSet.contains(listItems.get(position).getMenuIcon());
        if (isChecked) {
            listItemView.addImg.setImageResource(R.drawable.add_shortcut_menu_clicked);
        } else {
            listItemView.addImg.setImageResource(R.drawable.add_shortcut_menu_normal);
        }
        // A new listener is set on every bind, so a recycled row reports its current position
        // instead of the one it was first built for.
        listItemView.addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(view, position, isChecked);
            }
        });


        return convertView;
    }

    /**
     * isChecked is true when the tapped entry was already in hashSet, letting the implementer
     * choose between adding and removing it.
     */
    public interface IListItemClick {
        void onItemClick(View view, int position, boolean isChecked);
    }

    static class ListItemView {
        TextView menuNameTV;
        ImageView addImg;
    }
}
