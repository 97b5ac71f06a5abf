/*
 * Shows a paged, searchable list of purchase orders from the getOrderPaymentClient finance
 * endpoint. The filter box reloads page 1 one second after each edit, and the search button
 * reloads at once. Both set the shared param and page fields, which getItem turns into a
 * URL-encoded query of 20 rows per page. onSuccess replaces the list on page 1 or appends to it on
 * later pages, toggling the empty-info view and the load-more footer. onError undoes a failed page
 * advance.
 */
package com.valtario.finance.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.PayableWarningAdatper;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.PurchaseOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class PayableWarningActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener{
    private XListViewRefresh listView;
    private ArrayList<PurchaseOrder> payableWarningList = new ArrayList<PurchaseOrder>();
    private PayableWarningAdatper adapter;
    /**
     * The 1-based page of the current or next request. onLoadMore raises it before requesting, and
     * onError lowers it after a later page fails.
     */
    private int page = 1;
    private String param = "";
    private ClearEditText filterCET;
    private boolean isRefresh = false;
    /**
     * Turned false by an empty later page, which stops onLoadMore from requesting. Any non-empty
     * page sets it back.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.payable_warning));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.stock_warning_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every edit, deletions included, posts its own one-second reload, and earlier
                // posts are not cancelled. Typing three characters therefore sends three page-1
                // requests, each reading the box when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        param = filterCET.getText().toString();
                        page = 1;
                        getItem();
                    }
                }, 1000);
            }
        });

        listView = (XListViewRefresh) findViewById(R.id.order_lv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        adapter = new PayableWarningAdatper(PayableWarningActivity.this, payableWarningList);
        listView.setAdapter(adapter);
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        // This screen builds its own progress dialog before showing it for the first load.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();

    }
    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        // query keeps the raw text if UTF-8 encoding throws. URLEncoder turns spaces into + and
        // reserved characters into %XX, so "a b&c" becomes a+b%26c.
        String query = param;
        try {
            query = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Produces ?query=a+b%26c&rows=20&page=1, asking the server for 20 rows per page.
        sb.append("?query=").append(query).append("&rows=20&page=").append(page);

        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/finance/financePayment/getOrderPaymentClient",
                sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn:
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;

        }
    }

    @Override
    public void onLoadMore() {
        // Once isLoadMore is false, the pull does nothing and page stays put.
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        // isRefresh lets onSuccess and onError stop the pull-to-refresh header.
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    /**
     * Called when a server response .
     *
     * @param requestUrl API URI
     * @param result     Response Entity
     */
    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException {

        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Parsing and view updates are wrapped so a malformed response is logged and reported
        // as a system error rather than thrown. The dialog is already cancelled above.
        if (result != null) {
            try {
                ArrayList<PurchaseOrder> orders = (ArrayList<PurchaseOrder>) FastJsonUtils.getBeanList(result.toString(), PurchaseOrder.class);
                // Any reply to a later page ends the load-more spinner, whether or not it holds
                // rows.
                if (page > 1) {
                    listView.stopLoadMore();
                }
                if (orders.size() > 0) {
                    isLoadMore = true;
                    listView.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh) {
                            listView.stopRefresh();
                        }
                        payableWarningList.clear();
                        payableWarningList.addAll(orders);
                    } else {
                        payableWarningList.addAll(orders);
                    }
                    // The footer stays visible only while loaded rows reach 20 per page. Page 3
                    // with 55 rows gives 60 > 55, which hides it.
                    if (page * 20 > payableWarningList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    adapter.refresh();
                } else {
                    // An empty page 1 hides the list and shows the info view. An empty later page
                    // ends paging with a toast.
                    if (page == 1) {
                        if (isRefresh) {
                            listView.stopRefresh();
                        }
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);

                    } else {
                        isLoadMore = false;
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Passing 610 as the status sends the message down onError's toast path rather
                // than the 1085 dialog.
                onError(requestUrl, 610, getString(R.string.sys_exception));
            }

        }
    }

    /**
     * Called when a service request fails.
     *
     * @param requestUrl API URI
     * @param statusCode error code of the response
     * @param error      error message
     */
    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            listView.stopRefresh();
        }
        // Stepping page back after a failed later page makes the next pull retry it. A failed page
        // 4 leaves page at 3, and the next onLoadMore asks for 4 again.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        // Status 1085 shows a dialog attached to this activity; other codes show the message as a
        // toast.
        if (statusCode == 1085){
            DialogFactory.newDailogObject(PayableWarningActivity.this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
