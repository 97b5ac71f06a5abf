/*
 * Walks the approval workflow and the customer screens against an ErpServer, reading outcomes from
 * views, from result codes and from the server's tables. start sends every intent through a Parcel
 * first, so extras must survive serialization as they do between activities, then waits with
 * StandIn.settle. task builds the extras that a pending task passes to its detail screen, positive
 * fills and confirms the latest dialog's text box, and steps renders a document's approval history
 * as "level/approved/remark" strings so whole histories can be compared. tasks and pending rebuild
 * list screens for an employee or a search term, and tearDown settles pending work before stopping
 * the server.
 */
package com.valtario.office.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.ApproveFlow;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.easysales.R;
import com.valtario.finance.ui.CostDetailActivity;
import com.valtario.finance.ui.FinanceReceiveActivity;
import com.valtario.personnel.ui.EntryRecordDetailActivity;
import com.valtario.personnel.ui.LeaveRecordDetailActivity;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.ui.InventoryPartListActivity;
import com.valtario.scm.ui.OrderInquiryActivity;
import com.valtario.scm.ui.OrderTimelineActivity;
import com.valtario.scm.ui.OtherShipDetailActivity;
import com.valtario.scm.ui.PurchaseOrderDetailActivity;
import com.valtario.scm.ui.RefundDetailActivity;
import com.valtario.scm.ui.SalesRefundQueryActivity;
import com.valtario.scm.ui.TransferDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.ErpServer;

