/*
 * Full-screen list for picking one customer or vendor, chosen by the unitTypeId extra: 10 loads
 * vendors and 20 loads customers, each through a GET to a findCombo endpoint. onSuccess parses the
 * reply into Unit beans. initList turns those beans into ListItem rows, a map from id to Unit and
 * a list of index letters, which back the adapter and the side bar. Typing in the search box
 * filters the loaded rows, and tapping a row looks up its Unit by id and returns that id and name
 * to the caller. Filtering has no effect until a request has succeeded and the adapter exists.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.adapter.ComListAdapter;
import com.valtario.common.bean.ListItem;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FirstLetterUtil;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 *  客户选择
 */
public class SelectUnitActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

	private ListView listview;
	private SideBar indexBar;
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	private ComListAdapter adapter;
	/**
	 * Maps each Unit id to its bean; a row click reads the id from the row and looks it up here.
	 */
	private HashMap<String, Unit> hashMap = new HashMap<>();
	/**
	 * Distinct first letters of the rows' alpha values, in first-seen order, which feed the side
	 * bar index.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private String unitTypeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true landscape extra forces landscape and calls Utils.setLanguage; without it, the
		// screen is locked to portrait.
		if (getIntent().getBooleanExtra("landscape", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Utils.setLanguage();
		} else {
			// api26 上不设置竖屏
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		setContentView(R.layout.list_sidebar);
		unitTypeId = getIntent().getStringExtra("unitTypeId");
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		// Only 10 and 20 set a title; any other value keeps the layout's title.
		if ("10".equals(unitTypeId)) {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.vendorName));
		} else if ("20".equals(unitTypeId)) {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.customer_title));
		}

		listview = (ListView) findViewById(R.id.listview);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		// 搜索栏
		ClearEditText clearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		clearEditText.setHint(getString(R.string.customer_query_hint));
		getData();
		setLisentner(clearEditText);
	}

	/**
	 * Shows the progress dialog before the request, and onSuccess or onError cancels it. A
	 * unitTypeId other than 10 or 20 sends no request.
	 */
	private void getData() {
		progressUtils.show();
		if (unitTypeId.equals("10")) {
			unitTypeVendor();
		} else if (unitTypeId.equals("20")) {
			unitTypeUnit();
		}
	}

	private void setLisentner(ClearEditText clearEditText) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long rowId) {
				// The row's itemId view holds the Unit id, which keys hashMap; the caller gets
				// result code 1 with id and name extras.
				String id = ((TextView) view.findViewById(R.id.itemId)).getText()
						.toString();
				Intent mIntent = new Intent();
				mIntent.putExtra("id", hashMap.get(id).getId());
				mIntent.putExtra("name", hashMap.get(id).getText());
				// 设置结果，并进行传送
				setResult(1, mIntent);
				finish();
			}
		});
		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	/**
	 * Empty input restores the full list. Otherwise a row is kept if its caption, its ncaption
	 * (the id) or its alpha contains the text as typed or upper-cased; e.g. typing ab keeps rows
	 * containing ab or AB.
	 */
	private void filterData(String filterStr) {
		if (listItems == null || adapter == null)
			return;
		List<ListItem> filterDateList = new ArrayList<ListItem>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listItems;
		} else {
			filterDateList.clear();
			String ufilterStr = filterStr.toUpperCase();
			for (ListItem kv : listItems) {
				if (kv.getCaption().indexOf(filterStr) != -1
						|| kv.getCaption().indexOf(ufilterStr) != -1
						|| kv.getNcaption().indexOf(filterStr) != -1
						|| kv.getNcaption().indexOf(ufilterStr) != -1
						|| ((kv.getAlpha() != null) && kv.getAlpha().indexOf(
						filterStr) != -1)
						|| ((kv.getAlpha() != null) && kv.getAlpha().indexOf(
						ufilterStr) != -1)) {
					filterDateList.add(kv);
				}
			}
		}
		adapter.updateListView(filterDateList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取供应商列表
	 */
	private void unitTypeVendor() {
		// Both requests add addNull=true; onSuccess matches the reply by this path.
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/base/vendor/findCombo", "?addNull=true");
		Log.i("lvjie", "/eidpws/base/vendor/findCombo" + "?addNull=true");

	}

	/**
	 * 获取客户列表
	 */
	private void unitTypeUnit() {

		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/base/customer/findCombo", "?addNull=true");
		Log.i("lvjie", "/eidpws/base/customer/findCombo");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_btn_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSuccess(final String url, Object response) throws JSONException,
			Exception {
		// 客户或供应商
		if ("/eidpws/base/customer/findCombo".equals(url)
				|| "/eidpws/base/vendor/findCombo".equals(url)) {
			Log.i("lvjie", "客户或供应商" + response.toString());
			// Each reply clears listItems and the index letters before rebuilding them, so a
			// repeated load does not duplicate rows.
			ArrayList<Unit> units = (ArrayList<Unit>) FastJsonUtils.getBeanList(
					response.toString(), Unit.class);
			listItems.clear();
			list.clear();
			initList(units);
			// An empty result shows the info view instead of the list and side bar; a reply from
			// any other url also shows it.
			if (listItems.size() > 0) {
				adapter = new ComListAdapter(SelectUnitActivity.this,
						listItems, false);
				listview.setAdapter(adapter);
				indexBar.init(list);
				indexBar.setListView(listview);
				indexBar.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.info)
						.setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.info).setVisibility(View.VISIBLE);
		}
		if (null != progressUtils) {
			progressUtils.cancel();
		}
	}

	@Override
	public void onError(final String url, int errorCode, String errorMessage) {
		// The error message is shown as a toast and the list stays as it was.
		if (null != progressUtils) {
			progressUtils.cancel();
		}
		Utils.makeEventToast(MyApplication.myApp, errorMessage, false);
	}

	/**
	 * The parameter shadows the field list, so the index list is reached as this.list. Rows are
	 * built only when unitTypeId is non-empty.
	 */
	private void initList(ArrayList<Unit> list){
		if (!TextUtils.isEmpty(unitTypeId)) {
			for (int i = 0; i < list.size(); i++) {
				ListItem item = new ListItem();
				item.setId(list.get(i).getId());
				item.setCaption(list.get(i).getText());
				item.setNcaption(list.get(i).getId());
				// A Unit with empty text gets no alpha, so no search matches it by letter and it
				// adds no index letter.
				if (!Utils.isEmpty(list.get(i).getText())) {
					item.setAlpha(FirstLetterUtil.getFirstLetter(
							list.get(i).getText().substring(0, 1)));
				}
				hashMap.put(list.get(i).getId(), list.get(i));
				listItems.add(item);
			}
		}

		// 收集不重复的首字母作为索引
		for (ListItem listItem : listItems) {
			if (listItem.getAlpha() != null){
				// For example, alphas A, B, A in that order give the index list [A, B]; each row
				// scans the whole list before adding its letter.
				String s = listItem.getAlpha().substring(0, 1);
				boolean flag = false;
				for (String string : this.list) {
					if (string.equals(s)) {
						flag = true;
					}
				}
				if (!flag) {
					this.list.add(s);
				}
			}
		}
	}
}
