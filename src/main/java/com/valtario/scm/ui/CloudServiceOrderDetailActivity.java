/*
 * Shows the details of one cloud-service work order. onCreate reads the "yfwOrderNo" extra, binds
 * the views and sends a GET request whose path contains that number. onSuccess rebuilds the same
 * path to match the response, parses it into yfwInstallOrder and fills the text views through
 * setDate. onError closes the progress dialog and shows a toast. The right-hand nav button opens
 * OrderTimelineActivity for the loaded order, so it does nothing until a detail response has been
 * parsed.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONException;

/**
 * 云服务工单详情
 */
public class CloudServiceOrderDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    public static final String TAG = "CloudServiceOrderDetailActivity";
    private TextView yfwOrderNo_tv;                       //工单号
    private TextView statusName_tv;                      //状态
    private TextView partNo_tv;                    //产品编码
    private TextView pnModel_tv;                              //产品型号
    private TextView partName_tv;                    //产品名称
    private TextView evaluateTime_tv;                          //评价时间
    private TextView evaluate_tv;                        //评价等级
    private TextView manner_tv;                          //服务态度等级
    private TextView timeliness_tv;                        //响应速度等级
    private TextView attire_tv;                        //服务着装等级
    private TextView rationality_tv;                          //服务方案等级
    private TextView norm_tv;                          //服务流程等级


    /**
     * Overwritten in onCreate by the intent extra. It builds the request path and also identifies
     * the matching response in onSuccess, so both must see the same value.
     */
    private String yfwOrderNo="";//工单号
    /**
     * Stays null until a successful, parseable response arrives. onClick relies on this null to
     * block the timeline jump.
     */
    private YfwInstallOrder yfwInstallOrder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_detail);
        // Read before requestDetail because the request path embeds it. initView runs first so the
        // views exist when setDate fills them.
        yfwOrderNo = getIntent().getStringExtra("yfwOrderNo");
        initView();
        requestDetail();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.right)).setImageDrawable(getResources()
                .getDrawable(R.drawable.bottom_track_sel));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        // The page title view is reused to show the work-order number instead of a fixed title.
        yfwOrderNo_tv = (TextView) findViewById(R.id.title);
        statusName_tv = (TextView) findViewById(R.id.statusName_tv);
        partNo_tv = (TextView) findViewById(R.id.partNo_tv);
        pnModel_tv = (TextView) findViewById(R.id.pnModel_tv);
        partName_tv = (TextView) findViewById(R.id.partName_tv);
        evaluateTime_tv = (TextView) findViewById(R.id.evaluateTime_tv);
        evaluate_tv = (TextView) findViewById(R.id.evaluate_tv);
        manner_tv = (TextView) findViewById(R.id.manner_tv);
        timeliness_tv = (TextView) findViewById(R.id.timeliness_tv);
        attire_tv = (TextView) findViewById(R.id.attire_tv);
        rationality_tv = (TextView) findViewById(R.id.rationality_tv);
        norm_tv = (TextView) findViewById(R.id.norm_tv);
    }
    //绑定数据
    private void setDate(){
        // Called only after yfwInstallOrder has been parsed and checked non-null, so each getter
        // reads a loaded order.
        yfwOrderNo_tv.setText(yfwInstallOrder.getYfwOrderNo());
        statusName_tv.setText(yfwInstallOrder.getStatusName());
        partNo_tv.setText(yfwInstallOrder.getPartNo());
        pnModel_tv.setText(yfwInstallOrder.getPnModel());
        partName_tv.setText(yfwInstallOrder.getPartName());
        // The raw evaluation time goes through Utils.getDate with the pattern "yyyy-MM-dd
        // HH:mm:ss", giving year-month-day hour:minute:second text.
        evaluateTime_tv.setText(Utils.getDate(yfwInstallOrder.getEvaluateTime(),"yyyy-MM-dd HH:mm:ss"));
        evaluate_tv.setText(yfwInstallOrder.getEvaluate());
        manner_tv.setText(yfwInstallOrder.getManner());
        timeliness_tv.setText(yfwInstallOrder.getTimeliness());
        attire_tv.setText(yfwInstallOrder.getAttire());
        rationality_tv.setText(yfwInstallOrder.getRationality());
        norm_tv.setText(yfwInstallOrder.getNorm());
    }

    /***
     * 获取云服务详情
     */
    private void requestDetail() {
        // The progress dialog is created once and reused if the request is sent again.
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        // For yfwOrderNo "Y001" the path is
        // "/eidpws/service/yfwInstallOrder/Y001/findByYfwOrderNo". onSuccess compares against this
        // exact string.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/service/yfwInstallOrder/"+yfwOrderNo+"/findByYfwOrderNo");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // 详情尚未加载时不跳转
                if (yfwInstallOrder == null) {
                    break;
                }
                // The timeline screen gets a "TAG" extra naming this activity, plus the order's id
                // rather than its order number.
                Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                intent.putExtra("TAG", "CloudServiceOrderDetailActivity");
                intent.putExtra("id", yfwInstallOrder.getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // The listener can receive callbacks for other URLs. Only a non-null result for this exact
        // detail path is parsed.
        if (("/eidpws/service/yfwInstallOrder/"+yfwOrderNo+"/findByYfwOrderNo").equals(url) && result != null) {
            yfwInstallOrder = FastJsonUtils.getSingleBean(result
                    .toString(), YfwInstallOrder.class);
            // If parsing yields null, the views keep their layout defaults and the timeline button
            // stays inert.
            if (null != yfwInstallOrder) {
                setDate();
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // The server-supplied error text is shown through the application context. The views keep
        // their previous content.
        Utils.makeEventToast(MyApplication.myApp, error,
                false);
    }

}
