package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener interface: LocationClient calls it on the main
 * thread with the fix it was given.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
