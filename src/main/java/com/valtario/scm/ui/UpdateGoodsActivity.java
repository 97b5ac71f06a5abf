/*
 * Edits one sales order line that arrives as a SalesOrderPart extra, then returns the part to the
 * caller with result code 100 and a "type" extra of "update" or "delete". initView fills the form
 * from the part and starts server requests for stock and price-list prices. When the device is
 * offline, or when the price request fails, prices come from the local database instead. onSuccess
 * and onError store the replies in shared fields. Watchers on the price, quantity, rate and fee
 * fields feed those same BigDecimal fields into setPrice and setBillPrice, which recompute tier
 * prices, bill unit price, bill price and buyer balance. Saving runs request, which checks
 * quantity, price list and stock, and then submit, which writes the form back into the part and
 * may ask the user to confirm a price below the lowest price.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑产品的activity
 * 诸多限定和规则
 */
public class UpdateGoodsActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, ScanListenering {
    /**
     * Request code for PriceListActivity. The reply sets the price list id, the lowest price, the
     * base prices and the bill price in onActivityResult.
     */
    private static final int CHOOSE_PRICE = 400;
    private GoodsUnitModel goodsUnitModel;
    /**
     * The line being edited. submit writes the form values into this object and returns it, so
     * reads made after submit see the edited values rather than the ones the screen opened with.
     */
    private SalesOrderPart salesOrderPart;
    private EditText productNumET;
    private String statusId;
    private EditText actualPrcieET;
    private EditText voucherNoET;
    private EditText verificationCodeET;
    private EditText blNoET;
    private EditText commonValue_et;
    private EditText externalValue_et;

    private EditText codePartET;
    private EditText promotionValue_et;
    private EditText codePartPrice_et;
    private EditText priceRate_et;
    private TextView billPrice_tv;
    private TextView udfTV;
    private EditText buyerBalance_et;
    /**
     * Current unit price typed by the user. billUnitPrice is derived from it and priceRate; for
     * "book" lines setBillPrice recomputes it from the fees instead.
     */
    private BigDecimal actualPrice = BigDecimal.ZERO;
    /**
     * Line total. Outside "book", setBillPrice recomputes it only when both this field and
     * billUnitPrice are non-null, which first happens when initView loads them from the part.
     */
    private BigDecimal billPrice;
    private BigDecimal billUnitPrice;
    private BigDecimal buyerBalance;
    /**
     * Percentage taken off the actual price. A rate of 10 makes the bill unit price 90% of the
     * actual price, and a rate of 0 makes them equal.
     */
    private BigDecimal priceRate = BigDecimal.ZERO;
    private BigDecimal promotionValue = BigDecimal.ZERO;
    private BigDecimal extResourcePrice = BigDecimal.ZERO;
    private BigDecimal pubResourcePrice = BigDecimal.ZERO;
    private BigDecimal lowestPrice = BigDecimal.ZERO;//低价
    private BigDecimal stardardPrice = BigDecimal.ZERO;//标价

    /**
     * Fee values the part held when the screen opened. In "book" mode only the difference between
     * the current fees and these originals is spread over the quantity into the actual price.
     */
    private BigDecimal promotionValue0 = BigDecimal.ZERO;
    private BigDecimal extResourcePrice0 = BigDecimal.ZERO;
    private BigDecimal pubResourcePrice0 = BigDecimal.ZERO;
    /**
     * Base price-list values that setPrice falls back to when the quantity is below every tier.
     * They are filled from findPricesClient, the local database or a chosen price list.
     */
    private BigDecimal lowestPrice0 = BigDecimal.ZERO;//低价
    private BigDecimal stardardPrice0 = BigDecimal.ZERO;//标价
    /**
     * Base bill price of the price list. It is restored into billPrice0 when the quantity is below
     * the smallest tier.
     */
    private BigDecimal billPrice1 = BigDecimal.ZERO;
    /**
     * Bill unit price taken from the matching tier or from the chosen price list. When it is
     * positive, submit saves it as the part's bill unit price instead of the computed
     * billUnitPrice.
     */
    private BigDecimal billPrice0;
    private String customerId;
    private String type;
    private Boolean isRefund = false;
    // 编辑 的判断
    private Boolean isUpdate = false;
    /**
     * Stock plus in-transit quantity from the last stock reply. request compares the entered
     * quantity against this value.
     */
    private double inventoryQty = 0;
    /**
     * Raw stock reply. A null value means no stock information, and request then asks for
     * confirmation before submitting.
     */
    private String inventory = null;
    /**
     * Id of the chosen code-part product. Its display name is kept in codePartET, and submit saves
     * both.
     */
    private String codePart = "";
    private String warehouseId;
    private String warehouseTypeId;
    //是否可以添加，用于 退货中有关联订单的情况下不能添加产品
    private Boolean disableAdd = false;
    private String quantityPriceStrategy;// 阶梯价格策略
    private String currentPriceList;
    private String activity;//来自于哪个界面
    /**
     * Serial numbers shown in the list. The list is only created for goods with serial numbers
     * enabled; otherwise it stays null.
     */
    protected ArrayList<String> snList;
    protected SubListView snLV;
    protected UseGunsScanAdapter scanAdapter;

    private String setPrice = "N"; //是否配置了销售生成的订单必须使用现有价格表的价格
    private String setMustPrice = "N"; //是否配置了销售必须选择价格表

    /**
     * Request code for SelectProductActivity, which returns the code-part product.
     */
    private static final int CHOOSE_CODEPART = 300;

