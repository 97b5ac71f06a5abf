/*
 * Shows one purchase order passed in the launching intent, loads its part lines from the server,
 * and lets the user edit the order or act on its approval. onCreate reads the intent extras and
 * calls initView, which fills the header fields, starts the part-list request and picks which
 * toolbar and bottom buttons show from isApproval, taskCode, the edit permission and the numeric
 * status id. Taps in onClick open the timeline, approval-flow, edit or employee-picker screens, or
 * open dialogs that send audit, cancel-audit, approve, reject or transmit requests. Replies arrive
 * in onSuccess or onError, which route by the base path given to MarketAPI and by the shared order
 * field; successful actions set a result code and finish. onActivityResult takes the edited order
 * back from the update screen and reruns initView, or continues the transmit flow once an employee
 * is picked.
 */
package com.valtario.scm.ui;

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
import com.valtario.scm.adapter.PurchaseOrderPartListAdapter;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购订单详情页面
 */
public class PurchaseOrderDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener
{
	/**
	 * Request code for UpdatePurchaseOrderActivity; onActivityResult expects result 100 with the
	 * edited order, or 200, on which this screen finishes with result 1.
	 */
	private static final int UPDATE_REQUEST = 200; //从订单修改页面返回时用到
	/**
	 * Set from the intent in onCreate and replaced in onActivityResult after an edit; initView
	 * dereferences it without a null check, so the launching intent has to carry it.
	 */
	private PurchaseOrder purchaseOrder;
	private TextView priceSumTv;
	private SubListView listView;  //订单商品列表
	private PurchaseOrderPartListAdapter adapter; //订单商品列表
	/**
	 * Starts empty in initView and is replaced by the server's part list in onSuccess; it is also
	 * handed to the edit screen and summed by getPriceSum.
	 */
	private ArrayList<PurchaseOrderPart> goodsList; //保存商品实体的集合

	private boolean isApproval = false; // 是否为审批单
	/**
	 * True only for non-approval orders under status 20 when the edit limit is off or the user
	 * created the order; decides whether the right button opens the edit page or the approval
	 * flow.
	 */
	private boolean edit = false;  // 是否能编辑
	private PromptDialog alertDialog;
	/**
	 * Keeps from_activity only when it equals ApprovalTaskListActivity; any other value becomes an
	 * empty string.
	 */
	private String activity="";
	private String approvalId="";//审批待办任务ID
	/**
	 * 1 means a pending task. It is forced to 1 unless the launcher is ApprovalTaskListActivity,
	 * which supplies its own value (default -1); other values give the track and flow button
	 * layout.
	 */
	private int taskCode = -1;

