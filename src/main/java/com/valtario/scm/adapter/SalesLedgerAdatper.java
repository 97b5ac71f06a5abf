/*
 * Lists sales ledger lines. Each row is one SalesOrderPart, shown with fields from its parent
 * SalesOrder: order number, order date, buyer, and department with assistant. The product cell
 * joins part name and model, and the quantity cell shows quantity, unit and unit price. The amount
 * is unit price times planned quantity. Nulls are softened with Utils.IsNullString and explicit
 * checks, so a part without a parent order or goods shows blanks there.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.util.ArrayList;

/**
 * 销售台账列表展示适配：每行一条销售流水（订单明细及其所属订单）
 */
public class SalesLedgerAdatper extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SalesOrderPart> mSalesOrderPartList;

    public SalesLedgerAdatper(final Context mContext, final ArrayList<SalesOrderPart> mSalesOrderPartList) {
        this.mSalesOrderPartList = mSalesOrderPartList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mSalesOrderPartList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mSalesOrderPartList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.sales_ledger_item, null);
            holder.orderNoTV = (TextView) convertView.findViewById(R.id.order_no_tv);
            holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            holder.customerNameTV = (TextView) convertView.findViewById(R.id.customer_name_tv);
            holder.productNameTV = (TextView) convertView.findViewById(R.id.product_name_tv);
            holder.orgNameTV = (TextView) convertView.findViewById(R.id.orgName);
            holder.qtyTV = (TextView) convertView.findViewById(R.id.qty_tv);
            holder.sumPriceTV = (TextView) convertView.findViewById(R.id.sumPrice);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        SalesOrderPart part = mSalesOrderPartList.get(position);
        // When the parent order is missing, each of the four order-derived cells falls back to an
        // empty string.
        SalesOrder so = part.getParentObj();
        holder.orderNoTV.setText(so == null ? "" : so.getId());
        holder.timeTV.setText(so == null ? "" : Utils.getDate(so.getOrderDate(), "yyyy-MM-dd"));
        holder.customerNameTV.setText(so == null ? "" : so.getBuyerName());
        // Department and assistant are joined by a space, so if both come back as empty strings
        // the cell shows a single space.
        holder.orgNameTV.setText(so == null ? "" : Utils.IsNullString(so.getOrgName()) + " " + Utils.IsNullString(so.getAssistant1()));
        holder.productNameTV.setText(part.getGoods() == null ? "" : Utils.IsNullString(part.getGoods().getPartName()) + " " + Utils.IsNullString(part.getGoods().getPnModel()));
        // Quantity and unit are joined with no space, followed by × and the unit price. The amount
        // below is ¥0.00 when either operand is null. With unit price 12.5 and quantity 2, the
        // BigDecimal product is 25.0, which is then formatted.
        holder.qtyTV.setText(Utils.getBigDecimalToString2(part.getQtyPlan()) + Utils.IsNullString(part.getUnitName()) + " × " + Utils.getBigDecimalToString(part.getUnitPrice()));
        // 金额：单价 × 数量
        holder.sumPriceTV.setText("¥" + (part.getUnitPrice() == null || part.getQtyPlan() == null ? "0.00"
                : Utils.getBigDecimalToString(part.getUnitPrice().multiply(part.getQtyPlan()))));
        return convertView;
    }

    static class HolderView {
        public TextView orderNoTV;
        public TextView timeTV;
        public TextView customerNameTV;
        public TextView productNameTV;
        public TextView orgNameTV;
        public TextView qtyTV;
        public TextView sumPriceTV;
    }
}
