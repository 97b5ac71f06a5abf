/*
 * Drives the stocktaking screens under Robolectric against an ErpServer that setUp starts, with a
 * tenant and employee in shared preferences and the server's goods copied into the device database
 * so a scanned serial can be matched to its goods. Each test opens a screen with an intent and
 * feeds it codes through the camera screen, scanner broadcasts, a scanner device or a Bluetooth
 * picker. It then idles the main looper and settles StandIn before reading both the views and the
 * server's tables. The helpers idle, until and camera carry the looper and the camera round trip,
 * and parcelled copies extras the way a hand-over between screens does. tearDown clears the static
 * scanner device and serial list so no test starts with another's state.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rscja.deviceapi.Barcode1D;
import com.smartshell.bluetooth.SmartshellBt;
import com.valtario.MyApplication;
import com.valtario.StandIn;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.ui.BluetoothDeviceListActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.StockInventory;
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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.ErpServer;

/**
 * Stocktaking: counting goods and serial numbers of an order (SaveInventoryPartActivity, StockInventoryPartSNActivity)
 * with the camera, the scanner broadcasts and the scanner devices, picking a Bluetooth scanner, and the differences
 * with their reasons (InventoryDiffListActivity, InventoryDiffSnActivity). Seed order PD0001 (W01) has the lines
 * SIP01 (G001, serial numbers, stock 2) and SIP02 (G003, stock 3); W01 holds the serials SN0001G001 and SN0002G001.
 */
