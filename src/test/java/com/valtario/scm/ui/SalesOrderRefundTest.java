/*
 * Robolectric tests that drive the sales order and sales refund screens against the ErpServer from
 * StandIn.start, checking both what the screens show and what lands in the server's tables. Before
 * each test, logIn starts the server and writes the session preferences the screens read, and stop
 * shuts the server down after it. Tests open screens with StandIn.open, step into a screen a host
 * has started with StandIn.answer, and feed picker results in through reply. StandIn.settle
 * follows the actions that go to the server, before their outcome is asserted. The helpers rows,
 * lines, stored and storedLines read back list rows, detail lines and stored records, so
 * assertions compare plain strings and numbers.
 */
package com.valtario.scm.ui;

import static com.valtario.StandIn.open;
import static com.valtario.StandIn.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.ErpServer;

/** Sales orders: list, detail with approval and timeline, a new order, copy, booking and change; sales refunds: list, detail and change. */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderRefundTest {
	/**
	 * The application Robolectric builds for the test; its "passwordFile" preferences are where
	 * the screens find the session.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned anew in logIn before each test and stopped in stop after it.
	 */
	private ErpServer server;

	/**
	 * Runs before each test: writes the preferences a login leaves, with role R01's permission
	 * list read from the server so the screens offer what that role allows. It also clears two
	 * statics that would otherwise carry over from an earlier test in the same JVM.
	 */
	@Before
	public void logIn() throws Exception {
		// Started first because the authResource set below is read from the server's role table.
		server = StandIn.start();
		// What the login stores for zhangsan: his id, his warehouses, the tenant and the permissions of his role.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", "zhangsan")
				.putString("warehouses", "{\"empId\":\"zhangsan\",\"warehouses\":[{\"warehouseId\":\"W01\",\"warehouseName\":\"中心仓\"},"
						+ "{\"warehouseId\":\"W02\",\"warehouseName\":\"门店仓\"}]}")
				.putString("tenantId", AESCoder.encrypt("demo"))
				.putStringSet("authResource", new HashSet<>(server.table("role").get("R01").getJSONArray("permissions").toJavaList(String.class)))
				.commit();
		// Static in the app: the chosen goods of an earlier product list, and the last tap.
		ProductAdapter.isSelected = null;
		// Zeroed so the first tap of this test is not measured against a tap made in an earlier
		// test.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void stop() {
		// Stops the server started in logIn, so the next test's logIn starts its own.
		server.stop();
	}

	/** Answers the picker host has just started with that result. */
	private static void reply(Activity host, Class<?> type, int code, Intent data) {
		// getNextStartedActivity takes the oldest launched intent off Robolectric's queue, so each
		// reply consumes the launch its own click made.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// receiveResult delivers the result to the host's onActivityResult for that launch;
		// nothing is settled here, so a result that goes on to the server needs a later settle.
		shadowOf(host).receiveResult(started, code, data);
	}

	/**
	 * Presses the positive button of the dialog shown last, then waits for the work it starts; the
	 * audit, rejection and deletion prompts of these tests go through it.
	 */
	private static void confirm() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The document numbers a list screen shows, in order. */
	private static List<String> rows(Activity list) {
		ListView lv = list.findViewById(R.id.order_lv);
		// The list carries header and footer views, so rows are read from the wrapped adapter,
		// whose positions leave the header out. performItemClick on the ListView counts the
		// header, which is why tests click position 1 for the first row.
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++)
			rows.add(text(ad.getView(i, null, lv), R.id.order_no_tv));
		return rows;
	}

	/** The goods names of a detail screen's lines. */
	private static List<String> lines(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.product_name_tv));
		return names;
	}

	private SalesOrder stored(String table, String id) {
		// Turns a server row into SalesOrder through its JSON text, the type a list screen passes
		// in the "salesOrder" extra; salesRefund rows are read into SalesOrder too, which is what
		// RefundDetailActivity gets here.
		return FastJsonUtils.getSingleBean(server.table(table).get(id).toJSONString(), SalesOrder.class);
	}

	private List<JSONObject> storedLines(String table, String orderNo) {
		List<JSONObject> l = new ArrayList<>();
		// Lines are matched on their orderNo field across the whole table; the list follows the
		// table's values() order, which the tests rely on when they pick a line by index.
		for (JSONObject o : server.table(table).values())
			if (orderNo.equals(o.getString("orderNo")))
				l.add(o);
		return l;
	}

	@Test
	public void orderListPagesSearchesShowsTheSalesOutListAndOpensAnOrder() throws Exception {
		// Eighteen copies of SO0003 make 22 orders in all, two more than the first load shows:
		// that load lists 20, and the footer's load adds the last 2 and then hides the footer.
		for (int i = 1; i <= 18; i++) {
			JSONObject o = server.table("salesOrder").get("SO0003").clone();
			// String.format pads to three digits, so i = 7 gives SO1007, and the ids SO1001 to
			// SO1018 never clash with the seeded SO000x orders.
			o.put("id", "SO1" + String.format("%03d", i));
			o.put("orderDate", "2024-01-01 09:00:00");
			o.put("buyerName", "东莞百货");
			o.put("receiverAddress", "广东省,东莞市,南城街道,一号路1号");
			server.put("salesOrder", o, null, false);
		}
		OrderInquiryActivity a = open(OrderInquiryActivity.class, new Intent());
		assertEquals(a.getString(R.string.order_inquiry_title), text(a, R.id.title));
		assertEquals(20, rows(a).size());
		// The seeded orders lead the list ahead of the copies, whose orderDate is set above; among
		// themselves they come as SO0003, SO0004, SO0001, SO0002.
		assertEquals(Arrays.asList("SO0003", "SO0004", "SO0001", "SO0002"), rows(a).subList(0, 4));
		assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
		a.findViewById(R.id.xlistview_footer_content).performClick();
		StandIn.settle();
		assertEquals(22, rows(a).size());
		assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());

		// A search replaces the paged list with only the matching orders, so the full expected
		// list is compared, not a prefix.
		type(a, R.id.filter_cet, "好家");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(Arrays.asList("SO0003", "SO0001"), rows(a));

		// The menu's sales-out entry: the audited orders only.
		OrderInquiryActivity out = open(OrderInquiryActivity.class, new Intent().putExtra("isOut", true));
		assertEquals(out.getString(R.string.menu_xsck), text(out, R.id.title));
		// Under isOut only SO0001 and SO0002 of the four seeded orders appear.
		assertEquals(Arrays.asList("SO0001", "SO0002"), rows(out));
		ListView lv = out.findViewById(R.id.order_lv);
		// Position 1 is the first data row, SO0001, because position 0 belongs to the header; the
		// detail gets the SalesOrder object itself and isOut passed on.
		lv.performItemClick(null, 1, 0);
		Intent detail = shadowOf(out).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("SO0001", ((SalesOrder) detail.getSerializableExtra("salesOrder")).getId());
		assertTrue(detail.getBooleanExtra("isOut", false));
	}

	@Test
	public void detailShowsLinesFlowAndTimelineAndAuditRejectAndCancelChangeTheStatus() throws Exception {
		// Opened by number, as OrderDetailActivity.start opens it: a rejected order with its reason and flow.
		OrderDetailActivity rejected = open(OrderDetailActivity.class, new Intent().putExtra("orderNo", "SO0004"));
		// Opened with only an orderNo, the screen loads the order from the server, so the title,
		// the rejection reason and the lines all come from SO0004's stored row.
		assertEquals("SO0004", text(rejected, R.id.title));
		assertEquals("价格低于最低价", text(rejected, R.id.return_reason));
		assertEquals(Arrays.asList("嵌入式燃气灶(台)"), lines(rejected.findViewById(R.id.list)));
		// The audit button is hidden for SO0004 here and shown for SO0003 below.
		assertEquals(View.GONE, rejected.findViewById(R.id.bottom_audit_tv).getVisibility());
		// Both the flow and the timeline buttons start a screen given the order id in the "id"
		// extra.
		rejected.findViewById(R.id.flow_tv).performClick();
		Intent flow = shadowOf(rejected).getNextStartedActivity();
		assertEquals(ApproveFlowActivity.class.getName(), flow.getComponent().getClassName());
		assertEquals("SO0004", flow.getStringExtra("id"));
		rejected.findViewById(R.id.track_tv).performClick();
		Intent track = shadowOf(rejected).getNextStartedActivity();
		assertEquals(OrderTimelineActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("SO0004", track.getStringExtra("id"));

		OrderDetailActivity a = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0003")));
		assertEquals(Arrays.asList("台式燃气灶(台)", "灶具清洁剂(瓶)"), lines(a.findViewById(R.id.list)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_audit_tv).getVisibility());
		a.findViewById(R.id.bottom_reject_tv).performClick();
		// Kept so this reason dialog's field can still be reached after the first confirm,
		// whatever dialog is shown last later.
		Dialog reason = ShadowDialog.getLatestDialog();
		// This first confirm has an empty reason: the screen toasts reject_reason, keeps the
		// dialog open and leaves statusId at 15. Only the second confirm, with a reason typed,
		// stores statusId 12 and the reason, returns result 1 and finishes.
		confirm();
		assertEquals(a.getString(R.string.reject_reason), ShadowToast.getTextOfLatestToast());
		assertTrue(reason.isShowing());
		assertEquals("15", server.table("salesOrder").get("SO0003").getString("statusId"));
		((EditText) reason.findViewById(R.id.et)).setText("数量不对");
		confirm();
		assertEquals("12", server.table("salesOrder").get("SO0003").getString("statusId"));
		assertEquals("数量不对", server.table("salesOrder").get("SO0003").getString("rejectReason"));
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		OrderDetailActivity audited = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		// Cancelling the audit of SO0001 sets its statusId to 15.
		audited.findViewById(R.id.cancel_audit_tv).performClick();
		confirm();
		assertEquals("15", server.table("salesOrder").get("SO0001").getString("statusId"));
		// A new screen is opened from the re-read row so it starts at statusId 15, where the audit
		// button is offered; auditing from it stores 20.
		OrderDetailActivity again = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		again.findViewById(R.id.bottom_audit_tv).performClick();
		confirm();
		assertEquals("20", server.table("salesOrder").get("SO0001").getString("statusId"));

		// A user without the audit permission is not offered it.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putStringSet("authResource", new HashSet<String>()).commit();
		// With an empty permission set written before this open, cancel_audit_tv stays hidden even
		// though SO0001 is audited again.
		OrderDetailActivity plain = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		assertEquals(View.GONE, plain.findViewById(R.id.cancel_audit_tv).getVisibility());
	}

	@Test
	public void newOrderForACustomerWithGoodsAddressAndPhotoIsStoredAndListed() throws Exception {
		// A camera photo, kept in the app's picture folder.
		File photo = new File(Files.createTempDirectory("pictures").toFile(), "easysales/shop.jpg");
		photo.getParentFile().mkdirs();
		// Three bytes are enough for the upload to be accepted; the booking test shows an empty
		// file being refused.
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		detail.findViewById(R.id.copy_tv).performClick();
		// Copying starts CopySalesOrderActivty and answer runs the block on that started screen;
		// when the copy finishes, the detail screen receives result 1, as checked after the block.
		answer(detail, CopySalesOrderActivty.class, order -> {
			assertEquals(order.getString(R.string.copy_order), text(order, R.id.title));
			order.findViewById(R.id.customerName_et).performClick();
			JSONObject c = server.table("customer").get("C002");
			// The customer picker's reply carries the seeded C002 row's fields under the extra
			// names the order screen reads.
			reply(order, SelectCustomerActivity.class, 1, new Intent().putExtra("customerId", "C002").putExtra("customerName", c.getString("customerName"))
					.putExtra("linkman", c.getString("linkman")).putExtra("phone", c.getString("telNo")).putExtra("address", c.getString("address"))
					.putExtra("areaName", c.getString("areaName")));
			order.findViewById(R.id.receipt_info_ll).performClick();
			reply(order, AddressActivty.class, 1, new Intent().putExtra("receiptName", "刘女士").putExtra("receiptPhone", "13900000002")
					.putExtra("receiverTel", "").putExtra("receiptAddress", "广东省,佛山市,禅城区,四号路4号"));

			order.findViewById(R.id.addgoods_rl).performClick();
			answer(order, AddProductActivity.class, goods -> {
				View all = ((AllProductFragment) goods.getFragmentManager().findFragmentById(R.id.left_fragment)).parentView;
				((EditText) all.findViewById(R.id.filter_edit)).setText("QJJ");
				ListView lv = all.findViewById(R.id.listview);
				lv.getAdapter().getView(0, null, lv).performClick();
				answer(goods, AddGoodsActivity.class, add -> {
					assertEquals("灶具清洁剂", text(add, R.id.product_name));
					type(add, R.id.actual_price_et, "30");
					// add is pressed once and the line later shows 2.00, so the quantity starts at
					// 1 and add raises it by one before right confirms.
					add.findViewById(R.id.add).performClick();
					add.findViewById(R.id.right).performClick();
				});
				ListView chosen = ((ProductListFragment) goods.getFragmentManager().findFragmentById(R.id.right_fragment)).parentView.findViewById(R.id.list);
				// Tapping the chosen line opens it for change; the price goes from 30 to 32 and
				// the quantity stays at 2.
				chosen.performItemClick(null, 0, 0);
				answer(goods, UpdateGoodsActivity.class, upd -> {
					assertEquals("2.00", text(upd, R.id.product_num_et));
					type(upd, R.id.actual_price_et, "32");
					upd.findViewById(R.id.right).performClick();
				});
				((ProductListFragment) goods.getFragmentManager().findFragmentById(R.id.right_fragment)).parentView.findViewById(R.id.next_btn).performClick();
			});
			assertEquals(3, ((ListView) order.findViewById(R.id.list)).getAdapter().getCount());

			GridView grid = order.findViewById(R.id.allPic);
			// Tile 0 of the photo grid opens the photo picker; its reply uses code 0 and carries
			// only the file path.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_iv).performClick();
			reply(order, SelectPhotoItemActivity.class, 0, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
			order.findViewById(R.id.right).performClick();
		});
		assertEquals(1, shadowOf(detail).getResultCode());

		// The new order takes the next free id, SO0005, after the four seeded ones.
		JSONObject made = server.table("salesOrder").get("SO0005");
		assertEquals("C002", made.getString("buyerId"));
		assertEquals("刘女士", made.getString("receiverName"));
		assertEquals("广东省,佛山市,禅城区,四号路4号", made.getString("receiverAddress"));
		// photo1 begins with the tenant "demo" stored encrypted in logIn, has a middle part the
		// test does not pin, and ends with the file name; the upload table keys it by that name
		// alone.
		assertTrue(made.getString("photo1").startsWith("/upload/demo/") && made.getString("photo1").endsWith("/shop.jpg"));
		assertNotNull(server.first("upload", "fileKey", "shop.jpg"));
		// A new order is stored with statusId 15, the value SO0003 held before its rejection.
		assertEquals("15", made.getString("statusId"));
		List<JSONObject> parts = storedLines("salesOrderPart", "SO0005");
		assertEquals(3, parts.size());
		assertEquals("G003", parts.get(2).getString("partRecId"));
		// Index 2 is the added line, since the copied lines come first in table order.
		assertEquals(2, parts.get(2).getIntValue("qtyPlan"));
		assertEquals(32, parts.get(2).getIntValue("unitPrice"));
		assertEquals(699 * 2 + 1299 + 64, made.getIntValue("priceSum"));
		// The newest order heads the inquiry list.
		assertEquals("SO0005", rows(open(OrderInquiryActivity.class, new Intent())).get(0));
	}

	@Test
	public void newOrderNeedsAReceiverAndAsksBeforeGoingBeyondTheStock() throws Exception {
		SalesOrder none = stored("salesOrder", "SO0003");
		// With all three receiver fields cleared the copy screen shows its add-receiver row;
		// saving toasts receiptName_notfull, stores nothing and stays open.
		none.setReceiverName(null);
		none.setReceiverPhone(null);
		none.setReceiverAddress(null);
		ArrayList<SalesOrderPart> lines = new ArrayList<>();
		for (JSONObject l : storedLines("salesOrderPart", "SO0003"))
			lines.add(FastJsonUtils.getSingleBean(l.toJSONString(), SalesOrderPart.class));
		CopySalesOrderActivty a = open(CopySalesOrderActivty.class, new Intent().putExtra("salesOrder", none).putExtra("salesOrderParts", lines));
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_receipt_info_rl).getVisibility());
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(a.getString(R.string.receiptName_notfull), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// A quantity of 21 on the first line goes beyond the stock, so the first save only opens a
		// prompt: SO0005 is not stored and the screen stays open. Confirming it saves, with the 21
		// kept.
		lines.get(0).setQtyPlan(new BigDecimal(21));
		CopySalesOrderActivty b = open(CopySalesOrderActivty.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0003")).putExtra("salesOrderParts", lines));
		b.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertNull(server.table("salesOrder").get("SO0005"));
		assertFalse(b.isFinishing());
		confirm();
		assertEquals(1, shadowOf(b).getResultCode());
		assertEquals(21, storedLines("salesOrderPart", "SO0005").get(0).getIntValue("qtyPlan"));
	}

	@Test
	public void copyRefusedForAMissingAccountKeepsTheBalanceAndIsDatedAsChosen() throws Exception {
		ArrayList<SalesOrderPart> lines = new ArrayList<>();
		for (JSONObject l : storedLines("salesOrderPart", "SO0003"))
			lines.add(FastJsonUtils.getSingleBean(l.toJSONString(), SalesOrderPart.class));
		CopySalesOrderActivty a = open(CopySalesOrderActivty.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0003")).putExtra("salesOrderParts", lines));
		type(a, R.id.sales_date_et, "2024-06-10");
		type(a, R.id.advanceReceiveValue_et, "300");
		// An advance of 300 without an account chosen is refused with choose_account; with 200
		// typed the balance reads 4800.00.
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(R.string.choose_account), ShadowToast.getTextOfLatestToast());
		type(a, R.id.advanceReceiveValue_et, "200");
		assertEquals("4800.00", text(a, R.id.collect_balance_tv));
		type(a, R.id.advanceReceiveValue_et, "");
		// With the advance cleared there is no account to choose, so the save passes, returns
		// result 1 and takes its order date from sales_date_et.
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(server.table("salesOrder").get("SO0005").getString("orderDate").startsWith("2024-06-10"));
	}

	@Test
	public void bookingAnAuditedOrderStoresTheBookingAndMarksTheOrder() throws Exception {
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		// receipt_tv shows while the audited order has no booking and is hidden once the booking
		// is stored.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.receipt_tv).getVisibility());
		detail.findViewById(R.id.estimated_account_tv).performClick();
		// The booking screen lists the order's two lines. The booking is stored under the order id
		// prefixed with YJ, with its lines in salesOrderBookPart, and the order's bookStatus
		// becomes E.
		answer(detail, SalesOrderBookActivty.class, book -> {
			assertEquals(2, ((ListView) book.findViewById(R.id.list)).getAdapter().getCount());
			type(book, R.id.billNo_et, "FP100");
			book.findViewById(R.id.right).performClick();
		});
		assertEquals(detail.getString(R.string.booking), text(detail, R.id.orderType_et));
		assertEquals(View.GONE, detail.findViewById(R.id.receipt_tv).getVisibility());
		assertEquals("E", server.table("salesOrder").get("SO0001").getString("bookStatus"));
		JSONObject booking = server.table("salesOrderBook").get("YJSO0001");
		assertEquals("FP100", booking.getString("invoiceNo"));
		assertEquals(2, storedLines("salesOrderBookPart", "YJSO0001").size());

		// Opened again it edits that booking.
		SalesOrderBookActivty again = open(SalesOrderBookActivty.class, new Intent().putExtra("orderNo", "SO0001"));
		// Opened by orderNo alone the screen loads the stored booking; saving again updates that
		// row in place, so the table still holds one booking, and returns 200.
		assertEquals("FP100", text(again, R.id.billNo_et));
		type(again, R.id.billNo_et, "FP200");
		again.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(200, shadowOf(again).getResultCode());
		assertEquals("FP200", server.table("salesOrderBook").get("YJSO0001").getString("invoiceNo"));
		assertEquals(1, server.table("salesOrderBook").size());
	}

	@Test
	public void bookingWhosePhotoUploadIsRefusedStopsAndCanBeSavedAgain() throws Exception {
		File photo = RuntimeEnvironment.getTempDirectory().create("photos").resolve("slip.jpg").toFile();
		// an empty file, which the server refuses
		Files.write(photo.toPath(), new byte[0]);
		SalesOrderBookActivty book = open(SalesOrderBookActivty.class, new Intent().putExtra("orderNo", "SO0001"));
		GridView grid = book.findViewById(R.id.allPic);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_iv).performClick();
		// The photo reply code is RESULT_CANCELED, which is 0, the same code the other photo
		// replies in these tests use.
		reply(book, SelectPhotoItemActivity.class, Activity.RESULT_CANCELED, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
		book.findViewById(R.id.right).performClick();
		StandIn.settle();
		// The refused upload stops the save: a toast, one row in the upload table, the save button
		// enabled again and bookStatus still N.
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.table("upload").size());
		assertTrue(book.findViewById(R.id.right).isEnabled());
		assertEquals("N", server.table("salesOrder").get("SO0001").getString("bookStatus"));

		// With bytes written into the same file, the second press uploads again (two upload rows),
		// returns 200 and stores the booking with photo1 under /upload/demo.
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		book.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(2, server.table("upload").size());
		assertEquals(200, shadowOf(book).getResultCode());
		assertEquals("E", server.table("salesOrder").get("SO0001").getString("bookStatus"));
		assertTrue(server.table("salesOrderBook").get("YJSO0001").getString("photo1").startsWith("/upload/demo"));
	}

	@Test
	public void changingAnOrderDeletesALineSavesTheFormAndDeletesTheOrder() throws Exception {
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0003")));
		detail.findViewById(R.id.edit_tv).performClick();
		answer(detail, UpdateSalesOrderActivty.class, edit -> {
			ListView list = edit.findViewById(R.id.list);
			// Position 1 is tapped; deleting that line in UpdateGoodsActivity and confirming
			// removes it from the server at once, before the order form is saved, as the stored
			// line count shows.
			list.performItemClick(null, 1, 0);
			answer(edit, UpdateGoodsActivity.class, upd -> {
				upd.findViewById(R.id.delete_btn).performClick();
				confirm();
			});
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(1, storedLines("salesOrderPart", "SO0003").size());
			type(edit, R.id.market_et, "只要燃气灶");
			edit.findViewById(R.id.right).performClick();
		});
		assertEquals("只要燃气灶", server.table("salesOrder").get("SO0003").getString("remark"));
		// With one line left, priceSum is 880, the value of that remaining line.
		assertEquals(880, server.table("salesOrder").get("SO0003").getIntValue("priceSum"));
		assertEquals("只要燃气灶", text(detail, R.id.note_tv));
		assertEquals(200, shadowOf(detail).getResultCode());

		OrderDetailActivity rejected = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0004")));
		rejected.findViewById(R.id.edit_tv).performClick();
		answer(rejected, UpdateSalesOrderActivty.class, edit -> {
			edit.findViewById(R.id.delete_order_rl).performClick();
			confirm();
		});
		// A deletion returns type "delete" in the result intent and removes the order and every
		// one of its lines from the server.
		assertEquals("delete", shadowOf(rejected).getResultIntent().getStringExtra("type"));
		assertNull(server.table("salesOrder").get("SO0004"));
		assertTrue(storedLines("salesOrderPart", "SO0004").isEmpty());

		// An audited order keeps its goods and cannot be deleted.
		UpdateSalesOrderActivty audited = open(UpdateSalesOrderActivty.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001"))
				.putExtra("statusId", "20"));
		// With the statusId extra "20" the form disables adding goods and hides the delete row.
		assertFalse(audited.findViewById(R.id.addgoods_rl).isEnabled());
		assertEquals(View.GONE, audited.findViewById(R.id.delete_order_rl).getVisibility());
	}

	@Test
	public void changingTheCustomerOfAnOrderAddsGoodsForAndSavesTheNewOne() throws Exception {
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0003")));
		detail.findViewById(R.id.edit_tv).performClick();
		answer(detail, UpdateSalesOrderActivty.class, edit -> {
			edit.findViewById(R.id.customerName_et).performClick();
			// The new customer's reply includes salesTypeId 30 and a phone, which the save writes
			// as the order's receiver phone.
			reply(edit, SelectCustomerActivity.class, 1, new Intent().putExtra("customerId", "C002").putExtra("customerName", "佛山美居商行")
					.putExtra("salesTypeId", "30").putExtra("linkman", "刘女士").putExtra("phone", "13900000002")
					.putExtra("address", "广东省,佛山市,禅城区,四号路4号").putExtra("areaName", "华南区"));
			edit.findViewById(R.id.addgoods_rl).performClick();
			Intent add = shadowOf(edit).getNextStartedActivity();
			assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
			// The goods picker is started for the newly chosen customer even before the order is
			// saved.
			assertEquals("C002", add.getStringExtra("customerId"));
			edit.findViewById(R.id.right).performClick();
		});
		JSONObject order = server.table("salesOrder").get("SO0003");
		assertEquals("C002", order.getString("buyerId"));
		assertEquals("13900000002", order.getString("receiverPhone"));
	}

	@Test
	public void refundListSearchesAndItsDetailAuditsCancelsAndRejects() throws Exception {
		SalesRefundQueryActivity a = open(SalesRefundQueryActivity.class, new Intent());
		// The refund list reads salesRefund; the search leaves only TH0002.
		assertEquals(Arrays.asList("TH0001", "TH0002"), rows(a));
		type(a, R.id.filter_cet, "佛山");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(Arrays.asList("TH0002"), rows(a));
		((ListView) a.findViewById(R.id.order_lv)).performItemClick(null, 1, 0);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(RefundDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("isRefund", false));

		// The intent the list started is reused, so the detail opens with exactly the extras the
		// list passed.
		RefundDetailActivity done = open(RefundDetailActivity.class, opened);
		assertEquals(Arrays.asList("台式燃气灶(台)"), lines(done.findViewById(R.id.list)));
		// Cancelling the audit stores statusId 15 and returns 1; a screen opened from the re-read
		// row then audits it back to 20.
		done.findViewById(R.id.cancel_audit_tv).performClick();
		confirm();
		assertEquals("15", server.table("salesRefund").get("TH0002").getString("statusId"));
		assertEquals(1, shadowOf(done).getResultCode());
		RefundDetailActivity waiting = open(RefundDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesRefund", "TH0002")).putExtra("isRefund", true));
		waiting.findViewById(R.id.bottom_audit_tv).performClick();
		confirm();
		assertEquals("20", server.table("salesRefund").get("TH0002").getString("statusId"));

		// From an approval task: reject with a reason.
		RefundDetailActivity task = open(RefundDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesRefund", "TH0001")).putExtra("isApproval", true));
		// Opened from an approval task, right shows the approve and reject bar; rejecting with a
		// reason stores statusId 12 and the reason and returns 107.
		task.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, task.findViewById(R.id.ll).getVisibility());
		task.findViewById(R.id.reject_tv).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("不同意");
		confirm();
		assertEquals("12", server.table("salesRefund").get("TH0001").getString("statusId"));
		assertEquals("不同意", server.table("salesRefund").get("TH0001").getString("rejectReason"));
		assertEquals(107, shadowOf(task).getResultCode());
	}

	@Test
	public void refundChangeNeedsAMobileNumberAndIsStored() throws Exception {
		RefundDetailActivity detail = open(RefundDetailActivity.class, new Intent().putExtra("salesOrder", stored("salesRefund", "TH0001")).putExtra("isRefund", true));
		detail.findViewById(R.id.edit_tv).performClick();
		answer(detail, UpdateRefundActivty.class, edit -> {
			assertEquals(1, ((ListView) edit.findViewById(R.id.list)).getAdapter().getCount());
			type(edit, R.id.market_et, "整机退回");
			edit.findViewById(R.id.receipt_info_ll).performClick();
			reply(edit, AddressActivty.class, 1, new Intent().putExtra("receiptName", "陈先生").putExtra("receiptPhone", "020-83000001")
					.putExtra("receiptAddress", "广东省,广州市,海珠区,三号路3号"));
			// The number with a dash is refused with phoneNo_notright and the server's remark
			// stays as before, so nothing is saved until a mobile number is given.
			edit.findViewById(R.id.right).performClick();
			assertEquals(edit.getString(R.string.phoneNo_notright), ShadowToast.getTextOfLatestToast());
			assertEquals("外观划伤退货", server.table("salesRefund").get("TH0001").getString("remark"));
			edit.findViewById(R.id.receipt_info_ll).performClick();
			reply(edit, AddressActivty.class, 1, new Intent().putExtra("receiptName", "陈先生").putExtra("receiptPhone", "13900000009")
					.putExtra("receiptAddress", "广东省,广州市,海珠区,三号路3号"));
			edit.findViewById(R.id.right).performClick();
		});
		// The save returns 200 to the detail screen, which then shows the new remark.
		assertEquals(200, shadowOf(detail).getResultCode());
		JSONObject refund = server.table("salesRefund").get("TH0001");
		assertEquals("整机退回", refund.getString("remark"));
		assertEquals("13900000009", refund.getString("receiverPhone"));
		assertEquals("整机退回", text(detail, R.id.note_tv));
	}

	@Test
	public void deletingAnyPhotoOfAFullRefundGridBringsBackTheAddTile() throws Exception {
		UpdateRefundActivty edit = open(UpdateRefundActivty.class, new Intent().putExtra("salesOrder", stored("salesRefund", "TH0001")));
		GridView grid = edit.findViewById(R.id.allPic);
		File photos = RuntimeEnvironment.getTempDirectory().create("photos").toFile();
		// Each pass taps tile i, the add tile at the end at that moment, and hands back a new
		// photo, so five passes fill five tiles.
		for (int i = 0; i < 5; i++) {
			File photo = new File(photos, "back" + i + ".jpg");
			Files.write(photo.toPath(), new byte[] {1, 2, 3});
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.picture_iv).performClick();
			reply(edit, SelectPhotoItemActivity.class, Activity.RESULT_CANCELED, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
		}
		// With five photos the grid holds five tiles and the last one carries a delete mark, so a
		// full grid has no add tile.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.delete_iv).getVisibility());

		// Deleting the second photo leaves four, yet the count stays 5 because the add tile comes
		// back at position 4, and tapping it starts the photo picker again; no settle is needed,
		// as nothing is sent to the server.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		assertEquals(5, grid.getAdapter().getCount());
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.picture_iv).performClick();
		assertEquals(SelectPhotoItemActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}
}
