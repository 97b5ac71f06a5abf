/*
 * Shows a sales trend as a line chart in a WebView, with a table below it, for one of three
 * measures chosen by tabs. A SalesReportQuery (product type, by month, current year by default) is
 * posted as JSON to one of three report paths. onSuccess turns the response into legend, x-axis,
 * series and table-row arrays kept in fields, then draws by calling the page's doCreatChart
 * through a javascript: URL. The search screen returns an edited query that is re-sent for the
 * current tab. A configuration change rebuilds the layout and redraws from the stored fields
 * without a new request; tabIndex, caption and sign are the state these paths share.
 */
package com.valtario.statisticanalysis.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the listener for all three report requests, so onSuccess
 * and onError handle responses from every endpoint alike.
 */
public class SalesTrendActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private WebView mWebView;
    String caption;//图标名称
    /**
     * Categories from the response's categoryAxis, kept so chartScript can redraw after a
     * configuration change.
     */
    JSONArray xAxisData;//x轴的数据
    JSONArray legendData;//标注的数据名称
    /**
     * One line-series object per chartDatas entry, in response order, matching legendData entry
     * for entry.
     */
    JSONArray seriesArray;//y轴数据集合
    /**
     * Table rows: the first holds a header label followed by every category, then one row per
     * series holding its name followed by its values as text.
     */
    private JSONArray listdate;//列表数据
    private String jsonString;//获取的后台数据
    private ReportListView mlist;
    public static String type;
    private HorizontalScrollView mHorizontalScrollView;
    private SalesReportQuery salesReportQuery;
    /**
     * 0 total sales, 1 sales amount, 2 average price; decides which request a search result
     * re-sends and which tab look onConfigurationChanged restores.
     */
    private int tabIndex=0;
    static final int SEARCH_REQUEST = 101;
    /**
     * True once onPageFinished has drawn the chart for the current page load; set back to false
     * before the page is reloaded so the next onPageFinished draws again.
     */
    private boolean sign = false;
    Bundle outState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_charts);
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        View view = findViewById(R.id.webview);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The WebView height is the display height in the current orientation less 60 pixels,
        // which is why onConfigurationChanged computes it again.
        params.height = wm.getDefaultDisplay().getHeight() - 60;
        view.setLayoutParams(params);
        String now = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        salesReportQuery = new SalesReportQuery();
        salesReportQuery.setSalesAnalysisType("PRODUCT_TYPE");
        salesReportQuery.setSalesAnalysisTypeName("产品类型");
        salesReportQuery.setReportType("Month");
        salesReportQuery.setReportTypeName("月");
        salesReportQuery.setDate(now);
        // The first load always uses the total-sales path, which matches the initial tabIndex of
        // 0.
        getTotalSales();
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        mlist = (ReportListView) findViewById(R.id.report_formlist);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.right1).setOnClickListener(this);
        ((TextView)findViewById(R.id.xl1)).setText(getString(R.string.sales_trend));
        ((TextView)findViewById(R.id.xl2)).setText(getString(R.string.sales_trend));
        TextView xse1 = (TextView)findViewById(R.id.xse1);
        TextView xse2 = (TextView)findViewById(R.id.xse2);
        xse1.setText(getString(R.string.price_trend));
        xse2.setText(getString(R.string.price_trend));
        // xse1 and xse2 are the selected and unselected looks of the same tab, told apart by the
        // pressed drawable; zero width with weight 0.6 sizes them by share of the row.
        xse1.setBackground(getResources().getDrawable(R.drawable.tab_middle2_press));
        xse2.setBackground(getResources().getDrawable(R.drawable.tab_middle2));
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,0.6f);
        xse1.setLayoutParams(layoutParams);
        xse2.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,0.6f));
        TextView xa1 = (TextView)findViewById(R.id.xa1);
        TextView xa2 = (TextView)findViewById(R.id.xa2);
        xa1.setText(getString(R.string.avg_price_trend));
        xa2.setText(getString(R.string.avg_price_trend));
        xa2.setVisibility(View.VISIBLE);
        // Only the views ending in 2 get click listeners; the views ending in 1 show the selected
        // state and are swapped in by visibility.
        findViewById(R.id.xl2).setOnClickListener(this);
        findViewById(R.id.xse2).setOnClickListener(this);
        findViewById(R.id.xa2).setOnClickListener(this);
        mHorizontalScrollView=(HorizontalScrollView)findViewById(R.id.scrollview);
        mWebView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on because the chart is drawn by calling doCreatChart through
        // javascript: URLs.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.setHorizontalScrollbarOverlay(true); // 滚动条分隔线
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.requestFocus();
        // Each call of init reloads this page, and the WebViewClient set in onSuccess or
        // onConfigurationChanged draws into it when loading finishes.
        mWebView.loadUrl("file:///android_asset/echart/line.html");
    }

    /**
     * 获得总的销售额
     */
    private void getTotalSales() {
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The three request methods post the same query and differ only in path; the reply arrives
        // in onSuccess or onError, each of which closes the progress dialog opened here.
        MarketAPI.postRequest(getApplicationContext(),this, JSON.toJSONString(salesReportQuery), "/eidpws/report/sales/qtyPlan/salesTrend");
    }

    /**
     * 获得销售金额
     */
    private void getSalesAmount() {
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        MarketAPI.postRequest(getApplicationContext(),this, JSON.toJSONString(salesReportQuery), "/eidpws/report/sales/billPrice/salesTrend");
    }

    /**
     * 获得平均价格
     */
    private void getSalesAverage() {
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        MarketAPI.postRequest(getApplicationContext(),this, JSON.toJSONString(salesReportQuery), "/eidpws/report/sales/priceAvg/salesTrend");
    }
    @Override
    // 响应点击事件
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // 搜索
                intent = new Intent(getApplicationContext(), SalesTrendSearchActivity.class);
                // The search screen gets the current orientation, the current query and a type
                // tag, and hands an edited query back to onActivityResult under SEARCH_REQUEST.
                intent.putExtra("orientation", getResources().getConfiguration().orientation);
                intent.putExtra("salesReportQuery",salesReportQuery);
                intent.putExtra("type", "salesTrend");
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
            case R.id.right1:
                // Cleared so the chart is drawn once more after the orientation change reloads the
                // page.
                sign = false;
                int orientation = this.getResources().getConfiguration().orientation;
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // On API level 26 (O) a landscape screen is left as it is; on every other
                    // level the tap turns it back to portrait.
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                break;
            case R.id.xl2:
                // Each tab case stores its index, shows the 1 view for itself and the 2 views for
                // the other two tabs, then requests that measure.
                tabIndex=0;
                findViewById(R.id.xl1).setVisibility(View.VISIBLE);
                findViewById(R.id.xl2).setVisibility(View.GONE);
                findViewById(R.id.xse1).setVisibility(View.GONE);
                findViewById(R.id.xse2).setVisibility(View.VISIBLE);
                findViewById(R.id.xa1).setVisibility(View.GONE);
                findViewById(R.id.xa2).setVisibility(View.VISIBLE);
                getTotalSales();
                break;
            case R.id.xse2:
                tabIndex=1;
                findViewById(R.id.xl1).setVisibility(View.GONE);
                findViewById(R.id.xl2).setVisibility(View.VISIBLE);
                findViewById(R.id.xse1).setVisibility(View.VISIBLE);
                findViewById(R.id.xse2).setVisibility(View.GONE);
                findViewById(R.id.xa1).setVisibility(View.GONE);
                findViewById(R.id.xa2).setVisibility(View.VISIBLE);
                getSalesAmount();
                break;
            case R.id.xa2:
                tabIndex=2;
                findViewById(R.id.xl1).setVisibility(View.GONE);
                findViewById(R.id.xl2).setVisibility(View.VISIBLE);
                findViewById(R.id.xse1).setVisibility(View.GONE);
                findViewById(R.id.xse2).setVisibility(View.VISIBLE);
                findViewById(R.id.xa1).setVisibility(View.VISIBLE);
                findViewById(R.id.xa2).setVisibility(View.GONE);
                getSalesAverage();
                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that comes back with no intent leaves the query and chart unchanged.
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        switch(requestCode) {
            case SEARCH_REQUEST:
                // Any returned intent, whatever its resultCode, replaces the query, which is then
                // re-sent to the endpoint for tabIndex.
                salesReportQuery = (SalesReportQuery) extras.getSerializable("salesReportQuery");
                switch (tabIndex){
                    case 0:
                        getTotalSales();
                        break;
                    case 1:
                        getSalesAmount();
                        break;
                    case 2:
                        getSalesAverage();
                        break;
                }
                break;
        }
    }

    @Override
    public void onSuccess(String methodName, Object object) throws JSONException, Exception {
        // caption marks whether a chart is available for onConfigurationChanged: it is set only
        // after every series is parsed, and each failure branch below resets it to null.
        caption = null;
        try {
            jsonString = object.toString();
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("chartDatas")){
                if(jsonObject.get("chartDatas")!=null){
                    // Example:
                    // {"title":"T","categoryAxis":["Jan","Feb"],"chartDatas":[{"name":"A","data":[1,2]}]}
                    // gives legend ["A"], one series named A with data [1,2], and table rows
                    // [header,"Jan","Feb"] and ["A","1","2"].
                    JSONArray jsonLine = new JSONArray(jsonObject.get("chartDatas").toString());
                    int length = jsonLine.length();
                    seriesArray = new JSONArray();    // series对应的数组:seriesStr
                    legendData = new JSONArray();        // lengend对应的数组：lengendStr
                    // getJSONArray throws if categoryAxis is missing, which sends control to the
                    // catch branch, so the optJSONArray call below always gets this same non-null
                    // array.
                    xAxisData = jsonObject.getJSONArray("categoryAxis");    // X轴数组
                    listdate=new JSONArray();
                    listdate.put(insetDate(jsonObject.optJSONArray("categoryAxis"), "产品名称"));
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject jObject = new JSONObject();
                            JSONObject j = (JSONObject) jsonLine.get(i);
                            jObject.put("name", j.get("name"));
                            legendData.put(j.get("name"));
                            jObject.put("type", "line");    // 折线图
                            jObject.put("data", j.getJSONArray("data"));
                            // Android's JSONObject.put with a null value removes the key, so stack
                            // and dataFilter are absent from the series object sent to the page.
                            jObject.put("stack", null);
                            jObject.put("dataFilter", null);
                            jObject.put("smooth", true);
                            seriesArray.put(jObject);
                            listdate.put(insetDate(j.getJSONArray("data"), j.optString("name")));
                        }
                        // title is read only after the loop; if it is missing, the JSONException
                        // reaches the catch branch and the info view is shown instead.
                        caption=jsonObject.getString("title");
                        // Two paths draw the chart: onPageFinished handles a page still loading,
                        // and the direct loadUrl below handles one already loaded; sign keeps
                        // onPageFinished to one draw per reset.
                        mWebView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                // WebViewClient 帮助WebView去处理一些页面控制 WebView默认加载完页面后也会调用这个方法
                                if (sign == false) {
                                    view.loadUrl(chartScript());
                                }
                                sign = true;
                            }
                        });
                        mWebView.loadUrl(chartScript());

                        findViewById(R.id.info).setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        mHorizontalScrollView.setVisibility(View.VISIBLE);
                        reportAdapter reportAdapter = new reportAdapter(listdate, SalesTrendActivity.this);
                        mlist.setAdapter(reportAdapter);
                    } else {
                        caption=null;
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                        mHorizontalScrollView.setVisibility(View.GONE);
                    }
                }else{
                    caption=null;
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    mHorizontalScrollView.setVisibility(View.GONE);
                }

            }else{
                caption=null;
                findViewById(R.id.info).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mHorizontalScrollView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            caption=null;
            findViewById(R.id.info).setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mHorizontalScrollView.setVisibility(View.GONE);
        } finally {
            // Runs on every path, so the progress dialog is closed whether parsing succeeded, fell
            // into an empty branch or threw.
            if (progressUtils != null)
                progressUtils.cancel();
        }
    }

    @Override
    public void onError(String methodName, int errorCode, String errorMessage) {
        if (progressUtils != null)
            progressUtils.cancel();
        caption=null;
        // Error code 1085 is shown as a dialog and every other code as a toast, both with the
        // server's message.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, errorMessage).show();
        } else {
            Utils.makeEventToast(this.getApplicationContext(), errorMessage, false);
        }

    }

    /**
     * 按下手机回退按钮
     **/
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so init must rebind listeners, reload
        // the chart page and point mWebView, mlist and mHorizontalScrollView at the new views.
        setContentView(R.layout.layout_show_charts);
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        View view = findViewById(R.id.webview);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = wm.getDefaultDisplay().getHeight() - 60;
        view.setLayoutParams(params);
        sign = false;
        init();
        // The new layout starts from its default visibility, so the tab look is restored from
        // tabIndex.
        switch (tabIndex){
            case 0:
                findViewById(R.id.xl1).setVisibility(View.VISIBLE);
                findViewById(R.id.xl2).setVisibility(View.GONE);
                findViewById(R.id.xse1).setVisibility(View.GONE);
                findViewById(R.id.xse2).setVisibility(View.VISIBLE);
                findViewById(R.id.xa1).setVisibility(View.GONE);
                findViewById(R.id.xa2).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.xl1).setVisibility(View.GONE);
                findViewById(R.id.xl2).setVisibility(View.VISIBLE);
                findViewById(R.id.xse1).setVisibility(View.VISIBLE);
                findViewById(R.id.xse2).setVisibility(View.GONE);
                findViewById(R.id.xa1).setVisibility(View.GONE);
                findViewById(R.id.xa2).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.xl1).setVisibility(View.GONE);
                findViewById(R.id.xl2).setVisibility(View.VISIBLE);
                findViewById(R.id.xse1).setVisibility(View.GONE);
                findViewById(R.id.xse2).setVisibility(View.VISIBLE);
                findViewById(R.id.xa1).setVisibility(View.VISIBLE);
                findViewById(R.id.xa2).setVisibility(View.GONE);
                break;
        }
        // Redraws from the stored legend, axis, series and caption only; no request is sent, so
        // the chart shows the last response.
        if(Utils.isEmpty(caption)){
            findViewById(R.id.info).setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mHorizontalScrollView.setVisibility(View.GONE);
        }else{
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // WebViewClient 帮助WebView去处理一些页面控制 WebView默认加载完页面后也会调用这个方法
                    if (sign == false) {
                        view.loadUrl(chartScript());
                    }
                    sign = true;
                }
            });
            mWebView.loadUrl(chartScript());

            findViewById(R.id.info).setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mHorizontalScrollView.setVisibility(View.VISIBLE);
        }
        // Rebuilds the table from whatever listdate holds from the last response that reached the
        // chartDatas branch.
        if(listdate!=null&&listdate.length()>0){
            reportAdapter reportAdapter = new reportAdapter(listdate, SalesTrendActivity.this);
            mlist.setAdapter(reportAdapter);
        }
    }

    /**
     * Builds one table row: name first, then each element of array converted with optString, e.g.
     * name "A" and [1, 2.5] give ["A", "1", "2.5"]; an empty array gives just ["A"].
     */
    private JSONArray insetDate(JSONArray array, String name) {
        JSONArray addarray = new JSONArray();
        addarray.put(name);
        int length = array.length();
        for (int i = 0; i < length; i++)
            addarray.put(array.optString(i));
        return addarray;
    }

    /**
     * Each of the four arguments is a quoted JavaScript string, so the page receives JSON text
     * rather than arrays; String.valueOf turns a null caption into the text null.
     */
    private String chartScript() {
        return "javascript:doCreatChart(" + jsString(legendData.toString()) + "," + jsString(xAxisData.toString()) + ","
                + jsString(seriesArray.toString()) + "," + jsString(String.valueOf(caption)) + ")";
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes; percent
     * signs become a JavaScript escape so percent-decoding of the javascript: URL can't alter
     * them, and U+2028/U+2029 are escaped because older JavaScript ends a string literal at them.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
