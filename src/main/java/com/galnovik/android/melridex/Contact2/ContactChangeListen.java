/*
 * Detects contact changes since the last stored snapshot: the constructor reads the current raw
 * contacts and maps each contact id to a version. It compares that map with the JSON snapshot kept
 * in shared preferences to fill the added, changed and deleted lists. saveIdAndVersion takes a
 * fresh snapshot and stores it, so the next construction compares against it. When no snapshot
 * exists yet, the constructor only saves one and leaves all three lists empty. Both methods query
 * the same rows and append what they see to a log file.
 */
package com.galnovik.android.melridex.Contact2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import com.galnovik.android.melridex.Contact2.progress.sync.ContactProgressManager;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.FileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactChangeListen {
	public List<String> changedContacts = new ArrayList<String>();
	public List<String> deletedContacts = new LinkedList<String>();
	public List<String> addedContacts = new ArrayList<String>();
	
	/**
	 * Columns read from each raw-contact row; the loops below look them up by the names "_id",
	 * "version" and "contact_id".
	 */
	private final static String[] PHONES_PROJECTION = new String[] {
		RawContacts._ID, RawContacts.VERSION, RawContacts.CONTACT_ID };
	
	private final static String SDCARD_UPLOAD_LOG = "/sdcard/uploadids.log";
	
	public ContactChangeListen(){
		changedContacts.clear();
		deletedContacts.clear();
		addedContacts.clear();
		
		SharedPreferences settings = MelridexContext.cxt.getSharedPreferences(
                "contact", Context.MODE_PRIVATE);
		
		// "-1" marks that no snapshot has been saved yet.
		String idAndVersionStr = settings.getString("idAndVersion", "-1");
		String content = "";
		if(idAndVersionStr.equals("-1")){
			saveIdAndVersion(null, null);
		}else{
			ContentResolver contentResolver = MelridexContext.cxt.getContentResolver();
			
			Uri phoneUri = RawContacts.CONTENT_URI;
			Cursor phoneCursor = contentResolver.query(phoneUri,
					PHONES_PROJECTION, "deleted==0 and 1==dirty", null, null);
			try {
				JSONObject idAndVersion = new JSONObject(idAndVersionStr);
				
				JSONObject currentIdAndVersion = new JSONObject();
				
				// Several raw contacts can share one contact id, and the highest version among
				// them is kept, so rows with versions 3, then 5, then 4 for the same id leave 5.
				while(phoneCursor.moveToNext()){
					String id = phoneCursor.getString(phoneCursor.getColumnIndex("contact_id"));
					int version = phoneCursor.getInt(phoneCursor.getColumnIndex("version"));
					if(currentIdAndVersion.has(id)){
						if(currentIdAndVersion.getInt(id) > version)
							continue;
					}
					currentIdAndVersion.put(id, version);
				}
				
				Iterator<String> ids = currentIdAndVersion.keys();
				
				while(ids.hasNext()){
					String key = ids.next();
					int newVersion = currentIdAndVersion.getInt(key);
					content = content + key + ":" + newVersion + ",";
					// A stored id with a different version counts as changed, and one not stored
					// counts as added. Matched ids are removed from the stored copy, so only ids
					// absent from the current query remain for the deleted list.
					if(idAndVersion.has(key)){
						int oldVersion = idAndVersion.getInt(key);
						if(oldVersion != newVersion){
							changedContacts.add(key);
						}
						idAndVersion.remove(key);
					}else{					
						addedContacts.add(key);
					}
				}
				
				ids = idAndVersion.keys();
				while(ids.hasNext()){
					deletedContacts.add(ids.next());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
				
			} finally{
				if(phoneCursor != null){
					phoneCursor.close();
				}
			}
		
			// Logs the time in milliseconds and every "id:version," pair found by the query.
			FileUtils.writeToFileEnd(SDCARD_UPLOAD_LOG, "\n"
					+ Calendar.getInstance().getTimeInMillis() + "\n"
					+ content);
		}
	}
	
	/**
	 * A null manager turns off progress reporting; the addedContacts parameter shadows the field
	 * of the same name.
	 */
	public void saveIdAndVersion(ContactSync2 manager, List<String> addedContacts){
		ContentResolver contentResolver = MelridexContext.cxt.getContentResolver();
		
		Uri phoneUri = RawContacts.CONTENT_URI;
		Cursor phoneCursor = contentResolver.query(phoneUri,
				PHONES_PROJECTION, "deleted==0 and 1==dirty", null, null);
		
		if(phoneCursor != null){			
			try{
				int count = phoneCursor.getCount();
				// progress is reported once every sleepTime rows
				long sleepTime;
				// Larger lists get fewer updates; for example, 600 rows give sleepTime 10 and so
				// 60 progress updates.
				if(count > 1000){
					sleepTime = 20;
				}else if(count> 500){
					sleepTime = 10;
				}else if(count> 100){
					sleepTime = 5;
				}else{
					sleepTime = 1;
				}
				JSONObject idAndVersion = new JSONObject();
				int i = 0;
				while(phoneCursor.moveToNext()){
					if(manager != null && i % sleepTime == 0){
						// Progress moves linearly from getInsertDbEnd to getReadVersionEnd as i
						// goes from 0 toward count. With 40 and 60, and i at 300 of 600, it sends
						// 40 + 20*300/600 = 50. With count 0 the loop body never runs, so nothing
						// is divided by zero.
						manager.sendProgress(ContactProgressManager.getInstance().obtainProgress().getInsertDbEnd() + 
								(ContactProgressManager.getInstance().obtainProgress().getReadVersionEnd() - 
										ContactProgressManager.getInstance().obtainProgress().getInsertDbEnd()) *
										(i ) /
										count);						
					}
					i++;
					
					String rawid = phoneCursor.getString(phoneCursor.getColumnIndex("_id"));
					String id = phoneCursor.getString(phoneCursor.getColumnIndex("contact_id"));
					int version = phoneCursor.getInt(phoneCursor.getColumnIndex("version"));
					if(addedContacts != null && addedContacts.contains(rawid)){
						// Later rows overwrite earlier ones for the same contact id, unlike the
						// constructor, which keeps the highest version.
						idAndVersion.put(id, version);
					}else{
						idAndVersion.put(id, version);
					}
				}
				
				SharedPreferences settings = MelridexContext.cxt.getSharedPreferences(
		                "contact", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putString("idAndVersion", idAndVersion.toString());
				// commit writes synchronously, so the snapshot is stored before the log line is
				// written.
				editor.commit();
				
				FileUtils.writeToFileEnd(SDCARD_UPLOAD_LOG, "\n"
						+ "bac version is:" + "\n" + idAndVersion.toString());
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
				
			} finally{
				if(phoneCursor != null){
					phoneCursor.close();
				}
			}
		}else{
			if(phoneCursor != null){
				phoneCursor.close();
			}
		}
	}
}
