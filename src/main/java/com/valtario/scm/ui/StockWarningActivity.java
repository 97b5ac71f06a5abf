/*
 * Lists stock-warning records with a text filter, a search button, pull-to-refresh and paged
 * loading, and opens a detail screen when a row is tapped. The typed filter, the search button and
 * onRefresh reset page to 1 before calling getItem, and onLoadMore raises it. onSuccess then
 * clears or appends stockWarningList, which the adapter was built with, and decides whether the
 * load-more footer shows. isRefresh and isLoadMore link the gesture callbacks to the response
 * handling.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valtario.common.bean.GoodsControl;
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
import com.valtario.scm.adapter.StockWarningAdatper;

import java.util.ArrayList;

import org.json.JSONException;

public class StockWarningActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {

    private StockWarningAdatper adapter;
    private XListViewRefresh listView;
    private ClearEditText filterCET;
    private ArrayList<GoodsControl> stockWarningList = new ArrayList<GoodsControl>();
    private int page = 1;
    private String param = "";
    /**
     * Set by onRefresh and never cleared in this class, so after one refresh every later page-1
     * response or error also calls stopRefresh.
     */
    private boolean isRefresh = false;
    /**
     * Stays true until a later page comes back empty, and any non-empty response restores it.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.stock_warning));
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.stock_warning_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field at the moment the delayed run fires, so each keystroke
                        // schedules a request for the then-current text.
                        param = filterCET.getText().toString();
                        page = 1;
                        getItem();
                    }
                }, 1000);
            }
        });
        listView = (XListViewRefresh) findViewById(R.id.order_lv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        adapter = new StockWarningAdatper(this, stockWarningList);
        listView.setAdapter(adapter);
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a header row, so positions are shifted by one
                GoodsControl goodsControl = stockWarningList.get(position - 1);
                Intent intent = new Intent(getApplicationContext(), StockWarningDetailActivity.class);
                // StockWarningDetailActivity reads this extra with getSerializableExtra under the
                // same key, so the two key strings must match.
                intent.putExtra("goodsControl", goodsControl);
                startActivity(intent);
            }
        });
        // This activity creates its own ProgressUtils before first use, because onClick and the
        // callbacks rely on it being non-null.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }

    /**
     * For example, filter "ab" on page 1 gives "?query=ab&rows=20&page=1" after the goodsControl
     * find path. The 20 must match the footer arithmetic in onSuccess.
     */
    private void getItem() {
        param = Utils.RemoveNull(param);
        StringBuffer sb = new StringBuffer();
        sb.append("?query=").append(Uri.encode(param)).append("&rows=")
                .append(20).append("&page=").append(page);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goodsControl/find", sb.toString());
    }


    @Override
    public void onSuccess(String url, Object json) throws JSONException {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // A null body skips all list updates, including stopLoadMore. Parsing or view errors are
        // only printed.
        if (json != null) {
            try {
                ArrayList<GoodsControl> goodsControls = (ArrayList<GoodsControl>) FastJsonUtils.getBeanList(json.toString(), GoodsControl.class);
                if (page > 1) {
                    listView.stopLoadMore();
                }
                if (goodsControls.size() > 0) {
                    isLoadMore = true;
                    listView.setVisibility(View.VISIBLE);
                    findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                    if (page == 1) {
                        if (isRefresh)
                            listView.stopRefresh();
                        stockWarningList.clear();
                        stockWarningList.addAll(goodsControls);
                    } else
                        stockWarningList.addAll(goodsControls);
                    // Compares the rows loaded so far with what full pages would hold. For
                    // example, page 2 with 35 rows gives 40 > 35, which hides the footer, while
                    // page 2 with 40 rows shows it.
                    if (page * 20 > stockWarningList.size())
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    else
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    adapter.refresh();
                } else {
                    // An empty first page swaps the list for the info view.
                    if (page == 1) {
                        if (isRefresh)
                            listView.stopRefresh();
                        listView.setVisibility(View.GONE);
                        findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        isLoadMore = false;
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    }
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh)
            listView.stopRefresh();
        // Stepping page back means the next load-more retries the page that failed.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        if (statusCode == 1085) {
            Dialog dialog = DialogFactory.newDailogObject(this, error);
            dialog.show();
        } else
            Utils.makeEventToast(getApplicationContext(), error, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // Unlike the typed filter, the search button sends the request immediately and shows
            // the progress indicator.
            case R.id.search_btn:
                page = 1;
                param = filterCET.getText().toString();
                progressUtils.show();
                getItem();
                break;
        }

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the info view so the list area can show refreshed rows after an earlier empty
        // result.
        findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            page ++;
            getItem();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
