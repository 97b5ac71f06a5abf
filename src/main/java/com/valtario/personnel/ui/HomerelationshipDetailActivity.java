/*
 * Read-only view of one family-relationship record, passed in as the HrHomerelationship extra,
 * with edit and delete buttons in the title bar. Edit opens HomerelationshipAddActivity with the
 * record, and if that screen returns result code 1, this screen finishes with result code 2.
 * Delete asks for confirmation, sends a GET to the record's delete path and finishes with result
 * code 1 when the response status is true. A caller can therefore tell an edit (2) from a delete
 * (1).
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
import com.valtario.personnel.bean.HrHomerelationship;

import org.json.JSONException;
import org.json.JSONObject;

public class HomerelationshipDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

	/**
	 * Request code for the edit screen, checked in onActivityResult.
	 */
	static final int UPDATE_REQUESTCODE = 110;
    private HrHomerelationship mHrHomerelationship = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personnel_homerelationship_detail);
		initView();
	}

	private void initView() {
		// The extra is required, because the lines below read from it without a null check.
		mHrHomerelationship = (HrHomerelationship) getIntent().getSerializableExtra(
				"HrHomerelationship");
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.hrHomerelationship));
		
		((EditText)findViewById(R.id.privyName_et)).setText(mHrHomerelationship.getPrivyName());
		((EditText)findViewById(R.id.relationship_et)).setText(mHrHomerelationship.getRelationship());
		((EditText)findViewById(R.id.linkPhone_et)).setText(mHrHomerelationship.getLinkPhone());
		((EditText)findViewById(R.id.linkAddress_et)).setText(mHrHomerelationship.getAddress());
		((EditText)findViewById(R.id.remark_et)).setText(mHrHomerelationship.getRemark());
		
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		ImageView rightBtn = (ImageView) findViewById(R.id.right);
		rightBtn.setImageResource(R.drawable.editor_btn_sel);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		ImageView right1Btn = (ImageView) findViewById(R.id.right1);
		right1Btn.setImageResource(R.drawable.title_delete_sel);
		right1Btn.setOnClickListener(this);
		right1Btn.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onSuccess(String methodName, Object object) throws JSONException, Exception {
		if (progressUtils != null)
			progressUtils.cancel();
		if (object == null)
			return;
		// The delete call passes this base path as the method and the id plus /delete as the
		// parameter string, so its response arrives under the base path. A false status closes
		// nothing and shows no message.
		if ("/eidpws/hr/hrHomerelationship/".equals(methodName)) {
			JSONObject json = new JSONObject(object.toString());
			if (json.getBoolean("status")) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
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
		Intent intent;
		switch (view.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			intent = new Intent(getApplicationContext(), HomerelationshipAddActivity.class);
			intent.putExtra("HrHomerelationship", mHrHomerelationship);
			startActivityForResult(intent, UPDATE_REQUESTCODE);
			break;
		case R.id.right1:
			new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
					.setMessage(getString(R.string.sure_to_delete))
					.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Reuses BaseActivity's progressUtils, which onSuccess or onError
							// cancels.
							progressUtils.show();
							MarketAPI.getRequest(getApplicationContext(), HomerelationshipDetailActivity.this,
                                    "/eidpws/hr/hrHomerelationship/", mHrHomerelationship.getId()+"/delete");
						}
					})
					.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
		// Instead of refreshing its displayed fields, this screen closes with result code 2 after
		// a successful edit.
		if (requestCode == UPDATE_REQUESTCODE && resultCode == 1) {
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}
	}
}
