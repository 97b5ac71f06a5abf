/*
 * Binds ListItem rows (caption, optional subtitle, hidden id) to a list and lets a letter index
 * bar jump into it. A row shows a group header when its first alpha letter differs from the
 * previous row's, so the list must already be sorted by alpha for each letter to appear once.
 * getPositionForSection matches letters without regard to case, while the header test compares
 * them exactly.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valtario.common.bean.ListItem;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 带字母索引的通用选择列表（客户、供应商、单位等）
 */
public class ComListAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private List<ListItem> list;
    /**
     * 是否显示副标题 ncaption
     */
    private boolean showNcaption;

    public ComListAdapter(Context context, List<ListItem> list, boolean showNcaption) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.showNcaption = showNcaption;
    }

    /**
     * Keeps the given list by reference; later changes to it appear only after another
     * notifyDataSetChanged().
     */
    public void updateListView(List<ListItem> list) {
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
        ListItem item = list.get(position);
        vh.caption.setText(item.getCaption());
        vh.ncaption.setText(item.getNcaption());
        vh.ncaption.setVisibility(showNcaption ? View.VISIBLE : View.GONE);
        vh.itemId.setText(item.getId());
        // 字母与上一行不同时显示分组字母
        String catalog = getAlpha(position);
        String lastCatalog = position - 1 >= 0 ? getAlpha(position - 1) : null;
        // Example: alphas "Apple" then "avocado" give headers "A" then "a", because equals is
        // case-sensitive. A row with a null or empty alpha never gets a header.
        if (catalog == null || catalog.equals(lastCatalog)) {
            vh.alpha.setVisibility(View.GONE);
        } else {
            vh.alpha.setVisibility(View.VISIBLE);
            vh.alpha.setText(catalog);
        }
        return convertView;
    }

    private String getAlpha(int position) {
        String alpha = list.get(position).getAlpha();
        // Only the first character is used, so "Beijing" and "Boston" share header "B".
        return alpha == null || alpha.length() == 0 ? null : alpha.substring(0, 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0; only section-to-position lookups are computed.
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // 与 EmpsListAdapter 相同：返回首个匹配行的下标加一，没有则 -1
        if (section == 33) {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            String alpha = getAlpha(i);
            // Example: alphas null, "apple", "Banana" with section 'B' (66): row 0 is skipped, row
            // 1 gives 'A', row 2 gives 'B', so 3 is returned.
            if (alpha != null && alpha.toUpperCase().charAt(0) == section) {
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
