/*
 * Collects a single opening-stock record and posts it to the server as JSON. The form takes a
 * warehouse, a goods item, a quantity and, for serial-tracked goods, a serial-number list. The
 * warehouse choices come from a JSON employee record stored in preferences, and the first one is
 * preselected. The goods item is chosen on a separate screen and fills the read-only fields. Its
 * enableSn flag decides whether the serial-number section is shown and whether request demands
 * serial numbers. On a successful save with status true, the screen reopens itself empty and
 * finishes. The serial list, quantity field, list view, scan adapter and progress dialog are
 * fields of the parent scan activity.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.StockScanActivity;
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.StockOriginal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockOriginalAddActivity extends StockScanActivity implements ApiAsyncTask.ApiRequestListener {
	private TextView partName_tv, partNo_tv, pnModel_tv, isEnable_sn_tv, unitName_tv,warehouse_et;
	private String warehouseId="";
	/**
	 * Each entry holds "id" and "name" keys. The whole list is passed to SelectActivity for
	 * picking.
	 */
	private ArrayList<HashMap<String, String>> warehouseNameList; //仓库
	private static final int GOODS_REQUEST = 1000;
	private static final int WAREHOUSE_REQUEST = 2000;
	/**
	 * Null until a goods result arrives. request only reads it after checking that the part name
	 * field is non-empty, which is filled only from this object.
	 */
	private GoodsUnitModel goods;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stockoriginal_add);
		initView();
	}

	private void initView() {
		snList = new ArrayList<>();
		findViewById(R.id.camera_rl).setOnClickListener(this);
		findViewById(R.id.guns_rl).setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.stockoriginal_title));
		ImageView rightImg = (ImageView) findViewById(R.id.right);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setImageResource(R.drawable.save_btn_sel);
		rightImg.setOnClickListener(this);
		qtyStockTV = (EditText) findViewById(R.id.qtyStock_tv);

		// 个人仓库
		warehouse_et = (TextView) findViewById(R.id.warehouse_et);
		warehouse_et.setOnClickListener(this);
		warehouseNameList = new ArrayList<HashMap<String, String>>();
		ClientEmp employee1;
		try {
			// If the preference is missing or unparsable, the exception is caught. The list then
			// stays empty and no warehouse is preselected.
			employee1 = FastJsonUtils.getSingleBean(sp.getString("warehouses", ""), ClientEmp.class);
			List<SimpleWarehouse> whlist = employee1.getWarehouses();
			if (whlist != null && whlist.size() > 0) {
				for (SimpleWarehouse wh : whlist) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", wh.getWarehouseId());
					hashMap.put("name", wh.getWarehouseName());
					warehouseNameList.add(hashMap);
				}
				warehouseId=warehouseNameList.get(0).get("id");
				warehouse_et.setText(warehouseNameList.get(0).get("name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		partName_tv = (TextView) findViewById(R.id.partName_tv);
		partName_tv.setOnClickListener(this);
		partNo_tv = (TextView) findViewById(R.id.partNo_tv);
		unitName_tv = (TextView) findViewById(R.id.unitName_tv);
		pnModel_tv = (TextView) findViewById(R.id.pnModel_tv);
		isEnable_sn_tv = (TextView) findViewById(R.id.isEnable_sn_tv);

		snLV = (SubListView) findViewById(R.id.list);
		snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping a serial number opens the parent's prompt dialog for that row position.
				newPromptDailog(position).show();
			}
		});

	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if ("/eidpws/scm/stockOriginal/saveSingleResult".equals(url)) {
			JSONObject json = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
			Boolean status = json.getBoolean("status");
			if (status) {
				startActivity(new Intent(getApplicationContext(), StockOriginalAddActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onError(String url, int errorNo, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if(errorNo == 1085) {
			DialogFactory.newDailogObject(this, error).show();
		}else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.nav_btn_back) {
			// Back asks for confirmation through a dialog instead of finishing at once, the same
			// as the hardware back key.
			DialogFactory.newPromptDailog(StockOriginalAddActivity.this).show();
		} else if (id == R.id.partName_tv) {
			Intent intentGoods = new Intent(getApplicationContext(), SelectProductActivity.class);
			startActivityForResult(intentGoods, GOODS_REQUEST);
		} else if (id == R.id.warehouse_et) {
			Intent intentWarehouse = new Intent(getApplicationContext(), SelectActivity.class);
			intentWarehouse.putExtra("list", warehouseNameList);
			this.startActivityForResult(intentWarehouse, WAREHOUSE_REQUEST);
		} else {
			// Other clicks, including the camera, scan-gun and save views registered in initView,
			// go to the parent's handler.
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen with no data returns before the parent's handler is called.
		if (data == null) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);

		// The product picker signals a selection with result code 600. Other codes for this
		// request are ignored.
		if (resultCode == 600 && requestCode == GOODS_REQUEST) {
			goods = (GoodsUnitModel) data.getExtras()
					.getSerializable("goods");
			partNo_tv.setText(TextUtils.isEmpty(goods.getId())?"":""+goods.getId());
			partName_tv.setText(TextUtils.isEmpty(goods.getPartName())?"":""+ goods.getPartName());
			unitName_tv.setText(TextUtils.isEmpty(goods.getUnitName())?"":goods.getUnitName());
			pnModel_tv.setText(TextUtils.isEmpty(goods.getPnModel())?"":goods.getPnModel());
			// Only an exact "Y" turns on serial tracking. The adapter is created once and reused
			// when later goods are also serial-tracked.
			if(!TextUtils.isEmpty(goods.getEnableSn())&&goods.getEnableSn().equals("Y")){
				isEnable_sn_tv.setText("是" );
				findViewById(R.id.add_sn_ll).setVisibility(View.VISIBLE);
				if(scanAdapter==null) {
					scanAdapter = new StockScanAdapter(this, snList);
					snLV.setAdapter(scanAdapter);
				}
			}else{
				// Switching to goods without serial tracking drops any serial numbers already
				// collected, so they are not sent with the record.
				snList.clear();
				isEnable_sn_tv.setText("否");
				findViewById(R.id.add_sn_ll).setVisibility(View.GONE);
				findViewById(R.id.sn_ll).setVisibility(View.GONE);
			}
		}else if(requestCode==WAREHOUSE_REQUEST){
			// The warehouse result is applied whatever the result code, as long as data is
			// non-null.
			Bundle bundle1 = data.getExtras();
			warehouseId=bundle1.getString("id");
			warehouse_et.setText(bundle1.getString("name"));
		}
	}
	@Override
	public void request() {
		// Checks run in a fixed order: warehouse, then quantity, then goods, then serial numbers.
		// The first failure shows its toast and stops the save.
		if(TextUtils.isEmpty(warehouse_et.getText())){
			Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.warehouse_no_empty),false);
			return;
		}
		if (TextUtils.isEmpty(qtyStockTV.getText().toString().trim())) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.stock_empty), false);
			return;
		}
		if (TextUtils.isEmpty(partName_tv.getText())) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.bf_choose_goods), false);
			return;
		}
		// Serial-tracked goods need at least one serial number. The count is not compared with the
		// quantity.
		if ("Y".equals(goods.getEnableSn())) {
			if(snList.size() == 0) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_empty), false);
				return;
			}
		}
		StockOriginal stockOriginal = new StockOriginal();
		stockOriginal.setPartName(partName_tv.getText().toString());
		// The part record id is read back from partNo_tv, which was filled from the goods id.
		stockOriginal.setPartRecId(partNo_tv.getText().toString());
		stockOriginal.setPnModel(pnModel_tv.getText().toString());
		stockOriginal.setEnableSn(goods.getEnableSn());
		stockOriginal.setWarehouseId(warehouseId);
		stockOriginal.setWarehouseName(warehouse_et.getText().toString());
		stockOriginal.setUnitName(goods.getUnitName());
		stockOriginal.setUnitId(goods.getUnitId());
		stockOriginal.setSnList(snList);
		BigDecimal qtyStock;
		try {
			// Any decimal text such as "12.5" is accepted. Text that cannot be parsed reuses the
			// empty-stock message.
			qtyStock = new BigDecimal(qtyStockTV.getText().toString().trim());
		} catch (NumberFormatException e) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.stock_empty), false);
			return;
		}
        stockOriginal.setQtyStock(qtyStock);
		// A new progress dialog is created for each save. The API callbacks cancel it.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(stockOriginal), "/eidpws/scm/stockOriginal/saveSingleResult");
	}

	@Override
	public void onBackPressed() {
		DialogFactory.newPromptDailog(StockOriginalAddActivity.this).show();
	}

	@Override
	protected void onDestroy() {
		// Closes the scan device, if the application holds one, when this screen is destroyed.
		if (MyApplication.getScanDeivice() != null) {
			MyApplication.getScanDeivice().closeScan();
		}
		super.onDestroy();
	}
}
