/*
 * Edits one budget cost line, either a new one or an existing item passed in for change, and
 * returns it to the caller as the activity result. onCreate requests the cost types for the
 * project given in costProjectId. onSuccess turns them into id/name maps, which the cost type
 * field hands to a selection screen, and the answer from that screen sets itemCostType and
 * itemCostTypeName. Save checks the type and the amount, fills the BudgetDetail and returns it
 * with result code 1; delete returns the passed-in item with result code 2.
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

import org.json.JSONException;

/**
 * 添加费用明细业务
 */
public class AddBudgetAccountActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener,
        View.OnClickListener {
    /**
     * Request code for the cost type selection screen; onActivityResult only acts on this code.
     */
    static final int COST_TYPE_REQUESTCODE = 10;
    private EditText costTypeET;
    private EditText totalMoneyET;
    private EditText remarkET;
    private String costProjectId;
    private ArrayList<BudgetDetail> budgetCategoryList;
    /**
     * Id/name pairs built from budgetCategoryList for the selection screen; null until the cost
     * type request succeeds.
     */
    private ArrayList<HashMap<String, String>> budgetcategories;
    private String itemCostType;
    private String itemCostTypeName;
    /**
     * True when the caller passed update=true along with a budgetDetail; save then changes that
     * item instead of creating a new one.
     */
    private boolean update = false;
    private BudgetDetail costItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_budget_account_activity);
        costProjectId = getIntent().getStringExtra("costProjectId");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.budget_category));
        costTypeET = (EditText) findViewById(R.id.cost_type_et);
        costTypeET.setOnClickListener(this);
        totalMoneyET = (EditText) findViewById(R.id.money_amount_et);
        remarkET = (EditText) findViewById(R.id.remark_et);
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.save_btn_sel);
        right.setOnClickListener(this);
        // The helper is created here before it is shown; onSuccess and onError both cancel it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The second argument is costProjectId followed by /findDetail, for example 42/findDetail.
        // onSuccess recognises the reply by the first argument.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", costProjectId+"/findDetail");
        //修改申请
        update = getIntent().getBooleanExtra("update", false);
        if (update) {
            // Prefills the same fields the picker sets, so saving without picking again keeps the
            // item's old type.
            costItem = (BudgetDetail) getIntent().getSerializableExtra("budgetDetail");
            costTypeET.setText(costItem.getCostTypeName());
            itemCostTypeName = costItem.getCostTypeName();
            itemCostType = costItem.getCostType();
            remarkET.setText(costItem.getRemark());
            // The delete button is shown and wired only in update mode.
            totalMoneyET.setText(Utils.doDouble(costItem.getRelAmount().toString()));
            findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_btn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cost_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                // Until the cost type list arrives, this extra is null.
                intent.putExtra("list", budgetcategories);
                startActivityForResult(intent, COST_TYPE_REQUESTCODE);
                break;
            case R.id.delete_btn:
                Intent deleteIntent = new Intent();
                deleteIntent.putExtra("costItem", costItem);
                // Result code 2 means delete. It returns costItem as it was passed in, because the
                // edits are only written on save.
                setResult(2, deleteIntent);
                finish();
                break;
            case R.id.nav_btn_back:
                finish();
                break;

            case R.id.right:
                // The type is checked before the amount; each failure shows a toast and keeps the
                // screen open.
                if (TextUtils.isEmpty(itemCostType)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.add_cost_type), false);
                    return;
                } else if (TextUtils.isEmpty(totalMoneyET.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.write_apply_money), false);
                    return;
                }

                if (!update) {
                    costItem = new BudgetDetail();
                }
                // Type, name and remark are written before the amount is parsed, so a failed parse
                // leaves them set on costItem while nothing is returned.
                costItem.setCostType(itemCostType);
                costItem.setCostTypeName(itemCostTypeName);
                costItem.setRemark(remarkET.getText().toString());
                BigDecimal a;
                try {
                    // BigDecimal keeps the amount exactly as typed, e.g. "12.50". Text such as "."
                    // throws NumberFormatException and gets the same toast as an empty amount.
                    a = new BigDecimal(totalMoneyET.getText().toString());
                } catch (NumberFormatException e) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.write_apply_money), false);
                    return;
                }
                costItem.setRelAmount(a);
                Intent intent1 = new Intent();
                intent1.putExtra("costItem", costItem);
                // Result code 1 means save, for new and edited items alike.
                setResult(1, intent1);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A selection screen closed without a result gives a null intent and keeps the current
        // type.
        if (intent == null) {
            return;
        }
        if (requestCode == COST_TYPE_REQUESTCODE) {
            Bundle extras = intent.getExtras();
            itemCostType = extras.getString("id");
            itemCostTypeName = extras.getString("name");
            costTypeET.setText(itemCostTypeName);

        }
    }

    @Override
    public void onSuccess(String requestUrl, Object response) throws JSONException, Exception{
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only the cost type reply is handled, matched by the base path passed to getRequest in
        // onCreate.
        if ("/eidpws/budget/budgetDetail/".equals(requestUrl)) {
            budgetCategoryList = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(response.toString(), BudgetDetail.class);
            budgetcategories = new ArrayList<HashMap<String, String>>();
            // Each BudgetDetail becomes a map with the keys id and name, the same keys
            // onActivityResult reads back from the selection result.
            for (BudgetDetail budgetDetail : budgetCategoryList) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", budgetDetail.getCostType());
                map.put("name", budgetDetail.getCostTypeName());
                budgetcategories.add(map);
            }

        }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String responseString) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Error 1085 is shown in a dialog, and any other code in a toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, responseString).show();
        } else
            Utils.makeEventToast(getApplicationContext(), responseString, false);
    }



}
