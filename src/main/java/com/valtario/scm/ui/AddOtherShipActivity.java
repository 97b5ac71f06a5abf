/*
 * Builds and submits an outbound "other shipment" order form. initView fills defaults from shared
 * preferences (warehouse list, employee and org), loads delivery areas from a local table and
 * requests business types from the server, whose reply fills businessTypeList in onSuccess. Each
 * picker field opens a selection screen with its own request code, and onActivityResult stores the
 * returned id in a field and the name in the view. Goods are edited in child screens, and the
 * order total is recomputed after every change. Saving validates the required fields, serializes
 * an OtherShip to JSON and posts it; a true status opens the shipment list and closes this screen.
 */
package com.valtario.scm.ui;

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
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.defultsetting.DefultSettingManager;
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
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OtherShipPartListAdapter;
import com.valtario.scm.bean.OtherShip;
import com.valtario.scm.bean.OtherShipPart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the network listener and the click listener, so every server reply arrives in
 * onSuccess or onError and every tap arrives in onClick.
 */
public class AddOtherShipActivity extends BaseActivity implements
        ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Request codes tell onActivityResult which picker returned. Every value here is distinct; a
     * reused value would be taken by the first matching branch.
     */
    private final static int WAREHOUSE_OUT_REQUESTCODE = 100;
    private final static int AREA_REQUESTCODE = 300;
    private final static int CUSTOMER_REQUESTCODE = 200;
    private final static int ADDGOODS_REQUESTCODE = 400;
    private final static int UPDATEGOOD_REQUESTCODE = 500;
    private final static int EMP_REQUESTCODE = 600;
    private final static int ORG_REQUESTCODE = 700;
    private final static int BUSINESS_TYPE =1000;//业务类型
    private final static int UNIT_TYPE =1100;//往来单位类型
    private final static int UNIT =1200;//往来单位
    private static final int ADDRESS_REQUEST=900;
    private EditText outWarehouseET;
    private EditText orderDateET;
    private TextView priceSumTv;
    private EditText customerET;
    private SubListView listView;
    private EditText areaET;
    private ArrayList<OtherShipPart> goodsList;
    private ArrayList<HashMap<String, String>> areaNameList;
    /**
     * Ids of the current selections, all null until picked, except outWarehouseId, which starts as
     * the first warehouse, and customerId, which starts from the default settings. unitId,
     * unitTypeId and businessTypeId go into the order as buyer, trader type and business type.
     */
    private String outWarehouseId, businessTypeId, unitId,unitTypeId,customerId;
    /**
     * Lists of maps with "id" and "name" keys, handed to SelectActivity as its "list" extra.
     * businessTypeList stays null until the business-type reply arrives.
     */
    private ArrayList<HashMap<String, String>> warehouseNameList;
    private ArrayList<HashMap<String, String>> businessTypeList;
    private ArrayList<HashMap<String, String>> unitTypeList;

    private OtherShipPartListAdapter adapter;
    /**
     * Index of the goods row opened for editing. A row tap sets it, and it is read when the update
     * screen returns.
     */
    private int pos = -1;
    private EditText businessTypeET;
    private EditText unitTypeET;
    private EditText unitET;
    private TextView receiptNameTV;
    private TextView receiptPhoneTV;
    private TextView receiptAddressTV;
    /**
     * Raw address as returned by the address picker, commas included; this, not the shown text, is
     * sent as receiverAddress, and the address picker or a customer pick sets it.
     */
    private String receiptAddress;
    private EditText assistantET;
    private EditText orgET;
    /**
     * Assistant and org start from the logged-in employee's stored values. An employee pick
     * overwrites all four; an org pick overwrites only the org pair.
     */
    private String assistantId;
    private String orgId;
    private String assistant1;
    private String orgName;
    private EditText deliveryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_othership_activity);
        initView();
        DefultSettingManager defultSettingManager = DefultSettingManager.getSingleInstent();
        try {
            defultSettingManager.Instent(AESCoder.decrypt(sp.getString("USER_NAME", "")));
            customerId = defultSettingManager.setDefultCustomer(customerET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        final ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setImageResource(R.drawable.save_btn_sel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_qtck));
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        outWarehouseET = (EditText) findViewById(R.id.warehouse_et);
        customerET = (EditText) findViewById(R.id.customer_et);
        customerET.setOnClickListener(this);
        orderDateET = (EditText) findViewById(R.id.order_time_et);
        orderDateET.setText(Utils.getCurrentDate());
        // Constructing the helper binds a date picker to the field. The variable is reused later
        // for the delivery-date field.
        DatePickDialogUtil dpd = new DatePickDialogUtil(this, orderDateET);
        goodsList = new ArrayList<OtherShipPart>();
        listView = (SubListView) findViewById(R.id.list);
        findViewById(R.id.addgoods_rl).setOnClickListener(this);

        businessTypeET= (EditText) findViewById(R.id.business_typer_et);
        businessTypeET.setOnClickListener(this);

        unitTypeET = (EditText) findViewById(R.id.unit_type_et);
        unitTypeET.setOnClickListener(this);
        unitET= (EditText) findViewById(R.id.unit_et);
        unitET.setOnClickListener(this);
        // Unit types come from two parallel resource arrays paired by index. The loop is bounded
        // by the id array, so the name array must be at least as long.
        unitTypeList = new ArrayList<HashMap<String, String>>();
        String[] unitName = getResources().getStringArray(R.array.UnitType);
        String[] unitId = getResources().getStringArray(R.array.UnitType_id);
        for (int i = 0 ,len = unitId.length; i < len; i++) {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("id",unitId[i]);
            map.put("name",unitName[i]);
            unitTypeList.add(map);
        }
        assistantET = (EditText) findViewById(R.id.assistant_et);
        orgET = (EditText) findViewById(R.id.org_et);
        deliveryDate = (EditText) findViewById(R.id.delivery_time_et);
        dpd = new DatePickDialogUtil(this, deliveryDate);
        assistantET.setOnClickListener(this);
        orgET.setOnClickListener(this);
        assistant1 = sp.getString("empName", "");
        assistantId = sp.getString("empId", "");
        orgId = sp.getString("orgId", "");
        orgName =sp.getString("orgName", "");
        assistantET.setText(assistant1);
        orgET.setText(orgName);
        deliveryDate.setText(Utils.getTomorrowDate());

        areaET = (EditText) findViewById(R.id.delivery_area_et);
        areaET.setOnClickListener(this);
        areaNameList = new ArrayList<HashMap<String, String>>();
        // Areas are read only when the local region table exists; otherwise the list stays empty
        // and the area picker shows nothing.
        if (DatabaseManager.getInstance().tableIsExist(
                "RegionArea_tab")) {
            areaNameList = DatabaseManager.getInstance().findReceiveArea();
        }
        warehouseNameList = new ArrayList<HashMap<String, String>>();
        // Warehouses are parsed from a JSON string kept in preferences. A missing key yields an
        // empty string, and any parse failure is caught, leaving the list empty.
        try {
            List<SimpleWarehouse> list = FastJsonUtils.getSingleBean(
                    sp.getString("warehouses", ""), ClientEmp.class)
                    .getWarehouses();
            for (SimpleWarehouse warehouse : list) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", warehouse.getWarehouseId());
                map.put("name", warehouse.getWarehouseName());
                warehouseNameList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first warehouse is preselected, and the field becomes clickable only when at least
        // one warehouse exists. With none, request() stops at the warehouse check, and adding
        // goods is blocked because outWarehouseId is null.
        if (warehouseNameList.size() >= 1) {
            outWarehouseId = warehouseNameList.get(0).get("id");
            outWarehouseET.setText(warehouseNameList.get(0).get("name"));
            outWarehouseET.setOnClickListener(this);
        }
        receiptNameTV= (TextView) this.findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV = (TextView) this.findViewById(R.id.receipt_phone_tv);
        receiptAddressTV= (TextView) this.findViewById(R.id.receipt_address_tv);
        // The receipt section starts in its "add" state. The filled rows stay hidden until the
        // address picker returns.
        this.findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
        this.findViewById(R.id.address_rl).setVisibility(View.GONE);
        this.findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        this.findViewById(R.id.receipt_info_ll).setOnClickListener(this);
        // Fired at startup; the reply is handled asynchronously in onSuccess under the same path.
        businessType();
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns without sending
     * anything. By the phone-format check the phone text is known to be non-empty, so only its
     * mobile-number format is tested there.
     */
    private void request() {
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
        if(Utils.isEmpty(receiptNameTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull), false);
            return;
        }
        if(Utils.isEmpty(receiptPhoneTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull), false);
            return;
        }
        if(Utils.isEmpty(receiptAddressTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull), false);
            return;
        }
        if (!Utils.isEmpty(receiptPhoneTV.getText().toString())) {
            if (!CheckType.isMobileNO(receiptPhoneTV.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.phoneNo_notright), false);
                findViewById(R.id.right).setEnabled(true);
                return;
            }
        }
        // Ids come from fields and display names come from the views. The buyer is the chosen
        // trading unit.
        OtherShip otherShip = new OtherShip();
        otherShip.setWarehouseId(outWarehouseId);
        otherShip.setWarehouseName(outWarehouseET.getText().toString());
        otherShip.setBuyerId(unitId);
        otherShip.setBuyerName(unitET.getText().toString());
        otherShip.setTraderType(unitTypeId);
        otherShip.setBusinessType(businessTypeId);
        otherShip.setOrderDate(Utils.getDate(orderDateET.getText().toString()));
        otherShip.setReceiveArea(areaET.getText().toString());
        // The raw picker address, commas included, is sent, not the comma-stripped text shown in
        // receiptAddressTV.
        otherShip.setReceiverAddress(receiptAddress);
        otherShip.setReceiverName(receiptNameTV.getText().toString().trim());
        otherShip.setReceiverPhone(receiptPhoneTV.getText().toString().trim());
        otherShip.setRemark(((EditText) findViewById(R.id.remark_et)).getText().toString().trim());
        otherShip.setOtherShipParts(goodsList);
        otherShip.setAssistant1(assistant1);
        otherShip.setAssistantId(assistantId);
        otherShip.setOrgId(orgId);
        otherShip.setOrgName(orgName);
        // The delivery date is parsed as yyyy-MM-dd. Text that doesn't match leaves
        // requireArriveDate unset, and the order is still posted.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            otherShip.setRequireArriveDate(sim.parse(deliveryDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The progress dialog is closed in onSuccess or onError, whichever reply comes back.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // onSuccess routes the reply by matching this same path.
        MarketAPI.postRequest(getApplicationContext(),
                this, JSON.toJSONString(otherShip), "/eidpws/scm/otherShip/create");
    }

    /**
     * 业务类型列表
     */
    private void businessType() {
        MarketAPI.getRequest(getApplicationContext(),
                this, "/eidpws/system/billType/OTHER_SHIP/find");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.nav_btn_back:
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.warehouse_et:
                intent = new Intent(getApplicationContext(),
                        SelectActivity.class);
                intent.putExtra("list", warehouseNameList);
                startActivityForResult(intent, WAREHOUSE_OUT_REQUESTCODE);
                break;
            case R.id.customer_et:
                intent = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                startActivityForResult(intent, CUSTOMER_REQUESTCODE);
                break;
            case R.id.right:
                request();
                break;
            case R.id.addgoods_rl:
                // The goods picker is scoped to a warehouse, so goods can't be added before one is
                // chosen.
                if (outWarehouseId == null) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.warehouse_no_empty), false);
                    break;
                }
                intent = new Intent(getApplicationContext(), AddOtherShipPartListActivity.class);
                intent.putExtra("warehouseId", outWarehouseId);
                // The current list is passed along, so the child screen starts from the existing
                // lines and returns the full list.
                intent.putExtra("otherShipParts", goodsList);
                startActivityForResult(intent, ADDGOODS_REQUESTCODE);
                break;
            case R.id.delivery_area_et:
                Intent intent1 = new Intent(getApplicationContext(),
                        SelectActivity.class);
                intent1.putExtra("list", areaNameList);
                startActivityForResult(intent1, AREA_REQUESTCODE);
                break;
            case R.id.assistant_et:
                startActivityForResult(new Intent(getApplicationContext(),EmpListActivity.class),EMP_REQUESTCODE);
                break;
            case R.id.org_et:
                startActivityForResult(new Intent(getApplicationContext(),OrgActivity.class),ORG_REQUESTCODE);
                break;
            case R.id.business_typer_et://选择业务类型
                Intent intent2 = new Intent(getApplicationContext(), SelectActivity.class);
                intent2.putExtra("list", businessTypeList);
                startActivityForResult(intent2, BUSINESS_TYPE);
                break;
            case R.id.unit_type_et://往来单位类型
                Intent intent3 = new Intent(getApplicationContext(), SelectActivity.class);
                intent3.putExtra("list", unitTypeList);
                startActivityForResult(intent3, UNIT_TYPE);
                break;
            case R.id.unit_et://往来单位
                // The unit picker is filtered by unitTypeId, so it is blocked while the type field
                // is empty. Returning here has the same effect as breaking.
                if (Utils.isEmpty(unitTypeET.getText().toString())){
                    Utils.makeEventToast(AddOtherShipActivity.this,"请先选择往来单位类型",false);
                    return;
                }
                Intent intent4 = new Intent(getApplicationContext(), SelectUnitActivity.class);
                intent4.putExtra("unitTypeId",unitTypeId);
                startActivityForResult(intent4, UNIT);
                break;
            // Current receiver values are passed so the address screen edits them rather than
            // starting blank.
            case R.id.receipt_info_ll:
                Intent intentEditReceiver=new Intent(getApplicationContext(), AddressActivty.class);
                intentEditReceiver.putExtra("receiptName",receiptNameTV.getText().toString().trim());
                intentEditReceiver.putExtra("receiptPhone",receiptPhoneTV.getText().toString().trim());
                intentEditReceiver.putExtra("receiptAddress",receiptAddress);
                startActivityForResult(intentEditReceiver,ADDRESS_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            outWarehouseId = bundle.getString("id");
            outWarehouseET.setText(bundle.getString("name"));

        } else if (requestCode == AREA_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            areaET.setText(bundle.getString("name"));
        } else if (requestCode == CUSTOMER_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            customerId=bundle.getString("customerId");
            customerET.setText(bundle.getString("customerName"));
            // A customer pick fills the shown receipt fields and area, and receiptAddress too.
            receiptAddressTV.setText(bundle.getString("address"));
            receiptAddress = bundle.getString("address");
            receiptNameTV.setText(bundle.getString("linkman"));
            receiptPhoneTV.setText(bundle.getString("phone"));
            areaET.setText(bundle.getString("areaName"));
        } else if (requestCode == ADDGOODS_REQUESTCODE) {
            // The returned list replaces goodsList wholesale with a fresh adapter. A row-click
            // listener is attached only when the list has at least one line.
            goodsList = (ArrayList<OtherShipPart>)data.getSerializableExtra("otherShipParts");
            adapter = new OtherShipPartListAdapter(getApplicationContext(), goodsList);
            listView.setAdapter(adapter);
            getTransferSum();
            if (goodsList.size() >= 1) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped position is remembered so the update result knows which row
                        // to change.
                        pos = position;
                        Intent intent = new Intent(getApplicationContext(), UpdateOtherShipPartActivity.class);
                        intent.putExtra("warehouseId",outWarehouseId);
                        intent.putExtra("otherShipPart", goodsList.get(position));
                        startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
                    }
                });
            }
        } else if (requestCode == UPDATEGOOD_REQUESTCODE && resultCode == 100) {
            OtherShipPart otherShipPart = (OtherShipPart) data
                    .getSerializableExtra("otherShipPart");
            String type = data.getStringExtra("type");
            // The adapter wraps the same goodsList object, so changing the list and notifying
            // refreshes the rows. "update" replaces the row at pos; any other type removes it. For
            // example, with three lines, tapping row 1 and returning a delete leaves two lines,
            // the old row 2 shifts to index 1, and the total is recomputed.
            if ("update".equals(type)) {
                goodsList.set(pos, otherShipPart);
                adapter.notifyDataSetChanged();
                getTransferSum();
            } else {
                goodsList.remove(pos);
                adapter.notifyDataSetChanged();
                getTransferSum();
            }
        } else if (requestCode == EMP_REQUESTCODE){
          Bundle  bundle = data.getExtras();
            assistantId =  bundle.getString("empId");
            assistant1 =  bundle.getString("empName");
            // Picking an employee also moves the org to that employee's org.
            orgId=  bundle.getString("empOrgId");
            orgName=  bundle.getString("empOrgName");
            assistantET.setText(assistant1);
            orgET.setText(orgName);
        }else if (requestCode==ORG_REQUESTCODE){
            Bundle  bundle = data.getExtras();
            orgId =  bundle.getString("orgId");
            orgName =  bundle.getString("orgName");
            orgET.setText(orgName);
        }else if (requestCode==ADDRESS_REQUEST){
            Bundle bundle=data.getExtras();
            receiptNameTV.setText(bundle.getString("receiptName"));
            receiptPhoneTV.setText(bundle.getString("receiptPhone"));
            // Commas are stripped only for display: for example, "A,B,C" is shown as "ABC" while
            // receiptAddress keeps the commas. The section then switches to its filled state.
            receiptAddressTV.setText(bundle.getString("receiptAddress").replace(",",""));
            receiptAddress=bundle.getString("receiptAddress");
            this.findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
            this.findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
            this.findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
        }
        // A second chain, separate from the first. Because all codes are distinct, at most one
        // branch across both chains runs.
        if (requestCode == BUSINESS_TYPE) {
            Bundle bundle = data.getExtras();
            businessTypeId = bundle.getString("id");
            businessTypeET.setText(bundle.getString("name"));
        }else if (requestCode==UNIT_TYPE){
            Bundle bundle = data.getExtras();
            unitTypeId = bundle.getString("id");
            unitTypeET.setText(bundle.getString("name"));
        }else if (requestCode==UNIT){
            Bundle bundle = data.getExtras();
            unitId = bundle.getString("id");
            unitET.setText(bundle.getString("name"));
        }

    }
    /**
     * Multiplies each line's unit price by its planned quantity, converts the product with
     * Utils.getDouble and adds it to a double. For example, lines of 2.5×4 and 1×3 show 13.0 after
     * the total label. An empty list hides the goods section and leaves the old total text in
     * place.
     */
    private void getTransferSum(){
        double sum = 0;
        if(goodsList.size()<=0){
            findViewById(R.id.goods_ll).setVisibility(View.GONE);
            return;
        }
        for (OtherShipPart  part : goodsList) {
            sum += Utils.getDouble(part.getUnitPrice().multiply(part.getQtyPlan()));
        }

        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.total_money) +sum);
    }

    @Override
    public void onBackPressed() {
        // Same confirmation prompt as the navigation back button, so leaving always goes through
        // the dialog.
        DialogFactory.newPromptDailog(this).show();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if(progressUtils != null) {
            progressUtils.cancel();
        }
        if("/eidpws/scm/otherShip/create".equals(url)) {
            JSONObject jsonObject = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if(jsonObject.getBoolean("status")) {
                startActivity(new Intent(getApplicationContext(),
                        OtherShipListActivity.class));
                finish();
            }
        }
        if("/eidpws/system/billType/OTHER_SHIP/find".equals(url)){
            List<DictItem> list =FastJsonUtils.getBeanList(object.toString(),DictItem.class);
            businessTypeList = new ArrayList<HashMap<String,String>>();
            for (int i=0;i<list.size();i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", list.get(i).getId());
                map.put("name", list.get(i).getText());
                businessTypeList.add(map);
            }
        }

    }
    @Override
    public void onError(String url, int statusCode, String msg) {
        if(progressUtils != null) {
            progressUtils.cancel();
        }
        Log.i("lvjie", statusCode + "    " + msg);
        if("/eidpws/findGoodsByBarcode".equals(url)) {
            Utils.makeEventToast(MyApplication.myApp, getString(R.string.no_product), false);
        } else {
            Utils.makeEventToast(MyApplication.myApp, msg, false);
        }
    }


}
