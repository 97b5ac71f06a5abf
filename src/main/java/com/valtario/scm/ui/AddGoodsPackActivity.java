/*
 * Lets the user add one set-meal package to a sales order and returns its items as a list of
 * SalesOrderPart objects. onCreate requests the pack-price setting, and its reply or failure calls
 * setDate. setDate builds one row per detail and requests pack stock and prices, whose replies
 * fill the shared salesOrderParts list and the rows, matched by index. A replaced item comes back
 * through onActivityResult with its row index as request code. Changing the pack count reprices
 * items in refreshPrice, and saving runs request for stock warnings, then submit to split the pack
 * price over the items.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.valtario.scm.bean.GoodsPackDetail;
import com.valtario.scm.bean.GoodsPackModel;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SalesOrderPart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 新增套餐包
 */
public class AddGoodsPackActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private EditText priceET;
    private EditText productNumET;                                      //套餐包数量
    private LinearLayout goodsLayout;
    /**
     * Holds the raw pack-stock reply. It is null until that reply arrives and is reset to null by
     * any failed request, and request() treats null as stock unknown and asks for confirmation
     * before saving.
     */
    private String inventory = null;
    private GoodsPackModel goodsPackModel;
    /**
     * One entry per non-null package detail, in detail order. Each entry is filled from the price
     * and stock replies, changed by item replacement, and handed back as the activity result by
     * submit().
     */
    private ArrayList<SalesOrderPart> salesOrderParts = new ArrayList<>();
    private String warehouseId;                                         //仓库ID
    private ArrayList<GoodsPackDetail> goodsPackDetails;                //商品列表信息
    /**
     * Sent to the price request and to the replacement screen; setDate turns a missing extra into
     * an empty string.
     */
    private String orderDate;

    /**
     * Set from the request code in onActivityResult and read again when the single-item stock
     * reply arrives, so it must still name that row then.
     */
    private int pos = -1;                                               //第几行商品做了修改
    private boolean sign = false;                                        //为true时逐项输入商品单价，隐藏套餐价格
    /**
     * onCreate sets it to 0 after initView has set it to 1, and the system-setting reply only
     * starts setDate while it is 0.
     */
    private int order = 0;                                               //控制流程
    /**
     * Sum of the per-item lowest prices from the pack-price reply; refreshPrice falls back to it
     * when tiered pricing cannot give a total.
     */
    private BigDecimal packLowestPrice;                                 //套餐最低价

    /**
     * 套餐明细对应的阶梯策略，如20:FX:402.00:0.00:466.00
     */
    private HashMap<String, String> quantityPriceStrategyMap = new HashMap<>();
    private HashMap<String, BigDecimal> priceMap = new HashMap<>();
    /**
     * Stock display mode, read at startup with -1 as default. -1 shows the number, 0 shows only in
     * stock or out of stock, and a positive value shows in stock only above that threshold.
     */
    private int setStockNum = -1;

    /**
     * Sets the layout and controls first, then requests the SET_MEAL_GOODS_PACK_PRICE setting; the
     * rest of the page is built only once that request answers, in onSuccess or onError.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addgoodspack_activity);
        initView();
        order = 0;
        setStockNum = sp.getInt("setStockNum", -1);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting", "?setKey=SET_MEAL_GOODS_PACK_PRICE");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        order = 1;
        ImageView backIV = (ImageView) findViewById(R.id.nav_btn_back);
        backIV.setVisibility(View.VISIBLE);
        backIV.setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.add_goodsPack));
        ImageView rightIV = (ImageView) findViewById(androidx.fragment.R.id.right);
        rightIV.setImageResource(R.drawable.save_btn_sel);
        rightIV.setVisibility(View.VISIBLE);
        rightIV.setOnClickListener(this);

        // For the salesPlan type the voucher and order-number rows are hidden; the same type also
        // skips both stock checks in request().
        if ("salesPlan".equals(getIntent().getStringExtra("type"))) {
            findViewById(R.id.voucherNo_rl).setVisibility(View.GONE);
            findViewById(R.id.DorderNo_rl).setVisibility(View.GONE);
        }
        priceET = (EditText) findViewById(R.id.goodsPack_price_et);
        productNumET = (EditText) findViewById(R.id.product_num_et);
    }

    /**
     * 初始化套餐包数据
     */
    private void setDate() {
        // When sign is true prices are entered per item, so the whole-pack price and pack
        // lowest-price rows are hidden; otherwise the pack price field gets focus.
        if (sign) {
            findViewById(R.id.goodsPack_price_rl).setVisibility(View.GONE);
            findViewById(R.id.goodsPack_lowestPrice).setVisibility(View.GONE);
        } else {
            priceET.requestFocus();
        }
        // The intent extras warehouseId, orderDate and customerId feed the stock and price
        // requests and the replacement screen.
        warehouseId = getIntent().getStringExtra("warehouseId");
        orderDate = getIntent().getStringExtra("orderDate");
        orderDate = orderDate == null?"":getIntent().getStringExtra("orderDate");
        goodsPackModel = (GoodsPackModel) getIntent().getSerializableExtra("goodsPackModel");
        // Without a package model the method returns before the plus and minus buttons, the item
        // rows and the quantity watcher are set up.
        if (goodsPackModel == null) {
            return;
        }
        String partRecIds = "";
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(androidx.appcompat.R.id.add).setOnClickListener(this);
        TextView name = (TextView) findViewById(R.id.goodsPack_name);
        name.setText(goodsPackModel.getGoodsPack().getPackName());
        goodsLayout = (LinearLayout) findViewById(R.id.goods_ll);
        goodsPackDetails = (ArrayList<GoodsPackDetail>) goodsPackModel.getGoodsPackDetails();
        if (goodsPackDetails != null) {
            for (GoodsPackDetail goodsPackDetail : goodsPackDetails) {
                if (goodsPackDetail != null) {
                    final SalesOrderPart salesOrderPart = new SalesOrderPart();
                    salesOrderPart.setGoodsPackId(goodsPackModel.getGoodsPack().getId());
                    salesOrderPart.setGoodsPackName(goodsPackModel.getGoodsPack().getPackName());
                    salesOrderPart.setPackDetailId(goodsPackDetail.getId());
                    salesOrderPart.setPartRecId(goodsPackDetail.getGoods().getId());
                    salesOrderPart.setGoods(goodsPackDetail.getGoods());
                    salesOrderPart.setCanReplace(goodsPackDetail.getCanReplace());
                    salesOrderPart.setUnitId(goodsPackDetail.getGoods().getUnitId());
                    salesOrderPart.setUnitName(goodsPackDetail.getGoods().getUnitName());
                    // The planned quantity starts as the per-pack part quantity, truncated to an
                    // integer; submit() later multiplies it by the pack count.
                    salesOrderPart.setQtyPlan(new BigDecimal(goodsPackDetail.getPartQty().intValue()));
                    salesOrderParts.add(salesOrderPart);
                    // Collects goods IDs for the stock query, each followed by a comma, such as
                    // id1,id2, for two details.
                    partRecIds += goodsPackDetail.getGoods().getId() + ",";
                }
            }
            // Rows are built in a second pass so that child k of goodsLayout matches entry k of
            // salesOrderParts.
            for (int k = 0, len = salesOrderParts.size(); k < len; k++) {
                final SalesOrderPart salesOrderPart = salesOrderParts.get(k);
                GoodsPackLayout layout = new GoodsPackLayout(this, null, salesOrderPart, sign);
                // Read before addView, so count equals this row's index. It becomes the request
                // code that onActivityResult uses to find the row to replace.
                final int count = goodsLayout.getChildCount();
                // Only details marked Y open the replacement screen when the item name is tapped.
                if ("Y".equals(salesOrderPart.getCanReplace())) {
                    layout.findViewById(R.id.partName_rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ReplaceProductActivity.class);
                            intent.putExtra("goodsPackId", salesOrderPart.getGoodsPackId());
                            intent.putExtra("partRecId", salesOrderPart.getPartRecId());
                            intent.putExtra("packDetailId", salesOrderPart.getPackDetailId());
                            intent.putExtra("customerId", getIntent().getStringExtra("customerId"));
                            intent.putExtra("orderDate",orderDate);
                            startActivityForResult(intent, count);
                        }
                    });
                }
                goodsLayout.addView(layout);
            }
            // Trims the trailing comma, so id1,id2, becomes id1,id2; the check avoids trimming an
            // empty string when no details were added. The stock and price requests that follow
            // run independently, and their replies may arrive in either order.
            if (partRecIds.contains(",")) {
                partRecIds = partRecIds.substring(0, partRecIds.length() - 1);
            }
            //查询库存数量
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getPackStock", "?partRecIds=" + partRecIds + "&warehouseId=" + warehouseId);
            //查询产品价格、套餐标准价、最低价、阶梯价
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceList/findPackPrice",
                    "?goodsPackId=" + goodsPackModel.getGoodsPack().getId()
                    + "&customerId=" + getIntent().getStringExtra("customerId") +"&orderDate="+orderDate);
        }
        // 套装包数量监听事件
        productNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value starting with a dot is ignored so that refreshPrice never parses text
                // such as "." while the user is still typing.
                if (s.toString().startsWith(".")) {
                    return;
                }
                refreshPrice();
            }
        });
    }

    /**
     * 根据阶梯定价策略数量实时更新单价
     */
    private void refreshPrice() {
        // Does nothing until the pack-price reply has stored at least one tier string, or while
        // the pack count is empty. For each detail with a tier string it picks the standard and
        // lowest unit price for the current quantity and writes them to the part and its row. It
        // then rewrites the pack price field from the parts' lowest prices.
        if (quantityPriceStrategyMap.isEmpty() || TextUtils.isEmpty(productNumET.getText().toString())){
            return;
        }

        BigDecimal totalUnitPrice = BigDecimal.ZERO;
        String FIXQuantityPriceStrategyStr;
        BigDecimal noYX = BigDecimal.ZERO;
        // The current pack price text is the default standard price for every row, and it stays in
        // force when a tier string turns out invalid.
        String orderTotle =  priceET.getText().toString();
        for (int i = 0, k = goodsPackDetails.size(); i < k; i++) {
            BigDecimal unitPriceCopy = BigDecimal.ZERO;
            BigDecimal lowestPrice = BigDecimal.ZERO;
            BigDecimal unitPrice;
            unitPrice = new BigDecimal(Utils.isEmpty(orderTotle) ? "0" : orderTotle);
            // Tier strings are keyed by detail ID and part record ID joined by an underscore, the
            // same key the pack-price reply used when storing them.
            if (quantityPriceStrategyMap.containsKey(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId())) {
                FIXQuantityPriceStrategyStr = quantityPriceStrategyMap.get(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId());
                // Child i of goodsLayout is taken to be the row for detail i and part i.
                GoodsPackLayout curLayout = (GoodsPackLayout) goodsLayout.getChildAt(i);
                // Segments are separated by ';' and fields by ':'. Field 0 is the start quantity,
                // field 2 the lowest price and field 4 the standard price.
                String[] FIXPriceStrategyArr = FIXQuantityPriceStrategyStr.split(";");
                boolean strategyInvalid = false;
                for (String sArr : FIXPriceStrategyArr) {
                    // An empty or "null" segment marks the whole tier string invalid. Scanning
                    // stops, noYX becomes ONE so the pack price is later reset, and the pack price
                    // text is kept as this row's standard price.
                    if (Utils.isEmpty(sArr) || sArr.equals("null")) {
                        noYX = BigDecimal.ONE;
                        strategyInvalid = true;
                        break;
                    }
                    String[] fixPriceStrategy = sArr.split(":");
                    if (fixPriceStrategy.length == 0) {
                        break;
                    }
                    String startNum = fixPriceStrategy[0];
                    // A missing start quantity counts as 0, so that segment applies at any
                    // quantity.
                    if (Utils.isEmpty(startNum)) {
                        startNum = "0";
                    }
                    //战略分界点
                    BigDecimal priceListNum = new BigDecimal(startNum);
                    String productNum = productNumET.getText().toString();
                    // The quantity compared with the tier start is packs times the per-pack part
                    // quantity, e.g. 3 packs of a part with quantity 2 give 6.
                    BigDecimal goodsPackQty = new BigDecimal(productNum);//套餐包数量
                    int qty = goodsPackDetails.get(i).getPartQty();
                    goodsPackQty = goodsPackQty.multiply(new BigDecimal(qty));
                    // Every segment whose start is at or below that quantity overwrites the prices
                    // taken so far, so the last matching segment wins. With the leading segment
                    // starting at 1 and tiers at 5 and 10 after it, a quantity of 6 takes the
                    // prices of the 5 segment.
                    if (priceListNum.compareTo(goodsPackQty) <= 0) {
                        String fixLowestPrice = fixPriceStrategy[2];
                        lowestPrice = new BigDecimal(fixLowestPrice);
                        String saveUnitPrice = fixPriceStrategy[4];
                        unitPriceCopy = new BigDecimal(saveUnitPrice);
                    }
                }
                // 策略无效时保留套餐价，否则取匹配到的阶梯标准价
                if (!strategyInvalid) {
                    // When no segment matched, unitPriceCopy is still zero, and zero becomes the
                    // standard price.
                    unitPrice = unitPriceCopy;
                }
                // Lowest and standard prices are written back to the part so that submit() weighs
                // the pack price with them.
                salesOrderParts.get(i).setLowestPrice(lowestPrice);
                salesOrderParts.get(i).setStdPrice(unitPrice);
                TextView tv = (TextView) curLayout.findViewById(R.id.stardard_price_tv);
                tv.setText(getString(R.string.standard_price) + ":" + Utils.getBigDecimalToString(unitPrice));
                TextView tv2 = (TextView) curLayout.findViewById(R.id.lowestPrice_tv);
                tv2.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(lowestPrice));
            }
            // Every row adds its part's lowest unit price, including rows without a tier string,
            // whose value came from the pack-price reply or was set to zero there.
            totalUnitPrice = totalUnitPrice.add(salesOrderParts.get(i).getLowestPrice());
        }
        //重置套餐价格为单个最低价之和
        if (Utils.isEmpty(orderTotle) || totalUnitPrice.compareTo(BigDecimal.ZERO) == 0 || noYX != BigDecimal.ZERO) {
            // Falls back to packLowestPrice when the pack price text was empty, the lowest prices
            // sum to zero, or any tier string was invalid.
            TextView goodsPackLowestPriceTv = (TextView) findViewById(R.id.goodsPack_lowestPrice);
            goodsPackLowestPriceTv.setText(getString(R.string.lowest_price) +":"+ Utils.getBigDecimalToString(packLowestPrice));
            priceET.setText(Utils.getBigDecimalToString(packLowestPrice));
        }else {
            // Otherwise the pack price becomes the sum of the unit lowest prices, e.g. 30 and 20
            // give 50, without weighting by part quantity or pack count.
            TextView goodsPackLowestPriceTv = (TextView) findViewById(R.id.goodsPack_lowestPrice);
            goodsPackLowestPriceTv.setText(getString(R.string.lowest_price) +":"+ Utils.getBigDecimalToString(totalUnitPrice));
            priceET.setText(Utils.getBigDecimalToString(totalUnitPrice));
        }
    }

    /**
     * Dispatches the back, minus, plus and save buttons. Each quantity change goes through the
     * text watcher and so reprices the items.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back: // 返回
                finish();
                break;
            case R.id.subtract: // 数量减1
                // Minus acts only above 1, and max keeps the result at 1 or more, e.g. 1.5 becomes
                // 1 rather than 0.5.
                if (!Utils.isEmpty(productNumET.getText().toString()) && Double.parseDouble(productNumET.getText().toString()) > 1) {
                    productNumET.setText(new BigDecimal(productNumET.getText().toString()).subtract(BigDecimal.ONE).max(BigDecimal.ONE).toPlainString());
                }
                break;
            case androidx.appcompat.R.id.add: // 数量加1
                // Plus adds one to the current count, or sets 1 when the field is empty.
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    productNumET.setText(new BigDecimal(productNumET.getText().toString()).add(BigDecimal.ONE).toPlainString());
                } else {
                    productNumET.setText("1");
                }
                break;
            case androidx.fragment.R.id.right: // 保存
                request();
                break;
        }
    }

    /**
     * 提交数据前对数据进行校验
     */
    private void request() {
        // Checks the input before saving. A price starting with a dot is rejected, unknown stock
        // asks for confirmation, and parts short of stock are listed in a confirmation dialog;
        // submit() runs directly only when none of these apply.
        if (priceET.getText().toString().startsWith(".")){
            Utils.makeEventToast(MyApplication.myApp,getString(R.string.input_right_price),false);
            return;
        }
        // Stock is unknown when the pack-stock reply never arrived or a later request failed;
        // sales plans skip this prompt and the per-part check.
        if (inventory == null &&!"salesPlan".equals(getIntent().getStringExtra("type"))) {
            // 检测到获取库存有问题，弹出提示框(如果计划不检测库存自动下单)
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setMessage(R.string.low_stocks);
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
        } else {
            // Collects the names of parts whose need exceeds stock, separated by commas.
            String str = "";
            for (int i = 0, k = salesOrderParts.size(); i < k; i++) {
                SalesOrderPart salesOrderPart = salesOrderParts.get(i);
                // 判断库存数量是否够用（如果计划不检测库存自动下单）
                if (!"salesPlan".equals(getIntent().getStringExtra("type"))) {
                    // Parts without a known stock, such as one whose single-item stock request
                    // failed, are not checked.
                    if (salesOrderPart.getQtyPlan() != null && salesOrderPart.getStockQty() != null) {
                        String packNum = productNumET.getText().toString();
                        // Need is the per-pack quantity times the pack count, since submit() has
                        // not yet scaled qtyPlan. For example 2 per pack and 3 packs need 6, so 5
                        // in stock puts the part on the list; an empty count counts as one pack.
                        BigDecimal packs = Utils.isEmpty(packNum) ? BigDecimal.ONE : new BigDecimal(Utils.getBigDecimalNoPointStart(packNum));
                        if (salesOrderPart.getQtyPlan().multiply(packs).compareTo(salesOrderPart.getStockQty()) > 0) {
                            str += salesOrderPart.getGoods().getPartName() + ",";
                        }
                    }
                }
            }
            // 提示库存不足
            if (!TextUtils.isEmpty(str)) {
                // Drops the trailing comma before the names are shown.
                str = str.substring(0, str.length() - 1);
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(str + "可能库存不足，请确认是否下单？");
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
            } else {
                submit();
            }
        }
    }

    /**
     * 把套餐包作为商品返回
     */
    private void submit() {
        // Checks the pack price, turns each part's quantity into a total for the order, fills its
        // deduction values and prices, then returns the list with result code 1. With sign true,
        // prices come from each row; otherwise the pack price is split over the parts in
        // proportion to their lowest or standard prices.
        if (!sign) {
            if (Utils.isEmpty(priceET.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.autual_price_no_empty), false);
                return;
            }
        }
        /**
         * 阶梯定价校验设置
         */
        refreshPrice();
        // refreshPrice has just run and may have rewritten the pack price field, so the split
        // below uses the recalculated value when tier strings exist. total collects the lowest
        // price, or else the standard price, times total quantity over all parts.
        BigDecimal total = BigDecimal.ZERO;                             //套装包总标准价
        //重置SalesOrderPart中的信息
        for (int i = 0, k = salesOrderParts.size(); i < k; i++) {
            final SalesOrderPart salesOrderPart = salesOrderParts.get(i);
            salesOrderPart.setGoodsPackQty(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString())));
            // qtyPlan changes here from per-pack to total quantity, e.g. 2 per pack and 3 packs
            // give 6; later steps divide by the pack count to get the per-pack amount back.
            salesOrderPart.setQtyPlan(salesOrderPart.getQtyPlan().multiply(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString()))));
            //设置券码、订单号等信息，只对第一项信息，
            if (i == 0) {
                // Promotion, external and common resource values, voucher, verification code and
                // order number are entered once for the whole pack and stored only on the first
                // part.
                EditText promotionValue_et1 = ((EditText) findViewById(R.id.promotionValue_et));
                EditText externalValue_et = ((EditText) findViewById(R.id.externalValue_et));
                EditText commonValue_et = ((EditText) findViewById(R.id.commonValue_et));
                EditText voucherNo_et = ((EditText) findViewById(R.id.voucherNo_et));
                EditText verificationCode_et = ((EditText) findViewById(R.id.verificationCode_et));
                EditText DorderNo_et = ((EditText) findViewById(R.id.DorderNo_et));
                // Empty fields give zero so the balance subtractions below always have a value.
                if (Utils.isEmpty(promotionValue_et1.getText().toString())) {
                    salesOrderPart.setPromotionValue(BigDecimal.ZERO);
                } else {
                    salesOrderPart.setPromotionValue(new BigDecimal(Utils.getBigDecimalNoPointStart(promotionValue_et1.getText().toString())));
                }
                if (Utils.isEmpty(externalValue_et.getText().toString())) {
                    salesOrderPart.setExtResourcePrice(BigDecimal.ZERO);
                } else {
                    salesOrderPart.setExtResourcePrice(new BigDecimal(Utils.getBigDecimalNoPointStart(externalValue_et.getText().toString())));
                }
                if (Utils.isEmpty(commonValue_et.getText().toString())) {
                    salesOrderPart.setPubResourcePrice(BigDecimal.ZERO);
                } else {
                    salesOrderPart.setPubResourcePrice(new BigDecimal(Utils.getBigDecimalNoPointStart(commonValue_et.getText().toString())));
                }
                salesOrderPart.setVoucherNo(voucherNo_et.getText().toString());
                salesOrderPart.setVerificationCode(verificationCode_et.getText().toString());
                salesOrderPart.setBlNo(DorderNo_et.getText().toString());
            }
            //逐项输入单价时，标准价取实际单价
            if (sign) {
                // In per-item mode each row's actual price field sets the part's unit and standard
                // price, and an empty field means zero.
                GoodsPackLayout goodsPackLayout = (GoodsPackLayout) goodsLayout.getChildAt(i);
                EditText actualPriceEditText = (EditText) goodsPackLayout.findViewById(R.id.actual_price_et);
                if (!Utils.isEmpty(actualPriceEditText.getText().toString())) {
                    salesOrderPart.setUnitPrice(new BigDecimal(Utils.getBigDecimalNoPointStart(actualPriceEditText.getText().toString())));
                } else {
                    salesOrderPart.setUnitPrice(BigDecimal.ZERO);
                }
                salesOrderPart.setStdPrice(salesOrderPart.getUnitPrice());
                // Only the first part's balance deducts the pack-level promotion and resource
                // values, because only that part carries them.
                if (i == 0) {
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()).subtract(salesOrderPart.getPromotionValue()).subtract(salesOrderPart.getExtResourcePrice()).subtract(salesOrderPart.getPubResourcePrice()));
                } else{
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()));
                }
            }
            //套餐包总标准价
            if (salesOrderPart.getStdPrice() != null) {
                // A positive lowest price is used as the weight; otherwise the standard price is
                // used, and parts without a standard price add nothing.
                if (salesOrderPart.getLowestPrice() != null && salesOrderPart.getLowestPrice().compareTo(BigDecimal.ZERO) > 0) {
                    total = total.add(salesOrderPart.getLowestPrice().multiply(salesOrderPart.getQtyPlan()));
                } else {
                    total = total.add(salesOrderPart.getStdPrice().multiply(salesOrderPart.getQtyPlan()));
                }
            }
        }
        if (!sign) {
            //套装里面标准最低价都没有
            if (total.compareTo(BigDecimal.ZERO) == 0) {
                // With no weights at all, the first part carries the whole pack price and the rest
                // get zero. For example, price 100, 2 packs and a first-part total quantity of 2
                // give a unit price of 100.00000.
                for (int i = 0, k = salesOrderParts.size(); i < k; i++) {
                    SalesOrderPart salesOrderPart = salesOrderParts.get(i);
                    if (i == 0) {
                        BigDecimal lineAmount = new BigDecimal(priceET.getText().toString()).multiply(salesOrderPart.getGoodsPackQty());
                        salesOrderPart.setUnitPrice(lineAmount.divide(salesOrderPart.getQtyPlan(), 5, BigDecimal.ROUND_HALF_UP));
                    } else {
                        salesOrderPart.setUnitPrice(BigDecimal.ZERO);
                    }
                }
            } else {
                // actualPagPrice is the price of all packs, actualPagTotlePrice the price of one
                // pack, and product the pack count.
                BigDecimal actualPagPrice = new BigDecimal(priceET.getText().toString()).multiply(new BigDecimal(productNumET.getText().toString()));
                BigDecimal actualPagTotlePrice =new BigDecimal(priceET.getText().toString());
                BigDecimal product =new BigDecimal(productNumET.getText().toString());
                BigDecimal totaRealPTotal = BigDecimal.ZERO;
                for (int i = 0, k = salesOrderParts.size(); i < k; i++) {
                    SalesOrderPart salesOrderPart = salesOrderParts.get(i);
                    // Gets the per-pack quantity back from the total, rounded to a whole number.
                    BigDecimal goodsPackQty = salesOrderPart.getQtyPlan().divide(new BigDecimal(productNumET.getText().toString()), 0, BigDecimal.ROUND_HALF_UP);
                    BigDecimal unitPrice = BigDecimal.ZERO;
                    if (total.compareTo(BigDecimal.ZERO) == 0) {
                        if(i==0){
                            unitPrice = new BigDecimal(priceET.getText().toString()).divide(goodsPackQty,5, BigDecimal.ROUND_HALF_UP);
                        } else {
                            unitPrice = BigDecimal.ZERO;
                        }
                    } else {
                        // Each part's share of all packs is its weight times per-pack quantity
                        // over total, kept to 5 decimals. Take two parts with lowest prices 30 and
                        // 20, per-pack quantities 1 and 2, 2 packs and price 100: total is 140,
                        // and the shares are 200*30/140 = 42.85714 and 200*40/140 = 57.14286.
                        if (salesOrderPart.getLowestPrice() != null && salesOrderPart.getLowestPrice().compareTo(BigDecimal.ZERO) > 0) {
                            unitPrice = actualPagPrice.multiply(salesOrderPart.getLowestPrice().multiply(goodsPackQty)).divide(total,5, BigDecimal.ROUND_HALF_UP);
                        } else {
                            BigDecimal stdPrice = salesOrderPart.getStdPrice() == null ? BigDecimal.ZERO : salesOrderPart.getStdPrice();
                            unitPrice = actualPagPrice.multiply(stdPrice.multiply(goodsPackQty)).divide(total,5, BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    // The share is divided by the per-pack quantity and rounded to a whole unit
                    // price: 42.85714 becomes 43, and 57.14286 over 2 becomes 29.
                    unitPrice = unitPrice.divide(goodsPackQty, 0,BigDecimal.ROUND_HALF_UP);
                    // Sums unit price times per-pack quantity, which is what one pack now adds up
                    // to: 43*1 + 29*2 = 101 in the example.
                    totaRealPTotal=totaRealPTotal.add(unitPrice.multiply(goodsPackQty));
                    salesOrderPart.setUnitPrice(unitPrice);
                    // Null deduction values count as zero for the balance.
                    BigDecimal promotion = salesOrderPart.getPromotionValue() == null ? BigDecimal.ZERO : salesOrderPart.getPromotionValue();
                    BigDecimal external = salesOrderPart.getExtResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getExtResourcePrice();
                    BigDecimal common = salesOrderPart.getPubResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getPubResourcePrice();
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()).subtract(promotion).subtract(external).subtract(common));
                }
                // When the rounded per-pack sum differs from the pack price, the gap for all packs
                // goes onto the first part's unit price. In the example, (100 - 101) * 2 = -2 over
                // a total quantity of 2 lowers 43 to 42, and 42*2 + 29*4 = 200 matches the price
                // of both packs.
                if(actualPagTotlePrice.compareTo(totaRealPTotal)!=0){
                    BigDecimal difference=actualPagTotlePrice.subtract(totaRealPTotal).multiply(product);
                    SalesOrderPart salesOrderPart = salesOrderParts.get(0);
                    BigDecimal goodsPackQty = salesOrderParts.get(0).getQtyPlan();
                    // The division keeps 100 decimals, so a correction that does not divide evenly
                    // is not rounded to a whole number.
                    salesOrderPart.setUnitPrice(salesOrderPart.getUnitPrice().add(difference.divide(goodsPackQty,100,BigDecimal.ROUND_HALF_UP)));
                    // The first part's deduction values were set in the loop above, so they are
                    // non-null here.
                    salesOrderPart.setBuyerBalance(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()).subtract(salesOrderPart.getPromotionValue()).subtract(salesOrderPart.getExtResourcePrice()).subtract(salesOrderPart.getPubResourcePrice()));
                }
                // Standard and unit price end up equal on every part in the returned list.
                for(SalesOrderPart salesOrderPart : salesOrderParts){
                    salesOrderPart.setStdPrice(salesOrderPart.getUnitPrice());
                }
            }
        }
        // The caller receives the full list under salesOrderParts with result code 1; no result is
        // set when a check returns early.
        Intent intent = new Intent();
        intent.putExtra("salesOrderParts", salesOrderParts);
        setResult(1, intent);
        finish();
    }

    /**
     * Handles every reply by URL. The system-setting check stands apart from the other branches,
     * but a setting reply matches none of them.
     */
    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Stock reply keys are the goods ID plus _qtyStock and _qtyTransit. Both are added and a
        // missing key adds nothing, e.g. 5 in stock and 3 in transit give 8.
        if ("/eidpws/scm/stockPart/getPackStock".equals(url)) {   // 获取库存数量
            inventory = object.toString();
            JSONObject jsonObject = new JSONObject(object.toString());
            for (int i = 0, k = salesOrderParts.size(); i < k; i++) {
                double stock = 0;
                if (jsonObject.has(salesOrderParts.get(i).getGoods().getId() + "_qtyStock")) {
                    double value = jsonObject.getDouble(salesOrderParts.get(i).getGoods().getId() + "_qtyStock");
                    stock += value;
                }
                if (jsonObject.has(salesOrderParts.get(i).getGoods().getId() + "_qtyTransit")) {
                    double value = jsonObject.getDouble(salesOrderParts.get(i).getGoods().getId() + "_qtyTransit");
                    stock += value;
                }
                salesOrderParts.get(i).setStockQty(new BigDecimal(stock));
                GoodsPackLayout goodsPackLayout = (GoodsPackLayout) goodsLayout.getChildAt(i);
                TextView text = (TextView) goodsPackLayout.findViewById(R.id.stock_tv);
                // With a threshold of 10, a stock of 12 shows in stock and a stock of 8 shows the
                // number 8; a value below -1 leaves the text unchanged.
                if(setStockNum==-1) {
                    text.setText(getString(R.string.stock) + ":" + Utils.getBigDecimalToString(new BigDecimal(stock)));
                } else if(setStockNum==0) {
                    if(stock>0) {
                        text.setText(getString(R.string.stock) + ":有货");
                    } else {
                        text.setText(getString(R.string.stock) + ":无货");
                    }
                } else if(setStockNum >0){
                    if(stock>0 && stock>setStockNum) {
                        text.setText(getString(R.string.stock) + ":有货");
                    }else {
                        text.setText(getString(R.string.stock) + ":" + Utils.getBigDecimalToString(new BigDecimal(stock)));
                    }
                }
            }
            //查询产品价格
        } else if ("/eidpws/base/priceList/findPackPrice".equals(url)) {
            // Per detail the reply carries keys formed from detail ID, part record ID and a
            // suffix. Prices are read only when the _normalPrice key exists; otherwise the lowest
            // price is set to zero and the standard price is left as it was.
            if (object != null) {
                JSONObject jsonObject = new JSONObject(object.toString());
                Double normalPrice = 0.00;
                Double lowestPrice = 0.00;
                String ExecuteStrategyID;
                // A local sum that shadows the field until it is copied over below.
                BigDecimal packLowestPrice = BigDecimal.ZERO;
                for (int i = 0, k = goodsPackDetails.size(); i < k; i++) {
                    // Reset for each detail, so a detail without prices builds its tier string
                    // from zeros.
                    normalPrice = 0.00;
                    lowestPrice = 0.00;
                    if (jsonObject.has(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_normalPrice")) {
                        normalPrice = jsonObject.getDouble(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "normalPrice");
                        salesOrderParts.get(i).setStdPrice(new BigDecimal(normalPrice.doubleValue()));
                        lowestPrice = jsonObject.getDouble(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "lowestPrice");
                        salesOrderParts.get(i).setLowestPrice(new BigDecimal(lowestPrice.doubleValue()));
                        // The price-list detail ID and name are stored on the part together with
                        // its prices.
                        String priceListDetailId = jsonObject.getString(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "priceListDetailId");//记录订单项的价目体系明细
                        salesOrderParts.get(i).setCurrentPriceList(priceListDetailId);
                        String priceListName = jsonObject.getString(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "priceListName");
                        salesOrderParts.get(i).setCurrentPriceListName(priceListName);
                        GoodsPackLayout layout = (GoodsPackLayout) goodsLayout.getChildAt(i);
                        TextView tv = (TextView) layout.findViewById(R.id.stardard_price_tv);
                        tv.setText(getString(R.string.standard_price) + ":" + Utils.getBigDecimalToString(new BigDecimal(normalPrice.doubleValue())));
                        TextView tv2 = (TextView) layout.findViewById(R.id.lowestPrice_tv);
                        tv2.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(new BigDecimal(lowestPrice.doubleValue())));
                        // Adds unit lowest prices without multiplying by part quantity.
                        packLowestPrice = packLowestPrice.add(new BigDecimal(lowestPrice.doubleValue()));
                    } else {
                        salesOrderParts.get(i).setLowestPrice(BigDecimal.ZERO);
                    }

                    /**
                     * 产品阶梯定价策略
                     */
                    if (jsonObject.has(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "QuantityPriceStrategy")) {
                        // Builds a leading tier starting at quantity 1 from this detail's lowest
                        // and standard prices and appends the server's tier string after ';'. For
                        // example, lowest 30.0 and standard 45.0 give 1:FX:30.0:0:45.0 followed by
                        // ';' and the server text.
                        String FIXPriceStrategy = "1:FX:";
                        ExecuteStrategyID = jsonObject.getString(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "QuantityPriceStrategy");
                        String fixBestPrice = lowestPrice+ "" + ":0:";
                        String totalBestPrice = normalPrice + "";
                        FIXPriceStrategy = FIXPriceStrategy + fixBestPrice + totalBestPrice;
                        quantityPriceStrategyMap.put(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId(), FIXPriceStrategy+ ";" + ExecuteStrategyID);
                        // The raw server string is also kept on the part.
                        salesOrderParts.get(i).setQuantityPriceStrategy(jsonObject.getString(goodsPackDetails.get(i).getId() + "_" + goodsPackDetails.get(i).getPartRecId() + "_" + "QuantityPriceStrategy"));
                    }

                }
                // Copies the sum into the field used by the refreshPrice fallback, then shows it
                // as both the pack lowest price and the default pack price; setting the price
                // field does not fire the quantity watcher.
                this.packLowestPrice = packLowestPrice;
                TextView goodsPackLowestPriceTv = (TextView) findViewById(R.id.goodsPack_lowestPrice);
                goodsPackLowestPriceTv.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(packLowestPrice));
                priceET.setText(Utils.getBigDecimalToString(packLowestPrice));
            }
            //获取对应商品的库存量
        } else if (url.equals("/eidpws/scm/stockPart/getStock")) {
            // Reply for a replaced item's stock. Non-empty qtyStock and qtyTransit are added and
            // stored on the row given by pos, which then redraws through update.
            JSONObject jsonObject = new JSONObject(object.toString());
            double stock = 0;
            if (jsonObject.has("qtyStock") && !Utils.isEmpty(jsonObject.getString("qtyStock"))) {
                double value = jsonObject.getDouble("qtyStock");
                stock += value;
            }
            if (jsonObject.has("qtyTransit") && !Utils.isEmpty(jsonObject.getString("qtyTransit"))) {
                double value = jsonObject.getDouble("qtyTransit");
                stock += value;
            }
            salesOrderParts.get(pos).setStockQty(new BigDecimal(stock));
            GoodsPackLayout goodsPackLayout = (GoodsPackLayout) goodsLayout.getChildAt(pos);
            goodsPackLayout.update(salesOrderParts.get(pos));
        }
        // The page is built only after this reply, on success or on error, and a value of 1
        // switches to per-item price entry.
        if ("/eidpws/system/auth/findSystemSetting".equals(url) && order == 0) {
            if ("1".equals(object.toString())) {//系统设置为1时下单可逐项编辑单价，否则按阶梯价格自动计算
                sign = true;
            }
            setDate();
        }

    }

    /**
     * Any failed request clears the known stock, so request() will ask for confirmation before
     * saving.
     */
    @Override
    public void onError(String url, int errorNo, String strMsg) {
        inventory = null;
        // 获取对应商品库存的接口(被修改了部分通过此接口获取数量)
        if (url.equals("/eidpws/scm/stockPart/getStock")) {
            // A failed single-item stock request leaves that part's stock null, which request()
            // skips in its shortage check.
            salesOrderParts.get(pos).setStockQty(null);
            GoodsPackLayout goodsPackLayout = (GoodsPackLayout) goodsLayout.getChildAt(pos);
            goodsPackLayout.update(salesOrderParts.get(pos));
        }
        // The page is also built after a failed setting request, with sign left false.
        if ("/eidpws/system/auth/findSystemSetting".equals(url) && order == 0) {
            setDate();
        }
    }

    /**
     * Applies an item picked on the replacement screen to the row whose index was used as request
     * code; only a null Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            pos = requestCode;
            GoodsUnitModel models = (GoodsUnitModel) data.getSerializableExtra("goods");
            Goods goods = new Goods();
            goods.setId(models.getId());
            goods.setPartName(models.getPartName());
            goods.setPnModel(models.getPnModel());
            goods.setUnitId(models.getUnitId());
            goods.setGoodsTypeName(models.getGoodsTypeName());
            goods.setUnitName(models.getUnitName());
            // The same part object is updated in place. It keeps its quantity, pack IDs and
            // deduction fields while its goods, partRecId and prices change.
            SalesOrderPart salesOrderPart = salesOrderParts.get(pos);
            salesOrderPart.setPartRecId(models.getId());  // 商品ID
            salesOrderPart.setGoods(goods);               // 商品名称和型号
            salesOrderPart.setStdPrice(models.getNormalPrice());  // 商品价格
            salesOrderPart.setLowestPrice(models.getLowestPrice());
            salesOrderParts.set(pos, salesOrderPart);
            // Recomputes the pack lowest price as lowest price times per-pack quantity over all
            // parts, e.g. 30*1 + 20*2 = 70, and puts it in the price field; the packLowestPrice
            // field used by refreshPrice is not changed.
            BigDecimal packLowestPrice = BigDecimal.ZERO;
            for(SalesOrderPart salesOrderPartTemp: salesOrderParts) {
                if(salesOrderPartTemp.getLowestPrice() != null) {
                    packLowestPrice = packLowestPrice.add(salesOrderPartTemp.getLowestPrice().multiply(salesOrderPartTemp.getQtyPlan()));
                }
            }
            TextView goodsPackLowestPriceTv = (TextView) findViewById(R.id.goodsPack_lowestPrice);
            goodsPackLowestPriceTv.setText(getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(packLowestPrice));
            priceET.setText(Utils.getBigDecimalToString(packLowestPrice));
            //获取对应商品的库存量：getStock
            StringBuffer stringBuffer=new StringBuffer(4);
            // Stock for the new item is fetched separately, and the reply is matched to its row
            // through pos.
            stringBuffer.append("?partRecId=").append(salesOrderPart.getPartRecId());
            stringBuffer.append("&warehouseId=").append(warehouseId);
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", stringBuffer.toString());
        }
    }

}
