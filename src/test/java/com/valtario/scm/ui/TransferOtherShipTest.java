/*
 * Drives the transfer and other-shipment screens under Robolectric against an ErpServer that logIn
 * starts, with the login's user, warehouses and audit rights written to shared preferences. Tests
 * open screens with StandIn.open, play out child screens with StandIn.answer, hand picker results
 * back with pick, and settle StandIn after each request before reading the server's tables. The
 * statuses the tests expect are 10 after saving or cancelling an audit, 12 after a rejection, 20
 * after an audit, and for transfers 30 after sending and 80 after receiving. Static app state, the
 * product list's chosen marks and the last tap time, is reset in logIn and again before each tap.
 */
package com.valtario.scm.ui;

import static com.valtario.StandIn.open;
import static com.valtario.StandIn.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OtherShip;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.bean.TransferOrder;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.ErpServer;

/**
 * Transfers between warehouses (list by menu entry, new with its chosen-goods list, change, copy, delete,
 * audit, reject, send and receive) and other shipments (list by menu entry, new, approve, reject, cancel audit).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferOtherShipTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		// Both are static in the app: the chosen marks of an earlier product list, and the last tap
		// (a tap within a second of it is dropped).
		ProductAdapter.isSelected = null;
		// lastClickTime 0 lets the first tap of a test through.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		// what the login stores: the user, the user's warehouses and the audit rights
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString("empId", "zhangsan").putString("empName", "张三")
				.putString("warehouses", "{\"empId\":\"zhangsan\",\"warehouses\":" + JSON.toJSONString(server.table("warehouse").values()) + "}")
				.putStringSet("authResource", new HashSet<String>(Arrays.asList("TransferListActivity:audit", "OtherShipListActivity:audit"))).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Hands a picker's choice back to host, for the picker host has just started. */
	private static void pick(Activity host, Intent choice) {
		// getNextStartedActivity also takes that intent off the queue, so each pick answers one
		// started picker, with RESULT_OK.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, choice);
	}

	/** Taps row i of a product list (the list drops a tap within a second of the last one). */
	private static void tap(ListView products, int i) {
		// Resetting lastClickTime before every tap lets two taps within the same second both
		// count, as with the G001 and G002 taps of the new-transfer test.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		products.getAdapter().getView(i, null, products).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The document ids of a list screen's rows. */
	private static List<String> ids(Activity a) {
		// Rows without an order_no_tv are skipped, so the result can be shorter than the adapter.
		ListView list = a.findViewById(R.id.order_lv);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.order_no_tv) != null)
				ids.add(((TextView) row.findViewById(R.id.order_no_tv)).getText().toString());
		}
		return ids;
	}

	/** Model/id and quantity of each row of a list of transfer lines. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every X and space is stripped from the quantity text, so a text such as X 3.00 reads
			// 3.00 after the model/id.
			rows.add(((TextView) row.findViewById(R.id.productNo_tv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.product_num_tv)).getText().toString().replaceAll("[X ]", ""));
		}
		return rows;
	}

	private static void confirm() {
		// Presses the positive button of the newest dialog, the confirmation that most actions
		// here open.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
	}

	/** Types a reason into the latest reason dialog and confirms it. */
	private static void reason(String reason) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et)).setText(reason);
		d.findViewById(R.id.prompt_positive).performClick();
	}

	private TransferOrder order(String id) {
		// Reads the server's record into a TransferOrder bean, the form in which a list hands an
		// order to its detail.
		return FastJsonUtils.getSingleBean(server.table("transferOrder").get(id).toJSONString(), TransferOrder.class);
	}

	private OtherShip ship(String id) {
		return FastJsonUtils.getSingleBean(server.table("otherShip").get(id).toJSONString(), OtherShip.class);
	}

	/** The stored lines of an order, as partRecordId and quantity. */
	private List<String> lines(String table, String part, String orderNo) {
		List<String> list = new ArrayList<String>();
		for (JSONObject l : server.table(table).values())
			if (orderNo.equals(l.getString("orderNo")))
				list.add(l.getString(part) + " " + l.getBigDecimal("qtyPlan").stripTrailingZeros().toPlainString());
		return list;
	}

	/** The outbound order made of a document, or null. */
	private JSONObject outbound(String fromOrderNo) {
		// The first outboundOrder whose fromOrderNo matches.
		return server.first("outboundOrder", "fromOrderNo", fromOrderNo);
	}

	private String status(String entity, String id) {
		return server.table(entity).get(id).getString("statusId");
	}

	/** Order number and trade type of the newest trade of a stock record, as the stock detail's trades list shows it. */
	private static String lastTrade(String stockId) throws Exception {
		// Row 0 of the trades list is taken as the newest trade.
		ListView list = open(StockTradeListActivity.class, new Intent().putExtra("id", stockId)).findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.order_no_tv)).getText() + " " + ((TextView) row.findViewById(R.id.orgName)).getText();
	}

	private TransferDetailActivity transferDetail(String id, String from) throws Exception {
		// from_activity names the entry the detail was opened from: the plain list, the confirm
		// entry or the audit entry, each of which gives right and right1 other actions in the
		// tests below.
		return open(TransferDetailActivity.class, new Intent().putExtra("transferOrder", order(id)).putExtra("from_activity", from));
	}

	@Test
	public void transferListOpensForThePlainConfirmAndAuditEntriesAndRowsOpenTheDetail() throws Exception {
		TransferListActivity plain = open(TransferListActivity.class, new Intent().putExtra("from_activity", "TransferListActivity"));
		assertEquals(app.getString(R.string.transfer), text(plain, R.id.title));
		// Newest first, all four transfers for the plain entry.
		assertEquals(Arrays.asList("DB0004", "DB0003", "DB0002", "DB0001"), ids(plain));
		((ListView) plain.findViewById(R.id.order_lv)).performItemClick(null, 4, 0);
		Intent detail = shadowOf(plain).getNextStartedActivity();
		assertEquals(TransferDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("DB0001", ((TransferOrder) detail.getSerializableExtra("transferOrder")).getId());
		assertEquals("TransferListActivity", detail.getStringExtra("from_activity"));

		// the confirm entry lists what is to be sent out or received
		TransferListActivity confirm = open(TransferListActivity.class, new Intent().putExtra("from_activity", "TransferConfirmActivity"));
		assertEquals(app.getString(R.string.transfer_confirm), text(confirm, R.id.title));
		assertEquals(Arrays.asList("DB0004", "DB0003"), ids(confirm));

		TransferListActivity audit = open(TransferListActivity.class, new Intent().putExtra("from_activity", "TransferAuditActivity"));
		assertEquals(app.getString(R.string.transfer_audit), text(audit, R.id.title));
		type(audit, R.id.filter_cet, "退回");
		// The filter text takes effect only on search_btn, and its request needs a settle.
		audit.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(Arrays.asList("DB0003"), ids(audit));
	}

	@Test
	public void newTransferNeedsTwoWarehousesAndGoodsAndStoresTheChosenLines() throws Exception {
		TransferActivity a = open(TransferActivity.class, new Intent().putExtra("from_activity", "TransferListActivity"));
		// The in-warehouse starts as 中心仓 and the out-warehouse empty, so the first save stops at
		// the out-warehouse.
		assertEquals("中心仓", text(a, R.id.warehouse_in_et));
		a.findViewById(R.id.right).performClick();
		assertEquals(app.getString(R.string.warehouse_callout_no_empty), toast());
		a.findViewById(R.id.warehouse_out_et).performClick();
		pick(a, new Intent().putExtra("warehouseId", "W01").putExtra("warehouseName", "中心仓"));
		a.findViewById(R.id.right).performClick();
		// W01 on both sides is refused.
		assertEquals(app.getString(R.string.warehouse_out_no_equals_in), toast());
		a.findViewById(R.id.warehouse_in_et).performClick();
		SimpleWarehouse w02 = FastJsonUtils.getSingleBean(server.table("warehouse").get("W02").toJSONString(), SimpleWarehouse.class);
		// The SimpleWarehouse extra fills the receipt contact from W02's record.
		pick(a, new Intent().putExtra("warehouseId", "W02").putExtra("warehouseName", "门店仓").putExtra("simpleWarehouse", w02));
		assertEquals("李四", text(a, R.id.receipt_contact_tv));
		a.findViewById(R.id.right).performClick();
		// With both warehouses valid, goods are the check left.
		assertEquals(app.getString(R.string.please_select_goods), toast());

		// the goods screen of the out-warehouse: tap G001 and G002 in the product list, change G001 and
		// drop G002 in the chosen list, then go on
		a.findViewById(R.id.addgoods_rl).performClick();
		answer(a, AddTransferOrderPartActivity.class, add -> {
			// The goods screen gets the out-warehouse W01, whose stock it shows.
			assertEquals("W01", add.getIntent().getStringExtra("warehouseId"));
			ListView products = add.findViewById(R.id.listview);
			tap(products, 0);
			answer(add, AddTransferGoodsActivity.class, q -> {
				assertEquals("20.0", text(q, R.id.stock_tv));
				type(q, R.id.product_num_et, "3");
				q.findViewById(R.id.right).performClick();
			});
			// G002: 5 in stock, 6 asks first
			tap(products, 1);
			answer(add, AddTransferGoodsActivity.class, q -> {
				type(q, R.id.product_num_et, "6");
				q.findViewById(R.id.right).performClick();
				// A quantity above the stock of 5 keeps the screen open until the prompt is
				// confirmed.
				assertFalse(q.isFinishing());
				confirm();
			});
			add.findViewById(R.id.selected_product_btn).performClick();
			assertEquals(View.VISIBLE, add.findViewById(R.id.right_fragment).getVisibility());
			ListView chosen = add.findViewById(R.id.right_fragment).findViewById(R.id.list);
			// Each row is model/id and quantity, 3.00 and 6.00 as typed.
			assertEquals(Arrays.asList("RQZ-100/G001 3.00", "RQZ-200/G002 6.00"), rows(chosen));
			// Row 0 opens the change screen for G001, where 4 replaces 3.
			chosen.performItemClick(null, 0, 0);
			answer(add, UpdateTransferGoodsActivity.class, u -> {
				type(u, R.id.product_num_et, "4");
				u.findViewById(R.id.right).performClick();
			});
			chosen = add.findViewById(R.id.right_fragment).findViewById(R.id.list);
			chosen.performItemClick(null, 1, 0);
			// Row 1, G002, is deleted from its change screen.
			answer(add, UpdateTransferGoodsActivity.class, u -> u.findViewById(R.id.delete_btn).performClick());
			chosen = add.findViewById(R.id.right_fragment).findViewById(R.id.list);
			assertEquals(Arrays.asList("RQZ-100/G001 4.00"), rows(chosen));
			add.findViewById(R.id.right_fragment).findViewById(R.id.next_btn).performClick();
		});
		// The sum is the quantity left, 4 of G001.
		assertEquals(app.getString(R.string.transfer_sum) + "4.0", text(a, R.id.sumprice_tv));

		type(a, R.id.carrier_et, "顺丰速运");
		type(a, R.id.remark_et, "补货");
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		assertEquals(TransferListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// DB0005 is the number after the four transfers the list showed.
		TransferOrder saved = order("DB0005");
		assertEquals("W01 W02 顺丰速运 补货 10 zhangsan", saved.getOutWarehouseId() + " " + saved.getInWarehouseId() + " "
				+ saved.getTransUser() + " " + saved.getRemark() + " " + saved.getStatusId() + " " + saved.getCreateEmp());
		// One stored line: G001 with 4.
		assertEquals(Arrays.asList("G001 4"), lines("transferOrderPart", "partRecordId", "DB0005"));
	}

	@Test
	public void transferDetailFromTheListChangesCopiesCancelsTheAuditAndDeletes() throws Exception {
		TransferDetailActivity d = transferDetail("DB0001", "TransferListActivity");
		assertEquals("DB0001", text(d, R.id.title));
		assertEquals("广东省广州市越秀区二号路2号", text(d, R.id.receipt_address_tv));
		// 12.0 before the change.
		assertEquals(app.getString(R.string.transfer_sum) + "12.0", text(d, R.id.sumprice_tv));

		// change: a new remark, the saved G003 line deleted on the server at once, then save
		d.findViewById(R.id.right).performClick();
		answer(d, UpdateTransferActivity.class, u -> {
			assertEquals("顺丰速运", text(u, R.id.carrier_et));
			type(u, R.id.remark_et, "门店补货，加急");
			((ListView) u.findViewById(R.id.list)).performItemClick(null, 1, 0);
			answer(u, UpdateTransferGoodsActivity.class, ul -> ul.findViewById(R.id.delete_btn).performClick());
			// The server drops DBP0002 before the order itself is saved.
			assertNull(server.table("transferOrderPart").get("DBP0002"));
			u.findViewById(R.id.right).performClick();
			StandIn.settle();
		});
		assertEquals("门店补货，加急", order("DB0001").getRemark());
		assertEquals(Arrays.asList("G001 2"), lines("transferOrderPart", "partRecordId", "DB0001"));
		assertEquals("门店补货，加急", text(d, R.id.remark_tv));
		// Result code 2 after a change; a copy gives 3, and cancelling an audit or deleting gives
		// 1, as checked below.
		assertEquals(2, shadowOf(d).getResultCode());

		// copy: a new order with the same lines
		d.findViewById(R.id.right1).performClick();
		answer(d, CopyTransferActivity.class, c -> {
			assertEquals(app.getString(R.string.copy_transfer), text(c, R.id.title));
			c.findViewById(R.id.right).performClick();
			StandIn.settle();
		});
		assertEquals("门店仓", order("DB0005").getInWarehouseName());
		assertEquals(Arrays.asList("G001 2"), lines("transferOrderPart", "partRecordId", "DB0005"));
		// The copy leaves DB0001's own lines as they were.
		assertEquals(Arrays.asList("G001 2"), lines("transferOrderPart", "partRecordId", "DB0001"));
		assertEquals(3, shadowOf(d).getResultCode());

		// an audited order: its audit is cancelled
		TransferDetailActivity audited = transferDetail("DB0003", "TransferListActivity");
		// For an audited order in the plain entry, right1 cancels the audit once confirmed, back
		// to 10.
		audited.findViewById(R.id.right1).performClick();
		confirm();
		StandIn.settle();
		assertEquals("10", status("transferOrder", "DB0003"));
		assertEquals(1, shadowOf(audited).getResultCode());

		// delete, from the change screen
		TransferDetailActivity copied = transferDetail("DB0005", "TransferListActivity");
		copied.findViewById(R.id.right).performClick();
		answer(copied, UpdateTransferActivity.class, u -> {
			// Delete sits on the change screen and removes DB0005 from the server.
			u.findViewById(R.id.delete_btn).performClick();
			StandIn.settle();
		});
		assertNull(server.table("transferOrder").get("DB0005"));
		assertEquals(1, shadowOf(copied).getResultCode());
	}

	@Test
	public void auditEntryRejectsWithAReasonAndAuditsAndConfirmEntrySendsAndReceives() throws Exception {
		TransferDetailActivity d = transferDetail("DB0002", "TransferAuditActivity");
		// In the audit entry, right opens the panel ll with reject and audit.
		d.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll).getVisibility());
		d.findViewById(R.id.reject_tv).performClick();
		// A blank reason is refused with a toast, and the status stays at 15.
		reason(" ");
		assertEquals(app.getString(R.string.reject_reason), toast());
		StandIn.settle();
		assertEquals("15", status("transferOrder", "DB0002"));
		// A reason that is not blank is sent: the status becomes 12 and the result code 1.
		reason("数量不对");
		StandIn.settle();
		assertEquals("12", status("transferOrder", "DB0002"));
		assertEquals(1, shadowOf(d).getResultCode());

		d = transferDetail("DB0002", "TransferAuditActivity");
		// Reopened, the detail shows the reason it was rejected with.
		assertEquals("数量不对", text(d, R.id.rejectReason_tv));
		d.findViewById(R.id.right).performClick();
		// Audit from the panel, once confirmed, sets 20.
		d.findViewById(R.id.audit_tv).performClick();
		confirm();
		StandIn.settle();
		assertEquals("20", status("transferOrder", "DB0002"));

		// sent out: its G002 leaves 中心仓 through a shipping record; received: it comes into 门店仓 through an inbound order
		d = transferDetail("DB0002", "TransferConfirmActivity");
		d.findViewById(R.id.right).performClick();
		confirm();
		StandIn.settle();
		// Sending sets 30 and takes the 1 G002 of the transfer from SP02 (5 in stock, as the
		// new-transfer test saw), leaving 4, recorded as trade FH0002.
		assertEquals("30", status("transferOrder", "DB0002"));
		assertEquals(3, shadowOf(d).getResultCode());
		assertEquals(4, server.table("stockPart").get("SP02").getIntValue("qtyStock"));
		assertEquals("FH0002 调拨出库", lastTrade("SP02"));
		d = transferDetail("DB0002", "TransferConfirmActivity");
		d.findViewById(R.id.right).performClick();
		confirm();
		StandIn.settle();
		// Receiving sets 80 and creates SP05 in W02 for G002 with the 1 received, through RK0004.
		assertEquals("80", status("transferOrder", "DB0002"));
		JSONObject in = server.table("stockPart").get("SP05");
		assertEquals("W02 G002 1", in.getString("warehouseId") + " " + in.getString("partRecId") + " " + in.getString("qtyStock"));
		assertEquals("RK0004 调拨入库", lastTrade("SP05"));
	}

	@Test
	public void auditEntryTrackButtonOfANewTransferOpensTheTimeline() throws Exception {
		// DB0001 is new (status 10): the audit entry shows operations, track and flow
		TransferDetailActivity d = transferDetail("DB0001", "TransferAuditActivity");
		// In the audit entry, right1 is the track button; it starts OrderTimelineActivity with the
		// order id.
		d.findViewById(R.id.right1).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderTimelineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DB0001", next.getStringExtra("id"));
	}

	/** Scans the barcode of goods the server took on after the list synced its own: the add screen gets them and the progress is closed. */
	private void scanServerOnlyGoodsClosesTheProgress(Activity a) throws Exception {
		// goods the server took on after the list synced its own
		JSONObject g = server.table("goods").get("G003").clone();
		// A copy of G003 under the id G009 with a barcode of its own, so the server knows it but
		// the screen's synced goods do not.
		g.put("barcode", "6900000000097");
		server.put("goods", g, "G009", false);
		CaptureActivity.offer("6900000000097");
		a.findViewById(R.id.scan_iv).performClick();
		// The capture screen is played out untouched and returns the code offered to
		// CaptureActivity.
		answer(a, CaptureActivity.class, scan -> {
		});
		// The add screen found the code on the server and started the goods screen with G009.
		assertEquals("G009", ((GoodsUnitModel) shadowOf(a).getNextStartedActivity().getSerializableExtra("goods")).getId());
		// progressUtils, read by reflection, must not be left running once the server answered.
		assertFalse(((ProgressUtils) ReflectionHelpers.getField(a, "progressUtils")).isRunning());
	}

	@Test
	public void aTransferScanOfABarcodeOnlyTheServerKnowsClosesItsProgressWhenAnswered() throws Exception {
		AddTransferOrderPartActivity a = open(AddTransferOrderPartActivity.class, new Intent().putExtra("warehouseId", "W01"));
		scanServerOnlyGoodsClosesTheProgress(a);
	}

	@Test
	public void otherShipListOpensForThePlainApprovalAndOutConfirmEntries() throws Exception {
		OtherShipListActivity plain = open(OtherShipListActivity.class, new Intent());
		assertEquals(app.getString(R.string.menu_qtck), text(plain, R.id.title));
		// Newest first, all three.
		assertEquals(Arrays.asList("QTCK0003", "QTCK0002", "QTCK0001"), ids(plain));
		OtherShipListActivity approval = open(OtherShipListActivity.class, new Intent().putExtra("isApproval", true));
		assertEquals(app.getString(R.string.menu_cksp), text(approval, R.id.title));
		// The approval entry leaves QTCK0002 out, while the out-confirm entry below lists only it.
		assertEquals(Arrays.asList("QTCK0003", "QTCK0001"), ids(approval));
		((ListView) approval.findViewById(R.id.order_lv)).performItemClick(null, 2, 0);
		Intent detail = shadowOf(approval).getNextStartedActivity();
		assertEquals(OtherShipDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("QTCK0001", ((OtherShip) detail.getSerializableExtra("otherShip")).getId());
		// isApproval is passed on to the detail.
		assertTrue(detail.getBooleanExtra("isApproval", false));
		OtherShipListActivity out = open(OtherShipListActivity.class, new Intent().putExtra("isOut", true));
		assertEquals(Arrays.asList("QTCK0002"), ids(out));
	}

	@Test
	public void otherShipListSearchButtonSearchesTheTypedText() throws Exception {
		OtherShipListActivity a = open(OtherShipListActivity.class, new Intent());
		((EditText) a.findViewById(R.id.filter_cet)).setText("QTCK0002");
		// The typed number narrows the list to that one shipment once search_btn is pressed.
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(Arrays.asList("QTCK0002"), ids(a));
	}

	@Test
	public void newOtherShipIsStoredThenApprovedAndItsAuditCancelledFromTheOutConfirmEntry() throws Exception {
		AddOtherShipActivity a = open(AddOtherShipActivity.class, new Intent());
		assertEquals("中心仓", text(a, R.id.warehouse_et));
		a.findViewById(R.id.right).performClick();
		// Without a unit the save stops at chose_unit.
		assertEquals(app.getString(R.string.chose_unit), toast());
		a.findViewById(R.id.unit_type_et).performClick();
		// Unit type 20 named 客户, then the unit C001.
		pick(a, new Intent().putExtra("id", "20").putExtra("name", "客户"));
		a.findViewById(R.id.unit_et).performClick();
		pick(a, new Intent().putExtra("id", "C001").putExtra("name", "广州好家电器店"));
		// the business types come from the server
		a.findViewById(R.id.business_typer_et).performClick();
		// peek leaves the intent queued, so the pick below still answers it.
		Intent types = shadowOf(a).peekNextStartedActivity();
		// The list extra holds the business types from the server, 赠品出库 among them.
		assertTrue(String.valueOf(types.getSerializableExtra("list")).contains("name=赠品出库"));
		pick(a, new Intent().putExtra("id", "OS20").putExtra("name", "赠品出库"));
		a.findViewById(R.id.right).performClick();
		assertEquals(app.getString(R.string.please_select_goods), toast());

		a.findViewById(R.id.addgoods_rl).performClick();
		answer(a, AddOtherShipPartListActivity.class, list -> {
			// Row 2 of the product list; the line stored below is G003.
			tap(list.findViewById(R.id.listview), 2);
			answer(list, AddOtherShipPartActivity.class, add -> {
				type(add, R.id.product_num_et, "2");
				type(add, R.id.actual_price_et, "29");
				add.findViewById(R.id.right).performClick();
			});
			// next_btn of the chosen panel hands the lines back to the new shipment.
			list.findViewById(R.id.right_fragment).findViewById(R.id.next_btn).performClick();
		});
		a.findViewById(R.id.right).performClick();
		// With goods chosen, the receiver is the check left.
		assertEquals(app.getString(R.string.receiptName_notfull), toast());
		a.findViewById(R.id.receipt_info_ll).performClick();
		assertEquals(AddressActivty.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		// The address screen hands back a name, a phone and an address joined by commas.
		pick(a, new Intent().putExtra("receiptName", "陈先生").putExtra("receiptPhone", "13900000001")
				.putExtra("receiptAddress", "广东省,广州市,海珠区,三号路3号"));
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		// The new shipment is taken as the last record of the otherShip table.
		JSONObject saved = new ArrayList<JSONObject>(server.table("otherShip").values()).get(server.table("otherShip").size() - 1);
		String id = saved.getString("id");
		assertEquals("C001 20 OS20 W01 陈先生 10", saved.getString("buyerId") + " " + saved.getString("traderType") + " "
				+ saved.getString("businessType") + " " + saved.getString("warehouseId") + " " + saved.getString("receiverName")
				+ " " + saved.getString("statusId"));
		assertEquals(Arrays.asList("G003 2"), lines("otherShipPart", "partRecId", id));

		// the approval entry approves it from the operations panel
		OtherShipDetailActivity d = open(OtherShipDetailActivity.class, new Intent().putExtra("otherShip", ship(id))
				.putExtra("isApproval", true).putExtra("isOut", true));
		assertEquals(id, text(d, R.id.title));
		// 2 of G003 at 29 makes 58.00.
		assertEquals(app.getString(R.string.total_money) + "58.00", text(d, R.id.sumprice_tv));
		d.findViewById(R.id.right).performClick();
		// right opens the panel; audit_tv approves once confirmed.
		d.findViewById(R.id.audit_tv).performClick();
		confirm();
		StandIn.settle();
		assertEquals("20", status("otherShip", id));
		assertEquals(1, shadowOf(d).getResultCode());
		// Approval makes outbound order CK0003 from W01, with status 20.
		assertEquals("CK0003 W01 20", outbound(id).getString("id") + " " + outbound(id).getString("warehouseId") + " " + outbound(id).getString("statusId"));

		// the out-confirm entry: an audited shipment has its audit cancelled, and its outbound order is gone
		d = open(OtherShipDetailActivity.class, new Intent().putExtra("otherShip", ship(id))
				.putExtra("isApproval", false).putExtra("isOut", true));
		// With isApproval false, right cancels the audit once confirmed: the status goes back to
		// 10 and the outbound order is removed.
		d.findViewById(R.id.right).performClick();
		confirm();
		StandIn.settle();
		assertEquals("10", status("otherShip", id));
		assertNull(outbound(id));
	}

	@Test
	public void otherShipIsRejectedWithAReasonFromTheApprovalEntryAndAuditedFromThePlainList() throws Exception {
		OtherShipDetailActivity r = open(OtherShipDetailActivity.class, new Intent().putExtra("otherShip", ship("QTCK0001"))
				.putExtra("isApproval", true).putExtra("isOut", true));
		r.findViewById(R.id.right).performClick();
		r.findViewById(R.id.reject_tv).performClick();
		// An empty reason gets the toast and leaves the status at 10.
		reason("");
		assertEquals(app.getString(R.string.reject_reason), toast());
		StandIn.settle();
		assertEquals("10", status("otherShip", "QTCK0001"));
		reason("样品已停发");
		StandIn.settle();
		assertEquals("12", status("otherShip", "QTCK0001"));
		// The reason is stored in udf3 and shown on the reopened detail.
		assertEquals("样品已停发", server.table("otherShip").get("QTCK0001").getString("udf3"));
		r = open(OtherShipDetailActivity.class, new Intent().putExtra("otherShip", ship("QTCK0001")).putExtra("isOut", true));
		assertEquals("样品已停发", text(r, R.id.rejectReason_tv));

		// a shipment under audit: the audit button of the plain list's detail
		OtherShipDetailActivity d = open(OtherShipDetailActivity.class, new Intent().putExtra("otherShip", ship("QTCK0003")).putExtra("isOut", true));
		// right1 shows in the plain entry for a shipment under audit.
		assertEquals(View.VISIBLE, d.findViewById(R.id.right1).getVisibility());
		d.findViewById(R.id.right1).performClick();
		confirm();
		StandIn.settle();
		assertEquals("20", status("otherShip", "QTCK0003"));
		assertEquals(1, shadowOf(d).getResultCode());

		// 出库作业 ships the outbound order made of it: its 3 of G003 leave 中心仓, and the audit can no longer be cancelled
		OutboundDetailActivity out = open(OutboundDetailActivity.class, new Intent()
				.putExtra("outboundOrder", FastJsonUtils.getSingleBean(outbound("QTCK0003").toJSONString(), OutboundOrder.class)));
		out.findViewById(R.id.allReceive_tv).performClick();
		// The negative button of the dialog allReceive_tv opens ships the order: it reaches 80,
		// and SP03 drops by 3 to 27.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
		StandIn.settle();
		assertEquals("80", outbound("QTCK0003").getString("statusId"));
		assertEquals(27, server.table("stockPart").get("SP03").getIntValue("qtyStock"));
		d = open(OtherShipDetailActivity.class, new Intent().putExtra("otherShip", ship("QTCK0003")).putExtra("isOut", true));
		// With the goods shipped, cancelling the audit is refused and the status stays 20.
		d.findViewById(R.id.right).performClick();
		confirm();
		StandIn.settle();
		assertEquals("20", status("otherShip", "QTCK0003"));
	}

	@Test
	public void anOtherShipScanOfABarcodeOnlyTheServerKnowsClosesItsProgressWhenAnswered() throws Exception {
		AddOtherShipPartListActivity a = open(AddOtherShipPartListActivity.class, new Intent().putExtra("warehouseId", "W01"));
		scanServerOnlyGoodsClosesTheProgress(a);
	}
}
