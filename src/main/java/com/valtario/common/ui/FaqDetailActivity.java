/*
 * Shows one feedback entry read-only, with its attached images. The Feedback in the feedback extra
 * supplies the id; initData disables the three fields, then sends two GET requests, attachments
 * first and detail second. onSuccess tells the replies apart by rebuilding each request path and
 * comparing it to action. It fills the text fields from the detail and pathLists from the
 * attachments. pathLists is shared with the image grid adapter, and tapping an image hands the
 * whole list to ShowImageActivity.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.BusinessCode;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.bean.Feedback;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FaqDetailActivity extends BaseActivity implements View.OnClickListener, ImageGridAdapter.IOnItemClick,ApiAsyncTask.ApiRequestListener {


	private GridView gridViewShow;
	/**
	 * One map per image, with keys type and url; the grid adapter and imgClick read this same list
	 * object.
	 */
	private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
	private ImageGridAdapter imgAdapter;
	private Feedback feedback;
	private EditText linkMail;
	private EditText content;
	private EditText linkTel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_answer);
		initView();
		initData();
	}
	private void initView(){
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.faq));
		linkMail = (EditText)findViewById(R.id.link_mail);
		content = (EditText)findViewById(R.id.content);
		linkTel = (EditText)findViewById(R.id.linkTel);
		gridViewShow = (GridView) findViewById(R.id.allPic);
		imgAdapter = new ImageGridAdapter(FaqDetailActivity.this,pathLists,FaqDetailActivity.this,false);
		gridViewShow.setAdapter(imgAdapter);
	}
	private void initData(){
		// The fields are for display only.
		linkMail.setEnabled(false);
		content.setEnabled(false);
		linkTel.setEnabled(false);
		// Must be set before the requests below, which build their paths from its id.
		feedback = (Feedback) getIntent().getSerializableExtra("feedback");
		//查看图片
		getRequestImage();
		//查看详情
		getDetail();
	}
	private void getDetail(){
		Log.i("devtag","反馈详情"+"/eidpws/system/feedback"+"/"+feedback.getId()+"/view");
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/feedback"+"/"+feedback.getId()+"/view");
	}
	private void getRequestImage(){
		Log.i("devtag","查看附件地址"+ "/eidpws/office/commonAttachment"+"/"+feedback.getId()+"/find");
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/commonAttachment"+"/"+BusinessCode.FEEDBACK+"/"+feedback.getId()+"/find");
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
		}
	}

	@Override
	public void onSuccess(String action, Object object) throws JSONException,Exception {
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		// Replies carry the request path as action, so each branch rebuilds the exact path it sent
		// in order to match its reply.
		if(("/eidpws/system/feedback"+"/"+feedback.getId()+"/view").equals(action)){
			// Fills from the server's copy rather than the intent's Feedback, with IsNullString
			// applied to each value before it is shown.
			Feedback feedback = FastJsonUtils.getSingleBean(object.toString(), Feedback.class);
			linkMail.setText(Utils.IsNullString(feedback.getLinkMail()));
			content.setText(Utils.IsNullString(feedback.getContent()));
			linkTel.setText(Utils.IsNullString(feedback.getLinkTel()));
		}
		//获取图片路径
		if(("/eidpws/office/commonAttachment"+"/"+BusinessCode.FEEDBACK+"/"+feedback.getId()+"/find").equals(action)) {
			List<CommonAttachment> commonAttachments = FastJsonUtils.getBeanList(object.toString(), CommonAttachment.class);
			if(commonAttachments.size()>0){
				// Existing thumbnails are replaced only when the reply has at least one
				// attachment.
				pathLists.clear();
				for(int i=0;i<commonAttachments.size();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					CommonAttachment attachment = commonAttachments.get(i);
					// Each image is tagged net and carries its URL; imgClick forwards both to
					// ShowImageActivity.
					map.put("type","net");
					map.put("url",attachment.getUrl());
					pathLists.add(map);
					imgAdapter.notifyDataSetChanged();
				}
			}
			// The grid is hidden when no image is listed.
			if(pathLists.size()>= 1){
				gridViewShow.setVisibility(View.VISIBLE);
			}else{
				gridViewShow.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onError(String action, int msg, String object) {
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		// Error code 1085 gets a dialog; other errors get a short toast.
		if(msg==1085){
			DialogFactory.newDailogObject(this,object).show();
		}else{
			Utils.makeEventToast(getApplicationContext(), object, false);
		}
	}
	@Override
	public void imgClick(int i) {
		Intent intent=new Intent(getApplicationContext(),ShowImageActivity.class);
		// The tapped image's URL and type, its index and the full list are passed, so the viewer
		// can page through all images.
		intent.putExtra("picpath",pathLists.get(i).get("url"));
		intent.putExtra("type",pathLists.get(i).get("type"));
		intent.putExtra("position",i);
		intent.putExtra("pathLists",pathLists);
		startActivity(intent);
	}

	@Override
	public void deleteImgClick(int i) {

	}
}
