/*
 * Shows a bottom-dialog menu for choosing which kind of record to add for the employee passed in
 * the "Emp" extra: work history, family relationship or social insurance. Each choice opens the
 * matching add screen with the employee's id and name. The result that screen returns is mapped to
 * this activity's own result before it closes, so the caller learns which kind of record was
 * added.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;
import com.valtario.personnel.bean.Emp;

/**
 *    请选择添加信息类型
 */
public class SelectPersonnelAddActivity extends BaseActivity implements View.OnClickListener{
    private Emp mEmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme is applied before setContentView so the layout is inflated with it.
        setTheme(R.style.DialogStyleBottom);
        setContentView(R.layout.select_personnel_add);
        findViewById(R.id.rl).setOnClickListener(this);
        findViewById(R.id.btn_workhistory).setOnClickListener(this);
        findViewById(R.id.btn_relationship).setOnClickListener(this);
        findViewById(R.id.btn_insurance).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // mEmp is read once here, and each of the three add buttons reads its id and name, so the
        // "Emp" extra must be present before any of them is tapped.
        mEmp  = (Emp)getIntent().getSerializableExtra("Emp");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_workhistory:
                Intent intent = new Intent(getApplicationContext(), PersonnelHrWorkhistoryAddActivity.class);
                intent.putExtra("empId",mEmp.getId());
                intent.putExtra("empName",mEmp.getEmpName());
                startActivityForResult(intent,906);
                break;
            case R.id.btn_relationship:
                Intent intent2 = new Intent(getApplicationContext(), HomerelationshipAddActivity.class);
                intent2.putExtra("empId",mEmp.getId());
                intent2.putExtra("empName",mEmp.getEmpName());
                startActivityForResult(intent2,907);
                break;
            case R.id.btn_insurance:
                Intent intent3 = new Intent(getApplicationContext(), HrSocialInsuranceAddActivity.class);
                intent3.putExtra("empId",mEmp.getId());
                intent3.putExtra("empName",mEmp.getEmpName());
                startActivityForResult(intent3,907);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The relationship and insurance screens both use request code 907, so either one
        // returning RESULT_FIRST_USER is passed up as RESULT_OK.
        if (requestCode==907&&resultCode==BaseActivity.RESULT_FIRST_USER){//添加家庭关系/社会保险
            setResult(RESULT_OK);
            finish();
        }else if(requestCode==906&&resultCode==BaseActivity.RESULT_FIRST_USER){//添加工作经历
            setResult(BaseActivity.RESULT_FIRST_USER);
            finish();
        }else
        {
            // Any other outcome, including backing out of an add screen, closes the menu with
            // result code 333.
            setResult(333);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity outside its buttons dismisses the menu.
        finish();
        return super.onTouchEvent(event);
    }
}
