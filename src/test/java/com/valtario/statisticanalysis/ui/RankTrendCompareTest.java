package com.valtario.statisticanalysis.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valtario.StandIn;
import com.valtario.common.ui.SelectActivity;
import com.valtario.easysales.R;
import com.valtario.statisticanalysis.bean.SalesReportQuery;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class RankTrendCompareTest {
	/**
	 * Fresh per test; tests change its stored rows in place before a reload.
	 */
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Uses the salesReportQuery extra, the same key under which the search screen's own result
	 * carries the query.
	 */
	private static Intent result(SalesReportQuery query) {
		return new Intent().putExtra("salesReportQuery", query);
	}

	/**
	 * Reads the private listdate field by reflection, so renaming that field breaks every test
	 * here.
	 */
	private static JSONArray rows(Activity activity) {
		return ReflectionHelpers.getField(activity, "listdate");
	}

	/** Sales rank of May 2024 per product: the table follows a changed order line. */
	@Test
	public void rankSumsStoredOrdersOfThePeriod() throws Exception {
		SalesRankActivity activity = Robolectric.buildActivity(SalesRankActivity.class).setup().get();
		StandIn.settle();
		SalesReportQuery query = new SalesReportQuery();
		query.setSalesAnalysisType("PRODUCT");
		query.setTops(5);
		query.setDate("2024-05-01");
		query.setEndDate("2024-05-31");
		// Delivering RESULT_OK for SEARCH_REQUESTCODE applies the query as if the search screen
		// had returned it.
		activity.onActivityResult(SalesRankActivity.SEARCH_REQUESTCODE, Activity.RESULT_OK, result(query));
		StandIn.settle();
		// The header's second column names the current ranking measure; the replace turns cells
		// such as 3.0 into 3.
		assertEquals("[[\"产品名称\",\"销量排名\"],[\"台式燃气灶\",\"3\"],[\"嵌入式燃气灶\",\"1\"]]",
				rows(activity).toString().replace(".0\"", "\""));

		// The stored line changes in place; clicking xse2 reloads ranked by sales amount and xl2
		// reloads by quantity, where 台式燃气灶 now shows 6.
		server.table("salesOrderPart").get("SOP0003").put("qtyPlan", 4);
		activity.findViewById(R.id.xse2).performClick();
		StandIn.settle();
		assertEquals("[[\"产品名称\",\"销售额排名\"],[\"台式燃气灶\",\"2297\"],[\"嵌入式燃气灶\",\"1299\"]]",
				rows(activity).toString().replace(".0\"", "\""));
		activity.findViewById(R.id.xl2).performClick();
		StandIn.settle();
		assertEquals("6", rows(activity).getJSONArray(1).getString(1).replace(".0", ""));
	}

	/** Monthly trend of 2024: one row per product with its quantity per month. */
	@Test
	public void trendSumsEachMonth() throws Exception {
		SalesTrendActivity activity = Robolectric.buildActivity(SalesTrendActivity.class).setup().get();
		StandIn.settle();
		SalesReportQuery query = new SalesReportQuery();
		query.setSalesAnalysisType("PRODUCT");
		query.setReportType("Month");
		query.setDate("2024");
		activity.onActivityResult(SalesTrendActivity.SEARCH_REQUEST, Activity.RESULT_OK, result(query));
		StandIn.settle();
		JSONArray rows = rows(activity);
		// The header holds 2024-05 at index 5, so with the name in column 0 each month m sits in
		// column m; 台式燃气灶 sold 3 in May and 1 in June.
		assertEquals("2024-05", rows.getJSONArray(0).getString(5));
		assertEquals("台式燃气灶", rows.getJSONArray(1).getString(0));
		assertEquals("3", rows.getJSONArray(1).getString(5).replace(".0", ""));
		assertEquals("1", rows.getJSONArray(1).getString(6).replace(".0", ""));
	}

	/** The trend's search screen: picking the analysis type returns it and the table regroups by it. */
	@Test
	public void trendSearchReturnsPickedTypeAndTableRegroups() throws Exception {
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// Moves SO0001 into the current year, the year the trend screen queries when opened
		// without a search.
		server.table("salesOrder").get("SO0001").put("orderDate", year + "-05-30 09:00:00");
		SalesTrendActivity trend = Robolectric.buildActivity(SalesTrendActivity.class).setup().get();
		StandIn.settle();
		// Before a type is picked the rows are grouped under 燃气灶, not by product.
		assertEquals("燃气灶", rows(trend).getJSONArray(1).getString(0));

		trend.findViewById(R.id.right).performClick();
		Intent open = shadowOf(trend).getNextStartedActivityForResult().intent;
		SalesTrendSearchActivity search = Robolectric.buildActivity(SalesTrendSearchActivity.class, open).setup().get();
		search.findViewById(R.id.salesAnalysisType_tv).performClick();
		Intent picker = shadowOf(search).getNextStartedActivity();
		assertEquals(SelectActivity.class.getName(), picker.getComponent().getClassName());
		// Plays the picker returning the PRODUCT id with its display name; the search screen shows
		// the name and puts the id into the query.
		shadowOf(search).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("id", "PRODUCT").putExtra("name", "产品"));
		assertEquals("产品", ((TextView) search.findViewById(R.id.salesAnalysisType_tv)).getText().toString());
		search.findViewById(R.id.right).performClick();
		ShadowActivity done = shadowOf(search);
		// The search screen finishes with result code 1, not RESULT_OK, and keeps the current year
		// as the query date.
		assertEquals(1, done.getResultCode());
		SalesReportQuery query = (SalesReportQuery) done.getResultIntent().getSerializableExtra("salesReportQuery");
		assertEquals("PRODUCT", query.getSalesAnalysisType());
		assertEquals(year, query.getDate());

		// Handing the result back makes the trend reload by product: 台式燃气灶 with 2 in May, then
		// 嵌入式燃气灶.
		shadowOf(trend).receiveResult(open, done.getResultCode(), done.getResultIntent());
		StandIn.settle();
		JSONArray rows = rows(trend);
		assertEquals("台式燃气灶", rows.getJSONArray(1).getString(0));
		assertEquals("2", rows.getJSONArray(1).getString(5).replace(".0", ""));
		assertEquals("嵌入式燃气灶", rows.getJSONArray(2).getString(0));
	}

	/** Month-on-month compare of June 2024 against May: two rows, one per period. */
	@Test
	public void compareSetsTwoPeriodsSideBySide() throws Exception {
		SalesCompareActivity activity = Robolectric.buildActivity(SalesCompareActivity.class).setup().get();
		StandIn.settle();
		SalesReportQuery query = new SalesReportQuery();
		query.setSalesAnalysisType("PRODUCT");
		query.setReportType("N");
		// Report type N with 2024-06 compares June against the month before it.
		query.setDate("2024-06");
		activity.onActivityResult(SalesCompareActivity.SEARCH_REQUEST, Activity.RESULT_OK, result(query));
		StandIn.settle();
		JSONArray rows = rows(activity);
		// One column per product after 时间; row 1 is 2024-05 and row 2 is 2024-06, with 0 where a
		// product sold nothing that month, as 灶具清洁剂 in May.
		assertEquals("[\"时间\",\"台式燃气灶\",\"灶具清洁剂\",\"嵌入式燃气灶\"]", rows.getJSONArray(0).toString());
		assertEquals("[\"2024-05\",\"3\",\"0\",\"1\"]", rows.getJSONArray(1).toString().replace(".0\"", "\""));
		assertEquals("[\"2024-06\",\"1\",\"5\",\"1\"]", rows.getJSONArray(2).toString().replace(".0\"", "\""));
	}
}
