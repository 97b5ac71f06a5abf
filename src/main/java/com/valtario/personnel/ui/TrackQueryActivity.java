/*
 * Edits the track-list filter: an employee picked from EmpListActivity and a start date chosen
 * with a date picker. The criteria arrive in the "activityPassValue" extra and are shown in the
 * fields. On confirm they are written back into the same object and returned with result code 10.
 * Clearing empties both fields and the object, and back closes without a result.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

/**
 * 员工轨迹查询
 */
public class TrackQueryActivity extends BaseActivity implements View.OnClickListener {
    private ActivityPassValue activityPassValue;
    private EditText editText;
    private TextView tvStartDate;
    private String empId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_query);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // The extra is required, because its fields fill the form straight away.
        activityPassValue = (ActivityPassValue) getIntent().getSerializableExtra("activityPassValue");
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        editText = (EditText) findViewById(R.id.emp_id);
        // empId is kept apart from the visible name so that the picked id, not the text, is what
        // gets submitted.
        empId = activityPassValue.etId;
        editText.setText(activityPassValue.et);
        editText.setOnClickListener(this);
        tvStartDate = (TextView) findViewById(R.id.et_start_time);
        // With no stored date, the field starts at today's date.
        if (TextUtils.isEmpty(activityPassValue.et2)) {
            tvStartDate.setText(Utils.getCurrentDate());
        } else {
            tvStartDate.setText(activityPassValue.et2);
        }
        // DatePickDialogUtil is built against tvStartDate, and no reference to it is kept here.
        new DatePickDialogUtil(this, tvStartDate);

        ImageView imageView = (ImageView) findViewById(R.id.right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request-1 result with result code 0 from the employee list is taken, and its
        // extras must hold empId and empName.
        if (resultCode == 0 && requestCode == 1) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            empId = bundle.getString("empId");

            String empName = bundle.getString("empName");
            editText.setText(empName);
        }

    }

    private void submitParam() {

        Intent intent = new Intent();
        activityPassValue.et = editText.getText().toString();
        activityPassValue.et2 = tvStartDate.getText().toString();
        activityPassValue.etId = empId;
        intent.putExtra("activityPassValue", activityPassValue);
        // Result code 10 and the "activityPassValue" key go back to TrackListActivity, which
        // checks the data and the request code but not this result code.
        setResult(10, intent);
        finish();
    }

    /**
     * Clearing does not close the screen. The emptied values go back only if the user then
     * confirms, and an empty date is then sent as an empty createTime.
     */
    private void clearSearchValue() {
        activityPassValue.clearAllValue();
        empId = "";
        editText.setText("");
        tvStartDate.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emp_id:
                Intent intent = new Intent();
                intent.setClass(this, EmpListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                submitParam();
                break;
            case R.id.clear_btn:
                clearSearchValue();
                break;
        }


    }


}
