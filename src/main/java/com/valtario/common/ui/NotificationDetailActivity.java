/*
 * Shows one notification that the list screen passes in as the serializable "notice" extra. Its
 * title and send time go into two text views, and its HTML content is rendered in a WebView. When
 * the notification's read flag is 0, a PUT request marks it read on the server. A successful reply
 * needs no UI change; an error shows a dialog for status 1085 and a toast otherwise. Both the
 * on-screen back button and the system back key finish the activity.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtario.common.bean.Notification;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.JavascriptInterface;
import com.valtario.common.util.MyWebViewClient;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;

/**
 *
 * 类描述：公告内容
 */
public class NotificationDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.notice));
        initView();
    }

    /**
     * 返回
     */
    private void callback() {
        finish();
    }

    /**
     * 初始化view
     */
    private void initView() {
        TextView caption = (TextView) findViewById(R.id.caption);
        WebView webview = (WebView) findViewById(R.id.webview);
        TextView ncaption = (TextView) findViewById(R.id.ncaption);
        Intent intent = getIntent();
        Notification notification = (Notification) intent.getSerializableExtra("notice");
        if (intent != null) {
            caption.setText(notification.getTitle());
            ncaption.setText(notification.getSendTime());
            // JavaScript is enabled so that page scripts can call the interface registered below.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置H5自适应屏幕
            webview.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
            webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webview.getSettings().setSupportZoom(false); //支持缩放，默认为true。是下面那个的前提。
            webview.getSettings().setBuiltInZoomControls(false); //不设置支持缩放
            webview.getSettings().setDefaultTextEncodingName("UTF-8");
            // Prefixes a viewport meta tag so the page renders at device width with scaling fixed
            // at 1. Rewrites root-relative "/upload" src and href attributes to absolute URLs
            // under MarketAPI.API_BASE_URL, because the page is loaded with a null base URL and
            // could not resolve them. For example, src="/upload/a.png" becomes
            // src="<API_BASE_URL>/upload/a.png".
            String data = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />" + notification.getContent().replace("src=\"/upload", "src=\"" + MarketAPI.API_BASE_URL + "/upload").replace("href=\"/upload","href=\"" + MarketAPI.API_BASE_URL + "/upload");
            webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            // Page scripts reach a JavascriptInterface bound to this activity through the name
            // "imagelistner".
            webview.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            webview.setWebViewClient(new MyWebViewClient());

        }
        // Only unread notifications send the mark-read request, with the notification id appended
        // to the endpoint path.
        if (notification.getHasReaded() == 0)//0未读1已读
            MarketAPI.putRequest(getApplicationContext(), this, "/eidpws/core/notification/signReaded/", notification.getId());
    }

    @Override
    public void onBackPressed() {
        callback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                callback();
                break;

        }
    }

    @Override
    public void onSuccess(String action, Object result) throws JSONException, Exception {
    }

    @Override
    public void onError(String action, int statusCode, String msg) {
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
