/*
 * Shows one cost reimbursement document and runs the actions on it: submit, withdraw, edit,
 * approve, reject, transfer, and opening the tracking and approval-flow screens. The document
 * either comes as an intent extra or, when opened from a push, is fetched by order number before
 * initView fills the screen. initView picks the header buttons from the type extra, the caller
 * (from_activity) and the numeric status, then requests the detail lines. Every request reports
 * back through onSuccess or onError, which tell responses apart by the base path given to
 * MarketAPI.getRequest. For the reimbursement path, the order field separates a document load from
 * an action result.
 */
package com.valtario.finance.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.CostDetailAdatper;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.finance.bean.CostReimburseDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.ui.OrderTimelineActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every button, as the API callback for every
 * request and as the image-grid callback.
 */
public class CostDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener,ImageGridAdapter.IOnItemClick {
    /**
     * Document id copied from costReimburse in initView. Every request path in this class uses it
     * except the push load, which uses orderNo, and the transfer, which uses approvalId.
     */
    private String id ;
    private ListView listView;
    private CostReimburse costReimburse;
    /**
     * Starts empty and is replaced by the parsed list when the detail request succeeds. This is
     * the list handed to UpdateCostActivity on edit.
     */
    private ArrayList<CostReimburseDetail> costReimburseDetails=new ArrayList<CostReimburseDetail>();//费用明细数据集
    private CostDetailAdatper costDetailAdapter;
    private GridView gridView;
    private ImageGridAdapter imgAdapter;
    private String type;
    /**
     * Only read when a response arrives for the reimbursement base path. Approval-task responses
     * ignore it.
     */
    private int order;// 0 为加载单据，1 为提交、审核、驳回等操作
    private PromptDialog alertDialog; // 审批相关的弹出框
    private Button submitBtn;
    /**
     * Image entries for the grid. Each map holds "type" ("net" for server attachments) and "url".
     * initView rebuilds it and shares it with imgAdapter, and after an edit it is refilled in
     * place.
     */
    private ArrayList<HashMap<String, String>> pathLists;
    /**
     * Request code for UpdateCostActivity. In onActivityResult, result 1 rebuilds the screen from
     * the returned document and result 2 closes it.
     */
    private static final int UPDATE_REQUEST = 300;
    private ImageView trackImageView;
    /**
     * When true, a successful reimbursement action finishes without setting result 1.
     */
    private boolean isPush = false; // 推送
    /**
     * Approval task id from the intent, used only as the path segment of the transfer request.
     */
    private String approvalId;
    /**
     * Caller name from from_activity. initView keeps it only when it is ApprovalTaskListActivity
     * and otherwise resets it to the empty string, so later checks just compare against that name.
     */
    private String activity="";
    /**
     * taskCode：如果是从审批任务进入，值为ApprovalTaskListActivity传过来的taskCode，否则为1
     */
    private int taskCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_detail);
        // A push carries only an order number, so the document must be fetched first. type is
        // forced to audit, and initView runs later from onSuccess once the order 0 load is
        // answered. If orderNo is missing, nothing is loaded and the screen stays unfilled.
        isPush = getIntent().getBooleanExtra("isPush", false);
        approvalId = getIntent().getStringExtra("approvalId");
        if (isPush) {
            type = "audit";
            String orderNo = getIntent().getStringExtra("orderNo");
            if (orderNo != null) {
                progressUtils = new ProgressUtils(CostDetailActivity.this);
                progressUtils.show();
                order=0;
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costReimburse/", orderNo + "/findApply");
            }
        }else{
            // Other callers pass the whole document and its type (detail or audit), so the screen
            // can be built at once.
            costReimburse = (CostReimburse) getIntent().getSerializableExtra("costReimburse");
            type = getIntent().getStringExtra("type");
            initView();
        }
    }

    /**
     * 初始化界面
     */
    private void initView(){
        activity = getIntent().getStringExtra("from_activity");
        // Only the approval task list supplies a taskCode, read from the extra named after it,
        // with -1 if that extra is absent. Any other caller gets taskCode 1, which in audit mode
        // makes the right button toggle the action panel.
        if(activity != null && !TextUtils.isEmpty(activity) && "ApprovalTaskListActivity".equals(activity)){
            //如果是审批，则判断是那个标示的code
            taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
        }else{
            activity = "";
            taskCode = 1;
        }
        submitBtn = ((Button) findViewById(R.id.submit_btn));
        ImageView flowView;
        // The right button is tracking by default. In audit mode it gets the operate icon, and
        // onClick may use it to toggle the action panel instead.
        trackImageView = (ImageView) findViewById(androidx.fragment.R.id.right);
        trackImageView.setVisibility(View.VISIBLE);
        trackImageView.setImageResource(R.drawable.track_btn_sel);
        trackImageView.setOnClickListener(this);

        flowView = (ImageView) findViewById(R.id.right2);
        flowView.setImageResource(R.drawable.flow_btn_sel);//审批流程查看图
        flowView.setOnClickListener(this);
        // type must be non-null here, and the status must be numeric text where parseInt reads it.
        // In detail mode, 10 or 12 allow submit and edit, 20 allows withdrawing, and any other
        // status below 50 shows only the flow view on right1. At 50 or above, submit and right1
        // stay as the layout defines them.
        if (type.equals("detail")){
            if ("10".equals(costReimburse.getStatusId()) || "12".equals(costReimburse.getStatusId())){
                submitBtn.setText(getString(R.string.submit));
                submitBtn.setVisibility(View.VISIBLE);
                submitBtn.setOnClickListener(this);

                ImageView editorBtn = (ImageView) findViewById(R.id.right1);
                editorBtn.setImageResource(R.drawable.editor_btn_sel);
                editorBtn.setVisibility(View.VISIBLE);
                editorBtn.setOnClickListener(this);

                // right2 carries the flow view here because right1 is taken by the edit button.
                flowView.setVisibility(View.VISIBLE);
            }else if ("20".equals(costReimburse.getStatusId())){ // 审批中

                submitBtn.setText(getString(R.string.cancel_submit));
                submitBtn.setVisibility(View.VISIBLE);
                submitBtn.setOnClickListener(this);

                ImageView fl = (ImageView) findViewById(R.id.right1);
                fl.setImageResource(R.drawable.flow_btn_sel);//审批流程查看图
                fl.setVisibility(View.VISIBLE);
                fl.setOnClickListener(this);
            } else if (Integer.parseInt(costReimburse.getStatusId())<50){
                submitBtn.setVisibility(View.GONE);
                ImageView fl = (ImageView) findViewById(R.id.right1);
                fl.setImageResource(R.drawable.flow_btn_sel);//审批流程查看图
                fl.setVisibility(View.VISIBLE);
                fl.setOnClickListener(this);
            }
        }else if ("audit".equals(type)) {
            submitBtn.setVisibility(View.GONE);
            int statusId = Integer.parseInt(costReimburse.getStatusId());
            ImageView fl = (ImageView) findViewById(R.id.right1);
            fl.setOnClickListener(this);
            trackImageView.setImageResource(R.drawable.oprea_btn_sel);
            if ("ApprovalTaskListActivity".equals(activity)) { //如果是审批进入的，显示处理，跟踪和审批流程按钮
                // With taskCode 1 from the approval list, right opens the action panel, right1
                // tracks, and right2 shows the flow while status is below 50. For example, status
                // 30 shows all three, while status 60 hides right2.
                if (taskCode == 1) {
                    fl.setVisibility(View.VISIBLE);
                    trackImageView.setVisibility(View.VISIBLE);
                    trackImageView.setImageResource(R.drawable.oprea_btn_sel);
                    fl.setImageResource(R.drawable.track_btn_sel);
                    if (Integer.parseInt(costReimburse.getStatusId()) < 50) {
                        flowView.setImageResource(R.drawable.flow_btn_sel);//审批流程查看图
                        flowView.setVisibility(View.VISIBLE);
                    } else {
                        flowView.setVisibility(View.GONE);
                    }
                } else {
                    trackImageView.setImageResource(R.drawable.track_btn_sel);
                    trackImageView.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(costReimburse.getStatusId()) < 50) {
                        fl.setImageResource(R.drawable.flow_btn_sel);//审批流程查看图
                        fl.setVisibility(View.VISIBLE);
                    } else {
                        fl.setVisibility(View.GONE);
                    }
                }

            } else {
                // Outside the approval list, right1 offers editing for, say, status 30, which also
                // shows the flow on right2. Status 20 or 55 leaves right1 and right2 as the layout
                // defines them. right keeps the operate icon and, since taskCode is 1 here,
                // toggles the panel.
                if (statusId < 50 && statusId != 20) { // 状态小于50且不在审批中时显示修改
                    fl.setImageResource(R.drawable.editor_btn_sel);//修改
                    fl.setOnClickListener(this);
                    fl.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(costReimburse.getStatusId()) < 50) {
                        flowView.setImageResource(R.drawable.flow_btn_sel);//审批流程查看图
                        flowView.setVisibility(View.VISIBLE);
                    } else {
                        flowView.setVisibility(View.GONE);
                    }
                }
            }
            // Panel actions are wired for every audit entry, but the panel (R.id.ll) is only made
            // visible by the right button when taskCode is 1.
            findViewById(R.id.audit_tv).setOnClickListener(this);
            findViewById(R.id.reject_tv).setOnClickListener(this);
            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.trans_tv).setOnClickListener(this);
        }
        ImageView nav = (ImageView) findViewById(R.id.nav_btn_back);
        nav.setImageResource(R.drawable.nav_back_btn_sel);
        nav.setOnClickListener(this);

        // The document id doubles as the screen title.
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(costReimburse.getId());

        TextView apply_person_tv= (TextView) findViewById(R.id.apply_person_tv);
        apply_person_tv.setText(costReimburse.getAssistant2());

        TextView department_tv=(TextView)findViewById(R.id.department_tv);
        department_tv.setText(costReimburse.getOrgName());

        TextView status_tv=(TextView)findViewById(R.id.status_tv);
        status_tv.setText(costReimburse.getStatusName());

        //费用类型
        TextView cost_category_tv=(TextView)findViewById(R.id.cost_category_tv);
        cost_category_tv.setText(costReimburse.getCostTypeName());
        //会计类型
        TextView account_type_tv=(TextView)findViewById(R.id.account_type_tv);
        account_type_tv.setText(costReimburse.getPeriodType());
        //会计年度
        TextView account_year_tv=(TextView)findViewById(R.id.account_year_tv);
        account_year_tv.setText(costReimburse.getOrderYear());
        //会计期间
        TextView account_period_tv=(TextView)findViewById(R.id.account_period_tv);
        account_period_tv.setText(costReimburse.getOrderMonth());
        //成本类型
        TextView cost_categary_tv=(TextView)findViewById(R.id.cost_categary_tv);
        cost_categary_tv.setText(costReimburse.getCostCategoryName());
        // The apply date is shown as year-month-day and left untouched when absent. A null amount
        // shows as 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (costReimburse.getOrderDate() != null)
            ((TextView) findViewById(R.id.apply_date_tv)).setText(format.format(costReimburse.getOrderDate()));
        ((TextView) findViewById(R.id.apply_money_tv)).setText((costReimburse.getAmount()==null)?"0":""+ Utils.getBigDecimalToString(costReimburse.getAmount()));

        TextView returnReason = (TextView) findViewById(R.id.return_reason);
        // The reason row appears only when the status name exactly equals the Returned string
        // resource. Otherwise it is hidden, which also resets it when initView runs again after an
        // edit.
        if (getString(R.string.Returned).equals(costReimburse.getStatusName())) { //驳回
            findViewById(R.id.return_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.return_line).setVisibility(View.VISIBLE);
            returnReason.setText(costReimburse.getReason());
        } else {
            findViewById(R.id.return_rl).setVisibility(View.GONE);
            findViewById(R.id.return_line).setVisibility(View.GONE);
        }

        // id must be set before the detail request below, which builds its path from it.
        id = costReimburse.getId();

        //查询费用明细列表
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The response is handled in onSuccess under the costReimburseDetail base path, which
        // replaces the list and adapter and fills the total.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costReimburseDetail/", id + "/findDetail");

        listView=(ListView)findViewById(R.id.listview);
        // The adapter starts on the empty list so the view is bound until the details arrive.
        costDetailAdapter=new CostDetailAdatper(getApplicationContext(),costReimburseDetails);
        listView.setAdapter(costDetailAdapter);
        //gridview初始化
        pathLists = new ArrayList<HashMap<String, String>>();
        // Each server attachment becomes a map with type net and its url; the attachment list must
        // be non-null. For example, two attachments give two entries and a visible grid, while
        // none hides the grid.
        int size = costReimburse.getCommonAttachmentList().size();
        for(int i=0;i<size;i++){
            String path = costReimburse.getCommonAttachmentList().get(i).getUrl();
            HashMap<String, String> hmap = new HashMap<String, String>();
            hmap.put("type", "net");
            hmap.put("url", path);
            pathLists.add(hmap);
        }
        gridView = (GridView) findViewById(R.id.allPic);
        imgAdapter = new ImageGridAdapter(CostDetailActivity.this, pathLists, this,false);
        gridView.setAdapter(imgAdapter);
        if (pathLists.size() >= 1) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Several ids change meaning with type, caller and status,
        // mirroring the choices made in initView.
        switch (v.getId()) {
            case R.id.nav_btn_back: //返回按钮
                finish();
                break;
            case R.id.submit_btn: //提交&取消提交
                if(!progressUtils.isRunning()){
                    progressUtils.show();
                }
                // order 1 makes onSuccess treat the reimbursement response as an action result: it
                // shows the msg and finishes on a true status.
                order=1;
                // Status 10 or 12 submits through report and 20 withdraws through cancelReport,
                // matching the label initView put on the button.
                if(costReimburse.getStatusId().equals("10") || costReimburse.getStatusId().equals("12")){
                    MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/budget/costReimburse/",id+"/report");
                }else if (costReimburse.getStatusId().equals("20")){
                    MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/budget/costReimburse/",id+"/cancelReport");
                }
                break;
            case R.id.right1:
                // parseInt runs before any branch, so right1 needs a numeric status.
                int statusId = Integer.parseInt(costReimburse.getStatusId());
                //修改
                if (("audit".equals(type))&& !("ApprovalTaskListActivity".equals(activity)) && statusId < 50 && statusId != 20) {
                    Intent intent = new Intent(getApplicationContext(),UpdateCostActivity.class);
                    intent.putExtra("costReimburse",costReimburse);
                    // The current detail lines go along so the edit screen starts from them. Its
                    // answer arrives in onActivityResult under UPDATE_REQUEST.
                    intent.putExtra("costReimburseDetails",costReimburseDetails);
                    startActivityForResult(intent, UPDATE_REQUEST);
                }else if (type.equals("detail") && ("10".equals(costReimburse.getStatusId()) || "12".equals(costReimburse.getStatusId()))){
                    Intent intent = new Intent(getApplicationContext(),UpdateCostActivity.class);
                    intent.putExtra("costReimburse",costReimburse);
                    intent.putExtra("costReimburseDetails",costReimburseDetails);
                    startActivityForResult(intent, UPDATE_REQUEST);
                }else if (("audit".equals(type)) && "ApprovalTaskListActivity".equals(activity) && taskCode == 1){
                    Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent.putExtra("id", costReimburse.getId());
                    startActivity(intent);
                } else { //审批流程查看
                    Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                    intent.putExtra("id", costReimburse.getId());
                    startActivity(intent);
                }
                break;
            case R.id.right2: //审批流程查看
                Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                intent.putExtra("id", costReimburse.getId());
                startActivity(intent);
                break;
            //审批
            case R.id.audit_tv:
                // Each panel action first hides the panel before its dialog or screen opens.
                findViewById(R.id.ll).setVisibility(View.GONE);
                // Approval-list entries approve through the approval task service with an opinion.
                // Other entries confirm and call the reimbursement audit path.
                if("ApprovalTaskListActivity".equals(activity)) {
                    audit_two(); //审批同意意见
                }else {
                    audit();
                }
                break;
            case R.id.reject_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                //审批驳回
                reject();
                break;
            case R.id.btn_cancel:
                findViewById(R.id.ll).setVisibility(View.GONE);
                break;
            // In audit mode with taskCode 1, the button toggles the action panel between gone and
            // visible. With another taskCode, or outside audit mode, it opens the timeline for
            // this document.
            case androidx.fragment.R.id.right: { //弹出查看按钮
                if ("audit".equals(type)) {
                    if (taskCode == 1){
                        if (findViewById(R.id.ll).getVisibility() == View.GONE) {
                            findViewById(R.id.ll).setVisibility(View.VISIBLE);
                        } else {
                            if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.ll).setVisibility(View.GONE);
                            }
                        }
                    }else{
                        Intent intent1 = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                        intent1.putExtra("id", costReimburse.getId());
                        startActivity(intent1);
                    }
                } else { // 跟踪
                    Intent intent1 = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent1.putExtra("id", costReimburse.getId());
                    startActivity(intent1);
                }
                break;
            }
            case R.id.trans_tv: //转交
                findViewById(R.id.ll).setVisibility(View.GONE);
                // Request code 400 is matched in onActivityResult, which reads the chosen employee
                // and asks for an opinion before transferring.
                intent = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(intent, 400);
                break;
        }
    }
    /**
     * 审批
     */
    private void audit_two() {
        // Reuses the rejection dialog layout, with the agree text as hint and the reject_reason
        // string as title.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_reject, null);
        final EditText editText = (EditText) view.findViewById(R.id.et);
        editText.setHint(getString(R.string.agree)); // 提示
        alertDialog = new PromptDialog.Builder(this).setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String message = editText.getText().toString();
                            if (TextUtils.isEmpty(message)) { // 没填写审批意见默认为同意
                                message=  getString(R.string.agree);
                            }
                            dialog.dismiss();
                            progressUtils.show();
                            // The opinion is URL-encoded as UTF-8 and sent with approvalTypeId 10.
                            // order is left unchanged because approval-task responses are handled
                            // without it.
                            MarketAPI.getRequest(getApplicationContext(), CostDetailActivity.this, "/eidpws/office/approveTask/", id + "/approval?opDesc=" + URLEncoder.encode(message, "UTF-8")+"&approvalTypeId=10");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setContentView(view)
                .create();
        alertDialog.show();
    }
    /**
     * 审批同意
     */
    private void audit() {
        // A plain confirmation with no input. The positive button sets order 1, so the
        // reimbursement response is treated as an action result.
        alertDialog = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.sure_approval))
                .setPositiveButton(getString(R.string.ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(!progressUtils.isRunning()){
                                    progressUtils.show();
                                }
                                order=1;
                                MarketAPI.getRequest(getApplicationContext(),CostDetailActivity.this,"/eidpws/budget/costReimburse/",id+"/audit");
                            }
                        })
                .setNegativeButton(getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }
    /**
     * 审批驳回
     */
    private void reject() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject, null);
        alertDialog = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // Whitespace-only reasons count as blank: a toast is shown and nothing
                            // is sent.
                            String et = ((EditText) layout.findViewById(R.id.et)).getText().toString();
                            if (et == null||et.trim().equals("")) { // 驳回理由不能为空
                                Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                if(!progressUtils.isRunning()){
                                    progressUtils.show();
                                }
                                order=1;
                                // From the approval list, the rejection goes through the approval
                                // task service with approvalTypeId 20, whose response finishes
                                // with result 107. Otherwise the reimbursement reject path is used
                                // and order 1 applies.
                                if("ApprovalTaskListActivity".equals(activity)) {
                                    MarketAPI.getRequest(getApplicationContext(), CostDetailActivity.this, "/eidpws/office/approveTask/", id + "/approval?opDesc=" + URLEncoder.encode(et, "UTF-8")+"&approvalTypeId=20");
                                }else {
                                    MarketAPI.getRequest(getApplicationContext(), CostDetailActivity.this, "/eidpws/budget/costReimburse/", id + "/reject?rejectReason=" + URLEncoder.encode(et, "UTF-8"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setContentView(layout)
                .create();
        alertDialog.show();
    }
    @Override
    public void onSuccess(String method, Object result) throws JSONException, Exception {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        if("/eidpws/budget/costReimburseDetail/".equals(method)){//获取费用明细列表
            // costReimburseDetails is replaced, so a later edit receives these lines, and a new
            // adapter is built on the parsed list.
            costReimburseDetails=(ArrayList<CostReimburseDetail>) FastJsonUtils.getBeanList(result.toString(), CostReimburseDetail.class);
            costDetailAdapter=new CostDetailAdatper(getApplicationContext(),costReimburseDetails);
            // After binding, the total label shows the document's own amount rather than a sum
            // over these lines.
            listView.setAdapter(costDetailAdapter);
            ((TextView) findViewById(R.id.cost_sum)).setText(getString(R.string.sumPrice)+":"+Utils.getBigDecimalToString(costReimburse.getAmount()));
        }else if("/eidpws/budget/costReimburse/".equals(method)){
            if(order==0){
                // order 0 is the push load: the parsed document replaces costReimburse and
                // initView builds the screen. A null parse leaves the screen unfilled.
                costReimburse = FastJsonUtils.getSingleBean(result.toString(), CostReimburse.class);
                if (costReimburse != null) {
                    initView();
                }
            }else if(order == 1){
                // Action responses carry msg and status. The message is always shown, and only a
                // true status closes the screen.
                JSONObject json = new JSONObject(result.toString());
                Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(),false);
                if (json.getBoolean("status")) {
                    if(alertDialog!=null){
                        alertDialog.dismiss();
                    }
                    // Result 1 is set only when the screen was not opened from a push.
                    if (!isPush){
                        setResult(1);
                    }
                    finish();
                }
            }
        }else if ("/eidpws/office/approveTask/".equals(method)) {
            JSONObject json = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(),false);
            if (json.getBoolean("status")) {
                // Approval task actions, including transfer, report 107 to the caller instead of
                // 1.
                setResult(107);
                finish();
            }
        }
    }
    @Override
    public void onError(String method, int statusCode, String errorString) {
        if(progressUtils!=null){
            progressUtils.cancel();
        }
        // Status code 1085 shows the error text in a dialog. Every other error is shown as a
        // toast.
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, errorString).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), errorString,false);
        }
    }
    /**
     * 更新结果
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On edit result 1, the returned document rebuilds the view through initView, which also
        // reloads details and recreates pathLists and imgAdapter. The returned image list, when
        // present, then replaces those rebuilt entries. Result 2 with the updated document is
        // passed on to this screen's caller.
        if(requestCode==UPDATE_REQUEST&&resultCode == 1){
            costReimburse=(CostReimburse)data.getSerializableExtra("costReimburse");
            initView();

            ArrayList<HashMap<String, String>> tempPathLists = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("pathLists");
            if (tempPathLists != null) {
                pathLists.clear();
                pathLists.addAll(tempPathLists);
            }
            imgAdapter.notifyDataSetChanged();
            Intent intent =new Intent();
            intent.putExtra("costReimburse",costReimburse);
            setResult(2,intent);
        }else if(requestCode==UPDATE_REQUEST&&resultCode == 2){
            setResult(1);
            finish();
        }
        // 转交
        if (requestCode == 400 && data != null) {
            // The transfer check runs independently of the edit checks, and a pick that returns no
            // data is ignored. The chosen employee's id and name come from the result extras.
            Bundle bundle = data.getExtras();
            final String empRecId = bundle.getString("empRecId");
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_reject, null);
            ((TextView) layout.findViewById(androidx.media.R.id.title)).setText(getString(R.string.trans_to) + bundle.getString("empName"));
            // The title row inside the layout names the target employee. Unlike rejection, the
            // opinion may be empty here.
            new PromptDialog.Builder(this)
                    .setTitle(getString(R.string.reject_reason))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String et = ((EditText) layout.findViewById(R.id.et)).getText().toString();
                                dialog.dismiss();
                                // A fresh progress instance is made here. The transfer path uses
                                // approvalId, not the document id, and its response finishes with
                                // 107 like other approval task calls.
                                progressUtils = new ProgressUtils(CostDetailActivity.this);
                                progressUtils.show();
                                MarketAPI.getRequest(getApplicationContext(), CostDetailActivity.this, "/eidpws/office/approveTask/", approvalId + "/transmit?opDesc=" + URLEncoder.encode(et, "UTF-8") + "&empId=" + empRecId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setContentView(layout)
                    .create()
                    .show();
        }
    }
    @Override
    public void imgClick(int position) {
        // Opens the image viewer at the tapped entry, passing its url and type together with the
        // position and the whole list.
        Intent intent = new Intent(getApplicationContext() ,ShowImageActivity.class);
        intent.putExtra("picpath", pathLists.get(position).get("url"));
        intent.putExtra("type", pathLists.get(position).get("type"));
        intent.putExtra("position", position);
        intent.putExtra("pathLists",pathLists);
        startActivity(intent);
    }
    @Override
    public void deleteImgClick(int position) {

    }
}
