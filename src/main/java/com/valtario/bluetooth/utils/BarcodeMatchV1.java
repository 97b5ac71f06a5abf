/*
 * Decides whether a scanned code meets the barcode rule attached to an item. Both public overloads
 * take the rule id, item id, model and type id from a unit model or a goods object and pass them
 * to one private check. That check finds the rule by id in the supplied list and applies its
 * length, contains, prefix and suffix tests in turn. A missing rule id, an unknown rule or a
 * disabled rule all let the code pass.
 */
package com.valtario.bluetooth.utils;

import android.text.TextUtils;

import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SerialRule;

import java.util.List;

public class BarcodeMatchV1 {

    /**
     * 用于决定二维码结果是否满足条码规则
     *
     * @param serialRuleList 条码规则列表
     * @param sn             二维码扫一扫结果
     * @param model          商品单位表
     */
    public static boolean isValidateSn(List<SerialRule> serialRuleList, String sn, GoodsUnitModel model) {
        return isValidateSn(serialRuleList, sn, model.getSerialRuleId(), model.getId(), model.getPnModel(), model.getGoodsTypeId());
    }

    /**
     * 用于决定二维码结果是否满足条码规则
     *
     * @param serialRuleList 条码规则列表
     * @param sn             二维码扫一扫结果
     * @param model          商品货号
     */

    public static boolean isValidateSn(List<SerialRule> serialRuleList, String sn, Goods model) {
        return isValidateSn(serialRuleList, sn, model.getSerialRuleId(), model.getId(), model.getPnModel(), model.getGoodsTypeId());
    }

    /**
     * Starts from true and only ever flips to false. Each later test is guarded by ret, so the
     * first failing test decides, and any test whose setting is null, empty or not positive is
     * skipped.
     */
    private static boolean isValidateSn(List<SerialRule> serialRuleList, String sn, String serialRuleId, String id, String pnModel, String goodsTypeId) {
        if (TextUtils.isEmpty(serialRuleId)) {//商品未设置条码规则
            return true;
        }
        boolean ret = true;
        // Carriage returns and newlines that scanners may append are removed before trimming, so
        // they count toward neither the length bounds nor the prefix and suffix tests.
        sn = sn.replaceAll("\r", "").replaceAll("\n", "").trim();
        SerialRule serialRule = getSerialRuleById(serialRuleList, serialRuleId);
        // The rule applies only when it is found and its enabled flag is non-empty and not "N";
        // any other value, such as "Y", counts as enabled.
        if (serialRule != null && !TextUtils.isEmpty(serialRule.getEnabled()) && !serialRule.getEnabled().equals("N")) {

            // Example: with maxLength 10 and minLength 4, "AB12345" (7 characters) passes both
            // bounds, while "AB1" (3 characters) fails the minimum.
            if (serialRule.getMaxLength() != null && serialRule.getMaxLength() > 0 && sn.length() > serialRule.getMaxLength()) {
                ret = false;
            }
            if (ret && serialRule.getMinLength() != null && serialRule.getMinLength() > 0 && sn.length() < serialRule.getMinLength()) {
                ret = false;
            }
            if (ret && !TextUtils.isEmpty(serialRule.getSnContains()) && sn.indexOf(formatRegex(serialRule.getSnContains(), id, pnModel, goodsTypeId)) == -1) {
                ret = false;
            }
            if (ret && !TextUtils.isEmpty(serialRule.getSnStartsWith()) && !sn.startsWith(formatRegex(serialRule.getSnStartsWith(), id, pnModel, goodsTypeId))) {
                ret = false;
            }
            if (ret && !TextUtils.isEmpty(serialRule.getSnEndsWidth()) && !sn.endsWith(formatRegex(serialRule.getSnEndsWidth(), id, pnModel, goodsTypeId))) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Substitution happens only when the whole setting equals one of the three markers; anything
     * else is used as literal text, not as a regular expression. A null substitute becomes the
     * empty string, which every contains, starts-with and ends-with test accepts.
     */
    private static String formatRegex(String regex, String id, String pnModel, String goodsTypeId) {
        if (regex.equals("#id#")) {
            regex = id;
        } else if (regex.equals("#pnModel#")) {
            regex = pnModel;
        } else if (regex.equals("#goodsTypeId#")) {
            regex = goodsTypeId;
        }
        return regex == null ? "" : regex;
    }

    /**
     * Linear scan that returns the first rule whose id equals the given one, or null when the list
     * is null or nothing matches.
     */
    private static SerialRule getSerialRuleById(List<SerialRule> list, String id) {
        if (list == null) {
            return null;
        }
        for (SerialRule serialRule : list) {
            if (serialRule.getId().equals(id)) {
                return serialRule;
            }
        }
        return null;
    }
}
