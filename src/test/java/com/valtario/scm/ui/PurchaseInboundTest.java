/*
 * Walks purchase orders and inbound orders through the screens that list, filter, create, receive
 * and undo them, checking each step against the tables of the ErpServer from StandIn.start().
 * Before each test an employee id is written to shared preferences and a device location is set
 * through LocationClient; after each test the location is cleared and the server stopped. Screens
 * started for a result are built from the parent's started intent, and their result is fed back
 * with receiveResult. Camera scans arrive through CaptureActivity.offer,
 * CaptureSteptActivity.offer or a hand-made result intent. settleAll() drains the server,
 * Excuter's pool and the main looper together wherever the inbound detail does background work.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valtario.StandIn;
import com.valtario.easysales.R;
import com.valtario.net.Excuter;
import com.valtario.common.db.DatabaseManager;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.InboundOrder;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.PurchaseOrderPart;
import com.valtario.scm.bean.ReceiveInfo;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureSteptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubserver.ErpServer;

/**
 * The inbound tests share order RK0002. Its line RK0002-1 takes serial numbers of G001 with a plan
 * of 2 and none received, and its other line takes a quantity without serials.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseInboundTest {
	/**
	 * Set in up(); tests read it to check rows and change it to seed them.
	 */
	ErpServer server;

	@Before
	public void up() throws Exception {
		server = StandIn.start();
		// commit() writes synchronously, so the id is stored before any screen built later in the
		// test reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit()
				.putString("empId", "zhangsan").commit();
		// Every test starts with a known location; one test clears it again to check a late
		// arrival.
		locate();
	}

	@After
	public void down() {
		// LocationClient holds the location statically, so it is cleared here; otherwise the next
		// test would start with it.
		LocationClient.setLocation(null);
		server.stop();
	}

	/** The device reports where it is from now on (receiving an inbound order needs the place). */
	static void locate() {
		// A network fix with fixed coordinates and address; the address is what an inbound receipt
		// stores as inAddress.
		BDLocation l = new BDLocation();
		l.setLocType(BDLocation.TypeNetWorkLocation);
		l.setLatitude(23.13);
		l.setLongitude(113.32);
		l.setAddrStr("广州市天河区一号路1号");
		LocationClient.setLocation(l);
	}

	/**
	 * Item clicks through the shadow need the row view, which exists only after measure and
	 * layout. Pending main-looper work runs first so the adapter's data is in, then the list is
	 * laid out in a 480×1600 box tall enough for the rows clicked here.
	 */
	void click(ListView list, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		shadowOf(list).performItemClick(pos);
	}

	/**
	 * Confirms a prompt dialog through its positive button.
	 */
	static void positive(Dialog dlg) {
		dlg.findViewById(R.id.prompt_positive).performClick();
	}

	@Test
	public void purchaseOrderListSearchDetail() throws Exception {
		Activity a = Robolectric.buildActivity(PurchaseOrderInquiryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.order_lv);
		// There are four seeded orders, and the adapter count holds two more views than orders,
		// hence every + 2 here.
		assertEquals(4 + 2, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.filter_cet)).setText("门店备货");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		// Only one order matches the typed text.
		assertEquals(1 + 2, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.filter_cet)).setText("");
		// Clearing the text reloads the full list without tapping search.
		StandIn.settle();
		assertEquals(4 + 2, list.getAdapter().getCount());
		// filter screen result
		Intent f = new Intent().putExtra("statusId", "20").putExtra("startDate", "").putExtra("endDate", "").putExtra("warehouseId", "")
				.putExtra("vendorId", "").putExtra("arriveDate_start", "").putExtra("arriveDate_end", "");
		a.findViewById(R.id.right).performClick();
		Intent s = shadowOf(a).getNextStartedActivity();
		assertEquals(PurchaseOrderSearchActivity.class.getName(), s.getComponent().getClassName());
		Activity q = Robolectric.buildActivity(PurchaseOrderSearchActivity.class, s).setup().get();
		q.findViewById(R.id.right).performClick();
		// The search screen answers with code 1. The test then hands back its own extras f instead
		// of that screen's intent: statusId 20, with every other field empty.
		assertEquals(1, shadowOf(q).getResultCode());
		shadowOf(a).receiveResult(s, 1, f);
		StandIn.settle();
		// One order has statusId 20. It sits at position 1, so position 0 holds one of the two
		// extra views.
		assertEquals(1 + 2, list.getAdapter().getCount());
		click(list, 1);
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(PurchaseOrderDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("CG0003", ((PurchaseOrder) d.getSerializableExtra("purchaseOrder")).getId());
		Activity det = Robolectric.buildActivity(PurchaseOrderDetailActivity.class, d).setup().get();
		StandIn.settle();
		// CG0003 has two lines.
		assertEquals(2, ((ListView) det.findViewById(R.id.list)).getAdapter().getCount());
		// receiving entry
		Activity in = Robolectric.buildActivity(PurchaseOrderInquiryActivity.class, new Intent().putExtra("isIn", true)).setup().get();
		StandIn.settle();
		ListView l2 = in.findViewById(R.id.order_lv);
		assertEquals(1 + 2, l2.getAdapter().getCount());
		assertEquals(in.getString(R.string.menu_cgrc), ((TextView) in.findViewById(R.id.title)).getText().toString());
		click(l2, 1);
		d = shadowOf(in).getNextStartedActivity();
		assertEquals(PurchaseInDetailActivity.class.getName(), d.getComponent().getClassName());
	}

	@Test
	public void addPurchaseOrder() throws Exception {
		Activity a = Robolectric.buildActivity(AddPurchaseOrderActivity.class, new Intent()).setup().get();
		// Saving with no warehouse only toasts; the table still has its four orders.
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(a.getString(R.string.warehouse_no_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.table("purchaseOrder").size());
		a.findViewById(R.id.warehouse_et).performClick();
		// Answers the warehouse picker with code 1 and the extras that the order screen reads.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1, new Intent().putExtra("warehouseId", "W02").putExtra("warehouseName", "门店仓"));
		a.findViewById(R.id.customer_et).performClick();
		// Choosing the vendor also fills the receipt contact from the linkman extra, as the check
		// below shows.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1, new Intent().putExtra("customerId", "V002").putExtra("customerName", "中山五金配件厂").putExtra("address", "中山").putExtra("linkman", "周女士").putExtra("phone", "1"));
		// One hand-built line, 3 of G002 at 900, passed back as if from the goods list screen.
		ArrayList<PurchaseOrderPart> parts = new ArrayList<>();
		PurchaseOrderPart p = new PurchaseOrderPart();
		Goods g = new Goods();
		g.setId("G002");
		g.setPartName("嵌入式燃气灶");
		g.setPnModel("RQZ-200");
		p.setGoods(g);
		p.setPartRecordId("G002");
		p.setUnitValue(new BigDecimal("900"));
		p.setQtyPlan(new BigDecimal("3"));
		parts.add(p);
		a.findViewById(R.id.addgoods_rl).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1, new Intent().putExtra("purchaseOrderParts", parts));
		assertEquals("门店仓", ((EditText) a.findViewById(R.id.warehouse_et)).getText().toString());
		assertEquals("周女士", ((EditText) a.findViewById(R.id.receipt_contact_et)).getText().toString());
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// Saved as CG0005 with the chosen warehouse and statusId 10. Its one line is stored in
		// purchaseOrderPart with parentObj pointing at it.
		JSONObject o = server.table("purchaseOrder").get("CG0005");
		assertNotNull(o);
		assertEquals("W02", o.getString("warehouseId"));
		assertEquals("10", o.getString("statusId"));
		assertEquals(1, server.table("purchaseOrderPart").values().stream().filter(l -> "CG0005".equals(l.getJSONObject("parentObj").getString("id"))).count());
		// The screen finishes once the save has gone through, and a fresh list shows five orders.
		assertTrue(a.isFinishing());
		Activity list = Robolectric.buildActivity(PurchaseOrderInquiryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		assertEquals(5 + 2, ((ListView) list.findViewById(R.id.order_lv)).getAdapter().getCount());
	}

	/**
	 * Reads the order's current server row and maps it to the bean through JSON, so a screen
	 * opened later sees status changes made by earlier steps.
	 */
	PurchaseOrder po(String id) {
		return com.alibaba.fastjson.JSON.parseObject(server.table("purchaseOrder").get(id).toJSONString(), PurchaseOrder.class);
	}

	@Test
	public void receivePurchase() throws Exception {
		Activity a = Robolectric.buildActivity(PurchaseInDetailActivity.class, new Intent().putExtra("purchaseOrder", po("CG0003"))).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.list);
		// CG0003's two lines: position 0 takes serial numbers, position 1 does not.
		assertEquals(2, list.getAdapter().getCount());
		// non-SN line: AddPurchaseInPartActivity
		click(list, 1);
		Intent e = shadowOf(a).getNextStartedActivity();
		assertEquals(AddPurchaseInPartActivity.class.getName(), e.getComponent().getClassName());
		Activity ed = Robolectric.buildActivity(AddPurchaseInPartActivity.class, e).setup().get();
		// An empty quantity keeps the editor open.
		ed.findViewById(R.id.right).performClick();
		assertFalse(ed.isFinishing());
		((EditText) ed.findViewById(R.id.thisReceiveQty_et)).setText("4");
		ed.findViewById(R.id.right).performClick();
		// Result code 100 carries the line back, and it is handed to the detail on the intent the
		// detail started.
		assertEquals(100, shadowOf(ed).getResultCode());
		shadowOf(a).receiveResult(e, 100, shadowOf(ed).getResultIntent());
		// opened again, the line shows the quantity entered for this receipt
		click(list, 1);
		Activity again = Robolectric.buildActivity(AddPurchaseInPartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("4", ((EditText) again.findViewById(R.id.thisReceiveQty_et)).getText().toString());
		// SN line: ScanPurchaseInPartActivity with two scans
		click(list, 0);
		Intent sc = shadowOf(a).getNextStartedActivity();
		assertEquals(ScanPurchaseInPartActivity.class.getName(), sc.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(ScanPurchaseInPartActivity.class, sc).setup().get();
		// Each pass queues a code with CaptureActivity.offer, opens the camera screen, builds it
		// so it returns that code, and feeds its result to the scan screen; two passes give two
		// rows.
		for (String code : new String[]{"SNP001", "SNP002"}) {
			CaptureActivity.offer(code);
			s.findViewById(R.id.scan_iv).performClick();
			Intent cam = shadowOf(s).getNextStartedActivity();
			Activity c = Robolectric.buildActivity(CaptureActivity.class, cam).setup().get();
			shadowOf(s).receiveResult(cam, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
		assertEquals(2, ((ListView) s.findViewById(R.id.listview)).getAdapter().getCount());
		s.findViewById(R.id.right).performClick();
		shadowOf(a).receiveResult(sc, 100, shadowOf(s).getResultIntent());
		// 部分收货
		a.findViewById(R.id.right).performClick();
		a.findViewById(R.id.partReceive_tv).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		assertEquals("45", server.table("purchaseOrder").get("CG0003").getString("statusId"));
		JSONObject in = server.table("inboundOrder").get("RK0004");
		assertEquals("CG0003", in.getString("fromOrderNo"));
		// 全部收货 of the rest
		Activity b = Robolectric.buildActivity(PurchaseInDetailActivity.class, new Intent().putExtra("purchaseOrder", po("CG0003"))).setup().get();
		StandIn.settle();
		b.findViewById(R.id.right).performClick();
		b.findViewById(R.id.allReceive_tv).performClick();
		positive(ShadowDialog.getLatestDialog());
		StandIn.settle();
		assertEquals("80", server.table("purchaseOrder").get("CG0003").getString("statusId"));
		// 撤销入库
		Activity c = Robolectric.buildActivity(PurchaseInDetailActivity.class, new Intent().putExtra("purchaseOrder", po("CG0003"))).setup().get();
		StandIn.settle();
		assertEquals(View.VISIBLE, c.findViewById(R.id.cancel_btn).getVisibility());
		c.findViewById(R.id.cancel_btn).performClick();
		positive(ShadowDialog.getLatestDialog());
		StandIn.settle();
		assertEquals("20", server.table("purchaseOrder").get("CG0003").getString("statusId"));
		assertEquals("40", server.table("inboundOrder").get("RK0004").getString("statusId"));
	}

	/**
	 * Work on the inbound detail passes between the server, Excuter.threadPool and the main
	 * looper, so each of five rounds runs them in turn. A round settles the server, then blocks up
	 * to five seconds until an empty task on the pool has run (a TimeoutException otherwise), then
	 * sleeps 50 ms and runs posted main-looper work. Later rounds pick up work that an earlier
	 * step queued.
	 */
	void settleAll() throws Exception {
		for (int i = 0; i < 5; i++) {
			StandIn.settle();
			Excuter.threadPool.submit(() -> { }).get(5, TimeUnit.SECONDS);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void inboundListDetailConfirm() throws Exception {
		Activity a = Robolectric.buildActivity(InboundOrderActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.order_lv);
		// One inbound order at first; tapping bm2 reloads the list with three.
		assertEquals(1 + 2, list.getAdapter().getCount());
		a.findViewById(R.id.bm2).performClick();
		StandIn.settle();
		assertEquals(3 + 2, list.getAdapter().getCount());
		a.findViewById(R.id.ts2).performClick();
		StandIn.settle();
		// filter screen
		a.findViewById(R.id.right).performClick();
		Intent s = shadowOf(a).getNextStartedActivity();
		Activity q = Robolectric.buildActivity(InboundOrderSearchActivity.class, s).setup().get();
		q.findViewById(R.id.right).performClick();
		// The filter screen's own result, code 1, is handed back unchanged, leaving only RK0002.
		shadowOf(a).receiveResult(s, 1, shadowOf(q).getResultIntent());
		StandIn.settle();
		assertEquals(1 + 2, list.getAdapter().getCount());
		click(list, 1);
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(InboundDetailActivity.class.getName(), d.getComponent().getClassName());
		InboundOrder order = (InboundOrder) d.getSerializableExtra("inboundOrder");
		assertEquals("RK0002", order.getId());
		Activity det = Robolectric.buildActivity(InboundDetailActivity.class, d).setup().get();
		// The detail loads through the background pool as well as the server, so it needs
		// settleAll rather than a single settle.
		settleAll();
		ListView parts = det.findViewById(R.id.list);
		// Two lines plus one extra view.
		assertEquals(2 + 1, parts.getAdapter().getCount());
		det.findViewById(R.id.partReceive_tv).performClick();
		// Nothing has been entered yet, so the part receipt only toasts.
		assertEquals(det.getString(R.string.pleas_write_in_num), ShadowToast.getTextOfLatestToast());
		// SN line -> ScanInboundOrderPartActivity, two camera scans
		click(parts, 1);
		Intent sc = shadowOf(det).getNextStartedActivity();
		assertEquals(ScanInboundOrderPartActivity.class.getName(), sc.getComponent().getClassName());
		Activity scan = Robolectric.buildActivity(ScanInboundOrderPartActivity.class, sc).setup().get();
		for (String code : new String[]{"SNI001", "SNI002"}) {
			// CaptureSteptActivity returns the queued code. Any prompt that shows after a scan is
			// confirmed, and the looper is idled before the next code.
			CaptureSteptActivity.offer(code);
			scan.findViewById(R.id.camera_rl).performClick();
			Intent cam = shadowOf(scan).getNextStartedActivity();
			Activity c = Robolectric.buildActivity(CaptureSteptActivity.class, cam).setup().get();
			shadowOf(scan).receiveResult(cam, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
			Dialog dlg = ShadowDialog.getLatestDialog();
			if (dlg != null && dlg.isShowing())
				positive(dlg);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, ((ListView) scan.findViewById(R.id.listview)).getAdapter().getCount());
		scan.findViewById(R.id.right).performClick();
		assertEquals(100, shadowOf(scan).getResultCode());
		shadowOf(det).receiveResult(sc, 100, shadowOf(scan).getResultIntent());
		// save the SNs on the server
		det.findViewById(R.id.right).performClick();
		StandIn.settle();
		// Saving on the detail stores both serials on RK0002-1.
		assertEquals(2, server.table("inboundOrderPart").get("RK0002-1").getJSONArray("snList").size());
		// the line without serial numbers is entered: AddInboundOrderPartActivity
		click(parts, 2);
		Intent e = shadowOf(det).getNextStartedActivity();
		assertEquals(AddInboundOrderPartActivity.class.getName(), e.getComponent().getClassName());
		Activity ed = Robolectric.buildActivity(AddInboundOrderPartActivity.class, e).setup().get();
		// Two steps up and one down leave 1, which the reopened editor shows.
		ed.findViewById(R.id.add).performClick();
		ed.findViewById(R.id.add).performClick();
		ed.findViewById(R.id.subtract).performClick();
		ed.findViewById(R.id.right).performClick();
		assertEquals(100, shadowOf(ed).getResultCode());
		shadowOf(det).receiveResult(e, 100, shadowOf(ed).getResultIntent());
		// opened again, the line shows the quantity entered for this receipt
		click(parts, 2);
		Activity again = Robolectric.buildActivity(AddInboundOrderPartActivity.class, shadowOf(det).getNextStartedActivity()).setup().get();
		assertEquals("1", ((EditText) again.findViewById(R.id.product_num_et)).getText().toString());
		// partial inbound: 2 scanned + 1 entered
		det.findViewById(R.id.partReceive_tv).performClick();
		// Here it is the negative button of this prompt that goes on with the receipt.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		assertTrue(det.isFinishing());
		assertEquals("30", server.table("inboundOrder").get("RK0002").getString("statusId"));
		// Stock follows the receipt. SP01 (W01 G001) goes from 20 to 22 for the two serials and
		// SP02 (W01 G002) from 5 to 6 for the one entered, and SNI001 records RK0002 as its
		// source.
		assertEquals(22, server.table("stockPart").get("SP01").getIntValue("qtyStock"));
		assertEquals(6, server.table("stockPart").get("SP02").getIntValue("qtyStock"));
		assertEquals("RK0002", server.first("stockPartSn", "sn", "SNI001").getString("fromNo"));
		// 收货信息 lists the receipt first, its lines with the serial numbers taken in
		Activity info = Robolectric.buildActivity(ReceiveInfoInquiryActivity.class, new Intent()).setup().get();
		StandIn.settle();
		// Position 1 holds RI0003, made from RK0002, which itself came from purchase order CG0004.
		ReceiveInfo rec = (ReceiveInfo) ((ListView) info.findViewById(R.id.order_lv)).getAdapter().getItem(1);
		assertEquals("RK0002 RI0003 采购入库 CG0004", rec.getRelNo() + " " + rec.getId() + " " + rec.getStartOrderTypeName() + " " + rec.getStartOrderNo());
		// The receipt's serial line lists SNI002 before SNI001, the reverse of the scan order, and
		// its other line took 1.
		assertEquals("[\"SNI002\",\"SNI001\"] 1", server.table("receivePart").get("RI0003-1").getJSONArray("snList") + " " + server.table("receivePart").get("RI0003-2").getString("qtyReceive"));
		// whole order: the rest of the line without serial numbers
		InboundOrder rest = com.alibaba.fastjson.JSON.parseObject(server.table("inboundOrder").get("RK0002").toJSONString(), InboundOrder.class);
		Activity all = Robolectric.buildActivity(InboundDetailActivity.class, new Intent().putExtra("inboundOrder", rest)).setup().get();
		settleAll();
		all.findViewById(R.id.allReceive_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		assertEquals("50", server.table("inboundOrder").get("RK0002").getString("statusId"));
		// SP02 rises from 6 to 9, so the line without serials had 3 left.
		assertEquals(9, server.table("stockPart").get("SP02").getIntValue("qtyStock"));
	}

	/** The detail of inbound order RK0002, with goods G001 synced to the device. */
	private Activity openRK0002WithG001Synced() throws Exception {
		// G001 is put in the device's goods database, stamped with the current time, before the
		// detail opens and settles.
		ArrayList<GoodsUnitModel> goods = new ArrayList<>();
		goods.add(com.alibaba.fastjson.JSON.parseObject(server.table("goods").get("G001").toJSONString(), GoodsUnitModel.class));
		DatabaseManager.getInstance().insertGoods(goods, System.currentTimeMillis());
		InboundOrder order = com.alibaba.fastjson.JSON.parseObject(server.table("inboundOrder").get("RK0002").toJSONString(), InboundOrder.class);
		Activity det = Robolectric.buildActivity(InboundDetailActivity.class, new Intent().putExtra("inboundOrder", order)).setup().get();
		settleAll();
		return det;
	}

	@Test
	public void cameraScanOnTheInboundDetailIsHeld() throws Exception {
		Activity det = openRK0002WithG001Synced();
		// Camera result code -3, with the code in resultdata, is handed straight to the detail,
		// which then counts one serial.
		det.findViewById(R.id.camera_rl).performClick();
		shadowOf(det).receiveResult(shadowOf(det).getNextStartedActivityForResult().intent, -3, new Intent().putExtra("resultdata", "SN7001G001"));
		settleAll();
		assertEquals("1", ((TextView) det.findViewById(R.id.sn_count_tv)).getText().toString());
		det.findViewById(R.id.right).performClick();
		StandIn.settle();
		// Saving sends the one serial as RK0002-1's snList.
		assertEquals("[\"SN7001G001\"]", server.table("inboundOrderPart").get("RK0002-1").getJSONArray("snList").toJSONString());
	}

	@Test
	public void receivingBeforeTheLocationIsKnownAsksOnceWhenItArrives() throws Exception {
		// There is no location when the detail opens; it becomes known after the scan but before
		// the part receipt.
		LocationClient.setLocation(null);
		Activity det = openRK0002WithG001Synced();
		det.findViewById(R.id.camera_rl).performClick();
		shadowOf(det).receiveResult(shadowOf(det).getNextStartedActivityForResult().intent, -3, new Intent().putExtra("resultdata", "SN7001G001"));
		settleAll();
		locate();
		det.findViewById(R.id.partReceive_tv).performClick();
		settleAll();
		// Every shown dialog that has a negative button is counted, so a second prompt raised when
		// the location arrived would fail the check.
		List<Dialog> asked = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.prompt_negative) != null).collect(Collectors.toList());
		assertEquals(1, asked.size());
		asked.get(0).findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		// The receipt stores the address that locate() set.
		assertEquals("广州市天河区一号路1号", server.table("inboundOrder").get("RK0002").getString("inAddress"));
	}

	@Test
	public void serialsCachedOnAReopenedOrderCountTowardsItsPlannedQuantity() throws Exception {
		// one serial of RK0002-1 (plan 2, none received) was cached when the order was last left
		DatabaseManager.getInstance().insertCustomerService("RK0002_RK0002-1", "InboundOrderActivity", "[\"SN7001G001\"]");
		Activity det = openRK0002WithG001Synced();
		assertEquals("1", ((TextView) det.findViewById(R.id.sn_count_tv)).getText().toString());
		for (String code : new String[]{"SN7002G001", "SN7003G001"}) {
			det.findViewById(R.id.camera_rl).performClick();
			shadowOf(det).receiveResult(shadowOf(det).getNextStartedActivityForResult().intent, -3, new Intent().putExtra("resultdata", code));
			settleAll();
		}
		// One cached serial plus SN7002G001 reaches the plan of 2, so SN7003G001 is refused with
		// sn_not_more and the count stays at 2.
		assertEquals(det.getString(R.string.sn_not_more), ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) det.findViewById(R.id.sn_count_tv)).getText().toString());
	}

	@Test
	public void goingBackAfterACameraScanOffersToCacheTheSerials() throws Exception {
		Activity det = openRK0002WithG001Synced();
		det.findViewById(R.id.camera_rl).performClick();
		shadowOf(det).receiveResult(shadowOf(det).getNextStartedActivityForResult().intent, -3, new Intent().putExtra("resultdata", "SN7001G001"));
		settleAll();
		// With an unsaved scan, back asks first instead of finishing. Confirming stores the serial
		// list under the key that is read on reopening, then finishes.
		det.findViewById(R.id.nav_btn_back).performClick();
		assertFalse(det.isFinishing());
		positive(ShadowDialog.getLatestDialog());
		assertTrue(det.isFinishing());
		assertEquals("[\"SN7001G001\"]", DatabaseManager.getInstance().findCustomerService("RK0002_RK0002-1", "InboundOrderActivity"));
	}

	@Test
	public void aCameraSerialPastThePlannedQuantityIsRefused() throws Exception {
		// Mapped from the server row so the screen sees the plan of 2 with nothing received.
		com.valtario.scm.bean.InboundOrderPart part = com.alibaba.fastjson.JSON.parseObject(server.table("inboundOrderPart").get("RK0002-1").toJSONString(), com.valtario.scm.bean.InboundOrderPart.class);
		Activity scan = Robolectric.buildActivity(ScanInboundOrderPartActivity.class, new Intent().putExtra("inboundOrderPart", part).putExtra("ioId", "RK0002")).setup().get();
		// plan 2, none received: the third serial is refused
		for (String code : new String[]{"SNI001", "SNI002", "SNI003"}) {
			scan.findViewById(R.id.camera_rl).performClick();
			// Code -2 with the resultdata extra is what the scan screen takes from the camera
			// here; any prompt after a scan is confirmed before the next one.
			shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, -2, new Intent().putExtra("resultdata", code));
			Dialog dlg = ShadowDialog.getLatestDialog();
			if (dlg != null && dlg.isShowing())
				positive(dlg);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, ((ListView) scan.findViewById(R.id.listview)).getAdapter().getCount());
		// Only the third code is refused: the list keeps two rows and the toast says why.
		assertEquals(scan.getString(R.string.sn_not_more), ShadowToast.getTextOfLatestToast());
	}
}
