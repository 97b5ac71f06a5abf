/*
 * Holds three lookup tables that turn menu item codes into Android resource ids. menuMap gives a
 * string resource for a label, menuImgMap gives a drawable for a menu icon, and visitImgMap gives
 * a drawable for each step of a visit flow. All three are built once, in the static block, when
 * the class is first initialized, and any read of one of the fields starts that initialization
 * first. A code can be in one map and not the other, so the label lookup and the icon lookup for
 * the same code may give a value and null. Keys match exactly, including case.
 */
package com.valtario.common.util;

import com.valtario.easysales.R;

import java.util.HashMap;

/**
 * Has no methods of its own, only the three static maps, which the static block fills.
 */
public class MenuIcon {

    /**
     * Maps a menu code to an R.string id for its label. It starts as null and is replaced by a
     * filled map in the static block; the field is public and not final, so other code can read,
     * change or reassign it.
     */
    public static HashMap<String, Integer> menuMap = null;
    /**
     * Maps a menu code to an R.drawable id for its icon. Its key set is not the same as menuMap's,
     * so a code present here may have no label entry, and the reverse.
     */
    public static HashMap<String, Integer> menuImgMap = null;
    /**
     * Maps a visit step code to an R.drawable id. It is a separate table, so a key here such as
     * STOCK does not clash with the same string in menuMap.
     */
    public static HashMap<String, Integer> visitImgMap = null;

