/*
 * Robolectric tests of the start of the app against an ErpServer: the launcher, the boot
 * broadcast, the server address screen, log in and its failures, remembered users, a changed
 * password and a push intent. The login helper fills the form, clears the click guard, taps log in
 * and waits for the server. The tests then read the shared "passwordFile" preferences and the menu
 * database that log in fills. MarketAPI's base url is static, so it is saved when the class is set
 * up and restored after every test.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valtario.StandIn;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.receiver.BootReceiver;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.HttpThreadPool;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApprovalDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ErpServer;

/** The start: the launcher and the boot broadcast, the server address, log in and its error paths, remembered users, a push intent. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	private ErpServer server;
	private Context app;
	private SharedPreferences sp;
	/**
	 * Read when the test instance is created, so down can put it back after a test changes the
	 * server address.
	 */
	private final String baseUrl = MarketAPI.API_BASE_URL;

	@Before
	public void up() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
	}

	@After
	public void down() throws Exception {
		// Pending work is allowed to finish before the server stops.
		StandIn.settle();
		server.stop();
		MarketAPI.setAPI_BASE_URL(baseUrl);
	}

	private static LoginActivity login(Intent intent, String user, String pwd, boolean remember) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(user);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.tenantId_et)).setText("demo");
		((CheckBox) a.findViewById(R.id.cb_checkBox)).setChecked(remember);
		// Resets Utils' static last-click time to 0, so the log in tap in every call counts as far
		// from the previous one.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		a.findViewById(R.id.btn_login).performClick();
		StandIn.settle();
		return a;
	}

	private static long requests() {
		// Reads the pool's count of tasks ever scheduled, which is approximate, to tell whether a
		// request was queued. It assumes threadserver is a ThreadPoolExecutor and throws
		// ClassCastException otherwise.
		return ((ThreadPoolExecutor) HttpThreadPool.threadserver).getTaskCount();
	}

	@Test
	public void launcherAndBootOpenTheLoginScreen() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent toLogin = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// a second after it shows, the login screen asks for the manifest's camera, location, phone and storage permissions
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent ask = shadowOf(login).getNextStartedActivity();
		// The permission screen's class is known only from the started intent, so it is loaded by
		// name.
		Activity asking = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
		assertTrue(Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

		// The boot broadcast starts the welcome screen from the application context.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverAddressScreenPointsTheAppAtTheStandIn() throws Exception {
		// Keeps the address set before the test, the ErpServer's own, to type back in below.
		String standIn = sp.getString("address", "");
		sp.edit().putString("address", "http://127.0.0.1:1").commit();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Five taps on the logo open the address screen; the settings icon opens it as well.
		for (int i = 0; i < 5; i++)
			a.findViewById(R.id.iv_logo).performClick();
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingIPActivity.class.getName(), set.getComponent().getClassName());
		a.findViewById(R.id.iv_set).performClick();
		assertEquals(SettingIPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		SettingIPActivity s = Robolectric.buildActivity(SettingIPActivity.class, set).setup().get();
		EditText address = s.findViewById(R.id.address_et);
		// The screen shows the saved address.
		assertEquals("http://127.0.0.1:1", address.getText().toString());
		address.setText(standIn);
		s.findViewById(R.id.save_btn).performClick();
		assertEquals(s.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertEquals(standIn, sp.getString("address", ""));
		// Saving updates both the preference and the static base url. The log in that follows
		// succeeds only because requests now reach the server.
		assertEquals(standIn, MarketAPI.API_BASE_URL);

		login(null, "zhangsan", "123456", false);
		assertEquals("张三", sp.getString("empName", ""));
	}

	@Test
	public void loginStoresTheUserAndMenusAndOpensTheMainScreen() throws Exception {
		LoginActivity a = login(null, "zhangsan", "123456", false);
		assertEquals("zhangsan", sp.getString("empId", ""));
		assertEquals("张三", sp.getString("empName", ""));
		assertEquals("O02", sp.getString("orgId", ""));
		assertEquals("W01", sp.getString("warehouseId", ""));
		assertEquals("演示商贸有限公司", sp.getString("tenantName", ""));
		assertEquals("demo", sp.getString("tenant", ""));
		assertEquals("30", sp.getString("locate_duration", ""));
		// The set of allowed resources is stored and is not empty.
		assertFalse(sp.getStringSet("authResource", null).isEmpty());
		List<String> groups = new ArrayList<>();
		for (MenuInfo m : DatabaseManager.getInstance().getMenuByLevel(new String[]{"1"}))
			groups.add(m.getMenuName());
		// Menus at level "1" are the groups, and "进销存" has at least one child menu.
		assertTrue(groups.contains("进销存") && groups.contains("首页"));
		assertFalse(DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{"进销存"}).isEmpty());
		assertEquals(TabMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a user whose password the system set must change it first
		server.first("user", "empId", "lisi").put("sysPwd", "Y");
		Intent next = shadowOf(login(null, "lisi", "654321", false)).getNextStartedActivity();
		assertEquals(UpdatePwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Y", next.getStringExtra("sysPwd"));
	}

	@Test
	public void aPasswordChangedToOneWithUrlSignsIsStoredAsTypedAndLogsIn() throws Exception {
		assertEquals(TabMenuActivity.class.getName(), shadowOf(login(null, "zhangsan", "123456", false)).getNextStartedActivity().getComponent().getClassName());
		UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class, new Intent(app, UpdatePwdActivity.class).putExtra("sysPwd", "N")).setup().get();
		((EditText) pwd.findViewById(R.id.old_pwd_et)).setText("123456");
		((EditText) pwd.findViewById(R.id.new_pwd_et)).setText("p&w+1%");
		((EditText) pwd.findViewById(R.id.sure_pwd_et)).setText("p&w+1%");
		pwd.findViewById(R.id.save_btn).performClick();
		StandIn.settle();
		assertTrue(pwd.isFinishing());
		// The symbols &, + and % are stored unchanged, and log in with the same text succeeds
		// afterwards.
		assertEquals("p&w+1%", server.first("user", "empId", "zhangsan").getString("password"));

		Intent next = shadowOf(login(null, "zhangsan", "p&w+1%", false)).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(TabMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void pushIntentOpensTheDocumentAfterLogin() throws Exception {
		// The push extras pass through log in and become the extras of the approval detail screen.
		Intent push = new Intent(app, LoginActivity.class).putExtra("isPush", true).putExtra("type", "approval").putExtra("orderNo", "AP001");
		Intent next = shadowOf(login(push, "zhangsan", "123456", false)).getNextStartedActivity();
		assertEquals(ApprovalDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("AP001", next.getStringExtra("orderNo"));
		assertTrue(next.getBooleanExtra("isPush", false));
	}

	@Test
	public void rememberedUsersFillTheDropDownWithTheirPasswords() throws Exception {
		// Both users are remembered, lisi first and then zhangsan.
		login(null, "lisi", "654321", true);
		login(null, "zhangsan", "123456", true);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = a.findViewById(R.id.et_username), pwd = a.findViewById(R.id.et_pwd);
		// A fresh screen fills in the user who logged in last, with that user's password.
		assertEquals("zhangsan", user.getText().toString());
		assertEquals("123456", pwd.getText().toString());
		a.findViewById(R.id.arrow_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView names = (ListView) popup.getContentView();
		assertEquals(2, names.getAdapter().getCount());
		// Of the two names in the drop-down, row 1 is lisi, and picking it fills in lisi's
		// password too.
		assertEquals("lisi", names.getAdapter().getItem(1));
		names.performItemClick(null, 1, 1);
		assertEquals("lisi", user.getText().toString());
		assertEquals("654321", pwd.getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity a = login(null, "zhangsan", "000000", false);
		// The toast shows the server's own message text.
		assertEquals("用户名、密码或租户不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed log in stores no user.
		assertEquals("", sp.getString("empId", ""));
	}

	@Test
	public void emptyUserOrPasswordSendsNothing() throws Exception {
		// Counts tasks before the attempts, so an unchanged count afterwards shows that neither
		// empty form sent a request.
		long before = requests();
		LoginActivity a = login(null, "", "123456", false);
		// An empty user name is reported with the user hint text, and an empty password with the
		// password hint text.
		assertEquals(a.getString(R.string.et_user_hint), ShadowToast.getTextOfLatestToast());
		a = login(null, "zhangsan", "", false);
		assertEquals(a.getString(R.string.et_pwd_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
