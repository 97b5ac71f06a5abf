/*
 * Builds a sales-report order on screen: customer, warehouse, optional transit warehouse, order
 * type, assistant, department, date and a list of goods lines, then checks them and hands a filled
 * SalesOrder to SalesReportSubmitActivty. initView starts several MarketAPI requests, and
 * onSuccess handles each reply by matching its URL. Each picker screen is opened with its own
 * request code, and onActivityResult merges what it returns into the fields. goodsList is the same
 * list object the adapter shows, so every change edits it in place, then calls
 * notifyDataSetChanged and getPriceSum to refresh the total and the visibility of the list and
 * next button.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.defultsetting.DefultSettingManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售上报
 */
public class SalesReportActivty extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		ApiAsyncTask.ApiRequestListener,ProductListViewAdapter.IOnProductClick {

	/**
	 * Request codes that tell onActivityResult which child screen is returning; all of them stay
	 * below UPDATEGOOD_REQUESTCODE so the single-goods edit branch does not capture them.
	 */
	private static final int GOODSPACK_REQUESTCODE = 150;
	private static final int NEXT_REQUEST = 120;
	private static final int ORDER_TYPE = 140;

	private static final int CUSTOMER_REQUESTCODE = 100;
	private static final int ADDGOODS_REQUESTCODE = 200;
	private static final int WAREHOUSE_REQUESTCODE = 300;
	private static final int TRANSITWAREHOUSE_REQUESTCODE = 350;
	private static final int EMP_REQUESTCODE = 400;
	private static final int ORG_REQUESTCODE = 500;
	/**
	 * Base code for editing one goods row: the row index is added to it, so row 3 is sent as 803
	 * and onActivityResult subtracts 800 to find the row again.
	 */
	private static final int UPDATEGOOD_REQUESTCODE = 800;//修改商品
	private static final int UPDATE_GOODSPACK_REQUESTCODE = 600;//修改商品包

	/**
	 * Filled field by field in request() before submission, and replaced as a whole when the
	 * submit screen returns result code 3.
	 */
	private SalesOrder salesOrder = new SalesOrder();// 销售订单实体类
	/**
	 * Shared with the adapter as the same instance, so it is never reassigned after initView; it
	 * is only cleared, refilled, set or appended.
	 */
	private ArrayList<SalesOrderPart> goodsList;//商品订单明细数组
	private EditText customerET; //客户
	private EditText warehouseET; //仓库
	private String warehouseId; //仓库id
	private EditText transitWarehouseET; //中转仓库
	private String transitWarehouseId; //中转仓库id

	/**
	 * Loaded from the "warehouses" JSON in preferences; it keeps this empty list if parsing
	 * throws, and is null if the parsed bean has no warehouse list.
	 */
	private ArrayList<SimpleWarehouse> simpleWarehouses =  new ArrayList<SimpleWarehouse>();
	private SubListView listView;
	private ProductListViewAdapter adapter;
	private String customerId;

	/**
	 * Written only by updateClick; the delete button and the goods-pack result handling read it to
	 * find which pack id to act on.
	 */
	private int pos; //当前点击的商品位置
	private TextView priceSumTv;
	private TextView assistantET;
	private EditText salesDateET;

