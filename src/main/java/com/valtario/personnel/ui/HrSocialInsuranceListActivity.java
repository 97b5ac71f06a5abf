/*
 * Shows one employee's social insurance records as a paged, pull-to-refresh list and opens a
 * detail screen for a tapped row. The employee id comes from the launching intent's "id" extra,
 * and getItem requests 20 rows for the current page. onSuccess either replaces groupList (page 1)
 * or appends to it, then refreshes the adapter. The page, isRefresh and isLoadMore fields are
 * shared by the list callbacks and the network callbacks, so onRefresh and onLoadMore set them
 * before calling getItem. Results from the detail screen either reload page 1 or drop the tapped
 * row.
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
import com.valtario.personnel.bean.HrSocialInsurance;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 社保福利
 */
public class HrSocialInsuranceListActivity extends BaseActivity
		implements ApiAsyncTask.ApiRequestListener, XListViewRefresh.IXListViewListener, View.OnClickListener {
	private XListViewRefresh listView;
	private ListViewAdapter listViewAdapter = null;
	/**
	 * Backing list of the adapter; its items are HrSocialInsurance beans, cast back when a row is
	 * clicked.
	 */
	private ArrayList<Object> groupList = new ArrayList<Object>();
	private boolean isLoadMore = true;// 是否加载更多
	private boolean isRefresh = false;// 是否刷新
	private int page = 1;// 当前页数
	/**
	 * Index into groupList of the last tapped row, kept so onActivityResult can remove it when the
	 * detail screen returns code 1.
	 */
	private int mPosition = -1;

	static final int DETAIL_REQUESTCODE = 220;
	private String empId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sales_delivery_activity);
		initView();

	}

	private void initView() {
		findViewById(R.id.search_rl).setVisibility(View.GONE);
		ImageView btn_back = (ImageView) findViewById(R.id.nav_btn_back);
		btn_back.setImageResource(R.drawable.nav_back_btn_sel);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(
				getString(R.string.hrSocialInsurance));

		empId = getIntent().getStringExtra("id");
		listView = (XListViewRefresh) findViewById(R.id.order_lv);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listViewAdapter = new ListViewAdapter(getApplicationContext(), groupList, "SocialInsuranceListActivity", R.layout.personnel_workhistory_item);
		listView.setAdapter(listViewAdapter);
		// The footer stays hidden until a full page of 20 arrives (see onSuccess).
		findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		getItem();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The click position is offset by one against groupList, so position 1 maps to
				// index 0.
				mPosition = position - 1;
				HrSocialInsurance hrSocialInsurance = (HrSocialInsurance) groupList.get(mPosition);
				Intent intent = new Intent(getApplicationContext(), HrSocialInsuranceDetailActivity.class);
				intent.putExtra("HrSocialInsurance", hrSocialInsurance);
				startActivityForResult(intent, DETAIL_REQUESTCODE);
			}
		});

	}

	/**
	 * 获取列表数据
	 */
	private void getItem() {
		// The progress dialog is already showing on the first call from initView, so it is shown
		// only when not running.
		if (progressUtils != null && !progressUtils.isRunning()) {
			progressUtils.show();
		}
		StringBuffer sb = new StringBuffer();
		// For example, page 2 and empId "E1" give "?rows=20&page=2&empId=E1".
		sb.append("?rows=").append(20);
		sb.append("&page=").append(page);
		sb.append("&empId=").append(empId);
		MarketAPI.getRequest(this.getApplicationContext(), this,
				"/eidpws/hr/hrSocialInsurance/find", sb.toString());
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_btn_back:
				// Result code 907 is returned to the caller when leaving with the back button.
				setResult(907);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 reloads from page 1 with a new request; code 1 removes the tapped row locally
		// without a request.
		if (requestCode == DETAIL_REQUESTCODE && resultCode == 2) {
			page = 1;
			getItem();
		} else if (requestCode == DETAIL_REQUESTCODE && resultCode == 1) {
			groupList.remove(mPosition);
			listViewAdapter.refresh(groupList);
		}
	}

	@Override
	public void onSuccess(String url, Object resulte) throws JSONException, Exception {

		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if ("/eidpws/hr/hrSocialInsurance/find".equals(url)) {
			if (resulte != null) {
				ArrayList<HrSocialInsurance> socialInsuranceList = (ArrayList<HrSocialInsurance>) FastJsonUtils.getBeanList(
						resulte.toString(), HrSocialInsurance.class);
				// Pages above 1 come from onLoadMore, so only they stop the load-more indicator.
				if (page > 1) {
					listView.stopLoadMore();
				}
				if (socialInsuranceList.size() > 0) {
					isLoadMore = true;
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.info).setVisibility(View.GONE);

					// 如果是1,那么是刷新或者直接搜索
					if (page == 1) {
						if (isRefresh) {
							listView.stopRefresh();
						}
						groupList.clear();
						groupList.addAll(socialInsuranceList);
					} else {
						groupList.addAll(socialInsuranceList);
					}
					// The footer shows only when the list fills every requested page. For example,
					// on page 2, 35 items gives 40 > 35 and hides it, while 40 items shows it.
					if ((page * 20) > groupList.size()) {
						findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
					} else {
						findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
					}
					listViewAdapter.refresh(groupList);
				} else {
					if (page == 1) {
						if (isRefresh) {
							listView.stopRefresh();
						}
						listView.setVisibility(View.GONE);
						findViewById(R.id.info).setVisibility(View.VISIBLE);
					} else {
						// An empty later page turns load-more off. Only a later non-empty response
						// sets it back to true.
						isLoadMore = false;
						Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
					}
					findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onError(String url, int errorCode, String error) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		if (isRefresh) {
			listView.stopRefresh();
		}
		// Undoes the page++ from onLoadMore so the next load-more asks for the same page again.
		if (page > 1) {
			listView.stopLoadMore();
			page -= 1;
		}
		// 1085: 需要重新登录
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(
					this,
					error).show();
		} else {
			Utils.makeEventToast(getApplicationContext(),
					error, false);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// A refresh always restarts at page 1, so onSuccess replaces groupList instead of
		// appending.
		page = 1;
		findViewById(R.id.info).setVisibility(View.GONE);
		getItem();
	}

	@Override
	public void onLoadMore() {
		// When the last page came back empty, further pull-up requests are ignored.
		if (isLoadMore) {
			page++;
			getItem();
		}
	}
}
