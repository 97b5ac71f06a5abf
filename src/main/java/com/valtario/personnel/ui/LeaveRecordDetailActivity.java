/*
 * Shows one leave request passed in through the intent and lets its owner edit, delete or submit
 * it while its status is below 20, or lets an approver approve, reject, forward it or open its
 * timeline. initView reads the intent extras, picks the title-bar icons and actions from the
 * status, isAudit and the calling screen, fills the fields, and builds the attachment list.
 * onClick routes each button to a dialog that sends a MarketAPI request. onSuccess and onError
 * receive the replies, close the shared progressUtils, and on success finish with a result code.
 * Attachments download on a background thread and reach the handler, which opens them in a viewer.
 */
package com.valtario.personnel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.AccessoryListAdapter;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.IListItemClick;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.LeaveManage;
import com.valtario.scm.ui.OrderTimelineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假申请-明细
 */
public class LeaveRecordDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, IListItemClick {

	/**
	 * Message code posted by the attachment download thread and matched in the handler.
	 */
	private static final int LOADFILE = 1;
	private PromptDialog alertDialog;
	private LeaveManage mLeaveManage;
	private TextView remark_et;
	private EditText name_et, org_et, entrydate_et, personnel_leaveDate_et,
			personnel_leavetype_et, personnel_leavereason_et, status_et,personnel_approveLeaveDate_et;
	/**
	 * Request code for opening LeaveApplicationActivity to edit; onActivityResult reacts only when
	 * the result code is also 1.
	 */
	static final int UPDATE_REQUESTCODE = 110;
	private SubListView listview;
	private AccessoryListAdapter mAdapter;
	/**
	 * Backing list of the attachment adapter, built from the record's comma-separated accessory
	 * string.
	 */
	private List<CommonAttachment> groupList = null;
	/**
	 * Read from the "isAudit" extra; when true the title-bar icons act as approver tools instead
	 * of edit and delete.
	 */
	private boolean isAudit = false;
	/**
	 * After initView this is either "ApprovalTaskListActivity" or empty; it decides whether
	 * approve and reject go to the approveTask endpoint or the leaveManage endpoint.
	 */
	private String activity = "";
	/**
	 * Used only to build the transmit request after an employee is picked.
	 */
	private String approvalId = "";

