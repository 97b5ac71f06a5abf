/*
 * Lists serial-number strings with a 1-based index and read-only text. When the adapter is built
 * with isDelete true, each row also gets a delete icon. Tapping the icon only reports the row
 * position through IOnItemClick. The adapter keeps the caller's list by reference and removes
 * nothing itself, so the handler must change that list and call notifyDataSetChanged.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.List;

/**
 * 序列号列表，可删除时每行显示删除图标，点击后交给IOnItemClick处理
 */
public class SNListAdapter extends BaseAdapter {

    public interface IOnItemClick {
        void deleteImgClick(int position);
    }

    private LayoutInflater mInflater;
    private List<String> mSnList;
    private boolean isDelete;
    private IOnItemClick onItemClick;

    public SNListAdapter(Context context, List<String> snList, boolean isDelete, IOnItemClick onItemClick) {
        mInflater = LayoutInflater.from(context);
        this.mSnList = snList;
        this.isDelete = isDelete;
        this.onItemClick = onItemClick;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.scanner_item, null);
            holderView.indexTV = (TextView) convertView.findViewById(R.id.num_tv);
            holderView.snTV = (TextView) convertView.findViewById(R.id.sn_et);
            holderView.delIV = (ImageView) convertView.findViewById(R.id.del_iv);
            // Disabled once, when the row is created, so the serial cannot be edited in place.
            holderView.snTV.setEnabled(false);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // Position 0 shows 1.
        holderView.indexTV.setText((position + 1) + "");
        holderView.snTV.setText(mSnList.get(position));
        holderView.delIV.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first built for. With a null callback the tap does nothing.
        holderView.delIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.deleteImgClick(position);
                }
            }
        });
        return convertView;
    }

    static class HolderView {
        TextView indexTV;
        TextView snTV;
        ImageView delIV;
    }
}
