/*
 * Collects the stock query filters: product type, warehouse, specification text, and whether to
 * hide items with no stock. Every field starts from the caller's extras. The type and warehouse
 * boxes open SelectActivity over lists loaded in initView. The right button returns every value
 * with result code 300. The clear row empties the three text fields and the warehouse id but
 * leaves the checkbox as it is.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 库存查询筛选界面
 */

public class StockQueryActivity extends BaseActivity implements View.OnClickListener {

    private static final int PRODUCT_TYPE_REQUEST = 100;
    private static final int WAREHOUSE_REQUEST = 200;
    /**
     * Callers must check for 300 rather than the standard RESULT_OK to read the filters.
     */
    private static final int RESULT_CODE = 300;
    /**
     * 仓库名称
     */
    private EditText warehouseET;
    /**
     * 仓库列表
     */
    private ArrayList<HashMap<String, String>> warehouseNameList;
    /**
     * 仓库ID
     */
    private String warehouseId = "";

    /**
     * 类型EditText
     */
    private EditText goodsTypeText;
    private CheckBox hide_no_stock_cb;
    /**
     * 对应的类型列表
     */
    private ArrayList<HashMap<String, String>> typeList;

    private EditText specificationET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_query);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));//选择
        goodsTypeText = ((EditText) findViewById(R.id.product_type_et));
        goodsTypeText.setText(getIntent().getStringExtra("goodsType"));
        warehouseET = ((EditText) findViewById(R.id.warehouse_et));
        warehouseET.setText(getIntent().getStringExtra("warehouseName"));
        warehouseId = getIntent().getStringExtra("warehouseId");

        specificationET = ((EditText) findViewById(R.id.specification_et));
        specificationET.setText(getIntent().getStringExtra("pnModel"));
        goodsTypeText.setOnClickListener(this);
        warehouseET.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
        typeList = DatabaseManager.getInstance().findGoodsType();
        warehouseNameList = new ArrayList<HashMap<String, String>>();
        try {
            // The warehouse list is built as on the opening-balance search screen. Any failure
            // reading or parsing the cached JSON is caught and stops filling the list.
            ClientEmp client = FastJsonUtils.getSingleBean(sp.getString("warehouses", ""), ClientEmp.class);
            for (SimpleWarehouse sub : client.getWarehouses()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", sub.getWarehouseId());
                map.put("name", sub.getWarehouseName());
                warehouseNameList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        hide_no_stock_cb = (CheckBox) findViewById(R.id.hide_no_stock_cb);
        // The checkbox means hide zero stock, so it is the inverse of includeZero. "N" checks it,
        // while "Y", a missing extra or any other value leaves it clear.
        if ("N".equals(getIntent().getStringExtra("includeZero"))) {
            hide_no_stock_cb.setChecked(true);
        }else{
            hide_no_stock_cb.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.clear_ll:
                specificationET.setText("");
                warehouseET.setText("");
                goodsTypeText.setText("");
                warehouseId = "";
                break;
            case R.id.right:
                Intent intent = new Intent();
                // goodsType carries the displayed type name, since only the name from the type
                // picker is kept here.
                intent.putExtra("goodsType", goodsTypeText.getText().toString());
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("pnModel", specificationET.getText().toString());
                intent.putExtra("warehouseName", warehouseET.getText().toString());
                // Checked returns includeZero "N" and unchecked returns "Y", matching how initView
                // reads it, so reopening the screen shows the same state.
                intent.putExtra("includeZero", hide_no_stock_cb.isChecked() ? "N" : "Y");
                setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.product_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", typeList);
                startActivityForResult(intent, PRODUCT_TYPE_REQUEST);
                break;
            case R.id.warehouse_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", warehouseNameList);
                startActivityForResult(intent, WAREHOUSE_REQUEST);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // No intent means the picker was closed without a choice, so the current values stay.
        if (intent == null) {
            return;
        }
        // The request code says which picker answered. The type picker's "name" fills the type
        // box, and the warehouse picker's "id" and "name" set both warehouse fields.
        if (requestCode == PRODUCT_TYPE_REQUEST) {
            Bundle bundle = intent.getExtras();
            goodsTypeText.setText(bundle.getString("name"));
        } else if (requestCode == WAREHOUSE_REQUEST) {
            Bundle bundle = intent.getExtras();
            warehouseId = bundle.getString("id");
            warehouseET.setText(bundle.getString("name"));
        }
    }
}
