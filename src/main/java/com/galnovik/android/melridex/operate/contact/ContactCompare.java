/*
 * Compares one page of the device's contacts with the local snapshot table to find contacts added,
 * modified or deleted since the last snapshot. compare pages through contacts by id, loads raw
 * contact versions with getRawsContact and snapshot rows from ContactDB. It then sorts each
 * contact through compareVersion or createContactSnapContact and reports progress to the operate
 * set by setPro. Callers read the results afterwards through contactsUpload, contactsDelete and
 * the counters. setPro must be called before compare, because progress is reported without a null
 * check.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.operate.contact.bean.ContactSnapBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactCompare {
	Context cxt;

	/**
	 * Page size and start row for both the contact and raw contact queries; 10000 and 0 unless the
	 * constructor gets non-null values.
	 */
	public Integer contactLimit = 10000;
	public Integer contactOffset = 0;

	/**
	 * compare reassigns totalCount and snapCount, but it only increments the add, modify and
	 * delete counters, so those keep growing across calls unless the setters reset them.
	 */
	public Integer addCount = 0;
	public Integer modifyCount = 0;
	public Integer deleteCount = 0;
	public Integer totalCount = 0;
	public Integer snapCount = 0;

	AbstractItemOperate pro;
	/**
	 * Contacts to upload, keyed by contact id in cursor order; status 0 marks a new contact and 1
	 * a modified one.
	 */
	LinkedHashMap<Integer, ContactSnapBean> listContacts = new LinkedHashMap<Integer, ContactSnapBean>();
	/**
	 * Remote ids of snapshotted contacts that did not appear in this page.
	 */
	List<Integer> localDeleteContacts = new ArrayList<Integer>();

	public ContactCompare(Context cxt, Integer contactLimit,
			Integer contactOffset) {
		this.cxt = cxt;
		if (contactLimit != null)
			this.contactLimit = contactLimit;
		if (contactOffset != null)
			this.contactOffset = contactOffset;
	}
	
	public void setPro(AbstractItemOperate pro) {
		this.pro = pro;
	}

	public void compare() {

		listContacts.clear();
		localDeleteContacts.clear();
		Cursor cursor = cxt.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				ContactsContract.Contacts._ID + " COLLATE LOCALIZED ASC LIMIT "
						+ contactLimit + " OFFSET " + contactOffset);

		try {
			totalCount = cursor.getCount();

			// This path returns before the final onProgress(1, 1), which is skipped; the finally
			// block still closes the cursor.
			if (totalCount == 0) {
				// 本地已经没有通讯录了，快照也应该相应删除
				ContactDB.clearSpapContact(cxt);
				MelridexContext.mSystemInfo.setSyncContactsTime((long) 0);
				return;
			}
			Integer j = Integer.valueOf(0);
			if (cursor.moveToFirst()) {
				// The snapshot map holds up to 30000 rows keyed by contact id; each value keeps
				// the remote id at index 2 and the stored version at index 3.
				LinkedHashMap<Integer, Integer[]> rawContacts = getRawsContact();
				HashMap<Integer, List<Integer>> snapContacts = ContactDB
						.getSnapContactsRange(cxt, 0, 30000);

				snapCount = snapContacts.size();

				do {
					int id = cursor.getInt(cursor
							.getColumnIndex(ContactsContract.Contacts._ID)); // contact_id

					// A contact with no raw entry or with version 0 yields null and is neither
					// listed nor counted.
					if (snapContacts.containsKey(id)) {
						ContactSnapBean csnap = compareVersion(id,
								snapContacts.get(id), rawContacts);

						if (csnap != null) {
							listContacts.put(id, csnap);
							modifyCount++;
						}
						snapContacts.remove(id); // 从快照中删掉数据，最终剩下的是已删除的数据

					} else {
						ContactSnapBean csnap = createContactSnapContact(id,
								rawContacts);
						if (csnap != null) {
							listContacts.put(id, csnap);
							addCount++;
						}
					}

					j++;
					// Progress is reported per row, so the 3rd of 120 contacts reports (3, 120).
					pro.onProgress(j, totalCount);

					try {
						// Pauses 1 ms per contact, so a full page of 10000 adds at least 10
						// seconds.
						Thread.sleep(1);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} while (cursor.moveToNext());

				// Each snapshot id still left was not found in this page, so it adds its remote id
				// and one deletion.
				Iterator<Map.Entry<Integer, List<Integer>>> iterator = snapContacts
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<Integer, List<Integer>> entry = iterator.next();

					List<Integer> params = entry.getValue();
					localDeleteContacts.add(params.get(2)); // 加入已经删除的联系人,这时的值是remote的ID.

					deleteCount++;
				}
				rawContacts.clear();

			}

		} catch (Exception e) {
			// Any failure during the pass is only printed; partial results stay in place and the
			// final progress call below still runs.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		pro.onProgress(1, 1);
	}

	public LinkedHashMap<Integer, ContactSnapBean> contactsUpload() {
		return listContacts;
	}

	public List<Integer> contactsDelete() {
		return localDeleteContacts;
	}

	public ContactSnapBean compareVersion(Integer ckey,
			List<Integer> snapcontact, LinkedHashMap<Integer, Integer[]> rawContact) {

		ContactSnapBean contact = null;
		Integer[] rawparams = rawContact.get(ckey);
		if (rawparams == null)
			return contact;
		// rawparams holds contact id, raw id and version, in that order.
		int version = rawparams[2];

		// Example: raw version 7 against snapshot version 5 gives a status 1 bean carrying the
		// snapshot's remote id; 5 against 5, or a raw version of 0, returns null.
		if (version != 0 && (version != snapcontact.get(3))) {
			// 本地对象和快照中不相同，表明修改过

			int rawid = rawparams[1];

			contact = new ContactSnapBean();

			contact.setLocalId(ckey);
			contact.setRawId(rawid);
			contact.setVersion(version);
			contact.setStatus(1);
			contact.setRemoteId(snapcontact.get(2));
		}

		return contact;
	}

	public ContactSnapBean createContactSnapContact(Integer ckey,
			LinkedHashMap<Integer, Integer[]> rawContact) {
		ContactSnapBean contact = null;

		Integer[] rawparams = rawContact.get(ckey);
		if (rawparams == null)
			return contact;
		int version = rawparams[2];

		// Version 0 is skipped; any other version becomes a status 0 bean with no remote id.
		if (version != 0) {
			// 快照中不存在，作为新增的联系人

			int rawid = rawparams[1];

			contact = new ContactSnapBean();

			contact.setLocalId(ckey);
			contact.setRawId(rawid);
			contact.setVersion(version);
			contact.setStatus(0);
		}

		return contact;
	}

	public Integer getAddCount() {
		return this.addCount;
	}

	public void setAddCount(Integer addCount) {
		this.addCount = addCount;
	}

	public Integer getModifyCount() {
		return this.modifyCount;
	}

	public void setModifyCount(Integer modifyCount) {
		this.modifyCount = modifyCount;
	}

	public Integer getDeleteCount() {
		return this.deleteCount;
	}

	public void setDeleteCount(Integer deleteCount) {
		this.deleteCount = deleteCount;
	}

	public Integer getTotalCount() {
		return this.totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getSnapCount() {
		return this.snapCount;
	}

	public void setSnapCount(Integer snapCount) {
		this.snapCount = snapCount;
	}

	@SuppressWarnings("unused")
	public void getVersion() {
		// Reads each raw contact's version but keeps none of them; the method returns nothing.
		String[] strDat = new String[] { ContactsContract.RawContacts.VERSION };

		Cursor cursor = cxt.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, strDat, null, null,
				null);

		while (cursor.moveToNext()) {
			String st = cursor.getString(cursor
					.getColumnIndex(ContactsContract.RawContacts.VERSION));
		}

		cursor.close();
	}

	public LinkedHashMap<Integer, Integer[]> getRawsContact() {
		LinkedHashMap<Integer, Integer[]> rawContacts = new LinkedHashMap<Integer, Integer[]>();

		// Only raw contacts tied to an aggregated contact (CONTACT_ID > 0) are read, paged by raw
		// id with the same limit and offset as the contacts query.
		Cursor cursor = cxt
				.getContentResolver()
				.query(ContactsContract.RawContacts.CONTENT_URI,
						null,
						ContactsContract.RawContacts.CONTACT_ID + " >  ?",
						new String[] { "0" },
						ContactsContract.RawContacts._ID
								+ " COLLATE LOCALIZED ASC LIMIT " + contactLimit
								+ " OFFSET " + contactOffset);

		while (cursor.moveToNext()) {
			int version = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.RawContacts.VERSION));
			int rawId = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.RawContacts._ID));
			int contactId = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
			Integer[] params = new Integer[3];
			
			params[0] = contactId;// contact_id
			params[1] = rawId; // raw_id
			params[2] = version; // version
			// Entries are keyed by contact id, so when a contact has several raw contacts the last
			// one in raw id order wins: raw 4 and raw 9 for contact 2 leave raw 9's entry.
			rawContacts.put(contactId, params);
		}
		cursor.close();

		return rawContacts;
	}

}
