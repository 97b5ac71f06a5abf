/*
 * Lets the user pick several employees, either one by one from a searchable, letter-indexed list
 * or by checking whole departments in an expandable tree, and returns the merged choice to the
 * calling screen. Employees and organizations are read from the local database; when a table is
 * missing or empty they are fetched from the server, and onSuccess stores them and builds the same
 * views. List picks live in selectHp and selectEmps, tree picks in chooses. save merges both on a
 * worker thread and posts the list to handler, which sets the result and finishes.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtario.common.adapter.EmpImageGridAdapter;
import com.valtario.common.adapter.EmpsListAdapter;
import com.valtario.common.adapter.TreeViewAdapter;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.PDFOutlineElement;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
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
 * 选择多个员工
 *
 */
public class EmpListCheckBoxActivity extends BaseActivity implements View.OnClickListener, TreeViewAdapter.OnSelectClick, ApiAsyncTask.ApiRequestListener, EmpsListAdapter.OnSelectClick, EmpImageGridAdapter.IOnItemClick {

    public static final String RESULT_DATA = "RESULT_DATA";
    /**
     * Full employee list from the database or the server; the list view, the sidebar index and the
     * employee nodes of the department tree are all built from it, and filtering never replaces
     * it.
     */
    private List<Emp> emps = new ArrayList<>();
    private EmpsListAdapter adapter;
    private ListView emps_listview;
    /**
     * Employees by id, used by onSelect to hand the tapped employee to the detail screen.
     */
    private HashMap<String, Emp> empHashMap = new HashMap<>();
    private SideBar indexBar;
    //department###########
    private List<PDFOutlineElement> orglistCount = new ArrayList<>();
    /**
     * Every tree node, organization nodes and the employee nodes under them; onSelect takes
     * children from here by parent id. orglistCount holds only the rows currently shown: the
     * level-1 organizations plus whatever is expanded.
     */
    private List<PDFOutlineElement> orglist = new ArrayList<>();
    private TreeViewAdapter treeViewAdapter = null;
    /**
     * Tree nodes the user has checked; save turns organization nodes into all their employees and
     * employee nodes into single employees.
     */
    private List<PDFOutlineElement> chooses = new ArrayList<>();
    private List<Organization> orgs = new ArrayList<>();
    private ListView listview;
    private GridView gridView;
    private EmpImageGridAdapter imageGridAdapter;
    /**
     * First-letter index for the sidebar, built by letterFind; null until letterFind has run.
     */
    private ArrayList<String> list = null;
    /**
     * Checked state per employee id, shared with EmpsListAdapter so its checkboxes can redraw.
     */
    private HashMap<String, Boolean> selectHp = new HashMap<>();
    private HorizontalScrollView scrollViewSelected;
    /**
     * Employees checked in the list, shared with imageGridAdapter, which shows them as the
     * selected strip.
     */
    private ArrayList<Emp> selectEmps = new ArrayList<>();

    /**
     * Id-to-employee map rebuilt by letterFind; resolves ids coming from list checkboxes and grid
     * image taps.
     */
    private HashMap<String, Emp> hashMap;


