/*
 * Caches user and contact records in a local SQLite table and converts rows to and from UserInfo
 * objects. Each row is keyed by the owning account (selfuin) and the contact's id (uin). Callers
 * get the shared instance through getDBProxy. Each method that touches the database synchronizes
 * on _writeLock, calls open() to get a writable database from the process-wide UserInfoDBHelper,
 * runs its statements inside a transaction, then ends the transaction and calls close(). Writers
 * return 0 on success and -1 when an SQLException is caught; readers return null or an empty list
 * when no row matches.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友信息数据操作类
 * 
 */
public class UserInfoDao implements BaseDao {


	private static final String TAG = "Database";

	/**
	 * Context used by open() to reach the helper; if it is null, open() falls back to the
	 * application-wide context.
	 */
	private Context contexts = null;
	/**
	 * Database handle set by each open() call and read right after it by the calling method; it is
	 * not cleared on close().
	 */
	private SQLiteDatabase sqlitedb = null;
	/**
	 * Static handle to the helper singleton, assigned on every open() and used by close().
	 */
	private static UserInfoDBHelper helper;
	private static UserInfoDao instance;


	/**
	 * Lazy singleton without synchronization; only the context passed on the first call is kept,
	 * and later arguments are ignored until destroy() clears the instance.
	 */
	public static UserInfoDao getDBProxy(Context context) {
		if (instance == null) {
			instance = new UserInfoDao(context);
		}
		return instance;
	}

	/**
	 * Only drops the cached instance so the next getDBProxy builds a fresh one; it does not close
	 * the database.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * Must run before any query, because every method reads sqlitedb straight after calling it.
	 */
	private void open() {
		if (contexts == null) {
			// Fallback for an instance built with a null context.
			contexts = GpApplication.getInstance().context;
		}
		try {
			// The helper is shared across the process, so repeated open() calls reuse one
			// SQLiteOpenHelper and just reopen its database.
			helper = UserInfoDBHelper.getInstance(contexts);
			sqlitedb = helper.getWritableDatabase();
		} catch (Exception e) {
			// Failures are only printed, not rethrown, so the caller goes on with whatever
			// sqlitedb already holds.
			e.printStackTrace();
		}
	}

	/**
	 * Closes the shared helper's database after each operation; the next open() reopens it through
	 * getWritableDatabase().
	 */
	private void close() {
		helper.close();
	}

	/**
	 * Public, so code can also build instances that bypass the singleton held in instance.
	 */
	public UserInfoDao(Context context) {
		contexts = context;
	}

    /**
     * Creates and upgrades the schema for the user cache file and hands out one helper per
     * process.
     */
    public static class UserInfoDBHelper extends SQLiteOpenHelper {

		private static final String DBNAME = "user.db";
		private static final int VERSION = 5;
        private static UserInfoDBHelper mInstance;

