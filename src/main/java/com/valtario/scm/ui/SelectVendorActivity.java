/*
 * Lets the user pick a vendor from an indexed, filterable list and hands the choice back to the
 * caller. getData reads vendors from the local database and asks the server only when the table is
 * missing or empty; onSuccess passes the server reply to the database and then builds the same
 * list. Both paths go through initList, which fills listItems, the id-to-vendor map and the
 * sidebar letters before the adapter is created, so filterData does nothing until one of them has
 * run. Picking a row returns result code 1 with the vendor's fields and closes the screen.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ComListAdapter;
import com.valtario.common.bean.ListItem;
import com.valtario.common.bean.Vendor;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FirstLetterUtil;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择经销商
 */
public class SelectVendorActivity extends BaseActivity implements
		View.OnClickListener, ApiAsyncTask.ApiRequestListener {

	private ListView listview;
	private ComListAdapter adapter;
	/**
	 * Every vendor row in load order; filterData hands subsets of it to the adapter, and an empty
	 * filter hands over this list itself.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	/**
	 * Vendors keyed by id, so a tapped row can be turned back into its Vendor; a repeated id keeps
	 * the last vendor in the map while both rows stay in listItems.
	 */
	private HashMap<String, Vendor> hashMap = new HashMap<String, Vendor>();
	// 右侧字母索引栏
	private SideBar indexBar;
	// 搜索列表中的字母
	private ArrayList<String> list = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.list_sidebar);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.vendorName));
		listview = findViewById(R.id.listview);
		indexBar = findViewById(R.id.sideBar);
		getData();
		listview.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The vendor is found from the id text in the row's itemId view, not from
				// position, so the lookup does not depend on where the row sits in a filtered
				// list.
				String itemId = ((TextView) view.findViewById(R.id.itemId)).getText().toString();
				Intent intent = new Intent();
				// Result code 1 with these five extras is what the caller receives; customerId
				// carries the vendor id and customerName its name.
				intent.putExtra("customerId", hashMap.get(itemId).getId());
				intent.putExtra("customerName", hashMap.get(itemId).getVendorName());
				intent.putExtra("linkman", hashMap.get(itemId).getLinkman());
				intent.putExtra("address", hashMap.get(itemId).getAddrLine());
				intent.putExtra("phone", hashMap.get(itemId).getTelNo());
				setResult(1, intent);
				finish();
			}
		});
		ClearEditText filter = findViewById(R.id.filter_edit);
		filter.setHint(getString(R.string.vendor_hint));
		filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 获取本地数据，本地没有时从服务器请求
	 */
	private void getData() {
		// Local data comes first: the server is queried only when vendor_tab is missing or holds
		// no vendors.
		if(DatabaseManager.getInstance().tableIsExist("vendor_tab")) {
			ArrayList<Vendor> vendors = DatabaseManager.getInstance().getAllVendor();
			if (vendors != null && vendors.size() > 0) {
				initList(vendors);
				// 生产adapter
				adapter = new ComListAdapter(this, listItems, false);
				listview.setAdapter(adapter);
				// 设置右侧索引字符栏
				indexBar.init(list);
				indexBar.setListView(listview);
				indexBar.setVisibility(View.VISIBLE);
			} else {
				MarketAPI.getRequest(this.getApplicationContext(), SelectVendorActivity.this, "/eidpws/base/vendor/find");
			}
		} else {
			MarketAPI.getRequest(this.getApplicationContext(), SelectVendorActivity.this, "/eidpws/base/vendor/find");
		}
	}

	/**
	 * 处理查询条件值
	 * 
	 * @param list
	 *            源列表
	 *
	 */
	private void initList(ArrayList<Vendor> list) {
		for (Vendor vendor : list) {
			// Each vendor is keyed by its id, and its id also becomes the row's ncaption, which
			// filterData searches alongside the name.
			hashMap.put(vendor.getId(),vendor);
			ListItem item = new ListItem();
			item.setId(vendor.getId());
			item.setCaption(vendor.getVendorName());
			item.setNcaption(vendor.getId());
			// The first letter of the name is the alpha that the side bar and the filter use.
			if (!Utils.isEmpty(vendor.getVendorName())) {
				item.setAlpha(FirstLetterUtil.getFirstLetter(vendor.getVendorName().substring(0, 1)));
			}
			listItems.add(item);
		}
		// Collects each distinct first character of the alphas in first-seen order; alphas B, A, B
		// give [B, A]. Rows with no alpha, from an empty vendor name, add nothing.
		this.list = new ArrayList<String>();
		for (ListItem item : listItems) {
			if (item.getAlpha() != null) {
				String indexString = item.getAlpha();
				String s = indexString.substring(0, 1);
				boolean flag = false;
				for (String s1 : this.list) {
					if (s1.equals(s)) {
						flag = true;
					}
				}
				if (flag == false) {
					this.list.add(s);
				}
			}
		}
	}

	/**
	 * 根据拼音过滤
	 *
	 * @param str 过滤关键字
	 */
	private void filterData(String str) {
		if (listItems != null) {
			if (adapter != null) {
				ArrayList<ListItem> resultList = new ArrayList<ListItem>();
				// An empty query gives the adapter the full list itself rather than a copy.
				if (TextUtils.isEmpty(str)) {
					resultList = listItems;
				} else {
					resultList.clear();
					// The query is tried both as typed and upper-cased against name, id and alpha;
					// typing "ab" matches a field containing "ab" or "AB", but not one containing
					// only "Ab".
					String str1 = str.toUpperCase();
					for (ListItem sortModel : listItems) {
						String name = sortModel.getCaption();
						String code = sortModel.getNcaption();
						String alpha = sortModel.getAlpha();
						if ((name != null && (name.indexOf(str) != -1 || name
								.indexOf(str1) != -1))
								|| (code != null && (code.indexOf(str) != -1 || code
										.indexOf(str1) != -1))
								|| (alpha != null && (alpha.indexOf(str) != -1 || alpha
										.indexOf(str1) != -1))) {
							resultList.add(sortModel);
						}
					}
				}
				adapter.updateListView(resultList);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		}
	}



	@Override
	public void onSuccess(String action, Object resultObj) throws JSONException,Exception {
		JSONObject jsonObject = new JSONObject(resultObj.toString());

		// The reply's data array becomes the vendor list, which is handed to insertAllVendor with
		// the reply's timestamp before it is shown.
		ArrayList<Vendor> vendors = (ArrayList<Vendor>) FastJsonUtils.getBeanList(jsonObject.getString("data"), Vendor.class);
		DatabaseManager.getInstance().insertAllVendor(vendors, jsonObject.getLong("timestamp"));
		if (vendors != null && vendors.size() > 0) {
			initList(vendors);
			// 生产adapter
			adapter = new ComListAdapter(this, listItems, false);
			listview.setAdapter(adapter);
			// 设置右侧索引字符栏
			indexBar.init(list);
			indexBar.setListView(listview);
			indexBar.setVisibility(View.VISIBLE);
		} else {
			// An empty reply shows the info view instead of a list and leaves the sidebar hidden.
			findViewById(R.id.info).setVisibility(View.VISIBLE);
		}

		if (progressUtils != null) progressUtils.cancel();
	}

	@Override
	public void onError(String action, int errorCode, String errorMessage) {
		if (progressUtils != null) progressUtils.cancel();
		// On failure only a toast is shown; the list stays empty and filterData keeps doing
		// nothing because no adapter exists.
		Utils.makeEventToast(getApplicationContext(), errorMessage, false);
	}
}
