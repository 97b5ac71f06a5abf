/*
 * Lets the user build a budget adjustment: pick a year, period type and period, a cost apply type,
 * a target budget and a source budget, add or edit detail rows, then post the result. Every
 * selection opens SelectActivity or BudgetListActivity with startActivityForResult, and
 * onActivityResult stores the picked id in a field and shows the name in the matching EditText.
 * Network calls go through MarketAPI with this activity as listener, and onSuccess branches on the
 * request path to build selection lists or handle the create reply. Detail rows live in
 * budgetDetailList, which the list adapter shares, and the total is recomputed after each change.
 * Changing the period or period type clears the chosen budget because the budget list query
 * depends on them.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.BudgetAdjustAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable field and as the API listener for the requests it
 * sends, so both callbacks switch on a view id or a request path.
 */
public class BudgetAdjustActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Cost apply type choices built from the dictionary reply; it stays null until that reply
     * arrives.
     */
    private ArrayList<HashMap<String, String>> itemList;
    /**
     * Selected ids sent to the server: costApplyType defaults to the first dictionary entry,
     * accountType to the third period type set in initView, and costProjectId stays empty until a
     * budget is picked.
     */
    private String costApplyType = "";
    private String costProjectId = "";
    private String accountType = "";
    private EditText account_year_et;
    private EditText account_period_et;
    private EditText account_type_et;
    private EditText cost_project_et;
    /**
     * Period choices 1 to 4 here and 1 to 12 in accountPeriods, stored as id/name maps in the
     * shape passed to SelectActivity.
     */
    private ArrayList<HashMap<String, String>> quarterList;
    /**
     * Detail rows of the adjustment; the adapter is built on this same list, so edits only need
     * notifyDataSetChanged to show.
     */
    private ArrayList<BudgetDetail> budgetDetailList = new ArrayList<BudgetDetail>();
    private ArrayList<BudgetDetail> budgetCategoryList;
    private ArrayList<HashMap<String, String>> budgetcategories;
    private ArrayList<HashMap<String, String>> accountPeriods;
    private ArrayList<HashMap<String, String>> costProjects;
    private ArrayList<HashMap<String, String>> accountTypes;
    private SubListView listView;
    private TextView sumPriceTV;
    /**
     * Total of all detail amounts, rebuilt from zero on every call to getSumPrice.
     */
    private double sumPrice = 0;
    private BudgetAdjustAdatper costDetailAdapter;
    /**
     * Period value sent with the list query and the save; it holds a month 1 to 12, a quarter 1 to
     * 4, or the year text when the period type id is 10.
     */
    private String budgetMonth;
    private String budgetYear;
    /**
     * Index of the row opened for editing, read when the edit screen returns; -1 until a row is
     * tapped.
     */
    private int pos = -1;
    private LinearLayout detailListLayout;
    /**
     * Request codes that let onActivityResult tell which picker or screen returned.
     */
    private static final int ACCOUNT_PERIOD_REQUESCODE = 10;
    private static final int COST_TYPE_REQUESTCODE = 30;
    private static final int UPDATE_ITEM_REQUESTCODE = 40;
    private static final int BUDGET_CATEGORY_REQUESTCODE = 20;
    private static final int COST_PROJECT = 60;
    private static final int ACCOUNT_TYPE = 70;
    private static final int BUDGET_OUT = 80;
    private static final int ORDER_TYPE = 50;
    private EditText budget_out_et;

    /**
     * Id of the budget picked in BudgetListActivity; it is passed to the detail screens and saved
     * as the out budget id.
     */
    private String relOutBudgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_append);
        initView();
    }

    /**
     * Binds views and listeners, fills the fixed period lists and defaults, and sends the first
     * dictionary request.
     */
    private void initView() {
        detailListLayout = (LinearLayout) findViewById(R.id.cost_details_ll);
        detailListLayout.setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.add_cost_type_rl).setOnClickListener(this);
        account_period_et = (EditText) findViewById(R.id.account_period_et);
        account_type_et = (EditText) findViewById(R.id.account_type_et);
        account_period_et.setOnClickListener(this);
        account_type_et.setOnClickListener(this);
        cost_project_et = (EditText) findViewById(R.id.cost_project_et);
        cost_project_et.setOnClickListener(this);
        TextView nameTV = (TextView) findViewById(androidx.media.R.id.title);
        nameTV.setText(getString(R.string.budger_adjust));
        sumPriceTV = (TextView) findViewById(R.id.sumprice_tv2);
        // Calendar.MONTH is zero-based, hence the +1 below; for example, index 4 becomes period
        // "5".
        Calendar cal = Calendar.getInstance();
        budgetYear = cal.get(Calendar.YEAR) + "";
        budgetMonth = (cal.get(Calendar.MONTH) + 1) + "";

        account_year_et = (EditText) findViewById(R.id.account_year_et);
        account_year_et.setText(budgetYear);
        account_period_et.setText(budgetMonth);
        accountPeriods = new ArrayList<HashMap<String, String>>();
        // Id and name are both the number, so a pick returns the period number as its name, which
        // onActivityResult uses directly as budgetMonth.
        for (int i = 1; i < 13; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", i + "");
            map.put("name", i + "");
            accountPeriods.add(map);
        }
        quarterList = new ArrayList<HashMap<String, String>>();
        for (int i = 1; i < 5; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", i + "");
            map.put("name", i + "");
            quarterList.add(map);
        }
        //调整出调整入
        findViewById(R.id.budget_out_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.budget_out_line).setVisibility(View.VISIBLE);
        budget_out_et = (EditText) findViewById(R.id.budget_out_et);
        budget_out_et.setOnClickListener(this);
        ImageView btn = (ImageView) findViewById(androidx.fragment.R.id.right);
        btn.setVisibility(View.VISIBLE);
        btn.setImageResource(R.drawable.save_btn_sel);
        btn.setOnClickListener(this);
        // The name and id arrays are read in parallel by index, so they must have the same length
        // and order.
        String[] periodType = getResources().getStringArray(R.array.periodType);
        String[] periodType_id = getResources().getStringArray(R.array.periodType_id);
        accountTypes = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = periodType_id.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", periodType_id[i]);
            map.put("name", periodType[i]);
            accountTypes.add(map);
        }
        // Defaults to the third period type, so the arrays need at least three entries or get(2)
        // throws.
        accountType = accountTypes.get(2).get("id");
        account_type_et.setText(accountTypes.get(2).get("name"));
        // Fetching cost apply types at startup gives costApplyType a value before the user opens
        // the budget list.
        MarketAPI.getRequest(getApplicationContext(), BudgetAdjustActivity.this, "/eidpws/system/dict/COST_APPLY_TYPE/detail");
        findViewById(R.id.order_type_et).setOnClickListener(this);
        listView = (SubListView) findViewById(R.id.list);
        costDetailAdapter = new BudgetAdjustAdatper(getApplicationContext(), budgetDetailList);
        listView.setAdapter(costDetailAdapter);
        // Tapping a row opens the detail screen in update mode with that row and remembers its
        // index in pos for the returned result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                Intent intent = new Intent(getApplicationContext(), AddBudgetAdjustAccountActivity.class);
                intent.putExtra("budgetDetail", (Serializable) budgetDetailList.get(position));
                intent.putExtra("costProjectId", costProjectId);
                intent.putExtra("relOutBudgetId", relOutBudgetId);
                intent.putExtra("update", true);
                startActivityForResult(intent, UPDATE_ITEM_REQUESTCODE);
            }
        });
        // Created here so the click handlers can test isRunning before showing it.
        progressUtils = new ProgressUtils(BudgetAdjustActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each case either finishes, opens a screen for a result, starts a request with a progress
        // dialog, or saves.
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.add_cost_type_rl:
                // Detail rows need a target budget, because its id is passed on to the detail
                // screen.
                if (TextUtils.isEmpty(costProjectId)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_budget_project), false);
                    return;
                }
                intent = new Intent(getApplicationContext(), AddBudgetAdjustAccountActivity.class);
                intent.putExtra("costProjectId", costProjectId);
                intent.putExtra("relOutBudgetId", relOutBudgetId);
                startActivityForResult(intent, COST_TYPE_REQUESTCODE);
                break;
            case R.id.account_period_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                // Period type 20 offers quarters and 30 offers months; for any other id no list is
                // attached.
                if (accountType.equals("20")) {
                    intent.putExtra("list", quarterList);
                } else if (accountType.equals("30")) {
                    intent.putExtra("list", accountPeriods);
                }
                startActivityForResult(intent, ACCOUNT_PERIOD_REQUESCODE);
                break;
            case R.id.account_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", accountTypes);
                startActivityForResult(intent, ACCOUNT_TYPE);
                break;
            case R.id.budget_category_et:
                if (TextUtils.isEmpty(costProjectId)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_cost_project), false);
                    return;
                }
                // Shows the dialog only if it is not already shown, so repeated taps do not stack
                // it; onSuccess or onError cancels it.
                if (!progressUtils.isRunning()) {
                    progressUtils.show();
                }
                MarketAPI.getRequest(getApplicationContext(), BudgetAdjustActivity.this,
                        "/eidpws/budget/budgetDetail/", costProjectId + "/findDetail");
                break;
            case R.id.cost_project_et:
                if (!progressUtils.isRunning()) {
                    progressUtils.show();
                }
                // For period type 10 the year text stands in for the period, so budgetMonth is
                // overwritten before it goes into the query string.
                if (accountType.equals("10")) budgetMonth = account_year_et.getText().toString();
                MarketAPI.getRequest(getApplicationContext(), BudgetAdjustActivity.this,
                        "/eidpws/budget/budget/ListBudget", "?costApplyType=" + costApplyType + "&periodType=" + accountType +
                                "&budgetYear=" + account_year_et.getText().toString() + "&budgetMonth=" + budgetMonth);
                break;
            case R.id.order_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", itemList);
                startActivityForResult(intent, ORDER_TYPE);
                break;
            case androidx.fragment.R.id.right:
                save();
                break;
            case R.id.budget_out_et://  调出/入
                intent = new Intent(getApplicationContext(), BudgetListActivity.class);
                startActivityForResult(intent, BUDGET_OUT);
                break;
        }
    }

    /**
     * Requires at least one detail row, builds a Budget from the current fields and rows, and
     * posts it as JSON; the reply is handled in onSuccess.
     */
    private void save() {//提交预算
        if (budgetDetailList.size() <= 0) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.add_cost_type), false);
            return;
        }
        Budget budget = new Budget();
        budget.setBudgetDetails(budgetDetailList);
        // The same period type 10 rule as the budget list query, applied again because the year
        // field may have changed since the type was chosen.
        if (accountType.equals("10")) budgetMonth = account_year_et.getText().toString();
        budget.setBudgetMonth(budgetMonth);
        budget.setBudgetPeriodType(accountType);
        budget.setBudgetPeriodTypeName(account_type_et.getText().toString());
        budget.setBudgetYear(account_year_et.getText().toString());
        budget.setBudgetType("30");
        budget.setRelBudgetId(costProjectId);
        budget.setBudgetName(cost_project_et.getText().toString());
        budget.setRelOutBudgetId(relOutBudgetId);
        Log.i("budget", JSON.toJSONString(budget));
        // A new progress dialog replaces the field before showing, so onSuccess and onError cancel
        // this one.
        progressUtils = new ProgressUtils(BudgetAdjustActivity.this);
        progressUtils.show();
        MarketAPI.postRequest(getApplicationContext(), BudgetAdjustActivity.this, JSON.toJSONString(budget), "/eidpws/budget/budget/create");
    }

    /**
     * Maps the current month to its quarter, stores it in budgetMonth and returns it; for example,
     * month 5 gives "2" and month 12 gives "4".
     */
    private String getQuarter() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        switch (month) {
            case 1:
            case 2:
            case 3:
                budgetMonth = "1";
                break;
            case 4:
            case 5:
            case 6:
                budgetMonth = "2";
                break;
            case 7:
            case 8:
            case 9:
                budgetMonth = "3";
                break;
            case 10:
            case 11:
            case 12:
                budgetMonth = "4";
                break;
        }
        return budgetMonth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs its request code and either non-null data or a specific result code;
        // only the first matching branch runs.
        if (requestCode == ACCOUNT_PERIOD_REQUESCODE && data != null) {
            Bundle bundle = data.getExtras();
            budgetMonth = bundle.getString("name");
            account_period_et.setText(bundle.getString("name"));
            // A new period can change which budgets the list query returns, so the chosen budget
            // is cleared and must be picked again.
            costProjectId = "";
            cost_project_et.setText("");
        } else if (requestCode == COST_PROJECT && data != null) {
            Bundle bundle = data.getExtras();
            costProjectId = bundle.getString("id");
            cost_project_et.setText(bundle.getString("name"));
        } else if (requestCode == ACCOUNT_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            accountType = bundle.getString("id");
            account_type_et.setText(bundle.getString("name"));
            // Type 10 disables the period field and uses the year; type 20 defaults to the current
            // quarter; type 30 defaults to the current month.
            if (accountType.equals("10")) {
                account_period_et.setText("");
                account_period_et.setEnabled(false);
                budgetMonth = account_year_et.getText().toString();
            } else if (accountType.equals("20")) {
                // getQuarter also sets budgetMonth itself, so the assignment below writes the same
                // value again.
                account_period_et.setText(getQuarter());
                account_period_et.setEnabled(true);
                budgetMonth = getQuarter();
            } else if (accountType.equals("30")) {
                int curMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                account_period_et.setText(curMonth + "");
                account_period_et.setEnabled(true);
                budgetMonth = curMonth + "";
            }
            costProjectId = "";
            cost_project_et.setText("");

        } else if (requestCode == COST_TYPE_REQUESTCODE && data != null) {
            // A new row from the add screen is appended and the total is refreshed, which also
            // shows the detail section.
            BudgetDetail costItem = (BudgetDetail) data.getExtras().getSerializable("costItem");
            budgetDetailList.add(costItem);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == 1) { // 修改项
            BudgetDetail costItem = (BudgetDetail) data.getSerializableExtra("costItem");
            budgetDetailList.set(pos, costItem);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        } else if (requestCode == ORDER_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            costApplyType = bundle.getString("id");
            TextView orderTypeET = (TextView) findViewById(R.id.order_type_et);
            orderTypeET.setText(bundle.getString("name"));
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == 2) {
            // Result code 2 removes the row at pos; if none are left, the detail section is hidden
            // instead of recounting the total.
            budgetDetailList.remove(pos);
            if (budgetDetailList.size() == 0) {
                findViewById(R.id.cost_details_ll).setVisibility(View.GONE);
            } else {
                getSumPrice();
                costDetailAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == BUDGET_OUT && data != null) {
            // Only the id of the returned budget is kept, and the field shows that id rather than
            // a name.
            Budget budget = (Budget) data.getSerializableExtra("budget");
            relOutBudgetId = budget.getId();
            budget_out_et.setText(relOutBudgetId);
        }
    }

    /**
     * Adds the amounts with BigDecimal at each step, then shows the total and makes the detail
     * section visible.
     */
    private void getSumPrice() {
        sumPrice = 0;
        for (BudgetDetail costDetail : budgetDetailList) {
            // Converting through BigDecimal at each step keeps decimal sums exact; for example,
            // amounts 0.1 and 0.2 give 0.3, where plain double addition gives 0.30000000000000004.
            sumPrice = BigDecimal.valueOf(sumPrice).add(costDetail.getAmount()).doubleValue();
        }
        sumPriceTV.setText(String.valueOf(sumPrice));
        detailListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/budget/budgetDetail/".equals(requestUrl)) {
            // Builds the pick list with the cost type as id and its name plus balance as the
            // label; a null balance shows as 0.
            budgetCategoryList = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(result.toString(), BudgetDetail.class);
            budgetcategories = new ArrayList<HashMap<String, String>>();
            for (BudgetDetail budgetCategory : budgetCategoryList) {
                String balance="0";
                if(budgetCategory.getBalance()!=null){
                    balance=budgetCategory.getBalance()+"";
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", budgetCategory.getCostType());
                map.put("name", budgetCategory.getCostTypeName()+"  "+"(余额"+balance+")");
                budgetcategories.add(map);
            }
            Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
            intent.putExtra("list", budgetcategories);
            startActivityForResult(intent, BUDGET_CATEGORY_REQUESTCODE);
        } else if ("/eidpws/budget/budget/create".equals(requestUrl)) {
            JSONObject obj = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), obj.getString("msg"), false);
            // The server message is shown either way; only when status is true does the screen
            // open the budget list and close.
            if (obj.getBoolean("status")) {
                Intent intent = new Intent(getApplicationContext(), BudgetListActivity.class);
                intent.putExtra("from_activity", "BudgetAdjustActivity");
                startActivity(intent);
                finish();
            }
        } else if ("/eidpws/system/dict/COST_APPLY_TYPE/detail".equals(requestUrl)) {
            List<DictItem> dictItems = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            itemList = new ArrayList<HashMap<String, String>>();
            if (dictItems != null) {
                for (DictItem item : dictItems) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("id", item.getItemCode());
                    m.put("name", item.getItemName());
                    itemList.add(m);
                }
            }
            // Preselects the first cost apply type so the budget list query never goes out with an
            // empty value after this reply.
            if (itemList.size() > 0) {
                costApplyType = itemList.get(0).get("id");
                TextView orderTypeET = (TextView) findViewById(R.id.order_type_et);
                orderTypeET.setText(itemList.get(0).get("name"));
            }
        } else if ("/eidpws/budget/budget/ListBudget".equals(requestUrl)) {
            // Keeps the returned budgets in budgets and offers them by id and name in the picker;
            // the pick comes back under COST_PROJECT.
            budgets = (ArrayList<Budget>) FastJsonUtils.getBeanList(result.toString(), Budget.class);
            costProjects = new ArrayList<HashMap<String, String>>();
            for (Budget budget : budgets) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", budget.getId());
                map.put("name", budget.getBudgetName());
                costProjects.add(map);
            }
            Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
            intent.putExtra("list", costProjects);
            startActivityForResult(intent, COST_PROJECT);
        }
        // A separate if, not part of the chain above, so it is checked after any earlier branch
        // has run.
        if ("/eidpws/budget/costType/findItem".equals(requestUrl)) {
            List<DictItem> dictItems = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            budgetcategories = new ArrayList<HashMap<String, String>>();
            if (dictItems != null) {
                for (DictItem item : dictItems) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("id", item.getItemCode());
                    m.put("name", item.getItemName());
                    budgetcategories.add(m);
                }
            }
            Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
            intent.putExtra("list", budgetcategories);
            startActivityForResult(intent, BUDGET_CATEGORY_REQUESTCODE);
        }
    }

    /**
     * Budgets from the last list reply; it stays null until that reply arrives.
     */
    ArrayList<Budget> budgets;

    @Override
    public void onError(String requestUrl, int errorNo, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Error number 1085 shows the message in a dialog that stays on screen; any other error
        // shows a short toast.
        if (errorNo == 1085) {
            DialogFactory.newDailogObject(BudgetAdjustActivity.this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }

    }

}
