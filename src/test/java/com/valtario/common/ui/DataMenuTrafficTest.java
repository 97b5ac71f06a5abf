/*
 * Robolectric tests for offline upload screens, base-data download and load services, menu
 * customising, the traffic monitor, approval flow and the approval and customer search forms, and
 * the LightDebug field view. Each test starts a server with StandIn.start() and writes a tenant
 * and employee into passwordFile in up(). Screens are built with Robolectric, clicked, and then
 * StandIn.settle() is called before the list adapters, toasts, result intents, DatabaseManager
 * tables or server tables are checked. Several tests seed the local database or preferences
 * directly, so the screen under test starts from known data.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.StandIn;
import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.DataLoadService;
import com.valtario.common.service.EmpSynService;
import com.valtario.common.traffic.RemindLimitActivity;
import com.valtario.common.traffic.ShowTrafficMain;
import com.valtario.common.traffic.util.TraficDao;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.lightdebug.BUGMSGUI;
import com.valtario.lightdebug.LightDebug;
import com.valtario.office.ui.ApprovalListSearchActivity;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.office.ui.CustomerSearchConditionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stubserver.ErpServer;

/** Offline uploads, data download, menu customising, the traffic monitor, approval flow and search forms, the debug view. */
@RunWith(RobolectricTestRunner.class)
public class DataMenuTrafficTest {
	/**
	 * Started fresh for each test in up() and stopped in down().
	 */
	private ErpServer server;
	private Context app;
	private SharedPreferences sp;

