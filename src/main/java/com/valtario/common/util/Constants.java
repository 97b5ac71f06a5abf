/*
 * Gathers the app's shared vocabulary in one interface: string keys, screen-name strings, request
 * and result codes, work-order status numbers, error and message codes, date patterns, a few
 * lookup arrays and one map. Nothing here runs logic. Classes refer to these names so each literal
 * value lives in one place. Many numbers are reused across unrelated groups, so a value only has
 * meaning together with the check that reads it.
 */
package com.valtario.common.util;

import java.util.HashMap;

/**
 * Every field is implicitly public, static and final. The String and int fields are compile-time
 * constants copied into each class that uses them, so after changing a value every using class
 * must be recompiled to see it.
 */
public interface Constants {
    String INTERFACE_OP = "interface_op";
    String IP = "IP";
    String PORT = "PORT";
    String JOB_LIST_ACTIVITY = "job.list.action";
    String CUSTOMER_ACTIVITY = "CustomerListActivity";
    String ALL_USERNAME = "allUserName";
    String STOCK_QUERY_ACTIVITY = "StockListActivity";
    /**
     * These keys join a screen name and a qualifier with a colon, for example
     * CustomerListActivity:finance, so they differ from the bare screen name in CUSTOMER_ACTIVITY.
     */
    String STOCK_COST = "StockListActivity:cost";
    String CUSTOMER_FINANCE = "CustomerListActivity:finance";
    String CUSTOMER_FINANCERECEIVE = "CustomerListActivity:financeReceive";
    String CUSTOMER_SALESRETURN = "CustomerListActivity:salesReturn";
    String CUSTOMER_SALESORDER = "CustomerListActivity:salesOrder";
    String BUSINESS_SITUATION_GROSS = "BusinessSitustionListActivity:gross";
    /**
     * ASC and DESC are the strings "10" and "20", not ints, so compare them with equals rather
     * than ==.
     */
    String ASC = "10";
    String DESC = "20";
    /**
     * 退换货单
     */
    String SALES_RETURN_ACTIVITY = "SalesReturnActivity";
    /**
     * This holds the same key string as IS_REGISTER_GT further down, so both names address one and
     * the same entry.
     */
    String IS_REGISTER_SN = "is_register_gt";
    int DO_CODE = 1;
    String TOAST = "toast";
    String TODAY_DATE = "toda_date";
    /**
     * 安装调度单待办
     */
    String INSTALL_TASK_LIST_ACTIVITY = "install_task_list_activity";
    String COST_LIST_ACTIVITY = "CostListActivity";
    String ENTRYRECORDLIST_ACTIVITY = "EntryRecordListActivity";
    String ENTRY_APPROVE_RECORDLIST_ACTIVITY = "EntryApproveListActivity";
    String PERSONNELRECORDLIST_ACTIVITY = "PersonnelRecordListActivity";
    String LEAVERECORDLIST_ACTIVITY = "LeaveRecordListActivity";
    String LEAVE_APPROVE_RECORDLIST_ACTIVITY = "LeaveApproveListActivity";
    String NOTICE_ACTIVITY = "NoticeListActivity";
    String VISIT_ACTIVITY = "VisitListActivity";
    String TRACK_ACTIVITY = "TrackListActivity";
    /**
     * 任务
     */
    String TASK_ACTIVITY = "TaskFragmentActivity";
    /**
     * 联系人
     */
    String CONTACTS_ACTIVITY = "ContactsIndexActivity";
    /**
     * 出差报告
     */
    String OTHERREPORT_ACTIVITY = "AddOtherReportActivity";
    String SN_TRACE_ACTIVITY = "SnTracingLogActivity";
    String I18N_SUPPORT = "i18nSupport";
    String WORKING_CIRCLE_ACTIVITY = "WorkingCircleActivity";
    String ATTENDANCE_ACTIVITY = "AttendanceListActivity";
    String EMPLOCATION_ACTIVITY = "EmpLocationActivity";
    String DOCINDEXACTIVITY = "DocIndexActivity";
    String TRANSFER_AUDIT_ACTIVITY = "TransferAuditActivity";
    String TRANSFER_CONFIRM_ACTIVITY = "TransferConfirmActivity";
    String TRANSFER_LIST_ACTIVITY = "TransferListActivity";
    String APPROVAL_LIST_ACTIVITY = "ApprovalTaskListActivity";
    String POI_SERVICE_ACTION = "POI_SERVICE_ACTION";
    String USER_NAME = "USER_NAME";
    String PERSION_STOCK_ACTIVITY = "persion_stock_activity";
    String PARTS_LIST_ACTIVITY = "parts_list_activity";
    String PARTS_TWO_LIST_ACTIVITY = "parts_two_list_activity";
    /**
     * 售后客服界面（回收件列表）
     */
    String RECOVERY_PARTS_LIST_ACTIVITY = "recovery_parts_list_activity";
    /**
     * 售后客服界面（服务件列表）
     */
    String SERVICE_PARTS_LIST_ACTIVITY = "service_parts_list_activity";
    /**
     * 添加产品型号
     */
    String PRODUCT_MODEL = "productModel";
    /**
     * 所有仓库
     */
    String WAREHOUSE_LIST = "warehouse_list";
    /**
     * 选择仓库
     */
    String WAREHOUSE_NAME = "warehouseName";
    String WAREHOUSE_ID = "warehouseId";
    /**
     * 选择仓库类型
     */
    String WAREHOUSETYPEID = "warehouseTypeId";
    /**
     * 定位信息
     */
    String BasicAdress = "address";
    /** 员工选择组件代码 **/
    String EMPNAME = "empName";
    String EMPID = "empId";
    String EMPRECID = "empRecId";
    /** 部门选择组件代码 **/
    String ORGNAME = "orgName";
    String ORGID = "orgId";
    /** 直接上司选择组件代码 **/
    String SUPERIORID = "superiorId";
    String SUPERIORNAME = "superiorName";
    /** 员工身份证 **/
    String EMP_IDCARD = "tmpVarchar6";
    /** 员工头像 **/
    String EMP_IMG = "tmpVarchar7";
    /**
     * 销售订单
     */
    String SALES_OUT_ACTIVITY = "SalesOutActivity";
    /**
     * 销售接单
     */
    String SALES_RECEIVE_ACTIVITY = "SalesReceiveActivity";
    /**
     * 设备名称
     */
    String DEVICE_NAME = "device_name";
    /**
     * 代办任务待审批页面
     */
    int APPROVAL_TASK_ACTIVITY_CODE = 107;
    /**
     * 查询订货单
     */
    String PURCHASEORDER_ACTIVITY = "PurchaseOrderInquiryActivity";
    String RECEIVEINFO_ACTIVITY = "ReceiveInfoInquiryActivity";
    String SYS_TIME = "sysTime";
    long ELAPSED_TIME = 600000L;
    String AUTHRESOURCE = "authResource";
    /**
     * 销售出库活动
     */
    String OUTBOUND_ORDER_ACTIVITY = "OutboundOrderActivity";
    /**
     * 其他出库
     */
    String OTHERSHIP_OUT_ACTIVITY = "OtherOutActivity";
    String IS_REGISTER_GT = "is_register_gt";
    String OTHERSHIP_LIST_ACTIVITY = "OtherShipListActivity";
    String OTHERSHIP_APPROVAL_ACTIVITY = "OtherShipApprovalActivity";
    String INBOUND_ORDER_ACTIVITY = "InboundOrderActivity";
    String INVENTORY_LIST_ACTIVITY = "InventoryListActivity";
    String SALES_REFUND_QUERY_ACTIVITY = "SalesRefundQueryActivity";
    String ORDER_INQUIRY_ACTIVITY = "OrderInquiryActivity";
    /**
     * Unlike the other keys, this value starts with a slash.
     */
    String ENABLED = "/enabled";
    /**
     * These dispatch codes reuse numbers from the work-order states below: 30, 40, 50, 55 and 70
     * each appear there too.
     */
    int AREA_DISPATCH_CODE = 30;
    int INSTALL_DISPATCH_CODE = 40;
    int INSTALL_DISPATCH_ACCEPT_CODE = 50;
    int REPAIRANDDISTRIB_PENDING_CODE = 55;
    int INSTALL_PENDING_CODE = 70;

