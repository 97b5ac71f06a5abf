/*
 * Shows gross-profit figures for the current filter as a grid of label/value cells. initView fills
 * an ActivityPassValue with default filter values and fetches. The filter icon passes that object
 * to SalesDailySearchConditionActivity, and a result with code 110 replaces it and fetches again.
 * getData turns its fields into the grossProfit query, and onSuccess pairs the
 * sales_analysis_array labels with eight formatted figures, using trimZero to drop trailing zeros.
 */
package com.valtario.statisticanalysis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.bean.GrossProfit;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 毛利分析
 */
public class SalesAnalysisActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private GridView gridView;
    /**
     * Current filter: the etId fields are sent as ids and et6/et7 as the date range; the same
     * object goes to the condition screen and comes back from it.
     */
    private ActivityPassValue activityPassValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_statistics_gridview);
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.gross_profit_analysis));
        ImageView filterIcon = (ImageView) findViewById(R.id.right);
        filterIcon.setImageResource(R.drawable.filter_btn_sel);
        filterIcon.setVisibility(View.VISIBLE);
        filterIcon.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.album_gridview);
        activityPassValue = new ActivityPassValue();
        activityPassValue.etId5 = "checkTime";//默认按单据审核日期查询
        // et5 holds the label for the date type chosen in etId5.
        activityPassValue.et5 = getString(R.string.date_audit);
        activityPassValue.et6 = Utils.getFirstdayofThisMonth();
        activityPassValue.et7 = Utils.getCurrentDate();//默认查询当月的数据,起始日期为当月第一天，结束日期为当前日期

        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getData();
    }

    /**
     * 按产品类型、产品型号、机构、业务员、日期、客户类别、销售类型、客户条件获取毛利数据
     */
    private void getData() {
        // initView has already shown the spinner, so it is shown here only when a later filter
        // change starts a new query.
        if (!progressUtils.isRunning()) {
            progressUtils.show();
        }
        StringBuffer s = new StringBuffer();
        // Each value is appended as it is, with no URL encoding.
        s.append("?orgId=").append(activityPassValue.etId3);
        s.append("&goodsTypeId=").append(activityPassValue.etId);
        s.append("&partRecordId=").append(activityPassValue.etId2);
        s.append("&empId=").append(activityPassValue.etId4);
        s.append("&dateType=").append(activityPassValue.etId5);
        s.append("&startDate=").append(activityPassValue.et6);
        s.append("&endDate=").append(activityPassValue.et7);
        s.append("&customerTypeId=").append(activityPassValue.etId6);
        s.append("&salesType=").append(activityPassValue.etId7);
        s.append("&buyerId=").append(activityPassValue.etId10);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/grossProfit", s.toString());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // Recreated only if missing, so the condition screen always gets a filter to edit.
                if (activityPassValue == null) {
                    activityPassValue = new ActivityPassValue();
                }
                Intent intent = new Intent(getApplicationContext(), SalesDailySearchConditionActivity.class);
                intent.putExtra("activityPassValue", activityPassValue);
                // Request code 110; the answer is handled in onActivityResult, which checks for
                // result code 110.
                startActivityForResult(intent, 110);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 (cancelled) keeps the current filter and data.
        if (resultCode == 0) {
            return;
        }
        if (resultCode == 110) {
            if (data == null) {
                return;
            }
            // The returned filter replaces the old one as a whole before the refetch.
            activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
            getData();
        }
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        //成功
        GrossProfit grossProfit = FastJsonUtils.getSingleBean(object.toString(), GrossProfit.class);
        // Labels come from a string array and are matched to value[] by index, so the array order
        // must follow value[0] to value[7].
        String key[] = getResources().getStringArray(R.array.sales_analysis_array);
        String value[] = new String[8];
        //去掉数值末尾多余的0,eg:1234.0 --> 1234
        value[0] = (grossProfit.getBillPriceSum() != null) ? trimZero(grossProfit.getBillPriceSum().toString()) : "0.0";
        value[1] = (grossProfit.getSalesCostSum() != null) ? trimZero(grossProfit.getSalesCostSum().toString()) : "0.0";
        value[2] = (grossProfit.getSalesGrossProfit() != null) ? trimZero(grossProfit.getSalesGrossProfit().toString()) : "0.0";
        value[3] = (grossProfit.getSalesGrossProfitRate() != null) ? trimZero(grossProfit.getSalesGrossProfitRate().toString() + "%") : "0.0%";
        value[4] = (grossProfit.getOutTaxSum() != null) ? trimZero(grossProfit.getOutTaxSum().toString()) : "0.0";
        value[5] = (grossProfit.getOutTaxPrice() != null) ? trimZero(grossProfit.getOutTaxPrice().toString()) : "0.0";
        value[6] = (grossProfit.getOutTaxGrossProfit() != null) ? trimZero(grossProfit.getOutTaxGrossProfit().toString()) : "0.0";
        value[7] = (grossProfit.getOutTaxGrossProfitRate() != null) ? trimZero(grossProfit.getOutTaxGrossProfitRate().toString() + "%") : "0.0%";

        ArrayList<HashMap<String,String>> list = new ArrayList<>();
        // Each map supplies the "key" and "value" columns that SimpleAdapter binds to R.id.key and
        // R.id.value in one cell.
        for (int i = 0; i < key.length; i++) {
            HashMap<String,String> map = new HashMap<>();
            map.put("key",key[i]);
            map.put("value",value[i]);
            list.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(),list,R.layout.sales_analysis_item,
                new String[] {"key", "value"},
                new int[] {R.id.key, R.id.value});

        // A new adapter replaces the grid contents on every successful reply.
        gridView.setAdapter(simpleAdapter);
    }

    /**
     * 去掉小数末尾多余的0，以及随之多余的小数点
     */
    private String trimZero(String number) {
        // Whole numbers such as "1234" are returned untouched.
        if(number.indexOf(".")==-1){ // 如果不含有小数点
            return number;
        }
        try {
            // The parse only checks that the text is a number; text that fails to parse is
            // returned as given.
            double i = Double.parseDouble(number);
        } catch (Exception e) {
            return number;
        }
        boolean flag = false;
        String subNumber = "";
        char[] fPart = number.toCharArray();
        // Scanning from the right, characters are skipped until the first non-zero one, and every
        // character after that is kept, so only trailing zeros go: "1234.50" becomes "1234.5" and
        // "1200.0" becomes "1200.".
        for (int i = fPart.length - 1; i >= 0; i--) {
            if (fPart[i] != '0') { // 当末位不为0时
                flag = true;
            }
            if (!flag) {
                continue;
            }
            subNumber = fPart[i] + subNumber;
        }
        // A dot left at the end once the zeros are gone is dropped too, turning "1200." into
        // "1200".
        if (subNumber.endsWith(".")) {
            subNumber = subNumber.substring(0, subNumber.length() - 1);
        }
        return subNumber;
    }

    @Override
    public void onError(String url, int error, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Failures are only reported; the grid keeps whatever it showed before.
        if (error == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
