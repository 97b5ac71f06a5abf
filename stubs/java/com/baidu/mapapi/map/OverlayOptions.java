package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay description; BaiduMap keeps the ones added to it.
 */
public abstract class OverlayOptions {
}
