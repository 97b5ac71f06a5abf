/*
 * Exercises the other-shipment line screens: adding one line, changing or deleting one, picking
 * several by tap or camera scan, and editing a saved shipment with its lines. Each screen is built
 * with Robolectric.buildActivity from an intent shaped the way its caller shapes it. Child screens
 * are answered through StandIn.answer, and results are read as result code 100 with OtherShipPart
 * or OtherShip extras. The server tables otherShip and otherShipPart seed the screens and are read
 * back to check what a save or delete left stored. Two static values in the app are reset before
 * each test so one test's selections and tap time do not carry into the next.
 */
package com.valtario.scm.ui;

import static com.valtario.StandIn.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OtherShip;
import com.valtario.scm.bean.OtherShipPart;
import com.zxing.activity.CaptureActivity;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ErpServer;

/** The lines of an other shipment (add, add several with a scan, change, delete, list) and changing a saved shipment. */
@RunWith(RobolectricTestRunner.class)
public class OtherShipLinesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	@Before
	public void start() throws Exception {
		server = StandIn.start();
		// Both are static in the app: the chosen marks of an earlier product list, and the last tap
		// (a tap within a second of it is dropped).
		ProductAdapter.isSelected = null;
		// With lastClickTime at 0, the first tap of a test is never within a second of a tap made
		// in an earlier test, so it is not dropped.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events, so only what the screen reads from the field on
	 * submit is tested.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		// Only the most recent toast is returned, so a click that shows no toast leaves the
		// previous text in place.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Model/id of each row of a list of other-shipment lines, with its quantity. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh through getView with no recycled view. The quantity text is
			// stripped of X, = and spaces, so a text such as "X 2.00" reads as "2.00".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.productNo_tv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.product_num_tv)).getText().toString().replaceAll("[X= ]", ""));
		}
		return rows;
	}

	private OtherShipPart storedLine(String id) {
		// Round-trips the stored JSON row through FastJson into the app's bean, as the screens
		// would receive it.
		return FastJsonUtils.getSingleBean(server.table("otherShipPart").get(id).toJSONString(), OtherShipPart.class);
	}

	/** The shipment's edit screen, opened as its detail screen opens it: the shipment and its stored lines. */
	private UpdateOtherShipActivity edit(String id) throws Exception {
		// Lines are collected in the iteration order of the table's values; the row order the edit
		// test asserts follows from that order.
		ArrayList<OtherShipPart> lines = new ArrayList<OtherShipPart>();
		for (JSONObject l : server.table("otherShipPart").values())
			if (id.equals(l.getString("orderNo")))
				lines.add(storedLine(l.getString("id")));
		Intent in = new Intent(app, UpdateOtherShipActivity.class)
				.putExtra("otherShip", FastJsonUtils.getSingleBean(server.table("otherShip").get(id).toJSONString(), OtherShip.class))
				.putExtra("goodsList", lines);
		// setup() takes the activity through create, start and resume before the server's replies
		// are settled.
		UpdateOtherShipActivity a = Robolectric.buildActivity(UpdateOtherShipActivity.class, in).setup().get();
		StandIn.settle();
		return a;
	}

	private static OtherShipPart result(Activity a) {
		// Every result read through here must carry code 100, delete results included.
		assertEquals(100, shadowOf(a).getResultCode());
		return (OtherShipPart) shadowOf(a).getResultIntent().getSerializableExtra("otherShipPart");
	}

	@Test
	public void addLineShowsTheWarehouseStockNeedsQuantityAndPriceAndAsksBeforeExceedingStock() throws Exception {
		GoodsUnitModel g001 = FastJsonUtils.getSingleBean(server.table("goods").get("G001").toJSONString(), GoodsUnitModel.class);
		Intent in = new Intent(app, AddOtherShipPartActivity.class).putExtra("goods", g001).putExtra("warehouseId", "W01");
		AddOtherShipPartActivity a = Robolectric.buildActivity(AddOtherShipPartActivity.class, in).setup().get();
		StandIn.settle();
		assertEquals("台式燃气灶", text(a, R.id.product_name));
		assertEquals("RQZ-100/G001", text(a, R.id.productNo_tv));
		// Stock shown is that of G001 in warehouse W01, the warehouse passed in the intent.
		assertEquals("20.0", text(a, R.id.stock_tv));

		a.findViewById(androidx.fragment.R.id.right).performClick();
		// The checks run in order: with no quantity the quantity toast shows, and with a quantity
		// but no price the price toast shows; the screen stays open in both cases.
		assertEquals(app.getString(R.string.goods_num_no_empty), toast());
		type(a, R.id.product_num_et, "2");
		a.findViewById(androidx.fragment.R.id.right).performClick();
		assertEquals(app.getString(R.string.autual_price_no_empty), toast());
		assertFalse(a.isFinishing());

		// 24 is more than the 20 in stock, so submitting opens a question instead of finishing,
		// and the positive button confirms it.
		type(a, R.id.product_num_et, "24");
		type(a, R.id.actual_price_et, "880");
		a.findViewById(androidx.fragment.R.id.right).performClick();
		assertFalse(a.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick();
		OtherShipPart line = result(a);
		assertEquals("G001", line.getPartRecId());
		assertEquals("U01", line.getUnitId());
		assertEquals("台式燃气灶", line.getGoods().getPartName());
		// compareTo is used because BigDecimal.equals also compares scale, so "24" would not equal
		// a value such as 24.00.
		assertEquals(0, new BigDecimal("24").compareTo(line.getQtyPlan()));
		assertEquals(0, new BigDecimal("880").compareTo(line.getUnitPrice()));
	}

	@Test
	public void changeLineStepsTheQuantityAndDeleteLineHandsItBack() throws Exception {
		OtherShipPart saved = storedLine("OSP0001");
		// Marked as not newly added, the line is treated as one already saved on a shipment, with
		// orderNo QTCK0001.
		saved.setIsNewAdd(false);
		Intent in = new Intent(app, UpdateOtherShipPartActivity.class).putExtra("otherShipPart", saved)
				.putExtra("warehouseId", "W01").putExtra("orderNo", "QTCK0001");
		UpdateOtherShipPartActivity a = Robolectric.buildActivity(UpdateOtherShipPartActivity.class, in).setup().get();
		StandIn.settle();
		assertEquals("台式燃气灶", text(a, R.id.product_name));
		assertEquals("20.0", text(a, R.id.stock_tv));
		assertEquals("2.00", text(a, R.id.product_num_et));
		// Zero is refused with the same toast as an empty quantity.
		type(a, R.id.product_num_et, "0");
		a.findViewById(R.id.right).performClick();
		assertEquals(app.getString(R.string.goods_num_no_empty), toast());
		type(a, R.id.product_num_et, "3");
		// The add button steps the typed 3 up by one, so the line comes back with 4 and type
		// "update".
		a.findViewById(R.id.add).performClick();
		a.findViewById(R.id.right).performClick();
		assertEquals("update", shadowOf(a).getResultIntent().getStringExtra("type"));
		OtherShipPart changed = result(a);
		assertEquals("OSP0001", changed.getId());
		assertEquals(0, new BigDecimal("4").compareTo(changed.getQtyPlan()));

		// W02 holds 3 of G001: 5 asks first, and cancelling keeps the screen; delete hands the line back.
		in = new Intent(app, UpdateOtherShipPartActivity.class).putExtra("otherShipPart", storedLine("OSP0001")).putExtra("warehouseId", "W02");
		a = Robolectric.buildActivity(UpdateOtherShipPartActivity.class, in).setup().get();
		StandIn.settle();
		assertEquals("3.0", text(a, R.id.stock_tv));
		type(a, R.id.product_num_et, "5");
		a.findViewById(R.id.right).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		asked.findViewById(R.id.prompt_negative).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.delete_btn).performClick();
		assertEquals("delete", shadowOf(a).getResultIntent().getStringExtra("type"));
		// Delete also hands back result code 100, with type "delete" and the same line id.
		assertEquals("OSP0001", result(a).getId());
	}

	@Test
	public void addSeveralLinesByTapAndCameraScanThenListChangeAndHandThemBack() throws Exception {
		AddOtherShipPartListActivity a = Robolectric.buildActivity(AddOtherShipPartListActivity.class,
				new Intent(app, AddOtherShipPartListActivity.class).putExtra("warehouseId", "W01")).setup().get();
		StandIn.settle();
		ListView products = a.findViewById(R.id.listview);
		assertEquals(3, products.getAdapter().getCount());
		a.findViewById(R.id.next_btn).performClick();
		// Going on with nothing chosen shows the product_notNUll toast and keeps the list open.
		assertEquals(app.getString(R.string.product_notNUll), toast());
		assertFalse(a.isFinishing());

		// tap G001: the list hands it with its stock (20 in stock + 2 in transit) to the add screen
		products.getAdapter().getView(0, null, products).performClick();
		answer(a, AddOtherShipPartActivity.class, add -> {
			assertEquals("W01", add.getIntent().getStringExtra("warehouseId"));
			assertEquals("22.00", text(add, R.id.stock_tv));
			type(add, R.id.product_num_et, "2");
			type(add, R.id.actual_price_et, "880");
			add.findViewById(androidx.fragment.R.id.right).performClick();
		});
		// scan G002's barcode with the camera
		CaptureActivity.offer("6900000000028");
		a.findViewById(R.id.scan_iv).performClick();
		answer(a, CaptureActivity.class, scan -> {
		});
		answer(a, AddOtherShipPartActivity.class, add -> {
			assertEquals("嵌入式燃气灶", text(add, R.id.product_name));
			assertEquals("5.0", text(add, R.id.stock_tv));
			type(add, R.id.product_num_et, "1");
			type(add, R.id.actual_price_et, "1200");
			add.findViewById(androidx.fragment.R.id.right).performClick();
		});
		// The button's count is the sum of chosen quantities: 2 of G001 plus 1 of G002 gives 3.0.
		assertTrue(text(a, R.id.selected_product_btn).endsWith("(3.0)"));

		a.findViewById(R.id.selected_product_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.right_fragment).getVisibility());
		ListView chosen = a.findViewById(R.id.right_fragment).findViewById(R.id.list);
		assertEquals(Arrays.asList("RQZ-100/G001 2.00", "RQZ-200/G002 1.00"), rows(chosen));
		// Row 1 opens the update screen for G002, and deleting it there leaves only the G001 line.
		chosen.performItemClick(null, 1, 0);
		answer(a, UpdateOtherShipPartActivity.class, upd -> upd.findViewById(R.id.delete_btn).performClick());
		// The list is looked up again from the fragment before its rows are read.
		chosen = a.findViewById(R.id.right_fragment).findViewById(R.id.list);
		assertEquals(Arrays.asList("RQZ-100/G001 2.00"), rows(chosen));

		a.findViewById(R.id.right_fragment).findViewById(R.id.next_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		// The chosen lines come back as one serializable list under "otherShipParts".
		List<OtherShipPart> lines = (List<OtherShipPart>) shadowOf(a).getResultIntent().getSerializableExtra("otherShipParts");
		assertEquals(1, lines.size());
		assertEquals("G001", lines.get(0).getPartRecId());
	}

	@Test
	public void changeShipmentDeletesASavedLineAtOnceAndSavesTheOthersWithIt() throws Exception {
		UpdateOtherShipActivity a = edit("QTCK0001");
		// The edit screen fills its fields from the stored shipment, including the receipt address
		// and the total money.
		assertEquals("中心仓", text(a, R.id.warehouse_et));
		assertEquals("广州好家电器店", text(a, R.id.unit_et));
		assertEquals("客户", text(a, R.id.unit_type_et));
		assertEquals("2024-06-03", text(a, R.id.order_time_et));
		assertEquals("广东省广州市海珠区三号路3号", text(a, R.id.receipt_address_tv));
		assertEquals(app.getString(R.string.total_money) + "1943.0", text(a, R.id.sumprice_tv));
		ListView list = a.findViewById(R.id.list);
		assertEquals(Arrays.asList("RQZ-100/G001 2.00", "QJJ-01/G003 5.00"), rows(list));
		type(a, R.id.remark_et, "改为赠品");

		a.findViewById(R.id.addgoods_rl).performClick();
		answer(a, AddOtherShipPartListActivity.class, pick -> {
			OtherShipPart g002 = new OtherShipPart();
			Goods goods = new Goods();
			goods.setId("G002");
			goods.setPartName("嵌入式燃气灶");
			goods.setPnModel("RQZ-200");
			g002.setGoods(goods);
			g002.setPartRecId("G002");
			g002.setUnitId("U01");
			g002.setQtyPlan(new BigDecimal("1"));
			g002.setUnitPrice(new BigDecimal("1200"));
			// SaveProducts is called on the list screen directly with a built line, so the new
			// line arrives without tapping through that screen; it is appended after the stored
			// lines.
			pick.SaveProducts(new ArrayList<OtherShipPart>(Arrays.asList(g002)));
		});
		assertEquals(Arrays.asList("RQZ-100/G001 2.00", "QJJ-01/G003 5.00", "RQZ-200/G002 1.00"), rows(list));

		// deleting a saved line deletes it on the server at once
		list.performItemClick(null, 1, 0);
		answer(a, UpdateOtherShipPartActivity.class, upd -> {
			assertEquals("QTCK0001", upd.getIntent().getStringExtra("orderNo"));
			upd.findViewById(R.id.delete_btn).performClick();
		});
		// The row is gone from the server before the shipment itself is saved.
		assertFalse(server.table("otherShipPart").containsKey("OSP0002"));
		assertEquals(Arrays.asList("RQZ-100/G001 2.00", "RQZ-200/G002 1.00"), rows(list));
		list.performItemClick(null, 0, 0);
		answer(a, UpdateOtherShipPartActivity.class, upd -> {
			type(upd, R.id.product_num_et, "3");
			upd.findViewById(R.id.right).performClick();
		});
		// Changing G001 to 3 changes the total shown at once, without a save.
		assertEquals(app.getString(R.string.total_money) + "3897.0", text(a, R.id.sumprice_tv));

		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		OtherShip saved = (OtherShip) shadowOf(a).getResultIntent().getSerializableExtra("otherShip");
		assertEquals("QTCK0001", saved.getId());
		assertEquals("改为赠品", saved.getRemark());
		// Buyer and business type come back from the stored shipment unchanged; only the remark
		// was edited.
		assertEquals("C001", saved.getBuyerId());
		assertEquals("OS10", saved.getBusinessType());
		assertEquals("改为赠品", server.table("otherShip").get("QTCK0001").getString("remark"));
		List<String> stored = new ArrayList<String>();
		for (JSONObject l : server.table("otherShipPart").values())
			if ("QTCK0001".equals(l.getString("orderNo")))
				stored.add(l.getString("partRecId") + " " + l.getBigDecimal("qtyPlan").stripTrailingZeros().toPlainString());
		// The changed G001 line and the new G002 line are stored with the shipment, and the
		// deleted G003 line is not.
		assertEquals(Arrays.asList("G001 3", "G002 1"), stored);
	}

	@Test
	public void saveIsRefusedWithoutAReceiverAndForAnAuditedShipmentWithTheServersMessage() throws Exception {
		// With no receiver name, the screen shows the add-receipt row, and the save is refused on
		// the device with the receiptName_notfull toast.
		server.table("otherShip").get("QTCK0001").remove("receiverName");
		UpdateOtherShipActivity a = edit("QTCK0001");
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_receipt_info_rl).getVisibility());
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		assertEquals(app.getString(R.string.receiptName_notfull), toast());
		assertFalse(a.isFinishing());

		a = edit("QTCK0002");
		type(a, R.id.remark_et, "改数量");
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// For QTCK0002 the server refuses the save, and its message is shown as the toast; the
		// stored remark stays empty.
		assertEquals("单据已审核，不能修改", toast());
		assertFalse(a.isFinishing());
		assertEquals("", server.table("otherShip").get("QTCK0002").getString("remark"));
	}
}
