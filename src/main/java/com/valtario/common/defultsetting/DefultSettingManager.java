package com.valtario.common.defultsetting;

import android.widget.EditText;

import com.valtario.common.db.DatabaseManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default customer and warehouse that a user saved (default_information_tab, keyed by user
 * name): "Name" holds the customer and "defultwarehouse" the warehouse, each as {"id","name"}.
 * Where none is saved the setters throw and leave the field as it was.
 */
public class DefultSettingManager {
	private static DefultSettingManager instent;
	private Map<String, String> defultMsg;

	public static synchronized DefultSettingManager getSingleInstent() {
		if (instent == null) {
			instent = new DefultSettingManager();
		}
		return instent;
	}

	public void Instent(String userName) {
		defultMsg = DatabaseManager.getInstance().getDefultMsg(userName);
	}

	public String setDefultCustomer(EditText editText) throws JSONException {
		return setDefult(editText, "Name");
	}

	public String setDefultDefultwarehouse(EditText editText) throws JSONException {
		return setDefult(editText, "defultwarehouse");
	}

	private String setDefult(EditText editText, String key) throws JSONException {
		JSONObject defult = new JSONObject(defultMsg.get(key));
		editText.setText(defult.getString("name"));
		return defult.getString("id");
	}
}
