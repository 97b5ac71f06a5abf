/*
 * Lists stock parts from the server 20 rows per page, filtered by a typed query, a scanned code or
 * filters chosen on another screen. Loading begins by fetching the stock-limit display setting.
 * That setting's success or error callback then requests page 1, so the setting is stored before
 * the first rows reach the adapter. The listener callbacks share the fields page, query, the
 * filter fields and isLoadMore. Every search resets page to 1, and load-more advances it.
 * onSuccess then either replaces the list (page 1) or appends to it (later pages).
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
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
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockPartListViewAdapter;
import com.valtario.scm.bean.StockPart;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 库存查询列表Activity
 */
public class StockListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener,
        XListView.IXListViewListener {
    /**
     * Page number sent to the server, starting at 1. onLoadMore increments it, and onError
     * decrements it again when a later page fails.
     */
    private int page = 1;
    private XListView listView;
    private StockPartListViewAdapter adapter;
    /**
     * Backing list shared with the adapter. Item clicks index into it by position.
     */
    private ArrayList<StockPart> stockParts = new ArrayList<StockPart>(); //库存数据集合
    private ClearEditText clearEditText;
    private static final int SEARCH_REQUEST = 100;
    private static final int SCAN_REQUEST = 200;
    private String query = "";
    private String goodsType = "";
    private String warehouseId = "";
    private String warehouseName;
    private String pnModel = "";
    /**
     * Sent as includeZero. The default "Y" is replaced by whatever the filter screen returns.
     */
    private String includeZero = "Y";
    /**
     * Cleared when a later page comes back empty. This stops further onLoadMore requests until a
     * non-empty response sets it back to true.
     */
    private boolean isLoadMore = true;
    /**
     * Stays -1 unless the STOCK_SHOW_LIMIT setting returns a non-empty value. It is passed to the
     * adapter on every refresh.
     */
    private int setStockNum = -1; //库存上下限显示config

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_query_activity);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.stock_query));
        ImageView btn = (ImageView) findViewById(R.id.right);
        btn.setImageResource(R.drawable.filter_btn_sel);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);

        findViewById(R.id.scann_btn).setOnClickListener(this);
        clearEditText = (ClearEditText) findViewById(R.id.filter_cet);
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each text change schedules its own reload one second later. The runnable reads the
            // field's text when it runs, not when it was posted, and restarts from page 1.
            @Override
            public void afterTextChanged(Editable s) {
                //id查询，当停止输入1秒之后，才去查数据
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        query = clearEditText.getText().toString();
                        getItem();
                    }
                };

                handler.postDelayed(r, 1000);

            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), StockDetailActivity.class);
                intent.putExtra("stockPart", (Serializable) stockParts.get(position));
                startActivity(intent);
            }
        });
        adapter = new StockPartListViewAdapter(this, stockParts, setStockNum);
        listView.setAdapter(adapter);
        // The load-more footer stays hidden until a response returns a full page of 20 rows.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);//刚开始加载的时候隐藏加载更多
        progressUtils.show();
        //获取上下限配置
        MarketAPI.getRequest(getApplication(), this, "/eidpws/system/auth/findSystemSetting", "?setKey=STOCK_SHOW_LIMIT");
    }

    /**
     * 查询库存信息
     */
    private void getItem() {
        // Builds the find query from the current fields. goodsTypeName, query and pnModel are
        // URI-encoded, while warehouseId and includeZero are appended as they are. For example,
        // page 2 with no filters gives
        // "?rows=20&page=2&warehouseId=&goodsTypeName=&query=&pnModel=&includeZero=Y".
        query = Utils.RemoveNull(query);
        StringBuffer sb = new StringBuffer(12);
        sb.append("?rows=20");
        sb.append("&page=").append(page);
        sb.append("&warehouseId=").append(warehouseId);
        sb.append("&goodsTypeName=").append(Uri.encode(goodsType));
        sb.append("&query=").append(Uri.encode(query));
        sb.append("&pnModel=").append(Uri.encode(pnModel));
        sb.append("&includeZero=").append(includeZero);

        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/find", sb.toString());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_btn_back) {
            this.finish();
        } else if (id == R.id.right) {
            // Passes the current filters so the filter screen can show them. Its result comes back
            // under SEARCH_REQUEST.
            Intent intent = new Intent(getApplicationContext(), StockQueryActivity.class);
            intent.putExtra("goodsType", goodsType);
            intent.putExtra("pnModel", pnModel);
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("warehouseName", warehouseName);
            intent.putExtra("includeZero", includeZero);
            startActivityForResult(intent, SEARCH_REQUEST);
        } else if (id == R.id.scann_btn) {
            Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
            startActivityForResult(intent, SCAN_REQUEST);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Does nothing after an empty later page, so the page counter does not keep climbing past
        // the end of the data.
        if (isLoadMore) {
            page++;
            getItem();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // A scan counts only when CaptureActivity returns result code -2. The scanned text becomes
        // the query, and warehouse and goods type are cleared. pnModel and includeZero keep their
        // previous values.
        if (requestCode == SCAN_REQUEST && -2 == resultCode) {
            query = data.getStringExtra("result");
            page = 1;
            warehouseId = "";
            goodsType = "";
            progressUtils.show();
            getItem();
            return;
        }
        // The filter result replaces all five filter fields whatever the result code, as long as
        // data is non-null, and reloads from page 1.
        if (requestCode == SEARCH_REQUEST) {
            goodsType = data.getStringExtra("goodsType");
            warehouseId = data.getStringExtra("warehouseId");
            pnModel = data.getStringExtra("pnModel");
            warehouseName = data.getStringExtra("warehouseName");
            includeZero = data.getStringExtra("includeZero");
            page = 1;
            progressUtils.show();
            getItem();
            return;
        }
    }

    @Override
    public void onSuccess(String requestCode, Object result) throws JSONException, Exception {
        if ("/eidpws/system/auth/findSystemSetting".equals(requestCode)) { //上下限配置
            if (!TextUtils.isEmpty(result.toString())) {
                // Parses the setting value as an integer. An empty result leaves setStockNum at
                // -1.
                setStockNum = Integer.parseInt(result.toString());
            }
            getItem();//这个跟获取上下限返回的结果是有前后顺序的
        } else {
            if (progressUtils != null) {
                progressUtils.cancel();
            }
            ArrayList<StockPart> list = (ArrayList<StockPart>) FastJsonUtils.getBeanList(result.toString(), StockPart.class);
            // Only later pages are fetched through load-more, so only they need the footer's
            // loading state stopped.
            if (page > 1) {
                listView.stopLoadMore();
            }
            // The footer's visibility follows the returned row count against the page size of 20.
            // With 45 matching rows, pages 1 and 2 return 20 each and keep the footer visible, and
            // page 3 returns 5 and hides it.
            if (list.size() > 0) {
                isLoadMore = true;
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                if (page == 1) {
                    stockParts.clear();
                    stockParts.addAll(list);
                    adapter.refreshAll(stockParts, setStockNum);//在刷新的时候显示区间
                } else {
                    stockParts.addAll(list);
                    adapter.refreshAll(stockParts, setStockNum);
                }
                //设置加载更多显示
                if (list.size() < 20) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
            } else {
                // An empty first page shows the info view in place of the list. An empty later
                // page keeps the existing rows and disables further loading.
                if (page == 1) {
                    stockParts.clear();
                    listView.setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else {
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onError(String requestCode, int errorNo, String error) {
        // A failed setting request still triggers the first page load, leaving setStockNum at -1.
        if ("/eidpws/system/auth/findSystemSetting".equals(requestCode)) { //上下限配置
            getItem();//这个跟获取上下限返回的结果是有前后顺序的
        }
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Rolls back the increment from onLoadMore, so the next load-more asks for the same page
        // again.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        // Error number 1085 is shown in a dialog. All other errors are shown as a toast.
        if (errorNo == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }

    }

}
