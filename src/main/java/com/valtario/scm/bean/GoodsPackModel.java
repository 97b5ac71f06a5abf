/*
 * Pairs one goods pack with its list of detail rows so that both travel as a single serializable
 * value. The list is stored exactly as given, and nothing here sets each row's parentObj to the
 * pack.
 */
package com.valtario.scm.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsPackModel implements Serializable{
    private static final long serialVersionUID = 1l;
    private GoodsPack goodsPack;
    private List<GoodsPackDetail> goodsPackDetails;

    public GoodsPack getGoodsPack() {
        return goodsPack;
    }

    public void setGoodsPack(GoodsPack goodsPack) {
        this.goodsPack = goodsPack;
    }

    public List<GoodsPackDetail> getGoodsPackDetails() {
        return goodsPackDetails;
    }

    public void setGoodsPackDetails(List<GoodsPackDetail> goodsPackDetails) {
        this.goodsPackDetails = goodsPackDetails;
    }
}
