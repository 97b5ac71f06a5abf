/*
 * Drives the attendance, staff location and track screens under Robolectric against the ErpServer
 * that StandIn.start() returns, then reads what each action stored back from that server's tables.
 * Each test starts from a logged-in employee in the shared preferences and, where a position
 * matters, a location set through fix(). stop() clears that location, so a test that never calls
 * fix() sees none. Screens are opened with StandIn.open and chained: the intent one screen
 * started, or a result built for it, is handed to the next.
 */
package com.valtario.personnel.ui;

import static com.valtario.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.valtario.StandIn;
import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.ui.LocationMapActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubserver.ErpServer;

/** Clocking in with the current location, the attendance records, and where the staff are: latest positions, a day's track and its playback. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTrackTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		// The stored records are later looked up by the empId written here, so it has to match the
		// one the assertions search for.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString("empId", "zhangsan").putString("empName", "张三").putString("orgName", "销售部").commit();
		// Granted before any screen is opened, since no test answers a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// lastClickTime is static, so it outlives each activity and each test; it is zeroed here
		// and again before any second press within a test.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void stop() {
		// LocationClient.setLocation is static, so a fix from one test would still be set in the
		// next; punchOutOfRangeNeedsAReasonAndNoFixIsRefused relies on starting with none.
		LocationClient.setLocation(null);
		server.stop();
	}

	/**
	 * Sets the location the next LocationClient read returns: a network-type fix at the given
	 * coordinates with a fixed address string, which a stored punch keeps as attendanceAddr.
	 */
	private static void fix(double latitude, double longitude) {
		BDLocation l = new BDLocation();
		l.setLocType(BDLocation.TypeNetWorkLocation);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAddrStr("广东省广州市天河区一号路1号");
		LocationClient.setLocation(l);
	}

	/**
	 * Presses save and settles twice before returning; callers then read the server table, the
	 * latest toast or dialog, or whether the screen is finishing.
	 */
	private static void clockIn(Activity a) throws Exception {
		a.findViewById(R.id.save_btn).performClick();
		StandIn.settle();
		StandIn.settle();
	}

	@Test
	public void clockInAtTheOfficeIsStoredAndListed() throws Exception {
		// Every in-range punch in these tests uses these coordinates; the far point used elsewhere
		// is about 0.07 degrees off in both latitude and longitude.
		fix(23.1292, 113.3246);
		AttendanceListActivity list = open(AttendanceListActivity.class, new Intent());
		// right1 on the list starts the add screen, and that intent is kept so the list can later
		// be handed the result for it.
		list.findViewById(R.id.right1).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		AttendanceActivity a = open(AttendanceActivity.class, add);
		clockIn(a);
		assertTrue(a.isFinishing());
		// The attendance table holds one row before the test, so one stored punch makes 2.
		assertEquals(2, server.table("attendance").size());
		com.alibaba.fastjson.JSONObject rec = server.first("attendance", "empId", "zhangsan");
		assertEquals("10", rec.getString("attenTypeId"));
		assertEquals("广东省广州市天河区一号路1号", rec.getString("attendanceAddr"));

		// Handing back RESULT_OK for the same intent makes the list reload; header and footer
		// views are left out of the count so it matches the table's 2.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
		StandIn.settle();
		ListView rows = list.findViewById(R.id.listview);
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void punchOutOfRangeNeedsAReasonAndNoFixIsRefused() throws Exception {
		// No fix() has been called, so the screen has no location: it refuses with the relocation
		// toast and the table keeps its one row.
		AttendanceActivity a = open(AttendanceActivity.class, new Intent());
		clockIn(a);
		assertEquals(a.getString(R.string.relocation), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.table("attendance").size());

		// The far point lies outside the accepted range; the click time is zeroed again so this
		// second press is handled.
		fix(23.2000, 113.4000);
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		clockIn(a);
		// Out of range, nothing is stored yet: the screen stays open behind a dialog with its tv
		// message shown.
		assertEquals(1, server.table("attendance").size());
		assertTrue(!a.isFinishing());
		Dialog reason = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, reason.findViewById(R.id.tv).getVisibility());
		// Confirming with an empty reason is refused with reject_reason; only the second confirm,
		// after a reason is typed, stores the row and finishes the screen.
		reason.findViewById(R.id.prompt_positive).performClick();
		assertEquals(a.getString(R.string.reject_reason), ShadowToast.getTextOfLatestToast());
		((EditText) reason.findViewById(R.id.et)).setText("拜访客户");
		reason.findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		assertEquals("拜访客户", server.first("attendance", "empId", "zhangsan").getString("remark"));
	}

	@Test
	public void aTypedRemarkDoesNotHideTheOutOfRangeReason() throws Exception {
		// A remark typed on the form first must not replace the out-of-range reason; the stored
		// remark is the dialog text, not the form's.
		fix(23.2000, 113.4000);
		AttendanceActivity a = open(AttendanceActivity.class, new Intent());
		((EditText) a.findViewById(R.id.remark_et)).setText("下午回公司");
		clockIn(a);
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.et)).setText("拜访客户");
		reason.findViewById(R.id.prompt_positive).performClick();
		StandIn.settle();
		assertEquals("拜访客户", server.first("attendance", "empId", "zhangsan").getString("remark"));
	}

	@Test
	public void secondPunchOfTheDayAsksFirst() throws Exception {
		// The first punch is stored in range, leaving 2 rows; the second screen's press leaves it
		// open, and the count stays 2.
		fix(23.1292, 113.3246);
		clockIn(open(AttendanceActivity.class, new Intent()));
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		AttendanceActivity again = open(AttendanceActivity.class, new Intent());
		clockIn(again);
		assertTrue(!again.isFinishing());
		assertEquals(2, server.table("attendance").size());
	}

	@Test
	public void searchFiltersTheRecordsAndAnAddressOpensTheMap() throws Exception {
		fix(23.1292, 113.3246);
		clockIn(open(AttendanceActivity.class, new Intent()));
		AttendanceListActivity list = open(AttendanceListActivity.class, new Intent());
		// right opens the search screen; its area field opens a picker whose answer, another
		// employee, is handed straight back to it.
		list.findViewById(R.id.right).performClick();
		Intent search = shadowOf(list).getNextStartedActivity();
		AttendanceSearchActivity s = open(AttendanceSearchActivity.class, search);
		s.findViewById(R.id.areaName_et).performClick();
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("empId", "lisi").putExtra("empName", "李四"));
		// The search screen's right button sets its result intent, which goes to the list as the
		// answer to the search intent.
		s.findViewById(R.id.right).performClick();
		Intent result = shadowOf(s).getResultIntent();
		shadowOf(list).receiveResult(search, Activity.RESULT_OK, result);
		StandIn.settle();
		ListView rows = list.findViewById(R.id.listview);
		// Of the two rows in the table, one matches the chosen employee.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		// The row is built from the adapter at the first position past the headers; clicking its
		// address starts LocationMapActivity for that record.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		row.findViewById(R.id.address_tv).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
		LocationMapActivity m = open(LocationMapActivity.class, map);
		// The map opens with exactly one overlay.
		assertEquals(1, ((MapView) m.findViewById(R.id.bmapView)).getMap().getOverlays().size());
	}

	@Test
	public void locationsAreAskedForChosenEmployeesOnly() throws Exception {
		EmpLocationActivity a = open(EmpLocationActivity.class, new Intent());
		// Asking for locations before anyone is chosen only shows location_chooseEmp.
		a.findViewById(R.id.emp_location).performClick();
		assertEquals(a.getString(R.string.location_chooseEmp), ShadowToast.getTextOfLatestToast());

		com.valtario.common.bean.Emp emp = new com.valtario.common.bean.Emp();
		emp.setId("zhangsan");
		emp.setEmpName("张三");
		ArrayList<com.valtario.common.bean.Emp> emps = new ArrayList<>();
		emps.add(emp);
		a.findViewById(R.id.empIdImg).performClick();
		// This screen takes common.bean.Emp objects, not the personnel ones, as the picker's list
		// under emps.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 0, new Intent().putExtra("emps", emps));
		// sendmsg goes to the chosen employees, and its toast appears once settled.
		a.findViewById(R.id.sendmsg).performClick();
		StandIn.settle();
		assertEquals("消息已发送", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.query).performClick();
		// query starts the track screen with the chosen ids in empIds, here the single id.
		Intent last = shadowOf(a).getNextStartedActivity();
		assertEquals("zhangsan", last.getStringExtra("empIds"));
		EmpTrackActivity t = open(EmpTrackActivity.class, last);
		ListView rows = t.findViewById(R.id.listview);
		// The track screen lists one row for the one employee, showing the address the server
		// holds for it.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("广东省广州市天河区石牌街道", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.address_tv)).getText().toString());
	}

	@Test
	public void aDaysTrackIsSearchedAndPlayedBack() throws Exception {
		TrackListActivity list = open(TrackListActivity.class, new Intent());
		// right starts the query screen with an ActivityPassValue; the test fills its et2 and etId
		// and returns it under result code 10.
		list.findViewById(R.id.right).performClick();
		Intent query = shadowOf(list).getNextStartedActivity();
		ActivityPassValue v = (ActivityPassValue) query.getSerializableExtra("activityPassValue");
		v.et2 = "2024-05-31";
		v.etId = "zhangsan";
		shadowOf(list).receiveResult(query, 10, new Intent().putExtra("activityPassValue", v));
		StandIn.settle();
		ListView rows = list.findViewById(R.id.listview);
		// The chosen employee and day give two track points.
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		list.findViewById(R.id.right1).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		// right1 starts playback with one latitude per listed point, so 2.
		assertEquals(2, play.getStringArrayListExtra("latitudelist").size());
		PlayBackActivity p = open(PlayBackActivity.class, play);
		MapView map = p.findViewById(R.id.bmapView);
		// Playback starts with one overlay; one second of main-looper time lets it add the second.
		assertEquals(1, map.getMap().getOverlays().size());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(2, map.getMap().getOverlays().size());
	}
}
