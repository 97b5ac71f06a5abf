/*
 * Shows one stock opening-balance record passed in by the list screen and, when it is unreviewed
 * and has serial numbers enabled, lets the user build its serial list through the scanning
 * behaviour inherited from StockScanActivity. request() writes the shared snList back into the
 * record and posts it as JSON to the save endpoint. onSuccess closes the screen with result 1 when
 * the server reports status true. onError shows the error, or for status code 590 offers to store
 * the record encrypted in the local database instead.
 */
package com.valtario.scm.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.StockScanActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.StockOriginal;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期初单详情
 */

public class StockOriginalDetailActivity extends StockScanActivity implements ApiAsyncTask.ApiRequestListener {

    /**
     * Created anew on each request() and cancelled by whichever of onSuccess or onError answers;
     * both check for null first.
     */
    private ProgressUtils progressUtils;
    private StockOriginal mStockOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stockoriginal_detail);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.stockoriginal_title));
        // The caller must put a StockOriginal under the extra key "stockOriginal"; every later
        // step in this screen reads from this object.
        mStockOriginal = (StockOriginal) getIntent().getSerializableExtra("stockOriginal");
        qtyStockTV = ((TextView) findViewById(R.id.qtyStock_tv));
        // Shows the stored quantity, or an empty string when it is null. For a reviewed record
        // with serial numbers this text is replaced by the serial count below.
        qtyStockTV.setText(mStockOriginal.getQtyStock() == null ? "" : Utils.getBigDecimalToString(mStockOriginal.getQtyStock()));
        ((TextView) findViewById(R.id.partNo_tv)).setText(mStockOriginal.getPartRecId());
        ((TextView) findViewById(R.id.partName_tv)).setText(mStockOriginal.getPartName());
        ((TextView) findViewById(R.id.unitName_tv)).setText(mStockOriginal.getUnitName());
        ((TextView) findViewById(R.id.pnModel_tv)).setText(mStockOriginal.getPnModel());
        ((TextView) findViewById(R.id.warehouseName_tv)).setText(mStockOriginal.getWarehouseName());
        // Only the exact status "Y" counts as reviewed; null, empty or any other value shows the
        // unreviewed label and style.
        if (!TextUtils.isEmpty(mStockOriginal.getStatusId()) && mStockOriginal.getStatusId().equals("Y")) {
            ((TextView) findViewById(R.id.state_tv)).setText("已审核");
            ((TextView) findViewById(R.id.state_tv)).setBackgroundResource(R.drawable.status_complete_textview_style);
        } else {
            ((TextView) findViewById(R.id.state_tv)).setText("未审核");
            ((TextView) findViewById(R.id.state_tv)).setBackgroundResource(R.drawable.status_audit_textview_style);
        }

        snLV = ((SubListView) findViewById(R.id.list));
        // snList is the list shared with the inherited scanning code, and request() later writes
        // this same reference back into the record.
        snList = (ArrayList) mStockOriginal.getSnList();
        if ("Y".equals(mStockOriginal.getStatusId())) {//已审核
            findViewById(R.id.add_sn_ll).setVisibility(View.GONE);
            // A reviewed record shows its serials read-only, with no add area and no click
            // handlers, and the quantity text becomes the count, so 3 serials show "3". If serials
            // are enabled but the list is null or empty, sn_ll keeps the visibility the layout
            // gives it.
            if ("Y".equals(mStockOriginal.getEnableSn())) {
                if (snList != null && snList.size() > 0) {
                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                    scanAdapter = new StockScanAdapter(getApplicationContext(), snList);
                    snLV.setAdapter(scanAdapter);
                    qtyStockTV.setText(snList.size() + "");
                }
            } else {
                findViewById(R.id.sn_ll).setVisibility(View.GONE);
            }
        } else {
            // Only an unreviewed record with serials enabled becomes editable. The right button
            // and the camera and gun rows go to the inherited click handling, and tapping a row
            // opens newPromptDailog for that position.
            if ("Y".equals(mStockOriginal.getEnableSn())) {
                findViewById(R.id.right).setVisibility(View.VISIBLE);
                findViewById(R.id.right).setOnClickListener(this);
                findViewById(R.id.camera_rl).setOnClickListener(this);
                findViewById(R.id.guns_rl).setOnClickListener(this);
                findViewById(R.id.add_sn_ll).setVisibility(View.VISIBLE);
                scanAdapter = new StockScanAdapter(this, snList);
                snLV.setAdapter(scanAdapter);
                snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        newPromptDailog(position).show();
                    }
                });
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            } else {//不需要输入sn
                // Without serial numbers both serial areas are hidden and the right button is not
                // made visible.
                findViewById(R.id.sn_ll).setVisibility(View.GONE);
                findViewById(R.id.add_sn_ll).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求保存SN列表
     */
    @Override
    public void request() {
        // Copies the current serial list into the record before serializing, so the posted JSON
        // carries the latest scans. insertData later stores the same serial list.
        mStockOriginal.setSnList(snList);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(mStockOriginal), "/eidpws/scm/stockOriginal/saveSingleResult");
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only the save endpoint's reply is handled, and its msg is shown whatever the status.
        if ("/eidpws/scm/stockOriginal/saveSingleResult".equals(url)) {
            JSONObject json = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
            boolean status = json.getBoolean("status");
            // On status true, result code 1 makes the list screen reload page 1. On false the
            // screen stays open for another try.
            if (status) {
                Intent loadIntent = new Intent();
                setResult(1, loadIntent);
                finish();
            }

        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Status 1085 shows the error text in a dialog, 590 switches to the local-save offer, and
        // every other code only toasts the error.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else if (statusCode == 590) {
            noNetManualSaveData();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }


    /**
     * 无网络保存数据
     */
    private void noNetManualSaveData() {
        // Skips the dialog when the activity is already finishing, because a dialog cannot be
        // shown on a window that is going away.
        if (!isFinishing()) {
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.temporary_data))
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // After storing locally, insertData returns result 1 just as a successful
                            // save does, so the list reloads.
                            insertData();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }


    }

    /**
     * 插入数据
     */
    private void insertData() {
        String jsonStr = JSON.toJSONString(mStockOriginal);
        try {
            ContentValues values = new ContentValues();
            // Each row holds the AES-encrypted record, the endpoint path it was meant for and a
            // type label, keyed by Utils.formatDate().
            String key = Utils.formatDate();
            values.put("key", key);
            values.put("jsonData", AESCoder.encrypt(jsonStr));
            values.put("action", "/eidpws/scm/stockOriginal/saveSingleResult");
            values.put("type", "库存期初");
            DatabaseManager.getInstance().insertDataTable(values);
            // setResult and finish come after the insert inside the try. If encryption or the
            // insert throws, the screen stays open and only a toast appears.
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
        } catch (Exception e) {
            Utils.makeEventToast(getApplicationContext(), "本地保存失败", false);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the application-wide scan device, if one exists, before the activity is torn
        // down.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().closeScan();
        }
        super.onDestroy();
    }
}
