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
}
