/*
 * Host for a start of the program here, standing in for an Android device: it runs the app under
 * Robolectric (run as a test by name, see the README: mvn -B -q test -Dtest=AppStart). It starts the
 * ERP stand-in on a free loopback port, launches the manifest's launcher, starts each activity that
 * the program starts, types and clicks what a user would (the server address, then the seeded
 * user's login) and prints what each screen shows, and for the main screen each tab's menu.
 * Not named *Test, so `mvn test` does not run it.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtario.StandIn;
import com.valtario.common.ui.MenuFragment;
import com.valtario.common.ui.TabMenuActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		ErpServer server = StandIn.start();
		// StandIn points the app at the stand-in; here the server-address screen does it.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().remove("address").commit();
		String address = "http://127.0.0.1:" + server.getPort();
		System.out.println("ERP stand-in: " + address);
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			launch(launch);
			ActivityController<?> login = follow();

			login.get().findViewById(R.id.iv_set).performClick();
			ActivityController<?> settings = follow();
			((EditText) settings.get().findViewById(R.id.address_et)).setText(address);
			settings.get().findViewById(R.id.save_btn).performClick();
			back(settings, login);

			((EditText) login.get().findViewById(R.id.et_username)).setText("zhangsan");
			((EditText) login.get().findViewById(R.id.et_pwd)).setText("123456");
			((EditText) login.get().findViewById(R.id.tenantId_et)).setText("demo");
			ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
			login.get().findViewById(R.id.btn_login).performClick();
			StandIn.settle();
			ActivityController<?> main = follow();
			printMenu((TabMenuActivity) main.get());
		} finally {
			server.stop();
		}
	}

	/** Starts the activity an intent names, as the system would, and prints its screen. */
	private ActivityController<?> launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<?> c = Robolectric.buildActivity(cls, intent).setup();
		StandIn.settle();
		print(c.get());
		return c;
	}

	/** Starts the activity that the program asked for last. */
	private ActivityController<?> follow() throws Exception {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("the program started no screen");
		return launch(next);
	}

	/** The finished screen goes; the one below it comes back. */
	private void back(ActivityController<?> finished, ActivityController<?> below) throws Exception {
		if (!finished.get().isFinishing())
			throw new AssertionError(finished.get().getLocalClassName() + " did not close");
		finished.pause().stop().destroy();
		below.pause().resume();
		StandIn.settle();
		System.out.println("back to " + below.get().getLocalClassName());
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getLocalClassName());
		List<String> texts = new ArrayList<>();
		texts(a.getWindow().getDecorView(), texts);
		if (!texts.isEmpty())
			System.out.println("   " + String.join(" | ", texts));
	}

	/** The shown texts under a view: a text view's text, an empty field's hint in brackets. */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE || v instanceof ExpandableListView)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0)
				out.add(t.getText().toString());
			else if (v instanceof EditText && t.getHint() != null)
				out.add("[" + t.getHint() + "]");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Each tab's title, and for a menu tab its groups and entries as its list shows them. */
	private static void printMenu(TabMenuActivity a) {
		ViewPager pager = a.findViewById(R.id.mViewPager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("-- tab " + TabMenuActivity.tabTitle[i]);
			Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			if (!(f instanceof MenuFragment)) {
				List<String> texts = new ArrayList<>();
				if (f.getView() != null)
					texts(f.getView(), texts);
				System.out.println("   " + String.join(" | ", texts));
				continue;
			}
			ExpandableListView list = f.getView().findViewById(R.id.expandableList);
			MenuFragment m = (MenuFragment) f;
			for (int g = 0; g < m.adapter.getGroupCount(); g++) {
				List<String> group = new ArrayList<>();
				texts(m.adapter.getGroupView(g, true, null, list), group);
				List<String> entries = new ArrayList<>();
				for (int c = 0; c < m.adapter.getChildrenCount(g); c++)
					texts(m.adapter.getChildView(g, c, false, null, list), entries);
				System.out.println("   " + String.join(" ", group) + ": " + String.join(", ", entries));
			}
		}
	}
}
