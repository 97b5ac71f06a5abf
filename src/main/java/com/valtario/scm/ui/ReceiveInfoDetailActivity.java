/*
 * Shows one receive record taken from the launching intent's "receiveInfo" extra and then loads
 * its line items from the server. Both server calls go through MarketAPI.getRequest with this
 * activity as listener, and onSuccess tells the replies apart by the base path string passed
 * first. Tapping a line whose goods report serial tracking as "Y" opens SnViewActivity for that
 * line. Confirming the cancel dialog sends a cancel request; when the reply's status is true, the
 * screen returns result code 1 and closes.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.ReceivePartListAdapter;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.ReceiveInfo;
import com.valtario.scm.bean.ReceivePart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function：入库清单
 */
public class ReceiveInfoDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Starts empty and is replaced whole by the parsed reply, so row clicks and the adapter always
     * read the same list.
     */
    private ArrayList<ReceivePart> goodsList;
    private ReceivePartListAdapter adapter;
    private SubListView listView;
    /**
     * initView calls getters on this without a null check, so the launching intent must carry the
     * extra.
     */
    private ReceiveInfo receiveInfo;
    public static final String TAG = "ReceiveInfoDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiveinfo_detail_activity);
        // The cast needs the extra to be a ReceiveInfo; any other serializable type fails here.
        receiveInfo = (ReceiveInfo) getIntent().getSerializableExtra("receiveInfo");
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title_tv = ((TextView) findViewById(R.id.title));
        title_tv.setText(receiveInfo.getRelNo());
        ((TextView) findViewById(R.id.warehouse_tv)).setText(receiveInfo.getWarehouseName());
        ((TextView) findViewById(R.id.customer_tv)).setText(receiveInfo.getVendorName());
        ((TextView) findViewById(R.id.order_type_tv)).setText(receiveInfo.getStartOrderTypeName());
        ((TextView) findViewById(R.id.order_no_tv)).setText(receiveInfo.getStartOrderNo());
        ((TextView) findViewById(R.id.receiveEmp_tv)).setText(receiveInfo.getReceiveEmpName());
        ((TextView) findViewById(R.id.remark_tv)).setText(receiveInfo.getRemark());
        final EditText delivery_et = (EditText) findViewById(R.id.delivery_time_et);
        // The receive time is formatted with the pattern "yyyy-MM-dd HH:mm:ss" before it is shown.
        delivery_et.setText(Utils.getDate(receiveInfo.getReceiveTime(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(R.id.receipt_contact_tv)).setText(receiveInfo.getReceiverName());
        ((TextView) findViewById(R.id.receipt_phone_tv)).setText(receiveInfo.getReceiverPhone());
        ((TextView) findViewById(R.id.receipt_address_tv)).setText(receiveInfo.getReceiverAddress());
        goodsList = new ArrayList<ReceivePart>();
        listView = (SubListView) findViewById(R.id.list);
        // The spinner shown here is closed in onSuccess or onError, whichever answers this
        // request.
        progressUtils.show();
        // onSuccess matches its url argument against this exact base path, so the two strings must
        // stay identical.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/receivePart/", receiveInfo.getId() + "/find");
        findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header row, so the click position indexes goodsList directly.
                String enableSn = goodsList.get(position).getGoods().getEnableSn();
                // Only an exact "Y" opens the serial view; an empty or any other value leaves the
                // tap without effect.
                if (!Utils.isEmpty(enableSn) && enableSn.equals("Y")) {
                    Intent intent = new Intent(ReceiveInfoDetailActivity.this, SnViewActivity.class);
                    intent.putExtra("TAG", TAG);
                    // The cast selects the Serializable overload of putExtra.
                    intent.putExtra("receivePart", (Serializable) goodsList.get(position));
                    startActivityForResult(intent, FIND_SN_REQUEST);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.cancel_btn:
                cancelIn();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the request, and the negative
     * one just closes the dialog.
     */
    private void cancelIn() {
        new PromptDialog.Builder(ReceiveInfoDetailActivity.this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.sure_cancelIn))
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        progressUtils.show();
                        // Uses a different base path from the item load, which is how onSuccess
                        // routes the reply to the cancel branch.
                        MarketAPI.getRequest(getApplicationContext(), ReceiveInfoDetailActivity.this, "/eidpws/scm/receiveInfo/", receiveInfo.getId() + "/cancelIn");
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // The reply's "msg" is shown whether the cancel worked or not; only a true "status" ends
        // the screen.
        if ("/eidpws/scm/receiveInfo/".equals(url)) {
            JSONObject jsonObject = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
            if (jsonObject.getBoolean("status")) {
                // An empty Intent is passed rather than null because ReceiveInfoInquiryActivity
                // ignores results whose data is null; with it, result 1 makes that list reload.
                setResult(1, new Intent());
                finish();
            }
        } else if ("/eidpws/scm/receivePart/".equals(url)) {
            // A new adapter is built on each load, replacing the empty list set up in initView.
            goodsList = (ArrayList<ReceivePart>) FastJsonUtils.getBeanList(object.toString(), ReceivePart.class);
            // The goods section is made visible only once the items have been parsed.
            findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
            adapter = new ReceivePartListAdapter(this, goodsList);
            listView.setAdapter(adapter);
        }

    }


    @Override
    public void onError(String url, int errCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Both requests share this handler: the error is toasted and the screen stays open.
        Utils.makeEventToast(getApplicationContext(), error, false);
    }


    private void getPriceSum() {
    }

    /**
     * Request code used when opening the serial number view.
     */
    private static final int FIND_SN_REQUEST = 101;
}
