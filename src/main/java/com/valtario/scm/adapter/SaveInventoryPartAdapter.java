/*
 * Shows the lines of an inventory count in a list, one row per StockInventoryPart, with name,
 * model and id, counted quantity, book stock, remark and a marker on the selected row. The hosting
 * Context must implement InventoryOnClickListener, because row clicks, long clicks and checkbox
 * changes are passed to it with the tags "onClick", "onLong" and "onChecked". A part uses
 * serial-number counting only when both the adapter's enableSn and the part's own flag are "Y". In
 * that case its counted quantity is taken from the size of its SN list, and the checkbox marks the
 * row as having no difference from book stock. getView writes counted quantities back into the
 * part objects, so the caller's list is shared and changed while rows are drawn.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockInventoryPart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存盘点清单商品Adapter
 */

public class SaveInventoryPartAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied: getView and the checkbox listener call setQtyCounting and
     * setNoDiff on these items, so the caller sees those changes.
     */
    private List<StockInventoryPart> stockInventoryPartList;
    private LayoutInflater mInflater;
    private Context mContext;
    private boolean mIsBind;
    /**
     * Comes from casting the Context in the constructor, so it is never a separate object.
     */
    private InventoryOnClickListener inventoryOnClickListener;
    /**
     * Adapter-wide serial-number switch compared with "Y". It must not be null, because getView
     * calls equals on it.
     */
    private String enableSn;
    /**
     * Position of the row that shows sign_iv. The value -1 matches no position, so no row shows
     * the marker.
     */
    private int  selectedPosition=-1;


    public SaveInventoryPartAdapter(Context context,
                                    List<StockInventoryPart> stockInventoryPartList, boolean mIsBind, String enableSn) {

        this.stockInventoryPartList = stockInventoryPartList;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mIsBind = mIsBind;
        this.enableSn = enableSn;

        // The cast throws ClassCastException at construction if the Context does not implement
        // InventoryOnClickListener.
        inventoryOnClickListener = (InventoryOnClickListener) this.mContext;

    }


    /**
     * For "onClick" and "onLong" the view's tag has just been set to the row's StockInventoryPart.
     * For "onChecked" the view is the CheckBox.
     */
    public interface InventoryOnClickListener {
        void opView(View v, String channelType);
    }

    /**
     * Replaces the list reference and redraws every row; no copy is made.
     */
    public void refresh(List<StockInventoryPart> stockInventoryPartList) {
        this.stockInventoryPartList = stockInventoryPartList;
        notifyDataSetChanged();
    }

    /**
     * Only one position is stored, so selecting a row moves the marker off the previous one when
     * all rows are redrawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {

        return stockInventoryPartList.size();
    }

    @Override
    public Object getItem(int arg0) {

        // Returns the position boxed as an Integer, not the part. Callers needing the part must
        // index the list they passed in.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        View viewHolder;
        HolderView holderView = null;
        // View-holder pattern: child views are looked up once per inflated row and cached in its
        // tag, then reused when the list recycles the row.
        if (convertView == null) {
            holderView = new HolderView();
            viewHolder = mInflater.inflate(R.layout.inventory_partedit_item_activity, null);
            holderView.partNameTv = (TextView) viewHolder.findViewById(R.id.partName);
            holderView.typeNameTv = (TextView) viewHolder.findViewById(R.id.partNo);
            holderView.numTv = (TextView) viewHolder.findViewById(R.id.num_tv);
            holderView.stockTV = (TextView) viewHolder.findViewById(R.id.stock_tv);
            holderView.remarkTV = (TextView) viewHolder.findViewById(R.id.remark_tv);
            holderView.scanTV = (ImageView) viewHolder.findViewById(R.id.scan_btn);
            holderView.cb = (CheckBox) viewHolder.findViewById(R.id.cb);
            holderView.itemRL = (RelativeLayout) viewHolder.findViewById(R.id.item_rl);
            holderView.sign_iv= (ImageView)  viewHolder.findViewById(R.id.sign_iv);
            viewHolder.setTag(holderView);
        } else {
            viewHolder = convertView;
            holderView = (HolderView) viewHolder.getTag();
        }

        final StockInventoryPart stockInventoryPart = stockInventoryPartList
                .get(position);
        holderView.partNameTv.setText(stockInventoryPart.getPartName());
        // With no model only the record id is shown. Otherwise the text is "model/id", for example
        // "A100/P001".
        if (TextUtils.isEmpty(stockInventoryPart.getPnModel())) {
            holderView.typeNameTv.setText(stockInventoryPart.getPartRecId());
        } else {
            holderView.typeNameTv.setText(stockInventoryPart.getPnModel() + "/" + stockInventoryPart.getPartRecId());
        }


        // The serial-number display needs the adapter flag, the part flag and a row not marked as
        // no-difference. The part's getEnableSn() must be non-null here.
        if (enableSn.equals("Y") && (!stockInventoryPart.isNoDiff()) && stockInventoryPart.getEnableSn().equals("Y")) {
            ArrayList snList = (ArrayList) stockInventoryPart.getSnList();
            holderView.scanTV.setVisibility(View.VISIBLE);
            String totle = "0";

            // With three scanned serials, totle is "3" and qtyCounting is overwritten to 3. With a
            // null or empty list the row shows 0, but qtyCounting is left as it was.
            if (snList != null && snList.size() > 0) {
                totle = snList.size() + "";
                stockInventoryPart.setQtyCounting(new BigDecimal(totle));
            }
            holderView.numTv.setText(Html
                    .fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.num) + "&nbsp;&nbsp;</font>"
                            + "<font color='#fe4024'><b>" + totle + "</b>&nbsp;&nbsp;</font>" + "<font color='#9a9a9a'>"
                            + stockInventoryPart.getUnitName() + "</font>"));
        } else {
            holderView.scanTV.setVisibility(View.INVISIBLE);
            // Rows outside serial counting, including checked no-difference rows, show the stored
            // qtyCounting formatted by Utils.getBigDecimalToString2.
            holderView.numTv.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.num) + "&nbsp;&nbsp;</font>"
                    + "<font color='#fe4024'><b>" + Utils.getBigDecimalToString2(stockInventoryPart.getQtyCounting()) + "</b>&nbsp;&nbsp;</font>"
                    + "<font color='#9a9a9a'>" + stockInventoryPart.getUnitName() + "</font>"));

        }


        // In bind mode both the book-stock line and the no-difference checkbox are hidden.
        if (mIsBind) {
            holderView.cb.setVisibility(View.GONE);
            holderView.stockTV.setVisibility(View.GONE);
        } else {
            holderView.stockTV.setVisibility(View.VISIBLE);
            holderView.stockTV.setText(Html.fromHtml("<font color='#9a9a9a'>" + mContext.getString(R.string.stock_num) + "&nbsp;&nbsp;</font>"
                    + "<font color='#fe4024'><b>" + Utils.getBigDecimalToString2(stockInventoryPart.getQtyStock()) + "</b></font>"));
            if (enableSn.equals("Y") && (stockInventoryPart.getEnableSn().equals("Y"))) {
                holderView.cb.setVisibility(View.VISIBLE);
                // The listener is cleared before setChecked. Otherwise the listener left from a
                // recycled row's previous part would fire and change that other part.
                holderView.cb.setOnCheckedChangeListener(null);
                holderView.cb.setChecked(stockInventoryPart.isNoDiff());
                holderView.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                        // Checking copies book stock into the counted quantity. Unchecking clears
                        // it to null, and the SN branch then shows the serial count again.
                        if (isChecked) {
                            stockInventoryPart.setQtyCounting(stockInventoryPart
                                    .getQtyStock());
                        } else {
                            stockInventoryPart.setQtyCounting(null);
                        }
                        stockInventoryPart.setNoDiff(isChecked);

                        // The redraw makes this row switch between the serial-count display and
                        // the copied-stock display before the host is told.
                        notifyDataSetChanged();
                        inventoryOnClickListener.opView(v, "onChecked");
                    }
                });

                // The checked state was already set above. CompoundButton only notifies on a real
                // change, so this does not run the listener just attached.
                if (stockInventoryPart.isNoDiff()) {
                    holderView.cb.setChecked(true);
                } else {
                    holderView.cb.setChecked(false);
                }

            } else {
                holderView.cb.setVisibility(View.GONE);
            }

        }






        // Both branches set visibility, because a recycled row may still show an earlier part's
        // remark.
        if (TextUtils.isEmpty(stockInventoryPart.getRemark())) {
            holderView.remarkTV.setVisibility(View.GONE);
        } else {
            holderView.remarkTV.setText(stockInventoryPart.getRemark());
            holderView.remarkTV.setVisibility(View.VISIBLE);
        }

        holderView.itemRL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The part rides on the clicked view's tag so the host can read it in opView.
                v.setTag(stockInventoryPart);
                inventoryOnClickListener.opView(v, "onLong");
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling may still follow it.
                return false;
            }
        });


        holderView.itemRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setTag(stockInventoryPart);
                inventoryOnClickListener.opView(v, "onClick");

            }
        });

        if (selectedPosition == position) {  //position是绑定监听器的具体item的位置，如果这个icon正好处于这个位置则让他变为可见
            holderView.sign_iv.setVisibility(View.VISIBLE);
        }else {
            // The GONE branch is needed so a recycled row that once held the selected position
            // drops the marker.
            holderView.sign_iv.setVisibility(View.GONE);
        }

        return viewHolder;
    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    class HolderView {
        TextView partNameTv;
        TextView typeNameTv;
        TextView numTv;
        TextView stockTV;
        TextView remarkTV;
        ImageView scanTV;
        CheckBox cb;
        RelativeLayout itemRL;
        ImageView sign_iv;
    }
}
