/*
 * Lists the cloud-service work orders of one sales order and opens the detail screen for a tapped
 * row. requestOrder reads the "orderNo" extra, shows progress and sends a GET request. onSuccess
 * matches the URL and parses the response into YfwInstallOrderList. A non-empty list gets a new
 * adapter and item click listener; a null or empty result shows the info view instead. Returning
 * from the detail screen triggers onActivityResult, which calls requestOrder again to reload the
 * list. The inner adapter keeps each row's TextViews in a ListItemView holder stored as the row's
 * tag.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.YfwInstallOrder;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 云服务工单
 */
public class CloudServiceOrderListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Passed to startActivityForResult when opening the detail screen, and checked in
     * onActivityResult to decide on a reload.
     */
    private static final int CLOUDSERVICEORDER_DETAIL_CODE = 100; //云服务工单详情code
    /**
     * Set on every requestOrder call from the intent extra. onSuccess rebuilds the request path
     * from it to recognise the response.
     */
    private String orderNo = "";   //订单号
    private ListView listview;
    private CloudServiceOrderAdapter adapter;
    /**
     * Kept as a field so the item click listener can look up the tapped row's order. It is
     * replaced on each successful load.
     */
    private ArrayList<YfwInstallOrder> YfwInstallOrderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("云服务工单");
        listview = (ListView) findViewById(R.id.listview);
        requestOrder();
    }


    private void requestOrder() {
        // A new ProgressUtils is built on every call, including reloads from onActivityResult.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The extra passes through Utils.IsNullString before being embedded in the path. For
        // orderNo "S100" the path is "/eidpws/service/yfwInstallOrder/S100/findOrderBySalesOrder".
        orderNo = Utils.IsNullString(getIntent().getStringExtra("orderNo"));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/service/yfwInstallOrder/"+orderNo+"/findOrderBySalesOrder");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any return from the detail screen reloads the list,
        // including pressing back.
        if (requestCode == CLOUDSERVICEORDER_DETAIL_CODE){
            requestOrder();

        }

    }
    /**
     * 云服务工单
     *
     */
    class CloudServiceOrderAdapter extends BaseAdapter {
        private LayoutInflater listContainer;           //视图容器
        private ArrayList<YfwInstallOrder> listItems;     //数据集合

        public CloudServiceOrderAdapter(Context context, ArrayList<YfwInstallOrder> listItems) {
            this.listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
            this.listItems = listItems;
        }

        /**
         * Swaps the backing list and calls notifyDataSetChanged so the ListView queries count and
         * rows again.
         */
        public void updateListView(ArrayList<YfwInstallOrder> listItems) {
            this.listItems = listItems;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count comes straight from the list given. onSuccess only builds the adapter with
            // a non-null, non-empty list.
            return listItems.size();//返回数组的长度
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //自定义视图
            ListItemView holder = null;
            // A row is inflated only when no recycled view is offered. Its holder is stored as the
            // tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ListItemView();
                convertView = listContainer.inflate(R.layout.activity_cloud_service_item, null);
                //获取控件对象
                holder.yfwOrderNo_tv = (TextView) convertView
                        .findViewById(R.id.yfwOrderNo_tv);
                holder.statusName_tv = (TextView) convertView
                        .findViewById(R.id.statusName_tv);
                holder.pnModel_tv = (TextView) convertView
                        .findViewById(R.id.pnModel_tv);
                //设置控件集到convertView
                convertView.setTag(holder);
            } else {
                holder = (ListItemView) convertView.getTag();
            }

            // Each shown field passes through Utils.IsNullString before reaching setText.
            final YfwInstallOrder yfwInstallOrder = listItems.get(position);
            holder.yfwOrderNo_tv.setText(Utils.IsNullString(yfwInstallOrder.getYfwOrderNo()));
            holder.statusName_tv.setText(Utils.IsNullString(yfwInstallOrder.getStatusName()));
            holder.pnModel_tv.setText(Utils.IsNullString(yfwInstallOrder.getPnModel()));
            return convertView;

        }

        class ListItemView {                //自定义控件集合
            TextView yfwOrderNo_tv;//工单号
            TextView statusName_tv;//状态
            TextView pnModel_tv;//型号
        }
    }
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only a response whose URL equals the current request path is handled. Other URLs are
        // ignored after the progress dialog closes.
        if (("/eidpws/service/yfwInstallOrder/"+orderNo+"/findOrderBySalesOrder").equals(url)) {
            YfwInstallOrderList = (ArrayList<YfwInstallOrder>) FastJsonUtils.getBeanList(result
                    .toString(), YfwInstallOrder.class);
            // The result toggles between the info view and the list. Each successful load installs
            // a fresh adapter and click listener, replacing those from any earlier load.
            if (null != YfwInstallOrderList && YfwInstallOrderList.size() > 0) {
                findViewById(R.id.info).setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                adapter = new CloudServiceOrderAdapter(CloudServiceOrderListActivity.this, YfwInstallOrderList);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(CloudServiceOrderListActivity.this, CloudServiceOrderDetailActivity.class);
                        // The position indexes the same YfwInstallOrderList the adapter displays,
                        // so the tapped row maps to its own order. Its yfwOrderNo becomes the
                        // detail screen's "yfwOrderNo" extra.
                        intent.putExtra("yfwOrderNo", YfwInstallOrderList.get(position).getYfwOrderNo());
                        startActivityForResult(intent, CLOUDSERVICEORDER_DETAIL_CODE);
                    }
                });
            }else {
                findViewById(R.id.info).setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only the progress dialog and a toast react to the error. The list and info view keep
        // their previous visibility.
        Utils.makeEventToast(MyApplication.myApp, error,
                false);
    }
}
