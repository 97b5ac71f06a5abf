/*
 * Shows a fixed array of task strings, each split on a semicolon into a task name and an optional
 * count; every call inflates a fresh row instead of reusing convertView.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtario.easysales.R;

public class ApprovalTaskAdapter extends ArrayAdapter<String>{

    private LayoutInflater mLayoutInflater;

    public ApprovalTaskAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        View v = mLayoutInflater.inflate(R.layout.approval_task_item, null);
        TextView taskTV = (TextView) v.findViewById(R.id.task_tv);
        TextView taskCountTV = (TextView) v.findViewById(R.id.task_count_tv);
        // 格式为 "任务名;数量"
        if (item.contains(";")) {
            // For "Name;5" the name view gets "Name" and the count "5"; for "Name;" split drops
            // the trailing empty piece, so only the name is set and the count view keeps the
            // visibility it was inflated with.
            String[] str = item.split(";");
            taskTV.setText(str[0]);
            if (str.length > 1) {
                taskCountTV.setText(str[1]);
                taskCountTV.setVisibility(View.VISIBLE);
            }
        } else {
            taskTV.setText(item);
            taskCountTV.setVisibility(View.GONE);
        }
        return v;
    }
}
