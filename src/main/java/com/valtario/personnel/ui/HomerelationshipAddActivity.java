/*
 * Form for creating or editing one family-relationship record of an employee. With a
 * HrHomerelationship extra it runs in edit mode: the fields are prefilled, the employee id and
 * name come from that record, and save posts to the update endpoint with the record's id. Without
 * that extra, the empId and empName extras are used and save posts to create. save checks the two
 * required fields, serialises a new HrHomerelationship bean with fastjson and posts it. onSuccess
 * then finishes with result code 1, returning the updated bean in the edit case.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrHomerelationship;

import org.json.JSONException;
import org.json.JSONObject;

public class HomerelationshipAddActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{

	private EditText privyName_et;
	private EditText relationship_et;
	private EditText linkPhone_et;
	private EditText linkAddress_et;
	private EditText remark_et;
	
    /**
     * The record being edited, or null when adding; whether it is present decides both the prefill
     * and the endpoint used in save.
     */
    private HrHomerelationship mHrHomerelationship = null;
    private String empId = "";
    private String empName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personnel_homerelationship_add);

		initView();
	}
	
	private void initView() {
		mHrHomerelationship = (HrHomerelationship) getIntent().getSerializableExtra("HrHomerelationship");
		empId = getIntent().getStringExtra("empId");
		empName = getIntent().getStringExtra("empName");

		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.hrHomerelationship));
		ImageView saveBtn = (ImageView) findViewById(R.id.right);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setImageResource(R.drawable.save_btn_sel);
		saveBtn.setOnClickListener(this);

		privyName_et = (EditText) findViewById(R.id.privyName_et);
		relationship_et = (EditText) findViewById(R.id.relationship_et);
		linkPhone_et = (EditText) findViewById(R.id.linkPhone_et);
		linkAddress_et = (EditText) findViewById(R.id.linkAddress_et);
		remark_et = (EditText) findViewById(R.id.remark_et);
		
		if (mHrHomerelationship != null) {
			// In edit mode, the record's own employee id and name take precedence over any empId
			// or empName extras.
			empId = mHrHomerelationship.getEmpId();
	        empName = mHrHomerelationship.getEmpName();
	        
			privyName_et.setText(mHrHomerelationship.getPrivyName());
			relationship_et.setText(mHrHomerelationship.getRelationship());
			linkPhone_et.setText(mHrHomerelationship.getLinkPhone());
			linkAddress_et.setText(mHrHomerelationship.getAddress());
			remark_et.setText(mHrHomerelationship.getRemark());
		}
	}
	
	@Override
	public void onSuccess(String methodName, Object object) throws JSONException, Exception {
		if (progressUtils != null)
			progressUtils.cancel();
		if (object == null)
			return;
		if ("/eidpws/hr/hrHomerelationship/create".equals(methodName)) {
			// The create response is read as JSON with msg and status. msg is shown as a toast
			// either way, and the screen closes only when status is true; otherwise the form stays
			// open for another try.
			JSONObject json = new JSONObject(object.toString());
			Utils.makeEventToast(getApplicationContext(), json.getString("msg"), false);
			if (json.getBoolean("status")) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		} else if("/eidpws/hr/hrHomerelationship/update".equals(methodName)) {
			// The update response is parsed as a HrHomerelationship and passed back under the same
			// extra name that was used to open this screen.
			Utils.makeEventToast(getApplicationContext(), getString(R.string.update_hrHomerelationship_success), false);
			HrHomerelationship hrHomerelationship = FastJsonUtils.getSingleBean(object.toString(), HrHomerelationship.class);
			Intent intent = new Intent();
			intent.putExtra("HrHomerelationship", hrHomerelationship);
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onError(String methodName, int statusCode, String error) {
		if (progressUtils != null)
			progressUtils.cancel();
		if (statusCode == 1085) {
			DialogFactory.newDailogObject(this, error).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_btn_back:
			// Both the title-bar back button and the system back show DialogFactory's prompt
			// dialog instead of leaving at once.
			DialogFactory.newPromptDailog(this).show();
			break;
		case R.id.right:
			save();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 验证
	 */
	private void save() {
		// 必填项验证
		String privyName = privyName_et.getText().toString();
		// Name and relationship are required. Phone, address and remark may be empty and are then
		// sent as empty strings.
		if (TextUtils.isEmpty(privyName)) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.privyName_notNull), false);
			return;
		}
		String relationship = relationship_et.getText().toString();
		if (TextUtils.isEmpty(relationship)) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.relationship_notNull), false);
			return;
		}
		String linkPhone = linkPhone_et.getText().toString();
		String linkAddress = linkAddress_et.getText().toString();
		String remark = remark_et.getText().toString();
		
		String method = "/eidpws/hr/hrHomerelationship/create";
		// A new bean is built each time, so only the id and the fields set below are sent, even
		// when editing.
		HrHomerelationship hrHomerelationship = new HrHomerelationship();
		if (mHrHomerelationship != null) {
			hrHomerelationship.setId(mHrHomerelationship.getId());
			method = "/eidpws/hr/hrHomerelationship/update";
		}
		
		// A blank employee id or name is left unset on the bean rather than sent as an empty
		// string.
		if (!TextUtils.isEmpty(empId)) {
			hrHomerelationship.setEmpId(empId);
		}
		if (!TextUtils.isEmpty(empName)) {
			hrHomerelationship.setEmpName(empName);
		}
		
		hrHomerelationship.setPrivyName(privyName);
		hrHomerelationship.setRelationship(relationship);
		hrHomerelationship.setLinkPhone(linkPhone);
		hrHomerelationship.setAddress(linkAddress);
		hrHomerelationship.setRemark(remark);
		// A fresh ProgressUtils with the submitting message replaces the one BaseActivity
		// provided; onSuccess and onError cancel it.
		progressUtils = new ProgressUtils(this, getString(R.string.submiting));
		progressUtils.show();
		String res = JSON.toJSONString(hrHomerelationship);
		// The JSON string is the request body, and the method path selects create or update.
		MarketAPI.postRequest(getApplicationContext(), this, res, method);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DialogFactory.newPromptDailog(this).show();
	}

}
