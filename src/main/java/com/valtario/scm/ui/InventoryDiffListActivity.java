/*
 * Shows the parts whose counted quantity differs from stock for one inventory count, lets the user
 * type a reason for each part, and posts those reasons back. onCreate binds an adapter to an empty
 * list, then a GET to the diff endpoint fills stockInventories in onSuccess, and a new adapter is
 * bound to it. The filter box hands the adapter a subset of the same part objects, so a remark
 * written through a filtered row also changes the master list. Remarks are copied into the beans
 * when a row's EditText loses focus, which is why saving first clears the list's focus. A
 * successful save returns result code 1 and closes.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.StockInventoryPart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点差异列表，可填写差异原因并保存
 */
public class InventoryDiffListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private ListView listview;
    /**
     * Master list of loaded parts; the adapter may show a filtered subset, but both hold the same
     * objects, and request() always sends this full list.
     */
    private ArrayList<StockInventoryPart> stockInventories = new ArrayList<StockInventoryPart>();
    private SaveInventoryAdapter adapter;
    /**
     * Id of the inventory count, sent as the id query parameter of the diff request.
     */
    private String inventoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        inventoryId = getIntent().getStringExtra("inventoryId");//库存id
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.inventory_diff));
        listview = (ListView) findViewById(R.id.listview);
        // The dialog stays up until onSuccess or onError cancels it.
        progressUtils = new ProgressUtils(InventoryDiffListActivity.this);
        progressUtils.show();
        // Bound to the still-empty list so the ListView has an adapter before data arrives;
        // onSuccess replaces it.
        adapter = new SaveInventoryAdapter(this, stockInventories);
        listview.setAdapter(adapter);
        getItem();
        ClearEditText filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        filterEdit.setHint(getString(R.string.inventory_part_save_hint));
        // 根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs again on every text change.
                filterData(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Clearing focus when the scroll state changes makes a focused remark field commit
                // its text to its bean before the row is recycled for another position.
                listview.clearFocus();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    private void getItem() {
        // The response comes back to onSuccess tagged with this same path, which is how it is told
        // apart from the save reply.
        MarketAPI.getRequest(getApplicationContext(), InventoryDiffListActivity.this,
                "/eidpws/scm/stockInventoryPart/diff", "?id=" + inventoryId);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        ArrayList<StockInventoryPart> filterDataList = new ArrayList<StockInventoryPart>();
        // Nothing happens while no data is loaded. An empty filter restores the full master list;
        // otherwise a part matches if the text, as typed or upper-cased, occurs in its name or
        // record id, e.g. typing "ab" matches record id "AB-01" through the upper-cased form.
        if (stockInventories != null && stockInventories.size() > 0) {
            if (TextUtils.isEmpty(filterStr)) {
                filterDataList = stockInventories;
            } else {
                filterDataList.clear();
                for (StockInventoryPart stockInventoryPart : stockInventories) {
                    String name = stockInventoryPart.getPartName();
                    String recId = stockInventoryPart.getPartRecId();
                    if (name.indexOf(filterStr) != -1 || recId.indexOf(filterStr) != -1 || name.indexOf(filterStr.toUpperCase()) != -1 || recId.indexOf(filterStr.toUpperCase()) != -1) {
                        filterDataList.add(stockInventoryPart);
                    }
                }
            }
            adapter.updateListView(filterDataList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                request();
                break;
        }
    }

    private void request() {
        // Removing focus fires the focused row's focus listener first, so a remark still being
        // typed is written into its bean before the payload is built.
        listview.clearFocus();
        progressUtils = new ProgressUtils(InventoryDiffListActivity.this);
        progressUtils.show();
        ArrayList<StockInventoryPart> stockInventoryParts = new ArrayList<StockInventoryPart>();
        // Each part sent carries only its id and remark, copied from the full master list whatever
        // the current filter shows.
        for (StockInventoryPart stockInventoryPart : stockInventories) {
            StockInventoryPart newStockInventoryPart = new StockInventoryPart();
            newStockInventoryPart.setId(stockInventoryPart.getId());
            newStockInventoryPart.setRemark(stockInventoryPart.getRemark());
            stockInventoryParts.add(newStockInventoryPart);
        }
        MarketAPI.postRequest(getApplicationContext(), InventoryDiffListActivity.this,
                JSON.toJSONString(stockInventoryParts), "/eidpws/scm/stockInventoryPart/saveReason");
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/stockInventoryPart/diff".equals(url)) {
            // Replaces the master list object; the old adapter still points at the previous list,
            // so a new adapter is bound to this one.
            stockInventories = (ArrayList<StockInventoryPart>) FastJsonUtils.getBeanList(result.toString(),
                    StockInventoryPart.class);
            if (stockInventories != null && stockInventories.size() > 0) {
                adapter = new SaveInventoryAdapter(this, stockInventories);
                listview.setAdapter(adapter);
            } else {
                // An empty or null result shows the info view in place of the list.
                findViewById(R.id.info).setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
        } else if ("/eidpws/scm/stockInventoryPart/saveReason".equals(url)) {
            // The save reply is a JSON object whose msg is always toasted; only when status is
            // true does the screen report result 1 and close, otherwise it stays open for another
            // attempt.
            JSONObject jsonObject = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                setResult(1);
                finish();
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // Cancelled on failure too, so a failed load or save does not leave the progress dialog
        // showing.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    /**
     * 差异列表ListView的适配器
     */
    class SaveInventoryAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        /**
         * Rows currently shown: either the master list itself or a filtered subset holding the
         * same objects.
         */
        private List<StockInventoryPart> listItems;// ListItem的集合

        public SaveInventoryAdapter(Context context,
                                    List<StockInventoryPart> stockInventories) {
            listContainer = LayoutInflater.from(context);
            this.listItems = stockInventories;
        }

        public void updateListView(List<StockInventoryPart> stockInventories) {
            this.listItems = stockInventories;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            // View holder pattern: the child views are looked up once per inflated row and cached
            // in its tag for reuse.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.diff_edit_item, null);
                listItemView.partNameTextView = (TextView) convertView.findViewById(R.id.partName);
                listItemView.partNoTV = (TextView) convertView.findViewById(R.id.partNo);
                listItemView.remark_et = (EditText) convertView.findViewById(R.id.remark);
                listItemView.qtyCountTV = (TextView) convertView.findViewById(R.id.qtyCount_tv);
                listItemView.qtyDiffTV = (TextView) convertView.findViewById(R.id.qtyDiff_tv);
                listItemView.qtyStockTV = (TextView) convertView.findViewById(R.id.qtyStock_tv);
                listItemView.sn_iv = (ImageView) convertView.findViewById(R.id.sn_iv);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            if (listItems.get(position).getQtyDiff() != null) {
                // Positive differences show as plain text; zero or negative ones are wrapped in a
                // red font tag and rendered through Html.fromHtml, e.g. -3 shows red while 2 does
                // not.
                if (listItems.get(position).getQtyDiff().compareTo(BigDecimal.ZERO) > 0) {
                    listItemView.qtyDiffTV.setText(getString(R.string.diff_num) + ":  " + Utils.getBigDecimalToString(listItems.get(position).getQtyDiff()));
                } else {
                    listItemView.qtyDiffTV.setText(Html.fromHtml(getString(R.string.diff_num) + ":  <font color='red'>" + Utils.getBigDecimalToString(listItems.get(position).getQtyDiff()) + "</font>"));
                }
            } else {
                listItemView.qtyDiffTV.setText("");
            }
            if (listItems.get(position).getQtyStock() != null) {
                listItemView.qtyStockTV.setText(getString(R.string.qtyStock_num) + ":  " + Utils.getBigDecimalToString(listItems.get(position).getQtyStock()));
            } else {
                listItemView.qtyStockTV.setText("");
            }
            if (listItems.get(position).getQtyCounting() != null) {
                listItemView.qtyCountTV.setText(getString(R.string.qtyCount_num) + ":  " + Utils.getBigDecimalToString(listItems.get(position).getQtyCounting()));
            } else {
                listItemView.qtyCountTV.setText("");
            }
            listItemView.partNameTextView.setText(listItems.get(position).getPartName());
            // Shown as model and record id joined by a slash.
            listItemView.partNoTV.setText(listItems.get(position).getPnModel() + "/" + listItems.get(position).getPartRecId());
            listItemView.remark_et.setText(listItems.get(position).getRemark());
            // Master list size captured at bind time; it bounds the matching loop in the focus
            // listener below.
            final int size = stockInventories.size();
            // A fresh listener is set on each bind, so a recycled EditText writes to its current
            // position. When focus leaves, the text goes into the shown bean and into every master
            // entry whose record id plus unit id matches, so entries for the same part and unit
            // share one reason.
            listItemView.remark_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        final StockInventoryPart stockInventoryPart = listItems.get(position);
                        final EditText editText = (EditText) view;
                        stockInventoryPart.setRemark(editText.getText().toString());
                        for (int i = 0; i < size; i++) {
                            if ((listItems.get(position).getPartRecId() + listItems.get(position).getUnitId()).equals(stockInventories.get(i).getPartRecId() + stockInventories.get(i).getUnitId())) {
                                stockInventories.get(i).setRemark(editText.getText().toString());
                            }
                        }
                    }
                }
            });
            listItemView.remark_et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touching the field claims focus at once; returning false lets normal touch
                    // handling, such as cursor placement, go on.
                    view.requestFocus();
                    return false;
                }
            });
            // The serial number icon appears only when enableSn is exactly "Y"; tapping it opens
            // the serial number screen for that part with request code 100.
            if (!TextUtils.isEmpty(listItems.get(position).getEnableSn()) && listItems.get(position).getEnableSn().equals("Y")) {
                listItemView.sn_iv.setVisibility(View.VISIBLE);
                listItemView.sn_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), InventoryDiffSnActivity.class);
                        // The whole part bean is passed as a Serializable extra.
                        intent.putExtra("StockInventoryPart", (Serializable) listItems.get(position));
                        startActivityForResult(intent, 100);
                    }
                });
            } else {
                listItemView.sn_iv.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Row view holder kept in each convertView's tag.
         */
        class ListItemView {
            TextView partNameTextView;
            TextView partNoTV;
            EditText remark_et;
            TextView qtyCountTV;
            TextView qtyDiffTV;
            TextView qtyStockTV;

            ImageView sn_iv;
        }
    }
}
