/*
 * Shows the details of one stock record passed in the "stockPart" extra, filling every label once
 * in onCreate. The unit price and total cost rows are always made visible and show values rounded
 * to two places. Tapping the stock trade row opens StockTradeListActivity with the record's id.
 * The record stays in a field so the click handler can read it.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockPart;

import java.math.BigDecimal;

/**
 * 库存查询明细界面
 */
public class StockDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set once in onCreate and read again in onClick.
     */
    private StockPart stockPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_detail_activity);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title= (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.stock_detail));

        Intent it = getIntent();
        // The extra must be present and must carry goods, because the labels below use both
        // without a null check.
        stockPart = (StockPart) it.getSerializableExtra("stockPart");
        ((TextView) findViewById(R.id.type_tv)).setText(stockPart.getGoods().getGoodsTypeName());
        ((TextView) findViewById(R.id.partNo_tv)).setText(stockPart.getGoods().getId());
        ((TextView) findViewById(R.id.partName_tv)).setText(stockPart.getGoods().getPartName());
        ((TextView) findViewById(R.id.unitName_tv)).setText(stockPart.getUnitName());
        ((TextView) findViewById(R.id.pnModel_tv)).setText(stockPart.getGoods().getPnModel());
        ((TextView) findViewById(R.id.warehouseName_tv)).setText(stockPart.getWarehouseName());
        ((TextView) findViewById(R.id.inDate_tv)).setText(stockPart.getInDate());
        ((TextView) findViewById(R.id.batchNo_tv)).setText(stockPart.getBatchNo());
        ((TextView) findViewById(R.id.qtySum_tv)).setText(stockPart.getQtySum() == null ? "" : Utils.getBigDecimalToString(stockPart.getQtySum()));
        // A null stock quantity leaves that label with its layout default.
        if(stockPart.getQtyStock() != null){
        ((TextView) findViewById(R.id.qtyStock_tv)).setText(Utils.doDouble((stockPart.getQtyStock()).toString()));
        }
        // The price rows are shown whether or not the values below are null; a null value leaves
        // its label unchanged.
        findViewById(R.id.unitPrice_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.totalCost_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.unitPrice_line).setVisibility(View.VISIBLE);
        if(stockPart.getUnitPrice() != null){
            // Rounds half-up to two places before formatting, so 12.345 becomes 12.35 and 12.344
            // becomes 12.34.
            BigDecimal bg = stockPart.getUnitPrice().setScale(2, BigDecimal.ROUND_HALF_UP);
            ((TextView) findViewById(R.id.unitPrice_tv)).setText(Utils.doDouble(bg.toString()));
        }
        if(stockPart.getTotalCost() != null){
            BigDecimal bg = stockPart.getTotalCost().setScale(2, BigDecimal.ROUND_HALF_UP);
            ((TextView) findViewById(R.id.totalCost_tv)).setText(Utils.doDouble(bg.toString()));
        }


        // The trade row's click is registered only after all labels are filled.
        findViewById(R.id.stockTrade_rl).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.stockTrade_rl:
                Intent intent = new Intent(getApplicationContext(), StockTradeListActivity.class);
                // The next screen receives only the record's id, under the key "id".
                intent.putExtra("id",stockPart.getId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