	/**
	 * When opened from the task list this comes from the intent (default -1), otherwise it is
	 * forced to 1; in audit mode 1 makes the right icon toggle the action panel and any other
	 * value makes it open the timeline.
	 */
	private int taskCode = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personnel_leave_detail);
		this.initView();
	}

	/**
	 * Runs from onCreate and again from onActivityResult after an edit, so every view is refilled
	 * from the current mLeaveManage.
	 */
	private void initView() {
		approvalId = getIntent().getStringExtra("approvalId");
		activity = getIntent().getStringExtra("from_activity");
		// Example: from_activity "ApprovalTaskListActivity" with int extra 2 gives taskCode 2; any
		// other caller gets activity "" and taskCode 1.
		if (!TextUtils.isEmpty(activity) && "ApprovalTaskListActivity".equals(activity)) {
			taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
		} else {
			activity = "";
			taskCode = 1;
		}
		// The record extra must be present, since its status is read on the next lines without a
		// null check.
		mLeaveManage = (LeaveManage) this.getIntent().getSerializableExtra("LeaveManage");
		ImageView rightImage = (ImageView)findViewById(androidx.fragment.R.id.right);
		ImageView right1Image = (ImageView)findViewById(R.id.right1);
		// Statuses below 20, such as 5 or 10, are still editable: right becomes the edit icon,
		// right1 the delete icon and the submit button shows. Statuses of 20 and above hide all
		// three.
		if (mLeaveManage.getStatusId() < 20) {
			findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.submit_btn).setOnClickListener(this);
			rightImage.setImageResource(R.drawable.editor_btn_sel);
			rightImage.setVisibility(View.VISIBLE);
			right1Image.setImageResource(R.drawable.title_delete_sel);
			right1Image.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.submit_btn).setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			right1Image.setVisibility(View.GONE);
		}
		isAudit = this.getIntent().getBooleanExtra("isAudit", false);
		// Audit mode overrides the owner setup above and always hides submit, whatever the status.
		if (isAudit) {
			if (taskCode == 1) {
				rightImage.setVisibility(View.VISIBLE);
				right1Image.setVisibility(View.VISIBLE);
				rightImage.setImageResource(R.drawable.oprea_btn_sel);
				right1Image.setImageResource(R.drawable.track_btn_sel);
			} else {
				rightImage.setImageResource(R.drawable.track_btn_sel);
				rightImage.setVisibility(View.VISIBLE);
				right1Image.setVisibility(View.GONE);
			}
			findViewById(R.id.audit_tv).setOnClickListener(this);
			findViewById(R.id.reject_tv).setOnClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.submit_btn).setVisibility(View.GONE);
			findViewById(R.id.trans_tv).setOnClickListener(this);
		}
		rightImage.setOnClickListener(this);
		right1Image.setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.leaverecord_detail));
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		name_et = (EditText) findViewById(R.id.name_et);
		name_et.setText(mLeaveManage.getEmpName());
		org_et = (EditText) findViewById(R.id.org_et);
		org_et.setText(mLeaveManage.getOrgName());
		entrydate_et = (EditText) findViewById(R.id.entrydate_et);
		entrydate_et.setText(mLeaveManage.getTakeOfficeDate());
		personnel_leaveDate_et = (EditText) findViewById(R.id.personnel_leaveDate_et);
		personnel_leaveDate_et.setText(mLeaveManage.getLeaveDate());
		personnel_approveLeaveDate_et = (EditText) findViewById(R.id.personnel_approveLeaveDate_et);
		personnel_approveLeaveDate_et.setText(mLeaveManage.getApproveLeaveDate());
		personnel_leavetype_et = (EditText) findViewById(R.id.personnel_leavetype_et);
		personnel_leavetype_et.setText(mLeaveManage.getLeaveType());
		personnel_leavereason_et = (EditText) findViewById(R.id.personnel_leavereason_et);
		personnel_leavereason_et.setText(mLeaveManage.getLeaveReason());
		remark_et = (TextView) findViewById(R.id.remark);
		remark_et.setText(mLeaveManage.getRemark());
		status_et = (EditText) findViewById(R.id.status_et);
		status_et.setText(mLeaveManage.getStatusName());
		this.setStautBg(mLeaveManage.getStatusId(), status_et);

		// Created only once; later initView calls reuse the existing list.
		if (groupList == null) {
			groupList = new ArrayList<CommonAttachment>();
		}
		// Each comma-separated entry becomes one row with its file name taken by FileManager and
		// an empty remark; for example "a/x.pdf,b/y.jpg" gives two rows.
		if (!TextUtils.isEmpty(mLeaveManage.getAccessory())) {
			String[] val = mLeaveManage.getAccessory().split(",");
			int ss = val.length;
			for (int i = 0; i < ss; i++) {
				CommonAttachment accessory = new CommonAttachment();
				accessory.setUrl(val[i]);
				accessory.setFileName(FileManager.getFileManager().getFileName(
						val[i]));
				accessory.setRemark("");
				groupList.add(accessory);
			}
		}
		listview = (SubListView) findViewById(R.id.listview);
		
		mAdapter = new AccessoryListAdapter(LeaveRecordDetailActivity.this, this, groupList);
		// Rows cannot be removed here; removal would come back through onClick(int).
		mAdapter.setCanRemove(false);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The download path is read from the row's Accessory text rather than from
				// groupList; empty text gives a toast and no download.
				final TextView pathView = (TextView) view.findViewById(R.id.Accessory);
				if (TextUtils.isEmpty(pathView.getText())) {
					Utils.makeEventToast(getApplicationContext(), "文件路径错误", false);
					return;
				}
				progressUtils = new ProgressUtils(LeaveRecordDetailActivity.this);
				progressUtils.show();
				// The download runs off the main thread, using API_BASE_URL plus the relative
				// path. The local path it returns, possibly null, goes to the handler as a
				// LOADFILE message.
				new Thread() {
					public void run() {
						String filePath = Utils.loadFile(MarketAPI.API_BASE_URL
								+ pathView.getText().toString());
						Message msg = new Message();
						msg.what = LOADFILE;
						msg.obj = filePath;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
	/**
	 * Maps status codes 5, 10, 20 and 50 to a background style; any other code leaves the
	 * background unchanged.
	 */
	private void setStautBg(int id, View v) {
		switch (id) {
			case 5:
				v.setBackgroundResource(R.drawable.status_green_textview_style);
				break;
			case 10:
				v.setBackgroundResource(R.drawable.status_audit_textview_style);
				break;
			case 20:
				v.setBackgroundResource(R.drawable.status_blue_textview_style);
				break;
			case 50:
				v.setBackgroundResource(R.drawable.status_complete_textview_style);
				break;
		}
	}
	@Override
	public void onSuccess(String apiName, Object result) throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if (result == null) {
			return;
		}
		if ("/eidpws/hr/leaveManage/".equals(apiName)) {
			JSONObject obj = new JSONObject(result.toString());
			boolean b = obj.getBoolean("status");
			if (b) {
				setResult(1, new Intent());
				this.finish();
			}
		} else if ("/eidpws/office/approveTask/".equals(apiName)) {
			JSONObject obj = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), obj.get("msg").toString(), false);
			if (obj.getBoolean("status")) {
				setResult(107);
				this.finish();
			}
		}
	}

	@Override
	public void onError(String apiName, int errCode, String errString) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if (errCode == 1085) {
			DialogFactory.newDailogObject(this, errString).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), errString, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPDATE_REQUESTCODE && resultCode == 1) {
			mLeaveManage = (LeaveManage) data.getSerializableExtra("updateLeaveManage");
			initView();
			setResult(1, new Intent());
			this.finish();
		}
		// Request 400 is the employee chooser opened by trans_tv; a null data, as when the user
		// backs out, shows no dialog. The dialog reuses the reject layout, with its heading set to
		// the forward label plus the chosen employee's name.
		if (requestCode == 400 && data != null) {
			Bundle bundle = data.getExtras();
			final String empRecId = bundle.getString("empRecId");
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = factory.inflate(R.layout.dialog_reject, null);
			TextView title = (TextView) layout.findViewById(androidx.media.R.id.title);
			title.setText(getString(R.string.trans_to) + bundle.getString("empName"));
			PromptDialog dialog = new PromptDialog.Builder(LeaveRecordDetailActivity.this).setTitle(getString(R.string.reject_reason))
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int arg1) {
							di.dismiss();
						}
					}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int arg1) {
							try {
								EditText et = (EditText) layout.findViewById(R.id.et);
								String info = et.getText().toString();
								di.dismiss();
								progressUtils = new ProgressUtils(LeaveRecordDetailActivity.this);
								progressUtils.show();
								// With approvalId "A1", text "ok" and empRecId "7", the path is
								// "A1/transmit?opDesc=ok&empId=7"; Uri.encode escapes spaces and
								// other special characters in the text.
								MarketAPI.getRequest(
										getApplicationContext(), LeaveRecordDetailActivity.this,
										"/eidpws/office/approveTask/",
										approvalId + "/transmit?opDesc=" + Uri.encode(info) + "&empId=" + empRecId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setContentView(layout).create();
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.audit_tv:
				findViewById(R.id.ll).setVisibility(View.GONE);
				// From the task list, approval asks for a comment and uses the approveTask
				// endpoint; otherwise it is a plain confirmation against leaveManage.
				if ("ApprovalTaskListActivity".equals(activity)) {
					audit_two();
				} else {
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
			case R.id.trans_tv:
				findViewById(R.id.ll).setVisibility(View.GONE);
				startActivityForResult(new Intent(getApplicationContext(), EmpListActivity.class), 400);
				break;
			// The right icon has three meanings: toggle the action panel (audit with taskCode 1),
			// open the timeline (audit otherwise), or edit the record (owner).
			case androidx.fragment.R.id.right:
				if (isAudit) {
					if (taskCode == 1) {
						if (findViewById(R.id.ll).getVisibility() == View.GONE) {
							findViewById(R.id.ll).setVisibility(View.VISIBLE);
						} else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
							findViewById(R.id.ll).setVisibility(View.GONE);
						}
					} else {
						Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
						intent.putExtra("id", mLeaveManage.getId());
						startActivity(intent);
					}
				} else {
					Intent it = new Intent(getApplicationContext(), LeaveApplicationActivity.class);
					it.putExtra("LeaveManage", mLeaveManage);
					startActivityForResult(it, UPDATE_REQUESTCODE);
				}
				break;
			// In audit mode right1 opens the timeline; for the owner it asks for confirmation,
			// then deletes, and the reply finishes the screen through onSuccess.
			case R.id.right1:
				if (isAudit) {
					Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
					intent.putExtra("id", mLeaveManage.getId());
					startActivity(intent);
				} else {
					new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
							.setMessage(getString(R.string.sure_to_delete))
							.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									di.dismiss();
									progressUtils.show();
									MarketAPI.getRequest(getApplicationContext(), LeaveRecordDetailActivity.this, "/eidpws/hr/leaveManage/", mLeaveManage.getId() + "/delete");
								}
							}).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int i) {
							di.dismiss();
						}
					}).create().show();
				}
				break;
			// Submits the record for approval; the reply goes through the leaveManage branch of
			// onSuccess.
			case R.id.submit_btn:
				progressUtils.show();
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/leaveManage/", mLeaveManage.getId() + "/report");
				break;
			case R.id.nav_btn_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(int position) {
		groupList.remove(position);
		mAdapter.refresh(groupList);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where the progress indicator can be closed and a viewer started.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOADFILE:
					if (progressUtils != null) {
						progressUtils.cancel();
					}
					// A null path means the download gave no file, so only the progress indicator
					// is closed.
					if (msg.obj != null) {
						String path = msg.obj.toString();
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						// The MIME type is worked out from the local file, so the system can
						// choose a matching viewer.
						String type = Utils.getMIMEType(new File(path));
						intent.setDataAndType(Uri.fromFile(new File(path)), type);
						startActivity(intent);
					}
					break;
			}
		}
	};
	/**
	 * Confirmation-only approval used outside the task list; it sends "<id>/approval" to
	 * leaveManage and shows progress only if it is not already running.
	 */
	private void audit() {
		alertDialog = new PromptDialog.Builder(
				LeaveRecordDetailActivity.this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.sure_approval))
				.setPositiveButton(getString(R.string.ok_btn),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								if (!progressUtils.isRunning()) {
									progressUtils.show();
								}
								MarketAPI.getRequest(getApplicationContext(), LeaveRecordDetailActivity.this, "/eidpws/hr/leaveManage/", mLeaveManage.getId() + "/approval");

							}
						})
				.setNegativeButton(getString(R.string.cancel_btn),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}
	/**
	 * Approval with an optional comment used from the task list; the hint and the fallback text
	 * are both the "agree" string. approvalTypeId=10 marks approval here, while reject sends 20.
	 */
	private void audit_two() {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(R.layout.dialog_reject, null);
		final EditText et = (EditText) layout.findViewById(R.id.et);
		et.setHint(getString(R.string.agree));
		alertDialog = new PromptDialog.Builder(LeaveRecordDetailActivity.this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int arg1) {
						di.dismiss();
					}
				}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int arg1) {
						try {
							String info = et.getText().toString();
							// An empty comment is replaced with the "agree" text, so the request
							// always carries a non-empty opDesc.
							if (TextUtils.isEmpty(info)) {
								info = getString(R.string.agree);
							}
							di.dismiss();
							progressUtils.show();
							MarketAPI.getRequest(getApplicationContext(), LeaveRecordDetailActivity.this, "/eidpws/office/approveTask/", mLeaveManage.getId() + "/approval?opDesc=" + Uri.encode(info) + "&approvalTypeId=10");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setContentView(layout).create();
		alertDialog.show();
	}
	/**
	 * Asks for a reject reason and sends it to approveTask with approvalTypeId=20 when opened from
	 * the task list, or to leaveManage's reject otherwise.
	 */
	private void reject() {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(R.layout.dialog_reject, null);
		alertDialog = new PromptDialog.Builder(
				LeaveRecordDetailActivity.this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								try {
									EditText et = (EditText) layout
											.findViewById(R.id.et);
									String info = et.getText().toString();
									// A blank or whitespace-only reason only shows a toast;
									// nothing is sent and this handler does not dismiss the
									// dialog.
									if (info == null
											|| info.trim().equals("")) {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.reject_reason),
												Toast.LENGTH_SHORT).show();
									} else {
										arg0.dismiss();
										if (!progressUtils.isRunning()) {
											progressUtils.show();
										}
										if ("ApprovalTaskListActivity".equals(activity)) {
											MarketAPI.getRequest(
													getApplicationContext(),
													LeaveRecordDetailActivity.this,
													"/eidpws/office/approveTask/",
													mLeaveManage.getId()
															+ "/approval?opDesc="
															+ Uri.encode(info) + "&approvalTypeId=20");
										} else {
											MarketAPI.getRequest(
													getApplicationContext(),
													LeaveRecordDetailActivity.this,
													"/eidpws/hr/leaveManage/",
													mLeaveManage.getId()
															+ "/reject?rejectReason="
															+ Uri.encode(info));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setContentView(layout).create();
		alertDialog.show();
	}

}
