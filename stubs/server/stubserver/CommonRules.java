/*
 * Part of the ERP server stand-in: the rules of the shared screens (my info, addresses, employee
 * tracks, feedback, notifications, uploads, traffic records, approval steps, data download; password change, task counts and
 * the home tab's warnings) that the generic rules
 * of ErpServer do not answer in the form the client reads. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CommonRules {
	private CommonRules() {
	}

	static void register(ErpServer server) {
		// My info: the posted ClientEmp's fields are merged into the user with that empId, so that
		// password, warehouses and roles stay.
		server.rule("/eidpws/system/user/save", r -> {
			JSONObject body = JSON.parseObject(r.body);
			JSONObject user = body == null ? null : server.first("user", "empId", body.getString("empId"));
			if (user == null)
				return ErpServer.error(404, "用户不存在: " + (body == null ? null : body.getString("empId")));
			body.remove("id");
			body.remove("password");
			return ErpServer.ok("保存成功", server.put("user", body, user.getString("id"), true));
		});
		// Log-out: the user's onlineUser record goes offline.
		server.rule("/eidpws/system/onlineUser/offline", r -> {
			JSONObject user = server.first("user", "empId", r.param("empId"));
			if (user == null)
				return ErpServer.error(404, "用户不存在: " + r.param("empId"));
			JSONObject rec = new JSONObject(true);
			rec.put("empId", user.getString("empId"));
			rec.put("online", false);
			return ErpServer.ok("已下线", server.put("onlineUser", rec, user.getString("empId"), true));
		});
		// The default region: the addressInfo marked isDefault "Y" and its parents up to the
		// province (parentId "0"), province first.
		server.rule("/eidpws/base/addressInfo/appFindDefaultAddr", r -> {
			LinkedList<JSONObject> chain = new LinkedList<>();
			JSONObject a = server.first("addressInfo", "isDefault", "Y");
			while (a != null && chain.size() < 10) {
				chain.addFirst(a);
				a = "0".equals(a.getString("parentId")) ? null : server.table("addressInfo").get(a.getString("parentId"));
			}
			JSONObject o = new JSONObject(true);
			o.put("total", chain.size());
			o.put("data", new JSONArray(new ArrayList<Object>(chain)));
			return o;
		});
		// warehouse/{id}/findPosition: that one warehouse; other warehouse paths are generic.
		server.rule("/eidpws/base/warehouse/", r -> {
			String[] p = r.path.substring("/eidpws/base/warehouse/".length()).split("/");
			if (p.length != 2 || !"findPosition".equals(p[1]))
				return null;
			JSONObject w = server.table("warehouse").get(p[0]);
			return w == null ? ErpServer.error(404, "仓库不存在: " + p[0]) : w;
		});
		// empTrack/track?trackTime=&empIds=a,b: those employees' records from trackTime on, oldest
		// first. The client strips the spaces of its URLs, so times are compared without them.
		server.rule("/eidpws/hr/empTrack/track", r -> {
			List<String> ids = r.param("empIds") == null ? null : Arrays.asList(r.param("empIds").split(","));
			String since = r.param("trackTime");
			if (since != null && since.matches("\\d{10,}"))
				since = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss").format(new Date(Long.parseLong(since)));
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject t : server.table("empTrack").values()) {
				String time = t.getString("createTime") == null ? "" : t.getString("createTime").replace(" ", "");
				if ((ids == null || ids.contains(t.getString("empId")))
						&& (since == null || (time.length() > since.length() ? time.substring(0, since.length()) : time).compareTo(since) >= 0))
					list.add(t);
			}
			list.sort(Comparator.comparing(t -> String.valueOf(t.getString("createTime"))));
			return new JSONArray(new ArrayList<Object>(list));
		});
		// empTrack/findLast?empIds=a,b: each employee's newest record.
		server.rule("/eidpws/hr/empTrack/findLast", r -> {
			List<String> ids = r.param("empIds") == null ? null : Arrays.asList(r.param("empIds").split(","));
			Map<String, JSONObject> last = new LinkedHashMap<>();
			for (JSONObject t : server.table("empTrack").values()) {
				String emp = t.getString("empId");
				JSONObject old = last.get(emp);
				if ((ids == null || ids.contains(emp))
						&& (old == null || String.valueOf(t.getString("createTime")).compareTo(String.valueOf(old.getString("createTime"))) > 0))
					last.put(emp, t);
			}
			return new JSONArray(new ArrayList<Object>(last.values()));
		});
		// Feedback: stored with status "0" and its time; the answer carries the new id on top, which
		// the client uses as the attachments' relNo. Empty content is refused.
		server.rule("/eidpws/system/feedback/save", r -> {
			JSONObject rec = JSON.parseObject(r.body, Feature.OrderedField);
			if (rec == null || rec.getString("content") == null || rec.getString("content").trim().isEmpty())
				return ErpServer.error(400, "反馈内容不能为空");
			if (rec.getString("status") == null)
				rec.put("status", "0");
			if (rec.getString("createTime") == null)
				rec.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			rec = server.put("feedback", rec, null, false);
			JSONObject o = ErpServer.ok("保存成功", rec);
			o.put("id", rec.getString("id"));
			return o;
		});
		// feedback/findAll?rows=&page=&keyword=: newest first, where the content holds the keyword.
		server.rule("/eidpws/system/feedback/findAll", r -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject f : server.table("feedback").values())
				if (r.param("keyword") == null || String.valueOf(f.getString("content")).contains(r.param("keyword")))
					list.add(0, f);
			return ErpServer.page(list, r);
		});
		// feedback/{id}/view: that stored feedback.
		server.rule("/eidpws/system/feedback/", r -> {
			String[] p = r.path.substring("/eidpws/system/feedback/".length()).split("/");
			JSONObject f = p.length == 2 && "view".equals(p[1]) ? server.table("feedback").get(p[0]) : null;
			return f == null ? ErpServer.error(404, "记录不存在: " + r.path) : f;
		});
		// commonAttachment/{relType}/{relNo}/find: the stored attachments of that document, one entry
		// per image of the comma-joined url and fileName; other paths are generic.
		server.rule("/eidpws/office/commonAttachment/", r -> {
			String[] p = r.path.substring("/eidpws/office/commonAttachment/".length()).split("/");
			if (p.length != 3 || !"find".equals(p[2]))
				return null;
			JSONArray list = new JSONArray();
			for (JSONObject a : server.table("commonAttachment").values()) {
				if (!p[0].equals(a.getString("relType")) || !p[1].equals(a.getString("relNo")))
					continue;
				String[] urls = String.valueOf(a.getString("url")).split(",");
				String[] names = String.valueOf(a.getString("fileName")).split(",");
				for (int i = 0; i < urls.length; i++) {
					JSONObject one = new JSONObject(true);
					one.putAll(a);
					one.put("url", urls[i]);
					one.put("fileName", i < names.length ? names[i] : "");
					one.put("sort", String.valueOf(i));
					list.add(one);
				}
			}
			return list;
		});
		// Upload: each multipart file (part named by its folder, filename the file's name) is recorded
		// in the "upload" table and answered as {"fileKey","uploadResult"}; a file without content is refused.
		server.rule("/eidpws/core/common/upload", r -> {
			JSONArray answer = new JSONArray();
			Matcher m = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(r.body);
			while (m.find()) {
				boolean taken = !m.group(3).isEmpty();
				JSONObject file = new JSONObject(true);
				file.put("fileKey", m.group(2));
				file.put("dir", m.group(1));
				file.put("uploadResult", taken);
				server.put("upload", file, null, false);
				JSONObject one = new JSONObject(true);
				one.put("fileKey", m.group(2));
				one.put("uploadResult", taken);
				answer.add(one);
			}
			return answer;
		});
		// POST saveTraffic: the posted traffic record is kept in the "traffic" table; {"status":true,"msg"}.
		server.rule("/eidpws/core/common/saveTraffic", r -> {
			server.put("traffic", JSON.parseObject(r.body), null, false);
			return ErpServer.ok("保存成功", null);
		});
		// PUT notification/signReaded/{id}: the notification is marked read.
		server.rule("/eidpws/core/notification/signReaded/", r -> {
			JSONObject n = server.table("notification").get(r.path.substring("/eidpws/core/notification/signReaded/".length()));
			if (n == null)
				return ErpServer.error(404, "记录不存在: " + r.path);
			n.put("hasReaded", 1);
			return ErpServer.ok("已阅", n);
		});
		// approveFlowDetail/{billNo}/findDetail: the approval steps stored for that document.
		server.rule("/eidpws/office/approveFlowDetail/", r -> {
			String[] p = r.path.substring("/eidpws/office/approveFlowDetail/".length()).split("/");
			if (p.length != 2 || !"findDetail".equals(p[1]))
				return null;
			JSONArray list = new JSONArray();
			for (JSONObject d : server.table("approveFlowDetail").values())
				if (p[0].equals(d.getString("billNo")))
					list.add(d);
			return list;
		});
		// customer/findAllowLimit?customerId=: the stored allow limits, of that customer when given.
		server.rule("/eidpws/base/customer/findAllowLimit", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject al : server.table("customerAllowLimit").values())
				if (r.param("customerId") == null || r.param("customerId").equals(al.getString("parentId")))
					list.add(al);
			return list;
		});
		// changePassword?empId=&oldPassword=&newPassword=: {"status","msg"}; a wrong old password or an empty new
		// one is refused, else the user's password becomes the new one.
		server.rule("/eidpws/system/user/changePassword", r -> {
			JSONObject user = server.first("user", "empId", r.param("empId"));
			JSONObject o = new JSONObject(true);
			o.put("status", false);
			if (user == null)
				o.put("msg", "用户不存在: " + r.param("empId"));
			else if (!user.getString("password").equals(r.param("oldPassword")))
				o.put("msg", "原密码不正确");
			else if (r.param("newPassword") == null)
				o.put("msg", "新密码不能为空");
			else {
				JSONObject pwd = new JSONObject(true);
				pwd.put("password", r.param("newPassword"));
				server.put("user", pwd, user.getString("id"), true);
				o.put("status", true);
				o.put("msg", "密码修改成功");
			}
			return o;
		});
		// user/findTask: for the user of session "current" (the last login), {"notice": the pushed notices sent to
		// the user and not yet marked read, "approval": the waiting approval tasks, as approveTask/{empId}/findTaskCount
		// counts them}.
		server.rule("/eidpws/system/user/findTask", r -> {
			JSONObject session = server.table("session").get("current");
			if (session == null)
				return ErpServer.error(401, "未登录");
			String empId = session.getString("empId");
			int notice = 0;
			for (JSONObject t : server.table("noticeTarget").values()) {
				JSONObject n = server.table("notice").get(String.valueOf(t.getString("noticeId")));
				if (empId.equals(t.getString("empId")) && n != null && !"N".equals(n.getString("isPushed")) && !"Y".equals(t.getString("marked")))
					notice++;
			}
			JSONObject o = new JSONObject(true);
			o.put("notice", notice);
			o.put("approval", Integer.parseInt(String.valueOf(server.ask("/eidpws/office/approveTask/" + empId + "/findTaskCount", new LinkedHashMap<>()))));
			return o;
		});
		// report/scmAnalysis/getWarningInfo (the home tab's warnings): receiveSize/receiveSum the overdue receivables
		// (count, Σ buyerDebt), paymentSize/paymentSum the overdue payables (count, Σ still to pay), stockSize the
		// goods controls under their safety stock, as FinanceRules and StockRules find them for the warning lists.
		server.rule("/eidpws/report/scmAnalysis/getWarningInfo", r -> {
			int receiveSize = 0, paymentSize = 0;
			BigDecimal receiveSum = BigDecimal.ZERO, paymentSum = BigDecimal.ZERO;
			for (JSONObject o : server.table("salesOrder").values())
				if (FinanceRules.Receipts.overdueReceivable(o)) {
					receiveSize++;
					receiveSum = receiveSum.add(o.getBigDecimal("buyerDebt"));
				}
			for (JSONObject o : server.table("purchaseOrder").values()) {
				BigDecimal owed = FinanceRules.Receipts.overduePayable(server, o);
				if (owed.signum() > 0) {
					paymentSize++;
					paymentSum = paymentSum.add(owed);
				}
			}
			JSONObject w = new JSONObject(true);
			w.put("receiveSize", receiveSize);
			w.put("receiveSum", receiveSum.stripTrailingZeros().toPlainString());
			w.put("paymentSize", paymentSize);
			w.put("paymentSum", paymentSum.stripTrailingZeros().toPlainString());
			w.put("stockSize", StockRules.underSafetyStock(server).size());
			return w;
		});
		// priceList/findAll: one object with the stored price list assignments and lines.
		server.rule("/eidpws/base/priceList/findAll", r -> {
			JSONObject o = new JSONObject(true);
			o.put("priceListAssign", new JSONArray(new ArrayList<Object>(server.table("priceListAssign").values())));
			o.put("priceListDetail", new JSONArray(new ArrayList<Object>(server.table("priceListDetail").values())));
			return o;
		});
	}
}
