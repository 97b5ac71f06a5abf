/*
 * Shows one budget's header fields and its detail lines, all taken from the BudgetDetail list
 * passed in the intent, and lets the user approve, reject or transfer it. The opening screen
 * decides the mode. From ApprovalTaskListActivity, taskCode comes from the intent and
 * approve/reject go to the approval-task endpoint. From anywhere else, taskCode is 1 and they go
 * to the budget endpoint. onCreate sets which toolbar icons show and what they open; the action
 * panel ll holds the audit, reject, transfer and cancel buttons. Each action confirms in a
 * PromptDialog and sends a GET through MarketAPI. onSuccess then branches on the endpoint path to
 * toast the server's msg and, when status is true, finishes with a result code.
 */
package com.valtario.finance.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.BudgetAddAdatper;
import com.valtario.finance.adapter.BudgetAdjustAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.ui.OrderTimelineActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：预算详情<br>
 */
public class BudgetDetai2lActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Holds the latest audit or reject dialog so onSuccess can dismiss it after a successful
     * budget-endpoint reply; the transfer dialog is not stored here.
     */
    private PromptDialog alertDialog;
    private ImageView trackImageView;
    /**
     * The header budget is the parent object of the first detail line, so the intent's list must
     * hold at least one entry.
     */
    private Budget budget;
    /**
     * Budget id, used as the path prefix for the audit, reject and approval requests.
     */
    private String id;
    /**
     * Empty unless opened from ApprovalTaskListActivity; onClick and reject compare it to choose
     * the approval-task endpoint.
     */
    private String activity = "";
    /**
     * Approval id from the intent, used only by the transfer request in onActivityResult.
     */
    private String approvalId = "";
    /**
     * A value of 1 makes the right icon toggle the action panel; any other value makes it open the
     * timeline instead.
     */
    private int taskCode = -1;

    /**
     * (non-Javadoc)
     *
     * @see com.valtario.common.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_detail);

        approvalId = getIntent().getStringExtra("approvalId");
        ArrayList<BudgetDetail> budgetDetailList = (ArrayList<BudgetDetail>) getIntent().getSerializableExtra("budgetList");
        budget = budgetDetailList.get(0).getParentObj();
        id = budget.getId();
        activity = getIntent().getStringExtra("from_activity");
        // Any other origin clears activity to "" and forces taskCode to 1, which selects the
        // budget-endpoint mode.
        if (!TextUtils.isEmpty(activity) && "ApprovalTaskListActivity".equals(activity)) {
            taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);

        } else {
            activity = "";
            taskCode = 1;
        }
        ImageView right = (ImageView) findViewById(R.id.right);
        trackImageView = (ImageView) findViewById(R.id.right1);
        ImageView scmFlowImageView = (ImageView) findViewById(R.id.right2);
        scmFlowImageView.setImageResource(R.drawable.flow_btn_sel);
        scmFlowImageView.setOnClickListener(this);
        // In mode 1, right toggles the panel, right1 opens the timeline, and right2 (approval
        // flow) shows only while statusId is below 50. Otherwise right opens the timeline and
        // right1 becomes the flow icon under the same status rule. Integer.parseInt throws if
        // statusId is null or not numeric.
        if (taskCode == 1) {
            right.setVisibility(View.VISIBLE);
            trackImageView.setVisibility(View.VISIBLE);
            right.setImageResource(R.drawable.oprea_btn_sel);
            trackImageView.setImageResource(R.drawable.track_btn_sel);
            if (Integer.parseInt(budget.getStatusId()) < 50) {
                scmFlowImageView.setVisibility(View.VISIBLE);
            } else {
                scmFlowImageView.setVisibility(View.GONE);
            }
        } else {
            right.setImageResource(R.drawable.track_btn_sel);
            right.setVisibility(View.VISIBLE);
            trackImageView.setVisibility(View.GONE);
            if (Integer.parseInt(budget.getStatusId()) < 50) {
                trackImageView.setImageResource(R.drawable.flow_btn_sel);
                trackImageView.setVisibility(View.VISIBLE);
            } else {
                trackImageView.setVisibility(View.GONE);
            }
        }

        trackImageView.setOnClickListener(this);
        right.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setImageResource(R.drawable.nav_back_btn_sel);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(budget.getId());
        ((TextView) findViewById(R.id.manager_tv)).setText(budget.getEmpName());
        ((TextView) findViewById(R.id.department_tv)).setText(budget.getBudgetName());
        ((TextView) findViewById(R.id.order_type_tv)).setText(budget.getBudgetTypeName());
        ((TextView) findViewById(R.id.status_tv)).setText(budget.getStatusName());
        String sdfDate = "yyyy-MM-dd";
        // The budget date is rendered by Utils.getDate with the yyyy-MM-dd pattern.
        String saleDate = Utils.getDate(budget.getBudgetDate(), sdfDate);
        ((TextView) findViewById(R.id.budget_date_tv)).setText(saleDate);
        ((TextView) findViewById(R.id.target_amount_tv)).setText(Utils.getBigDecimalToString(budget.getTaskAmount()));
        // The account period is shown as the year and month joined by a hyphen, each exactly as
        // the Budget returns it.
        StringBuffer periodStr = new StringBuffer(3).append(budget.getBudgetYear()).append("-").append(budget.getBudgetMonth());
        ((TextView) findViewById(R.id.account_period_tv)).setText(periodStr.toString());
        ((TextView) findViewById(R.id.remark_tv)).setText(budget.getRemark());
        findViewById(R.id.audit_tv).setOnClickListener(this);
        findViewById(R.id.reject_tv).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.trans_tv).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listview);

        String str = getIntent().getStringExtra("orderType");
        // A missing orderType becomes "" so the equals calls below cannot throw.
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        // "YT" selects the adjust adapter and "YZ" the add adapter; any other value leaves the
        // list without an adapter, so no detail rows appear.
        if (str.equals("YT")) {
            listView.setAdapter(new BudgetAdjustAdatper(getApplicationContext(), budgetDetailList));
        } else if (str.equals("YZ")) {
            listView.setAdapter(new BudgetAddAdatper(getApplicationContext(), budgetDetailList));
        }
        findViewById(R.id.line_tv).setVisibility(View.GONE);
        findViewById(R.id.cost_sum).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Transfer hides the panel and picks an employee; request code 400 is handled in
            // onActivityResult.
            case R.id.trans_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                startActivityForResult(new Intent(getApplicationContext(), EmpListActivity.class), 400);
                break;
            // What right1 opens depends on its mode: the timeline when taskCode is 1, the approval
            // flow otherwise.
            case R.id.right1:
                if (taskCode == 1) {
                    Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent.putExtra("id", budget.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                    intent.putExtra("id", budget.getId());
                    startActivity(intent);
                }
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.audit_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                // In approval mode, approving asks for a comment; otherwise it shows a plain
                // confirmation.
                if ("ApprovalTaskListActivity".equals(activity)) {
                    audit_two();
                } else {
                    audit();
                }
                break;
            case R.id.reject_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                reject();
                break;
            case R.id.right:
                if (taskCode == 1) {
                    // Toggles the action panel between shown and hidden.
                    if (findViewById(R.id.ll).getVisibility() == View.GONE) {
                        findViewById(R.id.ll).setVisibility(View.VISIBLE);
                    } else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.ll).setVisibility(View.GONE);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent.putExtra("id", budget.getId());
                    startActivity(intent);
                }
                break;
            case R.id.right2:
                Intent intent1 = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                intent1.putExtra("id", budget.getId());
                startActivity(intent1);
                break;
            case R.id.btn_cancel:
                findViewById(R.id.ll).setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    /**
     * Approves through the approval-task endpoint with approvalTypeId=10. An empty comment is
     * replaced by the "agree" string. Example: the comment "ok now" is sent as opDesc=ok+now,
     * because URLEncoder encodes spaces as plus signs.
     */
    private void audit_two() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflater.inflate(R.layout.dialog_reject, null);
        final EditText editText = (EditText) textEntryView.findViewById(R.id.et);
        editText.setHint(getString(R.string.agree));
        alertDialog = new PromptDialog.Builder(BudgetDetai2lActivity.this).setTitle(getString(R.string.reject_reason)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    String reason = editText.getText().toString();
                    if (TextUtils.isEmpty(reason)) {
                        reason = getString(R.string.agree);
                    }
                    dialog.dismiss();
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), BudgetDetai2lActivity.this, "/eidpws/office/approveTask/", id + "/approval?opDesc=" + URLEncoder.encode(reason, "UTF-8") + "&approvalTypeId=10");

                } catch (Exception e) {
                    // The catch covers UnsupportedEncodingException from URLEncoder; the dialog is
                    // already dismissed by then, so the user gets no message.
                    e.printStackTrace();
                }
            }
        }).setContentView(textEntryView).create();
        alertDialog.show();
    }


    /**
     * Asks for confirmation, then sends GET budget/budget/<id>/audit, whose reply onSuccess
     * matches by the budget path.
     */
    private void audit() {

        alertDialog = new PromptDialog.Builder(BudgetDetai2lActivity.this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.sure_approval)).setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                progressUtils = new ProgressUtils(BudgetDetai2lActivity.this);
                progressUtils.show();
                StringBuffer sb = new StringBuffer(2).append(id).append("/audit");
                MarketAPI.getRequest(getApplicationContext(), BudgetDetai2lActivity.this, "/eidpws/budget/budget/", sb.toString());
            }
        }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }).create();
        alertDialog.show();
    }

    /**
     * 拒绝
     */
    private void reject() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject, null);
        alertDialog = new PromptDialog.Builder(BudgetDetai2lActivity.this).setTitle(getString(R.string.reject_reason)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {

                    EditText editText = (EditText) layout.findViewById(R.id.et);
                    final String reason = editText.getText().toString();
                    if (Utils.isEmpty(reason)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();

                    } else {
                        dialog.cancel();
                        progressUtils = new ProgressUtils(BudgetDetai2lActivity.this);
                        progressUtils.show();
                        if ("ApprovalTaskListActivity".equals(activity)) {
                            MarketAPI.getRequest(getApplicationContext(), BudgetDetai2lActivity.this, "/eidpws/office/approveTask/", id + "/approval?opDesc=" + URLEncoder.encode(reason, "UTF-8") + "&approvalTypeId=20");
                        } else {
                            StringBuffer param = new StringBuffer(3)
                                    .append(id)
                                    .append("/reject?rejectReason=")
                                    .append(URLEncoder.encode(reason, "UTF-8"));
                            MarketAPI.getRequest(getApplicationContext(), BudgetDetai2lActivity.this, "/eidpws/budget/budget/", param.toString());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setContentView(layout).create();
        alertDialog.show();
    }


    /**
     * Branches on url against the two endpoint paths given to getRequest above; a reply for any
     * other url is ignored apart from cancelling the spinner.
     */
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/budget/budget/".equals(url)) {
            // The reply must be a JSON object with msg and status. msg is toasted whether or not
            // the action succeeded, and a missing key throws JSONException out of this method.
            JSONObject object = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), object.get("msg").toString(), false);
            if (object.getBoolean("status")) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                // A successful budget-endpoint action returns RESULT_OK with an empty intent to
                // the caller.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        } else if ("/eidpws/office/approveTask/".equals(url)) {
            JSONObject object = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), object.get("msg").toString(), false);
            if (object.getBoolean("status")) {
                // A successful approval-task action finishes with result code 107 and no data
                // intent.
                setResult(107);
                finish();
            }

        }
    }

    @Override
    public void onError(String url, int error, String msg) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Error code 1085 shows msg in a dialog; any other code shows it as a toast.
        if (error == 1085) {
            DialogFactory.newDailogObject(this, msg).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), msg, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 400 is the employee picker opened by transfer; its extras supply empRecId and
        // empName.
        if (requestCode == 400) {
            if (data != null) {
                Bundle resultBundle = data.getExtras();
                final String empRecId = resultBundle.getString("empRecId");
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.dialog_reject, null);
                View titleView = layout.findViewById(R.id.title);
                ((TextView) titleView).setText(getString(R.string.trans_to) + resultBundle.getString("empName"));
                new PromptDialog.Builder(BudgetDetai2lActivity.this).setTitle(getString(R.string.reject_reason)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        try {

                            EditText editText = (EditText) layout.findViewById(R.id.et);
                            // An empty transfer comment is still sent. The request goes to
                            // <approvalId>/transmit with the encoded comment and the unencoded
                            // empRecId.
                            String reason = editText.getText().toString();
                            dialog.dismiss();
                            progressUtils = new ProgressUtils(BudgetDetai2lActivity.this);
                            progressUtils.show();
                            MarketAPI.getRequest(getApplicationContext(), BudgetDetai2lActivity.this, "/eidpws/office/approveTask/", approvalId + "/transmit?opDesc=" + URLEncoder.encode(reason, "UTF-8") + "&empId=" + empRecId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setContentView(layout).create().show();

            }

        }
    }


}
