/*
 * Lets the user walk a tree of goods types and returns the chosen type's id, name and title with
 * result code 999. initView loads either the top-level types or the children of a parent passed
 * in, prepends a header row with a null id, builds an id lookup with letterFind and wires the list
 * and search box. A tap on a type that has children opens another instance of this screen for
 * request 1000; a leaf tap returns, and onActivityResult passes a child screen's 999 result
 * straight up so the whole chain of screens closes. When no top-level types exist locally, one
 * server sync is requested and its reply reloads the screen through initView.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.GoodsType;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.GoodsTypeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品类型的选择
 */
public class SelectProductTypeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiAsyncTask.ApiRequestListener {

    private ArrayList<GoodsType> mList = new ArrayList<GoodsType>();
    private ListView mListView;
    private ClearEditText mClearEditText;
    private GoodsTypeListViewAdapter mAdapter;
    ArrayList<GoodsType> filterDateList = null;
    /**
     * Guards the full sync so that initView, which runs again after onSuccess, does not request it
     * a second time even if the server returned nothing.
     */
    private boolean mSyncRequested = false;

    /**
     * Type id to type, filled by letterFind; onItemClick resolves the tapped row's hidden id
     * through it.
     */
    private HashMap<String, GoodsType> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_type_list);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getResources().getString(R.string.product_type));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        GoodsType goodsType;
        String parentId = getIntent().getStringExtra("parentId");
        if (!TextUtils.isEmpty(parentId)) {
            mList = DatabaseManager.getInstance().getGoodsTypeByLoginEmp(getIntent().getStringExtra("parentId"));
            goodsType = new GoodsType();
            // In a child level the header reads "/" plus the all-products text plus "/" plus the
            // parent name, which differs from the plain text onItemClick checks; with its empty id
            // a tap on it just closes the screen with no result.
            goodsType.setGoodsTypeName("/" + getResources().getString(R.string.allProduct) + "/" + getIntent().getStringExtra("parentName"));
            goodsType.setId(null);
            mList.add(0, goodsType);
        } else {
            mList = DatabaseManager.getInstance().getGoodsTypeByLevel("1");
            // When no top-level types are stored locally, a full sync is requested with
            // lastSyncTimestamp=0, once per screen. onSuccess stores the result and runs initView
            // again to reload the list.
            if (!mSyncRequested && (mList==null|| mList.size()==0)) {
                mSyncRequested = true;
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goodsType/find", "?lastSyncTimestamp=0");
            }

            // The top-level header carries the plain all-products text and a null id; tapping it
            // returns an empty id and name.
            goodsType = new GoodsType();
            goodsType.setGoodsTypeName(getResources().getString(R.string.allProduct));
            goodsType.setId(null);
            mList.add(0, goodsType);
        }

        // 初始实体map
        letterFind();

        mAdapter = new GoodsTypeListViewAdapter(this, mList, "SelectProductTypeListActivity");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.search_btn).setOnClickListener(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_cet);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 调用方法更新显示ListView
                filterData(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值模糊搜索查询，并更新ListView显示
     */
    private void filterData(String filterStr) {
        if (mList == null || mAdapter == null)
            return;
        filterDateList = new ArrayList<GoodsType>();

        // Clearing the filter gives the adapter mList again and drops the filtered list.
        if (TextUtils.isEmpty(filterStr)) {
            mAdapter.updateListView(mList);
            filterDateList = null;
        } else {
            if (filterDateList == null) {
                filterDateList = new ArrayList<GoodsType>();
            } else {
                filterDateList.clear();
            }

            // Header rows have no id and are skipped, so they disappear while a filter is active.
            // A type matches when its name, its short name passed through Utils.getAlpha, or its
            // id contains the filter as typed or upper-cased.
            for (GoodsType listItem : mList) {

                String name = listItem.getGoodsTypeName();
                String alpha = listItem.getShortName();
                String id = listItem.getId();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                alpha = Utils.getAlpha(alpha);
                if (name.indexOf(filterStr) != -1 || name.indexOf(filterStr.toUpperCase()) != -1
                        || alpha.indexOf(filterStr) != -1 || alpha.indexOf(filterStr.toUpperCase()) != -1
                        || id.indexOf(filterStr) != -1 || id.indexOf(filterStr.toUpperCase()) != -1) {
                    filterDateList.add(listItem);
                }
            }

            mAdapter.updateListView(filterDateList);
        }
    }


    /**
     * Only entries with an id are indexed, so header rows never resolve to a type.
     */
    private void letterFind() {
        hashMap = new HashMap<String, GoodsType>();
        for (GoodsType type : mList) {
            if (!TextUtils.isEmpty(type.getId())) {
                hashMap.put(type.getId(), type);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView menuIdTextView = (TextView) view.findViewById(R.id.menuId);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

        Intent intent = new Intent();
        // The check goes by the row's displayed title, so only a row whose title equals the
        // all-products text exactly takes this path and returns an empty id and name.
        if (titleTextView.getText().toString().equals(getResources().getString(R.string.allProduct))) {
            intent.putExtra("id", "");
            intent.putExtra("name", "");
            intent.putExtra("title", getResources().getString(R.string.allProduct));
            setResult(999, intent);
            finish();
            return;
        }

        // An empty hidden id marks a child-level header row; the screen closes without setting a
        // result.
        if (TextUtils.isEmpty(menuIdTextView.getText().toString())) {
            finish();
            return;
        }

        GoodsType type = hashMap.get(menuIdTextView.getText().toString());
        if (type != null) {
            // Children are fetched again at tap time to choose between descending and returning; a
            // type that has children is never returned itself.
            ArrayList<GoodsType> tempList = DatabaseManager.getInstance().getGoodsTypeByLoginEmp(type.getId());

            if (tempList != null && tempList.size() > 0) {
                //有子级跳到下一级ListView
                intent.setClass(getApplicationContext(), SelectProductTypeListActivity.class);
                intent.putExtra("parentId", type.getId());
                intent.putExtra("parentName", type.getGoodsTypeName());
                startActivityForResult(intent, 1000);
            } else {

                intent.putExtra("id", type.getId());
                intent.putExtra("name", type.getGoodsTypeName());
                intent.putExtra("title", type.getGoodsTypeName());
                setResult(999, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a child closed by back or by its header row, leaves this
        // screen open so the user can choose again at this level.
        if (requestCode == 1000 && resultCode == 999) {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtra("id", bundle.getString("id"));
            intent.putExtra("name", bundle.getString("name"));
            intent.putExtra("title", bundle.getString("title"));
            setResult(999, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.nav_btn_back) {
            finish();
        } else if (viewId == R.id.search_btn) {
            // The button only re-runs the filter the text watcher already applied; an empty box
            // does nothing.
            if (!TextUtils.isEmpty(mClearEditText.getText().toString())) {
                filterData(mClearEditText.getText().toString());
            }
        }
    }


    @Override
    public void onSuccess(String requestUrl, Object object) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();

        if ("/eidpws/base/goodsType/find".equals(requestUrl)) {
            // The reply is read as a JSON object with a "data" array of types and a numeric
            // "timestamp", which is stored along with the types before the list is rebuilt.
            JSONObject obj = new JSONObject(object.toString());
            ArrayList<GoodsType> list = (ArrayList<GoodsType>) FastJsonUtils.getBeanList(obj.getString("data"),
                    GoodsType.class);
            long timestamp = obj.getLong("timestamp");
            DatabaseManager.getInstance().insertGoodsType(list, timestamp);
            initView();
        }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        if (progressUtils != null)
            progressUtils.cancel();
        // Error code 1085 shows the server's message in a dialog; every other error shows a
        // generic sync-failure toast.
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
            return;
        }
        Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_failure), false);
    }
}
