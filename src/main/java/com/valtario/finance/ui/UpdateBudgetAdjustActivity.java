/*
 * Shows an existing budget passed in the launching Intent as "budget" and "budgetDetails", and
 * lets the user add, edit or remove its detail lines or delete the whole budget. Adding or editing
 * a line happens in AddBudgetAdjustAccountActivity. Its result returns to onActivityResult, which
 * posts the line to the server, while each deletion is a GET request on a ".../delete" path. Every
 * reply arrives in onSuccess or onError and is sorted by URL; the fields operation and pos are set
 * before each request and tell onSuccess whether to append, replace or remove a list entry. Back
 * gives result 1 and a deleted budget gives result 2.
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
import com.valtario.finance.adapter.BudgetAdjustAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBudgetAdjustActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener{
    private SubListView listView;
    private TextView sumPriceTV;
    /**
     * Request code for adding a new line; the screen started with it hands the new detail back as
     * "costItem".
     */
    private static final int COST_TYPE_REQUESTCODE = 30;
    /**
     * Request code for editing a tapped line; the result code that comes back picks UPDATE or
     * DELETE in onActivityResult.
     */
    private static final int UPDATE_ITEM_REQUESTCODE = 40;
    // Detail operations; also the result codes returned by the detail screen
    private static final int UPDATE = 1;
    private static final int DELETE = 2;
    private static final int ADD = 3;
    /**
     * Set from the budget's relBudgetId in initView; adding a line is refused while it is empty.
     */
    private String costProjectId = "";
    private String relOutBudgetId;
    /**
     * Replaced in initView by the list from the Intent and handed to the adapter; it is edited in
     * place and the adapter is notified afterwards.
     */
    private ArrayList<BudgetDetail> budgetDetailList = new ArrayList<>();
    private BudgetAdjustAdatper costDetailAdapter;
    private LinearLayout detailListLayout;
    private double sumPrice = 0;
    /**
     * Index of the last tapped line, set before the edit screen opens and read by the UPDATE and
     * DELETE replies; stays -1 until a line is tapped.
     */
    private int pos = -1;
    /**
     * Set to ADD or UPDATE just before a line is posted, because both share one reply URL and
     * onSuccess must know whether to append or replace.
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
        // Hidden until getSumPrice runs at the end of initView, which shows it again even when the
        // list is empty.
        detailListLayout.setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.add_cost_type_rl).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.budger_adjust));
        sumPriceTV = (TextView) findViewById(R.id.sumprice_tv2);

        // Both extras must be present: the budget is read at once below and the list is iterated
        // by getSumPrice.
        budget = (Budget) getIntent().getSerializableExtra("budget");
        budgetDetailList = (ArrayList<BudgetDetail>) getIntent().getSerializableExtra("budgetDetails");
        ((TextView) findViewById(R.id.manager_tv)).setText(budget.getEmpName());
        ((TextView) findViewById(R.id.department_tv)).setText(budget.getBudgetName());
        ((TextView) findViewById(R.id.order_type_tv)).setText(budget.getBudgetTypeName());
        String date = Utils.getDate(budget.getBudgetDate(), "yyyy-MM-dd");
        ((TextView) findViewById(R.id.budget_date_tv)).setText(date);
        // Year and month joined by a hyphen; the 3 is only the starting capacity, and the buffer
        // grows as needed.
        StringBuffer period = new StringBuffer(3);
        period.append(budget.getBudgetYear()).append("-").append(budget.getBudgetMonth());
        ((TextView) findViewById(R.id.account_period_tv)).setText(period.toString());
        ((TextView) findViewById(R.id.remark_et)).setText(budget.getRemark());
        costProjectId = budget.getRelBudgetId();
        // Passed on to the detail screen, together with costProjectId, each time that screen is
        // opened.
        relOutBudgetId = budget.getRelOutBudgetId();
        listView = (SubListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        costDetailAdapter = new BudgetAdjustAdatper(getApplicationContext(), budgetDetailList);
        listView.setAdapter(costDetailAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the reply to an update or delete can find this entry in the list.
                pos = position;
                Intent intent = new Intent(getApplicationContext(), AddBudgetAdjustAccountActivity.class);
                intent.putExtra("budgetDetail", budgetDetailList.get(position));
                intent.putExtra("costProjectId", costProjectId);
                intent.putExtra("relOutBudgetId", relOutBudgetId);
                // Opens the detail screen in edit mode for an existing line instead of creating
                // one.
                intent.putExtra("update", true);
                startActivityForResult(intent, UPDATE_ITEM_REQUESTCODE);
            }
        });
        // Fills in the total and makes the details section visible.
        getSumPrice();
        // Created up front so the null checks in onSuccess and onError pass; each request below
        // builds a fresh one before showing it.
        progressUtils = new ProgressUtils(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_cost_type_rl:
                // Without a budget project no line can be added, so only a toast is shown and
                // nothing is opened.
                if (TextUtils.isEmpty(costProjectId)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_budget_project), false);
                } else {
                    Intent intent = new Intent(getApplicationContext(), AddBudgetAdjustAccountActivity.class);
                    intent.putExtra("costProjectId", costProjectId);
                    intent.putExtra("relOutBudgetId", relOutBudgetId);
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
                                        // A fresh progress indicator per request; onSuccess and
                                        // onError cancel whichever one is current.
                                        progressUtils = new ProgressUtils(UpdateBudgetAdjustActivity.this);
                                        progressUtils.show();
                                        // onSuccess recognizes this reply by the base path
                                        // "/eidpws/budget/budget/", not by the full path; the
                                        // budget id followed by "/delete" names what to remove.
                                        MarketAPI.getRequest(getApplicationContext(), UpdateBudgetAdjustActivity.this, "/eidpws/budget/budget/", budget.getId() + "/delete");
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
        // Result 1 marks a normal return; result 2 is set only after the budget itself was
        // deleted.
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
        // Only the add path checks data; if the detail screen returns no data, nothing is sent.
        if (requestCode == COST_TYPE_REQUESTCODE && data != null) {
            BudgetDetail budgetDetail = (BudgetDetail) data.getExtras()
                    .getSerializable("costItem");
            // Links the new line to this budget before fastjson serializes it into the request
            // body.
            budgetDetail.setParentObj(budget);
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            operation = ADD;
            // Adding and updating share this endpoint; the detail returned by the server, not this
            // local object, is what enters the list.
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
            // pos, set when the line was tapped, supplies the line's id; the entry stays in the
            // list until the server confirms the delete.
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", budgetDetailList.get(pos).getId() + "/delete");
        }
    }

    private void getSumPrice() {
        // Restarts from zero and sums the whole list, so the total is correct after any add,
        // replace or remove.
        sumPrice = 0;
        for (BudgetDetail p : budgetDetailList) {
            // Summed in decimal; for example, amounts 100 and 20.5 show "120.5", 0.1 and 0.2 "0.3".
            sumPrice = BigDecimal.valueOf(sumPrice).add(p.getAmount()).doubleValue();
        }
        // String.valueOf of a double, so a whole total such as 120 shows as "120.0".
        sumPriceTV.setText(String.valueOf(sumPrice));
        detailListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String url, Object data) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Reply to an add or update: the returned detail is appended for ADD or replaces entry pos
        // for UPDATE, and then the total is recomputed.
        if ("/eidpws/budget/budgetDetail/update".equals(url)) {
            BudgetDetail budgetDetail = FastJsonUtils.getSingleBean(data.toString(),BudgetDetail.class);
            if (operation == ADD)
                budgetDetailList.add(budgetDetail);
            else if (operation == UPDATE)
                budgetDetailList.set(pos, budgetDetail);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        }
        // Reply to a line delete, matched by its base path; when status is false, only the server
        // message is shown.
        if ("/eidpws/budget/budgetDetail/".equals(url)) {
            JSONObject jsonObject = new JSONObject(data.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                budgetDetailList.remove(pos);
                // When the last line is removed, the whole details section is hidden instead of
                // showing a zero total.
                if (budgetDetailList.size() == 0) {
                    findViewById(R.id.cost_details_ll).setVisibility(View.GONE);
                } else {
                    getSumPrice();
                    costDetailAdapter.notifyDataSetChanged();
                }
            }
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
