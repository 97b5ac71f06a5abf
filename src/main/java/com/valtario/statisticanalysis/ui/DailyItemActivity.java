/*
 * Shows a paged, searchable list of sales orders, filtered by the status and extra query
 * parameters passed in through the Intent, and opens an order's detail screen for editing.
 * initView reads the extras, wires up search, pull-to-refresh and load-more, then makes the first
 * getData call. Every request goes to the listOrder endpoint, and its reply comes back through
 * onSuccess or onError. The fields page, param and isRefresh are shared between these triggers and
 * callbacks, so each trigger sets them before calling getData. When the detail screen returns,
 * onActivityResult edits salesOrderList at the row saved in mPosition instead of reloading.
 */
package com.valtario.statisticanalysis.ui;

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
import com.valtario.scm.adapter.OrderInquiryAdatper;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.ui.OrderDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 【单品日报】-界面
 */
public class DailyItemActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {

    private XListViewRefresh orderLv;

    private OrderInquiryAdatper orderInquiryAdatper;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same object.
     */
    private ArrayList<SalesOrder> salesOrderList = new ArrayList<>();
    private String param = "";//搜索关键字
    private boolean isRefresh = false;
    /**
     * 1-based page index sent as page=; each page asks for 10 rows (rows=10).
     */
    private int page = 1;
    private static final int DETAIL_REQUEST = 110;
    /**
     * Set on each row click to position minus one and read back in onActivityResult, so it is an
     * index into salesOrderList; it stays -1 until a row is clicked.
     */
    private int mPosition = -1;//被修改的条目位置


    private ClearEditText filterCET;
    /**
     * statusId and params come from the Intent and are sent with every request; title only labels
     * the header.
     */
    private String statusId, params, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        statusId = getIntent().getStringExtra("statusId");
        params = getIntent().getStringExtra("params");
        title = getIntent().getStringExtra("title");
        ImageView backImg = (ImageView) findViewById(R.id.nav_btn_back);
        backImg.setImageResource(R.drawable.nav_back_btn_sel);
        backImg.setOnClickListener(this);


        TextView title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText(title);
        findViewById(R.id.search_btn).setOnClickListener(this);

        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box triggers a reload: clearing the filter brings back the
                // unfiltered first page, while typing waits for the search button.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    page = 1;
                    getData();
                }
            }
        });

        orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new OrderInquiryAdatper(this, salesOrderList);
        orderLv.setAdapter(orderInquiryAdatper);
        // The load-more footer starts hidden, and onSuccess shows it only once a full page has
        // arrived.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions are one above their salesOrderList index, so position 1 maps
                // to element 0.
                mPosition = position - 1;
                SalesOrder salesOrder = salesOrderList.get(position - 1);
                Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
                // Only the statusId value "98" adds isRefund; any other value leaves that extra
                // out.
                if ("98".equals(getIntent().getStringExtra("statusId"))) {
                    intent.putExtra("isRefund", true);
                }
                intent.putExtra("from_activity", "DailyItemActivity");
                intent.putExtra("salesOrder", salesOrder);
                // The detail screen's answer comes back in onActivityResult under DETAIL_REQUEST.
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
        progressUtils.show();
        getData();
    }

    private void getData() {
        // param goes through Utils.RemoveNull first, and only param is URL-encoded; params and
        // statusId are appended as given.
        param = Utils.RemoveNull(param);
        StringBuffer s = new StringBuffer(7);
        // Example: with params "?a=1", statusId "3", page 2 and param "tv", the query is
        // "?a=1&statusId=3&rows=10&page=2&query=tv".
        s.append(params).append("&statusId=").append(statusId).append("&rows=10&page=").append(page).append("&query=")
                .append(Uri.encode(param));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/listOrder", s.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn:// 搜索框中的搜索按钮
                // A search always restarts at page 1 with the box's current text.
                param = filterCET.getText().toString();
                page = 1;
                progressUtils.show();
                getData();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // isRefresh tells onSuccess and onError to call stopRefresh on the list.
        isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getData();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request; onError lowers it again on failure, so the same page
        // is retried next time.
        page++;
        getData();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/salesOrderPart/listOrder".equals(url)) {
            if (object != null) {
                ArrayList<SalesOrder> list = (ArrayList<SalesOrder>) FastJsonUtils.getBeanList(object.toString(),
                        SalesOrder.class);
                // Any page past the first came from load-more, so its footer spinner is stopped
                // whatever the result.
                if (page > 1) {
                    orderLv.stopLoadMore();
                }
                if (list.size() > 0) {
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        // Page 1 replaces the list; later pages append to it.
                        salesOrderList.clear();
                        salesOrderList.addAll(list);
                    } else {
                        salesOrderList.addAll(list);
                    }
                    // The footer stays only while the running total fills every page asked for:
                    // after page 2 with 15 rows, 20 > 15 hides it; with 20 rows it stays.
                    if (page * 10 > salesOrderList.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    orderInquiryAdatper.refresh();
                } else {
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        orderLv.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page keeps the rows already shown and only reports that
                        // there is no more data.
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(String url, int error, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        if (page > 1) {
            orderLv.stopLoadMore();
            // Undo the increment from onLoadMore so the failed page is requested again.
            page--;
        }
        // Error code 1085 gets a modal dialog; any other failure gets a toast with the server
        // message.
        if (error == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a detail screen that returns result code 200 changes the list, and its type extra
        // says how.
        if (requestCode == DETAIL_REQUEST && resultCode == 200) {
            String type = data.getStringExtra("type");
            if ("delete".equals(type)) {
                //如果是删除操作
                salesOrderList.remove(mPosition);
                orderInquiryAdatper.refresh();
            } else if ("update".equals(type)) {
                //如果是更新状态操作
                SalesOrder salesOrder = (SalesOrder) data.getSerializableExtra("salesOrder");
                // The returned order replaces the clicked row at mPosition.
                salesOrderList.set(mPosition, salesOrder);
                orderInquiryAdatper.refresh();
            }
        }
    }
}
