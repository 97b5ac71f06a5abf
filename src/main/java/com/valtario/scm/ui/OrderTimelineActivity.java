/*
 * Shows the status history log of one record and, when an employee is given, lets the user request
 * that employee's location. initView reads "id" and optionally "empId" and "empName", shows the
 * inherited progressUtils and calls getItem, which builds a path of the form prefix/id/find and
 * fetches it. onSuccess fills the list through TimelineAdapter or shows an info view when there
 * are no entries. The header's right button sends a track request and, if the response status is
 * true, opens EmpLocationMapActivity with the returned trackTime. Both onSuccess and onError
 * dismiss progressUtils.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.StatusHistoryLog;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.ui.EmpLocationMapActivity;
import com.valtario.scm.adapter.TimelineAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTimelineActivity extends BaseActivity implements
		View.OnClickListener, ApiAsyncTask.ApiRequestListener {
		private String empId;
		private String empName;
		private String id;
		private ListView listView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.order_timeline_activity);
				initView();
		}

		private void initView() {
				findViewById(R.id.nav_btn_back).setOnClickListener(this);
				((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.order_timeline));
				// The location button is wired only when empId is present, so the track request in
				// onClick always has an empId to send.
				if (!TextUtils.isEmpty(getIntent().getStringExtra("empId"))) {
						empId = getIntent().getStringExtra("empId");
						empName = getIntent().getStringExtra("empName");
						ImageView locationBtn = (ImageView) findViewById(androidx.fragment.R.id.right);
						locationBtn.setVisibility(View.VISIBLE);
						locationBtn.setImageResource(R.drawable.location_btn_sel);
						locationBtn.setOnClickListener(this);
				}
				listView = (ListView) findViewById(R.id.listview);
				id = getIntent().getStringExtra("id");
				progressUtils.show();
				getItem();
		}

		/** 日志前缀取单号前两位，可由 type 覆盖；云服务单固定为 YFW */
		private void getItem() {
				// Example: with id "AB123" and no "type" extra the path is "AB/AB123/find"; with
				// type "XY" it becomes "XY/AB123/find".
				String tag = getIntent().getStringExtra("TAG");
				StringBuffer buffer;
				String prefix;
				if (!Utils.isEmpty(tag) && tag.equals("CloudServiceOrderDetailActivity")) {
						buffer = new StringBuffer();
						prefix = "YFW";
				} else {
						// Needs an id of at least two characters, otherwise substring throws.
						prefix = id.substring(0, 2);
						buffer = new StringBuffer(4);
						if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
								prefix = getIntent().getStringExtra("type");
						}
				}
				buffer.append(prefix).append("/").append(id).append("/find");
				// The base path and the suffix are passed separately; onSuccess matches the
				// response by the base path alone.
				MarketAPI.getRequest(getApplicationContext(), this,
						"/eidpws/core/log/monitor/", buffer.toString());
		}

		@Override
		public void onClick(View view) {
				switch (view.getId()) {
						case R.id.nav_btn_back:
								finish();
								break;
						case androidx.fragment.R.id.right:
								// Replaces progressUtils with a dialog showing the location_send
								// text, which the result handlers then cancel.
								progressUtils = new ProgressUtils(this, getString(R.string.location_send));
								progressUtils.show();
								MarketAPI.getRequest(getApplicationContext(), this,
										"/eidpws/hr/empTrack/send","?empIds="+empId);
								break;
				}
		}

		@Override
		public void onSuccess(String url, Object result) throws JSONException, Exception {
				if(progressUtils!= null)progressUtils.cancel();
				if ("/eidpws/core/log/monitor/".equals(url)) {
						ArrayList<StatusHistoryLog> list = (ArrayList<StatusHistoryLog>) FastJsonUtils.getBeanList(result.toString(),
								StatusHistoryLog.class);
						// A null or empty log list shows the info view and hides the list.
						if (list == null || list.size() == 0) {
								findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
						} else {
								findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								TimelineAdapter adapter = new TimelineAdapter(this, list);
								listView.setAdapter(adapter);
						}

				}else if ("/eidpws/hr/empTrack/send".equals(url)) {
						JSONObject resultObj = new JSONObject(result.toString());
						// "other" is read before "status" is checked, so the response must contain
						// that object even when status is false, or a JSONException is thrown.
						JSONObject resObj = resultObj.getJSONObject("other");
						if (resultObj.getBoolean("status")) {
								Intent intent = new Intent(getApplicationContext(), EmpLocationMapActivity.class);
								intent.putExtra("trackTime", resObj.get("trackTime").toString());
								intent.putExtra("empIds", empId);
								intent.putExtra("empNames", empName);
								startActivity(intent);
						}
				}
		}

		@Override
		public void onError(String url, int statusCode, String error) {
				// Errors only dismiss the progress dialog; no message is shown.
				if(progressUtils!= null)progressUtils.cancel();
		}
}
