/*
 * Collects serial numbers for a stock-out line from the camera scan screen, a scanner device
 * reached through MyApplication.getScanDeivice(), a handler message, and broadcast intents. Every
 * source funnels into doScanResult, which drops blank codes and codes already in snList or
 * totalSnList, then either adds the code at once or, when isValidate is set, asks the server and
 * adds it only in onSuccess after warehouse and part checks. Receivers are registered in onResume
 * and unregistered in onPause, so scans are handled only while the screen is in the foreground.
 * Subclasses supply request() for the save button.
 */
package com.valtario.bluetooth.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.imp.ScanListenering;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.StockPartSn;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class StockScanActivity extends Activity implements View.OnClickListener,ScanListenering,
		ApiAsyncTask.ApiRequestListener {
	protected TextView qtyPlanTV,qtyStockTV;
	protected OutboundOrderPart outboundOrderPart;// 出库单分配仓库信息
	protected StockScanAdapter scanAdapter;
	protected SubListView snLV;
	/**
	 * When true, each new code is looked up on the server before it is added; when false, it is
	 * added immediately. It starts false, so a subclass must set it to get validation.
	 */
	protected boolean isValidate = false;//是否联网校验SN
	/**
	 * Codes for this line, newest first because additions use index 0. doScanResult reads it and
	 * scanAdapter without creating either, so both must be assigned before any scan arrives.
	 */
	protected ArrayList<String> snList;//记录的所有的SN码
	/**
	 * Codes recorded elsewhere; used here only to reject duplicates and passed to the camera
	 * screen as "allList".
	 */
	protected ArrayList<String> totalSnList;//已存在的SN码
	protected SharedPreferences sp;
	private SoundPool soundPool;
	private int soundId_long,soundId_error;
	protected ProgressUtils progressUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set, which subclasses do
		// after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Fields already assigned are kept; only missing ones are created.
		if(sp==null) {
			sp = getSharedPreferences(
					"passwordFile", Context.MODE_PRIVATE);
		}
		if (totalSnList == null) {
			totalSnList = new ArrayList<>();
		}
		if (MyApplication.getScanDeivice() != null) {
			// The sound pool exists only when a scan device is present; the two loaded ids are the
			// success and error beeps played by doScanResult, onSuccess and noNetwork.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			soundId_long = soundPool.load(this, R.raw.beep, 1);
			soundId_error = soundPool.load(this, R.raw.beep_error, 1);
			// A HuaWeiZBK device reopens with the Bluetooth address saved under
			// "device_address_scan"; with no saved address it stays closed until one is picked
			// from the menu.
			if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
				String deviceName = sp.getString("device_address_scan", "");

				if (!TextUtils.isEmpty(deviceName)) {
					((HuaWeiZBK)MyApplication.getScanDeivice()).setDeviceName(deviceName);
					((HuaWeiZBK)MyApplication.getScanDeivice()).openScan();
				}

			}
		}
		if (progressUtils == null) {
			progressUtils = new ProgressUtils(this);
		}
	}

	@Override
	protected void onPause () {
		super.onPause();
		if(MyApplication.getScanDeivice()!=null){
			MyApplication.getScanDeivice().stopScan();
		}
		unregisterReceiver(mScanReceiver);
		unregisterReceiver(bluetoothReceiver);
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter();
		filter.addAction("scan.rcv.message");
		registerReceiver(mScanReceiver,filter);
		IntentFilter mFilter = new IntentFilter(
				"android.intent.action.SCANRESULT");
		registerReceiver(mReceiver, mFilter);

		IntentFilter filterBluetooth = new IntentFilter();
		filterBluetooth.addAction("action.broadcast.smartshell.data");
		filterBluetooth.addAction("com.smartshell.device.ack");
		registerReceiver(bluetoothReceiver, filterBluetooth);
		if(MyApplication.getScanDeivice()!=null){
			// These two device types report codes through myHandler, so they get the activity and
			// handler before scanning is opened.
			if(MyApplication.getScanDeivice() instanceof ChengWeiC4000Device || MyApplication.getScanDeivice() instanceof MiTeU8000Device){
				MyApplication.getScanDeivice().setOutScanMode(0);
				MyApplication.getScanDeivice().setActivity(StockScanActivity.this);
				MyApplication.getScanDeivice().setHandler(myHandler);
				MyApplication.getScanDeivice().openScan();
			}else if(MyApplication.getScanDeivice() instanceof AlpsAndroidDevice){
				((AlpsAndroidDevice)MyApplication.getScanDeivice()).setActivity(StockScanActivity.this);
				((AlpsAndroidDevice)MyApplication.getScanDeivice()).openScan();
			}
		}
	}

	/**
	 * Called by the save button; the subclass decides what to send.
	 */
	public abstract void request();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.right://保存
				request();
                break;
			case R.id.nav_btn_back://返回按钮
				finish();
				break;
			// Both lists go to the camera screen so it starts from the current state; its result
			// comes back under request code 200.
			case R.id.camera_rl://使用照相机扫码
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
				intent.putExtra("isScanSN", true);
				intent.putExtra("allList",totalSnList);
				intent.putExtra("list",snList);
				startActivityForResult(intent, 200);
				break;
			// A HuaWeiZBK device needs a saved address; without one a toast asks the user to pair,
			// and scanning is not opened.
			case R.id.guns_rl://使用扫描枪扫描
				if(MyApplication.getScanDeivice() != null){
					if(MyApplication.getScanDeivice() instanceof HuaWeiZBK){
						String deviceName = sp.getString("device_address_scan", "");
						if (TextUtils.isEmpty(deviceName)) {
							Utils.makeEventToast(getApplicationContext(),getString(R.string.matching_bluetooth),true);
							return;
						}else{
							((HuaWeiZBK)MyApplication.getScanDeivice()).setDeviceName(deviceName);
						}
					}
					Utils.makeEventToast(getApplicationContext(),getString(R.string.guns_scan),false);
					MyApplication.getScanDeivice().openScan();
				}else{
					Utils.makeEventToast(getApplicationContext(),getString(R.string.carame_sacan),false);
				}
				break;
            default:
                break;
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result -2 replaces snList with the returned list; an empty list hides the SN section and
		// shows 0 as the count.
		if (requestCode == 200 && -2 == resultCode) {
			if (data != null) {
				snList = data.getStringArrayListExtra("list");
				if (snList != null && snList.size() > 0) {
					findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
					if (qtyStockTV != null) {
						qtyStockTV.setText(snList.size() + "");
					}
					scanAdapter.refresh(snList);
				} else if (snList != null) {
					// Every serial was removed on the scan screen.
					findViewById(R.id.sn_ll).setVisibility(View.GONE);
					if (qtyStockTV != null) {
						qtyStockTV.setText("0");
					}
					scanAdapter.refresh(snList);
				}
			}
		} else if(requestCode == 200 && -3 == resultCode) {
			if (data != null) {
				snList = data.getStringArrayListExtra("list");

				if(snList != null){
					if(snList.size() > 0){
						findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
						scanAdapter.refresh(snList);

						if (qtyStockTV != null) {
							qtyStockTV.setText(snList.size() + "");
						}
					}

					// 未扫满时连续扫描
					if (outboundOrderPart == null || snList.size() < outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
								intent.putExtra("isScanSN", true);
								intent.putExtra("list",snList);
								intent.putExtra("allList",totalSnList);
								startActivityForResult(intent, 200);
							}
						}, 1000);
					}
				}

			}
		}else if (requestCode==1 &&resultCode==Activity.RESULT_OK) {
			String address = "";
			int code = data.getIntExtra("code", 0);
			if (code == 1) {
				address = data.getExtras().getString("device_address_print");
			} else if (code == 2) {
				address = data.getExtras().getString("device_address_scan");
			}
			if (address == null) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.blue_address_empty), true);
			} else {
				// The scanner is closed before its address changes and reopened afterwards, so it
				// connects to the newly chosen device.
				if(code == 2){
					if(MyApplication.getScanDeivice() != null){
						if(MyApplication.getScanDeivice() instanceof HuaWeiZBK){
							HuaWeiZBK huaWeiZBK = (HuaWeiZBK)MyApplication.getScanDeivice();
							huaWeiZBK.closeScan();
							huaWeiZBK.setDeviceName(address);//改变蓝牙地址
							huaWeiZBK.openScan();
						}
					}
				}
			}
		}

	}

	@Override
	public void onScan(TextView snTV) {

	}

	/**
	 * Removes by list position, as given by the delete dialog. The SN section is hidden once the
	 * last code is gone, and the count is refreshed.
	 */
	@Override
	public void delSn_onClick(int position) {
		snList.remove(position);
		if (snList.size() == 0) {
			findViewById(R.id.sn_ll).setVisibility(View.GONE);
		}
		if (qtyStockTV != null) {
			qtyStockTV.setText(snList.size() + "");
		}
		scanAdapter.refresh(snList);
	}
	private BroadcastReceiver mScanReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// The length must fit in the array. A 20-byte buffer with length 8 decodes only the
			// first 8 bytes, using the platform default charset.
			byte[] barocode=intent.getByteArrayExtra("barocode");
			int barocodelen=intent.getIntExtra("length", 0);
			if (barocode == null || barocodelen < 0 || barocodelen > barocode.length) {
				return;
			}
			String barcodeStr=new String(barocode,0,barocodelen);
			if (MyApplication.getScanDeivice() != null) {
				// The device is stopped after each code; F9, the scan-gun button or onResume
				// starts it again.
				MyApplication.getScanDeivice().stopScan();
			}
			barcodeStr= Utils.replaceBlank(barcodeStr);
			doScanResult(barcodeStr);

		}

	};

	/**
	 * Reads the code from the "value" extra of SCANRESULT broadcasts and passes it on without the
	 * blank stripping the other sources apply.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String scanResult = intent.getStringExtra("value");
			if (MyApplication.getScanDeivice() != null) {
				MyApplication.getScanDeivice().stopScan();
			}
			doScanResult(scanResult);
		}
	};

	/**
	 * Duplicate codes get the error beep and a toast. New codes are added at the front without
	 * validation, sent to noNetwork when offline, or otherwise sent to the server.
	 */
	private void doScanResult(String barcodeStr) {
		if(TextUtils.isEmpty(barcodeStr)) {
			return;
		}
		if (snList.contains(barcodeStr) || totalSnList.contains(barcodeStr)) {
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
		} else {
			if (isValidate) {
				if (!Utils.isNetworkAvailable(StockScanActivity.this)) {
					// 无网络情况
					noNetwork(barcodeStr);
				} else {
					// Uri.encode keeps spaces or '&' in a code from breaking the query. The reply
					// arrives in onSuccess or onError, keyed by this path.
					String subURL = "/eidpws/scm/stockPartSn/findStockSnBySn?sn=" + Uri.encode(barcodeStr);
					MarketAPI.getRequest(getApplicationContext(), StockScanActivity.this, subURL);
				}
			} else {
				soundPool.play(soundId_long, 1, 1, 0, 0, 1);
				snList.add(0, barcodeStr);
				scanAdapter.refresh(snList);
				findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Message 0 passes an empty code, which doScanResult ignores. Message 1 carries the code in
	 * obj, which is stripped of blanks and line breaks first.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					doScanResult("");
					break;
				case 1:
					String barcodeStr = msg.obj.toString();
					//去除多余空格、回车，换行符
					barcodeStr= Utils.replaceBlank(barcodeStr);
					doScanResult(barcodeStr);
					break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is created only when a scan device exists, so it is released under the same
		// check.
		if (MyApplication.getScanDeivice() != null && soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (myHandler != null) {
			myHandler = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of F9 triggers a scan, not auto-repeats. The key is consumed only
		// when a device exists; otherwise default handling runs.
		if (keyCode == KeyEvent.KEYCODE_F9
				&& event.getRepeatCount() == 0) {
			if(MyApplication.getScanDeivice() != null){
				MyApplication.getScanDeivice().scan();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For data broadcasts, text after the first colon is kept: "ID:AB12\n" becomes "AB12" after
	 * stripping blanks. An ack of 1000 shows a connected toast.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.broadcast.smartshell.data".equals(action)){
				String newstr = intent.getStringExtra("smartshell_data");
				if(!TextUtils.isEmpty(newstr)){
					if(newstr.indexOf(":") > -1){
						newstr = newstr.substring(newstr.indexOf(":")+1,newstr.length());
					}
					newstr= Utils.replaceBlank(newstr.toString());
					doScanResult(newstr);
				}
			}
			if("com.smartshell.device.ack".equals(action)){
				int ack = intent.getIntExtra("ack", 0);
				if(ack == 1000){
					Utils.makeEventToast(getApplicationContext(),"蓝牙连接正常,可以扫描",true);
				}
			}
		}
	};

	/**
	 * Builds a confirmation dialog. Confirming dismisses it and removes the code at position;
	 * cancelling only dismisses it.
	 */
	public Dialog newPromptDailog( final int position)
	{
		PromptDialog dialog = new PromptDialog.Builder(StockScanActivity.this).setTitle(getResources().getString(R.string.prompt))
				.setMessage(getString(R.string.sure_delete_order))
				.setPositiveButton(getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								delSn_onClick(position);

							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		return dialog;
	}

	//菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bluetooth_menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		// The scan item opens the device picker, tagged as a scanner address, and its result
		// returns under request code 1. Other items are left to default handling.
		switch (item.getItemId()) {
			case R.id.scan:
				Intent serverIntent = new Intent(StockScanActivity.this,
						BluetoothDeviceListActivity.class);
				// 扫描枪地址标识
				serverIntent.putExtra("device_name",
						"device_address_scan");
				startActivityForResult(serverIntent, 1);
				break;
			default:
				retValue = false;
				break;
		}
		return retValue;
	}
	@Override
	public void onSuccess(String method, Object object) throws JSONException, Exception {
		// An empty warehouse id means the code is not in stock. A different warehouse or a
		// different part is rejected with the error beep. Only when both match is the server's
		// serial added at the front, with the success beep.
		if(method.contains("/eidpws/scm/stockPartSn/findStockSnBySn")){
			StockPartSn stockPartSn = FastJsonUtils.getSingleBean(object.toString(), StockPartSn.class);
			if(TextUtils.isEmpty(stockPartSn.getWarehouseId())){
				//库中不存在
				soundPool.play(soundId_error, 1, 1, 0, 0, 1);
				Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_no_exist_database),false);
			}else{
				//库中存在
				if(!outboundOrderPart.getParentObj().getWarehouseId().equals(stockPartSn.getWarehouseId())){
					//不是该仓库下的
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
					Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_no_own_warehouse),false);
				}else{

					boolean flag = false;
					//是本仓库的
					if(outboundOrderPart.getGoods().getId().equals(stockPartSn.getPartRecId())){
						flag = true;
						snList.add(0, stockPartSn.getSn());
						scanAdapter.refresh(snList);
						findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
					}

					if(!flag){
						//库中不存在
						soundPool.play(soundId_error, 1, 1, 0, 0, 1);
						Utils.makeEventToast(getApplicationContext(),getString(R.string.sn_no_exist_database),false);
					}else{
						soundPool.play(soundId_long, 1, 1, 0, 0, 1);
					}
				}
			}
		}
	}
	@Override
	public void onError(String method, int statusCode, String errorInfo) {
		Utils.makeEventToast(this, errorInfo, true);
	}

	/**
	 * With no network, the code is accepted unchecked: a no-network toast is shown, then the
	 * success beep plays and the code is added as in the unvalidated path.
	 */
	private void noNetwork(String code) {
		// 无网处理
		Utils.makeEventToast(getApplicationContext(), getString(R.string.no_network), true);
		soundPool.play(soundId_long, 1, 1, 0, 0, 1);
		snList.add(0, code);
		scanAdapter.refresh(snList);
		findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
	}
}
