/*
 * Drives the sales return, exchange, ledger and credit screens the way a user would, and checks
 * what reaches the ErpServer's tables. Before each test, logIn starts a fresh server, stores a
 * logged-in employee, org, tenant and two warehouses in preferences, and clears two static fields
 * the app keeps between screens. Each test opens an activity with StandIn.open, clicks its views
 * and answers the pickers it starts through reply, or drives the screen it goes on to through
 * StandIn.answer. It then reads the stored rows back with storedLines or server.table and compares
 * them with the totals the screens showed. The helpers at the top are shared by all tests and
 * assume the seeded customers C001 and C002, order SO0001 and refunds TH0001 and TH0002.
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
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.Goods;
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
import java.util.List;

import stubserver.ErpServer;

/** Sales returns (free and of an order) with the refund list, sales exchanges, the sales ledger and a customer's credit. */
@RunWith(RobolectricTestRunner.class)
public class ReturnExchangeLedgerTest {
	/**
	 * The Robolectric application, used only to reach the preferences file the app reads its login
	 * from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new server per test, so document numbers such as TH0003 and SO0005 start from the same
	 * seeded data each time.
	 */
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		// The server must be running before any screen opens, since the screens load from it as
		// they start.
		server = StandIn.start();
		// What the login stores for zhangsan: his id, name, org, warehouses and the tenant.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", "zhangsan").putString("empName", "张三")
				.putString("orgId", "O02").putString("orgName", "销售部").putString("tenantId", AESCoder.encrypt("demo"))
				.putString("warehouses", "{\"empId\":\"zhangsan\",\"warehouses\":[{\"warehouseId\":\"W01\",\"warehouseName\":\"中心仓\",\"warehouseTypeId\":\"10\"},"
						+ "{\"warehouseId\":\"W02\",\"warehouseName\":\"门店仓\",\"warehouseTypeId\":\"20\"}]}")
				.commit();
		// Static in the app: the chosen goods of an earlier product list, and the last tap.
		ProductAdapter.isSelected = null;
		// Reset to 0 so the first tap of a test is not ignored as coming too soon after a tap in
		// an earlier test.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Answers the picker host has just started with that result; gives back what host sent it. */
	private static Intent reply(Activity host, Class<?> type, int code, Intent data) throws Exception {
		// Takes the activity host started most recently, so it must be called right after the
		// click that opens the picker, before any other start.
		Intent started = shadowOf(host).getNextStartedActivity();
		// Fails early if the click opened a different screen than the one being answered.
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Delivers the result as if the picker had finished with this code and data; the host's
		// onActivityResult then runs.
		shadowOf(host).receiveResult(started, code, data);
		// Lets the work the host queued on the result finish, so the caller's assertions see the
		// updated screen.
		StandIn.settle();
		// Returned so tests can check the extras the host passed to the picker, such as isRefund
		// or customerId.
		return started;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		// Reads a TextView's current text, used for both screen fields and list row views.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// The decor view reaches every view in the activity's window, so one lookup serves whole
		// screens.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The document numbers a list screen shows, in order. */
	private static List<String> rows(Activity list) {
		// Every list screen here uses the same order_lv id for its ListView.
		ListView lv = list.findViewById(R.id.order_lv);
		// The ListView's adapter wraps header and footer views; unwrapping counts only the
		// document rows, so a row's index matches its place in the returned list.
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		// Each row view is built fresh from the adapter, so this reads what the adapter would
		// show, not what is on screen.
		for (int i = 0; i < ad.getCount(); i++)
			rows.add(text(ad.getView(i, null, lv), R.id.order_no_tv));
		return rows;
	}

	private SalesOrder stored(String table, String id) {
		// Serialises the stored JSON row and parses it into a SalesOrder, giving the bean
		// OrderInquiryActivity would hand back when an order is chosen.
		return FastJsonUtils.getSingleBean(server.table(table).get(id).toJSONString(), SalesOrder.class);
	}

	/** The goods ids of a stored document's lines, and each line's fromNo after a colon when it has one. */
	private List<String> storedLines(String table, String orderNo) {
		// Lines are gathered in the table's iteration order, so tests comparing lists rely on that
		// order.
		List<String> l = new ArrayList<>();
		for (JSONObject o : server.table(table).values())
			if (orderNo.equals(o.getString("orderNo")))
				l.add(o.getString("partRecId") + ":" + o.getIntValue("qtyPlan") + (o.getString("fromNo") == null ? "" : ":" + o.getString("fromNo")));
		return l;
	}

	/** What SelectCustomerActivity answers for a seeded customer. */
	private Intent customer(String id) {
		// Reads the name, linkman, phone and address from the seeded row, so the screen gets the
		// same values a real pick would give.
		JSONObject c = server.table("customer").get(id);
		// The name goes out twice, as customerName and replacementName, so the same intent can
		// answer the exchange screen's replacement-customer picker.
		return new Intent().putExtra("customerId", id).putExtra("customerName", c.getString("customerName")).putExtra("replacementName", c.getString("customerName"))
				.putExtra("linkman", c.getString("linkman")).putExtra("phone", c.getString("telNo")).putExtra("address", c.getString("address"))
				.putExtra("areaName", c.getString("areaName"));
	}

	/** What AddProductActivity answers: one chosen goods line. */
	private static Intent goods(String id, String name, int qty, int price) {
		// The line refers to goods both through its Goods object and through partRecId, which is
		// what storedLines later reads back.
		SalesOrderPart p = new SalesOrderPart();
		Goods g = new Goods();
		g.setId(id);
		g.setPartName(name);
		p.setGoods(g);
		p.setPartRecId(id);
		p.setQtyPlan(new BigDecimal(qty));
		p.setUnitPrice(new BigDecimal(price));
		// Wrapped in an ArrayList because the extra is read back as a Serializable list of lines.
		return new Intent().putExtra("salesOrderParts", new ArrayList<>(Arrays.asList(p)));
	}

	/** Two more lines on SO0001: goods pack GP01 (G001 and two G003 for 900), stored as an order made with the pack stores them. */
	private void packOnSO0001() {
		// Each row gives the new line id, the seeded line it copies, the pack detail id, the
		// quantity and the unit price; the pack's 900 sits on the first line and the two G003 cost
		// 0, so SO0001 grows by 900.
		String[][] lines = {{"SOP1001", "SOP0001", "GPD01", "1", "900"}, {"SOP1002", "SOP0005", "GPD02", "2", "0"}};
		for (String[] l : lines) {
			// Cloned, so the copy keeps the goods and other fields of the seeded line while the
			// original stays unchanged.
			JSONObject line = server.table("salesOrderPart").get(l[1]).clone();
			line.put("id", l[0]);
			line.put("orderNo", "SO0001");
			line.put("goodsPackId", "GP01");
			line.put("goodsPackName", "燃气灶清洁套餐");
			line.put("goodsPackQty", 1);
			line.put("packDetailId", l[2]);
			line.put("qtyPlan", Integer.parseInt(l[3]));
			line.put("unitPrice", Integer.parseInt(l[4]));
			server.put("salesOrderPart", line, null, false);
		}
	}

	@Test
	public void returnForACustomerWithGoodsReasonAndPhotoIsStoredAndListed() throws Exception {
		// A three-byte file the server accepts, unlike the empty file in the refused-upload test.
		File photo = RuntimeEnvironment.getTempDirectory().create("photos").resolve("back.jpg").toFile();
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		SalesReturnActivity a = open(SalesReturnActivity.class, new Intent());
		a.findViewById(R.id.next_btn).performClick();
		// With nothing chosen, the customer is the first thing checked.
		assertEquals(a.getString(R.string.customer_name_empty), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.customer_name_et).performClick();
		reply(a, SelectCustomerActivity.class, 1, customer("C001"));
		a.findViewById(R.id.warehouse_et).performClick();
		reply(a, WarehouseActivity.class, 10, new Intent().putExtra("warehouseId", "W01").putExtra("warehouseName", "中心仓"));
		a.findViewById(R.id.next_btn).performClick();
		assertEquals(a.getString(R.string.please_select_goods), ShadowToast.getTextOfLatestToast());
		// With customer and warehouse set but no goods, the next screen must not open.
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.addgoods_rl).performClick();
		// The add-goods picker is told the customer and that this is a refund.
		Intent add = reply(a, AddProductActivity.class, 100, goods("G001", "台式燃气灶", 2, 699));
		assertEquals("C001", add.getStringExtra("customerId"));
		assertTrue(add.getBooleanExtra("isRefund", false));
		// One line of 2 at 699 gives 2 × 699 = 1398.
		assertEquals("1398.0", text(a, R.id.sumprice_tv));
		a.findViewById(R.id.next_btn).performClick();
		answer(a, SalesReturnSubmitActivity.class, s -> {
			// The customer's contact is the receiver; his landline is changed to a mobile number.
			assertEquals("陈先生", text(s, R.id.receipt_contact_tv));
			s.findViewById(R.id.receipt_info_ll).performClick();
			reply(s, AddressActivty.class, 1, new Intent().putExtra("receiptName", "陈先生").putExtra("receiptPhone", "13900000001")
					.putExtra("receiptAddress", "广东省,广州市,海珠区,三号路3号"));
			// The market field ends up as the refund's remark, checked below.
			type(s, R.id.market_et, "外观破损");
			type(s, R.id.amount_receivable_et, "1398");
			GridView grid = s.findViewById(R.id.allPic);
			// Position 0 of the photo grid is the first photo slot; tapping its picture opens the
			// photo picker.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_iv).performClick();
			reply(s, SelectPhotoItemActivity.class, 0, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
			s.findViewById(R.id.right).performClick();
		});

		// TH0003 follows the seeded TH0001 and TH0002.
		JSONObject th = server.table("salesRefund").get("TH0003");
		assertEquals("C001", th.getString("buyerId"));
		assertEquals("W01", th.getString("warehouseId"));
		assertEquals("外观破损", th.getString("remark"));
		assertEquals("13900000001", th.getString("receiverPhone"));
		// Status 15 is the one the credit test counts as awaiting audit.
		assertEquals("15", th.getString("statusId"));
		assertEquals(1398, th.getIntValue("priceSum"));
		assertEquals(1398, th.getIntValue("advanceReceiveValue"));
		// The stored path holds the tenant "demo" that logIn saved encrypted, and ends with the
		// file's own name.
		assertTrue(th.getString("photo1").startsWith("/upload/demo/") && th.getString("photo1").endsWith("/back.jpg"));
		assertNotNull(server.first("upload", "fileKey", "back.jpg"));
		assertEquals(Arrays.asList("G001:2"), storedLines("salesRefundPart", "TH0003"));
		assertTrue(a.isFinishing());
		// Finishing the submit opens the refund list, which shows the new refund first.
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(SalesRefundQueryActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(Arrays.asList("TH0003", "TH0001", "TH0002"), rows(open(SalesRefundQueryActivity.class, list)));
	}

	@Test
	public void returnOfAnOrderTakesItsLinesAndPointsBackToThem() throws Exception {
		SalesReturnActivity a = open(SalesReturnActivity.class, new Intent());
		a.findViewById(R.id.salesOrder_et).performClick();
		// Code 300 with the chosen order fills the customer, warehouse and lines from SO0001.
		Intent choose = reply(a, OrderInquiryActivity.class, 300, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		assertTrue(choose.getBooleanExtra("isChoose", false));
		assertEquals("广州好家电器店", text(a, R.id.customer_name_et));
		assertEquals("中心仓", text(a, R.id.warehouse_et));
		// SO0001 has two lines: G001 × 2 at 699 and G002 × 1 at 1299, giving 1398 + 1299 = 2697.
		assertEquals(2, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("2697.0", text(a, R.id.sumprice_tv));
		// Lines come only from the order, so adding goods is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.addgoods_rl).getVisibility());
		a.findViewById(R.id.next_btn).performClick();
		answer(a, SalesReturnSubmitActivity.class, s -> s.findViewById(R.id.right).performClick());

		JSONObject th = server.table("salesRefund").get("TH0003");
		assertEquals("SO0001", th.getString("relNo"));
		assertEquals("陈先生", th.getString("receiverName"));
		assertEquals(2697, th.getIntValue("priceSum"));
		// Each returned line keeps the id of the order line it came from as fromNo.
		assertEquals(Arrays.asList("G001:2:SOP0001", "G002:1:SOP0002"), storedLines("salesRefundPart", "TH0003"));

		// the order's lines now count what was returned, so a second return of it offers nothing
		SalesReturnActivity again = open(SalesReturnActivity.class, new Intent());
		again.findViewById(R.id.salesOrder_et).performClick();
		reply(again, OrderInquiryActivity.class, 300, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		// Both lines were fully returned, so the order now offers a quantity of 0 and a total of
		// 0.0.
		assertEquals("0.0", text(again, R.id.sumprice_tv));
	}

	@Test
	public void aRefusedPhotoUploadStopsAndThePhotoDeletedThenIsNotSentWithTheReturn() throws Exception {
		File photo = RuntimeEnvironment.getTempDirectory().create("photos").resolve("back.jpg").toFile();
		// an empty file, which the server refuses
		Files.write(photo.toPath(), new byte[0]);
		SalesReturnActivity a = open(SalesReturnActivity.class, new Intent());
		a.findViewById(R.id.salesOrder_et).performClick();
		reply(a, OrderInquiryActivity.class, 300, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		a.findViewById(R.id.next_btn).performClick();
		answer(a, SalesReturnSubmitActivity.class, s -> {
			GridView grid = s.findViewById(R.id.allPic);
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_iv).performClick();
			reply(s, SelectPhotoItemActivity.class, 0, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
			s.findViewById(R.id.right).performClick();
			StandIn.settle();
			assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
			// The refused upload leaves the table with a single row.
			assertEquals(1, server.table("upload").size());
			// A failed upload keeps the submit screen open so the user can retry.
			assertFalse(s.isFinishing());

			// Removes the refused photo from slot 0 after the confirm dialog's positive button.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_iv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
			// Clears the last-tap time again, as in logIn, so the second tap on the submit button
			// is not ignored.
			ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
			s.findViewById(R.id.right).performClick();
		});
		// Still one row: the second submit sends no upload.
		assertEquals(1, server.table("upload").size());
		assertNull(server.table("salesRefund").get("TH0003").getString("photo1"));
	}

	@Test
	public void editingAReturnedPackLineOpensThePackEditorAndItsDeleteRemovesThePack() throws Exception {
		packOnSO0001();
		SalesReturnActivity a = open(SalesReturnActivity.class, new Intent());
		a.findViewById(R.id.salesOrder_et).performClick();
		reply(a, OrderInquiryActivity.class, 300, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		ListView list = a.findViewById(R.id.list);
		// SO0001's two lines plus the two pack lines added by packOnSO0001.
		assertEquals(4, list.getAdapter().getCount());
		// 2697 + 900 × 1 + 0 × 2 = 3597.
		assertEquals("3597.0", text(a, R.id.sumprice_tv));
		// Row 2 is the first pack line; tapping it opens the pack editor rather than the
		// single-line editor.
		list.getAdapter().getView(2, null, list).findViewById(R.id.rl).performClick();
		answer(a, UpdateGoodsPackActivity.class, pack -> {
			// The editor receives both lines of pack GP01, not just the one tapped.
			assertEquals(2, ((ArrayList<?>) pack.getIntent().getSerializableExtra("salesOrderParts")).size());
			pack.findViewById(R.id.delete_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		});
		// Deleting the pack removes both of its lines, leaving the two plain lines and 2697.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2697.0", text(a, R.id.sumprice_tv));
	}

	@Test
	public void exchangeGivesBackTheChosenLinesOfAnOrderAndTakesNewGoods() throws Exception {
		SalesExchangeActivity a = open(SalesExchangeActivity.class, new Intent());
		a.findViewById(R.id.next_btn).performClick();
		// An exchange needs an order before anything else.
		assertEquals("请选择销售订单", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.salesOrder_et).performClick();
		reply(a, OrderInquiryActivity.class, 300, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		ListView back = a.findViewById(R.id.return_list);
		// The give-back list starts with all of SO0001's lines.
		assertEquals(2, back.getAdapter().getCount());
		a.findViewById(R.id.replacement_name_et).performClick();
		// The replacement customer is the one who receives the new goods.
		reply(a, SelectCustomerActivity.class, 1, customer("C002"));
		assertEquals("佛山美居商行", text(a, R.id.replacement_name_et));

		// The first line (G001) is not given back: its quantity is set to 0 in UpdateGoodsActivity.
		back.performItemClick(null, 0, 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(UpdateGoodsActivity.class.getName(), edit.getComponent().getClassName());
		SalesOrderPart line = (SalesOrderPart) edit.getSerializableExtra("salesOrderPart");
		line.setQtyPlan(BigDecimal.ZERO);
		// An update result with quantity 0 keeps G001 out of what is given back.
		shadowOf(a).receiveResult(edit, 100, new Intent().putExtra("salesOrderPart", line).putExtra("type", "update"));
		// Only G002 is given back: 1 × 1299.
		assertEquals(a.getString(R.string.total_money) + 1299.0, text(a, R.id.return_sumprice_tv));

		a.findViewById(R.id.addgoods_rl).performClick();
		Intent add = reply(a, AddProductActivity.class, 100, goods("G003", "灶具清洁剂", 4, 32));
		// The new goods are picked from the order's warehouse W01.
		assertEquals("W01", add.getStringExtra("warehouseId"));
		a.findViewById(R.id.next_btn).performClick();
		answer(a, SalesExchangeSubmitActivity.class, s -> {
			type(s, R.id.market_et, "换新款");
			s.findViewById(R.id.right).performClick();
		});
		// A successful submit finishes the exchange screen.
		assertTrue(a.isFinishing());

		JSONObject th = server.table("salesRefund").get("TH0003");
		assertEquals("SO0001", th.getString("relNo"));
		// The return stays with the order's customer C001.
		assertEquals("C001", th.getString("buyerId"));
		assertEquals(1299, th.getIntValue("priceSum"));
		assertEquals(Arrays.asList("G002:1:SOP0002"), storedLines("salesRefundPart", "TH0003"));
		// The new goods become the new order SO0005, linked to SO0001 through relNo.
		JSONObject so = server.table("salesOrder").get("SO0005");
		assertEquals("SO0001", so.getString("relNo"));
		// The new order goes to the replacement customer C002.
		assertEquals("C002", so.getString("buyerId"));
		assertEquals("W01", so.getString("warehouseId"));
		assertEquals("换新款", so.getString("remark"));
		assertEquals("15", so.getString("statusId"));
		// 4 × 32 = 128.
		assertEquals(128, so.getIntValue("priceSum"));
		// G001, whose quantity was set to 0, is stored on neither document.
		assertEquals(Arrays.asList("G003:4"), storedLines("salesOrderPart", "SO0005"));
	}

	@Test
	public void editingAPackLineGivenBackInAnExchangeOpensThePackEditorAndItsDeleteRemovesThePack() throws Exception {
		packOnSO0001();
		SalesExchangeActivity a = open(SalesExchangeActivity.class, new Intent());
		a.findViewById(R.id.salesOrder_et).performClick();
		reply(a, OrderInquiryActivity.class, 300, new Intent().putExtra("salesOrder", stored("salesOrder", "SO0001")));
		ListView back = a.findViewById(R.id.return_list);
		// The two order lines plus the two pack lines, as in the return test.
		assertEquals(4, back.getAdapter().getCount());
		back.getAdapter().getView(2, null, back).findViewById(R.id.rl).performClick();
		answer(a, UpdateGoodsPackActivity.class, pack -> {
			assertEquals(2, ((ArrayList<?>) pack.getIntent().getSerializableExtra("salesOrderParts")).size());
			pack.findViewById(R.id.delete_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		});
		assertEquals(2, back.getAdapter().getCount());
		// After the pack's removal the give-back total is the order's 2697 again.
		assertEquals(a.getString(R.string.total_money) + 2697.0, text(a, R.id.return_sumprice_tv));
	}

	@Test
	public void ledgerListsTheOrderLinesByCustomerDateOrgAndSalesmanAndOpensOneFlow() throws Exception {
		SalesLedgerActivity a = open(SalesLedgerActivity.class, new Intent());
		// One row per order line, so SO0003 and SO0001, each with two lines, appear twice.
		assertEquals(Arrays.asList("SO0003", "SO0003", "SO0004", "SO0001", "SO0001", "SO0002"), rows(a));
		type(a, R.id.filter_cet, "好家");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		// Filtering by part of a customer name keeps only that customer's orders.
		assertEquals(Arrays.asList("SO0003", "SO0003", "SO0001", "SO0001"), rows(a));
		// The filter is cleared so the query screen's conditions apply alone.
		type(a, R.id.filter_cet, "");
		StandIn.settle();

		a.findViewById(R.id.right).performClick();
		answer(a, SalesLedgerQueryActivity.class, q -> {
			type(q, R.id.startdate, "2024-05-01");
			type(q, R.id.enddate, "2024-05-31");
			q.findViewById(R.id.orgName_et).performClick();
			reply(q, OrgActivity.class, 0, new Intent().putExtra("orgId", "O01").putExtra("orgName", "演示商贸有限公司"));
			q.findViewById(R.id.emp_et).performClick();
			reply(q, EmpListActivity.class, 0, new Intent().putExtra("empId", "lisi").putExtra("empName", "李四"));
			q.findViewById(R.id.right).performClick();
		});
		// Only SO0002 matches the chosen period, org and salesman.
		assertEquals(Arrays.asList("SO0002"), rows(a));

		((ListView) a.findViewById(R.id.order_lv)).performItemClick(null, 1, 0);
		Intent flow = shadowOf(a).getNextStartedActivity();
		assertEquals(LedgerDetailActivity.class.getName(), flow.getComponent().getClassName());
		LedgerDetailActivity d = open(LedgerDetailActivity.class, flow);
		assertEquals("SO0002", text(d, R.id.title));
		assertEquals("佛山美居商行", text(d, R.id.custom_name_tv));
		assertEquals("台式燃气灶", text(d, R.id.product_name_tv));
		// One unit at 899 gives 899.00 for both the total and the price with tax.
		assertEquals("899.00", text(d, R.id.total_price));
		assertEquals("899.00", text(d, R.id.tax_price));
	}

	@Test
	public void ledgerOffersTheNextPageOfTenFlowsAndLoadsIt() throws Exception {
		// Six copies of line SOP0003, with ids SOP1001 to SOP1006, raise the ledger from six lines
		// to twelve.
		for (int i = 1; i <= 6; i++) {
			JSONObject line = server.table("salesOrderPart").get("SOP0003").clone();
			line.put("id", "SOP1" + String.format("%03d", i));
			server.put("salesOrderPart", line, null, false);
		}
		SalesLedgerActivity a = open(SalesLedgerActivity.class, new Intent());
		// The first page holds ten rows.
		assertEquals(10, rows(a).size());
		// The footer shows because more rows remain.
		assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
		a.findViewById(R.id.xlistview_footer_content).performClick();
		StandIn.settle();
		// The next page adds the last 2 rows: 10 + 2 = 12.
		assertEquals(12, rows(a).size());
		// Hidden once every row has loaded.
		assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void creditShowsTheLimitsAndTheAmountUsedByOrdersRefundsAndReceipts() throws Exception {
		CustomerAmountActivity a = open(CustomerAmountActivity.class, new Intent().putExtra("customerId", "C001").putExtra("customerName", "广州好家电器店"));
		assertEquals("广州好家电器店", text(a, R.id.customer_tv));
		// The current period shown next to the limits.
		assertEquals("2024-06-01到2024-06-30", text(a, R.id.currentAccountDate_tv));
		assertEquals("10000.00", text(a, R.id.fixedAmount_tv));
		assertEquals("2000.00", text(a, R.id.tempAmount_tv));
		// Before the period: the audited SO0001 (2697) less the audited receipt SK0001 (1500); in transit: SO0003 (15 待审核).
		assertEquals("1197.00", text(a, R.id.previousBalance_tv));
		// Nothing is counted inside the current period.
		assertEquals("0.00", text(a, R.id.currentAmount_tv));
		assertEquals("1040.00", text(a, R.id.orderDemandAmount_tv));
		// 1197 from before the period, plus 0 in the period, plus 1040 in transit, is 2237.
		assertEquals("2237.00", text(a, R.id.amount_tv));
	}
}
