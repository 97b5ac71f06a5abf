/*
 * Shows a paged list of finance receive records loaded from the server, with a text query box, a
 * filter screen, pull-to-refresh and load-more. Every load goes through getItem, which builds the
 * query from the shared page, param and activityPassValue fields. onSuccess then replaces the list
 * for page 1 or appends to it for later pages, and onError steps page back. Child screens report
 * back through onActivityResult, which either reloads page 1 or patches the row at mPosition in
 * place.
 */
package com.valtario.finance.ui;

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

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.FinanceReceiveAdatper;
import com.valtario.finance.bean.FinanceReceive;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

public class SalesReceiveActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener{

	private XListViewRefresh orderLv;
	/**
	 * Backing list shared with the adapter. It is changed in place and the adapter is then told to
	 * refresh, so the reference must not be replaced.
	 */
	private ArrayList<FinanceReceive> financeReceiveList = new ArrayList<FinanceReceive>();
	private FinanceReceiveAdatper orderInquiryAdatper;
	/**
	 * One-based page number sent to the server. Each page holds 20 rows, matching rows=20 in
	 * getItem.
	 */
	private int page = 1;
	/**
	 * Free-text query. An empty value means no text filter.
	 */
	private String param = "";
	private static final int DETAIL_REQUEST = 110;
	private static final int ADD_REQUEST = 120;
	private static final int SEARCH_REQUEST = 140;
	private ClearEditText filterCET;
	/**
	 * Index into financeReceiveList of the row last opened in the detail screen, or -1 before any
	 * row is opened. onActivityResult uses it to delete or replace that row.
	 */
	private int mPosition = -1;
	private boolean isRefresh = false;
	/**
	 * Cleared when a page after the first comes back empty, so further pull-up gestures do nothing
	 * until a non-empty result sets it again.
	 */
	private boolean isLoadMore = true;
	/**
	 * Filter values edited in the search screen. The fresh instance holds the values used for the
	 * first load.
	 */
	private ActivityPassValue activityPassValue = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_delivery_activity);
		initView();
	}

	private void initView() {
		activityPassValue = new ActivityPassValue();
		ImageView imageView = (ImageView)findViewById(R.id.right);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.filter_btn_sel);
		imageView.setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.financeReceive));
		findViewById(R.id.search_btn).setOnClickListener(this);
		filterCET = (ClearEditText)findViewById(R.id.filter_cet);
		filterCET.setHint(getString(R.string.orderNo));

		filterCET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box drops the query and reloads page 1, so an emptied field shows
				// the list without a text filter.
				if(Utils.isEmpty(s.toString())){
					param = "";
					page = 1;
					getItem();
				}
			}
		});

		filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE||actionId== EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_DONE){
					// The query is read after a one-second delay, so the text at that moment is
					// sent, not the text when the key was pressed.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							param = filterCET.getText().toString();
							page = 1;
							getItem();
						}
					}, 1000);
					return true;
				}
				return false;
			}
		});

		orderLv = (XListViewRefresh)findViewById(R.id.order_lv);
		orderLv.setXListViewListener(this);
		orderLv.setPullLoadEnable(true);
		orderInquiryAdatper = new FinanceReceiveAdatper(this, financeReceiveList);
		orderLv.setAdapter(orderInquiryAdatper);
		// The footer starts hidden. onSuccess shows it only once a full page has arrived.
		findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

		orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// List positions run one ahead of financeReceiveList, so position 1 opens index 0.
				mPosition = position-1;
				FinanceReceive financeReceive = financeReceiveList.get(position-1);
				Intent intent = new Intent(getApplicationContext(), SalesReceiveDetailActivity.class);
				intent.putExtra("financeReceive", financeReceive);
				startActivityForResult(intent, DETAIL_REQUEST);
			}
		});
		progressUtils.show();
		getItem();
	}

	/**
	 * 加载收款单列表
	 */
	private void getItem(){
		// Normalizes param through Utils.RemoveNull before it is encoded.
		param = Utils.RemoveNull(param);
		StringBuffer sb = new StringBuffer();
		// Only the query text is URL-encoded; the filter fields from activityPassValue are
		// appended as they are. Example: page 2 with query 'A 1' gives
		// ?rows=20&page=2&query=A%201&customerId=...
		sb.append("?rows=20&page=").append(page).append("&query=").append(Uri.encode(param))
				.append("&customerId=").append(activityPassValue.etId)
				.append("&statusId=").append(activityPassValue.etId3)
				.append("&receiveType=").append(activityPassValue.etId2)
				.append("&tradeTypeId=").append(activityPassValue.etId4)
				.append("&orderDate_start=").append(activityPassValue.et5)
				.append("&orderDate_end=").append(activityPassValue.et6);
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/finance/financeReceive/findFinanceReceive", sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.nav_btn_back:
				finish();
				break;
			case R.id.right:
				Intent intent = new Intent(getApplicationContext(), SalesReceiveSearchActivity.class);
				intent.putExtra("activityPassValue", activityPassValue);
				startActivityForResult(intent, SEARCH_REQUEST);
				break;
			case R.id.search_btn:
				// A button search starts again at page 1 with the current text and shows the
				// progress indicator, unlike the keyboard search path.
				page = 1;
				param = filterCET.getText().toString();
				progressUtils.show();
				getItem();
				break;
			case R.id.right1:
				startActivityForResult(new Intent(getApplicationContext(), SalesReceiveAddActivity.class), ADD_REQUEST);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request. onError steps it back, so a failed page is asked
		// for again on the next pull.
		if(isLoadMore){
			page++;
			getItem();
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 1;
		// Hides the empty-data message while the reload runs. onSuccess shows it again if page 1
		// comes back empty.
		findViewById(R.id.info).setVisibility(View.GONE);
		getItem();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored, even when they carry a result code handled below.
		if (data == null) {
			return;
		}
		// Result code 1 from the detail screen leads to a full reload from page 1.
		if(requestCode == DETAIL_REQUEST && resultCode == 1){
			page = 1;
			getItem();
		}
		if(requestCode == DETAIL_REQUEST && resultCode == 200){
			if(data == null){
				return;
			}
			// Guards against a stale index, for example after a reload shrank the list below the
			// saved row.
			if(mPosition == -1 || financeReceiveList.size()<=mPosition){
				return;
			}
			String type = data.getStringExtra("type");
			// 'delete' removes the row locally and 'update' swaps in the returned object. Neither
			// makes a server round trip.
			if("delete".equals(type)){
				financeReceiveList.remove(mPosition);
				orderInquiryAdatper.refresh();
			}else if("update".equals(type)){
				FinanceReceive financeReceive = (FinanceReceive)data.getSerializableExtra("financeReceive");
				financeReceiveList.set(mPosition, financeReceive);
				orderInquiryAdatper.refresh();
			}
		}
		if(requestCode == ADD_REQUEST && resultCode == 100){
			page = 1;
			getItem();
		}
		// The search screen returns the whole edited filter object. It replaces the old one before
		// page 1 is reloaded.
		if(requestCode == SEARCH_REQUEST && resultCode == 1){
			activityPassValue = (ActivityPassValue)data.getSerializableExtra("activityPassValue");
			page = 1;
			getItem();
		}
	}

	@Override
	public void onSuccess(String url, Object result) throws Exception {
		if(progressUtils != null){
			progressUtils.cancel();
		}
		if("/eidpws/finance/financeReceive/findFinanceReceive".equals(url)){
			if(result != null){
				ArrayList<FinanceReceive> list = (ArrayList<FinanceReceive>) FastJsonUtils.getBeanList(result.toString(), FinanceReceive.class);
				// Stops the load-more indicator for any later page, whether or not that page
				// brought rows.
				if(page>1){
					orderLv.stopLoadMore();
				}
				if(list.size()>0){
					isLoadMore = true;
					orderLv.setVisibility(View.VISIBLE);
					findViewById(R.id.info).setVisibility(View.GONE);
					if(page==1){
						if(isRefresh){
							orderLv.stopRefresh();
						}
						financeReceiveList.clear();
						financeReceiveList.addAll(list);
					}else{
						financeReceiveList.addAll(list);
					}
					// The footer shows only when the list fills whole pages. Example: page 2 with
					// 40 rows gives 40 > 40 false, so the footer shows; with 35 rows, 40 > 35
					// hides it.
					if(page*20>financeReceiveList.size()){
						findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
					}else{
						findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
					}
					orderInquiryAdatper.refresh();
				}else{
					// An empty first page hides the list and shows the info message. An empty
					// later page only ends paging and tells the user there is no more data.
					if(page==1){
						if(isRefresh){
							orderLv.stopRefresh();
						}
						orderLv.setVisibility(View.GONE);
						findViewById(R.id.info).setVisibility(View.VISIBLE);
					}else{
						isLoadMore = false;
						Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
					}
					findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onError(String url, int errorCode, String message) {
		if(progressUtils != null){
			progressUtils.cancel();
		}
		if(isRefresh){
			orderLv.stopRefresh();
		}
		// Undoes the page step made in onLoadMore, so page again names the last page that loaded.
		if(page>1){
			orderLv.stopLoadMore();
			page--;
		}
		// Error code 1085 gets a dialog with the server message; any other code gets a short
		// toast.
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(this, message).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), message, false);
		}
	}
}
