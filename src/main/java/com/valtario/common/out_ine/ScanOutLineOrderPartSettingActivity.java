/*
 * Lets a user build and edit the list of serial numbers for one outbound order line, then hands
 * the updated line back to the screen that opened it. initView loads the line, the serials already
 * used across the order and this line's own serials, either from the launching intent or from
 * saved state, and falls back to a locally stored JSON list. The list is bound to an adapter that
 * shares the same ArrayList. Camera results arrive in cameraScanResult and barcode strings in
 * doScanResult: both reject blanks, duplicates and badly formed serials, may ask for confirmation
 * when the serial points to another product, and insert accepted serials at the front. Tapping a
 * serial opens a popup to print it over Bluetooth or delete it, and request packs the list into
 * the line and finishes with result code 100.
 */
package com.valtario.common.out_ine;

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
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements ApiRequestListener so the delete call made in delSn_onClick reports back to this
 * activity.
 */
public class ScanOutLineOrderPartSettingActivity extends OutScanAndBluetoothActivity implements ApiAsyncTask.ApiRequestListener{
	/**
	 * A new popup is created in showPop for each tapped serial; onClick and onDestroy dismiss the
	 * most recent one.
	 */
	private PopupWindow popupWindow;
	private TextView productNameTextView;
	/**
	 * Read-only field that shows the first entry of snList, which is the newest accepted serial
	 * because additions go to index 0, or blank when the list is empty.
	 */
	private EditText snNo;
	private EditText thisReceiveQtyET;//本次出库数量
	/**
	 * Index of the serial last tapped in the list, -1 until a tap; the print and delete actions
	 * started from the popup read it.
	 */
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.scan_purchasein_part);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		// A fresh start takes its data from the launching intent; a recreation reads the same
		// three values back under the keys onSaveInstanceState wrote.
		if (savedInstanceState == null){
			totalSnList = (ArrayList<String>) getIntent().getSerializableExtra("totalSn");
			//出库单明细
			outboundOrderPart =  (OutboundOrderPart)this.getIntent().getSerializableExtra("outboundOrderPart");
			//产品序列号集合
			snList = (ArrayList<String>) outboundOrderPart.getSnList();

		}else{
			totalSnList  = savedInstanceState.getStringArrayList("totalSn");
			outboundOrderPart =  (OutboundOrderPart)savedInstanceState.getSerializable("outboundOrderPart");
			//产品序列号集合
			snList = savedInstanceState.getStringArrayList("snList");
		}
		snNo = (EditText) findViewById(R.id.remark_et);
		snNo.setTextColor(Color.parseColor("#fe4024"));
		//不能修改
		snNo.setEnabled(false);
		if(snList!=null&&snList.size()>0){
			snNo.setText(snList.get(0));
		}else{
			snNo.setText("");
		}
		// Replaces a missing list of serials used across the order with an empty one, so the
		// scanner relaunched later always receives a list.
		if (totalSnList == null) {
			totalSnList = new ArrayList<String>();
		}
		if(MyApplication.getScanDeivice()!=null){
			MyApplication.getScanDeivice().openScan();
		}
		ImageView left = (ImageView) findViewById(R.id.nav_btn_back);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(androidx.media.R.id.title);
		titleTextView.setText(getString(R.string.menu_ckzy));
		ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
		right.setImageResource(R.drawable.save_btn_sel);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);

		TextView thisReceiveQty_tv = (TextView) findViewById(R.id.qtyReceive_tv);
		thisReceiveQty_tv.setText(getString(R.string.already_out_num));
		thisReceiveQty_tv = (TextView) findViewById(R.id.thisReceiveQty_tv);
		thisReceiveQty_tv.setText(getString(R.string.this_out_qty));
		//产品名称
		productNameTextView = (TextView)findViewById(R.id.product_name);
		//计划数量
		qtyPlanTV = (TextView)findViewById(R.id.qtyPlan_et);
		qtyPlanTV.setText(Utils.getBigDecimalToString(outboundOrderPart.getQtyPlan()));
		//已出库数量
		((TextView) findViewById(R.id.qtyReceive_et)).setText(Utils.getBigDecimalToString(outboundOrderPart.getQtyOut()));
		//产品名称
		productNameTextView.setText(outboundOrderPart.getGoods().getPartName());
		//产品型号
		if(TextUtils.isEmpty( outboundOrderPart.getGoods().getPnModel())){
			((TextView)findViewById(R.id.productNo_tv)).setText(outboundOrderPart.getGoods().getId());
		}else{
			((TextView)findViewById(R.id.productNo_tv)).setText( outboundOrderPart.getGoods().getPnModel()+ "/" + outboundOrderPart.getGoods().getId());
		}
		//本次出库数量
		thisReceiveQtyET = (EditText) findViewById(R.id.thisReceiveQty_et);
		// Shows the line's stored quantity for now; request later overwrites thisOutQty with the
		// number of serials in snList.
		thisReceiveQtyET.setText(Utils.getBigDecimalToString(outboundOrderPart.getThisOutQty()));
		//产品序列号集合
		if (snList == null || snList.size() == 0) {
			String ooId = getIntent().getStringExtra("ooId");
			String key = ooId+"_"+outboundOrderPart.getGoods().getId();
			String typeId = "OutboundOrderActivity";
			String data =  DatabaseManager.getInstance().findCustomerService(key,typeId);
			// A parse failure is only printed, which leaves snList as it was.
			try{
				if (!TextUtils.isEmpty(data)){
					snList = (ArrayList<String>) FastJsonUtils.getStringList(data);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Ensures a list exists before the adapter and the add and contains calls below use it.
		if(snList==null){
			snList = new ArrayList<String>();
		}
		//序列号录入区重新布局
		snLV =   (SubListView)findViewById(R.id.listview);
		// The adapter holds this same list instance, and each later change calls refresh so the
		// rows follow snList.
		scanAdapter = new StockScanAdapter(this,snList);
		snLV.setAdapter(scanAdapter);
		//扫描设备显示
		findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_rl).setOnClickListener(this);
		findViewById(R.id.guns_rl).setOnClickListener(this);
		//序列号显示
		if(snList.size()>0){
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
		}
		// A tap records the row index first, because the popup buttons go through onClick and act
		// on mPosition.
		snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				showPop(view);
			}
		});
		// Same value that is sent as the resultdata extra when the camera scanner is relaunched.
		resultdata = "barcode";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//产品序列号集合
		outState.putStringArrayList("totalSn", totalSnList);
		// Pairs with the restore branch of initView, which reads these keys back; the values are
		// written before calling super.
		outState.putSerializable("outboundOrderPart", outboundOrderPart);
		//产品序列号集合
		outState.putStringArrayList("snList", snList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Tells apart the popup buttons and the back arrow by view id; other views are passed to
		// the parent's onClick.
		switch (v.getId()) {
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.del_tv:
			popupWindow.dismiss();
			// The popup is dismissed before the delete, and the delete uses the index stored when
			// the row was tapped.
			delSn_onClick(mPosition);
			break;
		case R.id.nav_btn_back:
			request();
			break;
		case R.id.print_tv:
			onScan();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Needs a Bluetooth service. If its state is anything other than 3, it connects to the printer
	 * address saved under device_address_print and then goes on to read the tapped serial and open
	 * the print dialog.
	 */
	public void onScan() {
		if (mService == null) {//当前蓝牙
			Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
			return;
		} else {
			if (mService.getState() != 3) {
				String address = sp.getString("device_address_print", "");
				// With no saved printer address there is nothing to connect to, so the user is
				// told to pair a device and nothing is printed.
				if (TextUtils.isEmpty(address)) {
					Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
					return;
				}
				if(MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
					MyApplication.getScanDeivice().closeScan();
				}
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				mService.connect(device);
			}
		}
		// mPosition was set by the list tap that opened the popup holding the print button.
		String code = snList.get(mPosition); //获取
		if (TextUtils.isEmpty(code)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.code_empty), false);
			return;
		}
		printDialog(code);
	}

	/**
	 * Shows a dialog asking for a copy count; the save icon is hidden, the back icon closes the
	 * dialog, and the print button starts printing on a background thread.
	 */
	private void printDialog(final String code) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView( R.layout.print_dialog_activity);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) dialog.findViewById(androidx.media.R.id.title);
		title.setText(getString(R.string.print_title));
		final EditText countET = (EditText) dialog.findViewById(R.id.print_num_et);
		dialog.findViewById(R.id.save_iv).setVisibility(View.GONE);
		dialog.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.print_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A blank count prints one copy, while text that is not a whole number
						// prints nothing.
						int count = 1;
						if(!TextUtils.isEmpty(countET.getText().toString())) {
							try {
								count = Integer.parseInt(countET.getText().toString());
							} catch (NumberFormatException e) {
								return;
							}
						}
						// Each sendMessage sleeps 2 s after writing, so 3 copies take at least 6 s
						// on this worker thread instead of blocking the UI.
						for (int i=0;i<count;i++) {
							sendMessage(code);
						}
					}
				}).start();
			}
		});
		dialog.show();
	}

	/**
	 * Writes one label to the service: fixed command bytes, then the part name encoded as GB2312
	 * followed by CR LF and a line feed, then a second fixed byte sequence. After that the serial
	 * is written twice, each time preceded by its length byte and followed by a line feed.
	 */
	protected void sendMessage(String code) {
		try {
			byte[] command = new byte[]{27, 85, 1,};
			mService.write(command, 0, command.length);
			String name = outboundOrderPart.getGoods().getPartName() + "\r\n";
			byte[] bname = name.getBytes("GB2312");
			mService.write(bname, 0, bname.length);
			byte[] crlf = new byte[]{10};
			mService.write(crlf);//换行
			// Length prefix taken from the serial's character count, so an eight-character serial
			// gives 8.
			byte size = (byte) code.length();
			byte[] hexstr = new byte[]{30,66,52,80,50,48};
			byte[] bcode = code.getBytes("GB2312");
			mService.write(hexstr);
			mService.write(size);
			mService.write(bcode);
			mService.write(crlf);//换行
			mService.write(size);
			mService.write(bcode);
			mService.write(crlf);//换行
			// The pause after each label spaces out the copies sent by the loop in printDialog.
			Thread.sleep(2000L);
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds the line's serial objects from snList in list order and sets thisOutQty to the
	 * serial count, so 3 serials give 3. It also clears the remark, returns the line with type
	 * update under result code 100 and finishes.
	 */
	@Override
	public void request() {
		ArrayList<OutboundOrderSn> outboundOrderSns = new ArrayList<OutboundOrderSn>();
		for (String sn : snList) {
			OutboundOrderSn osn = new OutboundOrderSn();
			osn.setSn(sn);
			outboundOrderSns.add(osn);
		}
		outboundOrderPart.setOutboundOrderSns(outboundOrderSns);
		outboundOrderPart.setSnList(snList);
		outboundOrderPart.setThisOutQty(new BigDecimal(snList.size()));  //本次出库数量
		outboundOrderPart.setRemark("");//备注

		Intent intent = new Intent();
		intent.putExtra("outboundOrderPart", outboundOrderPart);
		intent.putExtra("type", "update");
		this.setResult(100, intent);
		this.finish();
	}

	/**
	 * Inflates a fresh bottom popup for each tap and points its print, delete and cancel views at
	 * this activity's onClick.
	 */
	private final void showPop(View view) {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.common_bottom_show_pop, null);
		popupWindow = getPopWindow(popView);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		popView.findViewById(R.id.print_tv).setOnClickListener(this);
		popView.findViewById(R.id.del_tv).setOnClickListener(this);
		popView.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * Dismisses any open popup so it does not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Handles a camera result. After the empty, duplicate and format checks it adds the serial
	 * directly, or asks first when the goods have a part reference and the serial does not map to
	 * this line's product. Only an accepted serial can trigger the delayed relaunch of the
	 * scanner.
	 */
	@Override
	protected void cameraScanResult(Intent i, final int result) {
		if(i == null){
			return;
		}
		final String barcode = i.getStringExtra("resultdata");
		if (TextUtils.isEmpty(barcode)) {
			soundPool.play(soundId_long, 1, 1, 0, 0, 1);//报错提示音
			Utils.makeEventToast(getApplicationContext(), "条形码为空", false);
			return;
		}

		// A serial is a duplicate if it is already on this line or anywhere in the order-wide
		// list, so one serial can never be shipped twice in the order.
		if (snList.contains(barcode)
				|| (totalSnList != null && totalSnList.contains(barcode))) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);// 错误提示音
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.SN_exists), false);//提示：SN码已存在
			return;
		}

		if (!this.isValidateSn(barcode)) {
			soundPool.play(soundId_long, 1, 1, 0, 0, 1);//报错提示音
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error),
					true);
			return;
		}
			// Product matching runs only when the goods carry a part reference; otherwise the
			// serial is accepted without a lookup.
			if(!TextUtils.isEmpty(outboundOrderPart.getGoods().getPartRef())){
				//根据序列号匹配到外键产品型号
				GoodsUnitModel goodsUnitModel = DatabaseManager.getInstance().getGoodsByPartRef(barcode);
				// No product found for the serial: the user confirms whether it belongs to this
				// line's part, and cancelling discards the barcode.
				if(null == goodsUnitModel){
					//无法匹配到产品，请确认是否为：
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.dialog_errinfo, null);
					String msg = "序列号" + barcode + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + outboundOrderPart.getGoods().getPartName() + "</span>";
					((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(msg));
					new PromptDialog.Builder(this)
							.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									//					跳过后扫描放入集合保存显示
									if(snList==null){
										snList = new ArrayList<String>();
									}
									// New serials go to the front, so the top row and snNo show
									// the latest scan.
									snList.add(0, barcode);
									if(qtyStockTV!=null){
										qtyStockTV.setText(""+snList.size());
									}
									findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
//					判断集合中内容并显示
									scanAdapter.refresh(snList);
									//                            显示前面1条
									if (snList != null && snList.size() > 0) {
										snNo.setText(snList.get(0));
									} else {
										snNo.setText("");
									}
									//连续扫描，未达到待出库数量时延时重新打开扫描
									if(result==-3){
										if(outboundOrderPart!=null&&snList.size()>=(outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut())).intValue()){
										}else{
											// After a 1000 ms delay, the scanner is relaunched
											// with request code 200 and given both serial lists so
											// it can run its own duplicate checks.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent(ScanOutLineOrderPartSettingActivity.this.getApplicationContext(), CaptureSteptActivity.class);
													intent.putExtra("isScanSN",  true);
													intent.putExtra("allList", totalSnList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
													intent.putExtra("list", snList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
													intent.putExtra("goods",  outboundOrderPart.getGoods());
													intent.putExtra("resultdata",  "barcode");
													startActivityForResult(intent, 200);
												}
											}, 1000);
										}
									}
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Cancelling only closes the dialog, so the scanned serial is
									// not added.
									dialogInterface.dismiss();
								}
							}).setContentView(view)
							.create().show();
				}else{//可匹配
					// A product was found but its id differs from the line's part record id, so
					// the dialog names the likely part and the user decides whether to add the
					// serial anyway.
					if(!goodsUnitModel.getId().equals(outboundOrderPart.getPartRecId())){
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.dialog_errinfo, null);
						String msg = "序列号" + barcode + "可能的产品型号是：<font style=\"color:#FF0000;font-weight:bold;\">" + goodsUnitModel.getPartName() + "</font>";
						((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(msg));
						new PromptDialog.Builder(this)
								.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
										//					跳过后扫描放入集合保存显示
										if(snList==null){
											snList = new ArrayList<String>();
										}
										snList.add(0, barcode);
										if(qtyStockTV!=null){
											qtyStockTV.setText(""+snList.size());
										}
										findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
//										判断集合中内容并显示
										scanAdapter.refresh(snList);
										//                            显示前面1条
										if (snList != null && snList.size() > 0) {
											snNo.setText(snList.get(0));
										} else {
											snNo.setText("");
										}
										//连续扫描，未达到待出库数量时延时重新打开扫描
										if(result==-3){
											if(outboundOrderPart!=null&&snList.size()>=(outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut())).intValue()){
											}else{
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														Intent intent = new Intent(ScanOutLineOrderPartSettingActivity.this.getApplicationContext(), CaptureSteptActivity.class);
														intent.putExtra("isScanSN",  true);
														intent.putExtra("allList", totalSnList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
														intent.putExtra("list", snList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
														intent.putExtra("goods",  outboundOrderPart.getGoods());
														intent.putExtra("resultdata",  "barcode");
														startActivityForResult(intent, 200);
													}
												}, 1000);
											}
										}
									}
								})
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								}).setContentView(view)
								.create().show();
					}else {
						// The serial maps to this line's own part, so it is added without a
						// prompt.
						if(snList==null){
							snList = new ArrayList<String>();
						}
						snList.add(0, barcode);
						if(qtyStockTV!=null){
							qtyStockTV.setText(""+snList.size());
						}
						findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
						//判断集合中内容并显示
						scanAdapter.refresh(snList);
						//                显示前面1条
						if (snList != null && snList.size() > 0) {
							snNo.setText(snList.get(0));
						} else {
							snNo.setText("");
						}
						//连续扫描，未达到待出库数量时延时重新打开扫描
						if(result==-3){
							if(outboundOrderPart!=null&&snList.size()>=(outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut())).intValue()){
							}else{
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(ScanOutLineOrderPartSettingActivity.this.getApplicationContext(), CaptureSteptActivity.class);
										intent.putExtra("isScanSN",  true);
										intent.putExtra("allList", totalSnList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
										intent.putExtra("list", snList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
										intent.putExtra("goods",  outboundOrderPart.getGoods());
										intent.putExtra("resultdata",  "barcode");
										startActivityForResult(intent, 200);
									}
								}, 1000);
							}
						}
					}
				}
			}else {
				// Goods without a part reference take every serial that passed the earlier checks.
				if(snList==null){
					snList = new ArrayList<String>();
				}
				snList.add(0,barcode);
				if(qtyStockTV!=null){
					qtyStockTV.setText(""+snList.size());
				}
				findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
				//判断集合中内容并显示
				scanAdapter.refresh(snList);
				//                显示前面1条
				if(snList!=null&&snList.size()>0){
					snNo.setText(snList.get(0));
				}else {
					snNo.setText("");
				}
				//连续扫描，未达到待出库数量时延时重新打开扫描
				if(result == -3){
					// Same remaining-quantity stop rule as the other branches: serials held
					// compared against plan minus already out.
					if(outboundOrderPart!=null && snList.size() >= (outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut())).intValue()){
					}else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(ScanOutLineOrderPartSettingActivity.this.getApplicationContext(), CaptureSteptActivity.class);
								intent.putExtra("isScanSN",  true);
								intent.putExtra("allList", totalSnList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
								intent.putExtra("list", snList); //用于检输入的序列号是否在数据库中或者已扫描的序列号中已存在
								intent.putExtra("goods",  outboundOrderPart.getGoods());
								intent.putExtra("resultdata",  "barcode");
								startActivityForResult(intent, 200);
							}
						}, 1000);
					}
				}
			}
	}

	/**
	 * Runs the same checks and product matching as cameraScanResult on a barcode string, but it
	 * leaves qtyStockTV alone, never relaunches the scanner, and titles its prompts with
	 * reject_reason.
	 */
	@Override
	protected void doScanResult(final String barcode) {
		if (TextUtils.isEmpty(barcode)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);// 错误提示音
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.sn_no_null), false);//序列号不能为空请重新扫码！
			return;
		}
		//判断SN是否存在
		if (snList.contains(barcode)
				|| (totalSnList != null && totalSnList.contains(barcode))) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);//错误提示音
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.SN_exists), false);//提示：SN码已存在
			return;
		}
		if (!this.isValidateSn(barcode)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);//报错提示音
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error),
					true);
			return;
		}
		// The long tone plays once the serial passes all checks, before any lookup or dialog.
		soundPool.play(soundId_long,1,1,0,0,1);
		if(!TextUtils.isEmpty(outboundOrderPart.getGoods().getPartRef())){
			//根据序列号匹配到外键产品型号
			GoodsUnitModel goodsUnitModel = DatabaseManager.getInstance().getGoodsByPartRef(barcode);
			if(null == goodsUnitModel){
				//无法匹配到产品，请确认是否为：
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dialog_errinfo, null);
				String msg = "序列号" + barcode + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + outboundOrderPart.getGoods().getPartName() + "</span>";
				((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(msg));
				// Confirming adds the unmatched serial at the front, while cancelling drops it.
				new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
					//					跳过后扫描放入集合保存显示
								snList.add(0,barcode);
								scanAdapter.refresh(snList);
								if(snList!=null&&snList.size()>0){
									snNo.setText(snList.get(0));
								}else {
									snNo.setText("");
								}
								findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
							}
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).setContentView(view)
						.create().show();
			}else{//可匹配
				// A mapped product that differs from the line's part record id needs a
				// confirmation before the serial is added.
				if(!goodsUnitModel.getId().equals(outboundOrderPart.getPartRecId())){
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.dialog_errinfo, null);
					String msg = "序列号" + barcode + "可能的产品型号是：<span style=\"color:#FF0000;font-weight:bold;\">" + goodsUnitModel.getPartName() + "</span>";
					((TextView)view.findViewById(R.id.tv)).setText(Html.fromHtml(msg));
					new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason))
							.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
						//					跳过后扫描放入集合保存显示
									snList.add(0,barcode);
									scanAdapter.refresh(snList);
									if(snList!=null&&snList.size()>0){
										snNo.setText(snList.get(0));
									}else {
										snNo.setText("");
									}
									findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).setContentView(view)
							.create().show();
				}else{
					//每次扫描都直接显示
					snList.add(0,barcode);
					scanAdapter.refresh(snList);
					if(snList!=null&&snList.size()>0){
						snNo.setText(snList.get(0));
					}else {
						snNo.setText("");
					}
					findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
				}
			}
		}else {
			//每次扫描都直接显示
			snList.add(0,barcode);
			scanAdapter.refresh(snList);
			if(snList!=null&&snList.size()>0){
				snNo.setText(snList.get(0));
			}else {
				snNo.setText("");
			}
			findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * request sets the result and finishes first, so the updated line is returned before the
	 * parent's back handling runs.
	 */
	@Override
	public void onBackPressed() {
		request();
		super.onBackPressed();
	}

	/**
	 * Asks the server to delete the serial, identified by the line id and the serial at position,
	 * then removes it locally. The serial has to be read before remove, which shifts later rows
	 * up.
	 */
	@Override
	public void delSn_onClick(int position) {
		 MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/scm/outboundOrderPart/",outboundOrderPart.getId()+"/"+snList.get(position)+"/"+"deleteOutboundSn");
		snList.remove(position);
		// Hides the serial panel once the last serial is removed, matching the visibility rule in
		// initView.
		if(snList.size()==0){
			findViewById(R.id.sn_ll).setVisibility(View.GONE);
		}
		if(qtyStockTV!=null){
			qtyStockTV.setText(""+snList.size());
		}
		scanAdapter.refresh(snList);
		//                显示前面1条
		if(snList!=null&&snList.size()>0){
			snNo.setText(snList.get(0));
		}else {
			snNo.setText("");
		}
	}

	@Override
	public void onError(String methodName, int errorCode, String errorMessage) {

	}

	@Override
	public void onSuccess(String methodName, Object response) throws JSONException, Exception {

	}
}
