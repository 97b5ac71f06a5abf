/*
 * A serializable carrier of ten text slots and ten matching id slots for passing values between
 * screens, all starting as empty strings.
 */
package com.valtario.common.bean;

import java.io.Serializable;

public class ActivityPassValue implements Serializable{
	public String et = "";
	public String et2 = "";
	public String et3 = "";
	public String et4 = "";
	public String et5 = "";
	public String et6 = "";
    public String et7 = "";
    public String et8 = "";
    public String et9 = "";
    public String et10 = "";
	public String etId = "";
	public String etId2 = "";
	public String etId3 = "";
	public String etId4 = "";
	public String etId5 = "";
	public String etId6 = "";
    public String etId7 = "";
    public String etId8 = "";
    public String etId9 = "";
    public String etId10 = "";
	/**
	 * Resets all twenty fields to "" rather than null, so readers can keep calling String methods
	 * on them.
	 */
	public void clearAllValue() {
		et = "";
		et2 = "";
		et3 = "";
		et4 = "";
		et5 = "";
		et6 = "";
        et7 = "";
		et8 = "";
		et9 = "";
		et10 = "";
		etId = "";
		etId2 = "";
		etId3 = "";
		etId4 = "";
		etId5 = "";
		etId6 = "";
		etId7 = "";
		etId8 = "";
		etId9 = "";
		etId10 = "";
	}
}
