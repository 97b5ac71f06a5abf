/*
 * Shows a searchable list of goods-with-unit entries and returns either one chosen entry or, in
 * multi-select mode, the ids and names of every checked entry. onCreate picks the list from the
 * local database or from a "list" extra, indexes it under an id_unitId key and wires the search
 * box. filterData narrows what the adapter shows without changing the source list. In
 * multi-select, OnSelected and updateItem write check states into ProductAdapter's shared
 * isSelected map under that same key, and the confirm button reads them back through goodsHashMap;
 * both modes report back with result code 600.
 */
package com.valtario.scm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 产品的选择
 */
public class SelectProductActivity extends Activity implements View.OnClickListener, ProductAdapter.OnProductItemClickListener {

    private ListView listview;

    // 是否多选
    private boolean multiSelect = false;
    ProductAdapter adapter;
    private ArrayList<GoodsUnitModel> list = new ArrayList<>();

    /**
     * Maps "id_unitId" to its entry, e.g. id P01 with unit 3 becomes "P01_3", so one product
     * listed in two units keeps two entries; confirm uses it to turn checked keys back into
     * products.
     */
    private HashMap<String, GoodsUnitModel> goodsHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.warehouse_listview);
        MyApplication.getInstance().addActivity(this);
        findViewById(R.id.nav_btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.product));
        listview = (ListView) findViewById(R.id.listview);
        //  判断是否多选
        multiSelect = getIntent().getBooleanExtra("multiSelect", false);
        String goodsType = getIntent().getStringExtra("goodsType");
        // With no goodsType and the goods table present, all entries for the logged-in employee
        // are loaded. Otherwise a "list" extra wins over a query by type; when goodsType is empty
        // and the table is missing, only the extra can fill the list, else it stays empty.
        if (TextUtils.isEmpty(goodsType) && DatabaseManager.getInstance().tableIsExist("goods_tab")) {
            list = DatabaseManager.getInstance().getGoodsByLoginEmp();
        } else {
            if (getIntent().getSerializableExtra("list") != null) {
                list = (ArrayList<GoodsUnitModel>) getIntent().getSerializableExtra("list");
            } else {
                if (DatabaseManager.getInstance().tableIsExist("goods_tab")) {
                    list = DatabaseManager.getInstance().getGoodsByType(new String[]{goodsType});
                }
            }
        }
        for (GoodsUnitModel model:list){
            goodsHashMap.put(model.getId()+"_"+model.getUnitId(),model);
        }
        // With an empty list no adapter is created and the info view shows instead; filterData
        // then returns early because adapter is null.
        if (list.size() > 0) {
            adapter = new ProductAdapter(this, list, this);
            listview.setAdapter(adapter);
        } else {
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
        }
        ClearEditText searchEditText = (ClearEditText) findViewById(R.id.filter_edit);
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
        // The right-hand button acts as the confirm action and is only shown and wired in
        // multi-select mode; in single mode a tap returns at once.
        if (multiSelect) {
            findViewById(androidx.fragment.R.id.right).setVisibility(View.VISIBLE);
            findViewById(androidx.fragment.R.id.right).setOnClickListener(this);
        }
    }

    /**
     * 根据输入框中的值模糊搜索查询，并更新ListView显示
     */
    private void filterData(String filterStr) {
        if (list == null || adapter == null)
            return;
        ArrayList<GoodsUnitModel> filterDateList = new ArrayList<GoodsUnitModel>();

        // An empty filter hands the adapter the full source list itself; otherwise a new list is
        // built, so list keeps every entry across searches.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = list;
        } else {
            filterDateList.clear();
            for (GoodsUnitModel listItem : list) {
                String name = listItem.getPartName();
                String id = listItem.getId();
                String model = listItem.getPnModel();
                // An entry matches when its name, id or model contains the filter as typed or
                // upper-cased, e.g. "ab" matches model "AB-100"; a null field only fails its own
                // checks.
                if (name != null && (name.indexOf(filterStr) != -1) || name != null && (name.indexOf(filterStr.toUpperCase()) != -1) || (id != null && (id.indexOf(filterStr) != -1) || (id != null && id.indexOf(filterStr.toUpperCase()) != -1))
                        || (model != null && model.indexOf(filterStr) != -1) || (model != null && model.indexOf(filterStr.toUpperCase()) != -1)) {
                    filterDateList.add(listItem);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.nav_btn_back) {
            finish();
        } else if (viewId == androidx.fragment.R.id.right) {
            String ids = "";
            String names = "";
            // Only keys whose flag is true are collected, so rows checked and later unchecked stay
            // in the map but drop out here.
            for (Map.Entry<String, Boolean> entry : ProductAdapter.isSelected.entrySet()) {
                String key = entry.getKey().toString();
                boolean value = entry.getValue();
                if (value) {
                    ids = ids + goodsHashMap.get(key).getId() + ",";
                    names = names + goodsHashMap.get(key).getPartName() + ",";
                }
            }
            // Strips the trailing comma, e.g. "P01,P02," becomes "P01,P02"; with nothing checked
            // both strings stay empty and are still returned.
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
                names = names.substring(0, names.length() - 1);
            }
            Intent intent = new Intent();
            //  传递id,以逗号隔开
            intent.putExtra("ids", ids);
            intent.putExtra("names",names);
            setResult(600, intent);
            finish();
        }
    }

    @Override
    public void updateItem(GoodsUnitModel goods, boolean isChecked) {
        // ProductAdapter calls this for a tap on a checked row. In multi-select the tap unchecks it.
        if (multiSelect) {
            ProductAdapter.isSelected.put(goods.getId() + "_" + goods.getUnitId(), false);
            adapter.updateListView();
        }
    }

    @Override
    public void OnSelected(GoodsUnitModel goods, boolean isChecked) {
        if (multiSelect) {
            // ProductAdapter calls this for a tap on an unchecked row (isChecked is always false), so
            // the tap checks it; updateItem unchecks. The key must match the format built
            // in onCreate, or the lookup on confirm finds no product.
            ProductAdapter.isSelected.put(goods.getId() + "_" + goods.getUnitId(), true);
            adapter.updateListView();
        } else {
            //  需要返回产品信息，
            Intent intent = new Intent();
            // Single mode returns the whole entry under "goods" instead of ids and names, with the
            // same result code 600.
            intent.putExtra("goods", goods);
            setResult(600, intent);
            finish();
        }
    }
}
