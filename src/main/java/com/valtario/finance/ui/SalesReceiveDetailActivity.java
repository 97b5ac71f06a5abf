/*
 * Shows one sales receipt, taken from the launching intent's "financeReceive" extra, and decides
 * which bottom actions to offer from its numeric status and the "authResource" permission set in
 * the inherited sp preferences. Edit opens SalesReceiveAddActivity for a result. A returned record
 * redraws the screen and reports result 200 with type "update", and a delete reports type "delete"
 * and closes. Audit and cancel-audit each ask for confirmation, then send a GET through MarketAPI.
 * Their responses arrive in onSuccess or onError, which also close any progress dialog.
 */
package com.valtario.finance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.FinanceReceive;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售收款详情
 */
public class SalesReceiveDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * The record on screen; it is replaced when the edit screen returns an updated copy.
     */
    private FinanceReceive financeReceive = null;
    /**
     * Request code for the edit screen, matched in onActivityResult to tell its results apart.
     */
    private static final int UPDATE_REQUEST = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financereceive_detail_activity);
        // initView calls getters on this object straight away, so the launching screen must supply
        // the extra.
        financeReceive = (FinanceReceive) getIntent().getSerializableExtra("financeReceive");
        initView(financeReceive);
    }

    private void initView(FinanceReceive financeReceive) {
        // initView runs again after an edit, so it only sets text, visibility and listeners and
        // keeps no state of its own.
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(financeReceive.getId());
        ((TextView) findViewById(R.id.custom_name_tv)).setText(financeReceive.getCustomerName());
        ((TextView) findViewById(R.id.tradeTypeName_tv)).setText(financeReceive.getTradeTypeName());
        ((TextView) findViewById(R.id.accountName_tv)).setText(financeReceive.getAccountName());
        ((TextView) findViewById(R.id.receiveTypeName_tv)).setText(financeReceive.getReceiveTypeName());
        ((TextView) findViewById(R.id.tradeTime_tv)).setText(Utils.getDate(financeReceive.getTradeTime(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(R.id.receivable_amount_tv)).setText(Utils.getBigDecimalToString(financeReceive.getAmount()));
        ((TextView) findViewById(R.id.factAmount_tv)).setText(Utils.getBigDecimalToString(financeReceive.getFactAmount()));
        ((TextView) findViewById(R.id.invoice_no_et)).setText(financeReceive.getInvoiceNo());
        ((TextView) findViewById(R.id.remark_tv)).setText(financeReceive.getRemark());
        // The goods section of the shared layout is not used for receipts.
        findViewById(R.id.goods_rl).setVisibility(View.GONE);
        TextView stautsTV = (TextView) findViewById(R.id.status_tv);
        stautsTV.setText(financeReceive.getStatusName());
        // statusId is a string parsed as an int here and below; a non-numeric value throws
        // NumberFormatException.
        setStautBg(Integer.parseInt(financeReceive.getStatusId()), stautsTV);
        // Statuses below 20 can be edited. For example 10 or 12 shows only Edit, and 15 also shows
        // Audit when the user has permission.
        if (Integer.parseInt(financeReceive.getStatusId()) < 20) {
            findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_tv).setOnClickListener(this);

            if (Integer.parseInt(financeReceive.getStatusId()) == 15) {
                // The default is an empty set, so a missing "authResource" key hides the audit
                // button.
                if (sp.getStringSet("authResource", new HashSet<String>()).contains("SalesReceiveActivity:audit")) {
                    findViewById(R.id.bottom_audit_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_audit_tv).setOnClickListener(this);
                }

            }

        } else if (Integer.parseInt(financeReceive.getStatusId()) == 20) {
            // Status 20 offers only cancel-audit, and only with the same audit permission; without
            // it the bottom menu stays hidden. Higher statuses such as 30 get no actions.
            if (sp.getStringSet("authResource", new HashSet<String>()).contains("SalesReceiveActivity:audit")) {
                findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel_audit_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel_audit_tv).setOnClickListener(this);
            }
        }
    }

    /**
     * Picks the status label's background from the status code; codes other than the five listed
     * leave the background unchanged.
     */
    private void setStautBg(int status, View view) {
        switch (status) {
            case 10:
                view.setBackgroundResource(R.drawable.status_green_textview_style);
                break;
            case 12:
                view.setBackgroundResource(R.drawable.status_back_textview_style);
                break;
            case 15:
                view.setBackgroundResource(R.drawable.status_blue_textview_style);
                break;
            case 20:
                view.setBackgroundResource(R.drawable.status_audit_textview_style);
                break;
            case 30:
                view.setBackgroundResource(R.drawable.status_complete_textview_style);
                break;

        }
    }

    /**
     * The record is not saved here, so a recreated activity reads it again from the launching
     * intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // isUpdate tells the add screen to edit the passed record rather than create one.
            case R.id.edit_tv:
                Intent intent = new Intent(getApplicationContext(), SalesReceiveAddActivity.class);
                intent.putExtra("isUpdate", true);
                intent.putExtra("financeReceive", financeReceive);
                startActivityForResult(intent, UPDATE_REQUEST);
                break;
            case R.id.bottom_audit_tv:
                new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.audit_sure))
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                // onSuccess checks for this same base path, so audit and
                                // cancel-audit responses are handled by one branch.
                                MarketAPI.getRequest(getApplicationContext(), SalesReceiveDetailActivity.this, "/eidpws/finance/financeReceive/", financeReceive.getId() + "/saveAudit");
                            }

                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.cancel_audit_tv:
                cancelAudit();
                break;
        }
    }

    /*取消审核*/
    private void cancelAudit() {

        new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.cancelaudit_sure))
                .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // This progress dialog is closed in onSuccess or onError, whichever the
                        // request ends in.
                        progressUtils = new ProgressUtils(SalesReceiveDetailActivity.this);
                        progressUtils.show();
                        MarketAPI.getRequest(getApplicationContext(), SalesReceiveDetailActivity.this, "/eidpws/finance/financeReceive/", financeReceive.getId() + "/cancelAudit");

                    }

                }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 with data carries the edited record. It redraws the screen and tells the
        // caller with result 200, type "update", while this screen stays open.
        if (requestCode == UPDATE_REQUEST && resultCode == 100) {
            if (data != null) {
                financeReceive = (FinanceReceive) data.getExtras().getSerializable("financeReceive");
                initView(financeReceive);
                Intent intent = new Intent();
                intent.putExtra("financeReceive", financeReceive);
                intent.putExtra("type", "update");
                setResult(200, intent);
            }
        }
        // The record no longer exists, so the caller gets 200 with type "delete" and this screen
        // closes.
        if (requestCode == UPDATE_REQUEST && resultCode == 120) {// 删除
            Intent intent = new Intent();
            intent.putExtra("type", "delete");
            setResult(200, intent);
            finish();
        }
    }

    /**
     * Reads the response as a JSON object and always toasts its "msg". A true "status" returns
     * result 1 to the caller and closes the screen.
     */
    @Override
    public void onSuccess(String url, Object json) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/finance/financeReceive/".equals(url)) {
            JSONObject jsonObject = new JSONObject(json.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
            if (jsonObject.getBoolean("status")) {
                setResult(1, new Intent());
                finish();
            }

        }
    }

    @Override
    public void onError(String url, int errorCode, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Error code 1085 is shown in a dialog the user must dismiss; every other error is a short
        // toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

}
