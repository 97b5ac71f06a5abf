/*
 * Lets the user pick one locally stored product and returns it to the caller under result code 5.
 * initData loads the goods of the logged-in employee into AllProductAdapter, and the filter box
 * narrows the list as the user types. A tapped row comes back as the "goodsUnitModel" extra.
 * Tapping the title opens a product-type picker (request 907) that swaps in goods of the chosen
 * type, and the scan icon looks a barcode up locally or on the server. list holds the full current
 * set, and filterDateList holds the filtered subset, or null when no filter applies.
 */
package com.valtario.common.out_ine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.out_ine.adapter.AllProductAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Constants;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.ui.AddGoodsActivity;
import com.valtario.scm.ui.SelectProductTypeListActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 所有商品列表
 * 本地存储的商品，离线单关联商品
 */
public class OutLineProductListActivity extends BaseActivity implements View.OnClickListener,
        ApiAsyncTask.ApiRequestListener {

    private TextView mTitle;//标题
    private ClearEditText mClearEditText;
    /**
     * Read from the launching intent in getData; a missing "isDeatil" extra gives false.
     */
    private boolean isDetail;
    private ListView listview;//列表
    private Button selectedProductBtn;//已选商品按钮

    private AllProductAdapter adapter;//商品列表
    private ArrayList<GoodsUnitModel> list;//商品列表数据
    private String customerId; //客户id
    private int orderType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_listview);
        getData();
        initView();
        // initView must run first, because initData sets the adapter on listview and attaches a
        // watcher to mClearEditText, both found there.
        initData();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.bottom_ll).setVisibility(View.GONE);

        mTitle = (TextView) findViewById(androidx.media.R.id.title);
        mTitle.setText(getString(R.string.allProduct));
        Drawable drawable= getResources().getDrawable(R.drawable.action_bar_spinner_select);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitle.setCompoundDrawables(null, null, drawable, null);
        mTitle.setOnClickListener(this);

        selectedProductBtn = (Button) findViewById(R.id.selected_product_btn);
        selectedProductBtn.setOnClickListener(this);

        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.scan_iv).setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

    }


    private void initData() {
        list= DatabaseManager.getInstance().getGoodsByLoginEmp();
        progressUtils = new ProgressUtils(this);
        // The progress indicator is cancelled in initList when the local list has goods, and
        // otherwise once an empty adapter is set.
        progressUtils.show();
        if (list.size() > 0) {
            initList();
        } else {
            adapter = new AllProductAdapter(this, list);
            listview.setAdapter(adapter);
            progressUtils.cancel();
        }


        // Listeners are attached only after an adapter exists, because the filter callback calls
        // adapter.refresh.
        setListener();//设置监听器
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        /**
         * 筛选框监听器
         */
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before
                    , int count) {
                // Each keystroke filters again from the full list, not from the previous result.
                filterData(sequence.toString());// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        /**
         * 列表监听器，返回选中的商品
         */
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {

                Intent intent = new Intent();

                GoodsUnitModel goodsUnitModel = null;
                // The position indexes whichever list the adapter shows: filterDateList while a
                // filter is active, otherwise list. Reading the other list would return a
                // different product.
                if (filterDateList == null) {
                    goodsUnitModel = list.get(position);
                } else {
                    goodsUnitModel = filterDateList.get(position);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsUnitModel", goodsUnitModel);
                intent.putExtras(bundle);
                // Result code 5 is not RESULT_CANCELED, so OutLineMsgActivity accepts the product
                // under its request code 5.
                setResult(5, intent);
                finish();
            }
        });
    }


    /**
     * 获取数据
     */
    private void getData() {
        isDetail = getIntent().getBooleanExtra("isDeatil", false);
        customerId = getIntent().getStringExtra("customerId");
        orderType = getIntent().getIntExtra("orderType", 0);

    }

    /**
     * 初始化列表
     */
    private void initList() {

        // The stock-limit setting is requested only when the caller passes "showStock" true, and
        // the reply arrives through onSuccess or onError. The adapter is set straight away without
        // waiting for that reply.
        boolean isShow = getIntent().getBooleanExtra("showStock", false);
        if (isShow) {
            MarketAPI.getRequest(getApplicationContext(), OutLineProductListActivity.this,
                    "/eidpws/system/auth/findSystemSetting",
                    "?setKey=" + "STOCK_SHOW_LIMIT");
        }
        adapter = new AllProductAdapter(this, list);
        listview.setAdapter(adapter);

        progressUtils.cancel();
    }

    /**
     * 根据筛选的关键字过滤数据
     *
     * @param filterStr 筛选的关键字
     */
    private void filterData(String filterStr) {
        // Empty input clears the filter and shows the full list again, so item clicks index list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = null;
            adapter.refresh(list);
        } else {
            filterDateList = new ArrayList<GoodsUnitModel>();
            for (GoodsUnitModel goodsUnitModel : list) {
                String goodsName = goodsUnitModel.getPartName();
                String goodsCode = goodsUnitModel.getId();
                String PnModel = goodsUnitModel.getPnModel();  //规格

                // A product matches when its name, id or model contains the keyword as typed or in
                // upper case; null fields are skipped. For example, "ab" matches "XABY" through
                // "AB", but "AB" does not match "xaby", since the keyword is never lowercased.
                if (goodsName != null && goodsName.indexOf(filterStr) != -1 ||
                        goodsName != null && goodsName.indexOf(filterStr.toUpperCase()) != -1 ||
                        goodsCode != null && goodsCode.indexOf(filterStr) != -1 ||
                        goodsCode != null && goodsCode.indexOf(filterStr.toUpperCase()) != -1 ||
                        PnModel != null && PnModel.indexOf(filterStr) != -1 ||
                        PnModel != null && PnModel.indexOf(filterStr.toUpperCase()) != -1) {
                    filterDateList.add(goodsUnitModel);
                }
            }
            adapter.refresh(filterDateList);
        }
    }

    /**
     * 筛选的数据列表
     */
    private ArrayList<GoodsUnitModel> filterDateList;


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.nav_btn_back) {//点击返回按钮，返回上一界面
            finish();
        } else if (viewId == R.id.scan_iv) {//扫描商品
            // The scanned barcode comes back under SCANGOODS_REQUESTCODE.
            Intent intentScan = new Intent(this, CaptureActivity.class);
            startActivityForResult(intentScan, Constants.SCANGOODS_REQUESTCODE);
        } else if (viewId == androidx.media.R.id.title) {//切换商品类型
            Intent intentSelectProduct = new Intent(this, SelectProductTypeListActivity.class);
            // The chosen type comes back under 907, and onActivityResult replaces list with goods
            // of that type.
            startActivityForResult(intentSelectProduct, 907);
        }
    }

    @Override
    public void onError(String url, int code, String msg) {

    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.SCANGOODS_REQUESTCODE == requestCode) {
            if (data == null) {
                return;
            }
            String result = data.getStringExtra("result");
            // A barcode found locally opens AddGoodsActivity under the same code, so its
            // result re-enters this branch and its "result" extra is read again.
            if (DatabaseManager.getInstance().getGoodsByBarCode(new String[]{result}) != null) {
                Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
                startActivityForResult(intent, Constants.SCANGOODS_REQUESTCODE);
            } else {
                // A barcode not found locally is looked up on the server while the progress
                // indicator shows, and the response arrives through onSuccess or onError.
                progressUtils.show();
                MarketAPI.getRequest(getApplicationContext(), OutLineProductListActivity.this,
                        "/eidpws/findGoodsByBarcode",
                        "?barcode=" + result);
            }
        } else if (requestCode == 907) {
            if (data == null) {
                return;
            }
            // The old list is emptied and the filter reset, so item clicks index the new list. Any
            // text left in the filter box takes effect again only on the next edit.
            list.clear();
            filterDateList = null;
            Bundle bundle = data.getExtras();
            mTitle.setText(bundle.getString("title"));
            // An empty or missing "id" in the result reloads all goods of the logged-in employee;
            // otherwise only goods of that type id are loaded.
            if (!TextUtils.isEmpty(bundle.getString("id"))) {
                list = DatabaseManager.getInstance().getGoodsByTypeId(bundle.getString("id"));
            } else {
                list = DatabaseManager.getInstance().getGoodsByLoginEmp();
            }
            adapter.refresh(list);
        }
    }

}
