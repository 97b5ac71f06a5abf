/*
 * Shows one stock-warning record that StockWarningActivity passes as the serializable
 * "goodsControl" extra. It copies each field into its text view in onCreate. The numeric fields
 * are written only when non-null, so a missing value leaves that view as the layout defines it.
 * Each number is converted with toString and then passed through Utils.trimZero before display.
 */
package com.valtario.scm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.bean.GoodsControl;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

public class StockWarningDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_warning_detail);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.stock_warning));
        // The extra is required. If it is absent, goodsControl is null and the first getGoods call
        // fails.
        GoodsControl goodsControl = (GoodsControl) getIntent().getSerializableExtra("goodsControl");
        TextView part_name_tv = (TextView) findViewById(R.id.part_name_tv);
        part_name_tv.setText(goodsControl.getGoods().getPartName());
        TextView part_no_tv = (TextView) findViewById(R.id.part_no_tv);
        // The part-number view is filled from the goods id.
        part_no_tv.setText(goodsControl.getGoods().getId());
        TextView warehouse_tv = (TextView) findViewById(R.id.warehouse_tv);
        warehouse_tv.setText(goodsControl.getWarehouseName());
        TextView warning_tv = (TextView) findViewById(R.id.warning_tv);
        warning_tv.setText(goodsControl.getWarning());
        // The remaining eight numeric fields each follow the same pattern: the view is looked up
        // and set only inside its own non-null check.
        if (goodsControl.getDifNumber() != null) {
            TextView diff_num_tv = (TextView) findViewById(R.id.diff_num_tv);
            diff_num_tv.setText(Utils.trimZero(goodsControl.getDifNumber().toString()));
        }
        if (goodsControl.getQtysum() != null) {
            TextView current_num_tv = (TextView) findViewById(R.id.current_num_tv);
            current_num_tv.setText(Utils.trimZero(goodsControl.getQtysum().toString()));
        }
        if (goodsControl.getQtyLow() != null) {
            TextView lowest_stock_tv = (TextView) findViewById(R.id.lowest_stock_tv);
            lowest_stock_tv.setText(Utils.trimZero(goodsControl.getQtyLow().toString()));
        }
        if (goodsControl.getQtySave() != null) {
            TextView safe_stock_tv = (TextView) findViewById(R.id.safe_stock_tv);
            safe_stock_tv.setText(Utils.trimZero(goodsControl.getQtySave().toString()));
        }
        if (goodsControl.getQtyHigh() != null) {
            TextView highest_stock_tv = (TextView) findViewById(R.id.highest_stock_tv);
            highest_stock_tv.setText(Utils.trimZero(goodsControl.getQtyHigh().toString()));
        }
        if (goodsControl.getQtyDaySave() != null) {
            TextView warning_days_tv = (TextView) findViewById(R.id.warning_days_tv);
            warning_days_tv.setText(Utils.trimZero(goodsControl.getQtyDaySave().toString()));
        }
        if (goodsControl.getPreOrderDays() != null) {
            TextView order_time_ahead_tv = (TextView) findViewById(R.id.order_time_ahead_tv);
            order_time_ahead_tv.setText(Utils.trimZero(goodsControl.getPreOrderDays().toString()));
        }
        if (goodsControl.getMinOrderQty() != null) {
            TextView lowest_order_qty_tv = (TextView) findViewById(R.id.lowest_order_qty_tv);
            lowest_order_qty_tv.setText(Utils.trimZero(goodsControl.getMinOrderQty().toString()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }
}
