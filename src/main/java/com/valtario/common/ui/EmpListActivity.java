/*
 * Shows an employee list with a letter side index and a search box, and returns the picked
 * employee to the caller. Rows come from the local emp_tab table first. If that table is missing
 * or empty, or the title sync button is tapped, the lower-employee endpoint is requested instead.
 * Its result is stored with its timestamp and the adapter is rebuilt. letterFind fills both the id
 * map used on item click and the letters given to the SideBar, so it must run before the index is
 * initialised.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.adapter.ContactsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员列表
 */
public class EmpListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{

    private ListView listview;
    private ArrayList<Emp> emps;
    private ContactsListAdapter adapter;
    /**
     * Distinct index letters in first-seen order, passed to the side bar; null until letterFind
     * runs.
     */
    private ArrayList<String> list = null;
    private SideBar indexBar;
    /**
     * Employees keyed by getId(), read by the item click handler to fill the result intent.
     */
    private HashMap<String,Emp> hashMap;
    /**
     * Returned as from_activity when a request other than the employee sync succeeds.
     */
    private String activity;
    /**
     * Set only by the sync button, so the success toast appears for a user-started sync and not
     * for the automatic one.
     */
    private boolean isflag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_sidebar);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.emp));
        ImageView titleRight = (ImageView)findViewById(R.id.right);
        titleRight.setImageResource(R.drawable.syn_btn_sel);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setOnClickListener(this);
        listview = (ListView)findViewById(R.id.listview);
        indexBar = (SideBar)findViewById(R.id.sideBar);
        progressUtils = new ProgressUtils(this);
        // getData cancels this dialog only when local rows exist; otherwise it stays up until
        // onSuccess or onError cancels it.
        progressUtils.show();
        getData();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's itemId text is the key looked up in hashMap for the rest of the
                // extras.
                TextView textView = (TextView)view.findViewById(R.id.itemId);
                String empNo = textView.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("empId",empNo);
                intent.putExtra("empName",hashMap.get(empNo).getEmpName());
                intent.putExtra("empRecId",hashMap.get(empNo).getId());
                intent.putExtra("empOrgName",hashMap.get(empNo).getEmpOrgName());
                intent.putExtra("empOrgId",hashMap.get(empNo).getEmpOrg());

                // Result code 0 carries the employee id, name, record id and organisation name and
                // id back to the caller.
                setResult(0,intent);
                finish();

            }
        });

        // 搜索框
        ClearEditText filter = (ClearEditText) findViewById(R.id.filter_edit);
        filter.setHint(getString(R.string.staff_name));
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, including clearing the box, which restores the full list.
                filterData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void getData() {
        // A missing table and an empty result both fall back to a network sync.
        if(DatabaseManager.getInstance().tableIsExist("emp_tab")){
            this.emps = DatabaseManager.getInstance().getEmpByLoginEmp();
            if(this.emps != null && this.emps.size() > 0){
                // Must precede indexBar.init, since it fills list.
                letterFind();
                adapter = new ContactsListAdapter(this, this.emps,"chargeEmp");
                listview.setAdapter(adapter);
                indexBar.init(list);
                indexBar.setContactsListView(listview);
                indexBar.setVisibility(View.VISIBLE);
                if(progressUtils != null)progressUtils.cancel();
            }else{
                synEmp();
            }
        }else{
            synEmp();
        }

    }

    /**
     * 获取首字母
     */
    private void letterFind() {
        // Both collections are recreated on each call, so a sync replaces the old entries instead
        // of adding to them.
        hashMap = new HashMap<>();
        list = new ArrayList<>();
        for(Emp emp:emps){
            hashMap.put(emp.getId(),emp);
            if(!TextUtils.isEmpty(emp.getFullSpell())) {
                // A full spell of "zhangsan" gives "z"; one starting with a non-letter per
                // CheckType is grouped under "#". Employees with an empty spell still go into
                // hashMap but add no letter.
                String letter = emp.getFullSpell().substring(0, 1);
                if (!CheckType.isLetter(letter)) {
                    letter = "#";
                }
                boolean bool = false;
                // Linear duplicate check keeps letters in the order they first appear.
                for (String str : list) {
                    if (str.equals(letter)) {
                        bool = true;
                    }
                }
                if (!bool) {
                    list.add(letter);
                }
            }
        }
    }


    /**
     * 根据输入框输入值的改变来过滤搜索
     */
    private void filterData(String filterStr) {
        // Ignores typing until data and adapter have been loaded.
        if(emps !=null && adapter != null){
            List<Emp> filterDateList = new ArrayList<Emp>();
            if (TextUtils.isEmpty(filterStr)) {
                // An empty query shows the original list object.
                filterDateList = emps;
            } else {
                filterDateList.clear();
                for (Emp emp : emps) {
                    String name = emp.getEmpName();
                    String spell = emp.getFullSpell() == null ? "" : emp.getFullSpell();
                    // A row matches when the query, as typed or upper-cased, occurs in the name or
                    // full spell; "li" matches a spell "LISI" through "LI".
                    if (name.indexOf(filterStr) != -1
                            || spell.indexOf(filterStr) != -1
                            || name.indexOf(filterStr.toUpperCase()) != -1
                            || spell.indexOf(filterStr.toUpperCase()) != -1) {
                        filterDateList.add(emp);
                    }
                }
            }
            // Only the adapter's view changes; emps stays complete, so later queries always filter
            // the full set.
            adapter.updateListView(filterDateList);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // A new dialog is made for each manual sync.
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                isflag = true;
                synEmp();
                break;
        }
    }

    /**
     * 同步人员
     */
    public void synEmp(){
        // The reply arrives in onSuccess or onError with this same path as the url.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/findLowerEmp");
    }

    @Override
    public void onSuccess(String url, Object json) throws JSONException, Exception {
        if(progressUtils != null)progressUtils.cancel();
        if("/eidpws/system/user/findLowerEmp".equals(url)){
            JSONObject jsonObject = new JSONObject(json.toString());
            // The data array is parsed into Emp beans and saved with the server timestamp before
            // the screen is updated.
            emps = (ArrayList<Emp>) FastJsonUtils.getBeanList(jsonObject.getString("data"), Emp.class);
            DatabaseManager.getInstance().insertLowerEmp(emps,jsonObject.getLong("timestamp"));
            if(emps != null && emps.size()>0){
                // The info view is the empty-state message, shown only when the server returns no
                // employees.
                findViewById(R.id.info).setVisibility(View.GONE);
                adapter = new ContactsListAdapter(EmpListActivity.this, emps,"chargeEmp");
                listview.setAdapter(adapter);
                // Here letterFind runs after the adapter is set; only indexBar.init depends on its
                // output.
                letterFind();
                indexBar.init(list);
                indexBar.setContactsListView(listview);
                indexBar.setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }
            if(isflag){
                Utils.makeEventToast(getApplicationContext(),getString(R.string.sysData_success),false);
                isflag = false;
            }

        }else{
            // Any other successful url ends the screen with result code 611.
            Intent intent = new Intent();
            intent.putExtra("from_activity", activity);
            setResult(611, intent);
            finish();
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if(progressUtils != null)progressUtils.cancel();
        Utils.makeEventToast(getApplicationContext(),error,true);
        // A failed employee sync leaves the screen open with whatever list it has; other failures
        // close it with 611.
        if(!"/eidpws/system/user/findLowerEmp".equals(url)){
            setResult(611);
            finish();
        }
    }

}
