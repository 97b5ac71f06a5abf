/*
 * Fetches the price list entries that match a buyer, part, unit and order date, shows them in a
 * searchable list, and hands the tapped entry back to the caller. onCreate sends the request, and
 * the reply arrives in onSuccess or onError. onSuccess keeps the full list, indexes it by id in
 * priceListDetailHp and builds the adapter. filterData then swaps the adapter's list as the user
 * types. A row tap reads the id from the row's hidden TextView and looks up the object in the map,
 * so a filtered list still returns the right entry.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.valtario.scm.bean.PriceListDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 选择工程价目表
 *
 */
public class PriceListActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private ListView listview;
    /**
     * Full list from the last successful reply, or null before one arrives. Every filter pass
     * selects from this list, so it is never narrowed itself.
     */
    private ArrayList<PriceListDetail> priceListDetails;
    private PriceListDetailAdapter priceListDetailAdapter;
    /**
     * Maps each entry's id to the entry so a row tap can turn the id text stored in the row back
     * into the object. If two entries share an id, the later one wins.
     */
    private HashMap<String, PriceListDetail> priceListDetailHp = new HashMap<String, PriceListDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.title)).setText(getString(R.string.priceList));
        listview = (ListView) findViewById(R.id.listview);
        // The spinner stays up until onSuccess or onError cancels it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        String partRecId = getIntent().getStringExtra("partRecId");
        String unitId = getIntent().getStringExtra("unitId");
        String orderDate = getIntent().getStringExtra("orderDate");
        // This activity is the listener, so the result comes back to onSuccess or onError below.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceListDetail/findByCustomerAndPart"
                , "?buyerId=" + getIntent().getStringExtra("buyerId") + "&partRecId=" + partRecId + "&unitId=" + unitId + "&orderDate=" + orderDate);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The id comes from the hidden areaId view that getView fills, not from position
                // or rowId, so it stays correct after filtering reorders the rows.
                String id = ((TextView) view.findViewById(R.id.areaId)).getText().toString();
                Intent intent = new Intent();
                intent.putExtra("priceListDetail", priceListDetailHp.get(id));
                // The caller gets result code 1 with the chosen entry under "priceListDetail". If
                // the id is not in the map, the extra is null.
                setResult(1, intent);
                finish();
            }
        });
        // 根据输入框输入值的改变来过滤搜索
        ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint(getString(R.string.priceList));
        // Each keystroke refilters. Clearing the box passes an empty string, which restores the
        // full list.
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Text typed before the reply arrives, or after an empty reply, does nothing because
        // neither list nor adapter exists yet.
        if (priceListDetails == null || priceListDetailAdapter == null) {
            return;
        }
        ArrayList<PriceListDetail> filterDateList = new ArrayList<PriceListDetail>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands the adapter the original list object itself.
            filterDateList = priceListDetails;
        } else {
            filterDateList.clear();
            for (PriceListDetail filterObj : priceListDetails) {
                // Only the parent's list name is searched. Entries without a parent never match a
                // non-empty filter.
                String name = filterObj.getParentObj() == null ? null : filterObj.getParentObj().getListName();
                if (filterStr != null) {
                    // The name must contain the filter either as typed or in upper case. For
                    // example, "ab" matches "xABy" through "AB", but "AB" does not match "xaby",
                    // because neither "AB" nor its upper case occurs there.
                    if (name != null && (name.indexOf(filterStr) != -1 || name.indexOf(filterStr.toUpperCase()) != -1)) {
                        filterDateList.add(filterObj);
                    }
                }
            }
        }
        priceListDetailAdapter.updateListView(filterDateList);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // 返回按钮
        if (v.getId() == R.id.nav_btn_back) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // The reply text is parsed into PriceListDetail beans and cast to ArrayList.
        priceListDetails = (ArrayList<PriceListDetail>) FastJsonUtils.getBeanList(object.toString(), PriceListDetail.class);
        // For a null or empty result, the info view is shown and the list hidden. No adapter is
        // created, so filterData keeps returning early.
        if (priceListDetails != null && priceListDetails.size() > 0) {
            for (PriceListDetail priceListDetail : priceListDetails) {
                priceListDetailHp.put(priceListDetail.getId(), priceListDetail);
            }
            findViewById(R.id.info).setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // The adapter starts with the same list object that priceListDetails holds.
            priceListDetailAdapter = new PriceListDetailAdapter(this, priceListDetails);
            listview.setAdapter(priceListDetailAdapter);
        } else {
            findViewById(R.id.info).setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String url, int error, String errorDesc) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only a toast is shown. List and info visibility stay as they were.
        Utils.makeEventToast(getApplicationContext(), errorDesc, false);
    }

    /**
     * 给ListView绑定的适配器
     * PriceListDetailAdapter for ListView
     */
    class PriceListDetailAdapter extends BaseAdapter {
        private LayoutInflater listContainer; // 视图容器
        /**
         * The list currently shown, which is either the full list or the latest filter result.
         */
        private ArrayList<PriceListDetail> listItems; // 数据模型

        public PriceListDetailAdapter(Context context, ArrayList<PriceListDetail> listItems) {
            listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
        }

        /**
         * Swaps in the given list by reference and tells the ListView to redraw.
         */
        public void updateListView(ArrayList<PriceListDetail> listItems) {
            this.listItems = listItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler reads the hidden id TextView instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            // A new row view is inflated only when there is no recycled one. Its two TextViews are
            // cached in a ListItemView tag so recycled rows skip findViewById.
            if (convertView == null) {
                listItemView = new ListItemView();
                // 获取list_item布局文件的视图
                convertView = listContainer.inflate(
                        R.layout.regionarea_item, null);
                // 获取控件对象
                listItemView.nameTextView = (TextView) convertView
                        .findViewById(R.id.areaName);
                listItemView.idTextView = (TextView) convertView
                        .findViewById(R.id.areaId);
                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // The id view is hidden but still gets the entry's id text, which the item click
            // listener reads back.
            listItemView.idTextView.setVisibility(View.GONE);
            PriceListDetail priceListDetail = listItems.get(position);
            // Rows whose entry has no parent show a blank name.
            listItemView.nameTextView
                    .setText(priceListDetail.getParentObj() == null ? "" : priceListDetail.getParentObj().getListName());
            listItemView.idTextView.setText(priceListDetail.getId());
            return convertView;
        }

        class ListItemView { // 自定义控件集合
            public TextView nameTextView;
            public TextView idTextView;
        }

    }
}
