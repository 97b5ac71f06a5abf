/*
 * Screen for editing an existing employee record: it takes an Emp from the launching intent, fills
 * one field per attribute, and lets the user change values by typing, by date dialogs, by
 * in-screen pick lists, or by separate picker screens that return ids and names. Coded attributes
 * (user type, organisation, superior, sex, education) each keep the displayed name in the field
 * and the matching code in a member that the pickers update. Saving reads every field back into a
 * fresh Emp with the original id, serialises it to JSON and posts it, with a progress dialog open
 * until onSuccess or onError closes it. A successful server status ends the screen with result
 * code 1.
 */
package com.valtario.personnel.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.Emp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable field and as the listener for the update
 * request, so onClick, onActivityResult, onSuccess and onError all share the same member state.
 */
public class PersonnelUpdateActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Request codes for the SelectActivity pickers; they differ from the literal 100 and 200 used
     * for the organisation and superior pickers, so onActivityResult can tell all six results
     * apart.
     */
    private static final int SEX_REQUESTCODE = 101;
    private static final int USER_TYPE_REQUESTCODE = 102;
    private static final int MARITAL_STATUS_REQUESTCODE = 103;
    private static final int EDUCATION_TYPE_REQUESTCODE = 104;
    /**
     * One field per Emp attribute; each is filled from mEmp in initView and read back in save.
     */
    private EditText personnel_empname_et, personnel_usertype_et, personnel_org_et, personnel_position_et, personnel_superiorName_et,
            personnel_jobStatus_et, personnel_employment_et, personnel_contractExpireDate_et, personnel_sex_et,
            personnel_birthDay_et, personnel_nation_et, personnel_hometown_et, personnel_idcard_et,
            personnel_maritalStatus_et, personnel_political_et, personnel_education_et,
            personnel_school_et, personnel_science_et,
            personnel_workphone_et, personnel_mobile_et, personnel_email_et, personnel_address_et,
            payrollBank_et, payrollCard_et, personnel_basicSalaryet, personnel_takeOfficeDate_et,
            personnel_leavingDate_et, personnel_startWorkTime_et, personnel_offWorkTime_et, personnel_empId_et;
    /**
     * Codes that go with the names shown in their fields; initView seeds them from mEmp, pickers
     * overwrite them, and save clears a code to an empty string when its name field is empty.
     */
    private String usertype = "";
    private String empOrg = "";
    private String superiorId = "";
    /**
     * Pick lists built in onCreate, each entry a map with "id" and "name" keys, sent to
     * SelectActivity as the "list" extra.
     */
    private ArrayList<HashMap<String, String>> userTypeList;
    private ArrayList<HashMap<String, String>> sexList;
    private ArrayList<HashMap<String, String>> maritalStatusList;
    private ArrayList<HashMap<String, String>> educationTypeList;
    private List<DictItem> userTypeListItems, sexTypeListItems, maritalStatusListItems,
            educationTypeListItems;
    /**
     * The field that opened the pick dialog; onClick sets it before calling selectCondition, and
     * both the dialog title and the item handler branch on its id.
     */
    private View temView;
    private String sex = "";
    private String education = "";
    /**
     * Employee passed in by the caller; only its id is reused in save, every other value is read
     * back from the fields.
     */
    private Emp mEmp;

    /**
     * Builds the screen from the incoming employee first, then builds the four pick lists from
     * resource arrays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_update);
        initView();
        // Each loop pairs element i of a names array with element i of its ids array; the loop
        // length comes from the ids array, so the names array must be at least that long or
        // indexing throws.
        String[] userType = getResources().getStringArray(R.array.userType);
        String[] userTypeId = getResources().getStringArray(R.array.userType_id);
        userTypeList = new ArrayList<HashMap<String, String>>();
        // With ids {"1","2"} and names {"A","B"}, the list becomes [{id=1,name=A},{id=2,name=B}],
        // and SelectActivity returns a chosen entry's "id" and "name" extras.
        for (int i = 0, len = userTypeId.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", userTypeId[i]);
            map.put("name", userType[i]);
            userTypeList.add(map);
        }
        String[] sex = getResources().getStringArray(R.array.sex);
        String[] sexId = getResources().getStringArray(R.array.sex_id);
        sexList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = sexId.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", sexId[i]);
            map.put("name", sex[i]);
            sexList.add(map);
        }
        String[] maritalStatus = getResources().getStringArray(R.array.MARITAL_STATUS);
        String[] maritalStatusId = getResources().getStringArray(R.array.MARITAL_STATUS_ID);
        maritalStatusList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = maritalStatusId.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", maritalStatusId[i]);
            map.put("name", maritalStatus[i]);
            maritalStatusList.add(map);
        }
        String[] educationType = getResources().getStringArray(R.array.EDUCATION_TYPE);
        String[] educationTypeId = getResources().getStringArray(R.array.EDUCATION_TYPE_ID);
        educationTypeList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = educationTypeId.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", educationTypeId[i]);
            map.put("name", educationType[i]);
            educationTypeList.add(map);
        }

    }


    /**
     * Sets up the back button and a save image on the right of the title bar, then binds and fills
     * every field from mEmp.
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.personnel));
        ImageView im = (ImageView) findViewById(R.id.right);
        im.setVisibility(View.VISIBLE);
        im.setImageResource(R.drawable.save_btn_sel);
        im.setOnClickListener(this);
        // The "Emp" extra must be present; every following line calls a getter on it.
        mEmp = (Emp) getIntent().getSerializableExtra("Emp");
        personnel_empname_et = (EditText) findViewById(R.id.personnel_empname_et);
        personnel_empname_et.setText(mEmp.getEmpName());
        personnel_empId_et = (EditText) findViewById(R.id.personnel_empId_et);
        personnel_empId_et.setText(mEmp.getId());
        personnel_usertype_et = (EditText) findViewById(R.id.personnel_usertype_et);
        personnel_usertype_et.setText(mEmp.getUserTypeName());
        personnel_usertype_et.setOnClickListener(this);
        // The code is kept apart from the displayed name so save can send both; the same pairing
        // is set up for organisation, superior, sex and education.
        usertype = mEmp.getUserType();
        personnel_org_et = (EditText) findViewById(R.id.personnel_org_et);
        personnel_org_et.setText(mEmp.getEmpOrgName());
        personnel_org_et.setOnClickListener(this);
        empOrg = mEmp.getEmpOrg();
        personnel_superiorName_et = (EditText) findViewById(R.id.personnel_superiorName_et);
        personnel_superiorName_et.setText(mEmp.getSuperiorName());
        personnel_superiorName_et.setOnClickListener(this);
        superiorId = mEmp.getSuperiorId();
        personnel_position_et = (EditText) findViewById(R.id.personnel_position_et);
        personnel_position_et.setText(mEmp.getJobTitle());
        personnel_jobStatus_et = (EditText) findViewById(R.id.personnel_jobStatus_et);
        personnel_jobStatus_et.setText(mEmp.getJobStatus());
        personnel_jobStatus_et.setOnClickListener(this);
        personnel_employment_et = (EditText) findViewById(R.id.personnel_employment_et);
        personnel_employment_et.setText(mEmp.getEmployment());
        personnel_employment_et.setOnClickListener(this);
        personnel_contractExpireDate_et = (EditText) findViewById(R.id.personnel_contractExpireDate_et);
        personnel_contractExpireDate_et.setText(mEmp.getContractExpireDate());
        // Each date field is handed to its own DatePickDialogUtil together with this activity; the
        // contract, birth, take-office and leaving dates are set up this way.
        DatePickDialogUtil d = new DatePickDialogUtil(this, personnel_contractExpireDate_et);
        personnel_sex_et = (EditText) findViewById(R.id.personnel_sex_et);
        personnel_sex_et.setText(mEmp.getSexName());
        sex = mEmp.getSex();
        personnel_sex_et.setOnClickListener(this);
        personnel_birthDay_et = (EditText) findViewById(R.id.personnel_birthDay_et);
        personnel_birthDay_et.setText(mEmp.getBirthDay());
        DatePickDialogUtil d1 = new DatePickDialogUtil(this, personnel_birthDay_et);
        personnel_nation_et = (EditText) findViewById(R.id.personnel_nation_et);
        personnel_nation_et.setText(mEmp.getNation());
        personnel_hometown_et = (EditText) findViewById(R.id.personnel_hometown_et);
        personnel_hometown_et.setText(mEmp.getHometown());
        personnel_idcard_et = (EditText) findViewById(R.id.personnel_idcard_et);
        personnel_idcard_et.setText(mEmp.getIdCard());
        personnel_maritalStatus_et = (EditText) findViewById(R.id.personnel_maritalStatus_et);
        personnel_maritalStatus_et.setText(mEmp.getMaritalStatus());
        personnel_maritalStatus_et.setOnClickListener(this);
        personnel_political_et = (EditText) findViewById(R.id.personnel_political_et);
        personnel_political_et.setText(mEmp.getPolitical());
        personnel_education_et = (EditText) findViewById(R.id.personnel_education_et);
        personnel_education_et.setText(mEmp.getEducationName());
        personnel_education_et.setOnClickListener(this);
        education = mEmp.getEducation();
        personnel_school_et = (EditText) findViewById(R.id.personnel_school_et);
        personnel_school_et.setText(mEmp.getSchool());
        personnel_science_et = (EditText) findViewById(R.id.personnel_science_et);
        personnel_science_et.setText(mEmp.getScience());
        personnel_workphone_et = (EditText) findViewById(R.id.personnel_workphone_et);
        personnel_workphone_et.setText(mEmp.getWorkPhone());
        personnel_mobile_et = (EditText) findViewById(R.id.personnel_mobile_et);
        personnel_mobile_et.setText(mEmp.getMobilePhone());
        personnel_email_et = (EditText) findViewById(R.id.personnel_email_et);
        personnel_email_et.setText(mEmp.getEmail());
        personnel_address_et = (EditText) findViewById(R.id.personnel_address_et);
        personnel_address_et.setText(mEmp.getAddress());
        payrollBank_et = (EditText) findViewById(R.id.payrollBank_et);
        payrollBank_et.setText(mEmp.getPayrollBank());
        payrollCard_et = (EditText) findViewById(R.id.payrollCard_et);
        payrollCard_et.setText(mEmp.getPayrollCard());
        personnel_basicSalaryet = (EditText) findViewById(R.id.personnel_basicSalaryet);
        // Salary is held as a BigDecimal in Emp and turned into text here through Utils; save
        // parses it back.
        personnel_basicSalaryet.setText(Utils.getBigDecimalToString(mEmp.getBasicSalary()));
        personnel_takeOfficeDate_et = (EditText) findViewById(R.id.personnel_takeOfficeDate_et);
        personnel_takeOfficeDate_et.setText(mEmp.getTakeOfficeDate());
        DatePickDialogUtil d2 = new DatePickDialogUtil(this, personnel_takeOfficeDate_et);
        personnel_leavingDate_et = (EditText) findViewById(R.id.personnel_leavingDate_et);
        personnel_leavingDate_et.setText(mEmp.getLeavingDate());
        DatePickDialogUtil d3 = new DatePickDialogUtil(this, personnel_leavingDate_et);
        personnel_startWorkTime_et = (EditText) findViewById(R.id.personnel_startWorkTime_et);
        personnel_startWorkTime_et.setText(mEmp.getStartWorkTime());
        personnel_offWorkTime_et = (EditText) findViewById(R.id.personnel_offWorkTime_et);
        personnel_offWorkTime_et.setText(mEmp.getOffWorkTime());
    }


    /**
     * Routes taps by view id: fixed lists open SelectActivity, organisation and superior open
     * their own picker screens, two fields open an in-screen list dialog, and the title bar
     * buttons prompt or save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The matching list goes out as the "list" extra, and the request code decides which
            // field onActivityResult fills with the returned name and id.
            case R.id.personnel_usertype_et:
                Intent st = new Intent(getApplicationContext(), SelectActivity.class);
                st.putExtra("list", userTypeList);
                startActivityForResult(st, USER_TYPE_REQUESTCODE);
                break;
            case R.id.personnel_sex_et:
                Intent st1 = new Intent(getApplicationContext(), SelectActivity.class);
                st1.putExtra("list", sexList);
                startActivityForResult(st1, SEX_REQUESTCODE);
                break;
            case R.id.personnel_maritalStatus_et:
                Intent st2 = new Intent(getApplicationContext(), SelectActivity.class);
                st2.putExtra("list", maritalStatusList);
                startActivityForResult(st2, MARITAL_STATUS_REQUESTCODE);
                break;
            case R.id.personnel_education_et:
                Intent st3 = new Intent(getApplicationContext(), SelectActivity.class);
                st3.putExtra("list", educationTypeList);
                startActivityForResult(st3, EDUCATION_TYPE_REQUESTCODE);
                break;
            // The navigation back button shows the same prompt dialog as the hardware back key in
            // onBackPressed.
            case R.id.nav_btn_back:
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.right:
                save();
                break;
            // Employment and job status have no separate code; the chosen string itself becomes
            // the field text, so temView is set first so the dialog knows which field to fill.
            case R.id.personnel_employment_et:
                temView = v;
                selectCondition(getResources().getStringArray(R.array.employment));
                break;
            case R.id.personnel_jobStatus_et:
                temView = v;
                selectCondition(getResources().getStringArray(R.array.jobstatus));
                break;
            // The literal codes 100 and 200 are the ones onActivityResult checks, together with
            // result code 0, to read the org and employee extras.
            case R.id.personnel_org_et:
                startActivityForResult(new Intent(getApplicationContext(), OrgActivity.class), 100);
                break;
            case R.id.personnel_superiorName_et:
                startActivityForResult(new Intent(getApplicationContext(), EmpListActivity.class), 200);
                break;
        }

    }

    // 保存按钮
    private void save() {

        // Employee name is the only required field; when it is empty a toast is shown and nothing
        // is sent.
        String empName = personnel_empname_et.getText().toString();
        if (TextUtils.isEmpty(empName)) {
            Utils.makeEventToast(getApplicationContext(),
                    getString(R.string.personnel_entry_name_noNull), false);
            return;
        }

        // When the user has emptied a coded field, its stored code is cleared too, so name and
        // code are sent as a pair; for example an emptied user-type field sends userTypeName ""
        // and userType "". The same happens for organisation, superior, sex and education.
        String usertype_ = personnel_usertype_et.getText().toString();
        if (TextUtils.isEmpty(usertype_)) {
            usertype = "";
        }

        String org = personnel_org_et.getText().toString();
        if (TextUtils.isEmpty(org)) {
            empOrg = "";
        }
        String superiorName = personnel_superiorName_et.getText().toString();
        if (TextUtils.isEmpty(superiorName)) {
            superiorId = "";
        }

        // Free-text fields are sent exactly as typed, empty strings included.
        String jobTitle = personnel_position_et.getText().toString();// 职位

        String jobStatus = personnel_jobStatus_et.getText().toString();// 任职状态
        String employment = personnel_employment_et.getText().toString();// 用工性质

        String contractExpireDate = personnel_contractExpireDate_et.getText().toString();// 合同到期时间

        // The local sex_ holds the displayed name, while the member sex holds the code; both are
        // sent.
        String sex_ = personnel_sex_et.getText().toString();
        if (TextUtils.isEmpty(sex_)) {
            sex = "";
        }
        String birthDay = personnel_birthDay_et.getText().toString();// 出生日期
        String nation = personnel_nation_et.getText().toString();// 民族
        String hometown = personnel_hometown_et.getText().toString();// 籍贯
        String idcard = personnel_idcard_et.getText().toString();// 身份证
        String maritalStatus = personnel_maritalStatus_et.getText().toString();// 婚姻状况
        String political = personnel_political_et.getText().toString();// 政治面貌
        String education = personnel_education_et.getText().toString();// 学历
        // This local education shadows the member, so the member code has to be reached as
        // this.education here and when setting the Emp.
        if (TextUtils.isEmpty(education)) {
            this.education = "";
        }

        String school = personnel_school_et.getText().toString();// 毕业学校
        String science = personnel_science_et.getText().toString();// 专业
        String workphone = personnel_workphone_et.getText().toString();// 工作电话
        String mobilePhone = personnel_mobile_et.getText().toString();// 移动电话
        String email = personnel_email_et.getText().toString();// Email
        String address = personnel_address_et.getText().toString();// 居住地址
        String payrollBank = payrollBank_et.getText().toString();// 开户银行
        String payrollCard = payrollCard_et.getText().toString();// 银行账号
        String basicSalary = personnel_basicSalaryet.getText().toString();// 基本工资
        String takeOfficeDate = personnel_takeOfficeDate_et.getText().toString();// 入职日期
        String leavingDate = personnel_leavingDate_et.getText().toString();// 离职日期
        String startWorkTime = personnel_startWorkTime_et.getText().toString();
        String offWorkTime = personnel_offWorkTime_et.getText().toString();

        // A new Emp is built rather than editing mEmp; only the id carries over from the original
        // record.
        Emp emp = new Emp();
        emp.setId(mEmp.getId());
        emp.setEmpName(empName);
        // Name and code are set as separate properties for user type, organisation, superior, sex
        // and education.
        emp.setUserTypeName(usertype_);
        emp.setUserType(this.usertype);
        emp.setEmpOrg(empOrg);
        emp.setEmpOrgName(org);
        emp.setSuperiorName(superiorName);
        emp.setSuperiorId(superiorId);
        emp.setJobTitle(jobTitle);
        emp.setJobStatus(jobStatus);
        emp.setEmployment(employment);
        emp.setContractExpireDate(contractExpireDate);
        emp.setSexName(sex_);
        emp.setSex(sex);
        emp.setBirthDay(birthDay);
        emp.setNation(nation);
        emp.setHometown(hometown);
        emp.setIdCard(idcard);
        // Marital status is sent only as its displayed text; no separate code is stored for it.
        emp.setMaritalStatus(maritalStatus);
        emp.setPolitical(political);
        emp.setEducationName(education);
        emp.setEducation(this.education);
        emp.setSchool(school);
        emp.setScience(science);
        emp.setWorkPhone(workphone);
        emp.setMobilePhone(mobilePhone);
        emp.setEmail(email);
        emp.setAddress(address);
        emp.setPayrollBank(payrollBank);
        emp.setPayrollCard(payrollCard);
        // An empty salary is sent as null. Non-numeric text focuses the salary field and returns
        // before the request is sent, so no progress dialog appears.
        BigDecimal salary = null;
        // For example "3500.50" becomes a BigDecimal of 3500.50, and an empty field leaves salary
        // null.
        if (!TextUtils.isEmpty(basicSalary)) {
            try {
                salary = new BigDecimal(basicSalary);
            } catch (NumberFormatException e) {
                personnel_basicSalaryet.requestFocus();
                return;
            }
        }
        emp.setBasicSalary(salary);
        emp.setTakeOfficeDate(takeOfficeDate);
        emp.setLeavingDate(leavingDate);
        emp.setStartWorkTime(startWorkTime);
        emp.setOffWorkTime(offWorkTime);
        // The progress dialog is opened only after all checks pass, and is closed by onSuccess or
        // onError.
        progressUtils = new ProgressUtils(this,
                getString(R.string.submiting));
        progressUtils.show();
        // The whole Emp is serialised with fastjson and posted as the request body; the URL path
        // is matched again in onSuccess.
        String jsonstr = JSON.toJSONString(emp);
        MarketAPI.postRequest(getApplicationContext(), this, jsonstr,
                "/eidpws/system/user/updateUserRecord");
    }

    /**
     * Applies results from the picker screens; any result without a data intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The organisation and superior results are read only when the result code is 0, and
            // they supply both the code member and the field text.
            if (resultCode == 0 && requestCode == 100) {
                Bundle b = data.getExtras();
                empOrg = b.getString("orgId");
                String orgName = b.getString("orgName");
                personnel_org_et.setText(orgName);
            } else if (resultCode == 0 && requestCode == 200) {
                Bundle b = data.getExtras();
                superiorId = b.getString("empId");
                String empName = b.getString("empName");
                personnel_superiorName_et.setText(empName);
            }
            // The SelectActivity results are applied for any result code, as long as data is
            // present, using its "name" and "id" extras.
            if (requestCode == SEX_REQUESTCODE) {
                personnel_sex_et.setText(data.getStringExtra("name"));
                sex = data.getStringExtra("id");
            }
            if (requestCode == USER_TYPE_REQUESTCODE) {
                personnel_usertype_et.setText(data.getStringExtra("name"));
                usertype = data.getStringExtra("id");
            }
            // Only the name is kept for marital status, matching how save sends it.
            if (requestCode == MARITAL_STATUS_REQUESTCODE) {
                personnel_maritalStatus_et.setText(data.getStringExtra("name"));
            }
            if (requestCode == EDUCATION_TYPE_REQUESTCODE) {
                personnel_education_et.setText(data.getStringExtra("name"));
                education = data.getStringExtra("id");
            }
        }
    }

    /**
     * Shows a list dialog of the given strings and writes the tapped choice into the field stored
     * in temView.
     */
    private void selectCondition(
            final String[] list) {
        // Tapping outside the dialog closes it without changing any field.
        final Dialog queryDiaog = new Dialog(this, R.style.dialog);
        queryDiaog.setContentView(R.layout.show_pop_list_item_text);
        queryDiaog.setCanceledOnTouchOutside(true);

        try {
            ListView lv = (ListView) queryDiaog.findViewById(R.id.list_lv);
            // The title is chosen from temView's id; from onClick only the job-status and
            // employment fields reach this method.
            if (temView.getId() == R.id.personnel_usertype_et) {
                TextView textView = (TextView) queryDiaog.findViewById(R.id.list_tv);
                textView.setText(getString(R.string.personnel_usertype));
            } else if (temView.getId() == R.id.personnel_jobStatus_et) {
                TextView textView = (TextView) queryDiaog.findViewById(R.id.list_tv);
                textView.setText(getString(R.string.personnel_jobStatus));
            } else if (temView.getId() == R.id.personnel_employment_et) {
                TextView textView = (TextView) queryDiaog.findViewById(R.id.list_tv);
                textView.setText(getString(R.string.personnel_employment));
            } else if (temView.getId() == R.id.personnel_sex_et) {
                TextView textView = (TextView) queryDiaog.findViewById(R.id.list_tv);
                textView.setText(getString(R.string.personnel_sex));
            } else if (temView.getId() == R.id.personnel_maritalStatus_et) {
                TextView textView = (TextView) queryDiaog.findViewById(R.id.list_tv);
                textView.setText(getString(R.string.personnel_maritalStatus));
            } else if (temView.getId() == R.id.personnel_education_et) {
                TextView textView = (TextView) queryDiaog.findViewById(R.id.list_tv);
                textView.setText(getString(R.string.personnel_education));
            }
            // Each string of the array becomes one row, so a row position indexes straight back
            // into list.
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.product_filter_value_activity,
                    list);
            lv.setAdapter(adapter);
            // For job status and employment, list[position] is written straight into the field;
            // for example tapping row 1 of {"X","Y"} sets the text to "Y".
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The dialog is dismissed before the field is updated.
                    queryDiaog.dismiss();
                    if (temView.getId() == R.id.personnel_usertype_et) {
                        personnel_usertype_et.setText(userTypeListItems.get(position)
                                .getItemName());
                        usertype = userTypeListItems.get(position).getItemCode();
                    } else if (temView.getId() == R.id.personnel_jobStatus_et) {
                        personnel_jobStatus_et
                                .setText(list[position]);
                    } else if (temView.getId() == R.id.personnel_employment_et) {
                        personnel_employment_et
                                .setText(list[position]);
                    } else if (temView.getId() == R.id.personnel_sex_et) {
                        personnel_sex_et.setText(sexTypeListItems.get(position)
                                .getItemName());
                        sex = sexTypeListItems.get(position).getItemCode();
                    } else if (temView.getId() == R.id.personnel_maritalStatus_et) {
                        personnel_maritalStatus_et.setText(maritalStatusListItems.get(position)
                                .getItemName());
                    } else if (temView.getId() == R.id.personnel_education_et) {
                        personnel_education_et.setText(educationTypeListItems.get(position)
                                .getItemName());
                        education = educationTypeListItems.get(position).getItemCode();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while setting up the list is only printed, and the dialog is still shown
            // after it.
            e.printStackTrace();
        }

        queryDiaog.show();
    }

    /**
     * Closes the progress dialog, then for the update path parses the reply as a JSON object and
     * toasts its "msg".
     */
    @Override
    public void onSuccess(String url, Object result) throws JSONException,Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // A null result returns early, but only after the progress dialog has been closed.
        if (result == null) {
            return;
        }
        if ("/eidpws/system/user/updateUserRecord".equals(url)) {
            JSONObject json = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(),
                    json.getString("msg"), false);
            // The screen finishes only when "status" is true; otherwise the user stays on the form
            // with the message shown, and can edit and save again.
            if (json.getBoolean("status")) {
                Intent intent = new Intent();
                // Result code 1 tells the launching screen that the record was updated.
                setResult(1, intent);
                finish();

            }
        }
    }

    /**
     * Closes the progress dialog and shows the error text to the user.
     */
    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Status code 1085 shows the error in a dialog; every other code shows it as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(PersonnelUpdateActivity.this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }


    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour with the prompt dialog, so this method does not finish
     * the activity itself.
     */
    @Override
    public void onBackPressed() {
        DialogFactory.newPromptDailog(this).show();
    }
}
