/*
 * Lets the user pick departments from an expandable tree and returns the chosen ones to the
 * caller. findDept reads organizations, plus leaf rows for any employees in emps, into orglist,
 * the full flat set, and puts the level-1 nodes into orglistCount, the rows actually displayed.
 * onSelect expands a node by inserting its children from orglist after it and collapses it by
 * removing the deeper rows that follow; onCBChecked keeps chooses in step with the check boxes.
 * save turns the chosen organization nodes into id/name maps on a worker thread and passes them to
 * handler, which sets the result and finishes; the sync button refetches all organizations and
 * rebuilds the tree through initData.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.TreeViewAdapter;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.PDFOutlineElement;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.EmpDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择部门员工界面
 */
public class SelectOrgsActivity extends BaseActivity implements View.OnClickListener, TreeViewAdapter.OnSelectClick, ApiAsyncTask.ApiRequestListener {

    private ListView listview ;
    /**
     * Employees whose empOrg matches a department become leaf rows under it in findDept.
     */
    private List<Emp> emps = new ArrayList<Emp>();
    /**
     * Looked up by row id in onSelect to open an employee's detail screen.
     */
    private HashMap<String,Emp> empHashMap = new HashMap<String,Emp>();//用于存放员工信息
    /**
     * Visible rows in display order; the adapter shows this list, and positions from its callbacks
     * index into it.
     */
    private List<PDFOutlineElement> orglistCount = new ArrayList<PDFOutlineElement>();
    /**
     * Every node, organizations and employees, whether shown or not; expanding searches it for
     * children by parent id.
     */
    private List<PDFOutlineElement> orglist = new ArrayList<PDFOutlineElement>();
    private TreeViewAdapter treeViewAdapter = null;
    /**
     * Checked nodes; save keeps only the organization ones.
     */
    private List<PDFOutlineElement> chooses = new ArrayList<PDFOutlineElement>();
    private List<Organization> orgs = new ArrayList<Organization>();
    /**
     * Set by the sync button so only a manual sync shows the success toast.
     */
    private boolean isflag = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        boolean landscape = getIntent().getBooleanExtra("landscape",false);
        if(landscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Utils.setLanguage();
        }else{
            //判断当前手机版本是不是8.0，
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                //设置竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.choose_org));
        listview = (ListView)findViewById(R.id.listview);
        listview.setDivider(null);
        listview.setDividerHeight(0);
        //画部门树
        findDept();
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.save_btn_sel);
        right.setOnClickListener(this);
        ImageView right1 = (ImageView)findViewById(R.id.right1);
        right1.setImageResource(R.drawable.syn_btn_sel);
        right1.setVisibility(View.VISIBLE);
        right1.setOnClickListener(this);

    }

    /**
     * 组织信息
     */
    private void findDept() {
        // Without org_tab nothing is drawn and the info view stays hidden; the sync button can
        // still load data.
        if (DatabaseManager.getInstance().tableIsExist("org_tab")) {
            orgs = DatabaseManager.getInstance().getAllOrgByLoginEmp();
            if (orgs.size() > 0) {
                for (Organization dept : orgs) {
                    boolean isHasChildrent = dept.getHasChildren();
                    // A null or empty parent id marks a root node.
                    boolean isHasParnet = dept.getParentId() == null || dept.getParentId().equals("") ? false : true;
                    if (emps != null) {
                        for (Emp emp:emps){
                            if (dept.getId().equals(emp.getEmpOrg())) {
                                // Employee rows sit one level below their department, e.g. org
                                // level "2" gives level 3, with the department id as parent so
                                // expanding it finds them; a department with employees is then
                                // marked as having children even if the org says it has none.
                                PDFOutlineElement e1 = new PDFOutlineElement(emp.getId(),emp.getEmpName(),true,false,dept.getId(),Integer.valueOf(dept.getOrgLevel()) + 1,false,dept.getTreePath(),false,false);
                                e1.setOrgId(emp.getEmpOrg());
                                e1.setOrgName(emp.getEmpOrgName());
                                orglist.add(e1);
                                if (!isHasChildrent){
                                    isHasChildrent = true;
                                }
                            }
                        }
                    }

                    PDFOutlineElement element = new PDFOutlineElement(dept.getId(), dept.getOrgName(), isHasParnet, isHasChildrent, dept.getParentId(), Integer.valueOf(dept.getOrgLevel()), false, dept.getTreePath(),true,false);
                    element.setOrgId(dept.getId());
                    element.setOrgName(dept.getOrgName());

                    // Only level "1" departments are shown at first; deeper ones appear by
                    // expanding their parent.
                    if (dept.getOrgLevel().equals("1")) {
                        orglistCount.add(element);
                    }
                    orglist.add(element);
                }
                // 将部门信息显示出来
                treeViewAdapter = new TreeViewAdapter(this, orglistCount, this,true);
                listview.setAdapter(treeViewAdapter);
            } else {
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 20 carries the list built by save; the result is set only when obj is
            // present.
            if (msg.what == 20) {
                if (msg.obj != null) {
                    Intent intent = new Intent();
                    intent.putExtra("orgs", (ArrayList) msg.obj);
                    // Result code 0 with an "orgs" extra of maps holding orgId and orgName.
                    setResult(0, intent);
                    SelectOrgsActivity.this.finish();
                }
            }
        }
    };

    private void save() {
        // The thread only builds the list; setResult and finish run on the main thread through
        // handler.
        new Thread(){
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                ArrayList<Map<String, String>> list = new ArrayList<>();
                for (PDFOutlineElement element : chooses) {
                    // Checked employee rows are skipped; only organizations are returned.
                    if (element.getIsOrg()){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("orgId", element.getId());
                        map.put("orgName", element.getOutlineTitle());
                        list.add(map);
                    }
                }
                msg.what = 20;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:// back
                finish();
                break;
            case R.id.right:
                save() ;
                break;
            case R.id.right1://同步组织数据
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                isflag = true;
                synOrg();
                break;
        }
    }

    private void synOrg() {
        String url = "/eidpws/system/organization/find" ;
        String params = "?lastSyncTimestamp=0" ;
        MarketAPI.getRequest(getApplicationContext(),this, url, params);
    }

    /**
     * TreeViewAdapter回调事件
     */
    public void onSelect(int position){
        // An employee leaf opens its detail screen, an organization without children does nothing,
        // and any other node toggles between expanded and collapsed.
        if(!orglistCount.get(position).isMhasChild() && !orglistCount.get(position).getIsOrg()){  //员工信息
            Intent intent = new Intent(getApplicationContext(), EmpDetailActivity.class);
            intent.putExtra("emp", empHashMap.get(orglistCount.get(position).getId()));
            startActivity(intent);
            return;
        }
        if(!orglistCount.get(position).isMhasChild() && orglistCount.get(position).getIsOrg()){ //没有子节点  无操作
            return;
        }
        if (orglistCount.get(position).isExpanded()) {
            // 关闭
            orglistCount.get(position).setExpanded(false);
            PDFOutlineElement parent = orglistCount.get(position);
            ArrayList<PDFOutlineElement> list = new ArrayList<PDFOutlineElement>();
            // Following rows with a greater level are its descendants, open or not; the first row
            // at the same or a smaller level ends the subtree, e.g. collapsing a level-1 node at 0
            // with rows at levels 2, 3, 2, 1 removes the first three.
            for (int i = position + 1; i < orglistCount.size(); i++) {
                if (parent.getLevel() < orglistCount.get(i).getLevel()) {
                    list.add(orglistCount.get(i));
                } else {
                    break;
                }
            }
            orglistCount.removeAll(list);
            treeViewAdapter.notifyDataSetChanged();
        } else {
            // 展开
            orglistCount.get(position).setExpanded(true);// 未展开显示层级自动加1
            // Children are shown one level below the parent's current level, overriding their
            // stored level.
            int trueLevel = orglistCount.get(position).getLevel() + 1;
            List<PDFOutlineElement> items = new ArrayList<PDFOutlineElement>();
            int i = 0;
            for (PDFOutlineElement element : orglist) {
                if (element.getParent() != null
                        && element.getParent().equals(orglistCount.get(position).getId())) {
                    // A child of a chosen parent is shown checked; otherwise it keeps its own
                    // state. A checked child is added to chooses only if it is not there yet.
                    if (!chooses.contains(orglistCount.get(position))){//如果它父级没有选中，判断它自己有没有被选中，如果它自己没有选中，就都设置为false
                        if (chooses.contains(element)) {
                            element.setChecked(true);
                        } else {
                            element.setChecked(false);
                        }
                    }else {
                        element.setChecked(true);
                        if (!chooses.contains(element)) chooses.add(element) ;
                    }

                    element.setLevel(trueLevel);
                    // Only direct children are re-inserted, all collapsed, because collapsing
                    // removed every deeper row.
                    element.setExpanded(false);
                    items.add(i , element);
                    i = i + 1 ;
                }
            }
            // Children go right after the parent, in orglist order.
            orglistCount.addAll(position + 1, items);
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCBChecked(Boolean checked, int position) {
        // Size is read once; neither loop changes the list size.
        int bb = orglistCount.size();
        if (checked) {
            //选中的情况
            orglistCount.get(position).setChecked(true) ;
            chooses.add(orglistCount.get(position)) ;
            // Checking also checks every visible descendant, stopping at the first row at the same
            // or a shallower level; hidden descendants are marked in onSelect when the parent is
            // later expanded.
            for (int i = position + 1; i < bb; i++) {
                PDFOutlineElement temp = orglistCount.get(i);
                if (temp.getLevel() <= orglistCount.get(position).getLevel()) {
                    break;
                }
                temp.setChecked(true);
                chooses.add(temp) ;
                orglistCount.set(i, temp);
            }
        } else {//没有选中的情况
            orglistCount.get(position).setChecked(false);
            chooses.remove(orglistCount.get(position)) ;
            // Unchecking clears only the first row above with a smaller level (the parent) if it
            // is checked, then stops, so ancestors further up keep their check.
            for (int i = position; i >= 0; i--) {
                PDFOutlineElement temp = orglistCount.get(i);
                if (temp.getLevel() >= orglistCount.get(position).getLevel()) {
                    continue;
                }
                if (temp.isChecked()) {
                    temp.setChecked(false);
                    chooses.remove(temp) ;
                    orglistCount.set(i, temp);
                }
                break;
            }
            // Unchecking also clears every visible descendant, using the same subtree bounds as
            // checking.
            for (int i = position + 1; i < bb; i++) {//树状图其他选项
                PDFOutlineElement temp = orglistCount.get(i);
                if (temp.getLevel() <= orglistCount.get(position).getLevel()) {
                    break;
                }
                temp.setChecked(false);
                chooses.remove(temp) ;
                orglistCount.set(i, temp);
            }
        }
        treeViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String apiName, final Object result) throws JSONException, Exception {
        // The reply is handled whatever apiName is; synOrg issues the only request here.
        if(progressUtils != null)
            progressUtils.cancel();
        final JSONObject jobj = new JSONObject(result.toString());
        ArrayList<Organization> objects = (ArrayList<Organization>) FastJsonUtils.getBeanList(jobj.getString("data"),Organization.class) ;
        // Unlike the customer screen, the insert runs before the tree is rebuilt, on the same
        // thread.
        DatabaseManager.getInstance().insertAllOrg(objects, jobj.getLong("timestamp")) ;
        // 初始化部门
        if (objects != null && objects.size() > 0) {
            initData(objects);
        } else {
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }
        if (isflag) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
            isflag = false;
        }
    }

    @Override
    public void onError(String apiName, int statusCode, String errorMsg) {
        if(progressUtils != null)
            progressUtils.cancel();
        // On failure the info view is shown even if a tree is already displayed.
        findViewById(R.id.info).setVisibility(View.VISIBLE);
    }



    /**
     * 初始化
     */
    private void initData(ArrayList<Organization> objects) {
        // A sync replaces the whole tree with top-level orgs only, collapsed and without employee
        // rows; chooses is cleared too.
        orglistCount.clear();
        chooses.clear();
        orglist.clear();
        for (Organization dept : objects) {
            boolean isHasChildrent =  dept.getHasChildren();
            boolean isHasParnet = TextUtils.isEmpty(dept.getParentId())?false:true ;
            // These nodes do not get setOrgId or setOrgName as in findDept; save reads only id and
            // title.
            PDFOutlineElement element = new PDFOutlineElement(dept.getId(), dept.getOrgName(), isHasParnet, isHasChildrent, dept.getParentId(), Integer.valueOf(dept.getOrgLevel()), false,dept.getTreePath(),true,false);
            if("1".equals(dept.getOrgLevel())){
                orglistCount.add(element);
            }
            orglist.add(element);

        }
        // 将部门信息显示出来
        treeViewAdapter = new TreeViewAdapter(this, orglistCount, this,true);
        listview.setAdapter(treeViewAdapter);
    }
}
