/*
 * Collects serial-number barcodes for one inbound order line and hands them back to the calling
 * screen. Serials arrive from the camera capture screen (cameraScanResult) or from a hardware
 * scanner (doScanResult). Each one is checked for duplicates against this line's list (snList) and
 * against serials taken elsewhere (totalSnList), then for format, for the quantity still open,
 * and, when the goods carry a partRef, against the product found for it in the local database.
 * Accepted serials go to the front of snList, which feeds the list adapter and the read-only field
 * showing the newest serial. Tapping a row opens a popup to print that serial as a Bluetooth label
 * or delete it; the back button writes the list into the InboundOrderPart and finishes with result
 * code 100.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.valtario.bluetooth.ui.ScanAndBluetoothActivity;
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
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.bean.InboundOrderSn;
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Also serves as the network listener for the serial delete requests issued from delSn_onClick.
 */
public class ScanInboundOrderPartActivity extends ScanAndBluetoothActivity implements ApiAsyncTask.ApiRequestListener {

	private TextView productNameTextView;

	private EditText thisReceiveQtyET;
	/**
	 * Disabled field that always shows snList's first entry; new serials are inserted at index 0,
	 * so this is the newest scan.
	 */
	private EditText snNo;
	private PopupWindow popupWindow;
	/**
	 * Index of the list row last tapped, read later by the print and delete handlers; stays -1
	 * until a row is tapped, and the popup that uses it only opens after a tap.
	 */
	private int mPosition = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_purchasein_part);
		initView(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	private void initView(Bundle savedInstanceState) {
		// On first creation everything comes from intent extras, and the intent must carry
		// "inboundOrderPart" because its goods and quantities are read below. The part's existing
		// InboundOrderSn objects are flattened to plain strings. After recreation, the three
		// values saved in onSaveInstanceState are restored instead, so scans not yet returned
		// survive a rotation.
		if (savedInstanceState == null) {
			totalSnList = (ArrayList)getIntent().getSerializableExtra("totalSn");
			inboundOrderPart = (InboundOrderPart) getIntent().getSerializableExtra("inboundOrderPart");
			List<InboundOrderSn> inboundOrderSnList = inboundOrderPart.getInboundOrderSns();
			if(inboundOrderSnList != null && inboundOrderSnList.size()>0){
				snList = new ArrayList<String>();
				for(InboundOrderSn sn : inboundOrderSnList){
					snList.add(sn.getSn());
				}
			}
		} else {
			totalSnList = savedInstanceState.getStringArrayList("totalSn");
			inboundOrderPart = (InboundOrderPart) savedInstanceState.getSerializable("inboundOrderPart");
			snList = savedInstanceState.getStringArrayList("snList");
		}
		// Defaulting to an empty list lets the duplicate checks and the extras passed to the
		// capture screen work when no other lines' serials were supplied.
		if (totalSnList == null) {
			totalSnList = new ArrayList<String>();
		}

		// Opens the application's hardware scanner, if one is registered, so doScanResult can
		// receive codes on this screen.
		if (MyApplication.getScanDeivice() != null){
			MyApplication.getScanDeivice().openScan();
		}
		

		ImageView nav_btn_back = (ImageView) findViewById(R.id.nav_btn_back);
		nav_btn_back.setVisibility(View.VISIBLE);
		nav_btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_rkzy));
		ImageView btn_edit = (ImageView) findViewById(R.id.right);
		btn_edit.setImageResource(R.drawable.save_btn_sel);
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setOnClickListener(this);

		productNameTextView = (TextView) findViewById(R.id.product_name);
		qtyPlanTV = (TextView) findViewById(R.id.qtyPlan_et);
		((TextView) findViewById(R.id.remark_tv)).setText("条码编号");
		qtyPlanTV.setText(Utils.getBigDecimalToString(inboundOrderPart.getQtyPlan()));
		((TextView) findViewById(R.id.qtyReceive_et)).setText(Utils.getBigDecimalToString(inboundOrderPart
				.getQtyReceive()));
		productNameTextView.setText(inboundOrderPart.getGoods().getPartName());
		// The product number shows as "model/id", for example "X1/1002", or as the id alone when
		// the goods have no model.
		if (TextUtils.isEmpty(inboundOrderPart.getGoods().getPnModel())) {
			((TextView) findViewById(R.id.productNo_tv)).setText(inboundOrderPart.getGoods().getId());
		} else {
			((TextView) findViewById(R.id.productNo_tv)).setText(inboundOrderPart.getGoods().getPnModel() + "/"
					+ inboundOrderPart.getGoods().getId());
		}

		thisReceiveQtyET = ((EditText) findViewById(R.id.thisReceiveQty_et));

		// Starts from the quantity already received. request() ignores this field and reports the
		// serial count instead.
		thisReceiveQtyET.setText(Utils.getBigDecimalToString(inboundOrderPart.getQtyReceive()));

		snNo = (EditText) findViewById(R.id.remark_et);
		snNo.setTextColor(Color.parseColor("#fe4024"));

		snNo.setEnabled(false);
		// When the part brought no serials, the list falls back to a JSON string array stored
		// locally under the key "ioId_goodsId" (for example "IO7_1002") in the
		// "InboundOrderActivity" group. A parse failure is only printed, leaving snList null until
		// the next step replaces it.
		if (snList == null || snList.size() == 0) {
			String ioId = getIntent().getStringExtra("ioId");
			String json = DatabaseManager.getInstance().findCustomerService(ioId + "_" + inboundOrderPart.getGoods().getId(), "InboundOrderActivity");

			try {
				if (!TextUtils.isEmpty(json)) {
					snList = (ArrayList<String>) FastJsonUtils.getStringList(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (snList != null && snList.size() > 0) {
			snNo.setText(snList.get(0));
		} else {
			snNo.setText("");
		}
		// From here snList is non-null, so the adapter and every handler below work on a real
		// list.
		if (snList == null) {
			snList = new ArrayList<String>();
		}

		snLV = (SubListView) findViewById(R.id.listview);
		scanAdapter = new StockScanAdapter(this, snList);
		snLV.setAdapter(scanAdapter);

		findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_rl).setOnClickListener(this);
		findViewById(R.id.guns_rl).setOnClickListener(this);
		// The serial section is shown only while the list has entries; the add paths show it and
		// the delete paths hide it again at zero.
		if (snList.size() > 0) {
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
		}
		// The tapped row's index is saved first because the popup buttons route back through
		// onClick, which has no position of its own.
		snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				mPosition = position;
				showPop(view);
			}
		});
		resultdata = "barcode";
	}

	/**
	 * 当 屏幕翻转时 保存数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves exactly the keys initView reads back when savedInstanceState is not null.
		outState.putStringArrayList("totalSn", totalSnList);
		outState.putSerializable("inboundOrderPart", inboundOrderPart);
		outState.putStringArrayList("snList", snList);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		// Handles the popup's three buttons and the back arrow; every other view, including the
		// camera, scanner-gun and save buttons registered in initView, goes to the superclass.
		switch (view.getId()) {
			case R.id.btn_cancel:
				popupWindow.dismiss();
				break;
			case R.id.del_tv:
				popupWindow.dismiss();
				delSn_onClick(mPosition);
				break;
			// Leaving the screen is also how results are delivered: request() writes the serials
			// into the part and finishes.
			case R.id.nav_btn_back:
				request();
				break;
			case R.id.print_tv:
				onScan();
				break;
			default:
				super.onClick(view);
				break;
		}
	}

	/**
	 * Needs the inherited Bluetooth service. If it is not connected, a connect to the saved
	 * printer address is started and not waited for, so the print dialog opens at once. A
	 * HuaWeiZBK scanner is closed before connecting.
	 */
	public void onScan(){
		if (null == mService) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
			return;
		}
		// 3: connected
		if (mService.getState() != 3) {
			String address = sp.getString("device_address_print", "");
			if (TextUtils.isEmpty(address)) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
				return;
			}
			if (MyApplication.getScanDeivice() instanceof HuaWeiZBK){
				MyApplication.getScanDeivice().closeScan();
			}
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			mService.connect(device);
		}
		// mPosition was set by the row tap that opened the popup, so this is the serial the user
		// chose.
		String code = snList.get(mPosition);
		if (TextUtils.isEmpty(code)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.code_empty), false);
			return;
		}
		printDialog(code);

	}
	/**
	 * The copy count comes from the dialog field and defaults to 1 when it is empty; entering 3
	 * calls sendMessage three times. Printing runs on a new thread because each label sleeps two
	 * seconds, so three labels take about six seconds, which would otherwise block the UI thread.
	 */
	private void printDialog(String code){
		final Dialog printDialog = new Dialog(this, R.style.dialog);
		printDialog.setContentView(R.layout.print_dialog_activity);
		printDialog.setCanceledOnTouchOutside(true);
		((TextView)printDialog.findViewById(R.id.title)).setText(getString(R.string.print_title));
		final EditText editPrintNum = (EditText) printDialog.findViewById(R.id.print_num_et);
		printDialog.findViewById(R.id.save_iv).setVisibility(View.GONE);
		printDialog.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				printDialog.dismiss();
			}
		});
		printDialog.findViewById(R.id.print_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Thread(new Runnable() {
					public void run() {
						int printNum = 1;
						if (!TextUtils.isEmpty(editPrintNum.getText().toString()))
							printNum = Integer.parseInt(editPrintNum.getText().toString());
						for (int i = 0; i < printNum; i++) {
							sendMessage(code);
						}
					}
				}).start();

			}
		});
		printDialog.show();

	}

	/**
	 * Writes one label: a label-mode command, the part name encoded as GB2312 with CRLF, then a
	 * barcode command followed by the code's length byte and its bytes, written twice. The length
	 * is the character count cast to a byte, which matches the byte count only for single-byte
	 * characters such as ASCII digits and letters.
	 */
	protected void sendMessage(String code) {
		try {
			byte[] SET_LABEL = {0x1B, 0x55, 1};
			mService.write(SET_LABEL, 0, SET_LABEL.length);
			String pn = inboundOrderPart.getGoods().getPartName();
			byte[] printPN = (pn + "\r\n").getBytes("GB2312");
			mService.write(printPN, 0, printPN.length);
			byte[] NEWLINE = {0x0A};
			mService.write(NEWLINE);
			byte codeLen = (byte) code.length();
			byte[] BARCODEMODE = {30, 66, 52, 80, 50, 48};
			byte[] barcode = code.getBytes("GB2312");
			mService.write(BARCODEMODE);
			mService.write(codeLen);
			mService.write(barcode);
			mService.write(NEWLINE);
			mService.write(codeLen);
			mService.write(barcode);
			mService.write(NEWLINE);

			// The two-second pause after each label spaces out consecutive labels in the print
			// loop.
			Thread.sleep(2000);
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds the part's InboundOrderSn list from snList, replacing whatever it held before, and
	 * clears the remark. The caller gets the part under "inboundOrderPart" with type "update" and
	 * result code 100.
	 */
	@Override
	public void request() {
		ArrayList<InboundOrderSn> inboundOrderSnList = new ArrayList<InboundOrderSn>();
		for(String sn : snList){
			InboundOrderSn sn_ = new InboundOrderSn();
			sn_.setSn(sn);
			inboundOrderSnList.add(sn_);
		}
		inboundOrderPart.setInboundOrderSns(inboundOrderSnList);
		// The receive quantity equals the serial count, so three scanned serials report 3 however
		// many were received before.
		BigDecimal thisReceiveQty = new BigDecimal(snList.size());
		inboundOrderPart.setThisReceiveQty(thisReceiveQty);
		inboundOrderPart.setSnList(snList);
		inboundOrderPart.setRemark("");
		Intent intent = new Intent();
		intent.putExtra("inboundOrderPart", inboundOrderPart);
		intent.putExtra("type", "update");
		setResult(100, intent);
		finish();
	}

	/**
	 * 点击序列号时弹出PopupWindow，进行打印、删除操作
	 *
	 * @param view
	 */
	private final void showPop(View view){
		View contentView = LayoutInflater.from(this).inflate(R.layout.common_bottom_show_pop, null);
		popupWindow  = getPopWindow(contentView);
		popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
		contentView.findViewById(R.id.print_tv).setOnClickListener(this);
		contentView.findViewById(R.id.del_tv).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
	/**
	 * Dismissing the popup keeps its window from staying attached to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null){
			popupWindow.dismiss();
		}
	}
	/**
	 * Camera path. The checks run in order: empty code, duplicate in this or the other lines'
	 * list, format, remaining quantity, then the product match. Every refusal plays the error
	 * sound and shows a toast. Unlike doScanResult, the quantity limit is enforced before any
	 * confirm dialog appears.
	 */
	@Override
	protected void cameraScanResult(Intent intent, int requestCode) {
		if(intent == null){
			return;
		}
		final String barcodeStr = intent.getStringExtra("resultdata");
		if (TextUtils.isEmpty(barcodeStr)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), "条形码为空", false);
			return ;
		}
		if (snList.contains(barcodeStr) || (totalSnList != null && totalSnList.contains(barcodeStr))) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
			return ;
		}
		if (!isValidateSn(barcodeStr)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
			return ;
		}
		// Remaining is plan minus received, compared as a double. With plan 10 and received 4, a
		// code is refused once the list holds 6. With 6.5 remaining, a list of 6 is still below
		// the limit, so a seventh code is accepted.
		if (snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_not_more), false);
			return ;
		}
		// The product match runs only when the goods have a partRef. The scanned code is looked up
		// in the local goods table: no match asks the user to confirm the expected product, a
		// different id names the product found, and the same id adds the code without a prompt.
		if (!TextUtils.isEmpty(inboundOrderPart.getGoods().getPartRef())) {
			GoodsUnitModel snModel = DatabaseManager.getInstance().getGoodsByPartRef(barcodeStr);
			if (snModel == null) {
				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_errinfo, null);
				String content = "序列号" + barcodeStr + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + inboundOrderPart.getGoods().getPartName() + "</span>";
				((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(content));
				new PromptDialog.Builder(this)
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (snList == null) {
									snList = new ArrayList<String>();
								}
								// Inserting at index 0 keeps the newest serial first in the list
								// and in snNo.
								snList.add(0, barcodeStr);
								// qtyStockTV is inherited and may not exist in this layout, hence
								// the null check before showing the count.
								if (qtyStockTV != null) {
									qtyStockTV.setText(snList.size() + "");
								}
								findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
								scanAdapter.refresh(snList);
								if (snList != null && snList.size() > 0) {
									snNo.setText(snList.get(0));
								} else {
									snNo.setText("");
								}
								// A camera result past the limit was refused above. This limit
								// check only decides whether the camera reopens. With plan 10 and
								// received 4, it stops reopening once the list holds 6. intValue
								// truncates, so 6.5 remaining also stops at 6.
								if (requestCode == -3) {
									if (inboundOrderPart != null
											&& snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).intValue()) {
										return;
									}
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(getApplicationContext(),
													CaptureSteptActivity.class);
											intent.putExtra("isScanSN", true);
											intent.putExtra("allList", totalSnList);
											intent.putExtra("list", snList);
											intent.putExtra("goods", inboundOrderPart.getGoods());
											intent.putExtra("resultdata", "barcode");
											startActivityForResult(intent, 200);
										}
									}, 1000);

								}
							}
						})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setContentView(view).create().show();

			} else if (!snModel.getId().equals(inboundOrderPart.getPartRecordId())) {
				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_errinfo, null);
				String content = "序列号"+barcodeStr+"可能的产品型号是：<font style=\"color:#FF0000;font-weight:bold;\">" + snModel.getPartName() + "</font>";
				((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(content));
				new PromptDialog.Builder(this)
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (snList == null) {
									snList = new ArrayList<String>();
								}
								snList.add(0, barcodeStr);
								if (qtyStockTV != null) {
									qtyStockTV.setText(snList.size() + "");
								}
								findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
								scanAdapter.refresh(snList);
								if (snList != null && snList.size() > 0) {
									snNo.setText(snList.get(0));
								} else {
									snNo.setText("");
								}
								// The reopened capture screen gets both serial lists and the goods
								// so it can screen codes itself; its result comes back with
								// request code 200.
								if (requestCode == -3) {
									if (inboundOrderPart != null
											&& snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).intValue()) {
										return;
									}
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(getApplicationContext(),
													CaptureSteptActivity.class);
											intent.putExtra("isScanSN", true);
											intent.putExtra("allList", totalSnList);
											intent.putExtra("list", snList);
											intent.putExtra("goods", inboundOrderPart.getGoods());
											intent.putExtra("resultdata", "barcode");
											startActivityForResult(intent, 200);
										}
									}, 1000);

								}
							}
						})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setContentView(view).create().show();

			} else {
				if (snList == null) {
					snList = new ArrayList<String>();
				}
				snList.add(0, barcodeStr);
				if (qtyStockTV != null) {
					qtyStockTV.setText(snList.size() + "");
				}
				findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
				scanAdapter.refresh(snList);
				if (snList != null && snList.size() > 0) {
					snNo.setText(snList.get(0));
				} else {
					snNo.setText("");
				}
				if (requestCode == -3) {
					if (inboundOrderPart != null
							&& snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).intValue()) {
						return;
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(getApplicationContext(),
									CaptureSteptActivity.class);
							intent.putExtra("isScanSN", true);
							intent.putExtra("allList", totalSnList);
							intent.putExtra("list", snList);
							intent.putExtra("goods", inboundOrderPart.getGoods());
							intent.putExtra("resultdata", "barcode");
							startActivityForResult(intent, 200);
						}
					}, 1000);

				}
			}
		} else {
			if (snList == null) {
				snList = new ArrayList<String>();
			}
			snList.add(0, barcodeStr);
			if (qtyStockTV != null) {
				qtyStockTV.setText(snList.size() + "");
			}
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
			scanAdapter.refresh(snList);
			if (snList != null && snList.size() > 0) {
				snNo.setText(snList.get(0));
			} else {
				snNo.setText("");
			}
			if (requestCode == -3) {
				if (inboundOrderPart != null
						&& snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).intValue()) {
					return;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getApplicationContext(),
								CaptureSteptActivity.class);
						intent.putExtra("isScanSN", true);
						intent.putExtra("allList", totalSnList);
						intent.putExtra("list", snList);
						intent.putExtra("goods", inboundOrderPart.getGoods());
						intent.putExtra("resultdata", "barcode");
						startActivityForResult(intent, 200);
					}
				}, 1000);

			}
		}

	}
	/**
	 * Hardware-scanner path. It runs the same first three checks as the camera path, but the
	 * quantity limit is checked only when a code is about to be added. A mismatched code therefore
	 * still opens its dialog when the list is full and is refused on confirm. This path never
	 * reopens the camera and does not update qtyStockTV.
	 */
	@Override
	protected void doScanResult(String barcodeStr) {
		if (TextUtils.isEmpty(barcodeStr)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_null), false);
			return;
		}
		if (snList.contains(barcodeStr) || (totalSnList != null && totalSnList.contains(barcodeStr))) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
			return;
		}
		if (!isValidateSn(barcodeStr)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
			return;
		}
		if (!TextUtils.isEmpty(inboundOrderPart.getGoods().getPartRef())) {
			GoodsUnitModel snModel = DatabaseManager.getInstance().getGoodsByPartRef(barcodeStr);
			if (snModel == null) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dialog_errinfo, null);
				String content = "序列号" + barcodeStr + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + inboundOrderPart.getGoods().getPartName() + "</span>";
				((TextView) view.findViewById(R.id.tv)).setText(Html.fromHtml(content));
				new PromptDialog.Builder(this)
						.setTitle(getString(R.string.reject_reason))
						.setPositiveButton(getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The limit is checked when the user confirms, using the
										// list as it is at that moment.
										if (snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
											soundPool.play(soundId_error, 1, 1, 0, 0, 1);
											Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_not_more), false);
											return;
										}
										snList.add(0, barcodeStr);
										scanAdapter.refresh(snList);
										if (snList != null && snList.size() > 0) {
											snNo.setText(snList.get(0));
										} else {
											snNo.setText("");
										}
										findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setContentView(view).create().show();

			} else if (!snModel.getId().equals(inboundOrderPart.getPartRecordId())) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_errinfo, null);
				String content = "序列号"+barcodeStr+"可能的产品型号是：<span style=\"color:#FF0000;font-weight:bold;\">" + snModel.getPartName() + "</span>";
				((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(content));
				new PromptDialog.Builder(this)
						.setTitle(getString(R.string.reject_reason))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
									soundPool.play(soundId_error, 1, 1, 0, 0, 1);
									Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_not_more), false);
									return;
								}
								snList.add(0, barcodeStr);
								scanAdapter.refresh(snList);
								if (snList != null && snList.size() > 0) {
									snNo.setText(snList.get(0));
								} else {
									snNo.setText("");
								}
								findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
							}
						})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setContentView(view).create().show();

			} else {
				if (snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_not_more), false);
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
					return;
				}
				// The long sound marks a direct accept; the prompt paths play the error sound when
				// their dialog opens.
				soundPool.play(soundId_long, 1, 1, 0, 0, 1);
				snList.add(0, barcodeStr);
				scanAdapter.refresh(snList);
				if (snList != null && snList.size() > 0) {
					snNo.setText(snList.get(0));
				} else {
					snNo.setText("");
				}
				findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
			}
		} else {
			if (snList.size() >= inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).doubleValue()) {
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_not_more), false);
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				return;
			}
			soundPool.play(soundId_long, 1, 1, 0, 0, 1);
			snList.add(0, barcodeStr);
			scanAdapter.refresh(snList);
			if (snList != null && snList.size() > 0) {
				snNo.setText(snList.get(0));
			} else {
				snNo.setText("");
			}
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Offers two removals. The positive button also sends a server delete for this serial, and the
	 * negative button changes only the local list. In both, the row is removed locally right away,
	 * without waiting for any response.
	 */
	@Override
	public void delSn_onClick(final int position) {
		new PromptDialog.Builder(this)
				.setTitle(getResources().getString(R.string.prompt))
		.setMessage("是否删除服务器上的序列号？")
		.setPositiveButton(getResources().getString(R.string.submit_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The serial is read from the list before remove(), because the
							// request path embeds it as "partId/serial/deleteInboundSn"; removing
							// first would send the next row's serial or run past the end.
							MarketAPI.getRequest(getApplicationContext(), ScanInboundOrderPartActivity.this, "/eidpws/scm/inboundOrderPart/",
									inboundOrderPart.getId() + "/" + snList.get(position) + "/deleteInboundSn");
							snList.remove(position);
							// Hides the serial section once the last entry is gone, mirroring how
							// the add paths show it.
							if (snList.size() == 0) {
								findViewById(R.id.sn_ll).setVisibility(View.GONE);
							}
							scanAdapter.refresh(snList);
							if (snList != null && snList.size() > 0) {
								snNo.setText(snList.get(0));
							} else {
								snNo.setText("");
							}
						}
					}).setNegativeButton("只删本地", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						snList.remove(position);
						if (snList.size() == 0) {
							findViewById(R.id.sn_ll).setVisibility(View.GONE);
						}
						scanAdapter.refresh(snList);
						if (snList != null && snList.size() > 0) {
							snNo.setText(snList.get(0));
						} else {
							snNo.setText("");
						}
					}
				})
				.create().show();
	}

	/**
	 * A failed server delete is reported to the user. The local list has already changed by the
	 * time responses arrive.
	 */
	@Override
	public void onSuccess(String url, Object obj) throws JSONException, Exception {

	}


	@Override
	public void onError(String url, int statusCode, String error) {
		// The error text from the request is appended to the toast, and nothing is put back into
		// the list.
		Utils.makeEventToast(getApplicationContext(), "服务器删除序列号失败：" + error, false);
	}

}
