/*
 * Lists cost reimbursements for audit, twenty rows per page, filtered by a free-text query and by
 * the year-month and org id held in an ActivityPassValue from the search-condition screen. Every
 * reload goes through getItem, which reads the shared page, param and activityPassValue fields.
 * onSuccess then either replaces costList (page 1) or appends to it (later pages) and refreshes
 * the adapter. The reloads that reset page to 1 are: a text change (after a one-second delay), the
 * search button, pull-to-refresh, a result from the search screen, and result code 1 from the
 * detail screen. Tapping a row opens its detail in audit mode.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.CostListAdatper;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

/**
 * 费用审核列表
 */

public class CostAuditListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {

    /**
     * Request code for the detail screen. When that screen returns result code 1, the first page
     * is reloaded.
     */
    static final int COST_AUDIT_DETAIL = 150;
    /**
     * Request code for the search-condition screen. Any returned data replaces activityPassValue
     * and reloads page 1.
     */
    static final int COST_AUDIT_SEARCH = 50;

    private XListViewRefresh costListView;
    private ClearEditText filterCET;
    private CostListAdatper costListAdapter;
    private ProgressUtils progressUtils;
    private ActivityPassValue activityPassValue;
    /**
     * A one-based page number sent to the server. onLoadMore increments it, and onError rolls it
     * back when a later page fails.
     */
    private int page = 1;
    /**
     * The adapter is built over this same list, so it is only ever cleared and refilled in place,
     * then costListAdapter.refresh() is called.
     */
    private ArrayList<CostReimburse> costList = new ArrayList<>();
    private String param = "";
    /**
     * onRefresh sets this to true and nothing here resets it. After the first pull, every page-1
     * response and every error also calls stopRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty and set again whenever a page returns items.
     * onLoadMore does nothing while it is false.
     */
    private boolean isLoadMore = true;
    private String budgetYear;
    private String budgetMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.right);
        imgRight.setImageResource(R.drawable.filter_btn_sel);
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setOnClickListener(this);

        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = ((ClearEditText) findViewById(R.id.filter_cet));
        filterCET.setHint(getString(R.string.cost_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change posts its own delayed reload. Typing three characters quickly
                // sends three requests, each reading the text as it is when it runs.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        param = filterCET.getText().toString();
                        page = 1;
                        getItem();
                    }
                }, 1000);
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.cost_audit));
        costListView = (XListViewRefresh) findViewById(R.id.order_lv);
        costListView.setXListViewListener(this);
        costListView.setPullLoadEnable(true);
        costListAdapter = new CostListAdatper(getApplicationContext(), costList);
        costListView.setAdapter(costListAdapter);
        // The load-more footer stays hidden until a response shows whether a full page came back.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        costListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is offset by one, so position 1 maps to the first entry of
                // costList.
                CostReimburse costReimburse = costList.get(position - 1);
                Intent intent = new Intent(getApplicationContext(), CostDetailActivity.class);
                intent.putExtra("costReimburse", costReimburse);
                intent.putExtra("type", "audit");
                startActivityForResult(intent, COST_AUDIT_DETAIL);
            }
        });
        budgetYear = "";
        budgetMonth = "";
        // An empty ActivityPassValue means the first load has no date filter, and getItem appends
        // its et2 value as orgId unchanged.
        activityPassValue = new ActivityPassValue();
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }

    /**
     * 获取费用信息列表
     */
    private void getItem() {
        // et is read as a yyyy-MM date. The year is the first four characters; the month is
        // characters 5-6 with any leading zero dropped, so "07" becomes "7". A value shorter than
        // seven characters throws. When et is empty, the year and month are cleared.
        if (!TextUtils.isEmpty(activityPassValue.et)){
            String budgetDate = activityPassValue.et;
            budgetYear = budgetDate.substring(0, 4);
            budgetMonth = budgetDate.substring(5, 7);
            if (budgetMonth.startsWith("0")){
                budgetMonth = budgetMonth.substring(1);
            }
        } else {
            budgetYear = "";
            budgetMonth = "";
        }
        // rows=20 must match the 20 used in onSuccess to decide whether more pages exist. With
        // page 2 and an empty et, this gives "?rows=20&page=2&budgetYear=&budgetMonth=&orgId="
        // followed by et2 and the encoded query.
        StringBuffer sb = new StringBuffer(10).append("?rows=20&page=").append(page)
                .append("&budgetYear=").append(budgetYear)
                .append("&budgetMonth=").append(budgetMonth)
                .append("&orgId=").append(activityPassValue.et2)
                .append("&query=").append(Uri.encode(param));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costReimburse/list", sb.toString());
    }



    @Override
    public void onRefresh() {
        // A pull hides the empty-state view and always goes back to page 1.
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.et_orgName:
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.right:
                // onActivityResult stores whatever the returned extra holds, so a fresh instance
                // is created here so that the search screen receives one.
                if (activityPassValue == null){
                    activityPassValue = new ActivityPassValue();
                }
                intent = new Intent(getApplicationContext(), BudgetSearchConditionActivity.class);
                intent.putExtra("activityPassValue", activityPassValue);
                intent.putExtra("audit",true);
                startActivityForResult(intent, COST_AUDIT_SEARCH);
                break;
            case R.id.search_btn:
                page = 1;
                param = filterCET.getText().toString();
                // Apart from the first load, only this path shows the progress indicator. The
                // other reloads rely on the list's own pull and load indicators or show none.
                progressUtils.show();
                getItem();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COST_AUDIT_SEARCH){
            // Without returned data, the current filter and list are left unchanged.
            if (data != null){
                activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
                page = 1;
                getItem();
            }
        }else if (requestCode == COST_AUDIT_DETAIL && resultCode ==1){
            page = 1;
            getItem();
        }
    }

    @Override
    public void onSuccess(String url, Object response) throws Exception {
        if (this.progressUtils != null)
            progressUtils.cancel();
        // A null response is ignored, after the progress indicator has already been cancelled.
        if (response != null) {
            ArrayList<CostReimburse> neItems = (ArrayList<CostReimburse>) FastJsonUtils.getBeanList(response.toString(), CostReimburse.class);
            // Any later page ends the load-more animation, whether it returned items or not.
            if (page > 1) {
                costListView.stopLoadMore();
            }
            if (neItems.size() > 0) {
                isLoadMore = true;
                costListView.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                // Page 1 replaces the list, and any later page is appended to it.
                if (page == 1) {
                    if (isRefresh) {
                        costListView.stopRefresh();
                    }
                    costList.clear();
                    costList.addAll(neItems);
                } else {
                    costList.addAll(neItems);
                }
                // The footer is shown only when the list holds at least page × 20 items, meaning
                // the last page was full. For example, on page 2 with 35 items, 40 > 35 hides it,
                // while 40 items shows it. This assumes each earlier page returned twenty.
                if (page * 20 > costList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
                costListAdapter.refresh();
            } else {
                // An empty first page swaps the list for the empty-state view.
                if (page == 1) {
                    if (isRefresh) {
                        costListView.stopRefresh();
                    }
                    costListView.setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else {
                    // An empty later page blocks further load-more calls, and page stays at the
                    // empty page's number until a reload resets it.
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String url, int error, String msg) {
        if (this.progressUtils != null)
            progressUtils.cancel();
        if (isRefresh) {
            costListView.stopRefresh();
        }
        // A failed later page decrements page, so the next load-more asks for the same page again.
        if (page > 1) {
            costListView.stopLoadMore();
            page--;
        }
        // Error code 1085 is shown as a dialog built from the message, as in the detail screen.
        // Any other code gets a toast.
        if (error == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
