/*
 * Shows a top-N sales ranking as a bar chart drawn by a bundled HTML page in a WebView, with a
 * table of the same rows below it, and switches between a quantity ranking and a sales-amount
 * ranking. onCreate sets up a default query and getData posts it; the response comes back to
 * onSuccess, which builds the axis, series and table arrays, keeps them in fields and passes them
 * to the page through a javascript: URL built by chartScript. The search screen returns an edited
 * query through onActivityResult, and the two toggle buttons change type; both paths fetch again.
 * onConfigurationChanged rebuilds the layout and redraws from the stored fields without fetching,
 * so those fields and caption must match the last response.
 */
package com.valtario.statisticanalysis.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.reportAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.ReportListView;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.statisticanalysis.bean.SalesReportQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售额/销量报表
 */
public class SalesRankActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Request code for the search screen. onActivityResult only acts on results that carry this
     * code.
     */
    static final int SEARCH_REQUESTCODE = 105;
    private String type;//区分销售额还是销量
    private HorizontalScrollView mHorizontalScrollView;
    private ReportListView mlist;
    private SalesReportQuery salesReportQuery;
    private WebView mWebView;
    JSONArray legendData;
    JSONArray xAxisData;
    JSONArray seriesArray;
    String caption;
    /**
     * Limits the onPageFinished redraw to the first page load after a chart request. It is reset
     * whenever a new layout or orientation is about to reload the page.
     */
    private boolean sign = false;
    /**
     * Table rows for reportAdapter. Row 0 is always the header, and each later row is the product
     * name followed by its data values.
     */
    private JSONArray listdate;
    /**
     * Raw text of the last successful response.
     */
    private String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_charts);
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View webview = findViewById(R.id.webview);
        ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
        // Sets the chart height to the display height minus 60 pixels, for both onCreate and
        // onConfigurationChanged.
        layoutParams.height = windowManager.getDefaultDisplay().getHeight() - 60;
        webview.setLayoutParams(layoutParams);
        mlist = (ReportListView) findViewById(R.id.report_formlist);
        initialize();
        // Defaults for the first load are a quantity ranking of the top 5 products, from the first
        // day of this month to today.
        type = "qtyPlan";
        salesReportQuery = new SalesReportQuery();
        salesReportQuery.setSalesAnalysisType("PRODUCT");
        salesReportQuery.setSalesAnalysisTypeName("产品");
        salesReportQuery.setTops(5);
        salesReportQuery.setTopsName("前5");
        salesReportQuery.setDate(Utils.getFirstdayofThisMonth());
        salesReportQuery.setEndDate(Utils.getCurrentDate());
        getData();
    }

    /**
     * Wires the listeners, labels both toggle pairs and loads the chart page. It must run again
     * after every setContentView, because the view objects are new.
     */
    private void initialize() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(androidx.fragment.R.id.right).setOnClickListener(this);
        findViewById(R.id.right1).setOnClickListener(this);
        findViewById(R.id.xl2).setOnClickListener(this);
        findViewById(R.id.xse2).setOnClickListener(this);
        ((TextView) findViewById(R.id.xl1)).setText("销量排名");
        ((TextView) findViewById(R.id.xl2)).setText("销量排名");
        ((TextView) findViewById(R.id.xse1)).setText("销售额排名");
        ((TextView) findViewById(R.id.xse2)).setText("销售额排名");

        //显示webview
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The chart page is loaded before any data arrives. chartScript later calls a function
        // defined in this page.
        mWebView.loadUrl("file:///android_asset/echart/chart_bar.html");
    }

    private void getData() {
        // Each request creates a new progress dialog in the field inherited from BaseActivity.
        // Both onSuccess and onError close it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        Log.i("salesReportQuery", JSON.toJSONString(salesReportQuery));
        // The endpoint path includes the current type, for example
        // "/eidpws/report/sales/qtyPlan/salesRanking". The result returns to this activity as the
        // ApiRequestListener.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesReportQuery), "/eidpws/report/sales/", type + "/salesRanking");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case androidx.fragment.R.id.right:
                Intent intent = new Intent(getApplicationContext(), SalesTrendSearchActivity.class);
                // The current query is sent to the search screen for editing. Its edited copy
                // comes back in onActivityResult.
                intent.putExtra("salesReportQuery", salesReportQuery);
                intent.putExtra("orientation", getResources().getConfiguration().orientation);
                intent.putExtra("type", "salesRank");
                startActivityForResult(intent, SEARCH_REQUESTCODE);
                break;
            case R.id.right1://横竖屏切换
                // Clearing sign lets the page drawn after the rotation receive the chart data
                // again.
                sign = false;
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // xl2 and xse2 are the clickable halves of each pair. Clicking one hides it and shows
            // the label of the chosen ranking, then sets type and fetches again.
            case R.id.xl2:
                findViewById(R.id.xl2).setVisibility(View.GONE);
                findViewById(R.id.xse2).setVisibility(View.VISIBLE);
                findViewById(R.id.xl1).setVisibility(View.VISIBLE);
                findViewById(R.id.xse1).setVisibility(View.GONE);
                type = "qtyPlan";
                getData();
                break;
            case R.id.xse2:
                findViewById(R.id.xl2).setVisibility(View.VISIBLE);
                findViewById(R.id.xse1).setVisibility(View.VISIBLE);
                findViewById(R.id.xl1).setVisibility(View.GONE);
                findViewById(R.id.xse2).setVisibility(View.GONE);
                type = "billPrice";
                getData();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent leaves the current query unchanged and makes no request. resultCode is not
        // checked.
        if (intent == null) return;
        switch (requestCode) {
            case SEARCH_REQUESTCODE:
                // The returned query replaces the old one and is used for the new fetch.
                salesReportQuery = (SalesReportQuery) intent.getExtras().getSerializable("salesReportQuery");
                getData();
                break;
            default:
                break;
        }
    }

    /* 成功返回数据 */
    @Override
    public void onSuccess(String methodName, Object result) throws JSONException, Exception {
        // caption stays null unless a chart is actually drawn. onConfigurationChanged reads it to
        // decide whether to show the chart or the no-data view.
        caption = null;
        try {
            jsonString = result.toString();
            JSONObject jsonObject = new JSONObject(jsonString);
            // In org.json, a JSON null value is not Java null. It reaches the JSONArray parse as
            // the text "null", fails, and lands in the catch.
            if (jsonObject.has("chartDatas") && jsonObject.get("chartDatas") != null) {
                JSONArray jsonArray = new JSONArray(jsonObject.get("chartDatas").toString());
                int lenghth = jsonArray.length();
                // New arrays are built for every response, so a failure part way through never
                // mixes old and new rows in the fields.
                seriesArray = new JSONArray();
                legendData = new JSONArray();
                xAxisData = new JSONArray();
                listdate = new JSONArray();
                JSONArray temp = new JSONArray();
                temp.put("产品名称");
                // The header's second column follows the current type.
                temp.put("billPrice".equals(type) ? "销售额排名" : "销量排名");
                listdate.put(temp);
                // getString throws when title is missing. The catch below then shows the no-data
                // view instead of the previous chart, and finally still closes the progress dialog.
                caption = jsonObject.getString("title");
                if (lenghth > 0) {
                    for (int i = 0; i < lenghth; i++) {
                        JSONObject array = (JSONObject) jsonArray.get(i);
                        xAxisData.put(array.get("name"));
                        // Only the first value of each item's data becomes the bar height. A value
                        // that is not numeric throws and shows the no-data view.
                        seriesArray.put(Double.parseDouble(array.getJSONArray("data").get(0).toString()));
                        listdate.put(insetDate(array.getJSONArray("data"), array.optString("name")));
                    }
                    // The direct loadUrl below draws on a page that has already loaded. This
                    // client covers a page that is still loading, and sign keeps that redraw to
                    // its first finish.
                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if (!sign) {
                                view.loadUrl(chartScript());
                            }
                            sign = true;
                        }
                    });
                    mWebView.loadUrl(chartScript());
                    findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                    reportAdapter adapter = new reportAdapter(listdate, this);
                    mlist.setAdapter(adapter);
                } else {
                    // An empty chartDatas array counts as no data, the same as a missing one.
                    caption = null;
                    findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    mHorizontalScrollView.setVisibility(View.GONE);
                }
            } else {
                caption = null;
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mHorizontalScrollView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            caption = null;
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mHorizontalScrollView.setVisibility(View.GONE);
        } finally {
            // This runs on every path, including parse failures, so the dialog is never left open.
            if (null != progressUtils)
                progressUtils.cancel();
        }

    }

    /**
     * Builds one table row with the name first. For example, name "A" and data ["120","3"] give
     * ["A","120","3"]. optString turns missing or null entries into text rather than throwing.
     */
    private JSONArray insetDate(JSONArray json, String name) {
        JSONArray result = new JSONArray();
        result.put(name);
        for (int i = 0, length = json.length(); i < length; i++) {
            result.put(json.optString(i));
        }
        return result;
    }

    /**
     * Each argument goes through jsString, so the chart data arrives as JavaScript string
     * literals. caption becomes the text "null" when it is null.
     */
    private String chartScript() {
        return "javascript:doCreatChart(" + jsString(legendData.toString()) + "," + jsString(xAxisData.toString()) + ","
                + jsString(seriesArray.toString()) + "," + jsString(String.valueOf(caption)) + ")";
    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /* 返回错误信息*/
    @Override
    public void onError(String methodName, int statusCode, String error) {
        if (null != progressUtils)
            progressUtils.cancel();
        // Status 1085 shows the message in a dialog, and every other status shows it as a toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration, so every view reference and
        // listener is set up again below.
        setContentView(R.layout.layout_show_charts);
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View webview = findViewById(R.id.webview);
        ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
        layoutParams.height = windowManager.getDefaultDisplay().getHeight() - 60;
        webview.setLayoutParams(layoutParams);
        mlist = (ReportListView) findViewById(R.id.report_formlist);
        sign = false;
        initialize();
        // The new layout starts with the quantity pair showing. For a sales-amount ranking, the
        // visibility from the xse2 click is applied again.
        if ("billPrice".equals(type)) {
            findViewById(R.id.xl2).setVisibility(View.VISIBLE);
            findViewById(R.id.xse1).setVisibility(View.VISIBLE);
            findViewById(R.id.xl1).setVisibility(View.GONE);
            findViewById(R.id.xse2).setVisibility(View.GONE);
        }
        // An empty caption means the last response showed no chart. Otherwise the stored arrays
        // come from that same successful response, so the chart is redrawn without a new request.
        if (Utils.isEmpty(caption)) {
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mHorizontalScrollView.setVisibility(View.GONE);
        } else {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!sign) {
                        view.loadUrl(chartScript());
                    }
                    sign = true;
                }
            });
            mWebView.loadUrl(chartScript());
            findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            // The table is filled again only when rows were built. listdate is null until the
            // first response that has chartDatas.
            if (null != listdate && listdate.length() > 0) {
                reportAdapter adapter = new reportAdapter(listdate, this);
                mlist.setAdapter(adapter);
            }
        }
    }
}
