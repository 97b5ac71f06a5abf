/*
 * Shows a sales comparison as a bar chart, drawn by a local HTML page in a WebView, with a table
 * of the same figures underneath. onCreate builds a default SalesReportQuery and posts it as JSON
 * to either a quantity or an amount endpoint, chosen by the salesAmount flag. onSuccess turns the
 * reply's chartDatas, categoryAxis and title into legend, axis and series arrays and stores them
 * in fields. Because those fields persist, onConfigurationChanged can re-inflate the layout and
 * redraw without a new request. The chart is drawn by calling the page's doCreatChart function
 * right away and again from onPageFinished, and the sign flag stops that page-load callback from
 * drawing more than once.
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
import android.view.Window;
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

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售图表对比
 */
public class SalesCompareActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	/**
	 * Request code for the search screen; onActivityResult reads the returned query only under
	 * this code.
	 */
	static final int SEARCH_REQUEST = 101;
	private WebView mWebView;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Chart inputs are kept in these fields so onConfigurationChanged can redraw after a rotation;
	 * an empty caption there means there is no chart to show.
	 */
	JSONArray legendData;
	JSONArray xAxisData;
	JSONArray seriesArray;
	String caption;
	/**
	 * Table rows: the first row is "时间" followed by the category labels, then each series adds a
	 * row of its name followed by its values.
	 */
	private JSONArray listdate;
	/**
	 * True while the amount comparison is shown. It picks the endpoint after a search and restores
	 * the toggle buttons after a rotation.
	 */
	private boolean salesAmount = false;
	private ReportListView mlist;
	private SalesReportQuery salesReportQuery;
	/**
	 * Set true after the first onPageFinished so later page-load callbacks do not redraw; cleared
	 * before a page reload so the reloaded page can draw.
	 */
	private boolean sign = false;
	// 原始返回的json
	private String jsonString;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_show_charts);
		salesReportQuery = new SalesReportQuery();
		// Default query: grouped by product type, report type "N", for the current month formatted
		// as yyyy-MM.
		salesReportQuery.setSalesAnalysisType("PRODUCT_TYPE");
		salesReportQuery.setSalesAnalysisTypeName("产品类型");
		salesReportQuery.setReportType("N");
		salesReportQuery.setReportTypeName(getString(R.string.sales_chain));
		salesReportQuery.setDate(Utils.getDate(new Date(), "yyyy-MM"));// 当前月
		
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		View myView = findViewById(R.id.webview);
		ViewGroup.LayoutParams params = myView.getLayoutParams();
		// Height is in pixels; on a 1920-pixel-tall display the WebView becomes 1860 pixels tall.
		params.height = wm.getDefaultDisplay().getHeight() - 60;
		myView.setLayoutParams(params);
		mlist = (ReportListView) findViewById(R.id.report_formlist);
		// The first load is the quantity comparison, since salesAmount starts false.
		getTotalSales();
		initView();

	}

	private void initView() {
		mlist = (ReportListView) findViewById(R.id.report_formlist);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.right1).setOnClickListener(this);
		findViewById(R.id.xl2).setOnClickListener(this);
		findViewById(R.id.xse2).setOnClickListener(this);

		((TextView) findViewById(R.id.xl1)).setText(R.string.sales_qty_compare_title);
		((TextView) findViewById(R.id.xse1)).setText(R.string.sales_account_compare_title);
		((TextView) findViewById(R.id.xl2)).setText(R.string.sales_qty_compare_title);
		((TextView) findViewById(R.id.xse2)).setText(R.string.sales_account_compare_title);
		findViewById(R.id.xl2).setOnClickListener(this);
		findViewById(R.id.xse2).setOnClickListener(this);
		mHorizontalScrollView = (android.widget.HorizontalScrollView) findViewById(R.id.scrollview);
		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript must be enabled because the chart is drawn by running doCreatChart through
		// javascript: URLs.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setVerticalScrollbarOverlay(true);

		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// 加载本地网页
		mWebView.loadUrl("file:///android_asset/echart/bar.html");
	}

	/**
	 * Posts the current query to the quantity endpoint; onSuccess or onError receives the reply
	 * and closes the progress dialog.
	 */
	private void getTotalSales() {
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		Log.i("salesReportQuery", JSON.toJSONString(salesReportQuery));
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesReportQuery),
				"/eidpws/report/sales/qtyPlan/trendContrast");
	}

	/**
	 * Same request shape as getTotalSales, sent to the amount endpoint.
	 */
	private void getSalesAmount() {
		progressUtils = new ProgressUtils(this);
		progressUtils.show();

		Log.i("salesReportQuery", JSON.toJSONString(salesReportQuery));
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesReportQuery),
				"/eidpws/report/sales/billPrice/trendContrast");
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			Intent add = new Intent(getApplicationContext(), SalesTrendSearchActivity.class);
			// Sends the current orientation and query to the search screen; the edited query comes
			// back in onActivityResult.
			add.putExtra("orientation",getResources().getConfiguration().orientation);
			add.putExtra("salesReportQuery", salesReportQuery);
			add.putExtra("type", "salesCompare");
			this.startActivityForResult(add, SEARCH_REQUEST);
			break;
		case R.id.right1:
			// Cleared so the page reload that follows the orientation change can draw the chart
			// again.
			sign = false;
			int ori = getResources().getConfiguration().orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				// On API level 26 a landscape screen is left in landscape; on other levels it is
				// switched to portrait.
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				
			}
			break;
		// The two buttons swap visibility so only the measure not currently shown can be selected,
		// then the matching data is fetched.
		case R.id.xl2:
			salesAmount = false;
			findViewById(R.id.xl2).setVisibility(View.GONE);
			findViewById(R.id.xse2).setVisibility(View.VISIBLE);
			findViewById(R.id.xl1).setVisibility(View.VISIBLE);
			findViewById(R.id.xse1).setVisibility(View.GONE);
			getTotalSales();
			break;
		case R.id.xse2:
			salesAmount = true;
			findViewById(R.id.xl2).setVisibility(View.VISIBLE);
			findViewById(R.id.xse1).setVisibility(View.VISIBLE);
			findViewById(R.id.xl1).setVisibility(View.GONE);
			findViewById(R.id.xse2).setVisibility(View.GONE);
			getSalesAmount();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A search closed without an intent leaves the query unchanged.
		if (data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		switch (requestCode) {
		case SEARCH_REQUEST:// 搜索
			// The whole query is replaced, then data is fetched again for whichever measure is
			// active.
			salesReportQuery = (SalesReportQuery) extras.getSerializable("salesReportQuery");
			if (salesAmount) {
				getSalesAmount();
			} else {
				getTotalSales();
			}
			break;
		}

	}

	@Override
	public void onSuccess(String action, Object result) throws JSONException, Exception {
		// Cleared first so any failure path leaves caption null, which onConfigurationChanged
		// reads as "no chart".
		caption = null;
		try {
			jsonString = result.toString();
			JSONObject resultJson = new JSONObject(jsonString);
			// With no chart data, the info view is shown in place of the chart and table.
			if (!resultJson.has("chartDatas") || resultJson.get("chartDatas") == null) {
				findViewById(R.id.info).setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mHorizontalScrollView.setVisibility(View.GONE);
				return;
			}
			// Parsing chartDatas as an array throws if it is some other type, and the catch below
			// then shows the info view.
			JSONArray series = new JSONArray(resultJson.get("chartDatas").toString());
			int serLength = series.length();
			seriesArray = new JSONArray();
			legendData = new JSONArray();
			xAxisData = resultJson.getJSONArray("categoryAxis");
			listdate = new JSONArray();
			listdate.put(insetDate(resultJson.optJSONArray("categoryAxis"), "时间"));
			if (serLength > 0) {
				// Worked example: categoryAxis ["01","02"] and one series {name:"A", data:[3,5]}
				// give legend ["A"], series [{name:"A", type:"bar", data:[3,5]}] and listdate
				// [["时间","01","02"],["A","3","5"]].
				for (int i = 0; i < serLength; i++) {
					JSONObject obj = new JSONObject();
					JSONObject chartObject = (JSONObject) series.get(i);
					obj.put("name", chartObject.get("name"));
					legendData.put(chartObject.get("name"));
					obj.put("type", "bar");
					obj.put("data", chartObject.getJSONArray("data"));
					seriesArray.put(obj);
					listdate.put(insetDate(chartObject.getJSONArray("data"), chartObject.optString("name")));
				}
				caption = resultJson.getString("title");

				// Draws once the page finishes loading, unless a draw has already happened through
				// this callback.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						if (sign == false) {
							view.loadUrl("javascript:doCreatChart('" + escapeJs(legendData.toString()) + "','"
									+ escapeJs(xAxisData.toString()) + "','" + escapeJs(seriesArray.toString()) + "','"
									+ escapeJs(caption) + "')");
						}
						sign = true;

					}

				});
				// Also called right away, which covers the case where the page has already
				// finished loading and onPageFinished will not fire again for it.
				mWebView.loadUrl("javascript:doCreatChart('" + escapeJs(legendData.toString()) + "','"
						+ escapeJs(xAxisData.toString()) + "','" + escapeJs(seriesArray.toString()) + "','"
						+ escapeJs(caption) + "')");

				findViewById(R.id.info).setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mHorizontalScrollView.setVisibility(View.VISIBLE);
				reportAdapter reportAdapter = new reportAdapter(listdate, this);
				mlist.setAdapter(reportAdapter);
			} else {
				caption = null;
				findViewById(R.id.info).setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mHorizontalScrollView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			caption = null;
			findViewById(R.id.info).setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mHorizontalScrollView.setVisibility(View.GONE);
		} finally {
			// The progress dialog is closed on every path, including the early return.
			if (progressUtils != null) {
				progressUtils.cancel();
			}
		}
	}

	@Override
	public void onError(String action, int errorCode, String errorMsg) {
		caption = null;
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Error code 1085 is shown as a dialog; every other error is shown as a toast.
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(this, errorMsg).show();
		} else
			Utils.makeEventToast(getApplicationContext(), errorMsg, false);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
    @Override  
    public void onConfigurationChanged(Configuration newConfig){  
        super.onConfigurationChanged(newConfig);  
        // Re-inflating creates new views, so the WebView height is set again and initView looks up
        // every view again and reloads bar.html.
        setContentView(R.layout.layout_show_charts); 
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		View myView = findViewById(R.id.webview);
		ViewGroup.LayoutParams params = myView.getLayoutParams();
		params.height = wm.getDefaultDisplay().getHeight() - 60;
		myView.setLayoutParams(params);
        // Cleared so the onPageFinished of the reloaded page draws the chart.
        sign = false;
        initView();
        // The new layout starts with the quantity toggle state, so the amount state is restored
        // here when it is active.
        if (salesAmount) {
        	findViewById(R.id.xl2).setVisibility(View.VISIBLE);
			findViewById(R.id.xse1).setVisibility(View.VISIBLE);
			findViewById(R.id.xl1).setVisibility(View.GONE);
			findViewById(R.id.xse2).setVisibility(View.GONE);
		}
        // An empty caption means the last reply had no chart or failed to parse.
        if(Utils.isEmpty(caption)){
        	findViewById(R.id.info).setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mHorizontalScrollView.setVisibility(View.GONE);
        }else{
        	mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (sign == false) {
						view.loadUrl("javascript:doCreatChart('" + escapeJs(legendData.toString()) + "','"
								+ escapeJs(xAxisData.toString()) + "','" + escapeJs(seriesArray.toString()) + "','"
								+ escapeJs(caption) + "')");
					}
					sign = true;

				}

			});
			mWebView.loadUrl("javascript:doCreatChart('" + escapeJs(legendData.toString()) + "','"
					+ escapeJs(xAxisData.toString()) + "','" + escapeJs(seriesArray.toString()) + "','"
					+ escapeJs(caption) + "')");

			findViewById(R.id.info).setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mHorizontalScrollView.setVisibility(View.VISIBLE);
        }
        
        // The table is rebuilt only when a previous reply filled it.
        if (listdate != null && listdate.length() > 0) {
        	reportAdapter reportAdapter = new reportAdapter(listdate, this);
        	mlist.setAdapter(reportAdapter);
        }
       
    }  
    
    // 生成表格数据
 	private JSONArray insetDate(JSONArray array, String headName) {
 		// Builds one table row: the head name followed by each element as a string, for example
 		// (["01","02"], "时间") gives ["时间","01","02"].
 		JSONArray temp = new JSONArray();
 		temp.put(headName);
 		int legth = array.length();
 		for (int i = 0; i < legth; i++) {
 			temp.put(array.optString(i));
 		}
 		return temp;
 	}

 	// 转义为单引号包裹的 JS 字符串参数
 	private static String escapeJs(String value) {
 		// Backslashes are escaped first so the backslashes added for quotes and newlines are not
 		// doubled; for example, it's becomes it\'s, and a null value becomes "null".
 		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
 	}
}
