/*
 * Supplies one blank model_data_item row per DataModel, so only the number of entries matters: a
 * null or empty list gives no rows. Recycled rows are returned unchanged because nothing in them
 * depends on the entry.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtario.common.bean.DataModel;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 可拖动模块（DragListAdapter）中的数据行。DataModel 没有可显示的字段，每条数据只占一行。
 */
public class ModelDataAdapter extends BaseAdapter {

    private Context mContext;
    private List<DataModel> datas;

    public ModelDataAdapter(Context context, List<DataModel> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent drops the root's layout parameters from the XML; the
            // list then gives the row its default ones.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.model_data_item, null);
        }
        return convertView;
    }
}
