/*
 * Sets up process-wide services once at start-up: crash capture, language, the API base URL and
 * traffic limits from saved preferences, image loading, the map SDK, a connectivity receiver, the
 * database and the clipboard. onCreate publishes this instance through static fields for
 * getInstance and getScanDeivice, which picks a scanner driver by device model. A list of
 * activities lets finishAll close them together.
 */
package com.valtario;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valtario.bluetooth.service.AlpsAndroidDevice;
import com.valtario.bluetooth.service.ChengWeiC4000Device;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.service.MiTeU8000Device;
import com.valtario.bluetooth.service.ScanFactoryImp;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.receiver.ConnectionReceiver;
import com.valtario.common.traffic.util.TraficUtil;
import com.valtario.common.util.CrashHandler;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
	public BMapManager mBMapManager = null;
	public boolean m_bKeyRight = true;
	public static ClipboardManager mClipboard;

	private List<Activity> outActivity;// Activity退出管理
	public static MyApplication applicationContext;
	public static ScanFactoryImp mScanDevice;
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	public static MyApplication myApp;

	public MyApplication() {
		this.outActivity = new ArrayList<Activity>();
	}

	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crash异常捕获
		crashHandler.init(getApplicationContext());

		applicationContext = this;
		myApp = this;
		Utils.setLanguage();
		//获取本地保存的api地址
		SharedPreferences passwordFile = this.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);

		// An empty saved address falls back to the built-in MarketAPI.API_BASE_URL default.
		String saveAPIBaseUrl = passwordFile.getString("address", "");
		if (saveAPIBaseUrl.equals("") || saveAPIBaseUrl == null) {
			saveAPIBaseUrl = MarketAPI.API_BASE_URL;
		}
		MarketAPI.setAPI_BASE_URL(saveAPIBaseUrl);
		MarketAPI.API_BASE_URL=saveAPIBaseUrl;
        // The traffic screens save the limit and latest date in the default preferences.
        SharedPreferences trafficFile = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved values are applied only when non-empty; otherwise TraficUtil is left as it is.
        String lim=trafficFile.getString("limit", "");
        if(lim!=null&&!lim.equals(""))
            TraficUtil.setLimit(lim);
        String latest=trafficFile.getString("latest", "");
        if(latest!=null&&!latest.equals(""))
            TraficUtil.setLatestDate(latest);

        initImageLoader(getApplicationContext());

        initEngineManager(this);
        // Registered on the application, so connectivity changes are received for the whole
        // process rather than for one screen.
        ConnectionReceiver receiver = new ConnectionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, intentFilter);
		DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
		DatabaseManager.initializeInstance(databaseHelper, getApplicationContext());
		//	获取剪切板
		initClipboard();
	}

	/**
	 * initClipboard
	 */
	private void initClipboard() {
		if (mClipboard == null)
			mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public static MyApplication getInstance() {
		return myApp;
	}

	/**
	 * 百度地图
	 */
	public void initEngineManager(Context context) {
		// A failing init() is only printed, so start-up continues.
		SDKInitializer.initialize(this);
		SDKInitializer.setCoordType(CoordType.BD09LL);
		if (mBMapManager == null) {
			mBMapManager = new BMapManager();
		}
		try {
			mBMapManager.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initImageLoader(Context context) {
		// Missing or failing images show empty_photo; RGB_565 uses 2 bytes per pixel instead of 4
		// for ARGB_8888, halving bitmap memory but dropping alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The disc cache is capped at 100 files and 3 threads load images; the options above
		// become the defaults for display calls that pass none.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .discCacheFileCount(100)
                .threadPoolSize(3)
                .defaultDisplayImageOptions(options)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
    }

	/**
	 * Activity中Add
	 * 
	 * @param Activity
	 *            Activity
	 */
	public void addActivity(Activity Activity) {
		this.outActivity.add(Activity);
	}

	public void removeActivity(Activity Activity) {
		this.outActivity.remove(Activity);
	}

	/**
	 * Activity管理的关闭所有Activity
	 */
	public void finishAll() {
		// Activities already finishing are skipped, and entries are not removed from the list
		// here.
		for (Activity act : this.outActivity) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * 按机型选择扫码设备并初始化
	 */
	public static ScanFactoryImp getScanDeivice() {
        Log.i("扫码机MODEL", android.os.Build.MODEL);
		// Exact Build.MODEL match: U8000 and PL-40L share MiTeU8000Device, C4000 gets
		// ChengWeiC4000Device, Android gets AlpsAndroidDevice, and any other model falls to
		// HuaWeiZBK. Each branch requires mScanDevice == null, so only the first call chooses; on
		// a C4000 every later call returns that same instance.
		if (mScanDevice == null && android.os.Build.MODEL.equals("U8000")) {
			mScanDevice = new MiTeU8000Device();
		} else if(mScanDevice ==null && android.os.Build.MODEL.equals("PL-40L")){
			mScanDevice = new MiTeU8000Device();
		}else if(mScanDevice ==null && android.os.Build.MODEL.equals("C4000")){
			mScanDevice = new ChengWeiC4000Device();
		}else if(mScanDevice ==null && android.os.Build.MODEL.equals("Android")){
			mScanDevice = new AlpsAndroidDevice();
		}else if(mScanDevice ==null){
			//华为版本接口调用方式
			mScanDevice = new HuaWeiZBK(getInstance());
		}
		// initScan runs on every call, so implementations must tolerate repeats, as the null
		// checks in ChengWeiC4000Device and HuaWeiZBK do.
		if(mScanDevice !=null)
			mScanDevice.initScan();
		return mScanDevice;
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files once the base context exists, before onCreate runs.
        MultiDex.install(this);
    }
}
