/*
 * Creates a new sales order prefilled from an existing order and its lines, which arrive as the
 * intent extras "salesOrder" and "salesOrderParts". initView copies the header values into fields
 * and views, resets per-line values so the lines count as new, and starts lookups whose answers
 * reach onSuccess and fill the picker lists for order types, accounts and receive types, plus the
 * date-change setting. Each picker started from onClick or a list callback returns through
 * onActivityResult, keyed by its request code, and updates the shared fields. Saving runs
 * request(), which checks the input, builds a fresh SalesOrder, uploads pending local pictures
 * first and posts the order only once every upload is confirmed. onError handles server
 * confirmation prompts by posting again with isCheck or voucherNoIsCheck set, and offers an
 * encrypted local save for the no-network case.
 */
package com.valtario.scm.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售上报
 */
public class CopySalesOrderActivty extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ImageGridAdapter.IOnItemClick, ProductListViewAdapter.IOnProductClick {

    /**
     * 填写零售客户请求码
     */
    private static final int CUSTOMER_REQUESTCODE = 120;
    /**
     * 选择业务员请求码
     */
    private static final int EMP_REQUESTCODE = 400;
    /**
     * 选择所属组织请求码
     */
    private static final int ORG_REQUESTCODE = 500;
    /**
     * 选择仓库请求码
     */
    private static final int WAREHOUSE_REQUESTCODE = 300;
    /**
     * 选择中转仓请求码
     */
    private static final int TRANSITWAREHOUSE_REQUESTCODE = 350;
    /**
     * 添加商品请求码
     */
    private static final int ADDGOODS_REQUESTCODE = 200;

    /**
     * 图片请求码
     */
    private static final int SELECTPHOTO_REQUESTCODE = 600;
    /**
     * 收款方式请求码
     */
    private static final int PAYMENT_REQUESTCODE = 100;

    /**
     * 购货区域返回码
     */
    private static final int AREA_REQUESTCODE = 700;
    /**
     * 更改商品返回码
     */
    private static final int UPDATEGOOD_REQUESTCODE = 800;
    /**
     * 配送方式返回码
     */
    private static final int DELIVERY_REQUESTCODE = 710;
    /**
     * 商品套餐请求码
     */
    private static final int GOODSPACK_REQUESTCODE = 150;
    /**
     * 更改商品套餐返回码
     */
    private static final int UPDATE_GOODSPACK_REQUESTCODE = 750;
    /**
     * 订单类型返回码
     */
    private static final int ORDER_TYPE = 140;
    /**
     * 账户返回码
     */
    private static final int ACCOUNT_REQUEST = 550;
    /**
     * Shows the chosen account name. The submitted id is kept separately in accountId.
     */
    private EditText account_et;
    /**
     * Account id, taken from the copied order and then from the account picker. Choosing the blank
     * first entry of accountList sets it to an empty string. It is required only when a positive
     * advance amount is entered, and a non-empty value makes the collect balance show the full
     * buyer balance.
     */
    private String accountId;
    /**
     * Account choices built in onSuccess from the findAccount response, with a blank entry first
     * so the user can clear the account. It stays null until that response arrives, and it is
     * passed to SelectActivity as it is at that moment.
     */
    private ArrayList<HashMap<String, String>> accountList;
    /**
     * Request code for the receiver address screen. Its result sets the name, phone, tel and
     * address and shows the receiver rows.
     */
    private static final int ADDRESS_REQUEST = 180;
    /**
     * Starts as the order copied from the intent. request() replaces it with a new SalesOrder
     * built from the screen, and that new object is what dataUpload, the confirmation retries in
     * onError and insertData serialize. Later reads of its order date or warehouse id see the new
     * object.
     */
    private SalesOrder salesOrder;

    private EditText customerNameET;
    /**
     * Buyer id sent with the order and passed to the goods, goods-pack and update screens. It
     * comes from the copied order until the customer picker returns.
     */
    private String customerId;
    private TextView assistantET;
    private String assistant1;//业务员名称
    private String assistantId;//业务员代码
    private String assistantRecId;//业务员id
    private String orgId;//组织代码
    private String orgName;//组织名称
    /**
     * Order date field. It defaults to today and accepts a date picker only when the
     * SALES_ALLOW_CHANGE_DATE setting allows it.
     */
    private EditText salesDateET;
    private EditText orderType_et;
    /**
     * Order type id submitted with the order. The ids "50" and "30" show the transit warehouse
     * row, and "50" also makes a transit warehouse required on save.
     */
    private String orderTypeId;
    private TextView warehouseET;
    /**
     * Warehouse id of the order. It must not be null when request() runs, because request() calls
     * equals on it.
     */
    private String warehouseId;//仓库id
    private String warehouseName;
    private TextView salesDepartET;
    /**
     * Required arrival date. It is cleared and disabled when dispatch scheduling is checked or the
     * delivery type is "N", and reset to tomorrow otherwise.
     */
    private EditText contractDateET;
    private EditText marketActv;
    private EditText paymentTypeET;
    private CheckBox needInstallCB;
    private CheckBox subscribeDispatchCB;
    private EditText amountReceivableET;
    /**
     * Receive type id, taken from the copied order or the payment picker. It is required only when
     * a positive advance amount is entered.
     */
    private String paymentType;

    private GridView gridView;
    /**
     * Path of a single photo returned with result code 0 from the photo screen.
     */
    private String picPath = null;
    private ImageGridAdapter imgAdapter;
    /**
     * The "add picture" tile, with type and url both set to "addPicture". It sits at the end of
     * pathLists while fewer than five pictures are shown. request() skips it, and imgClick opens
     * the photo picker when it is tapped.
     */
    private HashMap<String, String> addMap;
    /**
     * Pictures still waiting for upload, keyed by file name with the local path as value. An entry
     * is removed when the upload response confirms it or the picture is deleted. A non-empty map
     * makes request() upload before posting.
     */
    private HashMap<String, String> imageHp = new HashMap<>();
    /**
     * Picture tiles in grid order. Each entry holds "type" ("local", "addPicture" or another value
     * for remote pictures) and "url". The grid position decides which of photo1 to photo5 a
     * picture fills.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    private TextView priceSumTv;
    private SubListView listView;
    private ProductListViewAdapter adapter;
    /**
     * Order lines shared with the product adapter. Changes made here appear in the list after
     * notifyDataSetChanged, and the same list is attached to the order on save.
     */
    private ArrayList<SalesOrderPart> salesOrderParts;
    /**
     * Progress dialog. request() creates a new one, and every onSuccess or onError call cancels
     * the current one.
     */
    public ProgressUtils progressUtils;
    private TextView areaET;
    /**
     * Order type choices from the SALES_ORDER bill type lookup. This list has no blank entry and
     * is null until the response arrives.
     */
    private ArrayList<HashMap<String, String>> itemList;
    private TextView receiptNameTV;
    private TextView receiptPhoneTV;
    /**
     * Receiver tel kept apart from the phone number. The phone view shows "phone/tel" only when
     * this is not empty.
     */
    private String receiverTel;
    /**
     * Receiver phone that is submitted. The copied order, the customer picker and the address
     * screen set it.
     */
    private String receiptPhone;
    private TextView receiptAddressTV;
    /**
     * Receiver address that is submitted. It keeps the raw text with its commas, while
     * receiptAddressTV shows it with the commas removed.
     */
    private String receiptAddress;
    private EditText deliveryType_et;
    /**
     * Delivery type id. The value "N" removes the receiver checks in request() and disables
     * dispatch scheduling.
     */
    private String deliveryType;
    /**
     * Transit warehouse id. Choosing an order type other than "50" or "30" resets it to an empty
     * string.
     */
    private String transitWarehouseId;
    /**
     * Delivery type choices built from two resource arrays by index.
     */
    private ArrayList<HashMap<String, String>> deliveryTypeList;
    /**
     * Receive type choices from the FINANCE_RECEIVE lookup, with a blank entry first.
     */
    private ArrayList<HashMap<String, String>> receiveTypeList;
    /**
     * Receive area choices read from the local RegionArea_tab table. Each entry uses the area name
     * as both id and name.
     */
    private ArrayList<HashMap<String, String>> areaNameList;
    private EditText advanceReceiveValue_et;
    /**
     * Shows the chosen transit warehouse name. The name is submitted from this view's text.
     */
    private EditText transitWarehouseET;
    /**
     * 用户确认提示后置为1，随提交参数isCheck发送
     */
    private int isCheck = 0;
    /**
     * Set to 1 after the user confirms the server's error 10000 prompt. It is sent as
     * voucherNoIsCheck on this and every later create request from this screen.
     */
    private int voucherNoIsCheck = 0;
    /**
     * 可选仓库列表
     */
    private ArrayList<SimpleWarehouse> simpleWarehouses = new ArrayList<SimpleWarehouse>();
    /**
     * Index of the last product row or picture acted on. The list item click, updateClick and
     * deleteImgClick all write it, and the update and delete handlers in onActivityResult and
     * deleteImgClick read it.
     */
    private int pos;
    /**
     * 允许修改当前日期 Y允许 N不允许
     */
    private String allowModifyDate = "Y";

