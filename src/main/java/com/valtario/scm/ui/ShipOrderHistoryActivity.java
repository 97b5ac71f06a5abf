/*
 * Shows shipped orders twenty at a time from the shipOrder/find endpoint, with a free-text query,
 * filters chosen on a separate search screen, pull-to-refresh and load-more. Every path that
 * changes what is shown sets page and then calls getItem, which builds the query string from the
 * shared filter fields. onSuccess replaces shipOrders when page is 1 and appends to it otherwise,
 * while onError steps page back after a failed load-more. Tapping a row opens the detail screen,
 * whose result either reloads the first page or edits the cached row at mPosition in place.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.valtario.scm.adapter.ShipOrderHistoryAdatper;
import com.valtario.scm.bean.ShipOrder;

import java.util.ArrayList;

/**
 * 出库记录
 */
public class ShipOrderHistoryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {

    /**
     * Request codes that onActivityResult uses to tell the filter, detail and new-order screens
     * apart.
     */
    private static final int SEARCH_REQUEST = 100;
    private static final int DETAIL_REQUEST = 110;
    private static final int ADD_REQUEST = 200;

    private ShipOrderHistoryAdatper orderInquiryAdatper;

    private XListViewRefresh orderLv;

    /**
     * 1-based page number sent to the server; each page holds 20 rows, the size written into both
     * getItem and onSuccess.
     */
    private int page = 1;

    /**
     * 模糊查询
     */
    private String param = "";
    private String statusId = "";
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String orderTypeId = "";
    private String warehouseId = "";
    /**
     * Index in shipOrders of the row last opened in the detail screen, -1 until a row is tapped;
     * onActivityResult edits that row.
     */
    private int mPosition = -1;

