/*
 * Records an employee's clock-in or clock-out. It shows the date and a clock, takes an optional
 * photo, obtains a location fix and address, and submits an Attendance record to the server.
 * Tapping save shows a progress dialog, sets ckeckLocationHandler as a pending-save marker and
 * asks for a fresh fix; the location path that finishes then posts saveRunnable once. saveRunnable
 * checks the photo setting and the address, then checkDistance fetches the employee's allowed
 * locations, and onSuccess either submits directly or first asks for a reason through report().
 * Submission uploads the photo before the save request when one was taken, and every network reply
 * comes back through onSuccess or onError, keyed by URL.
 */
package com.valtario.personnel.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.ShowWebImageActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.RequestLocation;
import com.valtario.common.util.Utils;
import com.valtario.common.view.QAnalogClock;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.Attendance;
import com.valtario.personnel.bean.AttendanceLocation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤界面
 *
 */
public class AttendanceActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * time shows today's date; tmpinfo is the location text, which shows the resolved address or a
     * location error message.
     */
    private TextView time, tmpinfo;
    /**
     * Non-null only from a save tap until the first location outcome. Every path that posts
     * saveRunnable sets it back to null, so one tap triggers at most one save attempt, while fixes
     * that arrive with no pending tap only refresh the address.
     */
    private Handler ckeckLocationHandler;
    /**
     * saveRunnable requires address before saving; it comes from a network fix or from the
     * reverse-geocoding thread. locateType becomes "GPS", the base-station string or "未知",
     * depending on the fix type.
     */
    private String address = null,locateType,title;
    /**
     * temPath holds the file the camera is writing to; picPath is the accepted photo that is
     * shown, opened and uploaded.
     */
    private String picPath = null, temPath = null;
    private ImageView pz_iv1;
    private EditText remarkET;
    //经度
    private double longitude;
    //纬度
    private double latitude;
    private JSONObject jsonData;
    private LocationListenner myListener = new LocationListenner();
    /**
     * One record is reused across submissions, so the 3004 resend in onError sends exactly the
     * fields request() last set, with only the flag changed.
     */
    private Attendance attendance = new Attendance();
    /**
     * Non-null while a reverse-geocoding thread runs; mHandler clears it. GPS fixes that arrive in
     * the meantime update the coordinates without starting a second lookup.
     */
    private Thread mThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_save);
        // Fetches whether a photo is required. onSuccess stores the reply in setting; until it
        // arrives setting stays "N", so a save is not blocked for lack of a photo.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting", "?" + "setKey=ATTENDANCE_NEED_PHOTO");
        initView(savedInstanceState);
    }


    private void initView(Bundle savedInstanceState) {
        pz_iv1 = findViewById(R.id.zdjh_jdpz_iv1);
        pz_iv1.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.title);
        titleTv.setVisibility(View.VISIBLE);
        TextView titleName = findViewById(R.id.emp_tv);
        // The header line reads empName/empId from preferences, each defaulting to an empty
        // string.
        StringBuffer sb = new StringBuffer(3);
        sb.append(sp.getString("empName", "")).append("/").append(sp.getString("empId", ""));
        titleName.setText(sb.toString());
        title = getString(R.string.empattendance);
        titleTv.setText(title);
        LinearLayout clock_ll = findViewById(R.id.clock_ll);
        // The clock and its layout params use the same fixed 218 by 218 size, and the clock is
        // given GMT+8 rather than the device zone.
        QAnalogClock clock = new QAnalogClock(this, "GMT+8:00", 218, 218);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(218, 218);
        clock_ll.addView(clock, lp);
        time = findViewById(R.id.tv_time);
        time.setText(Utils.getTodayDate("yyyy年MM月dd日"));
        TextView week_tv = findViewById(R.id.week_tv);
        week_tv.setText(Utils.getWeekString(this));
        findViewById(R.id.zdjh_jdpz_iv2).setOnClickListener(this);
        tmpinfo = findViewById(R.id.location_tv);
        findViewById(R.id.location_tv).setOnClickListener(this);
        // A fresh start asks for a location at once. After recreation the saved fix, address,
        // title and photo paths are restored instead, so no new fix is requested until the user
        // taps the location text or save.
        if(savedInstanceState == null){
            RequestLocationgetLocation(myListener,getApplicationContext());
        }else{
            address = savedInstanceState.getString("address");
            tmpinfo.setText(address);
            longitude = savedInstanceState.getDouble("longitude");
            latitude = savedInstanceState.getDouble("latitude");
            locateType = savedInstanceState.getString("locateType");
            title = savedInstanceState.getString("title");
            titleTv.setText(title);
            picPath = savedInstanceState.getString("picPath");
            temPath = savedInstanceState.getString("temPath");
            // Only a non-empty saved path is decoded back into the thumbnail.
            if(picPath != null && !picPath.equals("")){
                Bitmap bitmap = Utils.compressBitmap(picPath, 75, 150);
                pz_iv1.setImageBitmap(bitmap);
            }
        }
        remarkET =  findViewById(R.id.remark_et);
        ((CheckBox)findViewById(R.id.day_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking day unchecks night and unchecking day checks night, so the two boxes
                // stay opposite. The nested setChecked does not loop back, because setting a box
                // to its current state fires no change.
                if(isChecked){

                    ((CheckBox)findViewById(R.id.night_cb)).setChecked(false);
                }else{
                    ((CheckBox)findViewById(R.id.night_cb)).setChecked(true);

                }

            }
        });
        ((CheckBox)findViewById(R.id.night_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the day listener. request() reads only day_cb, so a checked night box
                // results in the clock-out type "20".
                if(isChecked){
                    ((CheckBox)findViewById(R.id.day_cb)).setChecked(false);

                }else{
                    ((CheckBox)findViewById(R.id.day_cb)).setChecked(true);

                }

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves exactly the values initView restores: coordinates, both photo paths, locate type,
        // address and title. The remark text and the shift boxes are not included here.
        outState.putDouble("longitude",longitude);
        outState.putDouble("latitude",latitude);
        outState.putString("picPath",picPath);
        outState.putString("temPath",temPath);
        outState.putString("locateType",locateType);
        outState.putString("address",address);
        outState.putString("title",title);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the target name from the attendance directory, empId, an underscore,
     * Utils.formatDate() and ".jpg", and keeps it in temPath. It then starts the camera with
     * request code 3011, which onActivityResult matches. If createAttendDir returns null, a toast
     * is shown and no camera is opened.
     */
    private void takePicture() {
        FileManager fm = FileManager.getFileManager();
        String path = fm.createAttendDir();
        if(path == null){
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.found_not_image_path),true);
            return;
        }
        StringBuffer sbPath = new StringBuffer(5);
        sbPath.append(path).append(sp.getString("empId", "")).append("_")
                .append(Utils.formatDate()).append(".jpg");
        temPath = sbPath.toString();
        Utils.takePicture(this, 3011, temPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3011:  //直接拍照
                // picPath is only replaced on success, so cancelling a retake keeps the earlier photo.
                if (resultCode == RESULT_CANCELED) {
                    temPath = null;
                    return;
                }
                // On any result other than cancel, the pending file becomes the photo.
                // compreeFileAndBitmap processes it by path, and the file is then decoded for the
                // thumbnail.
                picPath = temPath;
                Utils.compreeFileAndBitmap(picPath);
                Bitmap bitmap = Utils.compressBitmap(picPath, 100, 100);
                pz_iv1.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Viewing opens the local file full screen and does nothing while no photo has been
            // accepted.
            case R.id.zdjh_jdpz_iv1://查看图片
                if(!TextUtils.isEmpty(picPath)){
                    Intent intent = new Intent(getApplicationContext(),
                            ShowWebImageActivity.class);
                    intent.putExtra("picpath", picPath);
                    intent.putExtra("type", "local");
                    startActivity(intent);
                }

                break;
            case R.id.zdjh_jdpz_iv2://拍照
                takePicture();
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            // Save does not submit at once: it shows progress, arms ckeckLocationHandler as the
            // pending-save marker and requests a new fix. The location callbacks then post
            // saveRunnable.
            case R.id.save_btn:
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                ckeckLocationHandler = new Handler();
                RequestLocationgetLocation(myListener,getApplicationContext());
                break;
            // Tapping the location text only refreshes the fix; with no pending save the callbacks
            // update the address but do not submit.
            case  R.id.location_tv:
                RequestLocationgetLocation(myListener,getApplicationContext());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used by RequestLocationgetLocation. When granted, the location
        // request goes ahead; when denied during a save, the pending marker is cleared and the
        // progress dialog closed so the screen is not left waiting.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RequestLocation.getLocation(myListener, getApplicationContext());
            } else if (ckeckLocationHandler != null) {
                ckeckLocationHandler = null;
                if (progressUtils != null) {
                    progressUtils.cancel();
                }
            }
        }
    }

    /**
     * Holds the raw findSystemSetting reply; saveRunnable requires a photo only when it equals
     * "Y".
     */
    private String setting = "N";
    /**
     * On Android 6.0 and later, coarse location is checked at run time and, when missing,
     * requested with code 100, with the answer continuing in onRequestPermissionsResult. Older
     * versions request the fix directly.
     */
    private void RequestLocationgetLocation(LocationListenner myListener, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                RequestLocation.getLocation(myListener, context);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }
        } else {
            RequestLocation.getLocation(myListener, context);
        }
    }

    /**
     * Sorts fixes by type. A GPS fix carries no address here, so it starts the reverse-geocoding
     * thread and leaves the save to mHandler. A network fix uses its own address and posts the
     * pending save directly. Any other type, or a null fix, posts the pending save at once.
     */
    public class LocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                if (ckeckLocationHandler != null) {
                    ckeckLocationHandler.post(saveRunnable);
                    ckeckLocationHandler = null;
                }
                return;
            }
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                locateType = "GPS";
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                // Only one lookup runs at a time; mHandler releases mThread when the result
                // message arrives.
                if (mThread == null) {
                    mThread = new Thread(runnable);
                    mThread.start();
                }
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                locateType=getResources().getString(R.string.base);
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                address = bdLocation.getAddrStr();
                // A network fix with no address string sets address to null. That shows the error
                // text, and a pending save then stops in saveRunnable with a request to locate
                // again.
                if (address == null) {
                    tmpinfo.setText(getString(R.string.location_error));
                } else {
                    tmpinfo.setText(address);
                }
                if (ckeckLocationHandler != null) {
                    ckeckLocationHandler.post(saveRunnable);
                    ckeckLocationHandler = null;
                }
            } else {
                // Other fix types leave the coordinates and address as they were; only the type
                // label changes before the pending save is posted.
                locateType="未知";
                if (ckeckLocationHandler != null) {
                    ckeckLocationHandler.post(saveRunnable);
                    ckeckLocationHandler = null;
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Assembles the Attendance record from preferences, the current fix, the shift boxes and the
     * remark, then sends it. With a photo, the file is uploaded first and onSuccess posts the save
     * after the upload reply; without one, the save is posted at once. Progress is shown again
     * here because onSuccess closed it when the findLocation reply arrived.
     */
    private void request() {
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        String attenTypeId;
        String attenTypeName;
        // A checked day box means clock-in with type "10"; otherwise clock-out with "20".
        if (((CheckBox)findViewById(R.id.day_cb)).isChecked()) {
            attenTypeName = getString(R.string.onwork);
            attenTypeId = "10";
        } else {
            attenTypeName = getString(R.string.offwork);
            attenTypeId = "20";
        }
        attendance.setEmpId(sp.getString("empId", ""));
        attendance.setEmpName(sp.getString("empName", ""));
        attendance.setOrgId(sp.getString("orgId", ""));
        attendance.setOrgName(sp.getString("orgName", ""));
        attendance.setAttenTypeId(attenTypeId);
        // Coordinates are sent as strings made by concatenation, so 31.2 becomes "31.2"; before
        // any fix they are "0.0".
        attendance.setLongitude(longitude + "");
        attendance.setLatitude(latitude + "");
        attendance.setAttendanceAddr(address);
        // flag starts false on every submission; only the confirmation in onError sets it to true
        // for a resend.
        attendance.setFlag(false);
        // The photo field holds a server-side path built from "/upload/", the tenant from
        // preferences and getFillSuffix of the local path, while the upload itself sends the local
        // file.
        if (picPath != null) {
            StringBuffer sbPath = new StringBuffer(3);
            sbPath.append("/upload/")
                    .append(sp.getString("tenant", ""))
                    .append(FileManager.getFileManager().getFillSuffix(picPath));
            attendance.setPhoto(sbPath.toString());
        }
        attendance.setEsn(this.sp.getString("imei", ""));
        attendance.setImsi(this.sp.getString("imsi", ""));
        attendance.setLocateType(locateType);
        attendance.setAttenTypeName(attenTypeName);
        String remark = remarkET.getText().toString();
        // Only a non-empty remark is trimmed and attached. report() puts the rejection reason
        // in the remark field before calling this.
        if(!Utils.isEmpty(remark)) {
            attendance.setRemark(remark.trim());
        }
        Log.i("ACTION_ATTENDANCE_SAVE", JSON.toJSONString(attendance));
        if (picPath != null) {
            MarketAPI.UploadRequest(getApplicationContext(),this,picPath,"/eidpws/core/common/upload");
        } else {
            MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(attendance), "/eidpws/hr/attendance/save");
        }
    }

    /**
     * Runs on the main thread and receives the reverse-geocoding result as what 0. A null obj,
     * from a failed request or a non-200 reply, shows the location error text. The handler then
     * posts the pending save if one is armed, and clears mThread so the next GPS fix can start a
     * new lookup.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                if (msg.obj == null) {
                    tmpinfo.setText(getString(R.string.location_error));
                } else {
                    tmpinfo.setText(msg.obj.toString());
                }
                if (ckeckLocationHandler != null) {
                    ckeckLocationHandler.post(saveRunnable);
                    ckeckLocationHandler = null;
                }
                if (mThread != null) {
                    mThread = null;
                }
            }
        }

        ;
    };

    /**
     * Reverse-geocodes latitude and longitude with a GET request to the map service, using a 10
     * second connect timeout and a 5 second read timeout. On a 200 reply the body is read in full
     * and result.formatted_address is stored both in address and in the message. On an exception
     * or any other status, the message goes out with no obj. The message is sent in every case, so
     * mHandler always releases mThread and any pending save.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            HttpURLConnection conn = null;
            URL url = null;
            ByteArrayOutputStream baos = null;
            StringBuffer path = new StringBuffer(5);
            //http://api.map.baidu.com/geocoder?output=json&location=纬度,%20经度&key=key
            path.append("http://api.map.baidu.com/geocoder?output=json&location=")
                    .append(latitude).append(",%20")
                    .append(longitude).append("&key=")
                    .append("YOUR_BAIDU_MAP_KEY");
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 0;
            try {
                url = new URL(path.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(10000);
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    JSONObject jsonObject = new JSONObject(baos.toString());
                    address  = jsonObject.getJSONObject("result").getString("formatted_address");
                    msg.obj = address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mHandler.sendMessage(msg);
        }
    };

    Runnable oldrunnable = new Runnable() {
        @Override
        public void run() {
            HttpResponse httpResponse = null;
            HttpClient mHttpClient = null;
            HttpGet mHttpGet = null;
            StringBuffer path = new StringBuffer(5);
            path.append("http://api.map.baidu.com/geocoder/v2/?ak=")
                    .append("YOUR_BAIDU_MAP_KEY")
                    .append("&callback=renderReverse&location=")
                    .append(latitude)
                    .append(",").append(longitude)
                    .append("&output=json&pois=0");
            String jsondata = null;
            try {
                // 取得HttpClient 对象
                HttpParams httpParameters = new BasicHttpParams();
                // 连接超时
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                // 请求超时
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                // 设置HttpClient支持的HTTP版本
                HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
                // 设置HTTP协议的字符集
                HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
                mHttpClient = new DefaultHttpClient(httpParameters);
                // HttpGet连接对象
                mHttpGet = new HttpGet(path.toString());
                // 请求HttpClient，取得HttpResponse
                httpResponse = mHttpClient.execute(mHttpGet);
                // 设置语言
                httpResponse.setLocale(Locale.CHINA);
                // 判断请求是否成功
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    jsondata = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mHttpClient.getConnectionManager().shutdown();
            }
            if (jsondata == null) {
                return;
            }
            String[] strs = jsondata.toString().split("\\(");
            if (strs.length <= 1) {
                return;
            }
            strs = strs[1].split("\\)");

            try {
                JSONObject dataObj = new JSONObject(strs[0]).getJSONObject("result");
                address = dataObj.getString("formatted_address");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 0;
            msg.obj = address;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Final checks before saving, each closing the progress dialog when it stops the save. A photo
     * is required when setting is "Y" and none has been accepted. An empty address asks the user
     * to locate again. A rapid repeat reported by Utils.isFastClick is dropped without a message.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            if("Y".equals(setting) && TextUtils.isEmpty(picPath)){
                if (progressUtils != null) {
                    progressUtils.cancel();
                }
                Utils.makeEventToast(getApplicationContext(),getString(R.string.take_photo),true);
                return;
            }
            if (TextUtils.isEmpty(address)) {
                if (progressUtils != null) {
                    progressUtils.cancel();
                }
                Utils.makeEventToast(getApplicationContext(), getString(R.string.relocation), true);
                return;
            }
            if (Utils.isFastClick()) {
                if (progressUtils != null) {
                    progressUtils.cancel();
                }
                return;
            }
            //保存打卡数据
            checkDistance();
        }
    };

    /**
     * 校验距离
     *
     */
    private void checkDistance() {
        // Creates the progress dialog if none exists and shows it, then requests the employee's
        // configured attendance locations. The findLocation branch of onSuccess handles the reply.
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();
        MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/hr/attendanceLocation/findLocation",
                "?empId="+sp.getString("empId",""));
    }

    /**
     * Called only after a successful save, with RESULT_OK already set for the caller.
     */
    private void callback() {
        finish();
    }

    @Override
    public void onSuccess(String url, Object json) throws JSONException, Exception {
        // Every reply first closes the progress dialog; request() reopens it when a submission
        // follows.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/hr/attendance/save".equals(url)) {
            if (progressUtils != null) {
                progressUtils.cancel();
            }
            // The save reply carries msg, which is always shown, and status. Only a true status
            // returns RESULT_OK and closes the screen; otherwise the user stays here and can try
            // again.
            JSONObject object = new JSONObject(json.toString());
            Utils.makeEventToast(getApplicationContext(), object.get("msg").toString(), false);
            if (object.getBoolean("status")) {
                setResult(Activity.RESULT_OK, new Intent());
                callback();
            }
        } else if ("/eidpws/core/common/upload".equals(url)) {
            // The upload reply is read as a one-element array whose uploadResult decides whether
            // the record is posted. The record already holds the photo path built in request().
            JSONArray array = new JSONArray(json.toString());
            JSONObject object = array.length() == 1 ? array.getJSONObject(0) : null;
            Boolean uploadResult = object.getBoolean("uploadResult");
            if (uploadResult) {
                MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(attendance), "/eidpws/hr/attendance/save");
            }
        }
        // These checks are separate ifs rather than part of the chain above, but each URL matches
        // only its own branch.
        if ("/eidpws/system/auth/findSystemSetting".equals(url)) {
            setting = json.toString();
        }
        // Entries missing variance, longitude or latitude are skipped. Each remaining entry's
        // variance is compared with Utils.getDistance from the current fix to that entry; if any
        // distance exceeds its variance, report() asks for a reason first. Example: variances 200
        // and 500 with distances 150 and 600 give flag false, because 500 < 600. A null or empty
        // list, or a list of only incomplete entries, submits directly.
        if ("/eidpws/hr/attendanceLocation/findLocation".equals(url)) {
            List<AttendanceLocation> locations = FastJsonUtils.getBeanList(json.toString(), AttendanceLocation.class);
            boolean flag = true;
            if(locations != null && locations.size() > 0){
                for (AttendanceLocation location : locations){
                    if(TextUtils.isEmpty(location.getVariance()) || TextUtils.isEmpty(location.getLongitude())
                            || TextUtils.isEmpty(location.getLatitude())){
                        continue;
                    }
                    double variance = Double.parseDouble(location.getVariance());
                    double longitude = Double.parseDouble(location.getLongitude());
                    double latitude = Double.parseDouble(location.getLatitude());
                    double distance = Utils.getDistance(this.longitude,this.latitude,longitude,latitude);
                    if(variance < distance ){
                        flag = false;
                    }
                }
                if(flag) {
                    request();
                }else{
                    report();
                }
            }else {
                request();
            }


        }

    }


    @Override
    public void onError(String url, int code, String msg) {
        // Any error closes the progress dialog. Code 3004 on the save URL shows the server's
        // message with a confirm button; confirming sets flag to true and resends the same record.
        // Other errors only show the message as a toast.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/hr/attendance/save".equals(url)&&code==3004){
            new PromptDialog.Builder(this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //点击按钮后的操作
                            attendance.setFlag(true);
                            MarketAPI.postRequest(getApplicationContext(), AttendanceActivity.this, JSON.toJSONString(attendance), "/eidpws/hr/attendance/save");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //点击按钮后的操作
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }else{
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    /**
     * Shows a dialog with a text field for the out-of-range reason. Confirming with an empty
     * reason shows a toast and does not dismiss the dialog. Otherwise the reason replaces the
     * remark text and request() submits it as the record's remark. Cancelling closes the dialog
     * without submitting.
     */
    private void report() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject, null);
        layout.findViewById(R.id.tv).setVisibility(View.VISIBLE);
        new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    EditText rejectTv = layout.findViewById(R.id.et);
                    String reason = rejectTv.getText().toString();
                    if(Utils.isEmpty(reason)){
                        Toast.makeText(getApplicationContext(),getString(R.string.reject_reason),Toast.LENGTH_SHORT).show();
                    }else{
                        dialog.dismiss();
                        remarkET.setText(reason);
                        request();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setContentView(layout).create().show();

    }
}
