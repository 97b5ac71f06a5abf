/*
 * Shows one point on a Baidu map. The latitude and longitude extras become both the map's
 * my-location data and a fixed marker titled with the empName extra. The activity forwards pause,
 * resume and destroy to the MapView, which needs them to run its own lifecycle.
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valtario.easysales.R;

/**
 * 在地图上显示一个位置（latitude、longitude），标注为 empName
 */
public class LocationMapActivity extends BaseActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emp_overlay);
        findViewById(R.id.nav_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.emp_location));
        mMapView = (MapView) findViewById(R.id.bmapView);
        BaiduMap baiduMap = mMapView.getMap();
        // A missing extra falls back to 0, so without both extras the point sits at latitude 0,
        // longitude 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        baiduMap.setMyLocationData(new MyLocationData.Builder().latitude(latitude).longitude(longitude).build());
        // The marker cannot be dragged, and if empName is absent its title is null.
        baiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                .draggable(false).position(new LatLng(latitude, longitude)).title(getIntent().getStringExtra("empName")));
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity itself, and on resume and destroy it is
        // likewise called before super.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