   private ClearEditText filterCET;
    /**
     * Backs the adapter; it is cleared and refilled, or appended to, in place, so the adapter
     * keeps working on the same list.
     */
    private ArrayList<ShipOrder> shipOrders = new ArrayList<>();
    /***
     * 下拉刷新和到底自动加载
     */
    private boolean isRefresh = false;
    /**
     * Cleared when a later page comes back empty, which stops onLoadMore from requesting further
     * pages; any non-empty page sets it again.
     */
    private boolean isLoadMore = true;
    private String statusName;
    private String orderTypeName;
    private String warehouseName ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }
    /***
     * 加载页面控件
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView rightIV = findViewById(R.id.right);
        rightIV.setImageResource(R.drawable.filter_btn_sel);
        rightIV.setVisibility(View.VISIBLE);
        rightIV.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.ship_history));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.purchaseOrder_hintstr));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box resets the query and the date, status and type filters and
                // reloads page 1; warehouseId and the stored names are kept.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    orderDate_end="";
                    orderDate_start="";
                    statusId="";
                    orderTypeId="";
                    page = 1;
                    getItem();
                }
            }
        });
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The search runs one second after the search or done key and reads the box's
                    // text only then, so any edit made during that second is what gets sent.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            param = filterCET.getText().toString();
                            page = 1;
                            getItem();
                        }
                    }, 1000);
                    return true;
                }
                return false;
            }
        });
        orderLv = findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        // Load-more is enabled, but its footer stays hidden until onSuccess sees a full page.
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new ShipOrderHistoryAdatper(this,shipOrders);
        orderLv.setAdapter(orderInquiryAdatper);
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions are one higher than shipOrders indexes, so position 1 opens
                // shipOrders[0].
                mPosition=position-1;
                ShipOrder shipOrder = shipOrders.get(mPosition);
                Intent o = new Intent();
                o.setClass(getApplicationContext(), ShipOrderHistoryDetailActivity.class);
                o.putExtra("shipOrder", shipOrder);
                startActivityForResult(o, DETAIL_REQUEST);
            }
        });
        // The progress dialog shown here is cancelled by onSuccess or onError.
        progressUtils.show();
        getItem();
    }
    /**
     * 获取销售出库单信息
     */
    private void getItem() {
        // Utils.RemoveNull is applied to param, which is then URL-encoded. The filter values are
        // appended as they stand.
        param = Utils.RemoveNull(param);
        StringBuffer uri = new StringBuffer();
        // For page 3 and query "a b" this starts ?rows=20&page=3&query=a%20b, followed by each
        // filter name with its current value, empty when unset.
        uri.append("?rows=20&page=").append(page).append("&query=").append(Uri.encode(param))
                .append("&statusId=").append(statusId)
                .append("&orderDate_start=").append(orderDate_start)
                .append("&orderDate_end=").append(orderDate_end)
                .append("&orderTypeId=").append(orderTypeId)
                .append("&warehouseId=").append(warehouseId);
        // onSuccess handles only replies whose action equals this path.
        MarketAPI.getRequest(getApplicationContext(), ShipOrderHistoryActivity.this, "/eidpws/scm/shipOrder/find",uri.toString());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                finish();
                break;
            case R.id.right://筛选条件
                // The current filters, names included, go to the search screen; onActivityResult
                // reads them back under the same keys when it returns result code 1.
                Intent intent = new Intent(getApplicationContext(), OutboundOrderSearchActivity.class);
                intent.putExtra("startDate",orderDate_start);
                intent.putExtra("endDate",orderDate_end);
                intent.putExtra("statusId",statusId);
                intent.putExtra("statusName",statusName);
                intent.putExtra("orderTypeId",orderTypeId);
                intent.putExtra("orderTypeName",orderTypeName);
                intent.putExtra("warehouseId",warehouseId);
                intent.putExtra("warehouseName",warehouseName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.right1://新建
                Intent addPurchase = new Intent(getApplicationContext(), AddPurchaseOrderActivity.class);
                startActivityForResult(addPurchase, ADD_REQUEST);
                break;
            case R.id.search_btn:
                // Unlike the keyboard action, the button reads the box at once and shows the
                // progress dialog.
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
            default:
                break;
        }
    }
    @Override
    public void onLoadMore() {
        // page is advanced before the request; onError steps it back if the request fails, so the
        // next load-more asks for the same page again.
        if (isLoadMore) {
            page++;
            getItem();
        }
    }
    @Override
    public void onRefresh() {
        // isRefresh lets onSuccess and onError stop the pull-to-refresh animation; it stays set
        // after the first pull.
        this.isRefresh = true;
        page = 1;
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two reloads run before the null-data check, so a result code of 1 reloads the list
        // even without an Intent. The page number is reset to 1.
        if(requestCode ==ADD_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        if(requestCode ==DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        if (data == null) {
            return;
        }
        // Adopts the filters chosen on the search screen and reloads from page 1; the free-text
        // param is kept.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            orderDate_start=data.getStringExtra("startDate");
            orderDate_end=data.getStringExtra("endDate");
            statusId=data.getStringExtra("statusId");
            statusName=data.getStringExtra("statusName");
            orderTypeId=data.getStringExtra("orderTypeId");
            orderTypeName=data.getStringExtra("orderTypeName");
            warehouseId=data.getStringExtra("warehouseId");
            warehouseName=data.getStringExtra("warehouseName");
            page = 1;
            getItem();
        }

        // Result code 200 edits the cached row instead of reloading: type delete removes row
        // mPosition, and type update replaces it with the returned order. The size check skips a
        // position past the end of the list.
        if(requestCode ==DETAIL_REQUEST && resultCode == 200
                && data != null && mPosition!=-1
                && shipOrders.size()>mPosition) {
            String type = data.getStringExtra("type");
            if("delete".equals(type)) {
                shipOrders.remove(mPosition);
                orderInquiryAdatper.refresh();
            } else if("update".equals(type)) {
                ShipOrder shipOrder = (ShipOrder) data.getSerializableExtra("shipOrder");
                shipOrders.set(mPosition,shipOrder);
                orderInquiryAdatper.refresh();
            }
        }
    }
    /**
     * 请求成功回调函数，可以分别进行操作
     */
    @Override
    public void onSuccess(String action, Object resultObj) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        /***
         * 出库单列表数据
         */
        if ("/eidpws/scm/shipOrder/find".equals(action) && resultObj!=null) {
            // The whole reply is parsed as a ShipOrder array.
            ArrayList<ShipOrder> pageShipOrders = (ArrayList<ShipOrder>) FastJsonUtils.getBeanList(resultObj.toString(), ShipOrder.class);
            if (page > 1) {
                orderLv.stopLoadMore();
            }
            if (pageShipOrders.size() > 0) {
                isLoadMore=true;
                orderLv.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                // Page 1 replaces the list and later pages append to it.
                if(page==1){
                    if (isRefresh) {
                        orderLv.stopRefresh();
                    }
                    shipOrders.clear();
                    shipOrders.addAll(pageShipOrders);
                } else {
                    shipOrders.addAll(pageShipOrders);
                }
                // The footer shows only when the list holds at least page*20 rows, that is, when
                // every page so far was full. After page 2 with 35 rows, 40 > 35 hides it, while
                // 20 rows on page 1 keep it visible.
                if(page * 20>shipOrders.size()){
                    findViewById(R.id.xlistview_footer_content).setVisibility(
                            View.GONE);
                }else{
                    findViewById(R.id.xlistview_footer_content).setVisibility(
                            View.VISIBLE);
                }
                orderInquiryAdatper.refresh();
            } else {
                // An empty first page hides the list and shows the info view; an empty later page
                // keeps the rows and turns load-more off.
                if (page == 1) {
                    if (isRefresh) {
                        orderLv.stopRefresh();
                    }
                    orderLv.setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else {
                    isLoadMore=false;
                    Utils.makeEventToast(getApplicationContext(),
                            getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(
                        View.GONE);
            }
        }
    }

    @Override
    public void onError(String action, int errorCode, String errorMessage) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        // A failed load-more undoes the page++ from onLoadMore, so the next load-more requests the
        // same page.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Error code 1085 gets a dialog and any other code a toast.
        if(errorCode==1085){
            DialogFactory.newDailogObject(this, errorMessage).show();
        }else{
            Utils.makeEventToast(getApplicationContext(), errorMessage, false);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
