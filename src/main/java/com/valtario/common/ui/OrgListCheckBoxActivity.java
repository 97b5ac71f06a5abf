/*
 * Lets the user tick any number of organizations in a tree, and the save button returns them as
 * Emp objects. Rows come only from the local org table, and a sync button refreshes that table
 * from the server; after a sync, initData rebuilds the tree and drops every tick. orglist holds
 * every element, orglistCount holds the visible rows shown by TreeViewAdapter, and chooses holds
 * the ticked elements, which onCBChecked and onSelect keep in step with each row's checked flag.
 * save collects the ticked organizations on a worker thread and hands them to handler, which sets
 * the result on the main thread and finishes.
 */
package com.valtario.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.TreeViewAdapter;
import com.valtario.common.bean.Emp;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgListCheckBoxActivity extends BaseActivity implements View.OnClickListener,TreeViewAdapter.OnSelectClick,ApiAsyncTask.ApiRequestListener{
	private ListView listview;
	private List<PDFOutlineElement> orglistCount = new ArrayList<>();
	private List<PDFOutlineElement> orglist = new ArrayList<PDFOutlineElement>();
	private TreeViewAdapter treeViewAdapter = null;
	/**
	 * Every checked element, possibly more than once; unchecking a row drops every copy of it.
	 * save() collapses these by id.
	 */
	private List<PDFOutlineElement> chooses = new ArrayList<PDFOutlineElement>();
	/**
	 * Ticked organizations keyed by id, so copies in chooses collapse to one Emp each.
	 */
	private HashMap<String,Emp> orgMap = new HashMap<String,Emp>();
	private boolean isflag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.emp));
		listview = (ListView) findViewById(R.id.listview);
		findDept();
		ImageView save = (ImageView) findViewById(R.id.right);
		save.setVisibility(View.VISIBLE);
		save.setImageResource(R.drawable.save_btn_sel);
		save.setOnClickListener(this);
		ImageView syn = (ImageView) findViewById(R.id.right1);
		syn.setImageResource(R.drawable.syn_btn_sel);
		syn.setVisibility(View.VISIBLE);
		syn.setOnClickListener(this);

	}
	private void findDept(){
			// A missing table shows nothing and starts no sync; an empty table shows the info
			// view.
			if (DatabaseManager.getInstance().tableIsExist("org_tab")) {
				ArrayList<Organization> list = DatabaseManager.getInstance().getAllOrgByLoginEmp();
				if (list.size() > 0) {
					for (Organization org : list) {
						boolean hasChild=org.getHasChildren();
						boolean isParent;
						if(!TextUtils.isEmpty(org.getParentId()))
							isParent=true;
						else{
							isParent=false;
						}
						// Level-1 organizations become the initial visible rows; deeper ones
						// appear only when a parent is expanded.
						PDFOutlineElement  ele = new PDFOutlineElement(org.getId(), org.getOrgName(),isParent, hasChild, org.getParentId(), Integer.valueOf(org.getOrgLevel()), false,
								org.getTreePath(),true,false);
						if("1".equals(org.getOrgLevel())){
							orglistCount.add(ele);
						}
						orglist.add(ele);

					}
					treeViewAdapter = new TreeViewAdapter(OrgListCheckBoxActivity.this,orglistCount,OrgListCheckBoxActivity.this,true);
					listview.setAdapter(treeViewAdapter);
				} else
					findViewById(R.id.info).setVisibility(View.VISIBLE);
			}
	}

/**
 * Runs on a new thread and posts the list to handler with what 10, so setResult and finish happen
 * in handleMessage on the main thread.
 */
