/*
 * Lets the user collect serial numbers for one outbound order line, check each against stock and
 * the order, and print labels for them over Bluetooth. Serials come from the handheld scanner
 * through doScanResult or from the camera through cameraScanResult, and both go through
 * scanResult. scanResult filters duplicates and sends one stock lookup, then onSuccess or onError
 * passes the serial to checkSN, which enforces the remaining quantity and inserts accepted serials
 * at the front of snList. snList is shared with the list adapter and the header field. request
 * writes the list back into the order line and returns it to the caller.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.ui.OutScanAndBluetoothActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.OutboundOrderSn;
import com.valtario.scm.bean.StockPartSn;
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 出库之产品出库  
 * 手持机扫描和手机扫描
 */
public class ScanOutOrderPartActivity extends OutScanAndBluetoothActivity implements ApiAsyncTask.ApiRequestListener {
	
	/**
	 * Row of snList last tapped in the list, used by the popup's print and delete actions; stays
	 * -1 until a row is tapped.
	 */
	private int mPosition = -1;

	/**
	 * Replaced on every row tap and kept in a field so onClick and onDestroy can dismiss the
	 * current popup.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Read-only field that mirrors snList.get(0), the newest accepted serial.
	 */
	private EditText snNo;
	private TextView productNameTextView;
	/**
	 * 本次出库数量
	 */
	private EditText thisReceiveQtyET;
	/**
	 * Request code of the last camera scan; checkSN reopens the camera only while it equals -3.
	 */
	private int resultCode = 0;
	/**
	 * Last scanned value, read later by checkSN after the stock lookup returns.
	 */
	private String barcodeStr;

