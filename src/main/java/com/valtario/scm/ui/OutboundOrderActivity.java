/*
 * Shows a paged, filterable list of outbound orders loaded from the server, and lets the user
 * open, search, scan and filter them. Each way of changing the query (typing, the search button, a
 * camera or broadcast scan, the tab toggle, pull-to-refresh or the filter screen's result) updates
 * the shared fields such as param, page, isAll and the filter strings, then calls getItem. getItem
 * rebuilds the whole query from those fields. Replies reach onSuccess or onError, which either
 * replace or extend outboundOrders and stop the list's refresh and load-more indicators. When the
 * detail screen returns, the cached row at mPosition is edited in place instead of reloading the
 * list.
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

import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.ScanSingleActivity;
import com.valtario.common.receiver.ScanReceiver;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OutboundOrderInquiryAdatper;
import com.valtario.scm.bean.OutboundOrder;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 出库单列表
 */
public class OutboundOrderActivity extends ScanSingleActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct so each returning screen can be told apart.
     */
    private static final int DETAIL_REQUEST = 110;
    private static final int SEARCH_REQUEST = 100;
    private static final int ADD_REQUEST = 200;
    private static final int SCAN_REQUEST = 300;
    private ClearEditText filterCET;
    private XListViewRefresh orderLv;
    private OutboundOrderInquiryAdatper orderInquiryAdatper;


    /**
     * Backing list shared with orderInquiryAdatper; it is changed in place and the adapter is told
     * through refresh(), so this same instance must be kept rather than reassigned.
     */
    private ArrayList<OutboundOrder> outboundOrders = new ArrayList<>();
    /**
     * One-based page sent to the server. It is reset to 1 whenever the query changes, raised by
     * onLoadMore and stepped back in onError when a later page fails.
     */
    private int page = 1;
    /**
     * Free-text query from filterCET or a scan; getItem URL-encodes it, while the filter fields
     * below are appended as they are.
     */
    private String param = "";
    /**
     * Filter values received from OutboundOrderSearchActivity; the ids, dates and print number go
     * to the server, while the name fields are only kept to prefill that screen next time.
     */
    private String statusId = "";
    private String statusName;
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String orderTypeId = "";
    private String orderTypeName = "";
    private String arriveDate_start = "";
    private String arriveDate_end = "";
    private String printNum = "";
    private String warehouseId = "";

    /**
     * Index in outboundOrders of the order opened in the detail screen, or -1 until one is opened;
     * used to replace or remove that row when the detail screen returns.
     */
    private int mPosition = -1;
    /**
     * Set by onRefresh; once true, every later page-1 reply and every error also calls
     * stopRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty, so onLoadMore ignores further pulls until a
     * non-empty reply sets it again.
     */
    private boolean isLoadMore = true;
    private ScanReceiver scanReceiver;
    /**
     * Sent as isAll: "N" after tapping ts2 (the starting value) and "Y" after tapping bm2.
     */
    private String isAll = "N";
    private String warehouseName = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inboundorder_list_activity);
        initView();
    }

    /**
     * Wires the toolbar, the tab pair, the search field and the list, then shows the progress
     * dialog and requests page 1.
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setImageResource(R.drawable.filter_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        findViewById(R.id.scann_btn).setOnClickListener(this);
        findViewById(R.id.ts2).setOnClickListener(this);
        findViewById(R.id.bm2).setOnClickListener(this);
        ((TextView) findViewById(R.id.ts1)).setText(getString(R.string.n_outboundOrder));
        ((TextView) findViewById(R.id.ts2)).setText(getString(R.string.n_outboundOrder));
        ((TextView) findViewById(R.id.bm1)).setText(getString(R.string.y_outboundOrder));
        ((TextView) findViewById(R.id.bm2)).setText(getString(R.string.y_outboundOrder));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        setEnableSn("Z");
        setCodeET(filterCET);
        filterCET.setHint(getString(R.string.boundorder_hint));
        filterCET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field resets the query and reloads page 1 at once, without the
                // progress dialog; non-empty text waits for the keyboard action or the search
                // button.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    page = 1;
                    getItem();
                }
            }
        });
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done or search action runs the search after one second; the text
                // is read when the delayed task runs, so edits made during that second are
                // included.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            param = filterCET.getText().toString();
                            page = 1;
                            getItem();
                        }
                    }, 1000);

                    // Returning true consumes the action so the default keyboard handling does not
                    // also run.
                    return true;
                }
                return false;
            }
        });
        orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new OutboundOrderInquiryAdatper(this, outboundOrders);
        orderLv.setAdapter(orderInquiryAdatper);
        // The load-more footer starts hidden; onSuccess shows it only when the pages so far came
        // back full.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The clicked position is one more than the index in outboundOrders, so both
                // mPosition and the lookup subtract one.
                mPosition = position - 1;
                OutboundOrder outboundOrder = outboundOrders.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OutboundDetailActivity.class);
                intent.putExtra("outboundOrder", outboundOrder);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });


        // 获取数据

        progressUtils.show();
        getItem();
    }

    /**
     * Sends one GET for the current page at 20 rows per page, appending every filter even when
     * empty; the reply comes back to onSuccess or onError through this listener. Example: page 2,
     * param "A B", isAll "N" gives
     * ?rows=20&page=2&query=A%20B&statusId=...&isAll=N&warehouseId=...
     */
    public void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        sb.append("?rows=").append(20);
        sb.append("&page=").append(page);
        sb.append("&query=").append(Uri.encode(param));
        sb.append("&statusId=").append(statusId);
        sb.append("&orderDate_start=").append(orderDate_start);
        sb.append("&orderDate_end=").append(orderDate_end);
        sb.append("&orderTypeId=").append(orderTypeId);
        sb.append("&printNum=").append(printNum);
        sb.append("&arriveDate_start=").append(arriveDate_start);
        sb.append("&arriveDate_end=").append(arriveDate_end);
        sb.append("&isAll=").append(isAll);
        sb.append("&warehouseId=").append(warehouseId);

        // This path must match the one onSuccess compares against, or the reply is ignored.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/outboundOrder/find", sb.toString());

    }

    @Override
    public void requestCode() {
        super.requestCode();
        page = 1;
        param = filterCET.getText().toString();
        progressUtils.show();
        getItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right1: // 新增
                startActivityForResult(new Intent(getApplicationContext(), AddPurchaseOrderActivity.class), ADD_REQUEST);
                break;
            case R.id.right: // 条件查询
                // Passes the current filters so the search screen opens prefilled; that screen
                // hands them back with result code 1.
                Intent intent = new Intent(getApplicationContext(), OutboundOrderSearchActivity.class);
                intent.putExtra("startDate", orderDate_start);
                intent.putExtra("endDate", orderDate_end);
                intent.putExtra("statusId", statusId);
                intent.putExtra("statusName", statusName);
                intent.putExtra("orderTypeId", orderTypeId);
                intent.putExtra("orderTypeName", orderTypeName);
                intent.putExtra("arriveStartDate", arriveDate_start);
                intent.putExtra("arriveEndDate", arriveDate_end);
                intent.putExtra("printNum", printNum);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.search_btn: // 搜索
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            case R.id.scann_btn:
                Intent it = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(it, SCAN_REQUEST);
                break;
            // Each tab shows either its "1" or its "2" view. Tapping ts2 shows ts1 and bm2 and
            // sets isAll to "N"; tapping bm2 does the reverse with "Y". Both reload page 1.
            case R.id.ts2:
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
        // The page only advances while isLoadMore holds; if the request fails, onError steps the
        // page back, so the next pull asks for the same page again.
        if (isLoadMore) {
            page = page + 1;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 and hides the empty-state view; onSuccess then replaces
        // the list.
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan device is closed on every returning result, whichever screen it came from.
        if (MyApplication.getScanDeivice() != null)
            MyApplication.getScanDeivice().closeScan();
        // 扫一扫 中条码准备开，在后面关闭
        if (requestCode == ADD_REQUEST && resultCode == 1) { // 新增订单返回
            page = 1;
            getItem();
        }
        // Result code 1 from the detail screen reloads page 1. This check and the one above come
        // before the null-data return because they read no extras.
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        // The remaining cases read extras, so a result without data stops here.
        if (null == data)
            return;

        // Result 200 edits the cached row instead of reloading. The bounds check skips this when
        // no row was opened or when the list has since shrunk below mPosition.
        if (requestCode == DETAIL_REQUEST && resultCode == 200) {
            // 从详情删除 或 修改返回
            if (mPosition != -1 && outboundOrders.size() > mPosition) {
                String type = data.getStringExtra("type");
                if ("delete".equals(type)) { // 从详情跳到主界面,删除了一项现在需要刷新
                    outboundOrders.remove(mPosition);
                    orderInquiryAdatper.refresh();
                } else if ("update".equals(type)) {
                    OutboundOrder item = (OutboundOrder) data
                            .getSerializableExtra("inboundOrder");
                    outboundOrders.set(mPosition, item);
                    orderInquiryAdatper.refresh();

                }
            }

        }
        // The camera scan screen returns -2 with the code under "result"; it becomes both the
        // shown text and the query for page 1.
        if (requestCode == SCAN_REQUEST && -2 == resultCode) {
            String result_scan = data.getStringExtra("result");
            filterCET.setText(result_scan);
            page = 1;
            param = result_scan;
            progressUtils.show();
            getItem();
        }
        // Replaces every filter with the search screen's values and reloads page 1, without
        // showing the progress dialog.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            orderDate_start = data.getStringExtra("startDate");
            orderDate_end = data.getStringExtra("endDate");
            statusId = data.getStringExtra("statusId");
            statusName = data.getStringExtra("statusName");
            orderTypeId = data.getStringExtra("orderTypeId");
            orderTypeName = data.getStringExtra("orderTypeName");
            arriveDate_start = data.getStringExtra("arriveStartDate");
            arriveDate_end = data.getStringExtra("arriveEndDate");
            printNum = data.getStringExtra("printNum");
            warehouseId = data.getStringExtra("warehouseId");
            warehouseName = data.getStringExtra("warehouseName");
            page = 1;
            getItem();
        }
    }

    @Override
    public void onSuccess(String url, Object json) throws Exception {
        // Any reply hides the progress dialog first; only the find path is then handled.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/outboundOrder/find".equals(url)) {
            if (json != null) {
                List<OutboundOrder> list = FastJsonUtils.getBeanList(json.toString(), OutboundOrder.class);
                // A reply for a later page ends the load-more animation whether or not it has
                // rows.
                if (page > 1) {
                    orderLv.stopLoadMore();
                }
                if (list.size() > 0) {
                    isLoadMore = true;
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    // Page 1 replaces the cached list; later pages append to it.
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        outboundOrders.clear();
                        outboundOrders.addAll(list);
                    } else {
                        outboundOrders.addAll(list);
                    }
                    // Shows the footer only if every page so far came back full. Example: on page
                    // 2 with 20+15 rows, 40 > 35, so the footer hides; with 20+20 rows, 40 > 40 is
                    // false, so it stays.
                    if (page * 20 > outboundOrders.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    orderInquiryAdatper.refresh();
                } else {
                    // An empty first page swaps the list for the info view; an empty later page
                    // stops paging by clearing isLoadMore and shows a no-more-data toast.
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
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String message) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(OutboundOrderActivity.this, message).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), message, false);
        }
    }

    // 打电话
    public void call_onClick(View v) {
        // Dials the number held in the view's tag with ACTION_CALL, which places the call directly
        // and needs the CALL_PHONE permission.
        Intent phoneIntent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + v.getTag().toString()));
        // 启动
        startActivity(phoneIntent);
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver that onResume registers, keeping the two calls paired across
        // each pause and resume.
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume; a broadcast scan code replaces the query and
        // reloads page 1, the same way a camera scan does.
        scanReceiver = new ScanReceiver(new ScanReceiver.ResultCallBack() {
            @Override
            public void callback(String code) {
                filterCET.setText(code);
                page = 1;
                param = code;
                progressUtils.show();
                getItem();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCANRESULT");
        registerReceiver(scanReceiver, intentFilter);
    }

}
