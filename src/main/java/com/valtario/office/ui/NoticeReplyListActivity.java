/*
 * Shows the reply targets of one notice, whose id arrives as the "noticeId" intent extra. onCreate
 * sets up the title bar and the XListView, then getItem sends a single GET request behind a
 * progress dialog. onSuccess or onError, called back through ApiRequestListener, cancel that
 * dialog and either fill the list or reveal the info view.
 */
package com.valtario.office.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.bean.NoticeTarget;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.adapter.NoticeReplyAdapter;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 通知回执列表
 */
public class NoticeReplyListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
   private XListView listview;
    private ArrayList<NoticeTarget> groupList = new ArrayList<NoticeTarget>();
    private NoticeReplyAdapter listViewAdapter;
    private boolean isLoadMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlistview);
        initView();
        getItem();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView textView  = (TextView)findViewById(R.id.title);
        textView.setText(R.string.reply_tv);

        findViewById(R.id.search_rl).setVisibility(View.GONE);
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullLoadEnable(true);

    }

    /**
     * 获取数据
     */
    private void getItem() {
        // The dialog is kept in the inherited progressUtils field so that both onSuccess and
        // onError can cancel it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        String noticeId = getIntent().getStringExtra("noticeId");
        // The request is tagged with the path prefix alone, and the id plus "/find" go in the
        // second argument, so onSuccess must compare against this same prefix to recognise the
        // reply.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/", noticeId+"/find");

    }

    @Override
    public void onSuccess(String method, Object result) throws JSONException {
        if (progressUtils != null)
            progressUtils.cancel();
        try {
            if ("/eidpws/office/notice/".equals(method)) {
                ArrayList<NoticeTarget> list = (ArrayList) FastJsonUtils.getBeanList(result.toString(), NoticeTarget.class);
                // A non-empty result replaces the contents of groupList and gets a fresh adapter,
                // and the footer content of the XListView is hidden once the rows are shown.
                if (list.size() > 0) {
                    isLoadMore = true;
                    groupList.clear();
                    groupList.addAll(list);
                    listViewAdapter = new NoticeReplyAdapter(this, groupList);
                    listview.setAdapter(listViewAdapter);
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else  {
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String method, int statusCode, String error) {
        if (progressUtils != null)
            progressUtils.cancel();
        findViewById(R.id.info).setVisibility(View.VISIBLE);
        Utils.makeEventToast(getApplicationContext(), error, false);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_btn_back) {
            finish();

        }
    }

}
