/*
 * Shows on a Baidu map the warehouses passed in through the "list" intent extra, each as a colored
 * polygon of its location scope plus a red pin and a name label. onCreate indexes the passed
 * warehouses by id, sets zoom 13 and requests positions from the server path
 * /eidpws/base/warehouse/findPosition. onSuccess parses the reply, and initOverlay draws only
 * warehouses whose id was passed in and whose scope, latitude and longitude are all non-empty. The
 * first warehouse drawn also recenters the map. The lifecycle overrides forward each activity
 * state to the MapView.
 */
package com.valtario.common.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 仓库区域地图
 */
public class AreaMapActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    MapView mMapView = null;
    private BaiduMap baiduMap = null;
    /**
     * Parsed reply of the position request; it is filled only in onSuccess.
     */
    List<SimpleWarehouse> simpleWarehouses;
    /**
     * Count of warehouses drawn so far. It picks the polygon color and marks the first warehouse,
     * and it is never reset.
     */
    private int pos = 0;
    /**
     * Ids of the warehouses passed in. A null or empty extra leaves it empty, and then nothing
     * gets drawn.
     */
    private HashMap<String,SimpleWarehouse> warehouseHashMap = new HashMap<>();
    //不同颜色的值
    private int[] colorList = new int[]{-1724987447, -1711294080, -1713866112, -1716084002, -1722109457, -1718773581,
                                    -1712992499, -1718110894, -1718259603, -1713608278, -1727552860, -1717927983,
                                    -1722249771, -1711957682, -1715449776, -1722194036, -1714836736, -1719750646,
                                    -1720756909, -1715388279};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emp_overlay);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.wzxx));
        setTitle(getString(R.string.location_service));
        List<SimpleWarehouse> list = (List<SimpleWarehouse>) getIntent().getSerializableExtra("list");
        if (list != null && list.size() > 0)
        {
            for (SimpleWarehouse w : list)
            {
                warehouseHashMap.put(w.getWarehouseId(), w);
            }
        }
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mMapView.getMap();
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(13.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        mMapView.showZoomControls(true);
        // The reply arrives in onSuccess with this same path as methodFlag.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/warehouse/findPosition");
    }

    /**
     * 绘制多边形
     * @param w
     */
    public OverlayOptions drawPolygon(SimpleWarehouse w)
    {
        // locationScope is a ';'-separated list of "longitude,latitude" pairs. For example,
        // "116.40,39.90;116.41,39.91" gives LatLng(39.90, 116.40) and LatLng(39.91, 116.41). Pairs
        // without a comma are skipped, and a scope without ';' returns options with no points or
        // colors set.
        PolygonOptions polygonOptions = new PolygonOptions();
        String str = w.getLocationScope();
        if (!TextUtils.isEmpty(str) && str.contains(";"))
        {
            String[] points = str.split(";");
            List<LatLng> pointList = new ArrayList<LatLng>(points.length);
            for (String point : points)
            {
                if (point != null && point.contains(","))
                {
                    double d = Double.parseDouble(point.split(",")[1]);
                    double b = Double.parseDouble(point.split(",")[0]);
                    pointList.add(new LatLng(d, b));
                }
            }
            polygonOptions.points(pointList);
            // pos already counts this warehouse when this runs. So the first polygon gets
            // colorList[1] and the eighteenth gets colorList[18]. From the nineteenth on, every
            // polygon uses colorList[0]. The stroke, 5 wide, always matches the fill.
            if (pos < 19) {
                polygonOptions.fillColor(colorList[pos]);
                polygonOptions.stroke(new Stroke(5, colorList[pos]));
            }else {
                polygonOptions.fillColor(colorList[0]);
                polygonOptions.stroke(new Stroke(5, colorList[0]));
            }
        }
        return polygonOptions;

    }

    public OverlayOptions drawText(SimpleWarehouse w)
    {
        OverlayOptions overlayOptions = null;
        // Latitude and longitude are stored as strings; a value that is not a number makes
        // parseDouble throw NumberFormatException.
        double b = Double.parseDouble(w.getLatitude());
        double d = Double.parseDouble(w.getLongitude());
        LatLng p = new LatLng(b, d);

        overlayOptions = new TextOptions()
                .text(w.getWarehouseName()) //文字内容
                .bgColor(0xAAFFFF00) //背景色
                .fontSize(40) //字号
                .fontColor(Color.RED)//文字颜色
                .align(4, 32)//水平、垂直居中
                .position(p);
        return overlayOptions;

    }
    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_btn_back) {
            finish();
        }
    }

    @Override
    public void onSuccess(String methodFlag, Object result) throws JSONException, Exception {
        // Only the position request is handled; any other methodFlag is ignored.
        if ("/eidpws/base/warehouse/findPosition".equals(methodFlag)) {
            simpleWarehouses = FastJsonUtils.getBeanList(result.toString(), SimpleWarehouse.class);
            initOverlay();
        }
    }


    /**
     * Needs simpleWarehouses to be set, so it runs only from onSuccess, after the reply is parsed.
     */
    private void initOverlay() {
        // 添加Marker，需要用Marker类
        ItemizedOverlay overlay = new ItemizedOverlay(getResources()
                .getDrawable(R.drawable.pin_red), mMapView);
        // 添加显示文字，用Text类
        int size = simpleWarehouses.size();
        for (int i = 0; i < size; i++) {
            SimpleWarehouse w = simpleWarehouses.get(i);
            // Warehouses not passed in by the caller, or lacking a scope or coordinates, are
            // skipped without advancing pos.
            if (!warehouseHashMap.containsKey(w.getWarehouseId()))
            {
                continue;
            }
            if (TextUtils.isEmpty(w.getLocationScope()) || TextUtils.isEmpty(w.getLatitude()) || TextUtils.isEmpty(w.getLongitude())) {
                continue;
            }
            // Only the first warehouse that passes the filters sets the location data and animates
            // the map center onto it.
            if (pos == 0) {
                double b = Double.parseDouble(w.getLatitude());
                double d = Double.parseDouble(w.getLongitude());
                //设置中心点
                LatLng p2 = new LatLng(b, d);
                //设置位置数据
                MyLocationData myLocationData = new MyLocationData.Builder()
                        .latitude(b)
                        .longitude(d)
                        .build();
                baiduMap.setMyLocationData(myLocationData);
                //设置地图更新参数
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(b, d));
                //移动到制定区域以显示Marker
                baiduMap.animateMapStatus(mapStatusUpdate);
            }
            pos++;
            baiduMap.addOverlay(drawPolygon(w));
            double b = Double.parseDouble(w.getLatitude());
            double d = Double.parseDouble(w.getLongitude());
            LatLng p = new LatLng(b, d);

            // The pin and the label go to the ItemizedOverlay, while the polygon above is added to
            // the map directly.
            overlay.addItem(new MarkerOptions().title(getString(R.string.overlay))
                    .position(p).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.pin_red)));
            overlay.addItem(drawText(w));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }






    @Override
    public void onError(String methodFlag, int statusCode, String result) {

    }

}
