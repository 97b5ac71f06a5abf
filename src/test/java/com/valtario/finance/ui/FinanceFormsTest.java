/*
 * Edits saved budgets and cost claims through their update screens and line editors. It checks
 * that each line change reaches the ErpServer tables at once and that the screen's total follows.
 * openBudget and the claim test build the update screen with the record and its stored lines as
 * extras. A tap on the add row or on a list item starts an editor, which open builds; back returns
 * the editor's result to the caller and settles. pick checks the choices an editor offers, in
 * order, before picking one by index, and saveRefused checks that a save missing a field shows its
 * message and keeps the screen open. The last test lists a customer's receipts, filters them by
 * number and opens one.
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
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.finance.bean.CostReimburseDetail;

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

/** Budget and cost-claim lines edited and saved to the server; a customer's receipts and their lines. */
@RunWith(RobolectricTestRunner.class)
public class FinanceFormsTest {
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

	/** The stored lines of a budget or a claim (parentObj.id). */
	private List<JSONObject> lines(String entity, String parentId) {
		// A stored line without parentObj throws a NullPointerException here.
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : server.table(entity).values())
			if (parentId.equals(d.getJSONObject("parentObj").getString("id")))
				list.add(d);
		return list;
	}

	/** The budget screen as BudgetDetailActivity opens it: the budget and its lines. */
	private <T extends Activity> T openBudget(Class<T> screen, String id) throws Exception {
		// The lines are passed in table order under "budgetDetails", and the budget under
		// "budget"; an id that is not in the budget table throws.
		ArrayList<BudgetDetail> details = new ArrayList<>();
		for (JSONObject d : lines("budgetDetail", id))
			details.add(d.toJavaObject(BudgetDetail.class));
		Intent in = new Intent(app, screen).putExtra("budget", server.table("budget").get(id).toJavaObject(Budget.class))
				.putExtra("budgetDetails", details);
		T a = Robolectric.buildActivity(screen, in).setup().get();
		StandIn.settle();
		return a;
	}

	/** The screen that a tap started, after its requests are answered. */
	private static <T extends Activity> T open(Intent started, Class<T> screen) throws Exception {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T e = Robolectric.buildActivity(screen, started).setup().get();
		StandIn.settle();
		return e;
	}

	/** Taps a picker field, checks the choices offered and picks one; returns the choice's id. */
	private static String pick(Activity a, int field, int index, String... names) {
		// Nothing settles between the tap and reading the intent, so the choices must already be
		// on hand when the field is tapped.
		a.findViewById(field).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) picker.getSerializableExtra("list");
		// The choices must match names exactly, in count and order; index then picks among them,
		// and the chosen id is returned, for example "FY0103".
		assertEquals(names.length, list.size());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], list.get(i).get("name"));
		HashMap<String, String> choice = list.get(index);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", choice.get("id")).putExtra("name", choice.get("name")));
		return choice.get("id");
	}

	/** Hands the editor's result back to the screen that started it. */
	private static void back(Activity editor, Activity caller, Intent started) throws Exception {
		// A save that was refused leaves the editor open, so this assertion fails instead of
		// handing back a cancelled result.
		assertTrue(editor.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Settles because the caller sends the changed line to the server when it gets the result,
		// and the tests read the tables right after.
		StandIn.settle();
	}

	private static void saveRefused(Activity a, int message) {
		// The right button is the save; a refusal must leave the screen running with the given
		// message as the latest toast.
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void appendLinesAreAddedChangedAndDeletedOnTheServer() throws Exception {
		UpdateBudgetAppendActivity a = openBudget(UpdateBudgetAppendActivity.class, "YZ0001");
		ListView list = a.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The stored total of YZ0001 is shown as "1000.0".
		assertEquals("1000.0", text(a, R.id.sumprice_tv2));

		a.findViewById(R.id.add_cost_type_rl).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		AddBudgetAccountActivity e = open(add, AddBudgetAccountActivity.class);
		// The first refusal is for the missing cost type, the second, after the pick, for the
		// missing amount.
		saveRefused(e, R.string.add_cost_type);
		// The choices are the lines of the budget appended to (YS0001).
		pick(e, R.id.cost_type_et, 1, "差旅费", "办公费");
		saveRefused(e, R.string.write_apply_money);
		((EditText) e.findViewById(R.id.money_amount_et)).setText("200");
		e.findViewById(R.id.right).performClick();
		back(e, a, add);
		assertEquals(2, list.getAdapter().getCount());
		// 1000 + 200 = 1200. The new line is the second stored line of YZ0001, with FY02, the id
		// of the second choice.
		assertEquals("1200.0", text(a, R.id.sumprice_tv2));
		JSONObject added = lines("budgetDetail", "YZ0001").get(1);
		assertEquals("FY02", added.getString("costType"));
		assertEquals(0, new BigDecimal("200").compareTo(added.getBigDecimal("relAmount")));

		// Position 1 is the added line; the editor opens prefilled with its stored 200.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent change = shadowOf(a).getNextStartedActivity();
		e = open(change, AddBudgetAccountActivity.class);
		assertEquals("200", text(e, R.id.money_amount_et));
		((EditText) e.findViewById(R.id.money_amount_et)).setText("250");
		e.findViewById(R.id.right).performClick();
		back(e, a, change);
		// The changed line replaces 200 by 250, so the total becomes 1000 + 250 = 1250, and the
		// stored line is updated in place.
		assertEquals("1250.0", text(a, R.id.sumprice_tv2));
		assertEquals(0, new BigDecimal("250").compareTo(server.table("budgetDetail").get(added.getString("id")).getBigDecimal("relAmount")));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent delete = shadowOf(a).getNextStartedActivity();
		e = open(delete, AddBudgetAccountActivity.class);
		// The same editor deletes the line; both the screen and the server are left with the one
		// original line.
		e.findViewById(R.id.delete_btn).performClick();
		back(e, a, delete);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, lines("budgetDetail", "YZ0001").size());
	}

	@Test
	public void adjustLineTakesOutAndInBalancesFromBothBudgets() throws Exception {
		// With BX0001 approved, its 680 counts against YS0001's travel line, so the in balance
		// shown later is 10000 - 680 = 9320.
		server.table("costReimburse").get("BX0001").put("statusId", "50");
		UpdateBudgetAdjustActivity a = openBudget(UpdateBudgetAdjustActivity.class, "YT0001");
		ListView list = a.findViewById(R.id.list);
		assertEquals("500.0", text(a, R.id.sumprice_tv2));

		a.findViewById(R.id.add_cost_type_rl).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		AddBudgetAdjustAccountActivity e = open(add, AddBudgetAdjustAccountActivity.class);
		// This editor first refuses the missing amount, unlike the append editor, which first asks
		// for the cost type.
		saveRefused(e, R.string.write_apply_money);
		// Out of the warehouse budget YS0002's office line, into the sales budget YS0001's travel line (10000 less the approved claim BX0001).
		pick(e, R.id.out_subject_et, 1, "差旅费", "办公费");
		// The out and in balances are shown with two decimals as soon as each subject is picked.
		assertEquals("3000.00", text(e, R.id.out_money_et));
		pick(e, R.id.in_subject_et, 0, "差旅费", "办公费");
		assertEquals("9320.00", text(e, R.id.in_money_et));
		((EditText) e.findViewById(R.id.money_amount_et)).setText("300");
		e.findViewById(R.id.right).performClick();
		back(e, a, add);
		assertEquals(2, list.getAdapter().getCount());
		// 500 + 300 = 800. The new line stores the out and in cost types, both balances and the
		// moved amount.
		assertEquals("800.0", text(a, R.id.sumprice_tv2));
		JSONObject added = lines("budgetDetail", "YT0001").get(1);
		assertEquals("FY02", added.getString("outCostType"));
		assertEquals(0, new BigDecimal("3000").compareTo(added.getBigDecimal("outAmount")));
		assertEquals("FY01", added.getString("costType"));
		assertEquals(0, new BigDecimal("9320").compareTo(added.getBigDecimal("inAmount")));
		assertEquals(0, new BigDecimal("300").compareTo(added.getBigDecimal("amount")));

		// Position 0 is the existing line YTD01; the editor opens with its out subject already
		// filled.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent change = shadowOf(a).getNextStartedActivity();
		e = open(change, AddBudgetAdjustAccountActivity.class);
		assertEquals("办公费", text(e, R.id.out_subject_et));
		assertEquals("8000.00", text(e, R.id.in_money_et));
		((EditText) e.findViewById(R.id.money_amount_et)).setText("600");
		e.findViewById(R.id.right).performClick();
		back(e, a, change);
		// The line's 500 is replaced by 600, so the total is 300 + 600 = 900 and YTD01 is stored
		// with 600.
		assertEquals("900.0", text(a, R.id.sumprice_tv2));
		assertEquals(0, new BigDecimal("600").compareTo(server.table("budgetDetail").get("YTD01").getBigDecimal("amount")));
	}

	@Test
	public void costClaimGetsALineAndAPhotoAndIsSaved() throws Exception {
		ArrayList<CostReimburseDetail> details = new ArrayList<>();
		for (JSONObject d : lines("costReimburseDetail", "BX0001"))
			details.add(d.toJavaObject(CostReimburseDetail.class));
		// The claim and its stored lines are passed as "costReimburse" and "costReimburseDetails".
		Intent in = new Intent(app, UpdateCostActivity.class)
				.putExtra("costReimburse", server.table("costReimburse").get("BX0001").toJavaObject(CostReimburse.class))
				.putExtra("costReimburseDetails", details);
		UpdateCostActivity a = Robolectric.buildActivity(UpdateCostActivity.class, in).setup().get();
		StandIn.settle();
		// The stored claim totals 680, shown as "680.0".
		assertEquals("680.0", text(a, R.id.sumprice_tv2));

		a.findViewById(R.id.add_cost_type_rl).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		AddCostTypeActivity e = open(add, AddCostTypeActivity.class);
		saveRefused(e, R.string.add_cost_type);
		// The choices are the kinds under the claim's cost type, 差旅费.
		assertEquals("FY0103", pick(e, R.id.cost_type_et, 2, "交通费", "住宿费", "出差补助"));
		saveRefused(e, R.string.write_apply_money);
		((EditText) e.findViewById(R.id.money_amount_et)).setText(".");
		saveRefused(e, R.string.write_apply_money);
		((EditText) e.findViewById(R.id.money_amount_et)).setText("100");
		e.findViewById(R.id.right).performClick();
		back(e, a, add);
		assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		// 680 + 100 = 780; the new line is stored third, with the picked kind FY0103.
		assertEquals("780.0", text(a, R.id.sumprice_tv2));
		assertEquals("FY0103", lines("costReimburseDetail", "BX0001").get(2).getString("costType"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = File.createTempFile("pick", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GridView grid = a.findViewById(R.id.allPic);
		// The second grid cell starts SelectPhotoItemActivity; after one photo comes back, the
		// grid holds 3 cells.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.picture_iv).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPhotoItemActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>();
		picked.add(photo.getPath());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("tempFiles", picked));
		assertEquals(3, grid.getAdapter().getCount());

		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// A successful save toasts update_order_success, sets result code 1 and starts
		// ImageUploadService.
		assertEquals(a.getString(R.string.update_order_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(ImageUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		JSONObject stored = server.table("costReimburse").get("BX0001");
		assertEquals(0, new BigDecimal("780").compareTo(stored.getBigDecimal("amount")));
		JSONArray attachments = stored.getJSONArray("commonAttachmentList");
		assertEquals(2, attachments.size());
		// The existing attachment keeps its stored url. The new one is stored under a path
		// starting with "/upload/demo/", the tenant stored encrypted in setUp, and is tied to the
		// claim through relNo.
		assertEquals("/upload/demo/img/2024/5/zhangsan_20240520090000_1.jpg", attachments.getJSONObject(0).getString("url"));
		assertTrue(attachments.getJSONObject(1).getString("url").startsWith("/upload/demo/"));
		assertEquals("BX0001", attachments.getJSONObject(1).getString("relNo"));
	}

	@Test
	public void customersReceiptsOpenWithTheirLines() throws Exception {
		// The receipts listed are those of customer C001, two of them.
		Intent in = new Intent(app, FinanceReceiveActivity.class).putExtra("customerId", "C001");
		FinanceReceiveActivity a = Robolectric.buildActivity(FinanceReceiveActivity.class, in).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.order_lv);
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		((EditText) a.findViewById(R.id.filter_cet)).setText("SK0002");
		// The filter text takes effect on the search tap and leaves only SK0002.
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		((EditText) a.findViewById(R.id.filter_cet)).setText("");
		StandIn.settle();
		// Position 1 opens SK0001. Its detail shows the trade date as yyyy-MM-dd, the amount with
		// two decimals and one line for order SO0001.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		FinanceReceiveDetailActivity d = open(shadowOf(a).getNextStartedActivity(), FinanceReceiveDetailActivity.class);
		assertEquals("SK0001", text(d, R.id.title));
		assertEquals("2024-05-21", text(d, R.id.tradeTime_tv));
		assertEquals("1500.00", text(d, R.id.factAmount_tv));
		ListView lines = d.findViewById(R.id.list);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("SO0001", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.relNo_tv)).getText().toString());
	}
}