    // 首页销售统计
    String SALES_TREND_ACTIVITY = "SalesTrendActivity";
    String SALES_COMPARE_ACTIVITY = "SalesCompareActivity";
    String SALES_RANK_ACTIVITY = "SalesRankActivity";
    String SALES_ANALYSIS_ACTIVITY = "SalesAnalysisActivity";

    //生产管理
    String CUPBOARDORDER_PLAN_ACTIVITY = "CupboardOrderPlanActivity";
    String PRINT_SERIAL_NUMBER_ACTIVITY = "PrintSerialNumberActivity";

    //订单状态
    int WORK_ORDER_SURE = 20;// 已确认
    int WORK_ORDER_HAD_ASSIGMENT = 30;// 已分配
    int WORK_ORDER_HAD_REFUSE = 45;// 已拒绝
    int WORK_ORDER_HAD_DISPATCH = 40;// 已调度
    int WORK_ORDER_DOGIN = 50;// 已接单
    int WORK_ORDER_DISTRIBU_PEDDING = 55;// 调度待办
    int WORK_ORDER_DISTRIBU_FINISH = 70;// 已完成 定为70
    int WORK_ORDER_DISTRIBU_EXCEPTION = 60;// 异常
    int WORK_ORDER_INSTALL_PEDDING = 70;// 安装待办
    int WORK_ORDER_INSTALL_EXCEPTION = 75;// 安装异常
    int WORK_ORDER_INSTALL_FINISH = 60;// 安装完成 定为60
    int WORK_ORDER_ACCOUNTING = 95;// 核算 定为95
    /**
     * 售后工单配置件编号
     */
    String PRODUCT_PRICE = "30";
    /**
     * 跳页码值
     */
    int PASS_CODE = 10;
    /**
     * 退回数值
     */
    int REJECT_CODE = 20;
    /**
     * 影像列表页面跳转
     */
    int FEE_LIST_CODE = 878;

