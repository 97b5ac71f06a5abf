/*
 * Builds a goods-exchange request. The user picks an existing sales order, whose lines become the
 * return list, and adds replacement goods to a separate shipping list. request() then checks the
 * form, fills the salesOrder field and passes it, with the goods list and outbound warehouse, to
 * SalesExchangeSubmitActivity. Each picker screen is started under its own request code, and
 * onActivityResult routes its result into fields, lists and the two price totals. Choosing an
 * order sends a GET whose reply reaches onSuccess, which sets default return quantities and binds
 * the return adapter. The field pos holds the index of the line last opened for editing, and edit
 * results apply to that index.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 申请换货
 */
public class SalesExchangeActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ProductListViewAdapter.IOnProductClick {
    /**
     * Request codes let onActivityResult tell the picker screens apart. Goods lines (900) and
     * return lines (1000) use different codes because both lists share pos, so the code alone
     * decides which list an edit result changes.
     */
    private static final int CUSTOMER_REQUESTCODE = 100;
    private static final int REPLACEMENT_REQUESTCODE = 101;
    private static final int WAREHOUSE_REQUESTCODE = 110;
    private static final int NEXT_REQUEST = 120;
    private static final int ORDER_REQUESTCODE = 400;
    private static final int UPDATEGOOD_REQUESTCODE = 900;
    private static final int OUT_WAREHOUSE_REQUESTCODE = 125;
    private static final int UPDATE_RETURNGOOD_REQUESTCODE = 1000;

    /**
     * Buyer name field. Choosing a sales order fills it and disables it, so afterwards the buyer
     * always comes from that order.
     */
    private EditText customerET;
    private EditText warehouseET;
    private EditText outWarehouseET;
    /**
     * Replacement-customer name field. It starts as the buyer, and the replacement picker can
     * change it on its own.
     */
    private EditText replacement_name_et;
    private EditText salesOrderET;
    /**
     * Adapter over goodsList, the replacement goods that will be shipped. It is created once in
     * initView, and edits go through notifyDataSetChanged.
     */
    private ProductListViewAdapter adapter;
    /**
     * Adapter over returnList. It is null until the first onSuccess for an order's lines, and each
     * new reply creates a new one.
     */
    private ProductListViewAdapter returnAdapter;
    private ArrayList<SalesOrderPart> goodsList; // 正常发货清单
    private ArrayList<SalesOrderPart> returnList = new ArrayList<SalesOrderPart>(); // 退货清单

    /**
     * Buyer id. The add-goods button refuses to open while it is null.
     */
    private String customerId;
    private String replacementId;
    /**
     * Running total of goodsList (unit price × planned quantity). getPriceSum refreshes it and
     * request() copies it into the order, so it never includes the return lines.
     */
    private Double priceSum = 0.00;
    private TextView priceSumTv;
    private TextView return_priceSumTv;
    /**
     * Id of the chosen source sales order. request() rejects the form while it is empty, and once
     * it is set, return-line editors are opened with disableAdd.
     */
    private String relNo;
    /**
     * Order being assembled. Receiver, invoice and ticket data are copied into it when a customer
     * or source order is chosen, and request() fills in the rest before it is passed on.
     */
    private SalesOrder salesOrder = new SalesOrder();
    /**
     * Return (inbound) warehouse. It is set from the chosen order or the warehouse picker and is
     * given to the pack editor.
     */
    private String warehouseId;
    /**
     * Outbound warehouse for the replacement goods. It is passed to the goods editors and the
     * submit screen, and it keys the lookup of warehouseTypeId.
     */
    private String outWarehouseId;
    private SubListView listView;
    private SubListView returnListView;

