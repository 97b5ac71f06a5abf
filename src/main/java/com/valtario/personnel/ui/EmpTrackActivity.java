/*
 * Lists the latest recorded position of each employee whose ids arrive in the "empIds" extra,
 * fetched with one findLast request while a progress indicator is shown. A successful response
 * refills groupList, which backs a new EmpTrackListViewAdapter. Tapping a row's address opens
 * LocationMapActivity for that employee, and the right-hand title button opens
 * EmpLocationMapActivity in "query" mode with the same ids. An empty response hides the list and
 * shows the info view instead.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.LocationMapActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.adapter.EmpTrackListViewAdapter;
import com.valtario.personnel.bean.EmpTrack;

import java.util.ArrayList;

import org.json.JSONException;

public class EmpTrackActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, ListItemClickHelp {

    private ListView listview;
    private EmpTrackListViewAdapter listViewAdapter;
    /**
     * Shared with the adapter, so the positions it reports index directly into this list.
     */
    private ArrayList<EmpTrack> groupList = new ArrayList<EmpTrack>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.lsgj));
        ImageView rightImage = (ImageView) findViewById(R.id.right);
        rightImage.setImageResource(R.drawable.gjhf_btn_sel);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        // progressUtils comes from BaseActivity; both onSuccess and onError cancel it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        getItem();
    }

    private void getItem(){
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/empTrack/findLast", "?empIds=" + getIntent().getStringExtra("empIds"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Adapter callback where id is the clicked child's view id and position selects the employee
     * in groupList.
     */
    @Override
    public void onClick(View child, View clickView, int position, int id) {
        switch (id) {
            case R.id.address_tv:
                Intent intent = new Intent(getApplicationContext(), LocationMapActivity.class);
                // Latitude and longitude go out as Double extras, together with the employee name.
                intent.putExtra("latitude", groupList.get(position).getLatitude());
                intent.putExtra("longitude", Double.valueOf(groupList.get(position).getLongitude()));
                intent.putExtra("empName", groupList.get(position).getEmpName().toString());
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // Query mode makes EmpLocationMapActivity fetch latest positions once instead of
            // polling a track, and no names are passed.
            case R.id.right:
                Intent intent = new Intent();
                intent.setClass(this.getApplicationContext(),EmpLocationMapActivity.class);
                intent.putExtra("empIds",getIntent().getStringExtra("empIds"));
                intent.putExtra("type","query");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String method, Object result) throws JSONException, Exception {
        if (progressUtils!=null)progressUtils.cancel();
        ArrayList<EmpTrack> temp = (ArrayList<EmpTrack>)FastJsonUtils.getBeanList(result.toString(), EmpTrack.class);
        // An empty list returns early after swapping views, so groupList and any earlier adapter
        // keep their previous contents.
        if (temp.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            findViewById(R.id.info).setVisibility(View.GONE);
        } else {
            listview.setVisibility(View.GONE);
            findViewById(R.id.info).setVisibility(View.VISIBLE);
            return;
        }
        // Each success refills the same list and binds a newly created adapter to it.
        groupList.clear();
        groupList.addAll(temp);
        listViewAdapter = new EmpTrackListViewAdapter(getApplicationContext(), groupList, this);
        listview.setAdapter(listViewAdapter);
    }


    @Override
    public void onError(String method, int statusCode, String errorMessage) {
        if (progressUtils!=null)progressUtils.cancel();
        // The progress indicator is dismissed first; then 1085 shows a dialog and other codes a
        // toast, as on the map screen.
        if(statusCode==1085){
            DialogFactory.newDailogObject(this, errorMessage).show();
        }else {
            Utils.makeEventToast(getApplicationContext(), errorMessage, false);
        }
    }

    @Override
    public void onClick(int mPosition, int id) {

    }

    @Override
    public void onClick(View view, int position) {

    }
}
