/*
 * Shows locally stored images waiting for upload in a grid and uploads them one after another.
 * initData turns each value of the image map from DatabaseManager into a "local" entry of
 * pathLists, which backs the grid adapter. The upload button sends only the first path. Each
 * successful result deletes that image's database record and list entry and sends the next image,
 * so one upload is in flight at a time. A failed result or a request error stops the chain.
 * Tapping an image opens ShowImageActivity with the whole list and the tapped position.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述：离线图片
 */
public class OfflineImagesActivity extends BaseActivity implements View.OnClickListener, ImageGridAdapter.IOnItemClick, ApiAsyncTask.ApiRequestListener {
    private GridView gridView;
    private TextView rightTextView;
    /**
     * Each entry maps "type" to "local" and "url" to a stored file path. Index 0 is the image
     * being uploaded.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    private ImageGridAdapter imgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_images_activity);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText("离线图片");
        rightTextView = (TextView) findViewById(R.id.right_tv);
        rightTextView.setText("上传");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.allPic);
    }

    private void initData() {
        HashMap<String,String> selectImgMap = DatabaseManager.getInstance().findImageAllRecoder();
        if (selectImgMap != null && selectImgMap.size() > 0) {
            // Only the map values, which are file paths, are used. Their order follows HashMap
            // iteration, which is unspecified.
            for(Map.Entry<String, String> entry: selectImgMap.entrySet()) {  //Map.entrySet 返回映射中包含的映射关系的 Set视图。
                Object value = entry.getValue();
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("type", "local");
                item.put("url", value.toString());
                pathLists.add(item);
            }
        }else{
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);//暂无数据
        }
        imgAdapter = new ImageGridAdapter(OfflineImagesActivity.this, pathLists, this, false);
        gridView.setAdapter(imgAdapter);
        // The grid is hidden when there is nothing to show.
        if (pathLists.size() >= 1) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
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
            // Uploading starts only when images exist, so the progress indicator is never shown
            // with no callback to dismiss it.
            if (pathLists.size() > 0) {
                progressUtils.show();
                imageUpload();
            }
            break;
        }
    }

    // 只上传第一张，其余在上传成功回调中依次上传
    private void imageUpload() {
        // The immediate return after the first iteration sends the head entry; an empty list sends
        // nothing.
        for (HashMap<String, String> item : pathLists) {
            MarketAPI.UploadAttach(getApplicationContext(), this, item.get("url"), "/eidpws/core/common/upload");
            return;
        }
    }

    /**
     * gridview图片删除监听
     */
    @Override
    public void deleteImgClick(int position) {

    }

    /**
     * gridview图片点击监听
     */
    @Override
    public void imgClick(int position) {
        Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
        intent.putExtra("picpath", pathLists.get(position).get("url"));
        intent.putExtra("type", pathLists.get(position).get("type"));
        intent.putExtra("position", position);
        // The whole list is passed to the viewer, so it can show the images around the tapped
        // position.
        intent.putExtra("pathLists", pathLists);
        startActivity(intent);
    }

    @Override
    public void onSuccess(String action, Object result) throws JSONException, Exception {
        if ("/eidpws/core/common/upload".equals(action)) {
            Log.i("ACTION_IMG_UPLOAD", result.toString());
            // The reply is a JSON array of objects, each carrying "fileKey" and a boolean
            // "uploadResult".
            JSONArray jsonArray = new JSONArray(result.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileKey = jsonObject.getString("fileKey");
                boolean uploadResult = jsonObject.getBoolean("uploadResult");
                // A success deletes the database record by fileKey and removes list index 0, which
                // is the image imageUpload sent. It then sends the next image.
                if (uploadResult) {
                    DatabaseManager.getInstance().deleteImageDate(fileKey);
                    pathLists.remove(0);
                    imgAdapter.notifyDataSetChanged();
                    imageUpload();
                } else if (progressUtils != null) {
                    progressUtils.cancel();
                }
            }

            // After the last image has gone, the progress indicator is dismissed and the "no data"
            // hint appears.
            if(pathLists.size()<=0) {
                if (progressUtils != null) {
                    progressUtils.cancel();
                }
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);//暂无数据
            }
        }
    }

    @Override
    public void onError(String action, int statusCode, String msg) {
        // A request error stops the upload chain and shows the message as a toast.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Utils.makeEventToast(OfflineImagesActivity.this, msg, false);
    }
}
