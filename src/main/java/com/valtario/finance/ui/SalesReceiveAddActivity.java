/*
 * Form for creating a finance receive record, or for editing one when the intent carries isUpdate
 * and the record. On start it requests the receive-type and account lists, which onSuccess turns
 * into id/name maps for SelectActivity. The picked ids come back through onActivityResult into
 * customerId, receiveType and receiveAccount. request checks the form, copies it into
 * financeReceive and posts it as JSON to the create or update endpoint, and onSuccess closes the
 * screen when the server reports status true. In edit mode a delete button sends a delete request
 * for the same record.
 */
package com.valtario.finance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.DateTimePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.FinanceReceive;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesReceiveAddActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	/**
	 * Request codes for the three pickers. onActivityResult tells their results apart by these.
	 */
	private static final int CUSTOMER_REQUEST = 200;
	private static final int RECEIVE_TYPE_REQUEST = 201;
	private static final int ACCOUNT_REQUEST = 202;
	private EditText customerET;
	private EditText receiveTypeET;
	private EditText receiveAccountET;
	private EditText receiveTimeET;
	/**
	 * Ids chosen in the pickers. The edit texts hold only the display names, and these ids are
	 * what gets sent.
	 */
	private String customerId;
	private String receiveType;
	private String receiveAccount;
	/**
	 * Option lists for SelectActivity, each entry a map with 'id' and 'name'. They stay null until
	 * the matching list request succeeds.
	 */
	private ArrayList<HashMap<String, String>> receiveTypeList;
	private ArrayList<HashMap<String, String>> accountList;
	/**
	 * The record being edited, taken from the intent. In create mode request replaces it with a
	 * new instance before filling it.
	 */
	private FinanceReceive financeReceive = null;
	private boolean isUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_receive_add);
		initView();
	}
	private void initView(){
		((TextView)findViewById(R.id.title)).setText(getString(R.string.sales_receive));
		customerET = (EditText)findViewById(R.id.customer_et);
		receiveAccountET = (EditText)findViewById(R.id.account_et);
		receiveTypeET = (EditText)findViewById(R.id.receive_type_et);

		receiveTimeET = (EditText)findViewById(R.id.receive_time_et);
		// Attaches the date-time picker to the receive time field.
		new DateTimePickDialogUtil(SalesReceiveAddActivity.this, receiveTimeET);
		((TextView)findViewById(R.id.busi_type_et)).setText("预收款");
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		financeReceive = (FinanceReceive)getIntent().getSerializableExtra("financeReceive");
		// Edit mode needs the financeReceive extra, since every field here is read from it.
		if(isUpdate){
			customerId = financeReceive.getCustomerId();
			receiveAccount = financeReceive.getAccountId();
			receiveType = financeReceive.getReceiveType();
			customerET.setText(financeReceive.getCustomerName());
			receiveAccountET.setText(financeReceive.getAccountName());
			receiveTypeET.setText(financeReceive.getReceiveTypeName());
			receiveTimeET.setText(Utils.getDate(financeReceive.getTradeTime(), "yyyy-MM-dd"));
			((TextView)findViewById(R.id.remark_et)).setText(financeReceive.getRemark());
			((TextView)findViewById(R.id.invoice_no_et)).setText(financeReceive.getInvoiceNo());
			((TextView)findViewById(R.id.actural_receive_et)).setText(Utils.getBigDecimalToString(financeReceive.getFactAmount()));
			findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.delete_btn).setOnClickListener(this);
		}else{
			// A new record defaults to the current date and time without seconds.
			receiveTimeET.setText(Utils.getCurrentDateTimeNoSecond());
		}
		customerET.setOnClickListener(this);
		receiveAccountET.setOnClickListener(this);
		receiveTypeET.setOnClickListener(this);
		ImageView imageBtn = (ImageView)findViewById(R.id.right);
		imageBtn.setVisibility(View.VISIBLE);
		imageBtn.setOnClickListener(this);
		imageBtn.setImageResource(R.drawable.save_btn_sel);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		// Both list requests are sent at once. Their responses are matched by URL in onSuccess, so
		// the order they arrive in does not matter.
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/FINANCE_RECEIVE/find");
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/capitalAccount/findAccount");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.customer_et:
				startActivityForResult(new Intent(getApplicationContext(), SelectCustomerActivity.class), CUSTOMER_REQUEST);
				break;
			case R.id.receive_type_et:
				Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
				intent.putExtra("list", receiveTypeList);
				startActivityForResult(intent, RECEIVE_TYPE_REQUEST);
				break;
			case R.id.account_et:
				intent = new Intent(getApplicationContext(), SelectActivity.class);
				intent.putExtra("list", accountList);
				startActivityForResult(intent, ACCOUNT_REQUEST);
				break;
			case R.id.nav_btn_back:
				finish();
				break;
			case R.id.right:
				request();
				break;
			case R.id.delete_btn:
				new PromptDialog.Builder(this)
						.setTitle(getString(R.string.prompt))
						.setMessage(getString(R.string.sure_delete_order))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The delete call passes the base path and the id suffix as
								// separate arguments. onSuccess matches the response on the base
								// path alone.
								MarketAPI.getRequest(getApplicationContext(), SalesReceiveAddActivity.this, "/eidpws/finance/financeReceive/", financeReceive.getId()+"/delete");
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
		}
	}
	private void request() {
		String actuarlReceive = ((TextView)findViewById(R.id.actural_receive_et)).getText().toString();
		String invoiceNo = ((TextView)findViewById(R.id.invoice_no_et)).getText().toString();
		String remark = ((TextView)findViewById(R.id.remark_et)).getText().toString();
		// Checks run in the order customer, account, amount. The first missing value shows its
		// toast and stops the save. Receive type is not checked.
		if(TextUtils.isEmpty(customerId)){
			Utils.makeEventToast(getApplicationContext(),getString(R.string.contractcustomer_noNull), false);
			return;
		}
		if(TextUtils.isEmpty(receiveAccount)){
			Utils.makeEventToast(getApplicationContext(), "请选择收款方", false);
			return;
		}
		if(TextUtils.isEmpty(actuarlReceive)){
			Utils.makeEventToast(getApplicationContext(), "请填写实收金额", false);
			return;
		}
		// new BigDecimal accepts plain decimal text such as "12.50". Other text is refused here.
		BigDecimal amount;
		try {
			// Example: '12.50' parses to 12.50, while '12,5' or 'abc' throws and gets the same
			// toast as an empty amount.
			amount = new BigDecimal(actuarlReceive);
		} catch (NumberFormatException e) {
			Utils.makeEventToast(getApplicationContext(), "请填写实收金额", false);
			return;
		}
		if(!isUpdate){
			// In edit mode the loaded object is changed in place, so fields not set below keep the
			// values that came with it.
			financeReceive = new FinanceReceive();
		}
		financeReceive.setCustomerId(customerId);
		financeReceive.setAmount(amount);
		financeReceive.setReceiveType(receiveType);
		financeReceive.setReceiveTypeName(receiveTypeET.getText().toString());
		financeReceive.setCustomerName(customerET.getText().toString());
		financeReceive.setInvoiceNo(invoiceNo);
		financeReceive.setRemark(remark);
		// The time is parsed back from the text field, so the field must hold text in the format
		// Utils.getDate reads.
		financeReceive.setTradeTime(Utils.getDate(receiveTimeET.getText().toString()));
		financeReceive.setAccountId(receiveAccount);
		financeReceive.setAccountName(receiveAccountET.getText().toString());
		financeReceive.setTradeTypeName("预收款");
		// Trade type is fixed to id 20, with the same name shown in busi_type_et, in both modes.
		financeReceive.setTradeTypeId(20);
		Log.i("financeReceive", JSON.toJSONString(financeReceive));
		// A new progress indicator is made for each save. onSuccess and onError cancel it.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		if(isUpdate){
			MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(financeReceive), "/eidpws/finance/financeReceive/update");
		}else{
			MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(financeReceive), "/eidpws/finance/financeReceive/create");
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// The customer picker returns customerId and customerName; SelectActivity returns id and
		// name.
		Bundle bundle = data.getExtras();

		if(requestCode == CUSTOMER_REQUEST){
			customerId = bundle.getString("customerId");
			customerET.setText(bundle.getString("customerName"));
		}else if(requestCode == RECEIVE_TYPE_REQUEST){
			receiveType = bundle.getString("id");
			receiveTypeET.setText(bundle.getString("name"));
		}else if(requestCode == ACCOUNT_REQUEST){
			receiveAccount = bundle.getString("id");
			receiveAccountET.setText(bundle.getString("name"));
		}

	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		// Every response, including the list loads, cancels the progress indicator.
		if(progressUtils != null){
			progressUtils.cancel();
		}
		if("/eidpws/base/capitalAccount/findAccount".equals(url)){
			List<DictItem> list = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
			accountList = new ArrayList<HashMap<String, String>>();
			// Unlike the receive-type list, the account list gets no blank entry.
			for(DictItem dictItem:list){
				HashMap<String, String> singleMap = new HashMap<String, String>();
				singleMap.put("id", dictItem.getId());
				singleMap.put("name", dictItem.getText());
				accountList.add(singleMap);
			}
		}
		if("/eidpws/finance/financeReceive/create".equals(url) || "/eidpws/finance/financeReceive/update".equals(url)) {
			JSONObject jo = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jo.get("msg").toString(), false);
			// The server message is shown whatever the status; only status true closes the form.
			// An edit returns result 100 with the updated record. A create opens a new list screen
			// instead of returning a result.
			if(jo.getBoolean("status")){
				Intent data = new Intent();
				if(isUpdate){
					data.putExtra("financeReceive", financeReceive);
					setResult(100, data);
				}else{
					data.setClass(getApplicationContext(), SalesReceiveActivity.class);
					startActivity(data);
				}
				finish();
			}

		}
		if("/eidpws/finance/financeReceive/".equals(url)){
			JSONObject jo = new JSONObject(result.toString());
			Utils.makeEventToast(getApplicationContext(), jo.get("msg").toString(), false);
			if(jo.getBoolean("status")){
				Intent data = new Intent();
				// Result 120 marks a completed delete for the caller.
				setResult(120, data);
				finish();
			}
		}
		if("/eidpws/system/billType/FINANCE_RECEIVE/find".equals(url)){
			List<DictItem> list = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
			receiveTypeList = new ArrayList<HashMap<String, String>>();
			// The blank first entry gives the picker an option with an empty id and name.
			HashMap<String, String> nullMap = new HashMap<String, String>();
			nullMap.put("id", "");
			nullMap.put("name", "");
			receiveTypeList.add(nullMap);
			// With no list from the server, only the blank entry remains.
			if(list==null){
				return;
			}
			for(DictItem dictItem:list){
				HashMap<String, String> singleMap = new HashMap<String, String>();
				singleMap.put("id", dictItem.getId());
				singleMap.put("name", dictItem.getText());
				receiveTypeList.add(singleMap);
			}
		}
	}

	@Override
	public void onError(String url, int errorCode, String message) {
		if(progressUtils != null){
			progressUtils.cancel();
		}
		// Failures only show the message. The form stays open with its input, so the user can save
		// again.
		Utils.makeEventToast(getApplicationContext(), message, false);
	}
}
