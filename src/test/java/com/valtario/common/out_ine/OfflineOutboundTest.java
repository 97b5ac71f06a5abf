/*
 * Drives the offline outbound screens under Robolectric against an ErpServer started for each test
 * by StandIn.start, then checks both the local DatabaseManager tables and the server's tables.
 * Each step opens the activity the previous screen started, from the intent it recorded, and hands
 * the result back with back, while layout forces a layout pass so that list rows exist before they
 * are clicked. The tests cover the offline order list, the local goods list and its scan, goods
 * and serials kept with the server stopped and read again after a fresh DatabaseManager, sending
 * offline goods to outbound order CK0001 and shipping it, editing a saved line's serials, and
 * refusal of duplicate orders, goods and serials.
 */
package com.valtario.common.out_ine;

import static com.valtario.StandIn.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.StandIn;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.DataDownloadActivity;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.ui.AddGoodsActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ErpServer;

/** Offline outbound work: offline orders and their goods kept on the device, serial numbers scanned without network, and sending them to a server outbound order. */
@RunWith(RobolectricTestRunner.class)
public class OfflineOutboundTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;
	private DatabaseManager db;

	@Before
	public void up() throws Exception {
		// Must come before getInstance below: it replaces the DatabaseManager singleton with one
		// on an empty database and stores the server's address.
		server = StandIn.start();
		// mScanDevice is static, so it is cleared here and in down to keep one test's scanner
		// setting from reaching the next.
		MyApplication.mScanDevice = null;
		app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit().putString("tenant", "demo").putString("empId", "zhangsan").commit();
		db = DatabaseManager.getInstance();
	}

	@After
	public void down() {
		MyApplication.mScanDevice = null;
		server.stop();
	}

	/**
	 * id and num are the extras OutLineMsgActivity is started with; a new order carries num "0".
	 */
	private static Intent order(String id, String num) {
		return new Intent().putExtra("id", id).putExtra("num", num);
	}

	/**
	 * A fixed pass of 480 by 4000 px plus an idle main looper makes the adapter bind rows, which
	 * findViewHolderForAdapterPosition and performItemClick need; before layout no row views
	 * exist.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of a RecyclerView screen. */
	private static View row(Activity a, int pos) {
		RecyclerView rv = a.findViewById(R.id.out_line_recycler);
		layout(rv);
		// A position not bound within the 4000 px height gives a null holder here, and then a
		// NullPointerException.
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int rows(Activity a) {
		// Counts adapter items, so unlike row it needs no layout.
		return ((RecyclerView) a.findViewById(R.id.out_line_recycler)).getAdapter().getItemCount();
	}

	/** Hands the started screen's result back to its caller. */
	private static void back(Activity caller, Intent started, Activity done) {
		// done must already have set its result; the caller gets it as the system would deliver it
		// after done finishes.
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static List<String> sorted(List<String> l) {
		List<String> c = new ArrayList<>(l);
		// Sorting in natural order makes the comparison independent of the order in which the
		// database returns serials.
		c.sort(null);
		return c;
	}

	/** The add dialog of the offline order list. */
	private static void addOrder(Activity a, String id) {
		a.findViewById(R.id.add_post_btn).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_out_linedata)).setText(id);
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
	}

	/** The goods downloaded as the data-download screen stores them. */
	private void downloadGoods() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity d = Robolectric.buildActivity(DataDownloadActivity.class).setup().get();
		d.findViewById(R.id.rl_syn_goods).performClick();
		StandIn.settle();
		// Three goods are expected in the local table; later steps pick one of them by filter text
		// or barcode.
		assertEquals(3, db.getGoodsByLoginEmp().size());
	}

	/** Adds the goods picked on the local goods list (filtered by the typed text) to an offline order screen. */
	private void addGoods(OutLineMsgActivity m, String filter) throws Exception {
		m.findViewById(R.id.add_post_btn).performClick();
		// getNextStartedActivityForResult consumes the recorded start, so each call sees the next
		// one.
		Intent pi = shadowOf(m).getNextStartedActivityForResult().intent;
		OutLineProductListActivity p = open(OutLineProductListActivity.class, pi);
		((EditText) p.findViewById(R.id.filter_edit)).setText(filter);
		ListView lv = p.findViewById(R.id.listview);
		// The filter must leave exactly one goods item, the one clicked at position 0.
		assertEquals(1, lv.getAdapter().getCount());
		layout(lv);
		shadowOf(lv).performItemClick(0);
		back(m, pi, p);
	}

	private void deviceScan(String code) throws Exception {
		// The code travels in the "value" extra; the idle delivers the broadcast to whichever
		// screen has registered for this action.
		app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void cameraScan(Activity a, String code) throws Exception {
		a.findViewById(R.id.camera_rl).performClick();
		// offer is called before the capture activity is built from the started intent, so the
		// code is ready when its setup runs.
		CaptureSteptActivity.offer(code);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		CaptureSteptActivity cap = Robolectric.buildActivity(CaptureSteptActivity.class, started.intent).setup().get();
		back(a, started.intent, cap);
	}

	/** Stores an offline order with goods and serial numbers, as the offline screens store them. */
	private void storeOffline(String id, String goodsId, String... sns) {
		db.insertOutLinePost(id);
		// The goods row comes from the server's seeded goods table and is converted through JSON
		// into a GoodsUnitModel.
		GoodsUnitModel g = JSON.parseObject(server.table("goods").get(goodsId).toJSONString(), GoodsUnitModel.class);
		db.insertOutLineMsg(g, id);
		for (String sn : sns)
			db.insertOutLineCode(id, goodsId, sn);
		// The total is the order's stored number plus this call's serial count, e.g. 0 + 2 = 2 for
		// a new LX001 with two serials; an id not in the list leaves it at 0.
		int total = 0;
		for (Map<String, String> p : db.getOutLinePost())
			if (id.equals(p.get("id")))
				total = Integer.parseInt(p.get("number")) + sns.length;
		db.insertOutLineCodeWithCount(goodsId, "" + sns.length, id, "" + total);
	}

	@Test
	public void offlineOrdersListAddAndOpen() throws Exception {
		db.insertOutLinePost("LX001");
		OutLineMainActivity a = open(OutLineMainActivity.class, new Intent());
		assertEquals(1, rows(a));
		assertEquals("LX001", text(row(a, 0), R.id.item_title));
		addOrder(a, "LX002");
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OutLineMsgActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("LX002", started.getStringExtra("id"));
		assertEquals("0", started.getStringExtra("num"));
		// After the cancel the list still shows two rows, so the dialog stores the order before
		// the detail screen opens.
		shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals(2, rows(a));
		// LX002 is at row 1, after the order stored first.
		row(a, 1).performClick();
		Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OutLineMsgActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("LX002", opened.getStringExtra("id"));
		assertEquals("0", opened.getStringExtra("num"));
	}

	@Test
	public void goodsListScanOpensTheScannedGoods() throws Exception {
		downloadGoods();
		OutLineProductListActivity p = open(OutLineProductListActivity.class, new Intent());
		p.findViewById(R.id.scan_iv).performClick();
		// The barcode is offered before the capture screen is built; once its result comes back,
		// the list starts AddGoodsActivity.
		CaptureActivity.offer("6900000000011");
		Intent ci = shadowOf(p).getNextStartedActivityForResult().intent;
		back(p, ci, Robolectric.buildActivity(CaptureActivity.class, ci).setup().get());
		assertEquals(AddGoodsActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyGoodsListCanBeFiltered() throws Exception {
		// No download has run, so the local goods table is empty and filtering must yield zero
		// rows without failing.
		OutLineProductListActivity p = open(OutLineProductListActivity.class, new Intent());
		((EditText) p.findViewById(R.id.filter_edit)).setText("rqz");
		assertEquals(0, ((ListView) p.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void goodsAddedAndSerialsScannedWithoutNetworkAreKept() throws Exception {
		downloadGoods();
		// Stopping the server before the screens open shows that adding goods and serials works
		// from the local tables alone.
		server.stop();
		db.insertOutLinePost("LX001");
		OutLineMsgActivity m = open(OutLineMsgActivity.class, order("LX001", "0"));
		addGoods(m, "rqz-1");
		assertEquals("台式燃气灶", text(row(m, 0), R.id.item_title));
		// The new goods row starts with no serials.
		assertEquals("0", text(row(m, 0), R.id.item_num));
		// the row opens the scan screen; one serial from the scanner device, one from the camera
		row(m, 0).performClick();
		Intent si = shadowOf(m).getNextStartedActivityForResult().intent;
		ScanOutLineOrderPartActivity s = open(ScanOutLineOrderPartActivity.class, si);
		deviceScan("SN0001G001");
		cameraScan(s, "SN0002G001");
		// The camera result is shown in remark_et.
		assertEquals("SN0002G001", text(s.getWindow().getDecorView(), R.id.remark_et));
		s.findViewById(R.id.nav_btn_back).performClick();
		back(m, si, s);
		// After the scan screen returns, the row counts both serials, one from each scan source.
		assertEquals("2", text(row(m, 0), R.id.item_num));
		// a restart reads them back from the local database
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		// A new helper and a new singleton drop any in-memory state, so the counts below come from
		// stored rows.
		DatabaseManager.initializeInstance(new DatabaseHelper(app), app);
		OutLineMainActivity a = open(OutLineMainActivity.class, new Intent());
		assertEquals("2", text(row(a, 0), R.id.item_num));
		row(a, 0).performClick();
		OutLineMsgActivity m2 = open(OutLineMsgActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		assertEquals("2", text(row(m2, 0), R.id.item_num));
		assertEquals(Arrays.asList("SN0001G001", "SN0002G001"), sorted(DatabaseManager.getInstance().getOutLineCodeById("G001", "LX001")));
	}

	/** From the offline orders' send screen to the server outbound order's lines. */
	private OutboundDetailSettingActivity sendToCK0001(String offlineId) throws Exception {
		OutLineMainSettiingActivity a = open(OutLineMainSettiingActivity.class, new Intent());
		// The send-side list hides the add button; its row 0 is the offline order the test stored.
		assertEquals(View.GONE, a.findViewById(R.id.add_post_btn).getVisibility());
		row(a, 0).performClick();
		OutLineMsgSettingActivity m = open(OutLineMsgSettingActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		assertEquals(offlineId, text(m.getWindow().getDecorView(), R.id.title));
		m.findViewById(R.id.setting_post).performClick();
		OutLineboundOrderActivity o = open(OutLineboundOrderActivity.class, shadowOf(m).getNextStartedActivity());
		ListView lv = o.findViewById(R.id.order_lv);
		layout(lv);
		assertEquals("CK0001", ((OutboundOrder) lv.getAdapter().getItem(1)).getId()); // the orders still to ship
		shadowOf(lv).performItemClick(1);
		// Clicking CK0001 opens its detail screen, which is returned for the caller to drive.
		return open(OutboundDetailSettingActivity.class, shadowOf(o).getNextStartedActivityForResult().intent);
	}

	@Test
	public void offlineWorkSentToAnOutboundOrder() throws Exception {
		storeOffline("LX001", "G001", "SN0001G001", "SN0002G001");
		// A second call for LX001 adds G003 with one serial, bringing the order's total to 3.
		storeOffline("LX001", "G003", "QJ0001");
		OutboundDetailSettingActivity d = sendToCK0001("LX001");
		ListView lv = d.findViewById(R.id.list);
		// CK0001 has two lines on the server.
		assertEquals(2, lv.getAdapter().getCount());
		// CK0001-1 (G001) took the offline goods of the same id
		assertEquals("2", text(d.getWindow().getDecorView(), R.id.sn_count_tv));
		// CK0001-2 (G002) has none: the picker gives it the offline G003
		layout(lv);
		shadowOf(lv).performItemClick(1);
		Intent pi = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(OnlineMsgSelectActivity.class.getName(), pi.getComponent().getClassName());
		OnlineMsgSelectActivity p = open(OnlineMsgSelectActivity.class, pi);
		// The picker lists both offline goods of LX001; row 1 is G003.
		assertEquals(2, rows(p));
		assertEquals("灶具清洁剂", text(row(p, 1), R.id.item_title));
		row(p, 1).performClick();
		back(d, pi, p);
		// The shown count rises by G003's one serial, from 2 to 3.
		assertEquals("3", text(d.getWindow().getDecorView(), R.id.sn_count_tv));
		// 保存 holds the serial numbers on the server's line
		d.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(Arrays.asList("SN0001G001", "SN0002G001"), sorted(server.table("outboundOrderPart").get("CK0001-1").getJSONArray("snList").toJavaList(String.class)));
		// 出库 with the confirm dialog
		d.findViewById(R.id.partReceive_tv).performClick();
		// In this confirm dialog the negative button is the one that ships.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals("80", server.table("outboundOrder").get("CK0001").getString("statusId"));
		assertEquals(18, server.table("stockPart").get("SP01").getIntValue("qtyStock"));
		assertEquals(4, server.table("stockPart").get("SP02").getIntValue("qtyStock"));
		// The shipped serial no longer appears in the server's stockPartSn table.
		assertNull(server.first("stockPartSn", "sn", "SN0001G001"));
		assertEquals(2, server.table("outboundOrderSn").size());
		// the shipped offline goods leave the device
		assertTrue(db.getOutLineCodeById("G001", "LX001").isEmpty());
	}

	@Test
	public void aSentLinesSerialsEdited() throws Exception {
		storeOffline("LX001", "G001", "SN0001G001", "SN0002G001");
		OutboundDetailSettingActivity d = sendToCK0001("LX001");
		// Saving first puts the two serials on server line CK0001-1, so the edit screen has
		// entries to delete.
		d.findViewById(R.id.right).performClick();
		StandIn.settle();
		ListView lv = d.findViewById(R.id.list);
		layout(lv);
		shadowOf(lv).performItemClick(0);
		Intent ei = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(ScanOutLineOrderPartSettingActivity.class.getName(), ei.getComponent().getClassName());
		ScanOutLineOrderPartSettingActivity e = open(ScanOutLineOrderPartSettingActivity.class, ei);
		ListView sl = e.findViewById(R.id.listview);
		assertEquals(2, sl.getAdapter().getCount());
		layout(sl);
		// The first serial is read before the delete, so the check can name the one removed.
		String first = (String) ((List<?>) ReflectionHelpers.getField(e, "snList")).get(0);
		shadowOf(sl).performItemClick(0);
		// The item click opens this popup; its del_tv deletes the serial on the server, which
		// shows after settle.
		PopupWindow pop = ReflectionHelpers.getField(e, "popupWindow");
		pop.getContentView().findViewById(R.id.del_tv).performClick();
		StandIn.settle();
		assertEquals(1, server.table("outboundOrderPart").get("CK0001-1").getJSONArray("snList").size());
		assertFalse(server.table("outboundOrderPart").get("CK0001-1").getJSONArray("snList").contains(first));
		e.findViewById(R.id.nav_btn_back).performClick();
		back(d, ei, e);
		// Back on the detail screen, the count follows the server's line: 1.
		assertEquals("1", text(d.getWindow().getDecorView(), R.id.sn_count_tv));
	}

	@Test
	public void duplicatesRefused() throws Exception {
		downloadGoods();
		db.insertOutLinePost("LX001");
		// an order id already kept
		OutLineMainActivity a = open(OutLineMainActivity.class, new Intent());
		addOrder(a, "LX001");
		// Retyping a stored id only shows the toast: nothing is started, and the table still holds
		// one order.
		assertEquals("LX001已存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(1, db.getOutLinePost().size());
		// goods already in the order
		OutLineMsgActivity m = open(OutLineMsgActivity.class, order("LX001", "0"));
		addGoods(m, "RQZ-100");
		// Adding the same goods again raises the warning dialog and leaves one row on screen and
		// in the database.
		addGoods(m, "RQZ-100");
		assertEquals(app.getString(R.string.out_line_woring), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_message)).getText().toString());
		assertEquals(1, rows(m));
		assertEquals(1, db.gettOutLineMsg("LX001").size());
		// a serial number scanned twice
		row(m, 0).performClick();
		ScanOutLineOrderPartActivity s = open(ScanOutLineOrderPartActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
		deviceScan("SN0001G001");
		// The second device scan of the same serial is refused with the toast, and the camera scan
		// below is refused too, so one stored serial remains.
		deviceScan("SN0001G001");
		assertEquals(app.getString(R.string.SN_exists), ShadowToast.getTextOfLatestToast());
		cameraScan(s, "SN0001G001");
		assertEquals(1, db.getOutLineCodeById("G001", "LX001").size());
	}
}
