/*
 * Runs one location lookup with a progress dialog and reports a readable address to an
 * OnLocationListener. start() shows the dialog, creates ckeckLocationHandler and requests a fix
 * through RequestLocation with the inner LocationListenner. A network fix that carries an address
 * is reported at once. A GPS fix, or a network fix without one, starts a background thread that
 * reverse-geocodes the coordinates over HTTP and sends the outcome to mHandler for reporting. Each
 * path ends by posting saveRunnable at most once per start() through ckeckLocationHandler. The
 * host must forward onCreate, onSaveInstanceState and onDestroy.
 */
package com.valtario.location;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.RequestLocation;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LocatinUtil {
    OnLocationListener onLocationListener;
    private Handler ckeckLocationHandler;
    private Thread mThread;
    private Context mContext;

    /**
     * mHandler is created with this object and binds to the creating thread's looper, so construct
     * it on a thread that has one, such as the main thread.
     */
    public LocatinUtil(Activity context, OnLocationListener onLocationListener) {
        this.mContext = context;
        this.onLocationListener = onLocationListener;
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    private Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    // 地址信息
    private String address = null;
    // 声明定位回调监听器
    private LocationListenner myListener = new LocationListenner();
    private double longitude;
    private double latitude;
    // 定位类型
    private String locateType;

    // 进度对话框
    public ProgressUtils progressUtils;

    /**
     * 实现实位回调监听
     */
    public class LocationListenner implements BDLocationListener {

        /**
         * Stores the coordinates and fix type. mThread stays non-null until mHandler handles the
         * lookup result, so repeated fixes in the meantime start no second thread. Null fixes and
         * other fix types only post saveRunnable, with no call to the listener.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (null == location) {
                // Nulling the handler after posting keeps later paths from posting saveRunnable a
                // second time.
                if (ckeckLocationHandler != null) {
                    ckeckLocationHandler.post(saveRunnable);
                    ckeckLocationHandler = null;
                }
                return;
            }
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                locateType = "GPS";
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                if (mThread == null) {
                    mThread = new Thread(runnable);
                    mThread.start();
                }
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                locateType = getString(R.string.base);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                address = location.getAddrStr();
                if (address == null) {
                    if (mThread == null) {
                        mThread = new Thread(runnable);
                        mThread.start();
                    }
                } else {
                    tmpinfosetText(true, address);
                    if (ckeckLocationHandler != null) {
                        ckeckLocationHandler.post(saveRunnable);
                        ckeckLocationHandler = null;
                    }
                }
            } else {
                locateType = "未知";
                if (ckeckLocationHandler != null) {
                    ckeckLocationHandler.post(saveRunnable);
                    ckeckLocationHandler = null;
                }
            }

        }
    }

    /**
     * Success goes to onLocation and failure to onError; with no listener, as after onDestroy, the
     * result is dropped.
     */
    public void tmpinfosetText(boolean success, String text) {
        if (onLocationListener != null) {
            if (success) {
                onLocationListener.onLocation(text);
            } else {
                onLocationListener.onError(text);
            }

        }
    }

    /**
     * A null argument keeps the listener given to the constructor. The handler is created before
     * the request so that every callback path can post saveRunnable through it.
     */
    public void start(OnLocationListener onLocationListener) {
        //控制重复调用，每次只能使用一个监听器，新的监听器覆盖原有的监听器
        if (onLocationListener != null) {
            this.onLocationListener = onLocationListener;
        }
        // 弹出进度对话框
        progressUtils = new ProgressUtils(mContext);
        progressUtils.show();
        ckeckLocationHandler = new Handler();
        RequestLocation.getLocation(myListener, getApplicationContext());
    }

    public void onCreate(Bundle savedInstanceState) {
        // Without saved state, a request is made with no dialog or ckeckLocationHandler, so
        // results reach the listener but saveRunnable is never posted. With saved state, the
        // stored values are restored under the keys written by onSaveInstanceState and no request
        // is made.
        if (savedInstanceState == null) {
            RequestLocation.getLocation(myListener, getApplicationContext());

        } else {
            address = savedInstanceState.getString("address");
            longitude = savedInstanceState.getDouble("longitude");
            latitude = savedInstanceState.getDouble("latitude");
            locateType = savedInstanceState.getString("locateType");

        }
    }


    /**
     * 销毁
     */
    public void onDestroy() {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        myListener = null;
        onLocationListener = null;
        // Removing a pending saveRunnable keeps it from touching the dialog after teardown. The
        // geocode thread is only dropped; if it finishes later, mHandler still gets its message,
        // but tmpinfosetText finds no listener.
        if (ckeckLocationHandler != null) {
            ckeckLocationHandler.removeCallbacks(saveRunnable);
            ckeckLocationHandler = null;
        }
        if (mThread != null) {
            mThread = null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);
        outState.putString("locateType", locateType);
        outState.putString("address", address);
    }


    /**
     * 处理返回消息
     *
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 comes only from the geocode runnable; obj holds the address, or null when
            // the response was not 200 or any step threw, and null is reported as an error.
            // Clearing mThread lets a later fix start a new lookup.
            switch (msg.what) {
                case 0:
                    if (msg.obj == null) {
                        tmpinfosetText(false, getString(R.string.location_error));
                    } else {
                        tmpinfosetText(true, msg.obj.toString());
                    }
                    if (ckeckLocationHandler != null) {
                        ckeckLocationHandler.post(saveRunnable);
                        ckeckLocationHandler = null;
                    }
                    if (mThread != null) {
                        mThread = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 没有得到地址时取消进度并提示重新定位，否则关闭进度对话框
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty address means no step produced one, so a relocation toast follows the
            // cancelled dialog.
            if (TextUtils.isEmpty(address)) {
                if (progressUtils != null)
                    progressUtils.cancel();
                Utils.makeEventToast(getApplicationContext(), getString(R.string.relocation), true);
            } else {
                if (progressUtils != null)
                    progressUtils.cancel();
            }
        }
    };

    /**
     * 根据经纬度获取是否得到相应地址
     *
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URL httpUrl = null;
            HttpURLConnection httpsConn = null;
            StringBuffer sb = new StringBuffer(5);
            // Latitude comes first, then an encoded space, then longitude: 31.2 and 121.4 give
            // location=31.2,%20121.4.
            sb.append("https://api.map.baidu.com/geocoder?output=json&location=");
            sb.append(latitude);
            sb.append(",%20");
            sb.append(longitude);
            sb.append("&key=YOUR_BAIDU_MAP_KEY");
            InputStream inputStream = null;
            ByteArrayOutputStream message = null;
            // Message.obtain starts with obj null, so an exception below leaves it null and ends
            // in an error report.
            Message msg = Message.obtain();
            msg.what = 0;
            try {
                httpUrl = new URL(sb.toString());
                httpsConn = (HttpURLConnection) httpUrl
                        .openConnection();
                httpsConn.setRequestMethod("GET");
                httpsConn.setReadTimeout(5000);
                httpsConn.setConnectTimeout(10000);
                if (httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpsConn.getInputStream();
                    message = new ByteArrayOutputStream();
                    int byteCount = 0;
                    byte[] buffer = new byte[1024];
                    // The whole body is read in 1 KB chunks before parsing.
                    // result.formatted_address also becomes the stored address that saveRunnable
                    // and the getters read.
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        message.write(buffer, 0, byteCount);
                    }
                    JSONObject result = new JSONObject(message.toString());
                    address = result.getJSONObject("result").getString(
                            "formatted_address");
                    msg.obj = address;
                } else {
                    msg.obj = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (message != null) {
                        message.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mHandler.sendMessage(msg);
        }
    };


    public boolean isEmpty() {
        // A null or empty address counts as empty, and so does either coordinate being exactly
        // 0.0. For example, a fix at latitude 0.0 reads as empty.
        return TextUtils.isEmpty(address) || latitude == 0.0 || longitude == 0.0;
    }

    /**
     * geter
     * address
     */
    public String getAddress() {
        return address;
    }

    /**
     * geter
     * latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * geter
     * longitude
     */
    public double getLongitude() {
        return longitude;
    }

    //监听定位回调的监听接口
    public interface OnLocationListener {
        void onLocation(String msg);

        void onError(String error);
    }
}
