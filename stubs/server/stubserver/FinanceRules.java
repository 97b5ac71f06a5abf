/*
 * Part of the ERP server stand-in: the rules of the finance (budgets, cost claims, receipts) screens that the generic rules of ErpServer
 * do not answer in the form the client reads. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.*;

final class FinanceRules {
	private FinanceRules() {
	}

	static void register(ErpServer server) {
		Receipts.register(server);
		Budgets.register(server);
		// Budgets (budget/budget), expense claims (budget/costReimburse), entry applications (hr/hrEntry) and
		// leave applications (hr/leaveManage) through their approval, as their detail screens call it:
		// {id}/report submits a document below 20 (10 新建; 12 驳回 of a claim) to 20 审批中; {id}/cancelReport takes
		// a 20 back to 10 新建; {id}/audit (budget, claim) or {id}/approval (entry, leave) approves a 20 to 50 已审核;
		// {id}/reject?rejectReason= (required) takes a 20 back to 驳回 (12 for a claim, else 10) and keeps the
		// reason (a claim's "reason", else "rejectReason"). Each adds an approval step (approveFlowDetail,
		// billNo = the document's id; report and cancelReport by the applicant) and a "log" record
		// (billTypeId = the id's first two letters, which OrderTimelineActivity asks for). Answers {"status","msg","data": the stored document}; a document not
		// in the status the action needs is refused. costReimburse/{id}/findApply answers that one claim (the
		// approval list and a push open CostDetailActivity by it). Other paths of these entities fall through.
		for (String entity : Arrays.asList("budget/budget", "budget/costReimburse", "hr/hrEntry", "hr/leaveManage")) {
			String table = entity.substring(entity.indexOf('/') + 1);
			server.rule("/eidpws/" + entity + "/", r -> {
				String[] p = r.path.substring(("/eidpws/" + entity + "/").length()).split("/");
				if (p.length == 2 && "findApply".equals(p[1]) && "costReimburse".equals(table))
					return server.table(table).containsKey(p[0]) ? server.table(table).get(p[0]) : ErpServer.error(404, "报销单不存在: " + p[0]);
				if (p.length != 2 || !Arrays.asList("report", "cancelReport", "audit", "approval", "reject").contains(p[1]))
					return null;
				JSONObject doc = server.table(table).get(p[0]);
				if (doc == null)
					return ErpServer.error(404, "单据不存在: " + p[0]);
				int from = doc.getIntValue("statusId"), to;
				String name, level, msg, reason = r.param("rejectReason");
				boolean claim = "costReimburse".equals(table);
				if ("report".equals(p[1]) && from < 20) {
					to = 20; name = "审批中"; level = "提交"; msg = "提交成功";
				} else if ("cancelReport".equals(p[1]) && from == 20) {
					to = 10; name = "新建"; level = "取消提交"; msg = "已取消提交";
				} else if (("audit".equals(p[1]) || "approval".equals(p[1])) && from == 20) {
					to = 50; name = "已审核"; level = "审核"; msg = "审核成功";
				} else if ("reject".equals(p[1]) && from == 20) {
					if (reason == null || reason.trim().isEmpty())
						return ErpServer.error(400, "驳回原因不能为空");
					to = claim ? 12 : 10; name = "驳回"; level = "驳回"; msg = "已驳回";
					doc.put(claim ? "reason" : "rejectReason", reason);
				} else
					return ErpServer.error(400, "单据" + p[0] + "当前状态（" + doc.getString("statusName") + "）不能执行此操作");
				doc.put("statusId", entity.startsWith("hr/") ? (Object) to : String.valueOf(to));
				doc.put("statusName", name);
				String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				JSONObject step = new JSONObject(true);
				step.put("billNo", p[0]);
				step.put("levelName", level);
				step.put("isApproved", "reject".equals(p[1]) ? "0" : "1");
				if ("report".equals(p[1]) || "cancelReport".equals(p[1]))
					step.put("empName", doc.getString(claim ? "assistant2" : "empName"));
				step.put("finishTime", now);
				step.put("costTime", "");
				step.put("remark", "reject".equals(p[1]) ? reason : "");
				server.put("approveFlowDetail", step, null, false);
				JSONObject log = new JSONObject(true);
				log.put("billTypeId", p[0].length() < 2 ? null : p[0].substring(0, 2));
				log.put("billNo", p[0]);
				log.put("statusId", String.valueOf(to));
				log.put("statusName", name);
				log.put("opDesc", "reject".equals(p[1]) ? msg + "：" + reason : msg);
				log.put("modifyTime", now);
				server.put("log", log, null, false);
				return ErpServer.ok(msg, doc);
			});
		}
		// budgetDetail/{budgetId}/findDetail: the lines of that budget, each with parentObj the stored budget
		// itself (BudgetDetai2lActivity, opened from the approval list, takes the budget from the first line's
		// parentObj); a line of a plain budget (type 10) carries the tracking figures of its costType
		// (Budgets.track). budgetDetail/update: the posted line is stored (merged into the stored one when
		// it has an id; a new one needs its parentObj) under a parentObj cut to its id, and answered as stored.
		server.rule("/eidpws/budget/budgetDetail/", r -> {
			String[] p = r.path.substring("/eidpws/budget/budgetDetail/".length()).split("/");
			if (p.length == 2 && "findDetail".equals(p[1])) {
				JSONArray list = new JSONArray();
				for (JSONObject d : server.table("budgetDetail").values())
					if (d.getJSONObject("parentObj") != null && p[0].equals(d.getJSONObject("parentObj").getString("id"))) {
						JSONObject one = new JSONObject(true);
						one.putAll(d);
						if (server.table("budget").containsKey(p[0]))
							one.put("parentObj", server.table("budget").get(p[0]));
						if ("10".equals(one.getJSONObject("parentObj").getString("budgetType")))
							Budgets.track(server, p[0], one.getString("costType"), one);
						list.add(one);
					}
				return list;
			}
			if (p.length != 1 || !"update".equals(p[0]))
				return null;
			JSONObject line = JSON.parseObject(r.body, Feature.OrderedField);
			if (line == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			String id = line.getString("id");
			if (id != null && !server.table("budgetDetail").containsKey(id))
				return ErpServer.error(404, "记录不存在: " + id);
			JSONObject parent = line.getJSONObject("parentObj");
			if (parent != null) {
				JSONObject ref = new JSONObject(true);
				ref.put("id", parent.getString("id"));
				line.put("parentObj", ref);
			} else if (id == null)
				return ErpServer.error(400, "预算明细缺少所属预算");
			return server.put("budgetDetail", line, null, true);
		});
		// Lines of an expense claim, kept under parentObj.id; after each change the claim's amount is
		// the sum of its lines' prices. {claimId}/create adds a line and answers it, update merges one
		// and answers it, {id}/delete removes one, {claimId}/findDetail lists them.
		server.rule("/eidpws/budget/costReimburseDetail/", r -> {
			String[] p = r.path.substring("/eidpws/budget/costReimburseDetail/".length()).split("/");
			LinkedHashMap<String, JSONObject> lines = server.table("costReimburseDetail");
			String claimId;
			Object answer;
			if (p.length == 2 && "findDetail".equals(p[1])) {
				JSONArray list = new JSONArray();
				for (JSONObject d : lines.values())
					if (d.getJSONObject("parentObj") != null && p[0].equals(d.getJSONObject("parentObj").getString("id")))
						list.add(d);
				return list;
			} else if (p.length == 2 && "create".equals(p[1])) {
				JSONObject line = JSON.parseObject(r.body, Feature.OrderedField);
				if (line == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				if (!server.table("costReimburse").containsKey(p[0]))
					return ErpServer.error(404, "报销单不存在: " + p[0]);
				JSONObject ref = new JSONObject(true);
				ref.put("id", claimId = p[0]);
				line.remove("id");
				line.put("parentObj", ref);
				answer = server.put("costReimburseDetail", line, null, false);
			} else if (p.length == 1 && "update".equals(p[0])) {
				JSONObject line = JSON.parseObject(r.body, Feature.OrderedField);
				if (line == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				JSONObject old = line.getString("id") == null ? null : lines.get(line.getString("id"));
				if (old == null)
					return ErpServer.error(404, "记录不存在: " + line.getString("id"));
				line.remove("parentObj");
				answer = server.put("costReimburseDetail", line, null, true);
				claimId = old.getJSONObject("parentObj") == null ? null : old.getJSONObject("parentObj").getString("id");
			} else if (p.length == 2 && "delete".equals(p[1])) {
				JSONObject gone = lines.remove(p[0]);
				if (gone == null)
					return ErpServer.error(404, "记录不存在: " + p[0]);
				answer = ErpServer.ok("删除成功", gone);
				claimId = gone.getJSONObject("parentObj") == null ? null : gone.getJSONObject("parentObj").getString("id");
			} else
				return null;
			JSONObject claim = claimId == null ? null : server.table("costReimburse").get(claimId);
			if (claim != null) {
				java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
				for (JSONObject d : lines.values())
					if (d.getJSONObject("parentObj") != null && claimId.equals(d.getJSONObject("parentObj").getString("id")) && d.getBigDecimal("price") != null)
						sum = sum.add(d.getBigDecimal("price"));
				claim.put("amount", sum);
			}
			return answer;
		});
		// costReimburse/update: the posted claim is merged into the stored one; its costReimburseDetails
		// become the claim's lines (lines left out are removed) and its amount their sum. Answers the
		// stored claim with its lines.
		server.rule("/eidpws/budget/costReimburse/update", r -> {
			JSONObject claim = JSON.parseObject(r.body, Feature.OrderedField);
			if (claim == null)
				return ErpServer.error(400, "请求内容不是JSON对象");
			String id = claim.getString("id");
			if (id == null || !server.table("costReimburse").containsKey(id))
				return ErpServer.error(404, "报销单不存在: " + id);
			JSONArray posted = claim.getJSONArray("costReimburseDetails");
			claim.remove("costReimburseDetails");
			if (posted != null) {
				Set<String> keep = new java.util.HashSet<>();
				for (Object o : posted)
					if (((JSONObject) o).getString("id") != null)
						keep.add(((JSONObject) o).getString("id"));
				server.table("costReimburseDetail").values().removeIf(d -> d.getJSONObject("parentObj") != null
						&& id.equals(d.getJSONObject("parentObj").getString("id")) && !keep.contains(d.getString("id")));
				for (Object o : posted) {
					JSONObject ref = new JSONObject(true);
					ref.put("id", id);
					((JSONObject) o).put("parentObj", ref);
					server.put("costReimburseDetail", (JSONObject) o, null, true);
				}
			}
			JSONArray lines = new JSONArray();
			java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
			for (JSONObject d : server.table("costReimburseDetail").values())
				if (d.getJSONObject("parentObj") != null && id.equals(d.getJSONObject("parentObj").getString("id"))) {
					lines.add(d);
					if (d.getBigDecimal("price") != null)
						sum = sum.add(d.getBigDecimal("price"));
				}
			claim.put("amount", sum);
			JSONObject stored = server.put("costReimburse", claim, id, true);
			JSONObject out = new JSONObject(true);
			out.putAll(stored);
			out.put("costReimburseDetails", lines);
			return out;
		});
	}

	/** Receipts, receipt notices, receivables and payables and their overdue documents. */
	static final class Receipts {
		private static BigDecimal num(JSONObject o, String field) {
			BigDecimal v = o == null ? null : o.getBigDecimal(field);
			return v == null ? BigDecimal.ZERO : v;
		}

		/** The date part (yyyy-MM-dd) of a stored date: text as stored, or epoch milliseconds as fastjson writes a Date. */
		private static String day(Object v) {
			if (v == null)
				return "";
			if (v instanceof Number)
				return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) v).longValue()));
			String s = String.valueOf(v);
			return s.length() > 10 ? s.substring(0, 10) : s;
		}

		private static String today() {
			return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}

		private static boolean matches(JSONObject o, String query) {
			return query == null || o.values().stream().anyMatch(x -> x != null && String.valueOf(x).contains(query));
		}

		/** An audited document: statusId 20 or above. */
		private static boolean audited(JSONObject o) {
			try {
				return Integer.parseInt(String.valueOf(o.getString("statusId"))) >= 20;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		/** A purchase order's total: unitValue x qtyPlan of its purchaseOrderPart lines. */
		private static BigDecimal purchaseTotal(ErpServer server, String orderId) {
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject l : server.table("purchaseOrderPart").values())
				if (l.getJSONObject("parentObj") != null && orderId.equals(l.getJSONObject("parentObj").getString("id")))
					sum = sum.add(num(l, "unitValue").multiply(num(l, "qtyPlan")));
			return sum;
		}

		/** An audited sales order still owed (buyerDebt above 0) whose requireArriveDate is before today. */
		static boolean overdueReceivable(JSONObject o) {
			return audited(o) && num(o, "buyerDebt").signum() > 0 && day(o.get("requireArriveDate")).compareTo(today()) < 0;
		}

		/** What is still to pay on an audited purchase order whose arriveDate is before today: its total less the audited payments against it (financePayment relNo); else 0. */
		static BigDecimal overduePayable(ErpServer server, JSONObject o) {
			if (!audited(o) || day(o.get("arriveDate")).compareTo(today()) >= 0)
				return BigDecimal.ZERO;
			BigDecimal paid = BigDecimal.ZERO;
			for (JSONObject f : server.table("financePayment").values())
				if (o.getString("id").equals(f.getString("relNo")) && audited(f))
					paid = paid.add(num(f, "amount"));
			return purchaseTotal(server, o.getString("id")).subtract(paid).max(BigDecimal.ZERO);
		}

		/** {before start, from start to end} sums of value over the records kept, by the day of their date field. */
		private static BigDecimal[] byPeriod(Collection<JSONObject> records, java.util.function.Predicate<JSONObject> kept, String dateField,
				java.util.function.Function<JSONObject, BigDecimal> value, String start, String end) {
			BigDecimal[] sums = { BigDecimal.ZERO, BigDecimal.ZERO };
			for (JSONObject o : records) {
				String d = day(o.get(dateField));
				if (kept.test(o) && (end == null || d.compareTo(end) <= 0)) {
					int i = start != null && d.compareTo(start) < 0 ? 0 : 1;
					sums[i] = sums[i].add(value.apply(o));
				}
			}
			return sums;
		}

		/** byPeriod of the approved (50) cost claims (amount, by orderDate) whose relOrderNo is an order of that table whose party field is the party. */
		private static BigDecimal[] claimed(ErpServer server, String orders, String partyField, String party, String start, String end) {
			return byPeriod(server.table("costReimburse").values(), c -> "50".equals(c.getString("statusId"))
					&& server.table(orders).containsKey(String.valueOf(c.getString("relOrderNo")))
					&& party.equals(server.table(orders).get(c.getString("relOrderNo")).getString(partyField)), "orderDate", c -> num(c, "amount"), start, end);
		}

		static void register(ErpServer server) {
			// SalesReceiveActivity: financeReceive/findFinanceReceive?rows=&page=&query=&customerId=&statusId=&receiveType=
			// &tradeTypeId=&orderDate_start=&orderDate_end=: the receipts, each given filter applied (the dates bound the
			// receipt's tradeTime day), newest first, paged.
			server.rule("/eidpws/finance/financeReceive/findFinanceReceive", r -> {
				List<JSONObject> all = new ArrayList<>(server.table("financeReceive").values());
				for (String f : Arrays.asList("customerId", "statusId", "receiveType", "tradeTypeId")) {
					String v = r.param(f);
					if (v != null)
						all.removeIf(o -> !v.equals(o.getString(f)));
				}
				String start = r.param("orderDate_start"), end = r.param("orderDate_end");
				all.removeIf(o -> !matches(o, r.param("query")) || start != null && day(o.get("tradeTime")).compareTo(start) < 0
						|| end != null && day(o.get("tradeTime")).compareTo(end) > 0);
				all.sort((a, b) -> String.valueOf(b.getString("id")).compareTo(String.valueOf(a.getString("id"))));
				return ErpServer.page(all, r);
			});
			// SalesReceiveAddActivity: POST financeReceive/create (a new receipt "SK0001".., 待审核 15, its names taken from
			// the customer, capital account and receive type, factAmount = amount) and POST financeReceive/update (a
			// receipt not audited yet, merged). Customer, account and an amount above 0 are required. Both answer
			// {"status","msg","data": the stored receipt}.
			for (String action : Arrays.asList("create", "update")) {
				server.rule("/eidpws/finance/financeReceive/" + action, r -> {
					JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
					if (body == null)
						return ErpServer.error(400, "请求内容不是JSON对象");
					JSONObject stored = null;
					if ("update".equals(action)) {
						stored = server.table("financeReceive").get(String.valueOf(body.getString("id")));
						if (stored == null)
							return ErpServer.error(404, "收款单不存在: " + body.getString("id"));
						if (audited(stored))
							return ErpServer.error(400, "收款单已审核，不能修改");
					}
					JSONObject customer = server.table("customer").get(String.valueOf(body.getString("customerId")));
					JSONObject account = server.table("capitalAccount").get(String.valueOf(body.getString("accountId")));
					if (customer == null)
						return ErpServer.error(400, "请选择客户");
					if (account == null)
						return ErpServer.error(400, "请选择收款账户");
					if (num(body, "amount").signum() <= 0)
						return ErpServer.error(400, "请填写正确的实收金额");
					body.put("customerName", customer.getString("customerName"));
					body.put("accountName", account.getString("text"));
					JSONObject type = server.table("billType").get(String.valueOf(body.getString("receiveType")));
					body.put("receiveTypeName", type == null ? "" : type.getString("text"));
					body.put("factAmount", body.getBigDecimal("amount"));
					body.put("tradeTime", body.get("tradeTime") instanceof Number
							? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(body.getLongValue("tradeTime"))) : body.get("tradeTime"));
					if (stored == null) {
						body.put("id", server.nextId("financeReceive", "SK"));
						body.put("statusId", "15");
						body.put("statusName", "待审核");
						return ErpServer.ok("保存成功", server.put("financeReceive", body, null, false));
					}
					body.remove("statusId");
					body.remove("statusName");
					return ErpServer.ok("修改成功", server.put("financeReceive", body, stored.getString("id"), true));
				});
			}
			// SalesReceiveDetailActivity: financeReceive/{id}/saveAudit takes a 待审核 (15) receipt to 已审核 (20),
			// {id}/cancelAudit an audited (20) one back to 15; answers {"status","msg","data"}, another status is refused.
			// {id}/findDetail: the lines of that receipt (parentObj.id). Other paths are
			// generic.
			server.rule("/eidpws/finance/financeReceive/", r -> {
				String[] p = r.path.substring("/eidpws/finance/financeReceive/".length()).split("/");
				if (p.length != 2)
					return null;
				if ("findDetail".equals(p[1])) {
					JSONArray list = new JSONArray();
					for (JSONObject d : server.table("financeReceiveDetail").values())
						if (d.getJSONObject("parentObj") != null && p[0].equals(d.getJSONObject("parentObj").getString("id")))
							list.add(d);
					return list;
				}
				if (!"saveAudit".equals(p[1]) && !"cancelAudit".equals(p[1]))
					return null;
				JSONObject doc = server.table("financeReceive").get(p[0]);
				if (doc == null)
					return ErpServer.error(404, "收款单不存在: " + p[0]);
				boolean audit = "saveAudit".equals(p[1]);
				if (!(audit ? "15" : "20").equals(doc.getString("statusId")))
					return ErpServer.error(400, "收款单" + p[0] + "当前状态（" + doc.getString("statusName") + "）不能执行此操作");
				doc.put("statusId", audit ? "20" : "15");
				doc.put("statusName", audit ? "已审核" : "待审核");
				return ErpServer.ok(audit ? "审核成功" : "取消审核成功", doc);
			});
			// AccountReceivableActivity: financeReceive/findCustomerFinance?rows=&page=&customerId=&dateStart=&dateEnd=: each
			// customer's (or the one's) balance from audited sales orders (priceSum by orderDate), audited receipts
			// (factAmount by tradeTime) and approved cost claims against its orders (claimed): initAmount = orders - receipts
			// - claims before dateStart, addAmount = orders, receiveAmount = receipts and costAmount = claims within the
			// range, closeAmount = init + add - receive - cost.
			server.rule("/eidpws/finance/financeReceive/findCustomerFinance", r -> {
				String start = r.param("dateStart"), end = r.param("dateEnd");
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject c : server.table("customer").values()) {
					String id = c.getString("id");
					if (r.param("customerId") != null && !r.param("customerId").equals(id))
						continue;
					BigDecimal[] orders = byPeriod(server.table("salesOrder").values(), o -> id.equals(o.getString("buyerId")) && audited(o), "orderDate", o -> num(o, "priceSum"), start, end);
					BigDecimal[] receipts = byPeriod(server.table("financeReceive").values(), f -> id.equals(f.getString("customerId")) && audited(f), "tradeTime", f -> num(f, "factAmount"), start, end);
					BigDecimal[] costs = claimed(server, "salesOrder", "buyerId", id, start, end);
					JSONObject row = new JSONObject(true);
					row.put("customerId", id);
					row.put("customerName", c.getString("customerName"));
					row.put("initAmount", orders[0].subtract(receipts[0]).subtract(costs[0]));
					row.put("addAmount", orders[1]);
					row.put("receiveAmount", receipts[1]);
					row.put("costAmount", costs[1]);
					row.put("closeAmount", orders[0].add(orders[1]).subtract(receipts[0]).subtract(receipts[1]).subtract(costs[0]).subtract(costs[1]));
					all.add(row);
				}
				return ErpServer.page(all, r);
			});
			// AccountPayableActivity: financePayment/findVendorFinance?rows=&page=&vendorId=&dateStart=&dateEnd=: each vendor's
			// (or the one's) balance from audited purchase orders (their lines' unitValue x qtyPlan, by orderDate), audited
			// payments (financePayment: vendorId, amount, tradeTime, relNo) and approved cost claims against its orders
			// (claimed): initAmount, addAmount, payAmount, costAmount as for customers; advancePayAmount the payments within
			// the range against no purchase order (relNo); closeAmount = init + add - pay - cost.
			server.rule("/eidpws/finance/financePayment/findVendorFinance", r -> {
				String start = r.param("dateStart"), end = r.param("dateEnd");
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject v : server.table("vendor").values()) {
					String id = v.getString("id");
					if (r.param("vendorId") != null && !r.param("vendorId").equals(id))
						continue;
					BigDecimal[] orders = byPeriod(server.table("purchaseOrder").values(), o -> id.equals(o.getString("vendorId")) && audited(o), "orderDate", o -> purchaseTotal(server, o.getString("id")), start, end);
					BigDecimal[] paid = byPeriod(server.table("financePayment").values(), f -> id.equals(f.getString("vendorId")) && audited(f), "tradeTime", f -> num(f, "amount"), start, end);
					BigDecimal[] advance = byPeriod(server.table("financePayment").values(), f -> id.equals(f.getString("vendorId")) && audited(f)
							&& !server.table("purchaseOrder").containsKey(String.valueOf(f.getString("relNo"))), "tradeTime", f -> num(f, "amount"), start, end);
					BigDecimal[] costs = claimed(server, "purchaseOrder", "vendorId", id, start, end);
					JSONObject row = new JSONObject(true);
					row.put("vendorId", id);
					row.put("vendorName", v.getString("vendorName"));
					row.put("initAmount", orders[0].subtract(paid[0]).subtract(costs[0]));
					row.put("addAmount", orders[1]);
					row.put("payAmount", paid[1]);
					row.put("advancePayAmount", advance[1]);
					row.put("costAmount", costs[1]);
					row.put("closeAmount", orders[0].add(orders[1]).subtract(paid[0]).subtract(paid[1]).subtract(costs[0]).subtract(costs[1]));
					all.add(row);
				}
				return ErpServer.page(all, r);
			});
			// ReceivableWarningActivity: financeReceive/getOrderReceiveClient?query=&rows=&page=: audited sales orders still
			// owed (buyerDebt above 0) whose requireArriveDate is before today, the query matching any field, paged.
			server.rule("/eidpws/finance/financeReceive/getOrderReceiveClient", r -> {
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject o : server.table("salesOrder").values())
					if (overdueReceivable(o) && matches(o, r.param("query")))
						all.add(o);
				return ErpServer.page(all, r);
			});
			// PayableWarningActivity: financePayment/getOrderPaymentClient?query=&rows=&page=: audited purchase orders whose
			// total is above the audited payments against them (financePayment relNo) and whose arriveDate is before
			// today, the query matching any field, paged.
			server.rule("/eidpws/finance/financePayment/getOrderPaymentClient", r -> {
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject o : server.table("purchaseOrder").values())
					if (overduePayable(server, o).signum() > 0 && matches(o, r.param("query")))
						all.add(o);
				return ErpServer.page(all, r);
			});
			// FinanceNoticeListActivity: POST scm/cupboardOrderPlan/createFinanceNotice?cupboardOrderId= stores the posted
			// notice ("YS0001"..) for that order (relOrderNo; customer and order type from the sales order when there is
			// one), 新建 10, with its account and receive type names; POST editFinanceNotice?cupboardOrderId= merges a
			// stored notice. Account and an amount above 0 are required. Both answer {"status","msg","data"}. The
			// list (financeNotice/findByRelOrderNo?relOrderNo=) is generic.
			for (String action : Arrays.asList("createFinanceNotice", "editFinanceNotice")) {
				server.rule("/eidpws/scm/cupboardOrderPlan/" + action, r -> {
					JSONObject body = JSON.parseObject(r.body, Feature.OrderedField);
					String orderId = r.param("cupboardOrderId");
					if (body == null || orderId == null)
						return ErpServer.error(400, "缺少关联单号");
					JSONObject account = server.table("capitalAccount").get(String.valueOf(body.getString("accountId")));
					if (account == null)
						return ErpServer.error(400, "请选择收款账户");
					if (num(body, "amount").signum() <= 0)
						return ErpServer.error(400, "请填写正确的金额");
					body.put("accountName", account.getString("text"));
					JSONObject type = server.table("billType").get(String.valueOf(body.getString("receiveType")));
					body.put("receiveTypeName", type == null ? "" : type.getString("text"));
					body.put("relOrderNo", orderId);
					if ("editFinanceNotice".equals(action)) {
						JSONObject stored = server.table("financeNotice").get(String.valueOf(body.getString("id")));
						if (stored == null)
							return ErpServer.error(404, "应收单不存在: " + body.getString("id"));
						return ErpServer.ok("修改成功", server.put("financeNotice", body, stored.getString("id"), true));
					}
					JSONObject order = server.table("salesOrder").get(orderId);
					body.put("id", server.nextId("financeNotice", "YS"));
					body.put("relOrderType", order == null ? "" : "销售订单");
					body.put("relCustomerId", order == null ? null : order.getString("buyerId"));
					body.put("customerName", order == null ? null : order.getString("buyerName"));
					body.put("statusId", "10");
					body.put("statusName", "新建");
					return ErpServer.ok("保存成功", server.put("financeNotice", body, null, false));
				});
			}
		}
	}

	/** New budgets and cost claims, the approval lists and budget tracking. */
	private static final class Budgets {
		static void register(ErpServer server) {
			// budget/create: an append (budgetType 20, lines' relAmount) or an adjustment (30, lines' amount) with its
			// budgetDetails: stored 10 新建 under a new YZ/YT id, its lines as budgetDetail records (parentObj the budget), its
			// total the lines' sum. A budget without lines is refused.
			server.rule("/eidpws/budget/budget/create", r -> {
				JSONObject budget = JSON.parseObject(r.body, Feature.OrderedField);
				if (budget == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				JSONArray lines = budget.getJSONArray("budgetDetails");
				if (lines == null || lines.isEmpty())
					return ErpServer.error(400, "预算明细不能为空");
				budget.remove("budgetDetails");
				boolean append = "20".equals(budget.getString("budgetType"));
				String field = append ? "relAmount" : "amount";
				String id = newId(server, "budget", append ? "YZ" : "YT");
				BigDecimal sum = BigDecimal.ZERO;
				for (Object o : lines) {
					JSONObject line = (JSONObject) o;
					line.remove("id");
					JSONObject ref = new JSONObject(true);
					ref.put("id", id);
					line.put("parentObj", ref);
					if (line.getBigDecimal(field) != null)
						sum = sum.add(line.getBigDecimal(field));
					server.put("budgetDetail", line, null, false);
				}
				budget.put(field, sum);
				budget.put("budgetTypeName", append ? "预算追加" : "预算调整");
				budget.put("budgetDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				budget.put("statusId", "10");
				budget.put("statusName", "新建");
				JSONObject stored = server.put("budget", budget, id, false);
				JSONObject out = new JSONObject(true);
				out.putAll(stored);
				out.put("budgetDetails", lines);
				return ErpServer.ok("保存成功", out);
			});
			// costReimburse/create: a claim with its costReimburseDetails: stored 10 新建 under a new BX id, its lines as
			// costReimburseDetail records (parentObj the claim), its amount the lines' price sum. A claim without lines is refused.
			server.rule("/eidpws/budget/costReimburse/create", r -> {
				JSONObject claim = JSON.parseObject(r.body, Feature.OrderedField);
				if (claim == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				JSONArray lines = claim.getJSONArray("costReimburseDetails");
				if (lines == null || lines.isEmpty())
					return ErpServer.error(400, "费用明细不能为空");
				claim.remove("costReimburseDetails");
				String id = newId(server, "costReimburse", "BX");
				BigDecimal sum = BigDecimal.ZERO;
				for (Object o : lines) {
					JSONObject line = (JSONObject) o;
					line.remove("id");
					JSONObject ref = new JSONObject(true);
					ref.put("id", id);
					line.put("parentObj", ref);
					if (line.getBigDecimal("price") != null)
						sum = sum.add(line.getBigDecimal("price"));
					server.put("costReimburseDetail", line, null, false);
				}
				claim.put("amount", sum);
				claim.put("orderDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				claim.put("statusId", "10");
				claim.put("statusName", "新建");
				JSONObject stored = server.put("costReimburse", claim, id, false);
				JSONObject out = new JSONObject(true);
				out.putAll(stored);
				out.put("costReimburseDetails", lines);
				return ErpServer.ok("保存成功", out);
			});
			// budget/list, costReimburse/list: the documents awaiting approval (20 审批中); costReimburse/find: the claims.
			// Filtered by budgetYear/budgetMonth (a claim's orderYear/orderMonth; "5" matches "05"), orgId, statusId and
			// query (any value), paged by rows/page.
			server.rule("/eidpws/budget/budget/list", r -> ErpServer.page(filter(server.table("budget").values(), r, "budgetYear", "budgetMonth", "20"), r));
			server.rule("/eidpws/budget/costReimburse/list", r -> ErpServer.page(filter(server.table("costReimburse").values(), r, "orderYear", "orderMonth", "20"), r));
			server.rule("/eidpws/budget/costReimburse/find", r -> ErpServer.page(filter(server.table("costReimburse").values(), r, "orderYear", "orderMonth", r.param("statusId")), r));
			// budget/ListBudget: the approved (50) plain budgets (type 10) of budgetYear/budgetMonth, which appends,
			// adjustments and claims are made against.
			server.rule("/eidpws/budget/budget/ListBudget", r -> {
				List<JSONObject> all = filter(server.table("budget").values(), r, "budgetYear", "budgetMonth", "50");
				all.removeIf(b -> !"10".equals(b.getString("budgetType")));
				return new JSONArray(new ArrayList<>(all));
			});
			// budget/find: the budgets of budgetType (any when missing), filtered and paged as above. With isFactSales=1
			// each one carries its tracking figures (track).
			server.rule("/eidpws/budget/budget/find", r -> {
				List<JSONObject> all = filter(server.table("budget").values(), r, "budgetYear", "budgetMonth", r.param("statusId"));
				String type = r.param("budgetType");
				all.removeIf(b -> type != null && !type.equals(b.getString("budgetType")));
				if (r.param("isFactSales") == null)
					return ErpServer.page(all, r);
				JSONArray out = new JSONArray();
				for (Object o : ErpServer.page(all, r)) {
					JSONObject t = new JSONObject(true);
					t.putAll((JSONObject) o);
					track(server, t.getString("id"), null, t);
					out.add(t);
				}
				return out;
			});
		}

		/**
		 * Puts into t the tracking figures of the budget, or of its lines of that costType (all when null): amount (also
		 * initialBalance) its planned lines; inAmount the lines of approved (50) appends (relAmount) and adjustments
		 * (amount) into it; outAmount the lines of approved adjustments out of it (by their outCostType); taskAmount
		 * planned + in - out; applyAmount (also lockAmount) the claims in approval (20) against it (of that costType);
		 * relAmount (also finishedAmount and verAmount) the approved claims; balance (also closingBalance) taskAmount
		 * less both.
		 */
		static void track(ErpServer server, String id, String costType, JSONObject t) {
			BigDecimal planned = BigDecimal.ZERO, in = BigDecimal.ZERO, outAmt = BigDecimal.ZERO, apply = BigDecimal.ZERO, used = BigDecimal.ZERO;
			for (JSONObject d : server.table("budgetDetail").values()) {
				JSONObject doc = d.getJSONObject("parentObj") == null ? null : server.table("budget").get(d.getJSONObject("parentObj").getString("id"));
				if (doc == null)
					continue;
				boolean kind = costType == null || costType.equals(d.getString("costType")), approved = "50".equals(doc.getString("statusId"));
				if (id.equals(doc.getString("id")) && kind)
					planned = planned.add(num(d, "amount"));
				else if (approved && "20".equals(doc.getString("budgetType")) && id.equals(doc.getString("relBudgetId")) && kind)
					in = in.add(num(d, "relAmount"));
				else if (approved && "30".equals(doc.getString("budgetType"))) {
					if (id.equals(doc.getString("relBudgetId")) && kind)
						in = in.add(num(d, "amount"));
					if (id.equals(doc.getString("relOutBudgetId")) && (costType == null || costType.equals(d.getString("outCostType"))))
						outAmt = outAmt.add(num(d, "amount"));
				}
			}
			for (JSONObject c : server.table("costReimburse").values()) {
				if (!id.equals(c.getString("relOrderNo")) || costType != null && !costType.equals(c.getString("costType")))
					continue;
				if ("20".equals(c.getString("statusId")))
					apply = apply.add(num(c, "amount"));
				else if ("50".equals(c.getString("statusId")))
					used = used.add(num(c, "amount"));
			}
			BigDecimal task = planned.add(in).subtract(outAmt), balance = task.subtract(apply).subtract(used);
			t.put("initialBalance", planned);
			t.put("amount", planned);
			t.put("inAmount", in);
			t.put("outAmount", outAmt);
			t.put("taskAmount", task);
			t.put("applyAmount", apply);
			t.put("lockAmount", apply);
			t.put("relAmount", used);
			t.put("verAmount", used);
			t.put("finishedAmount", used);
			t.put("balance", balance);
			t.put("closingBalance", balance);
		}

		private static BigDecimal num(JSONObject o, String field) {
			return o.getBigDecimal(field) == null ? BigDecimal.ZERO : o.getBigDecimal(field);
		}

		/** A new id: the prefix and the next free four-digit number of that prefix in the table. */
		private static String newId(ErpServer server, String table, String prefix) {
			int n = 1;
			while (server.table(table).containsKey(String.format("%s%04d", prefix, n)))
				n++;
			return String.format("%s%04d", prefix, n);
		}

		/** The records of the status (any when null) matching the query's year, month, orgId and query text. */
		private static List<JSONObject> filter(Collection<JSONObject> records, ErpServer.Req r, String yearField, String monthField, String status) {
			List<JSONObject> all = new ArrayList<>(records);
			String year = r.param("budgetYear"), month = r.param("budgetMonth"), org = r.param("orgId"), q = r.param("query");
			all.removeIf(o -> status != null && !status.equals(o.getString("statusId"))
					|| year != null && !year.equals(o.getString(yearField))
					|| month != null && !sameNumber(month, o.getString(monthField))
					|| org != null && !org.equals(o.getString("orgId"))
					|| q != null && o.values().stream().noneMatch(x -> x != null && String.valueOf(x).contains(q)));
			return all;
		}

		private static boolean sameNumber(String a, String b) {
			try {
				return b != null && Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
			} catch (NumberFormatException e) {
				return a.equals(b);
			}
		}
	}
}
