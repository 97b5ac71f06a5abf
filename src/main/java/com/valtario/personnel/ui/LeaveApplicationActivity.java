/*
 * Collects a leave request through a form, uploads any newly picked local attachment files, and
 * then posts the request as JSON to the create or update endpoint. Which endpoint is used depends
 * on whether a LeaveManage came in the launching intent. Pickers for employee, department, leave
 * type, reason and approval flow are other activities, and onActivityResult copies each returned
 * name into its field and the matching id into a String field. Saving runs in two steps: save
 * builds the JSON and, if local files exist, uploads them first. onSuccess then posts the stored
 * JSON once every file has been confirmed. All network replies, including the approval-flow list
 * loaded at start, come back through onSuccess or onError, which dispatch on the request path.
 */
package com.valtario.personnel.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.AccessoryListAdapter;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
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
import com.valtario.personnel.bean.ComboModel;
import com.valtario.personnel.bean.LeaveManage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network callback for every request it starts, and as the adapter's item callback,
 * through onClick(int), for removing an attachment.
 */
public class LeaveApplicationActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, IListItemClick {
    private EditText name_et;//姓名
    private EditText org_et;//部门
    private EditText entrydate_et;//入职时间
    private EditText personnel_leaveDate_et;//请假时间
    private EditText personnel_approveLeaveDate_et;//审批请假时间
    private EditText personnel_leavetype_et;//请假时间类型
    private EditText personnel_leavereason_et;//请假理由
    private EditText remark_et;//备注
    private EditText activity_userflow_et;//审批流程
    /**
     * Each entry holds an "id" and a "name" key; this is the shape passed to SelectActivity under
     * "list", and comboModelList uses the same shape.
     */
    private ArrayList<HashMap<String, String>> typeList;//请假时间类型
    private ArrayList<HashMap<String, String>> reasonList;//请假理由
    private static final int TYPE_REQUESTCODE = 101;//类型active
    private static final int REASON_REQUESTCODE = 102;//理由active
    /**
     * Set from the "LeaveManage" intent extra; when non-null, the screen is in edit mode, which
     * changes the title, pre-fills every field and sends saves to the update path instead of
     * create.
     */
    private LeaveManage updateLeaveManage = null;//更新请假信息
    private LeaveManage mLeaveManage = null;
    /**
     * These ids start empty and are only filled by a picker result or by edit-mode pre-fill; save
     * blanks a few of them when their visible field is empty.
     */
    private String leaveTypeId = "";//请假时间类型ID
    private String leaveReasonId = "";//请假理由ID
    private String orgId = "";//部门ID
    private String empId = "";//员工ID
    private String userflow = "";//审批流程ID
    /**
     * Holds the serialized request between save and the upload reply, so that onSuccess can post
     * it once the files are confirmed.
     */
    private String jsonData = "";
    /**
     * Each CommonAttachment's url is either a server path containing "/upload/posun/img/" or a
     * local file path; the item click, save and the chooser limit all depend on that difference.
     */
    private List<CommonAttachment> groupList = null;
    private AccessoryListAdapter mAdapter;
    private SubListView listview;
    private ImageView add_attachment;// 添加新的附件

