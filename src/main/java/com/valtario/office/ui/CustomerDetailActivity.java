/*
 * Shows one customer's full record. onCreate reads the customerId extra and requests the customer
 * view endpoint, and onSuccess parses the reply into customer and calls initView to fill the
 * screen. initView needs customer to be set, so it runs only after that reply or after
 * onActivityResult receives an updated Customer. initView also decides which order, receivable and
 * return rows are shown, from keys in the authResource string set, and attaches their click
 * listeners; onClick then opens the matching screen with the customer's id. A success on the plain
 * customer endpoint sets result code 100 and closes, and the list screen reloads on that code.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.bean.Customer;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.ui.FinanceReceiveActivity;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.ui.OrderInquiryActivity;
import com.valtario.scm.ui.SalesRefundQueryActivity;

import java.util.HashSet;

import org.json.JSONException;

/**
 * Implements both the click listener and the API listener, so every view callback and every
 * request result comes back to this one object.
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	/**
	 * Result code handed back to the caller in onSuccess; the list screen compares it with its own
	 * constant of 100 and refetches.
	 */
	static final int CUTOMER_DETAIL_REQUESCODE=100;
	// 客户详情
	private Customer customer = null;
	/**
	 * Filled from the customerId intent extra in onCreate and sent as the path argument of the
	 * view request; the rows' navigation uses customer.getId() instead.
	 */
	private String customerId ="";
	/**
	 * Request code checked in onActivityResult; only a result code of 1 with this request replaces
	 * the shown customer.
	 */
	static final int UPDATE_CUTOMER_REQUESCODE =200;// 更新客户
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_detail);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.customer_info));
		Intent intent=getIntent();
		customerId = intent.getStringExtra("customerId");
		// The reply arrives in onSuccess or onError; nothing is drawn from customer until then.
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/base/customer/view/",customerId);

	}
	/**
	 * Must run only once customer is non-null, since every field line dereferences it; it can run
	 * again because listeners and visibilities are simply reset. Amounts go through
	 * Utils.getBigDecimalToString, and a null creditDays or tax shows as an empty string.
	 */
	private void initView(){
		findViewById(R.id.salesOrder_rl).setOnClickListener(this);//销售订单
		findViewById(R.id.financeReceive_rl).setOnClickListener(this);//应收账款
		findViewById(R.id.salesReturn_rl).setOnClickListener(this);//销售退货

		/** 判断客户应收账款权限 **/
		if (sp.getStringSet("authResource",new HashSet<String>()).contains("CustomerListActivity:finance")) {
			findViewById(R.id.account_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.account_info).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.account_rl).setVisibility(View.GONE);
		}
		/** 判断客户直接销售订单权限 **/
		if (sp.getStringSet("authResource",new HashSet<String>()).contains("CustomerListActivity:salesOrder")) {
			findViewById(R.id.salesOrder_rl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.salesOrder_rl).setVisibility(View.GONE);
		}
		/** 判断客户应收账款权限 **/
		if (sp.getStringSet("authResource",new HashSet<String>()).contains("CustomerListActivity:financeReceive")) {
			findViewById(R.id.financeReceive_rl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.financeReceive_rl).setVisibility(View.GONE);
		}

		/** 判断客户销售退货权限 **/
		if (sp.getStringSet("authResource",new HashSet<String>()).contains("CustomerListActivity:salesReturn")) {
			findViewById(R.id.salesReturn_rl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.salesReturn_rl).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.customerName)).setText(customer.getCustomerName());
		((TextView) findViewById(R.id.customerCode)).setText(customer.getId());
		((TextView) findViewById(R.id.customerType)).setText(customer.getCustomerType());
		((TextView) findViewById(R.id.sales_mode)).setText(customer.getSalesType());
		((TextView) findViewById(R.id.area_name)).setText(customer.getAreaName());
		((TextView) findViewById(R.id.coustomerGrade)).setText(customer.getCustomerLevel());
		((TextView) findViewById(R.id.customer_category)).setText(customer.getCategoryName());
		((TextView) findViewById(R.id.account_balance)).setText(Utils.getBigDecimalToString(customer.getAccountBalance()));
		((TextView) findViewById(R.id.receipt_info)).setText(customer.getReceiveInfo());
		((TextView) findViewById(R.id.addrline1)).setText(customer.getAddress());
		((TextView) findViewById(R.id.linkman1)).setText(customer.getLinkman());
		((TextView) findViewById(R.id.telNo1)).setText(customer.getTelNo());
		((TextView) findViewById(R.id.fax1)).setText(customer.getFax());
		((TextView) findViewById(R.id.email1)).setText(customer.getEmail());
		((TextView) findViewById(R.id.account_unit)).setText(customer.getDealerName());
		((TextView) findViewById(R.id.credit_level)).setText(customer.getCustomerCreditGrade());
		((TextView) findViewById(R.id.creadit_amount)).setText(Utils.getBigDecimalToString(customer.getCustomerCredits()));
		((TextView) findViewById(R.id.payment_term)).setText(customer.getCreditDays() == null ? "" : Integer.toString(customer.getCreditDays()));
		((TextView) findViewById(R.id.tax_rate)).setText(customer.getTax() != null ? customer.getTax().toString() : "");
		((TextView) findViewById(R.id.advance_amount)).setText(Utils.getBigDecimalToString(customer.getAdvanceAmount()));
		((TextView) findViewById(R.id.amount)).setText(Utils.getBigDecimalToString(customer.getAmount()));
		((TextView) findViewById(R.id.total_amount)).setText(Utils.getBigDecimalToString(customer.getSumBalance()));
		((TextView) findViewById(R.id.legal_person)).setText(customer.getLegalPerson());
		((TextView) findViewById(R.id.businessLicense)).setText(customer.getBusinessLicense());
		((TextView) findViewById(R.id.tax_regist_no)).setText(customer.getTaxNo());
		((TextView) findViewById(R.id.bankName)).setText(customer.getBankName());
		((TextView) findViewById(R.id.bankCard)).setText(customer.getBankCard());
		((TextView) findViewById(R.id.yearly_budget)).setText(Utils.getBigDecimalToString(customer.getYearBudget()));
		((TextView) findViewById(R.id.registered_fund)).setText(Utils.getBigDecimalToString(customer.getRegFunds()));
		((TextView) findViewById(R.id.anual_sales)).setText(Utils.getBigDecimalToString(customer.getAnnualVolume()));
		((TextView) findViewById(R.id.industry)).setText(customer.getIndustry());
		((TextView) findViewById(R.id.main_product)).setText(customer.getOperateProduct());
		((TextView) findViewById(R.id.staff_size)).setText(customer.getEmpScale());
		((TextView) findViewById(R.id.customer_intent)).setText(customer.getIntent());
		((TextView) findViewById(R.id.intent_product)).setText(customer.getIntentPart());
	}

	@Override
	public void onClick(View v) {
		// Row listeners exist only after initView, so customer is set whenever a row case runs.
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
        // Each row case passes customer.getId() as the customerId extra to its target screen.
        case R.id.salesOrder_rl: {
            Intent intent = new Intent(getApplicationContext(), OrderInquiryActivity.class);
            intent.putExtra("customerId", customer.getId());
            startActivity(intent);
            break;
        }
        case R.id.financeReceive_rl: {
            Intent intent = new Intent(getApplicationContext(), FinanceReceiveActivity.class);
            intent.putExtra("customerId", customer.getId());
            startActivity(intent);
            break;
        }
		case R.id.salesReturn_rl: {
			Intent intent = new Intent(getApplicationContext(), SalesRefundQueryActivity.class);
			intent.putExtra("customerId", customer.getId());
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onSuccess(String requestUrl, Object obj) throws JSONException,
			Exception {
		// Replies are told apart by request path: the view reply fills the screen, while the plain
		// customer path closes with result code 100.
		if ("/eidpws/base/customer/view/".equals(requestUrl)) {
			customer =FastJsonUtils.getSingleBean(obj.toString(), Customer.class);
			initView();
		} else if ("/eidpws/base/customer/".equals(requestUrl)) {
			Intent intent=new Intent();
			setResult(CUTOMER_DETAIL_REQUESCODE,intent);
			finish();
		}
	}

	@Override
	public void onError(String requestUrl, int statusCode, String errorMsg) {
		// A failed view request only shows the error text; customer stays null, no fields are
		// filled and the rows get no listeners.
		Utils.makeEventToast(getApplicationContext(), errorMsg, false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes, and result codes other than 1, are ignored; data must carry a
		// Customer under the customer key.
		if(requestCode == UPDATE_CUTOMER_REQUESCODE){
			switch (resultCode) {

				case 1:
					customer = (Customer) data.getSerializableExtra("customer");
					initView();
					break;
			}

		}
	}
}
