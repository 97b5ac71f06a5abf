/*
 * Holds a street name. The constructor, setter and getter each replace any value that
 * Utils.isEmpty reports as empty with "", and the no-argument constructor's unset name is read
 * back through the same check.
 */
package com.valtario.common.util;

/**
 * 实体类
 */
public class StreetModel {

    private String name;

    public StreetModel()
    {
        super();
    }
    public StreetModel(String name)
    {
        this.name = Utils.isEmpty(name)?"":name;
    }

    public String getName()
    {
        return Utils.isEmpty(name)?"":name;
    }

    public void setName(String name)
    {
        this.name = Utils.isEmpty(name)?"":name;
    }

    @Override
    public String toString()
    {
        return "StreetModel [name=" + Utils.IsNullString(name) + "]";
    }

}
