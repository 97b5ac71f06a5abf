/*
 * Renders purchase order lines: the goods name, then model and id, then a quantity × unit price =
 * amount row. The amount is the BigDecimal product of unit value and planned quantity. The sign
 * given at construction picks the mode. With in, each row also shows the received and this-receipt
 * quantities. Any other value, including the empty default from the two-argument constructor,
 * hides that row. Each line's goods object is read without a null check, so every part must carry
 * one.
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
import com.valtario.scm.bean.PurchaseOrderPart;

import java.util.List;

/**
 * 采购订单商品的适配器：名称、编号、数量 × 单价 = 金额；"in"（采购入库）时另显示已收货和本次收货数量
 */
public class PurchaseOrderPartListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<PurchaseOrderPart> listItems;
    private String sign = "";// 新增/修改订单 add，采购入库 in

    public PurchaseOrderPartListAdapter(Context context, List<PurchaseOrderPart> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    public PurchaseOrderPartListAdapter(Context context, List<PurchaseOrderPart> listItems, String sign) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters.
            convertView = listContainer.inflate(R.layout.productlist_item, parent, false);
            listItemView.nameTextView = (TextView) convertView.findViewById(R.id.product_name_tv);
            listItemView.productNo_tv = (TextView) convertView.findViewById(R.id.productNo_tv);
            listItemView.numTextView = (TextView) convertView.findViewById(R.id.product_num_tv);
            listItemView.priceTextView = (TextView) convertView.findViewById(R.id.product_price_tv);
            listItemView.sumTextView = (TextView) convertView.findViewById(R.id.product_sum_tv);
            listItemView.voucherNoRL = (RelativeLayout) convertView.findViewById(R.id.voucherNo_rl);
            listItemView.voucherNoTV = (TextView) convertView.findViewById(R.id.voucherNo_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        PurchaseOrderPart part = listItems.get(position);
        // A unit, when present, is added in parentheses: part Bolt with unit box shows Bolt(box).
        if (!Utils.isEmpty(part.getUnitName())) {
            listItemView.nameTextView.setText(part.getGoods().getPartName() + "(" + part.getUnitName() + ")");
        } else {
            listItemView.nameTextView.setText(part.getGoods().getPartName());
        }
        listItemView.productNo_tv.setText(part.getGoods().getPnModel() + "/" + part.getGoods().getId());
        listItemView.numTextView.setText("X    " + Utils.getBigDecimalToString(part.getQtyPlan()) + "     =  ");
        listItemView.priceTextView.setText(Utils.getBigDecimalToString(part.getUnitValue()));
        // Both operands must be non-null before multiply is called; otherwise the amount is blank.
        // With unit value 2.5 and planned quantity 4, the product is 10.0. It is shown after the ¥
        // sign as formatted by Utils.getBigDecimalToString.
        if (part.getUnitValue() != null && part.getQtyPlan() != null) {
            listItemView.sumTextView.setText("¥" + Utils.getBigDecimalToString(part.getUnitValue().multiply(part.getQtyPlan())));
        } else {
            listItemView.sumTextView.setText("");
        }
        // 采购入库：显示已收货数量和本次收货数量
        if ("in".equals(sign)) {
            // The text is the quantity already received, a slash, then this receipt's quantity.
            listItemView.voucherNoRL.setVisibility(View.VISIBLE);
            listItemView.voucherNoTV.setText(Utils.getBigDecimalToString(part.getQtyReceive()) + " / "
                    + Utils.getBigDecimalToString(part.getThisReceiveQty()));
        } else {
            listItemView.voucherNoRL.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ListItemView {
        TextView nameTextView;
        TextView productNo_tv;
        TextView numTextView;
        TextView priceTextView;
        TextView sumTextView;
        RelativeLayout voucherNoRL;
        TextView voucherNoTV;
    }
}
