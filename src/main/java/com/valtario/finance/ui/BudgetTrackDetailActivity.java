/*
 * Shows one budget passed in the launching Intent under "budget" and loads its detail lines.
 * onCreate fills the header views from that Budget, opens a progress indicator and sends a GET
 * request for the budget's details. onSuccess closes the progress indicator, parses the response
 * into BudgetDetail items, stores them on the Budget and shows them in the list. onError also
 * closes the progress indicator and reports the message. Both callbacks use the budget and
 * listView fields that onCreate sets.
 */
package com.valtario.finance.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.BudgetTrackDetailAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

import org.json.JSONException;

public class BudgetTrackDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{

    private String id;
    private Budget budget;
    private ArrayList<BudgetDetail> budgetDetails = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_track_detail);
        // The Intent must carry a Budget under "budget", because every following line of this
        // method reads from it.
        budget = (Budget) getIntent().getSerializableExtra("budget");
        ImageView imgLeft = (ImageView) findViewById(R.id.nav_btn_back);
        imgLeft.setImageResource(R.drawable.nav_back_btn_sel);
        imgLeft.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        // The title shows the budget id, not its name. The name goes into department_tv on the
        // next line.
        title.setText(budget.getId());
        ((TextView) findViewById(R.id.department_tv)).setText(budget.getBudgetName());
        ((TextView) findViewById(R.id.initialBalance)).setText(Utils.getBigDecimalToString(budget.getInitialBalance()));
        ((TextView) findViewById(R.id.budget_amount)).setText(Utils.getBigDecimalToString(budget.getAmount()));
        ((TextView) findViewById(R.id.inAmount)).setText(Utils.getBigDecimalToString(budget.getInAmount()));
        ((TextView) findViewById(R.id.outAmount)).setText(Utils.getBigDecimalToString(budget.getOutAmount()));
        ((TextView) findViewById(R.id.relAmount)).setText(Utils.getBigDecimalToString(budget.getRelAmount()));
        ((TextView) findViewById(R.id.applyAmount)).setText(Utils.getBigDecimalToString(budget.getApplyAmount()));
        ((TextView) findViewById(R.id.lockAmount)).setText(Utils.getBigDecimalToString(budget.getLockAmount()));
        ((TextView) findViewById(R.id.verAmount)).setText(Utils.getBigDecimalToString(budget.getVerAmount()));
        ((TextView) findViewById(R.id.budgetBalance)).setText(Utils.getBigDecimalToString(budget.getBalance()));
        ((TextView) findViewById(R.id.finishedAmount)).setText(Utils.getBigDecimalToString(budget.getFinishedAmount()));
        ((TextView) findViewById(R.id.closingBalance)).setText(Utils.getBigDecimalToString(budget.getClosingBalance()));

        StringBuffer budgetDate = new StringBuffer(3)
                .append(budget.getBudgetYear())
                .append("-")
                .append(budget.getBudgetMonth());
        // The id is kept in a field and builds the request path below.
        id = budget.getId();
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The path parameter is the budget id followed by "/findDetail", so an id of 12 gives
        // "12/findDetail". It is sent with the "/eidpws/budget/budgetDetail/" base, which
        // onSuccess matches on.
        StringBuffer sb = new StringBuffer(2).append(id).append("/findDetail");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", sb.toString());
        // listView is assigned in onCreate, and initDetailList depends on it once the response
        // arrives.
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String url, Object response) throws JSONException, Exception {
        if (progressUtils != null){
            progressUtils.cancel();
        }
        // Only the response to the detail request is handled. The url is compared with the same
        // base string that onCreate passed to MarketAPI.
        if ("/eidpws/budget/budgetDetail/".equals(url)){
            // The parsed list replaces the field and is also stored on the Budget, so both refer
            // to the same list.
            budgetDetails = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(response.toString(), BudgetDetail.class);
            budget.setBudgetDetails(budgetDetails);
            initDetailList();
        }
    }

    private void initDetailList() {
        // Each call builds a new adapter over the current budgetDetails list rather than
        // refreshing an existing one.
        BudgetTrackDetailAdatper adatper = new BudgetTrackDetailAdatper(getApplicationContext(), budgetDetails);
        listView.setAdapter(adatper);
    }

    @Override
    public void onError(String url, int error, String msg) {
        if (progressUtils != null){
            progressUtils.cancel();
        }
        // Error code 1085 is shown as a dialog built from the message. Any other code gets a
        // toast.
        if (error == 1085){
            DialogFactory.newDailogObject(this, msg).show();
        }else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
