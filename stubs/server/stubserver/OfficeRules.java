/*
 * Part of the ERP server stand-in: the office screens (notices, contacts, the knowledge library, salary).
 * All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.*;

final class OfficeRules {
	private OfficeRules() {
	}

	static void register(ErpServer server) {
		Notices.register(server);
		ContactsDocsSalary.register(server);
	}

	/** Notices, their recipients and replies. */
	private static final class Notices {
		static void register(ErpServer server) {
			server.rule("/eidpws/office/notice/", r -> {
				String sub = r.path.substring("/eidpws/office/notice/".length());
				String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				// find?empId=&page=&rows=: the pushed notices sent to the employee and the ones the employee
				// wrote and has not pushed yet, top ones first, newest first; each row carries the notice's id.
				if (sub.equals("find")) {
					String empId = r.param("empId");
					List<JSONObject> rows = new ArrayList<>();
					for (JSONObject n : server.table("notice").values()) {
						if ("N".equals(n.getString("isPushed"))) {
							if (Objects.equals(empId, n.getString("createEmp")))
								rows.add(row(n, null));
							continue;
						}
						for (JSONObject t : server.table("noticeTarget").values())
							if (n.getString("id").equals(t.getString("noticeId")) && Objects.equals(empId, t.getString("empId")))
								rows.add(row(n, t));
					}
					rows.sort(Comparator.comparing((JSONObject o) -> "Y".equals(o.getString("isTop")) ? 0 : 1)
							.thenComparing(o -> o.getString("createTime"), Comparator.nullsLast(Comparator.reverseOrder())));
					int size = r.param("rows") == null ? rows.size() : Integer.parseInt(r.param("rows"));
					int from = Math.min(rows.size(), (r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) - 1) * size);
					return new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
				}
				if (sub.equals("view")) {
					JSONObject n = server.table("notice").get(r.param("id"));
					return n == null ? ErpServer.error(404, "公告不存在: " + r.param("id")) : n;
				}
				// create: a new notice by the logged-in user (session "current", which login sets), not pushed, with one
				// target per employee it is published to
				// (authTypeId 10 everybody, 20 the employees of the orgs in orgData and their sub-orgs,
				// 30 the employees in sendTarget).
				if (sub.equals("create")) {
					JSONObject n = JSON.parseObject(r.body);
					if (n == null || isEmpty(n.getString("title")) || isEmpty(n.getString("content")))
						return ErpServer.error(400, "标题和内容不能为空");
					List<JSONObject> emps = new ArrayList<>();
					for (JSONObject u : server.table("user").values()) {
						if ("10".equals(n.getString("authTypeId")))
							emps.add(u);
						else if ("20".equals(n.getString("authTypeId")) && !isEmpty(n.getString("orgData"))) {
							JSONObject org = server.table("organization").get(u.getString("empOrg"));
							for (String o : n.getString("orgData").split(","))
								if (org != null && org.getString("treePath").contains(o + "-")) {
									emps.add(u);
									break;
								}
						} else if ("30".equals(n.getString("authTypeId")) && !isEmpty(n.getString("sendTarget"))
								&& Arrays.asList(n.getString("sendTarget").split(",")).contains(u.getString("empId")))
							emps.add(u);
					}
					if (emps.isEmpty())
						return ErpServer.error(400, "请选择发布对象");
					JSONObject session = server.table("session").get("current");
					JSONObject creator = session == null ? null : server.first("user", "empId", session.getString("empId"));
					n.remove("id");
					n.put("isPushed", "N");
					n.put("createTime", now);
					if (creator != null) {
						n.put("createEmp", creator.getString("empId"));
						n.put("createEmpName", creator.getString("empName"));
					}
					JSONObject saved = server.put("notice", n, null, false);
					for (JSONObject u : emps) {
						JSONObject t = new JSONObject(true);
						t.put("noticeId", saved.getString("id"));
						t.put("empId", u.getString("empId"));
						t.put("empName", u.getString("empName"));
						t.put("marked", "N");
						server.put("noticeTarget", t, null, false);
					}
					return ErpServer.ok("发布成功", saved);
				}
				// push?id=: sends a notice that is not pushed yet.
				if (sub.equals("push")) {
					JSONObject n = server.table("notice").get(r.param("id"));
					if (n == null)
						return ErpServer.error(404, "公告不存在: " + r.param("id"));
					if (!"N".equals(n.getString("isPushed")))
						return ErpServer.error(400, "公告已推送");
					JSONObject p = new JSONObject(true);
					p.put("isPushed", "Y");
					p.put("sendTime", now);
					return ErpServer.ok("推送成功", server.put("notice", p, n.getString("id"), true));
				}
				String[] p = sub.split("/");
				if (p.length != 2 || !server.table("notice").containsKey(p[0]))
					return p.length == 2 ? ErpServer.error(404, "公告不存在: " + p[0]) : null;
				JSONObject n = server.table("notice").get(p[0]);
				// {id}/find: every target of the notice with its reading and reply.
				if (p[1].equals("find")) {
					JSONArray list = new JSONArray();
					for (JSONObject t : server.table("noticeTarget").values())
						if (p[0].equals(t.getString("noticeId")))
							list.add(row(n, t));
					return list;
				}
				// {id}/reply[?reply=]: the reader (the logged-in user) marks the notice read, or replies to it.
				if (p[1].equals("reply")) {
					JSONObject session = server.table("session").get("current");
					JSONObject target = null;
					for (JSONObject t : server.table("noticeTarget").values())
						if (p[0].equals(t.getString("noticeId")) && session != null && Objects.equals(session.getString("empId"), t.getString("empId")))
							target = t;
					if (target == null)
						return ErpServer.error(404, "不是该公告的接收人");
					JSONObject u = new JSONObject(true);
					u.put("marked", "Y");
					u.put("readTime", now);
					if (r.param("reply") != null)
						u.put("reply", r.param("reply"));
					server.put("noticeTarget", u, target.getString("id"), true);
					return ErpServer.ok(r.param("reply") != null ? "回复成功" : "标记成功", null);
				}
				return null;
			});
		}

		/** A list row: the target's reading and reply, under the notice's id, title and time. */
		private static JSONObject row(JSONObject n, JSONObject t) {
			JSONObject o = new JSONObject(true);
			if (t != null)
				o.putAll(t);
			o.put("id", n.getString("id"));
			o.put("title", n.getString("title"));
			o.put("createTime", n.getString("createTime"));
			o.put("isTop", n.getString("isTop"));
			if (t != null)
				o.put("mustReply", n.getString("mustReply"));
			return o;
		}

		private static boolean isEmpty(String s) {
			return s == null || s.isEmpty();
		}
	}

	/** Contacts work time, the knowledge library and salary. */
	private static final class ContactsDocsSalary {
		static void register(ErpServer server) {
			// {empId: status} of every user: on duty between its startWorkTime and offWorkTime, else off duty.
			server.rule("/eidpws/hr/empWorktime/findWorktimeClient", r -> {
				String now = new java.text.SimpleDateFormat("HH:mm").format(new Date());
				JSONObject o = new JSONObject(true);
				for (JSONObject u : server.table("user").values()) {
					String start = u.getString("startWorkTime"), off = u.getString("offWorkTime");
					if (start != null && off != null)
						o.put(u.getString("id"), now.compareTo(start) >= 0 && now.compareTo(off) < 0 ? "上班" : "下班");
				}
				return o;
			});
			// knowledge/{parentId}/find?rows&page&query: the folders and files under a folder, the query matching
			// name, tag or type; knowledge/file/{id}.{ext}: the stored text of that file.
			server.rule("/eidpws/office/knowledge/", r -> {
				String[] segs = r.path.substring("/eidpws/office/knowledge/".length()).split("/");
				if (segs.length == 2 && "file".equals(segs[0])) {
					String name = segs[1];
					JSONObject k = server.table("knowledge").get(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
					return k == null || k.getString("fileText") == null ? ErpServer.error(404, "文件不存在: " + name) : k.getString("fileText");
				}
				if (segs.length != 2 || !"find".equals(segs[1]))
					return null;
				String q = r.param("query");
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject k : server.table("knowledge").values())
					if (segs[0].equals(k.getString("parentId")) && (q == null || Arrays.asList(k.getString("knowledgeName"), k.getString("tagName"), k.getString("objType"))
							.stream().anyMatch(v -> v != null && v.contains(q))))
						all.add(k);
				int rows = r.param("rows") == null ? all.size() : Integer.parseInt(r.param("rows"));
				int from = Math.min(all.size(), (r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) - 1) * rows);
				return new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))));
			});
			// commissionResult/find?period&empId: that employee's salary of that month with its commission lines,
			// or an empty body when none is stored.
			server.rule("/eidpws/office/commissionResult/find", r -> {
				for (JSONObject c : server.table("commissionResult").values())
					if (Objects.equals(c.getString("period"), r.param("period")) && Objects.equals(c.getString("empId"), r.param("empId")))
						return c;
				return "";
			});
			// SalaryQueryActivity 提成计算: commissionResult/calcSalesCommission?period=yyyy-MM&empId=&orgId=: the month's
			// commission of the employee, from the lines of the audited (20 and on) sales orders of that salesman
			// (assistantId) dated in the month: each line's commissionPrice = the commission of the goods' cost line
			// (SalesRules.costLine) × qtyPlan, salesPrice = its billPrice; commissionTotal, qtySum and
			// priceSum their sums. Stored as the employee's commissionResult of the month (replacing the one there), with
			// the basicSalary of the employee's latest stored one. Answers {"status","msg","data"}.
			server.rule("/eidpws/office/commissionResult/calcSalesCommission", r -> {
				String period = r.param("period"), empId = r.param("empId");
				JSONObject user = server.first("user", "empId", empId), old = null, last = null;
				if (period == null || user == null)
					return ErpServer.error(400, "请选择期间和员工");
				for (JSONObject c : server.table("commissionResult").values())
					if (empId.equals(c.getString("empId"))) {
						last = c;
						if (period.equals(c.getString("period")))
							old = c;
					}
				BigDecimal total = BigDecimal.ZERO, qty = BigDecimal.ZERO, price = BigDecimal.ZERO;
				JSONArray details = new JSONArray();
				for (JSONObject l : server.table("salesOrderPart").values()) {
					JSONObject o = server.table("salesOrder").get(String.valueOf(l.getString("orderNo")));
					if (o == null || !empId.equals(o.getString("assistantId")) || !String.valueOf(o.getString("orderDate")).startsWith(period)
							|| !String.valueOf(o.getString("statusId")).matches("\\d+") || o.getIntValue("statusId") < 20)
						continue;
					JSONObject line = SalesRules.costLine(server, l.getString("partRecId"), l.getString("unitId"));
					BigDecimal q = num(l, "qtyPlan"), commission = num(line, "commission").multiply(q);
					JSONObject d = new JSONObject(true);
					d.put("orderNo", o.getString("id"));
					d.put("orderPartNo", l.getString("id"));
					d.put("partRecordId", l.getString("partRecId"));
					d.put("buyerId", o.getString("buyerId"));
					d.put("buyerName", o.getString("buyerName"));
					d.put("salesQty", q);
					d.put("salesPrice", num(l, "billPrice"));
					d.put("commissionPrice", commission);
					details.add(d);
					total = total.add(commission);
					qty = qty.add(q);
					price = price.add(num(l, "billPrice"));
				}
				JSONObject result = new JSONObject(true);
				result.put("period", period);
				result.put("empId", empId);
				result.put("empName", user.getString("empName"));
				result.put("orgId", r.param("orgId") != null ? r.param("orgId") : user.getString("empOrg"));
				result.put("basicSalary", num(last, "basicSalary"));
				result.put("commissionTotal", total);
				result.put("qtySum", qty);
				result.put("priceSum", price);
				result.put("commissionResultDetailList", details);
				return ErpServer.ok("提成计算成功", server.put("commissionResult", result, old == null ? null : old.getString("id"), false));
			});
		}

		/** 0 for a missing record or field. */
		private static BigDecimal num(JSONObject o, String field) {
			BigDecimal v = o == null ? null : o.getBigDecimal(field);
			return v == null ? BigDecimal.ZERO : v;
		}
	}
}
