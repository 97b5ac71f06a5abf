/*
 * Read-only view of one HrSocialInsurance record from the "HrSocialInsurance" extra, with edit and
 * delete buttons in the title bar. Edit opens the add/edit form for a result, and when that
 * returns 1 this screen closes with result 2. Delete asks for confirmation, then sends a GET to
 * the base path with "<id>/delete" appended. A reply to that path whose "status" is true closes
 * the screen with result 1.
 */
package com.valtario.personnel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrSocialInsurance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社会保险：详情
 * 
 *
 */
public class HrSocialInsuranceDetailActivity extends BaseActivity implements View.OnClickListener,ApiAsyncTask.ApiRequestListener {
	/**
	 * Must be present in the intent, because initView reads its fields directly.
	 */
	private HrSocialInsurance mHrSocialInsurance = null;
	/**
	 * Request code for the edit form, checked in onActivityResult.
	 */
	static final int UPDATE_REQUESTCODE = 0x6e;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView, so the order of
		// these two calls matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personnel_socialinsurance_detail);
		initView();
	}
	
	private void initView() {
		mHrSocialInsurance = (HrSocialInsurance)getIntent().getSerializableExtra("HrSocialInsurance");
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.hrSocialInsurance));
		((EditText)findViewById(R.id.socialInsuranceType_et)).setText(mHrSocialInsurance.getSocialInsuranceType());
		((EditText)findViewById(R.id.companyPayment_et)).setText(Utils.getBigDecimalToString(mHrSocialInsurance.getCompanyPayment()));
		((EditText)findViewById(R.id.personPayment_et)).setText(Utils.getBigDecimalToString(mHrSocialInsurance.getPersonPayment()));
		((EditText)findViewById(R.id.hrSocial_startDate_et)).setText(mHrSocialInsurance.getStartDate());
		((EditText)findViewById(R.id.hrSocial_endDate_et)).setText(mHrSocialInsurance.getEndDate());
		((EditText)findViewById(R.id.remark_et)).setText(mHrSocialInsurance.getRemark());
		
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		
		// Edit button, matched in onClick by androidx.fragment.R.id.right.
		ImageView mRight = (ImageView) findViewById(androidx.fragment.R.id.right);
		mRight.setImageResource(R.drawable.editor_btn_sel);
		mRight.setOnClickListener(this);
		mRight.setVisibility(View.VISIBLE);
		
		// Delete button, which opens a confirmation dialog before any request is sent.
		ImageView mRight1 = (ImageView) findViewById(R.id.right1);
		mRight1.setImageResource(R.drawable.title_delete_sel);
		mRight1.setOnClickListener(this);
		mRight1.setVisibility(View.VISIBLE);
	}
	
	/** 解析网络请求返回的信息 */
	@Override
	public void onSuccess(String requestUrl, Object result) throws JSONException,Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if (result == null) {
			return;
		}
		// 判断解析
		if ("/eidpws/hr/hrSocialInsurance/".equals(requestUrl)) {
			JSONObject object = new JSONObject(result.toString());
			if (object.getBoolean("status")) {
				setResult(1, new Intent());
				finish();
			}
		} 
	}

	// 处理网络异常
	@Override
	public void onError(String requestUrl, int resultCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if(resultCode==1085) {
			DialogFactory.newDailogObject(this, error).show();
		}else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes without setting a result.
		case R.id.nav_btn_back: // 关闭显示界面
			finish();
			break;
		case androidx.fragment.R.id.right:// 进入编辑页面
			Intent intent = new Intent(getApplicationContext(),HrSocialInsuranceAddActivity.class);
			// Hands the record to the form, which then runs in edit mode and posts to the update
			// path.
			intent.putExtra("HrSocialInsurance", mHrSocialInsurance);
			startActivityForResult(intent, UPDATE_REQUESTCODE);
			break;
		case R.id.right1:
			new PromptDialog.Builder(this)
			.setTitle(getString(R.string.prompt))
			.setMessage(getString(R.string.sure_to_delete))
			.setPositiveButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Uses the progressUtils inherited from BaseActivity; onSuccess or
							// onError cancel it when the reply arrives.
							progressUtils.show();
							// For id 42 the call gets the base path and "42/delete" as its two
							// string arguments.
							MarketAPI.getRequest(
									getApplicationContext(),HrSocialInsuranceDetailActivity.this,
									"/eidpws/hr/hrSocialInsurance/",
									mHrSocialInsurance.getId()+"/delete");
						}
					})
			.setNegativeButton(getString(R.string.cancel_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 保存
		if (requestCode == UPDATE_REQUESTCODE && resultCode == 1) {
			setResult(2, new Intent());
			finish();
		}
	}
}
