/*
 * Schedules a repeating alarm whose broadcast reaches locateReceiver, which asks a shared
 * LocationClient for one fix; the fix arrives in locationListener, which turns it into a JSON
 * track posted to MarketAPI, and trackListener receives the reply. invokeTimerPOIService does all
 * of the setup once, creating and starting the client, registering the receiver and setting the
 * alarm. It must run before any callback, because every callback reads the static appContext and
 * locationClient that it fills in.
 */
package timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valtario.common.util.Utils;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 定时定位：登录后（或开机后）由 AlarmManager 每隔系统设置 AUTO_LOCATE_DURATION（分钟，登录时存为
 * locate_duration，默认 30）定位一次，把位置作为员工轨迹提交（MarketAPI.ACTION_TRACK_SAVE）。未登录时跳过这一次。
 */
public class ServiceUtil {
	private static final String ACTION_LOCATE = "com.valtario.easysales.action.TIMER_LOCATE";
	private static final int DEFAULT_MINUTES = 30;
	private static Context appContext;
	private static LocationClient locationClient;
	/**
	 * Never reset once set, so later calls only refresh appContext, and the interval read on the
	 * first call stays in effect.
	 */
	private static boolean started;

	private static final BroadcastReceiver locateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The login state is read at each firing, so an empty empId skips only this fix while
			// the alarm keeps repeating.
			SharedPreferences sp = appContext.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
			if (!TextUtils.isEmpty(sp.getString("empId", ""))) {
				locationClient.requestLocation();
			}
		}
	};

	/**
	 * 定位成功（GPS 或基站/网络）时提交轨迹
	 */
	private static final BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Any other location type is dropped without a post.
			if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation)
				return;
			SharedPreferences sp = appContext.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
			try {
				JSONObject track = new JSONObject();
				// These employee and org values are read when the fix arrives, not when the alarm
				// was set; absent keys are sent as empty strings.
				track.put("empId", sp.getString("empId", ""));
				track.put("empName", sp.getString("empName", ""));
				track.put("orgId", sp.getString("orgId", ""));
				track.put("orgName", sp.getString("orgName", ""));
				track.put("longitude", String.valueOf(location.getLongitude()));
				track.put("latitude", String.valueOf(location.getLatitude()));
				// If getAddrStr returns null, org.json's put drops the address key instead of
				// storing null.
				track.put("address", location.getAddrStr());
				track.put("createTime", Utils.getCurrentDateTime());
				MarketAPI.postRequest(appContext, trackListener, track.toString(), MarketAPI.ACTION_TRACK_SAVE);
			} catch (Exception e) {
				// The exception goes to Utils.E and this fix is lost; the next alarm tries again.
				Utils.E(e.getMessage());
			}
		}
	};

	private static final ApiAsyncTask.ApiRequestListener trackListener = new ApiAsyncTask.ApiRequestListener() {
		@Override
		public void onError(String action, int code, String msg) {
			Utils.W("track save failed: " + code + " " + msg);
		}

		@Override
		public void onSuccess(String action, Object result) {
		}
	};

	/**
	 * 启动定时定位，重复调用只启动一次
	 */
	public static synchronized void invokeTimerPOIService(Context context) {
		// Set before the started check, so every call updates the context the callbacks use.
		appContext = context.getApplicationContext();
		if (started)
			return;
		started = true;
		// 自己的定位客户端，只在闹钟到时请求一次定位
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		locationClient = new LocationClient(appContext);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		appContext.registerReceiver(locateReceiver, new IntentFilter(ACTION_LOCATE));
		// For a locate_duration of "15" this is 15 * 60 * 1000 = 900000 ms.
		long interval = interval(appContext.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS)) * 60 * 1000L;
		PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_LOCATE).setPackage(appContext.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		// Starting at the current elapsed time fires the first fix right away and then one every
		// interval, waking the device if it is asleep.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pi);
	}

	/**
	 * locate_duration 中的第一个正整数（分钟），没有时为 30
	 */
	private static int interval(SharedPreferences sp) {
		// For example, "每 20 分钟" gives 20, "0 or 45" skips 0 and gives 45, and an empty or
		// digit-free value gives 30.
		Matcher m = Pattern.compile("\\d+").matcher(sp.getString("locate_duration", ""));
		while (m.find()) {
			try {
				int minutes = Integer.parseInt(m.group());
				if (minutes > 0)
					return minutes;
			} catch (NumberFormatException e) {
				// 太大的数跳过
			}
		}
		return DEFAULT_MINUTES;
	}
}
