/*
 * Binds each transfer-order line to a product-list row showing the goods name with its unit, the
 * model and goods id, and the planned quantity. getView inflates a row only when no recycled view
 * is offered, and caches its child views in a ListItemView kept as the view tag. The list given to
 * the constructor is kept by reference and read on every call, and a null list counts as zero
 * rows.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.TransferOrderPart;

import java.util.List;

/**
 * 调拨单商品的适配器：名称、编号和调拨数量
 */
public class TransferGoodsListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<TransferOrderPart> listItems;

    public TransferGoodsListAdapter(Context context, List<TransferOrderPart> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an id stays tied to a line only while the list order
        // is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            // Passing the parent with attachToRoot false lets the row take its layout parameters
            // from the ListView without being added to it, since the ListView adds rows itself.
            convertView = listContainer.inflate(R.layout.productlist_item, parent, false);
            listItemView.nameTextView = (TextView) convertView.findViewById(R.id.product_name_tv);
            listItemView.productNo_tv = (TextView) convertView.findViewById(R.id.productNo_tv);
            listItemView.numTextView = (TextView) convertView.findViewById(R.id.product_num_tv);
            listItemView.priceTextView = (TextView) convertView.findViewById(R.id.product_price_tv);
            listItemView.sumTextView = (TextView) convertView.findViewById(R.id.product_sum_tv);
            listItemView.voucherNoRL = (RelativeLayout) convertView.findViewById(R.id.voucherNo_rl);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // 调拨没有价格，价格和金额不显示
        listItemView.priceTextView.setVisibility(View.GONE);
        listItemView.sumTextView.setVisibility(View.GONE);
        listItemView.voucherNoRL.setVisibility(View.GONE);

        TransferOrderPart part = listItems.get(position);
        if (!Utils.isEmpty(part.getUnitName())) {
            // A non-empty unit is appended in parentheses, so part name Bolt with unit box shows
            // Bolt(box); otherwise only the part name is shown.
            listItemView.nameTextView.setText(part.getGoods().getPartName() + "(" + part.getUnitName() + ")");
        } else {
            listItemView.nameTextView.setText(part.getGoods().getPartName());
        }
        // Model and goods id are joined by a slash, so M8 and G01 give M8/G01; a null model or id
        // prints as the text null.
        listItemView.productNo_tv.setText(part.getGoods().getPnModel() + "/" + part.getGoods().getId());
        listItemView.numTextView.setText("X    " + Utils.getBigDecimalToString(part.getQtyPlan()));
        return convertView;
    }

    static class ListItemView {
        TextView nameTextView;
        TextView productNo_tv;
        TextView numTextView;
        TextView priceTextView;
        TextView sumTextView;
        RelativeLayout voucherNoRL;
    }
}
