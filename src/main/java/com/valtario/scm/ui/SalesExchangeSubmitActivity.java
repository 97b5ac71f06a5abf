/*
 * Builds and submits an exchange request from the SalesOrder passed in the launching intent.
 * initView fills the form from that order and sets up the photo grid and the delivery-type list.
 * The area, address, delivery-type and photo pickers return through onActivityResult, which
 * updates the fields and pathLists. On save, request checks the receiver fields, writes the form
 * into salesRefund, builds a second SalesOrder and puts both in hp. With photos attached,
 * imgUpload runs first and onSuccess posts hp through dataUpload only once every photo reports
 * success; without photos dataUpload runs at once.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.SalesOrder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 换货申请  提交
 */
public class SalesExchangeSubmitActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener,
        View.OnClickListener, ImageGridAdapter.IOnItemClick {

    private EditText contractDateET, amountReceivableET,areaET;
    private TextView receiptNameTV, receiptPhoneTV, receiptAddressTV;
    /**
     * Raw address from the order or the address picker, sent as is. receiptAddressTV shows it with
     * commas removed, so "A,B,C" appears as "ABC".
     */
    private String receiptAddress;
    /**
     * Order from the intent extra "salesOrder". request overwrites its form fields and sends it
     * under the key "salesRefund".
     */
    private SalesOrder salesRefund ;
    /**
     * Request codes that tell the picker results apart in onActivityResult. DELIVERY_REQUESTCODE
     * below is the fourth.
     */
    static final int SELECTPHOTO_REQUESTCODE = 600;
    static final int ADDRESS_REQUEST = 900;
    static final int AREA_REQUESTCODE = 700;
    /**
     * Path of the last single photo picked. It is only read inside onActivityResult.
     */
    private String picPath = null;
    /**
     * Area choices handed to SelectActivity. The list stays empty when the RegionArea_tab table
     * does not exist.
     */
    private ArrayList<HashMap<String, String>> areaNameList;

    /**
     * addMap is the one placeholder entry for the add tile, and the same object is appended again
     * each time. imageHp maps a file name to its local path for each photo still waiting for
     * upload, and onSuccess removes each confirmed key.
     */
    private HashMap<String, String> addMap, imageHp = new HashMap<String, String>();
    /**
     * Grid entries with "type" and "url" keys. Local photos come first and the addMap placeholder,
     * when present, is last; imgClick, deleteImgClick and request rely on that order.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    private GridView gridView;
    private ImageGridAdapter imgAdapter;
    /**
     * Position chosen in deleteImgClick, read later by the dialog's confirm listener.
     */
    private int pos;
    /**
     * Request body holding "salesRefund" and "salesOrder". request replaces both keys on each
     * save, and dataUpload serializes the map.
     */
    HashMap<String, Object> hp = new HashMap<String, Object>();
    private CheckBox subscribeDispatchCB, needInstallCB;
    private EditText deliveryType_et;
    /**
     * Id of the chosen delivery type. It holds the first entry of R.array.deliveryType_id until
     * the picker returns.
     */
    private String deliveryType;
    private static final int DELIVERY_REQUESTCODE = 300;
    private ArrayList<HashMap<String, String>> deliveryTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_report_next);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((ScrollView)findViewById(R.id.sv)).smoothScrollTo(0, 0);
        TextView title = (TextView)findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.menu_hhsq));
        ImageView iv = (ImageView)findViewById(androidx.fragment.R.id.right);
        iv.setImageResource(R.drawable.save_btn_sel);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);
        // initView calls getters on this object directly, so the intent must carry the
        // "salesOrder" extra.
        salesRefund = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
        //隐藏预收货款
        findViewById(R.id.advanceReceiveValue_rl).setVisibility(View.GONE);
        findViewById(R.id.account_rl).setVisibility(View.GONE);
        findViewById(R.id.advanceReceiveValue_line).setVisibility(View.GONE);
        findViewById(R.id.account_line).setVisibility(View.GONE);
        findViewById(R.id.paymentType_line).setVisibility(View.GONE);
        findViewById(R.id.paymentType_rl).setVisibility(View.GONE);

        contractDateET = (EditText)findViewById(R.id.contract_date_et);
        contractDateET.setText(Utils.getTomorrowDate());
        receiptNameTV = (TextView)findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV = (TextView)findViewById(R.id.receipt_phone_tv);
        receiptAddressTV = (TextView)findViewById(R.id.receipt_address_tv);
        // The receiver block is shown only when name, phone and address are all non-empty.
        // Otherwise the add-receipt row is shown, and request will refuse to submit until an
        // address is picked.
        if(!TextUtils.isEmpty(salesRefund.getReceiverName()) && !TextUtils.isEmpty(salesRefund.getReceiverPhone()) &&!TextUtils.isEmpty(salesRefund.getReceiverAddress())) {
            receiptNameTV.setText(salesRefund.getReceiverName());
            receiptPhoneTV.setText(salesRefund.getReceiverPhone());
            receiptAddressTV.setText(salesRefund.getReceiverAddress().replace(",",""));
            receiptAddress = salesRefund.getReceiverAddress();
        }else{
            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.receipt_info_ll).setOnClickListener(this);
        ((EditText)findViewById(R.id.billNo_et)).setText(salesRefund.getInvoiceNo());           // 单号
        ((EditText)findViewById(R.id.receiptsNo_et)).setText(salesRefund.getTicketNo());           // 单号
        ((EditText)findViewById(R.id.installNo_et)).setText(salesRefund.getInstallNo());           // 单号
        areaET = (EditText) findViewById(R.id.delivery_area_et);
        areaET.setText(salesRefund.getReceiveArea());
        areaET.setOnClickListener(this);
        areaNameList = new ArrayList<>();
        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab"))
            areaNameList = DatabaseManager.getInstance().findReceiveArea();

        amountReceivableET = (EditText) findViewById(R.id.amount_receivable_et);

        // Hands contractDateET to the date picker helper.
        DatePickDialogUtil dp = new DatePickDialogUtil(this, contractDateET);
        gridView = (GridView) findViewById(R.id.allPic);
        // The placeholder tile that opens the photo picker, always kept as the last grid entry.
        addMap = new HashMap<>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");
        pathLists.add(addMap);
        imgAdapter = new ImageGridAdapter(this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
        subscribeDispatchCB = (CheckBox)findViewById(R.id.subscribeDispatch_cb);
        needInstallCB = (CheckBox)findViewById(R.id.needInstall_cb);
        subscribeDispatchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked subscribe-dispatch box clears and locks the arrival date. Unchecking
                // it restores tomorrow's date.
                if(b){
                    contractDateET.setText("");
                    contractDateET.setEnabled(false);
                }else{
                    contractDateET.setText(Utils.getTomorrowDate());
                    contractDateET.setEnabled(true);
                }
            }
        });
        deliveryType_et = (EditText)findViewById(R.id.deliveryType_et);
        deliveryType_et.setOnClickListener(this);
        findViewById(R.id.deliveryType_rl).setOnClickListener(this);
        String[] deliveryTypes = getResources().getStringArray(R.array.deliveryType);
        String[] deliveryTypeIds = getResources().getStringArray(R.array.deliveryType_id);
        deliveryTypeList = new ArrayList<HashMap<String, String>>();
        // Pairs names and ids by index. The loop runs over the id array's length, so the name
        // array needs at least that many entries.
        for (int i = 0, j = deliveryTypeIds.length; i < j; i++) {
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("id", deliveryTypeIds[i]);
            hp.put("name", deliveryTypes[i]);
            deliveryTypeList.add(hp);
        }
        // Defaults to the first delivery type until the picker returns a choice.
        deliveryType = deliveryTypeIds[0];
        deliveryType_et.setText(deliveryTypes[0]);
    }

    /**
     * 检测数据并上传
     */
    private void request() {
        // 收货人
        if (Utils.isEmpty(receiptNameTV.getText().toString())) {
            // Each check shows a toast and returns before anything is written, so a failed check
            // leaves salesRefund unchanged.
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull), false);
            return;
        }

        // 收货人联系电话
        if (Utils.isEmpty(receiptPhoneTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull), false);
            return;
        }
        //收货地址
        if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull), false);
            return;
        }
        // 检测手机号码
        if (!Utils.isEmpty(receiptPhoneTV.getText().toString())) {
            // This point is reached only with a non-empty phone, since the earlier check returned
            // on empty. The number must then pass CheckType.isMobileNO.
            if (!CheckType.isMobileNO(receiptPhoneTV.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.phoneNo_notright), false);
                return;
            }

        }
        salesRefund.setReceiverPhone(receiptPhoneTV.getText().toString().trim());

        // An empty date, as after subscribe dispatch is checked or delivery type "N" is chosen,
        // leaves salesRefund's earlier requireArriveDate in place.
        if (!TextUtils.isEmpty(contractDateET.getText().toString())) {
            salesRefund.setRequireArriveDate(Utils.getDate(contractDateET.getText().toString()));
        }
        salesRefund.setRemark(((EditText)findViewById(R.id.market_et)).getText().toString().trim());
        salesRefund.setInvoiceNo(((EditText)findViewById(R.id.billNo_et)).getText().toString());
        salesRefund.setTicketNo(((EditText)findViewById(R.id.receiptsNo_et)).getText().toString());
        salesRefund.setInstallNo(((EditText)findViewById(R.id.installNo_et)).getText().toString());
        salesRefund.setReceiveArea(areaET.getText().toString());
        salesRefund.setReceiverAddress(receiptAddress);
        salesRefund.setReceiverName(receiptNameTV.getText().toString().trim());
        // The freight text must parse as a decimal. Otherwise the submission stops with focus on
        // the field.
        if(!Utils.isEmpty(amountReceivableET.getText().toString())){
            try {
                salesRefund.setFreight(new BigDecimal(amountReceivableET.getText().toString()));
            } catch (NumberFormatException e) {
                amountReceivableET.requestFocus();
                return;
            }
        }
        // Photo fields and imageHp are reset on every save, so a photo deleted since the last
        // attempt is not sent.
        imageHp.clear();
        salesRefund.setPhoto1(null);
        salesRefund.setPhoto2(null);
        salesRefund.setPhoto3(null);
        salesRefund.setPhoto4(null);
        salesRefund.setPhoto5(null);
        try {
            // Grid position i maps to photo1 through photo5 for i from 0 to 4. A later position
            // still goes into imageHp but sets no photo field. For example, the grid [p1, p2, add]
            // fills photo1 and photo2 and puts two entries in imageHp.
            for (int i = 0, j = pathLists.size(); i < j; i++) {
                if (!"addPicture".equals(pathLists.get(i).get("type"))) {
                    imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")), pathLists.get(i).get("url"));
                    switch (i) {
                        case 0:
                            salesRefund.setPhoto1("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 1:
                            salesRefund.setPhoto2("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 2:
                            salesRefund.setPhoto3("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 3:
                            salesRefund.setPhoto4("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 4:
                            salesRefund.setPhoto5("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, for instance from AESCoder.decrypt, is printed and ends the loop
            // early, leaving the later photo fields null. Submission still continues.
            e.printStackTrace();
        }
        SalesOrder order = new SalesOrder();
        order.setOrderTypeId(salesRefund.getOrderTypeId());
        order.setWarehouseId(getIntent().getStringExtra("warehouseId"));
        order.setWarehouseName(getIntent().getStringExtra("warehouseName"));
        // The buyer on the outgoing order comes from salesRefund's replacement fields.
        order.setBuyerId(salesRefund.getReplacementId());
        order.setBuyerName(salesRefund.getReplacementName());
        order.setRelNo(salesRefund.getRelNo());
        order.setPriceSum(salesRefund.getPriceSum());
        order.setSalesOrderParts((ArrayList) getIntent().getSerializableExtra("goodsList"));
        order.setRefundType(salesRefund.getRefundType());
        order.setOrderDate(salesRefund.getOrderDate());
        order.setOrgId(salesRefund.getOrgId());
        order.setOrgName(salesRefund.getOrgName());
        order.setAssistant1(salesRefund.getAssistant1());
        order.setAssistantId(salesRefund.getAssistantId());
        order.setAssistantRecId(salesRefund.getAssistantRecId());
        order.setReceiverPhone(salesRefund.getReceiverPhone());
        order.setRequireArriveDate(salesRefund.getRequireArriveDate());

        order.setRemark(((EditText)findViewById(R.id.market_et)).getText().toString().trim());
        order.setInvoiceNo(((EditText)findViewById(R.id.billNo_et)).getText().toString());
        order.setTicketNo(((EditText)findViewById(R.id.receiptsNo_et)).getText().toString());
        order.setInstallNo(((EditText)findViewById(R.id.installNo_et)).getText().toString());
        order.setReceiveArea(areaET.getText().toString());
        order.setReceiverAddress(receiptAddress);
        order.setReceiverName(receiptNameTV.getText().toString().trim());
        order.setDeliveryType(deliveryType);
        order.setDeliveryTypeName(deliveryType_et.getText().toString());
        if(needInstallCB.isChecked()){
            order.setNeedInstall("Y");
        }else{
            order.setNeedInstall("N");
        }
        if(subscribeDispatchCB.isChecked()){
            order.setSubscribeDispatch("Y");
        }else{
            order.setSubscribeDispatch("N");
        }
        // The same text was already parsed into salesRefund above, so this parse cannot fail here.
        if(!Utils.isEmpty(amountReceivableET.getText().toString())){
            order.setFreight(new BigDecimal(amountReceivableET.getText().toString()));
        }
        // This overwrites the order type copied from salesRefund a few lines up.
        order.setOrderTypeId("10");
        order.setPhoto1(salesRefund.getPhoto1());
        order.setPhoto2(salesRefund.getPhoto2());
        order.setPhoto3(salesRefund.getPhoto3());
        order.setPhoto4(salesRefund.getPhoto4());
        order.setPhoto5(salesRefund.getPhoto5());
        // The replacement fields are cleared on both objects only after the buyer was copied from
        // them.
        order.setReplacementId(null);
        order.setReplacementName(null);
        salesRefund.setReplacementId(null);
        salesRefund.setReplacementName(null);

        hp.put("salesRefund",salesRefund );
        hp.put("salesOrder", order);
        Log.i("ACTION_SALES_EXCHANGE",JSON.toJSONString(hp, SerializerFeature.DisableCircularReferenceDetect));
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        // Save stays disabled until the answer, so a second tap cannot send the exchange twice.
        findViewById(androidx.fragment.R.id.right).setEnabled(false);
        // With photos, the form is posted from onSuccess once the upload reply confirms them all.
        // Without photos it is posted at once.
        if (imageHp != null && imageHp.size() > 0) {
            imgUpload();
        } else {
            dataUpload();
        }
    }

    /*
     * 图片上传
     */
    private void imgUpload() {
        // Uploads every file in imageHp. The reply is matched by this same path in onSuccess.
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }
    private void dataUpload() {
        // Posts hp as JSON with circular-reference detection off, so objects shared between the
        // two orders are written out in full rather than as references.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(hp, SerializerFeature.DisableCircularReferenceDetect),"/eidpws/scm/salesExchange/save" );
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delivery_area_et:
                // Opens the area list. Only the chosen name comes back, in onActivityResult.
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", areaNameList);
                startActivityForResult(intent, AREA_REQUESTCODE);
                break;
            case R.id.deliveryType_et:
                Intent deliveryTypeIntent = new Intent(getApplicationContext(), SelectActivity.class);
                deliveryTypeIntent.putExtra("list", deliveryTypeList);
                startActivityForResult(deliveryTypeIntent, DELIVERY_REQUESTCODE);
                break;

            case androidx.fragment.R.id.right:
                request();
                break;
            case R.id.nav_btn_back:
                // Back asks for confirmation through a prompt dialog instead of closing at once.
                DialogFactory.newPromptDailog(this).show();
                break;

            case R.id.receipt_info_ll:
                Intent receipt_intent = new Intent(getApplicationContext(), AddressActivty.class);
                receipt_intent.putExtra("receiptName", receiptNameTV.getText().toString());
                receipt_intent.putExtra("receiptPhone", receiptPhoneTV.getText().toString());
                // Passes the raw address with its commas, not the stripped text shown on screen.
                receipt_intent.putExtra("receiptAddress", receiptAddress);
                startActivityForResult(receipt_intent, ADDRESS_REQUEST);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent changes nothing, for every request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {

            case SELECTPHOTO_REQUESTCODE:
                switch (resultCode) {
                    case 0:// 返回单张图片
                        picPath = data.getStringExtra("photo_path");
                        // Drops the last entry, the placeholder, before appending the new photo.
                        pathLists.remove(pathLists.size() - 1);
                        HashMap<String, String> photoMap = new HashMap<String, String>();
                        photoMap.put("type", "local");
                        photoMap.put("url", picPath);
                        pathLists.add(photoMap);
                        // The placeholder returns only while there are at most five entries. For
                        // example, four photos give a size of 4, so the add tile is appended and
                        // the size becomes 5.
                        if (pathLists.size() <= 5) {
                            pathLists.add(addMap);
                        }
                        imgAdapter.notifyDataSetChanged();
                        break;
                    case RESULT_OK:// 返回多张图片，复制并压缩后加入列表
                        ArrayList<String> strings = new ArrayList<String>();
                        strings = data.getStringArrayListExtra("tempFiles");
                        pathLists.remove(pathLists.size() - 1);
                        for (int j = 0, k = strings.size(); j < k; j++) {
                            File file = new File(strings.get(j));
                            // Each picked file is copied into the sales report directory as
                            // empId_date_n.jpg, with n counting from 1, and then compressed.
                            // pathLists keeps the copy's path, not the original.
                            String file_name = FileManager.getFileManager().createSaleReportDir() + sp.getString("empId", "") + "_" + Utils.formatDate() + "_" + (j + 1) + ".jpg";
                            Utils.copyfile(file, new File(file_name), true);
                            Utils.compreeFileAndBitmap(file_name);
                            HashMap<String, String> hp = new HashMap<String, String>();
                            hp.put("type", "local");
                            hp.put("url", file_name);
                            pathLists.add(hp);
                        }
                        if (pathLists.size() <= 5) {
                            pathLists.add(addMap);
                        }
                        imgAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            case AREA_REQUESTCODE:
                Bundle bundle = data.getExtras();
                // Only the area name is kept. No id is stored.
                areaET.setText(bundle.getString("name"));
                break;

            case ADDRESS_REQUEST:
                Bundle bundle1 = data.getExtras();
                receiptNameTV.setText(bundle1.getString("receiptName"));
                receiptPhoneTV.setText(bundle1.getString("receiptPhone"));
                // The label strips commas, while receiptAddress keeps the raw string for sending.
                // The picked address also reveals the receiver rows and hides the add prompt.
                receiptAddressTV.setText(bundle1.getString("receiptAddress").replace(",", ""));
                receiptAddress = bundle1.getString("receiptAddress");
                findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);

                break;
            case DELIVERY_REQUESTCODE:
                deliveryType = data.getStringExtra("id");
                deliveryType_et.setText(data.getStringExtra("name"));
                //得到送货方式后，如果可配送日期是否可以填写
                if("N".equals(deliveryType)){
                    subscribeDispatchCB.setChecked(false);
                    subscribeDispatchCB.setEnabled(false);
                    contractDateET.setText("");
                    contractDateET.setEnabled(false);
                }else{
                    subscribeDispatchCB.setEnabled(true);
                    contractDateET.setText(Utils.getTomorrowDate());
                    contractDateET.setEnabled(true);
                }
                break;
            default:

                break;
        }

    }
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if(progressUtils != null){
            progressUtils.cancel();
        }
        // The upload reply is a JSON array with one object per file, carrying fileKey and
        // uploadResult.
        if ("/eidpws/core/common/upload".equals(url)) {//图片上传
            Log.i("ACTION_IMG_UPLOAD",result.toString());
            JSONArray array = new JSONArray(result.toString());
            JSONObject obj = null;
            for (int i = 0, j = array.length(); i < j; i++) {
                obj = array.getJSONObject(i);

                // fileKey is matched against the file-name keys that request put into imageHp.
                String key = obj.getString("fileKey");
                if (obj.getBoolean("uploadResult")) {
                    imageHp.remove(key);
                }
            }
            // Entries whose fileKey reports uploadResult true are removed. If any remain, the order
            // is not posted and the user can save again, which rebuilds imageHp from the grid.
            if (imageHp.size() <= 0) {
                dataUpload();
            } else {
                findViewById(androidx.fragment.R.id.right).setEnabled(true);
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }
        }
        if ("/eidpws/scm/salesExchange/save".equals(url)) {//数据上传
            if (progressUtils != null)
                progressUtils.cancel();
            JSONObject object = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), object.getString("msg"), false);
            findViewById(androidx.fragment.R.id.right).setEnabled(true);
            // On status true, the selection held in ProductAdapter.isSelected is cleared and the
            // screen finishes with result code 1. Otherwise the user stays on the form with the
            // message toast shown.
            if (object.getBoolean("status")) {
                ProductAdapter.isSelected = null;
                setResult(1, new Intent());
                finish();
            }
        }

    }
    @Override
    public void onError(String url, int stateCode, String reMsg) {
        if (progressUtils != null)
            progressUtils.cancel();
        findViewById(androidx.fragment.R.id.right).setEnabled(true);

        // State code 1085 shows the message in a dialog. Any other code shows it as a toast.
        if (stateCode == 1085) {
            DialogFactory.newDailogObject(this, reMsg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), reMsg, false);
        }
    }
    @Override
    public void imgClick(int position) {
        // A tap on the last entry opens the picker, unless the grid already holds six entries,
        // which is five photos plus the add tile. A tap on any other entry opens the image viewer.
        if (position == pathLists.size() - 1) {
            if (pathLists.size() >= 6) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.most_five), false);
                return;
            }
            Intent intent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
            // Sends the current entry count, placeholder included, to the photo picker.
            intent.putExtra("num", pathLists.size());
            startActivityForResult(intent, SELECTPHOTO_REQUESTCODE);
        } else {
            Intent img1 = new Intent(getApplicationContext(), ShowImageActivity.class);
            img1.putExtra("picpath", pathLists.get(position).get("url"));
            img1.putExtra("type", pathLists.get(position).get("type"));
            img1.putExtra("position", position);
            img1.putExtra("pathLists", pathLists);
            startActivity(img1);
        }
    }
    @Override
    public void deleteImgClick(int pos) {
        // The last entry is not deleted here. The removal itself waits for the dialog's confirm
        // button.
        if (pos == pathLists.size() - 1) {
            return;
        } else {
            this.pos = pos;
            PromptDialog.Builder builder = new PromptDialog.Builder(SalesExchangeSubmitActivity.this);
            builder.setMessage(R.string.delete_image);
            builder.setTitle(R.string.prompt);
            builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the entry at the position stored when the dialog opened, then
                    // refreshes the grid.
                    pathLists.remove(SalesExchangeSubmitActivity.this.pos);
                    dialog.dismiss();
                    imgAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }
    }

}
