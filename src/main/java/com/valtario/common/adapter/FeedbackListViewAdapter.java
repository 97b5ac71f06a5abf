/*
 * Shows feedback records as rows of content, creation time and a status label, reusing inflated
 * faq_item views through a ListItemView holder kept as the row tag. Only getCount and getView read
 * the list; getItem and getItemId return fixed values.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.Feedback;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 反馈记录适配器
 */
public class FeedbackListViewAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private List<Feedback> listItems; // 数据集合
    private LayoutInflater listContainer;  // 视图容器

    public FeedbackListViewAdapter(Context context, List<Feedback> listItems)
    {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    public int getCount()
    {
        return listItems.size();
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    // 自定义视图
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ListItemView  listItemView = null;
        if (convertView == null)
        {
            listItemView = new ListItemView();
            // 获取faq_item布局文件的视图
            convertView = listContainer.inflate(R.layout.faq_item, parent, false);
            // 获取控件对象
            listItemView.contentTextView = (TextView) convertView.findViewById(R.id.content);
            // The time view is found by an id from the androidx media library's R class rather
            // than the app's own R.
            listItemView.timeTextView = (TextView) convertView.findViewById(androidx.media.R.id.time);
            listItemView.statusTextView = (TextView) convertView.findViewById(R.id.status);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        }else {
            listItemView = (ListItemView)convertView.getTag();
        }

        // Status codes map "0" to awaiting reply, "1" to replied and "2" to closed; any other
        // value leaves the label text untouched.
        if ("0".equals(listItems.get(position).getStatus())) {
            listItemView.statusTextView.setText("待回复");
        } else if ("1".equals(listItems.get(position).getStatus())) {
            listItemView.statusTextView.setText("已回复");
        } else if ("2".equals(listItems.get(position).getStatus())) {
            listItemView.statusTextView.setText("已关闭");
        }

        // Both texts pass through Utils.IsNullString; the creation time is first formatted by
        // Utils.getDate with the pattern yyyy-MM-dd HH:mm:ss.
        listItemView.contentTextView.setText(Utils.IsNullString(listItems.get(position).getContent()));
        listItemView.timeTextView.setText(Utils.IsNullString(Utils.getDate(listItems.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
        return convertView;
    }

    // 列表组件
    static class ListItemView{
        TextView contentTextView;       // 反馈内容
        TextView timeTextView;   // 反馈时间
        TextView statusTextView;   // 是否回复
    }

}
