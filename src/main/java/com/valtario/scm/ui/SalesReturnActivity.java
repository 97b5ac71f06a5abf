/*
 * Builds a sales return on an Android screen. The user picks a customer, warehouse, return type,
 * salesperson, department and product lines, or links an existing sales order whose lines are then
 * loaded from the server. Every picker is a child activity started for a result, and
 * onActivityResult routes each reply by request code into the shared fields, goodsList and
 * salesOrder. After each change to the lines, getPriceSum recomputes the total. request()
 * validates the form, copies everything into salesOrder and hands it to the submit screen, whose
 * result code decides whether this screen moves on to the query list or just closes.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.bean.Customer;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.defultsetting.DefultSettingManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售退货
 *
 */

public class SalesReturnActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ProductListViewAdapter.IOnProductClick {

    /**
     * Request codes for the child screens. onActivityResult treats any code at or above
     * UPDATEGOOD_REQUESTCODE (900) as a line edit, so every other code here has to stay below 900.
     */
    private static final int ADDGOODS_REQUESTCODE = 200;
    private static final int CUSTOMER_REQUESTCODE = 100;
	private static final int ORDER_REQUESTCODE = 400;
	private static final int RETURNTYPE_REQUESTCODE = 300;
    private static final int UPDATE_GOODSPACK_REQUESTCODE = 700;
    /**
     * The lines shown by the adapter and summed by getPriceSum. onSuccess replaces this reference
     * with a new list, which is why it also builds a new adapter instead of only calling
     * notifyDataSetChanged.
     */
    private ArrayList<SalesOrderPart> goodsList;
	private String customerId;
	private EditText salesOrderET;
	/**
	 * Return type sent with the order. It is parsed from the id string of the chosen
	 * returnTypeList entry, so it holds 1 or 0.
	 */
	private int refundTypeId;
	/**
	 * Index of the line last opened through updateClick. The goods-pack branch of onActivityResult
	 * reads its pack id from this index.
	 */
	private int pos;
	private EditText customerET; // 客户
	private TextView priceSumTv;
	private EditText warehouseET;
    private static final int WAREHOUSE_REQUESTCODE = 110;
	private SubListView listView;
	private ProductListViewAdapter adapter;
	/**
	 * Sum of unitPrice × qtyPlan over goodsList, as computed by getPriceSum. request() converts it
	 * to BigDecimal.
	 */
	private Double priceSum = 0.0;
	private static final int NEXT_REQUEST = 120;
	/**
	 * A single order object kept for the life of the screen. The customer and linked-order picks
	 * store receiver data in it early, and request() fills in the remaining fields just before it
	 * is submitted.
	 */
	private SalesOrder salesOrder = new SalesOrder();
	private String warehouseId;
	private String assistant1 = "";
	private TextView assistantET;
	private EditText salesDateET;
	private TextView salesDepartET;
	private String orgId;
	private String orgName;
	private static final int EMP_REQUESTCODE = 500;
	private static final int ORG_REQUESTCODE = 600;
	private String assistantId;
	private String assistantRecId;

