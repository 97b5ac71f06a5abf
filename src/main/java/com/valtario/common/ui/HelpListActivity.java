/*
 * Lists help topics for the current employee and filters them by title as the user types. onCreate
 * shows the progress dialog and requests the topics with the stored empId. onSuccess fills the
 * adapter and indexes the topics by id in hp. A row tap reads the row's hidden helpId text, looks
 * the topic up in hp and opens HelpDetailActivity with it. Filtering works on the loaded list, so
 * it does nothing until the response has arrived.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.HelpListViewAdapter;
import com.valtario.common.bean.SystemHelp;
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

import org.json.JSONException;

public class HelpListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private ListView listview;
    HelpListViewAdapter listViewAdapter;
    private ArrayList<SystemHelp> list;
    /**
     * Maps a topic id to its SystemHelp so that a tapped row can be resolved from the id text
     * shown in that row.
     */
    HashMap<String, SystemHelp> hp = new HashMap<String, SystemHelp>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_listview);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.sysHelp));

        listview = findViewById(R.id.listview);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        StringBuffer sf = new StringBuffer(2);
        // Sends the stored empId, or an empty value if none is stored, as the only query
        // parameter.
        sf.append("?empId=").append(sp.getString("empId", ""));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/help/find", sf.toString());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View showView, int position, long id) {
                TextView helpId = showView.findViewById(R.id.helpId);
                Intent intent = new Intent(getApplicationContext(), HelpDetailActivity.class);
                // If the row's text matches no key, null is passed as the "help" extra.
                intent.putExtra("help", hp.get(helpId.getText().toString()));
                startActivity(intent);

            }
        });
        ClearEditText searchEditText = findViewById(R.id.filter_edit);
        searchEditText.setHint(getString(R.string.hint_key));
        // 根据输入框输入值的改变来过滤搜索
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
        if (list != null && listViewAdapter != null) {
            ArrayList<SystemHelp> filterList = new ArrayList<SystemHelp>();

            if (TextUtils.isEmpty(filterStr)) {
                // Shares the loaded list itself instead of a copy, so the adapter goes back to the
                // original entries.
                filterList = list;
            } else {
                filterList.clear();
                for (SystemHelp info : list) {
                    String title = info.getTitle();

                    if ((title.indexOf(filterStr)) != -1|| title.indexOf(filterStr.toUpperCase()) != -1 ) {
                        filterList.add(info);
                    }
                }
            }
            listViewAdapter.updateListView(filterList);
        }
    }

    @Override
    public void onBackPressed() {
            finish();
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
    public void onSuccess(String successMsg, Object resultObj) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        list = (ArrayList<SystemHelp>) FastJsonUtils.getBeanList(resultObj.toString(), SystemHelp.class);
        if (list.size() > 0) {
            listViewAdapter = new HelpListViewAdapter(this, list);
            listview.setAdapter(listViewAdapter);
            for (SystemHelp help : list) {
                // Topics with the same id overwrite each other, and the last one in the list wins.
                hp.put(help.getId(), help);
            }
        } else if (list.size() <= 0) {

            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String successMsg, int errorCode, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }
}
