/*
 * A filter screen that collects order-search criteria and returns them to the activity that opened
 * it. onCreate reads the "type" extra, and initView builds the status choices for that type from
 * paired name and id string arrays. Only the "sales" type also shows the order type, warehouse,
 * assistant, installation status and dispatch rows, requests the order-type list from the server
 * and reads warehouses from stored JSON. Each row opens a picker with startActivityForResult, and
 * onActivityResult stores the chosen id in a field and shows the name. The confirm button returns
 * every value with result code 1, using the same extra keys initView reads to prefill, so a caller
 * can reopen the screen with the last criteria.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 订单查询
 */
public class OrderSearchActivity extends BaseActivity implements
		ApiAsyncTask.ApiRequestListener, View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell which picker returned; all seven values
	 * differ, and they must stay distinct or two pickers would write into the same fields.
	 */
	private static final int STATUS_REQUEST = 100;
	private static final int ORG_REQUEST = 200;
	private static final int ORDER_TYPE = 140;
	private static final int WAREHOUSE_REQUESTCODE=300;
	private static final int SUBSCRIBEDISPATCH_REQUESTCODE=500;
	private static final int BOOKSTATUS_REQUESTCODE=600;
	private static final int EMP_REQUESTCODE=400;

	/**
	 * Picker data sources, each entry a map with "id" and "name" keys, the shape passed to
	 * SelectActivity as the "list" extra; orderTypeList stays null until onSuccess handles the
	 * order-type response.
	 */
	private ArrayList<HashMap<String, String>> orderTypeList;
	private ArrayList<HashMap<String, String>> warehouseList;

	private ArrayList<HashMap<String, String>> bookStatusList;
	private ArrayList<HashMap<String, String>> subscribeDispatchList;

	private TextView statusTextView, orgEditText;
	private EditText orderTypeET, startDateET, endDateET,warehouseET,assistantET;
	/** 安装状态*/
	private TextView bookStatus_tv;
	/** 约单配送*/
	private TextView subscribeDispatchTv;
	/**
	 * Status choices for the current type; stays null when type matches none of the branches in
	 * initView.
	 */
	private ArrayList<HashMap<String, String>> itemList;
	/**
	 * Current selections; empty strings mean cleared, but initView overwrites most of these with
	 * intent extras, so any of them can be null when the caller did not pass that extra; the two
	 * dispatch fields start as null.
	 */
	private String statusId = "",orgId = "",orderTypeId = "",warehouseId="",assistantId = "",bookStatusId = "",subscribeDispatchId,subscribeDispatchName;
	/**
	 * Screen variant read from the "type" extra; it decides which rows are shown and which extras
	 * the confirm button returns.
	 */
	private String type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_query);
		// Must be read before initView, because every branch there tests it.
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		// Only this branch looks up orderTypeET, warehouseET, assistantET, bookStatus_tv and
		// subscribeDispatchTv; onClick and the clear handler touch those views only when type is
		// "sales", otherwise they would still be null.
		if ("sales".equals(type)) {
			String[] statusArr = getResources().getStringArray(
					R.array.salesOrderStatus);
			String[] statusId = getResources().getStringArray(
					R.array.salesOrderStatus_id);

			itemList = new ArrayList<HashMap<String, String>>();
			// The loop is bounded by the id array and reads names at the same index, so both
			// arrays need equal length; for example 3 ids and 3 names give 3 maps such as {"id":
			// ids[0], "name": names[0]}.
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}

			orderTypeET = (EditText) findViewById(R.id.orderType_et);
			orderTypeET.setOnClickListener(this);
			// Restores an earlier selection: the id goes into the field and the visible text into
			// the view, matching the keys the confirm button writes.
			orderTypeId = getIntent().getStringExtra("orderTypeId");
			orderTypeET.setText(getIntent().getStringExtra("orderType"));
			findViewById(R.id.orderType_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.orderType_line).setVisibility(View.VISIBLE);

			// 约单配送
			findViewById(R.id.subscribeDispatch_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.subscribeDispatch_line).setVisibility(View.VISIBLE);
			subscribeDispatchId = getIntent().getStringExtra("subscribeDispatchId");
			subscribeDispatchName = getIntent().getStringExtra("subscribeDispatchName");
			subscribeDispatchTv = (TextView) findViewById(R.id.et_subscribeDispatch);
			subscribeDispatchTv.setOnClickListener(this);
			subscribeDispatchTv.setText(subscribeDispatchName);


			// 安装状态
			bookStatus_tv = (TextView) findViewById(R.id.bookStatus_tv);
			bookStatus_tv.setOnClickListener(this);
			bookStatusId = getIntent().getStringExtra("bookStatusId");
			bookStatus_tv.setText(getIntent().getStringExtra("bookStatus"));
			findViewById(R.id.bookStatus_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.bookStatus_line).setVisibility(View.VISIBLE);

			//安装状态数据源
			bookStatusList = new ArrayList<HashMap<String, String>>();
			String[] bookStatusName = getResources().getStringArray(
					R.array.bookStatus);
			String[] bookStatus_id = getResources().getStringArray(
					R.array.bookStatus_id);
			// This loop is bounded by the name array rather than the id array, so here the id
			// array must be at least as long.
			for (int i = 0, len = bookStatusName.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", bookStatus_id[i]);
				map.put("name", bookStatusName[i]);
				bookStatusList.add(map);
			}
			//约单配送数据源
			subscribeDispatchList = new ArrayList<HashMap<String, String>>();
			String[] subscribeDispatchName = getResources().getStringArray(
					R.array.subscribeDispatch_name);
			String[] subscribeDispatch_id = getResources().getStringArray(
					R.array.subscribeDispatch_id);
			for (int i = 0, len = subscribeDispatch_id.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", subscribeDispatch_id[i]);
				map.put("name", subscribeDispatchName[i]);
				subscribeDispatchList.add(map);
			}

			// The response arrives asynchronously in onSuccess; until it does, orderTypeList is
			// null, so the order type picker gets no list.
			MarketAPI.getRequest(getApplicationContext(), this,
					"/eidpws/system/billType/SALES_ORDER/find");

			warehouseET = (EditText) findViewById(R.id.warehouse_et);
			warehouseET.setOnClickListener(this);
			warehouseId = getIntent().getStringExtra("warehouseId");
			warehouseET.setText(getIntent().getStringExtra("warehouseName"));
			findViewById(R.id.warehouse_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.warehouse_line).setVisibility(View.VISIBLE);
			warehouseList = new ArrayList<HashMap<String, String>>();
			try {
				// Warehouses come from JSON stored under "warehouses" in sp; any exception,
				// including an empty or unparsable value, is caught, which leaves warehouseList
				// empty or only partly filled.
				String object = sp.getString("warehouses", "");
				ClientEmp clientEmp = FastJsonUtils.getSingleBean(object, ClientEmp.class);
				for(SimpleWarehouse simpleWarehouse: clientEmp.getWarehouses()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", simpleWarehouse.getWarehouseId());
					map.put("name", simpleWarehouse.getWarehouseName());
					warehouseList.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The display text uses the "assistant1" key, the same key the confirm button writes
			// back.
			assistantET = (EditText)findViewById(R.id.assistant_et);
			assistantET.setText(getIntent().getStringExtra("assistant1"));
			assistantId = getIntent().getStringExtra("assistantId");
			assistantET.setOnClickListener(this);
			findViewById(R.id.assistant_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.assistant_line).setVisibility(View.VISIBLE);
		} else if ("refund".equals(type)) {
			String[] statusArr = getResources().getStringArray(
					R.array.salesRefundStatus);
			String[] statusId = getResources().getStringArray(
					R.array.salesRefundStatus_id);

			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}
		} else if ("salesPlan".equals(type)) {
			String[] statusArr = getResources().getStringArray(
					R.array.SALES_PLAN_STATUS);
			String[] statusId = getResources().getStringArray(
					R.array.SALES_PLAN_STATUS_ID);
			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}
		} else if ("cupboardOrder".equals(type)) {
			String[] statusArr = getResources().getStringArray(
					R.array.CUPBOARD_SALES_STATUS);
			String[] statusId = getResources().getStringArray(
					R.array.CUPBOARD_SALES_STATUS_ID);
			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}
		} else if ("purchaseOrderDealer".equals(type)) {
			String[] statusArr = getResources().getStringArray(R.array.DPO_STATUS);
			String[] statusId = getResources().getStringArray(
					R.array.DPO_STATUS_ID);
			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}
			// Dealer purchase and exchange variants hide the organisation row, though orgId is
			// still read and returned.
			findViewById(R.id.org_rl).setVisibility(View.GONE);
			findViewById(R.id.org_line).setVisibility(View.GONE);
		} else if ("exchangeOrderDealer".equals(type)) {
			String[] statusArr = getResources().getStringArray(R.array.DEALER_EXCHANGE_ORDER_STATUS);
			String[] statusId = getResources().getStringArray(
					R.array.DEALER_EXCHANGE_ORDER_STATUS_ID);
			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}
			findViewById(R.id.org_rl).setVisibility(View.GONE);
			findViewById(R.id.org_line).setVisibility(View.GONE);
		} else if ("DistributorReturnListActivity".equals(type)) {
			String[] statusArr = getResources().getStringArray(R.array.DEALER_SALES_ORDER_STATUS);
			String[] statusId = getResources().getStringArray(
					R.array.DEALER_SALES_ORDER_STATUS_ID);
			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0, len = statusId.length; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", statusId[i]);
				map.put("name", statusArr[i]);
				itemList.add(map);
			}
		}

		// These fields are shared by every type; statusId and orgId become null when the caller
		// omits those extras.
		statusId = getIntent().getStringExtra("statusId");
		orgId = getIntent().getStringExtra("orgId");
		startDateET = (EditText) findViewById(R.id.startdate);
		startDateET.setText(getIntent().getStringExtra("startDate"));
		endDateET = (EditText)findViewById(R.id.enddate);
		endDateET.setText(getIntent().getStringExtra("endDate"));
		orgEditText = (TextView)findViewById(R.id.et_orgName);
		orgEditText.setText(getIntent().getStringExtra("orgName"));
		statusTextView = (TextView)findViewById(R.id.et_statusType);
		statusTextView.setText(getIntent().getStringExtra("statusName"));
		statusTextView.setOnClickListener(this);
		orgEditText.setOnClickListener(this);

		// Each helper is bound to its date field and not kept; the dates are read back from the
		// field text on confirm.
		new DatePickDialogUtil(this, startDateET);
		new DatePickDialogUtil(this, endDateET);
		((TextView)findViewById(androidx.media.R.id.title)).setText(getString(R.string.select));
		// The header's right button serves as the confirm action handled in onClick.
		findViewById(androidx.fragment.R.id.right).setVisibility(View.VISIBLE);
		findViewById(androidx.fragment.R.id.right).setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		findViewById(R.id.clear_ll).setOnClickListener(this);

	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		// Only the order-type response is handled; each DictItem becomes an id/name map, and a
		// null parse result leaves an empty list rather than null.
		if ("/eidpws/system/billType/SALES_ORDER/find".equals(url)) {
			List<DictItem> list = FastJsonUtils.getBeanList(result.toString(),
					DictItem.class);
			orderTypeList = new ArrayList<HashMap<String, String>>();
			if (list != null) {
				for (DictItem item : list) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", item.getId());
					map.put("name", item.getText());
					orderTypeList.add(map);
				}
			}
		}
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		// Failures only show a toast; for the order-type request this leaves orderTypeList null.
		Utils.makeEventToast(getApplicationContext(), error,
				false);
	}


	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.nav_btn_back:
				finish();
				break;
			// Confirm: the common criteria are always returned, the sales-only extras are added
			// when type is "sales", and result code 1 marks the result for the caller.
			case androidx.fragment.R.id.right:
				intent = new Intent();
				intent.putExtra("startDate", startDateET.getText().toString());
				intent.putExtra("endDate", endDateET.getText().toString());
				intent.putExtra("statusId", statusId);
				intent.putExtra("orgId", orgId);
				intent.putExtra("orgName", orgEditText.getText().toString());
				intent.putExtra("statusName", statusTextView.getText().toString());
				if ("sales".equals(type)) {
					intent.putExtra("orderTypeId", orderTypeId);
					intent.putExtra("warehouseId",warehouseId);
					intent.putExtra("warehouseName",warehouseET.getText().toString());
					intent.putExtra("orderType", orderTypeET.getText().toString());
					intent.putExtra("assistant1",assistantET.getText().toString());
					intent.putExtra("assistantId",assistantId);
					intent.putExtra("bookStatus",bookStatus_tv.getText().toString());
					intent.putExtra("bookStatusId",bookStatusId);
					// 约单配送
					intent.putExtra("subscribeDispatchId",subscribeDispatchId);
					intent.putExtra("subscribeDispatchName",subscribeDispatchTv.getText().toString());
				}
				setResult(1, intent);
				finish();
				break;
			// Resets the common criteria to empty text and empty ids; for "sales" it also empties
			// order type, warehouse, assistant and installation status.
			case R.id.clear_ll:
				orgEditText.setText("");
				statusTextView.setText("");
				startDateET.setText("");
				endDateET.setText("");
				statusId = "";
				orgId = "";
				if ("sales".equals(type)) {
					orderTypeET.setText("");
					orderTypeId = "";
					warehouseET.setText("");
					warehouseId = "";
					assistantET.setText("");
					assistantId = "";
					bookStatusId = "";
					bookStatus_tv.setText("");
				}
				break;
			case R.id.et_orgName:
				intent = new Intent(getApplicationContext(), OrgActivity.class);
				startActivityForResult(intent, ORG_REQUEST);
				break;
			// The status picker gets the itemList built for the current type.
			case R.id.et_statusType:
				intent = new Intent(getApplicationContext(),
						SelectActivity.class);
				intent.putExtra("list", itemList);
				startActivityForResult(intent, STATUS_REQUEST);
				break;
			case R.id.orderType_et:
				intent = new Intent(getApplicationContext(),
						SelectActivity.class);
				intent.putExtra("list", orderTypeList);
				startActivityForResult(intent, ORDER_TYPE);
				break;
			case R.id.warehouse_et:
				intent = new Intent(getApplicationContext(),
						SelectActivity.class);
				intent.putExtra("list", warehouseList);
				startActivityForResult(intent, WAREHOUSE_REQUESTCODE);
				break;
			// The assistant comes from EmpListActivity, which answers with "empId" and "empName"
			// instead of "id" and "name".
			case R.id.assistant_et:
				intent = new Intent(getApplicationContext(), EmpListActivity.class);
				startActivityForResult(intent, EMP_REQUESTCODE);
				break;
			case R.id.bookStatus_tv: //安装状态
				intent = new Intent(getApplicationContext(),
						SelectActivity.class);
				intent.putExtra("list", bookStatusList);
				startActivityForResult(intent, BOOKSTATUS_REQUESTCODE);
				break;
			case R.id.et_subscribeDispatch://约单配送
				intent = new Intent(getApplicationContext(),
						SelectActivity.class);
				intent.putExtra("list", subscribeDispatchList);
				startActivityForResult(intent, SUBSCRIBEDISPATCH_REQUESTCODE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that closes without setting a result can deliver a null intent; returning here
		// keeps getExtras from being called on null.
		if (data == null) {
			return;
		}
		Bundle bundle;
		// SelectActivity results are read as "id" and "name", OrgActivity results as "orgId" and
		// "orgName", and EmpListActivity results as "empId" and "empName".
		if (requestCode == STATUS_REQUEST) {
			bundle = data.getExtras();
			statusId = bundle.getString("id");
			statusTextView = (TextView) findViewById(R.id.et_statusType);
			statusTextView.setText(bundle.getString("name"));
		} else if(requestCode == SUBSCRIBEDISPATCH_REQUESTCODE) {
			//约单配送
			bundle = data.getExtras();
			subscribeDispatchId = bundle.getString("id");
			subscribeDispatchTv.setText(bundle.getString("name"));
		}else if (requestCode == ORG_REQUEST) {
			bundle = data.getExtras();
			orgId = bundle.getString("orgId");
			orgEditText = (TextView) findViewById(R.id.et_orgName);
			orgEditText.setText(bundle.getString("orgName"));
		} else if (requestCode == ORDER_TYPE && data != null) {
			bundle = data.getExtras();
			orderTypeId = bundle.getString("id");
			orderTypeET.setText(bundle.getString("name"));
		} else if (requestCode == WAREHOUSE_REQUESTCODE && data != null) {
			bundle = data.getExtras();
			warehouseId = bundle.getString("id");
			warehouseET.setText(bundle.getString("name"));
		} else if (resultCode == 0 && requestCode == EMP_REQUESTCODE && data != null) {
			bundle = data.getExtras();
			assistantId = bundle.getString("empId");
			assistantET.setText(bundle.getString("empName"));
		}else if (requestCode == BOOKSTATUS_REQUESTCODE && data != null) {
			bundle = data.getExtras();
			bookStatusId = bundle.getString("id");
			bookStatus_tv.setText(bundle.getString("name"));
		}
	}
}
