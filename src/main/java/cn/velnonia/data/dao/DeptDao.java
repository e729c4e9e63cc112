/*
 * Keeps a per-account department tree in one SQLite table, rtx_dept, where a row is either a
 * department (id, pid, name) or a member (id and userid both set to the member's id, name holding
 * the department name) under a parent pid, always filtered by the selfuin account id except in
 * updateMem and delAll. Callers get an instance from getDBProxy and call the data methods, each of
 * which synchronizes on _writeLock, calls open for a fresh helper and writable database, works
 * inside one transaction and calls close in finally, so no connection outlives a call. Most writes
 * return 0 on success and -1 on SQLException, which rolls the transaction back; delete,
 * deleteByPid and delAll return nothing and let exceptions reach the caller. Reads return null or
 * an empty list when no row matches.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Dept;
import cn.velnonia.data.infos.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every read and write goes through the same open, transaction, endTransaction and close sequence
 * under _writeLock, and the lock is what keeps two calls from swapping helper and sqlitedb
 * mid-operation.
 */
public class DeptDao implements BaseDao {
	/**
	 * Replaced on every getDBProxy call and set to null by destroy; no method here reads it back.
	 */
	private static DeptDao instance = null;
	/**
	 * Context handed to the helper in open; when null, open uses the application's context
	 * instead.
	 */
	private Context context = null;
	private static Context mContext = null;
	private DeptDao(Context context) {
		this.context = context;
	}

	/**
	 * Both fields are reassigned by each open and valid only until the matching close, so they
	 * must only be touched inside the synchronized block.
	 */
	private DeptDBHelper helper = null;
	private SQLiteDatabase sqlitedb = null;

	/**
	 * A new helper per call means getWritableDatabase runs onCreate the first time the database
	 * file is made and onUpgrade whenever the stored version differs from the one the helper
	 * passes to its superclass.
	 */
	private void open() {
		Context xctx = context;
		// Fall back to the application context when none was given
		if(context == null){
			xctx = GpApplication.getInstance().context;
		}
		helper = new DeptDBHelper(xctx);
		sqlitedb = helper.getWritableDatabase();
	}
	
	/**
	 * Closes the helper opened by open, which also closes sqlitedb; calling it before open would
	 * throw because helper would still be null.
	 */
	private void close() {
		helper.close();
	}
	
	public void destroy() {
		instance = null;
	}

	/**
	 * Builds a new DeptDao on every call rather than reusing instance, so each caller gets its own
	 * object with the given context.
	 */
	public static DeptDao getDBProxy(Context context) {
		instance = new DeptDao(context);
		mContext = context;
		return instance;
	}
	
