/*
 * Shows the employee directory in two tabs: a colleague list with a letter side bar and text
 * search, and a department tree browsed one level at a time. Colleagues come from the local
 * database, or from the user endpoint when the database has none. Either way a worker thread fills
 * empHashMap and the index letters, then sends message 11 so the handler builds the adapter on the
 * main thread. Organizations load only when the department tab first opens, and initOrgList turns
 * them and the employees into PDFOutlineElement nodes. A worktime request sent in onCreate fills
 * statusHp, which either creates the colleague adapter or refreshes it, so the two requests may
 * finish in either order.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.PDFOutlineElement;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ContactsSysService;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 */
public class ContactsIndexActivity extends BaseActivity implements View.OnClickListener,
        ApiAsyncTask.ApiRequestListener {

    /**
     * Employees shown in the colleague tab. The network result in onSuccess replaces it, and the
     * adapter, the filter, initOrgList and the sync service all read it.
     */
    private ArrayList<Emp> emps;

    /**
     * Keyed by Emp id, so the id in a clicked row's hidden itemId text resolves back to the Emp
     * for the detail and phone screens.
     */
    private HashMap<String, Emp> empHashMap = new HashMap<String, Emp>(); // 用于存放员工信息
    private SideBar indexBar;
    /**
     * Side bar letters, one per distinct first character of an employee's full spell, with
     * non-letters grouped under "#", kept in order of first appearance.
     */
    private ArrayList<String> list;
    private ListView listview;
    private ListView deptListview;
    private ContactsListAdapter colleageAdapter;
    private ClearEditText mClearEditText;// 搜索输入框
    /**
     * Worktime status map from the findWorktimeClient response, handed to ContactsListAdapter. It
     * stays null until that response is parsed.
     */
    private HashMap<String, String> statusHp;
    /**
     * Set by findDept so that organizations load only the first time the department tab opens.
     */
    private boolean deptStatus = false;


    private TextView clickPath;
    /**
     * Breadcrumb of entered department titles, each prefixed with "/", for example "/Sales/East"
     * after entering Sales and then East. It is empty at the top level.
     */
    private String pathInfo = "";
    /**
     * Nodes currently shown in the department list. It starts as the level-1 organizations, and
     * each drill-in or back step points it at a new list.
     */
    private ArrayList<PDFOutlineElement> orglistCount = new ArrayList<PDFOutlineElement>();
    /**
     * Every node: all organizations, plus one employee node for each employee whose organization
     * matches. Children and parents are looked up here by id.
     */
    private ArrayList<PDFOutlineElement> orglist = new ArrayList<PDFOutlineElement>();
    /**
     * Level-1 organizations, shown again when going back from level 2.
     */
    private ArrayList<PDFOutlineElement> firstLevelList = new ArrayList<PDFOutlineElement>();
    /**
     * Parent id of the shown nodes' parent, found while going back from level 3 or deeper.
     */
    private String grandParent;
    boolean sign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txl_index);
        // The worktime request goes out before the colleague list is built, so its response may
        // arrive before or after message 11. onSuccess handles both orders.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/empWorktime/findWorktimeClient");
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        clickPath = (TextView) findViewById(R.id.track_info);
        findViewById(R.id.ts2).setOnClickListener(this);
        findViewById(R.id.bm2).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // findColleague runs before listview and indexBar are looked up below. The handler that
        // uses them runs on the main thread only after initView has returned, so both are set by
        // then.
        findColleague();
        findViewById(R.id.search_btn).setOnClickListener(this);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_cet);
        // Filtering runs on every change of the text, so a search button press is not needed while
        // typing.
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // This button asks for confirmation before copying the employees to the phone's contacts
        // through ContactsSysService.
        findViewById(R.id.right).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview_ts);
        indexBar = (SideBar) findViewById(R.id.sideBar_ts);

    }

    /**
     * 查找同事
     */
    private void findColleague() {
        progressUtils = new ProgressUtils(this);
        // This dialog is closed by the handler when message 11 arrives, or by onSuccess or onError
        // on the network path.
        progressUtils.show();


        // 如果存在数据则显示本地数据否则从网络获取
        emps = DatabaseManager.getInstance().getAllEmpByLoginEmp();
        // Any local rows count as enough, and the network is not asked in that case.
        if (emps.size() > 0) {

            // The map and the letter list are built off the main thread. Message 11 then moves the
            // adapter and side bar setup back to the main thread.
            new Thread() {
                @Override
                public void run() {
                    Message message = new Message();
                    for (Emp emp : emps) {
                        empHashMap.put(emp.getId(), emp);
                    }
                    list = new ArrayList<String>();
                    for (Emp emp : emps) {
                        // An employee without a full spell adds no index letter but still appears
                        // in the list.
                        if (TextUtils.isEmpty(emp.getFullSpell())) {
                            continue;
                        }
                        // Only the first character counts. For example, "zhang" gives "z", while a
                        // full spell starting with a digit gives "#".
                        String str = emp.getFullSpell().substring(0, 1);
                        if (!CheckType.isLetter(str)) {
                            str = "#";
                        }

                        // Checks the letters collected so far, so each letter is added once, in
                        // the order its first employee appears. For example, full spells "li",
                        // "liu", "wang" give ["l", "w"].
                        Boolean sign = false;
                        for (String itemStr : list) {
                            if (itemStr.equals(str)) {
                                sign = true;
                            }
                        }

                        if (!sign) {
                            list.add(str);
                        }
                    }
                    message.what = 11;
                    handler.sendMessage(message);


                }
            }.start();
        } else {
            // 从网络获取数据
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/find", "?lastSyncTimestamp=0");
        }

    }

    /**
     * 查找部门
     */
    private void findDept() {
        // Set before loading, so switching tabs again does not retry a load that returned nothing
        // or failed.
        deptStatus = true;
        ArrayList<Organization> organizations = DatabaseManager.getInstance().getAllOrgByLoginEmp();
        if (organizations.size() > 0) {
            // The empty-department hint is hidden because there is data to show.
            findViewById(R.id.info_bm).setVisibility(View.GONE);
            initOrgList(organizations);
        } else {
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/organization/find", "?lastSyncTimestamp=0");
        }
    }

    /**
     * For each organization, builds one node per employee whose organization id matches, with the
     * organization's level plus one, and then the organization's own node. An organization counts
     * as having children when it is flagged so or when at least one employee belongs to it.
     * Integer.valueOf throws NumberFormatException if orgLevel is not numeric.
     */
    private void initOrgList(ArrayList<Organization> organizations) {
        for (Organization m : organizations) {
            boolean v = false;
            boolean hasParent = false;
            if (m.getHasChildren() == true) {
                v = true;
            }
            // A parent id that is null or "" both mean a top-level organization.
            if (m.getParentId() != null && !m.getParentId().equals("")) {
                hasParent = true;
            }
            for (Emp emp : emps) {

                // Employees are scanned once per organization, so the cost grows as organizations
                // times employees.
                if (m.getId().equals(emp.getEmpOrg())) {
                    PDFOutlineElement element = new PDFOutlineElement(emp.getId(), emp.getEmpName(), true, false, m.getId(), Integer.valueOf(m.getOrgLevel()) + 1, false, m.getTreePath(), false, false);
                    orglist.add(element);
                    if (!v) {
                        v = true;
                    }
                }

            }
            PDFOutlineElement element = new PDFOutlineElement(m.getId(), m.getOrgName(), hasParent, v, m.getParentId(), Integer.valueOf(m.getOrgLevel()), false, m.getTreePath(), true, false);
            // The level is compared as the string "1". Organizations at other levels are reached
            // only by drilling down.
            if (m.getOrgLevel().equals("1")) {
                orglistCount.add(element);
                firstLevelList.add(element);
            }
            orglist.add(element);
        }
        // The department list has its own field, so listview stays the colleague list.
        deptListview = (ListView) findViewById(R.id.listview_bm);
        // Before the first drill-in, orglistCount and firstLevelList hold the same elements.
        inflateListView(orglistCount);
        deptListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A node with no children that is not an organization is an employee. Its detail
                // screen gets the Emp looked up by the node id in empHashMap.
                if (!orglistCount.get(position).isMhasChild() && !orglistCount.get(position).getIsOrg()) {//人员
                    Intent intent = new Intent(ContactsIndexActivity.this, EmpDetailActivity.class);
                    intent.putExtra("emp", empHashMap.get(orglistCount.get(position).getId()));
                    startActivity(intent);
                } else if (orglistCount.get(position).isMhasChild() || (!orglistCount.get(position).isMhasChild() && !orglistCount.get(position).getIsOrg())) {
                    boolean expanded = orglistCount.get(position).isExpanded();
                    // This handler never sets a node to expanded, and every collected child is
                    // reset to not expanded.
                    if (!expanded) {
                        String outlineTitle = orglistCount.get(position).getOutlineTitle();
                        int level = orglistCount.get(position).getLevel();
                        ++level;
                        ArrayList<PDFOutlineElement> pdfs = new ArrayList<PDFOutlineElement>();
                        int j = 0;
                        for (PDFOutlineElement pdf : orglist) {
                            if (pdf.getParent() != null && pdf.getParent().equals(orglistCount.get(position).getId())) {
                                // Children take the clicked node's checked flag and a level one
                                // below it. For example, clicking a level-2 department gives its
                                // children level 3, which the back button later reads.
                                if (!orglistCount.get(position).isChecked()) {
                                    pdf.setChecked(false);
                                } else {
                                    pdf.setChecked(true);
                                }
                                pdf.setLevel(level);
                                pdf.setExpanded(false);
                                pdfs.add(j++, pdf);
                            }
                        }
                        // A node whose children are not among the loaded ones is not entered.
                        if (pdfs.size() > 0) {
                            // Appending the title and showing the back row happens only when there
                            // are children to show.
                            pathInfo = pathInfo + "/" + outlineTitle;
                            findViewById(R.id.back_rl).setVisibility(View.VISIBLE);
                            findViewById(R.id.line).setVisibility(View.VISIBLE);
                            // orglistCount is pointed at the new list, not changed in place, so
                            // orglist and firstLevelList keep their contents.
                            orglistCount = pdfs;
                            inflateListView(orglistCount);
                            clickPath.setText(pathInfo);
                        }
                    }
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.back_rl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String parent = null;
                // Drops the last "/title" segment of the breadcrumb. The previous level is then
                // rebuilt from the level of the first shown node.
                pathInfo = pathInfo.substring(0, pathInfo.lastIndexOf("/"));
                // At level 1 there is nothing above, so only the back row is hidden.
                if (orglistCount.get(0).getLevel() == 1) {
                    findViewById(R.id.back_rl).setVisibility(View.GONE);
                    findViewById(R.id.line).setVisibility(View.GONE);
                    return;
                }
                ArrayList<PDFOutlineElement> arr = new ArrayList<PDFOutlineElement>();
                // From level 2 the saved level-1 list returns, and the back row is hidden because
                // the top is reached again.
                if (orglistCount.get(0).getLevel() == 2) {
                    findViewById(R.id.back_rl).setVisibility(View.GONE);
                    findViewById(R.id.line).setVisibility(View.GONE);
                    arr = firstLevelList;
                } else {
                    // Deeper down, finds the shown nodes' parent in orglist to get the grandparent
                    // id, then shows every node whose parent is that grandparent. For example,
                    // nodes under C, with C under B, go back to all children of B.
                    parent = orglistCount.get(0).getParent();
                    for (PDFOutlineElement pdf : orglist) {
                        if (pdf.getId().equals(parent)) {
                            grandParent = pdf.getParent();
                        }
                    }
                    ArrayList<PDFOutlineElement> grandPs = new ArrayList<PDFOutlineElement>();

                    for (PDFOutlineElement pdf : orglist) {
                        if (pdf.getParent() != null && pdf.getParent().equals(grandParent)) {
                            grandPs.add(pdf);
                        }
                    }
                    arr.addAll(grandPs);
                }
                orglistCount = arr;
                inflateListView(orglistCount);
                clickPath.setText(pathInfo);

            }
        });

    }

    /**
     * Uses the list passed in, which shadows the field of the same name. The three icon checks
     * exclude one another, so each row gets exactly one icon: department_normal with children, man
     * for an employee node, and department_abnormal for an organization without children.
     */
    private void inflateListView(List<PDFOutlineElement> orglistCount) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < orglistCount.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (orglistCount.get(i).isMhasChild() == true) {
                map.put("icon", R.drawable.department_normal);
            }
            if (orglistCount.get(i).getIsOrg() == false && orglistCount.get(i).isMhasChild() == false) {
                map.put("icon", R.drawable.man);
            }
            if (orglistCount.get(i).isMhasChild() == false && orglistCount.get(i).getIsOrg() == true) {
                map.put("icon", R.drawable.department_abnormal);
            }

            map.put("fileName", orglistCount.get(i).getOutlineTitle());
            data.add(map);

        }
        // Row keys "icon" and "fileName" map to R.id.icon and R.id.file_name in R.layout.line.
        SimpleAdapter sim = new SimpleAdapter(this, data, R.layout.line, new String[]{"icon", "fileName"}, new int[]{R.id.icon, R.id.file_name});
        // A new adapter is set each time, which redraws the whole list at its new level.
        deptListview.setAdapter(sim);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to the department tab and hides the search row. The back row is hidden only
            // at the top level, so returning to a department already entered keeps it.
            case R.id.bm2:
                findViewById(R.id.ts2).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.GONE);
                findViewById(R.id.txl_ts).setVisibility(View.GONE);
                findViewById(R.id.txl_bm).setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(pathInfo)) {
                    findViewById(R.id.back_rl).setVisibility(View.GONE);
                    findViewById(R.id.line).setVisibility(View.GONE);
                }
                findViewById(R.id.search_rl).setVisibility(View.GONE);
                // Only the first opening loads organizations. Later openings show the level left
                // in orglistCount.
                if (!deptStatus) {
                    findDept();
                }
                break;
            // Returns to the colleague tab. The department position in pathInfo and orglistCount
            // is kept for the next switch.
            case R.id.ts2:
                findViewById(R.id.ts2).setVisibility(View.GONE);
                findViewById(R.id.bm2).setVisibility(View.VISIBLE);
                findViewById(R.id.ts1).setVisibility(View.VISIBLE);
                findViewById(R.id.bm1).setVisibility(View.GONE);
                findViewById(R.id.txl_ts).setVisibility(View.VISIBLE);
                findViewById(R.id.txl_bm).setVisibility(View.GONE);
                findViewById(R.id.search_rl).setVisibility(View.VISIBLE);
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                PromptDialog.Builder builder = new PromptDialog.Builder(ContactsIndexActivity.this);
                builder.setMessage(getResources().getString(R.string.sure_syn_contacts));
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The whole emps list travels in the intent, so every loaded
                                // employee is synced, not only the filtered ones.
                                Intent intent = new Intent(getApplicationContext(), ContactsSysService.class);
                                intent.putExtra("emps", emps);
                                startService(intent);
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case R.id.search_btn:
                // Runs the same filter as typing, with the current text.
                filterData(mClearEditText.getText().toString());
                break;

        }

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Returns early until both the employees and the adapter exist, so text typed before the
        // list is built is applied only on the next change.
        if (emps == null || colleageAdapter == null) return;
        ArrayList<Emp> filterDateList = new ArrayList<Emp>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands the full emps list itself to the adapter.
            filterDateList = emps;
        } else {
            //先清空符合搜索条件的数据源，然后再把符合的数据添加进去
            filterDateList.clear();
            for (Emp emp : emps) {
                String name = Utils.IsNullString(emp.getEmpName());
                String spell = Utils.IsNullString(emp.getFullSpell());
                String orgName = Utils.IsNullString(emp.getEmpOrgName());
                // Matches the text as typed or upper-cased against name, full spell and
                // organization name. For example, "zh" matches "zh" or "ZH". A missing field
                // matches nothing.
                if (name.indexOf(filterStr) != -1
                        || name.indexOf(filterStr.toUpperCase()) != -1
                        || spell.indexOf(filterStr) != -1
                        || spell.indexOf(filterStr.toUpperCase()) != -1
                        || orgName.indexOf(filterStr) != -1
                        || orgName.indexOf(filterStr.toUpperCase()) != -1) {
                    filterDateList.add(emp);
                }
            }
        }

        // When nothing matches, the adapter receives an empty list.
        colleageAdapter.updateListView(filterDateList);
    }

    /**
     * 电话短信绑定事件
     *
     * @param v
     */
    public void onPhoneImgClick(View v) {
        // Called from the phone and message icons in a row. The employee id comes from the itemId
        // text in the same RelativeLayout, and one option is built per non-empty number, work
        // phone first and then mobile.
        String empId = ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.itemId)).getText().toString();

        ArrayList<HashMap<String, String>> itemInfos = new ArrayList<HashMap<String, String>>();
        if (!TextUtils.isEmpty(empHashMap.get(empId).getWorkPhone())) {
            HashMap<String, String> item = new HashMap<String, String>();
            // The clicked view decides the title and the type "phone" or "msg" that TelActivity
            // receives.
            if (v.getId() == R.id.phone) {
                item.put("title", getString(R.string.call_up) + " " + empHashMap.get(empId).getWorkPhone());
                item.put("type", "phone");
            } else if (v.getId() == R.id.msg) {
                item.put("title", getString(R.string.send_msg) + " " + empHashMap.get(empId).getWorkPhone());
                item.put("type", "msg");
            }
            item.put("number", empHashMap.get(empId).getWorkPhone());
            itemInfos.add(item);
        }
        if (!TextUtils.isEmpty(empHashMap.get(empId).getMobilePhone())) {
            HashMap<String, String> item = new HashMap<String, String>();
            if (v.getId() == R.id.phone) {
                item.put("title", getString(R.string.call_up) + " " + empHashMap.get(empId).getMobilePhone());
                item.put("type", "phone");
            } else if (v.getId() == R.id.msg) {
                item.put("title", getString(R.string.send_msg) + " " + empHashMap.get(empId).getMobilePhone());
                item.put("type", "msg");
            }
            item.put("number", empHashMap.get(empId).getMobilePhone());
            itemInfos.add(item);
        }
        // With neither number set, nothing opens. With only a mobile number, the list holds one
        // entry.
        if (itemInfos.size() > 0) {
            Intent intent = new Intent(getApplicationContext(), TelActivity.class);
            intent.putExtra("list", itemInfos);
            startActivity(intent);
        }
    }

    /**
     * Built as a field while the activity is created on the main thread, so messages from the
     * worker threads are handled there. Every message closes the progress dialog first.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (progressUtils != null)
                progressUtils.cancel();
            super.handleMessage(msg);
            switch (msg.what) {
                //已存在相同的通讯信息
                case 0:
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.hava_this_contact), false);
                    break;
                //添加通讯录成功
                case 1:
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.syn_contacts_success), false);
                    break;
                // Builds the colleague adapter with statusHp as it stands. If the worktime
                // response arrives later, onSuccess passes the map to this adapter.
                case 11:
                    colleageAdapter = new ContactsListAdapter(ContactsIndexActivity.this, emps, "colleage", statusHp);
                    listview.setAdapter(colleageAdapter);
                    indexBar.init(list);
                    indexBar.setContactsListView(listview);
                    indexBar.setVisibility(View.VISIBLE);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @SuppressWarnings({"rawtypes", "unchecked"})
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The hidden itemId text holds the employee id used as the key into
                            // empHashMap.
                            TextView textView = (TextView) view.findViewById(R.id.itemId);
                            Intent intent = new Intent(getApplicationContext(), EmpDetailActivity.class);
                            intent.putExtra("emp", empHashMap.get(textView.getText().toString()));
                            startActivity(intent);
                        }
                    });
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(String resultCode, Object result) throws JSONException, Exception {
        // The request path comes back as resultCode and selects the branch.
        if ("/eidpws/system/user/find".equals(resultCode)) {

            JSONObject json = new JSONObject(result.toString());
            String data = json.getString("data");
            emps = (ArrayList<Emp>) FastJsonUtils.getBeanList(data, Emp.class);
            // The response timestamp is saved with the records.
            DatabaseManager.getInstance().insertAllEmp(emps, json.getLong("timestamp"));
            // Does the same indexing as findColleague, and also handles an empty result by showing
            // the no-colleague hint.
            new Thread() {
                @Override
                public void run() {
                    Message message = new Message();
                    // With no employees, message 11 is never sent, so the dialog is closed here
                    // instead.
                    if (emps == null || emps.size() <= 0) {
                        // 视图只能在主线程中修改
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressUtils != null)
                                    progressUtils.cancel();
                                findViewById(R.id.info_ts).setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        for (Emp emp : emps) {
                            empHashMap.put(emp.getId(), emp);
                        }
                        list = new ArrayList<String>();
                        for (Emp emp : emps) {


                            if (TextUtils.isEmpty(emp.getFullSpell())) {
                                continue;
                            }
                            String str = emp.getFullSpell().substring(0, 1);
                            if (!CheckType.isLetter(str)) {
                                str = "#";
                            }

                            Boolean sign = false;
                            for (String itemStr : list) {
                                if (itemStr.equals(str)) {
                                    sign = true;
                                }
                            }

                            if (!sign) {
                                list.add(str);
                            }

                        }
                        message.what = 11;
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } else if ("/eidpws/system/organization/find".equals(resultCode)) {

            // The dialog is closed before parsing, so it is already gone if the parsing below
            // throws.
            if (progressUtils != null) {
                progressUtils.cancel();
            }
            JSONObject json = new JSONObject(result.toString());
            String data = json.getString("data");
            ArrayList<Organization> organizations = (ArrayList<Organization>) FastJsonUtils.getBeanList(data, Organization.class);
            DatabaseManager.getInstance().insertAllOrg(organizations, json.getLong("timestamp"));
            // An empty organization list shows the empty-department hint instead of a tree.
            if (organizations.size() > 0) {
                findViewById(R.id.info_bm).setVisibility(View.GONE);
                initOrgList(organizations);
            } else {
                findViewById(R.id.info_bm).setVisibility(View.VISIBLE);
            }
        } else if ("/eidpws/hr/empWorktime/findWorktimeClient".equals(resultCode)) {
            // The worktime response is parsed straight into a map for the adapter.
            statusHp = FastJsonUtils.getSingleBean(result.toString(), HashMap.class);
            // If message 11 has not yet built the adapter, it is built here the same way.
            // Otherwise the existing adapter receives the new status map.
            if (colleageAdapter == null) {
                colleageAdapter = new ContactsListAdapter(ContactsIndexActivity.this, emps, "colleage", statusHp);
                listview.setAdapter(colleageAdapter);
                indexBar.init(list);
                indexBar.setContactsListView(listview);
                indexBar.setVisibility(View.VISIBLE);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @SuppressWarnings({"rawtypes", "unchecked"})
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView textView = (TextView) view.findViewById(R.id.itemId);
                        Intent intent = new Intent(getApplicationContext(), EmpDetailActivity.class);
                        intent.putExtra("emp", empHashMap.get(textView.getText().toString()));
                        startActivity(intent);
                    }
                });
            } else {
                colleageAdapter.updateListView(statusHp);
            }

        }
    }


    @Override
    public void onError(String resultCode, int errorNo, String error) {
        // Any failed request closes the dialog and shows both empty hints, whichever request
        // failed.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        findViewById(R.id.info_bm).setVisibility(View.VISIBLE);
        findViewById(R.id.info_ts).setVisibility(View.VISIBLE);
    }


}
