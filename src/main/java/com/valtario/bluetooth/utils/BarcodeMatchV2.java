/*
 * Decides whether a scanned code matches any enabled regular-expression barcode rule in a list,
 * whatever rule id the item carries. The public overloads pass the item's part reference and part
 * code, which fill "%s" placeholders in the rule patterns; the Goods overload also logs the item
 * as JSON. Rules are tried in list order, and the first match accepts the code.
 */
package com.valtario.bluetooth.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SerialRule;

import java.util.List;

public class BarcodeMatchV2 {

    public static boolean isValidateSn(List<SerialRule> serialRuleList, String sn, GoodsUnitModel model) {
        return isValidateSn(serialRuleList, sn, model.getSerialRuleId(), model.getPartCode(), model.getPartRef());
    }

    public static boolean isValidateSn(List<SerialRule> serialRuleList, String sn, Goods model) {
        Log.e("isValidateSn", JSON.toJSONString(model));
        return isValidateSn(serialRuleList, sn, model.getSerialRuleId(), model.getPartCode(), model.getPartRef());
    }

    /**
     * Returns true when the list is null or empty, when any rule matches, or when every rule was
     * skipped as null, disabled or without a pattern. It returns false only when at least one
     * usable rule was reached and none matched.
     */
    private static boolean isValidateSn(List<SerialRule> serialRuleList, String sn, String serialRuleId, String partCode,  String partRef) {
        sn = sn.replaceAll("\r", "").replaceAll("\n", "").trim();
        Log.e("isValidateSn", sn);
        if (serialRuleList == null || serialRuleList.isEmpty()) {
            return true;
        }
        boolean enableSerialRule = false;
        for (SerialRule serialRule : serialRuleList) {
            if (serialRule == null) {
                continue;
            }
            if (TextUtils.isEmpty(serialRule.getEnabled()) || serialRule.getEnabled().equals("N")) {
                continue;
            }
            String regexpContent = serialRule.getRegexpContent();
            if (TextUtils.isEmpty(regexpContent)) {
                continue;
            }
            // A rule whose length bounds reject the code is never pattern-matched, but it still
            // falls through and counts as a usable rule that failed.
            if (!(serialRule.getMaxLength() != null && serialRule.getMaxLength() > 0 && sn.length() > serialRule.getMaxLength()) &&
                    !(serialRule.getMinLength() != null && serialRule.getMinLength() > 0 && sn.length() < serialRule.getMinLength())) {
                boolean matches = false;
                if (regexpContent.indexOf("%s") == -1) {
                    // String.matches requires the whole code to fit the pattern, not just part of
                    // it.
                    matches = sn.matches(regexpContent);
                } else {
                    // 依次用 partRef、partCode 填充规则中的占位符
                    for (String code : new String[]{partRef, partCode}) {
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        // Example: the pattern "AB-%s-\d+" with partRef "X1" becomes "AB-X1-\d+",
                        // which matches "AB-X1-42". If it does not match, partCode is substituted
                        // and tried next.
                        String regex = String.format(regexpContent, code);
                        if (TextUtils.isEmpty(regex)) {
                            continue;
                        }
                        Log.e("isValidateSn", regex);
                        Log.e("isValidateSn", "" + sn.matches(regex));
                        if (sn.matches(regex)) {
                            matches = true;
                            break;
                        }
                    }
                }
                if (matches) {
                    return true;
                }
            }
            // Reached only after a usable rule failed to match, so the final result becomes false
            // unless a later rule matches.
            enableSerialRule = true;
        }
        return !enableSerialRule;
    }



    /**
     * Linear lookup that returns the first rule whose id equals the given one, or null when the
     * list is null or nothing matches.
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
