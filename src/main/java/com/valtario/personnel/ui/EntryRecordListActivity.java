/*
 * Shows a paged list of HR entry records, fetched 20 at a time from the find endpoint or, when the
 * screen is opened with isAudit, from the getAuditTask endpoint. getItem builds the query from the
 * shared page, free-text and filter fields. Search, pull-to-refresh, clearing the text box and
 * results from the filter and detail screens reset page to 1, while load-more increments it.
 * onSuccess parses the response into HrEntry beans, replacing groupList on page 1 and appending on
 * later pages, and onError rolls page back so a failed load-more can be retried. Filters travel to
 * and from EntryRecordListSearchActivity as intent extras.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.net.Uri;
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
import com.valtario.personnel.bean.HrEntry;

import java.util.ArrayList;

import org.json.JSONException;

public class EntryRecordListActivity extends BaseActivity implements XListViewRefresh.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    private XListViewRefresh listView;
    /**
     * Backing list shared with listViewAdapter. It is cleared and refilled by page-1 responses,
     * appended to by later pages, and indexed by the item click handler.
     */
    private ArrayList<Object> groupList = new ArrayList<Object>();

    private ListViewAdapter listViewAdapter;
    /**
     * 1-based page sent to the server. onSuccess and onError read it to choose between replacing
     * and appending rows and to decide whether load-more must be stopped.
     */
    private int page = 1;
    private ClearEditText filterCET;
    private String param = "";
    private static final int SEARCH_REQUEST = 100;
    private static final int DETAIL_REQUEST = 110;
    private static final int ADD_REQUEST = 120;
    /**
     * Index into groupList of the last tapped row, -1 until a row is tapped.
     */
    private int mPosition = -1;

    /**
     * Once pull-to-refresh sets this, page-1 responses and errors call stopRefresh on the list.
     */
    private boolean isRefresh = false;
    /**
     * Filter values chosen on the search screen. Each is sent with every request and handed back
     * to that screen so it opens prefilled; orgName is only passed to that screen, never sent in
     * the query.
     */
    private String applicationDate = "";
    private String position = "";
    private String cardId = "";
    private String orgId = "";
    private String orgName = "";

    private boolean isAudit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        // isAudit picks the endpoint in getItem and the title, and it is forwarded to the detail
        // screen.
        isAudit = getIntent().getBooleanExtra("isAudit", false);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.entryrecord));
        ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setImageResource(R.drawable.filter_btn_sel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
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
                // Only an emptied box triggers a reload, which restores the unfiltered first page;
                // typed text is not queried until the search button is pressed.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    page = 1;
                    getItem();
                }
            }
        });
        listView = (XListViewRefresh) findViewById(R.id.order_lv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listViewAdapter = new ListViewAdapter(this, groupList, "EntryRecordListActivity", R.layout.personnel_entry_record_item);
        listView.setAdapter(listViewAdapter);
        // The footer starts hidden and is shown only once onSuccess sees a full page, so load-more
        // is not offered before data exists.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's header row takes position 0
                mPosition = position - 1;
                HrEntry hrEntry = (HrEntry) groupList.get(mPosition);
                Intent intent = new Intent(getApplicationContext(), EntryRecordDetailActivity.class);
                intent.putExtra("HrEntry", hrEntry);
                if (isAudit) {
                    intent.putExtra("isAudit", true);
                }
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });

        if (isAudit) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.entry_approve));
        }


        // progressUtils comes from BaseActivity. The spinner is shown for the first load and for
        // button searches, and onSuccess or onError cancels it.
        progressUtils.show();
        getItem();

    }

    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer params = new StringBuffer();
        // rows=20 must match the 20 that onSuccess uses to decide whether another page may exist.
        // Only the free-text query is URL-encoded; the filter values are appended as they are.
        params.append("?rows=").append(20);
        params.append("&page=").append(page);
        params.append("&query=").append(Uri.encode(param));
        params.append("&applicationDate=").append(applicationDate);
        params.append("&position=").append(position);
        params.append("&cardId=").append(cardId);
        params.append("&orgId=").append(orgId);
        if (isAudit) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/hrEntry/getAuditTask", params.toString());
        } else {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/hrEntry/find", params.toString());
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn:
                page = 1;
                // The box is read at click time, and page is reset so the results replace the list
                // rather than append to it.
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            case R.id.right:
                // The current filters are passed so the search screen opens with them filled in.
                intent = new Intent(getApplicationContext(), EntryRecordListSearchActivity.class);
                intent.putExtra("applicationDate", applicationDate);
                intent.putExtra("position", position);
                intent.putExtra("cardId", cardId);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.right1:
                startActivityForResult(new Intent(getApplicationContext(), EntryApplicationActivity.class), ADD_REQUEST);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without a result intent, for example by going back, changes nothing
        // here, and the list is not reloaded.
        if (data == null) {
            return;
        }
        // Result code 1 is what EntryRecordListSearchActivity sets on confirm. All five filters
        // are replaced, with empty strings if the user cleared the form.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            applicationDate = data.getStringExtra("applicationDate");
            position = data.getStringExtra("position");
            cardId = data.getStringExtra("cardId");
            orgId = data.getStringExtra("orgId");
            orgName = data.getStringExtra("orgName");
            page = 1;
            getItem();
        } else if (requestCode == ADD_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        } else if (requestCode == DETAIL_REQUEST) {
            page = 1;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        this.page = 1;
        // The empty-state view is hidden before reloading; onSuccess shows it again if page 1
        // comes back empty.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and onError steps it back if the request fails.
        this.page++;
        getItem();
    }

    @Override
    public void onSuccess(String methodName, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        boolean isOrder = "/eidpws/hr/hrEntry/find".equals(methodName);
        if ("/eidpws/hr/hrEntry/getAuditTask".equals(methodName) | isOrder && object != null) {

            // The response text is parsed into HrEntry beans and held as Objects so they fit
            // groupList.
            ArrayList<Object> list = (ArrayList) FastJsonUtils.getBeanList(object.toString(), HrEntry.class);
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
                // Holding fewer than page*20 rows means the last page was short, so no more pages
                // are offered. Example: page 2 with 35 rows gives 40 > 35, so the footer is
                // hidden; page 1 with exactly 20 rows gives 20 > 20, which is false, so the footer
                // is shown.
                if (page * 20 > groupList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
                listViewAdapter.refresh(groupList);
            } else {
                // An empty first page swaps the list for the info view. An empty later page keeps
                // the current rows and only shows a toast.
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
    public void onError(String methodName, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            listView.stopRefresh();
        }
        // Undoes onLoadMore's increment so the next load-more asks for the same page again; for
        // example, a failed page 3 leaves page at 2.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        // Status 1085 gets a dialog built from the error text; every other status gets a toast.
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
