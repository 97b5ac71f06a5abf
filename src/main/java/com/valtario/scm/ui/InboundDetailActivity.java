/*
 * Shows one inbound order with its lines, collects serial numbers from a hardware scanner or the
 * camera, and submits the whole order or part of it together with the current location. onCreate
 * reads the order from the intent, and initView requests its parts. Once the parts arrive,
 * praseNetData runs on a pool thread and merges the SNs cached in the local database with those
 * from the server into each part and into snMap; otherSN gathers the SNs cached for other orders.
 * Each scan goes through scanResult to valueNUmberV1 on a pool thread, which changes the matched
 * part and posts to handler for the UI. goodsList, snMap and otherSN are shared by the main thread
 * and pool threads. Leaving through back calls backSaveDate, which may offer to cache SNs under
 * keys made of the order id and the part id.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.ScanAndBluetoothActivity;
import com.valtario.bluetooth.utils.BarcodeMatchV2;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.imp.ScanListenering;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.location.LocatinUtil;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.Excuter;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.InboundOrderPartListAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.InboundOrder;
import com.valtario.scm.bean.InboundOrderLocation;
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.bean.InboundOrderSn;
import com.valtario.scm.bean.SerialRule;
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

/**
 * 入库单详情界面
 */
public class InboundDetailActivity extends ScanAndBluetoothActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ScanListenering {

	/**
	 * Request code for the two line-edit screens; onActivityResult takes their result only when
	 * the result code is 100.
	 */
	private static final int ADD_REQUEST = 100;
	private static final int FIND_SN_REQUEST = 101;
	private TextView totalTV;
	private EditText remarkET, arriveDateET;
	/**
	 * Order passed in through the "inboundOrder" extra; its id is used in every request path and
	 * in every local cache key.
	 */
	private InboundOrder inboundOrder;
	private ListView listView;
	private InboundOrderPartListAdapter adapter;
	/**
	 * Parts in the order the server returned them; a list row position minus one, for the header
	 * view, indexes this list.
	 */
	private ArrayList<InboundOrderPart> goodsList;
	private LocatinUtil locatinUtil;
	public static final String TAG = "InboundDetailActivity";
	// 记录SN
	protected Map<String, List<String>> snMap = new HashMap<String, List<String>>();
	/**
	 * SNs cached locally for other inbound orders, with this order's own SNs removed;
	 * valueNUmberV1 refuses a scan found here as already existing.
	 */
	protected Set<String> otherSN = new HashSet<String>();
	/**
	 * Must be set before sureReceiver, because inWithAddress puts it into the submit path.
	 */
	private String isAllPart = "";// 标识是整单入库还是部分入库
	/**
	 * Set to true once SNs may have changed, after a successful scan or on opening the SN scan
	 * screen; while it is false, backSaveDate finishes at once without checking the cache.
	 */
	private boolean isRepeatSn = false;
	private String barcode;
	/**
	 * Set again on every scan; it decides whether sounds play and whether updateListview reopens
	 * the camera.
	 */
	private String type;// 扫描类型   device:外设    camera:摄像头

