/*
 * Shows a paged, pull-to-refresh list of sales orders fetched from the server 20 rows at a time,
 * filtered by a text query and by filter values returned from OrderSearchActivity. getItem builds
 * the query string from the shared filter fields and the page number. It chooses the endpoint by
 * whether the intent carries a "customerId". onSuccess replaces the list on page 1 and appends on
 * later pages, then toggles the footer and the empty view; onError steps the page back. A tapped
 * row is either handed back to the caller in choose mode or opened in OrderDetailActivity. The
 * detail screen's result can reload the list, or remove or replace the tapped row through
 * mPosition.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OrderInquiryAdatper;
import com.valtario.scm.bean.SalesOrder;

import java.util.ArrayList;

/**
 * 销售单的流水
 */
public class OrderInquiryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    private XListViewRefresh orderLv;
    /**
     * The adapter reads this list, and it is refreshed after every change. Row indices equal the
     * ListView position minus one.
     */
    private ArrayList<SalesOrder> salesOrderList = new ArrayList<SalesOrder>();

    /**
     * One-based page number. onLoadMore increments it, new searches reset it to 1, and a failed
     * load-more decrements it.
     */
    private int page = 1;
    private static final int SEARCH_REQUEST = 100;
    private static final int DETAIL_REQUEST = 110;

    /**
     * Free-text query; it is the only value URL-encoded in getItem.
     */
    private String param = "";
    private String statusId = "";
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String orgId = "";
    private String orderTypeId = "";
    private String warehouseId = "";
    private String assistantId = "";
    private String bookStatusId = "";
    private String subscribeDispatchId = "";
    private String subscribeDispatchName = "";
    private OrderInquiryAdatper orderInquiryAdatper;
    /**
     * Index of the row last opened in the detail screen, or -1 until a row is opened. It is used
     * when the detail screen reports an update or delete.
     */
    private int mPosition = -1;
    boolean isChoose = false;//是否是选择单据状态
    boolean isOut = false;//是否是出库
    /**
     * Result code sent to the caller together with the chosen order when in choose mode.
     */
    private static final int CHOOSE_RESULTCODE = 300;//选择退单时返回的result
    /**
     * These display names are only passed back to OrderSearchActivity so it can show the current
     * selections; none of them is sent in the list query.
     */
    private String orgName;
    private String statusName;
    private String warehouseName;
    private String orderType;
    private String assistant1;
    private String bookStatus;
    private ClearEditText filterCET;
    /**
     * 判断列表是否刷新
     */
    private boolean isRefresh = false;

    /**
     * 判断列表是否加载更多
     */
    private boolean isLoadMore = true;

    /**
     * 预警
     */
    private boolean warning = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    /**
     * 加载控件
     */
    private void initView() {
        // Captured by the item-click listener and forwarded to the detail screen, with an empty
        // string in place of null.
        String from_activity = getIntent().getStringExtra("from_activity");
        isChoose = getIntent().getBooleanExtra("isChoose",false);
        isOut = getIntent().getBooleanExtra("isOut",false);
        warning = getIntent().getBooleanExtra("warning", false);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView view = (ImageView) findViewById(R.id.right);
        view.setImageResource(R.drawable.filter_btn_sel);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        // In warning mode the filter button is hidden but keeps its space; warning is also sent as
        // a query parameter.
        if (warning) {
            view.setVisibility(View.INVISIBLE);
        }
        // 判断是否为出库
        if (isOut) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_xsck));// 销售出库
        } else {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.order_inquiry_title));
        }
        findViewById(R.id.search_btn).setOnClickListener(this);/** 搜索按钮 */
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);//过滤编辑框
        //消费者销售订单
        if (!TextUtils.isEmpty(getIntent().getStringExtra("customerId"))) {
            filterCET.setHint(getString(R.string.orderNo));
        } else {
            filterCET.setHint(getString(R.string.salesorder_odition));
        }

        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a text that becomes empty triggers a reload. That reload is page 1 with no
                // query; typing alone sends nothing.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    page = 1;
                    progressUtils = new ProgressUtils(OrderInquiryActivity.this);
                    progressUtils.show();
                    getItem();
                }
            }
        });
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 按下ENTER后的动作(模拟Click事件)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                param = filterCET.getText().toString();
                                page = 1;
                                progressUtils = new ProgressUtils(OrderInquiryActivity.this);
                                progressUtils.show();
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
        // Paging stays enabled. Whether more pages exist is signalled through the footer
        // visibility and isLoadMore.
        orderLv.setPullLoadEnable(true);

        orderInquiryAdatper = new OrderInquiryAdatper(this, salesOrderList, "SALES");
        orderLv.setAdapter(orderInquiryAdatper);
        // The footer stays hidden until a full page has been loaded.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

        // In choose mode a tap returns the order to the caller and closes; position 0 is not a
        // data row, hence the minus one.
        if(isChoose){
            orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    SalesOrder salesOrder = salesOrderList.get(position-1);
                    Intent intent = new Intent();
                    intent.putExtra("salesOrder",salesOrder);
                    setResult(CHOOSE_RESULTCODE,intent);
                    finish();
                }
            });
        }else {
            orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Remembered so onActivityResult can remove or replace this row after the
                    // detail screen returns.
                    mPosition = position - 1;
                    SalesOrder salesOrder = salesOrderList.get(position - 1);

                    Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
                    intent.putExtra("salesOrder", salesOrder);
                    intent.putExtra("from_activity", TextUtils.isEmpty(from_activity) ? "" : from_activity);
                    intent.putExtra("isOut", isOut);
                    startActivityForResult(intent, DETAIL_REQUEST);
                }
            });
        }

        // Initial load of page 1 with every filter empty.
        progressUtils.show();
        getItem();
    }

    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        // The page size of 20 is fixed here and must match the page * 20 check in onSuccess. An
        // example query is "?rows=20&page=2&query=abc&statusId=&...".
        sb.append("?rows=20&page=");
        sb.append(page);
        sb.append("&query=");
        sb.append(Uri.encode(param));
        sb.append("&statusId=");
        sb.append(statusId);
        sb.append("&orderDate_start=");
        sb.append(orderDate_start);
        sb.append("&orderDate_end=");
        sb.append(orderDate_end);
        sb.append("&orgId=");
        sb.append(orgId);
        sb.append("&warning=");
        sb.append(warning);
        sb.append("&warehouseId=");
        sb.append(warehouseId);
        sb.append("&orderTypeId=");
        sb.append(orderTypeId);
        sb.append("&assistantId=");
        sb.append(assistantId);
        sb.append("&bookStatusId=");
        sb.append(bookStatusId);
        sb.append("&subscribeDispatch=");
        sb.append(subscribeDispatchId);
        // Without a customerId, the general endpoint is used with refund set from isChoose, and
        // status 20 is added in outbound mode.
        if (TextUtils.isEmpty(getIntent().getStringExtra("customerId"))) {
            sb.append("&refund=");
            sb.append(isChoose);
            if (isOut) {
                sb.append("&status=");
                sb.append("20");
            }
            MarketAPI.getRequest(getApplicationContext(), this,
                    "/eidpws/scm/salesOrder/find", sb.toString());
        } else {
            // With a customerId, the customer endpoint is used instead; the refund and status
            // parameters are not sent.
            sb.append("&customerId=");
            sb.append(getIntent().getStringExtra("customerId"));
            MarketAPI.getRequest(getApplicationContext(), this,
                    "/eidpws/scm/salesOrder/N/findByCustomerId", sb.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_orgName:
                Intent intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.search_btn://搜索
                // A text search clears the date, status, org, warehouse, order-type and assistant
                // filters. bookStatusId and subscribeDispatchId keep their values.
                page = 1;
                statusId = "";
                orderDate_start = "";
                orderDate_end = "";
                orgId = "";
                warehouseId = "";
                orderTypeId = "";
                assistantId = "";
                assistant1 = "";
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            case R.id.nav_btn_back://返回
                finish();
                break;
            case R.id.right:
                // The filter screen opens pre-filled with the current ids and names; its reply is
                // handled in onActivityResult under SEARCH_REQUEST with result code 1.
                Intent intent2 = new Intent(getApplicationContext(), OrderSearchActivity.class);
                intent2.putExtra("type", "sales");
                intent2.putExtra("startDate", orderDate_start);
                intent2.putExtra("endDate", orderDate_end);
                intent2.putExtra("statusId", statusId);
                intent2.putExtra("orgId", orgId);
                intent2.putExtra("orgName", orgName);
                intent2.putExtra("statusName", statusName);
                intent2.putExtra("orderTypeId", orderTypeId);
                intent2.putExtra("orderType", orderType);
                intent2.putExtra("warehouseId", warehouseId);
                intent2.putExtra("warehouseName", warehouseName);
                intent2.putExtra("assistantId", assistantId);
                intent2.putExtra("assistant1", assistant1);
                intent2.putExtra("bookStatusId", bookStatusId);
                intent2.putExtra("bookStatus", bookStatus);
                intent2.putExtra("subscribeDispatchId", subscribeDispatchId);
                intent2.putExtra("subscribeDispatchName", subscribeDispatchName);
                startActivityForResult(intent2, SEARCH_REQUEST);
                break;
            default:
                break;

        }
    }

    @Override
    public void onLoadMore() {
        // isLoadMore turns false after an empty later page, and paging stays blocked until a
        // non-empty response sets it back to true.
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        // isRefresh stays true from here on, so every later page-1 response also calls
        // stopRefresh.
        isRefresh = true;
        page = 1;
        // The empty-state text is hidden while the first page reloads.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from the detail screen reloads the list from page 1.
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }

        // Filter values are applied only with result code 1 and non-null data. Any of them may
        // come back null; the ones sent in the query are then kept empty.
        if (requestCode == SEARCH_REQUEST && resultCode == 1 && data != null) {
            orderDate_start = Utils.RemoveNull(data.getStringExtra("startDate"));//开始时间
            orderDate_end = Utils.RemoveNull(data.getStringExtra("endDate"));//结束时间
            statusId = Utils.RemoveNull(data.getStringExtra("statusId"));//状态
            orgId = Utils.RemoveNull(data.getStringExtra("orgId"));//机构
            orgName = data.getStringExtra("orgName");
            statusName = data.getStringExtra("statusName");
            orderTypeId = Utils.RemoveNull(data.getStringExtra("orderTypeId"));//单据类型
            warehouseId = Utils.RemoveNull(data.getStringExtra("warehouseId"));//仓库
            warehouseName = data.getStringExtra("warehouseName");
            orderType = data.getStringExtra("orderType");
            assistantId = Utils.RemoveNull(data.getStringExtra("assistantId"));//经办人
            assistant1 = data.getStringExtra("assistant1");
            bookStatus = data.getStringExtra("bookStatus");//预约状态
            bookStatusId = Utils.RemoveNull(data.getStringExtra("bookStatusId"));//预约状态ID
            subscribeDispatchName = data.getStringExtra("subscribeDispatchName");//预约安装工（电工）
            subscribeDispatchId = Utils.RemoveNull(data.getStringExtra("subscribeDispatchId"));//预约安装工Id
            page = 1;
            getItem();
        }

        // The bounds check keeps the remove or set within the current list size. "delete" drops
        // the row, and "update" replaces it with the order returned by the detail screen.
        if (requestCode == DETAIL_REQUEST && resultCode == OrderDetailActivity.UPDATE_RESULTCODE && data != null) {

            //详情页删除或更新后返回
            if (mPosition != -1 && salesOrderList.size() > mPosition) {
                String type = data.getStringExtra("type");
                if ("delete".equals(type)) {
                    salesOrderList.remove(mPosition);
                    orderInquiryAdatper.refresh();
                } else if ("update".equals(type)) {
                    SalesOrder salesOrder = (SalesOrder) data.getSerializableExtra("salesOrder");
                    salesOrderList.set(mPosition, salesOrder);
                    orderInquiryAdatper.refresh();
                }
            }
        }

    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws Exception {
        // The progress dialog is dismissed on every response, before the URL is checked.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Responses for other paths, and null bodies, change nothing beyond dismissing the dialog.
        if (("/eidpws/scm/salesOrder/find".equals(requestUrl) || "/eidpws/scm/salesOrder/N/findByCustomerId".equals(requestUrl)) && object != null) {
            ArrayList<SalesOrder> salesOrders = (ArrayList<SalesOrder>) FastJsonUtils
                    .getBeanList(object.toString(), SalesOrder.class);
            // Only requests past page 1 come from load-more, so only those stop its spinner.
            if (page > 1) {
                orderLv.stopLoadMore();
            }
            if (salesOrders.size() > 0) {

                isLoadMore = true;
                orderLv.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                // 判断当前页码是否为首页
                if (page == 1) {
                    if (isRefresh) {
                        orderLv.stopRefresh();
                    }
                    // Page 1 replaces the list, and later pages append to it.
                    salesOrderList.clear();
                    salesOrderList.addAll(salesOrders);
                } else {
                    salesOrderList.addAll(salesOrders);
                }
                // The footer is shown only when the list has reached page * 20 rows, meaning the
                // last page was full. On page 2, 40 rows gives 40 > 40 false, so the footer shows;
                // 35 rows gives 40 > 35, so it is hidden.
                if (page * 20 > salesOrderList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }

                orderInquiryAdatper.refresh();

            } else {
                // An empty first page hides the list and shows the info view. An empty later page
                // stops paging and shows a toast.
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

    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        // A failed load-more restores the page number, so the next attempt requests the same page.
        // For example, if page 3 fails, page returns to 2 and the next onLoadMore asks for 3
        // again.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Status 1085 is shown in a dialog; any other failure is shown as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In choose mode, back closes the screen directly without setting a result.
        if(isChoose){
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
