/*
 * Lists promotion, external or public resource prices in pages of 20, taking the screen title and
 * resource path from the from_activity extra. onCreate reads the extras and makes the first
 * getItem call; pull-to-refresh resets page to 1, load-more advances it, and both reuse getItem.
 * Replies arrive in onSuccess, which builds a new adapter for page 1 and appends to groupList for
 * later pages. onError rolls back a failed page increment.
 */
package com.valtario.statisticanalysis.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.PromotionListViewAdapter;
import com.valtario.scm.bean.SalesOrderPart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 【促销资源】【外部资源】【公用资源】
 */
public class PromotionActivity extends BaseActivity implements XListView.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private XListView listview;
    private int page = 1;
    /**
     * Rows across all loaded pages; the adapter built for page 1 holds this same list, so later
     * pages only append and notify.
     */
    private ArrayList<SalesOrderPart> groupList = new ArrayList<>();
    private PromotionListViewAdapter listViewAdapter;
    /**
     * Extra query text from the param extra, appended right after the resource path in every
     * request.
     */
    private String param="";
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlistview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.search_rl).setVisibility(View.GONE);
        fromActivity= getIntent().getStringExtra("from_activity");
        // from_activity must be present; each of its three recognised values picks a title here
        // and a path in getItem.
        if(fromActivity.equals("from_promotion_resource_activity")){
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.promotionValue));
        }
        else  if(fromActivity.equals("from_ex_promotion_resource_activity")){
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.externalValue));
        }
        else if(fromActivity.equals("from_pub_resource_activity")){
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.commonValue));
        }

        param=getIntent().getStringExtra("param");
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }

    private void getItem(){
        StringBuffer s = new StringBuffer(4);
        if(fromActivity.equals("from_promotion_resource_activity")){
            s.append("promotionValue/findResource");
        }
        else  if(fromActivity.equals("from_ex_promotion_resource_activity")){
            s.append("extResourcePrice/findResource");
        }
        else if(fromActivity.equals("from_pub_resource_activity")){
            s.append("pubResourcePrice/findResource");
        }
        // Example: on the promotion screen with param "?id=5" on page 2, the string is
        // "promotionValue/findResource?id=5&page=2&rows=20".
        s.append(param).append("&page=").append(page).append("&rows=20");

        // This base path is the one onSuccess checks the reply's url against.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/",s.toString());

    }

    @Override
    public void onRefresh() {
        page = 1;
        getItem();
    }

    @Override
    public void onLoadMore() {
        page++;
        getItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        if("/eidpws/scm/salesOrderPart/".equals(url)){
            List<SalesOrderPart> list = FastJsonUtils.getBeanList(object.toString(), SalesOrderPart.class);
            // Any page past the first came from load-more, so its footer spinner is stopped.
            if(page>1){
                listview.stopLoadMore();
            }
            // A non-empty first page rebuilds the adapter; a later non-empty page relies on that
            // adapter already existing.
            if(page==1&&list.size()>0){
                groupList.clear();
                groupList.addAll(list);
                listViewAdapter = new PromotionListViewAdapter(this, groupList,fromActivity);
                listview.setAdapter(listViewAdapter);
                listViewAdapter.notifyDataSetChanged();

                // A short page (under the 20 rows asked for) means the end was reached, so the
                // footer is hidden; exactly 20 rows keeps it visible.
                if(list.size()<20){
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
            }else if(page>1&&list.size()>0){
                groupList.addAll(list);
                listViewAdapter.notifyDataSetChanged();

                if(list.size()<20){
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
            }else if(page==1&&list.size()<=0){
            // An empty first page shows the info view.
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }else if(page>1&&list.size()<=0){
                Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                // The list is empty in this branch, so the footer is always hidden here.
                if(list.size()<20){
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
            }

        }


    }

    @Override
    public void onError(String url, int error, String msg) {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        if(page>1){
            listview.stopLoadMore();
            // Undo the increment from onLoadMore so the same page is asked for next time.
            page--;
        }
        // Code 1085 gets a dialog; other errors get a toast.
        if(error == 1085){
            DialogFactory.newDailogObject(this, msg).show();
        }else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
