/*
 * Shows the goods that can replace one part of a goods pack and returns the one the user picks.
 * onCreate shows a progress dialog and sends a request built from the caller's intent extras, with
 * this activity as listener. onSuccess parses the reply into list and calls initList, which fills
 * the adapter and hooks a text filter to filterData. OnSelected sends the chosen goods back to the
 * caller, and onError only hides the progress dialog and shows a toast.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 可替代商品页面
 *
 */
public class ReplaceProductActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.OnProductItemClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Replaced by the parsed reply in onSuccess; the adapter is built on it, and filterData reads
     * it to restore or narrow the view.
     */
    private ArrayList<GoodsUnitModel> list = new ArrayList<GoodsUnitModel>();
    private ProductAdapter adapter;
    private ListView listview;
    /**
     * Keyed by goods id; if two goods share an id, the later one in the list replaces the earlier.
     */
    private HashMap<String, GoodsUnitModel> goodsHashMap = new HashMap<String, GoodsUnitModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.product));
        listview =  (ListView) findViewById(R.id.listview);
        progressUtils = new ProgressUtils(ReplaceProductActivity.this);
        progressUtils.show();
        // The five intent extras are concatenated into the query string in this order, and the
        // reply arrives in onSuccess or onError.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goodsPackDetail/findUnChoosedPart",
                "?goodsPackId="+getIntent().getStringExtra("goodsPackId")+
                "&partRecId="+getIntent().getStringExtra("partRecId") +
                        "&packDetailId="+getIntent().getStringExtra("packDetailId") +
                "&customerId="+getIntent().getStringExtra("customerId") +
                        "&orderDate="+getIntent().getStringExtra("orderDate"));
    }



    private void initList() {
        for (GoodsUnitModel goods : list) {
            goodsHashMap.put(goods.getId(), goods);
        }
        // When the reply is empty, no adapter is created, so filterData later returns early, and
        // the info view is shown instead.
        if (list.size() > 0) {
            adapter = new ProductAdapter(ReplaceProductActivity.this, list, this);
            listview.setAdapter(adapter);
        }else {
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }
        // The filter listener is attached whether or not the list is empty.
        ClearEditText filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        //根据输入框输入字符的变化来过滤数据
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //这里根据输入内容过滤数据列表

                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filterData(String filterStr) {
        // Guards against typing before a successful reply or after an empty one, when adapter is
        // still null.
        if (this.list == null || adapter == null ) {
            return;
        }
        ArrayList<GoodsUnitModel> filterList = new ArrayList<GoodsUnitModel>();
        // Clearing the filter puts the full list back into the adapter.
        if (TextUtils.isEmpty(filterStr)) {
            filterList = list;
        } else {
            filterList.clear();
            for (GoodsUnitModel temp : list) {
                String name = temp.getPartName();
                String id = temp.getId();
                // Matching is a case-sensitive substring test on name or id, using the typed text
                // as is or upper-cased; for example "ab" matches a name containing "ab" or "AB"
                // but not "Ab".
                if ((name != null && name.indexOf(filterStr) != -1)
                        || (name != null &&  name.indexOf(filterStr.toUpperCase()) != -1)
                        || (id != null && id.indexOf(filterStr) != -1)
                        || (id != null && id.indexOf(filterStr.toUpperCase()) != -1)

                        ) {
                    filterList.add(temp);
                }
            }
        }
        adapter.updateListView(filterList);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    @Override
    public void updateItem(GoodsUnitModel item, boolean quantityUpdate) {

    }

    @Override
    public void OnSelected(GoodsUnitModel good, boolean select) {
        Intent intent = new Intent();
        intent.putExtra("goods", good);
        // The caller gets the chosen goods under the "goods" extra with result code 600, whatever
        // the value of select.
        setResult(600, intent);
        finish();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if(progressUtils != null){
            // Hides the progress dialog before the list is built.
            progressUtils.cancel();
        }
        // The reply text is parsed as a JSON array of GoodsUnitModel and cast to ArrayList to
        // replace list.
        list = (ArrayList<GoodsUnitModel>) FastJsonUtils.getBeanList(object.toString(), GoodsUnitModel.class);
        initList();
    }

    @Override
    public void onError(String url, int errorCode, String error) {
        if(progressUtils != null){
            progressUtils.cancel();
        }
        // Shows the error text from the request; the list stays empty and no filter is attached.
        Utils.makeEventToast(getApplicationContext(), error, false);
    }
}
