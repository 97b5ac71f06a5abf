/*
 * Lists notices for the saved employee in pages of 20, appending the next page when the user pulls
 * to load more. getItem requests the current page. onSuccess uses the page number and result size
 * to decide whether to replace the list, append, show the empty notice or stop paging. Tapping a
 * row opens NoticeDetailActivity with that row's data, and the add button opens AddNewsActivity.
 * Both are started for a result, and result 1 from either resets to page 1 and reloads.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.NoticeTarget;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.adapter.NoticeListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class NoticeListActivity extends BaseActivity implements XListView.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private XListView listview;
    private NoticeListViewAdapter listViewAdapter;
    /**
     * One-based page number sent with each request. onLoadMore advances it, and onError steps it
     * back when a later page fails.
     */
    private int page = 1;
    private ArrayList<NoticeTarget> groupList = new ArrayList<NoticeTarget>();
    /**
     * Cleared when a later page comes back empty, which stops further load-more requests; a
     * non-empty first page sets it again.
     */
    private boolean isLoadMore = true;
    private static final int DETAIL_REQUEST = 100;
    private static final int ADD_NEWS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlistview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(getString(R.string.xwgg));
        ImageView add = (ImageView) findViewById(R.id.right);
        add.setVisibility(View.VISIBLE);
        add.setImageResource(R.drawable.iv_add_btn_sel);
        add.setOnClickListener(this);
        findViewById(R.id.search_rl).setVisibility(View.GONE);
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        //添加listview的监听事件，用于下拉刷新与加载更多
        listview.setXListViewListener(this);
        //读取列表数据
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
        //列表项被点击
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
                // Passes the whole row as noticeTarget, plus its id, create time and marked flag,
                // which NoticeDetailActivity reads back under these keys.
                intent.putExtra("noticeTarget", (Serializable) groupList.get(position));
                intent.putExtra("noticeId", groupList.get(position).getId());
                intent.putExtra("time", groupList.get(position).getCreateTime());
                intent.putExtra("marked", groupList.get(position).getMarked());
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        });
    }

    private void getItem() {
        StringBuffer sb = new StringBuffer(5);
        // Builds a query such as ?empId=<saved id>&page=2&rows=20. rows is fixed at 20, matching
        // the size checks in onSuccess; the 5 given to StringBuffer is only an initial capacity.
        sb.append("?empId=").append(sp.getString("empId", "")).append("&page=").append(page).append("&rows=20");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/find", sb.toString());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        //加载更多数据
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object obj) throws JSONException {
        //隐藏加载的进度
        if (progressUtils != null)
            progressUtils.cancel();
        try {
            if ("/eidpws/office/notice/find".equals(requestUrl)) {
                ArrayList<NoticeTarget> newsList = (ArrayList<NoticeTarget>) FastJsonUtils.getBeanList(obj.toString(), NoticeTarget.class);
                // The four branches cover page 1 or a later page, each with a non-empty or an
                // empty result.
                if (page == 1 && newsList.size() > 0) {
                    //第一次请求结果集保存在list中
                    isLoadMore = true;
                    groupList.clear();
                    groupList.addAll(newsList);
                    //列表的适配器
                    listViewAdapter = new NoticeListViewAdapter(this, groupList);
                    listview.setAdapter(listViewAdapter);
                    listViewAdapter.notifyDataSetChanged();
                    // Fewer than 20 rows on page 1 means there is no second page, so the load-more
                    // footer is hidden; exactly 20 keeps it visible.
                    if (newsList.size() < 20) {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                    }
                } else if (page > 1 && newsList.size() > 0) {
                    //非第一次刷新，请求结果集需要追加到原来结果集中
                    listview.stopLoadMore();
                    // Later pages are appended to the same list, and the existing adapter is
                    // notified.
                    groupList.addAll(newsList);
                    listViewAdapter.notifyDataSetChanged();
                } else if (page == 1 && newsList.size() <= 0) {
                    groupList.clear();
                    if (listViewAdapter != null)
                        listViewAdapter.notifyDataSetChanged();
                    // An empty first page clears the list and shows the info view.
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else if (page > 1 && newsList.size() <= 0) {
                    // An empty later page ends paging: isLoadMore goes false, the footer hides and
                    // a no-more-data toast shows. page keeps the empty page's number.
                    isLoadMore = false;
                    listview.stopLoadMore();
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or updating the list is printed and not reported to the
            // user.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        //隐藏加载的进度
        if (progressUtils != null)
            progressUtils.cancel();
        // A failed later page steps page back so the next pull requests it again. For example, a
        // failure on page 3 sets page to 2, and the next onLoadMore asks for page 3 once more.
        if ("/eidpws/office/notice/find".equals(requestUrl) && page > 1) {
            page--;
            listview.stopLoadMore();
        }
        if (errorCode == 1085) {
            //提示信息
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            //提示信息
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    @Override
    public void onClick(View v) {
        final int btnId = v.getId();
        switch (btnId) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                Intent intent = new Intent(getApplicationContext(), AddNewsActivity.class);
                startActivityForResult(intent, ADD_NEWS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the detail screen comes from its callback after a successful push, mark or
        // reply. Either branch resets page to 1, so the first-page branch of onSuccess rebuilds
        // the list.
        if (requestCode == DETAIL_REQUEST && resultCode == 1) {
            //刷新重新显示
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            page = 1;
            getItem();
        }else if(requestCode ==ADD_NEWS&&resultCode==1){
            //刷新重新显示
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            page = 1;
            getItem();
        }
    }
}
