/*
 * Builds a two-level menu where groups.get(i) heads the entries in children.get(i), so both lists
 * must keep the same length and order. Group rows show only the menu name. Child rows look up
 * their icon in MenuIcon.menuImgMap by the entry's icon key, and the same key decides which
 * unreadTip count, if any, is shown. The add button passes the entry's function name to the
 * IOnAddClick. Clicks on the row itself go to the list's child click listener, since every child
 * is selectable.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.MenuInfo;
import com.valtario.common.util.MenuIcon;
import com.valtario.easysales.R;

import java.util.HashMap;
import java.util.List;

/**
 * The second-level menus as groups and their entries as children. An entry shows its icon, its
 * unread count (notices and approval tasks) and an add button that hands its function name to the
 * IOnAddClick.
 */
public class MenuExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<MenuInfo> groups;
    private List<? extends List<MenuInfo>> children;
    private IOnAddClick onAddClick;
    private HashMap<String, Integer> unreadTip;

    public MenuExpandableAdapter(Context context, List<MenuInfo> groups, List<? extends List<MenuInfo>> children,
                                 IOnAddClick onAddClick, HashMap<String, Integer> unreadTip) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
        this.onAddClick = onAddClick;
        this.unreadTip = unreadTip;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups (the first child of every group is 0), and hasStableIds()
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_text)).setText(groups.get(groupPosition).getMenuName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sub_menu_item2, parent, false);
        }
        final MenuInfo menu = children.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.menu_name_tv)).setText(menu.getMenuName());
        // A key missing from menuImgMap gives null, which is passed on as resource 0 rather than
        // unboxed, which would throw.
        Integer icon = MenuIcon.menuImgMap.get(menu.getMenuIcon());
        ((ImageView) convertView.findViewById(R.id.menu_img)).setImageResource(icon == null ? 0 : icon);
        // 未读数: notices under NOTICE, approval tasks under TASK
        Integer unread = null;
        // unreadTip is queried only for NOTICE and TASK entries, so it must be non-null whenever
        // such an entry exists; other entries never show a count.
        if ("NOTICE".equals(menu.getMenuIcon())) {
            unread = unreadTip.get("notice");
        } else if ("TASK".equals(menu.getMenuIcon())) {
            unread = unreadTip.get("approval");
        }
        TextView unreadTV = (TextView) convertView.findViewById(R.id.second_menu_name_tv);
        unreadTV.setVisibility(unread == null ? View.GONE : View.VISIBLE);
        // When unread is null the text becomes "null", but the view is already hidden.
        unreadTV.setText(String.valueOf(unread));
        View addIV = convertView.findViewById(R.id.add_iv);
        // Visibility and listener are set on every bind because a recycled row may have held
        // another entry; the listener captures this entry's menu.
        addIV.setVisibility(View.VISIBLE);
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick.addClick(menu.getMenuFunc());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface IOnAddClick {
        void addClick(String functionName);
    }
}
