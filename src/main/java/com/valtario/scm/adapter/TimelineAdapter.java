/*
 * Renders a document's status history as a timeline, one row per StatusHistoryLog in list order;
 * the adapter does no sorting. Each row shows the status name and an icon whose background comes
 * from StatusColors under the track key. It also shows the operator name after a localized label,
 * the description, and the modify time split into hour-minute, day and year-month cells. The
 * context is used only to look up that label string.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.StatusHistoryLog;
import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.Date;
import java.util.List;

/**
 * 单据状态时间轴，每条状态日志一行
 */
public class TimelineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<StatusHistoryLog> statusList;
    private Context context;

    public TimelineAdapter(Context context, List<StatusHistoryLog> statuses) {
        this.context = context;
        this.statusList = statuses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public Object getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // tagged holder.
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder = new ViewHolder();
            holder.statusTV = (TextView) convertView.findViewById(R.id.status);
            holder.detailTV = (TextView) convertView.findViewById(R.id.dec);
            holder.modifyEmpTV = (TextView) convertView.findViewById(R.id.auditMan);
            holder.timeTV = (TextView) convertView.findViewById(R.id.time);
            holder.dayTV = (TextView) convertView.findViewById(R.id.day);
            holder.dateTV = (TextView) convertView.findViewById(R.id.date);
            // The icon is a TextView used for its background colour.
            holder.imageTV = (TextView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StatusHistoryLog log = statusList.get(position);
        holder.statusTV.setText(log.getStatusName());
        holder.imageTV.setBackgroundResource(StatusColors.getStatusColor(log.getStatusId(), "track"));
        // The label and name are joined by a colon, and the name passes through Utils.IsNullString
        // first.
        holder.modifyEmpTV.setText(context.getString(R.string.opeMan) + ":" + Utils.IsNullString(log.getModifyEmpName()));
        holder.detailTV.setText(Utils.IsNullString(log.getOpDesc()));
        // 时、日、年月
        Date modifyTime = log.getModifyTime();
        // One time feeds three formats: a change logged at 14:05 on the ninth shows 14:05, 09, and
        // its year and month.
        holder.timeTV.setText(Utils.getDate(modifyTime, "HH:mm"));
        holder.dayTV.setText(Utils.getDate(modifyTime, "dd"));
        holder.dateTV.setText(Utils.getDate(modifyTime, "yyyy-MM"));
        return convertView;
    }

    static class ViewHolder {
        // 状态
        public TextView statusTV;
        // 详情
        public TextView detailTV;
        // 操作人
        public TextView modifyEmpTV;
        // 时间
        public TextView timeTV;
        // 日期
        public TextView dayTV;
        // 年月
        public TextView dateTV;
        // 图标
        public TextView imageTV;
    }
}
