/*
 * Shows a filterable list of warehouses and returns the picked one to the caller with result code
 * 10, as "warehouseId", "warehouseName" and "simpleWarehouse" extras. The list comes from the
 * "list" extra. If that extra is absent or the "type" extra is "addInventory", the list is read
 * from the local warehouse_tab table, and when that yields nothing it is fetched from the server
 * in onSuccess. Every path that fills the list also indexes it in simpleWarehouseHashMap, which
 * the item click uses to find the full warehouse object.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.AreaMapActivity;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.WarehouseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仓库/地址选择器
 *
 */
public class WarehouseActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    /**
     * Full, unfiltered list, replaced by the intent extra, the database or the server reply;
     * filterData always searches this list, not what the adapter currently shows.
     */
    private ArrayList<SimpleWarehouse> list = new ArrayList<SimpleWarehouse>();
    private ListView listview;
    private WarehouseAdapter adapter;

    /**
     * Keyed by getId, or by getWarehouseId when getId is empty; a later warehouse with the same
     * key replaces an earlier one.
     */
    private HashMap<String, SimpleWarehouse> simpleWarehouseHashMap = new HashMap<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.warehouseName));
        findViewById(R.id.nav_btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.header).setBackgroundResource(R.color.title_bg);
        listview = (ListView) findViewById(R.id.listview);
        list = (ArrayList<SimpleWarehouse>) this.getIntent().getSerializableExtra("list");

        String type = getIntent().getStringExtra("type");
        // With type "addInventory", a passed list is ignored and the database or server path is
        // taken.
        if (list != null && !"addInventory".equals(type)) {
            if (list.size() > 0) {
                for (SimpleWarehouse simpleWarehouse : list) {
                    simpleWarehouseHashMap.put(TextUtils.isEmpty(simpleWarehouse.getId()) ? simpleWarehouse.getWarehouseId() :
                            simpleWarehouse.getId(), simpleWarehouse);

                }

                adapter = new WarehouseAdapter(this, list);
                listview.setAdapter(adapter);

                // Only when asked for does a map button appear, opening AreaMapActivity with the
                // whole list.
                Boolean showLocation = getIntent().getBooleanExtra("showLocation", false);
                if (showLocation){
                    ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
                    right.setVisibility(View.VISIBLE);
                    right.setImageResource(R.drawable.location_btn_sel);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), AreaMapActivity.class);
                            intent.putExtra("list",list);
                            startActivity(intent);
                        }
                    });

                }


            } else {

                // No adapter is created here, so filterData returns early for an empty passed
                // list.
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            }
        } else { //放在数据库中

            // The table is checked first; if it is missing, list stays as read from the intent,
            // possibly null, and the null check below sends the server request.
            if (DatabaseManager.getInstance().tableIsExist("warehouse_tab")) {
                list = DatabaseManager.getInstance().findAllWarehouse();
            }
            if (list == null || list.size() <= 0) { //从站点获取
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // The progress dialog, a field inherited from BaseActivity, is closed by both
                // onSuccess and onError.
                MarketAPI.getRequest(this.getApplicationContext(), this, "/eidpws/base/warehouse/findAll", "?lastSyncTimestamp=" + 0);
            } else {
                for (SimpleWarehouse simpleWarehouse : list) {
                    simpleWarehouseHashMap.put(TextUtils.isEmpty(simpleWarehouse.getId()) ? simpleWarehouse.getWarehouseId() :
                            simpleWarehouse.getId(), simpleWarehouse);

                }

                adapter = new WarehouseAdapter(this, list);
                listview.setAdapter(adapter);
            }


        }



        // The id is read from the row's areaId view rather than by position, so a click on a
        // filtered list still returns the right row. The map entry is found only when that text
        // equals one of the keys built above; otherwise the "simpleWarehouse" extra is null.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                TextView areaId = (TextView) view.findViewById(R.id.areaId);
                TextView areaName = (TextView) view.findViewById(R.id.areaName);
                intent.putExtra("warehouseId", areaId.getText().toString());
                intent.putExtra("warehouseName", areaName.getText().toString());
                intent.putExtra("simpleWarehouse", (Serializable) simpleWarehouseHashMap.get(areaId.getText().toString()));

                setResult(10, intent);
                finish();
            }
        });
        ClearEditText editText = (ClearEditText) findViewById(R.id.filter_edit);
        editText.setHint(getString(R.string.warehouse_name));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString()); //输入框过滤数据
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * An empty filter gives back the full list. Otherwise a warehouse is kept when its name or
     * warehouseId contains the text as typed or upper-cased, so "ab" matches both "lab" and
     * "AB01".
     */
    private void filterData(String filterStr) {
        if (list == null || adapter == null) {
            return;
        }
        ArrayList<SimpleWarehouse> filterWarehouseList = new ArrayList<SimpleWarehouse>();
        if (TextUtils.isEmpty(filterStr)) {
            filterWarehouseList = list;
        } else {
            filterWarehouseList.clear();
            for (SimpleWarehouse warehouse : list) {
                String name = warehouse.getWarehouseName();
                String id = warehouse.getWarehouseId();
                if (!TextUtils.isEmpty(name) && name.indexOf(filterStr) != -1 || !TextUtils.isEmpty(id) && id.indexOf(filterStr) != -1||!TextUtils.isEmpty(name) && name.indexOf(filterStr.toUpperCase()) != -1 || !TextUtils.isEmpty(id) && id.indexOf(filterStr.toUpperCase()) != -1) {
                    filterWarehouseList.add(warehouse);
                }
            }
        }
        adapter.updateListView(filterWarehouseList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    /**
     * Rebuilds the list, the key map and the adapter from the reply's "data" array. An empty reply
     * shows the info view and leaves no adapter, so filtering does nothing.
     */
    @Override
    public void onSuccess(String action, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        if ("/eidpws/base/warehouse/findAll".equals(action)) {
            JSONObject json = new JSONObject(object.toString());
            String data = json.getString("data");
            list = (ArrayList<SimpleWarehouse>) FastJsonUtils.getBeanList(data, SimpleWarehouse.class);
            if (list != null && list.size() > 0) {
                for (SimpleWarehouse simpleWarehouse : list) {
                    simpleWarehouseHashMap.put(TextUtils.isEmpty(simpleWarehouse.getId()) ? simpleWarehouse.getWarehouseId() :
                            simpleWarehouse.getId(), simpleWarehouse);

                }
                adapter = new WarehouseAdapter(this, list);
                listview.setAdapter(adapter);
            } else {

                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the progress dialog and shows the server's message; the list stays empty.
     */
    @Override
    public void onError(String action, int errorCode, String errorMessage) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Utils.makeEventToast(getApplicationContext(), errorMessage, true);
    }
}
