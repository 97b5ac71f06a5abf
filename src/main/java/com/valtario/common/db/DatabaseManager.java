package com.valtario.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.valtario.common.bean.AllowLimitSales;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.CustomerPriceList;
import com.valtario.common.bean.DictItem;
import com.valtario.common.bean.Emp;
import com.valtario.common.bean.GoodsType;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.RegionArea;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.bean.Vendor;
import com.valtario.common.bean.VisitCustomer;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.PriceList;
import com.valtario.scm.bean.SerialRule;
import com.valtario.scm.bean.StockInventory;
import com.valtario.scm.bean.StockInventoryPart;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every query is an instance method on one shared object. The static fields below are set by
 * initializeInstance and getInstance, while mDatabase and the open counter belong to the single
 * instance that initializeInstance creates.
 */
public class DatabaseManager {

    /**
     * Created only by the first initializeInstance call. Later calls keep it, so there is one
     * manager for the life of the process.
     */
    private static DatabaseManager instance;
    /**
     * Source of the real connection. It is assigned together with instance, so a different helper
     * passed to a later initializeInstance call is not used.
     */
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Private preferences file "passwordFile". It supplies the login values "tenant", "empId" and
     * "orgId" read here, and holds the per-table sync times written by the insert methods. Every
     * initializeInstance call replaces it.
     */
    private static SharedPreferences sp;
    /**
     * Connection shared by all methods between openDatabase and closeDatabase. The methods use
     * this field directly after opening rather than the value openDatabase returns, so they depend
     * on it being set by that call.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of outstanding opens. The connection is fetched when the count goes from 0 to 1 and
     * closed when it returns to 0. A nested pair, such as getSysTime called while insertGoods
     * holds the connection, therefore moves the count 1→2→1 and leaves the outer connection open.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Tenant and employee id joined by an underscore, for example tenant "t1" and empId "42" give
     * "t1_42". It is written into loginEmpId columns, used to filter reads, and used as the prefix
     * of sync-time preference keys such as "t1_42_goods_tab_SYN".
     */
    private static String TENANTID_EMPID;
    /**
     * Context used to open the preferences and to read string resources, such as the status label
     * that getInventoryByLoginEmp puts on each stock count.
     */
    private static Context context;

