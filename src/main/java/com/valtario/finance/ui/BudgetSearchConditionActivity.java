/*
 * Lets the user edit the budget-list filters and hands them back to the calling screen. The
 * ActivityPassValue from the intent fills the period, department and, unless audit is true,
 * bill-status fields. The department and status are chosen on separate selection screens, whose
 * ids are kept in orgId and statusId while the fields show names. Submitting writes the fields
 * back into the same object and returns it with RESULT_OK. Clearing resets the screen and the
 * object, but the caller sees the change only after a later submit.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DateSelectUtil;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 预算列表筛选条件
 */

public class BudgetSearchConditionActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{
    /**
     * Request codes that onActivityResult uses to route the department and status picks.
     */
    static final int SELECT_ORG = 700;
    static final int STATUS_REQUESTCODE = 10;
    private EditText accountPeriodET;
    private EditText orgNameET;
    private ActivityPassValue activityPassValue;
    private EditText billStatusET;
    /**
     * statusId and orgId hold the ids picked on the selection screens; the text fields show only
     * the names.
     */
    private String statusId="";
    private ArrayList<HashMap<String, String>> statusList;
    private String orgId="";
    /**
     * When true the status row is hidden and billStatusET and statusList are never set, which is
     * why submit and clear write status fields only when audit is false.
     */
    private boolean audit=false;//是否是审核界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_query_activity);//借用客户筛选页面
        initView();
    }

    private void initView() {
        // The caller must supply a non-null activityPassValue, since every field below is filled
        // from it.
        activityPassValue= (ActivityPassValue) getIntent().getSerializableExtra("activityPassValue");
        audit=getIntent().getBooleanExtra("audit",false);
        if(audit){
            findViewById(R.id.customer_type_ll).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }else {
            findViewById(R.id.customer_type_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.line1).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.customer_type_tv)).setText(getString(R.string.bill_status));
            billStatusET= (EditText) findViewById(R.id.customerType_et);
            billStatusET.setText(activityPassValue.et5);
            statusId=activityPassValue.et4;
            billStatusET.setOnClickListener(this);
            //准备单据状态列表数据
            String[] statusNames=getResources().getStringArray(R.array.costReportStatus);
            // Ids and names are paired by index into id/name maps for SelectActivity, so the names
            // array must be at least as long as the ids array.
            String[] statusIds=getResources().getStringArray(R.array.costReportStatus_id);
            statusList=new ArrayList<>();
            for(int i=0,len=statusIds.length;i<len;i++){
                HashMap<String,String> map=new HashMap<>();
                map.put("id",statusIds[i]);
                map.put("name",statusNames[i]);
                statusList.add(map);
            }
        }
        findViewById(R.id.customer_grade_ll).setVisibility(View.GONE);
        findViewById(R.id.line3).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.sales_mode_tv)).setText(getString(R.string.dept));
        ((TextView)findViewById(R.id.areaName_tv)).setText(getString(R.string.account_period));
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.select));
        accountPeriodET= (EditText) findViewById(R.id.areaName_et);
        accountPeriodET.setText(activityPassValue.et);
        // The helper is attached to the period field with the "accountPeriod" mode; no reference
        // to it is kept.
        new DateSelectUtil(this,accountPeriodET,"accountPeriod");
        orgNameET= (EditText) findViewById(R.id.sales_mode_et);
        orgNameET.setText(activityPassValue.et3);
        orgId=activityPassValue.et2;
        findViewById(R.id.clear_btn).setOnClickListener(this);
        ImageView imageView= (ImageView) findViewById(R.id.right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.sales_mode_et).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without data nothing changes; the result code isn't checked, so any returned data is
        // applied.
        if(data==null) return;
        if(requestCode==SELECT_ORG){
            Bundle bundle=data.getExtras();
            orgId=bundle.getString("orgId");
            orgNameET.setText(bundle.getString("orgName"));
        }else if(requestCode==STATUS_REQUESTCODE){
            Bundle bundle=data.getExtras();
            statusId=bundle.getString("id");
            billStatusET.setText(bundle.getString("name"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right://筛选
                submitParam();
                break;
            case R.id.clear_btn:
                clearSearchValue();
                break;
            case R.id.sales_mode_et:
                Intent salesOrg = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(salesOrg, SELECT_ORG);
                break;
            case R.id.customerType_et:
                // 单据状态
                Intent intent9 = new Intent(getApplicationContext(), SelectActivity.class);
                intent9.putExtra("list", statusList);
                startActivityForResult(intent9, STATUS_REQUESTCODE);
                break;

        }
    }
    /**
     * Status values are written only when the row is shown, so in audit mode the object's earlier
     * status values pass through unchanged.
     */
    private void submitParam(){
        Intent intent = new Intent();
        activityPassValue.et=accountPeriodET.getText().toString();
        activityPassValue.et2=orgId;
        activityPassValue.et3=orgNameET.getText().toString();
        if(!audit) {
            activityPassValue.et4=statusId;
            activityPassValue.et5=billStatusET.getText().toString();
        }
        intent.putExtra("activityPassValue",activityPassValue);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clearSearchValue() {
        // Clears both the shared object and the screen but stays open; the caller gets the cleared
        // filters only if the filter button is pressed afterwards.
        activityPassValue.clearAllValue();
        accountPeriodET.setText("");
        orgNameET.setText("");
        orgId="";
        statusId="";
        if(!audit) {
            billStatusET.setText("");
        }
    }

    /**
     * Listener callbacks this screen must provide; it makes no requests itself, so both stay
     * empty.
     */
    @Override
    public void onSuccess(String tag, Object response) throws JSONException, Exception {

    }

    @Override
    public void onError(String tag, int errorCode, String msg) {

    }
}
