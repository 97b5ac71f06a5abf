/*
 * Holds the server endpoint paths as string constants and a few static helpers that turn a path
 * into an asynchronous HTTP call. Each helper builds a new HttpThreadPool from the caller's
 * Context and listener, the fixed string "auth", the request path, an optional body and a method
 * word (GET, POST, PUT, FILE or ATTACH), then calls execute on it at once. Paths ending in a slash
 * are roots for the overloads that take an actionId, which append the id as written. The base URL
 * is kept as mutable static state with a getter and setter, and nothing in this class joins it to
 * the paths.
 */
package com.valtario.net;

import android.content.Context;
import android.util.Log;

/**
 * Has no instance state: every field and method is static, so the class is used only by name and
 * its paths are shared by every caller in the process.
 */
public class MarketAPI {

	/**
	 * As a static final boolean set to a literal, this is a compile-time constant that Java
	 * inlines into the classes that read it, so changing it means recompiling those classes as
	 * well.
	 */
	public static final boolean USER_V2 = false;
	/**
	 * Public and not final, so it can be changed by assigning the field directly or through
	 * setAPI_BASE_URL. It is neither volatile nor guarded by a lock, so under the Java memory
	 * model a write made on one thread is not guaranteed to be seen by another. Set it on the
	 * thread that starts requests, or before any start.
	 */
	public static String API_BASE_URL = "https://api.example";
	/**
	 * A complete address, not a path, and it is not built from API_BASE_URL, so moving the base
	 * URL through the setter leaves this value where it is.
	 */
	public static String APP_UPDATE_URL = "https://update.example/platform/software/easysales.apk";

	/**
	 * A trailing slash marks a resource root: it is meant to be passed to an overload with an
	 * actionId, so that the id lands directly after the slash. For example, with id "7" the
	 * request path becomes "/eidpws/finance/financeReceive/7".
	 */
	public final static String ACTION_SALESRECEIVE = "/eidpws/finance/financeReceive/";
	public final static String ACTION_SALESORDER = "/eidpws/scm/salesOrder/";
	/**
	 * Book and updateBook have no trailing slash and are full paths, so they fit the overloads
	 * without an actionId. Appending an id here would run it straight onto "book".
	 */
	public final static String ACTION_SALESORDER_BOOK = "/eidpws/scm/salesOrder/book";
	public final static String ACTION_SALESORDER_BOOK_UPDATE = "/eidpws/scm/salesOrder/updateBook";

	public final static String ACTION_HRENTRY_CREATE = "/eidpws/hr/hrEntry/create";
	public final static String ACTION_HRENTRY_UPDATE = "/eidpws/hr/hrEntry/update";
	public final static String ACTION_HRENTRY_FIND = "/eidpws/hr/hrEntry/find";
	/**
	 * This delete constant is only the resource root. The record id must be supplied through an
	 * actionId overload, which turns the root into the full item path.
	 */
	public final static String ACTION_HRENTRY_DELETE = "/eidpws/hr/hrEntry/";
	public final static String ACTION_HRENTRY_APPROVE = "/eidpws/hr/hrEntry/getAuditTask";
	public final static String ACTION_LEAVEMANAGE_CREATE = "/eidpws/hr/leaveManage/create";
	public final static String ACTION_LEAVEMANAGE_UPDATE = "/eidpws/hr/leaveManage/update";
	public final static String ACTION_LEAVEMANAGE_DELETE = "/eidpws/hr/leaveManage/";
	public final static String ACTION_LEAVE_APPROVE = "/eidpws/hr/leaveManage/getAuditTask";
	/**
	 * The document-type code SALES_ORDER is a fixed segment inside the path rather than a
	 * parameter. The later billType and dict constants follow the same pattern and differ from
	 * each other only in that segment.
	 */
	public final static String ACTION_BILLTYPE_SALES_ORDER = "/eidpws/system/billType/SALES_ORDER/find";

	public final static String ACTION_HRSOCIALINSURANCE_CREATE = "/eidpws/hr/hrSocialInsurance/create";
	public final static String ACTION_HRSOCIALINSURANCE_UPDATE = "/eidpws/hr/hrSocialInsurance/update";
	public final static String ACTION_HRSOCIALINSURANCE_FIND = "/eidpws/hr/hrSocialInsurance/find";
	public final static String ACTION_HRSOCIALINSURANCE_DELETE = "/eidpws/hr/hrSocialInsurance/";

	public final static String ACTION_HRHOMERELATIONSHIP_CREATE = "/eidpws/hr/hrHomerelationship/create";
	public final static String ACTION_HRHOMERELATIONSHIP_UPDATE = "/eidpws/hr/hrHomerelationship/update";
	public final static String ACTION_HRHOMERELATIONSHIP_FIND = "/eidpws/hr/hrHomerelationship/find";
	public final static String ACTION_HRHOMERELATIONSHIP_DELETE = "/eidpws/hr/hrHomerelationship/";

