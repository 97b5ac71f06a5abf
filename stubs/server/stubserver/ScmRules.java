/*
 * Part of the ERP server stand-in: the rules of the supply-chain (orders, lines, stock, goods packs, stocktaking, service orders) screens that the generic rules of ErpServer
 * do not answer in the form the client reads. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.*;

final class ScmRules {
	private ScmRules() {
	}

	static void register(ErpServer server) {
		// UpdatePurchaseOrderActivity, POST scm/purchaseOrder/update: the posted order with its lines
		// (purchaseOrderParts). The header (without the lines) is merged into the stored purchaseOrder; each
		// posted line is stored in purchaseOrderPart under a parentObj cut to the order's id (merged into the
		// stored one when it has an id, a new id otherwise); stored lines of the order that were not posted
		// are removed. Answers the stored order itself with its lines, which the screen reads as a
		// PurchaseOrder (the generic {"status","data"} would give it an empty order).
		server.rule("/eidpws/scm/purchaseOrder/update", r -> {
			JSONObject order = JSON.parseObject(r.body, Feature.OrderedField);
			if (order == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			String id = order.getString("id");
			if (id == null || !server.table("purchaseOrder").containsKey(id))
				return ErpServer.error(404, "采购订单不存在: " + id);
			JSONArray posted = order.getJSONArray("purchaseOrderParts");
			if (posted == null || posted.isEmpty())
				return ErpServer.error(400, "请选择产品");
			order.remove("purchaseOrderParts");
			// dates as the create rule stores them ("yyyy-MM-dd"), not the milliseconds the client posts
			order.computeIfPresent("orderDate", (k, v) -> InOutRules.date(v));
			order.computeIfPresent("arriveDate", (k, v) -> InOutRules.date(v));
			order = server.put("purchaseOrder", order, id, true);
			Set<String> kept = new HashSet<>();
			JSONArray lines = new JSONArray();
			for (Object o : posted) {
				JSONObject line = (JSONObject) o;
				JSONObject ref = new JSONObject(true);
				ref.put("id", id);
				line.remove("isNewAdd");
				line.put("parentObj", ref);
				line = server.put("purchaseOrderPart", line, null, true);
				kept.add(line.getString("id"));
				lines.add(line);
			}
			server.table("purchaseOrderPart").values().removeIf(l -> l.getJSONObject("parentObj") != null
					&& id.equals(l.getJSONObject("parentObj").getString("id")) && !kept.contains(l.getString("id")));
			JSONObject answer = new JSONObject(true);
			answer.putAll(order);
			answer.put("purchaseOrderParts", lines);
			return answer;
		});
		// PurchaseOrderDetailActivity (and so UpdatePurchaseOrderActivity's lines), GET
		// scm/purchaseOrderPart/{orderId}/find: the stored lines whose parentObj.id is that order, as an array.
		// Other paths under it (e.g. {lineId}/delete, which UpdatePurchaseOrderActivity calls) are generic.
		server.rule("/eidpws/scm/purchaseOrderPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/purchaseOrderPart/".length()).split("/");
			if (p.length != 2 || !"find".equals(p[1]))
				return null;
			JSONArray list = new JSONArray();
			for (JSONObject l : server.table("purchaseOrderPart").values())
				if (l.getJSONObject("parentObj") != null && p[0].equals(l.getJSONObject("parentObj").getString("id")))
					list.add(l);
			return list;
		});
		// AddPurchaseOrderPartListActivity (and the other scan-to-add screens), GET
		// /eidpws/findGoodsByBarcode?barcode=: the stored goods with that barcode as ONE object (read as a
		// GoodsUnitModel), or an empty answer when there is none (the screens then say the product is not
		// found). Only two path segments, so the generic rules cannot answer it.
		server.rule("/eidpws/findGoodsByBarcode", r -> {
			JSONObject g = server.first("goods", "barcode", r.param("barcode"));
			return g == null ? "" : g;
		});
		// transfers between warehouses (调拨). An order is stored in "transferOrder" without its lines;
		// each line is stored in "transferOrderPart" with orderNo = the order's id. Statuses: 10 新建, 12 已驳回,
		// 15 审核中, 20 已审核, 30 已发出, 80 已接收. Each status change adds a "log" record (billTypeId "DB", the
		// prefix of the order ids, as OrderTimelineActivity asks for it); audit and reject add an approval step
		// (approveFlowDetail, billNo = the order's id).
		// transfer/order/find?page=&rows=&query= (TransferListActivity, plain and audit entries): the stored
		// orders, newest first, where any field holds the query, paged.
		server.rule("/eidpws/scm/transfer/order/find", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject o : server.table("transferOrder").values())
				if (r.param("query") == null || o.values().stream().anyMatch(v -> v != null && String.valueOf(v).contains(r.param("query"))))
					list.add(0, o);
			return ErpServer.page(list, r);
		});
		// transfer/inform/find?page=&rows=&query= (TransferListActivity, confirm entry): the orders waiting to be
		// sent out (20 已审核) or received (30 已发出), newest first, where any field holds the query, paged.
		server.rule("/eidpws/scm/transfer/inform/find", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject o : server.table("transferOrder").values())
				if (Arrays.asList("20", "30").contains(o.getString("statusId"))
						&& (r.param("query") == null || o.values().stream().anyMatch(v -> v != null && String.valueOf(v).contains(r.param("query")))))
					list.add(0, o);
			return ErpServer.page(list, r);
		});
		// transfer/order/...: POST transfer/order/create (TransferActivity, CopyTransferActivity) and transfer/order/update
		// (UpdateTransferActivity): the posted TransferOrder with its transferOrderParts. Both warehouses are
		// required and must differ, and at least one line. Create gives the order a new id "DB0001".., today as
		// orderDate, status 10 新建 and the requestEmp as its creator, and answers {"status","msg","data"}; update
		// merges the header (not its status) into the stored order while it is not audited (status below 20)
		// and answers the stored order itself, with its lines, as UpdateTransferActivity reads it
		// (getSingleBean). The posted lines become the order's lines: a line with an id of that order keeps it,
		// a new one gets one, stored lines no longer posted are removed.
		// GET transfer/order/... (TransferDetailActivity, UpdateTransferActivity, ApprovalListActivity):
		// view/{id}: the stored order; {id}/find: its lines, in stored order; {id}/delete: the order and its
		// lines are removed while it is not audited. {id}/audit: an order in 10, 12 or 15 becomes 20 已审核;
		// {id}/reject?rejectReason=: an order in 10 or 15 becomes 12 已驳回 with that rejectReason (required);
		// {id}/cancelAudit: an order in 20 goes back to 10 新建. These answer {"status","msg","data"}.
		server.rule("/eidpws/scm/transfer/order/", r -> {
			String[] p = r.path.substring("/eidpws/scm/transfer/order/".length()).split("/");
			if (p.length == 1 && ("create".equals(p[0]) || "update".equals(p[0]))) {
				boolean update = "update".equals(p[0]);
				JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
				if (body == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				JSONArray lines = body.getJSONArray("transferOrderParts");
				body.remove("transferOrderParts");
				if (body.getString("outWarehouseId") == null)
					return ErpServer.error(400, "请选择调出仓库");
				if (body.getString("inWarehouseId") == null)
					return ErpServer.error(400, "请选择调入仓库");
				if (body.getString("outWarehouseId").equals(body.getString("inWarehouseId")))
					return ErpServer.error(400, "调出仓库和调入仓库不能相同");
				if (lines == null || lines.isEmpty())
					return ErpServer.error(400, "请选择产品");
				String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String id = body.getString("id");
				if (update) {
					JSONObject old = id == null ? null : server.table("transferOrder").get(id);
					if (old == null)
						return ErpServer.error(404, "调拨单不存在: " + id);
					if (old.getIntValue("statusId") >= 20)
						return ErpServer.error(400, "调拨单已审核，不能修改");
					body.remove("statusId");
					body.remove("statusName");
				} else {
					int n = server.table("transferOrder").size();
					do
						id = String.format("DB%04d", ++n);
					while (server.table("transferOrder").containsKey(id));
					body.put("orderDate", now.substring(0, 10));
					body.put("statusId", "10");
					body.put("statusName", "新建");
					body.put("createEmp", body.getString("requestEmp"));
					body.put("createEmpName", body.getString("requestEmpName"));
				}
				JSONObject head = server.put("transferOrder", body, id, update);
				String orderNo = head.getString("id");
				Set<String> kept = new HashSet<>();
				JSONArray saved = new JSONArray();
				for (Object o : lines) {
					JSONObject line = (JSONObject) o;
					line.remove("isNewAdd");
					JSONObject stored = line.getString("id") == null ? null : server.table("transferOrderPart").get(line.getString("id"));
					if (stored == null || !orderNo.equals(stored.getString("orderNo")))
						line.remove("id");
					line.put("orderNo", orderNo);
					line = server.put("transferOrderPart", line, null, false);
					kept.add(line.getString("id"));
					saved.add(line);
				}
				server.table("transferOrderPart").values().removeIf(l -> orderNo.equals(l.getString("orderNo")) && !kept.contains(l.getString("id")));
				JSONObject log = new JSONObject(true);
				log.put("billTypeId", "DB");
				log.put("billType", "调拨单");
				log.put("billNo", orderNo);
				log.put("statusId", head.getString("statusId"));
				log.put("statusName", head.getString("statusName"));
				log.put("opDesc", update ? "修改调拨单" : "新建调拨单");
				log.put("modifyEmp", body.getString("requestEmp"));
				log.put("modifyEmpName", body.getString("requestEmpName"));
				log.put("modifyTime", now);
				server.put("log", log, null, false);
				JSONObject answer = new JSONObject(true);
				answer.putAll(head);
				answer.put("transferOrderParts", saved);
				return update ? answer : ErpServer.ok("保存成功", answer);
			}
			if (p.length != 2)
				return null;
			String id = "view".equals(p[0]) ? p[1] : p[0];
			JSONObject order = server.table("transferOrder").get(id);
			if (order == null)
				return ErpServer.error(404, "调拨单不存在: " + id);
			if ("view".equals(p[0]))
				return order;
			if ("find".equals(p[1])) {
				JSONArray list = new JSONArray();
				for (JSONObject l : server.table("transferOrderPart").values())
					if (id.equals(l.getString("orderNo")))
						list.add(l);
				return list;
			}
			String status = order.getString("statusId");
			if ("delete".equals(p[1])) {
				if (order.getIntValue("statusId") >= 20)
					return ErpServer.error(400, "调拨单已审核，不能删除");
				server.table("transferOrder").remove(id);
				server.table("transferOrderPart").values().removeIf(l -> id.equals(l.getString("orderNo")));
				return ErpServer.ok("删除成功", order);
			}
			String to, name, msg;
			if ("audit".equals(p[1])) {
				if (!Arrays.asList("10", "12", "15").contains(status))
					return ErpServer.error(400, "调拨单当前状态不能审核: " + order.getString("statusName"));
				to = "20";
				name = "已审核";
				msg = "审核成功";
			} else if ("reject".equals(p[1])) {
				if (!Arrays.asList("10", "15").contains(status))
					return ErpServer.error(400, "调拨单当前状态不能驳回: " + order.getString("statusName"));
				if (r.param("rejectReason") == null)
					return ErpServer.error(400, "请填写驳回原因");
				to = "12";
				name = "已驳回";
				msg = "驳回成功";
				order.put("rejectReason", r.param("rejectReason"));
			} else if ("cancelAudit".equals(p[1])) {
				if (!"20".equals(status))
					return ErpServer.error(400, "调拨单当前状态不能撤审: " + order.getString("statusName"));
				to = "10";
				name = "新建";
				msg = "撤审成功";
			} else
				return null;
			order.put("statusId", to);
			order.put("statusName", name);
			server.put("transferOrder", order, null, false);
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			if (!"cancelAudit".equals(p[1])) {
				JSONObject step = new JSONObject(true);
				step.put("billNo", id);
				step.put("levelName", "audit".equals(p[1]) ? "审核" : "驳回");
				step.put("isApproved", "audit".equals(p[1]) ? "1" : "0");
				step.put("finishTime", now);
				step.put("remark", "audit".equals(p[1]) ? "同意" : r.param("rejectReason"));
				server.put("approveFlowDetail", step, null, false);
			}
			JSONObject log = new JSONObject(true);
			log.put("billTypeId", "DB");
			log.put("billType", "调拨单");
			log.put("billNo", id);
			log.put("statusId", to);
			log.put("statusName", name);
			log.put("opDesc", msg);
			log.put("modifyTime", now);
			server.put("log", log, null, false);
			return ErpServer.ok(msg, order);
		});
		// transfer/inform/{id}/out (TransferDetailActivity, confirm entry): an audited order (20) is sent out,
		// 30 已发出: an outbound order of type TO (调拨出库, fromOrderNo = the transfer) of the out-warehouse is made of its
		// lines and shipped at once (InOutRules.ship: the out-warehouse's stock falls and a shipping record is kept), refused
		// where the out-warehouse has too little of a goods; transfer/inform/{id}/in: a sent order (30) is received, 80
		// 已接收: an inbound order of type TO (调拨入库) of the in-warehouse is made of its lines and taken in at once
		// (InOutRules.takeIn: the in-warehouse's stock grows and a receipt record is kept). Serial numbers do not move (the
		// screens scan none). Answers {"status","msg","data"}.
		server.rule("/eidpws/scm/transfer/inform/", r -> {
			String[] p = r.path.substring("/eidpws/scm/transfer/inform/".length()).split("/");
			if (p.length != 2 || !Arrays.asList("out", "in").contains(p[1]))
				return null;
			JSONObject order = server.table("transferOrder").get(p[0]);
			if (order == null)
				return ErpServer.error(404, "调拨单不存在: " + p[0]);
			boolean out = "out".equals(p[1]);
			if (!(out ? "20" : "30").equals(order.getString("statusId")))
				return ErpServer.error(400, (out ? "调拨单未审核，不能发出: " : "调拨单未发出，不能接收: ") + order.getString("statusName"));
			List<JSONObject> lines = InOutRules.lines(server, "transferOrderPart", p[0]);
			String wh = order.getString(out ? "outWarehouseId" : "inWarehouseId");
			if (out)
				for (JSONObject l : lines) {
					java.math.BigDecimal need = java.math.BigDecimal.ZERO;
					for (JSONObject o : lines)
						if (l.getString("partRecordId").equals(o.getString("partRecordId")))
							need = need.add(o.getBigDecimal("qtyPlan"));
					JSONObject stock = (JSONObject) server.ask("/eidpws/scm/stockPart/getStock", Map.of("partRecId", l.getString("partRecordId"), "warehouseId", wh));
					if (need.compareTo(stock.getBigDecimal("qtyStock")) > 0)
						return ErpServer.error(400, l.getJSONObject("goods").getString("partName") + "库存不足");
				}
			JSONObject head = new JSONObject(true);
			head.put("orderTypeId", "TO");
			head.put("orderType", out ? "调拨出库" : "调拨入库");
			head.put("fromOrderNo", p[0]);
			head.put("warehouseId", wh);
			head.put("warehouseName", order.getString(out ? "outWarehouseName" : "inWarehouseName"));
			head.put(out ? "buyerName" : "vendorName", order.getString(out ? "inWarehouseName" : "outWarehouseName"));
			head.put("receiverName", order.getString("udf1"));
			head.put("receiverPhone", order.getString("udf2"));
			head.put("receiverAddress", order.getString("udf3"));
			head.put("remark", order.getString("remark"));
			JSONObject doc = InOutRules.order(server, !out, head, lines);
			Map<String, java.math.BigDecimal> qty = new HashMap<>();
			for (JSONObject l : InOutRules.lines(server, out ? "outboundOrderPart" : "inboundOrderPart", doc.getString("id")))
				qty.put(l.getString("id"), l.getBigDecimal("qtyPlan"));
			if (out)
				InOutRules.ship(server, doc, qty, new HashMap<>());
			else
				InOutRules.takeIn(server, doc, qty, new HashMap<>());
			order.put("statusId", out ? "30" : "80");
			order.put("statusName", out ? "已发出" : "已接收");
			server.put("transferOrder", order, null, false);
			JSONObject log = new JSONObject(true);
			log.put("billTypeId", "DB");
			log.put("billType", "调拨单");
			log.put("billNo", p[0]);
			log.put("statusId", order.getString("statusId"));
			log.put("statusName", order.getString("statusName"));
			log.put("opDesc", out ? "调拨发出" : "调拨接收");
			log.put("modifyTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			server.put("log", log, null, false);
			return ErpServer.ok(out ? "发出成功" : "接收成功", order);
		});
		// transfer/orderPart/{id}/deletePart (UpdateTransferActivity): that stored line leaves its order while the
		// order is not audited; answers {"status":true,...} (the screen looks for "true").
		server.rule("/eidpws/scm/transfer/orderPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/transfer/orderPart/".length()).split("/");
			if (p.length != 2 || !"deletePart".equals(p[1]))
				return null;
			JSONObject line = server.table("transferOrderPart").get(p[0]);
			if (line == null)
				return ErpServer.error(404, "调拨明细不存在: " + p[0]);
			JSONObject order = server.table("transferOrder").get(line.getString("orderNo"));
			if (order != null && order.getIntValue("statusId") >= 20)
				return ErpServer.error(400, "调拨单已审核，不能修改");
			server.table("transferOrderPart").remove(p[0]);
			return ErpServer.ok("删除成功", line);
		});
		// otherShip/find?page=&rows=&query=&status= (OtherShipListActivity, plain and out-confirm entries): the
		// stored shipments, newest first, of that statusId when status is given (the out-confirm entry asks for
		// 20), where any field holds the query, paged.
		server.rule("/eidpws/scm/otherShip/find", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject o : server.table("otherShip").values())
				if ((r.param("status") == null || r.param("status").equals(o.getString("statusId")))
						&& (r.param("query") == null || o.values().stream().anyMatch(v -> v != null && String.valueOf(v).contains(r.param("query")))))
					list.add(0, o);
			return ErpServer.page(list, r);
		});
		// otherShip/list?page=&rows=&query= (OtherShipListActivity, approval entry): the shipments waiting for
		// approval, i.e. not yet audited (10 新建, 12 已驳回, 15 审核中), newest first, where any field holds the
		// query, paged.
		server.rule("/eidpws/scm/otherShip/list", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject o : server.table("otherShip").values())
				if (Arrays.asList("10", "12", "15").contains(o.getString("statusId"))
						&& (r.param("query") == null || o.values().stream().anyMatch(v -> v != null && String.valueOf(v).contains(r.param("query")))))
					list.add(0, o);
			return ErpServer.page(list, r);
		});
		// The paths of OtherShipDetailActivity and ApprovalListActivity:
		// {id}/findOrder: the stored shipment. {id}/audit: a shipment below 20 becomes 20 已审核, and an outbound order of
		// type CK (其他出库, fromOrderNo = the shipment) of its warehouse is made of its lines, which 出库作业 then ships
		// (InOutRules.order); {id}/reject?rejectReason=: a shipment in 10 or 15 becomes 12 已驳回 with the reason (required) in
		// udf3; {id}/cancelAudit: a shipment in 20 goes back to 10 新建 and its outbound order is removed, refused once that
		// has shipped anything. These answer {"status","msg","data"}; audit and
		// reject add an approval step (approveFlowDetail, billNo = the shipment's id), every change a "log" record.
		// other shipments (其他出库). A shipment is stored in "otherShip" without its lines; each line is
		// stored in "otherShipPart" with orderNo = the shipment's id.
		// otherShip/create and otherShip/update: the posted OtherShip with its otherShipParts. Update merges the
		// header into the stored one (fields the client leaves null are not sent and stay) and only while it is
		// not audited (statusId below 20); create starts it as 10 新建. The posted lines become the shipment's
		// lines: a line with an id keeps it, a new one gets one, stored lines no longer posted are removed.
		// Update answers the stored shipment itself, with its lines, as UpdateOtherShipActivity reads it
		// (getSingleBean); create answers {"status","msg","data"} as AddOtherShipActivity reads it.
		// otherShip/{id}/delete: the shipment and its lines are removed. Other otherShip paths are generic.
		server.rule("/eidpws/scm/otherShip/", r -> {
			String[] p = r.path.substring("/eidpws/scm/otherShip/".length()).split("/");
			if (p.length == 2 && Arrays.asList("findOrder", "audit", "reject", "cancelAudit").contains(p[1])) {
				JSONObject ship = server.table("otherShip").get(p[0]);
				if (ship == null)
					return ErpServer.error(404, "单据不存在: " + p[0]);
				if ("findOrder".equals(p[1]))
					return ship;
				String status = ship.getString("statusId"), to, name, msg;
				JSONObject outbound = server.first("outboundOrder", "fromOrderNo", p[0]);
				if ("audit".equals(p[1])) {
					if (ship.getIntValue("statusId") >= 20)
						return ErpServer.error(400, "单据当前状态不能审核: " + ship.getString("statusName"));
					to = "20";
					name = "已审核";
					msg = "审核成功";
				} else if ("reject".equals(p[1])) {
					if (!Arrays.asList("10", "15").contains(status))
						return ErpServer.error(400, "单据当前状态不能驳回: " + ship.getString("statusName"));
					if (r.param("rejectReason") == null)
						return ErpServer.error(400, "请填写驳回原因");
					to = "12";
					name = "已驳回";
					msg = "驳回成功";
					ship.put("udf3", r.param("rejectReason"));
				} else {
					if (!"20".equals(status))
						return ErpServer.error(400, "单据当前状态不能撤审: " + ship.getString("statusName"));
					if (outbound != null && !"20".equals(outbound.getString("statusId")))
						return ErpServer.error(400, "单据已出库，不能撤审: " + outbound.getString("id"));
					to = "10";
					name = "新建";
					msg = "撤审成功";
				}
				ship.put("statusId", to);
				ship.put("statusName", name);
				server.put("otherShip", ship, null, false);
				if ("audit".equals(p[1])) {
					JSONObject head = new JSONObject(true);
					head.put("orderTypeId", "CK");
					head.put("orderType", "其他出库");
					head.put("fromOrderNo", p[0]);
					for (String f : Arrays.asList("warehouseId", "warehouseName", "buyerName", "receiverName", "receiverPhone", "receiverAddress", "orgName", "remark"))
						head.put(f, ship.get(f));
					head.put("requireArriveDate", InOutRules.date(ship.get("requireArriveDate")));
					InOutRules.order(server, false, head, InOutRules.lines(server, "otherShipPart", p[0]));
				} else if ("cancelAudit".equals(p[1]) && outbound != null) {
					server.table("outboundOrder").remove(outbound.getString("id"));
					server.table("outboundOrderPart").values().removeIf(l -> outbound.getString("id").equals(l.getString("orderNo")));
				}
				String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (!"cancelAudit".equals(p[1])) {
					JSONObject step = new JSONObject(true);
					step.put("billNo", p[0]);
					step.put("levelName", "audit".equals(p[1]) ? "审核" : "驳回");
					step.put("isApproved", "audit".equals(p[1]) ? "1" : "0");
					step.put("finishTime", now);
					step.put("remark", "audit".equals(p[1]) ? "同意" : r.param("rejectReason"));
					server.put("approveFlowDetail", step, null, false);
				}
				JSONObject log = new JSONObject(true);
				log.put("billType", "其他出库单");
				log.put("billNo", p[0]);
				log.put("statusId", to);
				log.put("statusName", name);
				log.put("opDesc", msg);
				log.put("modifyTime", now);
				server.put("log", log, null, false);
				return ErpServer.ok(msg, ship);
			}
			if (p.length == 2 && "delete".equals(p[1])) {
				JSONObject gone = server.table("otherShip").remove(p[0]);
				if (gone == null)
					return ErpServer.error(404, "单据不存在: " + p[0]);
				server.table("otherShipPart").values().removeIf(l -> p[0].equals(l.getString("orderNo")));
				return ErpServer.ok("删除成功", gone);
			}
			if (p.length != 1 || !("create".equals(p[0]) || "update".equals(p[0])))
				return null;
			boolean update = "update".equals(p[0]);
			JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
			if (body == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			JSONArray lines = body.getJSONArray("otherShipParts");
			body.remove("otherShipParts");
			if (lines == null || lines.isEmpty())
				return ErpServer.error(400, "请选择产品");
			if (body.getString("warehouseId") == null)
				return ErpServer.error(400, "请选择出库仓库");
			String id = body.getString("id");
			JSONObject old = id == null ? null : server.table("otherShip").get(id);
			if (update) {
				if (old == null)
					return ErpServer.error(404, "单据不存在: " + id);
				if (old.getIntValue("statusId") >= 20)
					return ErpServer.error(400, "单据已审核，不能修改");
			} else {
				if (old != null)
					return ErpServer.error(400, "单据已存在: " + id);
				body.put("statusId", "10");
				body.put("statusName", "新建");
			}
			JSONObject head = server.put("otherShip", body, null, update);
			String orderNo = head.getString("id");
			Set<String> kept = new HashSet<>();
			JSONArray saved = new JSONArray();
			for (Object o : lines) {
				JSONObject line = (JSONObject) o;
				line.remove("isNewAdd");
				line.put("orderNo", orderNo);
				JSONObject stored = line.getString("id") == null ? null : server.table("otherShipPart").get(line.getString("id"));
				if (stored != null && !orderNo.equals(stored.getString("orderNo")))
					line.remove("id");
				line = server.put("otherShipPart", line, null, false);
				kept.add(line.getString("id"));
				saved.add(line);
			}
			server.table("otherShipPart").values().removeIf(l -> orderNo.equals(l.getString("orderNo")) && !kept.contains(l.getString("id")));
			JSONObject answer = new JSONObject(true);
			answer.putAll(head);
			answer.put("otherShipParts", saved);
			return update ? answer : ErpServer.ok("保存成功", answer);
		});
		// otherShipPart/{orderNo}/find: the lines of that shipment, in the order they were stored. Other
		// otherShipPart paths ({id}/delete) are generic.
		server.rule("/eidpws/scm/otherShipPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/otherShipPart/".length()).split("/");
			if (p.length != 2 || !"find".equals(p[1]))
				return null;
			JSONArray list = new JSONArray();
			for (JSONObject l : server.table("otherShipPart").values())
				if (p[0].equals(l.getString("orderNo")))
					list.add(l);
			return list;
		});
		// stockPart/getStock?partRecId=&warehouseId=: that goods' stock and stock in transit, summed
		// over the stored stockPart records (of that warehouse when given).
		server.rule("/eidpws/scm/stockPart/getStock", r -> {
			double stock = 0, transit = 0;
			for (JSONObject s : server.table("stockPart").values())
				if (String.valueOf(r.param("partRecId")).equals(s.getString("partRecId"))
						&& (r.param("warehouseId") == null || r.param("warehouseId").equals(s.getString("warehouseId")))) {
					stock += s.getDoubleValue("qtyStock");
					transit += s.getDoubleValue("qtyTransit");
				}
			JSONObject o = new JSONObject(true);
			o.put("qtyStock", stock);
			o.put("qtyTransit", transit);
			return o;
		});
		// stockPart/getPackStock?partRecIds=a,b&warehouseId=: "<goods id>_qtyStock" and
		// "<goods id>_qtyTransit" of each named goods in that warehouse, summed from stockPart.
		server.rule("/eidpws/scm/stockPart/getPackStock", r -> {
			JSONObject o = new JSONObject(true);
			if (r.param("partRecIds") != null)
				for (String id : r.param("partRecIds").split(",")) {
					double stock = 0, transit = 0;
					for (JSONObject s : server.table("stockPart").values())
						if (id.equals(s.getString("partRecId")) && (r.param("warehouseId") == null || r.param("warehouseId").equals(s.getString("warehouseId")))) {
							stock += s.getDoubleValue("qtyStock");
							transit += s.getDoubleValue("qtyTransit");
						}
					o.put(id + "_qtyStock", stock);
					o.put(id + "_qtyTransit", transit);
				}
			return o;
		});
		// stockPart/getStockByWarehouseId?warehouseId=: the same keys for every goods that has stock
		// records in that warehouse.
		server.rule("/eidpws/scm/stockPart/getStockByWarehouseId", r -> {
			JSONObject o = new JSONObject(true);
			for (JSONObject s : server.table("stockPart").values())
				if (r.param("warehouseId") == null || r.param("warehouseId").equals(s.getString("warehouseId"))) {
					String id = s.getString("partRecId");
					o.put(id + "_qtyStock", (o.containsKey(id + "_qtyStock") ? o.getDoubleValue(id + "_qtyStock") : 0) + s.getDoubleValue("qtyStock"));
					o.put(id + "_qtyTransit", (o.containsKey(id + "_qtyTransit") ? o.getDoubleValue(id + "_qtyTransit") : 0) + s.getDoubleValue("qtyTransit"));
				}
			return o;
		});
		// vendor/findCombo, customer/findCombo ?addNull=true: the stored vendors or customers as {id, text}, after a
		// blank one when asked.
		for (String entity : Arrays.asList("vendor", "customer"))
			server.rule("/eidpws/base/" + entity + "/findCombo", r -> {
				JSONArray list = new JSONArray();
				if ("true".equals(r.param("addNull"))) {
					JSONObject blank = new JSONObject(true);
					blank.put("id", "");
					blank.put("text", "");
					list.add(blank);
				}
				for (JSONObject v : server.table(entity).values()) {
					JSONObject u = new JSONObject(true);
					u.put("id", v.getString("id"));
					u.put("text", v.getString(entity + "Name"));
					list.add(u);
				}
				return list;
			});
		// goodsPack/findGoodsPack?customerId=&orderDate=: the packs valid on that date (today when
		// none; startDate/endDate bound it) and open to that customer (a pack with a customerId is
		// that customer's only), each as {goodsPack, goodsPackDetails} with the details' goods.
		server.rule("/eidpws/base/goodsPack/findGoodsPack", r -> {
			String day = r.param("orderDate") == null ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()) : r.param("orderDate");
			day = day.length() > 10 ? day.substring(0, 10) : day;
			JSONArray list = new JSONArray();
			for (JSONObject p : server.table("goodsPack").values()) {
				if ((p.getString("customerId") != null && !p.getString("customerId").equals(r.param("customerId")))
						|| (p.getString("startDate") != null && day.compareTo(p.getString("startDate")) < 0)
						|| (p.getString("endDate") != null && day.compareTo(p.getString("endDate")) > 0))
					continue;
				JSONArray details = new JSONArray();
				for (JSONObject d : server.table("goodsPackDetail").values())
					if (p.getString("id").equals(d.getString("goodsPackId")) && server.table("goods").containsKey(d.getString("partRecId"))) {
						JSONObject one = new JSONObject(true);
						one.putAll(d);
						JSONObject goods = new JSONObject(true);
						goods.putAll(server.table("goods").get(d.getString("partRecId")));
						one.put("goods", goods);
						details.add(one);
					}
				JSONObject m = new JSONObject(true);
				m.put("goodsPack", p);
				m.put("goodsPackDetails", details);
				list.add(m);
			}
			return list;
		});
		// goodsPackDetail/findUnChoosedPart?packDetailId=&partRecId=&customerId=: the goods a pack line
		// may hold (its own partRecId and its replaceParts) but the chosen partRecId, each with the
		// normal and lowest price of the customer's price lists where they hold it.
		server.rule("/eidpws/base/goodsPackDetail/findUnChoosedPart", r -> {
			JSONObject d = server.table("goodsPackDetail").get(String.valueOf(r.param("packDetailId")));
			if (d == null)
				return ErpServer.error(404, "套餐明细不存在: " + r.param("packDetailId"));
			Set<String> lists = new HashSet<>();
			for (JSONObject a : server.table("priceListAssign").values())
				if (a.getString("customerId") != null && a.getString("customerId").equals(r.param("customerId")))
					lists.add(a.getString("listRecordId"));
			List<String> ids = new ArrayList<>();
			ids.add(d.getString("partRecId"));
			if (d.getString("replaceParts") != null)
				ids.addAll(Arrays.asList(d.getString("replaceParts").split(",")));
			JSONArray list = new JSONArray();
			for (String id : ids) {
				if (id.equals(r.param("partRecId")) || !server.table("goods").containsKey(id))
					continue;
				JSONObject goods = new JSONObject(true);
				goods.putAll(server.table("goods").get(id));
				for (JSONObject pd : server.table("priceListDetail").values())
					if (lists.contains(pd.getString("listRecordId")) && id.equals(pd.getString("partRecordId"))) {
						goods.put("normalPrice", pd.getDoubleValue("normalPrice"));
						goods.put("lowestPrice", pd.getDoubleValue("lowestPrice"));
						break;
					}
				list.add(goods);
			}
			return list;
		});
		// priceList/findPackPrice?goodsPackId=&customerId=: for each line of the pack and each goods it
		// may hold, "<line id>_<goods id>_" normalPrice, lowestPrice, priceListDetailId, priceListName
		// and QuantityPriceStrategy from the customer's price lists (the id and name blank, the prices
		// left out, where no list holds the goods).
		server.rule("/eidpws/base/priceList/findPackPrice", r -> {
			Set<String> lists = new HashSet<>();
			for (JSONObject a : server.table("priceListAssign").values())
				if (a.getString("customerId") != null && a.getString("customerId").equals(r.param("customerId")))
					lists.add(a.getString("listRecordId"));
			JSONObject o = new JSONObject(true);
			for (JSONObject d : server.table("goodsPackDetail").values()) {
				if (!String.valueOf(r.param("goodsPackId")).equals(d.getString("goodsPackId")))
					continue;
				List<String> ids = new ArrayList<>();
				ids.add(d.getString("partRecId"));
				if (d.getString("replaceParts") != null)
					ids.addAll(Arrays.asList(d.getString("replaceParts").split(",")));
				for (String id : ids) {
					String k = d.getString("id") + "_" + id + "_";
					o.put(k + "priceListDetailId", "");
					o.put(k + "priceListName", "");
					for (JSONObject pd : server.table("priceListDetail").values())
						if (lists.contains(pd.getString("listRecordId")) && id.equals(pd.getString("partRecordId"))) {
							o.put(k + "normalPrice", pd.getDoubleValue("normalPrice"));
							o.put(k + "lowestPrice", pd.getDoubleValue("lowestPrice"));
							o.put(k + "priceListDetailId", pd.getString("id"));
							o.put(k + "priceListName", pd.getString("listName"));
							if (pd.getString("quantityPriceStrategy") != null)
								o.put(k + "QuantityPriceStrategy", pd.getString("quantityPriceStrategy"));
							break;
						}
				}
			}
			return o;
		});
		// priceListDetail/findByCustomerAndPart?buyerId=&partRecId=&unitId=: the lines of the buyer's
		// price lists for that goods (and unit when given), each with its list as parentObj.
		server.rule("/eidpws/base/priceListDetail/findByCustomerAndPart", r -> {
			Set<String> lists = new HashSet<>();
			for (JSONObject a : server.table("priceListAssign").values())
				if (a.getString("customerId") != null && a.getString("customerId").equals(r.param("buyerId")))
					lists.add(a.getString("listRecordId"));
			JSONArray list = new JSONArray();
			for (JSONObject pd : server.table("priceListDetail").values())
				if (lists.contains(pd.getString("listRecordId")) && String.valueOf(r.param("partRecId")).equals(pd.getString("partRecordId"))
						&& (r.param("unitId") == null || r.param("unitId").equals(pd.getString("unitId")))) {
					JSONObject one = new JSONObject(true);
					one.putAll(pd);
					JSONObject parent = new JSONObject(true);
					parent.put("listRecordId", pd.getString("listRecordId"));
					parent.put("listName", pd.getString("listName"));
					one.put("parentObj", parent);
					list.add(one);
				}
			return list;
		});
		// SaveInventoryPartActivity (and InventoryPartListActivity), GET scm/stockInventoryPart/list?id=&rows=&page=:
		// the lines of the stocktaking order whose id is {id}, i.e. the stored stockInventoryPart records whose
		// inventoryId is {id}, in stored order, paged when rows is given. The generic list would match the lines'
		// own id against the order id.
		server.rule("/eidpws/scm/stockInventoryPart/list", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject p : server.table("stockInventoryPart").values())
				if (r.param("id") != null && r.param("id").equals(p.getString("inventoryId")))
					list.add(p);
			return ErpServer.page(list, r);
		});
		// SaveInventoryPartActivity, POST scm/stockInventory/{flag}/saveResult (InventoryPartListActivity:
		// scm/stockInventory/saveResult): the posted StockInventory with its stockInventoryParts. Its fields are
		// merged into the stored order and its lines replace the stored lines of that order (inventoryId set, a
		// new id where none, qtyDiff = qtyCounting - qtyStock); the order's qtyStockSum, qtyCountingSum and
		// qtyDiffSum are summed from them, and its inventoryTime is kept as "yyyy-MM-dd HH:mm:ss", as save stores it. An
		// order that is not stored, or is no longer in status 10/12, is refused. Other paths under stockInventory/ fall
		// through to the generic rules.
		server.rule("/eidpws/scm/stockInventory/", r -> {
			if (!r.path.endsWith("/saveResult"))
				return null;
			JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
			JSONObject order = body == null ? null : server.table("stockInventory").get(body.getString("id"));
			if (order == null)
				return ErpServer.error(404, "盘点单不存在: " + (body == null ? null : body.getString("id")));
			if (!Arrays.asList("10", "12").contains(order.getString("statusId")))
				return ErpServer.error(400, "盘点单已提交，不能修改");
			JSONArray lines = body.getJSONArray("stockInventoryParts");
			body.remove("stockInventoryParts");
			body.remove("statusId");
			body.remove("statusName");
			body.computeIfPresent("inventoryTime", (k, v) -> StockRules.time(v));
			server.table("stockInventoryPart").values().removeIf(p -> order.getString("id").equals(p.getString("inventoryId")));
			java.math.BigDecimal stock = java.math.BigDecimal.ZERO, counting = java.math.BigDecimal.ZERO;
			for (Object o : lines == null ? new JSONArray() : lines) {
				JSONObject p = (JSONObject) o;
				p.remove("parentObj");
				p.put("inventoryId", order.getString("id"));
				java.math.BigDecimal qs = p.getBigDecimal("qtyStock") == null ? java.math.BigDecimal.ZERO : p.getBigDecimal("qtyStock");
				java.math.BigDecimal qc = p.getBigDecimal("qtyCounting") == null ? java.math.BigDecimal.ZERO : p.getBigDecimal("qtyCounting");
				p.put("qtyDiff", qc.subtract(qs));
				stock = stock.add(qs);
				counting = counting.add(qc);
				server.put("stockInventoryPart", p, null, false);
			}
			body.put("qtyStockSum", stock);
			body.put("qtyCountingSum", counting);
			body.put("qtyDiffSum", counting.subtract(stock));
			return ErpServer.ok("保存成功", server.put("stockInventory", body, order.getString("id"), true));
		});
		// SaveInventoryPartActivity, POST scm/stockInventory/submitInventory with the order id as the whole
		// body: the stored order goes from status 10 (or 12, rejected) to 20 "已提交".
		server.rule("/eidpws/scm/stockInventory/submitInventory", r -> {
			String id = r.body.trim().replace("\"", "");
			JSONObject order = server.table("stockInventory").get(id);
			if (order == null)
				return ErpServer.error(404, "盘点单不存在: " + id);
			if (!Arrays.asList("10", "12").contains(order.getString("statusId")))
				return ErpServer.error(400, "盘点单已提交");
			order.put("statusId", "20");
			order.put("statusName", "已提交");
			return ErpServer.ok("提交成功", server.put("stockInventory", order, null, false));
		});
		// StockInventoryPartSNActivity, GET scm/stockInventoryPart/delInventorySn?inventoryId=&sn=&partRecId=:
		// the serial number leaves the snList of that order's stored line of that product, whose qtyCounting
		// becomes the number left.
		server.rule("/eidpws/scm/stockInventoryPart/delInventorySn", r -> {
			for (JSONObject p : server.table("stockInventoryPart").values())
				if (p.getString("inventoryId") != null && p.getString("inventoryId").equals(r.param("inventoryId"))
						&& p.getString("partRecId") != null && p.getString("partRecId").equals(r.param("partRecId"))) {
					JSONArray sns = p.getJSONArray("snList");
					if (sns == null || !sns.remove(r.param("sn")))
						return ErpServer.error(404, "序列号不存在: " + r.param("sn"));
					p.put("qtyCounting", sns.size());
					return ErpServer.ok("删除成功", server.put("stockInventoryPart", p, null, false));
				}
			return ErpServer.error(404, "盘点明细不存在: " + r.param("partRecId"));
		});
		// InventoryDiffListActivity, GET scm/stockInventoryPart/diff?id=: the stored lines of that order that
		// differ from the books, each with qtyDiff = qtyCounting - qtyStock and diff true; for a line with serial
		// numbers (enableSn "Y") also stockInventorySns, pairing the serials in stock (the stored stockPartSn
		// records of the order's warehouse and that product: stockSn, fromNo) with the counted ones (snList: sn),
		// an unmatched side left empty, and the line differs when any serial is unmatched too.
		server.rule("/eidpws/scm/stockInventoryPart/diff", r -> {
			JSONObject order = server.table("stockInventory").get(r.param("id"));
			if (order == null)
				return ErpServer.error(404, "盘点单不存在: " + r.param("id"));
			JSONArray list = new JSONArray();
			for (JSONObject p : server.table("stockInventoryPart").values()) {
				if (!order.getString("id").equals(p.getString("inventoryId")))
					continue;
				java.math.BigDecimal qs = p.getBigDecimal("qtyStock") == null ? java.math.BigDecimal.ZERO : p.getBigDecimal("qtyStock");
				java.math.BigDecimal qc = p.getBigDecimal("qtyCounting") == null ? java.math.BigDecimal.ZERO : p.getBigDecimal("qtyCounting");
				boolean differs = qc.compareTo(qs) != 0;
				JSONArray pairs = new JSONArray();
				if ("Y".equals(p.getString("enableSn"))) {
					List<String> counted = p.getJSONArray("snList") == null ? new ArrayList<>() : p.getJSONArray("snList").toJavaList(String.class);
					Set<String> inStock = new LinkedHashSet<>();
					for (JSONObject s : server.table("stockPartSn").values())
						if (String.valueOf(order.getString("warehouseId")).equals(s.getString("warehouseId")) && String.valueOf(p.getString("partRecId")).equals(s.getString("partRecId"))) {
							inStock.add(s.getString("sn"));
							JSONObject pair = new JSONObject(true);
							pair.put("stockSn", s.getString("sn"));
							pair.put("fromNo", s.getString("fromNo"));
							pair.put("sn", counted.contains(s.getString("sn")) ? s.getString("sn") : "");
							differs |= !counted.contains(s.getString("sn"));
							pairs.add(pair);
						}
					for (String sn : counted)
						if (!inStock.contains(sn)) {
							JSONObject pair = new JSONObject(true);
							pair.put("stockSn", "");
							pair.put("sn", sn);
							differs = true;
							pairs.add(pair);
						}
				}
				if (!differs)
					continue;
				JSONObject line = new JSONObject(true);
				line.putAll(p);
				line.put("qtyDiff", qc.subtract(qs));
				line.put("diff", true);
				if ("Y".equals(p.getString("enableSn")))
					line.put("stockInventorySns", pairs);
				list.add(line);
			}
			return list;
		});
		// InventoryDiffListActivity, POST scm/stockInventoryPart/saveReason with [{id, remark}...]: each
		// remark (the reason of the difference) is stored on the line with that id; an unknown id refuses the
		// whole post.
		server.rule("/eidpws/scm/stockInventoryPart/saveReason", r -> {
			JSONArray body = JSON.parseArray(r.body);
			if (body == null || body.isEmpty())
				return ErpServer.error(400, "没有差异原因");
			for (Object o : body)
				if (server.table("stockInventoryPart").get(((JSONObject) o).getString("id")) == null)
					return ErpServer.error(404, "盘点明细不存在: " + ((JSONObject) o).getString("id"));
			JSONArray saved = new JSONArray();
			for (Object o : body) {
				JSONObject reason = new JSONObject(true);
				reason.put("remark", ((JSONObject) o).getString("remark"));
				saved.add(server.put("stockInventoryPart", reason, ((JSONObject) o).getString("id"), true));
			}
			return ErpServer.ok("保存成功", saved);
		});
		// log/monitor/{billType}/{billNo}/find: the status log of that document, oldest first; a log
		// record with a billTypeId must match the billType of the path.
		server.rule("/eidpws/core/log/monitor/", r -> {
			String[] p = r.path.substring("/eidpws/core/log/monitor/".length()).split("/");
			if (p.length != 3 || !"find".equals(p[2]))
				return null;
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject log : server.table("log").values())
				if (p[1].equals(log.getString("billNo")) && (log.getString("billTypeId") == null || p[0].equals(log.getString("billTypeId"))))
					list.add(log);
			list.sort(Comparator.comparing(log -> String.valueOf(log.getString("modifyTime"))));
			return new JSONArray(new ArrayList<Object>(list));
		});
		// yfwInstallOrder/{salesNo}/findOrderBySalesOrder: the cloud service work orders of a sales
		// order; yfwInstallOrder/{yfwOrderNo}/findByYfwOrderNo: that one work order.
		server.rule("/eidpws/service/yfwInstallOrder/", r -> {
			String[] p = r.path.substring("/eidpws/service/yfwInstallOrder/".length()).split("/");
			if (p.length != 2)
				return null;
			if ("findOrderBySalesOrder".equals(p[1])) {
				JSONArray list = new JSONArray();
				for (JSONObject o : server.table("yfwInstallOrder").values())
					if (p[0].equals(o.getString("salesNo")))
						list.add(o);
				return list;
			}
			if ("findByYfwOrderNo".equals(p[1])) {
				JSONObject o = server.first("yfwInstallOrder", "yfwOrderNo", p[0]);
				return o == null ? ErpServer.error(404, "工单不存在: " + p[0]) : o;
			}
			return null;
		});
	}
}
