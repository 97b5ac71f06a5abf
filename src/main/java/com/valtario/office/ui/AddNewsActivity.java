/*
 * Lets a user compose and publish a notice with a title, content, type, authorization scope, three
 * flags and up to three attachments. initView wires the views and builds id/name lists for the
 * type and authorization pickers. onClick launches picker activities, and onActivityResult stores
 * what they return in fields (typeId, authTypeId, orgs, emps, groupList). Saving calls submit,
 * which validates the input, builds a Notice from those fields, queues local attachment paths for
 * ImageUploadService and then posts the notice as JSON. onSuccess or onError closes the progress
 * dialog, and a true status opens the notice list. The authorization type has to be set before the
 * target picker, because authTypeId decides which picker opens.
 */
package com.valtario.office.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.AccessoryListAdapter;
import com.valtario.common.adapter.EmpGridViewAdapter;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.Notice;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListCheckBoxActivity;
import com.valtario.common.ui.OrgListCheckBoxActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.GetPathFromUri4kitkat;
import com.valtario.common.util.IListItemClick;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：发布公告
 */
public class AddNewsActivity extends BaseActivity implements View.OnClickListener,ApiAsyncTask.ApiRequestListener, IListItemClick {
    private EditText titleET, contentET, typeET, authorizedTypeET, selectAuthET;
    private CheckBox markedChb, topChb, mustReplyCB;
    /**
     * typeId stays null until a notice type is picked and is posted that way; authTypeId starts as
     * the first entry of the authTypeId array.
     */
    private String typeId, authTypeId;
    /**
     * The request codes route picker results in onActivityResult, so each of them must stay
     * distinct.
     */
    static final int AUTHRORIZED_TYPE = 101;
    static final int NOTICE_TYPE = 100;
    /**
     * Maps file name to local path. It is rebuilt on every submit, so attachments sharing a file
     * name collapse into a single upload entry.
     */
    private HashMap<String, String> imageHp = new HashMap<String, String>(); // 附件数据
    private TextView selectAuthTXT;
    static final int SELECT_ORG = 102;
    static final int SELECT_EMP = 103;
    /**
     * Each entry is a map with "id" and "name" keys, the shape handed to SelectActivity, and
     * onActivityResult reads the same two keys back from its result.
     */
    private List<HashMap<String, String>> typeList, authorizedList;
    private String selectedEmpName, selectedOrgName;
    /**
     * orgs starts null while emps starts empty. As a result, submit always sets the send target
     * (an empty string when no employee was chosen) but sets the org data only once an org
     * selection has returned.
     */
    private ArrayList<Emp> orgs, emps = new ArrayList<>();
    private String selectedEmp, selectedOrg;
    /**
     * A single adapter field is shared by the org and employee grids, so it belongs to whichever
     * picker returned last.
     */
    private EmpGridViewAdapter adapter;
    private GridView gridView;
    private SubListView listview;
    private AccessoryListAdapter mAdapter;
    /**
     * Attachments chosen so far, in the order they were added; indexes 0, 1 and 2 become attach1,
     * attach2 and attach3 in submit.
     */
    private List<CommonAttachment> groupList = null;
    static final int FILE_SELECT_CODE = 300;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_news_activity);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("发布公告");
        ImageView add = (ImageView) findViewById(R.id.right);
        add.setVisibility(View.VISIBLE);
        add.setImageResource(R.drawable.save_btn_sel);
        add.setOnClickListener(this);
        findViewById(R.id.accessories_list_et).setOnClickListener(this);

        contentET = (EditText) findViewById(R.id.content_et);
        titleET = (EditText) findViewById(R.id.title_et);
        markedChb = (CheckBox) findViewById(R.id.marked_chb);
        topChb = (CheckBox) findViewById(R.id.top_chb);
        mustReplyCB = (CheckBox) findViewById(R.id.mustReply);
        typeET = (EditText) findViewById(R.id.notice_type_et);
        authorizedTypeET = (EditText) findViewById(R.id.authorized_type_et);
        selectAuthET = (EditText) findViewById(R.id.select_auth_et);
        selectAuthTXT = (TextView) findViewById(R.id.select_auth_tv);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        authorizedTypeET.setOnClickListener(this);
        typeET.setOnClickListener(this);
        selectAuthET.setOnClickListener(this);

        // The name and id arrays are read in parallel by index, so authType needs at least as many
        // entries as authTypeId.
        String[] authorizeds = getResources().getStringArray(R.array.authType);
        String[] authorizedIds = getResources().getStringArray(R.array.authTypeId);
        authorizedList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = authorizedIds.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", authorizedIds[i]);
            map.put("name", authorizeds[i]);
            authorizedList.add(map);
        }

        // The first array entry is the default. The target-selection row is shown or hidden only
        // when the picker later returns a type.
        authTypeId = authorizedIds[0];
        authorizedTypeET.setText(authorizeds[0]);
        gridView = (GridView) findViewById(R.id.gv_empIds);

        groupList = new ArrayList<>();
        listview = (SubListView) findViewById(R.id.listview);
        // The activity is passed as the IListItemClick callback, so row removals come back through
        // onClick(int).
        mAdapter = new AccessoryListAdapter(this,this,groupList);
        listview.setAdapter(mAdapter);
        setLitener();


        // 公告类型
        String[] noticeTypes = getResources().getStringArray(R.array.NOTICE_TYPE);
        // Parallel arrays again: NOTICE_TYPE needs at least as many entries as NOTICE_TYPE_ID.
        String[] noticeTypesIds = getResources().getStringArray(R.array.NOTICE_TYPE_ID);
        typeList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = noticeTypesIds.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", noticeTypesIds[i]);
            map.put("name", noticeTypes[i]);
            typeList.add(map);
        }
    }

    private void setLitener() {
        // 打开附件监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The file path is taken from the row's Accessory text view; when it is empty, a
                // toast is shown instead of trying to open anything.
                TextView txt = (TextView) v.findViewById(R.id.Accessory);
                if (TextUtils.isEmpty(txt.getText())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.found_not_image_path), false);
                    return;
                }

                Utils.openFile(txt.getText().toString(),getApplicationContext());
            }
        });

        // Marking and must-reply exclude each other, since checking either box unchecks the other.
        // At most one of them can therefore be "Y" in submit.
        markedChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mustReplyCB.setChecked(false);
            }
        });
        mustReplyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    markedChb.setChecked(false);
            }
        });

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                // Any exception from submit is printed, the progress dialog is closed and the user
                // sees a message.
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressUtils != null) {
                        progressUtils.cancel();
                    }
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.sys_exception), false);
                }
                break;
            case R.id.authorized_type_et:
                Intent type = new Intent(getApplicationContext(), SelectActivity.class);
                type.putExtra("list", (Serializable) (authorizedList));
                startActivityForResult(type, AUTHRORIZED_TYPE);
                break;
            // Only authorization ids "20" and "30" open a picker, organizations and employees
            // respectively; for any other id the tap does nothing.
            case R.id.select_auth_et:
                Intent intent = new Intent();
                if (authTypeId.equals("20")) {
                    intent.setClass(getApplicationContext(), OrgListCheckBoxActivity.class);
                    startActivityForResult(intent, SELECT_ORG);
                } else if (authTypeId.equals("30")) {
                    intent.setClass(getApplicationContext(), EmpListCheckBoxActivity.class);
                    startActivityForResult(intent, SELECT_EMP);
                }
                break;
            case R.id.notice_type_et:
                Intent intent1 = new Intent(getApplicationContext(), SelectActivity.class);
                intent1.putExtra("list", (Serializable) (typeList));
                startActivityForResult(intent1, NOTICE_TYPE);
                break;
            case R.id.accessories_list_et:
                // Caps the list at three attachments, matching the three attach slots that submit
                // fills.
                if (groupList.size()>=3){
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.no_morethan),false);
                }else {
                    showFileChooser();
                }

                break;
        }
    }


    private void submit() throws Exception {

        // 判断标题
        if (Utils.isEmpty(titleET.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.title_no_null), false);
            return;
        }
        // 判断内容
        if (Utils.isEmpty(contentET.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.notice_content_no_null), false);
            return;
        }

        // The flags are sent as "Y"/"N" strings rather than booleans.
        String marked = markedChb.isChecked() ? "Y" : "N";
        String top = topChb.isChecked() ? "Y" : "N";
        String mustreplay = mustReplyCB.isChecked() ? "Y" : "N";

        Notice notice = new Notice();
        notice.setTitle(titleET.getText().toString());
        notice.setContent(contentET.getText().toString());
        notice.setAuthTypeId(authTypeId);
        notice.setAuthTypeName(authorizedTypeET.getText().toString());
        notice.setTypeId(typeId);
        notice.setTypeName(typeET.getText().toString());
        notice.setNeedMark(marked);
        notice.setIsTop(top);
        notice.setMustReply(mustreplay);


        // Ids and names are joined with commas and the trailing comma is cut off. For example, ids
        // A and B give "A,B," and then "A,B"; an empty list leaves both strings as "".
        if (emps != null) {
            selectedEmp = "";
            selectedEmpName = "";
            for (Emp emp : emps) {
                selectedEmp += emp.getId() + ",";
                selectedEmpName += emp.getEmpName() + ",";
            }
            if (selectedEmp != null && !selectedEmp.equals("")) {
                selectedEmp = selectedEmp.substring(0, selectedEmp.length() - 1);
            }
            if (selectedEmpName != null && !selectedEmpName.equals("")) {
                selectedEmpName = selectedEmpName.substring(0, selectedEmpName.length() - 1);
            }
            notice.setSendTarget(selectedEmp);
            notice.setSendTargetName(selectedEmpName);
            Log.i("selectedEmp", selectedEmp + "");
            Log.i("selectedEmpName", selectedEmpName + "");
        }
        if (orgs != null) {
            selectedOrg = "";
            selectedOrgName = "";
            for (Emp org : orgs) {
                selectedOrg += org.getId() + ",";
                selectedOrgName += org.getEmpName() + ",";
            }
            if (selectedOrg != null && !selectedOrg.equals("")) {
                selectedOrg = selectedOrg.substring(0, selectedOrg.length() - 1);
            }
            if (selectedOrgName != null && !selectedOrgName.equals("")) {
                selectedOrgName = selectedOrgName.substring(0, selectedOrgName.length() - 1);
            }
            notice.setOrgData(selectedOrg);
            notice.setOrgDataName(selectedOrgName);
            Log.i("selectedOrg", selectedOrg + "");
            Log.i("selectedOrgName", selectedOrgName + "");
        }
        // 附件
        imageHp.clear();
        // Every attachment goes into imageHp, but only indexes 0 to 2 get an attach slot; the
        // click cap keeps the list within that range.
        for (int i = 0 ,len = groupList.size();i<len;i++){
            imageHp.put(groupList.get(i).getFileName() , groupList.get(i).getUrl());
            if (i == 0){
                // The server path is "/upload/" followed by the decrypted tenantId from sp and the
                // suffix FileManager derives from the local path. An exception from decrypt is
                // caught in onClick.
                notice.setAttach1("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getFillSuffix(groupList.get(i).getUrl()));
            }else if (i ==1){
                notice.setAttach2("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getFillSuffix(groupList.get(i).getUrl()));
            }else if (i ==2){
                notice.setAttach3("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getFillSuffix(groupList.get(i).getUrl()));
            }
        }

        // The dialog stays open until onSuccess or onError closes it, or until onClick's catch
        // block does.
        progressUtils = new ProgressUtils(this, getString(R.string.submiting));
        progressUtils.show();

        // Attachments are queued for upload before the notice is posted, and the post does not
        // wait for the upload service.
        if (imageHp != null && imageHp.size() > 0) {
            imgUpload();
        }

        MarketAPI.postRequest(getApplicationContext(), this,
                JSON.toJSONString(notice), "/eidpws/office/notice/create");
    }

    private void imgUpload() {
        // Each local path is stored as a row in the image table, keyed by its file name, and
        // ImageUploadService is started once after all rows are inserted.
        Set<Map.Entry<String, String>> entrySet = imageHp.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String url = entry.getValue().toString();
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", FileManager.getFileManager().getFileName(url));
            contentValues.put("image_path", url);
            DatabaseManager.getInstance().insertImageTable(contentValues);
        }
        startService(new Intent(getApplicationContext(), ImageUploadService.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, and the previous selection stays. This includes a
        // picker that returns none when cancelled.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case FILE_SELECT_CODE:
                // Only the file picker checks resultCode; the other cases accept any result that
                // carries data.
                if (resultCode == RESULT_OK) {

                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    // path can be null when the Uri cannot be resolved. It is swapped for "" so
                    // that File construction does not throw, and is then rejected with a toast
                    // together with missing files and directories.
                    String path = GetPathFromUri4kitkat.getPath(getApplicationContext(), uri);

                    File file = new File(path == null ? "" : path);
                    if (Utils.isEmpty(path) || !file.exists() || file.isDirectory()) {
                        Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.pic_error), false);
                        return;
                    }

                    CommonAttachment commonAttachment = new CommonAttachment();
                    commonAttachment.setUrl(path);
                    commonAttachment.setFileName(FileManager.getFileManager().getFileName(path));
                    commonAttachment.setRemark("");

                    groupList.add(commonAttachment);
                    // The adapter is refreshed with the same list object, so the view and
                    // groupList stay in step.
                    mAdapter.refresh(groupList);
                }
                break;
            case NOTICE_TYPE:// 消息类型
                Bundle notice = data.getExtras();
                // Reads the same "id" and "name" keys that initView put into the list.
                typeId = notice.getString("id");
                typeET.setText(notice.getString("name"));
                break;
            case AUTHRORIZED_TYPE:// 授权类型
                Bundle auth = data.getExtras();
                authTypeId = auth.getString("id");
                authorizedTypeET.setText(auth.getString("name"));
                //如果选择的对象为部门或员工
                if (authTypeId.equals("20")) {
                    findViewById(R.id.select_auth_rl).setVisibility(View.VISIBLE);
                    selectAuthTXT.setText(getString(R.string.auth_org));
                } else if (authTypeId.equals("30")) {
                    findViewById(R.id.select_auth_rl).setVisibility(View.VISIBLE);
                    selectAuthTXT.setText(getString(R.string.auth_emp));
                } else {
                    findViewById(R.id.select_auth_rl).setVisibility(View.GONE);
                }
                break;
            case SELECT_ORG:
                Bundle bnorg = data.getExtras();
                // Replaces any earlier org list. The grid is shown only when the list is
                // non-empty, and the count text reflects its size.
                orgs = (ArrayList<Emp>) bnorg.getSerializable("orgs");
                selectAuthET.setText(getString(R.string.selected) +"(" + orgs.size() + ")"+getString(R.string.selected_org));
                adapter = new EmpGridViewAdapter(this, orgs);
                gridView.setAdapter(adapter);
                if (orgs.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                }
                // Tapping a grid item removes that org, refreshes the grid, hides it once the list
                // is empty and updates the count text. The employee case below does the same.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        orgs.remove(position);
                        adapter.notifyDataSetChanged();
                        if (orgs.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            gridView.setVisibility(View.GONE);
                        }
                        selectAuthET.setText(getString(R.string.selected) +"(" + orgs.size() + ")"+getString(R.string.selected_org));
                    }
                });
                break;
            case SELECT_EMP:
                Bundle bnemp = data.getExtras();
                emps = (ArrayList<Emp>) bnemp.getSerializable("emps");
                // The employee count text uses the people string rather than the org label.
                selectAuthET.setText(getString(R.string.selected) +"(" + emps.size()+getString(R.string.people));
                adapter = new EmpGridViewAdapter(this, emps);
                gridView.setAdapter(adapter);
                if (emps.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                }
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        emps.remove(position);
                        adapter.notifyDataSetChanged();
                        if (emps.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            gridView.setVisibility(View.GONE);
                        }
                        selectAuthET.setText(getString(R.string.selected) +"(" + emps.size()+getString(R.string.people));
                    }
                });

                break;
            default:
                break;
        }
    }

    private void showFileChooser() {
        // Accepts any MIME type but only openable content; if no activity can handle the chooser,
        // a toast is shown instead of crashing.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Utils.makeEventToast(getApplicationContext(), "Please install a File Manager.", false);
        }
    }

    // 添加
    private void addList(List<HashMap<String, String>> empList, List<DictItem> list) {
        // Appends one map per DictItem, with its item code as "id" and its item name as "name",
        // the same shape the picker lists use.
        for (DictItem item : list) {
            HashMap<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.put("id", item.getItemCode());
            tmpMap.put("name", item.getItemName());
            empList.add(tmpMap);
        }
    }


    @Override
    public void onSuccess(String action, Object result) throws JSONException, Exception {

        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Only the create action is handled. The response must contain "msg" and a boolean
        // "status", otherwise JSONException propagates to the caller.
        if ("/eidpws/office/notice/create".equals(action)) {
            JSONObject jo = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), jo.get("msg").toString(), false);
            // When status is false the activity stays open with the entered data, so the user can
            // edit and save again.
            if (jo.getBoolean("status")) {
                startActivity(new Intent(getApplicationContext(), NoticeListActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onError(String action, int errorCode, String message) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
    }

    @Override
    public void onClick(int position) {
        groupList.remove(position);
        mAdapter.refresh(groupList);
    }
}
