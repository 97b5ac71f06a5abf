/*
 * Drives three screens under Robolectric against the ErpServer from StandIn.start(): the order
 * search form, the status timeline of a document, and the cloud service work orders of a sales
 * order. The search form hands the conditions it holds back as extras of its result, and the tests
 * read those extras. Each test opens activities with StandIn.open and drives them through
 * Robolectric shadows, reading each intent a click starts and feeding it on by hand. A new server
 * is started before each test and stopped after it. The warehouses preference written before each
 * test holds two warehouses, W01 and W02, which matches the two entries the warehouse picker
 * offers and the W02 result.
 */
package com.valtario.scm.ui;

import static com.valtario.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.StandIn;
import com.valtario.easysales.R;
import com.valtario.personnel.ui.EmpLocationMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import stubserver.ErpServer;

/** Searching sales orders by conditions, a document's status timeline, and a sales order's cloud service work orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTimelineTest {
	/**
	 * Robolectric's application, used here only to reach the shared preferences the screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		// The stored JSON lists the employee and two warehouses; entry 1 is W02, which the search
		// test picks and expects back as warehouseId and warehouseName.
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("warehouses",
				"{\"empId\":\"zhangsan\",\"warehouses\":[{\"warehouseId\":\"W01\",\"warehouseName\":\"中心仓\"},{\"warehouseId\":\"W02\",\"warehouseName\":\"二号仓\"}]}").commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Clicks a picker field and answers the SelectActivity it opens with entry index of the list it was handed. */
	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, String>> pick(Activity a, int field, int index) {
		// getNextStartedActivity takes the intent off the queue, so each pick reads the intent its
		// own click started and not one left by an earlier pick.
		a.findViewById(field).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		// The picker must carry an ArrayList of maps under "list", each with "id" and "name" keys;
		// the cast is unchecked, so any other shape fails only when an entry is read.
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) picker.getSerializableExtra("list");
		// The reply copies the id and name of entry index; an index past the end of the list
		// throws before any result is delivered. The whole list is returned so callers can check
		// how many entries were offered.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("id", list.get(index).get("id")).putExtra("name", list.get(index).get("name")));
		return list;
	}

	@Test
	public void searchHandsTheConditionsBackToTheList() throws Exception {
		// Extras passed in are shown as conditions already set, as the startdate check shows; type
		// "sales" keeps the sales-only fields visible.
		OrderSearchActivity a = open(OrderSearchActivity.class, new Intent().putExtra("type", "sales")
				.putExtra("startDate", "2024-05-01").putExtra("orderTypeId", "SO10").putExtra("orderType", "普通销售"));
		assertEquals("2024-05-01", ((EditText) a.findViewById(R.id.startdate)).getText().toString());
		// Picking entries 1, 4 and 1 sets the order type, status and book status that come back
		// below as SO20, "20" and "E".
		assertEquals(2, pick(a, R.id.orderType_et, 1).size());
		pick(a, R.id.et_statusType, 4);
		pick(a, R.id.bookStatus_tv, 1);
		assertEquals(2, pick(a, R.id.warehouse_et, 1).size());
		a.findViewById(R.id.right).performClick();
		assertTrue(a.isFinishing());
		// The result code is 1, not Activity.RESULT_OK (which is -1), so a caller that checks for
		// RESULT_OK would not see this result.
		assertEquals(1, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("2024-05-01", r.getStringExtra("startDate"));
		assertEquals("SO20", r.getStringExtra("orderTypeId"));
		assertEquals("工程销售", r.getStringExtra("orderType"));
		assertEquals("20", r.getStringExtra("statusId"));
		assertEquals("E", r.getStringExtra("bookStatusId"));
		assertEquals("W02", r.getStringExtra("warehouseId"));
		assertEquals("二号仓", r.getStringExtra("warehouseName"));

		// A refund search has no sales fields; clearing drops the conditions handed in.
		OrderSearchActivity b = open(OrderSearchActivity.class, new Intent().putExtra("type", "refund")
				.putExtra("statusId", "20").putExtra("startDate", "2024-05-01"));
		// A refund search hides the order type row altogether.
		assertEquals(View.GONE, b.findViewById(R.id.orderType_rl).getVisibility());
		b.findViewById(R.id.clear_ll).performClick();
		b.findViewById(R.id.right).performClick();
		r = shadowOf(b).getResultIntent();
		// Clearing leaves statusId and startDate in the result as empty strings, while
		// orderTypeId, never handed in for a refund, is absent rather than empty.
		assertEquals("", r.getStringExtra("statusId"));
		assertEquals("", r.getStringExtra("startDate"));
		assertFalse(r.hasExtra("orderTypeId"));
	}

	@Test
	public void timelineListsTheStatusLogAndLocatesTheEmployee() throws Exception {
		OrderTimelineActivity a = open(OrderTimelineActivity.class, new Intent().putExtra("id", "SO0001")
				.putExtra("empId", "zhangsan").putExtra("empName", "张三"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// SO0001 has three log entries; row 2 shows its status and its operator as the opeMan
		// string, a colon, then the name.
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("已审核", ((TextView) row.findViewById(R.id.status)).getText().toString());
		assertEquals(a.getString(R.string.opeMan) + ":李四", ((TextView) row.findViewById(R.id.auditMan)).getText().toString());
		// The right button passes the single employee under the plural keys empIds and empNames.
		// trackTime is only checked as present, because the test does not fix its value.
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(EmpLocationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("zhangsan", map.getStringExtra("empIds"));
		assertEquals("张三", map.getStringExtra("empNames"));
		assertNotNull(map.getStringExtra("trackTime"));

		// A document with no log shows the empty view; without an employee there is no location button.
		OrderTimelineActivity b = open(OrderTimelineActivity.class, new Intent().putExtra("id", "SO9999"));
		// With no log the empty info view takes the list's place, and with no empId the location
		// button is hidden.
		assertEquals(View.VISIBLE, b.findViewById(R.id.info).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.listview).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.right).getVisibility());
	}

	@Test
	public void cloudServiceOrdersOfASalesOrderOpenTheirDetailAndTimeline() throws Exception {
		CloudServiceOrderListActivity a = open(CloudServiceOrderListActivity.class, new Intent().putExtra("orderNo", "SO0001"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// SO0001 has two work orders; row 0 shows its work order number and model.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("YFW20240601001", ((TextView) row.findViewById(R.id.yfwOrderNo_tv)).getText().toString());
		assertEquals("RQZ-100", ((TextView) row.findViewById(R.id.pnModel_tv)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();

		// The intent the row click started is opened as is, so the detail sees only the extras the
		// list put into it.
		CloudServiceOrderDetailActivity d = open(CloudServiceOrderDetailActivity.class, next);
		assertEquals("YFW20240601001", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("台式燃气灶", ((TextView) d.findViewById(R.id.partName_tv)).getText().toString());
		assertEquals("2024-06-02 15:30:00", ((TextView) d.findViewById(R.id.evaluateTime_tv)).getText().toString());
		assertEquals("满意", ((TextView) d.findViewById(R.id.evaluate_tv)).getText().toString());
		d.findViewById(R.id.right).performClick();
		// The detail's right button opens the timeline of the work order, which holds two entries.
		OrderTimelineActivity t = open(OrderTimelineActivity.class, shadowOf(d).getNextStartedActivity());
		assertEquals(2, ((ListView) t.findViewById(R.id.listview)).getAdapter().getCount());

		CloudServiceOrderListActivity none = open(CloudServiceOrderListActivity.class, new Intent().putExtra("orderNo", "SO0404"));
		// With no work orders for SO0404 the info view replaces the list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.info).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
	}
}
