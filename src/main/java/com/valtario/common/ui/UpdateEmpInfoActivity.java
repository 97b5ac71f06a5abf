/*
 * Edits the logged-in employee's sex, phones, email and ID card number, prefilled from
 * passwordFile. save() checks the input, builds a ClientEmp from the saved id and name plus the
 * edited fields, and posts it as JSON. onSuccess then copies the submitted values back into
 * passwordFile, while onError leaves the screen and its edits in place.
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;

/**
 * 修改个人信息：显示登录时存下的资料，保存时提交到服务器，成功后写回 passwordFile，
 * 以结果码 1 返回，个人信息界面据此刷新
 */
public class UpdateEmpInfoActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	private RadioGroup sexRg;
	private EditText workPhoneET;
	private EditText mobilePhoneET;
	private EditText emailET;
	private EditText cardET;
	/**
	 * Built by save() and read in onSuccess, so the stored values are exactly what was sent. It is
	 * null until the first save.
	 */
	private ClientEmp clientEmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_emp_info);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.update_emp_info));
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.save_btn_sel);
		right.setOnClickListener(this);

		((TextView) findViewById(R.id.name)).setText(sp.getString("empName", ""));
		((TextView) findViewById(R.id.position)).setText(sp.getString("position", ""));
		sexRg = (RadioGroup) findViewById(R.id.sex_rg);
		// 性别 "1" 为男、"2" 为女，其他值两项都不选
		if ("1".equals(sp.getString("sex", ""))) {
			sexRg.check(R.id.man_rb);
		} else if ("2".equals(sp.getString("sex", ""))) {
			sexRg.check(R.id.woman_rb);
		}
		workPhoneET = (EditText) findViewById(R.id.workphone_et);
		workPhoneET.setText(sp.getString("workPhone", ""));
		mobilePhoneET = (EditText) findViewById(R.id.mobilephone_et);
		mobilePhoneET.setText(sp.getString("mobilePhone", ""));
		emailET = (EditText) findViewById(R.id.email_et);
		emailET.setText(sp.getString("email", ""));
		cardET = (EditText) findViewById(R.id.card_et);
		// The ID card number is kept under the key "tmpVarchar6".
		cardET.setText(sp.getString("tmpVarchar6", ""));
	}

	/**
	 * Either validation failure shows a toast and returns before anything is sent.
	 */
	private void save() {
		String mobilePhone = mobilePhoneET.getText().toString().trim();
		String email = emailET.getText().toString().trim();
		// Empty mobile phone and email are allowed, and only non-empty values must pass CheckType.
		if (!TextUtils.isEmpty(mobilePhone) && !CheckType.isMobileNO(mobilePhone)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.mobile_error), false);
			return;
		}
		if (!TextUtils.isEmpty(email) && !CheckType.isEmail(email)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.email_error), false);
			return;
		}
		clientEmp = new ClientEmp();
		// Id and name come from the stored login, not from the screen, where the name is only
		// displayed.
		clientEmp.setEmpId(sp.getString("empId", ""));
		clientEmp.setEmpName(sp.getString("empName", ""));
		if (sexRg.getCheckedRadioButtonId() == R.id.man_rb) {
			clientEmp.setSex("1");
		} else if (sexRg.getCheckedRadioButtonId() == R.id.woman_rb) {
			clientEmp.setSex("2");
		} else {
			// With neither button checked, the stored sex is sent unchanged.
			clientEmp.setSex(sp.getString("sex", ""));
		}
		clientEmp.setWorkPhone(workPhoneET.getText().toString().trim());
		clientEmp.setMobilePhone(mobilePhone);
		clientEmp.setEmail(email);
		clientEmp.setIdCard(cardET.getText().toString().trim());
		// A new dialog replaces the one made by BaseActivity, and onSuccess or onError cancels it.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		// The reply is handled by onSuccess or onError on this listener.
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(clientEmp), MarketAPI.ACTION_USERINFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		// The reply body is not read, and success alone triggers the update.
		if (progressUtils != null) progressUtils.cancel();
		// 个人信息界面从 passwordFile 读取，保存成功后一并更新
		sp.edit().putString("sex", clientEmp.getSex())
				.putString("workPhone", clientEmp.getWorkPhone())
				.putString("mobilePhone", clientEmp.getMobilePhone())
				.putString("email", clientEmp.getEmail())
				.putString("tmpVarchar6", clientEmp.getIdCard()).commit();
		Utils.makeEventToast(getApplicationContext(), getString(R.string.save_success), false);
		setResult(1);
		finish();
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		// The edits stay on screen so the user can save again.
		if (progressUtils != null) progressUtils.cancel();
		Utils.makeEventToast(getApplicationContext(), error, false);
	}
}
