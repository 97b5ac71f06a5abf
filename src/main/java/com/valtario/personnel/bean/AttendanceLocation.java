/*
 * Holds an attendance location as a longitude, latitude and allowed deviation, all stored as
 * Strings. Callers must parse them before any distance check, and an unset value is null rather
 * than zero.
 */
package com.valtario.personnel.bean;

/**
 * @description 考勤地点实体Bean
 */
public class AttendanceLocation {
    private String longitude;           //经度
    private String latitude;            //纬度
    private String variance;            //允许偏差（米）

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getVariance() {
        return variance;
    }

    public void setVariance(String variance) {
        this.variance = variance;
    }
}
