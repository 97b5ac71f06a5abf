/*
 * Lists the steps of one approval flow, each row showing the level name, the approver and, when
 * present, finish time, time taken and remark. A step counts as approved only when its approved
 * flag is the string "1", which turns the status badge and the track marker green; any other
 * value, null included, shows them gray. Rows are recycled through a holder, so each optional line
 * is hidden explicitly when its value is missing.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.ApproveFlowDetail;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

public class ApproveFlowAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ApproveFlowDetail> statusList;
    /**
     * Used to read the labels placed before the time, cost and remark values.
     */
    private Context context;

    public ApproveFlowAdapter(Context context, List<ApproveFlowDetail> data) {
        this.statusList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number, not the step object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is created lazily from the parent's context on the first inflation and
            // kept for later rows.
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.approveflow_item, null);
            holder = new ViewHolder();
            holder.statusTV = (TextView) convertView.findViewById(R.id.status);
            holder.detailTV = (TextView) convertView.findViewById(R.id.dec);
            holder.modifyEmpTV = (TextView) convertView.findViewById(R.id.auditMan);
            holder.timeTV = (TextView) convertView.findViewById(R.id.time);
            holder.costTimeTV = (TextView) convertView.findViewById(R.id.costTime);
            holder.lineTV = (TextView) convertView.findViewById(R.id.view_2);
            holder.imageTV = (TextView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ApproveFlowDetail approveFlowDetail = statusList.get(position);
        holder.statusTV.setText(approveFlowDetail.getLevelName());
        if ("1".equals(statusList.get(position).getIsApproved())) {
            holder.statusTV.setBackgroundResource(R.drawable.status_green_textview_style);
            holder.imageTV.setBackgroundResource(R.drawable.track_green_sel);
        } else  {
            holder.statusTV.setBackgroundResource(R.drawable.gray_textview_style);
            holder.imageTV.setBackgroundResource(R.drawable.track_gray_sel);
        }
        holder.modifyEmpTV.setText(statusList.get(position).getEmpName());
        // The finish time is formatted with the pattern yyyy-MM-dd HH:mm:ss and prefixed with the
        // localized label and a colon.
        if (approveFlowDetail.getFinishTime() != null) {
            holder.timeTV.setText(context.getResources().getString(R.string.approve_time) + ":" + Utils.getDate(approveFlowDetail.getFinishTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.timeTV.setVisibility(View.VISIBLE);
        } else {
            holder.timeTV.setVisibility(View.GONE);
        }
        // Cost time is shown as given, without formatting, and only when non-empty.
        if (!TextUtils.isEmpty(approveFlowDetail.getCostTime())) {
            holder.costTimeTV.setText(context.getResources().getString(R.string.costTime) + ":" + approveFlowDetail.getCostTime());
            holder.costTimeTV.setVisibility(View.VISIBLE);
        } else {
            holder.costTimeTV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(approveFlowDetail.getRemark())) {
            holder.detailTV.setText(context.getResources().getString(R.string.approve_remark) + ":" + approveFlowDetail.getRemark());
            holder.detailTV.setVisibility(View.VISIBLE);
        } else {
            holder.detailTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's views for reuse through the view tag.
     */
    static class ViewHolder {

        public TextView statusTV; //状态
        public TextView detailTV; //描述
        public TextView costTimeTV;
        public TextView timeTV;
        public TextView modifyEmpTV; //修改人
        public TextView lineTV;
        public TextView imageTV;
    }
}
