/*
 * Robolectric tests of the sales report flow. The report screen collects the customer, helper,
 * department and goods; the submit screen adds the receiver, a photo and a remark and sends the
 * order; the inquiry list then shows it. A last test covers the designer picker. logIn starts the
 * ErpServer through StandIn.start and writes the session preferences the screens read, and stop
 * shuts the server down after each test. Picker results go in through reply, which settles after
 * each one, so the host's follow-up work is done before the next assertion.
 */
package com.valtario.scm.ui;

import static com.valtario.StandIn.open;
import static com.valtario.StandIn.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.ui.AddressActivty;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.ErpServer;

/** 销售上报 (SalesReportActivty → SalesReportSubmitActivty → OrderInquiryActivity) and the designer picker. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ErpServer server;

	/** What login leaves for the screens: zhangsan of 销售部, with warehouses W01 and W02. */
	@Before
	public void logIn() throws Exception {
		// Started before the preferences because the permission set comes from role R01 stored on
		// the server.
		server = StandIn.start();
		app.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString("empId", "zhangsan").putString("empName", "张三")
				.putString("empRecId", "zhangsan").putString("orgId", "O02").putString("orgName", "销售部")
				.putString("warehouses", "{\"empId\":\"zhangsan\",\"warehouses\":[{\"warehouseId\":\"W01\",\"warehouseName\":\"中心仓\"},"
						+ "{\"warehouseId\":\"W02\",\"warehouseName\":\"门店仓\"}]}")
				.putString("tenantId", AESCoder.encrypt("demo"))
				.putStringSet("authResource", new HashSet<>(server.table("role").get("R01").getJSONArray("permissions").toJavaList(String.class)))
				.commit();
		// Cleared because it is static and may still hold the selection of a goods list from an
		// earlier test.
		ProductAdapter.isSelected = null;
		// Zeroed so the first tap here is not measured against one from an earlier test.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Answers the picker the host started with the result the picker gives. */
	private static void reply(Activity host, Class<?> type, int code, Intent data) throws Exception {
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		shadowOf(host).receiveResult(started, code, data);
		// Waiting after the result is delivered lets what the host loads for the chosen value,
		// such as the customer's credit row, be in place before the test reads it.
		StandIn.settle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void reportIsSubmittedWithGoodsPackAddressAndPhotoStoredAndListed() throws Exception {
		SalesReportActivty report = open(SalesReportActivty.class, new Intent());
		assertEquals("普通销售", text(report.findViewById(R.id.orderType_et)));
		// The form opens on W01, the first warehouse in the stored list.
		assertEquals("中心仓", text(report.findViewById(R.id.warehouse_et)));

		report.findViewById(R.id.customer_name_rl).performClick();
		JSONObject c = server.table("customer").get("C002");
		reply(report, SelectCustomerActivity.class, 1, new Intent().putExtra("customerId", "C002").putExtra("customerName", c.getString("customerName"))
				.putExtra("linkman", c.getString("linkman")).putExtra("phone", c.getString("phone")).putExtra("address", c.getString("address"))
				.putExtra("areaName", c.getString("areaName")).putExtra("orgName", c.getString("orgName")).putExtra("salesTypeId", "10"));
		// the customer's credit (CR02: 5000 fixed, 1 month) shows its row, which opens the credit screen
		assertEquals(View.VISIBLE, report.findViewById(R.id.customerAmount_rl).getVisibility());
		assertEquals("5000.00", text(report.findViewById(R.id.customerAmount_tv)));
		report.findViewById(R.id.customerAmount_rl).performClick();
		// The credit row starts a screen given the customer id; only that extra is checked.
		assertEquals("C002", shadowOf(report).getNextStartedActivity().getStringExtra("customerId"));
		report.findViewById(R.id.assistant_rl).performClick();
		reply(report, EmpListActivity.class, 1, new Intent().putExtra("empId", "lisi").putExtra("empName", "李四").putExtra("empRecId", "lisi")
				.putExtra("empOrgId", "O02").putExtra("empOrgName", "销售部"));
		report.findViewById(R.id.dept_rl).performClick();
		// The department picked here, O03, replaces the helper's own O02, as orgId O03 on the
		// stored order shows.
		reply(report, OrgActivity.class, 1, new Intent().putExtra("orgId", "O03").putExtra("orgName", "仓储部"));
		assertEquals("佛山美居商行", text(report.findViewById(R.id.customer_name_et)));
		assertEquals("李四", text(report.findViewById(R.id.assistant_et)));
		assertEquals("仓储部", text(report.findViewById(R.id.dept_et)));

		// 单品: 灶具清洁剂 at 30, two of them, 5 off each
		report.findViewById(R.id.addgoods_rl).performClick();
		answer(report, AddProductActivity.class, goods -> {
			View all = ((AllProductFragment) goods.getFragmentManager().findFragmentById(R.id.left_fragment)).parentView;
			((EditText) all.findViewById(R.id.filter_edit)).setText("QJJ");
			ListView lv = all.findViewById(R.id.listview);
			lv.getAdapter().getView(0, null, lv).performClick();
			answer(goods, AddGoodsActivity.class, add -> {
				type(add, R.id.actual_price_et, "30");
				type(add, R.id.promotionValue_et, "5");
				add.findViewById(R.id.add).performClick();
				add.findViewById(R.id.right).performClick();
			});
			((ProductListFragment) goods.getFragmentManager().findFragmentById(R.id.right_fragment)).parentView.findViewById(R.id.next_btn).performClick();
		});
		// 商品包 GP01 (台式燃气灶 + 2 灶具清洁剂) at 900
		report.findViewById(R.id.addgoodsPack_rl).performClick();
		answer(report, GoodsPackActivity.class, packs -> {
			ListView lv = packs.findViewById(R.id.listview);
			// performItemClick is given a row view built from the adapter; the pack's price is set
			// on the screen it opens.
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			answer(packs, AddGoodsPackActivity.class, add -> {
				type(add, R.id.goodsPack_price_et, "900");
				add.findViewById(R.id.right).performClick();
			});
		});
		// Three lines: the single cleaner line plus the pack's two goods.
		assertEquals(3, ((ListView) report.findViewById(R.id.list)).getAdapter().getCount());
		// 960.00 is 2 × 30 + 900: the pack's cleaners are priced 0, and the 5 promotion is not
		// taken off this sum.
		assertEquals("960.00", text(report.findViewById(R.id.sumprice_tv)));

		// a photo where the picker's camera leaves it, in Robolectric's external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// createSaleReportDir needs the mounted state set just above.
		File photo = new File(FileManager.getFileManager().createSaleReportDir() + "zhangsan_site.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		report.findViewById(R.id.next_btn).performClick();
		answer(report, SalesReportSubmitActivty.class, submit -> {
			submit.findViewById(R.id.receipt_info_ll).performClick();
			reply(submit, AddressActivty.class, 1, new Intent().putExtra("receiptName", "刘女士").putExtra("receiptPhone", "13900000002")
					.putExtra("receiverTel", "").putExtra("receiptAddress", "广东省,佛山市,禅城区,四号路4号"));
			GridView grid = submit.findViewById(R.id.allPic);
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_iv).performClick();
			reply(submit, SelectPhotoItemActivity.class, 0, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
			type(submit, R.id.market_et, "新店开业");
			ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L); // the product taps above count as clicks
			submit.findViewById(R.id.right).performClick();
			StandIn.settle();
			// Submitting starts ImageUploadService for the photo, while photo1 on the stored order
			// already holds a path under /upload/demo/salesReport/.
			assertEquals(ImageUploadService.class.getName(), shadowOf(submit).getNextStartedService().getComponent().getClassName());
		});
		// On success the submit screen returns 101 to the report screen, which finishes and opens
		// the order list.
		assertEquals(101, shadowOf(report).getResultCode());
		assertTrue(report.isFinishing());
		assertEquals(OrderInquiryActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

		// The new order's id is not known beforehand, so it is found by the remark typed on the
		// submit screen.
		JSONObject made = null;
		for (JSONObject o : server.table("salesOrder").values())
			if ("新店开业".equals(o.getString("remark")))
				made = o;
		String id = made.getString("id");
		assertEquals("C002", made.getString("buyerId"));
		assertEquals("lisi", made.getString("assistantId"));
		assertEquals("O03", made.getString("orgId"));
		assertEquals("SO10", made.getString("orderTypeId"));
		assertEquals("W01", made.getString("warehouseId"));
		assertEquals("刘女士", made.getString("receiverName"));
		assertEquals("广东省,佛山市,禅城区,四号路4号", made.getString("receiverAddress"));
		String photo1 = made.getString("photo1");
		assertTrue(photo1, photo1.startsWith("/upload/demo/salesReport/") && photo1.endsWith("/zhangsan_site.jpg"));
		assertEquals(0, new BigDecimal(960).compareTo(made.getBigDecimal("priceSum")));
		List<String> lines = new ArrayList<>();
		for (JSONObject l : server.table("salesOrderPart").values())
			if (id.equals(l.getString("orderNo")))
				lines.add(l.getString("partRecId") + " " + l.getString("goodsPackId") + " " + l.getBigDecimal("qtyPlan").intValue() + "x"
						+ l.getBigDecimal("unitPrice").intValue() + "-" + l.getBigDecimal("promotionValue"));
		// One entry per stored part in table order: the single cleaner at 30 with 5 off, then pack
		// GP01 split into its goods, with the whole 900 on G001 and 0 on the two cleaners, whose
		// promotionValue is null.
		assertEquals("[G003 null 2x30-5, G001 GP01 1x900-0, G003 GP01 2x0-null]", lines.toString());

		OrderInquiryActivity list = open(OrderInquiryActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.order_lv);
		// The new order heads the list, its row built from the unwrapped adapter because the list
		// carries a header.
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		assertEquals(id, text(row.findViewById(R.id.order_no_tv)));
		assertEquals("佛山美居商行", text(row.findViewById(R.id.customer_name_tv)));
	}

	@Test
	public void aVoucherPromptThenAStockPromptBothConfirmedStoreTheReport() throws Exception {
		// SO0001's first line already holds voucher Q100, and W01 has only 5 of G002.
		server.table("salesOrderPart").get("SOP0001").put("voucherNo", "Q100");
		// Counted first, so the check at the end shows that exactly one order was added.
		int orders = server.table("salesOrder").size();
		SalesOrderPart cleaner = new SalesOrderPart();
		cleaner.setPartRecId("G003");
		cleaner.setQtyPlan(new BigDecimal(1));
		cleaner.setUnitPrice(new BigDecimal(30));
		cleaner.setVoucherNo("Q100");
		SalesOrderPart hood = new SalesOrderPart();
		hood.setPartRecId("G002");
		hood.setQtyPlan(new BigDecimal(9));
		hood.setUnitPrice(new BigDecimal(100));
		SalesOrder order = new SalesOrder();
		order.setBuyerId("C002");
		order.setWarehouseId("W01");
		order.setSalesOrderParts(new ArrayList<>(Arrays.asList(cleaner, hood)));
		// The submit screen is opened directly with a SalesOrder that holds its lines, bypassing
		// the report screen.
		SalesReportSubmitActivty submit = open(SalesReportSubmitActivty.class, new Intent().putExtra("salesOrder", order));
		submit.findViewById(R.id.right).performClick();
		StandIn.settle();
		// The voucher prompt comes first and the stock prompt only after it is confirmed; the
		// report is stored only once both are.
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick(); // the voucher is used
		StandIn.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_positive).performClick(); // too little stock
		StandIn.settle();
		assertTrue(submit.isFinishing());
		assertEquals(orders + 1, server.table("salesOrder").size());
	}

	@Test
	public void noGoodsOrNoCustomerGivesTheMessageAndSendsNothing() throws Exception {
		int orders = server.table("salesOrder").size();
		SalesReportActivty report = open(SalesReportActivty.class, new Intent());
		// With nothing chosen, next is refused for the missing goods before the customer is
		// checked.
		report.findViewById(R.id.next_btn).performClick();
		assertEquals(app.getString(R.string.product_notNUll), ShadowToast.getTextOfLatestToast());
		// Adding goods needs a customer first: the tap toasts, sets an error on the customer field
		// and starts no screen.
		report.findViewById(R.id.addgoods_rl).performClick();
		assertEquals(app.getString(R.string.customer_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.select_customer_name), ((EditText) report.findViewById(R.id.customer_name_et)).getError().toString());
		assertNull(shadowOf(report).getNextStartedActivity());

		SalesOrderPart part = new SalesOrderPart();
		part.setPartRecId("G003");
		part.setGoods(new Goods());
		part.setQtyPlan(new BigDecimal(2));
		part.setUnitPrice(new BigDecimal(30));
		ArrayList<SalesOrderPart> parts = new ArrayList<>();
		parts.add(part);
		SalesReportActivty withGoods = open(SalesReportActivty.class, new Intent().putExtra("salesOrderParts", parts));
		// With a line passed in, the goods check passes and next is refused for the customer
		// instead; no order reaches the server in either case.
		withGoods.findViewById(R.id.next_btn).performClick();
		assertEquals(app.getString(R.string.customer_name_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(withGoods).getNextStartedActivity());
		assertEquals(orders, server.table("salesOrder").size());
	}

	@Test
	public void designerPickerListsTheServersDesignersAndHandsOneBack() throws Exception {
		DesignerListActivity a = open(DesignerListActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.listview);
		// The two designers come from the server, and typing in the filter narrows the list to one
		// without a search press.
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) a.findViewById(R.id.filter_edit)).setText("zhao");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(a.isFinishing());
		// The pick returns result code 0 with the designer's id, name and department in the
		// extras, and the picker finishes.
		assertEquals(0, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("SJ02", r.getStringExtra("empId"));
		assertEquals("赵明", r.getStringExtra("empName"));
		assertEquals("O02", r.getStringExtra("empOrgId"));
	}
}
