/*
 * Builds a screen for composing a new budget: the user picks a period type, year and period, a
 * cost apply type and a cost project, then adds detail lines before the whole budget is posted to
 * the server. Every choice is made in SelectActivity or AddBudgetAccountActivity, started for
 * result, and onActivityResult writes the returned id and name into fields such as accountType,
 * budgetMonth, costProjectId and costApplyType. Requests go through MarketAPI with this activity
 * as listener, and onSuccess branches on the request path to build picker lists or handle the
 * create reply. A cost project must be chosen before detail lines can be added, and changing the
 * period or the period type clears the chosen project. The running total is recomputed from the
 * detail list after each add, edit or delete.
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
import com.valtario.finance.adapter.BudgetAddAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BudgetAppendActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Request codes for each screen started for result; they must stay distinct so that
     * onActivityResult can tell which picker returned.
     */
    private static final int UPDATE_ITEM_REQUESTCODE = 40;
    private static final int COST_TYPE_REQUESTCODE = 30;
    private static final int COST_PROJECT = 60;
    private static final int ACCOUNT_TYPE = 70;
    private static final int ACCOUNT_PERIOD_REQUESCODE = 10;
    private static final int BUDGET_CATEGORY_REQUESTCODE = 20;
    private static final int ORDER_TYPE = 50;
    private EditText costProjectET;
    /**
     * These start empty. An empty costProjectId means no project is chosen, and both the
     * add-detail click and save() check for that before going on.
     */
    private String costApplyType = "";
    private String costProjectId = "";
    private String accountType = "";
    private EditText accountTypeET;
    private LinearLayout detailListLayout;
    private BudgetAddAdatper costDetailAdapter;
    private SubListView listView;
    /**
     * This same list instance is handed to the adapter, so rows added, replaced or removed here
     * show after notifyDataSetChanged without passing a new list.
     */
    private ArrayList<BudgetDetail> budgetDetailList = new ArrayList<>();
    private ArrayList<BudgetDetail> budgetCategoryList;
    private ArrayList<HashMap<String, String>> budgetcategories;
    private double sumPrice = 0;
    /**
     * Index of the row opened for editing. A row click sets it, and an edit result replaces or
     * removes the row at this index. It stays -1 until a row is clicked.
     */
    private int pos = -1;
    private EditText accountPeriodET;
    private TextView sumPriceTV;
    ArrayList<Budget> budgets;
    private ArrayList<HashMap<String, String>> costProjects, itemList, accountTypes;
    private String budgetYear;
    /**
     * The period within the year: a month 1 to 12 for period type "30", a quarter 1 to 4 for "20",
     * and for "10" it is overwritten with the year text.
     */
    private String budgetMonth;
    private ArrayList<HashMap<String, String>> accountPeriods;
    private EditText accountYearET;
    private ArrayList<HashMap<String, String>> quarterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_append);
        initView();
    }

    private void initView() {
        detailListLayout = (LinearLayout) findViewById(R.id.cost_details_ll);
        // The details section stays hidden until getSumPrice() shows it after the first line is
        // added.
        detailListLayout.setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.add_cost_type_rl).setOnClickListener(this);
        accountPeriodET = (EditText) findViewById(R.id.account_period_et);
        accountTypeET = (EditText) findViewById(R.id.account_type_et);
        accountPeriodET.setOnClickListener(this);
        accountTypeET.setOnClickListener(this);
        costProjectET = (EditText) findViewById(R.id.cost_project_et);
        costProjectET.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.budger_append));
        sumPriceTV = (TextView) findViewById(R.id.sumprice_tv2);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the default is shifted by one; March gives 2 + 1 = 3.
        budgetYear = calendar.get(Calendar.YEAR) + "";
        budgetMonth = (calendar.get(Calendar.MONTH) + 1) + "";
        accountYearET = (EditText) findViewById(R.id.account_year_et);
        accountYearET.setText(budgetYear);
        accountPeriodET.setText(budgetMonth);
        // Period options use the same id/name map shape that SelectActivity receives. Months run
        // "1" to "12" and quarters "1" to "4", with id equal to name.
        accountPeriods = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", i + "");
            map.put("name", i + "");
            accountPeriods.add(map);
        }
        quarterList = new ArrayList<>();
        for (int i = 1; i < 5; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", i + "");
            map.put("name", i + "");
            quarterList.add(map);
        }
        ImageView rightImage = (ImageView) findViewById(R.id.right);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.save_btn_sel);
        rightImage.setOnClickListener(this);
        // The names and ids arrays are paired by index. The loop runs over the id array's length,
        // so the name array must be at least as long.
        String[] periodTypeNames = getResources().getStringArray(R.array.periodType);
        String[] periodTypeIds = getResources().getStringArray(R.array.periodType_id);
        accountTypes = new ArrayList<>();
        for (int i = 0, length = periodTypeIds.length; i < length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", periodTypeIds[i]);
            map.put("name", periodTypeNames[i]);
            accountTypes.add(map);
        }
        // The third period type is the default, so the periodType_id array needs at least three
        // entries.
        accountType = accountTypes.get(2).get("id");
        accountTypeET.setText(accountTypes.get(2).get("name"));
        // Loads the cost apply type dictionary at start; onSuccess preselects its first item.
        MarketAPI.getRequest(this.getApplicationContext(), this, "/eidpws/system/dict/COST_APPLY_TYPE/detail");

        findViewById(R.id.order_type_et).setOnClickListener(this);
        listView = (SubListView) findViewById(R.id.list);
        costDetailAdapter = new BudgetAddAdatper(this.getApplicationContext(), budgetDetailList);
        listView.setAdapter(costDetailAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Remembered so the edited or deleted item returned under UPDATE_ITEM_REQUESTCODE
                // is applied to this row.
                pos = i;
                Intent intent = new Intent(BudgetAppendActivity.this.getApplicationContext(), AddBudgetAccountActivity.class);
                intent.putExtra("budgetDetail", budgetDetailList.get(i));
                intent.putExtra("costProjectId", costProjectId);
                intent.putExtra("update", true);
                startActivityForResult(intent, UPDATE_ITEM_REQUESTCODE);
            }
        });
        progressUtils = new ProgressUtils(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                this.finish();
                break;
            case R.id.add_cost_type_rl:
                // The detail editor receives costProjectId, so a project must exist first;
                // otherwise a toast is shown and nothing opens.
                if (TextUtils.isEmpty(costProjectId)) {
                    Utils.makeEventToast(BudgetAppendActivity.this.getApplicationContext(), getString(R.string.choose_budget_project), false);
                    return;
                } else {
                    Intent intent = new Intent(this.getApplicationContext(), AddBudgetAccountActivity.class);
                    intent.putExtra("costProjectId", costProjectId);
                    startActivityForResult(intent, COST_TYPE_REQUESTCODE);
                }
                break;
            case R.id.right:
                save();
                break;
            case R.id.budget_category_et:
                if (TextUtils.isEmpty(costProjectId)) {
                    Utils.makeEventToast(BudgetAppendActivity.this.getApplicationContext(), getString(R.string.choose_cost_project), false);
                    return;
                } else {
                    if (!progressUtils.isRunning()) {
                        progressUtils.show();
                    }
                    // The base path and the project suffix are passed separately, and onSuccess
                    // matches on the base path alone.
                    MarketAPI.getRequest(this.getApplicationContext(), this, "/eidpws/budget/budgetDetail/", costProjectId + "/" + "findDetail");
                }
                break;
            case R.id.order_type_et:
                Intent orderType = new Intent(getApplicationContext(), SelectActivity.class);
                orderType.putExtra("list", itemList);
                startActivityForResult(orderType, ORDER_TYPE);
                break;
            case R.id.cost_project_et:
                if (!progressUtils.isRunning()) {
                    progressUtils.show();
                }
                // For the yearly type the month parameter carries the year text, the same rule
                // save() applies.
                if (accountType.equals("10")) budgetMonth = accountYearET.getText().toString();
                // Lists budgets matching the current apply type, period type, year and period. The
                // reply builds the project picker under the ListBudget path in onSuccess.
                MarketAPI.getRequest(this.getApplicationContext(), this, "/eidpws/budget/budget/ListBudget", "?costApplyType=" + costApplyType + "&" + "periodType=" + accountType + "&budgetYear=" + accountYearET.getText().toString() + "&budgetMonth=" + budgetMonth);
                break;
            case R.id.account_period_et:
                Intent projectType = new Intent(getApplicationContext(), SelectActivity.class);
                // Quarters are offered for type "20" and months for "30". Any other type starts
                // the picker with no list extra.
                if (accountType.equals("20")) {
                    projectType.putExtra("list", quarterList);
                } else if (accountType.equals("30")) {
                    projectType.putExtra("list", accountPeriods);
                }
                startActivityForResult(projectType, ACCOUNT_PERIOD_REQUESCODE);
                break;
            case R.id.account_type_et:
                Intent periodIntent = new Intent(getApplicationContext(), SelectActivity.class);
                periodIntent.putExtra("list", accountTypes);
                startActivityForResult(periodIntent, ACCOUNT_TYPE);
        }
    }


    private void save() {
        // Both checks must pass: at least one detail line and a chosen project. A failed check
        // shows a toast and returns before any request.
        if (budgetDetailList.size() <= 0) {
            Utils.makeEventToast(BudgetAppendActivity.this.getApplicationContext(), getString(R.string.add_cost_type), false);
            return;
        }
        if (TextUtils.isEmpty(costProjectId)) {
            Utils.makeEventToast(BudgetAppendActivity.this.getApplicationContext(), getString(R.string.choose_budget_project), false);
            return;
        }
        Budget budget = new Budget();
        budget.setBudgetDetails(budgetDetailList);
        // Same yearly rule as the project query, so the saved month matches the period the project
        // was listed under.
        if (accountType.equals("10")) budgetMonth = accountYearET.getText().toString();
        budget.setBudgetMonth(budgetMonth);
        budget.setBudgetPeriodType(accountType);
        budget.setBudgetPeriodTypeName(accountTypeET.getText().toString());
        budget.setBudgetYear(accountYearET.getText().toString());
        // Every budget created on this screen is sent with budget type "20".
        budget.setBudgetType("20");
        budget.setRelBudgetId(costProjectId);
        budget.setBudgetName(costProjectET.getText().toString());
        // Replaces the shared progress field, so the cancel at the top of onSuccess or onError
        // closes this dialog.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        Log.i("budget", JSON.toJSONString(budget));
        // The body is the serialized Budget, detail lines included, and the reply is handled under
        // the create path in onSuccess.
        MarketAPI.postRequest(this.getApplicationContext(), this, JSON.toJSONString(budget), "/eidpws/budget/budget/create");
    }

    /**
     * Maps the current month to its quarter in steps of three months: for example month 8 falls in
     * 7 to 9 and gives "3". It also stores the result in budgetMonth as well as returning it.
     */
    private String getQuarter() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        switch (month) {
            case 1:
            case 2:
            case 3:
                budgetMonth = 1 + "";
                break;
            case 4:
            case 5:
            case 6:
                budgetMonth = 2 + "";
                break;
            case 7:
            case 8:
            case 9:
                budgetMonth = 3 + "";
                break;
            case 10:
            case 11:
            case 12:
                budgetMonth = 4 + "";
                break;
        }
        return budgetMonth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker closed without returning data leaves every field as it was.
        if (data == null) {
            return;
        }
        // The project list is queried per period, so picking a new period clears the chosen
        // project.
        if (requestCode == ACCOUNT_PERIOD_REQUESCODE) {
            Bundle bundle = data.getExtras();
            budgetMonth = bundle.getString("name");
            accountPeriodET.setText(bundle.getString("name"));
            costProjectId = "";
            costProjectET.setText("");
        } else if (requestCode == COST_PROJECT) {
            Bundle bundle = data.getExtras();
            costProjectId = bundle.getString("id");
            costProjectET.setText(bundle.getString("name"));
        } else if (requestCode == ACCOUNT_TYPE) {
            Bundle bundle = data.getExtras();
            accountType = bundle.getString("id");
            accountTypeET.setText(bundle.getString("name"));
            // Type "10" disables the period field and uses the year as budgetMonth. Type "20"
            // defaults to the current quarter and "30" to the current month, and both re-enable
            // the field.
            if (accountType.equals("10")) {
                accountPeriodET.setText("");
                accountPeriodET.setEnabled(false);
                budgetMonth = accountYearET.getText().toString();
            } else if (accountType.equals("20")) {
                accountPeriodET.setText(getQuarter());
                accountPeriodET.setEnabled(true);
                budgetMonth = getQuarter();
            } else if (accountType.equals("30")) {
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                accountPeriodET.setText(month + "");
                accountPeriodET.setEnabled(true);
                budgetMonth = month + "";
            }
            // As with a period change, a new period type invalidates the chosen project.
            costProjectId = "";
            costProjectET.setText("");
        } else if (requestCode == COST_TYPE_REQUESTCODE) {
            // A new detail from the editor is appended, then the list and total refresh.
            BudgetDetail costItem = (BudgetDetail) data.getExtras().getSerializable("costItem");
            budgetDetailList.add(costItem);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == 1) {
            BudgetDetail costItem = (BudgetDetail) data.getSerializableExtra("costItem");
            budgetDetailList.set(pos, costItem);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        } else if (requestCode == ORDER_TYPE) {
            Bundle bundle = data.getExtras();
            costApplyType = bundle.getString("id");
            ((TextView) findViewById(R.id.order_type_et)).setText(bundle.getString("name"));
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == 2) {
            // Removing the last row hides the section. Otherwise the total is recomputed, which
            // also keeps the section visible.
            budgetDetailList.remove(pos);
            if (budgetDetailList.size() == 0)
                findViewById(R.id.cost_details_ll).setVisibility(View.GONE);
            else {
                getSumPrice();
                costDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sums every line's relAmount through BigDecimal, converting back to double each step. Amounts
     * 0.1 and 0.2 give exactly 0.3, where plain double addition would give 0.30000000000000004. It
     * also makes the details section visible.
     */
    private void getSumPrice() {
        sumPrice = 0;
        for (BudgetDetail detail : budgetDetailList) {
            sumPrice = BigDecimal.valueOf(sumPrice).add(detail.getRelAmount()).doubleValue();
        }
        sumPriceTV.setText(String.valueOf(sumPrice));
        detailListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // Any pending progress dialog is closed first, whichever request answered.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/budget/budgetDetail/".equals(url)) {
            budgetCategoryList = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(result.toString(), BudgetDetail.class);
            budgetcategories = new ArrayList<HashMap<String, String>>();
            for (BudgetDetail detail : budgetCategoryList) {
                // A missing balance is shown as "0" in the label.
                String balance = detail.getBalance() != null ? detail.getBalance().toString() : "0";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", detail.getCostType());
                // The picker label joins the cost type name with its balance, while the id stays
                // the bare cost type code.
                map.put("name", detail.getCostTypeName() + "  " + "(余额" + balance + ")");
                budgetcategories.add(map);
            }
            Intent accountPeriod = new Intent(this.getApplicationContext(), SelectActivity.class);
            accountPeriod.putExtra("list", budgetcategories);
            startActivityForResult(accountPeriod, BUDGET_CATEGORY_REQUESTCODE);
        } else if ("/eidpws/budget/budget/create".equals(url)) {
            // The create reply is read as JSON with "msg" and "status". The message is toasted in
            // either case, and only a true status opens the budget list and closes this screen.
            JSONObject obj = new JSONObject(result.toString());
            Utils.makeEventToast(BudgetAppendActivity.this.getApplicationContext(), obj.getString("msg"), false);
            if (obj.getBoolean("status")) {
                Intent intent = new Intent(getApplicationContext(), BudgetListActivity.class);
                intent.putExtra("from_activity", "BudgetAppendActivity");
                startActivity(intent);
                BudgetAppendActivity.this.finish();
            }
        } else if ("/eidpws/system/dict/COST_APPLY_TYPE/detail".equals(url)) {
            List<DictItem> itemList2 = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            itemList = new ArrayList<>();
            if (itemList2 != null) {
                for (DictItem item : itemList2) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", item.getItemCode());
                    map.put("name", item.getItemName());
                    itemList.add(map);
                }

            }
            // The first dictionary item becomes the default apply type. With an empty or unparsed
            // reply the field keeps its previous value.
            if (itemList.size() > 0) {
                costApplyType = itemList.get(0).get("id");
                ((TextView) findViewById(R.id.order_type_et)).setText(itemList.get(0).get("name"));
            }
        } else if ("/eidpws/budget/budget/ListBudget".equals(url)) {
            // Each returned budget becomes a picker entry whose id, once chosen, becomes
            // costProjectId under COST_PROJECT.
            budgets = (ArrayList<Budget>) FastJsonUtils.getBeanList(result.toString(), Budget.class);
            costProjects = new ArrayList<HashMap<String, String>>();
            for (Budget budget : budgets) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", budget.getId());
                map.put("name", budget.getBudgetName());
                costProjects.add(map);
            }
            Intent costProject = new Intent(this.getApplicationContext(), SelectActivity.class);
            costProject.putExtra("list", costProjects);
            startActivityForResult(costProject, COST_PROJECT);
        }
        // A separate if, not part of the else-if chain above, because none of those paths can
        // match this one. It builds category choices from dictionary items rather than budget
        // details.
        if ("/eidpws/budget/costType/findItem".equals(url)) {
            List<DictItem> itemList = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            budgetcategories = new ArrayList<>();
            if (itemList != null) {
                for (DictItem item : itemList) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", item.getItemCode());
                    map.put("name", item.getItemName());
                    budgetcategories.add(map);
                }
            }
            Intent accountPeriod = new Intent(this.getApplicationContext(), SelectActivity.class);
            accountPeriod.putExtra("list", budgetcategories);
            startActivityForResult(accountPeriod, BUDGET_CATEGORY_REQUESTCODE);
        }
    }

    @Override
    public void onError(String url, int errorCode, String errorMsg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Error code 1085 is shown in a dialog that stays until dismissed, and every other error
        // as a toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, errorMsg).show();
        } else {
            Utils.makeEventToast(BudgetAppendActivity.this.getApplicationContext(), errorMsg, false);
        }
    }
}
