/*
 * Lists records saved locally in "data_tab" and uploads them to the server one at a time. The
 * upload button decrypts the first record, posts it to the action path stored with it and
 * remembers its key. Each successful reply deletes that record from the database and from the
 * list, then starts the next upload. Records therefore go out in list order with one request
 * outstanding. A rejected reply or a request error ends the chain with a message. Long-pressing a
 * row asks for confirmation and then deletes that record.
 */
package com.valtario.common.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.OfflineDataAdapter;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述：离线数据
 */
public class OfflineDataActivity extends BaseActivity implements View.OnClickListener, OfflineDataAdapter.IOnItemClick, ApiAsyncTask.ApiRequestListener {
    private ListView listview;
    private TextView rightTextView;
    /**
     * Each row is a map holding at least "key", the AES-encrypted "jsonData" and the request path
     * "action". Element 0 is the record currently being uploaded.
     */
    private ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    private OfflineDataAdapter dataAdapter;
    /**
     * Counts the upload attempts made for each record key.
     */
    private HashMap<String, Integer> uploadCounts = new HashMap<String, Integer>();
    /**
     * Key of the record whose upload request was sent last; onSuccess deletes the record with this
     * key.
     */
    private String deleteKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText("离线数据");
        rightTextView = (TextView) findViewById(R.id.right_tv);
        rightTextView.setText("上传");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        // The table's existence is checked before it is queried. Both a missing table and an empty
        // result show the "no data" hint.
        if (DatabaseManager.getInstance().tableIsExist("data_tab")) {
            dataList = DatabaseManager.getInstance().findDataAllRecoder();
            if (dataList != null && dataList.size() > 0) {
                dataAdapter = new OfflineDataAdapter(OfflineDataActivity.this,dataList, this, false);
                listview.setAdapter(dataAdapter);
            } else {
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);//暂无数据
            }
        } else {
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);//暂无数据
        }
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PromptDialog.Builder builder = new PromptDialog.Builder(OfflineDataActivity.this);
                builder.setMessage(R.string.delete_temporary_inventory);
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The database row is deleted by the same "key" before the list
                                // entry is removed, keeping the list and storage aligned.
                                DatabaseManager.getInstance().deleteData(dataList.get(position).get("key").toString());
                                dataList.remove(position);
                                dataAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return false;
            }
        });
        progressUtils = new ProgressUtils(this);
    }

    private void callback() {
        finish();
    }

    @Override
    public void onBackPressed() {
        callback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                callback();
                break;
            case R.id.right_tv://提交
                // The progress indicator is shown before uploading. When there is nothing to
                // upload, no request goes out and no callback would dismiss it, so it is cancelled
                // right away.
                progressUtils.show();
                uploadData();
                if (dataList == null || dataList.size() <= 0) {
                    progressUtils.cancel();
                }
                break;
        }
    }

    @Override
    public void uploadClick(int position) {

    }

    /**
     * 上传数据
     */
    private void uploadData() {
        if (dataList != null && dataList.size() > 0) {
            try {
                // Always takes the head of the list. onSuccess removes index 0, so the next call
                // picks up the following record.
                HashMap<String, Object> item = dataList.get(0);
                String jsonData = AESCoder.decrypt((String) item.get("jsonData"));
                String recordKey = (String) item.get("key");
                String action = (String) item.get("action");
                // Fills an empty submitTime with the current time at upload, turning
                // "submitTime":"" into "submitTime":"<now>". A non-empty value is left alone
                // because the pattern only matches the empty string.
                if (jsonData.contains("submitTime")) {
                    jsonData = jsonData.replaceAll("\"submitTime\":\"\"", "\"submitTime\":\"" + Utils.getCurrentDateTime() + "\"");
                }
                // Order creation is posted with isCheck=0 appended to its path; other actions are
                // posted to their stored path as is.
                if(action.equals("/eidpws/scm/salesOrder/create")){//新增订单
                    String url = action +"?isCheck=0";
                    MarketAPI.postRequest(getApplicationContext(), this, jsonData, url);
                }else {
                    MarketAPI.postRequest(getApplicationContext(), this, jsonData, action);
                }
                if (uploadCounts.containsKey(recordKey)) {
                    uploadCounts.put(recordKey, uploadCounts.get(recordKey) + 1);
                } else {
                    uploadCounts.put(recordKey, 1);
                }
                // Decryption or cast failures land in the catch below before any request is sent.
                deleteKey = recordKey;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存数据成功后，回调
     */
    @Override
    public void onSuccess(String action, Object result) throws JSONException, Exception {
        // The reply must be a JSON object with a boolean "status"; "msg" is read only when status
        // is false.
        JSONObject jsonObject = new JSONObject(result.toString());
        if (jsonObject.getBoolean("status")) {
            // Deletes by deleteKey and removes index 0. These match because uploadData always
            // sends index 0. The next upload then starts. With an empty list, uploadData sends
            // nothing and the check below finishes the chain.
            DatabaseManager.getInstance().deleteData(deleteKey);
            dataList.remove(0);
            dataAdapter.notifyDataSetChanged();
            uploadData();
        } else {
            // A false status stops the chain and shows the server's message. The record stays in
            // the list and the database for a later attempt.
            if (progressUtils != null) {
                progressUtils.cancel();
            }
            Utils.makeEventToast(OfflineDataActivity.this, jsonObject.getString("msg"), false);
        }
        // When the last record has been uploaded, the progress indicator is dismissed and the "no
        // data" hint appears.
        if(dataList.size()<=0) {
            if (progressUtils != null) {
                progressUtils.cancel();
            }
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);//暂无数据
        }
    }

    @Override
    public void onError(String action, int statusCode, String msg) {
        // A request error stops the chain, and the current record remains stored.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Utils.makeEventToast(OfflineDataActivity.this, msg, false);
    }
}