	@Before
	public void up() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// MODE_MULTI_PROCESS matches the mode the receiver test uses when opening the same file.
		sp = app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
		// A tenant and employee are written for the screens that read the logged-in user; commit
		// makes them visible at once.
		sp.edit().putString("tenant", "demo").putString("empId", "zhangsan").commit();
	}

	@After
	public void down() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		// Reads any TextView, including EditTexts, as a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Stored offline as the order screen stores it when there is no network. */
	private static void storeOffline(String key, String action, String json) throws Exception {
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("jsonData", AESCoder.encrypt(json));
		v.put("action", action);
		// The type value is the label the offline list shows for each row, as checked below.
		v.put("type", "销售上报");
		DatabaseManager.getInstance().insertDataTable(v);
	}

	@Test
	public void offlineDataIsUploadedInTurnAndAFailureKeepsTheRest() throws Exception {
		// This row targets a path the server handles, with a complete order, so it can be
		// uploaded.
		storeOffline("20240530101010", "/eidpws/scm/salesOrder/create", "{\"buyerId\":\"C001\",\"customerName\":\"离线客户\",\"warehouseId\":\"W01\","
				+ "\"salesOrderParts\":[{\"partRecId\":\"G001\",\"unitId\":\"U01\",\"qtyPlan\":1,\"unitValue\":899}]}");
		// This path is not served, so its upload fails and the row must stay.
		storeOffline("20240530101011", "/api/salesOrder/create", "{\"id\":\"OFF2\"}");
		Activity a = Robolectric.buildActivity(OfflineDataActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("销售上报", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.type_tv)).getText().toString());

		a.findViewById(R.id.right_tv).performClick();
		StandIn.settle();
		// The posted order keeps the warehouse stored offline.
		assertEquals("W01", server.first("salesOrder", "customerName", "离线客户").getString("warehouseId"));
		// The uploads run in turn: the first row is removed from both the list and the table, and
		// the failing one is kept.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DatabaseManager.getInstance().findDataAllRecoder().size());
		// The failure toast names the action that failed.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("/api/salesOrder/create"));
	}

	@Test
	public void offlineImagesAreUploadedAndForgotten() throws Exception {
		// A small four-byte file is enough for the upload; only its key is checked on the server.
		File f = new File(app.getFilesDir(), "p1.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[]{1, 2, 3, 4});
		}
		ContentValues v = new ContentValues();
		v.put("key", "p1.jpg");
		v.put("image_path", f.getAbsolutePath());
		DatabaseManager.getInstance().insertImageTable(v);
		Activity a = Robolectric.buildActivity(OfflineImagesActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.allPic);
		assertEquals(1, grid.getAdapter().getCount());

		a.findViewById(R.id.right_tv).performClick();
		StandIn.settle();
		// The server records the upload under the row's key.
		assertEquals("p1.jpg", server.first("upload", "fileKey", "p1.jpg").getString("fileKey"));
		// After a successful upload the grid is empty, the empty-state view shows and the image
		// table is cleared.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.info).getVisibility());
		assertTrue(DatabaseManager.getInstance().findImageAllRecoder().isEmpty());
	}

	@Test
	public void dataDownloadStoresEachSetAndShowsItsTime() throws Exception {
		// External storage is reported as mounted for the whole test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(DataDownloadActivity.class).setup().get();
		// On a fresh database no customer sync time exists yet, so the label is empty.
		assertEquals("", text(a, R.id.cus_sys_time));
		a.findViewById(R.id.rl_syn_customer).performClick();
		StandIn.settle();
		assertEquals(a.getString(R.string.sysData_success), ShadowToast.getTextOfLatestToast());
		assertFalse(text(a, R.id.cus_sys_time).isEmpty());
		// The customer sync also stores vendors: two customers and two vendors.
		assertEquals(2, DatabaseManager.getInstance().getCustomerByLoginEmp("").size());
		assertEquals(2, DatabaseManager.getInstance().getAllVendor().size());

		// the header button runs the whole chain: customers, areas, goods, employees, orgs, serial rules
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// Each set in the chain shows its done icon.
		for (int id : new int[]{R.id.iv_cus, R.id.iv_area, R.id.iv_goods, R.id.iv_emp, R.id.iv_org, R.id.iv_sn})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertEquals(3, DatabaseManager.getInstance().getGoodsByLoginEmp().size());
		assertEquals(3, DatabaseManager.getInstance().getAllOrgByLoginEmp().size());
		assertEquals(2, DatabaseManager.getInstance().getAllEmpByLoginEmp().size());
		a.findViewById(R.id.rl_syn_address).performClick();
		StandIn.settle();
		assertFalse(text(a, R.id.address_sys_time).isEmpty());

		// A second screen reads the stored sync times, so every label is filled; the customer
		// label is the formatted last sync time of customer_tab.
		Activity b = Robolectric.buildActivity(DataDownloadActivity.class).setup().get();
		assertEquals(Utils.getlongToDate(Utils.getlastSyncTime("customer_tab")), text(b, R.id.cus_sys_time));
		for (int id : new int[]{R.id.cus_sys_time, R.id.goods_sys_time, R.id.emp_sys_time, R.id.org_sys_time, R.id.area_sys_time, R.id.sn_sys_time, R.id.address_sys_time})
			assertFalse(b.getResources().getResourceEntryName(id), text(b, id).isEmpty());

		// With the server stopped, the next sync fails and the failure toast is shown.
		server.stop();
		b.findViewById(R.id.rl_syn_goods).performClick();
		StandIn.settle();
		assertEquals(a.getString(R.string.sysData_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadServicesChainTheBaseDataIntoTheDatabase() throws Exception {
		// as the main screen starts them after login
		Robolectric.buildService(EmpSynService.class).create().startCommand(0, 1);
		// The two services are started with different start ids, 1 and 2.
		Robolectric.buildService(DataLoadService.class).create().startCommand(0, 2);
		StandIn.settle();
		DatabaseManager db = DatabaseManager.getInstance();
		assertEquals(2, db.getCustomerByLoginEmp("").size());
		// Areas are listed in the server's order.
		assertEquals(Arrays.asList("华南区", "华东区"), db.findAllReceiveArea());
		assertEquals(3, db.getGoodsByLoginEmp().size());
		assertEquals(2, db.findAllWarehouse().size());
		assertEquals(2, db.getAllVendor().size());
		assertEquals(3, db.getAllOrgByLoginEmp().size());
		assertEquals(2, db.getAllEmpByLoginEmp().size());
	}

	@Test
	public void customizedMenuRemovesItemsAndHandsThemBack() {
		// Three customised menu keys are stored, so the screen starts with three rows.
		sp.edit().putStringSet("customizedMenu", new HashSet<>(Arrays.asList("COLD_SALES", "WARNING", "SALES_DATA"))).commit();
		Activity a = Robolectric.buildActivity(AddCustomizedMenuActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(a.getString(R.string.home_sales), ((TextView) row.findViewById(R.id.item_tv)).getText().toString());
		// Removing row 0, labelled home_sales, drops SALES_DATA, which is handed back in "tag"
		// while the other two keys stay stored.
		row.findViewById(R.id.item_img).performClick();
		assertEquals(2, list.getAdapter().getCount());
		a.findViewById(R.id.nav_btn_back).performClick();
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals(Arrays.asList("SALES_DATA"), shadowOf(a).getResultIntent().getStringArrayListExtra("tag"));
		assertEquals(new HashSet<>(Arrays.asList("WARNING", "COLD_SALES")), sp.getStringSet("customizedMenu", null));
	}

	@Test
	public void shortcutMenuListsTheStoredMenusAndTogglesAShortcut() {
		// The server's menu records go through JSON into MenuInfo beans and are stored in the
		// local menu table.
		List<MenuInfo> menus = FastJsonUtils.getBeanList(JSON.toJSONString(server.table("menu").values()), MenuInfo.class);
		DatabaseManager.getInstance().createMenuTab(menus);
		Activity a = Robolectric.buildActivity(AddShortcutMenuActivity.class).setup().get();
		ExpandableListView first = a.findViewById(R.id.first_menu);
		ListView third = a.findViewById(R.id.second_menu);
		// The first group opens expanded, and its nine submenus fill the right-hand list.
		assertTrue(first.isGroupExpanded(0));
		assertEquals(9, third.getAdapter().getCount()); // 进销存 / 销售管理

		View row = third.getAdapter().getView(0, null, third);
		assertEquals("销售上报", ((TextView) row.findViewById(R.id.item_tv)).getText().toString());
		// Each tap toggles the shortcut: the first adds SALESREPORT to menuList, and the second,
		// on the re-bound row, removes it and leaves an empty set rather than null.
		row.findViewById(R.id.item_img).performClick();
		assertEquals(new HashSet<>(Arrays.asList("SALESREPORT")), sp.getStringSet("menuList", null));
		third.getAdapter().getView(0, row, third).findViewById(R.id.item_img).performClick();
		assertTrue(sp.getStringSet("menuList", null).isEmpty());

		first.performItemClick(null, 2, 0); // 进销存 / 库存管理
		assertEquals(11, third.getAdapter().getCount());
		// A group with no children collapses group 0 and empties the right-hand list.
		first.performItemClick(null, 7, 0); // 首页, a group without children
		assertFalse(first.isGroupExpanded(0));
		assertEquals(0, third.getAdapter().getCount());
	}

	@Test
	public void shortcutMenuGroupsHoldOnlyTheirOwnSubmenus() {
		List<MenuInfo> menus = FastJsonUtils.getBeanList(JSON.toJSONString(server.table("menu").values()), MenuInfo.class);
		// Each entry is level, name, parent: two new top-level groups with one child each.
		String[][] extra = {{"1", "售后服务", ""}, {"2", "安装单", "售后服务"}, {"1", "物流管理", ""}, {"2", "配送单", "物流管理"}};
		for (String[] e : extra) {
			MenuInfo m = new MenuInfo();
			m.setMenuLevel(Integer.parseInt(e[0]));
			m.setMenuName(e[1]);
			m.setParentName(e[2]);
			menus.add(m);
		}
		DatabaseManager.getInstance().createMenuTab(menus);
		Activity a = Robolectric.buildActivity(AddShortcutMenuActivity.class).setup().get();
		ExpandableListView first = a.findViewById(R.id.first_menu);
		List<Integer> counts = new ArrayList<>();
		for (int g = 0; g < first.getExpandableListAdapter().getGroupCount(); g++) {
			Object name = first.getExpandableListAdapter().getGroup(g);
			if (name.equals("售后服务") || name.equals("物流管理"))
				counts.add(first.getExpandableListAdapter().getChildrenCount(g));
		}
		// Each added group counts only its own child, so neither takes the other's.
		assertEquals(Arrays.asList(1, 1), counts);
	}

	@Test
	public void trafficMonitorShowsTheMonthAndWarnsPastTheLimit() throws Exception {
		// Wi-Fi 512 and mobile 3072 are stored for this app's uid and package; 3072 shows as "3 M"
		// below, which is 3072 / 1024.
		TraficDao.getInstance(app).execSql("insert into traficBean (uid,packName,curRecord,offset,lastShutDown,wifi,mobile) values(?,?,0,0,0,?,?)",
				new Object[]{app.getApplicationInfo().uid, app.getPackageName(), 512, 3072});
		Activity a = Robolectric.buildActivity(ShowTrafficMain.class).setup().get();
		// The counts load asynchronously, so the loop waits up to 200 rounds of 10 ms while the
		// label still reads "0 M".
		for (int i = 0; i < 200 && "0 M".equals(text(a, R.id.mon3gcount)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("3 M", text(a, R.id.mon3gcount));
		assertEquals("3 M", text(a, R.id.g3appmonval));

		a.findViewById(R.id.setBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.warnVal)).setText("");
		d.findViewById(R.id.btn_dialog_query).performClick();
		assertEquals(a.getString(R.string.Complete_set), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) d.findViewById(R.id.warnVal)).setText("10");
		d.findViewById(R.id.btn_dialog_query).performClick();
		assertEquals(a.getString(R.string.surplus), text(a, R.id.tcsyHint));
		assertEquals("7 M", text(a, R.id.tcsy));
		assertEquals("10", PreferenceManager.getDefaultSharedPreferences(app).getString("limit", ""));
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.setBtn).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.warnVal)).setText("2");
		d.findViewById(R.id.btn_dialog_query).performClick();
		assertEquals(a.getString(R.string.outoflimit), text(a, R.id.tcsyHint));
		assertEquals("1.0 M", text(a, R.id.tcsy));
		Intent warn = shadowOf(a).getNextStartedActivity();
		assertEquals(RemindLimitActivity.class.getName(), warn.getComponent().getClassName());
		// The reminder is built from the started intent; its alert's positive button finishes it.
		Activity r = Robolectric.buildActivity(RemindLimitActivity.class, warn).setup().get();
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.traffic_exceed), shadowOf(alarm).getMessage().toString());
		alarm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
	}

	@Test
	public void approveFlowListsTheStepsOfTheDocument() throws Exception {
		Activity a = Robolectric.buildActivity(ApproveFlowActivity.class, new Intent().putExtra("id", "SO0001")).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.listview);
		// SO0001 has three approval steps; row 1 shows its step name and a remark prefixed with
		// approve_remark and a colon.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("销售经理审批", ((TextView) row.findViewById(R.id.status)).getText().toString());
		assertEquals(a.getString(R.string.approve_remark) + ":同意", ((TextView) row.findViewById(R.id.dec)).getText().toString());

		// A document with no steps shows the info view and hides the list.
		Activity none = Robolectric.buildActivity(ApproveFlowActivity.class, new Intent().putExtra("id", "SO9999")).setup().get();
		StandIn.settle();
		assertEquals(View.VISIBLE, none.findViewById(R.id.info).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void approvalSearchHandsBackItsDatesAndThePickedEmployee() {
		Intent i = new Intent().putExtra("startDate", "2024-05-01").putExtra("endDate", "2024-05-31").putExtra("empId", "zhangsan").putExtra("empName", "张三");
		Activity a = Robolectric.buildActivity(ApprovalListSearchActivity.class, i).setup().get();
		assertEquals("张三", text(a, R.id.emp_tv));
		((EditText) a.findViewById(R.id.end_date_et)).setText("2024-06-30");
		// Tapping the employee field opens EmpListActivity, and the picked employee is fed back as
		// its result.
		a.findViewById(R.id.emp_tv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(EmpListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("empId", "lisi").putExtra("empName", "李四"));
		a.findViewById(R.id.right).performClick();
		// Saving returns code 99, with the passed start date, the edited end date and the newly
		// picked employee.
		assertEquals(99, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("2024-05-01", r.getStringExtra("startDate"));
		assertEquals("2024-06-30", r.getStringExtra("endDate"));
		assertEquals("lisi", r.getStringExtra("empId"));
		assertEquals("李四", r.getStringExtra("empName"));
	}

	@Test
	public void customerSearchHandsBackTheChosenConditions() throws Exception {
		// The region table is seeded with the server's regionArea records in its jsonData,
		// loginEmpId and sysTime layout.
		DatabaseManager.getInstance().createTab(JSON.toJSONString(server.table("regionArea").values()), "RegionArea_tab",
				"CREATE TABLE IF NOT EXISTS RegionArea_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)");
		ActivityPassValue pv = new ActivityPassValue();
		// The pass-value object is cleared before it goes in, so every condition starts empty.
		pv.clearAllValue();
		Activity a = Robolectric.buildActivity(CustomerSearchConditionActivity.class, new Intent().putExtra("activityPassValue", pv)).setup().get();

		a.findViewById(R.id.customerType_et).performClick();
		StandIn.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.customer_type), ((TextView) d.findViewById(R.id.list_tv)).getText().toString());
		ListView lv = d.findViewById(R.id.list_lv);
		// The type dialog lists the server's single customer type, and its first row is picked.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		a.findViewById(R.id.customerGrade_et).performClick();
		StandIn.settle();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_lv)).performItemClick(0);

		a.findViewById(R.id.areaName_et).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The area picker receives both stored regions, and one of them is returned as picked.
		assertEquals(2, ((ArrayList<?>) pick.getSerializableExtra("list")).size());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "华东区").putExtra("name", "华东区"));
		a.findViewById(R.id.sales_mode_et).performClick();
		pick = shadowOf(a).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		HashMap<String, String> mode = ((ArrayList<HashMap<String, String>>) pick.getSerializableExtra("list")).get(0);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", mode.get("id")).putExtra("name", mode.get("name")));

		a.findViewById(R.id.right).performClick();
		// Saving returns code 110 and the pass-value object: type in et, area in et2, sales mode
		// name and id in et3 and etId3, grade in et4.
		assertEquals(110, shadowOf(a).getResultCode());
		ActivityPassValue r = (ActivityPassValue) shadowOf(a).getResultIntent().getSerializableExtra("activityPassValue");
		assertEquals("零售客户", r.et);
		assertEquals("华东区", r.et2);
		assertEquals(mode.get("name"), r.et3);
		assertEquals(mode.get("id"), r.etId3);
		assertEquals("重要客户", r.et4);
	}

	/**
	 * A sample object with a string, a list and an unset TextView, for the debug view to read.
	 */
	static class Debugged {
		String name = "张三";
		List<String> ids = Arrays.asList("a", "b");
		TextView view;
	}

	@Test
	public void debugViewListsTheFieldsItIsGivenAndExpandsAList() throws Exception {
		// deActivity is a private static field, so it is set by reflection and cleared at the end.
		Field f = LightDebug.class.getDeclaredField("deActivity");
		f.setAccessible(true);
		f.set(null, new Debugged());
		// The rows sit in the first child of the view's third child, a ScrollView.
		LinearLayout content = (LinearLayout) ((ScrollView) new BUGMSGUI(app).getChildAt(2)).getChildAt(0);
		// The object has three fields but the view lists two rows: the name and the list.
		assertEquals(2, content.getChildCount());
		assertEquals("﹍ name: 张三", ((TextView) content.getChildAt(0)).getText().toString());
		// Tapping the list row inserts its two elements after it, giving four rows, each marked
		// one level deeper.
		content.getChildAt(1).performClick();
		assertEquals(4, content.getChildCount());
		assertEquals("﹍﹍ List:[0]: a", ((TextView) content.getChildAt(2)).getText().toString());
		// The static is reset so that later tests do not see this object.
		f.set(null, null);
	}
}
