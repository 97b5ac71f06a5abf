/*
 * Stand-in for the ERP server, which cannot be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1. It keeps records in memory, seeded from
 * stubs/server/seed.json, and answers the client's /eidpws/{module}/{entity}/... paths by generic
 * rules (create, save and update store; find... and list... list; {id} reads; {id}/delete
 * removes), plus login, the menu tree, system settings and the upgrade check, all computed from
 * the stored records.
 * Areas add their own rules with rule(path, Rule).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpServer {
	/** Answers one request: a String goes out as plain text, anything else as JSON. */
	public interface Rule {
		Object answer(Req req) throws Exception;
	}

	/** One request: method, path (no query), decoded query fields and the body text. */
	public static class Req {
		public final String method, path, body;
		public final Map<String, String> query;

		Req(String method, String path, Map<String, String> query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** A query field, or null when it is missing, empty or the text "null". */
		public String param(String name) {
			String v = query.get(name);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}
	}

	private static final Set<String> PAGING = new LinkedHashSet<>(Arrays.asList("rows", "page", "pageSize", "pageNo", "lastSyncTimestamp"));
	/** Lists that answer {"data":[...],"timestamp":...} even without lastSyncTimestamp. */
	private static final Set<String> SYNC = new LinkedHashSet<>(Arrays.asList("/eidpws/base/vendor/find", "/eidpws/system/user/findLowerEmp"));

	private final Map<String, LinkedHashMap<String, JSONObject>> tables = new HashMap<>();
	private final Map<String, Long> stamps = new HashMap<>();
	private final Map<String, Rule> rules = new LinkedHashMap<>();
	private long clock, lastId = 10000;
	private HttpServer http;

	public static ErpServer start(int port, String seedPath) throws IOException {
		ErpServer s = new ErpServer();
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), Feature.OrderedField);
		for (String entity : seed.keySet())
			for (Object o : seed.getJSONArray(entity))
				s.put(entity, (JSONObject) o, null, false);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ErpServer s = start(port, args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println("ERP stand-in on http://127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private ErpServer() {
		rule("/eidpws/system/user/login", this::login);
		rule("/eidpws/system/auth/findAuthResource", this::authResource);
		rule("/eidpws/system/auth/findSystemSetting", r -> {
			JSONObject s = first("systemSetting", "setKey", r.param("setKey"));
			return s == null ? "" : s.getString("setValue");
		});
		rule("/eidpws/core/common/upgrade/", this::upgrade);
		CommonRules.register(this);
		ScmRules.register(this);
		FinanceRules.register(this);
		PersonnelRules.register(this);
		SalesRules.register(this);
		ApprovalRules.register(this);
		InOutRules.register(this);
		StockRules.register(this);
		OfficeRules.register(this);
		StatisticsRules.register(this);
	}

	/** Adds a rule for a path, or for every path under it when it ends in "/"; it goes before the generic ones, which answer where it answers null. */
	public synchronized ErpServer rule(String path, Rule rule) {
		rules.put(path, rule);
		return this;
	}

	/** What the stand-in answers a GET of that path and query, for rules built on other rules. */
	public Object ask(String path, Map<String, String> query) throws Exception {
		return route(new Req("GET", path, query, ""));
	}

	// ---- the store ----

	/** The live records of an entity (the path's {entity} segment), in the order they were stored. */
	public synchronized LinkedHashMap<String, JSONObject> table(String entity) {
		return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	/** Stores a record under its id (a new one where it has none); update merges into the stored one. */
	public synchronized JSONObject put(String entity, JSONObject rec, String id, boolean update) {
		if (id != null)
			rec.put("id", id);
		String key = rec.getString("id");
		if (key == null || key.isEmpty())
			rec.put("id", key = String.valueOf(++lastId));
		JSONObject old = table(entity).get(key);
		if (update && old != null) {
			old.putAll(rec);
			rec = old;
		}
		table(entity).put(key, rec);
		stamps.put(entity + "/" + key, tick());
		return rec;
	}

	/** The first record of an entity whose field equals the value, or null. */
	public synchronized JSONObject first(String entity, String field, String value) {
		for (JSONObject r : table(entity).values())
			if (value != null && value.equals(r.getString(field)))
				return r;
		return null;
	}

	/** The next id of the entity with that prefix: the highest stored number + 1, e.g. SO0004 after SO0003. */
	public synchronized String nextId(String entity, String prefix) {
		int max = 0;
		for (String id : table(entity).keySet())
			if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+"))
				max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
		return String.format("%s%04d", prefix, max + 1);
	}

	private long tick() {
		return clock = Math.max(System.currentTimeMillis(), clock + 1);
	}

	public static JSONObject ok(String msg, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("status", true);
		o.put("msg", msg);
		o.put("data", data);
		return o;
	}

	public static JSONObject error(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("errorCode", code);
		o.put("errorMsg", msg);
		return o;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, String> query = new LinkedHashMap<>();
			if (raw != null)
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (!pair.isEmpty())
						query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			out = route(new Req(ex.getRequestMethod(), decode(ex.getRequestURI().getRawPath()), query, body));
		} catch (Exception e) {
			out = error(500, String.valueOf(e));
		}
		boolean text = out instanceof String;
		byte[] bytes = (text ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + ";charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Percent-decodes query and path text; text that is not validly encoded stays as it is. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private synchronized Object route(Req r) throws Exception {
		Rule rule = rules.get(r.path);
		String best = "";
		if (rule == null)
			for (String p : rules.keySet())
				if (p.endsWith("/") && r.path.startsWith(p) && p.length() > best.length())
					rule = rules.get(best = p);
		Object out = rule != null ? rule.answer(r) : null;
		return out != null ? out : generic(r);
	}

	// ---- generic rules: /eidpws/{module}/{entity}/... ----

	private Object generic(Req r) {
		List<String> segs = new ArrayList<>();
		for (String s : r.path.split("/"))
			if (!s.isEmpty())
				segs.add(s);
		if (segs.size() < 3 || !"eidpws".equals(segs.get(0)))
			return error(404, "没有此接口: " + r.path);
		String entity = segs.get(2);
		List<String> rest = segs.subList(3, segs.size());
		int n = rest.size();
		String last = n > 0 ? rest.get(n - 1) : "";
		if (n == 0)
			return "POST".equals(r.method) ? write(entity, r, null, false) : list(entity, r, null);
		if (n <= 2 && Arrays.asList("create", "save", "update").contains(rest.get(0)))
			return write(entity, r, n == 2 ? rest.get(1) : null, "update".equals(rest.get(0)));
		if (n == 2 && "delete".equals(last)) {
			JSONObject gone = table(entity).remove(rest.get(0));
			return gone == null ? error(404, "记录不存在: " + rest.get(0)) : ok("删除成功", gone);
		}
		String verb = last.toLowerCase();
		if (n <= 2 && (verb.startsWith("find") || verb.startsWith("list") || (n == 2 && verb.equals("detail"))))
			return list(entity, r, n == 2 ? rest.get(0) : null);
		if (n == 1 || (n == 2 && "view".equals(rest.get(0)))) {
			JSONObject rec = table(entity).get(last);
			return rec == null ? error(404, "记录不存在: " + last) : rec;
		}
		return error(404, "没有此接口: " + r.path);
	}

	/** create, save (replace) and update (merge) of the posted object, or of each one of a posted array. */
	private Object write(String entity, Req r, String id, boolean update) {
		Object body = r.body.trim().isEmpty() ? null : JSON.parse(r.body, Feature.OrderedField);
		if (body instanceof JSONArray) {
			JSONArray saved = new JSONArray();
			for (Object o : (JSONArray) body)
				saved.add(put(entity, (JSONObject) o, null, update));
			return ok("保存成功", saved);
		}
		if (!(body instanceof JSONObject))
			return error(400, "请求内容不是JSON对象");
		return ok("保存成功", put(entity, (JSONObject) body, id, update));
	}

	/**
	 * The entity's records, kept where a query field that names a record field matches ("query"
	 * searches all values, "x_start"/"x_end" bound field x), newer than lastSyncTimestamp, paged by
	 * rows/page (or pageSize/pageNo). {entity}/{key}/find* keeps the records whose id or
	 * {entity}Code is the key (e.g. dict/COST_APPLY_TYPE/detail, billType/SALES_ORDER/find).
	 */
	private Object list(String entity, Req r, String key) {
		List<JSONObject> all = new ArrayList<>(table(entity).values());
		Set<String> fields = new LinkedHashSet<>();
		for (JSONObject o : all)
			fields.addAll(o.keySet());
		if (key != null)
			all.removeIf(o -> !key.equals(o.getString("id")) && !key.equals(o.getString(entity + "Code")));
		for (String f : r.query.keySet()) {
			String v = r.param(f);
			String base = f.replaceAll("_(start|end)$", "");
			if (v == null || PAGING.contains(f))
				continue;
			if (f.equals("query"))
				all.removeIf(o -> o.values().stream().noneMatch(x -> x != null && String.valueOf(x).contains(v)));
			else if (!base.equals(f) && fields.contains(base))
				all.removeIf(o -> o.getString(base) == null || Integer.signum(cut(o.getString(base), v).compareTo(v)) == (f.endsWith("_start") ? -1 : 1));
			else if (fields.contains(f))
				all.removeIf(o -> !v.equals(o.getString(f)));
		}
		boolean sync = r.query.containsKey("lastSyncTimestamp") || SYNC.contains(r.path);
		if (sync) {
			long since = r.param("lastSyncTimestamp") == null ? 0 : Long.parseLong(r.param("lastSyncTimestamp"));
			all.removeIf(o -> stamps.getOrDefault(entity + "/" + o.getString("id"), 0L) <= since);
		}
		JSONArray data = page(all, r);
		if (!sync)
			return data;
		JSONObject o = new JSONObject(true);
		o.put("data", data);
		o.put("timestamp", tick());
		return o;
	}

	/** Page "page" (from 1) of "rows" records (or pageSize/pageNo) of the list; the whole list without rows. */
	public static JSONArray page(List<?> all, Req r) {
		String rows = r.param("rows") != null ? r.param("rows") : r.param("pageSize");
		String page = r.param("page") != null ? r.param("page") : r.param("pageNo");
		if (rows != null) {
			int size = Integer.parseInt(rows), from = Math.max(0, (page == null ? 0 : Integer.parseInt(page) - 1) * size);
			all = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
		}
		return new JSONArray(new ArrayList<Object>(all));
	}

	/** A date-time value cut to the length of the bound, so "2024-05-31 10:00" is within _end=2024-05-31. */
	private static String cut(String value, String bound) {
		return value.length() > bound.length() ? value.substring(0, bound.length()) : value;
	}

	// ---- login, menus, upgrade ----

	/** GET ?userName=&password=&tenantId=: the seeded user (userName is its empId) as a ClientEmp; it becomes session "current". */
	private Object login(Req r) {
		JSONObject u = first("user", "empId", r.param("userName"));
		if (u == null || !u.getString("password").equals(r.param("password")) || !u.getString("tenantId").equals(r.param("tenantId")))
			return error(401, "用户名、密码或租户不正确");
		JSONObject session = new JSONObject(true);
		session.put("empId", u.getString("empId"));
		put("session", session, "current", false);
		JSONObject emp = new JSONObject(true);
		emp.putAll(u);
		emp.remove("warehouseIds");
		emp.remove("roleIds");
		JSONArray warehouses = new JSONArray();
		for (Object id : u.getJSONArray("warehouseIds"))
			if (table("warehouse").containsKey(String.valueOf(id)))
				warehouses.add(table("warehouse").get(String.valueOf(id)));
		JSONArray roles = new JSONArray();
		for (JSONObject role : roles(u)) {
			JSONObject p = new JSONObject(true);
			p.put("roleId", role.getString("id"));
			p.put("roleName", role.getString("roleName"));
			roles.add(p);
		}
		emp.put("warehouses", warehouses);
		emp.put("roleList", roles);
		emp.put("tenant", table("tenant").get(u.getString("tenantId")));
		return emp;
	}

	private List<JSONObject> roles(JSONObject user) {
		List<JSONObject> list = new ArrayList<>();
		for (Object id : user.getJSONArray("roleIds"))
			if (table("role").containsKey(String.valueOf(id)))
				list.add(table("role").get(String.valueOf(id)));
		return list;
	}

	/** GET ?empId=: every stored menu and the union of the permissions of the user's roles. */
	private Object authResource(Req r) {
		JSONObject u = first("user", "empId", r.param("empId"));
		if (u == null)
			return error(404, "用户不存在: " + r.param("empId"));
		Set<String> permissions = new LinkedHashSet<>();
		for (JSONObject role : roles(u))
			permissions.addAll(role.getJSONArray("permissions").toJavaList(String.class));
		JSONObject o = new JSONObject(true);
		o.put("menuInfos", new JSONArray(new ArrayList<>(table("menu").values())));
		o.put("permissions", permissions);
		return o;
	}

	/** GET .../upgrade/{tenant}/{app}/{platform}: the newest matching upgrade record as a VersionBean. */
	private Object upgrade(Req r) {
		String[] p = r.path.substring("/eidpws/core/common/upgrade/".length()).split("/");
		JSONObject best = null;
		for (JSONObject v : table("upgrade").values())
			if (p.length == 3 && p[0].equals(v.getString("tenantId")) && p[1].equals(v.getString("appCode")) && p[2].equals(v.getString("platform"))
					&& (best == null || v.getIntValue("versionCode") > best.getIntValue("versionCode")))
				best = v;
		return best == null ? error(404, "没有版本信息") : best;
	}
}
