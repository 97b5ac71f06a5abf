/*
 * A serializable row of a goods pack that links one goods item, by id and by object, to a
 * quantity, a replaceability flag and its owning pack.
 */
package com.valtario.scm.bean;

import java.io.Serializable;

public class GoodsPackDetail implements Serializable{
    private static final long serialVersionUID = 1l;
    private String id;
    private String partRecId;//商品ID
    /**
     * partRecId and goods are set separately and nothing keeps them in step, so a caller that
     * changes one must also update the other.
     */
    private Goods goods;//商品
    private String canReplace; //是否可替换 否FALSE 是TRUE
    private Integer partQty; //商品数量
    /**
     * Back-reference to the owning pack, set only by the caller; setting it does not add this row
     * to any list.
     */
    private GoodsPack parentObj;//所属产品包

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartRecId() {
        return partRecId;
    }

    public void setPartRecId(String partRecId) {
        this.partRecId = partRecId;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public String getCanReplace() {
        return canReplace;
    }

    public Integer getPartQty() {
        return partQty;
    }

    public void setPartQty(Integer partQty) {
        this.partQty = partQty;
    }

    public void setCanReplace(String canReplace) {
        this.canReplace = canReplace;
    }

    public GoodsPack getParentObj() {
        return parentObj;
    }

    public void setParentObj(GoodsPack parentObj) {
        this.parentObj = parentObj;
    }
}
