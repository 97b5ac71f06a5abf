/*
 * Shows a paged, searchable list of finance receive records for the customer whose id arrives in
 * the launching Intent, and opens a detail screen when a row is tapped. Every load goes through
 * getItem, which sends the current page and filter text to the findByCustomerId endpoint. The
 * reply comes back through onSuccess or onError, which share the page, isRefresh and isLoadMore
 * fields with the request side. Search, pull-to-refresh and clearing the filter reset page to 1
 * and replace the list, while load-more appends to it. A result from the detail screen either
 * reloads the list or patches the tapped row in place.
 */
package com.valtario.finance.ui;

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
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.FinanceReceiveAdatper;
import com.valtario.finance.bean.FinanceReceive;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

/**
 * 回款信息
 */
public class FinanceReceiveActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {

    private XListViewRefresh orderLv;
    private ArrayList<FinanceReceive> financeReceiveList = new ArrayList<FinanceReceive>();
    private FinanceReceiveAdatper orderInquiryAdatper;
    /**
     * The 1-based page of the current or next request. onLoadMore raises it before requesting, and
     * onError lowers it again after a later page fails.
     */
    private int page = 1;
    private String param = "";
    /**
     * Index into financeReceiveList of the row last opened for detail, which onActivityResult
     * uses. It stays -1 until a row is tapped.
     */
    private int mPosition = -1;
    private ClearEditText filterCET;
    /**
     * Set by onRefresh. onSuccess stops the pull-to-refresh header only while this is true and
     * page is 1.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty, so further load-more pulls send nothing. Any
     * non-empty page sets it back to true.
     */
    private boolean isLoadMore = true;
    private static final int DETAIL_REQUEST = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.financeReceive));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText)findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.orderNo));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied box reloads here, at once and with no filter. Typed text waits
                // for the keyboard action or the search button.
                if (Utils.isEmpty(editable.toString())){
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

                // On the keyboard's done or search action, the reload runs one second later and
                // reads the box at that moment, not at the key press.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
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
        orderInquiryAdatper = new FinanceReceiveAdatper(this,financeReceiveList);
        orderLv.setAdapter(orderInquiryAdatper);
        // The footer starts hidden. onSuccess shows it only when the loaded rows fill every
        // requested page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's positions run one ahead of financeReceiveList, so tapped
                // position 1 opens index 0. The index is kept so the detail result can update that
                // row.
                mPosition = position -1;
                FinanceReceive financeReceive = financeReceiveList.get(mPosition);
                Intent intent = new Intent(getApplicationContext(), FinanceReceiveDetailActivity.class);
                intent.putExtra("financeReceive", financeReceive);
                FinanceReceiveActivity.this.startActivityForResult(intent, DETAIL_REQUEST);
            }
        });

        // The first load asks for page 1 with an empty filter, behind the progress dialog that
        // onSuccess or onError cancels.
        progressUtils.show();
        getItem();
    }

    private void getItem() {
        Intent it = getIntent();
        // Builds a query like ?rows=20&page=2&query=<Uri-encoded filter>&customerId=<extra>. The
        // customerId is read from the launching Intent on every call and appended without
        // encoding.
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        sb.append("?rows=20&page=").append(page).append("&query=").append(Uri.encode(param)).append("&customerId=").append(it.getStringExtra("customerId"));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/finance/financeReceive/findByCustomerId",
                sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        // While isLoadMore is false the pull is ignored and page does not change.
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result delivered without an Intent is ignored, whatever its result code.
        if (data ==null){
            return;
        }
        // Result code 1 reloads page 1 with the current filter, which drops any later pages
        // already loaded.
        if (requestCode == DETAIL_REQUEST && resultCode == 1){
            page = 1;
            getItem();
        }
        // Result code 200 patches the tapped row without a request. The guard skips this when no
        // row was tapped or when the list has since shrunk below that index. A type of delete
        // removes the row, update replaces it with the returned object, and any other type changes
        // nothing.
        if (requestCode == DETAIL_REQUEST && resultCode == 200 && data != null && mPosition != -1 && financeReceiveList.size() > mPosition){
            String type = data.getStringExtra("type");
            if ("delete".equals(type)){
                financeReceiveList.remove(mPosition);
                orderInquiryAdatper.refresh();
            }else if ("update".equals(type)){
                FinanceReceive financeReceive = (FinanceReceive) data.getSerializableExtra("financeReceive");
                financeReceiveList.set(mPosition,financeReceive);
                orderInquiryAdatper.refresh();
            }
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only replies for this screen's endpoint are handled past this point, though the progress
        // dialog is cancelled for any URL.
        if ("/eidpws/finance/financeReceive/findByCustomerId".equals(requestUrl)) {
            if (isRefresh && page == 1) {
                orderLv.stopRefresh();
            }
            if (result != null) {
                ArrayList<FinanceReceive> orders = (ArrayList<FinanceReceive>) FastJsonUtils.getBeanList(result.toString(), FinanceReceive.class);
                if (page > 1) {
                    orderLv.stopLoadMore();
                }
                if (orders.size() > 0) {
                    isLoadMore = true;
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        financeReceiveList.clear();
                        financeReceiveList.addAll(orders);
                    } else {
                        financeReceiveList.addAll(orders);
                    }
                    // The footer shows only while the list holds 20 rows for every loaded page. On
                    // page 2 with 35 rows, 40 > 35 hides it; with 40 rows it stays visible.
                    if (page * 20 > financeReceiveList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    orderInquiryAdatper.refresh();
                } else {
                    // An empty first page swaps the list for the info view. An empty later page
                    // turns load-more off and shows a toast.
                    if (page == 1) {
                        orderLv.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);

                    } else {
                        isLoadMore = false;
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData),
                                false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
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
            orderLv.stopRefresh();
        }
        // A failed later page stops the load-more footer and steps page back, so the next pull
        // retries it. For example, a failed page 3 leaves page at 2, and the next onLoadMore asks
        // for 3 again.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Status 1085 gets a dialog attached to this activity; any other code shows the message as
        // a toast.
        if (statusCode == 1085){
            DialogFactory.newDailogObject(FinanceReceiveActivity.this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
