/*
 * Shows mobile-data usage for today and for the month, both for all apps and for this app alone,
 * plus what remains of a user-set limit. onCreate builds the views, initializes DatabaseManager
 * and shows zero totals. getTodayUsed then sums the per-app figures from TraficUtil on a worker
 * thread and adjusts them against a stored database row. It posts message 30 to the handler, which
 * redraws on the main thread through initData. confirmRest compares the month total with
 * TraficUtil.limit and opens RemindLimitActivity when the limit is exceeded. A dialog lets the
 * user enter a new limit, which goes to TraficUtil and the default shared preferences.
 */
package com.valtario.common.traffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.traffic.bean.TraficAnaly;
import com.valtario.common.traffic.bean.TraficResultBean;
import com.valtario.common.traffic.util.TraficUtil;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowTrafficMain extends BaseActivity implements
		View.OnClickListener {

	RelativeLayout _layout;// 各数值显示的父容器
	TextView g3Toval;
	TextView g3appToval;
	TextView mon3gcount;
	TextView g3appmonval;
	Dialog queryDialog;
	EditText warnVal;

	TextView restOfmon;
	TextView tcsyHint;
	/**
	 * Formats with at most two decimals and a dot separator; Locale.US keeps the output parseable
	 * by Double.parseDouble and Double.valueOf, e.g. 1536/1024 gives "1.5".
	 */
	private DecimalFormat df;


	/**
	 * These raw totals are written by the worker thread in getTodayUsed and read by initData after
	 * message 30, and they are divided by 1024 for display.
	 */
	private long g3_Day = 0;// 本日GPRS流量
	private long appg3_Day = 0;// 本日App的GPRS流量

	/**
	 * These are set equal to the summed day totals before the database adjustment, so the month
	 * figures are the unadjusted sums.
	 */
	private long monG3 = 0;// 本月GPRS流量
	private long monappG3 = 0;// 本月App的GPRS流量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_main);
		initView();
		// TraficUtil 创建时才从偏好中取得 LatestDate，先创建再读
		TraficUtil.getInstance(getApplicationContext());
		getTodayUsed(TraficUtil.LatestDate);
	}

	private void initView() {
		((ImageView) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.right)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.traffic));

		_layout = (RelativeLayout) findViewById(R.id.rll);
		g3Toval = (TextView) findViewById(R.id.g3Toval);
		g3appToval = (TextView) findViewById(R.id.g3appToval);
		mon3gcount = (TextView) findViewById(R.id.mon3gcount);
		g3appmonval = (TextView) findViewById(R.id.g3appmonval);
		Button searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		Button queryBtn = (Button) findViewById(R.id.setBtn);
		queryBtn.setOnClickListener(this);
		restOfmon = (TextView) findViewById(R.id.tcsy);
		tcsyHint = (TextView) findViewById(R.id.tcsyHint);
		df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		// This must be initialized before getTodayUsed, whose worker thread calls
		// DatabaseManager.getInstance(); initView runs first in onCreate.
		DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()), getApplicationContext());
		// All totals are still 0 here, so the screen first shows "0 M" until the worker thread
		// reports.
		initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 一个月分析
	 */
	public String gettrafficAnalys(){
		Calendar caltemp = Calendar.getInstance();
        // Moving the date to the month's actual maximum gives the day count, 28 to 31, which is
        // one chart entry per day.
        caltemp.set(Calendar.DATE, caltemp.getActualMaximum(Calendar.DATE));
        int maxDate = caltemp.get(Calendar.DATE);
		List<TraficAnaly> result = new ArrayList<TraficAnaly>();
		ArrayList<String[]> sqlQuery = DatabaseManager.getInstance().selectToMonth();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		TraficAnaly trafic = null;
		for(int i = 0;i<maxDate;i++){
			// Today's entry is labelled with the today string and uses the live g3_Day figure
			// instead of a database row.
			if(String.valueOf(today).equals(String.valueOf(i+1))){
				trafic = new TraficAnaly(getString(R.string.today), Double.parseDouble(df.format(Double.valueOf(g3_Day)/1024)), "#62B801");
			}else{
				if (sqlQuery.size() > 0){
					for (int j = 0;j<sqlQuery.size();j++){
						// A row's first column is a dash-separated date whose third part is the
						// day; its third column is the day's traffic.
						String mdate = sqlQuery.get(j)[0].split("-")[2].trim();
						if(mdate.equals(String.valueOf(i+1).trim())){
							trafic = new TraficAnaly(String.valueOf(i+1), Double.valueOf(Double.parseDouble(df.format(Double.valueOf(sqlQuery.get(j)[2])/1024))), "#62B801");
							break;
						}else{
							// A non-matching row records a zero entry, so a day with no matching
							// row ends at 0, while a match overwrites it and stops the scan.
							trafic = new TraficAnaly(String.valueOf(i+1), Double.valueOf(0), "#62B801");
						}
					}
				}else{
					trafic = new TraficAnaly(String.valueOf(i+1), 0.0, "#62B801");
				}
			}
			result.add(trafic);
		}
		// The result is a JSON array string of name, value and color objects, or null if building
		// the JSON throws.
		String data = null;
		try {
			JSONArray jsonarray = new JSONArray();
			if(result.size()>0){
				for (TraficAnaly analy:result) {
					JSONObject json = new JSONObject();
					json.put("name", analy.getName());
					// Negative values are written as 0.
					if(analy.getValue() < 0){
						json.put("value", 0);
					}else{
						json.put("value", analy.getValue());
					}
					json.put("color",analy.getColor());
					jsonarray.put(json);
				}
				data = jsonarray.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public void setValue(String readtime,final String value){
		// The value is shown in a toast with a leading space and a trailing "M".
		final String time = " "+value + "M";
		Utils.makeEventToast(getApplicationContext(), time, true);
	}

	/**
	 * 填充数据方法*
	 */
	private void initData() {
		// Negative totals, which the subtraction in getTodayUsed can produce, are clamped to 0
		// before display.
		g3_Day = g3_Day >0?g3_Day:0;
		appg3_Day = appg3_Day > 0 ? appg3_Day : 0;

		monG3 = monG3 > 0 ? monG3 : 0;
		monappG3 = monappG3 > 0 ? monappG3 : 0;

		// Each figure is divided by 1024 and formatted by df, e.g. 2560 shows as "2.5 M".
		g3Toval.setText(df.format(Double.valueOf(g3_Day)/1024) + " M");
		g3appToval.setText(df.format(Double.valueOf(appg3_Day)/1024) + " M");
		mon3gcount.setText(df.format(Double.valueOf(monG3)/1024) + " M");
		g3appmonval.setText(df.format(Double.valueOf(monappG3)/1024) + " M");
		confirmRest();//减法
	}

	/**
	 * 计算差额
	 */
	private void confirmRest() {
		String limit = TraficUtil.limit;
		if (limit != null && !limit.equals("")) {
			// The limit is scaled by 1024 into monG3's unit. For example, limit "100" gives
			// 102400, and a monG3 of 112640 leaves rest at -10240, which shows as "10.0 M" in red.
			long rest = (Long.valueOf(limit) * 1024) - monG3;
			if (Double.valueOf(df.format(Double.valueOf(rest)/1024)) < 0) {
				tcsyHint.setText(getResources().getString(R.string.outoflimit));
				restOfmon.setText((-Double.valueOf(df.format(Double.valueOf(rest)/1024))) + " M");
				restOfmon.setTextColor(Color.RED);
				// The alarm activity starts each time confirmRest finds the limit exceeded,
				// including every redraw through initData and every limit change.
				startActivity(new Intent(this, RemindLimitActivity.class));
			} else {
				tcsyHint.setText(getResources().getString(R.string.surplus));
				restOfmon.setText(df.format(Double.valueOf(rest)/1024) + " M");
				restOfmon.setTextColor(Color.BLACK);
			}

		}

	}

	private void getTodayUsed(String latekey){
		// The handler cancels this progress indicator when message 30 arrives.
		progressUtils = new ProgressUtils(ShowTrafficMain.this);
		progressUtils.show();
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				Message msg = new Message();
				// g3_Day adds onto its current value, which is 0 on the first call from onCreate;
				// appg3_Day takes only the entry whose package is this app's own.
				for (Map.Entry<String, TraficResultBean> entry0 : TraficUtil.getInstance(getApplicationContext())
						.getTraficInfo(getApplicationContext()).entrySet()) {
					TraficResultBean qDTO = entry0.getValue();
					try {
						String packName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).packageName;
						String packName0 = qDTO.getPackName();
						long mobileNet = qDTO.getMobileNet();
						if(packName !=null && packName.equals(packName0)){
							appg3_Day = mobileNet;
						}
						g3_Day += mobileNet;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

				}
				monG3 = g3_Day;
				monappG3 = appg3_Day;
				// The returned row holds the stored date in column 0, that day's total in column 3
				// and this app's day total in column 6.
				String[] sqlQuery = DatabaseManager.getInstance().selectNow(latekey);
				if(sqlQuery!=null && sqlQuery.length>0){
					String lastdate = sqlQuery[0];//上次的时间
					Calendar caltemp = Calendar.getInstance();
					int year = caltemp.get(Calendar.YEAR);
					int latemonth = caltemp.get(Calendar.MONTH) + 1;
					int latedate = caltemp.get(Calendar.DATE);
					String newdate;
					// Today is built as year-MM-dd, with month and day zero-padded to two digits,
					// so it can be compared with the stored date string.
					if (latemonth < 10){
						newdate = year + "-0" + latemonth;
					}else{
						newdate = year + "-" + latemonth;
					}
					if (latedate < 10){
						newdate = newdate + "-0" + latedate;
					}else{
						newdate = newdate + "-" + latedate;
					}
					long g3_val = Long.valueOf(sqlQuery[3]) ;//上次日期当日的GPRS流量
					long appg3_val = Long.valueOf(sqlQuery[6]) ;//上次日期App当日的GPRS流量

					// If the stored row is from today, its values replace the live sums; otherwise
					// they are subtracted from them.
					if(newdate.equals(lastdate)){
						g3_Day = g3_val;
						appg3_Day = appg3_val;
						// Both exits send message 30, so the progress indicator is closed and the
						// view redrawn.
						msg.what=30;
						handler.sendMessage(msg);
						return;
					}else{
						g3_Day -= g3_val;
						appg3_Day -= appg3_val;
					}
				}
				msg.what=30;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The handler is created on the main thread with the activity, so handleMessage runs there and
	 * may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(progressUtils!=null){
				progressUtils.cancel();
			}
			super.handleMessage(msg);
			if (msg.what == 30) {
				initData();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.searchBtn:
			Intent traffic_counter = new Intent();
			traffic_counter.setClass(ShowTrafficMain.this, TrafficCounter.class);
			startActivity(traffic_counter);
			break;
		case R.id.setBtn:				// 设定流量弹出框
			queryDialog();
			break;
		// Both dialog buttons share this listener, and these cases only occur after queryDialog()
		// has assigned queryDialog and warnVal.
		case R.id.btn_dialog_cancel:			// 流量弹出框取消按钮
			queryDialog.dismiss();
			break;
			//设置提醒流量
		case R.id.btn_dialog_query:
			String ed = warnVal.getText().toString();
			if (!TextUtils.isEmpty(ed)) {
				queryDialog.dismiss();
				// confirmRest reads TraficUtil.limit, so it is called after setLimit, and commit()
				// then stores the text under "limit".
				TraficUtil.setLimit(ed);
				confirmRest();
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("limit", ed);
				editor.commit();
			} else {
				// An empty entry leaves the dialog open and shows a prompt instead.
				new AlertDialog.Builder(ShowTrafficMain.this)
						.setTitle(getResources().getString(R.string.prompt))
						.setMessage(getString(R.string.Complete_set))
						.setPositiveButton(getResources().getString(R.string.sure), null).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 流量流量弹出框*
	 */
	private void queryDialog() {
		// A new dialog is built on each press, and the current limit, if one is set, pre-fills the
		// field.
		queryDialog = new Dialog(ShowTrafficMain.this, R.style.dialog);
		queryDialog.setContentView(R.layout.dialog_set);
		warnVal = (EditText) queryDialog.findViewById(R.id.warnVal);
		Button btn_dialog_query = (Button) queryDialog
				.findViewById(R.id.btn_dialog_query);
		Button btn_dialog_cancel = (Button) queryDialog
				.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_query.setOnClickListener(this);
		btn_dialog_cancel.setOnClickListener(this);
		String limit = TraficUtil.limit;
		if (limit != null && !limit.equals("")) {
			warnVal.setText(limit);
		}
		queryDialog.show();

	}


}
