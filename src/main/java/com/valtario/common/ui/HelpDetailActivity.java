/*
 * Shows one help topic, passed as a serializable SystemHelp under the "help" extra, with its title
 * in the caption view and its HTML content in a WebView. A viewport meta tag is put in front of
 * the content. Relative "/upload" src and href links are prefixed with MarketAPI.API_BASE_URL so
 * that they load from the API server. The back key and the navigation button both close the screen
 * through callback().
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtario.common.bean.SystemHelp;
import com.valtario.common.util.JavascriptInterface;
import com.valtario.common.util.MyWebViewClient;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

public class HelpDetailActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.sysHelp));
        findViewById(R.id.ncaption).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        // The "help" extra must be present, since its title and content are read straight away.
        SystemHelp systemHelp=(SystemHelp) getIntent().getSerializableExtra("help");
        WebView wv = (WebView) findViewById(R.id.webview);
        TextView caption=(TextView)findViewById(R.id.caption);
        caption.setText(systemHelp.getTitle());
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        String header = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />";
        // relative upload paths are pointed at the API server
        String content= systemHelp.getContent().replace("src=\"/upload","src=\"" + MarketAPI.API_BASE_URL + "/upload").replace("href=\"/upload","href=\"" + MarketAPI.API_BASE_URL + "/upload");

        String html = header + content;

        // A null base URL means only the rewritten, absolute upload links resolve.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // JavaScript is enabled above, so the page can call this interface under the name
        // "imagelistner".
        wv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        wv.setWebViewClient(new MyWebViewClient());
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    private void callback() {
        finish();
    }

    @Override
    public void onBackPressed() {
         callback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.nav_btn_back:
                callback();
                break;
        }
    }
}
