package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map engine manager (the real SDK needs native libraries): init only
 * records that the engine was started.
 */
public class BMapManager {
    private boolean initialized;

    public boolean init() {
        initialized = true;
        return initialized;
    }
}
