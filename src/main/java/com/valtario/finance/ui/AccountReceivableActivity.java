/*
 * Shows a paged list of customer receipt records from the finance receive endpoint, fetched twenty
 * rows per request and filtered by customer id and a date range. onCreate sets up the screen, sets
 * the dates to the last week up to today, and asks for page one. Scrolling to the end calls
 * onLoadMore for the next page, and a result from the filter screen resets to page one. The
 * response handlers share page and isLoadMore with those callers: page one replaces rows, later
 * pages append, and a failed later page rolls page back.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.AccountAdapter;
import com.valtario.common.bean.CustomerFinance;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 所有往来帐
 */
public class AccountReceivableActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, XListView.IXListViewListener {

    /**
     * Request code for the filter screen, checked in onActivityResult.
     */
    private static final int SEARCH_REQUEST = 100;
    private AccountAdapter adapter;
    private XListView listView;
    /**
     * Page sent to the server, starting at 1; it is raised before each load-more and reset on a
     * new filter.
     */
    private int page = 1;
    /**
     * Rows held by the adapter; they are changed in place and followed by notifyDataSetChanged.
     */
    private List<CustomerFinance> receivableList = new ArrayList<CustomerFinance>();
    /**
     * Set to false only by an empty later page, and set back to true by any non-empty response.
     */
    private boolean isLoadMore = true;
    /**
     * Starts as "" rather than null, and the empty string is still passed on, which keeps the
     * filter screen in customer mode.
     */
    private String customerId = "";
    private String dateStart = "";
    private String dateEnd = "";
    private String customerName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_query_activity);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.account_receivable));
        findViewById(R.id.ll).setVisibility(View.GONE);
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setImageResource(R.drawable.filter_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        adapter = new AccountAdapter(receivableList, getApplicationContext(),"receive");
        listView.setAdapter(adapter);
        // Hidden until a full page of 20 rows arrives.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        progressUtils.show();
        dateStart = Utils.getLastWeek();
        dateEnd = Utils.getCurrentDate();
        getItem();
    }

    private void getItem() {
        StringBuffer sb = new StringBuffer(10);
        // The row count 20 must match the threshold in onSuccess. Example: the first load with no
        // customer sends ?rows=20&page=1&customerId=&dateStart=…&dateEnd=….
        sb.append("?rows=20&page=").append(page).append("&customerId=").append(customerId)
                .append("&dateStart=").append(dateStart)
                .append("&dateEnd=").append(dateEnd);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/finance/financeReceive/findCustomerFinance", sb.toString());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                Intent queryIntent = new Intent(getApplicationContext(), AccountQueryActivity.class);
                queryIntent.putExtra("dateStart",dateStart);
                queryIntent.putExtra("dateEnd",dateEnd);
                // Sends the customer pair, so the filter screen's picker and save work on
                // customers.
                queryIntent.putExtra("customerId",customerId);
                queryIntent.putExtra("customerName",customerName);
                startActivityForResult(queryIntent, SEARCH_REQUEST);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances before the request; onError sets the page back if the request fails.
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A filter screen closed with back returns no intent, so the filters and list stay as they
        // were.
        if (intent == null) {
            return;
        }


        // Any intent for this request replaces the four filters whatever its result code, and the
        // query restarts at page one.
        if (requestCode == SEARCH_REQUEST) {
            customerId = intent.getStringExtra("customerId");
            customerName = intent.getStringExtra("customerName");
            dateStart = intent.getStringExtra("dateStart");
            dateEnd = intent.getStringExtra("dateEnd");
            page = 1;
            progressUtils.show();
            getItem();

        }


    }


    @Override
    public void onSuccess(String url, Object response) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        ArrayList<CustomerFinance> newList = (ArrayList<CustomerFinance>) FastJsonUtils.getBeanList(response.toString(), CustomerFinance.class);
        // Only load-more requests leave the footer loading, so only those are stopped here.
        if (page > 1)
            listView.stopLoadMore();
        if (newList.size() > 0) {
            isLoadMore = true;
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.info).setVisibility(View.GONE);
            // Page one clears the old rows first, for instance after a filter change; later pages
            // are added after the existing rows.
            if (page == 1) {
                receivableList.clear();
                receivableList.addAll(newList);
                adapter.notifyDataSetChanged();
            } else {
                receivableList.addAll(newList);
                adapter.notifyDataSetChanged();
            }
            // With 20 rows per request, 7 rows means the last page has arrived and the footer is
            // hidden; 20 rows keeps it visible.
            if (newList.size() < 20) {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            } else {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
            }
        } else {
            // An empty first page swaps the list for the info view; an empty later page stops
            // further load-more and shows the no-more-data toast.
            if (page == 1) {
                receivableList.clear();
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
    public void onError(String url, int errorCode, String responseString) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Undoes the load-more increment so the next attempt asks for the same page, for example 4
        // back to 3.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        // Error 1085 shows the server message in a dialog, and any other code shows it as a toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, responseString).show();
        } else
            Utils.makeEventToast(getApplicationContext(), responseString, false);

    }
}
