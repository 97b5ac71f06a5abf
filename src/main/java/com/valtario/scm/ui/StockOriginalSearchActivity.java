/*
 * Lets the user choose a warehouse filter for the stock opening-balance list. The warehouse box
 * opens SelectActivity over the warehouses cached in shared preferences, and the picked id and
 * name are held here. The right button returns both to the caller with result code 1, and the
 * clear row empties the name and the id.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 仓库筛选界面
 */

public class StockOriginalSearchActivity extends BaseActivity implements View.OnClickListener {

    private static final int WAREHOUSE_REQUEST=200;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_original_search);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));//选择
        warehouseET = ((EditText) findViewById(R.id.warehouse_et));
        warehouseET.setText(getIntent().getStringExtra("warehouseName"));
        warehouseId = getIntent().getStringExtra("warehouseId");
        warehouseET.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
        warehouseNameList = new ArrayList<HashMap<String, String>>();
        try {
            // Warehouses come from the JSON stored under "warehouses". If it is missing or
            // unparsable, or has no warehouse list, the exception is caught and filling the picker
            // list stops.
            ClientEmp client = FastJsonUtils.getSingleBean(sp.getString("warehouses", ""), ClientEmp.class);
            for (SimpleWarehouse sub : client.getWarehouses()) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Each entry uses the keys "id" and "name", the same keys read back from the
                // picker's result in onActivityResult.
                map.put("id", sub.getWarehouseId());
                map.put("name", sub.getWarehouseName());
                warehouseNameList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                // Back finishes without setResult, so the caller sees no result code 1 and keeps
                // its filter.
                finish();
                break;
            case R.id.clear_ll:
                warehouseET.setText("");
                warehouseId="";
                break;
            case R.id.right:
                Intent intent = new Intent();
                intent.putExtra("warehouseId",warehouseId);
                // The name sent back is whatever the box shows, which may still be the caller's
                // original name if nothing was picked.
                intent.putExtra("warehouseName", warehouseET.getText().toString());
                setResult(1, intent);
                finish();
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
        // When the picker gives back no intent, the previous choice stays untouched.
        if (intent == null) {
            return;
        }
       if (requestCode == WAREHOUSE_REQUEST) {
            Bundle bundle = intent.getExtras();
            warehouseId = bundle.getString("id");
            warehouseET.setText(bundle.getString("name"));
        }
    }
}
