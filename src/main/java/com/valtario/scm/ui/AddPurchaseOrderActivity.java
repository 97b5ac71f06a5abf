/*
 * Lets the user assemble a purchase order and post it to the server. Warehouse, vendor and
 * delivery area come back from picker screens through onActivityResult, and goods come back from a
 * part-list screen. Each goods row can then be edited or removed through its own screen. The
 * result handlers fill the shared state (outWarehouseId, customerId, goodsList, adapter) that
 * request() and getTransferSum() later read. A warehouse must be picked before goods can be added.
 * The save button validates the form and posts it, and a successful reply in onSuccess moves on to
 * the order inquiry screen.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.PurchaseOrderPartListAdapter;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增采购订单
 */
public class AddPurchaseOrderActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    private TextView priceSumTv;
    private EditText outWarehouseET;
    private EditText orderDateET;
    /**
     * Replaced as a whole by each add-goods result; row positions in it double as the offsets in
     * row-edit request codes.
     */
    private ArrayList<PurchaseOrderPart> goodsList;
    private SubListView listView;
    private PurchaseOrderPartListAdapter adapter;
    /**
     * Null until the warehouse picker returns; while null, adding goods is refused.
     */
    private String outWarehouseId;
    /**
     * Vendor id from the vendor picker, sent as the order's vendor; the shown name is kept
     * separately in customerET.
     */
    private String customerId;
    private EditText customerET;
    private EditText deliveryDate;

    private static final int WAREHOUSE_OUT_REQUESTCODE = 100;
    private static final int CUSTOMER_REQUESTCODE = 200;
    private static final int AREA_REQUESTCODE = 300;
    private static final int ADDGOODS_REQUESTCODE = 400;
    /**
     * Row edits launch with this base plus the row position, so the result handler can subtract it
     * to find the row.
     */
    private static final int UPDATEGOOD_REQUESTCODE = 500;
    private static final int EMP_REQUESTCODE = 600;
    private static final int ORG_REQUESTCODE = 700;

    private EditText receiptAddressET;
    private EditText receiptNameET;
    private EditText receiptPhoneET;
    /**
     * Stays empty unless the region table exists locally; it is passed whole to the selection
     * screen.
     */
    private ArrayList<HashMap<String, String>> areaNameList;
    private EditText areaET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_purchaseorder_activity);
        initView();
    }



    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView ivSave = (ImageView) findViewById(R.id.right);
        ivSave.setImageResource(R.drawable.save_btn_sel);
        ivSave.setVisibility(View.VISIBLE);
        ivSave.setOnClickListener(this);

        TextView tittle = (TextView) findViewById(R.id.title);
        tittle.setText(getString(R.string.menu_cgdd));
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);

        outWarehouseET = (EditText) findViewById(R.id.warehouse_et);
        customerET = (EditText) findViewById(R.id.customer_et);

        outWarehouseET.setOnClickListener(this);
        customerET.setOnClickListener(this);

        orderDateET = (EditText) findViewById(R.id.order_time_et);
        // The order date defaults to today and the delivery date to tomorrow; each date helper is
        // bound to its field and not kept.
        orderDateET.setText(Utils.getCurrentDate());

        new DatePickDialogUtil(this, orderDateET);

        goodsList = new ArrayList<PurchaseOrderPart>();
        listView = (SubListView) findViewById(R.id.list);
        findViewById(R.id.addgoods_rl).setOnClickListener(this);

        deliveryDate = (EditText) findViewById(R.id.delivery_time_et);
        new DatePickDialogUtil(this, deliveryDate);
        deliveryDate.setText(Utils.getTomorrowDate());

        receiptAddressET = (EditText) findViewById(R.id.receipt_address_et);
        receiptNameET = (EditText) findViewById(R.id.receipt_contact_et);
        receiptPhoneET = (EditText) findViewById(R.id.receipt_phone_et);
        areaET = (EditText) findViewById(R.id.delivery_area_et);
        areaET.setOnClickListener(this);
        areaNameList = new ArrayList<HashMap<String, String>>();
        // Checking for the table first keeps the area query from running against a database that
        // lacks it.
        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
            areaNameList = DatabaseManager.getInstance().findReceiveArea();
        }
    }

    /**
     * Checks run in order: warehouse, then vendor, then goods. The first failing check shows a
     * toast and returns before any request is sent.
     */
    private void request() {
        if (TextUtils.isEmpty(outWarehouseET.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.warehouse_no_empty), false);
            return;
        }
        if (TextUtils.isEmpty(customerET.getText())) {
            Utils.makeEventToast(getApplicationContext(), "请选择供应商", false);
            return;
        }
        if (goodsList == null || goodsList.size() == 0) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
            return;
        }

        PurchaseOrder purchaseOrder = new PurchaseOrder();
        purchaseOrder.setWarehouseId(outWarehouseId);
        purchaseOrder.setWarehouseName(outWarehouseET.getText().toString());
        purchaseOrder.setVendorId(customerId);
        purchaseOrder.setVendorName(customerET.getText().toString());
        // The order date goes through Utils.getDate, while the delivery date below is parsed with
        // an explicit yyyy-MM-dd pattern.
        purchaseOrder.setOrderDate(Utils.getDate(orderDateET.getText().toString()));
        EditText remarkET = (EditText) findViewById(R.id.remark_et);
        purchaseOrder.setRemark(remarkET.getText().toString().trim());

        purchaseOrder.setPurchaseOrderParts(goodsList);


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // If the delivery text does not parse, the trace is printed, the arrive date is left
        // unset, and the order is still posted.
        try {
            purchaseOrder.setArriveDate(format.parse(deliveryDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The progress dialog is shown here and dismissed in either onSuccess or onError.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The whole order, including the parts list, is serialized to JSON as the body; onSuccess
        // matches on the same URL string.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(purchaseOrder), "/eidpws/scm/purchaseOrder/create");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delivery_area_et:
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", areaNameList);
                startActivityForResult(intent, AREA_REQUESTCODE);
                break;
            case R.id.customer_et:
                intent = new Intent(getApplicationContext(), SelectVendorActivity.class);
                startActivityForResult(intent, CUSTOMER_REQUESTCODE);
                break;
            case R.id.warehouse_et:
                intent = new Intent(getApplicationContext(), WarehouseActivity.class);
                startActivityForResult(intent, WAREHOUSE_OUT_REQUESTCODE);
                break;
            case R.id.addgoods_rl:
                // The warehouse id is passed to the part-list screen, so goods cannot be chosen
                // without it.
                if (outWarehouseId == null) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.warehouse_no_empty), false);
                    return;
                }
                intent = new Intent(getApplicationContext(), AddPurchaseOrderPartListActivity.class);
                intent.putExtra("warehouseId", outWarehouseId);
                // The current list is sent along so the screen opens with earlier choices; its
                // result replaces goodsList.
                intent.putExtra("purchaseOrderParts", goodsList);
                startActivityForResult(intent, ADDGOODS_REQUESTCODE);
                break;
            case R.id.nav_btn_back:
                // Back asks for confirmation instead of finishing, the same as the hardware back
                // key.
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.right:
                request();
                break;
            case R.id.assistant_et:
                intent = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(intent, EMP_REQUESTCODE);
                break;
            case R.id.org_et:
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, ORG_REQUESTCODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result (a picker left without choosing) changes nothing.
        if (data == null) {
            return;
        }
        if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {  //仓库
            Bundle bundle = data.getExtras();
            // The id kept here is what request() sends; the text field only shows the name.
            outWarehouseId = bundle.getString("warehouseId");
            String name = bundle.getString("warehouseName");
            outWarehouseET.setText(name);
            return;
        } else if (requestCode == AREA_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            areaET.setText(bundle.getString("name"));
            return;
        } else if (requestCode == CUSTOMER_REQUESTCODE) {  //供应商
            Bundle bundle = data.getExtras();
            // A vendor pick also prefills the receipt address, contact, phone and area,
            // overwriting whatever was typed there.
            customerId = bundle.getString("customerId");
            customerET.setText(data.getExtras().getString("customerName"));
            receiptAddressET.setText(bundle.getString("address"));
            receiptNameET.setText(bundle.getString("linkman"));
            receiptPhoneET.setText(bundle.getString("phone"));
            areaET.setText(bundle.getString("areaName"));
            return;
        } else if (requestCode == ADDGOODS_REQUESTCODE) {  //添加商品
            // The adapter is rebuilt around the returned list and the total is recomputed.
            goodsList = (ArrayList<PurchaseOrderPart>) data.getSerializableExtra("purchaseOrderParts");
            adapter = new PurchaseOrderPartListAdapter(getApplicationContext(), goodsList, "add");
            listView.setAdapter(adapter);
            getTransferSum();

            // Row clicks open the edit screen with request code 500 plus the position, e.g. row 2
            // launches with 502.
            if (goodsList.size() >= 1) {
            /*
             * 修改资源
             */
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(getApplicationContext(), UpdatePurchaseOrderPartActivity.class);
                        intent.putExtra("purchaseOrderPart", goodsList.get(position));
                        startActivityForResult(intent, position + UPDATEGOOD_REQUESTCODE);
                    }
                });
            }
            return;
        } else if (resultCode == WAREHOUSE_OUT_REQUESTCODE) {  //修改删除商品
            PurchaseOrderPart part = (PurchaseOrderPart) data.getSerializableExtra("purchaseOrderPart");
            String type = data.getStringExtra("type");
            if ("update".equals(type)) {
                goodsList.set(requestCode - UPDATEGOOD_REQUESTCODE, part);
                adapter.notifyDataSetChanged();
                getTransferSum();
            } else {
                goodsList.remove(requestCode - UPDATEGOOD_REQUESTCODE);
                adapter.notifyDataSetChanged();
                // Removing the last row hides the goods section instead of showing a zero total.
                if (goodsList.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getTransferSum();
                }
            }
        }
    }

    /**
     * Sums unit value times planned quantity over goodsList, converting each product to double,
     * then shows the section with the total. E.g. 2.5×4 plus 10×1 gives 20.0 after the total
     * label.
     */
    private void getTransferSum() {
        Double price = 0d;
        for (PurchaseOrderPart part : goodsList) {
            price = price + Utils.getDouble(part.getUnitValue().multiply(part.getQtyPlan()));
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.total_money) + price);
    }

    /**
     * 点击实体返回键
     */
    @Override
    public void onBackPressed() {
        DialogFactory.newPromptDailog(this).show();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {

        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // The server's msg is always shown. Only a true status opens the inquiry list and finishes
        // this form, so back does not return to a submitted order.
        if ("/eidpws/scm/purchaseOrder/create".equals(url)) {
            JSONObject jsonObject = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                Intent intent = new Intent(getApplicationContext(), PurchaseOrderInquiryActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // A failed barcode lookup gets a fixed "no product" message; any other failure shows the
        // error text it came with.
        if ("/eidpws/findGoodsByBarcode".equals(url)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.no_product), false);
            return;
        }
        Utils.makeEventToast(getApplicationContext(), error, false);
    }
}
