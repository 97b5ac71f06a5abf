/*
 * Drives the stock screens against the ErpServer from StandIn.start() and checks what they show
 * against its seeded tables. Each test builds an activity with Robolectric, then calls
 * StandIn.settle() so the screen's server requests are answered, and then reads list counts or
 * text views. Screens that a tap starts are reached through next(), which builds each one from the
 * intent its parent started. One test edits a server table before the list first loads.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.StandIn;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ErpServer;

/**
 * Product stock (StockListActivity with its filter StockQueryActivity, StockDetailActivity, StockTradeListActivity)
 * and stock warnings (StockWarningActivity, StockWarningDetailActivity). Seed stock: SP01 W01 G001 20, SP02 W01 G002 5,
 * SP03 W01 G003 30, SP04 W02 G001 3 (opening stock QC0003); G001 and G002 are of type 燃气灶; inbound order RK0001 (W01) took in 2 of G001.
 * Goods controls: GC01 W01 G002 safety 10, GC02 W01 G003 safety 10.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductStockTest {
	/**
	 * Replaced in setUp for every test; tests read and change its named tables directly.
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
	 * Counts only the rows of the list's data adapter. The cast assumes the ListView wraps its
	 * adapter in a HeaderViewListAdapter, and it fails with ClassCastException otherwise.
	 */
	private static int rows(Activity a, int listId) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the parent's next started intent and checks that it targets type. It then builds
	 * that screen with the same intent and runs it to resumed, and the settle lets the new
	 * screen's own server calls finish before the caller asserts on it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, it).setup().get();
		StandIn.settle();
		return a;
	}

	@Test
	public void filtersStockAndShowsDetailAndTrades() throws Exception {
		StockListActivity list = Robolectric.buildActivity(StockListActivity.class).setup().get();
		StandIn.settle();
		// All four seeded stock records, SP01 to SP04.
		assertEquals(4, rows(list, R.id.listview));

		list.findViewById(R.id.right).performClick();
		Intent toQuery = shadowOf(list).getNextStartedActivity();
		StockQueryActivity query = Robolectric.buildActivity(StockQueryActivity.class, toQuery).setup().get();
		query.findViewById(R.id.warehouse_et).performClick();
		// Answers the warehouse picker that the tap started, as if W01 had been chosen; the filter
		// screen reads the id and name extras.
		shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("id", "W01").putExtra("name", "中心仓"));
		query.findViewById(R.id.product_type_et).performClick();
		shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("name", "燃气灶"));
		query.findViewById(R.id.right).performClick();
		// The filter screen set its result when right was tapped, and that result is handed back
		// to the list on the intent the list started. The list reloads for W01 and type 燃气灶: SP01
		// (G001) and SP02 (G002) match, while SP03 (G003) and SP04 (W02) do not, hence 2.
		shadowOf(list).receiveResult(toQuery, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
		StandIn.settle();
		assertEquals(2, rows(list, R.id.listview));

		ListView lv = list.findViewById(R.id.listview);
		// The first filtered row is SP01.
		lv.performItemClick(null, 0, 0);
		StockDetailActivity detail = next(list, StockDetailActivity.class);
		assertEquals("G001", text(detail, R.id.partNo_tv));
		assertEquals("中心仓", text(detail, R.id.warehouseName_tv));
		assertEquals("20", text(detail, R.id.qtyStock_tv));
		// The sum covers G001 in every warehouse: 20 in W01 plus 3 in W02 gives 23.00, while the
		// stock field shows only this record's 20.
		assertEquals("23.00", text(detail, R.id.qtySum_tv));

		detail.findViewById(R.id.stockTrade_rl).performClick();
		StockTradeListActivity trades = next(detail, StockTradeListActivity.class);
		// SP01's only movement is inbound order RK0001.
		assertEquals(1, rows(trades, R.id.listview));
		ListView tv = trades.findViewById(R.id.listview);
		View row = tv.getAdapter().getView(0, null, tv);
		assertEquals("RK0001", ((TextView) row.findViewById(R.id.order_no_tv)).getText().toString());
		assertEquals("其他入库", ((TextView) row.findViewById(R.id.orgName)).getText().toString());

		((ClearEditText) trades.findViewById(R.id.filter_cet)).setText("FH");
		// Moves the main looper's clock on by a second so that work the text change posted with a
		// delay runs, then settles the server call it made. No movement matches FH, so the info
		// view is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.settle();
		assertEquals(View.VISIBLE, trades.findViewById(R.id.info).getVisibility());

		// 门店仓's G001 came in as its opening stock
		tv = Robolectric.buildActivity(StockTradeListActivity.class, new Intent().putExtra("id", "SP04")).setup().get().findViewById(R.id.listview);
		StandIn.settle();
		row = tv.getAdapter().getView(0, null, tv);
		assertEquals("QC0003 库存期初", ((TextView) row.findViewById(R.id.order_no_tv)).getText() + " " + ((TextView) row.findViewById(R.id.orgName)).getText());
	}

	@Test
	public void warnsOfStockUnderSafetyQuantity() throws Exception {
		StockWarningActivity list = Robolectric.buildActivity(StockWarningActivity.class).setup().get();
		StandIn.settle();
		// GC01 flags G002 (stock 5 under safety 10). GC02's G003 holds 30, above its 10, so there
		// is only one warning.
		assertEquals(1, rows(list, R.id.order_lv));

		ListView lv = list.findViewById(R.id.order_lv);
		lv.performItemClick(null, 1, 0);
		StockWarningDetailActivity detail = next(list, StockWarningDetailActivity.class);
		assertEquals("G002", text(detail, R.id.part_no_tv));
		assertEquals("5", text(detail, R.id.current_num_tv));
		// The difference agrees with safety 10 less stock 5.
		assertEquals("5", text(detail, R.id.diff_num_tv));
		assertEquals("低于安全库存", text(detail, R.id.warning_tv));
	}

	@Test
	public void hidingZeroStockDropsEmptyRecords() throws Exception {
		// Sets SP02 to zero on the server before the list first loads.
		server.table("stockPart").get("SP02").put("qtyStock", 0);
		StockListActivity list = Robolectric.buildActivity(StockListActivity.class).setup().get();
		StandIn.settle();
		list.findViewById(R.id.right).performClick();
		// Result code 300 and these extras are delivered as the filter screen's answer without
		// building that screen. includeZero N asks for W01 without empty records, so SP01 and SP03
		// remain.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 300, new Intent().putExtra("warehouseId", "W01")
				.putExtra("goodsType", "").putExtra("pnModel", "").putExtra("includeZero", "N"));
		StandIn.settle();
		assertEquals(2, rows(list, R.id.listview));
	}

	@Test
	public void unknownStockRecordShowsServerError() throws Exception {
		// SP99 is in no seeded table, so the trade request fails and the screen toasts the
		// server's message.
		Robolectric.buildActivity(StockTradeListActivity.class, new Intent().putExtra("id", "SP99")).setup();
		StandIn.settle();
		assertEquals("库存记录不存在: SP99", ShadowToast.getTextOfLatestToast());
	}
}
