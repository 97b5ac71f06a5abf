/*
 * Lists employee records in pages of 20 fetched from /eidpws/system/user/findAllRecord, with an
 * optional search term. getItem builds the query from the shared page and param fields; onSuccess
 * replaces the list on page 1 or appends on later pages, and onError steps page back after a
 * failed load-more. Pull-to-refresh, the search button and clearing the search box reset page to
 * 1, and load-more increments it before requesting. Tapping a row opens
 * PersonnelRecordDetailActivity, and a result that carries data reloads page 1.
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
import com.valtario.personnel.bean.Emp;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 人员档案记录
 */
public class PersonnelRecordListActivity extends BaseActivity implements XListViewRefresh.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private XListViewRefresh listView;
    /**
     * Holds the Emp objects shown by listViewAdapter; onSuccess clears it or appends to it, and
     * row clicks index into it.
     */
    private ArrayList<Object> groupList = new ArrayList<Object>();
    private ListViewAdapter listViewAdapter;
    /**
     * 1-based page number, shared by getItem, the response handlers and the footer calculation.
     */
    private int page = 1;
    private ClearEditText filterCET;
    private String param = "";
    /**
     * 0X6e is 110, the request code used when opening the detail screen.
     */
    private static final int DETAIL_REQUEST = 0X6e;
    private int mPosition = -1;
    /**
     * Set by onRefresh and never cleared here, so once a pull-refresh has happened, every later
     * page-1 response also calls stopRefresh.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        ((ImageView) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.personnel));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.personnel_search_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing does not search; only when the box becomes empty does it reload the
                // unfiltered first page.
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
        listViewAdapter = new ListViewAdapter(this, groupList, "PersonnelRecordListActivity", R.layout.personnel_entry_record_item);
        listView.setAdapter(listViewAdapter);
        // The load-more footer stays hidden until a response fills a whole page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Data rows start at list position 1, so subtracting one indexes groupList.
                mPosition = position - 1;
                Emp emp = (Emp) groupList.get(mPosition);
                Intent intent = new Intent(getApplicationContext(), PersonnelRecordDetailActivity.class);
                intent.putExtra("Emp", emp);
                startActivityForResult(intent, DETAIL_REQUEST);
            }

        });
        progressUtils.show();
        getItem();

    }

    /**
     * 获取人员信息
     */
    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        // For page 2 and search "li" the query is "?rows=20&page=2&search=li"; the 20 here must
        // match the 20 used in onSuccess's footer check.
        sb.append("?rows=").append(20).append("&page=").append(page).append("&search=").append(param);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/findAllRecord", sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn:
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that returns without a data intent does not trigger a reload.
        if (data == null) {
            return;
        }

        if (requestCode == DETAIL_REQUEST) {
            page = 1;
            getItem();

        }
    }


    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/system/user/findAllRecord".equals(url)) {

            if (result != null) {
                System.out.println("===" + result);
                // The response text is parsed into Emp beans; a null result skips all list and
                // footer updates, leaving only the progress dialog dismissed.
                ArrayList list = (ArrayList) FastJsonUtils.getBeanList(result.toString(), Emp.class);
                if (page > 1) {
                    listView.stopLoadMore();
                }
                if (list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    // Page 1 replaces the list, which also covers search and refresh; later pages
                    // append.
                    if (page == 1) {
                        if (isRefresh) {
                            listView.stopRefresh();
                        }
                        groupList.clear();
                        groupList.addAll(list);
                    } else {
                        groupList.addAll(list);
                    }
                    // The footer shows only when the loaded count reaches page*20: page 1 with 20
                    // rows shows it (20 > 20 is false), and page 2 with 35 rows hides it (40 >
                    // 35).
                    if (page * 20 > groupList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    listViewAdapter.refresh(groupList);
                } else {
                    // An empty first page swaps the list for the info view, while an empty later
                    // page only shows a no-more-data toast.
                    if (page == 1) {
                        if (isRefresh) {
                            listView.stopRefresh();
                        }
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            listView.stopRefresh();
        }
        // A failed load-more rolls page back, so a failure on page 3 leaves page at 2 and the next
        // load-more asks for page 3 again.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        // Status 1085 shows the error in a dialog; every other status shows a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(PersonnelRecordListActivity.this, error).show();

        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and onError undoes this if the request fails.
        page++;
        getItem();
    }
}
