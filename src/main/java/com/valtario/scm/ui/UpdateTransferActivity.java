/*
 * Edits an existing transfer order received as the "transferOrder" extra, together with its parts
 * in "goodsList". The editable fields are the out and in warehouses, the goods lines, carrier,
 * tracking number, remark and receiver contact. Child screens are started with distinct request
 * codes, and onActivityResult folds their results back into the fields and the goods list. Saving
 * posts the whole order as JSON to the update endpoint. The delete button calls the order delete
 * endpoint, and removing an already saved part calls the part delete endpoint. onSuccess branches
 * on the request path: a successful update returns the server's order with code 100, and a
 * successful order delete returns code 200.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTransferActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private final static int WAREHOUSE_OUT_REQUESTCODE = 100;
    private final static int WAREHOUSE_IN_REQUESTCODE = 200;
    private final static int ADDGOODS_REQUESTCODE = 300;
    private final static int UPDATEGOOD_REQUESTCODE = 400;
    private final static int ADDRESS_REQUEST = 180;
    private EditText outWarehouseET;
    private EditText inWarehouseET;
    /**
     * Holds the in-warehouse choices as maps with "id" and "name" keys, which is the shape
     * SelectActivity receives and sends back.
     */
    private ArrayList<HashMap<String, String>> inWarehouseList;
    private String outWarehouseId;
    private String inWarehouseId;
    private SubListView listView;
    private TextView priceSumTv;
    private EditText remarkET;
    private ArrayList<TransferOrderPart> goodsList;
    private TransferGoodsListAdapter adapter;
    private TransferOrder transferOrder;
    private EditText carrierET;
    private EditText logisticsET;
    /**
     * Copied from the tapped part before its editor opens, so that a returned delete knows whether
     * the part exists only locally or must be removed on the server.
     */
    private Boolean isNewAdd=false;
    /**
     * Index of the tapped part. It is still read after the part delete request completes, so the
     * list must not be reordered while that request is pending.
     */
    private int orderPartPos=-1;
    private TextView receiptNameTV;
    private TextView receiptPhoneTV;
    private TextView receiptAddressTV;
    /**
     * Keeps the address with its commas for saving and for the address editor; the on-screen text
     * has the commas removed.
     */
    private String receiptAddress;

    @Override
    public void onBackPressed() {
        // Back is routed to the same prompt dialog as the navigation back button instead of
        // closing straight away.
        DialogFactory.newPromptDailog(this).show();
    }

    /***********************************************************
     * Override method
     **********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setImageResource(R.drawable.save_btn_sel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.transfer));
        transferOrder=(TransferOrder)getIntent().getSerializableExtra("transferOrder");
        goodsList= (ArrayList<TransferOrderPart>) getIntent().getSerializableExtra("goodsList");
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        outWarehouseET = (EditText) findViewById(R.id.warehouse_out_et);
        inWarehouseET = (EditText) findViewById(R.id.warehouse_in_et);
        outWarehouseET.setOnClickListener(this);
        inWarehouseET.setOnClickListener(this);
        outWarehouseET.setText(transferOrder.getOutWarehouseName());
        inWarehouseET.setText(transferOrder.getInWarehouseName());
        outWarehouseId = transferOrder.getOutWarehouseId();
        inWarehouseId = transferOrder.getInWarehouseId();
        inWarehouseList=new ArrayList<HashMap<String, String>>();
        try {
            // Parses the cached "warehouses" preference as a ClientEmp; any failure, such as an
            // empty or malformed value, is caught and leaves the choice list empty.
            String warehouses = sp.getString("warehouses", "");
            ClientEmp clientEmp = FastJsonUtils.getSingleBean(warehouses, ClientEmp.class);
            for (SimpleWarehouse simpleWarehouse:clientEmp.getWarehouses()){
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("id",simpleWarehouse.getWarehouseId());
                map.put("name",simpleWarehouse.getWarehouseName());
                inWarehouseList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(transferOrder.getRemark());
        listView = (SubListView) findViewById(R.id.list);
        findViewById(R.id.addgoods_rl).setOnClickListener(this);
        // Without a goods list extra, setup stops here, so the list tap handler, delete button,
        // logistics fields and receiver views are not wired.
        if (goodsList == null) {
            return;
        }
        int size = goodsList.size();
        // Every part that came with the order is marked as already saved, so deleting one of them
        // goes to the server.
        for (int i = 0; i < size; i++) {
            goodsList.get(i).setIsNewAdd(false);
        }
        adapter = new TransferGoodsListAdapter(getApplicationContext(), goodsList);
        listView.setAdapter(adapter);
        getTransferSum();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isNewAdd= goodsList.get(position).getIsNewAdd();
                orderPartPos=position;
                Intent intent = new Intent(getApplicationContext(), UpdateTransferGoodsActivity.class);
                intent.putExtra("warehouseId",outWarehouseId);
                intent.putExtra("transferOrderPart", goodsList.get(position));
                intent.putExtra("orderNo", transferOrder.getId());
                startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
            }
        });

        findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.logistics_rl).setVisibility(View.VISIBLE);
        carrierET= (EditText) findViewById(R.id.carrier_et);
        logisticsET = (EditText) findViewById(R.id.logistics_et);
        carrierET.setText(transferOrder.getTransUser()==null ? "" : transferOrder.getTransUser());
        logisticsET.setText(transferOrder.getTransNo()==null ? "" : transferOrder.getTransNo());
        receiptNameTV= (TextView) findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV= (TextView) findViewById(R.id.receipt_phone_tv);
        receiptAddressTV= (TextView) findViewById(R.id.receipt_address_tv);
        // The receiver block is shown only when udf1, udf2 and udf3 (name, phone, address) are all
        // non-empty; otherwise only the "add receiver" row appears.
        if (TextUtils.isEmpty(transferOrder.getUdf1())||TextUtils.isEmpty(transferOrder.getUdf2())||TextUtils.isEmpty(transferOrder.getUdf3())){
            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        }else {
            receiptNameTV.setText(transferOrder.getUdf1());
            receiptPhoneTV.setText(transferOrder.getUdf2());
            // Commas are dropped for display only; for example, "A,B,C" is shown as "ABC" while
            // receiptAddress keeps "A,B,C".
            receiptAddressTV.setText(transferOrder.getUdf3().replace(",",""));
            receiptAddress=transferOrder.getUdf3();
        }
        findViewById(R.id.receipt_info_ll).setOnClickListener(this);
    }

    /**
     * 接口请求,保存转货单
     */
    private void request() {
        // Checks run in order: the out warehouse name must be filled, the in and out ids must
        // differ, and at least one goods line must exist.
        if (TextUtils.isEmpty(outWarehouseET.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.warehouse_callout_no_empty), false);
            outWarehouseET.setFocusable(true);
            outWarehouseET.setFocusableInTouchMode(true);
            outWarehouseET.requestFocus();
            return;
        }
        if (inWarehouseId.equals(outWarehouseId)) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.warehouse_out_no_equals_in), false);
            return;
        }
        if (goodsList == null || goodsList.size() == 0) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
            return;
        }
        // Screen values are copied onto the received order object, and the requesting employee is
        // taken from the "empId" and "empName" preferences.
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
        // udf3 receives the comma-preserving address, which is null if no receiver address was
        // ever entered.
        transferOrder.setUdf3(receiptAddress);
        transferOrder.setTransferOrderParts(goodsList);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // This path string is also what onSuccess compares against to recognise the update reply.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(transferOrder), "/eidpws/scm/transfer/order/update");
    }

    /***********************************************************
     * 导航栏左右按钮点击事件
     **********************************************************/
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.warehouse_out_et:
                intent = new Intent(getApplicationContext(), WarehouseActivity.class);
                // Picking the source warehouse opens WarehouseActivity, while the destination is
                // chosen from the cached list through SelectActivity.
                startActivityForResult(intent, WAREHOUSE_OUT_REQUESTCODE);
                break;
            case R.id.warehouse_in_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", inWarehouseList);
                startActivityForResult(intent, WAREHOUSE_IN_REQUESTCODE);
                break;
            case R.id.right:
                //保存
                request();
                break;
            case R.id.addgoods_rl:
                //添加商品
                intent = new Intent(getApplicationContext(), AddTransferOrderPartActivity.class);
                // The current out warehouse id is passed along, so goods are offered from the
                // source warehouse as it stands at tap time.
                intent.putExtra("warehouseId",outWarehouseId);
                startActivityForResult(intent, ADDGOODS_REQUESTCODE);
                break;
            case R.id.receipt_info_ll:
                intent = new Intent(getApplicationContext(), AddressActivty.class);
                intent.putExtra("receiptName",receiptNameTV.getText().toString().trim());
                intent.putExtra("receiptPhone",receiptPhoneTV.getText().toString().trim());
                intent.putExtra("receiptAddress",receiptAddress);
                startActivityForResult(intent, ADDRESS_REQUEST);
                break;
            case R.id.delete_btn:
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // The order id is sent as the second path segment ahead of "/delete"; onSuccess
                // recognises this reply by the base path alone.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/transfer/order/", transferOrder.getId()+"/delete");
                break;
        }
    }

    /**
     * 接收返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as when a child screen is closed with back, is ignored for every
        // request code, including the address editor.
        if (data == null) {
            return;
        }
        if (requestCode == WAREHOUSE_OUT_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            // The out warehouse screen answers with "warehouseId" and "warehouseName", while the
            // selector answers with "id" and "name".
            outWarehouseId = bundle.getString("warehouseId");
            String out_name = bundle.getString("warehouseName");
            outWarehouseET.setText(out_name);
        } else if (requestCode == WAREHOUSE_IN_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            inWarehouseId = bundle.getString("id");
            String in_name = bundle.getString("name");
            inWarehouseET.setText(in_name);
        } else if (requestCode == ADDGOODS_REQUESTCODE) {
            ArrayList<TransferOrderPart> orderparts = (ArrayList<TransferOrderPart>) data.getSerializableExtra("transferOrderParts");
            // Newly added parts are flagged new, so deleting one before saving only drops it from
            // the local list.
            for (TransferOrderPart transferOrderPart:orderparts){
                transferOrderPart.setIsNewAdd(true);
            }
            // The list may still be null if the order opened without goods, so it is created here
            // before appending.
            if (goodsList == null) {
                goodsList = new ArrayList<TransferOrderPart>();
            }
            goodsList.addAll(orderparts);
            adapter = new TransferGoodsListAdapter(getApplicationContext(), goodsList);
            listView.setAdapter(adapter);
            getTransferSum();
        } else if (requestCode == UPDATEGOOD_REQUESTCODE&&resultCode == 100) {
            TransferOrderPart transferOrderPart = (TransferOrderPart) data.getSerializableExtra("transferOrderPart");
            if ("update".equals(data.getStringExtra("type"))) {
                goodsList.set(orderPartPos, transferOrderPart);
                adapter.notifyDataSetChanged();
                getTransferSum();
            } else {
                // A null flag counts as new, and removal stays local; when the last line goes, the
                // goods block and total are hidden.
                if (isNewAdd == null || isNewAdd) {
                    goodsList.remove(orderPartPos);
                    adapter.notifyDataSetChanged();
                    if (goodsList.size() <= 0) {
                        findViewById(R.id.goods_ll).setVisibility(View.GONE);
                        findViewById(R.id.sumprice_tv).setVisibility(View.GONE);
                    } else {
                        getTransferSum();
                    }
                } else {
                    // Parts that were already saved are deleted on the server first, and the list
                    // changes only when onSuccess sees a positive reply.
                    delProduct(transferOrderPart.getId());
                }
            }
        }

        //填写收货人信息
        if (requestCode == ADDRESS_REQUEST&&data!=null) {
            Bundle bundle = data.getExtras();
            receiptNameTV.setText(bundle.getString("receiptName"));
            receiptPhoneTV.setText(bundle.getString("receiptPhone"));
            // Commas are stripped for display, and the raw value is kept in receiptAddress; the
            // receiver rows are then shown and the "add" prompt hidden.
            receiptAddressTV.setText(bundle.getString("receiptAddress").replace(",",""));
            receiptAddress=bundle.getString("receiptAddress");
            findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
        }
    }

    private void delProduct(String id){
        // Reuses the dialog instance held in progressUtils rather than creating a new one.
        progressUtils.show();
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/transfer/orderPart/", id+ "/deletePart");
    }

    /*
    计算调货单商品总数量
     */
    private void getTransferSum(){
        // Sums each part's planned quantity as a double and appends it to the label; for example,
        // quantities 2 and 3.5 show the label followed by "5.5". It also re-shows the goods block
        // and total that a delete may have hidden.
        double sum=0;
        for (TransferOrderPart part:goodsList){
            sum=sum + Utils.getDouble(part.getQtyPlan());
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.sumprice_tv).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.transfer_sum)+sum);
    }

    /***********************************************************
     * Response result
     **********************************************************/
    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        // The progress dialog is dismissed before branching, so every reply clears it.
        if (progressUtils != null)
            progressUtils.cancel();
        if ("/eidpws/scm/transfer/order/update".equals(url)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.updata_transfer_success), false);
            // The server's version of the order is parsed from the reply and returned to the
            // caller in place of the local copy.
            TransferOrder transferOrder = FastJsonUtils.getSingleBean(object.toString(), TransferOrder.class);
            Intent intent = new Intent();
            intent.putExtra("transferOrder", transferOrder);
            setResult(100, intent);
            finish();
        } else if ("/eidpws/scm/transfer/orderPart/".equals(url)) {
            // A part delete is treated as successful when the reply text contains "true";
            // otherwise the list is left as it was.
            if (object.toString().contains("true")) {
                goodsList.remove(orderPartPos);
                adapter.notifyDataSetChanged();
                if (goodsList.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                    findViewById(R.id.sumprice_tv).setVisibility(View.GONE);
                } else {
                    getTransferSum();
                }
            }
        }else if ("/eidpws/scm/transfer/order/".equals(url)) {
            // The order delete reply is JSON with "msg" and "status". The message is always shown,
            // and only a true status closes the screen with code 200 and no data.
            JSONObject jsonObject=new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")){
                setResult(200);
                finish();
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null)
            progressUtils.cancel();
        // The server or transport error text is shown, and the screen stays open with all edits
        // intact so the user can retry.
        Utils.makeEventToast(getApplicationContext(), error, false);
    }
}