    //上传文件的返回结果
    static final int FILE_SELECT_CODE = 300;
    /**
     * Message code sent by the download thread in the item click listener and handled by handler
     * on the main thread.
     */
    private static final int LOADFILE = 1;// 下载并打开文件
    //审批流程
    private ArrayList<HashMap<String, String>> comboModelList;
    static final int USERFLOW = 400;//审批


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_leave_application);
        initView();
        // This progress dialog stays up until the approval-flow request below answers in onSuccess
        // or onError, which both cancel it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        //获取请假类型
        String[] LEAVE_APPLY_TYPE = getResources().getStringArray(R.array.LEAVE_APPLY_TYPE);
        String[] LEAVE_APPLY_TYPE_ID = getResources().getStringArray(R.array.LEAVE_APPLY_TYPE_ID);
        typeList = new ArrayList<HashMap<String, String>>();
        // Pairs the id and name arrays by index and is bounded by the id array, so the name array
        // needs at least as many entries as the id array, in the same order. LEAVE_REASON below
        // follows the same rule.
        for (int i = 0, len = LEAVE_APPLY_TYPE_ID.length; i < len; i++) {
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("id", LEAVE_APPLY_TYPE_ID[i]);
            hp.put("name", LEAVE_APPLY_TYPE[i]);
            typeList.add(hp);
        }
        //获取请假理由
        String[] LEAVE_REASON = getResources().getStringArray(R.array.LEAVE_REASON);
        String[] LEAVE_REASON_ID = getResources().getStringArray(R.array.LEAVE_REASON_ID);
        reasonList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = LEAVE_REASON_ID.length; i < len; i++) {
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("id", LEAVE_REASON_ID[i]);
            hp.put("name", LEAVE_REASON[i]);
            reasonList.add(hp);
        }

        // Loads the approval flow choices into comboModelList. Until this reply arrives,
        // comboModelList is null, and tapping the approval flow field asks for the list again.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/leaveManage/leaveApprove");

    }


    /**
     * 初始化
     */
    private void initView() {
        // Read before any view is set up, because the pre-fill block at the end of this method
        // needs it.
        updateLeaveManage = (LeaveManage) getIntent().getSerializableExtra("LeaveManage");
        //返回
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(getString(R.string.leaveapplication_activity));
        //保存按钮
        ImageView savaImg = (ImageView) findViewById(R.id.right);
        savaImg.setVisibility(View.VISIBLE);
        savaImg.setImageResource(R.drawable.save_btn_sel);
        savaImg.setOnClickListener(this);
        //姓名
        name_et = (EditText) findViewById(R.id.name_et);
        name_et.setOnClickListener(this);
        //部门
        org_et = (EditText) findViewById(R.id.org_et);
        org_et.setOnClickListener(this);
        //入职时间
        entrydate_et = (EditText) findViewById(R.id.entrydate_et);
        // The helper object is not kept, so whatever link it makes to the field has to be set up
        // while it is being built.
        new DatePickDialogUtil(this, entrydate_et);
        //请假时间
        personnel_leaveDate_et = (EditText) findViewById(R.id.personnel_leaveDate_et);
        new DatePickDialogUtil(this, personnel_leaveDate_et);
        //审批请假时间
        personnel_approveLeaveDate_et = (EditText) findViewById(R.id.personnel_approveLeaveDate_et);
        new DatePickDialogUtil(this, personnel_approveLeaveDate_et);
        //请假类型
        personnel_leavetype_et = (EditText) findViewById(R.id.personnel_leavetype_et);
        personnel_leavetype_et.setOnClickListener(this);
        //请假理由
        personnel_leavereason_et = (EditText) findViewById(R.id.personnel_leavereason_et);
        personnel_leavereason_et.setOnClickListener(this);
        //备注
        remark_et = (EditText) findViewById(R.id.remark);
        //添加附件
        add_attachment = (ImageView) findViewById(R.id.add_attachment);
        add_attachment.setOnClickListener(this);
        //图片集合
        if (groupList == null) {
            groupList = new ArrayList<CommonAttachment>();
        }
        //附件图片展示列表
        listview = (SubListView) findViewById(R.id.listview);
        mAdapter = new AccessoryListAdapter(this, this, groupList);
        listview.setAdapter(mAdapter);
        //点击附件：服务器上的先下载再打开，本地的直接打开
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The attachment's location is read from the row's Accessory TextView, not from
                // groupList, so it has to show the full url or path.
                final TextView path = (TextView) view.findViewById(R.id.Accessory);
                if (TextUtils.isEmpty(path.getText())) {
                    Utils.makeEventToast(getApplicationContext(), "文件路径错误", false);
                    return;
                }
                // Server-stored files are downloaded on a worker thread and opened later by
                // handler; any other text is treated as a local path and opened at once.
                if (path.getText().toString().contains("/upload/posun/img/")) {
                    progressUtils = new ProgressUtils(LeaveApplicationActivity.this);
                    progressUtils.show();
                    new Thread() {

                        @Override
                        public void run() {
                            // The stored value is a path relative to the API base, so the base is
                            // prefixed before download; Utils.loadFile's result goes back as
                            // msg.obj.
                            String pathPic = MarketAPI.API_BASE_URL + path.getText().toString();
                            String str = Utils.loadFile(pathPic);
                            Message msg = new Message();
                            msg.what = LOADFILE;
                            msg.obj = str;
                            handler.sendMessage(msg);

                        }
                    }.start();

                } else {
                    Utils.openFile(path.getText().toString(), getApplicationContext());
                }

            }
        });
        //审批流程
        activity_userflow_et = (EditText) findViewById(R.id.activity_userflow_et);
        activity_userflow_et.setOnClickListener(this);
        // Edit mode copies every stored value into its field and its id holder, so an unchanged
        // save sends the same ids back.
        if (updateLeaveManage != null) {//更新请假信息
            titleTv.setText(getString(R.string.update_leaveapplication_activity));
            name_et.setText(updateLeaveManage.getEmpName());
            empId = updateLeaveManage.getEmpId();
            org_et.setText(updateLeaveManage.getOrgName());
            orgId = updateLeaveManage.getOrgId();
            entrydate_et.setText(updateLeaveManage.getTakeOfficeDate());
            personnel_leaveDate_et.setText(updateLeaveManage.getLeaveDate());
            personnel_approveLeaveDate_et.setText(updateLeaveManage.getApproveLeaveDate());
            personnel_leavetype_et.setText(updateLeaveManage.getLeaveType());
            leaveTypeId = updateLeaveManage.getLeaveTypeId();
            personnel_leavereason_et.setText(updateLeaveManage.getLeaveReason());
            leaveReasonId = updateLeaveManage.getLeaveReasonId();
            remark_et.setText(updateLeaveManage.getRemark());
            activity_userflow_et.setText(updateLeaveManage.getUserFlowName());
            userflow = updateLeaveManage.getUserFlow();
            //附件显示
            if (!TextUtils.isEmpty(updateLeaveManage.getAccessory())) {
                // The stored accessory is a comma-joined list, as save builds it; each part
                // becomes one attachment whose url is kept as stored, so these count as server
                // files and are not uploaded again.
                String[] sourcStrArray = updateLeaveManage.getAccessory().split(",");
                for (int i = 0, len = sourcStrArray.length; i < len; i++) {
                    CommonAttachment commonAttachment = new CommonAttachment();
                    commonAttachment.setUrl(sourcStrArray[i]);
                    commonAttachment.setFileName(FileManager.getFileManager().getFileName(sourcStrArray[i]));
                    commonAttachment.setRemark("");
                    groupList.add(commonAttachment);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        // The dialog is cancelled first, whichever request answered, including the approval-flow
        // load started in onCreate and the one started from onClick.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (object == null) {
            return;
        }
        // Only this reply creates comboModelList; until it arrives, tapping the approval field
        // triggers the request again.
        if ("/eidpws/hr/leaveManage/leaveApprove".equals(url)) {//审批流程
            comboModelList = new ArrayList<HashMap<String, String>>();
            addList(comboModelList, object.toString());

        } else if (("/eidpws/hr/leaveManage/create").equals(url)) {//创建请假
            // The create reply is read as JSON with "msg" and "status". The message is always
            // shown, but result code 1 is set and the screen closed only when status is true.
            JSONObject js = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), js.getString("msg"), false);
            if (js.getBoolean("status")) {
                this.setResult(1, new Intent());
                finish();
            }
        } else if (("/eidpws/hr/leaveManage/update").equals(url)) {//更新请假信息
            Utils.makeEventToast(getApplicationContext(), getString(R.string.update_leave_success), false);
            // The update reply is parsed as a LeaveManage and returned to the caller under
            // "updateLeaveManage" with result code 1.
            LeaveManage lm = FastJsonUtils.getSingleBean(object.toString(), LeaveManage.class);
            Intent intent = new Intent();
            intent.putExtra("updateLeaveManage", lm);
            //调用setResult 返回结果数据
            setResult(1, intent);
            //关闭Activity
            finish();
        }
        //附件上传的结果
        if ("/eidpws/core/common/upload".equals(url)) {
            System.out.println("ACTION_IMG_UPLOAD=" + object);
            // Each array entry carries a fileKey and an uploadResult. Confirmed keys are taken out
            // of imageHp, so anything left over was not confirmed.
            JSONArray jsonArray = new JSONArray(object.toString());
            //判断是否有图片
            if (imageHp == null) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileKey = jsonObject.getString("fileKey");
                boolean uploadResult = jsonObject.getBoolean("uploadResult");
                if (uploadResult) {
                    imageHp.remove(fileKey);
                }
            }
            // Example: two local files a.jpg and b.pdf are uploaded, and the reply confirms only
            // a.jpg. b.pdf stays in imageHp, so the failure toast appears and the record is not
            // posted. A new save rebuilds imageHp from scratch.
            if (!imageHp.isEmpty()) {
                Utils.makeEventToast(getApplicationContext(), "附件上传失败", false);
                return;
            }
            //判断是更新还是创建
            if (updateLeaveManage != null) {
                // The JSON built by save already holds the accessory paths for the uploaded files,
                // so it is posted unchanged.
                MarketAPI.postRequest(getApplicationContext(), this, jsonData,
                        "/eidpws/hr/leaveManage/update");
            } else {
                MarketAPI.postRequest(getApplicationContext(), this, jsonData,
                        "/eidpws/hr/leaveManage/create");
            }
        }

    }

    /**
     * 审批流程的事件添加
     *
     * @param array
     * @param object
     * @throws JSONException
     * @throws Exception
     */
    private void addList(ArrayList<HashMap<String, String>> array, String object)
            throws JSONException, Exception {
        // Turns the approval-flow reply into id/name maps, using ComboModel's id and text, so
        // SelectActivity can show it like the other pick lists.
        List<ComboModel> cmArray = FastJsonUtils.getBeanList(object, ComboModel.class);
        for (int i = 0, len = cmArray.size(); i < len; i++) {
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("id", cmArray.get(i).getId());
            hp.put("name", cmArray.get(i).getText());
            array.add(hp);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Status 1085 gets a dialog that must be dismissed; every other error is shown as a short
        // toast with the server's text.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the same prompt dialog as the title
        // bar's back button.
        DialogFactory.newPromptDailog(this).show();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back://返回
                DialogFactory.newPromptDailog(this).show();
                break;
            case R.id.name_et://名字
                intent = new Intent(getApplicationContext(), EmpListActivity.class);
                // Request code 200 is read back in onActivityResult as an employee pick ("empId",
                // "empName"); code 100 below is read back as a department pick.
                startActivityForResult(intent, 200);
                break;
            case R.id.org_et://部门
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.personnel_leavetype_et://请假类型
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                // The same SelectActivity serves type, reason and approval flow; only the list and
                // the request code differ, and the code decides which field gets the reply.
                intent.putExtra("list", typeList);
                startActivityForResult(intent, TYPE_REQUESTCODE);
                break;
            case R.id.personnel_leavereason_et://请假理由
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", reasonList);
                startActivityForResult(intent, REASON_REQUESTCODE);
                break;
            case R.id.right://保存
                try {
                    save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.add_attachment: // 添加附件
                showFileChooser();
                break;
            case R.id.activity_userflow_et://审批流程
                // When the list has not loaded yet, this tap only starts the request; the user has
                // to tap again once it arrives to open the picker.
                if (comboModelList == null) {
                    progressUtils = new ProgressUtils(this);
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/leaveManage/leaveApprove");
                    break;
                }
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", comboModelList);
                startActivityForResult(intent, USERFLOW);
                break;
        }
    }

    /**
     * 打开文件管理器，选择附件
     */
    private void showFileChooser() {
        if (groupList != null) {
            // The check is size greater than 3, so adding is still allowed with 3 attachments.
            // Example: 3 attached, the chooser opens, and the list grows to 4; with 4 attached,
            // the toast is shown instead.
            if (groupList.size() > 3) {//判断最多能添加多少图片
                Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.no_morethan), false);
                return;
            }
        }
        // Any openable content type can be picked; the chooser wrapper lets the user choose the
        // app, and if no app can handle the intent the toast below is shown.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Utils.makeEventToast(getApplicationContext(),
                    "Please install a File Manager.", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Department and employee replies are accepted only with result code 0. Approval, type
            // and reason replies are read whatever the result code is, as long as data is present.
            if (resultCode == 0 && requestCode == 100) {//获取部门ID和部门名称
                Bundle bundle = data.getExtras();
                orgId = bundle.getString("orgId");
                org_et.setText(bundle.getString("orgName"));
            } else if (resultCode == 0 && requestCode == 200) {
                Bundle bundle = data.getExtras();
                empId = bundle.getString("empId");
                name_et.setText(bundle.getString("empName"));
            } else if (requestCode == USERFLOW) {
                Bundle bundle = data.getExtras();
                userflow = bundle.getString("id");
                activity_userflow_et.setText(bundle.getString("name"));
            }
            // Type and reason read the same "name" and "id" extras as the approval branch, so one
            // shape of SelectActivity reply serves all three.
            if (requestCode == TYPE_REQUESTCODE) {//获取类型名称和ID
                personnel_leavetype_et.setText(data.getStringExtra("name"));
                leaveTypeId = data.getStringExtra("id");
            }
            if (requestCode == REASON_REQUESTCODE) {//获取理由名称和ID
                personnel_leavereason_et.setText(data.getStringExtra("name"));
                leaveReasonId = data.getStringExtra("id");
            }

        }
        // This branch sits outside the data null check and relies on RESULT_OK coming with a data
        // intent.
        if (requestCode == FILE_SELECT_CODE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String path = GetPathFromUri4kitkat.getPath(
                        getApplicationContext(), uri);
                System.out.println("================" + path);
                // The file is only built when a path was resolved, and the attachment is added
                // only if it exists and is not a directory; otherwise the pic_error toast is
                // shown.
                File file = TextUtils.isEmpty(path) ? null : new File(path);
                if (!Utils.isEmpty(path) && file.exists() && !file.isDirectory()) {
                    CommonAttachment commonAttachment = new CommonAttachment();
                    commonAttachment.setUrl(path);
                    commonAttachment.setFileName(FileManager
                            .getFileManager().getFileName(path));
                    commonAttachment.setRemark("");
                    groupList.add(commonAttachment);
                    mAdapter.refresh((groupList));
                } else {
                    Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.pic_error), false);
                }
            }
        }
    }

    private void save() throws Exception {
        String name = name_et.getText().toString();
        // The name is the only field checked before any work is done. An empty approval flow is
        // caught later, after the attachment loop has already rebuilt imageHp, but before any
        // request is sent.
        if (TextUtils.isEmpty(name)) {
            Utils.makeEventToast(getApplicationContext(),
                    getString(R.string.personnel_entry_name_noNull), false);
            return;
        }
        String org = org_et.getText().toString();
        // Blanking the id whenever its visible text is empty stops a leftover id being sent
        // without a name; the same is done for type and reason below.
        if (TextUtils.isEmpty(org)) {
            orgId = "";
        }
        String entrydate = entrydate_et.getText().toString();
        String personnel_leaveDate = personnel_leaveDate_et.getText().toString();
        String personnel_approveLeaveDate = personnel_approveLeaveDate_et.getText().toString();
        String personnel_leavetype = personnel_leavetype_et.getText().toString();
        if (TextUtils.isEmpty(personnel_leavetype)) {
            leaveTypeId = "";
        }
        String personnel_leavereason = personnel_leavereason_et.getText().toString();
        if (TextUtils.isEmpty(personnel_leavereason)) {
            leaveReasonId = "";
        }
        String remark = remark_et.getText().toString();

        mLeaveManage = new LeaveManage();
        // Reusing the edited record's id is what lets the update endpoint find the record; in
        // create mode the id stays unset.
        if (updateLeaveManage != null) {
            mLeaveManage.setId(updateLeaveManage.getId());
        }
        StringBuffer accessory = new StringBuffer();
        // imageHp is rebuilt on every save. Its key is the local file's name, which the upload
        // reply sends back as fileKey, and its value is the local path. Two local files with the
        // same name share one key, so only the later path stays.
        imageHp = new HashMap<>();
        for (int i = 0, len = groupList.size(); i < len; i++) {
            // Server files keep their stored path. Local files get a new server path made of
            // "/upload/", the decrypted tenantId and FileManager's getFillSuffix for the local
            // path, and they are queued for upload.
            if (groupList.get(i).getUrl().contains("/upload/posun/img/")) {
                accessory.append(groupList.get(i).getUrl());
            } else {
                accessory.append("/upload/"
                        + AESCoder.decrypt(sp.getString("tenantId", ""))
                        + FileManager.getFileManager().getFillSuffix(groupList.get(i).getUrl()));
                imageHp.put(FileManager.getFileManager().getFileName(groupList.get(i).getUrl()), groupList.get(i).getUrl());
            }
            // A comma goes between entries only, not after the last. Example: three attachments
            // give "p1,p2,p3", and an empty list gives an empty string.
            if (i < len - 1) {
                accessory.append(",");
            }
        }
        String activity_userflow = activity_userflow_et.getText().toString();
        // The approval flow is required. Its id is cleared along with the empty name, and the
        // method returns before the progress dialog or any request.
        if (TextUtils.isEmpty(activity_userflow)) {
            userflow = "";
            Utils.makeEventToast(getApplicationContext(), getString(R.string.personnel_entry_userflow_noNull), false);
            return;
        }
        //封装入实体中
        mLeaveManage.setAccessory(accessory.toString());
        mLeaveManage.setEmpName(name);
        mLeaveManage.setEmpId(empId);
        mLeaveManage.setOrgName(org);
        mLeaveManage.setOrgId(orgId);
        mLeaveManage.setTakeOfficeDate(entrydate);
        mLeaveManage.setLeaveDate(personnel_leaveDate);
        mLeaveManage.setApproveLeaveDate(personnel_approveLeaveDate);
        mLeaveManage.setLeaveType(personnel_leavetype);
        mLeaveManage.setLeaveTypeId(leaveTypeId);
        mLeaveManage.setLeaveReason(personnel_leavereason);
        mLeaveManage.setLeaveReasonId(leaveReasonId);
        mLeaveManage.setRemark(remark);
        mLeaveManage.setUserFlow(userflow);
        mLeaveManage.setUserFlowName(activity_userflow);

        progressUtils = new ProgressUtils(this, getString(R.string.submiting));
        progressUtils.show();
        // The JSON is built before the upload starts. If local files exist, the record is posted
        // later from onSuccess once every file is confirmed; otherwise it is posted right away to
        // update or create.
        jsonData = JSON.toJSONString(mLeaveManage);
        //判断是否有图片
        if (imageHp.size() > 0) {
            //文件上传
            MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
        } else {
            //判断是更新还是创建
            if (updateLeaveManage != null) {
                MarketAPI.postRequest(getApplicationContext(), this, jsonData,
                        "/eidpws/hr/leaveManage/update");
            } else {
                MarketAPI.postRequest(getApplicationContext(), this, jsonData,
                        "/eidpws/hr/leaveManage/create");
            }
        }
    }

    /**
     * Adapter callback for removing the attachment at position; refresh hands the same list back
     * so the rows match groupList.
     */
    @Override
    public void onClick(int position) {
        // 删除图片
        groupList.remove(position);
        mAdapter.refresh((groupList));
    }

    /**
     * Built while the activity is constructed, so the handler's messages run on the main thread,
     * where the dialog and startActivity calls below are made.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADFILE:
                    //关闭progressUtils
                    if (progressUtils != null) progressUtils.cancel();
                    // A null result from the download opens nothing, but the progress dialog has
                    // already been cancelled.
                    if (msg.obj != null) {
                        String path = msg.obj.toString();
                        //打开文档
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);// 设置intent的Action属性
                        // The MIME type comes from the downloaded file, and ACTION_VIEW with a
                        // file Uri lets another app open it; the new-task flag lets that app start
                        // in its own task.
                        String type = Utils.getMIMEType(new File(path));
                        intent.setDataAndType(Uri.fromFile(new File(path)), type);// 获取文件file的MIME类型
                        // 跳转
                        startActivity(intent);
                    }

                    break;

                default:
                    break;
            }

        }
    };
    //上传文件的 key 与 description
    private HashMap<String, String> imageHp = null;
}
