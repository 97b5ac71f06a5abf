/*
 * Lets the user pick employees from a locally cached list, falling back to a server sync when the
 * cache is empty, and returns the picks to the caller. onCreate seeds selectEmps from the
 * RESULT_DATA extra. getData then reads the database on a worker thread and posts to handler,
 * which either builds the list adapter and letter index or calls synEmp; the server reply in
 * onSuccess builds them the same way. selectHp (id to checked flag), selectEmps and hashMap are
 * shared by the list adapter callbacks, the thumbnail grid and notifySelectAreaDataSetChanged,
 * which needs the list adapter to exist already.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.EmpImageGridAdapter;
import com.valtario.common.adapter.EmpsListAdapter;
import com.valtario.common.bean.Emp;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.SideBar;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpsListActivity extends BaseActivity implements View.OnClickListener,ApiAsyncTask.ApiRequestListener,EmpsListAdapter.OnSelectClick,EmpImageGridAdapter.IOnItemClick {


    /**
     * Full employee list, written by the worker thread in getData or by onSuccess, and read by
     * filterData and letterFind.
     */
    private ArrayList<Emp> emps;
    /**
     * Chosen employees in pick order; the thumbnail grid adapter is built over this list, and the
     * confirm button sends it back.
     */
    private ArrayList<Emp> selectEmps = new ArrayList<Emp>();
    private SideBar indexBar;
    private EmpsListAdapter adapter;
    private ListView listview;
    /**
     * Distinct first letters of the full spellings, in order of first appearance, fed to the side
     * bar.
     */
    private ArrayList<String> list = null;
    /**
     * Employee id to Emp, built in letterFind so that checkbox and thumbnail callbacks, which only
     * receive an id, can find the object to add or remove.
     */
    private HashMap<String,Emp> hashMap;
    //已选择却香后为true 反之为fales
    private HashMap<String,Boolean> selectHp = new HashMap<String,Boolean>();
    private GridView gridView;
    private EmpImageGridAdapter imageGridAdapter;
    /**
     * Intent extra key used both for the preselected employees read in onCreate and for the result
     * sent back on confirm.
     */
    public static final String RESULT_DATA="RESULT_DATA";
    private HorizontalScrollView scrollViewSelected;
    /**
     * Set only by the manual sync button, so the success toast appears for a user-started sync but
     * not for the automatic one when the database is empty.
     */
    private boolean isflag=false;
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_sidebar);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.emp));
        // Preselected employees passed by the caller; a missing extra leaves an empty list, so
        // later size checks never see null.
        selectEmps = (ArrayList<Emp>) this.getIntent().getSerializableExtra(RESULT_DATA);
        if(selectEmps==null) selectEmps = new ArrayList<Emp>();
        ImageView synBtn=(ImageView)findViewById(androidx.fragment.R.id.right);
        synBtn.setImageResource(R.drawable.syn_btn_sel);
        synBtn.setVisibility(View.VISIBLE);
        synBtn.setOnClickListener(this);
        listview=(ListView)findViewById(R.id.listview);
        indexBar=(SideBar)findViewById(R.id.sideBar);
        gridView = (GridView) findViewById(R.id.gridView);
        // Built after selectEmps is replaced from the intent, so the grid starts on the caller's
        // list.
        imageGridAdapter = new EmpImageGridAdapter(EmpsListActivity.this,selectEmps,EmpsListActivity.this);
        gridView.setAdapter(imageGridAdapter);
        findViewById(R.id.sure_btn).setOnClickListener(this);
        scrollViewSelected = (HorizontalScrollView) findViewById(R.id.select_sv);
        progressUtils = new ProgressUtils(this);
        // The spinner stays up until handler case 1, onSuccess or onError cancels it.
        progressUtils.show();
        getData();
        ClearEditText filter_cet = (ClearEditText) findViewById(R.id.filter_edit);
        filter_cet.setHint(getString(R.string.staff_name));
        filter_cet.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filters on every keystroke; filterData does nothing until emps and the adapter
                // exist.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    /**
     * Message 1 means local rows were read, and the handler then builds the letter index. Message 0 means there
     * is no table or no rows, and the handler then syncs from the server.
     */
    private void getData(){
        // The database read runs off the main thread, and results go back through handler, which
        // was created on the thread that built the activity.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                if (DatabaseManager.getInstance().tableIsExist("contacts_emp_tab")) {
                    emps = DatabaseManager.getInstance().getAllEmpByLoginEmp();
                    if (null != emps && emps.size() > 0) {
                        message.what = 1;
                        handler.sendMessage(message);
                    }else{
                        message.what=0;
                        handler.sendMessage(message);
                    }
                }else{
                    message.what=0;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    private void letterFind(){
        // Rebuilds the lookups from scratch and resets every employee to unchecked, then re-marks
        // the preselected ones, so selections from the intent survive a reload.
        hashMap = new HashMap<String, Emp>();
        list = new ArrayList<String>();
        for (Emp emp : emps) {
            hashMap.put(emp.getId(), emp);
            selectHp.put(emp.getId(), false);
            if (TextUtils.isEmpty(emp.getFullSpell()))
                continue;
            // Example: full spellings ZHANG, ZHAO and LI give Z then L, if CheckType.isLetter
            // accepts them; any first character it rejects is grouped under #. The duplicate test
            // is case-sensitive, so z and Z would be separate entries.
            String firstChar = emp.getFullSpell().substring(0, 1);
            boolean isLetter = CheckType.isLetter(firstChar);
            boolean isRepeat = false;
            if (!isLetter) {
                firstChar = "#";
            }
            for (String firstLetter : list) {
                if (firstLetter.equals(firstChar)) {
                    isRepeat = true;
                }
            }
            // 如果重复了isRepeat就为true,如果没有重复字母就为false
            if (!isRepeat) {
                list.add(firstChar);
            }

        }
        if (selectEmps.size() > 0) {
            for (Emp emp : selectEmps) {
                selectHp.put(emp.getId(), true);
            }
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            notifySelectAreaDataSetChanged();

        }
    }
    private void filterData(String filterStr) {
        // Returns quietly if data has not loaded yet, because the adapter is only created after a
        // load.
        if (emps == null || adapter == null) return;
        ArrayList<Emp> filterDateList = new ArrayList<Emp>();
        // An empty query hands the full list itself to the adapter, not a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = emps;
        } else {
            filterDateList.clear();
            for (Emp emp : emps) {
                String name = emp.getEmpName();
                String spell = emp.getFullSpell() == null ? "" : emp.getFullSpell();
                // A plain substring test on the name and the full spelling, once as typed and once
                // upper-cased. Example: typing zh finds the spelling ZHANGSAN through ZH.
                if (name.indexOf(filterStr) != -1 || spell.indexOf(filterStr) != -1
                        || name.indexOf(filterStr.toUpperCase()) != -1 || spell.indexOf(filterStr.toUpperCase()) != -1) {
                    filterDateList.add(emp);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_btn_back) {//返回
            finish();
        } else if (id == androidx.fragment.R.id.right) {//同步
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            isflag=true;
            synEmp();
        } else if (id == R.id.sure_btn) {//确认
            // Confirming with nothing selected only shows a warning and keeps the screen open.
            if(selectEmps.size()==0){
                Utils.makeEventToast(getApplicationContext(),"请选择员工",false);
                return;
            }
            // A result (code 1, selectEmps under RESULT_DATA) is set only when the caller passed
            // type customerVisit; for other types the button does nothing more.
            if("customerVisit".equals(getIntent().getStringExtra("type"))) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_DATA, selectEmps);
                setResult(1, intent);
                finish();
            }
        }
    }
    public void synEmp(){
        // A timestamp of 0 asks for the whole user list rather than for changes since a sync.
        int lastSyncTimestamp = 0;
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/find", "?lastSyncTimestamp=" + lastSyncTimestamp);

    }
    @Override
    public void onSuccess(String action, Object object) throws JSONException,Exception {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        if ("/eidpws/system/user/find".equals(action)) {
            // The reply is a JSON object whose data field holds the employee array; a parse
            // failure leaves this method as the declared exception.
            JSONObject jsonObject = new JSONObject(object.toString());
            emps= (ArrayList<Emp>) FastJsonUtils.getBeanList(jsonObject.getString("data"), Emp.class);
            if (emps != null && emps.size() > 0) {
                // Same setup order as handler case 1: adapter first, then letterFind fills list
                // and hashMap, then the side bar is initialised from list.
                adapter = new EmpsListAdapter(this, emps,selectHp,this);
                listview.setAdapter(adapter);
                letterFind();
                indexBar.init(list);
                indexBar.setContactsListView(listview);
                indexBar.setVisibility(View.VISIBLE);
            }else{
                // An empty reply shows the info view instead of the list.
                findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            }
            if(isflag){
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sysData_success), false);
                isflag=false;
            }

        }
    }

    @Override
    public void onError(String action, int msg, String object) {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        Utils.makeEventToast(getApplicationContext(),object,true);
    }

    @Override
    public void onCBChecked(Boolean checkBoxState, String key) {
        // key is the employee id; the Emp comes from hashMap, so it is the same instance held in
        // emps.
        if(checkBoxState){//如果是选中状态
            selectHp.put(key,true);
            selectEmps.add(hashMap.get(key));
        }else{//非选中状态
            // Unchecking an id that selectHp does not know is ignored.
            if(selectHp!=null&&selectHp.containsKey(key)){
                selectHp.put(key,false);
                selectEmps.remove(hashMap.get(key));
            }
        }
        notifySelectAreaDataSetChanged();
    }

    @Override
    public void imgClick(String id) {
        // Tapping a thumbnail deselects that employee; the list checkboxes follow through
        // adapter.updateListView in the refresh below.
        selectHp.put(id,false);
        selectEmps.remove(hashMap.get(id));
        notifySelectAreaDataSetChanged();
    }

    private void notifySelectAreaDataSetChanged(){
        Log.i("selectEmps",selectEmps.size()+"");
        //如果选择列表中有值则显示 否则不显示
        if(selectEmps!=null&&selectEmps.size()>0){
            // The bottom bar is shown once something is selected; this method does not hide it
            // again when the count drops to 0.
            findViewById(R.id.bottom_rl).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.sure_btn)).setText(getString(R.string.sure)+"("+selectEmps.size()+")");
        }else{
            ((Button)findViewById(R.id.sure_btn)).setText(getString(R.string.sure)+"(0)");
        }
        adapter.updateListView(selectHp);
        imageGridAdapter.updateListView(selectEmps);


        // 计算图片显示GridView的宽度
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics()));
        ViewGroup.LayoutParams image_params = gridView.getLayoutParams();
        int w = size * (imageGridAdapter.getCount());
        image_params.width = w ;
        image_params.height = size;
        gridView.setLayoutParams(image_params);
        gridView.setNumColumns(imageGridAdapter.getCount());
        try{
            final int x = image_params.width;
            final int y = image_params.height;
            Handler handler = new Handler();
            // Posting delays the scroll until after the new layout params take effect, so the
            // scroll view can reach the new right edge and show the latest pick.
            handler.post(new Runnable() {
                public void run() {
                    scrollViewSelected.scrollTo(x,y);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so it may touch views.
            switch (msg.what) {
                // No cached employees: fetch from the server, and the spinner is cancelled in
                // onSuccess or onError.
                case 0:
                    synEmp();
                    break;
                case 1:
                    adapter = new EmpsListAdapter(EmpsListActivity.this, emps,selectHp,EmpsListActivity.this);
                    listview.setAdapter(adapter);
                    letterFind();
                    indexBar.init(list);
                    indexBar.setEmpsListView(listview);
                    indexBar.setVisibility(View.VISIBLE);
                    if(progressUtils!=null){
                        progressUtils.cancel();
                    }
                    break;
            }
        }
    };
}
