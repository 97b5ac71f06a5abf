/*
 * Runs the second step of reporting a sales order. It takes a SalesOrder and its photo list from
 * the launching intent or from saved state, lets the user edit the delivery, payment, account,
 * receiver and photo fields, and posts the order as JSON to the create endpoint. Pickers open with
 * startActivityForResult under separate request codes, and onActivityResult stores each chosen id
 * in a field and shows its name in a text box. save() copies the form back into salesOrder, and
 * request() validates, saves and posts. Network replies reach onSuccess or onError keyed by URL,
 * and back navigation returns the edited order with result 3 instead of submitting.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.DictItem;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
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
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.SalesOrder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售订单上报提交界面
 */
public class SalesReportSubmitActivty extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener , ImageGridAdapter.IOnItemClick {
	/**
	 * Request codes for picker screens, matched in onActivityResult; each must stay distinct from
	 * AREA_REQUESTCODE and ADDRESS_REQUEST declared further down.
	 */
	private static final int PAYMENT_REQUESTCODE = 100;
	private static final int DELIVERY_REQUESTCODE = 300;
	private static final int ACCOUNT_REQUEST = 500;
	private static final int SELECTPHOTO_REQUESTCODE = 600;
	private EditText paymentTypeET, amountReceivableET, contractDateET,
			deliveryType_et, account_et, areaET,advanceReceiveValue_et;
	/**
	 * Placeholder grid item with type and url both "addPicture"; it acts as the add button and is
	 * kept as the last element of pathLists while fewer than five photos exist.
	 */
	private HashMap<String, String> addMap;
	/**
	 * The text boxes only show names, so these ids are what save() writes into salesOrder for
	 * delivery, payment type and account.
	 */
	private String deliveryType, paymentType, accountId;
	/**
	 * Picker rows as maps with "id" and "name" keys, the shape passed to SelectActivity under
	 * "list"; receiveTypeList stays null until the FINANCE_RECEIVE dictionary reply arrives.
	 */
	private ArrayList<HashMap<String, String>> deliveryTypeList, accountList,receiveTypeList;
	private TextView receiptNameTV, receiptPhoneTV, receiptAddressTV;
	/**
	 * Phone and tel are kept apart because the phone view shows them joined with "/"; save()
	 * writes these fields, never the view text.
	 */
	private String receiptAddress, receiptPhone,receiverTel;

	private CheckBox needInstallCB, subscribeDispatchCB;
	private GridView gridView;
	private ImageGridAdapter imgAdapter;
	private SalesOrder salesOrder;
	private String picPath = null;
	/**
	 * File name to local path for each photo queued by save(); onSuccess removes entries the
	 * upload endpoint reports as uploaded, and request() starts ImageUploadService only when this
	 * map has entries.
	 */
	private HashMap<String, String> imageHp = new HashMap<String, String>();
	/**
	 * Grid items, each a map with "type" (such as "local" or "addPicture") and "url"; list order
	 * decides which photo slot of the order each image fills in save().
	 */
	private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();

