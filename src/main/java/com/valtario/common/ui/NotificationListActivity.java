/*
 * Shows a paged list of notifications for the employee whose empId is stored in preferences,
 * requesting 20 rows per page. onCreate shows a progress indicator and requests page 1. The list's
 * load-more callback advances page and requests the next page. onSuccess uses page and the size of
 * the result to choose between rebuilding the adapter, appending rows, showing the empty hint and
 * stopping further paging. onError rolls page back so that a failed load-more can be retried.
 * Tapping a row opens NotificationDetailActivity with that notification.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.NotificationListViewAdapter;
import com.valtario.common.bean.Notification;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

import org.json.JSONException;

/**
 *
 * 类描述：公告列表信息
 */
public class NotificationListActivity extends BaseActivity implements XListView.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private XListView listview;
    /**
     * One-based page number. It is incremented before each load-more request and decremented again
     * when that request fails.
     */
    private int page = 1;//加载页数
    private NotificationListViewAdapter listViewAdapter;
    /**
     * Backing list shared with the adapter. Page 1 clears and refills it, later pages append to
     * it, and row clicks index into it.
     */
    private ArrayList<Notification> groupList = new ArrayList<>();
    /**
     * Becomes false once a later page returns fewer than 20 rows or none at all, so onLoadMore
     * stops sending requests.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlistview);
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.notice));
        findViewById(R.id.search_rl).setVisibility(View.GONE);
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NotificationListActivity.this, NotificationDetailActivity.class);
                // The detail screen reads this back with getSerializableExtra under the same
                // "notice" key.
                intent.putExtra("notice", groupList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 获取公告列表
     */
    private void getItem() {
        StringBuffer url = new StringBuffer(5);
        // Produces a query such as "?empId=E1&page=2&rows=20". The rows value of 20 matches the
        // page-size checks in onSuccess.
        url.append("?empId=").append(sp.getString("empId", "")).append("&page=").append(page).append("&rows=20");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/core/notification/find", url.toString());

    }

    /**
     * Pull-to-refresh is left without an action.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // A new page is only requested while the previous page came back full.
        if (isLoadMore) {
            page = page + 1;
            getItem();
        }
    }

    @Override
    public void onSuccess(String action, Object result) throws JSONException {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        try {
            if ("/eidpws/core/notification/find".equals(action)) {//获取公告
                ArrayList<Notification> notificationList = (ArrayList<Notification>) FastJsonUtils.getBeanList(result.toString(), Notification.class);
                // Page 1 replaces the whole list and creates a fresh adapter. If it returns 20
                // rows, the load-more footer stays visible; if it returns 7, the footer is hidden.
                if (page == 1 && notificationList.size() > 0) {
                    isLoadMore = true;
                    groupList.clear();
                    groupList.addAll(notificationList);
                    listViewAdapter = new NotificationListViewAdapter(this, groupList);
                    listview.setAdapter(listViewAdapter);
                    listViewAdapter.notifyDataSetChanged();
                    if (notificationList.size() < 20) {
                        //隐藏加载更多数据控件
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        //显示加载更多数据控件
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                } else if (page > 1 && notificationList.size() > 0) {
                    // Ends the footer's loading state before the new rows are appended to the
                    // existing adapter.
                    listview.stopLoadMore();
                    groupList.addAll(notificationList);
                    listViewAdapter.notifyDataSetChanged();
                    // For example, if page 3 returns 5 rows, paging stops and the footer is
                    // hidden. If it returns 20 rows, paging continues.
                    if (notificationList.size() < 20) {
                        isLoadMore = false;
                        //隐藏加载更多数据控件
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        isLoadMore = true;
                        //显示加载更多数据控件
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                } else if (page == 1 && notificationList.size() <= 0) {
                    // An empty first page only reveals the "no data" hint.
                    findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);//暂无数据
                } else if (page > 1 && notificationList.size() <= 0) {
                    // An empty later page stops paging and tells the user there is no more data.
                    isLoadMore = false;
                    listview.stopLoadMore();
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Parse or cast failures are only logged, and the list keeps its previous contents.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String action, int statusCode, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only load-more failures roll page back. For example, a failed request for page 3 resets
        // page to 2, so the next load-more asks for page 3 again.
        if (page > 1) {
            listview.stopLoadMore();
            page = page - 1;
        }
        // Status 1085 gets a modal dialog instead of a transient toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                finish();
                break;
        }
    }
}
