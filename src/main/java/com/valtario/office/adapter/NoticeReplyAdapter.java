/*
 * Lists the receipts for a notice, one NoticeTarget per row in the notice_item layout. The title
 * view shows the employee name, the view with id time shows the reply text, and a third view shows
 * the read time. Views are cached in a HolderView tag, and positions serve as ids.
 */
package com.valtario.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.NoticeTarget;
import com.valtario.easysales.R;

import java.util.ArrayList;

/**
 * 公告回执ListAdapter
 */
public class NoticeReplyAdapter extends BaseAdapter {
    private ArrayList<NoticeTarget> list;
    private LayoutInflater inflater;

    public NoticeReplyAdapter(Context context, ArrayList<NoticeTarget> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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

    /**
     * replyTV is bound to the view with id time and readTimeTV to readTime; both sit in the same
     * notice_item layout that NoticeListViewAdapter inflates.
     */
    static class HolderView {
        public TextView titleTV;
        public TextView replyTV;
        public TextView readTimeTV;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
            view = inflater.inflate(R.layout.notice_item, null);
            holderView.titleTV = (TextView) view.findViewById(R.id.faqtitle);
            holderView.replyTV = (TextView) view.findViewById(R.id.time);
            holderView.readTimeTV = (TextView) view.findViewById(R.id.readTime);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        NoticeTarget item = list.get(i);
        holderView.titleTV.setText(item.getEmpName());
        holderView.replyTV.setText(item.getReply());
        holderView.readTimeTV.setText(item.getReadTime());
        // Only null hides the read time; an empty string leaves the view visible but blank.
        // Visibility is reset on each bind because rows are recycled.
        holderView.readTimeTV.setVisibility(item.getReadTime() != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
