/*
 * Shows the serial-number differences of one stock inventory part as a two-column list. The
 * activity reads the part from the launching intent and takes its serial list. When that list has
 * entries, it inserts a header row built from string resources at the front and hands the list to
 * the inner adapter. When the list is null or empty, the list view is hidden and the info view is
 * shown instead. The adapter draws each row's stock-side serial and serial side by side, putting a
 * red placeholder label in place of any empty side, and styles position 0 as the header.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockInventoryPart;
import com.valtario.scm.bean.StockInventorySn;

import java.util.List;

public class InventoryDiffSnActivity extends BaseActivity implements View.OnClickListener {


    private ListView listview;
    private StockInventoryPart mStockInventoryPart = null;
    private List<StockInventorySn> snList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        initView();
    }

    private void initView() {
        // The launching intent must carry this extra, because the part is dereferenced a few lines
        // below without a null check.
        mStockInventoryPart = (StockInventoryPart) getIntent().getSerializableExtra("StockInventoryPart");
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.inventory_diff));
        listview = (ListView) findViewById(R.id.listview);
        snList = mStockInventoryPart.getStockInventorySns();
        // The header is added only when there is at least one real serial, so an empty part shows
        // the info view rather than a list holding a lone header.
        if (snList != null && snList.size() > 0){
            // header row
            StockInventorySn sn = new StockInventorySn();
            sn.setStockSn(getResources().getString(R.string.sn_stock));
            sn.setSn(getResources().getString(R.string.sn));
            // Index 0 is where getView applies header styling, so the header must be inserted
            // first and never sorted away.
            snList.add(0,sn);
            InventoryDiffSnAdapter adapter = new InventoryDiffSnAdapter(getApplicationContext(), snList);
            listview.setAdapter(adapter);
        }else{
            listview.setVisibility(View.GONE);
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    class InventoryDiffSnAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private List<StockInventorySn> listItems;

        public InventoryDiffSnAdapter(Context context, List<StockInventorySn> listItems) {
            this.listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            return this.listItems.size();
        }

        @Override
        public StockInventorySn getItem(int position) {
            return this.listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a freshly inflated row stores its looked-up children in the
            // tag, and a recycled row reads them back, so findViewById runs only once per inflated
            // view.
            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.diff_sn_item, null);
                listItemView.snTv = (TextView) convertView.findViewById(R.id.sn);
                listItemView.stockSnTv = (TextView) convertView.findViewById(R.id.stockSn);
                listItemView.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                convertView.setTag(listItemView);// 设置一个容器
            } else {
                listItemView = (ListItemView) convertView.getTag();// 取出容器
            }

            StockInventorySn item = getItem(position);
            // The two columns are checked independently, so a row can show the placeholder in one
            // column, in both, or in neither.
            if (TextUtils.isEmpty(item.getStockSn())) {
                listItemView.stockSnTv.setText(Html.fromHtml("<font color='red'>盘盈</font>"));
            } else {
                listItemView.stockSnTv.setText(item.getStockSn());
            }

            if (TextUtils.isEmpty(item.getSn())) {
                listItemView.snTv.setText(Html.fromHtml("<font color='red'>盘亏</font>"));
            } else {
                listItemView.snTv.setText(item.getSn());
            }
            // Because views are recycled, every branch sets the background and both text colors;
            // skipping one would let a row inherit the header or red styling of whatever row last
            // used the view.
            if (position == 0){
                listItemView.ll.setBackgroundColor(getResources().getColor(R.color.white));
                listItemView.snTv.setTextColor(getResources().getColor(R.color.menu_text_color));
                listItemView.stockSnTv.setTextColor(getResources().getColor(R.color.menu_text_color));
            }else{
                listItemView.ll.setBackgroundColor(getResources().getColor(R.color.white));
                // Red marks the side with no serial, matching the red placeholder text set above;
                // a filled side uses menu_text.
                if (TextUtils.isEmpty(item.getStockSn())){
                    listItemView.stockSnTv.setTextColor(getResources().getColor(R.color.red));
                }else{
                    listItemView.stockSnTv.setTextColor(getResources().getColor(R.color.menu_text));
                }
                if (TextUtils.isEmpty(item.getSn())){
                    listItemView.snTv.setTextColor(getResources().getColor(R.color.red));
                }else{
                    listItemView.snTv.setTextColor(getResources().getColor(R.color.menu_text));
                }
            }
            return convertView;
        }

        /**
         * Holder kept in each row view's tag; it caches the two columns and their container.
         */
        class ListItemView { // 自定义控件集合
            TextView snTv;
            TextView stockSnTv;
            LinearLayout ll;
        }
    }
}
