/*
 * Shows shipment serial numbers read-only: each row has a 1-based index and the serial from a
 * ShipOrderSn entry. refresh replaces the list and redraws, and a null list counts as empty.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.easysales.R;
import com.valtario.scm.bean.ShipOrderSn;

import java.util.List;

/**
 * 单据明细的序列号列表（只读），每行序号和序列号
 */
public class SNViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ShipOrderSn> mSnList;

    public SNViewAdapter(Context context, List<ShipOrderSn> snList) {
        mInflater = LayoutInflater.from(context);
        this.mSnList = snList;
    }

    /**
     * Replaces the held list reference, so later changes to the old list no longer show.
     */
    public void refresh(List<ShipOrderSn> snList) {
        this.mSnList = snList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSnList == null ? 0 : mSnList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSnList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            // Rows come from the non-editable layout and get no click listeners.
            convertView = mInflater.inflate(R.layout.scanner_noedit_item, null);
            holderView.indexTV = (TextView) convertView.findViewById(R.id.num_tv);
            holderView.snTV = (TextView) convertView.findViewById(R.id.sn_et);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // Position 0 is labelled 1, and position 4 is labelled 5.
        holderView.indexTV.setText((position + 1) + "");
        // Each entry must be non-null, since getSn is called on it directly.
        holderView.snTV.setText(mSnList.get(position).getSn());
        return convertView;
    }

    static class HolderView {
        TextView indexTV;
        TextView snTV;
    }
}
