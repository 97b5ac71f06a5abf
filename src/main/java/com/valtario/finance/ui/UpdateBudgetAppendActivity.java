/*
 * Shows an existing budget passed in the Intent together with its detail lines, and lets the user
 * add, edit or remove lines or delete the budget itself. Lines are added or edited in
 * AddBudgetAccountActivity. That screen's result comes back to onActivityResult, which posts the
 * line to the server, while each deletion is a GET request on a ".../delete" path. Replies land in
 * onSuccess or onError and are told apart by URL; the fields operation and pos, set before each
 * request, decide how onSuccess changes the list. Unlike the adjust screen, no relOutBudgetId is
 * passed on, and the total sums relAmount.
 */
package com.valtario.finance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBudgetAppendActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private SubListView listView;
    private TextView sumPriceTV;
    /**
     * Request code for creating a line; the new detail comes back under the "costItem" extra.
     */
    private static final int COST_TYPE_REQUESTCODE = 30;
    /**
     * Request code for editing a tapped line; the returned result code selects UPDATE or DELETE.
     */
    private static final int UPDATE_ITEM_REQUESTCODE = 40;
    // Detail operations; also the result codes returned by the detail screen
    private static final int UPDATE = 1;
    private static final int DELETE = 2;
    private static final int ADD = 3;
    /**
     * Filled from the budget's relBudgetId; while it is empty, the add button only shows a toast.
     */
    private String costProjectId = "";
    /**
     * Swapped in initView for the list from the Intent and shared with the adapter; later changes
     * are made in place, followed by notifyDataSetChanged.
     */
    private ArrayList<BudgetDetail> budgetDetailList = new ArrayList<>();
    private BudgetAddAdatper costDetailAdapter;
    private LinearLayout detailListLayout;
    private double sumPrice = 0;
    /**
     * Position of the last tapped line, stored before the edit screen opens and reused by the
     * update and delete replies; -1 until a tap.
     */
    private int pos = -1;
    /**
     * Records ADD or UPDATE before a line is posted, since both use the same endpoint and
     * onSuccess must know which list change to make.
     */
    private int operation = 0;
    private Budget budget;
    ArrayList<Budget> budgets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_budget_append);
        initView();
    }

    private void initView() {
        detailListLayout = (LinearLayout) findViewById(R.id.cost_details_ll);
        // Kept hidden until getSumPrice, called at the end of initView, makes it visible, even for
        // an empty list.
        detailListLayout.setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.add_cost_type_rl).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.budger_append));
        sumPriceTV = (TextView) findViewById(R.id.sumprice_tv2);

        // Both extras are required: the budget is dereferenced immediately and the list is looped
        // over in getSumPrice.
        budget = (Budget) getIntent().getSerializableExtra("budget");
        budgetDetailList = (ArrayList<BudgetDetail>) getIntent().getSerializableExtra("budgetDetails");
        ((TextView) findViewById(R.id.manager_tv)).setText(budget.getEmpName());
        ((TextView) findViewById(R.id.department_tv)).setText(budget.getBudgetName());
        ((TextView) findViewById(R.id.order_type_tv)).setText(budget.getBudgetTypeName());
        String date = Utils.getDate(budget.getBudgetDate(), "yyyy-MM-dd");
        ((TextView) findViewById(R.id.budget_date_tv)).setText(date);
        // Joins year and month with a hyphen; 3 is just the initial capacity and the buffer
        // expands.
        StringBuffer period = new StringBuffer(3);
        period.append(budget.getBudgetYear()).append("-").append(budget.getBudgetMonth());
        ((TextView) findViewById(R.id.account_period_tv)).setText(period.toString());
        ((TextView) findViewById(R.id.remark_et)).setText(budget.getRemark());
        // Only costProjectId goes to the detail screen here; no relOutBudgetId is read.
        costProjectId = budget.getRelBudgetId();
        listView = (SubListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        costDetailAdapter = new BudgetAddAdatper(getApplicationContext(), budgetDetailList);
        listView.setAdapter(costDetailAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so the later update or delete reply can locate this entry.
                pos = position;
                Intent intent = new Intent(getApplicationContext(), AddBudgetAccountActivity.class);
                intent.putExtra("budgetDetail", budgetDetailList.get(position));
                intent.putExtra("costProjectId", costProjectId);
                // Tells the detail screen it is editing this line rather than creating a new one.
                intent.putExtra("update", true);
                startActivityForResult(intent, UPDATE_ITEM_REQUESTCODE);
            }
        });
        // Shows the total and reveals the details section.
        getSumPrice();
        // Built here so the null checks in onSuccess and onError hold; every request below
        // replaces it with a new one before showing it.
        progressUtils = new ProgressUtils(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_cost_type_rl:
                // A budget project is needed before any line can be added; otherwise only a toast
                // is shown.
                if (TextUtils.isEmpty(costProjectId)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_budget_project), false);
                } else {
                    Intent intent = new Intent(getApplicationContext(), AddBudgetAccountActivity.class);
                    intent.putExtra("costProjectId", costProjectId);
                    startActivityForResult(intent, COST_TYPE_REQUESTCODE);
                }
                break;
            case R.id.nav_btn_back:
                callback();
                break;
            case R.id.delete_btn: {
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.sure_delete_order))
                        .setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Each request gets its own progress indicator, which is
                                        // cancelled by onSuccess or onError.
                                        progressUtils = new ProgressUtils(UpdateBudgetAppendActivity.this);
                                        progressUtils.show();
                                        // The reply is matched in onSuccess by the base path
                                        // "/eidpws/budget/budget/"; the id with "/delete" selects
                                        // the budget to remove.
                                        MarketAPI.getRequest(getApplicationContext(), UpdateBudgetAppendActivity.this, "/eidpws/budget/budget/", budget.getId() + "/delete");
                                    }
                                }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            }
        }
    }

    private void callback() {
        // Result 1 is a plain return; result 2 is set only when the budget was deleted.
        setResult(1);
        finish();
    }

    @Override
    public void onBackPressed() {
        callback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this add path tests data for null; if no data is returned, no request is made.
        if (requestCode == COST_TYPE_REQUESTCODE && data != null) {
            BudgetDetail budgetDetail = (BudgetDetail) data.getExtras()
                    .getSerializable("costItem");
            // Attaches this budget to the new line before it is serialized to JSON for the
            // request.
            budgetDetail.setParentObj(budget);
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            operation = ADD;
            // Add and update post to the same path; the list later receives the server's returned
            // detail, not this object.
            MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(budgetDetail), "/eidpws/budget/budgetDetail/update");
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == UPDATE) {
            BudgetDetail budgetDetail = (BudgetDetail) data.getSerializableExtra("costItem");
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            operation = UPDATE;
            MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(budgetDetail), "/eidpws/budget/budgetDetail/update");
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == DELETE) {
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            operation = DELETE;
            // Looks up the line id through pos, set when the line was tapped; the entry is removed
            // only after the server confirms.
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", budgetDetailList.get(pos).getId() + "/delete");
        }
    }

    private void getSumPrice() {
        // Sums the full list from zero each time, so any add, replace or remove leaves a correct
        // total.
        sumPrice = 0;
        for (BudgetDetail p : budgetDetailList) {
            // Uses relAmount, not amount. Summed in decimal; for example, 100 and 20.5 show
            // "120.5", 0.1 and 0.2 "0.3".
            sumPrice = BigDecimal.valueOf(sumPrice).add(p.getRelAmount()).doubleValue();
        }
        // Formats a double, so a whole total such as 120 shows as "120.0".
        sumPriceTV.setText(String.valueOf(sumPrice));
        detailListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String url, Object data) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Reply to deleting the whole budget; on success result 2 is set and the screen closes.
        if ("/eidpws/budget/budget/".equals(url)) {
            JSONObject jsonObject = new JSONObject(data.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                setResult(2);
                finish();
            }
        }
        // Reply to an add or update: the server's detail is appended for ADD or put at pos for
        // UPDATE, and then the total is recomputed.
        if ("/eidpws/budget/budgetDetail/update".equals(url)) {
            BudgetDetail budgetDetail = FastJsonUtils.getSingleBean(data.toString(),BudgetDetail.class);
            if (operation == ADD)
                budgetDetailList.add(budgetDetail);
            else if (operation == UPDATE)
                budgetDetailList.set(pos, budgetDetail);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        }
        // Reply to a line delete, matched by its base path; a false status only shows the message.
        if ("/eidpws/budget/budgetDetail/".equals(url)) {
            JSONObject jsonObject = new JSONObject(data.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                budgetDetailList.remove(pos);
                // Removing the last line hides the whole details section instead of showing a zero
                // total.
                if (budgetDetailList.size() == 0) {
                    findViewById(R.id.cost_details_ll).setVisibility(View.GONE);
                } else {
                    getSumPrice();
                    costDetailAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Status 1085 shows the error in a dialog; any other status shows it in a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }
}
