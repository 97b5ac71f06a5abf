/*
 * Robolectric tests for stocktaking orders against an ErpServer started per test. The employee's
 * id and name are saved in preferences first, and a new order records that id as inventoryEmp.
 * Every intent passed from one screen to the next goes through a Parcel round trip, so its extras
 * arrive serialized. Helpers read the order numbers from list rows, drive the query screen and
 * pass its result back, save a new order through its confirm dialog, and collect the stock
 * quantity of each goods line from server rows.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockInventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.ErpServer;

/**
 * Stocktaking orders: the list filtered by warehouse and dates (InventoryListActivity, InventoryQueryActivity) and a
 * new order for a warehouse (AddInventoryActivity), whose lines the server takes from that warehouse's stock. Seed
 * orders: PD0001 (W01, 2024-06-01), PD0002 (W02, 2024-06-05); stock of W01: G001 20, G002 5, G003 30; of W02: G001 3.
 */
@RunWith(RobolectricTestRunner.class)
public class StocktakingListTest {
	private ErpServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Written before the server starts and before any screen opens, so the screens find the
		// employee already set.
		app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit().putString("empId", "zhangsan").putString("empName", "张三").commit();
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// The count screen keeps its lines in this static, so it is cleared after each test.
		SaveInventoryPartActivity.allList = null;
	}

	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read must start from position 0; without the rewind it would begin at the end of
		// what was just written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The order numbers the list shows, top to bottom. */
	private static List<String> ids(InventoryListActivity list) {
		ListView view = list.findViewById(R.id.order_lv);
		// Unwrapping the HeaderViewListAdapter leaves header and footer rows out of the order
		// numbers returned.
		ListAdapter adapter = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			ids.add(((TextView) adapter.getView(i, null, view).findViewById(R.id.checkid)).getText().toString());
		return ids;
	}

	/** Opens the query screen from the list's filter button, lets fill set it up, and hands its answer back. */
	private static void query(InventoryListActivity list, java.util.function.Consumer<InventoryQueryActivity> fill) throws Exception {
		list.findViewById(R.id.right).performClick();
		// The list's filter button starts the query screen for result. The query's own confirm
		// button then sets the result that goes back under the same intent, and settle() waits for
		// the list to reload.
		Intent toQuery = shadowOf(list).getNextStartedActivityForResult().intent;
		InventoryQueryActivity query = Robolectric.buildActivity(InventoryQueryActivity.class, parcelled(toQuery)).setup().get();
		fill.accept(query);
		query.findViewById(R.id.right).performClick();
		shadowOf(list).receiveResult(toQuery, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
		StandIn.settle();
	}

	private void save(AddInventoryActivity add) throws Exception {
		add.findViewById(R.id.right).performClick();
		// Saving needs the confirm dialog's positive button; the request is sent only after it.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
	}

	private Map<String, BigDecimal> stockOfLines(String inventoryId) {
		// A TreeMap sorts lines by goods id, so toString gives a fixed text such as "{G001=20,
		// G002=5, G003=30}".
		Map<String, BigDecimal> lines = new TreeMap<>();
		for (JSONObject p : server.table("stockInventoryPart").values())
			if (inventoryId.equals(p.getString("inventoryId")))
				lines.put(p.getString("partRecId"), p.getBigDecimal("qtyStock"));
		return lines;
	}

	@Test
	public void listIsFilteredByTheWarehouseAndDatesPickedOnTheQueryScreen() throws Exception {
		InventoryListActivity list = Robolectric.buildActivity(InventoryListActivity.class).setup().get();
		StandIn.settle();
		// With no filter, both seed orders show, PD0002 above PD0001.
		assertEquals(Arrays.asList("PD0002", "PD0001"), ids(list));

		query(list, q -> {
			q.findViewById(R.id.warehouse_et).performClick();
			// settle() throws InterruptedException, which a Consumer cannot declare, so it is
			// rethrown as an AssertionError.
			try {
				StandIn.settle();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowActivity.IntentForResult toPicker = shadowOf(q).getNextStartedActivityForResult();
			WarehouseActivity picker = Robolectric.buildActivity(WarehouseActivity.class, parcelled(toPicker.intent)).setup().get();
			ListView warehouses = picker.findViewById(R.id.listview);
			// Picks the first warehouse in the picker; its result comes back to the query screen,
			// not to the list.
			warehouses.performItemClick(warehouses.getAdapter().getView(0, null, warehouses), 0, 0);
			shadowOf(q).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			((EditText) q.findViewById(R.id.starttime_et)).setText("2024-06-01");
			((EditText) q.findViewById(R.id.endtime_et)).setText("2024-06-30");
		});
		assertEquals(Arrays.asList("PD0001"), ids(list));

		// the query screen opens with the filter in force; clearing it drops the warehouse, a date still bounds
		query(list, q -> {
			assertEquals("中心仓", text(q, R.id.warehouse_et));
			q.findViewById(R.id.clear_ll).performClick();
			((EditText) q.findViewById(R.id.starttime_et)).setText("2024-06-02");
		});
		// Clearing drops the warehouse, and the later start date alone now leaves only PD0002.
		assertEquals(Arrays.asList("PD0002"), ids(list));

		query(list, q -> ((EditText) q.findViewById(R.id.starttime_et)).setText("2024-07-01"));
		// A start date after both orders leaves the list empty and shows the info view.
		assertEquals(Arrays.asList(), ids(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.info).getVisibility());
	}

	@Test
	public void newStocktakingTakesTheWarehouseStockAndOpensTheCount() throws Exception {
		AddInventoryActivity add = Robolectric.buildActivity(AddInventoryActivity.class).setup().get();
		StandIn.settle();
		// A new order comes up with the first warehouse already chosen, so saving straight away
		// counts it.
		assertEquals("中心仓", text(add, R.id.inventory_warehouse_et));
		save(add);

		JSONObject order = server.table("stockInventory").get("PD0003");
		assertEquals("W01", order.getString("warehouseId"));
		assertEquals("10", order.getString("statusId"));
		assertEquals("zhangsan", order.getString("inventoryEmp"));
		assertEquals("Y", order.getString("enableSn"));
		// compareTo is used because BigDecimal.equals also compares scale; 55 is 20 + 5 + 30, the
		// stock of W01.
		assertEquals(0, new BigDecimal("55").compareTo(order.getBigDecimal("qtyStockSum")));
		assertEquals("{G001=20, G002=5, G003=30}", stockOfLines("PD0003").toString());
		assertEquals(app.getString(R.string.inventory_save_success) + "PD0003", ShadowToast.getTextOfLatestToast());

		// After saving, the screen opens the count screen for result with the new order in the
		// intent.
		Intent toCount = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("PD0003", ((StockInventory) toCount.getSerializableExtra("stockInventory")).getId());
		SaveInventoryPartActivity count = Robolectric.buildActivity(SaveInventoryPartActivity.class, parcelled(toCount)).setup().get();
		StandIn.settle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ListView) count.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void noWarehouseToCountGivesTheScreensMessageAndSendsNothing() throws Exception {
		// With no warehouses left, the save is refused with the screen's message; the table keeps
		// its 2 seed orders and no screen is started.
		server.table("warehouse").clear();
		AddInventoryActivity add = Robolectric.buildActivity(AddInventoryActivity.class).setup().get();
		StandIn.settle();
		save(add);
		assertEquals(app.getString(R.string.choose_inventory_warehouse), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.table("stockInventory").size());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void theGoodsNumberRangeNarrowsTheLinesAndARangeWithoutStockIsRefused() throws Exception {
		AddInventoryActivity add = Robolectric.buildActivity(AddInventoryActivity.class).setup().get();
		StandIn.settle();
		((EditText) add.findViewById(R.id.partNoStart_et)).setText("G002");
		save(add);
		assertEquals("{G002=5, G003=30}", stockOfLines("PD0003").toString());
		assertEquals("N", server.table("stockInventory").get("PD0003").getString("enableSn"));

		add = Robolectric.buildActivity(AddInventoryActivity.class).setup().get();
		StandIn.settle();
		add.findViewById(R.id.inventory_warehouse_et).performClick();
		Intent toPicker = shadowOf(add).getNextStartedActivityForResult().intent;
		// W02 is chosen through the picker's result extras. Its only stock is G001, so a range
		// from G002 has nothing to count and is refused, and the table stays at 3 orders.
		shadowOf(add).receiveResult(toPicker, 10, new Intent().putExtra("warehouseId", "W02").putExtra("warehouseName", "门店仓"));
		((EditText) add.findViewById(R.id.partNoStart_et)).setText("G002");
		save(add);
		assertEquals("所选范围没有可盘点的库存", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.table("stockInventory").size());
	}
}
