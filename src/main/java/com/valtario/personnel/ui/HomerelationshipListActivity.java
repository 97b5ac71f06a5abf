/*
 * Shows a paged list of home-relationship records for the employee whose id comes in the "id"
 * extra, fetched 20 rows per page from the find endpoint. getItem builds the query from page and
 * empId. onSuccess parses the reply into HrHomerelationship beans, replaces groupList on page 1 or
 * appends on later pages, then toggles the footer and the empty-state view. Pull-to-refresh resets
 * page to 1, load-more raises it, and onError steps it back so a failed page is asked for again.
 * Tapping a row opens the detail screen for a result: result 2 reloads from page 1, and result 1
 * removes the tapped row locally.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.adapter.ListViewAdapter;
import com.valtario.personnel.bean.HrHomerelationship;

import java.util.ArrayList;

import org.json.JSONException;

public class HomerelationshipListActivity extends BaseActivity implements
		ApiAsyncTask.ApiRequestListener, XListViewRefresh.IXListViewListener,
		View.OnClickListener {
	private XListViewRefresh listView;// 列表
	private ListViewAdapter listViewAdapter = null;

	/**
	 * Backing list handed to the adapter; onSuccess and onActivityResult change it and then call
	 * listViewAdapter.refresh so the rows match.
	 */
	private ArrayList<Object> groupList = new ArrayList<Object>();

	/**
	 * Cleared when a later page comes back empty, which makes onLoadMore stop raising page; set
	 * again whenever a page returns rows.
	 */
	private boolean isLoadMore = true;// 是否需要加载更多

	/**
	 * Set by onRefresh; once it is set, page-1 responses and errors call stopRefresh on the list.
	 */
	private boolean isRefresh = false;// 是否刷新

	/**
	 * Passed to startActivityForResult and checked in onActivityResult to pick out returns from
	 * the detail screen.
	 */
	static final int DETAIL_REQUESTCODE = 0xDC;
	/**
	 * One-based page number sent with rows=20.
	 */
	private int page = 1;// 页数
	/**
	 * Index into groupList of the last tapped row, used to remove that row when the detail screen
	 * returns result 1.
	 */
	private int mPosition = -1;
	private String empId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_delivery_activity);
		initView();
	}

	private void initView() {
		findViewById(R.id.search_rl).setVisibility(View.GONE);
		ImageView navBack = (ImageView) findViewById(R.id.nav_btn_back);
		navBack.setImageResource(R.drawable.nav_back_btn_sel);
		navBack.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.hrHomerelationship));
		// Sent as the empId query parameter on every find request.
		empId = getIntent().getStringExtra("id");
		// 初始化控件
		listView = (XListViewRefresh) findViewById(R.id.order_lv);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listViewAdapter = new ListViewAdapter(getApplicationContext(),
				groupList, "HomerelationshipListActivity",
				R.layout.personnel_workhistory_item);
		// 设置适配器
		listView.setAdapter(listViewAdapter);
		// Footer stays hidden until a response shows whether a full page arrived.
		findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

		// progressUtils is not declared here, so it comes from BaseActivity; getItem, onSuccess
		// and onError all reuse this instance.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		getItem();
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Shifts the clicked position down by one to index groupList, so position
						// 1 reads element 0.
						mPosition = position-1;
						HrHomerelationship mHomeRelationship = (HrHomerelationship) groupList
								.get(mPosition);
						// 跳转到详情界面
						Intent i = new Intent(getApplicationContext(),
								HomerelationshipDetailActivity.class);
						i.putExtra("HrHomerelationship", mHomeRelationship);
						startActivityForResult(i, DETAIL_REQUESTCODE);
					}
				});
	}

	/**
	 * Builds the query for the current page, for example page 2 and empId "E7" give
	 * "?rows=20&page=2&empId=E7"; the reply arrives in onSuccess or onError with the bare find
	 * path as requestUrl.
	 */
	private void getItem() {
		// Shows the spinner only if it is not already showing, so a refresh or load-more does not
		// stack a second one.
		if (progressUtils != null&& !progressUtils.isRunning()) {
			progressUtils.show();
		}
		StringBuffer httpUrl = new StringBuffer();
		httpUrl.append("?rows=").append(20);
		httpUrl.append("&page=").append(page);
		httpUrl.append("&empId=").append(empId);
		MarketAPI.getRequest(
				getApplicationContext(), this,
				"/eidpws/hr/hrHomerelationship/find", httpUrl.toString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			// Returns result code 907 to the caller before closing.
			setResult(907);
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2 reloads the whole list from page 1; result 1 drops only the tapped row, with no
		// request.
		if (requestCode == DETAIL_REQUESTCODE && resultCode ==2) {
			page = 1;
			getItem();
		} else if (requestCode == DETAIL_REQUESTCODE && resultCode ==1) {
			groupList.remove(mPosition);
			listViewAdapter.refresh(groupList);
		}
	}
	@Override
	public void onSuccess(String requestUrl, Object result)
			throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Replies for any other path, or with a null result, are ignored.
		if ("/eidpws/hr/hrHomerelationship/find".equals(requestUrl) && result != null) {
			//解析数据
			System.out.println("==="+result);
			ArrayList<HrHomerelationship> objectList = (ArrayList<HrHomerelationship>) FastJsonUtils.getBeanList(result.toString(), HrHomerelationship.class);
			// 刷新停止
			if (page > 1) {
				listView.stopLoadMore();
			}
			if (objectList.size() > 0) {
				// 如果page为1就清空列表
				isLoadMore = true;
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.info).setVisibility(View.GONE);
				if (page == 1) {
					if (isRefresh) {
						listView.stopRefresh();
					}
					groupList.clear();
					groupList.addAll(objectList);
				} else {
					groupList.addAll(objectList);
				}

				// 如果结果个数小于limit就不显示底部查看更多
				if (page * 20 > groupList.size()) {
					findViewById(R.id.xlistview_footer_content).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.xlistview_footer_content).setVisibility(
							View.VISIBLE);
				}
				listViewAdapter.refresh(groupList);
			} else {
				// An empty first page swaps the list for the info view; an empty later page keeps
				// the rows already shown and stops further load-more.
				if (page == 1) {
					if (isRefresh) {
						listView.stopRefresh();
					}
					listView.setVisibility(View.GONE);
					findViewById(R.id.info).setVisibility(View.VISIBLE);
				} else {
					isLoadMore = false;
					Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
				}
				findViewById(R.id.xlistview_footer_content).setVisibility(
						View.GONE);
			}
		}
	}

	@Override
	public void onError(String requestUrl, int resultCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if (isRefresh) {
			listView.stopRefresh();
		}
		// Rolls back the increment made by onLoadMore: if page 3 fails, page returns to 2, so the
		// next load-more asks for page 3 again.
		if (page > 1) {
			listView.stopLoadMore();
			page -= 1;
		}
		// Result code 1085 shows the error in a dialog; any other code shows it as a toast.
		if(resultCode==1085) {
			DialogFactory.newDailogObject(this, error).show();
		}else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Hides the empty-state view before reloading, because onSuccess only shows it again if
		// page 1 is still empty.
		page = 1;
		findViewById(R.id.info).setVisibility(View.GONE);
		getItem();
	}

	@Override
	public void onLoadMore() {
		// Does nothing once isLoadMore is false, so no request goes out after an empty page until
		// a refresh brings rows back.
		if (isLoadMore) {
			page += 1;
			getItem();
		}
	}

}