	/**
	 * Upserts a department row keyed by (id, pid, selfuin). Example: saving id "10" under pid "1"
	 * when that row exists rewrites name and opttime; otherwise a row is inserted with servertimes
	 * "0", so findOpttimeById returns "0" until updateDeptTime sets a real value.
	 */
	public long save(Dept dept, String pid, UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from rtx_dept where id = ? and pid = ? and selfuin = ? ",
						new String[] { dept.getId(), pid, self.getId() });
				// moveToFirst is true when at least one row matches; the update then rewrites
				// every matching row, not only the first.
				if (cs.moveToFirst()) {
					db.execSQL(
							"update rtx_dept set selfuin = ?, id = ?, pid = ?, name = ?, opttime = ? where id = ? and pid = ? and selfuin = ?",
							new Object[] { self.getId(), dept.getId(), pid,
									dept.getName(), System.currentTimeMillis(),
									dept.getId(), pid, self.getId() });
				} else {
					db.execSQL("insert into rtx_dept(selfuin, id, pid, name, opttime, servertimes) "
							+ "values (?, ?, ?, ?, ?, ?)", new Object[] {
							self.getId(), dept.getId(), pid, dept.getName(),
							System.currentTimeMillis(), "0" });
				}
				// Marking success before the finally block's endTransaction is what commits; on
				// the SQLException path this line is skipped and endTransaction rolls back.
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				db.endTransaction();
				if (cs != null) {
					cs.close();
				}
				close();
			}
		}
	}
	
	/**
	 * Writes each member of the department as its own row under pid, deleting any old row for that
	 * member first so saving twice replaces rather than duplicates. All members share one
	 * transaction, so a failure on any of them rolls back the whole list; an empty list commits
	 * nothing and returns 0.
	 */
	public long saveMem(Dept dept, String pid, UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				List<UserInfo> memlist = dept.getMemberList();
				for (UserInfo info : memlist) {
					db.execSQL(
							"delete from rtx_dept where pid = ? and selfuin = ? and id = ? ",
							new String[] { pid, self.getId(), info.getId() });
					// The member id fills both id and userid, the department name fills name, and
					// the boolean from isOnline is bound as 1 or 0, which the readers compare
					// against 1.
					db.execSQL(
							" insert into rtx_dept(selfuin, id, pid, name, userid, username,  mood, headid, online, mobile, opttime, profession)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { self.getId(), info.getId(), pid,
									dept.getName(), info.getId(),
									info.getName(), info.getMood(),
									info.getHeadID(), info.isOnline(),
									info.getMobile(), System.currentTimeMillis(),
									info.getProfession() });
				}

				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				StringBuilder sb = new StringBuilder();
				sb.append("Error inserting ").append(dept.getId());
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Upserts one member row keyed by (userid, pid, selfuin); info is the owning account written
	 * to selfuin and mem is the member, whose getDeptname value goes into name.
	 */
	public long saveDeptMem(UserInfo mem, String pid, UserInfo info) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from rtx_dept where pid = ? and selfuin = ? and userid = ? ",
						new String[] { pid, info.getId(), mem.getId() });
				if (cs.moveToFirst()) {
					db.execSQL(
							"update rtx_dept set selfuin = ?, id = ?, pid = ?, name = ?, userid = ?, username = ?, mood = ?,headid = ?,online = ?, mobile = ?, opttime = ?, profession = ? where userid = ? and pid = ? and selfuin = ?",
							new Object[] { info.getId(), mem.getId(), pid,
									mem.getDeptname(), mem.getId(),
									mem.getName(), mem.getMood(),
									mem.getHeadID(), mem.isOnline(),
									mem.getMobile(), System.currentTimeMillis(),
									mem.getProfession(), mem.getId(), pid,
									info.getId() });
				} else {
					db.execSQL(
							" insert into rtx_dept(selfuin, id, pid, name, userid, username,  mood, headid, online, mobile, opttime, profession)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { info.getId(), mem.getId(), pid,
									mem.getDeptname(), mem.getId(),
									mem.getName(), mem.getMood(),
									mem.getHeadID(), mem.isOnline(),
									mem.getMobile(), System.currentTimeMillis(),
									mem.getProfession() });
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {

				return -1;
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Stores the given time in servertimes, not opttime, for rows matching id and account; with no
	 * matching row nothing changes and 0 is still returned.
	 */
	public long updateDeptTime(String id, String opttime, UserInfo self) {
		synchronized (_writeLock) {
			open();
			Cursor cs = null;
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				cs = db.rawQuery("select * from rtx_dept where selfuin = ? and id = ?", new String[] { self.getId(), id });
				if (cs.moveToFirst()) {
					db.execSQL("update rtx_dept set servertimes = ? where selfuin = ? and id = ?", new Object[] { opttime, self.getId(), id });
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				
				return -1;
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Sets online for every row of that userid under the account, so a member listed in several
	 * departments is updated in all of them at once.
	 */
	public long updateDeptMemState(String userid, String state, UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery("select * from rtx_dept where selfuin = ? and userid = ?", new String[] { self.getId(), userid });
				if (cs.moveToFirst()) {
					db.execSQL("update rtx_dept set online = ? where selfuin = ? and userid = ?", new Object[] { state, self.getId(), userid });
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				
				return -1;
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Returns servertimes of the first matching row, with IFNULL turning a missing value into "0";
	 * returns null only when no row matches. There is no catch, so errors reach the caller after
	 * finally rolls back and closes.
	 */
	public String findOpttimeById(String id, UserInfo self) {
		synchronized (_writeLock) {
			open();
			String opttime = null;
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery("select IFNULL(servertimes,'0') from rtx_dept where id = ? and selfuin = ? ", new String[] { id.toString(), self.getId() });
				if (cs.moveToFirst()) {
					// An unaliased expression's column name is its own text, so this lookup string
					// must match the select expression exactly.
					opttime = cs.getString(cs.getColumnIndex("IFNULL(servertimes,'0')"));
				}
				db.setTransactionSuccessful();
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
			return opttime;
		}
	}
	
	/**
	 * Returns the parent id of the first row with that id under the account, or null when none
	 * matches.
	 */
	public String findPidById(String id, UserInfo self) {
		synchronized (_writeLock) {
			open();
			String pid = null;
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery("select pid from rtx_dept where id = ? and selfuin = ? ", new String[] { id.toString(), self.getId() });
				if (cs.moveToFirst()) {
					pid = cs.getString(cs.getColumnIndex("pid"));
				}
				db.setTransactionSuccessful();
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
			return pid;
		}
	}

	/**
	 * Refreshes a member's profile fields only when a row with id and userid equal to the member's
	 * id exists under deptid; the match ignores selfuin, so rows for every account are updated,
	 * and name and profession are left as they were.
	 */
	public long updateMem(UserInfo mem, String deptid) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery("select * from rtx_dept where pid = ? and userid = ?  and id = ?", new String[] { deptid, mem.getId(), mem.getId() });
				if (cs.moveToFirst()) {
					db.execSQL(
							" update rtx_dept set id = ?,  userid = ?, username = ?, mood = ?, headid = ?, online = ?, mobile = ?,  opttime = ? where pid = ? and id = ? and userid = ?",
							new Object[] { mem.getId(),
									mem.getId(), mem.getName(), mem.getMood(),
									mem.getHeadID(), mem.isOnline(),
									mem.getMobile(), System.currentTimeMillis(),
									deptid, mem.getId(), mem.getId() });
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Removes rows whose own id equals the department id under the account; child rows point to it
	 * only through pid and are removed separately by deleteByPid.
	 */
	public void delete(Dept dept, UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("delete from rtx_dept where id = ? and selfuin = ? ", new String[] { dept.getId(), self.getId() });
				db.setTransactionSuccessful();
			} catch (RuntimeException e) {
				// Rethrown after finally rolls back, so callers see the original exception.
				StringBuilder sb = new StringBuilder();
				sb.append("Error selecting ").append(dept.getId());
				throw e;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}
	
	public void deleteByPid(String pid, UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("delete from rtx_dept where pid = ? and selfuin = ? ", new String[] { pid, self.getId() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				close();
			}
		}
	}


	/**
	 * Marks every row of the account offline by writing "0", which the readers' getInt comparison
	 * against 1 treats as offline.
	 */
	public int clearAllMemState(UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("update rtx_dept set online = ? where selfuin = ?", new String[] { "0", self.getId() });
				db.setTransactionSuccessful();
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}

	/**
	 * Empties the table for all accounts, not only one selfuin.
	 */
	public void delAll() {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			try {
				db.execSQL("delete from rtx_dept", null);
				db.setTransactionSuccessful();
			} catch (RuntimeException e) {
				throw e;
			} finally {
				db.endTransaction();
				close();
			}
		}
	}
	
	/**
	 * Builds a Dept from the first matching row only. Its member list always holds one UserInfo,
	 * with null fields when the row is a department, and setDeptmem is applied only when userid is
	 * non-empty.
	 */
	public Dept find(String id, UserInfo self) {
		synchronized (_writeLock) {
			open();
			Dept dept = null;
			List<UserInfo> memlist = new ArrayList<UserInfo>();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from rtx_dept where id = ? and selfuin = ? ",
						new String[] {id.toString(), self.getId() });
				if (cs.moveToFirst()) {
					String deptid = cs.getString(cs.getColumnIndex("id"));
					String deptname = cs.getString(cs.getColumnIndex("name"));

					String userid = cs.getString(cs.getColumnIndex("userid"));
					String username = cs.getString(cs.getColumnIndex("username"));
					String mood = cs.getString(cs.getColumnIndex("mood"));
					String headid = cs.getString(cs.getColumnIndex("headid"));
					// getInt reads a stored 1 as online; 0, null or any other value counts as
					// offline.
					boolean online = cs.getInt(cs.getColumnIndex("online")) == 1 ? true
							: false;
					String mobile = cs.getString(cs.getColumnIndex("mobile"));
					String pid = cs.getString(cs.getColumnIndex("pid"));
					UserInfo deptmem = new UserInfo();
					deptmem.setId(userid);
					deptmem.setName(username);
					deptmem.setMood(mood);
					try {
						// headid is stored as text; a null or non-numeric value such as "abc"
						// makes parseInt throw and the member gets head id 0.
						deptmem.setHeadID(Integer.parseInt(headid));
					} catch (Exception e) {
						deptmem.setHeadID(0);
					}
					deptmem.setOnline(online);
					deptmem.setMobile(mobile);
					memlist.add(deptmem);

					dept = new Dept();
					dept.setId(deptid);
					dept.setName(deptname);
					if (userid != null && !"".equals(userid)) {
						dept.setDeptmem(deptmem);
					}
					dept.setPid(pid);
					dept.setMemberList(memlist);
				}
				db.setTransactionSuccessful();
			} finally {

				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
			return dept;
		}
	}

	/**
	 * Returns one Dept per row under pid, so departments and members come back mixed. The order
	 * uses text comparison because id is varchar, so "10" sorts before "9".
	 */
	public List<Dept> findByPid(String pid, UserInfo self) {
		synchronized (_writeLock) {
			open();
			List<Dept> deptlist = new ArrayList<Dept>();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery("select * from rtx_dept where pid = ? and selfuin = ? order by id asc ", new String[] { pid, self.getId() });

				// The cursor starts before the first row, so moveToNext visits every row and an
				// empty result leaves the list empty.
				while (cs.moveToNext()) {
					String id = cs.getString(cs.getColumnIndex("id"));
					String deptname = cs.getString(cs.getColumnIndex("name"));
					String userid = cs.getString(cs.getColumnIndex("userid"));
					String username = cs.getString(cs.getColumnIndex("username"));
					String mood = cs.getString(cs.getColumnIndex("mood"));
					String headid = cs.getString(cs.getColumnIndex("headid"));
					boolean online = cs.getInt(cs.getColumnIndex("online")) == 1 ? true
							: false;
					String mobile = cs.getString(cs.getColumnIndex("mobile"));
					String opttime = cs.getString(cs.getColumnIndex("opttime"));
					String profession = cs.getString(cs.getColumnIndex("profession"));
					UserInfo deptmem = new UserInfo();
					
					deptmem.setId(userid);
					deptmem.setName(username);
					deptmem.setMood(mood);
					try {
						deptmem.setHeadID(Integer.parseInt(headid));
					} catch(Exception e) {
						deptmem.setHeadID(0);
					}
					deptmem.setOnline(online);
					deptmem.setMobile(mobile);
					deptmem.setProfession(profession);
					
					List<UserInfo> memlist = new ArrayList<UserInfo>();
					memlist.add(deptmem);

					Dept dept = new Dept();
					dept.setId(id);
					dept.setName(deptname);
					dept.setMemberList(memlist);
					
					if (userid != null && !"".equals(userid)) {
						dept.setDeptmem(deptmem);
					}
					dept.setOpttime(opttime);
					// The pid argument is set directly instead of being read back, since every
					// returned row matched it.
					dept.setPid(pid);
					deptlist.add(dept);
				}
				db.setTransactionSuccessful();
			} catch(RuntimeException e) {
				// Logged and rethrown; finally still rolls back and closes the helper before the
				// exception leaves.
				e.printStackTrace();
				throw e;
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
			return deptlist;
		}
	}
	
	
	
	/**
	 * Returns one UserInfo per department the user belongs to under the account, with each row's
	 * pid copied into deptId so the caller can tell the departments apart.
	 */
	public List<UserInfo> findMember(String userid, UserInfo self) {
		synchronized (_writeLock) {
			open();
			List<UserInfo> deptmemlist = new ArrayList<UserInfo>();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from rtx_dept where userid = ? and selfuin = ? ",
						new String[] { userid, self.getId() });
				while (cs.moveToNext()) {
					String deptmemid = cs.getString(cs.getColumnIndex("userid"));
					String deptmemname = cs.getString(cs.getColumnIndex("username"));
					String deptmemmood = cs.getString(cs.getColumnIndex("mood"));
					String deptmemheadid = cs.getString(cs.getColumnIndex("headid"));
					boolean deptmemonline = cs.getInt(cs.getColumnIndex("online")) == 1 ? true
							: false;
					String deptmemmobile = cs.getString(cs.getColumnIndex("mobile"));
					String profession = cs.getString(cs.getColumnIndex("profession"));
					
					String pid = cs.getString(cs.getColumnIndex("pid"));

					UserInfo deptmem = new UserInfo();
					deptmem.setId(deptmemid);
					deptmem.setName(deptmemname);
					deptmem.setMood(deptmemmood);
					deptmem.setHeadID(Integer.parseInt(deptmemheadid));
					deptmem.setOnline(deptmemonline);
					deptmem.setMobile(deptmemmobile);
					deptmem.setDeptId(pid);
					deptmem.setProfession(profession);
					
					deptmemlist.add(deptmem);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
			return deptmemlist;
		}
	}

	
	/**
	 * Looks up one member in one department for the account and returns the first match, or null
	 * when the member is not listed there.
	 */
	public UserInfo findUserInDept(String deptuserid, UserInfo self, String pid) {
		synchronized (_writeLock) {
			open();
			UserInfo info = null;
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from rtx_dept where userid = ? and selfuin = ? and pid = ?",
						new String[] { deptuserid, self.getId(), pid });
				if (cs.moveToFirst()) {
					info = new UserInfo();
					String deptmemid = cs.getString(cs
							.getColumnIndex("userid"));
					String deptmemname = cs.getString(cs
							.getColumnIndex("username"));
					String deptmemmood = cs.getString(cs.getColumnIndex("mood"));
					String deptmemheadid = cs.getString(cs
							.getColumnIndex("headid"));
					boolean deptmemonline = cs.getInt(cs
							.getColumnIndex("online")) == 1 ? true : false;
					String deptmemmobile = cs.getString(cs
							.getColumnIndex("mobile"));
					String deptid = cs.getString(cs.getColumnIndex("pid"));
					String profession = cs.getString(cs.getColumnIndex("profession"));
					info.setId(deptmemid);
					info.setName(deptmemname);
					info.setMood(deptmemmood);
					info.setHeadID(Integer.parseInt(deptmemheadid));
					info.setOnline(deptmemonline);
					info.setMobile(deptmemmobile);
					info.setDeptId(deptid);
					info.setProfession(profession);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.endTransaction();
				close();
			}
			return info;
		}
	}

	/**
	 * Opens dept.db; the version passed to the superclass is the one compared against the stored
	 * version to decide between onCreate and onUpgrade.
	 */
	class DeptDBHelper extends SQLiteOpenHelper {

		private static final String DBNAME = "dept.db";
		private static final int VERSION = 3;

		public DeptDBHelper(Context context) {
			super(context, DBNAME, null, 28);
		}

		/**
		 * All columns take text and the table has no key, so uniqueness depends on the
		 * select-then-update or delete-then-insert steps in the write methods.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists rtx_dept(selfuin varhcar, id varchar, pid varchar, name varchar,  userid varchar, "
					+ "username varchar, mood varhcar, headid varchar,  online varchar, mobile varchar, sign varchar, opttime varchar, servertimes varchar, "
					+ "profession varchar)");
		}

		// Any version change drops and recreates the table
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(" drop table rtx_dept ");
			// Uses the same statement as onCreate, so a column change has to be made in both
			// places or upgraded databases will differ from new ones.
			db.execSQL("create table if not exists rtx_dept(selfuin varhcar, id varchar, pid varchar, name varchar,  userid varchar, "
					+ "username varchar, mood varhcar, headid varchar,  online varchar, mobile varchar, sign varchar, opttime varchar, servertimes varchar, "
					+ "profession varchar)");
		}

	}

}
