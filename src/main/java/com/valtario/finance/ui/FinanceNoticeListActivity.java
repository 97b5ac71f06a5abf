/*
 * Lists the receipt records tied to the related order number passed in the launching intent, and
 * lets the user add one or edit one through a dialog. onCreate loads the list with getItem and
 * separately fetches the receipt-type choices; tapping a row opens update, and the add button
 * opens receipt. Both dialogs share the account_et, price_et and receiveTypeName_et fields and the
 * accountId and receiveType values. The account field fetches accounts and then opens a picker,
 * while the receipt-type field opens a picker over the list fetched earlier; onActivityResult
 * writes the picks into whichever dialog was built last. Server replies arrive in onSuccess,
 * routed by request path, and a successful save closes the dialog and reloads the list.
 */
package com.valtario.finance.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.FinanceNoticeAdatper;
import com.valtario.finance.bean.FinanceNotice;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款单列表
 */
public class FinanceNoticeListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    private ListView listview;
    private ArrayList<FinanceNotice> list;
    private FinanceNoticeAdatper listViewAdapter;
    /**
     * Order number from the intent extra "relOrderNo"; it is the query for the list and the
     * cupboardOrderId parameter for create and edit.
     */
    private String relOrderNo;
    private EditText account_et;
    /**
     * Each entry is a map with "id" and "name" keys, the shape handed to SelectActivity; the
     * picker returns the same two keys as extras.
     */
    private ArrayList<HashMap<String, String>> accountList;
    private ArrayList<HashMap<String, String>> receiveTypeList;
    private EditText price_et;
    /**
     * These ids, chosen in the pickers or copied from the edited record, are what gets saved; the
     * text fields only hold the display names.
     */
    private String accountId;
    private String receiveType;
    private static final int ACCOUNT_REQUEST = 500;
    private static final int RECEIVE_TYPE_REQUEST = 600;
    /**
     * The dialog last built; back navigation dismisses it if it is showing before it finishes the
     * activity.
     */
    PromptDialog alertDialog;
    private EditText receiveTypeName_et;
    /**
     * The row last tapped; update changes this same object and posts it.
     */
    private FinanceNotice financeNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.receivables_no));
        listview = (ListView) findViewById(R.id.listview);
        relOrderNo = getIntent().getStringExtra("relOrderNo");
        getItem();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list the current adapter was built from, since each reload
                // replaces list.
                financeNotice = list.get(position);
                update();
            }
        });
        ImageView btn1 = (ImageView)findViewById(R.id.right);
        btn1.setVisibility(View.VISIBLE);
        btn1.setImageResource(R.drawable.iv_add_btn_sel);
        btn1.setOnClickListener(this);
        // Fetched once; receiveTypeList stays null until this answers, and the receipt-type picker
        // is given whatever the list holds at the time of the tap.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/FINANCE_RECEIVE/find");
    }


    /**
     * 按关联单号加载收款单
     */
    private void getItem() {
        // Each load creates a new ProgressUtils in the shared progressUtils field, so onSuccess
        // and onError cancel whichever one was created last.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        StringBuffer params = new StringBuffer(2);
        params.append("?relOrderNo=");
        // relOrderNo is appended without encoding; if the extra is missing, the text "null" is
        // sent.
        params.append(relOrderNo);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/finance/financeNotice/findByRelOrderNo", params.toString());
    }

    @Override
    public void onBackPressed() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                } else {
                    finish();
                }
                break;
            case R.id.account_et:
                // No picker opens here; onSuccess opens it once the account list arrives, so each
                // tap fetches the accounts again.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/capitalAccount/findAccount");
                break;
            case R.id.receiveTypeName_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", receiveTypeList);
                startActivityForResult(intent, RECEIVE_TYPE_REQUEST);
                break;
            case androidx.fragment.R.id.right:
                receipt();
                break;
            default:
                break;
        }
    }

    /**
     * 新建收款单的对话框
     */
    private void receipt() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_receipt, null);
        // The shared dialog layout's receipt-type row is made visible here.
        view.findViewById(R.id.receiveTypeName_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.receiveTypeName_line).setVisibility(View.VISIBLE);
        // Reassigning the shared field references makes onActivityResult write into this new
        // dialog.
        account_et = (EditText) view.findViewById(R.id.account_et);
        account_et.setOnClickListener(this);
        price_et = (EditText) view.findViewById(R.id.price_et);
        receiveTypeName_et = (EditText) view.findViewById(R.id.receiveTypeName_et);
        receiveTypeName_et.setOnClickListener(this);
        alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.choose_auditor)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checks run in the order account, receipt type, amount; only the first empty
                // field's toast is shown, and nothing is sent.
                if (Utils.isEmpty(account_et.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_account), false);
                } else if (Utils.isEmpty(receiveTypeName_et.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_paymentType), false);
                } else if (Utils.isEmpty(price_et.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.Amount_noNull), false);
                } else {
                    BigDecimal amount;
                    try {
                        // BigDecimal accepts forms such as "12.50" or "1E2"; text like "12,5"
                        // throws, and the empty-amount message is reused.
                        amount = new BigDecimal(price_et.getText().toString());
                    } catch (NumberFormatException e) {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.Amount_noNull), false);
                        return;
                    }
                    progressUtils = new ProgressUtils(FinanceNoticeListActivity.this);
                    progressUtils.show();
                    // A new record carries only account, amount and receipt type; the link to the
                    // order goes in the cupboardOrderId query parameter.
                    FinanceNotice financeNotice = new FinanceNotice();
                    financeNotice.setAccountId(accountId);
                    financeNotice.setAccountName(account_et.getText().toString());
                    financeNotice.setAmount(amount);
                    financeNotice.setReceiveType(receiveType);
                    MarketAPI.postRequest(getApplicationContext(), FinanceNoticeListActivity.this, JSON.toJSONString(financeNotice), "/eidpws/scm/cupboardOrderPlan/createFinanceNotice", "?cupboardOrderId=" + relOrderNo);
                }
            }
        })
                .setContentView(view).create();
        alertDialog.show();
    }

    /**
     * 修改收款单对话框
     */
    private void update() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_receipt, null);
        view.findViewById(R.id.receiveTypeName_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.receiveTypeName_line).setVisibility(View.VISIBLE);
        account_et = (EditText) view.findViewById(R.id.account_et);
        account_et.setOnClickListener(this);
        price_et = (EditText) view.findViewById(R.id.price_et);
        receiveTypeName_et = (EditText) view.findViewById(R.id.receiveTypeName_et);
        receiveTypeName_et.setOnClickListener(this);
        // The dialog is prefilled from the tapped record, and its ids are copied, so saving
        // without picking again keeps the same account and type.
        account_et.setText(financeNotice.getAccountName());
        accountId = financeNotice.getAccountId();
        receiveType = financeNotice.getReceiveType();
        receiveTypeName_et.setText(financeNotice.getReceiveTypeName());
        price_et.setText(Utils.getBigDecimalToString(financeNotice.getAmount()));
        alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.choose_auditor)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utils.isEmpty(account_et.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_account), false);
                } else if (Utils.isEmpty(receiveTypeName_et.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_paymentType), false);
                } else if (Utils.isEmpty(price_et.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.Amount_noNull), false);
                } else {
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(price_et.getText().toString());
                    } catch (NumberFormatException e) {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.Amount_noNull), false);
                        return;
                    }
                    progressUtils = new ProgressUtils(FinanceNoticeListActivity.this);
                    progressUtils.show();
                    // The object held in list is changed directly; it is replaced only when a
                    // successful save reloads the list.
                    financeNotice.setAccountId(accountId);
                    financeNotice.setAccountName(account_et.getText().toString());
                    financeNotice.setAmount(amount);
                    financeNotice.setReceiveType(receiveType);
                    // The whole record is posted, including fields the dialog does not show.
                    MarketAPI.postRequest(getApplicationContext(), FinanceNoticeListActivity.this, JSON.toJSONString(financeNotice), "/eidpws/scm/cupboardOrderPlan/editFinanceNotice", "?cupboardOrderId=" + relOrderNo);
                }
            }
        })
                .setContentView(view).create();
        alertDialog.show();
    }

    @Override
    public void onSuccess(String method, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/finance/financeNotice/findByRelOrderNo".equals(method)) {
            // Each reload replaces list and builds a new adapter instead of updating the old one.
            list = (ArrayList<FinanceNotice>) FastJsonUtils.getBeanList(object.toString(), FinanceNotice.class);
            // An empty result keeps the previous adapter and only shows the empty-state view.
            if (list.size() > 0) {
                listViewAdapter = new FinanceNoticeAdatper(FinanceNoticeListActivity.this, list);
                listview.setAdapter(listViewAdapter);
                findViewById(R.id.info).setVisibility(View.GONE);
            } else if (list.size() <= 0) {
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }
        }
        if ("/eidpws/base/capitalAccount/findAccount".equals(method)) {
            List<DictItem> accountItems = FastJsonUtils.getBeanList(object.toString(), DictItem.class);
            // Each DictItem becomes an id/name map, and the picker opens only after the whole list
            // is built.
            accountList = new ArrayList<HashMap<String, String>>();

            for (DictItem dictItem : accountItems) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("id", dictItem.getId());
                hm.put("name", dictItem.getText());
                accountList.add(hm);

            }
            Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
            intent.putExtra("list", accountList);
            startActivityForResult(intent, ACCOUNT_REQUEST);
        }
        if ("/eidpws/scm/cupboardOrderPlan/createFinanceNotice".equals(method)) {
            // The create and edit replies are JSON objects whose "msg" is always shown as a toast;
            // only a true "status" closes the dialog and reloads, so a false one leaves the
            // entered values open for correction.
            JSONObject jsonObject = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
            if (jsonObject.getBoolean("status")) {
                alertDialog.dismiss();
                getItem();
            }
        }
        if ("/eidpws/scm/cupboardOrderPlan/editFinanceNotice".equals(method)) {
            JSONObject jsonObject = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
            if (jsonObject.getBoolean("status")) {
                alertDialog.dismiss();
                getItem();
            }
        }
        if ("/eidpws/system/billType/FINANCE_RECEIVE/find".equals(method)) {
            List<DictItem> receiveTypeItems = FastJsonUtils.getBeanList(object.toString(), DictItem.class);
            receiveTypeList = new ArrayList<HashMap<String, String>>();
            // A null parse result leaves receiveTypeList empty rather than null.
            if (receiveTypeItems != null) {
                for (DictItem dictItem : receiveTypeItems) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("id", dictItem.getId());
                    hm.put("name", dictItem.getText());
                    receiveTypeList.add(hm);

                }
            }
        }
    }

    @Override
    public void onError(String method, int statusCode, String errorString) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Status code 1085 shows the error text in a dialog; every other code shows it as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, errorString).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), errorString, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are applied whenever data is present, whatever the result code, and each
        // sets both the saved id and the shown name in the dialog built last.
        if (requestCode == ACCOUNT_REQUEST && data != null) {
            accountId = data.getStringExtra("id");
            account_et.setText(data.getStringExtra("name"));
        }
        if (requestCode == RECEIVE_TYPE_REQUEST && data != null) {
            receiveType = data.getStringExtra("id");
            receiveTypeName_et.setText(data.getStringExtra("name"));
        }
    }
}
