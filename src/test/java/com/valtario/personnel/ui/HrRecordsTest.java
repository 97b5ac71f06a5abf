/*
 * Runs the entry, leave and personnel record screens against the ErpServer from StandIn.start()
 * and compares each list's row count with the size of its server table. Lists are narrowed in two
 * ways: by the filter text and search button on the list itself, or through search(), which opens
 * the search screen and returns its result. clickRow() then opens a row and returns the started
 * intent, so the record it carries can be checked. The personnel part follows a record into its
 * detail tabs and through PersonnelUpdateActivity, then checks what the server row holds after the
 * save.
 */
package com.valtario.personnel.ui;

import static com.valtario.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.personnel.bean.Emp;
import com.valtario.personnel.bean.HrEntry;
import com.valtario.personnel.bean.HrWorkhistory;
import com.valtario.personnel.bean.LeaveManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ErpServer;

/** Entry, leave and personnel records: listed and searched from the server, each row opening its record; a record changed and stored. */
@RunWith(RobolectricTestRunner.class)
public class HrRecordsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("tenantId", AESCoder.encrypt("demo")).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Counts data rows only, leaving out header and footer views, so the result compares directly
	 * with a table size.
	 */
	private static int rows(Activity a) {
		ListView lv = a.findViewById(R.id.order_lv);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Clicks row n and answers the screen it starts. */
	private static Intent clickRow(Activity a, int n) {
		ListView lv = a.findViewById(R.id.order_lv);
		// The shadow's performItemClick takes the adapter position, so the header count is added
		// to reach data row n.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount() + n);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens the search screen from the list, fills it and hands its result back to the list. */
	private <T extends Activity> void search(Activity list, Class<T> c, int field, String value) throws Exception {
		list.findViewById(R.id.right).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		T s = open(c, started);
		((EditText) s.findViewById(field)).setText(value);
		s.findViewById(R.id.right).performClick();
		// The list receives exactly the result code and intent the search screen set, and is then
		// settled so it reloads.
		shadowOf(list).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		StandIn.settle();
	}

	@Test
	public void entryRecordsAreListedSearchedAndOpened() throws Exception {
		EntryRecordListActivity a = open(EntryRecordListActivity.class, new Intent());
		// Unfiltered, the list shows every hrEntry row.
		assertEquals(server.table("hrEntry").size(), rows(a));
		((EditText) a.findViewById(R.id.filter_cet)).setText("王五");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(1, rows(a));
		Intent detail = clickRow(a, 0);
		assertEquals(EntryRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("EQ0001", ((HrEntry) detail.getSerializableExtra("HrEntry")).getId());

		((EditText) a.findViewById(R.id.filter_cet)).setText("");
		// The name filter is cleared and resubmitted before the card-number search; the row that
		// search finds, EQ0002, is not the one the name matched.
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		search(a, EntryRecordListSearchActivity.class, R.id.activity_cardno_et, "440101199808080022");
		assertEquals(1, rows(a));
		assertEquals("EQ0002", ((HrEntry) clickRow(a, 0).getSerializableExtra("HrEntry")).getId());
	}

	@Test
	public void leaveRecordsAreListedSearchedAndTheWaitingOnesOpenedForApproval() throws Exception {
		LeaveRecordListActivity a = open(LeaveRecordListActivity.class, new Intent());
		assertEquals(server.table("leaveManage").size(), rows(a));
		// Searching by leave date leaves a single row, LQ0002.
		search(a, LeaveRecordListSearchActivity.class, R.id.leaveDate_et, "2024-06-10");
		assertEquals(1, rows(a));
		assertEquals("LQ0002", ((LeaveManage) clickRow(a, 0).getSerializableExtra("LeaveManage")).getId());

		// The approval list holds only the applications waiting (status 20), and opens them for approval.
		LeaveRecordListActivity audit = open(LeaveRecordListActivity.class, new Intent().putExtra("isAudit", true));
		// The expected count comes from the table itself, so it follows the seed; statusId is
		// compared as a string.
		long waiting = server.table("leaveManage").values().stream().filter(o -> "20".equals(o.getString("statusId"))).count();
		assertEquals(waiting, rows(audit));
		Intent detail = clickRow(audit, 0);
		assertEquals(LeaveRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("LQ0001", ((LeaveManage) detail.getSerializableExtra("LeaveManage")).getId());
		// The detail opens with isAudit set, the same flag the list was opened with.
		assertEquals(true, detail.getBooleanExtra("isAudit", false));
	}

	@Test
	public void personnelRecordsAreSearchedOpenedWithTheirTabsAndChanged() throws Exception {
		PersonnelRecordListActivity a = open(PersonnelRecordListActivity.class, new Intent());
		// Unfiltered, the list shows every user row; the mobile number filter narrows it to
		// zhangsan.
		assertEquals(server.table("user").size(), rows(a));
		((EditText) a.findViewById(R.id.filter_cet)).setText("13800000001");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.settle();
		assertEquals(1, rows(a));
		Intent detail = clickRow(a, 0);
		Emp emp = (Emp) detail.getSerializableExtra("Emp");
		assertEquals("zhangsan", emp.getId());

		PersonnelRecordDetailActivity d = open(PersonnelRecordDetailActivity.class, detail);
		ViewPager pager = d.findViewById(R.id.index_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("13800000001", ((EditText) d.findViewById(R.id.personnel_mobile_et)).getText().toString());
		// The pager holds three pages, and page 1 hosts the work history fragment; the screen is
		// settled after moving there, before that fragment's list is read.
		pager.setCurrentItem(1);
		StandIn.settle();
		ListView history = d.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PersonnelHrWorkhistoryFragment).findFirst().get().getView().findViewById(R.id.order_lv);
		// Only HrWorkhistory items are collected, skipping any other kind of item the adapter
		// returns, so the result is the history ids alone.
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < history.getAdapter().getCount(); i++)
			if (history.getAdapter().getItem(i) instanceof HrWorkhistory)
				ids.add(((HrWorkhistory) history.getAdapter().getItem(i)).getId());
		assertEquals(java.util.Arrays.asList("WH0101"), ids);

		PersonnelUpdateActivity u = open(PersonnelUpdateActivity.class, new Intent().putExtra("Emp", emp));
		((EditText) u.findViewById(R.id.personnel_mobile_et)).setText("13900000009");
		u.findViewById(R.id.right).performClick();
		StandIn.settle();
		// After the save, the user row holds the new mobile and keeps its stored password field,
		// and the screen finishes with result code 1.
		JSONObject stored = server.table("user").get("zhangsan");
		assertEquals("13900000009", stored.getString("mobilePhone"));
		assertEquals("123456", stored.getString("password"));
		assertEquals(1, shadowOf(u).getResultCode());
	}

	@Test
	public void changedWorkTimesAreSent() throws Exception {
		// The Emp is built from the whole stored lisi row through a JSON round trip, so every
		// field the update sends is filled and only the start time differs.
		Emp emp = JSON.parseObject(server.table("user").get("lisi").toJSONString(), Emp.class);
		PersonnelUpdateActivity u = open(PersonnelUpdateActivity.class, new Intent().putExtra("Emp", emp));
		((EditText) u.findViewById(R.id.personnel_startWorkTime_et)).setText("08:30");
		u.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals("08:30", server.table("user").get("lisi").getString("startWorkTime"));
	}

	@Test
	public void anEmptyNameIsNotSent() throws Exception {
		// This Emp has only an id, so its name is empty: the save stops at
		// personnel_entry_name_noNull, the stored mobile stays as seeded and the screen stays
		// open.
		Emp emp = new Emp();
		emp.setId("lisi");
		PersonnelUpdateActivity u = open(PersonnelUpdateActivity.class, new Intent().putExtra("Emp", emp));
		((EditText) u.findViewById(R.id.personnel_mobile_et)).setText("13900000009");
		u.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(app.getString(R.string.personnel_entry_name_noNull), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("13800000002", server.table("user").get("lisi").getString("mobilePhone"));
		assertFalse(u.isFinishing());
	}
}
