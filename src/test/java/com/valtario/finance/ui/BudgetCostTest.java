/*
 * Drives the budget and cost-claim screens under Robolectric against the ErpServer that
 * StandIn.start returns, then checks the records that server holds. Each test fills a screen
 * through its views and reads the intent a tap started. It builds the called screen or feeds a
 * result back with receiveResult, the way the system would return it. StandIn.settle is called
 * after taps that need a server answer, before anything is asserted. setUp stores the signed-in
 * employee, organisation and encrypted tenant in the "passwordFile" preferences before any screen
 * is built, and tearDown stops the server. lines and amount read stored rows and compare money by
 * value.
 */
package com.valtario.finance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.finance.bean.CostReimburse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.ErpServer;

/** Budgets appended, adjusted, listed, approved and tracked; cost claims made, listed and approved. */
@RunWith(RobolectricTestRunner.class)
public class BudgetCostTest {
	/**
	 * Application context used for the preferences and for building the intents that start
	 * screens.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own server here and stops it in tearDown.
		server = StandIn.start();
		// The screens read these preferences. The orgId O02 is the value later checked on the
		// saved claim, and the tenant is stored only in its encrypted form.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString("empId", "zhangsan").putString("orgId", "O02").putString("orgName", "销售部")
				.putString("tenantId", AESCoder.encrypt("demo")).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * setup() runs the activity through create, start and resume. The settle afterwards lets the
	 * data the screen asks for on start reach its views before the test reads them.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent in) throws Exception {
		T a = Robolectric.buildActivity(screen, in).setup().get();
		StandIn.settle();
		return a;
	}

	/** The screen that a tap started, after its requests are answered. */
	private static <T extends Activity> T open(Intent started, Class<T> screen) throws Exception {
		// Checking the target class first means a tap that started the wrong screen fails here,
		// with both class names, instead of later on a missing view.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return start(screen, started);
	}

	/** Taps a picker field (answered by the server first where it asks it) and picks the entry of that name. */
	private static void pick(Activity a, int field, String name) throws Exception {
		// The settle comes before the intent is read, so choices the field fetches from the server
		// are already in the picker's "list" extra.
		a.findViewById(field).performClick();
		StandIn.settle();
		Intent picker = shadowOf(a).getNextStartedActivity();
		// The first choice whose "name" matches wins. Its id and name go back with RESULT_OK, the
		// same extras a picker returns.
		for (HashMap<String, String> choice : (ArrayList<HashMap<String, String>>) picker.getSerializableExtra("list"))
			if (name.equals(choice.get("name"))) {
				shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", choice.get("id")).putExtra("name", name));
				return;
			}
		// Reached only when no choice carries that name, so a missing choice fails the test rather
		// than leaving the field empty.
		throw new AssertionError("no choice " + name);
	}

