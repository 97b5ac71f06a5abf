/*
 * Creates a new transfer order by copying an existing one that arrives in the intent extras
 * "transferOrder" and "goodsList", letting the user edit it, and posting it as a new order.
 * initView fills the form from the copied order. onClick opens picker screens under distinct
 * request codes, and onActivityResult writes their answers back into the shared fields:
 * outWarehouseId, inWarehouseId, goodsList, orderPartPos and receiptAddress. The save icon calls
 * request(), which validates the form, builds a fresh TransferOrder from the current fields and
 * posts it as JSON. onSuccess then toasts the server message and, when status is true, finishes
 * with result code 1.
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
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.TransferGoodsListAdapter;
import com.valtario.scm.bean.TransferOrder;
import com.valtario.scm.bean.TransferOrderPart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复制创建调拨单界面
 *
 */
public class CopyTransferActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener ,View.OnClickListener{


    /**
     * Request codes let onActivityResult tell which launched screen is answering, so each value,
     * including ADDRESS_REQUEST, must stay distinct.
     */
    private static final int WAREHOUSE_OUT_REQUESTCODE = 100;//调出仓库请求码
    private static final int WAREHOUSE_IN_REQUESTCODE = 200;//调入仓库请求码
    private static final int ADDGOODS_REQUESTCODE = 300;//添加商品请求码
    private static final int UPDATEGOOD_REQUESTCODE = 400;//更新商品请求码

    private EditText outWarehouseET;//调出仓库
    private EditText inWarehouseET;//调入仓库

    /**
     * The ids are kept apart from the displayed names because request() sends the ids. Picker
     * results update both together.
     */
    private String outWarehouseId;//调出仓库id
    private String inWarehouseId;//调入仓库id

    private EditText carrierET;//运输承运商
    private EditText logisticsET;//运输快递单号

    private EditText remarkET;//备注

    private TextView priceSumTv;//调拨合计

    private SubListView listView;//商品列表
    private TransferGoodsListAdapter adapter;

    /**
     * Each map holds keys "id" and "name", the shape handed to SelectActivity as "list". Its
     * result comes back under the same keys.
     */
    private ArrayList<HashMap<String, String>> inWarehouseList;

    private TransferOrder transferOrder;//调拨单

    private TextView receiptNameTV;//收货联系人
    private TextView receiptPhoneTV;//收货电话
    private TextView receiptAddressTV;//收货地址
    /**
     * request() and AddressActivty both receive this raw value, not the view text, so it must be
     * updated together with receiptAddressTV.
     */
    private String receiptAddress;//收货地址原始值，显示时去掉","
    /**
     * Set when a goods row is tapped and used in onActivityResult as the index to replace or
     * remove. It stays -1 until the first tap.
     */
    private int orderPartPos = -1;//点击订单商品的位置

    /**
     * The adapter is built on this same list, so set and remove on it show up after
     * notifyDataSetChanged.
     */
    private ArrayList<TransferOrderPart> goodsList;//商品列表

