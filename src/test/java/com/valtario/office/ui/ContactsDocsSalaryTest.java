/*
 * Drives the contacts screen, the knowledge library and the salary query under Robolectric against
 * an ErpServer, comparing what each screen shows with the server's tables or the local database.
 * setUp starts the server through StandIn and writes empId "zhangsan" into the "passwordFile"
 * preferences before any activity is built, so every screen acts as that employee. Tests change
 * the server's tables before building an activity, then let answers arrive through
 * StandIn.settle() or the polling waitFor before asserting. tearDown settles pending work before
 * stopping the server.
 */
package com.valtario.office.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.StandIn;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.Organization;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;
import com.valtario.office.adapter.ContactsListAdapter;
import com.valtario.office.bean.Knowledge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import stubserver.ErpServer;

/** The address book, the knowledge library and the salary query. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDocsSalaryTest {
	/**
	 * A new server comes from setUp for each test, so a test may remove fields, clear tables or
	 * change statuses without affecting the others.
	 */
	private ErpServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// The activities read the logged-in employee from this key; commit() writes it
		// synchronously, so it is in place before setup() runs.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", "zhangsan").commit();
	}

	@After
	public void tearDown() throws Exception {
		// Settles queued work first, so nothing left over from the test runs after the server is
		// stopped.
		StandIn.settle();
		server.stop();
	}

	/**
	 * Checks the condition up to 100 times, sleeping 50 ms and settling between checks, so it
	 * waits about 5 seconds at most; on timeout it returns silently, which is why each caller
	 * asserts the same condition afterwards.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			StandIn.settle();
		}
	}

	@Test
	public void contactsAreFetchedStoredAndSearched() throws Exception {
		ContactsIndexActivity a = Robolectric.buildActivity(ContactsIndexActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_ts);
		// The list is complete once its count equals the number of rows in the server's user
		// table; the same count must also reach the local database, read back through
		// getAllEmpByLoginEmp.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == server.table("user").size());
		assertEquals(server.table("user").size(), list.getAdapter().getCount());
		assertEquals(server.table("user").size(), DatabaseManager.getInstance().getAllEmpByLoginEmp().size());

		((TextView) a.findViewById(R.id.filter_cet)).setText("lisi");
		// The filter applies as soon as the text changes, with no settling: "lisi" leaves exactly
		// one row, 李四.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", ((Emp) list.getAdapter().getItem(0)).getEmpName());
	}

	@Test
	public void aSearchSkipsEmployeesWithoutSpellOrOrganization() throws Exception {
		// With fullSpell and empOrgName removed, lisi's row has nothing to match by spelling or
		// organization; the list still loads both employees, and "zhang" must leave only 张三.
		server.table("user").get("lisi").remove("fullSpell");
		server.table("user").get("lisi").remove("empOrgName");
		ContactsIndexActivity a = Robolectric.buildActivity(ContactsIndexActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_ts);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		((TextView) a.findViewById(R.id.filter_cet)).setText("zhang");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三", ((Emp) list.getAdapter().getItem(0)).getEmpName());
	}

	@Test
	public void theDepartmentTabOpenedBeforeTheColleaguesArriveKeepsBothLists() throws Exception {
		// Departments are seeded into the local database from the server's organization table, so
		// the department tab has data before any answer is handled.
		DatabaseManager.getInstance().insertAllOrg((ArrayList<Organization>) FastJsonUtils.getBeanList(
				JSON.toJSONString(server.table("organization").values()), Organization.class), 0);
		// create() leaves the answers waiting on the main looper: the tab is tapped before any is handled.
		ContactsIndexActivity a = Robolectric.buildActivity(ContactsIndexActivity.class).create().get();
		a.findViewById(R.id.bm2).performClick();
		ListView colleagues = (ListView) a.findViewById(R.id.listview_ts);
		// Even though the tab changed first, the colleague list must end with a
		// ContactsListAdapter holding 2 employees, and the department list must keep its single
		// root under the key fileName.
		waitFor(() -> colleagues.getAdapter() != null && colleagues.getAdapter().getCount() == 2);
		assertTrue(colleagues.getAdapter() instanceof ContactsListAdapter);
		assertEquals(2, colleagues.getAdapter().getCount());
		ListView depts = (ListView) a.findViewById(R.id.listview_bm);
		assertEquals(1, depts.getAdapter().getCount());
		assertEquals("演示商贸有限公司", ((Map<?, ?>) depts.getAdapter().getItem(0)).get("fileName"));
	}

	@Test
	public void anOrganizationWhoseChildrenAreNotLoadedIsNotEntered() throws Exception {
		// O03 is flagged as having children while nothing is loaded under it; this is the case the
		// second click exercises.
		server.table("organization").get("O03").put("hasChildren", true);
		ContactsIndexActivity a = Robolectric.buildActivity(ContactsIndexActivity.class).setup().get();
		StandIn.settle();
		a.findViewById(R.id.bm2).performClick();
		StandIn.settle();
		ListView depts = (ListView) a.findViewById(R.id.listview_bm);
		// Clicking the root row enters it, and the list shows its 2 child organizations.
		depts.performItemClick(null, 0, 0);
		assertEquals(2, depts.getAdapter().getCount());

		// 仓储部 has no loaded org or employee under it: the list and breadcrumb stay, and back still goes up.
		depts.performItemClick(null, 1, 0);
		assertEquals(2, depts.getAdapter().getCount());
		assertEquals("/演示商贸有限公司", ((TextView) a.findViewById(R.id.track_info)).getText().toString());
		// back_rl goes up one level, back to the single root row.
		a.findViewById(R.id.back_rl).performClick();
		assertEquals(1, depts.getAdapter().getCount());
	}

	@Test
	public void anEmptyColleagueDownloadClosesTheProgressAndShowsTheEmptyView() throws Exception {
		// With the user table empty, the download returns no colleagues; the empty view info_ts
		// must appear and the latest dialog, the progress, must be closed.
		server.table("user").clear();
		ContactsIndexActivity a = Robolectric.buildActivity(ContactsIndexActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.info_ts).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.info_ts).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void libraryBrowsesSearchesAndOpensADownloadedFile() throws Exception {
		// The download needs mounted external storage, and API_BASE_URL is pointed at this
		// server's port so that file requests reach it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MarketAPI.API_BASE_URL = "http://127.0.0.1:" + server.getPort();
		// loretype_id "0" opens the library root, titled by loreTypeName.
		Intent start = new Intent(app, DocIndexActivity.class).putExtra("loretype_id", "0").putExtra("loreTypeName", "知识库");
		DocIndexActivity root = Robolectric.buildActivity(DocIndexActivity.class, start).setup().get();
		StandIn.settle();
		ListView list = (ListView) root.findViewById(R.id.order_lv);
		// Header and footer views are subtracted so that only the 2 entries are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		((TextView) root.findViewById(R.id.filter_edit)).setText("制度");
		root.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		// The search leaves one entry before the footer; it is a folder, so clicking it starts
		// another DocIndexActivity with loretype_id "K001".
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		Intent folder = shadowOf(root).getNextStartedActivity();
		assertEquals("K001", folder.getStringExtra("loretype_id"));

		// The folder intent from the root screen is built into a second activity, which lists that
		// folder's files.
		DocIndexActivity sub = Robolectric.buildActivity(DocIndexActivity.class, folder).setup().get();
		StandIn.settle();
		ListView files = (ListView) sub.findViewById(R.id.order_lv);
		assertEquals("考勤制度.txt", ((Knowledge) files.getAdapter().getItem(0)).getKnowledgeName());
		// Clicking a file downloads it and then starts an ACTION_VIEW intent; the test polls the
		// application's started activities rather than the activity's until that intent shows up.
		files.performItemClick(null, 0, 0);
		Intent[] view = new Intent[1];
		waitFor(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The viewed URI points at the downloaded file on disk, and its UTF-8 content must equal
		// the file the server holds.
		assertEquals("上班时间 09:00-18:00", new String(java.nio.file.Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void salaryOfTheChosenMonthAddsBasicAndCommission() throws Exception {
		// Setting the period field triggers the query for that month; expected values go through
		// Utils.getBigDecimalToString so that they are formatted the same way the screen formats
		// them.
		Activity a = Robolectric.buildActivity(SalaryQueryActivity.class).setup().get();
		StandIn.settle();
		((TextView) a.findViewById(R.id.period)).setText("2024-05");
		StandIn.settle();
		assertEquals(Utils.getBigDecimalToString(new BigDecimal("3000")), ((TextView) a.findViewById(R.id.basic_salary)).getText().toString());
		// For 2024-05 the total is 3110, which is 110 above the basic 3000, from the 2 items in
		// the list.
		assertEquals(Utils.getBigDecimalToString(new BigDecimal("3110")), ((TextView) a.findViewById(R.id.total)).getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());

		// 提成计算 of June once SO0003 is audited: 1 G001 at 30 and 5 G003 at 1, the commissions of the cost price list
		server.table("salesOrder").get("SO0003").put("statusId", "20");
		((TextView) a.findViewById(R.id.period)).setText("2024-06");
		StandIn.settle();
		// right_tv runs the commission calculation for June: 1 × 30 + 5 × 1 = 35, so the total
		// becomes 3000 + 35 = 3035.
		a.findViewById(R.id.right_tv).performClick();
		StandIn.settle();
		assertEquals(Utils.getBigDecimalToString(new BigDecimal("35")), ((TextView) a.findViewById(R.id.sumComm)).getText().toString());
		assertEquals(Utils.getBigDecimalToString(new BigDecimal("3035")), ((TextView) a.findViewById(R.id.total)).getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
