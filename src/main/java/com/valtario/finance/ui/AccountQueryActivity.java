/*
 * Filter form used by both account lists. It holds a date range and one party field, lets the user
 * pick the party and the dates, and returns the values in the result intent. Whether the party is
 * a customer or a vendor depends on the extras the caller sent: a non-null customerId means
 * customer mode for both picking and saving, and otherwise the form runs in vendor mode. Picks
 * from the selection screens arrive in onActivityResult and update the held id and the field text,
 * and save sends them back and closes the screen.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.ui.SelectVendorActivity;

public class AccountQueryActivity extends BaseActivity implements View.OnClickListener {

    private EditText startTimeET;
    private EditText endTimeET;
    /**
     * Result code set on save. The list screens shown check only the request code and whether an
     * intent came back, not this value.
     */
    private static final int RESULT_CODE = 300;
    private static final int CUSTOMER_REQUEST = 200;
    private EditText customerET;
    /**
     * Null means vendor mode. The receivable list always sends a value, even an empty one, so it
     * stays in customer mode.
     */
    private String customerId;
    private static final int VENDOR_REQUEST = 260;
    private String vendorId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_query);
        initView();
    }


    private void initView() {

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        customerET = (EditText) this.findViewById(R.id.customer_et);
        TextView customerTV = (TextView) this.findViewById(R.id.customer_tv);
        customerET.setOnClickListener(this);
        customerId = getIntent().getStringExtra("customerId");
        vendorId = getIntent().getStringExtra("vendorId");
        String customerName=getIntent().getStringExtra("customerName");
        String vendorName=getIntent().getStringExtra("vendorName");
        // The field shows whichever name was sent. The label applies the same null test to
        // customerName, so a customerName of "" still gets the customer label.
        customerET.setText(customerName!=null?customerName:vendorName);
        customerTV.setText(getString(customerName!=null?R.string.customer_title:R.string.vendorName));
        startTimeET = (EditText) this.findViewById(R.id.starttime_et);
        endTimeET = (EditText) this.findViewById(R.id.endtime_et);
        startTimeET.setText(getIntent().getStringExtra("dateStart"));
        endTimeET.setText(getIntent().getStringExtra("dateEnd"));
        new DatePickDialogUtil(this, startTimeET);
        new DatePickDialogUtil(this, endTimeET);
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        right.setImageResource(R.drawable.save_btn_sel);
        this.findViewById(R.id.clear_ll).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_et:
                // An empty customerId is still non-null and opens the customer picker.
                if(customerId!=null) {
                    Intent selectCustomerIntent = new Intent(getApplicationContext(),
                            SelectCustomerActivity.class);
                    selectCustomerIntent.putExtra("pathRecId", "");
                    startActivityForResult(selectCustomerIntent, CUSTOMER_REQUEST);
                }else{
                    Intent intent=new Intent(getApplicationContext(), SelectVendorActivity.class);
                    startActivityForResult(intent, VENDOR_REQUEST);
                }
                break;
            case R.id.nav_btn_back://返回
                finish();
                break;
            case R.id.right://保存动作执行
                Intent saveIntent = new Intent();
                // Returns both dates plus either the customer pair or the vendor pair, never both.
                // The name is taken from the field text, which picker results and the initial
                // extras fill.
                saveIntent.putExtra("dateStart",startTimeET.getText().toString());
                saveIntent.putExtra("dateEnd",endTimeET.getText().toString());
                if(customerId!=null) {
                    saveIntent.putExtra("customerId", customerId);
                    saveIntent.putExtra("customerName", customerET.getText().toString());
                }else{
                    saveIntent.putExtra("vendorId", vendorId);
                    saveIntent.putExtra("vendorName", customerET.getText().toString());
                }
                setResult(RESULT_CODE, saveIntent);
                finish();
                break;
            case R.id.clear_ll:
                // Restores the default range, the last week up to today, and empties the party
                // field.
                startTimeET.setText(Utils.getLastWeek());
                customerET.setText("");
                endTimeET.setText(Utils.getCurrentDate());
                // The id is set to empty rather than null, so the mode chosen at start survives a
                // clear.
                if(customerId!=null)
                customerId="";
                else
                vendorId="";
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker closed without a result gives a null intent and keeps the previous choice.
        if (intent == null) {
            return;
        }
        if (requestCode == CUSTOMER_REQUEST) {
            Bundle extras = intent.getExtras();
            customerId = extras.getString("customerId");
            customerET.setText(extras.getString("customerName"));
        }else if(requestCode==VENDOR_REQUEST){
            Bundle extras = intent.getExtras();
            // The vendor picker's result is read with the same customerId and customerName keys as
            // the customer picker's.
            vendorId = extras.getString("customerId");
            customerET.setText(extras.getString("customerName"));
        }
    }
}
