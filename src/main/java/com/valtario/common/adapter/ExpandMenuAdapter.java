/*
 * Drives a two-level expandable menu in which the top-level MenuInfo entries are the groups and
 * each group's children are the MenuInfo list stored in menuMap under that group's menu name.
 * Group and child rows share the goods_type_item layout and differ only in styling: groups get an
 * arrow and a color that follows their expansion, children get even padding and a fixed color.
 * Child lookups go through the group's name on every call, so listItems and menuMap must agree on
 * names.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.bean.MenuInfo;
import com.valtario.easysales.R;

import java.util.HashMap;
import java.util.List;

/**
 * 菜单适配器
 */
public class ExpandMenuAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<MenuInfo> listItems; // 一级标题集合
    // 二级列表菜单
    private HashMap<String, List<MenuInfo>> menuMap; // 存放二级目录菜单集合
    public int selectItem = -1;
    private Context mContext;

    public ExpandMenuAdapter(Context context, List<MenuInfo> list, HashMap<String, List<MenuInfo>> menuMap) {
        this.menuMap = menuMap;
        this.inflater = LayoutInflater.from(context);
        this.listItems = list;
        this.mContext = context;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the child's menu name string, not the MenuInfo, and needs a menuMap entry for
        // the group.
        return menuMap.get(listItems.get(groupPosition).getMenuName()).get(childPosition).getMenuName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 before truncation to round; 20dp
     * at density 1.5 gives 30.5, so 30 pixels, and at density 2.0 gives 40.
     */
    private int dip2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildGroup holder;
        if (convertView == null) {
            holder = new ChildGroup();
            convertView = inflater.inflate(R.layout.goods_type_item, null);
            holder.secondMenuTV = (TextView) convertView.findViewById(R.id.item_tv);

            holder.childLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            convertView.setTag(holder);
        } else {
            holder = (ChildGroup) convertView.getTag();
        }
        // Holds the group's menu name, which is the key for this group's children in menuMap.
        String childName = listItems.get(groupPosition).getMenuName();
        holder.secondMenuTV.setText(menuMap.get(childName).get(childPosition).getMenuName());
        // Padding and color are reapplied on every bind, so a recycled view always takes child
        // styling.
        holder.secondMenuTV.setPadding(dip2px(20), dip2px(20), dip2px(20), dip2px(20));
        holder.secondMenuTV.setTextColor(mContext.getResources().getColor(R.color.ncaption_color));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        String parentName = listItems.get(groupPosition).getMenuName();
        // These two groups report no children, so they never expand; nor does a group without a
        // menuMap entry (首页).
        if (parentName.equals("CRM") || parentName.equals("统计分析") || menuMap.get(parentName) == null) {

            return 0;
        }

        // The count is the size of the group's child list; the checks above ensure the entry
        // exists.
        return menuMap.get(listItems.get(groupPosition).getMenuName()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return listItems.get(groupPosition).getMenuName();
    }

    @Override
    public int getGroupCount() {

        return listItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ParentGroup holder;
        if (convertView == null) {
            holder = new ParentGroup();
            convertView = inflater.inflate(R.layout.goods_type_item, null);
            holder.firstMenuTV = (TextView) convertView
                    .findViewById(R.id.item_tv);
            holder.arrrowImg = (ImageView) convertView
                    .findViewById(R.id.item_img);
            convertView.setTag(holder);
        } else {
            holder = (ParentGroup) convertView.getTag();
        }
        // The arrow is set visible on each bind, and a left padding of 0 sets groups apart from
        // children, which are padded on all four sides.
        holder.arrrowImg.setVisibility(View.VISIBLE);
        holder.firstMenuTV.setPadding(0, dip2px(20), dip2px(20), dip2px(20));
        holder.firstMenuTV.setText(listItems.get(groupPosition).getMenuName());
        holder.firstMenuTV.setBackground(null);
        // Expanded groups turn orange with a downward arrow, collapsed ones use the caption color
        // with a right arrow; isExpanded comes from the list on each redraw.
        if (isExpanded) {
            holder.firstMenuTV.setTextColor(mContext.getResources().getColor(R.color.orange));
            holder.arrrowImg.setImageResource(R.drawable.arrow_down);
        } else {
            holder.firstMenuTV.setTextColor(mContext.getResources().getColor(R.color.caption_color));
            holder.arrrowImg.setImageResource(R.drawable.arrow_right);
        }

        return convertView;
    }

    public class ParentGroup {
        TextView firstMenuTV;
        ImageView arrrowImg;
    }

    public class ChildGroup {
        TextView secondMenuTV;
        RelativeLayout childLayout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts selection, so child click listeners on the list receive taps.
        return true;
    }

}
