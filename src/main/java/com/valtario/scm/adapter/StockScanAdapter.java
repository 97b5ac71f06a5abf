/*
 * Lists scanned serial-number strings, one per row, showing the string and a row number. Row
 * numbers count down from totalCount, and the first entry is drawn in bold red. totalCount
 * defaults to the list size, but a caller may supply another value through the three-argument
 * constructor or the two-argument refresh.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.List;

/**
 * 条形码扫描
 */
public class StockScanAdapter extends BaseAdapter {
    private List<String> mSnList;
    private LayoutInflater mInflater;
    /**
     * The number shown on row 0. Row i shows totalCount - i.
     */
    private int totalCount;

    public StockScanAdapter(Context context, List<String> snList) {
        mSnList = snList;
        mInflater = LayoutInflater.from(context);
        // The list must be non-null, because its size is read at construction.
        totalCount = mSnList.size();
    }

    public StockScanAdapter(Context context, List<String> snList, int totalCount) {
        mSnList = snList;
        mInflater = LayoutInflater.from(context);
        this.totalCount = totalCount;
    }

    /**
     * Resets totalCount to the new list's size, so numbering runs from size down to 1.
     */
    public void refresh(List<String> snList) {
        mSnList = snList;
        totalCount = mSnList.size();
        notifyDataSetChanged();
    }
    /**
     * Keeps a caller-given totalCount. For example, with 10 and a 3-item list, the rows show 10, 9
     * and 8.
     */
    public void refresh(List<String> snList,int totalCount) {
        this.mSnList = snList;
        this.totalCount=totalCount;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mSnList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        View view;
        if (convertView == null) {
            holderView = new HolderView();
            view = mInflater.inflate(R.layout.scanner_noedit_item, null);
            holderView.indexTv = (TextView) view.findViewById(R.id.num_tv);
            holderView.snTV = (TextView) view.findViewById(R.id.sn_et);
            view.setTag(holderView);
        } else {
            view = convertView;
            holderView = (HolderView) view.getTag();
        }

        // Only the entry at index 0 is highlighted. Recycled rows get plain text in the else
        // branch, so the highlight never carries over.
        if(position == 0){
            holderView.snTV.setText(Html.fromHtml("<font color='#fe4024' ><b>"+mSnList.get(position)+"</b></font>"));
        }else {
            holderView.snTV.setText(mSnList.get(position));
        }
        // With totalCount 10, row 0 shows "10" and row 3 shows "7".
        holderView.indexTv.setText(totalCount-position+"");

        return view;
    }

    /**
     * Cached child views of one row, stored as the inflated view's tag.
     */
    static public class HolderView {
        public TextView snTV;
        public TextView indexTv;
        public ImageView delIV;
    }


}