	/**
	 * Shares the leaveManage root with the create, update, delete and approve constants above, but
	 * ends in "list", so it is a complete path and needs no id.
	 */
	public final static String ACTION_HRLEAVE_LIST = "/eidpws/hr/leaveManage/list";

	public final static String ACTION_HRWORKHISTORY_CREATE = "/eidpws/hr/hrWorkhistory/create";
	public final static String ACTION_HRWORKHISTORY_UPDATE = "/eidpws/hr/hrWorkhistory/update";
	public final static String ACTION_HRWORKHISTORY_FIND = "/eidpws/hr/hrWorkhistory/find";
	public final static String ACTION_HRWORKHISTORY_DELETE = "/eidpws/hr/hrWorkhistory/";

	/**
	 * From here the constants mix complete paths (no trailing slash) with roots that end in a
	 * slash. Check the last character before choosing between the overloads with and without an
	 * actionId.
	 */
	public static final String ACTION_CALCSALESCOMMISSION = "/eidpws/office/commissionResult/calcSalesCommission";
	public static final String ACTION_FIND_EMP = "/eidpws/system/user/findEmp";
	public static final String ACTION_FIND_DESIGNER = "/eidpws/system/user/findDesigner";
	public static final String ACTION_PURCHASE_ORDER_INQUIRY = "/eidpws/scm/purchaseOrder/find";
	public static final String ACTION_FIND_ENTRYAPPROVE = "/eidpws/hr/hrEntry/findEntryApprove";
	public static final String ACTION_ORDER_INQUIRY = "/eidpws/scm/salesOrder/find";
	public static final String ACTION_INBOUND_INQUIRY = "/eidpws/scm/inboundOrder/find";
	public static final String ACTION_OUTBOUND_INQUIRY = "/eidpws/scm/outboundOrder/find";
	public static final String ACTION_INBOUND_DETAIL = "/eidpws/scm/inboundOrderPart/";
	public static final String ACTION_INBOUND_ALL = "/eidpws/scm/inboundOrder/";
	public static final String ACTION_OUTBOUND = "/eidpws/scm/outboundOrder/";
	public static final String ACTION_OUTBOUND_ORDERPART = "/eidpws/scm/outboundOrderPart/";
	public static final String ACTION_BUDGET_SAVE = "/eidpws/budget/budget/create";
	public static final String ACTION_BUDGET_QUERY = "/eidpws/budget/budget/find";
	/**
	 * ACTION_BUDGET_CATEGORY and ACTION_BUDGET_DETAIL hold the identical string. HttpThreadPool
	 * therefore receives the same value in its name slot for both, and nothing passed from this
	 * class tells the two apart.
	 */
	public static final String ACTION_BUDGET_CATEGORY = "/eidpws/budget/budgetDetail/";
	public static final String ACTION_BUDGET_DETAIL = "/eidpws/budget/budgetDetail/";
	/**
	 * The approve root is the bare budget resource plus a slash. The approve action itself is
	 * therefore whatever the caller appends as actionId, for example an id or an id followed by a
	 * further segment.
	 */
	public static final String ACTION_BUDGET_APPROVE = "/eidpws/budget/budget/";
	public static final String ACTION_BUDGET_LIST = "/eidpws/budget/budget/ListBudget";
	public static final String ACTION_BUDGET_AUDIT_LIST = "/eidpws/budget/budget/list";
	public static final String ACTION_BUDGET_DETAIL_UPDATE = "/eidpws/budget/budgetDetail/update";
	public static final String ACTION_COST_TYPE = "/eidpws/budget/costType/findCostType";
	public static final String ACTION_OTHERSHIP = "/eidpws/scm/otherShip/";
	public static final String ACTION_OTHERSHIP_DETAIL = "/eidpws/scm/otherShipPart/";
	public static final String ACTION_OTHERSHIP_SAVE = "/eidpws/scm/otherShip/create";
	public static final String ACTION_OTHERSHIP_UPDATE = "/eidpws/scm/otherShip/update";
	public static final String ACTION_OTHERSHIP_QUERY = "/eidpws/scm/otherShip/find";
	public static final String ACTION_OTHERSHIP_APPROVAL = "/eidpws/scm/otherShip/list";
	public static final String ACTION_FIND_SERIALRULE = "/eidpws/base/serialRule/find";
	public static final String ACTION_COST_REQUEST = "/eidpws/budget/costReimburse/create";
	public static final String ACTION_COST_QUERY = "/eidpws/budget/costReimburse/find";
	public static final String ACTION_COST_DETAIL = "/eidpws/budget/costReimburseDetail/";
	public static final String ACTION_COST_APPROVE = "/eidpws/budget/costReimburse/";
	public static final String ACTION_COST_APPROVE_LIST = "/eidpws/budget/costReimburse/list";
	public static final String ACTION_COSTTYPE_FINDITEM = "/eidpws/budget/costType/findItem";
	/**
	 * The bare warehouse root ends in a slash and is extended by an actionId. The findPosition,
	 * findInventoryWarehouse and findAll constants sharing this root are complete paths.
	 */
	public static final String ACTION_WAREHOUSE = "/eidpws/base/warehouse/";
	public static final String ACTION_WAREHOUSE_ADDRESS = "/eidpws/base/warehouse/findPosition";
	public static final String ACTION_ACCESSORY_FIND = "/eidpws/office/commonAttachment/";
	public static final String ACTION_ADDRESS = "/eidpws/base/addressInfo/find";
	public static final String ACTION_DEFAULT_ADDRESS = "/eidpws/base/addressInfo/appFindDefaultAddr";
	public static final String ACTION_EMP_SALARY = "/eidpws/office/commissionResult/find";
	public static final String ACTION_FINDLOWEREMP = "/eidpws/system/user/findLowerEmp";       // 部门人员查询
	public static final String ACTION_GETSTOCK = "/eidpws/scm/stockPart/getStock";  // 查询商品库存
	public static final String ACTION_GETPACKSTOCK = "/eidpws/scm/stockPart/getPackStock";   // 库存套装配件
	/**
	 * Same string as ACTION_DEL_ORDER_PRODUCT further down. Which operation the server performs
	 * depends on the suffix the caller appends and on which helper it calls, not on the constant's
	 * name.
	 */
	public static final String ACTION_PROMOTION = "/eidpws/scm/salesOrderPart/";   // 特价查询
	public static final String ACTION_INVENTORY_QUERY = "/eidpws/scm/stockInventory/list";   // 盘点查询
	public static final String ACTION_INVENTORY_SAVE = "/eidpws/scm/stockInventory/save";   // 新建盘点
	public static final String ACTION_INVENTORY_DELETE = "/eidpws/scm/stockInventory/";   // 删除盘点
	public static final String ACTION_INVENTORY_SUBMITINVENTORY = "/eidpws/scm/stockInventory/submitInventory";   // 提交盘点
	public static final String ACTION_INVENTORY_PART = "/eidpws/scm/stockInventoryPart/list";  // 库存盘点
	public static final String ACTION_INVENTORY_DELETESN = "/eidpws/scm/stockInventoryPart/delInventorySn";   // 删除SN
	public static final String ACTION_INVENTORY_PART_SAVE = "/eidpws/scm/stockInventory/saveResult"; // 提交配件库存盘点结果
	public static final String ACTION_INVENTORY_WAREHOUSE = "/eidpws/base/warehouse/findInventoryWarehouse"; // 查询仓库
	public static final String ACTION_INVENTORY_DIFFERENCE = "/eidpws/scm/stockInventoryPart/diff";   // 盘点差异
	public static final String ACTION_INVENTORY_DIFFERENCE_REASON = "/eidpws/scm/stockInventoryPart/saveReason";   // 差异盘点原因保存
	public static final String ACTION_STOCK_QUERY = "/eidpws/scm/stockPart/find";   // 现有库存查询
	public static final String ACTION_FIND_STOCK_SN = "/eidpws/scm/stockPartSn/findStockSnBySn";   //  根据SN查找库存
	public static final String ACTION_TRANSFER_QUERY = "/eidpws/scm/transfer/order/find"; // 调货查询
	/**
	 * ACTION_TRANSFER_DETAIL and ACTION_TRANSFER_DELETE are the same string. The helper chosen
	 * (GET versus POST or PUT) and the appended id decide the request, so swapping these two
	 * constants changes nothing on the wire.
	 */
	public static final String ACTION_TRANSFER_DETAIL = "/eidpws/scm/transfer/order/"; // 调货领货单详情
	public static final String ACTION_TRANSFER_SAVE = "/eidpws/scm/transfer/order/create";   // 调货新增
	public static final String ACTION_RECEIVE_SAVE = "/eidpws/finance/financeReceive/create"; // 收款信息新增
	public static final String ACTION_RECEIVE_LIST = "/eidpws/finance/financeReceive/findFinanceReceive";   // 收款信息列表
	public static final String ACTION_RECEIVE_UPDATE = "/eidpws/finance/financeReceive/update"; // 收款信息更新
	public static final String ACTION_GOODS_PRICES = "/eidpws/base/priceListDetail/findPricesClient";   // 根据商品和配件查配件配置的价格关联表
	public static final String ACTION_TRANSFER_UPDATE = "/eidpws/scm/transfer/order/update"; // 调货编辑
	public static final String ACTION_TRANSFER_DELETE = "/eidpws/scm/transfer/order/"; // 删除调货单
	public static final String ACTION_TRANSFER_CONFIRM = "/eidpws/scm/transfer/inform/find"; // 调货确认列表查询
	public static final String ACTION_TRANSFERPART_DELETE = "/eidpws/scm/transfer/orderPart/";   // 调货删除配件
	/**
	 * Identical to ACTION_STOCK_TRACINGLOG further down, so either name produces the same request
	 * path.
	 */
	public static final String ACTION_TRACE_SN = "/eidpws/scm/stockTracingLog/"; // 调货tracesn查询
	public static final String ACTION_TRANSFER_INFORM = "/eidpws/scm/transfer/inform/"; // 调货确认
	public static final String ACTION_EMP_FINDALL = "/eidpws/system/user/find";       // 人员查询
	public static final String ACTION_ACCOUNT_RECEIVABLE = "/eidpws/finance/financeReceive/findCustomerFinance";   // 应收
	public static final String ACTION_ACCOUNT_PAYABLE = "/eidpws/finance/financePayment/findVendorFinance";   // 应付
	public static final String ACTION_CUSTOMER_CATEGORY = "/eidpws/system/dict/CUSTOMER_CATEGORY/detail";   // 客户分类
	public static final String ACTION_STAFF_SIZE = "/eidpws/system/dict/EMP_SCALE/detail";         // 员工规模
	public static final String ACTION_CREDIT_GRADE = "/eidpws/system/dict/CREDIT_GRADE/detail";         // 信用等级
	public static final String ACTION_COST_APPLY_TYPE = "/eidpws/system/dict/COST_APPLY_TYPE/detail";         // 费用类型
	/**
	 * The name is kept exactly as declared, including its character after "MONIT", and callers
	 * must reference it by that spelling.
	 */
	public static final String ACTION_DATA_MONIT0R = "/eidpws/core/common/saveTraffic";       // 数据监控
	public static final String ACTION_IMG_UPLOAD = "/eidpws/core/common/upload";         // 图片上传
	public static final String ACTION_CHOOSE_GOODS = "/eidpws/base/goodsPackDetail/findUnChoosedPart"; // 根据商品查询商品配件
	public static final String ACTION_PARTNER_STOCKPART = "/eidpws/partner/stock/"; // 门店自有库存配件查询
	/**
	 * Like the SALES_ORDER and CUSTOMER bill types, the PRODUCT_BRANCH code is fixed in the path,
	 * so each category needs its own constant instead of a parameter.
	 */
	public static final String ACTION_GOODS_BRANCH = "/eidpws/system/billType/PRODUCT_BRANCH/find";
	public static final String ACTION_PACK_PRICE = "/eidpws/base/priceList/findPackPrice";   // 套装商品价格查询
	public static final String ACTION_CUSTOMER_PRICE = "/eidpws/base/priceList/findAll";   // 客户价格查询
	public static final String ACTION_CUSTOMER_QUERY = "/eidpws/base/customer/find"; // 客户查询
	public static final String ACTION_CUSTOMER_SAVE = "/eidpws/base/customer/save";
	public static final String ACTION_PRODUCT_TYPE = "/eidpws/base/goodsType/find";   // 商品型号查询
	public static final String ACTION_SIGNREADED = "/eidpws/core/notification/signReaded/";   // 消息设置已阅读
	/**
	 * Unlike the other update constants, which end in "update", this one ends in a slash. The
	 * customer id is expected to follow it through an actionId overload.
	 */
	public static final String ACTION_CUSTOMER_UPDATE = "/eidpws/base/customer/update/"; // 客户更新
	public static final String ACTION_CUSTOMER_TYPE = "/eidpws/system/billType/CUSTOMER/find";   // 客户类型
	public static final String ACTION_DEL_CUSTOMER = "/eidpws/base/customer/";
	public static final String ACTION_DEL_ORDER_PRODUCT = "/eidpws/scm/salesOrderPart/";
	public static final String ACTION_SALESCHANNEL_FIND = "/eidpws/market/salesChannel/find"; // 销售渠道查询
	public static final String ACTION_VISITPROCESS_ALL = "/eidpws/market/visitProcessDefinition/findAll";   // 拜访流程查询
	public static final String ACTION_VISITPROCESS_ASSIGNCUSTOMER = "/eidpws/market/visitProcessAssignCustomer/find";   // 我的任务查询

