/*
 * Browses a knowledge library as a paged list in which each item is either a folder or a file.
 * Clicking a folder opens another instance of this activity for that folder's id. Clicking a file
 * downloads it on a background thread and opens it through PosunPraseDocmentManager. getLib
 * requests ten rows of the current page for parentLoreId and the query; onSuccess replaces or
 * extends groupList depending on page, and onLoadMore advances page while isLoadMore is true. The
 * search button, the keyboard search or done action, and emptying the search box all reset page to
 * 1 and reload. The download thread passes the local path to handler as a LOADFILE message, and
 * onlineFileName, set when an item is clicked, names the opened document.
 */
package com.valtario.office.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.adapter.KnowledgeAdapter;
import com.valtario.office.bean.Knowledge;
import com.valtario.poiprasefile.PosunPraseDocmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DocIndexActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, XListView.IXListViewListener {
    /**
     * Folder whose children are listed; it becomes the first part of the request path built in
     * getLib.
     */
    private String parentLoreId = "";
    private XListView xlistview;
    /**
     * Set false when a later page comes back empty and set true again by any non-empty reply;
     * onLoadMore checks it before fetching.
     */
    private boolean isLoadMore = true;
    private ArrayList<Knowledge> groupList = new ArrayList<Knowledge>();
    private KnowledgeAdapter listViewAdapter;
    /**
     * Page numbers start at 1; onLoadMore increments the page and onError undoes the increment.
     */
    private int page = 1;
    private ClearEditText mClearEditText;
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doclist);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getIntent().getStringExtra("loreTypeName"));
        // Read from the same "loretype_id" extra that a folder click puts on the intent below, so
        // nested folders reuse this screen.
        parentLoreId = getIntent().getStringExtra("loretype_id");
        /**搜索输入框*/
         mClearEditText= (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint("内容/标签/类型");
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reloads only when the box becomes empty, so clearing the search restores the
                // unfiltered first page; typing text waits for an explicit search.
                if (TextUtils.isEmpty(s.toString())) {
                    query = s.toString();
                    page = 1;
                    progressUtils = new ProgressUtils(DocIndexActivity.this);
                    progressUtils.show();
                    getLib();
                }
            }
        });
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyEvent) {
                switch (actionid) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_DONE:
                        // Reads the text and searches after a 1000 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                query = mClearEditText.getText().toString();
                                page = 1;
                                progressUtils = new ProgressUtils(DocIndexActivity.this);
                                progressUtils.show();
                                getLib();
                            }
                        }, 1000);
                        // Search and done are consumed here; any other action returns false and
                        // keeps its default handling.
                        return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        //初始化下拉刷新组建
        xlistview = (XListView) findViewById(R.id.order_lv);
        xlistview.setXListViewListener(this);
        xlistview.setPullLoadEnable(true);
        listViewAdapter = new KnowledgeAdapter(getApplicationContext(),
                groupList);
        xlistview.setAdapter(listViewAdapter);
        // The load-more footer starts hidden; onSuccess decides whether to show it once items
        // arrive.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Knowledge knowledge=DocIndexActivity.this.groupList.get(position);
                // Stored for the handler, which uses it as the document name after the download
                // finishes.
                onlineFileName = knowledge.getKnowledgeName();
                // Object type "D" marks a folder and "F" a file; any other type does nothing on
                // click.
                if ("D".equals(knowledge.getObjType())) {
                    //如果为文件夹
                    Intent intent = new Intent(getApplicationContext(), DocIndexActivity.class);
                    intent.putExtra("loreTypeName", knowledge.getKnowledgeName());
                    intent.putExtra("loretype_id", knowledge.getId());
                    startActivity(intent);
                } else if ("F".equals(knowledge.getObjType())) {
                    // A file with no content path cannot be opened, so a toast is shown and
                    // nothing else happens.
                    if(TextUtils.isEmpty(knowledge.getKnowledgeContent())){
                        Utils.makeEventToast(getApplicationContext(),"文件路径错误",false);
                        return;
                    }
                    //如果为文件
                    if(!TextUtils.isEmpty(groupList.get(position).getId())){
                        progressUtils = new ProgressUtils(DocIndexActivity.this);
                        progressUtils.show();
                        new Thread(){
                            @Override
                            public void run() {
                                /**加载文件*/
                                String url = Utils.loadFile(MarketAPI.API_BASE_URL + "/" + knowledge.getKnowledgeContent());
                                Message msg = new Message();
                                msg.what=LOADFILE;
                                msg.obj=url;
                                // The download runs off the UI thread, so the result is posted to
                                // the handler, which opens the document on the thread that created
                                // it.
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }else {
                        Utils.openFile(knowledge.getKnowledgeContent(), getApplicationContext());
                    }
                }
            }
        });

        // An existing indicator is reused; otherwise one is created for the first load.
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        getLib();
    }


    private static final int LOADFILE = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOADFILE:
                    // The indicator is cancelled even when no path came back; a null path simply
                    // opens nothing.
                    if (progressUtils != null) {
                        progressUtils.cancel();
                    }
                    if(msg.obj!=null){
                        String url = msg.obj.toString();
                        Log.i("qing","url= "+url);
                        try {
                            PosunPraseDocmentManager posunPraseDocmentManager = new PosunPraseDocmentManager(
                                    new File(url), DocIndexActivity.this,
                                    onlineFileName);
                            posunPraseDocmentManager.getPraseTools();
                        } catch (Throwable e) {
                            /**错误信息*/
                            Log.e("qing","DocIndexActivity.handler="+e.getMessage());
                            Toast.makeText(getApplicationContext(),"文档错误",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The base path is the requestUrl that onSuccess compares against; for example, parentLoreId
     * "42", page 2 and query "a b" give the suffix "42/find?rows=10&page=2&query=a%20b".
     */
    private void getLib() {
        MarketAPI.getRequest(getApplicationContext(), this,
                "/eidpws/office/knowledge/", parentLoreId + "/find?rows=10&page=" + page + "&query=" + Uri.encode(query));
    }

    private String onlineFileName;
    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // A null result returns early, leaving the list and footer untouched.
        if (result == null)
            return;
        if (requestUrl.equals("/eidpws/office/knowledge/")) {
            List<Knowledge> responseInfo = FastJsonUtils.getBeanList(result.toString(), Knowledge.class);
            // Only page 2 and later come from a load-more gesture, so only those need
            // stopLoadMore.
            if (page > 1) {
                xlistview.stopLoadMore();
            }
            if (responseInfo != null && responseInfo.size() > 0) {
                xlistview.setVisibility(View.VISIBLE);
                findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                isLoadMore = true;
                // A first-page reply replaces the list, so a new search drops earlier results;
                // later pages append.
                if (page == 1) {
                    groupList.clear();
                    groupList.addAll(responseInfo);
                } else {
                    groupList.addAll(responseInfo);
                }

                // The footer shows only once the list holds at least page × 10 items. For example,
                // page 1 needs 10 or more.
                if (page * 10 > groupList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(
                            View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(
                            View.VISIBLE);
                }
                listViewAdapter.notifyDataSetChanged();
            } else {
                // An empty first page hides the list and shows the info view; an empty later page
                // stops further loads and shows a toast.
                if (page == 1) {
                    xlistview.setVisibility(View.GONE);
                    findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                } else {
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(),
                            getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(
                        View.GONE);
            }
        }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (page > 1) {
            xlistview.stopLoadMore();
            // Undoes the increment made by onLoadMore, so the next pull asks for the same page
            // again.
            page--;
        }
        // Error code 1085 shows the message in a DialogFactory dialog; every other code shows it
        // as a toast.
        if (errorCode == 1085) {
            Dialog dialog = DialogFactory.newDailogObject(this, msg);
            dialog.show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            //搜索
            case R.id.search_btn:
                // Same reset as the keyboard action, but without the delay.
                query = mClearEditText.getText().toString();
                page = 1;
                progressUtils = new ProgressUtils(DocIndexActivity.this);
                progressUtils.show();
                getLib();
                break;
            default:break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // While isLoadMore is false, pulling for more sends no request and page does not change.
        if (isLoadMore) {
            page++;
            getLib();
        }
    }
}