    /**
     * Creates the progress dialog before initView, so that it already exists when the lookups
     * started in initView answer and onSuccess cancels it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_report_update_activity);
        progressUtils = new ProgressUtils(this);
        initView();
    }

    /**
     * Fills the screen from the copied order, resets the lines to new ones and starts the lookups.
     * salesOrder must be present in the intent, because its fields are read with no null check.
     */
    private void initView() {
        // Scrolls to the top when the screen opens.
        ScrollView sv = (ScrollView) findViewById(R.id.sv);
        sv.smoothScrollTo(0, 0);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.copy_order));
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setImageResource(R.drawable.save_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        // The order and lines come from the intent. The lines may be missing and are replaced by
        // an empty list below, but the order may not.
        salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
        salesOrderParts = (ArrayList<SalesOrderPart>) getIntent().getSerializableExtra("salesOrderParts");
        salesDateET = (EditText) findViewById(R.id.sales_date_et);
        salesDateET.setOnClickListener(this);
        // A copy always starts with today as the sales date, not the copied order's date.
        salesDateET.setText(Utils.getCurrentDate());
        // Loads the order types. The answer fills itemList in onSuccess.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/SALES_ORDER/find");
        orderType_et = (EditText) findViewById(R.id.orderType_et);
        orderType_et.setOnClickListener(this);
        orderType_et.setText(salesOrder.getOrderType());
        orderTypeId = salesOrder.getOrderTypeId();
        findViewById(R.id.orderType_rl).setOnClickListener(this);
        customerNameET = (EditText) findViewById(R.id.customerName_et);
        customerNameET.setText(salesOrder.getBuyerName());
        customerId = salesOrder.getBuyerId();
        customerNameET.setOnClickListener(this);
        assistant1 = salesOrder.getAssistant1();
        assistantId = salesOrder.getAssistantId();
        assistantRecId = salesOrder.getAssistantRecId();
        orgId = salesOrder.getOrgId();
        orgName = salesOrder.getOrgName();
        assistantET = (TextView) findViewById(R.id.assistant_et);
        assistantET.setText(salesOrder.getAssistant1());
        assistantET.setOnClickListener(this);
        salesDepartET = (TextView) findViewById(R.id.dept_et);
        salesDepartET.setText(orgName);
        salesDepartET.setOnClickListener(this);
        contractDateET = (EditText) findViewById(R.id.contract_date_et);
        // The copied arrival date is shown as yyyy-MM-dd. A date picker is attached to this field
        // further down.
        contractDateET.setText(Utils.getDate(salesOrder.getRequireArriveDate(), "yyyy-MM-dd"));
        receiptNameTV = (TextView) findViewById(R.id.receipt_contact_tv);
        receiptPhoneTV = (TextView) findViewById(R.id.receipt_phone_tv);
        receiptAddressTV = (TextView) findViewById(R.id.receipt_address_tv);
        receiverTel = salesOrder.getReceiverTel();
        receiptPhone = salesOrder.getReceiverPhone();
        // With no receiver name, phone or address, the filled receiver rows are hidden and only
        // the add-receiver row is shown.
        if (TextUtils.isEmpty(salesOrder.getReceiverName()) && TextUtils.isEmpty(salesOrder.getReceiverPhone()) && TextUtils.isEmpty(salesOrder.getReceiverAddress())) {//当收货人信息为空
            findViewById(R.id.receipt_info_rl).setVisibility(View.GONE);
            findViewById(R.id.address_rl).setVisibility(View.GONE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.VISIBLE);
        } else {
            receiptNameTV.setText(salesOrder.getReceiverName());
            // Shows the phone alone when there is no tel, and "phone/tel" otherwise. For example,
            // phone 5551 with tel 020 shows "5551/020".
            receiptPhoneTV.setText(Utils.isEmpty(receiverTel) ? receiptPhone : receiptPhone + "/" + receiverTel);
            // Commas are removed only for display. receiptAddress keeps the original text for
            // submission.
            receiptAddressTV.setText(salesOrder.getReceiverAddress() != null ? salesOrder.getReceiverAddress().replace(",", "") : "");
            receiptAddress = salesOrder.getReceiverAddress();
        }
        findViewById(R.id.receipt_info_ll).setOnClickListener(this);
        areaET = (TextView) findViewById(R.id.delivery_area_et);
        areaET.setText(salesOrder.getReceiveArea());
        areaET.setOnClickListener(this);
        needInstallCB = (CheckBox) findViewById(R.id.needInstall_cb);
        if ("Y".equals(salesOrder.getNeedInstall())) {
            needInstallCB.setChecked(true);
        } else {
            needInstallCB.setChecked(false);
        }
        marketActv = (EditText) findViewById(R.id.market_et);
        areaNameList = new ArrayList<HashMap<String, String>>();
        // Area choices are read only when the local table exists. Otherwise areaNameList stays
        // empty.
        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
            List<String> areaNames = DatabaseManager.getInstance().findAllReceiveArea();
            for (String areaName : areaNames) {
                HashMap<String, String> areaHasp = new HashMap<String, String>();
                areaHasp.put("id", areaName);
                areaHasp.put("name", areaName);
                areaNameList.add(areaHasp);
            }
        }
        amountReceivableET = (EditText) findViewById(R.id.amount_receivable_et);
        // The freight field is filled only when the copied order has a freight value.
        if (salesOrder.getFreight() != null) {
            amountReceivableET.setText(Utils.getBigDecimalToString(salesOrder.getFreight()));
        }
        new DatePickDialogUtil(CopySalesOrderActivty.this, contractDateET);
        warehouseET = (TextView) findViewById(R.id.warehouse_et);
        // Reads the allowed warehouses from the stored JSON. If parsing throws, the initial empty
        // list stays. If the parsed object returns no list, simpleWarehouses becomes null and the
        // warehouse click shows an error.
        try {
            String warehouses = sp.getString("warehouses", "");
            ClientEmp simpleClientEmp = FastJsonUtils.getSingleBean(warehouses, ClientEmp.class);
            simpleWarehouses = (ArrayList<SimpleWarehouse>) simpleClientEmp.getWarehouses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        warehouseId = salesOrder.getWarehouseId();
        warehouseName = salesOrder.getWarehouseName();
        warehouseET.setText(warehouseName);
        warehouseET.setOnClickListener(this);
        // The picture grid starts with only the add tile. Pictures from the copied order are not
        // loaded, and all photo fields are set again on save.
        gridView = (GridView) findViewById(R.id.allPic);
        addMap = new HashMap<String, String>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");
        // pathLists is empty here, so the add tile is always added.
        if (pathLists.size() < 5) {
            pathLists.add(addMap);
        }
        imgAdapter = new ImageGridAdapter(this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
        imgAdapter.notifyDataSetChanged();
        // No lines in the intent gives an empty list, so the loops and the adapter below have a
        // list to work on.
        if (salesOrderParts == null) {
            salesOrderParts = new ArrayList<SalesOrderPart>();
        }
        // Each copied line loses its id and its promotion, resource, voucher, bill and
        // verification values, so it is posted as a new line. Its buyer balance is reset to its
        // bill price and its close flag to "N".
        for (SalesOrderPart salesOrderPart : salesOrderParts) {
            salesOrderPart.setId(null);
            salesOrderPart.setPromotionValue(BigDecimal.ZERO);
            salesOrderPart.setPubResourcePrice(BigDecimal.ZERO);
            salesOrderPart.setExtResourcePrice(BigDecimal.ZERO);
            salesOrderPart.setVoucherNo("");
            salesOrderPart.setBlNo("");
            salesOrderPart.setVerificationCode("");
            salesOrderPart.setBuyerBalance(salesOrderPart.getBillPrice());
            salesOrderPart.setCloseFlag("N");
        }
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        listView = (SubListView) findViewById(R.id.list);
        // The adapter shares salesOrderParts, so adding, replacing or removing lines here shows
        // after notifyDataSetChanged.
        adapter = new ProductListViewAdapter(getApplicationContext(), salesOrderParts, true, this, "salesOrder");
        // With lines present, the total is shown. With none, the goods section is hidden.
        if (salesOrderParts != null && salesOrderParts.size() > 0) {
            getPriceSum();
        } else {
            findViewById(R.id.goods_ll).setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        // A tap on a row opens the single-goods editor only for lines that have no goods pack id.
        // Pack lines are edited through updateClick. The tapped index is stored in pos so the
        // result handler knows which line to change.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                if (TextUtils.isEmpty(salesOrderParts.get(position).getGoodsPackId())) {
                    Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("warehouseId", warehouseId);
                    intent.putExtra("salesOrderPart", (Serializable) salesOrderParts.get(position));
                    // orderNo and orderDate are read from salesOrder, which is the copied order
                    // until request() replaces it.
                    intent.putExtra("orderNo", salesOrder.getId());
                    intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
                    startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
                }
            }
        });
        findViewById(R.id.addgoods_rl).setOnClickListener(this);
        // The delete-order row is hidden because a copy has no saved order to delete.
        findViewById(R.id.delete_order_rl).setVisibility(View.GONE);
        findViewById(R.id.addgoodsPack_rl).setOnClickListener(this);
        advanceReceiveValue_et = (EditText) findViewById(R.id.advanceReceiveValue_et);
        // Shows the collect balance row, which the advance amount watcher fills.
        findViewById(R.id.collect_balance_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.collect_balance_line).setVisibility(View.VISIBLE);
        subscribeDispatchCB = (CheckBox) findViewById(R.id.subscribeDispatch_cb);
        if ("Y".equals(salesOrder.getSubscribeDispatch())) {
            subscribeDispatchCB.setChecked(true);
        } else {
            subscribeDispatchCB.setChecked(false);
        }
        // Checking dispatch scheduling clears and disables the arrival date. Unchecking it
        // restores tomorrow's date and enables the field.
        subscribeDispatchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//选择配送计划后
                    contractDateET.setText("");
                    contractDateET.setEnabled(false);
                } else {
                    contractDateET.setText(Utils.getTomorrowDate());
                    contractDateET.setEnabled(true);
                }
            }
        });
        findViewById(R.id.account_rl).setOnClickListener(CopySalesOrderActivty.this);
        account_et = (EditText) findViewById(R.id.account_et);
        account_et.setOnClickListener(CopySalesOrderActivty.this);
        account_et.setText(salesOrder.getAccountName());
        accountId = salesOrder.getAccountId();
        // Loads the accounts. The answer fills accountList in onSuccess.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/capitalAccount/findAccount");
        transitWarehouseET = (EditText) findViewById(R.id.transitWarehouse_et);
        transitWarehouseET.setOnClickListener(this);
        // The transit warehouse row is shown for order types "50" and "30". Only then is the
        // copied transit warehouse taken over, so for other types transitWarehouseId starts as
        // null.
        if ("50".equals(salesOrder.getOrderTypeId()) || "30".equals(salesOrder.getOrderTypeId())) {
            findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.transitWarehouse_line).setVisibility(View.VISIBLE);
            transitWarehouseId = salesOrder.getTransitWarehouseId();
            transitWarehouseET.setText(salesOrder.getTransitWarehouseName());
        }
        deliveryType_et = (EditText) findViewById(R.id.deliveryType_et);
        deliveryType_et.setOnClickListener(this);
        findViewById(R.id.deliveryType_rl).setOnClickListener(this);
        // Ids and names are paired by index. The loop runs over the id array, so the name array
        // must be at least as long.
        String[] deliveryTypeStr = this.getResources().getStringArray(R.array.deliveryType);
        String[] deliveryTypeIDStr = this.getResources().getStringArray(R.array.deliveryType_id);
        deliveryTypeList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < deliveryTypeIDStr.length; i++) {
            HashMap<String, String> hasp = new HashMap<String, String>();
            hasp.put("id", deliveryTypeIDStr[i]);
            hasp.put("name", deliveryTypeStr[i]);
            deliveryTypeList.add(hasp);
        }
        deliveryType = salesOrder.getDeliveryType();
        deliveryType_et.setText(salesOrder.getDeliveryTypeName());
        paymentTypeET = (EditText) findViewById(R.id.paymentType_et);
        paymentType = salesOrder.getReceiveType();
        paymentTypeET.setText(salesOrder.getReceiveTypeName());
        paymentTypeET.setOnClickListener(this);
        // Keeps the collect balance in step with the advance amount while the user types.
        advanceReceiveValue_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Collect balance is the buyer's total balance minus the advance amount. Example:
                // balance 1000 and advance 300 show 700. With an empty or non-positive advance,
                // the full balance is shown only for order type "30" or when an account is chosen;
                // otherwise the field is blank. Text that does not parse as a number counts as empty.
                if (Utils.isEmpty(advanceReceiveValue_et.getText().toString()) || isNotPositiveAmount(advanceReceiveValue_et.getText().toString())) {
                    // Stores zero as the advance on the order being shown, so the balance line
                    // keeps no earlier value.
                    salesOrder.setAdvanceReceiveValue(BigDecimal.ZERO);
                    if ("30".equals(salesOrder.getOrderTypeId()) || !TextUtils.isEmpty(accountId)) {
                        ((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance()));
                    } else {
                        ((TextView) findViewById(R.id.collect_balance_tv)).setText("");
                    }
                    return;
                }
                // Only text that parsed as a positive number reaches here, so the BigDecimal
                // constructor does not throw.
                salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
                BigDecimal collectBalance = salesOrder.getBuyerSumBalance().subtract(salesOrder.getAdvanceReceiveValue());
                ((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(collectBalance));
            }
        });
        // Setting the text after the watcher is registered runs the watcher once, so the collect
        // balance shows at once.
        advanceReceiveValue_et.setText(Utils.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));
        // Loads the receive types and the date-change setting. The answers are handled in
        // onSuccess.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/FINANCE_RECEIVE/find");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting?setKey=SALES_ALLOW_CHANGE_DATE");
    }

    /**
     * Treats text as not positive when it is zero, negative or not a number. For example "0",
     * "-5", "abc" and "" give true, and "12.5" gives false. The advance checks use it so that
     * unparsable input counts as no advance.
     */
    private boolean isNotPositiveAmount(String text) {
        try {
            return new BigDecimal(text).compareTo(BigDecimal.ZERO) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Checks the input, builds a new SalesOrder from the fields and views, and then uploads
     * pictures or posts the order. Each failed check shows a toast and returns before anything is
     * sent.
     */
    private void request() {
        /**
         * 判断收货人信息是否为空
         */
        if (!"N".equals(deliveryType) && !needInstallCB.isChecked()) {//配送方式不等于不配送
            if (Utils.isEmpty(receiptNameTV.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull), false);
                return;
            } else if (Utils.isEmpty(receiptPhoneTV.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull), false);
                return;
            } else if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull), false);
                return;
            }
        }
        // The copied order is kept only to carry its buyer balance over. From here on salesOrder
        // is the new object, even when a later check returns early.
        SalesOrder copiedOrder = salesOrder;
        salesOrder = new SalesOrder();
        salesOrder.setBuyerSumBalance(copiedOrder.getBuyerSumBalance());
        // A positive advance is stored and makes a receive type and an account required. An empty
        // or non-positive advance is stored as zero and needs neither.
        if (Utils.isEmpty(advanceReceiveValue_et.getText().toString()) || isNotPositiveAmount(advanceReceiveValue_et.getText().toString())) {
            salesOrder.setAdvanceReceiveValue(BigDecimal.ZERO);
        } else {
            salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
            if (TextUtils.isEmpty(paymentType)) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_paymentType), false);
                return;
            }
            if (TextUtils.isEmpty(accountId)) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_account), false);
                return;
            }
        }
        salesOrder.setAccountId(accountId);
        salesOrder.setReceiveType(paymentType);
        salesOrder.setReceiveTypeName(paymentTypeET.getText().toString());
        // Order type "50" needs a transit warehouse. Type "30" shows the field but does not
        // require it.
        if ("50".equals(orderTypeId) && TextUtils.isEmpty(transitWarehouseId)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.transitWarehouse_no_empty), false);
            return;
        }

        // The transit warehouse must differ from the order warehouse. A null or empty
        // transitWarehouseId never equals a real warehouse id, so it passes this check.
        if (warehouseId.equals(transitWarehouseId)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.transitWarehouse_not_equals_warehouse), false);
            return;
        }
        salesOrder.setTransitWarehouseId(transitWarehouseId);
        salesOrder.setTransitWarehouseName(transitWarehouseET.getText().toString());
        salesOrder.setOrderTypeId(orderTypeId);
        // The submitted phone and tel come from these fields, which the copied order, the
        // customer picker and the address screen set.
        salesOrder.setReceiverPhone(receiptPhone);
        salesOrder.setReceiverTel(receiverTel);
        // Parses the arrival date from the field. The field is empty when dispatch scheduling is
        // checked or the delivery type is "N".
        salesOrder.setRequireArriveDate(Utils.getDate(contractDateET.getText().toString()));
        // The order date is the moment of submission while the sales date field shows today;
        // otherwise it is the date chosen in that field.
        salesOrder.setOrderDate(salesDateET.getText().toString().equals(Utils.getCurrentDate()) ? new Date() : Utils.getDate(salesDateET.getText().toString()));
        // The buyer, area, organisation, warehouse and salesperson values come from the fields
        // that the copied order and the pickers filled.
        salesOrder.setBuyerId(customerId);
        salesOrder.setBuyerName(customerNameET.getText().toString());
        salesOrder.setReceiveArea(areaET.getText().toString());
        salesOrder.setOrgId(orgId);
        salesOrder.setOrgName(orgName); //所属组织名称
        salesOrder.setWarehouseId(warehouseId);
        salesOrder.setWarehouseName(warehouseName);
        salesOrder.setAssistant1(assistant1); //业务人员
        salesOrder.setAssistantId(assistantId);//业务人员
        salesOrder.setAssistantRecId(assistantRecId);//业务人员

        // Submits the raw address with its commas, not the display text.
        salesOrder.setReceiverAddress(receiptAddress);
        salesOrder.setReceiverName(receiptNameTV.getText().toString().trim());
        salesOrder.setRemark(marketActv.getText().toString().trim()); //商圈活动
        // Invoice, ticket and install numbers are read straight from their views on each save.
        salesOrder.setInvoiceNo(((EditText) findViewById(R.id.billNo_et)).getText().toString());//发票号
        salesOrder.setTicketNo(((EditText) findViewById(R.id.receiptsNo_et)).getText().toString());//小票号
        salesOrder.setInstallNo(((EditText) findViewById(R.id.installNo_et)).getText().toString());//安调单号
        // Freight is set only when the field has text. Otherwise the new order has no freight
        // value.
        if (!Utils.isEmpty(amountReceivableET.getText().toString())) {
            salesOrder.setFreight(new BigDecimal(amountReceivableET.getText().toString()));//应收金额
        }
        salesOrder.setDeliveryType(deliveryType);//配送方式
        salesOrder.setDeliveryTypeName(deliveryType_et.getText().toString());
        if (needInstallCB.isChecked()) {
            salesOrder.setNeedInstall("Y");
        } else {
            salesOrder.setNeedInstall("N");
        }
        if (subscribeDispatchCB.isChecked()) {
            salesOrder.setSubscribeDispatch("Y");
        } else {
            salesOrder.setSubscribeDispatch("N");
        }
        // All five photo fields are cleared first, so a picture deleted since an earlier save is
        // not sent.
        salesOrder.setPhoto1(null);
        salesOrder.setPhoto2(null);
        salesOrder.setPhoto3(null);
        salesOrder.setPhoto4(null);
        salesOrder.setPhoto5(null);
        // Each grid index from 0 to 4 fills photo1 to photo5, and the add tile is skipped. A tile
        // whose url is "undefined" stops the save. Local pictures are sent as "/upload/" plus the
        // decrypted tenant id plus the suffix FileManager builds from the local path. Other
        // pictures are sent by their url. An exception ends the loop, leaves the remaining photos
        // unset and lets the save continue.
        int size = pathLists.size();
        try {
            for (int i = 0; i < size; i++) {
                if (!"addPicture".equals(pathLists.get(i).get("type"))) {
                    if ("undefined".equals(pathLists.get(i).get("url"))) {
                        Utils.makeEventToast(this, "图片上传失败,请删除重新上传", false);
                        return;
                    }
                    switch (i) {
                        case 0:
                            if (!"local".equals(pathLists.get(i).get("type"))) {
                                salesOrder.setPhoto1(pathLists.get(i).get("url"));
                            } else {
                                salesOrder.setPhoto1("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 1:
                            if (!"local".equals(pathLists.get(i).get("type"))) {
                                salesOrder.setPhoto2(pathLists.get(i).get("url"));
                            } else {
                                salesOrder.setPhoto2("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 2:
                            if (!"local".equals(pathLists.get(i).get("type"))) {
                                salesOrder.setPhoto3(pathLists.get(i).get("url"));
                            } else {
                                salesOrder.setPhoto3("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 3:
                            if (!"local".equals(pathLists.get(i).get("type"))) {
                                salesOrder.setPhoto4(pathLists.get(i).get("url"));
                            } else {
                                salesOrder.setPhoto4("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                        case 4:
                            if (!"local".equals(pathLists.get(i).get("type"))) {
                                salesOrder.setPhoto5(pathLists.get(i).get("url"));
                            } else {
                                salesOrder.setPhoto5("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attaches the shared line list, so later edits to the lines also change the object that a
        // retry or local save serializes.
        salesOrder.setSalesOrderParts(salesOrderParts);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // Pending local pictures are uploaded first. onSuccess posts the order only after the
        // upload response clears imageHp. Without pending pictures the order is posted at once.
        if (imageHp != null && imageHp.size() > 0) {
            imgUpload();
        } else {
            dataUpload();
        }
        Log.i("ACTION_COPY_SALEORDER", JSON.toJSONString(salesOrder));
    }

    /**
     * Sends every picture in imageHp in one request. The result reaches the upload branch of
     * onSuccess.
     */
    private void imgUpload() {
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }

    /**
     * Posts salesOrder as JSON. The query carries the current isCheck and voucherNoIsCheck values,
     * which are both 0 until the user confirms a prompt in onError.
     */
    private void dataUpload() {
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create", "?isCheck=" + isCheck + "&voucherNoIsCheck=" + voucherNoIsCheck);
    }

    /**
     * Routes taps to the back prompt, the save, or the pickers. Each picker's result arrives in
     * onActivityResult under its request code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back: //返回按钮响应
                // Back asks for confirmation through the shared prompt dialog instead of closing
                // at once.
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.right: //提交
                request();
                break;
            // When changing the date is not allowed, this only shows a toast. When it is allowed,
            // the date picker attached in onSuccess handles the tap.
            case R.id.sales_date_et:
                if (!allowModifyDate.equals("Y")) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noModifyDate), false);
                    return;
                }
                break;
            case R.id.customerName_et:
                Intent buyerIntent = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                // An empty pathRecId is passed to the customer picker.
                buyerIntent.putExtra("pathRecId", "");
                startActivityForResult(buyerIntent, CUSTOMER_REQUESTCODE);
                break;
            case R.id.assistant_et:
                Intent empListActivity = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(empListActivity, EMP_REQUESTCODE);
                break;
            case R.id.dept_et: //所属组织
                Intent salesOrgIntent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(salesOrgIntent, ORG_REQUESTCODE);
                break;
            case R.id.warehouse_et: //仓库
                // A null warehouse list, from stored data that has none, stops the picker with an
                // error toast. An empty list still opens it.
                if (simpleWarehouses == null) {
                    Utils.makeEventToast(getApplicationContext(), this.getResources().getString(R.string.stock_error), false);
                    return;
                }
                Intent warehouseIntent = new Intent(getApplicationContext(), WarehouseActivity.class);
                warehouseIntent.putExtra("list", simpleWarehouses);
                warehouseIntent.putExtra("showLocation", true);
                startActivityForResult(warehouseIntent, WAREHOUSE_REQUESTCODE);
                break;
            case R.id.transitWarehouse_et: //中转仓
                // Loads the transit warehouses first. onSuccess opens the picker with the
                // response, so every tap asks the server again.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/warehouse/findAll", "?transit=Y&lastSyncTimestamp=0");
                break;
            case R.id.addgoods_rl: //添加商品
                Intent intent = new Intent(getApplicationContext(), AddProductActivity.class);
                // This sends the customerId picked on this screen, as the goods-pack button does.
                intent.putExtra("customerId", customerId);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("empId", assistantId);
                intent.putExtra("addGoodsPack", true);
                // The order date is read from salesOrder, which is the copied order until a save
                // attempt replaces it.
                intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
                startActivityForResult(intent, ADDGOODS_REQUESTCODE);
                break;
            case R.id.addgoodsPack_rl: //添加商品套餐
                Intent intentGoodsPack = new Intent(getApplicationContext(), GoodsPackActivity.class);
                intentGoodsPack.putExtra("customerId", customerId);
                intentGoodsPack.putExtra("warehouseId", warehouseId);
                intentGoodsPack.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
                startActivityForResult(intentGoodsPack, GOODSPACK_REQUESTCODE);
                break;

            case R.id.orderType_rl:
            case R.id.orderType_et://订单类型
                // The order type list is passed as it is now, which is null until the lookup
                // answers.
                Intent orderTypeIntent = new Intent(getApplicationContext(), SelectActivity.class);
                orderTypeIntent.putExtra("list", itemList);
                startActivityForResult(orderTypeIntent, ORDER_TYPE);
                break;
            case R.id.receipt_info_ll: //收货人信息
                // The address screen gets the current receiver values, so it opens prefilled.
                Intent receiptIntent = new Intent(getApplicationContext(), AddressActivty.class);
                receiptIntent.putExtra("receiptName", receiptNameTV.getText().toString().trim());
                receiptIntent.putExtra("receiptPhone", receiptPhone);
                receiptIntent.putExtra("receiverTel", receiverTel);
                receiptIntent.putExtra("receiptAddress", receiptAddress);
                // This uses salesOrder's warehouse id, which before a save is the copied order's,
                // not the warehouse picked on this screen.
                receiptIntent.putExtra("warehouseId", salesOrder.getWarehouseId());
                startActivityForResult(receiptIntent, ADDRESS_REQUEST);
                break;
            case R.id.paymentType_et:
                Intent paymentIntent = new Intent(getApplicationContext(), SelectActivity.class);
                paymentIntent.putExtra("list", receiveTypeList);
                startActivityForResult(paymentIntent, PAYMENT_REQUESTCODE);
                break;
            case R.id.delivery_area_et:
                Intent areaIntent = new Intent(getApplicationContext(), SelectActivity.class);
                areaIntent.putExtra("list", areaNameList);
                startActivityForResult(areaIntent, AREA_REQUESTCODE);
                break;
            case R.id.deliveryType_et:
                Intent deliveryTypeIntent = new Intent(getApplicationContext(), SelectActivity.class);
                deliveryTypeIntent.putExtra("list", deliveryTypeList);
                startActivityForResult(deliveryTypeIntent, DELIVERY_REQUESTCODE);
                break;
            case R.id.account_rl://账户
            case R.id.account_et:
                Intent accountIntent = new Intent(getApplicationContext(), SelectActivity.class);
                accountIntent.putExtra("list", accountList);
                startActivityForResult(accountIntent, ACCOUNT_REQUEST);
                break;

        }
    }

    /**
     * Adds unit price times planned quantity over all lines as doubles and shows the result after
     * the total label. For example, lines of 10.5 × 2 and 3 × 4 show the label followed by 33.0.
     * It also makes the goods section visible.
     */
    private void getPriceSum() {
        double price = 0.00;
        for (SalesOrderPart salesOrderPart : salesOrderParts) {
            price += Utils.getDouble(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan()));
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.total_money) + price);
        priceSumTv.setEnabled(false);
    }

    /**
     * Applies each picker's result to the fields and views. The first chain uses else-if and ties
     * most branches to a specific result code. The later blocks are separate checks on the request
     * code alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen customer replaces the buyer and the receiver name, phone, address and area. The
        // tel is cleared, so the phone shows alone. These values are written into the current
        // salesOrder and also copied into the fields that request() submits.
        if (requestCode == CUSTOMER_REQUESTCODE && resultCode == 1 && data != null) { //填写零售客户
            Bundle bundle = data.getExtras();
            customerId = bundle.getString("customerId");
            customerNameET.setText(bundle.getString("customerName"));
            salesOrder.setReceiverName(bundle.getString("linkman"));
            salesOrder.setReceiverPhone(bundle.getString("phone"));
            salesOrder.setReceiverAddress(bundle.getString("address"));
            salesOrder.setReceiveArea(bundle.getString("areaName"));
            receiptNameTV.setText(salesOrder.getReceiverName());
            receiptPhoneTV.setText(salesOrder.getReceiverPhone());
            receiptPhone = salesOrder.getReceiverPhone();
            receiverTel = null;
            receiptAddressTV.setText(salesOrder.getReceiverAddress() != null ? salesOrder.getReceiverAddress().replace(",", "") : "");
            receiptAddress = salesOrder.getReceiverAddress();
            areaET.setText(salesOrder.getReceiveArea());
        } else if (requestCode == ADDGOODS_REQUESTCODE && resultCode == 100 && data != null) { //添加商品
            ArrayList<SalesOrderPart> salesList = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
            salesOrderParts.addAll(salesList);
            adapter.notifyDataSetChanged();
            getPriceSum();
        } else if (resultCode == 0 && requestCode == EMP_REQUESTCODE && data != null) {
            Bundle bundle = data.getExtras();
            assistantId = bundle.getString("empId");
            assistant1 = bundle.getString("empName");
            assistantRecId = bundle.getString("empRecId");
            orgId = bundle.getString("empOrgId");
            orgName = bundle.getString("empOrgName");
            assistantET.setText(assistant1);
            salesDepartET.setText(orgName);

        } else if (resultCode == 0 && requestCode == ORG_REQUESTCODE && data != null) { //返回组织
            Bundle bundle = data.getExtras();
            orgId = bundle.getString("orgId");
            orgName = bundle.getString("orgName");
            salesDepartET.setText(orgName);
        } else if (requestCode == WAREHOUSE_REQUESTCODE && data != null) { //返回仓库
            Bundle bundle = data.getExtras();
            warehouseId = bundle.getString("warehouseId");
            warehouseET.setText(bundle.getString("warehouseName"));
            warehouseName = bundle.getString("warehouseName");
        } else if (requestCode == AREA_REQUESTCODE && resultCode == 999 && data != null) {
            Bundle bundle = data.getExtras();
            areaET.setText(bundle.getString("name"));
        } else if (requestCode == SELECTPHOTO_REQUESTCODE && data != null) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> tempFiles = new ArrayList<String>();
                tempFiles = data.getStringArrayListExtra("tempFiles");
                // Removes the last tile, which is the add tile because the picker is opened only
                // from it. For example, two new pictures turn [add] into [p1, p2, add].
                pathLists.remove(pathLists.size() - 1);
                int size = tempFiles.size();
                for (int i = 0; i < size; i++) {
                    String userId = sp.getString("empId", "");
                    // Each picture is copied into the sales report directory as
                    // empId_time_index.jpg and compressed there. Both the tile and the upload map
                    // use that copy, not the source file.
                    String dirPath = FileManager.getFileManager().createSaleReportDir() + userId + "_" + Utils.formatDate() + "_" + (i + 1) + ".jpg";
                    File destFile = new File(dirPath);
                    //复制文件
                    File srcFile = new File(tempFiles.get(i));
                    Utils.copyfile(srcFile, destFile, true);
                    //压缩文件
                    Utils.compreeFileAndBitmap(dirPath);
                    HashMap<String, String> hasp = new HashMap<String, String>();
                    hasp.put("type", "local");
                    hasp.put("url", dirPath);
                    pathLists.add(hasp);
                    imageHp.put(FileManager.getFileManager().getFileName(dirPath), dirPath);
                }
                // The add tile comes back only while fewer than five tiles are in the list, so
                // five pictures leave no add tile.
                if (pathLists.size() < 5) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            } else if (resultCode == 0) {
                picPath = data.getStringExtra("photo_path");
                pathLists.remove(pathLists.size() - 1);
                HashMap<String, String> hasp = new HashMap<String, String>();
                hasp.put("type", "local");
                hasp.put("url", picPath);
                pathLists.add(hasp);
                imageHp.put(FileManager.getFileManager().getFileName(picPath), picPath);
                if (pathLists.size() < 5) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }
        } else if (requestCode >= UPDATEGOOD_REQUESTCODE && resultCode == 100 && data != null) {
            SalesOrderPart salesOrderPart = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
            String type = data.getStringExtra("type");
            if ("update".equals(type)) {//修改
                salesOrderParts.set(pos, salesOrderPart);
                adapter.notifyDataSetChanged();
                getPriceSum();
            } else if ("delete".equals(type)) {//删除
                salesOrderParts.remove(pos);
                adapter.notifyDataSetChanged();
                // Removing the last line hides the goods section instead of showing a zero total.
                if (salesOrderParts.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getPriceSum();
                }
            }
        } else if (requestCode == GOODSPACK_REQUESTCODE && resultCode == 1 && data != null) { //商品套餐
            ArrayList<SalesOrderPart> salesList = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
            salesOrderParts.addAll(salesList);
            adapter.notifyDataSetChanged();
            getPriceSum();
        }

        // Pack changes come from updateClick, which sets pos to a line of that pack.
        if (requestCode == UPDATE_GOODSPACK_REQUESTCODE) {
            if (resultCode == 1 && data != null) { //更改商品套餐
                ArrayList<SalesOrderPart> salesList = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
                // Lines that share the edited pack id are replaced in order by the returned lines.
                // For example, pack lines at indexes 1 and 3 become salesList[0] and salesList[1].
                // The returned list must have at least as many entries as the pack has lines.
                String id = salesOrderParts.get(pos).getGoodsPackId();
                int size = salesOrderParts.size();
                for (int j = 0, k = 0; j < size; j++) {
                    if (id.equals(salesOrderParts.get(j).getGoodsPackId())) {
                        salesOrderParts.set(j, salesList.get(k));
                        k++;
                    }
                }
                adapter.notifyDataSetChanged();
                getPriceSum();
            } else if (resultCode == 2) {
                String id = salesOrderParts.get(pos).getGoodsPackId();
                ArrayList<SalesOrderPart> newSalesOrderParts = new ArrayList<SalesOrderPart>();
                int size = salesOrderParts.size();
                for (int j = 0; j < size; j++) {
                    if (!id.equals(salesOrderParts.get(j).getGoodsPackId())) {
                        newSalesOrderParts.add(salesOrderParts.get(j));
                    }
                }
                salesOrderParts.clear();
                salesOrderParts.addAll(newSalesOrderParts);
                adapter.notifyDataSetChanged();
                if (salesOrderParts.size() <= 0) {
                    findViewById(R.id.goods_ll).setVisibility(View.GONE);
                } else {
                    getPriceSum();
                }
            }
        }
        // A chosen account reruns the collect balance logic of the advance watcher, because an
        // account makes the full balance show when there is no advance. The early return ends this
        // method, and no later block applies to this request code.
        if (requestCode == ACCOUNT_REQUEST && data != null) {
            accountId = data.getStringExtra("id");
            account_et.setText(data.getStringExtra("name"));
            if (Utils.isEmpty(advanceReceiveValue_et.getText().toString()) || isNotPositiveAmount(advanceReceiveValue_et.getText().toString())) {
                salesOrder.setAdvanceReceiveValue(BigDecimal.ZERO);
                if ("30".equals(salesOrder.getOrderTypeId()) || !TextUtils.isEmpty(accountId)) {
                    ((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerSumBalance()));
                } else {
                    ((TextView) findViewById(R.id.collect_balance_tv)).setText("");
                }
                return;
            }
            salesOrder.setAdvanceReceiveValue(new BigDecimal(advanceReceiveValue_et.getText().toString()));
            BigDecimal collectBalance = salesOrder.getBuyerSumBalance().subtract(salesOrder.getAdvanceReceiveValue());
            ((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(collectBalance));
        }
        // Order types "50" and "30" show the transit warehouse row. Any other type hides it and
        // clears the transit warehouse, so request() submits an empty one.
        if (requestCode == ORDER_TYPE && data != null) {//订单类型
            Bundle bundle = data.getExtras();
            orderTypeId = bundle.getString("id");
            orderType_et.setText(bundle.getString("name"));
            if ("50".equals(orderTypeId) || "30".equals(orderTypeId)) {
                findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.transitWarehouse_line).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.transitWarehouse_rl).setVisibility(View.GONE);
                findViewById(R.id.transitWarehouse_line).setVisibility(View.GONE);
                transitWarehouseET.setText("");
                transitWarehouseId = "";
            }
        }
        if (requestCode == TRANSITWAREHOUSE_REQUESTCODE && data != null) {
            Bundle bundle = data.getExtras();
            transitWarehouseId = bundle.getString("warehouseId");
            transitWarehouseET.setText(bundle.getString("warehouseName"));
        }
        // Delivery type "N" unchecks and disables dispatch scheduling and clears and disables the
        // arrival date. Any other type enables both and resets the date to tomorrow.
        if (requestCode == DELIVERY_REQUESTCODE && data != null) {//配送方式
            deliveryType = data.getStringExtra("id");
            deliveryType_et.setText(data.getStringExtra("name"));
            if ("N".equals(deliveryType)) {
                subscribeDispatchCB.setChecked(false);
                subscribeDispatchCB.setEnabled(false);
                contractDateET.setText("");
                contractDateET.setEnabled(false);
            } else {
                subscribeDispatchCB.setEnabled(true);
                contractDateET.setText(Utils.getTomorrowDate());
                contractDateET.setEnabled(true);
            }
        }
        // The address screen must return "receiptAddress", because the value is used with no null
        // check. The filled receiver rows are shown and the add row hidden.
        if (requestCode == ADDRESS_REQUEST && data != null) { //收货人
            Bundle bundle = data.getExtras();
            receiptNameTV.setText(bundle.getString("receiptName"));
            receiverTel = bundle.getString("receiverTel");
            receiptPhone = bundle.getString("receiptPhone");
            receiptPhoneTV.setText(Utils.isEmpty(receiverTel) ? receiptPhone : receiptPhone + "/" + receiverTel);
            receiptAddressTV.setText(bundle.getString("receiptAddress").replace(",", ""));
            receiptAddress = bundle.getString("receiptAddress");
            findViewById(R.id.receipt_info_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.add_receipt_info_rl).setVisibility(View.GONE);
        }
        // The chosen receive type id is submitted. Picking the blank first entry clears it.
        if (requestCode == PAYMENT_REQUESTCODE && data != null) {
            Bundle bundle = data.getExtras();
            paymentType = bundle.getString("id");
            paymentTypeET.setText(bundle.getString("name"));
        }
    }

    /**
     * The system back button shows the same confirmation as the title bar back button.
     */
    @Override
    public void onBackPressed() {
        DialogFactory.newPromptDailog(this).show();
    }

    /**
     * Handles every lookup and submit response by action path. The progress dialog is cancelled
     * for each response, including the background lookups.
     */
    @Override
    public void onSuccess(String action, Object obj) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        // Removes each confirmed file key from imageHp. A failed key stays in the map.
        if ("/eidpws/core/common/upload".equals(action)) {//上传图片
            Log.i("ACTION_IMG_UPLOAD", obj.toString());
            JSONArray jsonarray = new JSONArray(obj.toString());
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObj = jsonarray.getJSONObject(i);
                String key = jsonObj.getString("fileKey"); //返回结果域
                boolean uploadResult = jsonObj.getBoolean("uploadResult"); //返回结果标志true or false
                if (uploadResult) {
                    imageHp.remove(key);
                }
            }
            // Pictures whose upload failed stay in imageHp and are sent again on the next save.
            // The order is posted only once every key is confirmed.
            if (imageHp.size() <= 0) {
                dataUpload();
            } else {
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }

        }

        // The server message is always shown. Only a true status clears the shared product
        // selection, returns result 1 and closes the screen.
        if ("/eidpws/scm/salesOrder/create".equals(action)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                ProductAdapter.isSelected = null;
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        } else if ("/eidpws/base/capitalAccount/findAccount".equals(action)) {
            // Builds the account choices with a blank entry first, so that choosing it clears
            // accountId.
            List<DictItem> list = FastJsonUtils.getBeanList(obj.toString(), DictItem.class);
            accountList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> hasp = new HashMap<String, String>();
            hasp.put("id", "");
            hasp.put("name", "");
            accountList.add(hasp);
            for (DictItem dictItem : list) {
                HashMap<String, String> hasp2 = new HashMap<String, String>();
                hasp2.put("id", dictItem.getId());
                hasp2.put("name", dictItem.getText());
                accountList.add(hasp2);
            }
        }
        // Opens the transit warehouse picker with the list from the response's "data" field.
        if ("/eidpws/base/warehouse/findAll".equals(action)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            List<SimpleWarehouse> transitWarehouses = FastJsonUtils.getBeanList(jsonObject.getString("data"), SimpleWarehouse.class);

            Intent transitWarehouseIntent = new Intent(getApplicationContext(), WarehouseActivity.class);
            transitWarehouseIntent.putExtra("list", (ArrayList<SimpleWarehouse>) transitWarehouses);
            transitWarehouseIntent.putExtra("showLocation", true);
            startActivityForResult(transitWarehouseIntent, TRANSITWAREHOUSE_REQUESTCODE);
        }
        // Builds the receive type choices with a blank first entry. A null list from the parser
        // leaves only that blank entry.
        if ("/eidpws/system/billType/FINANCE_RECEIVE/find".equals(action)) {
            List<DictItem> list = FastJsonUtils.getBeanList(obj.toString(), DictItem.class);
            receiveTypeList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> hasp = new HashMap<String, String>();
            hasp.put("id", "");
            hasp.put("name", "");
            receiveTypeList.add(hasp);
            if (list != null) {
                for (DictItem dictItem : list) {
                    HashMap<String, String> hasp2 = new HashMap<String, String>();
                    hasp2.put("id", dictItem.getId());
                    hasp2.put("name", dictItem.getText());
                    receiveTypeList.add(hasp2);
                }
            }
        }
        // Builds the order type choices. This list has no blank entry, so an order type cannot be
        // cleared.
        if ("/eidpws/system/billType/SALES_ORDER/find".equals(action)) {
            List<DictItem> list = FastJsonUtils.getBeanList(obj.toString(), DictItem.class);
            itemList = new ArrayList<HashMap<String, String>>();
            if (list != null) {
                for (DictItem dictItem : list) {
                    HashMap<String, String> hasp2 = new HashMap<String, String>();
                    hasp2.put("id", dictItem.getId());
                    hasp2.put("name", dictItem.getText());
                    itemList.add(hasp2);
                }
            }

        }
        // A non-empty response replaces the "Y" default, and only "Y" attaches the date picker. An
        // empty response keeps "Y" and attaches the picker.
        if ("/eidpws/system/auth/findSystemSetting?setKey=SALES_ALLOW_CHANGE_DATE".equals(action)) {
            if (!TextUtils.isEmpty(obj.toString())) {
                allowModifyDate = obj.toString();
                if (allowModifyDate.equals("Y")) {
                    new DatePickDialogUtil(this, salesDateET);
                }
            } else {
                new DatePickDialogUtil(this, salesDateET);
            }
        }
    }

    /**
     * Cancels the progress dialog and handles the error codes this screen knows. Any other code
     * shows the message as a toast.
     */
    @Override
    public void onError(String action, int error, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        // Error 1085 shows the message in the shared dialog.
        if (error == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else if (error == 7000) {
            if (!isFinishing()) {
                new PromptDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(msg).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the user confirms, isCheck stays 1 and the same salesOrder is
                        // posted again without uploading pictures again. Later posts keep the
                        // flag.
                        isCheck = 1;
                        MarketAPI.postRequest(getApplicationContext(), CopySalesOrderActivty.this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create", "?isCheck=" + isCheck + "&voucherNoIsCheck=" + voucherNoIsCheck);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (error == 10000) {
            if (!isFinishing()) {
                new PromptDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(msg).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the user confirms, voucherNoIsCheck stays 1 and the same
                        // salesOrder is posted again with both current flags.
                        voucherNoIsCheck = 1;
                        MarketAPI.postRequest(getApplicationContext(), CopySalesOrderActivty.this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/create", "?isCheck=" + isCheck + "&voucherNoIsCheck=" + voucherNoIsCheck);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (error == 590) {//无网
            // Offers to keep the order on the device instead of showing the error.
            noNetManualSaveData();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    /**
     * Asks whether to save the built order on the device. On success it clears the shared product
     * selection, returns result 2 and closes the screen. A failed save keeps the screen open. The
     * dialog is skipped when the activity is finishing.
     */
    private void noNetManualSaveData() {
        if (!isFinishing()) {
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.temporary_data)).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!insertData()) {
                        return;
                    }
                    ProductAdapter.isSelected = null;
                    Intent intent = new Intent();
                    setResult(2, intent);
                    finish();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private boolean insertData() {
        // Stores the order exactly as request() built it, encrypted, together with the create
        // action so it can be posted later. The key is the formatted current time. A failure is
        // shown and returns false, so the caller stays on the screen.
        String jsonString = JSON.toJSONString(salesOrder);
        try {
            ContentValues values = new ContentValues();
            values.put("key", Utils.formatDate());
            values.put("jsonData", AESCoder.encrypt(jsonString));
            values.put("action", "/eidpws/scm/salesOrder/create");
            values.put("type", "销售上报");
            DatabaseManager.getInstance().insertDataTable(values);
            return true;
        } catch (Exception e) {
            Utils.makeEventToast(getApplicationContext(), "本地保存失败", false);
            return false;
        }
    }

    /**
     * The add tile opens the photo picker and passes the current tile count. Any other tile opens
     * the image viewer with its url, type, position and the whole tile list.
     */
    @Override
    public void imgClick(int position) {
        if ("addPicture".equals(pathLists.get(position).get("type"))) {
            // Six tiles would be five pictures plus the add tile. In that case the picker is
            // refused with the five-picture limit message.
            if (pathLists.size() >= 6) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.most_five), false);
                return;
            }
            Intent selectPicIntent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
            selectPicIntent.putExtra("num", pathLists.size());
            startActivityForResult(selectPicIntent, SELECTPHOTO_REQUESTCODE);
        } else {
            Intent showImgIntent = new Intent(getApplicationContext(), ShowImageActivity.class);
            showImgIntent.putExtra("picpath", pathLists.get(position).get("url"));
            showImgIntent.putExtra("type", pathLists.get(position).get("type"));
            showImgIntent.putExtra("position", position);
            showImgIntent.putExtra("pathLists", pathLists);
            startActivity(showImgIntent);
        }
    }


    /**
     * Asks before deleting a picture. The url is captured when the dialog opens, and pos is read
     * again when it is confirmed, so a change to pos in between changes which tile is removed.
     */
    @Override
    public void deleteImgClick(final int position) {
        this.pos = position;
        final String delUrl = pathLists.get(pos).get("url");
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(R.string.delete_image);
        builder.setTitle(R.string.prompt);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the picture from imageHp keeps a deleted local picture from being
                // uploaded.
                imageHp.remove(FileManager.getFileManager().getFileName(delUrl));
                pathLists.remove(pos);
                dialog.dismiss();
                // With five pictures the list holds no add tile, so deleting any picture then
                // appends the add tile again.
                if (!pathLists.contains(addMap)) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the single-goods editor for a line with no pack id. For a pack line it opens the pack
     * editor with the pack name, quantity and every line that shares the pack id. pos is set first
     * so onActivityResult knows which line or pack to change.
     */
    @Override
    public void updateClick(int position) {
        this.pos = position;
        if (TextUtils.isEmpty(salesOrderParts.get(position).getGoodsPackId())) {
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
            intent.putExtra("customerId", customerId);
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("salesOrderPart", (Serializable) salesOrderParts.get(position));
            intent.putExtra("orderNo", salesOrder.getId());
            intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
            startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
        } else {//更改商品套餐
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
            intent.putExtra("goodsPackId", salesOrderParts.get(position).getGoodsPackId());
            intent.putExtra("goodsPackName", salesOrderParts.get(position).getGoodsPackName());
            intent.putExtra("goodsPackQty", Utils.getDouble(salesOrderParts.get(position).getGoodsPackQty()));
            ArrayList<SalesOrderPart> newSalesOrderParts = new ArrayList<SalesOrderPart>();
            // Gathers all lines of the tapped pack in list order. The pack result handler replaces
            // them in that same order.
            String id = salesOrderParts.get(pos).getGoodsPackId();
            int size = salesOrderParts.size();
            for (int j = 0; j < size; j++) {
                if (id.equals(salesOrderParts.get(j).getGoodsPackId())) {
                    newSalesOrderParts.add(salesOrderParts.get(j));
                }
            }
            intent.putExtra("salesOrderParts", newSalesOrderParts);
            intent.putExtra("customerId", customerId);
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
            startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
        }
    }
}
