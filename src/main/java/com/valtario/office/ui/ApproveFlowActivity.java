/*
 * Shows the detail records of one approval flow in a list. `onCreate` loads the layout and calls
 * `initView`, which wires the back button, sets the title, reads the flow id and starts the detail
 * request. The activity passes itself as the listener, so the result comes back to `onSuccess` or
 * `onError`. `onSuccess` prepares the JSON array, turns it into beans and shows either the list or
 * an info view.
 */
package com.valtario.office.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ApproveFlowAdapter;
import com.valtario.common.bean.ApproveFlowDetail;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the back-button click listener and the request listener, so all callbacks land on
 * this activity.
 */
public class ApproveFlowActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener{
    private ListView listView;
    /**
     * Set once in `initView` before `getItem` sends the request.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_timeline_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(androidx.media.R.id.title);
        tv.setText(getString(R.string.approveFlow));
        listView = (ListView) findViewById(R.id.listview);
        id = getIntent().getStringExtra("id");
        // Both `onSuccess` and `onError` cancel this progress display.
        progressUtils.show();
        getItem();
    }

    private void getItem() {
        // Only the base path is matched in `onSuccess`; the id goes in the second part, so id "42"
        // asks for ".../42/findDetail".
        MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/office/approveFlowDetail/",id + "/findDetail");
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.nav_btn_back:
                 finish();
                 break;
         }
    }

    @Override
    public void onSuccess(String url, Object response) throws JSONException, Exception {
        // Cancelled before any parsing, so the progress display closes even if the JSON code below
        // throws.
        if(progressUtils!=null) progressUtils.cancel();
        if("/eidpws/office/approveFlowDetail/".equals(url)){
            JSONArray array = new JSONArray(response.toString());
            // Drop the back-reference to the parent so the beans can be parsed
            if(array.length() > 0){
                final int count = array.length();
                for(int i = 0; i < count; i++){
                    JSONObject object = array.getJSONObject(i);
                    if(object.has("parentObj")){
                        object.remove("parentObj");
                    }
                }
            }
            ArrayList<ApproveFlowDetail> data = (ArrayList<ApproveFlowDetail>) FastJsonUtils.getBeanList(array.toString(),ApproveFlowDetail.class);
            // A null or empty result both hide the list and show the info view instead.
            if(data == null || data.size() == 0){
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else{
                findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Each successful response installs a new adapter, replacing any earlier one.
                ApproveFlowAdapter adapter = new ApproveFlowAdapter(ApproveFlowActivity.this,data);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if(progressUtils!=null) progressUtils.cancel();
        // Shows the error text as a toast and leaves the list and info views as they were.
        Utils.makeEventToast(getApplicationContext(),error,true);
    }
}
