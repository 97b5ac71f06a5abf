/*
 * Lists selectable records held as maps, each row showing the map's "name" and "id" values and a
 * sign mark when that id is a key in selectHp. The selection map is fixed when the adapter is
 * built, while updateListView swaps only the record list and redraws.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private ArrayList<HashMap<String, String>> listItems;
    /**
     * Only the keys are read: an id present as a key marks that row, whatever value it maps to.
     */
    private HashMap<String,String> selectHp;


    /**
     * selectHp stays null here, so no row shows the sign.
     */
    public SelectAdapter(Context context, ArrayList<HashMap<String, String>> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    public SelectAdapter(Context context, ArrayList<HashMap<String, String>> listItems, HashMap<String,String> selectHp) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.selectHp = selectHp;
    }

    /**
     * Replaces the records but keeps the same selectHp, so marks follow ids, not positions.
     */
    public void updateListView(ArrayList<HashMap<String, String>> listItems){
        this.listItems=listItems;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.select_item, null);
            // Holder fields are filled once per inflated view and reused through the tag when the
            // view is recycled.
            listItemView.itemTextView = (TextView) convertView.findViewById(R.id.item_tv);
            listItemView.idTextView = (TextView) convertView.findViewById(R.id.id_tv);
            listItemView.signTV= (TextView) convertView.findViewById(R.id.sign);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        listItemView.itemTextView.setText(listItems.get(position).get("name"));
        listItemView.idTextView.setText(listItems.get(position).get("id"));
        // The check uses the row's "id" value, so two records sharing an id are marked together.
        if(selectHp!=null&&selectHp.containsKey(listItems.get(position).get("id"))){
            listItemView.signTV.setVisibility(View.VISIBLE);
        }else {
            // Both states are set because a recycled view may still show the sign from another
            // row.
            listItemView.signTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ListItemView {
        TextView itemTextView;
        TextView signTV;
        TextView idTextView;
    }
}
