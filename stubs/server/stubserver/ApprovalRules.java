/*
 * Part of the ERP server stand-in: the approval tasks of every document kind, as the approval screens and the detail screens in approval mode call them. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.*;

final class ApprovalRules {
	private ApprovalRules() {
	}

	static void register(ErpServer server) {
		// the approval tasks (审批任务) of every document kind the approval screens open. Nothing about a
		// task is stored apart from its document: a document waits for approval while its stored status is its
		// kind's pending status, and its approval steps are its approveFlowDetail records (billNo = its id).
		// Kinds (billTypeId: table, pending status -> approved / rejected status, where the reason is kept):
		//   SO salesOrder, TH salesRefund, PO purchaseOrder, TO transferOrder, CK otherShip: 15 -> 20 已审核 /
		//     12 已驳回 (reason in rejectReason; udf3 for PO and CK, which their detail screens show);
		//   IV stockInventory: 20 已提交 -> 30 已审核 / 12 已驳回 (rejectReason);
		//   YS, YZ, YT budget (budgetType 10, 20, 30), EQ hrEntry, LQ leaveManage: 20 审批中 -> 50 已审核 / 10 驳回
		//     (rejectReason); BX costReimburse: 20 审批中 -> 50 已审核 / 12 驳回 (reason).
		// The approver of a waiting document is the employee it was passed on to (approveEmp, approveEmpName, set by
		// transmit), else the first user whose roles hold an ApprovalTaskListActivity permission.
		// approveTask/{empId}/findTaskCount (ApprovalTaskListActivity): the number of waiting documents whose
		//   approver is that employee, as plain text.
		// approveFlow/find?rows=&page=&query=&typeId=&orderDate_start=&orderDate_end=&empId= (ApprovalListActivity):
		//   one ApproveFlow {id = billNo = the document's id, billTypeId, comment (remark or reason), createTime (the
		//   time of its latest approval step, else its own date), empName (the applicant)} per document; typeId 1
		//   the waiting ones, 2 the handled ones (not waiting, with an 审批/审核/驳回 step), 0 both; query is held by
		//   the bill number, the applicant or the comment; the dates bound createTime; empId is the applicant's id.
		//   Newest first, paged.
		// approveTask/{billNo}/approval?opDesc=&approvalTypeId=10|20 (ApprovalDetailActivity,
		//   PurchaseOrderDetailActivity and the other detail screens in approval mode): a waiting document is
		//   approved (10) or rejected (20, opDesc required and kept as the reason); an 审批 step (isApproved 1 / 0,
		//   the approver, opDesc) and a "log" record (billTypeId = the id's first two letters) are added.
		// approveTask/{billNo}/transmit?opDesc=&empId= (the same screens; their approvalId is the billNo): a waiting
		//   document is passed on to that user (user id or empId): it becomes its approver; a 转交 step is added.
		// These answer {"status","msg","data": the stored document}.
		for (String entity : Arrays.asList("approveTask", "approveFlow")) {
			class Approvals {
				final String[][] kinds = {
					{"SO", "salesOrder", null, "15", "20", "已审核", "12", "已驳回", "rejectReason"},
					{"TH", "salesRefund", null, "15", "20", "已审核", "12", "已驳回", "rejectReason"},
					{"PO", "purchaseOrder", null, "15", "20", "已审核", "12", "已驳回", "udf3"},
					{"TO", "transferOrder", null, "15", "20", "已审核", "12", "已驳回", "rejectReason"},
					{"CK", "otherShip", null, "15", "20", "已审核", "12", "已驳回", "udf3"},
					{"IV", "stockInventory", null, "20", "30", "已审核", "12", "已驳回", "rejectReason"},
					{"YS", "budget", "10", "20", "50", "已审核", "10", "驳回", "rejectReason"},
					{"YZ", "budget", "20", "20", "50", "已审核", "10", "驳回", "rejectReason"},
					{"YT", "budget", "30", "20", "50", "已审核", "10", "驳回", "rejectReason"},
					{"BX", "costReimburse", null, "20", "50", "已审核", "12", "驳回", "reason"},
					{"EQ", "hrEntry", null, "20", "50", "已审核", "10", "驳回", "rejectReason"},
					{"LQ", "leaveManage", null, "20", "50", "已审核", "10", "驳回", "rejectReason"}};

				String now() {
					return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				}

				boolean of(String[] k, JSONObject doc) {
					return k[2] == null || k[2].equals(doc.getString("budgetType"));
				}

				/** The kind of the stored document with that id, with the document: {kind, doc}, or null. */
				Object[] find(String id) {
					for (String[] k : kinds) {
						JSONObject doc = server.table(k[1]).get(id);
						if (doc != null && of(k, doc))
							return new Object[] {k, doc};
					}
					return null;
				}

				JSONObject user(String id) {
					return id == null ? null : server.table("user").containsKey(id) ? server.table("user").get(id) : server.first("user", "empId", id);
				}

				/** The approver of a waiting document: the user it was passed on to, else the first holder of an approval permission. */
				JSONObject approver(JSONObject doc) {
					if (user(doc.getString("approveEmp")) != null)
						return user(doc.getString("approveEmp"));
					for (JSONObject u : server.table("user").values())
						for (Object id : u.getJSONArray("roleIds") == null ? new JSONArray() : u.getJSONArray("roleIds")) {
							JSONObject role = server.table("role").get(String.valueOf(id));
							if (role != null && role.getJSONArray("permissions") != null)
								for (Object p : role.getJSONArray("permissions"))
									if (String.valueOf(p).startsWith("ApprovalTaskListActivity"))
										return u;
						}
					return null;
				}

				String name(JSONObject user) {
					return user == null ? "" : user.getString("empName");
				}

				List<JSONObject> steps(String billNo) {
					List<JSONObject> list = new ArrayList<>();
					for (JSONObject d : server.table("approveFlowDetail").values())
						if (billNo.equals(d.getString("billNo")))
							list.add(d);
					return list;
				}

				String first(JSONObject doc, String... fields) {
					for (String f : fields)
						if (doc.getString(f) != null && !doc.getString(f).isEmpty())
							return doc.getString(f);
					return null;
				}

				/** The ApproveFlow row of a document. */
				JSONObject row(String[] k, JSONObject doc) {
					String time = null;
					for (JSONObject s : steps(doc.getString("id")))
						if (s.getString("finishTime") != null && (time == null || s.getString("finishTime").compareTo(time) > 0))
							time = s.getString("finishTime");
					if (time == null)
						time = first(doc, "createTime", "orderDate", "budgetDate", "inventoryTime", "applicationDate", "leaveDate");
					String emp = first(doc, "createEmpName", "requestEmpName", "assistant1", "assistant2", "inventoryEmpName", "empName");
					JSONObject row = new JSONObject(true);
					row.put("id", doc.getString("id"));
					row.put("billNo", doc.getString("id"));
					row.put("billTypeId", k[0]);
					row.put("comment", first(doc, "remark", "reason"));
					row.put("createTime", time);
					row.put("empName", emp != null ? emp : name(user(doc.getString("createEmp"))));
					return row;
				}

				boolean waiting(String[] k, JSONObject doc) {
					return k[3].equals(doc.getString("statusId"));
				}

				boolean handled(String[] k, JSONObject doc) {
					if (waiting(k, doc))
						return false;
					for (JSONObject s : steps(doc.getString("id")))
						if (Arrays.asList("审批", "审核", "驳回").contains(s.getString("levelName")))
							return true;
					return false;
				}

				void step(String billNo, String level, String approved, String emp, String remark) {
					JSONObject step = new JSONObject(true);
					step.put("billNo", billNo);
					step.put("levelName", level);
					step.put("isApproved", approved);
					step.put("empName", emp);
					step.put("finishTime", now());
					step.put("costTime", "");
					step.put("remark", remark);
					server.put("approveFlowDetail", step, null, false);
				}
			}
			Approvals approvals = new Approvals();
			server.rule("/eidpws/office/" + entity + "/", r -> {
				String[] p = r.path.substring(("/eidpws/office/" + entity + "/").length()).split("/");
				if ("approveFlow".equals(entity)) {
					if (p.length != 1 || !"find".equals(p[0]))
						return null;
					String type = r.param("typeId") == null ? "0" : r.param("typeId");
					String q = r.param("query"), from = r.param("orderDate_start"), to = r.param("orderDate_end");
					List<JSONObject> list = new ArrayList<>();
					for (String[] k : approvals.kinds)
						for (JSONObject doc : server.table(k[1]).values()) {
							if (!approvals.of(k, doc) || !("1".equals(type) ? approvals.waiting(k, doc) : "2".equals(type) ? approvals.handled(k, doc) : approvals.waiting(k, doc) || approvals.handled(k, doc)))
								continue;
							if (r.param("empId") != null && !r.param("empId").equals(approvals.first(doc, "createEmp", "requestEmp", "assistantId", "inventoryEmp", "empId")))
								continue;
							JSONObject row = approvals.row(k, doc);
							String day = row.getString("createTime") == null ? "" : row.getString("createTime").substring(0, Math.min(10, row.getString("createTime").length()));
							if ((q != null && !(row.getString("billNo").contains(q) || String.valueOf(row.getString("empName")).contains(q) || String.valueOf(row.getString("comment")).contains(q)))
									|| (from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0))
								continue;
							list.add(row);
						}
					list.sort((x, y) -> String.valueOf(y.getString("createTime")).compareTo(String.valueOf(x.getString("createTime"))));
					if (r.param("rows") != null) {
						int rows = Integer.parseInt(r.param("rows"));
						int start = Math.max(0, (r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) - 1) * rows);
						list = list.subList(Math.min(start, list.size()), Math.min(start + rows, list.size()));
					}
					return new JSONArray(new ArrayList<Object>(list));
				}
				if (p.length != 2)
					return null;
				if ("findTaskCount".equals(p[1])) {
					int count = 0;
					for (String[] k : approvals.kinds)
						for (JSONObject doc : server.table(k[1]).values())
							if (approvals.of(k, doc) && approvals.waiting(k, doc) && approvals.approver(doc) != null && p[0].equals(approvals.approver(doc).getString("empId")))
								count++;
					return String.valueOf(count);
				}
				if (!"approval".equals(p[1]) && !"transmit".equals(p[1]))
					return null;
				Object[] found = approvals.find(p[0]);
				if (found == null)
					return ErpServer.error(404, "单据不存在: " + p[0]);
				String[] k = (String[]) found[0];
				JSONObject doc = (JSONObject) found[1];
				if (!approvals.waiting(k, doc))
					return ErpServer.error(400, "单据" + p[0] + "不在审批中（" + doc.getString("statusName") + "）");
				String approver = approvals.name(approvals.approver(doc)), opDesc = r.param("opDesc");
				if ("transmit".equals(p[1])) {
					JSONObject to = approvals.user(r.param("empId"));
					if (to == null)
						return ErpServer.error(404, "员工不存在: " + r.param("empId"));
					doc.put("approveEmp", to.getString("empId"));
					doc.put("approveEmpName", to.getString("empName"));
					server.put(k[1], doc, null, false);
					approvals.step(p[0], "转交", "1", approver, "转交给" + to.getString("empName") + (opDesc == null ? "" : "：" + opDesc));
					return ErpServer.ok("转交成功", doc);
				}
				boolean agree = "10".equals(r.param("approvalTypeId"));
				if (!agree && !"20".equals(r.param("approvalTypeId")))
					return ErpServer.error(400, "审批类型不正确: " + r.param("approvalTypeId"));
				if (!agree && opDesc == null)
					return ErpServer.error(400, "请填写驳回原因");
				String status = agree ? k[4] : k[6], statusName = agree ? k[5] : k[7];
				if (!agree)
					doc.put(k[8], opDesc);
				doc.put("statusId", doc.get("statusId") instanceof Number ? (Object) Integer.valueOf(status) : status);
				doc.put("statusName", statusName);
				doc.remove("approveEmp");
				doc.remove("approveEmpName");
				server.put(k[1], doc, null, false);
				approvals.step(p[0], "审批", agree ? "1" : "0", approver, opDesc == null ? "同意" : opDesc);
				JSONObject log = new JSONObject(true);
				log.put("billTypeId", p[0].length() < 2 ? null : p[0].substring(0, 2));
				log.put("billNo", p[0]);
				log.put("statusId", status);
				log.put("statusName", statusName);
				log.put("opDesc", agree ? "审批通过" : "审批驳回：" + opDesc);
				log.put("modifyEmpName", approver);
				log.put("modifyTime", approvals.now());
				server.put("log", log, null, false);
				return ErpServer.ok(agree ? "审批成功" : "已驳回", doc);
			});
		}
		// PurchaseOrderDetailActivity, POST scm/vanwardOrder/audit and scm/vanwardOrder/cancelAudit with the purchase
		// order's id as the whole body: audit takes a stored purchaseOrder from 15 待审核 to 20 已审核, cancelAudit
		// from 20 back to 15; each adds a "log" record, audit also an 审核 step. Answers {"status","msg","data"}.
		server.rule("/eidpws/scm/vanwardOrder/", r -> {
			String action = r.path.substring("/eidpws/scm/vanwardOrder/".length());
			if (!"audit".equals(action) && !"cancelAudit".equals(action))
				return null;
			String id = r.body.trim().replace("\"", "");
			JSONObject order = server.table("purchaseOrder").get(id);
			if (order == null)
				return ErpServer.error(404, "采购订单不存在: " + id);
			boolean audit = "audit".equals(action);
			if (!(audit ? "15" : "20").equals(order.getString("statusId")))
				return ErpServer.error(400, "采购订单当前状态不能" + (audit ? "审核" : "取消审核") + ": " + order.getString("statusName"));
			order.put("statusId", audit ? "20" : "15");
			order.put("statusName", audit ? "已审核" : "待审核");
			server.put("purchaseOrder", order, null, false);
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			if (audit) {
				JSONObject step = new JSONObject(true);
				step.put("billNo", id);
				step.put("levelName", "审核");
				step.put("isApproved", "1");
				step.put("finishTime", now);
				step.put("remark", "");
				server.put("approveFlowDetail", step, null, false);
			}
			JSONObject log = new JSONObject(true);
			log.put("billTypeId", id.length() < 2 ? null : id.substring(0, 2));
			log.put("billNo", id);
			log.put("statusId", order.getString("statusId"));
			log.put("statusName", order.getString("statusName"));
			log.put("opDesc", audit ? "审核通过" : "取消审核");
			log.put("modifyTime", now);
			server.put("log", log, null, false);
			return ErpServer.ok(audit ? "审核成功" : "取消审核成功", order);
		});
	}
}
