/*
 * Binds a list of Knowledge items to rows built from the shared com_list_item layout, with the
 * name as caption and the tag name as a subtitle. Unlike DocListAdapter, it has no way to swap its
 * list and no section index. The list passed in is held by reference, and row positions double as
 * item ids.
 */
package com.valtario.office.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.easysales.R;
import com.valtario.office.bean.Knowledge;

import java.util.List;

/**
 * 知识库列表：文件夹与文件，名称下显示标签
 */
public class KnowledgeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Knowledge> list;

    public KnowledgeAdapter(Context context, List<Knowledge> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a freshly inflated row needs its four TextViews looked up; a reused row gets them
        // back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_list_item, null);
            vh = new ViewHolder();
            vh.alpha = (TextView) convertView.findViewById(R.id.alpha);
            vh.caption = (TextView) convertView.findViewById(R.id.caption);
            vh.ncaption = (TextView) convertView.findViewById(R.id.ncaption);
            vh.itemId = (TextView) convertView.findViewById(R.id.itemId);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Knowledge knowledge = list.get(position);
        vh.caption.setText(knowledge.getKnowledgeName());
        vh.ncaption.setText(knowledge.getTagName());
        // Set on every bind, because a reused row could otherwise keep GONE from an earlier item
        // whose tag name was null or empty.
        vh.ncaption.setVisibility(TextUtils.isEmpty(knowledge.getTagName()) ? View.GONE : View.VISIBLE);
        vh.itemId.setText(knowledge.getId());
        // The letter header view is never shown in this list.
        vh.alpha.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView alpha;
        TextView caption;
        TextView ncaption;
        TextView itemId;
    }
}
