/*
 * Shows the goods packs offered to one customer on one order date and lets the user pick one.
 * onCreate sends a single GET request, and onSuccess parses the reply into goodsPackModels,
 * indexes each model by its pack id in goodsPackHashMap and builds the adapter. Typing in the
 * filter box swaps the adapter's list for the matching packs. Tapping a row looks up its model by
 * the id shown in the row and opens AddGoodsPackActivity with the caller's extras. A result with
 * code 1 from that screen is passed back to this screen's own caller, and then this screen closes.
 * Filtering does nothing until onSuccess has produced both the list and the adapter.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.GoodsLayout;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.GoodsPackDetail;
import com.valtario.scm.bean.GoodsPackModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Acts as the back button's click listener and as the API callback, so the request started in
 * onCreate reports back through onSuccess or onError.
 */
public class GoodsPackActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private ListView listview;
    private ArrayList<GoodsPackModel> goodsPackModels;

    private GoodsPackAdapter goodsPackAdapter;
    /**
     * Keyed by getGoodsPack().getId(), filled in onSuccess and read when a row is tapped; if two
     * packs share an id, the one parsed last wins.
     */
    private HashMap<String, GoodsPackModel> goodsPackHashMap = new HashMap<>();

    /**
     * Taken from the launching intent and passed on unchanged to AddGoodsPackActivity.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        type = getIntent().getStringExtra("type");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.meal));
        listview = (ListView) findViewById(R.id.listview);
        progressUtils = new ProgressUtils(this);
        // The indicator stays up until onSuccess or onError cancels it.
        progressUtils.show();
        String orderDate = getIntent().getStringExtra("orderDate");
        // customerId and orderDate are appended without URL encoding, and a missing extra becomes
        // the text "null" in the query.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goodsPack/findGoodsPack", "?customerId=" + getIntent().getStringExtra("customerId") + "&orderDate=" + orderDate);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView fills this view with the pack id or an empty string; an id with no map
                // entry puts a null goodsPackModel extra into the intent.
                String goodsPackId = ((TextView) view.findViewById(R.id.id_tv)).getText().toString();
                Intent it = new Intent(getApplicationContext(), AddGoodsPackActivity.class);
                it.putExtra("warehouseId", getIntent().getStringExtra("warehouseId"));
                it.putExtra("customerId", getIntent().getStringExtra("customerId"));
                it.putExtra("orderDate", getIntent().getStringExtra("orderDate"));
                it.putExtra("goodsPackModel", goodsPackHashMap.get(goodsPackId));
                it.putExtra("type", type);
                // Request code 1 is the one onActivityResult checks before passing salesOrderParts
                // back.
                startActivityForResult(it, 1);
            }
        });

        ClearEditText filterCET = (ClearEditText) findViewById(R.id.filter_edit);
        filterCET.setHint(getString(R.string.goodsPackName));
        filterCET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * An empty search restores the full list; otherwise a pack is kept if its name contains the
     * text as typed or the text in upper case, so "ab" matches "xaby" and "XABY" but not "Aby".
     */
    private void filterData(String beSearched) {
        if (goodsPackModels == null || goodsPackAdapter == null) {
            return;
        }
        ArrayList<GoodsPackModel> filterDateList = new ArrayList<GoodsPackModel>();
        if (TextUtils.isEmpty(beSearched)) {
            // The adapter gets the full list itself rather than a copy.
            filterDateList = goodsPackModels;
        } else {
            filterDateList.clear();
            for (GoodsPackModel goodsPackModel1 : goodsPackModels) {
                String packName = goodsPackModel1.getGoodsPack().getPackName();
                // A pack with a null name never matches a non-empty search.
                if (packName != null && (packName.indexOf(beSearched) != -1 || packName.indexOf(beSearched.toUpperCase()) != -1)) {
                    filterDateList.add(goodsPackModel1);
                }
            }
        }
        goodsPackAdapter.updateListView(filterDateList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves this screen open and sends nothing back.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                ArrayList salesOrderParts = (ArrayList) data.getSerializableExtra("salesOrderParts");
                Intent intent = new Intent();
                intent.putExtra("salesOrderParts", salesOrderParts);
                setResult(1, intent);
                finish();
            }
        }
    }

    @Override
    public void onSuccess(String url, Object response) throws JSONException, Exception {
        // Each successful reply replaces the list that filtering and the adapter work from.
        goodsPackModels = (ArrayList<GoodsPackModel>) FastJsonUtils.getBeanList(response.toString(), GoodsPackModel.class);
        if (goodsPackModels != null && goodsPackModels.size() > 0) {
            for (GoodsPackModel goodsPackModel : goodsPackModels) {
                // The key must be the same id that getView writes into the row's id text view, or
                // the row tap finds no model.
                goodsPackHashMap.put(goodsPackModel.getGoodsPack().getId(), goodsPackModel);
            }
            findViewById(R.id.info).setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            goodsPackAdapter = new GoodsPackAdapter(this, goodsPackModels);
            listview.setAdapter(goodsPackAdapter);
        } else {
            findViewById(R.id.info).setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        if (progressUtils != null) {
            progressUtils.cancel();
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    /**
     * Shows listItems, which starts as the full list and is replaced by updateListView whenever
     * the filter text changes.
     */
    class GoodsPackAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private ArrayList<GoodsPackModel> listItems;

        public final class ListItemView {
            TextView nameTextView;
            TextView idTextView;
            TextView goodsTextView;
            LinearLayout goods_ll;


        }

        public GoodsPackAdapter(Context context, ArrayList<GoodsPackModel> goodsPackModels) {
            this.listContainer = LayoutInflater.from(context);
            this.listItems = goodsPackModels;
        }

        public void updateListView(ArrayList<GoodsPackModel> list) {
            this.listItems = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int i) {
            return listItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ListItemView listItemView;
            // The first time a row is inflated, its child views are stored in a ListItemView tag,
            // and recycled rows reuse that tag instead of looking the views up again.
            if (view == null) {
                listItemView = new ListItemView();
                view = listContainer.inflate(R.layout.goodspack_item, null);
                listItemView.nameTextView = (TextView) view.findViewById(R.id.name_tv);
                listItemView.idTextView = (TextView) view.findViewById(R.id.id_tv);
                listItemView.goodsTextView = (TextView) view.findViewById(R.id.goods_tv);
                listItemView.goods_ll = (LinearLayout) view.findViewById(R.id.goods_ll);
                view.setTag(listItemView);
            } else {
                listItemView = (ListItemView) view.getTag();
            }


            GoodsPackModel goodsPackModel = listItems.get(i);
            try {
                // A recycled row still holds the goods views from the position it showed before,
                // so they are removed before this position's goods are added.
                listItemView.goods_ll.removeAllViews();
                if (goodsPackModel != null && goodsPackModel.getGoodsPack() != null) {
                    listItemView.nameTextView.setText(goodsPackModel.getGoodsPack().getPackName() == null ? "" : goodsPackModel.getGoodsPack().getPackName());
                    listItemView.idTextView.setText(goodsPackModel.getGoodsPack().getId() != null ? goodsPackModel.getGoodsPack().getId() : "");
                    ArrayList<GoodsPackDetail> details = (ArrayList<GoodsPackDetail>) goodsPackModel.getGoodsPackDetails();
                    String goods = "";
                    if (details != null) {
                        int size = details.size();
                        for (int j = 0; j < size; j++) {
                            GoodsPackDetail goodsPackDetail = details.get(j);
                            if (goodsPackDetail != null) {
                                // Each detail becomes one line in the form name(qty unit): a part
                                // "Rice" with qty 2 and unit "kg" gives "Rice(2kg)". Each line
                                // gets its own GoodsLayout.
                                goods = goodsPackDetail.getGoods().getPartName() + "(" + goodsPackDetail.getPartQty() + goodsPackDetail.getGoods().getUnitName() + ")";
                                GoodsLayout goodsLayout = new GoodsLayout(GoodsPackActivity.this, null, goods);
                                listItemView.goods_ll.addView(goodsLayout);
                            }
                        }
                    }
                } else {
                    listItemView.nameTextView.setText("");
                    listItemView.idTextView.setText("");
                    listItemView.goodsTextView.setText("");
                }
            } catch (Exception e) {
                // If anything fails while the row is filled, the row is still returned, filled
                // only up to the failing step.
                e.printStackTrace();
            }

            return view;
        }
    }
}
