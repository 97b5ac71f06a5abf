/*
 * Part of the ERP server stand-in: the sales statistics (rank, trend, compare, daily sales, gross profit,
 * promotions), summed from the stored sales orders.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;

final class StatisticsRules {
	private StatisticsRules() {
	}

	static void register(ErpServer server) {
		RankTrendCompare.register(server);
		DailyAnalysisPromotion.register(server);
	}

	/** Sales rank, trend and compare, summed from the stored sales orders. */
	private static final class RankTrendCompare {
		static void register(ErpServer server) {
			// {qtyPlan|billPrice}/salesRanking: the top N groups (salesAnalysisType) of the orders dated
			// date..endDate, as chartDatas [{name, data:[sum]}] from the largest down.
			server.rule("/eidpws/report/sales/", r -> {
				String[] p = r.path.substring("/eidpws/report/sales/".length()).split("/");
				if (p.length < 2)
					return null;
				JSONObject q = r.body == null || r.body.isEmpty() ? new JSONObject() : JSON.parseObject(r.body);
				String field = p[0];
				JSONObject o = new JSONObject(true);
				if ("salesRanking".equals(p[1])) {
					Map<String, double[]> sums = sums(server, q, field, q.getString("date"), q.getString("endDate"));
					List<Map.Entry<String, double[]>> list = new ArrayList<>(sums.entrySet());
					list.sort((a, b) -> Double.compare(value(b.getValue(), field), value(a.getValue(), field)));
					int tops = q.getIntValue("tops") > 0 ? q.getIntValue("tops") : list.size();
					JSONArray datas = new JSONArray();
					for (Map.Entry<String, double[]> e : list.subList(0, Math.min(tops, list.size())))
						datas.add(series(e.getKey(), value(e.getValue(), field)));
					o.put("title", ("billPrice".equals(field) ? "销售额排名" : "销量排名"));
					o.put("chartDatas", datas);
					return o;
				}
				if ("salesTrend".equals(p[1])) {
					// Month: the 12 months of the year in date; otherwise the days of the month in date.
					String date = q.getString("date") == null ? "" : q.getString("date");
					boolean month = !"Day".equals(q.getString("reportType"));
					List<String> axis = new ArrayList<>();
					if (month) {
						for (int m = 1; m <= 12; m++)
							axis.add(date + "-" + (m < 10 ? "0" : "") + m);
					} else {
						Calendar c = Calendar.getInstance();
						c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, 1);
						for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
							axis.add(date + "-" + (d < 10 ? "0" : "") + d);
					}
					Map<String, double[][]> groups = new LinkedHashMap<>();
					for (int i = 0; i < axis.size(); i++)
						for (Map.Entry<String, double[]> e : sums(server, q, field, axis.get(i), axis.get(i)).entrySet())
							groups.computeIfAbsent(e.getKey(), k -> new double[axis.size()][])[i] = e.getValue();
					JSONArray datas = new JSONArray();
					for (Map.Entry<String, double[][]> e : groups.entrySet()) {
						JSONArray data = new JSONArray();
						for (double[] v : e.getValue())
							data.add(v == null ? 0 : value(v, field));
						JSONObject s = new JSONObject(true);
						s.put("name", e.getKey());
						s.put("data", data);
						datas.add(s);
					}
					o.put("title", "销售趋势");
					o.put("categoryAxis", axis);
					o.put("chartDatas", datas);
					return o;
				}
				if ("trendContrast".equals(p[1])) {
					// The month in date (yyyy-MM) against the month before (N, 环比) or a year before (Y, 同比).
					String date = q.getString("date");
					Calendar c = Calendar.getInstance();
					c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, 1);
					c.add("Y".equals(q.getString("reportType")) ? Calendar.YEAR : Calendar.MONTH, -1);
					String before = String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
					Map<String, double[]> now = sums(server, q, field, date, date);
					Map<String, double[]> old = sums(server, q, field, before, before);
					List<String> axis = new ArrayList<>(now.keySet());
					for (String k : old.keySet())
						if (!axis.contains(k))
							axis.add(k);
					JSONArray datas = new JSONArray();
					for (String period : new String[] { before, date }) {
						Map<String, double[]> m = period.equals(date) ? now : old;
						JSONArray data = new JSONArray();
						for (String k : axis)
							data.add(m.containsKey(k) ? value(m.get(k), field) : 0);
						JSONObject s = new JSONObject(true);
						s.put("name", period);
						s.put("data", data);
						datas.add(s);
					}
					o.put("title", "billPrice".equals(field) ? "销售额对比" : "销量对比");
					o.put("categoryAxis", axis);
					o.put("chartDatas", datas);
					return o;
				}
				return null;
			});
		}

		private static JSONObject series(String name, double v) {
			JSONObject s = new JSONObject(true);
			s.put("name", name);
			JSONArray data = new JSONArray();
			data.add(v);
			s.put("data", data);
			return s;
		}

		/** The sum that field names: qtyPlan, billPrice, or priceAvg = billPrice / qtyPlan. */
		private static double value(double[] qtyAndPrice, String field) {
			if ("qtyPlan".equals(field))
				return qtyAndPrice[0];
			if ("billPrice".equals(field))
				return qtyAndPrice[1];
			return qtyAndPrice[0] == 0 ? 0 : Math.round(qtyAndPrice[1] / qtyAndPrice[0] * 100) / 100.0;
		}

		/**
		 * {qty, amount} per group (salesAnalysisType) of the order lines whose order is dated from..to (a
		 * prefix of the order date matches, so "2024-05" is the month), filtered by the query's customer,
		 * org, salesman and goods.
		 */
		private static Map<String, double[]> sums(ErpServer server, JSONObject q, String field, String from, String to) {
			Map<String, double[]> sums = new LinkedHashMap<>();
			for (JSONObject line : new ArrayList<>(server.table("salesOrderPart").values())) {
				JSONObject order = server.table("salesOrder").get(line.getString("orderNo"));
				if (order == null)
					continue;
				String day = String.valueOf(order.getString("orderDate"));
				if (from != null && !from.isEmpty() && day.compareTo(from) < 0)
					continue;
				if (to != null && !to.isEmpty() && day.compareTo(to) > 0 && !day.startsWith(to))
					continue;
				if (!matches(q.getString("buyerId"), order.getString("buyerId"))
						|| !matches(q.getString("orgId"), order.getString("orgId"))
						|| !matches(q.getString("empId"), order.getString("assistantId")))
					continue;
				if (q.getString("goods") != null && !q.getString("goods").isEmpty()
						&& !Arrays.asList(q.getString("goods").split(",")).contains(line.getString("partRecId")))
					continue;
				JSONObject goods = line.getJSONObject("goods") == null ? new JSONObject() : line.getJSONObject("goods");
				String key;
				switch (String.valueOf(q.getString("salesAnalysisType"))) {
				case "EMP":
					key = order.getString("assistant1");
					break;
				case "CUSTOMER":
					key = order.getString("buyerName");
					break;
				case "ORG":
					key = order.getString("orgName");
					break;
				case "PRODUCT_TYPE":
					key = goods.getString("goodsTypeName");
					break;
				default:
					key = goods.getString("partName");
				}
				double[] s = sums.computeIfAbsent(String.valueOf(key), k -> new double[2]);
				s[0] += line.getDoubleValue("qtyPlan");
				s[1] += line.getDoubleValue("billPrice");
			}
			return sums;
		}

		private static boolean matches(String wanted, String value) {
			return wanted == null || wanted.isEmpty() || wanted.equals(value);
		}
	}

	/** Daily sales, gross profit analysis and promotion resources. */
	private static final class DailyAnalysisPromotion {
		/** 0 for a missing or non-numeric field. */
		static BigDecimal num(JSONObject o, String f) {
			try {
				BigDecimal v = o == null ? null : o.getBigDecimal(f);
				return v == null ? BigDecimal.ZERO : v;
			} catch (Exception e) {
				return BigDecimal.ZERO;
			}
		}

		/** part / whole × 100, to 2 places; 0 when whole is 0. */
		static BigDecimal rate(BigDecimal part, BigDecimal whole) {
			return whole.signum() == 0 ? BigDecimal.ZERO : part.multiply(BigDecimal.valueOf(100)).divide(whole, 2, RoundingMode.HALF_UP);
		}

		/**
		 * Whether a document meets the filter the screens send: its date field (dateType: orderDate or checkTime;
		 * a document without it is left out) within startDate..endDate, orgId (a comma list), empId = assistantId,
		 * buyerId, salesType = orderTypeId, customerTypeId = the customer's customerTypeId.
		 */
		static boolean meets(ErpServer server, JSONObject doc, ErpServer.Req r) {
			String field = "checkTime".equals(r.param("dateType")) ? "checkTime" : "orderDate";
			Object v = doc.get(field);
			String day = v == null ? "" : String.valueOf(v).length() > 10 ? String.valueOf(v).substring(0, 10) : String.valueOf(v);
			if ((r.param("startDate") != null || r.param("endDate") != null) && day.isEmpty())
				return false;
			if (r.param("startDate") != null && day.compareTo(r.param("startDate")) < 0)
				return false;
			if (r.param("endDate") != null && day.compareTo(r.param("endDate")) > 0)
				return false;
			if (r.param("orgId") != null && !Arrays.asList(r.param("orgId").split(",")).contains(doc.getString("orgId")))
				return false;
			if (r.param("empId") != null && !r.param("empId").equals(doc.getString("assistantId")))
				return false;
			if (r.param("buyerId") != null && !r.param("buyerId").equals(doc.getString("buyerId")))
				return false;
			if (r.param("salesType") != null && !r.param("salesType").equals(doc.getString("orderTypeId")))
				return false;
			if (r.param("customerTypeId") != null) {
				JSONObject c = server.table("customer").get(String.valueOf(doc.getString("buyerId")));
				if (c == null || !r.param("customerTypeId").equals(c.getString("customerTypeId")))
					return false;
			}
			return true;
		}

		/** Whether a line meets partRecordId and goodsTypeId (a comma list, of the stored goods). */
		static boolean lineMeets(ErpServer server, JSONObject line, ErpServer.Req r) {
			if (r.param("partRecordId") != null && !r.param("partRecordId").equals(line.getString("partRecId")))
				return false;
			if (r.param("goodsTypeId") != null) {
				JSONObject g = server.table("goods").get(String.valueOf(line.getString("partRecId")));
				if (g == null || !Arrays.asList(r.param("goodsTypeId").split(",")).contains(g.getString("goodsTypeId")))
					return false;
			}
			return true;
		}

		/**
		 * The lines of the matching documents of that kind (salesOrder or salesRefund), each with parentObj = its document
		 * and goods (from the goods table when the line holds none).
		 */
		static List<JSONObject> lines(ErpServer server, String table, ErpServer.Req r) {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject line : server.table(table + "Part").values()) {
				JSONObject doc = server.table(table).get(String.valueOf(line.getString("orderNo")));
				if (doc == null || !meets(server, doc, r) || !lineMeets(server, line, r))
					continue;
				JSONObject l = new JSONObject(true);
				l.putAll(line);
				l.put("parentObj", doc);
				JSONObject goods = server.table("goods").get(String.valueOf(line.getString("partRecId")));
				if (line.getJSONObject("goods") == null && goods != null)
					l.put("goods", new JSONObject(new LinkedHashMap<>(goods)));
				out.add(l);
			}
			return out;
		}

		static void register(ErpServer server) {
			// SalesDailyActivity: salesOrderPart/count?<filter>: the orders with a matching line counted by status
			// (auditOrder 10, checkOrder 15, needPrintOrder 18, distributionOrder 20, finishOrder 50); over their matching
			// lines salesQty = Σ qtyPlan, salesPrice = Σ billPrice, taxPrice = Σ unitPrice × qtyPlan, promotionValue,
			// extResourcePrice, pubResourcePrice = Σ of those fields; over the matching refund lines refundQty = Σ qtyPlan,
			// refundPrice = Σ billPrice; refundRate = refundPrice / salesPrice × 100 (2 places, 0 without sales).
			server.rule("/eidpws/scm/salesOrderPart/count", r -> {
				Map<String, Integer> byStatus = new HashMap<>();
				Set<String> seen = new HashSet<>();
				BigDecimal qty = BigDecimal.ZERO, price = BigDecimal.ZERO, tax = BigDecimal.ZERO, promo = BigDecimal.ZERO,
						ext = BigDecimal.ZERO, pub = BigDecimal.ZERO, refundQty = BigDecimal.ZERO, refundPrice = BigDecimal.ZERO;
				for (JSONObject l : lines(server, "salesOrder", r)) {
					JSONObject order = l.getJSONObject("parentObj");
					if (seen.add(order.getString("id")))
						byStatus.merge(String.valueOf(order.getString("statusId")), 1, Integer::sum);
					qty = qty.add(num(l, "qtyPlan"));
					price = price.add(num(l, "billPrice"));
					tax = tax.add(num(l, "unitPrice").multiply(num(l, "qtyPlan")));
					promo = promo.add(num(l, "promotionValue"));
					ext = ext.add(num(l, "extResourcePrice"));
					pub = pub.add(num(l, "pubResourcePrice"));
				}
				for (JSONObject l : lines(server, "salesRefund", r)) {
					refundQty = refundQty.add(num(l, "qtyPlan"));
					refundPrice = refundPrice.add(num(l, "billPrice"));
				}
				JSONObject o = new JSONObject(true);
				o.put("auditOrder", byStatus.getOrDefault("10", 0));
				o.put("checkOrder", byStatus.getOrDefault("15", 0));
				o.put("needPrintOrder", byStatus.getOrDefault("18", 0));
				o.put("distributionOrder", byStatus.getOrDefault("20", 0));
				o.put("finishOrder", byStatus.getOrDefault("50", 0));
				o.put("salesQty", qty);
				o.put("salesPrice", price);
				o.put("taxPrice", tax);
				o.put("refundPrice", refundPrice);
				o.put("refundQty", refundQty);
				o.put("refundRate", rate(refundPrice, price));
				o.put("promotionValue", promo);
				o.put("extResourcePrice", ext);
				o.put("pubResourcePrice", pub);
				return o;
			});
			// DailyItemActivity: salesOrderPart/listOrder?<filter>&statusId=&rows=&page=&query=: the orders (statusId 98:
			// the refunds) with a matching line and that status, "query" found in the id or buyerName; newest first, paged.
			server.rule("/eidpws/scm/salesOrderPart/listOrder", r -> {
				boolean refund = "98".equals(r.param("statusId"));
				LinkedHashMap<String, JSONObject> docs = new LinkedHashMap<>();
				for (JSONObject l : lines(server, refund ? "salesRefund" : "salesOrder", r)) {
					JSONObject doc = l.getJSONObject("parentObj");
					if (!refund && r.param("statusId") != null && !r.param("statusId").equals(doc.getString("statusId")))
						continue;
					String q = r.param("query");
					if (q != null && !(String.valueOf(doc.getString("id")).contains(q) || String.valueOf(doc.getString("buyerName")).contains(q)))
						continue;
					docs.put(doc.getString("id"), doc);
				}
				List<JSONObject> list = new ArrayList<>(docs.values());
				list.sort((a, b) -> String.valueOf(b.getString("orderDate")).compareTo(String.valueOf(a.getString("orderDate"))));
				return ErpServer.page(list, r);
			});
			// SalesAnalysisActivity: salesOrderPart/grossProfit?<filter>: over the matching lines of audited orders (20 and
			// on), each line's cost being the costPrice of the goods' cost line (SalesRules.costLine)
			// × qtyPlan and its tax-free amount billPrice / (1 + the buyer's tax rate, in %): billPriceSum = Σ billPrice,
			// salesCostSum = Σ cost, salesGrossProfit = their difference, salesGrossProfitRate = profit / billPriceSum × 100;
			// outTaxSum = Σ qtyPlan, outTaxPrice = Σ tax-free amounts, outTaxGrossProfit = outTaxPrice - salesCostSum,
			// outTaxGrossProfitRate = that / outTaxPrice × 100 (rates to 2 places, 0 without sales).
			server.rule("/eidpws/scm/salesOrderPart/grossProfit", r -> {
				BigDecimal bill = BigDecimal.ZERO, cost = BigDecimal.ZERO, qty = BigDecimal.ZERO, net = BigDecimal.ZERO, hundred = BigDecimal.valueOf(100);
				for (JSONObject l : lines(server, "salesOrder", r)) {
					JSONObject order = l.getJSONObject("parentObj");
					String s = order.getString("statusId");
					if (s == null || !s.matches("\\d+") || Integer.parseInt(s) < 20)
						continue;
					JSONObject price = SalesRules.costLine(server, l.getString("partRecId"), l.getString("unitId"));
					BigDecimal tax = num(server.table("customer").get(String.valueOf(order.getString("buyerId"))), "tax");
					bill = bill.add(num(l, "billPrice"));
					cost = cost.add(num(price, "costPrice").multiply(num(l, "qtyPlan")));
					qty = qty.add(num(l, "qtyPlan"));
					net = net.add(num(l, "billPrice").multiply(hundred).divide(hundred.add(tax), 2, RoundingMode.HALF_UP));
				}
				JSONObject o = new JSONObject(true);
				o.put("billPriceSum", bill);
				o.put("salesCostSum", cost);
				o.put("salesGrossProfit", bill.subtract(cost));
				o.put("salesGrossProfitRate", rate(bill.subtract(cost), bill));
				o.put("outTaxSum", qty);
				o.put("outTaxPrice", net);
				o.put("outTaxGrossProfit", net.subtract(cost));
				o.put("outTaxGrossProfitRate", rate(net.subtract(cost), net));
				return o;
			});
			// PromotionActivity: salesOrderPart/{promotionValue|extResourcePrice|pubResourcePrice}/findResource?<filter>
			// &page=&rows=: the matching order lines whose field is above 0, each with parentObj = its order; paged.
			for (String f : Arrays.asList("promotionValue", "extResourcePrice", "pubResourcePrice"))
				server.rule("/eidpws/scm/salesOrderPart/" + f + "/findResource", r -> {
					List<JSONObject> list = new ArrayList<>();
					for (JSONObject l : lines(server, "salesOrder", r))
						if (num(l, f).signum() > 0)
							list.add(l);
					return ErpServer.page(list, r);
				});
		}
	}
}