@RunWith(RobolectricTestRunner.class)
public class StocktakingTest {
	private ErpServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The screens read tenant and employee from the passwordFile preferences; commit writes
		// them synchronously, so they are there before any screen opens.
		app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit().putString("tenant", "demo").putString("empId", "zhangsan").commit();
		server = StandIn.start();
		// the goods the data download keeps on the device: a scanned serial is matched to its goods there
		DatabaseManager.getInstance().insertGoods(new ArrayList<GoodsUnitModel>(JSON.parseArray(JSON.toJSONString(server.table("goods").values()), GoodsUnitModel.class)), 1L);
	}

	@After
	public void tearDown() {
		server.stop();
		// the screens' scanner device and serial list are static
		if (MyApplication.mScanDevice != null)
			MyApplication.mScanDevice.closeScan();
		// Nulling both after every test keeps the next test from starting with this test's device
		// or serials.
		MyApplication.mScanDevice = null;
		SaveInventoryPartActivity.allList = null;
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper, so a click's or broadcast's handlers
		// have run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds: the screens also work on threads of their own. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of a 10 ms sleep and an idle, so about 3 seconds; if done still fails
		// after that, the final assertTrue fails the test.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the camera screen that activity started, if any, and hands its answer back. */
	private static boolean camera(Activity activity) {
		// Null when the screen has started nothing for a result since the last call, which is how
		// a test sees that the camera loop has stopped.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started == null)
			return false;
		assertEquals(CaptureSteptActivity.class.getName(), started.intent.getComponent().getClassName());
		// Only create is run; the result code and intent the capture screen holds after it are
		// delivered to activity as its activity result.
		Activity capture = Robolectric.buildActivity(CaptureSteptActivity.class, started.intent).create().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		idle();
		return true;
	}

	/** The intent as the other screen gets it: its extras copied through a parcel, as Android hands them over. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinding to 0 makes createFromParcel read what writeToParcel wrote; the copy's extras
		// are new objects, not the sender's.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Builds each row from the adapter and matches the text of its partName view; fails with the
	 * name when no row matches.
	 */
	private static View row(ListView list, String partName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (partName.equals(text(row.findViewById(R.id.partName))))
				return row;
		}
		throw new AssertionError(partName);
	}

	/** The count screen of PD0001 as the stocktaking list opens it, its lines loaded. */
	private ActivityController<SaveInventoryPartActivity> countScreen() throws Exception {
		// The order goes through JSON into a StockInventory bean and is passed with isTS false,
		// the way the stocktaking list opens the screen.
		StockInventory order = JSON.parseObject(server.table("stockInventory").get("PD0001").toJSONString(), StockInventory.class);
		Intent intent = new Intent(app, SaveInventoryPartActivity.class).putExtra("stockInventory", order).putExtra("isTS", false);
		ActivityController<SaveInventoryPartActivity> screen = Robolectric.buildActivity(SaveInventoryPartActivity.class, intent).setup();
		StandIn.settle();
		// allList is set once the lines have loaded; waiting for it keeps tests from tapping rows
		// of a list that is still empty.
		until(() -> SaveInventoryPartActivity.allList != null);
		return screen;
	}

	private JSONObject line(String id) {
		return server.table("stockInventoryPart").get(id);
	}

	@Test
	public void countByCameraAndScannerAndByHandThenSaveAndSubmit() throws Exception {
		SaveInventoryPartActivity screen = countScreen().get();
		ListView lines = screen.findViewById(R.id.listview);
		// The two lines of PD0001: SIP01 and SIP02.
		assertEquals(2, lines.getAdapter().getCount());
		// the camera scans on until it reads no more codes
		CaptureSteptActivity.offer("SN0001G001");
		screen.findViewById(R.id.camera_rl).performClick();
		assertTrue(camera(screen));
		// After one second the screen starts the camera again; the second round ends the loop, so
		// the third call finds no camera started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(camera(screen));
		assertFalse(camera(screen));
		// a scanner's broadcast, its code trimmed; a serial already counted is refused
		byte[] code = "SN0002G001\r\n".getBytes();
		// code is 12 bytes, SN0002G001 plus CR and LF, and length covers all 12; the serial saved
		// below is SN0002G001 without them.
		screen.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", code).putExtra("length", code.length));
		idle();
		screen.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "SN0001G001"));
		idle();
		// SN0001G001 already came from the camera, so this broadcast leaves the count at 2.
		assertEquals(screen.getString(R.string.SN_exists), ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(screen.findViewById(R.id.sn_count_tv)));
		// goods without serial numbers are counted by hand
		row(lines, "灶具清洁剂").findViewById(R.id.item_rl).performClick();
		idle();
		// The quantity dialog of the G003 line, which has no serial numbers.
		Dialog quantity = ShadowDialog.getLatestDialog();
		((EditText) quantity.findViewById(R.id.num_et)).setText("2");
		((EditText) quantity.findViewById(R.id.remark_et)).setText("破损一瓶");
		click(quantity, R.id.prompt_positive);
		// 2 serials plus 2 counted by hand gives 4.
		assertEquals("4", text(screen.findViewById(R.id.sn_count_tv)));

		screen.findViewById(R.id.btn_save).performClick();
		idle();
		// The negative button saves without submitting: the screen stays open, and statusId
		// changes only after the submit below.
		click(ShadowDialog.getLatestDialog(), R.id.prompt_negative);
		StandIn.settle();
		// Newest first: SN0002G001, counted last, heads the list.
		assertEquals(Arrays.asList("SN0002G001", "SN0001G001"), line("SIP01").getJSONArray("snList"));
		assertEquals(2, line("SIP01").getIntValue("qtyCounting"));
		assertEquals(2, line("SIP02").getIntValue("qtyCounting"));
		assertEquals("破损一瓶", line("SIP02").getString("remark"));
		// qtyCountingSum is the sum of both lines, 2 + 2.
		assertEquals(4, server.table("stockInventory").get("PD0001").getIntValue("qtyCountingSum"));
		assertEquals("2024-06-01 09:00:00", server.table("stockInventory").get("PD0001").getString("inventoryTime"));
		assertFalse(screen.isFinishing());

		// right_tv submits once its dialog is confirmed; the screen then finishes with result code
		// 1.
		screen.findViewById(R.id.right_tv).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), R.id.prompt_positive);
		StandIn.settle();
		assertEquals(screen.getString(R.string.inventory_submit_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals("20", server.table("stockInventory").get("PD0001").getString("statusId"));
	}

	@Test
	public void serialNumbersOfALineAreScannedAndDeletedOnTheirOwnScreen() throws Exception {
		// counted and saved before: SN0001G001, SN0002G001
		line("SIP01").put("snList", JSON.parseArray("[\"SN0001G001\", \"SN0002G001\"]"));
		line("SIP01").put("qtyCounting", 2);
		ActivityController<SaveInventoryPartActivity> count = countScreen();
		SaveInventoryPartActivity screen = count.get();
		// allList holds the line's serials; a size of 2 means the saved SN0001G001 and SN0002G001
		// have loaded.
		until(() -> SaveInventoryPartActivity.allList.size() == 2);
		row(screen.findViewById(R.id.listview), "台式燃气灶").findViewById(R.id.item_rl).performClick();
		// The serial screen is started for a result; its intent is kept so the result can be
		// routed back to the count screen below.
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		// The count screen is paused while the serial screen is on top, as on a device, and
		// resumed once the result is back.
		count.pause();
		// parcelled gives the serial screen copies of what the count screen sent, as a device
		// would.
		StockInventoryPartSNActivity sns = Robolectric.buildActivity(StockInventoryPartSNActivity.class, parcelled(opened.intent)).setup().get();
		assertEquals("台式燃气灶", text(sns.findViewById(R.id.product_name)));
		ListView list = sns.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());

		// A third serial through the com.scanner.broadcast action, read from its data extra.
		sns.sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", "SN0003G001"));
		idle();
		// a code that matches no goods is added once the user confirms it
		CaptureSteptActivity.offer("XYZ999");
		sns.findViewById(R.id.camera_rl).performClick();
		assertTrue(camera(sns));
		// Confirms adding XYZ999, a code that matches no goods.
		click(ShadowDialog.getLatestDialog(), R.id.prompt_positive);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(camera(sns));
		assertFalse(camera(sns));
		// Two saved serials plus SN0003G001 and XYZ999.
		assertEquals(4, list.getAdapter().getCount());
		// deleting a saved serial deletes it on the server too
		shadowOf(list).performItemClick(2);
		click(ShadowDialog.getLatestDialog(), R.id.prompt_positive);
		StandIn.settle();
		assertEquals(Collections.singletonList("SN0002G001"), line("SIP01").getJSONArray("snList"));
		assertEquals(3, list.getAdapter().getCount());

		((EditText) sns.findViewById(R.id.remark_et)).setText("已复核");
		// The back press ends the serial screen with a result that carries its serials and remark.
		sns.onBackPressed();
		// The result intent is parcelled too, so the count screen gets copies.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(sns).getResultCode(), parcelled(shadowOf(sns).getResultIntent()));
		count.resume();
		// 3 serials remain: XYZ999, SN0003G001 and SN0002G001.
		assertEquals("3", text(screen.findViewById(R.id.sn_count_tv)));
		screen.findViewById(R.id.btn_save).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), R.id.prompt_negative);
		StandIn.settle();
		assertEquals(Arrays.asList("XYZ999", "SN0003G001", "SN0002G001"), line("SIP01").getJSONArray("snList"));
		assertEquals("已复核", line("SIP01").getString("remark"));
	}

	@Test
	public void c4000ScanKeyReadsACodeAndReportsAFailedScan() throws Exception {
		// Set before the screen opens, so the screen scans with this device when its key is
		// pressed.
		MyApplication.mScanDevice = new ChengWeiC4000Device();
		SaveInventoryPartActivity screen = countScreen().get();
		Barcode1D.offer("SN0002G001");
		// The first press of key 139 reads the offered code; the device answers on a thread of its
		// own, hence until.
		screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
		until(() -> "1".equals(text(screen.findViewById(R.id.sn_count_tv))));
		// The second press has no code offered and ends in the scan-failure toast; the count stays
		// at 1.
		screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
		until(() -> screen.getString(R.string.scan_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(screen.findViewById(R.id.sn_count_tv)));
	}

	@Test
	public void aSerialRuleOnAGoodsFieldLeftEmptyStillCountsTheScan() throws Exception {
		// G001's rule: serials start with its model number, which G001 leaves empty
		JSONObject goods = server.table("goods").get("G001");
		goods.put("serialRuleId", "SR01");
		goods.remove("pnModel");
		// The changed G001 overwrites the copy setUp stored, so the screen sees both the rule and
		// the missing pnModel.
		DatabaseManager.getInstance().insertGoods(new ArrayList<GoodsUnitModel>(Collections.singletonList(goods.toJavaObject(GoodsUnitModel.class))), 1L);
		// SR01 is enabled and requires serials to start with G001's pnModel, which is now absent.
		DatabaseManager.getInstance().insertSnStragegy("[{\"id\": \"SR01\", \"enabled\": \"Y\", \"snStartsWith\": \"#pnModel#\"}]");
		SaveInventoryPartActivity screen = countScreen().get();
		screen.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "SN0002G001"));
		idle();
		// The empty model number does not block the scan: one serial is counted.
		assertEquals("1", text(screen.findViewById(R.id.sn_count_tv)));
	}

	@Test
	public void aSerialScannedAfterTheLinesFailedToLoadIsCounted() throws Exception {
		StockInventory order = JSON.parseObject(server.table("stockInventory").get("PD0001").toJSONString(), StockInventory.class);
		// The server stops before the screen opens, so loading the lines fails.
		server.stop();
		Intent intent = new Intent(app, SaveInventoryPartActivity.class).putExtra("stockInventory", order).putExtra("isTS", false);
		SaveInventoryPartActivity screen = Robolectric.buildActivity(SaveInventoryPartActivity.class, intent).setup().get();
		StandIn.settle();
		screen.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "SN0002G001"));
		idle();
		// The scan is counted even though no lines loaded.
		assertEquals("1", text(screen.findViewById(R.id.sn_count_tv)));
	}

	@Test
	public void theOrdersPictureIsShownOnceAfterSaving() throws Exception {
		// An attachment of PD0001 under STOCK_COUNTING, which the screen loads as the order's
		// picture.
		server.put("commonAttachment", JSON.parseObject("{\"relNo\": \"PD0001\", \"relType\": \"STOCK_COUNTING\", \"fileName\": \"a.jpg\", \"url\": \"/upload/demo/img/a.jpg\"}"), null, false);
		SaveInventoryPartActivity screen = countScreen().get();
		GridView pictures = screen.findViewById(R.id.allPic);
		// the picture and the add-picture cell
		assertEquals(2, pictures.getAdapter().getCount());
		screen.findViewById(R.id.btn_save).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), R.id.prompt_negative);
		StandIn.settle();
		assertFalse(screen.isFinishing());
		// Still 2 after saving, so the save does not add the picture a second time.
		assertEquals(2, pictures.getAdapter().getCount());
	}

	@Test
	public void pickABluetoothScannerAndScanWithIt() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice scanner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(scanner).setName("SCANNER-1");
		// One bonded device, so the picker lists one row.
		shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
		SaveInventoryPartActivity screen = countScreen().get();
		shadowOf(screen).clickMenuItem(R.id.scan);
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BluetoothDeviceListActivity.class.getName(), opened.intent.getComponent().getClassName());
		// with Bluetooth off the picker only says so
		shadowOf(adapter).setEnabled(false);
		// This picker is built only to see its toast; the one below, with Bluetooth on, is the one
		// used.
		Robolectric.buildActivity(BluetoothDeviceListActivity.class, opened.intent).setup();
		assertEquals(screen.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());

		shadowOf(adapter).setEnabled(true);
		BluetoothDeviceListActivity picker = Robolectric.buildActivity(BluetoothDeviceListActivity.class, opened.intent).setup().get();
		ListView devices = picker.findViewById(R.id.listview);
		assertEquals(1, devices.getAdapter().getCount());
		// Choosing the device stores its address under device_address_scan and finishes the
		// picker.
		shadowOf(devices).performItemClick(0);
		assertTrue(picker.isFinishing());
		assertEquals("00:11:22:33:44:55", app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).getString("device_address_scan", ""));
		shadowOf(screen).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		// The count screen reports the address it got back, followed by bluetooth_ok.
		assertEquals("00:11:22:33:44:55" + screen.getString(R.string.bluetooth_ok), ShadowToast.getTextOfLatestToast());
		// Data from the Bluetooth scanner; the serial in it is counted.
		SmartshellBt.offer("1:SN0002G001");
		idle();
		assertEquals("1", text(screen.findViewById(R.id.sn_count_tv)));
	}

	@Test
	public void differencesAreListedWithTheirSerialsAndTheirReasonsSaved() throws Exception {
		// counted: SN0001G001 and SN0003G001 of G001 (SN0002G001 is missing), 2 of the 3 G003
		line("SIP01").put("snList", JSON.parseArray("[\"SN0001G001\", \"SN0003G001\"]"));
		line("SIP01").put("qtyCounting", 2);
		line("SIP02").put("qtyCounting", 2);
		Intent intent = new Intent(app, InventoryDiffListActivity.class).putExtra("inventoryId", "PD0001");
		// The difference list opens with only the order id and loads both lines from the server.
		InventoryDiffListActivity diffs = Robolectric.buildActivity(InventoryDiffListActivity.class, intent).setup().get();
		StandIn.settle();
		ListView list = diffs.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View cleaner = row(list, "灶具清洁剂");
		// G003: 2 counted of 3 in stock gives -1.
		assertTrue(text(cleaner.findViewById(R.id.qtyDiff_tv)).contains("-1"));
		// The serial button is hidden for goods without serial numbers.
		assertEquals(View.GONE, cleaner.findViewById(R.id.sn_iv).getVisibility());
		EditText reason = cleaner.findViewById(R.id.remark);
		reason.setText("运输破损");
		// The reason is taken when the field loses focus, so the test calls the focus listener
		// itself.
		reason.getOnFocusChangeListener().onFocusChange(reason, false);

		row(list, "台式燃气灶").findViewById(R.id.sn_iv).performClick();
		// The intent the serial button started is parcelled before the serial screen is built.
		InventoryDiffSnActivity serials = Robolectric.buildActivity(InventoryDiffSnActivity.class, parcelled(shadowOf(diffs).getNextStartedActivity())).setup().get();
		ListView pairs = serials.findViewById(R.id.listview);
		assertEquals(4, pairs.getAdapter().getCount());
		// Row 2 pairs the stock serial SN0002G001, which was not counted, with 盘亏; row 3 pairs 盘盈
		// with SN0003G001, which was counted but is not in stock.
		View missing = pairs.getAdapter().getView(2, null, pairs);
		assertEquals("SN0002G001", text(missing.findViewById(R.id.stockSn)));
		assertEquals("盘亏", text(missing.findViewById(R.id.sn)));
		View extra = pairs.getAdapter().getView(3, null, pairs);
		assertEquals("盘盈", text(extra.findViewById(R.id.stockSn)));
		assertEquals("SN0003G001", text(extra.findViewById(R.id.sn)));

		// right saves the reasons; the list then finishes with result code 1.
		diffs.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(diffs.isFinishing());
		assertEquals(1, shadowOf(diffs).getResultCode());
		assertEquals("运输破损", line("SIP02").getString("remark"));
	}

	@Test
	public void pictureOfASubmittedOrderIsShownOnceAfterLoadingMore() throws Exception {
		server.put("commonAttachment", JSON.parseObject("{\"relNo\": \"PD0002\", \"relType\": \"STOCK_COUNTING\", \"fileName\": \"a.jpg\", \"url\": \"/upload/demo/img/a.jpg\"}"), null, false);
		// PD0002 with statusId 20, a submitted order.
		Intent intent = new Intent(app, InventoryPartListActivity.class).putExtra("inventoryId", "PD0002").putExtra("statusId", "20");
		InventoryPartListActivity parts = Robolectric.buildActivity(InventoryPartListActivity.class, intent).setup().get();
		StandIn.settle();
		parts.onLoadMore();
		StandIn.settle();
		// One cell after loading more, so the second load does not add the picture again.
		assertEquals(1, ((GridView) parts.findViewById(R.id.allPic)).getAdapter().getCount());
	}

	@Test
	public void codesTheOrderCannotTakeAndSavingASubmittedOrderAreRefused() throws Exception {
		SaveInventoryPartActivity screen = countScreen().get();
		// ABC123 matches no goods: a prompt dialog opens, and neither the count nor the lines
		// change.
		screen.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "ABC123"));
		idle();
		assertEquals("没有查到产品，请找管理员", text(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_message)));
		assertEquals("0", text(screen.findViewById(R.id.sn_count_tv)));
		assertEquals(2, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
		// submitted meanwhile on another device
		server.table("stockInventory").get("PD0001").put("statusId", "20");
		screen.findViewById(R.id.btn_save).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), R.id.prompt_negative);
		StandIn.settle();
		// The save is refused, and no line is written, so qtyCounting stays absent.
		assertEquals("盘点单已提交，不能修改", text(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_message)));
		assertNull(line("SIP01").get("qtyCounting"));
	}
}
