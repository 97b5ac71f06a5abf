/*
 * Describes one goods category node: id, name, level, parent id and parent name, description,
 * short code, and two boolean flags saying whether the node has children and whether it is
 * selected. The class has only fields and accessors, and nothing links parentId to another
 * GoodsType object.
 */
package com.valtario.common.bean;

import java.io.Serializable;

public class GoodsType implements Serializable {
	/**
	 * The String fields start as null, while the boolean flags default to false and goodsLevel to
	 * 0.
	 */
	private String id;
	/*商品类别名称
	 *
	 */
	private String goodsTypeName;
/*父级名称
 * */
	private String parentTypeName;
/*商品大类描述
 */
	private String description;
/*商品大类级别
	 * (1级2级)
 */
	private int goodsLevel;
	//上级ID
	private String parentId;
	//true有子类,false没有
	private boolean hasChildren;
	//true选中，false,未选中
	private boolean selected;
	//商品分类编码
	private String shortName;



	/**
	 * 是否选中
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 父级商品类型名称
	 */

	public String getParentTypeName() {
		return parentTypeName;
	}

	public void setParentTypeName(String parentTypeName) {
		this.parentTypeName = parentTypeName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGoodsLevel() {
		return goodsLevel;
	}

	/**
	 * goodsLevel is a primitive int, so an unset level reads as 0 rather than null, and the setter
	 * accepts any int, not only the 1 or 2 named in the field comment.
	 */
	public void setGoodsLevel(int goodsLevel) {
		this.goodsLevel = goodsLevel;
	}

	/**
	 * 是否有子类
	 */
	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	/**
	 * 商品分类编码
	 */
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
