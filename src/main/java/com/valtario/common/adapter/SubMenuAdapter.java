/*
 * Shows a list of MenuInfo entries, each row taking its label from MenuIcon.menuMap and its icon
 * from MenuIcon.menuImgMap, both keyed by the entry's menu icon code. The list is fixed at
 * construction and there is no method here to replace it. getItem and getItemId return placeholder
 * values, so callers index menuList by position themselves.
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
import com.valtario.common.util.MenuIcon;
import com.valtario.easysales.R;

import java.util.List;

public class SubMenuAdapter extends BaseAdapter{

    private LayoutInflater listContainer;
    private List<MenuInfo> menuList;
    public SubMenuAdapter(Context context, List<MenuInfo> menuList) {
        listContainer = LayoutInflater.from(context);
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        return menuList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        // All five holder fields are looked up once per inflated view and kept in its tag for
        // reuse.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.sub_menu_item2, null);
            listItemView.menuNameTV = (TextView) convertView.findViewById(R.id.menu_name_tv);
            listItemView.menuImg = (ImageView) convertView.findViewById(R.id.menu_img);
            listItemView.secondMenuName = (TextView) convertView.findViewById(R.id.second_menu_name_tv);
            listItemView.secondMenuImg = (ImageView) convertView.findViewById(R.id.second_menu_img);
            listItemView.addImg = (ImageView) convertView.findViewById(R.id.add_iv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

            // The label and icon come from the code, not from the menu name stored in MenuInfo.
            listItemView.menuNameTV.setText(MenuIcon.menuMap.get(menuList.get(position).getMenuIcon()));
            // setImageResource takes an int, so the Integer from menuImgMap is unboxed, and a code
            // missing from the map throws NullPointerException.
            listItemView.menuImg.setImageResource(MenuIcon.menuImgMap.get(menuList.get(position).getMenuIcon()));

        listItemView.menuNameTV.setText(MenuIcon.menuMap.get(menuList.get(position).getMenuIcon()));
        listItemView.menuImg.setImageResource(MenuIcon.menuImgMap.get(menuList.get(position).getMenuIcon()));


        return convertView;
    }

    class ListItemView {
        TextView menuNameTV;
        ImageView menuImg;
        TextView secondMenuName;
        ImageView secondMenuImg;
        ImageView addImg;
    }
}