    /**
     * 诚为设备型号
     */
    String CHENGWEI_DEVICE_MODE = "C4000";
    /**
     * Alpa-Android 设备参数
     */
    String Alps_Android_DEVICE = "Android";
    /**
     * 米特设备型号
     */
    String MITE_DEVICE_MODE = "U8000";
    /**
     * 后台监听参数 米特
     */
    String MITE_SCAN_AJZS = "com.scanner.broadcast";
    /**
     * 后台监听to 米特
     */
    String MITE_SCAN_ACTION = "scan.rcv.message";
    String SYSPWD = "sysPwd";
    /**
     * 搜索
     */
    int SEARCH_ACTIIVTY_CODE = 99;

    /**
     * 请求码
     */
    // 客户列表返回请求码
    int CUSTOMER_REQUESTCODE = 100;
    // 员工列表返回请求码
    int EMP_LIST_ACTIVITY_CODE = 101;
    int EMP_REQUESTCODE = 400;
    int EMP_REQUESTCODE_TWO = 410;
    // 组织列表返回请求码
    int ORG_LIST_ACTIVITY_CODE = 102;
    int ORG_REQUESTCODE = 500;
    // 商品列表返回请求码
    int GOOD_LIST_ACTIVITY_CODE = 103;
     // 我的待办（安装调度单，安装单，维护反馈调度，认证调度，认证任务） 明细列表
    int INSTALLATION_JOB_LIST_CODE = 611;

    //通知单待办详情
    int BACK_INDEX_CODE = 908;
    /**
     * Request codes are matched when a started screen returns its result. This value, 500, is
     * shared with ORG_REQUESTCODE, so a returning result cannot be told apart from an organization
     * result by code alone.
     */
    int UPDATE_PIC_REQUEST_CODE = 500;
    /**
     * 更新商品列表返回请求码
     */
    int UPDATE_GOOD_LIST_CODE = 105;
    /**
     * 列表结果数据
     */
    String CLIPDATA = "clipData";
    /**
     * 配件管理
     */
    int PARTS_LIST_CODE = 610;
    /**
     * The parts-list codes 610, 612 and 613 skip 611, which is INSTALLATION_JOB_LIST_CODE; 614
     * follows for the transfer list.
     */
    int PARTS_LIST_TWO_CODE = 612;
    int PARTS_LIST_THREE_CODE = 613;
    /**
     * 调拨配件列表
     */
    int PERSION_TRANSFER_LIST_CODE = 614;
    String PERSION_TRANSFER_LIST_ACTIVITY = "persion_transfer_list_activity";
    /**
     * 关联业务选择
     */
    int RELEVANT_BUSINESS = 907;

    /**
     * This has the same value, 907, as RELEVANT_BUSINESS. Likewise, 906 is shared by
     * RELEVANT_BUSINESS_ADD and ADD_ACCESSORY_LIST_CODE just below.
     */
    int PRODUCT_FILTER_CODE = 907;

