/*
 * Lets the user edit the clock-in list's filter: clock-in type, employee, start date and end date.
 * The filter arrives in the activityPassValue extra and fills the four fields. The type and
 * employee fields open picker screens whose results come back in onActivityResult, which keeps the
 * chosen id apart from the shown name. submitParam writes both ids and display names back into the
 * same object and returns it with RESULT_OK, and clearSearchValue empties everything when the user
 * wants no filter.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DateSelectUtil;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 打卡信息查询
 */
public class AttendanceSearchActivity extends BaseActivity implements View.OnClickListener{
    private ActivityPassValue activityPassValue;

    private EditText attendanceTypeET;  //打卡类型
    private EditText startDateET;       //起始打卡日期
    private EditText endDateET;         //截止打卡日期
    private EditText empNameET;         //选择员工
    private ArrayList<HashMap<String, String>> attendanceList;
    /**
     * Ids sent with the query, kept apart from the EditTexts, which show only names; an empty
     * value means that criterion is not filtered.
     */
    private String empId = "";
    private String attendTypeId = "";
    static final int ATTENDANCE_TYPE_REQUESTCODE = 110;
    static final int EMP_REQUESTCODE = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_query_activity);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Requires the caller to pass this extra; the list screen's filter button creates one
        // first when it is null.
        activityPassValue = (ActivityPassValue) getIntent().getSerializableExtra("activityPassValue");
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.select));
        ((TextView)findViewById(R.id.customer_type_tv)).setText(getString(R.string.attendance_type));
        ((TextView)findViewById(R.id.areaName_tv)).setText(getString(R.string.xzyg));
        ((TextView)findViewById(R.id.coustomerGrade_tv)).setText(getString(R.string.starttime));
        ((TextView)findViewById(R.id.sales_mode_tv)).setText(getString(R.string.endtime));
        attendanceTypeET = (EditText) findViewById(R.id.customerType_et);
        // et5 and et6 hold the display names, et and et2 the matching ids, and et3 and et4 the
        // dates, as written by submitParam.
        attendanceTypeET.setText(activityPassValue.et5);
        attendTypeId = activityPassValue.et;
        empId = activityPassValue.et2;
        empNameET = (EditText) findViewById(R.id.areaName_et);
        empNameET.setText(activityPassValue.et6);
        startDateET = (EditText) findViewById(R.id.customerGrade_et);
        startDateET.setText(activityPassValue.et3);
        endDateET = (EditText) findViewById(R.id.sales_mode_et);
        endDateET.setText(activityPassValue.et4);

        findViewById(R.id.clear_btn).setOnClickListener(this);
        attendanceTypeET.setOnClickListener(this);
        empNameET.setOnClickListener(this);
        new DateSelectUtil(this, startDateET, "Year");
        new DateSelectUtil(this, endDateET, "Year");

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        //初始化打卡类型
        String[] str = getResources().getStringArray(R.array.attendance_type);
        // Fixed type ids are paired by position with the first two entries of the attendance_type
        // string array, so that array needs at least two items. SelectActivity receives these
        // id/name maps and returns the chosen pair.
        String[] id = {"10","20"};
        attendanceList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", id[i]);
            map.put("name", str[i]);
            attendanceList.add(map);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned data is taken, while a picker closed without
        // data changes nothing.
        if (data == null ) {
            return;
        }
        if (requestCode == ATTENDANCE_TYPE_REQUESTCODE) {
            Bundle extras = data.getExtras();
            // Keeps the id for the query and shows only the name: choosing the entry with id 20
            // sets attendTypeId to 20 and the field to that entry's label.
            String id = extras.getString("id");
            attendTypeId = id;
            String name = extras.getString("name");
            attendanceTypeET.setText(name);
        }else if (requestCode == EMP_REQUESTCODE) {
            Bundle extras = data.getExtras();
            empId = extras.getString("empId");
            empNameET.setText(extras.getString("empName"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.areaName_et: //选择员工
                Intent intent2 = new Intent(getApplicationContext(),EmpListActivity.class);
                startActivityForResult(intent2, EMP_REQUESTCODE);
                break;

            case R.id.clear_btn:
                clearSearchValue();
                break;
            case R.id.customerType_et: //打卡类型
                Intent intent1 = new Intent(getApplicationContext(),SelectActivity.class);
                intent1.putExtra("list",attendanceList);
                startActivityForResult(intent1, ATTENDANCE_TYPE_REQUESTCODE);
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                submitParam();
                break;
            default:
                break;
        }
    }
    /**
     * 提交的参数
     */

    private void submitParam() {
        // All six fields are overwritten from the screen, so the returned filter matches what is
        // shown, including fields that were cleared.
        Intent intent = new Intent();
        activityPassValue.et = attendTypeId;
        activityPassValue.et2 = empId;
        activityPassValue.et3 = startDateET.getText().toString();
        activityPassValue.et4 = endDateET.getText().toString();
        activityPassValue.et5 = attendanceTypeET.getText().toString();
        activityPassValue.et6 = empNameET.getText().toString();
        intent.putExtra("activityPassValue", activityPassValue);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 清除数据
     */
    private void clearSearchValue(){
        // The local ids are reset too, because submitParam reads them rather than the cleared
        // object. Clearing returns nothing by itself; the list changes only once the confirm
        // button submits.
        activityPassValue.clearAllValue();
        attendanceTypeET.setText("");
        empNameET.setText("");
        startDateET.setText("");
        endDateET.setText("");
        attendTypeId = "";
        empId = "";
    }
}
