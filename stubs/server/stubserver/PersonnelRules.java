/*
 * Part of the ERP server stand-in: the rules of the personnel screens that the generic rules of ErpServer
 * do not answer in the form the client reads. All are computed from stored records.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.*;

final class PersonnelRules {
	private PersonnelRules() {
	}

	static void register(ErpServer server) {
		FamilyInsuranceWork.register(server);
		Records.register(server);
		Attendance.register(server);
		// empTrack/send?empIds=a,b: asks those employees for their location; "other.trackTime" is the
		// time the request went out, from which the map reads their tracks.
		server.rule("/eidpws/hr/empTrack/send", r -> {
			if (r.param("empIds") == null)
				return ErpServer.error(400, "请选择员工");
			for (String empId : r.param("empIds").split(","))
				if (!empId.isEmpty() && server.first("user", "empId", empId) == null)
					return ErpServer.error(404, "员工不存在: " + empId);
			JSONObject o = ErpServer.ok("定位请求已发送", null);
			JSONObject other = new JSONObject(true);
			other.put("trackTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			o.put("other", other);
			return o;
		});
		// The approval flows that an entry or a leave application may choose, as {id, text}.
		server.rule("/eidpws/hr/hrEntry/findEntryApprove", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject f : server.table("userFlow").values())
				if ("HR_ENTRY".equals(f.getString("billType"))) {
					JSONObject c = new JSONObject(true);
					c.put("id", f.getString("id"));
					c.put("text", f.getString("text"));
					list.add(c);
				}
			return list;
		});
		server.rule("/eidpws/hr/leaveManage/leaveApprove", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject f : server.table("userFlow").values())
				if ("LEAVE".equals(f.getString("billType"))) {
					JSONObject c = new JSONObject(true);
					c.put("id", f.getString("id"));
					c.put("text", f.getString("text"));
					list.add(c);
				}
			return list;
		});
		// hrEntry and leaveManage create: a new application is stored with status 10 (新建);
		// update merges the posted fields into the stored one, keeping its status, and answers the
		// stored record itself.
		for (String entity : Arrays.asList("hrEntry", "leaveManage")) {
			server.rule("/eidpws/hr/" + entity + "/create", r -> {
				JSONObject rec = JSON.parseObject(r.body, Feature.OrderedField);
				if (rec == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				rec.remove("id");
				rec.put("statusId", 10);
				rec.put("statusName", "新建");
				return ErpServer.ok("保存成功", server.put(entity, rec, null, false));
			});
			server.rule("/eidpws/hr/" + entity + "/update", r -> {
				JSONObject rec = JSON.parseObject(r.body, Feature.OrderedField);
				if (rec == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				String id = rec.getString("id");
				if (id == null || !server.table(entity).containsKey(id))
					return ErpServer.error(404, "记录不存在: " + id);
				rec.remove("statusId");
				rec.remove("statusName");
				return server.put(entity, rec, id, true);
			});
		}
	}

	/** Attendance, employee locations and tracks. */
	private static final class Attendance {
		static void register(ErpServer server) {
			// attendance/save: stamps createTime; a second punch of the same type on the same day is
			// answered with code 3004 unless the client confirms it with flag true.
			server.rule("/eidpws/hr/attendance/save", r -> {
				JSONObject rec = JSON.parseObject(r.body, Feature.OrderedField);
				if (rec == null || rec.getString("empId") == null || rec.getString("empId").isEmpty())
					return ErpServer.error(400, "员工不能为空");
				String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (!rec.getBooleanValue("flag"))
					for (JSONObject a : server.table("attendance").values())
						if (rec.getString("empId").equals(a.getString("empId")) && String.valueOf(rec.getString("attenTypeId")).equals(a.getString("attenTypeId"))
								&& String.valueOf(a.getString("createTime")).startsWith(now.substring(0, 10)))
							return ErpServer.error(3004, "今天已打过" + rec.getString("attenTypeName") + "卡，是否再次打卡？");
				rec.remove("flag");
				rec.put("createTime", now);
				return ErpServer.ok("打卡成功", server.put("attendance", rec, null, false));
			});
			// attendance/find?attenTypeId=&empId=&startTime=&endTime=: newest first, dates bound createTime.
			server.rule("/eidpws/hr/attendance/find", r -> {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject a : server.table("attendance").values()) {
					String day = String.valueOf(a.getString("createTime"));
					day = day.length() > 10 ? day.substring(0, 10) : day;
					if ((r.param("attenTypeId") == null || r.param("attenTypeId").equals(a.getString("attenTypeId")))
							&& (r.param("empId") == null || r.param("empId").equals(a.getString("empId")))
							&& (r.param("startTime") == null || day.compareTo(r.param("startTime")) >= 0)
							&& (r.param("endTime") == null || day.compareTo(r.param("endTime")) <= 0))
						list.add(a);
				}
				list.sort((a, b) -> String.valueOf(b.getString("createTime")).compareTo(String.valueOf(a.getString("createTime"))));
				return ErpServer.page(list, r);
			});
			// empTrack/find?createTime=yyyy-MM-dd&empId=: that day's points, oldest first.
			server.rule("/eidpws/hr/empTrack/find", r -> {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject t : server.table("empTrack").values())
					if ((r.param("createTime") == null || String.valueOf(t.getString("createTime")).startsWith(r.param("createTime")))
							&& (r.param("empId") == null || r.param("empId").equals(t.getString("empId"))))
						list.add(t);
				list.sort(Comparator.comparing(t -> String.valueOf(t.getString("createTime"))));
				return ErpServer.page(list, r);
			});
			// empTrack/sendMsg?empIds=a,b&msg=: checks the employees exist.
			server.rule("/eidpws/hr/empTrack/sendMsg", r -> {
				if (r.param("empIds") == null)
					return ErpServer.error(400, "请选择员工");
				for (String empId : r.param("empIds").split(","))
					if (!empId.isEmpty() && server.first("user", "empId", empId) == null)
						return ErpServer.error(404, "员工不存在: " + empId);
				return ErpServer.ok("消息已发送", null);
			});
		}

	}

	/** Entry and leave record lists, personnel records. */
	private static final class Records {
		static void register(ErpServer server) {
			// getAuditTask: the applications waiting for approval (status 20), searched by "query" over all
			// values and by the other filters field by field, paged by rows/page.
			for (String entity : Arrays.asList("hrEntry", "leaveManage"))
				server.rule("/eidpws/hr/" + entity + "/getAuditTask", r -> {
					List<JSONObject> all = new ArrayList<>();
					for (JSONObject o : server.table(entity).values())
						if ("20".equals(o.getString("statusId")) && matches(o, r))
							all.add(o);
					return ErpServer.page(all, r);
				});
			// findAllRecord?search=: the stored users as personnel records (no passwords), the search text
			// found in any value, paged by rows/page.
			server.rule("/eidpws/system/user/findAllRecord", r -> {
				List<JSONObject> all = new ArrayList<>();
				for (JSONObject u : server.table("user").values()) {
					JSONObject o = record(u);
					if (r.param("search") == null || o.values().stream().anyMatch(x -> x != null && String.valueOf(x).contains(r.param("search"))))
						all.add(o);
				}
				return ErpServer.page(all, r);
			});
			// findEmp?empId=: that user as one personnel record.
			server.rule("/eidpws/system/user/findEmp", r -> {
				JSONObject u = server.first("user", "empId", r.param("empId"));
				return u == null ? ErpServer.error(404, "员工不存在: " + r.param("empId")) : record(u);
			});
			// updateUserRecord: the posted Emp (its id is the user's) merged into the stored user.
			server.rule("/eidpws/system/user/updateUserRecord", r -> {
				JSONObject rec = JSON.parseObject(r.body, Feature.OrderedField);
				if (rec == null)
					return ErpServer.error(400, "请求内容不是JSON对象");
				String id = rec.getString("id");
				if (id == null || !server.table("user").containsKey(id))
					return ErpServer.error(404, "员工不存在: " + id);
				rec.remove("password");
				return ErpServer.ok("保存成功", record(server.put("user", rec, id, true)));
			});
		}

		/** A user as a personnel record: a copy without its password. */
		private static JSONObject record(JSONObject user) {
			JSONObject o = new JSONObject(new LinkedHashMap<>(user));
			o.remove("password");
			return o;
		}

		private static boolean matches(JSONObject o, ErpServer.Req r) {
			for (String f : r.query.keySet()) {
				String v = r.param(f);
				if (v == null || f.equals("rows") || f.equals("page"))
					continue;
				if (f.equals("query") ? o.values().stream().noneMatch(x -> x != null && String.valueOf(x).contains(v)) : o.containsKey(f) && !v.equals(o.getString(f)))
					return false;
			}
			return true;
		}

	}

	/** Family relations, social insurance and work history. */
	private static final class FamilyInsuranceWork {
		static void register(ErpServer server) {
			// update merges the posted fields into the stored record and answers the stored record itself
			// (the edit screens hand it back to their caller).
			for (String entity : Arrays.asList("hrHomerelationship", "hrSocialInsurance", "hrWorkhistory"))
				server.rule("/eidpws/hr/" + entity + "/update", r -> {
					JSONObject rec = JSON.parseObject(r.body, Feature.OrderedField);
					if (rec == null)
						return ErpServer.error(400, "请求内容不是JSON对象");
					String id = rec.getString("id");
					if (id == null || !server.table(entity).containsKey(id))
						return ErpServer.error(404, "记录不存在: " + id);
					return server.put(entity, rec, id, true);
				});
		}
	}
}
