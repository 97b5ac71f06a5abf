/*
 * Edits one purchase order line passed in as the "purchaseOrderPart" extra. It shows the goods
 * name and model/id, and lets the user change the planned quantity by typing or with the add and
 * subtract buttons. It also lets the user change the unit price, unless a non-empty "customerId"
 * extra locks that field. Saving checks the input, writes both values onto the same part object
 * and returns it with type "update". Delete returns the part unchanged with type "delete". Both
 * outcomes use result code 100, so the caller tells them apart by the "type" extra.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.math.BigDecimal;

/**
 * 修改采购单商品
 */
public class UpdatePurchaseOrderPartActivity extends BaseActivity implements View.OnClickListener{
    private EditText productNumET;
    private TextView productNameTextView;
    private PurchaseOrderPart purchaseOrderPart;
    private EditText  actualPrcieET ;
    private String customerId;//不为空时不允许修改实际售价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_transfer_goods);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
        // Horizontal padding is a twentieth of the inherited width value; for example, 1080 gives
        // 54 on each side.
        rl.setPadding(width/20,0,width/20,0);
        findViewById(R.id.rl).setOnClickListener(this);
        initView();
    }

    /**
     * 初始化数据
     */
    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.nav_btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.update_product));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.stock_rl).setVisibility(View.GONE);
        productNumET = (EditText) findViewById(R.id.product_num_et);
        productNameTextView = (TextView) findViewById(R.id.product_name);

        purchaseOrderPart = (PurchaseOrderPart)getIntent().getSerializableExtra("purchaseOrderPart");
        // A null planned quantity shows an empty field, so saving is refused until a quantity is
        // entered.
        productNumET.setText((purchaseOrderPart.getQtyPlan() == null)?"":Utils.getBigDecimalToString(purchaseOrderPart.getQtyPlan()));
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        productNameTextView.setText(purchaseOrderPart.getGoods().getPartName());
        ((TextView) findViewById(R.id.productNo_tv)).setText(purchaseOrderPart.getGoods().getPnModel()+"/"+purchaseOrderPart.getGoods().getId());
        findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.actual_price_rl).setVisibility(View.VISIBLE);
        actualPrcieET = (EditText) findViewById(R.id.actual_price_et);
        // The current unit value pre-fills the price box, so saving with a locked, untouched field
        // keeps the same price.
        actualPrcieET.setText(Utils.getBigDecimalToString(purchaseOrderPart.getUnitValue()));
        customerId = getIntent().getStringExtra("customerId");
        if(!TextUtils.isEmpty(customerId)){
        	actualPrcieET.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                request();
                break;
            // Decrement only applies while the value is above 1, so the button cannot take a
            // whole-number quantity below 1. The step is decimal, so "3" becomes "2.0" and "2.2"
            // becomes "1.2".
            case R.id.subtract:
                if(!Utils.isEmpty(productNumET.getText().toString())){
                    if(Double.parseDouble(productNumET.getText().toString()) > 1){
                        productNumET.setText(BigDecimal.valueOf(Double.parseDouble(productNumET.getText().toString())).subtract(BigDecimal.ONE).toString());
                    }
                }
                break;
            case R.id.add:
                if(!Utils.isEmpty(productNumET.getText().toString())){
                    // Adding goes through a double, so "3" becomes "4.0"; an empty field starts at
                    // "1".
                    productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) + 1));
                }else{
                    productNumET.setText("1");
                }
                break;
            case R.id.delete_btn:
                Intent intent = new Intent();
                intent.putExtra("purchaseOrderPart",purchaseOrderPart);
                intent.putExtra("type","delete");
                // Deletion hands back the part as it was received, without reading the edited
                // fields.
                setResult(100,intent);
                finish();
                break;
        }
    }

    private void request(){
        boolean invalidNum;
        try {
            // Empty text, unparseable text, or a value below 1 all block saving; for example,
            // "0.5" is rejected and "1" is accepted.
            invalidNum = TextUtils.isEmpty(productNumET.getText().toString()) || (Double.parseDouble(productNumET.getText().toString()) < 1);
        } catch (NumberFormatException e) {
            invalidNum = true;
        }
        if(invalidNum){
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.goods_num_no_empty), false);
            return;
        }
        // A price is required only when the field is editable; with a customer set, an empty price
        // is allowed and the stored unit value is left as it was.
        if(TextUtils.isEmpty(customerId)){
			if(TextUtils.isEmpty(actualPrcieET.getText().toString())){
				Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.autual_price_no_empty), false);
				return;
			}
		}
        if(!Utils.isEmpty(actualPrcieET.getText().toString())){
            // The price passes through a double before BigDecimal.valueOf, so "12.50" is stored as
            // 12.5.
            purchaseOrderPart.setUnitValue(BigDecimal.valueOf(Double.parseDouble(actualPrcieET.getText().toString())));
        }
        // The quantity is built straight from the text, so its typed scale survives; for example,
        // "2.0" stays 2.0 rather than 2.
        purchaseOrderPart.setQtyPlan(new BigDecimal(productNumET.getText().toString()));
        Intent intent = new Intent();
        intent.putExtra("purchaseOrderPart",purchaseOrderPart);
        intent.putExtra("type","update");
        setResult(100, intent);
        finish();
    }
}
