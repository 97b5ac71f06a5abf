/*
 * Shows a paged list of outbound orders fetched from "/eidpws/scm/outboundOrder/find" and lets the
 * user narrow it by a text query, by criteria from a separate search screen, and by a mine/all
 * toggle. Every trigger (typing, the search button, the toggle tabs, pull-to-refresh, load-more,
 * returning from another screen) updates the shared fields and then calls getItem, which builds
 * the query from them. The answer arrives in onSuccess or onError, which use the same page value
 * to decide whether to replace or append rows. Apart from load-more, every trigger sets page to 1
 * before the request. Tapping a row opens a detail screen, and its result either reloads the list
 * or edits the tapped row in place through mPosition.
 */
package com.valtario.common.out_ine;

import android.content.Intent;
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
import com.valtario.scm.ui.AddPurchaseOrderActivity;
import com.valtario.scm.ui.OutboundOrderSearchActivity;

import java.util.ArrayList;

/**
 * Acts as its own API listener, click listener and list refresh/load-more listener, so every
 * callback reads and writes the same fields below.
 */
public class OutLineboundOrderActivity extends ScanSingleActivity implements ApiAsyncTask.ApiRequestListener,
        View.OnClickListener, XListViewRefresh.IXListViewListener {
    private ClearEditText filterCET;
    private XListViewRefresh orderLv;
    private OutboundOrderInquiryAdatper orderInquiryAdatper;
    /**
     * Passed to the adapter at creation; the code changes this list in place and then calls
     * orderInquiryAdatper.refresh().
     */
    private ArrayList<OutboundOrder> outboundOrders = new ArrayList<OutboundOrder>();
    /**
     * One-based page number, 20 rows per request; it is incremented by load-more and decremented
     * again in onError when a later page fails.
     */
    private int page = 1;
    /**
     * Free-text query; it is the only value that getItem URL-encodes.
     */
    private String param = "";
    /**
     * These filter fields start empty and are replaced as a group by the search screen's result;
     * they are appended to the query string as they are.
     */
    private String statusId = "";
    /**
     * Starts as null and is only forwarded to the search screen for prefilling.
     */
    private String statusName;
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String orderTypeId = "";
    private String orderTypeName = "";
    private String arriveDate_start = "";
    private String arriveDate_end = "";
    private String printNum = "";
    private String warehouseId = "";
    private String warehouseName = "";
    private final static int SEARCH_REQUEST = 100;
    private final static int DETAIL_REQUEST = 110;
    private final static int ADD_REQUEST = 200;
    /**
     * Index into outboundOrders of the last tapped row, or -1 before any tap; the delete and
     * update results from the detail screen use it.
     */
    private int mPosition = -1;
    /**
     * Becomes true after the first pull-to-refresh, so that later first-page responses and errors
     * stop the refresh indicator.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty and set again by any response with rows;
     * onLoadMore requests nothing while it is false.
     */
    private boolean isLoadMore = true;
    /**
     * "N" lists only the user's own orders and "Y" lists all orders, matching the two tabs handled
     * in onClick.
     */
    private String isAll = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inboundorder_list_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // This header image button opens the filter screen; onClick matches it by the same id.
        ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
        right.setImageResource(R.drawable.filter_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        // ts2 and bm2 are the clickable tabs; onClick swaps their visibility with the ts1/bm1
        // labels to show which tab is selected.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box triggers a request here, for example after the clear button,
                // reloading page 1 with no query; other edits wait for the IME action or the
                // search button.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    page = 1;
                    getItem();
                }
            }
        });
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the Done and Search IME actions start a delayed search and consume the
                // action by returning true; other actions fall through to false.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The text is read when the 1000 ms delay ends, not when the key
                                // was pressed, so edits made during the delay are included.
                                param = filterCET.getText().toString();
                                page = 1;
                                getItem();
                            }
                        }, 1000);
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
        orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new OutboundOrderInquiryAdatper(this, outboundOrders);
        orderLv.setAdapter(orderInquiryAdatper);
        // The load-more footer stays hidden until onSuccess sees enough rows to suggest another
        // page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of data indexes: a tap at position 1 selects
                // outboundOrders index 0.
                mPosition = position - 1;
                OutboundOrder outboundOrder = outboundOrders.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        OutboundDetailSettingActivity.class);
                intent.putExtra("outboundOrder", outboundOrder);
                // This requires that the activity was started with extras; "post_num" and the
                // "data" extra are passed on to the detail screen unchanged.
                intent.putExtra("post_num",getIntent().getExtras().getString("post_num"));
                Bundle myBundle = new Bundle();
                myBundle.putSerializable("data",getIntent().getSerializableExtra("data"));
                intent.putExtras(myBundle);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
        // The progress indicator shown here is dismissed in onSuccess or onError.
        progressUtils.show();
        getItem();

    }

    /**
     * Builds the GET query from the current fields; for example, page 2 with the query "ab c"
     * starts "?rows=20&page=2&query=ab%20c&statusId=". The request runs asynchronously and its
     * outcome is handled in onSuccess or onError.
     */
    public void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        // The row count of 20 must stay in step with the page * 20 footer check in onSuccess.
        sb.append("?rows=20&page=").append(page);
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
        MarketAPI.getRequest(getApplicationContext(), this,
                "/eidpws/scm/outboundOrder/find",
                sb.toString());
    }


    /**
     * Starts a fresh first-page search with the current text of filterCET and shows the progress
     * indicator.
     */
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
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case androidx.fragment.R.id.right:
                // The current criteria prefill the search screen, which sends them back under the
                // same keys that onActivityResult reads.
                intent = new Intent(getApplicationContext(), OutboundOrderSearchActivity.class);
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
            case R.id.right1:
                intent = new Intent(getApplicationContext(), AddPurchaseOrderActivity.class);
                startActivityForResult(intent, ADD_REQUEST);
                break;
            case R.id.search_btn:
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            // Switches to the user's own orders and reloads from page 1.
            case R.id.ts2://我的订单
                findViewById(R.id.ts2).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.GONE);
                isAll = "N";
                page = 1;
                progressUtils.show();
                getItem();
                break;
            // Switches to all orders and reloads from page 1.
            case R.id.bm2://全部订单
                findViewById(R.id.ts2).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.GONE);
                isAll = "Y";
                page = 1;
                progressUtils.show();
                getItem();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    /**
     * Pull-to-refresh reloads page 1 and hides the empty-list view until the response decides
     * whether to show it again.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is closed whenever any started screen returns, whatever the request code.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().closeScan();
        }
        // A resultCode of 1 from the add or detail screen reloads the first page; this runs before
        // the null-data check below, so it does not need any extras.
        if (requestCode == ADD_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        if (data == null) {
            return;
        }
        // A search result replaces every filter field together, including with null where an extra
        // is absent, and then reloads from page 1.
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
        // A resultCode of 200 edits the list without reloading. The bounds check skips the edit
        // when no row was tapped or when the list has since shrunk below mPosition.
        if (requestCode == DETAIL_REQUEST && resultCode == 200 && data != null) {
            if (mPosition == -1 || outboundOrders.size() <= mPosition) {
                return;
            }
            String type = data.getStringExtra("type");
            if ("delete".equals(type)) {
                outboundOrders.remove(mPosition);
                orderInquiryAdatper.refresh();
            } else if ("update".equals(type)) {
                // The updated order is read from the "inboundOrder" extra and replaces the tapped
                // row.
                OutboundOrder serializable = (OutboundOrder) data.getSerializableExtra("inboundOrder");
                outboundOrders.set(mPosition, serializable);
                orderInquiryAdatper.refresh();
            }
        }
    }

    @Override
    public void onSuccess(String url, Object responsedata) throws Exception {
        // Progress is dismissed for every URL, before the URL is checked.
        if (progressUtils != null)
            progressUtils.cancel();
        if ("/eidpws/scm/outboundOrder/find".equals(url)) {
            if (responsedata == null) {
                return;
            }
            // Parses the JSON response into OutboundOrder objects.
            ArrayList data = (ArrayList) FastJsonUtils.getBeanList(
                    responsedata.toString(), OutboundOrder.class);
            // Only pages after the first were started by load-more, so only they stop its
            // indicator.
            if (page > 1) {
                orderLv.stopLoadMore();
            }
            if (data.size() > 0) {
                isLoadMore = true;
                orderLv.setVisibility(View.VISIBLE);
                findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                // Page 1 replaces the whole list; later pages append to it.
                if (page == 1) {
                    if (isRefresh) {
                        orderLv.stopRefresh();
                    }
                    outboundOrders.clear();
                    outboundOrders.addAll(data);
                } else {
                    outboundOrders.addAll(data);
                }
                // The footer stays visible only while the list holds at least page * 20 rows. For
                // example, on page 2 with 35 rows 40 > 35 hides it, while exactly 40 rows keeps
                // it.
                if (page * 20 > outboundOrders.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
                orderInquiryAdatper.refresh();
            } else {
                // An empty first page hides the list and shows the empty view; an empty later page
                // blocks further load-more and shows a toast.
                if (page == 1) {
                    if (isRefresh) {
                        orderLv.stopRefresh();
                    }
                    orderLv.setVisibility(View.GONE);
                    findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                } else {
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(),
                            getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onError(String url, int errorCode, String message) {
        if (progressUtils != null)
            progressUtils.cancel();
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        // The failed page is rolled back, so a failed page 3 leaves page at 2 and the next
        // load-more asks for page 3 again.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Error code 1085 is shown as a dialog; every other error is shown as a toast with the
        // server message.
        if (errorCode == 1085) {
            //提示
            DialogFactory.newDailogObject(this, message).show();
        } else {
            Utils.makeEventToast(getApplicationContext(),
                    message, false);
        }
    }
        /**
         * Dials the phone number stored in the view's tag directly with ACTION_CALL, which Android
         * only allows with the CALL_PHONE permission; the tag must be non-null.
         */
        public void call_onClick(View view) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + view.getTag().toString())));
        }
}
