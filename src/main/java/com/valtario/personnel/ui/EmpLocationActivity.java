/*
 * Lets the user pick a set of employees, then ask the server for their live locations, send them a
 * text message, or open their track history. Chosen employees come back from
 * EmpListCheckBoxActivity into emps and are shown in a grid, where tapping one removes it.
 * getEmpIds turns emps into the comma-separated empIds and empNames strings, and it runs before
 * each action so the strings match the grid at that moment. Replies from the send and sendMsg
 * endpoints both arrive in onSuccess, told apart by url. The progress dialog shown before a
 * request is dismissed in onSuccess or onError.
 */
package com.valtario.personnel.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valtario.common.adapter.EmpGridViewAdapter;
import com.valtario.common.bean.Emp;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListCheckBoxActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmpLocationActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener,View.OnClickListener{
    private GridView gridView;
    private EmpGridViewAdapter adapter;
    private ProgressDialog progressDialog = null;
    /**
     * Current selection, null until the first picker result. The grid adapter shares this list, so
     * removals show after notifyDataSetChanged.
     */
    private ArrayList<Emp>emps = null;
    /**
     * Comma-joined forms of emps, refreshed only by getEmpIds; null before any selection exists.
     */
    private String empIds;
    private String empNames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emp_location);

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.emp_location));
        gridView = (GridView) findViewById(R.id.gv_empIds);
        findViewById(R.id.empIdImg).setOnClickListener(this);
        findViewById(R.id.emp_location).setOnClickListener(this);
        findViewById(R.id.sendmsg).setOnClickListener(this);
        findViewById(R.id.query).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 0 is handled, and the returned list replaces the
        // previous selection entirely.
        if(resultCode==0&&requestCode==1){//选择员工返回
            if(data != null) {
                Bundle bundle = data.getExtras();
                emps = (ArrayList<Emp>) bundle.getSerializable("emps");
                adapter = new EmpGridViewAdapter(EmpLocationActivity.this, emps);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Removes the tapped employee from the same list the adapter shows, so the
                        // next getEmpIds call leaves that person out.
                        emps.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * 获取选择人员的id
     */
    private void getEmpIds(){
        // When emps is null, the strings keep their previous values, which are null at first; an
        // empty list gives empty strings.
        if(emps != null){
            StringBuffer empIdBuilder = new StringBuffer();
            StringBuffer empNameBuilder = new StringBuffer();
            //把id加到empIds里面
            for (Emp empBean : emps) {
                empIdBuilder.append(empBean.getId());
                empIdBuilder.append(",");
                empNameBuilder.append(empBean.getEmpName());
                empNameBuilder.append(",");
            }
            empIds = empIdBuilder.toString();
            empNames = empNameBuilder.toString();
            // Drops the trailing comma, so "7,9," becomes "7,9". An empty string is left alone, so
            // substring is never called with an end of -1.
            if(!TextUtils.isEmpty(empIdBuilder)){
                empIds = empIds.substring(0,empIds.length()-1);//去掉末尾的逗号
            }
            if(!TextUtils.isEmpty(empNames)){
                empNames = empNames.substring(0,empNames.length()-1);//去掉末尾的逗号
            }
        }
    }
    @Override
    public void onSuccess(String url, Object object) {
        try {
            // Live-location reply: only a true status opens the map. It passes the server's
            // trackTime along with ids and names recomputed from the current selection.
            if("/eidpws/hr/empTrack/send".equals(url)){
                JSONObject json = new JSONObject(object.toString());
                JSONObject other = json.getJSONObject("other");

                if(json.getBoolean("status")){
                    Intent intent = new Intent(getApplicationContext(),EmpLocationMapActivity.class);
                    intent.putExtra("trackTime",other.get("trackTime").toString());
                    getEmpIds();
                    intent.putExtra("empIds",empIds);
                    intent.putExtra("empNames",empNames);
                    startActivity(intent);
                }

            }else if("/eidpws/hr/empTrack/sendMsg".equals(url)){
                JSONObject json = new JSONObject(object.toString());
                Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
            }

        } catch (Exception e) {
            // A malformed reply is only logged; the dialog below still closes because it sits
            // after the try block.
            e.printStackTrace();
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String s, int i, String msg) {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        Utils.makeEventToast(getApplicationContext(), msg, false);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.nav_btn_back://返回
                finish();
                break;
            case R.id.empIdImg://获取员工
                getEmpIds();
                Intent intent = new Intent();//实例化Intent
                intent.setClass(getApplicationContext(), EmpListCheckBoxActivity.class);
                // Passes the current ids to the picker, whose result comes back to
                // onActivityResult under request code 1.
                intent.putExtra("empIds", empIds);
                startActivityForResult(intent, 1);
                break;
            case R.id.emp_location: //查看实时位置
                getEmpIds();
                // A request is sent only when at least one employee is selected; otherwise a toast
                // asks the user to choose employees.
                if(!TextUtils.isEmpty(empIds)){
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.location_send), true);
                    // Cancelable, so the user can close the dialog while the request is still
                    // running.
                    progressDialog.setCancelable(true);
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/empTrack/send", "?empIds="+empIds);
                }else{
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.location_chooseEmp), false);
                }

                break;
            case R.id.query:    //查看历史位置
                // Unlike the other two server actions, history opens with no selection check, so
                // empIds may be empty or null here.
                getEmpIds();
                Intent intent2= new Intent();//实例化Intent
                intent2.setClass(getApplicationContext(), EmpTrackActivity.class);
                intent2.putExtra("empIds", empIds);
                intent2.putExtra("type","query");
                startActivity(intent2);
                break;

            case R.id.sendmsg:
                EditText msgView = (EditText) findViewById(R.id.msg);
                // The message is trimmed here and URI-encoded before it goes into the query, while
                // the ids are appended as they are.
                String msg = msgView.getText().toString().trim();
                getEmpIds();
                if(!TextUtils.isEmpty(empIds)){
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.sendMsg), true);
                    progressDialog.setCancelable(true);
                    StringBuffer sb = new StringBuffer(4).append("?empIds=").append(empIds)
                            .append("&msg=").append(Uri.encode(msg));

                    MarketAPI.getRequest(getApplicationContext(), this,
                            "/eidpws/hr/empTrack/sendMsg", sb.toString());
                }else{
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.location_chooseEmp), false);
                }
                break;
            default:
                break;
        }

    }



}
