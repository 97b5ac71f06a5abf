/*
 * Shows one outbound order's header and parts, lets the user attach serial numbers to the parts,
 * and posts the outbound to the server. onCreate reads the order from the intent, initView fills
 * the header and requests the part list, and getData loads the offline scan models that the part
 * reply is matched against. After that, camera scans, the SN editor and the offline-data picker
 * change the parts, the per-part SN lists in snMap and the shown total through onActivityResult.
 * The save-SN and partial-outbound requests then send those values. Every server reply arrives in
 * onSuccess, which dispatches on the request path, and a Bluetooth printer prints receiver labels.
 */
package com.valtario.common.out_ine;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.OutScanAndBluetoothActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.out_ine.adapter.OutLineboundOrderPartListAdapter;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.OutboundOrderSn;
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OutboundDetailSettingActivity extends OutScanAndBluetoothActivity implements ApiAsyncTask.ApiRequestListener , View.OnClickListener {
	/**
	 * Parts of the order as returned by the part-list request. onSuccess replaces the whole list,
	 * so list positions equal adapter rows and the position sent to the offline picker.
	 */
	private ArrayList<OutboundOrderPart> goodsList;
	private SubListView listView;
	private OutLineboundOrderPartListAdapter adapter;
	private EditText remarkET;
	/**
	 * Path segment sent to the outbound endpoints: N for the partial paths (sureReceiver,
	 * partOutbound) and Y in allOutbound.
	 */
	private String isAll = "";
	/**
	 * Offline scan models passed in the intent. getData attaches to each one the codes stored
	 * locally for it, and parts are matched to them by goods id.
	 */
	private List<GoodsUnitModel> outline_data;
	/**
	 * Request code for the SN editor. Its result is accepted only when the result code is also
	 * 100.
	 */
	private static final int ADD_REQUEST = 100;
	private OutboundOrder outboundOrder;
	private EditText arriveDateET;
	private TextView totalTV;
	private Dialog dialog;
	/**
	 * Serial numbers per part id. The lists stored are the parts' own list objects, and getAllSn
	 * flattens them for duplicate checks and counts.
	 */
	private Map<String, List<String>> snMap = new HashMap<>();
	private String barcode;
	/**
	 * Parts chosen in sureReceiver. They are kept because deleteLocalSn uses them after the server
	 * confirms the outbound.
	 */
	private ArrayList<OutboundOrderPart> outboundOrderParts;
	/**
	 * Source of the current scan. Only the value camera reopens the scanner, and only device plays
	 * sounds.
	 */
	private String type;
	/**
	 * Order id of the offline scan data, read from the post_num extra. It is used for the database
	 * lookups and for the cleanup after a successful outbound.
	 */
	private String parent_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outbound_detail_setting_activity);
		outboundOrder = (OutboundOrder) getIntent().getSerializableExtra("outboundOrder");
		initView();
		// initView has already sent the part-list request, but its reply is handled later in
		// onSuccess. That handler iterates outline_data, so getData must have filled it by then.
		getData();
	}

	private void getData() {
		// 监听的扫描数据
		outline_data = (List<GoodsUnitModel>) getIntent().getSerializableExtra("data");
		// 监听的扫描数据的出库单Id
		parent_id = getIntent().getStringExtra("post_num");
		// Each model gets the codes saved locally for its id under parent_id. onSuccess later uses
		// their count as the matching part's outbound quantity.
		for (GoodsUnitModel model : outline_data) {
			/**
			 * 获取跟出库单Id,id。关联的所有数据
			 */
			model.setUdflist(DatabaseManager.getInstance().getOutLineCodeById(model.getId(), parent_id));
		}
	}

	private void initView() {
		totalTV = (TextView) findViewById(R.id.sn_count_tv);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(outboundOrder.getId());
		((TextView) findViewById(R.id.order_type_tv)).setText(outboundOrder.getOrderType());
		((TextView) findViewById(R.id.order_no_tv)).setText(outboundOrder.getFromOrderNo());
		((TextView) findViewById(R.id.warehouse_tv)).setText(outboundOrder.getWarehouseName());
		((TextView) findViewById(R.id.dept_tv)).setText(outboundOrder.getOrgName());
		((TextView) findViewById(R.id.orderDate_tv)).setText(Utils.getDate(outboundOrder.getOrderDate(), "yyyy-MM-dd"));
		((TextView) findViewById(R.id.delivery_time_et)).setText(Utils.getDate(outboundOrder.getRequireArriveDate(), "yyyy-MM-dd"));
		((TextView) findViewById(R.id.status_tv)).setText(outboundOrder.getStatusName());
		((TextView) findViewById(R.id.customer_tv)).setText(outboundOrder.getBuyerName());
		((TextView) findViewById(R.id.logistics_tv)).setText(outboundOrder.getLineName());
		((TextView) findViewById(R.id.receipt_contact_tv)).setText(outboundOrder.getReceiverName() + "/" + outboundOrder.getReceiverPhone() + "\n\n" + outboundOrder.getReceiverAddress());
		remarkET = (EditText) findViewById(R.id.remark_et);
		remarkET.setText(outboundOrder.getRemark());
		arriveDateET = (EditText) findViewById(R.id.delivery_time_et);
		arriveDateET.setText(Utils.getDate(outboundOrder.getRequireArriveDate(), "yyyy-MM-dd"));
		// The helper is given the arrive-date field, and partOutbound and allOutbound read the
		// chosen date back from that field.
		DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(this, arriveDateET);
		goodsList = new ArrayList<OutboundOrderPart>();
		listView = (SubListView) findViewById(R.id.list);
		// The progress shown here is cancelled in onSuccess or onError when the part-list reply
		// returns.
		progressUtils.show();
		// The order id goes in the path suffix, while onSuccess compares the reply against the
		// base path to pick its branch.
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/outboundOrderPart/", outboundOrder.getId() + "/find");
		// Partial outbound is offered only for these order type ids, and the status checks below
		// may still hide it.
		if (outboundOrder.getOrderTypeId().equals("SO") || outboundOrder.getOrderTypeId().equals("PT") || outboundOrder.getOrderTypeId().equals("TO")) {
			findViewById(R.id.partReceive_tv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.partReceive_tv).setVisibility(View.GONE);
		}
		// Only in these two statuses are partial outbound, print and SN submit given click
		// handling. Status 80 gets print only, and other statuses get none of them.
		if ("20".equals(outboundOrder.getStatusId()) || "45".equals(outboundOrder.getStatusId())) {
			findViewById(R.id.menu_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.allReceive_tv).setVisibility(View.GONE);
			findViewById(R.id.partReceive_tv).setOnClickListener(this);
			findViewById(R.id.print_iv).setOnClickListener(this);
			ImageView right = findViewById(R.id.right);
			right.setOnClickListener(this);
			right.setVisibility(View.VISIBLE);
			right.setImageResource(R.drawable.submit_sn_btn);
		} else if ("80".equals(outboundOrder.getStatusId())) {
			findViewById(R.id.allReceive_tv).setVisibility(View.GONE);
			findViewById(R.id.partReceive_tv).setVisibility(View.GONE);
			findViewById(R.id.menu_ll).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.print_iv)).setOnClickListener(this);
		}
		((CheckBox) findViewById(R.id.show_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					findViewById(R.id.basic_info_ll).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.basic_info_ll).setVisibility(View.GONE);
				}
			}
		});
		// Camera scanning is enabled in every status, unlike the submit button.
		findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);//扫描
		findViewById(R.id.camera_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_btn_back:
				finish();
				break;
			case R.id.partReceive_tv:
				isAll = "N";
				sureReceiver();
				break;
			case R.id.print_iv:
				// mService and mBluetoothAdapter come from the parent activity, and without the
				// service nothing can be printed.
				if (mService == null) {
					Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
				} else {
					// 3: connected
					if (mService.getState() != 3) {
						// Reconnects to the printer address saved in preferences. With no address
						// saved, the toast is shown and break skips the print dialog.
						String address = sp.getString("device_address_print", "");
						if (!TextUtils.isEmpty(address)) {
							BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
							mService.connect(device);
						} else {
							Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
							break;
						}
					}
					printDialog();
				}
				break;
			case R.id.camera_rl:
				// Request code 200 is matched in onActivityResult, where result code -3 carries
				// the scanned text in resultdata.
				Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
				intent.putExtra("isScanSN", true);
				intent.putExtra("resultdata", "barcode");
				startActivityForResult(intent, 200);
				break;
			case R.id.right:
				// Only checks whether any SN-enabled part has at least one SN. The loop stops at
				// the first such part, so tem holds at most one entry.
				List<OutboundOrderPart> tem = new ArrayList<>();
				for (OutboundOrderPart part : goodsList) {
					if (part.getEnableSn().equals("Y")) {
						if (part.getSnList() != null && part.getSnList().size() > 0) {
							tem.add(part);
							break;
						}
					}
				}
				if (tem.size() == 0) {
					Utils.makeEventToast(getApplicationContext(), getString(R.string.no_sn_save), false);
				} else {
					progressUtils = new ProgressUtils(this);
					progressUtils.show();
					// The whole part list, not just tem, is attached to the order and posted. The
					// reply only shows its message.
					outboundOrder.setOutboundOrderParts(goodsList);
					String json = JSON.toJSONString(outboundOrder);
					MarketAPI.postRequest(getApplicationContext(), this, json, "/eidpws/scm/outboundOrder/saveOutSns");
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Collects parts still short of their plan that have a positive quantity for this outbound,
	 * then asks for confirmation before posting them. Example: plan 10 with out 10 is skipped,
	 * while plan 10, out 4 and this 3 is kept and adds 3 to totalOut. If no part is kept, only a
	 * toast is shown.
	 */
	private void sureReceiver() {
		BigDecimal totalOut = BigDecimal.ZERO;
		outboundOrderParts = new ArrayList<>();
		for (OutboundOrderPart part : goodsList) {
			if (part.getQtyPlan().doubleValue() != part.getQtyOut().doubleValue() && part.getThisOutQty() != null && Utils.getDouble(part.getThisOutQty()) > 0) {
				outboundOrderParts.add(part);
				totalOut = totalOut.add(part.getThisOutQty());
			}
		}
		if (outboundOrderParts.size() == 0) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.pleas_write_out_num), true);
			return;
		}
		String str = getString(R.string.sure_out_part);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_inbound_activity, null);
		((TextView) view.findViewById(R.id.title)).setText(getString(R.string.outbound_title));
		((TextView) view.findViewById(R.id.sing_count)).setText(getString(R.string.thisOutSumQty));
		((TextView) view.findViewById(R.id.thisReceiveSumQty_tv)).setText(Utils.getBigDecimalToString2(totalOut));
		((TextView) view.findViewById(R.id.sn_sum_tv)).setText("" + getAllSn().size());
		((TextView) view.findViewById(R.id.msg_tv)).setText(str);
		// The negative button is labelled sure and does the posting, and the positive one cancels.
		// The reply reaches onSuccess's outboundOrder branch, which deletes local data for
		// outboundOrderParts and closes with result 1.
		new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason)).setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				progressUtils = new ProgressUtils(OutboundDetailSettingActivity.this);
				progressUtils.show();
				// isAll is N here because onClick sets it before calling this method, giving the
				// path orderId/N/out.
				MarketAPI.postRequest(getApplicationContext(), OutboundDetailSettingActivity.this, JSON.toJSONString(outboundOrderParts), "/eidpws/scm/outboundOrder/", outboundOrder.getId() + "/" + isAll + "/out");
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setContentView(view).create().show();

	}

	/**
	 * Builds the print-count dialog. The printing runs on a new thread so that the repeated writes
	 * and sleeps in sendMessage do not block the UI thread.
	 */
	private void printDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.print_dialog_activity);
		dialog.setCanceledOnTouchOutside(true);
		((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.print_title));
		final EditText countET = (EditText) dialog.findViewById(R.id.print_num_et);
		dialog.findViewById(R.id.save_iv).setVisibility(View.GONE);
		dialog.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.print_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// An empty field prints one copy, and text that is not an integer prints
						// nothing. Example: 3 gives three calls taking at least six seconds,
						// because each sendMessage sleeps two seconds.
						int printNum = 1;
						if (!TextUtils.isEmpty(countET.getText().toString())) {
							try {
								printNum = Integer.parseInt(countET.getText().toString());
							} catch (NumberFormatException e) {
								return;
							}
						}
						for (int i = 0; i < printNum; i++) {
							sendMessage();
						}
					}
				}).start();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the fixed control byte sequences, then the receiver name, phone and address lines
	 * encoded as GB2312. The two-second sleep spaces out successive copies. Any failure, including
	 * a null service, is only printed to the log.
	 */
	protected void sendMessage() {
		try {
			byte[] cmd = new byte[]{0x1b, 0x66, 0x01, 0x01};
			byte[] text = ("客户：" + outboundOrder.getReceiverName() + "\r\n").getBytes("GB2312");
			byte[] text1 = ("电话：" + outboundOrder.getReceiverPhone() + "\r\n").getBytes("GB2312");
			byte[] text2 = ("地址：" + outboundOrder.getReceiverAddress() + "\r\n").getBytes("GB2312");
			byte[] text3 = new byte[]{0x1b, 0x55, 1};
			mService.write(cmd);
			mService.write(text3, 0, text3.length);
			mService.write(text, 0, text.length);
			mService.write(text1, 0, text1.length);
			mService.write(text2, 0, text2.length);
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every part with a positive quantity for this outbound, together with the edited remark
	 * and arrive date, to the path N/outPart. If no part qualifies, only a toast is shown.
	 */
	private void partOutbound() {
		isAll = "N";
		ArrayList<OutboundOrderPart> lists = new ArrayList<OutboundOrderPart>();
		for (OutboundOrderPart part : goodsList) {
			if (part.getThisOutQty() != null && Utils.getDouble(part.getThisOutQty()) > 0) {
				lists.add(part);
			}
		}
		if (lists.size() == 0) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.pleas_write_out_num), true);
			return;
		}
		outboundOrder.setOutboundOrderParts(lists);
		outboundOrder.setRemark(remarkET.getText().toString());
		// An empty date field keeps the order's existing required arrive date.
		if (!TextUtils.isEmpty(arriveDateET.getText().toString())) {
			outboundOrder.setRequireArriveDate(Utils.getDate(arriveDateET.getText().toString()));
		}
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		Log.i("outboundOrder", JSON.toJSONString(outboundOrder));
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(outboundOrder), "/eidpws/scm/outboundOrder/", isAll + "/outPart");
	}

	/**
	 * Requires each SN-enabled part to hold at least as many SNs as its planned quantity before
	 * posting. Example: plan 5 with 3 SNs shows the part name in the toast and sends nothing.
	 */
	private void allOutbound() {
		isAll = "Y";
		for (OutboundOrderPart part : goodsList) {
			if ("Y".equals(part.getEnableSn())) {
				if (part.getSnList() == null || part.getSnList().size() < part.getQtyPlan().doubleValue()) {
					Utils.makeEventToast(getApplicationContext(), part.getGoods().getPartName() + getString(R.string.cannot_all_in), false);
					return;
				}

			}
		}
		ArrayList<OutboundOrderPart> lists = new ArrayList<OutboundOrderPart>();
		for (OutboundOrderPart part : goodsList) {
			if (part.getThisOutQty() != null && Utils.getDouble(part.getThisOutQty()) > 0) {
				lists.add(part);
			}
		}
		outboundOrder.setOutboundOrderParts(lists);
		outboundOrder.setRemark(remarkET.getText().toString());
		if (!TextUtils.isEmpty(arriveDateET.getText().toString())) {
			outboundOrder.setRequireArriveDate(Utils.getDate(arriveDateET.getText().toString()));
		}
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		Log.i("outboundOrder", JSON.toJSONString(outboundOrder));
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(outboundOrder), "/eidpws/scm/outboundOrder/", isAll + "/outPart");
	}

	@Override
	public void request() {
	}

	/**
	 * Dispatches on the base path of the request, and progress is cancelled first for every reply.
	 */
	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// These JSON replies carry msg, shown as a toast, and a boolean status. True closes the
		// screen with result code 1.
		if ("/eidpws/scm/purchaseOrder/".equals(url)) {
			JSONObject jObject = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jObject.get("msg").toString(), false);
			if (jObject.getBoolean("status")) {
				setResult(1, new Intent());
				finish();
			}

		} else if ("/eidpws/scm/outboundOrderPart/".equals(url)) {
			// Replaces goodsList with the parsed reply. Each part whose goods id equals an offline
			// model id takes that model's codes as its SN list and their count as its quantity,
			// and is marked as having local data.
			goodsList = (ArrayList<OutboundOrderPart>) FastJsonUtils.getBeanList(result.toString(), OutboundOrderPart.class);
			if (goodsList != null && goodsList.size() > 0) {
				for (OutboundOrderPart part : goodsList) {
					for (GoodsUnitModel model : outline_data) {
						if (part.getGoods().getId().equals(model.getId())) {
							part.setThisOutQty(new BigDecimal(model.getNumber()));
							part.setSnList(model.getUdflist());
							part.setHasLocal(true);
							//写入数量
							part.setThisOutQty(new BigDecimal(model.getUdflist().size()));
							//写入SN
							snMap.put(part.getId(), model.getUdflist());
						}
					}
				}
			}
			findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
			adapter = new OutLineboundOrderPartListAdapter(this, goodsList, "in", outline_data);
			// Saved SNs are found under the key orderId_partId. When both saved and part SNs
			// exist, their union goes through a HashSet, which removes duplicates but loses order.
			// Example: saved A,B and part B,C give three SNs and a quantity of 3.
			if ("20".equals(outboundOrder.getStatusId()) || "45".equals(outboundOrder.getStatusId())) {
				// merge locally saved SNs with the ones already on each part
				int totalSn = 0;
				try {
					for (OutboundOrderPart part : goodsList) {
						if ("Y".equals(part.getEnableSn())) {
							String json = DatabaseManager.getInstance().findCustomerService(outboundOrder.getId() + "_" + part.getId(), "OutboundOrderActivity");
							List<String> sns = part.getSnList();
							if (!TextUtils.isEmpty(json) || sns != null && sns.size() != 0) {
								ArrayList<String> serialNumbers;
								if (TextUtils.isEmpty(json)) {
									serialNumbers = new ArrayList<String>();
								} else {
									serialNumbers = (ArrayList<String>) FastJsonUtils.getBeanList(json, String.class);
								}
								// With no saved SNs, the part's list is copied unchanged, so
								// duplicates within it stay.
								if (sns != null && serialNumbers.size() == 0) {
									serialNumbers.addAll(sns);
								} else if (sns != null) {
									serialNumbers.addAll(sns);
									Set<String> oInboundOrderSnSet = new HashSet<String>();
									oInboundOrderSnSet.addAll(serialNumbers);
									serialNumbers.clear();
									serialNumbers.addAll(oInboundOrderSnSet);
								}
								// The quantity becomes the SN count, replacing the value set by
								// the offline match above.
								part.setThisOutQty(BigDecimal.valueOf(Double.parseDouble("" + serialNumbers.size())));
								part.setSnList(serialNumbers);
								totalSn = totalSn + serialNumbers.size();
								snMap.put(part.getId(), serialNumbers);
							}
						}
					}
					totalTV.setText("" + totalSn);
				} catch (Exception e) {
					e.printStackTrace();
				}
				listView.setAdapter(adapter);
				// The total shows the summed integer quantities of all parts.
				totalTV.setText("" + getThisReceiveQtyTotle());
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Parts with local data open the SN editor (ADD_REQUEST with all current
						// SNs); the others open a picker for offline data (request 153 with the
						// row position, so the result can be mapped back).
						if (goodsList.get(position).isHasLocal()) {
							Intent intent = new Intent(getApplicationContext(), ScanOutLineOrderPartSettingActivity.class);
							intent.putExtra("outboundOrderPart", goodsList.get(position));
							intent.putExtra("ooId", "");
							intent.putExtra("totalSn", getAllSn());
							startActivityForResult(intent, ADD_REQUEST);
						} else {
							Intent intent = new Intent(OutboundDetailSettingActivity.this, OnlineMsgSelectActivity.class);
							intent.putExtra("data", (ArrayList) outline_data);
							intent.putExtra("set_posion", position);
							startActivityForResult(intent, 153);
						}
					}
				});
			}
			// Outside the two editable statuses, the list is shown without click handling.
			listView.setAdapter(adapter);
			totalTV.setText("" + getThisReceiveQtyTotle());
		} else if ("/eidpws/scm/outboundOrder/".equals(url)) {
			// On success, the local SN data of the confirmed parts is deleted before closing.
			JSONObject jObject = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jObject.getString("msg"), false);
			if (jObject.getBoolean("status")) {
				deleteLocalSn();
				setResult(1, new Intent());
				finish();
			}
		} else if ("/eidpws/scm/outboundOrder/saveOutSns".equals(url)) {
			JSONObject jObject = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jObject.getString("msg"), false);
		}
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		Utils.makeEventToast(getApplicationContext(), error, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any external scan device is closed whenever a result comes back, whatever the request.
		super.onActivityResult(requestCode, resultCode, data);
		if (MyApplication.getScanDeivice() != null)
			MyApplication.getScanDeivice().closeScan();
		// The editor returns an updated copy of the part. It replaces the entry with the same id
		// in goodsList, and its SN list replaces the one in snMap.
		if (requestCode == ADD_REQUEST && resultCode == 100 && data != null) {
			OutboundOrderPart part = (OutboundOrderPart) data.getSerializableExtra("outboundOrderPart");
			if (part == null) {
				return;
			}
			for (int i = 0; i < goodsList.size(); i++) {
				if (goodsList.get(i).getId().equals(part.getId())) {
					goodsList.set(i, part);
					break;
				}
			}
			if (snMap.containsKey(part.getId())) {
				snMap.remove(part.getId());
			}
			snMap.put(part.getId(), part.getSnList());
			totalTV.setText("" + getAllSn().size());
			adapter.notifyDataSetChanged();
			totalTV.setText("" + getThisReceiveQtyTotle());
		}
		// Marking the source as camera makes scanResult reopen the scanner after a successful
		// scan.
		if (requestCode == 200 && resultCode == -3) {
			if (data == null) {
				return;
			}
			String result = data.getStringExtra("resultdata");
			if (TextUtils.isEmpty(result)) {
				return;
			}
			type = "camera";
			scanResult(result);
		}
		// The picker returns the row position and the index of the chosen offline model. That
		// model's number and codes become the part's quantity and SN list.
		if (requestCode == 153 && null != data) {
			if (resultCode != RESULT_CANCELED) {
				int set_posion = data.getIntExtra("set_posion", -1);
				int p_id = data.getIntExtra("p_id", -1);
				if (set_posion != -1 && p_id != -1) {
					goodsList.get(set_posion).setThisOutQty(new BigDecimal(outline_data.get(p_id).getNumber()));
					goodsList.get(set_posion).setHasLocal(true);
					//写入SN
					snMap.put(goodsList.get(set_posion).getId(), outline_data.get(p_id).getUdflist());
					//重新设置SN
					goodsList.get(set_posion).setSnList(outline_data.get(p_id).getUdflist());
					adapter.notifyDataSetChanged();
					// The total uses the same filter as sureReceiver, so parts already fully out
					// are left out. Example: two open parts with 2 and 3 give 5.
					BigDecimal totalOut=BigDecimal.ZERO;
					for (int i = 0; i < goodsList.size(); i++) {
						if (goodsList.get(i).getQtyPlan().doubleValue() != goodsList.get(i).getQtyOut().doubleValue() && goodsList.get(i).getThisOutQty() != null && Utils.getDouble(goodsList.get(i).getThisOutQty()) > 0) {
							totalOut=totalOut.add(goodsList.get(i).getThisOutQty());
						}
					}
					totalTV.setText(Utils.getBigDecimalToString2(totalOut));
				}
			}
		}
	}

	/**
	 * Handles one scanned code. It rejects codes already in any part's SN list, codes with no
	 * goods in the local database, and codes isValidateSn refuses. Otherwise it adds the code to
	 * the first part whose partRecId equals the goods id. Sounds play only for device scans.
	 */
	private void scanResult(String result) {
		Log.i("barcodeStr", result);
		ArrayList<String> allSn = getAllSn();
		if (allSn != null && allSn.contains(result)) {
			if ("device".equals(type)) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			}
			Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
			return;
		}
		barcode = result;
		GoodsUnitModel goodsUnit = DatabaseManager.getInstance().getGoodsByPartRef(result);
		if (goodsUnit == null) {
			if ("device".equals(type)) {
				soundPool.play(soundId_long, 1, 1, 0, 0, 1);
			}
			Utils.makeEventToast(getApplicationContext(), "未匹配到产品,请手动选择产品", false);
			return;
		}
		boolean validateSn = isValidateSn(result, goodsUnit);
		if (!validateSn) {
			if ("device".equals(type)) {
				soundPool.play(soundId_long, 1, 1, 0, 0, 1);
			}
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
			return;
		}
		// Only the first matching part receives the code, because of the break below.
		boolean isHas = false;
		int goodsSize = goodsList.size();
		for (int i = 0; i < goodsSize; i++) {
			if (goodsUnit.getId().equals(goodsList.get(i).getPartRecId())) {
				isHas = true;
				OutboundOrderPart part = goodsList.get(i);
				// Only SN-enabled parts store the code, both as a string in snList and as an
				// OutboundOrderSn linked to the part. The quantity is raised for every matched
				// part.
				if ("Y".equals(part.getEnableSn())) {
					OutboundOrderSn inboundOrderSn = new OutboundOrderSn();
					inboundOrderSn.setOrderPartNo(outboundOrder.getId());
					inboundOrderSn.setSn(barcode);
					inboundOrderSn.setParentObj(part);
					if (part.getSnList() == null) {
						ArrayList<String> sns = new ArrayList<>();
						sns.add(barcode);
						part.setSnList(sns);
						ArrayList<OutboundOrderSn> snsList = new ArrayList<>();
						snsList.add(inboundOrderSn);
						part.setOutboundOrderSns(snsList);
					} else {
						part.getSnList().add(barcode);
						if (part.getOutboundOrderSns() == null) {
							part.setOutboundOrderSns(new ArrayList<OutboundOrderSn>());
						}
						part.getOutboundOrderSns().add(inboundOrderSn);
					}
					allSn.add(barcode);
					// Stores the part's own list, so later edits through either reference stay in
					// step.
					snMap.put(part.getId(), part.getSnList());
					adapter.notifyDataSetChanged();
					totalTV.setText("" + getThisReceiveQtyTotle());
				}
				// Example: a null quantity becomes 1, and a quantity of 2 becomes 3.
				if (part.getThisOutQty() == null) {
					part.setThisOutQty(new BigDecimal(1));
				} else {
					part.setThisOutQty(part.getThisOutQty().add(new BigDecimal(1)));
				}
				adapter.notifyDataSetChanged();
				adapter.setSelectedPosition(-1);
				totalTV.setText("" + getThisReceiveQtyTotle());
				// Rejected scans returned earlier, so the camera is reopened only after an
				// accepted code.
				if ("camera".equals(type)) {
					// reopen the camera scanner for the next code
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
							intent.putExtra("isScanSN", true);
							intent.putExtra("resultdata", "barcode");
							startActivityForResult(intent, 200);
						}
					}, 1000);
				}
				break;
			}
		}

		// isHas stays false when no part's partRecId matches. The scanner is then not reopened.
		if (!isHas) {
			Utils.makeEventToast(getApplicationContext(), "入库单中没找到该产品", false);
		}
	}

	/**
	 * Builds a new flat list on each call, so adding to the result does not change snMap. SNs
	 * follow the map's iteration order, and repeats across parts are kept.
	 */
	protected ArrayList<String> getAllSn() {
		Iterator<Map.Entry<String, List<String>>> entries = snMap.entrySet().iterator();
		ArrayList<String> snList = new ArrayList<>();
		while (entries.hasNext()) {
			Map.Entry<String, List<String>> entry = entries.next();
			snList.addAll(entry.getValue());
		}

		return snList;
	}
	/**
	 * Needs outboundOrderParts from sureReceiver and parent_id from the intent. It removes those
	 * parts' offline codes, then runs the cleanup for parent_id.
	 */
	private void deleteLocalSn() {
		DatabaseManager.getInstance().delectOutIneMsgWithCodes(outboundOrderParts);
		DatabaseManager.getInstance().OutLineAutoDelect(parent_id);
	}


	/**
	 * Sums intValue of each quantity, so each part's fraction is dropped and a null quantity
	 * counts as 0. Example: 2.7 and 1 give 3.
	 */
	public int getThisReceiveQtyTotle() {
		int totle = 0;
		for (OutboundOrderPart part : goodsList) {
			totle += (part.getThisOutQty() == null ? BigDecimal.ZERO.intValue() : part.getThisOutQty().intValue());
		}
		return totle;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers can change the per-part SN lists.
	 */
	public Map<String, List<String>> getCurrentSN(){
        if(snMap ==null && snMap.size() <=0)
            return null;
        else
            return snMap;
    }

}
