/*
 * A WebView that configures itself the same way from every constructor through initView:
 * JavaScript and plugins on, zoom controls off, scrollbars overlaid, file access allowed, network
 * images blocked, and UTF-8 as the default text encoding.
 */
package com.valtario.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebChartView extends WebView {
	private String adpaterName = "webChartAdapter";

	public WebChartView(Context context) {
		super(context);
		initView();
	}
	public WebChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WebChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}


	@SuppressLint("JavascriptInterface")
	private void initView() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		setHorizontalScrollbarOverlay(true);
		setVerticalScrollbarOverlay(true);
		getSettings().setBuiltInZoomControls(false);
		// Images fetched over the network are not loaded, while the file access set below lets
		// local content load.
		getSettings().setBlockNetworkImage(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setDefaultTextEncodingName("UTF-8");


	}

}
