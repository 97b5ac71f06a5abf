/*
 * Fills the entry and the leave application forms under Robolectric. Each form is saved after
 * every missing field to check the toast and that the server table is still empty, and the stored
 * record is checked once the form is complete. logIn starts the server and stores the tenant
 * "demo", encrypted, under tenantId in "passwordFile". pick, save and text drive the pickers, the
 * save button and the text fields. pick answers each picker with an entry from the very list the
 * screen handed it, so the ids come from the screen's own data.
 */
package com.valtario.personnel.ui;

import static com.valtario.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.personnel.bean.HrEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.ErpServer;

/** Applying for a new employee's entry and for leave: required fields, then the application stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFormsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		// The tenant is stored encrypted through AESCoder; the leave attachment's stored path
		// later carries it as /upload/demo/.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("tenantId", AESCoder.encrypt("demo")).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Clicks a picker field and answers it with the entry index of the list it was handed. */
	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, String>> pick(Activity a, int field, int index) {
		a.findViewById(field).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) picker.getSerializableExtra("list");
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("id", list.get(index).get("id")).putExtra("name", list.get(index).get("name")));
		return list;
	}

	private static void save(Activity a) throws Exception {
		// Each save is followed by a settle, so the server table already reflects the request when
		// the assertions read it.
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
	}

	private static void text(Activity a, int field, String value) {
		((EditText) a.findViewById(field)).setText(value);
	}

	@Test
	public void entryApplicationIsCreatedThenUpdated() throws Exception {
		server.table("hrEntry").clear(); // the seeded applications are not this test's
		EntryApplicationActivity a = open(EntryApplicationActivity.class, new Intent());
		// An empty form is refused with personnel_entry_name_noNull.
		save(a);
		assertEquals(a.getString(R.string.personnel_entry_name_noNull), ShadowToast.getTextOfLatestToast());
		text(a, R.id.activity_name_et, "王小明");
		text(a, R.id.activity_no_et, "wangxm");
		a.findViewById(R.id.activity_orgname_et).performClick();
		Intent org = shadowOf(a).getNextStartedActivity();
		assertEquals(OrgActivity.class.getName(), org.getComponent().getClassName());
		// OrgActivity is answered with orgId "O02" and orgName "销售部".
		shadowOf(a).receiveResult(org, 0, new Intent().putExtra("orgId", "O02").putExtra("orgName", "销售部"));
		save(a);
		assertEquals(a.getString(R.string.personnel_entry_userflow_noNull), ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("hrEntry").isEmpty());

		// The user flow picker offers 2 flows; entry 0 is stored as userFlow "UF01", and sex entry
		// 0 is stored as sexid "1".
		assertEquals(2, pick(a, R.id.activity_userflow_et, 0).size());
		pick(a, R.id.activity_sex_et, 0);
		// "." does not parse as a number, so that save stores nothing.
		text(a, R.id.activity_try_salary_et, ".");
		save(a);
		assertTrue(server.table("hrEntry").isEmpty());
		text(a, R.id.activity_try_salary_et, "4500.50");
		save(a);
		assertEquals(1, server.table("hrEntry").size());
		JSONObject rec = server.table("hrEntry").values().iterator().next();
		assertEquals("wangxm", rec.getString("empId"));
		assertEquals("O02", rec.getString("orgId"));
		assertEquals("UF01", rec.getString("userFlow"));
		assertEquals("1", rec.getString("sexid"));
		// compareTo is used because 4500.5 and 4500.50 differ in scale, and equals would treat
		// them as different.
		assertEquals(0, rec.getBigDecimal("trySalary").compareTo(new BigDecimal("4500.5")));
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());

		// Editing the stored application, as its detail screen opens it, updates that record.
		HrEntry stored = JSON.parseObject(rec.toJSONString(), HrEntry.class);
		// Opening the form with the HrEntry extra edits that record: the salary is shown with two
		// decimals as 4500.50, and saving updates the same id instead of adding a row.
		EntryApplicationActivity b = open(EntryApplicationActivity.class, new Intent().putExtra("HrEntry", stored));
		assertEquals("4500.50", ((EditText) b.findViewById(R.id.activity_try_salary_et)).getText().toString());
		text(b, R.id.activity_position_et, "销售代表");
		save(b);
		assertEquals(1, server.table("hrEntry").size());
		assertEquals("销售代表", server.table("hrEntry").get(stored.getId()).getString("position"));
		// The updated entry comes back in the result under updateHrEntry, with the new position
		// and statusId 10.
		HrEntry back = (HrEntry) shadowOf(b).getResultIntent().getSerializableExtra("updateHrEntry");
		assertEquals("销售代表", back.getPosition());
		assertEquals(10, back.getStatusId());
	}

	@Test
	public void leaveApplicationUploadsItsAttachmentAndIsCreated() throws Exception {
		server.table("leaveManage").clear(); // the seeded applications are not this test's
		LeaveApplicationActivity a = open(LeaveApplicationActivity.class, new Intent());
		save(a);
		assertEquals(a.getString(R.string.personnel_entry_name_noNull), ShadowToast.getTextOfLatestToast());
		// name_et opens EmpListActivity, which is answered with lisi.
		a.findViewById(R.id.name_et).performClick();
		Intent emp = shadowOf(a).getNextStartedActivity();
		assertEquals(EmpListActivity.class.getName(), emp.getComponent().getClassName());
		shadowOf(a).receiveResult(emp, 0, new Intent().putExtra("empId", "lisi").putExtra("empName", "李四"));
		// Leave reason entry 1 is stored as leaveReasonId "20".
		pick(a, R.id.personnel_leavereason_et, 1);
		text(a, R.id.personnel_leaveDate_et, "2024-06-03");
		save(a);
		assertEquals(a.getString(R.string.personnel_entry_userflow_noNull), ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("leaveManage").isEmpty());

		// Leave offers a single user flow, stored as "UF03".
		assertEquals(1, pick(a, R.id.activity_userflow_et, 0).size());
		// The attachment is a 3-byte temporary file, returned as a file URI from the chooser that
		// the add button starts; the attachment list then shows one row.
		File sick = tmp.newFile("sick.jpg");
		Files.write(sick.toPath(), new byte[]{1, 2, 3});
		a.findViewById(R.id.add_attachment).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sick)));
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		// Saving uploads the file first: the upload table records fileKey "sick.jpg", and the
		// record's accessory is a path under /upload/demo/ ending in sick.jpg.
		save(a);
		assertEquals("sick.jpg", server.table("upload").values().iterator().next().getString("fileKey"));
		assertEquals(1, server.table("leaveManage").size());
		JSONObject rec = server.table("leaveManage").values().iterator().next();
		assertEquals("lisi", rec.getString("empId"));
		assertEquals("20", rec.getString("leaveReasonId"));
		assertEquals("2024-06-03", rec.getString("leaveDate"));
		assertEquals("UF03", rec.getString("userFlow"));
		assertTrue(rec.getString("accessory"), rec.getString("accessory").matches("/upload/demo/.*sick\\.jpg"));
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
	}
}
