/*
 * Shows a paged, searchable list of cost reimbursement records, fetched from the server twenty
 * rows at a time. getItem builds the query from the current page, the free-text search term and
 * the filter values held in activityPassValue; onSuccess or onError then updates the list, the
 * empty-state view and the footer. Pull-to-refresh, load-more, the search button, the delayed text
 * watcher and the return from the filter screen each set page before calling getItem, so page must
 * be right before every request. The detail and add screens report back through onActivityResult,
 * which uses pos (set on item click) to replace or drop one row.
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
 * 费用申请单列表
 *
 */
public class CostListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct from the others and from the code 100 used for the organisation picker.
     */
    static final int COST_SEARCH = 10;
    static final int ADD_COST = 20;
    static final int COST_DETAIL = 30;

    private XListViewRefresh costListView;
    private CostListAdatper costListAdapter;

    /**
     * 1-based page number sent to the server; onSuccess replaces the list when it is 1 and appends
     * otherwise, and onError steps it back after a failed load-more.
     */
    private int page = 1;
    private ArrayList<CostReimburse> costList = new ArrayList<CostReimburse>();
    /**
     * Raw search text; it is URL-encoded only when getItem appends it.
     */
    private String param = "";// 搜索的条件
    /**
     * Set by pull-to-refresh and never cleared here, so after the first refresh every page-1
     * response and every error also calls stopRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty, which turns onLoadMore into a no-op until a
     * non-empty response sets it again.
     */
    private boolean isLoadMore = true;
    private ProgressUtils progressUtils;
    private ActivityPassValue activityPassValue;
    /**
     * Index into costList of the row last opened in the detail screen; onActivityResult relies on
     * it still pointing at that row.
     */
    private int pos = -1;
    private String budgetYear;
    private String budgetMonth;
    private ClearEditText filterCET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    /**
     * 加载费用列表
     */
    private void getItem() {

        // Characters 0-3 give the year and 5-6 the month. A month "07" is sent as "7", while "11"
        // stays as it is. A non-empty et shorter than 7 characters throws
        // StringIndexOutOfBoundsException. An empty et clears the year and month.
        if (!TextUtils.isEmpty(activityPassValue.et)) {
            budgetYear = activityPassValue.et.substring(0, 4);
            budgetMonth = activityPassValue.et.substring(5, 7);
            // 去掉月份的前导零
            if (budgetMonth.startsWith("0")) {
                budgetMonth = budgetMonth.substring(1);
            }
        } else {
            budgetYear = "";
            budgetMonth = "";
        }

        StringBuffer sb = new StringBuffer(12);
        // The page size is fixed at 20 here, and onSuccess uses the same 20 to decide whether to
        // show the footer.
        sb.append("?rows=20&page=");
        sb.append(page);
        sb.append("&budgetYear=").append(budgetYear);
        sb.append("&budgetMonth=").append(budgetMonth);
        // The organisation and status values are appended without URL encoding, unlike the search
        // text; a null value is appended as the text "null".
        sb.append("&orgId=").append(activityPassValue.et2);
        sb.append("&query=").append(Uri.encode(param));
        sb.append("&statusId=").append(activityPassValue.et4);
        // The path string is also the method key that onSuccess compares against, so both must
        // change together.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costReimburse/find", sb.toString());
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-state view while the refresh is running; onSuccess shows it again if
        // page 1 comes back empty.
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
            case R.id.et_orgName:
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                // Request code 100 has no branch in onActivityResult, so the chosen organisation
                // is not read in this class.
                startActivityForResult(intent, 100);
                break;
            case androidx.fragment.R.id.right:
                if (activityPassValue == null) {
                    activityPassValue = new ActivityPassValue();
                }
                intent = new Intent(getApplicationContext(), BudgetSearchConditionActivity.class);
                intent.putExtra("activityPassValue", activityPassValue);
                intent.putExtra("audit", false);
                startActivityForResult(intent, COST_SEARCH);
                break;
            case R.id.right1:
                intent = new Intent(getApplicationContext(), AddCostActivity.class);
                startActivityForResult(intent, ADD_COST);
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn: // 搜索按钮
                // Resetting to page 1 makes onSuccess replace the list instead of appending to it.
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
        // The filter screen's result is taken whenever it returns data, whatever the result code;
        // the returned object replaces activityPassValue, so its et, et2 and et4 drive this and
        // every later request.
        if (requestCode == COST_SEARCH && data != null) {
            activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
            page = 1;
            getItem();
        } else if (requestCode == ADD_COST && resultCode == 1) {
            // Reloads from the first page.
            page = 1;
            getItem();
        } else if (requestCode == COST_DETAIL && resultCode == 1) {
            // Result code 1 from the detail screen removes the opened row locally without
            // reloading; pos must still index that row.
            costList.remove(pos);
            costListAdapter.notifyDataSetChanged();
        } else if (requestCode == COST_DETAIL && resultCode == 2) {
            // Result code 2 brings the edited record back under the same "costReimburse" key it
            // was sent with, and that record replaces the row in place.
            CostReimburse c = (CostReimburse) data.getSerializableExtra("costReimburse");
            costList.set(pos, c);
            costListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSuccess(String method, Object object) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/budget/costReimburse/find".equals(method)) {
            if (object != null) {
                ArrayList<CostReimburse> sdlist = (ArrayList<CostReimburse>) FastJsonUtils.getBeanList(object.toString(), CostReimburse.class);
                // stopLoadMore runs for every page after the first, whether or not rows came back.
                if (page > 1) {
                    costListView.stopLoadMore();
                }
                if (sdlist.size() > 0) {
                    isLoadMore = true;
                    costListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh) {
                            costListView.stopRefresh();
                        }
                        costList.clear();
                        costList.addAll(sdlist);
                    } else {
                        costList.addAll(sdlist);
                    }
                    // The footer shows only while every page so far came back full. Example: on
                    // page 2 with 20 then 15 rows, 40 > 35 hides it; with 20 and 20 rows, 40 > 40
                    // is false, so it shows.
                    if (page * 20 > costList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    costListAdapter.refresh();
                } else {
                    // An empty first page swaps the list for the empty-state view; an empty later
                    // page only stops further load-more and shows a toast.
                    if (page == 1) {
                        if (isRefresh) {
                            costListView.stopRefresh();
                        }
                        costListView.setVisibility(View.GONE);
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
    public void onError(String method, int statusCode, String errorString) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            costListView.stopRefresh();
        }
        // Stepping page back after a failed load-more makes the next onLoadMore ask for the same
        // page again; for example, a failed page 3 leaves page at 2, so the next pull requests 3.
        if (page > 1) {
            costListView.stopLoadMore();
            page--;
        }
        // Status code 1085 shows the error text in a dialog; every other code shows it as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, errorString).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), errorString, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化
     */
    private void initView() {

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView btn = (ImageView) findViewById(R.id.right);
        btn.setImageResource(R.drawable.filter_btn_sel);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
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

                // Each text change posts its own delayed task on a new Handler, and none is
                // removed, so several quick edits give one request each; every task reads the
                // field text at the moment it runs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        param = filterCET.getText().toString();
                        page = 1;
                        getItem();
                    }
                }, 1000);
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.cost_title));
        costListView = (XListViewRefresh) findViewById(R.id.order_lv);
        costListView.setXListViewListener(this);
        costListView.setPullLoadEnable(true);
        costListAdapter = new CostListAdatper(getApplicationContext(), costList);
        costListView.setAdapter(costListAdapter);
        // The footer stays hidden until the first response decides whether it is needed.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

        costListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions reported by this list view are one higher than costList indices, so
                // position 1 maps to index 0.
                pos = position - 1;
                CostReimburse c = costList.get(pos);
                Intent i = new Intent(getApplicationContext(), CostDetailActivity.class);
                i.putExtra("costReimburse", c);
                i.putExtra("type", "detail");
                startActivityForResult(i, COST_DETAIL);
            }
        });
        budgetYear = "";
        budgetMonth = "";
        // The first getItem reads its filter values from this new object.
        activityPassValue = new ActivityPassValue();
        progressUtils = new ProgressUtils(this);
        // The progress indicator for the first load; onSuccess or onError cancels it.
        progressUtils.show();
        getItem();
    }

}
