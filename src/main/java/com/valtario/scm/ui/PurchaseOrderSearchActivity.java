/*
 * Filter form for the purchase order list. It opens pre-filled from the extras
 * PurchaseOrderInquiryActivity sends, and lets the user pick order and arrival dates, a status
 * from a fixed list, and a warehouse and vendor from chooser screens. Chosen ids are kept in
 * fields while their names show in text views; both are returned together with result code 1 when
 * the right button is pressed. Clear resets only the form, and nothing reaches the list until the
 * user confirms. No request is sent from this screen; onSuccess is empty and onError only shows a
 * toast.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 采购订单查询过滤
 *
 */
public class PurchaseOrderSearchActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Request codes let onActivityResult tell which chooser screen answered.
     */
    private static final int STATUS_REQUEST = 100;
    private static final int WAREHOUSE_REQUEST = 200;
    private static final int VENDOR_REQUEST = 300;
    private TextView warehouseTV;
    private TextView vendorTV;
    private TextView statusTextView;
    private EditText startDateET;
    private EditText endDateET;
    private EditText arrival_startDateET;
    private EditText arrival_endDateET;
    /**
     * Status choices handed to SelectActivity, one map per status with "id" and "name" keys.
     */
    private ArrayList<HashMap<String,String>> itemList;
    private String statusId = "";
    private String warehouseId = "";
    private String vendorId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchaseorder_query);
        initView();
    }

    private void initView() {
        String statusNames [] = getResources().getStringArray(R.array.purchaseStatus);
        String statusIds [] = getResources().getStringArray(R.array.purchaseStatus_id);
        itemList = new ArrayList<>();
        // Pairs the two resource arrays by index, so the names array must have at least as many
        // entries as the ids array.
        for(int i= 0,length=statusIds.length;i<length;i++){
            HashMap<String, String> map = new HashMap<>();
            map.put("id",statusIds[i]);
            map.put("name",statusNames[i]);
            itemList.add(map);
        }
        // Ids come only from the intent extras; the text views show the matching names sent
        // alongside them.
        statusId = getIntent().getStringExtra("statusId");
        warehouseId = getIntent().getStringExtra("warehouseId");
        vendorId = getIntent().getStringExtra("vendorId");
        startDateET = (EditText) findViewById(R.id.startdate);
        startDateET.setText(getIntent().getStringExtra("startDate"));
        endDateET = (EditText) findViewById(R.id.enddate);
        endDateET.setText(getIntent().getStringExtra("endDate"));
        //仓库
        warehouseTV = (TextView) findViewById(R.id.warehouse_in_et);
        warehouseTV.setText(getIntent().getStringExtra("warehouseName"));
        warehouseTV.setOnClickListener(this);
        //订单状态
        statusTextView = (TextView) findViewById(R.id.et_statusType);
        statusTextView.setText(getIntent().getStringExtra("statusName"));
        statusTextView.setOnClickListener(this);
        vendorTV = (TextView) findViewById(R.id.vendorName_et);
        vendorTV.setText(getIntent().getStringExtra("vendorName"));
        vendorTV.setOnClickListener(this);
        // A DatePickDialogUtil is attached to each of the four date fields.
        new DatePickDialogUtil(this, startDateET);
        new DatePickDialogUtil(this, endDateET);
        arrival_endDateET = (EditText) findViewById(R.id.arrival_endDate_et);
        arrival_startDateET = (EditText) findViewById(R.id.arrival_startDate_et);
        arrival_startDateET.setText(getIntent().getStringExtra("arriveDate_start"));
        arrival_endDateET.setText(getIntent().getStringExtra("arriveDate_end"));
        new DatePickDialogUtil(this, arrival_startDateET);
        new DatePickDialogUtil(this, arrival_endDateET);
        // 标题显示
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);

    }


    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {

    }

    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        Utils.makeEventToast(getApplicationContext(),error,false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // These keys are the ones the list screen reads back in its onActivityResult.
                Intent OKIntent = new Intent();
                OKIntent.putExtra("startDate", startDateET.getText().toString());
                OKIntent.putExtra("endDate", endDateET.getText().toString());
                OKIntent.putExtra("arriveDate_start", arrival_startDateET.getText().toString());
                OKIntent.putExtra("arriveDate_end", arrival_endDateET.getText().toString());
                OKIntent.putExtra("statusId", statusId);
                OKIntent.putExtra("vendorId", vendorId);
                OKIntent.putExtra("vendorName", vendorTV.getText().toString());
                OKIntent.putExtra("warehouseId", warehouseId);
                OKIntent.putExtra("warehouseName", warehouseTV.getText().toString());
                OKIntent.putExtra("statusName", statusTextView.getText().toString());
                // Result code 1 is the value the list screen checks before applying the filters.
                setResult(1, OKIntent);
                finish();
                break;
            // Back closes the screen without a result, so the list keeps its previous filters.
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.et_statusType:
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                // SelectActivity returns the chosen map's "id" and "name", which onActivityResult
                // reads.
                intent.putExtra("list",itemList);
                startActivityForResult(intent,STATUS_REQUEST);
                break;
            case R.id.warehouse_in_et:
                startActivityForResult(new Intent(getApplicationContext(), WarehouseActivity.class),
                        WAREHOUSE_REQUEST);
                break;
            case R.id.vendorName_et:
                startActivityForResult(new Intent(getApplicationContext(), SelectVendorActivity.class),
                        VENDOR_REQUEST);
                break;
            case R.id.clear_ll:
                // Clears both the visible names and the stored ids, so the next confirm returns
                // empty filters.
                warehouseTV.setText("");
                statusTextView.setText("");
                startDateET.setText("");
                endDateET.setText("");
                arrival_startDateET.setText("");
                arrival_endDateET.setText("");
                vendorTV.setText("");
                statusId = "";
                vendorId = "";
                warehouseId = "";

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser closed without data leaves the current selection unchanged.
        if (data == null)
            return;
        // The status chooser answers with "id" and "name" extras.
        if (requestCode == STATUS_REQUEST ) {
            Bundle bundle = data.getExtras();
            //状态id
            statusId = bundle.getString("id");
            //状态名称
            statusTextView = (TextView) findViewById(R.id.et_statusType);
            statusTextView.setText(bundle.getString("name"));
        }else if (requestCode == WAREHOUSE_REQUEST) {
            // The warehouse chooser answers with "warehouseId" and "warehouseName".
            Bundle bundle = data.getExtras();
            //仓库id
            warehouseId = bundle.getString("warehouseId");
            //仓库名称
            warehouseTV.setText(bundle.getString("warehouseName"));
        }else if (requestCode == VENDOR_REQUEST) {
            // The vendor chooser answers under "customerId" and "customerName", which are stored
            // as the vendor id and name.
            Bundle bundle = data.getExtras();
            //供应商id
            vendorId = bundle.getString("customerId");
            //供应商名称
            vendorTV.setText(bundle.getString("customerName"));
		}
    }

}
