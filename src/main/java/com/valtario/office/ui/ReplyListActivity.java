/*
 * Shows the people a notice was sent to, each with a name, read time and reply, and lets the user
 * narrow that list by typing in a search box. onCreate fetches the targets for the "noticeId"
 * intent extra behind a progress dialog. onSuccess stores the parsed list, builds the inner
 * ReplyListViewAdapter on it and indexes each entry by id in hp. Every keystroke then runs
 * filterData, which hands the adapter either the full list or a matching subset without changing
 * the stored list.
 */
package com.valtario.office.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.NoticeTarget;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 通知回执列表
 */
public class ReplyListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
   private ListView listview;
    /**
     * Full result from the server, which every filter pass reads from; null until onSuccess runs.
     */
    private ArrayList<NoticeTarget> list;
    ReplyListViewAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView textView  = (TextView)findViewById(R.id.title);
        textView.setText(getString(R.string.reply_list));
        listview = (ListView) findViewById(R.id.listview);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        String noticeId = getIntent().getStringExtra("noticeId");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/notice/", noticeId+"/find");
        ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint(getString(R.string.hint_key));
        // Filtering runs on each text change, so every intermediate value of the box is applied to
        // the list.
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Typing before the response arrives, or after an empty response where no adapter is
        // built, does nothing.
        if(list == null || listViewAdapter == null){
            return;
        }
        ArrayList<NoticeTarget> filterDateList = new ArrayList<NoticeTarget>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter points the adapter back at the stored list object itself, not a
            // copy.
            filterDateList = list;
        } else {
            filterDateList.clear();
            for (NoticeTarget sortModel : list) {
                // Each entry is matched on its name and reply joined together, with a missing
                // reply counting as empty; the entry matches if that text contains the filter as
                // typed or in upper case, so "ab" matches text holding "ab" or "AB".
                String name = sortModel.getEmpName()+(sortModel.getReply() == null ? "" : sortModel.getReply());
                if (name.indexOf(filterStr) != -1 || name.indexOf(filterStr.toUpperCase()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }
        listViewAdapter.updateListView(filterDateList);

    }
    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_btn_back) {
            finish();

        }
    }

    @Override
    public void onSuccess(String method, Object result) throws JSONException,Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        // The method tag is not checked here, so any successful response on this screen is parsed
        // as a list of targets.
        list = (ArrayList) FastJsonUtils.getBeanList(result.toString(), NoticeTarget.class);

        if (list.size() > 0) {
            listViewAdapter = new ReplyListViewAdapter(this, list);
            listview.setAdapter(listViewAdapter);
            for(NoticeTarget notice : list){
                // hp maps each target's id to its entry; a repeated id keeps the later entry.
                hp.put(notice.getId(), notice);
            }
        } else if(list.size() <= 0){
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }
    }
    HashMap<String,NoticeTarget> hp = new HashMap<String,NoticeTarget>();

    @Override
    public void onError(String method, int statusCode, String error) {
        if (progressUtils != null)
            progressUtils.cancel();
        // Status 1085 has its message shown in a dialog instead of a toast.
        if (statusCode == 1085){
            DialogFactory.newDailogObject(this,error).show();
            return;
        }
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    /**
     * Row adapter whose backing list can be swapped by updateListView; it reads rows by position
     * only, so getItem and getItemId carry no data.
     */
    class ReplyListViewAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private List<NoticeTarget> listItems;

        public ReplyListViewAdapter(Context context, List<NoticeTarget> list) {
            listContainer = LayoutInflater.from(context);
            listItems = list;
        }

        /**
         * Replaces the list reference rather than copying it, then redraws; the caller's list is
         * used as is.
         */
        public void updateListView(List<NoticeTarget> list){
            this.listItems = list;
            this.notifyDataSetChanged();
        }
        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        // ViewHolder
        class ListItemView {
            TextView titleTextView;
            TextView idTV;
            TextView readTime;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            // Holder pattern: each row is inflated once and its three text views are cached in the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.notice_item, null);
                listItemView.titleTextView = (TextView) convertView.findViewById(R.id.faqtitle);
                listItemView.idTV = (TextView) convertView.findViewById(R.id.time);
                listItemView.readTime = (TextView) convertView.findViewById(R.id.readTime);
                convertView.setTag(listItemView);

            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            listItemView.titleTextView.setText(listItems.get(position).getEmpName());
            // Visibility is set in both branches because a recycled row may still show the read
            // time or reply of the item it held before.
            if(listItems.get(position).getReadTime() !=null){
                listItemView.readTime.setText(listItems.get(position).getReadTime());
                listItemView.readTime.setVisibility(View.VISIBLE);
            }else {
                listItemView.readTime.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(listItems.get(position).getReply())){
                listItemView.idTV.setText(listItems.get(position).getReply());
                listItemView.idTV.setVisibility(View.VISIBLE);
            }else{
                listItemView.idTV.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
