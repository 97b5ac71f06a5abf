/*
 * Drives the main screen under Robolectric against an ErpServer from StandIn, which starts before
 * each test and stops after it. Most tests first log in through LoginActivity, then build the
 * TabMenuActivity from the intent that login started. They click its views and check which
 * activity each click starts, what text it shows, and what the server tables or the "passwordFile"
 * preferences hold afterwards. StandIn.settle runs after every step that talks to the server and
 * before anything is checked. VIEWS and ADDS give the screen expected from each menu entry and
 * from its add button.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.ui.PayableWarningActivity;
import com.valtario.finance.ui.ReceivableWarningActivity;
import com.valtario.scm.ui.StockWarningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.ErpServer;

/** The main screen: tabs and menu groups from the stored menus, each entry's screen and add screen, the home tab; the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/** Function names whose screen is not the activity of that name (showView); the others open their namesake. */
	private static final Map<String, String> VIEWS = map("DailySalesActivity=SalesDailyActivity", "EntryApproveListActivity=EntryRecordListActivity",
			"LeaveApproveListActivity=LeaveRecordListActivity", "SalesReportActivity=SalesReportActivty", "TransferConfirmActivity=TransferListActivity",
			"TransferAuditActivity=TransferListActivity", "OtherShipApprovalActivity=OtherShipListActivity", "OtherOutActivity=OtherShipListActivity",
			"PurchaseInActivity=InboundOrderActivity", "SalesOutActivity=OrderInquiryActivity", "BudgetAppendActivity=BudgetListActivity",
			"BudgetAdjustActivity=BudgetListActivity");
	/** The add screens (showAddView); other entries' add buttons open nothing. */
	private static final Map<String, String> ADDS = map("OrderInquiryActivity=SalesReportActivty", "SalesRefundQueryActivity=SalesReturnActivity",
			"InventoryListActivity=AddInventoryActivity", "TransferListActivity=TransferActivity", "OtherShipListActivity=AddOtherShipActivity",
			"PurchaseOrderInquiryActivity=AddPurchaseOrderActivity", "AttendanceListActivity=AttendanceActivity", "EntryRecordListActivity=EntryApplicationActivity",
			"LeaveRecordListActivity=LeaveApplicationActivity", "CostListActivity=AddCostActivity", "NoticeListActivity=AddNewsActivity",
			"SalesReceiveActivity=SalesReceiveAddActivity", "StockOriginalListActivity=StockOriginalAddActivity", "BudgetAppendActivity=BudgetAppendActivity",
			"BudgetAdjustActivity=BudgetAdjustActivity");

	/**
	 * Started fresh in up for each test and stopped in down; tests read and seed its tables
	 * directly.
	 */
	private ErpServer server;
	private Context app;
	/**
	 * The same "passwordFile" preferences the app writes; the tests read the stored language and
	 * userStatus from it.
	 */
	private SharedPreferences sp;

	/**
	 * Builds a lookup from "key=value" strings by splitting each one at "=", so each string needs
	 * exactly one "=". A key given twice keeps its last value, e.g. "A=B", "A=C" gives A to C.
	 */
	private static Map<String, String> map(String... pairs) {
		Map<String, String> m = new HashMap<>();
		for (String p : pairs)
			m.put(p.split("=")[0], p.split("=")[1]);
		return m;
	}

	@Before
	public void up() throws Exception {
		// A new server per test, so table changes made by one test don't reach the next.
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// MODE_MULTI_PROCESS only changes how the file is reloaded; it names the same preferences
		// that the app code writes.
		sp = app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
	}

	@After
	public void down() throws Exception {
		// Settling before stop lets pending work that StandIn drives finish while the server is
		// still up.
		StandIn.settle();
		server.stop();
	}

	/**
	 * Sends a plain HTTP GET to the running server's port and reads the whole body as UTF-8. It
	 * checks server behaviour directly, without going through any app screen.
	 */
	private String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs in through the login screen against the stand-in and opens the main screen that it starts. */
	private TabMenuActivity login(String user, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) login.findViewById(R.id.tenantId_et)).setText("demo");
		// Clears Utils' static lastClickTime before the login click, so a time left by an earlier
		// click is not in play when the button is pressed.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		login.findViewById(R.id.btn_login).performClick();
		StandIn.settle();
		// The login click only records the next activity it starts, so the main screen is built
		// from that intent by hand; settling again lets its own startup requests complete.
		TabMenuActivity tab = Robolectric.buildActivity(TabMenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		StandIn.settle();
		return tab;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the simple class name of the activity last started from a, or null when nothing was
	 * started. The greedy regex removes everything up to the last dot:
	 * ".finance.ui.PayableWarningActivity" becomes "PayableWarningActivity".
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void tabsAndMenuEntriesOpenTheirScreens() throws Exception {
		// Checks that every stored menu entry is listed under its parent group, opens its screen,
		// and that its add button opens its add screen or nothing. It also checks that no two
		// entries start an identical intent.
		TabMenuActivity tab = login("zhangsan", "123456");
		GridView grid = tab.findViewById(R.id.gridView);
		List<String> titles = new ArrayList<>();
		// Each tile's view is built straight from the adapter (null convertView), so its label is
		// read without the grid being laid out.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(text(grid.getAdapter().getView(i, null, grid), R.id.name_tv));
		assertEquals(Arrays.asList(app.getString(R.string.scm), "协同办公", app.getString(R.string.menu_tjfx), app.getString(R.string.home_page)), titles);
		// The second tile shows an unread count badge, expected as "9" from the server's seeded
		// data.
		assertEquals("9", text(grid.getAdapter().getView(1, null, grid), R.id.unreadTip_tv));
		// Grid positions match pager pages, so tapping tile 3 (the home tab) must move the
		// ViewPager to page 3.
		grid.performItemClick(null, 3, 3);
		assertEquals(3, ((ViewPager) tab.findViewById(R.id.mViewPager)).getCurrentItem());

		// entries is a TreeSet so a failing comparison with stored lists ids in sorted order;
		// intents only needs distinctness.
		Set<String> entries = new TreeSet<>(), intents = new HashSet<>();
		for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
			// Every tab fragment has the notification button. Only MenuFragment pages also have an
			// expandable menu list, so the others are skipped after this check.
			f.getView().findViewById(R.id.right).performClick();
			assertEquals("NotificationListActivity", started(tab));
			if (!(f instanceof MenuFragment))
				continue;
			ExpandableListView list = f.getView().findViewById(R.id.expandableList);
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			for (int g = 0; g < adapter.getGroupCount(); g++)
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					MenuInfo m = (MenuInfo) adapter.getChild(g, c);
					String func = m.getMenuFunc();
					// The group heading an entry must be the entry's parentId in the server's menu
					// table, so an entry filed under the wrong group fails here.
					assertEquals(((MenuInfo) adapter.getGroup(g)).getId(), server.table("menu").get(m.getId()).getString("parentId"));
					entries.add(m.getId());
					// A child is clicked by its flat list position: packed (group, child) position
					// first, then its row index among the visible rows.
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					Intent shown = shadowOf(tab).getNextStartedActivity();
					// func is the failure message; an entry not in VIEWS must open the activity
					// named by its own menu function.
					assertEquals(func, VIEWS.getOrDefault(func, func), shown.getComponent().getShortClassName().replaceAll(".*\\.", ""));
					// The started intent must resolve to an activity declared in the manifest, not
					// just carry a class name.
					assertNotNull(func, app.getPackageManager().resolveActivity(shown, 0));
					// Key made of component, sorted extra keys and the from_activity extra.
					// Entries sharing a screen, such as TransferConfirmActivity and
					// TransferAuditActivity (both TransferListActivity), must differ in extras or
					// from_activity to count twice.
					intents.add(shown.getComponent() + "" + new TreeSet<>(shown.getExtras() == null ? new HashSet<>() : shown.getExtras().keySet())
							+ (shown.getExtras() == null ? "" : shown.getExtras().get("from_activity")));
					View row = adapter.getChildView(g, c, false, null, list);
					assertEquals(m.getMenuName(), text(row, R.id.menu_name_tv));
					// The second name line shows only for entries whose icon is "TASK" and is gone
					// for all others.
					assertEquals("TASK".equals(m.getMenuIcon()) ? View.VISIBLE : View.GONE, row.findViewById(R.id.second_menu_name_tv).getVisibility());
					row.findViewById(R.id.add_iv).performClick();
					// ADDS.get gives null for entries without an add screen, and started gives
					// null when no activity was started, so those entries pass only if the click
					// opens nothing.
					assertEquals(func, ADDS.get(func), started(tab));
				}
		}
		// Every menuLevel-3 row in the server's table must be shown, and nothing else. Equal sizes
		// on the next lines then mean each entry's intent key was distinct.
		Set<String> stored = new TreeSet<>();
		for (JSONObject m : server.table("menu").values())
			if (m.getIntValue("menuLevel") == 3)
				stored.add(m.getString("id"));
		assertEquals(stored, entries);
		assertEquals(stored.size(), intents.size());
	}

	@Test
	public void homeTabShowsTodaysSalesAndWarningsAndTheCustomisedMenuTakesThemOff() throws Exception {
		String today = Utils.getTodayDate();
		// Adds one order dated today, with one part of 3 units at 2097, so the home tab's today
		// figures come from this order alone.
		server.put("salesOrder", JSON.parseObject("{\"id\":\"SO9001\",\"orgId\":\"O02\",\"statusId\":\"15\",\"orderDate\":\"" + today + " 09:00:00\"}"), null, false);
		server.put("salesOrderPart", JSON.parseObject("{\"orderNo\":\"SO9001\",\"partRecId\":\"G001\",\"qtyPlan\":3,\"billPrice\":2097}"), null, false);
		TabMenuActivity tab = login("zhangsan", "123456");
		// Fragment 3 is the home page, matching the fourth tab in the grid.
		View home = tab.getSupportFragmentManager().getFragments().get(3).getView();
		assertEquals("2097.00", text(home, R.id.sales_price_tv));
		assertEquals("3", text(home, R.id.sales_qty_tv));
		// overdue: SO0001 owes 1197; CG0003 (2075) and CG0004 (5220) unpaid; G002 5 < 10 in W01
		assertEquals(app.getString(R.string.home_receive) + "1 / 1197", text(home, R.id.receive_tv));
		// The unpaid amount is the sum of the two purchase orders: 2075 + 5220 = 7295.
		assertEquals(app.getString(R.string.home_payment) + "2 / 7295", text(home, R.id.payment_tv));
		assertEquals(app.getString(R.string.home_stock) + "1", text(home, R.id.stock_tv));
		assertEquals(View.VISIBLE, home.findViewById(R.id.warning_ll).getVisibility());
		int[] warnings = {R.id.receive_tv, R.id.payment_tv, R.id.stock_tv};
		Class<?>[] lists = {ReceivableWarningActivity.class, PayableWarningActivity.class, StockWarningActivity.class};
		// warnings and lists are parallel: tapping each warning line must start the matching
		// warning list screen.
		for (int i = 0; i < warnings.length; i++) {
			home.findViewById(warnings[i]).performClick();
			assertEquals(lists[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}

		// The side menu's home item opens the home-page customising screen; the intent is kept so
		// its result can be handed back.
		tab.findViewById(R.id.home_tv).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		AddCustomizedMenuActivity custom = Robolectric.buildActivity(AddCustomizedMenuActivity.class, open).setup().get();
		ListView items = custom.findViewById(R.id.list);
		// Tapping the image of row 1 is the change that the checks below show taking the warnings
		// block off the home page.
		items.getAdapter().getView(1, null, items).findViewById(R.id.item_img).performClick();
		custom.findViewById(R.id.nav_btn_back).performClick();
		// Activities built one by one don't pass results to each other, so the customising
		// screen's result code and intent are handed to the main screen by hand.
		shadowOf(tab).receiveResult(open, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
		StandIn.settle();
		// The warnings block is hidden while today's sales block stays visible, so only the chosen
		// item was removed.
		assertEquals(View.GONE, home.findViewById(R.id.warning_ll).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.sales_data_ll).getVisibility());
	}

	@Test
	public void sideMenuOpensItsScreens() throws Exception {
		TabMenuActivity tab = login("zhangsan", "123456");
		// The drawer header shows the logged-in user's name from the login response.
		assertEquals("张三", text(tab.findViewById(R.id.ll1), R.id.username));
		// ids and screens are parallel arrays: the side-menu view at index i must start the
		// activity named at index i.
		int[] ids = {R.id.iv_logo, R.id.home_tv, R.id.customize_tv, R.id.down_tv, R.id.help_tv, R.id.faq_tv, R.id.setting_tv};
		String[] screens = {"EmpInfoActivity", "AddCustomizedMenuActivity", "AddShortcutMenuActivity", "DataDownloadActivity", "HelpListActivity",
				"FaqListActivity", "SettingActivity"};
		for (int i = 0; i < ids.length; i++) {
			tab.findViewById(ids[i]).performClick();
			assertEquals(screens[i], started(tab));
		}
	}

	@Test
	public void changePasswordRefusesAWrongOldOneAndStoresTheNewOne() throws Exception {
		TabMenuActivity tab = login("zhangsan", "123456");
		tab.findViewById(R.id.pwd_tv).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		// The change-password screen is opened with a sysPwd extra of "N".
		assertEquals("N", open.getStringExtra("sysPwd"));
		UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class, open).setup().get();
		// The same screen is reused for two saves: a wrong old password first, then the right one,
		// both with the same new password in both fields.
		for (String old : new String[]{"000000", "123456"}) {
			((EditText) pwd.findViewById(R.id.old_pwd_et)).setText(old);
			((EditText) pwd.findViewById(R.id.new_pwd_et)).setText("abc789");
			((EditText) pwd.findViewById(R.id.sure_pwd_et)).setText("abc789");
			pwd.findViewById(R.id.save_btn).performClick();
			StandIn.settle();
			if (old.equals("000000")) {
				assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
				assertFalse(pwd.isFinishing());
				// After the refused attempt the server still stores the old password.
				assertEquals("123456", server.first("user", "empId", "zhangsan").getString("password"));
			}
		}
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pwd.isFinishing());
		// The new password is checked at the server: the old one now gives an errorMsg response,
		// and the new one logs in and returns the user's empId.
		assertTrue(get("/eidpws/system/user/login?userName=zhangsan&password=123456&tenantId=demo").contains("errorMsg"));
		assertEquals("zhangsan", JSON.parseObject(get("/eidpws/system/user/login?userName=zhangsan&password=abc789&tenantId=demo")).getString("empId"));
	}

	/** Switches the language through the side menu's dialog and confirms; the main screen is closed. */
	private void switchLanguage(TabMenuActivity tab) {
		tab.findViewById(R.id.lanswitch_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_en).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		// Confirming the language change must finish the main screen.
		assertTrue(tab.isFinishing());
	}

	@Test
	public void languageSwitchesToChineseAndBackToEnglish() throws Exception {
		TabMenuActivity tab = login("zhangsan", "123456");
		assertEquals("Help", text(tab, R.id.help_tv));
		switchLanguage(tab);
		// After each switch the stored "language" value decides which labels a newly built main
		// screen shows; the old one has finished, so a new one is built every time.
		assertEquals("zh-CN", sp.getString("language", ""));
		tab = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		assertEquals("帮助", text(tab, R.id.help_tv));
		assertEquals("设置", text(tab, R.id.setting_tv));
		switchLanguage(tab);
		assertEquals("en-US", sp.getString("language", ""));
		tab = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		assertEquals("Help", text(tab, R.id.help_tv));
	}

	@Test
	public void logOutFromSettingsGoesBackToLogin() throws Exception {
		TabMenuActivity tab = login("zhangsan", "123456");
		tab.findViewById(R.id.setting_tv).performClick();
		// The settings screen is built from the intent that the side menu's settings item started.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.logout_btn).performClick();
		// Logging out asks first; the positive button of the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertEquals("LoginActivity", started(setting));
		assertTrue(tab.isFinishing());
		// The default true makes this fail if userStatus was never written, so logout must store
		// false.
		assertFalse(sp.getBoolean("userStatus", true));
		// The server's onlineUser row for the user must also be marked offline.
		assertFalse(server.table("onlineUser").get("zhangsan").getBooleanValue("online"));
	}
}
