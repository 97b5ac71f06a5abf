/*
 * Serves several HR list screens with one adapter, choosing behavior by the whereActivity string
 * given at construction. That string decides which holder views are looked up when a row is
 * inflated from the caller's layout id, and which record type each item is cast to in getView:
 * entry, leave, personnel profile, work history, family relationship or social insurance. The
 * three record screens use status, caption, second caption, org name and time views; the other
 * three use status and three caption lines. refresh swaps in a new list and redraws. A
 * whereActivity not matched by any branch leaves rows unfilled.
 */
package com.valtario.personnel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.personnel.bean.Emp;
import com.valtario.personnel.bean.HrEntry;
import com.valtario.personnel.bean.HrHomerelationship;
import com.valtario.personnel.bean.HrSocialInsurance;
import com.valtario.personnel.bean.HrWorkhistory;
import com.valtario.personnel.bean.LeaveManage;

import java.util.ArrayList;

/**
 * @ClassName: ListViewAdapter 
 */
public class ListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Elements are of mixed type; each must be the class that matches whereActivity, because
	 * getView casts without checking.
	 */
	private ArrayList<Object> list;
	/**
	 * Compared by exact string against the screen names below, both when inflating and when
	 * binding.
	 */
	private String whereActivity;
	/**
	 * The layout must contain the ids the chosen branch looks up; a missing id leaves that holder
	 * field null.
	 */
	private int mResourceId;//布局资源ID
	private Context mContext;
	/**
	 * Which fields are filled depends on the screen: orgName and time only for the three record
	 * lists, thdcaption only for the other three.
	 */
	static class ViewHolder {
		TextView status_tv;
		TextView caption;
		TextView sndcaption;
		TextView thdcaption;
		TextView orgName;
		TextView time;
	}

	/**
	 * 构造方法
	 * @param context
	 * @param list
	 * @param whereActivity
	 * @param resourceId
	 */
	public ListViewAdapter(Context context, ArrayList<Object> list, String whereActivity, int resourceId) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.whereActivity = whereActivity;
		this.mResourceId = resourceId;
		this.mContext = context;
	}
	/**
	 * 刷新
	 * @param list
	 */
	public void refresh(ArrayList<Object> list) {
		// Replaces the reference instead of merging, then triggers a redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		return (list == null || position < 0 || position >= list.size()) ? null : list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order rather than the records
		// themselves.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(mResourceId, null);
			// Record screens need status, captions, org name and the day header view.
			if (whereActivity.equals("EntryRecordListActivity")||whereActivity.equals("LeaveRecordListActivity")||whereActivity.equals("PersonnelRecordListActivity")) {
				viewHolder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
				viewHolder.caption = (TextView) convertView.findViewById(R.id.caption);
				viewHolder.sndcaption = (TextView) convertView.findViewById(R.id.sndcaption);
				viewHolder.orgName = (TextView) convertView.findViewById(R.id.orgname);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			}else if(whereActivity.equals("PersonnelWorkhistoryFragment") || whereActivity.equals("HomerelationshipListActivity") || whereActivity.equals("SocialInsuranceListActivity")) {
				viewHolder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
				viewHolder.caption = (TextView) convertView.findViewById(R.id.caption);
				viewHolder.sndcaption = (TextView) convertView.findViewById(R.id.sndcaption);
				viewHolder.thdcaption = (TextView) convertView.findViewById(R.id.thdcaption);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Entry screen: HrEntry rows.
		if (whereActivity.equals("EntryRecordListActivity")) {//入职处理记录
			HrEntry hrEntry = (HrEntry) getItem(position);
			viewHolder.status_tv.setText(hrEntry.getStatusName());
			viewHolder.caption.setText(hrEntry.getEmpName()+"/"+hrEntry.getEmpId());
			viewHolder.orgName.setText(hrEntry.getOrgName());
			// Dates are compared as plain strings, and the first row compares against an empty
			// string. Example: application dates A, A, B show the header on rows 0 and 2 only; a
			// first row with an empty date hides it.
			String day=position-1>=0?((HrEntry)getItem(position - 1)).getApplicationDate():"";
			if (!day.equals(hrEntry.getApplicationDate())){
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.time.setText(hrEntry.getApplicationDate());
			}else{
				viewHolder.time.setVisibility(View.GONE);
			}
			// A missing position hides the second caption instead of leaving it blank.
			if (TextUtils.isEmpty(hrEntry.getPosition())) {
				viewHolder.sndcaption.setVisibility(View.GONE);
			} else {
				viewHolder.sndcaption.setText(hrEntry.getPosition());
				viewHolder.sndcaption.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(hrEntry.getStatusName())) {
				viewHolder.status_tv.setVisibility(View.GONE);
			} else {
				viewHolder.status_tv.setVisibility(View.VISIBLE);
			}
			// Background color comes from the status id, separate from the visibility set above.
			setStautBg(hrEntry.getStatusId(), viewHolder.status_tv);
		} else if(whereActivity.equals("LeaveRecordListActivity")){//离职处理记录
			// Leave screen: LeaveManage rows, with a day header keyed on the leave date.
			LeaveManage leaveManage = (LeaveManage) getItem(position);
			viewHolder.status_tv.setText(leaveManage.getStatusName());
			viewHolder.caption.setText(leaveManage.getEmpName()+"/"+leaveManage.getEmpId());
			viewHolder.sndcaption.setText(leaveManage.getLeaveType());
			viewHolder.orgName.setText(leaveManage.getOrgName());
			String day=position-1>=0?((LeaveManage)getItem(position - 1)).getLeaveDate():"";
			if (!day.equals(leaveManage.getLeaveDate())){
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.time.setText(leaveManage.getLeaveDate());
			}else{
				viewHolder.time.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(leaveManage.getStatusName())) {
				viewHolder.status_tv.setVisibility(View.GONE);
			} else {
				viewHolder.status_tv.setVisibility(View.VISIBLE);
			}
			// Leave rows use the same "hrEntry" color table as entry rows.
			setStautBg(leaveManage.getStatusId(), viewHolder.status_tv);
		}else if(whereActivity.equals("PersonnelRecordListActivity")){//个人资料
			// Profile rows never show the day header; the org name view holds the user type name.
			Emp emp = (Emp) getItem(position);
			if (TextUtils.isEmpty(emp.getJobStatus())) {
				viewHolder.status_tv.setVisibility(View.GONE);
			} else {
				viewHolder.status_tv.setText(emp.getJobStatus());
				viewHolder.status_tv.setVisibility(View.VISIBLE);
			}
			viewHolder.caption.setText(emp.getEmpName());
			viewHolder.sndcaption.setText(emp.getEmpOrgName());
			viewHolder.orgName.setText(emp.getUserTypeName());
			viewHolder.time.setVisibility(View.GONE);

		}else if(whereActivity.equals("PersonnelWorkhistoryFragment")){
			// Work history: position as status, company and department as captions, and the date
			// range joined with "~".
			HrWorkhistory hrWorkhistory = (HrWorkhistory) getItem(position);
			viewHolder.status_tv.setText(hrWorkhistory.getPosition());
			viewHolder.caption.setText(hrWorkhistory.getCompany());
			viewHolder.sndcaption.setText(hrWorkhistory.getOrgName());
			viewHolder.thdcaption.setText(hrWorkhistory.getStartDate()+"~"+hrWorkhistory.getEndDate());
		}else if(whereActivity.equals("HomerelationshipListActivity")){
			HrHomerelationship hrHomerelationship = (HrHomerelationship) getItem(position);
			viewHolder.status_tv.setText(hrHomerelationship.getRelationship());
			viewHolder.caption.setText(hrHomerelationship.getPrivyName());
			viewHolder.sndcaption.setText(hrHomerelationship.getLinkPhone());
			viewHolder.thdcaption.setText(hrHomerelationship.getAddress());
		}else if(whereActivity.equals("SocialInsuranceListActivity")){
			// Both payment amounts are formatted with getBigDecimalToString and shown after their
			// labels.
			HrSocialInsurance hrSocialInsurance = (HrSocialInsurance) getItem(position);
			viewHolder.status_tv.setText(hrSocialInsurance.getSocialInsuranceType());
			viewHolder.caption.setText("公司缴纳:" + Utils.getBigDecimalToString(hrSocialInsurance.getCompanyPayment()));
			viewHolder.sndcaption.setText("个人缴纳:"+Utils.getBigDecimalToString(hrSocialInsurance.getPersonPayment()));
			viewHolder.thdcaption.setText(hrSocialInsurance.getStartDate() + "~" + hrSocialInsurance.getEndDate());
		}
		return convertView;
	}
	/**
	 * Converts the int status id to a string and looks up a background resource in the "hrEntry"
	 * color table; both entry and leave rows use it.
	 */
	private void setStautBg(int type,View view){
		view.setBackgroundResource(StatusColors.getStatusColor(type+"","hrEntry"));
	}

}
