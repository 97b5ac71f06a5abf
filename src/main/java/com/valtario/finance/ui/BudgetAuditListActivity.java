/*
 * Shows a paged list of budgets awaiting audit, loaded 20 rows at a time from the budget list
 * endpoint and filtered by a period and org chosen on the search-condition screen plus a free-text
 * query. Each load path sets page and then calls getItem: first start, the search button, typing,
 * pull-to-refresh, pull-up, and return from the search or detail screen. The reply arrives in
 * onSuccess or onError, which read the shared page, isRefresh and isLoadMore fields to decide
 * whether to replace or append rows, which list widgets to stop, and whether to roll page back.
 * Search conditions travel to and from the condition screen as an ActivityPassValue, and tapping a
 * row opens the detail screen with that Budget.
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
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.BudgetListAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

/**
 * Description ：预算单审核列表 <br>
 */
public class BudgetAuditListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener,
        View.OnClickListener, XListViewRefresh.IXListViewListener {
    /**
     * Request codes that let onActivityResult tell which launched screen has returned.
     */
    static final int BUDGET_SEARCH = 100; // 查询条件页
    static final int BUDGET_DETAIL = 110; // 预算详情页
    private XListViewRefresh budgetListView;
    private ClearEditText filterCET;
    private BudgetListAdatper budgetListAdapter;
    /**
     * Page is 1-based and shared by getItem's query and by both reply handlers. Page 1 replaces
     * the list, a higher page appends to it, and onError rolls a failed higher page back.
     */
    private int page = 1;
    /**
     * This same list instance is handed to the adapter, so it is only changed in place with clear
     * and addAll and then the adapter is refreshed; reassigning it would detach the adapter.
     */
    private ArrayList<Budget> budgetList = new ArrayList<Budget>();
    private ActivityPassValue activityPassValue;
    private String budgetYear;
    private String budgetMonth;
    /**
     * Holds the free-text query. It is set from the filter box by the search button or after the
     * typing delay, and URL-encoded in getItem, where a local StringBuffer of the same name
     * shadows it, hence this.param there.
     */
    private String param = "";
    /**
     * Set true by onRefresh; while true, page-1 replies and any error also stop the pull-down
     * header.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty, which makes onLoadMore do nothing until a
     * non-empty reply sets it true again.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }


    /**
     * 初始化页面
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setImageResource(R.drawable.filter_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.budger_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change schedules its own run one second later, so typing three
                // characters sends three requests. Each run reads the box's text at the time it
                // runs, not the Editable passed in.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        param = filterCET.getText().toString();
                        // Back to the first page so the reply replaces the list instead of
                        // appending to it.
                        page = 1;
                        getItem();
                    }
                }, 1000);
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.budget_audit));
        budgetListView = (XListViewRefresh) findViewById(R.id.order_lv);
        budgetListView.setXListViewListener(this);
        budgetListView.setPullLoadEnable(true);
        budgetListAdapter = new BudgetListAdatper(getApplicationContext(), budgetList, "budget");
        budgetListView.setAdapter(budgetListAdapter);
        // The "more" footer starts hidden; onSuccess shows it only when the loaded rows fill every
        // requested page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

        budgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // 列表带有下拉刷新头部，位置需减一
                Budget budget = budgetList.get(position - 1);
                Intent intent = new Intent(getApplicationContext(), BudgetDetailActivity.class);
                intent.putExtra("budget", budget);
                startActivityForResult(intent, BUDGET_DETAIL);
            }
        });

        // Empty year and month plus a fresh ActivityPassValue with no et mean the first request
        // carries no period filter.
        budgetYear = "";
        budgetMonth = "";
        activityPassValue = new ActivityPassValue();
        // The spinner shown here is cancelled by whichever of onSuccess or onError answers the
        // first getItem.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }

    /**
     * 按条件从服务器获取数据
     */
    private void getItem() {
        // et is read as "yyyy-MM...": characters 0-3 give the year and 5-6 the month, with one
        // leading zero dropped, so "07" is sent as "7". A non-empty et shorter than 7 characters
        // throws StringIndexOutOfBoundsException. A cleared et clears year and month.
        if (!TextUtils.isEmpty(activityPassValue.et)) {
            String et = activityPassValue.et;
            budgetYear = et.substring(0, 4); // 年
            budgetMonth = et.substring(5, 7); // 月
            if (budgetMonth.startsWith("0")) {
                budgetMonth = budgetMonth.substring(1);
            }
        } else {
            budgetYear = "";
            budgetMonth = "";
        }
        // Example: page 2, no period, query "a b" gives
        // "?rows=20&page=2&budgetYear=&budgetMonth=&orgId=" followed by et2 and "&query=a%20b".
        // The 20 here must match the page-size check in onSuccess.
        StringBuffer param = new StringBuffer(10)
                .append("?rows=20&page=").append(page)
                .append("&budgetYear=").append(budgetYear)
                .append("&budgetMonth=").append(budgetMonth)
                .append("&orgId=").append(activityPassValue.et2)
                .append("&query=").append(Uri.encode(this.param)); // /budget/budget/list
        // The reply comes back to this activity's onSuccess or onError.
        MarketAPI.getRequest(getApplicationContext(), BudgetAuditListActivity.this, "/eidpws/budget/budget/list", param.toString());

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-data notice; onSuccess shows it again if page 1 returns no rows.
        this.findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        // After an empty later page, pull-up neither advances page nor sends a request.
        if (isLoadMore) {
            page++;
            getItem();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // activityPassValue can be null here if the search screen returned data without
                // that extra.
                if (activityPassValue == null) {
                    activityPassValue = new ActivityPassValue();
                }
                Intent intent2 = new Intent(getApplicationContext(), BudgetSearchConditionActivity.class);
                intent2.putExtra("activityPassValue", activityPassValue);
                intent2.putExtra("audit", true);
                startActivityForResult(intent2, BUDGET_SEARCH);
                break;
            case R.id.search_btn:
                // Unlike the typing path, the search button also shows the spinner.
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BUDGET_SEARCH) {//查询条件
            // A null data intent keeps the current conditions and skips the reload.
            if (data == null) {
                return;
            }
            // The returned object replaces the conditions; its et and et2 feed the period and
            // orgId of the next getItem.
            activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
            page = 1;
            getItem();

        } else if (requestCode == BUDGET_DETAIL) {//预算详情
            // Reloads from the first page, with the filter unchanged, for any result code from the
            // detail screen.
            page = 1;
            getItem();

        }
    }

    @Override
    public void onSuccess(String url, Object result) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (result != null) {
            ArrayList<Budget> budgetList1 = (ArrayList<Budget>) FastJsonUtils.getBeanList(result.toString(), Budget.class);

            // Any later-page reply stops the load-more footer animation, whether or not it has
            // rows.
            if (page > 1) {
                budgetListView.stopLoadMore();
            }
            if (budgetList1.size() > 0) {
                isLoadMore = true;
                budgetListView.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                if (page == 1) {
                    if (isRefresh) {
                        budgetListView.stopRefresh();
                    }
                    budgetList.clear();
                    budgetList.addAll(budgetList1);
                } else {
                    budgetList.addAll(budgetList1);
                }
                // Example: on page 2 with 35 rows held, 40 > 35 means the last page was short, so
                // the footer is hidden. With 40 rows held, 40 > 40 is false and the footer stays
                // visible for another pull-up.
                if (page * 20 > budgetList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
                budgetListAdapter.refresh();
            } else {
                if (page == 1) {
                    if (isRefresh) {
                        budgetListView.stopRefresh();
                    }
                    budgetListView.setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else {
                    // An empty later page ends paging and tells the user there is no more data;
                    // the list keeps its rows.
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }

                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String url, int error, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            budgetListView.stopRefresh();
        }
        // Undoes the increment from onLoadMore. For example, a failed page 3 sets page back to 2,
        // so the next pull-up asks for page 3 again.
        if (page > 1) {
            budgetListView.stopLoadMore();
            page--;
        }
        // Error code 1085 shows msg in a dialog; any other code shows it as a toast.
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
