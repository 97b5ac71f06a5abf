/*
 * Defines the local SQLite schema and manages its creation and upgrade through SQLiteOpenHelper.
 * Most tables get a public name constant and a CREATE TABLE IF NOT EXISTS statement, so other
 * classes can query by table name. On the first open of a missing database the platform calls
 * onCreate, which runs a fixed list of those statements. When the stored version is below VERSION,
 * the platform calls onUpgrade instead. It adds columns version by version and then reruns
 * onCreate, so any table the older schema lacked is created.
 */
package com.valtario.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 数据库的建立，升级等操作
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {// SQLiteOpenHelper是一个辅助类,帮助管理数据库的创建和版本的升级，继承该类后必须实现onCreate和onUpgrade方法

	// 数据库名
	public static final String DB_NAME = "easysales.db";// 数据库名字
	// 数据库中的表名
	// 需要同步的菜单
	public static final String MenuTableName = "menu_tab";
	/**
	 * menu_tab has no primary key or unique constraint, so inserting the same id twice keeps both
	 * rows.
	 */
	public static final String MENU_SQL = "CREATE TABLE IF NOT EXISTS menu_tab (id TEXT,menuIcon TEXT,menuLevel INTEGER,menuName TEXT,menuFunc TEXT,parentName TEXT,parentId TEXT);";
	// 需要同步的数据
	public static final String IMAGE_UPLOAD = "image_tab";
	public static final String IMAGE_UPLOAD_SQL = "create table IF NOT EXISTS image_tab (key VARCHAR(100),image_path VARCHAR(200))";
	// 自定义的数据，只上传不下载
	public static final String SN_TABLE = "sn_tab";
	public static final String SN_SQL = "create table IF NOT EXISTS sn_tab (id TEXT,orderNo TEXT,orderPartNo TEXT,goodsRecId TEXT,loginEmpId TEXT)";
	public static final String DATA_UPLOAD = "data_tab";
	/**
	 * IF NOT EXISTS never alters a table that is already present. Databases at version 29 or older
	 * therefore get type and loginEmpId only through the ALTER steps in onUpgrade, and any column
	 * added here needs a matching step there.
	 */
	public static final String DATA_UPLOAD_SQL = "create table IF NOT EXISTS data_tab (key TEXT,action TEXT,jsonData TEXT,type TEXT,loginEmpId TEXT)";
	// 流量表
	public static final String TrafficStatucTableName = "liuliang";
	/**
	 * Because date is NOT NULL, an insert that leaves it out fails with a constraint error.
	 */
	public static final String TRAFFIC_SQL = "CREATE TABLE IF NOT EXISTS liuliang (date DATETIME NOT NULL, trafficCount INTEGER,trafficwifi INTEGER,trafficg3 INTEGER, apptrafficCount INTEGER,apptrafficwifi INTEGER,apptrafficg3 INTEGER);";
	public static final String TrafficMonthRecordTableName = "liuliangrecord";
	public static final String TRAFFICRECORD_SQL = "CREATE TABLE IF NOT EXISTS liuliangrecord (date DATETIME NOT NULL, appCount INTEGER,mobileCount INTEGER,month INTEGER);";
	// 同步的客户
	public static final String CustomerTableName = "customer_tab";
	/**
	 * Older databases receive province and city through the oldVersion <= 30 step, and orgName
	 * through the oldVersion <= 31 step.
	 */
	public static final String CUSTOMER_SQL = "CREATE TABLE IF NOT EXISTS customer_tab (id TEXT,customerName TEXT,custometShortName TEXT, linkman TEXT,address TEXT,phone TEXT,salesTypeId TEXT,areaName TEXT,relationType TEXT,dealerId TEXT,loginEmpId VARCHAR(100),sysTime TEXT,province TEXT,city TEXT,orgName TEXT);";
	public static final String ACCOUNT_TABLE = "account_tab";
	public static final String ACCOUNT_SQL = "CREATE TABLE IF NOT EXISTS account_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)";
	public static final String RegionArea_TABLE = "RegionArea_tab";
	public static final String REGIONAREA_SQL = "CREATE TABLE IF NOT EXISTS RegionArea_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)";
	public static final String VENDOR_TABLE = "vendor_tab";
	public static final String VENDOR_SQL = "CREATE TABLE IF NOT EXISTS vendor_tab (id TEXT,customerCode TEXT,customerName TEXT,custometShortName TEXT, linkman TEXT,address TEXT,phone TEXT,loginEmpId TEXT,sysTime TEXT);";
	public static final String CUSTOMER_PRICE_TABLE = "customerPrice_tab";
	public static final String CUSTOMER_PRICE_SQL = "CREATE TABLE IF NOT EXISTS customerPrice_tab (listRecordId VARCHAR(100),customerId VARCHAR(100),loginEmpId TEXT,sysTime TEXT)";
	// 价格表
	public static final String PRICE_TABLE = "price_tab";
	/**
	 * Prices are declared VARCHAR and get text affinity, so SQL comparisons and ORDER BY on them
	 * are string based: "10" sorts before "9" unless the value is cast.
	 */
	public static final String PRICE_SQL = "CREATE TABLE IF NOT EXISTS price_tab (listRecordId VARCHAR(100),partRecordId VARCHAR(100),unitId VARCHAR(200),normalPrice VARCHAR(200),lowestPrice VARCHAR(200),billPrice VARCHAR(200),refOrder INTEGER,loginEmpId TEXT,sysTime TEXT,defaultPriceType TEXT,quantityPriceStrategy TEXT,redLinePrice VARCHAR(200),listName TEXT)";
	// 客户拜访
	public static final String VisitCustomerTableName = "visitCustomer_tab";
	/**
	 * For oldVersion <= 28, onUpgrade drops visitCustomer_tab and rebuilds it from this statement,
	 * so rows stored before that upgrade are lost.
	 */
	public static final String VISITCUSTOMER_SQL = "CREATE TABLE IF NOT EXISTS visitCustomer_tab (customerId TEXT,customerName TEXT,customerCode TEXT, pathId TEXT,pathCode TEXT,pathSequence TEXT,customerSpell TEXT,linkman TEXT,addr TEXT,phone TEXT,cooperateTypeName TEXT,coustomerGradeName TEXT,loginEmpId VARCHAR(100),sysTime TEXT);";
	public static final String goodsTableName = "goods_tab";
	/**
	 * Databases at version 27 or older get serialRuleId through an ALTER in onUpgrade.
	 */
	public static final String GOODS_SQL = "CREATE TABLE IF NOT EXISTS goods_tab (id TEXT,partName TEXT,goodsTypeRecordId TEXT,goodsTypeCode TEXT,goodsTypeName TEXT,partRef TEXT,unitId TEXT,unitName TEXT,barcode TEXT,pnModel TEXT,normalPrice TEXT,enableLot TEXT,loginEmpId TEXT,sysTime TEXT,enableSn TEXT,serialRuleId TEXT);";
	public static final String CUSTOMER_ALLOWLIMIT_TAB = "customer_allowLimit_tab";
	public static final String CUSTOMER_ALLOWLIMIT_SQL = "CREATE TABLE IF NOT EXISTS customer_allowLimit_tab (parentId TEXT,isAllow TEXT,partRecId TEXT,loginEmpId VARCHAR(100),sysTime TEXT);";
	public static final String EmpTableName = "emp_tab";
	/**
	 * emp_tab and contacts_emp_tab declare the same column list, so a change to one statement
	 * leaves the other table unchanged unless it is edited too.
	 */
	public static final String EMP_SQL = "CREATE TABLE IF NOT EXISTS emp_tab (id VARCHAR(100),empId VARCHAR(100),empName VARCHAR(100),password VARCHAR(100),userStatus VARCHAR(100),userType VARCHAR(100),sex VARCHAR(100),workPhone VARCHAR(100),mobilePhone VARCHAR(100),email VARCHAR(100),sysPwd VARCHAR(100),empOrg VARCHAR(100),empOrgName VARCHAR(100),position VARCHAR(100),remark VARCHAR(200),tmpVarchar1 VARCHAR(100),tmpVarchar7 VARCHAR(100),tmpVarchar9 VARCHAR(100),loginEmpId VARCHAR(100),sysTime VARCHAR(100));";
	// 商机联系人表
	public static final String ContactsEmpTableName = "contacts_emp_tab";
	public static final String CONTACTS_EMP_SQL = "CREATE TABLE IF NOT EXISTS contacts_emp_tab (id VARCHAR(100),empId VARCHAR(100),empName VARCHAR(100),password VARCHAR(100),userStatus VARCHAR(100),userType VARCHAR(100),sex VARCHAR(100),workPhone VARCHAR(100),mobilePhone VARCHAR(100),email VARCHAR(100),sysPwd VARCHAR(100),empOrg VARCHAR(100),empOrgName VARCHAR(100),position VARCHAR(100),remark VARCHAR(200),tmpVarchar1 VARCHAR(100),tmpVarchar7 VARCHAR(100),tmpVarchar9 VARCHAR(100),loginEmpId VARCHAR(100),sysTime VARCHAR(100));";
	public static final String visitPathTableName = "visitPath_tab";
	public static final String VISITPATH_SQL = "CREATE TABLE IF NOT EXISTS visitPath_tab (jsonData TEXT,loginEmpId VARCHAR(100),sysTime VARCHAR(100));";

	public static final String VisitProcessTableName = "visitProcess_tab";
	/**
	 * stepOrder has integer affinity, so ordering by it is numeric rather than textual.
	 */
	public static final String VISITPROCESS_SQL = "CREATE TABLE IF NOT EXISTS visitProcess_tab (processId TEXT,stepOrder Integer,stepName VARCHAR(100),fieldDefinition VARCHAR(200),stepId VARCHAR(100),loginEmpId VARCHAR(100),sysTime VARCHAR(100));";
	// VisitProcessAssignCustomer_tab表
	public static final String VisitProcessAssignCustomer_tab = "VisitProcessAssignCustomer_tab";
	// 盘点单
	public static final String INVENTORY_TABLE = "inventory_tab";
	/**
	 * On databases at version 26 or older, partRef and serialRuleId come from the first ALTER
	 * block in onUpgrade.
	 */
	public static final String INVENTORY_SQL = "CREATE TABLE IF NOT EXISTS inventory_tab (inventoryId VARCHAR(100),inventoryTime VARCHAR(200),warehouseName VARCHAR(200),itemId VARCHAR(200),id VARCHAR(200),partName VARCHAR(200),unitId VARCHAR(200),unitName VARCHAR(200),qtyCounting VARCHAR(200),enableLot VARCHAR(200),batchNo VARCHAR(200),remark TEXT,loginEmpId VARCHAR(200),enableSn VARCHAR(200),snList TEXT,pnModel TEXT,goodsTypeId TEXT,partNoStart TEXT,partNoEnd TEXT,blind TEXT,noDiff TEXT,qtyStock TEXT,mainEnableSn VARCHAR(20),partRef TEXT,serialRuleId TEXT)";
	// 盘点图片
	public static final String INVENTORY_IMAGE_TABLE = "inventory_image_tab";
	public static final String INVENTORY_IMAGE_SQL = "CREATE TABLE IF NOT EXISTS inventory_image_tab (relNo VARCHAR(100),fileName VARCHAR(200),url VARCHAR(200),loginEmpId VARCHAR(200))";
	// 组织结构表
	public static final String orgTableName = "org_tab";
	/**
	 * isPermis reaches older databases through the oldVersion <= 31 step.
	 */
	public static final String ORG_SQL = "CREATE TABLE IF NOT EXISTS org_tab (id TEXT,orgLevel TEXT,orgName TEXT,treePath TEXT,hasChild TEXT,parentId TEXT,loginEmpId TEXT,sysTime TEXT,isPermis TEXT);";
	// 客户服务表
	public static final String CUSTOMER_SERVICE_TABLE = "customer_service_table";
	public static final String CUSTOMER_SERVICE_SQL = "CREATE TABLE IF NOT EXISTS customer_service_table(serviceNo varchar(50),serviceType VARCHAR(30),serviceInfo TEXT)";
	// 个人库存表
	public static final String PERSION_STOCK_TABLE = "persion_stock_table";
	public static final String PERSION_STOCK_SQL = "CREATE TABLE IF NOT EXISTS persion_stock_table (empId VARCHAR(50),dataCode VARCHAR(100),stock TEXT,sysTime VARCHAR(50))";
	public static final String RECEIVE_TYPE_TABLE = "receiveType_tab";
	// 待办事项表
	public static final String taskTableName = "task_tab";
	/**
	 * The declared type of REMINDERTIME contains "INT", so under SQLite's affinity rules the
	 * column gets integer affinity.
	 */
	public static final String TASK_SQL = "CREATE TABLE IF NOT EXISTS task_tab (TITLE TEXT,REMINDERTIME INTERGER,loginEmpId TEXT);";
	// 仓库表
	public static final String WAREHOUSE_TABLE = "warehouse_tab";
	public static final String WAREHOUSE_SQL = "CREATE TABLE IF NOT EXISTS warehouse_tab (warehouseId VARCHAR(100),warehouseName VARCHAR(200),loginEmpId TEXT,sysTime TEXT)";
	// 商品分类表
	public static final String goodsTypeTableName = "goodsType_tab";
	/**
	 * loginEmpId and sysTime have no declared type, so SQLite gives them no affinity and stores
	 * each value with the type it was bound with.
	 */
	public static final String GOODSTYPE_SQL = "CREATE TABLE IF NOT EXISTS goodsType_tab(id TEXT,goodsTypeName TEXT,description TEXT,goodsLevel TEXT,hasChildren TEXT,parentTypeName TEXT,parentId TEXT,shortName TEXT,loginEmpId,sysTime);";
	// 序列号规则表
	public static final String SN_STRATEGY_SERVICE_SQL = "CREATE TABLE IF NOT EXISTS sn_strategy_tab(loginEmpId VARCHAR(30),jsonStr TEXT, sysTime varchar(30))";
	public static final String SN_STRATEGY_TABLE = "sn_strategy_tab";
	/**
	 * This name is not final, but the CREATE statement below is concatenated once when the class
	 * initializes, so reassigning the name later leaves the SQL unchanged. The same holds for
	 * OUT_LINE_WORK_MSG and OUT_LINE_WORK_CODE.
	 */
	public static String OUT_LINE_WORK_POST = "out_line_post_tab";
	// 工单详细表
	public static final String QUERY_OUT_LINE_WORK_POST = "CREATE TABLE IF NOT EXISTS "
			+ OUT_LINE_WORK_POST + " (id TEXT, number TEXT, value TEXT);";
    // 工单基本信息表
	public static String OUT_LINE_WORK_MSG = "out_line_msg_tab";
	public static final String QUERY_OUT_LINE_WORK_MSG = "CREATE TABLE IF NOT EXISTS "
			+ OUT_LINE_WORK_MSG + " (id TEXT, number TEXT, name TEXT,value TEXT,product_id TEXT,partRef TEXT);";
    // 跟踪码表
	public static String OUT_LINE_WORK_CODE = "out_line_code_tab";
	public static final String QUERY_OUT_LINE_WORK_CODE = "CREATE TABLE IF NOT EXISTS "
			+ OUT_LINE_WORK_CODE + " (product_id TEXT, value TEXT,code TEXT);";
	// 首选设置
	public static final String DEFAULT_INFORMATION = "default_information_tab";
	/**
	 * id is the primary key, so a second plain insert with the same id fails unless the caller
	 * uses a conflict strategy such as replace.
	 */
	public static final String DEFAULT_INFORMATION_SQL = "CREATE TABLE IF NOT EXISTS default_information_tab (id TEXT NOT NULL,Name TEXT,defultDress TEXT,defultwarehouse TEXT,number TEXT,PRIMARY KEY (id))";

	// 数据库版本号
	public static final int VERSION = 32;// 数据库版本号
	/**
	 * The preferences file is opened in private mode on each construction. The field is
	 * package-private, so classes in this package can reach it through a helper instance.
	 */
	SharedPreferences sp;
	private Context context;

	/**
	 * The constructor does not open the database. SQLiteOpenHelper defers creation and upgrade
	 * until the first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context) {// 重写构造函数，数据库的建立由context上下文构造
		// On first open the platform compares VERSION with the version stored in the file. A
		// missing database leads to onCreate and a lower stored version to onUpgrade. A higher
		// stored version leads to onDowngrade, whose default implementation throws.
		super(context, DB_NAME, null, VERSION);// 父类的构造函数，该类构造函数重要的属性是数据库名字和数据库版本号
		sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		this.context = context;

	}

	/**
	 * 指定数据库名、游标工厂和版本号的构造函数
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		// SQLiteOpenHelper rejects a version below 1 with IllegalArgumentException, and a null
		// name gives an in-memory database.
		super(context, name, cursorFactory, version);
		this.context = context;
		sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The platform runs onCreate inside a transaction. If any statement throws, creation rolls
		// back and no version is recorded, so the next open retries from scratch.
		db.execSQL(MENU_SQL);
		db.execSQL(IMAGE_UPLOAD_SQL);
		db.execSQL(DATA_UPLOAD_SQL);
		db.execSQL(TRAFFIC_SQL);
		db.execSQL(TRAFFICRECORD_SQL);
		db.execSQL(CUSTOMER_SQL);
		db.execSQL(VENDOR_SQL);
		db.execSQL(CUSTOMER_PRICE_SQL);
		db.execSQL(PRICE_SQL);
		db.execSQL(VISITCUSTOMER_SQL);
		db.execSQL(GOODS_SQL);
		db.execSQL(EMP_SQL);
		db.execSQL(CONTACTS_EMP_SQL);
		db.execSQL(VISITPATH_SQL);
		db.execSQL(VISITPROCESS_SQL);
		db.execSQL(INVENTORY_SQL);
		db.execSQL(INVENTORY_IMAGE_SQL);
		db.execSQL(ORG_SQL);
		db.execSQL(PERSION_STOCK_SQL);
		db.execSQL(TASK_SQL);
		db.execSQL(REGIONAREA_SQL);
		db.execSQL(CUSTOMER_SERVICE_SQL);
		db.execSQL(GOODSTYPE_SQL);
		db.execSQL(SN_STRATEGY_SERVICE_SQL);
		db.execSQL(QUERY_OUT_LINE_WORK_POST);
		db.execSQL(QUERY_OUT_LINE_WORK_MSG);
		db.execSQL(QUERY_OUT_LINE_WORK_CODE);
		db.execSQL(DEFAULT_INFORMATION_SQL);
	}

	/**
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库版本号自增时会自动调用 onUpgrade方法

		if (oldVersion<=26){
			// 27版添加字段
			db.execSQL("alter table inventory_tab add partRef TEXT");
			// Each ALTER ... ADD needs the table to exist without that column. SQLite raises an
			// error on a duplicate column name, which aborts the whole upgrade transaction.
			db.execSQL("alter table inventory_tab add serialRuleId TEXT");

		}
		// The blocks use <= and are not chained with else, so an older database falls through
		// every later block. For example, oldVersion 28 skips the first two blocks and then runs
		// the <= 28, <= 29, <= 30 and <= 31 steps in order.
		if (oldVersion<=27){
			db.execSQL("alter table goods_tab add serialRuleId TEXT");
		}
		if(oldVersion<=28){
			// The table is dropped and rebuilt rather than altered, which resets its column set to
			// the current VISITCUSTOMER_SQL.
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.VisitCustomerTableName);
			db.execSQL(DatabaseHelper.VISITCUSTOMER_SQL);	
		}
		//  新增类型字段和账户登录Id字段到数据同步表
		if (oldVersion <= 29) {
			db.execSQL("alter table data_tab add type TEXT");
			db.execSQL("alter table data_tab add loginEmpId TEXT");
		}
		//	客户表新增省份、城市字段
		if(oldVersion <= 30){
			db.execSQL("alter table customer_tab add province TEXT");
			db.execSQL("alter table customer_tab add city TEXT");
		}
		//  组织表新增 isPermis字段
		//	客户表新增 orgName字段
		if(oldVersion <= 31){
			db.execSQL("alter table org_tab add isPermis TEXT");
			db.execSQL("alter table customer_tab add orgName TEXT");
		}

		// This call must come after the ALTER steps. Tables the old schema lacked are then created
		// with their full current columns. If onCreate ran first, a new table would already hold
		// those columns and a later ALTER on it would fail as a duplicate. Tables that already
		// exist are skipped by IF NOT EXISTS.
		onCreate(db);

    }

	@Override
	public void onOpen(SQLiteDatabase db) {
		// The method only delegates, so no per-connection setup such as enabling foreign keys
		// happens when the database opens.
		super.onOpen(db);
	}
}
