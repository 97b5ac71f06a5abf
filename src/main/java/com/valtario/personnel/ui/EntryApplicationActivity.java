/*
 * Shows a form for creating or editing an entry application record. In onCreate, initView fills
 * the form from an optional HrEntry extra, then four option lists are built from resource arrays
 * and the approval-flow options are requested from the server. Coded fields show a display name in
 * the EditText and keep the matching id in a String field. Those pairs are set by the pickers
 * through onActivityResult. save() checks the form, builds an HrEntry, serializes it to JSON and
 * posts it to the create or update endpoint. Responses come back through onSuccess and onError,
 * keyed by request path, and each one closes the progress indicator opened before the request.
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
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.ComboModel;
import com.valtario.personnel.bean.HrEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryApplicationActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    // 员工编号
    private EditText activity_no_et;
    // 姓名
    private EditText activity_name_et;
    // 性别
    private EditText activity_sex_et;
    /**
     * Id of the chosen sex, kept beside the display text. initView and onActivityResult set it,
     * and save() clears it when the text field is empty so an old id is not submitted.
     */
    private String sexId = "";
    // 性别
    private ArrayList<HashMap<String, String>> sexList;
    /**
     * The picker request codes 101 to 104, the organization code 100 and USERFLOW (300) are all
     * distinct, which lets onActivityResult tell the results apart by requestCode alone.
     */
    private static final int SEX_REQUESTCODE = 101;
    // 证件类型
    private EditText activity_cardtype_et;
    private String cardTypeId = "";
    // 证件类型
    private ArrayList<HashMap<String, String>> cardTypeList;
    private static final int CARD_TYPE_REQUESTCODE = 102;
    // 婚姻状况
    private EditText activity_maritalstatus_et;
    private String maritalStatusId = "";
    // 婚姻状况
    private ArrayList<HashMap<String, String>> maritalStatusList;
    private static final int MARITAL_STATUS_REQUESTCODE = 103;
    // 教育背景
    private EditText activity_education_et;
    private String educationBackgroundId = "";
    // 教育背景
    private ArrayList<HashMap<String, String>> educationTypeList;
    private static final int EDUCATION_TYPE_REQUESTCODE = 104;

    // 组织机构
    private EditText activity_orgname_et, activity_position_et, activity_try_salary_et, activity_official_salary_et;
    /**
     * Id of the chosen organization. It is set from the OrgActivity result or from the edited
     * record, and sent as orgId next to the visible organization name.
     */
    private String orgId = "";
    // 审批流程
    private EditText activity_userflow_et;
    /**
     * Id of the chosen approval flow, sent as userFlow. The visible name in activity_userflow_et
     * is what save() checks for emptiness.
     */
    private String userflow = "";
    static final int USERFLOW = 300;
    // 入职试用期(月)
    private EditText activity_entry_try_time_et;
    // 申请日期
    private EditText activity_applicationdate_et;
    // 毕业学校
    private EditText activity_school_et;
    // 毕业专业
    private EditText activity_science_et;
    // 人力入职入职申请编辑
    private HrEntry updateHrEntry = null;
    // 出生日期
    private EditText activity_birthday_et;
    // 预计入职日期
    private EditText activity_entry_date_et;
    // 证件号
    private EditText activity_cardno_et;
    // 移动电话
    private EditText mobilePhone_et;
    // 人力入职申请审批流程选项
    private ArrayList<HashMap<String, String>> comboModelList;
    /**
     * The record built by the latest save() call. It is created fresh each time, so fields from an
     * earlier failed attempt do not carry over.
     */
    private HrEntry mHrEntry = null;

    // ---------------------方法---------------------------

    /**
     * 初始化控件 进入的时候更新控件数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs after setContentView because it looks up every view by id. It runs before
        // the option lists are built, but it does not use them, so that order does not matter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_entry_application);
        initView();
        progressUtils = new ProgressUtils(this);
        // This indicator stays up until onSuccess or onError for the findEntryApprove request
        // below cancels it.
        progressUtils.show();

        // 初始化性别
        String[] names = getResources().getStringArray(R.array.sex);
        String[] ids = getResources().getStringArray(R.array.sex_id);
        sexList = new ArrayList<>();
        int size = ids.length;
        // The loop runs over the length of the id array and indexes the names array in step, so
        // each name array must be at least as long as its id array. Each entry becomes a map with
        // the keys "id" and "name", which is the shape passed to SelectActivity as "list".
        for (int i = 0; i < size; ++i) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", ids[i]);
            hashMap.put("name", names[i]);
            sexList.add(hashMap);
        }

        // 初始化证件类型
        names = getResources().getStringArray(R.array.CARD_TYPE);
        ids = getResources().getStringArray(R.array.CARD_TYPE_ID);
        cardTypeList = new ArrayList<HashMap<String, String>>();
        size = ids.length;
        for (int i = 0; i < size; ++i) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("id", ids[i]);
            hashMap.put("name", names[i]);
            cardTypeList.add(hashMap);
        }
        // 初始化婚姻状况
        names = getResources().getStringArray(R.array.MARITAL_STATUS);
        ids = getResources().getStringArray(R.array.MARITAL_STATUS_ID);
        maritalStatusList = new ArrayList<HashMap<String, String>>();
        size = ids.length;
        for (int i = 0; i < size; ++i) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("id", ids[i]);
            hashMap.put("name", names[i]);
            maritalStatusList.add(hashMap);
        }
        // 初始化教育背景
        names = getResources().getStringArray(R.array.EDUCATION_TYPE);
        ids = getResources().getStringArray(R.array.EDUCATION_TYPE_ID);
        educationTypeList = new ArrayList<HashMap<String, String>>();
        size = ids.length;
        for (int i = 0; i < size; ++i) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("id", ids[i]);
            hashMap.put("name", names[i]);
            educationTypeList.add(hashMap);
        }

        // 申请模板
        MarketAPI.getRequest(getApplicationContext(), EntryApplicationActivity.this, "/eidpws/hr/hrEntry/findEntryApprove");
    }

    /**
     * 初始化控件 编辑
     */
    private void initView() {
        // A non-null HrEntry extra switches the screen into edit mode. This changes which endpoint
        // save() posts to and makes save() copy the record id.
        updateHrEntry = (HrEntry) getIntent().getSerializableExtra("HrEntry");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.entryapplication_activity));
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.save_btn_sel);
        right.setOnClickListener(this);

        activity_name_et = (EditText) findViewById(R.id.activity_name_et);
        activity_no_et = (EditText) findViewById(R.id.activity_no_et);
        activity_sex_et = (EditText) findViewById(R.id.activity_sex_et);
        activity_sex_et.setOnClickListener(this);
        activity_birthday_et = (EditText) findViewById(R.id.activity_birthday_et);
        // Each DatePickDialogUtil is bound to its EditText at creation, and the object is not kept
        // in a field. The same applies to the application date and the expected entry date.
        new DatePickDialogUtil(this, activity_birthday_et);
        activity_cardtype_et = (EditText) findViewById(R.id.activity_cardtype_et);
        activity_cardtype_et.setOnClickListener(this);
        activity_cardno_et = (EditText) findViewById(R.id.activity_cardno_et);
        activity_maritalstatus_et = (EditText) findViewById(R.id.activity_maritalstatus_et);
        activity_maritalstatus_et.setOnClickListener(this);
        activity_education_et = (EditText) findViewById(R.id.activity_education_et);
        activity_education_et.setOnClickListener(this);
        activity_school_et = (EditText) findViewById(R.id.activity_school_et);
        activity_science_et = (EditText) findViewById(R.id.activity_science_et);
        activity_applicationdate_et = (EditText) findViewById(R.id.activity_applicationdate_et);
        new DatePickDialogUtil(this, activity_applicationdate_et);
        activity_orgname_et = (EditText) findViewById(R.id.activity_orgname_et);
        activity_orgname_et.setOnClickListener(this);
        activity_position_et = (EditText) findViewById(R.id.activity_position_et);
        activity_entry_date_et = (EditText) findViewById(R.id.activity_entry_date_et);
        new DatePickDialogUtil(this, activity_entry_date_et);
        activity_entry_try_time_et = (EditText) findViewById(R.id.activity_entry_try_time_et);
        activity_try_salary_et = (EditText) findViewById(R.id.activity_try_salary_et);
        activity_official_salary_et = (EditText) findViewById(R.id.activity_official_salary_et);
        activity_userflow_et = (EditText) findViewById(R.id.activity_userflow_et);
        activity_userflow_et.setOnClickListener(this);
        mobilePhone_et = (EditText) findViewById(R.id.mobilePhone_et);

        // In edit mode, both the display text and the hidden id of every coded field are restored.
        // Without the ids, saving unchanged fields would send empty ids next to non-empty names.
        // The three numeric fields go through Utils.getBigDecimalToString to become text.
        if (updateHrEntry != null) {
            activity_name_et.setText(updateHrEntry.getEmpName());
            activity_no_et.setText(updateHrEntry.getEmpId());
            activity_sex_et.setText(updateHrEntry.getSex());
            sexId = updateHrEntry.getSexid();
            activity_birthday_et.setText(updateHrEntry.getBirthday());
            activity_cardtype_et.setText(updateHrEntry.getCardType());
            cardTypeId = updateHrEntry.getCardTypeId();
            activity_cardno_et.setText(updateHrEntry.getCardId());
            activity_maritalstatus_et.setText(updateHrEntry.getMaritalStatus());
            maritalStatusId = updateHrEntry.getMaritalStatusId();
            activity_education_et.setText(updateHrEntry.getEducationBackground());
            educationBackgroundId = updateHrEntry.getEducationBackgroundId();
            activity_school_et.setText(updateHrEntry.getSchool());
            activity_science_et.setText(updateHrEntry.getScience());
            activity_applicationdate_et.setText(updateHrEntry.getApplicationDate());
            activity_orgname_et.setText(updateHrEntry.getOrgName());
            orgId = updateHrEntry.getOrgId();
            activity_position_et.setText(updateHrEntry.getPosition());
            activity_entry_date_et.setText(updateHrEntry.getEnteyDate());
            activity_entry_try_time_et.setText(Utils.getBigDecimalToString(updateHrEntry.getTryTime()));
            activity_try_salary_et.setText(Utils.getBigDecimalToString(updateHrEntry.getTrySalary()));
            activity_official_salary_et.setText(Utils.getBigDecimalToString(updateHrEntry.getOfficialSalary()));
            activity_userflow_et.setText(updateHrEntry.getUserFlowName());
            userflow = updateHrEntry.getUserFlow();
            mobilePhone_et.setText(updateHrEntry.getMobilePhone());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                save();
                break;
            case R.id.activity_orgname_et:
                // The organization picker uses the literal request code 100. onActivityResult only
                // accepts its result when resultCode is 0.
                startActivityForResult(new Intent(getApplicationContext(), OrgActivity.class), 100);
                break;
            case R.id.nav_btn_back:
                // Leaving by the title-bar back button shows the same prompt dialog as the
                // hardware back key in onBackPressed.
                DialogFactory.newPromptDailog(EntryApplicationActivity.this).show();
                break;
            case R.id.activity_sex_et:
                Intent sexIntent = new Intent(getApplicationContext(), SelectActivity.class);
                // Each picker gets its whole option list as a serializable extra. The chosen entry
                // comes back as "id" and "name" string extras.
                sexIntent.putExtra("list", sexList);
                startActivityForResult(sexIntent, SEX_REQUESTCODE);
                break;
            case R.id.activity_cardtype_et:
                Intent cardTypeIntent = new Intent(getApplicationContext(), SelectActivity.class);
                cardTypeIntent.putExtra("list", cardTypeList);
                startActivityForResult(cardTypeIntent, CARD_TYPE_REQUESTCODE);
                break;
            case R.id.activity_maritalstatus_et:
                Intent maritalStatusIntent = new Intent(getApplicationContext(), SelectActivity.class);
                maritalStatusIntent.putExtra("list", maritalStatusList);
                startActivityForResult(maritalStatusIntent, MARITAL_STATUS_REQUESTCODE);
                break;
            case R.id.activity_education_et:
                Intent educationTypeIntent = new Intent(getApplicationContext(), SelectActivity.class);
                educationTypeIntent.putExtra("list", educationTypeList);
                startActivityForResult(educationTypeIntent, EDUCATION_TYPE_REQUESTCODE);
                break;
            case R.id.activity_userflow_et:
                // comboModelList stays null until the findEntryApprove response has been handled,
                // so a tap before that (or after it failed) asks for the list again.
                if (comboModelList == null) {
                    // A new indicator is created for this retry. The one shown in onCreate was
                    // already cancelled by the earlier response or error.
                    progressUtils = new ProgressUtils(this);
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), EntryApplicationActivity.this, "/eidpws/hr/hrEntry/findEntryApprove");
                    break;
                }
                Intent userflowIntent = new Intent(getApplicationContext(), SelectActivity.class);
                userflowIntent.putExtra("list", comboModelList);
                startActivityForResult(userflowIntent, USERFLOW);
                break;
            default:
                break;
        }

    }

    /**
     * 保存事件
     */
    private void save() {
        String name = activity_name_et.getText().toString();
        String no = activity_no_et.getText().toString();
        String sex = activity_sex_et.getText().toString();
        // Clearing the id when the display text is empty keeps the pair consistent. Without this,
        // a field the user emptied would still submit the previously chosen id.
        if (TextUtils.isEmpty(sex)) {
            sexId = "";
        }
        String birthday = activity_birthday_et.getText().toString();
        String cardType = activity_cardtype_et.getText().toString();
        if (TextUtils.isEmpty(cardType)) {
            cardTypeId = "";
        }
        String cardno = activity_cardno_et.getText().toString();
        String maritalStatus = activity_maritalstatus_et.getText().toString();
        if (TextUtils.isEmpty(maritalStatus)) {
            maritalStatusId = "";
        }
        String educationType = activity_education_et.getText().toString();
        if (TextUtils.isEmpty(educationType)) {
            educationBackgroundId = "";
        }
        String school = activity_school_et.getText().toString();
        String science = activity_science_et.getText().toString();
        String applicationdate = activity_applicationdate_et.getText().toString();
        String orgname = activity_orgname_et.getText().toString();
        if (TextUtils.isEmpty(orgname)) {
            orgId = "";
        }
        String position = activity_position_et.getText().toString();
        String entrydate = activity_entry_date_et.getText().toString();
        String tryTime = activity_entry_try_time_et.getText().toString();
        String trySalary = activity_try_salary_et.getText().toString();
        String officialSalary = activity_official_salary_et.getText().toString();
        String userflowName = activity_userflow_et.getText().toString();

        // Checks run in the order name, employee number, organization, approval flow. Only the
        // first failure is toasted, and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.personnel_entry_name_noNull), false);
            return;
        }
        if (TextUtils.isEmpty(no)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.personnel_entry_no_noNull), false);
            return;
        }
        if (TextUtils.isEmpty(orgname)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.personnel_entry_orgname_noNull), false);
            return;
        }
        if (TextUtils.isEmpty(userflowName)) {
            // The flow id is cleared here so that an empty flow name never leaves an old id
            // behind.
            userflow = "";
            Utils.makeEventToast(getApplicationContext(), getString(R.string.personnel_entry_userflow_noNull), false);
            return;
        }
        mHrEntry = new HrEntry();
        if (updateHrEntry != null) {
            // Copying the id is what lets the update endpoint find the existing record. A new
            // entry leaves the id unset.
            mHrEntry.setId(updateHrEntry.getId());
        }
        mHrEntry.setEmpName(name);
        mHrEntry.setEmpId(no);
        mHrEntry.setApplicationDate(applicationdate);
        mHrEntry.setOrgId(orgId);
        mHrEntry.setOrgName(orgname);
        mHrEntry.setPosition(position);
        mHrEntry.setEnteyDate(entrydate);
        try {
            BigDecimal bigDecimalTryTime = null;
            if (!TextUtils.isEmpty(tryTime)) {
                // The text must parse as a plain decimal such as "3" or "4500.50". Anything else, e.g.
                // "3个月", shows a message and save() returns before any request is sent. Empty
                // text leaves the field null.
                bigDecimalTryTime = new BigDecimal(tryTime);
            }
            mHrEntry.setTryTime(bigDecimalTryTime);
            // Salary fields follow the same rule as the trial period. For example, "4500.50"
            // becomes BigDecimal 4500.50, and "" stays null.
            BigDecimal bigDecimalTrySalary = null;
            if (!TextUtils.isEmpty(trySalary)) {
                bigDecimalTrySalary = new BigDecimal(trySalary);
            }
            mHrEntry.setTrySalary(bigDecimalTrySalary);
            BigDecimal bigDecimalOfficialSalary = null;
            if (!TextUtils.isEmpty(officialSalary)) {
                bigDecimalOfficialSalary = new BigDecimal(officialSalary);
            }
            mHrEntry.setOfficialSalary(bigDecimalOfficialSalary);
        } catch (NumberFormatException e) {
            // The first field that fails to parse ends save() here. Fields parsed before it have
            // already been set on mHrEntry, but mHrEntry is rebuilt on the next save().
            Utils.makeEventToast(getApplicationContext(), "请输入有效的数字", false);
            return;
        }
        mHrEntry.setSex(sex);
        mHrEntry.setSexid(sexId);
        mHrEntry.setCardType(cardType);
        mHrEntry.setCardTypeId(cardTypeId);
        mHrEntry.setCardId(cardno);
        mHrEntry.setBirthday(birthday);
        mHrEntry.setMaritalStatus(maritalStatus);
        mHrEntry.setMaritalStatusId(maritalStatusId);
        mHrEntry.setEducationBackground(educationType);
        mHrEntry.setEducationBackgroundId(educationBackgroundId);
        mHrEntry.setSchool(school);
        mHrEntry.setScience(science);
        mHrEntry.setUserFlow(userflow);
        mHrEntry.setUserFlowName(userflowName);
        // The mobile phone is sent as typed and is not validated.
        mHrEntry.setMobilePhone(mobilePhone_et.getText().toString());
        progressUtils = new ProgressUtils(EntryApplicationActivity.this, getString(R.string.submiting));
        progressUtils.show();
        // The whole bean is serialized with fastjson, so the JSON keys follow HrEntry's property
        // names.
        String mHrEntryJson = JSON.toJSONString(mHrEntry);
        // Edit mode posts to update and a new entry posts to create. onSuccess tells the two
        // responses apart by that same path string.
        if (updateHrEntry != null) {
            MarketAPI.postRequest(getApplicationContext(), EntryApplicationActivity.this, mHrEntryJson, "/eidpws/hr/hrEntry/update");
        } else {
            MarketAPI.postRequest(getApplicationContext(), EntryApplicationActivity.this, mHrEntryJson, "/eidpws/hr/hrEntry/create");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent, such as a picker closed without a choice, leaves every current
        // selection unchanged.
        if (data != null) {
            // Only the organization result is filtered on resultCode 0. The other request codes
            // are handled whatever the resultCode is.
            if (resultCode == 0 && requestCode == 100) {
                Bundle bnd = data.getExtras();
                // If the result bundle has no "orgId", orgId becomes null rather than "".
                orgId = bnd.getString("orgId");
                activity_orgname_et.setText(bnd.getString("orgName"));
            } else if (requestCode == USERFLOW) {
                Bundle bnd = data.getExtras();
                userflow = bnd.getString("id");
                activity_userflow_et.setText(bnd.getString("name"));
            }
            // These checks are separate if statements rather than an else chain. Since each
            // requestCode matches at most one branch, the effect is the same.
            if (requestCode == SEX_REQUESTCODE) {
                activity_sex_et.setText(data.getStringExtra("name"));
                sexId = data.getStringExtra("id");
            }
            if (requestCode == CARD_TYPE_REQUESTCODE) {
                activity_cardtype_et.setText(data.getStringExtra("name"));
                cardTypeId = data.getStringExtra("id");
            }
            if (requestCode == MARITAL_STATUS_REQUESTCODE) {
                activity_maritalstatus_et.setText(data.getStringExtra("name"));
                maritalStatusId = data.getStringExtra("id");
            }
            if (requestCode == EDUCATION_TYPE_REQUESTCODE) {
                activity_education_et.setText(data.getStringExtra("name"));
                educationBackgroundId = data.getStringExtra("id");
            }
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object response) throws JSONException, Exception {
        // Every response closes the indicator first, whichever request it answers. A null response
        // then leaves the screen as it is.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (response == null) {
            return;
        }
        if ("/eidpws/hr/hrEntry/create".equals(requestUrl)) {
            // The create response must be a JSON object with "msg" and "status". Its msg is shown
            // whether it succeeded or not, and the screen closes only when status is true.
            JSONObject jsonobject = new JSONObject(response.toString());
            Utils.makeEventToast(getApplicationContext(), jsonobject.getString("msg"), false);
            if (jsonobject.getBoolean("status")) {
                // Result code 1 with an empty Intent tells the caller that a record was created.
                // No record data comes back on this path.
                setResult(1, new Intent());

                finish();
            }
        } else if ("/eidpws/hr/hrEntry/update".equals(requestUrl)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.update_entry_success), false);
            // The update response is parsed back into an HrEntry. It is returned to the caller as
            // "updateHrEntry" with result code 1.
            HrEntry entry = FastJsonUtils.getSingleBean(response.toString(), HrEntry.class);
            Intent intent = new Intent();
            intent.putExtra("updateHrEntry", entry);
            setResult(1, intent);
            finish();
        } else if ("/eidpws/hr/hrEntry/findEntryApprove".equals(requestUrl)) {
            // The list is assigned before it is filled. If parsing throws, comboModelList stays
            // non-null and empty, so a later tap opens an empty picker rather than fetching again.
            comboModelList = new ArrayList<HashMap<String, String>>();
            addList(comboModelList, response.toString());
        }
    }

    private void addList(ArrayList<HashMap<String, String>> list, String response) throws JSONException, Exception {
        // Each ComboModel becomes one picker entry: getId() is stored under "id" and getText()
        // under "name". The order of the response is kept.
        List<ComboModel> mcomboModelList = FastJsonUtils.getBeanList(response, ComboModel.class);
        int size = mcomboModelList.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", mcomboModelList.get(i).getId());
            map.put("name", mcomboModelList.get(i).getText());
            list.add(map);

        }
    }

    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        // The indicator is closed on every error as well, so a failed save or fetch does not leave
        // the screen blocked.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // 1085 的错误以对话框提示
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onDestroy() {
        // No cleanup beyond the superclass is done, and any request still running is not cancelled
        // here.
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // The back key shows a prompt dialog instead of closing the screen directly, the same as
        // the title-bar back button.
        DialogFactory.newPromptDailog(EntryApplicationActivity.this).show();
    }
}
