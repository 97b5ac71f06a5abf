/*
 * Shows a paged list of clock-in records fetched from the attendance find endpoint, 20 per page,
 * with a filter button and an add button in the title bar. getItem builds each request from the
 * shared page number and the filter held in activityPassValue. onSuccess either replaces the list
 * (page 1) or appends to it, and onError undoes a failed page advance. A changed filter returns
 * from AttendanceSearchActivity and a new record from AttendanceActivity through onActivityResult,
 * and both restart at page 1. Tapping an item's address opens a map at its coordinates; tapping
 * its image opens the photo.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.LocationMapActivity;
import com.valtario.common.ui.ShowWebImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.adapter.AttendanceListViewAdapter;
import com.valtario.personnel.bean.Attendance;

import java.util.ArrayList;

/**
 * 描述：打卡信息列表
 */

public class AttendanceListActivity extends BaseActivity implements XListView.IXListViewListener,ListItemClickHelp,View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private XListView listview;
    /**
     * Backing list handed to the adapter by reference, so appending to it and calling
     * notifyDataSetChanged is enough to show a new page.
     */
    private ArrayList<Attendance> groupList = new ArrayList<Attendance>();
    private AttendanceListViewAdapter listViewAdapter;
    /**
     * 1-based page of the latest request. onLoadMore raises it before requesting and onError
     * lowers it again, and onSuccess uses it to tell a fresh load from an appended one.
     */
    private int pageNo = 1;
    private boolean isLoadMore = true;
    private ActivityPassValue activityPassValue;
    /**
     * Request codes that let onActivityResult tell a returning filter screen from a returning add
     * screen.
     */
    static final int ATTENDANCE_SEARCH = 10;  //选择查询页面
    static final int ADD_ATTENDANCE = 20;  //添加打卡页面

    /**
     * 当activity第一次创建的时候回调该方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置activity的布局
        setContentView(R.layout.xlistview);
        findViewById(R.id.search_rl).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.nav_btn_back)).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.lskq));
        listview = (XListView)findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        // Starts with an empty filter for the first request; the filter button later passes this
        // same object on to be edited.
        activityPassValue = new ActivityPassValue();
        // The indicator is cancelled in both onSuccess and onError, so it closes whichever way the
        // request ends.
        progressUtils.show();
        //获取打卡列表数据
        getItem();

        ImageView iv = (ImageView)findViewById(R.id.right);
        iv.setImageResource(R.drawable.filter_btn_sel);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);
        ImageView addIv = (ImageView)findViewById(R.id.right1);
        addIv.setImageResource(R.drawable.iv_add_btn_sel);
        addIv.setVisibility(View.VISIBLE);
        addIv.setOnClickListener(this);
        findViewById(R.id.search_rl).setVisibility(View.GONE);
    }

    /**
     * 请求打卡列表数据
     */
    private void getItem(){
        // Query string for one page. pageSize is fixed at 20, matching the under-20 checks in
        // onSuccess that hide the load-more footer. et is the clock-in type id, et2 the employee
        // id, and et3 and et4 the start and end dates, as set by the search screen.
        StringBuffer params = new StringBuffer(10).append("?pageSize=20&pageNo=").append(pageNo)
                .append("&attenTypeId=").append(activityPassValue.et)
                .append("&empId=").append(activityPassValue.et2)
                .append("&startTime=").append(activityPassValue.et3)
                .append("&endTime=").append(activityPassValue.et4);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/attendance/find", params.toString());
    }

    //刷新
    public void onRefresh() {

    }

    //加载更多
    public void onLoadMore() {
        // The page number is raised before the request so that getItem asks for the next page; if
        // that request fails, onError steps it back (page 3 fails, pageNo returns to 2).
        if(isLoadMore) {
            pageNo++;
            getItem();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(int flag, int position) {

    }

    @Override
    public void onClick(View view, int position) {

    }

    /**
     * 列表项内子视图的点击：地址打开地图，图片打开大图
     */
    @Override
    public void onClick(View view, View itemView, int position, int id) {
        switch (id){
            case R.id.address_tv:
                Intent it = new Intent(getApplicationContext(), LocationMapActivity.class);
                // Double.parseDouble throws on null or non-numeric text, so the record's latitude
                // and longitude must hold numbers for the map to open.
                it.putExtra("latitude",Double.parseDouble(groupList.get(position).getLatitude()));
                it.putExtra("longitude",Double.parseDouble(groupList.get(position).getLongitude()));
                it.putExtra("empName",groupList.get(position).getEmpName());
                startActivity(it);
                break;
            case R.id.img_iv:
                Intent intent = new Intent(getApplicationContext(), ShowWebImageActivity.class);
                intent.putExtra("picpath",groupList.get(position).getPhoto().toString());
                intent.putExtra("type","net");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件的监听
     *
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // This is recreated if it is null before being passed on.
                if (activityPassValue == null) {
                    activityPassValue = new ActivityPassValue();
                }
                Intent intent = new Intent(getApplicationContext(), AttendanceSearchActivity.class);
                // Passes the current filter so the search screen opens with the values already
                // chosen.
                intent.putExtra("activityPassValue", activityPassValue);
                startActivityForResult(intent, ATTENDANCE_SEARCH);
                break;
            case R.id.right1:
                Intent intent1 = new Intent(getApplicationContext(), AttendanceActivity.class);
                startActivityForResult(intent1, ADD_ATTENDANCE);
                break;
            default:
                break;
        }

    }
    /**
     * 从筛选界面返回，得到筛选条件
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param intent      Intent 对象
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A screen closed without returning data, such as the search screen left with its back
        // button, leaves the list and the page untouched.
        if (intent == null) {
            return;
        }
        if (requestCode == ATTENDANCE_SEARCH) {
            // The returned object replaces the whole filter. Paging restarts at 1 so that
            // onSuccess clears and rebuilds the list instead of appending to it.
            activityPassValue = (ActivityPassValue) intent.getSerializableExtra("activityPassValue");
            pageNo = 1;
            //获取打卡列表数据
            getItem();
        }
        // This reload starts again from page 1 so that the response replaces the list.
        if (requestCode == ADD_ATTENDANCE) {
            pageNo = 1;
            //获取打卡列表数据
            getItem();
        }
    }

    /**
     * 成功时的调用.
     *
     * @param url  请求URL.
     * @param o    响应内容.
     * @throws Exception
     */
    public void onSuccess(String url, Object o) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        //解析json数据
        ArrayList<Attendance> beans = (ArrayList<Attendance>) FastJsonUtils.getBeanList(o.toString(), Attendance.class);
        //如果是下拉加载更多，调用改方法停止正在加载
        if(pageNo>1){
            // Only a load-more request has a footer spinner running, so only pages after the first
            // need it stopped.
            listview.stopLoadMore();
        }
        //如果是第一页并且数据不为空
        if(pageNo == 1 && beans.size() > 0){
            //设置可以加载更多
            isLoadMore = true;
            //显示listview
            listview.setVisibility(View.VISIBLE);
            //隐藏无数据的提示信息
            findViewById(R.id.info).setVisibility(View.GONE);
            //清空数据
            groupList.clear();
            //保存数据
            groupList.addAll(beans);
            //new新的adapter
            listViewAdapter = new AttendanceListViewAdapter(getApplicationContext(), groupList, AttendanceListActivity.this);
            //设置listview的adapter
            listview.setAdapter(listViewAdapter);
            //如果拿到的listview的数据小于20条，隐藏加载更多
            if(beans.size()<20){
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            } else {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
            }
            //如果是第一页并且数据为空
        }else if(pageNo == 1 && beans.size() <= 0){
            //隐藏listview
            listview.setVisibility(View.GONE);
            //显示无数据的提示信息
            findViewById(R.id.info).setVisibility(View.VISIBLE);
            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        }else if(pageNo>1 && beans.size() <= 0){
            //设置可以加载更多
            isLoadMore = true;
            //显示没有更多数据的提示
            Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        }else{
            //设置可以加载更多
            isLoadMore = true;
            //保存数据
            groupList.addAll(beans);
            listViewAdapter.notifyDataSetChanged();
            //如果拿到的listview的数据小于20条，隐藏加载更多
            if(beans.size()<20){
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }

    }

    /**
     * 发错误时的调用.
     *  @param url          请求URL.
     * @param errorCode
     * @param msg          响应错 误信息.
     */
    public void onError(String url, int errorCode, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        //如果是下拉加载更多，调用改方法停止正在加载
        if(pageNo>1){
            // Only a load-more advance is rolled back, so a retry asks for the same page again; a
            // failed page-1 load keeps pageNo at 1.
            listview.stopLoadMore();
            pageNo--;
        }
        // This error code shows the server message in a modal dialog; every other code shows it as
        // a toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(AttendanceListActivity.this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
