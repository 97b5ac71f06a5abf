/*
 * Drives the opening stock screens with Robolectric.buildActivity against the ErpServer from
 * StandIn.start(). Each test checks list rows, toasts, stockOriginal rows and the stockPart
 * quantity a save changes. Pickers are answered through answer(), which first asserts which screen
 * was started for a result. Serial numbers arrive either as the capture screen's result or as a
 * SCANRESULT broadcast. The warehouse list written in setUp gives the two warehouses the screens
 * show by name, and tearDown closes and clears the static scan device so none carries into the
 * next test.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.MyApplication;
import com.valtario.StandIn;
import com.valtario.common.ui.SelectActivity;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;
import com.zxing.activity.CaptureSteptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.ErpServer;

/**
 * Opening stock (库存期初): the list with its text and warehouse search, a new opening stock of goods picked and
 * counted by hand or by scanning their serial numbers, the detail of an unapproved one taking more serial
 * numbers, and the stock that saving changes. Seed: QC0001 (W01, G002, 5, approved), QC0002 (W01, G003, 30),
 * QC0003 (W02, G001, serial numbers SN0003G001..SN0005G001); stock SP01 W01 G001 20, SP04 W02 G001 3.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningStockTest {
	private ErpServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// what the login stores: zhangsan's warehouses
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("warehouses", "{\"empId\":\"zhangsan\",\"warehouses\":"
				+ "[{\"warehouseId\":\"W01\",\"warehouseName\":\"中心仓\"},{\"warehouseId\":\"W02\",\"warehouseName\":\"门店仓\"}]}").commit();
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// mScanDevice is static on MyApplication, so an open scan device would outlast the test;
		// it is closed when present and then cleared.
		if (MyApplication.mScanDevice != null)
			MyApplication.mScanDevice.closeScan();
		MyApplication.mScanDevice = null;
	}

	private static void idle() {
		// Runs what is queued on the main looper, such as a picker's result or the handling of a
		// broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static ListAdapter rows(ListView list) {
		// The list carries header views, so its adapter is a HeaderViewListAdapter whose wrapped
		// adapter indexes data rows from 0; on a plain adapter the cast throws ClassCastException.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String names(ListView list) {
		// Appends each row's name followed by ';', so three rows read as three names each ending
		// in ';', and an empty list gives an empty string.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++)
			s.append(text(rows(list).getView(i, null, list).findViewById(R.id.name))).append(';');
		return s.toString();
	}

	/** Hands the screen the answer of the picker it opened last, checking which one it was. */
	private static void answer(Activity screen, Class<?> picker, int resultCode, Intent data) {
		// Takes the next intent started for a result and fails the test if it is not for the
		// expected picker.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(started.intent, resultCode, data);
		idle();
	}

	private GoodsUnitModel goods(String id) {
		// The stored goods row is parsed into GoodsUnitModel, the type handed back under goods as
		// the product picker's answer.
		return JSON.parseObject(server.table("goods").get(id).toJSONString(), GoodsUnitModel.class);
	}

	private JSONObject stock(String warehouseId, String partRecId) {
		// Linear search of stockPart by warehouse and goods; it returns null when no row matches,
		// and callers read it without checking.
		for (JSONObject s : server.table("stockPart").values())
			if (warehouseId.equals(s.getString("warehouseId")) && partRecId.equals(s.getString("partRecId")))
				return s;
		return null;
	}

	/** The new opening stock screen as the menu opens it, with goods picked (W01 is preselected). */
	private ActivityController<StockOriginalAddActivity> addScreen(String goodsId) {
		// setup() runs create, start and resume; the controller is returned so a test can pause
		// the screen later.
		ActivityController<StockOriginalAddActivity> screen = Robolectric.buildActivity(StockOriginalAddActivity.class, new Intent(app, StockOriginalAddActivity.class)).setup();
		StockOriginalAddActivity add = screen.get();
		// Passing null skips the goods pick, for the test of the missing-goods check.
		if (goodsId != null) {
			add.findViewById(R.id.partName_tv).performClick();
			answer(add, SelectProductActivity.class, 600, new Intent().putExtra("goods", goods(goodsId)));
		}
		return screen;
	}

	private StockOriginalListActivity listScreen() throws Exception {
		StockOriginalListActivity list = Robolectric.buildActivity(StockOriginalListActivity.class, new Intent(app, StockOriginalListActivity.class)).setup().get();
		// Settled before returning, so tests can read the rows at once.
		StandIn.settle();
		return list;
	}

	@Test
	public void listSearchesByTextAndWarehouse() throws Exception {
		StockOriginalListActivity list = listScreen();
		ListView lv = list.findViewById(R.id.order_lv);
		// The three seed records appear in order QC0001, QC0002, QC0003, named by their goods.
		assertEquals("嵌入式燃气灶(台);灶具清洁剂(瓶);台式燃气灶(台);", names(lv));
		View approved = rows(lv).getView(0, null, lv);
		assertEquals("已审核", text(approved.findViewById(R.id.status)));
		// Quantities of goods without serial numbers show two decimals, 5 as 5.00.
		assertEquals("5.00", text(approved.findViewById(R.id.num)));
		// serial-numbered goods show their count of serial numbers
		assertEquals(View.VISIBLE, rows(lv).getView(2, null, lv).findViewById(R.id.sn_iv).getVisibility());
		assertEquals("3", text(rows(lv).getView(2, null, lv).findViewById(R.id.num)));

		((EditText) list.findViewById(R.id.filter_cet)).setText("清洁");
		// One second of looper time passes before settling, so tasks posted with a delay up to
		// that long run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.settle();
		// Only the cleaner matches the typed text.
		assertEquals("灶具清洁剂(瓶);", names(lv));

		((EditText) list.findViewById(R.id.filter_cet)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.settle();
		list.findViewById(R.id.right).performClick();
		ShadowActivity.IntentForResult filter = shadowOf(list).getNextStartedActivityForResult();
		StockOriginalSearchActivity search = Robolectric.buildActivity(StockOriginalSearchActivity.class, filter.intent).setup().get();
		search.findViewById(R.id.warehouse_et).performClick();
		// Picking W02 on the filter screen and pressing right finishes it; the list then shows
		// only QC0003, the one W02 record.
		answer(search, SelectActivity.class, Activity.RESULT_OK, new Intent().putExtra("id", "W02").putExtra("name", "门店仓"));
		search.findViewById(R.id.right).performClick();
		assertTrue(search.isFinishing());
		shadowOf(list).receiveResult(filter.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		StandIn.settle();
		assertEquals("台式燃气灶(台);", names(lv));

		// the filter screen opens with the warehouse chosen; clearing it lists every warehouse again
		list.findViewById(R.id.right).performClick();
		filter = shadowOf(list).getNextStartedActivityForResult();
		search = Robolectric.buildActivity(StockOriginalSearchActivity.class, filter.intent).setup().get();
		assertEquals("门店仓", text(search.findViewById(R.id.warehouse_et)));
		search.findViewById(R.id.clear_ll).performClick();
		search.findViewById(R.id.right).performClick();
		shadowOf(list).receiveResult(filter.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		StandIn.settle();
		// With the warehouse cleared, all three records return.
		assertEquals(3, rows(lv).getCount());
	}

	@Test
	public void addGoodsCountedByHandRaisesTheWarehouseStock() throws Exception {
		StockOriginalAddActivity add = addScreen("G002").get();
		// G002 has no serial numbers, so the serial section stays hidden.
		assertEquals("中心仓", text(add.findViewById(R.id.warehouse_et)));
		assertEquals(View.GONE, add.findViewById(R.id.add_sn_ll).getVisibility());
		// Switched to W02 because G002 already has an approved opening stock in W01, which the
		// server refuses (see serverRefusesApprovedStockAndSerialsInStock).
		add.findViewById(R.id.warehouse_et).performClick();
		answer(add, SelectActivity.class, Activity.RESULT_OK, new Intent().putExtra("id", "W02").putExtra("name", "门店仓"));
		((EditText) add.findViewById(R.id.qtyStock_tv)).setText("4");
		add.findViewById(R.id.right).performClick();
		StandIn.settle();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The new record takes the next number after the three seeded, QC0004.
		JSONObject saved = server.table("stockOriginal").get("QC0004");
		assertEquals("W02", saved.getString("warehouseId"));
		assertEquals("G002", saved.getString("partRecId"));
		assertEquals("N", saved.getString("statusId"));
		// The listed seed stock has no G002 row in W02, so after the save the row holds just the 4
		// typed.
		assertEquals(4, stock("W02", "G002").getIntValue("qtyStock"));
		// a fresh form takes the next one
		assertTrue(add.isFinishing());
		assertEquals(StockOriginalAddActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addTakesAQuantityTypedWithSpaces() throws Exception {
		StockOriginalAddActivity add = addScreen("G002").get();
		add.findViewById(R.id.warehouse_et).performClick();
		answer(add, SelectActivity.class, Activity.RESULT_OK, new Intent().putExtra("id", "W02").putExtra("name", "门店仓"));
		((EditText) add.findViewById(R.id.qtyStock_tv)).setText(" 4 ");
		// Same path as the previous test, with the quantity padded by spaces; the record still
		// stores 4.
		add.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(4, server.table("stockOriginal").get("QC0004").getIntValue("qtyStock"));
	}

	@Test
	public void addSerialGoodsByCameraAndScanner() throws Exception {
		StockOriginalAddActivity add = addScreen("G001").get();
		// G001 has serial numbers, so the serial section shows.
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_sn_ll).getVisibility());
		// The capture screen is given its scan beforehand; created from the started intent, it
		// sets the result that is handed back.
		CaptureSteptActivity.offer("SNQC01");
		add.findViewById(R.id.camera_rl).performClick();
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		Activity capture = Robolectric.buildActivity(CaptureSteptActivity.class, started.intent).create().get();
		shadowOf(add).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		idle();
		// Each serial number counts as one, so the quantity field follows the list: 1 after the
		// camera scan.
		assertEquals("1", text(add.findViewById(R.id.qtyStock_tv)));
		// The scanner's SCANRESULT broadcast adds the second number without any click.
		add.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "SNQC02"));
		idle();
		add.findViewById(R.id.right).performClick();
		StandIn.settle();

		JSONObject saved = server.table("stockOriginal").get("QC0004");
		// The newest scan comes first in snList. Two numbers give quantity 2 and raise W01's G001
		// stock from 20 to 22, and each number is recorded against QC0004.
		assertEquals(Arrays.asList("SNQC02", "SNQC01"), saved.getJSONArray("snList"));
		assertEquals(2, saved.getIntValue("qtyStock"));
		assertEquals(22, stock("W01", "G001").getIntValue("qtyStock"));
		assertEquals("QC0004", server.first("stockPartSn", "sn", "SNQC02").getString("fromNo"));
	}

	@Test
	public void detailOfUnapprovedSerialStockTakesMoreAndListReloads() throws Exception {
		StockOriginalListActivity list = listScreen();
		ListView lv = list.findViewById(R.id.order_lv);
		// Adapter position 3 is the third record past one header: QC0003, in W02, with three
		// serial numbers.
		lv.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		StockOriginalDetailActivity detail = Robolectric.buildActivity(StockOriginalDetailActivity.class, opened.intent).setup().get();
		assertEquals("门店仓", text(detail.findViewById(R.id.warehouseName_tv)));
		assertEquals("未审核", text(detail.findViewById(R.id.state_tv)));
		assertEquals(3, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
		// The broadcast scan adds SN0006G001 to the three, so saving sets quantity 4 and W02's
		// G001 stock goes from 3 to 4.
		detail.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "SN0006G001"));
		idle();
		detail.findViewById(R.id.right).performClick();
		StandIn.settle();

		assertTrue(detail.isFinishing());
		assertEquals(4, server.table("stockOriginal").get("QC0003").getIntValue("qtyStock"));
		assertEquals(4, stock("W02", "G001").getIntValue("qtyStock"));
		// Handed the detail's result, the list reloads, and row 2 now shows 4.
		shadowOf(list).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		StandIn.settle();
		assertEquals("4", text(rows(lv).getView(2, null, lv).findViewById(R.id.num)));

		// an approved one is read-only
		lv.performItemClick(null, 1, 1);
		opened = shadowOf(list).getNextStartedActivityForResult();
		detail = Robolectric.buildActivity(StockOriginalDetailActivity.class, opened.intent).setup().get();
		assertEquals("已审核", text(detail.findViewById(R.id.state_tv)));
		assertEquals(View.GONE, detail.findViewById(R.id.right).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.add_sn_ll).getVisibility());
	}

	@Test
	public void addRefusesMissingQuantityGoodsAndSerials() throws Exception {
		StockOriginalAddActivity add = addScreen(null).get();
		add.findViewById(R.id.right).performClick();
		// Checks run in order (quantity, then goods, then serial numbers for serial goods), each
		// refusing with its own toast.
		assertEquals(add.getString(R.string.stock_empty), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.qtyStock_tv)).setText("2");
		add.findViewById(R.id.right).performClick();
		assertEquals(add.getString(R.string.bf_choose_goods), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.partName_tv).performClick();
		answer(add, SelectProductActivity.class, 600, new Intent().putExtra("goods", goods("G001")));
		add.findViewById(R.id.right).performClick();
		assertEquals(add.getString(R.string.sn_empty), ShadowToast.getTextOfLatestToast());
		// Settled after the last refusal, so a request, had one gone out, would show in the table;
		// it still holds the 3 seeded records.
		StandIn.settle();
		assertEquals(3, server.table("stockOriginal").size());
		assertFalse(add.isFinishing());
	}

	@Test
	public void serverRefusesApprovedStockAndSerialsInStock() throws Exception {
		// G002 in W01 is approved already
		ActivityController<StockOriginalAddActivity> first = addScreen("G002");
		StockOriginalAddActivity add = first.get();
		((EditText) add.findViewById(R.id.qtyStock_tv)).setText("9");
		add.findViewById(R.id.right).performClick();
		StandIn.settle();
		// The server's refusal message becomes the toast, and W01's G002 stock keeps its 5.
		assertEquals("嵌入式燃气灶的期初库存已审核，不能修改", ShadowToast.getTextOfLatestToast());
		assertEquals(5, stock("W01", "G002").getIntValue("qtyStock"));
		assertFalse(add.isFinishing());

		// The refused first screen is still open; pausing it leaves the second screen, built next,
		// as the only resumed one when the scan broadcast goes out.
		first.pause();
		add = addScreen("G001").get();
		// SN0001G001 is already in stock, so the server refuses the save even though the typed
		// quantity of 1 matches the one scan.
		add.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "SN0001G001"));
		idle();
		((EditText) add.findViewById(R.id.qtyStock_tv)).setText("1");
		add.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals("序列号已在库存中: SN0001G001", ShadowToast.getTextOfLatestToast());
		// Neither refusal changes W01's G001 stock from 20 or adds a record.
		assertEquals(20, stock("W01", "G001").getIntValue("qtyStock"));
		assertEquals(3, server.table("stockOriginal").size());
	}
}
