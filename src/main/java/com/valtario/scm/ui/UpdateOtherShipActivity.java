/*
 * Edits an existing outbound order of the "other shipment" kind, which arrives in the intent
 * together with its line items, and then saves or deletes it through HTTP calls. initView fills
 * the form from the loaded order and starts the fetch of business types. onClick opens pickers for
 * each field under its own request code, and onActivityResult writes each picker's result into the
 * matching field. request checks the form, copies the field values back onto the same OtherShip
 * object and posts it. onSuccess and onError receive every network reply and tell them apart by
 * the request path.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.common.bean.DictItem;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OtherShipPartListAdapter;
import com.valtario.scm.bean.OtherShip;
import com.valtario.scm.bean.OtherShipPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他出库单修改<br/>
 *
 */
public class UpdateOtherShipActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    private SubListView listView;
    private TextView priceSumTv;
    private String unitId;
    private String assistantId;
    /**
     * Request codes that onActivityResult uses to tell which picker returned; each value is
     * distinct, including BUSINESS_TYPE, UNIT_TYPE and UNIT further down.
     */
    private static final int WAREHOUSE_OUT_REQUESTCODE = 100;
    private static final int CUSTOMER_REQUESTCODE = 200;
    private static final int AREA_REQUESTCODE = 300;
    private static final int ADDGOODS_REQUESTCODE = 400;
    private static final int UPDATEGOOD_REQUESTCODE = 500;
    private static final int EMP_REQUESTCODE = 600;
    private static final int ORG_REQUESTCODE = 700;
    private static final int ADDRESS_REQUEST = 900;
    private OtherShipPartListAdapter adapter;
    /**
     * Line items shown in the list and sent on save; the adapter is built over this same list, so
     * changes to it are followed by notifyDataSetChanged or by a new adapter.
     */
    private ArrayList<OtherShipPart> goodsList;
    private String outWarehouseId;
    private EditText outWarehouseET;
    private OtherShip otherShip;
    private EditText areaET;
    private EditText customerET;
    private EditText orderDateET;
    private EditText remarkET;
    private EditText assistantET;
    private EditText businessTypeET;
    private EditText unitTypeET;
    private EditText unitET;
    private String unitTypeId;
    private String receiptAddress;
    private TextView receiptNameTV;
    private TextView receiptPhoneTV;
    private TextView receiptAddressTV;
    private String businessTypeId;
    /**
     * Lists of maps with "id" and "name" keys, the form SelectActivity receives as its "list"
     * extra; a picker sends back the chosen entry's "id" and "name".
     */
    private ArrayList<HashMap<String, String>> areaNameList;
    private ArrayList<HashMap<String, String>> businessTypeList;
    private ArrayList<HashMap<String, String>> unitTypeList;
    /**
     * Whether the line being edited was added on this screen; set when a row is tapped and read
     * when its edit screen returns.
     */
    private Boolean isNewAdd = false;
    /**
     * Position of the tapped row, used later to replace or remove that row; -1 until a row is
     * tapped.
     */
    private int orderPartPos = -1;
    private EditText deliveryDate;
    private String assistant1;
    private String orgId;
    private String orgName;
    private EditText orgET;

    private static final int BUSINESS_TYPE = 1000;
    private static final int UNIT_TYPE = 1100;
    private static final int UNIT = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress dialog is created before initView because initView ends with a network call
        // whose reply cancels it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_othership_activity);
        progressUtils = new ProgressUtils(this);
        initView();
    }

    /**
     * Requires the "otherShip" extra, since its getters are called without a null check; the
     * "goodsList" extra may be absent.
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setImageResource(R.drawable.save_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_qtck));
        otherShip = (OtherShip) getIntent().getSerializableExtra("otherShip");
        goodsList = (ArrayList<OtherShipPart>) getIntent().getSerializableExtra("goodsList");
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        outWarehouseET = (EditText) findViewById(R.id.warehouse_et);
        customerET = (EditText) findViewById(R.id.customer_et);
        outWarehouseET.setOnClickListener(this);
        customerET.setOnClickListener(this);
        // 出库仓库
        outWarehouseET.setText(otherShip.getWarehouseName());
        outWarehouseId = otherShip.getWarehouseId();

        // 客户
        customerET.setText(otherShip.getBuyerName());
        // The buyer sent on save comes from unitId, which starts from the loaded order and changes
        // with the UNIT selection. customerId is kept apart from it.
        customerId = otherShip.getBuyerId();

        orderDateET = (EditText) findViewById(R.id.order_time_et);
        orderDateET.setText(Utils.getDate(otherShip.getOrderDate(),"yyyy-MM-dd"));

        assistantET = (EditText) findViewById(R.id.assistant_et);
        assistantET.setOnClickListener(this);
        orgET = (EditText) findViewById(R.id.org_et);
        orgET.setOnClickListener(this);

        deliveryDate = (EditText) findViewById(R.id.delivery_time_et);
        // The helper is built with the delivery-date field and is not stored; the order-date field
        // below gets its own helper the same way.
        new DatePickDialogUtil(this, deliveryDate);

        assistant1 = otherShip.getAssistant1();
        assistantId = otherShip.getAssistantId();
        orgId = otherShip.getOrgId();
        orgName = otherShip.getOrgName();
        deliveryDate.setText(Utils.getDate(otherShip.getRequireArriveDate(),"yyyy-MM-dd"));
        orgET.setText(orgName);
        assistantET.setText(assistant1);
        // 计划出库时间
        new DatePickDialogUtil(this, orderDateET);

        // 出库产品明细
        listView = (SubListView) findViewById(R.id.list);
        findViewById(R.id.addgoods_rl).setOnClickListener(this);
        businessTypeET = (EditText) findViewById(R.id.business_typer_et);
        businessTypeET.setOnClickListener(this);
        unitTypeET = (EditText) findViewById(R.id.unit_type_et);
        unitTypeET.setOnClickListener(this);
        unitET = (EditText) findViewById(R.id.unit_et);
        unitET.setOnClickListener(this);
        unitTypeList = new ArrayList<>();
        // Two parallel resource arrays are paired by index, so entry i of UnitType_id goes with
        // entry i of UnitType; the loop runs over the id array's length.
        String[] unitTypeNames = getResources().getStringArray(R.array.UnitType);
        String[] unitTypeIds = getResources().getStringArray(R.array.UnitType_id);
        for (int i = 0; i < unitTypeIds.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", unitTypeIds[i]);
            map.put("name", unitTypeNames[i]);
            unitTypeList.add(map);
        }
        businessTypeET.setText(otherShip.getBusinessType());
        businessTypeId = otherShip.getBusinessType();
        // Turns the stored trader type into a label: "10" shows 经销商 and "20" shows 客户. Any other
        // value leaves the field blank, while unitTypeId still keeps the raw value.
        if (!Utils.isEmpty(otherShip.getTraderType()) && otherShip.getTraderType().equals("10")) {
            unitTypeET.setText("经销商");
        } else if (!Utils.isEmpty(otherShip.getTraderType()) && otherShip.getTraderType().equals("20")) {
            unitTypeET.setText("客户");
        }
        unitET.setText(otherShip.getBuyerName());
        unitId = otherShip.getBuyerId();
        unitTypeId = otherShip.getTraderType();

        receiptNameTV = (TextView) findViewById(R.id.receipt_contact_tv);

        receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);

        receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);

        // If any of the receiver's name, phone or address is empty, the filled receiver block is
        // hidden and the add-receiver prompt is shown instead; the address picker result reverses
        // this.
        if (TextUtils.isEmpty(otherShip.getReceiverName()) || TextUtils.isEmpty(otherShip.getReceiverPhone()) || TextUtils.isEmpty(otherShip.getReceiverAddress())) {

            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        } else {
            receiptNameTV.setText(otherShip.getReceiverName());
            receiptPhoneTV.setText(otherShip.getReceiverPhone());
            receiptAddressTV.setText(otherShip.getReceiverAddress().replace(",", ""));
            // The raw address is kept with its commas for saving, while the display copy above has
            // them removed.
            receiptAddress = otherShip.getReceiverAddress();
        }


        findViewById(R.id.receipt_info_ll).setOnClickListener(this);


        // 收货地区
        areaET = (EditText) findViewById(R.id.delivery_area_et);
        areaET.setText(otherShip.getReceiveArea());
        areaET.setOnClickListener(this);
        areaNameList = new ArrayList<HashMap<String, String>>();
        // The area choices come from the local database only if the region table exists; otherwise
        // the picker gets an empty list.
        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
            areaNameList = DatabaseManager.getInstance().findReceiveArea();
        }

        // 备注
        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(otherShip.getRemark());
        // With no line items passed in, setup stops here. No adapter, row click, delete button or
        // business-type fetch is set up, so businessTypeList stays null.
        if (goodsList == null) {
            return;
        }
        for (int i = 0, length = goodsList.size(); i < length; i++) {
            OtherShipPart otherShipPart = goodsList.get(i);
            // Lines loaded from the order are marked as not new, so deleting one later goes
            // through the server instead of only the local list.
            otherShipPart.setIsNewAdd(false);
        }
        adapter = new OtherShipPartListAdapter(getApplicationContext(), goodsList);
        listView.setAdapter(adapter);
        getTransferSum();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and new flag are stored so onActivityResult can apply the edit
                // screen's result to the right row.
                isNewAdd = goodsList.get(position).getIsNewAdd();
                orderPartPos = position;
                Intent intent = new Intent(getApplicationContext(), UpdateOtherShipPartActivity.class);
                intent.putExtra("warehouseId", outWarehouseId);
                intent.putExtra("otherShipPart", goodsList.get(position));
                intent.putExtra("orderNo", otherShip.getId());
                startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
            }
        });
        findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        // Runs last so the business-type list loads in the background after the form is filled.
        businessType();
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and stops the save.
     * They cover warehouse, trading unit, at least one line, and the receiver's name, phone and
     * address, and the phone must also pass the mobile-number check.
     */
    private void request() {
        // 验证基本信息
        if (TextUtils.isEmpty(outWarehouseET.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.warehouse_no_empty), false);
            return;
        }

        if (TextUtils.isEmpty(unitET.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.chose_unit), false);
            return;
        }
        if (goodsList == null || goodsList.size() == 0) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
            return;
        }
        if (Utils.isEmpty(receiptNameTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull), false);
            return;
        }
        if (Utils.isEmpty(receiptPhoneTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull), false);
            return;
        }
        if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull), false);
            return;
        }
        if (!Utils.isEmpty(receiptPhoneTV.getText().toString()) && (!CheckType.isMobileNO(receiptPhoneTV.getText().toString()))) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.phoneNo_notright), false);
            return;
        }
        // Copies the screen state back onto the loaded order. businessTypeId starts from the
        // loaded order, so an untouched field sends its current value.
        otherShip.setWarehouseId(outWarehouseId);
        otherShip.setWarehouseName(outWarehouseET.getText().toString());
        otherShip.setBuyerId(unitId);
        otherShip.setBuyerName(unitET.getText().toString());
        otherShip.setTraderType(unitTypeId);

        otherShip.setBusinessType(businessTypeId);
        // Dates are parsed back from the field text; both date fields were filled in the
        // yyyy-MM-dd format.
        otherShip.setOrderDate(Utils.getDate(orderDateET.getText().toString()));
        otherShip.setReceiveArea(areaET.getText().toString());
        otherShip.setReceiverAddress(receiptAddress);
        otherShip.setReceiverName(receiptNameTV.getText().toString().trim());
        otherShip.setReceiverPhone(receiptPhoneTV.getText().toString().trim());
        otherShip.setRemark(remarkET.getText().toString().trim());
        otherShip.setOtherShipParts(goodsList);
        otherShip.setAssistant1(assistant1);
        otherShip.setAssistantId(assistantId);
        otherShip.setOrgId(orgId);
        otherShip.setOrgName(orgName);
        otherShip.setRequireArriveDate(Utils.getDate(deliveryDate.getText().toString()));
        progressUtils.show();
        Log.i("OTHERSHIP_UPDATE", JSON.toJSONString(otherShip));
        // The whole order, line items included, is serialized to JSON and posted; the update
        // branch of onSuccess closes the screen.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(otherShip), "/eidpws/scm/otherShip/update");
    }

    /**
     * Set from the loaded order and from the customer picker; request does not read it.
     */
    private String customerId;

    /**
     * The reply is turned into businessTypeList in onSuccess; until it arrives, the business-type
     * picker is given a null list.
     */
    private void businessType() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/OTHER_SHIP/find");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                // Back opens the shared confirm dialog instead of closing at once; onBackPressed
                // does the same.
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.right:
                request();
                break;
            case R.id.warehouse_et:
                intent = new Intent(getApplicationContext(), WarehouseActivity.class);
                startActivityForResult(intent, WAREHOUSE_OUT_REQUESTCODE);
                break;
            case R.id.customer_et:

                intent = new Intent(getApplicationContext(), SelectCustomerActivity.class);

                startActivityForResult(intent, CUSTOMER_REQUESTCODE);
                break;
            case R.id.delivery_area_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", areaNameList);
                startActivityForResult(intent, AREA_REQUESTCODE);
                break;

            case R.id.addgoods_rl:
                intent = new Intent(getApplicationContext(), AddOtherShipPartListActivity.class);
                intent.putExtra("warehouseId", outWarehouseId);
                startActivityForResult(intent, ADDGOODS_REQUESTCODE);
                break;
            case R.id.assistant_et:
                intent = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(intent, EMP_REQUESTCODE);
                break;
            case R.id.org_et:
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, ORG_REQUESTCODE);
                break;
            case R.id.receipt_info_ll:
                intent = new Intent(getApplicationContext(), AddressActivty.class);
                intent.putExtra("receiptName", receiptNameTV.getText().toString().trim());
                intent.putExtra("receiptPhone", receiptPhoneTV.getText().toString().trim());
                intent.putExtra("receiptAddress", receiptAddress);
                startActivityForResult(intent, ADDRESS_REQUEST);
                break;
            case R.id.business_typer_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", businessTypeList);
                startActivityForResult(intent, BUSINESS_TYPE);
                break;
            case R.id.unit_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", unitTypeList);
                startActivityForResult(intent, UNIT_TYPE);
                break;
            case R.id.unit_et:
                // The unit picker needs a unit type first, because the chosen type's id is passed
                // to it to filter the units.
                if (Utils.isEmpty(unitTypeET.getText().toString())) {
                    Utils.makeEventToast(this, "请先选择往来单位类型", false);
                    return;
                }
                intent = new Intent(getApplicationContext(), SelectUnitActivity.class);
                intent.putExtra("unitTypeId", unitTypeId);
                startActivityForResult(intent, UNIT);
                break;
            case R.id.delete_btn:
                // Deleting the whole order asks for confirmation first; only the positive button
                // sends the request.
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.sure_delete_order))
                        .setPositiveButton(getString(R.string.sure),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // A new progress dialog is created for the delete,
                                        // replacing the one made in onCreate.
                                        progressUtils = new ProgressUtils(UpdateOtherShipActivity.this);
                                        progressUtils.show();
                                        // The path is passed as a base and an id-plus-"/delete"
                                        // suffix. onSuccess matches this reply on the base
                                        // "/eidpws/scm/otherShip/" alone, which keeps it apart
                                        // from the update path.
                                        MarketAPI.getRequest(getApplicationContext(), UpdateOtherShipActivity.this, "/eidpws/scm/otherShip/", otherShip.getId() + "/delete");
                                    }
                                }).setNegativeButton(
                        getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result returns no intent, and every field then keeps its
        // value.
        if (data == null) {
            return;
        }
        String warehouseName;
        Bundle bundle;
        if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {
            bundle = data.getExtras();
            outWarehouseId = bundle.getString("warehouseId");
            warehouseName = bundle.getString("warehouseName");
            outWarehouseET.setText(warehouseName);
        } else if (requestCode == AREA_REQUESTCODE) {
            bundle = data.getExtras();
            areaET.setText(bundle.getString("name"));
        } else if (requestCode == CUSTOMER_REQUESTCODE) {
            bundle = data.getExtras();
            customerId = bundle.getString("customerId");
            customerET.setText(bundle.getString("customerName"));
            // Choosing a customer overwrites the receiver name, phone, address and area with the
            // customer's contact data. The visibility of the receiver block is not changed here.
            receiptAddressTV.setText(bundle.getString("address").replace(",", ""));
            receiptNameTV.setText(bundle.getString("linkman"));
            receiptPhoneTV.setText(bundle.getString("phone"));
            receiptAddress = bundle.getString("address");
            areaET.setText(bundle.getString("areaName"));
        } else if (requestCode == ADDGOODS_REQUESTCODE) {
            // New items from the add screen are marked as new so that removing one later only
            // edits the local list. They are appended to the list, which is created if the order
            // had none, and a fresh adapter is set.
            ArrayList<OtherShipPart> selectGoodsList = (ArrayList<OtherShipPart>) data.getSerializableExtra("otherShipParts");
            int length = selectGoodsList.size();
            for (int i = 0; i < length; i++) {
                OtherShipPart part = selectGoodsList.get(i);

                part.setIsNewAdd(true);

            }
            if (goodsList == null) {
                goodsList = new ArrayList<>();
            }
            goodsList.addAll(selectGoodsList);
            adapter = new OtherShipPartListAdapter(getApplicationContext(), goodsList);
            listView.setAdapter(adapter);
            getTransferSum();
        } else if (requestCode == UPDATEGOOD_REQUESTCODE && resultCode == 100) {
            OtherShipPart otherShipPart = (OtherShipPart) data.getSerializableExtra("otherShipPart");
            String type = data.getStringExtra("type");
            if ("update".equals(type)) {// 更新
                // The returned copy replaces the item at the stored position, because the edit
                // screen works on a serialized copy rather than the list element.
                goodsList.set(orderPartPos, otherShipPart);
                adapter.notifyDataSetChanged();
                getTransferSum();
            } else {
                // A row added on this screen, or one whose flag is null, is dropped locally at
                // once. A row loaded from the server is deleted remotely and removed only when the
                // reply confirms it.
                if (isNewAdd == null || isNewAdd) {
                    goodsList.remove(orderPartPos);
                    adapter.notifyDataSetChanged();
                    if (goodsList.size() <= 0) {
                        // When the last row is gone the goods block is hidden instead of showing a
                        // total of zero; getTransferSum would show it again.
                        findViewById(R.id.goods_ll).setVisibility(View.GONE);
                    } else {
                        getTransferSum();
                    }
                } else {
                    delProduct(otherShipPart.getId());
                }
            }

        } else if (requestCode == EMP_REQUESTCODE) {
            bundle = data.getExtras();
            // Choosing an employee also sets the organization to that employee's own, overwriting
            // any organization picked before.
            assistantId = bundle.getString("empId");
            assistant1 = bundle.getString("empName");
            orgId = bundle.getString("empOrgId");
            orgName = bundle.getString("empOrgName");
            assistantET.setText(assistant1);
            orgET.setText(orgName);
        } else if (requestCode == ORG_REQUESTCODE) {
            bundle = data.getExtras();
            orgId = bundle.getString("orgId");
            orgName = bundle.getString("orgName");
            orgET.setText(orgName);
        }

        // The address screen's result sets all three receiver fields and shows the filled block in
        // place of the add prompt. This is the only path that reveals it after initView hid it.
        if (requestCode == ADDRESS_REQUEST && data != null) {
            Bundle bundle1 = data.getExtras();
            receiptNameTV.setText(bundle1.getString("receiptName"));
            receiptPhoneTV.setText(bundle1.getString("receiptPhone"));
            receiptAddressTV.setText(bundle1.getString("receiptAddress").replace(",", ""));
            receiptAddress = bundle1.getString("receiptAddress");
            findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
        }
        // A second chain checked after the first; the request codes do not overlap, so at most one
        // branch of each chain runs.
        if (requestCode == BUSINESS_TYPE) {
            bundle = data.getExtras();
            businessTypeId = bundle.getString("id");
            businessTypeET.setText(bundle.getString("name"));
        } else if (requestCode == UNIT_TYPE) {
            bundle = data.getExtras();
            unitTypeId = bundle.getString("id");
            unitTypeET.setText(bundle.getString("name"));
        } else if (requestCode == UNIT) {
            bundle = data.getExtras();
            unitId = bundle.getString("id");
            unitET.setText(bundle.getString("name"));
        }
    }

    /**
     * The part's server id goes in the path. The reply is matched on the base path in onSuccess,
     * which removes the row at orderPartPos.
     */
    private void delProduct(String otherShipPartId) {
        progressUtils.show();
        MarketAPI.getRequest(getApplicationContext(), this,
                "/eidpws/scm/otherShipPart/", otherShipPartId + "/delete");
    }

    /**
     * Adds price times planned quantity for each line as a double and shows it after the total
     * label, then makes the goods block visible. For example, 12.5 × 4 plus 3 × 2 gives 56.0,
     * shown as the label followed by "56.0".
     */
    private void getTransferSum() {
        Double sum = 0.00;
        for (OtherShipPart part : goodsList) {
            sum += Utils.getDouble(part.getUnitPrice().multiply(part.getQtyPlan()));
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.total_money) + sum);

    }

    @Override
    public void onBackPressed() {
        // Pressing back shows the same confirm dialog as the back button rather than finishing the
        // activity.
        DialogFactory.newPromptDailog(this).show();
    }

    @Override
    public void onSuccess(String requestURI, Object result)
            throws JSONException, Exception {
        // Every reply first closes the progress dialog; the null check covers replies that arrive
        // when no dialog was made.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        JSONObject obj;
        if ("/eidpws/scm/otherShip/update".equals(requestURI)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.update_order_success), false);
            Intent intent = new Intent();
            // The order returned by the server, not the local copy, goes back to the caller under
            // result code 100.
            OtherShip asnOrder = FastJsonUtils.getSingleBean(result.toString(), OtherShip.class);
            intent.putExtra("otherShip", asnOrder);
            setResult(100, intent);
            finish();
        } else if ("/eidpws/scm/otherShipPart/".equals(requestURI)) {// 删除单个出库产品明细
            // Success is judged by the reply text containing "true". On any other reply the row
            // stays in the list.
            if (result.toString().contains("true")) {
                goodsList.remove(orderPartPos);
                adapter.notifyDataSetChanged();
                if (goodsList.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getTransferSum();
                }
            }
        } else if ("/eidpws/scm/otherShip/".equals(requestURI)) {//删除出库单
            // The delete reply is JSON with "msg" and "status". The message is always shown, but
            // the screen closes with result 200 only when the status is true.
            obj = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), obj.getString("msg"), false);
            if (obj.getBoolean("status")) {
                setResult(200);
                finish();
            }
        }
        // A separate if, so the business-type reply is checked even after one of the branches
        // above has handled a reply. Each item's id and text become an "id"/"name" map for the
        // picker.
        if ("/eidpws/system/billType/OTHER_SHIP/find".equals(requestURI)) {
            List<DictItem> businessTyoeNames = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            businessTypeList = new ArrayList<>();
            for (int i = 0; i < businessTyoeNames.size(); i++) {
                HashMap<String, String> businessTypeMap = new HashMap<>();
                businessTypeMap.put("id", businessTyoeNames.get(i).getId());
                businessTypeMap.put("name", businessTyoeNames.get(i).getText());
                businessTypeList.add(businessTypeMap);
            }
        }
    }

    @Override
    public void onError(String requestURI, int status, String errorMsg) {
        // Any failure closes the progress dialog so the screen does not stay blocked. The current
        // screen state is left unchanged.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Log.i("lvjie", status + "    " + errorMsg);
        // The barcode-lookup path gets a fixed no-product message, and every other failed request
        // shows the server's error text.
        if ("/eidpws/findGoodsByBarcode".equals(requestURI)) {
            Utils.makeEventToast(MyApplication.myApp, getString(R.string.no_product), false);
        } else {
            Utils.makeEventToast(MyApplication.myApp, errorMsg, false);
        }
    }


}
