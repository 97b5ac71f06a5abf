/*
 * Replays a recorded track on a Baidu map. The activity reads parallel latitude and longitude
 * string lists from its launching intent, and a Runnable posted on a Handler plots one point per
 * second. Each tick parses the pair at the shared index, moves the map's location data to it, adds
 * a marker and reschedules itself, so the markers build up into a path. The index is the only
 * progress state, and onDestroy cancels any pending tick.
 */
package com.valtario.personnel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;

import java.util.ArrayList;

/**
 * 轨迹回放：按顺序每秒在地图上标出一个坐标点（latitudelist、longitudelist 下标相同为同一点）
 */
public class PlayBackActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap baiduMap;
    private ArrayList<String> latitudes;
    private ArrayList<String> longitudes;
    private BitmapDescriptor bd;
    private int index = 0;
    private Handler handler = new Handler();

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the replay by returning without reposting. For three points, markers appear at
            // 0, 1 and 2 seconds, and the run at 3 seconds stops the loop.
            if (index >= latitudes.size()) {
                return;
            }
            // Each entry is parsed with Double.parseDouble, so it must be a decimal number string.
            double latitude = Double.parseDouble(latitudes.get(index));
            double longitude = Double.parseDouble(longitudes.get(index));
            baiduMap.setMyLocationData(new MyLocationData.Builder().latitude(latitude).longitude(longitude).build());
            baiduMap.addOverlay(new MarkerOptions().icon(bd).draggable(false).position(new LatLng(latitude, longitude)));
            index++;
            handler.postDelayed(this, 1000);
        }
    };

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
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.track_playback));
        mMapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mMapView.getMap();
        bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        latitudes = getIntent().getStringArrayListExtra("latitudelist");
        longitudes = getIntent().getStringArrayListExtra("longitudelist");
        // Posts the first tick instead of running it directly, so it executes after onCreate
        // returns.
        handler.post(playRunnable);
    }

    @Override
    protected void onPause() {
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
        // Cancels the queued tick first, so no marker is added to a map view that is being
        // destroyed.
        handler.removeCallbacks(playRunnable);
        mMapView.onDestroy();
        super.onDestroy();
    }
}
