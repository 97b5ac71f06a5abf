/*
 * Feeds a list of approval flow records into rows, each showing the bill number, the applicant, an
 * optional comment and a colored bill type badge chosen from the record's two-letter type code.
 * Rows are grouped by day: a row shows a date header only when its creation date, formatted as
 * year-month-day, differs from the row before it, so the list is expected to be ordered by
 * creation time. Row views are recycled through a holder kept in the view tag, so every branch
 * that binds a row sets or resets each view it touches.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.ApproveFlow;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 审批流程适配器
 *
 */
public class ApprovalFlowAdapter extends BaseAdapter{

    /**
     * Used only to resolve the badge label strings.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list read directly by getCount and getView, so it must be non-null; refresh swaps
     * the reference rather than copying items.
     */
    private List<ApproveFlow> mApprovalTaskList;

    public ApprovalFlowAdapter(Context context, List<ApproveFlow> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mApprovalTaskList = list;
        this.mContext = context;
    }

    public int getCount() {
        return mApprovalTaskList.size();
    }

    public Object getItem(int position) {
        return mApprovalTaskList.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever refresh replaces the list.
        return position;
    }

    /**
     * Points the adapter at a new list and redraws every row.
     */
    public void refresh(List<ApproveFlow> array) {
        this.mApprovalTaskList = array;
        notifyDataSetChanged();
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        HolderView holder = null;
        // The first use of a row view inflates the layout and caches its five text views in the
        // holder; later passes reuse both through the tag.
        if (convertView == null) {
            holder = new HolderView();
            // Inflating with a null parent means the item root's layout params are not applied
            // from a parent.
            v = mInflater.inflate(R.layout.approval_flow_item, null);
            holder.timeTV = (TextView) v.findViewById(R.id.time_tv);
            holder.orderTV = (TextView) v.findViewById(R.id.order_no_tv);
            holder.empTV = (TextView) v.findViewById(R.id.emp_tv);
            holder.descTV = (TextView) v.findViewById(R.id.desc_tv);
            holder.orderTypeTV = (TextView)v.findViewById(R.id.order_type_tv);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (HolderView) convertView.getTag();
        }
        ApproveFlow approveFlow = mApprovalTaskList.get(position);
        // Date of the previous row, or an empty string at position 0. For example, rows 3 and 4
        // created on the same day give equal strings, so row 4 hides its header, while row 3's
        // header depends on row 2.
        String preTime = position - 1 >= 0 ? Utils.getFormatDate(mApprovalTaskList.get(position - 1).getCreateTime(), "yyyy-MM-dd") : "";
        if (!preTime.equals(Utils.getFormatDate(approveFlow.getCreateTime(), "yyyy-MM-dd"))) {
            holder.timeTV.setVisibility(View.VISIBLE);
            holder.timeTV.setText(Utils.getFormatDate(approveFlow.getCreateTime(), "yyyy-MM-dd"));
        } else {
            holder.timeTV.setVisibility(View.GONE);
        }
        holder.orderTV.setText(approveFlow.getBillNo());
        holder.empTV.setText("申请人:"+approveFlow.getEmpName());
        // A recycled row may still hold an older comment, so an empty comment hides the view
        // rather than only clearing its text.
        if (TextUtils.isEmpty(approveFlow.getComment())) {
            holder.descTV.setVisibility(View.GONE);
        } else {
            holder.descTV.setText(approveFlow.getComment());
            holder.descTV.setTag(approveFlow.getComment());
            holder.descTV.setVisibility(View.VISIBLE);
        }
        String billTypeId = approveFlow.getBillTypeId();
        // Maps each bill type code to a label and a badge background; return bills use light red
        // next to the green of their originals, as with SO and TH or PO and PT.
        if ("SO".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.salesOrder));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_green_textview_style);
        } else if ("TH".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.sales_return));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_light_red_textview_style);
        } else if ("PO".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.menu_cgdd));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_green_textview_style);
        } else if ("PT".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.purchase_return));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_light_red_textview_style);
        } else if ("TO".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.transfer_order));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_green_textview_style);
        } else if ("CK".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.menu_qtck));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_light_red_textview_style);
        } else if ("RK".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.other_storage));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_green_textview_style);
        } else if ("IV".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.inventory_title));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        } else if ("NA".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.inventory_adjust));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_audit_textview_style);
        } else if ("PY".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.overage));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_complete_textview_style);
        } else if ("PK".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.loss));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_back_textview_style);
        }  else if ("CA".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.cost_adjust));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_audit_textview_style);
        } else if ("YS".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_title));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        } else if ("YZ".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_add_form));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        } else if ("YT".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_adjust_form));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_audit_textview_style);
        }else if ("BX".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.fee_reimbursement_form));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_audit_textview_style);
        } else if ("HX".equals(billTypeId)) {
                holder.orderTypeTV.setText(mContext.getString(R.string.fee_verification_form));
                holder.orderTypeTV.setBackgroundResource(R.drawable.status_audit_textview_style);
            }else if ("SK".equals(billTypeId)) {
                holder.orderTypeTV.setText(mContext.getString(R.string.receivables_form));
                holder.orderTypeTV.setBackgroundResource(R.drawable.status_blue_textview_style);
            }
        else if ("FK".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.pay_for_no));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_blue_textview_style);
        } else if ("EQ".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.job_apply));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_green_textview_style);
        } else if ("LQ".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.leaveapplication_activity));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_back_textview_style);
        }else if ("RP".equals(billTypeId)) {
            // RP, PP, SP and SI all reuse the budget label and orange style of YS, so the badge
            // alone cannot tell them apart.
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_title));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        }else if ("PP".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_title));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        }else if ("SP".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_title));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        }else if ("SI".equals(billTypeId)) {
            holder.orderTypeTV.setText(mContext.getString(R.string.budger_title));
            holder.orderTypeTV.setBackgroundResource(R.drawable.status_orange_textview_style);
        } else {
            // Unknown or null codes clear the text and remove the background with resource id 0,
            // so a recycled row does not keep the badge of the bill it showed before.
            holder.orderTypeTV.setText("");
            holder.orderTypeTV.setBackgroundResource(0);
        }
        return v;
    }

    /**
     * Holds a row's text views so that binding skips findViewById after the first inflation.
     */
    public static class HolderView {
        public TextView timeTV;
        public TextView orderTV;
        public TextView empTV;
        public TextView descTV;
        public TextView orderTypeTV;
    }
}
