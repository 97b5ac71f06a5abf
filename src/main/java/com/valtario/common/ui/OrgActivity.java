/*
 * Shows an organization tree for picking one organization and returns the pick to the caller. Rows
 * come from the local org table, or from a full server sync when the table is missing or empty,
 * and the sync button forces a sync at any time. initData turns each Organization into a
 * PDFOutlineElement: every element goes into orglist, and the visible rows go into orglistCount,
 * which TreeViewAdapter displays. Tapping a row expands or collapses it by splicing children from
 * orglist into orglistCount. Ticking the checkbox of a permitted row ends the activity with that
 * row's id and name.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.TreeViewAdapter;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.PDFOutlineElement;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgActivity extends BaseActivity implements
		View.OnClickListener,TreeViewAdapter.OnSelectClick,ApiAsyncTask.ApiRequestListener{

	private ListView listview;
	/**
	 * Rows currently shown, in display order; rows are inserted or removed here in place as nodes
	 * expand or collapse.
	 */
	private List<PDFOutlineElement> orglistCount = new ArrayList<>();
	private List<PDFOutlineElement> orglist = new ArrayList<PDFOutlineElement>();

	private TreeViewAdapter treeViewAdapter = null;
	/**
	 * Set only by the sync button, so the success toast appears for manual syncs and not for the
	 * automatic one in findDept.
	 */
	private boolean isflag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true landscape extra forces landscape; otherwise portrait is locked on every version
		// except Android 8.0 (API level O).
		if(getIntent().getBooleanExtra("landscape",false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (Build.VERSION.SDK_INT!= Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.listview);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.dept));
		ImageView syn =(ImageView) findViewById(R.id.right);
		syn.setImageResource(R.drawable.syn_btn_sel);
		syn.setVisibility(View.VISIBLE);
		syn.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		findDept();
	}
	private void findDept(){
	// When the table is missing or getAllOrgByLoginEmp returns nothing, a sync is started, and the
	// tree is built later in onSuccess.
	if(DatabaseManager.getInstance().tableIsExist("org_tab")) {
		ArrayList<Organization> list = DatabaseManager.getInstance().getAllOrgByLoginEmp();
		if(list.size()>0)
			initData(list);
		else{
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synOrg();
		}
	}else {
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		synOrg();
	}
	}
	private void initData(ArrayList<Organization> orgList){
		orglistCount.clear();
		orglist.clear();
		// Ends as the id of the last level-1 organization in the input, or null if there is none.
		String orgId=null;
		for (Organization org : orgList) {
			boolean hasChild=org.getHasChildren();
			boolean isPermission=org.getIsPermission();
			boolean isParent;
			if(!TextUtils.isEmpty(org.getParentId()))
				isParent=true;
			else{
				isParent=false;
			}
			PDFOutlineElement  ele = new PDFOutlineElement(org.getId(), org.getOrgName(),isParent, hasChild, isPermission, org.getParentId(), Integer.valueOf(org.getOrgLevel()), false,
					org.getTreePath(),true,true);
			if("1".equals(org.getOrgLevel())){
				orglistCount.add(ele);
				orgId=ele.getId();
			}
				orglist.add(ele);

		}

		// Appends the whole subtree of that last level-1 organization after all the level-1 rows.
		// For example, with level-1 rows A and B, where C is B's child and D is C's child, the
		// list shown is A, B, C, D. With orgId null nothing is appended, because every element
		// with a null parent is skipped.
		orglistCount.addAll(orglistCount.size(), organizeToSort(orglist, new ArrayList<PDFOutlineElement>(), orgId));
		treeViewAdapter = new TreeViewAdapter(OrgActivity.this,orglistCount,OrgActivity.this,true);
		listview.setAdapter(treeViewAdapter);


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_btn_back:
				finish();
				break;
			case R.id.right:
				progressUtils = new ProgressUtils(this);
				progressUtils.show();
				isflag = true;
				synOrg();
				break;
			default:
				break;
		}
	}
	/***
	 * 同步组织信息
	 */
	private void synOrg() {
		String paras = "?lastSyncTimestamp="+0;
		MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/system/organization/find",paras);
	}

	@Override
	public void onSelect(int position) {
		// Only rows with children react: an org row without children returns, and a row that is
		// neither skips the block.
		if (orglistCount.get(position).isMhasChild() || orglistCount.get(position).getIsOrg()) {
			if(orglistCount.get(position).isMhasChild()){
			} else if (orglistCount.get(position).getIsOrg()) {
				return;
			}

			if (orglistCount.get(position).isExpanded()) {
				orglistCount.get(position).setExpanded(false);
				PDFOutlineElement model = orglistCount.get(position);
				List<PDFOutlineElement> temp = new ArrayList<PDFOutlineElement>();

				// A node's descendants follow it directly with greater levels, so the scan stops
				// at the first row at the same or a shallower level.
				for (int i = position + 1; i < orglistCount.size(); i++) {
					if (model.getLevel()< orglistCount.get(i).getLevel()) {
						temp.add(orglistCount.get(i));
					} else {
						break;
					}
				}
				orglistCount.removeAll(temp);
				treeViewAdapter.updateListView(orglistCount);
			} else {
				orglistCount.get(position).setExpanded(true);
				int level = orglistCount.get(position).getLevel() + 1;
				List<PDFOutlineElement> temp = new ArrayList<PDFOutlineElement>();
				int j = 0;
				// Children are taken from orglist in its order, given the parent's level plus one
				// and set collapsed, since their own descendants were removed when the parent
				// collapsed.
				for (PDFOutlineElement ele : orglist) {
					if(ele.getParent()!=null) {
						if (ele.getParent().equals(orglistCount.get(position).getId())) {
							ele.setLevel(level);
							ele.setExpanded(false);
							temp.add(j++, ele);
						}
					}
				}
				orglistCount.addAll(position + 1, temp);
				treeViewAdapter.updateListView(orglistCount);
			}
		}
	}
	@Override
	public void onCBChecked(Boolean isCHecked, int position) {
		if(isCHecked) {
			// Returns result code 0 with orgId and orgName. Otherwise the adapter's reSetChecked
			// is called for the row and a no-permission toast is shown.
			if (orglistCount.get(position).getMisPermis()) {
				Intent intent = new Intent();
				intent.putExtra("orgId", orglistCount.get(position).getId());
				intent.putExtra("orgName", orglistCount.get(position).getOutlineTitle());
				setResult(0, intent);
				finish();
			} else {
				treeViewAdapter.reSetChecked(position);
				Utils.makeEventToast(getApplicationContext(),getString(R.string.noPermis), false);
			}
		}
	}
	/**
	 * Depth-first collector: each element whose parent id equals parent is added to temp and then
	 * recursed on, so every child is followed by its own subtree. temp is both filled and
	 * returned.
	 */
	private List<PDFOutlineElement> organizeToSort(List<PDFOutlineElement> list, List<PDFOutlineElement> temp, String parent) {
		List<PDFOutlineElement> newly_matched = new ArrayList<PDFOutlineElement>();
		for (PDFOutlineElement ele : list) {
			if(ele.getParent()!=null){
			if (ele.getParent().equals(parent))
				newly_matched.add(ele);}
		}

		if (newly_matched.size() < 1)
			return temp;

		for (PDFOutlineElement ele : newly_matched) {
			temp.add(ele);
			organizeToSort(list, temp, ele.getId());
		}

		return temp;
	}

	@Override
	public void onSuccess(String url, Object object) throws JSONException, Exception {
		// The response is a JSON object holding a data array of organizations and a timestamp. The
		// list is stored with that timestamp before the tree is rebuilt.
		if(progressUtils!=null) progressUtils.cancel();
		JSONObject jsonObject =new JSONObject(object.toString());
		ArrayList<Organization> list = (ArrayList<Organization>) FastJsonUtils.getBeanList(jsonObject.getString("data"),Organization.class);
		DatabaseManager.getInstance().insertAllOrg(list,jsonObject.getLong("timestamp"));
		if(list!=null&&list.size()>0)
			initData(list);
		else
			findViewById(R.id.info).setVisibility(View.VISIBLE);
		if(isflag){
			isflag=false;
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
		}
	}

	@Override
	public void onError(String url, int statusCode, String errorMsg) {
		// Failure only closes the progress dialog and shows the info view; the current rows are
		// left as they were.
		if(progressUtils!=null) progressUtils.cancel();
		findViewById(R.id.info).setVisibility(View.VISIBLE);
	}
}
