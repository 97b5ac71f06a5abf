/*
 * Shows one sales order awaiting approval and lets the user approve, reject or transfer it. The
 * order arrives either serialized in the launching intent or, when isPush is set, fetched by order
 * number from the sales-order endpoint. Either way initView fills the screen and then requests the
 * order's part list. The shared field order tells onSuccess which kind of sales-order response is
 * arriving, so it must be set before each request to that URL. Approve, reject and transfer each
 * open a text dialog and then call the approve-task endpoint; a success response there sets a
 * result and closes the screen.
 */
package com.valtario.office.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;
import com.valtario.scm.ui.OrderTimelineActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, API callback and image-grid callback, so every tap,
 * network response and photo tap comes back into this instance and its shared fields.
 */
public class ApprovalDetailActivity extends BaseActivity implements
		View.OnClickListener, ApiAsyncTask.ApiRequestListener, ImageGridAdapter.IOnItemClick {

	/**
	 * Request-kind selector read by onSuccess only for the sales-order URL: 0 parses a full order,
	 * 1 parses the part list, 2 and 3 read an audit or reject result; any other value falls to the
	 * default branch and is ignored.
	 */
	private int order = 0;
	/**
	 * Filled from the employee picker's result in onActivityResult and sent as the empId parameter
	 * of the transmit request.
	 */
	private String empRecId = "";
	final static int ACTION_ORDER_DETAIL = 1;
	final static int ACTION_SALES_AUDIT = 2;
	final static int ACTION_SALES_REJECT = 3;

	private SalesOrder salesOrder = null;
	/**
	 * When true the order is loaded over the network, and a successful audit or reject on the
	 * sales-order branch finishes without setting a result.
	 */
	private boolean isPush = false;
	/**
	 * Taken from the intent and used only in the transmit path; the approve and reject requests
	 * are keyed by the order id instead.
	 */
	private String approvalId;
	private ArrayList<SalesOrderPart> salesOrderPartList = null;
	/**
	 * Each entry holds "type" set to "net" and "url" set to a photo address; list positions match
	 * grid positions and the whole list is passed to the image viewer.
	 */
	private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
	private String activity = "";

	/**
	 * 1 selects the three-icon layout whose first icon toggles the action panel; any other value
	 * selects the two-icon layout, and -1 is the value before initView runs or when the task-list
	 * extra is missing.
	 */
	private int taskCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);

		isPush = getIntent().getBooleanExtra("isPush", false);
		approvalId = getIntent().getStringExtra("approvalId");
		// In the push path initView runs only after the fetched order parses; when orderNo is
		// absent no request is made and the screen is never filled.
		if (isPush) {
			String orderNo = getIntent().getStringExtra("orderNo");
			if (orderNo != null) {
				progressUtils = new ProgressUtils(this);
				progressUtils.show();
				// Set before the request so onSuccess parses the body as a single SalesOrder and
				// then calls initView.
				order = 0;
				MarketAPI.getRequest(getApplicationContext(), this,
						"/eidpws/scm/salesOrder/", orderNo + "/findOrder");
			}
		} else {
			// initView dereferences salesOrder throughout, so the non-push launcher must supply
			// this extra.
			salesOrder = (SalesOrder) getIntent().getSerializableExtra(
					"salesOrder");
			initView();
		}

	}

	private void initView() {
		activity = getIntent().getStringExtra("from_activity");
		// Example: from_activity "ApprovalTaskListActivity" with an int extra of 2 gives taskCode
		// 2, and with no extra gives -1; an empty or any other value is reset to "" and gives
		// taskCode 1.
		if (TextUtils.isEmpty(activity)) {
			activity = "";
			taskCode = 1;
		} else if("ApprovalTaskListActivity".equals(activity)){
			taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
		}else {
			activity = "";
			taskCode = 1;
		}
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		findViewById(R.id.print_rl).setVisibility(View.GONE);
		findViewById(R.id.print_line).setVisibility(View.GONE);
		findViewById(R.id.photo).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title))
				.setText(salesOrder.getId());
		((TextView) findViewById(R.id.orderType_et)).setText(salesOrder
				.getOrderType());
		((TextView) findViewById(R.id.paymentType_et)).setText(salesOrder
				.getReceiveTypeName());
		((TextView) findViewById(R.id.delivery_area_et)).setText(salesOrder
				.getReceiveArea());
		((TextView) findViewById(R.id.custom_name_tv)).setText(salesOrder
				.getBuyerName());
        // Tapping the customer name opens CustomerDetailActivity with the buyer id, and the orange
        // colour marks it as tappable.
        findViewById(R.id.custom_name_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.custom_name_tv)).setTextColor(getResources().getColor(R.color.orange));
		findViewById(R.id.accountBalance_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.accountBalance_line).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.accountBalance_tv)).setText(Utils
				.getBigDecimalToString(salesOrder.getAccountBalance()));
		((TextView) findViewById(R.id.contact_tv)).setText(salesOrder
				.getReceiverName());
		((TextView) findViewById(R.id.contact_phone_tv)).setText(TextUtils.isEmpty(salesOrder.getReceiverTel())?
				salesOrder.getReceiverPhone():salesOrder
				.getReceiverPhone() + "/" + salesOrder.getReceiverTel());
		((TextView) findViewById(R.id.address)).setText(salesOrder
				.getReceiverAddress()!=null?salesOrder
				.getReceiverAddress().replace(",", ""):"");
		((TextView) findViewById(R.id.biling_staff_tv)).setText(salesOrder
				.getAssistant1());
		((TextView) findViewById(R.id.order_time_tv)).setText(Utils.getDate(
				salesOrder.getOrderDate(), "yyyy-MM-dd"));
		((TextView) findViewById(R.id.delivery_time_tv)).setText(Utils.getDate(
				salesOrder.getRequireArriveDate(), "yyyy-MM-dd"));
		((TextView) findViewById(R.id.order_total_tv)).setText(Utils
				.getBigDecimalToString(salesOrder.getPriceSum()));
		((TextView) findViewById(R.id.sales_shop_tv)).setText(salesOrder
				.getOrgName());
		((TextView) findViewById(R.id.received_money_tv)).setText(Utils
				.getBigDecimalToString(salesOrder.getPromotionValueSum()));
		((TextView) findViewById(R.id.advance_eceiveValue_tv))
				.setText(salesOrder.getWarehouseName());
		((TextView) findViewById(R.id.note_tv)).setText(salesOrder.getRemark());
		// Buyer debt is shown when both balances are present and the advance is above zero, or
		// else when the order type id is "30" or an account id is set; otherwise the field keeps
		// its layout text.
		if (salesOrder.getBuyerSumBalance() != null
				&& salesOrder.getAdvanceReceiveValue() != null
				&& salesOrder.getAdvanceReceiveValue().compareTo(BigDecimal.ZERO) > 0) {
			((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerDebt()));
		}else if("30".equals(salesOrder.getOrderTypeId()) || !TextUtils.isEmpty(salesOrder.getAccountId())){
			((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerDebt()));
		}
		// An empty status name hides the label instead of showing a blank one.
		if (TextUtils.isEmpty(salesOrder.getStatusName())) {
			findViewById(R.id.order_state_tv).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.order_state_tv)).setText(salesOrder
					.getStatusName());
		}
		// The transit-warehouse row starts hidden and is revealed only for order type id "50".
		if ("50".equals(salesOrder.getOrderTypeId())) {
			findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.transitWarehouse_line).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.transitWarehouse_tv))
					.setText(salesOrder.getTransitWarehouseName());
		}

		((TextView) findViewById(R.id.deliveryType_et)).setText(salesOrder
				.getDeliveryTypeName());

		CheckBox needInstall_cb = (CheckBox) findViewById(R.id.needInstall_cb);
		CheckBox subscribeDispatch_cb = (CheckBox) findViewById(R.id.subscribeDispatch_cb);
		// Each box mirrors a "Y" flag, and both are disabled afterwards so they are display-only.
		if ("Y".equals(salesOrder.getNeedInstall())) {
			needInstall_cb.setChecked(true);
		} else {
			needInstall_cb.setChecked(false);
		}
		needInstall_cb.setEnabled(false);
		if ("Y".equals(salesOrder.getSubscribeDispatch())) {
			subscribeDispatch_cb.setChecked(true);
		} else {
			subscribeDispatch_cb.setChecked(false);
		}
		subscribeDispatch_cb.setEnabled(false);

		((EditText) findViewById(R.id.advanceReceiveValue_et)).setText(Utils
				.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));
		((EditText) findViewById(R.id.amount_receivable_et)).setText(Utils
				.getBigDecimalToString(salesOrder.getFreight()));
		((EditText) findViewById(R.id.account_et)).setText(salesOrder
				.getAccountName());

		((TextView) findViewById(R.id.billNo_tv))
				.setText(salesOrder.getInvoiceNo());
		((TextView) findViewById(R.id.receiptsNo_tv))
				.setText(salesOrder.getTicketNo());
		((TextView) findViewById(R.id.installNo_tv))
				.setText(salesOrder.getInstallNo());
		TextView returnInfo = (TextView) findViewById(R.id.return_reason);
		// The return row is shown with the reject reason only for status id "12" and hidden for
		// every other status.
		if ("12".equals(salesOrder.getStatusId())) {
			findViewById(R.id.return_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.return_line).setVisibility(View.VISIBLE);
			returnInfo.setText(salesOrder.getRejectReason());
		} else {
			findViewById(R.id.return_rl).setVisibility(View.GONE);
			findViewById(R.id.return_line).setVisibility(View.GONE);
		}
		// 将照片地址添加到数组
		String[] picStr = {salesOrder.getPhoto1(), salesOrder.getPhoto2(), salesOrder.getPhoto3(),
				salesOrder.getPhoto4(), salesOrder.getPhoto5() };
		// Null and empty photo fields are skipped, so photos 1 and 3 set gives two paths in that
		// order, at positions 0 and 1.
		List<String> paths = new ArrayList<String>();
		for(int i=0;i<picStr.length;i++){
			if(!TextUtils.isEmpty(picStr[i])){
				paths.add(picStr[i]);
			}
		}

		// Each path is wrapped in a map tagged "net" so the grid adapter and the image viewer
		// share one list shape.
		for (int i = 0; i < paths.size(); i++) {
			String photoPath = paths.get(i);
			HashMap<String, String> imageMap = new HashMap<String, String>();
			imageMap.put("type", "net");
			imageMap.put("url", photoPath);
			pathLists.add(imageMap);
		}
		GridView allPic = (GridView) findViewById(R.id.allPic);
		// The grid stays hidden when no photo is set.
		if (pathLists.size() >= 1) {
			allPic.setVisibility(View.VISIBLE);
			allPic.setAdapter(new ImageGridAdapter(this, pathLists, this, false));
		} else {
			allPic.setVisibility(View.GONE);
		}

		// With taskCode 1 the icons are: right for operations, right1 for tracking, right2 for the
		// flow view; otherwise right is tracking and right1 is the flow view. The status id must
		// be an integer string because Integer.parseInt throws on anything else.
		ImageView icon_right = (ImageView) findViewById(R.id.right);
		ImageView icon_right1 = (ImageView) findViewById(R.id.right1);
		ImageView icon_right2 = (ImageView) findViewById(R.id.right2);
		icon_right2.setOnClickListener(this);
		if (taskCode == 1) {
			icon_right.setVisibility(View.VISIBLE);
			icon_right1.setVisibility(View.VISIBLE);
			icon_right.setImageResource(R.drawable.oprea_btn_sel);
			icon_right1.setImageResource(R.drawable.track_btn_sel);
			int statusInt = Integer.parseInt(salesOrder.getStatusId());
			// The flow icon appears only below status 15; for example status 10 shows it and
			// status 20 hides it.
			if (statusInt < 15) {
				icon_right2.setImageResource(R.drawable.flow_btn_sel);
				icon_right2.setVisibility(View.VISIBLE);
			} else {
				icon_right2.setVisibility(View.GONE);
			}

		} else {
			icon_right.setImageResource(R.drawable.track_btn_sel);
			icon_right.setVisibility(View.VISIBLE);
			int statusInt = Integer.parseInt(salesOrder.getStatusId());
			if (statusInt < 15) {
				icon_right1.setImageResource(R.drawable.flow_btn_sel);
				icon_right1.setVisibility(View.VISIBLE);
			} else {
				icon_right1.setVisibility(View.GONE);
			}
		}

		icon_right1.setOnClickListener(this);
		icon_right.setOnClickListener(this);


		// Set before the part-list request so onSuccess builds the product list; an order id X
		// gives the path "X/find".
		order = 1;
		StringBuffer sbUrl = new StringBuffer(2);
		sbUrl.append(salesOrder.getId()).append("/find");
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/scm/salesOrder/", sbUrl.toString());

		// These buttons sit in the action panel ll that the operations icon opens.
		findViewById(R.id.showmore_rl).setOnClickListener(this);
		findViewById(R.id.audit_tv).setOnClickListener(this);
		findViewById(R.id.reject_tv).setOnClickListener(this);
		findViewById(R.id.trans_tv).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.showmore_rl:
			// The more-info section toggles between hidden and visible, and the arrow icon is
			// swapped to match.
			if (findViewById(R.id.moreInfo).getVisibility() == View.GONE) {
				findViewById(R.id.moreInfo).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.showmore_iv))
						.setImageResource(R.drawable.showmore_iv_click);
			} else if (findViewById(R.id.moreInfo).getVisibility() == View.VISIBLE) {
				findViewById(R.id.moreInfo).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.showmore_iv))
						.setImageResource(R.drawable.showmore_iv_normal);
			}
			break;
		//客户详情
		case R.id.custom_name_tv:
			intent = new Intent(getApplicationContext(), CustomerDetailActivity.class);
			intent.putExtra("customerId", salesOrder.getBuyerId());
			startActivity(intent);
			break;

			// Each panel action hides ll first, so the panel is closed behind the dialog or picker
			// that follows.
			case R.id.audit_tv:
				//确定
				findViewById(R.id.ll).setVisibility(View.GONE);
				audit_two();
				break;
			case R.id.reject_tv:
				//驳回
				findViewById(R.id.ll).setVisibility(View.GONE);
				reject();
				break;
			case R.id.trans_tv:
				//转交
				findViewById(R.id.ll).setVisibility(View.GONE);
				intent = new Intent(getApplicationContext(), EmpListActivity.class);
				// Request code 400 is the only code onActivityResult acts on, and it then opens
				// the transfer dialog.
				startActivityForResult(intent, 400);
				break;
				case R.id.btn_cancel:
					//取消
					findViewById(R.id.ll).setVisibility(View.GONE);
					break;




			case R.id.right:
			// With taskCode 1 this icon toggles the action panel; in the other layout it is the
			// tracking icon and opens the timeline.
			if (taskCode == 1) {
				if (findViewById(R.id.ll).getVisibility() == View.GONE) {
					findViewById(R.id.ll).setVisibility(View.VISIBLE);
					// Returning here ends onClick the same way as the break below.
					return;
				} else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
					findViewById(R.id.ll).setVisibility(View.GONE);

				}
			} else {
				intent = new Intent(getApplicationContext(),
						OrderTimelineActivity.class);
				intent.putExtra("id", salesOrder.getId());
				startActivity(intent);
			}
			break;
		case R.id.right1:
			// This handler is shared by both layouts. For taskCode 1 it is the track button and opens
			// the timeline. Otherwise, below status 15 it opens the approval flow, else the timeline.
			int status = Integer.parseInt(salesOrder.getStatusId());

			if (taskCode != 1 && status < 15) {
				intent = new Intent(getApplicationContext(),
						ApproveFlowActivity.class);
				intent.putExtra("id", salesOrder.getId());
				startActivity(intent);
			} else {
				intent = new Intent(getApplicationContext(),
						OrderTimelineActivity.class);
				intent.putExtra("id", salesOrder.getId());
				startActivity(intent);

			}
			break;
		case R.id.right2:
			// right2 is shown only in the taskCode 1 layout below status 15, and the status is
			// checked again before opening the flow view.
			int status1 = Integer.parseInt(salesOrder.getStatusId());

			if (status1 < 15) {
				intent = new Intent(getApplicationContext(),
						ApproveFlowActivity.class);
				intent.putExtra("id", salesOrder.getId());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens an approval dialog whose reason field is hinted with the agree text. Blank input is
	 * replaced by that same text, so every approval sends an opDesc. It reuses the existing
	 * progressUtils rather than creating one. The response comes back on the approve-task URL, so
	 * onSuccess handles it in that branch whatever order holds.
	 */
	private void audit_two() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_reject,
				null);
		final EditText editText = (EditText) layout.findViewById(R.id.et);
		editText.setHint(getString(R.string.agree));
		new PromptDialog.Builder(this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}


						})
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							String approvalReason = editText.getText().toString();
							// A blank reason defaults to the agree text instead of blocking
							// submission, unlike reject.
							if (TextUtils.isEmpty(approvalReason)) {
								approvalReason = getString(R.string.agree);
							}
							dialog.dismiss();
							progressUtils.show();
							order = 1;
							// Example: order id X and reason "ok" give
							// "X/approval?opDesc=ok&approvalTypeId=10", with the reason
							// URL-encoded as UTF-8.
							MarketAPI.getRequest(getApplicationContext(), ApprovalDetailActivity.this,
									"/eidpws/office/approveTask/", salesOrder.getId() + "/approval?opDesc="
											+ URLEncoder.encode(approvalReason, "UTF-8") + "&approvalTypeId=10");

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				})
				.setContentView(layout).create().show();
	}

    /**
     * Opens a reject dialog that requires a reason and sends it with approvalTypeId 20 under the
     * order id.
     */
    private void reject() {

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject,
                null);

        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }


                        })
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            String dialogStr = ((EditText) layout
                                    .findViewById(R.id.et)).getText().toString();
                            // When Utils.isEmpty reports the text empty, a toast repeats the
                            // prompt and the dialog stays open, so no request is sent.
                            if (Utils.isEmpty(dialogStr)) {
                                Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                progressUtils = new ProgressUtils(ApprovalDetailActivity.this);
                                progressUtils.show();
                                // The response still arrives on the approve-task URL, so onSuccess
                                // handles it in that branch, not in the sales-order switch.
                                order = ACTION_SALES_REJECT;
                                MarketAPI.getRequest(getApplicationContext(), ApprovalDetailActivity.this,
                                        "/eidpws/office/approveTask/", salesOrder.getId() + "/approval?opDesc="
                                                + URLEncoder.encode(dialogStr, "UTF-8") + "&approvalTypeId=20");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setContentView(layout).create().show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the employee picker's result is handled, and a cancelled picker returns no data, so
		// nothing happens.
		if (requestCode == 400 && data != null) {
			Bundle bunlde = data.getExtras();
			empRecId = bunlde.getString("empRecId");
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_reject,
					null);
			TextView title = (TextView) layout.findViewById(R.id.title);
			// The dialog's own title text names the chosen employee, while the builder title
			// reuses the reject-reason string.
			title.setText(getString(R.string.trans_to)
					+ bunlde.getString("empName"));
			new PromptDialog.Builder(this)
					.setTitle(getString(R.string.reject_reason))
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}


							})
					.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								// The transfer description may be empty; unlike reject it is not
								// checked.
								String dialogStr = ((EditText) layout
										.findViewById(R.id.et)).getText().toString();
								progressUtils = new ProgressUtils(ApprovalDetailActivity.this);
								progressUtils.show();
								// The transfer is keyed by approvalId rather than the order id;
								// for example approvalId A, text "t" and employee E give
								// "A/transmit?opDesc=t&empId=E".
								MarketAPI.getRequest(getApplicationContext(), ApprovalDetailActivity.this,
										"/eidpws/office/approveTask/", approvalId
										+ "/transmit?opDesc=" + URLEncoder.encode(dialogStr, "UTF-8") + "&empId="
										+ empRecId);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					})
					.setContentView(layout).create().show();
		}
	}

	/**
	 * The progress indicator is cancelled first so it never outlives a response. Dispatch is by
	 * URL first and then, for sales-order responses, by order.
	 */
	@Override
	public void onSuccess(String url, Object result) throws JSONException,
			Exception {
		if (progressUtils != null)
			progressUtils.cancel();
		if ("/eidpws/scm/salesOrder/".equals(url)) {
			switch (order) {
			case 0:
				salesOrder = FastJsonUtils.getSingleBean(result.toString(),
						SalesOrder.class);
				// If the order body does not parse to a bean, the screen stays unfilled.
				if (salesOrder != null) {
					initView();
				}
				break;
			case 1:
				if (result != null) {
					salesOrderPartList = (ArrayList<SalesOrderPart>) FastJsonUtils
							.getBeanList(result.toString(),
									SalesOrderPart.class);

					// An empty part list leaves the list and its divider hidden.
					if (salesOrderPartList.size() == 0) {
						return;
					}

					SubListView listView = (SubListView) findViewById(R.id.list);
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.line).setVisibility(View.VISIBLE);
					ProductListViewAdapter productListViewAdapter = new ProductListViewAdapter(
							getApplicationContext(), salesOrderPartList, true,false,true);
					listView.setAdapter(productListViewAdapter);

				}
				break;
			case ACTION_SALES_AUDIT:
			case ACTION_SALES_REJECT:
				// The audit or reject body must carry "msg" and "status", and a missing field
				// throws JSONException out of onSuccess. A true status finishes the screen, with
				// result code 1 when the screen was not opened from a push.
				JSONObject jsonObjAudi = new JSONObject(result.toString());
				Utils.makeEventToast(getApplicationContext(), jsonObjAudi.get(
						"msg").toString(), false);

				if (jsonObjAudi.getBoolean("status")) {
					if (!isPush) {
						setResult(1, new Intent());
					}
					finish();

				}

				break;
			default:
				break;
			}
		} else if ("/eidpws/office/approveTask/".equals(url)) {
			// Every approve, reject and transfer response lands here; the message is toasted, and
			// a true status returns result code 107 to the launcher and closes the screen.
			JSONObject jsonObj = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jsonObj.get("msg")
					.toString(), false);
			if (jsonObj.getBoolean("status")) {
				setResult(107);
				finish();
			}
		}
	}

	@Override
	public void onError(String url, int errorCode, String msg) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Error code 1085 shows the server message in a dialog that stays until dismissed; every
		// other error is a short toast.
		if(errorCode==1085){
			DialogFactory.newDailogObject(this, msg).show();
		}else {
			Utils.makeEventToast(getApplicationContext(), msg, false);
		}
	}

	@Override
	public void imgClick(int position) {
		// The viewer gets the tapped entry's url and type plus the full list and position, so it
		// can page from the tapped photo.
		Intent intent = new Intent(getApplicationContext(),
				ShowImageActivity.class);
		intent.putExtra("picpath", pathLists.get(position).get("url"));
		intent.putExtra("type", pathLists.get(position).get("type"));
		intent.putExtra("position", position);
		intent.putExtra("pathLists", pathLists);
		startActivity(intent);
	}

	@Override
	public void deleteImgClick(int position) {
	}

}
