/*
 * One serializable link between a price list record id and a customer id, both stored as plain
 * strings.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 客户和价目表的对应关系
 */
public class CustomerPriceList implements Serializable {

    /**
     * Fixed at 1L, so the serialized form stays accepted while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String listRecordId;// 价目表的记录Id
    private String customerId;// 客户Id

    public String getListRecordId() {
        return listRecordId;
    }

    public void setListRecordId(String listRecordId) {
        this.listRecordId = listRecordId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
