/*
 * Advanced filter screen for the leave list, prefilled from the caller's extras with two dates and
 * a department. Dates are entered through date-picker helpers bound to their fields, and the
 * department through OrgActivity, whose result sets orgId and the shown name. Confirming returns
 * the field contents and orgId with result code 1 and closes the screen.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.easysales.R;

/**
 * 请假列表高级搜索
 */
public class LeaveRecordListSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to take the department chosen in OrgActivity.
     */
    private static final int ORG_REQUEST = 200;//选择组织


    private EditText leaveDate_et;//请假时间起始
    private EditText approveLeaveDate_et; //审批请假开始时间
    private EditText leave_orgname_et;//所属部门

    /**
     * Seeded from the caller's extras; on confirm the dates and name are read back from the text
     * fields instead, so these copies only fill the fields at start.
     */
    private String leaveDate="";
    private String approveLeaveDate="";
    /**
     * The only filter value not held in a field, so reset and the department picker must update it
     * directly.
     */
    private String orgId="";
    private String orgName="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_leave_record_search);
        initView();
    }

    private void initView() {

        leaveDate= getIntent().getStringExtra("leaveDate");
        approveLeaveDate= getIntent().getStringExtra("approveLeaveDate");
        orgId= getIntent().getStringExtra("orgId");
        orgName= getIntent().getStringExtra("orgName");
        //请假时间
        leaveDate_et=findViewById(R.id.leaveDate_et);
        leaveDate_et.setText(leaveDate);
        new DatePickDialogUtil(this,leaveDate_et);
        //审批请假开始时间
        approveLeaveDate_et=findViewById(R.id.approveLeaveDate_et);
        approveLeaveDate_et.setText(approveLeaveDate);
        new DatePickDialogUtil(this,approveLeaveDate_et);
        //所属部门
        leave_orgname_et=findViewById(R.id.leave_orgname_et);
        leave_orgname_et.setText(orgName);
        leave_orgname_et.setOnClickListener(this);


        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                finish();
                break;
            // Reset empties the fields and orgId without leaving the screen; the empty values
            // reach the list only after confirm.
            case R.id.clear_ll://重置
                leaveDate_et.setText("");
                approveLeaveDate_et.setText("");
                leave_orgname_et.setText("");
                orgId="";
                break;
            // Values are read from the fields at this moment, so cleared fields return empty
            // strings; result code 1 is what the list screen checks for.
            case R.id.right://确定
                Intent intent = new Intent();
                intent.putExtra("leaveDate", leaveDate_et.getText().toString());
                intent.putExtra("approveLeaveDate", approveLeaveDate_et.getText().toString());
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", leave_orgname_et.getText().toString());
                setResult(1, intent);
                finish();
                break;
            case R.id.leave_orgname_et://选择所属部门
                Intent intent1 = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent1, ORG_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Any returned data under this request code replaces orgId and the shown name, without
        // checking the result code.
        if (requestCode == ORG_REQUEST) {
            Bundle b1 = data.getExtras();
            orgId = b1.getString("orgId");
            leave_orgname_et.setText(b1.getString("orgName"));
        }
    }

}
