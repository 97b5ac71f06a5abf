/*
 * Shows one finance receive record, passed in as a Serializable extra named financeReceive, and
 * then fetches and lists its detail lines. onCreate reads the record and hands it to initView,
 * which fills the header text views and immediately requests the detail lines. onSuccess shows
 * those lines in a nested list. The header is filled before any network reply, so it appears even
 * if the detail request fails.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.FinanceReceiveDetailAdatper;
import com.valtario.finance.bean.FinanceReceive;
import com.valtario.finance.bean.FinanceReceiveDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

import org.json.JSONException;

public class FinanceReceiveDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{
    private ArrayList<FinanceReceiveDetail> financeReceiveDetailList = null;
    private FinanceReceive financeReceive = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financereceive_detail_activity);
        Intent it = getIntent();
        // The extra must be present, because initView reads its fields straight away.
        financeReceive = (FinanceReceive) it.getSerializableExtra("financeReceive");
        initView(financeReceive);
    }

    private void initView(FinanceReceive financeReceive) {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(financeReceive.getId());
        ((TextView)findViewById(R.id.custom_name_tv)).setText(financeReceive.getCustomerName());
        ((TextView)findViewById(R.id.tradeTypeName_tv)).setText(financeReceive.getTradeTypeName());
        ((TextView)findViewById(R.id.accountName_tv)).setText(financeReceive.getAccountName());
        ((TextView)findViewById(R.id.receiveTypeName_tv)).setText(financeReceive.getReceiveTypeName());
        ((TextView)findViewById(R.id.status_tv)).setText(financeReceive.getStatusName());
        ((TextView)findViewById(R.id.tradeTime_tv)).setText(Utils.getDate(financeReceive.getTradeTime(),"yyyy-MM-dd"));
        ((TextView)findViewById(R.id.receivable_amount_tv)).setText(Utils.getBigDecimalToString(financeReceive.getAmount()));
        ((TextView)findViewById(R.id.factAmount_tv)).setText(Utils.getBigDecimalToString(financeReceive.getFactAmount()));
        ((TextView)findViewById(R.id.remark_tv)).setText(financeReceive.getRemark());

        // The second argument carries <id>/findDetail, in the same slot the list screens use for
        // their query string, so the record's id picks which details come back.
        MarketAPI.getRequest(getApplicationContext(), this,
                "/eidpws/finance/financeReceive/", financeReceive.getId() + "/findDetail");
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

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
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if (result != null) {
            financeReceiveDetailList = (ArrayList<FinanceReceiveDetail>) FastJsonUtils.getBeanList(result.toString(), FinanceReceiveDetail.class);
            // An empty detail list leaves the list and divider at their layout visibility; only a
            // non-empty result makes them visible.
            if (financeReceiveDetailList.size() == 0){
                return;
            }
            SubListView listView = (SubListView) findViewById(R.id.list);
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            // A new adapter is built on each success, directly over the parsed list.
            listView.setAdapter(new FinanceReceiveDetailAdatper(getApplicationContext(), financeReceiveDetailList));
        }
    }

    /**
     * Called when a service request fails.
     *
     * @param requestUrl API URI
     * @param statusCode error code of the response
     * @param error      error message
     */
    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        // Failures here only report the error: status 1085 gets a dialog and any other code a
        // toast. No page or list state exists to roll back.
        if (statusCode == 1085){
            DialogFactory.newDailogObject(FinanceReceiveDetailActivity.this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }
}
