/*
 * Lists customers with a letter index bar and a live text filter, and opens the detail screen for
 * a tapped row. getData shows customers from the local database when there are any. Otherwise, and
 * also after the sync button or a filter or detail result, a find request goes out; onSuccess
 * parses the reply on a worker thread, stores it in the database, builds ListItem rows and index
 * letters, and hands them to handler to bind on the main thread. listItems, list and adapter are
 * shared by these paths and read by filterData. onActivityResult chooses its action by result
 * code, not request code.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ComListAdapter;
import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.ListItem;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.CustomerLoadService;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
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

public class CustomerListActivity extends BaseActivity implements
		View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	private ListView listview;
	/**
	 * Filled only by the background parse of a find reply; the removal branch of onSuccess walks
	 * it in step with listItems.
	 */
	private ArrayList<Customer> groupList = null;
	private ArrayList<ListItem> listItems = null;
	/**
	 * Distinct index letters for the SideBar, in order of first appearance.
	 */
	private ArrayList<String> list = null;
	private ComListAdapter adapter;
	private SideBar indexBar;
	private ClearEditText mClearEditText;
	private ArrayList<ListItem> filterDateList;
	/**
	 * Maps customer id to Customer; rebuilt from scratch on every find reply.
	 */
	private HashMap<String, Customer> hashMap = new HashMap<String, Customer>();
	private int pos = -1;
	private String customerId;
	/**
	 * Set by the sync button so that a successful load shows the sync-success toast once; cleared
	 * on success or on failure.
	 */
	private boolean issynCustomer = false;
	private ActivityPassValue activityPassValue;
	private static final int ADD_CUSTOMER_REQUESCODE = 130;
	/**
	 * Compared with resultCode, not requestCode, in onActivityResult; 100 matches the code the
	 * detail screen sets when it closes after its own update.
	 */
	private static final int CUTOMER_DETAIL_REQUESCODE = 100;

	/**
	 * Runs on the main thread for the background parse in onSuccess. what 0 means the server
	 * returned no customers, what 1 means the items in obj and list are ready to bind, and what 2
	 * means the parse or store failed. The spinner is cancelled in every case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// obj is the empty list built by the worker, so filterData afterwards matches
					// over no items.
					listItems = (ArrayList<ListItem>) msg.obj;
					listview.setVisibility(View.GONE);
					indexBar.setVisibility(View.GONE);
					findViewById(R.id.info).setVisibility(View.VISIBLE);
					break;
				case 1:
					listItems = (ArrayList<ListItem>) msg.obj;
					adapter = new ComListAdapter(CustomerListActivity.this, listItems, false);
					listview.setAdapter(adapter);
					// The worker replaced list before sending the message, so the index bar
					// matches the new rows.
					indexBar.init(list);
					indexBar.setListView(listview);
					listview.setVisibility(View.VISIBLE);
					indexBar.setVisibility(View.VISIBLE);
					findViewById(R.id.info).setVisibility(View.GONE);
					if (issynCustomer) {
						Utils.makeEventToast(getApplicationContext(),
								CustomerListActivity.this
										.getString(R.string.sysData_success),
								false);
						issynCustomer = false;
					}
					break;
				case 2:
					issynCustomer = false;
					Utils.makeEventToast(getApplicationContext(),
							CustomerListActivity.this
									.getString(R.string.sysData_failure),
							false);
					break;
			}
			if (progressUtils != null) {
				progressUtils.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_sidebar);
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.nav_btn_back))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.title))
				.setText(getString(R.string.customer_title));
		listview = (ListView) findViewById(R.id.listview);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		activityPassValue = new ActivityPassValue();
		listItems = new ArrayList<ListItem>();

		// Runs before the click and text listeners are attached; until an adapter exists,
		// filterData does nothing.
		getData();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the id from the row's itemId view rather than using position, so the
				// tapped customer opens even while the list is filtered.
				String customerId = ((TextView) view.findViewById(R.id.itemId))
						.getText().toString();

				Intent intent = new Intent(getApplicationContext(),
						CustomerDetailActivity.class);
				intent.putExtra("customerId", customerId);
				startActivityForResult(intent, CUTOMER_DETAIL_REQUESCODE);

			}
		});
		// Filter the list as the search text changes
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setHint(getString(R.string.customer_query_hint));
		mClearEditText.addTextChangedListener(new TextWatcher() {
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
			public void afterTextChanged(Editable s) {
			}
		});

		// Search condition button
		ImageView filter = (ImageView) findViewById(R.id.right);
		filter.setImageResource(R.drawable.filter_btn_sel);
		filter.setVisibility(View.VISIBLE);
		filter.setOnClickListener(this);

		// Sync button
		ImageView synButton = (ImageView) findViewById(R.id.right1);
		synButton.setImageResource(R.drawable.syn_btn_sel);
		synButton.setVisibility(View.VISIBLE);
		synButton.setOnClickListener(this);
	}

	private void getData() {
		// Local database first: a null or empty result falls back to a full server load with
		// lastSyncTimestamp=0, whose reply arrives in onSuccess.
		ArrayList<Customer> customerList = DatabaseManager.getInstance()
				.getCustomerByLoginEmp("");

		if (customerList == null || customerList.size() <= 0) {
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			MarketAPI.getRequest(getApplicationContext(), this,
					"/eidpws/base/customer/find", "?lastSyncTimestamp=0");
		} else {


			for (Customer customer : customerList) {
				hashMap.put(customer.getId(), customer);
				ListItem item = new ListItem();
				item.setId(customer.getId());
				item.setCaption(customer.getCustomerName());
				item.setNcaption(customer.getId());
				if (!Utils.isEmpty(customer.getCustomerShortName())) {
					// The alpha is the first character of the short name as stored; customers
					// without a short name get no alpha and no index letter.
					item.setAlpha(customer.getCustomerShortName().substring(0, 1));
				}
				listItems.add(item);
			}
			list = new ArrayList<String>();
			// For example, short names Acme, beta and Alpha give alphas A, b, A and an index of
			// [A, b]; unlike the server path, non-letters are not mapped to #.
			for (ListItem item : listItems) {
				if (item.getAlpha() != null) {
					String firstName = item.getAlpha().substring(0, 1);
					boolean ishave = false;
					for (String str : list) {
						if (str.equals(firstName)) {
							ishave = true;
						}
					}
					if (!ishave) {
						list.add(firstName);
					}
				}
			}
			adapter = new ComListAdapter(CustomerListActivity.this, listItems,
					false);
			listview.setAdapter(adapter);
			indexBar.init(list);
			indexBar.setListView(listview);
			listview.setVisibility(View.VISIBLE);
			indexBar.setVisibility(View.VISIBLE);
			findViewById(R.id.info).setVisibility(View.GONE);
		}
	}

	/**
	 * Filters the list by caption, code or index letter.
	 *
	 * @param letter
	 */
	private void filterData(String letter) {
		// Text typed before the first load finishes is ignored, since adapter is still null.
		if (listItems == null || adapter == null) {
			return;
		}

		ArrayList<ListItem> filterList = new ArrayList<ListItem>();

		if (TextUtils.isEmpty(letter)) {
			// Empty text shows the listItems list itself, not a copy.
			filterList = listItems;
		} else {
			filterList.clear();
			// Only the query is upper-cased, not the captions: with caption Acme, the query a
			// matches through A, but ac matches neither as ac nor as AC. The ncaption holds the
			// customer id, so ids match as well.
			String letter2 = letter.toUpperCase();
			for (ListItem sortModel : listItems) {
				if (sortModel.getCaption().indexOf(letter) != -1
						|| sortModel.getCaption().indexOf(letter2) != -1
						|| sortModel.getNcaption().indexOf(letter) != -1
						|| sortModel.getNcaption().indexOf(letter2) != -1
						|| (sortModel.getAlpha() != null && sortModel.getAlpha().indexOf(letter) != -1)
						|| (sortModel.getAlpha() != null && sortModel.getAlpha().indexOf(letter2) != -1)) {
					filterList.add(sortModel);
				}
			}
		}
		adapter.updateListView(filterList);
	}

	private void getItem() {
		StringBuffer sb = new StringBuffer(10);
		// Builds the find query from the criteria in activityPassValue, with an empty text query
		// and lastSyncTimestamp 0; the reply goes through the same find branch of onSuccess as a
		// full sync.
		sb.append("?query=").append("").append("&customerType=")
				.append(activityPassValue.et).append("&customerLevel=")
				.append(activityPassValue.et4).append("&areaName=")
				.append(activityPassValue.et2).append("&salesType=")
				.append(activityPassValue.etId3).append("&lastSyncTimestamp=")
				.append(0);
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/base/customer/find", sb.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_btn_back:
				finish();
				break;
			case R.id.right:
				if (activityPassValue == null) {
					activityPassValue = new ActivityPassValue();
				}

				Intent intent = new Intent(getApplicationContext(),
						CustomerSearchConditionActivity.class);
				intent.putExtra("activityPassValue", activityPassValue);
				// onActivityResult picks up new criteria only when the search screen answers with
				// result code 110.
				startActivityForResult(intent, 110);
				break;
			case R.id.right1:
				// The spinner shown here is cancelled by the find branch of onSuccess or by
				// onError.
				issynCustomer = true;
				progressUtils = new ProgressUtils(this);
				progressUtils.show();
				synCustomer();
				break;
		}
	}

	public void synCustomer() {
		MarketAPI.getRequest(getApplicationContext(), this,
				"/eidpws/base/customer/find", "?lastSyncTimestamp=0");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 (Activity.RESULT_CANCELED) or a missing data intent means no reload.
		if (resultCode == 0) {
			return;
		}
		if (data == null) {
			return;
		}
		// Dispatch is on resultCode: a detail screen closing with 100, a search screen answering
		// 110 with new criteria, or 130 each refetch through getItem.
		switch (resultCode) {
			case CUTOMER_DETAIL_REQUESCODE:
				getItem();
				break;
			case 110:
				activityPassValue = (ActivityPassValue) data
						.getSerializableExtra("activityPassValue");
				progressUtils.show();
				getItem();
				break;
			case ADD_CUSTOMER_REQUESCODE:
				getItem();
				break;
		}
	}

	@Override
	public void onSuccess(String requestUrl, Object obj) throws JSONException {
		try {
			if ("/eidpws/base/customer/".equals(requestUrl)) {
				// Removes the customer with customerId from hashMap, groupList and listItems;
				// removing the same index from both lists relies on listItems having been built in
				// groupList order by the find parse.
				hashMap.remove(customerId);
				for (int i = 0, j = groupList.size(); i < j; i++) {
					if (groupList.get(i).getId().equals(customerId)) {
						groupList.remove(i);
						listItems.remove(i);
						break;
					}
				}

				// With search text present, the row at pos is removed from filterDateList instead,
				// and that list is shown.
				if (!Utils.isEmpty(mClearEditText.getText().toString())) {
					filterDateList.remove(pos);
					adapter.updateListView(filterDateList);
				} else {
					adapter.updateListView(listItems);
				}

				Intent intent = new Intent(getApplicationContext(),
						CustomerLoadService.class);
				// CustomerLoadService is started after every removal.
				startService(intent);

			} else if ("/eidpws/base/customer/find".equals(requestUrl)) {
				if (progressUtils != null) {
					// The spinner is cancelled as soon as the reply arrives, and handleMessage
					// cancels it again after the parse.
					progressUtils.cancel();
				}
				// Store the customers and build the list off the UI thread
				new Thread() {
					@Override
					public void run() {
						// Created before the try block so that the catch can still send what 2.
						final Message message = new Message();
						super.run();
						try {
							JSONObject json = new JSONObject(obj.toString());
							groupList = (ArrayList<Customer>) FastJsonUtils.getBeanList(json.getString("data"),
									Customer.class);
							// The customers and the reply's timestamp are written to the database
							// before the rows are built, so getData finds them locally on the next
							// open.
							DatabaseManager.getInstance().insertAllCustomer(
									groupList, json.getLong("timestamp"));
							// Shadows the field: message.obj points at this list before it is
							// filled, so the filled rows reach handleMessage, and only there is
							// the field replaced, on the main thread.
							ArrayList<ListItem> listItems = new ArrayList<ListItem>();
							message.obj = listItems;
							hashMap = new HashMap<String, Customer>();
							if (groupList != null && groupList.size() > 0) {
								for (Customer customer : groupList) {
									hashMap.put(customer.getId(), customer);
									ListItem item = new ListItem();
									item.setId(customer.getId());
									item.setCaption(customer.getCustomerName());
									item.setNcaption(customer.getId());
									if (!TextUtils.isEmpty(customer.getCustomerShortName())) {
										item.setAlpha(customer.getCustomerShortName().substring(0, 1));
									}
									listItems.add(item);
								}

								list = new ArrayList<String>();
								for (ListItem item : listItems) {
									if (TextUtils.isEmpty(item.getAlpha())) {
										continue;
									}
									String firstName = item.getAlpha().substring(0, 1);
									// Non-letter first characters share the # index; short names
									// Acme, 3M and Beta give the index [A, #, B].
									if (!CheckType.isLetter(firstName)) {
										firstName = "#";
									}
									boolean ishave = false;
									for (String str : list) {
										if (str.equals(firstName)) {
											ishave = true;
										}
									}
									if (!ishave) {
										list.add(firstName);
									}
								}
								message.what = 1;
								handler.sendMessage(message);
							} else {
								message.what = 0;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any JSON, parse or database exception ends here and shows the
							// sync-failure toast through what 2.
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String requestUrl, int statusCode, String errorMsg) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Status 1085 gets a dialog with the server's message; every other error gets a toast.
		if (statusCode == 1085) {
			DialogFactory.newDailogObject(this, errorMsg).show();
		} else {
			Utils.makeEventToast(getApplicationContext(), errorMsg, false);
		}
	}
}
