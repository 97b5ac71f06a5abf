/*
 * Form that creates a new social insurance record, or edits the one passed in the
 * "HrSocialInsurance" extra. The insurance type is picked in SelectActivity from two parallel
 * string arrays; the chosen name fills the type field and its id is kept in socialInsuranceTypeId.
 * save checks the required fields, builds a bean, serializes it with fastjson and posts it to the
 * create or the update path. onSuccess closes with result 1, and for an update it also returns the
 * bean parsed from the reply. The back button and the hardware back key both open a prompt dialog
 * instead of finishing directly.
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
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrSocialInsurance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社会保险：新增/修改
 *
 */
public class HrSocialInsuranceAddActivity extends BaseActivity implements View.OnClickListener,ApiAsyncTask.ApiRequestListener {
	private EditText socialInsuranceType_et,hrSocial_startDate_et,hrSocial_endDate_et;//保险类别,保险时效开始时间,保险时效结束时间
	private EditText companyPayment_et,personPayment_et,remark_et;//单位缴费金额,个人缴费金额,备注
	/**
	 * Request code used to recognize the type picker's return in onActivityResult.
	 */
	private static final int TYPE_REQUESTCODE = 101;
	/**
	 * Null means create mode; when set, save uses the update path and copies its id.
	 */
	private HrSocialInsurance mHrSocialInsurance = null;
	/**
	 * Id of the chosen insurance type, set from the picker result or from the edited bean, and
	 * sent in the body alongside the type name.
	 */
	private String socialInsuranceTypeId = "";
	/**
	 * In edit mode, empId and empName from the extras are replaced by the values stored on the
	 * bean.
	 */
	private String empId = "";
	private String empName = "";
	/**
	 * Picker entries, each a map with "id" and "name" keys, passed to SelectActivity.
	 */
	private ArrayList<HashMap<String, String>> typeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personnel_socialinsurance_add);
		initView();
		//保险类别
		String[] strings = getResources().getStringArray(R.array.INSURANCE_TYPE);
		String[] typeIds = getResources().getStringArray(R.array.INSURANCE_TYPE_ID);
		typeList = new ArrayList<HashMap<String, String>>();
		// typeList is built after initView, which is fine because it is only read when the type
		// field is clicked.
		for(int i=0,j=typeIds.length;i<j;i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", typeIds[i]);
			map.put("name", strings[i]);
			typeList.add(map);
		}
	}
	
	private void initView() {
		// Stays null when the caller starts the form to create a record.
		mHrSocialInsurance = (HrSocialInsurance)getIntent().getSerializableExtra("HrSocialInsurance");
		empId = getIntent().getStringExtra("empId");
		empName = getIntent().getStringExtra("empName");
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.hrSocialInsurance));
		// The save button is looked up by androidx.fragment.R.id.right, and onClick matches the
		// same id.
		ImageView mRight = (ImageView) findViewById(androidx.fragment.R.id.right);
		mRight.setVisibility(View.VISIBLE);
		mRight.setImageResource(R.drawable.save_btn_sel);
		mRight.setOnClickListener(this);
		
		socialInsuranceType_et = (EditText) findViewById(R.id.socialInsuranceType_et);
		socialInsuranceType_et.setOnClickListener(this);
		companyPayment_et = (EditText) findViewById(R.id.companyPayment_et);
		personPayment_et = (EditText) findViewById(R.id.personPayment_et);
		hrSocial_startDate_et = (EditText) findViewById(R.id.hrSocial_startDate_et);
		// The date helper is created with the field and not stored.
		new DatePickDialogUtil(this, hrSocial_startDate_et);
		hrSocial_endDate_et = (EditText) findViewById(R.id.hrSocial_endDate_et);
		new DatePickDialogUtil(this,hrSocial_endDate_et);
		remark_et = (EditText) findViewById(R.id.remark_et);
		// Edit mode fills every field from the existing bean, so saving unchanged input resends
		// the same values.
		if(mHrSocialInsurance != null) {
			empId = mHrSocialInsurance.getEmpId();
			empName = mHrSocialInsurance.getEmpName();
			socialInsuranceType_et.setText(mHrSocialInsurance.getSocialInsuranceType());
			socialInsuranceTypeId = mHrSocialInsurance.getSocialInsuranceTypeId();
			// Amounts are BigDecimal on the bean and converted to text only for display.
			companyPayment_et.setText(Utils.getBigDecimalToString(mHrSocialInsurance.getCompanyPayment()));
			personPayment_et.setText(Utils.getBigDecimalToString(mHrSocialInsurance.getPersonPayment()));
			hrSocial_startDate_et.setText(mHrSocialInsurance.getStartDate());
			hrSocial_endDate_et.setText(mHrSocialInsurance.getEndDate());
			remark_et.setText(mHrSocialInsurance.getRemark());
		}
	}
	
	/** 解析网络请求返回的信息 */
	@Override
	public void onSuccess(String requestUrl, Object result) throws JSONException,Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// A null result only hides the spinner and leaves the form open.
		if (result == null) {
			return;
		}
		// 判断解析
		if ("/eidpws/hr/hrSocialInsurance/create".equals(requestUrl)) {
			JSONObject object = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), object.getString("msg"), false);
			if (object.getBoolean("status")) {
				setResult(1, new Intent());
				finish();
			}
		} else if("/eidpws/hr/hrSocialInsurance/update".equals(requestUrl)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.update_hrHomerelationship_success), false);
			HrSocialInsurance hrSocialInsurance = FastJsonUtils.getSingleBean(result.toString(),HrSocialInsurance.class);
			Intent intent = new Intent();
			intent.putExtra("HrSocialInsurance", hrSocialInsurance);
			setResult(1, intent);
			finish();
		}
	}

	/** 处理网络异常 */
	@Override
	public void onError(String requestUrl, int resultCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Result code 1085 shows the error in a dialog; any other code shows it as a toast.
		if(resultCode==1085) {
			DialogFactory.newDailogObject(this, error).show();
		}else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.nav_btn_back:
			// 弹出提示框
			DialogFactory.newPromptDailog(this).show();
			break;
		// 保存
		case androidx.fragment.R.id.right:
			save();
			break;
			
		// 保险类别
		case R.id.socialInsuranceType_et:
			// The picker's reply is read in onActivityResult from its "name" and "id" extras.
			Intent intent = new Intent(getApplicationContext(),SelectActivity.class);
			intent.putExtra("list",typeList);
			startActivityForResult(intent, TYPE_REQUESTCODE);
			break;
		default:
			break;
		}
	}
	
	// 获取添加信息
	private void save() {
		// Checks run in the order type, company payment, person payment, start date, end date; the
		// first empty one shows its message and stops the save, and the remark may be empty.
		String socialInsuranceType = socialInsuranceType_et.getText().toString();
		if(TextUtils.isEmpty(socialInsuranceType)) {
			// An empty type field also clears the kept type id, so a stale id is not sent with a
			// later save.
			socialInsuranceTypeId = "";
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.socialInsuranceType_notNull), false);
			return;
		}
		String companyPayment = companyPayment_et.getText().toString();
		if(TextUtils.isEmpty(companyPayment)) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.companyPayment_notNull), false);
			return;
		}
		String personPayment = personPayment_et.getText().toString();
		if(TextUtils.isEmpty(personPayment)) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.personPayment_notNull), false);
			return;
		}
		String hrSocial_startDate = hrSocial_startDate_et.getText().toString();
		if(TextUtils.isEmpty(hrSocial_startDate)) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.hrSocial_startDate_notNull), false);
			return;
		}
		String hrSocial_endDate = hrSocial_endDate_et.getText().toString();
		if(TextUtils.isEmpty(hrSocial_endDate)) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.hrSocial_endDate_notNull), false);
			return;
		}
		String remark = remark_et.getText().toString();
		// Defaults to the create path and switches to update only when an existing record is being
		// edited.
		String name = "/eidpws/hr/hrSocialInsurance/create";
		HrSocialInsurance hrSocialInsurance = new HrSocialInsurance();
		if(mHrSocialInsurance != null) {
			hrSocialInsurance.setId(mHrSocialInsurance.getId());
			name="/eidpws/hr/hrSocialInsurance/update";
		}
		// Employee fields are set only when non-empty; otherwise the bean keeps whatever it holds
		// by default.
		if(!TextUtils.isEmpty(empId)) {
			hrSocialInsurance.setEmpId(empId);
		}
		if(!TextUtils.isEmpty(empName)) {
			hrSocialInsurance.setEmpName(empName);
		}
		hrSocialInsurance.setSocialInsuranceType(socialInsuranceType);
		hrSocialInsurance.setSocialInsuranceTypeId(socialInsuranceTypeId);
		// Text such as "12.50" becomes BigDecimal 12.50; text that is not a plain number, such as
		// "1,000", makes the BigDecimal constructor throw NumberFormatException.
		hrSocialInsurance.setCompanyPayment(!TextUtils.isEmpty(companyPayment) ? new BigDecimal(companyPayment):null);
		hrSocialInsurance.setPersonPayment(!TextUtils.isEmpty(personPayment) ? new BigDecimal(personPayment):null);
		hrSocialInsurance.setStartDate(hrSocial_startDate);
		hrSocialInsurance.setEndDate(hrSocial_endDate);
		hrSocialInsurance.setRemark(remark);
		// Replaces any earlier progress instance with one that shows the submitting message;
		// onSuccess and onError cancel it.
		progressUtils = new ProgressUtils(this, getString(R.string.submiting));
		progressUtils.show();
		// The whole bean is sent as the JSON body, and name selects the endpoint.
		String httpBody = JSON.toJSONString(hrSocialInsurance);
		MarketAPI.postRequest(getApplicationContext(), this, httpBody, name);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 手机的返回键
	@Override
	public void onBackPressed() {
		// 弹出提示框
		DialogFactory.newPromptDailog(this).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 保险类别
		if (requestCode == TYPE_REQUESTCODE && data!=null) {
			socialInsuranceType_et.setText(data.getStringExtra("name"));
			socialInsuranceTypeId = data.getStringExtra("id");
		}
	}

}
