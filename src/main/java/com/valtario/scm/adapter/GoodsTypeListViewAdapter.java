/*
 * Backs a list of product types with a recycled-row view holder, showing each type's name and id.
 * An arrow appears for types with children only when the adapter was created for the product-type
 * picker screen. The class also implements SectionIndexer, but only getPositionForSection does
 * real work: it maps a letter code to the first type whose short name's Utils.getAlpha result
 * starts with that letter.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valtario.common.bean.GoodsType;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 产品类型列表。menuId 显示类型 id（表头行为空），titleTextView 显示类型名称。
 */
public class GoodsTypeListViewAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private List<GoodsType> list;
    /**
     * 调用的界面名；在 SelectProductTypeListActivity 中有子类型的行显示箭头
     */
    private String from;

    public GoodsTypeListViewAdapter(Context context, List<GoodsType> list, String from) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.from = from;
    }

    /**
     * Swaps in a new list reference and redraws; the previous list is no longer read.
     */
    public void updateListView(List<GoodsType> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goods_type_list_item, null);
            vh = new ViewHolder();
            vh.titleTV = (TextView) convertView.findViewById(R.id.titleTextView);
            vh.menuIdTV = (TextView) convertView.findViewById(R.id.menuId);
            vh.arrowIV = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        GoodsType goodsType = list.get(position);
        vh.titleTV.setText(goodsType.getGoodsTypeName());
        vh.menuIdTV.setText(goodsType.getId() == null ? "" : goodsType.getId());
        // Both branches set the visibility because a recycled row keeps its last state. Calling
        // equals on the constant also tolerates a null from.
        if ("SelectProductTypeListActivity".equals(from) && goodsType.isHasChildren()) {
            vh.arrowIV.setVisibility(View.VISIBLE);
        } else {
            vh.arrowIV.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Sections are compared as character codes, and the item side is upper-cased first. For
     * example, section 66 matches an alpha that starts with b or B.
     */
    @Override
    public int getPositionForSection(int section) {
        // Section 33 maps to position 0 without scanning the list.
        if (section == 33) {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            String shortName = list.get(i).getShortName();
            if (TextUtils.isEmpty(shortName)) {
                continue;
            }
            String alpha = Utils.getAlpha(shortName);
            if (!TextUtils.isEmpty(alpha) && Character.toUpperCase(alpha.charAt(0)) == section) {
                // Returns one past the item's index, so a first match at index 2 gives 3. Items
                // with an empty short name or alpha are skipped, and -1 means nothing matched.
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static class ViewHolder {
        TextView titleTV;
        TextView menuIdTV;
        ImageView arrowIV;
    }
}
