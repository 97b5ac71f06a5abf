/*
 * Shows a list of other-shipment parts as product rows in the productlist_item layout, one row per
 * part. The caller passes the list at construction and can swap it later through refresh. getView
 * reuses recycled rows through a ListItemView holder kept in each row's tag, then fills in the
 * name, product number, unit price, planned quantity and line total. The optional mActivity string
 * only changes what follows the part name.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.OtherShipPart;

import java.util.List;

public class OtherShipPartListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<OtherShipPart> listItems;
    /**
     * Null when the two-argument constructor is used, which always gives the unit-name form of the
     * title.
     */
    private String mActivity;

    public OtherShipPartListAdapter(Context context, List<OtherShipPart> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }
    public OtherShipPartListAdapter(Context context, List<OtherShipPart> listItems, String mActivity) {
        this.mActivity = mActivity;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show on
     * the next redraw.
     */
    public void refresh(List<OtherShipPart> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return fixed placeholders, so any click handler must look the row
        // up in its own list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView;
        // A new row is inflated and its views looked up only once; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.productlist_item, parent,
                    false);

            listItemView.nameTextView = (TextView) convertView.findViewById(R.id.product_name_tv);
            listItemView.numTextView = (TextView) convertView.findViewById(R.id.product_num_tv);
            listItemView.priceTextView = (TextView) convertView.findViewById(R.id.product_price_tv);
            listItemView.sumTextView = (TextView) convertView.findViewById(R.id.product_sum_tv);
            listItemView.voucherNoRL = (RelativeLayout) convertView.findViewById(R.id.voucherNo_rl);
            listItemView.lineTextView = (TextView) convertView.findViewById(R.id.line);
            listItemView.productNo_tv = (TextView) convertView.findViewById(R.id.productNo_tv);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // The shared layout's separator line and voucher-number area are hidden again on every
        // bind, because this list never uses them.
        listItemView.lineTextView.setVisibility(View.GONE);
        listItemView.voucherNoRL.setVisibility(View.GONE);

        // 设置文字
        OtherShipPart otherShipPart = listItems.get(position);
        // The title suffix is picked in order: on the transfer screen the goods id, otherwise the
        // unit name if it is non-empty, otherwise nothing. For example, part "Bolt" with unit
        // "box" shows "Bolt(box)".
        if (!TextUtils.isEmpty(mActivity) && mActivity.equals("persion_transfer_list_activity")){
            listItemView.nameTextView.setText(otherShipPart.getGoods().getPartName() + "(" + otherShipPart.getGoods().getId() + ")");
        }else if (!Utils.isEmpty(otherShipPart.getUnitName()))
            listItemView.nameTextView.setText(otherShipPart.getGoods().getPartName() + "(" + otherShipPart.getUnitName() + ")");
        else
            listItemView.nameTextView.setText(otherShipPart.getGoods().getPartName());

        listItemView.productNo_tv.setText(otherShipPart.getGoods().getPnModel() + "/" + otherShipPart.getGoods().getId());
        // The line total is worked out here rather than read from the part. A unit price of 2.5
        // and a planned quantity of 4 give 10, shown after "¥". Both values must be non-null, or
        // multiply throws.
        listItemView.sumTextView.setText("¥" + Utils.getBigDecimalToString(otherShipPart.getUnitPrice().multiply(otherShipPart.getQtyPlan())));
        // The spacing and the trailing "=" make the price, quantity and total views read together
        // as "price X qty = total".
        listItemView.numTextView.setText("X    " + Utils.getBigDecimalToString(otherShipPart.getQtyPlan()) + "     =  ");
        listItemView.priceTextView.setText(Utils.getBigDecimalToString(otherShipPart.getUnitPrice()));
        return convertView;
    }

    /**
     * Holds the row's looked-up views so that recycled rows skip findViewById.
     */
    static class ListItemView {
        TextView nameTextView;
        TextView numTextView;
        TextView priceTextView;
        TextView sumTextView;
        RelativeLayout voucherNoRL;
        TextView lineTextView;
        TextView productNo_tv;
    }
}
