/*
 * Loads vendors or customers from the server, chosen by unitTypeId "10" or "20", and returns the
 * tapped one's id and name with result code 1. onCreate sets orientation, title and views, then
 * getData shows progress and sends the request. onSuccess turns the reply into sorted ListItems
 * through initList, builds the adapter and feeds the side index bar with the distinct first
 * letters. The text watcher calls filterData, which narrows the adapter's rows against the full
 * listItems, while hashMap keeps the raw Unit for each id so a tap can return the server's own id
 * and text.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.adapter.ComListAdapter;
import com.valtario.common.bean.ListItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FirstLetterUtil;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 客户或供应商的选择
 */
public class SelectUnitActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private ListView listview;
    private SideBar indexBar;
    private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    private String unitTypeId = "";
    /**
     * Unit id to Unit, filled in initList; a repeated id keeps the last Unit here while both rows
     * stay in listItems.
     */
    private HashMap<String, Unit> hashMap = new HashMap<String, Unit>();
    /**
     * Distinct first letters of the sorted items, in order, handed to the side bar.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private ComListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断是否需要根据横屏切换屏幕方向
        if (getIntent().getBooleanExtra("landscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Utils.setLanguage();
        } else {
            // Without the "landscape" extra, portrait is requested on every SDK level except 26
            // (O), where no orientation is requested.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.list_sidebar);
        unitTypeId = getIntent().getStringExtra("unitTypeId");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(androidx.fragment.R.id.right).setVisibility(View.INVISIBLE);
        // Only "10" (vendor) and "20" (customer) set a title; getData sends no request for any
        // other value.
        if ("10".equals(unitTypeId)) {
            ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.vendorName));
        } else if ("20".equals(unitTypeId)) {
            ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.customer_title));
        }
        listview = (ListView) findViewById(R.id.listview);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        ClearEditText searchEditText = (ClearEditText) findViewById(R.id.filter_edit);
        searchEditText.setHint(getString(R.string.customer_query_hint));
        getData();
        setLisentner(searchEditText);
    }

    private void getData() {
        progressUtils.show();
        if ("10".equals(unitTypeId)) {
            unitTypeVendor();
        } else if ("20".equals(unitTypeId)) {
            unitTypeUnit();
        }
    }

    private void setLisentner(ClearEditText searchEditText) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's itemId view is read as the lookup key, so it has to show the Unit id
                // that hashMap is keyed by; the returned name is the Unit's text rather than the
                // row caption.
                TextView nameTextView = (TextView) view.findViewById(R.id.itemId);
                String name = nameTextView.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("id", hashMap.get(name).getId());
                intent.putExtra("name", hashMap.get(name).getText());
                setResult(1, intent);
                finish();
            }
        });
        // 根据输入框输入值的改变来过滤搜索
        searchEditText.addTextChangedListener(new TextWatcher() {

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
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        if (listItems == null || adapter == null)
            return;
        List<ListItem> filterDateList = new ArrayList<ListItem>();

        // An empty filter gives the adapter listItems itself, restoring every row.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = listItems;
        } else {
            filterDateList.clear();
            for (ListItem listItem : listItems) {
                // A row matches when its caption (the name), ncaption (the id) or alpha letter
                // contains the filter as typed or upper-cased, e.g. "b" matches alpha "B".
                if (listItem.getCaption().indexOf(filterStr) != -1 || listItem.getCaption().indexOf(filterStr.toUpperCase()) != -1
                        || listItem.getNcaption().indexOf(filterStr) != -1 || listItem.getNcaption().indexOf(filterStr.toUpperCase()) != -1
                        || (listItem.getAlpha() != null && listItem.getAlpha().indexOf(filterStr) != -1 || (listItem.getAlpha() != null && listItem.getAlpha().indexOf(filterStr.toUpperCase()) != -1))) {
                    filterDateList.add(listItem);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 供应商 Unit
     */
    private void unitTypeVendor() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/vendor/findCombo", "?addNull=true");
        Log.i("lvjie", "/eidpws/base/vendor/findCombo" + "?addNull=true");
    }

    /**
     * 客户 Unit
     */
    private void unitTypeUnit() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/customer/findCombo", "?addNull=true");
        Log.i("lvjie", "/eidpws/base/customer/findCombo");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_btn_back) {
            finish();
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object object) throws JSONException, Exception {
        // Both endpoints are read the same way: the whole body is parsed as a list of Unit. Both
        // lists are cleared first so a repeated reply does not double the rows or the letters.
        if ("/eidpws/base/customer/findCombo".equals(requestUrl)
                || "/eidpws/base/vendor/findCombo".equals(requestUrl)) {
            Log.i("lvjie", "客户或供应商" + object.toString());
            ArrayList<Unit> unitList = (ArrayList<Unit>) FastJsonUtils.getBeanList(object.toString(), Unit.class);
            listItems.clear();
            list.clear();
            initList(unitList);
            // The adapter and side bar are only set up when at least one usable Unit survived
            // initList; otherwise the info view shows.
            if (listItems.size() > 0) {
                adapter = new ComListAdapter(this, listItems, false);
                listview.setAdapter(adapter);

                indexBar.init(list);
                indexBar.setListView(listview);
                indexBar.setVisibility(View.VISIBLE);
            } else {
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
        }

        // Progress is cancelled after the views are filled, on every success path.
        if (progressUtils != null)
            progressUtils.cancel();
    }

    @Override
    public void onError(String requestUrl, int errorCode, String msg) {
        if (progressUtils != null)
            progressUtils.cancel();
        // The server's message is shown as is through the application context.
        Utils.makeEventToast(MyApplication.myApp, msg, false);
    }

    /**
     * 初始化客户或供应商数据列表
     */
    private void initList(ArrayList<Unit> unitList) {

        // With no unitTypeId nothing is added, so the list stays empty and onSuccess shows the
        // info view.
        if (!TextUtils.isEmpty(unitTypeId)) {
            for (int i = 0; i < unitList.size(); i++) {
                ListItem listItem = new ListItem();
                // Null units and those without an id or text are skipped, so every added row has a
                // caption, an id and an alpha taken from the first character of its text.
                if (unitList.get(i) == null || Utils.isEmpty(unitList.get(i).getId()) || Utils.isEmpty(unitList.get(i).getText())) {
                    continue;
                }
                listItem.setId(unitList.get(i).getId());
                listItem.setCaption(unitList.get(i).getText());
                listItem.setNcaption(unitList.get(i).getId());
                if (!Utils.isEmpty(unitList.get(i).getText())) {
                    String firstLetter = FirstLetterUtil.getFirstLetter(unitList.get(i).getText().substring(0, 1));
                    listItem.setAlpha(firstLetter);
                }
                hashMap.put(unitList.get(i).getId(), unitList.get(i));
                listItems.add(listItem);
            }
        }
        // 根据a-z进行排序
        Collections.sort(listItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                // Orders rows by alpha so each letter's rows sit together for the side bar, e.g.
                // alphas B, A, B become A, B, B.
                return lhs.getAlpha().compareTo(rhs.getAlpha());
            }
        });

        // Collects each first letter once in sorted order by scanning the letters gathered so far;
        // with alphas A, B, B the side bar gets A and B.
        for (ListItem listItem : listItems) {
            // 取出首字母，进行indexBar的实现
            if (listItem.getAlpha() != null) {
                String l = listItem.getAlpha().substring(0, 1);
                boolean isRepect = false;
                for (String title : list) {
                    if (title.equals(l)) {
                        isRepect = true;
                    }
                }
                if (isRepect == false) {
                    list.add(l);
                }
            }
        }
    }
}
