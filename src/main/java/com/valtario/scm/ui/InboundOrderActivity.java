/*
 * Lists inbound orders from the server twenty at a time, narrowed by a search text, by filter
 * fields set on a separate search screen and by an isAll switch tied to two tabs. Every reload
 * path (search button, keyboard search, scan result or broadcast, cleared text, tab switch, pull
 * to refresh, return from another screen) sets page and the filter state and then calls getItem,
 * which builds the query from the current fields. onSuccess replaces the list for page 1 or
 * appends to it for later pages, then decides whether pull-to-load stays on. mPosition links a
 * tapped row to the detail screen's result, so an edit or delete is applied to the local list
 * without a new request. The scan broadcast receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.receiver.ScanReceiver;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.InboundOrderInquiryAdatper;
import com.valtario.scm.bean.InboundOrder;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * Acts as the API callback, the click listener and the pull-to-refresh and load-more listener of
 * the XListViewRefresh.
 */
public class InboundOrderActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    private XListViewRefresh orderLv;
    /**
     * The adapter is given this list when it is built; onSuccess and onActivityResult change it in
     * place and never reassign the field.
     */
    private ArrayList<InboundOrder> inboundOrders = new ArrayList<InboundOrder>();
    private InboundOrderInquiryAdatper orderInquiryAdatper;
    private ClearEditText filterCET;
    /**
     * Page numbers start at 1; onError steps the number back after a failed load-more so the same
     * page is asked for again.
     */
    private int page = 1;
    /**
     * The search text sent as query; an empty string means no text filter.
     */
    private String param = "";
    private String statusName;
    /**
     * Request codes checked in onActivityResult; the scanner answers SCAN_REQUEST with result code
     * -2, and the other screens use 1 or 200.
     */
    private static final int SEARCH_REQUEST = 100;
    private static final int DETAIL_REQUEST = 110;
    private static final int ADD_REQUEST = 200;
    private static final int SCAN_REQUEST = 300;
    /**
     * The filter fields start empty, so the first request sends blank values; after the search
     * screen returns they may be null.
     */
    private String statusId = "";
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String warehouseId = "";
    private String vendorName;
    private String vendorId = "";
    private String arriveDate_start = "";
    private String arriveDate_end = "";
    private String orderTypeId = "";
    private String orderTypeName = "";
    private String printNum = "";
    private String warehouseName;
    /**
     * Index into inboundOrders of the row last tapped; -1 until a row is tapped.
     */
    private int mPosition = -1;
    private ScanReceiver scanReceiver;
    /**
     * Set by onRefresh and not reset anywhere shown here, so after the first pull every later
     * page-1 result and every error also calls stopRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty, which stops onLoadMore from fetching until a
     * non-empty result sets it again.
     */
    private boolean isLoadMore = true;
    /**
     * "N" or "Y", switched by the ts2 and bm2 tabs and sent as isAll.
     */
    private String isAll="N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inboundorder_list_activity);
        initView();

    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView searchIV = (ImageView) findViewById(R.id.right);
        searchIV.setImageResource(R.drawable.filter_btn_sel);
        searchIV.setVisibility(View.VISIBLE);
        searchIV.setOnClickListener(this);
        findViewById(R.id.scann_btn).setOnClickListener(this);
        findViewById(R.id.ts2).setOnClickListener(this);
        findViewById(R.id.bm2).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.inboundorder_hint));
        orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new InboundOrderInquiryAdatper(this, inboundOrders);
        orderLv.setAdapter(orderInquiryAdatper);
        // Load-more stays off until the first page shows that more rows may exist.
        orderLv.setPullLoadEnable(false);
        setLisener();
        // Shown only for this first load; the indicator is cancelled in onSuccess or onError.
        progressUtils.show();
        getItem();
    }

    private void setLisener() {
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                //用户清空搜索内容时重新加载数据
                if (Utils.isEmpty(key)) {
                    param = "";
                    page = 1;
                    getItem();
                }
            }
        });
        //动态搜索 且延时
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done or Search action starts a search; other actions are
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The text is read when the runnable runs, one second later, so anything typed
                    // during the delay is searched too; this path shows no progress indicator.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            param = filterCET.getText().toString();
                            page = 1;
                            getItem();
                        }
                    }, 1000);
                    return true;
                }
                return false;
            }
        });
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the list view are one ahead of the data list, so the first order,
                // at position 1, is index 0.
                mPosition = position - 1;
                InboundOrder inboundOrder = inboundOrders.get(mPosition);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), InboundDetailActivity.class);
                intent.putExtra("inboundOrder", inboundOrder);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
    }

    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer stringBuffer = new StringBuffer();
        // rows=20 has to match the 20 used by the footer check in onSuccess. The search text is
        // URL-encoded; the other values are appended as they are, and a null filter field is sent
        // as the text "null".
        stringBuffer.append("?rows=20").append("&page=").append(page).append("&query=").append(Uri.encode(param))
                .append("&statusId=").append(statusId).append("&orderDate_start=").append(orderDate_start)
                .append("&orderDate_end=").append(orderDate_end).append("&arriveDate_start=").append(arriveDate_start)
                .append("&arriveDate_end=").append(arriveDate_end).append("&warehouseId=").append(warehouseId)
                .append("&vendorId=" + vendorId).append("&orderTypeId=").append(orderTypeId).append("&printNum=").append(printNum)
                .append("&isAll=").append(isAll);
        // The same path is compared in onSuccess to recognise this reply.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/inboundOrder/find", stringBuffer.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.scann_btn:
                Intent in = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(in, SCAN_REQUEST);
                break;
            case R.id.right:
                Intent intent = new Intent(getApplicationContext(), InboundOrderSearchActivity.class);
                intent.putExtra("startDate", orderDate_start);
                intent.putExtra("endDate", orderDate_end);
                intent.putExtra("statusId", statusId);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseName);
                intent.putExtra("vendorId", vendorId);
                intent.putExtra("vendorName", vendorName);
                intent.putExtra("statusName", statusName);
                intent.putExtra("arriveDate_start", arriveDate_start);
                intent.putExtra("arriveDate_end", arriveDate_end);
                intent.putExtra("orderTypeId", orderTypeId);
                intent.putExtra("orderTypeName", orderTypeName);
                intent.putExtra("printNum", printNum);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.right1:
                startActivityForResult(new Intent(getApplicationContext(), AddPurchaseOrderActivity.class), ADD_REQUEST);
                break;
            case R.id.search_btn:
                page = 1;
                // Starts over from page 1 with whatever is in the box now, even if it is empty.
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            case R.id.ts2:
                // Tapping ts2 selects isAll "N" and shows ts1 and bm2; tapping bm2 does the
                // reverse with "Y". Each tap reloads from page 1.
                findViewById(R.id.ts2).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.GONE);
                isAll = "N";
                page = 1;
                progressUtils.show();
                getItem();
                break;
            case R.id.bm2:
                findViewById(R.id.ts2).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.GONE);
                isAll = "Y";
                page = 1;
                progressUtils.show();
                getItem();
                break;

        }
    }

    @Override
    public void onLoadMore() {
        // The page is only advanced when a fetch is allowed, so a blocked pull leaves page
        // unchanged.
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-state view so the list can show again if the reload returns rows.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These reloads come before the null check because they need no result data, and they run
        // without the progress indicator.
        if (requestCode == ADD_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        // Every branch below reads extras from data.
        if (data == null) {
            return;
        }
        // Every filter field is replaced from the result, and an extra the
        // filter screen leaves out becomes null.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            orderDate_start = data.getStringExtra("startDate");
            orderDate_end = data.getStringExtra("endDate");
            statusId = data.getStringExtra("statusId");
            warehouseId = data.getStringExtra("warehouseId");
            warehouseName = data.getStringExtra("warehouseName");
            vendorId = data.getStringExtra("vendorId");
            vendorName = data.getStringExtra("vendorName");
            statusName = data.getStringExtra("statusName");
            arriveDate_start = data.getStringExtra("arriveDate_start");
            arriveDate_end = data.getStringExtra("arriveDate_end");
            orderTypeId = data.getStringExtra("orderTypeId");
            orderTypeName = data.getStringExtra("orderTypeName");
            printNum = data.getStringExtra("printNum");
            page = 1;
            getItem();
        }
        if (requestCode == DETAIL_REQUEST && resultCode == 200) {
            if (data != null) {
                // Checks that the tapped index still points to an order before the list is
                // changed.
                if (mPosition != -1 && inboundOrders.size() > mPosition) {
                    String type = data.getStringExtra("type");
                    if ("delete".equals(type)) {
                        // The delete or update is applied to the local list only; no new request
                        // is sent.
                        inboundOrders.remove(mPosition);
                        orderInquiryAdatper.refresh();
                    } else if ("update".equals(type)) {
                        InboundOrder inboundOrder = (InboundOrder) data.getSerializableExtra("inboundOrder");
                        inboundOrders.set(mPosition, inboundOrder);
                        orderInquiryAdatper.refresh();
                    }
                }
            }
        }
        // The scanned text goes into the search box and is searched from page 1 straight away.
        if (requestCode == SCAN_REQUEST && -2 == resultCode) {
            String result = data.getStringExtra("result");
            filterCET.setText(result);
            page = 1;
            param = result;
            progressUtils.show();
            getItem();
        }
    }

    @Override
    public void onSuccess(String url, Object response) throws Exception {
        // Cancelled before parsing, so a parse error does not leave the indicator showing.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/inboundOrder/find".equals(url)) {
            if (response != null) {
                // This local list hides the field, so the shown list is always reached through
                // this.inboundOrders.
                ArrayList<InboundOrder> inboundOrders = (ArrayList<InboundOrder>) FastJsonUtils.getBeanList(response.toString(), InboundOrder.class);
                if (page > 1) {
                    // Every reply to a later page ends the load-more footer's loading state,
                    // whether or not it has rows.
                    orderLv.stopLoadMore();
                }
                if (inboundOrders.size() > 0) {
                    isLoadMore = true;
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        this.inboundOrders.clear();
                        this.inboundOrders.addAll(inboundOrders);
                    } else {
                        this.inboundOrders.addAll(inboundOrders);
                    }

                    // On page 2, 35 rows in total gives 40 > 35, so load-more turns off; 40 rows
                    // gives 40 not > 40, so it stays on in case a third page exists.
                    if ((page * 20) > this.inboundOrders.size()) {
                        orderLv.setPullLoadEnable(false);
                    } else {
                        orderLv.setPullLoadEnable(true);
                    }
                    orderInquiryAdatper.refresh();
                } else {
                    // An empty first page shows the info view instead of the list; an empty later
                    // page keeps the rows already shown and blocks further loads.
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        orderLv.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        isLoadMore = false;
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    orderLv.setPullLoadEnable(false);
                }
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        // When page 3 fails, page goes back to 2, so the next onLoadMore asks for page 3 again.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Errors with status 1085 are shown in a dialog; all others are shown as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is built on every resume; its callback does the same as a result from the
        // scan screen.
        scanReceiver = new ScanReceiver(new ScanReceiver.ResultCallBack() {
            @Override
            public void callback(String result) {
                filterCET.setText(result);
                page = 1;
                param = result;
                progressUtils.show();
                getItem();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCANRESULT");
        // Scan broadcasts are only received while the screen is in the foreground.
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, so each resume and pause pair uses
        // its own receiver.
        unregisterReceiver(scanReceiver);
    }
}
