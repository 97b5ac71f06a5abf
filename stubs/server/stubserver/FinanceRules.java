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
		// budgetDetail/{budgetId}/findDetail: the lines of that budget (parentObj.id).
		// budgetDetail/update: the posted line is stored (merged into the stored one when it has an id;
		// a new one needs its parentObj) under a parentObj cut to its id, and answered as stored.
		server.rule("/eidpws/budget/budgetDetail/", r -> {
			String[] p = r.path.substring("/eidpws/budget/budgetDetail/".length()).split("/");
			if (p.length == 2 && "findDetail".equals(p[1])) {
				JSONArray list = new JSONArray();
				for (JSONObject d : server.table("budgetDetail").values())
					if (d.getJSONObject("parentObj") != null && p[0].equals(d.getJSONObject("parentObj").getString("id")))
						list.add(d);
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
