/*
 * Setters only store their values, unchecked, and nothing reads them back, so they never change
 * what LocationClient reports.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options; the stand-in client only keeps them.
 */
public class LocationClientOption {
    private boolean cacheDisabled;
    private boolean openGps;
    private String coorType;
    private String addrType;
    private int priority;
    private int scanSpan;

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
