/*
 * Shows order and sales counts for a date range as a two-column grid of label and value cells.
 * getData builds a query string from the ActivityPassValue filter fields and requests the count
 * endpoint; onSuccess parses the reply into a SalesDaily and pairs each label from a string array
 * with a value at the same index. The filter button passes the ActivityPassValue to a
 * search-condition screen, and a result replaces it and triggers a new fetch. Tapping certain
 * cells opens DailyItemActivity or PromotionActivity with the same query string, so the detail
 * screens use the same filters.
 */
package com.valtario.statisticanalysis.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.statisticanalysis.adapter.SalesDailyAdapter;
import com.valtario.statisticanalysis.bean.SalesDaily;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 日销售明细
 */
public class SalesDailyActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

	private GridView gridView;
	/**
	 * Null until the first successful reply; the item click handler reads it.
	 */
	private SalesDaily salesDaily;
	private ActivityPassValue activityPassValue;
	/**
	 * Query string from the latest getData call, reused by the detail screens.
	 */
	private StringBuffer params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_album);
		initView();

	}

	private void initView() {
		((ImageView) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.sales_daily_title));
		ImageView imgBtn = (ImageView) findViewById(R.id.right);
		imgBtn.setImageResource(R.drawable.filter_btn_sel);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.album_gridview);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(2);// 水平间距
		gridView.setVerticalSpacing(2);// 垂直间距
		// Default filters: date type "checkTime", with a range from the first day of this month to
		// today.
		activityPassValue = new ActivityPassValue();
		activityPassValue.etId5 = "checkTime";
		activityPassValue.et5 = getString(R.string.date_audit);
		activityPassValue.et6 = Utils.getFirstdayofThisMonth();
		activityPassValue.et7 = Utils.getCurrentDate();
		// getData calls isRunning on progressUtils, so it must be created before the first getData
		// call.
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		getData();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0–4, 9, 11, 12 and 13 respond to taps. The positions follow the
				// order of the values array in onSuccess.
				if (position > 4 && position != 9 && position != 11 && position != 12 && position != 13) {
					return;
				}
				String statusId = "";
				// True means the detail screen is not opened.
				boolean key = true;
				String title = "";
				switch (position) {
				case 0:
					title = getString(R.string.approval_order);
					statusId = "10";
					// Only a missing count or one whose text is exactly "0" suppresses the detail screen.
					key = salesDaily.getAuditOrder() == null || salesDaily.getAuditOrder().toString().equals("0") ? true : false;
					break;
				case 1:
					title = getString(R.string.auditing_order);
					statusId = "15";
					key = salesDaily.getCheckOrder() == null || salesDaily.getCheckOrder().toString().equals("0") ? true : false;
					break;
				case 2:
					title = getString(R.string.print_order);
					statusId = "18";
					key = salesDaily.getNeedPrintOrder() == null || salesDaily.getNeedPrintOrder().toString().equals("0") ? true : false;
					break;
				case 3:
					title = getString(R.string.delivery_order);
					statusId = "20";
					key = salesDaily.getDistributionOrder() == null || salesDaily.getDistributionOrder().toString().equals("0") ? true : false;
					break;
				case 4:
					title = getString(R.string.deliveried_order);
					statusId = "50";
					key = salesDaily.getFinishOrder() == null || salesDaily.getFinishOrder().toString().equals("0") ? true : false;
					break;
				case 9:
					title = getString(R.string.return_goods_count);
					statusId = "98";
					key = salesDaily.getRefundQty() == null || salesDaily.getRefundQty().toString().equals("0") ? true : false;
					break;
				case 11:
					// Each resource cell opens PromotionActivity only when its amount is above
					// zero; from_activity tells that screen which amount was tapped. The return
					// skips the detail-screen code below.
					if (salesDaily.getPromotionValue() != null && salesDaily.getPromotionValue().doubleValue() > 0) {
						Intent intent = new Intent(getApplicationContext(), PromotionActivity.class);
						intent.putExtra("param", params.toString());
						intent.putExtra("from_activity", "from_promotion_resource_activity");
						startActivity(intent);
					}
					return;
				case 12:
					if (salesDaily.getExtResourcePrice() != null && salesDaily.getExtResourcePrice().doubleValue() > 0) {
						Intent intent = new Intent(getApplicationContext(), PromotionActivity.class);
						intent.putExtra("param", params.toString());
						intent.putExtra("from_activity", "from_ex_promotion_resource_activity");
						startActivity(intent);
					}
					return;
				case 13:
					if (salesDaily.getPubResourcePrice() != null && salesDaily.getPubResourcePrice().doubleValue() > 0) {
						Intent intent = new Intent(getApplicationContext(), PromotionActivity.class);
						intent.putExtra("param", params.toString());
						intent.putExtra("from_activity", "from_pub_resource_activity");
						startActivity(intent);
					}
					return;
				}
				// Opens the order list for the tapped status, filtered by the same query string.
				if (!key) {
					Intent intent = new Intent(getApplicationContext(), DailyItemActivity.class);
					intent.putExtra("statusId", statusId);
					intent.putExtra("params", params.toString());
					intent.putExtra("title", title);
					startActivity(intent);
				}

			}
		});

	}

	private void getData() {
		// The first call from initView finds the dialog already shown, so it is not shown twice.
		if (!progressUtils.isRunning()) {
			progressUtils.show();
		}
		// Rebuilt on every call so the query and the detail screens use the latest filters.
		params = new StringBuffer();

		params.append("?orgId=").append(activityPassValue.etId3).append("&goodsTypeId=").append(activityPassValue.etId).append("&partRecordId=").append(activityPassValue.etId2)
				.append("&empId=").append(activityPassValue.etId4).append("&dateType=").append(activityPassValue.etId5).append("&startDate=").append(activityPassValue.et6)
				.append("&endDate=").append(activityPassValue.et7).append("&customerTypeId=").append(activityPassValue.etId6).append("&salesType=").append(activityPassValue.etId7)
				.append("&buyerId=").append(activityPassValue.etId10);

		// GET request with the query string appended; the reply arrives in onSuccess or onError.
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrderPart/count", params.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			if (activityPassValue == null) {
				activityPassValue = new ActivityPassValue();
			}

			Intent intent = new Intent(getApplicationContext(), SalesDailySearchConditionActivity.class);
			intent.putExtra("activityPassValue", activityPassValue);
			// The current filters go to the search screen so it can start from them.
			startActivityForResult(intent, 110);

			break;

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		// Only a result code of 110 carries new filters; other result codes are ignored.
		switch (resultCode) {
		case 110:
			if (data == null)
				return;
			activityPassValue = (ActivityPassValue) data.getSerializableExtra("activityPassValue");
			getData();
			break;
		}
	}

	@Override
	public void onSuccess(String action, Object result) throws JSONException, Exception {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// The reply is parsed into a single SalesDaily bean before its fields are read.
		salesDaily = FastJsonUtils.getSingleBean(result.toString(), SalesDaily.class);

		// Labels and values are paired by index. The values array has 14 entries and the loop runs
		// over labels.length, so the label array must not have more than 14 items. The refund rate
		// gets a "%" suffix.
		String labels[] = getResources().getStringArray(R.array.sales_daily_array);
		String values[] = {
				Utils.getBigDecimalToString(salesDaily.getAuditOrder()),
				Utils.getBigDecimalToString(salesDaily.getCheckOrder()),
				Utils.getBigDecimalToString(salesDaily.getNeedPrintOrder()),
				Utils.getBigDecimalToString(salesDaily.getDistributionOrder()),
				Utils.getBigDecimalToString(salesDaily.getFinishOrder()),
				Utils.getBigDecimalToString(salesDaily.getSalesQty()),
				Utils.getBigDecimalToString(salesDaily.getSalesPrice()),
				Utils.getBigDecimalToString(salesDaily.getTaxPrice()),
				Utils.getBigDecimalToString(salesDaily.getRefundPrice()),
				Utils.getBigDecimalToString(salesDaily.getRefundQty()),
				Utils.getBigDecimalToString(salesDaily.getRefundRate()) + "%",
				Utils.getBigDecimalToString(salesDaily.getPromotionValue()),
				Utils.getBigDecimalToString(salesDaily.getExtResourcePrice()),
				Utils.getBigDecimalToString(salesDaily.getPubResourcePrice()) };
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < labels.length; i++) {
			// Each cell is a map with "key" for the label and "value" for the figure, which
			// SalesDailyAdapter renders.
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", labels[i]);
			item.put("value", values[i]);
			list.add(item);
		}

		SalesDailyAdapter adapter = new SalesDailyAdapter(getApplicationContext(), list);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onError(String action, int errorCode, String errorMsg) {
		if (progressUtils != null) {
			progressUtils.cancel();
		}
		// Error code 1085 is shown as a dialog; other errors are shown as a toast.
		if (errorCode == 1085) {
			DialogFactory.newDailogObject(this, errorMsg).show();
		} else
			Utils.makeEventToast(getApplicationContext(), errorMsg, false);

	}

}
