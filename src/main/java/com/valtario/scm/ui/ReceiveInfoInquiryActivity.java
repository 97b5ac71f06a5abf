/*
 * Shows a paged list of receive records, 20 rows a page, fetched from
 * "/eidpws/scm/receiveInfo/find". The keyword, date range, warehouse and vendor filters and the
 * page number are fields shared by every entry point. Clearing the search box, the keyboard search
 * action, the search button, pull to refresh, load more and returned results all set these fields
 * and then call getItem. onSuccess replaces the list when page is 1 and appends otherwise, while
 * onError rolls page back after a failed load more. Filters are edited in
 * ReceiveInfoSearchActivity, and tapping a row opens ReceiveInfoDetailActivity.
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
import com.valtario.finance.adapter.ReceiveInfoInquiryAdatper;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.ReceiveInfo;

import java.util.ArrayList;

/**
 * Function：入库清单
 */
public class ReceiveInfoInquiryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    private ArrayList<ReceiveInfo> receiveInfos = new ArrayList<ReceiveInfo>();
    private ClearEditText filterCET;
    private XListViewRefresh orderLv;
    private ReceiveInfoInquiryAdatper orderInquiryAdatper;
    /**
     * One-based page number sent with each request; onSuccess compares it with the list size to
     * decide whether more rows may exist.
     */
    private int page = 1;
    /**
     * Search keyword; getItem passes it through Utils.RemoveNull and URL-encodes it.
     */
    private String param = "";
    private String orderDate_start = "";
    private String orderDate_end = "";
    private String warehouseId = "";
    private String vendorId = "";
    /**
     * The names are not sent to the server; they are kept only to prefill the filter screen next
     * time.
     */
    private String warehouseName;
    private String vendorName;
    /**
     * Index in receiveInfos of the last tapped row, or -1 before any tap; result code 200 from the
     * detail screen edits this slot.
     */
    private int mPosition = -1;
    /**
     * Set only by onRefresh and not reset anywhere here, so after the first pull to refresh every
     * page-1 reply and every error also calls stopRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Turned off when a later page comes back empty, which makes onLoadMore do nothing until a
     * non-empty reply turns it back on.
     */
    private boolean isLoadMore = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }
    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setImageResource(R.drawable.filter_btn_sel);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        TextView title_tv = ((TextView) findViewById(R.id.title));
        title_tv.setText(getString(R.string.menu_rkqd));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.receiveInfo_hint));
        orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        orderLv.setXListViewListener(this);
        orderLv.setPullLoadEnable(true);
        orderInquiryAdatper = new ReceiveInfoInquiryAdatper(this, receiveInfos);
        orderLv.setAdapter(orderInquiryAdatper);
        // The footer stays hidden until a reply shows that a full page arrived.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        setLisener();
        progressUtils.show();
        getItem();
    }

    private void setLisener() {
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears the keyword and every filter and reloads page 1, without
                // showing the spinner.
                if (Utils.isEmpty(s.toString())) {
                    param = "";
                    orderDate_end = "";
                    orderDate_start = "";
                    warehouseId = "";
                    vendorId = "";
                    page = 1;
                    getItem();
                }
            }
        });
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search runs after one second and reads the box text only then, so edits
                    // made during the delay are included.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            param = filterCET.getText().toString();
                            page = 1;
                            getItem();
                        }

                    }, 1000);
                    // Returning true consumes the Done or Search action; other actions fall
                    // through to the default handling.
                    return true;
                }
                return false;
            }
        });
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping list position 1 gives index 0, the first record.
                mPosition = position - 1;
                // header and footer rows have no entry in the list
                if (mPosition < 0 || mPosition >= receiveInfos.size()) {
                    return;
                }
                ReceiveInfo receiveInfo = receiveInfos.get(mPosition);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ReceiveInfoDetailActivity.class);
                intent.putExtra("receiveInfo", receiveInfo);
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });

    }

    private void getItem() {
        // Cleaned before encoding so that no null is appended to the query.
        param = Utils.RemoveNull(param);
        StringBuffer url = new StringBuffer();
        // Example with page 2, keyword "abc" and no filters:
        // "?rows=20&page=2&query=abc&receiveTime_start=&receiveTime_end=&warehouseId=&vendorId=".
        // Only the keyword is encoded; dates and ids are appended as they are. The value 20 must
        // match the page * 20 check in onSuccess.
        url.append("?rows=20")
                .append("&page=").append(page)
                .append("&query=").append(Uri.encode(param))
                .append("&receiveTime_start=").append(orderDate_start)
                .append("&receiveTime_end=").append(orderDate_end)
                .append("&warehouseId=").append(warehouseId)
                .append("&vendorId=" + vendorId);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/receiveInfo/find", url.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // Sends the current filters, names included, so the filter screen opens prefilled.
                Intent intent = new Intent(getApplicationContext(), ReceiveInfoSearchActivity.class);
                intent.putExtra("receiveTime_start", orderDate_start);
                intent.putExtra("receiveTime_end", orderDate_end);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseName", warehouseName);
                intent.putExtra("vendorId", vendorId);
                intent.putExtra("vendorName", vendorName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            // The search button keeps only the keyword and drops every filter set on the filter
            // screen.
            case R.id.search_btn:
                page = 1;
                orderDate_start = "";
                orderDate_end = "";
                warehouseId = "";
                vendorId = "";
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
            default:
                break;
        }
    }


    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onError steps it back if the request fails.
        if (isLoadMore) {
            page = page + 1;
            getItem();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the no-data view while the first page reloads.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored entirely, including codes that carry no extras.
        if (data == null) {
            return;
        }
        //详情页面撤销入库后,刷新数据
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            page = 1;
            getItem();

        }

        if (requestCode == ADD_REQUEST && resultCode == 1) {
            page = 1;
            getItem();
        }
        // Every filter field is replaced from the result; the keyword is left as it was.
        if (requestCode == SEARCH_REQUEST && resultCode == 1) {
            orderDate_start = data.getStringExtra("receiveTime_start");
            orderDate_end = data.getStringExtra("receiveTime_end");
            warehouseId = data.getStringExtra("warehouseId");
            warehouseName = data.getStringExtra("warehouseName");
            vendorId = data.getStringExtra("vendorId");
            vendorName = data.getStringExtra("vendorName");
            page = 1;
            getItem();
        }
        // Result code 200 edits the tapped row in place instead of reloading; the size check keeps
        // mPosition inside the list.
        if (requestCode == DETAIL_REQUEST && resultCode == 200) {
            if (data != null && mPosition != -1 && receiveInfos.size() > mPosition) {
                String method = data.getStringExtra("type");
                // The "type" extra selects removal of the row or replacement with the returned
                // record; any other value changes nothing.
                if ("delete".equals(method)) {
                    receiveInfos.remove(mPosition);
                    orderInquiryAdatper.refresh();
                } else if ("update".equals(method)) {
                    ReceiveInfo receiveInfo = (ReceiveInfo) data.getSerializableExtra("receiveInfo");
                    receiveInfos.set(mPosition, receiveInfo);
                    orderInquiryAdatper.refresh();
                }
            }
        }


    }

    @Override
    public void onSuccess(String url, Object object) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/receiveInfo/find".equals(url)) {
            if (object != null) {
                ArrayList<ReceiveInfo> receiveInfoAdd = (ArrayList<ReceiveInfo>) FastJsonUtils.getBeanList(object.toString(), ReceiveInfo.class);
                // Ends the load-more indicator for every reply to a later page, empty or not.
                if (page > 1) {
                    orderLv.stopLoadMore();
                }
                if (receiveInfoAdd.size() > 0) {
                    isLoadMore = true;
                    orderLv.setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        // Page 1 replaces the list, so a refresh or new search never keeps rows
                        // from an earlier query.
                        receiveInfos.clear();
                        receiveInfos.addAll(receiveInfoAdd);
                    } else {
                        receiveInfos.addAll(receiveInfoAdd);
                    }
                    // The footer shows only while the list is at least page * 20 long. Example:
                    // page 2 with 35 rows gives 40 > 35, so it hides; page 1 with 20 rows gives 20
                    // > 20 false, so it shows.
                    if (page * 20 > receiveInfos.size()) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                    orderInquiryAdatper.refresh();
                } else {
                    // An empty first page swaps the list for the no-data view; an empty later page
                    // stops further loads and shows a toast, and page keeps the empty page's
                    // number.
                    if (page == 1) {
                        if (isRefresh) {
                            orderLv.stopRefresh();
                        }
                        orderLv.setVisibility(View.GONE);
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        isLoadMore = false;
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(String url, int errCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            orderLv.stopRefresh();
        }
        // Rolls back the failed page so the next load more asks for it again. Example: page 3
        // fails, page returns to 2, and the next pull requests 3.
        if (page > 1) {
            orderLv.stopLoadMore();
            page--;
        }
        // Code 1085 is shown in a dialog; every other error is shown as a toast.
        if (errCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Distinct request codes let onActivityResult tell the returning screens apart.
     */
    private static final int SEARCH_REQUEST = 100;
    private static final int DETAIL_REQUEST = 110;
    private static final int ADD_REQUEST = 200;
}
