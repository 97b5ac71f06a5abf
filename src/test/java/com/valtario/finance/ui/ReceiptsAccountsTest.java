/*
 * Drives the finance screens under Robolectric against an ErpServer for each test, checking both
 * what the screens show and what the server's tables hold afterwards. Every screen is opened
 * through open, which checks the intent's target, runs setup and waits with StandIn.settle. rows
 * reads a list's records, while pick and pickNamed answer a screen's picker as a chooser screen
 * would. Search and filter screens are chained by passing their result intent back into the list
 * screen that started them. setUp signs in an employee and stores one authResource entry, and
 * tearDown stops the server that setUp started.
 */
package com.valtario.finance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.CustomerFinance;
import com.valtario.common.bean.VendorFinance;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.bean.FinanceReceive;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.SalesOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.ErpServer;

/**
 * Sales receipts (list, filter, new receipt, audit from the detail), every customer's balance and its filter, and
 * the overdue receivable and payable orders. Seed: receipts SK0001 (C001, 已审核 1500), SK0002 (C001, 新建), SK0003
 * (C002, 已审核 899); audited orders SO0001 (C001, 2697, owing 1197) and SO0002 (C002, 899, paid).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsAccountsTest {
	/**
	 * Robolectric's application context; setUp writes the sign-in preferences through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// The "passwordFile" preferences hold the employee id and the set of authResource entries;
		// commit is synchronous, so both are written before any activity is built.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", "zhangsan")
				.putStringSet("authResource", Collections.singleton("SalesReceiveActivity:audit")).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checking the intent's target first makes a wrong navigation fail here as an assertion, not
	 * later as a cast error. setup runs create, start and resume, and settle lets the first load
	 * finish before the caller reads views.
	 */
	private static <T extends Activity> T open(Intent in, Class<T> screen) throws Exception {
		assertEquals(screen.getName(), in.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, in).setup().get();
		StandIn.settle();
		return a;
	}

	/** The rows of a list screen, without the list view's header and footer. */
	private static List<Object> rows(Activity a, int list) {
		ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once a header or footer is added;
		// unwrapping makes index 0 the first record rather than the header.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i));
		return rows;
	}

	/** Hands a picker's choice back to the screen that tapped the field. */
	private static void pick(Activity a, int field, Intent choice) {
		// The click makes the screen start its picker. getNextStartedActivity pops that intent,
		// and receiveResult delivers choice with RESULT_OK, so no picker screen is ever built.
		a.findViewById(field).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, choice);
	}

	/** Picks a choice of the list that the screen handed to SelectActivity, by its name. */
	private static void pickNamed(Activity a, int field, String name) {
		a.findViewById(field).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		// The screen hands its options over as a serializable "list" extra of maps with "id" and
		// "name" keys, and the unchecked cast relies on that shape. The first map whose name
		// matches is answered with its own id.
		for (HashMap<String, String> m : (ArrayList<HashMap<String, String>>) picker.getSerializableExtra("list"))
			if (name.equals(m.get("name"))) {
				shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", m.get("id")).putExtra("name", name));
				return;
			}
		// An unmatched name fails the test and names the choice, rather than leaving the field
		// empty.
		throw new AssertionError("no choice " + name);
	}

	@Test
	public void receiptIsRecordedForACustomerAndAuditedFromItsDetail() throws Exception {
		SalesReceiveAddActivity add = open(new Intent(app, SalesReceiveAddActivity.class), SalesReceiveAddActivity.class);
		// Saving with no customer must show the customer-required toast and store nothing, so the
		// table still holds its three seeded receipts.
		add.findViewById(R.id.right).performClick();
		assertEquals(add.getString(R.string.contractcustomer_noNull), ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.table("financeReceive").size());

		pick(add, R.id.customer_et, new Intent().putExtra("customerId", "C002").putExtra("customerName", "佛山美居商行"));
		// Account and receive type are chosen by their displayed names; the assertions below then
		// check that the screen sent the matching ids.
		pickNamed(add, R.id.account_et, "现金");
		pickNamed(add, R.id.receive_type_et, "银行转账");
		((EditText) add.findViewById(R.id.actural_receive_et)).setText("300");
		add.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertTrue(add.isFinishing());
		// With SK0001 to SK0003 seeded, the new receipt is expected to be numbered SK0004.
		JSONObject stored = server.table("financeReceive").get("SK0004");
		assertEquals("C002", stored.getString("customerId"));
		assertEquals("ACC02", stored.getString("accountId"));
		assertEquals("FR20", stored.getString("receiveType"));
		// BigDecimal.compareTo ignores scale, so a stored 300.00 still equals 300, where equals
		// would fail.
		assertEquals(0, stored.getBigDecimal("factAmount").compareTo(new java.math.BigDecimal(300)));
		assertEquals("15", stored.getString("statusId"));

		SalesReceiveDetailActivity detail = open(new Intent(app, SalesReceiveDetailActivity.class)
				.putExtra("financeReceive", stored.toJavaObject(FinanceReceive.class)), SalesReceiveDetailActivity.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_tv).getVisibility());
		detail.findViewById(R.id.bottom_audit_tv).performClick();
		// Audit asks for confirmation first. Pressing the dialog's positive button sends the
		// request, and settle waits for the reply before the stored status is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertEquals("20", server.table("financeReceive").get("SK0004").getString("statusId"));
		assertEquals(1, shadowOf(detail).getResultCode());
	}

	@Test
	public void receiptEditedFromItsDetailKeepsItsReceiveDate() throws Exception {
		// SK0002 is the seeded receipt that is not yet audited, so its detail offers editing.
		SalesReceiveDetailActivity detail = open(new Intent(app, SalesReceiveDetailActivity.class)
				.putExtra("financeReceive", server.table("financeReceive").get("SK0002").toJavaObject(FinanceReceive.class)), SalesReceiveDetailActivity.class);
		detail.findViewById(R.id.edit_tv).performClick();
		SalesReceiveAddActivity edit = open(shadowOf(detail).getNextStartedActivity(), SalesReceiveAddActivity.class);
		((EditText) edit.findViewById(R.id.actural_receive_et)).setText("1200");
		edit.findViewById(R.id.right).performClick();
		StandIn.settle();
		JSONObject stored = server.table("financeReceive").get("SK0002");
		assertEquals(0, stored.getBigDecimal("factAmount").compareTo(new java.math.BigDecimal(1200)));
		// Passing the stored time as the message shows the actual value if the prefix check fails.
		assertTrue(stored.getString("tradeTime"), stored.getString("tradeTime").startsWith("2024-05-28"));
	}

	@Test
	public void receiptListIsFilteredOnTheSearchScreen() throws Exception {
		// With no filter, all three seeded receipts are listed.
		SalesReceiveActivity list = open(new Intent(app, SalesReceiveActivity.class), SalesReceiveActivity.class);
		assertEquals(3, rows(list, R.id.order_lv).size());

		list.findViewById(R.id.right).performClick();
		// Keeping the started intent lets the search result be delivered back to the list under
		// the same request.
		Intent started = shadowOf(list).getNextStartedActivity();
		SalesReceiveSearchActivity search = open(started, SalesReceiveSearchActivity.class);
		pickNamed(search, R.id.status_et, "已审核");
		pick(search, R.id.customer_et, new Intent().putExtra("customerId", "C001").putExtra("customerName", "广州好家电器店"));
		search.findViewById(R.id.right).performClick();
		assertTrue(search.isFinishing());
		// Hands the search screen's result code and intent to the list, as the system would when
		// the search screen finishes.
		shadowOf(list).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		StandIn.settle();
		List<Object> rows = rows(list, R.id.order_lv);
		// Only SK0001 is both audited and for C001: SK0002 is not audited and SK0003 belongs to
		// C002.
		assertEquals(1, rows.size());
		assertEquals("SK0001", ((FinanceReceive) rows.get(0)).getId());
	}

	@Test
	public void customerBalancesComeFromAuditedOrdersAndReceiptsAndAreFiltered() throws Exception {
		// Adds an approved reimbursement claim dated today and linked to SO0001, so it falls
		// inside the default range.
		server.put("costReimburse", JSON.parseObject("{\"statusId\":\"50\",\"relOrderNo\":\"SO0001\",\"amount\":100,\"orderDate\":\"" + Utils.getCurrentDate() + "\"}"), null, false);
		AccountReceivableActivity a = open(new Intent(app, AccountReceivableActivity.class), AccountReceivableActivity.class);
		List<Object> rows = rows(a, R.id.listview);
		// One row for each seeded customer.
		assertEquals(2, rows.size());
		CustomerFinance c001 = (CustomerFinance) rows.get(0);
		assertEquals("广州好家电器店", c001.getCustomerName());
		// before the default range (last week to today): 2697 ordered, 1500 received (SK0002 is not audited)
		// and an approved claim of 100 against SO0001 this week offsets it
		assertEquals(0, c001.getCostAmount().compareTo(new java.math.BigDecimal(100)));
		// Worked: 2697 ordered minus 1500 received leaves 1197 owing, and the 100 claim brings the
		// closing balance to 1097.
		assertEquals(0, c001.getCloseAmount().compareTo(new java.math.BigDecimal(1097)));
		// C002's 899 order is covered by the audited 899 receipt SK0003, so its closing balance is
		// zero.
		assertEquals(0, ((CustomerFinance) rows.get(1)).getCloseAmount().signum());

		a.findViewById(R.id.right).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		AccountQueryActivity q = open(started, AccountQueryActivity.class);
		pick(q, R.id.customer_et, new Intent().putExtra("customerId", "C002").putExtra("customerName", "佛山美居商行"));
		((EditText) q.findViewById(R.id.starttime_et)).setText("2024-05-01");
		q.findViewById(R.id.right).performClick();
		shadowOf(a).receiveResult(started, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		StandIn.settle();
		rows = rows(a, R.id.listview);
		// Filtering by C002 leaves only that customer's row.
		assertEquals(1, rows.size());
		CustomerFinance c002 = (CustomerFinance) rows.get(0);
		assertEquals(0, c002.getAddAmount().compareTo(new java.math.BigDecimal(899)));
		assertEquals(0, c002.getReceiveAmount().compareTo(new java.math.BigDecimal(899)));
	}

	@Test
	public void vendorBalancesCountPaymentsWithoutAnOrderAsAdvanceAndClaimsAsOffset() throws Exception {
		String today = Utils.getCurrentDate();
		// A payment to V001 with no order reference, dated today.
		server.put("financePayment", JSON.parseObject("{\"vendorId\":\"V001\",\"statusId\":\"20\",\"amount\":300,\"tradeTime\":\"" + today + "\"}"), null, false);
		server.put("costReimburse", JSON.parseObject("{\"statusId\":\"50\",\"relOrderNo\":\"CG0003\",\"amount\":50,\"orderDate\":\"" + today + "\"}"), null, false);
		AccountPayableActivity a = open(new Intent(app, AccountPayableActivity.class), AccountPayableActivity.class);
		VendorFinance v001 = (VendorFinance) rows(a, R.id.listview).get(0);
		// The same 300 is expected both as paid and as advance payment, because the payment has no
		// order; the claim against CG0003 shows up as the 50 cost amount.
		assertEquals(0, v001.getPayAmount().compareTo(new java.math.BigDecimal(300)));
		assertEquals(0, v001.getAdvancePayAmount().compareTo(new java.math.BigDecimal(300)));
		assertEquals(0, v001.getCostAmount().compareTo(new java.math.BigDecimal(50)));
	}

	@Test
	public void overdueOrdersStillOwedAreWarned() throws Exception {
		ReceivableWarningActivity r = open(new Intent(app, ReceivableWarningActivity.class), ReceivableWarningActivity.class);
		List<Object> orders = rows(r, R.id.order_lv);
		assertEquals(1, orders.size());
		// Only SO0001 still owes money; SO0002 is fully paid.
		assertEquals("SO0001", ((SalesOrder) orders.get(0)).getId());

		PayableWarningActivity p = open(new Intent(app, PayableWarningActivity.class), PayableWarningActivity.class);
		List<String> ids = new ArrayList<>();
		for (Object o : rows(p, R.id.order_lv))
			ids.add(((PurchaseOrder) o).getId());
		// List.of compares order as well as content, so CG0003 must come before CG0004.
		assertEquals(List.of("CG0003", "CG0004"), ids);
		assertFalse(ids.contains("CG0002"));
	}
}