	/**
	 * Either "camera" or "device"; error and success sounds play only for "device".
	 */
	private String type ;
	/**
	 * Set while a stock lookup is pending, so scans that arrive before the answer are dropped
	 * without a message.
	 */
	private boolean isRunning = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_purchasein_part);
		initView(savedInstanceState);
	}
	
	/**
	 * Restores state, fills the header from the order line and builds the serial list, the scan
	 * buttons and the row-click popup.
	 */
	@SuppressWarnings("unchecked")
	private void initView(Bundle savedInstanceState) {
		// A fresh start reads the extras; a restore reads the bundle written by
		// onSaveInstanceState, under the same keys.
		if(savedInstanceState==null){
			totalSnList = (ArrayList)getIntent().getSerializableExtra("totalSn");
			outboundOrderPart = (OutboundOrderPart)getIntent().getSerializableExtra("outboundOrderPart");
			snList = (ArrayList)outboundOrderPart.getSnList();
		}else{
			totalSnList = savedInstanceState.getStringArrayList("totalSn");
			outboundOrderPart = (OutboundOrderPart) savedInstanceState.getSerializable("outboundOrderPart");
			snList = savedInstanceState.getStringArrayList("snList");
		}
		snNo = (EditText)findViewById(R.id.remark_et);
		snNo.setTextColor(Color.parseColor("#fe4024"));
		snNo.setEnabled(false);
		// New serials are inserted at index 0, so the first element is the most recent.
		if(snList!=null&&snList.size()>0){
			snNo.setText(snList.get(0));
		}else{
			snNo.setText("");
		}
		// totalSnList holds serials already used elsewhere; scanResult rejects them, so it must
		// never be null.
		if(totalSnList == null){
			totalSnList = new ArrayList<String> ();
		}
		
		// Opens the handheld scan port only when a scanner device is registered with the
		// application.
		if(MyApplication.getScanDeivice()!=null)
			MyApplication.getScanDeivice().openScan();
		ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.menu_ckzy));
		
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setImageResource(R.drawable.save_btn_sel);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		
		((TextView) findViewById(R.id.qtyReceive_tv)).setText(getString(R.string.already_out_num));
		((TextView) findViewById(R.id.thisReceiveQty_tv)).setText(getString(R.string.this_out_qty));
		
		productNameTextView =(TextView)findViewById(R.id.product_name);
		qtyPlanTV = (TextView) findViewById(R.id.qtyPlan_et);
		// qtyPlan and qtyOut are also the inputs to the remaining-quantity limit in checkSN.
		qtyPlanTV.setText(Utils.getBigDecimalToString(outboundOrderPart.getQtyPlan()));
		((TextView)findViewById(R.id.qtyReceive_et)).setText(Utils
				.getBigDecimalToString(outboundOrderPart.getQtyOut()));
		productNameTextView.setText(outboundOrderPart.getGoods().getPartName());
		// Shows only the goods id when the model is empty, otherwise "model/id".
		if(TextUtils.isEmpty(outboundOrderPart.getGoods().getPnModel()))
		((TextView) findViewById(R.id.productNo_tv)).setText(outboundOrderPart.getGoods().getId());
		else
		((TextView) findViewById(R.id.productNo_tv)).setText(outboundOrderPart.getGoods().getPnModel()+"/"+outboundOrderPart.getGoods().getId());
		thisReceiveQtyET = (EditText) findViewById(R.id.thisReceiveQty_et);
		thisReceiveQtyET.setText(Utils
				.getBigDecimalToString(outboundOrderPart.getThisOutQty()));
		// With nothing passed in or restored, the list is read from the local cache keyed by order
		// id, an underscore and the line id. A parse failure is only logged, and the list then
		// falls back to empty below.
		if(snList==null || snList.size() == 0){
			String objectId =getIntent().getStringExtra("ooId");
			String outPartId = DatabaseManager.getInstance().findCustomerService(objectId+"_"+outboundOrderPart.getId(),"OutboundOrderActivity");
			try {
				if(!TextUtils.isEmpty(outPartId)){
					snList = (ArrayList) FastJsonUtils.getStringList(outPartId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Guarantees a non-null list for the adapter and for every later size() and contains()
		// call.
		if(snList == null){
			snList = new ArrayList<String> ();
		}
		
		snLV = (SubListView) findViewById(R.id.listview);
		// The adapter gets the same list object, and each change is followed by
		// scanAdapter.refresh(snList).
		scanAdapter = new StockScanAdapter(this, snList);
		snLV.setAdapter(scanAdapter);
		findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_rl).setOnClickListener(this);
		findViewById(R.id.guns_rl).setOnClickListener(this);
		// The serial section stays hidden while the list is empty; checkSN shows it and
		// delSn_onClick hides it again.
		if(snList.size() > 0){
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
		}
		// Records the tapped row before showing the popup, because onScan and delSn_onClick read
		// mPosition.
		snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				showPop(view);
			}
		});

		// Value of an inherited field; the same value is sent as the "resultdata" extra when
		// checkSN reopens the camera.
		resultdata = "barcode";
	}

	/**
	 * Saves the three lists and the order line, which initView cannot rebuild from the layout.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//先保存界面上不能初始化的东西
		outState.putStringArrayList("totalSn", totalSnList);
		outState.putSerializable("outboundOrderPart",outboundOrderPart);
		outState.putStringArrayList("snList", snList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Back saves and returns through request; print, delete and cancel come from the row popup;
	 * any other id goes to the parent, which owns the camera and scanner buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			request();
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.print_tv:
			onScan();
			break;
		case R.id.del_tv:
			popupWindow.dismiss();
			delSn_onClick(mPosition);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	//打印条码
	public void onScan() {
		// Prints the serial at mPosition; without a Bluetooth service it only shows a message and
		// returns.
		if (mService == null) {
			Utils.makeEventToast(getApplicationContext(),getString(R.string.set_bluetooth_service), true);
			return;
		}
		// 3 表示蓝牙已连接
		if (mService.getState() != 3) {
			// Reconnects to the stored printer address; with none stored, nothing is printed.
			String address = sp.getString("device_address_print", "");
			if(TextUtils.isEmpty(address)) {
				Utils.makeEventToast(getApplicationContext(),getString(R.string.matching_bluetooth), true);
				return;
			}
			// For that one scanner class the scan port is closed before the Bluetooth connection
			// is opened.
			if(MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
				//先关闭手持机扫描端口
				MyApplication.getScanDeivice().closeScan();
			}
			BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(address);
			mService.connect(btDev);
		}
		// connect() is called without waiting for it to finish, and the print dialog opens right
		// after.
		final String code = snList.get(mPosition);
		if(TextUtils.isEmpty(code))
			Utils.makeEventToast(getApplicationContext(), getString(R.string.code_empty), false);
		else
			printDialog(code);
	}

	/**
	 * Asks for a copy count and prints that many labels for the given serial.
	 */
	private void printDialog(final String code){
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.print_dialog_activity);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView title = (TextView)dialog.findViewById(R.id.title);
		title.setText(getString(R.string.print_title));
		
		final EditText countET = (EditText)dialog.findViewById(R.id.print_num_et);
		
		dialog.findViewById(R.id.save_iv).setVisibility(View.GONE);
		
		dialog.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.print_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Printing runs off the UI thread because each sendMessage call sleeps two
				// seconds.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int num;
						try {
							// An empty field prints one copy, text that is not a whole number
							// prints nothing, and zero or a negative number skips the loop.
							num =  !TextUtils.isEmpty(countET.getText().toString())?Integer.parseInt(countET.getText().toString()):1;
						} catch (NumberFormatException e) {
							return;
						}
						// Example: entering 3 sends three labels one after another, about six
						// seconds in all.
						for(int k = 0;k<num;k++){
							sendMessage(code);
						}
					}
				}).start();
			}
		});

		dialog.show();
	}

	/**
	 * 打印条码
	 */
	protected void sendMessage(String barcodeStr) {
		// Sends the part name in GB2312 with CRLF, then the barcode command, a length byte and the
		// serial bytes twice, with line feeds in between. Any exception is swallowed, so a failed
		// write shows no message.
		try {
			// 打印机控制指令
			byte[] cmd = new byte[] { 0x1b, 0x55, 0x01 };
			mService.write(cmd, 0, cmd.length);

			// 将名称转换成GB2312编码
			cmd = (outboundOrderPart.getGoods().getPartName() + "\r\n").getBytes("GB2312");// 打印字符
			mService.write(cmd, 0, cmd.length);
			
			// 换行
			byte[] change = new byte[] { 0xA };
			cmd = change;
			mService.write(cmd);

			// The length travels as one byte, so only the low eight bits of barcodeStr.length()
			// reach the printer.
			byte[] barcode_len = new byte[1];
			barcode_len[0] = (byte) barcodeStr.length();
			byte[] cmd1 = new byte[] { 0x1e, 0x42, 0x34, 0x50, 0x32, 0x30 };
			byte[] msg = barcodeStr.getBytes("GB2312");

			mService.write(cmd1);// 条码打印指令
			mService.write(barcode_len[0]);// 设置条码内容字长度
			mService.write(msg);// 将条码对应数字的字节码发给打印机

			// 换行
			cmd = change;
			mService.write(cmd);
			// Sends the length and the serial a second time without repeating cmd1.
			mService.write(barcode_len[0]);
			mService.write(msg);

			cmd = change;
			mService.write(cmd);
			// Holds this thread so that the next copy in the loop starts two seconds later.
			Thread.sleep(2000);
		} catch (Exception ex) {
		}
	}


	/**
	 * 保存SN并返回上一页
	 */
	@Override
	public void request() {
		//sn集合
		ArrayList<OutboundOrderSn> outboundOrderSns = new ArrayList<OutboundOrderSn>();
		// Turns each serial into an OutboundOrderSn, in list order, newest first.
		for(String sn:snList){
			OutboundOrderSn  outboundOrderSn = new OutboundOrderSn();
			outboundOrderSn.setSn(sn);
			outboundOrderSns.add(outboundOrderSn);
		}
		outboundOrderPart.setOutboundOrderSns(outboundOrderSns);
		outboundOrderPart.setSnList(snList);
		// This line's outbound quantity becomes the serial count, so deleting a serial lowers it
		// too.
		outboundOrderPart.setThisOutQty(new BigDecimal(snList.size()));
		outboundOrderPart.setRemark("");
		Intent intent = new Intent();
		intent.putExtra("outboundOrderPart", outboundOrderPart);
		intent.putExtra("type", "update");
		// Returns result code 100 with type "update" and closes the screen, so every serial change
		// goes back to the caller.
		setResult(100, intent);
		finish();
	}

	/**
	 * 弹出popwindow
	 */
	private final void showPop(View view) {
		// The print, delete and cancel buttons are routed to this activity's onClick.
		View view1 = LayoutInflater.from(this).inflate(R.layout.common_bottom_show_pop, null);
		popupWindow = getPopWindow(view1);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		view1.findViewById(R.id.print_tv).setOnClickListener(this);
		view1.findViewById(R.id.del_tv).setOnClickListener(this);
		view1.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a popup that is still showing when the activity is destroyed.
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Camera results without data are ignored; otherwise the request code is kept for the relaunch
	 * check in checkSN.
	 */
	@Override
	protected void cameraScanResult(Intent data, int requestCode) {
		// 扫描结果处理
		if (data == null) {
			return;
		}

		barcodeStr = data.getStringExtra("resultdata");
		type = "camera";
		resultCode = requestCode;
		scanResult();
	}

	/**
	 * Scanner input goes through the same path as camera input.
	 */
	@Override
	protected void doScanResult(String result) {
		type = "device";
		barcodeStr = result;
		scanResult();
		// Reset after the request is sent; checkSN runs later from the response, so a scanner
		// serial never reopens the camera.
		resultCode = 0;
	}

	/**
	 * 处理扫描结果
	 */
	private void scanResult() {

		// An empty scan is rejected before any lookup.
		if (TextUtils.isEmpty(barcodeStr)) {
			if("device".equals(type)) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			}
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_null), false);
			return;
		}
		// Rejects a serial already in this line or in totalSnList, so a serial cannot be entered
		// twice.
		if (snList.contains(barcodeStr)||(totalSnList!=null && totalSnList.contains(barcodeStr))) {
			if("device".equals(type)) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			}
			Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
			return;
		}
		//连续扫描，防止重复发请求
		if (!isRunning) {
			// Cleared again in onSuccess or in checkSN on every path, so the next scan can send a
			// request.
			isRunning = true;
			MarketAPI.getRequest(getApplicationContext(), ScanOutOrderPartActivity.this, "/eidpws/scm/stockPartSn/findStockSnBySn", "?sn=" + Uri.encode(barcodeStr));
		}
	}

	/**
	 * 验证当前SN即将出库的物料，单据物料与序列号产品是否一致
	 */
	private void checkSN() {
		// A confirm dialog adds this serial even if another scan has replaced barcodeStr meanwhile.
		final String checkedSn = barcodeStr;
		// A serial whose format fails isValidateSn is rejected before any goods check.
		if(!isValidateSn(barcodeStr)){
			if("device".equals(type)) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			}
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
			isRunning = false;
			return;
		}
		// When the goods has a partRef, the scanned serial is looked up in the local goods table;
		// otherwise it goes straight to the quantity check.
		if(!TextUtils.isEmpty(outboundOrderPart.getGoods().getPartRef())) {
			// The serial itself is the key of this lookup.
			GoodsUnitModel currentGood = DatabaseManager.getInstance().getGoodsByPartRef(barcodeStr);
			// No goods matches the serial: the user can still confirm that it belongs to this
			// line's product.
			if (currentGood == null) {
				if ("device".equals(type)){
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.dialog_errinfo, null);
				String data = "序列号" + barcodeStr + "无法匹配到产品，请确认是否为：" +
						"<span style=\"color:#FF0000;font-weight:bold;\">" + outboundOrderPart.getGoods().getPartName() + "</span>";
				TextView dialogTv = (TextView) view.findViewById(R.id.tv);
				dialogTv.setText(Html.fromHtml(data));
				new PromptDialog.Builder(this)
						.setTitle(getString(R.string.reject_reason))
						.setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
								// Remaining quantity is qtyPlan minus qtyOut. Example: plan 10 and
								// 7 already out leave 3, so a fourth serial is refused.
								if (snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).doubleValue()) {
									if ("device".equals(type)) {
										soundPool.play(soundId_error, 1, 1, 0, 0, 1);
									}
									Utils.makeEventToast(getApplicationContext(), "条码数量已超过待出库数量", false);
									isRunning = false;
									return;
								}
								// Adds checkedSn and not barcodeStr, since barcodeStr may have
								// changed while the dialog was open.
								snList.add(0, checkedSn);
								scanAdapter.refresh(snList);
								if (snList != null && snList.size() > 0) {
									snNo.setText(snList.get(0));
								} else {
									snNo.setText("");
								}
								findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
								// Example: with plan 5 and 2 out, the camera reopens after the
								// first and second serials and stops once the third fills the
								// remaining 3.
								if(resultCode==-3){
									if(outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()){
										isRunning = false;
										return;
									}
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(getApplicationContext(),CaptureSteptActivity.class);
											intent.putExtra("isScanSN", true);
											intent.putExtra("allList", totalSnList);
											intent.putExtra("list", snList);
											intent.putExtra("goods", outboundOrderPart.getGoods());
											intent.putExtra("resultdata", "barcode");
											startActivityForResult(intent, 200);
										}
									}, 1000);
								}
							}
						}).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				}).setContentView(view).create().show();
			}else if(!currentGood.getId().equals(outboundOrderPart.getPartRecId())){
				if("device".equals(type)) {
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.dialog_errinfo, null);

				String data = "序列号" + barcodeStr + "可能的产品型号是：" +
						"<span style=\"color:#FF0000;font-weight:bold;\">"+currentGood.getPartName()+"</span>";
				TextView dialogTv = (TextView) view.findViewById(R.id.tv);
				dialogTv.setText(Html.fromHtml(data));
				new PromptDialog.Builder(this)
						.setTitle(getString(R.string.reject_reason))
						.setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
								if (snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).doubleValue()) {
									if ("device".equals(type)) {
										soundPool.play(soundId_error, 1, 1, 0, 0, 1);
									}
									Utils.makeEventToast(getApplicationContext(), "条码数量已超过待出库数量", false);
									isRunning = false;
									return;
								}
								snList.add(0, checkedSn);
								scanAdapter.refresh(snList);
								if (snList != null && snList.size() > 0) {
									snNo.setText(snList.get(0));
								} else {
									snNo.setText("");
								}
								findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
								if(resultCode==-3){
									if(outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()){
										return;
									}
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(getApplicationContext(),CaptureSteptActivity.class);
											intent.putExtra("isScanSN", true);
											intent.putExtra("allList", totalSnList);
											intent.putExtra("list", snList);
											intent.putExtra("goods", outboundOrderPart.getGoods());
											intent.putExtra("resultdata", "barcode");
											startActivityForResult(intent, 200);
										}
									}, 1000);
								}
							}
						}).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				}).setContentView(view).create().show();
			}else{
				// Serial and order line agree: only the remaining quantity can still block it.
				if(snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).doubleValue()){
					if("device".equals(type)) {
						soundPool.play(soundId_error, 1, 1, 0, 0, 1);
					}
					Utils.makeEventToast(getApplicationContext(), "条码数量已超过待出库数量", false);
					isRunning = false;
					return;
				}else {
					if("device".equals(type)) {
						// The long sound marks a direct acceptance; serials confirmed in a dialog
						// get no success sound.
						soundPool.play(soundId_long, 1, 1, 0, 0, 1);
					}
					snList.add(0, barcodeStr);
					scanAdapter.refresh(snList);
					if (snList != null && snList.size() > 0) {
						snNo.setText(snList.get(0));
					} else {
						snNo.setText("");
					}
					findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
					if(resultCode==-3){
						if(outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()){
							isRunning = false;
							return;
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(getApplicationContext(),CaptureSteptActivity.class);
								intent.putExtra("isScanSN", true);
								intent.putExtra("allList", totalSnList);
								intent.putExtra("list", snList);
								intent.putExtra("goods", outboundOrderPart.getGoods());
								intent.putExtra("resultdata", "barcode");
								startActivityForResult(intent, 200);
							}
						}, 1000);
					}
				}
			}
		}else{
			// With no partRef on the goods, the same quantity check and insert apply without the
			// goods lookup.
			if(snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).doubleValue()){
				if("device".equals(type)) {
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				}
				Utils.makeEventToast(getApplicationContext(), "条码数量已超过待出库数量", false);
				isRunning = false;
				return;
			}
			if("device".equals(type)) {
				soundPool.play(soundId_long, 1, 1, 0, 0, 1);
			}
			snList.add(0, barcodeStr);
			scanAdapter.refresh(snList);
			if (snList != null && snList.size() > 0) {
				snNo.setText(snList.get(0));
			} else {
				snNo.setText("");
			}
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
			if(resultCode==-3){
				if(outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()){
					isRunning = false;
					return;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getApplicationContext(),CaptureSteptActivity.class);
						intent.putExtra("isScanSN", true);
						intent.putExtra("allList", totalSnList);
						intent.putExtra("list", snList);
						intent.putExtra("goods", outboundOrderPart.getGoods());
						intent.putExtra("resultdata", "barcode");
						startActivityForResult(intent, 200);
					}
				}, 1000);
			}
		}
		// Runs right after a confirm dialog is shown, so new scans are accepted while a dialog is
		// still open.
		isRunning = false;
	}

	/**
	 * request() already sets the result and calls finish before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		request();
		super.onBackPressed();
	}
	
	/**
	 * Sends the server delete for the order line and serial, then removes the serial locally
	 * without waiting for the answer, because onSuccess ignores this action.
	 */
	@Override
	public void delSn_onClick(int position) {
		//删除后台SN
		MarketAPI.getRequest(getApplicationContext(),this, "/eidpws/scm/outboundOrderPart/", outboundOrderPart.getId()+ "/"+snList.get(position)+"/deleteOutboundSn");
		// Must run after the URL is built, because the URL reads snList.get(position).
		snList.remove(position);
		if (snList.size() == 0) {
			findViewById(R.id.sn_ll).setVisibility(View.GONE);
		}
		// qtyStockTV is an inherited view and may be null on this layout.
		if (qtyStockTV != null)
			qtyStockTV.setText("" + snList.size());
		scanAdapter.refresh(snList);
		if (snList != null && snList.size() > 0) {
			snNo.setText(snList.get(0));
		} else {
			snNo.setText("");
		}
	}

	/**
	 * Handles only the stock lookup. A serial with no warehouse is not in stock, one in a
	 * warehouse other than the order's is refused, and any other serial goes on to checkSN.
	 */
	@Override
	public void onSuccess(String action, Object object) throws JSONException,
			Exception {
		if ("/eidpws/scm/stockPartSn/findStockSnBySn".equals(action)) {
			StockPartSn stockPartSn = FastJsonUtils.getSingleBean(object.toString(), StockPartSn.class);
			if(TextUtils.isEmpty(stockPartSn.getWarehouseId())) {
				if("device".equals(type)) {
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				}
				Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_exist_database), false);
				isRunning = false;
			}else if(!outboundOrderPart.getParentObj().getWarehouseId().equals(stockPartSn.getWarehouseId())){
				if("device".equals(type)) {
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				}
				Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_own_warehouse), false);
				isRunning = false;
			}else{
				checkSN();
			}
		}
	}

	/**
	 * When the lookup fails, the serial still goes through checkSN, which skips the stock and
	 * warehouse checks but keeps the format, goods and quantity rules and clears isRunning.
	 */
	@Override
	public void onError(String action, int errorCode, String errorMessage) {
		if ("/eidpws/scm/stockPartSn/findStockSnBySn".equals(action)) {
			//查询失败时直接校验
			checkSN();
		}
	}
}
