/*
 * Lists the approval task types from the work_task string array and opens ApprovalListActivity for
 * a tapped type. That call passes the row position as the type id and the row text as the title.
 * At start it fetches the pending task count for the employee id stored in preferences. A nonzero
 * count is shown by appending ";count" to the second entry.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ApprovalTaskAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;

public class ApprovalTaskListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener {
    private ApprovalTaskAdapter approvalTaskAdapter;
    private ListView listview;
    /**
     * onSuccess changes this array in place, and the same array object was handed to the adapter
     * before notifyDataSetChanged.
     */
    private String[] tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested on every SDK level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.approval_flow_inquery);
        findViewById(R.id.nav_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApprovalTaskListActivity.this.finish();
            }
        });
        this.listview = (ListView) findViewById(R.id.listview);
        this.tasks = getResources().getStringArray(R.array.work_task);
        this.approvalTaskAdapter = new ApprovalTaskAdapter(this, R.layout.approval_task_item, this.tasks);
        this.listview.setAdapter(this.approvalTaskAdapter);
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApprovalTaskListActivity.this.getApplicationContext(), (Class<?>) ApprovalListActivity.class);
                // The position becomes the typeId query value in ApprovalListActivity, and that
                // activity also parses it back to an int.
                intent.putExtra("approvalTaskTypeId", "" + position);
                // Only the ';' separator is removed, so an entry Tasks;3 gives the title Tasks3.
                intent.putExtra("title", ApprovalTaskListActivity.this.tasks[position].replace(";", ""));
                ApprovalTaskListActivity.this.startActivityForResult(intent, 107);
            }
        });
        // The employee id goes into the path and is empty when the preference is missing. The
        // reply is handled under the base path in onSuccess.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/approveTask/", this.sp.getString("empId", "") + "/findTaskCount");
    }

    @Override
    public void onSuccess(String method, Object object) throws JSONException, Exception {
        if ("/eidpws/office/approveTask/".equals(method)) {
            // the pending count is appended after ';' to the second entry
            if (!"0".equals(object.toString())) {
                this.tasks[1] = this.tasks[1] + ";" + object.toString();
            }
            this.approvalTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed count request leaves the list showing the plain task names.
     */
    @Override
    public void onError(String method, int statusCode, String errString) {
    }
}
