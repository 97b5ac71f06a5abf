/*
 * Drives the app's picker screens under Robolectric against an ErpServer started fresh for each
 * test. The screens covered are goods lists inside a host screen, goods types, single and
 * multi-select goods, trading parties, vendors, price lists, goods packs with substitutes, and
 * warehouses. Each test builds a screen from an Intent, reads its ListView through the adapter,
 * types into filter fields and clicks rows or buttons. It then checks the result code and extras
 * the screen set, or the next Intent it started. Results that travel up a chain of screens are
 * passed on by hand with receiveResult or a reflective onActivityResult, in the order a real back
 * stack would deliver them.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.CustomerLoadService;
import com.valtario.common.service.DataLoadService;
import com.valtario.common.ui.AreaMapActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OtherShipPart;
import com.valtario.scm.bean.PriceList;
import com.valtario.scm.bean.PriceListDetail;
import com.valtario.scm.bean.SalesOrderPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import stubserver.ErpServer;

/** Goods, goods type, trading party, vendor, substitute, price list, goods pack and warehouse pickers. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest {
	/**
	 * Robolectric's application, used both to address every Intent and to read the string
	 * resources the screens display.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Per-test server; tests read its goods table to build inputs, and add or clear rows to change
	 * what a screen will fetch.
	 */
	private ErpServer server;

	/**
	 * Runs before every test, so each test starts from the same server rows and the same static
	 * picker state.
	 */
	@Before
	public void up() throws Exception {
		// Started anew before each test; down stops it.
		server = StandIn.start();
		// Static state of the app that outlives a screen: chosen goods, and the last tap's time.
		ProductAdapter.isSelected = null;
		// Zeroed so taps in this test are timed from a clean start, not from the last tap of an
		// earlier test.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void down() {
		// JUnit runs @After even when the test fails, so the server is stopped either way.
		server.stop();
	}

	/**
	 * setup() creates, starts and resumes the activity, then StandIn.settle() runs before
	 * returning, so callers assert on lists the screen has already loaded. Every screen here is
	 * opened this way, including those built from an Intent another screen started.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i).setup().get();
		StandIn.settle();
		return a;
	}

	/**
	 * Builds a fresh row with no recycled view, so it reflects the adapter's current data;
	 * performClick on it reaches the listener the adapter set on that view, not the ListView's
	 * item listener.
	 */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/**
	 * Fires the ListView's own item listener for pos with id 0, for screens that handle a pick
	 * there rather than on the row view.
	 */
	private static void click(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, 0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The host keeps its goods list in the fragment at left_fragment; parentView is the root
	 * searched for the list, filter, stock box and title.
	 */
	private static View goodsList(Activity host) {
		return ((AllProductFragment) host.getFragmentManager().findFragmentById(R.id.left_fragment)).parentView;
	}

	@Test
	public void goodsOfAWarehouseAreSyncedShownWithStockNarrowedByTypeAndSearchThenPicked() throws Exception {
		// W01 is the warehouse whose stock the goods list shows.
		Activity host = start(AddOtherShipPartListActivity.class, new Intent(app, AddOtherShipPartListActivity.class).putExtra("warehouseId", "W01"));
		View goods = goodsList(host);
		ListView lv = goods.findViewById(R.id.listview);
		// With the stock box checked on open, three goods show and the first reads 22.00.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(((CheckBox) goods.findViewById(R.id.show_stock_cb)).isChecked());
		assertEquals("22.00", text(row(lv, 0), R.id.stock_tv));
		// The local copy of the goods can lag behind the list, so this polls up to 100 times at 20
		// ms, about two seconds, before asserting all three are stored.
		for (int i = 0; i < 100 && DatabaseManager.getInstance().getGoodsByLoginEmp().size() < 3; i++)
			Thread.sleep(20);
		assertEquals(3, DatabaseManager.getInstance().getGoodsByLoginEmp().size());

		// Tapping the title opens the goods type picker for a result under the fragment's request
		// code.
		goods.findViewById(R.id.title).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(AllProductFragment.PRODUCTTYPE_REQUESTCODE, pick.requestCode);
		SelectProductTypeListActivity types = start(SelectProductTypeListActivity.class, pick.intent);
		ListView typeList = types.findViewById(R.id.listview);
		assertEquals(2, typeList.getAdapter().getCount());
		// Row 1 opens a nested level with parentId T01 instead of returning straight away.
		click(typeList, 1);
		Intent nested = shadowOf(types).getNextStartedActivity();
		assertEquals("T01", nested.getStringExtra("parentId"));
		SelectProductTypeListActivity child = start(SelectProductTypeListActivity.class, nested);
		ListView childList = child.findViewById(R.id.listview);
		// Row 0 of the nested level shows the path from the root down to its parent.
		assertEquals("/" + app.getString(R.string.allProduct) + "/厨房电器", text(row(childList, 0), R.id.titleTextView));
		click(childList, 1);
		// Hands the nested level's result to the upper level, which then finishes with code 999
		// and passes the child's id T02 up.
		shadowOf(types).receiveResult(nested, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals(999, shadowOf(types).getResultCode());
		assertEquals("T02", shadowOf(types).getResultIntent().getStringExtra("id"));

		// Robolectric keys request codes by intent filter, and the nested level's intent took this one's: deliver it directly.
		ReflectionHelpers.callInstanceMethod(Activity.class, host, "onActivityResult", ClassParameter.from(int.class, pick.requestCode),
				ClassParameter.from(int.class, 999), ClassParameter.from(Intent.class, shadowOf(types).getResultIntent()));
		// The host now titles the list with the picked type and shows only that type's two goods.
		assertEquals("燃气灶", text(goods, R.id.title));
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) goods.findViewById(R.id.filter_edit)).setText("rqz-2");
		// The search text typed above leaves just one goods of that type.
		assertEquals(1, lv.getAdapter().getCount());
		// Tapping a goods row opens the add-line screen, passing on the goods and the warehouse.
		row(lv, 0).performClick();
		Intent add = shadowOf(host).getNextStartedActivity();
		assertEquals(AddOtherShipPartActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("G002", ((GoodsUnitModel) add.getSerializableExtra("goods")).getId());
		assertEquals("W01", add.getStringExtra("warehouseId"));
	}

	@Test
	public void aCustomersAllowLimitKeepsTheGoodsItBarsOut() throws Exception {
		// the limits as the download after login stores them: G003 is barred ("1") to C001
		Robolectric.buildService(DataLoadService.class).create().startCommand(0, 2);
		// Waits for the download to finish before the host opens, so the stored limits are already
		// in place.
		StandIn.settle();
		// Same warehouse as above, but customer C001 is given so its limits apply.
		View goods = goodsList(start(AddProductActivity.class, new Intent(app, AddProductActivity.class).putExtra("warehouseId", "W01").putExtra("customerId", "C001")));
		((CheckBox) goods.findViewById(R.id.show_stock_cb)).setChecked(false);
		ListView lv = goods.findViewById(R.id.listview);
		// With the stock box unchecked, goods without stock count too, yet only two of the three
		// remain.
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) goods.findViewById(R.id.filter_edit)).setText("QJJ");
		// The search runs on the narrowed list, so this text finds nothing.
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void theDownloadAfterLoginEndsByStoringTheOrganizations() throws Exception {
		// startCommand(0, 2) passes flags 0 and start id 2.
		Robolectric.buildService(DataLoadService.class).create().startCommand(0, 2);
		StandIn.settle();
		ArrayList<Organization> orgs = DatabaseManager.getInstance().getAllOrgByLoginEmp();
		// Three organizations are stored once the download settles.
		assertEquals(3, orgs.size());
	}

	@Test
	public void theCustomerSyncStoresThePriceListItRequests() throws Exception {
		Robolectric.buildService(CustomerLoadService.class).create().startCommand(0, 2);
		StandIn.settle();
		// The lookup key is customer, goods and unit, here C001, G001 and U01.
		ArrayList<PriceList> prices = DatabaseManager.getInstance().getPriceList(new String[] {"C001", "G001", "U01"});
		assertEquals(1, prices.size());
		assertEquals("华南价目表", prices.get(0).getListName());
		// compareTo rather than equals, because BigDecimal equals also compares scale, and 850 and
		// 850.00 would differ.
		assertEquals(0, new BigDecimal(850).compareTo(prices.get(0).getLowestPrice()));
	}

	@Test
	public void chosenGoodsAreMarkedWithTheirQuantitiesAndGoodsWithoutStockShowOnlyOnAsk() throws Exception {
		// Two lines already on the order, 2 of G001 and 3.5 of G003; the selected button shows
		// their sum, 2 + 3.5 = 5.5.
		ArrayList<OtherShipPart> parts = new ArrayList<>();
		for (String[] p : new String[][] {{"G001", "U01", "2"}, {"G003", "U02", "3.5"}}) {
			OtherShipPart part = new OtherShipPart();
			part.setPartRecId(p[0]);
			part.setUnitId(p[1]);
			part.setQtyPlan(new BigDecimal(p[2]));
			parts.add(part);
		}
		// W02 is the warehouse, and the existing lines go in as otherShipParts.
		Activity host = start(AddOtherShipPartListActivity.class, new Intent(app, AddOtherShipPartListActivity.class)
				.putExtra("warehouseId", "W02").putExtra("otherShipParts", parts));
		View goods = goodsList(host);
		ListView lv = goods.findViewById(R.id.listview);
		// With stock shown, only one goods has stock in W02, at 3.00.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("3.00", text(row(lv, 0), R.id.stock_tv));
		assertTrue(((Button) goods.findViewById(R.id.selected_product_btn)).getText().toString().endsWith("(5.5)"));
		((CheckBox) goods.findViewById(R.id.show_stock_cb)).setChecked(false);
		// Unchecking the box lists all three; row 0 is marked as already chosen and row 1 is not.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.cb)).isChecked());
		assertFalse(((CheckBox) row(lv, 1).findViewById(R.id.cb)).isChecked());

		// Tapping row 2 starts no screen and shows the already-selected toast instead.
		row(lv, 2).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(app.getString(R.string.selected_this_product), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedGoodsArePickedOneByTypeAndSearchOrSeveralAtOnce() throws Exception {
		// Seeds the local goods table from the server's goods rows by converting them to JSON and
		// parsing that into GoodsUnitModel.
		DatabaseManager.getInstance().insertGoods(new ArrayList<>(JSON.parseArray(JSON.toJSONString(server.table("goods").values()), GoodsUnitModel.class)), 1L);
		// goodsType limits the list to that type's two goods.
		SelectProductActivity one = start(SelectProductActivity.class, new Intent(app, SelectProductActivity.class).putExtra("goodsType", "燃气灶"));
		ListView lv = one.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) one.findViewById(R.id.filter_edit)).setText("rqz-2");
		assertEquals(1, lv.getAdapter().getCount());
		row(lv, 0).performClick();
		// A single pick finishes with code 600 and the GoodsUnitModel itself.
		assertEquals(600, shadowOf(one).getResultCode());
		assertEquals("G002", ((GoodsUnitModel) shadowOf(one).getResultIntent().getSerializableExtra("goods")).getId());

		// Cleared again because the first screen's picks remain in this static field and would be
		// marked on the next screen.
		ProductAdapter.isSelected = null;
		SelectProductActivity several = start(SelectProductActivity.class, new Intent(app, SelectProductActivity.class).putExtra("multiSelect", true));
		ListView all = several.findViewById(R.id.listview);
		assertEquals(3, all.getAdapter().getCount());
		row(all, 0).performClick();
		row(all, 2).performClick();
		// The right title button returns the checked ids joined by commas; their order isn't
		// fixed, so they are compared as a set.
		several.findViewById(R.id.right).performClick();
		assertEquals(600, shadowOf(several).getResultCode());
		assertEquals(new HashSet<>(Arrays.asList("G001", "G003")),
				new HashSet<>(Arrays.asList(shadowOf(several).getResultIntent().getStringExtra("ids").split(","))));
	}

	@Test
	public void aGoodsCheckedThenUncheckedInMultiSelectIsNotHandedBack() throws Exception {
		DatabaseManager.getInstance().insertGoods(new ArrayList<>(JSON.parseArray(JSON.toJSONString(server.table("goods").values()), GoodsUnitModel.class)), 1L);
		SelectProductActivity several = start(SelectProductActivity.class, new Intent(app, SelectProductActivity.class).putExtra("multiSelect", true));
		ListView all = several.findViewById(R.id.listview);
		row(all, 0).performClick();
		row(all, 2).performClick();
		// A second tap on row 2 unchecks it, leaving only G001 in the ids.
		row(all, 2).performClick();
		several.findViewById(R.id.right).performClick();
		assertEquals("G001", shadowOf(several).getResultIntent().getStringExtra("ids"));
	}

	@Test
	public void aTradingPartyAndAVendorArePickedByCodeAndVendorsAreKeptForTheNextOpen() throws Exception {
		// unitTypeId 20 lists two trading parties; the lowercase filter c002 still matches code
		// C002.
		SelectUnitActivity units = start(SelectUnitActivity.class, new Intent(app, SelectUnitActivity.class).putExtra("unitTypeId", "20"));
		ListView lv = units.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) units.findViewById(R.id.filter_edit)).setText("c002");
		assertEquals(1, lv.getAdapter().getCount());
		click(lv, 0);
		// The trading party pick returns code 1 with the id and name.
		assertEquals(1, shadowOf(units).getResultCode());
		assertEquals("C002", shadowOf(units).getResultIntent().getStringExtra("id"));
		assertEquals("佛山美居商行", shadowOf(units).getResultIntent().getStringExtra("name"));

		SelectVendorActivity vendors = start(SelectVendorActivity.class, new Intent(app, SelectVendorActivity.class));
		ListView vl = vendors.findViewById(R.id.listview);
		((EditText) vendors.findViewById(R.id.filter_edit)).setText("z");
		// Both the single letter and the lowercase code leave exactly one vendor.
		assertEquals(1, vl.getAdapter().getCount());
		((EditText) vendors.findViewById(R.id.filter_edit)).setText("v002");
		assertEquals(1, vl.getAdapter().getCount());
		click(vl, 0);
		assertEquals(1, shadowOf(vendors).getResultCode());
		// The vendor result carries customer-named extras and adds the linkman.
		assertEquals("V002", shadowOf(vendors).getResultIntent().getStringExtra("customerId"));
		assertEquals("中山五金配件厂", shadowOf(vendors).getResultIntent().getStringExtra("customerName"));
		assertEquals("周女士", shadowOf(vendors).getResultIntent().getStringExtra("linkman"));

		// Clearing the server's vendor table and reopening still lists two vendors, so the second
		// open shows what the first one kept.
		server.table("vendor").clear();
		SelectVendorActivity again = start(SelectVendorActivity.class, new Intent(app, SelectVendorActivity.class));
		assertEquals(2, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aProjectPriceListIsPickedFromTheBuyersListsForThatGoods() throws Exception {
		// This Intent is reused below; putExtra changes it in place, so only the buyer differs on
		// the second open.
		Intent i = new Intent(app, PriceListActivity.class).putExtra("buyerId", "C001").putExtra("partRecId", "G001")
				.putExtra("unitId", "U01").putExtra("orderDate", "2024-05-01");
		PriceListActivity lists = start(PriceListActivity.class, i);
		ListView lv = lists.findViewById(R.id.listview);
		// C001 has one list for G001 in U01 on that date.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("华南价目表", text(row(lv, 0), R.id.areaName));
		click(lv, 0);
		assertEquals(1, shadowOf(lists).getResultCode());
		// The pick returns the matching detail row PD01 under code 1.
		assertEquals("PD01", ((PriceListDetail) shadowOf(lists).getResultIntent().getSerializableExtra("priceListDetail")).getId());

		PriceListActivity none = start(PriceListActivity.class, i.putExtra("buyerId", "C002"));
		// With no list for C002, the info view shows in place of the list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.info).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void filteringThePacksSkipsAPackWithoutAName() throws Exception {
		// A pack with valid dates but no name.
		JSONObject unnamed = new JSONObject();
		unnamed.put("startDate", "2020-01-01");
		unnamed.put("endDate", "2099-12-31");
		// Stored as GP09, so the pack screen lists it next to the named pack.
		server.put("goodsPack", unnamed, "GP09", false);
		Intent i = new Intent(app, GoodsPackActivity.class).putExtra("customerId", "C001").putExtra("warehouseId", "W01")
				.putExtra("orderDate", "2024-05-01").putExtra("type", "");
		GoodsPackActivity packs = start(GoodsPackActivity.class, i);
		ListView lv = packs.findViewById(R.id.listview);
		// The unnamed pack is listed too, giving two rows.
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) packs.findViewById(R.id.filter_edit)).setText("清洁");
		// Filtering passes over the nameless pack without failing, leaving only the named pack
		// that contains the text.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("燃气灶清洁套餐", text(row(lv, 0), R.id.name_tv));
	}

	@Test
	public void aGoodsPackIsOpenedItsPartSwappedForASubstitutePricedAndHandedBack() throws Exception {
		Intent i = new Intent(app, GoodsPackActivity.class).putExtra("customerId", "C001").putExtra("warehouseId", "W01")
				.putExtra("orderDate", "2024-05-01").putExtra("type", "");
		GoodsPackActivity packs = start(GoodsPackActivity.class, i);
		ListView lv = packs.findViewById(R.id.listview);
		// Without the extra pack, only the named one is listed.
		assertEquals(1, lv.getAdapter().getCount());
		View pack = row(lv, 0);
		assertEquals("燃气灶清洁套餐", text(pack, R.id.name_tv));
		// The pack row lists each of its two parts.
		assertEquals(2, ((LinearLayout) pack.findViewById(R.id.goods_ll)).getChildCount());
		click(lv, 0);
		Intent open = shadowOf(packs).getNextStartedActivity();

		AddGoodsPackActivity add = start(AddGoodsPackActivity.class, open);
		EditText price = add.findViewById(R.id.goodsPack_price_et);
		// The pack price opens at 850.00, and the first part's stock line reads 22.00.
		assertEquals("850.00", price.getText().toString());
		LinearLayout lines = add.findViewById(R.id.goods_ll);
		assertEquals(app.getString(R.string.stock) + ":22.00", text(lines.getChildAt(0), R.id.stock_tv));

		// Tapping a part's name opens its substitutes for a result.
		lines.getChildAt(0).findViewById(R.id.partName_rl).performClick();
		ShadowActivity.IntentForResult swap = shadowOf(add).getNextStartedActivityForResult();
		ReplaceProductActivity substitutes = start(ReplaceProductActivity.class, swap.intent);
		ListView sl = substitutes.findViewById(R.id.listview);
		assertEquals(1, sl.getAdapter().getCount());
		row(sl, 0).performClick();
		// The substitute's result is passed back by hand, then settle runs before the refreshed
		// line is read: stock 5.00 and price 1200.00.
		shadowOf(add).receiveResult(swap.intent, shadowOf(substitutes).getResultCode(), shadowOf(substitutes).getResultIntent());
		StandIn.settle();
		assertEquals(app.getString(R.string.stock) + ":5.00", text(lines.getChildAt(0), R.id.stock_tv));
		assertEquals("1200.00", price.getText().toString());

		// One tap raises the pack count to 2, which doubles each part: 2 of G002 and 4 of the
		// second part, as checked below.
		add.findViewById(R.id.add).performClick();
		price.setText("");
		add.findViewById(R.id.right).performClick();
		// An empty price is refused with a toast, and the screen stays open.
		assertEquals(app.getString(R.string.autual_price_no_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		price.setText("1300");
		add.findViewById(R.id.right).performClick();
		// With 1300 entered, code 1 comes back; the whole price is on the first part and the
		// second part gets zero.
		assertEquals(1, shadowOf(add).getResultCode());
		ArrayList<SalesOrderPart> parts = (ArrayList<SalesOrderPart>) shadowOf(add).getResultIntent().getSerializableExtra("salesOrderParts");
		assertEquals("G002", parts.get(0).getPartRecId());
		assertEquals(0, new BigDecimal(2).compareTo(parts.get(0).getQtyPlan()));
		assertEquals(0, new BigDecimal(1300).compareTo(parts.get(0).getUnitPrice()));
		assertEquals(0, new BigDecimal(4).compareTo(parts.get(1).getQtyPlan()));
		assertEquals(0, BigDecimal.ZERO.compareTo(parts.get(1).getUnitPrice()));

		// The pack list passes the add screen's result on under code 1, with the same number of
		// parts.
		shadowOf(packs).receiveResult(open, 1, shadowOf(add).getResultIntent());
		assertEquals(1, shadowOf(packs).getResultCode());
		assertEquals(parts.size(), ((ArrayList<?>) shadowOf(packs).getResultIntent().getSerializableExtra("salesOrderParts")).size());
	}

	@Test
	public void aChosenGoodsPackIsRecountedOrDeletedUntilItsOrderIsLocked() throws Exception {
		ArrayList<SalesOrderPart> parts = new ArrayList<>();
		// Parts as a saved order holds them for 2 packs: 1 of G002 and 2 of G003 per pack, with
		// the first priced at 1300.
		for (String[] p : new String[][] {{"GPD01", "G002", "2", "1300", "1200"}, {"GPD02", "G003", "4", "0", "0"}}) {
			SalesOrderPart part = new SalesOrderPart();
			part.setGoods(JSON.parseObject(JSON.toJSONString(server.table("goods").get(p[1])), Goods.class));
			part.setGoodsPackId("GP01");
			part.setPackDetailId(p[0]);
			part.setPartRecId(p[1]);
			part.setQtyPlan(new BigDecimal(p[2]));
			part.setGoodsPackQty(new BigDecimal(2));
			part.setUnitPrice(new BigDecimal(p[3]));
			part.setStdPrice(new BigDecimal(p[3]));
			part.setLowestPrice(new BigDecimal(p[4]));
			parts.add(part);
		}
		// statusId 10 leaves the pack editable.
		Intent i = new Intent(app, UpdateGoodsPackActivity.class).putExtra("goodsPackId", "GP01").putExtra("goodsPackName", "燃气灶清洁套餐")
				.putExtra("goodsPackQty", 2.0).putExtra("salesOrderParts", parts).putExtra("customerId", "C001")
				.putExtra("warehouseId", "W01").putExtra("orderDate", "2024-05-01").putExtra("statusId", "10");
		UpdateGoodsPackActivity update = start(UpdateGoodsPackActivity.class, i);
		assertEquals("1300.00", ((EditText) update.findViewById(R.id.goodsPack_price_et)).getText().toString());
		// One add takes the count from 2 to 3, so the quantities scale to 3 and 6 while the price
		// stays 1300.
		update.findViewById(R.id.add).performClick();
		update.findViewById(R.id.right).performClick();
		assertEquals(1, shadowOf(update).getResultCode());
		assertEquals(3.0, shadowOf(update).getResultIntent().getDoubleExtra("goodsPackQty", 0), 0);
		ArrayList<SalesOrderPart> recounted = (ArrayList<SalesOrderPart>) shadowOf(update).getResultIntent().getSerializableExtra("salesOrderParts");
		assertEquals(0, new BigDecimal(3).compareTo(recounted.get(0).getQtyPlan()));
		assertEquals(0, new BigDecimal(1300).compareTo(recounted.get(0).getUnitPrice()));
		assertEquals(0, new BigDecimal(6).compareTo(recounted.get(1).getQtyPlan()));

		UpdateGoodsPackActivity delete = start(UpdateGoodsPackActivity.class, i);
		// Delete asks first; confirming the dialog finishes with code 2.
		delete.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		assertEquals(2, shadowOf(delete).getResultCode());

		// statusId 20 locks the pack: delete is hidden, and add and the price field are disabled.
		UpdateGoodsPackActivity locked = start(UpdateGoodsPackActivity.class, i.putExtra("statusId", "20"));
		assertEquals(View.GONE, locked.findViewById(R.id.delete_btn).getVisibility());
		assertFalse(locked.findViewById(R.id.add).isEnabled());
		assertFalse(locked.findViewById(R.id.goodsPack_price_et).isEnabled());
	}

	@Test
	public void aGoodsPackWithoutPricesPutsItsWholePriceOnTheFirstPart() throws Exception {
		ArrayList<SalesOrderPart> parts = new ArrayList<>();
		// One pack of 3 G001 and 2 G003, with every price at zero.
		for (String[] p : new String[][] {{"GPD01", "G001", "3"}, {"GPD02", "G003", "2"}}) {
			SalesOrderPart part = new SalesOrderPart();
			part.setGoods(JSON.parseObject(JSON.toJSONString(server.table("goods").get(p[1])), Goods.class));
			part.setGoodsPackId("GP01");
			part.setPackDetailId(p[0]);
			part.setPartRecId(p[1]);
			part.setQtyPlan(new BigDecimal(p[2]));
			part.setGoodsPackQty(BigDecimal.ONE);
			part.setUnitPrice(BigDecimal.ZERO);
			part.setStdPrice(BigDecimal.ZERO);
			part.setLowestPrice(BigDecimal.ZERO);
			parts.add(part);
		}
		Intent i = new Intent(app, UpdateGoodsPackActivity.class).putExtra("goodsPackId", "GP01").putExtra("goodsPackName", "燃气灶清洁套餐")
				.putExtra("goodsPackQty", 1.0).putExtra("salesOrderParts", parts).putExtra("customerId", "C001")
				.putExtra("warehouseId", "W01").putExtra("orderDate", "2024-05-01").putExtra("statusId", "10");
		UpdateGoodsPackActivity update = start(UpdateGoodsPackActivity.class, i);
		((EditText) update.findViewById(R.id.goodsPack_price_et)).setText("100");
		// Saving with a pack price of 100 entered.
		update.findViewById(R.id.right).performClick();
		assertEquals(1, shadowOf(update).getResultCode());
		ArrayList<SalesOrderPart> priced = (ArrayList<SalesOrderPart>) shadowOf(update).getResultIntent().getSerializableExtra("salesOrderParts");
		// 100 divided by the first part's quantity 3 is kept to five decimals, 33.33333; the
		// second part stays at zero.
		assertEquals(0, new BigDecimal("33.33333").compareTo(priced.get(0).getUnitPrice()));
		assertEquals(0, BigDecimal.ZERO.compareTo(priced.get(1).getUnitPrice()));
	}

	@Test
	public void aWarehouseIsPickedFromTheServerOrFromTheCallersListShownOnTheMap() throws Exception {
		// With no list passed in, the two warehouses come from the server.
		WarehouseActivity all = start(WarehouseActivity.class, new Intent(app, WarehouseActivity.class));
		ListView lv = all.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) all.findViewById(R.id.filter_edit)).setText("门店");
		assertEquals(1, lv.getAdapter().getCount());
		click(lv, 0);
		// The pick returns code 10 with the id, the name and the whole SimpleWarehouse, whose type
		// is 20.
		assertEquals(10, shadowOf(all).getResultCode());
		Intent picked = shadowOf(all).getResultIntent();
		assertEquals("W02", picked.getStringExtra("warehouseId"));
		assertEquals("门店仓", picked.getStringExtra("warehouseName"));
		SimpleWarehouse w02 = (SimpleWarehouse) picked.getSerializableExtra("simpleWarehouse");
		assertEquals("20", w02.getWarehouseTypeId());

		ArrayList<SimpleWarehouse> mine = new ArrayList<>(Arrays.asList(w02));
		// A caller's list holding only W02, with showLocation set.
		WarehouseActivity passed = start(WarehouseActivity.class, new Intent(app, WarehouseActivity.class).putExtra("list", mine).putExtra("showLocation", true));
		// The right button opens the map with that one-entry list.
		passed.findViewById(R.id.right).performClick();
		Intent map = shadowOf(passed).getNextStartedActivity();
		assertEquals(AreaMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, ((ArrayList<?>) map.getSerializableExtra("list")).size());
		// Picks are still made from the passed entries.
		click((ListView) passed.findViewById(R.id.listview), 0);
		assertEquals("W02", shadowOf(passed).getResultIntent().getStringExtra("warehouseId"));
	}
}
