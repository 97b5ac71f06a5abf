/*
 * Shows a paged, searchable list of budgets fetched from the budget find endpoint, in one of three
 * modes chosen by the from_activity extra. Every reload path sets the shared page field and then
 * calls getItem, which builds the query from page, the search text in param and the filter object
 * activityPassValue. These paths are the first load, the one-second text debounce, the search
 * button, pull-to-refresh, load-more, and returning from the filter or detail screen. The answer
 * arrives in onSuccess or onError, which read the same page field to replace or append budgetList,
 * toggle the load-more footer and empty view, or step page back after a failed load-more. With no
 * from_activity a tapped row is handed back to the caller; otherwise it opens the detail screen.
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
 *预算列表
 */

public class BudgetListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    /**
     * Request codes for the filter screen and the detail screen; onActivityResult tells the two
     * returns apart by these values.
     */
    static final int BUDGET_SEARCH = 100;
    static final int BUDGET_DETAIL = 110;
    private XListViewRefresh budgetListView;
    private ClearEditText filterCET;
    private BudgetListAdatper budgetListAdapter;
    /**
     * One-based page number sent with each request: set to 1 before every reload, raised by
     * load-more and lowered again when a load-more fails.
     */
    private int page=1;
    private ArrayList<Budget> budgetList=new ArrayList<>();
    /**
     * Free-text query, copied from the search box only by the debounce task or the search button,
     * so typing alone changes nothing until one of those runs.
     */
    private String param="";
    /**
     * Set by pull-to-refresh; both response handlers check it before stopping the refresh
     * indicator.
     */
    private boolean isRefresh=false;
    /**
     * Gates onLoadMore: cleared when a later page comes back empty, set again whenever a response
     * carries rows.
     */
    private boolean isLoadMore=true;
    private ActivityPassValue activityPassValue;//搜索条件等值传递
    /**
     * Year and month query values, derived afresh from the filter's period text on every getItem
     * call; when empty the parameters are sent with no value.
     */
    private String budgetYear;
    private String budgetMonth;
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        // The extra picks the mode used throughout: "BudgetAppendActivity",
        // "BudgetAdjustActivity", or anything else, absent included, for the plain list.
        fromActivity=getIntent().getStringExtra("from_activity");
        initView();
    }

    private void initView() {
        /*返回键*/
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
         /*筛选按钮*/
        ImageView imageView=(ImageView) findViewById(R.id.right);
        imageView.setImageResource(R.drawable.filter_btn_sel);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET= (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.budger_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change schedules its own reload one second later, and the task reads
                // the box when it runs, so several quick edits each send a request carrying the
                // latest text.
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
        if("BudgetAppendActivity".equals(fromActivity)) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.budger_append));
        }else if("BudgetAdjustActivity".equals(fromActivity)){
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.budger_adjust));
        }else{
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.budger_title));
        }
        budgetListView= (XListViewRefresh) findViewById(R.id.order_lv);
        budgetListView.setXListViewListener(this);
        budgetListView.setPullLoadEnable(true);
        // The adapter type follows the same three-way split as the title and the budgetType
        // parameter in getItem, so the three must change together.
        String type="budget";
        if("BudgetAppendActivity".equals(fromActivity)) {
            type="budgetAppend";
        }else if("BudgetAdjustActivity".equals(fromActivity)){
            type="budgetAdjust";
        }
        budgetListAdapter=new BudgetListAdatper(getApplicationContext(),budgetList,type);
        budgetListView.setAdapter(budgetListAdapter);
        // The footer starts hidden; onSuccess shows it only after a full page has loaded.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);//隐藏加载更多
        budgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The click position runs one ahead of the list index, so position 1 is the first
               // budget.
               Budget budget=budgetList.get(position-1);
                // With no from_activity the screen acts as a picker, returning the chosen budget
                // with result code 1 and closing; otherwise the detail screen opens and its return
                // triggers a reload.
                if(TextUtils.isEmpty(fromActivity)) {
                    Intent intent = new Intent();
                    intent.putExtra("budget", budget);
                    setResult(1, intent);
                    finish();
                }else{
                    Intent intent = new Intent(getApplicationContext(), BudgetDetailActivity.class);
                    intent.putExtra("budget", budget);
                    intent.putExtra("from_activity", fromActivity);
                    intent.putExtra("detail",true);
                    startActivityForResult(intent, BUDGET_DETAIL);
                }
            }
        });
        budgetYear="";
        budgetMonth="";
        // The filter object must exist before getItem reads its fields, and it starts with nothing
        // set.
        activityPassValue=new ActivityPassValue();
        progressUtils=new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }
    //获取列表数据
    private void getItem() {
        // Period text is read as four year characters, one separator, then two month characters; a
        // leading zero is dropped, so a month of "07" is sent as 7 while "12" stays 12. Text
        // shorter than seven characters makes substring throw.
        if(!TextUtils.isEmpty(activityPassValue.et)){
            String time=activityPassValue.et;
            budgetYear=time.substring(0,4);
            budgetMonth=time.substring(5,7);
            if(budgetMonth.startsWith("0")){
                budgetMonth=budgetMonth.substring(1);
            }
        }else{
            budgetYear="";
            budgetMonth="";
        }
        StringBuffer params = new StringBuffer(10);
        // Rows per page is fixed at 20, the same figure onSuccess uses to decide whether more
        // pages may follow.
        params.append("?rows=").append(20);
        params.append("&page=").append(page);
        params.append("&budgetYear=").append(budgetYear);
        params.append("&budgetMonth=").append(budgetMonth);
        // et2 is appended as it stands; a null value is written as the text "null", as
        // StringBuffer does.
        params.append("&orgId=").append(activityPassValue.et2);
        // Only the free-text query is URL-encoded; the other values go in raw.
        params.append("&query=").append(Uri.encode(param));
        // budgetType follows the mode, and only the plain list adds type=1.
        if("BudgetAppendActivity".equals(fromActivity)) {
            params.append("&budgetType=20");
        }else if("BudgetAdjustActivity".equals(fromActivity)){
            params.append("&budgetType=30");
        }else{
            params.append("&budgetType=10");//预算分类
            params.append("&type=1");//预算分类
        }
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budget/find", params.toString());
    }
    @Override
    public void onRefresh() {
        isRefresh=true;
        // Restarts at page 1 and hides the empty-state view; onSuccess then clears and replaces
        // the list.
        page=1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        if(isLoadMore) {
            // The page is raised before the request, and onError lowers it if the load fails, so
            // the same page is asked for next time.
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
                if(activityPassValue==null) {
                    activityPassValue=new ActivityPassValue();
                }
                Intent intent = new Intent(getApplicationContext(), BudgetSearchConditionActivity.class);
                // The filter screen gets the current filters plus audit=true, which hides its
                // bill-status row.
                intent.putExtra("activityPassValue",activityPassValue);
                intent.putExtra("audit",true);
                startActivityForResult(intent,BUDGET_SEARCH);
                break;
            case R.id.search_btn:
                // Unlike the debounced path, the button shows the progress dialog before
                // reloading.
                page=1;
                param=filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==BUDGET_SEARCH){//列表筛选
            // Null data means the filter screen closed without submitting, so the current filters
            // and list stay.
            if(data!=null) {
                // The returned object replaces the filters wholesale, including a cleared set.
                activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
                page = 1;
                getItem();
            }
        }else if(requestCode==BUDGET_DETAIL){
            // Reloads on any return from the detail screen, whatever the result code, keeping the
            // current filters and starting again from the first page.
            page = 1;
            getItem();
        }
    }

    @Override
    public void onSuccess(String tag, Object response) throws Exception {
            if(progressUtils!=null) {
                progressUtils.cancel();
            }
            if(response!=null){
                // The response text is parsed as a list of Budget whatever the tag.
                ArrayList<Budget> temp = (ArrayList<Budget>) FastJsonUtils.getBeanList(response.toString(), Budget.class);
                // A response to any later page first ends the load-more indicator.
                if(page>1) {
                    budgetListView.stopLoadMore();
                }
                    if(temp.size()>0) {
                        isLoadMore=true;
                        budgetListView.setVisibility(View.VISIBLE);
                        findViewById(R.id.info).setVisibility(View.GONE);
                        // Page 1 replaces the list contents and later pages append; the adapter
                        // was built over this same list, so refresh() shows the change.
                        if(page==1) {
                            if(isRefresh){
                                budgetListView.stopRefresh();
                            }
                            budgetList.clear();
                            budgetList.addAll(temp);
                        }else{
                            budgetList.addAll(temp);
                        }
                        // The footer shows only when the list holds at least page*20 rows: on page
                        // 2, 40 rows show it and 35 rows hide it.
                        if(page*20>budgetList.size()){
                            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);//隐藏加载更多
                        }else {
                            findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);//显示加载更多
                        }
                        budgetListAdapter.refresh();
                    }else {
                        // An empty first page hides the list and shows the info view; an empty
                        // later page stops further load-more requests and shows a no-more-data
                        // toast.
                        if(page==1) {
                            if(isRefresh){
                                budgetListView.stopRefresh();
                            }
                            budgetListView.setVisibility(View.GONE);
                            findViewById(R.id.info).setVisibility(View.VISIBLE);
                        }else{
                            isLoadMore=false;
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                        }
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);//隐藏加载更多
                    }

            }
    }

    @Override
    public void onError(String tag, int errorCode, String msg) {
        if(progressUtils!=null) {
            progressUtils.cancel();
        }
        // Any spinner left by a pull-to-refresh is stopped whether or not that request was the one
        // that failed.
        if(isRefresh){
            budgetListView.stopRefresh();
        }
                if(page>1) {
                    budgetListView.stopLoadMore();
                    // Undoes the load-more increment so the failed page is requested again next
                    // time.
                    page--;
                }
                // Error code 1085 shows its message in a dialog; any other error shows as a toast.
                if (errorCode == 1085) {
                    DialogFactory.newDailogObject(this, msg).show();
                } else {
                    Utils.makeEventToast(getApplicationContext(), msg, false);
                }

            }
}
