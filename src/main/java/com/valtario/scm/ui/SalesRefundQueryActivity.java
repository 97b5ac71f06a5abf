/*
 * Loads order records page by page, 20 rows per request, into a pull-to-refresh list and opens a
 * detail screen for a tapped row. A non-empty "customerId" extra switches the request from the
 * salesRefund/find path to the customer order path and changes the search hint. getItem builds
 * each request from the shared fields page, param and the four filter values; onSuccess then
 * clears or appends salesOrderList, which the adapter displays. The filter screen and the detail
 * screen send changes back through onActivityResult, which updates those fields and reloads or
 * edits the list.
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
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OrderInquiryAdatper;
import com.valtario.scm.bean.SalesOrder;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 销售退货
 */
public class SalesRefundQueryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    /**
     * Backing list shared with the adapter: onSuccess clears and appends to it, onActivityResult
     * replaces or removes single entries, and each change is followed by
     * orderInquiryAdatper.refresh().
     */
    private ArrayList<SalesOrder> salesOrderList = new ArrayList<SalesOrder>();
    private ClearEditText filterCET;
    private XListViewRefresh orderLv;
    /**
     * One-based page sent with each request. It is reset to 1 for any new query, raised by
     * onLoadMore, and lowered again in onError when a later page fails, so the next load asks for
     * the same page.
     */
    private int page = 1;
    private String param = "";
    /**
     * The filter fields start empty and are sent as empty query parameters until the search screen
     * returns values.
     */
    private String statusId = "";
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String orgId = "";
    private String orgName;
    private String statusName;
    /**
     * Index into salesOrderList of the last tapped row, or -1 until a row is tapped;
     * onActivityResult uses it to update or remove that row.
     */
    private int mPosition = -1;
    /**
     * Set by the first pull-to-refresh and never cleared here, so from then on every page-1
     * response also calls stopRefresh.
     */
    private boolean isRefresh = false;
    private static final int SEARCH_REQUEST = 100;
    private static final int DETAIL_REQUEST = 110;
    private OrderInquiryAdatper orderInquiryAdatper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.refund_query));
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setImageResource(R.drawable.filter_btn_sel);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        // The same extra also picks the endpoint in getItem, so the hint matches the kind of
        // search.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("customerId"))) {
            filterCET.setHint(getString(R.string.orderNo));
        } else {
            filterCET.setHint(getString(R.string.sales_refund_hint));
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
                // Emptying the box reloads the first page with no query. Each change that leaves
                // the box empty sends a request.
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
                // The text is read only when the 1000 ms delay ends, so edits made during that
                // second are included in the query.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            param = filterCET.getText().toString();
                            page = 1;
                            getItem();
                        }
                    }, 1000);
                    // Returning true consumes the IME action; other actions fall through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        orderLv = findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new OrderInquiryAdatper(this,
                salesOrderList, "salesRefund");
        orderLv.setAdapter(orderInquiryAdatper);
        // The load-more footer stays hidden until onSuccess sees a full page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 1 maps to index 0 of salesOrderList, so position 0 is not a data
                // row.
                mPosition = position - 1;
                SalesOrder salesOrder = salesOrderList.get(mPosition);
                Intent intent = new Intent(getApplicationContext(), RefundDetailActivity.class);
                intent.putExtra("salesOrder", salesOrder);
                intent.putExtra("isRefund", true);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
        // The progress indicator is dismissed by onSuccess or onError.
        progressUtils.show();
        getItem();
    }

    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer params = new StringBuffer();
        // Example: page 2, param "a b", other filters empty gives
        // "?rows=20&page=2&query=a%20b&statusId=&orderDate_start=&orderDate_end=&orgId=". Only the
        // query text is Uri-encoded; the filter values are appended unchanged.
        params.append("?rows=").append(20);
        params.append("&page=").append(page);
        params.append("&query=").append(Uri.encode(param));
        params.append("&statusId=").append(statusId);
        params.append("&orderDate_start=").append(orderDate_start);
        params.append("&orderDate_end=").append(orderDate_end);
        params.append("&orgId=").append(orgId);
        // onSuccess accepts both endpoint paths, so the response handling is the same for either
        // branch.
        if (TextUtils.isEmpty(getIntent().getStringExtra("customerId"))) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesRefund/find", params.toString());
        } else {
            params.append("&customerId=").append(getIntent().getStringExtra("customerId"));
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/Y/findByCustomerId", params.toString());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // The current filters are passed so the search screen can start from them; it
                // returns new values with result code 1.
                Intent serachintent = new Intent(getApplicationContext(), OrderSearchActivity.class);
                serachintent.putExtra("type", "refund");
                serachintent.putExtra("startDate", orderDate_start);
                serachintent.putExtra("endDate", orderDate_end);
                serachintent.putExtra("statusId", statusId);
                serachintent.putExtra("orgId", orgId);
                serachintent.putExtra("orgName", orgName);
                serachintent.putExtra("statusName", statusName);
                startActivityForResult(serachintent, SEARCH_REQUEST);
                break;
            case R.id.search_btn:
                // Unlike the IME action, the button searches at once and shows the progress
                // indicator.
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onError undoes this if the request fails.
        page++;
        getItem();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-result view while the first page is fetched again.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the null test on data, because this reload does not read data.
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        if (data == null) {
            return;
        }
        // All six filter values are replaced, including with null if an extra is missing, and the
        // first page is requested again.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            orderDate_start = data.getStringExtra("startDate");
            orderDate_end = data.getStringExtra("endDate");
            statusId = data.getStringExtra("statusId");
            orgId = data.getStringExtra("orgId");
            orgName = data.getStringExtra("orgName");
            statusName = data.getStringExtra("statusName");
            page = 1;
            getItem();
        }
        // Result 200 replaces the tapped row with the order the detail screen returns, and 300
        // removes it. The size check skips the change if the list has shrunk below mPosition since
        // the tap.
        if (requestCode == DETAIL_REQUEST && resultCode == 200) {
            if (mPosition != -1 && salesOrderList.size() > mPosition) {
                SalesOrder order = (SalesOrder) data.getSerializableExtra("salesOrder");
                salesOrderList.set(mPosition, order);
                orderInquiryAdatper.refresh();
            }
        } else if (requestCode == DETAIL_REQUEST && resultCode == 300) {
            if (mPosition != -1 && salesOrderList.size() > mPosition) {
                salesOrderList.remove(mPosition);
                orderInquiryAdatper.refresh();
            }
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/salesRefund/find".equals(requestUrl) || "/eidpws/scm/salesOrder/Y/findByCustomerId".equals(requestUrl)) {  //订单查询
            if (object != null) {
                ArrayList<SalesOrder> salesChangeList = (ArrayList<SalesOrder>) FastJsonUtils.getBeanList(object.toString(), SalesOrder.class);
                // Any response for page 2 or later ends the load-more animation, whether or not it
                // brings rows.
                if (page > 1) {
                    orderLv.stopLoadMore();
                }
                if (salesChangeList.size() > 0) {
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        salesOrderList.clear();
                        salesOrderList.addAll(salesChangeList);
                    } else {
                        salesOrderList.addAll(salesChangeList);
                    }
                    // The footer shows only while the loaded count is at least page × 20. Page 1
                    // with 20 rows: 20 > 20 is false, so the footer shows. Page 1 with 15 rows: 20
                    // > 15, so it hides.
                    if (page * 20 > salesOrderList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content)
                                .setVisibility(View.VISIBLE);
                    }
                    orderInquiryAdatper.refresh();
                } else {
                    // An empty first page swaps the list for the info view. An empty later page
                    // keeps the rows and shows a no-more-data toast.
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        orderLv.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // isRefresh stays true after the first refresh, so stopRefresh is also called on later
        // errors.
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Status code 1085 shows the error text in a dialog; any other code shows it as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(SalesRefundQueryActivity.this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