	/**
	 * 0 while only the part list has been requested, 1 after audit, 2 after cancel audit;
	 * onSuccess checks it before applying a reply.
	 */
	private int order = 0;//区分当前请求

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchaseorder_detail_activity);
		// approvalId is used only by the transmit request; isApproval defaults to false, which
		// gives the edit layout.
		approvalId = getIntent().getStringExtra("approvalId");
		purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra("purchaseOrder");
		isApproval = getIntent().getBooleanExtra("isApproval", false);
		initView();
	}

	/**
	 * 方法描述：初始化界面
	 */
	private void initView()
	{
		activity = getIntent().getStringExtra("from_activity");
		// The same literal is both the expected from_activity value and the key of the int extra
		// read next.
		if (!TextUtils.isEmpty(activity) && ("ApprovalTaskListActivity").equals(activity)) {
			taskCode = getIntent().getIntExtra("ApprovalTaskListActivity",-1);
		} else {
			activity = "";  //接收到非法值则清空
			taskCode = 1;
		}

		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(purchaseOrder.getId());
		((TextView) findViewById(R.id.warehouse_tv)).setText(purchaseOrder.getWarehouseName());
		((TextView) findViewById(R.id.customer_tv)).setText(purchaseOrder.getVendorName());
		((TextView) findViewById(R.id.orderDate_tv)).setText(Utils.getDate(purchaseOrder.getOrderDate(), "yyyy-MM-dd"));
		((TextView) findViewById(R.id.status_tv)).setText(purchaseOrder.getStatusName());
		((TextView) findViewById(R.id.remark_tv)).setText(purchaseOrder.getRemark());
		((EditText) findViewById(R.id.delivery_time_et)).setText(Utils.getDate(purchaseOrder.getArriveDate(),"yyyy-MM-dd"));

		TextView rejectTv = (TextView) findViewById(R.id.rejectReason_tv);
		// Status 12 shows the reject reason row, whose text is kept in udf3.
		if("12".equals(purchaseOrder.getStatusId())){
			findViewById(R.id.rejectReason_line).setVisibility(View.VISIBLE);
			findViewById(R.id.rejectReason_rl).setVisibility(View.VISIBLE);
			rejectTv.setText(purchaseOrder.getUdf3());
		}else{
			findViewById(R.id.rejectReason_rl).setVisibility(View.GONE);
			findViewById(R.id.rejectReason_line).setVisibility(View.GONE);
		}

		priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
		goodsList = new ArrayList<>();
		listView = (SubListView) findViewById(R.id.list);
		// The part request is sent on every initView run, including after an edit; its reply is
		// applied in onSuccess only while order is still 0.
		progressUtils.show();
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/purchaseOrderPart/", purchaseOrder.getId()+"/find");
		ImageView imageView = (ImageView) findViewById(androidx.fragment.R.id.right);
		ImageView right1 = (ImageView) findViewById(R.id.right1);
		right1.setOnClickListener(this);
		imageView.setOnClickListener(this);
		ImageView right2 = (ImageView) findViewById(R.id.right2);
		right2.setOnClickListener(this);
		if (isApproval) {  //审批详情
			if (taskCode == 1) {//待处理：操作、跟踪、审批流程按钮
				imageView.setVisibility(View.VISIBLE);
				right1.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.oprea_btn_sel);
				right1.setImageResource(R.drawable.track_btn_sel);
				// Below 15 counts as pending approval, so only then is the approval-flow button
				// offered.
				if(Integer.parseInt(purchaseOrder.getStatusId()) < 15){ // 待审批
					right2.setImageResource(R.drawable.flow_btn_sel);
					right2.setVisibility(View.VISIBLE);
				}else{
					right2.setVisibility(View.GONE);
				}
			} else {
				imageView.setImageResource(R.drawable.track_btn_sel);
				imageView.setVisibility(View.VISIBLE);
				if(Integer.parseInt(purchaseOrder.getStatusId()) < 15){ // 待审批
					right1.setImageResource(R.drawable.flow_btn_sel);
					right1.setVisibility(View.VISIBLE);
				}else{
					right1.setVisibility(View.GONE);
				}
			}

			findViewById(R.id.audit_tv).setOnClickListener(this);
			findViewById(R.id.reject_tv).setOnClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.trans_tv).setOnClickListener(this);
		} else if (Integer.parseInt(purchaseOrder.getStatusId()) < 20) {//可编辑状态
			imageView.setImageResource(R.drawable.editor_btn_sel);
			imageView.setOnClickListener(this);
			// With the limit on and a user who is not the creator, edit stays false and the right
			// button is turned into a visible flow button below instead.
			if ("Y".equals(sp.getString("ORDER_UPDATE_LIMIT", "N"))) {//开启限制时只有创建人可编辑
				if(sp.getString("empId","").equals(purchaseOrder.getCreateEmp())){
					imageView.setVisibility(View.VISIBLE);
					edit = true;
				}
			}else{
				imageView.setVisibility(View.VISIBLE);
				edit = true;
			}

			if(edit){
				if (Integer.parseInt(purchaseOrder.getStatusId()) < 15) {
					right1.setImageResource(R.drawable.flow_btn_sel);
					right1.setVisibility(View.VISIBLE);
				}else{
					right1.setVisibility(View.GONE);
				}
			}else{
				imageView.setImageResource(R.drawable.flow_btn_sel);
				imageView.setVisibility(View.VISIBLE);
			}
		}
		try{
			Integer.parseInt(purchaseOrder.getSourceType());
		}catch (NumberFormatException e){
			e.printStackTrace();
		}

		// A non-numeric status id leaves status at 0, so neither bottom action appears.
		int status = 0;
		try
		{
			status = Integer.parseInt(purchaseOrder.getStatusId());
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		switch (status)
		{
			// Status 15 offers audit and status 20 offers cancel audit; both ask for confirmation
			// before sending.
			case 15:
				findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
				findViewById(R.id.bottom_audit_tv).setVisibility(View.VISIBLE);
				findViewById(R.id.bottom_audit_tv).setOnClickListener(this);
				break;
			case 20:
				findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
				findViewById(R.id.cancel_audit_tv).setVisibility(View.VISIBLE);
				findViewById(R.id.cancel_audit_tv).setOnClickListener(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nav_btn_back: //返回
				finish();
				break;
			// One view with three roles matching initView: operation menu toggle for a pending
			// task, timeline for other approvals, and edit or flow for ordinary views.
			case androidx.fragment.R.id.right:
				if (isApproval) {
					if (taskCode == 1) {
						// ll is the operation menu holding the audit, reject, cancel and transmit
						// buttons; each of those hides it again.
						if (findViewById(R.id.ll).getVisibility() == View.GONE) {
							findViewById(R.id.ll).setVisibility(View.VISIBLE);
						} else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
							findViewById(R.id.ll).setVisibility(View.GONE);
						}
					} else {
						Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
						intent.putExtra("id", purchaseOrder.getId());
						startActivity(intent);
					}
				} else {
					if(edit){//编辑图标
						Intent it = new Intent(getApplicationContext(), UpdatePurchaseOrderActivity.class);
						it.putExtra("purchaseOrder", purchaseOrder);
						it.putExtra("goodsList", goodsList);
						// The edited order comes back through onActivityResult under
						// UPDATE_REQUEST.
						startActivityForResult(it, UPDATE_REQUEST);
					}else{      //审批流程
						Intent intent = new Intent(getApplicationContext(),ApproveFlowActivity.class);
						intent.putExtra("id",purchaseOrder.getId());
						startActivity(intent);
					}
				}

				break;
			case R.id.right1:  //右1
				// A pending approval (taskCode 1) gave this button the track icon. Otherwise it has
				// the flow icon below 15, so the target follows the same threshold.
				if(!(isApproval && taskCode == 1) && Integer.parseInt(purchaseOrder.getStatusId()) < 15){
					Intent intent = new Intent(getApplicationContext(),ApproveFlowActivity.class);
					intent.putExtra("id",purchaseOrder.getId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
					intent.putExtra("id", purchaseOrder.getId());
					startActivity(intent);
				}

				break;
			case R.id.right2:  //右2
				// Repeats the threshold from initView, where this button is shown only for a
				// pending task below 15.
				if(Integer.parseInt(purchaseOrder.getStatusId()) < 15){ // 待审批
					Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
					intent.putExtra("id", purchaseOrder.getId());
					startActivity(intent);
				}

				break;
			case R.id.audit_tv: //审批按钮
				findViewById(R.id.ll).setVisibility(View.GONE);
				audit_two();
				break;
			case R.id.reject_tv: //驳回按钮
				findViewById(R.id.ll).setVisibility(View.GONE);
				reject();
				break;
			case R.id.btn_cancel: //取消
				findViewById(R.id.ll).setVisibility(View.GONE);
				break;
			case R.id.cancel_audit_tv: //取消审批
				cancelAudit();
				break;
			case R.id.bottom_audit_tv: //审批
				audit();
				break;
			case R.id.trans_tv:  //转发审批
				findViewById(R.id.ll).setVisibility(View.GONE);
				Intent intent = new Intent(getApplicationContext(), EmpListActivity.class);
				// 400 is matched in onActivityResult, which reads the picked employee and asks for
				// a note before transmitting.
				startActivityForResult(intent, 400);
				break;
		}
	}

	/**
	 * Order id sent as the body argument of the audit and cancel-audit post requests.
	 */
	String getJSONID() {
		return purchaseOrder.getId();
	}

	/* 审批两个参数 方法 */
	private void audit_two() {
		// The reject dialog layout is reused for approving; the hint and the empty-text fallback
		// both use the agree string, so a blank note still sends that text.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dialog_reject, null);
		final EditText editText = (EditText) layout.findViewById(R.id.et);
		editText.setHint(getString(R.string.agree));
		alertDialog = new PromptDialog.Builder(this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							String text = editText.getText().toString();
							if (TextUtils.isEmpty(text)) {
								text = getString(R.string.agree);
							}
							dialog.dismiss();
							progressUtils.show();
							// audit_two sends approvalTypeId 10 and reject sends 20 to the same
							// path; Uri.encode keeps the free-text note from breaking the query
							// string.
							MarketAPI.getRequest(getApplicationContext(), PurchaseOrderDetailActivity.this, "/eidpws/office/approveTask/", purchaseOrder.getId() + "/approval?opDesc=" + Uri.encode(text) + "&approvalTypeId=10");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setContentView(layout)
				.create();
		alertDialog.show();
	}
	/* 审批方法 */
	private void audit() {
		new PromptDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.audit_sure))
				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// A fresh ProgressUtils bound to this activity replaces the shared
						// instance before it is shown.
						progressUtils = new ProgressUtils(PurchaseOrderDetailActivity.this);
						progressUtils.show();
						// order is set before the request so onSuccess accepts the vanwardOrder
						// reply.
						order = 1;
						MarketAPI.postRequest(getApplicationContext(), PurchaseOrderDetailActivity.this, getJSONID(), "/eidpws/scm/vanwardOrder","/audit");
					}
				})
				.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	/*  取消审批 */
	private void cancelAudit() {
		new PromptDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.cancelaudit_sure))
				.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						progressUtils = new ProgressUtils(PurchaseOrderDetailActivity.this);
						progressUtils.show();
						// order 2 lets onSuccess accept the cancel-audit reply, which shares the
						// vanwardOrder path with audit.
						order = 2;
						MarketAPI.postRequest(getApplicationContext(), PurchaseOrderDetailActivity.this, getJSONID(), "/eidpws/scm/vanwardOrder","/cancelAudit");
					}
				})
				.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();

	}

	/**
	 * 方法描述：驳回原因
	 */
	private void reject() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dialog_reject, null);
		alertDialog = new PromptDialog.Builder(this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							String text = ((EditText) layout.findViewById(R.id.et)).getText().toString();
							// Blank or whitespace-only reasons are refused: dismiss is not called
							// and a toast repeats the reject-reason prompt.
							if (text == null || text.trim().equals("")) {
								Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
							} else {
								dialog.dismiss();
								progressUtils.show();
								MarketAPI.getRequest(getApplicationContext(), PurchaseOrderDetailActivity.this, "/eidpws/office/approveTask/", purchaseOrder.getId() + "/approval?opDesc=" + Uri.encode(text) + "&approvalTypeId=20");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setContentView(layout)
				.create();
		alertDialog.show();
	}


	/**
	 * 方法描述：商品和
	 */
	private void getPriceSum(){
		Double priceSum = 0.00;
		for(PurchaseOrderPart item : goodsList){
			priceSum = priceSum + Utils.getDouble(item.getUnitValue().multiply(item.getQtyPlan()));
		}
		priceSumTv.setText(getString(R.string.total_money) + priceSum);
	}

	@Override
	public void onSuccess(String url, Object data) throws JSONException, Exception {
		// One progress instance serves every request, so it is cancelled first on any reply.
		if (progressUtils != null) progressUtils.cancel();
		// Replies are routed by the base path strings passed to MarketAPI above, not by the full
		// address with the id.
		if ("/eidpws/scm/vanwardOrder".equals(url)) { //审批
			if (order == 1 || order == 2) {
				JSONObject objects = new JSONObject(data.toString());
				Utils.makeEventToast(getApplicationContext(), objects.get("msg").toString(), false);
				// The reply carries msg, which is toasted, and a boolean status; only true
				// finishes with result 1.
				boolean isstates = objects.getBoolean("status");
				if (isstates) {
					setResult(1, new Intent());
					finish();
				}
			}
		}else if("/eidpws/scm/purchaseOrderPart/".equals(url)){ //订单商品
			if (order == 0) {
				goodsList = (ArrayList<PurchaseOrderPart>)FastJsonUtils.getBeanList(data.toString(),PurchaseOrderPart.class);
				findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
				// Status 10 builds the adapter in its add mode; other statuses use the plain
				// constructor.
				if("10".equals(purchaseOrder.getStatusId())){
					adapter = new PurchaseOrderPartListAdapter(getApplicationContext(),goodsList,"add");
				}else{
					adapter = new PurchaseOrderPartListAdapter(getApplicationContext(),goodsList);
				}
				listView.setAdapter(adapter);
				// The total is recomputed only after the list arrives, so it reflects the server
				// lines.
				getPriceSum();
			}
		}else if ("/eidpws/office/approveTask/".equals(url)) {  //审批任务
			JSONObject objects = new JSONObject(data.toString());
			Utils.makeEventToast(getApplicationContext(), objects.get("msg").toString(), false);
			boolean isstates = objects.getBoolean("status");
			if (isstates) {
				// Approve, reject and transmit replies all land here and finish with result 107.
				setResult(107);
				finish();
			}
		}
	}

	@Override
	public void onError(String url, int statusCode, final String error) {
		// A failed request only hides progress and toasts the error; order and the screen stay as
		// they were.
		if (progressUtils != null) progressUtils.cancel();
		Utils.makeEventToast(this.getApplicationContext(), error, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 with data carries the edited order: initView rebuilds the header and buttons
		// and reloads the parts, and result 2 with the new order is set for the caller.
		if (requestCode == UPDATE_REQUEST && resultCode == 100 && data != null) {
			purchaseOrder = (PurchaseOrder) data.getSerializableExtra("purchaseOrder");
			initView();
			Intent intent = new Intent();
			intent.putExtra("purchaseOrder",purchaseOrder);
			setResult(2, intent);
		} else if (requestCode == UPDATE_REQUEST && resultCode == 200) {
			setResult(1);
			finish();
		}
		// Comes from the employee picker opened by trans_tv.
		if ( requestCode == 400){
			if(data!=null){
				Bundle bundle = data.getExtras();
				final String empRecId = bundle.getString("empRecId");
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = layoutInflater.inflate(R.layout.dialog_reject, null);
				// The layout's own title view names the target employee, while the builder title
				// still uses the reject-reason string.
				TextView titleTv = (TextView) layout.findViewById(androidx.media.R.id.title);
				titleTv.setText(getString(R.string.trans_to) + bundle.getString("empName"));
				new PromptDialog.Builder(this)
						.setTitle(getString(R.string.reject_reason))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									String text = ((EditText) layout.findViewById(R.id.et)).getText().toString();
									dialog.dismiss();
									progressUtils = new ProgressUtils(PurchaseOrderDetailActivity.this);
									progressUtils.show();
									// Transmit uses approvalId from the launching intent, not the
									// order id, with the picked employee's empRecId as empId; an
									// empty note is sent as is.
									MarketAPI.getRequest(getApplicationContext(), PurchaseOrderDetailActivity.this, "/eidpws/office/approveTask/", approvalId + "/transmit?opDesc=" + Uri.encode(text) + "&empId=" + empRecId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.setContentView(layout)
						.create()
						.show();
			}
		}
	}

}