    /**
     * Receives save's result on the thread that created the activity; what 10 carries the merged
     * ArrayList of employees, returned under "emps" with result code 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (msg.obj != null){
                        Intent intent = new Intent();
                        intent.putExtra("emps",(ArrayList)msg.obj);
                        setResult(0,intent);
                        finish();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emplistcheckbox_activity);
        // The "landscape" extra forces landscape and calls Utils.setLanguage; otherwise portrait
        // is requested on every API level except Build.VERSION_CODES.O.
        if (getIntent().getBooleanExtra("landscape",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Utils.setLanguage();
        }else{
            if (Build.VERSION.SDK_INT !=Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.ts2).setOnClickListener(this);
        findViewById(R.id.bm2).setOnClickListener(this);
        emps_listview = (ListView) findViewById(R.id.emps_listview);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        gridView=(GridView) findViewById(R.id.gridView);
        imageGridAdapter=new EmpImageGridAdapter(this,selectEmps,this);
        gridView.setAdapter(imageGridAdapter);
        findViewById(R.id.sure_btn).setOnClickListener(this);
        scrollViewSelected=(HorizontalScrollView) findViewById(R.id.select_sv);
        ClearEditText editText = (ClearEditText) findViewById(R.id.filter_edit);
        editText.setHint(getString(R.string.staff_name));
        // Every keystroke refilters the employee list through filterData.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        listview.setDivider(null);
        listview.setDividerHeight(0);
        // Employees come from the local table only when it exists and has rows; otherwise synEmp
        // fetches them and onSuccess builds the list. letterFind runs before indexBar.init because
        // it creates the index list.
        if (DatabaseManager.getInstance().tableIsExist("contacts_emp_tab")) {
            emps = DatabaseManager.getInstance().getAllEmpByLoginEmp();
            if (emps != null && emps.size() > 0) {
                for (Emp emp: emps ){
                    empHashMap.put(emp.getId(),emp);
                }
                letterFind();
                adapter = new EmpsListAdapter(this, emps, selectHp, this);
                emps_listview.setAdapter(adapter);
                indexBar.init(list);
                indexBar.setEmpsListView(emps_listview);
                indexBar.setVisibility(View.VISIBLE);
            } else {
                synEmp();
            }
        } else {
            synEmp();
        }
        // Runs whatever the employee source; if employees are still being fetched the tree is
        // built without employee nodes, and onSuccess rebuilds it once they arrive.
        findDept();
        //保存
        ImageView save = (ImageView) findViewById(R.id.right);
        // The right-hand image acts as the save button; onClick routes R.id.right to save.
        save.setVisibility(View.VISIBLE);
        save.setImageResource(R.drawable.save_btn_sel);
        save.setOnClickListener(this);
    }


    /**
     * 收集首字母索引，并初始化选中状态
     */

    private void letterFind() {
        // Rebuilds hashMap and the index, resets every employee to unchecked in selectHp, then
        // re-marks those already in selectEmps. The index key is the first character of the full
        // spell, or "#" when CheckType.isLetter rejects it; employees with an empty spell get no
        // key but still enter hashMap. Keys keep first-appearance order, e.g. spells "wang", "wu",
        // "zhao" give ["w", "z"].
        hashMap = new HashMap<>();
        list = new ArrayList<>();
        for (Emp model : emps) {
            hashMap.put(model.getId(), model);
            selectHp.put(model.getId(),false);
            if(TextUtils.isEmpty(model.getFullSpell())){
                continue;
            }
            String index = model.getFullSpell().substring(0, 1);
            if (!CheckType.isLetter(index)) {
                index = "#";
            }
            // Linear scan so each key enters the index once.
            boolean exist = false;
            if (list.size() > 0) {
                for (String in : list) {
                    if (in.equals(index)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    list.add(index);
                }
            } else {
                list.add(index);
            }

        }
        // Restores the checked state of earlier picks after the reset above and refreshes the list
        // and the selected strip.
        if(selectEmps.size()>0){
            for(Emp emp:selectEmps){
                selectHp.put(emp.getId(),true);
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            notifySelectAreaDataSetChanged();
        }

    }

    /**
     * Does nothing until the adapter exists, e.g. while the employee fetch is pending. An empty
     * filter restores the full list; otherwise an employee matches when its name or full spell
     * contains the filter as typed or upper-cased. Example: "zh" matches spell "zhang" directly
     * and spell "ZHANG" through "ZH".
     */
    private void filterData(String filterStr) {
        if (emps == null || adapter == null) {
            return;
        }
        List<Emp> filterList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // Hands the adapter the emps list itself, not a copy.
            filterList = emps;
        } else {
            filterList.clear();
            for (Emp sortModel : emps) {
                String name = sortModel.getEmpName();
                String spell = sortModel.getFullSpell() == null ? "" : sortModel.getFullSpell();
                if (name.indexOf(filterStr) != -1
                        || spell.indexOf(filterStr) != -1
                        || name.indexOf(filterStr.toUpperCase()) != -1 ||
                        spell.indexOf(filterStr.toUpperCase()) != -1) {
                    filterList.add(sortModel);
                }
            }
        }
        adapter.updateListView(filterList);
    }

    /**
     * A timestamp of 0 asks for the full list; onSuccess recognises the reply by this exact path
     * string.
     */
    public void synEmp() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/find", "?lastSyncTimestamp=0");
    }

