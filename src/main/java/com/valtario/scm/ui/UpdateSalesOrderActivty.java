/*
 * Edits an existing sales order on screen. The order and its line items arrive as serialized
 * extras and fill the form. Each picker field opens a selection screen, and onActivityResult
 * writes the chosen value back into plain fields, salesOrder, salesOrderParts or pathLists.
 * Network calls go through MarketAPI with this activity as listener, and onSuccess branches on the
 * action string to parse replies, open follow-up pickers, drop rows or finish with result code
 * 120. Saving runs request(), which validates the form, copies it into salesOrder, queues photos
 * and posts the order. The order type and payment type pickers only have choices once the lookups
 * started in initData have answered.
 */
package com.valtario.scm.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售订单修改
 *
 */
public class UpdateSalesOrderActivty extends BaseActivity implements ApiAsyncTask.ApiRequestListener,
		View.OnClickListener, ImageGridAdapter.IOnItemClick , ProductListViewAdapter.IOnProductClick {
	private TextView assistantET, salesDepartET, warehouseET, receiptNameTV, receiptPhoneTV, receiptAddressTV, areaET;
	private EditText customerNameET, salesDateET, orderType_et,  marketActv, contractDateET,
			amountReceivableET,  advanceReceiveValue_et,account_et,paymentTypeET,deliveryType_et;
	private CheckBox subscribeDispatchCB,needInstallCB;
	/**
	 * Ids and display names chosen in pickers are held here, not in salesOrder, until request()
	 * copies them across; assistant1 is the assistant's display name and paymentType is the
	 * receive type id.
	 */
	private String assistantId, orgId, customerId, assistantRecId, warehouseId, assistant1,
			orgName, warehouseName ,deliveryType,paymentType;
	/**
	 * Request codes used with startActivityForResult, which onActivityResult tells apart.
	 * UPDATEGOOD_REQUESTCODE is a base with the row index added, so every code at or above 800 is
	 * read as a line-item edit, and photo picks use the 600 to 699 band.
	 */
	private static final int CUSTOMER_REQUESTCODE = 120;
	private static final int ADDGOODS_REQUESTCODE = 200;
	private static final int EMP_REQUESTCODE = 400;
	private static final int ORG_REQUESTCODE = 500;
	private static final int WAREHOUSE_REQUESTCODE = 300;
	private static final int TRANSITWAREHOUSE_REQUESTCODE = 350;
	private static final int AREA_REQUESTCODE = 700;
	private static final int DELIVERY_REQUESTCODE = 710;
	private static final int UPDATEGOOD_REQUESTCODE = 800;
	private static final int UPDATE_GOODSPACK_REQUESTCODE = 750;
	private static final int GOODSPACK_REQUESTCODE = 150;
	private static final int PAYMENT_REQUESTCODE = 100;
	/**
	 * The order being edited, from the "salesOrder" extra; request() overwrites its fields from
	 * the form and the whole object is posted as JSON.
	 */
	private SalesOrder salesOrder;
	private SubListView listView;
	/**
	 * Line items shown by adapter; every change to this list is followed by
	 * adapter.notifyDataSetChanged and, if rows remain, getPriceSum.
	 */
	private ArrayList<SalesOrderPart> salesOrderParts;
	private ProductListViewAdapter adapter;
	private TextView priceSumTv;
	private static final int SELECTPHOTO_REQUESTCODE = 600;
	private static final int ACCOUNT_REQUEST = 550;
	/**
	 * Path of a single photo returned with result code 0 by the photo picker.
	 */
	private String picPath = null;
	private ImageGridAdapter imgAdapter;
	/**
	 * Photo grid entries, each a map with "type" ("net" for stored URLs, "local" for files picked
	 * here, "addPicture" for the add tile) and "url". The add tile is kept last and appended only
	 * while the list is shorter than five.
	 */
	private ArrayList<HashMap<String, String>> pathLists = new ArrayList<>();
	private HashMap<String, String> addMap;
	private GridView gridView;
	/**
	 * Index of the last tapped line item or photo; item edits, pack edits, photo deletion and the
	 * delete replies in onSuccess all read it.
	 */
	private int pos;
	/**
	 * Whether the tapped row was added on this screen; rows loaded with the order are set false in
	 * initView and rows from AddProductActivity true, which decides whether a delete needs a
	 * server call.
	 */
	private Boolean isNewAdd = false;

	private EditText transitWarehouseET ;
	private String transitWarehouseId;
	private static final int ADDRESS_REQUEST = 180;
	/**
	 * Local photos still to upload, keyed by the file name FileManager takes from the path and
	 * valued by the full path; keys leave when the upload reply reports success or the photo is
	 * deleted.
	 */
	private HashMap<String, String> imageHp = new HashMap<String, String>();
	/**
	 * Tells onSuccess how to read a "/eidpws/scm/salesOrderPart/" reply: 0 after deleting one line
	 * in delProduct, 1 after deleting every line of a goods pack.
	 */
	private int order = 0;
	/**
	 * Warehouses parsed from the "warehouses" preference; stays null when parsing fails, and then
	 * the warehouse field shows an error instead of opening the picker.
	 */
	private ArrayList<SimpleWarehouse> simpleWarehouses=null;
	/**
	 * Area choices in the {"id","name"} map form that SelectActivity receives; filled from the
	 * local database in initView.
	 */
	private ArrayList<HashMap<String, String>> areaNameList;
    /**
     * Delivery type choices built in initView from two paired string arrays.
     */
    private ArrayList<HashMap<String, String>> deliveryTypeList;
	/**
	 * receiptAddress keeps the stored address with its commas while the label shows it without
	 * them; receiptPhone and receiverTel are kept apart and only joined for display.
	 */
	private String statusId,receiptAddress,receiverTel,receiptPhone;
	private String accountId;
	/**
	 * Account choices built from the findAccount reply, with a blank entry first.
	 */
	private ArrayList<HashMap<String, String>> accountList;
	/**
	 * Payment type choices; null until the FINANCE_RECEIVE reply arrives in onSuccess.
	 */
	private ArrayList<HashMap<String, String>> receiveTypeList;

	private static final int ORDER_TYPE = 140 ;
	private String orderTypeId;
	/**
	 * Order type choices; null until the SALES_ORDER reply arrives in onSuccess.
	 */
	private ArrayList<HashMap<String, String>> itemList;

	/**
	 * Type of the selected warehouse; sent to the goods, goods pack and item edit screens and also
	 * written to preferences.
	 */
	private String warehouseTypeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first because it reads statusId, which initView parses to decide
		// whether the form is locked.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_report_update_activity);
		initData();
		initView();
	}

	private void initData() {
		// statusId is expected to be a number string, since initView passes it to
		// Integer.parseInt.
		statusId = getIntent().getStringExtra("statusId");
		// The reply is parsed as an int in onSuccess and stored as the "setStockNum" preference.
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting?setKey=STOCK_SHOW_LIMIT");
		String url = "/eidpws/system/billType/SALES_ORDER/find";
		// The reply fills itemList, the choices for the order type picker.
		MarketAPI.getRequest(getApplicationContext(), this, url);
		String url2 = "/eidpws/system/billType/FINANCE_RECEIVE/find";
		// The reply fills receiveTypeList, the choices for the payment type picker.
		MarketAPI.getRequest(getApplicationContext(), this, url2);
	}

	private void initView() {

		// Starts the form scrolled to the top.
		ScrollView sv = (ScrollView)findViewById(R.id.sv);
		sv.smoothScrollTo(0,0);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.update_order_title));
		// The toolbar's right button becomes the save button; its tap runs request().
		ImageView btn = (ImageView) findViewById(androidx.fragment.R.id.right);
		btn.setImageResource(R.drawable.save_btn_sel);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		// The order extra is required, since nearly every line below reads it; the parts extra may
		// be absent and is replaced by an empty list further down.
		salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
		salesOrderParts = (ArrayList<SalesOrderPart>) getIntent().getSerializableExtra("salesOrderParts");
		salesDateET = (EditText) findViewById(R.id.sales_date_et);
		salesDateET.setText(Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
		orderType_et = (EditText) findViewById(R.id.orderType_et);
		orderType_et.setText(salesOrder.getOrderType());
		orderTypeId = salesOrder.getOrderTypeId();
		customerNameET = (EditText) findViewById(R.id.customerName_et);
		customerNameET.setText(salesOrder.getBuyerName());
		customerId = salesOrder.getBuyerId();
		assistant1 = salesOrder.getAssistant1();
		assistantId = salesOrder.getAssistantId();
		assistantRecId = salesOrder.getAssistantRecId();
		orgId = salesOrder.getOrgId();
		orgName = salesOrder.getOrgName();
		assistantET = (TextView) findViewById(R.id.assistant_et);
		assistantET.setText(salesOrder.getAssistant1());
		salesDepartET = (TextView) findViewById(R.id.dept_et);
		salesDepartET.setText(orgName);
		salesDepartET.setOnClickListener(this);
		contractDateET = (EditText) findViewById(R.id.contract_date_et);
		contractDateET.setText(Utils.getDate(salesOrder.getRequireArriveDate(), "yyyy-MM-dd"));

		receiptNameTV= (TextView) findViewById(R.id.receipt_contact_tv);
		receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);
		receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);

		receiverTel =salesOrder.getReceiverTel();
		receiptPhone=salesOrder.getReceiverPhone();
		// With no receiver name, phone or address the receipt block is hidden and only the
		// add-receipt row shows; an ADDRESS_REQUEST result shows the block again.
		if(TextUtils.isEmpty(salesOrder.getReceiverName())&&TextUtils.isEmpty(salesOrder.getReceiverPhone())&&TextUtils.isEmpty(salesOrder.getReceiverAddress())){
			findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
			findViewById(R.id.address_rl).setVisibility(View.GONE);
			findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
		}else{
			receiptNameTV.setText(salesOrder.getReceiverName());
			// Shows "P/T" when both phone P and tel T are present, or just P when the tel is
			// empty.
			receiptPhoneTV.setText( Utils.isEmpty(receiverTel) ?receiptPhone:receiptPhone+"/"+receiverTel);
			// Commas are removed only for display; receiptAddress keeps the stored form that
			// request() writes back.
			receiptAddressTV.setText(salesOrder.getReceiverAddress().replace(",", ""));
			receiptAddress=salesOrder.getReceiverAddress();
		}
		findViewById(R.id.receipt_info_ll).setOnClickListener(this);

		needInstallCB= (CheckBox) findViewById(R.id.needInstall_cb);
		if("Y".equals(salesOrder.getNeedInstall())){
			needInstallCB.setChecked(true);
		}else{
			needInstallCB.setChecked(false);
		}
		areaET = (TextView) findViewById(R.id.delivery_area_et);
		areaET.setText(salesOrder.getReceiveArea());
		marketActv = (EditText) findViewById(R.id.market_et);
		marketActv.setText(salesOrder.getRemark());

		((EditText) findViewById(R.id.billNo_et)).setText(salesOrder.getInvoiceNo());
		((EditText) findViewById(R.id.receiptsNo_et)).setText(salesOrder.getTicketNo());
		((EditText) findViewById(R.id.installNo_et)).setText(salesOrder.getInstallNo());
		amountReceivableET = (EditText) findViewById(R.id.amount_receivable_et);
		// Freight is shown only when the order has one; otherwise the field stays blank.
		if(salesOrder.getFreight()!=null){
			amountReceivableET.setText(Utils.getBigDecimalToString(salesOrder.getFreight()));
		}
		warehouseET = (TextView) findViewById(R.id.warehouse_et);
		warehouseId = salesOrder.getWarehouseId();
		warehouseName = salesOrder.getWarehouseName();
		warehouseET.setText(warehouseName);
		advanceReceiveValue_et = (EditText) findViewById(R.id.advanceReceiveValue_et);

		// The collect-balance row is shown whenever this screen opens; its text is set by the
		// advance amount watcher and the account result.
		findViewById(R.id.collect_balance_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.collect_balance_line).setVisibility(View.VISIBLE);
		subscribeDispatchCB = (CheckBox) findViewById(R.id.subscribeDispatch_cb);
		// A subscribed dispatch clears and locks the required arrival date, the same rule the
		// checkbox listener in setLisener applies when it changes.
		if("Y".equals(salesOrder.getSubscribeDispatch())){
			subscribeDispatchCB.setChecked(true);
			contractDateET.setText("");
			contractDateET.setEnabled(false);
		}else{
			subscribeDispatchCB.setChecked(false);
		}

		account_et = (EditText) findViewById(R.id.account_et);
		account_et.setText(salesOrder.getAccountName());
		accountId = salesOrder.getAccountId();

		transitWarehouseET = (EditText) findViewById(R.id.transitWarehouse_et);
		// The transit warehouse row is shown only for order type ids "50" and "30";
		// onActivityResult checks the same pair when the order type changes.
		if ("50".equals(salesOrder.getOrderTypeId()) || "30".equals(salesOrder.getOrderTypeId())) {
			findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.transitWarehouse_line).setVisibility(View.VISIBLE);
			transitWarehouseId = salesOrder.getTransitWarehouseId();
			transitWarehouseET.setText(salesOrder.getTransitWarehouseName());
		}

        deliveryType_et= (EditText) findViewById(R.id.deliveryType_et);

		deliveryType=salesOrder.getDeliveryType();
		deliveryType_et.setText(salesOrder.getDeliveryTypeName());
        areaNameList=new ArrayList<>();

        // Area choices come from the local RegionArea_tab table when it exists, each area name
        // serving as both id and name; without the table the list stays empty.
        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
            List<String> receiveAreaList = DatabaseManager.getInstance().findAllReceiveArea();
                for(String s:receiveAreaList){
                    HashMap<String, String > map=new HashMap<>();
                    map.put("id",s);
                    map.put("name",s);
                    areaNameList.add(map);
                }
        }

		// Names and ids are paired by index; the loop runs over the id array, so the name array
		// needs at least as many entries.
		String[] deliveryTypeNames = getResources().getStringArray(R.array.deliveryType);
		String[] deliveryTypes = getResources().getStringArray(R.array.deliveryType_id);
        deliveryTypeList=new ArrayList<>();

		for (int i = 0,len=deliveryTypes.length; i < len; i++) {
			HashMap<String, String> map=new HashMap<>();
			map.put("id",deliveryTypes[i]);
			map.put("name",deliveryTypeNames[i]);
            deliveryTypeList.add(map);
		}

		// The "warehouses" preference holds a ClientEmp JSON. The order's warehouse is matched in
		// it to recover its type and outbound serial setting, which are also written to
		// preferences and removed again in onDestroy. A parse failure is only logged and leaves
		// simpleWarehouses null.
		try {
			ClientEmp clientEmp = FastJsonUtils.getSingleBean(sp.getString("warehouses","") , ClientEmp.class);
			simpleWarehouses =(ArrayList<SimpleWarehouse>) clientEmp.getWarehouses();
			if (simpleWarehouses != null && simpleWarehouses.size() >=1) {
				for (SimpleWarehouse simpleWarehouse : simpleWarehouses) {
					if(salesOrder.getWarehouseId().equals(simpleWarehouse.getWarehouseId())){
						warehouseTypeId=simpleWarehouse.getWarehouseTypeId();
						sp.edit().putString("warehouseTypeId",simpleWarehouse.getWarehouseTypeId()).commit();
						sp.edit().putString("outboundSerialManage",simpleWarehouse.getOutboundSerialManage()).commit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderType_et.setOnClickListener(this);
		findViewById(R.id.orderType_rl).setOnClickListener(this);
		customerNameET.setOnClickListener(this);
		assistantET.setOnClickListener(this);
        areaET.setOnClickListener(this);
		// Attaches a date picker to the required arrival date field.
		new DatePickDialogUtil(UpdateSalesOrderActivty.this, contractDateET);
		warehouseET.setOnClickListener(this);
		findViewById(R.id.addgoods_rl).setOnClickListener(this);
		findViewById(R.id.delete_order_rl).setOnClickListener(this);
		findViewById(R.id.addgoodsPack_rl).setOnClickListener(this);
		transitWarehouseET.setOnClickListener(this);
        deliveryType_et.setOnClickListener(this);

		// paymentType holds the receive type id and the field its name; both are copied into
		// salesOrder by request().
		paymentTypeET= (EditText) findViewById(R.id.paymentType_et);
		paymentType=salesOrder.getReceiveType();
		paymentTypeET.setText(salesOrder.getReceiveTypeName());
		account_et.setOnClickListener(this);
		findViewById(R.id.account_rl).setOnClickListener(this);
		findViewById(R.id.deliveryType_rl).setOnClickListener(this);
		paymentTypeET.setOnClickListener(this);

		// The advance amount is written into its field before setLisener adds the watcher, so
		// loading it does not recompute the balance label.
		advanceReceiveValue_et.setText(Utils.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));

		// Empty photo slots are skipped, so the rest close up. For example, only photo1 and photo3
		// set gives two "net" entries at positions 0 and 1.
		String[] imgurl2 = {salesOrder.getPhoto1(), salesOrder.getPhoto2(), salesOrder.getPhoto3(), salesOrder.getPhoto4(), salesOrder.getPhoto5()};
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < imgurl2.length; i++) {
			if (!TextUtils.isEmpty(imgurl2[i])) {
				list.add(imgurl2[i]);
			}
		}
		for (int i = 0, len = list.size(); i < len; i++) {
			String s = list.get(i);
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "net");
			map.put("url", s);
			pathLists.add(map);
		}
		gridView = (GridView) findViewById(R.id.allPic);
        addMap = new HashMap<>();
		addMap.put("type", "addPicture");
		addMap.put("url", "addPicture");
		// With five stored photos the add tile is left out, so the grid is full.
		if (pathLists.size() < 5) {
			pathLists.add(addMap);
		}
		imgAdapter = new ImageGridAdapter(this, pathLists, UpdateSalesOrderActivty.this, true);
		gridView.setAdapter(imgAdapter);
		imgAdapter.notifyDataSetChanged();
		// A missing parts extra becomes an empty list so later loops and adds can run.
		if(salesOrderParts == null){

			salesOrderParts = new ArrayList<>();

		}
		// Rows loaded with the order are marked as already saved, so deleting one goes through the
		// server in delProduct.
		for(int i=0;i<salesOrderParts.size();i++){
			salesOrderParts.get(i).setIsNewAdd(false);
		}
		priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
		listView = (SubListView) findViewById(R.id.list);
	  	adapter = new ProductListViewAdapter(getApplicationContext(), salesOrderParts, true, this,"salesOrder");
		// The total is computed only when there are rows; an empty order hides the goods block.
		if(salesOrderParts!=null&& salesOrderParts.size()>0){
			getPriceSum();
		}else{
			findViewById(R.id.goods_ll).setVisibility(View.GONE);
		}

		listView.setAdapter(adapter);
		setLisener();
		// Status ids of 20 and above lock most fields, hide the delete-order row and turn off
		// photo editing through setSign(false). Fields not listed here, such as the order date,
		// arrival date, dispatch checkbox and the invoice, ticket and install numbers, stay
		// editable, and the line item list is still tappable.
		if(Integer.parseInt(statusId)>=20){
			advanceReceiveValue_et.setEnabled(false);
			amountReceivableET.setEnabled(false);
			marketActv.setEnabled(false);
			needInstallCB.setEnabled(false);
			findViewById(R.id.receipt_info_ll).setEnabled(false);
			salesDepartET.setEnabled(false);
			orderType_et.setEnabled(false);
			findViewById(R.id.orderType_rl).setEnabled(false);
			customerNameET.setEnabled(false);
			assistantET.setEnabled(false);
			areaET.setEnabled(false);
			warehouseET.setEnabled(false);
			findViewById(R.id.addgoods_rl).setEnabled(false);
			findViewById(R.id.delete_order_rl).setVisibility(View.GONE);
			findViewById(R.id.addgoodsPack_rl).setEnabled(false);
			transitWarehouseET.setEnabled(false);
			deliveryType_et.setEnabled(false);
			account_et.setEnabled(false);
			findViewById(R.id.account_rl).setEnabled(false);
			findViewById(R.id.deliveryType_rl).setEnabled(false);
			paymentTypeET.setEnabled(false);
			imgAdapter.setSign(false);
			imgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wires three listeners: the dispatch checkbox against the arrival date, the advance amount
	 * against the balance label, and row taps against the item editor.
	 */
	private void setLisener() {
		subscribeDispatchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Unchecking fills in tomorrow's date, not the order's original arrival date.
				if(b){
					contractDateET.setText("");
					contractDateET.setEnabled(false);
				}else{
					contractDateET.setText(Utils.getTomorrowDate());
					contractDateET.setEnabled(true);
				}

			}
		});
		advanceReceiveValue_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs on every edit of the amount. An empty or non-positive amount stores zero
				// and shows the buyer's full balance when the order type is "30" or an account is
				// chosen, and a blank label otherwise. A positive amount shows the balance minus
				// the advance: a balance of 500 and an input of 120 shows 380. The account result
				// in onActivityResult repeats this logic.
				if(Utils.isEmpty(advanceReceiveValue_et.getText().toString())||(new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(BigDecimal.ZERO) <= 0)){
					salesOrder.setAdvanceReceiveValue(BigDecimal.ZERO);
					if("30".equals(salesOrder.getOrderTypeId())||!TextUtils.isEmpty(accountId)){
						((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance()));
					}else{
						((TextView) findViewById(R.id.collect_balance_tv)).setText("");
					}
				}else{
					salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
					((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance().subtract(salesOrder.getAdvanceReceiveValue())));
				}
			}
		});
		// Only plain lines open UpdateGoodsActivity here. Pack lines and lines closed with flag Y
		// or A are ignored; pack lines are edited through updateClick instead. isNewAdd and pos
		// are captured first because the result handler relies on them.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				isNewAdd = salesOrderParts.get(position).getIsNewAdd();
				pos = position;
				if (!TextUtils.isEmpty(salesOrderParts.get(position).getGoodsPackId())||"Y".equals(salesOrderParts.get(position).getCloseFlag())||"A".equals(salesOrderParts.get(position).getCloseFlag())) {

				} else {
					Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
					intent.putExtra("customerId", customerId);
					intent.putExtra("warehouseId", warehouseId);
					intent.putExtra("warehouseTypeId", warehouseTypeId);
					intent.putExtra("salesOrderPart", salesOrderParts.get(position));
					intent.putExtra("orderNo", salesOrder.getId());
					intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
					intent.putExtra("statusId", statusId);
					// The row index is folded into the request code: tapping row 3 uses 803, and
					// onActivityResult subtracts 800 to find the row.
					startActivityForResult(intent, position+UPDATEGOOD_REQUESTCODE);
				}
			}
		});
	}

	/**
	 * Validates the form and builds the order for saving. It returns false after a toast at the
	 * first failing check. Otherwise it copies the form into salesOrder, fills the photo slots,
	 * starts the image service when needed, shows progress and posts, returning true. The checks
	 * run in this order: receipt fields, advance payment, transit warehouse, then uploaded photos.
	 */
	private boolean request() {
		// Receipt name, phone and address are only required when the delivery type is not "N" and
		// installation is not ticked.
		if(deliveryType.equals("N")||needInstallCB.isChecked()){

		} else {
			if (Utils.isEmpty(receiptNameTV.getText().toString())) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull),false);
				return false;
			}
			if (Utils.isEmpty(receiptPhoneTV.getText().toString())) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull),false);
				return false;
			}
			if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull),false);
				return false;
			}
		}
		// A positive advance amount requires both a payment type and an account; an empty or
		// non-positive amount is stored as zero and needs neither.
		if (!Utils.isEmpty(advanceReceiveValue_et.getText().toString())&&(new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(BigDecimal.ZERO) > 0)) {
			salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
			if (TextUtils.isEmpty(paymentType)) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_paymentType),false);
				return false;
			}
			if (TextUtils.isEmpty(accountId)) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_account),false);
				return false;
			}
		} else {
			salesOrder.setAdvanceReceiveValue(BigDecimal.ZERO);
		}
		salesOrder.setOrderDate(Utils.getDate(salesDateET.getText().toString()));

		salesOrder.setAccountId(accountId);
		salesOrder.setReceiveType(paymentType);
		salesOrder.setReceiveTypeName(paymentTypeET.getText().toString());

		// Order type "50" requires a transit warehouse, and the transit warehouse may not be the
		// same as the main warehouse.
		if("50".equals(orderTypeId)  && TextUtils.isEmpty(transitWarehouseId)){
				Utils.makeEventToast(getApplicationContext(), getString(R.string.transitWarehouse_no_empty),false);
				return false;
		}
		if(warehouseId.equals(transitWarehouseId)) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.transitWarehouse_not_equals_warehouse),false);
			return false;
		}
		salesOrder.setTransitWarehouseId(transitWarehouseId);
			salesOrder.setTransitWarehouseName(transitWarehouseET.getText().toString());

		// The phone and tel are written from the separate fields, not parsed from the combined
		// label.
		salesOrder.setReceiverPhone(receiptPhone);
		salesOrder.setReceiverTel(receiverTel);

		salesOrder.setOrderTypeId(orderTypeId);
		salesOrder.setRequireArriveDate(Utils.getDate(contractDateET.getText().toString()));
		salesOrder.setBuyerId(customerId);
		salesOrder.setBuyerName(customerNameET.getText().toString());

		salesOrder.setReceiveArea(areaET.getText().toString());
		salesOrder.setOrgId(orgId);
		salesOrder.setOrgName(orgName);
		salesOrder.setWarehouseId(warehouseId);
		salesOrder.setWarehouseName(warehouseName);
		salesOrder.setAssistant1(assistant1);
		salesOrder.setAssistantId(assistantId);
		salesOrder.setAssistantRecId(assistantRecId);
		salesOrder.setReceiverAddress(receiptAddress);
		salesOrder.setReceiverName(receiptNameTV.getText().toString().trim());
		salesOrder.setRemark(marketActv.getText().toString().trim());
		// Freight is only overwritten when the field is non-empty, so clearing the field keeps the
		// earlier value.
		if (!Utils.isEmpty(amountReceivableET.getText().toString())) {
			salesOrder.setFreight(new BigDecimal(amountReceivableET.getText().toString()));
		}
		salesOrder.setDeliveryType(deliveryType);
		salesOrder.setDeliveryTypeName(deliveryType_et.getText().toString());

		// Both checkboxes are stored as "Y"/"N" flags, the same form initView reads.
		if(needInstallCB.isChecked()){
			salesOrder.setNeedInstall("Y");
		}else{
			salesOrder.setNeedInstall("N");
		}
		if(subscribeDispatchCB.isChecked()){
			salesOrder.setSubscribeDispatch("Y");
		}else{
			salesOrder.setSubscribeDispatch("N");
		}

		salesOrder.setInvoiceNo(((EditText) findViewById(R.id.billNo_et)).getText().toString());
		salesOrder.setTicketNo(((EditText) findViewById(R.id.receiptsNo_et)).getText().toString());
		salesOrder.setInstallNo(((EditText) findViewById(R.id.installNo_et)).getText().toString());
		// All five photo slots are cleared first and then refilled by list position, so a removed
		// photo leaves no old URL behind.
		salesOrder.setPhoto1(null);
		salesOrder.setPhoto2(null);
		salesOrder.setPhoto3(null);
		salesOrder.setPhoto4(null);
		salesOrder.setPhoto5(null);
		// A failed upload leaves the url "undefined", which stops the save with a toast asking the
		// user to delete and re-add that photo.
		int size = pathLists.size();
		try {
			for (int i = 0; i < size; i++) {
				HashMap<String, String> map = pathLists.get(i);
				if ("addPicture".equals(map.get("type"))) {
					continue;
				} else {
					if("undefined".equals(map.get("url"))){
						Utils.makeEventToast(this, "图片上传失败,请删除重新上传", false);
						return false;
					}
					// Each photo, stored or local, gets a row in the local image table before its
					// slot is filled.
					imgUpload(map.get("url"));
					// The list position picks the slot: entry 0 goes to photo1 and so on up to
					// photo5. Stored photos keep their URL. Local ones get "/upload/" followed by
					// the decrypted tenant id and the suffix FileManager derives from the file
					// path. Positions past 4 fill no slot.
					switch (i) {
						case 0:
							if(!"local".equals(map.get("type"))){
								salesOrder.setPhoto1(map.get("url"));
							}else{
								salesOrder.setPhoto1("/upload/"+ AESCoder.decrypt(sp.getString("tenantId","")) + FileManager.getFileManager().getSalesFillSuffix(map.get("url")));
							}
							break;
						case 1:
							if(!"local".equals(map.get("type"))){
								salesOrder.setPhoto2(map.get("url"));
							}else{
								salesOrder.setPhoto2("/upload/"+ AESCoder.decrypt(sp.getString("tenantId","")) + FileManager.getFileManager().getSalesFillSuffix(map.get("url")));
							}
							break;
						case 2:
							if(!"local".equals(map.get("type"))){
								salesOrder.setPhoto3(map.get("url"));
							}else{
								salesOrder.setPhoto3("/upload/"+ AESCoder.decrypt(sp.getString("tenantId","")) + FileManager.getFileManager().getSalesFillSuffix(map.get("url")));
							}
							break;
						case 3:
							if(!"local".equals(map.get("type"))){
								salesOrder.setPhoto4(map.get("url"));
							}else{
								salesOrder.setPhoto4("/upload/"+ AESCoder.decrypt(sp.getString("tenantId","")) + FileManager.getFileManager().getSalesFillSuffix(map.get("url")));
							}
							break;
						case 4:
							if(!"local".equals(map.get("type"))){
								salesOrder.setPhoto5(map.get("url"));
							}else{
								salesOrder.setPhoto5("/upload/"+ AESCoder.decrypt(sp.getString("tenantId","")) + FileManager.getFileManager().getSalesFillSuffix(map.get("url")));
							}
							break;
					}
				}
			}
		} catch (Exception e) {
			// An exception while filling slots is only logged, and the save goes on with whatever
			// slots were set.
			e.printStackTrace();
		}
		// The current line items go out inside the order JSON.
		salesOrder.setSalesOrderParts(salesOrderParts);
		// 判断有没有本地的图片数据
		if (imageHp != null && imageHp.size() > 0) {
			// 如果有先启动一个图片上传的service
			Intent imgIntent = new Intent(getApplicationContext(), ImageUploadService.class);
			// The image upload service is started only when photos were picked on this screen.
			startService(imgIntent);
		}
		// The progress dialog is closed in onSuccess or onError.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		// The order is posted at once. The upload reply branch in onSuccess also calls dataUpload
		// once every key in imageHp has reported success.
		dataUpload();
		Log.i("ACTION_UPDATE_SALEORDER", JSON.toJSONString(salesOrder));
		return true;
	}

	/**
	 * 数据插入到图片上传的表中交给服务处理
	 */
	private void imgUpload(String s) {
		// 获取键值
		ContentValues values = new ContentValues();
		// 图片 名称key
		values.put("key", FileManager.getFileManager().getFileName(s));
		// 图片路径
		values.put("image_path", s);
		// The key is the file name FileManager takes from the path, the same key form used in
		// imageHp and in the upload reply's fileKey.
		DatabaseManager.getInstance().insertImageTable(values);
	}

	private void imgUpload() {
		// Sends every file still in imageHp in one request; onSuccess calls this again until each
		// key has reported uploadResult true.
		MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
	}

	private void dataUpload() {
		// Posts the whole salesOrder, including the parts set in request(); the reply is the saved
		// order.
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/update");
	}

	/**
	 * Most fields open a picker with their own request code. The transit warehouse and account
	 * fields first fetch their lists from the server, and the picker opens from onSuccess.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.assistant_et:
				Intent assistantIntent = new Intent(getApplicationContext(),
						EmpListActivity.class);
				startActivityForResult(assistantIntent, EMP_REQUESTCODE);
				break;
			case R.id.delivery_area_et:
				Intent selectArea = new Intent(getApplicationContext(),
						SelectActivity.class);
				selectArea.putExtra("list",areaNameList);
				startActivityForResult(selectArea, AREA_REQUESTCODE);
				break;
			case R.id.deliveryType_et:
				Intent selectDeliverys = new Intent(getApplicationContext(),
						SelectActivity.class);
				selectDeliverys.putExtra("list", deliveryTypeList);
				startActivityForResult(selectDeliverys, DELIVERY_REQUESTCODE);
				break;
			case R.id.dept_et:
				Intent orgIntent = new Intent(getApplicationContext(), OrgActivity.class);
				startActivityForResult(orgIntent, ORG_REQUESTCODE);
				break;
			case R.id.customerName_et:
				Intent updateCustomerIntent = new Intent(getApplicationContext(),
						SelectCustomerActivity.class);
				startActivityForResult(updateCustomerIntent, CUSTOMER_REQUESTCODE);
				break;
			case R.id.warehouse_et:
				// Without a parsed warehouse list the picker cannot open, so the user gets a stock
				// error toast.
				if(simpleWarehouses==null){
					Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.stock_error),false);
					return;
				}
				Intent warehouseIntent = new Intent(getApplicationContext(),
						WarehouseActivity.class);
				warehouseIntent.putExtra("list", simpleWarehouses);
				warehouseIntent.putExtra("showLocation",true);
				startActivityForResult(warehouseIntent, WAREHOUSE_REQUESTCODE);
				break;
			case R.id.addgoods_rl:
				Intent addGoodsIntent = new Intent(getApplicationContext(),
						AddProductActivity.class);
				addGoodsIntent.putExtra("customerId", customerId);
				addGoodsIntent.putExtra("warehouseId", warehouseId);
				addGoodsIntent.putExtra("warehouseTypeId", warehouseTypeId);
				addGoodsIntent.putExtra("empId", assistantId);
				// Asks the product screen to offer goods packs as well.
				addGoodsIntent.putExtra("addGoodsPack", true);
				addGoodsIntent.putExtra("orderDate", salesDateET.getText().toString());
				startActivityForResult(addGoodsIntent, ADDGOODS_REQUESTCODE);
				break;
			case R.id.nav_btn_back:
				DialogFactory.newPromptDailog(this).show();
				break;
			case androidx.fragment.R.id.right:
				// Repeat taps close together are dropped, so one tap starts one save.
				if (Utils.isFastClick()) {
					return;
				}
				if(!request()){
					return;
				}
				break;
			case R.id.delete_order_rl:
				// After confirmation it sends "/eidpws/scm/salesOrder/" + id + "/delete".
				// onSuccess matches the reply by the base path "/eidpws/scm/salesOrder/" and reads
				// its status and msg.
				new PromptDialog.Builder(UpdateSalesOrderActivty.this)
						.setTitle(getString(R.string.prompt))
						.setMessage(getString(R.string.sure_delete_order))
						.setPositiveButton(getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										MarketAPI
												.getRequest(
														getApplicationContext(),
														UpdateSalesOrderActivty.this,
														"/eidpws/scm/salesOrder/",
														salesOrder.getId() + "/delete");
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

				break;
			case R.id.addgoodsPack_rl:
				{
					Intent intent = new Intent(getApplicationContext(), GoodsPackActivity.class);
					intent.putExtra("customerId", customerId);
					intent.putExtra("warehouseId", warehouseId);
					intent.putExtra("warehouseTypeId", warehouseTypeId);
					intent.putExtra("orderDate", salesDateET.getText().toString());
					startActivityForResult(intent, GOODSPACK_REQUESTCODE);
				}
				break;
			case R.id.transitWarehouse_et:
				// The transit warehouse list is fetched again on every tap, with transit=Y and a
				// zero sync timestamp.
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/warehouse/findAll", "?transit=Y&lastSyncTimestamp=0");
				break;
			case R.id.account_et:
			case R.id.account_rl:
				String url0 = "/eidpws/base/capitalAccount/findAccount";
				MarketAPI.getRequest(getApplicationContext(), this, url0);
				break;
			case R.id.paymentType_et:
				Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
				// The list is null until the FINANCE_RECEIVE lookup from initData has answered.
				intent.putExtra("list", receiveTypeList);
				startActivityForResult(intent, PAYMENT_REQUESTCODE);
				break;
			case R.id.receipt_info_ll:
				Intent intent1 = new Intent(getApplicationContext(), AddressActivty.class);
				intent1.putExtra("receiptName", receiptNameTV.getText().toString().trim());
				intent1.putExtra("receiptPhone", receiptPhone);
				intent1.putExtra("receiverTel", receiverTel);
				intent1.putExtra("receiptAddress", receiptAddress);
				intent1.putExtra("warehouseId", salesOrder.getWarehouseId());
				startActivityForResult(intent1, ADDRESS_REQUEST);
				break;
			case R.id.orderType_et:
			case R.id.orderType_rl:
				Intent intent2 = new Intent(getApplicationContext(), SelectActivity.class);
				// The list is null until the SALES_ORDER lookup from initData has answered.
				intent2.putExtra("list", itemList);
				startActivityForResult(intent2, ORDER_TYPE);
				break;

			default:
				break;
		}
	}

	/**
	 * Adds unitPrice times qtyPlan over every line and shows the goods block. For example, 2 ×
	 * 10.00 plus 1 × 5.50 gives a total of 25.50.
	 */
	private void getPriceSum() {
		BigDecimal d = BigDecimal.ZERO;
		for (SalesOrderPart part : salesOrderParts) {
			// unitPrice and qtyPlan must both be non-null. The total is kept as a BigDecimal
			// and shown after the total_money label.
			BigDecimal multiply = part.getUnitPrice().multiply(part.getQtyPlan());
			d = d.add(multiply);
		}
		findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
		priceSumTv.setText(getString(R.string.total_money) + Utils.getBigDecimalToString(d));
		// The total label is disabled, so it only displays the sum.
		priceSumTv.setEnabled(false);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CUSTOMER_REQUESTCODE && resultCode == 1 && data != null) {
			Bundle b = data.getExtras();
			customerId = b.getString("customerId");
			customerNameET.setText(b.getString("customerName"));
			// A customer with sales type "30" also fills the receiver from the customer's linkman,
			// phone, address and area; here the label shows the phone alone, with no tel appended.
			if("30".equals(b.getString("salesTypeId"))) {
				receiptAddress = b.getString("address");
				salesOrder.setReceiverName(b.getString("linkman"));
				receiptPhone = b.getString("phone");
				salesOrder.setReceiverPhone(receiptPhone);
				salesOrder.setReceiverAddress(receiptAddress);
				salesOrder.setReceiveArea(b.getString("areaName"));
				receiptNameTV.setText(salesOrder.getReceiverName());
				receiptPhoneTV.setText(salesOrder.getReceiverPhone());
				receiptAddressTV.setText(receiptAddress.replace(",",""));
				areaET.setText(salesOrder.getReceiveArea());
			}
		}else if(requestCode==ADDGOODS_REQUESTCODE&&resultCode==100&&data!=null){
			// Rows from AddProductActivity are marked new, so deleting one later drops it locally
			// without a server call.
			ArrayList<SalesOrderPart> salesOrderPartss = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
			for(SalesOrderPart part:salesOrderPartss){
				part.setIsNewAdd(true);
			}
			salesOrderParts.addAll(salesOrderPartss);
			adapter.notifyDataSetChanged();
			getPriceSum();
		} else if (resultCode == 0 && requestCode == EMP_REQUESTCODE && data != null) {
			Bundle b = data.getExtras();
			assistantId = b.getString("empId");
			assistant1 = b.getString("empName");
			assistantRecId = b.getString("empRecId");
			orgId = b.getString("empOrgId");
			orgName = b.getString("empOrgName");
			assistantET.setText(assistant1);
			salesDepartET.setText(orgName);
		} else if (resultCode == 0 && requestCode == ORG_REQUESTCODE
				&& data != null) {
			Bundle b = data.getExtras();
			orgId = b.getString("orgId");
			orgName = b.getString("orgName");
			salesDepartET.setText(orgName);
		} else if (requestCode == WAREHOUSE_REQUESTCODE&&data != null) {
			Bundle b = data.getExtras();
			warehouseId = b.getString("warehouseId");
			warehouseET.setText(b.getString("warehouseName"));
			warehouseName = b.getString("warehouseName");
			SimpleWarehouse simpleWarehouse= (SimpleWarehouse) data.getSerializableExtra("simpleWarehouse");
			sp.edit().putString("warehouseTypeId",simpleWarehouse.getWarehouseTypeId()).commit();
			sp.edit().putString("outboundSerialManage",simpleWarehouse.getOutboundSerialManage()).commit();
			warehouseTypeId=simpleWarehouse.getWarehouseTypeId();
		}else if (requestCode == AREA_REQUESTCODE && resultCode == 999 && data != null) {
			Bundle b = data.getExtras();
			areaET.setText(b.getString("name"));
		} else if (requestCode >= SELECTPHOTO_REQUESTCODE && requestCode < 700 && data != null) {
			// RESULT_OK brings a list of temp files, each copied under a new
			// name ending in _1.jpg, _2.jpg and so on, then compressed. 0 brings a single
			// photo_path.
			if (resultCode == RESULT_OK) {
				ArrayList<String> tempFiles = new ArrayList<String>();
				tempFiles = data.getStringArrayListExtra("tempFiles");
				// The add tile is always last, so it is removed before new photos are appended and
				// put back only while room remains. For example, two photos plus the tile (size 3)
				// and one new pick gives photos at 0 to 2 and the tile at 3.
				pathLists.remove(pathLists.size() - 1);
				// Each pick is also put into imageHp under its new file name, so it is queued for
				// upload.
				for (int i = 0; i < tempFiles.size(); i++) {
					// 给图片重命名
					String mPhotoName = FileManager.getFileManager()
							.createSaleReportDir()
							+ sp.getString("empId", "")
							+ "_" + Utils.formatDate() + "_" + (i + 1) + ".jpg";
					// 复制原图
					Utils.copyfile(new File(tempFiles.get(i)), new File(
							mPhotoName), true);
					Utils.compreeFileAndBitmap(mPhotoName);
					HashMap<String, String> map = new HashMap<>();
					map.put("type", "local");
					map.put("url", mPhotoName);
					pathLists.add(map);
					imageHp.put(FileManager.getFileManager().getFileName(mPhotoName), mPhotoName);
				}
				if (pathLists.size() < 5) {
					pathLists.add(addMap);
				}

				imgAdapter.notifyDataSetChanged();
			} else if (resultCode == 0) {
				// A single-photo result gives one path, which is handled like one entry of the
				// list case.
				picPath = data.getStringExtra("photo_path");
				pathLists.remove(pathLists.size() - 1);
				HashMap<String, String> map = new HashMap<>();
				map.put("type", "local");
				map.put("url", picPath);
				pathLists.add(map);
				imageHp.put(FileManager.getFileManager().getFileName(picPath), picPath);
				if (pathLists.size() < 5) {
					pathLists.add(addMap);
				}
				imgAdapter.notifyDataSetChanged();
			}
		} else if(requestCode>=UPDATEGOOD_REQUESTCODE&&resultCode==100&&data!=null){
			// The row is requestCode minus 800. "update" replaces that row. "delete" drops new
			// rows at once but sends saved rows to delProduct, and the row is then removed in
			// onSuccess.
			SalesOrderPart salesOrderPart =(SalesOrderPart) data.getSerializableExtra("salesOrderPart");
			String type = data.getStringExtra("type");
			if("update".equals(type)){
				salesOrderParts.set(requestCode-UPDATEGOOD_REQUESTCODE, salesOrderPart);
				adapter.notifyDataSetChanged();
				getPriceSum();
			}else if("delete".equals(type)){
				// isNewAdd was taken from the row at tap time, in the row listener or in
				// updateClick.
				if(isNewAdd!=null&&!isNewAdd){
					delProduct(salesOrderPart.getId());
				}else{
					salesOrderParts.remove(requestCode-UPDATEGOOD_REQUESTCODE);
					adapter.notifyDataSetChanged();
					if(salesOrderParts.size()<=0){
						findViewById(R.id.goods_ll).setVisibility(View.GONE);
					}else{
						getPriceSum();
					}
				}

			}

		} else if (requestCode==GOODSPACK_REQUESTCODE&&resultCode==1&&data!=null) {
			// Pack rows are appended as returned and the total is recomputed.
			ArrayList<SalesOrderPart> salesOrderPartList = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
			salesOrderParts.addAll(salesOrderPartList);
			adapter.notifyDataSetChanged();
			getPriceSum();
		}
		// Pack edit results both use pos, the row tapped in updateClick, to find the pack id.
		// Result code 1 brings replacement rows that overwrite the pack's rows in list order.
		// Result code 2 deletes the whole pack on the server.
		if (requestCode == UPDATE_GOODSPACK_REQUESTCODE) {
			if (resultCode == 1 && data != null) {
				ArrayList<SalesOrderPart> salesOrderPartList = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
				String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
				int count = 0;
				// The nth row with this pack id takes the nth returned row: pack rows at indexes 1
				// and 4 take returned items 0 and 1.
				for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
					if (goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
						salesOrderParts.set(i, salesOrderPartList.get(count));
						count += 1;
					}
				}

				adapter.notifyDataSetChanged();
				getPriceSum();
			} else if (resultCode == 2) {
				String id = "";
				String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
				for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
					if (goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
						// Ids are joined with commas and the trailing comma is cut, so ids a and b
						// send "a,b/deleteList".
						id +=  salesOrderParts.get(i).getId() + ",";
					}
				}
				if (progressUtils == null) {
					progressUtils = new ProgressUtils(this);
					progressUtils.show();
				} else {
					progressUtils.show();
				}
				// Marks the reply as a pack delete, so onSuccess removes every row of the pack.
				order = 1;
				id = id.substring(0,id.length()-1);
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/", id + "/deleteList");
			}
		}
		// After an account pick the balance label is recomputed with the same rules as the advance
		// amount watcher, since an account now counts as a reason to show the full balance.
		if (requestCode == ACCOUNT_REQUEST&&data!=null) {
			accountId = data.getStringExtra("id");
			account_et.setText(data.getStringExtra("name"));
			if (Utils.isEmpty(advanceReceiveValue_et.getText().toString()) || (new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(BigDecimal.ZERO) <= 0)) {
				salesOrder.setAdvanceReceiveValue(BigDecimal.ZERO);
				if ("30".equals(salesOrder.getOrderTypeId()) || !TextUtils.isEmpty(accountId)) {
					((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance()));
				} else {
					((TextView) findViewById(R.id.collect_balance_tv)).setText("");
				}
			} else {
				salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
				((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance().subtract(salesOrder.getAdvanceReceiveValue())));
			}
		}
		// Leaving types "50" and "30" hides the transit row and clears its id and text, so
		// request() does not send an old transit warehouse.
		if (requestCode == ORDER_TYPE && data!=null) {
			Bundle b = data.getExtras();
			orderTypeId = b.getString("id");
			orderType_et.setText(b.getString("name"));
			if ("50".equals(orderTypeId) || "30".equals(orderTypeId)) {
				findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.transitWarehouse_line).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.transitWarehouse_rl).setVisibility(View.GONE);
				findViewById(R.id.transitWarehouse_line).setVisibility(View.GONE);
				transitWarehouseET.setText("");
				transitWarehouseId = "";
			}
		}
		if (requestCode == TRANSITWAREHOUSE_REQUESTCODE && data!=null) {
			Bundle b = data.getExtras();
			transitWarehouseId = b.getString("warehouseId");
			transitWarehouseET.setText(b.getString("warehouseName"));
		}
		// Delivery type "N" unchecks and locks dispatch and clears and locks the arrival date. Any
		// other type unlocks them and sets tomorrow's date, replacing a date typed before.
		if (requestCode == DELIVERY_REQUESTCODE && data!=null) {
			deliveryType=data.getStringExtra("id");
			deliveryType_et.setText(data.getStringExtra("name"));
			if("N".equals(deliveryType)){
				subscribeDispatchCB.setChecked(false);
				subscribeDispatchCB.setEnabled(false);
				contractDateET.setText("");
				contractDateET.setEnabled(false);
			}else{
				subscribeDispatchCB.setEnabled(true);
				contractDateET.setText(Utils.getTomorrowDate());
				contractDateET.setEnabled(true);
			}

		}
		// An address result fills the receipt block, shows it and hides the add-receipt row.
		if(requestCode==ADDRESS_REQUEST&&data!=null){
			Bundle b = data.getExtras();
			receiptNameTV.setText(b.getString("receiptName"));
			receiverTel = b.getString("receiverTel");
			receiptPhone = b.getString("receiptPhone");
			receiptPhoneTV.setText( Utils.isEmpty(receiverTel) ?receiptPhone:receiptPhone+"/"+receiverTel);
			receiptAddressTV.setText(b.getString("receiptAddress").replace(",", ""));
			receiptAddress = b.getString("receiptAddress");
			findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
		}
		// Payment type id and name come back from SelectActivity.
		if (requestCode == PAYMENT_REQUESTCODE&&data!=null) {
			Bundle b = data.getExtras();
			paymentType = b.getString("id");
			paymentTypeET.setText(b.getString("name"));
		}
	}
	/**
	 *  删除方法
	 * @param id
	 */
	private void delProduct(String id) {
		// Reuses the progress dialog if one exists; order = 0 marks the reply as a single-line
		// delete, which removes the row at pos.
		if (progressUtils == null) {
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
		} else {
			progressUtils.show();
		}
		order = 0;
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/", id + "/delete");
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation through a prompt dialog, the same as the toolbar back button.
		DialogFactory.newPromptDailog(this).show();
	}

	@Override
	public void onSuccess(String action, Object result) throws JSONException,
			Exception {
		// Each reply is routed by its action string, the base path it was requested with. List
		// replies feed pickers, while write replies change rows or finish the screen.
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if ("/eidpws/core/common/upload".equals(action)) {
			Log.i("ACTION_IMG_UPLOAD", result.toString());
			// The reply is an array of {fileKey, uploadResult}. Keys that report true leave
			// imageHp; when it is empty the order is posted, otherwise the remaining files are
			// sent again.
			JSONArray array = new JSONArray(result.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String fileKey = object.getString("fileKey");
				Boolean uploadResult = object.getBoolean("uploadResult");
				if (uploadResult) {
					imageHp.remove(fileKey);
				}
			}
			if (imageHp.size() <= 0) {
				dataUpload();
			} else {
				imgUpload();
			}
		}
		if ("/eidpws/scm/salesOrder/update".equals(action)) {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.update_order_success),false);
			// The saved order returned by the server is sent back to the caller, not the local
			// copy.
			SalesOrder salesOrder = FastJsonUtils.getSingleBean(
					result.toString(), SalesOrder.class);
			Intent intent = new Intent();
			intent.putExtra("salesOrder", salesOrder);
			intent.putExtra("type", "update");
			// Entries of type addPicture are dropped before the photo list goes back; the list is
			// attached only when it held two or more entries.
			if (pathLists.size() >= 2) {
				int imgSize = pathLists.size();
				for (int i = 0; i < imgSize; i++) {
					if ("addPicture".equals(pathLists.get(i).get("type"))) {
						pathLists.remove(i);
					}
				}
				intent.putExtra("pathLists", pathLists);
			}
			// Result code 120 carries type "update" here and type "delete" in the delete-order
			// branch.
			setResult(120, intent);
			finish();
		} else if ("/eidpws/scm/salesOrderPart/".equals(action)) {
			if (order == 0) {
				// A reply whose text contains "true" counts as success; otherwise the row stays.
				if(result.toString().contains("true")) {
					salesOrderParts.remove(pos);
					adapter.notifyDataSetChanged();
					if(salesOrderParts.size()<=0){
						findViewById(R.id.goods_ll).setVisibility(View.GONE);
					}else{
						getPriceSum();
					}
				}
			} else if (order == 1) {
				// Keeps every row outside the deleted pack, then refills the same list in place so
				// the adapter sees the change.
				if (result.toString().contains("true")) {
					ArrayList<SalesOrderPart> salesOrderParts1 = new ArrayList<SalesOrderPart>();
					String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
					for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
						if (!goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
							salesOrderParts1.add(salesOrderParts.get(i));
						}
					}
					salesOrderParts.clear();
					salesOrderParts.addAll(salesOrderParts1);
					adapter.notifyDataSetChanged();
					if (salesOrderParts.size() <= 0) {
						findViewById(R.id.goods_ll).setVisibility(View.GONE);
					} else {
						getPriceSum();
					}
				}
			}
		} else if ("/eidpws/scm/salesOrder/".equals(action)) {
			// The delete-order reply carries a msg that is always shown, and the screen closes
			// only when status is true.
			JSONObject jsonObject = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(),false);
			if(jsonObject.getBoolean("status")){
				Intent intent = new Intent();
				intent.putExtra("type", "delete");
				setResult(120, intent);
				finish();
			}
		}else if("/eidpws/base/capitalAccount/findAccount".equals(action)){
			List<DictItem> items = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
			accountList = new ArrayList<>();
			// A blank entry goes first so the user can choose no account; request() then treats
			// the account as unset.
			HashMap<String, String> selectMap = new HashMap<>();
			selectMap.put("id", "");
			selectMap.put("name", "");
			accountList.add(selectMap);
			for (DictItem item : items) {
				HashMap<String, String> map = new HashMap<>();
				map.put("id", item.getId());
				map.put("name", item.getText());
				accountList.add(map);
			}
			Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
			intent.putExtra("list", accountList);
			startActivityForResult(intent, ACCOUNT_REQUEST);
		}
		if ("/eidpws/base/warehouse/findAll".equals(action)) {
			JSONObject jsonObject=new JSONObject(result.toString());
			// Transit warehouses are read from the reply's "data" field and shown in the same
			// picker as the main warehouse.
			ArrayList<SimpleWarehouse> warehouses=(ArrayList<SimpleWarehouse>)FastJsonUtils.getBeanList(jsonObject.getString("data"), SimpleWarehouse.class);
			Intent intent = new Intent(getApplicationContext(),WarehouseActivity.class);
			intent.putExtra("list", warehouses);
			intent.putExtra("showLocation",true);
			startActivityForResult(intent, TRANSITWAREHOUSE_REQUESTCODE);
		}
		if ("/eidpws/system/billType/FINANCE_RECEIVE/find".equals(action)) {
			List<DictItem> items = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
			receiveTypeList = new ArrayList<>();
			if (items != null) {
				for (DictItem item : items) {
					HashMap<String, String> itemMap = new HashMap<>();
					itemMap.put("id", item.getId());
					itemMap.put("name", item.getText());
					receiveTypeList.add(itemMap);
				}
			}
		}
		if ("/eidpws/system/billType/SALES_ORDER/find".equals(action)) {
			List<DictItem> items = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
			itemList = new ArrayList<>();
			if (items != null) {
				for (DictItem item : items) {
					HashMap<String, String> itemMap = new HashMap<>();
					itemMap.put("id", item.getId());
					itemMap.put("name", item.getText());
					itemList.add(itemMap);
				}
			}
		}
		if ("/eidpws/system/auth/findSystemSetting?setKey=STOCK_SHOW_LIMIT".equals(action)) {
			if (!TextUtils.isEmpty(result.toString())) {
				// A non-empty reply must be a plain integer, which is stored as "setStockNum".
				int setStockNum = Integer.parseInt(result.toString());
				sp.edit().putInt("setStockNum", setStockNum).commit();
			}
		}
	}

	@Override
	public void onError(String action, int errorCode, String desc) {

		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Re-enables the save button after any failed request.
		findViewById(androidx.fragment.R.id.right).setEnabled(true);
		// Error code 1085 shows its description in a dialog; every other error shows it as a
		// toast.
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(this, desc).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), desc, false);
		}
	}

	@Override
	public void imgClick(int position) {
		// Tapping the add tile opens the photo picker unless the list already has six or more
		// entries. The request code is 600 plus the list size minus one: three photos plus the
		// tile give num 4 and code 603, inside the band onActivityResult checks.
		if ("addPicture".equals(pathLists.get(position).get("type"))) {
			if (pathLists.size() >= 6) {
				Utils.makeEventToast(getApplicationContext(),
						getString(R.string.most_five), false);
				return;
			}
			Intent intent = new Intent(getApplicationContext(),
					SelectPhotoItemActivity.class);
			int num = pathLists.size();
			intent.putExtra("num", num);
			startActivityForResult(intent, SELECTPHOTO_REQUESTCODE + num - 1);
		} else {
			// 显示大图的
			Intent intent = new Intent(getApplicationContext(),
					ShowImageActivity.class);
			// Other tiles open the full-size viewer with the tapped entry, its type and the whole
			// list.
			intent.putExtra("picpath", pathLists.get(position).get("url"));
			intent.putExtra("type", pathLists.get(position).get("type"));
			intent.putExtra("position", position);
			intent.putExtra("pathLists", pathLists);
			startActivity(intent);

		}

	}

	@Override
	public void deleteImgClick(int position) {
		// pos is set before the dialog so the confirm handler removes this entry.
		pos = position;
		final String delUrl = pathLists.get(pos).get("url");
			PromptDialog.Builder builder = new PromptDialog.Builder(this);
			builder.setMessage(R.string.delete_image);
			builder.setTitle(R.string.prompt);
			builder.setPositiveButton(R.string.sure,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing the imageHp key keeps a deleted local photo out of the
							// upload.
							imageHp.remove(FileManager.getFileManager().getFileName(delUrl));
							pathLists.remove(pos);
							// 图片已满时删除后恢复添加按钮
							if (!pathLists.contains(addMap)) {
								pathLists.add(addMap);
							}
							dialog.dismiss();
							imgAdapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
	}

	@Override
	public void updateClick(int position) {
		// 关闭标记为Y或A的明细不可修改
		if ("Y".equals(salesOrderParts.get(position).getCloseFlag())||"A".equals(salesOrderParts.get(position).getCloseFlag())) {
			return;
		}
		// pos and isNewAdd are captured for the result handler. Pack rows open
		// UpdateGoodsPackActivity with all rows sharing the pack id. Plain rows open
		// UpdateGoodsActivity with code 800 plus the row index.
		pos = position;
		isNewAdd = salesOrderParts.get(position).getIsNewAdd();
		if (!TextUtils.isEmpty(salesOrderParts.get(position).getGoodsPackId())||"Y".equals(salesOrderParts.get(position).getCloseFlag())||"A".equals(salesOrderParts.get(position).getCloseFlag())) {
			Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
			intent.putExtra("goodsPackId", salesOrderParts.get(position).getGoodsPackId());
			intent.putExtra("goodsPackName", salesOrderParts.get(position).getGoodsPackName());
			intent.putExtra("goodsPackQty", Utils.getDouble(salesOrderParts.get(position).getGoodsPackQty()));
			ArrayList<SalesOrderPart> salesOrderPartList = new ArrayList<>();
			String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
			// Collects every row that shares the tapped row's pack id, in list order, which is the
			// order the pack result overwrites them in.
			for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
				if (goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
					salesOrderPartList.add(salesOrderParts.get(i));
				}
			}
			intent.putExtra("salesOrderParts", salesOrderPartList);
			intent.putExtra("customerId", customerId);
			intent.putExtra("warehouseId", warehouseId);
			intent.putExtra("warehouseTypeId", warehouseTypeId);
			intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
			intent.putExtra("statusId", statusId);
			startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
		} else {
			Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
			intent.putExtra("customerId", customerId);
			intent.putExtra("warehouseId", warehouseId);
			intent.putExtra("warehouseTypeId", warehouseTypeId);
			intent.putExtra("salesOrderPart", salesOrderParts.get(position));
			intent.putExtra("orderNo", salesOrder.getId());
			intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
			intent.putExtra("statusId", statusId);
			startActivityForResult(intent,position +  UPDATEGOOD_REQUESTCODE );
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the warehouse type and serial setting written in initView and by the warehouse
		// result.
		sp.edit().remove("warehouseTypeId").commit();
		sp.edit().remove("outboundSerialManage").commit();
	}
}
