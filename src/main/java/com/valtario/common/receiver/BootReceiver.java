/*
 * On boot, opens the welcome screen, starts the timer service and, on a background thread, closes
 * out the traffic record for the last saved day. It compares the "latest" date in default
 * preferences with today and yesterday; when the saved date is older, it sums the per-app traffic
 * counters, takes the day's mobile usage as the difference from the row stored for that date,
 * writes new total and month rows dated the next day, and moves "latest" forward. The numbers,
 * with employee and organisation values from the "passwordFile" preferences and SIM details, are
 * posted to the server. A failed or rejected post is written to the saveTraffucLog table, which
 * ConnectionReceiver reads and resends.
 */
package com.valtario.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.traffic.bean.TraficResultBean;
import com.valtario.common.traffic.util.SIMCardInfo;
import com.valtario.common.traffic.util.TraficUtil;
import com.valtario.common.ui.WelcomeActivity;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timer.ServiceUtil;

public class BootReceiver extends BroadcastReceiver implements ApiAsyncTask.ApiRequestListener {

    /**
     * Stored by onReceive so that saveTraffucLog and the listener callbacks can use it after the
     * worker thread has moved on.
     */
    Context context;
    /**
     * Set to true once the worker thread runs; onReceive starts no further thread on this instance
     * while it is true.
     */
    boolean sign=false;
    /**
     * Built on the worker thread and read again in onSuccess and onError to store the same payload
     * when upload fails, so those callbacks expect it to be set.
     */
    JSONObject TrafficJs;
    SharedPreferences sp;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        // Done before any branch so the worker thread and the callbacks can call
        // DatabaseManager.getInstance().
        DatabaseManager.initializeInstance(new DatabaseHelper(context), context);
        // getAction is called directly, so an intent with no action would throw here.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            //开机启动Activity
            Intent mBootIntent = new Intent(context, WelcomeActivity.class);
            mBootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mBootIntent);
            //后端服务开启
            ServiceUtil.invokeTimerPOIService(context);
        }
        // Read on the worker thread and in the callbacks for employee, organisation, device and
        // header values.
        sp = context.getApplicationContext().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        if (!sign) {
            // Started for every action; the traffic block below runs only for BOOT_COMPLETED, and
            // the package branches do only string work.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    sign=true;
                    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                        // Yesterday's date; Calendar.add rolls over month and year, so a boot on
                        // the 1st of a month gives the last day of the month before.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, -1);
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                        String Otime_string = null;
                        String Otime_stringMonth = null;
                        String Otime_stringDay = null;
                        // Month and day are padded to two digits, e.g. month 3 becomes "03", so
                        // the yyyy-MM-dd string matches the stored "latest" value exactly.
                        if (month < 10) {
                            Otime_stringMonth = "0" + month;
                        } else {
                            Otime_stringMonth = String.valueOf(month);
                        }

                        if (dayOfMonth < 10) {
                            Otime_stringDay = "0" + dayOfMonth;
                        } else {
                            Otime_stringDay = String.valueOf(dayOfMonth);
                        }
                        Otime_string = year + "-" + Otime_stringMonth + "-" + Otime_stringDay;

                        // Today's date in the same yyyy-MM-dd form, for the same comparison.
                        Calendar calendar = Calendar.getInstance();
                        int todayYear = calendar.get(Calendar.YEAR);
                        int todayMonth = calendar.get(Calendar.MONTH) + 1;
                        int todayDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        String todayTime_string = null;
                        String todayMonth_string = null;
                        String todayDayOfMonth_string = null;
                        if (todayMonth < 10) {
                            todayMonth_string = "0" + todayMonth;
                        } else {
                            todayMonth_string = String.valueOf(todayMonth);
                        }

                        if (todayDayOfMonth < 10) {
                            todayDayOfMonth_string = "0" + todayDayOfMonth;
                        } else {
                            todayDayOfMonth_string = String.valueOf(todayDayOfMonth);
                        }
                        todayTime_string = todayYear + "-" + todayMonth_string + "-" + todayDayOfMonth_string;
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // Date of the last recorded day; while it is empty, as on first run, this
                        // boot records nothing.
                        String aserLatest = preferences.getString("latest", "");

                        if (aserLatest != null && !aserLatest.equals("")) {
                            // Proceeds only when the saved date is neither today nor yesterday;
                            // e.g. latest on day 10 and today on day 13 proceeds, while latest on
                            // day 12 does not.
                            if (aserLatest.equals(todayTime_string) == false && aserLatest.equals(Otime_string) == false) {
                                long totalMoblile = 0;
                                long totalWifi = 0;
                                long totalCount = 0;
                                long singleMoblile = 0;
                                long singleWifi = 0;
                                long singleCount = 0;
                                long singleMoblile1 = 0;
                                long totalMoblile1 = 0;
                                // Totals add up every entry; the single values keep only the entry
                                // whose package name equals this app's.
                                Map<String, TraficResultBean> traficInfo = TraficUtil.getInstance(context).getTraficInfo(context);
                                for (Map.Entry<String, TraficResultBean> entry : traficInfo.entrySet()) {
                                    TraficResultBean r = entry.getValue();
                                    long count = 0;
                                    long wifi = 0;
                                    long moblile = 0;
                                    String packageName1 = null;
                                    try {
                                        // Looks up this app's package name on each pass; if the
                                        // lookup throws, that entry is also left out of the
                                        // totals.
                                        packageName1 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                                        String packName1 = r.getPackName();
                                        wifi = r.getWifi();
                                        moblile = r.getMobileNet();
                                        count = r.getCount();
                                        if (packageName1 != null) {
                                            if (packageName1.equals(packName1)) {
                                                singleMoblile = r.getMobileNet();
                                                singleWifi = r.getWifi();
                                                singleCount = r.getCount();
                                            }
                                        }
                                        totalMoblile += moblile;
                                        totalWifi += wifi;
                                        totalCount += count;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }


                               // Row saved for the last recorded date, laid out as written below:
                               // index 3 is the cumulative mobile total and index 6 this app's
                               // cumulative mobile count.
                               String[] strings = DatabaseManager.getInstance().selectNow(aserLatest);
                                if (strings!=null&&strings.length>0){
                                    String time_String=strings[0];
                                    // Long.valueOf throws on a non-numeric field, and nothing here
                                    // catches it, so the thread would stop before anything is
                                    // saved.
                                    long num=Long.valueOf(strings[1]);
                                    long wifi=Long.valueOf(strings[2]);
                                    long all=Long.valueOf(strings[3]);
                                    long num1=Long.valueOf(strings[4]);
                                    long wifi1=Long.valueOf(strings[5]);
                                    long all1=Long.valueOf(strings[6]);
                                    // 当日流量 = 累计流量 - 上次记录的累计流量
                                    totalMoblile1=totalMoblile-all;
                                    singleMoblile1=singleMoblile-all1;
                                } else {
                                    // With no earlier row, the whole cumulative count is taken as
                                    // this day's usage.
                                    totalMoblile1=totalMoblile;
                                    singleMoblile1=singleMoblile;
                                }


                                // The new record date is the day after latest; Calendar.set with
                                // day plus one relies on lenient rollover, so day 31 of January
                                // becomes day 1 of February.
                                String[] LatestsOfDates = aserLatest.split("-");
                                Calendar cal1 = Calendar.getInstance();
                                cal1.set(Integer.valueOf(LatestsOfDates[0]), Integer.valueOf(LatestsOfDates[1]) - 1,
                                        Integer.valueOf(LatestsOfDates[2]) + 1);
                                int year1 = cal1.get(Calendar.YEAR);
                                int month1 = cal1.get(Calendar.MONTH) + 1;
                                int dayOfMonth1 = cal1.get(Calendar.DAY_OF_MONTH);
                                String recordTime_string = null;
                                String recordTimeMonth_string = null;
                                String recordTimeDayOfMonth_string = null;
                                if (month1 < 10) {
                                    recordTimeMonth_string = "0" + month1;
                                } else {
                                    recordTimeMonth_string = String.valueOf(month1);
                                }

                                if (dayOfMonth1 < 10) {
                                    recordTimeDayOfMonth_string = "0" + dayOfMonth1;
                                } else {
                                    recordTimeDayOfMonth_string = String.valueOf(dayOfMonth1);
                                }
                                recordTime_string = year1 + "-" + recordTimeMonth_string + "-" + recordTimeDayOfMonth_string;

                                // Counters are clamped at zero before they are stored.
                                if (totalCount < 0) {
                                    totalCount = 0;
                                }
                                if (totalWifi < 0) {
                                    totalWifi = 0;
                                }
                                if (totalMoblile < 0) {
                                    totalMoblile = 0;
                                }
                                if (singleMoblile < 0) {
                                    singleMoblile = 0;
                                }
                                if (singleCount < 0) {
                                    singleCount = 0;
                                }
                                if (singleWifi < 0) {
                                    singleWifi = 0;
                                }



                                // Cumulative totals stored under the new date, so the next run can
                                // subtract them; the order must match the indices read from
                                // selectNow above.
                                String[] rows={recordTime_string,totalCount+"",totalWifi+"",totalMoblile+"",singleCount+"",singleWifi+"",singleMoblile+""};
                                DatabaseManager.getInstance().insertNow(rows);
                                if (singleMoblile1 < 0) {
                                    singleMoblile1 = 0;
                                }
                                if (totalMoblile1 < 0) {
                                    totalMoblile1 = 0;
                                }
                                // Daily mobile usage for this app and for all apps, plus the month
                                // number of the new date.
                                String[] nows={recordTime_string, singleMoblile1+"", totalMoblile1+"", month1+""};
                                DatabaseManager.getInstance().insertToMonth(nows);
                                // latest moves forward by one day only, so a gap of several days
                                // is closed one day per boot.
                                TraficUtil.setLatestDate(recordTime_string);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("latest", recordTime_string);
                                // commit writes synchronously, which is acceptable here because
                                // this runs off the main thread.
                                editor.commit();

                                String nativePhoneNumber = null;
                                String providesName = null;
                                // SIM lookups may throw; phone number and provider then stay null,
                                // and JSONObject.put with a null value leaves those keys out.
                                try {
                                    SIMCardInfo siMCardInfo = new SIMCardInfo(context);
                                    nativePhoneNumber = siMCardInfo.getNativePhoneNumber();
                                    providesName = siMCardInfo.getProvidersName();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //发送网络请求数据上传


                                try {
                                    TrafficJs = new JSONObject();
                                    if (totalMoblile1 < 0) {
                                        totalMoblile1 = 0;
                                    }
                                    if (singleMoblile1 < 0) {
                                        singleMoblile1 = 0;
                                    }
                                    if (totalMoblile < 0) {
                                        totalMoblile = 0;
                                    }
                                    if (singleMoblile < 0) {
                                        singleMoblile = 0;
                                    }
                                    // createTime carries the date being closed, while the database
                                    // rows use the following day.
                                    TrafficJs.put("createTime",aserLatest);
                                    // The day fields get the differences against the stored row;
                                    // the month fields get the raw cumulative mobile counters.
                                    TrafficJs.put("dayAllData", totalMoblile1);
                                    TrafficJs.put("dayAppData", singleMoblile1);
                                    TrafficJs.put("empId", sp.getString("empId", ""));
                                    TrafficJs.put("empName", sp.getString("empName", ""));
                                    TrafficJs.put("empRecId", sp.getString("empRecId", ""));
                                    TrafficJs.put("monthAllData", totalMoblile);
                                    TrafficJs.put("monthAppData", singleMoblile);
                                    TrafficJs.put("orgId", sp.getString("orgId", ""));
                                    TrafficJs.put("orgName", sp.getString("orgName", ""));
                                    TrafficJs.put("phoneNumber", nativePhoneNumber);
                                    TrafficJs.put("providersName", providesName);
                                    // esn and imsi come from saved preference values, not from the
                                    // device.
                                    TrafficJs.put("esn", sp.getString("imei", ""));
                                    TrafficJs.put("imsi", sp.getString("imsi", ""));
                                    saveTraffucLog(TrafficJs);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }
                        /**保存流量统计数据结束*/
                    }
                    //add application
                    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                        String packageName = intent.getDataString();
                        // The data string has the form "package:<name>"; the prefix is cut off to
                        // leave the name.
                        packageName = packageName.substring("package:".length(), packageName.length());
                    } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {

                    }
                }
            }.start();
        }
    }

    //发送网络数据统计
    private void saveTraffucLog(JSONObject trafficJs) {
        // Posts asynchronously with this receiver as listener, so the outcome arrives in onSuccess
        // or onError.
        MarketAPI.postRequest(context, BootReceiver.this, trafficJs,
                "/eidpws/core/common/saveTraffic");
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // The response must be JSON with a boolean "status"; otherwise the exception goes to
        // whoever calls onSuccess.
        JSONObject object=new JSONObject(result.toString());
        boolean status=object.getBoolean("status");
        // A status of false is stored the same way as a network error.
        if (status==false){
            // 上传失败时存入本地表，待网络恢复后重新上传
            DatabaseManager.getInstance().table("CREATE TABLE if not exists saveTraffucLog (sid INTEGER PRIMARY KEY AUTOINCREMENT,jsonData TEXT,realUrl TEXT,headparam TEXT);");
            Object[] o=new Object[3];
            o[0]=TrafficJs.toString();
            o[1]=MarketAPI.API_BASE_URL + "/eidpws/core/common/saveTraffic";
            // The saved header is stored with the row so the later resend uses the same header.
            o[2]=sp.getString("headparam","");
            String sql="insert into saveTraffucLog (jsonData,realUrl,headparam) values(?,?,?)";
            DatabaseManager.getInstance().execIUD(sql,o);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // Stores the full payload, absolute URL and header so ConnectionReceiver can resend it
        // without this receiver; the table is created on first use.
        DatabaseManager.getInstance().table("CREATE TABLE if not exists saveTraffucLog (sid INTEGER PRIMARY KEY AUTOINCREMENT,jsonData TEXT,realUrl TEXT,headparam TEXT);");
        Object[] o=new Object[3];
        o[0]=TrafficJs.toString();
        o[1]=MarketAPI.API_BASE_URL + "/eidpws/core/common/saveTraffic";
        o[2]=sp.getString("headparam","");
        String sql="insert into saveTraffucLog (jsonData,realUrl,headparam) values(?,?,?)";
        DatabaseManager.getInstance().execIUD(sql,o);
    }
}