    /**
     * 关联业务选择
     */
    int RELEVANT_BUSINESS_ADD = 906;
    /**
     * 关联业务选择
     */
    int ADD_ACCESSORY_LIST_CODE = 906;

    // 联系人列表添加返回请求码
    int ADD_CONTACT_LIST_CODE = 901;
    /**
     * Codes 901 to 905 number the add-list requests in sequence, and 906 and 907 above continue
     * the run.
     */
    int ADD_CUSTOMER_LIST_CODE = 902;
    int ADD_OPPORTUNITY_LIST_CODE = 903;
    int ADD_TASK_LIST_CODE = 904;
    // 任务添加返回请求码
    int ADD_SCHEDULE_LIST_CODE = 905;
    // 联系人选中后的返回值
    String FROM_ACTIVITY = "from_activity";

    // 增加合同
    int ADD_CONTRACT_LIST_CODE = 200;
    // 添加商品的请求码
    int ADDGOODS_REQUESTCODE = 200;
    // 扫描商品的请求码
    int SCANGOODS_REQUESTCODE = 210;
    // 增加仓库
    int WAREHOUSE_REQUESTCODE = 300;

    /**
     * Photo selection uses the consecutive codes 600 to 603, one per purpose, so each request's
     * result can be routed separately.
     */
    int SELECTPHOTO_REQUESTCODE = 600;
    int SELECTPHOTO_AFTER_REQUESTCODE = 601;
    int SELECTPHOTO_BEFORE_REQUESTCODE = 602;
    int SELECTPHOTO_MIDDLE_REQUESTCODE = 603;
    int SELECT_PHONE_CODE = 604;

    String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    // 蓝牙
    int REQUEST_CONNECT_DEVICE = 1;
    // 蓝牙打印开关
    int REQUEST_ENABLE_BT = 2;
    int REQUEST_Set = 3;

    int LIST_ITEM_SHOW_COUNT = 20;// ListView显示的项目的条数
    int LIST_ITEM_SHOW_COUNT_10 = 10;
    String PIC_PATH = "picpath";

    /**
     * These are standard date-pattern letters. MM and dd pad to two digits while M and d do not,
     * so month 3 day 5 prints as 03-05 with MM-dd but 3-5 with M-d. HH is the 0 to 23 hour.
     * Characters outside A–Z and a–z, such as the CJK ones in FORMAT_FIVE, are copied as literal
     * text.
     */
    String FORMAT_YEAR = "yyyy";

    // 格式化 yyyy-MM-dd
    String FORMAT_ONE = "yyyy-MM-dd";
    String FORMAT_TWO = "yyyy-M-d";

    // 格式化 yyyy-MM-dd HH:mm
    String TIME_FORMAT_ONE = "yyyy-MM-dd HH:mm";

    // 格式化 yyyy-MM
    String FORMAT_FOUR = "yyyy-MM";

    // 格式化 MM-dd
    String FORMAT_DATE = "MM-dd";

    // 格式化 HH:mm
    String FORMAT_TIME = "HH:mm";

    //格式化 yyyy年MM月dd日
    String FORMAT_FIVE = "yyyy年MM月dd日";

    //格式化 yyyy-MM-dd HH:mm:ss
    String FORMAT_THREE = "yyyy-MM-dd HH:mm:ss";

    String GLOBAL_KEY = "Global.Key";

    String IMAGE_SUFFIX = ".jpg";// 头像存取到本地时的扩展名
    String IMAGE_CACHE_DIR = "";// 头像缓存目录，置空时，用默认缓存目录

    // 通知设置
    String OR = "isPortrait";
    String MSG = "msg";
    String SELF_START = "SelfStart";

    // 事务处理时的返回参数
    String ERRORCODE = "errorCode";
    String ERRORMSG = "errorMsg";
    String STATUS = "status";

