/*
 * Lets the user edit a SalesReportQuery filter passed in the launching intent and hands the edited
 * query back as the activity result. init fills every row from the incoming query and adjusts the
 * visible rows, option lists and date pickers according to the "type" extra (salesTrend,
 * salesCompare or salesRank). Each row click opens a picker under its own request code, and
 * onActivityResult writes the returned id and name into the query and the matching TextView.
 * Customer types, sales channels and brands are fetched from the server on first use; onSuccess
 * caches each list and opens its picker, so later clicks skip the request. The single
 * salesReportQuery object is shared mutable state: date callbacks, picker results and the clear
 * action all write into it, and the confirm button returns it.
 */
package com.valtario.statisticanalysis.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.Emp;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpsListActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectOrgsActivity;
import com.valtario.common.util.DateSelectUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.ui.SelectProductActivity;
import com.valtario.statisticanalysis.bean.SalesReportQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as both the click listener for every row and the ApiRequestListener for the three lazy
 * list requests, so all server replies arrive in onSuccess and are routed by URL.
 */
public class SalesTrendSearchActivity extends BaseActivity implements View.OnClickListener,ApiAsyncTask.ApiRequestListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * which query fields a result fills, so each value must stay distinct.
     */
    static final int SALES_DEPT = 101;
    static final int CUSTOMER_NAME = 102;
    static final int ORDER_TYPE = 103;
    static final int STATISTIC_TYPE = 104;
    static final int PRODUCT_TYPE = 105;
    static final int CUSTOMER_TYPE = 108; // 客户类型
    static final int TYPE_REQUESTCODE = 109; // 销售额分析类型
    static final int CHANNEL_REQUESTCODE = 110; // 所属渠道
    static final int BRANCH_REQUESTCODE = 111; // 所属品牌
    static final int EMP_REQUESTCODE = 112; // 销售助理
    static final int PRODUCT_REQUESTCODE = 113; // 商品（SKU）
    static final int TOPS_REQUESTCODE = 114; // 前5、前10
    static final int DATE_TYPE_REQUESTCODE = 115; // 日期类型
    static final int ORG_GRADE_REQUESTCODE = 116; // 行政级别
    private ArrayList<HashMap<String, String>> productTypeList;
    private ArrayList<HashMap<String, String>> statisticTypeList;
    /**
     * Forwarded as the "landscape" extra to most pickers so they can lock the same orientation as
     * this screen.
     */
    boolean    landscape = false;
    private ArrayList<HashMap<String, String>> orderTypeList;
    /**
     * Top-N choices for the ranking screen, built in init from the qtyType names paired by index
     * with the fixed ids 3, 5, 10 and 20.
     */
    private ArrayList<HashMap<String, String>> statisticQtyList;
    private ArrayList<HashMap<String, String>> dateTypeList;
    private ArrayList<HashMap<String, String>> analysisTypeList;
    private ArrayList<HashMap<String, String>> orgGradeList;
    private ArrayList<HashMap<String, String>> customerTypeList; // 客户类型
    private TextView date_type_et;
    private TextView orgGrade_tv;
    private TextView tops_tv;
    private TextView channel_tv; // 所属渠道
    private ArrayList<HashMap<String, String>> salesChannelList; // 所属渠道
    private TextView branch_tv; // 所属品牌
    private ArrayList<HashMap<String, String>> branchList; // 所属品牌
    private TextView customer_type_et; // 客户类型
    private TextView salesAnalysisType_tv; // 销售额分析类型
    private TextView assistant_et; // 销售助理
    private TextView partName_et; // 商品
    private TextView start_date_et; // 开始日期
    private TextView end_date_et; // 结束日期
    private TextView salesDeptTV;
    private TextView customerNameTV;
    private TextView orderTypeTV;
    private TextView statisticDateTV;
    private TextView statisticTypeTV;
    private TextView productTypeTV;
    private SalesReportQuery salesReportQuery;
    /**
     * init replaces this default with the "type" extra, which may be null; a null or unrecognised
     * value matches none of the per-type branches, so only the shared rows get set up.
     */
    private String type="salesTrend"; //判断销售趋势传过来的值：salesTrend，销售对比：salesCompare
    /**
     * Multi-select state for the product-type picker: stored from its result and sent back on the
     * next open so earlier choices stay selected; the clear action resets it to null.
     */
    private HashMap<String, String> selectHp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An orientation extra of ORIENTATION_PORTRAIT, or a missing one, locks portrait except on
        // API level 26. ORIENTATION_LANDSCAPE locks landscape, and any other value leaves orientation alone. The flag is
        // forwarded to the pickers so they can match it.
        if (getIntent().getIntExtra("orientation",Configuration.ORIENTATION_PORTRAIT)==Configuration.ORIENTATION_PORTRAIT&&Build.VERSION.SDK_INT!=Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscape = false;
        }else if(getIntent().getIntExtra("orientation",Configuration.ORIENTATION_PORTRAIT)==Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscape = true;
        }
        // init looks views up in this layout, so it has to run after setContentView.
        setContentView(R.layout.sales_query_right);
        init();
    }

    /**
     * Requires a "salesReportQuery" extra: a missing one leaves the field null and the first
     * getter call below throws. Every row is first filled from that query, and then the per-type
     * branches change visibility, picker modes and option lists.
     */
    private void init() {


        findViewById(R.id.nav_btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.clear_ll).setOnClickListener(this);
        type=getIntent().getStringExtra("type");

        salesReportQuery = (SalesReportQuery) getIntent().getSerializableExtra("salesReportQuery");
        salesDeptTV = (TextView) findViewById(R.id.sales_depart_et);
        salesDeptTV.setText(salesReportQuery.getOrgName());

        customerNameTV = (TextView) findViewById(R.id.choose_customer_et);
        customerNameTV.setText(salesReportQuery.getBuyerName());

        orderTypeTV = (TextView) findViewById(R.id.order_type_et);
        orderTypeTV.setText(salesReportQuery.getBusinessTypeName());

        statisticTypeTV = (TextView) findViewById(R.id.chart_type_et);
        statisticTypeTV.setText(salesReportQuery.getReportTypeName());

        productTypeTV = (TextView) findViewById(R.id.product_type_et);
        productTypeTV.setText(salesReportQuery.getGoodsTypeName());


        statisticDateTV = (TextView) findViewById(R.id.statistic_date_et);
        statisticDateTV.setText(salesReportQuery.getDate());

        start_date_et = (TextView) findViewById(R.id.start_date_et);
        end_date_et = (TextView) findViewById(R.id.end_date_et);

        date_type_et = (TextView) findViewById(R.id.date_type_et);
        orgGrade_tv = (TextView) findViewById(R.id.orgGrade_tv);
        tops_tv = (TextView) findViewById(R.id.tops_tv);
        // The start date and the statistic date both display and write the query's date property,
        // so they share one value.
        start_date_et.setText(salesReportQuery.getDate());
        end_date_et.setText(salesReportQuery.getEndDate());
        date_type_et.setText(salesReportQuery.getDateTypeName());
        orgGrade_tv.setText(salesReportQuery.getOrgGrade());
        tops_tv.setText(salesReportQuery.getTopsName());
        // A Year report has no date to pick, so the date row is blanked and disabled; any other
        // report type re-enables it and shows the stored date.
        if ("salesTrend".equals(type)) {
            if("Year".equals(salesReportQuery.getReportType())){
                statisticDateTV.setText("");
                statisticDateTV.setEnabled(false);

            }else {
                statisticDateTV.setEnabled(true);
                statisticDateTV.setText(salesReportQuery.getDate());
            }

            // The picker mode is fixed to the report type at bind time; a later STATISTIC_TYPE
            // result binds a new DateSelectUtil with the new mode.
            new DateSelectUtil(this, statisticDateTV, salesReportQuery.getReportType(), new DateSelectUtil.ResultCallBack() {
                @Override
                public void callback(String selectedYear) {
                    salesReportQuery.setDate(selectedYear);

                }
            });
        }else if("salesCompare".equals(type)){
            // Comparison always picks its date in "accountPeriod" mode, whatever report type is
            // stored.
            new DateSelectUtil(this, statisticDateTV,  "accountPeriod", new DateSelectUtil.ResultCallBack() {
                @Override
                public void callback(String selectedYear) {
                    salesReportQuery.setDate(selectedYear);

                }
            });
        }else if("salesRank".equals(type)){
            // Ranking has no chart type or single statistic date; it uses org grade, top-N, date
            // type and a start-to-end range instead.
            findViewById(R.id.chart_type_rl).setVisibility(View.GONE);
            findViewById(R.id.chart_type_line).setVisibility(View.GONE);
            findViewById(R.id.statistic_date_rl).setVisibility(View.GONE);
            findViewById(R.id.statistic_date_line).setVisibility(View.GONE);
            findViewById(R.id.orgGrade_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.orgGrade_line).setVisibility(View.VISIBLE);
            findViewById(R.id.tops_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.tops_line).setVisibility(View.VISIBLE);
            findViewById(R.id.date_type_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.date_type_line).setVisibility(View.VISIBLE);
            findViewById(R.id.start_date_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.start_date_line).setVisibility(View.VISIBLE);
            findViewById(R.id.end_date_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.end_date_line).setVisibility(View.VISIBLE);
        }
        // Bound for every screen type. The start picker writes setDate, the same property as the
        // statistic-date picker, so whichever is picked last wins.
        new DateSelectUtil(this, start_date_et,findViewById(R.id.start_date_rl), new DateSelectUtil.ResultCallBack() {
            @Override
            public void callback(String date) {
                salesReportQuery.setDate(date);
            }
        });
        new DateSelectUtil(this, end_date_et,findViewById(R.id.end_date_rl), new DateSelectUtil.ResultCallBack() {
            @Override
            public void callback(String date) {
                salesReportQuery.setEndDate(date);
            }
        });
        findViewById(R.id.date_type_rl).setOnClickListener(this);
        findViewById(R.id.tops_rl).setOnClickListener(this);
        findViewById(R.id.orgGrade_rl).setOnClickListener(this);
        // The names come from the qtyType resource and the ids from the fixed four-entry array,
        // matched by index. This means qtyType may hold at most four entries, or the id lookup
        // goes out of bounds.
        statisticQtyList = new ArrayList<HashMap<String, String>>();
        String[] qtyArremp = getResources().getStringArray(R.array.qtyType);
        int[] qtyArremp_Id = {3, 5, 10, 20};
        HashMap<String, String> mp = null;
        for (int i = 0; i < qtyArremp.length; i++) {
            mp = new HashMap<String, String>();
            mp.put("name", qtyArremp[i]);
            mp.put("id", qtyArremp_Id[i] + "");
            statisticQtyList.add(mp);
        }

        dateTypeList = new ArrayList<HashMap<String, String>>();
        // The name and id arrays are parallel and must have the same order and length; each index
        // becomes one {name, id} entry.
        String[] dateTypeArrary = getResources().getStringArray(R.array.order_date_type);
        String[] dateTypeArrary_Id = getResources().getStringArray(R.array.order_date_type_id);
        for (int i = 0; i < dateTypeArrary.length; i++) {
            mp = new HashMap<String, String>();
            mp.put("name", dateTypeArrary[i]);
            mp.put("id", dateTypeArrary_Id[i]);
            dateTypeList.add(mp);
        }

        orgGradeList = new ArrayList<HashMap<String, String>>();
        // Grades 1 to 6 use the same string for name and id, which is why the result handler shows
        // the id directly.
        String[] orgGradeArrary = {"1", "2", "3", "4", "5", "6"};
        String[] orgGradeArrary_Id = {"1", "2", "3", "4", "5", "6"};
        for (int i = 0; i < orgGradeArrary.length; i++) {
            mp = new HashMap<String, String>();
            mp.put("name", orgGradeArrary[i]);
            mp.put("id", orgGradeArrary_Id[i]);
            orgGradeList.add(mp);
        }

        customer_type_et = (TextView) findViewById(R.id.customer_type_et); // 客户类型
        customer_type_et.setText(salesReportQuery.getCustomerTypeName());
        assistant_et = (TextView) findViewById(R.id.assistant_et);
        partName_et = (TextView) findViewById(R.id.partName_et);
        partName_et.setText(salesReportQuery.getGoodsName());
        assistant_et.setText(salesReportQuery.getEmpName());
        findViewById(R.id.partName_rl).setOnClickListener(this);
        findViewById(R.id.assistant_rl).setOnClickListener(this);
        salesAnalysisType_tv = (TextView) findViewById(R.id.salesAnalysisType_tv);
        salesAnalysisType_tv.setOnClickListener(this);
        analysisTypeList = new ArrayList<HashMap<String, String>>();
        String[] salesAnalysisTypeArrary = getResources().getStringArray(R.array.SalesAnalysisType);
        String[] salesAnalysisTypeArrary_Id = getResources().getStringArray(R.array.SalesAnalysisType_id);
        analysisTypeList = new ArrayList<HashMap<String, String>>();
        // The loop length comes from the id array, so the name array must be at least as long. The
        // trend and compare branches below then drop the first entry.
        for (int i = 0, len = salesAnalysisTypeArrary_Id.length; i < len; i++) {
            mp = new HashMap<String, String>();
            mp.put("id", salesAnalysisTypeArrary_Id[i]);
            mp.put("name", salesAnalysisTypeArrary[i]);
            analysisTypeList.add(mp);
        }
        salesAnalysisType_tv.setText(salesReportQuery.getSalesAnalysisTypeName());
        findViewById(R.id.sales_depart_rl).setOnClickListener(this);
        findViewById(R.id.choose_customer_rl).setOnClickListener(this);
        findViewById(R.id.order_type_rl).setOnClickListener(this);
        findViewById(R.id.chart_type_rl).setOnClickListener(this);
        findViewById(R.id.product_type_rl).setOnClickListener(this);
        findViewById(R.id.customer_type_rl).setOnClickListener(this);// 客户类型
        findViewById(R.id.clear_ll).setOnClickListener(this);
        orderTypeList = new ArrayList<HashMap<String, String>>();
        String[] orderTypeNameArray = getResources().getStringArray(R.array.order_type);
        String[] orderTypeIdarray = getResources().getStringArray(R.array.order_type_id);
        HashMap<String, String> arrravAt = null;
        for (int i = 0; i < orderTypeNameArray.length; i++) {
            arrravAt = new HashMap<String, String>();
            arrravAt.put("name", orderTypeNameArray[i]);
            arrravAt.put("id", orderTypeIdarray[i]);
            orderTypeList.add(arrravAt);
        }
        // Product types come from the local database rather than the server, so this list is ready
        // before the first click.
        productTypeList = DatabaseManager.getInstance().findGoodsType();
        statisticTypeList = new ArrayList<HashMap<String, String>>();

        // The report-type choices depend on the screen type; for salesRank or any other type the
        // list stays empty, and the chart-type row is hidden on the ranking screen.
        if ("salesTrend".equals(type)){
            String[] statisticTypeArray = getResources().getStringArray(R.array.trendType);
            String[] statisticTypeArray_Id = getResources().getStringArray(R.array.trendType_id);
            for (int i = 0; i < statisticTypeArray.length; i++) {
                arrravAt = new HashMap<String, String>();
                arrravAt.put("name", statisticTypeArray[i]);
                arrravAt.put("id", statisticTypeArray_Id[i]);
                statisticTypeList.add(arrravAt);

            }
            // Trend and compare screens offer every analysis type except the first one in the
            // SalesAnalysisType resource.
            analysisTypeList.remove(0);

        }else if ("salesCompare".equals(type)){
            String[] statisticTypeArray = getResources().getStringArray(R.array.compare_type_arrary);
            String[] statisticTypeArray_Id = getResources().getStringArray(R.array.compare_type_id);
            for (int i = 0; i < statisticTypeArray.length; i++) {
                arrravAt = new HashMap<String, String>();
                arrravAt.put("name", statisticTypeArray[i]);
                arrravAt.put("id", statisticTypeArray_Id[i]);
                statisticTypeList.add(arrravAt);

            }
            // Comparison has no order-type filter, so that row and its divider are hidden.
            findViewById(R.id.order_type_rl).setVisibility(View.GONE);
            findViewById(R.id.order_type_line).setVisibility(View.GONE);
            analysisTypeList.remove(0);
        }
        // 所属渠道
        channel_tv = (TextView) findViewById(R.id.channel_tv);
        findViewById(R.id.channel_rl).setOnClickListener(this);
        // 所属品牌
        branch_tv = (TextView) findViewById(R.id.branch_tv);
        findViewById(R.id.branch_rl).setOnClickListener(this);
        branch_tv.setText(salesReportQuery.getBranchName());
        channel_tv.setText(salesReportQuery.getChannelName());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // Returns the edited query under "salesReportQuery" with result code 1. Since this is
            // not RESULT_OK (-1), the caller has to test for 1.
            case R.id.right:
                Intent intent = new Intent();

                intent.putExtra("salesReportQuery",salesReportQuery);
                setResult(1, intent);
                finish();
                break;
            // Replacing the query with a new object drops every earlier id and name at once; the
            // lines below then restore the per-type defaults and blank the visible rows to match.
            case R.id.clear_ll:
                salesReportQuery = new SalesReportQuery();
                salesReportQuery.setSalesAnalysisType("PRODUCT");
                salesReportQuery.setSalesAnalysisTypeName("产品");
                salesAnalysisType_tv.setText("产品");
                if("salesTrend".equals(type)){
                    // Trend default: a monthly report for the current year, with the year number
                    // stored as the date and shown in the date row.
                    String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                    salesReportQuery.setReportType("Month");
                    salesReportQuery.setReportTypeName("月");
                    salesReportQuery.setDate(year);
                    statisticDateTV.setText(year);
                    statisticTypeTV.setText(getString(R.string.month));
                    // Rebinds the date picker in Month mode, because the previous binding may have
                    // used Year or Day mode.
                    new DateSelectUtil(this, statisticDateTV, "Month", new DateSelectUtil.ResultCallBack() {
                        @Override
                        public void callback(String selectedYear) {
                            salesReportQuery.setDate(selectedYear);
                        }
                    });

                }else if("salesCompare".equals(type)){
                    // Comparison default: report type "N" with the current month as yyyy-MM for
                    // both the query and the row.
                    salesReportQuery.setReportType("N");
                    salesReportQuery.setReportTypeName(getString(R.string.sales_chain));
                    salesReportQuery.setDate(Utils.getDate(new Date(), "yyyy-MM"));
                    statisticDateTV.setText(Utils.getDate(new Date(), "yyyy-MM"));
                    statisticTypeTV.setText(getString(R.string.sales_chain));

                }else if("salesRank".equals(type)){
                    // Ranking default: top 5, covering the first day of this month up to today.
                    salesReportQuery.setTops(5);
                    salesReportQuery.setTopsName("前5");
                    salesReportQuery.setDate(Utils.getFirstdayofThisMonth());
                    salesReportQuery.setEndDate(Utils.getCurrentDate());
                    start_date_et.setText(Utils.getFirstdayofThisMonth());
                    end_date_et.setText(Utils.getCurrentDate());
                    tops_tv.setText("前5");
                    orgGrade_tv.setText("");
                }
                salesDeptTV.setText("");
                productTypeTV.setText("");
                orderTypeTV.setText("");
                customerNameTV.setText("");
                // Re-enabled because a trend query set to Year leaves the date row disabled.
                statisticDateTV.setEnabled(true);
                customer_type_et.setText("");
                partName_et.setText("");
                assistant_et.setText("");
                channel_tv.setText("");
                branch_tv.setText("");
                date_type_et.setText("");
                // Dropping the saved product-type selection makes the next product-type picker
                // open with nothing preselected.
                selectHp = null;
                break;
            case R.id.sales_depart_rl:
                // The org picker returns its selection as an "orgs" list, which onActivityResult
                // joins into comma-separated ids and names.
                Intent intentDepart = new Intent(getApplicationContext(), SelectOrgsActivity.class);
                intentDepart.putExtra("landscape", landscape);
                startActivityForResult(intentDepart, SALES_DEPT);
                break;
            case R.id.choose_customer_rl:
                Intent intentCustomerName = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                intentCustomerName.putExtra("pathRecId", "");
                intentCustomerName.putExtra("landscape", landscape);
                startActivityForResult(intentCustomerName, CUSTOMER_NAME);
                break;
            case R.id.order_type_rl:
                Intent intentOrderType = new Intent(getApplicationContext(), SelectActivity.class);
                // SelectActivity returns the chosen entry's "id" and "name" extras, which
                // onActivityResult copies into the query.
                intentOrderType.putExtra("list", orderTypeList);
                intentOrderType.putExtra("landscape", landscape);
                startActivityForResult(intentOrderType, ORDER_TYPE);
                break;
            case R.id.chart_type_rl:
                Intent intentStatisticType = new Intent(getApplicationContext(), SelectActivity.class);
                intentStatisticType.putExtra("list", statisticTypeList);
                intentStatisticType.putExtra("landscape", landscape);
                startActivityForResult(intentStatisticType, STATISTIC_TYPE);
                break;
            case R.id.product_type_rl:
                Intent intentProduct = new Intent(getApplicationContext(), SelectActivity.class);
                intentProduct.putExtra("list", productTypeList);
                // The previous selection map is passed so the multi-select picker reopens with the
                // same product types ticked.
                intentProduct.putExtra("selectHp",selectHp);
                intentProduct.putExtra("multiSelect",true);
                intentProduct.putExtra("landscape", landscape);
                startActivityForResult(intentProduct, PRODUCT_TYPE);
                break;
            case R.id.customer_type_rl:
                // The first click only sends the request, and onSuccess opens the picker once the
                // list arrives. Later clicks use the cached list directly; while it is still null
                // or empty, each click sends the request again.
                if (customerTypeList==null||customerTypeList.size()<=0){
                    MarketAPI.getRequest(getApplicationContext(),
                            this,
                            "/eidpws/system/billType/CUSTOMER/find");
                }else {
                    Intent intentCustomer = new Intent(getApplicationContext(), SelectActivity.class);
                    intentCustomer.putExtra("list", customerTypeList);
                    intentCustomer.putExtra("multiSelect",true);
                    intentCustomer.putExtra("landscape", landscape);
                    startActivityForResult(intentCustomer, CUSTOMER_TYPE);
                }
                break;
            case R.id.salesAnalysisType_tv:
                Intent intentType = new Intent(getApplicationContext(), SelectActivity.class);
                // Entries come from analysisTypeList, which on trend and compare screens has
                // already lost its first item.
                intentType.putExtra("list", analysisTypeList);
                startActivityForResult(intentType, TYPE_REQUESTCODE);
                break;
            case R.id.channel_rl:
                // Same lazy load as customer types, but this picker is single-select and receives
                // no landscape extra.
                if (salesChannelList==null||salesChannelList.size()<=0){
                    MarketAPI.getRequest(getApplicationContext(),
                            this,
                            "/eidpws/market/salesChannel/find");
                }else {
                    Intent intentChannel = new Intent(getApplicationContext(), SelectActivity.class);
                    intentChannel.putExtra("list", salesChannelList);
                    startActivityForResult(intentChannel, CHANNEL_REQUESTCODE);
                }
                break;
            case R.id.branch_rl:
                if (branchList==null||branchList.size()<=0){
                    MarketAPI.getRequest(getApplicationContext(),
                            this,
                            "/eidpws/system/billType/PRODUCT_BRANCH/find");
                }else {
                    Intent intentBranch = new Intent(getApplicationContext(), SelectActivity.class);
                    intentBranch.putExtra("list", branchList);
                    intentBranch.putExtra("multiSelect",true);
                    intentBranch.putExtra("landscape", landscape);
                    startActivityForResult(intentBranch, BRANCH_REQUESTCODE);
                }
                break;
            case R.id.assistant_rl:
                Intent intentEmp = new Intent(getApplicationContext(), EmpsListActivity.class);
                // The employee picker returns its selection as a "RESULT_DATA" list of Emp, not as
                // id/name extras.
                intentEmp.putExtra("type", "customerVisit");
                startActivityForResult(intentEmp, EMP_REQUESTCODE);
                break;
            case R.id.partName_rl:
                // The product picker returns already-joined "ids" and "names" strings, which are
                // stored as they are.
                Intent intentProduct2 = new Intent(getApplicationContext(), SelectProductActivity.class);
                intentProduct2.putExtra("multiSelect", true);
                intentProduct2.putExtra("landscape", landscape);
                startActivityForResult(intentProduct2, PRODUCT_REQUESTCODE);
                break;
            case R.id.tops_rl:
                Intent intentTops = new Intent(getApplicationContext(), SelectActivity.class);
                intentTops.putExtra("list", statisticQtyList);
                intentTops.putExtra("landscape", landscape);
                startActivityForResult(intentTops, TOPS_REQUESTCODE);
                break;
            case R.id.date_type_rl:
                Intent intentDateType = new Intent(getApplicationContext(), SelectActivity.class);
                intentDateType.putExtra("list", dateTypeList);
                intentDateType.putExtra("landscape", landscape);
                startActivityForResult(intentDateType, DATE_TYPE_REQUESTCODE);
                break;
            case R.id.orgGrade_rl:
                Intent intentOrgGrade = new Intent(getApplicationContext(), SelectActivity.class);
                intentOrgGrade.putExtra("list", orgGradeList);
                intentOrgGrade.putExtra("landscape", landscape);
                startActivityForResult(intentOrgGrade, ORG_GRADE_REQUESTCODE);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without result data (for example by Back) leaves the query unchanged.
        // resultCode is never checked, so any result that does carry data is applied.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // These buffers are only used by the SALES_DEPT case.
        StringBuffer orgIDs = new StringBuffer();
        StringBuffer orgNames = new StringBuffer();
        switch (requestCode) {
            case SALES_DEPT:
                // Each org adds "name," and "id,", and the trailing comma is then cut off. For
                // example, orgs (1, A) and (2, B) give orgId "1,2" and name "A,B"; an empty list
                // gives empty strings, which clears the org filter.
                ArrayList<HashMap<String, String>> orgs =   (ArrayList<HashMap<String, String>>) bundle.getSerializable("orgs");
                int orgssize = orgs.size();
                for (int i = 0; i < orgssize; i++) {
                    orgNames.append(orgs.get(i).get("orgName") + ",");
                    orgIDs.append(orgs.get(i).get("orgId") + ",");

                }
                String orgId = orgIDs.toString();
                String selectedorggName = orgNames.toString();
                if (!TextUtils.isEmpty(orgId))
                    orgId = orgId.substring(0, orgId.length() - 1);
                if (!TextUtils.isEmpty(selectedorggName))
                    selectedorggName = selectedorggName.substring(0, selectedorggName.length() - 1);

                salesReportQuery.setOrgId(orgId);
                salesReportQuery.setOrgName(selectedorggName);
                salesDeptTV.setText(selectedorggName);
                break;
            case CUSTOMER_NAME:
                salesReportQuery.setBuyerId(bundle.getString("customerId"));
                salesReportQuery.setBuyerName(bundle.getString("customerName"));
                String customerName = bundle.getString("customerName");
                customerNameTV.setText(customerName);
                break;
            case ORDER_TYPE:
                salesReportQuery.setBusinessType(bundle.getString("id"));
                salesReportQuery.setBusinessTypeName(bundle.getString("name"));
                orderTypeTV.setText(bundle.getString("name"));
                break;
            case STATISTIC_TYPE:
                String id = bundle.getString("id");
                // The raw id is stored before the N/Y remapping below, so the query keeps "N" or
                // "Y" while only the picker mode changes.
                salesReportQuery.setReportType(id);
                salesReportQuery.setReportTypeName(bundle.getString("name"));

                statisticTypeTV.setText(bundle.getString("name"));
                Calendar calendarEndDate=Calendar.getInstance();

                // Year reports take no date: the row is blanked and disabled, and the query date
                // becomes the empty text below.
                if("Year".equals(id)){
                        statisticDateTV.setText("");
                        statisticDateTV.setEnabled(false);

                }else if ("Month".equals(id)){
                    // Month reports pick a year, so the row starts at the current year.
                    String year = String.valueOf(calendarEndDate.get(Calendar.YEAR));
                    statisticDateTV.setEnabled(true);
                    statisticDateTV.setText(year);
                }else if ("Day".equals(id)){

                    String dateS = calendarEndDate.get(Calendar.YEAR) + "-" + calendarEndDate.get(Calendar.MONTH)+"1";

                    // Calendar.MONTH is zero-based, so 1 is added and single digits get a leading
                    // zero: March gives 2+1=3 and the text "year-03", while November gives 10+1=11
                    // and "year-11".
                    String month = (calendarEndDate.get(Calendar.MONTH) + 1) > 9 ? (calendarEndDate.get(Calendar.YEAR) + "-" + (calendarEndDate.get(Calendar.MONTH) + 1)) : (calendarEndDate.get(Calendar.YEAR) + "-0" + (calendarEndDate.get(Calendar.MONTH) + 1));

                    statisticDateTV.setEnabled(true);
                    statisticDateTV.setText(month);

                }else if("N".equals(id)||"Y".equals(id)){
                    // Comparison types N and Y both use the account-period picker; the displayed
                    // date is left as it was.
                    id="accountPeriod";
                }
                // Syncs the query date with whatever the row now shows, which may be the new
                // default or the empty string for Year.
                salesReportQuery.setDate(statisticDateTV.getText().toString());
                // Binds a fresh picker whose mode matches the newly chosen report type, so later
                // picks write dates in that format.
                new DateSelectUtil(this, statisticDateTV, id, new DateSelectUtil.ResultCallBack() {
                    @Override
                    public void callback(String selectedYear) {
                        salesReportQuery.setDate(selectedYear);
                    }
                });

                break;
            case PRODUCT_TYPE:
                salesReportQuery.setGoodsTypeId(bundle.getString("id"));
                salesReportQuery.setGoodsTypeName(bundle.getString("name"));
                productTypeTV.setText(bundle.getString("name"));
                // The picker returns its full selection map, which is kept so the next
                // product-type picker reopens with it.
                selectHp= (HashMap<String, String>) bundle.getSerializable("selectHp");
                break;
            case TYPE_REQUESTCODE: // 类型
                salesReportQuery.setSalesAnalysisType(bundle.getString("id"));
                salesReportQuery.setSalesAnalysisTypeName(bundle.getString("name"));
                salesAnalysisType_tv.setText(bundle.getString("name"));
                break;
            case CHANNEL_REQUESTCODE: // 渠道
                salesReportQuery.setChannelId(bundle.getString("id"));
                salesReportQuery.setChannelName(bundle.getString("name"));
                channel_tv.setText(bundle.getString("name"));
                break;
            case BRANCH_REQUESTCODE: // 品牌
                salesReportQuery.setBranch(bundle.getString("id"));
                salesReportQuery.setBranchName(bundle.getString("name"));
                branch_tv.setText(bundle.getString("name"));
                break;
            case EMP_REQUESTCODE: // 销售助理
                // Ids and names are joined with trailing commas, and the last comma is cut off
                // only when the id string is longer than one character. One employee with id 7
                // gives "7," and then "7"; an empty list leaves both strings empty.
                ArrayList<Emp> mData = (ArrayList<Emp>) data.getSerializableExtra("RESULT_DATA");
                String selectedEmpName = "";
                String selectedEmpID = "";

                for (Emp emp : mData) {
                    selectedEmpID += (emp.getId() + ",");
                    selectedEmpName += (emp.getEmpName() + ",");
                }
                if (selectedEmpID.length() > 1) {
                    selectedEmpID = selectedEmpID.substring(0, selectedEmpID.length() - 1);
                    selectedEmpName = selectedEmpName.substring(0, selectedEmpName.length() - 1);
                }
                salesReportQuery.setEmpId(selectedEmpID);
                salesReportQuery.setEmpName(selectedEmpName);
                assistant_et.setText(selectedEmpName);
                break;
            case PRODUCT_REQUESTCODE: // 商品
                salesReportQuery.setGoods(bundle.getString("ids"));
                salesReportQuery.setGoodsName(bundle.getString("names"));
                partName_et.setText(bundle.getString("names"));
                break;
            case TOPS_REQUESTCODE: // 前5
                // The id is one of the fixed top-N values, so parsing "10" gives setTops(10).
                salesReportQuery.setTops(Integer.parseInt(bundle.getString("id")));
                salesReportQuery.setTopsName(bundle.getString("name"));
                tops_tv.setText(bundle.getString("name"));
                break;
            case DATE_TYPE_REQUESTCODE: // 日期类型
                salesReportQuery.setDateType(bundle.getString("id"));
                salesReportQuery.setDateTypeName(bundle.getString("name"));
                date_type_et.setText(bundle.getString("name"));
                break;
            case ORG_GRADE_REQUESTCODE: // 行政级别
                salesReportQuery.setOrgGrade(bundle.getString("id"));
                // The org grade name equals its id, so the id itself is shown and no grade name is
                // stored.
                orgGrade_tv.setText(bundle.getString("id"));
                break;
            case CUSTOMER_TYPE: // 客户类型
                salesReportQuery.setCustomerType(bundle.getString("id"));
                salesReportQuery.setCustomerTypeName(bundle.getString("name"));
                customer_type_et.setText(bundle.getString("name"));
                break;

        }
    }

    @Override
    public void onBackPressed() {
       finish();
    }

    @Override
    public void onSuccess(String url, Object data) throws JSONException, Exception {
        if ("/eidpws/system/billType/CUSTOMER/find".equals(url)) {
            List<DictItem> tempList = FastJsonUtils.getBeanList(data.toString(),DictItem.class);
            customerTypeList = new ArrayList<HashMap<String,String>>();
            for (DictItem dictItem:tempList){
                HashMap<String,String> temp = new HashMap<String, String>();
                temp.put("id",dictItem.getId());
                temp.put("name",dictItem.getText());
                customerTypeList.add(temp);
            }
            Intent intentCustomer = new Intent(getApplicationContext(), SelectActivity.class);
            intentCustomer.putExtra("list", customerTypeList);
            intentCustomer.putExtra("multiSelect",true);
            intentCustomer.putExtra("landscape", landscape);
            startActivityForResult(intentCustomer, CUSTOMER_TYPE);
        }
        if ("/eidpws/market/salesChannel/find".equals(url)) {
            List<DictItem> tempList = FastJsonUtils.getBeanList(data.toString(),DictItem.class);
            salesChannelList = new ArrayList<HashMap<String,String>>();
            for (DictItem dictItem:tempList){
                HashMap<String,String> temp = new HashMap<String, String>();
                temp.put("id",dictItem.getId());
                temp.put("name",dictItem.getText());
                salesChannelList.add(temp);
            }
            // Single-select and without a landscape extra, the same as the cached-list path in
            // onClick.
            Intent intentChannel = new Intent(getApplicationContext(), SelectActivity.class);
            intentChannel.putExtra("list", salesChannelList);
            startActivityForResult(intentChannel, CHANNEL_REQUESTCODE);
        }
        if ("/eidpws/system/billType/PRODUCT_BRANCH/find".equals(url)) {
            List<DictItem> tempList = FastJsonUtils.getBeanList(data.toString(),DictItem.class);
            branchList = new ArrayList<HashMap<String,String>>();
            for (DictItem dictItem:tempList){
                HashMap<String,String> temp = new HashMap<String, String>();
                temp.put("id",dictItem.getId());
                temp.put("name",dictItem.getText());
                branchList.add(temp);
            }
            Intent intentBranch = new Intent(getApplicationContext(), SelectActivity.class);
            intentBranch.putExtra("list", branchList);
            intentBranch.putExtra("multiSelect",true);
            intentBranch.putExtra("landscape", landscape);
            startActivityForResult(intentBranch, BRANCH_REQUESTCODE);
        }
    }

    @Override
    public void onError(String url, int statusCode, String data) {

    }
}
