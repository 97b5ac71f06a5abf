/*
 * Shows a flat list of PDFOutlineElement rows as an indented tree, one row per list entry in list
 * order. Each row is indented by its element's level. Elements with children show an arrow that
 * reflects their expanded flag, and an optional check box mirrors their checked flag. The adapter
 * does not expand, collapse or select anything itself: row clicks and check-box clicks go to the
 * OnSelectClick callback by position. The caller can then hand a rebuilt list back through
 * updateListView. reSetChecked is the one method that edits an element, clearing its checked flag
 * and redrawing.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.PDFOutlineElement;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 组织（及员工）树形列表。展开、收起和勾选都交给 OnSelectClick 处理，本类只负责显示。
 */
public class TreeViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows are read from this list by index. The reference passed in is stored as is, so later
     * edits the caller makes to it show up after notifyDataSetChanged.
     */
    private List<PDFOutlineElement> list;
    private OnSelectClick onSelectClick;
    /**
     * Fixed at construction; when false the check box is set to GONE, so it takes no space in the
     * row.
     */
    private boolean showCheckBox;

    public TreeViewAdapter(Context context, List<PDFOutlineElement> list, OnSelectClick onSelectClick, boolean showCheckBox) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.onSelectClick = onSelectClick;
        this.showCheckBox = showCheckBox;
    }

    /**
     * Replaces the whole list and redraws; positions reported by earlier callbacks referred to the
     * old list and may point at different elements now.
     */
    public void updateListView(List<PDFOutlineElement> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 取消某行的勾选（如无权限时撤回）
     */
    public void reSetChecked(int position) {
        // Throws IndexOutOfBoundsException when position is outside the current list.
        list.get(position).setChecked(false);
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
        // The id is just the position, so ids are not stable across updateListView.
        return position;
    }

    /**
     * Reuses convertView through its ViewHolder tag when one is given, then rebinds every part of
     * the row, because a reused view still carries the previous element's text, arrow, check state
     * and listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the row's root element are not
            // applied and the list gives the row default params.
            convertView = inflater.inflate(R.layout.tree_item, null);
            holder = new ViewHolder();
            holder.arrowIV = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PDFOutlineElement element = list.get(position);
        // 每级缩进 20dp
        float density = context.getResources().getDisplayMetrics().density;
        // Worked example: at density 2.0, an element at level 3 gets 20 × 2.0 × 3 = 120 px of left
        // padding, while level 0 gets none; the top, right and bottom padding stay as they are.
        convertView.setPadding((int) (20 * density * element.getLevel()), convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        holder.titleTV.setText(element.getOutlineTitle());
        if (element.isMhasChild()) {
            holder.arrowIV.setVisibility(View.VISIBLE);
            holder.arrowIV.setImageResource(element.isExpanded() ? R.drawable.arrow_down : R.drawable.arrow_right);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so leaf titles line up with
            // sibling rows that show an arrow.
            holder.arrowIV.setVisibility(View.INVISIBLE);
        }
        final CheckBox checkBox = holder.checkBox;
        checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // Set on every bind; without it a recycled row would show the check state of whatever
        // element it last displayed.
        checkBox.setChecked(element.isChecked());
        // By the time onClick runs, the click has already toggled the box, so isChecked reports
        // the new state; the element itself is not updated here.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClick.onCBChecked(checkBox.isChecked(), position);
            }
        });
        // Listeners are replaced on each bind so a recycled view reports its current position, not
        // the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClick.onSelect(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView arrowIV;
        TextView titleTV;
        CheckBox checkBox;
    }

    public interface OnSelectClick {
        /** 点击某行：展开/收起或打开详情 */
        void onSelect(int position);

        /** 勾选或取消勾选某行 */
        void onCBChecked(Boolean isChecked, int position);
    }
}
