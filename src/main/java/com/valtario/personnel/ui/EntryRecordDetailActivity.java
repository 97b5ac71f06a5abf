/*
 * Shows one HR entry record, passed in through the intent, as filled-in fields and lets the user
 * act on it through server requests. In owner mode a record whose status id is below 20 can be
 * edited, deleted or submitted. In audit mode (the "isAudit" extra) the title buttons instead open
 * an approve, reject or transfer panel, or the timeline screen. Each server action calls
 * MarketAPI.getRequest with this activity as listener, so onSuccess and onError close the progress
 * indicator and route the reply by its base path. A successful change finishes the screen with
 * result code 1 or 107 so the caller can refresh.
 */
package com.valtario.personnel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrEntry;
import com.valtario.scm.ui.OrderTimelineActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class EntryRecordDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
	/**
	 * Request code for the edit screen; onActivityResult only reloads when it comes back with
	 * result code 1.
	 */
	static final int UPDATE_REQUESTCODE = 110;
	
	private HrEntry mHrEntry;
	private PromptDialog alertDialog;
	/**
	 * Set from the intent in initView; it decides whether the title buttons mean edit/delete or
	 * operate/track.
	 */
	private boolean isAudit = false;
	/**
	 * activity keeps the caller name only when it is "ApprovalTaskListActivity", otherwise it is
	 * emptied; approvalId is used only by the transfer request.
	 */
	private String activity = "", approvalId = "";
	/**
	 * 1 means the approve/reject panel may be opened; callers other than the approval task list
	 * always get 1, while that list supplies its own int extra, with -1 when missing.
	 */
	private int taskCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personnel_entry_detail);
		initView();
	}

	/**
	 * Reads all intent extras, sets which title buttons exist and what they show, then copies the
	 * record into the fields; the intent must carry a "HrEntry" extra or the status check below
	 * fails.
	 */
	private void initView() {
		approvalId=getIntent().getStringExtra("approvalId");
		activity = getIntent().getStringExtra("from_activity");
		// The int extra is looked up under the caller name itself, so the key is
		// "ApprovalTaskListActivity".
		if(!TextUtils.isEmpty(activity) && "ApprovalTaskListActivity".equals(activity)){
			taskCode = getIntent().getIntExtra(activity, -1);
		}else{
			activity = "";
			taskCode = 1;
		}
		ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
		ImageView right1 = (ImageView) findViewById(R.id.right1);
		mHrEntry = (HrEntry) getIntent().getSerializableExtra("HrEntry");
		
		// Below 20 the record is still changeable, so the submit button plus the edit (right) and
		// delete (right1) icons are shown; from 20 up all three are hidden.
		if (mHrEntry.getStatusId() < 20) {
			// 显示提交的按钮
			findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.submit_btn).setOnClickListener(this);
			right.setImageResource(R.drawable.editor_btn_sel);
			right.setVisibility(View.VISIBLE);
			right1.setImageResource(R.drawable.title_delete_sel);
			right1.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.submit_btn).setVisibility(View.GONE);
		  	right.setVisibility(View.GONE);
			right1.setVisibility(View.GONE);
		}
		isAudit = getIntent().getBooleanExtra("isAudit", false);
		// Audit mode overrides the owner buttons chosen above: with taskCode 1 right becomes the
		// operate icon and right1 the track icon; otherwise only right shows, as the track icon.
		// Submit is always hidden here.
		if (isAudit) {
			if(taskCode == 1){
				right.setVisibility(View.VISIBLE);
				right1.setVisibility(View.VISIBLE);
				right.setImageResource(R.drawable.oprea_btn_sel);
				right1.setImageResource(R.drawable.track_btn_sel);
			}else{
				right.setImageResource(R.drawable.track_btn_sel);
				right.setVisibility(View.VISIBLE);
				right1.setVisibility(View.GONE);
			}
			findViewById(R.id.audit_tv).setOnClickListener(this);
			findViewById(R.id.reject_tv).setOnClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.submit_btn).setVisibility(View.GONE);
			findViewById(R.id.trans_tv).setOnClickListener(this);
		}
		// The listeners are attached even when the views are hidden, so onClick must tell the
		// roles apart through isAudit and taskCode rather than through visibility.
		right.setOnClickListener(this);
		right1.setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.entryrecord_detail));
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((EditText) findViewById(R.id.activity_name_et)).setText(mHrEntry.getEmpName());
		((EditText) findViewById(R.id.activity_no_et)).setText(mHrEntry.getEmpId());
		((EditText) findViewById(R.id.activity_sex_et)).setText(mHrEntry.getSex());
		((EditText) findViewById(R.id.activity_birthday_et)).setText(mHrEntry.getBirthday());
		((EditText) findViewById(R.id.activity_cardtype_et)).setText(mHrEntry.getCardType());
		((EditText) findViewById(R.id.activity_cardno_et)).setText(mHrEntry.getCardId());
		((EditText) findViewById(R.id.activity_maritalstatus_et)).setText(mHrEntry.getMaritalStatus());
		((EditText) findViewById(R.id.activity_education_et)).setText(mHrEntry.getEducationBackground());
		((EditText) findViewById(R.id.activity_school_et)).setText(mHrEntry.getSchool());
		((EditText) findViewById(R.id.activity_science_et)).setText(mHrEntry.getScience());
		((EditText) findViewById(R.id.activity_applicationdate_et)).setText(mHrEntry.getApplicationDate());
		((EditText) findViewById(R.id.activity_orgname_et)).setText(mHrEntry.getOrgName());
		((EditText) findViewById(R.id.activity_position_et)).setText(mHrEntry.getPosition());
		((EditText) findViewById(R.id.activity_entry_date_et)).setText(mHrEntry.getEnteyDate());
		((EditText) findViewById(R.id.activity_entry_try_time_et)).setText(Utils.getBigDecimalToString(mHrEntry.getTryTime())); //试用期限(月)
		((EditText) findViewById(R.id.activity_try_salary_et)).setText(Utils.getBigDecimalToString(mHrEntry.getTrySalary())); //试用期工资
		((EditText) findViewById(R.id.activity_official_salary_et)).setText(Utils.getBigDecimalToString(mHrEntry.getOfficialSalary())); //转正工资
		// The status field gets the status name as text and a colored background chosen from the
		// numeric id.
		EditText statusEt = ((EditText) findViewById(R.id.activity_status_et));
		statusEt.setText(mHrEntry.getStatusName());
		setStautBg(mHrEntry.getStatusId(), statusEt);
		((EditText) findViewById(R.id.mobilePhone_et)).setText(mHrEntry.getMobilePhone());
	}
	
	/**
	 * Maps only the ids 5, 10, 20 and 50 to background styles; any other id leaves the view's
	 * current background as it is.
	 */
	private void setStautBg(int statusId, View view) {
		switch (statusId) {
		case 5:
			view.setBackgroundResource(R.drawable.status_green_textview_style);
			break;
		case 10:
			view.setBackgroundResource(R.drawable.status_audit_textview_style);
			break;
		case 20:
			view.setBackgroundResource(R.drawable.status_blue_textview_style);
			break;
		case 50:
			view.setBackgroundResource(R.drawable.status_complete_textview_style);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles replies from both request families; for example, a delete reply of {"status":true}
	 * on "/eidpws/hr/hrEntry/" ends the screen with result 1.
	 */
	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// A null result has nothing to parse, so the screen stays open without any message.
		if (result == null) {
			return;
		}
		// Delete, report, approval and reject all post under this base path, so they share the
		// same finish-on-success handling.
		if ("/eidpws/hr/hrEntry/".equals(url)) {
			JSONObject obj = new JSONObject(result.toString());
			boolean flag = obj.getBoolean("status");
			if (flag) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		} else if ("/eidpws/office/approveTask/".equals(url)) {
			JSONObject obj = new JSONObject(result.toString());
			String msg = obj.get("msg").toString();
			Utils.makeEventToast(getApplicationContext(), msg, false);
			if (obj.getBoolean("status")) {
				setResult(107);
				finish();
			}
		}

	}

	/**
	 * Closes the progress indicator first so a failed call never leaves it spinning.
	 */
	@Override
	public void onError(String url, int errorCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Error code 1085 is shown in a dialog that stays until dismissed; any other code gets a
		// short toast.
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(EntryRecordDetailActivity.this, error).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a saved edit the updated record is shown, then the screen closes with result 1 so
		// the list behind it reloads too.
		if (requestCode == UPDATE_REQUESTCODE && resultCode == 1) {
			mHrEntry = (HrEntry) data.getSerializableExtra("updateHrEntry");
			initView();
			setResult(1, new Intent());
			finish();
		}
		// Result from the employee picker started by trans_tv: asks for a note, then transfers the
		// approval task to the picked employee.
		if (requestCode == 400 && data != null) {
			Bundle extras = data.getExtras();
			final String empRecId = extras.getString("empRecId");
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_reject, null);
			((TextView) layout.findViewById(androidx.media.R.id.title)).setText(getString(R.string.trans_to) + extras.getString("empName"));

			new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason))
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String opDesc = ((EditText) layout.findViewById(R.id.et)).getText().toString();
								dialog.dismiss();
								progressUtils = new ProgressUtils(EntryRecordDetailActivity.this);
								progressUtils.show();
								// The note is URL-encoded but empRecId is appended as given;
								// URLEncoder.encode declares a checked exception, hence the try
								// block.
								MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/office/approveTask/", approvalId + "/transmit?opDesc=" + URLEncoder.encode(opDesc, "UTF-8") + "&empId=" + empRecId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setContentView(layout).create().show();

		}
	}

	/**
	 * The two title icons change meaning with the mode: right is edit, operate or track, and
	 * right1 is delete or track.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right1://delete
			// In audit mode right1 shows the track icon, so it opens the timeline instead of
			// deleting.
			if(isAudit){
				Intent myIntent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
				myIntent.putExtra("id", mHrEntry.getId());
				startActivity(myIntent);
			}else{
				new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.sure_to_delete))
				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressUtils.show();
						// Sends "<id>/delete"; a successful reply finishes the screen with result
						// 1 in onSuccess.
						MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/hr/hrEntry/", mHrEntry.getId() + "/delete");
					}
				}).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
			break;
		// Submitting sends "<id>/report" under the record path; only records with status below 20
		// show this button.
		case R.id.submit_btn://report
			progressUtils.show();
			MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/hr/hrEntry/", mHrEntry.getId() + "/report");
			break;
		case androidx.fragment.R.id.right://update
			if (isAudit) {
				// The operate icon toggles the panel "ll" that holds the audit, reject, transfer
				// and cancel buttons.
				if(taskCode == 1){
					if (findViewById(R.id.ll).getVisibility() == View.GONE) {
						findViewById(R.id.ll).setVisibility(View.VISIBLE);
					} else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
						findViewById(R.id.ll).setVisibility(View.GONE);
					}
				}else{
					Intent myIntent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
					myIntent.putExtra("id", mHrEntry.getId());
					startActivity(myIntent);
				}
			} else {
				// Editing is started for a result so onActivityResult can pick up the changed
				// record under UPDATE_REQUESTCODE.
				Intent updateIntent = new Intent(getApplicationContext(), EntryApplicationActivity.class);
				updateIntent.putExtra("HrEntry", mHrEntry);
				startActivityForResult(updateIntent, UPDATE_REQUESTCODE);
			}
			break;
		// Each panel button hides the panel before acting, so it never stays open behind a dialog.
		case R.id.audit_tv:
			findViewById(R.id.ll).setVisibility(View.GONE);
			// Requests from the approval task list go through the task path with a note; others
			// use the record's own approval path.
			if("ApprovalTaskListActivity".equals(activity)){
				audit_two();
			}else{
				audit();
			}
			break;
		case R.id.reject_tv:
			findViewById(R.id.ll).setVisibility(View.GONE);
			reject();
			break;
		case R.id.btn_cancel:
			findViewById(R.id.ll).setVisibility(View.GONE);
			break;
		case R.id.nav_btn_back:
			finish();
			break;
		// Opens the employee list for a result under code 400, handled in onActivityResult.
		case R.id.trans_tv:
			findViewById(R.id.ll).setVisibility(View.GONE);
			Intent intent = new Intent(getApplicationContext(), EmpListActivity.class);
			startActivityForResult(intent, 400);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Approval with an optional note for requests that came from the approval task list.
	 */
	private void audit_two(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialog = inflater.inflate(R.layout.dialog_reject, null);

		final EditText editText = (EditText) dialog.findViewById(R.id.et);
		editText.setHint(getString(R.string.agree));
		alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					String opDesc = editText.getText().toString();
					// An empty note is replaced by the "agree" string, so the request always
					// carries an opDesc value.
					if(TextUtils.isEmpty(opDesc)){
						opDesc = getString(R.string.agree);
					}
					dialog.dismiss();
					progressUtils.show();
					// For example, a note of "ok now" becomes
					// "<id>/approval?opDesc=ok+now&approvalTypeId=10", since URLEncoder turns
					// spaces into '+'.
					MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/office/approveTask/", mHrEntry.getId() + "/approval?opDesc=" + URLEncoder.encode(opDesc, "UTF-8")+"&approvalTypeId=10");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.setContentView(dialog).create();
		alertDialog.show();
	}

	/**
	 * 审核
	 */
	private void audit() {
		// Plain confirm dialog for records not opened from the approval task list; confirming
		// posts "<id>/approval" with no note.
		alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.sure_approval))
				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The check keeps a progress indicator that is already running from being
						// shown twice.
						if (!progressUtils.isRunning()) {
							progressUtils.show();
						}
						MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/hr/hrEntry/", mHrEntry.getId() + "/approval");
					}
				}).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 驳回
	 */
	private void reject() {
		// Unlike approval, rejecting always requires a reason typed into the dialog's text field.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_reject, null);

		alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					String rejectReason = ((EditText) layout.findViewById(R.id.et)).getText().toString();
					// A blank or all-space reason only shows a toast and keeps the dialog open, so
					// nothing is sent.
					if (rejectReason == null || rejectReason.trim().equals("")) {
						Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						if (!progressUtils.isRunning()) {
							progressUtils.show();
						}
						// From the approval task list, rejection is the same task approval call
						// with approvalTypeId=20; otherwise the reason goes to the record's own
						// reject path as rejectReason.
						if("ApprovalTaskListActivity".equals(activity))
							MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/office/approveTask/", mHrEntry.getId() + "/approval?opDesc=" + URLEncoder.encode(rejectReason, "UTF-8")+"&approvalTypeId=20");
						else
							MarketAPI.getRequest(getApplicationContext(), EntryRecordDetailActivity.this, "/eidpws/hr/hrEntry/", mHrEntry.getId() + "/reject?rejectReason=" + URLEncoder.encode(rejectReason, "UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setContentView(layout).create();
		alertDialog.show();
	}
}
