/*
 * Shows the lines of a shipment, one ShipOrderPart per row, using the inbound part layout. Each
 * row shows the goods name, "model/id", the outbound quantity and the remark, plus a serial-number
 * icon when the goods have serial numbers enabled. The print icon and the received-quantity block
 * in that layout are always hidden here. Data comes only from the list given at construction or
 * through refresh.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.ShipOrderPart;

import java.util.List;

public class ShipOrderPartListAdapter extends BaseAdapter{
    private List<ShipOrderPart> listItems;
    private LayoutInflater listContainer;
    private String sign="";

    public ShipOrderPartListAdapter(Context context,List<ShipOrderPart> listItems)
    {
        this.listContainer= LayoutInflater.from(context);
        this.listItems=listItems;
    }
    public ShipOrderPartListAdapter(Context context,List<ShipOrderPart> listItems ,String sign)
    {
        this.listContainer= LayoutInflater.from(context);
        this.listItems=listItems;
        this.sign=sign;
    }

    /**
     * Replaces the list reference and redraws; the list is not copied.
     */
    public void refresh(List<ShipOrderPart> listItems){
        this.listItems=listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }
    /**
     * Returns null for every position, and getItemId returns 0 for all rows. Callers must read
     * items from the list they supplied.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }
    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        ListItemView  holder= null;
        if (arg1 == null) {
            holder = new ListItemView();
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the row to it.
            arg1 = listContainer.inflate(R.layout.inbound_orderpart_item, arg2,false);
            holder.nameTextView = (TextView)arg1.findViewById(R.id.product_name_txt);
            holder.sumTextView = (TextView)arg1.findViewById(R.id.qtyPlan_tv);
            holder.qtyReceiveRL= (RelativeLayout)arg1.findViewById(R.id.qtyReceive_rl);
            holder.remarkTV= (TextView)arg1.findViewById(R.id.remark_tv);
            holder.snIV= (ImageView)arg1.findViewById(R.id.sn_iv);
            // Hidden once at inflation. Nothing in this adapter shows it again, so recycled rows
            // stay hidden too.
            arg1.findViewById(R.id.print_iv).setVisibility(View.INVISIBLE);
            holder.productNo_tv =(TextView)arg1.findViewById(R.id.productNo_tv);
            arg1.setTag(holder);
        }else {
            holder = (ListItemView)arg1.getTag();
        }
        ShipOrderPart shipOrderPart=listItems.get(arg0);
        // getGoods() must be non-null for every line, as name, model, id and SN flag all come from
        // it.
        holder.nameTextView.setText(shipOrderPart.getGoods().getPartName());
        holder.productNo_tv.setText(shipOrderPart.getGoods().getPnModel()+"/"+shipOrderPart.getGoods().getId());
        // Formats the outbound quantity with Utils.getBigDecimalToString.
        holder.sumTextView.setText(Utils.getBigDecimalToString(shipOrderPart.getQtyOut()));

        // Set on every bind so a recycled row never shows the received-quantity block.
        holder.qtyReceiveRL.setVisibility(View.GONE);
        holder.remarkTV.setText(shipOrderPart.getRemark());
        // Putting the literal first makes a null SN flag count as not enabled instead of throwing.
        if("Y".equals(shipOrderPart.getGoods().getEnableSn())){
            holder.snIV.setVisibility(View.VISIBLE);
        }else {
            holder.snIV.setVisibility(View.GONE);
        }
        return arg1;
    }

    /**
     * Cached child views of one row, stored as the inflated view's tag.
     */
    static class ListItemView{
        TextView nameTextView;
        TextView sumTextView;
        RelativeLayout qtyReceiveRL;
        TextView qtyReceiveTV;
        RelativeLayout thisReceiveQtyRL;
        TextView remarkTV;
        ImageView snIV;
        TextView productNo_tv;
    }

}
