/*
 * Shows a customer's credit account. onCreate reads the customer id and name from the intent,
 * finds the text views, then sends a GET with the id in the path while a progress dialog is shown.
 * onSuccess parses the response into a CustomerAmount and initData writes each field to its view.
 * The views must be found before the response arrives because initData writes to them. Both
 * callbacks cancel the dialog, and onError only toasts the message.
 */
package com.valtario.scm.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.CustomerAmount;

/**
 * 账户信用额度
 *
 */
public class CustomerAmountActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener ,View.OnClickListener {

    private TextView customer_tv ; //客户名称

    private TextView currentAccountDate_tv ; //账期

    private TextView currentAmount_tv ; //当期金额
    private TextView previousBalance_tv ; //上期余额
    private TextView orderDemandAmount_tv ; //在途金额
    private TextView amount_tv ; //总金额
    private TextView fixedAmount_tv ; //固定信用额度
    private TextView tempAmount_tv ; //临时信用额度
    private TextView creditDays_tv ;  // 账期
    private TextView creditDayUnit_tv ;  // 账期单位


    private String customerId ; // 客户ID
    private String customerName ; //客户名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customeramout_activity);
        // getData must run before the request because customerId is part of the URL.
        getData();
        initView();

        progressUtils = new ProgressUtils(this);

        progressUtils.show();

        // The base path and the suffix are passed separately. For example, customerId "C1" yields
        // ".../customerCreditRequest/" plus "C1/findCustomerCredit", and onSuccess compares only
        // the base path.
        MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/base/customerCreditRequest/",customerId+"/findCustomerCredit");
    }
    private  void  getData(){
        customerId = getIntent().getStringExtra("customerId");
        customerName = getIntent().getStringExtra("customerName");

    }
    private void  initView(){
        TextView title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText("信用额度");
        customer_tv = (TextView) findViewById(R.id.customer_tv);

        currentAccountDate_tv = (TextView) findViewById(R.id.currentAccountDate_tv);
        currentAmount_tv = (TextView) findViewById(R.id.currentAmount_tv);
        previousBalance_tv = (TextView) findViewById(R.id.previousBalance_tv);
        orderDemandAmount_tv = (TextView) findViewById(R.id.orderDemandAmount_tv);
        amount_tv = (TextView) findViewById(R.id.amount_tv);
        fixedAmount_tv = (TextView) findViewById(R.id.fixedAmount_tv);
        tempAmount_tv = (TextView) findViewById(R.id.tempAmount_tv);
        creditDays_tv = (TextView) findViewById(R.id.creditDays_tv);
        creditDayUnit_tv = (TextView) findViewById(R.id.creditDayUnit_tv);

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
    }


    private  void  initData(CustomerAmount customerAmount){
        customer_tv.setText(customerName);
        // The period shows as start + "到" + end, with the end left blank when it is null.
        currentAccountDate_tv.setText(customerAmount.getCurrentAccountDate()+"到"+(customerAmount.getEndAccountDate()==null?"":customerAmount.getEndAccountDate() ));
        // Every amount goes through Utils.getBigDecimalToString, so the formatting is consistent
        // across the fields.
        currentAmount_tv.setText(Utils.getBigDecimalToString(customerAmount.getCurrentAmount()));
        previousBalance_tv.setText(Utils.getBigDecimalToString(customerAmount.getPreviousBalance()));
        orderDemandAmount_tv.setText(Utils.getBigDecimalToString(customerAmount.getOrderDemandAmount()));
        amount_tv.setText(Utils.getBigDecimalToString(customerAmount.getAmount()));
        fixedAmount_tv.setText(Utils.getBigDecimalToString(customerAmount.getFixedAmount()));
        tempAmount_tv.setText(Utils.getBigDecimalToString(customerAmount.getTempAmount()));
        // Concatenating with "" turns the credit days value into text for setText.
        creditDays_tv.setText(customerAmount.getCreditDays()+"");
        creditDayUnit_tv.setText(customerAmount.getCreditDayUnit());

    }

    @Override
    public void onSuccess(String url, Object data) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if("/eidpws/base/customerCreditRequest/".equals(url)){
            Log.i("lj","信用额度详情"+data.toString());
            // The name shown comes from the intent, not from the response.
            initData(FastJsonUtils.getSingleBean(data.toString(), CustomerAmount.class));
        }
    }

    @Override
    public void onError(String url, int statusCode, String errorMsg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Errors only toast; the fields keep their layout defaults.
        Utils.makeEventToast(getApplicationContext(),errorMsg,true);

    }

    @Override
    public void onClick(View v) {
        // Back simply closes the screen with no result set.
        if(v.getId() == R.id.nav_btn_back){
            finish();
        }

    }
}
