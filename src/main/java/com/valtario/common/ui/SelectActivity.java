/*
 * Shows a filterable list of id/name maps and returns the user's choice to the caller. Typing in
 * the filter box rebuilds the shown list from the full list, and clicks index into that shown
 * list. In multi-select mode a click only toggles an entry in selectHp, the same map handed to the
 * adapter. The save button builds the result from the full list, so selections hidden by the
 * filter still count.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtario.common.adapter.SelectAdapter;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通用选择列表：extra "list" 为 id/name 的 HashMap 列表，单选返回所选行的 "id" 和 "name"；
 * "multiSelect" 为 true 时可选多行，保存后返回逗号分隔的 "id"、"name" 及已选的 "selectHp"（id 对 name），
 * "selectHp" 也可由调用方传入以恢复上次的选择。
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full list from the caller, never null after onCreate.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Rows currently displayed. It starts as the same object as list and is replaced on each
     * filter change.
     */
    private ArrayList<HashMap<String, String>> shown;
    /**
     * Selected rows keyed by id and holding the name, so a repeated id can hold only one entry.
     */
    private HashMap<String, String> selectHp;
    private SelectAdapter adapter;
    private boolean multiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("landscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.select_list);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        list = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<HashMap<String, String>>();
        }
        shown = list;
        multiSelect = getIntent().getBooleanExtra("multiSelect", false);
        selectHp = (HashMap<String, String>) getIntent().getSerializableExtra("selectHp");
        if (selectHp == null) {
            selectHp = new HashMap<String, String>();
        }
        if (multiSelect) {
            ImageView right = (ImageView) findViewById(R.id.right);
            right.setImageResource(R.drawable.save_btn_sel);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
        }
        adapter = new SelectAdapter(this, shown, selectHp);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position refers to the filtered rows, so shown must match what the adapter was
                // last given.
                HashMap<String, String> item = shown.get(position);
                if (multiSelect) {
                    if (selectHp.containsKey(item.get("id"))) {
                        selectHp.remove(item.get("id"));
                    } else {
                        selectHp.put(item.get("id"), item.get("name"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Single-select returns at once with the clicked row's id and name.
                    Intent intent = new Intent();
                    intent.putExtra("id", item.get("id"));
                    intent.putExtra("name", item.get("name"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        ((ClearEditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or blank filter matches every row with a name, since contains("") is
                // true. Rows whose name is null never show once the text changes.
                shown = new ArrayList<HashMap<String, String>>();
                for (HashMap<String, String> item : list) {
                    if (item.get("name") != null && item.get("name").contains(s.toString().trim())) {
                        shown.add(item);
                    }
                }
                adapter.updateListView(shown);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                // Back finishes without setting a result, so the caller gets RESULT_CANCELED.
                finish();
                break;
            case R.id.right:
                // 按列表顺序拼接已选的 id 和 name
                StringBuilder ids = new StringBuilder();
                StringBuilder names = new StringBuilder();
                // Walking list rather than selectHp keeps the caller's order. With rows of ids 1,
                // 2 and 3, toggling 3 and then 1 on gives id "1,3". Ids in selectHp that are not
                // in list appear only in the returned selectHp.
                for (HashMap<String, String> item : list) {
                    if (selectHp.containsKey(item.get("id"))) {
                        ids.append(ids.length() > 0 ? "," : "").append(item.get("id"));
                        names.append(names.length() > 0 ? "," : "").append(item.get("name"));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("id", ids.toString());
                intent.putExtra("name", names.toString());
                // The map itself is returned so the caller can pass it back as selectHp next time.
                intent.putExtra("selectHp", selectHp);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
