/*
 * Resolves a document status code to the drawable resource that styles its status label,
 * separately for each document type. One inner map per type links status-code strings to drawable
 * ids, a final static block gathers them into statusMap under a type key, and getStatusColor does
 * a two-level lookup: first by type key, then by status code. A miss at either level returns the
 * blue text-view style. The maps are filled during class initialisation, and no method changes
 * them afterwards.
 */
package com.valtario.common.util;

import com.valtario.easysales.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义单据状态的颜色
 */
public class StatusColors
{
	// 单据状态的map
	private static final Map<String, Map<String, Integer>> statusMap;

	// 销售订单
	private static final Map<String, Integer> salesOrderMap;
	/**
	 * Twelve codes from "10" to "90": "50", "80" and "85" map to green, and "12", "81" and "90"
	 * map to red. Keys are matched as exact strings, so "010" or "10 " would miss and fall back to
	 * blue.
	 */
	static
	{
		salesOrderMap = new HashMap<String, Integer>();
		salesOrderMap.put("10", R.drawable.status_orange_textview_style);
		salesOrderMap.put("12", R.drawable.status_red_textview_style);
		salesOrderMap.put("13", R.drawable.status_light_red_textview_style);
		salesOrderMap.put("15", R.drawable.status_blue_textview_style);
		salesOrderMap.put("20", R.drawable.status_light_red_textview_style);
		salesOrderMap.put("45", R.drawable.status_orange_textview_style);
		salesOrderMap.put("50", R.drawable.status_green_textview_style);
		salesOrderMap.put("75", R.drawable.status_orange_textview_style);
		salesOrderMap.put("80", R.drawable.status_green_textview_style);
		salesOrderMap.put("81", R.drawable.status_red_textview_style);
		salesOrderMap.put("85", R.drawable.status_green_textview_style);
		salesOrderMap.put("90", R.drawable.status_red_textview_style);
	}
	// 销售退货
	private static final Map<String, Integer> salesRefundMap;
	/**
	 * Uses the same codes as the sales-order map but has no "45", "50", "75" or "81", and "13" is
	 * orange here rather than light red. A refund carrying one of the missing codes gets the blue
	 * fallback.
	 */
	static
	{
		salesRefundMap = new HashMap<String, Integer>();
		salesRefundMap.put("10", R.drawable.status_orange_textview_style);
		salesRefundMap.put("12", R.drawable.status_red_textview_style);
		salesRefundMap.put("13", R.drawable.status_orange_textview_style);
		salesRefundMap.put("15", R.drawable.status_blue_textview_style);
		salesRefundMap.put("20", R.drawable.status_light_red_textview_style);
		salesRefundMap.put("80", R.drawable.status_green_textview_style);
		salesRefundMap.put("85", R.drawable.status_green_textview_style);
		salesRefundMap.put("90", R.drawable.status_red_textview_style);
	}
	// 出库单
	private static final Map<String, Integer> outBoundOrderMap;
	/**
	 * Here "10" is blue, where the sales-order map makes it orange. There is no "12", "13" or
	 * "15", so those codes reach the fallback, which is also blue.
	 */
	static
	{
		outBoundOrderMap = new HashMap<String, Integer>();
		outBoundOrderMap.put("10", R.drawable.status_blue_textview_style);
		outBoundOrderMap.put("20", R.drawable.status_light_red_textview_style);
		outBoundOrderMap.put("45", R.drawable.status_orange_textview_style);
		outBoundOrderMap.put("50", R.drawable.status_green_textview_style);
		outBoundOrderMap.put("75", R.drawable.status_orange_textview_style);
		outBoundOrderMap.put("80", R.drawable.status_green_textview_style);
		outBoundOrderMap.put("90", R.drawable.status_red_textview_style);
	}
	// 采购单
	private static final Map<String, Integer> purchaseOrderMap;
	/**
	 * The only map with a "95" entry, which is red alongside "12" and "90".
	 */
	static
	{
		purchaseOrderMap = new HashMap<String, Integer>();
		purchaseOrderMap.put("10", R.drawable.status_orange_textview_style);
		purchaseOrderMap.put("12", R.drawable.status_red_textview_style);
		purchaseOrderMap.put("13", R.drawable.status_orange_textview_style);
		purchaseOrderMap.put("15", R.drawable.status_blue_textview_style);
		purchaseOrderMap.put("20", R.drawable.status_light_red_textview_style);
		purchaseOrderMap.put("45", R.drawable.status_orange_textview_style);
		purchaseOrderMap.put("80", R.drawable.status_green_textview_style);
		purchaseOrderMap.put("85", R.drawable.status_green_textview_style);
		purchaseOrderMap.put("90", R.drawable.status_red_textview_style);
		purchaseOrderMap.put("95", R.drawable.status_red_textview_style);
	}
	//入库单
	private static final Map<String, Integer> inBoundOrderMap;
	/**
	 * Starts at "15" and has no "10" entry, so a "10" for this type falls back to blue, the same
	 * style that "15" gets explicitly.
	 */
	static
	{
		inBoundOrderMap = new HashMap<String, Integer>();
		inBoundOrderMap.put("15", R.drawable.status_blue_textview_style);
		inBoundOrderMap.put("20", R.drawable.status_light_red_textview_style);
		inBoundOrderMap.put("30", R.drawable.status_orange_textview_style);
		inBoundOrderMap.put("40", R.drawable.status_red_textview_style);
		inBoundOrderMap.put("50", R.drawable.status_green_textview_style);

	}
	//盘点单
	private static final Map<String, Integer> inventoryMap;
	/**
	 * Four codes, styled in order blue, red, orange and green for "10", "12", "20" and "40".
	 */
	static
	{
		inventoryMap = new HashMap<String, Integer>();
		inventoryMap.put("10", R.drawable.status_blue_textview_style);
		inventoryMap.put("12", R.drawable.status_red_textview_style);
		inventoryMap.put("20", R.drawable.status_orange_textview_style);
		inventoryMap.put("40", R.drawable.status_green_textview_style);

	}
	// 调拨单
	private static final Map<String, Integer> transferOrderMap;
	/**
	 * Adds "25" (orange) and "30" (blue), which the sales-order map lacks. For the codes both maps
	 * share, the colours match, except that "13" is orange here.
	 */
	static
	{
		transferOrderMap = new HashMap<String, Integer>();
		transferOrderMap.put("10", R.drawable.status_orange_textview_style);
		transferOrderMap.put("12", R.drawable.status_red_textview_style);
		transferOrderMap.put("13", R.drawable.status_orange_textview_style);
		transferOrderMap.put("15", R.drawable.status_blue_textview_style);
		transferOrderMap.put("20", R.drawable.status_light_red_textview_style);
		transferOrderMap.put("25", R.drawable.status_orange_textview_style);
		transferOrderMap.put("30", R.drawable.status_blue_textview_style);
		transferOrderMap.put("75", R.drawable.status_orange_textview_style);
		transferOrderMap.put("80", R.drawable.status_green_textview_style);
		transferOrderMap.put("85", R.drawable.status_green_textview_style);
		transferOrderMap.put("90", R.drawable.status_red_textview_style);
	}
	// 其它出入库单
	private static final Map<String, Integer> otherShipMap;
	/**
	 * Here "30" is green, whereas in the transfer map it is blue, so the same code resolves
	 * differently depending on fromName.
	 */
	static
	{
		otherShipMap = new HashMap<String, Integer>();
		otherShipMap.put("10", R.drawable.status_orange_textview_style);
		otherShipMap.put("12", R.drawable.status_red_textview_style);
		otherShipMap.put("13", R.drawable.status_orange_textview_style);
		otherShipMap.put("15", R.drawable.status_blue_textview_style);
		otherShipMap.put("20", R.drawable.status_light_red_textview_style);
		otherShipMap.put("30", R.drawable.status_green_textview_style);
		otherShipMap.put("90", R.drawable.status_red_textview_style);
	}
	// 费用单
	private static final Map<String, Integer> costMap;
	/**
	 * Both "30" and "50" map to light red, and both "70" and "80" map to green, so distinct codes
	 * can share one style.
	 */
	static
	{
		costMap = new HashMap<String, Integer>();
		costMap.put("10", R.drawable.status_blue_textview_style);
		costMap.put("12", R.drawable.status_red_textview_style);
		costMap.put("20", R.drawable.status_orange_textview_style);
		costMap.put("30", R.drawable.status_light_red_textview_style);
		costMap.put("50", R.drawable.status_light_red_textview_style);
		costMap.put("60", R.drawable.status_orange_textview_style);
		costMap.put("70", R.drawable.status_green_textview_style);
		costMap.put("80", R.drawable.status_green_textview_style);
		costMap.put("90", R.drawable.status_red_textview_style);
	}
	// 预算
	private static final Map<String, Integer> budgetMap;
	/**
	 * "90" is green here, while every other map that has "90" makes it red. "52" and "53" are both
	 * red.
	 */
	static
	{
		budgetMap = new HashMap<String, Integer>();
		budgetMap.put("10", R.drawable.status_blue_textview_style);
		budgetMap.put("12", R.drawable.status_red_textview_style);
		budgetMap.put("20", R.drawable.status_orange_textview_style);
		budgetMap.put("30", R.drawable.status_light_red_textview_style);
		budgetMap.put("50", R.drawable.status_light_red_textview_style);
		budgetMap.put("52", R.drawable.status_red_textview_style);
		budgetMap.put("53", R.drawable.status_red_textview_style);
		budgetMap.put("55", R.drawable.status_green_textview_style);
		budgetMap.put("60", R.drawable.status_orange_textview_style);
		budgetMap.put("80", R.drawable.status_green_textview_style);
		budgetMap.put("90", R.drawable.status_green_textview_style);
	}
	// 预算调整
	private static final Map<String, Integer> budgetAdjustMap;
	/**
	 * Same contents as the budget-append map: "40" is green and "80" is red.
	 */
	static
	{
		budgetAdjustMap = new HashMap<String, Integer>();
		budgetAdjustMap.put("10", R.drawable.status_blue_textview_style);
		budgetAdjustMap.put("20", R.drawable.status_orange_textview_style);
		budgetAdjustMap.put("30", R.drawable.status_light_red_textview_style);
		budgetAdjustMap.put("40", R.drawable.status_green_textview_style);
		budgetAdjustMap.put("80", R.drawable.status_red_textview_style);
	}
	// 预算追加
	private static final Map<String, Integer> budgetAppendMap;
	/**
	 * Kept as a separate map even though it equals the adjust map, so editing one changes only the
	 * labels of its own type.
	 */
	static
	{
		budgetAppendMap = new HashMap<String, Integer>();
		budgetAppendMap.put("10", R.drawable.status_blue_textview_style);
		budgetAppendMap.put("20", R.drawable.status_orange_textview_style);
		budgetAppendMap.put("30", R.drawable.status_light_red_textview_style);
		budgetAppendMap.put("40", R.drawable.status_green_textview_style);
		budgetAppendMap.put("80", R.drawable.status_red_textview_style);
	}
	// 回款单
	private static final Map<String, Integer> financeReceiveMap;
	/**
	 * Has no green entry, so no receive status resolves to green. Both "12" and "30" are red.
	 */
	static
	{
		financeReceiveMap = new HashMap<String, Integer>();
		financeReceiveMap.put("10", R.drawable.status_orange_textview_style);
		financeReceiveMap.put("12", R.drawable.status_red_textview_style);
		financeReceiveMap.put("15", R.drawable.status_blue_textview_style);
		financeReceiveMap.put("20", R.drawable.status_light_red_textview_style);
		financeReceiveMap.put("30", R.drawable.status_red_textview_style);
	}
	// 员工入职
	private static final Map<String, Integer> hrEntryMap;
	/**
	 * Five codes, ending with "50" as green.
	 */
	static
	{
		hrEntryMap = new HashMap<String, Integer>();
		hrEntryMap.put("10", R.drawable.status_blue_textview_style);
		hrEntryMap.put("12", R.drawable.status_red_textview_style);
		hrEntryMap.put("20", R.drawable.status_orange_textview_style);
		hrEntryMap.put("30", R.drawable.status_light_red_textview_style);
		hrEntryMap.put("50", R.drawable.status_green_textview_style);
	}
	//移动工作流的通知单
	private static final Map<String, Integer> financeNoticeMap;
	/**
	 * Both "20" and "40" are green. "15" is orange here, while every other map that has "15" gives
	 * it a blue style.
	 */
	static
	{
		financeNoticeMap = new HashMap<String, Integer>();
		financeNoticeMap.put("10", R.drawable.status_blue_textview_style);
		financeNoticeMap.put("15", R.drawable.status_orange_textview_style);
		financeNoticeMap.put("20", R.drawable.status_green_textview_style);
		financeNoticeMap.put("30", R.drawable.status_red_textview_style);
		financeNoticeMap.put("40", R.drawable.status_green_textview_style);
		financeNoticeMap.put("50", R.drawable.status_light_red_textview_style);
		financeNoticeMap.put("90", R.drawable.status_red_textview_style);
	}
	// 轨迹
	private static final Map<String, Integer> trackMap;
	/**
	 * Holds track_status_*_sel drawables instead of the text-view styles, with the same codes and
	 * colours as the sales-order map. A miss still returns status_blue_textview_style, not a track
	 * drawable.
	 */
	static
	{
		trackMap = new HashMap<String, Integer>();
		trackMap.put("10", R.drawable.track_status_orange_sel);
		trackMap.put("12", R.drawable.track_status_red_sel);
		trackMap.put("13", R.drawable.track_status_light_red_sel);
		trackMap.put("15", R.drawable.track_status_blue_sel);
		trackMap.put("20", R.drawable.track_status_light_red_sel);
		trackMap.put("45", R.drawable.track_status_orange_sel);
		trackMap.put("50", R.drawable.track_status_green_sel);
		trackMap.put("75", R.drawable.track_status_orange_sel);
		trackMap.put("80", R.drawable.track_status_green_sel);
		trackMap.put("81", R.drawable.track_status_red_sel);
		trackMap.put("85", R.drawable.track_status_green_sel);
		trackMap.put("90", R.drawable.track_status_red_sel);
	}
	/**
	 * Java runs static initialisers in textual order, so this block must come after every per-type
	 * block. If it ran before one of them, that type's entry would be null and getStatusColor
	 * would give blue for all of its statuses.
	 */
	static
	{
		statusMap = new HashMap<String, Map<String, Integer>>();
		statusMap.put("salesOrder", salesOrderMap);
		statusMap.put("salesRefund", salesRefundMap);
		// Type keys are case-sensitive and differ from the field names here: "outboundOrder" and
		// "inboundOrder" use a lower-case b, so "outBoundOrder" would miss.
		statusMap.put("outboundOrder", outBoundOrderMap);
		statusMap.put("purchaseOrder", purchaseOrderMap);
		statusMap.put("inboundOrder", inBoundOrderMap);
		statusMap.put("inventory", inventoryMap);
		statusMap.put("transferOrder", transferOrderMap);
		statusMap.put("otherShip", otherShipMap);
		statusMap.put("cost", costMap);
		statusMap.put("budget", budgetMap);
		statusMap.put("budgetAppend", budgetAppendMap);
		statusMap.put("budgetAdjust", budgetAdjustMap);
		statusMap.put("financeReceive", financeReceiveMap);
		statusMap.put("hrEntry", hrEntryMap);
		statusMap.put("track", trackMap);
		statusMap.put("financeNotice",financeNoticeMap);
	}
	/**
	 * Example: ("81", "salesOrder") returns red; ("81", "salesRefund") finds no "81" and returns
	 * blue; ("10", "unknown") returns blue because the type is absent. A null fromName or status
	 * also gives blue, since none of the maps has a null key.
	 */
	public static int getStatusColor(String status, String fromName)
	{
		if(statusMap.get(fromName) == null)
		{
			return R.drawable.status_blue_textview_style;
		}
		Integer color = statusMap.get(fromName).get(status);
		// The null check must come before the int return. Returning an absent Integer directly
		// would unbox null and throw NullPointerException.
		if(color == null)
		{
			return R.drawable.status_blue_textview_style;
		}
		return color;
	}
}
