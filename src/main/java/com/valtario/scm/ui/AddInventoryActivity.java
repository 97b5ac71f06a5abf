/*
 * Creates a new stock-count header and then hands it to the part-entry screen. At start the
 * warehouse list is requested from the server, goods categories are read from the local database,
 * and stock types are built from two string arrays. The first warehouse and the first stock type
 * become the defaults. Each selector opens a picker activity under its own request code, and
 * onActivityResult stores the returned id and name. After a confirmation dialog, save posts the
 * header as JSON. When that succeeds, SaveInventoryPartActivity opens with the returned record,
 * and once it returns this screen closes with result 1.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DateTimePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.StockInventory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 描述：新建盘点
 */
public class AddInventoryActivity extends BaseActivity implements
        View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private EditText warehouseET, partNoStartET, partNoEndET, inventoryTimeET;
    private EditText goodsTypeET;
    private ArrayList<HashMap<String, String>> goodsTypeList;
    /**
     * Empty until a category is picked; save sends it as it stands, so an unpicked category goes
     * to the server as an empty id.
     */
    private String goodsTypeId = "";
    private String stockTypeId = "";
    private ArrayList<SimpleWarehouse> simpleWarehouses;
    private EditText stockTypeET;
    /**
     * Request codes that let onActivityResult tell which picker, or the part-entry screen, has
     * returned.
     */
    private final static int GOODTYPE_REQUEST = 100;
    private final static int WAREHOUSE_REQUEST = 200;
    private final static int SAVE_REQUEST = 300;
    private final static int STOCK_TYPE = 400;

    /**
     * Stays null until the warehouse response supplies a default or the user picks one, and save
     * refuses to run while it is null.
     */
    private String warehouseId;

    /**
     * Stock-type choices as id/name maps, the same keys that onActivityResult reads back from the
     * picker.
     */
    private ArrayList<HashMap<String, String>> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_inventory_activity);

        initView();
    }

    private void initView() {

        findViewById(R.id.nav_btn_back).setOnClickListener(this);

        (findViewById(R.id.right)).setVisibility(View.VISIBLE);
        (findViewById(R.id.right)).setOnClickListener(this);

        ((TextView) findViewById(R.id.title))
                .setText(getString(R.string.inventory_save));

        warehouseET = (EditText) findViewById(R.id.inventory_warehouse_et);
        warehouseET.setOnClickListener(this);

        goodsTypeET = (EditText) findViewById(R.id.product_type_et);
        goodsTypeET.setOnClickListener(this);
        // Loaded once here and passed unchanged to the category picker each time it opens.
        goodsTypeList = DatabaseManager.getInstance().findGoodsType();

        partNoStartET = (EditText) findViewById(R.id.partNoStart_et);
        partNoEndET = (EditText) findViewById(R.id.partNoEnd_et);

        stockTypeET = (EditText) findViewById(R.id.stock_type_et);
        stockTypeET.setOnClickListener(this);

        inventoryTimeET = (EditText) findViewById(R.id.inventory_time_et);
        inventoryTimeET.setText(Utils.getCurrentDateTimeNoSecond());
        new DateTimePickDialogUtil(this, inventoryTimeET);

        // Runs asynchronously; the answer arrives in onSuccess or onError, told apart there by
        // this same URL string.
        MarketAPI.getRequest(getApplicationContext(), this,"/eidpws/base/warehouse/findInventoryWarehouse");
        String [] stockTypes = getResources().getStringArray(R.array.STOCK_TYPE);
        String [] stockTypesId = getResources().getStringArray(R.array.STOCK_TYPE_ID);

        itemList = new ArrayList<HashMap<String, String>>();
        // The two arrays are paired by index, so STOCK_TYPE needs at least as many entries as
        // STOCK_TYPE_ID.
        for (int i = 0; i < stockTypesId.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", stockTypesId[i]);
            map.put("name", stockTypes[i]);
            itemList.add(map);
        }
        // The first entry is the default, so the id array must not be empty.
        stockTypeId = itemList.get(0).get("id");
        stockTypeET.setText(itemList.get(0).get("name"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // save runs only from the positive button; cancel just dismisses the dialog.
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.addinventory_tip));
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        save();
                    }
                });
                builder.setNegativeButton(R.string.cancel, dissmissListener);
                builder.create().show();
                break;
            case R.id.product_type_et:// 商品大类
                Intent intent = new Intent(
                        getApplicationContext(),
                        SelectActivity.class);
                intent.putExtra("list", goodsTypeList);
                startActivityForResult(intent, GOODTYPE_REQUEST);
                break;
            case R.id.inventory_warehouse_et:// 盘点仓库
                Intent intent1 = new Intent(getApplicationContext(),WarehouseActivity.class);
                // If the warehouse response has not arrived yet, this list is still null when it
                // is passed.
                intent1.putExtra("list", simpleWarehouses);
                startActivityForResult(intent1, WAREHOUSE_REQUEST);
                break;
            case R.id.stock_type_et:// 盘点类型
                Intent intent2 = new Intent(getApplicationContext(), SelectActivity.class);
                intent2.putExtra("list", itemList);
                startActivityForResult(intent2, STOCK_TYPE);
                break;
        }
    }

    /**
     * 保存盘点单
     */
    private void save() {
        // A warehouse is the only required choice; part number range and category may be blank.
        if (warehouseId == null) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_inventory_warehouse), false);
            return;
        }
        StockInventory stockInventory = new StockInventory();
        stockInventory.setWarehouseId(warehouseId);
        stockInventory.setWarehouseName(warehouseET.getText().toString());
        stockInventory.setGoodsTypeId(goodsTypeId);
        stockInventory.setPartNoEnd(partNoEndET.getText().toString());
        stockInventory.setPartNoStart(partNoStartET.getText().toString());
        stockInventory.setInventoryEmp(sp.getString("empId", ""));
        stockInventory.setInventoryEmpName(sp.getString("empName", ""));
        //TODO 固定为1
        stockInventory.setBlind(true);
        // The field holds a time without seconds, as set by getCurrentDateTimeNoSecond, so ":00"
        // is appended to give a full date-time string. An empty field falls back to the current
        // time, which already has seconds.
        if (!TextUtils.isEmpty(inventoryTimeET.getText().toString())) {
            stockInventory.setInventoryTime(Utils.getDateTime(inventoryTimeET.getText().toString() + ":00"));
        } else {
            stockInventory.setInventoryTime(Utils.getDateTime(Utils.getCurrentDateTime()));
        }
        stockInventory.setStockTypeId(stockTypeId);
        stockInventory.setStockTypeName(stockTypeET.getText().toString());
        // The progress dialog is closed in onSuccess or onError, whichever answers the save.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        MarketAPI.postRequest(getApplicationContext(),this, JSON.toJSONString(stockInventory),
                "/eidpws/scm/stockInventory/save" );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Checked before the null-intent test, so returning from the part-entry screen always
        // closes this screen with result 1, whatever result or data came back.
        if (requestCode == SAVE_REQUEST) {
            setResult(1);
            finish();
        }
        // A picker closed without a choice returns no intent, so the previous selection is kept.
        if (intent == null) {
            return;
        }
        if (requestCode == GOODTYPE_REQUEST) {
            Bundle bundle = intent.getExtras();
            goodsTypeId = bundle.getString("id");
            goodsTypeET.setText(bundle.getString("name"));

        }
        if (requestCode == WAREHOUSE_REQUEST) {
            Bundle bundle = intent.getExtras();
            warehouseId = bundle.getString("warehouseId");
            warehouseET.setText(bundle.getString("warehouseName"));
        }
        if (requestCode == STOCK_TYPE) {
            Bundle bundle = intent.getExtras();
            stockTypeId = bundle.getString("id");
            stockTypeET.setText(bundle.getString("name"));
        }
    }

    /**
     * 获取数据成功回调
     */
    @Override
    public void onSuccess(String url,Object result) throws JSONException, Exception {
        // The warehouse lookup also arrives here; progressUtils is only non-null once a save has
        // started.
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        if("/eidpws/scm/stockInventory/save".equals(url)){
            StockInventory stockInventory = FastJsonUtils.getSingleBean(result.toString(),StockInventory.class);
            // The success toast appends the id that the server gave the new record.
            Utils.makeEventToast(getApplicationContext(), getString(R.string.inventory_save_success) + stockInventory.getId(), false);
            Intent intent = new Intent(getApplicationContext(), SaveInventoryPartActivity.class);
            intent.putExtra("stockInventory", stockInventory);
            startActivityForResult(intent, SAVE_REQUEST);
        }
        else if ("/eidpws/base/warehouse/findInventoryWarehouse".equals(url)) {  //盘点仓库
            simpleWarehouses = (ArrayList<SimpleWarehouse>) FastJsonUtils.getBeanList(result.toString(), SimpleWarehouse.class);
            if(simpleWarehouses != null && simpleWarehouses.size() > 0){
                for (SimpleWarehouse warehouse: simpleWarehouses){
                    // Each warehouse's warehouseId is set from its id before the list is handed to
                    // the warehouse picker.
                    warehouse.setWarehouseId(warehouse.getId());
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("id", warehouse.getId());
                    item.put("name", warehouse.getWarehouseName());
                }
                // The first warehouse becomes the default, so a save can go ahead without opening
                // the picker. With an empty list warehouseId stays null and save shows its prompt.
                warehouseId = simpleWarehouses.get(0).getId();
                warehouseET.setText(simpleWarehouses.get(0).getWarehouseName());
            }

        }
    }

    /**
     * 获取数据失败回调
     */
    @Override
    public void onError(String url,int statusCode,String errorString) {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        // The server's message is shown and the screen stays open, so a failed save can be
        // retried.
        Utils.makeEventToast(getApplicationContext(), errorString, false);
    }

    /**
     * Shared by the confirmation dialog's cancel button; it closes the dialog without saving.
     */
    private DialogInterface.OnClickListener dissmissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            paramDialogInterface.dismiss();
        }
    };
}
