/*
 * Part of the ERP server stand-in: the rules of the finance (budgets, cost claims, receipts) screens that the generic rules of ErpServer
 * do not answer in the form the client reads. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.*;

final class FinanceRules {
	private FinanceRules() {
	}

	static void register(ErpServer server) {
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
		// parentObj). budgetDetail/update as before: the posted line is stored (merged into the stored one when
		// it has an id; a new one needs its parentObj) under a parentObj cut to its id, and answered as stored.
		// (Replaces FinanceRules' rule of this path; only findDetail's parentObj differs.)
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
		// financeReceive/{id}/findDetail: the lines of that receipt (parentObj.id); other paths are generic.
		server.rule("/eidpws/finance/financeReceive/", r -> {
			String[] p = r.path.substring("/eidpws/finance/financeReceive/".length()).split("/");
			if (p.length != 2 || !"findDetail".equals(p[1]))
				return null;
			JSONArray list = new JSONArray();
			for (JSONObject d : server.table("financeReceiveDetail").values())
				if (d.getJSONObject("parentObj") != null && p[0].equals(d.getJSONObject("parentObj").getString("id")))
					list.add(d);
			return list;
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
}