    private final static int ADDGOODS_REQUESTCODE = 200;
    private final static int RETURNTYPE_REQUESTCODE = 300;
    private final static int EMP_REQUESTCODE = 500;
    private final static int ORG_REQUESTCODE = 600;
    private final static int UPDATE_GOODSPACK_REQUESTCODE = 700;
    private LinearLayout goods_rl;
    private EditText returnTypeET;
    /**
     * Refund type sent with the order. It is 1 or 0, matching the "id" values in returnTypeList,
     * and is parsed from the picker's result.
     */
    private int refundTypeId;
    private ArrayList<HashMap<String, String>> returnTypeList;
    private EditText salesDateET;
    /**
     * Index of the line last opened in either list, or by updateClick. Every update, delete and
     * pack result is applied at this index.
     */
    private int pos;
    private ArrayList<HashMap<String, String>> warehouseNameList;
    /**
     * Warehouses offered by the outbound picker and searched when an order is chosen. If the
     * stored JSON cannot be read it stays an empty list, but it becomes null if getWarehouses
     * returns null, which onClick checks for.
     */
    private ArrayList<SimpleWarehouse> simpleWarehouses = new ArrayList<SimpleWarehouse>();
    private String orgName;
    private String orgId;
    private String assistant1;
    private String assistantId;
    private String assistantRecId;
    private TextView salesDepartET;
    private TextView assistantET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exchange_activity);
        // All views, defaults and listeners are set up here; nothing is loaded over the network
        // until a sales order is chosen.
        initView();
    }

    private void initView() {

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.menu_hhsq));
        goods_rl = (LinearLayout) findViewById(R.id.goods_rl);
        customerET = (EditText) findViewById(R.id.customer_name_et);
        warehouseET = (EditText) findViewById(R.id.warehouse_et);
        warehouseET.setOnClickListener(this);
        outWarehouseET = (EditText) findViewById(R.id.out_warehouse_et);
        replacement_name_et = (EditText) findViewById(R.id.replacement_name_et);
        replacement_name_et.setOnClickListener(this);
        outWarehouseET.setOnClickListener(this);
        // 仓库列表
        warehouseNameList = new ArrayList<HashMap<String, String>>();
        try {
            // Reads the JSON stored under the "warehouses" key. Any parse failure is caught and
            // printed, which leaves warehouseNameList empty or only partly filled instead of
            // stopping the screen.
            ClientEmp clientEmp = FastJsonUtils.getSingleBean(sp.getString("warehouses", ""), ClientEmp.class);
            List<SimpleWarehouse> warehouses = clientEmp.getWarehouses();
            for (SimpleWarehouse warehouse : warehouses) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("id", warehouse.getWarehouseId());
                hashMap.put("name", warehouse.getWarehouseName());
                warehouseNameList.add(hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        salesOrderET = (EditText) findViewById(R.id.salesOrder_et);
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        return_priceSumTv = (TextView) findViewById(R.id.return_sumprice_tv);
        goodsList = new ArrayList<SalesOrderPart>();
        // A customer is filled in ahead of time only when exactly one is found. Zero, several or
        // null leave both the buyer and the replacement customer unset.
        ArrayList<Customer> customers = DatabaseManager.getInstance().getCustomerByLoginEmp("");
        if (customers != null && customers.size() == 1) {
            customerId = customers.get(0).getId();
            customerET.setText(customers.get(0).getCustomerName());
            replacementId = customers.get(0).getId();
            replacement_name_et.setText(customers.get(0).getCustomerName());
        }
        customerET.setOnClickListener(this);
        salesOrderET.setOnClickListener(this);
        // 退款方式
        returnTypeET = (EditText) findViewById(R.id.return_type_et);
        // Defaults to refund type 1 so that it matches the label set on returnTypeET below; the
        // picker can later switch it to 0.
        refundTypeId = 1;
        returnTypeList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("id", "1");
        m.put("name", getString(R.string.return_cdwl));
        returnTypeList.add(m);
        m = new HashMap<String, String>();
        m.put("id", "0");
        m.put("name", getString(R.string.return_cash));
        returnTypeList.add(m);
        returnTypeET.setText(getString(R.string.return_cdwl));
        returnTypeET.setOnClickListener(this);
        findViewById(R.id.addgoods_rl).setOnClickListener(this);

        // 业务员
        assistant1 = sp.getString("empName", "");
        // Salesperson and department start from the values stored for the logged-in employee. The
        // employee and department pickers can replace them.
        assistantId = sp.getString("empId", "");
        assistantRecId = sp.getString("empRecId", "");
        // 业务部门
        orgId = sp.getString("orgId", "");
        orgName = sp.getString("orgName", "");
        assistantET = (TextView) findViewById(R.id.assistant_et);
        assistantET.setText(assistant1);
        assistantET.setOnClickListener(this);
        salesDateET = (EditText) findViewById(R.id.sales_date_et);
        // The date field takes no typing; its value comes from today's date and the date-pick
        // helper attached below.
        salesDateET.setEnabled(false);
        salesDateET.setText(Utils.getTodayDate());
        // 业务部门
        salesDepartET = (TextView) findViewById(R.id.dept_et);
        salesDepartET.setOnClickListener(this);
        salesDepartET.setText(orgName);
        new DatePickDialogUtil(this, salesDateET);
        listView = (SubListView) findViewById(R.id.list);
        adapter = new ProductListViewAdapter(getApplicationContext(), goodsList, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is saved so the UPDATEGOOD result can replace or delete the same goods
                // line. The outbound warehouse and its type are passed along with the line.
                pos = position;
                Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
                intent.putExtra("customerId", customerId);
                intent.putExtra("warehouseId", outWarehouseId);
                intent.putExtra("warehouseTypeId", warehouseTypeId);
                intent.putExtra("salesOrderPart", (Serializable) goodsList.get(pos));
                startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(this);
        // 退货清单
        returnListView = (SubListView) findViewById(R.id.return_list);
        // Tapping a return line opens the single-line editor in refund mode, the same way
        // updateClick does for lines that have no pack.
        returnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
                intent.putExtra("customerId", customerId);
                intent.putExtra("isRefund", true);
                intent.putExtra("salesOrderPart", (Serializable) returnList.get(position));
                // Adding is disabled once a source order is chosen, so return lines stay limited
                // to that order's lines.
                if (relNo != null) {
                    intent.putExtra("disableAdd", true);
                }
                startActivityForResult(intent, UPDATE_RETURNGOOD_REQUESTCODE);
            }
        });

        try {
            ClientEmp clientEmp = FastJsonUtils.getSingleBean(sp.getString("warehouses", ""), ClientEmp.class);
            // Parses the same stored JSON again, this time keeping the warehouse objects
            // themselves. A cast or parse failure is caught and leaves the earlier empty list.
            simpleWarehouses = (ArrayList<SimpleWarehouse>) clientEmp.getWarehouses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     */
    private void request() {
        // Checks run in a fixed order and stop at the first failure with a toast: source order,
        // buyer, replacement customer, return warehouse, at least one return line with a positive
        // quantity, then at least one replacement goods line.
        if (TextUtils.isEmpty(relNo)) {
            Utils.makeEventToast(getApplicationContext(), "请选择销售订单", false);
            return;
        }
        if (TextUtils.isEmpty(customerET.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.customer_name_empty), false);
            return;
        }
        // 退货客户
        if (TextUtils.isEmpty(replacement_name_et.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.replacement_name_empty), false);
            return;
        }
        // 退货仓库
        if (TextUtils.isEmpty(warehouseET.getText())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.return_warehouse_not_empty), false);
            return;
        }
        // 退货商品不能为空
        ArrayList<SalesOrderPart> list = new ArrayList<SalesOrderPart>();
        // Only lines with a planned quantity above zero are sent as return parts. For example,
        // quantities 2, 0 and null give a list of one line; the lines left out stay in returnList.
        for (SalesOrderPart part : returnList) {
            if (part.getQtyPlan() != null && part.getQtyPlan().compareTo(BigDecimal.ZERO) > 0) {
                list.add(part);
            }
        }
        if (list.size() == 0) {
            Utils.makeEventToast(getApplicationContext(), "请选择退货商品", false);
            return;
        }
        // 正常发货清单
        if (goodsList == null || goodsList.size() == 0) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
            return;
        }

        // These fields are written over the receiver and invoice data that were copied into
        // salesOrder when the order or customer was chosen.
        salesOrder.setWarehouseId(warehouseId);
        salesOrder.setWarehouseName(warehouseET.getText().toString());
        // 发货组织和购货单位
        salesOrder.setBuyerId(customerId);
        salesOrder.setBuyerName(customerET.getText().toString());
        salesOrder.setReplacementId(replacementId);
        salesOrder.setReplacementName(replacement_name_et.getText().toString());
        salesOrder.setRelNo(relNo);
        // priceSum is the total of the replacement goods, not of the return lines.
        salesOrder.setPriceSum(BigDecimal.valueOf(priceSum));
        // The filtered return lines become the order's parts; the replacement goods travel
        // separately in the intent.
        salesOrder.setSalesOrderParts(list);
        // 退款方式
        salesOrder.setRefundType(refundTypeId);

        // The date is read back in yyyy-MM-dd form. If parsing fails, the exception is printed and
        // salesOrder keeps whatever order date it already had.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            salesOrder.setOrderDate(sdf.parse(salesDateET.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 业务部门
        salesOrder.setOrgId(orgId);
        salesOrder.setOrgName(orgName);
        salesOrder.setAssistant1(assistant1);
        salesOrder.setAssistantId(assistantId);
        salesOrder.setAssistantRecId(assistantRecId);
        // The submit screen gets the order, the full goods list and the outbound warehouse id and
        // name as separate extras. Its result code decides, under NEXT_REQUEST, whether this
        // screen closes.
        Intent intent = new Intent(getApplicationContext(), SalesExchangeSubmitActivity.class);
        intent.putExtra("salesOrder", salesOrder);
        intent.putExtra("goodsList", goodsList);
        intent.putExtra("warehouseId", outWarehouseId);
        intent.putExtra("warehouseName", outWarehouseET.getText().toString());
        startActivityForResult(intent, NEXT_REQUEST);
    }

    @Override
    public void onClick(View v) {
        // Each clickable field opens a picker under its own request code; the results are applied
        // in onActivityResult.
        switch (v.getId()) {
            case R.id.customer_name_et:
                Intent intent = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                intent.putExtra("pathRecId", "");
                startActivityForResult(intent, CUSTOMER_REQUESTCODE);
                break;
            case R.id.replacement_name_et:
                intent = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                intent.putExtra("pathRecId", "");
                startActivityForResult(intent, REPLACEMENT_REQUESTCODE);
                break;
            case R.id.addgoods_rl:
                // Goods can only be added after a buyer is set. The outbound warehouse, its type,
                // the order date and the salesperson are passed so the product screen can use
                // them.
                if (customerId != null) {
                    intent = new Intent(getApplicationContext(), AddProductActivity.class);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("warehouseId", outWarehouseId);
                    intent.putExtra("warehouseTypeId", warehouseTypeId);
                    intent.putExtra("orderDate", salesDateET.getText().toString());
                    intent.putExtra("empId", assistantId);
                    startActivityForResult(intent, ADDGOODS_REQUESTCODE);
                } else {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.customer_name_empty), false);
                }
                break;
            case R.id.warehouse_et:
                startActivityForResult(new Intent(getApplicationContext(), WarehouseActivity.class), WAREHOUSE_REQUESTCODE);
                break;
            case R.id.out_warehouse_et:
                // A null warehouse list means the stored warehouse data could not be used; a toast
                // is shown and no picker opens.
                if (simpleWarehouses == null) {
                    Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.stock_error), false);
                    return;
                }
                intent = new Intent(getApplicationContext(), WarehouseActivity.class);
                intent.putExtra("list", simpleWarehouses);
                intent.putExtra("showLocation", true);
                startActivityForResult(intent, OUT_WAREHOUSE_REQUESTCODE);
                break;
            case R.id.next_btn:
                request();
                break;
            case R.id.salesOrder_et:
                // The order list opens in choose mode; its chosen order comes back under
                // ORDER_REQUESTCODE.
                intent = new Intent(getApplicationContext(), OrderInquiryActivity.class);
                intent.putExtra("isChoose", true);
                startActivityForResult(intent, ORDER_REQUESTCODE);
                break;
            case R.id.return_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", returnTypeList);
                startActivityForResult(intent, RETURNTYPE_REQUESTCODE);
                break;
            case R.id.assistant_et:
                startActivityForResult(new Intent(getApplicationContext(), EmpListActivity.class), EMP_REQUESTCODE);
                break;
            case R.id.dept_et:
                startActivityForResult(new Intent(getApplicationContext(), OrgActivity.class), ORG_REQUESTCODE);
                break;
            case R.id.nav_btn_back:
                // The navigation back button shows the same prompt dialog as the system back key,
                // not an immediate finish.
                DialogFactory.newPromptDailog(this).show();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 or 2 from the submit screen closes this screen. The checks below still run for
        // the same call, but none of them match NEXT_REQUEST.
        if (requestCode == NEXT_REQUEST && resultCode == 1) {
            finish();
        } else if (requestCode == NEXT_REQUEST && resultCode == 2) {
            finish();
        }
        // Picker results need an intent. The pack and return-line branches further down run
        // outside this check and test data themselves.
        if (data != null) {
            // New goods are appended, not replaced, so adding twice keeps the earlier lines; the
            // total is then recalculated.
            if (requestCode == ADDGOODS_REQUESTCODE) {
                ArrayList<SalesOrderPart> salesOrderParts = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
                goodsList.addAll(salesOrderParts);
                adapter.notifyDataSetChanged();
                getPriceSum();
            } else if (requestCode == CUSTOMER_REQUESTCODE) {
                // 客户信息
                if (data != null) {
                    // Along with the buyer, the customer's contact, phone, address and area become
                    // the receiver details of the order.
                    Bundle extras = data.getExtras();
                    customerId = extras.getString("customerId");
                    customerET.setText(extras.getString("customerName"));
                    salesOrder.setReceiverName(extras.getString("linkman"));
                    salesOrder.setReceiverPhone(extras.getString("phone"));
                    salesOrder.setReceiverAddress(extras.getString("address"));
                    salesOrder.setReceiveArea(extras.getString("areaName"));
                }
            } else if (requestCode == REPLACEMENT_REQUESTCODE) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The replacement name is read from the "replacementName" extra, while the id
                    // comes from "customerId".
                    replacementId = extras.getString("customerId");
                    replacement_name_et.setText(extras.getString("replacementName"));
                }
            } else if (requestCode == ORDER_REQUESTCODE) {
                // This local salesOrder is the chosen source order and hides the field, which is
                // why the copies below use this.salesOrder.
                SalesOrder salesOrder = (SalesOrder) data.getSerializableExtra("salesOrder");
                // The source order decides the buyer, the replacement customer and both
                // warehouses. The buyer field is locked because the return lines belong to this
                // order's buyer.
                relNo = salesOrder.getId();
                customerId = salesOrder.getBuyerId();
                customerET.setText(salesOrder.getBuyerName());
                replacementId = salesOrder.getBuyerId();
                replacement_name_et.setText(salesOrder.getBuyerName());
                customerET.setEnabled(false);
                warehouseET.setText(salesOrder.getWarehouseName());
                warehouseId = salesOrder.getWarehouseId();
                outWarehouseET.setText(salesOrder.getWarehouseName());
                outWarehouseId = salesOrder.getWarehouseId();
                salesOrderET.setText(salesOrder.getId());
                // 地址、联系人、电话
                this.salesOrder.setReceiverAddress(salesOrder.getReceiverAddress());
                // Receiver, invoice, ticket and install numbers are copied from the source order
                // into the exchange order.
                this.salesOrder.setReceiverName(salesOrder.getReceiverName());
                this.salesOrder.setReceiverPhone(salesOrder.getReceiverPhone());
                this.salesOrder.setReceiveArea(salesOrder.getReceiveArea());
                //发票号
                this.salesOrder.setInvoiceNo(salesOrder.getInvoiceNo());
                this.salesOrder.setTicketNo(salesOrder.getTicketNo());
                this.salesOrder.setInstallNo(salesOrder.getInstallNo());
                this.salesOrder.setReceiveArea(salesOrder.getReceiveArea());

                // When a known warehouse matches the order's warehouse, its type and
                // outboundSerialManage are written through sp; onDestroy removes them. The return
                // lines are then requested from "/eidpws/scm/salesOrder/" with the order id plus
                // "/find", and onSuccess matches its reply on that base url.
                if (simpleWarehouses != null)
                for (SimpleWarehouse simpleWarehouse : simpleWarehouses) {
                    if (outWarehouseId.equals(simpleWarehouse.getWarehouseId())) {
                        warehouseTypeId = simpleWarehouse.getWarehouseTypeId();
                        sp.edit().putString("warehouseTypeId", simpleWarehouse.getWarehouseTypeId()).commit();
                        sp.edit().putString("outboundSerialManage", simpleWarehouse.getOutboundSerialManage()).commit();
                    }
                }
                // 请求退货清单
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", salesOrder.getId() + "/find");

            } else if (resultCode == 0 && requestCode == EMP_REQUESTCODE) {
                // The salesperson is applied only on result code 0. Choosing one also replaces the
                // department with that employee's own org.
                Bundle extras = data.getExtras();
                assistantId = extras.getString("empId");
                assistant1 = extras.getString("empName");
                assistantRecId = extras.getString("empRecId");
                orgId = extras.getString("empOrgId");
                orgName = extras.getString("empOrgName");
                assistantET.setText(assistant1);
                salesDepartET.setText(orgName);
            } else if (resultCode == 0 && requestCode == ORG_REQUESTCODE) {
                // The department alone is replaced on result code 0, and the salesperson is kept.
                Bundle extras = data.getExtras();
                orgId = extras.getString("orgId");
                orgName = extras.getString("orgName");
                salesDepartET.setText(orgName);
            } else if (requestCode == RETURNTYPE_REQUESTCODE) {
                Bundle extras = data.getExtras();
                returnTypeET.setText(extras.getString("name"));
                // The picker returns the "id" string of the chosen returnTypeList entry, which is
                // "1" or "0".
                refundTypeId = Integer.parseInt(extras.getString("id"));
            } else if (requestCode == UPDATEGOOD_REQUESTCODE) {
                // A type of "update" replaces the line at pos; any other type removes it. Both
                // recalculate the goods total.
                SalesOrderPart salesOrderPart = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
                String type = data.getStringExtra("type");
                if ("update".equals(type)) {
                    goodsList.set(pos, salesOrderPart);
                    adapter.notifyDataSetChanged();
                    getPriceSum();
                } else {
                    goodsList.remove(pos);
                    adapter.notifyDataSetChanged();
                    getPriceSum();
                }
            } else if (requestCode == WAREHOUSE_REQUESTCODE) {
                // Sets only the return warehouse; the outbound warehouse and warehouseTypeId are
                // left as they are.
                Bundle extras = data.getExtras();
                warehouseId = extras.getString("warehouseId");
                warehouseET.setText(extras.getString("warehouseName"));
            } else if (requestCode == OUT_WAREHOUSE_REQUESTCODE) {
                if (data != null) {
                    // The warehouse object supplies the type and serial setting written through
                    // sp, while the id and name come from separate extras.
                    SimpleWarehouse simpleWarehouse = (SimpleWarehouse) data.getSerializableExtra("simpleWarehouse");
                    sp.edit().putString("warehouseTypeId", simpleWarehouse.getWarehouseTypeId()).commit();
                    sp.edit().putString("outboundSerialManage", simpleWarehouse.getOutboundSerialManage()).commit();
                    outWarehouseId = data.getStringExtra("warehouseId");
                    outWarehouseET.setText(data.getStringExtra("warehouseName"));
                    warehouseTypeId = simpleWarehouse.getWarehouseTypeId();
                }
            }
        }
        // Pack results apply to every return line that shares the pack id of the line at pos,
        // which updateClick saved.
        if (requestCode == UPDATE_GOODSPACK_REQUESTCODE) {
            if (resultCode == 1 && data != null) {
                String goodsPackId = returnList.get(pos).getGoodsPackId();
                int size = returnList.size();
                // Each line of the pack is scaled by new pack count ÷ old pack count. For example,
                // a line of 6 in a pack of 2, changed to a pack of 3, becomes 6 × 3/2 = 9. Lines
                // whose pack count is null are skipped.
                for (int i = 0; i < size; i++) {
                    // 遍历 退货商品，找到当前修改的商品原数量，然后找到包装数量
                    if (goodsPackId.equals(returnList.get(i).getGoodsPackId()) && returnList.get(i).getGoodsPackQty() != null) {
                        returnList.get(i).setQtyPlan(returnList.get(i).getQtyPlan().multiply(new BigDecimal(data.getDoubleExtra("goodsPackQty", 0) / Utils.getDouble(returnList.get(i).getGoodsPackQty()))));
                        // The new pack count is stored only after scaling, because the scaling
                        // reads the old count.
                        returnList.get(i).setGoodsPackQty(new BigDecimal(data.getDoubleExtra("goodsPackQty", 0)));
                    }
                }
                returnAdapter.notifyDataSetChanged();
                getReturnPriceSum();
            } else if (resultCode == 2) {
                // Result code 2 removes the whole pack: the lines from other packs are gathered
                // and put back into returnList.
                String goodsPackId = returnList.get(pos).getGoodsPackId();
                ArrayList<SalesOrderPart> list = new ArrayList<SalesOrderPart>();
                int size = returnList.size();
                for (int i = 0; i < size; i++) {
                    // 保留不属于该包装的退货商品
                    if (!goodsPackId.equals(returnList.get(i).getGoodsPackId())) {
                        list.add(returnList.get(i));
                    }
                }
                // The list is cleared and refilled in place, so returnAdapter keeps pointing at
                // the same list object.
                returnList.clear();
                returnList.addAll(list);
                returnAdapter.notifyDataSetChanged();
                getReturnPriceSum();
            }
        }
        // Result of the single-line return editor. "update" replaces the line at pos, any other
        // type deletes it, and the section is hidden when no lines remain.
        if (requestCode == UPDATE_RETURNGOOD_REQUESTCODE && data != null) {
            SalesOrderPart salesOrderPart = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
            String type = data.getStringExtra("type");
            if ("update".equals(type)) {
                returnList.set(pos, salesOrderPart);
                returnAdapter.notifyDataSetChanged();
                getReturnPriceSum();
            } else {
                returnList.remove(pos);
                returnAdapter.notifyDataSetChanged();
                if (returnList.size() <= 0) {
                    findViewById(R.id.return_list_ll).setVisibility(View.GONE);
                } else {
                    getReturnPriceSum();
                }
            }
        }
    }

    /**
     * Sums unit price × planned quantity over goodsList. For example, 10.5 × 2 and 3 × 1 give
     * 24.0, shown after the total_money text. An empty list hides the goods section and the next
     * button and leaves priceSum unchanged.
     */
    private void getPriceSum() {
        if (goodsList.size() <= 0) {
            goods_rl.setVisibility(View.GONE);
            findViewById(R.id.next_ll).setVisibility(View.GONE);
        } else {
            priceSum = 0.00;
            for (SalesOrderPart part : goodsList) {
                priceSum = priceSum + Utils.getDouble(part.getUnitPrice().multiply(part.getQtyPlan()));
            }
            // The number is joined as a double, so whole totals are shown with ".0".
            priceSumTv.setText(getString(R.string.total_money) + priceSum);
            goods_rl.setVisibility(View.VISIBLE);
            findViewById(R.id.next_ll).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退货清单金额
     */
    private void getReturnPriceSum() {
        // Same sum over returnList, computed locally and only displayed. request() does not use
        // it, and an empty list hides the return section.
        if (returnList.size() <= 0) {
            findViewById(R.id.return_list_ll).setVisibility(View.GONE);
        } else {
            double sum = 0.00;
            for (SalesOrderPart part : returnList) {
                sum += Utils.getDouble(part.getUnitPrice().multiply(part.getQtyPlan()));
            }
            return_priceSumTv.setText(getString(R.string.total_money) + sum);
            findViewById(R.id.return_list_ll).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the progress display, then handles only the reply for the order-lines url. A null
     * result or any other url leaves the return list as it was.
     */
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        // salesOrder info
        if ("/eidpws/scm/salesOrder/".equals(url) && result != null) {
            // returnList now points to the newly parsed list, so the return adapter below is
            // rebuilt around it.
            returnList = (ArrayList<SalesOrderPart>) FastJsonUtils.getBeanList(result.toString(), SalesOrderPart.class);
            // An empty result is bound too, so the return section drops the previous order's
            // lines.
            if (returnList.size() == 0) {
                returnAdapter = new ProductListViewAdapter(getApplicationContext(), returnList, this, "salesRefund");
                returnListView.setAdapter(returnAdapter);
                getReturnPriceSum();
                return;
            }
            // Each line keeps its source line id in fromNo. Its default exchange quantity becomes
            // shipped minus already refunded, with a null refund counted as zero; for example 5
            // shipped and 2 refunded gives 3.
            int size = returnList.size();
            for (int i = 0; i < size; i++) {
                returnList.get(i).setFromNo(returnList.get(i).getId());
                // 换货数量默认为：发货数量 - 已退数量
                returnList.get(i).setQtyPlan(returnList.get(i).getQtyPlan().subtract(returnList.get(i).getQtyRefund() == null ? BigDecimal.ZERO : returnList.get(i).getQtyRefund()));
            }
            // The adapter gets this activity as its click callback in "salesRefund" mode, which is
            // how updateClick is reached for return lines.
            returnAdapter = new ProductListViewAdapter(getApplicationContext(), returnList, this, "salesRefund");
            returnListView.setAdapter(returnAdapter);
            getReturnPriceSum();
        }
    }

    /**
     * Cancels the progress display and shows the error text as a toast; no field or list is
     * changed.
     */
    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null)
            progressUtils.cancel();
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    // 修改 退货商品数量
    @Override
    public void updateClick(int p) {
        // pos is saved first, because the pack and single-line results both read it.
        pos = p;
        // A pack line opens the pack editor with every return line of its pack.
        String goodsPackId = returnList.get(p).getGoodsPackId();
        // A line with a pack id opens the pack editor with every return line of that pack and the
        // current pack count. The pack result then scales or removes all of those lines together.
        if (!TextUtils.isEmpty(goodsPackId)) {
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
            intent.putExtra("goodsPackId", goodsPackId);
            intent.putExtra("goodsPackName", returnList.get(p).getGoodsPackName());
            intent.putExtra("goodsPackQty", Utils.getDouble(returnList.get(p).getGoodsPackQty()));
            ArrayList<SalesOrderPart> packParts = new ArrayList<SalesOrderPart>();
            for (SalesOrderPart part : returnList) {
                if (goodsPackId.equals(part.getGoodsPackId())) {
                    packParts.add(part);
                }
            }
            intent.putExtra("salesOrderParts", packParts);
            intent.putExtra("customerId", customerId);
            // The return warehouse is passed here, while the goods-line editors are given the
            // outbound warehouse.
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("orderDate", salesDateET.getText().toString());
            startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
            return;
        }
        // 打开编辑页面
        Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
        // Lines without a pack open the single-line editor, the same way as a tap on the return
        // list.
        intent.putExtra("customerId", customerId);
        intent.putExtra("isRefund", true);
        intent.putExtra("salesOrderPart", returnList.get(p));
        if (relNo != null) {
            intent.putExtra("disableAdd", true);
        }
        startActivityForResult(intent, UPDATE_RETURNGOOD_REQUESTCODE);
    }

    /**
     * Type of the outbound warehouse, taken from the matching known warehouse or from the outbound
     * picker. It stays null until one of them sets it, and it is passed to the goods screens.
     */
    private String warehouseTypeId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the warehouse type and serial keys written when a warehouse was chosen, so they
        // do not outlast this screen.
        sp.edit().remove("warehouseTypeId").commit();
        sp.edit().remove("outboundSerialManage").commit();
    }

    /**
     * The system back key shows the prompt dialog instead of closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        DialogFactory.newPromptDailog(this).show();
    }
}
