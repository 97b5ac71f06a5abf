/*
 * Shows a paged serial-number list for one order line, with a header of product name, model/id and
 * quantity. The intent's "TAG" extra chooses which of four line types is read from the extras and
 * which of four endpoints is queried. onCreate binds the views, reads the intent and sends the
 * first request, then fills the header. Pages hold 20 rows. onRefresh resets to page 1 and
 * onLoadMore moves to the next page. onSuccess replaces or appends rows in the list shared with
 * the adapter, and onError steps the page back.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.SNViewAdapter;
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.ReceivePart;
import com.valtario.scm.bean.ShipOrderPart;
import com.valtario.scm.bean.ShipOrderSn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SnViewActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, XListViewRefresh.IXListViewListener {

    /**
     * The pull-to-refresh list whose listener callbacks are onRefresh and onLoadMore below.
     */
    private XListViewRefresh listView;

    private TextView productName_tv;

    private TextView productNo_tv;

    private TextView qtyReceive_et;

    /**
     * The list backing the adapter. Page 1 replaces its contents and later pages append to it.
     */
    private ArrayList<ShipOrderSn> list = new ArrayList<ShipOrderSn>();

    private SNViewAdapter adapter;

    /**
     * Rows parsed from the most recent reply, before they are merged into list.
     */
    private List<ShipOrderSn> beanList;

    /**
     * The "TAG" extra. Only four exact values start requests; a missing or other value leaves the
     * list empty and the header blank.
     */
    private String tag = "";

    /**
     * The line's id, used both as the path segment and as the query parameter of every request.
     */
    private String orderNo = "";

    private  String productName = "";

    private  String productNo = "";

    /**
     * The received quantity for inbound and receive lines, and the outgoing quantity for outbound
     * and ship lines.
     */
    private  String qtyReceive = "";

    /**
     * The 1-based page asked for next, with 20 rows per request.
     */
    private int page = 1;

    /**
     * 是否处于下拉刷新状态
     */
    private boolean isRefresh = false;

    /**
     * Lets onLoadMore go ahead. It is cleared when a later page comes back empty and set again by
     * any page that has rows.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sn_part);
        initListView();
        // Runs after initListView so the adapter and views exist before a request can reply.
        // setView runs afterwards because it shows the fields initDate fills.
        initDate();
        setView();
    }

    /**
     * 初始化listview
     */
    private void initListView(){
        ImageView iv_back = (ImageView) findViewById(R.id.nav_btn_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(androidx.media.R.id.title);
        tv_title.setText(getString(R.string.menu_rkqd));
        productName_tv = (TextView) findViewById(R.id.product_name);
        productNo_tv = (TextView) findViewById(R.id.productNo_tv);
        qtyReceive_et = (TextView) findViewById(R.id.qtyReceive_et);
        listView = (XListViewRefresh) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        adapter = new SNViewAdapter(getApplicationContext(),list);
        listView.setAdapter(adapter);
        // The load-more footer starts hidden and is shown only once a reply fills a whole page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initDate(){
        page = 1;
        Intent intent = getIntent();
        tag = intent.getStringExtra("TAG");
        // The ship history screen gets its own title in place of the one set in initListView.
        if ("ShipOrderHistoryDetailActivity".equals(tag)) {
            TextView tv_title = (TextView) findViewById(androidx.media.R.id.title);
            tv_title.setText(getString(R.string.ship_history));
        }
        // Each branch reads its own extra key. When the extra is missing the fields stay "" but
        // the request is still sent, with an empty line id.
        if (!Utils.isEmpty(tag) && tag.equals("InboundDetailActivity")){
            InboundOrderPart part = (InboundOrderPart) intent.getSerializableExtra("inboundOrderPart");
            if (part != null) {
                orderNo = part.getId();
                productName = part.getGoods().getPartName();
                productNo =  part.getGoods().getPnModel()+"/"+part.getGoods().getId();
                qtyReceive = Utils.getBigDecimalToString(part.getQtyReceive());
            }
            requestInBountSN();
        }else if (!Utils.isEmpty(tag) && tag.equals("OutboundDetailActivity")){
            OutboundOrderPart part = (OutboundOrderPart) intent.getSerializableExtra("outboundOrderPart");
            if (part != null) {
                orderNo = part.getId();
                productName = part.getGoods().getPartName();
                productNo =  part.getGoods().getPnModel()+"/"+part.getGoods().getId();
                qtyReceive = Utils.getBigDecimalToString(part.getQtyOut());
            }
            requestOutBountSN();
        }else if (!Utils.isEmpty(tag) && tag.equals("ShipOrderHistoryDetailActivity")){
            ShipOrderPart part = (ShipOrderPart) intent.getSerializableExtra("shipOrderPart");
            if (part != null) {
                orderNo = part.getId();
                productName = part.getGoods().getPartName();
                productNo =  part.getGoods().getPnModel()+"/"+part.getGoods().getId();
                qtyReceive = Utils.getBigDecimalToString(part.getQtyOut());
            }
            requestShipPartSN();
        }else if (!Utils.isEmpty(tag) && tag.equals("ReceiveInfoDetailActivity")){
            ReceivePart part = (ReceivePart) intent.getSerializableExtra("receivePart");
            if (part != null) {
                orderNo = part.getId();
                productName = part.getGoods().getPartName();
                productNo =  part.getGoods().getPnModel()+"/"+part.getGoods().getId();
                qtyReceive = Utils.getBigDecimalToString(part.getQtyReceive());
            }
            requsetReceivePartSN();
        }
    }

    /**
     * 收货单的sn信息查询
     */
    private void requsetReceivePartSN(){
        // The progress dialog is created once and reused by every request. With line id "R1" on
        // page 2 the path is "R1/findSn?receivePartNo=R1&page=2&rows=20". The base path passed as
        // the method is what onSuccess matches on.
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        Log.i("SnView","/eidpws/scm/receivePart/"+orderNo+"/findSn?receivePartNo="+orderNo+"&page="+page+"&rows=20");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/receivePart/", orderNo+"/findSn?receivePartNo="+orderNo+"&page="+page+"&rows=20");
    }

    /**
     * 发货单的SN
     */
    private void requestShipPartSN() {
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        Log.i("SnView","/eidpws/scm/shipOrderPart/"+orderNo+"/findSn?shipPartNo="+orderNo+"&page="+page+"&rows=20");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/shipOrderPart/", orderNo+"/findSn?shipPartNo="+orderNo+"&page="+page+"&rows=20");
    }

    /**
     * 入库单的SN
     */
    private void requestInBountSN(){
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        Log.i("SnView","/eidpws/scm/inboundOrderPart/"+orderNo+"/findSn?inboundPartNo="+orderNo+"&page="+page+"&rows=20");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/inboundOrderPart/", orderNo+"/findSn?inboundPartNo="+orderNo+"&page="+page+"&rows=20");
    }

    /**
     * 出库单的SN
     */
    private void requestOutBountSN(){
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        Log.i("SnView","/eidpws/scm/outboundOrderPart/"+orderNo+"/findSn?outboundPartNo="+orderNo+"&page="+page+"&rows=20");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/outboundOrderPart/", orderNo+"/findSn?outboundPartNo="+orderNo+"&page="+page+"&rows=20");
    }

    private void setView() {
        // Header labels come only from initDate, so a missing part extra leaves them based on "".
        productName_tv.setText(Utils.IsNullString(productName));
        productNo_tv.setText(Utils.IsNullString(productNo));
        qtyReceive_et.setText(Utils.IsNullString(qtyReceive));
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
    public void onSuccess(String method, Object result) throws JSONException, Exception {
        if(progressUtils != null){
            progressUtils.cancel();
        }
        // Replies are handled only when the body is non-empty and the method is one of the four
        // base paths used by the request methods.
        if(!Utils.isEmpty(result.toString()) && ("/eidpws/scm/receivePart/".equals(method)
                || "/eidpws/scm/shipOrderPart/".equals(method)
                || "/eidpws/scm/inboundOrderPart/".equals(method)
                || "/eidpws/scm/outboundOrderPart/".equals(method))){
            beanList = FastJsonUtils.getBeanList(result.toString(), ShipOrderSn.class);
            Log.i("SnView",""+beanList.size());
            // Ends the footer's loading state for any page after the first before the rows are
            // looked at.
            if (page > 1){
                listView.stopLoadMore();
            }
            // A non-empty reply re-enables loading more. Page 1 also stops the pull-down indicator
            // and replaces the rows, while later pages append.
            if (beanList.size() > 0){
                isLoadMore = true;
                if (page == 1){
                    if (isRefresh) {
                        listView.stopRefresh();
                    }
                    list.clear();
                    list.addAll(beanList);
                }else{
                    list.addAll(beanList);
                }
                // 如果不够一页就没有更多
                if (page*20 > list.size()) {
                    View view = findViewById(R.id.xlistview_footer_content);
                    view.setVisibility(View.GONE);
                } else {
                    //设置可以加载
                    View view = findViewById(R.id.xlistview_footer_content);
                    view.setVisibility(View.VISIBLE);
                }
                adapter.refresh(list);
            }else{
                // An empty first page shows no toast, leaves isLoadMore unchanged and clears the rows.
                if (page != 1){
                    // Blocks further load-more calls until a page returns rows again; the page
                    // number keeps its increment.
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                } else {
                    if (isRefresh) {
                        listView.stopRefresh();
                    }
                    list.clear();
                    adapter.refresh(list);
                }
                // An empty reply always hides the footer.
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the dialog and stops any refresh. For pages after the first it stops the footer and
     * steps the page back, so the next load-more asks for the same page again. Status 1085 shows
     * the error in a dialog, and any other status shows it as a toast.
     */
    @Override
    public void onError(String method, int statusCode, String error) {
        if(progressUtils != null){
            progressUtils.cancel();
        }
        // 停止下拉刷新
        if (isRefresh) {
            listView.stopRefresh();
        }
        if (page > 1){
            listView.stopLoadMore();
            page--;
        }
        if(statusCode == 1085){
            DialogFactory.newDailogObject(this,error).show();
        }else{
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    /**
     * Starts again from page 1 with the same tag dispatch as initDate. isLoadMore is not reset
     * here.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        if (!Utils.isEmpty(tag) && tag.equals("InboundDetailActivity")){
            requestInBountSN();
        }else if (!Utils.isEmpty(tag) && tag.equals("OutboundDetailActivity")){
            requestOutBountSN();
        }else if (!Utils.isEmpty(tag) && tag.equals("ShipOrderHistoryDetailActivity")){
            requestShipPartSN();
        }else if (!Utils.isEmpty(tag) && tag.equals("ReceiveInfoDetailActivity")){
            requsetReceivePartSN();
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; onError lowers it again if the request fails.
        if (isLoadMore){
            page++;
            if (!Utils.isEmpty(tag) && tag.equals("InboundDetailActivity")){
                requestInBountSN();
            }else if (!Utils.isEmpty(tag) && tag.equals("OutboundDetailActivity")){
                requestOutBountSN();
            }else if (!Utils.isEmpty(tag) && tag.equals("ShipOrderHistoryDetailActivity")){
                requestShipPartSN();
            }else if (!Utils.isEmpty(tag) && tag.equals("ReceiveInfoDetailActivity")){
                requsetReceivePartSN();
            }
        }
    }
}
