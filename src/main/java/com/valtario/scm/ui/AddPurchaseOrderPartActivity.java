/*
 * Builds one purchase order line for the goods item passed in the intent and returns it to the
 * caller with result code 100. The user sets a quantity by typing or with the plus/minus buttons,
 * and sets a unit price. When a customerId is supplied, the price is fetched from the server. The
 * reply gives a default price and may give a quantity price strategy. A text watcher on the
 * quantity field then re-picks the price from that strategy on every change, falling back to the
 * fetched default when the quantity is below every tier.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 添加商品
 * <p/>
 */
public class AddPurchaseOrderPartActivity extends BaseActivity implements
        View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private EditText productNumET;
    /**
     * Read from the "goods" extra; its id, unit and names feed the price request, the display and
     * the returned line.
     */
    private GoodsUnitModel goods;
    private TextView productNameTextView;
    private EditText actualPrcieET;
    private String customerId;
    private PurchaseOrderPart purchaseOrderPart;
    /**
     * Only matters when a customer is given: it decides whether the fetched price can be
     * overridden.
     */
    private boolean canEdit = false;
    /**
     * Current price, set either from the server default or from the matching strategy tier.
     */
    private BigDecimal normalPrice;
    /**
     * The server default, kept so setPrice can fall back to it when no tier applies.
     */
    private BigDecimal normalPrice0;
    /**
     * Empty until the server reply supplies one; setPrice does nothing while it is empty.
     */
    private String quantityPriceStrategy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_transfer_goods);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        // Pads the layout horizontally by one twentieth of width on each side.
        rl.setPadding(width / 20, 0, width / 20, 0);
        findViewById(R.id.rl).setOnClickListener(this);
        initView();
    }


    /**
     * 初始化
     */
    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView tittle = (TextView) findViewById(R.id.title);
        ImageView img = (ImageView) findViewById(R.id.right);
        tittle.setText(getString(R.string.add_product));

        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(this);
        findViewById(R.id.stock_rl).setVisibility(View.GONE);


        productNumET = (EditText) findViewById(R.id.product_num_et);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        goods = (GoodsUnitModel) this.getIntent().getSerializableExtra("goods");
        canEdit = getIntent().getBooleanExtra("canEdit",false);
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        ((TextView) findViewById(R.id.productNo_tv))
                .setText(goods.getPnModel() + "/" + goods.getId());
        productNameTextView.setText(goods.getPartName());


        findViewById(R.id.actual_price_rl).setVisibility(View.VISIBLE);
        actualPrcieET = (EditText) findViewById(R.id.actual_price_et);
        customerId = getIntent().getStringExtra("customerId");
        // With a customer, the price field's editability follows canEdit and prices are requested
        // for this goods id, customer, unit and today's date. Without a customer, no request is
        // made and the price is typed by hand.
        if(!TextUtils.isEmpty(customerId)){
            if(canEdit) {
                actualPrcieET.setEnabled(true);
            }else{
                actualPrcieET.setEnabled(false);
            }
            MarketAPI.getRequest(getApplicationContext(), this,"/eidpws/base/priceListDetail/findPricesClient",
                            "?partRecordIds="+goods.getId()+"&customerId=" + customerId + "&unitIds=" + goods.getUnitId() + "&orderDate="+ Utils.getCurrentDate());
        }
        productNumET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every quantity change, including those made by the plus and minus buttons
                // through setText, re-runs the tier lookup.
                setPrice();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back: //返回
                finish();
                break;
            case R.id.subtract:
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    // Decrements only when the value is above 1 and writes it as double text, e.g.
                    // 3 becomes 2.0 while 1 stays 1.
                    if (Double.parseDouble(productNumET.getText().toString()) > 1) {
                        productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) - 1));
                    }
                }
                break;
            case R.id.add:
                // Empty becomes 1; otherwise one is added, e.g. 2 becomes 3.0.
                if (Utils.isEmpty(productNumET.getText().toString())) {
                    productNumET.setText("1");
                } else {
                    productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) + 1));
                }
                break;
            case R.id.right: //确定
                request();
                break;
            default:
                break;
        }
    }

    private void request() {
        // The quantity must be present and at least 1, and a price is required. Only the message
        // differs by whether a customer was given.
        if (TextUtils.isEmpty(productNumET.getText().toString()) || Double.parseDouble(productNumET.getText().toString()) < 1) {
            Utils.makeEventToast(getApplicationContext(),
                    getResources().getString(R.string.goods_num_no_empty), false);
            return;
        }
        if (TextUtils.isEmpty(customerId)) {
            if (TextUtils.isEmpty(actualPrcieET.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(),
                        getResources().getString(R.string.autual_price_no_empty), false);
                return;
            }
        } else {
            if (TextUtils.isEmpty(actualPrcieET.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(),
                        getResources().getString(R.string.price_not_null), false);
                return;
            }
        }


        if(goods !=null){
            purchaseOrderPart = new PurchaseOrderPart();
            // A fresh Goods is built from the unit model's id, name, type name and model, rather
            // than passing the unit model itself.
            Goods part = new Goods();
            part.setId(goods.getId());
            part.setPartName(goods.getPartName());
            part.setGoodsTypeName(goods.getGoodsTypeName());
            part.setPnModel(goods.getPnModel());
            purchaseOrderPart.setGoods(part);
            purchaseOrderPart.setPartRecordId(goods.getId());
            purchaseOrderPart.setUnitId(goods.getUnitId());
            purchaseOrderPart.setUnitName(goods.getUnitName());
            if (!Utils.isEmpty(actualPrcieET.getText().toString()))
                purchaseOrderPart.setUnitValue(BigDecimal.valueOf(Double.parseDouble(actualPrcieET.getText().toString())));

        }
        // The quantity text is parsed straight into BigDecimal, so a button-produced 3.0 keeps its
        // decimal form.
        purchaseOrderPart.setQtyPlan(new BigDecimal(productNumET.getText().toString()));
        Intent intent = new Intent();
        intent.putExtra("purchaseOrderPart", purchaseOrderPart);
        // The caller matches on result code 100 to treat this as a line result.
        setResult(100, intent);
        finish();

    }



    @Override
    public void onSuccess(String url, Object object) throws org.json.JSONException, Exception {
        JSONObject jsonObject = new JSONObject(object.toString());
        // Reply keys are prefixed with the goods id, e.g. id 42 reads 42_normalPrice. A price of
        // "0" is skipped, leaving the field as it was. normalPrice0 is set together with
        // normalPrice so the fallback starts equal to the default.
        if (jsonObject.has(goods.getId() + "_normalPrice") && !"0".equals(jsonObject.getString(goods.getId() + "_normalPrice"))) {
            actualPrcieET.setText(jsonObject.getString(goods.getId() + "_normalPrice"));
            normalPrice = new BigDecimal(jsonObject.getString(goods.getId() + "_normalPrice"));
            normalPrice0 = normalPrice;
        }
        if (jsonObject.has(goods.getId() + "_QuantityPriceStrategy")) {
            quantityPriceStrategy = jsonObject.getString(goods.getId() + "_QuantityPriceStrategy");
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {

    }

    /**
     * Strategy entries are split on ';' and each entry on ':'. The first field is the quantity
     * threshold and the fifth field the price. Every entry whose threshold is at most the quantity
     * overwrites the price, so the last such entry in string order wins. E.g. with thresholds 10
     * then 20: quantity 15 takes the first entry's price, 25 takes the second's, and 5, below the
     * minimum of 10, reverts to normalPrice0.
     */
    private void setPrice() {
        if (!TextUtils.isEmpty(quantityPriceStrategy) && !TextUtils.isEmpty(productNumET.getText().toString())) {
            BigDecimal num;
            try {
                num = new BigDecimal(productNumET.getText().toString());
            } catch (NumberFormatException e) {
                // A quantity that does not parse, such as a lone ".", leaves the price unchanged.
                return;
            }
            String[] quantityPrice = quantityPriceStrategy.split(";");
            // The starting value of 1 is overwritten by the first entry's threshold when i is 0.
            BigDecimal quantityMin = new BigDecimal(1);
            for (int i = 0; i < quantityPrice.length; i++) {
                String[] qunatity = quantityPrice[i].split(":");
                BigDecimal quntity = new BigDecimal(qunatity[0]);
                if (i == 0) {
                    quantityMin = quntity;
                }
                if (quantityMin.compareTo(quntity) > 0) {
                    quantityMin = quntity;
                }
                if (quntity.compareTo(num) <= 0) {
                    normalPrice = new BigDecimal(qunatity[4]);
                }
            }
            if (quantityMin.compareTo(num) > 0) {
                normalPrice = normalPrice0;
            }
            // Writing to the price field does not re-enter this method, since the watcher is on
            // the quantity field only.
            actualPrcieET.setText(Utils.getBigDecimalToString(normalPrice));
        }
    }
}
