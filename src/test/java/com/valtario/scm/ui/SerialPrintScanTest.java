/*
 * Robolectric tests that drive the serial-number screens against an ErpServer started fresh for
 * each test. They cover paging a line's serials, tracing one serial's log, building and printing
 * serial labels over a Bluetooth printer, and taking codes from a broadcast, a Bluetooth scanner,
 * a handheld reader key or a camera result. Each test opens a screen and injects input, then idles
 * the main looper and calls StandIn.settle() before it asserts on views, on private fields read by
 * reflection or on server tables. Scanner and printer state is static on MyApplication and
 * BluetoothPrintActivty, so it is reset around every test to keep one test's device from reaching
 * the next.
 */
package com.valtario.scm.ui;

import static com.valtario.StandIn.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.print.sdk.PrinterInstance;
import com.rscja.deviceapi.Barcode1D;
import com.smartshell.bluetooth.SmartshellBt;
import com.valtario.MyApplication;
import com.valtario.StandIn;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.sp200.BluetoothDeviceListNewActivity;
import com.valtario.bluetooth.sp200.BluetoothPrintActivty;
import com.valtario.bluetooth.ui.SingleScanAndBluetoothActivity;
import com.valtario.bluetooth.ui.StockScanActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.OutboundOrderPartListAdapter;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.ReceivePart;
import com.valtario.scm.bean.ShipOrderSn;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureSteptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import stubserver.ErpServer;

/** A line's serial numbers and a serial number's trace, printing serial labels, scanning. */
@RunWith(RobolectricTestRunner.class)
public class SerialPrintScanTest {
	/**
	 * Used both to send scan broadcasts and to resolve the string resources the assertions compare
	 * with.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced in start() by a freshly started server, so table contents and counts begin from the
	 * seed data in every test.
	 */
	private ErpServer server;

	/** StockScanActivity has no subclass in this build: a minimal host with the fields its subclasses set. */
	public static class StockScanHost extends StockScanActivity {
		@Override
		protected void onCreate(Bundle b) {
			// The base onCreate runs first; setContentView must come before findViewById below, or
			// the list view would not exist yet.
			super.onCreate(b);
			setContentView(R.layout.print_serial_activity);
			// The adapter wraps this same list, so serials the base class adds to snList show in
			// the list view that the last test counts.
			snList = new ArrayList<String>();
			// The hosts build only what the base screens read: this one holds the list of scanned
			// serials, SingleScanHost the order and its goods lines.
			scanAdapter = new StockScanAdapter(this, snList);
			((SubListView) findViewById(R.id.listview)).setAdapter(scanAdapter);
			// With no "validate" extra this is false and the part is null, which is how the tests
			// that open the host with a bare Intent run.
			isValidate = getIntent().getBooleanExtra("validate", false);
			outboundOrderPart = (OutboundOrderPart) getIntent().getSerializableExtra("part");
		}

		/**
		 * Left empty so the host sends no request of its own and only the base class's scan
		 * handling talks to the server.
		 */
		@Override
		public void request() {
		}
	}

