/*
 * Lets the user edit warehouse and date-range filters, pre-filled from the launching intent, and
 * hands them back to the caller with result code 300. Tapping the warehouse field requests the
 * warehouse list from the server. When that request succeeds, WarehouseActivity opens with the
 * list under request code 200, and its reply updates both the stored id and the shown name. The
 * field warehouseId is shared by initView, the clear action and onActivityResult, and it is
 * returned alongside the text fields.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

import org.json.JSONException;

public class InventoryQueryActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{
    /**
     * The caller must check for 300 to read the returned filter extras; finishing through the back
     * button sets no result.
     */
    private static final int RESULT_CODE = 300;
    private static final int WAREHOUSE_REQUEST =200 ;

    private EditText warehouseET,startTimeET,endTimeET;
    /**
     * The text field shows only the warehouse name, so the id is kept here. It is null when the
     * launching intent carries no "warehouseId" extra.
     */
    private String warehouseId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_query);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.inventory_query));

        warehouseET = (EditText) findViewById(R.id.warehouse_et);
        warehouseET.setText(getIntent().getStringExtra("warehouseName"));
        warehouseId = getIntent().getStringExtra("warehouseId");

        // A click on the field starts the server request instead of only focusing it.
        warehouseET.setOnClickListener(this);

        findViewById(R.id.nav_btn_back).setOnClickListener(this);

        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);

        findViewById(R.id.clear_ll).setOnClickListener(this);

        startTimeET = (EditText) findViewById(R.id.starttime_et);
        endTimeET = (EditText) findViewById(R.id.endtime_et);

        startTimeET.setText(getIntent().getStringExtra("startDate"));
        endTimeET.setText(getIntent().getStringExtra("endDate"));

        // One picker helper is created per date field; the instances are not kept by this
        // activity.
        new DatePickDialogUtil(InventoryQueryActivity.this, startTimeET);
        new DatePickDialogUtil(InventoryQueryActivity.this, endTimeET);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back://返回
                finish();
                break;
            case R.id.right://查询按钮点击
                // Dates go back as the raw text of the fields, so a cleared field returns an empty
                // string.
                Intent intent = new Intent();
                intent.putExtra("startDate",startTimeET.getText().toString());
                intent.putExtra("warehouseId",warehouseId);
                intent.putExtra("endDate",endTimeET.getText().toString());
                intent.putExtra("warehouseName",warehouseET.getText().toString());
                setResult(RESULT_CODE,intent);
                finish();
                break;
            case R.id.clear_ll://清空按钮点击
                startTimeET.setText("");
                warehouseET.setText("");
                endTimeET.setText("");
                // The id is reset together with the name so a cleared form does not return the
                // previous warehouse id.
                warehouseId = "";
                break;
            case R.id.warehouse_et:
                // The response arrives in onSuccess or onError, matched by this same path string.
                MarketAPI.getRequest(getApplicationContext(), this,
                        "/eidpws/base/warehouse/findInventoryWarehouse");
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without a result gives null data, which is ignored; resultCode itself
        // is not checked.
        if(data == null){
            return;
        }
        if(requestCode == WAREHOUSE_REQUEST){
            Bundle bundle = data.getExtras();
            warehouseId = bundle.getString("warehouseId");
            warehouseET.setText(bundle.getString("warehouseName"));

        }
    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws JSONException,Exception {
        // The listener is shared, so each response is dispatched by its URL path.
        if ("/eidpws/base/warehouse/findInventoryWarehouse".equals(requestUrl)) {
            ArrayList<SimpleWarehouse> warehouses = (ArrayList<SimpleWarehouse>) FastJsonUtils
                    .getBeanList(object.toString(), SimpleWarehouse.class);
            Intent intent = new Intent(getApplicationContext(), WarehouseActivity.class);
            // The list travels as a Serializable extra, so its SimpleWarehouse elements are
            // serialized with it.
            intent.putExtra("list", warehouses);
            startActivityForResult(intent, WAREHOUSE_REQUEST);
        }
    }

    /**
     * A failed warehouse request leaves the screen unchanged.
     */
    @Override
    public void onError(String requestUrl, int statusCode, String error) {

    }
}
