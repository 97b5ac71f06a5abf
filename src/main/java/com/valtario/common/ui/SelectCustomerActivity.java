/*
 * Shows the customers stored locally for the logged-in employee as a searchable list with a letter
 * index, and returns the tapped customer's details to the caller. onCreate sets the orientation
 * and title, then getData reads the database; if it holds no customers, synCustomer fetches them
 * from the server and onSuccess stores them and rebuilds the same list through initList. initList
 * fills hashMap, listItems and the index letters in list, which the item click, filterData and the
 * side bar all read. The chosen customer goes back with result code 1.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ComListAdapter;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.ListItem;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户选择界面
 */
public class SelectCustomerActivity extends BaseActivity implements View.OnClickListener,
        ApiAsyncTask.ApiRequestListener {

    /**
     * Rows shown in the list; filterData searches this full set and only hands a subset to the
     * adapter, so this list itself stays unfiltered.
     */
    private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    private ListView listview;
    private ComListAdapter adapter;
    private SideBar indexBar;
    /**
     * Customers keyed by id; the click handler looks up the customer whose id the tapped row's
     * hidden itemId view shows.
     */
    private HashMap<String, Customer> hashMap = new HashMap<String, Customer>();
    /**
     * Distinct first letters of the rows' alpha values, in the order first met, fed to the side
     * bar index.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Chooses the title and, in initList, whether dealerId filtering applies; "3" gives the store
     * title and "4" the distributor title.
     */
    private String relationType = "";
    private String dealerId = "";
    /**
     * Set only by the sync button, so a success toast appears for a manual sync but not for the
     * automatic sync started from getData.
     */
    private boolean issynCustomer = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true "landscape" extra locks landscape and applies Utils.setLanguage; otherwise
        // portrait is locked, except on API level 26 (Build.VERSION_CODES.O), where the
        // orientation is left unchanged.
        boolean landscape = getIntent().getBooleanExtra("landscape", false);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Utils.setLanguage();
        } else {
            //判断当前手机版本是不是8.0，
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                //设置竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        setContentView(R.layout.list_sidebar);
        // dealerId is null when the extra is absent; TextUtils.isEmpty treats that the same as an
        // empty string below.
        dealerId = getIntent().getStringExtra("dealerId");
        // 返回button
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView syn = findViewById(R.id.right);
        syn.setImageResource(R.drawable.syn_btn_sel);
        syn.setVisibility(View.VISIBLE);
        syn.setOnClickListener(this);
        // Title: store when relationType is "3" or a dealerId is given, distributor when
        // relationType is "4", customer otherwise.
        if (!"3".equals(relationType)) {
            if(TextUtils.isEmpty(dealerId)) {
                if ("4".equals(relationType)) {
                    ((TextView) findViewById(R.id.title)).setText(getString(R.string.distributor_name));
                } else {
                    ((TextView) findViewById(R.id.title)).setText(getString(R.string.customer_title));
                }
            }else{
                ((TextView) findViewById(R.id.title)).setText(getString(R.string.store));
            }
        } else {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.store));
        }
        listview = (ListView) findViewById(R.id.listview);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        // getData uses listview and indexBar, so it must run after both are looked up.
        getData();
        //OnItem监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row's hidden itemId text is the customer id, used as the hashMap key.
                String id = ((TextView) view.findViewById(R.id.itemId)).getText()
                        .toString();
                Intent intent = new Intent();
                intent.putExtra("customerId", hashMap.get(id).getId());
                intent.putExtra("customerName", hashMap.get(id).getCustomerName());
                // replacementName carries the same customer name as customerName.
                intent.putExtra("replacementName", hashMap.get(id).getCustomerName());
                intent.putExtra("linkman", hashMap.get(id).getLinkman());
                intent.putExtra("address", hashMap.get(id).getAddress());
                intent.putExtra("phone", hashMap.get(id).getTelNo());
                intent.putExtra("salesTypeId", hashMap.get(id).getSalesTypeId());
                intent.putExtra("areaName", hashMap.get(id).getAreaName());
                intent.putExtra("province", hashMap.get(id).getProvince());
                intent.putExtra("city", hashMap.get(id).getCity());
                intent.putExtra("orgName", hashMap.get(id).getOrgName());

                // Result code 1 marks a chosen customer; the back button finishes without setting
                // a result.
                setResult(1, intent);
                finish();
            }
        });

        final ClearEditText filter_edit = (ClearEditText) this.findViewById(R.id.filter_edit);
        filter_edit.setHint(getString(R.string.customer_query_hint));
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 當輸入框裡面的值为改变时，为listview填充数据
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
     * 从数据获取数据
     */
    private void getData() {
        // Reads the local copy; a null or empty result means no customers have been synced yet.
        ArrayList<Customer> objects = DatabaseManager.getInstance().getCustomerByLoginEmp(null);
        if (objects != null && objects.size() > 0) {
            // 初始化客户列表
            initList(objects);
            if (this.listItems.size() > 0) {
                adapter = new ComListAdapter(this, listItems, false);
                listview.setAdapter(adapter);
                //设置字母索引
                indexBar.init(list);
                indexBar.setListView(listview);
                indexBar.setVisibility(View.VISIBLE);
            } else {
                // Customers exist locally but none passed initList's dealer filter, so the info
                // view is shown instead of the list.
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }
        } else {
            // With no local customers the list is built later, from the server reply in onSuccess.
            progressUtils.show();
            synCustomer();
        }
    }

    private void initList(ArrayList<Customer> objects) {
        // A non-empty relationType takes all customers; otherwise a dealerId keeps only customers
        // whose bill corp id equals it, e.g. dealerId "D1" keeps those with getBillCorpId() "D1";
        // with neither, all are kept.
        if (!TextUtils.isEmpty(relationType)) {
            for (Customer customer : objects) {
                hashMap.put(customer.getId(), customer);
                ListItem item = new ListItem();
                item.setId(customer.getId());
                item.setCaption(customer.getCustomerName());
                item.setNcaption(customer.getId());
                if (!Utils.isEmpty(customer.getCustomerShortName())) {
                    // The alpha is the first character of the short name; customers without a
                    // short name get no alpha and add no index letter.
                    item.setAlpha(customer.getCustomerShortName().substring(0, 1));
                }
                listItems.add(item);
            }
        }else if(!TextUtils.isEmpty(dealerId)){
            for (Customer customer : objects) {
                if (dealerId.equals(customer.getBillCorpId())) {
                    hashMap.put(customer.getId(), customer);
                    ListItem item = new ListItem();
                    item.setId(customer.getId());
                    item.setCaption(customer.getCustomerName());
                    item.setNcaption(customer.getId());
                    if (!Utils.isEmpty(customer.getCustomerShortName())) {
                        item.setAlpha(customer.getCustomerShortName().substring(0, 1));
                    }
                    listItems.add(item);
                }
            }
        } else {
            for (Customer customer : objects) {
                hashMap.put(customer.getId(), customer);
                ListItem item = new ListItem();
                item.setId(customer.getId());
                item.setCaption(customer.getCustomerName());
                item.setNcaption(customer.getId());
                if (!Utils.isEmpty(customer.getCustomerShortName())) {
                    item.setAlpha(customer.getCustomerShortName().substring(0, 1));
                }
                listItems.add(item);
            }
        }
        // Builds the side bar letters: alphas "Z", "A", "Z" give ["Z", "A"], each letter once in
        // order of first appearance.
        this.list = new ArrayList<String>();
        for (ListItem t : listItems) {
            if (t.getAlpha() != null) {
                String tempInd = t.getAlpha().substring(0, 1);
                boolean flag = false;
                for (String indx : this.list) {
                    if (indx.equals(tempInd)) {
                        flag = true;
                    }
                }
                if (!flag) {
                    this.list.add(tempInd);
                }
            }
        }
    }

    /**
     * 根据输入框中的值来过来数据，并更新ListView
     */
    private void filterData(String fillter) {
        // adapter is null until a non-empty list has been shown, so typing before then changes
        // nothing.
        if (listItems == null || adapter == null) {
            return;
        }
        ArrayList<ListItem> data = new ArrayList<ListItem>();
        if (TextUtils.isEmpty(fillter)) {
            // Empty text restores the full list.
            data = listItems;
        } else {
            data.clear();
            // Each field is matched against the typed text and its upper-case form, so "ab"
            // matches "ab" or "AB" but not "Ab"; caption is the name, ncaption the id, alpha the
            // short-name initial.
            String filterU = fillter.toUpperCase();
            for (ListItem item : listItems) {
                if (item.getCaption().indexOf(fillter) != -1 || item.getCaption().indexOf(filterU) != -1
                        || item.getNcaption().indexOf(fillter) != -1 || item.getNcaption().indexOf(filterU) != -1
                        || (item.getAlpha() != null && item.getAlpha().indexOf(fillter) != -1)
                        || (item.getAlpha() != null && item.getAlpha().indexOf(filterU) != -1)) {
                    data.add(item);
                }
            }
        }

        adapter.updateListView(data);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void synCustomer() {
        // lastSyncTimestamp=0 asks for the full customer list rather than changes since a given
        // time.
        String url = "/eidpws/base/customer/find";
        String params = "?lastSyncTimestamp=0";
        MarketAPI.getRequest(getApplicationContext(), this, url, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                this.finish();
                break;
            case R.id.right:
                issynCustomer = true;
                // Creates a new progress indicator for this manual sync before the request starts.
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                synCustomer();
                break;
        }
    }

    @Override
    public void onSuccess(String apiName, Object result) throws JSONException, Exception {
        // Only the customer reply is handled; apiName matches the URL passed in synCustomer.
        if (apiName.equals("/eidpws/base/customer/find")) {
            final JSONObject jobj = new JSONObject(result.toString());
            final ArrayList<Customer> objects = (ArrayList<Customer>) FastJsonUtils.getBeanList(jobj.getString("data"), Customer.class);
            // The database insert runs on its own thread with the reply's timestamp; the list
            // below is built from objects in memory, so it does not wait for the write.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        DatabaseManager.getInstance().insertAllCustomer(objects, jobj.getLong("timestamp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            if (objects != null && objects.size() > 0) {
                // Clearing first keeps a repeated sync from duplicating rows; hashMap entries are
                // simply overwritten by id.
                listItems.clear();
                list.clear();
                initList(objects);
                if (this.listItems.size() > 0) {
                    adapter = new ComListAdapter(SelectCustomerActivity.this, listItems, false);
                    listview.setAdapter(adapter);
                    //设置字母索引
                    indexBar.init(list);
                    indexBar.setListView(listview);
                    indexBar.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.info).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.info).setVisibility(View.VISIBLE);
            }
            if (progressUtils != null)
                progressUtils.cancel();
            if (issynCustomer) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
                issynCustomer = false;
            }
        }
    }

    @Override
    public void onError(String apiName, int statusCode, String errorMsg) {
        // On failure the list keeps what it already showed; only the progress indicator is closed.
        if (progressUtils != null)
            progressUtils.cancel();
    }

}