	/** Adds a line through the line editor that add_cost_type_rl opens, its kind picked by name. */
	private static void addLine(Activity a, Class<? extends Activity> editor, int kind, String name, String money) throws Exception {
		// The tap starts the line editor; open builds it from that intent and checks its class.
		a.findViewById(R.id.add_cost_type_rl).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		Activity e = open(add, editor);
		pick(e, kind, name);
		((EditText) e.findViewById(R.id.money_amount_et)).setText(money);
		// Nothing checks that the editor finished. If its save is refused, the caller gets the
		// editor's default result, RESULT_CANCELED, and no line is added.
		e.findViewById(R.id.right).performClick();
		shadowOf(a).receiveResult(add, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	private static ListAdapter rows(Activity a) {
		// order_lv's adapter must be a HeaderViewListAdapter or the cast throws. Unwrapping it
		// makes getCount and getItem count only data rows, not header or footer views.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.order_lv)).getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps the stored rows whose parentObj.id equals parentId. A stored line without parentObj
	 * throws a NullPointerException here.
	 */
	private List<JSONObject> lines(String entity, String parentId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : server.table(entity).values())
			if (parentId.equals(d.getJSONObject("parentObj").getString("id")))
				list.add(d);
		return list;
	}

	/**
	 * Returns 0 when the stored value equals the expected one by value, whatever its scale, so
	 * "250" matches 250.00, which BigDecimal.equals would not. Callers assert 0.
	 */
	private static int amount(String expected, JSONObject o, String field) {
		return new BigDecimal(expected).compareTo(o.getBigDecimal(field));
	}

	@Test
	public void budgetAppendIsSubmittedWithItsLinesAgainstTheChosenBudget() throws Exception {
		BudgetAppendActivity a = start(BudgetAppendActivity.class, new Intent(app, BudgetAppendActivity.class));
		int before = server.table("budget").size();
		// A save with no lines is refused with the add_cost_type toast.
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(R.string.add_cost_type), ShadowToast.getTextOfLatestToast());
		// Adding a line before a budget is chosen is refused with a toast as well.
		a.findViewById(R.id.add_cost_type_rl).performClick();
		assertEquals(a.getString(R.string.choose_budget_project), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.account_year_et)).setText("2024");
		pick(a, R.id.account_period_et, "5");
		// The budgets of 2024-5 that can be appended to.
		pick(a, R.id.cost_project_et, "2024年5月销售部费用预算");
		addLine(a, AddBudgetAccountActivity.class, R.id.cost_type_et, "差旅费", "200");
		addLine(a, AddBudgetAccountActivity.class, R.id.cost_type_et, "办公费", "50");
		// The two lines sum to 200 + 50 = 250, shown as "250.0".
		assertEquals("250.0", text(a, R.id.sumprice_tv2));
		a.findViewById(R.id.right).performClick();
		StandIn.settle();

		// Exactly one budget record is added; the new record is looked up under the number YZ0002.
		assertEquals(before + 1, server.table("budget").size());
		JSONObject stored = server.table("budget").get("YZ0002");
		assertEquals("20", stored.getString("budgetType"));
		assertEquals("YS0001", stored.getString("relBudgetId"));
		assertEquals("5", stored.getString("budgetMonth"));
		assertEquals("10", stored.getString("statusId"));
		// relAmount holds the append's total, the 250 from the two lines.
		assertEquals(0, amount("250", stored, "relAmount"));
		assertEquals(2, lines("budgetDetail", "YZ0002").size());
		// After saving, the screen starts BudgetListActivity tagged with from_activity and
		// finishes itself.
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(BudgetListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("BudgetAppendActivity", list.getStringExtra("from_activity"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void budgetAdjustmentTakesItsOutBudgetFromTheBudgetList() throws Exception {
		BudgetAdjustActivity a = start(BudgetAdjustActivity.class, new Intent(app, BudgetAdjustActivity.class));
		((EditText) a.findViewById(R.id.account_year_et)).setText("2024");
		pick(a, R.id.account_period_et, "5");
		pick(a, R.id.cost_project_et, "2024年5月销售部费用预算");
		// The budget to take money out of is chosen from BudgetListActivity, not from a name
		// picker, so its result is fed back the same way as an editor's.
		a.findViewById(R.id.budget_out_et).performClick();
		Intent out = shadowOf(a).getNextStartedActivity();
		BudgetListActivity budgets = open(out, BudgetListActivity.class);
		assertEquals(2, rows(budgets).getCount());
		ListView lv = budgets.findViewById(R.id.order_lv);
		// The position passed here counts the list's header as well, so position 2 is the second
		// budget row, YS0002, as the next assertion shows.
		lv.performItemClick(null, 2, 2);
		shadowOf(a).receiveResult(out, shadowOf(budgets).getResultCode(), shadowOf(budgets).getResultIntent());
		assertEquals("YS0002", text(a, R.id.budget_out_et));
		a.findViewById(R.id.add_cost_type_rl).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		AddBudgetAdjustAccountActivity e = open(add, AddBudgetAdjustAccountActivity.class);
		// The out subject and the in subject are picked separately in the adjust editor, and one
		// amount covers both.
		pick(e, R.id.out_subject_et, "办公费");
		pick(e, R.id.in_subject_et, "差旅费");
		((EditText) e.findViewById(R.id.money_amount_et)).setText("300");
		e.findViewById(R.id.right).performClick();
		shadowOf(a).receiveResult(add, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		a.findViewById(R.id.right).performClick();
		StandIn.settle();

		// The adjustment is stored as YT0002 with its out budget in relOutBudgetId and the moved
		// 300 in amount.
		JSONObject stored = server.table("budget").get("YT0002");
		assertEquals("30", stored.getString("budgetType"));
		assertEquals("YS0002", stored.getString("relOutBudgetId"));
		assertEquals(0, amount("300", stored, "amount"));
		assertEquals(1, lines("budgetDetail", "YT0002").size());
	}

	@Test
	public void budgetsAreListedByPeriodAndThoseInApprovalAwaitMe() throws Exception {
		// Opened the way BudgetAppendActivity opens it after a save; with no search yet, it shows
		// 1 row.
		BudgetListActivity list = start(BudgetListActivity.class, new Intent(app, BudgetListActivity.class).putExtra("from_activity", "BudgetAppendActivity"));
		assertEquals(1, rows(list).getCount());
		// The right button is looked up through androidx.fragment.R.id.right, so that id must have
		// the same value as the one the screen's own view uses.
		list.findViewById(androidx.fragment.R.id.right).performClick();
		Intent search = shadowOf(list).getNextStartedActivity();
		BudgetSearchConditionActivity s = open(search, BudgetSearchConditionActivity.class);
		// The period is sent as year and month without its leading zero.
		((EditText) s.findViewById(R.id.areaName_et)).setText("2024-05");
		s.findViewById(R.id.right).performClick();
		shadowOf(list).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		StandIn.settle();
		// After the search for 2024-05, the first row is the append YZ0001.
		assertEquals("YZ0001", ((Budget) rows(list).getItem(0)).getId());

		BudgetAuditListActivity audit = start(BudgetAuditListActivity.class, new Intent(app, BudgetAuditListActivity.class));
		// The audit list starts empty and is built again after YT0001's statusId becomes "20",
		// because a screen reads its rows only when it starts.
		assertEquals(0, rows(audit).getCount());
		server.table("budget").get("YT0001").put("statusId", "20");
		audit = start(BudgetAuditListActivity.class, new Intent(app, BudgetAuditListActivity.class));
		assertEquals(1, rows(audit).getCount());
		assertEquals("YT0001", ((Budget) rows(audit).getItem(0)).getId());
	}

	@Test
	public void budgetTrackingSumsApprovedChangesAndClaimsAgainstThePlan() throws Exception {
		// Approved: the append of 1000 and the adjustment of 500 into YS0001 (out of YS0002), the claim BX0001 of 680;
		// BX0002 (150) is still in approval.
		server.table("budget").get("YZ0001").put("statusId", "50");
		server.table("budget").get("YT0001").put("statusId", "50");
		server.table("costReimburse").get("BX0001").put("statusId", "50");
		BudgetTrackActivity a = start(BudgetTrackActivity.class, new Intent(app, BudgetTrackActivity.class));
		// Worked through: the plan of 10000 + 5000, plus the approved 1000 and 500, gives 16500.
		// Taking off the approved 680 and the 150 still in approval leaves 15670, so the balance
		// counts claims in approval as well as approved ones.
		assertEquals(2, rows(a).getCount());
		Budget sales = (Budget) rows(a).getItem(0);
		assertEquals(0, new BigDecimal("16500").compareTo(sales.getTaskAmount()));
		assertEquals(0, new BigDecimal("680").compareTo(sales.getFinishedAmount()));
		assertEquals(0, new BigDecimal("15670").compareTo(sales.getBalance()));
		assertEquals(0, new BigDecimal("8500").compareTo(((Budget) rows(a).getItem(1)).getBalance()));

		ListView lv = a.findViewById(R.id.order_lv);
		// Position 1 counts the header as well, so it opens the first budget row, the one whose
		// claim in approval is 150.
		lv.performItemClick(null, 1, 1);
		BudgetTrackDetailActivity d = open(shadowOf(a).getNextStartedActivity(), BudgetTrackDetailActivity.class);
		// The detail screen formats the amount through Utils.getBigDecimalToString, so the
		// expected text is built the same way.
		assertEquals(Utils.getBigDecimalToString(new BigDecimal("150")), text(d, R.id.applyAmount));
		ListAdapter lines = ((ListView) d.findViewById(R.id.listview)).getAdapter();
		assertEquals(2, lines.getCount());
		// each line by its cost type: 差旅费 10000 + 1000 + 500 - 680 claimed, 办公费 5000 - 150 in approval
		assertEquals(0, new BigDecimal("10820").compareTo(((BudgetDetail) lines.getItem(0)).getBalance()));
		assertEquals(0, new BigDecimal("150").compareTo(((BudgetDetail) lines.getItem(1)).getApplyAmount()));
		assertEquals(0, new BigDecimal("4850").compareTo(((BudgetDetail) lines.getItem(1)).getBalance()));
	}

	@Test
	public void costClaimIsSubmittedWithItsTypeLinesAndPhoto() throws Exception {
		AddCostActivity a = start(AddCostActivity.class, new Intent(app, AddCostActivity.class));
		int before = server.table("costReimburse").size();
		// The first save is refused before a budget category is chosen.
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(R.string.choose_budget_category), ShadowToast.getTextOfLatestToast());
		// The cost category is picked by the first entry of the cost_categary string array, so the
		// test follows whatever that resource holds.
		pick(a, R.id.cost_categary_et, a.getResources().getStringArray(R.array.cost_categary)[0]);
		pick(a, R.id.budget_category_et, "差旅费");
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(R.string.add_cost_type), ShadowToast.getTextOfLatestToast());
		// Neither refused save added a record.
		assertEquals(before, server.table("costReimburse").size());

		addLine(a, AddCostTypeActivity.class, R.id.cost_type_et, "交通费", "120");
		addLine(a, AddCostTypeActivity.class, R.id.cost_type_et, "住宿费", "300");
		// External storage is marked mounted and the photo is a real 8x8 JPEG file, so the screen
		// has an actual file to take from the picker.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = File.createTempFile("claim", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GridView grid = a.findViewById(R.id.allPic);
		// getView builds the grid's first cell fresh, with a null convertView. Tapping its
		// picture_iv starts the photo picker, whose result carries the chosen paths under
		// "tempFiles".
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_iv).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<>();
		picked.add(photo.getPath());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("tempFiles", picked));
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// A successful save sets result code 1.
		assertEquals(1, shadowOf(a).getResultCode());
		JSONObject stored = server.table("costReimburse").get("BX0003");
		assertEquals("FY01", stored.getString("costType"));
		assertEquals("TRAVEL", stored.getString("costCategory"));
		assertEquals("O02", stored.getString("orgId"));
		// The claim's amount is the sum of its lines, 120 + 300 = 420, and the one picked photo is
		// stored as one attachment.
		assertEquals(0, amount("420", stored, "amount"));
		assertEquals(2, lines("costReimburseDetail", "BX0003").size());
		assertEquals(1, stored.getJSONArray("commonAttachmentList").size());
	}

	@Test
	public void claimsAreFilteredByStatusAndThoseInApprovalAwaitMe() throws Exception {
		CostListActivity list = start(CostListActivity.class, new Intent(app, CostListActivity.class));
		// The unfiltered list must hold at least the two stored claims.
		int all = rows(list).getCount();
		assertTrue(all >= 2);
		list.findViewById(androidx.fragment.R.id.right).performClick();
		Intent search = shadowOf(list).getNextStartedActivity();
		BudgetSearchConditionActivity s = open(search, BudgetSearchConditionActivity.class);
		// Picks the third entry of the costReportStatus array; after the search only BX0002 is
		// left.
		pick(s, R.id.customerType_et, s.getResources().getStringArray(R.array.costReportStatus)[2]);
		s.findViewById(R.id.right).performClick();
		shadowOf(list).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		StandIn.settle();
		assertEquals(1, rows(list).getCount());
		assertEquals("BX0002", ((CostReimburse) rows(list).getItem(0)).getId());

		CostAuditListActivity audit = start(CostAuditListActivity.class, new Intent(app, CostAuditListActivity.class));
		// The audit list shows only BX0002, the claim in approval.
		assertEquals(1, rows(audit).getCount());
		assertEquals("BX0002", ((CostReimburse) rows(audit).getItem(0)).getId());
	}
}
