/*
 * Shows a paged sales ledger list loaded from the server's salesOrderPart daily endpoint, narrowed
 * by free text and by filters chosen on SalesLedgerQueryActivity. Every load goes through getItem,
 * which turns the page counter, the search text and the filter fields into a query string. The
 * onSuccess and onError callbacks then fill or trim salesOrderPartList and adjust page. Search,
 * refresh and a returned filter set all reset page to 1 before calling getItem, while onLoadMore
 * advances it, so page must still match the request in flight when its response arrives.
 */
package com.valtario.scm.ui;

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

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.SalesLedgerAdatper;
import com.valtario.scm.bean.SalesOrderPart;

import java.util.ArrayList;

/**
 * 销售台帐
 *
 */
public class SalesLedgerActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    private static final int SEARCH_REQUEST = 100;
    private SalesLedgerAdatper salesDailyAdapter;
    /**
     * Backs the adapter directly, so it is cleared or appended in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<SalesOrderPart> salesOrderPartList = new ArrayList<>();
    private String statusId;
    private String orderDate_start;
    private String orderDate_end;
    private XListViewRefresh orderLv;
    /**
     * One-based page number sent with each request; onSuccess reads it to choose between replacing
     * and appending rows, and onError steps it back after a failed load-more.
     */
    private int page = 1;
    private String orgId;
    private String partRecordId;//物料主键
    private String empId;
    private String goodsTypeId;
    private String statusId_gte;//单据状态大于等于
    private ClearEditText filterCET;
    /**
     * Current free-text query; it is taken from the search box only when a search is triggered,
     * not on every keystroke.
     */
    private String param = "";
    boolean isChoose;

    /**
     * Display names for the chosen filters, kept only to prefill the query screen and received
     * back from it alongside the ids.
     */
    private String orgName;
    private String productName;
    private String empName;
    private String statusGteName;
    private String statusName;
    private String goodsType;

    /**
     * Set by pull-to-refresh so the response handlers know to call stopRefresh on the list.
     */
    private boolean isRefresh = false;
    /**
     * Gates onLoadMore; it is cleared when a later page comes back empty and set again by any
     * non-empty result.
     */
    private boolean isLoadMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    /**
     * 页面初始化
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView label = (TextView) findViewById(androidx.media.R.id.title);
        label.setText(getString(R.string.sales_ledger));
        ImageView queryBtn = (ImageView) findViewById(androidx.fragment.R.id.right);
        queryBtn.setImageResource(R.drawable.filter_btn_sel);
        queryBtn.setVisibility(View.VISIBLE);
        queryBtn.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Emptying the box, for example with its clear control, reloads the first page
                // without a text filter at once, without waiting for a search key.
                if (Utils.isEmpty(arg0.toString())) {
                    param = "";
                    page = 1;
                    getItem();
                }

            }
        });

        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    // Both the search and done keys start the search one second later, reading the
                    // box's text at that moment rather than when the key was pressed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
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
        orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        salesDailyAdapter = new SalesLedgerAdatper(this, salesOrderPartList);
        orderLv.setAdapter(salesDailyAdapter);
        // The footer starts hidden; onSuccess shows it only once a full page of rows has arrived.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // List positions are shifted by one, so position 1 maps to index 0 of
                // salesOrderPartList.
                SalesOrderPart salesOrderPart = salesOrderPartList.get(arg2 - 1);
                Intent intent = new Intent(getApplicationContext(), LedgerDetailActivity.class);
                intent.putExtra("salesOrderPart", salesOrderPart);
                // Request code 110 is not handled in onActivityResult, so returning from the
                // detail screen does not reload the list.
                startActivityForResult(intent, 110);
            }
        });
        // Filters start empty except statusId_gte, which starts at "10"; these values form the
        // first request sent below.
        statusId = "";
        orderDate_start = "";
        orderDate_end = "";
        orgId = "";
        partRecordId = "";
        empId = "";
        goodsTypeId = "";
        statusId_gte = "10";
        // Shown once for the first load; onSuccess or onError cancels it.
        progressUtils.show();
        getItem();
    }

    /**
     * 请求服务器数据
     */
    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        // Ten rows per page; only the free text is URI-encoded, and the filter values are appended
        // as they are. For example, page 2 with text "a b" and empty filters begins
        // "?rows=10&page=2&query=a%20b&partRecordId=&startDate=".
        sb.append("?rows=10&page=").append(page).append("&query=" + Uri.encode(param));
        sb.append("&partRecordId=").append(partRecordId);
        sb.append("&startDate=").append(orderDate_start);
        sb.append("&endDate=").append(orderDate_end);
        sb.append("&orgId=").append(orgId);
        sb.append("&empId=").append(empId);
        sb.append("&goodsTypeId=").append(goodsTypeId);
        sb.append("&statusId=").append(statusId);
        sb.append("&statusId_gte=").append(statusId_gte);
        // This path is also the string onSuccess compares requestUrl against, so both must change
        // together.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/daily", sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case androidx.fragment.R.id.right:
                // Current ids and names are sent so the query screen opens showing them; it
                // returns them under the same keys.
                Intent intent = new Intent(getApplicationContext(), SalesLedgerQueryActivity.class);
                intent.putExtra("statusId", statusId);
                intent.putExtra("orderDate_start", orderDate_start);
                intent.putExtra("orderDate_end", orderDate_end);
                intent.putExtra("orgId", orgId);
                intent.putExtra("partRecordId", partRecordId);
                intent.putExtra("empId", empId);
                intent.putExtra("goodsTypeId", goodsTypeId);
                intent.putExtra("statusId_gte", statusId_gte);
                intent.putExtra("orgName", orgName);
                intent.putExtra("productName", productName);
                intent.putExtra("empName", empName);
                intent.putExtra("goodsType", goodsType);
                intent.putExtra("statusGteName", statusGteName);
                intent.putExtra("statusName", statusName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.nav_btn_back:
                this.finish();
                break;
            case R.id.search_btn:
                // Same search as the keyboard action, but run immediately and without the
                // one-second delay.
                param = filterCET.getText().toString();
                page = 1;
                getItem();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            // page is advanced before the request. onError rolls it back if the request fails; an
            // empty result leaves it advanced.
            page++;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-result info view so that a non-empty reload can show the list again.
        findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as when the query screen is left with its back button, leaves the
        // filters and the list untouched; resultCode is not checked.
        if (data == null) {
            return;
        }
        if (requestCode == SEARCH_REQUEST) {
            Bundle bundle = data.getExtras();
            orderDate_start = bundle.getString("orderDate_start");
            orderDate_end = bundle.getString("orderDate_end");
            statusId = bundle.getString("statusId");
            orgId = bundle.getString("orgId");
            partRecordId = bundle.getString("partRecordId");
            empId = bundle.getString("empId");
            goodsTypeId = bundle.getString("goodsTypeId");
            statusId_gte = bundle.getString("statusId_gte");
            orgName = bundle.getString("orgName");
            productName = bundle.getString("productName");
            empName = bundle.getString("empName");
            goodsType = bundle.getString("goodsType");
            statusGteName = bundle.getString("statusGteName");
            statusName = bundle.getString("statusName");
            // A new filter set always restarts at the first page.
            page = 1;
            getItem();
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws Exception {
        if ("/eidpws/scm/salesOrderPart/daily".equals(requestUrl)) {
            // A null body changes no list state; only the progress indicator is closed below.
            if (object != null) {
                ArrayList<SalesOrderPart> newList = (ArrayList<SalesOrderPart>) FastJsonUtils.getBeanList(object.toString(), SalesOrderPart.class);
                // Only load-more requests have page above 1, so only they need the load-more
                // spinner stopped.
                if (page > 1) {
                    orderLv.stopLoadMore();
                }
                if (newList.size() > 0) {
                    isLoadMore = true;
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                    // The first page replaces the rows, and any later page is appended after them.
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        salesOrderPartList.clear();
                        salesOrderPartList.addAll(newList);
                    } else {
                        salesOrderPartList.addAll(newList);
                    }
                    // The footer shows only once the list holds at least page × 10 rows. For
                    // example, on page 2, 15 rows keep it hidden and 20 rows show it.
                    if (page * 10 > salesOrderPartList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    salesDailyAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page hides the list and shows the info view; an empty later
                    // page only stops further load-more calls and shows a toast.
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        orderLv.setVisibility(View.GONE);
                        findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        isLoadMore = false;
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
            // Cancelled for every response to this path, including a null body.
            if (progressUtils != null) {
                progressUtils.cancel();
            }
        }
    }

    @Override
    public void onError(String requestUrl, int statusCode, String desc) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        // Only a failed load-more steps page back, so the next pull retries the same page; a
        // failed first page leaves page at 1.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Status 1085 shows its message in a dialog, and every other failure shows it as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, desc).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), desc, false);
        }
    }

}
