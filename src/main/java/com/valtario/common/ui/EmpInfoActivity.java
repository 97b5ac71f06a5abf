/*
 * Shows the signed-in employee's profile, read from shared preferences, and lets the user open the
 * photo, edit the profile, or sign out. Editing starts UpdateEmpInfoActivity; on result 1 the
 * fields are redrawn and result 1 is passed back to the caller. Signing out sends an offline
 * request and finishes all activities at once; the reply, whether success or failure, then ends
 * the process.
 */
package com.valtario.common.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtario.MyApplication;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;

/**
 * 个人信息内容
 * 
 */
public class EmpInfoActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	/**
	 * Holds the round profile photo, which the image loader callback fills in asynchronously.
	 */
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_info);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.emp_info));
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.editor_btn_sel);
		right.setOnClickListener(this);
		
		imageView = (ImageView) findViewById(R.id.emp_img);
		initView();
		
	}
	
	/**
	 * Every field is read again from shared preferences, so this can be rerun after an edit to
	 * show the new values.
	 */
	private void initView() {
		String picPath=sp.getString("tmpVarchar7", "");
		// The photo loads only when a path is stored. Its URL is API_BASE_URL followed by that
		// path, and the click handler for the full-size view is attached only in this case.
		if (!Utils.isEmpty(picPath)) {
			ImageLoader.getInstance().loadImage(MarketAPI.API_BASE_URL + picPath, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only a finished load replaces the image; start, failure and cancel leave it
					// unchanged.
					imageView.setImageBitmap(Utils.toRoundBitmap(loadedImage));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			imageView.setOnClickListener(this);
		} 
		
		((TextView) findViewById(R.id.emp_name)).setText(sp.getString("empName", ""));
		((TextView) findViewById(R.id.name)).setText(sp.getString("empName", ""));
		((TextView) findViewById(R.id.sex)).setText("1".equals(sp.getString("sex", "")) ? "男" : "女");
		((TextView) findViewById(R.id.position)).setText(sp.getString("position", ""));
		((TextView) findViewById(R.id.workphone)).setText(sp.getString("workPhone", ""));
		((TextView) findViewById(R.id.mobilephone)).setText(sp.getString("mobilePhone", ""));
		((TextView) findViewById(R.id.email)).setText(sp.getString("email", ""));
		((TextView) findViewById(R.id.card)).setText(sp.getString("tmpVarchar6", ""));
		findViewById(R.id.exit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emp_img:
			Intent intent2 = new Intent();
			// Passes the stored relative path, not the full URL, to ShowWebImageActivity.
			intent2.putExtra("picpath", sp.getString("tmpVarchar7",""));
			intent2.setClass(getApplicationContext(), ShowWebImageActivity.class);
			startActivity(intent2);
			break;
		case R.id.exit_btn:
			PromptDialog.Builder builder = new PromptDialog.Builder(this);
			builder.setMessage(getString(R.string.exit));
			builder.setTitle(getString(R.string.prompt));
			builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (sp.getString("empId", "") != null) {
						MarketAPI.getRequest(getApplicationContext(), EmpInfoActivity.this, "/eidpws/system/onlineUser/offline", "?empId="+sp.getString("empId", ""));
					}
					dialog.dismiss();
					MyApplication.myApp.finishAll();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			// Request code 1 is the code checked in onActivityResult.
			startActivityForResult(new Intent(getApplicationContext(), UpdateEmpInfoActivity.class), 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1 for request 1 refreshes the fields, and that result is passed on so the
		// caller can refresh too.
		if (requestCode == 1 && resultCode == 1) {
			initView();
			setResult(1);
		}
	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		// The only request sent here is the offline call. On success, userStatus is committed as
		// false before the activities are finished and the process is killed.
		sp.edit().putBoolean("userStatus", false).commit();
		MyApplication.myApp.finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		// When the offline request fails, the process is killed without clearing userStatus.
		if ("/eidpws/system/onlineUser/offline".equals(url)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
