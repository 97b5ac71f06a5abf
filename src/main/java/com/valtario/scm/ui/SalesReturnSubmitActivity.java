/*
 * Collects the final details of a sales return (receiver contact, return date, area, bill numbers,
 * remark, refund amount and up to five photos) and submits them. The order arrives as a serialized
 * extra and the form writes back into it. On save, request() validates the form and copies its
 * fields into the order. If photos exist, it uploads them first, and onSuccess posts the order
 * only when every photo reports success; with no photos it posts the order at once. pathLists
 * drives the photo grid and ends with the shared addMap placeholder while fewer than five photos
 * are held.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销货退货提交
 */
public class SalesReturnSubmitActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ImageGridAdapter.IOnItemClick {
    /**
     * Grid that shows the pathLists entries through imgAdapter.
     */
    private GridView gridView;

    private ImageGridAdapter imgAdapter;

    /**
     * Set only by the single-photo result branch of onActivityResult.
     */
    private String picPath = null;

    /**
     * 图片的上传路径集合
     */
    private HashMap<String, String> imageHp = new HashMap<>();

    /**
     * 传入GridView中的list
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<>();

    /**
     * The single placeholder instance. Delete uses pathLists.contains to decide whether to re-add
     * it, so it must stay this one object.
     */
    private HashMap<String, String> addMap;

    /**
     * 请求拍照的requestCode
     */
    static final int SELECTPHOTO_REQUESTCODE = 600;

    /**
     * 区域选择requestcode
     */
    static final int AREA_REQUESTCODE = 700;

    private SalesOrder salesOrder;

