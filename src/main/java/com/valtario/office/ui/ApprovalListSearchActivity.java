/*
 * Lets the user choose a date range and an employee to filter the approval list, then returns them
 * to the caller. The fields start from the launching Intent's extras, and DatePickDialogUtil is
 * attached to both date fields. The employee row opens EmpListActivity, whose result sets both the
 * hidden id and the shown name. The confirm icon returns all four values with result code 99.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.easysales.R;

public class ApprovalListSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView empEditText;
    private EditText endDateET;
    /**
     * Holds the chosen employee's id, which is kept here because only the name is shown on screen.
     */
    private String empId = "";
    private EditText startDateET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_search_condition_activity);
        initView();
    }

    private void initView() {
        this.empId = getIntent().getStringExtra("empId");
        this.startDateET = (EditText) findViewById(R.id.start_date_et);
        this.startDateET.setText(getIntent().getStringExtra("startDate"));
        this.endDateET = (EditText) findViewById(R.id.end_date_et);
        this.endDateET.setText(getIntent().getStringExtra("endDate"));
        this.empEditText = (TextView) findViewById(R.id.emp_tv);
        this.empEditText.setText(getIntent().getStringExtra("empName"));
        this.empEditText.setOnClickListener(this);
        new DatePickDialogUtil(this, this.startDateET);
        new DatePickDialogUtil(this, this.endDateET);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                return;
            case R.id.right:
                // Untouched fields come back as empty strings or as their prefilled values.
                // ApprovalListActivity reloads page 1 with them.
                Intent result = new Intent();
                result.putExtra("startDate", this.startDateET.getText().toString());
                result.putExtra("endDate", this.endDateET.getText().toString());
                result.putExtra("empId", this.empId);
                result.putExtra("empName", this.empEditText.getText().toString());
                setResult(99, result);
                finish();
                return;
            case R.id.emp_tv:
                Intent intent = new Intent(getApplicationContext(), (Class<?>) EmpListActivity.class);
                startActivityForResult(intent, 400);
                return;
            // Clear empties the hidden id together with the visible fields, so a blank name never
            // sends an old id.
            case R.id.clear_btn:
                this.empEditText.setText("");
                this.startDateET.setText("");
                this.endDateET.setText("");
                this.empId = "";
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the employee list returns no Intent, the current choice stays as it was.
        if (data == null) {
            return;
        }
        // Request code 400 is the one used when opening EmpListActivity from the employee row.
        if (requestCode == 400) {
            this.empId = data.getStringExtra("empId");
            EditText resultValue = (EditText) findViewById(R.id.emp_tv);
            resultValue.setText(data.getStringExtra("empName"));
        }
    }
}
