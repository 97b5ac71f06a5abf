/*
 * Adds or edits one reimbursement line: the user picks a cost type from a list fetched for the
 * costType extra, enters an amount and a remark, and the screen returns a CostReimburseDetail.
 * onCreate makes the single lookup request and, in update mode, prefills the fields from the
 * passed item. onSuccess turns the returned DictItem records into id/name maps for SelectActivity,
 * and onActivityResult stores the picked code and name. Save validates the input and returns code
 * 1; delete returns the item with code 2.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.CostReimburseDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 费用类型 费用报销费用类型
 */
public class AddCostTypeActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * onActivityResult matches the SelectActivity result by this request code.
     */
    static final int COST_TYPE_REQUESTCODE = 10;
    private EditText costTypeET;
    private EditText totalMoneyET;
    private EditText remarkET;
    private ArrayList<HashMap<String, String>> costTypeList;
    /**
     * These hold the current choice, either prefilled in update mode or set by the picker; save
     * refuses to proceed while the code is empty.
     */
    private String itemCostType;
    private String itemCostTypeName;
    private CostReimburseDetail costItem;
    private boolean update = false;
    /**
     * The category passed in by the caller, sent as the query filter for the list of selectable
     * types.
     */
    private String costType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cost_type_activity);
        costType = getIntent().getStringExtra("costType");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.cost_type));
        costTypeET = (EditText) findViewById(R.id.cost_type_et);
        costTypeET.setOnClickListener(this);
        totalMoneyET = (EditText) findViewById(R.id.money_amount_et);
        remarkET = (EditText) findViewById(R.id.remark_et);
        ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.save_btn_sel);
        rightBtn.setOnClickListener(this);
        progressUtils = new ProgressUtils(this);//进度条
        progressUtils.show();
        // For example, costType "TRAVEL" gives the query "?costType=TRAVEL". The capacity of 2 is
        // only the initial size, and a null extra is appended as the text "null".
        StringBuffer sb = new StringBuffer(2);
        sb.append("?costType=").append(costType);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costType/findCostType", sb.toString());

        update = getIntent().getBooleanExtra("update", false);
        // Prefilling requires getPrice() to be non-null, since its toString() is called.
        if (update) {
            costItem = (CostReimburseDetail) getIntent().getSerializableExtra("costDetail");
            costTypeET.setText(costItem.getCostTypeName());
            itemCostTypeName = costItem.getCostTypeName();
            itemCostType = costItem.getCostType();
            remarkET.setText(costItem.getRemark());
            totalMoneyET.setText(Utils.doDouble(costItem.getPrice().toString()));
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
                // Checks run in this order: type chosen, amount not empty, then amount parseable.
                // Each failure shows a toast and keeps the screen open.
                if (TextUtils.isEmpty(itemCostType)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.add_cost_type), false);
                    return;
                }
                if (TextUtils.isEmpty(totalMoneyET.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.write_apply_money), false);
                    return;
                }
                // The amount is parsed before costItem is created or changed, so rejected input
                // leaves an edited item untouched.
                BigDecimal totalMoney;
                try {
                    totalMoney = new BigDecimal(totalMoneyET.getText().toString());
                } catch (NumberFormatException e) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.write_apply_money), false);
                    return;
                }
                if (!update) {
                    costItem = new CostReimburseDetail();
                }
                costItem.setCostType(itemCostType);
                costItem.setCostTypeName(itemCostTypeName);
                costItem.setRemark(remarkET.getText().toString());
                costItem.setPrice(totalMoney);

                // The caller reads the item under "costItem" and treats code 1 as save, versus 2
                // for delete.
                Intent intent = new Intent();
                intent.putExtra("costItem", costItem);
                setResult(1, intent);
                finish();
                break;
            case R.id.cost_type_et:
                Intent costTypeIntent = new Intent(getApplicationContext(), SelectActivity.class);
                costTypeIntent.putExtra("list", costTypeList);
                startActivityForResult(costTypeIntent, COST_TYPE_REQUESTCODE);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        // The "id" and "name" keys match the maps built in onSuccess, so the picker returns the
        // item code and display name.
        if (requestCode == COST_TYPE_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            itemCostType = bundle.getString("id");
            itemCostTypeName = bundle.getString("name");
            costTypeET.setText(itemCostTypeName);
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        if ("/eidpws/budget/costType/findCostType".equals(requestUrl)) {
            ArrayList<DictItem> costTypes = (ArrayList<DictItem>) FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            // If parsing yields null, costTypeList is not rebuilt and keeps its earlier value,
            // which is null on the first load.
            if (costTypes != null) {
                costTypeList = new ArrayList<HashMap<String, String>>();
                for (DictItem item : costTypes) {
                    HashMap<String, String> status = new HashMap<>();
                    status.put("id", item.getItemCode());
                    status.put("name", item.getItemName());
                    costTypeList.add(status);
                }
            }
        }
    }

    @Override
    public void onError(String requestUrl, int code, final String result) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (code == 1085) {//需要提示的异常
            DialogFactory.newDailogObject(this, result).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), result, false);
        }
    }
}
