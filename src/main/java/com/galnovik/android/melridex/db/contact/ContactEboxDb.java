/*
 * Keeps a snapshot of contacts in the SQLite table "contacts" (local_id, raw_id, remote_id,
 * first_name, last_name, photo, hash, version, status) and offers lookups, inserts, updates and
 * deletes on it. One shared instance comes from getInstance, and most methods open the database
 * through the static EboxDB context into the inherited db field, work on it and close it before
 * returning; insertContact instead uses whatever database its caller has already opened. The
 * status column carries the sync state: updateContactsSync sets every row to 3, comperaContacts
 * rewrites rows it handles to 0, 1 or 4, and rows still at 3 are then moved to 2 by
 * updateContactsSyncToDel or to 4 by updateContactsOK. Rows at 2 feed getSnapContactsDel and are
 * removed by delContactsByStatus.
 */
package com.galnovik.android.melridex.db.contact;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.EboxDB;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.melridex.client.MelridexAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The UseSparseArrays lint is silenced because several results are HashMaps keyed by Integer.
 */
@SuppressLint("UseSparseArrays")
public class ContactEboxDb extends EboxDB {

	/**
	 * Passes the context to EboxDB; callers normally go through getInstance so that one instance
	 * is shared.
	 */
	public ContactEboxDb(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Shared instance, created lazily on the first getInstance call and kept for the life of the
	 * process.
	 */
	protected static ContactEboxDb sInstance = null;
	public static ContactEboxDb getInstance(Context ctx) {
		// Only the context from the first call is kept; contexts passed on later calls are
		// ignored.
		if (null == sInstance) {			
			sInstance = new ContactEboxDb(ctx);
			// Sets the static EboxDB context that every openOrCreateDatabase call in this class
			// goes through.
			EboxDB.ctx = ctx;
		}
		return sInstance;
	}
	
	/**
	 * 获取local_id在给定范围内的快照联系人
	 * @return
	 * 本地id，raw id，远程id，版本号
	 */
	synchronized public HashMap<Integer, List<Integer>> getSnapContactsRange(Integer begid,Integer finishid) {

		// The database is reopened on every call and closed in the finally block, so no connection
		// outlives the method.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		// Both bounds are inclusive, so begid 1 and finishid 3 return rows with local_id 1, 2 and
		// 3.
		Cursor cursor = db.query("contacts", new String[] {
				"local_id", "raw_id", "remote_id", "version"
			}, "local_id>=? and local_id<=?", new String[] { String.valueOf(begid),String.valueOf(finishid)}, null, null, null, null);
		
		// Keyed by local_id; each value is a four-element list in the fixed order [local_id,
		// raw_id, remote_id, version], e.g. a row with local_id 5, raw_id 12, remote_id 300 and
		// version 2 gives 5 -> [5, 12, 300, 2].
		HashMap<Integer, List<Integer>> hashMap = new HashMap<Integer, List<Integer>>();
		
		try {
			// With no matching rows the map comes back empty, never null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					int localId = cursor.getInt(0);
					int raw_id = cursor.getInt(1);
					int remote_id = cursor.getInt(2);
					int version = cursor.getInt(3);
					List<Integer> list = new ArrayList<Integer>();
					list.add(localId);
					list.add(raw_id);
					list.add(remote_id);
					list.add(version);
					hashMap.put(localId, list);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return hashMap;
	}
	
	/***
	 * 更新联系人的基本信息 save,call,sync
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param photohash
	 * @param hash
	 * @param status
	 * @return
	 */
	synchronized public boolean updateContacts(long localID, long rawID,
			long remoteID, String firstName, String lastName, String photohash, String hash,int version, int status) {

		// Numeric arguments of -1 and null strings mean "leave this column unchanged"; only the
		// other values are written.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		if(rawID != -1)
		values.put("raw_id", rawID);
		if(remoteID != -1)
		values.put("remote_id", remoteID);
		if(firstName != null)
		values.put("first_name", firstName);
		if(lastName != null)
		values.put("last_name", lastName);
		if(photohash != null)
		values.put("photo",photohash);
		if(hash != null)
		values.put("hash",hash);
		if(version != -1)
		values.put("version", version);		
		if(status != -1)
		values.put("status", status);		
		
		// True only when at least one row with this local_id was changed. Passing only sentinels
		// leaves the values empty, which SQLiteDatabase.update rejects with an exception.
		boolean result = db.update("contacts", values , "local_id=?", new String[] { String.valueOf(localID) }) > 0;
		
		db.close();
		return result;
	}
	
	/**
	 * 根据远程id删除快照联系人
	 * @param remoteid
	 */
	synchronized public void  deleteSnapContactsRemoteId(int remoteid) {

		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		
		// Removes every row with this remote_id, not just the first.
		db.delete("contacts", "remote_id=?",
				new String[] { String.valueOf(remoteid) });

    	db.close();
	}

	/***
	 * 插入联系人的基本信息 save,call,sync
	 * 使用当前已打开的数据库，不负责打开和关闭
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param photohash
	 * @param hash
	 * @param status
	 * @return
	 */
	synchronized public boolean insertContact(long localID, long rawID,
			long remoteID, String firstName, String lastName, String photohash,
			String hash,int version, int status) {
		// Opens and closes nothing; it relies on db having been opened by the caller, as
		// batchInsertContacts does inside its transaction.
		ContentValues values = new ContentValues();
		
		if(localID != -1)
		values.put("local_id",localID);
		if(rawID != -1)
		values.put("raw_id", rawID);
		if(remoteID != -1)
		values.put("remote_id", remoteID);
		// Missing names are stored as empty strings here, unlike insertContacts, which leaves the
		// columns out.
		if(firstName != null)
		values.put("first_name", firstName);
		else 
		values.put("first_name", "");
		if(lastName != null)
		values.put("last_name", lastName);
		else
		values.put("last_name", "");	
		if(photohash != null)
		values.put("photo", photohash);
		if(hash != null)
		values.put("hash", hash);
		if(version != -1)
		values.put("version", version);
		// Status is always written, so a -1 passed in is stored as -1.
		values.put("status", status);
	
		// SQLiteDatabase.insert returns the new row id or -1 on failure, so this is true only for
		// a stored row.
		return db.insert("contacts", null, values) > 0;
	}
	
	/***
	 * 批量插入联系人的基本信息 save,call,sync
	 * @param mcontext
	 * @param list
	 */
	synchronized public void batchInsertContacts(Context mcontext,List<ContactBean> list) {

		// The nested insertContact calls reuse this open db; synchronized is reentrant, so calling
		// them from here does not block.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.beginTransaction();
		long localID,rawID,remoteID;
		int version;
		for (ContactBean localcontact : list) {
			localID = localcontact.getLocalId();
			rawID = localcontact.getRawID();
			remoteID = localcontact.getRemoteID();	
			version = localcontact.getVersion();
			
			// Every bean is inserted with status 0; its photo path goes into the photo column and
			// its photo hash into the hash column.
			insertContact(localID, rawID ,remoteID, localcontact.getFirstName(),localcontact.getLastName(),
					localcontact.getPhotoPath(),localcontact.getPhotoHash(),version,0);
		}
		// The transaction is committed after the loop; a failed single insert returns -1 rather
		// than throwing, so it does not stop the batch.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}	
	/***
	 * 更新联系人配置信息
	 * @param mcontext
	 * @param syncTime
	 * @return
	 */
	synchronized public boolean updateContactsConfigs(Context mcontext,long syncTime) {

		try {
			// Goes through the EboxDB singleton, not this instance, to write the configs row.
			EboxDB DB = EboxDB.getInstance(mcontext);
			// Only a time later than the one in memory is stored, and the in-memory value moves
			// only after the database update reports success.
			if (syncTime > MelridexContext.mSystemInfo.getSyncContactsTime()) {
				if(DB.updateConfigs(0L, -1, -1, -1, -1, -1, String.valueOf(syncTime), null, null, -1L))
					MelridexContext.mSystemInfo.setSyncContactsTime(syncTime);
			}
			// Also returns true when the time was not newer and nothing was written; false only
			// when an exception was caught.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * 根据远程id获取联系人
	 * @param remoteId
	 * @return
	 */
	synchronized public HashMap<String, Object> getSnapContactsByRemoteId(long remoteId) {

		// Returns only the first matching row, or null when none exists; local_id is not part of
		// the map.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		final Cursor cursor = db
				.query("contacts",
						new String[] { "raw_id", "remote_id", "first_name",
								"last_name", "photo", "version","status" },
						"remote_id=?", new String[] { String.valueOf(remoteId) },
						null, null, null);

		HashMap<String, Object> hashMap = null;

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int raw_id = cursor.getInt(0);
				int remote_id = cursor.getInt(1);
				String first_name = cursor.getString(2);
				String last_name = cursor.getString(3);
				String photo = cursor.getString(4);
				int version = cursor.getInt(5);
				int status = cursor.getInt(6);
				// Ids, version and status are boxed as Integer and names and photo as String, so
				// callers must cast accordingly.
				hashMap = new HashMap<String, Object>();

				hashMap.put("raw_id", raw_id);
				hashMap.put("remote_id", remote_id);
				hashMap.put("first_name", first_name);
				hashMap.put("last_name", last_name);
				hashMap.put("photo", photo);
				hashMap.put("version", version);
				hashMap.put("status", status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return hashMap;
	}
	
	/**
	 * 通过raw_id获取快照
	 * @param rawId
	 * @return
	 */
	synchronized public HashMap<String, Object> getSnapContactsByRawId(long rawId) {

		// Same lookup keyed by raw_id, and the map also holds local_id.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		final Cursor cursor = db
				.query("contacts",
						new String[] { "raw_id", "remote_id", "first_name",
								"last_name", "photo", "version","status","local_id" },
						"raw_id=?", new String[] { String.valueOf(rawId) },
						null, null, null);

		HashMap<String, Object> hashMap = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// raw_id is widened to long and so boxed as a Long, while the other numeric entries
			// are Integer.
			long raw_id = cursor.getInt(0);
			int remote_id = cursor.getInt(1);
			String first_name = cursor.getString(2);
			String last_name = cursor.getString(3);
			String photo = cursor.getString(4);
			int version = cursor.getInt(5);
			int status = cursor.getInt(6);
			int localid = cursor.getInt(7);
			hashMap = new HashMap<String, Object>();

			hashMap.put("raw_id", raw_id);
			hashMap.put("remote_id", remote_id);
			hashMap.put("first_name", first_name);
			hashMap.put("last_name", last_name);
			hashMap.put("photo", photo);
			hashMap.put("version", version);
			hashMap.put("status", status);
			hashMap.put("local_id", localid);
		}
		cursor.close();
		db.close();
		return hashMap;
	}	
	
	synchronized public void  clearSpapContact() {

		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Empties the whole table.
		db.execSQL("delete from contacts;");
    	db.close();
	}
	
	/**
	 * 获取需要save创建和update更新的联系人的基本信息（save，call）
	 * 状态：0、1、3
	 * @return
	 * 本地id，raw id，远程id，状态
	 */
	synchronized public Vector<HashMap<String, Integer>> getSnapContactsCreateAndMod() {
		
		// Selects rows whose status is 0, 1 or 3; each becomes a map with local_id, raw_id,
		// remote_id and status, and an empty Vector means none matched.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		final Cursor cursor = db.query("contacts", new String[] { "local_id",
				"raw_id", "remote_id","status" }, "status=? or status=? or status=?",
				new String[] { String.valueOf(0),String.valueOf(1),String.valueOf(3) }, null, null, null, null);
		
		 Vector<HashMap<String, Integer>> unDownVector = new Vector<HashMap<String, Integer>>();
        
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					int local_id = cursor.getInt(0);
					int raw_id = cursor.getInt(1);
					int remote_id = cursor.getInt(2);
					int status = cursor.getInt(3);
					HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
					hashMap.put("local_id", local_id);
					hashMap.put("raw_id",raw_id);
					hashMap.put("remote_id", remote_id);
					hashMap.put("status", status);
					unDownVector.add(hashMap);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return unDownVector;
	}
	
	/**
	 * 加载需要删除的远程联系人
	 * @return
	 */
	synchronized public String getSnapContactsDel() {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Only rows at status 2 that have a remote id count; rows with remote_id 0 are skipped.
		final Cursor cursor = db.query("contacts", new String[] { "remote_id"},
				"status=? and remote_id!=0",
				new String[] { String.valueOf(2) }, null, null, null, null);
		
		// Every id is followed by a comma, so remote ids 7 and 9 give "7,9," with a trailing
		// comma.
		StringBuilder idString = new StringBuilder("");
        
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					idString.append(cursor.getInt(0));
					idString.append(",");
				} while (cursor.moveToNext());
			}else{
				// Null, not an empty string, signals that no row matched.
				idString = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}				
		if(idString != null)
            return idString.toString();
		else
            return null;		
	}	
	
	/***
	 * 删除联系人
	 */
	synchronized public void  deleteSnapContacts(int rawId) {

		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		
		// Deletes every row with this raw_id.
		db.delete("contacts", "raw_id=?",
				new String[] { String.valueOf(rawId) });

    	db.close();
	}
	
	
	/**
	 * 加载需要下载的联系人桌面的图片数据
	 * @return
	 */
	synchronized public Vector<HashMap<String,String>> getSnapContactsPhoto() {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Picks rows at status 3 that have a photo value; all fields, ids included, are returned
		// as strings, and the photo column appears under the key "path".
		final Cursor cursor = db.query("contacts", new String[] { "local_id","raw_id","photo","hash"},
				"status=? and photo NOTNULL",
				new String[] { String.valueOf(3) }, null, null, null, null);
		
		Vector<HashMap<String, String>> unDownVector= new Vector<HashMap<String, String>>();
        
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					int local_id = cursor.getInt(0);
					int raw_id = cursor.getInt(1);
					String path = cursor.getString(2);
					String hash = cursor.getString(3);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("local_id", String.valueOf(local_id));
					hashMap.put("raw_id", String.valueOf(raw_id));
					hashMap.put("path", path);
					hashMap.put("hash", hash);
					unDownVector.add(hashMap);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return unDownVector;
	}
		
	/**
	 * 传入联系人的localID获取联系人的图片
	 * localid=？，并且hash不为空
	 * @return
	 */
	synchronized public HashMap<String, String> getSnapContactsPhotoByID(long localID) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Only rows with a non-null hash are considered.
		final Cursor cursor = db.query("contacts", new String[] { "local_id","raw_id","photo","hash"},
				"local_id=? and hash NOTNULL",
				new String[] { String.valueOf(localID) }, null, null, null, null);
		
		HashMap<String, String> hashMap= new HashMap<String, String>();
        try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Each row writes the same four keys, so with several matches the last row read
				// wins; with none the map is empty, not null.
				do {
					long local_id = cursor.getInt(0);
					int raw_id = cursor.getInt(1);
					String path = cursor.getString(2);
					String hash = cursor.getString(3);
					hashMap.put("local_id", String.valueOf(local_id));
					hashMap.put("raw_id", String.valueOf(raw_id));
					hashMap.put("path", path);
					hashMap.put("hash", hash);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return hashMap;
	}
	/**
	 * 将联系人的状态全设为同步中
	 */
	synchronized public void updateContactsSync() {     
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	
		final ContentValues values = new ContentValues();
		// No where clause, so every row in the table is set to 3.
		values.put("status", 3);
		db.update("contacts", values, null,null);
		db.close();	

	}
	/**
	 * 将同步中标记为同步删除
	 */
	synchronized public int updateContactsSyncToDel() {     
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		final ContentValues values = new ContentValues();
		values.put("status", 2);
		// Moves every row still at 3 to 2 and returns how many rows changed.
		int result = db.update("contacts", values, "status=?",
				new String[] { String.valueOf(3) });
		db.close();	
		return result;
	}	
	
	/**
	 * 将同步中标记为同步完成
	 */
	synchronized public void updateContactsOK() {     
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	
		final ContentValues values = new ContentValues();
		values.put("status", 4);
		// Moves rows still at 3 to 4; this and updateContactsSyncToDel act on the same rows, so
		// whichever runs first takes all of them.
		db.update("contacts", values, "status=?",
				new String[] { String.valueOf(3) });
		db.close();	

	}
	
	/***
	 * 更新联系人的属性，save,call
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param photohash
	 * @param hash
	 * @return
	 */
	synchronized public boolean updateContacts(int localID, int rawID,
			int remoteID, String firstName, String lastName, String photohash, String hash,int version, int status) {

		// Chosen by Java overload rules when all three ids are int; calls with long ids, as in
		// comperaContacts, go to the other updateContacts.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	
		final ContentValues values = new ContentValues();
		
		if(rawID!=-1)
		values.put("raw_id", rawID);
		if(remoteID!=-1)
		values.put("remote_id", remoteID);
		// Unlike the long overload, empty names are skipped as well as null ones, so a stored name
		// is never blanked here.
		if(firstName!=null&&!"".equals(firstName))
		values.put("first_name", firstName);
		if(lastName!=null&&!"".equals(lastName))
		values.put("last_name", lastName);
		if(photohash!=null)
		values.put("photo",photohash);
		if(hash!=null)
		values.put("hash",hash);
		if(version!=-1)
		values.put("version", version);		
		if(status!=-1)
		values.put("status", status);		
		
		boolean result = db.update("contacts", values , "local_id=?", new String[] { String.valueOf(localID) }) > 0;

		db.close();
		return result;
	}	
	
	/**
	 * 根据localID和rawID更新联系人（save，call）
	 * @param nlowID 新的本地id
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @return
	 */
	synchronized public boolean updateContactByRawID(int nlowID, int localID, int rawID, int remoteID,
			String firstName, String lastName, String photohash,int version, int status) {       
		
		// The row is found by its current localID together with rawID; nlowID becomes the new
		// local_id only when localID is not -1.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	
		final ContentValues values = new ContentValues();
		
		// raw_id and hash are never written by this method.
		if(localID!=-1)
		values.put("local_id", nlowID);
		if(remoteID!=-1)
		values.put("remote_id", remoteID);
		if(firstName!=null)
		values.put("first_name", firstName);
		if(lastName!=null)
		values.put("last_name", lastName);
		if(photohash!=null)
		values.put("photo",photohash);		
		if(version!=-1)
		values.put("version", version);	
		if(status!=-1)
		values.put("status", status);	

		boolean result = db.update("contacts", values , "local_id =? and raw_id=?", new String[] { String.valueOf(localID),String.valueOf(rawID) }) > 0;

		db.close();	
		return result;
	}	
	

	/***
	 * 插入联系人的基本信息 save,call,sync
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param photohash
	 * @param hash
	 * @param status
	 * @return
	 */
	synchronized public boolean insertContacts(long localID, long rawID,
			long remoteID, String firstName, String lastName, String photohash,
			String hash,int version, int status) {
		boolean result = false;
		// Opens and closes the database itself, unlike insertContact, and leaves null names out
		// instead of storing empty strings.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		ContentValues values = new ContentValues();
		
		if(localID != -1)
		values.put("local_id",localID);		
		if(rawID != -1)
		values.put("raw_id", rawID);
		if(remoteID != -1)
		values.put("remote_id", remoteID);
		if(firstName != null)
		values.put("first_name", firstName);
		if(lastName != null)
		values.put("last_name", lastName);
		if(photohash != null)
		values.put("photo", photohash);
		if(hash != null)
		values.put("hash", hash);
		if(version != -1)
		values.put("version", version);
		
		values.put("status", status);
	
		// True only when SQLiteDatabase.insert returns a row id rather than -1.
		result = db.insert("contacts", null, values) > 0;
		db.close();
		return result;		
	}
	
	synchronized public void delContactsByStatus() {

		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		// Removes every row at status 2, the same rows getSnapContactsDel reports.
		db.delete("contacts", "status=?",
				new String[] { String.valueOf(2) });

		db.close();
	}
	
	/**
	 * 通过本地id获取快照
	 * @param localID
	 * @return
	 */
	synchronized public HashMap<String, Object> getSnapContactsById(long localID) {

		// comperaContacts relies on the Integer boxing here when it compares remote_id with 0 and
		// version with an int.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		final Cursor cursor = db
				.query("contacts",
						new String[] { "raw_id", "remote_id", "first_name",
								"last_name", "photo", "version","status" },
						"local_id=?", new String[] { String.valueOf(localID) },
						null, null, null);

		HashMap<String, Object> hashMap = null;

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int raw_id = cursor.getInt(0);
				int remote_id = cursor.getInt(1);
				String first_name = cursor.getString(2);
				String last_name = cursor.getString(3);
				String photo = cursor.getString(4);
				int version = cursor.getInt(5);
				int status = cursor.getInt(6);
				hashMap = new HashMap<String, Object>();

				hashMap.put("raw_id", raw_id);
				hashMap.put("remote_id", remote_id);
				hashMap.put("first_name", first_name);
				hashMap.put("last_name", last_name);
				hashMap.put("photo", photo);
				hashMap.put("version", version);
				hashMap.put("status", status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}

		return hashMap;
	}	
	
	/**
	 * 根据raw_id获取联系人
	 * @param rawId
	 * @return 本地id，找到时为rawId否则为0，状态
	 */
	synchronized public int[] getSnapContactsByRemote(int rawId) {

		// Result order is {local_id, id, status}; when a row exists the middle value is the rawId
		// argument itself, not a column read from the row.
		int localid = 0;
		int status = 4;
		int remoteid = rawId;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		final Cursor cursor = db
				.query("contacts",
						new String[] { "local_id","status" },
						"raw_id=?", new String[] { String.valueOf(rawId) },
						null, null, null);
		
		 

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				 localid = cursor.getInt(0);
				int sta = cursor.getInt(1);
				// Stored status 0 or 4 is reported as 1; any other stored status is passed
				// through. Example: a row with raw_id 15, local_id 3, status 4 gives {3, 15, 1}.
				if (sta != 0 && sta != 4)
				status = sta;

				else
					status = 1;
				
			} else {
				// No row yields {0, 0, 0}.
				remoteid = 0;
				status = 0;
				localid = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		int[] result = {localid,remoteid,status};
		return result;
	}
	/**
	 * 根据远程id或者（名字相同且remote的id为0）获取联系人
	 * @param remoteId
	 * @param firstName
	 * @param lastName
	 * @return
	 */
	synchronized public int [] getSnapContactsByRemote(int remoteId,String firstName,String lastName) {

		int localid = 0;
		int status = 4;
		int remoteid = 0;
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		// Matches by remote id, or by equal first and last name on a row that has no remote id
		// yet; only the first matching row is used.
		final Cursor cursor = db
				.query("contacts",
						new String[] { "local_id", "raw_id","status" },
						"remote_id=? or (first_name=? and last_name=? and remote_id=0)",
						new String[] { String.valueOf(remoteId),firstName,lastName},
						null, null, null);
		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				 localid = cursor.getInt(0);
				 // The middle result slot is filled from the raw_id column.
				 remoteid = cursor.getInt(1);
				int sta = cursor.getInt(2);
				// Status 2 is kept and every other stored status becomes 1; no match gives {0, 0,
				// 0}.
				if (sta != 2)
					status = 1;			
				else
					status = sta;
			} else {
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		int[] result = {localid,remoteid,status};
		return result;
	}	
	
	
	/**
	 * 根据远程id或者（名字相同且remote的id为0）获取联系人
	 * @param localContacts
	 * @return
	 */
	synchronized public List<Integer[]> getSnapContactsByRemote(Map<Integer,MelridexAPI.Contact> localContacts) {
		
		// For each snapshot row whose remote id is among the map keys, or that has no remote id,
		// returns {local_id, raw_id, status, remote_id}; map keys that no row claimed follow as
		// {0, 0, 0, id}.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		List<Integer []> result = new ArrayList<Integer []>();
		ArrayList<Integer> arraylist = new ArrayList<Integer>(localContacts.keySet());
		// 去掉首尾的方括号，得到逗号分隔的id列表
		String strset = Arrays.deepToString(arraylist.toArray());
		// Arrays.deepToString of keys 5 and 8 gives "[5, 8]", which becomes "5, 8" for the IN
		// list.
		strset = strset.substring(1,strset.length()-1);
		Cursor cursor = null;
		try {
		cursor = db
				.query("contacts",
						new String[] { "local_id", "status","raw_id","first_name","last_name","remote_id" },
						"remote_id in ("+ strset +") or remote_id=0 ",
						new String[] { },
						null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer	localid = cursor.getInt(0);
				Integer status = cursor.getInt(1);
				Integer rawid = cursor.getInt(2);
				String firstName = cursor.getString(3);
				String lastName = cursor.getString(4);
				Integer remoteid = cursor.getInt(5);
				// Status 0 or 4 is reported as 1, matching the rule in the single-row raw_id
				// lookup.
				if (status == 0 || status == 4)
				status = 1;
				
				if(remoteid == 0){
					// A row without a remote id takes the id of an incoming contact with the same
					// first and last name; when several match, the last one iterated wins, and the
					// long id is narrowed with intValue.
					for (MelridexAPI.Contact contact : localContacts.values()) {
						if ( TextUtils.equals(firstName, contact.firstName) && TextUtils.equals(lastName, contact.lastName) ){
							remoteid = Long.valueOf(contact.id).intValue();
						}
					}
				}
				
				// remoteid is an Integer, so remove(Object) runs and deletes that value from the
				// key list, not an index; an id not in the list leaves it unchanged.
				arraylist.remove(remoteid);
				result.add(new Integer[]{localid,rawid,status,remoteid});
				cursor.moveToNext();
			}
			// Keys still left had no snapshot row and are returned with zero local id, raw id and
			// status.
			if(arraylist.size() > 0){
				for ( Integer add : arraylist ){
					result.add(new Integer[]{0,0,0,add});
				}					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
			cursor.close();
			db.close();
		}

		return result;
	}	

	/***
	 * 更新联系人的基本信息 
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param photohash
	 * @param hash
	 * @param status
	 * @return
	 */
	public boolean comperaContacts(long localID, long rawID,
			long remoteID, String firstName, String lastName, String photohash,
			String hash, int version, int status) {
		// Not synchronized itself; the lookup and the following insert or update each take the
		// lock separately.
		HashMap<String, Object> item = getSnapContactsById(localID);
		if(item == null)
		{
			// No snapshot row: insert with status 0 and report a change.
			insertContacts(localID, rawID, remoteID, firstName, lastName, photohash, hash, version, 0);
			return true;
		}
		else if(item.get("remote_id").equals(0)){
			
				// Row exists but has no remote id: rewrite it with status 0 and report a change.
				updateContacts(localID, rawID, remoteID, firstName, lastName, photohash, hash, version, 0);
				return true;
			}
		else{
		
		// Same remote link: a different version gives status 1 and true, an equal one status 4 and
		// false, e.g. stored version 3 with incoming 4 gives status 1.
		if(!item.get("version").equals(version))
		{	
			updateContacts(localID, rawID, remoteID, firstName, lastName, photohash, hash, version, 1);
			return true;
		}
		else
		{
			updateContacts(localID, rawID, remoteID, firstName, lastName, photohash, hash, version, 4);
			return false;
		}
		}
	}
	
	/**
	 * 判断是否存在联系人且存在返回true ,localID
	 * @param localID
	 * @return
	 */
	synchronized public boolean existContact(long localID) {
		Cursor cursor = null;
		boolean result = false;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		
		try{
		// Selects all columns only to count rows; any row with this local_id gives true.
		cursor = db.query("contacts", null,
				"local_id=?", new String[] { String.valueOf(localID) },
				null, null, null);
		
		if (cursor != null && cursor.getCount() > 0)
			result = true;
		else
			result = false;
				
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(cursor != null)
		cursor.close();
		db.close();
		return result;
	}	
	
	/***
	 * 插入联系人的基本信息 
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param photohash
	 * @param hash
	 * @param status
	 * @return
	 */
	public boolean comperaInsertContacts(long localID, long rawID,
			long remoteID, String firstName, String lastName, String photohash,
			String hash, int version, int status) {
		boolean result = false;
		// Inserts with status 0 only when no row has this local_id, and returns false when one
		// already exists.
		if(!existContact(localID))
		{
			result = insertContacts(localID, rawID, remoteID, firstName, lastName, photohash, hash, version, 0);
		}
		return result;
	}	

	/**
	 * 批量插入联系人
	 * @param list 联系人
	 * @return 成功插入的条数
	 */
	synchronized public int comperaInsertContacts(List<ContentValues> list) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.beginTransaction();
		int result = 0;
		// Counts inserts that returned a row id; one that fails returns -1 and is skipped while
		// the rest are still committed.
		for (ContentValues values : list) {
			if(db.insert("contacts", null, values) > 0)
				result++;	
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}
	
	
	
	/**
	 * 批量插入list中的联系人，并按local_id和raw_id更新upcontact中的联系人
	 * @param list 需要插入的联系人
	 * @param upcontact 需要更新的联系人
	 * @return 成功插入和更新的条数
	 */
	synchronized public int batchsaveSpan(List<ContentValues> list,List<ContentValues> upcontact) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.beginTransaction();
		int result = 0;
		// Inserts run first and updates second, all in one transaction.
		for (ContentValues values : list) {
			if(db.insert("contacts", null, values) > 0)
				result++;	
		}
		for (ContentValues values : upcontact) {
			// Each update finds its row by the local_id and raw_id carried in its own
			// ContentValues, so both keys must be present; those columns are rewritten with the
			// same values.
			if(db.update("contacts", values , "local_id =? and raw_id=?", new String[] { values.getAsString("local_id"),values.getAsString("raw_id") }) > 0)
				result++;	
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		// Counts each insert and each update that touched at least one row, e.g. 3 inserts and 2
		// matching updates return 5.
		return result;
	}
	
}
