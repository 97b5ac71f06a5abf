/*
 * Shows one employee's pay for a chosen month: basic salary, total commission, their sum and a
 * per-order commission breakdown. The employee starts from the empId, orgId and names read at
 * startup and can be swapped through EmpListActivity, while the month sits in periodTV. Changing
 * either one calls getData, which sends a find request, and onSuccess fills the screen from the
 * returned CommissionResult. The right-hand title action asks the server to calculate commission
 * for the same month, employee and org, then re-runs the find when the reply reports success.
 */
package com.valtario.office.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtario.common.bean.CommissionResult;
import com.valtario.common.bean.CommissionResultDetail;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DateSelectUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工资查询
 */
public class SalaryQueryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    /**
     * Holds the selected month as yyyy-MM text, which is both the displayed value and the period
     * parameter of every request.
     */
    private TextView periodTV;
    /**
     * Employee and org sent as request parameters; read at startup and replaced by the picker
     * result.
     */
    private String empId;
    private String orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salary_query);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.salary_query));
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_tv)).setText("提成计算");
        findViewById(R.id.right_tv).setOnClickListener(this);
        initView();
    }

    private void initView() {
        empId = sp.getString("empId", "");
        orgId = sp.getString("orgId", "");
        ((TextView) findViewById(R.id.empName)).setText(sp.getString("empName", ""));
        ((TextView) findViewById(R.id.orgName)).setText(sp.getString("orgName", ""));
        periodTV = (TextView) findViewById(R.id.period);
        periodTV.setText(Utils.getDate(new Date(), "yyyy-MM"));
        // DateSelectUtil is bound to periodTV, and changes to its text are picked up by the
        // watcher added below.
        new DateSelectUtil(this, periodTV, "accountPeriod");
        // The first query runs before the watcher is attached, so setting the initial month above
        // does not send a second request; this first call shows no progress dialog.
        getData();
        periodTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each period change opens a fresh dialog, which the matching onSuccess or onError
                // cancels.
                progressUtils = new ProgressUtils(SalaryQueryActivity.this);
                progressUtils.show();
                getData();
            }
        });
        findViewById(R.id.rl_empName).setOnClickListener(this);
    }

    @Override
    public void onSuccess(String method, Object result) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        if ("/eidpws/office/commissionResult/find".equals(method)) {
            // A null or empty body leaves the earlier figures on screen.
            if (result == null || TextUtils.isEmpty(result.toString())) return;
            CommissionResult commissionResult = FastJsonUtils.getSingleBean(result.toString(), CommissionResult.class);
            ((TextView) findViewById(R.id.basic_salary)).setText(Utils.getBigDecimalToString(commissionResult.getBasicSalary()));
            ((TextView) findViewById(R.id.sumComm)).setText(Utils.getBigDecimalToString(commissionResult.getCommissionTotal()));
            // The total treats a missing amount as zero: basic 3000 with no commission gives 3000,
            // and basic 3000 with commission 450.50 gives 3450.50.
            BigDecimal total = BigDecimal.ZERO;
            if (commissionResult.getBasicSalary() != null)
                total = total.add(commissionResult.getBasicSalary());
            if (commissionResult.getCommissionTotal() != null)
                total = total.add(commissionResult.getCommissionTotal());
            ((TextView) findViewById(R.id.total)).setText(Utils.getBigDecimalToString(total));
            // The details section and its adapter are set only when the result carries a detail
            // list; otherwise both keep their earlier state.
            if (commissionResult.getCommissionResultDetailList() != null) {
                findViewById(R.id.details_ll).setVisibility(View.VISIBLE);
                ((SubListView) findViewById(R.id.listview))
                        .setAdapter(new CommissionResultAdapter(this, commissionResult.getCommissionResultDetailList()));
            }
        }
        if ("/eidpws/office/commissionResult/calcSalesCommission".equals(method)) {
            // The calculation reply is read as JSON whose "msg" is shown as a toast and whose
            // boolean "status" decides the refresh; if either key is missing, the JSONException
            // propagates out of onSuccess.
            JSONObject jsonObject = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
            //提成计算成功后重新调用查询接口
            if(jsonObject.getBoolean("status")){
                // This refresh shows no progress dialog, since the one opened in onClick was
                // cancelled at the top of this method.
                getData();
            }
        }
    }

    private void getData() {
        // Period and empId are appended as query text, and the request is tagged with the bare
        // path that onSuccess compares against.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/commissionResult/find",
                "?period=" + periodTV.getText().toString() + "&empId=" + empId);
    }

    @Override
    public void onError(String method, int statusCode, String error) {
        if (progressUtils != null)
            progressUtils.cancel();
        Utils.makeEventToast(getApplicationContext(), error, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right_tv:
                // The calculation also sends orgId, which the find query does not.
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/commissionResult/calcSalesCommission",
                        "?period=" + periodTV.getText().toString() + "&empId=" + empId +"&orgId=" + orgId);
                break;
            case R.id.rl_empName:
                Intent intent = new Intent(getApplicationContext(), EmpListActivity.class);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // A null data intent keeps the current employee and org and skips the refresh.
            if (data != null) {
                empId = data.getStringExtra("empId");
                // The picker returns the org under "empOrgId" and "empOrgName", and these replace
                // the org used by the calculation request.
                orgId = data.getStringExtra("empOrgId");
                ((TextView) findViewById(R.id.empName)).setText(data.getStringExtra("empName"));
                ((TextView) findViewById(R.id.orgName)).setText(data.getStringExtra("empOrgName"));
                getData();
            }
        }
    }

    /**
     * Read-only adapter over the detail list of one result; a new instance is built for each
     * response.
     */
    class CommissionResultAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private List<CommissionResultDetail> listItems;

        public CommissionResultAdapter(Context context, List<CommissionResultDetail> list) {
            listContainer = LayoutInflater.from(context);
            listItems = list;
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        // ViewHolder
        class ListItemView {
            TextView orderNo;
            TextView partRecordId;//合同标的ID
            TextView salesQty;//合同标的数
            TextView buyerName;//客户名称
            TextView salesPrice;//销售额
            TextView commissionPrice;//提成费用
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                // Inflating against the parent without attaching it keeps the row layout's own
                // layout parameters.
                convertView = listContainer.inflate(R.layout.commissionresult_item, parent, false);
                listItemView.orderNo = (TextView) convertView.findViewById(R.id.orderNo);
                listItemView.partRecordId = (TextView) convertView.findViewById(R.id.partRecordId);
                listItemView.salesQty = (TextView) convertView.findViewById(R.id.salesQty);
                listItemView.buyerName = (TextView) convertView.findViewById(R.id.buyerName);
                listItemView.salesPrice = (TextView) convertView.findViewById(R.id.salesPrice);
                listItemView.commissionPrice = (TextView) convertView.findViewById(R.id.commissionPrice);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // All six fields are rewritten for every row, so recycled views never keep old values;
            // amounts go through the same BigDecimal formatter as the summary figures.
            listItemView.orderNo.setText(listItems.get(position).getOrderNo());
            listItemView.partRecordId.setText(listItems.get(position).getPartRecordId());
            listItemView.buyerName.setText(listItems.get(position).getBuyerName());
            listItemView.salesQty.setText(Utils.getBigDecimalToString(listItems.get(position).getSalesQty()));
            listItemView.salesPrice.setText("销售额：" + Utils.getBigDecimalToString(listItems.get(position).getSalesPrice()));
            listItemView.commissionPrice.setText("提成：" + Utils.getBigDecimalToString(listItems.get(position).getCommissionPrice()));
            return convertView;
        }
    }

}
