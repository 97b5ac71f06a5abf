/*
 * Shows a searchable, paged list of stock trades for the record whose id arrives in the launching
 * intent. getItem builds each request from the shared fields page, query and type, and MarketAPI
 * answers through onSuccess or onError. onSuccess replaces stockParts on page 1 and appends to it
 * on later pages. The inner adapter holds the same list object, so notifyDataSetChanged is enough
 * to redraw the rows. The delayed text watcher and onLoadMore only change page or query and then
 * call getItem, so they share state with the response callbacks.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.valtario.scm.bean.StockTrade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StockTradeListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, XListView.IXListViewListener {

    private XListView listView;
    /**
     * One-based page number: reset to 1 by a search, raised by onLoadMore, and lowered again in
     * onError when a later page fails.
     */
    private int page = 1;
    /**
     * The adapter is given this same list instance, so every clear or addAll here becomes visible
     * after notifyDataSetChanged.
     */
    private ArrayList<StockTrade> stockParts = new ArrayList<StockTrade>();
    private StockTradeListViewAdapter adapter;
    private ClearEditText clearEditText;
    private String query ="";
    /**
     * Cleared when a page after the first comes back empty, which stops onLoadMore. Any non-empty
     * response sets it again.
     */
    private boolean isLoadMore = true;
    /**
     * Selects the request path in getItem. Only the exact value "partnerStock" picks the partner
     * path.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_query_activity);
        // A missing extra leaves type null, and getItem then falls back to the stockPart path
        // because the equals check runs on the literal.
        type = getIntent().getStringExtra("type");

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.stockTrade));
        findViewById(R.id.scann_btn).setVisibility(View.GONE);
        clearEditText = (ClearEditText) findViewById(R.id.filter_cet);
        clearEditText.setHint(getString(R.string.stockTrade_hint));
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change posts its own run one second later. Each run reads the field's
                // current text instead of s, so several quick edits each send a request for
                // whatever text is there when they fire.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        query = clearEditText.getText().toString();
                        getItem();
                    }
                }, 1000);
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        adapter = new StockTradeListViewAdapter(this, stockParts);
        listView.setAdapter(adapter);
        // The footer stays hidden until onSuccess receives a full page of 20 rows.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        // The progress indicator is shown only for this first load. Both onSuccess and onError
        // cancel it.
        progressUtils.show();
        getItem();
    }

    /**
     * Builds the path suffix from the intent id, page and encoded query. For example, id A1, page
     * 2 and query "x y" give "A1/find?rows=20&page=2&query=x%20y". The rows=20 here must match the
     * page-size check in onSuccess.
     */
    private void getItem(){
        String id = getIntent().getStringExtra("id");
        query = Utils.RemoveNull(query);
        StringBuffer parma = new StringBuffer(6);
        parma.append(id);
        parma.append("/find?rows=20&page=");
        parma.append(page);
        parma.append("&query=");
        parma.append(Uri.encode(query));
        if("partnerStock".equals(type)){
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/partner/stock/", parma.toString());
        }else {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/", parma.toString());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
        }

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Does nothing once isLoadMore is false, so scrolling past an empty last page sends no further
     * requests until a non-empty response arrives.
     */
    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            page++;
            getItem();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String url, Object json) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        ArrayList<StockTrade> orders = (ArrayList<StockTrade>) FastJsonUtils.getBeanList(json.toString(), StockTrade.class);
        // Only later pages come from a load-more gesture, so only they need the footer spinner
        // stopped.
        if (page > 1) {
            listView.stopLoadMore();
        }
        if (orders.size() > 0) {
            isLoadMore = true;
            listView.setVisibility(View.VISIBLE);
            findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
            // Page 1 follows the first load or a new query, so old rows are discarded rather than
            // kept in front of the new ones.
            if (page == 1) {
                stockParts.clear();
                stockParts.addAll(orders);
                adapter.notifyDataSetChanged();
            } else {
                stockParts.addAll(orders);
                adapter.notifyDataSetChanged();
            }

            // A short page means there is nothing further to fetch. For example, 20 rows show the
            // footer for another load, while 7 rows hide it.
            if (orders.size() < 20) {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            } else
                findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
        } else {
            // An empty first page hides the list and shows the info view instead of an empty list.
            if (page == 1) {
                stockParts.clear();
                listView.setVisibility(View.GONE);
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            } else {
                // page keeps its raised value here, but isLoadMore blocks any further increments.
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
        // Rolling page back lets the next onLoadMore ask for the same page again. For example, if
        // page 3 fails, page returns to 2 and the next scroll requests 3.
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }
        // Status 1085 shows the server message in a dialog. Every other failure shows it as a
        // toast.
        if (statusCode == 1085) {
            Dialog dialog = DialogFactory.newDailogObject(this, error);
            dialog.show();
        } else
            Utils.makeEventToast(getApplicationContext(), error, false);
    }


    class StockTradeListViewAdapter extends BaseAdapter {

        private LayoutInflater listContainer;
        private List<StockTrade> listItems;

        public StockTradeListViewAdapter(Context context, List<StockTrade> listItems) {
            listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void refreshAll(List<StockTrade> listItems) {
            this.listItems = listItems;
            notifyDataSetChanged();
        }

        /**
         * Uses the view-holder pattern: a row view is inflated once, and its holder is stored in
         * the tag for reuse when the view is recycled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.order_item_activity,
                        null);
                listItemView.nameTextView = (TextView) convertView
                        .findViewById(R.id.orgName);
                listItemView.idTextView = (TextView) convertView
                        .findViewById(R.id.order_no_tv);
                listItemView.numTextView = (TextView) convertView
                        .findViewById(R.id.customer_name_tv);
                listItemView.partNoTV = (TextView) convertView
                        .findViewById(R.id.status_tv);
                listItemView.time_tv = (TextView) convertView
                        .findViewById(R.id.time_tv);
                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // This view is hidden on every row, including recycled ones.
            listItemView.partNoTV.setVisibility(View.GONE);
            listItemView.idTextView.setText(listItems.get(position).getOrderNo());
            listItemView.nameTextView.setText(listItems.get(position).getTradeType());
            listItemView.numTextView.setText(getResources().getString(R.string.num) + ":" + Utils.getBigDecimalToString(listItems.get(position).getQty()));
            String time = listItems.get(position).getTradeDate();
            String time1 = " ";
            // Row 0 is compared with a single space, so it shows its date unless its date is
            // exactly that space. For example, dates [d1, d1, d2] show a header on rows 0 and 2
            // only.
            if (position-1>=0){
                time1 = listItems.get(position-1).getTradeDate();
            }
            // Show the date header only when it differs from the previous row
            if (!time1.equals(time)) {
                listItemView.time_tv.setVisibility(View.VISIBLE);
                listItemView.time_tv.setText(time);
            }else listItemView.time_tv.setVisibility(View.GONE);

            return convertView;
        }

        class ListItemView {  // 自定义控件集合
            public TextView idTextView;
            public TextView nameTextView;
            public TextView numTextView;
            public TextView partNoTV;
            public TextView time_tv;
        }

    }
}