    String DX = "x";
    String DY = "y";
    /**
     * Final fixes only the array references. The elements of angles, offsets and xoffsets can
     * still be overwritten at runtime, and every user would see the change. angles holds the four
     * right-angle steps from 0 to 270.
     */
    int[] angles = new int[]{0, 90, 180, 270};
    /**
     * There are four pairs, each with a single nonzero component: first component -1, then second
     * -1, then first 1, then second 1.
     */
    int[][] offsets = new int[][]{{-1, 0}, {0, -1}, {1, 0},
            {0, 1}};
    /**
     * The four outer groups hold 2, 3, 4 and 4 entries. Several entries are empty arrays: the
     * first of group 1, the first two of group 2, and the middle two of group 3. Indexing into an
     * empty entry, or past a group's size, throws ArrayIndexOutOfBoundsException. Each non-empty
     * entry is a pair of three-element rows.
     */
    int[][][][] xoffsets = new int[][][][]{{{{1, 0, -1}, {0, -1, -1}},
            {{0, -1, -1}, {1, 0, -1}}}, {{}, {{1, 1, 0}, {1, 0, -1}},
            {{0, 0, 0}, {0, -1, -1}}},
            {{}, {}, {{0, 0, 0}, {1, 1, 0}}, {{1, 1, 0}, {0, 0, 0}}},
            {{{1, 0, -1}, {1, 1, 0}}, {}, {}, {{0, -1, -1}, {0, 0, 0}}}};

    // 常用变量
    int POSITION_ZERO = 0;// 数组长度0
    int POSITION_ONE = 1;// 数组长度1
    int POSITION_TWO = 2;// 数组长度2
    int POSITION_THREE = 3;// 数组长度3
    int POSITION_FOUR = 4;// 数组长度4
    int POSITION_FIVE = 5;// 数组长度5
    int POSITION_SIX = 6;// 数组长度6
    int POSITION_SENVER = 7;// 数组长度7
    int POSITION_EIGHT = 8;// 数组长度8

    String USER_STATUS = "userStatus";// 用户签到状态
    String SEX = "sex";
    String EMAIL = "email";
    String WORKPHONE = "workPhone";
    String MOBILEPHONE = "mobilePhone";
    String PASSWORD = "password";
    String APP_VERSION = "appVersion";
    String SALES_LEDGER_ACTIVITY = "SalesLedgerActivity";
    String SALES_REPORT_ACTIVITY = "SalesReportActivity";
    String SALARY_QUERY_ACTIVITY = "SalaryQueryActivity";
    String DAILY_SALES_ACTIVITY = "DailySalesActivity";
    String ACCOUNT_RECEIVABLE_ACTIVITY = "AccountReceivableActivity";
    String ACCOUNT_PAYABLE_ACTIVITY = "AccountPayableActivity";
    String OUTBOUNDSERIALMANAGE = "outboundSerialManage";
    String BILLERROLE = "billerRole";
    String OFFWORKTIME = "offWorkTime";
    String STARTWORKTIME = "startWorkTime";
    String REL_STORE_ID = "REL_STORE_ID";
    String REL_CUSTOMER_ID = "REL_CUSTOMER_ID";
    //下载APK的参数
    String HEADPARAM = "headparam";
    String HEADPARAM_UPGRADE = "headparam_upgrade";//项目皮肤及升级参数
    String HEADPARAM_LOGIN = "headparam_login";

    String NO_LIMIT = "noLimit";

    String ENABLE_IM = "enableIm";
    String APP_FLAG="vanward";

    String CLIENT_ID = "client_id";
    String USERTYPE = "userType";
    String EXTRA_DEVICE_ADDRESS_SCAN = "device_address_scan";
    String EXTRA_DEVICE_ADDRESS_PRINT = "device_address_print";
    /**
     * This is the fourth Bluetooth code, after REQUEST_CONNECT_DEVICE, REQUEST_ENABLE_BT and
     * REQUEST_Set (1 to 3).
     */
    int REQUEST_CONNECT_SCAN_DEVICE = 4;
    //扫描设备
    public static final String ACTION_SMARTSHELL_DEVICE_REQ     = "com.smartshell.device.command";                   //硬件底层服务是否已经正常启动 （仅测试用）
    /**
     * The explicit public static final modifiers used from here on are redundant in an interface
     * and change nothing.
     */
    public static final String ACTION_SMARTSHELL_DEVICE_ACK     = "com.smartshell.device.ack";                   //硬件底层服务是否已经正常启动回复 （仅测试用）
    public static final String ACTION_SMARTSHELL_DEVICE_DATA    = "action.broadcast.smartshell.data"; // 扫描数据是否已经正常启动回复

