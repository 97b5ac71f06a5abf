/*
 * Tests the notice screens under Robolectric against an ErpServer started for each test: a
 * receiver reading and replying, the receipt and reply lists, and news published to chosen
 * employees and then pushed. login writes empId into the "passwordFile" preferences and posts that
 * user's stored password to the login endpoint, so that the app and the server session agree on
 * who is acting. openFirstNotice builds on login and returns the intent the list would start,
 * which the caller then builds into a detail activity. Assertions read both the screens and the
 * server's notice and noticeTarget tables.
 */
package com.valtario.office.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.Emp;
import com.valtario.common.ui.EmpListCheckBoxActivity;
import com.valtario.easysales.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import stubserver.ErpServer;

/** Notices: the list and a notice read and replied to, the reply receipts, and news published to chosen employees and pushed. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private ErpServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.settle();
		server.stop();
	}

	/** What logging in leaves: the user in the app's preferences, and the stand-in's session. */
	private void login(String empId) throws Exception {
		// commit() stores the id synchronously, before any activity reads it.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", empId).commit();
		// The password is taken from the server's own user row, so the login matches whatever that
		// row holds.
		JSONObject user = server.first("user", "empId", empId);
		// The login request needs the tenant "demo" along with the user name and password.
		server.ask("/eidpws/system/user/login", Map.of("userName", empId, "password", user.getString("password"), "tenantId", "demo"));
	}

	/** Opens the employee's notice list and clicks its first row: the detail intent the list sends. */
	private Intent openFirstNotice(String empId) throws Exception {
		login(empId);
		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		StandIn.settle();
		ListView lv = list.findViewById(R.id.listview);
		// Row 0 is clicked; only the started intent is returned, and no detail activity is built
		// here.
		lv.performItemClick(null, 0, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void receiverReadsAndRepliesToNotice() throws Exception {
		// lisi is a target of N001, so the intent carries that noticeId and the detail shows the
		// reply area.
		Intent intent = openFirstNotice("lisi");
		assertEquals(NoticeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("N001", intent.getStringExtra("noticeId"));
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
		StandIn.settle();
		assertEquals("春节放假通知", ((TextView) detail.findViewById(R.id.caption)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_rl).getVisibility());

		// An empty reply shows reject_reason and sends nothing, so NT001's reply stays null.
		detail.findViewById(R.id.reply_btn).performClick();
		assertEquals(app.getString(R.string.reject_reason), ShadowToast.getTextOfLatestToast());
		assertNull(server.table("noticeTarget").get("NT001").getString("reply"));

		((EditText) detail.findViewById(R.id.reply_et)).setText("已知悉");
		// A non-empty reply is stored on NT001, marks it "Y", and finishes the detail with result
		// code 1 so that the caller can refresh.
		detail.findViewById(R.id.reply_btn).performClick();
		StandIn.settle();
		JSONObject target = server.table("noticeTarget").get("NT001");
		assertEquals("已知悉", target.getString("reply"));
		assertEquals("Y", target.getString("marked"));
		assertEquals(1, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void replyReceiptsListEveryTargetAndFilter() throws Exception {
		Intent intent = new Intent(app, NoticeReplyListActivity.class).putExtra("noticeId", "N001");
		NoticeReplyListActivity receipts = Robolectric.buildActivity(NoticeReplyListActivity.class, intent).setup().get();
		StandIn.settle();
		// The receipts list wraps its adapter in a HeaderViewListAdapter, so the count is taken
		// from the wrapped adapter: both targets of N001.
		assertEquals(2, ((HeaderViewListAdapter) ((ListView) receipts.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter().getCount());

		intent = new Intent(app, ReplyListActivity.class).putExtra("noticeId", "N001");
		ReplyListActivity replies = Robolectric.buildActivity(ReplyListActivity.class, intent).setup().get();
		StandIn.settle();
		ListView lv = replies.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) replies.findViewById(R.id.filter_edit)).setText("收到");
		// The filter applies when the text changes: one of the 2 replies matches "收到".
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void publishNewsToChosenEmployeesThenPush() throws Exception {
		// zhangsan is logged in first, so the saved notice records zhangsan as createEmp.
		login("zhangsan");
		// published from the add icon with no notice opened first: the author is the logged-in user
		AddNewsActivity add = Robolectric.buildActivity(AddNewsActivity.class).setup().get();
		// Saving with no title shows title_no_null and creates nothing.
		add.findViewById(R.id.right).performClick();
		assertEquals(app.getString(R.string.title_no_null), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.title_et)).setText("新品上市");
		((EditText) add.findViewById(R.id.content_et)).setText("本周新品到店");
		add.findViewById(R.id.authorized_type_et).performClick();
		// The authorization type picker is answered as if the user chose id "30", named "员工".
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 0, new Intent().putExtra("id", "30").putExtra("name", "员工"));
		add.findViewById(R.id.select_auth_et).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		assertEquals(EmpListCheckBoxActivity.class.getName(), picker.getComponent().getClassName());
		Emp lisi = new Emp();
		lisi.setId("lisi");
		lisi.setEmpName("李四");
		ArrayList<Emp> emps = new ArrayList<>();
		emps.add(lisi);
		// The employee picker returns a serializable ArrayList of Emp; only lisi is chosen, so
		// sendTarget becomes "lisi".
		shadowOf(add).receiveResult(picker, 0, new Intent().putExtra("emps", emps));
		add.findViewById(R.id.right).performClick();
		StandIn.settle();

		// The new notice is stored unpushed ("N") with a noticeTarget row for lisi, and the screen
		// then goes to NoticeListActivity.
		JSONObject notice = server.first("notice", "title", "新品上市");
		assertEquals("lisi", notice.getString("sendTarget"));
		assertEquals("N", notice.getString("isPushed"));
		assertEquals("zhangsan", notice.getString("createEmp"));
		assertEquals("lisi", server.first("noticeTarget", "noticeId", notice.getString("id")).getString("empId"));
		assertEquals(NoticeListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		StandIn.settle();
		// The list's right button opens AddNewsActivity.
		list.findViewById(R.id.right).performClick();
		assertEquals(AddNewsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The writer finds the new notice on top of the list and pushes it from its detail.
		Intent intent = openFirstNotice("zhangsan");
		assertEquals(notice.getString("id"), intent.getStringExtra("noticeId"));
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
		StandIn.settle();
		// Pushing from the detail sets isPushed to "Y" and returns RESULT_FIRST_USER.
		detail.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals("Y", server.table("notice").get(notice.getString("id")).getString("isPushed"));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(detail).getResultCode());
	}
}
