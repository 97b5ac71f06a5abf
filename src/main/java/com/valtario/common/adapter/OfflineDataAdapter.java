/*
 * Lists saved offline records, each a HashMap read through its "type" and "key" entries. Whether
 * the upload button shows is fixed by sign at construction. Its click hands the row position back
 * to the IOnItemClick. There is no update method, so the caller changes the list in place and
 * calls notifyDataSetChanged().
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.HashMap;
import java.util.List;

/**
 * 离线数据列表：每行是 data_tab 的一条记录（key、action、jsonData、type），显示业务类型和保存时间（key）。
 * sign 为 true 时每行显示上传按钮，点击回调 uploadClick。
 */
public class OfflineDataAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private IOnItemClick onClick;
    private List<HashMap<String, Object>> list;
    private boolean sign = false;

    public OfflineDataAdapter(Context context, List<HashMap<String, Object>> list, IOnItemClick onClick, boolean sign) {
        this.list = list;
        this.onClick = onClick;
        this.sign = sign;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.offline_data_item, null);
            holderView.typeTV = (TextView) convertView.findViewById(R.id.type_tv);
            holderView.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            holderView.uploadTV = (TextView) convertView.findViewById(R.id.upload_tv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        HashMap<String, Object> map = list.get(pos);
        // String.valueOf turns a missing entry into the text "null" instead of throwing.
        holderView.typeTV.setText(String.valueOf(map.get("type")));
        holderView.timeTV.setText(String.valueOf(map.get("key")));
        holderView.uploadTV.setVisibility(sign ? View.VISIBLE : View.GONE);
        // onClick is fixed for the adapter, so either every bind sets a listener or none does.
        if (onClick != null) {
            holderView.uploadTV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // pos is captured per bind, and the listener is replaced each time a recycled
                    // row is rebound, so it reports the row now shown.
                    onClick.uploadClick(pos);
                }
            });
        }
        return convertView;
    }

    public class HolderView {
        public TextView typeTV;
        public TextView timeTV;
        public TextView uploadTV;
    }

    public interface IOnItemClick {
        public void uploadClick(int pos);
    }
}
