/*
 * Shows one notice and lets the user mark it, reply to it, view replies or push it, depending on
 * the notice's flags and who created it. onCreate reads the list row's data from the intent and
 * requests the notice by id. onSuccess stores the result and calls initView, which renders the
 * HTML body in a WebView and decides which header buttons to show. onClick sends mark, reply and
 * push requests. A successful response to any of them sets result 1 and finishes, which makes the
 * calling list reload; errors close the progress dialog and show the server message.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.bean.Notice;
import com.valtario.common.bean.NoticeTarget;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.JavascriptInterface;
import com.valtario.common.util.MyWebViewClient;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Row data from the list screen. initView and onClick read its create time and its mustReply
     * and reply values for received notices, where isPush is false.
     */
    private NoticeTarget noticeTarget;
    private Notice notice;
    private String noticeId;
    private String time;
    private String marked;
    private WebView webView;
    private String htmlContent;
    private Boolean isPush = false;
    /**
     * Set only when the right button itself became the push button. It tells onClick to send a
     * push request instead of marking or opening replies.
     */
    private boolean flag = false;
    private static final int NOTICEREPLY_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(getString(R.string.xwgg));

        Intent intent = getIntent();
        noticeTarget = (NoticeTarget) intent.getSerializableExtra("noticeTarget");
        noticeId = intent.getStringExtra("noticeId");
        // Defaults to false when the extra is absent, which NoticeListActivity never sets, so the
        // received-notice paths that read noticeTarget are taken.
        isPush = intent.getBooleanExtra("isPush", false);
        time = intent.getStringExtra("time");
        marked = intent.getStringExtra("marked");

        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // initView is not called here; it runs from onSuccess once this view request returns, so
        // the buttons and body stay unset until then.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/view", "?id=" + noticeId);
    }

    private void callback() {
        //给公告列表新增公告推送成功后的标识
        this.setResult(1);
        finish();
    }


    private void initView() {
        TextView caption = ((TextView) findViewById(R.id.caption));
        webView = (WebView) findViewById(R.id.webview);
        if (notice != null) {
            caption.setText(notice.getTitle());
            // Pushed notices show their own send time formatted as yyyy-MM-dd HH:mm:ss; received
            // ones show the create-time string from noticeTarget. In both cases the name is the
            // creator's, or the modifier's when no creator name is set.
            if (isPush) {
                if (notice.getCreateEmpName() == null) {
                    ((TextView) findViewById(R.id.ncaption)).setText(Utils.getDate(notice.getSendTime(), "yyyy-MM-dd HH:mm:ss") + "    " + notice.getModifyEmpName());
                } else {
                    ((TextView) findViewById(R.id.ncaption)).setText(Utils.getDate(notice.getSendTime(), "yyyy-MM-dd HH:mm:ss") + "    " + notice.getCreateEmpName());
                }
            } else {
                if (notice.getCreateEmpName() == null) {
                    ((TextView) findViewById(R.id.ncaption)).setText(noticeTarget.getCreateTime() + "    " + notice.getModifyEmpName());
                } else {
                    ((TextView) findViewById(R.id.ncaption)).setText(noticeTarget.getCreateTime() + "    " + notice.getCreateEmpName());
                }
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // Prefixes a viewport meta tag so the body fits the screen width without zoom. It also
            // rewrites relative src="/upload and href="/upload attributes to absolute ones: the
            // page is loaded with a null base URL, so relative links would not resolve. For
            // example, src="/upload/a.png" becomes src=" followed by API_BASE_URL and
            // /upload/a.png.
            htmlContent = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />" + notice.getContent().replace("src=\"/upload", "src=\"" + MarketAPI.API_BASE_URL + "/upload").replace("href=\"/upload", "href=\"" + MarketAPI.API_BASE_URL + "/upload");

            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            // Page scripts reach this bridge under the name imagelistner.
            webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            webView.setWebViewClient(new MyWebViewClient());
            // Downloads started by the page go to MyWebViewDownLoadListener, which hands them to
            // another app.
            webView.setDownloadListener(new MyWebViewDownLoadListener());
        }

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(this);
        findViewById(R.id.reply_list_btn).setOnClickListener(this);
        // A notice that needs marking, whose row was passed with marked "N", turns the right
        // button into the mark button.
        if (notice != null && "Y".equals(notice.getNeedMark())) {
            if ("N".equals(marked)) {
                right.setVisibility(View.VISIBLE);
                right.setImageResource(R.drawable.iv_bj_btn_sel);
            }
        }
        //接收的公告才有必须回复
        if (!isPush) {
            //起初必须回复的公告，添加“回复该公告按钮”
            if ("Y".equals(noticeTarget.getMustReply())) {
                //有人回复不能再次收回
                if (TextUtils.isEmpty(noticeTarget.getReply())) {
                    // A received must-reply notice with no reply yet shows the reply box and turns
                    // the right button into the reply-list button, replacing any mark icon set
                    // above.
                    View view = findViewById(R.id.reply_rl);
                    view.setVisibility(View.VISIBLE);
                    findViewById(R.id.reply_btn).setOnClickListener(this);
                    right.setVisibility(View.VISIBLE);
                    right.setImageResource(R.drawable.doc_find_btn2);
                }
            }
        }
        // Only the creator of an unpushed notice, matched against the empId saved in sp, gets a
        // push button. It appears on right1 when right already has another role, and otherwise on
        // right itself with flag set.
        if (notice != null && notice.getIsPushed().equals("N")) {
            if (notice.getCreateEmp().equals(sp.getString("empId", ""))) {
                if (right.getVisibility() == View.VISIBLE) {
                    ImageView submit = (ImageView) findViewById(R.id.right1);
                    submit.setVisibility(View.VISIBLE);
                    submit.setImageResource(R.drawable.push_btn_sel);
                    submit.setOnClickListener(this);
                } else {
                    right.setVisibility(View.VISIBLE);
                    right.setImageResource(R.drawable.push_btn_sel);
                    right.setOnClickListener(this);
                    flag = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // Push from the secondary button, sending the same request as the flag case under
            // right.
            case R.id.right1:
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/push", "?id=" + noticeId);
                break;
            case R.id.reply_btn:
                EditText editText = (EditText) findViewById(R.id.reply_et);
                String reply = editText.getText().toString();
                // An empty reply is refused with the reject_reason prompt, and no request is sent.
                if (TextUtils.isEmpty(reply)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
                    return;
                }
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // The reply goes as an encoded query parameter on the path noticeId/reply. The
                // request URL stays the base "/eidpws/office/notice/", which is the key onSuccess
                // matches.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/", noticeId + "/reply?reply=" + Uri.encode(reply));
                break;
            case R.id.reply_list_btn://查看回复列表
                Intent intent = new Intent(getApplicationContext(), ReplyListActivity.class);
                intent.putExtra("noticeId", noticeId);
                startActivity(intent);
                break;
            case R.id.right:
                // The right button's action is chosen in the same order initView used to set its
                // icon: push first, then mark, then the reply list.
                if (flag) {
                    progressUtils = new ProgressUtils(this);
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/push", "?id=" + noticeId);
                } else {
                    if (notice != null && "Y".equals(notice.getNeedMark())) {
                        if ("N".equals(marked)) {
                            progressUtils = new ProgressUtils(this);
                            progressUtils.show();
                            // Marking uses the same reply path with no reply text, so its response
                            // also lands in onSuccess's "/eidpws/office/notice/" branch. The break
                            // leaves the switch and skips the reply-list check.
                            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/", noticeId + "/reply");
                            break;
                        }
                    }
                    if (!isPush) {
                        //起初必须回复的公告，添加“回复该公告按钮”
                        if ("Y".equals(noticeTarget.getMustReply())) {
                            //有人回复不能再次收回
                            if (TextUtils.isEmpty(noticeTarget.getReply())) {
                                Intent intent1 = new Intent(getApplicationContext(), NoticeReplyListActivity.class);
                                intent1.putExtra("noticeId", noticeId);
                                startActivity(intent1);
                            }
                        }
                    }


                }
                break;
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened with ACTION_VIEW, leaving the download to whichever app
            // handles it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, back steps it back and reloads the stored htmlContent, so
        // the notice body shows again instead of the activity closing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(String requestUrl, Object obj) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        // Responses are told apart only by request path; the reply and mark requests share the
        // base path and so share the last branch.
        if ("/eidpws/office/notice/view".equals(requestUrl)) {
            notice = FastJsonUtils.getSingleBean(obj.toString(), Notice.class);
            initView();
        } else if ("/eidpws/office/notice/push".equals(requestUrl)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            // A false status leaves the screen open with no message; only a true status shows msg
            // and finishes with result 1.
            if (jsonObject.getBoolean("status")) {
                String content = jsonObject.getString("msg");
                Utils.makeEventToast(getApplicationContext(), content, false);
                callback();
            }
        } else if ("/eidpws/office/notice/".equals(requestUrl)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            if (jsonObject.getBoolean("status")) {
                String content = jsonObject.getString("msg");
                Utils.makeEventToast(getApplicationContext(), content, false);
                callback();
            }
        }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        if (progressUtils != null)
            progressUtils.cancel();
        // Error code 1085 is shown in a dialog, and every other code in a toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
