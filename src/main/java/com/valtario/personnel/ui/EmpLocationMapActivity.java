/*
 * Shows employee positions as markers on a Baidu map, fetched from the server either once as
 * latest positions or repeatedly as track data. onCreate picks the mode from the intent's "type"
 * extra. "query" sends a single findLast request; any other value requests the track at once and
 * then every 10 seconds through a Timer that counts its runs. Each successful response replaces
 * empTracks, and initOverlay redraws every marker and recenters on the first one. After the fifth
 * timed poll, onSuccess works out which requested names came back without a position, reports them
 * in a toast and stops the timer.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.EmpTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class EmpLocationMapActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener {
    private MapView mMapView = null;

    /**
     * Marker options built by the latest redraw; initOverlay creates a new list each time it runs.
     */
    private List<OverlayOptions> mOverlay = null;


    /**
     * Position of the last marker added by initOverlay.
     */
    private LatLng geoPoint;
    private ArrayList<EmpTrack> empTracks;
    private BaiduMap baiduMap;
	
    /**
     * Comma-separated names from the intent. At the fifth poll onSuccess strips located names from
     * it, so it ends up holding only the unlocated ones.
     */
    private String empIds;
    private String empNames;
    /**
     * Drives polling. It is cancelled on back press, in onDestroy, or when onSuccess reports
     * failed names; back press and onDestroy also set it to null so a second cancel is skipped.
     */
    private Timer timer = new Timer();
    /**
     * Counts timed polls. The failure check in onSuccess runs only while count equals maxCount,
     * that is on responses handled after the fifth poll, about 50 s in; in query mode count stays
     * 0, so the check never runs.
     */
    private int count = 0;
    private int maxCount = 5;


    /**
     * Builds the query string as ?trackTime=<trackTime>&empIds=<empIds> from the intent extras and
     * sends the request; the result arrives in onSuccess.
     */
    private void getTrack() {
        Intent intent= getIntent();
        empIds = intent.getStringExtra("empIds");
        empNames = intent.getStringExtra("empNames");
        String trackTime = intent.getStringExtra("trackTime");
        StringBuffer param = new StringBuffer(4).append("?trackTime=").append(trackTime).append("&empIds=").append(empIds);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/empTrack/track", param.toString());

    }

    /**
     * Single request for each employee's latest position, used in query mode; it does not set
     * empNames.
     */
    private void getLast() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/empTrack/findLast", "?empIds=" + getIntent().getStringExtra("empIds"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.emp_overlay);
        findViewById(R.id.nav_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before finish stops further polls, and nulling the field lets
                // onDestroy skip a second cancel.
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                }
                finish();
            }
        });

        ((TextView)findViewById(R.id.title)).setText(getString(R.string.emp_location));
        mMapView = (MapView)findViewById(R.id.bmapView);
        baiduMap = mMapView.getMap();

        // The map starts at zoom 13 on a fixed point until the first response recenters it on an
        // employee.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(13.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        mMapView.showZoomControls(true);
		new LatLng(22531860, 114073140);
        this.setCenter(22.53186, 114.07314);
        if("query".equals(getIntent().getStringExtra("type"))){
            getLast();
        }else{
            // The first track request goes out immediately; the TimerTask repeats it from 10 s on,
            // so count is 1 after the first timed poll.
            getTrack();
            // Poll the track every 10 seconds
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's thread; count is raised after the request is sent, not
                    // when its response arrives.
                    getTrack();
                    count++;
                }
            }, 10*1000, 10*1000);
        }
    }

    public void clearOverlay(View view) {

    }

    public void initOverlay() {

        try {
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            mOverlay = new ArrayList<OverlayOptions>();
            // Each poll redraws the markers, so the previous ones are removed first.
            baiduMap.clear();
            // Recenters only when there is at least one track; onSuccess calls this method only
            // with a non-empty list.
            if (empTracks.size() > 0) {
                this.setCenter(empTracks.get(0).getLatitude(), empTracks.get(0).getLongitude());
            }

            // One non-draggable marker per track, all sharing the single icon descriptor and each
            // titled with the employee name.
            for (int i =0;i<empTracks.size(); i++) {

                Double latitude = empTracks.get(i).getLatitude();
                Double longitude = empTracks.get(i).getLongitude();
                geoPoint = new LatLng(latitude, longitude);

                String empName = empTracks.get(i).getEmpName();
                OverlayOptions options = new MarkerOptions().icon(bd).draggable(false).position(geoPoint).title(empName);
                mOverlay.add(options);
            }
            baiduMap.addOverlays(mOverlay);
        }catch (Exception e){

        }
    }

    /**
     * Hands the point to the map as location data and moves the map's center to it.
     */
    void setCenter(double latitude, double longitude){

        MyLocationData locData = new MyLocationData.Builder()
                .latitude(latitude)
                .longitude(longitude)
                .build();
        baiduMap.setMyLocationData(locData);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));



    }

    public void resetOverlay(View view) {
        this.clearOverlay(null);
    }

    @Override
    protected void onPause() {
        // Each lifecycle callback is forwarded to the map view so it pauses, resumes and is
        // destroyed along with the activity.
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

        // Polling is stopped before the map view is destroyed so no later timer run sends another
        // request.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Inflates the pop layout, puts the name in its text view and turns the rendered view into a
     * drawable.
     */
    public Drawable LayoutToDrawable(String empName) {
        View view = getLayoutInflater().inflate(R.layout.pop, null);
        TextView textCache = (TextView)view.findViewById(R.id.textcache);
        textCache.setText(empName);
        Bitmap bitmap = convertViewToBitmap(view, textCache.getText().length());

        return new BitmapDrawable(bitmap);
    }

    /**
     * Measuring with an UNSPECIFIED spec lets the view take its natural size, and layout must
     * follow so the drawing cache has real bounds to render.
     */
    public static Bitmap convertViewToBitmap(View view, int EditTxtWidth) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    @Override
    public void onSuccess(String method, Object result) throws JSONException, Exception {
        // Both request paths land here, and the parsed list replaces the previous one.
        empTracks = (ArrayList<EmpTrack>)FastJsonUtils.getBeanList(result.toString(), EmpTrack.class);
        if (empTracks!=null && empTracks.size()>0){
            initOverlay();
            if(count==maxCount){
                // Remove every located employee from the name list; what remains failed to locate
                for(EmpTrack e1:empTracks){
                    if(empNames!=null){
                        // For empNames "A,B,C": locating C, the last name, removes ",C" and gives
                        // "A,B"; locating B removes "B," and gives "A,C". A lone name is removed
                        // outright, leaving an empty string.
                        if(empNames.contains(",")){
                            String[] names = empNames.split(",");
                            if(names[names.length-1].equals(e1.getEmpName())){
                                empNames = empNames.replace(","+e1.getEmpName(),"");
                            }else{
                                empNames = empNames.replace(e1.getEmpName()+",", "");
                            }
                        }else {
                            empNames = empNames.replace(e1.getEmpName(), "");
                        }
                    }
                }
                // Only a non-blank remainder raises the toast and cancels the timer; when every
                // name was located, polling continues.
                if(empNames!=null&&!empNames.trim().equals("")){
                    Utils.makeEventToast(getApplicationContext(), empNames+ getString(R.string.location_failure), true);
                    if(timer!=null){
                        timer.cancel();
                    }
                }
            }
        }else{
            // With no positions returned at the fifth poll, every name still in empNames is
            // reported as failed.
            if(count==maxCount){
                Utils.makeEventToast(getApplicationContext(),  empNames+getString(R.string.location_failure), false);
                if(timer!=null){
                    timer.cancel();
                }
            }
        }
    }


    @Override
    public void onError(String method, int statusCode, String errorMessage) {
        // Status 1085 gets a modal dialog; any other error gets a toast with the server's message.
        if(statusCode==1085){
            DialogFactory.newDailogObject(this, errorMessage).show();
        }else {
            Utils.makeEventToast(getApplicationContext(), errorMessage, false);
        }

    }
}
