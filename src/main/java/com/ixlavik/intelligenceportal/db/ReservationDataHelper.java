/*
 * Opens reservation.db through SQLiteOpenHelper and defines its five tables: hospitals,
 * departments, department types, per-table version records and a key/result cache. onCreate builds
 * all five on first open. onUpgrade drops every table and rebuilds them, so raising the version
 * discards all stored rows rather than migrating them.
 */
package com.ixlavik.intelligenceportal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * 医院门诊号源数据库
 *
 */
public class ReservationDataHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "reservation.db";

	/** // 医院数据表名 */
	public static final String TBL_NAME_T_ZNMH_HOSPITAL = "T_ZNMH_HOSPITAL";
	/** // 诊室数据表名 */
	public static final String TBL_NAME_T_ZNMH_HOSPITAL_DEPART = "T_ZNMH_HOSPITAL_DEPART";

	/** // 诊室类别表名 */
	public static final String TBL_NAME_T_ZNMH_HOS_DEPART_TYPE = "T_ZNMH_HOS_DEPART_TYPE";

	/** // 本地数据表版本表 */
	public static final String TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION = "T_ZNMH_RESERVATION_TBLVERSION";

	public static final String TBL_NAME_CACHE = "CACHE";
	/**
	 * 数据库版本关键
	 */
	private static final int version = 10;

	/**
	 * Every table keeps an autoincrement _id; the data columns are text except the sequence and
	 * order integers.
	 */
	private static final String CREATE_TBL_T_ZNMH_HOSPITAL = "create table "
			+ TBL_NAME_T_ZNMH_HOSPITAL
			+ "(_id integer primary key autoincrement,"
			+ "ID text,"
			+ "HOSCODE text,"
			+ "HOSNAME text,"
			+ "HOSTYPE text,"
			+ "HOSTRAFFIC text,"
			+ "HOSFLAG text,"
			+ "FORCEPAY text,"
			+ "FETCHTIME text,"
			+ "IMGURL text,"
			+ "SUPPLYTIME text,"
			+ "STOPTIME text,"
			+ "RESCYCLE text,"
			+ "CANCELTIME text,"
			+ "LONGITUDE text,"
			+ "LATITUDE text,"
			+ "HOSSEQUE integer," 
			+ "ISSEG text)";
	private static final String CREATE_TBL_T_ZNMH_HOSPITAL_DEPART = " create table "
			+ TBL_NAME_T_ZNMH_HOSPITAL_DEPART
			+ "(_id integer primary key autoincrement,"
			+ "ID text,"
			+ "HOSCODE text,"
			+ "HOSNAME text,"
			+ "HOSFLAG text,"
			+ "DEPID text,"
			+ "DEPNAME text,"
			+ "ISZJ text,"
			+ "ISZK text," // 是否有专科的标志
			+ "DEPTYPE text," //诊室类别代码
			+ "DEPTYPENAME text," //诊室类别名称
			+ "DEPSEQUE integer)";
	
	private static final String CREATE_TBL_T_ZNMH_HOS_DEPART_TYPE = "create table "
			+ TBL_NAME_T_ZNMH_HOS_DEPART_TYPE
			+ "(_id integer primary key autoincrement,"
			+ "ID text,"
			+ "DEPTYPE text,"
			+ "DEPTYPENAME text,"
			+ "DEPTYPEORDER integer)";
	private static final String CREATE_TBL_T_ZNMH_RESERVATION_TBLVERSION = "create table "
			+ TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION
			+ "(_id integer primary key autoincrement,"
			+ "TABLENAME text," // 表名
			+ "TABLEVERSION text," // 数据库版本
			+ "LOCALVERSION text," // 首次安装没有，之后用来比较本地版本是不是最新的
			+ "CHECKTIME text," // 上次检查的时间
			+ "UPDATETIME text)"; // 最后更新的时间
	
	/**
	 * time is INT8, which SQLite gives integer affinity, so a 64-bit long value fits.
	 */
	private static final String CREATE_TBL_CACHE = "create table " + TBL_NAME_CACHE
			+ "(_id integer primary key autoincrement," + "key text,"
			+ "result text," + "time INT8)";

	/**
	 * if exists lets onUpgrade succeed even when a table is missing from the old schema.
	 */
	private static final String DROP_TBL_T_ZNMH_HOSPITAL = "drop table if exists "
			+ TBL_NAME_T_ZNMH_HOSPITAL;

	private static final String DROP_TBL_T_ZNMH_HOS_DEPART_TYPE = "drop table if exists "
			+ TBL_NAME_T_ZNMH_HOS_DEPART_TYPE;
	
	private static final String DROP_TBL_T_ZNMH_HOSPITAL_DEPART = "drop table if exists "
			+ TBL_NAME_T_ZNMH_HOSPITAL_DEPART;
	private static final String DROP_TBL_T_ZNMH_RESERVATIOIN_TBLVERSION = "drop table if exists "
			+ TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION;
	private static final String DROP_TBL_CACHE = "drop table if exists "
			+ TBL_NAME_CACHE;

	public ReservationDataHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_TBL_T_ZNMH_HOSPITAL);
		db.execSQL(CREATE_TBL_T_ZNMH_HOSPITAL_DEPART);
		db.execSQL(CREATE_TBL_T_ZNMH_HOS_DEPART_TYPE);
		db.execSQL(CREATE_TBL_T_ZNMH_RESERVATION_TBLVERSION);
		db.execSQL(CREATE_TBL_CACHE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 当数据库版本新增时会执行此删除全部表格
		db.execSQL(DROP_TBL_T_ZNMH_HOSPITAL);
		db.execSQL(DROP_TBL_T_ZNMH_HOSPITAL_DEPART);
		db.execSQL(DROP_TBL_T_ZNMH_HOS_DEPART_TYPE);
		db.execSQL(DROP_TBL_T_ZNMH_RESERVATIOIN_TBLVERSION);
		db.execSQL(DROP_TBL_CACHE);
		// Recreation comes after the drops because the create statements have no if not exists and
		// would fail on tables that still exist.
		onCreate(db);
	}

}