    static {
        // Static initializers run in text order, so the null assignments above happen first and
        // these new maps then replace them before any outside code can read the fields.
        menuMap = new HashMap<String, Integer>();
        // ICON_SALES gets a label but no icon entry, so menuImgMap.get("ICON_SALES") returns null;
        // a caller unboxing that Integer to an int would throw a NullPointerException.
        menuMap.put("ICON_SALES", R.string.menu_xsgl);
        menuMap.put("SALESREPORT", R.string.menu_xssb);
        menuMap.put("SALESORDER", R.string.menu_ddcx);
        menuMap.put("SALESREFUND", R.string.menu_thsq);
        menuMap.put("REFUND_QUERY", R.string.menu_thcx);
        menuMap.put("SALESAPPROVAL", R.string.menu_xssp);
        menuMap.put("SALESLEDGER", R.string.menu_xstz);
        menuMap.put("REFUNDDETAIL", R.string.menu_thsp);
        menuMap.put("SALES_EXCHANGE", R.string.menu_hhsq);
        // STOCK_IN, STOCK_OUT and STOCK are given labels only; none of the three is ever put into
        // menuImgMap.
        menuMap.put("STOCK_IN", R.string.purchase_in);
        menuMap.put("STOCK_OUT", R.string.sales_ship);
        menuMap.put("STOCK", R.string.stock);
        menuMap.put("STOCK_MANAGE", R.string.menu_kcgl);
        menuMap.put("STOCK_QUERY", R.string.menu_kccx);
        menuMap.put("TRANSFER_APPLY", R.string.menu_dbsq);
        menuMap.put("TRANSFER_AUDIT", R.string.menu_dbsh);
        menuMap.put("TRANSFER_CONFIRM", R.string.menu_dbqr);
        menuMap.put("STOCKTAKE", R.string.menu_pd);
        menuMap.put("OFFICE", R.string.menu_rcbg);
        menuMap.put("CONTACTS", R.string.menu_txl);
        menuMap.put("TASK", R.string.menu_task);
        menuMap.put("NOTICE", R.string.menu_xwgg);
        menuMap.put("OTHERREPORT", R.string.menu_sjsb);
        menuMap.put("BUDGET_AUDIT_LIST", R.string.menu_yssp);
        menuMap.put("COST_LIST", R.string.menu_fysq);
        menuMap.put("COST_AUDIT_LIST", R.string.menu_fysp);
        menuMap.put("MASTER_DATA", R.string.menu_zsj);
        menuMap.put("CUSTOMER", R.string.menu_kh);
        menuMap.put("GOODS", R.string.menu_cp);
        menuMap.put("PERSONNEL_MANAGE", R.string.menu_rsgl);
        menuMap.put("ATTENDANCE", R.string.menu_ygkq);
        menuMap.put("TRACK_QUERY", R.string.menu_lsgj);
        menuMap.put("EMP_LOCATION", R.string.menu_rydw);
        menuMap.put("ICON_SERVICE", R.string.menu_shfw);
        menuMap.put("INSTALL_DISPATCH", R.string.menu_azfp);
        menuMap.put("REPAIR_DISPATCH", R.string.menu_wxfp);
        menuMap.put("INSTALL_ACTIVITY", R.string.menu_azpg);
        menuMap.put("INSTALL_JOB_LIST", R.string.menu_azrw);
        menuMap.put("INSTALL_HISTORY", R.string.menu_azls);
        menuMap.put("REPAIR_REPORT", R.string.menu_wxpg);
        menuMap.put("REPAIR_JOB_LIST", R.string.menu_wxrw);
        menuMap.put("REPAIR_HISTORY", R.string.menu_wxls);
        menuMap.put("PERSONAL_STOCK", R.string.menu_grkc);
        menuMap.put("DISTRIBUTION_REPORT", R.string.menu_pspg);
        menuMap.put("DISTRIBUTION_LIST", R.string.menu_psrw);
        menuMap.put("PRODUCT_RECYLE", R.string.menu_jjhs);
        menuMap.put("SALES_PARTS", R.string.menu_pjxl);
        menuMap.put("DELIVERY_HISTORY", R.string.menu_psls);
        menuMap.put("PICK_PARTS", R.string.menu_ll);
        menuMap.put("PARTS_RETURN", R.string.menu_tl);
        menuMap.put("STATISTIC_ANALYSIS", R.string.menu_tjfx);
        menuMap.put("SALES_DAILY", R.string.menu_xsrb);
        menuMap.put("GROSS_ANALYSIS", R.string.menu_mlfx);
        // ACCESSORY_SALES is put into menuMap again further down. HashMap.put replaces the value
        // for an existing key, so this menu_wwsb id does not stay in the map once the block
        // finishes.
        menuMap.put("ACCESSORY_SALES", R.string.menu_wwsb);
        menuMap.put("ACCESSORY_ORDER", R.string.menu_shxscx);
        menuMap.put("OTHERSHIP", R.string.menu_qtck);
        menuMap.put("OTHERSHIP_APPROVAL", R.string.menu_cksp);
        // These keys are lower camel case, unlike most others, and HashMap lookup compares strings
        // exactly, so "SECTIONPLAN" would not find this entry.
        menuMap.put("sectionPlan", R.string.createsectionPlan);
        menuMap.put("sectionRecord", R.string.createsectionRecord);
        menuMap.put("bilingRecord", R.string.createbilingRecord);
        menuMap.put("uploadfile", R.string.uploadfile);
        menuMap.put("OTHER_OUT", R.string.menu_qtckck);
        menuMap.put("PURCHASEORDER", R.string.menu_cgdd);
        menuMap.put("PURCHASE_IN", R.string.menu_rkzy);
        menuMap.put("RECEIVEINFO", R.string.menu_rkqd);
        menuMap.put("SALES_OUT", R.string.menu_xsck);
        menuMap.put("PICKORDER", R.string.menu_jhck);
        menuMap.put("SN_TRACE", R.string.sn_trace);
        menuMap.put("SALES_CHART", R.string.menu_xstj);
        menuMap.put("SALES_TREND", R.string.menu_xsqs);
        menuMap.put("SALES_COMPARE", R.string.sales_compare_title);
        menuMap.put("BUSINESS_SITUATION", R.string.menu_businessSituation);
        menuMap.put("SALARY_QUERY", R.string.salary_query);
        menuMap.put("SALES_RANK", R.string.menu_xspm);
        menuMap.put("COMPET_LIST", R.string.compet_add);
        menuMap.put("COMPET_SALES", R.string.menu_jpxs);


        // From here on, codes are added in themed groups, but grouping has no effect: each put
        // adds or replaces one key, and order matters only when the same key is put twice.
        menuMap.put("ENTRY", R.string.entrymanagement);
        menuMap.put("LEAVE", R.string.leavemanagement);
        menuMap.put("PERSONNEL", R.string.personnelmanagement);
        menuMap.put("ENTRY_APPROVE", R.string.entry_approve);
        menuMap.put("LEAVE_APPROVE", R.string.leave_approve);

        menuMap.put("ACCOUNT_RECEIVABLE", R.string.account_receivable);
        menuMap.put("ACCOUNT_PAYABLE", R.string.account_payable);

        menuMap.put("SALES_RECEIVE", R.string.sales_receive);
        menuMap.put("OUTBOUND_ORDER", R.string.menu_ckzy);
        menuMap.put("SHIPORDER_HISTORY", R.string.ship_history);


        menuMap.put("MARKET_ACTIVITY",R.string.market_activity);
        menuMap.put("SALES_OPPORTUNITY",R.string.saleschance);
        menuMap.put("LEADS",R.string.potential_customer);
        menuMap.put("CONTACT_LIST",R.string.constact_name);
        menuMap.put("CUSTOMER_LIST",R.string.customer_title);
        menuMap.put("CONTRACT_LIST",R.string.contract);
        menuMap.put("TASK_LIST",R.string.relevant_task);
        menuMap.put("SCHEDULE_LIST",R.string.relevant_schedule);
        menuMap.put("LEADS_ANALYSIS",R.string.leads_source);
        menuMap.put("SALES_FUNNEL",R.string.sales_funnel);
        menuMap.put("SIGNED_RATE",R.string.signed_rate);
        menuMap.put("WE_CHAT",R.string.we_chat);
        menuMap.put("ACCESSORY_SALES_AP",R.string.menu_pjxssp);
        menuMap.put("ACCESSORY_RETURN_AP",R.string.menu_pjthsp);
        menuMap.put("ACCESSORY_RETRUN_IN",R.string.menu_pjtxcx);
        menuMap.put("ACCESSORY_INQUIRY",R.string.menu_pjxscx);
        // Second put for ACCESSORY_SALES: it replaces the earlier menu_wwsb value, so after
        // initialization menuMap.get("ACCESSORY_SALES") returns R.string.accessory_report_title.
        menuMap.put("ACCESSORY_SALES", R.string.accessory_report_title);
        menuMap.put("ACCESSORY_RETRUN", R.string.menu_pjxsth);
        menuMap.put("ACCESSORY_LEDGER", R.string.menu_pjxstz);
        menuMap.put("STORE_SALES_ICON",R.string.store_sales_inquery);
        menuMap.put("APPROVAL_FLOW_ICON",R.string.approval_flow_inquery);

        // Uses the diamond form, so the type is the same HashMap<String, Integer> as the other two
        // maps.
        menuImgMap = new HashMap<>();
        // Several codes can share one drawable, as SALESREPORT, SALESORDER and SALES_OUT all do
        // with menu_sales_order, so the icon id alone cannot tell which code it came from.
        menuImgMap.put("SALESREPORT", R.drawable.menu_sales_order);
        menuImgMap.put("SALESORDER", R.drawable.menu_sales_order);
        menuImgMap.put("SALESREFUND", R.drawable.menu_sales_return);
        menuImgMap.put("REFUND_QUERY", R.drawable.menu_sales_return);
        menuImgMap.put("SALESAPPROVAL", R.drawable.menu_sales_audit);
        menuImgMap.put("SALESLEDGER", R.drawable.menu_daybook);
        menuImgMap.put("SALES_EXCHANGE", R.drawable.menu_sales_exchange);
        menuImgMap.put("STOCK_MANAGE", R.drawable.menu_stock_query);
        menuImgMap.put("STOCK_QUERY", R.drawable.menu_stock_query);
        // BARCODELOG_QUERY has an icon here but no label in menuMap, so a label lookup for it
        // returns null.
        menuImgMap.put("BARCODELOG_QUERY", R.drawable.menu_knowledge);
        menuImgMap.put("TRANSFER_APPLY", R.drawable.menu_transfer_requisition);
        menuImgMap.put("TRANSFER_CONFIRM", R.drawable.menu_transfer_confirm);
        menuImgMap.put("STOCKTAKE", R.drawable.menu_stock_counting);
        // STOCK_ORIGINAL is another icon-only code with no menuMap entry.
        menuImgMap.put("STOCK_ORIGINAL",R.drawable.menu_kcqc);
        menuImgMap.put("OFFICE", R.drawable.menu_address_book);
        menuImgMap.put("CONTACTS", R.drawable.menu_contacts);
        menuImgMap.put("TASK", R.drawable.menu_task);
        menuImgMap.put("NOTICE", R.drawable.menu_news);
        menuImgMap.put("OTHERREPORT", R.drawable.menu_data_report);
        menuImgMap.put("BUDGET_AUDIT_LIST", R.drawable.menu_budget);
        menuImgMap.put("COST_LIST", R.drawable.menu_cost);
        menuImgMap.put("COST_AUDIT_LIST", R.drawable.menu_budget);
        menuImgMap.put("MASTER_DATA", R.drawable.crm_related_contract);
        menuImgMap.put("CUSTOMER", R.drawable.menu_customer);
        menuImgMap.put("GOODS", R.drawable.menu_product);
        menuImgMap.put("PERSONNEL_MANAGE", R.drawable.crm_related_contract);
        menuImgMap.put("ATTENDANCE", R.drawable.menu_attendance);
        menuImgMap.put("TRACK_QUERY", R.drawable.menu_track);
        menuImgMap.put("EMP_LOCATION", R.drawable.menu_emp_location);

        // crm_related_contract is shared by ICON_SERVICE, MASTER_DATA, PERSONNEL_MANAGE and the
        // four lower camel case codes.
        menuImgMap.put("ICON_SERVICE", R.drawable.crm_related_contract);
        menuImgMap.put("INSTALL_DISPATCH", R.drawable.menu_install);
        menuImgMap.put("REPAIR_DISPATCH", R.drawable.menu_repair_assign);
        menuImgMap.put("INSTALL_ACTIVITY", R.drawable.menu_install_dispatch);
        menuImgMap.put("INSTALL_JOB_LIST", R.drawable.menu_install_task);
        menuImgMap.put("INSTALL_HISTORY", R.drawable.menu_install_query);
        menuImgMap.put("REPAIR_REPORT", R.drawable.menu_repair_dispatch);
        menuImgMap.put("REPAIR_JOB_LIST", R.drawable.menu_service_task);
        menuImgMap.put("REPAIR_HISTORY", R.drawable.menu_repair_list);

        menuImgMap.put("PERSONAL_STOCK", R.drawable.menu_personal_stock);
        menuImgMap.put("DISTRIBUTION_REPORT", R.drawable.menu_delivery_dispatch);
        menuImgMap.put("DISTRIBUTION_LIST", R.drawable.menu_delivery_task);
        menuImgMap.put("PRODUCT_RECYLE", R.drawable.menu_parts_recycle);
        menuImgMap.put("SALES_PARTS", R.drawable.menu_parts_sales);
        menuImgMap.put("DELIVERY_HISTORY", R.drawable.menu_delivery_query);
        menuImgMap.put("PICK_PARTS", R.drawable.menu_pick_parts);
        menuImgMap.put("PARTS_RETURN", R.drawable.menu_parts_return);

        menuImgMap.put("STATISTIC_ANALYSIS", R.drawable.menu_sales_statistics);
        menuImgMap.put("SALES_DAILY", R.drawable.menu_daily_sales);
        menuImgMap.put("GROSS_ANALYSIS", R.drawable.menu_gross_analysis);
        // This menu_accessory_sales value for ACCESSORY_SALES is replaced by the later put of the
        // same key, so menuImgMap ends up holding menu_data_report for it.
        menuImgMap.put("ACCESSORY_SALES", R.drawable.menu_accessory_sales);
        menuImgMap.put("ACCESSORY_ORDER", R.drawable.menu_accessory_sales);

        menuImgMap.put("OTHERSHIP", R.drawable.menu_othership);
        menuImgMap.put("sectionPlan", R.drawable.crm_related_contract);
        menuImgMap.put("sectionRecord", R.drawable.crm_related_contract);
        menuImgMap.put("bilingRecord", R.drawable.crm_related_contract);
        menuImgMap.put("uploadfile", R.drawable.crm_related_contract);
        menuImgMap.put("OTHER_OUT", R.drawable.menu_othership);
        menuImgMap.put("PURCHASEORDER", R.drawable.menu_purchase_order);
        menuImgMap.put("PURCHASE_IN", R.drawable.menu_rkzy);
        menuImgMap.put("RECEIVEINFO", R.drawable.menu_receiveinfo);
        menuImgMap.put("SALES_OUT", R.drawable.menu_sales_order);
        menuImgMap.put("PICKORDER", R.drawable.menu_pickorder);
        menuImgMap.put("SN_TRACE", R.drawable.menu_sn_track);
        menuImgMap.put("SALES_CHART", R.drawable.menu_sales_statistics);
        menuImgMap.put("SALES_TREND", R.drawable.menu_sales_trend);
        menuImgMap.put("SALES_COMPARE", R.drawable.menu_sales_compare);
        menuImgMap.put("SALES_RANK", R.drawable.menu_xlpm);
        menuImgMap.put("COMPET_LIST", R.drawable.menu_jpsb);
        menuImgMap.put("COMPET_SALES", R.drawable.menu_jpxssb);

        menuImgMap.put("ENTRY", R.drawable.menu_entry);
        menuImgMap.put("LEAVE", R.drawable.menu_leave);
        menuImgMap.put("PERSONNEL", R.drawable.menu_record);
        // ENTRY_APPROVE and LEAVE_APPROVE reuse menu_sales_compare, the same drawable as
        // SALES_COMPARE.
        menuImgMap.put("ENTRY_APPROVE", R.drawable.menu_sales_compare);
        menuImgMap.put("LEAVE_APPROVE", R.drawable.menu_sales_compare);
        menuImgMap.put("BUSINESS_SITUATION", R.drawable.menu_bussiness);


        menuImgMap.put("MARKET_ACTIVITY",R.drawable.menu_market);
        menuImgMap.put("SALES_OPPORTUNITY",R.drawable.menu_saleschance);
        menuImgMap.put("LEADS",R.drawable.menu_leads);
        menuImgMap.put("CONTACT_LIST",R.drawable.menu_contact);
        menuImgMap.put("CUSTOMER_LIST",R.drawable.menu_account);
        menuImgMap.put("CONTRACT_LIST",R.drawable.menu_contract);
        menuImgMap.put("TASK_LIST",R.drawable.menu_task);
        menuImgMap.put("SCHEDULE_LIST",R.drawable.menu_schedule);
        menuImgMap.put("LEADS_ANALYSIS",R.drawable.mennu_leads_analysis);
        menuImgMap.put("SALES_FUNNEL",R.drawable.menu_sales_funnel);
        menuImgMap.put("SIGNED_RATE",R.drawable.menu_signed_rate);
        menuImgMap.put("WE_CHAT",R.drawable.menu_chat);
        menuImgMap.put("ACCESSORY_SALES_AP",R.drawable.menu_accessory_sales);
        menuImgMap.put("ACCESSORY_RETURN_AP",R.drawable.menu_data_report);
        menuImgMap.put("ACCESSORY_RETRUN_IN",R.drawable.menu_data_report);
        menuImgMap.put("ACCESSORY_INQUIRY",R.drawable.menu_data_report);
        // Second put for ACCESSORY_SALES in this map; being later, its menu_data_report value is
        // the one a lookup returns.
        menuImgMap.put("ACCESSORY_SALES", R.drawable.menu_data_report);
        menuImgMap.put("ACCESSORY_RETRUN", R.drawable.menu_data_report);
        menuImgMap.put("ACCESSORY_LEDGER", R.drawable.menu_data_report);
        menuImgMap.put("SALARY_QUERY",R.drawable.menu_salary);

        // From here the block switches between the two maps, often putting a label and an icon for
        // the same code side by side; this is possible because both maps already exist when these
        // lines run.
        menuMap.put("CUSTOMER_VISIT",R.string.khbf);
        menuImgMap.put("CUSTOMER_VISIT", R.drawable.menu_visit);

        menuMap.put("VISIT_PLAN", R.string.visit_plan);
        menuImgMap.put("VISIT_PLAN", R.drawable.menu_visit_plan);
        menuMap.put("SALESORDER_PLAN", R.string.salesOrderPlan);
        menuImgMap.put("SALESORDER_PLAN", R.drawable.menu_sales_plan);

        menuImgMap.put("STORE_SALES_ICON",R.drawable.menu_stock_sale);
        menuImgMap.put("APPROVAL_FLOW_ICON",R.drawable.menu_sales_audit);
        // LORELIB is icon-only and shares menu_knowledge with BARCODELOG_QUERY.
        menuImgMap.put("LORELIB", R.drawable.menu_knowledge);

        //工作汇报
        menuImgMap.put("WORKREPORT", R.drawable.menu_workreport);
        //拜访计划
        menuImgMap.put("VISITPLAN", R.drawable.menu_visit_plan);
        //拜访排名
        menuImgMap.put("VISITRANK", R.drawable.menu_visit_rank);
        //赠品申请
        menuImgMap.put("APPROVEGIFT", R.drawable.menu_zpypsq);
        // 附件审批
        menuImgMap.put("FILEAPPROVE", R.drawable.menu_fjsp);
        // 促销方案
        menuImgMap.put("PROMOTION", R.drawable.menu_cxfa);
        // 排班
        menuImgMap.put("WORKSCHEDULE", R.drawable.menu_pb);
        // 经销商 应收
        menuImgMap.put("ACCOUNT_RECEIVABLE", R.drawable.menu_yskx);
        // 经销商 应付
        menuImgMap.put("ACCOUNT_PAYABLE", R.drawable.menu_yfkx);
        // 应收结款
        menuImgMap.put("SALES_RECEIVE", R.drawable.menu_xssk);
        // 出货订单
        menuImgMap.put("OUTBOUND_ORDER", R.drawable.menu_ckzy);
        // 已出货订单
        menuImgMap.put("SHIPORDER_HISTORY", R.drawable.menu_ckqd);

        // The icon for LOGISTICS_DISTRI_IOC is put before its label; since the maps are separate
        // and all puts finish inside this one block, the order between the two maps does not
        // matter.
        menuImgMap.put("LOGISTICS_DISTRI_IOC", R.drawable.menu_distrubtion);
        // 配送劵
        menuImgMap.put("DELIVERY_IOC", R.drawable.menu_delivery);
        // Both ..._IOC codes get their labels here, just after their icons, so each has an entry
        // in both maps.
        menuMap.put("LOGISTICS_DISTRI_IOC",R.string.delivery_title);
        menuMap.put("DELIVERY_IOC",R.string.distritution_tile);
        // CUSTOMER_STOCK, STORE_ORDER and STORE_REFUND receive icons only, with no label entries.
        menuImgMap.put("CUSTOMER_STOCK",R.drawable.menu_customerstock);
        menuImgMap.put("STORE_ORDER",R.drawable.menu_storeorder);
        menuImgMap.put("STORE_REFUND",R.drawable.menu_storerefund);
        // DISTRIB_HISTORY is added to both maps, so both lookups succeed for it.
        menuMap.put("DISTRIB_HISTORY",R.string.distritution_history_tile);
        menuImgMap.put("DISTRIB_HISTORY",R.drawable.menu_psls);


        menuMap.put("CONTAINER_TRANSFER", R.string.container_transfer);
        menuImgMap.put("CONTAINER_TRANSFER", R.drawable.menu_qsqr);
        // STORE_ORDER and STORE_REFUND are put again with the same drawables they already hold;
        // the replacement leaves the map contents unchanged.
        menuImgMap.put("STORE_ORDER", R.drawable.menu_storeorder);
        menuImgMap.put("STORE_REFUND", R.drawable.menu_storerefund);
        // 工况与意见
        menuImgMap.put("SUGGESTION", R.drawable.menu_gkyj);

        // Each pair in this run gives one code both a label and an icon, keeping the two lookups
        // in step for these codes.
        menuMap.put("REPAIR_TRACING", R.string.repair_tracing_title);
        menuImgMap.put("REPAIR_TRACING",R.drawable.menu_repair_tracing);
        menuMap.put("DISTRIBUTOR_ORDER", R.string.distributor_order_title);
        menuImgMap.put("DISTRIBUTOR_ORDER", R.drawable.menu_jxsxs);
        menuMap.put("PROMOTER_SALES_RANK", R.string.promoter_sales_rank);
        menuImgMap.put("PROMOTER_SALES_RANK", R.drawable.menu_cxyxlpm);
        menuMap.put("PURCHASE_DEALER",R.string.purchaseOrderDealer);
        menuImgMap.put("PURCHASE_DEALER", R.drawable.menu_jxscg);
        // The three EXCHANGEORDER codes get icons only; EXCHANGEORDER_CON and EXCHANGEORDER_VER
        // reuse the drawables of DEALER_CONFIRM and RECEIVE_CONFIRM.
        menuImgMap.put("EXCHANGEORDERDEALER", R.drawable.menu_sales_exchange);
        menuImgMap.put("EXCHANGEORDER_CON", R.drawable.menu_ddqr);
        menuImgMap.put("EXCHANGEORDER_VER", R.drawable.menu_shqr);
        menuMap.put("DEALER_CONFIRM",R.string.orderConfirm);
        menuImgMap.put("DEALER_CONFIRM", R.drawable.menu_ddqr);
        menuMap.put("RECEIVE_CONFIRM",R.string.confirmReceive_title);
        menuImgMap.put("RECEIVE_CONFIRM", R.drawable.menu_shqr);
        //橱柜订单计划
        menuMap.put("CUPBOARDORDER_PLAN", R.string.menu_cgxs);
        // CUPBOARDORDER_PLAN uses the same name, menu_cgxs, for both its string and drawable
        // resource; they are still two distinct ids from different R classes.
        menuImgMap.put("CUPBOARDORDER_PLAN", R.drawable.menu_cgxs);

        menuMap.put("PRINT_SERIAL_ICON", R.string.print_serial);
        menuImgMap.put("PRINT_SERIAL_ICON", R.drawable.menu_xlhdy);
        menuMap.put("CUSTOMER_ANALYSIS",R.string.customer_sales);
        // CUSTOMER_ANALYSIS reuses menu_sales_statistics, which STATISTIC_ANALYSIS and SALES_CHART
        // also map to.
        menuImgMap.put("CUSTOMER_ANALYSIS",R.drawable.menu_sales_statistics);

        //促销申请
        menuMap.put("PROMOTIONAL_RESOURCE", R.string.promotion_resource_title);
        // PROMOTIONAL_RESOURCE has both entries, while the three budget codes that follow get
        // icons only, so menuMap.get("BUDGET_APPEND") and the like return null.
        menuImgMap.put("PROMOTIONAL_RESOURCE", R.drawable.menu_promotion_resource);
        // 预算追加
        menuImgMap.put("BUDGET_APPEND", R.drawable.menu_yszj);
        // 预算调整
        menuImgMap.put("BUDGET_ADJUST", R.drawable.menu_ystz);
        // 预算跟踪
        menuImgMap.put("BUDGET_TRACK", R.drawable.menu_ysgz);
        // 经销商退货
        menuMap.put("DRLA_ICON", R.string.distributor_return_title);
        // DRLA_ICON is given both a label and an icon; WORKING_CIRCLE, next, is icon-only.
        menuImgMap.put("DRLA_ICON", R.drawable.menu_jxsth);
        // 经销商圈子
        menuImgMap.put("WORKING_CIRCLE",R.drawable.menu_circle);

        // 拜访流程图标
        visitImgMap = new HashMap<String, Integer>();
        // visitImgMap is built partway through the block, and the puts into menuImgMap carry on
        // after it; all of this still runs as one static initialization, so no reader sees a
        // half-built state in the normal initialization path.
        visitImgMap.put("CHECKIN", R.drawable.visit_jd);
        // This STOCK key names a visit step icon, visit_khkc, and is independent of the STOCK
        // label key in menuMap.
        visitImgMap.put("STOCK", R.drawable.visit_khkc);
        visitImgMap.put("COMPET", R.drawable.visit_jp);
        visitImgMap.put("VIVID", R.drawable.visit_sdh);
        visitImgMap.put("ORDER", R.drawable.visit_dd);
        visitImgMap.put("CHECKOUT", R.drawable.visit_ld);
        // SALES_PERFORMANCE and the entries after it go into menuImgMap, not visitImgMap, even
        // though they follow the visit entries; the map name on each put decides where it lands.
        menuImgMap.put("SALES_PERFORMANCE",R.drawable.menu_xsyj);
        //陈列检查
        menuImgMap.put("DISPLAY_CHECK",R.drawable.menu_cljc);
        // 本店库存(伙伴库存)
        menuImgMap.put("PARTNER_STOCK",R.drawable.menu_stock_query);
        // 合作伙伴盘点
        menuImgMap.put("PARTNER_INVENTORY",R.drawable.menu_stock_counting);
        // 线上培训
        menuImgMap.put("TRAIN_DATA",R.drawable.menu_data);
        // 线上考试
        menuImgMap.put("TRAIN_EXAMINATION",R.drawable.menu_examination);
        //个人报销
        menuImgMap.put("MENU_BXD",R.drawable.menu_data);
    }

}