	public static final String ACTION_USER_FINDALLRECORD = "/eidpws/system/user/findAllRecord"; // 查询用户历史登录成功的记录
	/**
	 * Equal to ACTION_RECEIVEPART_SN below. Both rely on the appended suffix to select the
	 * receive-part record or its serial numbers.
	 */
	public static final String ACTION_RECEIVEINFO_DETAIL = "/eidpws/scm/receivePart/"; // 收货详情
	public static final String ACTION_RECEIVEINFO_SAVE = "/eidpws/scm/purchaseOrder/saveReceiveInfo"; // 收货保存
	public static final String ACTION_RECEIVEINFO_FIND = "/eidpws/scm/receiveInfo/find"; // 收货查询
	public static final String ACTION_RECEIVEINFO_CANCEL = "/eidpws/scm/receiveInfo/"; // 取消收货
	public static final String ACTION_CUSTOMER_FINANCERECEIVE = "/eidpws/finance/financeReceive/findByCustomerId"; // 查询客户财务信息
	/**
	 * This constant and the next differ only in the single-letter segment, N or Y, before
	 * findByCustomerId. That segment is fixed text in the path, and the customer is still supplied
	 * separately by the caller.
	 */
	public static final String ACTION_CUSTOMER_SALESORDER = "/eidpws/scm/salesOrder/N/findByCustomerId"; // 客户对应的交易订单
	public static final String ACTION_CUSTOMER_SALESRETURN = "/eidpws/scm/salesOrder/Y/findByCustomerId"; // 客户对应的退货记录

