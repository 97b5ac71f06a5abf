/*
 * Builds a stock transfer order on one screen and posts it to the server as JSON. The user picks
 * the source warehouse, the destination warehouse, the goods and the delivery contact through
 * child activities started for result. onActivityResult copies each returned value into the fields
 * and views that request reads later. The destination warehouse and its contact details default to
 * the first warehouse stored in shared preferences. A goods line is edited through
 * UpdateTransferGoodsActivity using the row index saved in pos, and a successful create reply
 * opens the transfer list and closes this screen.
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
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.TransferGoodsListAdapter;
import com.valtario.scm.bean.TransferOrder;
import com.valtario.scm.bean.TransferOrderPart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建调拨
 */
public class TransferActivity extends BaseActivity implements
		ApiAsyncTask.ApiRequestListener, View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell which child activity returned; each one
	 * selects a different branch.
	 */
	private final static int ADDRESS_REQUEST = 900;
	private static final int WAREHOUSE_OUT_REQUESTCODE = 100;
	private static final int WAREHOUSE_IN_REQUESTCODE = 200;
	private static final int ADDGOODS_REQUESTCODE = 300;
	private static final int UPDATEGOOD_REQUESTCODE = 400;
	/**
	 * Goods lines of the order. The whole list is replaced when the add-goods screen returns, and
	 * single rows are changed by index when the update screen returns.
	 */
	private ArrayList<TransferOrderPart> goodsList;
	private EditText outWarehouseET;
	private EditText inWarehouseET;
	private String outWarehouseId;
	private String inWarehouseId;
	private String inWarehouseName;
	private SubListView listView;
	private TransferGoodsListAdapter adapter;
	private TextView priceSumTv;
	/**
	 * Index of the goods row last tapped, set before the update screen starts so its result can
	 * replace or remove that row; it is -1 until a row is tapped.
	 */
	private int pos = -1;
	/**
	 * Warehouses read from the stored employee JSON; the list stays empty if parsing fails, and
	 * then no default destination is set.
	 */
	private ArrayList<SimpleWarehouse> simpleWarehouses = new ArrayList<SimpleWarehouse>();
	//寄送方式
	private TextView receiptNameTV;
	private TextView receiptPhoneTV;
	private TextView receiptAddressTV;
	/**
	 * Address as returned by the child screen, kept apart from the shown text because the address
	 * result is displayed without commas while this value is sent unchanged as udf3.
	 */
	private String receiptAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_activity);
		initView();
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	private void initView() {
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		ImageView saveView = (ImageView) findViewById(R.id.right);
		saveView.setImageResource(R.drawable.save_btn_sel);
		saveView.setVisibility(View.VISIBLE);
		saveView.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.transfer));
		priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
		outWarehouseET = (EditText) findViewById(R.id.warehouse_out_et);
		inWarehouseET = (EditText) findViewById(R.id.warehouse_in_et);
		outWarehouseET.setOnClickListener(this);
		inWarehouseET.setOnClickListener(this);
		goodsList = new ArrayList<TransferOrderPart>();
		// A parse failure, including a missing "warehouses" entry, is only logged, so the screen
		// still opens with no default destination.
		try {
			simpleWarehouses = (ArrayList) FastJsonUtils.getSingleBean(
					sp.getString("warehouses", ""), ClientEmp.class)
					.getWarehouses();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView = (SubListView) findViewById(R.id.list);
		//添加产品
		findViewById(R.id.addgoods_rl).setOnClickListener(this);
		//寄送方式
		receiptNameTV=(TextView)findViewById(R.id.receipt_contact_tv);
		receiptPhoneTV=(TextView)findViewById(R.id.receipt_phone_tv);
		receiptAddressTV=(TextView)findViewById(R.id.receipt_address_tv);
		// Starts with the contact block hidden and the add-receipt row shown; the default
		// warehouse below swaps them when it has an address line.
		findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
		findViewById(R.id.address_rl).setVisibility(View.GONE);
		findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.receipt_info_ll).setOnClickListener(this);
		// Example: if the stored list holds two warehouses, the first becomes the destination, and
		// its linkman, phone and address fill the contact fields only when its address line is
		// non-empty.
		if (simpleWarehouses.size() >= 1) {
			inWarehouseId = simpleWarehouses.get(0).getWarehouseId();
			inWarehouseName = simpleWarehouses.get(0).getWarehouseName();
			inWarehouseET.setText(simpleWarehouses.get(0).getWarehouseName());
			SimpleWarehouse simpleWarehouse = simpleWarehouses.get(0);
			if(!TextUtils.isEmpty(simpleWarehouse.getAddrLine())){
				receiptNameTV.setText(simpleWarehouse.getLinkman());
				receiptPhoneTV.setText(simpleWarehouse.getTelNo());
				receiptAddressTV.setText(simpleWarehouse.getAddrLine());
				receiptAddress=simpleWarehouse.getAddrLine();
				findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 保存数据
	 */
	private void request() {
		// Checks run in order and stop at the first failure: source warehouse set, source and
		// destination different, at least one goods line. TextUtils.equals treats two nulls as
		// equal, so equal ids, including both null, are rejected.
		if (TextUtils.isEmpty(outWarehouseET.getText())) {
			Utils.makeEventToast(getApplicationContext(),
					getResources().getString(R.string.warehouse_callout_no_empty),
					false);
		} else if (TextUtils.equals(inWarehouseId, outWarehouseId)) {
			Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.warehouse_out_no_equals_in), false);
		} else if (goodsList == null || goodsList.size() == 0) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
		} else {
			TransferOrder transferOrder = new TransferOrder();
			transferOrder.setInWarehouseId(inWarehouseId);
			transferOrder.setInWarehouseName(inWarehouseName);
			// The requesting employee's id and name come from shared preferences and default to
			// empty strings.
			transferOrder.setRequestEmp(sp.getString("empId", ""));
			transferOrder.setRequestEmpName(sp.getString("empName", ""));
			transferOrder.setOutWarehouseId(outWarehouseId);
			// The source warehouse name is taken from the text field, which onActivityResult
			// filled from the picker's result.
			transferOrder.setOutWarehouseName(outWarehouseET.getText().toString());
			transferOrder.setTransUser(((EditText)findViewById(R.id.carrier_et)).getText().toString().trim());
			transferOrder.setTransNo(((EditText)findViewById(R.id.logistics_et)).getText().toString().trim());
			transferOrder.setRemark(((EditText)findViewById(R.id.remark_et)).getText().toString().trim());
			//寄送方式
			transferOrder.setUdf1(receiptNameTV.getText().toString().trim());
			transferOrder.setUdf2(receiptPhoneTV.getText().toString().trim());
			transferOrder.setUdf3(receiptAddress);
			transferOrder.setTransferOrderParts(goodsList);
			// The progress dialog is dismissed in onSuccess or onError, whichever the request
			// calls back.
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			// Posts the serialized order; the reply arrives through onSuccess or onError with this
			// same path.
			MarketAPI.postRequest(getApplicationContext(), this,
					JSON.toJSONString(transferOrder),
					"/eidpws/scm/transfer/order/create");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:// 后退
			// Back asks for confirmation through a prompt dialog instead of leaving at once;
			// onBackPressed does the same.
			DialogFactory.newPromptDailog(this).show();
			break;
		case R.id.right:// 保存

			request();
			break;
		case R.id.warehouse_out_et:// 调出
			Intent warehouseIntent = new Intent(getApplicationContext(),
					WarehouseActivity.class);
			startActivityForResult(warehouseIntent, WAREHOUSE_OUT_REQUESTCODE);
			break;
		case R.id.warehouse_in_et:// 调入
			// Only the destination picker gets the stored warehouse list as an extra; the source
			// picker starts without one.
			Intent noticeIntent = new Intent(getApplicationContext(),
					WarehouseActivity.class);
			noticeIntent.putExtra("list", simpleWarehouses);
			startActivityForResult(noticeIntent, WAREHOUSE_IN_REQUESTCODE);
			break;
		case R.id.addgoods_rl:// 添加商品
			// 选择出
			if (outWarehouseId == null) {
				Utils.makeEventToast(getApplicationContext(),
						getString(R.string.warehouse_callout_no_empty), false);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						AddTransferOrderPartActivity.class);
				intent.putExtra("warehouseId", outWarehouseId);
				intent.putExtra("transferOrderParts", goodsList);
				startActivityForResult(intent, ADDGOODS_REQUESTCODE);
			}

			break;
		case R.id.receipt_info_ll:// 快递信息
			// Opens the address editor filled with the current contact values; its result is
			// handled in the ADDRESS_REQUEST branch.
			Intent intent = new Intent(getApplicationContext(),
					AddressActivty.class);
			intent.putExtra("receiptName",
					receiptNameTV.getText().toString().trim());
			intent.putExtra("receiptPhone",
					receiptPhoneTV.getText().toString().trim());
			intent.putExtra("receiptAddress", receiptAddress);
			startActivityForResult(intent, ADDRESS_REQUEST);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child activity returns no data, nothing is changed.
		if (data == null) {
			return;
		}
		if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {
			Bundle bundle = data.getExtras();
			outWarehouseId = bundle.getString("warehouseId");
			String outWarehouseName = bundle.getString("warehouseName");
			outWarehouseET.setText(outWarehouseName);
		} else if (requestCode == WAREHOUSE_IN_REQUESTCODE) {
			Bundle bundle = data.getExtras();
			inWarehouseId = bundle.getString("warehouseId");
			inWarehouseName = bundle.getString("warehouseName");
			inWarehouseET.setText(inWarehouseName);
			// The destination result also carries a SimpleWarehouse. Its contact replaces the
			// current one only when it has an address line; otherwise the previous contact stays.
			SimpleWarehouse simpleWarehouse = (SimpleWarehouse) data.getSerializableExtra("simpleWarehouse");
			if(!TextUtils.isEmpty(simpleWarehouse.getAddrLine())){
				receiptNameTV.setText(simpleWarehouse.getLinkman());
				receiptPhoneTV.setText(simpleWarehouse.getTelNo());
				receiptAddressTV.setText(simpleWarehouse.getAddrLine());
				receiptAddress=simpleWarehouse.getAddrLine();
				findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
			}
		} else if (requestCode == ADDGOODS_REQUESTCODE) {
			// The add screen returns the full list, which replaces the old one, so a new adapter
			// is built instead of notifying the old one.
			goodsList = (ArrayList<TransferOrderPart>) data
					.getSerializableExtra("transferOrderParts");
			adapter = new TransferGoodsListAdapter(getApplicationContext(),
					goodsList);
			listView.setAdapter(adapter);
			getTransferSum();
			// Row taps open the update screen for that line; the listener is set only when at
			// least one line came back.
			if (goodsList.size() >= 1) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						pos = position;
						Intent intent = new Intent(getApplicationContext(),
								UpdateTransferGoodsActivity.class);
						intent.putExtra("warehouseId", outWarehouseId);
						intent.putExtra("transferOrderPart", (Serializable) goodsList.get(position));
						startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
					}
				});
			}
		}else if (requestCode == UPDATEGOOD_REQUESTCODE && resultCode == 100) {
			TransferOrderPart transferOrderPart = (TransferOrderPart) data.getSerializableExtra("transferOrderPart");
			if("update".equals(data.getStringExtra("type"))){
				goodsList.set(pos, transferOrderPart);
				adapter.notifyDataSetChanged();
				getTransferSum();
			}else{
				goodsList.remove(pos);
				adapter.notifyDataSetChanged();
				// Once the last line is removed, the goods block and the total are hidden;
				// otherwise the total is recomputed. Example: lines with quantities 3 and 5, after
				// removing the 5, show a total of 3.0.
				if(goodsList.size()<=0){
					findViewById(R.id.goods_ll).setVisibility(View.GONE);
					findViewById(R.id.sumprice_tv).setVisibility(View.GONE);
				}else{
					getTransferSum();
				}
			}
		}
		// Checked apart from the chain above. The address is shown without commas but stored as
		// given.
		if(requestCode==ADDRESS_REQUEST){
			Bundle bundle = data.getExtras();
			receiptNameTV.setText(bundle.getString("receiptName"));
			receiptPhoneTV.setText(bundle.getString("receiptPhone"));
			receiptAddressTV.setText(bundle.getString("receiptAddress").replace(",", ""));
			receiptAddress=bundle.getString("receiptAddress");
			findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
		}
	}
	/**
	 * 计算调拨单数量合计
	 */
	private void getTransferSum(){
		// Adds the planned quantity of each line through Utils.getDouble and then shows the goods
		// block and the total. Example: quantities "2" and "3.5" give 5.5, which is appended to
		// the transfer_sum text.
		double sum = 0;
		for (TransferOrderPart order : goodsList) {
			sum += Utils.getDouble(order.getQtyPlan());
		}
		findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.sumprice_tv).setVisibility(View.VISIBLE);
		priceSumTv.setText(getString(R.string.transfer_sum)
				+ sum);
	}
	@Override
	public void onBackPressed() {
		DialogFactory.newPromptDailog(this).show();
	}

	@Override
	public void onSuccess(String path, Object result) throws JSONException,
			Exception {
		if (progressUtils != null)
			progressUtils.cancel();
		if ("/eidpws/scm/transfer/order/create".equals(path)) {
			// The reply is parsed as JSON with "msg" and "status". The message is always shown,
			// and only a true status opens the transfer list and finishes this screen, so a
			// rejected order stays editable.
			JSONObject jsonObject = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(),
					jsonObject.getString("msg"), false);
			if (jsonObject.getBoolean("status")) {
				Intent intent = new Intent(getApplicationContext(),
						TransferListActivity.class);
				startActivity(intent);
				finish();
			}
		}
		

	}

	@Override
	public void onError(String path, int errorCode, String msg) {
		if (progressUtils != null)
			progressUtils.cancel();
		// A failure on the barcode lookup path shows a fixed no-product message; a failure on any
		// other path shows the message that came with it.
		if ("/eidpws/findGoodsByBarcode".equals(path)) {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.no_product), false);
		} else {
			Utils.makeEventToast(getApplicationContext(), msg, false);
		}

	}

}
