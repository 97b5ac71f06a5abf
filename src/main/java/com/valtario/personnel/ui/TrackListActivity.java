/*
 * Lists an employee's location track records page by page from the empTrack find endpoint,
 * filtered by a date and an optional employee id. onCreate sets the filter date to today and loads
 * page 1. Pulling up increments pageNo and getItem requests the next page, and the async callbacks
 * onSuccess and onError either replace the list (page 1) or append to it. The filter button hands
 * the current criteria to TrackQueryActivity, and criteria coming back reset paging to page 1. The
 * playback button sends the loaded coordinates to PlayBackActivity, and tapping an address opens
 * that point on a map.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.LocationMapActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.adapter.EmpTrackListViewAdapter;
import com.valtario.personnel.bean.EmpTrack;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 坐标列表
 */
public class TrackListActivity extends BaseActivity implements XListView.IXListViewListener, ListItemClickHelp, View.OnClickListener, ApiAsyncTask.ApiRequestListener {


    private XListView listview;
    private EmpTrackListViewAdapter listViewAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled on page 1 and appended to
     * on later pages, so positions in click callbacks index straight into it.
     */
    private ArrayList<EmpTrack> groupList = new ArrayList<EmpTrack>();
    /**
     * One-based number of the last requested page; onError steps it back when a later page fails.
     */
    private int pageNo = 1;
    private String empId = "";
    private String startdate = "";
    /**
     * Turned false when a later page comes back empty, which makes onLoadMore ignore pulls; any
     * non-empty page turns it true again.
     */
    private Boolean isLoadMore = true;
    private ActivityPassValue activityPassValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlistview);
        findViewById(R.id.search_rl).setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.lsgj));
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        // activityPassValue carries the filter between this screen and the query screen. Seeding
        // et2 with today's date makes the query screen show the same date the first load uses.
        activityPassValue = new ActivityPassValue();
        startdate = Utils.getCurrentDate();
        activityPassValue.et2 = startdate;
        progressUtils = new ProgressUtils(this);
        // The spinner is shown before the first request and cancelled in whichever callback
        // answers.
        progressUtils.show();
        getItem();
        // 轨迹回放
        ImageView imageView = (ImageView) findViewById(R.id.right1);
        imageView.setImageResource(R.drawable.gjhf_btn_sel);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        ImageView moreImage = (ImageView) findViewById(R.id.right);
        moreImage.setImageResource(R.drawable.filter_btn_sel);
        moreImage.setVisibility(View.VISIBLE);
        moreImage.setOnClickListener(this);

    }

    /**
     * Builds the query string from the current paging and filter fields. For example, the first
     * load gives ?pageSize=20&pageNo=1&createTime=<today>&empId= with an empty empId. The page
     * size 20 has to match the 20 that onSuccess compares against.
     */
    private void getItem() {

        StringBuffer sb = new StringBuffer(7);
        sb.append("?pageSize=20");
        sb.append("&pageNo=").append(pageNo);
        sb.append("&createTime=").append(startdate);
        sb.append("&empId=").append(empId);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/empTrack/find", sb.toString());
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            pageNo++;
            getItem();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(int position, int id) {

    }


    @Override
    public void onClick(View v, int position) {

    }

    @Override
    public void onClick(View parentView, View v, int position, int id) {

        // 地址
        if (id == R.id.address_tv) {
            Intent intent = new Intent(getApplicationContext(), LocationMapActivity.class);
            // position comes from the adapter built over groupList, so it points at the tapped
            // row's record.
            intent.putExtra("latitude", groupList.get(position).getLatitude());
            intent.putExtra("longitude", Double.valueOf(groupList.get(position).getLongitude()));
            intent.putExtra("empName",groupList.get(position).getEmpName().toString());
            startActivity(intent);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:// 筛选
                if (activityPassValue == null) {
                    activityPassValue = new ActivityPassValue();
                }
                Intent intent = new Intent(getApplicationContext(), TrackQueryActivity.class);
                intent.putExtra("activityPassValue", activityPassValue);
                startActivityForResult(intent, 10);
                break;
            case R.id.right1:
                Intent intent1 = new Intent(this, PlayBackActivity.class);
                // Latitudes and longitudes go into two parallel string lists, where entry i of
                // each belongs to the same track point.
                ArrayList<String> listaltitude = new ArrayList<String>();
                ArrayList<String> listlongitude = new ArrayList<String>();


                if (groupList.size() > 0) {
                    for (int i = 0; i < groupList.size(); i++) {
                        listaltitude.add(Double.toString(groupList.get(i).getLatitude()));
                        listlongitude.add(Double.toString(groupList.get(i).getLongitude()));
                    }
                    intent1.putStringArrayListExtra("latitudelist", listaltitude);
                    intent1.putStringArrayListExtra("longitudelist", listlongitude);
                    startActivity(intent1);
                } else {
                    Toast.makeText(this, getString(R.string.notrackData), Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the query screen returns no data, so the current list and filter stay as
        // they are.
        if (data == null) {
            return;
        }
        if (requestCode == 10) {
            activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
            empId = activityPassValue.etId;
            startdate = activityPassValue.et2;
            // A new filter always restarts at page 1, so onSuccess replaces the rows rather than
            // appending to them.
            pageNo = 1;
            getItem();
        }

    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();

        ArrayList<EmpTrack> list = (ArrayList<EmpTrack>) FastJsonUtils.getBeanList(result.toString(), EmpTrack.class);
        // Only a load-more request has a footer spinner to stop; page 1 comes from onCreate or
        // from a filter change.
        if (pageNo > 1) {
            listview.stopLoadMore();
        }
        if (list.size() > 0) {
            isLoadMore = true;
            listview.setVisibility(View.VISIBLE);
            findViewById(R.id.info).setVisibility(View.GONE);
            if (pageNo == 1) {
                groupList.clear();
                groupList.addAll(list);
                listViewAdapter = new EmpTrackListViewAdapter(getApplicationContext(), groupList, this);
                listview.setAdapter(listViewAdapter);
            } else {
                groupList.addAll(list);
                listViewAdapter.notifyDataSetChanged();
            }
            // A page shorter than the page size means the end of the data. For example, 12 items
            // hides the load-more footer, while a full 20 keeps it shown.
            if (list.size() < 20) {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            } else {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
            }
        } else {
            // An empty first page clears the old rows and shows the empty-info view; an empty
            // later page only stops further paging.
            if (pageNo == 1) {
                groupList.clear();
                if (listViewAdapter != null) {
                    listViewAdapter.notifyDataSetChanged();
                }
                listview.setVisibility(View.GONE);
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            } else {
                isLoadMore = false;
                Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
            }
            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        if (progressUtils != null)
            progressUtils.cancel();
        // Stepping pageNo back after a failed load-more makes the next pull request the same page
        // again. For example, a failed page 3 leaves pageNo at 2.
        if (pageNo > 1) {
            listview.stopLoadMore();
            pageNo--;
        }
        // Error code 1085 shows the server message in a dialog; every other error shows it as a
        // toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
