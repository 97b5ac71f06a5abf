/*
 * Builds beans from JSON with FastJsonUtils, writes them through the DatabaseManager singleton and
 * reads them back, covering second-level menus by parent id, a customer's price found through its
 * price-list assignment, and goods found from a scanned serial.
 */
package com.valtario.common.db;

import static org.junit.Assert.assertEquals;

import com.valtario.common.bean.AuthResource;
import com.valtario.common.bean.CustomerPrice;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.PriceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	@Test
	public void storesTheMenusOfAnAuthResource() throws Exception {
		AuthResource auth = FastJsonUtils.getSingleBean("{\"menuInfos\":["
				+ "{\"id\":\"10\",\"menuName\":\"进销存\",\"menuLevel\":1},"
				+ "{\"id\":\"11\",\"menuName\":\"销售订单\",\"menuFunc\":\"salesOrder\",\"menuLevel\":2,\"parentId\":\"10\",\"parentName\":\"进销存\"},"
				+ "{\"id\":\"12\",\"menuName\":\"库存查询\",\"menuFunc\":\"stock\",\"menuLevel\":2,\"parentId\":\"10\",\"parentName\":\"进销存\"},"
				+ "{\"id\":\"20\",\"menuName\":\"财务\",\"menuLevel\":1}]}", AuthResource.class);
		DatabaseManager.getInstance().createMenuTab(auth.getMenuInfos());

		List<MenuInfo> second = DatabaseManager.getInstance().getSecondMenuByparentId(new String[]{"10"});
		// Only the two level-2 rows with parentId 10 come back, in the order they were given (11
		// before 12).
		assertEquals(2, second.size());
		assertEquals("salesOrder", second.get(0).getMenuFunc());
		assertEquals("库存查询", second.get(1).getMenuName());
		// Parent 20 exists but has no children, so the result is an empty list, not null.
		assertEquals(0, DatabaseManager.getInstance().getSecondMenuByparentId(new String[]{"20"}).size());
	}

	@Test
	public void aCustomerPriceKeepsItsUnitAndItsRefOrder() throws Exception {
		CustomerPrice prices = FastJsonUtils.getSingleBean("{\"priceListAssign\":[{\"id\":\"PA01\",\"listRecordId\":\"PL01\",\"customerId\":\"C001\"}],"
				+ "\"priceListDetail\":[{\"id\":\"PD01\",\"listRecordId\":\"PL01\",\"listName\":\"华南价目表\",\"partRecordId\":\"G001\",\"unitId\":\"U01\","
				+ "\"normalPrice\":899,\"lowestPrice\":850,\"billPrice\":880,\"redLinePrice\":820,\"refOrder\":3}]}", CustomerPrice.class);
		// Both inserts are needed: the assignment links customer C001 to list PL01, and only the
		// detail row of PL01 carries goods G001 and unit U01.
		DatabaseManager.getInstance().insertCustomerPrice((ArrayList) prices.getPriceListAssign());
		DatabaseManager.getInstance().insertPrice((ArrayList) prices.getPriceListDetail());

		// The keys are customer, goods and unit, in that order.
		List<PriceList> found = DatabaseManager.getInstance().getPriceList(new String[]{"C001", "G001", "U01"});
		assertEquals(1, found.size());
		assertEquals("U01", found.get(0).getUnitId());
		assertEquals(3, found.get(0).getRefOrder());
	}

	@Test
	public void aScannedSerialPicksTheGoodsWithTheLongestMatchingId() throws Exception {
		List<GoodsUnitModel> goods = FastJsonUtils.getBeanList("[{\"id\":\"100\",\"partName\":\"台式燃气灶\",\"enableSn\":\"Y\"},"
				+ "{\"id\":\"A100\",\"partName\":\"燃气热水器\",\"enableSn\":\"Y\"}]", GoodsUnitModel.class);
		DatabaseManager.getInstance().insertGoods(new ArrayList<GoodsUnitModel>(goods), 1L);

		// The serial SN100A100 contains both ids, 100 and A100; the longer A100 must win even
		// though 100 was inserted first.
		assertEquals("A100", DatabaseManager.getInstance().getGoodsByPartRef("SN100A100").getId());
	}
}
