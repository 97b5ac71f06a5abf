/*
 * Tests the organisation and employee pickers, an employee's card, the my-info editor and the
 * contacts sync under Robolectric. Before each test a server starts from StandIn and the
 * "passwordFile" preferences are filled as after a login, so screens are built directly without
 * logging in. Pickers hand their choice back in a result intent that the tests read through
 * shadowOf. Screens that work on their own threads are waited on with await, and server replies
 * with StandIn.settle. syncEmps runs EmpSynService first where a test needs the employees and org
 * tree stored on the device.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.StandIn;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.Organization;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ContactsSysService;
import com.valtario.common.service.EmpSynService;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.office.ui.EmpDetailActivity;
import com.valtario.office.ui.TelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ErpServer;

/** The organisation and employee pickers, an employee's card, my info and the contacts sync, logged in as zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class OrgEmpPickerTest {
	/**
	 * The test application context; its preferences and content resolver are the ones the screens
	 * and services use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		// Writes the logged-in user's identity and contact details that the screens read from
		// preferences. The mobile number and sex "1" written here are what my-info and the card
		// show.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("tenant", "demo")
				.putString("empId", "zhangsan").putString("empName", "张三").putString("sex", "1").putString("position", "销售经理")
				.putString("workPhone", "020-81234567").putString("mobilePhone", "13800000001").putString("email", "zhangsan@example.com")
				.putString("tmpVarchar6", "").commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Idles the main looper until done holds, for screens that hand work to their own threads. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times, idling the main looper and sleeping 10 ms each round, so it
		// waits roughly five seconds at most.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition still doesn't hold after polling, rather than going on
		// with a half-finished screen.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds a fresh row view from the adapter with no convertView, so clicks on its views reach
	 * the listeners that getView sets.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.title_tv)).getText().toString();
	}

	/**
	 * Clicks the checkbox inside the row, which toggles the check for that row's item.
	 */
	private static void check(ListView list, int position) {
		row(list, position).findViewById(R.id.cb_checkBox).performClick();
	}

	/**
	 * Typing into the filter box narrows the list at once, as the adapter counts read after each
	 * search show.
	 */
	private static void search(Activity activity, String text) {
		((ClearEditText) activity.findViewById(R.id.filter_edit)).setText(text);
	}

	/**
	 * Gathers the ids of the returned items into a set, so result checks ignore order.
	 */
	private static HashSet<String> ids(List<Emp> emps) {
		HashSet<String> ids = new HashSet<String>();
		for (Emp emp : emps)
			ids.add(emp.getId());
		return ids;
	}

	@Test
	public void orgTreeFetchesTheOrgsAndHandsBackACheckedOneOnlyWithPermission() throws Exception {
		// Marks O03 as not permitted before the screen loads the tree, so checking that row must
		// be refused.
		server.table("organization").get("O03").put("isPermission", false);
		Activity activity = Robolectric.buildActivity(OrgActivity.class).setup().get();
		StandIn.settle();
		ListView list = activity.findViewById(R.id.listview);
		assertEquals(Arrays.asList("演示商贸有限公司", "销售部", "仓储部"), Arrays.asList(title(list, 0), title(list, 1), title(list, 2)));

		// Row 2 is the department just made unpermitted: checking it only shows the no-permission
		// toast and leaves the screen open.
		check(list, 2);
		assertEquals(app.getString(R.string.noPermis), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Checking a permitted department ends the picker at once and hands back its id and name.
		check(list, 1);
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("O02", result.getStringExtra("orgId"));
		assertEquals("销售部", result.getStringExtra("orgName"));
	}

	@Test
	public void orgCheckBoxPickersSyncTheTreeAndHandBackTheCheckedOrgs() throws Exception {
		Activity several = Robolectric.buildActivity(OrgListCheckBoxActivity.class).setup().get();
		// The right1 button downloads the org tree; the success toast shows it completed.
		several.findViewById(R.id.right1).performClick();
		StandIn.settle();
		assertEquals(app.getString(R.string.sysData_success), ShadowToast.getTextOfLatestToast());
		ListView list = several.findViewById(R.id.listview);
		// Only the company row is shown at first; clicking it opens its two departments, giving 3
		// rows.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).performClick();
		assertEquals(3, list.getAdapter().getCount());
		// Checking the company checks its departments; unchecking one department unchecks the company.
		check(list, 0);
		check(list, 1);
		several.findViewById(R.id.right).performClick();
		await(several::isFinishing);
		// Checking the company checked O01, O02 and O03; unchecking O02 (row 1) also unchecked
		// O01, leaving only O03.
		assertEquals(new HashSet<String>(Arrays.asList("O03")), ids((ArrayList<Emp>) shadowOf(several).getResultIntent().getSerializableExtra("orgs")));

		// The synced tree is kept, so the other picker shows it without a request.
		Activity select = Robolectric.buildActivity(SelectOrgsActivity.class).setup().get();
		list = select.findViewById(R.id.listview);
		// Opening the company and checking it checks the company and both departments, handed back
		// in tree order: O01 first, the storage department last.
		row(list, 0).performClick();
		check(list, 0);
		select.findViewById(R.id.right).performClick();
		await(select::isFinishing);
		List<Map<String, String>> orgs = (List<Map<String, String>>) shadowOf(select).getResultIntent().getSerializableExtra("orgs");
		assertEquals(3, orgs.size());
		assertEquals("O01", orgs.get(0).get("orgId"));
		assertEquals("仓储部", orgs.get(2).get("orgName"));
	}

	@Test
	public void orgCheckBoxPickerLeavesOutAChildUncheckedAfterItsCheckedParentIsReopened() throws Exception {
		// Checks that a department inherits its parent's check however often the parent is
		// reopened, and can still be unchecked on its own.
		Activity several = Robolectric.buildActivity(OrgListCheckBoxActivity.class).setup().get();
		several.findViewById(R.id.right1).performClick();
		StandIn.settle();
		ListView list = several.findViewById(R.id.listview);
		// The checked company is opened, closed and opened again; then one department is unchecked.
		check(list, 0);
		row(list, 0).performClick();
		row(list, 0).performClick();
		row(list, 0).performClick();
		check(list, 1);
		several.findViewById(R.id.right).performClick();
		await(several::isFinishing);
		// The same result as when the departments were checked while open: only O03 remains.
		assertEquals(new HashSet<String>(Arrays.asList("O03")), ids((ArrayList<Emp>) shadowOf(several).getResultIntent().getSerializableExtra("orgs")));
	}

	@Test
	public void empListFetchesTheLowerEmpsAndHandsBackTheSearchedOne() throws Exception {
		// The list fetches the employees below the logged-in user from the server; two are
		// expected.
		Activity activity = Robolectric.buildActivity(EmpListActivity.class).setup().get();
		StandIn.settle();
		ListView list = activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		search(activity, "li");
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the single search match ends the picker with that employee's id, name and
		// organisation.
		list.performItemClick(row(list, 0), 0, 0);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("lisi", result.getStringExtra("empId"));
		assertEquals("李四", result.getStringExtra("empName"));
		assertEquals("O02", result.getStringExtra("empOrgId"));
		assertEquals("销售部", result.getStringExtra("empOrgName"));
	}

	@Test
	public void empsListNeedsAPickThenHandsBackThePickedEmpsToTheVisit() throws Exception {
		Intent intent = new Intent(app, EmpsListActivity.class).putExtra("type", "customerVisit");
		Activity activity = Robolectric.buildActivity(EmpsListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The adapter is set from the screen's own thread, so the test waits for it and then
		// settles the server request.
		await(() -> list.getAdapter() != null);
		StandIn.settle();
		assertEquals(2, list.getAdapter().getCount());

		// Confirming with nothing picked shows a toast and keeps the screen open.
		activity.findViewById(R.id.sure_btn).performClick();
		assertEquals("请选择员工", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		search(activity, "zhang");
		assertEquals(1, list.getAdapter().getCount());
		// Picking one row shows the bottom bar and puts the pick count in the confirm button's
		// label, here 1.
		row(list, 0).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_rl).getVisibility());
		assertEquals(app.getString(R.string.sure) + "(1)", ((Button) activity.findViewById(R.id.sure_btn)).getText().toString());
		activity.findViewById(R.id.sure_btn).performClick();
		// The result code is 1, and the picked employees come back under RESULT_DATA.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(new HashSet<String>(Arrays.asList("zhangsan")),
				ids((ArrayList<Emp>) shadowOf(activity).getResultIntent().getSerializableExtra(EmpsListActivity.RESULT_DATA)));
	}

	@Test
	public void empsListShowsTheCallersEarlierPickFromTheLocalEmps() throws Exception {
		syncEmps();
		Emp lisi = new Emp();
		lisi.setId("lisi");
		lisi.setEmpName("李四");
		Intent intent = new Intent(app, EmpsListActivity.class).putExtra("type", "customerVisit")
				.putExtra(EmpsListActivity.RESULT_DATA, new ArrayList<Emp>(Arrays.asList(lisi)));
		Activity activity = Robolectric.buildActivity(EmpsListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.sure) + "(1)", ((Button) activity.findViewById(R.id.sure_btn)).getText().toString());
	}

	/** The employees and the org tree as the main screen's EmpSynService stores them after log-in. */
	private void syncEmps() throws Exception {
		// Runs the service's create and start as the system would, with no flags and start id 1.
		Robolectric.buildService(EmpSynService.class).create().startCommand(0, 1);
		StandIn.settle();
	}

	@Test
	public void empCheckBoxPickerMergesPickedEmpsWithTheEmpsOfCheckedDepts() throws Exception {
		// Picks an employee by search in the employee list, then checks a department on the org
		// tab. The result must hold both the picked employee and the department's employees.
		syncEmps();
		Activity activity = Robolectric.buildActivity(EmpListCheckBoxActivity.class).setup().get();
		ListView emps = activity.findViewById(R.id.emps_listview);
		search(activity, "li");
		row(emps, 0).performClick();

		// bm2 switches to the department tab, which hides the employee list.
		activity.findViewById(R.id.bm2).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.emps_rl).getVisibility());
		ListView tree = activity.findViewById(R.id.listview);
		row(tree, 0).performClick();
		assertEquals("销售部", title(tree, 1));
		check(tree, 1);
		activity.findViewById(R.id.right).performClick();
		await(activity::isFinishing);
		assertEquals(new HashSet<String>(Arrays.asList("zhangsan", "lisi")),
				ids((ArrayList<Emp>) shadowOf(activity).getResultIntent().getSerializableExtra("emps")));
	}

	@Test
	public void empCheckBoxPickerPutsDownloadedEmpsUnderTheStoredDepts() throws Exception {
		// The depts are stored, the emps are not yet: the picker downloads them.
		DatabaseManager.getInstance().insertAllOrg((ArrayList<Organization>) FastJsonUtils.getBeanList(
				JSON.toJSONString(server.table("organization").values()), Organization.class), 0);
		Activity picker = Robolectric.buildActivity(EmpListCheckBoxActivity.class).setup().get();
		StandIn.settle();
		picker.findViewById(R.id.bm2).performClick();
		ListView tree = picker.findViewById(R.id.listview);
		// Opening the company, then the sales department, puts that department's downloaded
		// employee at row 2.
		row(tree, 0).performClick();
		row(tree, 1).performClick();
		assertEquals("张三", title(tree, 2));
	}

	@Test
	public void empCardFromTheDeptTreeCallsOrMessagesTheEmp() throws Exception {
		syncEmps();
		Activity picker = Robolectric.buildActivity(EmpListCheckBoxActivity.class).setup().get();
		picker.findViewById(R.id.bm2).performClick();
		ListView tree = picker.findViewById(R.id.listview);
		row(tree, 0).performClick();
		row(tree, 1).performClick();
		assertEquals("张三", title(tree, 2));
		row(tree, 2).performClick();
		// Clicking an employee in the tree opens the card, built here from the intent the picker
		// started.
		Activity card = Robolectric.buildActivity(EmpDetailActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		assertEquals("张三/zhangsan", ((TextView) card.findViewById(R.id.empName)).getText().toString());
		assertEquals("销售部", ((TextView) card.findViewById(R.id.orgName)).getText().toString());

		// A landline can only be called; a mobile can also get a message.
		card.findViewById(R.id.phone_layout).performClick();
		Activity tel = Robolectric.buildActivity(TelActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		// The landline from preferences gives a single option; the mobile gives a second one, send
		// message, at row 1.
		assertEquals(1, ((ListView) tel.findViewById(R.id.tel_lv)).getAdapter().getCount());
		card.findViewById(R.id.mobile_layout).performClick();
		tel = Robolectric.buildActivity(TelActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		ListView options = tel.findViewById(R.id.tel_lv);
		assertEquals(app.getString(R.string.send_msg), ((TextView) row(options, 1).findViewById(R.id.tel_title)).getText().toString());
		// Choosing send message starts an ACTION_SENDTO intent to the mobile number and closes the
		// options screen.
		options.performItemClick(row(options, 1), 1, 1);
		Intent sms = shadowOf(tel).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
		assertTrue(tel.isFinishing());
	}

	@Test
	public void myInfoRefusesABadMobileThenStoresTheChangesOnTheServer() throws Exception {
		// The screen reads the user's details from the preferences written in logIn; sex "1" shows
		// as the male label.
		Activity info = Robolectric.buildActivity(EmpInfoActivity.class).setup().get();
		assertEquals("张三", ((TextView) info.findViewById(R.id.emp_name)).getText().toString());
		assertEquals("男", ((TextView) info.findViewById(R.id.sex)).getText().toString());
		info.findViewById(R.id.right).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		Activity update = Robolectric.buildActivity(UpdateEmpInfoActivity.class, edit).setup().get();
		EditText mobile = update.findViewById(R.id.mobilephone_et);
		assertEquals("13800000001", mobile.getText().toString());

		// A three-digit mobile is refused with a toast, no result is set and the editor stays
		// open.
		mobile.setText("123");
		update.findViewById(R.id.right).performClick();
		assertEquals(app.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).getResultIntent());
		assertFalse(update.isFinishing());

		// A valid mobile and the woman button save to the server: sex becomes "2" and the password
		// is left as it was.
		mobile.setText("13911112222");
		((RadioButton) update.findViewById(R.id.woman_rb)).setChecked(true);
		update.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertTrue(update.isFinishing());
		assertEquals(1, shadowOf(update).getResultCode());
		assertEquals("13911112222", server.first("user", "empId", "zhangsan").getString("mobilePhone"));
		assertEquals("2", server.first("user", "empId", "zhangsan").getString("sex"));
		assertEquals("123456", server.first("user", "empId", "zhangsan").getString("password"));

		// Handing the editor's result code 1 back makes the info screen show the new mobile and
		// sex.
		shadowOf(info).receiveResult(edit, 1, null);
		assertEquals("13911112222", ((TextView) info.findViewById(R.id.mobilephone)).getText().toString());
		assertEquals("女", ((TextView) info.findViewById(R.id.sex)).getText().toString());
	}

	/**
	 * Starts the contacts service for one employee and waits for its toast. The reset beforehand
	 * makes the wait end on this run's toast, not on one left by an earlier run.
	 */
	private void syncContacts(Emp emp) throws Exception {
		ShadowToast.reset();
		Intent intent = new Intent(app, ContactsSysService.class).putExtra("emps", new ArrayList<Emp>(Arrays.asList(emp)));
		Robolectric.buildService(ContactsSysService.class, intent).create().startCommand(0, 1);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void contactsSyncSavesTheGivenEmpsToThePhoneUnlessAlreadyThere() throws Exception {
		Emp emp = new Emp();
		emp.setId("lisi");
		emp.setEmpName("李四");
		emp.setMobilePhone("13800000002");
		syncContacts(emp);
		assertEquals(app.getString(R.string.syn_contacts_success), ShadowToast.getTextOfLatestToast());
		// Three operations are expected: the raw contact, then its name row and its phone row.
		List<ContentProviderOperation> saved = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(3, saved.size());
		// The name and phone rows refer back to the raw contact's result. A fake result with raw
		// contact id 7 and a count of 1 resolves those references, so their values can be read.
		ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
		assertEquals("李四", saved.get(1).resolveValueBackReferences(rawContact, 1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("13800000002", saved.get(2).resolveValueBackReferences(rawContact, 1).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));

		// A contacts query that returns one row, id 7, makes the second sync find the employee
		// already on the phone; it then shows the already-exists toast.
		RoboCursor existing = new RoboCursor();
		existing.setResults(new Object[][]{{7L}});
		shadowOf(app.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, existing);
		syncContacts(emp);
		assertEquals(app.getString(R.string.hava_this_contact), ShadowToast.getTextOfLatestToast());
	}
}
