/*
 * Holds one district's id, name and street list. Values that Utils.isEmpty treats as empty are
 * stored and returned as "" for id and name. The street list is kept exactly as given.
 */
package com.valtario.common.util;

import java.util.List;

public class DistrictModel {
    /**
     * @Description: JavaBean, 区域实体类
     */
    public DistrictModel() {

    }

    public DistrictModel(String districtName) {
        this.name = Utils.isEmpty(districtName) ? "" : districtName;
    }

    private String id;
    private String name;
    private List<StreetModel> streets;

    public String getId() {
        return Utils.isEmpty(id) ? "" : id;
    }

    public void setId(String id) {
        this.id = Utils.isEmpty(id) ? "" : id;
    }

    public String getName() {
        return Utils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = Utils.isEmpty(name) ? "" : name;
    }

    @Override
    public String toString() {
        // streets prints as null when it was never set.
        return "DistrictModel [name=" + Utils.IsNullString(name) + ", streetList" + streets + "]";
    }

    public List<StreetModel> getStreets() {
        return streets;
    }

    public void setStreets(List<StreetModel> streets) {
        this.streets = streets;
    }


}
