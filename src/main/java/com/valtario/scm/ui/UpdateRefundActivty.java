/*
 * Edits an existing sales refund order that arrives through the launching Intent as a SalesOrder
 * plus its SalesOrderPart list. initView copies the order into the form and into working fields
 * such as customerId, warehouseId and the assistant and org ids. Picker screens started with
 * startActivityForResult send their choices back through onActivityResult, which tells them apart
 * by the request-code constants. Saving writes the form back into salesOrder, uploads newly
 * captured local photos first when imageHp holds any, and only then posts the order. onSuccess
 * routes each reply by its URL and hands the outcome back to the caller with result code 120.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being an Activity, the class receives network replies as ApiRequestListener (onSuccess,
 * onError). It takes image-grid taps as ImageGridAdapter.IOnItemClick (imgClick, deleteImgClick)
 * and product-row edit taps as ProductListViewAdapter.IOnProductClick (updateClick).
 */
public class UpdateRefundActivty extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ImageGridAdapter.IOnItemClick, ProductListViewAdapter.IOnProductClick {
    /**
     * Each picker has its own request code, so onActivityResult can tell which screen answered.
     * SELECTPHOTO_REQUESTCODE and UPDATEGOOD_REQUESTCODE are base values: an offset is added to
     * them when a screen is launched, so the returned code carries a position.
     */
    private static final int WAREHOUSE_REQUESTCODE = 110;//仓库
    private static final int CUSTOMER_REQUESTCODE = 120;//客户
    private static final int ADDRESS_REQUEST = 180;//收货人信息
    private static final int RETURNTYPE_REQUESTCODE = 100;//退货方式
    private static final int ADDGOODS_REQUESTCODE = 200;//添加商品
    private static final int EMP_REQUESTCODE = 400;//负责人
    private static final int ORG_REQUESTCODE = 500;//部门
    private static final int SELECTPHOTO_REQUESTCODE = 600;//添加图片
    private static final int AREA_REQUESTCODE = 700;//地区
    /**
     * A row index is added to this base when a single product is edited. For example, row 2 is
     * launched with 802, and onActivityResult subtracts 800 to get back to index 2.
     */
    private static final int UPDATEGOOD_REQUESTCODE = 800;//修改商品
    /**
     * Fixed code for editing a goods pack; no index is encoded, and the pack is found again
     * through pos when the result arrives.
     */
    private static final int UPDATE_GOODSPACK_REQUESTCODE = 750;//组合商品
    private TextView assistantET;//负责人名称
    private EditText warehouseET, customerNameET;//仓库名称
    private TextView salesDepartET;
    private EditText amountReceivableET;
    private EditText returnTypeET;
    private TextView areaET;
    private SubListView listView;
    private ProductListViewAdapter adapter;
    private ImageGridAdapter imgAdapter;
    private TextView priceSumTv;
    private GridView gridView;
    private String customerId;
    /**
     * 0 is shown with the cash label and any other value with the other refund label; the picker
     * sets it by parsing the chosen entry's id string.
     */
    private int refundTypeId;
    private String warehouseId;
    /**
     * Loaded from the order, replaced by the employee picker, and written back into salesOrder on
     * save.
     */
    private String assistantId, assistantRecId, assistant1;
    private String orgId, orgName;
    private EditText returnDateET, fetchDateET;//到货日期
    private EditText marketActv;//归属行业
    /**
     * Path of a single photo returned by the photo picker together with RESULT_CANCELED.
     */
    private String picPath=null;
    private SalesOrder salesOrder;//销售退货单
    private ArrayList<SalesOrderPart> salesOrderParts;
    /**
     * Created in onCreate and created again at the start of each save; onSuccess and onError
     * cancel it when it is non-null.
     */
    public ProgressUtils progressUtils;
    /**
     * The "addPicture" tile kept as the last grid entry while there is room. HashMap equality
     * compares contents, so pathLists.contains(addMap) matches any map holding the same two
     * entries.
     */
    private HashMap<String, String> addMap;//添加图片Map
    /**
     * Holds the last index passed to deleteImgClick or updateClick. The goods-pack result handling
     * in onActivityResult reads it as an index into salesOrderParts, so it must still point at the
     * pack row when that result arrives.
     */
    private int pos;
    private TextView receiptNameTV;//收货人
    private TextView receiptPhoneTV;//收货人电话
    private TextView receiptAddressTV;//收货人地址
    private String receiptAddress;//收货人地址
    private ArrayList<HashMap<String, String>> refundTypeList;
    private ArrayList<HashMap<String, String>> areaNameList;
    /**
     * Maps file name to local path for each photo that has not yet been confirmed by the upload
     * endpoint. A non-empty map makes request() upload images before posting the order.
     */
    private HashMap<String, String> imageHp = new HashMap<>();
    /**
     * Copied from the part being edited. When that part is deleted, true means it is only dropped
     * from the local list, while false sends a delete request to the server first.
     */
    private Boolean isNewAdd = false;
    /**
     * Index of the part being edited, removed from salesOrderParts once the server confirms a part
     * deletion.
     */
    private int orderPartPos = -1;

