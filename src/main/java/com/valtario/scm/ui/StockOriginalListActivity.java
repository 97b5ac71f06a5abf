/*
 * Pages stock opening-balance records from the list endpoint 20 rows at a time, filtered by the
 * text box and by a warehouse chosen on StockOriginalSearchActivity. Every load goes through
 * getData(), which builds the request from the shared page, query and warehouseId fields.
 * onSuccess either replaces the list (page 1) or appends to it, and onError rolls page back after
 * a failed load-more. Tapping a row opens StockOriginalDetailActivity. A result code of 1 from
 * either the detail or the search screen resets to page 1 and reloads.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockOriginalListViewAdapter;
import com.valtario.scm.bean.StockOriginal;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 库存期初
 */

public class StockOriginalListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, XListViewRefresh.IXListViewListener {

    /**
     * Request codes that let onActivityResult tell a return from the detail screen apart from one
     * from the warehouse filter.
     */
    private static final int DETAIL_REQUEST = 10001;
    private static final int SEARCH_REQUEST = 10002;
    /**
     * 加载的页码
     */
    private int page = 1;
    /**
     * 查询条件
     */
    private String query = "";
    /**
     * 仓库ID
     */
    private String warehouseId = "";
    /**
     * 仓库名称
     */
    private String warehouseName = "";

    private ClearEditText filterET;
    /**
     * listVew刷新控件
     */
    private XListViewRefresh listView;
    /**
     * 库存期初接收单据集合
     */
    private ArrayList<StockOriginal> mStockOriginalList = new ArrayList<>();
    /**
     * 适配器
     */
    private StockOriginalListViewAdapter mAdapter = null;
    /**
     * 当前点击的位置
     */
    private int mPosition = -1;
    /**
     * Set false when a page after the first comes back empty, which makes onLoadMore ignore
     * further pulls. Any non-empty page sets it true again.
     */
    private boolean isLoadMore = true;
    /**
     * 判断是否是下拉刷新
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        intiView();
    }

    private void intiView() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.stockoriginal_title));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        ImageView right = ((ImageView) findViewById(R.id.right));
        right.setImageResource(R.drawable.filter_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        filterET = (ClearEditText) findViewById(R.id.filter_cet);
        filterET.setHint(getString(R.string.stockoriginal_find_condition));
        filterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit schedules its own reload one second later, and earlier ones are not
                // cancelled. Every runnable reads the box when it runs, so typing "ab" quickly
                // sends two page-1 requests, both with "ab".
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        query = filterET.getText().toString();
                        getData();
                    }
                }, 1000);
            }
        });

        listView = (XListViewRefresh) findViewById(R.id.order_lv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of the list indexes, so position 1 opens element 0;
                // mPosition keeps that index.
                mPosition = position - 1;
                StockOriginal stockOriginal = mStockOriginalList.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), StockOriginalDetailActivity.class);
                intent.putExtra("stockOriginal", stockOriginal);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
        mAdapter = new StockOriginalListViewAdapter(this, mStockOriginalList);
        listView.setAdapter(mAdapter);
        // The load-more footer stays hidden until a full page of 20 arrives.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        progressUtils.show();
        getData();
    }


    /**
     * 请求数据
     */
    private void getData() {
        query = Utils.RemoveNull(query);
        // With page 2, no warehouse and query "a b", the suffix is
        // "?rows=20&page=2&warehouseId=&query=a%20b". Only the query is URL-encoded. The row count
        // 20 must match the page-size check in onSuccess.
        StringBuffer condition = new StringBuffer(10).append("?rows=").append(20)
                .append("&page=").append(page).append("&warehouseId=").append(warehouseId).append("&query=").append(Uri.encode(query));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockOriginal/list", condition.toString());
    }

    @Override
    public void onRefresh() {
        // Marks the reply as a pull-to-refresh so onSuccess or onError stops the refresh header,
        // and hides the empty-result message while reloading.
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getData();
    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            // page is raised before the request. onError lowers it again if that load fails, so
            // the next pull asks for the same page.
            page += 1;
            getData();
        }
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        ArrayList<StockOriginal> lists = (ArrayList<StockOriginal>) FastJsonUtils.getBeanList(result.toString(), StockOriginal.class);
        // For any page after the first, the load-more indicator is stopped before the result is
        // examined.
        if (page > 1) {
            listView.stopLoadMore();
        }
        if (lists.size() > 0) {
            isLoadMore = true;
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.info).setVisibility(View.GONE);
            // Page 1 clears and refills the same list object the adapter holds; later pages append
            // to it.
            if (page == 1) {
                if (isRefresh) {
                    listView.stopRefresh();
                }
                mStockOriginalList.clear();
                mStockOriginalList.addAll(lists);
                mAdapter.notifyDataSetChanged();
            } else {
                mStockOriginalList.addAll(lists);
                mAdapter.notifyDataSetChanged();
            }
            // A short page marks the end. With 45 records, pages 1 and 2 bring 20 each and show
            // the footer, and page 3 brings 5 and hides it. With exactly 40, page 3 comes back
            // empty and takes the branch below.
            if (lists.size() < 20) {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            } else {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
            }
        } else {
            // An empty first page clears the data and shows the info view in place of the list. An
            // empty later page only stops further load-more and reports that there is no more
            // data.
            if (page == 1) {
                if (isRefresh) {
                    listView.stopRefresh();
                }
                mStockOriginalList.clear();
                listView.setVisibility(View.GONE);
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            } else {
                isLoadMore = false;
                Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
            }
            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (page == 1) {
            if (isRefresh) {
                listView.stopRefresh();
            }
        }
        // A failed load-more undoes the page increment made in onLoadMore.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The detail screen returns 1 only after a server save or a local store, so the list
        // reloads from page 1 to show the new state.
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            getData();
        } else if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            // The warehouse from the search screen replaces the current filter, while the typed
            // query is kept.
            warehouseId = intent.getStringExtra("warehouseId");
            warehouseName = intent.getStringExtra("warehouseName");
            page = 1;
            if (progressUtils == null) {
                progressUtils = new ProgressUtils(this);
            }
            progressUtils.show();
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // Passes the current warehouse so the search screen opens pre-filled.
                Intent intent = new Intent(getApplicationContext(), StockOriginalSearchActivity.class);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
        }

    }
}
