/*
 * Form screen that creates or edits one employee work-history record. When the launching intent
 * carries a "HrWorkhistory" extra, the screen switches to edit mode: the fields are prefilled, and
 * save() sends the record's id to the update endpoint. Otherwise save() posts a new record to the
 * create endpoint, using the "empId" and "empName" extras. save() checks the required fields,
 * shows the progress indicator and posts the JSON; onSuccess or onError then closes that
 * indicator. On success the activity finishes with result code 1, which
 * PersonnelHrWorkhistoryDetailActivity watches for after an edit.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrWorkhistory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工工作经历新增/修改
 *
 */
public class PersonnelHrWorkhistoryAddActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    /**
     * Null means create mode. Non-null means edit mode: it decides which URL save() posts to and
     * supplies the id of the record being updated.
     */
    private HrWorkhistory mHrWorkhistory = null;
    private EditText company_name_et;
    private EditText orgName_et;
    private EditText position_et;
    private EditText begin_date_et;
    private EditText end_date_et;
    private EditText remark_et;
    /**
     * These start empty. initView replaces them with the intent extras, which may be null, and in
     * edit mode replaces them again with the record's own employee values.
     */
    private String empId = "";
    private String empName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_workhistory_add);
        initView();
    }

    private void initView() {
        // All three extras are optional. A missing one comes back as null, and the null checks in
        // initView and save() handle that case.
        mHrWorkhistory = (HrWorkhistory) getIntent().getSerializableExtra("HrWorkhistory");
        empId = getIntent().getStringExtra("empId");
        empName = getIntent().getStringExtra("empName");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView barTitle = findViewById(androidx.media.R.id.title);
        barTitle.setText(getString(R.string.personnel_workhistory));
        ImageView save = findViewById(androidx.fragment.R.id.right);
        save.setVisibility(View.VISIBLE);
        save.setImageResource(R.drawable.save_btn_sel);
        save.setOnClickListener(this);
        company_name_et = (EditText) findViewById(R.id.company_name_et);
        orgName_et = (EditText) findViewById(R.id.orgName_et);
        position_et = (EditText) findViewById(R.id.position_et);
        begin_date_et = (EditText) findViewById(R.id.begin_date_et);
        // Each date field is handed to a DatePickDialogUtil. The returned helper objects are not
        // kept in any field.
        new DatePickDialogUtil(this, begin_date_et);
        end_date_et = (EditText) findViewById(R.id.end_date_et);
        new DatePickDialogUtil(this, end_date_et);
        remark_et = (EditText) findViewById(R.id.remark_et);

        // The employee id and name are taken from the record being edited, not from the separate
        // extras, so an update keeps the record's original employee.
        if (null != mHrWorkhistory) {
            empId = mHrWorkhistory.getEmpId();
            empName = mHrWorkhistory.getEmpName();
            company_name_et.setText(mHrWorkhistory.getCompany());
            orgName_et.setText(mHrWorkhistory.getOrgName());
            position_et.setText(mHrWorkhistory.getPosition());
            begin_date_et.setText(mHrWorkhistory.getStartDate());
            end_date_et.setText(mHrWorkhistory.getEndDate());
            remark_et.setText(mHrWorkhistory.getRemark());
        }
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (object == null) {
            return;
        }
        if ("/eidpws/hr/hrWorkhistory/create".equals(url)) {
            // The create response is read as a JSON object with "msg" and "status". The server's
            // message is always shown. The activity closes only when status is true; otherwise the
            // form stays open so the user can try again.
            JSONObject jsonObject = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                setResult(1, new Intent());
                finish();
            }
        } else if ("/eidpws/hr/hrWorkhistory/update".equals(url)) {
            // The update branch does not check a status flag. It parses the response body as a
            // HrWorkhistory and returns it to the caller under the same "HrWorkhistory" key.
            Utils.makeEventToast(getApplicationContext(), getString(R.string.update_hrworkhistory_success), false);
            HrWorkhistory hrWorkhistory1 = FastJsonUtils.getSingleBean(object.toString(), HrWorkhistory.class);
            Intent intent4 = new Intent();
            intent4.putExtra("HrWorkhistory", hrWorkhistory1);
            setResult(1, intent4);
            finish();
        }
    }

    @Override
    public void onError(String url, int errorCode, String errorMessage) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        // Error code 1085 is shown in a dialog built by DialogFactory. Every other error is shown
        // as a toast with the message returned by the request.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, errorMessage).show();
        } else {
            //显示操作结果
            Utils.makeEventToast(getApplicationContext(), errorMessage, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                // The back arrow does not finish the activity directly. It shows the same prompt
                // dialog as the hardware back key in onBackPressed.
                DialogFactory.newPromptDailog(this).show();
                break;
            case androidx.fragment.R.id.right:
                save();
                break;
        }
    }

    /**
     * The fields are checked in a fixed order: company, department, position, start date, end
     * date. Only the first empty field is reported, and nothing is sent. The remark may be empty.
     */
    private void save() {
        String company = company_name_et.getText().toString();
        String orgName = orgName_et.getText().toString();
        String position = position_et.getText().toString();
        String beginDate = begin_date_et.getText().toString();
        String endDate = end_date_et.getText().toString();
        String remark = remark_et.getText().toString();

        if (TextUtils.isEmpty(company)) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.personnel_company_noNull), false);
            return;
        }
        if (TextUtils.isEmpty(orgName)) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.personnel_orgName_noNull), false);
            return;
        }
        if (TextUtils.isEmpty(position)) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.personnel_position_noNull), false);
            return;
        }

        if (TextUtils.isEmpty(beginDate)) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.personnel_start_noNull), false);
            return;
        }

        if (TextUtils.isEmpty(endDate)) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.personnel_end_noNull), false);
            return;
        }
        // A new object is built on every save instead of changing mHrWorkhistory. In edit mode
        // only the id is copied from the original record; every other value comes from the form.
        HrWorkhistory hrWorkhistory = new HrWorkhistory();
        String url = "/eidpws/hr/hrWorkhistory/create";
        if (null != mHrWorkhistory) {
             hrWorkhistory.setId(mHrWorkhistory.getId());
             url = "/eidpws/hr/hrWorkhistory/update";
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing extra leaves the employee
        // fields unset instead of sending an empty string.
        if (!TextUtils.isEmpty(empId)) {
            hrWorkhistory.setEmpId(empId);
        }
        if (!TextUtils.isEmpty(empName)) {
            hrWorkhistory.setEmpName(empName);
        }

        hrWorkhistory.setOrgName(orgName);
        hrWorkhistory.setCompany(company);
        hrWorkhistory.setOrgName(orgName);
        hrWorkhistory.setPosition(position);
        hrWorkhistory.setStartDate(beginDate);
        hrWorkhistory.setEndDate(endDate);
        hrWorkhistory.setRemark(remark);
        // The progress indicator is kept in the inherited progressUtils field so that onSuccess or
        // onError can cancel it when the response arrives.
        progressUtils = new ProgressUtils(PersonnelHrWorkhistoryAddActivity.this, getString(com.valtario.easysales.R.string.submiting));
        progressUtils.show();
        // fastjson turns the bean into the JSON request body, and this activity is passed as the
        // listener that receives the response.
        String newJsonStr = JSON.toJSONString(hrWorkhistory);
        MarketAPI.postRequest(getApplicationContext(), this, newJsonStr, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DialogFactory.newPromptDailog(this).show();
    }
}
