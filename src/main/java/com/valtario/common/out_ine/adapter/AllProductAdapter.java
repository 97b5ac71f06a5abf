/*
 * Backs a ListView of GoodsUnitModel rows, inflating one item layout per row and caching that
 * row's child views in a ListItemView stored as the view's tag, so recycled rows skip the
 * findViewById lookups. The list is held by reference and can be swapped through refresh, which
 * also asks the list to redraw. Each row shows the part name, a "model/id" line and the id, plus
 * an image button that is visible only while the model is checked.
 */
package com.valtario.common.out_ine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.List;

/**
    所有货品列表.
 */
public class AllProductAdapter extends BaseAdapter {
    private LayoutInflater 	listContainer;		//视图容器
    /**
     * Held by reference, not copied; getCount and getView read it directly, so it must be non-null
     * before the list asks for rows.
     */
    private List<GoodsUnitModel> listItems;

    public AllProductAdapter(Context context, List<GoodsUnitModel> listItems){
        listContainer=LayoutInflater.from(context);
        this.listItems=listItems;
    }

    private boolean mFlag = false;
    public AllProductAdapter(Context context, List<GoodsUnitModel> listItems, boolean flag){
        listContainer=LayoutInflater.from(context);
        this.listItems=listItems;
        mFlag = flag;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * Replaces the backing list and triggers a redraw; the adapter keeps this exact reference, so
     * later changes to it appear on the next notify.
     */
    public void refresh(List<GoodsUnitModel> listItems){
        this.listItems = listItems;
        notifyDataSetChanged();
    }
    private int setStockNum = -1;
    public void refresh(List<GoodsUnitModel> listItems,int setStockNum){
        this.listItems = listItems;
        notifyDataSetChanged();
        this.setStockNum=setStockNum;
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
        // A null convertView means a new row must be inflated and given a fresh holder; otherwise
        // the holder attached earlier is reused.
        ListItemView  listItemView = null;
        if (convertView == null)
        {
            listItemView = new ListItemView();
            // Inflated with a null parent, so the list attaches the view itself when it places the
            // row.
            convertView = listContainer.inflate(R.layout.sh_product_item_activity, null);

            listItemView.nameTextView=(TextView)convertView.findViewById(R.id.name);
            listItemView.partNoTV = (TextView) convertView.findViewById(R.id.partNo);
            listItemView.idTV  = (TextView) convertView.findViewById(R.id.id);
            listItemView.ib = (ImageButton) convertView.findViewById(R.id.show_iv);

            convertView.setTag(listItemView);
        }else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // position is below getCount, so it is always a valid index into listItems.
        GoodsUnitModel model = listItems.get(position);

        // Visibility is set on both branches because a recycled row still has the state of the
        // item it showed before.
        if (model.isCheck()) {
            listItemView.ib.setVisibility(View.VISIBLE);
        } else {
            listItemView.ib.setVisibility(View.GONE);
        }

        listItemView.nameTextView.setText(model.getPartName());
        // Joins the two fields with a slash, so pnModel "A1" and id "42" give "A1/42".
        listItemView.partNoTV.setText(model.getPnModel()+"/"+model.getId());
        listItemView.idTV.setText(model.getId());
        return convertView;
    }

    /**
     * Stored as the tag of each row view, so a recycled view carries its own already looked-up
     * children.
     */
    static class ListItemView {
        private TextView nameTextView;
        private TextView partNoTV;
        private TextView idTV;
        private ImageButton ib;

    }
}
