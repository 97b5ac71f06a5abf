/*
 * Part of the ERP server stand-in: the rules of the sales order, refund, sales report, return, exchange,
 * ledger and customer credit screens. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.*;

final class SalesRules {
	private SalesRules() {
	}

	/** The goods' cost line: the first price list line of that goods (in that unit where both name one) that holds a costPrice; or null. */
	static JSONObject costLine(ErpServer server, String goodsId, String unitId) {
		for (JSONObject pd : server.table("priceListDetail").values())
			if (pd.get("costPrice") != null && String.valueOf(goodsId).equals(pd.getString("partRecordId"))
					&& (unitId == null || pd.getString("unitId") == null || unitId.equals(pd.getString("unitId"))))
				return pd;
		return null;
	}

	static void register(ErpServer server) {
		// sales orders (销售订单) and sales refunds (销售退货). An order is stored in "salesOrder" without its
		// lines, each line in "salesOrderPart" with orderNo = the order's id; a refund likewise in "salesRefund" and
		// "salesRefundPart". A booking (预计入账) of an order is stored in "salesOrderBook" (id "YJ" + the order's id,
		// relNo = the order's id) with its lines in "salesOrderBookPart". Order ids are "SO0001".., refund ids
		// "TH0001"... Statuses: 10 新建, 12 已驳回, 15 待审核, 20 已审核 (the detail screens offer audit and reject at
		// 15, cancel audit at 20, editing of lines and most fields below 20). Each status change adds a "log" record
		// (billTypeId = the first two letters of the id, as OrderTimelineActivity asks for it); submit, audit and
		// reject add an approval step (approveFlowDetail, billNo = the document's id), the auditor being the user
		// whose role holds the screen's audit permission. Dates the client posts as milliseconds are stored as
		// "yyyy-MM-dd HH:mm:ss".
		class SalesDocs {
			final java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String now() {
				return time.format(new Date());
			}

			/** orderDate and requireArriveDate posted as milliseconds become "yyyy-MM-dd HH:mm:ss". */
			void dates(JSONObject o) {
				for (String f : Arrays.asList("orderDate", "requireArriveDate")) {
					Object v = o.get(f);
					if (v instanceof Number)
						o.put(f, time.format(new Date(((Number) v).longValue())));
				}
			}

			java.math.BigDecimal num(JSONObject o, String f) {
				java.math.BigDecimal v = o == null ? null : o.getBigDecimal(f);
				return v == null ? java.math.BigDecimal.ZERO : v;
			}

			/** The stored lines of a document, in the order they were stored. */
			JSONArray lines(String partTable, String orderNo) {
				JSONArray list = new JSONArray();
				for (JSONObject l : server.table(partTable).values())
					if (orderNo.equals(l.getString("orderNo")))
						list.add(l);
				return list;
			}

			/** priceSum = the sum of the lines' unitPrice × qtyPlan; buyerDebt = priceSum - advanceReceiveValue. */
			void sums(JSONObject doc, String partTable) {
				java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
				for (Object o : lines(partTable, doc.getString("id")))
					sum = sum.add(num((JSONObject) o, "unitPrice").multiply(num((JSONObject) o, "qtyPlan")));
				doc.put("priceSum", sum);
				doc.put("buyerDebt", sum.subtract(num(doc, "advanceReceiveValue")));
			}

			/** The posted lines become the document's lines: a line with an id of that document keeps it, a new one gets one, stored lines no longer posted are removed. */
			JSONArray saveLines(String partTable, String orderNo, JSONArray posted) {
				Set<String> kept = new HashSet<>();
				JSONArray saved = new JSONArray();
				for (Object o : posted) {
					JSONObject line = (JSONObject) o;
					line.remove("isNewAdd");
					line.remove("parentObj");
					line.put("orderNo", orderNo);
					JSONObject stored = line.getString("id") == null ? null : server.table(partTable).get(line.getString("id"));
					if (stored == null || !orderNo.equals(stored.getString("orderNo")))
						line.remove("id");
					JSONArray sns = line.getJSONArray("salesOrderSns");
					if (sns != null && !sns.isEmpty()) {
						JSONArray snList = new JSONArray();
						for (Object s : sns)
							snList.add(((JSONObject) s).getString("sn"));
						line.put("snList", snList);
					}
					line = server.put(partTable, line, null, false);
					kept.add(line.getString("id"));
					saved.add(line);
				}
				server.table(partTable).values().removeIf(l -> orderNo.equals(l.getString("orderNo")) && !kept.contains(l.getString("id")));
				return saved;
			}

			/** The name of the first user whose roles grant the permission, or "". */
			String holder(String permission) {
				for (JSONObject u : server.table("user").values())
					for (Object id : u.getJSONArray("roleIds") == null ? new JSONArray() : u.getJSONArray("roleIds")) {
						JSONObject role = server.table("role").get(String.valueOf(id));
						if (role != null && role.getJSONArray("permissions") != null && role.getJSONArray("permissions").contains(permission))
							return u.getString("empName");
					}
				return "";
			}

			void step(String billNo, String levelName, String approved, String empName, String remark) {
				JSONObject step = new JSONObject(true);
				step.put("billNo", billNo);
				step.put("levelName", levelName);
				step.put("isApproved", approved);
				step.put("empName", empName);
				step.put("finishTime", now());
				step.put("costTime", "");
				step.put("remark", remark);
				server.put("approveFlowDetail", step, null, false);
			}

			void status(String table, JSONObject doc, String statusId, String statusName, String billType, String opDesc, String emp) {
				doc.put("statusId", statusId);
				doc.put("statusName", statusName);
				server.put(table, doc, null, false);
				JSONObject log = new JSONObject(true);
				log.put("billTypeId", doc.getString("id").substring(0, 2));
				log.put("billType", billType);
				log.put("billNo", doc.getString("id"));
				log.put("statusId", statusId);
				log.put("statusName", statusName);
				log.put("opDesc", opDesc);
				log.put("dataCode", "");
				log.put("modifyEmp", "");
				log.put("modifyEmpName", emp);
				log.put("modifyTime", now());
				server.put("log", log, null, false);
			}

			/** A list screen's query: any field holds "query"; statusId (or status), the orderDate range, orgId,
			 * warehouseId, orderTypeId, assistantId, bookStatusId (bookStatus), subscribeDispatch and buyerId equal;
			 * refund=true keeps the audited ones (20 and on) a refund can come from; warning=true the audited ones not
			 * finished (below 80) whose requireArriveDate is past. Newest first, paged by rows/page. */
			JSONArray find(String table, ErpServer.Req r, String buyerId) {
				List<JSONObject> list = new ArrayList<>();
				String today = now().substring(0, 10);
				for (JSONObject o : server.table(table).values()) {
					String q = r.param("query");
					if (q != null && o.values().stream().noneMatch(v -> v != null && !(v instanceof JSONObject) && !(v instanceof JSONArray) && String.valueOf(v).contains(q)))
						continue;
					String status = r.param("statusId") != null ? r.param("statusId") : r.param("status");
					String date = o.getString("orderDate") == null ? "" : o.getString("orderDate");
					date = date.length() > 10 ? date.substring(0, 10) : date;
					int statusNo = o.getString("statusId") == null ? 0 : Integer.parseInt(o.getString("statusId"));
					String arrive = o.getString("requireArriveDate");
					if ((status != null && !status.equals(o.getString("statusId")))
							|| (r.param("orderDate_start") != null && date.compareTo(r.param("orderDate_start")) < 0)
							|| (r.param("orderDate_end") != null && date.compareTo(r.param("orderDate_end")) > 0)
							|| (buyerId != null && !buyerId.equals(o.getString("buyerId")))
							|| (r.param("bookStatusId") != null && !r.param("bookStatusId").equals(o.getString("bookStatus")))
							|| ("true".equals(r.param("refund")) && statusNo < 20)
							|| ("true".equals(r.param("warning")) && (statusNo < 20 || statusNo >= 80 || arrive == null || arrive.substring(0, Math.min(10, arrive.length())).compareTo(today) >= 0)))
						continue;
					boolean match = true;
					for (String f : Arrays.asList("orgId", "warehouseId", "orderTypeId", "assistantId", "subscribeDispatch"))
						if (r.param(f) != null && !r.param(f).equals(o.getString(f)))
							match = false;
					if (match)
						list.add(o);
				}
				list.sort((a, b) -> {
					int c = String.valueOf(b.getString("orderDate")).compareTo(String.valueOf(a.getString("orderDate")));
					return c != 0 ? c : b.getString("id").compareTo(a.getString("id"));
				});
				return ErpServer.page(list, r);
			}

			/** create: the posted document with its lines (customer, warehouse and a line required) is stored with a
			 * new id, status 15 待审核 (submitted) and a submit step. update: the header is merged into the stored one
			 * (not its status); below 20 its lines are replaced and a rejected one (12) goes back to 15, from 20 on the
			 * lines stay. Answers the stored document with its lines (salesOrderParts). */
			Object save(String table, String partTable, String prefix, String billType, JSONObject body, boolean update) {
				if (body == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				JSONArray posted = body.getJSONArray("salesOrderParts");
				body.remove("salesOrderParts");
				body.remove("statusId");
				body.remove("statusName");
				dates(body);
				if (body.getString("buyerId") == null)
					return ErpServer.error(400, "请选择客户");
				if (body.getString("warehouseId") == null)
					return ErpServer.error(400, "请选择仓库");
				if (body.getString("warehouseName") == null && server.table("warehouse").containsKey(body.getString("warehouseId")))
					body.put("warehouseName", server.table("warehouse").get(body.getString("warehouseId")).getString("warehouseName"));
				if (body.getString("orderTypeId") != null && server.table("billType").containsKey(body.getString("orderTypeId")))
					body.put("orderType", server.table("billType").get(body.getString("orderTypeId")).getString("text"));
				if (body.getString("accountId") != null && server.table("capitalAccount").containsKey(body.getString("accountId")))
					body.put("accountName", server.table("capitalAccount").get(body.getString("accountId")).getString("text"));
				JSONObject doc;
				if (update) {
					String id = body.getString("id");
					JSONObject old = id == null ? null : server.table(table).get(id);
					if (old == null)
						return ErpServer.error(404, "单据不存在: " + id);
					int status = Integer.parseInt(old.getString("statusId"));
					if (status < 20 && (posted == null || posted.isEmpty()))
						return ErpServer.error(400, "请选择产品");
					doc = server.put(table, body, id, true);
					if (status < 20)
						saveLines(partTable, id, posted);
					sums(doc, partTable);
					if (status == 12 || status == 10) {
						status(table, doc, "15", "待审核", billType, "修改后重新提交", doc.getString("assistant1"));
						step(id, "提交", "1", doc.getString("assistant1"), "重新提交");
					} else
						server.put(table, doc, null, false);
				} else {
					if (posted == null || posted.isEmpty())
						return ErpServer.error(400, "请选择产品");
					body.put("id", server.nextId(table, prefix));
					if (body.getString("orderDate") == null)
						body.put("orderDate", now());
					if (body.getString("bookStatus") == null)
						body.put("bookStatus", "N");
					if (body.getString("createEmp") == null)
						body.put("createEmp", body.getString("assistantId"));
					body.put("createTime", now());
					doc = server.put(table, body, null, false);
					saveLines(partTable, doc.getString("id"), posted);
					sums(doc, partTable);
					status(table, doc, "15", "待审核", billType, "新建" + billType + "并提交审核", doc.getString("assistant1"));
					step(doc.getString("id"), "提交", "1", doc.getString("assistant1"), "");
				}
				JSONObject answer = new JSONObject(true);
				answer.putAll(doc);
				answer.put("salesOrderParts", lines(partTable, doc.getString("id")));
				return answer;
			}

			/** {id}/audit (15 → 20), {id}/cancelAudit (20 → 15), {id}/reject?rejectReason= (15 → 12, the reason
			 * required); null for other actions. Answers {"status","msg","data"}. */
			Object audit(String table, String billType, String permission, String id, String action, String reason) {
				JSONObject doc = server.table(table).get(id);
				if (doc == null)
					return ErpServer.error(404, "单据不存在: " + id);
				String status = doc.getString("statusId");
				String auditor = holder(permission);
				if ("audit".equals(action)) {
					if (!"15".equals(status))
						return ErpServer.error(400, "单据当前状态不能审核: " + doc.getString("statusName"));
					doc.put("checkTime", now()); // the audit time, which the daily sales figures filter by
					status(table, doc, "20", "已审核", billType, "审核通过", auditor);
					step(id, "审核", "1", auditor, reason == null ? "同意" : reason);
					return ErpServer.ok("审核成功", doc);
				}
				if ("cancelAudit".equals(action)) {
					if (!"20".equals(status))
						return ErpServer.error(400, "单据当前状态不能取消审核: " + doc.getString("statusName"));
					if ("E".equals(doc.getString("bookStatus")))
						return ErpServer.error(400, "订单已预计入账，不能取消审核");
					status(table, doc, "15", "待审核", billType, "取消审核", auditor);
					return ErpServer.ok("取消审核成功", doc);
				}
				if ("reject".equals(action)) {
					if (!"15".equals(status))
						return ErpServer.error(400, "单据当前状态不能驳回: " + doc.getString("statusName"));
					if (reason == null || reason.trim().isEmpty())
						return ErpServer.error(400, "请填写驳回原因");
					doc.put("rejectReason", reason);
					status(table, doc, "12", "已驳回", billType, "驳回：" + reason, auditor);
					step(id, "审核", "0", auditor, reason);
					return ErpServer.ok("驳回成功", doc);
				}
				return null;
			}

			/** {id}/delete: the document and its lines are removed while it is not audited. */
			Object delete(String table, String partTable, String id) {
				JSONObject doc = server.table(table).get(id);
				if (doc == null)
					return ErpServer.error(404, "单据不存在: " + id);
				if (Integer.parseInt(doc.getString("statusId")) >= 20)
					return ErpServer.error(400, "单据已审核，不能删除");
				server.table(table).remove(id);
				server.table(partTable).values().removeIf(l -> id.equals(l.getString("orderNo")));
				return ErpServer.ok("删除成功", doc);
			}

			/** {ids}/delete and {ids}/deleteList (ids comma-joined): those lines leave their documents while these are
			 * not audited; the documents' sums are counted again. */
			Object deleteLines(String table, String partTable, String ids) {
				List<JSONObject> gone = new ArrayList<>();
				for (String id : ids.split(",")) {
					JSONObject line = server.table(partTable).get(id);
					if (line == null)
						return ErpServer.error(404, "明细不存在: " + id);
					JSONObject doc = server.table(table).get(String.valueOf(line.getString("orderNo")));
					if (doc != null && Integer.parseInt(doc.getString("statusId")) >= 20)
						return ErpServer.error(400, "单据已审核，不能删除明细");
					gone.add(line);
				}
				for (JSONObject line : gone) {
					server.table(partTable).remove(line.getString("id"));
					JSONObject doc = server.table(table).get(String.valueOf(line.getString("orderNo")));
					if (doc != null) {
						sums(doc, partTable);
						server.put(table, doc, null, false);
					}
				}
				return ErpServer.ok("删除成功", new JSONArray(new ArrayList<Object>(gone)));
			}
		}
		SalesDocs docs = new SalesDocs();
		// OrderInquiryActivity (list, also the sales-out entry: status=20; choose mode: refund=true; with a customer:
		// N/findByCustomerId), OrderDetailActivity, SalesOrderBookActivty, CopySalesOrderActivty,
		// UpdateSalesOrderActivty, RefundDetailActivity (push: findOrder). Under scm/salesOrder/:
		// find?rows=&page=&query=&statusId=&orderDate_start=&orderDate_end=&orgId=&warehouseId=&orderTypeId=
		//   &assistantId=&bookStatusId=&subscribeDispatch=&refund=&status=&warning=: the orders (see SalesDocs.find);
		// N/findByCustomerId?customerId=&...: that customer's orders; Y/findByCustomerId: that customer's refunds;
		// POST create?isCheck=&voucherNoIsCheck=: a new order (SalesDocs.save), answered {"status","msg","data"};
		//   unless isCheck=1 a line wanting more than the warehouse's stock (summed stockPart qtyStock) answers
		//   error 7000, unless voucherNoIsCheck=1 a voucherNo another order's line holds answers error 10000 (the
		//   screen asks and posts again with the flag);
		// POST update: the changed order, answered as the stored order with its lines (read with getSingleBean);
		// {id}/find: its lines (of a booking "YJ...": the booking's lines); {id}/findOrder: the order (or the refund)
		//   itself; {id}/delete (not audited); {id}/audit, {id}/cancelAudit, {id}/reject?rejectReason=;
		// {id}/saveDeposit?accountId=&amount=: a receipt of an audited, unfinished order (20..50, not booked): a new
		//   financeReceive (新建) with one financeReceiveDetail for the order, and the amount is added to the order's
		//   advanceReceiveValue (its buyerDebt falls);
		// {id}/findBookInfo: the order's booking when it has one (its id differs, so the screen posts updateBook),
		//   else the order; POST book: the posted order becomes its booking (lines included) and the order's
		//   bookStatus becomes "E" (only an audited order, 20..80, not booked yet); POST updateBook: the booking is
		//   changed and its order's bookStatus is "E" again. Both answer {"status","msg","data"}.
		server.rule("/eidpws/scm/salesOrder/", r -> {
			String[] p = r.path.substring("/eidpws/scm/salesOrder/".length()).split("/");
			if (p.length == 1 && "find".equals(p[0]))
				return docs.find("salesOrder", r, null);
			if (p.length == 2 && "findByCustomerId".equals(p[1]))
				return docs.find("Y".equals(p[0]) ? "salesRefund" : "salesOrder", r, String.valueOf(r.param("customerId")));
			if (p.length == 1 && "create".equals(p[0])) {
				JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
				if (body != null && body.getJSONArray("salesOrderParts") != null) {
					for (Object o : body.getJSONArray("salesOrderParts")) {
						JSONObject line = (JSONObject) o;
						String goods = line.getJSONObject("goods") == null ? line.getString("partRecId") : line.getJSONObject("goods").getString("partName");
						if (!"1".equals(r.param("isCheck"))) {
							java.math.BigDecimal stock = java.math.BigDecimal.ZERO;
							for (JSONObject s : server.table("stockPart").values())
								if (String.valueOf(body.getString("warehouseId")).equals(s.getString("warehouseId")) && String.valueOf(line.getString("partRecId")).equals(s.getString("partRecId")))
									stock = stock.add(docs.num(s, "qtyStock"));
							if (docs.num(line, "qtyPlan").compareTo(stock) > 0)
								return ErpServer.error(7000, goods + "库存不足（库存" + stock.stripTrailingZeros().toPlainString() + "），确定继续提交吗？");
						}
						String voucher = line.getString("voucherNo");
						if (!"1".equals(r.param("voucherNoIsCheck")) && voucher != null && !voucher.isEmpty())
							for (JSONObject l : server.table("salesOrderPart").values())
								if (voucher.equals(l.getString("voucherNo")))
									return ErpServer.error(10000, "券号" + voucher + "已在订单" + l.getString("orderNo") + "中使用，确定继续提交吗？");
					}
				}
				Object saved = docs.save("salesOrder", "salesOrderPart", "SO", "销售订单", body, false);
				return saved instanceof JSONObject && ((JSONObject) saved).containsKey("errorMsg") ? saved : ErpServer.ok("保存成功", saved);
			}
			if (p.length == 1 && "update".equals(p[0]))
				return docs.save("salesOrder", "salesOrderPart", "SO", "销售订单", JSON.parseObject(r.body, Feature.OrderedField), true);
			if (p.length == 1 && ("book".equals(p[0]) || "updateBook".equals(p[0]))) {
				JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
				if (body == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				JSONArray posted = body.getJSONArray("salesOrderParts");
				body.remove("salesOrderParts");
				docs.dates(body);
				if (posted == null || posted.isEmpty())
					return ErpServer.error(400, "请选择产品");
				JSONObject order, book;
				if ("book".equals(p[0])) {
					order = server.table("salesOrder").get(String.valueOf(body.getString("id")));
					if (order == null)
						return ErpServer.error(404, "订单不存在: " + body.getString("id"));
					int status = Integer.parseInt(order.getString("statusId"));
					if (status < 20 || status >= 90)
						return ErpServer.error(400, "订单未审核，不能预计入账");
					if (server.table("salesOrderBook").containsKey("YJ" + order.getString("id")))
						return ErpServer.error(400, "订单已预计入账");
					body.put("relNo", order.getString("id"));
					body.put("id", "YJ" + order.getString("id"));
					body.put("createTime", docs.now());
					book = server.put("salesOrderBook", body, null, false);
				} else {
					book = server.table("salesOrderBook").get(String.valueOf(body.getString("id")));
					if (book == null)
						return ErpServer.error(404, "预计入账不存在: " + body.getString("id"));
					order = server.table("salesOrder").get(String.valueOf(book.getString("relNo")));
					body.remove("relNo");
					book = server.put("salesOrderBook", body, book.getString("id"), true);
				}
				for (Object o : posted)
					((JSONObject) o).remove("id");
				String bookId = book.getString("id");
				server.table("salesOrderBookPart").values().removeIf(l -> bookId.equals(l.getString("orderNo")));
				docs.saveLines("salesOrderBookPart", bookId, posted);
				docs.sums(book, "salesOrderBookPart");
				book.put("bookStatus", "E");
				server.put("salesOrderBook", book, null, false);
				if (order != null) {
					order.put("bookStatus", "E");
					docs.status("salesOrder", order, order.getString("statusId"), order.getString("statusName"), "销售订单", "book".equals(p[0]) ? "预计入账" : "修改预计入账", order.getString("assistant1"));
				}
				return ErpServer.ok("保存成功", book);
			}
			if (p.length != 2)
				return null;
			String id = p[0];
			switch (p[1]) {
				case "find": {
					if (server.table("salesOrderBook").containsKey(id))
						return docs.lines("salesOrderBookPart", id);
					return docs.lines("salesOrderPart", id);
				}
				case "findOrder": {
					JSONObject o = server.table("salesOrder").containsKey(id) ? server.table("salesOrder").get(id) : server.table("salesRefund").get(id);
					return o == null ? ErpServer.error(404, "单据不存在: " + id) : o;
				}
				case "findBookInfo": {
					JSONObject order = server.table("salesOrder").get(id);
					if (order == null)
						return ErpServer.error(404, "订单不存在: " + id);
					JSONObject book = server.table("salesOrderBook").get("YJ" + id);
					return book != null ? book : order;
				}
				case "delete":
					return docs.delete("salesOrder", "salesOrderPart", id);
				case "audit":
				case "cancelAudit":
				case "reject":
					return docs.audit("salesOrder", "销售订单", "OrderInquiryActivity:audit", id, p[1], r.param("rejectReason"));
				case "saveDeposit": {
					JSONObject order = server.table("salesOrder").get(id);
					if (order == null)
						return ErpServer.error(404, "订单不存在: " + id);
					int status = Integer.parseInt(order.getString("statusId"));
					if (status < 20 || status > 50 || "E".equals(order.getString("bookStatus")) || "R".equals(order.getString("bookStatus")))
						return ErpServer.error(400, "订单当前状态不能收款: " + order.getString("statusName"));
					JSONObject account = r.param("accountId") == null ? null : server.table("capitalAccount").get(r.param("accountId"));
					if (account == null)
						return ErpServer.error(400, "请选择收款账户");
					java.math.BigDecimal amount;
					try {
						amount = new java.math.BigDecimal(String.valueOf(r.param("amount")));
					} catch (NumberFormatException e) {
						return ErpServer.error(400, "请填写正确的收款金额");
					}
					if (amount.signum() <= 0)
						return ErpServer.error(400, "请填写正确的收款金额");
					java.math.BigDecimal paid = java.math.BigDecimal.ZERO;
					for (JSONObject d : server.table("financeReceiveDetail").values())
						if (id.equals(d.getString("relNo")))
							paid = paid.add(docs.num(d, "amount"));
					JSONObject receive = new JSONObject(true);
					receive.put("id", server.nextId("financeReceive", "SK"));
					receive.put("customerId", order.getString("buyerId"));
					receive.put("customerName", order.getString("buyerName"));
					receive.put("accountId", account.getString("id"));
					receive.put("accountName", account.getString("text"));
					receive.put("amount", amount);
					receive.put("factAmount", amount);
					receive.put("invoiceNo", "");
					receive.put("receiveType", order.getString("receiveType"));
					receive.put("receiveTypeName", order.getString("receiveTypeName"));
					receive.put("remark", "订单" + id + "收款");
					receive.put("statusId", "10");
					receive.put("statusName", "新建");
					receive.put("tradeTime", docs.now());
					receive.put("tradeTypeId", 1);
					receive.put("tradeTypeName", "销售收款");
					receive = server.put("financeReceive", receive, null, false);
					JSONObject detail = new JSONObject(true);
					JSONObject parent = new JSONObject(true);
					parent.put("id", receive.getString("id"));
					detail.put("parentObj", parent);
					detail.put("relNo", id);
					detail.put("fromTypeId", "10");
					detail.put("fromType", "销售订单");
					detail.put("orderAmount", docs.num(order, "priceSum"));
					detail.put("paidAmount", paid);
					detail.put("amount", amount);
					detail.put("refundFlag", "N");
					detail.put("remark", "");
					server.put("financeReceiveDetail", detail, null, false);
					order.put("advanceReceiveValue", docs.num(order, "advanceReceiveValue").add(amount));
					order.put("buyerDebt", docs.num(order, "priceSum").subtract(docs.num(order, "advanceReceiveValue")));
					server.put("salesOrder", order, null, false);
					return ErpServer.ok("收款成功", receive);
				}
				default:
					return null;
			}
		});
		// UpdateSalesOrderActivty: salesOrderPart/{id}/delete (a line) and salesOrderPart/{id1,id2}/deleteList (the
		// lines of a goods pack): see SalesDocs.deleteLines; answers {"status":true,...} (the screen looks for "true").
		server.rule("/eidpws/scm/salesOrderPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/salesOrderPart/".length()).split("/");
			if (p.length != 2 || !("delete".equals(p[1]) || "deleteList".equals(p[1])))
				return null;
			return docs.deleteLines("salesOrder", "salesOrderPart", p[0]);
		});
		// SalesRefundQueryActivity, RefundDetailActivity, UpdateRefundActivty. Under scm/salesRefund/:
		// find?rows=&page=&query=&statusId=&orderDate_start=&orderDate_end=&orgId=: the refunds (SalesDocs.find);
		// POST create: a new refund "TH0001".. (SalesDocs.save), answered {"status","msg","data"}; POST update: the
		// changed refund, answered as the stored refund with its lines; {id}/find: its lines; {id}/delete (not
		// audited); {id}/audit (15 → 20), {id}/cancelAudit (20 → 15), answered {"status","msg","data"}.
		server.rule("/eidpws/scm/salesRefund/", r -> {
			String[] p = r.path.substring("/eidpws/scm/salesRefund/".length()).split("/");
			if (p.length == 1 && "find".equals(p[0]))
				return docs.find("salesRefund", r, null);
			if (p.length == 1 && "create".equals(p[0])) {
				Object saved = docs.save("salesRefund", "salesRefundPart", "TH", "销售退货单", JSON.parseObject(r.body, Feature.OrderedField), false);
				if (saved instanceof JSONObject && ((JSONObject) saved).containsKey("errorMsg"))
					return saved;
				// each line taken from an order line (fromNo) adds its quantity to that line's qtyRefund
				for (Object o : ((JSONObject) saved).getJSONArray("salesOrderParts")) {
					JSONObject from = server.table("salesOrderPart").get(String.valueOf(((JSONObject) o).getString("fromNo")));
					if (from != null)
						from.put("qtyRefund", docs.num(from, "qtyRefund").add(docs.num((JSONObject) o, "qtyPlan")));
				}
				return ErpServer.ok("保存成功", saved);
			}
			if (p.length == 1 && "update".equals(p[0]))
				return docs.save("salesRefund", "salesRefundPart", "TH", "销售退货单", JSON.parseObject(r.body, Feature.OrderedField), true);
			if (p.length != 2)
				return null;
			switch (p[1]) {
				case "find":
					return docs.lines("salesRefundPart", p[0]);
				case "delete":
					return docs.delete("salesRefund", "salesRefundPart", p[0]);
				case "audit":
				case "cancelAudit":
					return docs.audit("salesRefund", "销售退货单", "SalesRefundQueryActivity:audit", p[0], p[1], null);
				default:
					return null;
			}
		});
		// UpdateRefundActivty: salesRefundPart/{id}/delete: that line leaves its refund while it is not audited.
		server.rule("/eidpws/scm/salesRefundPart/", r -> {
			String[] p = r.path.substring("/eidpws/scm/salesRefundPart/".length()).split("/");
			if (p.length != 2 || !"delete".equals(p[1]))
				return null;
			return docs.deleteLines("salesRefund", "salesRefundPart", p[0]);
		});
		// RefundDetailActivity in approval mode calls office/approveTask/{billNo}/approval?opDesc=&approvalTypeId=10|20
		// and {approvalId}/transmit: ApprovalRules answers them for sales orders (SO) and refunds (TH) too (15 → 20
		// 已审核 / 12 已驳回 with rejectReason = opDesc, an approval step and a log record), so no rule here.
		// AddGoodsActivity, UpdateGoodsActivity: priceListDetail/findPricesClient?partRecordIds=a,b&customerId=&unitIds=
		// &orderDate=: for each goods, "<goods id>_" normalPrice, lowestPrice, billPrice, redLinePrice,
		// priceListDetailId, priceListName, QuantityPriceStrategy and defaultPriceType (of its priceList record) from
		// the first line of the customer's price lists that holds it (in that unit when given); a goods no list holds
		// answers only its own normalPrice.
		server.rule("/eidpws/base/priceListDetail/findPricesClient", r -> {
			Set<String> lists = new HashSet<>();
			for (JSONObject a : server.table("priceListAssign").values())
				if (a.getString("customerId") != null && a.getString("customerId").equals(r.param("customerId")))
					lists.add(a.getString("listRecordId"));
			List<String> units = r.param("unitIds") == null ? new ArrayList<>() : Arrays.asList(r.param("unitIds").split(","));
			JSONObject o = new JSONObject(true);
			if (r.param("partRecordIds") == null)
				return o;
			String[] ids = r.param("partRecordIds").split(",");
			for (int i = 0; i < ids.length; i++) {
				String unit = i < units.size() ? units.get(i) : null;
				JSONObject found = null;
				for (JSONObject pd : server.table("priceListDetail").values())
					if (lists.contains(pd.getString("listRecordId")) && ids[i].equals(pd.getString("partRecordId"))
							&& (unit == null || pd.getString("unitId") == null || unit.equals(pd.getString("unitId")))) {
						found = pd;
						break;
					}
				String k = ids[i] + "_";
				if (found == null) {
					JSONObject g = server.table("goods").get(ids[i]);
					if (g != null && g.getString("normalPrice") != null)
						o.put(k + "normalPrice", g.getString("normalPrice"));
					continue;
				}
				for (String f : Arrays.asList("normalPrice", "lowestPrice", "billPrice", "redLinePrice"))
					if (found.get(f) != null)
						o.put(k + f, found.get(f));
				o.put(k + "priceListDetailId", found.getString("id"));
				o.put(k + "priceListName", found.getString("listName"));
				if (found.getString("quantityPriceStrategy") != null)
					o.put(k + "QuantityPriceStrategy", found.getString("quantityPriceStrategy"));
				JSONObject list = server.table("priceList").get(String.valueOf(found.getString("listRecordId")));
				if (list != null && list.getString("defaultPriceType") != null)
					o.put(k + "defaultPriceType", list.getString("defaultPriceType"));
			}
			return o;
		});
		// DesignerListActivity: system/user/findDesigner answers the employees stored as designers ("designer"
		// records, each an employee: id, empName, fullSpell, sex, empOrg, empOrgName, position), in the order stored.
		// The generic rule would answer every user, passwords included.
		server.rule("/eidpws/system/user/findDesigner", r -> {
			return new JSONArray(new ArrayList<Object>(server.table("designer").values()));
		});
		// The sales exchange (销售换货), the sales ledger (销售台账) and a customer's credit (信用额度). All are
		// computed from stored records. Orders are "salesOrder" + "salesOrderPart" (orderNo = the order's id), refunds
		// "salesRefund" + "salesRefundPart" (a plain sales return posts to salesRefund/create). Statuses: 10 新建, 12 已驳回, 15 待审核, 20 已审核 and on (90 and on: closed).
		class RetLedgerDocs {
			final java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String now() {
				return time.format(new Date());
			}

			java.math.BigDecimal num(JSONObject o, String f) {
				java.math.BigDecimal v = o == null ? null : o.getBigDecimal(f);
				return v == null ? java.math.BigDecimal.ZERO : v;
			}

			int status(JSONObject o) {
				String s = o.getString("statusId");
				return s == null || !s.matches("\\d+") ? 0 : Integer.parseInt(s);
			}

			/** The date part "yyyy-MM-dd" of a stored date (text or milliseconds), or "". */
			String day(Object v) {
				if (v instanceof Number)
					return time.format(new Date(((Number) v).longValue())).substring(0, 10);
				String s = v == null ? "" : String.valueOf(v);
				return s.length() > 10 ? s.substring(0, 10) : s;
			}

			JSONArray lines(String partTable, String orderNo) {
				JSONArray list = new JSONArray();
				for (JSONObject l : server.table(partTable).values())
					if (orderNo.equals(l.getString("orderNo")))
						list.add(l);
				return list;
			}

			/** The customer's credit record: the last stored customerCreditRequest of it, or null. */
			JSONObject credit(String customerId) {
				JSONObject credit = null;
				for (JSONObject c : server.table("customerCreditRequest").values())
					if (customerId.equals(c.getString("customerId")))
						credit = c;
				return credit;
			}

			/** A posted document (its lines in salesOrderParts) stored as a new one with status 15 待审核: its lines,
			 * priceSum = Σ unitPrice × qtyPlan, buyerDebt = priceSum - advanceReceiveValue, a log record and a submit
			 * step (approveFlowDetail, billNo = its id). Answers the stored document with its lines. */
			JSONObject submit(String table, String partTable, String prefix, String billType, JSONObject body, JSONArray posted) {
				for (String f : Arrays.asList("orderDate", "requireArriveDate"))
					if (body.get(f) instanceof Number)
						body.put(f, time.format(new Date(((Number) body.get(f)).longValue())));
				if (body.getString("warehouseName") == null && server.table("warehouse").containsKey(body.getString("warehouseId")))
					body.put("warehouseName", server.table("warehouse").get(body.getString("warehouseId")).getString("warehouseName"));
				body.put("id", server.nextId(table, prefix));
				if (body.getString("orderDate") == null)
					body.put("orderDate", now());
				if (body.getString("createEmp") == null)
					body.put("createEmp", body.getString("assistantId"));
				body.put("createTime", now());
				body.put("statusId", "15");
				body.put("statusName", "待审核");
				JSONObject doc = server.put(table, body, null, false);
				java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
				for (Object o : posted) {
					JSONObject line = (JSONObject) o;
					line.remove("id");
					line.remove("parentObj");
					line.remove("isNewAdd");
					line.put("orderNo", doc.getString("id"));
					server.put(partTable, line, null, false);
					sum = sum.add(num(line, "unitPrice").multiply(num(line, "qtyPlan")));
				}
				doc.put("priceSum", sum);
				doc.put("buyerDebt", sum.subtract(num(doc, "advanceReceiveValue")));
				JSONObject log = new JSONObject(true);
				log.put("billTypeId", prefix);
				log.put("billType", billType);
				log.put("billNo", doc.getString("id"));
				log.put("statusId", "15");
				log.put("statusName", "待审核");
				log.put("opDesc", "换货申请：新建" + billType + "并提交审核");
				log.put("modifyEmpName", doc.getString("assistant1"));
				log.put("modifyTime", now());
				server.put("log", log, null, false);
				JSONObject step = new JSONObject(true);
				step.put("billNo", doc.getString("id"));
				step.put("levelName", "提交");
				step.put("isApproved", "1");
				step.put("empName", doc.getString("assistant1"));
				step.put("finishTime", now());
				step.put("costTime", "");
				step.put("remark", "换货申请");
				server.put("approveFlowDetail", step, null, false);
				JSONObject answer = new JSONObject(true);
				answer.putAll(doc);
				answer.put("salesOrderParts", lines(partTable, doc.getString("id")));
				return answer;
			}

			/** The goods type and all its ancestors (goodsType.parentId). */
			Set<String> typePath(String typeId) {
				Set<String> path = new LinkedHashSet<>();
				while (typeId != null && !typeId.isEmpty() && path.add(typeId)) {
					JSONObject t = server.table("goodsType").get(typeId);
					typeId = t == null ? null : t.getString("parentId");
				}
				return path;
			}
		}
		RetLedgerDocs rl = new RetLedgerDocs();
		// SalesExchangeSubmitActivity: POST scm/salesExchange/save {"salesRefund":{...},"salesOrder":{...}}: the goods
		// given back become a refund "TH...." (salesRefund/salesRefundPart; customer, return warehouse and a line with a
		// quantity required) and the goods taken a sales order "SO...." (salesOrder/salesOrderPart; customer, outbound
		// warehouse and a line required), both 15 待审核 with relNo = the source order, each with a log record and a
		// submit step.
		// Answers {"status":true,"msg","data":{"salesRefund":..., "salesOrder":...}} with their lines.
		server.rule("/eidpws/scm/salesExchange/save", r -> {
			JSONObject body = r.body.trim().isEmpty() ? null : JSON.parseObject(r.body, Feature.OrderedField);
			JSONObject refund = body == null ? null : body.getJSONObject("salesRefund");
			JSONObject order = body == null ? null : body.getJSONObject("salesOrder");
			if (refund == null || order == null)
				return ErpServer.error(400, "请求内容缺少退货单或销售单");
			JSONArray back = refund.getJSONArray("salesOrderParts");
			JSONArray taken = order.getJSONArray("salesOrderParts");
			refund.remove("salesOrderParts");
			order.remove("salesOrderParts");
			if (refund.getString("buyerId") == null || order.getString("buyerId") == null)
				return ErpServer.error(400, "请选择客户");
			if (refund.getString("warehouseId") == null)
				return ErpServer.error(400, "请选择退货仓库");
			if (order.getString("warehouseId") == null)
				return ErpServer.error(400, "请选择出库仓库");
			if (back != null)
				back.removeIf(o -> rl.num((JSONObject) o, "qtyPlan").signum() <= 0);
			if (back == null || back.isEmpty())
				return ErpServer.error(400, "请选择退货商品");
			if (taken == null || taken.isEmpty())
				return ErpServer.error(400, "请选择产品");
			if (order.getString("bookStatus") == null)
				order.put("bookStatus", "N");
			JSONObject savedRefund = rl.submit("salesRefund", "salesRefundPart", "TH", "销售退货单", refund, back);
			JSONObject savedOrder = rl.submit("salesOrder", "salesOrderPart", "SO", "销售订单", order, taken);
			JSONObject data = new JSONObject(true);
			data.put("salesRefund", savedRefund);
			data.put("salesOrder", savedOrder);
			return ErpServer.ok("保存成功", data);
		});
		// SalesLedgerActivity: scm/salesOrderPart/daily?rows=&page=&query=&partRecordId=&startDate=&endDate=&orgId=&empId=
		// &goodsTypeId=&statusId=&statusId_gte=: the sales flows, one per stored order line, each with parentObj = its
		// order and goods (from the goods table when the line holds none) and, where the line holds none, taxPrice
		// (价税合计) = unitPrice × qtyPlan. Kept where the order date lies within startDate..endDate, the order's org is
		// orgId or under it (organization.treePath), its assistantId is empId, its statusId is statusId and at least
		// statusId_gte, the line's goods is partRecordId, of goodsTypeId or a type under it, and "query" is found in the
		// order's id, customer, receiver or phone or the goods' name or model. Newest first, paged by rows/page.
		server.rule("/eidpws/scm/salesOrderPart/daily", r -> {
			List<JSONObject> flows = new ArrayList<>();
			for (JSONObject line : server.table("salesOrderPart").values()) {
				JSONObject order = server.table("salesOrder").get(String.valueOf(line.getString("orderNo")));
				if (order == null)
					continue;
				String date = rl.day(order.get("orderDate"));
				JSONObject stored = server.table("goods").get(String.valueOf(line.getString("partRecId")));
				JSONObject goods = line.getJSONObject("goods") != null ? line.getJSONObject("goods") : stored;
				if (r.param("startDate") != null && date.compareTo(r.param("startDate")) < 0)
					continue;
				if (r.param("endDate") != null && date.compareTo(r.param("endDate")) > 0)
					continue;
				if (r.param("orgId") != null && !r.param("orgId").equals(order.getString("orgId"))) {
					JSONObject org = server.table("organization").get(String.valueOf(order.getString("orgId")));
					if (org == null || org.getString("treePath") == null || !org.getString("treePath").contains(r.param("orgId") + "-"))
						continue;
				}
				if (r.param("empId") != null && !r.param("empId").equals(order.getString("assistantId")))
					continue;
				if (r.param("statusId") != null && !r.param("statusId").equals(order.getString("statusId")))
					continue;
				if (r.param("statusId_gte") != null && r.param("statusId_gte").matches("\\d+") && rl.status(order) < Integer.parseInt(r.param("statusId_gte")))
					continue;
				if (r.param("partRecordId") != null && !r.param("partRecordId").equals(line.getString("partRecId")))
					continue;
				if (r.param("goodsTypeId") != null) {
					String typeId = stored != null ? stored.getString("goodsTypeId") : goods == null ? null : goods.getString("goodsTypeId");
					if (!rl.typePath(typeId).contains(r.param("goodsTypeId")))
						continue;
				}
				String q = r.param("query");
				if (q != null) {
					boolean found = false;
					for (String f : Arrays.asList("id", "buyerName", "receiverName", "receiverPhone"))
						found |= order.getString(f) != null && order.getString(f).contains(q);
					for (String f : Arrays.asList("partName", "pnModel"))
						found |= goods != null && goods.getString(f) != null && goods.getString(f).contains(q);
					if (!found)
						continue;
				}
				JSONObject flow = new JSONObject(true), parent = new JSONObject(true);
				flow.putAll(line);
				parent.putAll(order);
				flow.put("parentObj", parent);
				if (line.getJSONObject("goods") == null && stored != null)
					flow.put("goods", new JSONObject(new LinkedHashMap<>(stored)));
				if (line.get("taxPrice") == null)
					flow.put("taxPrice", rl.num(line, "unitPrice").multiply(rl.num(line, "qtyPlan")));
				flows.add(flow);
			}
			flows.sort((a, b) -> {
				JSONObject x = a.getJSONObject("parentObj"), y = b.getJSONObject("parentObj");
				int c = String.valueOf(y.getString("orderDate")).compareTo(String.valueOf(x.getString("orderDate")));
				return c != 0 ? c : y.getString("id").compareTo(x.getString("id"));
			});
			return ErpServer.page(flows, r);
		});
		// CustomerAmountActivity: base/customerCreditRequest/{customerId}/findCustomerCredit: the customer's credit as a
		// CustomerAmount. Its credit record (customerCreditRequest, customerId; the last stored one) gives fixedAmount,
		// tempAmount, creditDays, creditDayUnit (天 or 月) and the start of the current period (currentAccountDate, else
		// the first day of this month); endAccountDate = start + creditDays (days or months) - 1 day. From the customer's
		// stored documents: previousBalance = audited orders (20..89) - audited refunds (20..89) - receipts
		// (financeReceive, customerId, statusId 20 and on, factAmount) dated before the period; currentAmount = the same
		// dated from the start on; orderDemandAmount (在途) = orders not audited yet (10 新建, 15 待审核);
		// amount = previousBalance + currentAmount + orderDemandAmount. A customer without a credit record has limits 0.
		server.rule("/eidpws/base/customerCreditRequest/", r -> {
			String[] p = r.path.substring("/eidpws/base/customerCreditRequest/".length()).split("/");
			if (p.length != 2 || !"findCustomerCredit".equals(p[1]))
				return null;
			String customerId = p[0];
			JSONObject customer = server.table("customer").get(customerId);
			if (customer == null)
				return ErpServer.error(404, "客户不存在: " + customerId);
			JSONObject credit = rl.credit(customerId);
			int days = credit == null || credit.getInteger("creditDays") == null ? 0 : credit.getInteger("creditDays");
			String unit = credit == null || credit.getString("creditDayUnit") == null ? "天" : credit.getString("creditDayUnit");
			java.time.LocalDate start = credit != null && credit.getString("currentAccountDate") != null
					? java.time.LocalDate.parse(rl.day(credit.get("currentAccountDate"))) : java.time.LocalDate.now().withDayOfMonth(1);
			String end = days <= 0 ? null : ("月".equals(unit) ? start.plusMonths(days) : start.plusDays(days)).minusDays(1).toString();
			String from = start.toString();
			java.math.BigDecimal previous = java.math.BigDecimal.ZERO, current = java.math.BigDecimal.ZERO, demand = java.math.BigDecimal.ZERO;
			for (JSONObject o : server.table("salesOrder").values()) {
				if (!customerId.equals(o.getString("buyerId")))
					continue;
				int s = rl.status(o);
				java.math.BigDecimal v = rl.num(o, "priceSum");
				if (s == 10 || s == 15)
					demand = demand.add(v);
				else if (s >= 20 && s < 90) {
					if (rl.day(o.get("orderDate")).compareTo(from) < 0)
						previous = previous.add(v);
					else
						current = current.add(v);
				}
			}
			for (JSONObject o : server.table("salesRefund").values()) {
				int s = rl.status(o);
				if (!customerId.equals(o.getString("buyerId")) || s < 20 || s >= 90)
					continue;
				if (rl.day(o.get("orderDate")).compareTo(from) < 0)
					previous = previous.subtract(rl.num(o, "priceSum"));
				else
					current = current.subtract(rl.num(o, "priceSum"));
			}
			for (JSONObject o : server.table("financeReceive").values()) {
				if (!customerId.equals(o.getString("customerId")) || rl.status(o) < 20)
					continue;
				java.math.BigDecimal v = o.get("factAmount") != null ? rl.num(o, "factAmount") : rl.num(o, "amount");
				if (rl.day(o.get("tradeTime")).compareTo(from) < 0)
					previous = previous.subtract(v);
				else
					current = current.subtract(v);
			}
			JSONObject a = new JSONObject(true);
			a.put("id", credit == null ? customerId : credit.getString("id"));
			a.put("customerName", customer.getString("customerName"));
			a.put("currentAccountDate", from);
			a.put("endAccountDate", end);
			a.put("currentAmount", current);
			a.put("previousBalance", previous);
			a.put("orderDemandAmount", demand);
			a.put("amount", previous.add(current).add(demand));
			a.put("fixedAmount", credit == null ? java.math.BigDecimal.ZERO : rl.num(credit, "fixedAmount"));
			a.put("tempAmount", credit == null ? java.math.BigDecimal.ZERO : rl.num(credit, "tempAmount"));
			a.put("creditDays", days);
			a.put("creditDayUnit", unit);
			return a;
		});
		// SalesReportActivty, CustomerDetailActivity: base/customer/view/{id}: the stored customer with the credit of its
		// credit record (RetLedgerDocs.credit): customerCredits = fixedAmount + tempAmount, creditDays.
		server.rule("/eidpws/base/customer/view/", r -> {
			String id = r.path.substring("/eidpws/base/customer/view/".length());
			JSONObject customer = server.table("customer").get(id), credit = rl.credit(id);
			if (customer == null)
				return null;
			JSONObject c = new JSONObject(true);
			c.putAll(customer);
			if (credit != null) {
				c.put("customerCredits", rl.num(credit, "fixedAmount").add(rl.num(credit, "tempAmount")));
				c.put("creditDays", credit.getInteger("creditDays"));
			}
			return c;
		});
	}
}
