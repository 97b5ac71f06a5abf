/*
 * Exercises the screens that build the lines of a purchase order or a transfer: picking goods,
 * entering quantity and price, changing or deleting a line, and sending the lines or a whole order
 * back. Screens a parent starts for a result are built by child() from the started intent and
 * answered by back(). Both pass their extras through a Parcel, so each side gets its own copy.
 * Goods and orders come from the server tables as beans through FastJsonUtils, and those tables
 * are checked after each save.
 */
package com.valtario.scm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.PurchaseOrderPart;
import com.valtario.scm.bean.TransferOrderPart;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ErpServer;

/** Lines of a purchase order and of a transfer: add, add several, change, delete, list; a purchase order's header saved with its lines. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLinesTest {
	/**
	 * Replaced in setUp for each test; its tables supply beans and hold what the saves write.
	 */
	private ErpServer server;
	/**
	 * The application context, used to build intents and to look up the expected toast strings.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// Lets requests still in flight reach the server before it stops.
		StandIn.settle();
		server.stop();
	}

	/** The intent as the system hands it on: a copy, extras included. */
	private static Intent parcelled(Intent in) {
		// Writes the intent, rewinds the parcel so it reads from the start, and builds a new
		// Intent from it; recycle returns the parcel to the pool once copied. Serializable extras
		// come back as new objects, so edits on one side do not reach the other.
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Starts the screen that parent opened last for a result, with the intent parent gave it. */
	private static <T extends Activity> T child(Activity parent, Class<T> type) {
		// Peeks without removing, so back() later consumes this same intent.
		Intent started = shadowOf(parent).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, parcelled(started)).setup().get();
	}

	/** Hands child's result back to parent, as the system does when child finishes. */
	private static void back(Activity parent, Activity child) {
		// The child must already be finishing. Its result code and a parcelled copy of its result
		// intent are delivered on the started intent, then the main looper runs so the parent
		// updates its views.
		assertTrue(child.isFinishing());
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), parcelled(shadowOf(child).getResultIntent()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private GoodsUnitModel goods(String id) {
		// Rebuilds a server goods row as the bean the screens take in extras.
		return FastJsonUtils.getSingleBean(server.table("goods").get(id).toJSONString(), GoodsUnitModel.class);
	}

	/** Taps the picker row of that goods, a second after the last tap (the picker drops quicker ones). */
	private static void pick(Activity a, String name) throws InterruptedException {
		Thread.sleep(1000);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Rows are inflated fresh from the adapter rather than taken from the laid-out list, and
		// each is clicked through its own listener; the first row whose name starts with the given
		// text is the one used.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.name).startsWith(name)) {
				row.performClick();
				return;
			}
		}
		// No row matched, so the test fails.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void purchaseLinesAreAddedChangedDeletedAndReturned() throws Exception {
		AddPurchaseOrderPartListActivity a = Robolectric.buildActivity(AddPurchaseOrderPartListActivity.class,
				new Intent(app, AddPurchaseOrderPartListActivity.class).putExtra("warehouseId", "W01")
						.putExtra("purchaseOrderParts", new ArrayList<PurchaseOrderPart>())).setup().get();
		StandIn.settle();
		// isSelected is static and outlives earlier tests; clearing it lets the first pick open
		// the line editor.
		ProductAdapter.isSelected.clear();
		pick(a, "台式燃气灶");
		AddPurchaseOrderPartActivity add = child(a, AddPurchaseOrderPartActivity.class);
		// The code field shows the model and the goods id.
		assertEquals("RQZ-100/G001", text(add.getWindow().getDecorView(), R.id.productNo_tv));
		type(add, R.id.product_num_et, "2");
		// Add steps the typed 2 up to 3.
		add.findViewById(R.id.add).performClick();
		add.findViewById(R.id.right).performClick();
		// Saving without a price only toasts.
		assertEquals(app.getString(R.string.autual_price_no_empty), ShadowToast.getTextOfLatestToast());
		type(add, R.id.actual_price_et, "650");
		add.findViewById(R.id.right).performClick();
		back(a, add);
		pick(a, "台式燃气灶");
		// Picking goods that were already chosen only toasts and starts no editor.
		assertEquals(app.getString(R.string.selected_this_product), ShadowToast.getTextOfLatestToast());
		pick(a, "嵌入式燃气灶");
		add = child(a, AddPurchaseOrderPartActivity.class);
		type(add, R.id.product_num_et, "2");
		type(add, R.id.actual_price_et, "900");
		add.findViewById(R.id.right).performClick();
		back(a, add);
		// The selected button sums the quantities: 3 of G001 plus 2 of G002 shows (5.0).
		assertTrue(((Button) a.findViewById(R.id.selected_product_btn)).getText().toString().contains("(5.0)"));

		a.findViewById(R.id.selected_product_btn).performClick();
		View selected = a.findViewById(R.id.right_fragment);
		assertEquals(View.VISIBLE, selected.getVisibility());
		SubListView list = (SubListView) selected.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is G002, added second, and its quantity arrives formatted as 2.00.
		list.performItemClick(list, 1, 1);
		UpdatePurchaseOrderPartActivity upd = child(a, UpdatePurchaseOrderPartActivity.class);
		assertEquals("2.00", ((EditText) upd.findViewById(R.id.product_num_et)).getText().toString());
		type(upd, R.id.product_num_et, "5");
		upd.findViewById(R.id.right).performClick();
		back(a, upd);
		list = (SubListView) a.findViewById(R.id.right_fragment).findViewById(R.id.list);
		// Position 0, G001, is deleted, leaving the G002 line.
		list.performItemClick(list, 0, 0);
		upd = child(a, UpdatePurchaseOrderPartActivity.class);
		upd.findViewById(R.id.delete_btn).performClick();
		back(a, upd);

		list = (SubListView) a.findViewById(R.id.right_fragment).findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.right_fragment).findViewById(R.id.next_btn).performClick();
		// Next returns the lines under purchaseOrderParts with code 100.
		assertEquals(100, shadowOf(a).getResultCode());
		ArrayList<PurchaseOrderPart> lines = (ArrayList<PurchaseOrderPart>) shadowOf(a).getResultIntent().getSerializableExtra("purchaseOrderParts");
		assertEquals(1, lines.size());
		assertEquals("G002", lines.get(0).getPartRecordId());
		// compareTo ignores scale, so 5 matches 5.00, which equals would not.
		assertEquals(0, new BigDecimal("5").compareTo(lines.get(0).getQtyPlan()));
		assertEquals(0, new BigDecimal("900").compareTo(lines.get(0).getUnitValue()));
	}

	@Test
	public void scannedBarcodeOpensItsGoodsOrSaysNotFound() throws Exception {
		AddPurchaseOrderPartListActivity a = Robolectric.buildActivity(AddPurchaseOrderPartListActivity.class,
				new Intent(app, AddPurchaseOrderPartListActivity.class).putExtra("warehouseId", "W01")).setup().get();
		StandIn.settle();
		// The capture screen returns the queued code, and the lookup finds G002, whose editor is
		// started with that goods.
		CaptureActivity.offer("6900000000028");
		a.findViewById(R.id.scan_iv).performClick();
		back(a, child(a, CaptureActivity.class));
		StandIn.settle();
		assertEquals("G002", ((GoodsUnitModel) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("goods")).getId());
		CaptureActivity.offer("6900000000000");
		a.findViewById(R.id.scan_iv).performClick();
		back(a, child(a, CaptureActivity.class));
		StandIn.settle();
		assertEquals(app.getString(R.string.no_product), ShadowToast.getTextOfLatestToast());
		// An unknown code toasts no_product and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	private UpdatePurchaseOrderActivity editOrder(boolean withLines) {
		// CG0001 as a bean, passed as goodsList with its stored lines (ids starting CG0001-) only
		// when withLines is set.
		PurchaseOrder order = FastJsonUtils.getSingleBean(server.table("purchaseOrder").get("CG0001").toJSONString(), PurchaseOrder.class);
		ArrayList<PurchaseOrderPart> lines = new ArrayList<>();
		if (withLines)
			for (JSONObject l : server.table("purchaseOrderPart").values())
				if (l.getString("id").startsWith("CG0001-"))
					lines.add(FastJsonUtils.getSingleBean(l.toJSONString(), PurchaseOrderPart.class));
		return Robolectric.buildActivity(UpdatePurchaseOrderActivity.class, new Intent(app, UpdatePurchaseOrderActivity.class)
				.putExtra("purchaseOrder", order).putExtra("goodsList", lines)).setup().get();
	}

	@Test
	public void purchaseOrderHeaderIsSavedWithItsLines() throws Exception {
		UpdatePurchaseOrderActivity a = editOrder(true);
		assertEquals("顺德厨具制造厂", ((EditText) a.findViewById(R.id.customer_et)).getText().toString());
		// The total shown for CG0001's stored lines before any edits.
		assertEquals(app.getString(R.string.total_money) + "7000.0", text(a.getWindow().getDecorView(), R.id.sumprice_tv));
		a.findViewById(R.id.customer_et).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("customerId", "V002").putExtra("customerName", "中山五金配件厂"));
		a.findViewById(R.id.warehouse_et).performClick();
		// The warehouse picker is answered with code 10, the vendor picker with 1.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 10,
				new Intent().putExtra("warehouseId", "W02").putExtra("warehouseName", "门店仓"));
		type(a, R.id.remark_et, "改为门店仓收货");
		type(a, R.id.order_time_et, "2024-05-22");

		a.findViewById(R.id.addgoods_rl).performClick();
		PurchaseOrderPart added = new PurchaseOrderPart();
		added.setGoods(FastJsonUtils.getSingleBean(server.table("goods").get("G002").toJSONString(), Goods.class));
		added.setPartRecordId("G002");
		added.setUnitId("U01");
		added.setUnitValue(new BigDecimal("900"));
		added.setQtyPlan(new BigDecimal("2"));
		// An added line of 2 × 900 = 1800 arrives as a one-line list with code 100.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 100,
				new Intent().putExtra("purchaseOrderParts", new ArrayList<>(Arrays.asList(added))));
		SubListView list = (SubListView) a.findViewById(R.id.list);
		list.performItemClick(list, 0, 0);
		UpdatePurchaseOrderPartActivity upd = child(a, UpdatePurchaseOrderPartActivity.class);
		// The first line, CG0001-1, becomes 12 × 600 = 7200.
		type(upd, R.id.product_num_et, "12");
		type(upd, R.id.actual_price_et, "600");
		upd.findViewById(R.id.right).performClick();
		back(a, upd);
		list.performItemClick(list, 1, 1);
		upd = child(a, UpdatePurchaseOrderPartActivity.class);
		// Deleting the stored line CG0001-2 removes it from the server at once, before the order
		// itself is saved.
		upd.findViewById(R.id.delete_btn).performClick();
		back(a, upd);
		StandIn.settle();
		assertFalse(server.table("purchaseOrderPart").containsKey("CG0001-2"));
		assertEquals(2, list.getAdapter().getCount());
		// The total is 7200 + 1800 = 9000.0 over the two remaining lines.
		assertEquals(app.getString(R.string.total_money) + "9000.0", text(a.getWindow().getDecorView(), R.id.sumprice_tv));

		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// Saving returns code 100 with the order and its two lines, and the header changes reach
		// the server.
		assertEquals(100, shadowOf(a).getResultCode());
		PurchaseOrder saved = (PurchaseOrder) shadowOf(a).getResultIntent().getSerializableExtra("purchaseOrder");
		assertEquals(2, saved.getPurchaseOrderParts().size());
		JSONObject order = server.table("purchaseOrder").get("CG0001");
		assertEquals("V002", order.getString("vendorId"));
		assertEquals("W02", order.getString("warehouseId"));
		assertEquals("改为门店仓收货", order.getString("remark"));
		assertEquals("2024-05-22 2024-05-28", order.getString("orderDate") + " " + order.getString("arriveDate"));
		List<JSONObject> stored = new ArrayList<JSONObject>();
		// Collects CG0001's lines by parentObj. The checks by index rely on the order in which the
		// table yields its rows: the kept CG0001-1 first and the added G002 line second.
		for (JSONObject l : server.table("purchaseOrderPart").values())
			if (l.getJSONObject("parentObj") != null && "CG0001".equals(l.getJSONObject("parentObj").getString("id")))
				stored.add(l);
		assertEquals(2, stored.size());
		assertEquals("CG0001-1", stored.get(0).getString("id"));
		assertEquals(12, stored.get(0).getIntValue("qtyPlan"));
		assertEquals(600, stored.get(0).getIntValue("unitValue"));
		assertEquals("G002", stored.get(1).getString("partRecordId"));
	}

	@Test
	public void purchaseOrderWithoutLinesIsNotSent() throws Exception {
		UpdatePurchaseOrderActivity a = editOrder(false);
		type(a, R.id.remark_et, "不应保存");
		a.findViewById(R.id.right).performClick();
		StandIn.settle();
		// With no lines, the save stops at a toast and sends nothing, and the screen stays open.
		assertEquals(app.getString(R.string.please_select_goods), ShadowToast.getTextOfLatestToast());
		assertEquals("五月补货", server.table("purchaseOrder").get("CG0001").getString("remark"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void purchaseLineStepsDownInDecimalAndRefusesALonePoint() throws Exception {
		PurchaseOrderPart part = new PurchaseOrderPart();
		part.setGoods(FastJsonUtils.getSingleBean(server.table("goods").get("G001").toJSONString(), Goods.class));
		part.setPartRecordId("G001");
		part.setUnitValue(new BigDecimal("900"));
		part.setQtyPlan(new BigDecimal("2.2"));
		UpdatePurchaseOrderPartActivity a = Robolectric.buildActivity(UpdatePurchaseOrderPartActivity.class,
				new Intent(app, UpdatePurchaseOrderPartActivity.class).putExtra("purchaseOrderPart", part)).setup().get();
		// Subtract takes one whole unit off and keeps the decimal: 2.2 becomes 1.2.
		a.findViewById(R.id.subtract).performClick();
		assertEquals("1.2", ((EditText) a.findViewById(R.id.product_num_et)).getText().toString());
		// A lone point is treated as no quantity.
		type(a, R.id.product_num_et, ".");
		a.findViewById(R.id.right).performClick();
		assertEquals(app.getString(R.string.goods_num_no_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void transferLineShowsStockAndAsksBeforeGoingBeyondIt() throws Exception {
		Intent in = new Intent(app, AddTransferGoodsActivity.class).putExtra("goods", goods("G001")).putExtra("warehouseId", "W01");
		AddTransferGoodsActivity a = Robolectric.buildActivity(AddTransferGoodsActivity.class, in).setup().get();
		StandIn.settle();
		// Stock of G001 in W01 (SP01), loaded from the server and shown with one decimal.
		assertEquals("20.0", text(a.getWindow().getDecorView(), R.id.stock_tv));
		type(a, R.id.product_num_et, "30");
		a.findViewById(R.id.right).performClick();
		// 30 is above the stock of 20, so saving asks first instead of finishing.
		assertFalse(a.isFinishing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.low_stocks), text(prompt.getWindow().getDecorView(), R.id.prompt_message));
		// Confirming returns the line at 30 anyway.
		prompt.findViewById(R.id.prompt_positive).performClick();
		assertEquals(100, shadowOf(a).getResultCode());
		TransferOrderPart line = (TransferOrderPart) shadowOf(a).getResultIntent().getSerializableExtra("transferOrderPart");
		assertEquals("G001", line.getPartRecordId());
		assertEquals(0, new BigDecimal("30").compareTo(line.getQtyPlan()));
	}

	@Test
	public void transferLineIsChangedOrDeleted() throws Exception {
		TransferOrderPart t = new TransferOrderPart();
		t.setId("DB0001-1");
		t.setGoods(FastJsonUtils.getSingleBean(server.table("goods").get("G001").toJSONString(), Goods.class));
		t.setPartRecordId("G001");
		t.setQtyPlan(new BigDecimal("1"));
		t.setIsNewAdd(false);
		Intent in = new Intent(app, UpdateTransferGoodsActivity.class).putExtra("transferOrderPart", t)
				.putExtra("warehouseId", "W02").putExtra("orderNo", "DB0001");
		UpdateTransferGoodsActivity a = Robolectric.buildActivity(UpdateTransferGoodsActivity.class, in).setup().get();
		StandIn.settle();
		// G001 in W02 is SP04's 3.
		assertEquals("3.0", text(a.getWindow().getDecorView(), R.id.stock_tv));
		a.findViewById(R.id.add).performClick();
		a.findViewById(R.id.add).performClick();
		// Two steps up from 1 give 3, and the result is marked update.
		a.findViewById(R.id.right).performClick();
		assertEquals("update", shadowOf(a).getResultIntent().getStringExtra("type"));
		TransferOrderPart changed = (TransferOrderPart) shadowOf(a).getResultIntent().getSerializableExtra("transferOrderPart");
		assertEquals(0, new BigDecimal("3").compareTo(changed.getQtyPlan()));

		// A second screen on the same intent checks delete, which answers with code 100, type
		// delete and the line's id.
		UpdateTransferGoodsActivity b = Robolectric.buildActivity(UpdateTransferGoodsActivity.class, in).setup().get();
		b.findViewById(R.id.delete_btn).performClick();
		assertEquals(100, shadowOf(b).getResultCode());
		assertEquals("delete", shadowOf(b).getResultIntent().getStringExtra("type"));
		assertEquals("DB0001-1", ((TransferOrderPart) shadowOf(b).getResultIntent().getSerializableExtra("transferOrderPart")).getId());
	}
}