	/**
	 * The purchase-order root is used with an appended id. The update, create and saveInAll
	 * constants below are complete paths under the same root.
	 */
	public static final String ACTION_PURCHASEORDER = "/eidpws/scm/purchaseOrder/"; // 采购订单删除
	public static final String ACTION_PURCHASEORDER_DETAIL = "/eidpws/scm/purchaseOrderPart/"; // 采购订单详情
	public static final String ACTION_PURCHASEORDER_UPDATE = "/eidpws/scm/purchaseOrder/update"; // 采购订单更新
	public static final String ACTION_PURCHASEORDER_SAVE = "/eidpws/scm/purchaseOrder/create"; // 采购订单新增
	public static final String ACTION_PURCHASEORDER_SAVEALL = "/eidpws/scm/purchaseOrder/saveInAll"; // 一键入库

	public static final String ACTION_RECEIVEPART_SN = "/eidpws/scm/receivePart/"; // 查询SN
	public static final String ACTION_OTHERSHIP_BILLTYPE = "/eidpws/system/billType/OTHER_SHIP/find"; // 单据类型查询
	public static final String ACTION_OTHERSHIP_VENDOR = "/eidpws/base/vendor/findCombo"; // 供应商查询
	public static final String ACTION_OTHERSHIP_CUSTOMER = "/eidpws/base/customer/findCombo"; // 客户查询

