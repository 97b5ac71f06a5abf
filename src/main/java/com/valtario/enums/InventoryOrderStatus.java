/*
 * Maps each inventory order status to a code string and a display name, and looks up the display
 * name for a given code.
 */
package com.valtario.enums;

public enum InventoryOrderStatus {
    CREATED("10", "Documentation"),
    REJECT("12", "驳回"),
    Submitted("20", "Submitted"),
    AUDITED("40", "Audited");

    private String code;

    private String name;

    InventoryOrderStatus(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


    /**
     * Scans the constants in declaration order and returns the first match. Unknown codes give
     * null, and so does a null code, because equals on a non-null code returns false.
     */
    public static String getNameByCode(String code){
        for(InventoryOrderStatus s:values()){
            if(s.getCode().equals(code)){
                return s.getName();
            }
        }
        return null;
    }

}
