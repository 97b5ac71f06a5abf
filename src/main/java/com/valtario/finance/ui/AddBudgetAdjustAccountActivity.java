/*
 * Edits one budget adjustment line: the user picks a source ("out") cost type and a target ("in")
 * cost type, each with its balance, and the screen returns a BudgetDetail to the caller. onCreate
 * starts a detail request, and onSuccess uses the order field to chain the requests. When
 * relOutBudgetId is set, the out budget's details are loaded first and then costProjectId's;
 * otherwise only costProjectId's are loaded. The parsed lists become id/name maps for
 * SelectActivity, and onActivityResult looks up the balance of the chosen type in the matching
 * list. Save returns result code 1 and delete returns code 2, each with the item under "costItem".
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

/**
 * 描述：预算调账申请
 */
public class AddBudgetAdjustAccountActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * onActivityResult uses these request codes to tell the out-subject pick (10) from the
     * in-subject pick (20).
     */
    static final int OUT_REQUESTCODE = 10;
    static final int IN_REQUESTCODE = 20;
    /**
     * costProjectId's details feed the in-subject list; a non-empty relOutBudgetId names a
     * separate budget whose details feed the out-subject list.
     */
    private String costProjectId;
    private String relOutBudgetId;
    private EditText totalMoneyET;
    private EditText remarkET;
    private BudgetDetail costItem;
    private boolean update = false;

    private EditText out_subject_et;
    private EditText out_money_et;
    private EditText in_subject_et;
    private EditText in_money_et;

    /**
     * Each parsed BudgetDetail list has a matching list of id/name maps built in onSuccess, which
     * is the shape SelectActivity is given; all four stay null until their response arrives.
     */
    private ArrayList<BudgetDetail> budgetCategoryList;
    private ArrayList<BudgetDetail> budgetOutList;
    private ArrayList<HashMap<String, String>> budgetcategories;
    private ArrayList<HashMap<String, String>> budgetouts;

    private String itemCostType;
    private String itemCostTypeName;

    private String outCostType;
    private String outCostTypeName;

    /**
     * These hold the balance of the chosen cost type, taken from getBalance() or from the edited
     * item; save writes them, not the text shown in out_money_et or in_money_et.
     */
    private BigDecimal outAmount;
    private BigDecimal inAmount;

    /**
     * Both detail requests report the same requestUrl, so onSuccess relies on this field to know
     * which list a response fills: 0 is the out budget, 1 is costProjectId.
     */
    private int order = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_budget_adjust_account_activity);
        costProjectId = getIntent().getStringExtra("costProjectId");
        relOutBudgetId = getIntent().getStringExtra("relOutBudgetId");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.budget_category));
        out_subject_et = (EditText) findViewById(R.id.out_subject_et);
        out_subject_et.setOnClickListener(this);
        in_subject_et = (EditText) findViewById(R.id.in_subject_et);
        in_subject_et.setOnClickListener(this);
        totalMoneyET = (EditText) findViewById(R.id.money_amount_et);
        remarkET = (EditText) findViewById(R.id.remark_et);
        out_money_et = (EditText) findViewById(R.id.out_money_et);
        in_money_et = (EditText) findViewById(R.id.in_money_et);
        ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.save_btn_sel);
        rightBtn.setOnClickListener(this);
        progressUtils = new ProgressUtils(this);//进度条
        progressUtils.show();
        // For example, relOutBudgetId "B7" requests "B7/findDetail" with order 0, and onSuccess
        // then requests costProjectId's details; with no relOutBudgetId, only the second request
        // is made, with order 1.
        if (relOutBudgetId != null && !TextUtils.isEmpty(relOutBudgetId)) {//调出预算
            order = 0;
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", relOutBudgetId + "/findDetail");
        } else {//调入预算
            order = 1;
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", costProjectId + "/findDetail");
        }
        // In update mode, the chosen codes, names and balances are copied into the fields so that
        // save writes them back unchanged unless a new pick replaces them; getAmount() must be
        // non-null here.
        update = getIntent().getBooleanExtra("update", false);
        if (update) {
            costItem = (BudgetDetail) getIntent().getSerializableExtra("budgetDetail");
            in_subject_et.setText(costItem.getCostTypeName());
            out_money_et.setText(Utils.getBigDecimalToString(costItem.getOutAmount()));
            outAmount = costItem.getOutAmount();
            itemCostTypeName = costItem.getCostTypeName();
            itemCostType = costItem.getCostType();
            out_subject_et.setText(costItem.getOutCostTypeName());
            in_money_et.setText(Utils.getBigDecimalToString(costItem.getInAmount()));
            inAmount = costItem.getInAmount();
            outCostTypeName = costItem.getOutCostTypeName();
            outCostType = costItem.getOutCostType();
            remarkET.setText(costItem.getRemark());
            totalMoneyET.setText(Utils.doDouble(costItem.getAmount().toString()));
            findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_btn).setOnClickListener(this);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回按钮
                finish();
                break;
            case R.id.delete_btn://删除按钮
                Intent itemIntent = new Intent();
                itemIntent.putExtra("costItem", costItem);
                setResult(2, itemIntent);
                finish();
                break;
            case R.id.right:// 完成按钮
                // Only the total amount is checked; the in and out subjects may still be null when
                // saving.
                if (TextUtils.isEmpty(totalMoneyET.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.write_apply_money), false);
                    return;
                }
                // When editing, the BudgetDetail received from the intent is modified in place and
                // returned; otherwise a fresh one is filled.
                if (!update) {
                    costItem = new BudgetDetail();
                }
                costItem.setCostType(itemCostType);
                costItem.setCostTypeName(itemCostTypeName);
                costItem.setOutCostType(outCostType);
                costItem.setOutCostTypeName(outCostTypeName);
                costItem.setOutAmount(outAmount);
                costItem.setInAmount(inAmount);
                costItem.setRemark(remarkET.getText().toString());
                // Amount text that BigDecimal cannot parse is rejected here, because the check
                // above only rules out empty text.
                BigDecimal totalMoney;
                try {
                    totalMoney = new BigDecimal(totalMoneyET.getText().toString());
                } catch (NumberFormatException e) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.write_apply_money), false);
                    return;
                }
                costItem.setAmount(totalMoney);
                Intent intent = new Intent();
                intent.putExtra("costItem", costItem);
                // The caller tells the two outcomes apart by result code: 1 means save and 2 means
                // delete.
                setResult(1, intent);
                finish();
                break;
            case R.id.in_subject_et:
                Intent inIntent = new Intent(getApplicationContext(), SelectActivity.class);
                inIntent.putExtra("list", budgetcategories);
                startActivityForResult(inIntent, IN_REQUESTCODE);
                break;
            case R.id.out_subject_et:
                Intent outIntent = new Intent(getApplicationContext(), SelectActivity.class);
                // With an out budget, the source is picked from that budget's list; otherwise it
                // comes from the same category list as the target, which moves money between two
                // types of one budget.
                if (relOutBudgetId != null && !TextUtils.isEmpty(relOutBudgetId)) {//调出预算
                    outIntent.putExtra("list", budgetouts);
                } else//调入预算
                    outIntent.putExtra("list", budgetcategories);
                startActivityForResult(outIntent, OUT_REQUESTCODE);
                break;

            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection returns no data, so the previous choice and balance stay.
        if (data == null)
            return;
        if (requestCode == IN_REQUESTCODE) {//调入预算
            Bundle bundle = data.getExtras();
            itemCostType = bundle.getString("id");
            itemCostTypeName = bundle.getString("name");
            in_subject_et.setText(itemCostTypeName);
            // The first entry whose cost type code equals the picked id supplies the balance; if
            // none matches, inAmount and its text keep their earlier values.
            for (BudgetDetail item : budgetCategoryList) {
                if (item.getCostType().equals(itemCostType)) {
                    inAmount = item.getBalance();
                    in_money_et.setText(Utils.getBigDecimalToString(inAmount));
                    break;
                }
            }
        }
        if (requestCode == OUT_REQUESTCODE) {//调出预算
            Bundle bundle = data.getExtras();
            outCostType = bundle.getString("id");
            outCostTypeName = bundle.getString("name");
            out_subject_et.setText(outCostTypeName);
            ArrayList<BudgetDetail> bl;
            // The list is chosen by the same test as in onClick, so the balance comes from the
            // list the user actually picked from.
            if (relOutBudgetId != null && !TextUtils.isEmpty(relOutBudgetId))//调出预算
                bl = budgetOutList;
            else
                bl = budgetCategoryList;
            for (BudgetDetail item : bl) {
                if (item.getCostType().equals(outCostType)) {
                    outAmount = item.getBalance();
                    out_money_et.setText(Utils.getBigDecimalToString(outAmount));
                    break;
                }
            }
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        // The spinner is cancelled on the first response, so the chained second request runs
        // without it.
        if (progressUtils != null)
            progressUtils.cancel();
        if ("/eidpws/budget/budgetDetail/".equals(requestUrl)) {
            if (order == 0) {
                // Each parsed BudgetDetail becomes a map with "id" set to its cost type code and
                // "name" set to its display name; onActivityResult reads these same keys back.
                budgetOutList = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(result.toString(), BudgetDetail.class);
                budgetouts = new ArrayList<>();
                for (BudgetDetail item : budgetOutList) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", item.getCostType());
                    map.put("name", item.getCostTypeName());
                    budgetouts.add(map);
                }
                // The flag is switched before the second request is sent, so its response fills
                // budgetCategoryList rather than overwriting the out list.
                order = 1;
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", costProjectId + "/findDetail");
            } else if (order == 1) {
                budgetCategoryList = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(result.toString(), BudgetDetail.class);
                budgetcategories = new ArrayList<>();
                for (BudgetDetail item : budgetCategoryList) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", item.getCostType());
                    map.put("name", item.getCostTypeName());
                    budgetcategories.add(map);
                }
            }
        }
    }

    @Override
    public void onError(String requestUrl, int code, final String result) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Any error cancels the spinner and nothing is retried, so lists not yet loaded stay null.
        if (code == 1085) {//需要提示的异常
            DialogFactory.newDailogObject(this, result).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), result, false);
        }
    }
}