	private ArrayList<HashMap<String, String>> returnTypeList;
	/**
	 * Id of the linked sales order; it stays null until an order is picked. When it is non-null,
	 * adding products is refused and line editors get disableAdd.
	 */
	private String relNo;
	private static final int UPDATEGOOD_REQUESTCODE = 900;
    private EditText returnTypeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_return_activity);
        initView();
		DefultSettingManager manager = DefultSettingManager.getSingleInstent();
		try {
			// The stored user name is decrypted before the defaults manager is initialised. This
			// runs after initView, so the ids returned here replace any customer that initView
			// preselected. An exception is only printed, and any id assigned before it stays in
			// place.
			String username= AESCoder.decrypt(sp.getString("USER_NAME", ""));
			manager.Instent(username);
			customerId=manager.setDefultCustomer(customerET);
			warehouseId=manager.setDefultDefultwarehouse(warehouseET);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void initView() {
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.sales_return));
		customerET = (EditText) findViewById(R.id.customer_name_et);
        warehouseET = (EditText) findViewById(R.id.warehouse_et);
		warehouseET.setOnClickListener(this);
		salesOrderET = (EditText) findViewById(R.id.salesOrder_et);
		priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
		goodsList = new ArrayList<>();
		// A customer is preselected only when the logged-in employee has exactly one. With zero or
		// several, the field stays empty for the user to choose.
		ArrayList<Customer> customer= DatabaseManager.getInstance().getCustomerByLoginEmp("");
		if(customer!=null&&customer.size()==1){
			customerId = customer.get(0).getId();
			customerET.setText(customer.get(0).getCustomerName());
		}
		customerET.setOnClickListener(this);
		salesOrderET.setOnClickListener(this);
		returnTypeET=(EditText)findViewById(R.id.return_type_et);
		// The starting id 1 and text return_cdwl match the first list entry, so the shown text and
		// refundTypeId agree before any selection. Each map carries an "id" and a "name", which
		// are the keys read back in the RETURNTYPE_REQUESTCODE branch.
		refundTypeId=1;
		returnTypeList = new ArrayList<>();
		HashMap<String, String> returnTypemap = new HashMap<>();
		returnTypemap.put("id","1");
		returnTypemap.put("name",getString(R.string.return_cdwl));
		returnTypeList.add(returnTypemap);
		HashMap<String, String> returnTypemap2 = new HashMap<>();
		returnTypemap2.put("id","0");
		returnTypemap2.put("name",getString(R.string.return_cash));
		returnTypeList.add(returnTypemap2);
		returnTypeET.setText(getString(R.string.return_cdwl));
		returnTypeET.setOnClickListener(this);
		findViewById(R.id.addgoods_rl).setOnClickListener(this);
        //业务员
        assistant1=sp.getString("empName","");
        assistantId = sp.getString("empId", "");
        assistantRecId = sp.getString("empRecId", "");
        //销售部门
        orgId = sp.getString("orgId","");
        orgName = sp.getString("orgName","");
        assistantET = (TextView) findViewById(R.id.assistant_et);
        assistantET.setText(assistant1);
        assistantET.setOnClickListener(this);

		//退货日期
		salesDateET = (EditText) findViewById(R.id.sales_date_et);
		// The date text can't be typed into directly. request() later parses it with the pattern
		// yyyy-MM-dd.
		salesDateET.setEnabled(false);
		salesDateET.setText(Utils.getTodayDate());
		salesDepartET = (TextView) findViewById(R.id.dept_et);
		salesDepartET.setOnClickListener(this);
		salesDepartET.setText(orgName);
		new DatePickDialogUtil(SalesReturnActivity.this, salesDateET);
		//产品货单列表
		listView = (SubListView) findViewById(R.id.list);
		adapter = new ProductListViewAdapter(getApplicationContext(), goodsList,this,"salesRefund");
		listView.setAdapter(adapter);
		// A tap only opens the single-line editor for lines without a goods pack id. Pack lines
		// are edited only through updateClick. The position is added into the request code, for
		// example row 3 gives 903.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String goodspackId =goodsList.get(position).getGoodsPackId();
				if(TextUtils.isEmpty(goodspackId)){
					Intent salesIntent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
					salesIntent.putExtra("customerId",customerId);
					salesIntent.putExtra("isRefund", true);
					salesIntent.putExtra("salesOrderPart", goodsList.get(position));
					if(relNo!=null){
						salesIntent.putExtra("disableAdd",true);
					}
					startActivityForResult(salesIntent, UPDATEGOOD_REQUESTCODE+position);
				}
			}
		});
		findViewById(R.id.next_btn).setOnClickListener(this);

    }
    private void request(){
		// The checks run in this order: customer, warehouse, then at least one line. The first
		// failure shows a toast and nothing is submitted.
		if(TextUtils.isEmpty(customerET.getText())){
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.customer_name_empty), false);
			return;
		}
        if(TextUtils.isEmpty(warehouseET.getText())){
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.return_warehouse_not_empty), false);
            return;
        }
		if(goodsList==null||goodsList.size()==0){
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.please_select_goods), false);
            return;
		}
		salesOrder.setWarehouseId(warehouseId);
		salesOrder.setWarehouseName(warehouseET.getText().toString());
		salesOrder.setBuyerId(customerId);
		salesOrder.setBuyerName(customerET.getText().toString());
		salesOrder.setRelNo(relNo);
		// priceSum is a double, so the BigDecimal takes whatever value the double sum produced.
		salesOrder.setPriceSum(BigDecimal.valueOf(priceSum));
		salesOrder.setSalesOrderParts(goodsList);
		salesOrder.setRefundType(refundTypeId);
		// If the date text does not parse, the error is only printed and the order keeps whatever
		// order date it already had.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
		try {
			salesOrder.setOrderDate(myFmt.parse(salesDateET.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//销售部门id
		salesOrder.setOrgId(orgId);
		//销售部门名称
		salesOrder.setOrgName(orgName);
		//业务员名称
		salesOrder.setAssistant1(assistant1);
		//业务员号
		salesOrder.setAssistantId(assistantId);
		salesOrder.setAssistantRecId(assistantRecId);
		// The submit screen receives the filled order. Its result arrives under NEXT_REQUEST in
		// onActivityResult.
		Intent intent = new Intent(getApplicationContext(),SalesReturnSubmitActivity.class);
		intent.putExtra("salesOrder",salesOrder);
		startActivityForResult(intent,NEXT_REQUEST);
	}
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.return_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
				intent.putExtra("list", returnTypeList);
				startActivityForResult(intent, RETURNTYPE_REQUESTCODE);
                break;
            case R.id.customer_name_et:
                intent = new Intent(getApplicationContext(), SelectCustomerActivity.class);
				intent.putExtra("pathRecId","");
                startActivityForResult(intent, CUSTOMER_REQUESTCODE);
                break;
			case R.id.salesOrder_et:
				intent = new Intent(getApplicationContext(), OrderInquiryActivity.class);
				intent.putExtra("isChoose",true);
				startActivityForResult(intent, ORDER_REQUESTCODE);
				break;
			case R.id.addgoods_rl:
				// Adding products needs a chosen customer, because the customer id goes to the
				// product picker. It is also refused while an order is linked, since those lines
				// come from that order.
				if(customerId!=null){
					if(relNo!=null){
						Utils.makeEventToast(getApplicationContext(),"关联销售单退货不能添加产品",false);
						return;
					}
					intent = new Intent(getApplicationContext(),AddProductActivity.class);
					intent.putExtra("isRefund",true);
					intent.putExtra("customerId",customerId);
					startActivityForResult(intent, ADDGOODS_REQUESTCODE);

				}else{
					Utils.makeEventToast(getApplicationContext(),getString(R.string.customer_name_empty), false);
				}
				break;
			case R.id.warehouse_et:
				intent = new Intent(getApplicationContext(),WarehouseActivity.class);
				startActivityForResult(intent,WAREHOUSE_REQUESTCODE);
				break;
            case R.id.assistant_et:
                intent = new Intent(getApplicationContext(),EmpListActivity.class);
                startActivityForResult(intent,EMP_REQUESTCODE);
                break;
            case R.id.dept_et:
                intent = new Intent(getApplicationContext(),OrgActivity.class);
                startActivityForResult(intent,ORG_REQUESTCODE);
                break;
            case R.id.next_btn:
                request();
                break;
            default:
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 from the submit screen opens the refund query list and closes this screen.
		// A result of 2 only closes it. Any other result keeps the form open.
		if(requestCode==NEXT_REQUEST && resultCode==1){
			Intent intent2;
			intent2= new Intent(getApplicationContext(), SalesRefundQueryActivity.class);
			startActivity(intent2);
			finish();
		}else if(requestCode==NEXT_REQUEST && resultCode==2){
			finish();
		}
		if(data!=null) {
			if (requestCode ==  ADDGOODS_REQUESTCODE) {
				// Picked lines are appended after the existing ones without any duplicate check,
				// and the total is then recomputed.
				ArrayList<SalesOrderPart> list = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
				goodsList.addAll(list);
				adapter.notifyDataSetChanged();
				getPriceSum();
			}else if (requestCode == CUSTOMER_REQUESTCODE) {
                // Besides the customer, this keeps the receiver contact, address and area in
                // salesOrder for submission.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    customerId = bundle.getString("customerId");
                    customerET.setText(bundle.getString("customerName"));
					salesOrder.setReceiverName(bundle.getString("linkman"));
					salesOrder.setReceiverPhone(bundle.getString("phone"));
					salesOrder.setReceiverAddress(bundle.getString("address"));
					salesOrder.setReceiveArea(bundle.getString("areaName"));
                }

			} else if (requestCode == ORDER_REQUESTCODE) {
				// Linking an order locks the form to it. The order id becomes relNo, the add
				// button is hidden and the customer field is disabled. Customer, warehouse,
				// receiver and document numbers are copied from the order, then its lines are
				// requested, and onSuccess replaces goodsList with them.
				SalesOrder  salesOrderData = (SalesOrder) data.getSerializableExtra("salesOrder");
				relNo=salesOrderData.getId();
				findViewById(R.id.addgoods_rl).setVisibility(View.GONE);
				customerId=salesOrderData.getBuyerId();
				customerET.setText(salesOrderData.getBuyerName());
				customerET.setEnabled(false);
				warehouseET.setText(salesOrderData.getWarehouseName());
				warehouseId=salesOrderData.getWarehouseId();
				salesOrderET.setText(salesOrderData.getId());
				salesOrder.setReceiverAddress(salesOrderData.getReceiverAddress());
				salesOrder.setReceiverName(salesOrderData.getReceiverName());
				salesOrder.setReceiverPhone(salesOrderData.getReceiverPhone());
				salesOrder.setReceiveArea(salesOrderData.getReceiveArea());
				salesOrder.setInvoiceNo(salesOrderData.getInvoiceNo());
				salesOrder.setTicketNo(salesOrderData.getTicketNo());
				salesOrder.setInstallNo(salesOrderData.getInstallNo());
				salesOrder.setReceiveArea(salesOrderData.getReceiveArea());
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", salesOrderData.getId()+"/find");

			}else if(resultCode==0 && requestCode == EMP_REQUESTCODE){
				Bundle bundle = data.getExtras();
				assistantId = bundle.getString("empId");
				assistant1 = bundle.getString("empName");
				assistantRecId = bundle.getString("empRecId");
				orgId = bundle.getString("empOrgId");
				orgName = bundle.getString("empOrgName");
				assistantET.setText(assistant1);
				salesDepartET.setText(orgName);
			}else if(resultCode==0 && requestCode == ORG_REQUESTCODE){
				Bundle bundle = data.getExtras();
				orgId = bundle.getString("orgId");
				orgName = bundle.getString("orgName");
				salesDepartET.setText(orgName);
			}else if(requestCode == RETURNTYPE_REQUESTCODE){
				Bundle bundle = data.getExtras();
				returnTypeET.setText(bundle.getString("name"));
				refundTypeId=Integer.parseInt(bundle.getString("id"));
			}else if (requestCode >= UPDATEGOOD_REQUESTCODE) {
				SalesOrderPart salesOrderPart = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
				String type=data.getStringExtra("type");
				if("update".equals(type)) {
					goodsList.set(requestCode - UPDATEGOOD_REQUESTCODE, salesOrderPart);
					adapter.notifyDataSetChanged();
					getPriceSum();
				}else{
					goodsList.remove(requestCode - UPDATEGOOD_REQUESTCODE);
                    adapter.notifyDataSetChanged();
					getPriceSum();
				}
            }else if (requestCode == WAREHOUSE_REQUESTCODE) {
				Bundle bundle = data.getExtras();
				warehouseId = bundle.getString("warehouseId");
				warehouseET.setText(bundle.getString("warehouseName"));
			}
		}
		// This branch sits outside the data check because a delete result (2) is handled even
		// without data. For result 1, each line of the pack is replaced in list order by the next
		// returned part. For example, pack lines at indices 1 and 3 receive parts 0 and 1.
		if(requestCode == UPDATE_GOODSPACK_REQUESTCODE){
			if(resultCode == 1&&data!=null){
				ArrayList<SalesOrderPart> parts = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
				int index = 0;
				String goodspackId = goodsList.get(pos).getGoodsPackId();
				for (int i = 0;i<goodsList.size();i++){
					if(goodspackId.equals(goodsList.get(i).getGoodsPackId())) {
						goodsList.set(i, parts.get(index));
						index++;
					}
					}
				adapter.notifyDataSetChanged();
				getPriceSum();
			}else if(resultCode == 2){
				// A delete rebuilds the list without any line whose pack id matches the pack at
				// pos. That removes the whole pack, not just the tapped line.
				String goodspackId = goodsList.get(pos).getGoodsPackId();
				ArrayList<SalesOrderPart> parts=new ArrayList<>();
				for(int i = 0;i<goodsList.size();i++){
					if(!goodspackId.equals(goodsList.get(i).getGoodsPackId())){
						parts.add(goodsList.get(i));
					}
				}
				goodsList.clear();
				goodsList.addAll(parts);
				adapter.notifyDataSetChanged();
				getPriceSum();
			}
		}
	}

	/**
	 * An empty list hides the lines section and the next area. Otherwise the total is rebuilt from
	 * zero as unitPrice × qtyPlan per line, for example 2.5 × 4 adds 10.0, and both sections are
	 * shown.
	 */
	private void getPriceSum() {

		if (goodsList.size() <= 0) {
			findViewById(R.id.next_ll).setVisibility(View.GONE);
			findViewById(R.id.goods_list_ll).setVisibility(View.GONE);
		} else {
			priceSum = 0.0;
			for (SalesOrderPart part:
					goodsList) {
				priceSum += Utils.getDouble(part.getUnitPrice().multiply(part.getQtyPlan()));
			}
			findViewById(R.id.goods_list_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.next_ll).setVisibility(View.VISIBLE);
			priceSumTv.setText(priceSum+"");
		}
	}

	@Override
	public void onSuccess(String urlPath, Object object) throws JSONException, Exception {
        if (progressUtils != null)
            progressUtils.cancel();
		// Loads the linked order's lines. Each line's fromNo is set to its own id, and qtyPlan is
		// reduced by qtyRefund, with null counted as zero. For example, 10 ordered and 3 already
		// refunded leaves 7. An empty result still gets a new adapter and hides the lines section.
		if ("/eidpws/scm/salesOrder/".equals(urlPath)) {
			if(object!=null) {
				goodsList = (ArrayList<SalesOrderPart>) FastJsonUtils.getBeanList(object.toString(), SalesOrderPart.class);
                if(goodsList.size() == 0){
                    adapter = new ProductListViewAdapter(getApplicationContext(), goodsList,this,"salesRefund");
                    listView.setAdapter(adapter);
                    getPriceSum();
                    return;
                }

                for (int i = 0, len = goodsList.size(); i < len; i++) {
                    goodsList.get(i).setFromNo(goodsList.get(i).getId());
                    goodsList.get(i).setQtyPlan(goodsList.get(i).getQtyPlan().subtract(goodsList.get(i).getQtyRefund()==null? BigDecimal.ZERO:goodsList.get(i).getQtyRefund()));
                }
                if (goodsList.size() >= 1) {
                    findViewById(R.id.next_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.next_btn).setVisibility(View.GONE);
                }
				adapter = new ProductListViewAdapter(getApplicationContext(), goodsList,this,"salesRefund");
				listView.setAdapter(adapter);
				getPriceSum();
			}
		}else if ("/eidpws/scm/salesRefund/create".equals(urlPath)) {
				JSONObject jsonObject = new JSONObject(object.toString());
				Utils.makeEventToast(getApplicationContext(),jsonObject.getString("msg"),false);
				boolean status = jsonObject.getBoolean("status");
				if(status){
					finish();
				}

		}
	}
	@Override
	public void onError(String urlPath, int statusCode, String msg) {
        if (progressUtils != null)
            progressUtils.cancel();
        Utils.makeEventToast(getApplicationContext(), msg, false);
    }

	@Override
	public void updateClick(int pos) {
		// The position is stored for the goods-pack branch of onActivityResult, and it is also
		// added into the request code. A pack line opens the pack editor with every line of
		// its pack.
		this.pos = pos;
		// Pack lines are gathered from the whole list by matching goodsPackId, so the pack editor
		// always receives the complete pack. It also gets the warehouse and the order date.
		String goodsPackId = goodsList.get(pos).getGoodsPackId();
		if (!TextUtils.isEmpty(goodsPackId)) {
			Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
			intent.putExtra("goodsPackId", goodsPackId);
			intent.putExtra("goodsPackName", goodsList.get(pos).getGoodsPackName());
			intent.putExtra("goodsPackQty", Utils.getDouble(goodsList.get(pos).getGoodsPackQty()));
			ArrayList<SalesOrderPart> packParts = new ArrayList<SalesOrderPart>();
			for (SalesOrderPart part : goodsList) {
				if (goodsPackId.equals(part.getGoodsPackId())) {
					packParts.add(part);
				}
			}
			intent.putExtra("salesOrderParts", packParts);
			intent.putExtra("customerId", customerId);
			intent.putExtra("warehouseId", warehouseId);
			intent.putExtra("orderDate", salesDateET.getText().toString());
			startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
			return;
		}
		// A line that is not part of a pack opens the same single-line editor as a row tap, with
		// the position added to UPDATEGOOD_REQUESTCODE.
		Intent salesIntent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
		salesIntent.putExtra("customerId",customerId);
		salesIntent.putExtra("isRefund", true);
		salesIntent.putExtra("salesOrderPart", goodsList.get(pos));
		if(relNo!=null){
			salesIntent.putExtra("disableAdd",true);
		}
		startActivityForResult(salesIntent, pos+UPDATEGOOD_REQUESTCODE);
	}

    @Override
    public void onBackPressed() {
        // The system back key shows the same prompt dialog as the navigation back button, instead
        // of closing the screen directly.
        DialogFactory.newPromptDailog(this).show();
    }
}