        /**
         * Synchronized, so concurrent first calls still create a single helper; the first context
         * passed is the one the helper keeps.
         */
        public static synchronized UserInfoDBHelper getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new UserInfoDBHelper(context);
            }
            return mInstance;
        }

		public UserInfoDBHelper(Context context) {
			// The schema version handed to SQLiteOpenHelper is 28; a database file stored at any
			// other version triggers onUpgrade on open.
			super(context, DBNAME, null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            // Every column except _id is declared varchar or untyped, so values are stored with
            // text or untyped affinity; rows are found by the selfuin and uin pair, not by _id.
            db.execSQL(" create table if not exists rtx_user ( "
                    + " _id integer primary key, "
                    + "selfuin varchar, "
                    + "uin varchar, "
                    + "name varchar, "
                    + " mood varchar, "
                    + "headid varchar, "
                    + "sex varchar, "
                    + "birthdate varchar, "
                    + " nation varchar, "
                    + "deptId varchar,"
                    + "deptName varchar, "
                    + "ophone varchar, "
                    + "mphone varchar, "
                    + "mail,  "
                    + "online varchar, "
                    + "sortFlag varchar,"
                    + "sort_key varchar, "
                    + " lmt_per_num_gp varchar, "
                    + "lmt_per_sms varchar, "
                    + "lmt_per_lbs varchar, "
                    + " lmt_per_sz_transfile varchar, "
                    + " post varchar,"
                    + "role varchar,"
                    + "extension varchar,"
                    + "fax varchar,"
                    + "time varchar) ");
            db.execSQL("create table if not exists rtx_user_self (id varchar)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Any version change drops both tables and rebuilds them empty, so all cached rows are
			// lost and must be fetched again.
			db.execSQL(" drop table if exists rtx_user ");
			db.execSQL(" drop table if exists rtx_user_self ");
			onCreate(db);
		}
	}
    /**
     * 保存好友信息
     *
     * @param bean
     * @param selfuin
     * @return
     */
	public long save(UserInfo bean, String selfuin) {
		// Insert-or-update: looks up the (selfuin, uin) row and inserts it if absent, otherwise
		// overwrites every column, so calling twice with the same ids leaves one row.
		synchronized (_writeLock) {
			long ret = 0;
			Cursor cursor = null;
			open();
			SQLiteDatabase db = sqlitedb;
			try {
				// The existence check and the write share one transaction, so another writer
				// holding _writeLock cannot slip in between them.
				db.beginTransaction();
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, bean.getId() });
				if (!cursor.moveToFirst()) {
					// The mood column receives getWorkaddress(), and nation and ophone are written
					// as null; sort_key is derived from the name through CommonUtil.toSpell so
					// that queryByCondition can order on it.
					db.execSQL(
							" insert into rtx_user(selfuin, uin, name, mood, headid,  sex, birthdate, nation, deptId,deptName, ophone, mphone, mail, online,sortFlag,  sort_key, lmt_per_num_gp, lmt_per_sms, lmt_per_lbs, lmt_per_sz_transfile,post,role,extension,fax,time) values (?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)",
							new Object[] { selfuin, bean.getId(), bean.getName(), bean.getWorkaddress(),
									bean.getHeadID(), bean.getSex(), bean.getBirthday(), null, bean.getDepartId(), bean.getDeptname(),
									null, bean.getMobile(), bean.getEmail(), bean.isOnline(), bean.getSortFlag(),CommonUtil.toSpell(bean.getName()),
									bean.getLmtPerNumGp(), bean.getLmtPerSms(), bean.getLmtPerLbs(),
									bean.getLmtPerSzTransfile(),bean.getPost(),
									bean.getRole(),bean.getExtension(),bean.getFax(),bean.getTime() });
				} else {
					// The update binds the key values twice: once to rewrite selfuin and uin, and
					// again as the last two parameters for the where clause.
					db.execSQL(
							" update rtx_user set selfuin = ?, uin = ?, name = ?, mood = ?,  " +
									"headid = ?, sex = ?, birthdate = ?, nation = ?, deptId = ?, deptName=?," +
									"ophone = ?,  mphone = ?, mail = ?, online = ?,sortFlag=?, sort_key = ?,  " +
									"lmt_per_num_gp = ?, lmt_per_sms = ?, lmt_per_lbs = ?, lmt_per_sz_transfile = ?,post=?,role=?,extension=?,fax=?,time = ? " +
									"where selfuin = ? and uin = ? ",
							new Object[] { selfuin, bean.getId(), bean.getName(), bean.getWorkaddress(),
									bean.getHeadID(), bean.getSex(), bean.getBirthday(), null,
									bean.getDepartId(), bean.getDeptname(), null, bean.getMobile(), bean.getEmail(),bean.isOnline(),
									bean.getSortFlag(), CommonUtil.toSpell(bean.getName()),
									bean.getLmtPerNumGp(), bean.getLmtPerSms(), bean.getLmtPerLbs(),
									bean.getLmtPerSzTransfile(),bean.getPost(),
									bean.getRole(),bean.getExtension(),bean.getFax(),bean.getTime(), selfuin, bean.getId() });
				}
				db.setTransactionSuccessful();
				// Success leaves ret at 0; only a caught SQLException changes it to -1, and then
				// the transaction ends without being marked successful, so it rolls back.
				ret = 0;
			} catch (SQLException e) {
				ret = -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// Runs after the cursor is closed on both paths; endTransaction commits only if
				// setTransactionSuccessful was reached.
				db.endTransaction();
				close();
			}
			return ret;
		}
	}

    /**
     * 更新userInfo完整信息
     *
     * @param bean
     * @param selfuin
     * @return
     */
	public long update(UserInfo bean, String selfuin) {
		// Updates an existing row only; if no (selfuin, uin) row exists, nothing is written and 0
		// is still returned.
		synchronized (_writeLock) {
			long ret = 0;
			Cursor cursor = null;
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, bean.getId() });
				if (cursor.moveToFirst()) {
					// Unlike save, this writes getMood() to mood, nulls birthdate, nation and
					// ophone, and leaves the time column unchanged.
					db.execSQL(
							" update rtx_user set selfuin = ?, uin = ?, name = ?, mood = ?,  headid = ?, sex = ?, birthdate = ?, nation = ?, deptId = ?,deptName=?, ophone = ?,  " +
									"mphone = ?, mail = ?, online = ?,sortFlag=?, sort_key=?,  " +
									"lmt_per_num_gp = ?, lmt_per_sms = ?, lmt_per_lbs = ?, lmt_per_sz_transfile = ?,post=?,role=?,extension=?,fax=?   where selfuin = ? and uin = ? ",
							new Object[] { selfuin, bean.getId(), bean.getName(), bean.getMood(), bean.getHeadID(),
									bean.getSex(), null, null, bean.getDepartId(), bean.getDeptname(),
									null, bean.getMobile(), bean.getEmail(),bean.isOnline(),
									bean.getSortFlag(), CommonUtil.toSpell(bean.getName()),
									bean.getLmtPerNumGp(), bean.getLmtPerSms(), bean.getLmtPerLbs(),
									bean.getLmtPerSzTransfile(),bean.getPost(),
									bean.getRole(),bean.getExtension(),bean.getFax(),
									selfuin, bean.getId() });
				}
				db.setTransactionSuccessful();
				ret = 0;
			} catch (SQLException e) {
				ret = -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				close();
			}
			return ret;
		}
	}


    /**
     * 更新useInfo 根据UI需要的字段
     *
     * @param bean
     * @param selfuin
     * @return
     */
	public long modePerson(UserInfo bean, String selfuin) {
		// Partial update of the fields the UI edits: name, mood (from getWorkaddress), headid and
		// mphone (from getPhone); missing rows are skipped and still yield 0.
		synchronized (_writeLock) {
			long ret = 0;
			Cursor cursor = null;
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, bean.getId() });
				if (cursor.moveToFirst()) {
					db.execSQL(" update rtx_user set selfuin = ?, uin = ?, name = ?, mood = ?,  " +
									"headid = ?, mphone = ?  " +
									"where selfuin = ? and uin = ? ",
							new Object[] { selfuin, bean.getId(), bean.getName(), bean.getWorkaddress(),
									bean.getHeadID(), bean.getPhone(), selfuin, bean.getId() });
				}
				db.setTransactionSuccessful();
				ret = 0;
			} catch (SQLException e) {
				ret = -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				close();
			}
			return ret;
		}
	}

    /**
     * 更新userInfo在线状态
     *
     * @param bean
     * @param selfuin
     * @return
     */
	public long updateOnline(UserInfo bean, String selfuin) {
		// Changes only the online column of an existing row; readers later treat a stored 1 as
		// online and anything else as offline.
		synchronized (_writeLock) {
			long ret = 0;
			Cursor cursor = null;
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, bean.getId() });
				if (cursor.moveToFirst()) {
					db.execSQL("update rtx_user set online = ? where selfuin = ? and uin = ? ",
							new Object[] {bean.isOnline(), selfuin, bean.getId() });
				}
				db.setTransactionSuccessful();
				ret = 0;
			} catch (SQLException e) {
				ret = -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				close();
			}
			return ret;
		}
	}

    /**
     * 删除好友关系
     */
	public long deleteFriend(String selfuin, String id) {
		// Removes the one contact row for this owner; deleting a row that does not exist is not an
		// error and returns 0.
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("delete from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, id });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				// The return value is held while the finally block still ends the transaction,
				// without marking it successful, and closes the helper.
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
			return 0;
		}
	}

	/**
	 * Removes every cached row for the owner, including the owner's own row.
	 */
	public long delete(String selfuin) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("delete from rtx_user where selfuin = ? ",
						new String[] { selfuin});
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
			return 0;
		}
	}

	/**
	 * Removes all of the owner's rows in one department; the match on deptId is exact text
	 * equality.
	 */
	public long deleteByDepart (String selfuin, String departId) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("delete from rtx_user where selfuin = ? and deptId=? ",
						new String[] { selfuin,departId });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
			return 0;
		}
	}

    /**
     * 查询自身信息
     *
     * @param selfuin
     * @return
     */
	public UserInfo findSelf(String selfuin) {
		// The owner's own record is the row whose uin equals selfuin, so both parameters are bound
		// to selfuin.
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			UserInfo bean = null;
			try {
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, selfuin });
				if(cursor.moveToFirst()){
					String id = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					// A headid starting with IMAGE is blanked here, which makes the integer parse
					// below fail.
					if(headId!=null &&headId.startsWith("IMAGE"))
						headId="";
					// Only an exact stored 1 counts as online; 0, other numbers or NULL (read as 0
					// by getInt) give false.
					boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
					int lmtPerNumGp = cursor.getInt(cursor.getColumnIndex("lmt_per_num_gp"));
					int lmtPerSms = cursor.getInt(cursor.getColumnIndex("lmt_per_sms"));
					int lmtPerLbs = cursor.getInt(cursor.getColumnIndex("lmt_per_lbs"));
					int lmtPerSzTransfile = cursor.getInt(cursor.getColumnIndex("lmt_per_sz_transfile"));
					String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String extension = cursor.getString(cursor.getColumnIndex("extension"));
					String fax = cursor.getString(cursor.getColumnIndex("fax"));
					bean = new UserInfo();
					bean.setId(id);
					bean.setName(name);
					bean.setWorkaddress(mood);
					bean.setSex(sex);
					bean.setDepartId(deptId);
					bean.setMobile(mphone);
					bean.setOnline(online);
					bean.setLmtPerNumGp(lmtPerNumGp);
					bean.setLmtPerSms(lmtPerSms);
					bean.setLmtPerLbs(lmtPerLbs);
					bean.setLmtPerSzTransfile(lmtPerSzTransfile);
					bean.setDeptname(deptName);
					bean.setPost(post);
					bean.setRole(role);
					bean.setExtension(extension);
					bean.setFax(fax);
					try{
						// Non-numeric heads fall back to 0, e.g. "7" gives 7, "IMAGE3" becomes ""
						// and gives 0, and a null headid also gives 0.
						bean.setHeadID(Integer.parseInt(headId));
					}catch(Exception e){
						bean.setHeadID(0);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.endTransaction();
				close();
			}
			return bean;
		}
	}
    /**
     * 查询好友信息
     *
     * @param selfuin
     * @param id
     * @return
     */
	public UserInfo find(String selfuin, String id) {
		// Returns one contact of the owner, or null when no row matches; this reader also fills in
		// the email.
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			UserInfo bean = null;
			try {
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, id });
				if(cursor.moveToFirst()){
					String uin = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					if(headId!=null &&headId.startsWith("IMAGE"))
						headId="";
					Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true
							: false;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
					String mail = cursor.getString(cursor.getColumnIndex("mail"));
					int lmtPerNumGp = cursor.getInt(cursor.getColumnIndex("lmt_per_num_gp"));
					int lmtPerSms = cursor.getInt(cursor.getColumnIndex("lmt_per_sms"));
					int lmtPerLbs = cursor.getInt(cursor.getColumnIndex("lmt_per_lbs"));
					int lmtPerSzTransfile = cursor.getInt(cursor.getColumnIndex("lmt_per_sz_transfile"));
					String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String extension = cursor.getString(cursor.getColumnIndex("extension"));
					String fax = cursor.getString(cursor.getColumnIndex("fax"));
					bean = new UserInfo();
					bean.setId(uin);
					bean.setName(name);
					bean.setWorkaddress(mood);
					bean.setSex(sex);
					bean.setDepartId(deptId);
					bean.setMobile(mphone);
					bean.setEmail(mail);
					bean.setOnline(online);
					bean.setLmtPerNumGp(lmtPerNumGp);
					bean.setLmtPerSms(lmtPerSms);
					bean.setLmtPerLbs(lmtPerLbs);
					bean.setLmtPerSzTransfile(lmtPerSzTransfile);
					bean.setDeptname(deptName);
					bean.setPost(post);
					bean.setRole(role);
					bean.setExtension(extension);
					bean.setFax(fax);
					// Here the head id is passed on as a string (blanked if it starts with IMAGE)
					// rather than parsed to an int.
					bean.setHeadID(headId);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
				close();
			}
			return bean;
		}
	}

    /**
     * 查询用户的所有好友，排除自身
     *
     * @param selfuin
     * @return
     */
	public List<UserInfo> findFriend(String selfuin) {
		// Lists all of the owner's contacts except the owner's own row; the order is whatever
		// SQLite returns, because there is no order by.
		synchronized (_writeLock) {
			List<UserInfo> friends = new ArrayList<UserInfo>();
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				// The uin != ? filter is what excludes the owner from the result.
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin != ? ",
						new String[] { selfuin, selfuin });
				UserInfo bean;
				while (cursor.moveToNext()) {
					String uin = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					if(headId!=null &&headId.startsWith("IMAGE"))
						headId="";
					Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
					String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String extension = cursor.getString(cursor.getColumnIndex("extension"));
					String fax = cursor.getString(cursor.getColumnIndex("fax"));
					bean = new UserInfo();
					bean.setId(uin);
					bean.setName(name);
					bean.setMood(mood);
					bean.setSex(sex);
					bean.setDepartId(deptId);
					bean.setMobile(mphone);
					bean.setOnline(online);
					bean.setDeptname(deptName);
					bean.setPost(post);
					bean.setRole(role);
					bean.setExtension(extension);
					bean.setFax(fax);
					bean.setHeadID(headId);
					friends.add(bean);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (cursor != null)
					cursor.close();

				close();
			}
			return friends;
		}
	}

    /**
     * 查询用户的好友
     *
     * @param selfuin
     * @param friendId
     * @return
     */
	public List<UserInfo> findFriends(String selfuin, String friendId) {
		// Returns a list holding at most the rows matching one (selfuin, uin) pair; the list is
		// empty when the contact is unknown.
		synchronized (_writeLock) {
			List<UserInfo> friends = new ArrayList<UserInfo>();
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and uin = ? ",
						new String[] { selfuin, friendId });
				UserInfo bean;
				while (cursor.moveToNext()) {
					String uin = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true
							: false;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
					String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String extension = cursor.getString(cursor.getColumnIndex("extension"));
					String fax = cursor.getString(cursor.getColumnIndex("fax"));
					bean = new UserInfo();
					bean.setId(uin);
					bean.setName(name);
					bean.setMood(mood);
					bean.setSex(sex);
					bean.setDepartId(deptId);
					bean.setMobile(mphone);
					bean.setOnline(online);
					bean.setDeptname(deptName);
					bean.setPost(post);
					bean.setRole(role);
					bean.setExtension(extension);
					bean.setFax(fax);
					// This path does not blank IMAGE heads first, but such values fail to parse
					// anyway and become 0.
					try {
						bean.setHeadID(Integer.parseInt(headId));
					} catch (Exception e) {
						bean.setHeadID(0);
					}
					friends.add(bean);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
				close();
			}
			return friends;
		}
	}

    /**
     * 从联系人根据条件查询
     */
	public List<UserInfo> queryByCondition(String condition) {
		// condition is pasted into the SQL text after "where 1 = 1 and", so it must be a complete
		// boolean expression; with no bind arguments, it cannot hold ? placeholders.
		synchronized (_writeLock) {
			List<UserInfo> beanLists = new ArrayList<UserInfo>();
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				UserInfo bean;
				// Results are sorted by sort_key, the spelled-out name stored by save, in
				// ascending text order.
				cursor = db.rawQuery("select * from rtx_user where 1 = 1 and " + condition
						+ " order by sort_key ASC ", null);
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true
							: false;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
					String sort_key = cursor.getString(cursor.getColumnIndex("sort_key"));
					String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String extension = cursor.getString(cursor.getColumnIndex("extension"));
					String fax = cursor.getString(cursor.getColumnIndex("fax"));
					bean = new UserInfo();
					bean.setId(id);
					bean.setName(name);
					bean.setMood(mood);
					bean.setSex(sex);
					bean.setDepartId(deptId);
					bean.setMobile(mphone);
					bean.setOnline(online);
					bean.setSortKey(sort_key);
					bean.setDeptname(deptName);
					bean.setPost(post);
					bean.setRole(role);
					bean.setExtension(extension);
					bean.setFax(fax);
					try {
						bean.setHeadID(Integer.parseInt(headId));
					} catch (Exception e) {
						bean.setHeadID(0);
					}
					beanLists.add(bean);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
				close();
			}
			return beanLists;
		}
	}

    /**
     * 查询用户
     *
     * @param username
     * @param selfuin
     * @return
     */
	public List<UserInfo> findRecordByuser(String username, String selfuin) {
		// Substring search on name within one owner; it includes the owner's own row when the name
		// matches.
		synchronized (_writeLock) {
			List<UserInfo> friends = new ArrayList<UserInfo>();
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				// The term is wrapped as %term%, so % and _ inside it act as LIKE wildcards, and a
				// null username becomes the literal pattern "%null%".
				cursor = db.rawQuery("select * from rtx_user where selfuin = ? and name like ? ",
						new String[] { selfuin, "%" + username + "%" });
				UserInfo bean;
				if (cursor.moveToFirst()) {
					do {
						String id = cursor.getString(cursor.getColumnIndex("uin"));
						String name = cursor.getString(cursor.getColumnIndex("name"));
						String mood = cursor.getString(cursor.getColumnIndex("mood"));
						String sex = cursor.getString(cursor.getColumnIndex("sex"));
						String headId = cursor.getString(cursor.getColumnIndex("headid"));
						if(headId!=null &&headId.startsWith("IMAGE"))
							headId="";
						Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true
								: false;
						String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
						String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
						String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
						String post = cursor.getString(cursor.getColumnIndex("post"));
						String role = cursor.getString(cursor.getColumnIndex("role"));
						String extension = cursor.getString(cursor.getColumnIndex("extension"));
						String fax = cursor.getString(cursor.getColumnIndex("fax"));
						bean = new UserInfo();
						bean.setId(id);
						bean.setName(name);
						bean.setMood(mood);
						bean.setSex(sex);
						bean.setDepartId(deptId);
						bean.setMobile(mphone);
						bean.setOnline(online);
						bean.setDeptname(deptName);
						bean.setPost(post);
						bean.setRole(role);
						bean.setExtension(extension);
						bean.setFax(fax);
						bean.setHeadID(headId);
						friends.add(bean);
					} while (cursor.moveToNext());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (cursor != null)
					cursor.close();
				close();
			}
			return friends;
		}
	}

	/**
	 * Returns one department's members for the owner, sorted by UserInfo's natural ordering and
	 * widened to a list of Bean.
	 */
	public ArrayList<Bean> queryByDepartId(String selfuin, String deptID) {
		synchronized (_writeLock) {
			ArrayList<Bean> beanList = new ArrayList<Bean>();
			List<UserInfo> infoList = new ArrayList<UserInfo>();
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				UserInfo info;
				cursor = db.rawQuery("select * from rtx_user where selfuin=? and deptId=?",
						new String[] { selfuin,deptID });
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("uin"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String mood = cursor.getString(cursor.getColumnIndex("mood"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String headId = cursor.getString(cursor.getColumnIndex("headid"));
					if(headId!=null &&headId.startsWith("IMAGE"))
						headId="";
					// The same rule as the other readers: only a stored 1 means online.
					Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1;
					String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
					String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
					String sort_Flag = cursor.getString(cursor.getColumnIndex("sortFlag"));
					String sort_key = cursor.getString(cursor.getColumnIndex("sort_key"));
					String deptName = cursor.getString(cursor.getColumnIndex("deptName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String extension = cursor.getString(cursor.getColumnIndex("extension"));
					String fax = cursor.getString(cursor.getColumnIndex("fax"));
					info = new UserInfo();
					info.setId(id);
					info.setName(name);
					info.setMood(mood);
					info.setSex(sex);
					info.setDepartId(deptId);
					info.setDeptname(deptName);
					info.setMobile(mphone);
					info.setOnline(online);
					info.setSortFlag(sort_Flag);
					info.setSortKey(sort_key);
					info.setPost(post);
					info.setRole(role);
					info.setExtension(extension);
					info.setFax(fax);
					try {
						info.setHeadID(Integer.parseInt(headId));
					} catch (Exception e ) {
						info.setHeadID(0);
					}
					infoList.add(info);
				}
				try {
					// Sorting uses UserInfo's compareTo; if that throws, the error is printed and
					// the rows are still returned.
					Collections.sort(infoList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copies the sorted contacts into the Bean list that callers receive.
				beanList.addAll(infoList);
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null)
					cursor.close();
				db.endTransaction();
				close();
			}
			return beanList;
		}
	}

    /**
     * 查询时间最大的用户记录
     * 
     * @param selfuin
     * @return
     */
	public String findMaxTime(String selfuin) {
		// Returns the owner's largest time value as text, or "0" when the owner has no rows or the
		// stored time is empty or NULL.
		synchronized (_writeLock) {
			String time = "0";
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				// time is a varchar column, so desc order compares text: "9" outranks "10". limit
				// 0,1 keeps at most one row, so the loop body runs at most once.
				cursor = db.rawQuery(
						" select time from rtx_user where selfuin = ? order by time desc limit 0,1",
						new String[] { selfuin });
				while (cursor.moveToNext()) {
					// The checks map "" to "0", keep "0", and map NULL to "0"; the equals calls
					// come first and return false on NULL, so the null test is still reached.
					time = "".equals(cursor.getString(cursor.getColumnIndex("time")))
							|| "0".equals(cursor.getString(cursor.getColumnIndex("time")))
							|| cursor.getString(cursor.getColumnIndex("time")) == null ? "0"
									: cursor.getString(cursor.getColumnIndex("time"));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (cursor != null)
					cursor.close();
				close();
			}
			return time;
		}
	}
}
