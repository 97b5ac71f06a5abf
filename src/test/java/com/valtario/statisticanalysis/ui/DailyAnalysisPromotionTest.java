package com.valtario.statisticanalysis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.ui.OrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import stubserver.ErpServer;

/**
 * Daily sales (SalesDailyActivity with its filter SalesDailySearchConditionActivity and the orders of a tile,
 * DailyItemActivity), gross profit analysis (SalesAnalysisActivity) and the promotion resources (PromotionActivity),
 * over orders stored with today's audit time (checkTime, the screens' default date type).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAnalysisPromotionTest {
	/**
	 * Started fresh for each test; tests edit its stored rows in place to change what the next
	 * load returns.
	 */
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the tenant and employee id are stored before any
		// activity is built.
		app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit().putString("tenant", "demo").putString("empId", "zhangsan").commit();
		server = StandIn.start();
		String today = Utils.getCurrentDate();
		// Both orders carry today's checkTime, so they fall in the screens' default audit-date
		// range; SO9001 has status 15 and SO9002 status 20, which the status tiles and the gross
		// profit test tell apart.
		server.put("salesOrder", JSON.parseObject("{\"id\":\"SO9001\",\"buyerId\":\"C001\",\"buyerName\":\"广州好家电器店\",\"orgId\":\"O02\",\"statusId\":\"15\",\"orderDate\":\"" + today + " 09:00:00\",\"checkTime\":\"" + today + " 10:00:00\"}"), "SO9001", false);
		server.put("salesOrder", JSON.parseObject("{\"id\":\"SO9002\",\"buyerId\":\"C002\",\"buyerName\":\"佛山美居商行\",\"orgId\":\"O02\",\"statusId\":\"20\",\"orderDate\":\"" + today + " 11:00:00\",\"checkTime\":\"" + today + " 12:00:00\"}"), "SO9002", false);
		// SO9001's line bills 300 with a promotion of 20 and SO9002's bills 400 with none, so tile
		// 6 sums to 700, tile 11 to 20, and only this line reaches the promotion list.
		server.put("salesOrderPart", JSON.parseObject("{\"id\":\"SOP9001\",\"orderNo\":\"SO9001\",\"partRecId\":\"G001\",\"qtyPlan\":2,\"unitPrice\":150,\"billPrice\":300,\"promotionValue\":20}"), "SOP9001", false);
		server.put("salesOrderPart", JSON.parseObject("{\"id\":\"SOP9002\",\"orderNo\":\"SO9002\",\"partRecId\":\"G002\",\"qtyPlan\":1,\"unitPrice\":400,\"billPrice\":400,\"promotionValue\":0}"), "SOP9002", false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Assumes each grid item is a Map; any other item type fails here with a ClassCastException.
	 */
	private static String tile(ListAdapter adapter, int position) {
		return ((Map<?, ?>) adapter.getItem(position)).get("value").toString();
	}

	/**
	 * Unwrapping makes getCount() count only the data rows, without header or footer views; it
	 * assumes the list's adapter is a HeaderViewListAdapter.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void dailySalesFollowStoredOrdersFilterAndOrdersOfTile() throws Exception {
		// the seeded refund TH0002 (one G001 at 899) audited today
		server.table("salesRefund").get("TH0002").put("checkTime", Utils.getCurrentDate() + " 12:00:00");
		SalesDailyActivity daily = Robolectric.buildActivity(SalesDailyActivity.class).setup().get();
		StandIn.settle();
		GridView grid = daily.findViewById(R.id.album_gridview);
		assertEquals("1.00", tile(grid.getAdapter(), 1));
		assertEquals("700.00", tile(grid.getAdapter(), 6));
		assertEquals("899.00", tile(grid.getAdapter(), 8));
		// Refunds against sales: 899 / 700 = 1.28428..., shown with two decimals as 128.43%.
		assertEquals("128.43%", tile(grid.getAdapter(), 10));
		assertEquals("20.00", tile(grid.getAdapter(), 11));

		// a changed order changes the figure once the filter screen is confirmed
		JSONObject line = server.table("salesOrderPart").get("SOP9002");
		// The row is the stored object itself, so the edit reaches the next query: 300 + 900 =
		// 1200 on tile 6.
		line.put("billPrice", 900);
		ShadowActivity shadow = shadowOf(daily);
		daily.findViewById(R.id.right).performClick();
		Intent toFilter = shadow.getNextStartedActivity();
		SalesDailySearchConditionActivity filter = Robolectric.buildActivity(SalesDailySearchConditionActivity.class, toFilter).setup().get();
		StandIn.settle();
		filter.findViewById(R.id.right).performClick();
		// Hands the filter's result code and intent back to the daily screen so it reloads;
		// without this the tile stays at 700.
		shadow.receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		StandIn.settle();
		assertEquals("1200.00", tile(grid.getAdapter(), 6));

		// the 待审核 tile lists the order of that status and opens its detail
		grid.performItemClick(null, 1, 1);
		Intent toItems = shadow.getNextStartedActivity();
		assertEquals("15", toItems.getStringExtra("statusId"));
		DailyItemActivity items = Robolectric.buildActivity(DailyItemActivity.class, toItems).setup().get();
		StandIn.settle();
		ListView orders = items.findViewById(R.id.order_lv);
		// Only SO9001 has status 15, so the list holds one order.
		assertEquals(1, rows(orders).getCount());
		orders.performItemClick(null, 1, 1);
		Intent toDetail = shadowOf(items).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("SO9001", ((SalesOrder) toDetail.getSerializableExtra("salesOrder")).getId());

		// a zero count (已发货) opens nothing
		grid.performItemClick(null, 4, 4);
		// Each getNextStartedActivity call takes an intent off the queue, and the earlier ones are
		// already taken, so null means the click on tile 4 started nothing.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void grossProfitCountsAuditedOrdersOnly() throws Exception {
		// SO9002's G002 at 1130: its cost 900 from the cost price list, its buyer's tax rate 13%
		server.table("salesOrderPart").get("SOP9002").put("billPrice", 1130);
		SalesAnalysisActivity analysis = Robolectric.buildActivity(SalesAnalysisActivity.class).setup().get();
		StandIn.settle();
		GridView grid = analysis.findViewById(R.id.album_gridview);
		String[] tiles = new String[8];
		for (int i = 0; i < 8; i++)
			tiles[i] = tile(grid.getAdapter(), i);
		assertEquals(Arrays.asList("1130", "900", "230", "20.35%", "1", "1000", "100", "10.00%"), Arrays.asList(tiles));
	}

	@Test
	public void promotionTileListsLinesWithPromotionAndEmptyResourceOpensNothing() throws Exception {
		SalesDailyActivity daily = Robolectric.buildActivity(SalesDailyActivity.class).setup().get();
		StandIn.settle();
		GridView grid = daily.findViewById(R.id.album_gridview);
		// Tile 12 starts nothing, while tile 11 opens the promotion screen listing the one line
		// with a non-zero promotionValue.
		grid.performItemClick(null, 12, 12);
		assertNull(shadowOf(daily).getNextStartedActivity());
		grid.performItemClick(null, 11, 11);
		Intent toPromotion = shadowOf(daily).getNextStartedActivity();
		PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, toPromotion).setup().get();
		StandIn.settle();
		assertEquals(promotion.getString(R.string.promotionValue), ((android.widget.TextView) promotion.findViewById(R.id.title)).getText().toString());
		assertEquals(1, rows((ListView) promotion.findViewById(R.id.listview)).getCount());
	}
}
