/*
 * Pairs the price lists assigned to customers with the detail rows of those lists. Both lists are
 * null until set and are stored without copying.
 */
package com.valtario.common.bean;

import com.valtario.scm.bean.PriceList;

import java.util.List;

/**
 * 客户指定的价目表和该价目表中的价格
 */
public class CustomerPrice {

    private List<CustomerPriceList> priceListAssign;//为客户指定的价目表
    /**
     * Kept apart from priceListAssign; nothing here matches detail rows to assignments by list
     * record id.
     */
    private List<PriceList> priceListDetail;//价目表的详细数据
    public List<CustomerPriceList> getPriceListAssign() {
        return priceListAssign;
    }

    public void setPriceListAssign(List<CustomerPriceList> priceListAssign) {
        this.priceListAssign = priceListAssign;
    }

    public List<PriceList> getPriceListDetail() {
        return priceListDetail;
    }

    public void setPriceListDetail(List<PriceList> priceListDetail) {
        this.priceListDetail = priceListDetail;
    }
}
