/*
 * Part of the ERP server stand-in: purchase receiving, inbound and outbound orders, shipping and receipt records, serial numbers and their tracing log, label serial numbers. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.*;

final class InOutRules {
	private InOutRules() {
	}

	static void register(ErpServer server) {
		// purchase orders (采购订单) with their receipt (采购收货), and inbound orders (入库单) with their
		// confirmation (入库确认). A purchase order is stored in "purchaseOrder", its lines in "purchaseOrderPart" under
		// parentObj {id} (as ScmRules keeps them); statuses 10 新建, 12 已驳回, 15 待审核, 20 已审核, 45 部分收货, 80 已收货.
		// A receipt adds the received quantities to the lines' qtyReceive and makes an inbound order of type PO
		// (采购入库, fromOrderNo = the purchase order) for the warehouse: "inboundOrder" (ids "RK0001"..) with its lines
		// in "inboundOrderPart" (orderNo = the inbound order's id, qtyPlan = the quantity received, snList = the serial
		// numbers scanned at receipt or held by saveInSns and not yet taken in). Inbound statuses: 20 待入库,
		// 30 部分入库, 50 已入库, 40 已取消. Confirming an inbound order adds the quantity taken in to the line's
		// qtyReceive and to the warehouse's stock (stockPart qtyStock, a new stockPart record where the warehouse has
		// none of that goods), and stores each serial number in stock (stockPartSn, fromNo = the inbound order) and in
		// the inbound order's history ("inboundOrderSn", orderPartNo = the line), and keeps a receipt record of what came in
		// (receiveInfo with its receivePart lines; see takeIn). Dates the client posts as
		// milliseconds are stored as "yyyy-MM-dd".
		class InboundDocs {
			final java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			/**
			 * The records of a table, newest first, that match the query's fields among those named: "query" is
			 * found in any value, x_start/x_end bound field x (a date-time cut to the bound's length), any other
			 * field equals the record's; then paged by rows/page.
			 */
			JSONArray find(String table, ErpServer.Req r, java.util.function.Predicate<JSONObject> keep, String... fields) {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject o : server.table(table).values()) {
					boolean ok = keep.test(o);
					for (String f : fields) {
						String v = r.param(f);
						if (!ok || v == null)
							continue;
						if (f.equals("query"))
							ok = o.values().stream().anyMatch(x -> x != null && String.valueOf(x).contains(v));
						else if (f.endsWith("_start") || f.endsWith("_end")) {
							String s = o.getString(f.substring(0, f.lastIndexOf('_')));
							if (s == null)
								ok = false;
							else {
								int c = (s.length() > v.length() ? s.substring(0, v.length()) : s).compareTo(v);
								ok = f.endsWith("_start") ? c >= 0 : c <= 0;
							}
						} else
							ok = v.equals(o.getString(f));
					}
					if (ok)
						list.add(0, o);
				}
				return ErpServer.page(list, r);
			}

			/** The stored lines of a purchase order. */
			List<JSONObject> purchaseLines(String orderId) {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject l : server.table("purchaseOrderPart").values())
					if (l.getJSONObject("parentObj") != null && orderId.equals(l.getJSONObject("parentObj").getString("id")))
						list.add(l);
				return list;
			}

			/** A copy of a line's goods as stored in "goods" (with enableSn, partRef and the serial rule), else the line's own. */
			JSONObject goods(JSONObject line, String goodsId) {
				JSONObject g = goodsId == null ? null : server.table("goods").get(goodsId);
				return g != null ? new JSONObject(new LinkedHashMap<>(g)) : line.getJSONObject("goods") == null ? new JSONObject(true) : line.getJSONObject("goods");
			}

			/** The serial numbers of a posted line: those of inboundOrderSns, else its snList. */
			List<String> sns(JSONObject line) {
				List<String> list = new ArrayList<>();
				JSONArray records = line.getJSONArray("inboundOrderSns");
				if (records != null && !records.isEmpty()) {
					for (Object o : records)
						if (o instanceof JSONObject && ((JSONObject) o).getString("sn") != null && !((JSONObject) o).getString("sn").isEmpty())
							list.add(((JSONObject) o).getString("sn"));
				} else if (line.getJSONArray("snList") != null)
					list.addAll(line.getJSONArray("snList").toJavaList(String.class));
				return list;
			}

			/**
			 * Receives quantities of a purchase order's lines (line id -> quantity, with their serial numbers): adds
			 * them to the lines' qtyReceive, sets the order's status (80 已收货 when every line is full, else 45 部分收货)
			 * and makes the inbound order (type PO, status 20 待入库) that takes them into the order's warehouse.
			 */
			Object receive(JSONObject order, Map<String, java.math.BigDecimal> qty, Map<String, List<String>> sns) {
				String id = order.getString("id");
				if (!Arrays.asList("20", "45").contains(order.getString("statusId")))
					return ErpServer.error(400, "采购订单不是待收货状态: " + id);
				if (qty.isEmpty())
					return ErpServer.error(400, "请填写本次收货数量");
				List<JSONObject> lines = purchaseLines(id);
				for (String lineId : qty.keySet()) {
					JSONObject line = lines.stream().filter(l -> lineId.equals(l.getString("id"))).findFirst().orElse(null);
					if (line == null)
						return ErpServer.error(404, "采购订单明细不存在: " + lineId);
					JSONObject g = goods(line, line.getString("partRecordId"));
					java.math.BigDecimal left = line.getBigDecimal("qtyPlan").subtract(line.getBigDecimal("qtyReceive") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyReceive"));
					if (qty.get(lineId).signum() <= 0 || qty.get(lineId).compareTo(left) > 0)
						return ErpServer.error(400, g.getString("partName") + "本次收货数量超过未收数量");
					List<String> s = sns.get(lineId);
					if (s != null && !s.isEmpty() && s.size() != qty.get(lineId).intValue())
						return ErpServer.error(400, g.getString("partName") + "的序列号数量与收货数量不一致");
				}
				JSONObject warehouse = server.table("warehouse").get(order.getString("warehouseId"));
				JSONObject in = new JSONObject(true);
				String inId = server.nextId("inboundOrder", "RK");
				in.put("id", inId);
				in.put("orderTypeId", "PO");
				in.put("orderType", "采购入库");
				in.put("fromOrderNo", id);
				in.put("orderDate", time.format(new Date()));
				in.put("arriveDate", order.get("arriveDate"));
				in.put("warehouseId", order.getString("warehouseId"));
				in.put("warehouseName", order.getString("warehouseName"));
				in.put("vendorId", order.getString("vendorId"));
				in.put("vendorName", order.getString("vendorName"));
				in.put("receiverName", warehouse == null ? "" : warehouse.getString("linkman"));
				in.put("receiverPhone", warehouse == null ? "" : warehouse.getString("telNo"));
				in.put("receiverAddress", warehouse == null ? "" : warehouse.getString("addrLine"));
				in.put("remark", order.getString("remark"));
				in.put("printNum", 0);
				in.put("statusId", "20");
				in.put("statusName", "待入库");
				server.put("inboundOrder", in, inId, false);
				int n = 0;
				boolean full = true;
				for (JSONObject line : lines) {
					java.math.BigDecimal q = qty.get(line.getString("id"));
					java.math.BigDecimal received = line.getBigDecimal("qtyReceive") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyReceive");
					if (q != null) {
						received = received.add(q);
						line.put("qtyReceive", received);
						JSONObject g = goods(line, line.getString("partRecordId"));
						JSONObject part = new JSONObject(true);
						part.put("id", inId + "-" + (++n));
						part.put("orderNo", inId);
						part.put("fromDetailNo", line.getString("id"));
						part.put("partRecordId", line.getString("partRecordId"));
						part.put("goods", g);
						part.put("enableSn", g.getString("enableSn"));
						part.put("unitId", line.getString("unitId"));
						part.put("unitName", line.getString("unitName"));
						part.put("qtyPlan", q);
						part.put("qtyReceive", 0);
						part.put("snList", sns.get(line.getString("id")) == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(sns.get(line.getString("id")))));
						server.put("inboundOrderPart", part, null, false);
					}
					if (received.compareTo(line.getBigDecimal("qtyPlan")) < 0)
						full = false;
				}
				order.put("statusId", full ? "80" : "45");
				order.put("statusName", full ? "已收货" : "部分收货");
				server.put("purchaseOrder", order, id, false);
				return ErpServer.ok("收货成功，已生成入库单" + inId, order);
			}
		}
		InboundDocs ib = new InboundDocs();
		// PurchaseOrderInquiryActivity, GET scm/purchaseOrder/find?rows=&page=&query=&statusId=&orderDate_start=
		// &orderDate_end=&arriveDate_start=&arriveDate_end=&warehouseId=&vendorId=[&status=20]: the stored orders, newest
		// first, filtered by those fields and paged; status=20 (the receiving entry) keeps the orders waiting for goods,
		// 20 已审核 and 45 部分收货.
		server.rule("/eidpws/scm/purchaseOrder/find", r -> ib.find("purchaseOrder", r,
				o -> r.param("status") == null || r.param("status").equals(o.getString("statusId"))
						|| ("20".equals(r.param("status")) && "45".equals(o.getString("statusId"))),
				"query", "statusId", "orderDate_start", "orderDate_end", "arriveDate_start", "arriveDate_end", "warehouseId", "vendorId"));
		// AddPurchaseOrderActivity, POST scm/purchaseOrder/create: the order with its lines
		// (purchaseOrderParts); warehouse, vendor and at least one line are required. The order is stored as
		// CG0001.. with status 10 新建, each line in purchaseOrderPart (id "<order>-<n>", parentObj {id}, qtyReceive 0,
		// its goods' enableSn taken from the stored goods). Answers {"status":true,"msg","data": the order}.
		server.rule("/eidpws/scm/purchaseOrder/create", r -> {
			JSONObject order = JSON.parseObject(r.body, Feature.OrderedField);
			if (order == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			if (order.getString("warehouseId") == null || order.getString("warehouseId").isEmpty())
				return ErpServer.error(400, "请选择仓库");
			if (order.getString("vendorId") == null || order.getString("vendorId").isEmpty())
				return ErpServer.error(400, "请选择供应商");
			JSONArray lines = order.getJSONArray("purchaseOrderParts");
			if (lines == null || lines.isEmpty())
				return ErpServer.error(400, "请选择产品");
			order.remove("purchaseOrderParts");
			String id = server.nextId("purchaseOrder", "CG");
			order.put("orderDate", date(order.get("orderDate")));
			order.put("arriveDate", date(order.get("arriveDate")));
			order.put("statusId", "10");
			order.put("statusName", "新建");
			order.put("sourceType", "0");
			order.put("udf3", "");
			order = server.put("purchaseOrder", order, id, false);
			int n = 0;
			for (Object o : lines) {
				JSONObject line = (JSONObject) o;
				line.remove("isNewAdd");
				if (line.getString("partRecordId") == null && line.getJSONObject("goods") != null)
					line.put("partRecordId", line.getJSONObject("goods").getString("id"));
				JSONObject g = server.table("goods").get(line.getString("partRecordId"));
				if (g != null && line.getJSONObject("goods") != null)
					line.getJSONObject("goods").put("enableSn", g.getString("enableSn"));
				JSONObject ref = new JSONObject(true);
				ref.put("id", id);
				line.put("parentObj", ref);
				line.put("qtyReceive", 0);
				server.put("purchaseOrderPart", line, id + "-" + (++n), false);
			}
			return ErpServer.ok("保存成功", order);
		});
		// PurchaseInDetailActivity, POST scm/purchaseOrder/saveReceiveInfo: the order (remark, arriveDate) with
		// the lines received this time (purchaseOrderParts: id, thisReceiveQty, snList of scanned serial numbers).
		// Receives them (InboundDocs.receive) after storing the remark and arrive date; answers {"status","msg"}.
		server.rule("/eidpws/scm/purchaseOrder/saveReceiveInfo", r -> {
			JSONObject posted = JSON.parseObject(r.body, Feature.OrderedField);
			JSONObject order = posted == null ? null : server.table("purchaseOrder").get(posted.getString("id"));
			if (order == null)
				return ErpServer.error(404, "采购订单不存在: " + (posted == null ? null : posted.getString("id")));
			Map<String, java.math.BigDecimal> qty = new LinkedHashMap<>();
			Map<String, List<String>> sns = new HashMap<>();
			if (posted.getJSONArray("purchaseOrderParts") != null)
				for (Object o : posted.getJSONArray("purchaseOrderParts")) {
					JSONObject line = (JSONObject) o;
					if (line.getBigDecimal("thisReceiveQty") != null && line.getBigDecimal("thisReceiveQty").signum() > 0) {
						qty.put(line.getString("id"), line.getBigDecimal("thisReceiveQty"));
						sns.put(line.getString("id"), ib.sns(line));
					}
				}
			// A copy takes the remark and arrive date, so that a refused receipt leaves the stored order as it was.
			JSONObject copy = order.clone();
			copy.put("remark", posted.getString("remark"));
			if (posted.get("arriveDate") != null)
				copy.put("arriveDate", date(posted.get("arriveDate")));
			return ib.receive(copy, qty, sns);
		});
		// GET scm/purchaseOrder/{id}/in (PurchaseInDetailActivity, 全部收货): receives what is still due on every
		// line of the order; GET scm/purchaseOrder/{id}/cancelIn (撤销入库): takes back the order's receipts while none of
		// their inbound orders has been taken in (those become 40 已取消, the lines' qtyReceive 0, the order 20 已审核);
		// GET scm/purchaseOrder/{id}/delete (UpdatePurchaseOrderActivity): removes the order and its lines. All answer
		// {"status","msg"}. Other paths under scm/purchaseOrder/ are generic.
		server.rule("/eidpws/scm/purchaseOrder/", r -> {
			String[] p = r.path.substring("/eidpws/scm/purchaseOrder/".length()).split("/");
			if (p.length != 2 || !Arrays.asList("delete", "in", "cancelIn").contains(p[1]))
				return null;
			if ("delete".equals(p[1])) {
				JSONObject gone = server.table("purchaseOrder").remove(p[0]);
				if (gone == null)
					return ErpServer.error(404, "采购订单不存在: " + p[0]);
				server.table("purchaseOrderPart").values().removeIf(l -> l.getJSONObject("parentObj") != null
						&& p[0].equals(l.getJSONObject("parentObj").getString("id")));
				return ErpServer.ok("删除成功", gone);
			}
			JSONObject order = server.table("purchaseOrder").get(p[0]);
			if (order == null)
				return ErpServer.error(404, "采购订单不存在: " + p[0]);
			if ("in".equals(p[1])) {
				Map<String, java.math.BigDecimal> qty = new LinkedHashMap<>();
				for (JSONObject line : ib.purchaseLines(p[0])) {
					java.math.BigDecimal left = line.getBigDecimal("qtyPlan").subtract(line.getBigDecimal("qtyReceive") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyReceive"));
					if (left.signum() > 0)
						qty.put(line.getString("id"), left);
				}
				if (qty.isEmpty() && Arrays.asList("20", "45").contains(order.getString("statusId")))
					return ErpServer.error(400, "没有待收货的产品");
				return ib.receive(order, qty, new HashMap<>());
			}
			if (!Arrays.asList("45", "80").contains(order.getString("statusId")))
				return ErpServer.error(400, "采购订单还没有收货: " + p[0]);
			List<JSONObject> ins = new ArrayList<>();
			for (JSONObject in : server.table("inboundOrder").values())
				if ("PO".equals(in.getString("orderTypeId")) && p[0].equals(in.getString("fromOrderNo")) && !"40".equals(in.getString("statusId"))) {
					if (!"20".equals(in.getString("statusId")))
						return ErpServer.error(400, "入库单" + in.getString("id") + "已入库，不能撤销");
					ins.add(in);
				}
			for (JSONObject in : ins) {
				in.put("statusId", "40");
				in.put("statusName", "已取消");
				server.put("inboundOrder", in, in.getString("id"), false);
			}
			for (JSONObject line : ib.purchaseLines(p[0]))
				line.put("qtyReceive", 0);
			order.put("statusId", "20");
			order.put("statusName", "已审核");
			server.put("purchaseOrder", order, p[0], false);
			return ErpServer.ok("撤销成功", order);
		});
		// InboundOrderActivity, GET scm/inboundOrder/find?rows=&page=&query=&statusId=&orderDate_start=
		// &orderDate_end=&arriveDate_start=&arriveDate_end=&warehouseId=&vendorId=&orderTypeId=&printNum=&isAll=: the
		// stored inbound orders, newest first, filtered by those fields and paged; unless isAll=Y only those still to be
		// taken in (20 待入库, 30 部分入库).
		server.rule("/eidpws/scm/inboundOrder/find", r -> ib.find("inboundOrder", r,
				o -> "Y".equals(r.param("isAll")) || Arrays.asList("20", "30").contains(o.getString("statusId")),
				"query", "statusId", "orderDate_start", "orderDate_end", "arriveDate_start", "arriveDate_end", "warehouseId", "vendorId", "orderTypeId", "printNum"));
		// InboundDetailActivity, GET scm/inboundOrderPart/{orderId}/find: the order's lines, each with
		// parentObj = the order (its current status) and snList = the serial numbers held for it, left out where none are held
		// (the screen makes its own list of scanned serial numbers only for a line without one). SnViewActivity, GET
		// scm/inboundOrderPart/{lineId}/findSn?rows=&page=: the serial numbers taken in on that line (inboundOrderSn),
		// paged. ScanInboundOrderPartActivity, GET scm/inboundOrderPart/{lineId}/{sn}/deleteInboundSn: drops that serial
		// number from the line's held ones; answers {"status","msg"}.
		server.rule("/eidpws/scm/inboundOrderPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/inboundOrderPart/".length()).split("/");
			if (p.length == 2 && "find".equals(p[1])) {
				JSONObject order = server.table("inboundOrder").get(p[0]);
				JSONArray list = new JSONArray();
				for (JSONObject l : lines(server, "inboundOrderPart", p[0])) {
					JSONObject line = new JSONObject(true);
					line.putAll(l);
					// A copy each: the same object twice would go out as a "$ref".
					line.put("parentObj", order == null ? null : new JSONObject(new LinkedHashMap<>(order)));
					if (line.getJSONArray("snList") != null && line.getJSONArray("snList").isEmpty())
						line.remove("snList");
					list.add(line);
				}
				return list;
			}
			if (p.length == 2 && "findSn".equals(p[1])) {
				JSONArray list = new JSONArray();
				for (JSONObject s : server.table("inboundOrderSn").values())
					if (p[0].equals(s.getString("orderPartNo")))
						list.add(s);
				return ErpServer.page(list, r);
			}
			if (p.length == 3 && "deleteInboundSn".equals(p[2])) {
				JSONObject line = server.table("inboundOrderPart").get(p[0]);
				if (line == null)
					return ErpServer.error(404, "入库单明细不存在: " + p[0]);
				if (line.getJSONArray("snList") == null || !line.getJSONArray("snList").remove(p[1]))
					return ErpServer.error(404, "序列号不存在: " + p[1]);
				return ErpServer.ok("删除成功", line);
			}
			return null;
		});
		// InboundDetailActivity (暂存sn), POST scm/inboundOrder/saveInSns: the order's id with the lines whose
		// serial numbers are to be held (inboundOrderParts: id, inboundOrderSns); each such line's snList becomes them.
		server.rule("/eidpws/scm/inboundOrder/saveInSns", r -> {
			JSONObject posted = JSON.parseObject(r.body);
			JSONObject order = posted == null ? null : server.table("inboundOrder").get(posted.getString("id"));
			if (order == null)
				return ErpServer.error(404, "入库单不存在: " + (posted == null ? null : posted.getString("id")));
			JSONArray parts = posted.getJSONArray("inboundOrderParts");
			if (parts == null || parts.isEmpty())
				return ErpServer.error(400, "没有需要保存的序列号");
			for (Object o : parts) {
				JSONObject line = server.table("inboundOrderPart").get(((JSONObject) o).getString("id"));
				if (line == null || !order.getString("id").equals(line.getString("orderNo")))
					return ErpServer.error(404, "入库单明细不存在: " + ((JSONObject) o).getString("id"));
			}
			for (Object o : parts)
				server.table("inboundOrderPart").get(((JSONObject) o).getString("id")).put("snList", new JSONArray(new ArrayList<Object>(ib.sns((JSONObject) o))));
			return ErpServer.ok("序列号已暂存", null);
		});
		// InboundDetailActivity, POST scm/inboundOrder/{id}/{Y|N}/inWithAddress (body: inboundOrderParts with
		// the place, address/latitude/longitude) or .../{id}/{Y|N}/in (body: the lines): takes the goods in. Y (整单入库)
		// takes in what is still due on every line (a line with serial numbers needs that many, posted or held); N (部分入库)
		// takes in each posted line's thisReceiveQty (as many serial numbers as that on a serial-numbered line). Adds the
		// quantities to the lines' qtyReceive and to the warehouse's stock, stores the serial numbers in stock and in the
		// order's history, keeps the receipt record, sets the order to 50 已入库 when every line is full, else 30 部分入库 (takeIn);
		// answers {"status","msg"}.
		server.rule("/eidpws/scm/inboundOrder/", r -> {
			String[] p = r.path.substring("/eidpws/scm/inboundOrder/".length()).split("/");
			if (p.length != 3 || !Arrays.asList("in", "inWithAddress").contains(p[2]))
				return null;
			JSONObject order = server.table("inboundOrder").get(p[0]);
			if (order == null)
				return ErpServer.error(404, "入库单不存在: " + p[0]);
			if (!Arrays.asList("20", "30").contains(order.getString("statusId")))
				return ErpServer.error(400, "入库单不是待入库状态: " + p[0]);
			Object body = r.body.trim().isEmpty() ? null : JSON.parse(r.body);
			JSONArray posted = body instanceof JSONArray ? (JSONArray) body
					: body instanceof JSONObject && ((JSONObject) body).getJSONArray("inboundOrderParts") != null ? ((JSONObject) body).getJSONArray("inboundOrderParts") : new JSONArray();
			Map<String, JSONObject> byId = new HashMap<>();
			for (Object o : posted)
				byId.put(((JSONObject) o).getString("id"), (JSONObject) o);
			Map<String, java.math.BigDecimal> qty = new LinkedHashMap<>();
			Map<String, List<String>> sns = new HashMap<>();
			Set<String> all = new HashSet<>();
			for (JSONObject line : lines(server, "inboundOrderPart", p[0])) {
				JSONObject g = ib.goods(line, line.getString("partRecordId"));
				boolean sn = "Y".equals(line.getString("enableSn"));
				java.math.BigDecimal left = line.getBigDecimal("qtyPlan").subtract(line.getBigDecimal("qtyReceive") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyReceive"));
				JSONObject in = byId.get(line.getString("id"));
				List<String> s = in != null ? ib.sns(in) : new ArrayList<>();
				java.math.BigDecimal q;
				if ("Y".equals(p[1])) {
					if (left.signum() <= 0)
						continue;
					if (sn && s.isEmpty() && line.getJSONArray("snList") != null)
						s = line.getJSONArray("snList").toJavaList(String.class);
					if (sn && s.size() < left.intValue())
						return ErpServer.error(400, g.getString("partName") + "的序列号数量不足，不能整单入库");
					q = left;
				} else {
					if (in == null || in.getBigDecimal("thisReceiveQty") == null || in.getBigDecimal("thisReceiveQty").signum() <= 0)
						continue;
					q = in.getBigDecimal("thisReceiveQty");
					if (q.compareTo(left) > 0)
						return ErpServer.error(400, g.getString("partName") + "的入库数量超过待入库数量");
				}
				if (sn && s.size() != q.intValue())
					return ErpServer.error(400, g.getString("partName") + "的序列号数量与入库数量不一致");
				for (String one : s)
					if (!all.add(one) || server.first("stockPartSn", "sn", one) != null)
						return ErpServer.error(400, "序列号已在库存中: " + one);
				qty.put(line.getString("id"), q);
				sns.put(line.getString("id"), s);
			}
			if (qty.isEmpty())
				return ErpServer.error(400, "请填写本次入库数量");
			if (body instanceof JSONObject) {
				order.put("inAddress", ((JSONObject) body).getString("address"));
				order.put("inLatitude", ((JSONObject) body).get("latitude"));
				order.put("inLongitude", ((JSONObject) body).get("longitude"));
			}
			takeIn(server, order, qty, sns);
			return ErpServer.ok("入库成功", order);
		});
		// outbound orders (出库单), shipping records (出货历史) and receipt records (收货信息/入库清单).
		// An outbound order is stored in "outboundOrder" (ids CK0001..), its lines in "outboundOrderPart" (orderNo = the
		// order's id; partRecId, goods, enableSn, qtyPlan, qtyOut, snList = serial numbers held by saveOutSns). Statuses:
		// 20 待出库, 45 部分出库, 80 已出库. Shipping takes the quantities out of the warehouse's stock (stockPart qtyStock)
		// and the serial numbers out of stock (stockPartSn), and keeps a shipping record: "shipOrder" (ids FH0001..,
		// outboundOrderId = the order, statusId 80) with its lines in "shipOrderPart" (shipOrderId, outboundPartId,
		// qtyOut) and the serial numbers shipped in "outboundOrderSn" (orderNo, orderPartNo = the outbound line,
		// shipPartNo = the shipping line). A receipt record is stored in "receiveInfo", its lines in "receivePart"
		// (receiveInfoId = the record, qtyReceive, snList). Lists answer newest first, filtered by the query's fields
		// ("query" found in any value, x_start/x_end bounding the date field x, cut to the bound's length), paged by
		// rows/page.
		// OutboundOrderActivity, GET scm/outboundOrder/find?rows=&page=&query=&statusId=&orderDate_start=
		// &orderDate_end=&orderTypeId=&printNum=&arriveDate_start=&arriveDate_end=&isAll=&warehouseId=: the stored orders,
		// newest (orderDate) first; unless isAll=Y only those still to ship (20 待出库, 45 部分出库); arriveDate bounds
		// requireArriveDate.
		server.rule("/eidpws/scm/outboundOrder/find", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : server.table("outboundOrder").values()) {
				if (!"Y".equals(r.param("isAll")) && !Arrays.asList("20", "45").contains(o.getString("statusId")))
					continue;
				if (kept(o, r, Arrays.asList("statusId", "orderTypeId", "printNum", "warehouseId"), "orderDate", "arriveDate:requireArriveDate"))
					list.add(o);
			}
			list.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString("orderDate"))).reversed());
			return ErpServer.page(list, r);
		});
		// OutboundDetailActivity, GET scm/outboundOrderPart/{orderId}/find: the order's lines, each with parentObj
		// = the order (its current status and warehouse) and snList = the serial numbers held for it. SnViewActivity, GET
		// scm/outboundOrderPart/{lineId}/findSn?rows=&page=: the serial numbers shipped on that line (outboundOrderSn),
		// paged. ScanOutOrderPartActivity, GET scm/outboundOrderPart/{lineId}/{sn}/deleteOutboundSn: drops that serial
		// number from the line's held ones; answers {"status","msg"}.
		server.rule("/eidpws/scm/outboundOrderPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/outboundOrderPart/".length()).split("/");
			if (p.length == 2 && "find".equals(p[1])) {
				JSONObject order = server.table("outboundOrder").get(p[0]);
				if (order == null)
					return ErpServer.error(404, "出库单不存在: " + p[0]);
				JSONArray list = new JSONArray();
				for (JSONObject l : server.table("outboundOrderPart").values())
					if (p[0].equals(l.getString("orderNo"))) {
						JSONObject line = new JSONObject(true);
						line.putAll(l);
						line.put("parentObj", order);
						list.add(line);
					}
				return list;
			}
			if (p.length == 2 && "findSn".equals(p[1])) {
				List<Object> list = new ArrayList<>();
				for (JSONObject s : server.table("outboundOrderSn").values())
					if (p[0].equals(s.getString("orderPartNo")))
						list.add(s);
				return ErpServer.page(list, r);
			}
			if (p.length == 3 && "deleteOutboundSn".equals(p[2])) {
				JSONObject line = server.table("outboundOrderPart").get(p[0]);
				if (line == null)
					return ErpServer.error(404, "出库单明细不存在: " + p[0]);
				if (line.getJSONArray("snList") == null || !line.getJSONArray("snList").remove(p[1]))
					return ErpServer.error(404, "序列号不存在: " + p[1]);
				return ErpServer.ok("删除成功", line);
			}
			return null;
		});
		// OutboundDetailActivity (保存sn), POST scm/outboundOrder/saveOutSns: the order with all its lines
		// (outboundOrderParts: id, enableSn, snList); each serial-numbered line's snList is held on the stored line.
		// Answers {"status","msg"}.
		server.rule("/eidpws/scm/outboundOrder/saveOutSns", r -> {
			JSONObject posted = JSON.parseObject(r.body);
			JSONObject order = posted == null ? null : server.table("outboundOrder").get(posted.getString("id"));
			if (order == null)
				return ErpServer.error(404, "出库单不存在: " + (posted == null ? null : posted.getString("id")));
			if (!Arrays.asList("20", "45").contains(order.getString("statusId")))
				return ErpServer.error(400, "出库单不是待出库状态: " + order.getString("id"));
			JSONArray parts = posted.getJSONArray("outboundOrderParts");
			Map<String, List<String>> held = new LinkedHashMap<>();
			for (Object o : parts == null ? new JSONArray() : parts) {
				JSONObject part = (JSONObject) o;
				JSONObject line = server.table("outboundOrderPart").get(part.getString("id"));
				if (line == null || !order.getString("id").equals(line.getString("orderNo")))
					return ErpServer.error(404, "出库单明细不存在: " + part.getString("id"));
				if ("Y".equals(line.getString("enableSn")) && part.getJSONArray("snList") != null && !part.getJSONArray("snList").isEmpty())
					held.put(line.getString("id"), part.getJSONArray("snList").toJavaList(String.class));
			}
			if (held.isEmpty())
				return ErpServer.error(400, "没有需要保存的序列号");
			for (Map.Entry<String, List<String>> e : held.entrySet())
				server.table("outboundOrderPart").get(e.getKey()).put("snList", new JSONArray(new ArrayList<Object>(e.getValue())));
			return ErpServer.ok("序列号保存成功", null);
		});
		// OutboundDetailActivity, POST scm/outboundOrder/{id}/{Y|N}/out with the lines shipped this time (id,
		// thisOutQty, snList or outboundOrderSns): N (部分出库) ships each posted line's thisOutQty; Y (全部出库) ships each
		// posted line's thisOutQty and what is still due on every line not posted. A serial-numbered line ships as many
		// serial numbers (posted, else held) as its quantity, each in stock in the order's warehouse as that goods; the
		// warehouse's stock must cover each quantity. Adds the quantities to the lines' qtyOut, takes them off stockPart
		// qtyStock, takes the serial numbers out of stockPartSn, keeps the shipping record (shipOrder, shipOrderPart,
		// outboundOrderSn) and sets the order to 80 已出库 when every line is full, else 45 部分出库. Answers
		// {"status","msg"}. Other paths under scm/outboundOrder/ are generic.
		server.rule("/eidpws/scm/outboundOrder/", r -> {
			String[] p = r.path.substring("/eidpws/scm/outboundOrder/".length()).split("/");
			if (p.length != 3 || !"out".equals(p[2]) || !Arrays.asList("Y", "N").contains(p[1]))
				return null;
			JSONObject order = server.table("outboundOrder").get(p[0]);
			if (order == null)
				return ErpServer.error(404, "出库单不存在: " + p[0]);
			if (!Arrays.asList("20", "45").contains(order.getString("statusId")))
				return ErpServer.error(400, "出库单不是待出库状态: " + p[0]);
			Object body = r.body.trim().isEmpty() ? null : JSON.parse(r.body);
			Map<String, JSONObject> byId = new HashMap<>();
			if (body instanceof JSONArray)
				for (Object o : (JSONArray) body)
					byId.put(((JSONObject) o).getString("id"), (JSONObject) o);
			Map<String, java.math.BigDecimal> qty = new LinkedHashMap<>();
			Map<String, List<String>> sns = new HashMap<>();
			Map<String, java.math.BigDecimal> need = new HashMap<>();
			Set<String> all = new HashSet<>();
			for (JSONObject line : lines(server, "outboundOrderPart", p[0])) {
				String name = line.getJSONObject("goods") == null ? line.getString("partRecId") : line.getJSONObject("goods").getString("partName");
				java.math.BigDecimal out = line.getBigDecimal("qtyOut") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyOut");
				java.math.BigDecimal left = line.getBigDecimal("qtyPlan").subtract(out);
				JSONObject in = byId.get(line.getString("id"));
				java.math.BigDecimal q = in == null ? null : in.getBigDecimal("thisOutQty");
				if (q == null || q.signum() <= 0) {
					if (!"Y".equals(p[1]) || left.signum() <= 0)
						continue;
					q = left;
					in = null;
				}
				if (q.compareTo(left) > 0)
					return ErpServer.error(400, name + "的出库数量超过待出库数量");
				List<String> s = new ArrayList<>();
				if ("Y".equals(line.getString("enableSn"))) {
					if (in != null && in.getJSONArray("outboundOrderSns") != null)
						for (Object o : in.getJSONArray("outboundOrderSns"))
							if (o instanceof JSONObject && ((JSONObject) o).getString("sn") != null && !((JSONObject) o).getString("sn").isEmpty())
								s.add(((JSONObject) o).getString("sn"));
					if (s.isEmpty() && in != null && in.getJSONArray("snList") != null)
						s = in.getJSONArray("snList").toJavaList(String.class);
					if (s.isEmpty() && line.getJSONArray("snList") != null)
						s = line.getJSONArray("snList").toJavaList(String.class);
					if (s.size() != q.intValue())
						return ErpServer.error(400, name + "的序列号数量与出库数量不一致");
					for (String one : s) {
						JSONObject st = server.first("stockPartSn", "sn", one);
						if (!all.add(one) || st == null || !order.getString("warehouseId").equals(st.getString("warehouseId"))
								|| !line.getString("partRecId").equals(st.getString("partRecId")))
							return ErpServer.error(400, "序列号不在本仓库的" + name + "库存中: " + one);
					}
				}
				java.math.BigDecimal stock = java.math.BigDecimal.ZERO;
				for (JSONObject st : server.table("stockPart").values())
					if (order.getString("warehouseId").equals(st.getString("warehouseId")) && line.getString("partRecId").equals(st.getString("partRecId")))
						stock = stock.add(st.getBigDecimal("qtyStock"));
				if (need.merge(line.getString("partRecId"), q, java.math.BigDecimal::add).compareTo(stock) > 0)
					return ErpServer.error(400, name + "库存不足");
				qty.put(line.getString("id"), q);
				sns.put(line.getString("id"), s);
			}
			if (qty.isEmpty())
				return ErpServer.error(400, "请填写本次出库数量");
			ship(server, order, qty, sns);
			return ErpServer.ok("出库成功", order);
		});
		// ScanOutOrderPartActivity and OutboundDetailActivity, GET scm/stockPartSn/findStockSnBySn?sn=: that
		// serial number's stock record (stockPartSn) as ONE object, with its warehouse's and goods' names; an empty object
		// when it is not in stock (the screens then say so).
		server.rule("/eidpws/scm/stockPartSn/findStockSnBySn", r -> {
			JSONObject s = server.first("stockPartSn", "sn", r.param("sn"));
			JSONObject o = new JSONObject(true);
			if (s == null)
				return o;
			o.putAll(s);
			JSONObject w = server.table("warehouse").get(s.getString("warehouseId"));
			JSONObject g = server.table("goods").get(s.getString("partRecId"));
			if (w != null)
				o.put("warehouseName", w.getString("warehouseName"));
			if (g != null) {
				o.put("partName", g.getString("partName"));
				o.put("pnModel", g.getString("pnModel"));
				o.put("unitName", g.getString("unitName"));
				o.put("goodsTypeName", g.getString("goodsTypeName"));
			}
			return o;
		});
		// ShipOrderHistoryActivity, GET scm/shipOrder/find?rows=&page=&query=&statusId=&orderDate_start=
		// &orderDate_end=&orderTypeId=&warehouseId=: the shipping records, newest first, filtered by those fields
		// (orderDate is the shipping time, orderTypeId the outbound order's type) and paged.
		server.rule("/eidpws/scm/shipOrder/find", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : server.table("shipOrder").values()) {
				if (kept(o, r, Arrays.asList("statusId", "orderTypeId", "warehouseId"), "orderDate"))
					list.add(o);
			}
			list.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString("createTime"))).reversed());
			return ErpServer.page(list, r);
		});
		// ShipOrderHistoryDetailActivity, GET scm/shipOrderPart/{shipOrderId}/find: the record's lines.
		// SnViewActivity, GET scm/shipOrderPart/{lineId}/findSn?rows=&page=: the serial numbers shipped on that line, paged.
		server.rule("/eidpws/scm/shipOrderPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/shipOrderPart/".length()).split("/");
			if (p.length != 2 || !Arrays.asList("find", "findSn").contains(p[1]))
				return null;
			List<Object> list = new ArrayList<>();
			if ("find".equals(p[1])) {
				for (JSONObject l : server.table("shipOrderPart").values())
					if (p[0].equals(l.getString("shipOrderId")))
						list.add(l);
				return new JSONArray(list);
			}
			for (JSONObject s : server.table("outboundOrderSn").values())
				if (p[0].equals(s.getString("shipPartNo")))
					list.add(s);
			return ErpServer.page(list, r);
		});
		// ShipOrderHistoryDetailActivity (撤销出库), GET scm/shipOrder/{id}/cancelOut: takes the shipment back:
		// its quantities go back onto the warehouse's stock and off the outbound lines' qtyOut, its serial numbers back
		// into stock (stockPartSn); the outbound order becomes 20 待出库 when nothing is shipped any more, else 45
		// 部分出库; the record, its lines and its serial numbers are removed. Answers {"status","msg"}.
		server.rule("/eidpws/scm/shipOrder/", r -> {
			String[] p = r.path.substring("/eidpws/scm/shipOrder/".length()).split("/");
			if (p.length != 2 || !"cancelOut".equals(p[1]))
				return null;
			JSONObject ship = server.table("shipOrder").get(p[0]);
			if (ship == null)
				return ErpServer.error(404, "出库记录不存在: " + p[0]);
			JSONObject order = server.table("outboundOrder").get(ship.getString("outboundOrderId"));
			if (order == null)
				return ErpServer.error(404, "出库单不存在: " + ship.getString("outboundOrderId"));
			for (JSONObject part : new ArrayList<>(server.table("shipOrderPart").values())) {
				if (!p[0].equals(part.getString("shipOrderId")))
					continue;
				java.math.BigDecimal q = part.getBigDecimal("qtyOut");
				JSONObject line = server.table("outboundOrderPart").get(part.getString("outboundPartId"));
				if (line != null)
					line.put("qtyOut", line.getBigDecimal("qtyOut").subtract(q));
				JSONObject stock = StockRules.stockOf(server, ship.getString("warehouseId"), ship.getString("warehouseName"),
						part.getString("partRecId"), part.getJSONObject("goods"), part.getString("unitId"), part.getString("unitName"));
				stock.put("qtyStock", stock.getBigDecimal("qtyStock").add(q));
				server.put("stockPart", stock, null, false);
				for (JSONObject h : new ArrayList<>(server.table("outboundOrderSn").values()))
					if (part.getString("id").equals(h.getString("shipPartNo"))) {
						JSONObject s = new JSONObject(true);
						s.put("sn", h.getString("sn"));
						s.put("partRecId", h.getString("partRecId"));
						s.put("warehouseId", h.getString("warehouseId"));
						s.put("fromNo", p[0]);
						server.put("stockPartSn", s, null, false);
						server.table("outboundOrderSn").remove(h.getString("id"));
					}
				server.table("shipOrderPart").remove(part.getString("id"));
			}
			server.table("shipOrder").remove(p[0]);
			boolean none = true;
			for (JSONObject l : server.table("outboundOrderPart").values())
				if (order.getString("id").equals(l.getString("orderNo")) && l.getBigDecimal("qtyOut") != null && l.getBigDecimal("qtyOut").signum() > 0)
					none = false;
			order.put("statusId", none ? "20" : "45");
			order.put("statusName", none ? "待出库" : "部分出库");
			server.put("outboundOrder", order, order.getString("id"), false);
			return ErpServer.ok("撤销出库成功", order);
		});
		// ReceiveInfoInquiryActivity, GET scm/receiveInfo/find?rows=&page=&query=&receiveTime_start=
		// &receiveTime_end=&warehouseId=&vendorId=: the receipt records, newest (receiveTime) first, filtered by those
		// fields and paged.
		server.rule("/eidpws/scm/receiveInfo/find", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : server.table("receiveInfo").values()) {
				if (kept(o, r, Arrays.asList("warehouseId", "vendorId"), "receiveTime"))
					list.add(o);
			}
			list.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString("receiveTime"))).reversed());
			return ErpServer.page(list, r);
		});
		// ReceiveInfoDetailActivity, GET scm/receivePart/{receiveInfoId}/find: the record's lines (with snList).
		// SnViewActivity, GET scm/receivePart/{lineId}/findSn?rows=&page=: that line's serial numbers as {sn}, paged.
		server.rule("/eidpws/scm/receivePart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/receivePart/".length()).split("/");
			if (p.length != 2 || !Arrays.asList("find", "findSn").contains(p[1]))
				return null;
			List<Object> list = new ArrayList<>();
			if ("find".equals(p[1])) {
				for (JSONObject l : server.table("receivePart").values())
					if (p[0].equals(l.getString("receiveInfoId")))
						list.add(l);
				return new JSONArray(list);
			}
			JSONObject line = server.table("receivePart").get(p[0]);
			if (line == null)
				return ErpServer.error(404, "入库明细不存在: " + p[0]);
			for (Object sn : line.getJSONArray("snList") == null ? new JSONArray() : line.getJSONArray("snList")) {
				JSONObject s = new JSONObject(true);
				s.put("sn", sn);
				s.put("receivePartNo", p[0]);
				list.add(s);
			}
			return ErpServer.page(list, r);
		});
		// ReceiveInfoDetailActivity (撤销入库), GET scm/receiveInfo/{id}/cancelIn: takes the receipt back while
		// its goods are still in the warehouse: its quantities come off the warehouse's stock (stockPart qtyStock) and its
		// serial numbers out of stock (stockPartSn); the record and its lines are removed. Refused when the stock or a
		// serial number is no longer there. Answers {"status","msg"}.
		server.rule("/eidpws/scm/receiveInfo/", r -> {
			String[] p = r.path.substring("/eidpws/scm/receiveInfo/".length()).split("/");
			if (p.length != 2 || !"cancelIn".equals(p[1]))
				return null;
			JSONObject info = server.table("receiveInfo").get(p[0]);
			if (info == null)
				return ErpServer.error(404, "入库记录不存在: " + p[0]);
			List<JSONObject> lines = new ArrayList<>();
			for (JSONObject l : server.table("receivePart").values())
				if (p[0].equals(l.getString("receiveInfoId")))
					lines.add(l);
			Map<String, java.math.BigDecimal> need = new HashMap<>();
			for (JSONObject line : lines) {
				String name = line.getJSONObject("goods") == null ? line.getString("partRecId") : line.getJSONObject("goods").getString("partName");
				need.merge(line.getString("partRecId"), line.getBigDecimal("qtyReceive"), java.math.BigDecimal::add);
				java.math.BigDecimal stock = java.math.BigDecimal.ZERO;
				for (JSONObject st : server.table("stockPart").values())
					if (info.getString("warehouseId").equals(st.getString("warehouseId")) && line.getString("partRecId").equals(st.getString("partRecId")))
						stock = stock.add(st.getBigDecimal("qtyStock"));
				if (need.get(line.getString("partRecId")).compareTo(stock) > 0)
					return ErpServer.error(400, name + "库存不足，不能撤销入库");
				for (Object sn : line.getJSONArray("snList") == null ? new JSONArray() : line.getJSONArray("snList")) {
					JSONObject st = server.first("stockPartSn", "sn", String.valueOf(sn));
					if (st == null || !info.getString("warehouseId").equals(st.getString("warehouseId")))
						return ErpServer.error(400, "序列号已不在本仓库，不能撤销入库: " + sn);
				}
			}
			for (JSONObject line : lines) {
				java.math.BigDecimal q = line.getBigDecimal("qtyReceive");
				for (JSONObject st : server.table("stockPart").values())
					if (info.getString("warehouseId").equals(st.getString("warehouseId")) && line.getString("partRecId").equals(st.getString("partRecId"))) {
						java.math.BigDecimal take = st.getBigDecimal("qtyStock").min(q);
						st.put("qtyStock", st.getBigDecimal("qtyStock").subtract(take));
						server.put("stockPart", st, st.getString("id"), false);
						q = q.subtract(take);
					}
				for (Object sn : line.getJSONArray("snList") == null ? new JSONArray() : line.getJSONArray("snList"))
					server.table("stockPartSn").values().removeIf(st -> String.valueOf(sn).equals(st.getString("sn")));
				server.table("receivePart").remove(line.getString("id"));
			}
			server.table("receiveInfo").remove(p[0]);
			return ErpServer.ok("撤销入库成功", info);
		});
		// serial number trace (序列号追溯) and serial numbers built for labels (序列号打印). The trace is read from
		// the stored records of serial numbers: taken in ("inboundOrderSn": orderNo, inTime, partRecId), shipped
		// ("outboundOrderSn": orderNo, outTime, partRecId) and in stock ("stockPartSn": fromNo, partRecId).
		class SerialTrace {
			/** One trace entry, with the goods {id, partName, pnModel} of the stored goods; empty texts where none. */
			JSONObject entry(String partRecId, String type, String time, String fromNo, String emp, String customer) {
				JSONObject g = partRecId == null ? null : server.table("goods").get(partRecId);
				JSONObject goods = new JSONObject(true);
				goods.put("id", partRecId);
				goods.put("partName", g == null ? "" : g.getString("partName"));
				goods.put("pnModel", g == null ? "" : g.getString("pnModel"));
				JSONObject o = new JSONObject(true);
				o.put("goods", goods);
				o.put("tradeTypeName", type);
				o.put("tradeTime", time);
				o.put("fromNo", fromNo);
				o.put("empName", emp == null ? "" : emp);
				o.put("customerName", customer == null ? "" : customer);
				return o;
			}

			/** Whether a stored record already names that serial number. */
			boolean known(String sn) {
				for (String t : Arrays.asList("stockPartSn", "inboundOrderSn", "outboundOrderSn", "serialBuild"))
					if (server.first(t, "sn", sn) != null)
						return true;
				return false;
			}
		}
		SerialTrace st = new SerialTrace();
		// SnTracingLogActivity, GET scm/stockTracingLog/{sn}/findBySn: that serial number's trace, oldest first, an
		// entry per movement: each taking in (inboundOrderSn: the inbound order's orderType, inTime, the order as fromNo, the
		// receipt record's receiveEmpName (receiveInfo whose relNo is the order) as empName), each shipment
		// (outboundOrderSn: the outbound order's orderType, outTime, the order, its buyerName as customerName), and its stock
		// record (stockPartSn) where no entry names its fromNo yet. An unknown serial number answers [].
		// PrintSerialNumberActivity, GET scm/stockTracingLog/{count}/buildSns: count new serial numbers, "SN" + yyMMdd + 4
		// digits, none named by a stored record or built before; each is kept in "serialBuild" {sn, buildTime}. A count
		// that is no whole number from 1 to 500 is refused. Other paths under scm/stockTracingLog/ are generic.
		server.rule("/eidpws/scm/stockTracingLog/", r -> {
			String[] p = r.path.substring("/eidpws/scm/stockTracingLog/".length()).split("/", -1);
			if (p.length != 2 || !Arrays.asList("findBySn", "buildSns").contains(p[1]))
				return null;
			if ("findBySn".equals(p[1])) {
				List<JSONObject> list = new ArrayList<>();
				Set<String> from = new HashSet<>();
				for (JSONObject s : server.table("inboundOrderSn").values())
					if (p[0].equals(s.getString("sn"))) {
						JSONObject in = server.table("inboundOrder").get(s.getString("orderNo"));
						JSONObject rec = server.first("receiveInfo", "relNo", s.getString("orderNo"));
						list.add(st.entry(s.getString("partRecId"), in == null ? "入库" : in.getString("orderType"), s.getString("inTime"),
								s.getString("orderNo"), rec == null ? null : rec.getString("receiveEmpName"), null));
						from.add(s.getString("orderNo"));
					}
				for (JSONObject s : server.table("outboundOrderSn").values())
					if (p[0].equals(s.getString("sn"))) {
						JSONObject out = server.table("outboundOrder").get(s.getString("orderNo"));
						list.add(st.entry(s.getString("partRecId"), out == null ? "出库" : out.getString("orderType"), s.getString("outTime"),
								s.getString("orderNo"), null, out == null ? null : out.getString("buyerName")));
						from.add(s.getString("orderNo"));
					}
				for (JSONObject s : server.table("stockPartSn").values())
					if (p[0].equals(s.getString("sn")) && !from.contains(s.getString("fromNo"))) {
						JSONObject in = s.getString("fromNo") == null ? null : server.table("inboundOrder").get(s.getString("fromNo"));
						list.add(st.entry(s.getString("partRecId"), in == null ? "入库" : in.getString("orderType"),
								in == null ? null : in.getString("inTime"), s.getString("fromNo"), null, null));
					}
				list.sort(Comparator.comparing((JSONObject o) -> o.getString("tradeTime") == null ? "" : o.getString("tradeTime")));
				return new JSONArray(new ArrayList<Object>(list));
			}
			int count = p[0].matches("\\d{1,4}") ? Integer.parseInt(p[0]) : 0;
			if (count < 1 || count > 500)
				return ErpServer.error(400, "生成数量须为1到500的整数");
			Date now = new Date();
			String day = new java.text.SimpleDateFormat("yyMMdd").format(now);
			List<String> sns = new ArrayList<>();
			for (int seq = 1; seq <= 9999 && sns.size() < count; seq++) {
				String sn = String.format("SN%s%04d", day, seq);
				if (!st.known(sn))
					sns.add(sn);
			}
			if (sns.size() < count)
				return ErpServer.error(400, "今天可生成的序列号不足" + count + "个");
			String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			for (String sn : sns) {
				JSONObject b = new JSONObject(true);
				b.put("sn", sn);
				b.put("buildTime", time);
				server.put("serialBuild", b, null, false);
			}
			return new JSONArray(new ArrayList<Object>(sns));
		});
	}

	/**
	 * Stores a new order of the warehouse that head names, in "inboundOrder" (RK0001.., 20 待入库) or "outboundOrder" (CK0001..,
	 * 20 待出库): head's fields with now as orderDate, and a line for each line of the source document ("<id>-<n>", orderNo =
	 * the order, fromDetailNo = the source line) with its goods as stored, enableSn, unit and qtyPlan, none taken in or out yet.
	 * Answers the stored order.
	 */
	static JSONObject order(ErpServer server, boolean in, JSONObject head, List<JSONObject> from) {
		String table = in ? "inboundOrder" : "outboundOrder", id = server.nextId(table, in ? "RK" : "CK");
		head.put("orderDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		head.put("printNum", 0);
		head.put("statusId", "20");
		head.put("statusName", in ? "待入库" : "待出库");
		server.put(table, head, id, false);
		int n = 0;
		for (JSONObject l : from) {
			String part = l.getString(l.containsKey("partRecordId") ? "partRecordId" : "partRecId");
			JSONObject g = server.table("goods").containsKey(part) ? new JSONObject(new LinkedHashMap<>(server.table("goods").get(part))) : l.getJSONObject("goods");
			JSONObject line = new JSONObject(true);
			line.put("orderNo", id);
			line.put("fromDetailNo", l.getString("id"));
			line.put(in ? "partRecordId" : "partRecId", part);
			line.put("goods", g);
			line.put("enableSn", g == null || g.getString("enableSn") == null ? "N" : g.getString("enableSn"));
			line.put("unitId", l.getString("unitId"));
			line.put("unitName", l.getString("unitName"));
			line.put("qtyPlan", l.getBigDecimal("qtyPlan"));
			line.put(in ? "qtyReceive" : "qtyOut", 0);
			line.put("snList", new JSONArray());
			server.put(table + "Part", line, id + "-" + (++n), false);
		}
		return head;
	}

	/**
	 * Ships quantities of an outbound order's lines (line id -> quantity, with the serial numbers shipped on each): adds them to the
	 * lines' qtyOut, takes them off the warehouse's stock (stockPart qtyStock) and the serial numbers out of stock (stockPartSn),
	 * keeps the shipping record (shipOrder FH0001.., shipOrderPart, outboundOrderSn) and sets the order to 80 已出库 when every
	 * line is full, else 45 部分出库.
	 */
	static void ship(ErpServer server, JSONObject order, Map<String, java.math.BigDecimal> qty, Map<String, List<String>> sns) {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String id = order.getString("id"), shipId = server.nextId("shipOrder", "FH");
		JSONObject ship = new JSONObject(true);
		ship.put("relNo", shipId);
		ship.put("outboundOrderId", id);
		ship.put("orderTypeId", order.getString("orderTypeId"));
		ship.put("startOrderTypeName", order.getString("orderType"));
		ship.put("startOrderNo", order.getString("fromOrderNo"));
		ship.put("warehouseId", order.getString("warehouseId"));
		ship.put("warehouseName", order.getString("warehouseName"));
		ship.put("buyerName", order.getString("buyerName"));
		ship.put("lineName", order.getString("lineName"));
		ship.put("receiverName", order.getString("receiverName"));
		ship.put("receiverPhone", order.getString("receiverPhone"));
		ship.put("receiverAddress", order.getString("receiverAddress"));
		ship.put("remark", order.getString("remark"));
		ship.put("statusId", "80");
		ship.put("statusName", "已出库");
		ship.put("orderDate", now);
		ship.put("createTime", now);
		server.put("shipOrder", ship, shipId, false);
		int n = 0;
		boolean full = true;
		for (JSONObject line : lines(server, "outboundOrderPart", id)) {
			java.math.BigDecimal q = qty.get(line.getString("id"));
			java.math.BigDecimal out = line.getBigDecimal("qtyOut") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyOut");
			if (q != null) {
				out = out.add(q);
				line.put("qtyOut", out);
				line.put("snList", new JSONArray());
				for (JSONObject st : server.table("stockPart").values())
					if (order.getString("warehouseId").equals(st.getString("warehouseId")) && line.getString("partRecId").equals(st.getString("partRecId"))) {
						java.math.BigDecimal take = st.getBigDecimal("qtyStock").min(q);
						st.put("qtyStock", st.getBigDecimal("qtyStock").subtract(take));
						server.put("stockPart", st, st.getString("id"), false);
						q = q.subtract(take);
					}
				String partId = shipId + "-" + (++n);
				JSONObject part = new JSONObject(true);
				part.put("shipOrderId", shipId);
				part.put("outboundPartId", line.getString("id"));
				part.put("partRecId", line.getString("partRecId"));
				part.put("goods", line.getJSONObject("goods"));
				part.put("unitName", line.getString("unitName"));
				part.put("qtyOut", qty.get(line.getString("id")));
				part.put("remark", line.getString("remark"));
				server.put("shipOrderPart", part, partId, false);
				for (String one : sns.getOrDefault(line.getString("id"), new ArrayList<>())) {
					server.table("stockPartSn").values().removeIf(st -> one.equals(st.getString("sn")));
					JSONObject h = new JSONObject(true);
					h.put("sn", one);
					h.put("orderNo", id);
					h.put("orderPartNo", line.getString("id"));
					h.put("shipPartNo", partId);
					h.put("partRecId", line.getString("partRecId"));
					h.put("warehouseId", order.getString("warehouseId"));
					h.put("outTime", now);
					server.put("outboundOrderSn", h, null, false);
				}
			}
			if (out.compareTo(line.getBigDecimal("qtyPlan")) < 0)
				full = false;
		}
		order.put("statusId", full ? "80" : "45");
		order.put("statusName", full ? "已出库" : "部分出库");
		server.put("outboundOrder", order, id, false);
	}

	/**
	 * Takes quantities of an inbound order's lines in (line id -> quantity, with the serial numbers taken in on each): adds them to
	 * the lines' qtyReceive and to the warehouse's stock (stockPart qtyStock, a new stockPart where it has none of that goods),
	 * stores each serial number in stock (stockPartSn, fromNo = the order) and in the order's history ("inboundOrderSn",
	 * orderPartNo = the line), keeps the receipt record (receiveInfo RI0001.., relNo = the order, receiveEmpName = the user of the
	 * session, with its lines and their serial numbers in receivePart) and sets the order to 50 已入库 when every line is full,
	 * else 30 部分入库.
	 */
	static void takeIn(ErpServer server, JSONObject order, Map<String, java.math.BigDecimal> qty, Map<String, List<String>> sns) {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), id = order.getString("id");
		JSONObject session = server.table("session").get("current");
		JSONObject emp = session == null ? null : server.first("user", "empId", session.getString("empId"));
		JSONObject info = new JSONObject(true);
		String infoId = server.nextId("receiveInfo", "RI");
		info.put("relNo", id);
		info.put("startOrderTypeName", order.getString("orderType"));
		info.put("startOrderNo", order.getString("fromOrderNo"));
		for (String f : Arrays.asList("warehouseId", "warehouseName", "vendorId", "vendorName", "receiverName", "receiverPhone", "receiverAddress", "remark"))
			info.put(f, order.getString(f));
		info.put("receiveEmpName", emp == null ? "" : emp.getString("empName"));
		info.put("receiveTime", now);
		server.put("receiveInfo", info, infoId, false);
		int n = 0;
		boolean full = true;
		for (JSONObject line : lines(server, "inboundOrderPart", id)) {
			java.math.BigDecimal q = qty.get(line.getString("id"));
			java.math.BigDecimal received = line.getBigDecimal("qtyReceive") == null ? java.math.BigDecimal.ZERO : line.getBigDecimal("qtyReceive");
			if (q != null) {
				received = received.add(q);
				line.put("qtyReceive", received);
				line.put("snList", new JSONArray());
				JSONObject stock = StockRules.stockOf(server, order.getString("warehouseId"), order.getString("warehouseName"),
						line.getString("partRecordId"), line.getJSONObject("goods"), line.getString("unitId"), line.getString("unitName"));
				stock.put("qtyStock", stock.getBigDecimal("qtyStock").add(q));
				server.put("stockPart", stock, stock.getString("id"), false);
				JSONObject part = new JSONObject(true);
				part.put("receiveInfoId", infoId);
				part.put("partRecId", line.getString("partRecordId"));
				part.put("goods", line.getJSONObject("goods"));
				part.put("qtyReceive", q);
				part.put("remark", "");
				part.put("snList", new JSONArray(new ArrayList<Object>(sns.getOrDefault(line.getString("id"), new ArrayList<>()))));
				server.put("receivePart", part, infoId + "-" + (++n), false);
				for (String one : sns.getOrDefault(line.getString("id"), new ArrayList<>())) {
					JSONObject s = new JSONObject(true);
					s.put("sn", one);
					s.put("partRecId", line.getString("partRecordId"));
					s.put("warehouseId", order.getString("warehouseId"));
					s.put("fromNo", id);
					server.put("stockPartSn", s, null, false);
					JSONObject h = new JSONObject(true);
					h.put("sn", one);
					h.put("orderNo", id);
					h.put("orderPartNo", line.getString("id"));
					h.put("partRecId", line.getString("partRecordId"));
					h.put("warehouseId", order.getString("warehouseId"));
					h.put("inTime", now);
					server.put("inboundOrderSn", h, null, false);
				}
			}
			if (received.compareTo(line.getBigDecimal("qtyPlan")) < 0)
				full = false;
		}
		order.put("statusId", full ? "50" : "30");
		order.put("statusName", full ? "已入库" : "部分入库");
		order.put("inTime", now);
		server.put("inboundOrder", order, id, false);
	}

	/** The stored lines (of that table) whose orderNo is the order's id. */
	static List<JSONObject> lines(ErpServer server, String table, String orderNo) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : server.table(table).values())
			if (orderNo.equals(l.getString("orderNo")))
				list.add(l);
		return list;
	}

	/** A date posted as milliseconds becomes "yyyy-MM-dd"; text stays as it is. */
	static Object date(Object v) {
		return v instanceof Number ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) v).longValue())) : v;
	}

	/**
	 * Whether the record passes the query's filters: "query" matches any of its values, each of the fields equals the
	 * parameter of that name, and each bound x (or "x:field") has x_start/x_end bound that date field, the stored
	 * value cut to the bound's length (so "2024-05-31 10:00" is within x_end=2024-05-31).
	 */
	private static boolean kept(JSONObject o, ErpServer.Req r, List<String> fields, String... bounds) {
		String q = r.param("query");
		if (q != null && o.values().stream().noneMatch(x -> x != null && String.valueOf(x).contains(q)))
			return false;
		for (String f : fields)
			if (r.param(f) != null && !r.param(f).equals(o.getString(f)))
				return false;
		for (String b : bounds) {
			String s = o.getString(b.substring(b.indexOf(':') + 1));
			for (String end : Arrays.asList("_start", "_end")) {
				String v = r.param(b.split(":")[0] + end);
				int c = s == null || v == null ? 0 : (s.length() > v.length() ? s.substring(0, v.length()) : s).compareTo(v);
				if (v != null && (s == null || ("_start".equals(end) ? c < 0 : c > 0)))
					return false;
			}
		}
		return true;
	}
}