    /**
     * Must be called before any getInstance call. Context and preferences are refreshed on every
     * call, but the instance and helper are set only the first time, so re-initialising with
     * another helper does not switch databases.
     */
    public static synchronized void initializeInstance(
            SQLiteOpenHelper helper, Context context) {
        DatabaseManager.context = context;
        sp = DatabaseManager.context.getSharedPreferences("passwordFile",
                Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * Throws IllegalStateException until initializeInstance has run. After that, every call
     * re-reads tenant and empId, so the shared key follows the current preferences. Insert methods
     * that call getInstance().getSysTime partway through refresh the key at that point as well.
     */
    public static synchronized DatabaseManager getInstance() {

        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class
                    .getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        // Built from the preferences each time rather than cached, so a login change becomes
        // visible to queries after the next getInstance call.
        TENANTID_EMPID = sp.getString("tenant", "") + "_"
                + sp.getString("empId", "");

        return instance;
    }

    /**
     * Raises the open count. Only the first opener asks the helper for a writable connection;
     * later callers get the same object. Each call must be matched by one closeDatabase, or the
     * connection stays open for everyone.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Counts the same way as openDatabase, but when it is the first opener it takes the helper's
     * readable connection. If a writable connection is already open, that one is returned
     * unchanged.
     */
    public synchronized SQLiteDatabase openOnlyReadableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * Lowers the count and closes the shared connection only when the last outstanding open is
     * released. This is why a nested helper call can close without cutting off the method that
     * called it.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }

    /**
     * Deletes the default-information row with this id. No CREATE runs first, so the table has to
     * have been created by an earlier insertDefultMsg.
     */
    public void deleteDefultMsg(String id) {
        openDatabase();
        mDatabase.delete("default_information_tab", "id=? ",
                new String[]{id});
        closeDatabase();
    }

    /**
     * Upserts one row of default values keyed by id, creating the table on first use. Returns
     * false for a null map or when any statement throws, and true after a successful write.
     */
    public boolean insertDefultMsg(Map<String, String> map) {
        if (map == null) {
            return false;
        }
        openDatabase();
        try {
            // Declaring id as the primary key is what makes the REPLACE below overwrite an
            // existing row for the same id instead of adding a second one.
            String SQL = "CREATE TABLE IF NOT EXISTS default_information_tab (id TEXT NOT NULL,Name TEXT,defultDress TEXT,defultwarehouse TEXT,number TEXT,PRIMARY KEY (id))";
            mDatabase.execSQL(SQL);
            SQL = "REPLACE into default_information_tab"
                    + "(id,Name,defultDress,defultwarehouse,number) values (?,?,?,?,?)";
            Log.e("qing", "sql=" + SQL);
            // Absent keys arrive as empty strings through getMapvalue. A key present with a null
            // value goes through String.valueOf and is stored as the text "null".
            mDatabase.execSQL(SQL, new Object[]{
                    String.valueOf(getMapvalue(map, "id")),
                    String.valueOf(getMapvalue(map, "Name")),
                    String.valueOf(getMapvalue(map, "defultDress")),
                    String.valueOf(getMapvalue(map, "defultwarehouse")),
                    String.valueOf(getMapvalue(map, "number"))});
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }

        return true;
    }

    /**
     * Returns null for an empty id. Returns an empty map when no row matches or the query throws,
     * since the error is only printed. Otherwise the map holds the five stored columns under the
     * keys insertDefultMsg reads.
     */
    public Map<String, String> getDefultMsg(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;
        openDatabase();
        try {
            String SQL = "SELECT * FROM default_information_tab where id=?";
            cursor = mDatabase.rawQuery(SQL, new String[]{id});
            // id is the primary key, so the loop runs at most once and the map ends with a single
            // row's values.
            while (cursor.moveToNext()) {
                map.put("id", Utils.IsNullString(cursor.getString(cursor.getColumnIndex("id"))));
                map.put("Name", Utils.IsNullString(cursor.getString(cursor.getColumnIndex("Name"))));
                map.put("defultDress", Utils.IsNullString(cursor.getString(cursor.getColumnIndex("defultDress"))));
                map.put("defultwarehouse", Utils.IsNullString(cursor.getString(cursor.getColumnIndex("defultwarehouse"))));
                map.put("number", Utils.IsNullString(cursor.getString(cursor.getColumnIndex("number"))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return map;
    }

    /**
     * Returns the mapped value when the key is present, which may itself be null, and an empty
     * string when the key is absent.
     */
    private String getMapvalue(Map<String, String> map, String name) {
        try {
            if (map.containsKey(name)) {
                return map.get(name);
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Drops the synced business tables and clears their preference entries, so the next sync
     * starts from nothing. Menu, cached data, image, task and stock-count tables are left in
     * place, unlike deleteDatabase. An exception is printed and stops the remaining drops and the
     * preference cleanup.
     */
    public void clearAllData() {
        openDatabase();
        try {
            mDatabase.execSQL("DROP  TABLE IF EXISTS emp_tab"); // 人员表
            mDatabase.execSQL("DROP  TABLE IF EXISTS contacts_emp_tab"); // 通讯录人员表
            mDatabase.execSQL("DROP  TABLE IF EXISTS customer_tab"); // 客户表
            mDatabase.execSQL("DROP  TABLE IF EXISTS visitProcess_tab"); // 拜访计划表
            mDatabase.execSQL("DROP  TABLE IF EXISTS visitPath_tab"); // 定位轨迹
            mDatabase.execSQL("DROP  TABLE IF EXISTS goods_tab"); // 商品表
            mDatabase.execSQL("DROP  TABLE IF EXISTS org_tab"); // 组织表
            mDatabase.execSQL("DROP  TABLE IF EXISTS warehouse_tab"); // 仓库表
            mDatabase.execSQL("DROP  TABLE IF EXISTS vendor_tab"); // 供应商表
            mDatabase.execSQL("DROP  TABLE IF EXISTS VisitProcessAssignCustomer_tab");// 拜访计划关联客户表
            mDatabase.execSQL("DROP  TABLE IF EXISTS customerPrice_tab"); // 客户价格表
            mDatabase.execSQL("DROP  TABLE IF EXISTS price_tab"); // 价格表
            mDatabase.execSQL("DROP  TABLE IF EXISTS sn_strategy_tab"); // SN策略
            mDatabase.execSQL("DROP  TABLE IF EXISTS persion_stock_table"); // 人员库存
            mDatabase.execSQL("DROP  TABLE IF EXISTS customer_service_table"); // 服务保存
            mDatabase.execSQL("DROP  TABLE IF EXISTS account_tab"); // 收款帐户
            mDatabase.execSQL("DROP  TABLE IF EXISTS RegionArea_tab"); // 地区
            mDatabase.execSQL("DROP  TABLE IF EXISTS sn_tab"); // SN
            // Recreated right after its drop so that insertPersionStock and findPersionStock find
            // the table without needing a sync first.
            mDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS persion_stock_table (empId VARCHAR(50),dataCode VARCHAR(100),stock TEXT,sysTime VARCHAR(50))");// 人员库存
            // Clears the empId sync flag, the entries named after the dropped tables and the
            // tenant address entry. commit writes them synchronously, so the cleared state is on
            // disk before this method returns.
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(sp.getString("empId", "") + "_syn");
            editor.remove("visitCustomer_tab");
            editor.remove("goods_tab");
            editor.remove("customer_tab");
            editor.remove("emp_tab");
            editor.remove("contacts_emp_tab");
            editor.remove("org_tab");
            editor.remove("vendor_tab");
            editor.remove("warehouse_tab");
            editor.remove("RegionArea_tab");
            editor.remove(sp.getString("tenant", "") + "_ADDRESS");
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Drops every table in this list, including menus, cached data, tasks and stock counts, but
     * leaves preferences untouched. Tables that have a CREATE TABLE IF NOT EXISTS step in this
     * class come back on their next insert.
     */
    public void deleteDatabase() {
        openDatabase();
        try {
            mDatabase.execSQL("DROP  TABLE IF EXISTS data_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS menu_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS emp_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS contacts_emp_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS customer_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS visitCustomer_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS visitProcess_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS visitPath_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS goods_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS org_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS task_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS RegionArea_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS customerPrice_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS price_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS inventory_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS inventory_image_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS warehouse_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS persion_stock_table");
            mDatabase.execSQL("DROP  TABLE IF EXISTS customer_service_table");
            mDatabase.execSQL("DROP  TABLE IF EXISTS sn_strategy_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS sn_tab");
            mDatabase.execSQL("DROP  TABLE IF EXISTS account_tab");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Runs any caller-built statement, usually DDL, on the shared connection. There is no try
     * block, so an SQLException propagates to the caller.
     */
    public void table(String sql) {
        openDatabase();
        mDatabase.execSQL(sql);
        closeDatabase();
    }

    /**
     * 插入修改删除
     */
    public void execIUD(String sql, Object[] params) {
        openDatabase();
        mDatabase.execSQL(sql, params);
        closeDatabase();
    }

    /**
     * Replaces the current login's whole customer list in one transaction. A null or empty list
     * writes only the sync time and returns, leaving the stored customers as they were.
     */
    public void insertAllCustomer(ArrayList<Customer> data, long syncDate) {
        if (data == null || data.size() == 0) {
            // The key is the login key plus "_customer_tab_SYN", for example
            // "t1_42_customer_tab_SYN". The stored value is syncDate as decimal text.
            sp.edit().putString(TENANTID_EMPID + "_customer_tab_SYN", "" + syncDate).commit();
            return;
        }

        openDatabase();
        // The table is created on first sync rather than by the helper. dealerId is declared but
        // left out of the insert column list, so it stays NULL for every row written here.
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS customer_tab (id TEXT,"
                        + "customerName TEXT,"
                        + "custometShortName TEXT,"
                        + " linkman TEXT,"
                        + "address TEXT,"
                        + "phone TEXT,"
                        + "salesTypeId TEXT,"
                        + "areaName TEXT,"
                        + "relationType TEXT,"
                        + "dealerId TEXT,"
                        + "loginEmpId VARCHAR(100),"
                        + "sysTime TEXT,"
                        + "province TEXT,"
                        + "city TEXT,"
                        + "orgName TEXT"
                        + ");");
        try {
            // The delete below runs inside this transaction, so it is undone if an insert
            // fails. Exceptions in this block are logged and swallowed. The sync time is stored
            // only after setTransactionSuccessful, so a failed batch leaves the previous time in
            // place.
            mDatabase.beginTransaction();
            // 删除当前登录人的客户数据
            mDatabase
                    .delete("customer_tab", "loginEmpId=? ", new String[]{TENANTID_EMPID});
            // Compiled once and rebound for each customer, so the SQL is parsed a single time for
            // the whole batch.
            SQLiteStatement sqLiteStatement = mDatabase
                    .compileStatement("insert into customer_tab"
                            + "(id,customerName,custometShortName, linkman,address,phone,salesTypeId,areaName,relationType,loginEmpId,sysTime,province,city,orgName)"
                            + "" + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (Customer item : data) {
                // Binds fourteen text values in the order of the fourteen listed columns. Phone
                // falls back to telNo when phone is empty, for example phone "" and telNo "0755"
                // stores "0755". bindAllArgsAsStrings throws on a null element, which the catch
                // below logs, and the whole batch rolls back.
                sqLiteStatement.bindAllArgsAsStrings(new String[]{
                        item.getId(), // 客户id
                        Utils.getSafeString(item.getCustomerName()), // 客户名称
                        Utils.getSafeString(item // 客户短名称
                                .getCustomerShortName()),
                        Utils.getSafeString(item.getLinkman()), // 联系人
                        Utils.getSafeString(item.getAddress()), // 地址
                        Utils.isEmpty(item.getPhone()) ? item.getTelNo() : item.getPhone(),
                        Utils.getSafeString(item.getSalesTypeId()), // 销售团队id
                        Utils.getSafeString(item.getAreaName()), // 地区
                        Utils.getSafeString(item.getRelationType()), // 客户,供应商
                        TENANTID_EMPID, syncDate + "",
                        Utils.getSafeString(item.getProvince()), Utils.getSafeString(item.getCity()), Utils.getSafeString(item.getOrgName())});
                sqLiteStatement.executeInsert();
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_customer_tab_SYN", "" + syncDate).commit();
        } catch (Exception e) {
            Log.i("qing", e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 插入拜访关联的客户
     *
     * @param data
     */
    public void insertVisitCustomers(ArrayList<VisitCustomer> data, long syncDate) {
        // Even an empty batch advances the stored sync time, so the next sync asks only for later
        // changes.
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_visitCustomer_tab_SYN", "" + syncDate).commit();
            return;
        }

        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS visitCustomer_tab (customerId TEXT,"
                        + "customerName TEXT,"
                        + "customerCode TEXT,"
                        + " pathId TEXT,"
                        + "pathCode TEXT,"
                        + "pathSequence TEXT,"
                        + "customerSpell TEXT,"
                        + "linkman TEXT,"
                        + "addr TEXT,"
                        + "phone TEXT,"
                        + "cooperateTypeName TEXT,"
                        + "coustomerGradeName TEXT,"
                        + "loginEmpId VARCHAR(100),"
                        + "sysTime TEXT"
                        + ");");
        // Used only as a test for an earlier sync: getSysTime returns empty when the table has no
        // rows for this login, and then the per-id deletes are skipped.
        String sysTimeLocal = getInstance().getSysTime("visitCustomer_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            // These deletes run before beginTransaction, so each one commits on its own and is not
            // undone if an insert below fails.
            for (VisitCustomer item : data) {
                mDatabase.delete("visitCustomer_tab", "loginEmpId=? and customerId = ?", new String[]{TENANTID_EMPID, item.getCustomerId()});
            }

        }
        // There is no catch, so an insert error rolls back the inserts and propagates to the
        // caller after finally releases the connection. The sync time is not written in that case.
        try {
            mDatabase.beginTransaction();
            for (VisitCustomer item : data) {
                String SQL = "insert into visitCustomer_tab"
                        + "(customerId,customerName,customerCode,pathId,pathCode,pathSequence,customerSpell,linkman,addr,phone,cooperateTypeName,coustomerGradeName,loginEmpId,sysTime)"
                        + "" + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Values are bound as an Object array, so a null getter result is stored as NULL.
                // The statement is reparsed for each row, unlike the compiled statement in
                // insertAllCustomer.
                mDatabase.execSQL(
                        SQL,
                        new Object[]{item.getCustomerId(), // 客户id
                                item.getCustomerName(), // 客户名称
                                item.getCustomerCode(), // 客户编号
                                item.getPathId(), // 拜访路线id
                                item.getPathCode(), // 路线编码
                                item.getPathSequence(), // 路线拜访顺序
                                item.getCustomerSpell(), // 客户拼音
                                item.getLinkman(), // 联系人
                                item.getAddr(), // 地址
                                item.getPhone(), // 电话
                                item.getCooperateTypeName(), // 是否合作
                                item.getCoustomerGradeName(), // 客户等级
                                TENANTID_EMPID, syncDate + ""});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_visitCustomer_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Merges vendors by id with the same delete-then-insert flow as insertVisitCustomers and
     * records the sync time under "_vendor_tab_SYN".
     */
    public void insertAllVendor(ArrayList<Vendor> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_vendor_tab_SYN", "" + syncDate).commit();
            return;
        }
        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS vendor_tab (id TEXT,"
                        + "customerCode TEXT,"
                        + "customerName TEXT,"
                        + "custometShortName TEXT,"
                        + " linkman TEXT,"
                        + "address TEXT,"
                        + "phone TEXT,"
                        + "loginEmpId TEXT,"
                        + "sysTime TEXT"
                        + ");");
        String sysTimeLocal = getInstance().getSysTime("vendor_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            for (Vendor item : data) {
                mDatabase.delete("vendor_tab", "loginEmpId=? and id = ?", new String[]{TENANTID_EMPID, item.getId()});
            }

        }
        try {
            mDatabase.beginTransaction();
            for (Vendor item : data) {
                String SQL = "insert into vendor_tab"
                        + "(id,customerCode,customerName,custometShortName, linkman,address,phone,loginEmpId,sysTime)"
                        + "" + " values(?,?,?,?,?,?,?,?,?)";
                // The vendor id is written to both id and customerCode, and the vendor name to
                // both customerName and custometShortName. Address comes from addrLine and phone
                // from telNo, and getAllVendor reads them back from those positions.
                mDatabase.execSQL(SQL, new Object[]{item.getId(), item.getId(),
                        item.getVendorName(), item.getVendorName(),
                        item.getLinkman(), item.getAddrLine(),
                        item.getTelNo(), TENANTID_EMPID, syncDate + ""});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_vendor_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Maps columns by position as created in insertAllVendor: 0 id, 2 name, 4 linkman, 5 address,
     * 6 phone. A missing table makes the query throw, and the empty catch turns that into an empty
     * list.
     */
    public ArrayList<Vendor> getAllVendor() {
        openDatabase();
        ArrayList<Vendor> vendorList = new ArrayList<Vendor>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM vendor_tab where loginEmpId=?";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                Vendor vendor = new Vendor();
                vendor.setId(cursor.getString(0));
                vendor.setVendorName(cursor.getString(2));
                vendor.setLinkman(cursor.getString(4));
                vendor.setAddrLine(cursor.getString(5));
                vendor.setTelNo(cursor.getString(6));
                vendorList.add(vendor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return vendorList;
    }

    /**
     * Merges employees into emp_tab by id and records the sync under "_emp_tab_SYN". Head portrait
     * and full spelling go into tmpVarchar7 and tmpVarchar9, which getEmpByLoginEmp reads back
     * from positions 16 and 17.
     */
    public void insertLowerEmp(ArrayList<Emp> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_emp_tab_SYN", "" + syncDate).commit();
            return;
        }
        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS emp_tab (id VARCHAR(100),"
                        + "empId VARCHAR(100),"
                        + "empName VARCHAR(100),"
                        + "password VARCHAR(100),"
                        + "userStatus VARCHAR(100),"
                        + "userType VARCHAR(100),"
                        + "sex VARCHAR(100),"
                        + "workPhone VARCHAR(100),"
                        + "mobilePhone VARCHAR(100),"
                        + "email VARCHAR(100),"
                        + "sysPwd VARCHAR(100),"
                        + "empOrg VARCHAR(100),"
                        + "empOrgName VARCHAR(100)," + "position VARCHAR(100)," + "remark VARCHAR(200)," + "tmpVarchar1 VARCHAR(100)," + "tmpVarchar7 VARCHAR(100)," + "tmpVarchar9 VARCHAR(100)," + "loginEmpId VARCHAR(100)," + "sysTime VARCHAR(100)" + ");");

        String sysTimeLocal = getInstance().getSysTime("emp_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            for (Emp item : data) {
                mDatabase.delete("emp_tab", "loginEmpId=? and id = ?", new String[]{TENANTID_EMPID, item.getId()});
            }

        }
        try {
            mDatabase.beginTransaction();
            for (Emp item : data) {
                // item.getId() fills both id and empId, so the two columns hold the same value.
                // The twenty values line up with the twenty listed columns.
                mDatabase
                        .execSQL(
                                "insert into emp_tab(id,empId,empName,password,userStatus,userType,sex,workPhone,mobilePhone,email,sysPwd,empOrg,empOrgName,position,remark,tmpVarchar1,tmpVarchar7,tmpVarchar9,loginEmpId,sysTime)"
                                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{item.getId(), item.getId(),
                                        item.getEmpName(), item.getPassword(),
                                        item.getUserStatus(), item.getUserType(),
                                        item.getSex(), item.getWorkPhone(),
                                        item.getMobilePhone(), item.getEmail(),
                                        item.getSysPwd(), item.getEmpOrg(),
                                        item.getEmpOrgName(), item.getPosition(),
                                        item.getRemark(), item.getTmpVarchar1(),
                                        item.getHeadPortrait(), item.getFullSpell(),
                                        TENANTID_EMPID, syncDate + ""});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_emp_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Same merge as insertLowerEmp, but into contacts_emp_tab with its own "_contacts_emp_tab_SYN"
     * key. getAllEmpByLoginEmp, getEmpById, getEmpByName and getEmpByOrg read this table, while
     * getEmpByLoginEmp reads emp_tab.
     */
    public void insertAllEmp(ArrayList<Emp> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_contacts_emp_tab_SYN", "" + syncDate).commit();
            return;
        }

        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS contacts_emp_tab (id VARCHAR(100),"
                        + "empId VARCHAR(100),"
                        + "empName VARCHAR(100),"
                        + "password VARCHAR(100),"
                        + "userStatus VARCHAR(100),"
                        + "userType VARCHAR(100),"
                        + "sex VARCHAR(100),"
                        + "workPhone VARCHAR(100),"
                        + "mobilePhone VARCHAR(100),"
                        + "email VARCHAR(100),"
                        + "sysPwd VARCHAR(100),"
                        + "empOrg VARCHAR(100),"
                        + "empOrgName VARCHAR(100)," + "position VARCHAR(100)," + "remark VARCHAR(200)," + "tmpVarchar1 VARCHAR(100)," + "tmpVarchar7 VARCHAR(100)," + "tmpVarchar9 VARCHAR(100)," + "loginEmpId VARCHAR(100)," + "sysTime VARCHAR(100)" + ");");
        String sysTimeLocal = getInstance().getSysTime("contacts_emp_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            for (Emp item : data) {
                mDatabase.delete("contacts_emp_tab", "loginEmpId=? and id = ?", new String[]{TENANTID_EMPID, item.getId()});
            }

        }
        try {
            mDatabase.beginTransaction();
            for (Emp item : data) {
                mDatabase
                        .execSQL(
                                "insert into contacts_emp_tab(id,empId,empName,password,userStatus,userType,sex,workPhone,mobilePhone,email,sysPwd,empOrg,empOrgName,position,remark,tmpVarchar1,tmpVarchar7,tmpVarchar9,loginEmpId,sysTime)"
                                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{item.getId(), item.getId(),
                                        item.getEmpName(), item.getPassword(),
                                        item.getUserStatus(), item.getUserType(),
                                        item.getSex(), item.getWorkPhone(),
                                        item.getMobilePhone(), item.getEmail(),
                                        item.getSysPwd(), item.getEmpOrg(),
                                        item.getEmpOrgName(), item.getPosition(),
                                        item.getRemark(), item.getTmpVarchar1(),
                                        item.getHeadPortrait(), item.getFullSpell(),
                                        TENANTID_EMPID, syncDate + ""});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_contacts_emp_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Replaces the whole organisation list for the login rather than merging by id. The delete
     * below runs before the transaction starts, so it stays in effect even if an insert then
     * fails.
     */
    public void insertAllOrg(ArrayList<Organization> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_org_tab_SYN", "" + syncDate).commit();
            return;
        }

        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS org_tab (id TEXT,"
                        + "orgLevel TEXT,"
                        + "orgName TEXT,"
                        + "treePath TEXT,"
                        + "hasChild TEXT,"
                        + "parentId TEXT,"
                        + "loginEmpId TEXT,"
                        + "sysTime TEXT," + "isPermis TEXT" + ");");
        mDatabase.delete("org_tab", "loginEmpId=? ",
                new String[]{TENANTID_EMPID});
        try {
            mDatabase.beginTransaction();
            for (Organization item : data) {
                // hasChildren and isPermission are stored through toString, so they read back as
                // "true" or "false", which getAllOrgByLoginEmp compares against "true". A null
                // value from either getter throws NullPointerException, rolling back the inserts.
                mDatabase
                        .execSQL(
                                "insert into org_tab(id,orgLevel,orgName,treePath,hasChild,parentId,loginEmpId,sysTime,isPermis)"
                                        + " values(?,?,?,?,?,?,?,?,?)",
                                new Object[]{item.getId(), item.getOrgLevel(),
                                        item.getOrgName(), item.getTreePath(),
                                        item.getHasChildren().toString(),
                                        item.getParentId(), TENANTID_EMPID,
                                        syncDate + "",
                                        item.getIsPermission().toString()});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_org_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Merges warehouses by warehouseId with the same delete-then-insert flow. findAllWarehouse
     * reads warehouseId and warehouseName back from positions 0 and 1.
     */
    public void insertWarehouse(ArrayList<SimpleWarehouse> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_warehouse_tab_SYN", "" + syncDate).commit();
            return;
        }
        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS warehouse_tab (warehouseId VARCHAR(100),warehouseName VARCHAR(200),loginEmpId TEXT,sysTime TEXT)");
        String sysTimeLocal = getInstance().getSysTime("warehouse_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            for (SimpleWarehouse item : data) {
                mDatabase.delete("warehouse_tab", "loginEmpId=? and warehouseId = ?", new String[]{TENANTID_EMPID, item.getWarehouseId()});
            }

        }
        try {
            mDatabase.beginTransaction();
            for (SimpleWarehouse item : data) {
                mDatabase
                        .execSQL(
                                "insert into warehouse_tab(warehouseId,warehouseName,loginEmpId,sysTime)"
                                        + " values(?,?,?,?)",
                                new Object[]{item.getWarehouseId(),
                                        item.getWarehouseName(), TENANTID_EMPID,
                                        syncDate + ""});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_warehouse_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 插入商品表
     *
     * @param data
     */
    public void insertGoods(ArrayList<GoodsUnitModel> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_goods_tab_SYN", "" + syncDate).commit();
            return;
        }
        openDatabase();
        mDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS goods_tab (id TEXT,"
                        + "partName TEXT,"
                        + "goodsTypeRecordId TEXT,"
                        + "goodsTypeCode TEXT,"
                        + "goodsTypeName TEXT,"
                        + "partRef TEXT,"
                        + "unitId TEXT,"
                        + "unitName TEXT,"
                        + "barcode TEXT,"
                        + "pnModel TEXT,"
                        + "normalPrice TEXT,"
                        + "enableLot TEXT,"
                        + "loginEmpId TEXT," + "sysTime TEXT," + "enableSn TEXT," + "serialRuleId TEXT" + ");");

        String sysTimeLocal = getInstance().getSysTime("goods_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            // 已同步过时,先删除将要更新的商品
            for (GoodsUnitModel item : data) {
                // Removes only the ids in this batch. Goods missing from an incremental sync keep
                // their older rows and older sysTime.
                mDatabase.delete("goods_tab", "loginEmpId=? and id = ?", new String[]{TENANTID_EMPID, item.getId()});
            }
        }

        try {
            mDatabase.beginTransaction();
            for (GoodsUnitModel item : data) {
                // A missing price becomes "0.0" so that readers building a BigDecimal from this
                // column get a number. Readers round it to 0.00.
                String nomalPrice = "0.0";
                if (item.getNormalPrice() != null) {
                    // The price is stored as the text of its double value, for example BigDecimal
                    // 12.5 becomes "12.5". Readers round it back with two-place HALF_UP.
                    nomalPrice = item.getNormalPrice().doubleValue() + "";
                }

                // Defaults to "N" so that lookups requiring enableSn = 'Y', such as
                // getGoodsByPartRef, skip goods that have no serial setting.
                String enableSn = "N";
                if (!TextUtils.isEmpty(item.getEnableSn())) {
                    enableSn = item.getEnableSn();
                }
                // enableLot is stored as text through concatenation, and readers treat exactly
                // "true" as enabled. loginEmpId and sysTime take the login key and this batch's
                // sync date.
                mDatabase.execSQL("insert into goods_tab(id,partName,goodsTypeRecordId,goodsTypeCode,goodsTypeName,partRef,unitId,unitName,barcode"
                        + ",pnModel,normalPrice,enableLot,loginEmpId,sysTime,enableSn,serialRuleId)"
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{item.getId(), // 商品id
                        item.getPartName(), // 商品名称
                        item.getGoodsTypeId(), // 商品类别id
                        item.getGoodsTypeCode(), // 商品类别编号
                        item.getGoodsTypeName(), // 商品类别名称
                        item.getPartRef(), // 料品编号
                        item.getUnitId(), // 默认单位id
                        item.getUnitName(), // 默认单位名称
                        item.getBarcode(), // 条形码
                        item.getPnModel(), // 商品规格
                        nomalPrice + "", // 正常价格
                        item.getEnableLot() + "", // 是否启用批次
                        TENANTID_EMPID, // 登录人员id
                        syncDate + "", // 同步时间
                        enableSn,
                        item.getSerialRuleId()});
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_goods_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 商品类别表
     *
     * @param data
     */
    public void insertGoodsType(ArrayList<GoodsType> data, long syncDate) {
        if (data == null || data.size() == 0) {
            sp.edit().putString(TENANTID_EMPID + "_goodsType_tab_SYN", "" + syncDate).commit();
            return;
        }

        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS goodsType_tab("
                + "id TEXT,"//0
                + "goodsTypeName TEXT,"//1
                + "description TEXT,"//2
                + "goodsLevel TEXT,"//3
                + "hasChildren TEXT,"//4
                + "parentTypeName TEXT,"//5
                + "parentId TEXT,"//6
                + "shortName TEXT,"//7
                + "loginEmpId,"
                + "sysTime" + ");");

        String sysTimeLocal = getInstance().getSysTime("goodsType_tab");
        if (!TextUtils.isEmpty(sysTimeLocal)) {
            // 已同步过时,先删除将要更新的类别
            for (GoodsType item : data) {
                // Removes only the incoming ids, so types absent from an incremental sync keep
                // their stored rows.
                mDatabase.delete("goodsType_tab", "loginEmpId=? and id = ?", new String[]{TENANTID_EMPID, item.getId()});
            }
        }

        try {
            mDatabase.beginTransaction();
            for (GoodsType item : data) {
                mDatabase.execSQL(
                        "insert into goodsType_tab("
                                + "id,"
                                + "goodsTypeName,"
                                + "description,"
                                + "goodsLevel,"
                                + "hasChildren,"
                                + "parentTypeName,"
                                + "parentId ,"
                                + "shortName ,"
                                + "loginEmpId," + "sysTime" + ")"
                                + " values(?,?,?,?,?,?,?,?,?,?)", new Object[]{item.getId(), //0
                                item.getGoodsTypeName(), //1
                                item.getDescription(), //2
                                item.getGoodsLevel() + "", //3
                                item.isHasChildren() + "", //4
                                item.getParentTypeName(), //5
                                item.getParentId(), //6
                                item.getShortName(), //7
                                TENANTID_EMPID, // 登录人员id
                                syncDate + ""
                        });
            }
            mDatabase.setTransactionSuccessful();
            sp.edit().putString(TENANTID_EMPID + "_goodsType_tab_SYN", "" + syncDate).commit();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取商品类别表根据登录人id和类别parentId
     *
     * @param parentId
     * @return
     */
    public ArrayList<GoodsType> getGoodsTypeByLoginEmp(String parentId) {
        openDatabase();
        ArrayList<GoodsType> goodsTypeList = new ArrayList<GoodsType>();
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(parentId)) {
                cursor = mDatabase
                        .rawQuery(
                                "SELECT DISTINCT * FROM goodsType_tab where loginEmpId= ? and parentId = ?", new String[]{
                                        TENANTID_EMPID, // 登录人员id
                                        parentId // 父类别id
                                }
                        );
            } else {
                cursor = mDatabase
                        .rawQuery(
                                "SELECT DISTINCT * FROM goodsType_tab where loginEmpId= ? ", new String[]{
                                        TENANTID_EMPID // 登录人员id
                                }
                        );
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    GoodsType goodsType = new GoodsType();
                    goodsType.setId(cursor.getString(0));// 类别id
                    goodsType.setGoodsTypeName(cursor.getString(1));// 商品类别名称
                    goodsType.setDescription(cursor.getString(2));// 备注
                    // getInt converts the stored level text, for example "2" gives 2.
                    goodsType.setGoodsLevel(cursor.getInt(3));// 级别
                    // NULL or any text other than "false" gives true, matching how insertGoodsType
                    // stored the flag.
                    goodsType.setHasChildren(!("false".equalsIgnoreCase(cursor.getString(4))));// 是否有子节点
                    goodsType.setParentTypeName(cursor.getString(5));// 父节点名称
                    goodsType.setParentId(cursor.getString(6));// 父节点id
                    goodsType.setShortName(cursor.getString(7));// 简称

                    goodsTypeList.add(goodsType);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsTypeList;
    }

    /**
     * 获取用户所有商品表
     *
     * @return
     */
    public ArrayList<GoodsUnitModel> getGoodsByLoginEmp() {
        openDatabase();
        ArrayList<GoodsUnitModel> goodsUnitList = new ArrayList<GoodsUnitModel>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT DISTINCT * FROM goods_tab where loginEmpId= ? order by id",
                    new String[]{
                            TENANTID_EMPID // 登录人员id
                    });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoodsUnitModel goodsUnitModel = new GoodsUnitModel();
                    goodsUnitModel.setId(cursor.getString(0));// 商品id
                    goodsUnitModel.setPartName(cursor.getString(1));// 商品名称
                    goodsUnitModel.setGoodsTypeId(cursor.getString(2));// 商品类别id
                    goodsUnitModel.setGoodsTypeCode(cursor.getString(3));// 商品类别编号

                    goodsUnitModel.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    goodsUnitModel.setPartRef(cursor.getString(5));// 料品编号
                    goodsUnitModel.setUnitId(cursor.getString(6));// 默认单位id
                    goodsUnitModel.setUnitName(cursor.getString(7));// 默认单位名称
                    goodsUnitModel.setBarcode(cursor.getString(8));// 条形码
                    goodsUnitModel.setPnModel(cursor.getString(9));// 商品规格
                    // new BigDecimal throws on a NULL or non-numeric price. The empty catch then
                    // ends the loop, and the list holds only the rows built before that row.
                    BigDecimal normalPrice = new BigDecimal(cursor
                            .getString(10));
                    // Two-place HALF_UP rounding, for example "12.345" becomes 12.35 and "0.0"
                    // becomes 0.00.
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    goodsUnitModel.setNormalPrice(normalPrice);// 正常价格
                    // Only the exact text "true" enables lot tracking. Any other stored value,
                    // including NULL, gives false.
                    if ("true".equals(cursor.getString(11))) {// 启用批次
                        goodsUnitModel.setEnableLot(true);
                    } else {
                        goodsUnitModel.setEnableLot(false);
                    }
                    goodsUnitModel.setEnableSn(cursor.getString(14));// 启用sn号
                    goodsUnitModel.setSerialRuleId(cursor.getString(15));// 序列号规则

                    goodsUnitList.add(goodsUnitModel);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsUnitList;
    }

    /**
     * 获取商品类别表根据登录人员id和级别
     *
     * @return
     */
    public ArrayList<GoodsType> getGoodsTypeByLevel(String level) {
        openDatabase();
        ArrayList<GoodsType> goodsTypeList = new ArrayList<GoodsType>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT DISTINCT * FROM goodsType_tab where loginEmpId= ? and goodsLevel = ?",
                    new String[]{
                            TENANTID_EMPID, // 登录人员id
                            level // 级别
                    });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String hasChildren = cursor.getString(4);

                    System.out.println(hasChildren);
                    GoodsType goodsType = new GoodsType();
                    goodsType.setId(cursor.getString(0));// 类别id
                    goodsType.setGoodsTypeName(cursor.getString(1));// 商品类别名称
                    goodsType.setDescription(cursor.getString(2));// 备注
                    goodsType.setGoodsLevel(cursor.getInt(3));// 级别

                    goodsType
                            .setHasChildren(!("false".equalsIgnoreCase(cursor
                                    .getString(4))));// 是否有子节点
                    goodsType.setParentTypeName(cursor.getString(5));// 父节点
                    goodsType.setParentId(cursor.getString(6));// 父节点id
                    goodsType.setShortName(cursor.getString(7));// 简称

                    goodsTypeList.add(goodsType);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsTypeList;
    }

    /**
     * 获取商品表根据料品编号
     *
     * @param partRef
     * @return
     */
    public GoodsUnitModel getGoodsByPartRef(String partRef) {

        // tableIsExist opens and closes its own connection before this method takes one, so the
        // count is back to its earlier value when openDatabase runs.
        if (!tableIsExist("goods_tab")) {
            return null;
        }
        openDatabase();
        ArrayList<GoodsUnitModel> goodsUnitList = new ArrayList<GoodsUnitModel>();
        Cursor cursor = null;
        GoodsUnitModel goodsUnitModelMax = null;
        try {
            String code = String.valueOf(partRef);
            // "? like '%'||partRef" is true when the code ends with partRef, for example code
            // "SN0001ABC" with partRef "ABC". The "> ''" tests drop NULLs and empty values; an
            // empty value alone would become '%' and match every code. LIKE ignores ASCII case.
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM goods_tab where loginEmpId= ? and enableSn = 'Y' and ((? like '%'||partRef and partRef > '') or (? like '%'||id and id > ''))",
                    new String[]{TENANTID_EMPID, code, code});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoodsUnitModel goodsUnitModel = new GoodsUnitModel();
                    goodsUnitModel.setId(cursor.getString(0));// 商品id
                    goodsUnitModel.setPartName(cursor.getString(1));// 商品名称
                    goodsUnitModel.setGoodsTypeId(cursor.getString(2));// 商品类别id

                    goodsUnitModel.setGoodsTypeCode(cursor.getString(3));// 商品类别编号
                    goodsUnitModel.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    goodsUnitModel.setPartRef(cursor.getString(5));// 料品编号
                    goodsUnitModel.setUnitId(cursor.getString(6));// 默认单位id
                    goodsUnitModel.setUnitName(cursor.getString(7));// 默认单位名称
                    goodsUnitModel.setBarcode(cursor.getString(8));// 条形码
                    goodsUnitModel.setPnModel(cursor.getString(9));// 商品规格
                    BigDecimal normalPrice = new BigDecimal(cursor
                            .getString(10));
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    goodsUnitModel.setNormalPrice(normalPrice);// 正常价格
                    if ("true".equals(cursor.getString(11))) {// 启用批次
                        goodsUnitModel.setEnableLot(true);
                    } else {
                        goodsUnitModel.setEnableLot(false);
                    }
                    goodsUnitModel.setEnableSn(cursor.getString(14));// 启用sn号
                    goodsUnitModel.setSerialRuleId(cursor.getString(15));// 序列号规则

                    goodsUnitList.add(goodsUnitModel);
                }
                // The candidates are narrowed further in Java, because several rows can satisfy
                // the suffix condition in SQL.
                if (goodsUnitList.size() > 0) {
                    // 取编码结尾匹配最长的商品,先按商品id,再按料品编号
                    int maxlength = 0;
                    for (GoodsUnitModel goodsUnitModel : goodsUnitList) {
                        if (partRef.endsWith(goodsUnitModel.getId())) {
                            // The length is that of the matching id, which is the suffix length.
                            // For code "X9ABC100" with ids "ABC100" and "C100", the lengths are 6
                            // and 4, so "ABC100" wins. endsWith is case-sensitive, so a row the
                            // LIKE query let through by ignoring case is skipped here.
                            int length = goodsUnitModel.getId().length();
                            if (length > maxlength) {
                                goodsUnitModelMax = goodsUnitModel;
                                maxlength = length;
                            }
                        }
                    }
                    // partRef suffixes are tried only when no id suffix matched. maxlength is
                    // still 0 at that point, so any matching partRef is accepted, and the longer
                    // of two matching partRefs wins.
                    if (goodsUnitModelMax == null) {
                        for (GoodsUnitModel goodsUnitModel : goodsUnitList) {
                            if (partRef.endsWith(goodsUnitModel.getPartRef())) {
                                int length = goodsUnitModel.getPartRef().length();
                                if (length > maxlength) {
                                    goodsUnitModelMax = goodsUnitModel;
                                    maxlength = length;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsUnitModelMax;
    }

    /**
     * 获取商品表根据料品编号
     *
     * @param partRef
     * @return
     */
    public ArrayList<GoodsUnitModel> getGoodsListByPartRef(String partRef) {
        openDatabase();
        ArrayList<GoodsUnitModel> goodsUnitList = new ArrayList<GoodsUnitModel>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("SELECT * FROM goods_tab where loginEmpId= ? and ? like '%'||partRef and partRef > ''",
                    new String[]{TENANTID_EMPID, String.valueOf(partRef)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoodsUnitModel goodsUnitModel = new GoodsUnitModel();
                    goodsUnitModel.setId(cursor.getString(0));// 商品id
                    goodsUnitModel.setPartName(cursor.getString(1));// 商品名称
                    goodsUnitModel.setGoodsTypeId(cursor.getString(2));// 商品类别id

                    goodsUnitModel.setGoodsTypeCode(cursor.getString(3));// 商品类别编号
                    goodsUnitModel.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    goodsUnitModel.setPartRef(cursor.getString(5));// 料品编号
                    goodsUnitModel.setUnitId(cursor.getString(6));// 默认单位id
                    goodsUnitModel.setUnitName(cursor.getString(7));// 默认单位名称
                    goodsUnitModel.setBarcode(cursor.getString(8));// 条形码
                    goodsUnitModel.setPnModel(cursor.getString(9));// 商品规格
                    BigDecimal normalPrice = new BigDecimal(cursor
                            .getString(10));
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    goodsUnitModel.setNormalPrice(normalPrice);// 正常价格
                    if ("true".equals(cursor.getString(11))) {// 启用批次
                        goodsUnitModel.setEnableLot(true);
                    } else {
                        goodsUnitModel.setEnableLot(false);
                    }
                    goodsUnitModel.setEnableSn(cursor.getString(14));// 启用sn号
                    goodsUnitModel.setSerialRuleId(cursor.getString(15));// 序列号规则

                    goodsUnitList.add(goodsUnitModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsUnitList;
    }

    /**
     * Runs the caller's CREATE statement, clears this login's rows from tabName, then stores
     * result as one encrypted jsonData row. The statement has to define jsonData, loginEmpId and
     * sysTime. Errors are logged and not thrown.
     */
    public void createTab(String result, String tabName, String SQL) {
        openDatabase();
        try {
            mDatabase.execSQL(SQL);
            // 清除当前登录人的旧数据
            mDatabase.delete(tabName, "loginEmpId=? ",
                    new String[]{TENANTID_EMPID});
            insertItem(result, tabName);
        } catch (Exception ex) {
            Utils.E("数据表创建错误\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    // 向表中插入加密后的数据
    private void insertItem(String value, String tabName) {
        try {
            String SQL = "insert into " + tabName
                    + " (jsonData,loginEmpId,sysTime) values('"
                    + AESCoder.encrypt(value) + "','" + TENANTID_EMPID + "','"
                    + Utils.getCurrentDateTimeNoSecond() + "')";
            mDatabase.execSQL(SQL);
            Utils.E("成功插入数据\n");
        } catch (Exception ex) {
            Utils.E("插入数据失败\n" + ex.toString() + "\n");
        }
    }

    /**
     * 插入客户价格表
     */
    public void insertCustomerPrice(ArrayList<CustomerPriceList> list) {
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS customerPrice_tab (" + "listRecordId VARCHAR(100),"// 价格表
                + "customerId VARCHAR(100),"// 客户
                + "loginEmpId TEXT," + "sysTime TEXT" + ")");

        mDatabase.delete("customerPrice_tab", "loginEmpId=? ",
                new String[]{TENANTID_EMPID});
        try {
            mDatabase.beginTransaction();

            for (CustomerPriceList customerPriceList : list) {
                // Every link gets the same current time as sysTime. getPriceList joins on
                // listRecordId and filters on customerId.
                mDatabase.execSQL("insert into customerPrice_tab("
                                + "listRecordId,"// 价格表id
                                + "customerId,"// 客户id
                                + "loginEmpId," + "sysTime)"// 登录人id
                                + " values(?,?,?,?)",
                        new Object[]{customerPriceList.getListRecordId(),
                                customerPriceList.getCustomerId(), TENANTID_EMPID,
                                Utils.getCurrentDateTimeNoSecond()});
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 插入价格表
     */
    public void insertPrice(ArrayList<PriceList> list) {
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS price_tab (" + "listRecordId VARCHAR(100),"// 价格表id
                + "partRecordId VARCHAR(100)," + "unitId VARCHAR(200),"
                + "normalPrice VARCHAR(200)," + "lowestPrice VARCHAR(200),"
                + "billPrice VARCHAR(200)," + "refOrder INTEGER,"
                + "loginEmpId TEXT," + "sysTime TEXT,"
                + "defaultPriceType TEXT," + "quantityPriceStrategy TEXT,"
                + "redLinePrice VARCHAR(200)," + "listName TEXT" + ")");

        mDatabase.delete("price_tab", "loginEmpId=? ",
                new String[]{TENANTID_EMPID});
        try {
            mDatabase.beginTransaction();

            for (PriceList priceList : list) {
                if (priceList != null) {
                    mDatabase.execSQL("insert into price_tab("
                                    + "listRecordId,"
                                    + "partRecordId,"
                                    + "unitId,"
                                    + "normalPrice,"
                                    + "lowestPrice,"
                                    + "billPrice,"
                                    + "refOrder,"
                                    + "loginEmpId,"
                                    + "sysTime,"
                                    + "defaultPriceType,"
                                    + "quantityPriceStrategy,"
                                    + "redLinePrice,"
                                    + "listName)"
                                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{priceList.getListRecordId(),
                                    priceList.getPartRecordId(),
                                    priceList.getUnitId(),
                                    AESCoder.encrypt(Utils.getBigDecimalToString(priceList.getNormalPrice())),
                                    AESCoder.encrypt(Utils.getBigDecimalToString(priceList.getLowestPrice())),
                                    AESCoder.encrypt(Utils.getBigDecimalToString(priceList.getBillPrice())),
                                    priceList.getRefOrder(), TENANTID_EMPID,
                                    Utils.getCurrentDateTimeNoSecond(),
                                    priceList.getDefaultPriceType(),
                                    priceList.getQuantityPriceStrategy(),
                                    AESCoder.encrypt(Utils.getBigDecimalToString(priceList.getRedLinePrice())),
                                    priceList.getListName()});
                }
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 查所有缓存图片
     */
    public HashMap<String, String> findImageAllRecoder() {
        openDatabase();
        HashMap<String, String> data = null;
        Cursor cursor = null;
        try {
            cursor = mDatabase
                    .query("image_tab", new String[]{
                            "key", "image_path"},
                            null, null, null, null, null);
            if (cursor != null) {
                data = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String path = cursor.getString(cursor
                            .getColumnIndex("image_path"));
                    if (TextUtils.isEmpty(path)) {
                        // deleteImageDate opens and closes on top of this method's open, so the
                        // shared counter keeps the connection, and this cursor, alive.
                        deleteImageDate(key);
                        continue;
                    }
                    File image = new File(path);
                    // Both tests fail only when the path does not exist, so the row is deleted in
                    // that case. An existing directory is kept and returned.
                    if (!image.exists() && !image.isFile()) {
                        deleteImageDate(key, path);
                        continue;
                    }
                    data.put(key, path);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return data;
    }

    /**
     * 删除缓存图片
     *
     * @param key
     */
    public void deleteImageDate(String key) {
        openDatabase();
        mDatabase.delete("image_tab", "key=? ",
                new String[]{key});
        closeDatabase();
    }

    /**
     * 删除缓存图片
     *
     * @param key
     */
    public void deleteImageDate(String key, String path) {
        openDatabase();
        mDatabase.delete("image_tab", "key=? and image_path=? ",
                new String[]{key, path});
        closeDatabase();
    }

    /**
     * 查所有缓存Data
     *
     * @return
     */
    public ArrayList<HashMap<String, Object>> findDataAllRecoder() {
        openDatabase();
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        String SQL = "SELECT key,action,jsonData,type FROM data_tab"
                + " where loginEmpId= '" + TENANTID_EMPID + "'";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                HashMap<String, Object> map = new HashMap<String, Object>();
                String key = cursor.getString(cursor
                        .getColumnIndex("key"));
                String jsonData = cursor.getString(cursor
                        .getColumnIndex("jsonData"));
                String action = cursor.getString(cursor
                        .getColumnIndex("action"));
                String type = cursor.getString(cursor
                        .getColumnIndex("type"));

                if (TextUtils.isEmpty(jsonData)) {
                    // deleteData deletes by key alone and nests its own open/close inside this
                    // one, so the cursor keeps its connection.
                    deleteData(key);
                    continue;
                }
                map.put("key", key);

                map.put("action", action);
                map.put("jsonData", jsonData);
                map.put("type", type);
                data.add(map);
            }
        }

        if (cursor != null) {
            cursor.close();

        }
        closeDatabase();
        return data;
    }

    /**
     * Inserts the caller's values without adding a login key. findImageAllRecoder reads image_tab
     * with no login filter, so image rows are shared across logins.
     */
    public void insertImageTable(ContentValues values) {
        openDatabase();
        mDatabase.insert("image_tab", "", values);
        closeDatabase();
    }

    /**
     * Writes the login key into the caller's ContentValues, changing the passed object, so that
     * findDataAllRecoder can select these rows for this login.
     */
    public void insertDataTable(ContentValues values) {
        openDatabase();
        values.put("loginEmpId", TENANTID_EMPID);
        mDatabase.insert("data_tab", "", values);
        closeDatabase();
    }

    /**
     * Deletes by key only, whichever login stored the row.
     */
    public void deleteData(String key) {
        openDatabase();
        mDatabase.delete("data_tab", "key=? ",
                new String[]{key});
        closeDatabase();
    }

    /**
     * arg supplies the single menuLevel value. Columns are found by name, so the column order of
     * menu_tab does not matter. A missing table gives an empty list through the empty catch.
     */
    public List<MenuInfo> getMenuByLevel(String[] arg) {
        openDatabase();
        List<MenuInfo> menuInfoList = new ArrayList<MenuInfo>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM menu_tab WHERE menuLevel = ?", arg);
            while (cursor.moveToNext()) {
                MenuInfo menuInfo = new MenuInfo();
                String menuName = cursor.getString(cursor
                        .getColumnIndex("menuName"));
                String menuIcon = cursor.getString(cursor
                        .getColumnIndex("menuIcon"));
                String menuFunc = cursor.getString(cursor
                        .getColumnIndex("menuFunc"));
                String parentName = cursor.getString(cursor
                        .getColumnIndex("parentName"));
                menuInfo.setMenuName(menuName);
                menuInfo.setMenuIcon(menuIcon);
                menuInfo.setMenuFunc(menuFunc);
                menuInfo.setParentName(parentName);
                menuInfoList.add(menuInfo);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return menuInfoList;
    }

    /**
     * Returns every menu row. menu_tab has no loginEmpId column, so menus are not separated by
     * login.
     */
    public ArrayList<MenuInfo> getAllMenu() {
        openDatabase();
        ArrayList<MenuInfo> menuInfoList = new ArrayList<MenuInfo>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("SELECT * FROM menu_tab", null);
            while (cursor.moveToNext()) {
                MenuInfo menuInfo = new MenuInfo();
                String menuName = cursor.getString(cursor
                        .getColumnIndex("menuName"));
                String menuIcon = cursor.getString(cursor
                        .getColumnIndex("menuIcon"));
                String menuFunc = cursor.getString(cursor
                        .getColumnIndex("menuFunc"));
                String parentName = cursor.getString(cursor
                        .getColumnIndex("parentName"));
                menuInfo.setMenuName(menuName);
                menuInfo.setMenuIcon(menuIcon);
                menuInfo.setMenuFunc(menuFunc);
                menuInfo.setParentName(parentName);
                menuInfoList.add(menuInfo);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return menuInfoList;
    }

    /**
     * Returns children of a menu by parent name. Unlike the level query it sets id and leaves
     * parentName unset.
     */
    public ArrayList<MenuInfo> getSecondMenuByparentName(String[] arg) {
        openDatabase();
        ArrayList<MenuInfo> menuInfoList = new ArrayList<MenuInfo>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM menu_tab WHERE parentName = ?", arg);
            while (cursor.moveToNext()) {
                MenuInfo menuInfo = new MenuInfo();
                String id = cursor.getString(cursor
                        .getColumnIndex("id"));
                String menuName = cursor.getString(cursor
                        .getColumnIndex("menuName"));
                String menuIcon = cursor.getString(cursor
                        .getColumnIndex("menuIcon"));
                String menuFunc = cursor.getString(cursor
                        .getColumnIndex("menuFunc"));
                menuInfo.setId(id);
                menuInfo.setMenuName(menuName);
                menuInfo.setMenuIcon(menuIcon);
                menuInfo.setMenuFunc(menuFunc);
                menuInfoList.add(menuInfo);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return menuInfoList;
    }

    /**
     * Same as the parent-name lookup, but keyed on parentId.
     */
    public ArrayList<MenuInfo> getSecondMenuByparentId(String[] arg) {
        openDatabase();
        ArrayList<MenuInfo> menuInfoList = new ArrayList<MenuInfo>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM menu_tab WHERE parentId = ?", arg);
            while (cursor.moveToNext()) {
                MenuInfo menuInfo = new MenuInfo();
                String id = cursor.getString(cursor
                        .getColumnIndex("id"));

                String menuName = cursor.getString(cursor
                        .getColumnIndex("menuName"));
                String menuIcon = cursor.getString(cursor
                        .getColumnIndex("menuIcon"));
                String menuFunc = cursor.getString(cursor
                        .getColumnIndex("menuFunc"));
                menuInfo.setId(id);
                menuInfo.setMenuName(menuName);
                menuInfo.setMenuIcon(menuIcon);
                menuInfo.setMenuFunc(menuFunc);
                menuInfoList.add(menuInfo);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return menuInfoList;
    }

    /**
     * 清空人员库存
     *
     * @return
     */
    public boolean deletePersionStock() {
        if (!tableIsExist("persion_stock_table")) {
            return true;
        }
        openDatabase();
        int count = mDatabase.delete("persion_stock_table",
                "empId=? and dataCode=?", new String[]{
                        sp.getString("empId", ""), sp.getString("orgId", "")});
        return count > 1;
    }

    /**
     * Appends a stock snapshot for the current empId and orgId, stamped with today's date. Earlier
     * snapshots are kept, and findPersionStock chooses among them by sysTime.
     */
    public void insertPersionStock(String stockValue) {
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS persion_stock_table (empId VARCHAR(50),dataCode VARCHAR(100),stock TEXT,sysTime VARCHAR(50))");// 人员库存
        try {
            String SQL = "insert into persion_stock_table"
                    + " (empId,dataCode,stock,sysTime) values(?,?,?,?)";
            // stockValue goes through String.valueOf, so a null value is stored as the text
            // "null". dataCode takes the orgId preference.
            mDatabase.execSQL(SQL, new Object[]{
                    sp.getString("empId", ""),
                    sp.getString("orgId", ""), String.valueOf(stockValue),
                    String.valueOf(Utils.getTodayDate())});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {stock, sysTime} for the newest snapshot of the current empId and orgId, or null
     * when the table is missing or nothing matches. Order is by the stored sysTime text,
     * descending.
     */
    public String[] findPersionStock() {
        if (!tableIsExist("persion_stock_table")) {
            return null;
        }
        openDatabase();
        Cursor cursor = null;
        String[] s = null;
        try {
            cursor = mDatabase.query("persion_stock_table",
                    new String[]{"stock", "sysTime"}, "empId=? and dataCode=?",
                    new String[]{sp.getString("empId", ""),
                            sp.getString("orgId", "")}, null, null,
                    "sysTime desc", "0,1");
            if (cursor != null && cursor.getCount() > 0) {
                s = new String[2];
                if (cursor.moveToNext()) {
                    String stock = cursor.getString(cursor
                            .getColumnIndex("stock"));
                    String sysTime = cursor.getString(cursor
                            .getColumnIndex("sysTime"));
                    s[0] = stock;
                    s[1] = sysTime;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s;
    }

    /**
     * Returns the sysTime of the first row this login has in the table. It returns an empty string
     * when the table is missing, the login has no rows, or the query fails, for example on a table
     * without loginEmpId. The sync inserts read a non-empty result as a sign of an earlier sync.
     */
    public String getSysTime(String table) {
        if (!tableIsExist(table)) {
            return "";
        }
        openDatabase();
        String sysTime = "";
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT sysTime FROM " + table + " where loginEmpId = ? ",
                    new String[]{TENANTID_EMPID});
            if (cursor.moveToNext() && cursor.getPosition() == 0) {
                sysTime = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sysTime;
    }

    /**
     * 创建菜单表
     *
     * @param list
     */
    public void createMenuTab(List<MenuInfo> list) {
        openDatabase();
        try {
            mDatabase.execSQL("DROP TABLE IF EXISTS menu_tab");// 删除菜单表
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS menu_tab (id TEXT,menuIcon TEXT,menuLevel INTEGER,menuName TEXT,menuFunc TEXT,parentName TEXT,parentId TEXT);");
            Utils.E("数据表成功创建\n");
            mDatabase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                insertItem(list.get(i));
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException ex) {
            Utils.E("数据表创建错误\n" + ex.toString() + "\n");
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    // 向菜单表中插入数据
    private void insertItem(MenuInfo menuInfo) {
        String SQL = "insert into menu_tab (id,menuIcon,menuLevel,menuName,menuFunc,parentName,parentId) values(?,?,?,?,?,?,?)";
        mDatabase.execSQL(SQL, new Object[]{
                String.valueOf(menuInfo.getId()),
                String.valueOf(menuInfo.getMenuIcon()),
                String.valueOf(menuInfo.getMenuLevel()),
                String.valueOf(menuInfo.getMenuName()),
                String.valueOf(menuInfo.getMenuFunc()),
                String.valueOf(menuInfo.getParentName()),
                String.valueOf(menuInfo.getParentId())});
    }

    /**
     * 插入流量表
     */
    public void insertToMonth(String[] info) {
        openDatabase();
        try {
            mDatabase.execSQL(
                    "insert into liuliangrecord (date,appCount,mobileCount,month) values(?,?,?,?)",
                    new Object[]{info[0], info[1], info[2], info[3]});
            Utils.E("成功插入数据\n");
        } catch (SQLException ex) {
            Utils.E("插入数据失败\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    /**
     * 查询流量表
     */
    public ArrayList<String[]> selectToMonth() {
        openDatabase();
        ArrayList<String[]> list = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("SELECT * FROM liuliangrecord ",
                    new String[]{});
            while (cursor.moveToNext()) {
                String[] s = new String[]{
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("appCount")),
                        cursor.getString(cursor.getColumnIndex("mobileCount")),
                        cursor.getString(cursor.getColumnIndex("month"))};
                list.add(s);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 插入实时流量表
     */
    public void insertNow(String[] info) {
        // 先查询 是不是有 当前时间，
        String[] s = selectNow(info[0]);
        if (s != null) {
            // The delete has its own open/close pair, separate from the insert, so the two steps
            // are not in one transaction.
            openDatabase();
            mDatabase.delete("liuliang", "date=? ", new String[]{info[0]});
            closeDatabase();
        }
        try {
            openDatabase();
            mDatabase
                    .execSQL(
                            "insert into liuliang (date,trafficCount,trafficwifi,trafficg3,apptrafficCount,apptrafficwifi,apptrafficg3) values(?,?,?,?,?,?,?)",
                            new Object[]{info[0], info[1], info[2], info[3],
                                    info[4], info[5], info[6]});
            Utils.E("成功插入数据\n");
        } catch (SQLException ex) {
            Utils.E("插入数据失败\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    /**
     * 查询
     *
     * @param cTime 当前时间年月日
     * @return
     */
    public String[] selectNow(String cTime) {
        openDatabase();
        String[] s = null;
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "select * from liuliang where date = ?",
                    new String[]{cTime});
            while (cursor.moveToNext()) {
                s = new String[7];
                s[0] = cursor.getString(cursor.getColumnIndex("date"));
                s[1] = cursor
                        .getString(cursor.getColumnIndex("trafficCount"));
                s[2] = cursor.getString(cursor.getColumnIndex("trafficwifi"));
                s[3] = cursor.getString(cursor.getColumnIndex("trafficg3"));
                s[4] = cursor.getString(cursor
                        .getColumnIndex("apptrafficCount"));
                s[5] = cursor.getString(cursor.getColumnIndex("apptrafficwifi"));
                s[6] = cursor.getString(cursor.getColumnIndex("apptrafficg3"));
            }
        } catch (SQLException ex) {
            Utils.E("数据表创建错误\n" + ex.toString() + "\n");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return s;
    }

    /**
     * 查找缓存日志
     *
     * @return
     */
    public ArrayList<String[]> findsaveTraffucLog() {
        openDatabase();
        ArrayList<String[]> log = new ArrayList<String[]>();

        Cursor cursor = null;
        try {

            cursor = mDatabase.rawQuery(
                    "select * from saveTraffucLog", new String[]{});
            while (cursor.moveToNext()) {
                // Each entry is {jsonData, realUrl, headparam, sid}.
                log.add(new String[]{
                        cursor.getString(cursor.getColumnIndex("jsonData")),
                        cursor.getString(cursor.getColumnIndex("realUrl")),
                        cursor.getString(cursor.getColumnIndex("headparam")),
                        cursor.getString(cursor.getColumnIndex("sid"))}
                );
            }
        } catch (SQLException ex) {
            Utils.E("数据表创建错误\n" + ex.toString() + "\n");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return log;
    }

    /**
     * Removes the saved rows with this sid, the fourth element of each findsaveTraffucLog entry.
     */
    public void deleteSaveTraffucLog(String sid) {
        openDatabase();
        mDatabase.delete("saveTraffucLog", "sid=?", new String[]{sid});
        closeDatabase();
    }

    /**
     * Empties the named table for all logins. SQLiteDatabase.delete throws if the table does not
     * exist.
     */
    public void deleteAllData(String tabName) {
        openDatabase();
        mDatabase.delete(tabName, null, null);
        closeDatabase();
    }

    /**
     * 获取客户价格列表
     *
     * @return
     */
    public ArrayList<PriceList> getPriceList(String[] args) {
        openDatabase();
        ArrayList<PriceList> priceList = new ArrayList<PriceList>();
        // Only the customerPrice_tab side is filtered by login. Price rows are reached through the
        // listRecordId join.
        String sql = "SELECT DISTINCT * FROM" + " customerPrice_tab c," + "price_tab p"
                + " WHERE" + " c.loginEmpId='" + TENANTID_EMPID
                + "' and p.listRecordId=c.listRecordId and c.customerId = ? and p.partRecordId = ? and p.unitId = ? order by p.refOrder";
        // The query runs before the try, so an error here, such as a missing table, reaches the
        // caller instead of the empty catch.
        Cursor cursor = mDatabase.rawQuery(sql, args);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PriceList price = new PriceList();
                    price.setListRecordId(cursor.getString(cursor
                            .getColumnIndex("listRecordId")));
                    price.setPartRecordId(cursor.getString(cursor
                            .getColumnIndex("partRecordId")));
                    price.setUnitId(cursor.getString(cursor
                            .getColumnIndex("unitId")));

                    // 价格字段入库时已加密
                    BigDecimal normalPrice = new BigDecimal(AESCoder.decrypt(cursor
                            .getString(cursor.getColumnIndex("normalPrice"))));
                    // Two-place HALF_UP rounding, for example a decrypted "9.995" becomes 10.00.
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    price.setNormalPrice(normalPrice);
                    BigDecimal lowestPrice = new BigDecimal(AESCoder.decrypt(cursor
                            .getString(cursor.getColumnIndex("lowestPrice"))));
                    lowestPrice = lowestPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    price.setLowestPrice(lowestPrice);
                    BigDecimal bigPrice = new BigDecimal(AESCoder.decrypt(cursor
                            .getString(cursor.getColumnIndex("billPrice"))));
                    bigPrice = bigPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    price.setBillPrice(bigPrice);

                    price.setRefOrder(cursor.getInt(cursor.getColumnIndex("refOrder")));
                    price.setLoginEmpId(cursor.getString(cursor
                            .getColumnIndex("loginEmpId")));
                    price.setSysTime(cursor.getString(cursor
                            .getColumnIndex("sysTime")));
                    price.setDefaultPriceType(cursor.getString(cursor
                            .getColumnIndex("defaultPriceType")));
                    price.setQuantityPriceStrategy(cursor.getString(cursor
                            .getColumnIndex("quantityPriceStrategy")));


                    BigDecimal redLinePrice = new BigDecimal(AESCoder.decrypt(cursor.getString(cursor.getColumnIndex("redLinePrice"))));
                    redLinePrice = redLinePrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                    price.setRedLinePrice(redLinePrice);

                    price.setListName(cursor.getString(cursor
                            .getColumnIndex("listName")));
                    priceList.add(price);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return priceList;
    }

    /**
     * 获取登录人员列表
     *
     * @return
     */
    public ArrayList<Emp> getEmpByLoginEmp() {
        openDatabase();
        ArrayList<Emp> empList = new ArrayList<Emp>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM emp_tab WHERE loginEmpId = ?";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                Emp employee = new Emp();
                employee.setId(cursor.getString(0));// 人员id
                employee.setEmpName(cursor.getString(2));// 人员姓名
                employee.setPassword(cursor.getString(3));// 密码
                employee.setUserStatus(cursor.getString(4));// 用户状态
                employee.setUserType(cursor.getString(5));// 用户类型
                employee.setSex(cursor.getString(6));// 性别
                employee.setWorkPhone(cursor.getString(7));// 工作电话
                employee.setMobilePhone(cursor.getString(8));// 手机号码
                employee.setEmail(cursor.getString(9));// 邮箱
                employee.setSysPwd(cursor.getString(10));// 密码
                employee.setEmpOrg(cursor.getString(11));// 组织id
                employee.setEmpOrgName(cursor.getString(12));// 组织名称
                employee.setPosition(cursor.getString(13));// 职位
                employee.setRemark(cursor.getString(14));// 备注
                employee.setTmpVarchar1(cursor.getString(15));
                employee.setHeadPortrait(cursor.getString(16));// 头像
                employee.setFullSpell(cursor.getString(17));// 姓名全拼
                empList.add(employee);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return empList;
    }

    /**
     * 获取登录人相关联人员列表
     *
     * @return
     */
    public ArrayList<Emp> getAllEmpByLoginEmp() {
        openDatabase();
        ArrayList<Emp> empList = new ArrayList<Emp>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM contacts_emp_tab where loginEmpId = ? ";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                Emp employee = new Emp();
                employee.setId(cursor.getString(0));// 人员id
                employee.setEmpName(cursor.getString(2));// 人员姓名
                employee.setPassword(cursor.getString(3));// 密码
                employee.setUserStatus(cursor.getString(4));// 用户状态
                employee.setUserType(cursor.getString(5));// 用户类型
                employee.setSex(cursor.getString(6));// 性别
                employee.setWorkPhone(cursor.getString(7));// 工作电话
                employee.setMobilePhone(cursor.getString(8));// 手机号码
                employee.setEmail(cursor.getString(9));// 邮箱
                employee.setSysPwd(cursor.getString(10));// 密码
                employee.setEmpOrg(cursor.getString(11));// 组织id
                employee.setEmpOrgName(cursor.getString(12));// 组织名称
                employee.setPosition(cursor.getString(13));// 职位
                employee.setRemark(cursor.getString(14));// 备注
                employee.setTmpVarchar1(cursor.getString(15));
                employee.setHeadPortrait(cursor.getString(16));// 头像
                employee.setFullSpell(cursor.getString(17));// 姓名全拼
                empList.add(employee);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return empList;
    }

    /**
     * 获取登录人相关联人员根据id
     *
     * @return
     */
    public Emp getEmpById(String id) {
        openDatabase();
        Emp employee = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM contacts_emp_tab where loginEmpId = ? and id = ?";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{TENANTID_EMPID, id});
            if (cursor.moveToNext()) {
                employee = new Emp();
                employee.setId(cursor.getString(0));// 人员id
                employee.setEmpName(cursor.getString(2));// 人员姓名
                employee.setPassword(cursor.getString(3));// 密码
                employee.setUserStatus(cursor.getString(4));// 用户状态
                employee.setUserType(cursor.getString(5));// 用户类型
                employee.setSex(cursor.getString(6));// 性别
                employee.setWorkPhone(cursor.getString(7));// 工作电话
                employee.setMobilePhone(cursor.getString(8));// 手机号码
                employee.setEmail(cursor.getString(9));// 邮箱
                employee.setSysPwd(cursor.getString(10));// 密码
                employee.setEmpOrg(cursor.getString(11));// 组织id
                employee.setEmpOrgName(cursor.getString(12));// 组织名称
                employee.setPosition(cursor.getString(13));// 职位
                employee.setRemark(cursor.getString(14));// 备注
                employee.setTmpVarchar1(cursor.getString(15));
                employee.setHeadPortrait(cursor.getString(16));// 头像
                employee.setFullSpell(cursor.getString(17));// 姓名全拼
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return employee;
    }

    /**
     * 获取登录人相关联人员根据名字
     *
     * @return
     */
    public Emp getEmpByName(String name) {
        openDatabase();
        Emp employee = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM contacts_emp_tab where loginEmpId = ? and empName = ?";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{TENANTID_EMPID, name});
            if (cursor.moveToNext()) {
                employee = new Emp();
                employee.setId(cursor.getString(0));// 人员id
                employee.setEmpName(cursor.getString(2));// 人员姓名
                employee.setPassword(cursor.getString(3));// 密码
                employee.setUserStatus(cursor.getString(4));// 用户状态
                employee.setUserType(cursor.getString(5));// 用户类型
                employee.setSex(cursor.getString(6));// 性别
                employee.setWorkPhone(cursor.getString(7));// 工作电话
                employee.setMobilePhone(cursor.getString(8));// 手机号码
                employee.setEmail(cursor.getString(9));// 邮箱
                employee.setSysPwd(cursor.getString(10));// 密码
                employee.setEmpOrg(cursor.getString(11));// 组织id
                employee.setEmpOrgName(cursor.getString(12));// 组织名称
                employee.setPosition(cursor.getString(13));// 职位
                employee.setRemark(cursor.getString(14));// 备注
                employee.setTmpVarchar1(cursor.getString(15));
                employee.setHeadPortrait(cursor.getString(16));// 头像
                employee.setFullSpell(cursor.getString(17));// 姓名全拼
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return employee;
    }

    /**
     * 获取登录人选择的人员列表
     *
     * @param arg
     * @return
     */
    public ArrayList<Emp> getEmpByOrg(String[] arg) {
        openDatabase();
        ArrayList<Emp> empList = new ArrayList<Emp>();
        Cursor cursor = null;
        try {
            String sql = "select * from contacts_emp_tab e where e.loginEmpId='"
                    + TENANTID_EMPID
                    + "' and e.empOrg in(select o.id from org_tab o where o.treePath LIKE ?)";
            cursor = mDatabase.rawQuery(sql, arg);
            while (cursor.moveToNext()) {
                Emp employee = new Emp();
                employee.setId(cursor.getString(0));// 人员id
                employee.setEmpName(cursor.getString(2));// 人员姓名
                employee.setPassword(cursor.getString(3));// 密码
                employee.setUserStatus(cursor.getString(4));// 用户状态
                employee.setUserType(cursor.getString(5));// 用户类型
                employee.setSex(cursor.getString(6));// 性别
                employee.setWorkPhone(cursor.getString(7));// 工作电话
                employee.setMobilePhone(cursor.getString(8));// 手机号码
                employee.setEmail(cursor.getString(9));// 邮箱
                employee.setSysPwd(cursor.getString(10));// 密码
                employee.setEmpOrg(cursor.getString(11));// 组织id
                employee.setEmpOrgName(cursor.getString(12));// 组织名称
                employee.setPosition(cursor.getString(13));// 职位
                employee.setRemark(cursor.getString(14));// 备注
                employee.setTmpVarchar1(cursor.getString(15));
                employee.setHeadPortrait(cursor.getString(16));// 头像
                employee.setFullSpell(cursor.getString(17));// 姓名全拼
                empList.add(employee);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return empList;
    }

    /**
     * 获取登录人相关联公司获取
     *
     * @return
     */
    public ArrayList<Organization> getAllOrgByLoginEmp() {
        openDatabase();
        ArrayList<Organization> orgList = new ArrayList<Organization>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM org_tab where loginEmpId = ? ";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                Organization org = new Organization();
                org.setId(cursor.getString(0));// 组织id
                org.setOrgLevel(cursor.getString(1));// 层级
                org.setOrgName(cursor.getString(2));// 组织名名称
                org.setTreePath(cursor.getString(3));// 组织层级路径
                if ("true".equals(cursor.getString(4))) {// 是否有子节点
                    org.setHasChildren(true);
                } else {
                    org.setHasChildren(false);
                }
                org.setParentId(cursor.getString(5));// 父组织id
                if ("true".equals(cursor.getString(8))) {// 是否有权限
                    org.setIsPermission(true);
                } else {
                    org.setIsPermission(false);
                }
                orgList.add(org);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return orgList;
    }

    /**
     * 获取登录人相关联客户获取
     *
     * @return
     */
    public ArrayList<Customer> getCustomerByLoginEmp(String relationType) {
        openDatabase();
        ArrayList<Customer> customerList = new ArrayList<Customer>();
        String[] arg = new String[]{TENANTID_EMPID, relationType};
        if (TextUtils.isEmpty(relationType)) {
            arg = new String[]{TENANTID_EMPID};
        }
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(relationType)) {
                String sql = "SELECT * FROM customer_tab WHERE loginEmpId = ? order by custometShortName";
                cursor = mDatabase.rawQuery(sql, arg);
            } else {
                String sql = "SELECT * FROM customer_tab WHERE loginEmpId = ? and relationType = ? order by custometShortName ";
                cursor = mDatabase.rawQuery(sql, arg);
            }
            while (cursor.moveToNext()) {
                Customer customer = new Customer();
                customer.setId(cursor.getString(0));// 客户Id
                customer.setCustomerName(cursor.getString(1));// 客户名称
                customer.setCustomerShortName(cursor.getString(2));// 客户短名
                customer.setLinkman(cursor.getString(3));// 联系人
                customer.setAddress(cursor.getString(4));// 地址

                // customer_tab keeps one phone column, filled at insert from phone or telNo, so
                // both setters receive the same value.
                customer.setTelNo(cursor.getString(5));// 电话
                customer.setPhone(cursor.getString(5));// 电话
                customer.setSalesTypeId(cursor.getString(6));// 销售团队id
                customer.setAreaName(cursor.getString(7));// 地区

                customer.setRelationType(cursor.getString(8));// 关系类型
                // Positions 9 to 11 (dealerId, loginEmpId, sysTime) are skipped.
                customer.setProvince(cursor.getString(12));// 省份
                customer.setCity(cursor.getString(13));// 所在城市
                customer.setOrgName(cursor.getString(14));// 组织名称
                customerList.add(customer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return customerList;
    }

    /**
     * 获取登录人相关联客户获取
     *
     * @return
     */
    public Customer getCustomerById(String id) {
        openDatabase();
        Customer customer = null;
        String[] arg = new String[]{TENANTID_EMPID, id};

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM customer_tab WHERE loginEmpId = ? and id = ?";
            cursor = mDatabase.rawQuery(sql, arg);
            if (cursor.moveToNext()) {
                customer = new Customer();
                customer.setId(cursor.getString(0));// 客户Id
                customer.setCustomerName(cursor.getString(1));// 客户名称
                customer.setCustomerShortName(cursor.getString(2));// 客户短名
                customer.setLinkman(cursor.getString(3));// 联系人
                customer.setAddress(cursor.getString(4));// 地址
                customer.setTelNo(cursor.getString(5));// 电话
                customer.setPhone(cursor.getString(5));// 电话
                customer.setSalesTypeId(cursor.getString(6));// 销售团队id
                customer.setAreaName(cursor.getString(7));// 地区
                customer.setRelationType(cursor.getString(8));// 关系类型
                customer.setProvince(cursor.getString(12));// 省份
                customer.setCity(cursor.getString(13));// 所在城市
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return customer;
    }

    /**
     * 获取拜访客户列表
     *
     * @return
     */
    public ArrayList<VisitCustomer> getVisitCustomerByLoginEmp() {
        openDatabase();
        ArrayList<VisitCustomer> visitCustomerList = new ArrayList<VisitCustomer>();
        String[] arg = new String[]{TENANTID_EMPID};
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM visitCustomer_tab WHERE loginEmpId = ? order by customerSpell ";
            cursor = mDatabase.rawQuery(sql, arg);
            while (cursor.moveToNext()) {

                VisitCustomer visitCustomer = new VisitCustomer();
                visitCustomer.setCustomerId(cursor.getString(0));// 客户id
                visitCustomer.setCustomerName(cursor.getString(1));// 客户名称
                visitCustomer.setCustomerCode(cursor.getString(2));// 客户编号
                visitCustomer.setPathId(cursor.getString(3));// 拜访路线id
                visitCustomer.setPathCode(cursor.getString(4));// 路线编码
                visitCustomer.setPathSequence(cursor.getString(5));// 路线拜访顺序
                visitCustomer.setCustomerSpell(cursor.getString(6));// 客户拼音
                visitCustomer.setLinkman(cursor.getString(7));// 联系人
                visitCustomer.setAddr(cursor.getString(8));// 地址
                visitCustomer.setPhone(cursor.getString(9));// 电话
                visitCustomer.setCooperateTypeName(cursor.getString(10));// 是否合作
                visitCustomer.setCoustomerGradeName(cursor.getString(11));// 客户等级

                visitCustomerList.add(visitCustomer);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return visitCustomerList;
    }

    /**
     * 判断表是否存在
     *
     * @param tabName
     * @return
     */
    public boolean tableIsExist(String tabName) {
        if (tabName == null) {
            return false;
        }
        openDatabase();
        Cursor cursor = null;
        boolean result = false;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = mDatabase.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * 判断是否字段存在
     *
     * @param columnName
     * @param tableName
     * @return
     */
    public boolean checkColumnExist(SQLiteDatabase db, String tableName,
                                    String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("DB",
                    "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 判断是否字段存在
     *
     * @param columnName
     * @param tableName
     * @return
     */
    public boolean checkColumnExist(String tableName, String columnName) {
        openDatabase();
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("DB",
                    "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * Decrypts the login's region JSON into RegionArea beans and returns maps of area code and
     * name. Each loop pass replaces regions, so with several rows only the last row's list is
     * used. With no rows regions stays null, the loop throws, and the empty catch yields an empty
     * list.
     */
    public ArrayList<HashMap<String, String>> findAllRegionArea() {
        openDatabase();
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String SQL = "SELECT jsonData FROM RegionArea_tab WHERE loginEmpId = ?";
        Cursor cursor = null;
        List<RegionArea> regions = null;
        try {
            cursor = mDatabase.rawQuery(SQL,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                regions = FastJsonUtils.getBeanList(
                        AESCoder.decrypt(cursor.getString(0)),
                        RegionArea.class);
            }
            for (RegionArea region : regions) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", region.getAreaCode());
                map.put("name", region.getAreaName());
                list.add(map);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 根据拜访客户获取最低价
     *
     * @param args
     * @return
     */
    public BigDecimal findCustomerLowestPrice(String[] args) {
        openDatabase();
        BigDecimal lowestPrice = null;

        String sql = "select lowestPrice from customerPrice_tab c,price_tab p"
                + " WHERE" + " c.loginEmpId='" + TENANTID_EMPID
                + "' and p.listRecordId=c.listRecordId and c.customerId = ? and p.partRecordId = ? and p.unitId = ? order by p.refOrder";
        Cursor cursor = mDatabase.rawQuery(sql, args);
        try {
            // cursor.moveToNext takes the first row after ordering, so later price lists are
            // ignored.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                String price = AESCoder.decrypt(cursor.getString(0));
                lowestPrice = new BigDecimal(price);
                lowestPrice = lowestPrice.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return lowestPrice;
    }

    /**
     * 查找所有收货地址
     *
     * @return
     */
    public ArrayList<String> findAllReceiveArea() {
        openDatabase();
        ArrayList<String> list = new ArrayList<String>();
        String SQL = "SELECT jsonData FROM RegionArea_tab WHERE loginEmpId = ?";
        Cursor cursor = null;
        List<RegionArea> regions = null;
        try {
            cursor = mDatabase.rawQuery(SQL,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                regions = FastJsonUtils.getBeanList(
                        AESCoder.decrypt(cursor.getString(0)),
                        RegionArea.class);
            }
            for (RegionArea region : regions) {
                String areaName = region.getAreaName();
                list.add(areaName);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 获取登录人个的盘点
     *
     * @return
     */
    public ArrayList<StockInventory> getInventoryByLoginEmp() {
        openDatabase();
        ArrayList<StockInventory> inventoryList = new ArrayList<StockInventory>();
        String[] arg = new String[]{TENANTID_EMPID};
        Cursor cursor = null;
        try {
            String sql = "SELECT DISTINCT inventoryId,inventoryTime,warehouseName,goodsTypeId,partNoStart,partNoEnd,blind,mainEnableSn FROM inventory_tab WHERE loginEmpId = ? order by inventoryTime desc";
            cursor = mDatabase.rawQuery(sql, arg);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    StockInventory inventory = new StockInventory();
                    inventory.setId(cursor.getString(0));// id
                    inventory.setInventoryTime(Utils.getDateTime(cursor
                            .getString(1)));// 盘点日期
                    inventory.setWarehouseName(cursor.getString(2));// 仓库
                    inventory.setGoodsTypeId(cursor.getString(3));
                    inventory.setPartNoStart(cursor.getString(4));
                    inventory.setPartNoEnd(cursor.getString(5));
                    // Every sheet read from this table gets the same temporary-storage status
                    // label from resources.
                    inventory.setStatusName(context.getResources().getString(R.string.temporary_storage));// 状态名称
                    // insertInventory stores blind as "true" or "false", and only "true" sets the
                    // flag.
                    if ("true".equals(cursor.getString(6))) {
                        inventory.setBlind(true);
                    } else {
                        inventory.setBlind(false);
                    }
                    inventory.setEnableSn(cursor.getString(7));// 是否启用sn号
                    inventoryList.add(inventory);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return inventoryList;
    }

    /**
     * 获取盘点单图片列表
     *
     * @return
     */
    public ArrayList<HashMap<String, String>> getInventoryImageByLoginEmp() {
        openDatabase();
        ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        String[] arg = new String[]{TENANTID_EMPID};
        Cursor cursor = null;
        try {
            String sql = "SELECT  relNo,fileName,url FROM inventory_image_tab WHERE relNo = ?";
            cursor = mDatabase.rawQuery(sql, arg);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "local");
                    map.put("url", cursor.getString(cursor
                            .getColumnIndex("url")));
                    map.put("relNo", cursor.getString(cursor
                            .getColumnIndex("relNo")));

                    map.put("fileName", cursor.getString(cursor
                            .getColumnIndex("fileName")));
                    maps.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return maps;
    }

    /**
     * 获取盘点单根据id
     *
     * @return
     */
    public ArrayList<StockInventoryPart> getInventoryById(String[] arg) {
        openDatabase();
        ArrayList<StockInventoryPart> inventoryList = new ArrayList<StockInventoryPart>();
        Cursor cursor = null;
        try {
            String sql = "SELECT  id,partName,unitId,unitName,qtyCounting,enableLot,batchNo,remark,itemId,pnModel,enableSn,snList,noDiff,qtyStock,partRef,serialRuleId FROM inventory_tab WHERE inventoryId = ? and loginEmpId='"
                    + TENANTID_EMPID + "' ";
            cursor = mDatabase.rawQuery(sql, arg);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    StockInventoryPart part = new StockInventoryPart();
                    part.setPartRecId(cursor.getString(0));
                    part.setPartName(cursor.getString(1));
                    part.setUnitId(cursor.getString(2));
                    part.setUnitName(cursor.getString(3));
                    // A NULL count stays null rather than becoming zero, so an uncounted line can
                    // be told apart from a count of 0.
                    if (cursor.getString(4) != null) {
                        part.setQtyCounting(new BigDecimal(cursor.getString(4)));
                    } else {
                        part.setQtyCounting(null);
                    }
                    part.setBatchNo(cursor.getString(6));
                    part.setRemark(cursor.getString(7));
                    part.setId(cursor.getString(8));// 行id
                    part.setPnModel(cursor.getString(9));// 商品规格
                    part.setEnableSn(cursor.getString(10));// 是否启用sn
                    String sns = cursor.getString(11);
                    // insertInventory writes a comma after each serial, so "A,B," splits into [A,
                    // B]; split drops the trailing empty string. A value with no comma leaves
                    // snList unset.
                    if (!TextUtils.isEmpty(sns) && sns.contains(",")) {
                        String[] ss = sns.split(",");
                        List<String> list = new ArrayList<String>();
                        for (String s : ss) {
                            list.add(s);
                        }
                        part.setSnList(list);
                    }
                    // noDiff is stored as "true" or "false", and only "true" sets the flag.
                    if ("true".equals(cursor.getString(12))) {
                        part.setNoDiff(true);
                    } else {
                        part.setNoDiff(false);
                    }
                    if (!TextUtils.isEmpty(cursor.getString(13))) {
                        part.setQtyStock(new BigDecimal(cursor.getString(13)));
                    }

                    Goods goods = new Goods();
                    goods.setId(cursor.getString(0));// 商品id
                    goods.setPartName(cursor.getString(1));// 商品名称
                    goods.setUnitId(cursor.getString(2));// 单位id
                    goods.setUnitName(cursor.getString(3));// 单位
                    goods.setPartRef(cursor.getString(14));// 料品编号
                    goods.setSerialRuleId(cursor.getString(15));// 策略id
                    goods.setEnableSn(cursor.getString(10));// 是否启用sn
                    part.setGoods(goods);
                    inventoryList.add(part);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return inventoryList;
    }

    /**
     * 获取盘点单图片根据id
     *
     * @return
     */
    public ArrayList<HashMap<String, String>> getInventoryImageById(
            String[] arg) {
        openDatabase();
        ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = null;
        try {
            String sql = "SELECT  relNo,fileName,url FROM inventory_image_tab WHERE relNo = ?";
            cursor = mDatabase.rawQuery(sql, arg);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "local");
                    map.put("url", cursor.getString(cursor
                            .getColumnIndex("url")));
                    map.put("relNo", cursor.getString(cursor
                            .getColumnIndex("relNo")));
                    map.put("fileName", cursor.getString(cursor
                            .getColumnIndex("fileName")));
                    imageList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return imageList;
    }

    /**
     * 插入盘点单
     *
     * @param data
     */
    public void insertInventory(StockInventory data) {
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS inventory_tab ("
                + "inventoryId VARCHAR(100)," + "inventoryTime VARCHAR(200),"
                + "warehouseName VARCHAR(200)," + "itemId VARCHAR(200)," + "id VARCHAR(200)," + "partName VARCHAR(200)," + "unitId VARCHAR(200)," + "unitName VARCHAR(200)," + "qtyCounting VARCHAR(200)," + "enableLot VARCHAR(200)," + "batchNo VARCHAR(200)," + "remark TEXT," + "loginEmpId VARCHAR(200)," + "enableSn VARCHAR(200)," + "snList TEXT," + "pnModel TEXT,"
                + "goodsTypeId TEXT,"
                + "partNoStart TEXT,"
                + "partNoEnd TEXT,"
                + "blind TEXT,"// 是否盲盘
                + "noDiff TEXT," + "qtyStock TEXT,"
                + "mainEnableSn VARCHAR(20)," + "partRef TEXT,"
                + "serialRuleId TEXT" + ")");
        // getInventoryById nests its own open/close inside this one. It also serves as an
        // existence check: a non-empty result means the sheet was saved before.
        ArrayList<StockInventoryPart> list = getInventoryById(new String[]{data
                .getId()});
        if (list.size() > 0) {
            // 盘点单已存在,先删除旧数据
            deleteInventoryData(data.getId());
        }

        try {
            mDatabase.beginTransaction();

            // Booleans are written as "true" or "false" text, which the readers compare with
            // "true".
            String blind = "false";
            if (data.isBlind()) {
                blind = "true";
            }

            // A sheet with no parts commits an empty transaction, so after the delete above
            // nothing remains stored for it.
            for (StockInventoryPart part : data.getStockInventoryParts()) {
                // A null count is stored as NULL rather than "0", and getInventoryById keeps that
                // distinction.
                String qtyCounting = null;
                if (part.getQtyCounting() != null) {
                    qtyCounting = Utils.getBigDecimalToString(part
                            .getQtyCounting());
                }

                String enableSn = "N";
                if (!TextUtils.isEmpty(part.getEnableSn())) {
                    enableSn = part.getEnableSn();
                }

                // Each serial is followed by a comma, for example [A, B] becomes "A,B,", which
                // getInventoryById splits back. No serials stores an empty string.
                String sn = "";
                if (part.getSnList() != null && part.getSnList().size() > 0) {
                    for (String s : part.getSnList()) {
                        sn += s + ",";
                    }
                }

                String noDiff = "false";
                if (part.isNoDiff()) {
                    noDiff = "true";
                }


                // part.getGoods() has to be non-null for the partRef and serialRuleId values. A
                // NullPointerException is caught and printed, and the whole sheet's inserts roll
                // back after the earlier delete has already run.
                mDatabase.execSQL("insert into inventory_tab(inventoryId,inventoryTime,warehouseName,itemId,id,partName,unitId,unitName,qtyCounting"
                        + ",enableLot,batchNo,remark,loginEmpId,enableSn,snList,pnModel,goodsTypeId,partNoStart,partNoEnd,blind,noDiff,qtyStock,mainEnableSn,partRef,serialRuleId)"
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{data.getId(), // 盘点单id
                        Utils.getDate(data.getInventoryTime(),
                                "yyyy-MM-dd HH:mm:ss"), // 盘点日期
                        data.getWarehouseName(), // 仓库
                        part.getId(), // 行id
                        part.getPartRecId(), // 商品id
                        part.getPartName(), // 商品名称
                        part.getUnitId(), // 单位id
                        part.getUnitName(), // 单位
                        qtyCounting, // 实数
                        "",// 是否启用批次
                        part.getBatchNo(), // 批次号
                        part.getRemark(), // 备注
                        TENANTID_EMPID, // 登录人员id
                        enableSn,// 是否启用sn
                        sn, // sn列表
                        part.getPnModel(),// 商品规格
                        data.getGoodsTypeId(),// 商品类别Id
                        data.getPartNoStart(),// 料品起始
                        data.getPartNoEnd(),// 料品结束
                        blind,// 是否盲盘
                        noDiff,// 盈亏
                        Utils.getBigDecimalToString(part.getQtyStock()),// 账面
                        data.getEnableSn(),// 主:是否启用sn
                        part.getGoods().getPartRef(),// 料品编号
                        part.getGoods().getSerialRuleId() // sn号规则
                });
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 插入盘点单图片
     *
     * @param data
     */
    public void insertInventoryImage(ArrayList<HashMap<String, String>> data,
                                     String relNo) {
        Log.i("pandian", "插入成功");
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS inventory_image_tab ("
                + "relNo VARCHAR(100)," + "fileName VARCHAR(200),"
                + "url VARCHAR(200)," + "loginEmpId VARCHAR(200)" + ")");
        ArrayList<HashMap<String, String>> list = getInventoryImageById(new String[]{relNo});
        if (list.size() > 0) {
            // 已有图片记录,先删除旧数据
            deleteInventoryImageData(relNo);
        }

        try {
            mDatabase.beginTransaction();
            for (int i = 0; i < data.size(); i++) {
                String url = data.get(i).get("url");
                String imageName = FileManager.getFileManager().getFileName(url);
                if (!Utils.isEmpty(url)) {
                    mDatabase.execSQL(
                            "insert into inventory_image_tab(relNo,fileName,url,loginEmpId)"
                                    + " values(?,?,?,?)", new Object[]{
                                    relNo, imageName, url, TENANTID_EMPID});
                }
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }

    }

    /**
     * 删除盘点单数据
     *
     * @param inventoryId
     */
    public void deleteInventoryData(String inventoryId) {
        openDatabase();
        mDatabase.delete("inventory_tab", "loginEmpId=? and inventoryId=?",
                new String[]{TENANTID_EMPID, inventoryId});
        closeDatabase();
    }

    /**
     * 删除盘点单图片数据
     *
     * @param inventoryId
     */
    public void deleteInventoryImageData(String inventoryId) {
        openDatabase();
        mDatabase.delete("inventory_image_tab",
                "loginEmpId=? and relNo=?", new String[]{TENANTID_EMPID,
                        inventoryId});
        Log.i("delete", "刪除成功");
        closeDatabase();
    }

    /**
     * Like findAllRegionArea, but the area name serves as both id and name in each map.
     */
    public ArrayList<HashMap<String, String>> findReceiveArea() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        openDatabase();
        String SQL = "SELECT jsonData FROM RegionArea_tab where loginEmpId=?";

        Cursor cursor = null;
        List<RegionArea> regions = null;
        try {
            cursor = mDatabase.rawQuery(SQL,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                regions = FastJsonUtils.getBeanList(
                        AESCoder.decrypt(cursor.getString(0)),
                        RegionArea.class);
            }
            for (RegionArea region : regions) {
                HashMap<String, String> map = new HashMap<String, String>();
                String areaName = region.getAreaName();
                map.put("id", areaName);
                map.put("name", areaName);
                list.add(map);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 获取商品类别表根据登录人id
     *
     * @return
     */
    public ArrayList<String> getGoodsTypeByLoginEmp(String[] arg) {
        openDatabase();
        ArrayList<String> goodsTypeList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT DISTINCT goodsTypeName FROM goods_tab where loginEmpId= ? order by goodsTypeCode",
                    new String[]{
                            TENANTID_EMPID // 登录人员id
                    });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(0);
                    if (!TextUtils.isEmpty(type)) {
                        goodsTypeList.add(type);
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsTypeList;
    }

    /**
     * 获取商品类别表 ID和name
     *
     * @return
     */
    public ArrayList<HashMap<String, String>> getGoodsType() {
        openDatabase();
        ArrayList<HashMap<String, String>> goodsTypeList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT DISTINCT goodsTypeRecordId,goodsTypeName FROM goods_tab where loginEmpId= ?"
                            + " order by goodsTypeCode",
                    new String[]{
                            TENANTID_EMPID // 登录人员id
                    });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String id = cursor.getString(0);
                        map.put("id", id);
                        map.put("name", name);
                        goodsTypeList.add(map);
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsTypeList;
    }

    /**
     * Returns the login's warehouses ordered by the id text. DISTINCT * removes only rows equal in
     * all four columns. There is no try block, so a missing table throws to the caller.
     */
    public ArrayList<SimpleWarehouse> findAllWarehouse() {
        ArrayList<SimpleWarehouse> warehouses = new ArrayList<SimpleWarehouse>();
        openDatabase();
        String SQL = "select DISTINCT * from warehouse_tab where loginEmpId= ? order by warehouseId";
        Cursor cursor = mDatabase.rawQuery(SQL,
                new String[]{TENANTID_EMPID});

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SimpleWarehouse warehouse = new SimpleWarehouse();
                warehouse.setWarehouseId(cursor.getString(0));
                warehouse.setWarehouseName(cursor.getString(1));
                warehouses.add(warehouse);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();
        return warehouses;
    }

    /**
     * 查询登录人的任务提醒
     */
    public List<Object[]> getTaskRemind() {
        openDatabase();
        List<Object[]> taskList = new ArrayList<Object[]>();
        String[] arg = new String[]{TENANTID_EMPID};
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT TITLE,STARTTIME,REMINDERTIME FROM task_Tab WHERE loginEmpId = ?", arg);
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                String time = cursor.getString(1);
                int minute = cursor.getInt(2);
                taskList.add(new Object[]{title, time, minute});
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return taskList;
    }

    /**
     * 根据产品类型和产品料号获取商品列表
     */
    public ArrayList<GoodsUnitModel> getProductByTypeAndPartNo(String[] args) {
        openDatabase();
        ArrayList<GoodsUnitModel> goodsUnitList = new ArrayList<GoodsUnitModel>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM goods_tab  WHERE loginEmpId='"
                    + TENANTID_EMPID + "'";
            String where = "";
            // The nested branches come down to this: type filter if args[0] is set, then >= if
            // args[1] is set, then <= if args[2] is set. The bind values are collected in the same
            // order as the placeholders.
            if (!Utils.isEmpty(args[0])) {
                sql += " and goodsTypeRecordId = ?";
                where += args[0] + ",";
                if (!Utils.isEmpty(args[1])) {
                    sql += " and id >= ?";
                    where += args[1] + ",";
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                } else {
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                }
            } else {
                if (!Utils.isEmpty(args[1])) {
                    sql += " and id >= ?";
                    where += args[1] + ",";
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                } else {
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                }
            }
            String[] wheres = null;
            // With no filter, wheres stays null, which rawQuery accepts for SQL without
            // placeholders.
            if (!Utils.isEmpty(where)) {
                wheres = where.split(",");
            }
            cursor = mDatabase.rawQuery(sql, wheres);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoodsUnitModel goodsUnitModel = new GoodsUnitModel();
                    goodsUnitModel.setId(cursor.getString(0));// 商品id
                    goodsUnitModel.setPartName(cursor.getString(1));// 商品名称
                    goodsUnitModel.setGoodsTypeId(cursor.getString(2));// 商品类别id
                    goodsUnitModel.setGoodsTypeCode(cursor.getString(3));// 商品类别Code

                    goodsUnitModel.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    goodsUnitModel.setPartRef(cursor.getString(5));// 料品编号
                    goodsUnitModel.setUnitId(cursor.getString(6));// 默认单位id
                    goodsUnitModel.setUnitName(cursor.getString(7));// 默认单位名称
                    goodsUnitModel.setBarcode(cursor.getString(8));// 条形码
                    goodsUnitModel.setPnModel(cursor.getString(9));// 商品规格
                    BigDecimal normalPrice = new BigDecimal(cursor
                            .getString(10));
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    goodsUnitModel.setNormalPrice(normalPrice);// 正常价格
                    if ("true".equals(cursor.getString(11))) {// 启用批次
                        goodsUnitModel.setEnableLot(true);
                    } else {
                        goodsUnitModel.setEnableLot(false);
                    }
                    goodsUnitModel.setEnableSn(cursor.getString(14));// 启用sn号
                    goodsUnitModel.setSerialRuleId(cursor.getString(15));// 序列号规则

                    goodsUnitList.add(goodsUnitModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsUnitList;
    }

    /**
     * 根据产品类型和产品料号获取商品列表
     */
    public ArrayList<StockInventoryPart> getGoodsByTypeAndPartNo(String[] args) {
        openDatabase();
        ArrayList<StockInventoryPart> goodsUnitList = new ArrayList<StockInventoryPart>();
        Cursor cursor = null;
        try {
            String sql = "SELECT id,partName,unitId,unitName,enableSn,pnModel FROM goods_tab  WHERE loginEmpId='"
                    + TENANTID_EMPID + "'";
            String where = "";
            if (!Utils.isEmpty(args[0])) {
                sql += " and goodsTypeRecordId = ?";
                where += args[0] + ",";
                if (!Utils.isEmpty(args[1])) {
                    sql += " and id >= ?";
                    where += args[1] + ",";
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                } else {
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                }
            } else {
                if (!Utils.isEmpty(args[1])) {
                    sql += " and id >= ?";
                    where += args[1] + ",";
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                } else {
                    if (!Utils.isEmpty(args[2])) {
                        sql += " and id <= ?";
                        where += args[2] + ",";
                    }
                }
            }
            String[] wheres = null;
            if (!Utils.isEmpty(where)) {
                wheres = where.split(",");
            }
            cursor = mDatabase.rawQuery(sql, wheres);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    StockInventoryPart part = new StockInventoryPart();
                    part.setPartRecId(cursor.getString(0));// 商品id
                    part.setPartName(cursor.getString(1));// 商品名称
                    part.setUnitId(cursor.getString(2));// 单位id
                    part.setUnitName(cursor.getString(3));// 单位名称
                    part.setEnableSn(cursor.getString(4));// 是否启用Sn
                    part.setPnModel(cursor.getString(5));// 商品规格
                    goodsUnitList.add(part);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsUnitList;
    }

    /**
     * Stores the serial-rule JSON as one row per login, deleting the previous row first. There is
     * no transaction, so the delete and the insert commit separately.
     */
    public void insertSnStragegy(String sn) {
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS sn_strategy_tab(loginEmpId VARCHAR(30),jsonStr TEXT, sysTime varchar(30))");
        mDatabase.delete("sn_strategy_tab", "loginEmpId=? ",
                new String[]{TENANTID_EMPID});
        ContentValues values = new ContentValues();
        values.put("loginEmpId", TENANTID_EMPID);
        values.put("jsonStr", sn);
        values.put("sysTime", Utils.getCurrentDateTimeNoSecond());
        mDatabase.insert("sn_strategy_tab", "", values);
        closeDatabase();
    }

    /**
     * 根据已登录人id获取SN策略
     *
     * @return
     */
    public List<SerialRule> findSnStragegy() {
        openDatabase();
        List<SerialRule> data = new ArrayList<SerialRule>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query("sn_strategy_tab",
                    new String[]{"jsonStr"}, "loginEmpId=?",
                    new String[]{TENANTID_EMPID},
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                String jsonStr = cursor.getString(cursor
                        .getColumnIndex("jsonStr"));
                if (!TextUtils.isEmpty(jsonStr)) {
                    data = FastJsonUtils.getBeanList(jsonStr,
                            SerialRule.class);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return data;
    }

    /**
     * Replaces the login's tasks: each element's first two entries become TITLE and REMINDERTIME.
     * SQLite gives INTEGER affinity to any declared type containing "INT", so REMINDERTIME gets
     * that affinity as declared. The inner finally ends the transaction before the outer finally
     * releases the connection.
     */
    public void createTaskTab(List<Object[]> list) {
        openDatabase();
        try {
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS task_tab (TITLE TEXT,REMINDERTIME INTERGER,loginEmpId TEXT);");
            mDatabase.delete("task_tab", "loginEmpId=? ",
                    new String[]{TENANTID_EMPID});
            Utils.E("数据表成功创建\n");
            mDatabase.beginTransaction();
            try {
                for (int i = 0; i < list.size(); i++) {
                    insertTaskItem(list.get(i));
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        } catch (SQLException ex) {
            Utils.E("数据表创建错误\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    // 向任务表中插入数据
    private void insertTaskItem(Object[] value) {
        try {
            String SQL = "insert into task_tab"
                    + " (TITLE,REMINDERTIME,loginEmpId) values(?,?,?)";
            mDatabase.execSQL(SQL, new Object[]{String.valueOf(value[0]),
                    String.valueOf(value[1]), TENANTID_EMPID});
            Utils.E("成功插入数据\n");
        } catch (SQLException ex) {
            Utils.E("插入数据失败\n" + ex.toString() + "\n");
        }
    }

    /**
     * Stores one saved form per serviceNo and serviceType pair. An existing entry with non-empty
     * content is deleted before the insert, so saving again replaces it. The lookup and delete
     * nest their own open/close inside this one.
     */
    public void insertCustomerService(String businessId, String serviceType, String orderObjectStr) {
        openDatabase();
        try {
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS customer_service_table(serviceNo varchar(50),serviceType VARCHAR(30),serviceInfo TEXT)");
            //先查找
            String item = findCustomerService(businessId, serviceType);
            if (!TextUtils.isEmpty(item)) {
                //删除
                deleteCustomerService(businessId, serviceType);
            }
            String SQL = "insert into customer_service_table (serviceNo,serviceType,serviceInfo) values(?,?,?)";
            mDatabase.execSQL(SQL, new Object[]{String.valueOf(businessId),
                    String.valueOf(serviceType), String.valueOf(orderObjectStr)});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        closeDatabase();
    }

    /**
     * Filters only on serviceType and returns every non-empty serviceInfo of that type. Returns an
     * empty list when the table does not exist.
     */
    public List<String> findCustomerServiceAll(String serviceNo, String serviceType) {
        Log.i(getClass().getName(), "findCustomerServiceAll:" + serviceNo + "  " + serviceType);
        if (!tableIsExist("customer_service_table")) {
            return new ArrayList<String>();
        }
        openDatabase();
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try {
            cursor = mDatabase.query("customer_service_table",
                    new String[]{"serviceInfo"}, "serviceType=?",
                    new String[]{serviceType},
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String info = cursor.getString(cursor
                            .getColumnIndex("serviceInfo"));
                    if (!TextUtils.isEmpty(info)) {
                        list.add(info);
                    }
                    Log.i(getClass().getName(), info);
                }
            } else {
                list = new ArrayList<String>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 根据条件获取缓存对象
     *
     * @param serviceNo
     * @param serviceType
     * @return
     */
    public String findCustomerService(String serviceNo, String serviceType) {
        if (!tableIsExist("customer_service_table")) {
            return "";
        }
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query("customer_service_table",
                    new String[]{"serviceInfo"}, "serviceNo=? and serviceType=?",
                    new String[]{serviceNo, serviceType},
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    return cursor.getString(cursor
                            .getColumnIndex("serviceInfo"));
                }
            } else {
                return "";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return "";
    }

    /**
     * Returns whether any row was removed, and true when the table does not exist.
     */
    public boolean deleteCustomerService(String serviceNo, String serviceType) {
        if (tableIsExist("customer_service_table")) {
            openDatabase();
            //删除
            int count = mDatabase.delete("customer_service_table", "serviceNo=? and serviceType=?",
                    new String[]{serviceNo, serviceType});
            closeDatabase();
            return count > 0;
        } else {
            return true;
        }
    }

    /**
     * Removes OutboundOrderActivity entries whose serviceNo starts with the customer id and has at
     * least one more character. In LIKE, _ matches one character and % any run, so id "C1" matches
     * "C1_20" and "C12" but not "C1" itself.
     */
    public boolean deleteCustomerService(String customerId) {
        if (tableIsExist("customer_service_table")) {
            openDatabase();
            //删除
            String sql = "delete from customer_service_table  where serviceNo like ? || '_%' and serviceType='OutboundOrderActivity'";
            mDatabase.execSQL(sql, new Object[]{String.valueOf(customerId)});
            closeDatabase();
        }

        return false;
    }

    /**
     * 根据业务类型和业务id查找对应保存的数量
     *
     * @param businessId
     * @return
     */
    public int getCustomerServiceCount(String businessId, String serviceType) {
        if (!tableIsExist("customer_service_table")) {
            return 0;
        }
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select count(*) from customer_service_table  where serviceNo =? and serviceType =?";
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(businessId),
                    String.valueOf(serviceType)});
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return 0;
    }

    /**
     * 插入商品表
     *
     * @param data
     */
    public void insertGoods(GoodsUnitModel data) {
        openDatabase();
        try {
            mDatabase.beginTransaction();
            String nomalPrice = "0";
            if (data.getNormalPrice() != null) {
                nomalPrice = data.getNormalPrice().doubleValue() + "";
            }
            String enableSn = "N";
            if (!TextUtils.isEmpty(data.getEnableSn())) {
                enableSn = data.getEnableSn();
            }
            mDatabase.execSQL("insert into goods_tab(id,partName,goodsTypeRecordId,goodsTypeCode,goodsTypeName,partRef,unitId,unitName,barcode"
                    + ",pnModel,normalPrice,enableLot,loginEmpId,sysTime,enableSn,serialRuleId)"
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{data.getId(), // 商品id
                    data.getPartName(), // 商品名称
                    data.getGoodsTypeId(), // 商品类别id
                    data.getGoodsTypeCode(), // 商品类别Code
                    data.getGoodsTypeName(), // 商品类别名称
                    data.getPartRef(), // 料品编号
                    data.getUnitId(), // 默认单位id
                    data.getUnitName(), // 默认单位名称
                    data.getBarcode(), // 条形码
                    data.getPnModel(), // 商品规格
                    nomalPrice, // 正常价格
                    data.getEnableLot() + "", // 是否启用批次
                    TENANTID_EMPID, // 登录人员id
                    Utils.getCurrentDateTimeNoSecond(), // 同步时间
                    enableSn,
                    data.getSerialRuleId()});
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取商品类别表根据登录人id
     *
     * @return
     */
    public ArrayList<String[]> findGoodsTypeByLoginEmp(String[] arg) {
        openDatabase();
        ArrayList<String[]> goodsTypeList = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT DISTINCT goodsTypeRecordId,goodsTypeName FROM goods_tab  where loginEmpId=? "
                            + "order by goodsTypeRecordId", new String[]{TENANTID_EMPID});// 登录人id

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String[] s = new String[2];
                    String name = cursor.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        s[0] = cursor.getString(0);
                        s[1] = cursor.getString(1);
                        goodsTypeList.add(s);
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsTypeList;
    }

    /**
     * Same query as findGoodsTypeByLoginEmp, returned as id and name maps.
     */
    public ArrayList<HashMap<String, String>> findGoodsType() {
        openDatabase();
        ArrayList<HashMap<String, String>> goodsTypeList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT DISTINCT goodsTypeRecordId,goodsTypeName FROM goods_tab  where loginEmpId=? "
                            + "order by goodsTypeRecordId", new String[]{TENANTID_EMPID});// 登录人id

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String id = cursor.getString(0);
                        map.put("id", id);
                        map.put("name", name);
                        goodsTypeList.add(map);
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodsTypeList;
    }

    /**
     * 获取商品表根据商品类别id
     *
     * @return
     */
    public ArrayList<GoodsUnitModel> getGoodsByTypeId(String args) {
        openDatabase();
        ArrayList<GoodsUnitModel> goodsUnitList = new ArrayList<GoodsUnitModel>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM goods_tab WHERE loginEmpId='" + TENANTID_EMPID
                            + "' and goodsTypeRecordId = ?",
                    new String[]{args});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoodsUnitModel model = new GoodsUnitModel();
                    model.setId(cursor.getString(0));// 商品id
                    model.setPartName(cursor.getString(1));// 商品名称
                    model.setGoodsTypeId(cursor.getString(2));// 商品类别id
                    model.setGoodsTypeCode(cursor.getString(3));// 商品类别Code

                    model.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    model.setPartRef(cursor.getString(5));// 料品编号
                    model.setUnitId(cursor.getString(6));// 默认单位id
                    model.setUnitName(cursor.getString(7));// 默认单位名称
                    model.setBarcode(cursor.getString(8));// 条形码
                    model.setPnModel(cursor.getString(9));// 商品规格
                    BigDecimal normalPrice = new BigDecimal(cursor.getString(10));
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    if ("true".equals(cursor.getString(11))) {// 启用批次
                        model.setEnableLot(true);
                    } else {
                        model.setEnableLot(false);
                    }
                    model.setNormalPrice(normalPrice);
                    model.setEnableSn(cursor.getString(14));// 启用sn号
                    model.setSerialRuleId(cursor.getString(15));// 序列号规则

                    goodsUnitList.add(model);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return goodsUnitList;
    }

    /**
     * 获取商品表
     *
     * @return
     */
    public ArrayList<GoodsUnitModel> getGoodsByType(String[] args) {
        openDatabase();
        ArrayList<GoodsUnitModel> goodsUnitList = new ArrayList<GoodsUnitModel>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM goods_tab WHERE loginEmpId='" + TENANTID_EMPID
                            + "' and goodsTypeName = ?", args);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GoodsUnitModel model = new GoodsUnitModel();
                    model.setId(cursor.getString(0));// 商品id
                    model.setPartName(cursor.getString(1));// 商品名称
                    model.setGoodsTypeId(cursor.getString(2));// 商品类别id
                    model.setGoodsTypeCode(cursor.getString(3));// 商品类别Code

                    model.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    model.setPartRef(cursor.getString(5));// 料品编号
                    model.setUnitId(cursor.getString(6));// 默认单位id
                    model.setUnitName(cursor.getString(7));// 默认单位名称
                    model.setBarcode(cursor.getString(8));// 条形码
                    model.setPnModel(cursor.getString(9));// 商品规格
                    BigDecimal normalPrice = new BigDecimal(cursor.getString(10));
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    if ("true".equals(cursor.getString(11))) {// 启用批次
                        model.setEnableLot(true);
                    } else {
                        model.setEnableLot(false);
                    }
                    model.setNormalPrice(normalPrice);
                    model.setEnableSn(cursor.getString(14));// 启用sn号
                    model.setSerialRuleId(cursor.getString(15));// 序列号规则

                    goodsUnitList.add(model);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return goodsUnitList;
    }

    /**
     * 获取商品表
     *
     * @return
     */
    public GoodsUnitModel getGoodsByBarCode(String[] args) {
        openDatabase();
        GoodsUnitModel model = null;
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM goods_tab WHERE loginEmpId='" + TENANTID_EMPID
                            + "' and barcode = ?", args);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    model = new GoodsUnitModel();
                    model.setId(cursor.getString(0));// 商品id
                    model.setPartName(cursor.getString(1));// 商品名称
                    model.setGoodsTypeId(cursor.getString(2));// 商品类别id
                    model.setGoodsTypeCode(cursor.getString(3));// 商品类别Code

                    model.setGoodsTypeName(cursor.getString(4));// 商品类别名称
                    model.setPartRef(cursor.getString(5));// 料品编号
                    model.setUnitId(cursor.getString(6));// 默认单位id
                    model.setUnitName(cursor.getString(7));// 默认单位名称
                    model.setBarcode(cursor.getString(8));// 条形码
                    model.setPnModel(cursor.getString(9));// 商品规格
                    BigDecimal normalPrice = new BigDecimal(cursor.getString(10));
                    normalPrice = normalPrice.setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    model.setNormalPrice(normalPrice);
                    model.setEnableSn(cursor.getString(14));// 启用sn号
                    model.setSerialRuleId(cursor.getString(15));// 序列号规则
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return model;
    }

    /**
     * 向指定表插入json数据
     *
     * @param value
     * @param tabName
     */
    public void insertCustomer(String value, String tabName) {
        openDatabase();
        try {
            String SQL = "insert into " + tabName
                    + " (jsonData,loginEmpId,sysTime) values(?,?,?)";
            mDatabase.execSQL(SQL, new Object[]{String.valueOf(value),
                    TENANTID_EMPID,
                    String.valueOf(Utils.getCurrentDateTimeNoSecond())});
            Utils.E("成功插入数据\n");
        } catch (Exception ex) {
            Utils.E("插入数据失败\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    /**
     * 插入SN
     *
     * @param id
     * @param orderNo
     * @param orderPartNo
     * @param goodsRecId
     */
    public void insertSN(String id, String orderNo, String orderPartNo,
                         String goodsRecId) {
        openDatabase();
        mDatabase
                .execSQL("create table IF NOT EXISTS sn_tab (id TEXT,orderNo TEXT,orderPartNo TEXT,goodsRecId TEXT,loginEmpId TEXT)");
        try {
            String SQL = "insert into sn_tab"
                    + " (id,orderNo,orderPartNo,goodsRecId,loginEmpId) values(?,?,?,?,?)";
            mDatabase.execSQL(SQL, new Object[]{String.valueOf(id),
                    String.valueOf(orderNo), String.valueOf(orderPartNo),
                    String.valueOf(goodsRecId), TENANTID_EMPID});
            Utils.E("成功插入数据\n");
        } catch (Exception ex) {
            Utils.E("插入数据失败\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes this serial id for the login from every order it was stored under.
     */
    public void deleteSN(String id) {
        openDatabase();
        mDatabase.delete("sn_tab", "id=? and loginEmpId=?",
                new String[]{id, TENANTID_EMPID});
        closeDatabase();
    }

    /**
     * Removes every serial recorded for the order under this login.
     */
    public void deleteSNByOrderNo(String orderNo) {
        openDatabase();
        mDatabase.delete("sn_tab", "orderNo=? and loginEmpId=?",
                new String[]{orderNo, TENANTID_EMPID});
        closeDatabase();
    }

    /**
     * 根据订单行号查询SN
     *
     * @param orderPartNo
     * @return
     */
    public ArrayList<String> getSNByOrderPartNo(String orderPartNo) {
        openDatabase();
        ArrayList<String> snIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT id FROM sn_tab WHERE orderPartNo = ? and loginEmpId=?",
                    new String[]{orderPartNo, TENANTID_EMPID});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    snIds.add(id);
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return snIds;
    }

    /**
     * Returns the processId of the first row for the customer, or null when there is none or the
     * table is missing. Rows are not filtered by login.
     */
    public String getProcessByCustomer(String customerId) {
        openDatabase();
        String process = null;
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT processId FROM VisitProcessAssignCustomer_tab WHERE customerId = ? ",
                    new String[]{customerId});
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                process = cursor.getString(cursor.getColumnIndex("processId"));
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return process;
    }

    /**
     * Decrypts the login's receiveType JSON into DictItem entries and maps item code and item
     * name. As in the region readers, only the last row is used, and no rows give an empty list.
     */
    public ArrayList<HashMap<String, String>> findReceiveType() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        openDatabase();
        String SQL = "SELECT jsonData FROM receiveType_tab where loginEmpId=?";

        Cursor cursor = null;
        List<DictItem> regions = null;
        try {
            cursor = mDatabase.rawQuery(SQL,
                    new String[]{TENANTID_EMPID});
            while (cursor.moveToNext()) {
                regions = FastJsonUtils.getBeanList(
                        AESCoder.decrypt(cursor.getString(0)),
                        DictItem.class);
            }
            for (DictItem region : regions) {
                HashMap<String, String> map = new HashMap<String, String>();
                String itemCode = region.getItemCode();
                map.put("id", itemCode);
                map.put("name", region.getItemName());
                list.add(map);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 获取账户表根据登录人id
     *
     * @return
     */
    public ArrayList<HashMap<String, String>> findAccount() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        openDatabase();
        String SQL = "SELECT jsonData FROM account_tab where loginEmpId=?";

        Cursor cursor = null;
        List<DictItem> regions = null;
        try {
            cursor = mDatabase.rawQuery(SQL,
                    new String[]{TENANTID_EMPID});//登录人id
            while (cursor.moveToNext()) {
                regions = FastJsonUtils.getBeanList(
                        AESCoder.decrypt(cursor.getString(0)),
                        DictItem.class);
            }
            for (DictItem region : regions) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", region.getId());
                map.put("name", region.getText());
                list.add(map);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 创建表
     *
     * @param tabName
     * @param SQL
     */
    public void creatTable(String tabName, String SQL) {
        openDatabase();
        try {
            mDatabase.execSQL("DROP TABLE IF EXISTS " + tabName);// 删除表
            mDatabase.execSQL(SQL);
            Utils.E("数据表成功创建\n");
        } catch (SQLException ex) {
            Utils.E("数据表创建错误\n" + ex.toString() + "\n");
        } finally {
            closeDatabase();
        }
    }

    /**
     * 插入客户购买权限列表
     *
     * @param list
     */
    public void insertCustomerAllowLimit(ArrayList<AllowLimitSales> list) {
        openDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS customer_allowLimit_tab (" + "parentId TEXT,"
                + "isAllow TEXT,"
                + "partRecId TEXT,"
                + "loginEmpId VARCHAR(100),"
                + "sysTime TEXT" + ");");
        mDatabase
                .delete("customer_allowLimit_tab", "loginEmpId=? ", new String[]{TENANTID_EMPID});
        try {
            mDatabase.beginTransaction();
            SQLiteStatement sqLiteStatement = mDatabase
                    .compileStatement("insert into customer_allowLimit_tab"
                            + "(parentId,isAllow,partRecId,loginEmpId,sysTime)"
                            + "" + " values(?,?,?,?,?)");
            for (AllowLimitSales item : list) {
                sqLiteStatement.bindAllArgsAsStrings(new String[]{item.getParentId(),// 客户或客户类型id
                        item.getIsAllow(), // 是否允许或不允许
                        item.getPartRecId(), // 商品类型或商品id
                        TENANTID_EMPID,
                        "" + Utils.getCurrentDateTimeNoSecond()});
                sqLiteStatement.executeInsert();
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns the part ids stored for one parent and one isAllow value. Returns null, not an empty
     * list, when the table does not exist, so callers have to check for both.
     */
    public ArrayList<String> getAllowLimitByCustomer(String parentId, String isAllow) {
        if (!tableIsExist("customer_allowLimit_tab")) {
            return null;
        }
        openDatabase();
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "SELECT partRecId FROM customer_allowLimit_tab WHERE loginEmpId = ? and parentId = ? and isAllow = ? ";
            cursor = mDatabase.rawQuery(sql, new String[]{TENANTID_EMPID,
                    String.valueOf(parentId), String.valueOf(isAllow)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 插入外勤商品组
     *
     * @param id 商品组Id
     */
    public boolean insertOutLinePost(String id) {
        if (id == null) {
            return false;
        }
        openDatabase();
        try {
            String SQL = DatabaseHelper.QUERY_OUT_LINE_WORK_POST;
            mDatabase.execSQL(SQL);
            SQL = "REPLACE into " + DatabaseHelper.OUT_LINE_WORK_POST
                    + "(id,number) values (?,'0')";
            Log.e("qing", "sql=" + SQL);
            mDatabase.execSQL(SQL, new Object[]{id});
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * 插入外勤商品
     *
     * @param goodsUnitModel 商品
     * @param id             商品组id
     */
    public boolean insertOutLineMsg(GoodsUnitModel goodsUnitModel, String id) {
        if (goodsUnitModel == null || id == null) {
            return false;
        }
        openDatabase();
        try {
            String SQL = DatabaseHelper.QUERY_OUT_LINE_WORK_MSG;
            mDatabase.execSQL(SQL);
            SQL = "REPLACE into " + DatabaseHelper.OUT_LINE_WORK_MSG + "(id,number,name,product_id,value,partRef)"
                    + " values (?,'0',?,?,?,?)";
            Log.e("qing", "sql=" + SQL);
            mDatabase.execSQL(SQL, new Object[]{id,
                    String.valueOf(goodsUnitModel.getPartName()),
                    String.valueOf(goodsUnitModel.getId()),
                    String.valueOf(goodsUnitModel.getPnModel()),
                    String.valueOf(goodsUnitModel.getPartRef())});
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * @param partNo    商品组id
     * @param productId 商品id
     * @param id        条形码
     */
    public boolean insertOutLineCode(String partNo, String productId,
                                     String id) {
        if (productId == null || id == null) {
            return false;
        }
        openDatabase();
        try {
            String SQL = DatabaseHelper.QUERY_OUT_LINE_WORK_CODE;
            mDatabase.execSQL(SQL);
            SQL = "REPLACE into " + DatabaseHelper.OUT_LINE_WORK_CODE
                    + "(product_id,code,value) values (?,?,?)";
            mDatabase.execSQL(SQL, new Object[]{productId, id,
                    String.valueOf(partNo)});
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Runs the code-table statement but writes no codes. It sets the product's number in the goods
     * table and the group's number in the group table, both on the connection opened here. Returns
     * false for a null productId or any error.
     */
    public boolean insertOutLineCodeWithCount(String productId, String count,
                                              String postId, String pCount) {
        if (productId == null) {
            return false;
        }
        openDatabase();
        try {
            String SQL = DatabaseHelper.QUERY_OUT_LINE_WORK_CODE;
            mDatabase.execSQL(SQL);
            updataOutLineMsg(productId, count);
            updataOutLinePost(postId, pCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Needs an open connection. Updates every goods row with this product id, whichever group it
     * belongs to. The count is stored as text, so null becomes "null".
     */
    private void updataOutLineMsg(String productId, String count) {
        String SQL;
        SQL = "update " + DatabaseHelper.OUT_LINE_WORK_MSG
                + " set number=? where product_id=?";
        Log.e("qing", SQL);
        mDatabase.execSQL(SQL, new Object[]{String.valueOf(count),
                String.valueOf(productId)});
    }

    /**
     * Needs an open connection. Sets the count text on the group row with this id.
     */
    private void updataOutLinePost(String postId, String pCount) {
        String SQL;
        SQL = "update " + DatabaseHelper.OUT_LINE_WORK_POST
                + " set number=? where id=?";
        mDatabase.execSQL(SQL, new Object[]{String.valueOf(pCount),
                String.valueOf(postId)});
    }

    /**
     * 查商品组的商品
     *
     * @param id
     * @return
     */
    public List<GoodsUnitModel> gettOutLineMsg(String id) {
        List<GoodsUnitModel> goodss = new ArrayList<GoodsUnitModel>();
        openDatabase();

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + DatabaseHelper.OUT_LINE_WORK_MSG
                    + " where id=? ";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{id});
            while (cursor.moveToNext()) {
                GoodsUnitModel unitModel = new GoodsUnitModel();
                unitModel.setId(cursor.getString(cursor.getColumnIndex("product_id")));// 商品id
                unitModel.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                unitModel.setPartName(cursor.getString(cursor.getColumnIndex("name")));// 商品名称
                unitModel.setPnModel(cursor.getString(cursor.getColumnIndex("value")));// 商品规格
                unitModel.setPartRef(cursor.getString(cursor.getColumnIndex("partRef")));// 料号
                goodss.add(unitModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return goodss;
    }

    /**
     * 查所有商品组
     *
     * @return
     */
    public List<Map<String, String>> getOutLinePost() {
        List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + DatabaseHelper.OUT_LINE_WORK_POST;
            cursor = mDatabase.rawQuery(sql,
                    new String[]{});
            while (cursor.moveToNext()) {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("id", cursor.getString(cursor.getColumnIndex("id")));// 商品组Id
                post.put("number", cursor.getString(cursor.getColumnIndex("number")));// 商品数量
                posts.add(post);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return posts;
    }

    /**
     * 查询商品组中商品的条形码
     *
     * @param productId 商品id
     * @param postId    商品组id
     * @return
     */
    public List<String> getOutLineCodeById(String productId, String postId) {
        List<String> posts = new ArrayList<String>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + DatabaseHelper.OUT_LINE_WORK_CODE
                    + " where product_id=? and value=?";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{productId, postId});
            while (cursor.moveToNext()) {
                posts.add(cursor.getString(cursor.getColumnIndex("code")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return posts;
    }

    /**
     * 根据商品组删除商品组，商品，条形码
     *
     * @param post_id
     * @return
     */
    public boolean delectAllOutData(String post_id) {
        openDatabase();
        try {
            String sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_CODE
                    + " WHERE value=?";
            mDatabase.execSQL(sql, new String[]{post_id});//根据商品组id删除条形码

            sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_MSG
                    + " WHERE id=?";
            mDatabase.execSQL(sql, new String[]{post_id});//根据商品组id删除商品

            sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_POST
                    + " WHERE id=?";
            mDatabase.execSQL(sql, new String[]{post_id});//根据商品组id删除商品组
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * 判断是否还有商品数据，没有就删除商品组
     *
     * @param post_id
     * @return
     */
    public boolean OutLineAutoDelect(String post_id) {
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + DatabaseHelper.OUT_LINE_WORK_MSG
                    + " where id=?";
            cursor = mDatabase.rawQuery(sql,
                    new String[]{post_id});
            // moveToFirst is false for an empty result, so the delete runs exactly when the group
            // has no goods left.
            if (!(cursor != null && cursor.moveToFirst())) {
                sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_POST
                        + " WHERE id=?";
                mDatabase.execSQL(sql, new String[]{post_id});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return true;
    }

    /**
     * Removes this code from every product and group that holds it.
     */
    public boolean deleOutLineCodeBycode(String code) {
        openDatabase();
        try {
            String sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_CODE + " WHERE code=?";
            mDatabase.execSQL(sql, new String[]{code});
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * For each part, removes that goods id's codes and entries from every group. A part whose
     * goods is null throws inside the try and returns false, with earlier parts already removed.
     */
    public boolean delectOutIneMsgWithCodes(ArrayList<OutboundOrderPart> parts) {
        openDatabase();
        try {
            for (OutboundOrderPart part : parts) {
                String sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_CODE + " WHERE product_id=?";
                mDatabase.execSQL(sql, new String[]{part.getGoods().getId()});

                sql = "DELETE FROM " + DatabaseHelper.OUT_LINE_WORK_MSG
                        + " WHERE product_id=?";
                mDatabase.execSQL(sql, new String[]{part.getGoods().getId()});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }
}
