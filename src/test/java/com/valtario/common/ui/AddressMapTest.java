/*
 * Robolectric tests for the customer picker, the receiving-address form, the warehouse area map,
 * the employee track map and the LocatinUtil location helper. A server from StandIn.start() backs
 * every test, and StandIn.settle() is called after each action that reaches the server, before the
 * screen is read. The address tests drive the region wheels and the sure, cancel and save buttons,
 * then read the result code and the extras the form returns. The map tests read the overlays and
 * map status from the MapView's BaiduMap. tearDown clears the static location fix that the last
 * test sets, so no later test inherits it.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.TextOptions;
import com.valtario.StandIn;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.location.LocatinUtil;
import com.valtario.personnel.ui.EmpLocationMapActivity;

import org.achartengine.model.Point;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;
import stubserver.ErpServer;

/** The customer picker, the receiving address form, the warehouse and employee maps and the location helper. */
@RunWith(RobolectricTestRunner.class)
public class AddressMapTest {
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		// The static fix set in locationHelperReportsTheFixOrAsksToLocateAgain would otherwise
		// leak into later tests.
		LocationClient.setLocation(null);
		server.stop();
	}

	/**
	 * Reads an EditText's current text as a String.
	 */
	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the map held by the screen's bmapView, where the overlays and status are checked.
	 */
	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void customerPickerListsTheServersCustomersAndHandsBackTheOneFound() throws Exception {
		Activity a = Robolectric.buildActivity(SelectCustomerActivity.class, new Intent()).setup().get();
		StandIn.settle();
		ListView list = a.findViewById(R.id.listview);
		// The server's two customers are listed, along with the index side bar.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sideBar).getVisibility());
		((ClearEditText) a.findViewById(R.id.filter_edit)).setText("c002");
		assertEquals(1, list.getAdapter().getCount());
		// The row is read from its view, so the list lays out the filtered rows first.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(0);
		// Picking the row ends the screen with result code 1 and the customer's id, name and
		// address as extras.
		assertEquals(1, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("C002", r.getStringExtra("customerId"));
		assertEquals("佛山美居商行", r.getStringExtra("customerName"));
		assertEquals("佛山市禅城区四号路4号", r.getStringExtra("address"));
	}

	@Test
	public void newAddressStartsOnTheDefaultRegionAndIsPickedOnTheWheels() throws Exception {
		// Only a receipt name is passed, so the form opens with its default region.
		Activity a = Robolectric.buildActivity(AddressActivty.class, new Intent().putExtra("receiptName", "王五")).setup().get();
		StandIn.settle();
		assertEquals("广东省广州市天河区", text(a, R.id.district_et));
		a.findViewById(R.id.receipt_address_rl).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.address_rl).getVisibility());
		((WheelView) a.findViewById(R.id.id_province)).setCurrentItem(1);
		a.findViewById(R.id.sure_btn).performClick();
		assertEquals("浙江省杭州市西湖区", text(a, R.id.district_et));
		a.findViewById(R.id.street_iv).performClick();
		// Confirming the street picker without moving it takes the first street of the new
		// district.
		a.findViewById(R.id.sure_btn).performClick();
		assertEquals("北山街道", text(a, R.id.street_et));
		((EditText) a.findViewById(R.id.receipt_phone_et)).setText("13800000009");
		((EditText) a.findViewById(R.id.receipt_address_et)).setText("一号路1号");
		a.findViewById(R.id.right).performClick();
		// Saving returns code 100, with the address joined by commas as province, city, district,
		// street, detail.
		assertEquals(100, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("浙江省,杭州市,西湖区,北山街道,一号路1号", r.getStringExtra("receiptAddress"));
		assertEquals("王五", r.getStringExtra("receiptName"));
		assertEquals("13800000009", r.getStringExtra("receiptPhone"));
	}

	@Test
	public void addressFormRefusesMissingOrBadFieldsAndDropsTheStreetOfAnotherDistrict() throws Exception {
		Activity a = Robolectric.buildActivity(AddressActivty.class, new Intent().putExtra("receiptName", "王五")
				.putExtra("receiptAddress", "广东省,广州市,天河区,石牌街道,一号路1号")).setup().get();
		StandIn.settle();
		// With no phone entered, the first save shows receiptPhone_notfull; a five-digit phone
		// then fails with phoneNo_notright, and the screen stays open.
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(R.string.receiptPhone_notfull), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.receipt_phone_et)).setText("12345");
		a.findViewById(R.id.right).performClick();
		assertEquals(a.getString(R.string.phoneNo_notright), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("石牌街道", text(a, R.id.street_et));
		a.findViewById(R.id.receipt_address_rl).performClick();
		((WheelView) a.findViewById(R.id.id_district)).setCurrentItem(2);
		a.findViewById(R.id.sure_btn).performClick();
		assertEquals("广东省广州市越秀区", text(a, R.id.district_et));
		assertEquals("", text(a, R.id.street_et));
		a.findViewById(R.id.street_iv).performClick();
		// The new district offers no street, so the street button toasts no_street and the picker
		// panel stays hidden.
		assertEquals(a.getString(R.string.no_street), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.address_rl).getVisibility());
	}

	@Test
	public void aCancelledPickerKeepsTheShownDistrictForTheSave() throws Exception {
		String saved = "广东省,广州市,天河区,石牌街道,一号路1号";
		Activity a = Robolectric.buildActivity(AddressActivty.class, new Intent().putExtra("receiptName", "王五")
				.putExtra("receiptPhone", "13800000009").putExtra("receiptAddress", saved)).setup().get();
		StandIn.settle();
		a.findViewById(R.id.receipt_address_rl).performClick();
		((WheelView) a.findViewById(R.id.id_province)).setCurrentItem(1);
		// Cancel discards the moved wheel, so the district line and the returned address both stay
		// exactly as passed in.
		a.findViewById(R.id.cancel_btn).performClick();
		assertEquals("广东省广州市天河区", text(a, R.id.district_et));
		a.findViewById(R.id.right).performClick();
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals(saved, shadowOf(a).getResultIntent().getStringExtra("receiptAddress"));
	}

	@Test
	public void aDetailWithCommasComesBackWholeInTheDetailField() throws Exception {
		// Only the first four commas split the address, so the fifth part keeps its own comma and
		// the space after it.
		Activity a = Robolectric.buildActivity(AddressActivty.class, new Intent().putExtra("receiptName", "王五")
				.putExtra("receiptAddress", "广东省,广州市,天河区,石牌街道,一号路1号, 近地铁站")).setup().get();
		StandIn.settle();
		assertEquals("广东省广州市天河区", text(a, R.id.district_et));
		assertEquals("石牌街道", text(a, R.id.street_et));
		assertEquals("一号路1号, 近地铁站", text(a, R.id.receipt_address_et));
	}

	@Test
	public void aPhonePassedWithoutADetailAddressStaysInTheForm() throws Exception {
		// A logged-in user name is stored, encrypted, before the form opens; the phone passed in
		// without an address must still show.
		RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", AESCoder.encrypt("zhangsan")).commit();
		Activity a = Robolectric.buildActivity(AddressActivty.class, new Intent().putExtra("receiptName", "王五")
				.putExtra("receiptPhone", "13800000009")).setup().get();
		StandIn.settle();
		assertEquals("13800000009", text(a, R.id.receipt_phone_et));
	}

	@Test
	public void warehouseAddressIsLookedUpAndReturnedAsTheCallerGaveIt() throws Exception {
		String saved = "浙江省,杭州市,西湖区,北山街道,一号路1号";
		AddressActivty a = Robolectric.buildActivity(AddressActivty.class, new Intent().putExtra("receiptName", "王五")
				.putExtra("receiptPhone", "13800000009").putExtra("receiverTel", "020-1234567")
				.putExtra("receiptAddress", saved).putExtra("warehouseId", "W01")).setup().get();
		StandIn.settle();
		// Passing a warehouseId shows the receiver telephone row.
		assertEquals(View.VISIBLE, a.findViewById(R.id.receiverTel_rl).getVisibility());
		assertEquals("浙江省杭州市西湖区", text(a, R.id.district_et));
		// A scope of one point forms no range, so the address is not sent to the outside geocoder.
		server.table("warehouse").get("W01").put("locationScope", "113.32,23.12");
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// Saving finishes the screen and returns the address and receiverTel unchanged, as the
		// caller passed them.
		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals(saved, shadowOf(a).getResultIntent().getStringExtra("receiptAddress"));
		assertEquals("020-1234567", shadowOf(a).getResultIntent().getStringExtra("receiverTel"));
		// W01's scope "113.32,23.12;113.33,23.12;113.33,23.13", as the range check reads it.
		List<Point> scope = Arrays.asList(new Point(113.32f, 23.12f), new Point(113.33f, 23.12f), new Point(113.33f, 23.13f));
		// Inside the triangle: at longitude 113.328 the slanted edge from (113.32, 23.12) to
		// (113.33, 23.13) lies at latitude 23.128, and 23.121 is above the base 23.12 and below
		// that edge.
		assertTrue(a.IsPtInPoly(113.328f, 23.121f, scope));
		// Outside: at longitude 113.322 the slanted edge lies at 23.122, and 23.128 is above it.
		assertFalse(a.IsPtInPoly(113.322f, 23.128f, scope));
		// Two points enclose no area, so even the inside point is rejected.
		assertFalse(a.IsPtInPoly(113.328f, 23.121f, scope.subList(0, 2)));
	}

	@Test
	public void areaMapDrawsThePassedWarehousesFromTheServersPositions() throws Exception {
		ArrayList<SimpleWarehouse> passed = new ArrayList<SimpleWarehouse>();
		SimpleWarehouse w01 = new SimpleWarehouse();
		w01.setWarehouseId("W01");
		passed.add(w01);
		// Only the warehouse id is passed; the scope, position and name come from the server.
		Activity a = Robolectric.buildActivity(AreaMapActivity.class, new Intent().putExtra("list", passed)).setup().get();
		StandIn.settle();
		List<OverlayOptions> overlays = map(a).getOverlays();
		// One warehouse yields three overlays in order: the scope polygon, the position marker and
		// the name label.
		assertEquals(3, overlays.size());
		PolygonOptions scope = (PolygonOptions) overlays.get(0);
		assertEquals(3, scope.getPoints().size());
		// Scope pairs are read as longitude first, then latitude, so the first pair "113.32,23.12"
		// becomes latitude 23.12 and longitude 113.32.
		assertEquals(23.12, scope.getPoints().get(0).latitude, 1e-6);
		assertEquals(113.32, scope.getPoints().get(0).longitude, 1e-6);
		assertEquals(23.1291, ((MarkerOptions) overlays.get(1)).getPosition().latitude, 1e-6);
		assertEquals("中心仓", ((TextOptions) overlays.get(2)).getText());
		// The map is centred on the warehouse position, not on the scope.
		assertEquals(113.3245, map(a).getMapStatus().target.longitude, 1e-6);
	}

	@Test
	public void empMapMarksTheTrackSinceTheTrackTimeOldestFirst() throws Exception {
		// empIds and empNames are comma lists paired by position, and trackTime sets where the
		// track starts.
		ActivityController<EmpLocationMapActivity> c = Robolectric.buildActivity(EmpLocationMapActivity.class, new Intent()
				.putExtra("trackTime", "2024-05-31 00:00:00").putExtra("empIds", "zhangsan,lisi").putExtra("empNames", "张三,李四")).setup();
		StandIn.settle();
		List<OverlayOptions> overlays = map(c.get()).getOverlays();
		// Two track points give two markers, the oldest first, titled with the first employee's
		// name.
		assertEquals(2, overlays.size());
		assertEquals("张三", ((MarkerOptions) overlays.get(0)).getTitle());
		assertEquals(23.1291, ((MarkerOptions) overlays.get(0)).getPosition().latitude, 1e-6);
		assertEquals(23.135, ((MarkerOptions) overlays.get(1)).getPosition().latitude, 1e-6);
		// The location layer and the camera both use the point of the first marker.
		assertEquals(113.3245, map(c.get()).getLocationData().longitude, 1e-6);
		assertEquals(23.1291, map(c.get()).getMapStatus().target.latitude, 1e-6);
		// The activity is taken through pause, stop and destroy once the checks are done.
		c.pause().stop().destroy();
	}

	@Test
	public void empMapReplacesTheMarkersOnEachPollOfTheTrack() throws Exception {
		ActivityController<EmpLocationMapActivity> c = Robolectric.buildActivity(EmpLocationMapActivity.class, new Intent()
				.putExtra("trackTime", "2024-05-31 00:00:00").putExtra("empIds", "zhangsan,lisi").putExtra("empNames", "张三,李四")).setup();
		StandIn.settle();
		// The timer's poll, every 10 s, asks for the same track again.
		ReflectionHelpers.callInstanceMethod(c.get(), "getTrack");
		StandIn.settle();
		List<OverlayOptions> overlays = map(c.get()).getOverlays();
		// The count stays at two after the second fetch, so the old markers are replaced rather
		// than added to.
		assertEquals(2, overlays.size());
		assertEquals("张三", ((MarkerOptions) overlays.get(0)).getTitle());
		c.pause().stop().destroy();
	}

	@Test
	public void locationHelperReportsTheFixOrAsksToLocateAgain() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> got = new ArrayList<String>();
		LocatinUtil util = new LocatinUtil(a, new LocatinUtil.OnLocationListener() {
			public void onLocation(String msg) {
				got.add(msg);
			}

			public void onError(String error) {
				got.add("error " + error);
			}
		});
		// With no fix available, the listener gets nothing, the helper stays empty and the
		// relocation toast asks to locate again.
		util.start(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());
		assertTrue(util.isEmpty());
		assertEquals(a.getString(R.string.relocation), ShadowToast.getTextOfLatestToast());
		BDLocation fix = new BDLocation();
		// A network location type makes the fix count as a valid one.
		fix.setLocType(BDLocation.TypeNetWorkLocation);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.3245);
		fix.setAddrStr("广东省广州市天河区一号路1号");
		LocationClient.setLocation(fix);
		util.start(null);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener received exactly one message, the fix's address; the failed first attempt
		// added nothing.
		assertEquals(Arrays.asList("广东省广州市天河区一号路1号"), got);
		// The progress indicator is stopped once a fix arrives.
		assertFalse(util.progressUtils.isRunning());
		assertFalse(util.isEmpty());
		assertEquals(113.3245, util.getLongitude(), 1e-9);
	}
}