/** Approval tasks and their documents (sales order, purchase order, stocktaking), and customers with their receipts, orders and refunds. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalCustomerTest {
	private ErpServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// The default employee; tasks overwrites it for the screen it builds.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", "zhangsan").commit();
	}

	@After
	public void tearDown() throws Exception {
		// Settling first lets calls still in flight finish before the server they talk to is
		// stopped.
		StandIn.settle();
		server.stop();
	}

	/** The intent as the system hands it on: a copy, extras included. */
	private static Intent parcelled(Intent in) {
		// Writing then rewinding to position 0 is required, or createFromParcel would read from
		// the end. Serializable extras are serialized on the way, so a screen never holds the
		// test's own objects.
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// Returns the parcel to its pool once the copy has been read.
		p.recycle();
		return copy;
	}

	private static <T extends Activity> T start(Class<T> type, Intent in) throws InterruptedException {
		T a = Robolectric.buildActivity(type, parcelled(in)).setup().get();
		StandIn.settle();
		return a;
	}

	/** The intent a pending task's row gives its detail screen. */
	private static Intent task() {
		// Both extras mark the detail screen as opened from a pending task; several screens below
		// show approval actions only with them.
		return new Intent().putExtra("from_activity", "ApprovalTaskListActivity").putExtra("ApprovalTaskListActivity", 1);
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static void click(ListView list, int position) throws InterruptedException {
		// Taking the row view from the adapter as given, header included, keeps position in step
		// with performItemClick.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		StandIn.settle();
	}

	private static void positive(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et)).setText(text);
		d.findViewById(R.id.prompt_positive).performClick();
	}

	private String tasks(String empId) throws InterruptedException {
		// The employee is switched before the screen is built, so the row reflects that employee's
		// waiting documents.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", empId).commit();
		ListView list = start(ApprovalTaskListActivity.class, new Intent()).findViewById(R.id.listview);
		// Position 1 is the first task kind, and its item is a String label.
		return (String) list.getAdapter().getItem(1);
	}

	private List<String> steps(String billNo) {
		// Scans every flow detail row for the bill number, in the table's iteration order.
		return server.table("approveFlowDetail").values().stream().filter(s -> billNo.equals(s.getString("billNo")))
				.map(s -> s.getString("levelName") + "/" + s.getString("isApproved") + "/" + s.getString("remark")).collect(Collectors.toList());
	}

	private ApprovalListActivity pending(String query) throws InterruptedException {
		// Opens the pending list for task type "1", then runs the search with the given text; an
		// empty query lists every waiting document.
		ApprovalListActivity a = start(ApprovalListActivity.class, new Intent().putExtra("approvalTaskTypeId", "1").putExtra("title", "待办任务9"));
		((EditText) a.findViewById(R.id.filter_cet)).setText(query);
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		return a;
	}

	@Test
	public void taskListCountsTheUsersWaitingDocumentsAndOpensTheirKind() throws Exception {
		String[] kinds = app.getResources().getStringArray(R.array.work_task);
		// An employee with nothing waiting sees the bare kind name; the default employee's row
		// carries ";9" for nine waiting documents.
		assertEquals(kinds[1], tasks("lisi"));
		assertEquals(kinds[1] + ";9", tasks("zhangsan"));
		ApprovalTaskListActivity a = Robolectric.buildActivity(ApprovalTaskListActivity.class).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ApprovalListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("approvalTaskTypeId"));
		// The title passed on is the kind name followed directly by the count, with no separator.
		assertEquals(kinds[1] + "9", next.getStringExtra("title"));
	}

	@Test
	public void pendingListSearchesAndOpensEachKindsDetailScreen() throws Exception {
		ApprovalListActivity a = pending("");
		ListView list = a.findViewById(R.id.order_lv);
		// Nine waiting documents, one for each bill type mapped below.
		assertEquals(9, rows(list).getCount());
		Map<String, Class<?>> screens = new HashMap<>();
		screens.put("SO", ApprovalDetailActivity.class);
		screens.put("TH", RefundDetailActivity.class);
		screens.put("PO", PurchaseOrderDetailActivity.class);
		screens.put("TO", TransferDetailActivity.class);
		screens.put("CK", OtherShipDetailActivity.class);
		screens.put("IV", InventoryPartListActivity.class);
		screens.put("BX", CostDetailActivity.class);
		screens.put("EQ", EntryRecordDetailActivity.class);
		screens.put("LQ", LeaveRecordDetailActivity.class);
		// Positions start at 1 because list's adapter still includes the header at position 0.
		for (int i = 1; i <= 9; i++) {
			ApproveFlow row = (ApproveFlow) list.getAdapter().getItem(i);
			click(list, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			// remove lets each type match once; a second row of the same type would get null and
			// fail. The bill number is the failure message.
			assertEquals(row.getBillNo(), screens.remove(row.getBillTypeId()).getName(), next.getComponent().getClassName());
			if ("IV".equals(row.getBillTypeId())) {
				// Stocktaking opens its line list with just the inventory id, not the task extras.
				assertEquals("PD0002", next.getStringExtra("inventoryId"));
				continue;
			}
			assertEquals("ApprovalTaskListActivity", next.getStringExtra("from_activity"));
			assertEquals(1, next.getIntExtra("ApprovalTaskListActivity", -1));
			assertEquals(row.getBillNo(), next.getStringExtra("approvalId"));
		}
		// Every mapped screen was reached exactly once.
		assertTrue(screens.isEmpty());

		// Searching by bill number narrows the list to one purchase order, passed on whole with
		// isApproval set.
		a = pending("CG0002");
		list = a.findViewById(R.id.order_lv);
		assertEquals(1, rows(list).getCount());
		click(list, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("CG0002", ((PurchaseOrder) next.getSerializableExtra("purchaseOrder")).getId());
		assertTrue(next.getBooleanExtra("isApproval", false));

		a = pending("没有这张单");
		assertEquals(0, rows((ListView) a.findViewById(R.id.order_lv)).getCount());
		// With no match the list is empty and the info view is shown instead.
		assertEquals(View.VISIBLE, a.findViewById(R.id.info).getVisibility());
	}

	@Test
	public void approvingASalesOrderStoresItsStatusAndStepAndTheListsShowTheRest() throws Exception {
		ApprovalListActivity a = pending("SO0003");
		click((ListView) a.findViewById(R.id.order_lv), 1);
		// Started for a result, so the list can learn when the approval is done.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("SO0003", ((SalesOrder) next.getSerializableExtra("salesOrder")).getId());
		ApprovalDetailActivity d = start(ApprovalDetailActivity.class, next);
		assertEquals("SO0003", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals(2, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());
		// The right button shows the approval panel ll.
		d.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll).getVisibility());
		d.findViewById(R.id.audit_tv).performClick();
		// Approving with a blank remark still records the agree text as the step's remark.
		positive("");
		StandIn.settle();
		assertEquals("20", server.table("salesOrder").get("SO0003").getString("statusId"));
		// The history now holds the submit step and the approval step.
		assertEquals(Arrays.asList("提交/1/", "审批/1/" + app.getString(R.string.agree)), steps("SO0003"));
		assertTrue(d.isFinishing());
		assertEquals(107, shadowOf(d).getResultCode());

		// Returning 107 makes the list reload; SO0003 drops out and the task count goes from 9 to
		// 8.
		shadowOf(a).receiveResult(next, 107, null);
		StandIn.settle();
		ListView list = a.findViewById(R.id.order_lv);
		assertEquals(8, rows(list).getCount());
		for (int i = 0; i < 8; i++)
			assertFalse("SO0003".equals(((ApproveFlow) rows(list).getItem(i)).getBillNo()));
		assertTrue(tasks("zhangsan").endsWith(";8"));
	}

	@Test
	public void rejectingASalesOrderNeedsAReasonAndKeepsIt() throws Exception {
		SalesOrder order = JSON.parseObject(server.table("salesOrder").get("SO0003").toJSONString(), SalesOrder.class);
		ApprovalDetailActivity d = start(ApprovalDetailActivity.class, task().putExtra("salesOrder", order).putExtra("approvalId", "SO0003"));
		d.findViewById(R.id.right).performClick();
		d.findViewById(R.id.reject_tv).performClick();
		// A reason of only a space is refused with the reason toast, and the status stays as
		// seeded.
		positive(" ");
		StandIn.settle();
		assertEquals(app.getString(R.string.reject_reason), ShadowToast.getTextOfLatestToast());
		assertEquals("15", server.table("salesOrder").get("SO0003").getString("statusId"));
		// Fills the latest dialog again with a real reason, which is then accepted.
		positive("价格不对");
		StandIn.settle();
		JSONObject stored = server.table("salesOrder").get("SO0003");
		assertEquals("12", stored.getString("statusId"));
		assertEquals("价格不对", stored.getString("rejectReason"));
		assertEquals(Arrays.asList("提交/1/", "审批/0/价格不对"), steps("SO0003"));
		assertEquals(107, shadowOf(d).getResultCode());
	}

	@Test
	public void purchaseOrderUnderApprovalIsPassedOnThenRejectedAndShowsTheReason() throws Exception {
		PurchaseOrder po = JSON.parseObject(server.table("purchaseOrder").get("CG0002").toJSONString(), PurchaseOrder.class);
		Intent in = task().putExtra("purchaseOrder", po).putExtra("isApproval", true).putExtra("approvalId", "CG0002");
		PurchaseOrderDetailActivity d = start(PurchaseOrderDetailActivity.class, in);
		assertEquals(2, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());
		// The total is shown after its label with one decimal place.
		assertEquals(app.getString(R.string.total_money) + "5150.0", ((TextView) d.findViewById(R.id.sumprice_tv)).getText().toString());
		d.findViewById(R.id.right).performClick();
		// Transfer first opens the employee list for a result, then asks for a message in a
		// dialog.
		d.findViewById(R.id.trans_tv).performClick();
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(EmpListActivity.class.getName(), pick.getComponent().getClassName());
		// Answers the picker as the employee list would, with the chosen id and name.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("empRecId", "lisi").putExtra("empName", "李四"));
		positive("请李四审批");
		StandIn.settle();
		// The chosen employee is stored as the order's approver.
		assertEquals("lisi", server.table("purchaseOrder").get("CG0002").getString("approveEmp"));
		assertEquals(107, shadowOf(d).getResultCode());

		// Reopens with the same intent, so the screen gets the order as read before the transfer.
		d = start(PurchaseOrderDetailActivity.class, in);
		d.findViewById(R.id.right).performClick();
		d.findViewById(R.id.reject_tv).performClick();
		positive("价格偏高");
		StandIn.settle();
		JSONObject stored = server.table("purchaseOrder").get("CG0002");
		assertEquals("12", stored.getString("statusId"));
		// The transfer step's remark combines the chosen name and the message.
		assertEquals(Arrays.asList("提交/1/", "转交/1/转交给李四：请李四审批", "审批/0/价格偏高"), steps("CG0002"));

		// Reloaded from the server so that the stored reject reason is shown.
		d = start(PurchaseOrderDetailActivity.class, new Intent().putExtra("purchaseOrder", JSON.parseObject(stored.toJSONString(), PurchaseOrder.class)));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rejectReason_rl).getVisibility());
		assertEquals("价格偏高", ((TextView) d.findViewById(R.id.rejectReason_tv)).getText().toString());
	}

	@Test
	public void purchaseOrderIsAuditedFromItsBottomMenu() throws Exception {
		PurchaseOrder po = JSON.parseObject(server.table("purchaseOrder").get("CG0002").toJSONString(), PurchaseOrder.class);
		// Without the task extras the screen offers the audit in its bottom menu.
		PurchaseOrderDetailActivity d = start(PurchaseOrderDetailActivity.class, new Intent().putExtra("purchaseOrder", po));
		d.findViewById(R.id.bottom_audit_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertEquals("20", server.table("purchaseOrder").get("CG0002").getString("statusId"));
		assertEquals(1, shadowOf(d).getResultCode());
		d = start(PurchaseOrderDetailActivity.class, new Intent().putExtra("purchaseOrder", JSON.parseObject(server.table("purchaseOrder").get("CG0002").toJSONString(), PurchaseOrder.class)));
		// Once audited, the bottom menu offers cancel audit and hides audit.
		assertEquals(View.VISIBLE, d.findViewById(R.id.cancel_audit_tv).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.bottom_audit_tv).getVisibility());
	}

	@Test
	public void stocktakingLinesAndItsApprovalPanel() throws Exception {
		// An empty statusId and no task extras leave the right button hidden.
		InventoryPartListActivity a = start(InventoryPartListActivity.class, new Intent().putExtra("inventoryId", "PD0002").putExtra("statusId", ""));
		ListView list = a.findViewById(R.id.listview);
		assertEquals(2, rows(list).getCount());
		View row = rows(list).getView(1, null, list);
		// Quantities are shown with two decimal places.
		assertEquals("3.00", ((TextView) row.findViewById(R.id.num)).getText().toString());
		assertEquals("破损一瓶", ((TextView) row.findViewById(R.id.remark)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.right).getVisibility());

		// With the task extras, the right button toggles the approval panel: the first click shows
		// it, the second hides it, and neither starts a screen.
		a = start(InventoryPartListActivity.class, task().putExtra("inventoryId", "PD0002"));
		a.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
		a.findViewById(R.id.right).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		// right1 opens the document's timeline, keyed by the stocktaking id.
		a.findViewById(R.id.right1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderTimelineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("PD0002", next.getStringExtra("id"));
		StandIn.settle();
		// Read only after settle, so any request the screen started has finished.
		assertEquals("20", server.table("stockInventory").get("PD0002").getString("statusId"));
	}

	@Test
	public void customerListSearchesAndTheDetailOpensReceiptsOrdersAndRefunds() throws Exception {
		// Grants the three CustomerListActivity entries that make the detail's receipt, order and
		// refund rows visible; they are removed again further down.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putStringSet("authResource", new HashSet<>(Arrays.asList(
				"CustomerListActivity:salesOrder", "CustomerListActivity:financeReceive", "CustomerListActivity:salesReturn"))).commit();
		CustomerListActivity a = start(CustomerListActivity.class, new Intent());
		ListView list = a.findViewById(R.id.listview);
		// The list loads asynchronously and its adapter stays null until then; this polls for up
		// to 300 rounds of 10 ms, idling the main looper each time.
		for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.filter_edit)).setText("美居");
		assertEquals(1, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.filter_edit)).setText("c002");
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C002", next.getStringExtra("customerId"));
		// A fresh list screen is expected to show both customers right after setup, with no wait
		// and no filter.
		ListView stored = Robolectric.buildActivity(CustomerListActivity.class).setup().get().findViewById(R.id.listview);
		assertEquals(2, stored.getAdapter().getCount());

		CustomerDetailActivity d = start(CustomerDetailActivity.class, next);
		assertEquals("佛山美居商行", ((TextView) d.findViewById(R.id.customerName)).getText().toString());
		// The account row is hidden for this customer.
		assertEquals(View.GONE, d.findViewById(R.id.account_rl).getVisibility());
		Map<Integer, Class<?>> opens = new HashMap<>();
		opens.put(R.id.financeReceive_rl, FinanceReceiveActivity.class);
		opens.put(R.id.salesOrder_rl, OrderInquiryActivity.class);
		opens.put(R.id.salesReturn_rl, SalesRefundQueryActivity.class);
		// Each row is clicked in turn and must open its screen with the customer id.
		for (Map.Entry<Integer, Class<?>> e : opens.entrySet()) {
			d.findViewById(e.getKey()).performClick();
			Intent o = shadowOf(d).getNextStartedActivity();
			assertEquals(e.getValue().getName(), o.getComponent().getClassName());
			assertEquals("C002", o.getStringExtra("customerId"));
		}

		// Without authResource, all three rows are hidden.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().remove("authResource").commit();
		d = start(CustomerDetailActivity.class, next);
		for (int id : opens.keySet())
			assertEquals(View.GONE, d.findViewById(id).getVisibility());
	}
}