    private static final int ADDRESS_REQUEST = 0xB4;//地址管理请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        initView();
    }


    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView doneImg = (ImageView) findViewById(R.id.right);
        doneImg.setImageResource(R.drawable.save_btn_sel);
        doneImg.setVisibility(View.VISIBLE);
        doneImg.setOnClickListener(this);
        TextView titleTV = (TextView)findViewById(R.id.title);
        titleTV.setText(getString(R.string.copy_transfer));
        // The copied order is required: its getters are called directly below to seed the form.
        transferOrder= (TransferOrder) getIntent().getSerializableExtra("transferOrder");
        goodsList = (ArrayList<TransferOrderPart>) getIntent().getSerializableExtra("goodsList");
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        outWarehouseET = (EditText) findViewById(R.id.warehouse_out_et);
        outWarehouseET.setOnClickListener(this);
        outWarehouseET.setText(transferOrder.getOutWarehouseName());
        inWarehouseET = (EditText) findViewById(R.id.warehouse_in_et);
        inWarehouseET.setOnClickListener(this);
        inWarehouseET.setText(transferOrder.getInWarehouseName());
        // Seeding the ids from the source order means the copy can be saved without picking the
        // warehouses again.
        outWarehouseId = transferOrder.getOutWarehouseId();
        inWarehouseId = transferOrder.getInWarehouseId();

        //获取可用仓库
        String employeeJson = sp.getString("warehouses", "");
        ClientEmp clientEmp = null;
        inWarehouseList = new ArrayList<>();
        try {
            clientEmp = FastJsonUtils.getSingleBean(employeeJson, ClientEmp.class);
            List<SimpleWarehouse> list = clientEmp.getWarehouses();
            for (SimpleWarehouse warehouse : list) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", warehouse.getWarehouseId());
                map.put("name", warehouse.getWarehouseName());
                inWarehouseList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(transferOrder.getRemark());

        listView = (SubListView) findViewById(R.id.list);
        findViewById(R.id.addgoods_rl).setOnClickListener(this);
        // A missing goodsList extra starts as an empty list, so the adapter and the total always
        // have a list to read.
        if(goodsList == null)
            goodsList = new ArrayList<>();
        adapter = new TransferGoodsListAdapter(getApplicationContext(),goodsList);
        listView.setAdapter(adapter);
        // Shows the total of the copied lines at once, before any edit.
        getTransferSum();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position is stored because the edit screen's result is applied to
                // goodsList at this index.
                orderPartPos = i;
                Intent updateIntent = new Intent(getApplicationContext(),UpdateTransferGoodsActivity.class);
                updateIntent.putExtra("warehouseId",outWarehouseId);
                // The line being edited, the current out-warehouse id and the source order id go
                // to the edit screen. Its answer returns under UPDATEGOOD_REQUESTCODE.
                updateIntent.putExtra("transferOrderPart",(Serializable) goodsList.get(i));
                updateIntent.putExtra("orderNo",transferOrder.getId());
                startActivityForResult(updateIntent,UPDATEGOOD_REQUESTCODE);
            }
        });
        findViewById(R.id.delete_btn).setVisibility(View.GONE);


        findViewById(R.id.logistics_rl).setVisibility(View.VISIBLE);
        carrierET = (EditText) findViewById(R.id.carrier_et);
        logisticsET = (EditText) findViewById(R.id.logistics_et);
        carrierET.setText(transferOrder.getTransUser() == null ? "" : transferOrder.getTransUser());
        logisticsET.setText(transferOrder.getTransNo() == null ? "" : transferOrder.getTransNo());
        receiptNameTV = (TextView) findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);
        receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);
        // The receipt block is shown only when contact, phone and address are all non-empty;
        // otherwise the "add receipt info" row replaces it. For example, udf3 "A,B,C" displays as
        // "ABC" while the raw "A,B,C" is kept.
        if(!TextUtils.isEmpty(transferOrder.getUdf1()) && !TextUtils.isEmpty(transferOrder.getUdf2()) && !TextUtils.isEmpty(transferOrder.getUdf3())){
            receiptNameTV.setText(transferOrder.getUdf1());
            receiptPhoneTV.setText(transferOrder.getUdf2());
            receiptAddressTV.setText(transferOrder.getUdf3().replace(",",""));
            receiptAddress = transferOrder.getUdf3();
        }else {
            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        }


        findViewById(R.id.receipt_info_ll).setOnClickListener(this);

    }

    /**
     * Checks run in order: the out-warehouse name must be filled (the field is then focused), the
     * in and out ids must differ, and at least one goods line must exist. Each failure toasts and
     * sends nothing.
     */
    private void request(){
        if(TextUtils.isEmpty(outWarehouseET.getText())){
            Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.warehouse_callout_no_empty),false);
            outWarehouseET.setFocusable(true);
            outWarehouseET.setFocusableInTouchMode(true);
            outWarehouseET.requestFocus();
            return;
        }

        if(inWarehouseId.equals(outWarehouseId)){
            Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.warehouse_out_no_equals_in),false);
            return;
        }

        if(goodsList == null || goodsList.size() ==0 ){
            Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.please_select_goods),false);
            return;
        }

        // A new TransferOrder is built instead of reusing the copied one, so only the fields set
        // here are sent. The requester id and name come from preferences.
        transferOrder = new TransferOrder();
        transferOrder.setInWarehouseId(inWarehouseId);
        transferOrder.setInWarehouseName(inWarehouseET.getText().toString());
        transferOrder.setRequestEmp(sp.getString("empId",""));
        transferOrder.setRequestEmpName(sp.getString("empName",""));
        transferOrder.setOutWarehouseId(outWarehouseId);
        transferOrder.setOutWarehouseName(outWarehouseET.getText().toString());
        transferOrder.setTransUser(carrierET.getText().toString().trim());
        transferOrder.setTransNo(logisticsET.getText().toString().trim());
        transferOrder.setRemark(remarkET.getText().toString().trim());
        transferOrder.setUdf1(receiptNameTV.getText().toString().trim());
        transferOrder.setUdf2(receiptPhoneTV.getText().toString().trim());
        transferOrder.setUdf3(receiptAddress);
        // Ids carried over from the source order's lines are nulled, so the lines are posted
        // without them.
        for(TransferOrderPart part : goodsList){
            if(!TextUtils.isEmpty(part.getId())){
                part.setId(null);
            }
        }
        transferOrder.setTransferOrderParts(goodsList);
        // The progress dialog stays up until onSuccess or onError cancels it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The URL string is also the key that onSuccess matches to recognise this response.
        MarketAPI.postRequest(getApplicationContext(),this, JSON.toJSONString(transferOrder),"/eidpws/scm/transfer/order/create");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.warehouse_out_et:
                Intent intent = new Intent(getApplicationContext(), WarehouseActivity.class);
                startActivityForResult(intent,WAREHOUSE_OUT_REQUESTCODE);
                break;
            case R.id.warehouse_in_et:
                Intent intent1 = new Intent(getApplicationContext(), SelectActivity.class);
                // In-warehouse choices come from the preference list built in initView, while the
                // out-warehouse is picked in WarehouseActivity.
                intent1.putExtra("list",inWarehouseList);
                startActivityForResult(intent1,WAREHOUSE_IN_REQUESTCODE);
                break;
            case R.id.addgoods_rl:
                Intent addIntent = new Intent(getApplicationContext(),AddTransferOrderPartActivity.class);
                // The add screen receives the out-warehouse id current at the time of the tap.
                addIntent.putExtra("warehouseId",outWarehouseId);
                startActivityForResult(addIntent,ADDGOODS_REQUESTCODE);
                break;

            case R.id.receipt_info_ll:
                Intent receiptInfoIntent = new Intent(getApplicationContext(), AddressActivty.class);
                receiptInfoIntent.putExtra("receiptName",receiptNameTV.getText().toString().trim());
                receiptInfoIntent.putExtra("receiptPhone",receiptPhoneTV.getText().toString().trim());
                receiptInfoIntent.putExtra("receiptAddress",receiptAddress);
                startActivityForResult(receiptInfoIntent,ADDRESS_REQUEST);
                break;

            case R.id.nav_btn_back:
                // Back does not finish directly; it shows the same prompt dialog as onBackPressed.
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.right:
                request();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data returns early, so no branch below runs.
        if (data == null) {
            return;
        }
        if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {
            Bundle bundle1 = data.getExtras();
            // The out-warehouse picker answers with "warehouseId"/"warehouseName", while
            // SelectActivity answers with "id"/"name".
            outWarehouseId = bundle1.getString("warehouseId");
            String warehouseName = bundle1.getString("warehouseName");
            outWarehouseET.setText(warehouseName);
        }else if (requestCode == WAREHOUSE_IN_REQUESTCODE) {
            Bundle bundle2 = data.getExtras();
            inWarehouseId = bundle2.getString("id");
            String warehouseName = bundle2.getString("name");
            inWarehouseET.setText(warehouseName);
        }else if (requestCode == ADDGOODS_REQUESTCODE) {//添加商品
            ArrayList<TransferOrderPart> list = (ArrayList<TransferOrderPart>) data.getSerializableExtra("transferOrderParts");
            // New lines are appended to the existing ones, the adapter is rebuilt and the total is
            // recomputed.
            goodsList.addAll(list);
            adapter = new TransferGoodsListAdapter(getApplicationContext(),goodsList);
            listView.setAdapter(adapter);
            getTransferSum();
        }else if (requestCode == UPDATEGOOD_REQUESTCODE) {//更改商品数量
            // Only result code 100 is applied. Type "update" replaces the line at orderPartPos,
            // and any other type removes it.
            if(resultCode == 100){
                TransferOrderPart part = (TransferOrderPart) data.getSerializableExtra("transferOrderPart");
                String type = data.getStringExtra("type");
                if("update".equals(type)){
                    goodsList.set(orderPartPos,part);
                    adapter.notifyDataSetChanged();
                    getTransferSum();
                }else{
                    goodsList.remove(orderPartPos);
                    adapter.notifyDataSetChanged();
                    // When the last line is removed, the goods section and the total are hidden;
                    // getTransferSum shows them again once lines are added.
                    if(goodsList.size() <= 0){
                        findViewById(R.id.goods_ll).setVisibility(View.GONE);
                        findViewById(R.id.sumprice_tv).setVisibility(View.GONE);
                    }else{
                        getTransferSum();
                    }
                }
            }

        }
        // Address results are handled outside the chain above. The raw address is stored, shown
        // without commas, and the receipt views replace the "add receipt info" row.
        if(requestCode == ADDRESS_REQUEST) {//地址管理
            if (data != null) {
                Bundle bundle = data.getExtras();
                receiptNameTV.setText(bundle.getString("receiptName"));
                receiptPhoneTV.setText(bundle.getString("receiptPhone"));
                receiptAddressTV.setText(bundle.getString("receiptAddress").replace(",", ""));
                receiptAddress = bundle.getString("receiptAddress");
                findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 计算调拨总数
     */
    private void getTransferSum(){
        // Sums each line's qtyPlan parsed by Utils.getDouble and appends the double to the
        // transfer_sum label. For example, "2" and "3.5" give 5.5, and "2" and "3" show as 5.0.
        double result = 0;
        for(TransferOrderPart part : goodsList){
            result += Utils.getDouble(part.getQtyPlan());
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.sumprice_tv).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.transfer_sum) + result);
    }


    @Override
    public void onBackPressed() {
        // The system back key goes through the same prompt dialog as the on-screen back button.
        DialogFactory.newPromptDailog(this).show();
    }


    @Override
    public void onSuccess(String url, Object data) throws JSONException,Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/transfer/order/create".equals(url)) {
            // The response carries "msg", which is always toasted, and "status". On true the
            // screen returns code 1 and closes; on false it stays open for editing.
            JSONObject jsonObject = new JSONObject(data.toString());
            Utils.makeEventToast(getApplicationContext(),jsonObject.getString("msg"),false);
            if(jsonObject.getBoolean("status")){
                Intent intent = new Intent();
                setResult(1,intent);
                finish();
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String errorMsg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Failures only cancel the progress dialog and toast the error; the form is kept as it
        // was.
        Utils.makeEventToast(getApplicationContext(),errorMsg,false);
    }
}
