/*
 * Lets the user pick one designer from a server list. onCreate sends a GET to findDesigner, and
 * onSuccess parses the Emp list into emps, sets a ContactsListAdapter and calls letterFind to
 * build hashMap (id to Emp) and the index letters for the SideBar. Typing in the search box calls
 * filterData, which swaps the adapter's rows. Tapping a row looks the employee up in hashMap by
 * the row's id and returns its fields with result code 0. filterData does nothing until emps and
 * the adapter exist, and letterFind must run before the SideBar is initialised.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.common.ui.BaseActivity;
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

public class DesignerListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    /**
     * The full, unfiltered list from the server; filtering never changes it.
     */
    private ArrayList<Emp> emps;
    private ListView listview;
    private SideBar indexBar;
    private ContactsListAdapter adapter;
    /**
     * Distinct index letters in the order first seen, passed to the SideBar.
     */
    private ArrayList<String> list = null;
    /**
     * Maps each Emp id to its Emp so the click handler can find the employee behind a row.
     */
    private HashMap<String, Emp> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_sidebar);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(getString(R.string.emp));
        listview = (ListView) findViewById(R.id.listview);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getData();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's itemId text, not its position, identifies the employee, so a tap maps
                // to the right Emp even while the list is filtered. This relies on the adapter
                // writing the Emp id into itemId.
                TextView tv = (TextView) view.findViewById(R.id.itemId);
                String empId = tv.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("empId",empId);
                intent.putExtra("empName",hashMap.get(empId).getEmpName());
                intent.putExtra("empRecId",hashMap.get(empId).getId());
                intent.putExtra("empOrgName",hashMap.get(empId).getEmpOrgName());
                intent.putExtra("empOrgId",hashMap.get(empId).getEmpOrg());
                // The chosen employee's id, name, record id and organisation go back to the caller
                // under result code 0.
                setResult(0,intent);
                finish();
            }
        });

        //监听搜索关键字变化
        ClearEditText editText = (ClearEditText) findViewById(R.id.filter_edit);
        editText.setHint(getString(R.string.staff_name));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Every keystroke re-filters the full list.
                filterData(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


    private void getData(){
        MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/system/user/findDesigner");
    }

    /**
     * 按字母分组
     */
    private void letterFind(){
        // Every Emp goes into hashMap, including those without a full spell, but only those with
        // one add an index letter.
        hashMap = new HashMap<>();
        list = new ArrayList<>();
        String index = null;//首字母
        boolean contain = false;//是否包含初始字母

        for (Emp emp : emps) {
            hashMap.put(emp.getId(), emp);
            if (TextUtils.isEmpty(emp.getFullSpell())) {
                continue;
            }
            // The first character is the index, and any non-letter becomes "#". For example,
            // "zhang" gives "z" and "3li" gives "#".
            index = emp.getFullSpell().substring(0, 1);
            if (!CheckType.isLetter(index)) {
                index = "#";
            }
            contain = false;
            // A linear scan keeps the letters unique in first-seen order. For example, spells
            // "li", "wang" and "liu" give ["l", "w"].
            for (String str : list) {
                if (str.equals(index)) {
                    contain = true;
                }
            }
            if (!contain) {
                list.add(index);
            }
        }
    }

    /**
     * 模糊查询
     */
    private void filterData(String filterStr) {
        // Typing before the data and adapter exist is ignored.
        if (emps == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        List<Emp> filterList = new ArrayList<Emp>();
        // Empty search text restores the full list.
        if (TextUtils.isEmpty(filterStr)) {
            filterList = emps;
        } else {
            filterList.clear();
            for (Emp emp : emps) {
                String name = emp.getEmpName();
                String spell = emp.getFullSpell() == null ? "" : emp.getFullSpell();
                // Matches a substring of the name or the full spell, either as typed or
                // upper-cased. For example, "zh" matches "zhang" or "ZHANG", while "ZH" does not
                // match "zhang".
                if (name.indexOf(filterStr) != -1 || spell.indexOf(filterStr) != -1 ||
                        name.indexOf(filterStr.toUpperCase()) != -1 || spell.indexOf(filterStr.toUpperCase()) != -1) {
                    filterList.add(emp);
                }
            }
        }
        adapter.updateListView(filterList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String url, Object data) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        if ("/eidpws/system/user/findDesigner".equals(url)) {
            // A non-empty list gets an adapter, then letterFind fills the letters that the SideBar
            // init reads. A null or empty list shows the info view instead.
            emps = (ArrayList<Emp>) FastJsonUtils.getBeanList(data.toString(), Emp.class);
            if (emps != null && emps.size() > 0) {
                adapter = new ContactsListAdapter(DesignerListActivity.this, emps,"chargeEmp");
                listview.setAdapter(adapter);
                letterFind();
                indexBar.init(list);
                indexBar.setContactsListView(listview);
                indexBar.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onError(String url, int statusCode, String errorMsg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // On failure the progress dialog is cancelled and the message toasted, so the list stays
        // empty.
        Utils.makeEventToast(getApplicationContext(), errorMsg, true);
    }
}
