/*
 * Opens the detail screens of budgets, cost claims, entry and leave applications with the extras
 * their calling screens pass. It then submits, approves, rejects or transfers, and checks the
 * status and approval steps stored on the ErpServer. act opens the action panel with the right
 * button, taps an action and hands over to confirm. confirm fills and confirms the latest dialog,
 * then settles so the server has answered before status and lastStep read its tables. stored()
 * turns the current server row into a bean each time it is called, so a screen reopened after a
 * change sees the changed record.
 */
package com.valtario.finance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.personnel.bean.HrEntry;
import com.valtario.personnel.bean.LeaveManage;
import com.valtario.personnel.ui.EntryRecordDetailActivity;
import com.valtario.personnel.ui.LeaveRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ErpServer;

/**
 * The detail screens of budgets, cost claims, entry and leave applications: submitting, approving and
 * rejecting change the stored status and add a step to the approval flow; a reject needs a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailApprovalTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString("empId", "zhangsan").putString("tenantId", AESCoder.encrypt("demo")).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T extends Activity> T open(Class<T> screen, Intent in) throws Exception {
		// setClass fills in the target, so callers pass a bare intent that carries only extras.
		T a = Robolectric.buildActivity(screen, in.setClass(app, screen)).setup().get();
		StandIn.settle();
		return a;
	}

	/** The extras ApprovalListActivity gives a document of its waiting list (task type 1). */
	private static Intent fromApprovalList(String billNo) {
		// The bill number goes in "approvalId". The screens opened with these extras finish with
		// result code 107 in the tests below.
		return new Intent().putExtra("from_activity", "ApprovalTaskListActivity").putExtra("ApprovalTaskListActivity", 1)
				.putExtra("approvalId", billNo);
	}

	private <T> T stored(String table, String id, Class<T> type) {
		// A fresh bean from the row as it is now; an unknown id throws a NullPointerException.
		return server.table(table).get(id).toJavaObject(type);
	}

	private String status(String table, String id) {
		return server.table(table).get(id).getString("statusId");
	}

	/**
	 * Keeps every approveFlowDetail row whose billNo matches, in the table's iteration order.
	 */
	private List<JSONObject> steps(String billNo) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : server.table("approveFlowDetail").values())
			if (billNo.equals(d.getString("billNo")))
				list.add(d);
		return list;
	}

	/** The last approval step of a document, as "levelName/isApproved". */
	private String lastStep(String billNo) {
		// Throws when the document has no steps yet; a submit, for example, gives "提交/1".
		List<JSONObject> s = steps(billNo);
		return s.get(s.size() - 1).getString("levelName") + "/" + s.get(s.size() - 1).getString("isApproved");
	}

	/** Opens the action panel, taps an action and confirms its dialog (with the text typed, if any). */
	private static Dialog act(Activity a, int action, String text) throws Exception {
		a.findViewById(R.id.right).performClick();
		// The panel must be showing before the action is tapped, so a screen that does not open it
		// fails here.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
		a.findViewById(action).performClick();
		return confirm(text);
	}

	private static Dialog confirm(String text) throws Exception {
		// A null text leaves the dialog's field untouched, while "" types an empty reason or
		// opinion.
		Dialog d = ShadowDialog.getLatestDialog();
		if (text != null)
			((EditText) d.findViewById(R.id.et)).setText(text);
		d.findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		return d;
	}

	/** A blank reason is refused with the screen's own message: the dialog stays and nothing is sent. */
	private void blankRejectRefused(Activity a, String table, String id) throws Exception {
		// Status and step count are taken first, so any change the refused reject made would show.
		String before = status(table, id);
		int count = steps(id).size();
		// A single space counts as blank.
		Dialog d = act(a, R.id.reject_tv, " ");
		assertEquals(a.getString(R.string.reject_reason), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertFalse(a.isFinishing());
		assertEquals(before, status(table, id));
		assertEquals(count, steps(id).size());
		// The refused dialog is closed, so that only the next act's dialog is showing.
		d.dismiss();
	}

	@Test
	public void budgetAppendSubmittedThenApproved() throws Exception {
		BudgetDetailActivity a = open(BudgetDetailActivity.class, new Intent().putExtra("budget", stored("budget", "YZ0001", Budget.class))
				.putExtra("detail", true).putExtra("from_activity", "BudgetAppendActivity"));
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		// The total line is the sumPrice label, a colon and the amount with two decimals.
		assertEquals(a.getString(R.string.sumPrice) + ":1000.00", ((TextView) a.findViewById(R.id.cost_sum)).getText().toString());
		a.findViewById(R.id.submit_btn).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// After the submit the status is "20" and one step, "提交/1", is added.
		assertEquals("20", status("budget", "YZ0001"));
		assertEquals("提交/1", lastStep("YZ0001"));

		// BudgetAuditListActivity opens it with the budget alone
		BudgetDetailActivity b = open(BudgetDetailActivity.class, new Intent().putExtra("budget", stored("budget", "YZ0001", Budget.class)));
		act(b, R.id.audit_tv, null);
		assertTrue(b.isFinishing());
		assertEquals("50", status("budget", "YZ0001"));
		// The approval brings the status to "50" and adds a second step, "审核/1".
		assertEquals(2, steps("YZ0001").size());
		assertEquals("审核/1", lastStep("YZ0001"));
	}

	@Test
	public void budgetAdjustRejectedFromApprovalListNeedsReason() throws Exception {
		// The adjustment is put in approval first, because it is rejected from the approval list.
		server.table("budget").get("YT0001").put("statusId", "20");
		// ApprovalListActivity opens it with the lines of budgetDetail/YT0001/findDetail, each holding its budget
		JSONObject line = server.table("budgetDetail").get("YTD01").clone();
		line.put("parentObj", server.table("budget").get("YT0001"));
		ArrayList<BudgetDetail> lines = new ArrayList<>();
		lines.add(line.toJavaObject(BudgetDetail.class));
		BudgetDetai2lActivity a = open(BudgetDetai2lActivity.class, fromApprovalList("YT0001").putExtra("budgetList", lines).putExtra("orderType", "YT"));
		assertEquals("YT0001", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());

		blankRejectRefused(a, "budget", "YT0001");
		act(a, R.id.reject_tv, "超出预算");
		assertTrue(a.isFinishing());
		// A reject from the approval list sets the status back to "10" and keeps the reason on the
		// budget. Its step is "审批/0", not the "驳回/0" of the audit screens.
		assertEquals(107, shadowOf(a).getResultCode());
		JSONObject budget = server.table("budget").get("YT0001");
		assertEquals("10", budget.getString("statusId"));
		assertEquals("超出预算", budget.getString("rejectReason"));
		assertEquals("审批/0", lastStep("YT0001"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void costClaimSubmittedRejectedAndApprovedFromPush() throws Exception {
		// Opened with type "detail", the applicant's view, which has the submit button.
		CostDetailActivity a = open(CostDetailActivity.class, new Intent().putExtra("costReimburse", stored("costReimburse", "BX0001", CostReimburse.class))
				.putExtra("type", "detail"));
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.allPic).getVisibility());
		a.findViewById(R.id.submit_btn).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		// After the submit the result code is 1, the status is "20" and the step is "提交/1".
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("20", status("costReimburse", "BX0001"));
		assertEquals("提交/1", lastStep("BX0001"));

		// CostAuditListActivity
		CostDetailActivity b = open(CostDetailActivity.class, new Intent().putExtra("costReimburse", stored("costReimburse", "BX0001", CostReimburse.class))
				.putExtra("type", "audit"));
		// Opened again with type "audit", the screen offers the reject; a reject here sets the
		// status to "12" and records "驳回/0".
		blankRejectRefused(b, "costReimburse", "BX0001");
		act(b, R.id.reject_tv, "票据不全");
		assertTrue(b.isFinishing());
		assertEquals("12", status("costReimburse", "BX0001"));
		assertEquals("驳回/0", lastStep("BX0001"));

		// the applicant sees the reason and may submit again
		CostDetailActivity c = open(CostDetailActivity.class, new Intent().putExtra("costReimburse", stored("costReimburse", "BX0001", CostReimburse.class))
				.putExtra("type", "detail"));
		// The rejected claim shows its reason in return_rl, and the submit button is back, so a
		// second submit brings the status to "20" again.
		assertEquals(View.VISIBLE, c.findViewById(R.id.return_rl).getVisibility());
		assertEquals("票据不全", ((TextView) c.findViewById(R.id.return_reason)).getText().toString());
		assertEquals(View.VISIBLE, c.findViewById(R.id.submit_btn).getVisibility());
		c.findViewById(R.id.submit_btn).performClick();
		StandIn.settle();
		assertEquals("20", status("costReimburse", "BX0001"));

		// a push (LoginActivity) carries the claim's number alone
		CostDetailActivity p = open(CostDetailActivity.class, new Intent().putExtra("isPush", true).putExtra("orderNo", "BX0002"));
		// Given only the number, the screen fetches the claim itself; the title and its one line
		// come from the server.
		assertEquals("BX0002", ((TextView) p.findViewById(R.id.title)).getText().toString());
		assertEquals(1, ((ListView) p.findViewById(R.id.listview)).getAdapter().getCount());
		act(p, R.id.audit_tv, null);
		assertTrue(p.isFinishing());
		assertEquals("50", status("costReimburse", "BX0002"));
		assertEquals("审核/1", lastStep("BX0002"));
	}

	@Test
	public void entrySubmittedAndApprovedLeaveRejected() throws Exception {
		EntryRecordDetailActivity a = open(EntryRecordDetailActivity.class, new Intent().putExtra("HrEntry", stored("hrEntry", "EQ0002", HrEntry.class)));
		assertEquals("赵六", ((TextView) a.findViewById(R.id.activity_name_et)).getText().toString());
		a.findViewById(R.id.submit_btn).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("20", status("hrEntry", "EQ0002"));
		assertEquals("提交/1", lastStep("EQ0002"));

		EntryRecordDetailActivity b = open(EntryRecordDetailActivity.class, new Intent().putExtra("HrEntry", stored("hrEntry", "EQ0001", HrEntry.class))
				.putExtra("isAudit", true));
		// With isAudit the submit button is hidden and the action panel offers the approval
		// instead.
		assertEquals(View.GONE, b.findViewById(R.id.submit_btn).getVisibility());
		act(b, R.id.audit_tv, null);
		assertTrue(b.isFinishing());
		assertEquals("50", status("hrEntry", "EQ0001"));
		assertEquals("审核/1", lastStep("EQ0001"));

		LeaveRecordDetailActivity c = open(LeaveRecordDetailActivity.class, new Intent().putExtra("LeaveManage", stored("leaveManage", "LQ0001", LeaveManage.class))
				.putExtra("isAudit", true));
		assertEquals(1, ((ListView) c.findViewById(R.id.listview)).getAdapter().getCount());
		blankRejectRefused(c, "leaveManage", "LQ0001");
		act(c, R.id.reject_tv, "人手不足");
		assertTrue(c.isFinishing());
		// A rejected leave goes back to status "10", keeps its reason and records "驳回/0".
		assertEquals("10", status("leaveManage", "LQ0001"));
		assertEquals("人手不足", server.table("leaveManage").get("LQ0001").getString("rejectReason"));
		assertEquals("驳回/0", lastStep("LQ0001"));
	}

	@Test
	public void approvalListTransmitsAndApprovesWithDefaultOpinion() throws Exception {
		// One intent is used for both screens, so the second opening reads the extras as built
		// here, not the changed record.
		Intent in = fromApprovalList("LQ0001").putExtra("LeaveManage", stored("leaveManage", "LQ0001", LeaveManage.class)).putExtra("isAudit", true);
		LeaveRecordDetailActivity a = open(LeaveRecordDetailActivity.class, in);
		// The right button and trans_tv are tapped directly, not through act. The transfer first
		// starts EmpListActivity, and its dialog comes only after the employee is handed back.
		a.findViewById(R.id.right).performClick();
		a.findViewById(R.id.trans_tv).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(EmpListActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("empRecId", "lisi").putExtra("empName", "李四"));
		confirm("请李四处理");
		assertTrue(a.isFinishing());
		assertEquals(107, shadowOf(a).getResultCode());
		// The picked employee's empRecId becomes the leave's approveEmp, and the step is "转交/1".
		assertEquals("lisi", server.table("leaveManage").get("LQ0001").getString("approveEmp"));
		assertEquals("转交/1", lastStep("LQ0001"));

		LeaveRecordDetailActivity b = open(LeaveRecordDetailActivity.class, in);
		// An empty opinion is accepted for an approval: the step is "审批/1", with the screen's
		// agree string stored as its remark.
		act(b, R.id.audit_tv, "");
		assertTrue(b.isFinishing());
		assertEquals(107, shadowOf(b).getResultCode());
		assertEquals("50", status("leaveManage", "LQ0001"));
		assertEquals("审批/1", lastStep("LQ0001"));
		assertEquals(b.getString(R.string.agree), steps("LQ0001").get(steps("LQ0001").size() - 1).getString("remark"));
	}
}
