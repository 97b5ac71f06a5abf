/*
 * Part of the ERP server stand-in: product stock and its trades, stock warnings, opening stock and the
 * stocktaking list, computed from the stored stockPart, goodsControl, stockOriginal, stockInventory and
 * the inbound, receipt and shipping records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;

final class StockRules {
	private StockRules() {
	}

	static void register(ErpServer server) {
		registerStock(server);
		registerOpeningStock(server);
		registerStocktaking(server);
	}

	private static void registerStock(ErpServer server) {
		// StockListActivity, GET scm/stockPart/find?rows=&page=&warehouseId=&goodsTypeName=&query=&pnModel=&includeZero=:
		// the stored stock records (stockPart), each with its goods (the stored goods, so with goodsTypeName),
		// qtySum = that goods' stock over all warehouses, unitPrice = the goods' normalPrice and totalCost =
		// unitPrice * qtyStock. Empty filters keep everything; query is found in the goods' id, name, pnModel or
		// barcode, pnModel in the goods' pnModel; includeZero=N drops the records without stock. Paged by rows/page.
		server.rule("/eidpws/scm/stockPart/find", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject s : server.table("stockPart").values()) {
				JSONObject g = server.table("goods").get(s.getString("partRecId"));
				JSONObject goods = new JSONObject(true);
				if (s.getJSONObject("goods") != null)
					goods.putAll(s.getJSONObject("goods"));
				if (g != null)
					goods.putAll(g);
				BigDecimal qty = s.getBigDecimal("qtyStock") == null ? BigDecimal.ZERO : s.getBigDecimal("qtyStock");
				if (!empty(r.param("warehouseId")) && !r.param("warehouseId").equals(s.getString("warehouseId"))
						|| !empty(r.param("goodsTypeName")) && !r.param("goodsTypeName").equals(goods.getString("goodsTypeName"))
						|| !empty(r.param("pnModel")) && !String.valueOf(goods.getString("pnModel")).contains(r.param("pnModel"))
						|| "N".equals(r.param("includeZero")) && qty.signum() == 0)
					continue;
				if (!empty(r.param("query")) && Arrays.asList("id", "partName", "pnModel", "barcode").stream()
						.noneMatch(f -> String.valueOf(goods.getString(f)).contains(r.param("query"))))
					continue;
				BigDecimal sum = BigDecimal.ZERO;
				for (JSONObject o : server.table("stockPart").values())
					if (s.getString("partRecId").equals(o.getString("partRecId")) && o.getBigDecimal("qtyStock") != null)
						sum = sum.add(o.getBigDecimal("qtyStock"));
				JSONObject o = new JSONObject(true);
				o.putAll(s);
				o.put("goods", goods);
				o.put("qtySum", sum);
				if (goods.getBigDecimal("normalPrice") != null) {
					o.put("unitPrice", goods.getBigDecimal("normalPrice"));
					o.put("totalCost", goods.getBigDecimal("normalPrice").multiply(qty));
				}
				list.add(o);
			}
			return ErpServer.page(list, r);
		});
		// StockTradeListActivity, GET scm/stockPart/{stockPartId}/find?rows=&page=&query=: the trades of that stock
		// record's goods in its warehouse, newest first: each inbound order line taken in (tradeType = the inbound
		// order's type, qty = its qtyReceive, tradeDate = the day it was taken in), each receipt record line whose
		// record names no stored inbound order (qtyReceive), each opening stock (stockOriginal, tradeType 库存期初, qty = its
		// qtyStock, tradeDate = the day it was last saved), each shipping record line (shipOrder/shipOrderPart,
		// tradeType = the shipment's source type, e.g. 其他出库 or 调拨出库, qty = -qtyOut). query is found in the order
		// number or the trade type; paged by rows/page. Other paths under scm/stockPart/ are generic.
		server.rule("/eidpws/scm/stockPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/stockPart/".length()).split("/");
			if (p.length != 2 || !"find".equals(p[1]))
				return null;
			JSONObject stock = server.table("stockPart").get(p[0]);
			if (stock == null)
				return ErpServer.error(404, "库存记录不存在: " + p[0]);
			String wh = stock.getString("warehouseId"), goods = stock.getString("partRecId");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject in : server.table("inboundOrder").values())
				if (wh.equals(in.getString("warehouseId")))
					for (JSONObject l : server.table("inboundOrderPart").values())
						if (in.getString("id").equals(l.getString("orderNo")) && goods.equals(l.getString("partRecordId"))
								&& l.getBigDecimal("qtyReceive") != null && l.getBigDecimal("qtyReceive").signum() > 0)
							list.add(trade(in.getString("id"), in.getString("orderType"), l.getBigDecimal("qtyReceive"),
									in.getString("inTime") != null ? in.getString("inTime") : in.getString("orderDate")));
			for (JSONObject rec : server.table("receiveInfo").values())
				if (wh.equals(rec.getString("warehouseId")) && !server.table("inboundOrder").containsKey(String.valueOf(rec.getString("relNo"))))
					for (JSONObject l : server.table("receivePart").values())
						if (rec.getString("id").equals(l.getString("receiveInfoId")) && goods.equals(l.getString("partRecId")))
							list.add(trade(rec.getString("id"), rec.getString("startOrderTypeName"), l.getBigDecimal("qtyReceive"), rec.getString("receiveTime")));
			for (JSONObject o : server.table("stockOriginal").values())
				if (wh.equals(o.getString("warehouseId")) && goods.equals(o.getString("partRecId")))
					list.add(trade(o.getString("id"), "库存期初", o.getBigDecimal("qtyStock"), o.getString("modifyTime")));
			for (JSONObject ship : server.table("shipOrder").values())
				if (wh.equals(ship.getString("warehouseId")))
					for (JSONObject l : server.table("shipOrderPart").values())
						if (ship.getString("id").equals(l.getString("shipOrderId")) && goods.equals(l.getString("partRecId")))
							list.add(trade(ship.getString("id"), ship.getString("startOrderTypeName"), l.getBigDecimal("qtyOut").negate(), ship.getString("orderDate")));
			String q = r.param("query");
			if (!empty(q))
				list.removeIf(t -> !String.valueOf(t.getString("orderNo")).contains(q) && !String.valueOf(t.getString("tradeType")).contains(q));
			list.sort(Comparator.comparing((JSONObject t) -> String.valueOf(t.getString("tradeDate"))).reversed());
			return ErpServer.page(list, r);
		});
		// StockWarningActivity, GET base/goodsControl/find?query=&rows=&page=: the goods controls (goodsControl:
		// goods, warehouseId/warehouseName, qtyLow, qtySave, qtyHigh, ...) whose goods' stock (qtysum, summed from
		// stockPart, of the control's warehouse when it names one) is under the safety quantity qtySave, each with
		// difNumber = qtySave - qtysum and warning "低于安全库存" (or "低于最低库存" when also under qtyLow). query is
		// found in the goods' id or name or the warehouse name; paged by rows/page.
		server.rule("/eidpws/base/goodsControl/find", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject o : underSafetyStock(server)) {
				JSONObject goods = o.getJSONObject("goods");
				String q = r.param("query");
				if (!empty(q) && Arrays.asList(goods.getString("id"), goods.getString("partName"), o.getString("warehouseName")).stream()
						.noneMatch(v -> String.valueOf(v).contains(q)))
					continue;
				list.add(o);
			}
			return ErpServer.page(list, r);
		});
	}

	/** The goods controls whose goods' stock is under the safety quantity, each with qtysum, difNumber and warning (see goodsControl/find). */
	static List<JSONObject> underSafetyStock(ErpServer server) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : server.table("goodsControl").values()) {
			JSONObject goods = c.getJSONObject("goods");
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject s : server.table("stockPart").values())
				if (goods.getString("id").equals(s.getString("partRecId")) && s.getBigDecimal("qtyStock") != null
						&& (empty(c.getString("warehouseId")) || c.getString("warehouseId").equals(s.getString("warehouseId"))))
					sum = sum.add(s.getBigDecimal("qtyStock"));
			if (c.getBigDecimal("qtySave") == null || sum.compareTo(c.getBigDecimal("qtySave")) >= 0)
				continue;
			JSONObject o = new JSONObject(true);
			o.putAll(c);
			o.put("qtysum", sum);
			o.put("difNumber", c.getBigDecimal("qtySave").subtract(sum));
			o.put("warning", c.getBigDecimal("qtyLow") != null && sum.compareTo(c.getBigDecimal("qtyLow")) < 0 ? "低于最低库存" : "低于安全库存");
			list.add(o);
		}
		return list;
	}

	/**
	 * The running balance (stockPart) of that goods in that warehouse; where the warehouse has none, a new one at 0
	 * (SP01.., its goods, name and model taken from goods where given).
	 */
	static JSONObject stockOf(ErpServer server, String warehouseId, String warehouseName, String partRecId, JSONObject goods, String unitId, String unitName) {
		for (JSONObject s : server.table("stockPart").values())
			if (warehouseId.equals(s.getString("warehouseId")) && partRecId.equals(s.getString("partRecId")))
				return s;
		JSONObject stock = new JSONObject(true);
		stock.put("warehouseId", warehouseId);
		stock.put("warehouseName", warehouseName);
		stock.put("partRecId", partRecId);
		if (goods != null) {
			JSONObject brief = new JSONObject(true);
			brief.put("id", partRecId);
			brief.put("partName", goods.getString("partName"));
			brief.put("pnModel", goods.getString("pnModel"));
			stock.put("goods", brief);
			stock.put("partName", goods.getString("partName"));
			stock.put("pnModel", goods.getString("pnModel"));
		}
		stock.put("unitId", unitId);
		stock.put("unitName", unitName);
		stock.put("qtyStock", 0);
		stock.put("qtyTransit", 0);
		int max = 0;
		for (String k : server.table("stockPart").keySet())
			if (k.matches("SP\\d+"))
				max = Math.max(max, Integer.parseInt(k.substring(2)));
		return server.put("stockPart", stock, String.format("SP%02d", max + 1), false);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject trade(String orderNo, String type, BigDecimal qty, String date) {
		JSONObject t = new JSONObject(true);
		t.put("orderNo", orderNo);
		t.put("tradeType", type);
		t.put("qty", qty);
		t.put("tradeDate", date == null ? null : date.length() > 10 ? date.substring(0, 10) : date);
		return t;
	}

	private static void registerOpeningStock(ErpServer server) {
		// POST scm/stockOriginal/saveSingleResult: one goods' opening stock in one warehouse ("stockOriginal", ids
		// QC0001..; one record per warehouseId + partRecId: a second save of the same pair changes it). statusId N
		// 未审核, Y 已审核; an approved one is refused. Goods with serial numbers (goods.enableSn Y) count their
		// serial numbers, which must not be in stock already (stockPartSn, other than this opening stock's own);
		// other goods count qtyStock (>= 0). The warehouse's stock of that goods (stockPart qtyStock, a new stockPart
		// where it has none) changes by the new count less the stored one, and the serial numbers go into stock
		// (stockPartSn, fromNo = the opening stock) or out of it when dropped; modifyTime is the time of the save. Answers {"status":true,"data":record}.
		// (The generic list answers scm/stockOriginal/list, filtered by warehouseId and query, paged.)
		server.rule("/eidpws/scm/stockOriginal/saveSingleResult", r -> {
			JSONObject in = JSON.parseObject(r.body, Feature.OrderedField);
			if (in == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			JSONObject wh = in.getString("warehouseId") == null ? null : server.table("warehouse").get(in.getString("warehouseId"));
			if (wh == null)
				return ErpServer.error(400, "请选择仓库");
			JSONObject g = in.getString("partRecId") == null ? null : server.table("goods").get(in.getString("partRecId"));
			if (g == null)
				return ErpServer.error(400, "请先选择商品");
			JSONObject old = null;
			for (JSONObject o : server.table("stockOriginal").values())
				if (wh.getString("id").equals(o.getString("warehouseId")) && g.getString("id").equals(o.getString("partRecId")))
					old = o;
			if (old != null && "Y".equals(old.getString("statusId")))
				return ErpServer.error(400, g.getString("partName") + "的期初库存已审核，不能修改");
			String id = old != null ? old.getString("id") : null;
			if (id == null)
				id = server.nextId("stockOriginal", "QC");
			boolean sn = "Y".equals(g.getString("enableSn"));
			List<String> sns = sn && in.getJSONArray("snList") != null ? in.getJSONArray("snList").toJavaList(String.class) : new ArrayList<>();
			BigDecimal qty;
			if (sn) {
				if (sns.isEmpty())
					return ErpServer.error(400, "请扫描序列号");
				Set<String> seen = new HashSet<>();
				for (String one : sns) {
					JSONObject st = server.first("stockPartSn", "sn", one);
					if (!seen.add(one) || (st != null && !id.equals(st.getString("fromNo"))))
						return ErpServer.error(400, "序列号已在库存中: " + one);
				}
				qty = new BigDecimal(sns.size());
			} else {
				qty = in.getBigDecimal("qtyStock");
				if (qty == null)
					return ErpServer.error(400, "期初数量不能为空");
				if (qty.signum() < 0)
					return ErpServer.error(400, "期初数量不能小于0");
			}
			BigDecimal before = old == null || old.getBigDecimal("qtyStock") == null ? BigDecimal.ZERO : old.getBigDecimal("qtyStock");
			JSONObject stock = stockOf(server, wh.getString("id"), wh.getString("warehouseName"), g.getString("id"), g, g.getString("unitId"), g.getString("unitName"));
			stock.put("qtyStock", stock.getBigDecimal("qtyStock").add(qty.subtract(before)));
			server.put("stockPart", stock, stock.getString("id"), false);
			String fromNo = id;
			server.table("stockPartSn").values().removeIf(s -> fromNo.equals(s.getString("fromNo")) && !sns.contains(s.getString("sn")));
			for (String one : sns)
				if (server.first("stockPartSn", "sn", one) == null) {
					JSONObject s = new JSONObject(true);
					s.put("sn", one);
					s.put("partRecId", g.getString("id"));
					s.put("warehouseId", wh.getString("id"));
					s.put("fromNo", id);
					server.put("stockPartSn", s, null, false);
				}
			JSONObject rec = new JSONObject(true);
			rec.put("warehouseId", wh.getString("id"));
			rec.put("warehouseName", wh.getString("warehouseName"));
			rec.put("partRecId", g.getString("id"));
			rec.put("partName", g.getString("partName"));
			rec.put("pnModel", g.getString("pnModel"));
			rec.put("unitId", g.getString("unitId"));
			rec.put("unitName", g.getString("unitName"));
			rec.put("enableSn", sn ? "Y" : "N");
			rec.put("statusId", "N");
			rec.put("qtyStock", qty);
			rec.put("snList", new JSONArray(new ArrayList<>(sns)));
			rec.put("modifyTime", time(System.currentTimeMillis()));
			return ErpServer.ok("保存成功", server.put("stockOriginal", rec, id, false));
		});
	}

	/** A stored or posted time (the client posts a Date as milliseconds) as "yyyy-MM-dd HH:mm:ss". */
	static String time(Object v) {
		if (v instanceof Number)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) v).longValue()));
		return v == null ? "" : String.valueOf(v);
	}

	private static void registerStocktaking(ErpServer server) {
		// InventoryListActivity, GET scm/stockInventory/list?rows=&page=&warehouseId=&startDate=&endDate=&query=:
		// the stored orders of that warehouse whose inventoryTime falls on startDate..endDate (days, both
		// included) and whose id or warehouseName holds query, newest first, paged. The generic list would not
		// bound the dates.
		server.rule("/eidpws/scm/stockInventory/list", r -> {
			String from = r.param("startDate"), to = r.param("endDate"), q = r.param("query");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : server.table("stockInventory").values()) {
				String day = time(o.get("inventoryTime"));
				day = day.length() > 10 ? day.substring(0, 10) : day;
				if ((r.param("warehouseId") == null || r.param("warehouseId").equals(o.getString("warehouseId")))
						&& (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)
						&& (q == null || String.valueOf(o.getString("id")).contains(q) || String.valueOf(o.getString("warehouseName")).contains(q)))
					list.add(o);
			}
			list.sort(Comparator.comparing((JSONObject o) -> time(o.get("inventoryTime"))).reversed());
			if (r.param("rows") != null) {
				int rows = Integer.parseInt(r.param("rows"));
				int start = Math.max(0, (r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) - 1) * rows);
				list = list.subList(Math.min(start, list.size()), Math.min(start + rows, list.size()));
			}
			return new JSONArray(new ArrayList<Object>(list));
		});
		// AddInventoryActivity, POST scm/stockInventory/save with a StockInventory (warehouseId, goodsTypeId,
		// partNoStart/partNoEnd, stockTypeId, inventoryTime, inventoryEmp, blind): a new order "PD0003".. in
		// status 10 制单, with a line for each stored stockPart of that warehouse whose goods has that goods type
		// (when given) and whose goods id lies in partNoStart..partNoEnd (when given); the line's qtyStock is the
		// stored stock, so the differences follow from the counted quantities. enableSn is "Y" when a line's goods
		// has serial numbers. A warehouse that is not stored, or no stock to count, is refused. Answers the stored
		// order itself, which the screen reads as a StockInventory.
		server.rule("/eidpws/scm/stockInventory/save", r -> {
			JSONObject order = JSON.parseObject(r.body, Feature.OrderedField);
			if (order == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			JSONObject warehouse = server.table("warehouse").get(order.getString("warehouseId"));
			if (warehouse == null)
				return ErpServer.error(404, "仓库不存在: " + order.getString("warehouseId"));
			String type = order.getString("goodsTypeId"), start = order.getString("partNoStart"), end = order.getString("partNoEnd");
			List<JSONObject> lines = new ArrayList<>();
			BigDecimal sum = BigDecimal.ZERO;
			boolean sn = false;
			for (JSONObject s : server.table("stockPart").values()) {
				JSONObject goods = server.table("goods").get(s.getString("partRecId"));
				String part = String.valueOf(s.getString("partRecId"));
				if (goods == null || !warehouse.getString("id").equals(s.getString("warehouseId"))
						|| (type != null && !type.isEmpty() && !type.equals(goods.getString("goodsTypeId")))
						|| (start != null && !start.isEmpty() && part.compareTo(start) < 0)
						|| (end != null && !end.isEmpty() && part.compareTo(end) > 0))
					continue;
				JSONObject line = new JSONObject(true);
				line.put("partRecId", part);
				line.put("partName", goods.getString("partName"));
				line.put("pnModel", goods.getString("pnModel"));
				line.put("unitId", goods.getString("unitId"));
				line.put("unitName", goods.getString("unitName"));
				line.put("qtyStock", s.getBigDecimal("qtyStock") == null ? BigDecimal.ZERO : s.getBigDecimal("qtyStock"));
				line.put("enableSn", goods.getString("enableSn"));
				line.put("goodsTypeId", goods.getString("goodsTypeId"));
				line.put("goodsTypeName", goods.getString("goodsTypeName"));
				if ("Y".equals(goods.getString("enableSn")))
					line.put("snList", new JSONArray());
				JSONObject g = new JSONObject(true);
				for (String f : Arrays.asList("id", "partName", "partRef", "serialRuleId", "unitId", "unitName", "enableSn"))
					g.put(f, goods.get(f));
				line.put("goods", g);
				sum = sum.add(line.getBigDecimal("qtyStock"));
				sn |= "Y".equals(goods.getString("enableSn"));
				lines.add(line);
			}
			if (lines.isEmpty())
				return ErpServer.error(400, "所选范围没有可盘点的库存");
			int n = server.table("stockInventory").size() + 1;
			while (server.table("stockInventory").containsKey(String.format("PD%04d", n)))
				n++;
			order.remove("stockInventoryParts");
			order.put("statusId", "10");
			order.put("statusName", "制单");
			order.put("inventoryTime", time(order.get("inventoryTime")));
			order.put("warehouseName", warehouse.getString("warehouseName"));
			order.put("blindName", order.getBooleanValue("blind") ? "是" : "否");
			order.put("enableSn", sn ? "Y" : "N");
			order.put("qtyStockSum", sum);
			order.put("qtyCountingSum", BigDecimal.ZERO);
			order.put("qtyDiffSum", sum.negate());
			order = server.put("stockInventory", order, String.format("PD%04d", n), false);
			for (JSONObject line : lines) {
				line.put("inventoryId", order.getString("id"));
				server.put("stockInventoryPart", line, null, false);
			}
			return order;
		});
	}
}
