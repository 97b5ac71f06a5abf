/*
 * Feeds a list view with attachment rows; each row shows a file name, a URL and a remove icon
 * whose clicks are reported by position through a callback. Rows reuse inflated views through a
 * holder kept in the view's tag, and refresh swaps in a new list and redraws. Whether the remove
 * icon shows depends on the canRemove flag and, for the "CupboardOrderPlanActivity" type, on
 * whether the attachment already has an id.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.IListItemClick;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 用于显示附件列表
 *
 */
public class AccessoryListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;// 视图容器
    private List<CommonAttachment> listItems;
    private IListItemClick mCallback;
    /**
     * Only the value "CupboardOrderPlanActivity" changes how rows are drawn; null or any other
     * value uses the default path.
     */
    private String type;
    /**
     * Defaults to true, so the remove icon shows unless setCanRemove(false) is called; rows pick
     * up a change the next time they are bound.
     */
    boolean canRemove = true;
    /**
     * Opened with MODE_MULTI_PROCESS, so values written by another process are reloaded when the
     * file is accessed.
     */
    private SharedPreferences sp;

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    // 自定义控件集合
    public final class ListItemView {
        public TextView SummaryTV;
        public TextView AccessoryTV;
        public TextView RemarkTV;
        private ImageView remove;// 删除按钮
    }

    public AccessoryListAdapter(Context context, IListItemClick mCallback, List<CommonAttachment> list) {

        this.listContainer = LayoutInflater.from(context);
        this.listItems = list;
        this.mCallback = mCallback;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
    }

    public AccessoryListAdapter(Context context, IListItemClick mCallback, List<CommonAttachment> list,
                                String type) {

        this.listContainer = LayoutInflater.from(context);
        this.listItems = list;
        this.mCallback = mCallback;
        this.type = type;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
    }

    /**
     * This form sets no callback, type or preferences, so rows take the default path and show the
     * raw file name.
     */
    public AccessoryListAdapter(Context context, List<CommonAttachment> list) {

        this.listContainer = LayoutInflater.from(context);
        this.listItems = list;
    }

    /**
     * Keeps the passed list reference rather than a copy, so later changes to that list appear on
     * the next redraw.
     */
    public void refresh(List<CommonAttachment> list) {
        listItems = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the view draws nothing instead of failing.
        return null == listItems ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        if (listItems == null || (position < 0) || (position >= listItems.size())) {
            return null;
        }
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView Item设置
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is attached as the tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取file_item布局文件的视图
            convertView = listContainer.inflate(R.layout.file_item, null);
            // 获取控件对象
            listItemView.SummaryTV = (TextView) convertView.findViewById(R.id.Summary);
            listItemView.RemarkTV = (TextView) convertView.findViewById(R.id.Remark);
            listItemView.AccessoryTV = (TextView) convertView.findViewById(R.id.Accessory);

            listItemView.remove = (ImageView) convertView.findViewById(R.id.remove_image_view);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // The general flag is applied first; the type-specific branch below can override it either
        // way.
        if (canRemove) {
            listItemView.remove.setVisibility(View.VISIBLE);
        } else {
            listItemView.remove.setVisibility(View.GONE);
        }
        listItemView.RemarkTV.setText(listItems.get(position).getRemark());
        // The remark text is filled in but always hidden.
        listItemView.RemarkTV.setVisibility(View.GONE);
        listItemView.AccessoryTV.setText(listItems.get(position).getUrl());
        // For this type, an attachment with a non-empty id gets no remove icon even when canRemove
        // is true, and one without an id shows the icon even when canRemove is false.
        if ("CupboardOrderPlanActivity".equals(type)) {
            if (!TextUtils.isEmpty(listItems.get(position).getId())) {
                listItemView.remove.setVisibility(View.GONE);
            } else {
                listItemView.remove.setVisibility(View.VISIBLE);
            }
            // The stored file name is passed through FileManager to get the displayed name; other
            // types show fileName as stored.
            listItemView.SummaryTV.setText(FileManager.getFileManager().getFileName(listItems.get(position).getFileName()));
        } else {
            listItemView.SummaryTV.setText(listItems.get(position).getFileName());
        }

        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        listItemView.remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallback.onClick(position);
            }
        });
        return convertView;
    }

}
