/*
 * Shows a paged, searchable list of other-shipment records loaded from a remote endpoint, and
 * opens detail or add screens from it. onCreate wires the search box, list and buttons, then makes
 * the first request through getItem, which builds the query from the page and query fields and
 * picks an endpoint by the isApproval and isOut extras. Replies come back through onSuccess or
 * onError, which share the page, isRefresh, isLoadMore and groupList state to decide whether to
 * replace rows, append them or roll the page back. Returning from the detail or add screen with
 * result code 1 reloads the first page.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OtherShipListViewAdapter;
import com.valtario.scm.bean.OtherShip;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 其他发出
 */
public class OtherShipListActivity extends BaseActivity implements XListViewRefresh.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    /**
     * Request code for the add screen, told apart from DETAIL_REQUESTCODE in onActivityResult.
     */
    static final int ADD_TRANSFER_REQUESTCODE = 100;
    static final int DETAIL_REQUESTCODE = 200;
    private XListViewRefresh listview;
    private OtherShipListViewAdapter listViewAdapter;
    /**
     * One-based page sent to the server; search and refresh reset it to 1, onLoadMore raises it,
     * and onError lowers it again after a failed later page.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter in onCreate, so onSuccess fills this same instance and
     * then calls refresh on the adapter.
     */
    private ArrayList<OtherShip> groupList = new ArrayList();
    private ClearEditText filterCET;
    private String query = "";
    /**
     * Set by onRefresh so that onSuccess and onError know to call stopRefresh on the list.
     */
    private boolean isRefresh = false;
    /**
     * Index in groupList of the last tapped row, used by onActivityResult to remove or replace
     * that row.
     */
    private int pos = -1;
    /**
     * Cleared when a later page comes back empty, so onLoadMore asks for no more pages until a
     * non-empty reply sets it again.
     */
    private boolean isLoadMore = true;
    private boolean isApproval = false;//是否是审批下的明细数据
    private boolean isOut = false;//是否只查询status=20的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // These two extras choose the title here and the endpoint and status filter in getItem.
        isApproval = getIntent().getBooleanExtra("isApproval",false);
        if(isApproval){
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_cksp));
        }else{
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_qtck));
        }
        isOut = getIntent().getBooleanExtra("isOut",false);
        findViewById(R.id.search_btn).setOnClickListener(this);
        filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        filterCET.setHint(getString(R.string.othership_hint));
        filterCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each text change schedules its own reload one second later; the text is read
                // when the runnable runs, so the request uses whatever the box holds at that
                // moment.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        query = filterCET.getText().toString();
                        page = 1;
                        getItem();
                    }
                }, 1000);
            }
        });
        filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search and done keys trigger the same delayed reload; returning true
                // consumes the action so the keyboard does not handle it further.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH
                        || i == EditorInfo.IME_ACTION_DONE) {
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            query = filterCET.getText().toString();
                            page = 1;
                            getItem();
                        }
                    }, 1000);
                    return true;
                }
                return false;
            }
        });
        listview = (XListViewRefresh) findViewById(R.id.order_lv);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);

        listViewAdapter = new OtherShipListViewAdapter(this, groupList);
        listview.setAdapter(listViewAdapter);
        // The load-more footer stays hidden until onSuccess sees a full page.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions are one ahead of groupList, e.g. tapping position 1 opens
                // groupList.get(0).
                pos = position-1;
                OtherShip otherShip = groupList.get(pos);
                Intent detailIntent = new Intent(getApplicationContext(),OtherShipDetailActivity.class);
                detailIntent.putExtra("otherShip",otherShip);
                detailIntent.putExtra("isApproval",isApproval);
                // The detail screen always receives isOut as true, whatever this screen's own flag
                // is.
                detailIntent.putExtra("isOut",true);
                startActivityForResult(detailIntent,DETAIL_REQUESTCODE);
            }
        });
        // The dialog shown here is dismissed in both onSuccess and onError.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }

    /**
     * 获取其他发货单
     */
    private void getItem() {
        query = Utils.RemoveNull(query);
        // Builds a query such as "?page=2&rows=20&query=abc"; the fixed 20 rows matches the page *
        // 20 footer check in onSuccess.
        StringBuffer sb = new StringBuffer(5);
        sb.append("?page=");
        sb.append(page);
        sb.append("&rows=");
        sb.append("20");
        sb.append("&query=");
        // Encoding keeps spaces or & in the user's text from splitting the parameters.
        sb.append(Uri.encode(query));
        // Approval uses the list endpoint without a status filter; otherwise the find endpoint is
        // used, with status=20 added only when isOut is set.
        if(isApproval){//审批入口进入
            MarketAPI.getRequest(getApplicationContext(), this,"/eidpws/scm/otherShip/list", sb.toString());
        }else if(isOut){
            sb.append("&status=");
            sb.append("20");
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/otherShip/find", sb.toString());
        }else{
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/otherShip/find", sb.toString());
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // Hides the empty-state view while the first page is fetched again.
        findViewById(R.id.info).setVisibility(View.GONE);
        getItem();
    }

    @Override
    public void onLoadMore() {
        if (isLoadMore) {
            page++;
            getItem();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.search_btn:
                query = filterCET.getText().toString();
                page = 1;
                getItem();
                break;
            // Opens the add screen; a result code of 1 from it reloads the first page below.
            case R.id.right:
                startActivityForResult(new Intent(getApplicationContext(), AddOtherShipActivity.class), ADD_TRANSFER_REQUESTCODE);
                break;

        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the detail screen reloads the first page; the branch further down
        // also removes the tapped row from the list held now.
        if(requestCode == DETAIL_REQUESTCODE && resultCode==1){
            page = 1;
            getItem();
        }
        if (requestCode == ADD_TRANSFER_REQUESTCODE && resultCode==1) {
            page = 1;
            getItem();
        } else if (requestCode == DETAIL_REQUESTCODE && resultCode==1) {
            groupList.remove(pos);
            if(groupList.size()<=0){
                listview.setVisibility(View.GONE);
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }else{
                listViewAdapter = new OtherShipListViewAdapter(getApplicationContext(), groupList);
                listview.setAdapter(listViewAdapter);
            }
        } else if (requestCode == DETAIL_REQUESTCODE && resultCode == 2) {
            if(data!=null){
                OtherShip otherShip = (OtherShip) data.getSerializableExtra("otherShip");
                groupList.set(pos,otherShip);
                listViewAdapter = new OtherShipListViewAdapter(getApplicationContext(), groupList);
                listview.setAdapter(listViewAdapter);
            }
        }
    }
    @Override
    public void onSuccess(String methodName, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (result != null) {
            // Parses the JSON reply into OtherShip beans; a null result leaves the list and views
            // unchanged.
            ArrayList<OtherShip> otherShips = (ArrayList<OtherShip>) FastJsonUtils.getBeanList(result.toString(), OtherShip.class);
            // Later pages came from a pull-up, so its footer animation is stopped.
            if (page > 1) {
                listview.stopLoadMore();
            }
            if (otherShips.size() > 0) {
                isLoadMore = true;
                listview.setVisibility(View.VISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                // Page 1 replaces the whole list, while later pages append to it.
                if (page == 1) {
                    if (isRefresh) {
                        listview.stopRefresh();
                    }
                    groupList.clear();
                    groupList.addAll(otherShips);
                } else {
                    groupList.addAll(otherShips);
                }
                // Shows the footer only when every page so far was full, e.g. page 2 with 40 rows
                // shows it, but page 2 with 35 rows hides it because 40 > 35.
                if (page * 20 > groupList.size()) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }
                listViewAdapter.refresh();
            } else {
                if (page == 1) {
                    if (isRefresh) {
                        listview.stopRefresh();
                    }
                    listview.setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                } else {
                    // An empty later page stops further load-more requests and tells the user
                    // there is no more data.
                    isLoadMore = false;
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String methodName, int errorCode, String errorMessage) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            listview.stopRefresh();
        }

        // Steps the page back after a failed later page, e.g. a failure on page 3 leaves page at
        // 2, so the next pull-up asks for page 3 again.
        if (page > 1) {
            listview.stopLoadMore();
            page--;
        }
        // Error code 1085 is shown in a dialog; every other error code is shown as a toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, errorMessage).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), errorMessage, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
