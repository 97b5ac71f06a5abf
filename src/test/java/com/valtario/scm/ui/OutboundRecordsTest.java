/*
 * Covers the outbound-order screens and the receipt and shipping record screens against the
 * ErpServer. The tests list and filter outbound orders, ship an order's lines by serial-number
 * scans and quantities, and cancel a receipt or a shipment, checking the order, stock and serial
 * tables the server holds afterwards. Camera scans are made by answering the camera intent with
 * the serial under "resultdata". Lists are laid out before a row is clicked or dragged, since
 * Robolectric's ListView has no row views until then. The lists carry a header row, so data rows
 * are read from adapter position 1, and rows() counts data rows only.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.db.DatabaseManager;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.ReceiveInfo;
import com.valtario.scm.bean.ReceivePart;
import com.valtario.scm.bean.ShipOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ErpServer;

/** Outbound orders (list, filter, scan, detail, shipping by serial number) and the receipt and shipping records. */
@RunWith(RobolectricTestRunner.class)
public class OutboundRecordsTest {
	ErpServer server;

	@Before
	public void up() throws Exception {
		server = StandIn.start();
	}

	@After
	public void down() {
		server.stop();
	}

	/**
	 * Headers and footers added through a HeaderViewListAdapter are left out, so the count is data
	 * rows only; a plain adapter's count is used as is.
	 */
	static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	static void layout(View v) {
		// An exact 480 by 4000 size lets the ListView create child views for the rows the tests
		// click, which performItemClick and the drag in pull() need.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
		// Idling the main looper runs whatever the layout posted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The goods as synced to the device, so that a scanned serial number maps to its goods. */
	void syncGoods() {
		GoodsUnitModel g = JSON.parseObject(server.table("goods").get("G001").toJSONString(), GoodsUnitModel.class);
		// The price is set on the bean before it is written to the device database together with
		// the current time.
		g.setNormalPrice(new BigDecimal("899"));
		ArrayList<GoodsUnitModel> gl = new ArrayList<>();
		gl.add(g);
		DatabaseManager.getInstance().insertGoods(gl, System.currentTimeMillis());
	}

	Activity detail(String id) throws Exception {
		Intent in = new Intent();
		in.putExtra("outboundOrder", JSON.parseObject(server.table("outboundOrder").get(id).toJSONString(), OutboundOrder.class));
		Activity d = Robolectric.buildActivity(OutboundDetailActivity.class, in).setup().get();
		StandIn.settle();
		return d;
	}

	static void cameraScan(Activity a, String sn) throws Exception {
		a.findViewById(R.id.camera_rl).performClick();
		// The intent is taken off the started-for-result queue, so each call answers the camera
		// screen its own click started.
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent res = new Intent();
		res.putExtra("resultdata", sn);
		// The serial goes back with result code -3 under "resultdata".
		shadowOf(a).receiveResult(cam, -3, res);
		StandIn.settle();
	}

	@Test
	public void outboundListFilterScanAndOpen() throws Exception {
		Activity a = Robolectric.buildActivity(OutboundOrderActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView lv = a.findViewById(R.id.order_lv);
		assertEquals(1, rows(lv)); // 未出库: CK0001 only
		a.findViewById(R.id.bm2).performClick();
		StandIn.settle();
		// The bm2 tab shows two orders.
		assertEquals(2, rows(lv));
		// a scanner broadcast finds the order by its source document
		Intent scan = new Intent("android.intent.action.SCANRESULT");
		scan.putExtra("value", "DB0004");
		a.sendBroadcast(scan);
		StandIn.settle();
		assertEquals(1, rows(lv));
		// Position 1 is the first data row, after the list's header.
		assertEquals("CK0002", ((OutboundOrder) lv.getAdapter().getItem(1)).getId());
		// the filter screen's dates
		a.findViewById(R.id.right).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OutboundOrderSearchActivity.class.getName(), started.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(OutboundOrderSearchActivity.class, started).setup().get();
		((EditText) s.findViewById(R.id.startdate)).setText("2024-06-01");
		s.findViewById(R.id.right).performClick();
		((EditText) a.findViewById(R.id.filter_cet)).setText("");
		StandIn.settle();
		// The search screen's own result code and intent are passed back to the list that started
		// it.
		shadowOf(a).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		StandIn.settle();
		assertEquals(1, rows(lv));
		assertEquals("CK0002", ((OutboundOrder) lv.getAdapter().getItem(1)).getId());
		// a row opens the detail
		layout(lv);
		shadowOf(lv).performItemClick(1);
		Intent d = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OutboundDetailActivity.class.getName(), d.getComponent().getClassName());
		// The row's order is passed to the detail whole, as a serializable extra.
		assertEquals("CK0002", ((OutboundOrder) d.getSerializableExtra("outboundOrder")).getId());
	}

	@Test
	public void scanLinesAndShipAll() throws Exception {
		// With G001 on the device, the scanned serials match its goods without a question, unlike
		// the mismatch test below.
		syncGoods();
		Activity d = detail("CK0001");
		ListView lv = d.findViewById(R.id.list);
		assertEquals(2, rows(lv));
		// The action menu is shown for an order that can still be shipped.
		assertEquals(View.VISIBLE, d.findViewById(R.id.menu_ll).getVisibility());
		layout(lv);
		// the serial-numbered line is scanned on ScanOutOrderPartActivity
		shadowOf(lv).performItemClick(1);
		Intent si = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(ScanOutOrderPartActivity.class.getName(), si.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(ScanOutOrderPartActivity.class, si).setup().get();
		cameraScan(s, "SN0001G001");
		cameraScan(s, "SN0002G001");
		s.findViewById(R.id.nav_btn_back).performClick();
		assertEquals(100, shadowOf(s).getResultCode());
		OutboundOrderPart sp = (OutboundOrderPart) shadowOf(s).getResultIntent().getSerializableExtra("outboundOrderPart");
		assertEquals(2, sp.getSnList().size());
		// Each scanned serial adds one to this shipment's quantity: two serials give 2.
		assertEquals(2, sp.getThisOutQty().intValue());
		// The line is handed back to the detail by hand, as the system would when the scan screen
		// finishes.
		shadowOf(d).receiveResult(si, 100, shadowOf(s).getResultIntent());
		// the plain line's quantity on AddOutboundOrderPartActivity
		layout(lv);
		shadowOf(lv).performItemClick(2);
		Intent ai = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(AddOutboundOrderPartActivity.class.getName(), ai.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddOutboundOrderPartActivity.class, ai).setup().get();
		((EditText) add.findViewById(R.id.product_num_et)).setText("1");
		add.findViewById(R.id.add).performClick();
		// After add the quantity is 2 but only 1 is due on the line, so the save is refused with a
		// toast and the screen stays open.
		add.findViewById(R.id.right).performClick(); // 2 of 1 due is refused
		assertEquals(add.getString(R.string.cannot_all_out_num), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		add.findViewById(R.id.subtract).performClick();
		add.findViewById(R.id.right).performClick();
		assertEquals(100, shadowOf(add).getResultCode());
		shadowOf(d).receiveResult(ai, 100, shadowOf(add).getResultIntent());
		// The count adds up the line quantities set so far: 2 scanned serials plus 1 typed gives
		// 3.
		assertEquals("3", ((TextView) d.findViewById(R.id.sn_count_tv)).getText().toString());
		// 全部出库
		d.findViewById(R.id.allReceive_tv).performClick();
		// Here the negative button is the one that confirms shipping everything.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		assertEquals(1, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		assertEquals("80", server.table("outboundOrder").get("CK0001").getString("statusId"));
		assertEquals(18, server.table("stockPart").get("SP01").getIntValue("qtyStock"));
		assertEquals(4, server.table("stockPart").get("SP02").getIntValue("qtyStock"));
		assertNull(server.first("stockPartSn", "sn", "SN0001G001"));
		// shipOrder grows from the one record the server holds before shipping, as the
		// refused-shipping test shows, to two.
		assertEquals(2, server.table("shipOrder").size());
	}

	@Test
	public void scanOnDetailHoldAndShip() throws Exception {
		syncGoods();
		Activity d = detail("CK0001");
		TextView count = d.findViewById(R.id.sn_count_tv);
		// a serial number not in stock is refused and taken back off the line
		cameraScan(d, "SN0009G001");
		assertEquals(d.getString(R.string.sn_no_exist_database), ShadowToast.getTextOfLatestToast());
		// The unknown serial leaves the count at 0.
		assertEquals("0", count.getText().toString());
		cameraScan(d, "SN0001G001");
		cameraScan(d, "SN0001G001");
		// A serial already on the line is refused the second time with the SN_exists toast.
		assertEquals(d.getString(R.string.SN_exists), ShadowToast.getTextOfLatestToast());
		cameraScan(d, "SN0002G001");
		assertEquals("2", count.getText().toString());
		// 保存 holds the scanned serial numbers on the line
		d.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(2, server.table("outboundOrderPart").get("CK0001-1").getJSONArray("snList").size());
		// 全部出库 with the plain line left empty ships what is due on it
		d.findViewById(R.id.allReceive_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		assertEquals("80", server.table("outboundOrder").get("CK0001").getString("statusId"));
		assertEquals(18, server.table("stockPart").get("SP01").getIntValue("qtyStock"));
		assertEquals(4, server.table("stockPart").get("SP02").getIntValue("qtyStock"));
		// Each scanned serial is recorded once in outboundOrderSn.
		assertEquals(2, server.table("outboundOrderSn").size());
	}

	@Test
	public void aConfirmedMismatchAddsTheSerialThatWasCheckedNotOneScannedMeanwhile() throws Exception {
		// no goods synced: the order's serial numbers match no goods on the device, so each asks first
		Activity d = detail("CK0001");
		ListView lv = d.findViewById(R.id.list);
		layout(lv);
		shadowOf(lv).performItemClick(1);
		Intent si = shadowOf(d).getNextStartedActivityForResult().intent;
		Activity s = Robolectric.buildActivity(ScanOutOrderPartActivity.class, si).setup().get();
		cameraScan(s, "SN0001G001");
		Dialog asked = ShadowDialog.getLatestDialog();
		// The question stays open while the next serial is scanned.
		assertTrue(asked.isShowing());
		// a serial not in stock is scanned while the question is open
		cameraScan(s, "SN0009G001");
		assertEquals(s.getString(R.string.sn_no_exist_database), ShadowToast.getTextOfLatestToast());
		// Confirming adds the serial the question was about; the unknown serial refused in between
		// does not reach the line.
		asked.findViewById(R.id.prompt_positive).performClick();
		s.findViewById(R.id.nav_btn_back).performClick();
		OutboundOrderPart sp = (OutboundOrderPart) shadowOf(s).getResultIntent().getSerializableExtra("outboundOrderPart");
		assertEquals(Arrays.asList("SN0001G001"), sp.getSnList());
	}

	@Test
	public void shippingRefusedWithoutQuantities() throws Exception {
		Activity d = detail("CK0001");
		d.findViewById(R.id.partReceive_tv).performClick();
		// Partly shipping with no quantity on any line is refused with a toast.
		assertEquals(d.getString(R.string.pleas_write_out_num), ShadowToast.getTextOfLatestToast());
		// 全部出库 with a serial-numbered line unscanned
		d.findViewById(R.id.allReceive_tv).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(d.getString(R.string.cannot_all_out)));
		StandIn.settle();
		assertEquals("20", server.table("outboundOrder").get("CK0001").getString("statusId"));
		// The order stays at status 20 and no shipping record is added.
		assertEquals(1, server.table("shipOrder").size());
	}

	@Test
	public void receiptRecords() throws Exception {
		Activity a = Robolectric.buildActivity(ReceiveInfoInquiryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView lv = a.findViewById(R.id.order_lv);
		assertEquals(2, rows(lv));
		// Row 1 is the first data row, after the header.
		assertEquals("RK0003", ((ReceiveInfo) lv.getAdapter().getItem(1)).getRelNo());
		((EditText) a.findViewById(R.id.filter_cet)).setText("RK0001");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(1, rows(lv));
		// the filter screen's dates
		a.findViewById(R.id.right).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ReceiveInfoSearchActivity.class.getName(), started.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(ReceiveInfoSearchActivity.class, started).setup().get();
		((EditText) s.findViewById(R.id.startdate)).setText("2024-05-18");
		s.findViewById(R.id.right).performClick();
		((EditText) a.findViewById(R.id.filter_cet)).setText("");
		StandIn.settle();
		shadowOf(a).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		StandIn.settle();
		// The start date leaves only RK0003 in the list.
		assertEquals(1, rows(lv));
		assertEquals("RK0003", ((ReceiveInfo) lv.getAdapter().getItem(1)).getRelNo());
		// the detail and a line's serial numbers
		Intent in = new Intent();
		in.putExtra("receiveInfo", JSON.parseObject(server.table("receiveInfo").get("RI0001").toJSONString(), ReceiveInfo.class));
		Activity d = Robolectric.buildActivity(ReceiveInfoDetailActivity.class, in).setup().get();
		StandIn.settle();
		assertEquals(2, rows((ListView) d.findViewById(R.id.list)));
		// The detail is built from the stored record and shows its receipt number as the title.
		assertEquals("RK0001", ((TextView) d.findViewById(R.id.title)).getText().toString());
		Intent si = new Intent();
		si.putExtra("receivePart", JSON.parseObject(server.table("receivePart").get("RI0001-1").toJSONString(), ReceivePart.class));
		Activity sn = Robolectric.buildActivity(ReceivePartSNActivity.class, si).setup().get();
		// Line RI0001-1 lists two serials on its serial screen.
		assertEquals(2, ((ListView) sn.findViewById(R.id.listview)).getAdapter().getCount());
		// 撤销入库 takes the receipt off the stock
		d.findViewById(R.id.cancel_btn).performClick();
		// Cancelling the receipt is confirmed with the positive button, unlike shipping
		// everything, which the negative one confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertEquals(1, shadowOf(d).getResultCode());
		assertNull(server.table("receiveInfo").get("RI0001"));
		assertEquals(18, server.table("stockPart").get("SP01").getIntValue("qtyStock"));
		assertEquals(20, server.table("stockPart").get("SP03").getIntValue("qtyStock"));
		// Cancelling removes the receipt record, lowers the stock rows and removes its serial from
		// stockPartSn.
		assertNull(server.first("stockPartSn", "sn", "SN0002G001"));
	}

	@Test
	public void shippingHistory() throws Exception {
		Activity a = Robolectric.buildActivity(ShipOrderHistoryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView lv = a.findViewById(R.id.order_lv);
		assertEquals(1, rows(lv));
		layout(lv);
		shadowOf(lv).performItemClick(1);
		Intent di = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ShipOrderHistoryDetailActivity.class.getName(), di.getComponent().getClassName());
		assertEquals("FH0001", ((ShipOrder) di.getSerializableExtra("shipOrder")).getRelNo());
		Activity d = Robolectric.buildActivity(ShipOrderHistoryDetailActivity.class, di).setup().get();
		StandIn.settle();
		assertEquals(1, rows((ListView) d.findViewById(R.id.list)));
		// The detail shows the source document of the shipment.
		assertEquals("DB0004", ((TextView) d.findViewById(R.id.order_no_tv)).getText().toString());
		// 撤销出库 puts the shipment back
		d.findViewById(R.id.cancel_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals("20", server.table("outboundOrder").get("CK0002").getString("statusId"));
		assertEquals(50, server.table("stockPart").get("SP03").getIntValue("qtyStock"));
		// Cancelling puts CK0002 back to status 20, restores SP03 and leaves no shipping record.
		assertTrue(server.table("shipOrder").isEmpty());
	}

	/** Drags the list down from its top and lets go, as a pull-to-refresh; returns whether the header is left refreshing. */
	static boolean pull(ListView lv) {
		// The drag is a DOWN at y 10, then 24 MOVEs from 60 to 1210 in steps of 50, then an UP at
		// 1210, all with the same timestamp.
		layout(lv);
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 1210; y += 50)
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1210, 0));
		return refreshing(lv);
	}

	static boolean refreshing(ListView lv) {
		// The private field mPullRefreshing is read by name, so renaming that field makes this
		// read fail.
		return ReflectionHelpers.getField(lv, "mPullRefreshing");
	}

	@Test
	public void shippingHistoryRefreshedToAnEmptyListStopsRefreshing() throws Exception {
		Activity a = Robolectric.buildActivity(ShipOrderHistoryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView lv = a.findViewById(R.id.order_lv);
		assertEquals(1, rows(lv));
		// The records are cleared before the drag, so the refresh it starts finds none.
		server.table("shipOrder").clear();
		assertTrue(pull(lv));
		StandIn.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.info).getVisibility());
		// Once the empty reply is settled, the info view shows and the header has stopped
		// refreshing.
		assertFalse(refreshing(lv));
	}

	@Test
	public void shippingHistoryReloadsTheFirstPageAfterADetailCancelsOutOnPageTwo() throws Exception {
		for (int i = 1; i <= 21; i++) {
			// Each copy of FH0001 gets a three-digit id such as FH1007 for i = 7, giving 22
			// records in all with FH0001.
			JSONObject o = server.table("shipOrder").get("FH0001").clone();
			o.put("id", "FH1" + String.format("%03d", i));
			o.put("createTime", "2024-05-01 09:00:00");
			server.put("shipOrder", o, null, false);
		}
		Activity a = Robolectric.buildActivity(ShipOrderHistoryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView lv = a.findViewById(R.id.order_lv);
		// The first page holds 20 rows, and a click on the footer loads the other 2.
		assertEquals(20, rows(lv));
		a.findViewById(R.id.xlistview_footer_content).performClick();
		StandIn.settle();
		assertEquals(22, rows(lv));
		layout(lv);
		shadowOf(lv).performItemClick(1);
		Intent di = shadowOf(a).getNextStartedActivityForResult().intent;
		// what the detail hands back after 撤销出库 took FH0001 off the records
		server.table("shipOrder").remove("FH0001");
		// Result code 1 is what a detail hands back after cancelling, and it reloads the list from
		// its first page: 20 of the 21 records left.
		shadowOf(a).receiveResult(di, 1, new Intent());
		StandIn.settle();
		assertEquals(20, rows(lv));
	}
}
