/*
 * Lists purchase orders from the server's find endpoint, twenty rows per page, filtered by a
 * search text and by the filters chosen in PurchaseOrderSearchActivity. The filter fields and the
 * page counter are shared state. Every reload path sets them and then calls getItem: the search
 * button, clearing the text box, the keyboard search action, pull-to-refresh, and results coming
 * back from the filter, detail and add screens. onSuccess and onError then apply the reply to
 * purchaseOrders and to the list's refresh and load-more states. The isIn extra switches the
 * title, adds a fixed status parameter, and picks which detail screen a tapped row opens.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.PurchaseOrderInquiryAdatper;
import com.valtario.scm.bean.PurchaseOrder;

import java.util.ArrayList;

/**
 * 采购订单查询/采购入库
 *
 */
public class PurchaseOrderInquiryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener,View.OnClickListener,XListViewRefresh.IXListViewListener{

	/**
	 * Request codes tell onActivityResult which child screen is reporting back.
	 */
	private static final int SEARCH_REQUEST = 100;
	private static final int DETAIL_REQUEST = 110;
	private static final int ADD_REQUEST = 200;
	/**
	 * Backing list shared with the adapter; changes made here appear on screen only after
	 * orderInquiryAdatper.refresh().
	 */
	private ArrayList<PurchaseOrder> purchaseOrders =new ArrayList<>();
	private ClearEditText filterCET;
	private PurchaseOrderInquiryAdatper orderInquiryAdatper;
	private XListViewRefresh orderLv;
	/**
	 * One-based page number sent to the server; onSuccess uses it to decide whether to replace the
	 * list (page 1) or append to it.
	 */
	private int page=1;
	/**
	 * Filter values appended to the query string; an empty string sends an empty parameter.
	 */
	private String param = "";
	private String statusId = "";
	private String orderDate_start ="";
	private String orderDate_end ="";
	private String warehouseId = "";
	private String vendorId = "";
	private String arriveDate_start = "";
	private String arriveDate_end = "";
	/**
	 * Index into purchaseOrders of the last tapped row, -1 until a row is tapped; used to delete
	 * or replace that row when the detail screen returns 200.
	 */
	private int mPosition=-1;
	/**
	 * Set by pull-to-refresh and not cleared afterwards, so every later reply or error also calls
	 * stopRefresh.
	 */
	private boolean isRefresh = false;
	/**
	 * Cleared when a page after the first comes back empty, so onLoadMore stops paging until a
	 * non-empty reply sets it again.
	 */
	private boolean isLoadMore = true;
	private boolean  isIn = false;//采购入库进入传true
	/**
	 * Sent as the warning query parameter; when it is true outside the isIn mode, the filter
	 * button is hidden.
	 */
	private boolean warning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_delivery_activity);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		isIn = getIntent().getBooleanExtra("isIn",false);
		warning = getIntent().getBooleanExtra("warning", false);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		ImageView rightBtn = (ImageView) findViewById(R.id.right);
		rightBtn.setImageResource(R.drawable.filter_btn_sel);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		// INVISIBLE hides the filter button but keeps its space in the title bar.
		if (!isIn && warning) {
			rightBtn.setVisibility(View.INVISIBLE);
		}
		if (isIn){
			((TextView)findViewById(R.id.title)).setText(getString(R.string.menu_cgrc));
		}else {
			((TextView)findViewById(R.id.title)).setText(getString(R.string.menu_cgdd));
		}


		findViewById(R.id.search_btn).setOnClickListener(this);
		filterCET = (ClearEditText) findViewById(R.id.filter_cet);
		filterCET.setHint(getString(R.string.purchaseOrder_hint));
		filterCET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an emptied box triggers a reload, and it resets every filter, including
				// those from the filter screen, before fetching page 1; typing text alone does not
				// search.
				if (Utils.isEmpty(s.toString())) {
					param ="";
					orderDate_end="";
					orderDate_start="";
					arriveDate_start="";
					arriveDate_end="";
					statusId ="";
					warehouseId="";
					vendorId="";
					page = 1;
					getItem();
				}
			}
		});

		filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					// The query runs one second after the key press and reads the box text at that
					// moment, so edits made during the delay are included.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							param = filterCET.getText().toString();
							page = 1;
							getItem();
						}
					}, 1000);
					// Returning true consumes the search/done action.
					handled = true;
				}
				return handled;
			}
		});
		//订单列表
		orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
		orderLv.setXListViewListener(this);
		orderLv.setPullLoadEnable(true);
		orderInquiryAdatper = new PurchaseOrderInquiryAdatper(this,purchaseOrders);
		orderLv.setAdapter(orderInquiryAdatper);
		// Pull-to-load starts disabled; onSuccess enables it once a full page has arrived.
		orderLv.setPullLoadEnable(false);
		// 订单列表点击处理
		orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is treated as one past the list index, so position 1 reads
				// purchaseOrders.get(0).
				mPosition=position-1;
				PurchaseOrder purchaseOrder = purchaseOrders.get(mPosition);
				Intent intent = new Intent();
				if (isIn){//入库从采购入库界面进
					intent.setClass(getApplicationContext(), PurchaseInDetailActivity.class);
				}else {
					intent.setClass(getApplicationContext(), PurchaseOrderDetailActivity.class);
				}
				intent.putExtra("purchaseOrder",purchaseOrder);
				// DETAIL_REQUEST lets onActivityResult either reload (result 1) or patch the row
				// at mPosition (result 200).
				startActivityForResult(intent, DETAIL_REQUEST);
			}
		});
		// The progress indicator is cancelled in onSuccess or onError.
		progressUtils.show();
		getItem();
	}




	private void getItem() {
		// The search text is URL-encoded; the other values are appended as they are, so an empty
		// filter goes out as an empty parameter.
		param = Utils.RemoveNull(param);
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("?rows=20&page=").append(page)
				.append("&query=").append(Uri.encode(param))
				.append("&statusId=").append(statusId)
				.append("&orderDate_start=").append(orderDate_start)
				.append("&orderDate_end=").append(orderDate_end)
				.append("&arriveDate_start=").append(arriveDate_start)
				.append("&arriveDate_end=").append(arriveDate_end)
				.append("&warehouseId=").append(warehouseId)
				.append("&vendorId="+vendorId)
				.append("&warning=").append(warning);
		// In isIn mode every request also carries status=20, in addition to any statusId chosen in
		// the filter.
		if (isIn) {
			urlBuffer.append("&status=20");
		}
		// The reply comes back to onSuccess or onError with this path as requestUrl.
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/purchaseOrder/find", urlBuffer.toString());
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
		  case R.id.search_btn:
		  	// The search button resets the status, order-date, warehouse and vendor filters, keeps
		  	// the arrival dates, and searches with the box text as it stands.
		  	page = 1;
		 	 statusId = "";
		 	 orderDate_start ="";
		 	 orderDate_end ="";
		 	 warehouseId = "";
		 	 vendorId = "";
		 	 param = filterCET.getText().toString();
			progressUtils.show();
			getItem();
			break;
			case R.id.nav_btn_back:
				finish();
				break;
		  case R.id.right:
			  // The current filters and their display names are passed so the filter screen opens
			  // pre-filled; it returns them under the same keys with result code 1.
			  Intent intent = new Intent(getApplicationContext(), PurchaseOrderSearchActivity.class);
			  intent.putExtra("startDate", orderDate_start);
			  intent.putExtra("endDate", orderDate_end);
			  intent.putExtra("statusId", statusId);
			  intent.putExtra("warehouseId", warehouseId);
			  intent.putExtra("warehouseName", warehouseName);
			  intent.putExtra("vendorId", vendorId);
			  intent.putExtra("vendorName", vendorName);
			  intent.putExtra("statusName", statusName);
			  intent.putExtra("arriveDate_start", arriveDate_start);
			  intent.putExtra("arriveDate_end", arriveDate_end);
			  startActivityForResult(intent, SEARCH_REQUEST);
			  break;
			  case R.id.right1:
			  // The add screen reports result 1 when the list should reload.
			  startActivityForResult(new Intent(getApplicationContext(),AddPurchaseOrderActivity.class),ADD_REQUEST);
				  break;
		  default:
			  break;
		}

	}
	@Override
	public void onLoadMore() {
		// Increments the page before requesting; if the request fails, onError steps it back.
		if (isLoadMore) {
			//上拉加载更多
			page++;
			getItem();
		}
	}
	@Override
	public void onRefresh() {
		//下拉刷新
		isRefresh = true;
		// Pull-down always reloads page 1 and hides the empty-state view until the reply decides
		// again.
		page = 1;
		findViewById(R.id.info).setVisibility(View.GONE);
		getItem();
	}

	/**
	 * Display names are kept only so they can be sent back to the filter screen; they are never
	 * sent to the server.
	 */
	private String warehouseName;
	private String vendorName;
	private String statusName;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The reload branches come before the null check because they do not read data.
		if (requestCode == ADD_REQUEST && resultCode == 1) {// 修改/编辑/增加
			page = 1;
			getItem();
		}
		if (requestCode == DETAIL_REQUEST && resultCode == 1) {// 修改/编辑/增加
			page = 1;
			getItem();
		}
		// Without data, the search and patch branches below are skipped.
		if (data == null)
			return;
		// The filter screen's result replaces every filter and display name and then reloads page
		// 1.
		if (requestCode == SEARCH_REQUEST && resultCode == 1) {
			orderDate_start = data.getStringExtra("startDate");
			orderDate_end = data.getStringExtra("endDate");
			statusId = data.getStringExtra("statusId");
			warehouseId = data.getStringExtra("warehouseId");
			warehouseName = data.getStringExtra("warehouseName");
			vendorId = data.getStringExtra("vendorId");
			vendorName = data.getStringExtra("vendorName");
			statusName = data.getStringExtra("statusName");
			arriveDate_start = data.getStringExtra("arriveDate_start");
			arriveDate_end = data.getStringExtra("arriveDate_end");
			page = 1;
			getItem();
		}
		if (requestCode == DETAIL_REQUEST && resultCode == 200 && data != null) {
			// Guards that the remembered index is still inside the list before it is removed or
			// replaced.
			if (mPosition!=-1 && purchaseOrders.size()>mPosition) {
				String type = data.getStringExtra("type");
				if ("delete".equals(type)) {
					purchaseOrders.remove(mPosition);
					orderInquiryAdatper.refresh();
				}else if ("update".equals(type)) {
					PurchaseOrder purchaseOrder = (PurchaseOrder) data.getSerializableExtra("purchaseOrder");
					purchaseOrders.set(mPosition,purchaseOrder);
					orderInquiryAdatper.refresh();
				}

			}
		}
	}
	@Override
	public void onSuccess(String requestUrl, Object result) throws Exception {
		if (progressUtils != null)
			progressUtils.cancel();

		if ("/eidpws/scm/purchaseOrder/find".equals(requestUrl)) {
			if (result != null) {
				ArrayList<PurchaseOrder> dataList = (ArrayList<PurchaseOrder>) FastJsonUtils
						.getBeanList(result.toString(), PurchaseOrder.class);
				// Any page after the first came from load-more, so that spinner is stopped first.
				if (page > 1){
					orderLv.stopLoadMore();
				}

				// A non-empty page re-enables paging and shows the list instead of the empty-state
				// view.
				if (dataList.size() > 0) {
					isLoadMore = true;
					orderLv.setVisibility(View.VISIBLE);
					findViewById(R.id.info).setVisibility(View.GONE);
					if (page == 1) {
						//是第一页时清空列表
						if (isRefresh){
							orderLv.stopRefresh();
						}
						purchaseOrders.clear();
						purchaseOrders.addAll(dataList);
					} else {
						purchaseOrders.addAll(dataList);
					}
					// If fewer rows are held than pages times twenty, the last page was short. For
					// example, page 2 holding 35 rows gives 40 > 35, so load-more is disabled;
					// holding 40 rows keeps it enabled.
					if (page * 20 > purchaseOrders.size()){
						//没有下一页没有下拉项
						orderLv.setPullLoadEnable(false);
					}else {
						orderLv.setPullLoadEnable(true);
					}
					//设置适配器刷新
					orderInquiryAdatper.refresh();
				} else {
					// An empty first page shows the empty-state view; an empty later page only
					// stops paging and shows a toast.
					if (page == 1) {// 数据为空，显示无数据
						if (isRefresh) {
							orderLv.stopRefresh();
						}
						orderLv.setVisibility(View.GONE);
						findViewById(R.id.info).setVisibility(View.VISIBLE);
					} else {// 没有更多数据，显示提示信息
						isLoadMore = false;
						Utils.makeEventToast(getApplicationContext(),getString(R.string.noMoreData), false);
					}
					// Either way, an empty reply disables load-more.
					orderLv.setPullLoadEnable(false);
				}
			}
		}
	}

	@Override
	public void onError(String requestUrl, int statusCode, String error) {
		if (progressUtils != null)
			progressUtils.cancel();

		if(isRefresh){
			//取消下拉刷新项
			orderLv.stopRefresh();
		}
		// Steps the page back so the next load-more asks again for the page that failed.
		if (page>1){
			//取消上拉加载项
			orderLv.stopLoadMore();
			page--;
		}

		switch (statusCode){
			// Status code 1085 shows its message in a dialog; every other code shows a toast.
			case 1085:
				DialogFactory.newDailogObject(PurchaseOrderInquiryActivity.this, error).show();
				break;
			default:
				Utils.makeEventToast(getApplicationContext(), error, false);
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
