package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Baidu map SDK's ItemizedOverlay (absent from the served SDK): a group of
 * items drawn with one default marker; each item added is put on the map view's map.
 */
public class ItemizedOverlay {
    private final Drawable marker;
    private final MapView mapView;
    private final List<OverlayOptions> items = new ArrayList<OverlayOptions>();

    public ItemizedOverlay(Drawable marker, MapView mapView) {
        this.marker = marker;
        this.mapView = mapView;
    }

    public void addItem(OverlayOptions item) {
        items.add(item);
        mapView.getMap().addOverlay(item);
    }
}