    /**
     * Grid entries, each a map with "type" ("net" for stored URLs, "local" for new files,
     * "addPicture" for the add tile) and "url". Its indexes become photo slots 1 to 5 when saving.
     */
    private ArrayList<HashMap<String,String>> pathLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_refund_update_activity);
        progressUtils = new ProgressUtils(this);
        // initView reads the launching Intent, so onCreate needs the "salesOrder" extra to be
        // present; it is used without a null check right after being read.
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.update_order_title));
        ImageView img2 = (ImageView) findViewById(R.id.right);
        img2.setImageResource(R.drawable.save_btn_sel);
        img2.setVisibility(View.VISIBLE);
        img2.setOnClickListener(this);
        salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
        // This extra may be null; that case is replaced by an empty list further down.
        salesOrderParts = (ArrayList<SalesOrderPart>) getIntent().getSerializableExtra("salesOrderParts");
        customerNameET = (EditText) findViewById(R.id.customerName_et);
        customerNameET.setText(salesOrder.getBuyerName());
        customerId = salesOrder.getBuyerId();
        customerNameET.setOnClickListener(this);
        warehouseET = (EditText) findViewById(R.id.warehouse_et);
        warehouseET.setText(salesOrder.getWarehouseName());
        warehouseET.setOnClickListener(this);
        warehouseId = salesOrder.getWarehouseId();//仓库id

        assistant1 = salesOrder.getAssistant1();
        assistantId = salesOrder.getAssistantId();
        assistantRecId = salesOrder.getAssistantRecId();

        orgId = salesOrder.getOrgId();
        orgName = salesOrder.getOrgName();

        assistantET = (TextView) findViewById(R.id.assistant_et);
        assistantET.setText(salesOrder.getAssistant1());// 负责人
        assistantET.setOnClickListener(this);


        salesDepartET = (TextView) findViewById(R.id.dept_et);// 部门
        salesDepartET.setText(orgName);
        salesDepartET.setOnClickListener(this);

        amountReceivableET = (EditText) findViewById(R.id.refund_num_et);//待退款
        amountReceivableET.setText(Utils.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));

        receiptNameTV = (TextView) findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);
        receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);
        // If any one of name, phone or address is empty, the receiver block is hidden and the
        // add-receiver row is shown instead. In that case receiptAddress stays null until the
        // address screen returns a value.
        if (TextUtils.isEmpty(salesOrder.getReceiverName()) || TextUtils.isEmpty(salesOrder.getReceiverPhone())||TextUtils.isEmpty(salesOrder.getReceiverAddress())){
            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        }else {
            receiptNameTV.setText(salesOrder.getReceiverName());
            receiptPhoneTV.setText(salesOrder.getReceiverPhone());
            // Commas are stripped only for display; receiptAddress keeps the raw value, which is
            // what is saved and what is passed to AddressActivty.
            receiptAddressTV.setText(salesOrder.getReceiverAddress().replace(",", ""));
            receiptAddress = salesOrder.getReceiverAddress();
        }
        findViewById(R.id.receipt_info_ll).setOnClickListener(this);


        returnDateET = (EditText) findViewById(R.id.return_date_et);//退货日期
        // Dates are shown as yyyy-MM-dd, the same pattern request() uses to parse them back into
        // the order.
        returnDateET.setText(Utils.getDate(salesOrder.getOrderDate(),"yyyy-MM-dd"));
        // DatePickDialogUtil is constructed for its effect on the given field; the instance itself
        // is not kept.
        new DatePickDialogUtil(this, returnDateET);
        fetchDateET = (EditText) findViewById(R.id.th_date_et);//提货日期
        fetchDateET.setText(Utils.getDate(salesOrder.getRequireArriveDate(),"yyyy-MM-dd"));
        new DatePickDialogUtil(this, fetchDateET);

        areaET = (TextView) findViewById(R.id.delivery_area_et);
        areaET.setText(salesOrder.getReceiveArea());
        areaET.setOnClickListener(this);
        returnTypeET = (EditText) findViewById(R.id.return_type_et);
        if (salesOrder.getRefundType()==0){
            returnTypeET.setText(getString(R.string.return_cash));
        }else{
            returnTypeET.setText(getString(R.string.return_cdwl));
        }
        returnTypeET.setOnClickListener(this);

        marketActv = (EditText) findViewById(R.id.market_et);//归属行业
        marketActv.setText(salesOrder.getRemark());

        ((EditText) findViewById(R.id.billNo_et)).setText(salesOrder.getInvoiceNo());
        ((EditText) findViewById(R.id.receiptsNo_et)).setText(salesOrder.getTicketNo());
        ((EditText) findViewById(R.id.installNo_et)).setText(salesOrder.getInstallNo());

        // Each area name stored in the local RegionArea_tab table serves as both id and name for
        // SelectActivity. When the table does not exist the list stays empty.
        areaNameList = new ArrayList<>();

        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
            ArrayList<String> areaNameList2 = DatabaseManager.getInstance().findAllReceiveArea();
            for (String str : areaNameList2) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id", str);
                hashMap.put("name", str);
                areaNameList.add(hashMap);
            }
        }

        // The ids "1" and "0" match the numeric refundType values, so the picker result can be
        // turned back into refundTypeId with Integer.parseInt.
        refundTypeList = new ArrayList<>();
        refundTypeId=salesOrder.getRefundType();
        HashMap<String, String> cdwlHashMap = new HashMap<>();
        cdwlHashMap.put("id", "1");
        cdwlHashMap.put("name", getString(R.string.return_cdwl));
        refundTypeList.add(cdwlHashMap);
        HashMap<String, String> cashHashMap = new HashMap<>();
        cashHashMap.put("id", "0");
        cashHashMap.put("name", getString(R.string.return_cash));
        refundTypeList.add(cashHashMap);

        returnTypeET.setOnClickListener(this);

        // Goods can be added only when the order has no related number; otherwise the add row is
        // hidden and gets no click handler.
        if (TextUtils.isEmpty(salesOrder.getRelNo())) {
            findViewById(R.id.addgoods_rl).setOnClickListener(this);
        } else {
            findViewById(R.id.addgoods_rl).setVisibility(View.GONE);
        }

        findViewById(R.id.delete_order_rl).setOnClickListener(this);

        // Empty photo slots are skipped, so the stored URLs are packed to the front. For example,
        // if only photo1 and photo3 are set, they become "net" entries at indexes 0 and 1 and the
        // add tile goes to index 2.
        final String[] uploadStrings = {salesOrder.getPhoto1(), salesOrder.getPhoto2(), salesOrder.getPhoto3(), salesOrder.getPhoto4(), salesOrder.getPhoto5()};
        ArrayList<String> uploadList = new ArrayList<>();
        for (int i=0;i<uploadStrings.length;i++){
            if (!TextUtils.isEmpty(uploadStrings[i])) {
                uploadList.add(uploadStrings[i]);
            }
        }
        int size = uploadList.size();
        for (int i=0;i<size;i++) {
            String imgUrl = uploadList.get(i);
            HashMap<String, String> imgHashMap = new HashMap<>();
            imgHashMap.put("type", "net");
            imgHashMap.put("url", imgUrl);
            pathLists.add(imgHashMap);
        }
        gridView = (GridView) findViewById(R.id.allPic);
        addMap = new HashMap<>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");
        if (pathLists.size() < 5) {
            pathLists.add(addMap);
        }
        // The adapter is given pathLists itself, so later edits to that list show up after
        // notifyDataSetChanged.
        imgAdapter = new ImageGridAdapter(this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
        imgAdapter.notifyDataSetChanged();



        // A missing or empty list is replaced by a fresh list so that adding parts and summing
        // prices can work on it.
        if (salesOrderParts == null || salesOrderParts.size() == 0) {
            salesOrderParts = new ArrayList<SalesOrderPart>();
        }
        int length = salesOrderParts.size();
        // Parts that came from the server are marked as not new, which later sends their deletion
        // to the server instead of only removing them locally.
        for (int i = 0; i < length; i++) {
            salesOrderParts.get(i).setIsNewAdd(false);
        }

        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);//总金额
        listView = (SubListView) findViewById(R.id.list);
        adapter = new ProductListViewAdapter(getApplicationContext(), salesOrderParts,this,"salesRefund");
        listView.setAdapter(adapter);
        getPriceSum();
        // Tapping a row opens the single-product editor like updateClick's first branch, but it
        // does not check goodsPackId and does not set pos.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isNewAdd = salesOrderParts.get(position).getIsNewAdd();
                orderPartPos = position;
                Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
                intent.putExtra("customerId", salesOrder.getBuyerId());
                intent.putExtra("isRefund", true);
                intent.putExtra("isUpdate",true);
                intent.putExtra("salesOrderPart", salesOrderParts.get(position));
                if (salesOrder.getRelNo() != null) {
                    intent.putExtra("disableAdd", true);
                }
                // The row position is encoded into the request code, so the result can be written
                // back to the same index.
                startActivityForResult(intent, UPDATEGOOD_REQUESTCODE + position);
            }
        });
    }

    /**
     * The receiver fields are checked in order: name, phone, address, then phone format via
     * CheckType.isMobileNO. Each failure shows a toast, enables the save button and returns before
     * salesOrder is touched.
     */
    private void request() {
        if (Utils.isEmpty(receiptNameTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull),false);
            findViewById(R.id.right).setEnabled(true);
            return;
        }
        if (Utils.isEmpty(receiptPhoneTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull),false);
            findViewById(R.id.right).setEnabled(true);
            return;
        }
        if (Utils.isEmpty(receiptAddressTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull),false);
            findViewById(R.id.right).setEnabled(true);
            return;
        }
        if (!Utils.isEmpty(receiptPhoneTV.getText().toString())&& !CheckType.isMobileNO(receiptPhoneTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.phoneNo_notright),false);
            findViewById(R.id.right).setEnabled(true);
            return;
        }


        // From here the form values are copied into salesOrder; the ids come from the working
        // fields that the pickers update, not from the text views.
        salesOrder.setBuyerId(customerId);
        salesOrder.setBuyerName(customerNameET.getText().toString());
        salesOrder.setWarehouseId(warehouseId);
        salesOrder.setWarehouseName(warehouseET.getText().toString());
        salesOrder.setReceiverPhone(receiptPhoneTV.getText().toString().trim());
        salesOrder.setReceiveArea(areaET.getText().toString());
        salesOrder.setOrgId(orgId);

        salesOrder.setOrgName(orgName);
        salesOrder.setAssistant1(assistant1);
        salesOrder.setAssistantId(assistantId);
        salesOrder.setAssistantRecId(assistantRecId);

        // The raw receiptAddress is saved rather than the comma-stripped display text.
        salesOrder.setReceiverAddress(receiptAddress);
        salesOrder.setReceiverName(receiptNameTV.getText().toString().trim());
        salesOrder.setRemark(marketActv.getText().toString().trim());
        salesOrder.setInvoiceNo(((EditText) findViewById(R.id.billNo_et)).getText().toString());
        salesOrder.setTicketNo(((EditText) findViewById(R.id.receiptsNo_et)).getText().toString());
        salesOrder.setInstallNo(((EditText) findViewById(R.id.installNo_et)).getText().toString());
        // An empty amount leaves the order's previous value in place. Text that is not numeric
        // makes the BigDecimal constructor throw.
        if (!Utils.isEmpty(amountReceivableET.getText().toString())) {
            salesOrder.setAdvanceReceiveValue(new BigDecimal(amountReceivableET.getText().toString()));
        }
        salesOrder.setRefundType(refundTypeId);
        // If the first date fails to parse, the exception skips the second parse, so both dates
        // can keep their previous values; the error is only printed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            salesOrder.setOrderDate(format.parse(returnDateET.getText().toString()));
            salesOrder.setRequireArriveDate(format.parse(fetchDateET.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // All five slots are cleared and then refilled from pathLists by index, which removes
        // photos the user has deleted. The add tile is skipped, and because it is always last the
        // indexes of the real photos line up with slots 1 to 5.
        salesOrder.setPhoto1(null);
        salesOrder.setPhoto2(null);
        salesOrder.setPhoto3(null);
        salesOrder.setPhoto4(null);
        salesOrder.setPhoto5(null);
        try {
            for (int i = 0, len = pathLists.size(); i < len; i++) {
                if (!"addPicture".equals(pathLists.get(i).get("type"))) {
                    switch (i) {
                        case 0:
                            // "net" entries keep their URL. "local" entries get the server path
                            // "/upload/", followed by the tenantId value read through sp and
                            // decrypted with AESCoder, followed by the suffix that FileManager
                            // derives from the local path. Any exception stops the loop and leaves
                            // the remaining slots null.
                            if(!"local".equals(pathLists.get(i).get("type"))){
                                salesOrder.setPhoto1(pathLists.get(i).get("url"));
                            }else {
                                salesOrder.setPhoto1("/upload/"+ AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 1:
                            if(!"local".equals(pathLists.get(i).get("type"))){
                                salesOrder.setPhoto2(pathLists.get(i).get("url"));
                            }else {
                                salesOrder.setPhoto2("/upload/"+ AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 2:
                            if(!"local".equals(pathLists.get(i).get("type"))){
                                salesOrder.setPhoto3(pathLists.get(i).get("url"));
                            }else {
                                salesOrder.setPhoto3("/upload/"+ AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 3:
                            if(!"local".equals(pathLists.get(i).get("type"))){
                                salesOrder.setPhoto4(pathLists.get(i).get("url"));
                            }else {
                                salesOrder.setPhoto4("/upload/"+ AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 4:
                            if(!"local".equals(pathLists.get(i).get("type"))){
                                salesOrder.setPhoto5(pathLists.get(i).get("url"));
                            }else {
                                salesOrder.setPhoto5("/upload/"+ AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The edited part list goes into the order before it is serialized, so added, changed and
        // locally removed parts are all part of the post.
        salesOrder.setSalesOrderParts(salesOrderParts);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // When local photos are still unconfirmed, they are uploaded first; onSuccess calls
        // dataUpload only after every file in imageHp has been confirmed.
        if (imageHp != null && imageHp.size() > 0) {
            imgUpload();
        } else {
            dataUpload();
        }
    }

    private void imgUpload() {
        // Sends the imageHp map of file name to local path to the upload endpoint; the reply lists
        // a result per fileKey.
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }

    private void dataUpload() {
        // The whole salesOrder, parts included, is serialized with fastjson and posted to the
        // update endpoint.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesRefund/update");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                request();
                break;
            case R.id.addgoods_rl:
                // New parts selected here come back under ADDGOODS_REQUESTCODE and are flagged as
                // new.
                Intent addgoodsRl = new Intent(getApplicationContext(), AddProductActivity.class);
                addgoodsRl.putExtra("customerId", salesOrder.getBuyerId());
                addgoodsRl.putExtra("isRefund", true);
                startActivityForResult(addgoodsRl, ADDGOODS_REQUESTCODE);
                break;
            case R.id.assistant_et:
                Intent intent_linkman = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(intent_linkman, EMP_REQUESTCODE);
                break;
            case R.id.customerName_et:
                Intent intent_customer = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                intent_customer.putExtra("pathRecId", "");
                startActivityForResult(intent_customer, CUSTOMER_REQUESTCODE);
                break;
            case R.id.delete_order_rl:
                deleteOrder();
                break;
            case R.id.delivery_area_et:
                Intent intent_area = new Intent(getApplicationContext(), SelectActivity.class);
                intent_area.putExtra("list", areaNameList);
                startActivityForResult(intent_area, AREA_REQUESTCODE);
                break;
            case R.id.dept_et:
                Intent intent_org = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent_org, ORG_REQUESTCODE);
                break;
            case R.id.nav_btn_back:
                // Back in the title bar shows the same prompt dialog as the system back key.
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.receipt_info_ll:
                // The current receiver values are passed so that AddressActivty starts from them;
                // its answer arrives under ADDRESS_REQUEST.
                Intent receiptInfoIntent = new Intent(getApplicationContext(), AddressActivty.class);
                receiptInfoIntent.putExtra("receiptName", receiptNameTV.getText().toString().trim());
                receiptInfoIntent.putExtra("receiptPhone", receiptPhoneTV.getText().toString().trim());
                receiptInfoIntent.putExtra("receiptAddress", receiptAddress);
                startActivityForResult(receiptInfoIntent, ADDRESS_REQUEST);
                break;
            case R.id.return_type_et:
                Intent refundTypeActy = new Intent(getApplicationContext(), SelectActivity.class);
                refundTypeActy.putExtra("list", refundTypeList);
                startActivityForResult(refundTypeActy, RETURNTYPE_REQUESTCODE);
                break;
            case R.id.warehouse_et:
                Intent intent = new Intent(getApplicationContext(), WarehouseActivity.class);
                startActivityForResult(intent, WAREHOUSE_REQUESTCODE);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before deleting. The request combines the base path with the order id
     * and "/delete", and onSuccess recognises the reply by that base path.
     */
    private void deleteOrder() {
        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.sure_delete_order))
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MarketAPI.getRequest(getApplicationContext(),UpdateRefundActivty.this,"/eidpws/scm/salesRefund/",salesOrder.getId()+"/delete");
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();

    }

    /**
     * Adds unitPrice × qtyPlan for each part, converted to double, and appends the Double to the
     * label. For example, parts 12.50×2 and 3×1 give 28.0. The goods section is also made visible.
     */
    private void getPriceSum() {
        Double sum = 0d;
        for (SalesOrderPart salesOrderPart : salesOrderParts) {
            sum += Utils.getDouble(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()));
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.total_money) + sum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Goods-pack results are handled before the null-intent check, because a deletion
        // (resultCode 2) is acted on without reading the intent.
        if (requestCode == UPDATE_GOODSPACK_REQUESTCODE) {
            // Parts of the pack at pos are replaced in list order by the returned parts. For
            // example, with [A(p1), B, C(p1)] and the returned list [A', C'], the result is [A',
            // B, C']. The returned list needs at least as many entries as there are matching
            // parts.
            if (resultCode == 1 && intent != null) {//修改
                ArrayList<SalesOrderPart> list = (ArrayList<SalesOrderPart>) intent.getSerializableExtra("salesOrderParts");
                String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
                int len = salesOrderParts.size();
                int j = 0;
                for (int i = 0; i < len; i++) {
                    if (goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
                        salesOrderParts.set(i, list.get(j));
                        j++;
                    }
                }
                adapter.notifyDataSetChanged();
                if (salesOrderParts.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getPriceSum();
                }
            } else if (resultCode == 2) {//删除
                // Keeps every part from other packs and refills the same list object in place, so
                // the adapter that holds a reference to it still sees the change.
                String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
                ArrayList<SalesOrderPart> oldList = new ArrayList<SalesOrderPart>();
                int len2 = salesOrderParts.size();
                for (int i = 0; i < len2; i++) {
                    if (!goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
                        oldList.add(salesOrderParts.get(i));
                    }
                }
                salesOrderParts.clear();
                salesOrderParts.addAll(oldList);
                adapter.notifyDataSetChanged();
                if (salesOrderParts.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getPriceSum();
                }
            }
        }
        // All remaining results read data from the intent, so a picker that returned nothing is
        // ignored from here on.
        if (intent==null) return;
        if (requestCode == CUSTOMER_REQUESTCODE) {
            Bundle bundle = intent.getExtras();
            // Choosing a customer also replaces the receiver name, phone, address and area with
            // the customer's values, in both the order and the form.
            customerId = bundle.getString("customerId");
            customerNameET.setText(bundle.getString("customerName"));
            salesOrder.setReceiverName(bundle.getString("linkman"));
            salesOrder.setReceiverPhone(bundle.getString("phone"));
            salesOrder.setReceiverAddress(bundle.getString("address"));
            salesOrder.setReceiveArea(bundle.getString("areaName"));
            receiptNameTV.setText(salesOrder.getReceiverName());
            receiptPhoneTV.setText(salesOrder.getReceiverPhone());
            receiptAddressTV.setText(salesOrder.getReceiverAddress() != null ? salesOrder.getReceiverAddress().replace(",", "") : "");
            receiptAddress=salesOrder.getReceiverAddress();
            areaET.setText(salesOrder.getReceiveArea());
        } else if (requestCode == ADDGOODS_REQUESTCODE) {
            // Returned parts are flagged new and appended to the field list (the local variable
            // shadows it). The adapter is then rebuilt on that list.
            ArrayList<SalesOrderPart> salesOrderParts = (ArrayList<SalesOrderPart>) intent.getSerializableExtra("salesOrderParts");
            for(SalesOrderPart salesOrderPart:salesOrderParts){
                salesOrderPart.setIsNewAdd(true);
            }
            this.salesOrderParts.addAll(salesOrderParts);
            adapter = new ProductListViewAdapter(getApplicationContext(), this.salesOrderParts,this,"salesRefund");
            listView.setAdapter(adapter);
            getPriceSum();
        } else if (resultCode == 0 && requestCode == EMP_REQUESTCODE) {
            Bundle bundle = intent.getExtras();
            assistantId = bundle.getString("empId");
            assistant1 = bundle.getString("empName");
            assistantRecId = bundle.getString("empRecId");
            orgId = bundle.getString("empOrgId");
            orgName = bundle.getString("empOrgName");
            assistantET.setText(assistant1);
            salesDepartET.setText(orgName);
        } else if (resultCode == 0 && requestCode == ORG_REQUESTCODE) {
            Bundle bundle = intent.getExtras();
            orgId = bundle.getString("orgId");
            orgName = bundle.getString("orgName");
            salesDepartET.setText(orgName);
        } else if (requestCode == RETURNTYPE_REQUESTCODE) {
            Bundle bundle = intent.getExtras();
            returnTypeET.setText(bundle.getString("name"));
            // The id string comes from refundTypeList, so it is "0" or "1".
            refundTypeId=Integer.parseInt(bundle.getString("id"));
        } else if (requestCode == AREA_REQUESTCODE) {
            Bundle bundle = intent.getExtras();
            // Only the text is updated; request() reads the area back from areaET when saving.
            areaET.setText(bundle.getString("name"));
        } else if (requestCode >= UPDATEGOOD_REQUESTCODE) {
            SalesOrderPart salesOrderPart = (SalesOrderPart) intent.getSerializableExtra("salesOrderPart");
            String actionName = intent.getStringExtra("type");
            if ("update".equals(actionName)) {
                salesOrderParts.set(requestCode - UPDATEGOOD_REQUESTCODE, salesOrderPart);
                adapter.notifyDataSetChanged();
                getPriceSum();
            } else {
                if(!isNewAdd){
                    delProduct(salesOrderPart.getId());
                }else{
                    salesOrderParts.remove(requestCode - UPDATEGOOD_REQUESTCODE);
                    adapter.notifyDataSetChanged();
                    if (salesOrderParts.size() <= 0) {
                        findViewById(R.id.goods_ll).setVisibility(View.GONE);
                    } else {
                        getPriceSum();
                    }
                }
            }
        } else if (requestCode >= SELECTPHOTO_REQUESTCODE && requestCode < UPDATEGOOD_REQUESTCODE) {
            if (resultCode==RESULT_OK){
                ArrayList<HashMap<String, String>> pathList =new ArrayList<HashMap<String, String>>();
                ArrayList<String> tmpPath = intent.getStringArrayListExtra("tempFiles");
                pathLists.remove(pathLists.size()-1);
                for (int i = 0;i < tmpPath.size();i ++ ) {
                    //压缩原始图
                    String reportPath= FileManager.getFileManager().createSaleReportDir() + sp.getString("empId", "")+"_"+ Utils.formatDate()+"_"+(i+1)+".jpg";
                    Utils.copyfile(new File(tmpPath.get(i)),new File(reportPath) , true);
                    Utils.compreeFileAndBitmap(reportPath);

                    HashMap<String, String> imageHp = new HashMap<String, String>();
                    imageHp.put("type", "local");
                    imageHp.put("url", reportPath);
                    pathLists.add(imageHp);
                    this.imageHp.put(FileManager.getFileManager().getFileName(reportPath),reportPath);
                }
                if (pathLists.size()<5){//如果list集合小于5，则添加addMap
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }else if (resultCode==RESULT_CANCELED){
                // This result code carries one photo path under "photo_path", which is added as a
                // local entry in the same way.
                picPath = intent.getStringExtra("photo_path");
                pathLists.remove(pathLists.size()-1);
                HashMap<String,String> photoMap=new HashMap<String,String>();
                photoMap.put("type", "local");
                photoMap.put("url", picPath);
                pathLists.add(photoMap);
                imageHp.put(FileManager.getFileManager().getFileName(picPath),picPath);
                if (pathLists.size()<5){
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();

            }
        } else if (requestCode == WAREHOUSE_REQUESTCODE) {
            Bundle bundle = intent.getExtras();
            // Only the warehouse id and name change here; request() copies both into the order on
            // save.
            warehouseId = bundle.getString("warehouseId");
            warehouseET.setText(bundle.getString("warehouseName"));
        }
        // The address result is checked outside the chain above. It shows the filled receiver
        // block and hides the add row, since that row may have been shown in initView.
        if (requestCode==ADDRESS_REQUEST&&intent!=null){
            Bundle bundle=intent.getExtras();
            receiptNameTV.setText( bundle.getString("receiptName"));
            receiptPhoneTV.setText(bundle.getString("receiptPhone"));
            receiptAddressTV.setText(bundle.getString("receiptAddress").replace(",", ""));
            receiptAddress=bundle.getString("receiptAddress");
            findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress and asks the server to delete the part. On success, onSuccess removes the row
     * at orderPartPos.
     */
    private void delProduct(String id){
        progressUtils.show();
        MarketAPI.getRequest(getApplicationContext(),this, "/eidpws/scm/salesRefundPart/",id+"/delete");
    }

    @Override
    public void onBackPressed() {
        DialogFactory.newPromptDailog(this).show();
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils!=null){
            progressUtils.cancel();
        }
        // Each result entry reports a fileKey, which is an imageHp key (a file name). Confirmed
        // files are dropped. Whatever is left is sent again on the next save, and the order is
        // posted only when nothing remains.
        if ("/eidpws/core/common/upload".equals(url)){
            Log.i("ACTION_IMG_UPLOAD", result.toString());
            JSONArray retJson = new JSONArray(result.toString());
            for (int i =0;i < retJson.length();i ++){
                JSONObject json = retJson.getJSONObject(i);
                String fileKey = json.getString("fileKey");
                boolean uploadResult = json.getBoolean("uploadResult");
                if (uploadResult ) {//成功
                    imageHp.remove(fileKey);
                }
            }
            if (imageHp.size() <= 0) {
                dataUpload();
            } else {
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }
        }
        if ("/eidpws/scm/salesRefund/update".equals(url)){//修改销售退货单
            Utils.makeEventToast(getApplicationContext(), getString(R.string.update_order_success),false);
            // The caller receives the order parsed from the reply with type "update", through
            // result code 120, and the screen closes.
            SalesOrder salesOrder = FastJsonUtils.getSingleBean(result.toString(), SalesOrder.class);
            Intent intent=new Intent();
            intent.putExtra("salesOrder", salesOrder);
            intent.putExtra("type", "update");
            // The photo list is passed only when it holds two or more entries, and the add tile is
            // removed before it is handed over.
            if (pathLists.size()>=2){//图片路径有数据时才进行传递
                int len=pathLists.size();
                for(int i=0;i<len;i++){
                    if ("addPicture".equals(pathLists.get(i).get("type"))){//去除addPicture
                        pathLists.remove(i);
                    }
                }
                intent.putExtra("pathLists",pathLists);
            }
            setResult(120,intent);
            finish();
        }else if("/eidpws/scm/salesRefund/".equals(url)){//删除销售退货单
            // The delete reply is JSON with "msg" and "status". The message is always toasted, but
            // the screen closes with type "delete" only when status is true.
            JSONObject json = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(),json.get("msg").toString(), false);
            if (json.getBoolean("status")){
                Intent intent=new Intent();
                intent.putExtra("type", "delete");
                setResult(120, intent);
                finish();
            }
        }else if("/eidpws/scm/salesRefundPart/".equals(url)){
            // A part deletion counts as confirmed when the reply text contains "true"; the row is
            // then dropped and the total recalculated, or the goods section hidden once the list
            // is empty.
            if (result.toString().contains("true")) {
                salesOrderParts.remove(orderPartPos);
                adapter.notifyDataSetChanged();
                if (salesOrderParts.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getPriceSum();
                }
            }
        }
    }

    @Override
    public void onError(String url, int errorCode, String strMsg) {
        if (progressUtils!=null){
            progressUtils.cancel();
        }
        findViewById(R.id.right).setEnabled(true);
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, strMsg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), strMsg, false);
        }
    }

    @Override
    public void imgClick(int i) {
        if ("addPicture".equals(pathLists.get(i).get("type"))) {//添加图片
            if (pathLists.size() >= 6) {//超出限制
                Utils.makeEventToast(getApplicationContext(), getString(R.string.most_five),false);
            } else {
                Intent intent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
                int numInt = pathLists.size();
                intent.putExtra("num", numInt);
                int pos = numInt + SELECTPHOTO_REQUESTCODE - 1;
                startActivityForResult(intent, pos);
            }
        } else {//查看图片
            Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
            intent.putExtra("picpath", pathLists.get(i).get("url"));
            intent.putExtra("type", pathLists.get(i).get("type"));
            intent.putExtra("position", i);
            intent.putExtra("pathLists", pathLists);
            startActivity(intent);
        }
    }

    @Override
    public void deleteImgClick(int i) {
        pos = i;
        final String delUrl=pathLists.get(pos).get("url");//要删除图片的路径
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(R.string.delete_image);
        builder.setTitle(R.string.prompt);
        builder.setPositiveButton(R.string.sure,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        imageHp.remove(FileManager.getFileManager().getFileName(delUrl));
                        pathLists.remove(pos);
                        dialog.dismiss();
                        if(!pathLists.contains(addMap)){ //如果删除前是满的状态，则删除之后需要添加addMap
                            pathLists.add(addMap);
                        }
                        imgAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
        builder.create().show();
    }

    @Override
    public void updateClick(int i) {
        pos = i;
        if (TextUtils.isEmpty(salesOrderParts.get(i).getGoodsPackId())) {
            isNewAdd = salesOrderParts.get(i).getIsNewAdd();
            orderPartPos = i;
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
            intent.putExtra("customerId", salesOrder.getBuyerId());
            intent.putExtra("isRefund", true);
            intent.putExtra("isUpdate",true);
            intent.putExtra("salesOrderPart", salesOrderParts.get(i));
            if (salesOrder.getRelNo() != null) {
                intent.putExtra("disableAdd", true);
            }
            startActivityForResult(intent, UPDATEGOOD_REQUESTCODE + i);
        }else{
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
            intent.putExtra("goodsPackId", salesOrderParts.get(i).getGoodsPackId());
            intent.putExtra("goodsPackName", salesOrderParts.get(i).getGoodsPackName());
            intent.putExtra("goodsPackQty", Utils.getDouble(salesOrderParts.get(i).getGoodsPackQty()));

            ArrayList<SalesOrderPart> intentList = new ArrayList<SalesOrderPart>();

            String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
            int len = salesOrderParts.size();
            for (int j = 0; j < len; j++) {
                if (goodsPackId.equals(salesOrderParts.get(j).getGoodsPackId())) {
                    intentList.add(salesOrderParts.get(j));
                }
            }
            intent.putExtra("salesOrderParts", intentList);


            intent.putExtra("customerId", customerId);
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(),"yyyy-MM-dd"));
            startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
        }
    }
}