	public static final String ACTION_REGIONAREA = "/eidpws/base/regionArea/find"; // 经营区域查询

	public static final String ACTION_SYSHELP = "/eidpws/system/help/find"; // 获取系统帮助

	public static final String ACTION_SALESTREND = "/eidpws/report/sales/qtyPlan/salesTrend"; // 数量计划销售分析查询
	public static final String ACTION_SALESPRICETREND = "/eidpws/report/sales/billPrice/salesTrend"; // 开单价计划销售分析查询
	public static final String ACTION_TRENDQTYCONTRAST = "/eidpws/report/sales/qtyPlan/trendContrast"; // 数量销售分析查询
	public static final String ACTION_TRENDPRICECONTRAST = "/eidpws/report/sales/billPrice/trendContrast"; // 开单价销售分析查询

	public static final String ACTION_SALESAVGTREND = "/eidpws/report/sales/priceAvg/salesTrend";

	public static final String ACTION_STOCKPART = "/eidpws/scm/stockPart/";    // 添加库存

	/**
	 * A second serial-rule lookup beside ACTION_FIND_SERIALRULE. They point at different server
	 * resources (snRule versus serialRule), so they are not interchangeable.
	 */
	public static final String ACTION_FIND_SERIALRULE_V2 = "/eidpws/base/snRule/loadAllEnableSnRule"; // 查询启用的SN规则

	/**
	 * Has no trailing slash. If it is passed to an actionId overload, the caller must begin the id
	 * with its own separator: the id "5" alone would yield "vanwardOrder5".
	 */
	public static final String ACTION_VANWARD_ORDER = "/eidpws/scm/vanwardOrder"; // 提交售后订单
	public final static String ACTION_YFWINSTALL_ORDER = "/eidpws/service/yfwInstallOrder/";