	/**
	 * Created on the main thread during field setup, so pool threads post results here. arg1 1
	 * shows the string resource in arg2; arg1 2 reports a scan outcome, with a Boolean in obj;
	 * what 9 refreshes after the cache merge. sendEmptyMessage(9) leaves arg1 at 0, so it reaches
	 * the last branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {// 弹出提示
				Utils.makeEventToast(getApplicationContext(), getString(msg.arg2), false);
				if ("device".equals(type)) {
					soundPool.play(soundId_error, 1,
							1, 0, 0, 1);
				}
			} else if (msg.arg1 == 2) {// 刷新UI
				// False means no part of this order matched the scanned goods.
				if (!((Boolean) msg.obj).booleanValue()) {
					Utils.makeEventToast(getApplicationContext(), "入库单中没找到该产品", false);
					if ("device".equals(type)) {
						soundPool.play(soundId_error, 1,
								1, 0, 0, 1);
					}
				} else {
					if ("device".equals(type)) {
						soundPool.play(soundId_long, 1,
								1, 0, 0, 1);
					}
					// A successful scan marks unsaved SNs, so going back asks whether to cache
					// them instead of just finishing.
					isRepeatSn = true;
				}
				// Runs for matched and unmatched scans alike, so the camera is reopened either
				// way.
				updateListview();
			} else if (msg.what == 9) {
				totalTV.setText("" + getThisReceiveQtyTotle());
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Refreshes the total and the rows and scrolls to the selected part. After a camera scan it
	 * relaunches the capture screen one second later, so scanning goes on; that result comes back
	 * with request code 200.
	 */
	private void updateListview() {
		if ("camera".equals(type)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
					intent.putExtra("isScanSN", true);// 标记：将扫描结果转回此页面
					intent.putExtra("resultdata", "barcode");// 用result 接收扫描结果
					startActivityForResult(intent, 200);
				}
			}, 1000);

		}
		totalTV.setText("" + getThisReceiveQtyTotle());
		adapter.notifyDataSetChanged();
		// The header view sits at list position 0, so part index 2 is shown at position 3.
		listView.setSelection(adapter.getSelectPosition() + 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbound_detail_activity);
		inboundOrder = (InboundOrder) getIntent().getSerializableExtra("inboundOrder");
		initView();
		initDatas();
		/** 定位 */
		locatinUtil = new LocatinUtil(this, new LocatinUtil.OnLocationListener() {
			@Override
			public void onLocation(String address) {
			}

			@Override
			public void onError(String msg) {
				Utils.makeEventToast(getApplicationContext(), msg, true);
			}
		});
		// The location helper gets the saved state here, and its onSaveInstanceState and onDestroy
		// are forwarded below.
		locatinUtil.onCreate(savedInstanceState);
	}

	//保存地图的状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		locatinUtil.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Creates the list the adapter shows, registers this activity as the adapter's scan listener,
	 * and routes row taps to the edit or view screens.
	 */
	private void initDatas() {
		goodsList = new ArrayList<InboundOrderPart>();
		adapter = new InboundOrderPartListAdapter(this, goodsList, "in");
		adapter.setScanListenering(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view added in initView, so a tap on the header is
				// ignored.
				int selectPosition = position - 1;
				if (selectPosition < 0) {
					return;
				}
				InboundOrderPart inboundOrderPart = goodsList.get(selectPosition);
				/**
				 * 入库单状态为新建和部分入库时，
				 * 输入订单上的发货数量则跳到添加产品,手动输入sn，
				 * 如果为入库状态则不能再编辑，只能跳看sn
				 */
				if ("20".equals(inboundOrderPart.getParentObj().getStatusId()) || "30".equals(inboundOrderPart.getParentObj().getStatusId())) {
					// Serial-tracked lines open the scan screen with every SN now in snMap passed
					// as totalSn. Other lines open the quantity screen. Both answer with
					// ADD_REQUEST. isRepeatSn is set so that backSaveDate later checks for SNs to
					// cache.
					if ("Y".equals(inboundOrderPart.getEnableSn())) {
						isRepeatSn = true;
						Intent intent = new Intent(getApplicationContext(), ScanInboundOrderPartActivity.class);
						intent.putExtra("inboundOrderPart", inboundOrderPart);
						intent.putExtra("ioId", inboundOrder.getId());
						intent.putExtra("totalSn", getAllSn());
						startActivityForResult(intent, ADD_REQUEST);
					} else {
						Intent intent = new Intent(getApplicationContext(), AddInboundOrderPartActivity.class);
						intent.putExtra("inboundOrderPart", inboundOrderPart);
						startActivityForResult(intent, ADD_REQUEST);
					}
				} else {
					// For any other status, only serial-tracked lines open, and the SN view is
					// read-only; tapping other lines does nothing.
					if ("Y".equals(inboundOrderPart.getEnableSn())) {
						Intent intent = new Intent(InboundDetailActivity.this, SnViewActivity.class);
						intent.putExtra("TAG", TAG);
						intent.putExtra("inboundOrderPart", inboundOrderPart);
						startActivityForResult(intent, FIND_SN_REQUEST);
					}
				}
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Fills the header view from the order fields, sends the parts request, and shows the submit
	 * actions according to order type and status.
	 */
	private void initView() {
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(inboundOrder.getId());
		listView = (ListView) findViewById(R.id.list);
		View barView = getLayoutInflater().inflate(R.layout.inbund_list_heard, null);
		totalTV = (TextView) barView.findViewById(R.id.sn_count_tv);

		((TextView) barView.findViewById(R.id.order_type_tv)).setText(inboundOrder.getOrderType());// 类型
		((TextView) barView.findViewById(R.id.order_no_tv)).setText(inboundOrder.getFromOrderNo());// 单号
		((TextView) barView.findViewById(R.id.warehouse_tv)).setText(inboundOrder.getWarehouseName());// 本方仓库
		((TextView) barView.findViewById(R.id.customer_tv)).setText(inboundOrder.getVendorName());// 供应商

		((TextView) barView.findViewById(R.id.orderDate_tv)).setText(Utils.getDate(inboundOrder.getOrderDate(), "yyyy-MM-dd"));// 订单时间
		((TextView) barView.findViewById(R.id.status_tv)).setText(inboundOrder.getStatusName());// 状态

		((TextView) barView.findViewById(R.id.receipt_contact_tv)).setText(inboundOrder.getReceiverName());
		((TextView) barView.findViewById(R.id.receipt_phone_tv)).setText(inboundOrder.getReceiverPhone());
		((TextView) barView.findViewById(R.id.receipt_address_tv)).setText(inboundOrder.getReceiverAddress());

		remarkET = (EditText) barView.findViewById(R.id.remark_et);
		remarkET.setText(inboundOrder.getRemark());
		arriveDateET = (EditText) barView.findViewById(R.id.delivery_time_et);
		arriveDateET.setText(Utils.getDate(inboundOrder.getArriveDate(), "yyyy-MM-dd"));
		listView.addHeaderView(barView);
		// The date picker is attached to the arrival date field; the instance itself is not kept.
		new DatePickDialogUtil(this, arriveDateET);

		// initDatas replaces this list with the one it gives to the adapter.
		goodsList = new ArrayList<InboundOrderPart>();
		// progressUtils comes from the superclass and is cancelled in onSuccess or onError.
		progressUtils.show();
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/inboundOrderPart/",
				inboundOrder.getId() + "/find");

		// The partial-receive button is shown only for order type ids TH, PO and TO.
		if (inboundOrder.getOrderTypeId().equals("TH") || inboundOrder.getOrderTypeId().equals("PO") || inboundOrder.getOrderTypeId().equals("TO")) {// 采购入库  调拨入库  退货入库显示部分操作
			findViewById(R.id.partReceive_tv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.partReceive_tv).setVisibility(View.GONE);
		}

		// Only for status 20 or 30 is the action menu made visible, and only then are the receive
		// buttons and the save-SN button wired.
		if ("20".equals(inboundOrder.getStatusId()) || "30".equals(inboundOrder.getStatusId())) {
			findViewById(R.id.menu_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.allReceive_tv).setOnClickListener(this);
			findViewById(R.id.partReceive_tv).setOnClickListener(this);

			ImageView rightBtn = (ImageView) findViewById(androidx.fragment.R.id.right);
			rightBtn.setOnClickListener(this);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setImageResource(R.drawable.submit_sn_btn);
		}
		((CheckBox) findViewById(R.id.show_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					findViewById(R.id.basic_info_ll).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.basic_info_ll).setVisibility(View.GONE);
				}
			}
		});

		// The scan area and the camera button are shown for every status.
		findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_btn_back:// 返回
				backSaveDate();
				break;
			case R.id.allReceive_tv:// 整单入库
				isAllPart = "Y";
				sureReceiver();
				break;
			case R.id.partReceive_tv:// 部分入库
				isAllPart = "N";
				sureReceiver();
				break;
			case androidx.fragment.R.id.right:// 暂存sn
				// 判断是否有sn数据
				ArrayList<InboundOrderPart> partList = new ArrayList<InboundOrderPart>();
				// Only serial-tracked parts holding at least one SN are sent to saveInSns, wrapped
				// in a new order object that carries just the id. The reply only shows its
				// message; nothing local is cleared.
				for (InboundOrderPart part : goodsList) {
					if ("Y".equals(part.getEnableSn()) && part.getInboundOrderSns() != null && part.getInboundOrderSns().size() > 0) {
						partList.add(part);
					}
				}
				if (partList.size() == 0) {
					Utils.makeEventToast(getApplicationContext(), getString(R.string.no_sn_save), false);
					return;
				} else {
					// A fresh progress dialog replaces the inherited one, so onSuccess cancels
					// this one.
					progressUtils = new ProgressUtils(this);
					progressUtils.show();
					// This local variable hides the field; the field keeps the full order.
					InboundOrder inboundOrder = new InboundOrder();
					inboundOrder.setId(this.inboundOrder.getId());
					inboundOrder.setInboundOrderParts(partList);
					MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(inboundOrder), "/eidpws/scm/inboundOrder/saveInSns");
				}
				break;
			case R.id.camera_rl:// 扫码
				// The capture screen returns its text to onActivityResult with request code 200.
				Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
				intent.putExtra("isScanSN", true);// 标记：将扫描结果转回此页面
				intent.putExtra("resultdata", "barcode");// 用result 接收扫描结果
				startActivityForResult(intent, 200);
				break;
		}
	}

	/**
	 * 返回保存数据
	 */
	private void backSaveDate() {
		if (!isRepeatSn) {
			finish();
		} else {
			boolean isSave = false;// true为有缓存
			for (InboundOrderPart part : goodsList) {
				if ("Y".equals(part.getEnableSn()) && part.getInboundOrderSns() != null && part.getInboundOrderSns().size() > 0) {
					isSave = true;
					break;
				}
			}
			if (isSave) {// 有缓存数据
				promptUser(inboundOrder.getId(), goodsList);
			} else {// 没有缓存数据，直接清除SN
				// No part holds SNs, so the cache entry of each serial-tracked part whose SN list
				// is empty but not null is deleted. Keys are the order id and part id joined by
				// "_", under "InboundOrderActivity".
				for (InboundOrderPart part : goodsList) {
					if ("Y".equals(part.getEnableSn()) && part.getInboundOrderSns() != null) {
						DatabaseManager.getInstance().deleteCustomerService(inboundOrder.getId() + "_" + part.getId(), "InboundOrderActivity");
					}
				}
				finish();
			}
		}
	}

	/**
	 * Builds the list of parts to submit and a displayed total, then asks for confirmation.
	 * Submission needs a location.
	 */
	private void sureReceiver() {
		// With no location yet, locating starts and sureReceiver runs again once an address
		// arrives; this call stops here.
		if (locatinUtil.isEmpty()) {
			locatinUtil.start(new LocatinUtil.OnLocationListener() {
				@Override
				public void onLocation(String address) {
					sureReceiver();
				}

				@Override
				public void onError(String msg) {

				}
			});
			return;
		}
		// Only shown in the dialog; it is not sent.
		BigDecimal sumNum = BigDecimal.ZERO;//总计数量
		final List<InboundOrderPart> inboundOrderParts = new ArrayList<InboundOrderPart>();
		String msg;
		// Whole order: fully received lines are skipped, and a serial-tracked line needs at least
		// as many SNs as are still outstanding. Example: plan 10 and received 4 need 6 SNs; with
		// only 5, a toast is shown and the whole submission stops.
		if (isAllPart.equals("Y")) {// 整单入库
			for (InboundOrderPart part : goodsList) {
				if (part.getQtyPlan().doubleValue() == part.getQtyReceive().doubleValue()) {//计划数量和入库数量相等直接跳过
					continue;
				}
				if ("Y".equals(part.getEnableSn())) {// 启用序列号的
					// 判断sn是否为空 并sn很少跳出提示
					if (part.getInboundOrderSns() == null || part.getInboundOrderSns().size() < (part.getQtyPlan().doubleValue() - part.getQtyReceive().doubleValue())) {//缺少就不能提交
						Utils.makeEventToast(getApplicationContext(), part.getGoods().getPartName() + getString(R.string.cannot_all_in), false);
						return;
					}
					//未入库的数量只有有sn才能入库  没有sn的时候本次入库数量等于数量-实收数量
					if (part.getInboundOrderSns() != null && part.getInboundOrderSns().size() > 0) {
						inboundOrderParts.add(part);
						sumNum = sumNum.add(new BigDecimal(part.getInboundOrderSns().size()));//本次入库 = sn数量
					} else {
						// Falls back in this order: thisReceiveQty if it is positive, else plan
						// minus received, else the plan. Example: plan 8, received 3, no
						// thisReceiveQty adds 5.
						if (part.getThisReceiveQty() != null && part.getThisReceiveQty().compareTo(BigDecimal.ZERO) > 0) {
							sumNum = sumNum.add(part.getThisReceiveQty());
						} else {
							if (part.getQtyReceive() != null) {
								sumNum = sumNum.add(part.getQtyPlan().subtract(part.getQtyReceive()));
							} else {
								sumNum = sumNum.add(part.getQtyPlan());
							}
						}
					}
				} else {// 没有启用序列号
					if (part.getThisReceiveQty() != null && part.getThisReceiveQty().compareTo(BigDecimal.ZERO) > 0) {
						sumNum = sumNum.add(part.getThisReceiveQty());
					} else {
						if (part.getQtyReceive() != null) {
							sumNum = sumNum.add(part.getQtyPlan().subtract(part.getQtyReceive()));
						} else {
							sumNum = sumNum.add(part.getQtyPlan());
						}
					}
				}
			}
			msg = getString(R.string.sure_all_in);
		} else {
			// Partial receive: only lines not yet fully received and holding a positive
			// thisReceiveQty are submitted and counted.
			for (InboundOrderPart part : goodsList) {
				if (part.getQtyPlan().doubleValue() == part.getQtyReceive().doubleValue())
					continue;
				if (part.getThisReceiveQty() != null && part.getThisReceiveQty().compareTo(BigDecimal.ZERO) > 0) {
					inboundOrderParts.add(part);
					sumNum = sumNum.add(part.getThisReceiveQty());
				}

			}
			// Nothing was entered, so a prompt is shown and no dialog opens.
			if (inboundOrderParts.size() == 0) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.pleas_write_in_num), true);
				return;
			}
			msg = getString(R.string.sure_part_in);
		}
		// The dialog shows sumNum, the count of SNs across every part in snMap, and the message
		// for the branch taken.
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View convertView = factory.inflate(R.layout.dialog_inbound_activity, null);
		((TextView) convertView.findViewById(R.id.thisReceiveSumQty_tv)).setText(Utils.getBigDecimalToString2(sumNum));
		((TextView) convertView.findViewById(R.id.sn_sum_tv)).setText("" + getAllSn().size());
		((TextView) convertView.findViewById(R.id.msg_tv)).setText(msg);

		// The negative button carries the confirm label and starts the submission; the positive
		// one carries the cancel label and only dismisses.
		Dialog dialog = new PromptDialog.Builder(this)
				.setTitle(getString(R.string.reject_reason))
				.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressUtils = new ProgressUtils(InboundDetailActivity.this);
						progressUtils.show();
						// Always passes true here, so the location-wrapped payload and the
						// inWithAddress path are used.
						inWithAddress(inboundOrderParts, true);
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setContentView(convertView).create();
		dialog.show();
	}

	//位置入库
	void inWithAddress(List<InboundOrderPart> inboundOrderParts, boolean isAddress) {
		InboundOrderLocation orderLoaction = new InboundOrderLocation(
				inboundOrderParts,
				locatinUtil.getAddress(),
				locatinUtil.getLatitude(),
				locatinUtil.getLongitude()
		);
		String content;
		if (isAddress)
			content = JSON.toJSONString(orderLoaction);
		else
			content = JSON.toJSONString(inboundOrderParts);
		String pathSuffix = inboundOrder.getId() + "/" + isAllPart + (isAddress ? "/inWithAddress" : "/in");
		Log.i("INBOUND_ALL", content);
		MarketAPI.postRequest(getApplicationContext(), this, content, "/eidpws/scm/inboundOrder/", pathSuffix);
	}

	// 部分入库
	private void partReceive() {
		List<InboundOrderPart> parts = new ArrayList<InboundOrderPart>();
		for (InboundOrderPart part : goodsList) {
			if (part.getThisReceiveQty() != null && Utils.getDouble(part.getThisReceiveQty()) > 0) {
				parts.add(part);
			}
		}
		if (parts.size() == 0) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.pleas_write_in_num), true);
			return;
		}
		inboundOrder.setInboundOrderParts(parts);
		inboundOrder.setRemark(remarkET.getText().toString());
		if (!TextUtils.isEmpty(arriveDateET.getText().toString())) {
			inboundOrder.setArriveDate(Utils.getDate(arriveDateET.getText().toString()));
		}

		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		Log.i("inboundOrder", JSON.toJSONString(inboundOrder));
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(inboundOrder), "/eidpws/scm/inboundOrder/", "saveInPart");
	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if ("/eidpws/scm/inboundOrder/".equals(url)) {
			JSONObject obj = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), obj.get("msg").toString(), false);
			// A successful submit clears the cached SNs of the submitted parts, returns result
			// code 1 and closes the screen; on failure only the message is shown.
			if (obj.getBoolean("status")) {// 将正常发送生成的入库单历史sn清掉
				deleteLocalSn();
				setResult(1, new Intent());
				finish();
			}
		} else if ("/eidpws/scm/inboundOrderPart/".equals(url)) {
			Log.i(getClass().getName(), result.toString());
			// Parts are appended, not replaced; the list is empty before this first load.
			List<InboundOrderPart> parts = FastJsonUtils.getBeanList(result.toString(),
					InboundOrderPart.class);

			if (parts != null && parts.size() > 0) {
				goodsList.addAll(parts);
				adapter.notifyDataSetChanged();
			}

			// The cache merge runs on a pool thread and posts message 9 when it is done.
			Excuter.getSingleInstent().excuteTreadPool(new Runnable() {
				@Override
				public void run() {
					praseNetData();
				}
			});
		} else if ("/eidpws/scm/purchaseOrder/saveReceiveInfo".equals(url) || "/eidpws/scm/purchaseOrder/saveInAll".equals(url)) {
			// Handled like the inbound submit reply: show msg, and on success clear the cache and
			// close.
			JSONObject obj = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), obj.getString("msg"),
					false);
			if (obj.getBoolean("status")) {// 将正常发送生成的入库单历史sn清掉
				deleteLocalSn();
				setResult(1, new Intent());
				finish();
			}
		} else if ("/eidpws/scm/inboundOrder/saveInSns".equals(url)) {//暂存sn
			JSONObject obj = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), obj.getString("msg"),
					false);
		}
	}

	/**
	 * 获取暂存的数据
	 */
	private void praseNetData() {
		if ("20".equals(inboundOrder.getStatusId()) || "30".equals(inboundOrder.getStatusId())) {
			try {
				DatabaseManager.getInstance().openOnlyReadableDatabase();
				Set<String> set = new HashSet<String>();
				for (InboundOrderPart part : goodsList) {
					if ("Y".equals(part.getEnableSn())) {
						String text = DatabaseManager.getInstance().findCustomerService(inboundOrder.getId() + "_" + part.getId(), "InboundOrderActivity");
						List<String> allSns = part.getSnList();

						//有暂存的数和打印标签显示的数量排重
						if (!TextUtils.isEmpty(text) || (allSns != null && allSns.size() != 0)) {
							ArrayList<String> sns;
							if (TextUtils.isEmpty(text)) {
								sns = new ArrayList<String>();
							} else {
								sns = (ArrayList<String>) FastJsonUtils.getBeanList(text, String.class);
							}
							if (allSns != null && sns.size() == 0) {
								sns.addAll(allSns);
							} else if (allSns != null) {
								sns.addAll(allSns);
								Set<String> sets = new HashSet<String>();
								sets.addAll(sns);
								sns.clear();
								sns.addAll(sets);
							}

							//显示暂存的数量
							List<InboundOrderSn> orderSns = new ArrayList<InboundOrderSn>();
							for (String sn : sns) {
								// Collects this order's SNs so they can be taken out of otherSN
								// below.
								set.add(sn);
								orderSns.add(new InboundOrderSn(sn));
							}
							part.setInboundOrderSns(orderSns);
							// thisReceiveQty is replaced by the merged SN count, not added to.
							part.setThisReceiveQty(BigDecimal.valueOf(Double.parseDouble("" + sns.size())));
							part.setSnList(sns);
							// snMap and the part share the same list object from here on.
							snMap.put(part.getId(), sns);
						}
					}

				}
				// 其他入库单暂存的sn
				if (goodsList.size() > 0) {
					// Each returned text is parsed as an SN array and pooled into otherSN; the SNs
					// of this order gathered in set are then removed.
					List<String> list = DatabaseManager.getInstance().findCustomerServiceAll(null, "InboundOrderActivity");
					for (String text : list) {
						ArrayList<String> sns = (ArrayList<String>) FastJsonUtils.getBeanList(text, String.class);
						otherSN.addAll(sns);
					}
					if (otherSN.size() > 0 && set.size() > 0) {
						otherSN.removeAll(set);
						set.clear();
					}
				}
				handler.sendEmptyMessage(9);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed whether or not the merge finished.
				DatabaseManager.getInstance().closeDatabase();
			}

		}
	}


	@Override
	public void onError(String url, int statusCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		Utils.makeEventToast(getApplicationContext(), error, false);

	}

	/**
	 * 更新返回的产品及snMap，处理摄像头扫码结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The edited part replaces the list entry with the same id. Its snMap entry is rebuilt
		// from inboundOrderSns, skipping blank SNs; a line without serial numbers has none.
		if (requestCode == ADD_REQUEST && resultCode == 100) {
			if (data == null) {
				return;
			}
			// The replaced list entry is the first one whose id equals the returned part's id; if
			// none matches, only snMap and the total change.
			InboundOrderPart orderPart = (InboundOrderPart) data.getSerializableExtra("inboundOrderPart");
			if (orderPart != null) {
				for (int i = 0; i < goodsList.size(); i++) {
					if (goodsList.get(i).getId().equals(orderPart.getId())) {
						goodsList.set(i, orderPart);
						break;
					}
				}
				if (snMap.containsKey(orderPart.getId())) {
					snMap.remove(orderPart.getId());
				}
				List<String> sns = new ArrayList<String>();
				if (orderPart.getInboundOrderSns() != null)
				for (InboundOrderSn sn : orderPart.getInboundOrderSns()) {
					if (TextUtils.isEmpty(sn.getSn())) continue;
					sns.add(sn.getSn());
				}
				snMap.put(orderPart.getId(), sns);
				adapter.notifyDataSetChanged();
				totalTV.setText("" + getThisReceiveQtyTotle());
			}
		}

		// The camera answers request 200 with result code -3 and the scanned text in "resultdata".
		// type is set to camera, so updateListview reopens the capture screen after this scan.
		if (requestCode == 200 && -3 == resultCode) {
			if (data == null) {
				return;
			}
			String SnResult = data.getStringExtra("resultdata");
			if (TextUtils.isEmpty(SnResult)) {
				return;
			}
			type = "camera";
			scanResult(SnResult);
		}
	}

	@Override
	public void request() {

	}

	@Override
	public void delSn_onClick(int selectPartPosition) {
		// 如果打印服务没有打开，提示用户，在设置界面中打开蓝牙服务
		if (mService == null) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
		} else {
			/**
			 * 没有蓝牙连接提示，连接蓝牙打印设备
			 * */
			if (mService.getState() != 3) {
				String address = sp.getString("device_address_print", "");
				if (TextUtils.isEmpty(address)) {
					Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
					return;
				}

				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				mService.connect(device);
			}
			printDialog(goodsList.get(selectPartPosition));
		}
	}

	/**
	 * Reads the label count when print is tapped, on a new thread: blank means 1, and text that is
	 * not a number prints nothing. All labels are sent in turn on that one thread.
	 */
	private void printDialog(final InboundOrderPart part) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.print_dialog_activity);
		dialog.setCanceledOnTouchOutside(true);
		((TextView) dialog.findViewById(androidx.media.R.id.title)).setText(getString(R.string.print_title));
		final EditText countET = ((EditText) dialog.findViewById(R.id.print_num_et));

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
				new Thread(new Runnable() {
					@Override
					public void run() {
						int count;
						if (!TextUtils.isEmpty(countET.getText().toString())) {
							try {
								count = Integer.parseInt(countET.getText().toString());
							} catch (NumberFormatException e) {
								return;
							}
						} else {
							count = 1;
						}
						// Example: a count of 3 prints labels marked (1/3), (2/3) and (3/3).
						for (int i = 0; i < count; i++) {
							sendMessage(part, count, i + 1);
						}
					}
				}).start();
			}
		});
		dialog.show();
	}

	//打印标签
	protected void sendMessage(InboundOrderPart part, int all, int i) {
		try {
			byte[] cmd = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x55;
			cmd[2] = 1;
			mService.write(cmd, 0, cmd.length);
			String add = "(" + i + "/" + all + ")";
			byte[] send = (part.getGoods().getPartName() + add + "\r\n").getBytes("GB2312");
			mService.write(send, 0, send.length);
			byte[] enter = new byte[1];
			enter[0] = 0x0a;
			mService.write(enter);

			String code = inboundOrder.getId();
			byte length = (byte) code.length();
			String title = code;
			byte[] cmd2 = new byte[6];
			cmd2[0] = 0x1e;
			cmd2[1] = 0x42;
			cmd2[2] = 0x34;
			cmd2[3] = 0x50;
			cmd2[4] = 0x32;
			cmd2[5] = 0x30;
			byte[] send2 = title.getBytes("GB2312");
			mService.write(cmd2);
			mService.write(length);
			mService.write(send2);

			mService.write(enter);
			mService.write(length);
			mService.write(send2);
			mService.write(enter);

			// Pauses two seconds after each label on the printing thread, so labels go out two
			// seconds apart.
			Thread.sleep(2000);
		} catch (Exception e) {

		}
	}

	/**
	 * 提示是否缓存SN
	 */
	private void promptUser(final String id, final ArrayList<InboundOrderPart> inboundOrderParts) {
		Dialog dialog;

		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.is_sn_save_local))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (InboundOrderPart part : inboundOrderParts) {
							if ("Y".equals(part.getEnableSn()) && part.getInboundOrderSns() != null) {
								DatabaseManager.getInstance().deleteCustomerService(id + "_" + part.getId(), "InboundOrderActivity");
								if (part.getInboundOrderSns().size() > 0) {
									List<String> sns = new ArrayList<String>();
									for (InboundOrderSn sn : part.getInboundOrderSns()) {
										sns.add(sn.getSn());
									}
									DatabaseManager.getInstance().insertCustomerService(id + "_" + part.getId(), "InboundOrderActivity", JSON.toJSONString(sns));
								}
							}
						}
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 清除缓存之前的sn
	 */
	private void deleteLocalSn() {
		for (InboundOrderPart part : goodsList) {
			if ("Y".equals(part.getEnableSn()) && part.getInboundOrderSns() != null && part.getInboundOrderSns().size() > 0) {
				DatabaseManager.getInstance().deleteCustomerService(inboundOrder.getId() + "_" + part.getId(), "InboundOrderActivity");
			}
		}
	}

	/**
	 * 将全部数据中的sn合并返回
	 *
	 * @return
	 */
	protected ArrayList<String> getAllSn() {
		Log.i(getClass().getName(), JSON.toJSONString(snMap));
		Iterator<Map.Entry<String, List<String>>> iterator = snMap.entrySet().iterator();
		ArrayList<String> allSn = new ArrayList<String>();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> next = iterator.next();
			allSn.addAll(next.getValue());
		}
		return allSn;
	}

	/**
	 * 接收SN扫描
	 */
	@Override
	protected void doScanResult(String dateString) {
		if (TextUtils.isEmpty(dateString)) {// 如果为空 退出不保存
			return;
		}
		type = "device";
		scanResult(dateString);
	}

	/**
	 * 扫码结果处理
	 */
	private void scanResult(final String result) {
		Excuter.getSingleInstent().excuteTreadPool(new Runnable() {
			@Override
			public void run() {
				valueNUmber(result);
			}
		});
	}

	/**
	 * 处理扫描结果
	 *
	 * @param snCode
	 */
	private void valueNUmber(String snCode) {
		valueNUmberV1(snCode);
	}

	private void valueNUmberV2(String snCode) {

		ArrayList<String> totalSn = getAllSn();
		Log.e(getClass().getName(), snCode);
		Log.e(getClass().getName(), JSON.toJSONString(serialRuleList));
		if ((totalSn != null && totalSn.contains(snCode)) || otherSN.contains(snCode)) {
			Message msg = handler.obtainMessage();msg.arg1 = 1;
			msg.arg2 = R.string.SN_exists;
			handler.sendMessage(msg);
			return;
		}
		this.barcode = snCode;
		int selectPosition = 0;
		InboundOrderPart inboundOrderPart = null;
		for (int i = 0, size = goodsList.size(); i < size; i++) {
			InboundOrderPart part = goodsList.get(i);
			if (BarcodeMatchV2.isValidateSn(serialRuleList, snCode, part.getGoods())) {
				inboundOrderPart = part;
				selectPosition = i;
			}
		}

		if (inboundOrderPart == null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			msg.obj = Boolean.valueOf(false);
			handler.sendMessage(msg);
			return;
		}

		if ("Y".equals(inboundOrderPart.getEnableSn())) {// 有序列号
			// 判断是否超过采购数量
			InboundOrderSn orderSn = new InboundOrderSn();
			orderSn.setOrderNo(inboundOrder.getId());
			orderSn.setSn(barcode);
			orderSn.setParentObj(inboundOrderPart);

			if (inboundOrderPart.getSnList() != null && inboundOrderPart.getSnList().size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.arg2 = R.string.sn_not_more;
				handler.sendMessage(msg);
				return;
			}

			if (inboundOrderPart.getSnList() == null) {
				ArrayList<String> sns = new ArrayList<String>();
				sns.add(barcode);
				inboundOrderPart.setSnList(sns);
				List<InboundOrderSn> orderSnList = new ArrayList<InboundOrderSn>();
				orderSnList.add(orderSn);
				inboundOrderPart.setInboundOrderSns(orderSnList);
			} else {
				inboundOrderPart.getSnList().add(0, barcode);

				inboundOrderPart.getInboundOrderSns().add(orderSn);// 设置sn
			}
			totalSn.add(0, barcode);

			snMap.put(inboundOrderPart.getId(), inboundOrderPart.getSnList());// 保存在map中

			// 本次接收数量为空
			if (inboundOrderPart.getThisReceiveQty() == null) {
				inboundOrderPart.setThisReceiveQty(new BigDecimal(1));
			} else {// 累加
				if (inboundOrderPart.getQtyPlan().compareTo(inboundOrderPart.getThisReceiveQty().add(inboundOrderPart.getQtyReceive())) < 0) {
					if ("device".equals(type)) {
						soundPool.play(soundId_error, 1,
								1, 0, 0, 1);
					}
					Utils.makeEventToast(getApplicationContext(), getString(R.string.more_count), false);
					return;
				}
				inboundOrderPart.setThisReceiveQty(inboundOrderPart.getThisReceiveQty().add(new BigDecimal(1)));
			}
		}

		adapter.setSelectedPosition_noUpdate(selectPosition);// 选中得位置
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		msg.obj = Boolean.valueOf(true);
		handler.sendMessage(msg);

	}

	/**
	 * Refuses SNs already held by this order or cached for others, finds the goods by barcode in
	 * the local database, checks its serial rule, and then finds the line whose partRecordId is
	 * the goods id. For a serial-tracked line it adds the SN and raises thisReceiveQty by one.
	 */
	private void valueNUmberV1(String snCode) {
		ArrayList<String> totalSn = getAllSn();
		Log.e(getClass().getName(), JSON.toJSONString(totalSn));
		if ((totalSn != null && totalSn.contains(snCode)) || otherSN.contains(snCode)) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.arg2 = R.string.SN_exists;
			handler.sendMessage(msg);
			return;
		}
		this.barcode = snCode;
		// Lookup by the scanned code itself; no match sends the no-match prompt instead of the
		// not-found-in-order toast.
		GoodsUnitModel goods = DatabaseManager.getInstance().getGoodsByPartRef(snCode);// 加载本地产品

		if (goods == null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.arg2 = R.string.no_match_code;
			handler.sendMessage(msg);
			return;
		}

		//验证SN序列号规则
		if (!isValidateSn(snCode, goods)) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.arg2 = R.string.sn_format_error;
			handler.sendMessage(msg);
			return;
		}

		InboundOrderPart inboundOrderPart = null;
		boolean isHave = false;
		int selectPosition = 0;
		for (int i = 0, size = goodsList.size(); i < size; i++) {
			// The first matching line wins, even if later lines carry the same goods.
			if (goods.getId().equals(goodsList.get(i).getPartRecordId())) {
				isHave = true;
				inboundOrderPart = goodsList.get(i);
				selectPosition = i;
				break;
			}

		}
		// isHave is false here, so the handler shows the not-found toast.
		if (inboundOrderPart == null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			msg.obj = Boolean.valueOf(isHave);
			handler.sendMessage(msg);
			return;
		}
		// Lines without serial numbers change nothing here; the scan only selects the row.
		if ("Y".equals(inboundOrderPart.getEnableSn())) {// 有序列号
			// 判断是否超过采购数量
			InboundOrderSn orderSn = new InboundOrderSn();
			orderSn.setOrderNo(inboundOrder.getId());
			orderSn.setSn(barcode);
			orderSn.setParentObj(inboundOrderPart);

			// Refuses once the SN count reaches the outstanding amount. Example: plan 5 and
			// received 2 allow 3; with 3 SNs held, the fourth is refused.
			if (inboundOrderPart.getSnList() != null && inboundOrderPart.getSnList().size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.arg2 = R.string.sn_not_more;
				handler.sendMessage(msg);
				return;
			}

			if (inboundOrderPart.getSnList() == null) {
				ArrayList<String> sns = new ArrayList<String>();
				sns.add(barcode);
				inboundOrderPart.setSnList(sns);
				List<InboundOrderSn> orderSnList = new ArrayList<InboundOrderSn>();
				orderSnList.add(orderSn);
				inboundOrderPart.setInboundOrderSns(orderSnList);
			} else {
				// New SNs go to the front of snList but to the end of inboundOrderSns.
				inboundOrderPart.getSnList().add(0, barcode);

				inboundOrderPart.getInboundOrderSns().add(orderSn);// 设置sn
			}
			// totalSn is a fresh copy from getAllSn, so this does not change snMap.
			totalSn.add(0, barcode);

			// Stores the part's own list, so later additions show up through getAllSn without
			// another put.
			snMap.put(inboundOrderPart.getId(), inboundOrderPart.getSnList());// 保存在map中

			// 本次接收数量为空
			if (inboundOrderPart.getThisReceiveQty() == null) {
				inboundOrderPart.setThisReceiveQty(new BigDecimal(1));
			} else {// 累加
				// The quantity is checked before it is incremented. It grows by one unless
				// thisReceiveQty plus received already exceeds the plan; then the SN just added
				// is taken back and the prompt goes through the handler, as this runs on a pool
				// thread.
				if (inboundOrderPart.getQtyPlan().compareTo(inboundOrderPart.getThisReceiveQty().add(inboundOrderPart.getQtyReceive())) < 0) {
					inboundOrderPart.getSnList().remove(barcode);
					inboundOrderPart.getInboundOrderSns().remove(orderSn);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.arg2 = R.string.more_count;
					handler.sendMessage(msg);
					return;
				}
				inboundOrderPart.setThisReceiveQty(inboundOrderPart.getThisReceiveQty().add(new BigDecimal(1)));
			}
		}

		// Selection is set without a redraw; the redraw happens in handler on the main thread.
		adapter.setSelectedPosition_noUpdate(selectPosition);// 选中得位置
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		msg.obj = Boolean.valueOf(isHave);
		handler.sendMessage(msg);

	}

	/**
	 * 验证序列号
	 *
	 * @param snCode
	 * @return
	 */
	protected boolean isValidateSn(String snCode, GoodsUnitModel goods) {
		if (TextUtils.isEmpty(goods.getSerialRuleId())) {// 未设置序列号
			return true;
		}
		// 默认是true
		boolean flag = true;
		snCode = snCode.replaceAll("\r", "");
		snCode = snCode.replaceAll("\n", "");
		snCode = snCode.trim();
		SerialRule sr = getSerialRuleById(goods.getSerialRuleId());
		if (sr == null || TextUtils.isEmpty(sr.getEnabled()) || sr.getEnabled().equals("N")) {
			return flag;
		}
		if (sr.getMaxLength().intValue() > 0 && snCode.length() > sr.getMaxLength().intValue()) {
			flag = false;
		}
		if (flag && sr.getMinLength().intValue() > 0 && snCode.length() < sr.getMinLength().intValue()) {
			flag = false;
		}
		if (flag && !TextUtils.isEmpty(sr.getSnContains()) && snCode.indexOf(formatRegex(sr.getSnContains(), goods)) == -1) {
			flag = false;
		}
		if (flag && !TextUtils.isEmpty(sr.getSnStartsWith()) && !snCode.startsWith(formatRegex(sr.getSnStartsWith(), goods))) {
			flag = false;
		}
		if (flag && !TextUtils.isEmpty(sr.getSnEndsWidth()) && !snCode.endsWith(formatRegex(sr.getSnEndsWidth(), goods))) {
			flag = false;
		}
		return flag;
	}

	// 自定义规则
	private String formatRegex(String regex, GoodsUnitModel goods) {
		if (regex.equals("#id#")) {
			regex = goods.getId();
		} else if (regex.equals("#pnModel#")) {
			regex = goods.getPnModel();
		} else if (regex.equals("#goodsTypeId#")) {
			regex = goods.getGoodsTypeId();
		}
		return regex == null ? "" : regex;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MyApplication.getScanDeivice() != null) {
			MyApplication.getScanDeivice().closeScan();
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
		}
		if (myHandler != null) {
			myHandler = null;
		}
		otherSN.clear();
		if (locatinUtil != null) {
			locatinUtil.onDestroy();
			locatinUtil = null;
		}
	}

	/**
	 * Adds the int part of each thisReceiveQty, treating null as 0. Example: 2.5 and 3 give 5.
	 */
	public int getThisReceiveQtyTotle() {
		int total = 0;
		for (InboundOrderPart part : goodsList) {
			total += part.getThisReceiveQty() == null ? 0 : part.getThisReceiveQty().intValue();
		}
		return total;
	}

	@Override
	public void onScan(TextView button) {

	}

	/**
	 * 返回sn集合
	 *
	 * @return
	 */
	public Map<String, List<String>> getCurrentSN() {
		if (snMap != null || snMap.size() > 0) {
			return snMap;
		} else {
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		backSaveDate();
	}
}
