/*
 * Builds a cost reimbursement request on screen and posts it as JSON to the create endpoint, with
 * optional photo attachments. Startup has two stages: onCreate only asks for the
 * COST_APPLY_RELATION_BUDGET setting, and onSuccess stores the answer in setting and only then
 * runs initView, which wires the remaining controls. Each picker is opened with
 * startActivityForResult, and onActivityResult writes the chosen id into a field such as
 * accountType, costProjectId or costType, clearing the choices that depend on it. In "Y" mode the
 * project and category lists come from budget queries keyed by period; otherwise categories come
 * from a flat cost-type list and the project is filled with the user's org. save() checks the
 * input, builds a CostReimburse, queues local photos for the upload service and posts the record.
 */
package com.valtario.finance.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.BusinessCode;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.bean.DictItem;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.finance.adapter.CostDetailAdatper;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.finance.bean.CostReimburseDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增预算明细
 */
public class AddCostActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener ,View.OnClickListener,ImageGridAdapter.IOnItemClick{
    private EditText accountPeriodET;//会计期间
    private TextView cost_categary_et;//费用类别
    /**
     * Request codes that onActivityResult uses to tell each picker's answer apart; they only need
     * to differ from each other and from SELECTPHOTO_REQUESTCODE.
     */
    private static final int ACCOUNT_PERIOD_REQUESCODE = 0X0A;
    private static final int BUDGET_CATEGORY_REQUESTCODE = 0X14;
    private static final int COST_TYPE_REQUESTCODE = 0X1E;
    private static final int UPDATE_ITEM_REQUESTCODE = 0X28;
    private static final int ORDER_TYPE = 0X32;
    private static final int ACCOUNT_TYPE = 0X46;
    private static final int COST_PROJECT = 0X3C;
    private static final int COST_CATEGORY = 0X50;
    private static final int ORG_REQUEST = 0X5A;
    /**
     * Item code of the chosen apply type. It is set to the first dictionary entry when the
     * COST_APPLY_TYPE list arrives, and it is sent as a query parameter when budgets are listed.
     */
    private String costApplyType = "";//费用申请类型
    private ArrayList<HashMap<String, String>> itemList;//费用申请类型列表
    private EditText budgetCategoryET;
    /**
     * The id/name maps handed to the category picker; in "Y" mode each name also carries the
     * remaining balance.
     */
    private ArrayList<HashMap<String, String>> budgetcategories;
    private ArrayList<HashMap<String, String>> quarterList;//季度列表
    /**
     * Raw budget detail rows from the last findDetail reply. In "Y" mode save() looks up the
     * chosen costType here, so this list must be loaded before saving in that mode.
     */
    private ArrayList<BudgetDetail> budgetCategoryList;
    /**
     * The period value sent with the budget query and saved as orderMonth: a month 1–12, a quarter
     * 1–4, or the year text when accountType is "10".
     */
    private String budgetMonth;
    private String budgetYear;
    /**
     * In "Y" mode this is the id of the chosen budget; in "N" mode initView fills it with the org
     * id. It is cleared whenever the period or the period type changes.
     */
    private String costProjectId = "";
    /**
     * Code of the chosen cost category. It is null until the first pick and reset to "" when the
     * project or the period changes; adding a detail row requires it.
     */
    private String costType;
    private CostDetailAdatper costDetailAdapter;
    /**
     * Period type id. The code treats "10" as a whole year with no month, "20" as a quarter and
     * "30" as a month.
     */
    private String accountType = "";
    private ArrayList<HashMap<String, String>> costProjects;//费用项目
    private EditText costProjectET;//成本项目
    private LinearLayout detailListLayout;//费用明细Layout
    private EditText accountYearET;
    private EditText accountTypeET;
    private ArrayList<HashMap<String, String>> accountTypes;
    private ArrayList<HashMap<String, String>> accountPeriods;
    private String costCategary = "";
    private ArrayList<HashMap<String, String>> costCategorys;
    /**
     * Detail rows shared with costDetailAdapter; rows are added, replaced or removed here, and
     * then the adapter is notified.
     */
    private ArrayList<CostReimburseDetail> costDetailList = new ArrayList<CostReimburseDetail>();
    private double sumPrice = 0.0;
    private SubListView listView;
    private TextView sumPriceTV;
    //任务图片上传调取摄像头
    private static final int SELECTPHOTO_REQUESTCODE = 600;
    //机构选择
    private TextView orgName_tv;
    private GridView gridView;
    private ImageGridAdapter imgAdapter;
    private String picPath = null;
    /**
     * The add-picture tile, kept as one instance so it can be removed from the end of pathLists
     * and appended again.
     */
    private HashMap<String, String> addMap;
    /**
     * Map of photoN keys to local paths. save() rebuilds it and imgUpload() reads it.
     */
    private HashMap<String, String> imageHp = new HashMap<String, String>();
    /**
     * Grid entries, each with "type" and "url". The add tile is kept as the last entry, and
     * imgClick and deleteImgClick treat the last position as that tile.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    /**
     * The COST_APPLY_RELATION_BUDGET value. Most checks test only for "Y" and take the non-budget
     * path for anything else, while initView tests for "N" explicitly.
     */
    private String setting = "N";
    private String orgId = "";
    /**
     * Index of the detail row opened for editing; it is read when the edit or delete result comes
     * back.
     */
    private int updatePos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cost);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting", "?setKey=COST_APPLY_RELATION_BUDGET");
    }
    /**
     * Called from onSuccess after setting is known, because the "N" branch and the defaults below
     * depend on it.
     */
    private void initView(){
        detailListLayout = (LinearLayout) findViewById(R.id.cost_details_ll);
        detailListLayout.setVisibility(View.GONE);
        findViewById(R.id.add_cost_type_rl).setOnClickListener(this);
        accountPeriodET = (EditText) findViewById(R.id.account_period_et);
        budgetCategoryET = (EditText) findViewById(R.id.budget_category_et);
        accountTypeET = (EditText) findViewById(R.id.account_type_et);
        accountPeriodET.setOnClickListener(this);//会计期间
        budgetCategoryET.setOnClickListener(this);//费用类别
        accountTypeET.setOnClickListener(this);//会计期间类别
        costProjectET = (EditText) findViewById(R.id.cost_project_et);//费用项目
        costProjectET.setOnClickListener(this);//费用项目
        orgName_tv = (TextView) findViewById(R.id.orgName_tv);
        orgName_tv.setOnClickListener(this);
        orgId = sp.getString("orgId", "");
        orgName_tv.setText(sp.getString("orgName", ""));
        // The id and name arrays are paired by index. The loop runs over the id array, so the name
        // array needs at least as many entries.
        String[] costCategory = getResources().getStringArray(R.array.cost_categary);
        String[] costCategoryId = getResources().getStringArray(R.array.cost_categary_id);
        costCategorys = new ArrayList<>();
        //遍历费用类别
        for (int i = 0; i < costCategoryId.length; i++){
            HashMap<String, String> map = new HashMap<>();
            map.put("id", costCategoryId[i]);
            map.put("name", costCategory[i]);
            costCategorys.add(map);
        }
        cost_categary_et = (TextView) findViewById(R.id.cost_categary_et);
        cost_categary_et.setOnClickListener(this);
        //如果不关联 预算
        if("N".equals(setting)){
            costProjectET.setText(sp.getString("orgName", ""));
            costProjectId = sp.getString("orgId", "");
            findViewById(R.id.account_type_rl).setVisibility(View.GONE);
            findViewById(R.id.account_type_line).setVisibility(View.GONE);
        }

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getString(R.string.cost_title));
        sumPriceTV = (TextView) findViewById(R.id.sumprice_tv2);
        // Calendar.MONTH counts from zero, hence the +1 below; in May the period starts as "5".
        Calendar ca = Calendar.getInstance();
        //年份
        budgetYear = ca.get(Calendar.YEAR) + "";
        //月份
        budgetMonth = ca.get(Calendar.MONTH) + 1 + "";
        accountYearET = (EditText) findViewById(R.id.account_year_et);
        accountYearET.setText(budgetYear);
        accountPeriodET.setText(budgetMonth);
        //会计月份列表
        accountPeriods = new ArrayList<>();
        // Month picker entries 1..12 with matching id and name; quarterList below holds 1..4 in
        // the same way.
        for (int i = 1 ; i < 13;i++){
            HashMap<String, String> map = new HashMap<>();
            map.put("id", "" + i);
            map.put("name", "" + i);
            accountPeriods.add(map);
        }
        //季度列表
        quarterList = new ArrayList<>();
        for (int i = 1 ; i < 5;i++){
            HashMap<String, String> map = new HashMap<>();
            map.put("id", "" + i);
            map.put("name", "" + i);
            quarterList.add(map);
        }
        ImageView saveBtn = (ImageView) findViewById(R.id.right);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setImageResource(R.drawable.save_btn_sel);
        saveBtn.setOnClickListener(this);
        //期间类型
        String[] accountpd = getResources().getStringArray(R.array.periodType);
        String[] accountpdId = getResources().getStringArray(R.array.periodType_id);
        accountTypes = new ArrayList<>();
        for (int i = 0; i < accountpdId.length; i++){
            HashMap<String, String> map = new HashMap<>();
            map.put("id", accountpdId[i]);
            map.put("name", accountpd[i]);
            accountTypes.add(map);
        }
        // The third configured period type becomes the default, so the period type arrays need at
        // least three entries; budgetMonth keeps the current month set above.
        accountType = accountTypes.get(2).get("id");
        accountTypeET.setText(accountTypes.get(2).get("name"));
        //费用申请类型
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/dict/COST_APPLY_TYPE/detail");
        findViewById(R.id.order_type_et).setOnClickListener(this);
        //费用明细listview
        listView = (SubListView) findViewById(R.id.list);
        costDetailAdapter = new CostDetailAdatper(getApplicationContext(),costDetailList);
        listView.setAdapter(costDetailAdapter);
        // Tapping a row opens the detail screen in update mode with that row's bean. The reply
        // comes back under UPDATE_ITEM_REQUESTCODE with result code 1 to replace the row or 2 to
        // delete it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(),AddCostTypeActivity.class);
                intent.putExtra("costDetail",(Serializable) costDetailList.get(i));
                //创建一个费用类型intent给下一个activity
                intent.putExtra("costType",costType);
                intent.putExtra("update",true);//是更新
                // The row index is kept in updatePos, and onActivityResult reads it to find the
                // row again.
                updatePos = i;
                startActivityForResult(intent,UPDATE_ITEM_REQUESTCODE);
            }
        });
        progressUtils = new ProgressUtils(this);
        //如果用于图片显示条目，跳转到图片显示界面
        gridView = (GridView) findViewById(R.id.allPic);
        // pathLists starts with only the add tile, so position 0 is the tile until photos are
        // added.
        addMap = new HashMap<String, String>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");
        pathLists.add(addMap);
        imgAdapter = new ImageGridAdapter(this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
    }
    @Override
    public void onClick(View v) {
        // Each case either opens a picker whose answer lands in onActivityResult, or sends a
        // request whose answer lands in onSuccess.
        switch (v.getId()){
            case R.id.account_period_et:
                //会计期间
                Intent intent = new Intent(getApplicationContext(),SelectActivity.class);
                // In "Y" mode the list follows the period type: quarters for "20" and months for
                // "30". For any other type no list extra is added.
                if("Y".equals(setting)) {
                    if (accountType.equals("20")) {
                        intent.putExtra("list", quarterList);
                    } else if (accountType.equals("30")){
                        intent.putExtra("list", accountPeriods);
                    }
                }else{
                    intent.putExtra("list", accountPeriods);
                }
                startActivityForResult(intent,ACCOUNT_PERIOD_REQUESCODE);
                break;
            case R.id.budget_category_et:
                //费用子项目
                if("Y".equals(setting)) {
                    if(TextUtils.isEmpty(costProjectId)){
                        Utils.makeEventToast(getApplicationContext(),getString(R.string.choose_cost_project),false);
                        return;
                    }
                    // The progress dialog is shown only if it is not already running, so repeated
                    // taps do not stack dialogs.
                    if (!progressUtils.isRunning())
                        progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", costProjectId + "/findDetail");
                }else{
                    if (!progressUtils.isRunning())
                        progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costType/findItem");
                }
                break;
            case R.id.add_cost_type_rl:
                //增加费用
                if(TextUtils.isEmpty(costType)){
                    Utils.makeEventToast(getApplicationContext(),getString(R.string.choose_budget_category),false);
                    return;
                }
                Intent cost_intent = new Intent(getApplicationContext(),AddCostTypeActivity.class);
                cost_intent.putExtra("costType",costType);
                startActivityForResult(cost_intent,COST_TYPE_REQUESTCODE);
                break;
            case R.id.order_type_et:
                Intent order_intent = new Intent(getApplicationContext(),SelectActivity.class);
                order_intent.putExtra("list",itemList);
                startActivityForResult(order_intent,ORDER_TYPE);
                break;
            case R.id.account_type_et:
                //会计期间类型
                Intent account_type = new Intent(getApplicationContext(),SelectActivity.class);
                account_type.putExtra("list",accountTypes);
                startActivityForResult(account_type,ACCOUNT_TYPE);
                break;
            case R.id.cost_project_et:
                //费用项目
                if("Y".equals(setting)) {
                    if (!progressUtils.isRunning())
                        progressUtils.show();
                    // For type "10" the year text is also sent as budgetMonth, so budgetYear and
                    // budgetMonth carry the same value.
                    if (accountType.equals("10")) budgetMonth = accountYearET.getText().toString();
                    // The parameters are joined as they are into the query string. The reply opens
                    // the project picker under COST_PROJECT.
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budget/ListBudget","?costApplyType="+costApplyType+"&periodType="+accountType+"&budgetYear="+accountYearET.getText().toString()+"&budgetMonth="+budgetMonth);
                }
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.cost_categary_et:
                //费用类别
                Intent category_intent = new Intent(getApplicationContext(),SelectActivity.class);
                category_intent.putExtra("list",costCategorys);
                startActivityForResult(category_intent,COST_CATEGORY);
                break;
            case R.id.orgName_tv:
                //机构选择
                Intent orgIntent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(orgIntent, ORG_REQUEST);
                break;
            case R.id.right://保存上传数据
                save();
                break;
        }
    }

    /**
     * Saving needs a category name and at least one detail row. In "Y" mode it also reads
     * budgetCategoryList, which only the findDetail reply fills.
     */
    private void save() {
        if(TextUtils.isEmpty(budgetCategoryET.getText().toString())){
            Utils.makeEventToast(getApplicationContext(),getString(R.string.choose_budget_category),false);
            return;
        }
        if(costDetailList.size() <= 0){
            Utils.makeEventToast(getApplicationContext(),getString(R.string.add_cost_type),false);
            return;
        }
        CostReimburse costtb = new CostReimburse();
        costtb.setCostReimburseDetails(costDetailList);
        costtb.setPeriodType(accountType);
        costtb.setPeriodTypeName(accountTypeET.getText().toString());
        costtb.setOrderYear(accountYearET.getText().toString());
        // Uses the same year-for-month rule as the budget query, so a "10" record carries the year
        // in orderMonth.
        if (accountType.equals("10")) budgetMonth = accountYearET.getText().toString();
        costtb.setOrderMonth(budgetMonth);
        costtb.setCostCategory(costCategary);
        costtb.setOrgId(orgId);
        costtb.setOrgName(orgName_tv.getText().toString());
        //费用类型：选择
        if("Y".equals(setting)){
            // The loop keeps the last row whose cost type matches; if none matches, bc stays 0 and
            // the first row is used. Example: rows with types A, B, A and costType A give bc = 2.
            int bc = 0;
            for (int i = 0; i < budgetCategoryList.size();i++){
                if(budgetCategoryList.get(i).getCostType().equals(costType)){
                    bc = i;
                }
            }
            // relOrderNo is the id of the budget the matched detail row belongs to, taken from its
            // parent object.
            costtb.setRelOrderNo(budgetCategoryList.get(bc).getParentObj().getId());
            costtb.setCostType(budgetCategoryList.get(bc).getCostType());
            costtb.setCostTypeName(budgetCategoryList.get(bc).getCostTypeName());
        }else{
            // Without a budget link, only the picked code and the name shown on screen are stored.
            costtb.setCostType(costType);
            costtb.setCostTypeName(budgetCategoryET.getText().toString());
        }
        int len = pathLists.size();
        ArrayList<CommonAttachment> commonAttachments = new ArrayList<>();
        try {
            // The add-picture tile is skipped. Keys are photo1, photo2, ... by list position, and
            // the map is rebuilt on each save. The first exception ends the loop, and
            // the attachments collected before it are still sent.
            imageHp.clear();
            for (int i = 0; i < len; i++) {
                if (!"addPicture".equals(pathLists.get(i).get("type"))) {
                    imageHp.put("photo" + (i + 1), pathLists.get(i).get("url"));
                    CommonAttachment common = new CommonAttachment();
                    // The server path is "/upload/", then the decrypted tenant id, then whatever
                    // getFillSuffix returns for the local path. The file name is taken from the
                    // same path.
                    common.setUrl("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
                    common.setFileName(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")));
                    common.setRelType(BusinessCode.EXPENSE_APPLY);
                    commonAttachments.add(common);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        costtb.setCommonAttachmentList(commonAttachments);

        // A new ProgressUtils is created here, and onSuccess or onError cancels it.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        //图片上传
        if(imageHp != null && imageHp.size() > 0)
            imgUpload();
        // If the reply has status true, onSuccess closes the screen with result 1.
        MarketAPI.postRequest(getApplicationContext(),this,JSON.toJSONString(costtb),"/eidpws/budget/costReimburse/create");
    }
    /**
     * Each queued photo becomes one row in the image table, keyed by its file name.
     * ImageUploadService is started once, after all rows are inserted.
     */
    private void imgUpload(){
        Iterator it = imageHp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String path = entry.getValue().toString();
            ContentValues values = new ContentValues();
            values.put("key", FileManager.getFileManager().getFileName(path));
            values.put("image_path", path);
            DatabaseManager.getInstance().insertImageTable(values);
        }
        Intent intentService = new Intent(getApplicationContext(), ImageUploadService.class);
        startService(intentService);
    }

    /**
     * Maps the current month to its quarter and also writes that quarter into budgetMonth. For
     * example, month 5 falls in the 4–6 group and returns "2".
     */
    private String getQuarter(){
        Calendar ca = Calendar.getInstance();
        int month = ca.get(Calendar.MONTH) + 1;
        switch (month){
            case 1:
            case 2:
            case 3:
                budgetMonth = "1";
                break;
            case 4:
            case 5:
            case 6:
                budgetMonth = "2";
                break;
            case 7:
            case 8:
            case 9:
                budgetMonth = "3";
                break;
            case 10:
            case 11:
            case 12:
                budgetMonth = "4";
                break;
        }
        return budgetMonth;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null){
            return;
        }
        if(requestCode == ACCOUNT_PERIOD_REQUESCODE){
            Bundle bundle = data.getExtras();
            budgetMonth = bundle.getString("name");
            accountPeriodET.setText(bundle.getString("name"));
            // In "Y" mode budgets are listed per period, so a new period makes the chosen project
            // and category stale and both are cleared.
            if("Y".equals(setting)) {
                costProjectId = "";
                costProjectET.setText("");
                costType = "";
                budgetCategoryET.setText("");
            }
        }else if(requestCode == BUDGET_CATEGORY_REQUESTCODE){
            Bundle bundle = data.getExtras();
            costType = bundle.getString("id");
            budgetCategoryET.setText(bundle.getString("name"));
            // Detail rows belong to one category, so picking a new category discards them and
            // hides the list.
            if (costDetailList.size() > 0){
                costDetailList.clear();
                costDetailAdapter.notifyDataSetChanged();
            }
            detailListLayout.setVisibility(View.GONE);
        }else if(requestCode == COST_PROJECT){
            Bundle bundle = data.getExtras();
            costProjectId = bundle.getString("id");
            costProjectET.setText(bundle.getString("name"));
            // A new project has its own category list, so the old category is cleared.
            costType = "";
            budgetCategoryET.setText("");
        }else if(requestCode == ACCOUNT_TYPE){
            Bundle bundle = data.getExtras();
            accountType = bundle.getString("id");
            accountTypeET.setText(bundle.getString("name"));
            // Type "10" has no period inside the year, so the field is blanked and disabled and
            // budgetMonth takes the year text.
            if (accountType.equals("10")) {
                accountPeriodET.setText("");
                accountPeriodET.setEnabled(false);
                budgetMonth = accountYearET.getText().toString();
            } else if (accountType.equals("20")) {
                accountPeriodET.setText(getQuarter());
                accountPeriodET.setEnabled(true);
                budgetMonth = getQuarter();
            } else if (accountType.equals("30")) {
                Calendar ca = Calendar.getInstance();
                int month = ca.get(Calendar.MONTH) + 1;
                accountPeriodET.setText(""+month);
                accountPeriodET.setEnabled(true);
                budgetMonth = "" + month;
            }
            // Any change of period type resets the project and the category, because both were
            // chosen for the old period.
            costProjectId = "";
            costProjectET.setText("");
            costType = "";
            budgetCategoryET.setText("");
        }else if(requestCode == COST_TYPE_REQUESTCODE){
            //增加费用的返回值
            Bundle bundle = data.getExtras();
            // The new row is appended. getSumPrice then recomputes the total and shows the detail
            // layout.
            CostReimburseDetail costTypeBean = (CostReimburseDetail) bundle.getSerializable("costItem");
            //更新listview
            costDetailList.add(costTypeBean);
            costDetailAdapter.notifyDataSetChanged();
            // Row edits and deletions come back with UPDATE_ITEM_REQUESTCODE, and the row
            // position is kept in updatePos.
            getSumPrice();
        }else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == 1){
            //修改费用类型 的返回值
            CostReimburseDetail costTypeBean = (CostReimburseDetail) data.getSerializableExtra("costItem");
            // The row is replaced in place at the position stored when it was tapped; the list
            // must not change in between.
            int pos = updatePos;
            costDetailList.set(pos,costTypeBean);
            costDetailAdapter.notifyDataSetChanged();
            getSumPrice();
        }else if (requestCode == ORDER_TYPE){
            Bundle bundle = data.getExtras();
            costApplyType = bundle.getString("id");
            ((TextView)findViewById(R.id.order_type_et)).setText(bundle.getString("name"));
        }else if(requestCode == COST_CATEGORY){
            Bundle bundle = data.getExtras();
            costCategary = bundle.getString("id");
            cost_categary_et.setText(bundle.getString("name"));
        } else if (requestCode == UPDATE_ITEM_REQUESTCODE && resultCode == 2){
            //删除费用明细的返回值
            int pos = updatePos;
            // When the last row is deleted only the layout is hidden; otherwise the total is
            // recomputed and the adapter refreshed.
            costDetailList.remove(pos);
            if(costDetailList.size() == 0){
                findViewById(R.id.cost_details_ll).setVisibility(View.GONE);
            }else {
                getSumPrice();
                costDetailAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == SELECTPHOTO_REQUESTCODE){
            // RESULT_OK carries a list of temp files. The add tile at the end is removed first.
            // Each file is copied into the cost directory as empId_date_n.jpg and compressed, and
            // the tile is appended again if the list has at most 10 entries. Example: 9 photos
            // plus the tile is 10 entries; removing the tile leaves 9; one new photo makes 10; the
            // tile makes 11.
            if (resultCode == RESULT_OK) {
                ArrayList<String> files = new ArrayList<>();
                files = data.getStringArrayListExtra("tempFiles");
                pathLists.remove(pathLists.size() - 1);
                for (int i = 0; i < files.size(); i++) {
                    String path = FileManager.getFileManager().createCostDir();
                    String empId = sp.getString("empId", "");
                    String filePath = path + empId + "_" + Utils.formatDate() + "_" + (i + 1) + ".jpg";
                    Utils.copyfile(new File(files.get(i)), new File(filePath), true);
                    Utils.compreeFileAndBitmap(filePath);
                    HashMap<String, String> mapSingle = new HashMap<String, String>();
                    mapSingle.put("type", "local");
                    mapSingle.put("url", filePath);
                    pathLists.add(mapSingle);
                }
                if (pathLists.size() <= 10)
                    pathLists.add(addMap);
                imgAdapter.notifyDataSetChanged();
            } else {
                // Result code 0 (RESULT_CANCELED) with data carries a single path in photo_path.
                // It is added like one picked file, but without copying or compressing.
                if (resultCode == 0) {
                    picPath = data.getStringExtra("photo_path");
                    pathLists.remove(pathLists.size() - 1);
                    HashMap<String, String> mapSingle = new HashMap<String, String>();
                    mapSingle.put("type", "local");
                    mapSingle.put("url", picPath);
                    pathLists.add(mapSingle);
                    if (pathLists.size() <= 10)
                        pathLists.add(addMap);
                    imgAdapter.notifyDataSetChanged();
                }
            }

        }
        // This check runs outside the chain above; the null test at the top already ensures data
        // is present here.
        if (requestCode==ORG_REQUEST&&data!=null){
            orgId = data.getStringExtra("orgId");
            orgName_tv.setText(data.getStringExtra("orgName"));
        }
    }

    /**
     * Each price is added with BigDecimal so decimal amounts do not pick up binary rounding:
     * prices 0.1 and 0.2 total 0.3 rather than 0.30000000000000004. The running total goes back to
     * double between rows. This method also makes the detail layout visible.
     */
    private void getSumPrice(){
        sumPrice = 0.0;
        for (CostReimburseDetail r:costDetailList) {
            sumPrice = BigDecimal.valueOf(sumPrice).add(r.getPrice()).doubleValue();
        }
        sumPriceTV.setText(String.valueOf(sumPrice));
        detailListLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if(progressUtils != null){
            progressUtils.cancel();
        }
        if (("/eidpws/budget/budgetDetail/").equals(url)){
            budgetCategoryList = (ArrayList<BudgetDetail>) FastJsonUtils.getBeanList(result.toString(), BudgetDetail.class);
            budgetcategories = new ArrayList<>();
            for (BudgetDetail budgetDetail:budgetCategoryList) {
                // A null balance is shown as 0. Each picker name reads "<type name>
                // (余额<balance>)", while the id stays the plain cost type.
                String balance = "0";
                if (budgetDetail.getBalance() != null){
                    balance = budgetDetail.getBalance().toString();
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("id", budgetDetail.getCostType());
                map.put("name", budgetDetail.getCostTypeName() + "  (余额" + balance + ")");
                budgetcategories.add(map);
            }
            Intent cate_intent = new Intent(getApplicationContext(),SelectActivity.class);
            cate_intent.putExtra("list",budgetcategories);
            startActivityForResult(cate_intent,BUDGET_CATEGORY_REQUESTCODE );
        }else if (("/eidpws/budget/costReimburse/create").equals(url)){
            // The create reply is parsed as a JSON object with msg and status. msg is shown as a
            // toast, and only status true sets result 1 and closes the screen.
            JSONObject obj = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), obj.getString("msg"), false);
            if (obj.getBoolean("status")) {
                setResult(1);
                finish();
            }
        }else if (("/eidpws/system/dict/COST_APPLY_TYPE/detail").equals(url)){
            List<DictItem> dictList = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            itemList = new ArrayList<HashMap<String, String>>();
            if(dictList != null) {
                for (DictItem item : dictList) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", item.getItemCode());
                    map.put("name", item.getItemName());
                    itemList.add(map);
                }
            }
            // The first dictionary item becomes the default apply type, so costApplyType is set
            // without the user opening the picker.
            if (itemList.size() > 0) {
                costApplyType = itemList.get(0).get("id");
                ((TextView) findViewById(R.id.order_type_et)).setText(itemList.get(0).get("name"));
            }
        }else if (("/eidpws/budget/budget/ListBudget").equals(url)){
            ArrayList<Budget> budgets = (ArrayList<Budget>) FastJsonUtils.getBeanList(result.toString(), Budget.class);
            costProjects = new ArrayList<HashMap<String, String>>();
            for (Budget budget:budgets) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", budget.getId());
                map.put("name", budget.getBudgetName());
                costProjects.add(map);
            }
            Intent intent = new Intent(getApplicationContext(),SelectActivity.class);
            intent.putExtra("list",costProjects);
            startActivityForResult(intent,COST_PROJECT);
        }
        // The whole result string becomes setting, and then initView runs; this is the only call
        // to initView.
        if("/eidpws/system/auth/findSystemSetting".equals(url)){
            setting = result.toString();
            initView();
        }
        // The category list used when there is no budget link; a null parse result still opens the
        // picker, with an empty list.
        if ("/eidpws/budget/costType/findItem".equals(url)) {
            List<DictItem> dictItems = FastJsonUtils.getBeanList(result.toString(), DictItem.class);
            budgetcategories = new ArrayList<HashMap<String, String>>();
            if(dictItems != null) {
                for (DictItem item : dictItems) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", item.getItemCode());
                    map.put("name", item.getItemName());
                    budgetcategories.add(map);
                }
            }
            Intent cate_intent = new Intent(getApplicationContext(),SelectActivity.class);
            cate_intent.putExtra("list",budgetcategories);
            startActivityForResult(cate_intent,BUDGET_CATEGORY_REQUESTCODE );
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if(progressUtils != null){
            progressUtils.cancel();
        }
        if (statusCode==1085){
            DialogFactory.newDailogObject(this,error).show();
        }else{
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    public void imgClick(int pos) {
        if (pos == pathLists.size() - 1) {
            if (pathLists.size() >= 11) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.most_ten), false);
            } else {
                Intent intent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
                intent.putExtra("num", pathLists.size());
                intent.putExtra("sum", 10);
                intent.putExtra("dirPath", FileManager.getFileManager().createCostDir());
                startActivityForResult(intent, SELECTPHOTO_REQUESTCODE);
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
            intent.putExtra("picpath", pathLists.get(pos).get("url"));
            intent.putExtra("type", pathLists.get(pos).get("type"));
            intent.putExtra("position", pos);
            intent.putExtra("pathLists", pathLists);
            startActivity(intent);
        }
    }
    /**
     * Position waiting for delete confirmation; the dialog's positive button reads it.
     */
    private int pos;
    @Override
    public void deleteImgClick(int pos) {
        // The last position (the add tile) cannot be deleted. Other positions are removed only
        // after the user confirms.
        if (pos != pathLists.size() - 1) {
            this.pos = pos;
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setMessage(R.string.delete_image);
            builder.setTitle(R.string.prompt);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the field rather than the parameter, because the listener runs later.
                    // The tile stays at the end.
                    pathLists.remove(AddCostActivity.this.pos);
                    dialog.dismiss();
                    imgAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            PromptDialog dlg = builder.create();
            dlg.show();
        }

    }
}