	public final static String ACTION_LEAVEAPPROVE = "/eidpws/hr/leaveManage/leaveApprove";       //离职申请审核

	public static final String ACTION_APPROVAL_FLOW_FIND = "/eidpws/office/approveFlow/find";
	public static final String ACTION_APPROVAL_TASK_FIND = "/eidpws/office/approveTask/";
	public static final String ACTION_APPROVEFLOW = "/eidpws/office/approveFlowDetail/";
	/**
	 * The upgrade root ends in a slash, so it is meant to be completed by an appended actionId
	 * rather than called as is.
	 */
	public static final String ACTION_APP_UPGRADE = "/eidpws/core/common/upgrade/";
	public static final String ACTION_ATTACHMENT_SAVE = "/eidpws/office/commonAttachment/save";
	public static final String ACTION_ATTENDANCE_LOCATION = "/eidpws/hr/attendanceLocation/findLocation";
	public static final String ACTION_ATTENDANCE_QUERY = "/eidpws/hr/attendance/find";
	public static final String ACTION_ATTENDANCE_SAVE = "/eidpws/hr/attendance/save";
	public static final String ACTION_BUSINESSSITUATION = "/eidpws/report/sales/businessSituation";
	public static final String ACTION_CORE_PUSH = "/eidpws/core/push/";
	public static final String ACTION_COST_UPDATE = "/eidpws/budget/costReimburse/update";
	public static final String ACTION_CUSTOMERCREDITREQUEST = "/eidpws/base/customerCreditRequest/";
	public static final String ACTION_CUSTOMER_ALLOWLIMIT = "/eidpws/base/customer/findAllowLimit";
	public static final String ACTION_CUSTOMER_GRADE = "/eidpws/system/dict/CUSTOMER_LEVEL/detail";
	public static final String ACTION_CUSTOMER_INDUSTRY = "/eidpws/system/dict/CUSTOMER_INDUSTRY/detail";
	public static final String ACTION_CUSTOMER_INFO = "/eidpws/base/customer/view/";
	public static final String ACTION_CUSTOMER_INTENT = "/eidpws/system/dict/CUSTOMER_INTENT/detail";
	public static final String ACTION_DAILY_DETAIL = "/eidpws/scm/salesOrderPart/daily";
	public static final String ACTION_DAILY_ITEM = "/eidpws/scm/salesOrderPart/listOrder";
	public static final String ACTION_DAILY_SALES = "/eidpws/scm/salesOrderPart/count";
	public static final String ACTION_DASHBOARD_SALES = "/eidpws/report/sales/kanban";
	public static final String ACTION_EMP_LOCATION = "/eidpws/hr/empTrack/track";
	public static final String ACTION_EMP_STATUS = "/eidpws/hr/empWorktime/findWorktimeClient";
	public static final String ACTION_FAQ_DETAIL = "/eidpws/system/feedback/";
	public static final String ACTION_FAQ_FINDALL = "/eidpws/system/feedback/findAll";
	public static final String ACTION_FAQ_SAVE = "/eidpws/system/feedback/save";
	public static final String ACTION_FINANCENOTICE_BYRELORDER = "/eidpws/finance/financeNotice/findByRelOrderNo";
	public static final String ACTION_FINANCENOTICE_SAVE = "/eidpws/scm/cupboardOrderPlan/createFinanceNotice";
	public static final String ACTION_FINANCENOTICE_UPDATE = "/eidpws/scm/cupboardOrderPlan/editFinanceNotice";
	public static final String ACTION_FINANCE_TYPE = "/eidpws/system/billType/FINANCE_RECEIVE/find";
	public static final String ACTION_FINDALLGOODS = "/eidpws/base/goods/findAllGoods";
	public static final String ACTION_FINDCLIENTORG = "/eidpws/system/organization/find";
	public static final String ACTION_FINDSYSTEMSETTING = "/eidpws/system/auth/findSystemSetting";
	public static final String ACTION_FIND_GOODS = "/eidpws/base/goods/findGoods";
	/**
	 * Same string as ACTION_APPROVAL_TASK_FIND, so the count and find variants differ only in the
	 * suffix the caller appends after the approveTask root.
	 */
	public static final String ACTION_FIND_TASK_COUNT = "/eidpws/office/approveTask/";
	public static final String ACTION_GOODS_PACK = "/eidpws/base/goodsPack/findGoodsPack";
	public static final String ACTION_GOODS_STOCKS = "/eidpws/scm/stockPart/getStockByWarehouseId";
	public static final String ACTION_LOGIN = "/eidpws/system/user/login";
	public static final String ACTION_NOTICE = "/eidpws/office/notice/find";
	public static final String ACTION_NOTICE_DETAIL = "/eidpws/office/notice/view";
	public static final String ACTION_NOTICE_PUSH = "/eidpws/office/notice/push";
	public static final String ACTION_NOTICE_REPLY = "/eidpws/office/notice/";
	public static final String ACTION_NOTICE_SAVE = "/eidpws/office/notice/create";
	public static final String ACTION_NOTIFICATION = "/eidpws/core/notification/find";
	public static final String ACTION_OFFICE_KNOWLEDGE = "/eidpws/office/knowledge/";
	public static final String ACTION_OFFLINE = "/eidpws/system/onlineUser/offline";
	public static final String ACTION_ORDER_TIMELINE = "/eidpws/core/log/monitor/";
	public static final String ACTION_OUTWAREHOUSE = "/eidpws/base/warehouse/findAll";
	public static final String ACTION_PAYABLE_WARNING = "/eidpws/finance/financePayment/getOrderPaymentClient";
	public static final String ACTION_PRICELIST = "/eidpws/base/priceListDetail/findByCustomerAndPart";
	/**
	 * This path has no module segment between the prefix and findGoodsByBarcode, unlike
	 * ACTION_SCAN. The two strings differ and lead to different server paths.
	 */
	public static final String ACTION_PRODUCT_IFNO = "/eidpws/findGoodsByBarcode";
	public static final String ACTION_RECEIVABLE_WARNING = "/eidpws/finance/financeReceive/getOrderReceiveClient";
	public static final String ACTION_RECEIVE_ACCOUNT = "/eidpws/base/capitalAccount/findAccount";
	public static final String ACTION_REFUNDPART = "/eidpws/scm/salesRefundPart/";
	public static final String ACTION_REFUND_DETAIL = "/eidpws/scm/salesRefund/";
	public static final String ACTION_RESOURCE = "/eidpws/system/auth/findAuthResource";
	public static final String ACTION_SALES_ANALYSIS = "/eidpws/scm/salesOrderPart/grossProfit";
	public static final String ACTION_SALES_DATA_DAILY = "/eidpws/report/scmAnalysis";
	public static final String ACTION_SALES_EXCHANGE = "/eidpws/scm/salesExchange/save";
	/**
	 * Only the report root. The specific ranking report is chosen entirely by the suffix the
	 * caller appends.
	 */
	public static final String ACTION_SALES_RANK = "/eidpws/report/sales/";
	public static final String ACTION_SALES_REFUND = "/eidpws/scm/salesRefund/create";
	public static final String ACTION_SALES_REFUND_QUERY = "/eidpws/scm/salesRefund/find";
	public static final String ACTION_SALES_REPORT = "/eidpws/scm/salesOrder/create";
	public static final String ACTION_SALES_RESOURCE = "/eidpws/base/salesResource/";
	public static final String ACTION_SCAN = "/eidpws/base/goods/findGoodsByBarcode";
	public static final String ACTION_SCAN_LOGIN = "/eidpws/system/qrcodeLogin/";
	public static final String ACTION_SHIPORDERPART_SN = "/eidpws/scm/shipOrderPart/";
	public static final String ACTION_SHIP_ORDER = "/eidpws/scm/shipOrder/";
	public static final String ACTION_SHIP_ORDER_HISTORY = "/eidpws/scm/shipOrder/find";
	public static final String ACTION_SHIP_ORDER_HISTORY_DETAIL = "/eidpws/scm/shipOrderPart/";
	public static final String ACTION_STOCKORIGINAL_FIND = "/eidpws/scm/stockOriginal/list";
	public static final String ACTION_STOCKORIGINAL_SAVE = "/eidpws/scm/stockOriginal/saveSingleResult";
	public static final String ACTION_STOCK_TRACINGLOG = "/eidpws/scm/stockTracingLog/";
	public static final String ACTION_STOCK_WARNING = "/eidpws/base/goodsControl/find";
	public static final String ACTION_TRACK_FINDLAST = "/eidpws/hr/empTrack/findLast";
	public static final String ACTION_TRACK_QUERY = "/eidpws/hr/empTrack/find";
	public static final String ACTION_TRACK_SAVE = "/eidpws/hr/empTrack/save";
	public static final String ACTION_TRACK_SEND = "/eidpws/hr/empTrack/send";
	public static final String ACTION_TRACK_SENDMSG = "/eidpws/hr/empTrack/sendMsg";
	public static final String ACTION_UNREAD_NOTIFICATION = "/eidpws/system/user/findTask";
	public static final String ACTION_UPDATEPWD = "/eidpws/system/user/changePassword";
	public static final String ACTION_UPDATEUSERRECORD = "/eidpws/system/user/updateUserRecord";
	public static final String ACTION_UPDATE_ORDERREFUND = "/eidpws/scm/salesRefund/update";
	public static final String ACTION_UPDATE_SALEORDER = "/eidpws/scm/salesOrder/update";
	public static final String ACTION_UPLOAD_ERROR_INFO = "/eidpws/core/exceptionLog/save";
	public static final String ACTION_USERINFO = "/eidpws/system/user/save";
	public static final String ACTION_VENDOR_INQUIRY = "/eidpws/base/vendor/find";
	public static final String ACTION_WARNING_INFO = "/eidpws/report/scmAnalysis/getWarningInfo";

