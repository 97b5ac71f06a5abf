/*
 * Feeds a list of LoreType categories to a ListView, one row per entry, and answers SectionIndexer
 * lookups by the first letter of each category name. Rows cache their TextViews in a ViewHolder
 * kept as the row's tag. updateListView swaps the shown list and triggers a redraw. The caller's
 * list is held by reference, not copied, so it must not be null when a count or row is requested.
 */
package com.valtario.office.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valtario.common.bean.doc.LoreType;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 文档（知识库）分类列表，按分类名称首字母建索引
 */
public class DocListAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private List<LoreType> list;

    public DocListAdapter(Context context, List<LoreType> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the backing list and notifies observers, so the ListView asks getCount and getView
     * again against the new data.
     */
    public void updateListView(List<LoreType> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // for each inflated row.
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
        LoreType loreType = list.get(position);
        vh.caption.setText(loreType.getLoreTypeName());
        vh.ncaption.setText(loreType.getRemark());
        // Visibility is reset on every bind because a recycled row may still be hiding the
        // subtitle from an earlier item with an empty or null remark.
        vh.ncaption.setVisibility(TextUtils.isEmpty(loreType.getRemark()) ? View.GONE : View.VISIBLE);
        vh.itemId.setText(loreType.getId());
        vh.alpha.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 33 always maps to the top row.
        if (section == 33) {
            return 0;
        }
        // Scans in list order for the first name whose upper-cased first character equals the
        // section code; for example, section 'B' (66) matches "bank". A hit at index 2 returns 3,
        // and no match returns -1.
        for (int i = 0; i < getCount(); i++) {
            String name = list.get(i).getLoreTypeName();
            if (!TextUtils.isEmpty(name) && Character.toUpperCase(name.charAt(0)) == section) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private class ViewHolder {
        TextView alpha;
        TextView caption;
        TextView ncaption;
        TextView itemId;
    }
}
