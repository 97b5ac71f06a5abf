/*
 * Shows one budget sheet passed in the launching Intent, loads its line items from the server, and
 * offers actions that depend on how the screen was opened. onCreate reads the Intent flags and the
 * sheet's status id to decide which header icons and which submit button appear, then sends the
 * findDetail request. Every server call goes through MarketAPI with this activity as listener, and
 * onSuccess dispatches on the base path it receives as method. The fields detail, activity,
 * taskCode and budget are set once in onCreate and read by onClick to route each tap.
 * onActivityResult handles returns from the edit screens (request 100) and the employee picker
 * (request 400).
 */
package com.valtario.finance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.BudgetAddAdatper;
import com.valtario.finance.adapter.BudgetAdjustAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.ui.OrderTimelineActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：预算表详情
 */
public class BudgetDetailActivity extends BaseActivity implements
		View.OnClickListener, ApiAsyncTask.ApiRequestListener {

	/**
	 * View with id right1; its image and role (track or flow) depend on the mode chosen in
	 * onCreate.
	 */
	private ImageView trackImageView;
	/**
	 * Starts empty and is replaced by the parsed findDetail response; it is passed to the edit
	 * screens, so an edit opened before the response arrives receives an empty list.
	 */
	private ArrayList<BudgetDetail> budgetDetails = new ArrayList<BudgetDetail>();
	/**
	 * Copy of the budget id, set before the first request; it forms the start of every budget and
	 * approveTask request path except transmit.
	 */
	private String id;
	private ListView listView;
	/**
	 * Read from the "budget" extra and dereferenced at once, so the caller must always supply it.
	 */
	private Budget budget;

	private String activity = "";// 判断时从待审批列表还是正常列表进
	private String approvalId = "";// 待审批列表的id
	/**
	 * Stays -1 in detail mode, because onCreate only assigns it when detail is false.
	 */
	private int taskCode = -1;// 判断待审批时从事务提醒回来的还是待审批列表回来的

	/**
	 * Holds the most recently built dialog so that onSuccess can dismiss it after a successful
	 * budget action.
	 */
	private PromptDialog alertDialog;
	/**
	 * True selects the owner's view with edit and submit; false selects the approval or task view.
	 */
	private boolean detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_detail);
		// 获取Activity传过来的变量
		activity = getIntent().getStringExtra("from_activity");
		// 获取Activity传过来的变量
		approvalId = getIntent().getStringExtra("approvalId");
		detail = getIntent().getBooleanExtra("detail", false);
		if (!detail) {
			// Outside detail mode, a from_activity that is null or anything but
			// "ApprovalTaskListActivity" is cleared and taskCode becomes 1. From the approval
			// list, taskCode comes from an int extra keyed by that same name and defaults to -1.
			if (TextUtils.isEmpty(activity) || !"ApprovalTaskListActivity".equals(activity)) {
				activity = "";
				taskCode = 1;
			}else{
				taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
			}


		}

		// The id prefix and status id are used below without null checks; statusId goes through
		// Integer.parseInt, so a non-numeric status throws NumberFormatException here.
		budget = (Budget) getIntent().getSerializableExtra("budget");
		// YT、YZ单不需要显示达标金额
		if (budget.getId().startsWith("YT") || budget.getId().startsWith("YZ")){
			findViewById(R.id.target_amount_rl).setVisibility(View.GONE);
			findViewById(R.id.target_amount_line).setVisibility(View.GONE);

		}
		// Only YT sheets reveal the row holding the related outgoing budget id.
		if (budget.getId().startsWith("YT")){//YT单展示已转出预算单
			findViewById(R.id.budget_out_rl).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.budget_out_tv)).setText(budget.getRelOutBudgetId());
		}

		// The local right1 is the view with id right, while trackImageView is the view with id
		// right1; onClick routes by these view ids.
		ImageView right1 = (ImageView) findViewById(R.id.right);
		 trackImageView = (ImageView)findViewById(R.id.right1);
		ImageView right2 = (ImageView) findViewById(R.id.right2);
		// right2 always shows the flow icon and always gets this listener; only its visibility
		// varies.
		right2.setImageResource(R.drawable.flow_btn_sel);
		right2.setOnClickListener(this);
		if (!detail){
			// taskCode 1 (task reminder path): view right gets the operate icon that toggles the
			// action panel ll, and right1 shows track.
			if (taskCode ==1){
				right1.setVisibility(View.VISIBLE);
				trackImageView.setVisibility(View.VISIBLE);
				right1.setImageResource(R.drawable.oprea_btn_sel);
				trackImageView.setImageResource(R.drawable.track_btn_sel);
				if(Integer.parseInt(budget.getStatusId()) < 50){
					right2.setVisibility(View.VISIBLE);
				}else {
					right2.setVisibility(View.GONE);
				}
			}else{
				right1.setImageResource(R.drawable.track_btn_sel);
				right1.setVisibility(View.VISIBLE);
				trackImageView.setVisibility(View.GONE);
				if(Integer.parseInt(budget.getStatusId()) < 50){
					trackImageView.setImageResource(R.drawable.flow_btn_sel);
					trackImageView.setVisibility(View.VISIBLE);
				}else {
					trackImageView.setVisibility(View.GONE);
				}
			}
		}else{
			Button submit_btn = (Button) findViewById(R.id.submit_btn);
			// Detail mode branches on status: below 20 shows the edit icon and a Submit button,
			// exactly 20 shows Cancel submit, and anything higher hides the button.
			if (Integer.parseInt(budget.getStatusId()) < 20 ){//新增或审核驳回10
				right1.setImageResource(R.drawable.editor_btn_sel);
				right1.setVisibility(View.VISIBLE);
				submit_btn.setText(getString(R.string.submit));
				submit_btn.setVisibility(View.VISIBLE);
				submit_btn.setOnClickListener(this);
				trackImageView.setVisibility(View.VISIBLE);
				trackImageView.setOnClickListener(this);
				trackImageView.setImageResource(R.drawable.track_btn_sel);
				if(Integer.parseInt(budget.getStatusId()) < 50){
					right2.setVisibility(View.VISIBLE);
				}else {
					right2.setVisibility(View.GONE);
				}
			}else if (Integer.parseInt(budget.getStatusId()) == 20 ){//已提交审批20
				submit_btn.setText(getString(R.string.cancel_submit));
				submit_btn.setVisibility(View.VISIBLE);
				submit_btn.setOnClickListener(this);
				right1.setVisibility(View.VISIBLE);
				right1.setOnClickListener(this);
				right1.setImageResource(R.drawable.track_btn_sel);
				if(Integer.parseInt(budget.getStatusId()) < 50){
					trackImageView.setImageResource(R.drawable.flow_btn_sel);
					trackImageView.setVisibility(View.VISIBLE);
					trackImageView.setOnClickListener(this);
				}else {
					trackImageView.setVisibility(View.GONE);
				}
			}else{
				submit_btn.setVisibility(View.GONE);
				right1.setVisibility(View.VISIBLE);
				right1.setOnClickListener(this);
				right1.setImageResource(R.drawable.track_btn_sel);
				if(Integer.parseInt(budget.getStatusId()) < 50){
					trackImageView.setImageResource(R.drawable.flow_btn_sel);
					trackImageView.setVisibility(View.VISIBLE);
					trackImageView.setOnClickListener(this);
				}else {
					trackImageView.setVisibility(View.GONE);
				}

			}

		}


		// Both listeners are attached here whatever branch ran above, so onClick receives taps for
		// ids right and right1 in every mode.
		trackImageView.setOnClickListener(this);
		right1.setOnClickListener(this);
		ImageView left = (ImageView) findViewById(R.id.nav_btn_back);
		left.setImageResource(R.drawable.nav_back_btn_sel);
		left.setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(budget.getId());
		((TextView)findViewById(R.id.manager_tv)).setText(budget.getEmpName());
		((TextView)findViewById(R.id.department_tv)).setText(budget.getBudgetName());
		((TextView)findViewById(R.id.order_type_tv)).setText(budget.getBudgetTypeName());
		((TextView)findViewById(R.id.status_tv)).setText(budget.getStatusName());
		// 日期
		String orderDate = Utils.getDate(budget.getBudgetDate(), "yyyy-MM-dd");
		((TextView)findViewById(R.id.budget_date_tv)).setText(orderDate);
		((TextView)findViewById(R.id.target_amount_tv)).setText(
				Utils.getBigDecimalToString(budget.getTaskAmount()));
		((TextView)findViewById(R.id.account_period_tv)).setText(new StringBuffer(3)
				.append(budget.getBudgetYear()).append("-").append(budget.getBudgetMonth()));
		((TextView)findViewById(R.id.remark_tv)).setText(budget.getRemark());

		findViewById(R.id.audit_tv).setOnClickListener(this);
		findViewById(R.id.reject_tv).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.trans_tv).setOnClickListener(this);
		id = budget.getId();
		// The progress indicator shown here is cancelled in onSuccess or onError once the detail
		// request answers.
		progressUtils = new ProgressUtils(BudgetDetailActivity.this);
		progressUtils.show();
		// Path is id + "/findDetail" under the budgetDetail base; for id "YS1" the path becomes
		// "YS1/findDetail", and the base path comes back as the method argument of onSuccess.
		StringBuffer sb = new StringBuffer(2).append(id).append("/findDetail");
		MarketAPI.getRequest(BudgetDetailActivity.this.getApplicationContext(),
				BudgetDetailActivity.this, "/eidpws/budget/budgetDetail/", sb.toString());
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Routing for view right1: detail with status 20 or more opens the approval flow, detail
		// below 20 opens the order timeline. Outside detail mode, taskCode 1 opens the timeline
		// and any other taskCode opens the approval flow.
		case R.id.right1:
			if (detail && Integer.parseInt(budget.getStatusId()) >= 20){
				//已提交审批
				Intent intent = new Intent(getApplicationContext(),
						ApproveFlowActivity.class);
				intent.putExtra("id", budget.getId());
				startActivity(intent);
			}else if (detail && Integer.parseInt(budget.getStatusId()) < 20){
				//单据详情时未提交审批
				Intent intent = new Intent(getApplicationContext(),
						OrderTimelineActivity.class);
				intent.putExtra("id", budget.getId());
				startActivity(intent);
			}else{
				//从待审批走
				if (taskCode ==1){
					Intent intent = new Intent(getApplicationContext(),
							OrderTimelineActivity.class);
					intent.putExtra("id", budget.getId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(),
							ApproveFlowActivity.class);
					intent.putExtra("id", budget.getId());
					startActivity(intent);
				}

			}

			break;
		// Always opens the approval flow for this sheet.
		case R.id.right2:
			Intent intent = new Intent(getApplicationContext(),
					ApproveFlowActivity.class);
			intent.putExtra("id",budget.getId());
			startActivity(intent);
			break;
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			// Detail mode below status 20 opens the editor for the sheet type with request code
			// 100; prefixes other than YT and YZ do nothing here.
			if (detail && Integer.parseInt(budget.getStatusId()) < 20){
				if (budget.getId().startsWith("YT")) {
					Intent intent1 = new Intent(getApplicationContext(),
							UpdateBudgetAdjustActivity.class);
					intent1.putExtra("budgetDetails", budgetDetails);
					intent1.putExtra("budget", budget);
					startActivityForResult(intent1, 100);
				} else if (budget.getId().startsWith("YZ")) {
					Intent intent1 = new Intent(getApplicationContext(),
							UpdateBudgetAppendActivity.class);
					intent1.putExtra("budgetDetails", budgetDetails);
					intent1.putExtra("budget", budget);
					startActivityForResult(intent1, 100);
				}
			}else{
				// Task reminder path toggles the action panel ll between shown and hidden; the
				// approval-list path opens the timeline instead.
				if (taskCode ==1){
					//待办事务
					if (findViewById(R.id.ll).getVisibility() == View.GONE) {

						findViewById(R.id.ll).setVisibility(View.VISIBLE);
					} else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
						findViewById(R.id.ll).setVisibility(View.GONE);
					}
				}else{
					Intent intent1 = new Intent(getApplicationContext(), OrderTimelineActivity.class);
					intent1.putExtra("id",budget.getId());
					startActivity(intent1);
				}

			}
			break;
		case R.id.audit_tv:
			// The action panel is hidden before any dialog opens. Requests from the approval list
			// go to the approveTask endpoint, and all others go to the budget audit endpoint.
			findViewById(R.id.ll).setVisibility(View.GONE);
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
		case R.id.submit_btn://提交审批  取消提审
			// Reuses the existing progress indicator instead of creating a new one, so a second
			// tap while one is running does not show it twice.
			if (!progressUtils.isRunning()) {
				progressUtils.show();
			}
			// Status "10" sends id/report and "20" sends id/cancelReport; any other status sends
			// no request.
			if (budget.getStatusId().equals("10")) {
				MarketAPI.getRequest(BudgetDetailActivity.this
								.getApplicationContext(), BudgetDetailActivity.this,
						"/eidpws/budget/budget/", id + "/report"
				);
			} else if (budget.getStatusId().equals("20")) {
				MarketAPI.getRequest(BudgetDetailActivity.this
								.getApplicationContext(), BudgetDetailActivity.this,
						"/eidpws/budget/budget/", id + "/cancelReport"
				);
			}

			break;

		// The employee picker result comes back with request code 400 and starts the transfer
		// dialog in onActivityResult.
		case R.id.trans_tv:
			findViewById(R.id.ll).setVisibility(View.GONE);
			Intent emp = new Intent(getApplicationContext(),
					EmpListActivity.class);
			startActivityForResult(emp, 400);
			break;
		default:
			break;
		}
	}

	/**
	 * Approves through the approveTask endpoint using the budget id and approvalTypeId=10. The
	 * same path with approvalTypeId=20 in reject() is the rejection.
	 */
	private void audit_two() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_reject, null);

		final EditText editText = (EditText) layout.findViewById(R.id.et);
		editText.setHint(getString(R.string.agree));

		alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {

								try {
									String opDesc = editText.getText().toString();
									// An empty comment is allowed and replaced by the localized
									// "agree" text before encoding.
									if (TextUtils.isEmpty(opDesc)){
										opDesc = getString(R.string.agree);
									}
									dialog.dismiss();
									progressUtils.show();
									// The comment is URL-encoded as UTF-8 so spaces and non-ASCII
									// text survive in the query string. The encode call's checked
									// exception is why the block is wrapped in try.
									MarketAPI.getRequest(BudgetDetailActivity.this
											.getApplicationContext(), BudgetDetailActivity.this,
											"/eidpws/office/approveTask/", id + "/approval?opDesc="+URLEncoder.encode(opDesc, "UTF-8") + "&approvalTypeId=10"
									);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setContentView(layout).create();
		alertDialog.show();
	}


	/**
	 * 审核
	 */
	private void audit() {
		// Asks for confirmation, then sends id/audit to the budget base path; no comment text is
		// sent.
		alertDialog = new PromptDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.sure_approval))
				.setPositiveButton(getString(R.string.ok_btn),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// Replaces the progress field, so onSuccess cancels this new
								// indicator rather than the one from onCreate.
								progressUtils = new ProgressUtils(BudgetDetailActivity.this);
								progressUtils.show();
								StringBuffer sb = new StringBuffer(2)
										.append(id).append("/audit");

								MarketAPI.getRequest(
										BudgetDetailActivity.this
												.getApplicationContext(),
										BudgetDetailActivity.this,
										"/eidpws/budget/budget/", sb.toString());
							}
						}).setNegativeButton(getString(R.string.cancel_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 驳回理由dialog
	 */
	private void reject() {

		// Builds the rejection dialog; a reason is required here, unlike the approval comment.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_reject, null);
		alertDialog = new PromptDialog.Builder(this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								try {
									EditText editText = (EditText) layout.findViewById(R.id.et);
									String opDesc = editText.getText().toString();
									// An empty reason shows a toast and returns before the dialog
									// is cancelled or any request is sent.
									if (Utils.isEmpty(opDesc)) {
										Toast.makeText(BudgetDetailActivity.this
												.getApplicationContext(),
												getString(R.string.reject_reason),
												Toast.LENGTH_SHORT).show();
										return;
									}
									dialog.cancel();
									progressUtils = new ProgressUtils(BudgetDetailActivity.this);
									progressUtils.show();
									// The approval-list path rejects through approveTask with
									// approvalTypeId=20. Every other path uses the budget reject
									// endpoint with the reason in the rejectReason parameter.
									if ("ApprovalTaskListActivity".equals(activity)) {
										MarketAPI.getRequest(BudgetDetailActivity.this
														.getApplicationContext(), BudgetDetailActivity.this,
												"/eidpws/office/approveTask/", id + "/approval?opDesc="+URLEncoder.encode(opDesc, "UTF-8") + "&approvalTypeId=20"
										);
									} else {
										StringBuffer sb = new StringBuffer(3)
												.append(id).append("/reject?rejectReason=")
												.append(URLEncoder.encode(opDesc, "UTF-8"));
										MarketAPI.getRequest(BudgetDetailActivity.this
														.getApplicationContext(), BudgetDetailActivity.this,
												"/eidpws/budget/budget/", sb.toString()
										);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setContentView(layout).create();
		alertDialog.show();
	}

	/**
	 * Cancels progress for every response, then dispatches on the base path. Action responses must
	 * carry msg and status, or JSONObject throws JSONException out through this method.
	 */
	@Override
	public void onSuccess(String method, Object result) throws JSONException,Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if ("/eidpws/budget/budgetDetail/".equals(method)) {
			//预算单明细
			budgetDetails = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(result.toString(),BudgetDetail.class);
			budget.setBudgetDetails(budgetDetails);
			initDetailList();
		} else if ("/eidpws/budget/budget/".equals(method)) {
			//驳回 审批 提交 撤销
			JSONObject jsonObject = new JSONObject(result.toString());
			// The server message is toasted whether status is true or false; only a true status
			// closes the screen.
			Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
			if (jsonObject.getBoolean("status")) {
				// 刷新上一个单据列表
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				// RESULT_OK tells the opening list to refresh; approveTask actions instead return
				// result code 107.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		} else if ("/eidpws/office/approveTask/".equals(method)) {
			JSONObject jsonObject = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
			if (jsonObject.getBoolean("status")) {
				// 刷新上一个单据列表
				setResult(107);
				finish();
			}
		}
	}

	/**
	 * Picks the adapter by id prefix: YT uses the adjust adapter, YZ the add adapter, and any
	 * other prefix the add adapter with the "YS" flag.
	 */
	private void initDetailList() {
		if (budget.getId().startsWith("YT")) {
			BudgetAdjustAdatper adatper = new BudgetAdjustAdatper(getApplicationContext(), budgetDetails);
			listView.setAdapter(adatper);
		} else if (budget.getId().startsWith("YZ")) {
			BudgetAddAdatper adatper = new BudgetAddAdatper(getApplicationContext(), budgetDetails);
			listView.setAdapter(adatper);
		} else {
			BudgetAddAdatper adatper = new BudgetAddAdatper(getApplicationContext(), budgetDetails,"YS");
			listView.setAdapter(adatper);
		}
		// Budget type "20" shows the related amount as the total, and other types show the sheet
		// amount.
		if ("20".equals(budget.getBudgetType())) {// 类型20显示关联金额
			((TextView)findViewById(R.id.cost_sum)).setText(getString(R.string.sumPrice)+ ":"+ Utils.getBigDecimalToString(budget.getRelAmount()));
		} else {// 其他类型显示金额
			((TextView)findViewById(R.id.cost_sum)).setText(getString(R.string.sumPrice) + ":"+ Utils.getBigDecimalToString(budget.getAmount()));
		}
	}


	@Override
	public void onError(String method, int statusCode, String errorString) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Status code 1085 shows its message in a modal dialog; all other errors appear as a
		// toast.
		if (statusCode == 1085) {
			DialogFactory.newDailogObject(this, errorString).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), errorString, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the editor means saved: the details are fetched again without a progress
		// indicator, and result 2 returns the current budget to the caller. Result 2 means the
		// sheet was deleted, so this screen returns 1 and closes.
		if (requestCode == 100 && resultCode == 1) {
			// 编辑完成
			StringBuffer sb = new StringBuffer(2).append(id).append("/findDetail");
			MarketAPI.getRequest(BudgetDetailActivity.this
					.getApplicationContext(), BudgetDetailActivity.this,
					"/eidpws/budget/budgetDetail/", sb.toString());
			Intent intent = new Intent();
			intent.putExtra("budget", budget);
			setResult(2, intent);
		} else if (requestCode == 100 && resultCode == 2) {
			// 详情页删除完成
			setResult(1);
			finish();
		}

		//选择转办人
		if (requestCode == 400 && data != null) {
			Bundle bundle = data.getExtras();
			final String empRecId = bundle.getString("empRecId");
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_reject, null);
			((TextView)layout.findViewById(R.id.title)).setText(getString(R.string.trans_to)+bundle.getString("empName"));
			new PromptDialog.Builder(this)
					.setTitle(getString(R.string.reject_reason))
					.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

						}
					})
					.setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {

									try {
										EditText editText = (EditText) layout.findViewById(R.id.et);
										String opDesc = editText.getText().toString();
										dialog.dismiss();
										progressUtils = new ProgressUtils(BudgetDetailActivity.this);
										progressUtils.show();
										// Transfer uses approvalId rather than the budget id; the
										// remark may be empty and is URL-encoded, while empRecId
										// is appended as received.
										MarketAPI.getRequest(BudgetDetailActivity.this
												.getApplicationContext(), BudgetDetailActivity.this,
												"/eidpws/office/approveTask/", approvalId + "/transmit?opDesc="+URLEncoder.encode(opDesc, "UTF-8") + "&empId="+empRecId
										);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							})
					.setContentView(layout)
					.create().show();
		}
	}
}