    /**
     * Uses local organizations when the table exists and has rows; otherwise fetches them and
     * onSuccess builds the tree.
     */
    private void findDept() {
        if (DatabaseManager.getInstance().tableIsExist("org_tab")) {
            orgs = DatabaseManager.getInstance().getAllOrgByLoginEmp();
            if (orgs.size() > 0) {
                showDept();
            } else {
                //同步主机构
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/organization/find", "?lastSyncTimestamp=0");
            }
        } else {
            //同步主机构
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/organization/find", "?lastSyncTimestamp=0");
        }
    }

    /**
     * For each organization, adds one employee node per employee whose empOrg equals the
     * organization id, one level deeper with that id as parent, then the organization node itself.
     * Any organization with employees is marked as having children so it can expand. Only level
     * "1" organizations go into the visible rows; all nodes go into orglist. Example: a level "2"
     * organization with two employees yields two level-3 employee nodes and one level-2
     * organization node. A non-numeric org level throws NumberFormatException. orglist is not
     * cleared here, so a rebuild must clear it first.
     */
    private void showDept() {
        boolean isOrg;
        if (orgs.size() > 0) {
            for (Organization org : orgs) {
                isOrg = true;
                boolean hasChild = org.getHasChildren();
                boolean hasParent = org.getParentId() != null && !org.getParentId().equals("") ? true : false;
                //添加部门下的联系人
                if (emps != null) {
                    for (Emp emp : emps) {
                        if (org.getId().equals(emp.getEmpOrg())) {
                            PDFOutlineElement staff = new PDFOutlineElement(emp.getId(), emp.getEmpName(), true, false, org.getId(),
                                    Integer.valueOf(org.getOrgLevel()) + 1, false, org.getTreePath(),false,false);
                            staff.setOrgId(emp.getEmpOrg());
                            staff.setOrgName(emp.getEmpOrgName());
                            orglist.add(staff);
                            if (!hasChild) {
                                hasChild = true;
                            }
                        }
                    }
                }

                PDFOutlineElement element = new PDFOutlineElement(org.getId(), org.getOrgName(), hasParent, hasChild, org.getParentId(),
                        Integer.valueOf(org.getOrgLevel()), false, org.getTreePath(),isOrg,false);
                element.setOrgId(org.getId());
                element.setOrgName(org.getOrgName());

                if (org.getOrgLevel().equals("1")) {
                    orglistCount.add(element);
                }
                orglist.add(element);
            }

            treeViewAdapter = new TreeViewAdapter(this, orglistCount, this, true);
            listview.setAdapter(treeViewAdapter);
        } else {
            // No organizations: the info view is shown instead of the tree.
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }
    }

