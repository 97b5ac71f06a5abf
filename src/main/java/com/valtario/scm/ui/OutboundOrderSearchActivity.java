/*
 * Collects filter values for the outbound order list and returns them with result code 1. The
 * screen opens with the current filters as extras and prefills its fields from them. Status and
 * order type are picked through SelectActivity from id/name lists built here, and the warehouse is
 * picked through WarehouseActivity. Each picker's reply updates both the visible name and the id
 * that is later returned, and the clear row empties everything without leaving the screen.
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

public class OutboundOrderSearchActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Request codes for SelectActivity; the warehouse picker uses the literal 300, so that value
     * must stay distinct from these two.
     */
    private static final int STATUS_REQUEST = 100;// 状态
    private static final int ORDER_TYPE_REQUEST = 200;// 单据类型
    private EditText startDateET;
    private EditText endDateET;
    private EditText statusET;
    private EditText orderTypeET;
    private EditText arrive_startDateET;
    private EditText arrive_endDateET;
    private EditText printnumET;
    private TextView warehouseNameTV;
    /**
     * Status options as maps with "id" and "name" keys, the shape passed to SelectActivity; its
     * reply carries the chosen entry's id and name.
     */
    private ArrayList<HashMap<String, String>> list;
    private String statusId = "";
    private String orderTypeId = "";
    private ArrayList<HashMap<String, String>> orderTypeList;
    /**
     * Defaults to empty when the extra is absent, unlike statusId and orderTypeId, which are
     * copied as given and may be null.
     */
    private String warehouseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outbound_order_query);
        initView();
    }

    private void initView() {
        String[] status = this.getResources().getStringArray(R.array.OUTBOUND_ORDER_STATUS);
        String[] statusId = this.getResources().getStringArray(R.array.OUTBOUND_ORDER_STATUS_ID);
        list = new ArrayList<HashMap<String, String>>();
        // Names and ids come from two parallel string arrays paired by index; the loop follows the
        // id array, so the name array needs at least as many entries.
        for (int i = 0, length = statusId.length; i < length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", statusId[i]);
            map.put("name", status[i]);
            list.add(map);
        }
        warehouseId = getIntent().getStringExtra("warehouseId");
        if(warehouseId == null)
            warehouseId = "";
        // The "this." qualifier is needed because the local array statusId shadows the field here.
        this.statusId = getIntent().getStringExtra("statusId");
        orderTypeId = getIntent().getStringExtra("orderTypeId");
        startDateET = (EditText) findViewById(R.id.startdate);
        startDateET.setText(getIntent().getStringExtra("startDate"));
        endDateET = (EditText) findViewById(R.id.enddate);
        endDateET.setText(getIntent().getStringExtra("endDate"));
        orderTypeET = (EditText) findViewById(R.id.order_type_et);
        orderTypeET.setText(getIntent().getStringExtra("orderTypeName"));
        orderTypeET.setOnClickListener(this);
        statusET = (EditText) findViewById(R.id.et_statusType);
        statusET.setText(getIntent().getStringExtra("statusName"));
        statusET.setOnClickListener(this);
        printnumET = (EditText) findViewById(R.id.printnum);
        printnumET.setText(getIntent().getStringExtra("printNum"));
        arrive_startDateET = (EditText) findViewById(R.id.arrive_startdate);
        arrive_startDateET.setText(getIntent().getStringExtra("arriveStartDate"));
        arrive_endDateET = (EditText) findViewById(R.id.arrive_enddate);
        arrive_endDateET.setText(getIntent().getStringExtra("arriveEndDate"));
        warehouseNameTV = (TextView) findViewById(R.id.warehouseName_tv);
        String warehouseName = getIntent().getStringExtra("warehouseName");
        if(warehouseName == null)
            warehouseName = "";
        warehouseNameTV.setText(warehouseName);
        warehouseNameTV.setOnClickListener(this);
        new DatePickDialogUtil(OutboundOrderSearchActivity.this, arrive_startDateET);
        new DatePickDialogUtil(OutboundOrderSearchActivity.this, arrive_endDateET);
        new DatePickDialogUtil(OutboundOrderSearchActivity.this, startDateET);
        new DatePickDialogUtil(OutboundOrderSearchActivity.this, endDateET);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
        orderTypeList = new ArrayList<HashMap<String, String>>();
        // Type ids are paired with the localized names by index; the loop follows the name array,
        // so that array may have at most four entries.
        String[] orderTypeId = {"SO", "PT", "TO", "CK"};
        String[] orderTypeName = this.getResources().getStringArray(R.array.outbound_order_type_array);
        for (int i = 0, length = orderTypeName.length; i < length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", orderTypeId[i]);
            map.put("name", orderTypeName[i]);
            orderTypeList.add(map);
        }
    }

    @Override
    public void onSuccess(String url, Object json)
            throws JSONException, Exception {
    }

    @Override
    public void onError(String url, int statusCode, String message) {
        Utils.makeEventToast(getApplicationContext(), message, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // Clears the fields and ids on this screen only; nothing goes back to the list until
            // the confirm button is pressed.
            case R.id.clear_ll:
                orderTypeET.setText("");
                statusET.setText("");
                startDateET.setText("");
                endDateET.setText("");
                arrive_startDateET.setText("");
                arrive_endDateET.setText("");
                printnumET.setText("");
                statusId = "";
                orderTypeId = "";
                warehouseId = "";
                warehouseNameTV.setText("");
                break;
            case R.id.et_statusType:// 状态
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", list);
                startActivityForResult(intent, STATUS_REQUEST);
                break;
            // Confirm returns the field texts plus the picked ids with result code 1, which the
            // list screen treats as a new search.
            case R.id.right:
                intent = new Intent();
                intent.putExtra("startDate", startDateET.getText().toString());
                intent.putExtra("endDate", endDateET.getText().toString());
                intent.putExtra("statusId", statusId);
                intent.putExtra("orderTypeId", orderTypeId);
                intent.putExtra("orderTypeName", orderTypeET.getText().toString());
                intent.putExtra("statusName", statusET.getText().toString());
                intent.putExtra("arriveStartDate", arrive_startDateET.getText().toString());
                intent.putExtra("arriveEndDate", arrive_endDateET.getText().toString());
                intent.putExtra("printNum", printnumET.getText().toString());
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseNameTV.getText().toString());
                setResult(1, intent);
                finish();
                break;
            case R.id.order_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", orderTypeList);
                startActivityForResult(intent, ORDER_TYPE_REQUEST);
                break;
            case R.id.warehouseName_tv:
                // The warehouse picker's reply is read in onActivityResult under request code 300,
                // from the warehouseId and warehouseName extras.
                startActivityForResult(new Intent(getApplicationContext(), WarehouseActivity.class), 300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so the current choice stays as it is.
        if (null == data) {
            return;
        }
        // 状态
        if (requestCode == STATUS_REQUEST) {
            // Each picker sets the stored id and the visible name together, so the pair that is
            // returned stays matched.
            Bundle bundle = data.getExtras();
            statusId = bundle.getString("id");
            statusET.setText(bundle.getString("name"));
        } else if (requestCode == ORDER_TYPE_REQUEST) {
            Bundle bundle = data.getExtras();
            orderTypeId = bundle.getString("id");
            orderTypeET.setText(bundle.getString("name"));
        } else if (requestCode == 300) {
            Bundle bundle = data.getExtras();
            warehouseId = bundle.getString("warehouseId");
            String warehouseName = bundle.getString("warehouseName");
            warehouseNameTV.setText(warehouseName);
        }
    }
}
