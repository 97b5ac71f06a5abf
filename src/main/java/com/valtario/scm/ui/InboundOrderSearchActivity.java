/*
 * Lets the user pick filter criteria for an inbound order search and hands them back to the
 * calling screen. The caller's current criteria arrive as Intent extras and prefill the fields.
 * Warehouse, vendor, status and order type are chosen in child selection screens. Their results
 * land in onActivityResult, which stores each id in a field and shows its name in the matching
 * TextView. The confirm button packs every field, ids and display names alike, into a result
 * Intent with code 1 and finishes, while the clear button blanks everything but leaves the screen
 * open. No API request is sent from here, so the listener callbacks only surface errors.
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
 * 进销存-入库单查询条件选择
 */
public class InboundOrderSearchActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private TextView warehouseTV;
    /**
     * Id of the chosen warehouse, kept apart from warehouseTV, which shows only its name;
     * statusId, vendorId and orderTypeId pair with their TextViews the same way.
     */
    private String warehouseId = "";
    private TextView statusTextView;
    /**
     * Status choices as id/name maps, the shape handed to SelectActivity under the key "list";
     * built once in initView.
     */
    private ArrayList<HashMap<String, String>> itemList;
    /**
     * Request codes that onActivityResult uses to tell which child screen returned; the values
     * only need to be distinct from each other.
     */
    private static final int STATUS_REQUEST = 100;
    private static final int WAREHOUSE_REQUEST = 200;
    private static final int VENDOR_REQUEST = 300;
    private static final int ORDER_TYPE_REQUEST = 400;
    private String statusId = "";
    private EditText startDateET;
    private EditText endDateET;
    private EditText arrival_startDateET;
    private EditText arrival_endDateET;
    private TextView vendorTV;
    private String vendorId = "";
    private TextView orderTypeTV;
    private String orderTypeId = "";
    private ArrayList<HashMap<String, String>> orderTypeList;
    private EditText printnumET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbound_order_query);
        initView();

    }

    private void initView() {
        // The two arrays are paired by index, so the i-th id goes with the i-th name; the loop
        // runs over the id array's length.
        String[] status = getResources().getStringArray(R.array.INBOUND_ORDER_STATUS);
        String[] status_id = getResources().getStringArray(R.array.INBOUND_ORDER_STATUS_ID);
        itemList = new ArrayList<>();
        for (int i = 0; i < status_id.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("id", status_id[i]);
            item.put("name", status[i]);
            itemList.add(item);
        }
        // getStringExtra returns null when the caller did not supply the key, so these ids may be
        // null rather than the empty default from the field initializers.
        statusId = getIntent().getStringExtra("statusId");
        warehouseId = getIntent().getStringExtra("warehouseId");
        vendorId = getIntent().getStringExtra("vendorId");
        orderTypeId = getIntent().getStringExtra("orderTypeId");

        startDateET = (EditText) findViewById(R.id.startdate);
        // Each field is prefilled from the caller's extras; a missing extra passes null to
        // setText, which a TextView shows as empty.
        startDateET.setText(getIntent().getStringExtra("startDate"));
        endDateET = (EditText) findViewById(R.id.enddate);
        endDateET.setText(getIntent().getStringExtra("endDate"));
        warehouseTV = (TextView) findViewById(R.id.warehouse_in_et);
        warehouseTV.setText(getIntent().getStringExtra("warehouseName"));
        warehouseTV.setOnClickListener(this);
        statusTextView = (TextView) findViewById(R.id.et_statusType);
        statusTextView.setText(getIntent().getStringExtra("statusName"));
        statusTextView.setOnClickListener(this);
        vendorTV = (TextView) findViewById(R.id.vendorName_et);
        vendorTV.setText(getIntent().getStringExtra("vendorName"));
        vendorTV.setOnClickListener(this);
        // The DatePickDialogUtil instances are not kept; each is given the activity and the one
        // field it works on.
        new DatePickDialogUtil(this, startDateET);
        new DatePickDialogUtil(this, endDateET);

        arrival_endDateET = (EditText) findViewById(R.id.arrival_endDate_et);
        arrival_startDateET = (EditText) findViewById(R.id.arrival_startDate_et);
        arrival_startDateET.setText(getIntent().getStringExtra("arriveDate_start"));
        arrival_endDateET.setText(getIntent().getStringExtra("arriveDate_end"));
        new DatePickDialogUtil(this, arrival_startDateET);
        new DatePickDialogUtil(this, arrival_endDateET);

        //入库类型
        orderTypeTV = (TextView) findViewById(R.id.order_type_et);
        orderTypeTV.setText(getIntent().getStringExtra("orderTypeName"));
        orderTypeTV.setOnClickListener(this);
        //打印次数
        printnumET = (EditText) findViewById(R.id.printnum);
        printnumET.setText(getIntent().getStringExtra("printNum"));
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.select));
        // The title bar's right-hand view is made visible here and acts as the confirm button in
        // onClick.
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);

        orderTypeList = new ArrayList<HashMap<String, String>>();
        // Order type codes are matched to the display names by position, so each name from the
        // resource array takes the code at the same index.
        String[] id = {"TH", "PO", "TO", "RK"};
        String[] type = getResources().getStringArray(R.array.inbound_order_type_array);
        for (int i = 0; i < type.length; i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("id", id[i]);
            hashMap.put("name", type[i]);
            orderTypeList.add(hashMap);
        }
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                //确认
                Intent intent = new Intent();
                // The keys written here are the same ones initView reads, so passing this result
                // back in as extras restores the form exactly, display names included.
                intent.putExtra("startDate", startDateET.getText().toString());
                intent.putExtra("endDate", endDateET.getText().toString());
                intent.putExtra("arriveDate_start", arrival_startDateET.getText().toString());
                intent.putExtra("arriveDate_end", arrival_endDateET.getText().toString());
                intent.putExtra("statusId", statusId);
                intent.putExtra("vendorId", vendorId);
                intent.putExtra("vendorName", vendorTV.getText().toString());
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseTV.getText().toString());
                intent.putExtra("statusName", statusTextView.getText().toString());
                intent.putExtra("orderTypeId", orderTypeId);
                intent.putExtra("orderTypeName", orderTypeTV.getText().toString());
                intent.putExtra("printNum", printnumET.getText().toString());
                // Result code 1, not RESULT_OK (-1).
                setResult(1, intent);
                finish();
                break;
            case R.id.warehouse_in_et:
                // The warehouse screen's reply is read under WAREHOUSE_REQUEST as warehouseId and
                // warehouseName extras.
                startActivityForResult(new Intent(getApplicationContext(), WarehouseActivity.class), WAREHOUSE_REQUEST);
                break;
            case R.id.et_statusType:
                Intent intent1 = new Intent(getApplicationContext(), SelectActivity.class);
                // Passed as an ArrayList of HashMaps so it travels as a Serializable extra; the
                // reply is read in onActivityResult as id and name extras.
                intent1.putExtra("list", itemList);
                startActivityForResult(intent1, STATUS_REQUEST);
                break;
            case R.id.clear_ll:
                // Clear only resets the form; nothing is returned until confirm is pressed, and
                // the ids become empty strings, not null.
                warehouseTV.setText("");
                statusTextView.setText("");
                orderTypeTV.setText("");
                startDateET.setText("");
                endDateET.setText("");
                arrival_startDateET.setText("");
                arrival_endDateET.setText("");
                vendorTV.setText("");
                printnumET.setText("");
                statusId = "";
                vendorId = "";
                warehouseId = "";
                orderTypeId = "";
                break;
            case R.id.vendorName_et:
                // The vendor picker replies with customerId and customerName, which
                // onActivityResult stores as the vendor.
                Intent intent2 = new Intent(getApplicationContext(), SelectVendorActivity.class);
                startActivityForResult(intent2, VENDOR_REQUEST);
                break;
            case R.id.order_type_et:
                Intent intent3 = new Intent(getApplicationContext(), SelectActivity.class);
                intent3.putExtra("list", orderTypeList);
                startActivityForResult(intent3, ORDER_TYPE_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen closed without a result Intent leaves the current choice untouched; any
        // non-null Intent is applied whatever the resultCode.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        switch (requestCode) {
            case STATUS_REQUEST:
                statusId = bundle.getString("id");
                statusTextView = (TextView) findViewById(R.id.et_statusType);
                statusTextView.setText(bundle.getString("name"));
                break;
            case WAREHOUSE_REQUEST:
                warehouseId = bundle.getString("warehouseId");
                warehouseTV.setText(bundle.getString("warehouseName"));
                break;
            case VENDOR_REQUEST:
                vendorId = bundle.getString("customerId");
                vendorTV.setText(bundle.getString("customerName"));
                break;
            case ORDER_TYPE_REQUEST:
                orderTypeId = bundle.getString("id");
                orderTypeTV.setText(bundle.getString("name"));
                break;

        }
    }
}
