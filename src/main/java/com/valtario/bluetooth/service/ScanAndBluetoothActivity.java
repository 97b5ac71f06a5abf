/*
 * Base activity for stock-scanning screens. It collects serial numbers from hardware scanners,
 * Bluetooth data broadcasts, handler messages and the camera, and checks each one against the
 * goods' serial rule. Every scanner path ends in doScanResult, which either fills the label field
 * or, after duplicate and rule checks, puts the code at the front of snList and refreshes the
 * adapter. onResume registers three receivers and onPause unregisters the same three, so the two
 * methods must stay paired. doScanResult uses scanAdapter, snList, totalSnList, lableET and
 * inboundOrderPart without creating them, so subclasses must set them before scans arrive, and
 * they implement request for the confirm button.
 */
package com.valtario.bluetooth.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.bean.SerialRule;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class  ScanAndBluetoothActivity extends BluetoothActivty implements View.OnClickListener {
	protected StockScanAdapter scanAdapter;
	protected ArrayList<String> snList;	 //扫到的SN输入数据集合list
	protected int soundId_long;	//扫描成功提示音
	protected int soundId_error;	//扫描失败提示音
	protected ArrayList<String> totalSnList;	//用于存储扫码输入已经输入的sn列表
	protected SoundPool soundPool;
	protected TextView qtyStockTV;	//入库的数量
	protected TextView qtyPlanTV;	//清单数量
	protected SubListView snLV;
	protected String resultdata = "list";
	protected boolean isSingle;	//为true时扫描结果填入标签输入框，否则作为序列号加入列表
	
	/**
	 * Supplies the goods whose serial rule id and fields drive isValidateSn and formatRegex, and
	 * the plan and received quantities that cameraScanResult compares against.
	 */
	protected InboundOrderPart inboundOrderPart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature has to be requested before any content view is set, so these calls come
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);

		// soundPool stays null when no scan device is configured; the beep and error sounds are
		// loaded only in this branch.
		if(MyApplication.getScanDeivice() != null ){
			soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC, 100);
			soundId_long = soundPool.load(this, R.raw.beep, 1);
			soundId_error = soundPool.load(this, R.raw.beep_error, 1);
			// For this device type, scanning reconnects at startup to the address saved under
			// device_address_scan; with no saved address, scanning stays closed.
			if(MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
				String deviceName = sp.getString("device_address_scan", "");
				if (!TextUtils.isEmpty(deviceName)) {
					MyApplication.getScanDeivice().setDeviceName(deviceName);
					MyApplication.getScanDeivice().openScan();
				}
			}
		}

		// Rules are loaded once per activity instance, and getSerialRuleById searches only this
		// list.
		serialRuleList = DatabaseManager.getInstance().findSnStragegy();
	
	}

	/**
	 * Stops the device scan and removes the three receivers added in onResume, keeping
	 * registrations balanced across every pause and resume cycle.
	 */
	protected void onPause() {
		super.onPause();
		if(MyApplication.getScanDeivice() != null ){
			MyApplication.getScanDeivice().stopScan();
		}
		unregisterReceiver(mScanReceiver);
		unregisterReceiver(bluetoothReceiver);
		unregisterReceiver(mReceiver);
	}

	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("scan.rcv.message");
		registerReceiver(mScanReceiver, filter);
		
		
		IntentFilter mFilter = new IntentFilter("android.intent.action.SCANRESULT");
		registerReceiver(mReceiver,mFilter);
		
		IntentFilter filterBluetooth = new IntentFilter();
		filterBluetooth.addAction("action.broadcast.smartshell.data");
		filterBluetooth.addAction("com.smartshell.device.ack");
		registerReceiver(bluetoothReceiver, filterBluetooth);

		// The first two device types get the activity and myHandler, so their results can arrive
		// as handler messages; the third type gets only the activity.
		if (MyApplication.getScanDeivice() != null){
			if (MyApplication.getScanDeivice() instanceof ChengWeiC4000Device 
					|| MyApplication.getScanDeivice() instanceof MiTeU8000Device ){
				MyApplication.getScanDeivice().setOutScanMode(0);
				MyApplication.getScanDeivice().setActivity(this);
				MyApplication.getScanDeivice().setHandler(myHandler);
				MyApplication.getScanDeivice().openScan();
			}else if (MyApplication.getScanDeivice() instanceof AlpsAndroidDevice) {
				MyApplication.getScanDeivice().setActivity(this);
				MyApplication.getScanDeivice().openScan();
			}
		}
			
	}
	
	protected BroadcastReceiver mScanReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {

			// Only the first length bytes are decoded, clamped to the array size: length 20 with
			// 12 bytes gives 12 characters, and a negative length gives an empty string. A missing
			// array leaves the empty string, which doScanResult reports as a failed scan.
			byte [] barocode= intent.getByteArrayExtra("barocode");
			int barocodelen = intent.getIntExtra("length", 0);
			String barcodeStr = "";
			if (barocode != null) {
				int len = Math.max(0, Math.min(barocodelen, barocode.length));
				barcodeStr = new String(barocode, 0, len);
			}
			// The scan is stopped after each result, so the next code needs another trigger.
			MyApplication.getScanDeivice().stopScan();
			barcodeStr=Utils.replaceBlank(barcodeStr);
			doScanResult(barcodeStr);
		}
	};
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing value arrives as null, which TextUtils.isEmpty in doScanResult treats as a
			// failed scan.
			String scanResult = intent.getStringExtra("value");
			MyApplication.getScanDeivice().stopScan();
			doScanResult(scanResult);
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right://确定按钮监听事件
			request();
			break;
		case R.id.camera_rl:		//单参考条码扫描监听事件
			// Opens the step camera with the current snList and totalSnList; its answer returns to
			// onActivityResult under request code 200.
			isSingle = false;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
			intent.putExtra("isScanSN", true);
			intent.putExtra("allList", totalSnList);
			intent.putExtra("list", snList);
			intent.putExtra("goods", inboundOrderPart.getGoods());
			intent.putExtra("resultdata", "barcode");
			startActivityForResult(intent, 200);
			break;
		case R.id.guns_rl:			//枪扫监听事件
			isSingle = false;
			if (MyApplication.getScanDeivice() != null ){
				if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
					// 3：已连接
					if(mService != null && mService.getState() == 3) {
						// Stops the open connection before handing the saved scanner address to
						// the scan device.
						mService.stop();
					}
					String deviceName = sp.getString("device_address_scan", "");
					if (TextUtils.isEmpty(deviceName)) {
						Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
						return;
					}
					MyApplication.getScanDeivice().setDeviceName(deviceName);
				}
				Utils.makeEventToast(getApplicationContext(), getString(R.string.guns_scan), false);
				MyApplication.getScanDeivice().openScan();
			}else {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.carame_sacan), false);
			}
			break;
		case R.id.goods_code_iv:		//商品标签扫描监听
			Intent goodsCodeIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(goodsCodeIntent, 210);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// Result codes -2 and -3 for request 200 both go to cameraScanResult; only -3 reopens
			// the camera afterwards.
			if(requestCode == 200 && -2 == resultCode){
				cameraScanResult(data, resultCode);
			}else if(requestCode == 200 && -3 == resultCode){
				cameraScanResult(data, resultCode);
			}else if(210 == requestCode){
				// The goods label from request 210 has spaces removed, fills the label field and
				// puts the cursor at its end.
				String code = data.getStringExtra("result");
				if(!TextUtils.isEmpty(code)) {
					code = code.replaceAll(" ", "");
				}
				lableET.setText(code);
				lableET.setSelection(code.length());
				isSingle = false;
			}
		}
	}
	/**
	 * 摄像头扫描商品条码或者是序列号后的操作
	 * @param data
	 * @param resultCode
     */
	protected void cameraScanResult(Intent data, int resultCode) {
		// The list from the camera activity replaces snList outright rather than being merged, and
		// the quantity label shows its size.
		snList = data.getStringArrayListExtra("list");
		if(snList ==null || snList.size() ==0){
			return;
		}else {
			if (qtyStockTV != null) qtyStockTV.setText("" + snList.size());
		}
		findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
		scanAdapter.refresh(snList);
		if (resultCode == -3){
			// With -3, the camera reopens after 1000 ms while fewer codes are scanned than remain:
			// plan 10 and received 4 leave 6, so 5 scanned reopens it and 6 does not.
			if (inboundOrderPart == null || snList.size() < inboundOrderPart.getQtyPlan().subtract(inboundOrderPart.getQtyReceive()).intValue()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released here and set to null so the pool is freed once.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		
	}
	
	/**
	 * 删除序列号
	 * @param position 所删除的序列号的在SN码集合中的索引值
     */
	public void  delSn_onClick(final int position){
		// position indexes snList in the adapter's display order; the container is hidden when the
		// last entry goes.
		snList.remove(position);
		if(snList.size() == 0)findViewById(R.id.sn_ll).setVisibility(View.GONE);
		scanAdapter.refresh(snList);
	}
	/**
	 * Set through setLabel; it receives raw scans while isSingle is true and the goods label from
	 * request 210.
	 */
	private EditText lableET;
	protected void setLabel(EditText label){
		lableET  = label;
	}
	/**
	 * 处理扫描结果：校验序列号后加入SN列表，扫描失败、重复或格式错误时弹出警告
	 * @param barcodeStr 扫描后获得的序列号
     */
	protected void doScanResult(String barcodeStr){
		// Steps run in order: an empty code fails, label mode fills lableET, and otherwise the
		// code must be absent from both snList and totalSnList before the rule check runs.
		if (TextUtils.isEmpty(barcodeStr)){
			soundPool.play(soundId_error, 1, 1, 0, 0, 1);
			Utils.makeEventToast(getApplicationContext(), getString(R.string.scan_failure), false);
		}else{
			if(isSingle){
				soundPool.play(soundId_long, 1, 1, 0, 0, 1);
				lableET.setText(barcodeStr);
			}else{
				if (!this.snList.contains(barcodeStr) && !totalSnList.contains(barcodeStr)) {
					if(isValidateSn(barcodeStr)){
						soundPool.play(soundId_long, 1, 1, 0, 0, 1);
						// New codes go in at index 0, so the newest shows first.
						this.snList.add(0,barcodeStr);
						scanAdapter.refresh(this.snList);
						findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
					}else{
						soundPool.play(soundId_error, 1, 1, 0, 0, 1);
						Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
					}

				}else {
					soundPool.play(soundId_error, 1, 1, 0, 0, 1);
					Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean canClose = true;
		// 139：扫描按键
		if (keyCode == 139 && event.getRepeatCount() == 0 && MyApplication.getScanDeivice() != null){
			MyApplication.getScanDeivice().scan();
			canClose = true;
		}else{
			canClose = super.onKeyDown(keyCode, event);
		}
		return canClose;
	}
	/**
	 * 点击确定按钮后的处理，由子类实现
     */
	public abstract void request();

	protected PopupWindow getPopWindow(View view){
		PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable is set together with outside touch so a tap outside the popup
		// can dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		return popupWindow;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bluetooth_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean canClose = true;
		switch (item.getItemId()){

			//再次配对扫描枪
			case R.id.scan:
				// Both entries open the device list with the preference key for the scanner or the
				// printer, told apart by request codes 4 and 1; onActivityResult here passes every
				// result to super first.
				Intent serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
				serverIntent.putExtra("device_name","device_address_scan");
				startActivityForResult(serverIntent, 4);
				break;
			case R.id.print:
				Intent serverIntent2 = new Intent(this, BluetoothDeviceListActivity.class);
				serverIntent2.putExtra("device_name", "device_address_print");
				startActivityForResult(serverIntent2, 1);
				break;
			default:
				// Unhandled items return false so other handlers can still process them.
				canClose = false;
				break;
		}
		return canClose;
	}

	protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.broadcast.smartshell.data".equals(action)){
				String newstr = intent.getStringExtra("smartshell_data");
				if(!TextUtils.isEmpty(newstr)){
					// Only the text after the first colon is kept, so "SN:ABC123" becomes "ABC123"
					// before Utils.replaceBlank runs.
					if(newstr.indexOf(":")>-1) {
						newstr=newstr.substring(newstr.indexOf(":")+1, newstr.length());
					}
					newstr=Utils.replaceBlank(newstr.toString());
					doScanResult(newstr);
				}
			}
			if("com.smartshell.device.ack".equals(action)){
				// Ack 1000 shows the connected message and 1001 the closed message with the saved
				// address; other values are ignored.
				int ack=intent.getIntExtra("ack", 0);
				if(ack == 1000){
					Utils.makeEventToast(getApplicationContext(), "蓝牙连接正常,可以扫描", true);
				}
				if(ack == 1001){
					Utils.makeEventToast(getApplicationContext(), sp.getString("device_address_scan", "") + "蓝牙扫描连接关闭", true);
				}
			}
		}
	};


	protected Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// What 0 is treated as an empty scan, giving the error sound and failure toast; what 1
			// carries the code in obj.
			switch (msg.what) {
				case 0:
					doScanResult("");
					break;
				case 1:
					String barcodeStr = msg.obj.toString();
					barcodeStr=Utils.replaceBlank(barcodeStr);
					doScanResult(barcodeStr);
					break;
			}
		}
	};
	
	private List<SerialRule> serialRuleList;
	/**
	 * Checks run in order: maximum length, minimum length, contains, starts with, ends with, and
	 * each runs only while the earlier ones pass. The code passes when the goods have no rule id,
	 * the rule is not found, or enabled is empty or "N", and length limits that are null or 0 are
	 * skipped. Example: minimum 8 with starts-with #pnModel# and model "AB": "AB12345" fails on
	 * length and "AB123456" passes both checks. s drops CR, LF and outer spaces, but the caller
	 * stores the original code.
	 */
	protected boolean isValidateSn(String sn){
		boolean isValidate = true;
		if(TextUtils.isEmpty(inboundOrderPart.getGoods().getSerialRuleId())){
			
		}else {
			String s= sn.replaceAll("\r","").replaceAll("\n","").trim();
			
			SerialRule serialRule = getSerialRuleById(inboundOrderPart.getGoods().getSerialRuleId());
			if(serialRule == null || TextUtils.isEmpty( serialRule.getEnabled()) || serialRule.getEnabled().equals("N")){
			}else{
				//最大长度
				if (serialRule.getMaxLength() != null && serialRule.getMaxLength().intValue() > 0
				&& s.length() > serialRule.getMaxLength().intValue()){
					isValidate = false;
				}
				//最小长度
				if(isValidate){
					if (serialRule.getMinLength() != null && serialRule.getMinLength().intValue() > 0
					&& s.length() < serialRule.getMinLength().intValue()){
						isValidate = false;
					}
				}
				//包含
				if(isValidate){
					String matchStr = "";
					if (!TextUtils.isEmpty(serialRule.getSnContains())){
						matchStr = formatRegex(serialRule.getSnContains());
						if(s.indexOf(matchStr) == -1){
							isValidate = false;
						}
					}
				}
				//起始字符
				if(isValidate){
					String matchStr = "";
					if (!TextUtils.isEmpty(serialRule.getSnStartsWith())){
						matchStr = formatRegex(serialRule.getSnStartsWith());
						if(!s.startsWith(matchStr)){
							isValidate = false;
						}
					}
				}
				//末尾字符
				if(isValidate){
					String matchStr = "";
					if (!TextUtils.isEmpty(serialRule.getSnEndsWidth())){
						matchStr = formatRegex(serialRule.getSnEndsWidth());
						if(!s.endsWith(matchStr)){
							isValidate = false;
						}
					}
				}
			}
			
		}
		
		return isValidate;
	}
	
	/**
	 * No regex is built: exactly #id#, #pnModel# or #goodsTypeId# becomes that goods field, other
	 * text is used literally, and null becomes "", which every contains, startsWith or endsWith
	 * check accepts.
	 */
	private String formatRegex(String source){
		//替换标签
		if(source.equals("#id#")){
			source = inboundOrderPart.getGoods().getId();
		}else if(source.equals("#pnModel#")){
			source = inboundOrderPart.getGoods().getPnModel();
		}else if(source.equals("#goodsTypeId#")){
			source = inboundOrderPart.getGoods().getGoodsTypeId();
		}
		return source == null ? "" : source;
	}
	
	/**
	 * Linear search returning the first rule with the given id, or null when the list is not
	 * loaded or nothing matches.
	 */
	protected SerialRule getSerialRuleById(String id){
		if(serialRuleList != null){
			for(SerialRule serialRule: serialRuleList){
				if(serialRule.getId().equals(id)){
					return serialRule;
				}
			}
		}
		
		return null;
	}

}