private void save() {
	new Thread(){
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			ArrayList<Emp> orgList = new ArrayList<>();
			for (PDFOutlineElement pout : chooses) {
				// Only elements whose getIsOrg is true are returned. A row present twice maps to
				// one key, and the later Emp replaces the earlier one.
				if(pout.getIsOrg()){
					Emp org = new Emp();
					org.setId(pout.getId());
					org.setEmpName(pout.getOutlineTitle());
					orgMap.put(pout.getId(), org);
				}

			}
			Iterator it = orgMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				orgList.add((Emp) entry.getValue());
			}
			if (!orgList.isEmpty()) {
				Log.i("name", orgList.get(0).getId() + "," + orgList.get(0).getEmpName());
			}
			msg.what = 10;
			msg.obj = orgList;
			handler.sendMessage(msg);

		}
	}.start();
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			save();
			break;
		case R.id.right1:
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			isflag = true;
			synOrg();
			break;
		case R.id.nav_btn_back:
			finish();
			break;
		}

	}

	/**
	 * 同步组织
	 */
	private void synOrg() {
		String paras = "?lastSyncTimestamp="+0;
		MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/system/organization/find",paras);
	}
	@Override
	public void onSelect(int position) {
		// Tapping a leaf organization does nothing; tapping any other row toggles it.
		if (!orglistCount.get(position).isMhasChild() && orglistCount.get(position).getIsOrg()) {
			return;
		}
		if (orglistCount.get(position).isExpanded()) {
			orglistCount.get(position).setExpanded(false);
			PDFOutlineElement model = orglistCount.get(position);
			List<PDFOutlineElement> temp = new ArrayList<PDFOutlineElement>();

			// Collapsing removes the run of deeper rows after the node. Their checked flags and
			// chooses entries are kept.
			for (int i = position + 1; i < orglistCount.size(); i++) {
				if (model.getLevel() < orglistCount.get(i).getLevel()) {
					temp.add(orglistCount.get(i));
				} else {
					break;
				}
			}
			orglistCount.removeAll(temp);
			treeViewAdapter.notifyDataSetChanged();
		} else {
			orglistCount.get(position).setExpanded(true);
			int level = orglistCount.get(position).getLevel() + 1;
			List<PDFOutlineElement> temp = new ArrayList<PDFOutlineElement>();
			int j = 0;
			for (PDFOutlineElement pout : orglist) {
				if(pout.getParent()!=null) {
					if (pout.getParent().equals(orglistCount.get(position).getId())) {
						// Children inherit the parent's tick. If the parent is in chooses, each
						// child is ticked and added; otherwise a child stays ticked only if it was
						// already chosen, and it is added again, which is how copies build up.
						if (!chooses.contains(orglistCount.get(position))) {
							if (chooses.contains(pout)) {
								pout.setChecked(true);
								chooses.add(pout);
							} else {
								pout.setChecked(false);
							}
						} else {
							pout.setChecked(true);
							chooses.add(pout);
						}
						// Children get the parent's level plus one and start collapsed, matching
						// the rows removed on collapse.
						pout.setLevel(level);
						pout.setExpanded(false);
						temp.add(j++, pout);
					}
				}
			}
			orglistCount.addAll(position + 1, temp);
			treeViewAdapter.notifyDataSetChanged();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created as a field on the main thread, this handler receives save's list. A null obj
		// would leave the activity open, but save always sends a list.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.putExtra("orgs", (ArrayList<Emp>) msg.obj);
					setResult(0, intent);
					finish();
				}
			}

		}

	};
	@Override
	public void onCBChecked(Boolean isCHecked, int position) {
		int length = orglistCount.size();
		if (isCHecked) {
			orglistCount.get(position).setChecked(true);
			chooses.add(orglistCount.get(position));
			// Ticking marks the row and every visible deeper row after it. Collapsed descendants
			// are not in orglistCount, so they are not added here; they take the tick when their
			// parent is expanded.
			for (int i = position + 1; i < length; i++) {
				PDFOutlineElement model = orglistCount.get(i);
				if (model.getLevel() <= orglistCount.get(position).getLevel())
					break;
				model.setChecked(true);
				chooses.add(model);
				orglistCount.set(i, model);
			}
		} else {
			orglistCount.get(position).setChecked(false);
			chooses.removeAll(Collections.singleton(orglistCount.get(position)));
			// Unchecking also clears the first row above at a shallower level (the parent) if it
			// is checked, then stops. Only one ancestor is cleared.
			for (int i = position; i >= 0; i--) {
				PDFOutlineElement model = orglistCount.get(i);
				if (model.getLevel() < orglistCount.get(position).getLevel()) {
					if (model.isChecked()) {
						model.setChecked(false);
						chooses.removeAll(Collections.singleton(model));
						orglistCount.set(i, model);
					}
					break;
				}
			}
			// Then unticks the visible deeper rows. Example: rows 0 to 3 with levels 1, 2, 3, 2,
			// and row 1 is unticked. Row 0 (level 1) is cleared by the loop above, row 2 (level 3)
			// is cleared here, and the loop stops at row 3 (level 2).
			for (int i = position + 1; i < length; i++) {
				PDFOutlineElement model = orglistCount.get(i);
				if (model.getLevel() <= orglistCount.get(position).getLevel())
					break;
				model.setChecked(false);
				chooses.removeAll(Collections.singleton(model));
				orglistCount.set(i, model);
			}
		}
		treeViewAdapter.notifyDataSetChanged();
	}
	@Override
	public void onSuccess(String url, Object object) throws JSONException, Exception {
		// Parses the data array into organizations and stores them with the response timestamp,
		// then rebuilds the tree, which discards the current ticks.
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
		// On failure the progress dialog closes and the info view is shown; the current rows stay.
		if(progressUtils!=null) progressUtils.cancel();
		findViewById(R.id.info).setVisibility(View.VISIBLE);
	}
	private void initData(ArrayList<Organization> list){
		orglistCount.clear();
		orglist.clear();
		// chooses is cleared along with the rows, because its entries refer to elements that the
		// rebuild replaces.
		chooses.clear();
		for (Organization org : list) {
			boolean hasChild=org.getHasChildren();
			boolean isParent;
			if(!TextUtils.isEmpty(org.getParentId()))
				isParent=true;
			else{
				isParent=false;
			}
			PDFOutlineElement  ele = new PDFOutlineElement(org.getId(), org.getOrgName(),isParent, hasChild, org.getParentId(), Integer.valueOf(org.getOrgLevel()), false,
					org.getTreePath(),true,false);
			if("1".equals(org.getOrgLevel())){
				orglistCount.add(ele);
			}
			orglist.add(ele);

		}
		treeViewAdapter = new TreeViewAdapter(OrgListCheckBoxActivity.this,orglistCount,OrgListCheckBoxActivity.this,true);
		listview.setAdapter(treeViewAdapter);
	}
}