	/**
	 * Returns whatever value the static field holds at the moment of the call, including a value
	 * assigned directly to the public field without going through the setter.
	 */
	public static String getAPI_BASE_URL() {
		return API_BASE_URL;
	}

	/**
	 * The parameter has the same name as the field, so the assignment must qualify the field with
	 * the class name. Written unqualified, the parameter would be assigned to itself and the
	 * stored base URL would stay unchanged.
	 */
	public static void setAPI_BASE_URL(String API_BASE_URL) {
		MarketAPI.API_BASE_URL = API_BASE_URL;
	}

	public static void getRequest(Context context, ApiAsyncTask.ApiRequestListener listener, final String actionName) {
		// With no id, the same actionName fills both the name slot and the path slot, and the body
		// is null because a GET here never carries one.
		new HttpThreadPool(context, actionName, listener, "auth", actionName, null, "GET").execute();
	}

	public static void getRequest(Context context, ApiAsyncTask.ApiRequestListener listener, final String actionName, String actionId) {
		// Plain string concatenation with no separator added: "/eidpws/base/customer/view/" plus
		// "12" gives "/eidpws/base/customer/view/12". A null actionId is turned into the text
		// "null" by Java and sent as part of the path.
		String actionSuffix = actionName + actionId;
		// The bare actionName still goes in the name slot while the combined path goes in the path
		// slot, so the listener side receives the constant unchanged, without the id.
		new HttpThreadPool(context, actionName, listener, "auth", actionSuffix, null, "GET").execute();
	}