    /**
     * Error codes 590 to 620 step by ten. 600 and 610 coincide with SELECTPHOTO_REQUESTCODE and
     * PARTS_LIST_CODE, so error codes and request codes must never be compared in the same check.
     */
    public static final int TIMEOUT_ERROR = 590;// 超时错误
    public static final int NETWORK_ERROR = 600;//网络连接错误
    public static final int BUSSINESS_ERROR = 610;//业务逻辑错误
    public static final int ARGUMENT_ERROR = 620;//参数错误
    public static final int QR_CODE = -2;//JavaScript交互参数表示扫描二维码
    /**
     * These are message type codes 1 to 5. The same numbers are reused by DO_CODE and the
     * Bluetooth request codes, so they are distinct only within their own check.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * 1001 and 1002 are kept clear of the message codes 1 to 5 above, so save results never
     * collide with them.
     */
    public static final int MESSAGE_SVAE_SUCCESS = 1001;
    public static final int MESSAGE_SVAE_FAILURE = 1002;
    //采购入库来源标记
    public static final String PURCHASE_IN_ACTIVITY = "PurchaseInActivity";
    String EMP_POSITION = "position";
    String  TENTANT_UDF5 = "tenant_udf5";
    String  TENTANT_UDF10 = "tenant_udf10";
    String  FROM_PUB_RESOURCE_ACTIVITY = "from_pub_resource_activity";
    String  FROM_PROMOTION_RESOURCE_ACTIVITY = "from_promotion_resource_activity";
    String  FROM_EX_PROMOTION_RESOURCE_ACTIVITY = "from_ex_promotion_resource_activity";
    /**
     * N and Y are single-letter flag strings, so compare them with equals.
     */
    String N = "N";
    String Y = "Y";
    /**
     * This is "20", the same string as DESC.
     */
    String SALES_ACCOUNT = "20";

    //预算管理
    String BUDGET_ADJUST_ACTIVITY = "BudgetAdjustActivity";
    String BUDGET_APPEND_ACTIVITY = "BudgetAppendActivity";
    String BUDGET_TRACK_ACTIVITY = "BudgetTrackActivity";
    String BUDGET_AUDIT_LIST_ACTIVITY = "BudgetAuditListActivity";

    String ORDER_UPDATE_LIMIT="ORDER_UPDATE_LIMIT";
    String LANGUAGE="language";

    String STOCK_EXCHANGE_ACTIVITY = "SalesExchangeActivity";
    String TENANT_LOGO = "tenantLogo";
    String TENANT = "tenant";
        String TENANT_ID = "tenantId";
    String TENANT_NAME = "tenantName";
    String TENANT_TITLE = "tenantTitle";
    String  DISTRIBUTOR_RETURN_LIST_ACTIVITY = "DistributorReturnListActivity";
    int  DISTRIBUTOR_RETURN_LIST_ACTIVITY_CODE = 700;
    String LOCATE_DURATION = "locate_duration";

    // 网络请求方式
    String HTTP_ATTACH = "ATTACH";
    String HTTP_FILE = "FILE";
    String HTTP_GET = "GET";
    String HTTP_POST = "POST";
    String HTTP_PUT = "PUT";
    /**
     * PORT_443 is a bare number, while PORT_80 carries a leading colon and a trailing slash, so
     * the two cannot be substituted for each other when building a URL.
     */
    String PORT_443 = "443";
    String PORT_80 = ":80/";

    // 设备信息
    String IMEI = "imei";
    String IMSI = "imsi";
    String OS_VERSION = "osVersion";

    // 拍照及相册请求码
    int CAMERA_RESULT_CUT = 3011;
    int PHOTO_PICKED_WITH_DATA = 3021;

    int FIND_CUSTOMER_LIST = 110;
    /**
     * This is 10, the same value as PASS_CODE and LIST_ITEM_SHOW_COUNT_10.
     */
    int FIND_TRACK_LIST = 10;
    int SELECT_ORDER_TYPE = 990;
    String OTHER = "other";
    String SHIPORDER_HISTORY_ACTIVITY = "ShipOrderHistoryActivity";
    String STOCKORIGINAL_LIST_ACTIVITY = "StockOriginalListActivity";
    String TRACKTIME = "trackTime";
    String WAREHOUSES = "warehouses";

    /**
     * One map is created when the interface initializes and is shared by every user. Final fixes
     * only the reference, so entries can be added and removed at runtime. HashMap does no locking
     * itself, so concurrent writers must coordinate.
     */
    HashMap<String, Integer> menuhp = new HashMap<>();
}