	/** SingleScanAndBluetoothActivity has no subclass in this build: a minimal host holding one order line. */
	public static class SingleScanHost extends SingleScanAndBluetoothActivity {
		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.print_serial_activity);
			outboundOrder = (OutboundOrder) getIntent().getSerializableExtra("order");
			goodsList = new ArrayList<OutboundOrderPart>();
			// The list holds exactly the one part from the intent; the test reads goodsList.get(0)
			// to see the serials that scanning attached to it.
			goodsList.add((OutboundOrderPart) getIntent().getSerializableExtra("part"));
			adapter = new OutboundOrderPartListAdapter(this, goodsList);
		}

		/**
		 * Empty, so clicks on views of the shared layout do nothing in this host.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	@Before
	public void start() throws Exception {
		// The server starts before the statics are reset; the scanner field is cleared again in
		// stop().
		server = StandIn.start();
		MyApplication.mScanDevice = null;
		// connect() polls until mPrinter is non-null and then checks mConnectedDeviceName, so
		// clearing both makes every print test wait for its own connection.
		BluetoothPrintActivty.mConnectedDeviceName = "";
		BluetoothPrintActivty.mConnectedDeviceAddress = "";
		BluetoothPrintActivty.mPrinter = null;
	}

	@After
	public void stop() {
		MyApplication.mScanDevice = null;
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The broadcast carries the code in the "value" extra. Idling the main looper delivers it, and
	 * only then does settle() have a server request to wait for.
	 */
	private void scanBroadcast(String code) throws Exception {
		app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.settle();
	}

	/** Opens the camera stand-in the screen started and hands its result back. */
	private void camera(Activity a, String code) throws Exception {
		// The code is queued before the capture activity is built, so setup() returns it as the
		// capture result; its result code and intent are then passed back to the screen that
		// asked.
		CaptureActivity.offer(code);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		shadowOf(a).receiveResult(started.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		StandIn.settle();
	}

	private <T> T bean(String table, String id, Class<T> c) {
		// Reads a seeded row by id and converts it with FastJsonUtils; an unknown id gives null
		// from get and fails on toJSONString.
		return FastJsonUtils.getSingleBean(server.table(table).get(id).toJSONString(), c);
	}

	@Test
	public void snViewPagesTheSerialNumbersOfInboundAndReceiptLines() throws Exception {
		// Twenty extra serials for line RK0001-1, on top of the ones the line is seeded with.
		for (int i = 0; i < 20; i++)
			server.put("inboundOrderSn", JSONObject.parseObject("{\"sn\":\"SNX" + i + "\",\"orderNo\":\"RK0001\",\"orderPartNo\":\"RK0001-1\",\"partRecId\":\"G001\"}"), null, false);
		SnViewActivity a = open(SnViewActivity.class, new Intent().putExtra("TAG", "InboundDetailActivity")
				.putExtra("inboundOrderPart", bean("inboundOrderPart", "RK0001-1", InboundOrderPart.class)));
		assertEquals("台式燃气灶", text(a, R.id.product_name));
		assertEquals(app.getString(R.string.menu_rkqd), text(a, R.id.title));
		List<ShipOrderSn> list = ReflectionHelpers.getField(a, "list");
		assertEquals(20, list.size());
		ListView lv = a.findViewById(R.id.listview);
		// Position getHeaderViewsCount() is the first data row, because the list view wraps its
		// adapter with header rows.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals(list.get(0).getSn(), ((TextView) row.findViewById(R.id.sn_et)).getText().toString());
		// The first page holds 20 serials and load-more appends the last 2, so the line has 22 in
		// all and the last seeded one, SNX19, sits at index 21.
		a.onLoadMore();
		StandIn.settle();
		assertEquals(22, list.size());
		assertEquals("SNX19", list.get(21).getSn());

		// The TAG extra selects which extra the screen reads, here a receipt line rather than an
		// inbound line.
		SnViewActivity b = open(SnViewActivity.class, new Intent().putExtra("TAG", "ReceiveInfoDetailActivity")
				.putExtra("receivePart", bean("receivePart", "RI0001-1", ReceivePart.class)));
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(b, "list")).size());
	}

	@Test
	public void traceShowsTheLogOfTypedScannedAndCameraSerialNumbers() throws Exception {
		// An outbound record for the same serial, so its trace has two entries and a customer name
		// to show.
		server.put("outboundOrderSn", JSONObject.parseObject("{\"sn\":\"SN0001G001\",\"orderNo\":\"CK0001\",\"partRecId\":\"G001\",\"outTime\":\"2024-06-01 09:00:00\"}"), null, false);
		SnTracingLogActivity a = open(SnTracingLogActivity.class, new Intent());
		((EditText) a.findViewById(R.id.filter_cet)).setText("SN0001G001");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		ListView lv = a.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("客户名称：广州好家电器店", text(a, R.id.customerName_tv));
		assertEquals("台式燃气灶", text(a, R.id.product_name));
		// Row 0 is the inbound entry, which carries the operator and the source order number.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("其他入库", ((TextView) row.findViewById(R.id.ope_tv)).getText().toString());
		assertEquals(app.getString(R.string.opeMan) + ":张三", ((TextView) row.findViewById(R.id.auditMan)).getText().toString());
		assertEquals(app.getString(R.string.from_no) + ":RK0001", ((TextView) row.findViewById(R.id.dec)).getText().toString());
		assertEquals("15", ((TextView) row.findViewById(R.id.day)).getText().toString());

		((EditText) a.findViewById(R.id.filter_cet)).setText("NOPE");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.info).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());

		// A broadcast code is written into the filter and searched at once, with no click on the
		// search button.
		scanBroadcast("SN0002G001");
		assertEquals("SN0002G001", text(a, R.id.filter_cet));
		assertEquals(View.VISIBLE, a.findViewById(R.id.listview).getVisibility());

		// The scan button starts the capture screen for result, which camera() then answers.
		a.findViewById(R.id.scann_btn).performClick();
		camera(a, "NOPE2");
		assertEquals("NOPE2", text(a, R.id.filter_cet));
		assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void traceOfASerialWithoutCustomerDoesNotShowTheEarlierSerialsCustomer() throws Exception {
		server.put("outboundOrderSn", JSONObject.parseObject("{\"sn\":\"SN0001G001\",\"orderNo\":\"CK0001\",\"partRecId\":\"G001\",\"outTime\":\"2024-06-01 09:00:00\"}"), null, false);
		SnTracingLogActivity a = open(SnTracingLogActivity.class, new Intent());
		((EditText) a.findViewById(R.id.filter_cet)).setText("SN0001G001");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals("客户名称：广州好家电器店", text(a, R.id.customerName_tv));
		((EditText) a.findViewById(R.id.filter_cet)).setText("SN0002G001");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.listview).getVisibility());
		// The customer field is emptied for a serial that has no outbound customer; it must not
		// keep the previous search's text.
		assertEquals("", text(a, R.id.customerName_tv));
	}

	/** Opens the print screen; it asks for a printer at once, the user picks one, the stand-in connects. */
	private PrintSerialNumberActivity connect(String name) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A shadow adapter is enabled, and the device at the address the picker returns is given
		// the name that the connection later reports.
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).setName(name);
		PrintSerialNumberActivity a = open(PrintSerialNumberActivity.class, new Intent());
		// The screen asks for a printer as soon as it opens, so the first activity started for
		// result is the device list.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BluetoothDeviceListNewActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("device_address_print", "00:11:22:33:44:55").putExtra("code", 1));
		// The connection finishes off the main thread, so this loop polls for up to 300 × 10 ms
		// and idles the main looper each round to run posted callbacks.
		for (int i = 0; i < 300 && BluetoothPrintActivty.mPrinter == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(name, BluetoothPrintActivty.mConnectedDeviceName);
		return a;
	}

	/** What the printer was sent, once it holds {@code times} copies of {@code expect} (labels take 2 s each). */
	private static String printed(PrinterInstance p, String expect, int times) throws Exception {
		String s = "";
		for (int i = 0; i < 1000; i++) {
			// Everything sent so far is decoded again as GB2312 on each pass, so the text grows as
			// labels are sent.
			s = new String(p.getSentData(), "GB2312");
			// Occurrences are counted by splitting with limit -1, which keeps trailing empty
			// pieces: "aPRINT 1,1bPRINT 1,1" splits into 3 pieces, which counts as 2.
			// Pattern.quote makes the text match literally.
			if (s.split(Pattern.quote(expect), -1).length - 1 >= times)
				break;
			Thread.sleep(20);
		}
		// Gives up after 1000 × 20 ms and still returns the last snapshot, so the caller's
		// assertion message shows what was sent.
		return s;
	}

	@Test
	public void printBuildsSerialNumbersAndSendsALabelForEach() throws Exception {
		PrintSerialNumberActivity a = connect("SP200");
		((EditText) a.findViewById(R.id.print_count_et)).setText("2");
		// A count of 2 builds two serial numbers, each recorded as a row in the serialBuild table.
		a.findViewById(R.id.serial_btn).performClick();
		StandIn.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sn_ll).getVisibility());
		List<String> sns = ReflectionHelpers.getField(a, "snList");
		assertEquals(2, sns.size());
		assertEquals(2, server.table("serialBuild").size());

		PrinterInstance p = BluetoothPrintActivty.mPrinter;
		a.findViewById(R.id.print_btn).performClick();
		// Waits for two PRINT commands, one per label, before checking the BARCODE and TEXT lines
		// that carry each serial.
		String out = printed(p, "PRINT 1,1", 2);
		assertTrue(out, out.contains("BARCODE 30,10,\"128\",100,2,0,2,2,\"" + sns.get(0) + "\""));
		assertTrue(out, out.contains("TEXT 35,120,\"2\",0,1,1,\"" + sns.get(1) + "\""));

		// A second build must give new serials that do not repeat the first batch.
		a.findViewById(R.id.serial_btn).performClick();
		StandIn.settle();
		List<String> again = ReflectionHelpers.getField(a, "snList");
		assertFalse(again.contains(sns.get(0)));

		((EditText) a.findViewById(R.id.print_count_et)).setText("0");
		a.findViewById(R.id.serial_btn).performClick();
		// A count of 0 is refused with a toast and sends no build request, so serialBuild keeps
		// the 2 + 2 rows from the two earlier builds.
		assertEquals(app.getString(R.string.print_count_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.table("serialBuild").size());
	}

	@Test
	public void printRepeatsAScannedOrCameraSerialNumberOnAnotherPrinter() throws Exception {
		PrintSerialNumberActivity a = connect("XP-58");
		scanBroadcast("AB12");
		assertEquals("AB12", text(a, R.id.sn_et));
		a.findViewById(R.id.scann_btn).performClick();
		// The camera result replaces the scanned code in sn_et; the last input wins.
		camera(a, "CAM001");
		assertEquals("CAM001", text(a, R.id.sn_et));

		((EditText) a.findViewById(R.id.print_count_et)).setText("2");
		PrinterInstance p = BluetoothPrintActivty.mPrinter;
		a.findViewById(R.id.print_btn).performClick();
		String out = printed(p, "CAM001", 6);
		// With a count of 2, the data sent to this printer holds CAM001 exactly six times and
		// contains no BARCODE command.
		assertEquals(out, 6, out.split("CAM001", -1).length - 1);
		assertFalse(out, out.contains("BARCODE"));
	}

	@Test
	public void scannerAndBroadcastCodesSearchTheListeningScreen() throws Exception {
		// A scanner address is saved in preferences before the screen opens, so the screen has a
		// Bluetooth scanner to listen to; the test then queues a code for it.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("device_address_scan", "AA:BB:CC:DD:EE:FF").commit();
		OutboundOrderActivity a = open(OutboundOrderActivity.class, new Intent());
		SmartshellBt.offer("SC:CK0001");
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.settle();
		// The queued "SC:CK0001" arrives in the filter as CK0001 and finds exactly one order.
		assertEquals("CK0001", text(a, R.id.filter_cet));
		ListView lv = a.findViewById(R.id.order_lv);
		// Header and footer rows are taken out so that only order rows are counted.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		scanBroadcast("NOPE3");
		assertEquals("NOPE3", text(a, R.id.filter_cet));
		assertEquals(View.VISIBLE, a.findViewById(R.id.info).getVisibility());
	}

	@Test
	public void scannedSerialNumbersAreCheckedAgainstStock() throws Exception {
		OutboundOrder order = bean("outboundOrder", "CK0001", OutboundOrder.class);
		OutboundOrderPart part = bean("outboundOrderPart", "CK0001-1", OutboundOrderPart.class);
		// The line is linked to its order before it is put in the intent.
		part.setParentObj(order);
		StockScanHost a = open(StockScanHost.class, new Intent().putExtra("validate", true).putExtra("part", part));
		// With validation on, a serial known to stock is added, an unknown one gets the
		// not-in-database toast and a repeat gets the already-exists toast.
		scanBroadcast("SN0001G001");
		assertEquals("[SN0001G001]", ReflectionHelpers.getField(a, "snList").toString());
		scanBroadcast("NOPE1");
		assertEquals(app.getString(R.string.sn_no_exist_database), ShadowToast.getTextOfLatestToast());
		scanBroadcast("SN0001G001");
		assertEquals(app.getString(R.string.SN_exists), ShadowToast.getTextOfLatestToast());

		SingleScanHost b = open(SingleScanHost.class, new Intent().putExtra("order", order).putExtra("part", part));
		// In the single-scan host a valid serial goes into the line's own serial list and raises
		// its out quantity to 1.
		scanBroadcast("SN0002G001");
		OutboundOrderPart line = ((List<OutboundOrderPart>) ReflectionHelpers.getField(b, "goodsList")).get(0);
		assertEquals("[SN0002G001]", line.getSnList().toString());
		assertEquals(1, line.getThisOutQty().intValue());
		scanBroadcast("NOPE2");
		assertEquals(app.getString(R.string.sn_no_exist_database), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handheldReaderCodeReachesTheListeningScreen() throws Exception {
		MyApplication.mScanDevice = new ChengWeiC4000Device();
		StockScanHost a = open(StockScanHost.class, new Intent());
		Barcode1D.offer("C4-001");
		// The key press starts the read on the scan device; the code arrives off the main thread,
		// so the loop below polls up to 300 × 10 ms.
		a.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
		List<String> sns = ReflectionHelpers.getField(a, "snList");
		for (int i = 0; i < 300 && sns.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("[C4-001]", sns.toString());
		// sn_ll is shown once the serial list is no longer empty.
		assertEquals(View.VISIBLE, a.findViewById(R.id.sn_ll).getVisibility());
	}

	@Test
	public void serialsAllRemovedOnTheCameraScreenEmptyTheShownList() throws Exception {
		StockScanHost a = open(StockScanHost.class, new Intent());
		scanBroadcast("AB12");
		scanBroadcast("AB13");
		ListView lv = a.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		// the host's layout has no camera button: its click, as the screen gets it
		View camera = new View(a);
		camera.setId(R.id.camera_rl);
		a.onClick(camera);
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureSteptActivity.class.getName(), scan.getComponent().getClassName());
		// every serial removed on the camera screen
		shadowOf(a).receiveResult(scan, -2, new Intent().putExtra("list", new ArrayList<String>()));
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.sn_ll).getVisibility());
	}
}