	public static void postRequest(Context context, ApiAsyncTask.ApiRequestListener listener, Object data, String actionName) {
		// Only the body type is logged, request bodies may carry credentials
		Log.i(actionName, data == null ? "" : data.getClass().getSimpleName());
		// Logging happens on the calling thread before the request is scheduled, so a log line
		// appears even for a request that later fails.
		new HttpThreadPool(context, actionName, listener, "auth", actionName, data, "POST").execute();
	}

	public static void postRequest(Context context, ApiAsyncTask.ApiRequestListener listener, Object data, String actionName, String actionId) {
		// Joins the id exactly as in the GET overload. An empty actionId leaves the root path,
		// trailing slash included, and a null one appends "null".
		String actionSuffix = actionName + actionId;
		// Only the body type is logged, request bodies may carry credentials
		Log.i(actionName, data == null ? "" : data.getClass().getSimpleName());
		// The body goes to HttpThreadPool as a plain Object, so how it is serialised is decided
		// there. The name slot again keeps the unsuffixed actionName.
		new HttpThreadPool(context, actionName, listener, "auth", actionSuffix, data, "POST").execute();
	}

	/**
	 * The only PUT helper requires an actionId and never sends a body, so a PUT that needs a
	 * payload cannot be made through this class.
	 */
	public static void putRequest(Context context, ApiAsyncTask.ApiRequestListener listener, String actionName, String actionId) {
		// Same concatenation as the other id overloads: the root
		// "/eidpws/core/notification/signReaded/" with id "3" becomes ".../signReaded/3".
		String actionSuffix = actionName + actionId;
		new HttpThreadPool(context, actionName, listener, "auth", actionSuffix, null, "PUT").execute();
	}

	public static void UploadRequest(Context context, ApiAsyncTask.ApiRequestListener listener, Object data, String actionName) {
		// The method word "FILE" is passed in place of an HTTP verb, with the path used as given.
		// Unlike postRequest, this helper logs nothing, so uploads leave no trace in the log from
		// this class.
		new HttpThreadPool(context, actionName, listener, "auth", actionName, data, "FILE").execute();
	}

	public static void UploadAttach(Context context, ApiAsyncTask.ApiRequestListener listener, Object data, String actionName) {
		// Differs from UploadRequest only in the method word "ATTACH". The same data object and
		// path handling apply, and the two words reach HttpThreadPool as distinct values.
		new HttpThreadPool(context, actionName, listener, "auth", actionName, data, "ATTACH").execute();
	}


}
