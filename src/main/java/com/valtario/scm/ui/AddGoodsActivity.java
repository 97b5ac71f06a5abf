/*
 * Builds one goods line for a sales order or a refund and returns it to the calling screen as a
 * SalesOrderPart. It starts from the goods, customer, warehouse and order date passed in the
 * launching Intent. It then loads prices from the server price list (or from the local database
 * when offline or on error), loads stock from the goods or from a stock request, and reads two
 * system settings. Text watchers on the quantity, actual price, rate and deduction fields keep the
 * shared BigDecimal fields, the bill amount and the buyer balance in step, and the quantity
 * watcher also applies quantity-tier prices. Saving runs request(), which may ask the user to
 * confirm low stock, and then submit(), which validates the input, builds the part and finishes
 * with it as the result.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.UseGunsScanAdapter;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.imp.ScanListenering;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.PriceList;
import com.valtario.scm.bean.PriceListDetail;
import com.valtario.scm.bean.SalesOrderPart;
import com.valtario.scm.bean.SalesOrderSn;
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler, network callback and serial-list listener. Clicks are
 * dispatched by view id in onClick, and server replies are dispatched by request path in onSuccess
 * and onError.
 */
public class AddGoodsActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, ScanListenering {
    /**
     * Request code for picking the code part product. submit also uses this same value as the
     * result code when it returns the finished part, so the caller receives 100 as the result
     * code.
     */
    private static final int CHOOSE_CODEPART = 100;
    /**
     * Request code for the price list picker; onActivityResult applies the chosen detail.
     */
    private static final int CHOOSE_PRICE = 300;
    /**
     * Goods read from the "goods" extra. When it is absent, initView stops early, so the quantity
     * buttons, the price lookup and the serial setup are never wired.
     */
    private GoodsUnitModel goods;
    /**
     * Built fresh by each submit that passes validation; the dialog callbacks read this field to
     * return it.
     */
    private SalesOrderPart salesOrderPart;
    /* 数量 */
    private EditText productNumET;
    /* 单据处理金额 */
    private BigDecimal billPrice;
    /**
     * Bill price from the current price list or from a matching quantity tier. When it is above
     * zero, it can prefill the actual price, and submit sends it as the bill unit price with the
     * limit flag "Y" instead of the computed value.
     */
    private BigDecimal billPrice0;
    /* 单据单价 */
    private BigDecimal billUnitPrice;
    /* 备用品价格 */
    private EditText codePartPrice_et;
    /* 备用品CodePart */
    private EditText codePartET;
    /* 实际单价 */
    private EditText actualPrcieET;
    /* 结算价格比例 */
    private EditText priceRate_et;
    /* 买家预存金额 */
    private EditText buyerBalance_et;
    /**
     * Set by setBillPrice as the bill amount minus the three deductions; it is shown in
     * buyerBalance_et and sent as is.
     */
    private BigDecimal buyerBalance;
    /**
     * Base copy of billPrice0 from the last price list load. setPrice restores billPrice0 from it
     * when the quantity falls below every tier.
     */
    private BigDecimal billPrice1;
    /* 优惠券 */
    private EditText promotionValue_et;
    /* 资源包，外部 */
    private EditText externalValue_et;
    /* 资源包，公共 */
    private EditText commonValue_et;
    /**
     * Shows billPrice after each recalculation; it is read-only output.
     */
    private TextView billPrice_tv;
    private TextView udfTV;
    private String customerId;
    /**
     * Meal orders skip both the stock check and the lowest-price check.
     */
    private Boolean isMeal;
    /**
     * Read from the "isRefund" extra. In refund mode many rows are hidden, the stock and
     * price-list checks are skipped, and the actual price is sent as the unit price.
     */
    private Boolean isRefund = false;
    /* 价格单 */
    private String currentPriceList;
    /* 库存 */
    private Double inventoryQty = 0.0;
    /**
     * Red line price. When it is above zero and the user holds the viewLinePrice permission, it is
     * shown in the standard price row.
     */
    private Double redLinePrice = 0.0;
    /**
     * Stock reply kept as text. Null means the stock is unknown, which makes request() ask for
     * confirmation before it submits.
     */
    private String inventory = null;
    private String warehouseTypeId;
    /**
     * Sent with the stock request as warehouseId.
     */
    private String warehouseId;
    /**
     * Base copy of the standard price, used by setPrice to restore it below the lowest tier.
     */
    private BigDecimal stardardPrice0 = BigDecimal.ZERO;
    /* 标准价 */
    private BigDecimal stardardPrice = BigDecimal.ZERO;
    /* 最低价 */
    private BigDecimal lowestPrice;
    /**
     * Base copy of the lowest price, used by the same tier restore.
     */
    private BigDecimal lowestPrice0;
    /* 实际价 */
    private BigDecimal actualPrice = BigDecimal.ZERO;
    /* 结算价折扣 */
    private BigDecimal priceRate = BigDecimal.ZERO;
    /* 优惠券 */
    private BigDecimal promotionValue = BigDecimal.ZERO;
    /* 外部资源包 */
    private BigDecimal extResourcePrice = BigDecimal.ZERO;
    /* 公共资源包 */
    private BigDecimal pubResourcePrice = BigDecimal.ZERO;
    private String orderDate;
    /**
     * Value of the "from_activity" extra, with a missing value turned into "".
     */
    private String activity = "";
    /**
     * Id of the chosen code part product. codePartET shows only its name.
     */
    private String codePart = "";
    /* 默认的价格类型 */
    private String defaultPriceType;
    /**
     * Raw reply of the SALES_NOT_CHANGE_PRICE_LIST setting. "Y" blocks opening the price list
     * picker, and the field stays "N" until the reply arrives.
     */
    private String setPrice = "N";
    /**
     * Raw reply of the NO_PRICE_LIST_NOT_SALES setting. "Y" makes request() refuse to save a sale
     * while no price list name is shown.
     */
    private String setMustPrice = "N";
    /**
     * Stock display mode taken from preferences; setStockNum explains how -1, 0 and positive
     * values are shown.
     */
    private int setStockNum = -1;
    protected UseGunsScanAdapter scanAdapter;
    protected SubListView snLV;
    /**
     * Serial rows being edited. The scanner returns a full replacement list, the add button
     * appends blank rows, and submit sends only the non-blank entries.
     */
    protected ArrayList<String> snList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the Chinese or the English layout from the stored language, which defaults to
        // the value of Utils.isZh().
        if(sp.getString("language", Utils.isZh()).equals("zh-CN")){
            setContentView(R.layout.addgood_fragment);
        } else {
            setContentView(R.layout.addgood_fragment_en);
        }
        // Both setting requests are asynchronous and their replies reach onSuccess by exact path,
        // including the query. A save made before they return uses the "N" defaults.
        MarketAPI.getRequest(getApplicationContext(), AddGoodsActivity.this, "/eidpws/system/auth/findSystemSetting?setKey=SALES_NOT_CHANGE_PRICE_LIST");
        MarketAPI.getRequest(getApplicationContext(), AddGoodsActivity.this, "/eidpws/system/auth/findSystemSetting?setKey=NO_PRICE_LIST_NOT_SALES");
        setStockNum = sp.getInt("setStockNum", -1);
        initView();
    }

    /**
     * Reads the launch extras, wires the views and starts the price and stock lookups. The text
     * watchers are registered before any price is written into the fields, so prefilled prices
     * also go through the bill calculations.
     */
    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.nav_btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(getString(R.string.add_product));
        ImageView rightBtn = (ImageView) this.findViewById(R.id.right);
        rightBtn.setImageResource(R.drawable.save_btn_sel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        findViewById(R.id.scan_rl).setOnClickListener(this);
        findViewById(R.id.add_rl).setOnClickListener(this);
        isRefund = getIntent().getBooleanExtra("isRefund", false);
        // Refund mode hides the stock, verification, delivery order, bill, rate, balance, code
        // part, lowest price and price list rows.
        if (isRefund) {
            findViewById(R.id.stock_rl).setVisibility(View.GONE);
            findViewById(R.id.verificationCode_rl).setVisibility(View.GONE);
            findViewById(R.id.DorderNo_rl).setVisibility(View.GONE);
            findViewById(R.id.billPrice_rl).setVisibility(View.GONE);
            findViewById(R.id.priceRate_rl).setVisibility(View.GONE);
            findViewById(R.id.buyerBalance_rl).setVisibility(View.GONE);
            findViewById(R.id.codePart_rl).setVisibility(View.GONE);
            findViewById(R.id.codePartPrice_rl).setVisibility(View.GONE);
            findViewById(R.id.lowestPrice_rl).setVisibility(View.GONE);
            findViewById(R.id.priceList_rl).setVisibility(View.GONE);
        }
        findViewById(R.id.actual_price_line).setBackgroundResource(R.color.red);
        actualPrcieET = (EditText) findViewById(R.id.actual_price_et);
        actualPrcieET.requestFocus();
        productNumET = (EditText) findViewById(R.id.product_num_et);
        priceRate_et = (EditText) findViewById(R.id.priceRate_et);
        buyerBalance_et = (EditText) findViewById(R.id.buyerBalance_et);
        billPrice_tv = (TextView) findViewById(R.id.billPrice_tv);
        promotionValue_et = (EditText) findViewById(R.id.promotionValue_et);
        externalValue_et = (EditText) findViewById(R.id.externalValue_et);
        commonValue_et = (EditText) findViewById(R.id.commonValue_et);
        codePartPrice_et = (EditText) findViewById(R.id.codePartPrice_et);
        setLisener();
        findViewById(R.id.codePart_rl).setOnClickListener(this);
        codePartET = (EditText) findViewById(R.id.codePart_et);
        codePartET.setOnClickListener(this);
        customerId = getIntent().getStringExtra("customerId");
        warehouseTypeId = getIntent().getStringExtra("warehouseTypeId");
        isMeal = getIntent().getBooleanExtra("isMeal", false);
        warehouseId = getIntent().getStringExtra("warehouseId");
        // orderDate falls back to today's date from Utils.getCurrentDate(); both price sources are
        // filtered by it.
        orderDate = getIntent().getStringExtra("orderDate") == null ? Utils.getCurrentDate() : getIntent().getStringExtra("orderDate");
        goods = (GoodsUnitModel) getIntent().getSerializableExtra("goods");
        // Without goods nothing below runs, and the screen stays a bare form.
        if (goods == null) return;
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        ((TextView) findViewById(R.id.product_name)).setText(goods.getPartName());
        ((TextView) findViewById(R.id.productNo_tv)).setText(goods.getPnModel() + "/" + goods.getId());
        activity = getIntent().getStringExtra("from_activity");
        if (TextUtils.isEmpty(activity)) {
            activity = "";
        }
           // With a connection the reply arrives later in onSuccess; without one, the local data
           // is applied before the lines below run.
           getPrice();

        Log.i("scan_ll",sp.getString("outboundSerialManage","") + "--" + sp.getString("warehouseTypeId","")+"/"+SimpleWarehouse.getSample()+"--"+ goods.getEnableSn());
        // The serial scan area is shown only when outbound serial management is "Y", the stored
        // warehouse type matches SimpleWarehouse.getSample(), and the goods has serials enabled.
        // The same three conditions make submit require serials.
        if (sp.getString("outboundSerialManage","").equals("Y") && sp.getString("warehouseTypeId","").equals(SimpleWarehouse.getSample()) &&  "Y".equals(goods.getEnableSn())) {
            findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.scan_ll).setVisibility(View.GONE);
        }
        // snList and scanAdapter exist only for serial-enabled goods. The scan,
        // add-row, delete and scan-result handlers use them under this assumption.
        if("Y".equals(goods.getEnableSn())){
            snList = new ArrayList<String>();
            snLV = (SubListView) findViewById(R.id.listview);
            scanAdapter = new UseGunsScanAdapter(getApplicationContext(), snList, false, false, true);
            snLV.setAdapter(scanAdapter);
            scanAdapter.setScanListenering(this);
        }
        // Sales hide the standard price row here; the price loaders show it again when they have a
        // standard or red line price to display.
        if (!isRefund) {
            findViewById(R.id.stardard_price_rl).setVisibility(View.GONE);
        }

        if (!isRefund) {

            // Stock that comes with the goods is used directly. Otherwise it is requested for this
            // goods and warehouse, and inventory stays null until the reply arrives.
            if (goods.getStockQty() != null) {
                inventory = goods.getStockQty().toPlainString();
                inventoryQty = Utils.getDouble(goods.getStockQty());
                setStockNum();
            } else {
                MarketAPI.getRequest(getApplicationContext(), AddGoodsActivity.this, "/eidpws/scm/stockPart/getStock", "?partRecId=" + goods.getId() + "&warehouseId=" + warehouseId);

            }
        }


        findViewById(R.id.priceList_rl).setOnClickListener(this);
        // Applied last, so the permission decides the lowest price row even after the refund
        // hiding above.
        viewLowPrice();


    }

    /**
     * 权限控制
     */
    private void viewLowPrice() {
        // The lowest price row is visible only when the stored authResource set holds
        // "OrderInquiryActivity:viewLowPrice". A missing set counts as empty, which hides the row.
        Set<String> authResource = sp.getStringSet("authResource", new HashSet<String>());
        String auth = "OrderInquiryActivity:viewLowPrice";
        if (authResource.contains(auth)) {
            findViewById(R.id.lowestPrice_rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lowestPrice_rl).setVisibility(View.GONE);
        }
    }

    /**
     * Adds a watcher to each price field. Each watcher parses its text with
     * Utils.getBigDecimalNoPointStart into a BigDecimal field, and most end in setBillPrice, so
     * any edit recomputes the bill amount and the buyer balance.
     */
    private void setLisener() {
        actualPrcieET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that starts with "." is ignored until more is typed, and the previous price
                // stays in force.
                if (s.toString().startsWith(".")) return;
                // Clearing the field keeps the last actualPrice instead of resetting it to zero.
                if (!TextUtils.isEmpty(actualPrcieET.getText().toString())) {
                    actualPrcieET.setError(null);
                    actualPrice = new BigDecimal(Utils.getBigDecimalNoPointStart(actualPrcieET.getText().toString()));
                    // The bill unit price is the actual price less the rate in percent. For actual
                    // 50 and rate 20: (100 − 20) / 100 = 0.8, and 0.8 × 50 = 40. Division by 100
                    // always gives a finite decimal, so BigDecimal.divide without a scale cannot
                    // throw here.
                    billUnitPrice = (new BigDecimal(100).subtract(priceRate)).divide(new BigDecimal(100)).multiply(actualPrice);
                    setBillPrice();
                }
            }
        });
        productNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith(".")) return;
                // Tier prices are applied first, so the displayed prices match the new quantity,
                // and then the bill amount follows.
                setPrice();
                setBillPrice();
            }
        });
        priceRate_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty rate means no discount. The unit price is recomputed even if no actual
                // price was typed, and then the ZERO default is used.
                if (!TextUtils.isEmpty(priceRate_et.getText().toString())) {
                    priceRate = new BigDecimal(Utils.getBigDecimalNoPointStart(priceRate_et.getText().toString()));
                } else {
                    priceRate = BigDecimal.ZERO;
                }
                billUnitPrice = (new BigDecimal(100).subtract(priceRate)).divide(new BigDecimal(100)).multiply(actualPrice);
                setBillPrice();
            }
        });
        promotionValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = promotionValue_et.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    // A leading minus makes the value negative, so "-5" gives −5, which raises the
                    // buyer balance because the promotion is subtracted. A lone "-" keeps the
                    // previous promotion value.
                    if (value.contains("-")) {
                        if (value.length() > 1) {
                            String tempValue = value.substring(1);
                            promotionValue = BigDecimal.ZERO.subtract(new BigDecimal(Utils.getBigDecimalNoPointStart(tempValue)));
                        }
                    } else {
                        promotionValue = new BigDecimal(Utils.getBigDecimalNoPointStart(promotionValue_et.getText().toString()));
                    }
                } else {
                    promotionValue = BigDecimal.ZERO;
                }
                setBillPrice();
            }
        });
        commonValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as zero, so clearing it removes this deduction from the
                // buyer balance.
                if (!TextUtils.isEmpty(commonValue_et.getText().toString())) {
                    pubResourcePrice = new BigDecimal(Utils.getBigDecimalNoPointStart(commonValue_et.getText().toString()));
                } else {
                    pubResourcePrice = BigDecimal.ZERO;
                }
                setBillPrice();
            }
        });
        externalValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the public resource field: an empty field counts as zero before the
                // balance is recomputed.
                if (!TextUtils.isEmpty(externalValue_et.getText().toString())) {
                    extResourcePrice = new BigDecimal(Utils.getBigDecimalNoPointStart(externalValue_et.getText().toString()));
                } else {
                    extResourcePrice = BigDecimal.ZERO;
                }
                setBillPrice();
            }
        });
    }

    /**
     * Shows stock according to setStockNum. A value of -1 shows the quantity, 0 shows only whether
     * any stock exists, and a positive threshold shows 有货 once stock exceeds it. With a threshold
     * of 10, 12 units show 有货 and 8 units show "8.0", because String.valueOf on a Double keeps the
     * decimal. Any other negative mode leaves the label unchanged.
     */
    private void setStockNum() {
        if (setStockNum == -1) {
            ((TextView) (this.findViewById(R.id.stock_tv))).setText(String.valueOf(inventoryQty));
        } else if (setStockNum == 0) {
            if (inventoryQty > 0) {
                ((TextView) (this.findViewById(R.id.stock_tv))).setText("有货");
            } else {
                ((TextView) (this.findViewById(R.id.stock_tv))).setText("无货");
            }
        } else if (setStockNum > 0) {
            if (inventoryQty > 0 && inventoryQty > setStockNum) {
                ((TextView) (this.findViewById(R.id.stock_tv))).setText("有货");
            } else {
                ((TextView) (this.findViewById(R.id.stock_tv))).setText(String.valueOf(inventoryQty));
            }
        }
    }

    /**
     * 结算单价，结算处理金额
     */
    private void setBillPrice() {
        // 结算处理金额 = 结算单价 * 数量
        if (!TextUtils.isEmpty(productNumET.getText().toString()) && billUnitPrice != null && actualPrice != null) {
            // Runs only when a quantity is entered and billUnitPrice exists, which happens once
            // the actual price or the rate first changes. For example, actual 50, rate 20 and
            // quantity 3 give a billUnitPrice of 40 and a billPrice of 120.
            billPrice = billUnitPrice.multiply(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString())));
            billPrice_tv.setText(Utils.getBigDecimalToString(billPrice));
            // Repeats the unit price formula and then subtracts the promotion, external and public
            // deductions. With promotion 10, external 5 and public 0, the example gives 120 − 10 −
            // 5 = 105. buyerBalance_et has no watcher, so setting it does not trigger another
            // calculation.
            buyerBalance = ((new BigDecimal(100).subtract(priceRate)).divide(new BigDecimal(100)).multiply(actualPrice)).
                    multiply(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString()))).subtract(promotionValue).subtract(extResourcePrice).subtract(pubResourcePrice);
            buyerBalance_et.setText(Utils.getBigDecimalToString(buyerBalance));
        }
    }

    /**
     * With a connection, asks the server for this goods, unit, customer and date, and onSuccess
     * handles the reply. Without one, it reads the stored price list from the local database and
     * applies it at once.
     */
    private void getPrice() {
        if (Utils.isNetworkAvailable(this)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceListDetail/findPricesClient", "?partRecordIds=" + goods.getId() + "&customerId=" + customerId + "&unitIds=" + goods.getUnitId() + "&orderDate=" + orderDate);
        } else {
            ArrayList<PriceList> dataLP = DatabaseManager.getInstance().getPriceList(new String[]{customerId, goods.getId(), goods.getUnitId()});
            initPrice(dataLP);
        }
    }

    /**
     * Applies a locally stored price list; it is used offline and when the online lookup fails.
     * Only the first row is read. Unlike the online reply, it always prefills the actual price
     * from the bill price when that is above zero, and it stores the list name in
     * currentPriceList. A null list leaves all prices unchanged.
     */
    private void initPrice(ArrayList<PriceList> dataLP) {
        if (dataLP != null) {
            lowestPrice = dataLP.get(0).getLowestPrice();
            lowestPrice0 = lowestPrice;
            stardardPrice = dataLP.get(0).getNormalPrice();
            stardardPrice0 = stardardPrice;
            redLinePrice = dataLP.get(0).getRedLinePrice().doubleValue();
            billPrice0 = dataLP.get(0).getBillPrice();
            billPrice1 = billPrice0;
            // This recomputes with the current unit price. Prefilling actualPrcieET below then
            // fires its watcher, which recomputes with the new price.
            setBillPrice();
            // A refund shows only the standard price; the lowest price and the list name are not
            // shown, and currentPriceList is left as it was.
            if (isRefund) {
                findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
            } else {
                if (billPrice0 != null && billPrice0.compareTo(BigDecimal.ZERO) > 0) {
                    actualPrcieET.setText(Utils.getBigDecimalToString(billPrice0));
                }
                // A positive red line price replaces the standard price display, but only for
                // users with the permission checked in setredLinePrice.
                if (redLinePrice > 0) {
                    setredLinePrice();
                } else {
                    findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
                }
                ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString(lowestPrice));
                ((TextView) findViewById(R.id.priceList_tv)).setText(dataLP.get(0).getListName());
                currentPriceList = dataLP.get(0).getListName();
            }
            // Stored in both modes, so the quantity tiers in setPrice also apply to refunds.
            quantityPriceStrategy = dataLP.get(0).getQuantityPriceStrategy();
        }
    }

    /**
     * Quantity tier rules as text. Entries are split by ";" and fields by ":". Field 0 is the
     * start quantity, and fields 2, 3 and 4 are the lowest, bill and standard prices; field 1 is
     * not read here. The text "null" is treated like an empty value.
     */
    private String quantityPriceStrategy = "";

    @Override
    public void onClick(View v) {
        // Dispatches each click by view id; the back button simply finishes without a result.
        switch (v.getId()) {
            case R.id.udf_desc_tv:
                // If the description text is already loaded, the click toggles its visibility.
                // Otherwise it shows a progress dialog and fetches the goods record, and onSuccess
                // puts the udf6 field into the view.
                if (!TextUtils.isEmpty(udfTV.getText().toString())) {
                    if (udfTV.getVisibility() == View.GONE) {
                        udfTV.setVisibility(View.VISIBLE);
                    } else {
                        udfTV.setVisibility(View.GONE);
                    }
                } else {
                    progressUtils = new ProgressUtils(this);
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goods/findGoods", "?id=" + goods.getId());
                }
                break;
            case R.id.subtract:
                // Decrements only while the quantity is above 1, so this button never takes it
                // below 1. "3" becomes "2.0" because Double.toString keeps a decimal, and each
                // change fires the quantity watcher.
                if (!Utils.isEmpty(this.productNumET.getText().toString())) {
                    if (Double.parseDouble(this.productNumET.getText().toString()) > 1) {
                        this.productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) - 1));
                    }
                }
                break;
            case R.id.add:
                if (!Utils.isEmpty(this.productNumET.getText().toString())) {
                    // An empty quantity becomes "1.0"; otherwise one is added, so "2" becomes
                    // "3.0".
                    this.productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) + 1));
                } else {
                    this.productNumET.setText("1.0");
                }
                break;
            case R.id.right:
                request();
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.codePart_et:
            case R.id.codePart_rl:
                // The picked product comes back under CHOOSE_CODEPART and fills codePart and
                // codePartET.
                startActivityForResult(new Intent(getApplicationContext(), SelectProductActivity.class), CHOOSE_CODEPART);
                break;
            case R.id.scan_rl:
                Intent intent = new Intent();
                // 开启扫码界面
                intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                // Passing the current list lets the scanner extend it. The reply comes back under
                // request code 200 with result code -2 or -3.
                intent.putExtra("isScanSN", true);
                intent.putExtra("list", snList);
                startActivityForResult(intent, 200);
                break;

            case R.id.add_rl:
                // A new blank row is added only if the last row is filled, so at most one empty
                // row waits at the end.
                if (snList.size() > 0) {
                    if (TextUtils.isEmpty(snList.get(snList.size() - 1))) {
                        return;
                    }
                }
                snList.add("");
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                scanAdapter.notifyDataSetChanged();
                break;

            case R.id.priceList_rl:
                // 是否禁止更改价格单
                if (setPrice.equals("Y")) {
                    Utils.makeEventToast(AddGoodsActivity.this, getString(R.string.no_updata_price), false);
                    return;
                } else {
                    // Passes the buyer, goods, unit and date so the picker can list matching price
                    // lists; the chosen detail comes back under CHOOSE_PRICE.
                    Intent intent1 = new Intent(getApplicationContext(), PriceListActivity.class);
                    intent1.putExtra("buyerId", customerId);
                    intent1.putExtra("partRecId", goods.getId());
                    intent1.putExtra("unitId", goods.getUnitId());
                    intent1.putExtra("orderDate", orderDate);
                    startActivityForResult(intent1, CHOOSE_PRICE);
                }

                break;
        }
    }

    /**
     * Pre-save checks for a sale. A missing required price list stops the save, while unknown or
     * insufficient stock only asks for confirmation, and a confirmation continues to submit.
     * Refunds go straight to submit.
     */
    private void request() {
        if (!isRefund) {
            // Applies only when the setting reply was "Y"; the check reads the price list label,
            // not currentPriceList.
            if (setMustPrice.equals("Y") && Utils.isEmpty(((TextView) findViewById(R.id.priceList_tv)).getText().toString())) {
                Utils.makeEventToast(AddGoodsActivity.this, getString(R.string.must_price), false);
                return;
            }

            // Unknown stock, such as a failed or empty stock reply, is treated like low stock and
            // needs a confirmation.
            if (inventory == null) {
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(R.string.low_stocks);
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submit();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            } else {
                // Checks stock against quantity only for a known customer, a warehouse type other
                // than "90", and orders that are not meals. For example, stock 2.0 and quantity 3
                // open the low stock dialog.
                if (customerId != null && !"90".equals(warehouseTypeId) && !isMeal && inventory != null) {
                    // new BigDecimal on a double takes its exact binary value, which is enough for
                    // the comparison below.
                    BigDecimal inventoryQty1 = new BigDecimal(inventoryQty);
                    BigDecimal productNum = new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString()));
                    if (inventoryQty1.compareTo(productNum) < 0) {
                        PromptDialog.Builder builder = new PromptDialog.Builder(this);
                        builder.setMessage(R.string.low_stocks);
                        builder.setTitle(R.string.prompt);
                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submit();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        return;
                    } else {
                        submit();
                    }
                } else {
                    submit();
                }
            }
        } else {
            submit();
        }

    }

    private void submit() {
        // The quantity must be at least 1, so "0.5" is rejected with a toast.
        if (TextUtils.isEmpty(productNumET.getText().toString()) || Double.parseDouble(productNumET.getText().toString()) < 1) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.goods_num_no_empty), false);
            return;
        }
        if(sp.getString("outboundSerialManage","").equals("Y") && sp.getString("warehouseTypeId","").equals(SimpleWarehouse.getSample())
                &&  "Y".equals(goods.getEnableSn())){
            // Under outbound serial management, at least as many filled serial rows as units are
            // required. Blank rows do not count, as they are dropped below.
            int snCount = 0;
            if (snList != null) {
                for (String sn : snList) {
                    if (!Utils.isEmpty(sn)) snCount++;
                }
            }
            // For example, quantity 3 with rows "A", "" and "B" counts 2 serials and blocks the
            // save.
            if (snList==null||Double.parseDouble(productNumET.getText().toString()) > snCount){
                Utils.makeEventToast(getApplicationContext(), "请先扫码序列号" ,false);
                return;
            }
        }
        // The actual price is mandatory; the error is shown on the field itself and focus moves
        // there.
        if (TextUtils.isEmpty(actualPrcieET.getText().toString())) {
            actualPrcieET.setError(getResources().getString(R.string.autual_price_no_empty));
            actualPrcieET.requestFocus();
            return;
        }
        // Copies the goods identity into a new Goods record, together with the unit and the
        // voucher, verification and delivery order texts.
        if (goods != null) {
            salesOrderPart = new SalesOrderPart();
            salesOrderPart.setPartRecId(goods.getId());
            Goods goodsD = new Goods();
            goodsD.setId(goods.getId());
            goodsD.setPartName(goods.getPartName());
            goodsD.setPnModel(goods.getPnModel());
            goodsD.setGoodsTypeName(goods.getGoodsTypeName());
            // Only the goods type code "GIFT" sets the gift flag "Y"; every other code gives "N".
            if ("GIFT".equals(goods.getGoodsTypeCode())) {
                goodsD.setGiftFlag("Y");
            } else {
                goodsD.setGiftFlag("N");
            }
            goodsD.setEnableSn(goods.getEnableSn());
            salesOrderPart.setGoods(goodsD);
            salesOrderPart.setUnitId(goods.getUnitId());
            salesOrderPart.setUnitName(goods.getUnitName());
            salesOrderPart.setVoucherNo(((EditText) findViewById(R.id.voucherNo_et)).getText().toString());
            salesOrderPart.setVerificationCode(((EditText) findViewById(R.id.verificationCode_et)).getText().toString());
            salesOrderPart.setBlNo(((EditText) findViewById(R.id.DorderNo_et)).getText().toString());
        }
        // The remaining values come from the fields that the watchers and price loaders keep up to
        // date.
        salesOrderPart.setQuantityPriceStrategy(quantityPriceStrategy);
        salesOrderPart.setQtyPlan(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString())));
        salesOrderPart.setRemark("");
        List<SalesOrderSn> list = new ArrayList<SalesOrderSn>();
        // Only non-blank serials are sent. The serial list is set on the part only when snList has
        // rows.
        if (snList != null && snList.size() > 0) {
            for (String sn : snList) {
                if (!Utils.isEmpty(sn)) {
                    SalesOrderSn salesOrderSn = new SalesOrderSn();
                    salesOrderSn.setSn(sn);
                    list.add(salesOrderSn);
                }
            }
            salesOrderPart.setSalesOrderSns(list);
        }
        // The red line price is sent as the baseline price, and it is 0.0 when no price source
        // supplied one.
        salesOrderPart.setBaselinePrice(BigDecimal.valueOf(redLinePrice));
        salesOrderPart.setLowestPrice(lowestPrice);
        // A refund sends the typed price as the unit price. A sale sends it as the standard price,
        // uses the rate-adjusted bill unit price as the unit price, and adds the price list id and
        // name.
        if (isRefund) {
            salesOrderPart.setUnitPrice(actualPrice);
        } else {
            salesOrderPart.setStdPrice(actualPrice);
            salesOrderPart.setUnitPrice(billUnitPrice);
            salesOrderPart.setCurrentPriceList(currentPriceList);
            salesOrderPart.setCurrentPriceListName(((TextView) findViewById(R.id.priceList_tv)).getText().toString());
        }
        salesOrderPart.setPromotionValue(promotionValue);
        salesOrderPart.setExtResourcePrice(extResourcePrice);
        salesOrderPart.setPubResourcePrice(pubResourcePrice);
        salesOrderPart.setBuyerBalance(buyerBalance);
        salesOrderPart.setPriceRate(priceRate);
        // The code part price is parsed directly with new BigDecimal, not through
        // Utils.getBigDecimalNoPointStart like the other fields.
        if (!Utils.isEmpty(codePartPrice_et.getText().toString())) {
            salesOrderPart.setCodePartPrice(new BigDecimal(codePartPrice_et.getText().toString()));
        }
        salesOrderPart.setCodePart(codePart);
        salesOrderPart.setCodePartName(codePartET.getText().toString());

        // A positive list bill price fixes the bill unit price. With billPrice0 = 30, the flag is
        // "Y" and 30 is sent whatever rate was entered; otherwise the rate-adjusted unit price is
        // sent with "N".
        if (billPrice0 != null && billPrice0.compareTo(BigDecimal.ZERO) > 0) {
            salesOrderPart.setBillPriceLimit("Y");
        } else {
            salesOrderPart.setBillPriceLimit("N");
        }
        if (billPrice0 != null && billPrice0.compareTo(BigDecimal.ZERO) > 0) {
            salesOrderPart.setBillUnitPrice(billPrice0);
        } else {
            salesOrderPart.setBillUnitPrice(billUnitPrice);
        }
        salesOrderPart.setBillPrice(billPrice);

        // The lowest price warning uses the same conditions as the stock check and compares the
        // typed text, not actualPrice. For example, lowest 45 and typed 40 ask for confirmation,
        // and confirming still saves.
        if (!isRefund && customerId != null && !"90".equals(warehouseTypeId) && !isMeal) {
            if (lowestPrice != null && ((new BigDecimal(Utils.getBigDecimalNoPointStart(actualPrcieET.getText().toString()))).compareTo(lowestPrice) < 0)) {
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(R.string.low_price);
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("salesOrderPart", salesOrderPart);
                                // Returns the part under result code 100 (CHOOSE_CODEPART), the
                                // same code as the normal path below.
                                setResult(CHOOSE_CODEPART, intent);
                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
        }

        // Reached when no lowest price warning is needed; it returns the part at once.
        Intent intent = new Intent();
        intent.putExtra("salesOrderPart", salesOrderPart);
        setResult(CHOOSE_CODEPART, intent);
        finish();
    }


    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (url.equals("/eidpws/base/goods/findGoods")) {
            JSONObject obj = new JSONObject(result.toString());
            // Looks for "udf6" in the raw JSON text before reading the field, so a missing key
            // shows a toast instead of throwing.
            if (obj.toString().contains("udf6")) {
                String UDF6 = obj.getString("udf6");
                udfTV.setVisibility(View.VISIBLE);
                udfTV.setText(UDF6);
            } else {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.no_udf6), true);
            }

        } else if ("/eidpws/scm/stockPart/getStock".equals(url)) {
            // A null reply marks the stock as unknown, so request() will ask for confirmation.
            if (result == null) {
                ((TextView) findViewById(R.id.stock_tv)).setText(getString(R.string.stock));
                inventory = null;
            } else {
                // The raw reply text marks the stock as known. The quantity is on-hand stock plus
                // stock in transit, so qtyStock 5 and qtyTransit 2 give 7.0.
                inventory = result.toString();
                JSONObject obj = new JSONObject(result.toString());
                if (obj.has("qtyStock") && !Utils.isEmpty(obj.getString("qtyStock"))) {
                    inventoryQty = obj.getDouble("qtyStock");
                }
                if (obj.has("qtyTransit") && !Utils.isEmpty(obj.getString("qtyTransit"))) {
                    inventoryQty = inventoryQty + obj.getDouble("qtyTransit");
                }
                setStockNum();
            }

        } else if ("/eidpws/base/priceListDetail/findPricesClient".equals(url)) {
            // Every key is prefixed with the goods id and "_", so goods "P1" reads
            // "P1_lowestPrice", "P1_billPrice" and so on. Keys that are absent leave the earlier
            // values in place.
            JSONObject obj = new JSONObject(result.toString());
            if (obj.has(goods.getId() + "_lowestPrice")) {
                lowestPrice = new BigDecimal(obj.getString(goods.getId() + "_lowestPrice"));
                lowestPrice0 = lowestPrice;
            }
            if (obj.has(goods.getId() + "_normalPrice")) {
                stardardPrice = new BigDecimal(obj.getString(goods.getId() + "_normalPrice"));
                stardardPrice0 = stardardPrice;
            }
            if (obj.has(goods.getId() + "_redLinePrice")) {
                redLinePrice = Utils.getDecimal(Double.parseDouble(obj.getString(goods.getId() + "_redLinePrice")));
            }
            // The base copies (billPrice1 and the other *0 fields) are saved together with each
            // price, so setPrice can restore them.
            if (obj.has(goods.getId() + "_billPrice")) {
                billPrice0 = new BigDecimal(obj.getString(goods.getId() + "_billPrice"));
                billPrice1 = billPrice0;
                setBillPrice();
            }
            if (obj.has(goods.getId() + "_defaultPriceType")) {
                defaultPriceType = obj.getString(goods.getId() + "_defaultPriceType");
            }

            if (isRefund) {
                findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
            } else {
                // The default price type picks which price prefills the actual price: "BP" is the
                // bill price, "NP" the standard price and "LP" the lowest price, each only when
                // above zero. Any other type leaves the field as it is.
                if ("BP".equals(defaultPriceType)) {
                    if (billPrice0 != null && billPrice0.compareTo(BigDecimal.ZERO) > 0) {
                        actualPrcieET.setText(Utils.getBigDecimalToString(billPrice0));
                    }
                } else if ("NP".equals(defaultPriceType)) {
                    if (stardardPrice!=null &&stardardPrice.compareTo(BigDecimal.ZERO)>0){
                    actualPrcieET.setText(Utils.getBigDecimalToString(stardardPrice));
                    }
                } else if ("LP".equals(defaultPriceType)) {
                    if (lowestPrice != null && lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
                        actualPrcieET.setText(Utils.getBigDecimalToString(lowestPrice));
                    }
                }
                if (redLinePrice > 0) {
                    setredLinePrice();
                } else {
                    findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
                }
                ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString(lowestPrice));

                // The shown name and currentPriceList are updated only when the reply names a
                // list; currentPriceList receives the _priceListDetailId value.
                if (obj.has(goods.getId() + "_priceListName")) {
                    ((TextView) findViewById(R.id.priceList_tv)).setText(obj.getString(goods.getId() + "_priceListName"));
                    currentPriceList = obj.getString(goods.getId() + "_priceListDetailId");
                }
            }

            if (obj.has(goods.getId() + "_QuantityPriceStrategy")) {
                quantityPriceStrategy = obj.getString(goods.getId() + "_QuantityPriceStrategy");
            }
        }
        // Updates the promotion label with the resource balance when the reply includes one, and
        // otherwise shows the plain label.
        if ("/eidpws/base/salesResource/".equals(url) && !TextUtils.isEmpty(result.toString())) {
            JSONObject object = new JSONObject(result.toString());
            if (object.has("resourceBalance")) {
                ((TextView) findViewById(R.id.promotionValue_tv)).setText(getString(R.string.promotionValue) + "(" + object.getDouble("resourceBalance") + ")");
            } else {
                ((TextView) findViewById(R.id.promotionValue_tv)).setText(getString(R.string.promotionValue));
            }
        }
        // The settings are stored as raw reply text and are later compared with "Y".
        if ("/eidpws/system/auth/findSystemSetting?setKey=SALES_NOT_CHANGE_PRICE_LIST".equals(url)) {
            setPrice = result.toString();
        }
        if ("/eidpws/system/auth/findSystemSetting?setKey=NO_PRICE_LIST_NOT_SALES".equals(url)) {
            setMustPrice = result.toString();
        }

    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (url.equals("/eidpws/base/goods/findGoods")) {
            Utils.makeEventToast(getApplicationContext(), error, true);
        } else if ("/eidpws/base/priceListDetail/findPricesClient".equals(url)) {
            ArrayList<PriceList> dataLP = DatabaseManager.getInstance().getPriceList(new String[]{customerId, goods.getId(), goods.getUnitId()});
            initPrice(dataLP);
        } else if ("/eidpws/scm/stockPart/getStock".equals(url)) {
            ((TextView) findViewById(R.id.stock_tv)).setText("");
            inventory = null;
        }
    }

    /**
     * Handles the code part pick, the serial scan results and the price list pick, each by request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_CODEPART && data != null) {
            // This local goods hides the field, so the field keeps the goods of this line; only
            // the name and id of the picked product are kept.
            GoodsUnitModel goods = (GoodsUnitModel) data.getSerializableExtra("goods");
            codePartET.setText(goods.getPartName());
            codePart = goods.getId();
        }
        // Result -2 ends scanning. The returned list replaces snList in place, which keeps the
        // adapter bound to the same list.
        if (requestCode == 200 && -2 == resultCode) {
            ArrayList<String> list = data.getStringArrayListExtra("list");
            snList.clear();
            snList.addAll(list);

            if (snList != null && snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);

            }
            scanAdapter.notifyDataSetChanged();
        } else if (requestCode == 200 && -3 == resultCode) {
            ArrayList<String> list = data.getStringArrayListExtra("list");
            snList.clear();
            snList.addAll(list);

            if (snList != null && snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);

            }
            scanAdapter.notifyDataSetChanged();
            // 连续扫描
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // 开启扫码界面
                    intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN", true);
                    intent.putExtra("list", snList);
                    startActivityForResult(intent, 200);
                }
            }, 300);

        }
        // Applies the chosen price list detail the same way as an online price reply, with the
        // default price type taken from its parent list.
        if (requestCode == CHOOSE_PRICE && data != null) {
            PriceListDetail priceListDetail = (PriceListDetail) data.getSerializableExtra("priceListDetail");
            currentPriceList = priceListDetail.getId();
            lowestPrice = priceListDetail.getLowestPrice();
            lowestPrice0 = lowestPrice;
            stardardPrice = priceListDetail.getNormalPrice();
            stardardPrice0 = stardardPrice;
            redLinePrice = Utils.getDouble(priceListDetail.getRedLinePrice());
            billPrice0 = priceListDetail.getBillPrice();
            billPrice1 = billPrice0;
            defaultPriceType = priceListDetail.getParentObj().getDefaultPriceType();
            setBillPrice();
            if (isRefund) {
                findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
            } else {
                if ("BP".equals(defaultPriceType)) {
                    if (billPrice0 != null && billPrice0.compareTo(BigDecimal.ZERO) > 0) {
                        actualPrcieET.setText(Utils.getBigDecimalToString(billPrice0));
                    }
                } else if ("NP".equals(defaultPriceType)) {
                    if (stardardPrice != null && stardardPrice.compareTo(BigDecimal.ZERO) > 0) {
                        actualPrcieET.setText(Utils.getBigDecimalToString(stardardPrice));
                    }
                } else if ("LP".equals(defaultPriceType)) {
                    if (lowestPrice != null && lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
                        actualPrcieET.setText(Utils.getBigDecimalToString(lowestPrice));
                    }
                }
                if (redLinePrice > 0) {
                    setredLinePrice();
                } else {
                    findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
                }
                ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString2(lowestPrice));
                ((TextView) findViewById(R.id.priceList_tv)).setText(priceListDetail.getParentObj().getListName());

            }
            // The chosen detail's tier rules replace the earlier ones, so later quantity changes
            // use them.
            quantityPriceStrategy = priceListDetail .getQuantityPriceStrategy();
        }
    }

    /**
     * With the viewLinePrice permission, reuses the standard price row to show the red line price
     * and relabels it, so 12.5 shows as "12.5". Without the permission the row is left as it was.
     */
    private void setredLinePrice() {
        Set<String> authResource = sp.getStringSet("authResource", new HashSet<String>());
        String auth = "OrderInquiryActivity:viewLinePrice";
        if (authResource.contains(auth)) {
            ((TextView) findViewById(R.id.stardard_price_tv)).setText("" + redLinePrice);
            ((TextView) findViewById(R.id.stardard_price)).setText(getString(R.string.redLinePrice));
            findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty; scanning starts from the scan_rl click instead.
     */
    @Override
    public void onScan(TextView tv) {

    }

    /**
     * Removing a row lowers the serial count that submit checks against the quantity.
     */
    @Override
    public void delSn_onClick(int position) {
        snList.remove(position);
        scanAdapter.notifyDataSetChanged();
    }

    /**
     * Applies quantity tier prices to the lowest, bill and standard prices and shows them. The
     * actual price field is not changed, but a new billPrice0 does change what submit sends as the
     * bill unit price.
     */
    private void setPrice() {
        if (TextUtils.isEmpty(quantityPriceStrategy) || TextUtils.isEmpty(productNumET.getText().toString()))
            return;
        if (quantityPriceStrategy.equals("null"))
            return;
        String[] productSS = quantityPriceStrategy.split(";");
        BigDecimal initialQuantity = BigDecimal.ONE;
        // Each tier whose start is at or below the quantity overwrites the prices, so the last
        // match in list order wins. With "1:x:8:9:10;10:x:7:8:9" and a quantity of 12, both tiers
        // match and the second gives lowest 7, bill 8 and standard 9.
        for (int i = 0; i < productSS.length; i++) {
            String[] strategy = productSS[i].split(":");
            if (strategy.length == 0) break;
            BigDecimal startQuantity = new BigDecimal(strategy[0]);
            if (i==0){
                initialQuantity=startQuantity;
            }
            // Tracks the smallest start quantity among the tiers.
            if (initialQuantity.compareTo(startQuantity) > 0) {
                initialQuantity = startQuantity;
            }
            if (startQuantity.compareTo(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString()))) <= 0) {
                lowestPrice = new BigDecimal( strategy[2]);
                billPrice0 = new BigDecimal(strategy[3]);
                stardardPrice = new BigDecimal( strategy[4]);
            }
        }
        // Below the smallest start, the base prices from the last price list load come back. For
        // the example above, a quantity of 0.5 restores them.
        if (initialQuantity.compareTo(new BigDecimal(Utils.getBigDecimalNoPointStart(productNumET.getText().toString()))) > 0) {
            lowestPrice = lowestPrice0;
            billPrice0 = billPrice1;
            stardardPrice = stardardPrice0;
        }
        if (isRefund) {
            findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
        } else {
            ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString(lowestPrice));
            ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
        }
    }



}
