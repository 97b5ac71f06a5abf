/*
 * Runs the family relation, social insurance and work history screens against the ErpServer from
 * StandIn.start(). Fields are filled through text() and saved with save(). Each test checks the
 * refusal toast for a missing field and the row that lands in the server table. It then follows
 * the saved record onward: into the list and detail screens for relations, and back to the chooser
 * for work history. forEmp() carries the employee id and name that the add screens stamp on what
 * they store.
 */
package com.valtario.personnel.ui;

import static com.valtario.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.personnel.bean.Emp;
import com.valtario.personnel.bean.HrHomerelationship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.ErpServer;

/** An employee's family relations, social insurance and work history: added, listed, read and edited through the server. */
@RunWith(RobolectricTestRunner.class)
public class FamilyInsuranceWorkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		// Only the tenantId is set for the login, stored AES-encrypted through AESCoder.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("tenantId", AESCoder.encrypt("demo")).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * right is the save button on every add screen used here; the press is settled so the table
	 * can be checked right after.
	 */
	private static void save(Activity a) throws Exception {
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
	}

	private static void text(Activity a, int field, String value) {
		((EditText) a.findViewById(field)).setText(value);
	}

	private static Intent forEmp() {
		return new Intent().putExtra("empId", "zhangsan").putExtra("empName", "张三");
	}

	@Test
	public void relationIsAddedListedOpenedAndEdited() throws Exception {
		HomerelationshipAddActivity add = open(HomerelationshipAddActivity.class, forEmp());
		text(add, R.id.privyName_et, "李梅");
		text(add, R.id.relationship_et, "配偶");
		text(add, R.id.linkPhone_et, "13800000000");
		save(add);
		// A successful save sets result code 1, which is Activity.RESULT_FIRST_USER.
		assertEquals(1, shadowOf(add).getResultCode());
		JSONObject stored = server.first("hrHomerelationship", "privyName", "李梅");
		assertEquals("zhangsan", stored.getString("empId"));
		assertEquals("配偶", stored.getString("relationship"));

		HomerelationshipListActivity list = open(HomerelationshipListActivity.class, new Intent().putExtra("id", "zhangsan"));
		ListView lv = list.findViewById(R.id.order_lv);
		// performItemClick counts header views in its position; position 1 opens the record just
		// stored.
		lv.performItemClick(null, 1, 1);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		HrHomerelationship row = (HrHomerelationship) detailIntent.getSerializableExtra("HrHomerelationship");
		assertEquals("13800000000", row.getLinkPhone());

		HomerelationshipDetailActivity detail = open(HomerelationshipDetailActivity.class, detailIntent);
		assertEquals("李梅", ((EditText) detail.findViewById(R.id.privyName_et)).getText().toString());
		detail.findViewById(R.id.right).performClick();
		// The detail screen's right button starts the add screen again, now carrying the record,
		// so saving edits it.
		HomerelationshipAddActivity edit = open(HomerelationshipAddActivity.class, shadowOf(detail).getNextStartedActivity());
		text(edit, R.id.linkPhone_et, "13900000000");
		save(edit);
		HrHomerelationship saved = (HrHomerelationship) shadowOf(edit).getResultIntent().getSerializableExtra("HrHomerelationship");
		assertEquals("13900000000", saved.getLinkPhone());
		// The edit keeps the id: the row under row.getId() holds the new phone, and the table
		// still has one row.
		assertEquals("13900000000", server.table("hrHomerelationship").get(row.getId()).getString("linkPhone"));
		assertEquals(1, server.table("hrHomerelationship").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void insuranceNeedsItsAmountsThenIsStoredWithThePickedType() throws Exception {
		HrSocialInsuranceAddActivity add = open(HrSocialInsuranceAddActivity.class, forEmp());
		add.findViewById(R.id.socialInsuranceType_et).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		// The type picker receives its options as a list of id/name maps; the test answers with
		// the second one, index 1.
		HashMap<String, String> type = ((ArrayList<HashMap<String, String>>) picker.getSerializableExtra("list")).get(1);
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", type.get("id")).putExtra("name", type.get("name")));
		save(add);
		// With a type but no amounts, the save stops at companyPayment_notNull and the table stays
		// empty.
		assertEquals(add.getString(R.string.companyPayment_notNull), ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("hrSocialInsurance").isEmpty());

		text(add, R.id.companyPayment_et, "300.5");
		text(add, R.id.personPayment_et, "100");
		text(add, R.id.hrSocial_startDate_et, "2024-01-01");
		text(add, R.id.hrSocial_endDate_et, "2024-12-31");
		save(add);
		assertEquals(1, shadowOf(add).getResultCode());
		JSONObject stored = server.table("hrSocialInsurance").values().iterator().next();
		assertEquals(type.get("id"), stored.getString("socialInsuranceTypeId"));
		assertEquals(type.get("name"), stored.getString("socialInsuranceType"));
		// BigDecimal.equals also compares scale, so the stored amount must be exactly 300.5, not
		// 300.50.
		assertEquals(new BigDecimal("300.5"), stored.getBigDecimal("companyPayment"));
		assertEquals("张三", stored.getString("empName"));
	}

	@Test
	public void chooserAddsWorkHistoryForItsEmployee() throws Exception {
		Emp emp = new Emp();
		emp.setId("zhangsan");
		emp.setEmpName("张三");
		// The chooser takes a personnel.bean.Emp under Emp and passes that employee on to the add
		// screen it starts.
		SelectPersonnelAddActivity chooser = open(SelectPersonnelAddActivity.class, new Intent().putExtra("Emp", emp));
		chooser.findViewById(R.id.btn_workhistory).performClick();
		Intent started = shadowOf(chooser).getNextStartedActivity();
		assertEquals(PersonnelHrWorkhistoryAddActivity.class.getName(), started.getComponent().getClassName());

		PersonnelHrWorkhistoryAddActivity add = open(PersonnelHrWorkhistoryAddActivity.class, started);
		text(add, R.id.company_name_et, "华东商贸");
		text(add, R.id.orgName_et, "销售部");
		text(add, R.id.position_et, "销售代表");
		text(add, R.id.begin_date_et, "2019-03-01");
		save(add);
		// Without an end date, the save stops at personnel_end_noNull and no row for the company
		// exists yet.
		assertEquals(add.getString(R.string.personnel_end_noNull), ShadowToast.getTextOfLatestToast());
		assertNull(server.first("hrWorkhistory", "company", "华东商贸"));
		text(add, R.id.end_date_et, "2023-06-30");
		save(add);
		JSONObject stored = server.first("hrWorkhistory", "company", "华东商贸");
		assertEquals("zhangsan", stored.getString("empId"));
		assertEquals("销售代表", stored.getString("position"));

		// The add screen's result code is forwarded as the chooser's answer; after a stored
		// record, the chooser finishes with RESULT_FIRST_USER itself.
		shadowOf(chooser).receiveResult(started, shadowOf(add).getResultCode(), null);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(chooser).getResultCode());
	}
}