    private EditText contractDateET;
    private TextView receiptNameTV;
    private TextView receiptPhoneTV;
    private TextView receiptAddressTV;
    /**
     * The raw receiver address with its commas. The display TextView shows a comma-stripped copy,
     * and this value is the one written back to the order.
     */
    private String receiptAddress;
    private EditText areaET;
    private EditText amountReceivableET;
    /**
     * 接收地址的request
     */
    static final int ADDRESS_REQUEST = 900;
    /**
     * 所有的区域名称
     */
    private ArrayList<HashMap<String, String>> areaNameList;
    /**
     * Holds the position chosen for deletion so that the dialog's listener can read it after
     * deleteImgClick returns.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_report_next);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ScrollView sv = (ScrollView) findViewById(R.id.sv);
        sv.smoothScrollTo(0, 0);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.sales_return));
        ImageView rightImageView = (ImageView) findViewById(R.id.right);
        rightImageView.setImageResource(R.drawable.save_btn_sel);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);
        // The extra must be present, because the null checks below dereference the order.
        salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
        findViewById(R.id.cb_rl).setVisibility(View.GONE);
        findViewById(R.id.cb_line).setVisibility(View.GONE);
        findViewById(R.id.deliveryType_rl).setVisibility(View.GONE);
        findViewById(R.id.deliveryType_line).setVisibility(View.GONE);
        findViewById(R.id.advanceReceiveValue_rl).setVisibility(View.GONE);
        findViewById(R.id.account_rl).setVisibility(View.GONE);
        findViewById(R.id.advanceReceiveValue_line).setVisibility(View.GONE);
        findViewById(R.id.account_line).setVisibility(View.GONE);
        findViewById(R.id.paymentType_line).setVisibility(View.GONE);
        findViewById(R.id.paymentType_rl).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.contract_date_tv)).setText(getString(R.string.th_date_tv));
        ((TextView)findViewById(R.id.amount_receivable_tv)).setText(getString(R.string.refund_num));
        contractDateET = (EditText) findViewById(R.id.contract_date_et);
        // The return date defaults to tomorrow and must stay in yyyy-MM-dd form for request() to
        // parse it.
        contractDateET.setText(Utils.getTomorrowDate());
        receiptNameTV = (TextView) findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);
        receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);
        // With all three receiver fields empty, the contact block is hidden and only the
        // add-receiver prompt shows. Otherwise the stored values fill the block, and an address of
        // "A,B" is displayed as "AB".
        if (TextUtils.isEmpty(salesOrder.getReceiverName())&&TextUtils.isEmpty(salesOrder.getReceiverPhone())&&TextUtils.isEmpty(salesOrder.getReceiverAddress())) {
            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        } else {
            receiptNameTV.setText(salesOrder.getReceiverName());
            receiptPhoneTV.setText(salesOrder.getReceiverPhone());
            receiptAddressTV.setText(TextUtils.isEmpty(salesOrder.getReceiverAddress()) ? "" : salesOrder.getReceiverAddress().replace(",",""));
            receiptAddress = salesOrder.getReceiverAddress();
        }
        findViewById(R.id.receipt_info_ll).setOnClickListener(this);
        ((EditText)findViewById(R.id.billNo_et)).setText(salesOrder.getInvoiceNo());
        ((EditText)findViewById(R.id.receiptsNo_et)).setText(salesOrder.getTicketNo());
        ((EditText)findViewById(R.id.installNo_et)).setText(salesOrder.getInstallNo());
        areaET = (EditText) findViewById(R.id.delivery_area_et);
        areaET.setText(salesOrder.getReceiveArea());
        areaET.setOnClickListener(this);
        // Stays an empty list when the area table does not exist, so the area picker still
        // receives a list.
        areaNameList = new ArrayList<>();
        if(DatabaseManager.getInstance().tableIsExist("RegionArea_tab")){
            areaNameList = DatabaseManager.getInstance().findReceiveArea();
        }
        amountReceivableET = (EditText) findViewById(R.id.amount_receivable_et);
        new DatePickDialogUtil(this,contractDateET);
        gridView = (GridView) findViewById(R.id.allPic);
        // The placeholder is the first and only entry until photos are chosen.
        addMap = new HashMap<>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");
        pathLists.add(addMap);
        imgAdapter = new ImageGridAdapter(this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
    }
    /**
     * Builds and submits the return from the form. Each failed check returns before anything is
     * sent, and only the receiver and phone checks show a message.
     */
    private void request() {
        // All three receiver fields must be non-empty. If they are not, the add-receiver label
        // turns red as a hint.
        if(Utils.isEmpty(receiptPhoneTV.getText().toString())|| Utils.isEmpty(receiptAddressTV.getText().toString())|| Utils.isEmpty(receiptNameTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiveinfo_notfull), false);
            ((TextView) findViewById(R.id.add_receipt_info_tv)).setTextColor(getResources().getColor( R.color.red)) ;
            return;
        }
        if(!Utils.isEmpty(receiptPhoneTV.getText().toString())&& !CheckType.isMobileNO(receiptPhoneTV.getText().toString())){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.phoneNo_notright), false);
            ((TextView) findViewById(R.id.add_receipt_info_tv)).setTextColor(getResources().getColor( R.color.red)) ;
            return ;
        }
        salesOrder.setReceiverPhone(receiptPhoneTV.getText().toString().trim());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // A date that fails to parse is only logged, and the order keeps whatever return date
            // it already had.
            salesOrder.setRequireArriveDate(sdf.parse(contractDateET.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        salesOrder.setRemark(((EditText) findViewById(R.id.market_et)).getText().toString().trim());
        salesOrder.setInvoiceNo(((EditText) findViewById(R.id.billNo_et)).getText().toString());
        salesOrder.setTicketNo(((EditText) findViewById(R.id.receiptsNo_et)).getText().toString());
        salesOrder.setInstallNo(((EditText) findViewById(R.id.installNo_et)).getText().toString());
        salesOrder.setReceiveArea(areaET.getText().toString());
        salesOrder.setReceiverAddress(receiptAddress);
        salesOrder.setReceiverName(receiptNameTV.getText().toString().trim());
        // An empty field leaves the refund amount (待退款金额) untouched. Any other text must parse as a BigDecimal.
        if(!Utils.isEmpty(amountReceivableET.getText().toString())) {
            try {
                // Text such as "12.5" becomes BigDecimal 12.5, while "abc" moves focus to the
                // field and aborts the submit with no message.
                salesOrder.setAdvanceReceiveValue(new BigDecimal(amountReceivableET.getText().toString()));
            } catch (NumberFormatException e) {
                amountReceivableET.requestFocus();
                return;
            }
        }
        // Clearing the map and all five photo slots first means a resubmit after deletions leaves
        // no stale photo paths on the order.
        imageHp.clear();
        salesOrder.setPhoto1(null);
        salesOrder.setPhoto2(null);
        salesOrder.setPhoto3(null);
        salesOrder.setPhoto4(null);
        salesOrder.setPhoto5(null);
        // The loop index doubles as the slot number. This works because the placeholder is always
        // last, so photos fill positions 0 upward. For example, two photos plus the placeholder
        // set Photo1 and Photo2 and skip index 2.
        for (int i = 0, num = pathLists.size(); i < num; i++) {
            try {
                if (!"addPicture".equals(pathLists.get(i).get("type"))) {
                    imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")), pathLists.get(i).get("url"));
                    switch (i) {
                        case 0:
                            // The server-side path joins "/upload/", the decrypted tenant id from
                            // preferences and the suffix that FileManager derives from the local
                            // file.
                            salesOrder.setPhoto1("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 1:
                            salesOrder.setPhoto2("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 2:
                            salesOrder.setPhoto3("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 3:
                            salesOrder.setPhoto4("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        case 4:
                            salesOrder.setPhoto5("/upload/" + AESCoder.decrypt(sp.getString("tenantId", ""))
                                    + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception stops the loop, so later photos are neither queued for upload nor
                // set on the order, and the submit continues with what was collected.
                break;
            }
        }
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        // The progress dialog is cancelled in onSuccess and onError.
        progressUtils.show();
        if (imageHp != null && imageHp.size() > 0) {
            imgUpload();
        } else {
            dataUpload();
        }
    }
    /**
     * Sends every path in imageHp in one call, and the result arrives in onSuccess under the
     * upload URL.
     */
    private void imgUpload() {
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }

    /**
     * Posts the whole order as JSON. It runs only after validation, and after all photos have
     * uploaded when there were any.
     */
    private void dataUpload() {
        Log.i("ACTION_SALES_REFUND", JSON.toJSONString(salesOrder));
        MarketAPI.postRequest(getApplicationContext(), this,JSON.toJSONString(salesOrder), "/eidpws/scm/salesRefund/create");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delivery_area_et:
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", areaNameList);
                startActivityForResult(intent, AREA_REQUESTCODE);
                break;
            case R.id.nav_btn_back:
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.receipt_info_ll:
                Intent address = new Intent(getApplicationContext(), AddressActivty.class);
                address.putExtra("refund", true);
                address.putExtra("receiptName", receiptNameTV.getText().toString());
                address.putExtra("receiptPhone", receiptPhoneTV.getText().toString());
                address.putExtra("receiptAddress", receiptAddress);
                startActivityForResult(address, ADDRESS_REQUEST);
                break;

            case R.id.right:
                // A click that Utils.isFastClick reports as too quick is ignored, so one tap does
                // not start two submits.
                if(Utils.isFastClick()){
                    return;
                }
                request();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case SELECTPHOTO_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> listExtra = new ArrayList<>();
                    listExtra = data.getStringArrayListExtra("tempFiles");
                    // The picker is opened only from the placeholder, which is the last entry, so
                    // that entry is removed here before the new photos are appended.
                    pathLists.remove(pathLists.size() - 1);
                    for (int i = 0; i < listExtra.size(); i++) {
                        // Each picked file is copied to the sales-report directory as
                        // empId_date_n.jpg, where n is 1-based, and then compressed in place. The
                        // third file of a pick ends in "_3.jpg".
                        String path = FileManager.getFileManager().createSaleReportDir()
                                + sp.getString("empId", "") +
                                "_" +
                                Utils.formatDate()
                                + "_" + (i + 1)
                                + ".jpg";
                        Utils.copyfile(new File(listExtra.get(i)), new File(path), true);
                        Utils.compreeFileAndBitmap(path);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", "local");
                        map.put("url", path);
                        pathLists.add(map);
                    }
                    // The placeholder is re-added only while fewer than five entries exist. Four
                    // photos get it back, and five do not.
                    if (pathLists.size() < 5) {
                        pathLists.add(addMap);
                    }
                    imgAdapter.notifyDataSetChanged();
                } else if (resultCode == 0) {
                    picPath = data.getStringExtra("photo_path");
                    pathLists.remove(pathLists.size() - 1);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "local");
                    map.put("url", picPath);
                    pathLists.add(map);
                    if (pathLists.size() < 5) {
                        pathLists.add(addMap);
                    }
                    imgAdapter.notifyDataSetChanged();
                }
                break;
            case AREA_REQUESTCODE:
                Bundle bundle = data.getExtras();
                areaET.setText(bundle.getString("name"));
                break;
            case ADDRESS_REQUEST:
                Bundle bundle1 = data.getExtras();
                receiptNameTV.setText(Utils.IsNullString(bundle1.getString("receiptName")));
                receiptPhoneTV.setText(Utils.IsNullString(bundle1.getString("receiptPhone")));
                // The display drops commas and any literal "null" text, while receiptAddress keeps
                // the unstripped value for the order.
                receiptAddressTV.setText(Utils.IsNullString(bundle1.getString("receiptAddress")).replace(",","").replace("null",""));
                receiptAddress = Utils.IsNullString(bundle1.getString("receiptAddress"));
                // Once a receiver is chosen, the contact block is shown and the add prompt hidden,
                // the reverse of the empty case in initView.
                findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        /** 图片上传返回 */
        if ("/eidpws/core/common/upload".equals(requestUrl)) {
            Log.i("ACTION_IMG_UPLOAD", result.toString());
            // Expects a JSON array of objects, each with a fileKey matching an imageHp key and a
            // boolean uploadResult.
            JSONArray resultDate = new JSONArray(result.toString());
            for (int j = 0; j < resultDate.length(); j++) {
                JSONObject jo = resultDate.getJSONObject(j);
                String fileKey = jo.getString("fileKey");
                boolean uploadResult = jo.getBoolean("uploadResult");
                if (uploadResult) {
                    imageHp.remove(fileKey);
                }
            }
            // Only entries whose uploadResult is true are removed. If any remain, the order is not
            // posted and the user can submit again.
            if (imageHp.size() <= 0) {// 图片全部上传完成
                dataUpload();
            } else {
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }
        }

        if ("/eidpws/scm/salesRefund/create".equals(requestUrl)) {
            if (progressUtils != null) {
                progressUtils.cancel();
            }
            // Expects an object with "msg", which is always shown, and a boolean "status". Only a
            // true status clears the product selection and closes the screen with result code 1.
            JSONObject jo = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), jo.getString("msg"), false);
            if (jo.getBoolean("status")) {
                ProductAdapter.isSelected = null;
                setResult(1, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onError(String requestUrl, int statusCode, String errMsg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Status code 1085 is shown as a dialog holding the error message, and every other error
        // as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, errMsg).show();
        } else {
            Utils.makeEventToast(MyApplication.myApp, errMsg, false);
        }
    }

    @Override
    public void imgClick(int pos) {
        // Tapping the placeholder opens the photo picker with the current entry count, and tapping
        // a photo opens the viewer with the whole list and its position.
        if ("addPicture".equals(pathLists.get(pos).get("type"))) {
            // Six or more entries show the limit message instead of opening the picker.
            if (pathLists.size() >= 6) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.most_five), false);
                return;
            }
            Intent i = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
            i.putExtra("num", pathLists.size());
            startActivityForResult(i, SELECTPHOTO_REQUESTCODE);
        } else {
            Intent i = new Intent(getApplicationContext(), ShowImageActivity.class);
            i.putExtra("picpath", pathLists.get(pos).get("url"));
            i.putExtra("type", pathLists.get(pos).get("type"));
            i.putExtra("position", pos);
            i.putExtra("pathLists", pathLists);
            startActivity(i);
        }
    }

    @Override
    public void deleteImgClick(int pos) {
        this.pos = pos;
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(R.string.delete_image);
        builder.setTitle(R.string.prompt);
        builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pathLists.remove(SalesReturnSubmitActivity.this.pos);
                // restore the add button once the list is no longer full
                if (!pathLists.contains(addMap)) {
                    pathLists.add(addMap);
                }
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
