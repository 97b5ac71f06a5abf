/*
 * Edits an existing purchase order passed as extras, pre-filling warehouse, vendor, both dates,
 * the remark and the part list, and keeping a running money total. Child screens return a
 * warehouse, a vendor, newly added parts, or one edited or deleted part through onActivityResult.
 * Parts loaded with the order are flagged as not new: deleting one calls the server, and the row
 * is dropped only when onSuccess sees a "true" reply. New parts are dropped locally. Saving posts
 * the whole order as JSON. onSuccess dispatches on methodName, which matches the path argument
 * given to MarketAPI, to tell update, part delete and order delete apart.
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
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.PurchaseOrderPartListAdapter;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改采购订单界面
 */
public class UpdatePurchaseOrderActivity extends BaseActivity implements
		ApiAsyncTask.ApiRequestListener, View.OnClickListener {

	/**
	 * The part editor is started with UPDATEGOOD_REQUESTCODE plus the row position, so tapping
	 * position 2 uses 502 and the reply is written back to index 2.
	 */
	private static final int WAREHOUSE_OUT_REQUESTCODE = 100;
	private static final int CUSTOMER_REQUESTCODE = 200;
	private static final int AREA_REQUESTCODE = 300; // 配送地区
	private static final int ADDGOODS_REQUESTCODE = 400;
	private static final int UPDATEGOOD_REQUESTCODE = 500;

	private EditText outWarehouseET;
	private EditText customerET;
	private EditText orderDateET; // 订单日期
	private EditText deliveryDate; // 送货时间

	private EditText remarkET;

	private TextView priceSumTv;
	private String outWarehouseId;
	private String customerId;
	private ArrayList<PurchaseOrderPart> goodsList;
	// 要删除的商品的Position
	private int orderPartPos = -1;
	private PurchaseOrderPartListAdapter adapter;
	private SubListView listView;
	private ArrayList<HashMap<String, String>> areaNameList;
	/**
	 * Copy of the tapped row's new-part flag, read when the editor returns "delete" to choose a
	 * server delete or a local removal.
	 */
	private Boolean isNewAdd = false;
	private PurchaseOrder purchaseOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_purchaseorder_activity);
		initView();
	}

	private void initView() {
		ImageView backImg = (ImageView) findViewById(R.id.nav_btn_back);
		backImg.setOnClickListener(this);
		ImageView rightImg = (ImageView) findViewById(R.id.right);
		rightImg.setImageResource(R.drawable.save_btn_sel);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(getString(R.string.menu_cgdd));

		purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra(
				"purchaseOrder");
		// With no list in the intent, initView returns early, so no adapter, row click handler or
		// delete button is set up.
		goodsList = (ArrayList<PurchaseOrderPart>) getIntent()
				.getSerializableExtra("goodsList");
		priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
		outWarehouseET = (EditText) findViewById(R.id.warehouse_et);
		customerET = (EditText) findViewById(R.id.customer_et);
		outWarehouseET.setOnClickListener(this);
		customerET.setOnClickListener(this);
		outWarehouseET.setText(purchaseOrder.getWarehouseName());
		outWarehouseId= purchaseOrder.getWarehouseId();
		customerET.setText(purchaseOrder.getVendorName());
		customerId = purchaseOrder.getVendorId();

		orderDateET = (EditText) findViewById(R.id.order_time_et);
		orderDateET.setText(Utils.getDate(purchaseOrder.getOrderDate(),
				"yyyy-MM-dd"));// 订单日期
		deliveryDate = (EditText) findViewById(R.id.delivery_time_et);
		new DatePickDialogUtil(this, deliveryDate);
		deliveryDate.setText(Utils.getDate(purchaseOrder.getArriveDate(),
				"yyyy-MM-dd"));
		new DatePickDialogUtil(this, orderDateET);

		listView = (SubListView) findViewById(R.id.list);
		findViewById(R.id.addgoods_rl).setOnClickListener(this);
		remarkET = (EditText) findViewById(R.id.remark_et);
		remarkET.setText(purchaseOrder.getRemark());
		// 显示订单商品
		if (goodsList == null) {
			return;
		}
		// Marks every loaded part as already stored, so deleting it later goes through delProduct
		// instead of a local removal.
		for (int i = 0, len = goodsList.size(); i < len; i++) {
			goodsList.get(i).setIsNewAdd(false);// 原有订单里的商品
		}
		adapter = new PurchaseOrderPartListAdapter(getApplicationContext(),
				goodsList, "add");
		listView.setAdapter(adapter);
		getTransferSum();
		// The editor gets the current warehouse and the order id so it can look up stock for this
		// order line.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				isNewAdd = goodsList.get(position).getIsNewAdd();// 这里是为判断要删除的item是新添加的还是原有订单里默认的
				orderPartPos = position;
				Intent intent = new Intent(getApplicationContext(),
						UpdatePurchaseOrderPartActivity.class);
				intent.putExtra("warehouseId", outWarehouseId);
				intent.putExtra("purchaseOrderPart", (Serializable) goodsList.get(position));
				intent.putExtra("orderNo", purchaseOrder.getId());
				startActivityForResult(intent, UPDATEGOOD_REQUESTCODE + position);
			}
		});
		findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.delete_btn).setOnClickListener(this);

	}

	/**
	 * 提交数据到服务器
	 */
	private void request() {
		// Checks run in order (warehouse, vendor, then at least one part), and only the first
		// failure is toasted.
		if (TextUtils.isEmpty(outWarehouseET.getText())) {
			Utils.makeEventToast(getApplicationContext(), getResources()
					.getString(R.string.warehouse_no_empty), false);
		} else if (TextUtils.isEmpty(customerET.getText())) {
			Utils.makeEventToast(getApplicationContext(), getResources()
					.getString(R.string.customer_name_empty), false);
		} else if (goodsList == null || goodsList.size() == 0) {
			Utils.makeEventToast(getApplicationContext(), getResources()
					.getString(R.string.please_select_goods), false);
		} else {
			purchaseOrder.setWarehouseId(outWarehouseId);
			purchaseOrder.setWarehouseName(outWarehouseET.getText().toString());
			purchaseOrder.setVendorId(customerId);
			purchaseOrder.setVendorName(customerET.getText().toString());
			purchaseOrder.setOrderDate(Utils.getDate(orderDateET.getText()
					.toString()));
			purchaseOrder.setRemark(remarkET.getText().toString().trim());
			// 订单状态不用改，就是原来的
			purchaseOrder.setPurchaseOrderParts(goodsList);
			// 下面送货时间一定要改，用户可能选择了时间
			SimpleDateFormat c = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date sendDate = c.parse(deliveryDate.getText().toString());
				purchaseOrder.setArriveDate(sendDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The progress indicator stays up until onSuccess or onError cancels it.
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			MarketAPI.postRequest(getApplicationContext(), this,
					JSON.toJSONString(purchaseOrder),
					"/eidpws/scm/purchaseOrder/update");
		}

	}

	@Override
	public void onClick(View v) {
		Intent localIntent = null;
		switch (v.getId()) {
		case R.id.nav_btn_back:
			// Back shows the same prompt dialog as onBackPressed instead of leaving at once.
			DialogFactory.newPromptDailog(this).show();
			break;
		case R.id.warehouse_et:
			localIntent = new Intent(getApplicationContext(),
					WarehouseActivity.class);
			startActivityForResult(localIntent, WAREHOUSE_OUT_REQUESTCODE);
			break;
		case R.id.customer_et:
			localIntent = new Intent(getApplicationContext(),
					SelectVendorActivity.class);
			startActivityForResult(localIntent, CUSTOMER_REQUESTCODE);
			break;
		case R.id.delivery_area_et:
			localIntent = new Intent(getApplicationContext(),
					SelectActivity.class);
			localIntent.putExtra("list", areaNameList);
			startActivityForResult(localIntent, AREA_REQUESTCODE);
			break;
		case R.id.right:
			request();
			break;
		case R.id.addgoods_rl:

			localIntent = new Intent(getApplicationContext(),
					AddPurchaseOrderPartListActivity.class);
			localIntent.putExtra("warehouseId", outWarehouseId);
			startActivityForResult(localIntent, ADDGOODS_REQUESTCODE);
			break;
		// Deletes the whole order. The reply is handled in onSuccess under
		// "/eidpws/scm/purchaseOrder/", which finishes with result 200 when status is true.
		case R.id.delete_btn:
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			MarketAPI.getRequest(getApplicationContext(), this,
					"/eidpws/scm/purchaseOrder/", purchaseOrder.getId()
							+ "/delete");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen closed without a result intent changes nothing.
		if (data == null) {
			return;
		}
		if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {
			Bundle bundle = data.getExtras();
			outWarehouseId = bundle.getString("warehouseId");
			String warehouseName = bundle.getString("warehouseName");
			outWarehouseET.setText(warehouseName);
		} else if (requestCode == CUSTOMER_REQUESTCODE) {
			Bundle bundle = data.getExtras();
			customerId = bundle.getString("customerId");
			String customerName = bundle.getString("customerName");
			customerET.setText(customerName);
		} else if (requestCode == ADDGOODS_REQUESTCODE) {// 添加商品界面返回的商品，标记为新增
			List<PurchaseOrderPart> purchaseOrderParts = (ArrayList<PurchaseOrderPart>) data
					.getSerializableExtra("purchaseOrderParts");
			for (PurchaseOrderPart orderPart : purchaseOrderParts) {
				orderPart.setIsNewAdd(true);
			}
			if (goodsList == null) {
				goodsList = new ArrayList<PurchaseOrderPart>();
			}
			goodsList.addAll(purchaseOrderParts);
			adapter = new PurchaseOrderPartListAdapter(getApplicationContext(),
					goodsList, "add");
			listView.setAdapter(adapter);
			getTransferSum();
		} else if (resultCode == 100) {// 修改或删除商品后返回，requestCode 减去 UPDATEGOOD_REQUESTCODE 即商品位置
			PurchaseOrderPart orderPart = (PurchaseOrderPart) data
					.getSerializableExtra("purchaseOrderPart");
			if ("update".equals(data.getStringExtra("type"))) {
				goodsList.set(requestCode - UPDATEGOOD_REQUESTCODE, orderPart);
				adapter.notifyDataSetChanged();
				getTransferSum();
			} else {
				// isNewAdd still holds the flag of the row that opened this editor. A stored part
				// is only requested for deletion here, and the row is removed in onSuccess using
				// orderPartPos.
				if (isNewAdd != null && !isNewAdd) {// 商品是已经上传过的，发送请求删除他
					delProduct(orderPart.getId());
				} else {
					goodsList.remove(requestCode - UPDATEGOOD_REQUESTCODE);
					adapter.notifyDataSetChanged();//这个是通知刷新的
					if (goodsList.size() <= 0) {
						findViewById(R.id.goods_ll).setVisibility(View.GONE);
					} else {
						getTransferSum();// 再次计算金额
					}
				}
			}
		}
	}

	/**
	 * 删除单个商品：
	 * 
	 * @param id
	 *            要删除商品的ID
	 */
	private void delProduct(String id) {
		progressUtils.show();
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/scm/purchaseOrderPart/", id + "/delete");
	}

	/**
	 * 计算金额总和
	 */
	private void getTransferSum() {
		// Adds unitValue × qtyPlan for each part as doubles; parts 3.5×2 and 10×1 give 17.0, shown
		// after the total_money text. It also makes the goods section visible again.
		Double sum = 0.0;
		for (PurchaseOrderPart PurchaseOrderPart : goodsList) {
			sum += Utils.getDouble(PurchaseOrderPart.getUnitValue().multiply(
					PurchaseOrderPart.getQtyPlan()));
		}
		// 显示总金额
		findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
		priceSumTv.setText(this.getString(R.string.total_money) + sum);
	}

	@Override
	public void onBackPressed() {
		DialogFactory.newPromptDailog(this).show();
	}

	@Override
	public void onSuccess(String methodName, Object resultObj)
			throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if ("/eidpws/scm/purchaseOrder/update".equals(methodName)) {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.update_order_success), false);
			PurchaseOrder purchaseOrder = FastJsonUtils.getSingleBean(
					resultObj.toString(), PurchaseOrder.class);
			Intent intent = new Intent();
			intent.putExtra("purchaseOrder", purchaseOrder);// 返回修改后的订单

			setResult(100, intent);
			finish();
		} else if ("/eidpws/scm/purchaseOrderPart/".equals(methodName)) {// 删除某个商品（返回true表示删除成功）
			// A part delete counts as successful when the reply text contains "true"; otherwise
			// the row stays.
			if (resultObj.toString().contains("true")) {
				goodsList.remove(orderPartPos);
				adapter.notifyDataSetChanged();
				if (goodsList.size() <= 0) {// 如果商品全被删了不显示金额
					findViewById(R.id.goods_ll).setVisibility(View.GONE);
				} else {// 如果删除后还有商品，再次调用getTransferSum; 方法
					getTransferSum();
				}
			}
		} else if ("/eidpws/scm/purchaseOrder/".equals(methodName)) {// 删除整个订单
			// The server's msg is toasted either way; only status true ends the screen with result
			// 200.
			JSONObject jsonObject = new JSONObject(resultObj.toString());
			Utils.makeEventToast(getApplicationContext(),
					jsonObject.getString("msg"), false);
			if (jsonObject.getBoolean("status")) {
				setResult(200);
				finish();
			}
		}
	}

	@Override
	public void onError(String methodName, int statusCode, String desc) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Any error other than the barcode lookup shows the description passed in.
		if ("/eidpws/findGoodsByBarcode".equals(methodName)) {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.no_product), false);
		} else {
			Utils.makeEventToast(getApplicationContext(), desc, false);
		}
	}
}