	private String assistant1;
	private String assistantId;
	private String assistantRecId;
	private String orgId;
	private String orgName;
	private String warehouseTypeId;
	private boolean isBiller;
	private TextView salesDepartET;
	/**
	 * Null until the submit screen returns result code 3; after that it is passed back on the next
	 * submission.
	 */
	private ArrayList<HashMap<String,String>> pathLists;
	private EditText orderType_et;
	private String orderTypeId;
	/**
	 * Order types as id/name maps built from the billType reply; null until that reply arrives, so
	 * the order type picker gets null before then.
	 */
	private ArrayList<HashMap<String,String>>  itemList;
	/**
	 * Replaced by the raw reply text of the SALES_ALLOW_CHANGE_DATE setting when that text is not
	 * empty; only the exact string Y lets the date field be changed.
	 */
	private String allowModifyDate="Y"; //是否允许修改订单日期 ，默认允许 Y
	/**
	 * Taken from the customer-view reply and forwarded to the submit screen.
	 */
	private String channelId="";
	/**
	 * initView runs first, so the default customer and warehouse set here overwrite whatever
	 * initView picked from the single-customer or first-warehouse rules.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_report_activity);
		initView();
		DefultSettingManager manager1 = DefultSettingManager.getSingleInstent();
		try {
			// The stored user name is decrypted before the default-settings manager is set up; any
			// exception skips both defaults and leaves initView's choices in place.
			manager1.Instent(AESCoder.decrypt(sp.getString("USER_NAME", "")));
			customerId=manager1.setDefultCustomer(customerET);
			warehouseId=manager1.setDefultDefultwarehouse(warehouseET);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		ScrollView sv = (ScrollView) findViewById(R.id.sv);
		// Starts the form scrolled to the top.
		sv.smoothScrollTo(0, 0);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.sales_report_title));
		priceSumTv = (TextView)findViewById(R.id.sumprice_tv);
		orderType_et = (EditText) findViewById(R.id.orderType_et);
		orderType_et.setOnClickListener(this);
		findViewById(R.id.orderType_rl).setOnClickListener(this);
		findViewById(R.id.customerAmount_rl).setOnClickListener(this);
		findViewById(R.id.customer_name_rl).setOnClickListener(this);
		//查询订单类型
		MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/system/billType/SALES_ORDER/find");

		customerET = (EditText) findViewById(R.id.customer_name_et);
		// Goods can arrive with the launching intent; when they do, the total is worked out at
		// once so the list and next button are shown.
		goodsList = (ArrayList<SalesOrderPart>) getIntent().getSerializableExtra("salesOrderParts");
		if(goodsList == null){
			goodsList =new ArrayList<>();
		}
		else{
			getPriceSum();
		}
		// A customer is filled in automatically only when the login employee has exactly one; with
		// zero or several, the field stays for the user to choose.
		ArrayList<Customer> customers = DatabaseManager.getInstance().getCustomerByLoginEmp("");
		if (customers != null && customers.size() == 1) {
			customerId = customers.get(0).getId();
			customerET.setText(Utils.IsNullString(customers.get(0).getCustomerName()));
			salesOrder.setReceiveArea(customers.get(0).getAreaName());
			//查询客户余额，信用额度
			MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/base/customer/view/",customerId);
		}
		customerET.setOnClickListener(this);
		findViewById(R.id.addgoods_rl).setOnClickListener(this);
		findViewById(R.id.addgoodsPack_rl).setOnClickListener(this);
		findViewById(R.id.warehouse_rl).setOnClickListener(this);
		findViewById(R.id.assistant_rl).setOnClickListener(this);
		warehouseET = (EditText) findViewById(R.id.warehouse_et);  //默认仓库
		warehouseET.setOnClickListener(this);
		//可选仓库列表
		try {
			// A parse failure, or a null bean, is caught here and simpleWarehouses keeps its
			// earlier value.
			ClientEmp clientEmp = FastJsonUtils.getSingleBean(sp.getString("warehouses", ""), ClientEmp.class);
			simpleWarehouses = (ArrayList<SimpleWarehouse>) clientEmp.getWarehouses();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first listed warehouse becomes the default, and its type and outbound serial flag
		// are stored in preferences, where onDestroy removes them again.
		if (simpleWarehouses != null && simpleWarehouses.size()>=1) {
			warehouseId = simpleWarehouses.get(0).getWarehouseId();
			warehouseET.setText(simpleWarehouses.get(0).getWarehouseName());
			warehouseET.setOnClickListener(this);
			warehouseTypeId = simpleWarehouses.get(0).getWarehouseTypeId();
			sp.edit().putString("warehouseTypeId",simpleWarehouses.get(0).getWarehouseTypeId()).commit();
			sp.edit().putString("outboundSerialManage",simpleWarehouses.get(0).getOutboundSerialManage()).commit();

		}
		transitWarehouseET = (EditText) findViewById(R.id.transitWarehouse_et);  //中转仓库
		transitWarehouseET.setOnClickListener(this);


		// Assistant and department start from the logged-in employee stored in preferences.
		assistant1 = sp.getString("empName","");
		assistantId = sp.getString("empId","");
		assistantRecId = sp.getString("empRecId","");
		orgId = sp.getString("orgId", "");
		orgName = sp.getString("orgName", "");
		isBiller = sp.getBoolean("billerRole", false);
		assistantET = (TextView) findViewById(R.id.assistant_et);
		assistantET.setText(assistant1);
		assistantET.setOnClickListener(this);
		salesDateET = (EditText) findViewById(R.id.sales_date_et);
		salesDateET.setOnClickListener(this);
		salesDateET.setText(Utils.getTodayDate());
		salesDepartET = (TextView) findViewById(R.id.dept_et);
		salesDepartET.setOnClickListener(this);
		// Only a biller gets the department filled in from their own org; for others it comes from
		// the chosen customer's org.
		if(isBiller){
			salesDepartET.setText(orgName);
		}
		listView = (SubListView) findViewById(R.id.list);
		findViewById(R.id.next_btn).setOnClickListener(this);
		findViewById(R.id.dept_rl).setOnClickListener(this);
		//初始化adapter
		adapter = new ProductListViewAdapter(getApplicationContext(),goodsList,true,this,"salesOrder");
		listView.setAdapter(adapter);
		// A row click opens the editor only for a row that is not part of a goods pack; pack rows
		// do nothing here. The row index travels in the request code, and pos is not changed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(TextUtils.isEmpty(goodsList.get(position).getGoodsPackId())){
					Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
					intent.putExtra("customerId",customerId);
					intent.putExtra("warehouseTypeId",warehouseTypeId);
					intent.putExtra("warehouseId",warehouseId);
					intent.putExtra("salesOrderPart",goodsList.get(position));
					startActivityForResult(intent, UPDATEGOOD_REQUESTCODE + position);
				}
			}
		});
		//查询商品预警数
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting?setKey=STOCK_SHOW_LIMIT");
		//是否允许改订单日期
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting?setKey=SALES_ALLOW_CHANGE_DATE");
	}
	/**
	 * 下一步网络请求检查参数
	 */
	private void request() {
		if(TextUtils.isEmpty(orderTypeId)){
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.choose_orderType), false);
			return;
		}
		if (goodsList.size() <= 0) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
			return;
		}
		if (TextUtils.isEmpty(customerET.getText())) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.customer_name_empty), false);
			return;
		}
		if (goodsList == null || goodsList.size() == 0) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
			return;
		}
		if (warehouseId == null) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.warehouse_no_empty), false);
			return;
		}
		// warehouseId is non-null at this point; a null or empty transit id never matches, so only
		// picking the same warehouse twice is rejected.
		if (warehouseId.equals(transitWarehouseId)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.transitWarehouse_not_equals_warehouse), false);
			return;
		}
		// For order type "50" a transit warehouse is required; onActivityResult shows the transit
		// row for "50" and "30" and clears it for other types.
		if ("50".equals(orderTypeId) && TextUtils.isEmpty(transitWarehouseId)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.transitWarehouse_no_empty), false);
			return;
		}
		salesOrder.setTransitWarehouseId(transitWarehouseId);
		salesOrder.setTransitWarehouseName(transitWarehouseET.getText().toString());
		salesOrder.setOrderTypeId(orderTypeId);
		salesOrder.setWarehouseId(warehouseId);
		salesOrder.setWarehouseName(warehouseET.getText().toString());
		salesOrder.setBuyerId(customerId);
		salesOrder.setBuyerName(customerET.getText().toString());
		salesOrder.setSalesOrderParts(goodsList);
		// The date field text is parsed as yyyy-MM-dd; if parsing fails, the order keeps whatever
		// order date it already had.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			salesOrder.setOrderDate(sdf2.parse(salesDateET.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		salesOrder.setOrgId(orgId);
		salesOrder.setOrgName(orgName);
		salesOrder.setAssistant1(assistant1);
		salesOrder.setAssistantId(assistantId);
		salesOrder.setAssistantRecId(assistantRecId);
		// The submit screen's answer comes back under NEXT_REQUEST, where result codes 1, 2 and 3
		// are handled in onActivityResult.
		Intent intent = new Intent(getApplicationContext(), SalesReportSubmitActivty.class);
		intent.putExtra("salesOrder", salesOrder);
		intent.putExtra("pathLists", pathLists);
		intent.putExtra("channelId", channelId);
		startActivityForResult(intent, NEXT_REQUEST);

	}




	/**
	 * Routes clicks by view id; most cases open a picker with a request code whose answer is
	 * merged in onActivityResult.
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.customer_name_rl:
		case R.id.customer_name_et:  //客户

		Intent	intent1 = new Intent(getApplicationContext(), SelectCustomerActivity.class);
			intent1.putExtra("pathRecId","");
			startActivityForResult(intent1, CUSTOMER_REQUESTCODE);
			break;
		case R.id.addgoods_rl: //单品
			// Goods can only be added once a customer is chosen; otherwise a toast is shown and an
			// error is set on the customer field.
			if (customerId != null) {
				 Intent intent2 = new Intent(getApplicationContext(), AddProductActivity.class);
				intent2.putExtra("customerId",customerId);
				intent2.putExtra("warehouseTypeId",warehouseTypeId);
				intent2.putExtra("warehouseId",warehouseId);
				intent2.putExtra("orderDate",salesDateET.getText().toString());
				intent2.putExtra("empId",assistantId);
				startActivityForResult(intent2, ADDGOODS_REQUESTCODE);
			} else {
				Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.customer_name_empty), false);
				customerET.setError(getString(R.string.select_customer_name));
			}
			break;
		// Removes every row that shares the pack id of the row at pos: with rows A(p1), B(no
		// pack), C(p1) and pos on A, only B is kept. Rows with no pack id are kept because
		// equals(null) is false.
		case R.id.delete_btn: //删除
			String packIdCompare = goodsList.get(pos).getGoodsPackId();//需要比较的商品包id
			ArrayList<SalesOrderPart> orderParts = new ArrayList<SalesOrderPart>();//剩下的订单明细
			int size = goodsList.size();
			for(int i=0;i<size;i++){
				if(!packIdCompare.equals(goodsList.get(i).getGoodsPackId())){
					orderParts.add(goodsList.get(i));
				}
			}
			goodsList.clear(); //先将goodsList清空
			goodsList.addAll(orderParts);//将剩下的商品重新放入商品列表
			adapter.notifyDataSetChanged();  //刷新列表
			getPriceSum(); //重算金额
			break;
		case R.id.next_btn:
			request();
			break;
		case R.id.addgoodsPack_rl: //商品包
			if (customerId != null) {
				 intent = new Intent(getApplicationContext(), GoodsPackActivity.class);
				intent.putExtra("customerId",customerId);
				intent.putExtra("warehouseId",warehouseId);
				intent.putExtra("orderDate",salesDateET.getText().toString());
				startActivityForResult(intent, GOODSPACK_REQUESTCODE);
			} else {
				Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.customer_name_empty), false);
				customerET.setError(getString(R.string.select_customer_name));
			}
			break;
		case R.id.warehouse_et:
		case R.id.warehouse_rl:  //仓库
			if(simpleWarehouses==null){   //没有仓库
				Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.stock_error), false);
			}else{
				intent = new Intent(getApplicationContext(), WarehouseActivity.class);
				intent.putExtra("list", simpleWarehouses);
				intent.putExtra("showLocation",true);
				startActivityForResult(intent, WAREHOUSE_REQUESTCODE);
			}
			break;
		case R.id.transitWarehouse_et: //中转仓库
			// No screen opens yet: the transit warehouse list is fetched first, and onSuccess
			// opens the picker with TRANSITWAREHOUSE_REQUESTCODE.
			MarketAPI.getRequest(getApplicationContext(), SalesReportActivty.this, "/eidpws/base/warehouse/findAll", "?transit=Y&lastSyncTimestamp=0");
			break;
		case R.id.assistant_et:
		case R.id.assistant_rl:  //销售助理
			Intent intent2 = new Intent(getApplicationContext(), EmpListActivity.class);
			startActivityForResult(intent2, EMP_REQUESTCODE);
			break;
		case R.id.dept_et:
		case R.id.dept_rl: //销售部门
			Intent intent3 = new Intent(getApplicationContext(), OrgActivity.class);
			startActivityForResult(intent3, ORG_REQUESTCODE);
			break;
			case R.id.nav_btn_back:
				DialogFactory.newPromptDailog(this).show();
				break;
		case R.id.orderType_rl:
		case R.id.orderType_et:
			Intent  orderType_intent=new Intent(getApplicationContext(),SelectActivity.class);
			orderType_intent.putExtra("list", itemList);
			startActivityForResult(orderType_intent, ORDER_TYPE);
			break;
		// When date changes are not allowed this only shows a toast; otherwise this click does
		// nothing, and a DatePickDialogUtil bound to the field is created in onSuccess.
		case R.id.sales_date_et: //销售日期
			if(!allowModifyDate.equals("Y")){
				Utils.makeEventToast(getApplicationContext(),getString(R.string.noModifyDate), false);
				return;
			}
			break;
		case R.id.customerAmount_rl:
			 intent = new Intent(getApplicationContext(), CustomerAmountActivity.class);
			intent.putExtra("customerId",customerId);
			intent.putExtra("customerName", Utils.IsNullString(customerET.getText().toString()));
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	/**
	 * Three separate groups of checks: the submit-screen results, one else-if chain for the
	 * pickers and goods, and an independent check for order type.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 opens the order inquiry screen, reports 101 to whoever opened this screen, and
		// closes it.
		if(requestCode==NEXT_REQUEST && resultCode==1){//跳转到订单查询的界面
			startActivity(new Intent(getApplicationContext(),OrderInquiryActivity.class));
			setResult(101);
			finish();
		}
		else if(requestCode==NEXT_REQUEST && resultCode==2){//finish当前界面
			finish();
		}
		else if(requestCode==NEXT_REQUEST && resultCode==3){//重新拿出所有单据信息
			// Result 3 restores the order and path list the submit screen sent back, so the next
			// submission keeps its edits.
			salesOrder = (SalesOrder) data.getSerializableExtra("salesOrder");
			pathLists = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("pathLists");
		}
		//单品
		if (requestCode == ADDGOODS_REQUESTCODE && data != null) {
			ArrayList<SalesOrderPart> orderParts = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
			goodsList.addAll(orderParts);
			adapter.notifyDataSetChanged();
			getPriceSum();
		}
		//客户
		else if (requestCode == CUSTOMER_REQUESTCODE && data != null) {
			Bundle bundle = data.getExtras();
			customerId = bundle.getString("customerId");
			customerET.setText(Utils.IsNullString(bundle.getString("customerName")));
			customerET.setError(null);
			salesOrder.setReceiverName(bundle.getString("linkman"));
			salesOrder.setReceiverPhone(bundle.getString("phone"));
			salesOrder.setReceiveArea(bundle.getString("areaName"));
			salesOrder.setReceiverAddress(bundle.getString("address"));
			if(!isBiller) {
				salesDepartET.setText(bundle.getString("orgName"));
			}
			// The account balance row is shown only when the chosen customer's sales type id is
			// "30"; any other value hides it.
			if("30".equals(bundle.getString("salesTypeId")) ){
					findViewById(R.id.accountBalance_rl).setVisibility(View.VISIBLE);
					findViewById(R.id.accountBalance_line).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.accountBalance_rl).setVisibility(View.GONE);
				findViewById(R.id.accountBalance_line).setVisibility(View.GONE);
			}

			//查询客户余额，信用额度
			MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/base/customer/view/",customerId);
		}
		//仓库
		else if (requestCode == WAREHOUSE_REQUESTCODE && data != null) {
			Bundle bundle = data.getExtras();
			// The warehouse comes back both as bundle strings and as a SimpleWarehouse; its type
			// and outbound serial flag go into preferences, replacing the values stored in
			// initView.
			SimpleWarehouse s=(SimpleWarehouse) data.getSerializableExtra("simpleWarehouse");
			Log.i("simpleWarehouse",s.getOutboundSerialManage()+"=="+s.getWarehouseTypeId());
			sp.edit().putString("warehouseTypeId",s.getWarehouseTypeId()).commit();
			sp.edit().putString("outboundSerialManage",s.getOutboundSerialManage()).commit();
			warehouseId = bundle.getString("warehouseId");
			warehouseET.setText(bundle.getString("warehouseName"));
			warehouseTypeId = s.getWarehouseTypeId();

		} //中转仓库
		else if (requestCode == TRANSITWAREHOUSE_REQUESTCODE && data != null) {
			Bundle bundle = data.getExtras();
			transitWarehouseId = bundle.getString("warehouseId");
			transitWarehouseET.setText(bundle.getString("warehouseName"));

		}
		//销售助理
		else if (requestCode == EMP_REQUESTCODE && data != null) {
			Bundle bundle = data.getExtras();
			assistantId = bundle.getString("empId");
			assistant1 = bundle.getString("empName");
			assistantRecId = bundle.getString("empRecId");
			orgId = bundle.getString("empOrgId");
			orgName = bundle.getString("empOrgName");
			assistantET.setText(assistant1);
			if(isBiller) {
				salesDepartET.setText(orgName);
			}
		}
		//销售部门
		else if (requestCode == ORG_REQUESTCODE && data != null) {
			Bundle bundle = data.getExtras();
			orgId = bundle.getString("orgId");
			orgName = bundle.getString("orgName");
			salesDepartET.setText(orgName);
		}
		//修改商品，请求码减去UPDATEGOOD_REQUESTCODE即为商品位置
		else if (requestCode >= UPDATEGOOD_REQUESTCODE && data != null) {
			SalesOrderPart partList = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
			String type = data.getStringExtra("type");
			if ("update".equals(type)) {
				goodsList.set(requestCode - UPDATEGOOD_REQUESTCODE,partList);
				adapter.notifyDataSetChanged();
				getPriceSum();
			}else {
				goodsList.remove(requestCode - UPDATEGOOD_REQUESTCODE);
				adapter.notifyDataSetChanged();
				getPriceSum();
			}
		}
		//商品包
		else if (requestCode == GOODSPACK_REQUESTCODE && resultCode == 1&& data != null) {
			ArrayList<SalesOrderPart> orderParts = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
			goodsList.addAll(orderParts);
			adapter.notifyDataSetChanged();
			getPriceSum();
		}
		//修改商品包
		else if (requestCode == UPDATE_GOODSPACK_REQUESTCODE) {
			if(resultCode == 1 && data != null){
				ArrayList<SalesOrderPart> orderParts = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
				if(orderParts != null && orderParts.size() > 0) {
					String packIdCompare = goodsList.get(pos).getGoodsPackId();//需要比较的商品包id
					int size = goodsList.size();
					int j = 0;
					// Matching rows are replaced in list order by successive returned rows: with
					// rows A(p1), B, C(p1) and returned A2, C2, the list becomes A2, B, C2. The
					// returned list needs at least as many entries as there are matching rows.
					for (int i = 0; i < size; i++) {
						if (packIdCompare.equals(goodsList.get(i).getGoodsPackId())) {
							goodsList.set(i, orderParts.get(j));
							j++;
						}
					}
					adapter.notifyDataSetChanged();
					getPriceSum(); //重算金额
				}
			}
			else if (resultCode ==2){
				String packIdCompare = goodsList.get(pos).getGoodsPackId();//需要比较的商品包id
				ArrayList<SalesOrderPart> orderParts = new ArrayList<SalesOrderPart>();//剩下的订单明细
				int size = goodsList.size();
				for(int i=0;i<size;i++){
					if(!packIdCompare.equals(goodsList.get(i).getGoodsPackId())){
						orderParts.add(goodsList.get(i));
					}
				}
				goodsList.clear(); //先将goodsList清空
				goodsList.addAll(orderParts);//将剩下的商品重新放入商品列表
				adapter.notifyDataSetChanged();  //刷新列表

				getPriceSum(); //重算金额

			}
		}
		//订单类型
		if(requestCode==ORDER_TYPE && data!=null){
			Bundle  bundle=data.getExtras();
			orderTypeId = bundle.getString("id");
			orderType_et.setText(bundle.getString("name"));
			if("50".equals(orderTypeId) || "30".equals(orderTypeId)){
				findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.transitWarehouse_line).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.transitWarehouse_rl).setVisibility(View.GONE);
				findViewById(R.id.transitWarehouse_line).setVisibility(View.GONE);
				transitWarehouseET.setText("");
				transitWarehouseId="";
			}
		}

	}

	/**
	 * 根据销售订单，计算总价格
	 */
	private void getPriceSum() {
		if (goodsList.size() <= 0) {
			findViewById(R.id.next_ll).setVisibility(View.GONE);
			findViewById(R.id.goods_list_ll).setVisibility(View.GONE);
		}else {
			//计算合计金额，订单余额
			BigDecimal priceSum = BigDecimal.ZERO;
			BigDecimal buyerBalanceSum = BigDecimal.ZERO;
			for(SalesOrderPart part:goodsList){
				if(part.getUnitPrice()!=null) {
					priceSum = priceSum.add(part.getUnitPrice().multiply(part.getQtyPlan()));
				}
				buyerBalanceSum = buyerBalanceSum.add(part.getBuyerBalance()==null?BigDecimal.ZERO:part.getBuyerBalance());
			}
			findViewById(R.id.goods_list_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.next_ll).setVisibility(View.VISIBLE);
			priceSumTv.setText(Utils.getBigDecimalToString(priceSum));
			salesOrder.setBuyerSumBalance(buyerBalanceSum);

		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Every reply is checked against each known URL with separate ifs, so the branches are
	 * independent of one another.
	 */
	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		//查询客户成功，显示客户余额、信用额度
		if("/eidpws/base/customer/view/".equals(url)){
			Customer customer = FastJsonUtils.getSingleBean(result.toString(),Customer.class);
			((TextView)findViewById(R.id.accountBalance_et)).setText(customer.getAccountBalance()== null ? "" : Utils.getBigDecimalToString(customer.getAccountBalance()));
			//如果有信用额度显示信用额度
			if((customer.getCustomerCredits()!=null && customer.getCustomerCredits().compareTo(BigDecimal.ZERO)>0)
					|| (customer.getCreditDays()!=null && customer.getCreditDays().intValue()>0)){
				findViewById(R.id.customerAmount_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.customerAmount_line).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.customerAmount_tv)).setText(Utils.getBigDecimalToString(customer.getCustomerCredits()));
			}
			channelId=customer.getChannelId();
		}if ("/eidpws/base/warehouse/findAll".equals(url)) {
			JSONObject jsonObject = new JSONObject(result.toString());
			ArrayList<SimpleWarehouse> warehouses = (ArrayList<SimpleWarehouse>) FastJsonUtils.getBeanList(jsonObject.getString("data"),SimpleWarehouse.class);
			Intent intent = new Intent(getApplicationContext(), WarehouseActivity.class);
			intent.putExtra("list", warehouses);
			intent.putExtra("showLocation", true);
			startActivityForResult(intent, TRANSITWAREHOUSE_REQUESTCODE);
		}
		//订单类型
				if("/eidpws/system/billType/SALES_ORDER/find".equals(url)){
					List<DictItem> dictItems = FastJsonUtils.getBeanList(result.toString(),DictItem.class);
					itemList =new ArrayList<>();
					if(dictItems!=null){
						for(DictItem item :dictItems){
							HashMap<String,String>  hashMap=new HashMap<>();
							hashMap.put("id",item.getId());
							hashMap.put("name",item.getText());
							itemList.add(hashMap);
						}
							// The first order type in the reply becomes the default selection.
							orderTypeId=itemList.get(0).get("id");
							orderType_et.setText(itemList.get(0).get("name"));
					}
				}
		if("/eidpws/system/auth/findSystemSetting?setKey=STOCK_SHOW_LIMIT".equals(url)) {
			if (!TextUtils.isEmpty(result.toString())) {
			    // The reply text is read as an integer and stored in preferences as setStockNum;
			    // text that is not a number makes parseInt throw out of onSuccess.
			    int setStockNum = Integer.parseInt(result.toString());
				sp.edit().putInt("setStockNum", setStockNum).commit();
			}
		}
		// The date picker is bound when the setting is Y or the reply is empty; any other value
		// leaves the date fixed at today.
		if("/eidpws/system/auth/findSystemSetting?setKey=SALES_ALLOW_CHANGE_DATE".equals(url)){
			if (!TextUtils.isEmpty(result.toString())) {
				allowModifyDate = result.toString();
				if(allowModifyDate.equals("Y")){
					new DatePickDialogUtil(this, salesDateET);
				}
			}else{
				new DatePickDialogUtil(this, salesDateET);
			}
		}
	}


	@Override
	public void onError(String url, int statusCode, String error ) {

	}

	/*
	 * 点击更新商品
	 */
	@Override
	public void updateClick(int position) {
		pos = position;
		if(TextUtils.isEmpty(goodsList.get(position).getGoodsPackId())){
			Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
			intent.putExtra("customerId",customerId);
			intent.putExtra("warehouseTypeId",warehouseTypeId);
			intent.putExtra("warehouseId",warehouseId);
			intent.putExtra("salesOrderPart",goodsList.get(position));
			startActivityForResult(intent, UPDATEGOOD_REQUESTCODE + position);
		}
		else{
			Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
			intent.putExtra("goodsPackId",goodsList.get(position).getGoodsPackId());
			intent.putExtra("goodsPackName",goodsList.get(position).getGoodsPackName());
			intent.putExtra("goodsPackQty",Utils.getDouble(goodsList.get(position).getGoodsPackQty()));
			ArrayList<SalesOrderPart> orderParts = new ArrayList<SalesOrderPart>();

			String packIdCompare = goodsList.get(pos).getGoodsPackId();//比较的商品包id
			int size = goodsList.size();
			for(int i=0;i<size;i++){
				//将商品包id相等的商品放在一起
				if(packIdCompare.equals(goodsList.get(i).getGoodsPackId())){
					orderParts.add(goodsList.get(i));
				}
			}
			intent.putExtra("salesOrderParts", orderParts);
			intent.putExtra("customerId",customerId);
			intent.putExtra("warehouseId",warehouseId);
			intent.putExtra("orderDate",salesDateET.getText().toString());
			startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
		}
	}

	/**
	 * Removes the two warehouse keys this screen writes to preferences, so they do not outlive it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.edit().remove("warehouseTypeId").commit();
		sp.edit().remove("outboundSerialManage").commit();
	}

	/**
	 * Back goes through the prompt dialog instead of closing the screen directly, matching the
	 * navigation back button.
	 */
	@Override
	public void onBackPressed() {
		DialogFactory.newPromptDailog(this).show();

	}
}