	private static final int AREA_REQUESTCODE = 700;
	private static final int ADDRESS_REQUEST = 900;
	private ArrayList<HashMap<String, String>> areaNameList;
	/**
	 * isCheck and voucherNoIsCheck go as query flags on every create request; both are 0 until the
	 * user confirms the matching server prompt in onError, then 1 for every later resend from this
	 * screen.
	 */
	private int isCheck;
	/**
	 * Grid position waiting for delete confirmation, read later by the dialog's positive button.
	 */
	private int pos;
	private int voucherNoIsCheck = 0;
	/**
	 * Read only from the launching intent; "PF" makes submit ask for confirmation when
	 * installation is ticked.
	 */
	private String channelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_report_next);
		salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
		pathLists = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("pathLists");
		channelId = getIntent().getStringExtra("channelId");
		// Saved state, when present, replaces the order and photo list from the extras, so edits
		// kept by onSaveInstanceState win over the original extras.
		if (savedInstanceState != null) {
			salesOrder = (SalesOrder) savedInstanceState.getSerializable("salesOrder");
			pathLists = (ArrayList<HashMap<String, String>>) savedInstanceState
					.getSerializable("pathLists");
		}
		// initView dereferences salesOrder immediately, so the launching screen must supply a
		// "salesOrder" extra.
		initView();
	}

	/**
	 * Binds the views and fills them from salesOrder, using defaults where the order has no value,
	 * then registers listeners and requests the payment-type dictionary so receiveTypeList can be
	 * filled before the payment picker opens.
	 */
	private void initView() {
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((ScrollView) findViewById(R.id.sv)).smoothScrollTo(0, 0);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.sales_report_title));
		ImageView iv = (ImageView) findViewById(androidx.fragment.R.id.right);
		iv.setImageResource(R.drawable.save_btn_sel);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(this);
		// 收货信息
		receiptNameTV = (TextView) findViewById(R.id.receipt_contact_tv);
		receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);
		receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);
		receiverTel=salesOrder.getReceiverTel();
		receiptPhone=salesOrder.getReceiverPhone();
		//第一次点击进入销售上报  默认添加地址，否则显示地址的信息
		if(TextUtils.isEmpty(salesOrder.getReceiverName()) && TextUtils.isEmpty(salesOrder.getReceiverPhone())
				&& TextUtils.isEmpty(salesOrder.getReceiverAddress())){
			// With receiver name, phone and address all empty, only the add-receiver row is
			// visible; an ADDRESS_REQUEST result swaps the rows back.
			findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
			findViewById(R.id.address_rl).setVisibility(View.GONE);
			findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
		}else{
			receiptNameTV.setText(salesOrder.getReceiverName());
			// Shows only receiptPhone when receiverTel is empty, otherwise both as "phone/tel".
			receiptPhoneTV.setText(Utils.isEmpty(receiverTel)?receiptPhone:receiptPhone+"/"+receiverTel);
			String address=salesOrder.getReceiverAddress();
			// Commas are stripped for display only; receiptAddress keeps the raw string that
			// save() writes back.
			receiptAddressTV.setText(address.replace(",", ""));
			receiptAddress=salesOrder.getReceiverAddress();
		}
		findViewById(R.id.receipt_info_ll).setOnClickListener(this);
		//配送区域
		findViewById(R.id.delivery_area_rl).setOnClickListener(this);
		areaET = (EditText) findViewById(R.id.delivery_area_et);
		areaET.setText(salesOrder.getReceiveArea());
		areaET.setOnClickListener(this);

		areaNameList = new ArrayList<HashMap<String, String>>();
		// Delivery areas come from the local RegionArea_tab table when it exists; otherwise the
		// area picker opens with an empty list.
		if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
			areaNameList = DatabaseManager.getInstance().findReceiveArea();
		}
		// 应收余额
		amountReceivableET = (EditText) findViewById(R.id.amount_receivable_et);
		// The box shows the order's freight, and save() writes it back to freight only when the
		// box is non-empty.
		amountReceivableET
				.setText(Utils.getBigDecimalToString(salesOrder.getFreight()));

		// 合同需求日期
		contractDateET = (EditText) findViewById(R.id.contract_date_et);
		new DatePickDialogUtil(this, contractDateET);// 注册一个时间控件
		// Defaults to tomorrow when the order has no required arrival date; the box is cleared
		// again below when subscribeDispatch is "Y".
		contractDateET.setText(salesOrder.getRequireArriveDate() != null ? Utils
				.getDate(salesOrder.getRequireArriveDate(), "yyyy-MM-dd") : Utils
				.getTomorrowDate());

		// 图片选择
		gridView = (GridView) findViewById(R.id.allPic);
		addMap = new HashMap<String, String>();
		addMap.put("type", "addPicture");
		addMap.put("url", "addPicture");
		// With no photo list from the intent or saved state, the grid starts with just the add
		// button.
		if (pathLists == null) {
			pathLists = new ArrayList<HashMap<String, String>>();
			pathLists.add(addMap);
		}
		imgAdapter = new ImageGridAdapter(this, pathLists, this,true);
		gridView.setAdapter(imgAdapter);

		// 配送方式
		deliveryType_et = (EditText) findViewById(R.id.deliveryType_et);
		deliveryType_et.setOnClickListener(this);
		findViewById(R.id.deliveryType_rl).setOnClickListener(this);
		String[] types = getResources().getStringArray(
				R.array.deliveryType);
		String[] ids = getResources().getStringArray(
				R.array.deliveryType_id);
		deliveryTypeList = new ArrayList<HashMap<String, String>>();
		// Options are built by index from two parallel string arrays, so deliveryType and
		// deliveryType_id must have the same length and order; an order without a delivery type
		// takes the first entry of each.
		for (int i = 0, len = ids.length; i < len; i++) {
			HashMap<String, String> deliveryMap = new HashMap<String, String>();
			deliveryMap.put("id", ids[i]);
			deliveryMap.put("name", types[i]);
			deliveryTypeList.add(deliveryMap);
		}
		deliveryType = salesOrder.getDeliveryType() == null ? ids[0]
				: salesOrder.getDeliveryType();
		deliveryType_et
				.setText(salesOrder.getDeliveryType() == null ? types[0]
						: salesOrder.getDeliveryTypeName());
		findViewById(R.id.collect_balance_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.collect_balance_line).setVisibility(View.VISIBLE);
		
		advanceReceiveValue_et=(EditText) findViewById(R.id.advanceReceiveValue_et);

		subscribeDispatchCB = (CheckBox) findViewById(R.id.subscribeDispatch_cb);
		needInstallCB = (CheckBox) findViewById(R.id.needInstall_cb);
		if ("Y".equals(salesOrder.getSubscribeDispatch())) {
			subscribeDispatchCB.setChecked(true);
			contractDateET.setText("");
		} else {
			subscribeDispatchCB.setChecked(false);
		}
		// Install is ticked when the order has no value or "Y"; only some other explicit value
		// unticks it.
		if(TextUtils.isEmpty(salesOrder.getNeedInstall())||"Y".equals(salesOrder.getNeedInstall())){
			needInstallCB.setChecked(true);
		}else{
			needInstallCB.setChecked(false);
		}
		//资金账户
		findViewById(R.id.account_rl).setOnClickListener(this);
		account_et = (EditText) findViewById(R.id.account_et);
		// accountId stays null or empty until an account is chosen; the balance display and the
		// advance-payment check in request() both depend on it.
		accountId = salesOrder.getAccountId();
		account_et.setText(salesOrder.getAccountName());
		account_et.setOnClickListener(this);
		
		((EditText) findViewById(R.id.market_et)).setText(salesOrder.getRemark());
		// 发票编号
		((EditText) findViewById(R.id.billNo_et)).setText(salesOrder.getInvoiceNo());
		// 收据编号
		((EditText) findViewById(R.id.receiptsNo_et)).setText(salesOrder.getTicketNo());
		// 安装单号
		((EditText) findViewById(R.id.installNo_et)).setText(salesOrder.getInstallNo());
		//付款方式
		findViewById(R.id.paymentType_rl).setOnClickListener(this);
		paymentTypeET = (EditText) findViewById(R.id.paymentType_et);
		paymentType = salesOrder.getReceiveType();
		paymentTypeET.setText(salesOrder.getReceiveTypeName());
		paymentTypeET.setOnClickListener(this);
		setLisener();
		// Setting the text after setLisener fires the TextWatcher, which recomputes the
		// collect-balance text from the loaded advance value.
		advanceReceiveValue_et.setText(Utils.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));
		// The reply is handled in onSuccess, which rebuilds receiveTypeList.
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/system/billType/FINANCE_RECEIVE/find");
	}
	
	/**
	 * Wires the dispatch checkbox and the advance-value watcher, then refills the advance box and
	 * requests the payment-type dictionary.
	 */
	private void setLisener() {
		subscribeDispatchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking dispatch clears and locks the date box; save() then leaves
				// requireArriveDate unchanged, because it writes the date only while dispatch is
				// unticked.
				if(isChecked){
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A positive advance is stored and the collect balance shows buyerSumBalance minus
				// it, e.g. 500 and 200 show 300. An empty or non-positive value stores 0, and the
				// full balance shows only for order type "30" or when an account is chosen;
				// otherwise the text is blank.
				if(!Utils.isEmpty(advanceReceiveValue_et.getText().toString())&&new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(new BigDecimal(0))>0){
					salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
					((TextView)findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance().subtract(salesOrder.getAdvanceReceiveValue())));
				}else{
					salesOrder.setAdvanceReceiveValue(new BigDecimal(0));
					if("30".equals(salesOrder.getOrderTypeId())||!TextUtils.isEmpty(accountId)){
						((TextView)findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance()));
					}else{
						((TextView)findViewById(R.id.collect_balance_tv)).setText("");
					}
				}
				
			
			}
			
		});
		//预收余额
		advanceReceiveValue_et.setText(Utils.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));
		//增加付款方式数据字典请求
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/system/billType/FINANCE_RECEIVE/find");
		
	}

	/**
	 * Validates the form, saves it into salesOrder, starts the image upload service when photos
	 * are queued, then posts the order with a progress dialog.
	 */
	private void request() {
		// 需要配送且不需要安装时，收货信息必填
		if (!deliveryType.equals("N") && !needInstallCB.isChecked()) {
			if (Utils.isEmpty(receiptNameTV.getText().toString())) {
				Utils.makeEventToast(getApplicationContext(),
						getString(R.string.receiptName_notfull), false);
				return;
			} else if (Utils.isEmpty(receiptPhoneTV.getText().toString())) {
				Utils.makeEventToast(getApplicationContext(),
						getString(R.string.receiptPhone_notfull), false);
				return;
			} else if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
				Utils.makeEventToast(getApplicationContext(),
						getString(R.string.receiptAddress_notfull), false);
				return;
			} 
		}
		// A positive advance payment requires both a payment type and an account before anything
		// is sent.
		if(!Utils.isEmpty(advanceReceiveValue_et.getText().toString())&&new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(new BigDecimal(0))>0){
			salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
			if(TextUtils.isEmpty(paymentType)){
				Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_paymentType), false);
				return;
			}
			if (TextUtils.isEmpty(accountId)) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_account), false);
				return;
			}
		}
		// save() returns false for a photo entry whose url is "undefined" or when building a photo
		// path throws; in both cases no request is made.
		if (!save()) {
			return;
		}
		// The service runs apart from this screen; the create post below is sent without waiting
		// for it.
		if (imageHp != null && imageHp.size() > 0) {
			startService(new Intent(getApplicationContext(),
					ImageUploadService.class));
		}
		// The dialog is closed again in onSuccess, onError and onDestroy.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();

		// On a first attempt the query string is "?isCheck=0&voucherNoIsCheck=0".
		MarketAPI.postRequest(getApplicationContext(), this,
				JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create",
				"?isCheck=" + isCheck+"&voucherNoIsCheck="+voucherNoIsCheck);
		Log.i("salesOrder", JSON.toJSONString(salesOrder));
	}

	/**
	 * Copies every form field into salesOrder and rebuilds photo1 to photo5. It is called by
	 * request(), callBack() and onSaveInstanceState, so leaving or recreating the screen keeps the
	 * edits; it returns false only on a bad photo entry.
	 */
	private boolean save() {
		if(!Utils.isEmpty(advanceReceiveValue_et.getText().toString())&&new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(new BigDecimal(0))>0){
			salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
		}else{
			salesOrder.setAdvanceReceiveValue(new BigDecimal(0));
		}
		// Names are taken from the text boxes, ids from the fields set by the pickers.
		salesOrder.setAccountId(accountId);
		salesOrder.setAccountName(account_et.getText().toString());
		salesOrder.setReceiveType(paymentType);
		salesOrder.setReceiveTypeName(paymentTypeET.getText().toString());
		salesOrder.setReceiverPhone(receiptPhone);
		salesOrder.setReceiverTel(receiverTel);
		// 配送方式
		salesOrder.setDeliveryType(deliveryType);
		salesOrder.setDeliveryTypeName(deliveryType_et.getText().toString());
		// 需要安装转客户安装
		if (needInstallCB.isChecked()) {
			salesOrder.setNeedInstall("Y");
		} else {
			salesOrder.setNeedInstall("N");
		}
		if (subscribeDispatchCB.isChecked()) {
			salesOrder.setSubscribeDispatch("Y");
		} else {
			salesOrder.setSubscribeDispatch("N");
			// The date is written only while dispatch is unticked and the box has text; otherwise
			// the previous requireArriveDate stays on the order.
			if (!TextUtils.isEmpty(contractDateET.getText().toString())) {
				salesOrder.setRequireArriveDate(Utils.getDate(contractDateET
						.getText().toString()));
			}
		}
		salesOrder.setRemark(((EditText) findViewById(R.id.market_et))
				.getText().toString().trim());
		salesOrder.setInvoiceNo(((EditText) findViewById(R.id.billNo_et))
				.getText().toString());
		salesOrder.setTicketNo(((EditText) findViewById(R.id.receiptsNo_et))
				.getText().toString());
		salesOrder.setInstallNo(((EditText) findViewById(R.id.installNo_et))
				.getText().toString());
		// 配送区域
		salesOrder.setReceiveArea(areaET.getText().toString());
		// 收件人地址
		salesOrder.setReceiverAddress(receiptAddress);
		// 收件人
		salesOrder.setReceiverName(receiptNameTV.getText().toString().trim());
		// 应收余额
		if (!Utils.isEmpty(amountReceivableET.getText().toString())) {
			salesOrder.setFreight(new BigDecimal(amountReceivableET.getText()
					.toString()));
		}
		// 图片转存
		salesOrder.setPhoto1(null);
		salesOrder.setPhoto2(null);
		salesOrder.setPhoto3(null);
		salesOrder.setPhoto4(null);
		salesOrder.setPhoto5(null);
		int size = pathLists.size();
		// The slot follows grid index: index 0 fills photo1 and index 4 fills photo5. The add
		// button sits after the photos, so skipping it never shifts a slot.
		for (int i = 0; i < size; i++) {
			try {
				if (!"addPicture".equals(pathLists.get(i).get("type"))) {
					// An entry whose url is the string "undefined" aborts the save with a toast
					// asking the user to delete and re-add that image.
					if ("undefined".equals(pathLists.get(i).get("url"))) {
						Utils.makeEventToast(this, "图片上传失败,请删除重新上传", false);
						return false;
					}
					// Each photo is recorded twice: in imageHp by file name for the upload
					// endpoint, and in the local image table through imgUpload(String).
					imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")),
							pathLists.get(i).get("url"));
					imgUpload(pathLists.get(i).get("url"));
					if (i == 0) {
						// The server path is "/upload/", then the decrypted tenantId from sp, then
						// the value getFillSuffix returns for the local url.
						salesOrder.setPhoto1("/upload/"+ AESCoder.decrypt(sp.getString("tenantId", ""))
								+ FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
					} else if (i == 1) {
						salesOrder.setPhoto2("/upload/"+ AESCoder.decrypt(sp.getString("tenantId", ""))
								+ FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
					} else if (i == 2) {
						salesOrder.setPhoto3("/upload/"+ AESCoder.decrypt(sp.getString("tenantId", ""))
								+ FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
					} else if (i == 3) {
						salesOrder.setPhoto4("/upload/"+ AESCoder.decrypt(sp.getString("tenantId", ""))
								+ FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
					} else if (i == 4) {
						salesOrder.setPhoto5("/upload/"+ AESCoder.decrypt(sp.getString("tenantId", ""))
								+ FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Inserts a row keyed by file name with the local path into the image table through
	 * DatabaseManager; it sends nothing over the network.
	 */
	private void imgUpload(String url) {
		ContentValues values = new ContentValues();
		values.put("key", FileManager.getFileManager().getFileName(url));
		values.put("image_path", url);
		DatabaseManager.getInstance().insertImageTable(values);
	}

	/**
	 * Posts every pending file in imageHp to the upload endpoint; onSuccess calls it again while
	 * entries remain and calls dataUpload once none do.
	 */
	private void imgUpload() {
		MarketAPI.UploadAttach(getApplicationContext(), this, imageHp,
				"/eidpws/core/common/upload");
	}
	/**
	 * Same create post as request(), with the current flags, but without opening a progress
	 * dialog.
	 */
	private void dataUpload() {
		MarketAPI.postRequest(getApplicationContext(), this,
				JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create",
				"?isCheck=" + isCheck+"&voucherNoIsCheck="+voucherNoIsCheck);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 付款方式
		case R.id.paymentType_et:
		case R.id.paymentType_rl:
			// The payment picker gets receiveTypeList as last built from the dictionary reply.
			Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
			intent.putExtra("list", receiveTypeList);
			startActivityForResult(intent, PAYMENT_REQUESTCODE);
			break;
		/**
		 * 资金账户
		 */
		case R.id.account_et:
		case R.id.account_rl:
			// Accounts come from the local account_tab when it exists and has a sysTime; otherwise
			// they are fetched, and onSuccess caches them and opens the picker. The blank first
			// row lets the user clear the account.
			if (DatabaseManager.getInstance().tableIsExist("account_tab") && !TextUtils.isEmpty(DatabaseManager.getInstance().getSysTime("account_tab"))){
				accountList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> account=new HashMap<String, String>();
				account.put("id", "");
				account.put("name", "");
				accountList.add(account);
				accountList.addAll(DatabaseManager.getInstance().findAccount());				
				Intent intent2 = new Intent(getApplicationContext(), SelectActivity.class);
				intent2.putExtra("list", accountList);
				startActivityForResult(intent2, ACCOUNT_REQUEST);
			}else
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/capitalAccount/findAccount");
			break;
		// 配送方式
		case R.id.deliveryType_et:
		case R.id.deliveryType_rl:
			Intent intent3 = new Intent(getApplicationContext(), SelectActivity.class);
			intent3.putExtra("list", deliveryTypeList);
			startActivityForResult(intent3, DELIVERY_REQUESTCODE);
			break;
		// 选择收货信息
		case R.id.receipt_info_ll:
			// The address screen is prefilled with the current receiver values; its result comes
			// back under ADDRESS_REQUEST.
			Intent intent2 = new Intent(getApplicationContext(), AddressActivty.class);
			intent2.putExtra("warehouseId", salesOrder.getWarehouseId());
			intent2.putExtra("receiptName", receiptNameTV.getText().toString().trim());//收货人
			intent2.putExtra("receiptPhone", receiptPhone);//收货人电话
			intent2.putExtra("receiverTel", receiverTel);//收货人手机号
			intent2.putExtra("receiptAddress", receiptAddress);
			startActivityForResult(intent2, ADDRESS_REQUEST);
			break;
		case androidx.fragment.R.id.right:
			// Taps for which Utils.isFastClick returns true are ignored.
			if (Utils.isFastClick())
				return;
			// 批发客户勾选了需要安装时先确认
			if("PF".equals(channelId)&&needInstallCB.isChecked()){
				new PromptDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage("此销售客户为批发客户,请确认是否需要安装？如果不需要,请去掉勾选需要安装")
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								request();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}else{
				request();
			}
			break;
		//返回
		case R.id.nav_btn_back:
			// Back returns the edited order to the caller without submitting.
			callBack();
			break;
		case R.id.delivery_area_et:
		case R.id.delivery_area_rl:
			Intent intent4 = new Intent(getApplicationContext(), SelectActivity.class);
			intent4.putExtra("list", areaNameList);
			startActivityForResult(intent4, AREA_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the form, ignoring save()'s result, and hands the order and photo list back with
	 * result code 3 before finishing.
	 */
	private void callBack(){
		save();
		Intent intent = new Intent();
		intent.putExtra("salesOrder", salesOrder);
		intent.putExtra("pathLists", pathLists);
		setResult(3, intent);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Pickers that return no intent change nothing.
		if (intent == null) {
			return;
		}
		Bundle b;
		switch (requestCode) {
		case PAYMENT_REQUESTCODE:// 选择的付款方式Id跟ET
			b = intent.getExtras();
			paymentType = b.getString("id");
			paymentTypeET.setText(b.getString("name"));
			break;
		case DELIVERY_REQUESTCODE:
			deliveryType = intent.getStringExtra("id");
			deliveryType_et.setText(intent.getStringExtra("name"));
			// Type "N" unticks and disables dispatch and clears and locks the date; any other type
			// re-enables both and resets the date to tomorrow, replacing a date picked earlier.
			if ("N".equals(deliveryType)) {//无需配送
				subscribeDispatchCB.setChecked(false);
				subscribeDispatchCB.setEnabled(false);
				contractDateET.setText("");
				contractDateET.setEnabled(false);
			}else{
				subscribeDispatchCB.setEnabled(true);
				contractDateET.setText(Utils.getTomorrowDate());
				contractDateET.setEnabled(true);
			}
			break;

		case ACCOUNT_REQUEST:// 选择的资金账户
			accountId = intent.getStringExtra("id");
			account_et.setText(intent.getStringExtra("name"));
			// The balance text is recomputed as in the TextWatcher, because choosing or clearing
			// an account changes whether the full balance is shown.
			if(!Utils.isEmpty(advanceReceiveValue_et.getText().toString())&&new BigDecimal(advanceReceiveValue_et.getText().toString()).compareTo(new BigDecimal(0))>0){
				salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
				((TextView)findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance().subtract(salesOrder.getAdvanceReceiveValue())));
			}else{
				salesOrder.setAdvanceReceiveValue(new BigDecimal(0));
				if("30".equals(salesOrder.getOrderTypeId())||!TextUtils.isEmpty(accountId)){
					((TextView)findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance()));
				}else{
					((TextView)findViewById(R.id.collect_balance_tv)).setText("");
				}
			}
			
			break;

		case SELECTPHOTO_REQUESTCODE: // 选择图片或拍照返回
			// RESULT_OK brings a picked batch under "tempFiles". 0 is RESULT_CANCELED,
			// which this picker uses to return a single camera photo under "photo_path".
			if (resultCode == RESULT_OK) {// 确认选择
				List<String> tmpFiles = new ArrayList<String>();
				tmpFiles = intent.getStringArrayListExtra("tempFiles");
				HashMap<String, String> map;
				// 每次都要删除掉最后一张加号纽的图片
				pathLists.remove(pathLists.size() - 1);
				for (int i = 0; i < tmpFiles.size(); i++) {
					// Each picked file is copied into the sales-report directory under a name
					// built from empId, the formatted date and the 1-based batch index (the second
					// file ends in "_2.jpg"), then compressed in place; the grid keeps the copy,
					// not the picked original.
					String filePath = FileManager.getFileManager().createSaleReportDir()
							+ sp.getString("empId", "")
							+ "_"
							+ Utils.formatDate()
							+ "_"
							+ (i + 1) + ".jpg";
					File file = new File(filePath);
					File fl = new File(tmpFiles.get(i));
					Utils.copyfile(fl, file, true);
					Utils.compreeFileAndBitmap(filePath);
					map = new HashMap<String, String>();
					map.put("type", "local");
					map.put("url", filePath);
					pathLists.add(map);
				}
				// The add button is put back only while fewer than five items are in the list,
				// e.g. three photos plus one new one make four, so the button returns as the fifth
				// item.
				if (pathLists.size() < 5) {
					pathLists.add(addMap);
				}
				imgAdapter.notifyDataSetChanged();
			} else if (resultCode == 0) {// 照相返回
				// A camera photo is added by its own path without copying.
				String cameraPath = intent.getStringExtra("photo_path");
				picPath = cameraPath;
				pathLists.remove(pathLists.size() - 1);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "local");
				map.put("url", picPath);
				pathLists.add(map);
				if (pathLists.size() < 5) {
					pathLists.add(addMap);
				}
				imgAdapter.notifyDataSetChanged();
			}
			break;
		case AREA_REQUESTCODE:
			Bundle bundle = intent.getExtras();
			// Only the area name is kept; save() writes the box text into receiveArea.
			areaET.setText(bundle.getString("name"));
			break;
		case ADDRESS_REQUEST:
			Bundle bundle2 = intent.getExtras();
			// Fills the receiver summary from the address screen, then shows the summary rows and
			// hides the add-receiver row.
			receiptNameTV.setText(bundle2.getString("receiptName"));
			receiptAddress=bundle2.getString("receiptAddress");
			receiptAddressTV.setText(bundle2.getString("receiptAddress").replace(",", ""));
			receiverTel = bundle2.getString("receiverTel");
			receiptPhone = bundle2.getString("receiptPhone");
			receiptPhoneTV.setText(Utils.isEmpty(receiverTel)?receiptPhone:receiptPhone+"/"+receiverTel);
			findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);


			break;

		default:
			break;
		}
	}
	/**
	 *  提示手动保存到本地
	 * 
	 */
	private void noNetManualSaveData() {
		// Skipped while the activity is finishing. Confirming stores the order locally, clears
		// ProductAdapter.isSelected and closes with result 2; a failed store keeps the screen open
		// with its toast.
		if (!isFinishing()) {
			PromptDialog.Builder builder = new PromptDialog.Builder(this);
			builder.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.temporary_data))
					.setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (!insertData()) {//离线上报
								return;
							}
							ProductAdapter.isSelected = null;
							Intent intent = new Intent();
							setResult(2, intent);
							finish();
						}
					}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * 在本地新增销售上报数据
	 */
	private boolean insertData() {
		// Stores the order JSON AES-encrypted in the data table, keyed by the formatted current
		// time, with the create endpoint as action and "销售上报" as type; any exception shows a toast
		// and returns false.
		String data = JSON.toJSONString(salesOrder);
		try {
			ContentValues values = new ContentValues();
			values.put("key", Utils.formatDate());
			values.put("jsonData", AESCoder.encrypt(data));
			values.put("action", "/eidpws/scm/salesOrder/create");
			values.put("type", "销售上报");
			DatabaseManager.getInstance().insertDataTable(values);
			return true;
		}catch (Exception e){
			Utils.makeEventToast(getApplicationContext(), "本地保存失败", false);
			return false;
		}
	}
	@Override
	public void onSuccess(String url, Object object) throws JSONException, Exception {
		// Every reply closes the progress dialog first, including image-upload replies.
		if (progressUtils !=null)
			progressUtils.cancel();
		if ("/eidpws/core/common/upload".equals(url)) { // 图片上传
			Log.i("ACTION_IMG_UPLOAD", object.toString());
			// Each element carries fileKey and uploadResult; keys uploaded with success leave
			// imageHp, any remaining files are sent again, and once none remain the order itself
			// is posted.
			JSONArray ja_result = new JSONArray(object.toString());
			for (int k = 0; k < ja_result.length(); k++) {
				JSONObject jobect = ja_result.getJSONObject(k);
				String fileKey = jobect.getString("fileKey");
				boolean uploadResult = jobect.getBoolean("uploadResult");
				if (uploadResult) {
					imageHp.remove(fileKey);
				}
			}
			if (imageHp.size() > 0) {
				imgUpload();
			}else{
				//执行上报
				dataUpload();
			}
		}
		
		// A create reply always shows its msg; only status true clears the selected products and
		// closes with result 1, otherwise the form stays open for edits.
		if ("/eidpws/scm/salesOrder/create".equals(url)) {
			JSONObject obj = new JSONObject(object.toString());
			Utils.makeEventToast(getApplicationContext(), obj.getString("msg"), false);
			if (obj.getBoolean("status")) {
				ProductAdapter.isSelected = null;
				setResult(1, new Intent());
				finish();
			}
		}else if("/eidpws/base/capitalAccount/findAccount".equals(url)){
			// The account reply is cached in account_tab so later taps use the local path, then
			// turned into picker rows with a blank first row, and the picker opens directly.
			DatabaseManager.getInstance().createTab(object.toString(), "account_tab", "CREATE TABLE IF NOT EXISTS account_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)");
			List<DictItem> accountList1 = FastJsonUtils.getBeanList(object.toString(), DictItem.class);
			accountList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> account=new HashMap<String, String>();
			account.put("id", "");
			account.put("name", "");
			accountList.add(account);
			for (DictItem dictItem : accountList1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", dictItem.getId());
				map.put("name", dictItem.getText());
				accountList.add(map);
			}
			
			Intent intent2 = new Intent(getApplicationContext(), SelectActivity.class);
			intent2.putExtra("list", accountList);
			startActivityForResult(intent2, ACCOUNT_REQUEST);
		}
		//付款方式数据字典
		if("/eidpws/system/billType/FINANCE_RECEIVE/find".equals(url)){
			// The blank first row lets the user clear the payment type; a null parse result leaves
			// only that row.
			List<DictItem> accountList2 = FastJsonUtils.getBeanList(object.toString(), DictItem.class);
			receiveTypeList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> account=new HashMap<String, String>();
			account.put("id", "");
			account.put("name", "");
			receiveTypeList.add(account);
			if(accountList2!=null){
				for (DictItem dictItem : accountList2) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", dictItem.getId());
					map.put("name", dictItem.getText());
					receiveTypeList.add(map);
				}
			}
			
		}
	}

	@Override
	public void onError(String url,int errorCode, String message) {
		if (progressUtils !=null)
		progressUtils.cancel();
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(this,message).show();
		}else if("/eidpws/scm/salesOrder/create".equals(url) && errorCode==7000){
			if (!isFinishing()) {
				new PromptDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(message)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The flag stays 1 for later requests; if the resend then hits the
								// other prompt and the user confirms, both flags go, as
								// "?isCheck=1&voucherNoIsCheck=1".
								isCheck=1;//表示已经提示，但仍然上报
								MarketAPI.postRequest(getApplicationContext(), SalesReportSubmitActivty.this,
										JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create",
										"?isCheck=" + isCheck+"&voucherNoIsCheck="+voucherNoIsCheck);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		}else if("/eidpws/scm/salesOrder/create".equals(url) && errorCode==10000){
			if (!isFinishing()) {
				new PromptDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(message)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same resend pattern as the isCheck prompt, keeping any isCheck
								// value already set.
								voucherNoIsCheck=1;//表示已经提示，但仍然上报
								MarketAPI.postRequest(getApplicationContext(), SalesReportSubmitActivty.this,
										JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create",
										"?isCheck=" + isCheck+"&voucherNoIsCheck="+voucherNoIsCheck);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		}else if ("/eidpws/scm/salesOrder/create".equals(url) && errorCode == 590) {// 本地上报
			// Lets the user keep the order on the device instead of losing the form.
			noNetManualSaveData();
		}else {
		DialogFactory.errDailogShow(this, message).show();}
	}
	@Override
	public void imgClick(int position) {
		// Tapping the add button opens the photo picker with the current list size under "num";
		// tapping a photo opens the viewer with its url, type, position and the whole list.
		if ("addPicture".equals(pathLists.get(position).get("type"))) {
			// Five photos plus the add button make six items, so at six or more the toast is shown
			// instead of opening the picker.
			if (pathLists.size() >= 6) {
				Utils.makeEventToast(getApplicationContext(), getString(R.string.most_five), false);
				return;
			} else {
				// 跳转到选择对话框，选
				Intent intent = new Intent(getApplicationContext(),
						SelectPhotoItemActivity.class);
				intent.putExtra("num", pathLists.size());
				startActivityForResult(intent, SELECTPHOTO_REQUESTCODE);
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
			intent.putExtra("picpath", pathLists.get(position).get("url"));
			intent.putExtra("type", pathLists.get(position).get("type"));
			intent.putExtra("position", position);
			intent.putExtra("pathLists", pathLists);
			startActivity(intent);
		}
	}

	@Override
	public void deleteImgClick(int position) {
		// Stored in a field because the dialog's listener runs only after confirmation.
		this.pos = position;
		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setMessage(R.string.delete_image);
		builder.setTitle(R.string.prompt);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After removal the add button is appended when the list is empty or its
						// last item is not the button, e.g. deleting one of five photos leaves
						// four and restores it.
						pathLists.remove(pos);
						// 列表已满时没有加号按钮，删除后补回
						if (pathLists.isEmpty() || !"addPicture".equals(pathLists.get(pathLists.size() - 1).get("type"))) {
							pathLists.add(addMap);
						}
						imgAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		// Closes any open progress dialog before the activity goes away.
		if (progressUtils !=null)
			progressUtils.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// callBack() sets result 3 and calls finish() before the default back handling runs.
		callBack();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The form is saved into salesOrder first so the bundle holds current edits; onCreate
		// reads these two keys back.
		save();
		outState.putSerializable("salesOrder", salesOrder);
		outState.putSerializable("pathLists", pathLists);
		super.onSaveInstanceState(outState);
	}

}
