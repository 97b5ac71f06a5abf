/*
 * Edits the receive list filters, prefilled from the intent extras sent by
 * ReceiveInfoInquiryActivity. Warehouse and vendor are chosen through WarehouseActivity and
 * SelectVendorActivity: their ids are kept in fields while the text views show the names.
 * Confirming packs the dates, ids and names into a result with code 1 and closes the screen; the
 * back button closes it without a result.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.easysales.R;

/**
 * Function：筛选订单
 */
public class ReceiveInfoSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText startDateET;
    private EditText endDateET;
    private TextView warehouseTV;
    private TextView vendorTV;
    /**
     * Ids are kept apart from the displayed names because only the ids are sent to the server as
     * filters.
     */
    private String warehouseId = "";
    private String vendorId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiveinfo_query);
        initView();
    }

    private void initView() {
        // getStringExtra returns null when the extra is absent, so these may be null until cleared
        // or picked again.
        warehouseId = getIntent().getStringExtra("warehouseId");
        vendorId = getIntent().getStringExtra("vendorId");
        startDateET = (EditText) findViewById(R.id.startdate);
        startDateET.setText(getIntent().getStringExtra("receiveTime_start"));
        endDateET = (EditText) findViewById(R.id.enddate);
        endDateET.setText(getIntent().getStringExtra("receiveTime_end"));
        warehouseTV = (TextView) findViewById(R.id.warehouse_in_et);
        warehouseTV.setText(getIntent().getStringExtra("warehouseName"));
        warehouseTV.setOnClickListener(this);
        vendorTV = (TextView) findViewById(R.id.vendorName_et);
        vendorTV.setText(getIntent().getStringExtra("vendorName"));
        vendorTV.setOnClickListener(this);
        // The helper objects are not stored; they are created only for what their constructors set
        // up on the date fields.
        new DatePickDialogUtil(this, startDateET);
        new DatePickDialogUtil(this, endDateET);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing only resets this form; the list screen sees the change only after the
            // confirm button is pressed.
            case R.id.clear_ll:
                warehouseTV.setText("");
                startDateET.setText("");
                endDateET.setText("");
                vendorTV.setText("");
                vendorId = "";
                warehouseId = "";
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                Intent intent = new Intent();
                // The keys match those ReceiveInfoInquiryActivity reads for result code 1.
                intent.putExtra("receiveTime_start", startDateET.getText().toString());
                intent.putExtra("receiveTime_end", endDateET.getText().toString());
                intent.putExtra("vendorId", vendorId);
                intent.putExtra("vendorName", vendorTV.getText().toString());
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseTV.getText().toString());
                setResult(1, intent);
                finish();
                break;
            case R.id.warehouse_in_et:
                startActivityForResult(new Intent(getApplicationContext(), WarehouseActivity.class), WAREHOUSE_REQUEST);
                break;
            case R.id.vendorName_et:
                startActivityForResult(new Intent(getApplicationContext(), SelectVendorActivity.class), VENDOR_REQUEST);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving a picker without choosing usually returns no intent, which keeps the previous
        // choice.
        if (data == null) {
            return;
        }
        if (requestCode == WAREHOUSE_REQUEST) {
            Bundle bundle = data.getExtras();
            // The warehouse picker returns its choice under "warehouseId" and "warehouseName".
            String id = bundle.getString("warehouseId");
            warehouseId = id;
            String name = bundle.getString("warehouseName");
            warehouseTV.setText(name);
        } else if (requestCode == VENDOR_REQUEST) {
            Bundle bundle = data.getExtras();
            // The vendor picker returns its choice under customer keys, which are copied into the
            // vendor fields here.
            String id = bundle.getString("customerId");
            vendorId = id;
            String name = bundle.getString("customerName");
            vendorTV.setText(name);
        }

    }

    /**
     * These codes apply only to this activity's pickers, so reusing 200 from the list screen does
     * not clash.
     */
    private static final int WAREHOUSE_REQUEST = 200;
    private static final int VENDOR_REQUEST = 300;
}
