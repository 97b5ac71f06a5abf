/*
 * Lets the user send feedback with a required phone number, an optional e-mail address, required
 * text and any number of photos. The photos sit in pathLists, which is shared with the grid
 * adapter and always ends with an "addPicture" entry shown as the add button. Saving runs in
 * steps. request() validates the form and posts the Feedback JSON. The save response's id becomes
 * orderNo, and requestImage() queues the local photos in imageHp for imgUpload(). When every
 * upload has succeeded, saveImage() posts one CommonAttachment record that links the files to
 * orderNo.
 */
package com.valtario.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.BusinessCode;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.bean.Feedback;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见、建议
 */
public class FeedbackActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener,
        ImageGridAdapter.IOnItemClick {
    private EditText linkMailEditText, contentEditText;
    private EditText linkTelEditText;
    private ImageGridAdapter imgAdapter;
    private GridView gridView;
    /**
     * Request code for the photo picker; onActivityResult only handles results that carry this
     * code.
     */
    private final static int SELECTPHOTO_REQUESTCODE = 600;
    private Feedback feedback;
    /**
     * Set only from the "photo_path" extra of a cancelled picker result.
     */
    private String picPath = null;
    /**
     * Backing list of the grid adapter, so changes to it show only after
     * imgAdapter.notifyDataSetChanged(). Each entry holds "type" ("local" or "addPicture") and
     * "url".
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    /**
     * Index awaiting confirmation in deleteImgClick; the dialog's listener reads it later from
     * this field.
     */
    private int pos = -1;
    /**
     * The shared "addPicture" entry that is re-appended after each change to keep the add button
     * last.
     */
    private HashMap<String, String> addMap;
    /**
     * Upload queue keyed by the FileManager file name with the local path as value, so two paths
     * with the same file name share one entry. Successful uploads are removed from it in
     * onSuccess.
     */
    private HashMap<String, String> imageHp = new HashMap<String, String>();
    /**
     * URLs listed here are left out of both the upload queue and the attachment record.
     */
    ArrayList<HashMap<String, String>> hmList = new ArrayList<HashMap<String, String>>();
    private boolean hasAddPicture = false;//有无添加按钮
    /**
     * Id returned by the feedback save; it is used as the attachment's relNo.
     */
    private String orderNo = "";//单号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initView();
        initData();
    }

    /**
     * Wires the back button and shows the right-hand image button as the save action, which
     * onClick routes to request().
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.faq));
        linkMailEditText = findViewById(R.id.link_mail);
        contentEditText = findViewById(R.id.content);
        linkTelEditText = findViewById(R.id.linkTel);
        ImageView rightButton = findViewById(androidx.fragment.R.id.right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.save_btn_sel);
        rightButton.setOnClickListener(this);
    }

    /**
     * Sets up the photo grid with the add entry as its only item. On a fresh activity pathLists is
     * empty, so the scan finds no add entry and addMap is created before it is appended.
     */
    private void initData() {
        gridView = findViewById(R.id.allPic);
        if (pathLists != null && pathLists.size() > 0) {
            for (int i = 0; i < pathLists.size(); i++) {
                if (pathLists.get(i).get("type").equals("addPicture") ) {
                    hasAddPicture = true;
                    break;
                }
            }
        }

        if (!hasAddPicture) {
            addMap = new HashMap<String, String>();
            addMap.put("type", "addPicture");
            addMap.put("url", "addPicture");
        }

        if (pathLists == null) {
            pathLists = new ArrayList<HashMap<String, String>>();
        }
        // The adapter keeps this same list instance, which lets later edits to pathLists reach the
        // grid.
        imgAdapter = new ImageGridAdapter(this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
        // Appended after all photos; onActivityResult relies on it being the last element when it
        // removes the tail.
        pathLists.add(addMap);
        imgAdapter.notifyDataSetChanged();
    }



    @Override
    public void onBackPressed() {
        // Back leaves through the prompt dialog rather than closing the screen directly.
        DialogFactory.newPromptDailog(this).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_btn_back) {
            DialogFactory.newPromptDailog(this).show();
        } else if (id == androidx.fragment.R.id.right) {

            // Repeated taps within the fast-click window are ignored, so one tap posts one save.
            if(Utils.isFastClick()){
                return;
            }
            request();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. The phone must be
     * present and pass isMobileNO, the e-mail is checked only when filled in, and the content must
     * be non-empty. Only then is the Feedback posted, with the progress dialog shown until
     * onSuccess or onError cancels it.
     */
    private void request() {
        String linkMail = linkMailEditText.getText().toString();
        String content = contentEditText.getText().toString();
        String linkTel = linkTelEditText.getText().toString();
        if (Utils.isEmpty(linkTel)) {
            Utils.makeEventToast(getApplication(), getResources().getString(R.string.receiptPhone_notfull), false);
            return;
        }
        if (!Utils.isEmpty(linkTel) && !CheckType.isMobileNO(linkTel)) {
            Utils.makeEventToast(getApplication(), getResources().getString(R.string.in_right_phone), false);
            return;
        }
        if (!Utils.isEmpty(linkMail) && !CheckType.isEmail(linkMail)) {
            Utils.makeEventToast(getApplication(), getResources().getString(R.string.in_right_mail), false);
            return;
        }
        if (Utils.isEmpty(content)) {
            Utils.makeEventToast(getApplication(), getResources().getString(R.string.in_faq_content), false);
            return;
        }
        feedback = new Feedback();
        feedback.setLinkMail(linkMail);
        feedback.setContent(content);
        feedback.setLinkTel(linkTel);
        if (progressUtils == null) {
            progressUtils = new ProgressUtils(this);
        }
        progressUtils.show();

        //先上传附件
        if (imageHp!=null&&imageHp.size()>0){
            // Runs only when imageHp already holds entries; the queue itself is filled later, in
            // requestImage().
            Intent m=new Intent(getApplicationContext(), ImageUploadService.class);
            startService(m);
        }
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(feedback), "/eidpws/system/feedback/save");

    }

    /**
     * Builds one attachment record for orderNo with comma-joined file names and server paths of
     * "/upload/" + tenant + FileManager suffix. For example, two photos produce "n1,n2" after the
     * trailing comma is cut, and the same happens to the URL list. Both callers pass
     * imageHp.size() when it is 0, so the sort field is "0".
     */
    private void saveImage(int hpzise) {
        CommonAttachment commonAttachment = new CommonAttachment();
        commonAttachment.setRelNo(orderNo);
        commonAttachment.setRelType(BusinessCode.FEEDBACK);
        commonAttachment.setType("");
        commonAttachment.setSort(hpzise+"");
        String name = "";
        String urlPath = "";
        ArrayList<String>nameList=new ArrayList<String>();
        for(int j=0;j<hmList.size();j++){
            nameList.add(hmList.get(j).get("url"));
        }
        // When hmList has entries, photos whose url is in it are skipped; otherwise every non-add
        // entry with a url is included.
        if (hmList.size()>0){
            for (HashMap<String, String> item : pathLists) {
                if (!"addPicture".equals(item.get("type")) && !nameList.contains(item.get("url")) &&!Utils.isEmpty(item.get("url"))) {
                    name = name + FileManager.getFileManager().getFileName(item.get("url")) + ",";
                    urlPath = urlPath + "/upload/" + sp.getString("tenant", "") + FileManager.getFileManager().getFillSuffix(item.get("url")) + ",";
                }
            }

        }else {
            for (HashMap<String, String> item : pathLists) {
                if (!"addPicture".equals(item.get("type")) &&!Utils.isEmpty(item.get("url"))) {
                    name = name + FileManager.getFileManager().getFileName(item.get("url")) + ",";
                    urlPath = urlPath + "/upload/" + sp.getString("tenant", "") + FileManager.getFileManager().getFillSuffix(item.get("url")) + ",";
                }
            }
        }
        if (name.length() > 0) {
            name = name.substring(0, name.length() - 1);
        }
        if (urlPath.length() > 0) {
            urlPath = urlPath.substring(0, urlPath.length() - 1);
        }
        commonAttachment.setFileName(name);
        commonAttachment.setUrl(urlPath);
        commonAttachment.setRemark("");
        String json = JSON.toJSONString(commonAttachment);
        Log.i("devlog","图片的数据"+json);
        // Nothing is posted when no photo qualified, because then both strings stay empty.
        if (!Utils.isEmpty(name)&&!Utils.isEmpty(urlPath)){
            MarketAPI.postRequest(getApplicationContext(), this, json, "/eidpws/office/commonAttachment/save");
        }


    }
    /**
     * Sends everything queued by requestImage.
     */
    private void imgUpload() {
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }
    @Override
    public void onSuccess(String path, Object result) throws Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/system/feedback/save".equals(path)) {
            JSONObject json=new JSONObject(result.toString());
            Log.i("devlog",result.toString());
            // The save response is parsed as a JSON object, and its "id" links any attachments to
            // this feedback.
            orderNo=json.getString("id");
            // Result code 1 tells the caller that the feedback was saved; the photo upload is
            // started before the activity finishes.
            setResult(1);
            requestImage();
            finish();
        }
        if ("/eidpws/office/commonAttachment/save".equals(path)){
            Log.i("devlog","保存上传数据成功"+result.toString());
        }
        if ("/eidpws/core/common/upload".equals(path)) {
            Log.i("devlog","上传成功"+result.toString());
            // The upload response is an array with one object per file, holding its "fileKey" and
            // a "uploadResult" flag.
            JSONArray json = new JSONArray(result.toString());

            for (int i = 0; i < json.length(); i++) {
                JSONObject baseInfo = json.getJSONObject(i);
                String key=baseInfo.getString("fileKey");
                if (baseInfo.getBoolean("uploadResult")){
                    // The fileKey matches the imageHp key, which is the file name, so this drops
                    // the file from the queue.
                    imageHp.remove(key);
                }
            }
            // Once the queue is empty the attachment record is saved; otherwise the failure is
            // shown and nothing is sent again.
            if (imageHp.size()<=0){
                saveImage(imageHp.size());
            }else {
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }
        }

    }

    @Override
    public void onError(String path, int errorCode, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    /**
     * 照片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored, even for the photo request code.
        if (data == null) {
            return;
        }
        if (requestCode == SELECTPHOTO_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                HashMap<String, String> map;
                List<String> tempFiles = new ArrayList<String>();
                tempFiles = data.getStringArrayListExtra("tempFiles");
                // Drops the trailing add entry so the new photos are inserted before it and it can
                // be re-appended last.
                pathLists.remove(pathLists.size() - 1);
                for (int i = 0; i < tempFiles.size(); i++) {
                    // Each picked file is copied to a new .jpg in the report directory, named from
                    // empId, the formatted date and a 1-based index, and the copy is compressed in
                    // place. The list then points at the copy, not at the picker's temp file.
                    String imgName = FileManager.getFileManager().createSaleReportDir() + sp.getString("empId", "") + "_" + Utils.formatDate() + "_" + (i + 1) + ".jpg";
                    File srcFile = new File(tempFiles.get(i));
                    File file = new File(imgName);
                    Utils.copyfile(srcFile, file, true);
                    Utils.compreeFileAndBitmap(imgName);
                    map = new HashMap<String, String>();
                    map.put("type", "local");
                    map.put("url", imgName);
                    pathLists.add(map);
                }
                if (pathLists.size() < 10000) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result can still bring back one photo path, which is added as a
                // single local entry.
                picPath = data.getStringExtra("photo_path");
                pathLists.remove(pathLists.size() - 1);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "local");
                map.put("url", picPath);
                pathLists.add(map);
                if (pathLists.size() < 10000) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }
        }

    }
    /**
     * 判断调用图片上传还是保存数据
     */
    private void requestImage(){

        imageHp.clear();
        int hpzise = pathLists.size();
        int count = 0;
        ArrayList<String>listname=new ArrayList<String>();
        for(int j=0;j<hmList.size();j++){
            listname.add(hmList.get(j).get("url"));
        }
        if (hmList.size()>0){ //如果编辑初始化有图片则判断

            while (count < hpzise) {

                try {
                    String url=pathLists.get(count).get("url");
                    if (!"addPicture".equals(pathLists.get(count).get("type")) &&!listname.contains(url)) {
                        if (!Utils.isEmpty(url)){
                            imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(count).get("url")), pathLists.get(count).get("url"));
                        }
                    }
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                    count++;
                }
            }
        }else {
            while (count < hpzise) {

                try {
                    if (!"addPicture".equals(pathLists.get(count).get("type"))) {
                        if (!Utils.isEmpty(pathLists.get(count).get("url"))){
                            imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(count).get("url")), pathLists.get(count).get("url"));
                        }
                    }
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                    count++;
                }
            }
        }
        Log.i("devlog","图片"+imageHp.toString());

        if (imageHp!=null&&imageHp.size()>0){
            imgUpload();
        }else {
            saveImage(imageHp.size());
        }


    }

    /**
     * 查看大图
     */
    @Override
    public void imgClick(int pos) {
        if ("addPicture".equals(pathLists.get(pos).get("type"))) {
            Intent i = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
            // The picker receives pathLists.size() + 1 as "num", and "from" is set to "noLimit".
            i.putExtra("num", pathLists.size() + 1);
            i.putExtra("from", "noLimit");
            startActivityForResult(i, SELECTPHOTO_REQUESTCODE);
        } else {
            Intent i = new Intent(getApplicationContext(), ShowImageActivity.class);
            i.putExtra("picpath", pathLists.get(pos).get("url"));
            i.putExtra("type", pathLists.get(pos).get("type"));
            i.putExtra("position", pos);
            i.putExtra("pathLists", pathLists);
            startActivity(i);
        }
    }

    /**
     * 删除点击
     */
    @Override
    public void deleteImgClick(int pos) {
        this.pos = pos;
        // 自定义对话框
        PromptDialog.Builder customBuilder = new PromptDialog.Builder(FeedbackActivity.this);
        customBuilder.setMessage(R.string.delete_image);
        customBuilder.setTitle(R.string.prompt);
        customBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads the field rather than the parameter, so the index stored when the dialog
                // opened is used.
                pathLists.remove(FeedbackActivity.this.pos);
                if (FeedbackActivity.this.pos == 9999) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }
        });
        customBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.create().show();
    }
}
