/*
 * Shows a paged, pull-to-refresh list of leave records. The "isAudit" intent extra chooses between
 * the full leave list and the approval task list. Every load goes through getItem, which builds a
 * query from the shared page, param and filter fields. It then sends that query to one of two
 * endpoints and returns the response to onSuccess or onError. Those callbacks read page and
 * isRefresh to decide whether to replace or append rows and which list controls to stop. The
 * search button, clearing the text box, the filter, add and detail results and pull-to-refresh all
 * reset page to 1 before loading, while load-more advances it.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.adapter.ListViewAdapter;
import com.valtario.personnel.bean.LeaveManage;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 请假列表
 *
 */
public class LeaveRecordListActivity extends BaseActivity implements XListViewRefresh.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    private ClearEditText filterCET;
    private XListViewRefresh listView;
    /**
     * Rows handed to the adapter; onSuccess clears it on page 1 and appends on later pages, and
     * item clicks cast entries back to LeaveManage.
     */
    private ArrayList<Object> groupList = new ArrayList<>();
    private ListViewAdapter listViewAdapter;
    private static final int SEARCH_REQUEST = 100;
    /**
     * 1-based page number sent as "page="; each request asks for 20 rows, and onError undoes a
     * load-more increment when a later page fails.
     */
    private int page = 1;
    /**
     * Free-text query; it takes the box text only when the search button is pressed and is emptied
     * when the box is cleared, so typing alone never changes it.
     */
    private String param = "";
    /**
     * Index into groupList of the last clicked row.
     */
    private int mPosition = -1;
    /**
     * Set by onRefresh; while true, onSuccess and onError call stopRefresh on the list.
     */
    private boolean isRefresh = false;
    private static final int DETAIL_REQUEST = 110;
    private static final int ADD_REQUEST = 120;
    private String leaveDate = "";//假期开始时间(请假时间段:开始)
    private String approveLeaveDate = "";//审批请假开始时间
    private String orgId = "";//所属部门
    /**
     * Not sent to the server; it is kept only to prefill the filter screen with the department
     * name.
     */
    private String orgName = "";//所属部门
    /**
     * Selects the endpoint and the title, and is passed on to the detail screen.
     */
    private boolean isAudit=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        //获取是否是审批状态
        isAudit = getIntent().getBooleanExtra("isAudit",false);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.leaverecord));
        ImageView searchIV = (ImageView) findViewById(R.id.right);
        searchIV.setImageResource(R.drawable.filter_btn_sel);
        searchIV.setVisibility(View.VISIBLE);
        searchIV.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.entryrecord_search_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box drops the text filter and reloads page 1 at once, so the list
                // reverts without pressing search.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    page=1;
                    getItem();
                }
            }
        });
        listView = (XListViewRefresh) findViewById(R.id.order_lv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listViewAdapter = new ListViewAdapter(this, groupList, "LeaveRecordListActivity", R.layout.personnel_entry_record_item);
        listView.setAdapter(listViewAdapter);
        // Footer starts hidden; onSuccess shows it only after a page comes back full.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of groupList, so the first data row arrives as
                // position 1 and maps to index 0.
                mPosition = position - 1;
                LeaveManage leaveManage = (LeaveManage) groupList.get(mPosition);
                Intent intent = new Intent(getApplicationContext(), LeaveRecordDetailActivity.class);
                intent.putExtra("LeaveManage", leaveManage);
                if (isAudit){
                    intent.putExtra("isAudit",true);
                }
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });

        if(isAudit){
            //审批
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.leave_approve));
        }


        // The first load shows the progress dialog; both onSuccess and onError cancel it.
        progressUtils.show();
        getItem();
    }

    protected void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        // For page 2 with query "abc" and no filters this yields
        // "?rows=20&page=2&query=abc&leaveDate=&approveLeaveDate=&orgId=", with values appended
        // unencoded; the request path chosen here is what onSuccess matches on.
        sb.append("?rows=").append(20).append("&page=").append(page).append("&query=").append(param);
        //搜索条件
        sb.append("&leaveDate=").append(leaveDate).
                append("&approveLeaveDate=").append(approveLeaveDate).
                append("&orgId=").append(orgId);

        //走接口
        MarketAPI.getRequest(this.getApplicationContext(), this, isAudit?"/eidpws/hr/leaveManage/getAuditTask":"/eidpws/hr/leaveManage/list", sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn:
                page = 1;
                // The search reads the current box text and restarts from page 1.
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            case R.id.right:
                //跳转到高级搜索
                Intent intent1=new Intent(getApplicationContext(), LeaveRecordListSearchActivity.class);
                intent1.putExtra("leaveDate",leaveDate);
                intent1.putExtra("approveLeaveDate",approveLeaveDate);
                intent1.putExtra("orgId",orgId);
                intent1.putExtra("orgName",orgName);
                startActivityForResult(intent1,SEARCH_REQUEST);
                break;
            case R.id.right1:
                //去新增请假
                Intent intentAdd= new Intent(getApplicationContext(), LeaveApplicationActivity.class);
                startActivityForResult(intentAdd,ADD_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result Intent nothing reloads, including a detail screen closed without
        // returning data.
        if (data == null) {
            return;
        }
        // Result code 1 is what the filter screen sets when its confirm button is pressed.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            leaveDate = data.getStringExtra("leaveDate");
            approveLeaveDate = data.getStringExtra("approveLeaveDate");
            orgId = data.getStringExtra("orgId");
            orgName = data.getStringExtra("orgName");
            page = 1;
            getItem();
        } else if (requestCode == ADD_REQUEST && resultCode == 1) {
            page = 1;
            getItem();

        } else if (requestCode == DETAIL_REQUEST) {
            // Reloads after returning from the detail screen, restarting paging at 1.
            page = 1;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-state view before reloading so it only reappears if page 1 is empty
        // again.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onError decrements it again if that page fails.
        ++page;
        getItem();
    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        // Handles a response from either endpoint, since getItem sends to one or the other
        // depending on isAudit.
        if (("/eidpws/hr/leaveManage/getAuditTask".equals(requestUrl) | "/eidpws/hr/leaveManage/list".equals(requestUrl)) && object != null) {
            System.out.println("leave record=" + object);
            ArrayList<LeaveManage> list = (ArrayList<LeaveManage>) FastJsonUtils.getBeanList(object.toString(), LeaveManage.class);
            // Any later page stops the load-more indicator first, whether or not it brought rows.
            if (page > 1) {
                listView.stopLoadMore();
            }
            if (list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                if (page == 1) {
                    if (isRefresh)
                        listView.stopRefresh();
                    groupList.clear();
                    groupList.addAll(list);
                } else {
                    groupList.addAll(list);
                }
                // The footer shows only when the rows so far fill every requested page: page 2
                // with 35 rows gives 40 > 35 and hides it, while 40 rows gives 40 > 40 false and
                // shows it.
                if (page * 20 > groupList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
                listViewAdapter.refresh(groupList);
            } else {

                // An empty first page swaps the list for the empty-state view; an empty later page
                // keeps the rows and shows a toast.
                if (page == 1) {
                    if (isRefresh)
                        listView.stopRefresh();
                    listView.setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        if (progressUtils != null)
            progressUtils.cancel();
        if (isRefresh)
            listView.stopRefresh();
        // Rolls back a failed load-more so the next attempt asks for the same page again.
        if (page > 1) {
            listView.stopLoadMore();
            --page;
        }
        // Status 1085 shows the message in a dialog; any other error appears as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