    private int setStockNum = -1;//-1表示显示具体的数量,0表示有货或者没货，大于0表示超过该数量显示有货


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addgood_fragment);
        // Both setting replies arrive asynchronously and overwrite setPrice and setMustPrice in
        // onSuccess. Until they arrive both flags stay "N", so the price-list rules are not
        // enforced.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting?setKey=SALES_NOT_CHANGE_PRICE_LIST");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting?setKey=NO_PRICE_LIST_NOT_SALES");
        // 设置库存显示方式 -1表示显示具体的数量,0表示有货或者没货，大于0表示超过该数量显示有货
        setStockNum = sp.getInt("setStockNum", -1);
        // Order status. initView locks editing when this value parses to 20 or more.
        statusId = getIntent().getStringExtra("statusId");

        initView();
    }


    /**
     * 初始化页面
     */
    private void initView() {
        ImageView btnBack = (ImageView) findViewById(R.id.nav_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.update_product));
        ImageView saveButton = (ImageView) findViewById(R.id.right);
        saveButton.setImageResource(R.drawable.save_btn_sel);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        findViewById(R.id.scan_rl).setOnClickListener(this);
        findViewById(R.id.add_rl).setOnClickListener(this);

        // These extras decide which rows are hidden and which checks request and submit apply, so
        // they are read before any field is filled.
        isRefund = getIntent().getBooleanExtra("isRefund", false);
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        disableAdd = getIntent().getBooleanExtra("disableAdd", false);//是否可以继续添加产品
        type = getIntent().getStringExtra("type");
        // Refund lines hide the stock, pricing and code-part rows. viewLowrice runs at the end and
        // may show the lowest-price row again.
        if (isRefund){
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

        actualPrcieET = (EditText) findViewById(R.id.actual_price_et);//实际价格
        actualPrcieET.requestFocus();
        productNumET = (EditText) findViewById(R.id.product_num_et);//商品数量

        voucherNoET = (EditText) findViewById(R.id.voucherNo_et);//机器编号
        verificationCodeET = (EditText) findViewById(R.id.verificationCode_et);//检查码
        blNoET = (EditText) findViewById(R.id.DorderNo_et);//交通单据号
        priceRate_et = (EditText) findViewById(R.id.priceRate_et);//价格调整率
        buyerBalance_et = (EditText) findViewById(R.id.buyerBalance_et);
        billPrice_tv = (TextView) findViewById(R.id.billPrice_tv);//帐单价格
        promotionValue_et = (EditText) findViewById(R.id.promotionValue_et);//终端服务价格
        externalValue_et = (EditText) findViewById(R.id.externalValue_et);//第三方服务费
        commonValue_et = (EditText) findViewById(R.id.commonValue_et);//公共资源费
        codePartPrice_et = (EditText) findViewById(R.id.codePartPrice_et);//code结算价格
        // Only "book" lines accept negative fee values. The fee watchers in setLisinner parse a
        // leading minus sign for this case.
        if ("book".equals(type)) {//可以输入负数
            promotionValue_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                    InputType.TYPE_NUMBER_FLAG_SIGNED);
            commonValue_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                    InputType.TYPE_NUMBER_FLAG_SIGNED);
            externalValue_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                    InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // The fee watchers are attached before the fields are filled, so the fee setText calls
        // further down already run setBillPrice. Outside "book", those early calls do nothing
        // because billUnitPrice and billPrice are still null.
        setLisinner();

        findViewById(R.id.codePart_rl).setOnClickListener(this);
        codePartET = (EditText) findViewById(R.id.codePart_et);//codePart结算产品
        codePartET.setOnClickListener(this);
        customerId = getIntent().getStringExtra("customerId");
        warehouseTypeId = getIntent().getStringExtra("warehouseTypeId");
        warehouseId = getIntent().getStringExtra("warehouseId");
        salesOrderPart = (SalesOrderPart) getIntent().getSerializableExtra("salesOrderPart");
        // Without a part, only the header buttons and the serial-number buttons are wired, and the
        // form stays empty.
        if (salesOrderPart == null)
            return;

        activity = getIntent().getStringExtra("from_activity");
        if (TextUtils.isEmpty(activity)){
            activity = "";
        }
        activity="";
        voucherNoET.setText(salesOrderPart.getVoucherNo() == null ? "" : salesOrderPart.getVoucherNo());
        ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getStdPrice()));
        // 退货单 退货的情况 ，产品没有添加关联
        if (isRefund) {
            findViewById(R.id.lowestPrice_tv).setVisibility(View.GONE);
        } else {
            // Lines that are not refunds show the lowest price and hide the standard-price row.
            // That row reappears only as the red-line price, when one above zero exists and
            // setredLinePrice finds the permission.
            lowestPrice = salesOrderPart.getLowestPrice();
            ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getLowestPrice()));
            findViewById(R.id.stardard_price_rl).setVisibility(View.GONE);
            if (salesOrderPart.getBaselinePrice()!=null && salesOrderPart.getBaselinePrice().compareTo(BigDecimal.ZERO)>0) {
                setredLinePrice();
            }
        }
        promotionValue_et.setText(salesOrderPart.getPromotionValue() == null ? "0.0" : Utils.getBigDecimalToString(salesOrderPart.getPromotionValue()));
        externalValue_et.setText(salesOrderPart.getExtResourcePrice() == null ? "0.0" : Utils.getBigDecimalToString(salesOrderPart.getExtResourcePrice()));
        verificationCodeET.setText(salesOrderPart.getVerificationCode() == null ? "" : salesOrderPart.getVerificationCode());
        blNoET.setText(salesOrderPart.getBlNo() == null ? "" : salesOrderPart.getBlNo());
        commonValue_et.setText(salesOrderPart.getPubResourcePrice() != null ? Utils.getBigDecimalToString(salesOrderPart.getPubResourcePrice()) : "0.0");

        // The actual-price watcher is not attached yet, so actualPrice is assigned by hand next to
        // the text. Refunds start from the stored unit price; other lines start from the standard
        // price.
        if (isRefund) {
            actualPrcieET.setText(Utils.getBigDecimalToString(salesOrderPart.getUnitPrice()));
            this.actualPrice = salesOrderPart.getUnitPrice();
        } else {
            actualPrcieET.setText(Utils.getBigDecimalToString(salesOrderPart.getStdPrice()));
            this.actualPrice = salesOrderPart.getStdPrice();
            if (salesOrderPart.getBaselinePrice()!=null && salesOrderPart.getBaselinePrice().compareTo(BigDecimal.ZERO)>0) {
                setredLinePrice();
            }
        }

        // Null fees count as zero. These originals are the baseline for the "book" fee difference
        // in setBillPrice.
        this.promotionValue0 = salesOrderPart.getPromotionValue() == null ? BigDecimal.ZERO : salesOrderPart.getPromotionValue();
        this.extResourcePrice0 = salesOrderPart.getExtResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getExtResourcePrice();
        this.pubResourcePrice0 = salesOrderPart.getPubResourcePrice() == null ? BigDecimal.ZERO : salesOrderPart.getPubResourcePrice();
        promotionValue = promotionValue0;
        extResourcePrice = extResourcePrice0;
        pubResourcePrice = pubResourcePrice0;
        // Once these two values are loaded, the non-"book" branch of setBillPrice does its work on
        // every later watcher call.
        billPrice = salesOrderPart.getBillPrice();
        billUnitPrice = salesOrderPart.getBillUnitPrice();
        billPrice_tv.setText(Utils.getBigDecimalToString(billPrice));
        this.codePart = salesOrderPart.getCodePart();
        codePartET.setText(salesOrderPart.getCodePartName());
        codePartPrice_et.setText(Utils.getBigDecimalToString(salesOrderPart.getCodePartPrice()));
        buyerBalance = salesOrderPart.getBuyerBalance();
        buyerBalance_et.setText(Utils.getBigDecimalToString(buyerBalance));
        priceRate = salesOrderPart.getPriceRate();
        priceRate_et.setText(Utils.getBigDecimalToString(priceRate));

        // The quantity is filled before its watcher exists, so opening the screen does not apply
        // tier prices.
        productNumET.setText(Utils.getBigDecimalToString(salesOrderPart.getQtyPlan()));
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);

        ((TextView) findViewById(R.id.product_name)).setText(salesOrderPart.getGoods().getPartName());
        ((TextView) findViewById(R.id.productNo_tv)).setText(salesOrderPart.getGoods().getPnModel() + "/" + salesOrderPart.getGoods().getId());

        // 退货单 退货的情况 ，产品没有添加关联
        if (!isRefund) {
            // 如果不是本地新添加的产品
            if (salesOrderPart.getIsNewAdd() != null && !salesOrderPart.getIsNewAdd()) {
                // Lines already saved on the server (isNewAdd false) send the order number, the
                // order line id and the order type with the stock request. They also load the
                // price-list base values. New local lines only ask for stock of the part in the
                // warehouse.
                String orderNo = getIntent().getStringExtra("orderNo");
                StringBuffer url = new StringBuffer(9);
                url.append("?partRecId=").append(salesOrderPart.getPartRecId())
                        .append("&warehouseId=").append(warehouseId)
                        .append("&orderNo=").append(orderNo)
                        .append("&orderPartNo=").append(salesOrderPart.getId())
                        .append("&orderType=so");
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", url.toString());
                // When the device is offline, the base prices come from the local database through
                // initPrice instead of findPricesClient.
                if (Utils.isNetworkAvailable(this)) {
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceListDetail/findPricesClient", "?partRecordIds=" + salesOrderPart.getPartRecId() + "&customerId=" + this.customerId + "&unitIds=" + salesOrderPart.getUnitId() + "&orderDate=" + Utils.getCurrentDate());
                } else {
                    initPrice(DatabaseManager.getInstance().getPriceList(new String[]{customerId, salesOrderPart.getId(), salesOrderPart.getUnitId()}));
                }
            } else {
                StringBuffer url = new StringBuffer(4);
                url.append("?partRecId=").append(salesOrderPart.getPartRecId())
                        .append("&warehouseId=").append(warehouseId);
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", url.toString());
            }
        }
        // 套装改 套装子部件不可编辑
        if (!TextUtils.isEmpty(salesOrderPart.getGoodsPackId())) {
            // Components of a pack cannot be deleted, and their quantity cannot change.
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.subtract).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.GONE);
            productNumET.setEnabled(false);
        } else {
            findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_btn).setOnClickListener(this);
        }

        // Because | binds tighter than &&, this reads as: a pack component, and canReplace not "N"
        // (an empty value passes both sides), and not a refund. Such lines show the arrow and open
        // product replacement.
        if (!TextUtils.isEmpty(salesOrderPart.getGoodsPackId()) && !"N".equals(salesOrderPart.getCanReplace()) | TextUtils.isEmpty(salesOrderPart.getCanReplace()) && !isRefund) {
            findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            findViewById(R.id.goods_rl).setOnClickListener(this);
        }
        quantityPriceStrategy = salesOrderPart.getQuantityPriceStrategy();


        // "salesPlan" locks the quantity. "book" also locks the actual price and the rate, because
        // setBillPrice derives the price from the fees. All other types get the watchers below.
        if ("salesPlan".equals(type)) {
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.subtract).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.GONE);
            productNumET.setEnabled(false);
        } else if ("book".equals(type)) {
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.subtract).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.GONE);
            productNumET.setEnabled(false);
            actualPrcieET.setEnabled(false);
            priceRate_et.setEnabled(false);
        } else {
            actualPrcieET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field keeps the previous actualPrice. Dividing by 100 always gives
                    // an exact result, so divide needs no scale. For example, rate 10 and price 50
                    // give 90/100 × 50 = 45.
                    if (!TextUtils.isEmpty(actualPrcieET.getText().toString())) {
                        actualPrcieET.setError(null);
                        actualPrice = new BigDecimal(actualPrcieET.getText().toString());
                        billUnitPrice = new BigDecimal(100).subtract(priceRate).divide(new BigDecimal(100)).multiply(actualPrice);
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

                    // A quantity change first picks tier prices in setPrice, then recalculates the
                    // totals with them.
                    if (!TextUtils.isEmpty(s.toString())) {
                        setPrice();
                        setBillPrice();
                    }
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
                    // An empty rate counts as zero, so the bill unit price then equals the actual
                    // price.
                    if (!TextUtils.isEmpty(priceRate_et.getText().toString())) {
                        priceRate = new BigDecimal(priceRate_et.getText().toString());
                    } else
                        priceRate = BigDecimal.ZERO;
                    billUnitPrice = new BigDecimal(100).subtract(priceRate).divide(new BigDecimal(100)).multiply(actualPrice);
                    setBillPrice();
                }
            });

            findViewById(R.id.priceList_rl).setOnClickListener(this);
            // The price-list id and name start from the part and are replaced by a CHOOSE_PRICE
            // reply.
            currentPriceList = salesOrderPart.getCurrentPriceList();
            ((TextView) findViewById(R.id.priceList_tv)).setText(salesOrderPart.getCurrentPriceListName());
            //出库管理开启序列号输入时，产品单据选择试用出库时，添加“扫描”按钮，批量录入序列号
            if (sp.getString("outboundSerialManage","").equals("Y") && sp.getString("warehouseTypeId","").equals(SimpleWarehouse.getSample()) && "Y".equals(salesOrderPart.getGoods().getEnableSn())) {
                // The scan button appears only when all three conditions hold: outbound serial
                // management is "Y", the saved warehouse type equals SimpleWarehouse.getSample(),
                // and the goods use serial numbers.
                findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.scan_ll).setVisibility(View.GONE);
            }

            // 添加sn码
            if ("Y".equals(salesOrderPart.getGoods().getEnableSn())) {
                // The part's existing serials are copied in so they can be edited or removed. The
                // sn_ll section becomes visible only when there is at least one serial.
                snList = new ArrayList<String>();
                snLV = (SubListView) findViewById(R.id.listview);
                //添加序列号到列表显示
                if (salesOrderPart.getSalesOrderSns() != null && salesOrderPart.getSalesOrderSns().size() > 0)
                {
                    for (SalesOrderSn soSn:salesOrderPart.getSalesOrderSns()) {
                        snList.add(soSn.getSn());
                    }
                }
                scanAdapter = new UseGunsScanAdapter(getApplicationContext(), snList, false, false, true);
                snLV.setAdapter(scanAdapter);
                scanAdapter.setScanListenering(this);
                if (snList.size()>0) {
                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(salesOrderPart.getId())) {
                }
            }

        }

        // parseInt expects a numeric status. "20" or higher locks every editable field, price-list
        // selection and deletion; "10" leaves them open.
        if (!TextUtils.isEmpty(statusId) && Integer.parseInt(statusId) >= 20) { // 单据状态不小于20时不可编辑
            findViewById(R.id.subtract).setEnabled(false);
            findViewById(R.id.add).setEnabled(false);
            findViewById(R.id.priceList_rl).setEnabled(false);
            productNumET.setEnabled(false);
            actualPrcieET.setEnabled(false);
            priceRate_et.setEnabled(false);
            promotionValue_et.setEnabled(false);
            externalValue_et.setEnabled(false);
            commonValue_et.setEnabled(false);
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
        }
        // This runs last, so the permission decides the lowest-price row even where the refund
        // block hid it earlier.
        viewLowrice();
    }

    //根据权限，判断底价是否显示
    private void viewLowrice() {
        // The permission set comes from shared preferences. An absent set counts as having no
        // permission.
        Set<String> authResource = sp.getStringSet("authResource", new HashSet<String>());
        if (authResource.contains("OrderInquiryActivity:viewLowPrice")) {
            findViewById(R.id.lowestPrice_rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lowestPrice_rl).setVisibility(View.GONE);
        }
    }

    // 监听价格
    private void setLisinner() {
        promotionValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as zero. After any change, setBillPrice runs even when the
                // value could not be parsed.
                String value = promotionValue_et.getText().toString();
                // -0.03
                if (!TextUtils.isEmpty(value)) {
                    // A value containing a minus is parsed only when it starts with "-" and has
                    // more characters: "-0.03" becomes 0 − 0.03 = −0.03. A lone "-" or a minus
                    // elsewhere keeps the previous promotionValue.
                    if (value.contains("-")) {
                        if (value.length() > 1 && value.startsWith("-")) {
                            value = value.substring(1);
                            promotionValue = BigDecimal.ZERO.subtract(new BigDecimal(value));
                        }
                    } else {
                        promotionValue = new BigDecimal(promotionValue_et.getText().toString());
                    }
                } else {
                    promotionValue = BigDecimal.ZERO;
                }
                setBillPrice();
            }
        });
        // Uses the same sign and empty-text handling as the promotion field, and feeds
        // pubResourcePrice.
        commonValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = commonValue_et.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("-")) {
                        if (value.length() > 1 && value.startsWith("-")) {
                            value = value.substring(1);
                            pubResourcePrice = BigDecimal.ZERO.subtract(new BigDecimal(value));
                        }
                    } else {
                        pubResourcePrice = new BigDecimal(value);
                    }
                } else
                    pubResourcePrice = BigDecimal.ZERO;
                setBillPrice();
            }
        });
        // Uses the same sign and empty-text handling as the promotion field, and feeds
        // extResourcePrice.
        externalValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = externalValue_et.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("-")) {
                        if (value.length() > 1 && value.startsWith("-")) {
                            value = value.substring(1);
                            extResourcePrice = BigDecimal.ZERO.subtract(new BigDecimal(value));
                        }
                    } else {
                        extResourcePrice = new BigDecimal(value);
                    }
                } else
                    extResourcePrice = BigDecimal.ZERO;
                setBillPrice();
            }
        });
    }

    //设置红线价格
    private void setredLinePrice() {
        // Requires the viewLinePrice permission. Without it, the standard-price row keeps its
        // previous visibility and label.
        Set<String> authResource = sp.getStringSet("authResource", new HashSet<String>());
        if (authResource.contains("OrderInquiryActivity:viewLinePrice")) {
            ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getBaselinePrice()));
            ((TextView) findViewById(R.id.stardard_price)).setText(getString(R.string.redLinePrice));
            findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用本地数据库查到的价格表设置最低价、标准价、帐单价和阶梯价格策略
     *
     * @param priceLists 价格列表
     */
    private void initPrice(ArrayList<PriceList> priceLists) {
        // Reads only the first entry, so the list must hold at least one. The values become the
        // base values that setPrice falls back to below the smallest tier.
        quantityPriceStrategy = priceLists.get(0).getQuantityPriceStrategy();
        lowestPrice0 = priceLists.get(0).getLowestPrice();
        stardardPrice0 = priceLists.get(0).getNormalPrice();
        billPrice1 = priceLists.get(0).getBillPrice();
    }

    /**
     * 设置帐单价格
     */
    private void setBillPrice() {
        // Worked "book" example: original fees total 0 and promotion is typed as 10 with quantity
        // 4. The fee total is 10, and 10/4 = 2.50 (two places, half-even), so a standard price of
        // 100 gives an actual price of 102.50. Rate 0 then gives a bill unit price of 102.50 and a
        // bill price of 410.00. No watcher is attached to actualPrcieET in this mode, so setting
        // its text does not loop back here.
        if ("book".equals(type)) {
            BigDecimal total = promotionValue.add(extResourcePrice).add(pubResourcePrice)
                    .subtract(promotionValue0).subtract(extResourcePrice0).subtract(pubResourcePrice0);
            actualPrice = salesOrderPart.getStdPrice().add(total.divide(new BigDecimal(productNumET.getText().toString()), 2, BigDecimal.ROUND_HALF_EVEN));//实际价格=本身价格+(3项费用总和-原始3项费用总和）/数量
            actualPrcieET.setText(Utils.getBigDecimalToString(actualPrice));//设置实际价格

            billUnitPrice = new BigDecimal(100).subtract(priceRate).divide(new BigDecimal(100)).multiply(actualPrice);
            billPrice = billUnitPrice.multiply(new BigDecimal(productNumET.getText().toString()));
            billPrice_tv.setText(Utils.getBigDecimalToString(billPrice));
        } else {
            // 有帐单价格限制时，沿用产品原有的帐单单价
            if ("Y".equals(salesOrderPart.getBillPriceLimit())) {
                // With a bill price limit, the part's stored bill unit price replaces the value
                // derived from the rate and the actual price.
                billUnitPrice = salesOrderPart.getBillUnitPrice();
            }
            // Bill price is the bill unit price times the quantity. Buyer balance is the rated
            // price times the quantity minus all three fees. For example, rate 0, actual price 50,
            // quantity 2 and fees 10, 5 and 0 give 100 − 15 = 85.
            if (!TextUtils.isEmpty(productNumET.getText().toString()) && billUnitPrice != null && billPrice != null) {
                billPrice = billUnitPrice.multiply(new BigDecimal(productNumET.getText().toString()));
                billPrice_tv.setText(Utils.getBigDecimalToString(billPrice));

                buyerBalance = (new BigDecimal(100).subtract(priceRate).divide(new BigDecimal(100))).multiply(actualPrice).multiply(new BigDecimal(productNumET.getText().toString())).subtract(promotionValue).subtract(extResourcePrice).subtract(pubResourcePrice);
                buyerBalance_et.setText(Utils.getBigDecimalToString(buyerBalance));
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // For a refund in add mode (not update) with disableAdd set, the quantity cannot
                // go above the part's planned quantity. A quantity of 5 against a planned 5 shows
                // the toast instead of incrementing.
                if (isRefund && !this.isUpdate && disableAdd && new BigDecimal(productNumET.getText().toString()).compareTo(salesOrderPart.getQtyPlan()) >= 0) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.returnNum_not_greater_orderNum), false);
                } else {
                    // The arithmetic goes through double, so "2" becomes "3.0". The quantity
                    // watcher then reruns the tier and bill prices.
                    if (!Utils.isEmpty(productNumET.getText().toString()))
                        productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString()) + 1));
                    else
                        productNumET.setText("1");
                }
                break;
            case R.id.subtract:
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    double num = Double.parseDouble(productNumET.getText().toString());
                    // Only values above 1 are decremented, so 2 becomes 1.0 and 1 stays. A value
                    // of 1.5 still becomes 0.5, which request later rejects.
                    if (num > 1)
                        productNumET.setText(Double.toString(num - 1));
                }
                break;
            case R.id.codePart_et:
            case R.id.codePart_rl:
                Intent intent = new Intent(getApplicationContext(), SelectProductActivity.class);
                startActivityForResult(intent, CHOOSE_CODEPART);
                break;
            case R.id.right:
                request();
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.scan_rl:
                // 扫描序列号
                Intent intent3 = new Intent();
                // The scanner receives the current list and replies under request code 200. Result
                // −2 replaces the list; result −3 replaces it and reopens the scanner.
                intent3.setClass(getApplicationContext(), CaptureSteptActivity.class);
                intent3.putExtra("isScanSN", true);
                intent3.putExtra("list", snList);
                startActivityForResult(intent3, 200);
                break;
            case R.id.add_rl:
                // Adds a blank row for typing a serial by hand. submit drops blank entries.
                snList.add("");
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                scanAdapter.notifyDataSetChanged();
                break;
            case R.id.delete_btn:
                // On confirmation, the caller receives the part as it was loaded, with type
                // "delete" under result code 100.
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setTitle(getString(R.string.prompt));
                builder.setMessage(getString(R.string.sure_to_delete));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent data = new Intent();
                        data.putExtra("salesOrderPart", salesOrderPart);
                        data.putExtra("type", "delete");
                        setResult(100, data);
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.goods_rl:
                Intent replaceIntent = new Intent(getApplicationContext(), ReplaceProductActivity.class);
                replaceIntent.putExtra("goodsPackId", salesOrderPart.getGoodsPackId());
                replaceIntent.putExtra("partRecId", salesOrderPart.getPartRecId());
                replaceIntent.putExtra("packDetailId", salesOrderPart.getPackDetailId());
                replaceIntent.putExtra("customerId", customerId);
                // The replacement screen uses the order date from the intent, or today's date when
                // none is given.
                if (TextUtils.isEmpty(getIntent().getStringExtra("orderDate")))
                    replaceIntent.putExtra("orderDate", Utils.getCurrentDate());
                else
                    replaceIntent.putExtra("orderDate", getIntent().getStringExtra("orderDate"));
                startActivityForResult(replaceIntent, 100);
                break;
            case R.id.priceList_rl:
                // When the SALES_NOT_CHANGE_PRICE_LIST setting returned "Y", the price list cannot
                // be changed on this screen.
                if (setPrice.equals("Y")){
                    Utils.makeEventToast(this, getString(R.string.no_updata_price), false);
                    return;
                }
                Intent intent2 = new Intent(getApplicationContext(), PriceListActivity.class);
                intent2.putExtra("buyerId", customerId);
                intent2.putExtra("partRecId", salesOrderPart.getGoods().getId());
                intent2.putExtra("unitId", salesOrderPart.getUnitId());
                intent2.putExtra("orderDate", Utils.getCurrentDate());
                startActivityForResult(intent2, CHOOSE_PRICE);
                break;
            case R.id.udf_desc_tv:
                // When the custom field text is already loaded, the click toggles its visibility.
                // Otherwise it fetches the goods and shows a progress dialog, which onSuccess or
                // onError cancels.
                if (!TextUtils.isEmpty(udfTV.getText().toString())) {
                    if (udfTV.getVisibility() == View.GONE) {
                        udfTV.setVisibility(View.VISIBLE);
                    } else {
                        udfTV.setVisibility(View.GONE);
                    }
                } else {
                    progressUtils = new ProgressUtils(this);
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goods/findGoods", "?id=" + salesOrderPart.getGoods().getId());
                }
                break;
        }
    }


    /**
     * 提交请求
     */
    private void request() {
        // The quantity must be present and at least 1. "0.5" is rejected with a toast.
        if (TextUtils.isEmpty(productNumET.getText().toString()) || Double.parseDouble(productNumET.getText().toString()) < 1) {
            // 提示
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.goods_num_no_empty), false);
            return;
        }
        // When the NO_PRICE_LIST_NOT_SALES setting returned "Y", lines that are not refunds need a
        // price-list name on screen before saving.
        if (!isRefund && setMustPrice.equals("Y")){
            // 没有价格
            if (Utils.isEmpty(((TextView) findViewById(R.id.priceList_tv)).getText().toString())){
                Utils.makeEventToast(this, getString(R.string.must_price), false);
                return;
            }
        }

        // Stock checks apply only to types other than "salesPlan" and "book". Those two types go
        // straight to submit.
        if(!"salesPlan".equals(type)&&!"book".equals(type))
        {
            // 没有库存信息
            if (!isRefund && inventory == null) {
                // Stock is unknown here, either because no reply has arrived or because a request
                // failed. Confirming the dialog submits anyway; cancelling keeps the screen open.
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(R.string.low_stocks);
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submit();                    }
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
            // 提交时判断库存与输入的数量
            if (!isRefund && customerId != null && !"90".equals(warehouseTypeId) && inventory != null && inventoryQty < Double.parseDouble(productNumET.getText().toString())) {
                // Known stock is below the quantity. This check is skipped for warehouse type "90"
                // and for lines without a customer. For example, stock 3 with quantity 5 asks for
                // confirmation.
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
                return;
            }
        }
        submit();
    }

    private void submit() {
        // An actual price is required, except for "salesPlan" and "book" lines.
        if (!"salesPlan".equals(type)&&!"book".equals(type)&&TextUtils.isEmpty(actualPrcieET.getText().toString())) {
            // 提示
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.autual_price_no_empty), false);
            return;
        }
        // The part is changed here, before the lowest-price confirmation. A cancelled dialog
        // leaves these values in salesOrderPart, although no result is sent.
        salesOrderPart.setQtyPlan(new BigDecimal(productNumET.getText().toString()));
        salesOrderPart.setRemark("");
        salesOrderPart.setVoucherNo(voucherNoET.getText().toString());
        salesOrderPart.setVerificationCode(verificationCodeET.getText().toString());
        salesOrderPart.setBlNo(blNoET.getText().toString());
        // Refunds store the actual price as the unit price only. Other lines store it as the
        // standard price, use the bill unit price as the unit price, and record the price list.
        if (isRefund) {
            salesOrderPart.setUnitPrice(actualPrice);
        } else {
            salesOrderPart.setStdPrice(actualPrice);
            salesOrderPart.setUnitPrice(billUnitPrice);//帐单单价
            salesOrderPart.setCurrentPriceList(currentPriceList);
            salesOrderPart.setCurrentPriceListName(((TextView) findViewById(R.id.priceList_tv)).getText().toString());
        }
        salesOrderPart.setPromotionValue(promotionValue);
        salesOrderPart.setExtResourcePrice(extResourcePrice);
        salesOrderPart.setPubResourcePrice(pubResourcePrice);
        // A positive tier or price-list bill price wins; otherwise the computed bill unit price is
        // stored.
        if (billPrice0 != null && billPrice0.compareTo(BigDecimal.ZERO) > 0)
            salesOrderPart.setBillUnitPrice(billPrice0);
        else
            salesOrderPart.setBillUnitPrice(billUnitPrice);
        salesOrderPart.setBillPrice(billPrice);
        salesOrderPart.setBuyerBalance(buyerBalance);
        salesOrderPart.setPriceRate(priceRate);
        // The code-part price is overwritten only when its field is not empty.
        if (!Utils.isEmpty(codePartPrice_et.getText().toString()))
            salesOrderPart.setCodePartPrice(new BigDecimal(codePartPrice_et.getText().toString()));
        salesOrderPart.setCodePart(codePart);
        salesOrderPart.setCodePartName(codePartET.getText().toString());
        List<SalesOrderSn> salesOrderSns = new ArrayList<>();
        // The serial list is rebuilt from the entries that are not blank, and only when snList has
        // items. An empty or absent list leaves the part's serials as they were.
        if (snList!=null && snList.size() > 0) {
            for (String sn : snList) {
                if (!Utils.isEmpty(sn)) {
                    SalesOrderSn salesOrderSn = new SalesOrderSn();
                    salesOrderSn.setSn(sn);
                    salesOrderSns.add(salesOrderSn);
                }
            }
            salesOrderPart.setSalesOrderSns(salesOrderSns);
        }

        // 计划销售和预定单无需此验证。
        if("salesPlan".equals(type)||"book".equals(type)){
            // "salesPlan" and "book" lines return without the lowest-price check.
            Intent data = new Intent();
            data.putExtra("salesOrderPart", salesOrderPart);
            data.putExtra("type", "update");
            setResult(100, data);
            finish();
        }else {
            // 低于最低价格
            if (!isRefund && customerId != null && !"90".equals(warehouseTypeId) && lowestPrice != null && new BigDecimal(actualPrcieET.getText().toString()).compareTo(lowestPrice) < 0) {
                // An actual price below the lowest price asks for confirmation, for example 45
                // against a lowest price of 50. This applies only to lines that are not refunds,
                // have a customer, and are not in warehouse type "90".
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(R.string.low_price);
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent data = new Intent();
                        data.putExtra("salesOrderPart", salesOrderPart);
                        data.putExtra("type", "update");
                        setResult(100, data);
                        finish();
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
                Intent data = new Intent();
                data.putExtra("salesOrderPart", salesOrderPart);
                data.putExtra("type", "update");
                setResult(100, data);
                finish();
            }
        }
    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        // Any reply closes the progress dialog, if one is showing.
        if (progressUtils != null) progressUtils.cancel();
        if (requestUrl.equals("/eidpws/base/goods/findGoods")) {
            JSONObject jsonObject = new JSONObject(result.toString());
            // The key is detected by searching the raw JSON text for "udf6".
            if (jsonObject.toString().contains("udf6")) {
                String goodsUdf = jsonObject.getString("udf6");
                udfTV.setVisibility(View.VISIBLE);
                udfTV.setText(goodsUdf);
            } else {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.no_udf6), true);
            }
        } else if (requestUrl.equals("/eidpws/scm/stockPart/getStock")) {
            // A null stock reply shows the generic stock label and marks stock as unknown for
            // request.
            if (result == null) {
                ((TextView) findViewById(R.id.stock_tv)).setText(getString(R.string.stock));
                inventory = null;
            } else {
                inventory = result.toString();
                JSONObject object = new JSONObject(result.toString());
                // inventoryQty is replaced only when qtyStock is present, and qtyTransit is added
                // on top. For example, stock 8 and transit 2 give 10.
                if (object.has("qtyStock") && !Utils.isEmpty(object.getString("qtyStock"))) {
                    double qtyStock = object.getDouble("qtyStock");
                    inventoryQty = qtyStock;
                }

                if (object.has("qtyTransit") && !Utils.isEmpty(object.getString("qtyTransit"))) {
                    double qtyTransit = object.getDouble("qtyTransit");
                    inventoryQty = inventoryQty + qtyTransit;
                }
                // Formats the label according to the setStockNum setting.
                setStockNum();
            }

        } else if ("/eidpws/base/priceListDetail/findPricesClient".equals(requestUrl)) {
            // The keys are prefixed with the partRecId. The values become the base values used by
            // setPrice, and missing keys keep their previous values.
            JSONObject object = new JSONObject(result.toString());
            if (object.has(salesOrderPart.getPartRecId() + "_lowestPrice")) {
                lowestPrice0 = new BigDecimal(object.getString(salesOrderPart.getPartRecId() + "_lowestPrice"));
            }
            if (object.has(salesOrderPart.getPartRecId() + "_normalPrice")) {
                stardardPrice0 = new BigDecimal(object.getString(salesOrderPart.getPartRecId() + "_normalPrice"));
            }
            if (object.has(salesOrderPart.getPartRecId() + "_billPrice")) {
                billPrice1 = new BigDecimal(object.getString(salesOrderPart.getPartRecId() + "_billPrice"));
            }
            if (object.has(salesOrderPart.getPartRecId() + "_QuantityPriceStrategy")) {
                quantityPriceStrategy = object.getString(salesOrderPart.getPartRecId() + "_QuantityPriceStrategy");
            }
        }

        if ("/eidpws/scm/salesOrderPart/".equals(requestUrl)) {
            //序列号修改 变为数组
            final JSONArray arr = new JSONArray(result.toString());
            int len = arr.length();
            for (int i = 0; i < len; i++) {

                // The reply is a JSON array of serial strings. Entries already in snList are
                // skipped, so merging adds no duplicates.
                if (!this.snList.contains(arr.getString(i))) {
                    snList.add(arr.getString(i));
                }
            }

            if (snList != null && snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            }
            scanAdapter.notifyDataSetChanged();
        }
        // The raw reply is stored as a flag. Later checks compare it with "Y".
        if ("/eidpws/system/auth/findSystemSetting?setKey=SALES_NOT_CHANGE_PRICE_LIST".equals(requestUrl)){
            setPrice = result.toString();
        }
        if ("/eidpws/system/auth/findSystemSetting?setKey=NO_PRICE_LIST_NOT_SALES".equals(requestUrl)){
            setMustPrice = result.toString();
        }
    }

    /**
     * 设置库存值显示 -1表示显示具体的数量,0表示有货或者没货，大于0表示超过该数量显示有货
     */
    private void setStockNum() {
        // A value of −1 shows the number. With threshold 0, any positive stock shows "有货" and none
        // shows "无货". With threshold 10, stock 25 shows "有货" and stock 7 shows "7.0". Other
        // negative values leave the label untouched.
        if (setStockNum == -1) {
            ((TextView) findViewById(R.id.stock_tv)).setText(String.valueOf(inventoryQty));
        } else if (setStockNum == 0) {
            if (inventoryQty > 0) {
                ((TextView) findViewById(R.id.stock_tv)).setText("有货");
            } else {
                ((TextView) findViewById(R.id.stock_tv)).setText("无货");
            }
        } else if (setStockNum > 0) {
            if (inventoryQty > 0 && inventoryQty > setStockNum) {
                ((TextView) findViewById(R.id.stock_tv)).setText("有货");
            } else {
                ((TextView) findViewById(R.id.stock_tv)).setText(String.valueOf(inventoryQty));
            }
        }

    }

    @Override
    public void onError(String requestUrl, int statusCode, String error) {
        // Any failed request, including the setting and goods requests, clears the stock label and
        // marks stock as unknown.
        if (progressUtils != null) progressUtils.cancel();
        ((TextView) findViewById(R.id.stock_tv)).setText("");
        inventory = null;

        // The price fallback reads the local price list for the customer, the line id and the
        // unit.
        if ("/eidpws/base/priceListDetail/findPricesClient".equals(requestUrl))
            initPrice(DatabaseManager.getInstance().getPriceList(new String[]{customerId, salesOrderPart.getId(), salesOrderPart.getUnitId()}));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 600 from ReplaceProductActivity. The part switches to the chosen product and its
        // standard and lowest prices. Setting the actual-price text runs its watcher where one is
        // attached, and updateGoods refetches stock for the new product.
        if (requestCode == 100 && resultCode == 600) {// 替换套装产品返回
            if (data != null) {
                goodsUnitModel = (GoodsUnitModel) data.getSerializableExtra("goods");
                Goods goods = new Goods();
                goods.setId(goodsUnitModel.getId());
                goods.setPartName(goodsUnitModel.getPartName());
                goods.setUnitId(goodsUnitModel.getUnitId());
                goods.setGoodsTypeName(goodsUnitModel.getGoodsTypeName());
                goods.setUnitName(goodsUnitModel.getUnitName());
                salesOrderPart.setPartRecId(goodsUnitModel.getId());
                salesOrderPart.setGoods(goods);
                salesOrderPart.setStdPrice(goodsUnitModel.getNormalPrice());
                salesOrderPart.setLowestPrice(goodsUnitModel.getLowestPrice());
                lowestPrice = goodsUnitModel.getLowestPrice();
                ((TextView) findViewById(R.id.product_name)).setText(salesOrderPart.getGoods().getPartName());
                ((TextView) findViewById(R.id.productNo_tv)).setText(salesOrderPart.getGoods().getId());
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getStdPrice()));
                ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getLowestPrice()));
                actualPrcieET.setText(salesOrderPart.getStdPrice() == null ? "" : ("" + Utils.getBigDecimalToString(salesOrderPart.getStdPrice())));
                updateGoods();
            }
        }
        // Any reply with data sets the code-part product; the result code is not checked.
        if (requestCode == CHOOSE_CODEPART && data != null) {
            GoodsUnitModel goodsModel = (GoodsUnitModel) data.getSerializableExtra("goods");
            codePartET.setText(goodsModel.getPartName());
            codePart = goodsModel.getId();
        }
        if (requestCode == 200 && -2 == resultCode) {
            // 获取sn码
            ArrayList<String> sns = data.getStringArrayListExtra("list");
            // Result −2 replaces the serial list with the scanner's list.
            snList.clear();
            snList.addAll(sns);
            if (snList != null && snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            }
            scanAdapter.notifyDataSetChanged();

        } else if (requestCode == 200 && -3 == resultCode) {
            // 自动跳转扫码获得sn码
            ArrayList<String> sns = data.getStringArrayListExtra("list");
            // Result −3 also replaces the list and then reopens the scanner after 300 ms. Scanning
            // continues until the scanner returns another result code.
            snList.clear();
            snList.addAll(sns);
            if (snList != null && snList.size() > 0) {
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            }
            scanAdapter.notifyDataSetChanged();

            //300毫秒后跳转到扫码界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN", true);
                    intent.putExtra("list", snList);
                    startActivityForResult(intent, 200);
                }
            }, 300);
        }

        // A chosen price list sets the lowest price and the base values, and sets both billPrice0
        // and billPrice1 to its bill price. A later quantity change can override these through
        // setPrice tiers.
        if (requestCode == CHOOSE_PRICE && data != null) {
            PriceListDetail priceListDetail = (PriceListDetail) data.getSerializableExtra("priceListDetail");
            currentPriceList = priceListDetail.getId();
            lowestPrice = priceListDetail.getLowestPrice();
            lowestPrice0 = lowestPrice;
            salesOrderPart.setLowestPrice(priceListDetail.getLowestPrice());
            stardardPrice0 = priceListDetail.getNormalPrice();
            salesOrderPart.setBaselinePrice(priceListDetail.getRedLinePrice());
            billPrice0 = priceListDetail.getBillPrice();
            billPrice1 = billPrice0;
            setBillPrice();
            if (isRefund) {
                findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(priceListDetail.getNormalPrice()));
            } else {
                // A red-line price above zero replaces the standard-price row when the user has
                // the permission.
                if (priceListDetail.getRedLinePrice().compareTo(BigDecimal.ZERO) > 0) {
                    setredLinePrice();
                }
                ((TextView) findViewById(R.id.lowestPrice_tv)).setText(lowestPrice + "");
                ((TextView) findViewById(R.id.priceList_tv)).setText(priceListDetail.getParentObj().getListName());
            }
            quantityPriceStrategy = priceListDetail.getQuantityPriceStrategy();
            salesOrderPart.setQuantityPriceStrategy(quantityPriceStrategy);
        }
    }

    /**
     * 更新产品
     */
    private void updateGoods() {
        // 退货单 退货的情况 ，产品没有添加关联
        if (!isRefund) {
            // 如果不是本地新添加的产品
            if (salesOrderPart.getIsNewAdd() != null && !salesOrderPart.getIsNewAdd()) {
                // Sends the same stock request as initView for the current part, without reloading
                // prices.
                String orderNo = getIntent().getStringExtra("orderNo");
                StringBuffer url = new StringBuffer(9);
                url.append("?partRecId=").append(salesOrderPart.getPartRecId())
                        .append("&warehouseId=").append(warehouseId)
                        .append("&orderNo=").append(orderNo)
                        .append("&orderPartNo=").append(salesOrderPart.getId())
                        .append("&orderType=so");
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", url.toString());
            } else {
                StringBuffer url = new StringBuffer(4);
                url.append("?partRecId=").append(salesOrderPart.getPartRecId())
                        .append("&warehouseId=").append(warehouseId);
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", url.toString());
            }

        }
    }


    @Override
    public void delSn_onClick(int pos) {
        // pos is the adapter position of the row whose delete control was tapped.
        snList.remove(pos);
        scanAdapter.notifyDataSetChanged();
    }

    /**
     * 根据输入的数量查询价格表的阶梯价
     */
    private void setPrice() {

        // An empty or literal "null" strategy, or an empty quantity, leaves all prices unchanged.
        if (!TextUtils.isEmpty(quantityPriceStrategy) && !"null".equals(quantityPriceStrategy) && !TextUtils.isEmpty(productNumET.getText().toString())) {

            // Entries are separated by ";" and fields by ":". Field 0 is the threshold quantity,
            // field 2 the lowest price, field 3 the bill price and field 4 the standard price.
            String[] strategy = quantityPriceStrategy.split(";");

            BigDecimal qty = BigDecimal.ONE;

            for (int i = 0; i < strategy.length; i++) {
                String[] prices = strategy[i].split(":");

                if (prices.length == 0) {
                    break;
                }

                BigDecimal cqty = new BigDecimal(prices[0]);

                // 第一个元素保存
                if (i == 0) {
                    // qty ends up as the smallest threshold across all entries. It is used below
                    // to detect quantities under every tier.
                    qty = cqty;
                }
                // 取一个最小值为默认值
                if (qty.compareTo(cqty) > 0) {

                    qty = cqty;
                }

                // 当输入的数量大于等于集合内的，取最后一个大于等于的值
                if (cqty.compareTo(new BigDecimal(productNumET.getText().toString())) <= 0) {
                    // Every threshold at or below the quantity overwrites the prices, so the last
                    // matching entry in string order wins. For example, with entries for
                    // thresholds 1 then 5 and quantity 6, the threshold-5 entry sets the prices.
                    lowestPrice = new BigDecimal(prices[2]);
                    billPrice0 = new BigDecimal(prices[3]);
                    stardardPrice = new BigDecimal(prices[4]);
                }

            }

            // 如果输入的数量小于集合最小的值，取最初的值
            if (qty.compareTo(new BigDecimal(productNumET.getText().toString())) > 0) {
                // The quantity is below the smallest threshold, for example 0.5 with a smallest
                // threshold of 1, so the price-list base values are restored.
                lowestPrice = lowestPrice0;
                billPrice0 = billPrice1;
                stardardPrice = stardardPrice0;
            }
            // Refund lines show the tier standard price in the standard-price row. Other lines
            // update both the lowest-price and standard-price labels.
            if (isRefund) {
                findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
            } else {
                ((TextView) findViewById(R.id.lowestPrice_tv)).setText(Utils.getBigDecimalToString(lowestPrice));
                ((TextView) findViewById(R.id.stardard_price_tv)).setText(Utils.getBigDecimalToString(stardardPrice));
            }
        }

    }

    @Override
    public void onScan(TextView partNo) {

    }


}
