/*
 * Lets the user edit one goods pack, a group of sales order parts already on an order, and hands
 * the edited parts back to the calling screen. onCreate builds one GoodsPackLayout row per part
 * from the intent extras, then sends three server requests (a system setting, pack stock and pack
 * prices); their replies come back through onSuccess and onError and update the rows, the stock
 * labels and the quantity-price strategies. Editing the pack quantity runs refreshPrice, which
 * re-picks standard and lowest prices from those strategies, while in "book" mode the three
 * extra-amount fields drive setPrice instead. On submit the part quantities are rescaled to the
 * new pack count, the pack price is split into unit prices unless the setting turns on per-line
 * prices, and the list is returned with result 1; deleting returns result 2.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.GoodsPackLayout;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SalesOrderPart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改商品包
 */
public class UpdateGoodsPackActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Holds one GoodsPackLayout per entry of salesOrderParts, added in the same order, so child
     * index i and list index i always refer to the same part.
     */
    private LinearLayout goodsLayout;
    private EditText productNumET, priceET, promptET, extResourceET, comResourceET, voucherNoET, verificationCodeET, blNoET;
    /**
     * Sum of the parts' lowest prices as loaded in setDate; refreshPrice shows it whenever it
     * cannot compute a strategy-based pack lowest price.
     */
    private BigDecimal packLowestPrice;
    /**
     * Row index of the part last replaced, taken from the request code in onActivityResult; the
     * getStock reply and its error handler write to this row. It stays -1 until a replacement
     * returns.
     */
    private int pos = -1;
    private ArrayList<SalesOrderPart> salesOrderParts;
    private String type;
    /**
     * Total of unit price times planned quantity over all parts at load time; the initial pack
     * price and setPrice both start from it.
     */
    private BigDecimal sumPrice = BigDecimal.ZERO;
    private BigDecimal actualPrice = BigDecimal.ZERO;
    /**
     * The plain fields track the book-mode entry fields as typed, while the fields ending in 0
     * keep the first part's values at load, so setPrice applies only the change between them.
     */
    private BigDecimal promotionValue = BigDecimal.ZERO, extResourcePrice = BigDecimal.ZERO, pubResourcePrice = BigDecimal.ZERO, promotionValue0 = BigDecimal.ZERO, extResourcePrice0 = BigDecimal.ZERO, pubResourcePrice0 = BigDecimal.ZERO;
    /**
     * Becomes true when the system setting reply is "1"; then each row's own actual price is used
     * and the pack price row is hidden, and submit skips the proportional split.
     */
    private boolean sign = false;
    /**
     * Stays 0 in this class, so the system setting reply is always acted on.
     */
    private int  order=0;
    /**
     * Keyed by packDetailId + "_" + partRecId; each value is a ";"-separated list of tiers, each
     * tier laid out as described in refreshPrice.
     */
    private HashMap<String,String> quantityPriceStrategyMap=new HashMap<>();
    private HashMap<String,BigDecimal> priceMap=new HashMap<>();
    /**
     * Stock display mode read from preferences: -1 shows the number, 0 shows only an in-stock or
     * out-of-stock text, and a positive value shows the in-stock text only above that threshold.
     */
    private int setStockNum=-1;
    /**
     * Order status passed in; a numeric value of 20 or more locks prices, quantity and extras, and
     * a lower value allows replaceable parts to be swapped.
     */
    private String statusId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.addgoodspack_activity);
        initView();
        order=0;
        // Read before setDate sends the pack stock request, because that reply formats the stock
        // labels with this value.
        setStockNum=sp.getInt("setStockNum",-1);
        statusId = getIntent().getStringExtra("statusId");
        // The reply is handled under this path in onSuccess or onError, where it sets sign and
        // shows or hides the pack price row.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting", "?setKey=SET_MEAL_GOODS_PACK_PRICE");
        // setDate needs statusId, read just above, to decide which controls stay editable.
        setDate();

    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(androidx.media.R.id.title);
        mTitle.setText(getString(R.string.update_goodsPack));
        // The right-hand title button acts as submit: onClick routes it to request().
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        goodsLayout = (LinearLayout) findViewById(R.id.goods_ll);
        productNumET = (EditText) findViewById(R.id.product_num_et);
        priceET = (EditText) findViewById(R.id.goodsPack_price_et);
        promptET = (EditText) findViewById(R.id.promotionValue_et);
        extResourceET = (EditText) findViewById(R.id.externalValue_et);
        comResourceET = (EditText) findViewById(R.id.commonValue_et);
        voucherNoET = (EditText) findViewById(R.id.voucherNo_et);
        verificationCodeET = (EditText) findViewById(R.id.verificationCode_et);
        blNoET = (EditText) findViewById(R.id.DorderNo_et);

    }

    /**
     * Reads the parts from the intent, builds one row per part while totalling sumPrice and the
     * pack lowest price, fills the pack-level fields from the first part, sends the stock and
     * price requests, then sets up controls for "push", "book" or default mode and for a locked
     * status.
     */
    private void setDate() {
        type = getIntent().getStringExtra("type");
        TextView packName = (TextView) findViewById(R.id.goodsPack_name);
        packName.setText(getIntent().getStringExtra("goodsPackName"));
        // The list must be non-null and non-empty: its size drives the loop, get(0) is read below
        // and the id list is trimmed by one character.
        salesOrderParts = (ArrayList<SalesOrderPart>) getIntent().getSerializableExtra("salesOrderParts");
        // A local that shadows the field during the loop; it is copied into the field once the
        // loop ends.
        BigDecimal packLowestPrice = BigDecimal.ZERO;
        String partRecIds = "";
        int size = salesOrderParts.size();
        for (int i = 0; i < size; i++) {
            SalesOrderPart salesOrderPart = salesOrderParts.get(i);
            // Builds a comma list with one trailing comma, for example ids a and b give "a,b,",
            // which is trimmed to "a,b" before the stock request.
            partRecIds += salesOrderPart.getGoods().getId() + ",";
            // For example parts at 10 × 2 and 5 × 1 give sumPrice 25.
            sumPrice = sumPrice.add(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()));
            if (salesOrderPart.getLowestPrice() != null) {
                packLowestPrice = packLowestPrice.add(salesOrderPart.getLowestPrice());
            }
            // Strategies already stored on a part seed the map; a findPackPrice reply may later
            // overwrite the entry with an extra leading tier.
            if (!TextUtils.isEmpty(salesOrderPart.getQuantityPriceStrategy())){
                quantityPriceStrategyMap.put(salesOrderPart.getPackDetailId()+"_"+salesOrderPart.getPartRecId(),salesOrderPart.getQuantityPriceStrategy());
            }
            // Pack-level values such as extra amounts, voucher, verification code, bl number and
            // pack quantity live only on the first part; submit writes them back to the first part
            // too.
            if (i==0) {//其他金额取自第一条货品
                extResourceET.setText(Utils.getBigDecimalToString(salesOrderPart.getExtResourcePrice()));
                comResourceET.setText(Utils.getBigDecimalToString(salesOrderPart.getPubResourcePrice()));
                promotionValue0 = salesOrderPart.getPromotionValue() == null ? BigDecimal.ZERO : salesOrderPart.getPromotionValue();
                extResourcePrice0 = salesOrderPart.getExtResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getExtResourcePrice();
                pubResourcePrice0 = salesOrderPart.getPubResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getPubResourcePrice();
                promotionValue = salesOrderPart.getPromotionValue() == null ? BigDecimal.ZERO : salesOrderPart.getPromotionValue();
                extResourcePrice = salesOrderPart.getExtResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getExtResourcePrice();
                pubResourcePrice = salesOrderPart.getPubResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getPubResourcePrice();
                voucherNoET.setText(salesOrderPart.getVoucherNo());
                verificationCodeET.setText(salesOrderPart.getVerificationCode());
                blNoET.setText(salesOrderPart.getBlNo());
                productNumET.setText(Utils.getBigDecimalToString(salesOrderPart.getGoodsPackQty()));
            }
            // The row is created with sign's value at this moment.
            GoodsPackLayout goodsPackLayout = new GoodsPackLayout(this, null, salesOrderPart, sign);
            // Taken before addView, so it equals the index this row gets; it is passed as the
            // request code so onActivityResult can find the same row and part.
            final int count = goodsLayout.getChildCount();
            // Replacement is offered only for parts marked "Y" while a status is present and below
            // 20; the status must parse as an integer.
            if ("Y".equals(salesOrderPart.getCanReplace()) && (statusId != null && Integer.parseInt(statusId) < 20)) {
                goodsPackLayout.findViewById(R.id.partName_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ReplaceProductActivity.class);
                        intent.putExtra("goodsPackId", salesOrderPart.getGoodsPackId());
                        intent.putExtra("partRecId", salesOrderPart.getPartRecId());
                        intent.putExtra("packDetailId", salesOrderPart.getPackDetailId());
                        intent.putExtra("customerId", getIntent().getStringExtra("customerId"));
                        intent.putExtra("orderDate", getIntent().getStringExtra("orderDate"));
                        startActivityForResult(intent, count);
                    }
                });
            }
            // At status 20 or above the row's own price entry is disabled.
            if (!TextUtils.isEmpty(statusId) && Integer.parseInt(statusId)>=20){
                goodsPackLayout.priceET.setEnabled(false);
            }
            goodsLayout.addView(goodsPackLayout);
        }
        // Copies the loop total into the field used by refreshPrice as its fallback.
        this.packLowestPrice = packLowestPrice;
        TextView lowestView = (TextView) findViewById(R.id.goodsPack_lowestPrice);
        lowestView.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(packLowestPrice));
        String partRecs = partRecIds.substring(0, partRecIds.length() - 1);
        // The pack stock reply is keyed by goods id and handled in onSuccess.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getPackStock", "?partRecIds=" + partRecs + "&warehouseId=" + getIntent().getStringExtra("warehouseId"));
        // Prices are looked up for the first part's goodsPackId, taken as the whole pack's id,
        // with the caller's customer and order date.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceList/findPackPrice", "?goodsPackId=" + salesOrderParts.get(0).getGoodsPackId() + "&customerId=" + getIntent().getStringExtra("customerId") + "&orderDate=" + getIntent().getStringExtra("orderDate"));

        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        // In push mode the quantity is fixed and the pack cannot be deleted.
        if ("push".equals(type)) { //不能修改数量
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.subtract).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.GONE);
            productNumET.setEnabled(false);
        } else if ("book".equals(type)) {
            promptET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL); //支持正负数字
            comResourceET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL); //支持正负数字
            extResourceET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL); //支持正负数字
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.subtract).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.GONE);
            productNumET.setEnabled(false);
            priceET.setEnabled(false);
            promptET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text counts as zero and text like "-3.5" becomes -3.5; a lone "-", or
                    // a "-" not at the start, leaves promotionValue at its last value, so typing
                    // the sign first does not reach the BigDecimal constructor.
                    String promotionValueStr = promptET.getText().toString();
                    if (!TextUtils.isEmpty(promotionValueStr)) {
                        if (promotionValueStr.contains("-")){
                            //截取负数
                            if (promotionValueStr.length() > 1 && promotionValueStr.startsWith("-")) {
                                String s = promotionValueStr.substring(1);
                                promotionValue = BigDecimal.ZERO.subtract(new BigDecimal(s));
                            }
                        }else{
                            promotionValue = new BigDecimal(promotionValueStr);
                        }

                    } else {
                        promotionValue = BigDecimal.ZERO;
                    }
                    setPrice();
                }
            });
            // Same parsing rules as the promotion field, feeding pubResourcePrice.
            comResourceET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String comRsrcStr = comResourceET.getText().toString();
                    if (!TextUtils.isEmpty(comRsrcStr)) {
                        if (comRsrcStr.contains("-")){
                            //截取负数
                            if (comRsrcStr.length() > 1 && comRsrcStr.startsWith("-")) {
                                String s = comRsrcStr.substring(1);
                                pubResourcePrice = BigDecimal.ZERO.subtract(new BigDecimal(s));
                            }
                        }else{
                            pubResourcePrice = new BigDecimal(comRsrcStr);
                        }
                    } else {
                        pubResourcePrice = BigDecimal.ZERO;
                    }
                    setPrice();
                }
            });
            // Same parsing rules as the promotion field, feeding extResourcePrice.
            extResourceET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String extRsrcStr = extResourceET.getText().toString();

                    if (!TextUtils.isEmpty(extRsrcStr)) {
                        if (extRsrcStr.contains("-")){
                            //截取负数
                            if (extRsrcStr.length() > 1 && extRsrcStr.startsWith("-")) {
                                String s = extRsrcStr.substring(1);
                                extResourcePrice = BigDecimal.ZERO.subtract(new BigDecimal(s));
                            }
                        }else{
                            extResourcePrice = new BigDecimal(extRsrcStr);
                        }
                    }  else {
                        extResourcePrice = BigDecimal.ZERO;
                    }
                    setPrice();
                }
            });

        } else {
            // Only the default mode shows delete and wires it to the confirmation dialog in
            // onClick.
            findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_btn).setOnClickListener(this);
        }
        // Initial pack price is sumPrice per pack; for example sumPrice 25 with goodsPackQty 2
        // shows 12.5. A missing extra counts as 1.
        priceET.setText(Utils.getBigDecimalToString(sumPrice.divide(new BigDecimal(getIntent().getDoubleExtra("goodsPackQty", 1)))));
        productNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Partial input such as "." is skipped so refreshPrice never parses it.
                if (editable.toString().startsWith(".")) {
                    return;
                }
                refreshPrice();
            }
        });
        // Applied last, so a locked status overrides whatever the mode branches enabled.
        if (!TextUtils.isEmpty(statusId) && Integer.parseInt(statusId)>=20){
            findViewById(R.id.subtract).setEnabled(false);
            findViewById(R.id.add).setEnabled(false);
            priceET.setEnabled(false);
            productNumET.setEnabled(false);
            promptET.setEnabled(false);
            extResourceET.setEnabled(false);
            comResourceET.setEnabled(false);
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Re-picks each part's standard and lowest price for the current pack quantity from its tiers,
     * updates the row labels, and recomputes the pack lowest label. It does nothing when no
     * strategies exist or the quantity field is empty.
     */
    private void refreshPrice(){
        //按数量价格策略刷新标准价和最低价
        if (!quantityPriceStrategyMap.isEmpty() && !TextUtils.isEmpty(productNumET.getText().toString())){
            BigDecimal lowestgoodsPackPrice=BigDecimal.ZERO;
            String stdPriceStr = priceET.getText().toString();

            int size = salesOrderParts.size();
            boolean hasNullStrategy=false;
            for (int i=0;i<size;i++) {
                BigDecimal stdPrice = BigDecimal.ZERO;
                BigDecimal lowestPrice = BigDecimal.ZERO;
                // The typed pack price, or 0 when empty, is used as the standard price when a part
                // hits an empty or "null" tier.
                BigDecimal  stdPrice2 = new BigDecimal(Utils.isEmpty(stdPriceStr) ? "0" : stdPriceStr);
                if (quantityPriceStrategyMap.containsKey(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId())) {
                    String qPriceStrategy = quantityPriceStrategyMap.get(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId());
                    // An empty strategy stops the whole method, so later parts and the pack lowest
                    // label keep their old values.
                    if (TextUtils.isEmpty(qPriceStrategy)) {
                        return;
                    }
                    GoodsPackLayout goodsPackLayout  = (GoodsPackLayout) goodsLayout.getChildAt(i);
                    // Tiers are scanned in order and every tier whose start quantity is reached
                    // overwrites the prices, so with ascending tiers the highest reached tier
                    // wins.
                    String[] qtyPriceArr = qPriceStrategy.split(";");

                    for (String qtyPriceStr1 : qtyPriceArr) {
                        if (Utils.isEmpty(qtyPriceStr1) || qtyPriceStr1.equals("null")) {
                            // Flags the pack so the computed lowest price is not shown and
                            // packLowestPrice is used instead.
                            hasNullStrategy=true;
                            stdPrice = stdPrice2;
                            break;
                        }
                        String[] qtyPriceStr = qtyPriceStr1.split(":");
                        // A tier that splits into nothing, such as ":", ends the scan for this
                        // part.
                        if (qtyPriceStr.length == 0) {
                            break;
                        }
                        //格式: 起始数量:价格类别:最低价:最高价:标准价

                        if ((new BigDecimal(qtyPriceStr[0])).compareTo(salesOrderParts.get(i).getQtyPlan().multiply(new BigDecimal(productNumET.getText().toString())).divide(new BigDecimal(getIntent().getDoubleExtra("goodsPackQty", 1)),2,BigDecimal.ROUND_HALF_UP)) <= 0) {
                            lowestPrice = new BigDecimal(qtyPriceStr[2]);
                            stdPrice = new BigDecimal(qtyPriceStr[4]);

                        }

                    }

                    //更新参数
                    salesOrderParts.get(i).setStdPrice(stdPrice);
                    // A zero lowest price, as when no tier matched, keeps the part's previous
                    // lowest price.
                    if (lowestPrice.compareTo(BigDecimal.ZERO) != 0) {
                        salesOrderParts.get(i).setLowestPrice(lowestPrice);
                    }
                    //商品明细重置
                    ((TextView) goodsPackLayout.findViewById(R.id.stardard_price_tv)).setText(getString(R.string.standard_price) + ":" + Utils.getBigDecimalToString(stdPrice));
                    ((TextView) goodsPackLayout.findViewById(R.id.lowestPrice_tv)).setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(lowestPrice));

                }
                // Adds lowest price times the per-pack quantity, for example lowest 7 with qtyPlan
                // 2 and original pack qty 1 adds 14.
                if (salesOrderParts.get(i).getLowestPrice() != null) {
                    lowestgoodsPackPrice=lowestgoodsPackPrice.add(salesOrderParts.get(i).getLowestPrice().multiply(salesOrderParts.get(i).getQtyPlan().divide(new BigDecimal(getIntent().getDoubleExtra("goodsPackQty", 1)),2,BigDecimal.ROUND_HALF_UP)));
                }
            }
            // The computed total is shown only when the price field is filled, the total is
            // non-zero and no empty tier was met; otherwise the load-time total is shown.
            if (!Utils.isEmpty(stdPriceStr) && lowestgoodsPackPrice.compareTo(BigDecimal.ZERO)!=0 && !hasNullStrategy){
                //重置价格
                TextView lowestView = (TextView) findViewById(R.id.goodsPack_lowestPrice);
                lowestView.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(lowestgoodsPackPrice));
            }else{
                //重置价格
                TextView lowestView = (TextView) findViewById(R.id.goodsPack_lowestPrice);
                lowestView.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(packLowestPrice));
            }
        }
    }

    /**
     * Applies the change in the three extra amounts to sumPrice and spreads it per pack, to 2
     * places with half-even rounding. For example sumPrice 100, promotion changed from 0 to -10
     * and 2 packs give 45.00. The quantity field must hold a non-zero number.
     */
    private void setPrice() {
        BigDecimal price = promotionValue.add(extResourcePrice).add(pubResourcePrice).subtract(promotionValue0).subtract(extResourcePrice0).subtract(pubResourcePrice0);
        actualPrice = (sumPrice.add(price)).divide(new BigDecimal(productNumET.getText().toString()), 2, BigDecimal.ROUND_HALF_EVEN);

        priceET.setText(Utils.getBigDecimalToString(actualPrice));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right: //提交
                request();
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            // Values above 1 drop by 1, for example 2.0 becomes 1.0, while 1.0 is left alone; the
            // new text fires the quantity watcher and so refreshPrice.
            case R.id.subtract: //-1
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    if (Double.parseDouble(productNumET.getText().toString()) > 1) {
                        productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) - 1));
                    }
                }
                break;
            case R.id.add:
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) + 1));
                } else {
                    // Empty quantity becomes 1.0, in the same "x.0" form Double.toString gives.
                    productNumET.setText("1.0");
                }
                break;
            case R.id.delete_btn:
                PromptDialog.Builder custom = new PromptDialog.Builder(this);
                custom.setTitle(getString(R.string.prompt));
                custom.setMessage(getString(R.string.sure_to_delete));
                custom.setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Result 2 without data tells the caller to remove this pack.
                                setResult(2);
                                finish();
                            }
                        });
                custom.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                custom.create().show();
                break;
        }
    }

    /**
     * Rejects a price starting with "." and collects the names of parts whose planned quantity
     * exceeds their known stock; if any, a confirmation dialog decides whether submit runs,
     * otherwise submit runs at once.
     */
    private void request() {
        if (priceET.getText().toString().startsWith(".")) {
            Utils.makeEventToast(MyApplication.myApp, getString(R.string.input_right_price), false);
            return;
        }
        int size = salesOrderParts.size();
        String partNames = "";
        for (int i = 0; i < size; i++) {
            SalesOrderPart salesOrderPart = salesOrderParts.get(i);
            // Parts whose stock is still unknown (null) are never reported; the planned quantity
            // here is the value before submit rescales it.
            if (salesOrderPart.getQtyPlan() != null && salesOrderPart.getStockQty() != null) {
                if (salesOrderPart.getQtyPlan().compareTo(salesOrderPart.getStockQty()) > 0) {
                    partNames += salesOrderPart.getGoods().getPartName() + ",";
                }
            }
        }
        if (!TextUtils.isEmpty(partNames)) {
            // Drops the trailing comma from the joined names.
            partNames = partNames.substring(0, partNames.length() - 1);
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setMessage(partNames + "可能库存不足，请确认是否下单？");
            builder.setTitle(R.string.prompt);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    submit();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        submit();
    }

    private void submit() {
        // A pack price is required only when prices come from the rows instead of the pack.
        if (!sign && Utils.isEmpty(priceET.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.autual_price_no_empty), false);
            return;
        }
        //提交更新价格
        refreshPrice();
        BigDecimal lowestgoodsPackPrice=BigDecimal.ZERO;
        int size = salesOrderParts.size();
        for (int i = 0; i < size; i++) {
            SalesOrderPart salesOrderPart = this.salesOrderParts.get(i);
            //重新计算打包数和配货数
            salesOrderPart.setGoodsPackQty(new BigDecimal(productNumET.getText().toString()));
            // Rescales to the new pack count: qtyPlan × new packs / original packs, for example 2
            // × 3 / 1 = 6.
            salesOrderPart.setQtyPlan(salesOrderPart.getQtyPlan().multiply(new BigDecimal(productNumET.getText().toString())).divide(new BigDecimal(getIntent().getDoubleExtra("goodsPackQty", 1))));
            // The pack-level fields are written back to the first part only, matching where
            // setDate read them.
            if (i==0) {
                if (Utils.isEmpty(promptET.getText().toString())) {
                    salesOrderPart.setPromotionValue(BigDecimal.ZERO);
                } else {
                    salesOrderPart.setPromotionValue(new BigDecimal(promptET.getText().toString()));
                }
                if (Utils.isEmpty(extResourceET.getText().toString())) {
                    salesOrderPart.setExtResourcePrice(BigDecimal.ZERO);
                } else {
                    salesOrderPart.setExtResourcePrice(new BigDecimal(extResourceET.getText().toString()));
                }
                if (Utils.isEmpty(comResourceET.getText().toString())) {
                    salesOrderPart.setPubResourcePrice(BigDecimal.ZERO);
                } else {
                    salesOrderPart.setPubResourcePrice(new BigDecimal(comResourceET.getText().toString()));
                }
                salesOrderPart.setVoucherNo(voucherNoET.getText().toString());
                salesOrderPart.setVerificationCode(verificationCodeET.getText().toString());
                salesOrderPart.setBlNo(blNoET.getText().toString());
            }

            // Each row's entered price becomes the unit and standard price (empty means 0); only
            // the first part's buyer balance has the extra amounts taken off.
            if (sign) { //单价取各明细填写的实际价格
                EditText actualpriceET = (EditText) ((GoodsPackLayout) goodsLayout.getChildAt(i)).findViewById(R.id.actual_price_et);
                if (!Utils.isEmpty(actualpriceET.getText().toString())) {
                    salesOrderPart.setUnitPrice(new BigDecimal(actualpriceET.getText().toString()));
                } else {
                    salesOrderPart.setUnitPrice(BigDecimal.ZERO);
                }
                salesOrderPart.setStdPrice(salesOrderPart.getUnitPrice());

                if (i == 0) {//第一个商品扣减其他金额
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()).subtract(salesOrderPart.getPromotionValue()).subtract(salesOrderPart.getExtResourcePrice()).subtract(salesOrderPart.getPubResourcePrice()));
                } else {
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()));
                }
            }
            // Builds the weight total from lowest price × quantity, or standard price × quantity
            // when there is no positive lowest price; parts without a standard price add nothing.
            if (salesOrderPart.getStdPrice() != null) {
                if (salesOrderPart.getLowestPrice()!=null && salesOrderPart.getLowestPrice().compareTo(BigDecimal.ZERO) > 0){
                    lowestgoodsPackPrice=lowestgoodsPackPrice.add(salesOrderPart.getLowestPrice().multiply(salesOrderPart.getQtyPlan()));
                }else{
                    lowestgoodsPackPrice=lowestgoodsPackPrice.add(salesOrderPart.getStdPrice().multiply(salesOrderPart.getQtyPlan()));
                }
            }
        }
        if (!sign){//按商品包价格分摊单价
            // With no weight at all the whole pack price goes to the first part: price × packs /
            // qtyPlan to 5 places, for example 30 × 3 / 6 = 15, and every other part gets 0.
            if(lowestgoodsPackPrice.compareTo(BigDecimal.ZERO)==0){//所有商品价格合计为0
                for (int i=0;i<size;i++) {
                    SalesOrderPart salesOrderPart = this.salesOrderParts.get(i);
                    if(i==0){
                        salesOrderPart.setUnitPrice(new BigDecimal(priceET.getText().toString())
                                .multiply(salesOrderPart.getGoodsPackQty())
                                .divide(salesOrderPart.getQtyPlan(),5,BigDecimal.ROUND_HALF_UP));//把价格放在第一条
                    }else{
                        salesOrderPart.setUnitPrice(BigDecimal.ZERO);
                    }
                }
            }else{
                //按比例算
                BigDecimal achievedAll=new BigDecimal(priceET.getText().toString()).multiply(new BigDecimal(productNumET.getText().toString()));
                BigDecimal actualPrice=new BigDecimal(priceET.getText().toString());
                BigDecimal actualQty=new BigDecimal(productNumET.getText().toString());
                BigDecimal achieved=BigDecimal.ZERO;
                for (int i=0;i<size;i++){
                    SalesOrderPart salesOrderPart = this.salesOrderParts.get(i);
                    // Per-pack quantity of this part, rounded to a whole number, for example 6 / 3
                    // = 2.
                    BigDecimal qtyPlans=salesOrderPart.getQtyPlan().divide(new BigDecimal(productNumET.getText().toString()),0,BigDecimal.ROUND_HALF_UP);
                    BigDecimal priceAll=BigDecimal.ZERO;
                    if(lowestgoodsPackPrice.compareTo(BigDecimal.ZERO)==0){
                        if(i==0){//把金额放在第一个货品上
                            //打包数为0时按1计算
                            BigDecimal goodsPackQty = salesOrderPart.getGoodsPackQty().compareTo(BigDecimal.ZERO)==0 ? BigDecimal.ONE : salesOrderPart.getGoodsPackQty();
                            priceAll=new BigDecimal(priceET.getText().toString()).divide(qtyPlans,5,BigDecimal.ROUND_HALF_UP).divide(goodsPackQty);
                        }//不是，金额默认0
                    }else {//按最低价占比分摊，无最低价时按标准价
                        // Share is achievedAll × (weight price × per-pack qty) / weight total. For
                        // lowest prices 10 and 5, quantities 6 and 3, 3 packs and price 30: total
                        // 75, achievedAll 90, giving 24 and 6, hence unit prices 12 and 6.
                        if (salesOrderPart.getLowestPrice()!=null && salesOrderPart.getLowestPrice().compareTo(BigDecimal.ZERO)>0){
                            priceAll=achievedAll.multiply((salesOrderPart.getLowestPrice().multiply(qtyPlans))).divide(lowestgoodsPackPrice,5,BigDecimal.ROUND_HALF_UP);
                        }else{
                            BigDecimal  stdPrice=salesOrderPart.getStdPrice()==null?BigDecimal.ZERO:salesOrderPart.getStdPrice();
                            priceAll=achievedAll.multiply((stdPrice.multiply(qtyPlans))).divide(lowestgoodsPackPrice,5,BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    // Unit price is rounded to whole units, and achieved sums the per-pack amounts
                    // so the rounding gap can be found; in the example 12 × 2 + 6 × 1 = 30.
                    BigDecimal price=priceAll.divide(qtyPlans,0,BigDecimal.ROUND_HALF_UP);//四舍五入

                    achieved=achieved.add(price.multiply(qtyPlans));
                    salesOrderPart.setUnitPrice(price);
                    //计算buyerBalance
                    BigDecimal promotionValue = salesOrderPart.getPromotionValue()==null?BigDecimal.ZERO:salesOrderPart.getPromotionValue();
                    BigDecimal extResourcePrice = salesOrderPart.getExtResourcePrice()==null?BigDecimal.ZERO:salesOrderPart.getExtResourcePrice();
                    BigDecimal pubResourcePrice = salesOrderPart.getPubResourcePrice()==null?BigDecimal.ZERO:salesOrderPart.getPubResourcePrice();
                    // Buyer balance is unit × quantity less this part's extra amounts, with null
                    // counting as 0.
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()).subtract(promotionValue).subtract(extResourcePrice).subtract(pubResourcePrice));
                }
                // Any gap per pack is multiplied by the pack count and spread over the first
                // part's quantity at 100 decimal places; for example price 10, achieved 9, 2 packs
                // and quantity 4 add 0.5 to the first unit price.
                if (actualPrice.compareTo(achieved)!=0){
                    //四舍五入的误差金额补到第一个商品上
                    BigDecimal diff=((actualPrice.subtract(achieved)).multiply(actualQty));
                    SalesOrderPart salesOrderPart =  this.salesOrderParts.get(0);
                    BigDecimal qtyPlans=salesOrderParts.get(0).getQtyPlan();
                    salesOrderPart.setUnitPrice(salesOrderPart.getUnitPrice().add(diff.divide(qtyPlans,100,BigDecimal.ROUND_HALF_UP)));
                }
                // After the split the standard price of every part equals its final unit price.
                for (SalesOrderPart salesOrderPart:salesOrderParts){
                    salesOrderPart.setStdPrice(salesOrderPart.getUnitPrice());
                }
            }
        }
        // Result 1 returns the new pack count as a double together with the updated parts list.
        Intent intent = new Intent();
        intent.putExtra("goodsPackQty", Double.parseDouble(productNumET.getText().toString()));
        intent.putExtra("salesOrderParts", salesOrderParts);
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            pos = requestCode;
            GoodsUnitModel goodsUnitModel = (GoodsUnitModel) data.getSerializableExtra("goods");
            Goods goods = new Goods();
            goods.setId(goodsUnitModel.getId());
            goods.setPartName(goodsUnitModel.getPartName());
            goods.setPnModel(goodsUnitModel.getPnModel());
            goods.setUnitId(goodsUnitModel.getUnitId());
            goods.setGoodsTypeName(goodsUnitModel.getGoodsTypeName());
            goods.setUnitName(goodsUnitModel.getUnitName());


            // The chosen goods replace the part's id, goods, standard price and lowest price in
            // place.
            SalesOrderPart salesOrderPart = salesOrderParts.get(pos);
            salesOrderPart.setPartRecId(goodsUnitModel.getId());
            salesOrderPart.setGoods(goods);
            salesOrderPart.setStdPrice(goodsUnitModel.getNormalPrice());
            //最低价和标准价格
            salesOrderPart.setLowestPrice(goodsUnitModel.getLowestPrice());
            salesOrderParts.set(pos, salesOrderPart);
            //重新计算最低价
            BigDecimal packLowestPrice = BigDecimal.ZERO;
            for (SalesOrderPart salesOrderPart2 : salesOrderParts) {
                if (salesOrderPart2.getLowestPrice()!=null) {
                    packLowestPrice = packLowestPrice.add(salesOrderPart2.getLowestPrice().multiply(salesOrderPart2.getQtyPlan()));
                }
            }
            TextView lowestView = (TextView) findViewById(R.id.goodsPack_lowestPrice);
            lowestView.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(packLowestPrice.divide(salesOrderPart.getGoodsPackQty())));
            //重新取库存
            StringBuffer params = new StringBuffer(4);
            params.append("?partRecId=").append(salesOrderPart.getPartRecId()).append("&warehouseId=").append(getIntent().getStringExtra("warehouseId"));
            // Fetches stock for the new part only; the reply lands in the pos row.
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", params.toString());
        }
    }

    @Override
    public void onSuccess(String path, Object data) throws JSONException, Exception {
        // Stock is on-hand plus in-transit; keys that are missing or empty count as 0.
        if (path.equals("/eidpws/scm/stockPart/getStock")) {
            JSONObject jsonObject = new JSONObject(data.toString());
            double qtyStock = 0.0;
            if (jsonObject.has("qtyStock")) {
                if (!Utils.isEmpty(jsonObject.getString("qtyStock"))) {
                    qtyStock = jsonObject.getDouble("qtyStock");
                }
            }
            double qtyTransit = 0.0;
            if (jsonObject.has("qtyTransit")) {
                if (!Utils.isEmpty(jsonObject.getString("qtyTransit"))) { //在途
                    qtyTransit = jsonObject.getDouble("qtyTransit");
                    qtyStock += qtyTransit;
                }
            }
            salesOrderParts.get(pos).setStockQty(new BigDecimal(qtyStock));

            ((GoodsPackLayout) goodsLayout.getChildAt(pos)).update(salesOrderParts.get(pos));
        } else if ("/eidpws/scm/stockPart/getPackStock".equals(path)) {
            JSONObject jsonObject = new JSONObject(data.toString());
            int size = salesOrderParts.size();
            for (int i = 0; i < size; i++) {
                double qtyStock = 0.0;
                // Pack stock keys are "<goodsId>_qtyStock" and "<goodsId>_qtyTransit"; absent keys
                // add nothing.
                if (jsonObject.has(salesOrderParts.get(i).getGoods().getId() + "_" + "qtyStock")) {
                    qtyStock = jsonObject.getDouble(salesOrderParts.get(i).getGoods().getId() + "_" + "qtyStock");
                }
                if (jsonObject.has(salesOrderParts.get(i).getGoods().getId() + "_" + "qtyTransit")) {
                    qtyStock += jsonObject.getDouble(salesOrderParts.get(i).getGoods().getId() + "_" + "qtyTransit");
                }
                salesOrderParts.get(i).setStockQty(new BigDecimal(qtyStock));

                TextView tv = ((GoodsPackLayout) goodsLayout.getChildAt(i)).findViewById(R.id.stock_tv);
                // For example with setStockNum 5, stock 3 shows the number 3 and stock 8 shows the
                // in-stock text.
                if (setStockNum==-1){
                    tv.setText(getString(R.string.stock) + ":" + Utils.getBigDecimalToString(new BigDecimal(qtyStock)));
                }else if(setStockNum==0){
                    if (qtyStock > 0){
                        tv.setText(getString(R.string.stock) + ":" +"有货");
                    }else {
                        tv.setText(getString(R.string.stock) + ":" +"无货");
                    }
                }else if(setStockNum>0){
                    if (qtyStock > 0 && qtyStock>setStockNum){
                        tv.setText(getString(R.string.stock) + ":" +"有货");
                    }else {
                        tv.setText(getString(R.string.stock) + ":"  + Utils.getBigDecimalToString(new BigDecimal(qtyStock)));
                    }
                }
            }
        }else if ("/eidpws/base/priceList/findPackPrice".equals(path)) {

            if (data != null) {

                JSONObject jsonObject = new JSONObject(data.toString());
                int size = salesOrderParts.size();
                for (int i = 0; i < size; i++) {
                    double stdPrice = 0.0;
                    double lowestPrice=0.0;
                    // Standard and lowest prices are read only when the "_normalPrice" key is
                    // present; otherwise both stay 0.
                    if (jsonObject.has(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId() + "_normalPrice")) {
                        stdPrice = jsonObject.getDouble(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId() + "_normalPrice");
                        lowestPrice = jsonObject.getDouble(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId() + "_lowestPrice");
                    }

                    // getString throws JSONException when the key is absent, which ends the
                    // handling of this reply.
                    String priceListDetailId = jsonObject.getString(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId() + "_priceListDetailId");
                    if (!TextUtils.isEmpty(priceListDetailId)){//当前生效价格表
                        salesOrderParts.get(i).setCurrentPriceList(priceListDetailId);
                    }
                    String priceListName = jsonObject.getString(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId()  + "_priceListName");
                    if (!TextUtils.isEmpty(priceListName)){//当前生效价格表
                        salesOrderParts.get(i).setCurrentPriceListName(priceListName);
                    }
                    if(jsonObject.has(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId()+"_QuantityPriceStrategy")){
                        // Prepends a tier "1:FX:<lowest>:0:<standard>" so quantities from 1 use
                        // the list prices until a server tier is reached; for example lowest 8.0
                        // and standard 10.0 give "1:FX:8.0:0:10.0;" before the server tiers. The
                        // part itself keeps the server tiers without this prefix.
                        quantityPriceStrategyMap.put(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId(),"1"+":FX:"+lowestPrice+":0:"+stdPrice+";"+jsonObject.getString(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId()+"_QuantityPriceStrategy"));

                        salesOrderParts.get(i).setQuantityPriceStrategy(jsonObject.getString(salesOrderParts.get(i).getPackDetailId() + "_" + salesOrderParts.get(i).getPartRecId()+"_QuantityPriceStrategy"));

                    }
                }
            }
        }

        // A trimmed reply of "1" turns on per-line prices, which hides the pack price row and
        // lowest label; otherwise focus goes to the pack price.
        if ("/eidpws/system/auth/findSystemSetting".equals(path)) {
            if (order==0){
                if ("1".equals(data.toString().trim())) {
                    sign = true;
                }
                if (sign) {
                    findViewById(R.id.goodsPack_price_rl).setVisibility(View.GONE);
                    findViewById(R.id.goodsPack_lowestPrice).setVisibility(View.GONE);
                } else {
                    priceET.requestFocus();
                }
            }
        }
    }

    @Override
    public void onError(String path, int error, String message) {
        if (path.equals("/eidpws/scm/stockPart/getStock")) {
            salesOrderParts.get(pos).setStockQty(null);
            ((GoodsPackLayout) goodsLayout.getChildAt(pos)).update(salesOrderParts.get(pos));
        }
        // On a failed setting fetch sign keeps its current value, false unless set earlier, and
        // the same layout choice is applied.
        if ("/eidpws/system/auth/findSystemSetting".equals(path)) {
            if (order==0){
                if (sign) {
                    findViewById(R.id.goodsPack_price_rl).setVisibility(View.GONE);
                    findViewById(R.id.goodsPack_lowestPrice).setVisibility(View.GONE);
                } else {
                    priceET.requestFocus();
                }
            }
        }
    }
}
