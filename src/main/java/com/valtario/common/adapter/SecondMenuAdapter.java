/*
 * Feeds a vertical list of second-level menu entries whose items are menu codes such as
 * "SALESAPPROVAL"; each row shows the label found in MenuIcon.menuMap for its code. One position,
 * selectItem, is drawn highlighted with white larger text, a leading dot drawable and a click
 * background. Seven pending counts are held in fields and each shows as a number badge on the row
 * with its matching code. updateAdapter replaces all counts and redraws, while setSelectItem only
 * stores the index.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.MenuIcon;
import com.valtario.easysales.R;

import java.util.List;

public class SecondMenuAdapter extends BaseAdapter{

    private LayoutInflater listContainer;
    private List<String> listItems;
    private Context mContext;
    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until
     * setSelectItem is called.
     */
    public int selectItem = -1;
    /**
     * Badge counts for fixed menu codes; a count below 1 hides that row's badge.
     */
    private int soNumber=0;
    private int toNumber=0;
    private int noticeNumber=0;
    private int costNumber=0;
    private int budgetNumber=0;
    private  int srNumber=0;
    private  int ckNumber=0;
    /**
     * This constructor leaves every count at 0, so no badges appear until updateAdapter runs.
     */
    public SecondMenuAdapter(Context context, List<String> listItems) {
        listContainer = LayoutInflater.from(context);
        mContext=context;
        this.listItems = listItems;
    }
    public SecondMenuAdapter(Context context, List<String> listItems,int soNumber, int toNumber, int noticeNumber, int costNumber, int budgetNumber, int srNumber, int ckNumber) {
        listContainer = LayoutInflater.from(context);
        this.soNumber = soNumber;
        this.toNumber = toNumber;
        this.noticeNumber = noticeNumber;
        this.costNumber = costNumber;
        this.budgetNumber = budgetNumber;
        this.srNumber=srNumber;
        this.ckNumber=ckNumber;
        mContext=context;
        this.listItems = listItems;
    }
    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list for the highlight to
     * move.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
    /**
     * All seven counts are replaced together, so a caller must pass the current value of each, not
     * only the one that changed.
     */
    public void updateAdapter(int soNumber, int toNumber, int noticeNumber, int costNumber, int budgetNumber, int srNumber, int ckNumber){
        this.soNumber = soNumber;
        this.toNumber = toNumber;
        this.noticeNumber = noticeNumber;
        this.costNumber = costNumber;
        this.budgetNumber = budgetNumber;
        this.srNumber=srNumber;
        this.ckNumber=ckNumber;
        notifyDataSetChanged() ;
    }
    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; callers read listItems by position themselves.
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
            convertView = listContainer.inflate(R.layout.menu_item, null);
            listItemView.menuNameTV = (TextView) convertView.findViewById(R.id.item_text);
            listItemView.numberTV= (TextView) convertView.findViewById(R.id.number_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // listItems holds codes, not labels; a code absent from menuMap leaves the label empty.
        listItemView.menuNameTV.setText(MenuIcon.menuMap.get(listItems.get(position)));

        if(position == selectItem) {
            listItemView.menuNameTV.setTextColor(mContext.getResources().getColor(R.color.white));
            Drawable drawable=mContext.getResources().getDrawable(R.drawable.second_menu_click_point);
            // setCompoundDrawables draws a drawable at its own bounds, so without this its size
            // would be zero and the dot would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            listItemView.menuNameTV.setCompoundDrawables(drawable, null, null, null);
            convertView.setBackgroundResource(R.drawable.second_menu_click_bg);
            listItemView.menuNameTV.setTextSize(20);
        }else {
            // Every property set in the highlighted branch is reset here, because a recycled view
            // may arrive still styled as the selected row.
            listItemView.menuNameTV.setTextColor(mContext.getResources().getColor(R.color.secondmenu_normal));
            listItemView.menuNameTV.setTextSize(16);
            convertView.setBackground(null);
            listItemView.menuNameTV.setCompoundDrawables(null, null, null, null);

        }



        // Checks run in order and the first match wins; e.g. soNumber 3 on "SALESAPPROVAL" shows
        // "3", while the same code with soNumber 0 fails every later check too and reaches GONE.
        if(soNumber>=1&&listItems.get(position).equals("SALESAPPROVAL")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(soNumber));
        }else if(srNumber>=1&&listItems.get(position).equals("REFUNDDETAIL")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(srNumber));
        }else if(toNumber>=1&&listItems.get(position).equals("TRANSFER_AUDIT")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(toNumber));
        }else if(noticeNumber>=1&&listItems.get(position).equals("NOTICE")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(noticeNumber));
        }else if(costNumber>=1&&listItems.get(position).equals("COST_AUDIT_LIST")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(costNumber));
        }else if(budgetNumber>=1&&listItems.get(position).equals("BUDGET_AUDIT_LIST")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(budgetNumber));
        }else if(ckNumber>=1&&listItems.get(position).equals("OTHERSHIP_APPROVAL")){
            listItemView.numberTV.setVisibility(View.VISIBLE);
            listItemView.numberTV.setText(Integer.toString(ckNumber));
        }else {
            // Hiding here also clears a badge left on a recycled view by another row.
            listItemView.numberTV.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ListItemView {
        TextView menuNameTV;
        TextView numberTV;
        ImageView clickedImg;
    }
}