    private void save(){
        // Snapshots taken on the UI thread so the worker reads fixed lists while the user can
        // still change picks.
        final List<PDFOutlineElement> chooseList = new ArrayList<>(chooses);
        final List<Emp> selectedEmps = new ArrayList<>(selectEmps);
        new Thread() {
            @Override
            public void run() {
                super.run();
                Emp emp;
                Message message = new Message();
                //去重后的人员列表
                ArrayList<Emp> empList = new ArrayList<>();
                HashMap<String, Emp> empMap = new HashMap<>();
                for (PDFOutlineElement ne : chooseList) {
                    if (ne.getIsOrg()) {//是部门的话，查询部门下所有的人
                        // Organization nodes are expanded through a database query with the
                        // pattern "%<id>-%"; each employee found is copied with only id, name,
                        // organization id and organization name.
                        ArrayList<Emp> empList1 = DatabaseManager.getInstance().getEmpByOrg(new String[]{"%" + ne.getId() + "-%"});
                        for (Emp ee : empList1) {
                            emp = new Emp();
                            emp.setId(ee.getId());
                            emp.setEmpName(ee.getEmpName());
                            emp.setEmpOrg(ee.getEmpOrg());
                            emp.setEmpOrgName(ee.getEmpOrgName());
                            // Keyed by id, so an employee reached through several checked nodes
                            // appears once; HashMap order means the result does not follow pick
                            // order.
                            empMap.put(ee.getId(), emp);
                        }
                    } else {
                        emp = new Emp();
                        emp.setId(ne.getId());
                        emp.setEmpName(ne.getOutlineTitle());
                        emp.setEmpOrg(ne.getOrgId());
                        emp.setEmpOrgName(ne.getOrgName());
                        empMap.put(ne.getId(), emp);
                    }
                }
                //去重
                for (Map.Entry<String, Emp> p : empMap.entrySet()) {
                    empList.add(p.getValue());
                }

                //手动单选的员工
                for (Emp emp1:selectedEmps) {
                    // List picks already covered by the tree are skipped; the rest are added as
                    // the original objects. With nothing picked an empty list is still posted and
                    // returned.
                    if (!empMap.containsKey(emp1.getId())){
                        empList.add(emp1);
                    }
                }

                message.what =10;
                message.obj = empList;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without setting a result.
            case R.id.nav_btn_back://返回
                finish();
                break;
            case R.id.right:
                save();
                break;
            // bm2 and ts2 swap between the department panel and the employee panel and swap which
            // tab buttons show; both pick sets survive the switch and both go into save.
            case R.id.bm2://按部门选人
                findViewById(R.id.ts2).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.GONE);
                findViewById(R.id.emps_rl).setVisibility(View.GONE);
                findViewById(R.id.org_rl).setVisibility(View.VISIBLE);
                break;
            case R.id.ts2://按员工选人

                findViewById(R.id.ts2).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.GONE);
                findViewById(R.id.emps_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.org_rl).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onSelect(int position) {
        // An employee leaf opens the detail screen with the employee from empHashMap; an
        // organization with no children ignores the tap. Everything else toggles expansion.
        if(!orglistCount.get(position).isMhasChild() && !orglistCount.get(position).getIsOrg()){
            Intent intent = new Intent(getApplicationContext(), EmpDetailActivity.class);
            intent.putExtra("emp", empHashMap.get(orglistCount.get(position).getId()));
            startActivity(intent);
            return;
        }else if(!orglistCount.get(position).isMhasChild() && orglistCount.get(position).getIsOrg()){
            return;
        }
        if (orglistCount.get(position).isExpanded()) {
            orglistCount.get(position).setExpanded(false);
            PDFOutlineElement element = orglistCount.get(position);
            //收起：移除其下更深层级的元素
            ArrayList<PDFOutlineElement> temp = new ArrayList<>();
            for (int i = position + 1; i < orglistCount.size(); i++) {
                if (element.getLevel() >= orglistCount.get(i).getLevel()) {
                    break;
                }
                temp.add(orglistCount.get(i));
            }
            orglistCount.removeAll(temp);
            treeViewAdapter.notifyDataSetChanged();
        } else {
            orglistCount.get(position).setExpanded(true);
            //拿到本级 当前级+1
            int i = 0;
            // Children are inserted right after the parent, collapsed, with level reset to parent
            // plus one, since collapse and checkbox propagation compare these levels.
            int level = orglistCount.get(position).getLevel();
            int levelDown = level + 1;
            List<PDFOutlineElement> temp = new ArrayList<>();
            for (PDFOutlineElement element : orglist) {
                if (element.getParent() != null && element.getParent().equals(orglistCount.get(position).getId())) {
                    if (!chooses.contains(orglistCount.get(position))) {
                        //父元素未选中时保留子元素原有的选中状态
                        if (chooses.contains(element)) {
                            element.setChecked(true);
                        } else {
                            element.setChecked(false);
                        }
                    } else {
                        //父元素已选中，子元素随之选中
                        element.setChecked(true);
                        if (!chooses.contains(element)) {
                            chooses.add(element);
                        }
                    }
                    element.setLevel(levelDown);
                    element.setExpanded(false);
                    temp.add(i, element);
                    i++;
                }
            }
            orglistCount.addAll(position + 1, temp);
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checking marks the row and every following deeper row, i.e. its visible descendants, and
     * adds them to chooses; collapsed descendants are checked later, when onSelect expands a
     * parent that is in chooses.
     */
    @Override
    public void onCBChecked(Boolean aBoolean, int position) {
        //去选中else去消选
        int size = orglistCount.size();
        if (aBoolean) {
            //选中
            orglistCount.get(position).setChecked(true);
            chooses.add(orglistCount.get(position));
            for (int i = position + 1; i < size; i++) {
                PDFOutlineElement checkElement = orglistCount.get(i);
                if (checkElement.getLevel() <= orglistCount.get(position).getLevel()) {
                    break;
                }

                checkElement.setChecked(true);
                chooses.add(checkElement);
                orglistCount.set(i, checkElement);
            }
        } else {
            orglistCount.get(position).setChecked(false);
            chooses.remove(orglistCount.get(position));
            //撤销选中
            int ancestorLevel = orglistCount.get(position).getLevel();
            for (int i = position; i >= 0; i--) {
                PDFOutlineElement remoteElement = orglistCount.get(i);
                if (remoteElement.getLevel() < ancestorLevel) {
                    ancestorLevel = remoteElement.getLevel();
                    if (remoteElement.isChecked()) {
                        remoteElement.setChecked(false);
                        orglistCount.set(i, remoteElement);
                        chooses.remove(remoteElement);
                    }
                }
            }

            // Then unchecks the visible descendants, stopping at the first row not deeper than
            // this one.
            for (int i = position + 1; i < size; i++) {
                PDFOutlineElement remoteElement = orglistCount.get(i);
                if (remoteElement.getLevel() <= orglistCount.get(position).getLevel()) {
                    break;
                }
                remoteElement.setChecked(false);
                orglistCount.set(i, remoteElement);
                chooses.remove(remoteElement);
            }
        }
        treeViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if ("/eidpws/system/organization/find".equals(requestUrl)) {
            JSONObject json = new JSONObject(result.toString());
            // Parses the organizations, stores them with the server timestamp, and builds the
            // tree.
            orgs = FastJsonUtils.getBeanList(json.getString("data"), Organization.class);
            DatabaseManager.getInstance().insertAllOrg((ArrayList<Organization>) orgs, json.getLong("timestamp"));
            showDept();
        }else if ("/eidpws/system/user/find".equals(requestUrl)) {
            JSONObject json = new JSONObject(result.toString());
            // Parses and stores the employees, then builds the id map, list adapter, index and
            // sidebar. The adapter is created before letterFind here, so its refresh of earlier
            // picks has a list to update.
            emps = FastJsonUtils.getBeanList(json.getString("data"), Emp.class);
            DatabaseManager.getInstance().insertLowerEmp((ArrayList<Emp>) emps, json.getLong("timestamp"));
            if (emps != null && emps.size() > 0) {
                for (Emp emp: emps ){
                    empHashMap.put(emp.getId(),emp);
                }
                adapter = new EmpsListAdapter(EmpListCheckBoxActivity.this, emps, selectHp, this);
                emps_listview.setAdapter(adapter);
                letterFind();
                indexBar.init(list);
                indexBar.setContactsListView(emps_listview);
                indexBar.setVisibility(View.VISIBLE);
                // Rebuilds the tree from scratch so employee nodes appear under loaded
                // organizations; clearing chooses drops any tree picks made so far.
                if (orgs != null && orgs.size() > 0) {
                    orglist.clear();
                    orglistCount.clear();
                    chooses.clear();
                    showDept();
                }
            } else {
                // An empty reply shows the no-employees view.
                findViewById(R.id.emps_info).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Failures are ignored; the list or tree simply stays as it was.
     */
    @Override
    public void onError(String requestUrl, int errorCode, String msg) {

    }

    @Override
    public void onCBChecked(Boolean aBoolean, String id) {
        if (aBoolean){
            selectHp.put(id,true);
            selectEmps.add(hashMap.get(id));
        }else{
            if(selectHp!=null&&selectHp.containsKey(id)){
                selectHp.put(id,false);
                selectEmps.remove(hashMap.get(id));
            }
        }
        notifySelectAreaDataSetChanged();
    }

    @Override
    public void imgClick(String id) {
        selectHp.put(id,false);
        selectEmps.remove(hashMap.get(id));
        notifySelectAreaDataSetChanged();
    }

    /**
     * Pushes selectHp to the list adapter so checkboxes redraw and refreshes the grid, which
     * shares selectEmps; needs the list adapter to exist.
     */
    private void  notifySelectAreaDataSetChanged(){
        Log.i("selectEmps",""+selectEmps.size());
        adapter.updateListView(selectHp);
        imageGridAdapter.notifyDataSetChanged();
    }
}
