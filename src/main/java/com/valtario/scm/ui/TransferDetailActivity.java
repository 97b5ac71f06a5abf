/*
 * Shows one warehouse transfer order and lets the user act on it in ways that depend on the screen
 * that opened it, the order's status and the user's stored permissions. The order arrives either
 * as a serialized intent extra or, for a push message, is fetched by its number. initView then
 * fills the header, requests the goods lines and sets up three header icons. onClick routes icon
 * and panel taps into confirm dialogs that send requests. onSuccess dispatches each reply on its
 * url and, for the shared transfer-order path, on the order field, and hands outcomes back to the
 * caller through setResult codes.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.adapter.TransferGoodsListAdapter;
import com.valtario.scm.bean.TransferOrder;
import com.valtario.scm.bean.TransferOrderPart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener,View.OnClickListener{

	/**
	 * The order shown here comes from the intent extra, from the push lookup in onSuccess case 2,
	 * or from the edited copy returned by the update screen; every field fill and request uses its
	 * id and statusId.
	 */
	private TransferOrder transferOrder;//调拨单
	/**
	 * Goods lines parsed from the find reply; replaced with an empty list on each initView until
	 * that reply arrives, and passed as is to the update and copy screens.
	 */
	private ArrayList<TransferOrderPart> goodsList;
	private SubListView listView;
	private TransferGoodsListAdapter adapter;

	private TextView priceSumTv;

	/**
	 * Request code for the update screen; onActivityResult reacts to its result codes 100 and 200.
	 */
	private static final int UPDATE_REQUEST = 200;
	/**
	 * When true the order is fetched by number, and a successful audit or reject finishes without
	 * calling setResult.
	 */
	private boolean isPush=false;

	/**
	 * Set only in initView for statuses 10, 12 or 15 opened from the list screen when the update
	 * limit allows it; it makes the right icon open the update screen instead of the copy screen.
	 */
	private boolean editFlag=false;//判断是否可以编辑
	/**
	 * Tags which request on the transfer-order path is in flight, so onSuccess knows how to read a
	 * reply that arrives on the same url: 0 goods lines, 1 audit or cancel audit, 2 push load, 3
	 * reject. It must be set before the request is sent.
	 */
	private int order=0;
	/**
	 * Approval task id from the intent; used only as the path prefix of the transmit request.
	 */
	private String approvalId="";
	/**
	 * 1 marks a pending task and is also the value for every source other than the approval task
	 * list; that list passes its own value, with -1 when the extra is absent.
	 */
	private int taskCode=-1;
	private String fromActivity;//来源活动
	private static final int COPY_REQUEST = 300;
	/**
	 * Two entry paths: a push carries only an order number, so the order is fetched with order set
	 * to 2 and initView runs later from onSuccess; otherwise the order is already in the intent
	 * and initView runs at once. A push without an order number sends no request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_detail_activity);
		isPush = getIntent().getBooleanExtra("isPush",false);
		approvalId = getIntent().getStringExtra("approvalId");
		if (isPush) {
			String ordNo = getIntent().getStringExtra("orderNo");
			if (ordNo != null) {
				progressUtils = new ProgressUtils(this);
				progressUtils.show();
				order=2;
				// The path suffix is "view/" plus the order number; the reply is read in onSuccess
				// case 2.
				MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/scm/transfer/order/","view/"+ordNo);
			}
		} else {
			transferOrder = (TransferOrder) getIntent().getSerializableExtra("transferOrder");
			fromActivity = getIntent().getStringExtra("from_activity");
			initView();
		}
	}

	/**
	 * Can run more than once (after a push load and after an edit returns), so every text,
	 * visibility and listener it sets is applied again on each call.
	 */
	private void initView() {
		// For example, when opened from TransferAuditActivity, taskCode becomes 1, so the right
		// icon toggles the action panel.
		if(!TextUtils.isEmpty(fromActivity)&&"ApprovalTaskListActivity".equals(fromActivity)){
			taskCode = getIntent().getIntExtra("ApprovalTaskListActivity",-1);
		}else{
			taskCode = 1;
		}
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(transferOrder.getId());
		((TextView)findViewById(R.id.warehouse_out_tv)).setText(transferOrder.getOutWarehouseName());
		((TextView)findViewById(R.id.warehouse_in_tv)).setText(transferOrder.getInWarehouseName());
		((TextView)findViewById(R.id.orderDate_tv)).setText(Utils.getDate(transferOrder.getOrderDate(),"yyyy-MM-dd"));
		((TextView)findViewById(R.id.status_tv)).setText(transferOrder.getStatusName());
		((TextView)findViewById(R.id.carrier_tv)).setText(transferOrder.getTransUser());
		((TextView)findViewById(R.id.logistics_tv)).setText(transferOrder.getTransNo());
		((TextView)findViewById(R.id.receipt_contact_tv)).setText(transferOrder.getUdf1());
		((TextView)findViewById(R.id.receipt_phone_tv)).setText(transferOrder.getUdf2());
		((TextView)findViewById(R.id.receipt_address_tv)).setText(transferOrder.getUdf3()!=null?transferOrder.getUdf3().replace(",",""):"");
		((TextView)findViewById(R.id.remark_tv)).setText(transferOrder.getRemark());
		TextView rejectReasonTv = (TextView)findViewById(R.id.rejectReason_tv);
		//判断是否是拒绝操作
		if ("12".equals(transferOrder.getStatusId())){
			// The reject-reason row and its divider show only for status "12"; for any other
			// status both are hidden.
			findViewById(R.id.rejectReason_line).setVisibility(View.VISIBLE);
			findViewById(R.id.rejectReason_rl).setVisibility(View.VISIBLE);
			rejectReasonTv.setText(transferOrder.getRejectReason());
		}else {
			findViewById(R.id.rejectReason_rl).setVisibility(View.GONE);
			findViewById(R.id.rejectReason_line).setVisibility(View.GONE);
		}
		// The dispatch row shows only when its name is non-empty, and it becomes tappable only
		// when dispatchStatus parses to 20 or more, for example "20" yes and "10" no; a
		// non-numeric value throws NumberFormatException.
		if (!TextUtils.isEmpty(transferOrder.getDispatchStatusName())){
			findViewById(R.id.dispatchStatusName_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.dispatchStatusName_line).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.dispatchStatusName)).setText(transferOrder.getDispatchStatusName());
			//只有在状态不小于20时才可以点击
			if (Integer.parseInt(transferOrder.getDispatchStatus())>=20){
				findViewById(R.id.dispatchStatusName_rl).setOnClickListener(this);
			}
		}
		priceSumTv = (TextView)findViewById(R.id.sumprice_tv);
		// A fresh list, so lines from an earlier order are not reused; case 0 of onSuccess fills
		// it.
		goodsList = new ArrayList<>();
		listView = (SubListView)findViewById(R.id.list);
		progressUtils.show();
		// order must be 0 before the find request so onSuccess parses the reply as a list of goods
		// lines.
		order=0;
		MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/scm/transfer/order/",transferOrder.getId()+"/find");

		// 头部按钮控制
		ImageView iv = (ImageView)findViewById(R.id.right); //编辑  流程 审核
		ImageView iv1 = (ImageView)findViewById(R.id.right1); //复制
		iv.setOnClickListener(this);
		iv1.setOnClickListener(this);
		ImageView iv2 = (ImageView)findViewById(R.id.right2); //审核
		iv2.setOnClickListener(this);
		// Read from preferences only where the audit or cancel-audit icon depends on the
		// "TransferListActivity:audit" permission.
		Set<String> authResource;
		// Ordinary source screens get status-based edit, copy, audit, send-out and receive icons;
		// the audit screen and the approval task list get track, flow and action-panel icons
		// instead.
		if (!"TransferAuditActivity".equals(fromActivity)&&!"ApprovalTaskListActivity".equals(fromActivity)) {
			iv1.setImageResource(R.drawable.iv_copy_btn_sel);
			iv1.setOnClickListener(this);
			switch (Integer.parseInt(transferOrder.getStatusId())) {
				case 10:
				case 12:
				case 15://审核中
					if ("TransferListActivity".equals(fromActivity)) {
						// With ORDER_UPDATE_LIMIT set to "Y", only the creator, matched by emp id
						// or by name, gets the edit icon; with "N" or no stored value, every user
						// gets it.
						if ("Y".equals(sp.getString("ORDER_UPDATE_LIMIT", "N"))) {
							if (sp.getString("empId", "").equals(transferOrder.getCreateEmp()) ||
									sp.getString("empName", "").equals(transferOrder.getCreateEmpName())) {
								iv.setImageResource(R.drawable.editor_btn_sel);
								iv.setVisibility(View.VISIBLE);
								iv.setOnClickListener(this);
								iv1.setVisibility(View.VISIBLE);
								editFlag = true;
							}
						} else {
							iv.setImageResource(R.drawable.editor_btn_sel);
							iv.setVisibility(View.VISIBLE);
							iv.setOnClickListener(this);
							iv1.setVisibility(View.VISIBLE);
							editFlag = true;
						}
						// Statuses 10 and 12 put the flow icon on right2; status 15 puts the audit
						// icon there only with the audit permission. onClick on right2 uses the
						// same below-15 split.
						if (Integer.parseInt(transferOrder.getStatusId()) < 15) {
							iv2.setImageResource(R.drawable.flow_btn_sel);
							iv2.setVisibility(View.VISIBLE);
						}else if(Integer.parseInt(transferOrder.getStatusId()) == 15){
							authResource = sp.getStringSet("authResource",new HashSet<String>());
							if(authResource.contains("TransferListActivity:audit")){//表单审核权限
								iv2.setImageResource(R.drawable.title_audit_sel);
								iv2.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				// Status 20 gives the confirm screen a send-out icon. It gives the list screen
				// copy on right and, with the audit permission, cancel-audit on right1.
				case 20://已审核
					if ("TransferConfirmActivity".equals(fromActivity)) {
						iv.setImageResource(R.drawable.transfer_out_btn_sel);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(this);
					}else if ("TransferListActivity".equals(fromActivity)){//表单撤审权限
						iv.setImageResource(R.drawable.iv_copy_btn_sel);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(this);
						authResource = sp.getStringSet("authResource",new HashSet<String>());
						if(authResource.contains("TransferListActivity:audit")){//表单审核权限
							iv1.setVisibility(View.VISIBLE);
							iv1.setImageResource(R.drawable.cancel_audit_sel);
							iv1.setOnClickListener(this);
						}
					}
					break;
				// Status 30 gives the confirm screen a receive icon and the list screen a copy
				// icon.
				case 30:
					if ("TransferConfirmActivity".equals(fromActivity)) {
						iv.setImageResource(R.drawable.transfer_in_btn_sel);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(this);
					} else if ("TransferListActivity".equals(fromActivity)) {
						iv.setImageResource(R.drawable.iv_copy_btn_sel);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(this);
					}
					break;
				// Any other status only allows copying, and only from the list screen.
				default:
					if ("TransferListActivity".equals(fromActivity)) {
						iv.setImageResource(R.drawable.iv_copy_btn_sel);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(this);
					}
					break;
			}
		}else{
			// A pending task gets the action-panel toggle on right, track on right1 and flow on
			// right2 while the status is below 15; any other task gets track on right and flow on
			// right1 below 15.
			if(taskCode==1){//待办的明细
				iv.setVisibility(View.VISIBLE);
				iv1.setVisibility(View.VISIBLE);

				iv.setImageResource(R.drawable.oprea_btn_sel);
				iv1.setImageResource(R.drawable.track_btn_sel);
				if (Integer.parseInt(transferOrder.getStatusId()) < 15) {
					iv2.setImageResource(R.drawable.flow_btn_sel);
					iv2.setVisibility(View.VISIBLE);
				}else{
					iv2.setVisibility(View.GONE);
				}
			}else{
				iv.setImageResource(R.drawable.track_btn_sel);
				iv.setVisibility(View.VISIBLE);
				if (Integer.parseInt(transferOrder.getStatusId()) < 15) {
					iv1.setImageResource(R.drawable.flow_btn_sel);
					iv1.setVisibility(View.VISIBLE);
				}else{
					iv1.setVisibility(View.GONE);
				}
			}
			// These buttons sit in the ll action panel; their listeners are set even while the
			// panel is hidden.
			findViewById(R.id.audit_tv).setOnClickListener(this);
			findViewById(R.id.reject_tv).setOnClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.trans_tv).setOnClickListener(this);
		}

	}
	@Override
	public void onClick(View v) {
		// The same view id leads to different actions depending on fromActivity, taskCode and
		// status, so these branches must stay in step with the icons chosen in initView.
		switch (v.getId()) {
			case R.id.nav_btn_back://返回
				finish();
				break;
			case R.id.right:
				if("TransferAuditActivity".equals(fromActivity)||"ApprovalTaskListActivity".equals(fromActivity)) {
					if(taskCode==1){
						// Toggles the action panel: GONE becomes VISIBLE and VISIBLE becomes GONE;
						// an INVISIBLE panel stays as it is.
						if (findViewById(R.id.ll).getVisibility() == View.GONE) {
							findViewById(R.id.ll).setVisibility(View.VISIBLE);
						} else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
							findViewById(R.id.ll).setVisibility(View.GONE);
						}
					}else{
						Intent intent = new Intent(getApplicationContext(),OrderTimelineActivity.class);
						intent.putExtra("id",transferOrder.getId());
						startActivity(intent);
					}
				}else if("TransferListActivity".equals(fromActivity)){
					// editFlag picks update (UPDATE_REQUEST) or copy (COPY_REQUEST); both get the
					// order and whatever goods lines have loaded so far.
					if(editFlag){
						Intent intent = new Intent(getApplicationContext(),UpdateTransferActivity.class);
						intent.putExtra("transferOrder",transferOrder);
						intent.putExtra("goodsList",goodsList);
						startActivityForResult(intent, UPDATE_REQUEST);
					}else{
						Intent intent = new Intent(getApplicationContext(),CopyTransferActivity.class);
						intent.putExtra("transferOrder",transferOrder);
						intent.putExtra("goodsList",goodsList);
						startActivityForResult(intent, COPY_REQUEST);
					}

				} else if("TransferConfirmActivity".equals(fromActivity)){
					// Status "20" sends the goods out and "30" receives them; any other status
					// does nothing here.
					if ("20".equals(transferOrder.getStatusId())) {
						transferOut();
					}else if ("30".equals(transferOrder.getStatusId())) {
						transferIn();
					}
				}
				break;
			case R.id.right1:
				if("TransferAuditActivity".equals(fromActivity)||"ApprovalTaskListActivity".equals(fromActivity)) {
					// A pending task (taskCode 1) shows the track icon here, so only the others open the flow.
					if(taskCode!=1&&Integer.parseInt(transferOrder.getStatusId())<15) {
						Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
						intent.putExtra("id", transferOrder.getId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(getApplicationContext(),OrderTimelineActivity.class);
						intent.putExtra("id",transferOrder.getId());
						startActivity(intent);
					}
				}else if("TransferListActivity".equals(fromActivity)) {
					// On the list screen right1 is cancel-audit at status 20 and copy otherwise,
					// matching initView.
					if("20".equals(transferOrder.getStatusId())) {
						cancelAudit();
					}else {
						Intent intent = new Intent(getApplicationContext(), CopyTransferActivity.class);
						intent.putExtra("transferOrder", transferOrder);
						intent.putExtra("goodsList", goodsList);
						startActivityForResult(intent, COPY_REQUEST);
					}
				}else{
					// Any other source screen copies the order.
					Intent intent = new Intent(getApplicationContext(),CopyTransferActivity.class);
					intent.putExtra("transferOrder",transferOrder);
					intent.putExtra("goodsList",goodsList);
					startActivityForResult(intent, COPY_REQUEST);
				}
				break;
			case R.id.right2:
				// Below 15 this opens the approval flow; at 15 or above it audits, which matches
				// the audit icon shown at 15.
				if(Integer.parseInt(transferOrder.getStatusId())<15){
					Intent intent = new Intent(getApplicationContext(),ApproveFlowActivity.class);
					intent.putExtra("id",transferOrder.getId());
					startActivity(intent);
				}else {
					audit();
				}
				break;
			case R.id.audit_tv:
				findViewById(R.id.ll).setVisibility(View.GONE);
				// The approval task list approves through the approval-task path with a comment;
				// other sources audit the order directly.
				if("ApprovalTaskListActivity".equals(fromActivity)){
					audit_two();
				} else{
					audit();
				}

				break;
			case R.id.btn_cancel:
				findViewById(R.id.ll).setVisibility(View.GONE);
				break;
			case R.id.reject_tv:
				findViewById(R.id.ll).setVisibility(View.GONE);
				reject();
				break;
			case R.id.trans_tv://转交
				findViewById(R.id.ll).setVisibility(View.GONE);
				// Opens the employee picker; the chosen employee returns under request code 400 in
				// onActivityResult.
				Intent intent = new Intent(getApplicationContext(), EmpListActivity.class);
				startActivityForResult(intent, 400);
				break;
		}
	}

	/**
	 * 发出
	 */
	private void transferOut(){
		// Asks for confirmation, then sends the out request on the inform path; onSuccess handles
		// that reply without reading order.
		new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.transfer_out_sure))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressUtils=new ProgressUtils(TransferDetailActivity.this);
						progressUtils.show();
						MarketAPI.getRequest(getApplicationContext(),TransferDetailActivity.this,"/eidpws/scm/transfer/inform/",transferOrder.getId()+"/out");
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 接收
	 */
	private void transferIn(){
		// Same flow as transferOut, but with the receive prompt and the "/in" suffix.
		new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.transfer_in_sure))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressUtils=new ProgressUtils(TransferDetailActivity.this);
						progressUtils.show();
						MarketAPI.getRequest(getApplicationContext(),TransferDetailActivity.this,"/eidpws/scm/transfer/inform/",transferOrder.getId()+"/in");
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 获取商品总数量
	 **/
	private void getPriceSum(){
		// Sums the planned quantity of every line, each converted with Utils.getDouble; for
		// example, quantities "2" and "3.5" give 5.5, and an empty list gives 0.0. Concatenating a
		// double prints whole sums as "5.0".
		double qtyPlan_sum = 0;
		for(TransferOrderPart part:goodsList){
			qtyPlan_sum += Utils.getDouble(part.getQtyPlan());
		}

		priceSumTv.setText(getString(R.string.transfer_sum) + qtyPlan_sum);
		((TextView)findViewById(R.id.goods_info_tv)).setText(getString(R.string.goods_info) + "(" + qtyPlan_sum +")");
	}

	/**
	 * 驳回
	 */
	private void reject(){
		// Builds the dialog from dialog_reject and reads its et field when the user confirms.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_reject, null);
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
					String reason = ((EditText)layout.findViewById(R.id.et)).getText().toString();

					// A blank or whitespace-only reason, such as "  ", only shows a toast and
					// returns before the dialog is dismissed or any request is sent.
					if(null == reason || reason.trim().equals("")){
						Toast.makeText(getApplicationContext(), getString(R.string.reject_reason),Toast.LENGTH_SHORT).show();
						return;
					}

					dialog.dismiss();
					// The progress indicator is shown only when it is not already running.
					if(!progressUtils.isRunning()){
						progressUtils.show();
					}
					// order 3 only matters for the transfer-order path; from the approval task
					// list the reply comes back on the approval-task url and is handled there.
					order=3;
					if ("ApprovalTaskListActivity".equals(fromActivity)){
						// The reason goes through Uri.encode so spaces and symbols survive in the
						// query; approvalTypeId is 20 here and 10 in audit_two.
						MarketAPI.getRequest(getApplicationContext(),TransferDetailActivity.this,"/eidpws/office/approveTask/",transferOrder.getId()+"/approval?opDesc="+Uri.encode(reason)+"&approvalTypeId=20");
					}else {
						MarketAPI.getRequest(getApplicationContext(), TransferDetailActivity.this, "/eidpws/scm/transfer/order/", transferOrder.getId() + "/reject?rejectReason=" + Uri.encode(reason));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setContentView(layout).create().show();
	}
	/**
	 * 同意
	 */
	private void audit_two(){
		// Approves a task with an optional comment, reusing the reject dialog layout with a
		// different hint.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_reject, null);
		final EditText editText = (EditText)layout.findViewById(R.id.et);
		editText.setHint(getString(R.string.agree));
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
					String text = editText.getText().toString();
					String reason  = null;
					// Empty input sends the agree string as opDesc; whitespace-only input is not
					// empty and is sent unchanged.
					if (TextUtils.isEmpty(text)){
						reason = getString(R.string.agree);
					}else {
						reason = text;
					}

					dialog.dismiss();
					progressUtils.show();
					MarketAPI.getRequest(getApplicationContext(),TransferDetailActivity.this,"/eidpws/office/approveTask/",transferOrder.getId()+"/approval?opDesc="+Uri.encode(reason)+"&approvalTypeId=10");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setContentView(layout).create().show();
	}
	/**
	 * 审核
	 */
	private void audit(){
		// Confirms, then requests "/audit" with order 1; a successful reply finishes the screen.
		new PromptDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.audit_sure))

				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressUtils=new ProgressUtils(TransferDetailActivity.this);
						progressUtils.show();
						order =1;
						MarketAPI.getRequest(getApplicationContext(),TransferDetailActivity.this,"/eidpws/scm/transfer/order/",transferOrder.getId()+"/audit");
					}
				}).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	/**
	 * 撤审
	 */
	private void cancelAudit(){
		// Same flow as audit, but with the "/cancelAudit" suffix; order 1 makes onSuccess read it
		// like an audit reply.
		new PromptDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.cancelaudit_sure))

				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressUtils=new ProgressUtils(TransferDetailActivity.this);
						progressUtils.show();
						order =1;
						MarketAPI.getRequest(getApplicationContext(),TransferDetailActivity.this,"/eidpws/scm/transfer/order/",transferOrder.getId()+"/cancelAudit");
					}
				}).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onSuccess(String url, Object response) throws JSONException, Exception {
		if(progressUtils!=null){
			progressUtils.cancel();
		}

		if ("/eidpws/scm/transfer/order/".equals(url)) {
			switch (order){
				case 0: //获取详情
					// Case 0 replaces goodsList with the parsed parts, binds a new adapter and
					// recomputes the totals.
					goodsList =  (ArrayList) FastJsonUtils.getBeanList(response.toString(),TransferOrderPart.class);
					findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
					adapter = new TransferGoodsListAdapter(getApplicationContext(), goodsList);
					listView.setAdapter(adapter);
					getPriceSum();
					break;
				case 1: //审核
				case 3: //驳回
					JSONObject jsonObject = new JSONObject(response.toString());
					// On success this sets result 1 unless opened from a push, then finishes; the
					// server message is shown as a toast either way.
					if(jsonObject.getBoolean("status")){
						if(!isPush) {
							setResult(1);
						}
						finish();
					}
					Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
					break;
				case 2: // 推送消息
					// Case 2 stores the fetched order; initView then sets order to 0 and requests
					// its goods lines.
					transferOrder = FastJsonUtils.getSingleBean(response.toString(),TransferOrder.class);
					initView();
					break;
			}
		} else if ("/eidpws/scm/transfer/inform/".equals(url)) {
				// Both send-out and receive replies finish with result 3 on success.
				JSONObject jsonObject = new JSONObject(response.toString());
				if (jsonObject.getBoolean("status")) {
					setResult(3);
					finish();
				}
				Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
		}else if ("/eidpws/office/approveTask/".equals(url)) {
			// Approve, task-list reject and transmit replies all show the message first, then
			// finish with result 107 on success.
			JSONObject jsonObject = new JSONObject(response.toString());
			Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
			if(jsonObject.getBoolean("status")){
				setResult(107);
				finish();
			}
		}
	}

	@Override
	public void onError(String url, int errorcode, String error) {
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		Utils.makeEventToast(getApplicationContext(), error, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//仓库调拨
		if(requestCode==UPDATE_REQUEST&&resultCode==100&&data!=null){
			transferOrder = (TransferOrder) data.getSerializableExtra("transferOrder");
			// initView requests the lines again with order 0 and redoes the icons for the edited
			// status.
			initView();
			Intent intent = new Intent();
			intent.putExtra("transferOrder",transferOrder);
			setResult(2, intent);
		}else if(requestCode==UPDATE_REQUEST&&resultCode==200){
			setResult(1);
			finish();
		}else if(requestCode==COPY_REQUEST&&resultCode==1){
			setResult(3);
			finish();
		}
		//转交
		if(requestCode==400){
			// Runs only when the picker returned data; it reads empRecId and empName from its
			// extras.
			if (data != null) {
				Bundle bundle = data.getExtras();

				final String empRecId = bundle.getString("empRecId");
				final String empName = bundle.getString("empName");
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.dialog_reject, null);
				((TextView) layout.findViewById(R.id.title)).setText(getString(R.string.trans_to) + empName);
				// Unlike reject, the comment may be empty and is sent as is.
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
							String reason = ((EditText) layout.findViewById(R.id.et)).getText().toString();

							dialog.dismiss();
							progressUtils = new ProgressUtils(TransferDetailActivity.this);
							progressUtils.show();
							// The path uses approvalId rather than the order id, unlike the other
							// approval-task requests.
							MarketAPI.getRequest(getApplicationContext(), TransferDetailActivity.this, "/eidpws/office/approveTask/", approvalId + "/transmit?opDesc=" + Uri.encode(reason) + "&empId=" + empRecId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setContentView(layout).create().show();
			}
		}
	}
}
