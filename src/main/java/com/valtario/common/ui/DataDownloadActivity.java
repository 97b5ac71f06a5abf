/*
 * Downloads master data from the server into the local database and shows when each category was
 * last refreshed. A row click starts the requests for one category. The toolbar button sets sign
 * and runs a chain in which each onSuccess branch starts the next category: customers, then prices
 * only when tenant_udf5 is "Y", then areas, goods and goods types, employees, organisations, and
 * finally serial rules. Replies are routed by comparing the request path given to onSuccess. The
 * dialog in progressUtils stays open across the chain and is closed by the last step, by a
 * single-category reply, or by any error.
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.AddressInfo;
import com.valtario.common.bean.AllowLimitSales;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.CustomerPrice;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.GoodsType;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.bean.Vendor;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据下载
 * 
 */
public class DataDownloadActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	TextView address_sys_timeTextView;//详细地址系统更新时间
	TextView cus_sys_timeTextView;//客户系统更新时间
	TextView goods_sys_timeTextView;//产品系统更新时间
	TextView visit_sys_timeTextView;//拜访系统更新时间
	TextView price_sys_timeTextView;//价格系统更新时间
	TextView area_sys_timeTextView;//区域系统更新时间
	TextView emp_sys_timeTextView;//员工系统更新时间
	TextView org_sys_timeTextView;//部门系统更新时间
	TextView sn_sys_timeTextView;//sn系统更新时间
	
	/**
	 * True only while the full chain started from the toolbar button runs, because every row click
	 * sets it back to false. Handlers read it to choose between showing their tick icon and
	 * starting the next category, or closing the dialog with a success toast.
	 */
	private Boolean sign = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_download);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title))
				.setText(getString(R.string.data_download));
		
		cus_sys_timeTextView=(TextView) findViewById(R.id.cus_sys_time);
		goods_sys_timeTextView=(TextView) findViewById(R.id.goods_sys_time);
		visit_sys_timeTextView=(TextView) findViewById(R.id.visit_sys_time);
		emp_sys_timeTextView=(TextView) findViewById(R.id.emp_sys_time);
		org_sys_timeTextView=(TextView) findViewById(R.id.org_sys_time);
		area_sys_timeTextView=(TextView) findViewById(R.id.area_sys_time);
		price_sys_timeTextView=(TextView) findViewById(R.id.price_sys_time);
		address_sys_timeTextView=(TextView) findViewById(R.id.address_sys_time);
		sn_sys_timeTextView= (TextView) findViewById(R.id.sn_sys_time);
		
		// The customer, goods, employee and organisation labels format the stored last-sync value
		// with getlongToDate; the same value is sent as lastSyncTimestamp in their requests. The
		// area, price, visit and serial-rule labels show the text that DatabaseManager.getSysTime
		// returns for each table.
		cus_sys_timeTextView.setText(Utils.getlongToDate(Utils.getlastSyncTime("customer_tab")));
		goods_sys_timeTextView.setText(Utils.getlongToDate(Utils.getlastSyncTime("goods_tab")));
		emp_sys_timeTextView.setText(Utils.getlongToDate(Utils.getlastSyncTime("emp_tab")));
		org_sys_timeTextView.setText(Utils.getlongToDate(Utils.getlastSyncTime("org_tab")));
		area_sys_timeTextView.setText(DatabaseManager.getInstance().getSysTime("RegionArea_tab"));
		price_sys_timeTextView.setText(DatabaseManager.getInstance().getSysTime("price_tab"));
		visit_sys_timeTextView.setText(DatabaseManager.getInstance().getSysTime("visitProcess_tab"));
		// The address time comes from shared preferences, under a key made of the tenant value
		// followed by "_ADDRESS". For example, tenant "t1" gives the key "t1_ADDRESS".
		address_sys_timeTextView.setText(sp.getString(sp.getString("tenant", "") + "_ADDRESS", ""));
		sn_sys_timeTextView.setText(DatabaseManager.getInstance().getSysTime("sn_strategy_tab"));
		
		findViewById(R.id.rl_syn_customer).setOnClickListener(this);
		findViewById(R.id.rl_syn_goods).setOnClickListener(this);
		findViewById(R.id.rl_syn_emp).setOnClickListener(this);
		findViewById(R.id.rl_syn_org).setOnClickListener(this);
		findViewById(R.id.rl_syn_area).setOnClickListener(this);
		findViewById(R.id.rl_syn_visit).setOnClickListener(this);
		findViewById(R.id.rl_syn_address).setOnClickListener(this);
		findViewById(R.id.rl_syn_sn).setOnClickListener(this);
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setImageResource(R.drawable.syn_btn_sel);
		right.setVisibility(View.VISIBLE);
		// This toolbar icon starts the whole chain, not a single category.
		right.setOnClickListener(this);


		findViewById(R.id.rl_syn_price).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_syn_price).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each sync branch replaces progressUtils with a new dialog before sending, so later
		// handlers cancel the dialog shown by the most recent click.
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			// Chain mode begins with the customer step; every later step is requested from
			// onSuccess.
			sign = true;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synCustomer();
			break;
		case R.id.rl_syn_address://地址
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			// The address and serial-rule downloads are sent without a lastSyncTimestamp query,
			// unlike the other categories.
			MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/addressInfo/find");
			break;
		case R.id.rl_syn_customer://客户
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synCustomer();
			break;
		case R.id.rl_syn_goods://产品
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synGoods();
			break;
		case R.id.rl_syn_emp://员工
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synEmp();
			break;
		case R.id.rl_syn_org://部门
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synOrg();
			break;
		case R.id.rl_syn_area://区域
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synArea();
			break;
		case R.id.rl_syn_sn:// 同步sn策略
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/serialRule/find");

			break;
		case R.id.rl_syn_price:// 价格
			sign = false;
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			synPrice();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends three separate requests at once: customers and vendors, each with its own table's
	 * last-sync time, and the allow-limit list. Only the customer reply moves the chain forward or
	 * closes the dialog. The vendor and allow-limit replies only store their data, so they can
	 * arrive after the dialog has closed.
	 */
	public void synCustomer() {
		Utils.getlastSyncTime("customer_tab");
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/customer/find", "?lastSyncTimestamp="+Utils.getlastSyncTime("customer_tab"));
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/vendor/find", "?lastSyncTimestamp="+Utils.getlastSyncTime("vendor_tab"));
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/customer/findAllowLimit", "?customerId=");
	}


	/**
	 * The area reply is not turned into beans; its JSON is stored as text through createTab.
	 */
	public void synArea() {
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/regionArea/find", "?lastSyncTimestamp="+Utils.getlastSyncTime("RegionArea_tab"));

	}

	/**
	 * The price list has no lastSyncTimestamp query, and one reply carries both the customer
	 * assignments and the detail rows.
	 */
	public void synPrice() {
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceList/findAll");
	}

	/**
	 * Goods take two steps. The goods reply requests goods types, and only the goods-type reply
	 * updates the label and continues the chain.
	 */
	public void synGoods() {
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goods/findAllGoods", "?lastSyncTimestamp="+Utils.getlastSyncTime("goods_tab"));
	}
	
	/**
	 * Sends two requests. The lower-employee reply drives the chain and the dialog; the full user
	 * list, tracked by contacts_emp_tab, is only stored.
	 */
	public void synEmp() {
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/findLowerEmp", "?lastSyncTimestamp="+Utils.getlastSyncTime("emp_tab"));
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/find", "?lastSyncTimestamp="+Utils.getlastSyncTime("contacts_emp_tab"));
	}
	/**
	 * The organisation reply drives the chain on to serial rules. The warehouse reply only stores
	 * data and, outside chain mode, closes the dialog.
	 */
	private void synOrg() {
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/organization/find", "?lastSyncTimestamp="+Utils.getlastSyncTime("org_tab"));
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/warehouse/findAll", "?lastSyncTimestamp="+Utils.getlastSyncTime("warehouse_tab"));
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		try{
			if ("/eidpws/system/user/findLowerEmp".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<Emp> empList = (ArrayList<Emp>) FastJsonUtils.getBeanList(responseObject.getString("data"), Emp.class);
				DatabaseManager.getInstance().insertLowerEmp(empList,responseObject.getLong("timestamp"));
				emp_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				// In chain mode the employee tick appears and organisations and warehouses are
				// requested next. Otherwise the dialog closes with a success toast.
				if (sign) {
					findViewById(R.id.iv_emp).setVisibility(View.VISIBLE);
					synOrg();
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			} else if ("/eidpws/system/user/find".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<Emp> empList = (ArrayList<Emp>) FastJsonUtils.getBeanList(responseObject.getString("data"), Emp.class);
				// Only stores the contact employees; it never touches the dialog, the label or the
				// chain.
				DatabaseManager.getInstance().insertAllEmp(empList,responseObject.getLong("timestamp"));
			} else if ("/eidpws/base/warehouse/findAll".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<SimpleWarehouse> whList = (ArrayList<SimpleWarehouse>) FastJsonUtils.getBeanList(responseObject.getString("data"), SimpleWarehouse.class);
				DatabaseManager.getInstance().insertWarehouse(whList,responseObject.getLong("timestamp"));
				// The warehouse reply closes the dialog only outside chain mode, so a running
				// chain keeps it open.
				if (!sign && progressUtils != null)
					progressUtils.cancel();
			}else if ("/eidpws/system/organization/find".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<Organization> organizationList = (ArrayList<Organization>) FastJsonUtils.getBeanList(responseObject.getString("data"), Organization.class);
				DatabaseManager.getInstance().insertAllOrg(organizationList,responseObject.getLong("timestamp"));
				org_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				// Organisations are the last data category before serial rules in the chain.
				if (sign) {
					findViewById(R.id.iv_org).setVisibility(View.VISIBLE);
					MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/serialRule/find");
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			} else if ("/eidpws/base/customer/find".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<Customer> customerList = (ArrayList<Customer>) FastJsonUtils.getBeanList(responseObject.getString("data"), Customer.class);
				DatabaseManager.getInstance().insertAllCustomer(customerList,responseObject.getLong("timestamp"));
				cus_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				// In chain mode tenant_udf5 decides the next step. "Y" gives customer, then price,
				// then area; any other value, or no value (default "N"), goes from customer
				// straight to area.
				if (sign) {
					findViewById(R.id.iv_cus).setVisibility(View.VISIBLE);
					if ("Y".equals(sp.getString("tenant_udf5", "N"))) {
						synPrice();
					} else {
						synArea();
					}
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}

			} else if ("/eidpws/base/vendor/find".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<Vendor> vendorList = (ArrayList<Vendor>) FastJsonUtils.getBeanList(responseObject.getString("data"), Vendor.class);
				DatabaseManager.getInstance().insertAllVendor(vendorList,responseObject.getLong("timestamp"));
			} else if ("/eidpws/base/customer/findAllowLimit".equals(url)) {
				// The allow-limit reply body is the list itself, with no data or timestamp
				// wrapper, so it is inserted without a timestamp.
				ArrayList<AllowLimitSales> allowLimitList = (ArrayList<AllowLimitSales>) FastJsonUtils.getBeanList(result.toString(), AllowLimitSales.class);
				DatabaseManager.getInstance().insertCustomerAllowLimit(allowLimitList);
			}else if("/eidpws/base/goods/findAllGoods".equals(url)){
				Log.i(getClass().getName(), result.toString());
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<GoodsUnitModel> goodsList = (ArrayList<GoodsUnitModel>) FastJsonUtils.getBeanList(responseObject.getString("data"), GoodsUnitModel.class);
				for(GoodsUnitModel model: goodsList){
					if("D4-G10X-12T不锈钢台式灶".equals(model.getPartName())){
						Log.d(getClass().getName(), model.getId());
					}
				}
				DatabaseManager.getInstance().insertGoods(goodsList,responseObject.getLong("timestamp"));
				
				// Goods types are requested only after the goods are saved, using the last-sync
				// time of goodsType_tab; the goods step is complete only when that reply arrives.
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goodsType/find", "?lastSyncTimestamp="+Utils.getlastSyncTime("goodsType_tab"));
			}else if("/eidpws/base/goodsType/find".equals(url)){
				JSONObject responseObject = new JSONObject(result.toString());
				ArrayList<GoodsType> goodsList = (ArrayList<GoodsType>) FastJsonUtils.getBeanList(responseObject.getString("data"), GoodsType.class);
				DatabaseManager.getInstance().insertGoodsType(goodsList,responseObject.getLong("timestamp"));
				goods_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				if (sign) {
					findViewById(R.id.iv_goods).setVisibility(View.VISIBLE);
					synEmp();
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			} else if ("/eidpws/base/regionArea/find".equals(url)) {
				JSONObject responseObject = new JSONObject(result.toString());
				// The raw "data" string goes to createTab for RegionArea_tab. The table statement
				// defines jsonData, loginEmpId and sysTime columns.
				DatabaseManager.getInstance().createTab(responseObject.getString("data"), "RegionArea_tab", "CREATE TABLE IF NOT EXISTS RegionArea_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)");
				area_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				if (sign) {
					findViewById(R.id.iv_area).setVisibility(View.VISIBLE);
					synGoods();
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			} else if ("/eidpws/base/priceList/findAll".equals(url)) {
				// The price reply is one object with two lists, which go to separate inserts:
				// assignments through insertCustomerPrice and detail rows through insertPrice.
				CustomerPrice customerPrice = FastJsonUtils.getSingleBean(result.toString(), CustomerPrice.class);
				DatabaseManager.getInstance().insertCustomerPrice((ArrayList) customerPrice.getPriceListAssign());
				DatabaseManager.getInstance().insertPrice((ArrayList) customerPrice.getPriceListDetail());
				Log.i("CustomerPriceList", ""+customerPrice.getPriceListAssign().size());
				price_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				if (sign) {
					findViewById(R.id.iv_price).setVisibility(View.VISIBLE);
					// In chain mode prices are followed by areas, the same step taken directly
					// when tenant_udf5 is not "Y".
					synArea();
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			} else if ("/eidpws/base/addressInfo/find".equals(url)) {
				// Address entries go to FileManager.buildXml, not to the database, and the label
				// is set only after that call returns.
				ArrayList<AddressInfo> addressInfo = (ArrayList<AddressInfo>) FastJsonUtils.getBeanList(result.toString(), AddressInfo.class);
				FileManager.getFileManager().buildXml(addressInfo);
				address_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				// Only the address row click requests this path, and that click sets sign to
				// false, so the chain branch here only shows the tick.
				if (sign) {
					findViewById(R.id.iv_address).setVisibility(View.VISIBLE);
				} else {
					if (progressUtils != null)
						progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			}else if("/eidpws/base/serialRule/find".equals(url)){
				// This serves as both the last chain step and the single serial-rule download. The
				// tick is shown whatever sign holds, and the dialog closes with a success toast
				// whenever one exists.
				DatabaseManager.getInstance().insertSnStragegy(result.toString());
				sn_sys_timeTextView.setText(Utils.getCurrentDateTimeNoSecond());
				findViewById(R.id.iv_sn).setVisibility(View.VISIBLE);
				if (progressUtils != null) {
					progressUtils.cancel();
					Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
				}
			}
		}catch (Exception e){
			// Any exception inside a handler ends the chain. No later chain step is requested,
			// the dialog is closed, and a failure toast appears.
			e.printStackTrace();
			if (progressUtils != null)
				progressUtils.cancel();
			Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_failure), false);
		}
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		// Any failed request, whatever its path, closes the dialog and shows the failure toast. No
		// next step is sent, so a running chain stops here.
		if (progressUtils != null)
			progressUtils.cancel();
		Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_failure), false);
	}
}
