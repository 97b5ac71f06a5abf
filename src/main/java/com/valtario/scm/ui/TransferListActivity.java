/*
 * Shows a paged, searchable list of transfer orders whose title and request path depend on the
 * "from_activity" extra. getItem sends a request for the current page and query, and the result
 * comes back through onSuccess or onError. Those callbacks read the shared page, isRefresh and
 * isLoadMore fields to decide whether to replace or append rows, and to set the list, empty view
 * and footer. Search, pull-to-refresh, load-more and returns from the create or detail screens all
 * work by resetting or advancing page and then calling getItem.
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
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.TransferListViewAdapter;
import com.valtario.scm.bean.TransferOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/** 
 * @ClassName: TransferListActivity 
 * @Description: 调拨申请、调拨确认、调拨审核列表
 */
public class TransferListActivity extends BaseActivity implements XListViewRefresh.IXListViewListener,
		ApiAsyncTask.ApiRequestListener, View.OnClickListener {
	static final int ADD_TRANSFER_REQUESTCODE = 100;
	static final int DETAIL_REQUESTCODE = 200;
	private XListViewRefresh listview;
	private TransferListViewAdapter listViewAdapter;
	/**
	 * Page numbers start at 1, with 20 rows per page. onSuccess reads this field to choose between
	 * replacing and appending rows, so it must still hold the requested page when the response
	 * arrives.
	 */
	private int page = 1;
	private List<TransferOrder> groupList = new ArrayList<TransferOrder>();
	private ClearEditText filterCET;
	private String query = "";
	/**
	 * Set by onRefresh so that later page-1 responses and errors also stop the pull-to-refresh
	 * header.
	 */
	private boolean isRefresh = false;
	/**
	 * Index in groupList of the order last opened in the detail screen; a result code of 2 writes
	 * the returned order back at this index.
	 */
	private int pos = -1;
	private String fromActivity;

	/**
	 * Cleared when a page after the first comes back empty, which turns onLoadMore into a no-op;
	 * set again whenever a non-empty page arrives.
	 */
	private boolean isLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_delivery_activity);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		// The same value chooses the title here, the endpoint in getItem, and is passed on to the
		// detail screen.
		fromActivity = getIntent().getStringExtra("from_activity");
		if ("TransferAuditActivity".equals(fromActivity))
			((TextView) findViewById(R.id.title)).setText(getString(R.string.transfer_audit));
		else if ("TransferConfirmActivity".equals(fromActivity))
			((TextView) findViewById(R.id.title)).setText(getString(R.string.transfer_confirm));
		else
			((TextView) findViewById(R.id.title)).setText(getString(R.string.transfer));
		findViewById(R.id.search_btn).setOnClickListener(this);
		filterCET = (ClearEditText) findViewById(R.id.filter_cet);
		filterCET.setHint(getString(R.string.transfer_hint));
		filterCET.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Once Utils.isEmpty accepts the box's text, for example after it is cleared, the
				// query is reset and page 1 is reloaded without pressing search.
				if (Utils.isEmpty(filterCET.getText().toString())) {
					query = filterCET.getText().toString();
					page = 1;
					getItem();
				}
			}
		});
		filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

					// The text is read when the runnable fires, one second after the key action,
					// not when the key is pressed.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							query = filterCET.getText().toString();
							page = 1;
							getItem();
						}
					}, 1000);
					return true;
				}
				return false;
			}
		});
		listview = (XListViewRefresh) findViewById(R.id.order_lv);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listViewAdapter = new TransferListViewAdapter(this, groupList);
		listview.setAdapter(listViewAdapter);
		// The footer stays hidden until onSuccess finds that the loaded rows fill every requested
		// page.
		findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// List positions are one ahead of groupList indexes, so a tap at position 1 opens
				// groupList.get(0).
				pos = position - 1;
				TransferOrder transferOrder = groupList.get(pos);
				Intent intent = new Intent(getApplicationContext(), TransferDetailActivity.class);
				intent.putExtra("transferOrder", transferOrder);
				intent.putExtra("from_activity", fromActivity);
				startActivityForResult(intent, DETAIL_REQUESTCODE);
			}
		});
		// The progress indicator is shown only for this first load; both onSuccess and onError
		// cancel it.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		getItem();
	}

	/**
	 * Builds the query string from page and query. For example, page 2 with the query "ab" gives
	 * "?page=2&rows=20&query=ab". The confirm screen uses the inform path and every other screen
	 * uses the order path.
	 */
	private void getItem() {
		query = Utils.RemoveNull(query);
		String str;
		StringBuffer sBuffer = new StringBuffer(4);
		sBuffer.append("?page=").append(page);
		sBuffer.append("&rows=").append(20);
		sBuffer.append("&query=").append(Uri.encode(query));
		if ("TransferConfirmActivity".equals(fromActivity)) {
			str = sBuffer.toString();
			MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/transfer/inform/find", str);

		} else {
			str = sBuffer.toString();
			MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/transfer/order/find", str);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 1;
		findViewById(R.id.info).setVisibility(View.GONE);
		getItem();
	}

	@Override
	public void onLoadMore() {
		if (isLoadMore) {
			page++;
			getItem();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			// 创建
			intent = new Intent(getApplicationContext(), TransferActivity.class);
			startActivityForResult(intent, ADD_TRANSFER_REQUESTCODE);
			break;
		case R.id.search_btn:
			query = filterCET.getText().toString();
			page = 1;
			getItem();
			break;
		default:
			break;
		}
	}

	/**
	 * Result codes 1 and 3 from either child screen reload the list from page 1, while code 2 with
	 * data updates one row in place without a request.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_TRANSFER_REQUESTCODE && resultCode == 1) {
			page = 1;
			getItem();
		} else if (requestCode == DETAIL_REQUESTCODE && resultCode == 1)
		{
			page = 1;
			getItem();
		} else if (requestCode == DETAIL_REQUESTCODE && resultCode == 2 && null != data) {
			TransferOrder transferOrder1 = (TransferOrder) data.getSerializableExtra("transferOrder");
			groupList.set(pos, transferOrder1);
			listViewAdapter.refresh();
		} else if (requestCode == DETAIL_REQUESTCODE && resultCode == 3)
		{
			page = 1;
			getItem();
		}
	}

	@Override
	public void onSuccess(String action, Object resultObject) throws JSONException, Exception {
		if (progressUtils != null)
			progressUtils.cancel();
		if (resultObject != null) {
			List<TransferOrder> tmpList = FastJsonUtils.getBeanList(resultObject.toString(), TransferOrder.class);
			if (page > 1) {
				listview.stopLoadMore();
			}
			if (tmpList.size() > 0) {
				isLoadMore = true;
				listview.setVisibility(View.VISIBLE);
				findViewById(R.id.info).setVisibility(View.GONE);
				if (page == 1) {
					if (isRefresh) {
						listview.stopRefresh();
					}
					groupList.clear();
					groupList.addAll(tmpList);
				} else {
					groupList.addAll(tmpList);
				}
				// The footer is shown only if the list holds at least page*20 rows. On page 2, 35
				// rows gives 40 > 35, so the footer is hidden; exactly 40 rows shows it.
				if (page * 20 > groupList.size())
					findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
				else
					findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);

				listViewAdapter.refresh();
			} else {
				// An empty first page shows the info view in place of the list, while an empty
				// later page only stops further loading.
				if (page == 1) {
					if (isRefresh) {
						listview.stopRefresh();
					}
					listview.setVisibility(View.GONE);
					findViewById(R.id.info).setVisibility(View.VISIBLE);
				} else {
					isLoadMore = false;
					Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
				}
				findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onError(String action, int code, String errorMsg) {
		if (progressUtils != null)
			progressUtils.cancel();
		if (isRefresh) {
			listview.stopRefresh();
		}
		if (page > 1) {
			listview.stopLoadMore();
			// Stepping back keeps page equal to the last page that loaded, so the next load-more
			// asks for the failed page again.
			page--;
		}
		// Code 1085 is shown in a dialog; every other error is shown as a toast.
		if (code == 1085) {
			DialogFactory.newDailogObject(this, errorMsg).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), errorMsg, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
