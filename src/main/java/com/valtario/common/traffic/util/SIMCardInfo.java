/*
 * Reads the device's phone number and carrier name through TelephonyManager, obtained once in the
 * constructor.
 */
package com.valtario.common.traffic.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息：本机号码和运营商
 */
public class SIMCardInfo {
	private final TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码，卡上没有或没有权限时为 null
	 */
	public String getNativePhoneNumber() {
		try {
			// Without the phone permission this throws SecurityException, which is turned into
			// null.
			return telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 按 MCC+MNC 判断运营商，不认识时取 SIM 卡上的运营商名称
	 */
	public String getProvidersName() {
		String operator = telephonyManager.getSimOperator();
		if (operator == null)
			return null;
		// Matches the SIM's MCC+MNC string exactly against fixed code lists and returns a fixed
		// carrier name for each list.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007") || operator.equals("46008")) {
			return "中国移动";
		} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "中国联通";
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "中国电信";
		}
		// Used for any code not in the lists; it can be an empty string when no SIM is present.
		return telephonyManager.getSimOperatorName();
	}
}
