/*
 * Fragment that shows one employee's details in a set of EditText fields. getInstance sets mEmp
 * directly on the new fragment, and onSaveInstanceState and onCreate carry it through recreation
 * under the "Emp" key. Once the activity is created, the root view is captured and initView copies
 * each Emp value into its field. On resume, when the static flag
 * PersonnelRecordDetailActivity.isFresh is set, it clears the flag and fetches the employee again.
 * onSuccess then replaces mEmp and redraws the fields.
 */
package com.valtario.personnel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.Emp;

import org.json.JSONException;

/**
 * 人员详情
 *
 */
public class PersonnelDetailFragment extends Fragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Must be non-null before initView runs; it comes from getInstance, a restored state, or a
     * refetch.
     */
    private Emp mEmp;
    /**
     * Root view captured in onActivityCreated; initView looks up every field through it.
     */
    private View parentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the employee after recreation, because getInstance set it on a field rather
        // than in the fragment's arguments.
        if(savedInstanceState!=null){
            mEmp=(Emp)savedInstanceState.getSerializable("Emp");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored with putSerializable, so Emp must be Serializable to survive recreation.
        outState.putSerializable("Emp", mEmp);
    }

    /**
     * The employee is held only in a field, so the saved-state bundle is the only path by which it
     * survives recreation.
     */
    public static PersonnelDetailFragment getInstance(Emp emp){
        PersonnelDetailFragment fragment=new PersonnelDetailFragment();
        fragment.mEmp=emp;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personnel_detail_fragment, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now because onCreateView has already returned it.
        parentView=getView();
        initView();
    }

    /**
     * Every field is overwritten from mEmp on each call, so it runs on first display and again
     * after a refetch without leaving stale values.
     */
    private void initView() {
        //姓名
        EditText personnel_empname_et=(EditText)parentView.findViewById(R.id.personnel_empname_et);
        personnel_empname_et.setText(mEmp.getEmpName());
        //员工编号
        EditText personnel_empId_et=(EditText)parentView.findViewById(R.id.personnel_empId_et);
        // Shows the same id that onResume sends as empId when refetching.
        personnel_empId_et.setText(mEmp.getId());
        //用户类型类型
        EditText personnel_usertype_et=(EditText)parentView.findViewById(R.id.personnel_usertype_et);
        personnel_usertype_et.setText(mEmp.getUserTypeName());
        //所属部门
        EditText personnel_org_et=(EditText)parentView.findViewById(R.id.personnel_org_et);
        personnel_org_et.setText(mEmp.getEmpOrgName());
        //上级姓名
        EditText personnel_superiorName_et=(EditText)parentView.findViewById(R.id.personnel_superiorName_et);
        personnel_superiorName_et.setText(mEmp.getSuperiorName());
        //岗位
        EditText personnel_position_et=(EditText)parentView.findViewById(R.id.personnel_position_et);
        personnel_position_et.setText(mEmp.getJobTitle());
        //在职状态
        EditText personnel_jobStatus_et=(EditText)parentView.findViewById(R.id.personnel_jobStatus_et);
        personnel_jobStatus_et.setText(mEmp.getJobStatus());
        //聘用形式
        EditText personnel_employment_et=(EditText)parentView.findViewById(R.id.personnel_employment_et);
        personnel_employment_et.setText(mEmp.getEmployment());
        //合同到期日
        EditText personnel_contractExpireDate_et=(EditText)parentView.findViewById(R.id.personnel_contractExpireDate_et);
        personnel_contractExpireDate_et.setText(mEmp.getContractExpireDate());
        //性别
        EditText personnel_sex_et=(EditText)parentView.findViewById(R.id.personnel_sex_et);
        personnel_sex_et.setText(mEmp.getSexName());
        //出生日期
        EditText personnel_birthDay_et=(EditText)parentView.findViewById(R.id.personnel_birthDay_et);
        personnel_birthDay_et.setText(mEmp.getBirthDay());
        //民族
        EditText personnel_nation_et=(EditText)parentView.findViewById(R.id.personnel_nation_et);
        personnel_nation_et.setText(mEmp.getNation());
        //籍贯
        EditText personnel_hometown_et=(EditText)parentView.findViewById(R.id.personnel_hometown_et);
        personnel_hometown_et.setText(mEmp.getHometown());
        //身份证号码
        EditText personnel_idcard_et=(EditText)parentView.findViewById(R.id.personnel_idcard_et);
        personnel_idcard_et.setText(mEmp.getIdCard());
        //婚姻状况
        EditText personnel_maritalStatus_et=(EditText)parentView.findViewById(R.id.personnel_maritalStatus_et);
        personnel_maritalStatus_et.setText(mEmp.getMaritalStatus());
        //政治身份
        EditText personnel_political_et=(EditText)parentView.findViewById(R.id.personnel_political_et);
        personnel_political_et.setText(mEmp.getPolitical());
        //最高学历
        EditText personnel_education_et=(EditText)parentView.findViewById(R.id.personnel_education_et);
        personnel_education_et.setText(mEmp.getEducationName());
        //毕业院校
        EditText personnel_school_et=(EditText)parentView.findViewById(R.id.personnel_school_et);
        personnel_school_et.setText(mEmp.getSchool());
        //专业
        EditText personnel_science_et=(EditText)parentView.findViewById(R.id.personnel_science_et);
        personnel_science_et.setText(mEmp.getScience());
        //工作电话
        EditText personnel_workphone_et=(EditText)parentView.findViewById(R.id.personnel_workphone_et);
        personnel_workphone_et.setText(mEmp.getWorkPhone());
        //手机
        EditText personnel_mobile_et=(EditText)parentView.findViewById(R.id.personnel_mobile_et);
        personnel_mobile_et.setText(mEmp.getMobilePhone());
        //email
        EditText personnel_email_et=(EditText)parentView.findViewById(R.id.personnel_email_et);
        personnel_email_et.setText(mEmp.getEmail());
        //地址
        EditText personnel_address_et=(EditText)parentView.findViewById(R.id.personnel_address_et);
        personnel_address_et.setText(mEmp.getAddress());
        //发薪银行
        EditText payrollBank_et=(EditText)parentView.findViewById(R.id.payrollBank_et);
        payrollBank_et.setText(mEmp.getPayrollBank());
        //银行卡号
        EditText payrollCard_et=(EditText)parentView.findViewById(R.id.payrollCard_et);
        payrollCard_et.setText(mEmp.getPayrollCard());
        //基本工资
        EditText personnel_basicSalaryet=(EditText)parentView.findViewById(R.id.personnel_basicSalaryet);
        // Salary is a number, so it goes through Utils.getBigDecimalToString before being set as
        // text.
        personnel_basicSalaryet.setText(Utils.getBigDecimalToString(mEmp.getBasicSalary()));
        //入职日期
        EditText personnel_takeOfficeDate_et=(EditText)parentView.findViewById(R.id.personnel_takeOfficeDate_et);
        personnel_takeOfficeDate_et.setText(mEmp.getTakeOfficeDate());
        //离职日期
        EditText personnel_leavingDate_et=(EditText)parentView.findViewById(R.id.personnel_leavingDate_et);
        personnel_leavingDate_et.setText(mEmp.getLeavingDate());
        //上班时间
        EditText personnel_startWorkTime_et=(EditText)parentView.findViewById(R.id.personnel_startWorkTime_et);
        personnel_startWorkTime_et.setText(mEmp.getStartWorkTime());
        //下班时间
        EditText personnel_offWorkTime_et=(EditText)parentView.findViewById(R.id.personnel_offWorkTime_et);
        personnel_offWorkTime_et.setText(mEmp.getOffWorkTime());
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request, so one flag raise triggers one fetch; a failed
        // fetch is not retried until the flag is set again.
        if(PersonnelRecordDetailActivity.isFresh){
            PersonnelRecordDetailActivity.isFresh=false;
            // Queries by id, for example "?empId=" followed by mEmp.getId().
            MarketAPI.getRequest(getActivity(),this, "/eidpws/system/user/findEmp","?empId="+mEmp.getId());
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws JSONException, Exception {
        if("/eidpws/system/user/findEmp".equals(requestUrl)){
            // The fetched employee replaces mEmp entirely, so saved state and later redraws use
            // the new data.
            mEmp=FastJsonUtils.getSingleBean(object.toString(),Emp.class);
            initView();
        }
    }
    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        // Status 1085 is shown in a dialog; any other error appears as a toast.
        if (statusCode==1085) {
            DialogFactory.newDailogObject(getActivity(),error).show();
        }else {
            Utils.makeEventToast(getActivity(), error, false);
        }
    }
}
