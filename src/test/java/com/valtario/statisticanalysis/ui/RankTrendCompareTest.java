package com.valtario.statisticanalysis.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.valtario.StandIn;
import com.valtario.easysales.R;
import com.valtario.statisticanalysis.bean.SalesReportQuery;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class RankTrendCompareTest {
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Intent result(SalesReportQuery query) {
		return new Intent().putExtra("salesReportQuery", query);
	}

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
		activity.onActivityResult(SalesRankActivity.SEARCH_REQUESTCODE, Activity.RESULT_OK, result(query));
		StandIn.settle();
		assertEquals("[[\"产品名称\",\"销量排名\"],[\"台式燃气灶\",\"3\"],[\"嵌入式燃气灶\",\"1\"]]",
				rows(activity).toString().replace(".0\"", "\""));

		server.table("salesOrderPart").get("SOP0003").put("qtyPlan", 4);
		activity.findViewById(R.id.xse2).performClick();
		StandIn.settle();
		assertEquals("[[\"产品名称\",\"销量排名\"],[\"台式燃气灶\",\"2297\"],[\"嵌入式燃气灶\",\"1299\"]]",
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
		assertEquals("2024-05", rows.getJSONArray(0).getString(5));
		assertEquals("台式燃气灶", rows.getJSONArray(1).getString(0));
		assertEquals("3", rows.getJSONArray(1).getString(5).replace(".0", ""));
		assertEquals("1", rows.getJSONArray(1).getString(6).replace(".0", ""));
	}

	/** Month-on-month compare of June 2024 against May: two rows, one per period. */
	@Test
	public void compareSetsTwoPeriodsSideBySide() throws Exception {
		SalesCompareActivity activity = Robolectric.buildActivity(SalesCompareActivity.class).setup().get();
		StandIn.settle();
		SalesReportQuery query = new SalesReportQuery();
		query.setSalesAnalysisType("PRODUCT");
		query.setReportType("N");
		query.setDate("2024-06");
		activity.onActivityResult(SalesCompareActivity.SEARCH_REQUEST, Activity.RESULT_OK, result(query));
		StandIn.settle();
		JSONArray rows = rows(activity);
		assertEquals("[\"时间\",\"台式燃气灶\",\"灶具清洁剂\",\"嵌入式燃气灶\"]", rows.getJSONArray(0).toString());
		assertEquals("[\"2024-05\",\"3\",\"0\",\"1\"]", rows.getJSONArray(1).toString().replace(".0\"", "\""));
		assertEquals("[\"2024-06\",\"1\",\"5\",\"1\"]", rows.getJSONArray(2).toString().replace(".0\"", "\""));
	}
}
