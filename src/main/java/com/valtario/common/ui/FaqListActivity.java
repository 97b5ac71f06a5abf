/*
 * Lists feedback entries page by page, 20 rows per request, with a title keyword search and a
 * button to add new feedback. Every load goes through getItem, which reads the page field and the
 * search box. onRefresh, the search button, the keyboard search action, clearing the box and a
 * successful return from FeedbackActivity all reset page to 1 first, while onLoadMore increments
 * it. onSuccess and onError use the same page value to choose between the refresh header and the
 * load-more footer, and to replace or append groupList.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.FeedbackListViewAdapter;
import com.valtario.common.bean.Feedback;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FaqListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,ApiAsyncTask.ApiRequestListener {
	/**
	 * Page being requested, starting at 1; getItem sends it to the server as is.
	 */
	private int page=1;
	private XListView listview;
	private EditText filter_cet;
	/**
	 * Rows shown in the list; the adapter is built over this list, so it is changed in place and
	 * then notified.
	 */
	private List<Feedback> groupList = new ArrayList<Feedback>();
	private FeedbackListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlistview);
		findViewById(R.id.search_rl).setVisibility(View.GONE);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.faq));
		ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.iv_add_btn_sel);
		right.setOnClickListener(this);
		filter_cet = (EditText) findViewById(R.id.filter_cet);
		filter_cet.setHint("标题");
		findViewById(R.id.search_btn).setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		// 设置是否可以上拉加载更多
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		progressUtils = new ProgressUtils(this);
		getItem();
		setLisener();
	}

	private void setLisener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
				Intent intent=new Intent(getApplicationContext(),FaqDetailActivity.class);
				// position indexes groupList directly, so the list and the adapter must hold the
				// same rows.
				intent.putExtra("feedback", (Serializable)groupList.get(position));
				startActivity(intent);
			}
		});
		//监听搜索输入框为空
		filter_cet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box reloads the first unfiltered page.
				if (Utils.isEmpty(s.toString())) {
					page = 1;
					getItem();
				}

			}
		});
		//软键盘 搜索
		filter_cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

					// 延时执行查询
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							page = 1;
							getItem();
						}
					}, 1000);
					// Returning true consumes the editor action.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onRefresh() {
		page=1;
		getItem();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; onError steps it back if the request fails.
		page++;
		getItem();
	}
	private void getItem(){
		if(progressUtils==null){
			progressUtils=new ProgressUtils(this);
		}
		progressUtils.show();
		// The keyword is trimmed and URL-encoded. Example: page 3 with an empty box requests
		// ?rows=20&page=3&keyword= on the findAll path.
		MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/feedback/findAll", "?rows="+20+"&page="+page+"&keyword="+Uri.encode(filter_cet.getText().toString().trim()));
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.nav_btn_back) {//返回
			finish();
		} else if (id == androidx.fragment.R.id.right) {
			// Request code 101 is what onActivityResult matches.
			startActivityForResult(new Intent(getApplicationContext(),FeedbackActivity.class),101);
		} else if (id == R.id.search_btn) {
			page=1;
			getItem();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the add screen reloads the first page.
		if(requestCode==101&&resultCode==1){
			page=1;
			getItem();
		}
	}

	@Override
	public void onSuccess(String action, Object object) throws JSONException,Exception {
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		if("/eidpws/system/feedback/findAll".equals(action)){
			List<Feedback> lstGroup=FastJsonUtils.getBeanList(object.toString(),Feedback.class);
			// The load-more footer spins on pages after the first; the refresh header on the
			// first.
			if(page>1){
				listview.stopLoadMore();
			}else{
				listview.stopRefresh();
			}
			// A first page with rows replaces the list and gets a fresh adapter. Fewer than 20
			// rows hides the footer.
			if (page==1&&lstGroup.size() > 0) {
				groupList.clear();
				groupList.addAll(lstGroup);
				findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
				listViewAdapter=new FeedbackListViewAdapter(this,groupList);
				listview.setAdapter(listViewAdapter);
				listViewAdapter.notifyDataSetChanged();
				// Example: a first page of 12 rows hides the footer, while a full 20 rows leaves
				// it visible for load-more.
				boolean isHide=groupList.size() < 20;
				findViewById(R.id.xlistview_footer_content).setVisibility(isHide ? View.GONE : View.VISIBLE);
			} else if (page>1&&lstGroup.size() > 0) {
				// Later pages append to the existing rows and reuse the current adapter.
				groupList.addAll(lstGroup);
				listViewAdapter.notifyDataSetChanged();
			}else if(page>1){
				// An empty later page only shows the no-more-data toast.
				Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
			}else{
				// An empty first page clears the list and shows the info view.
				groupList.clear();
				if(listViewAdapter!=null){
					listViewAdapter.notifyDataSetChanged();
				}
				findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onError(String action, int msg, String object) {
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		// A failed load-more must still stop the footer spinner, and its page is retried next
		// time; a failed first page stops the refresh header.
		if(page>1){
			listview.stopLoadMore();
			page--;
		}else{
			listview.stopRefresh();
		}
		// Code 1085 is shown as a dialog, other errors as a toast.
		if(msg==1085){
			DialogFactory.newDailogObject(this,object).show();
		}else{
			Utils.makeEventToast(getApplicationContext(), object, false);
		}
	}
}
