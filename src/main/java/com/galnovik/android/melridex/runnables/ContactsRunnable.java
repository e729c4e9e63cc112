/*
 * Synchronises the device address book with the server, or only fetches the server's contact
 * count, depending on the bundle's action. For action 1, run calls syncContacts, which diffs local
 * contacts against a snapshot with ContactCompare and pulls remote contacts when needed. It then
 * pairs local uploads with remote entries through compareData and compare, and applies the
 * remaining remote contacts locally. Finally it deletes, uploads and stores the newest sync time.
 * Local counters and lastTime are shared by these steps and reset at the start of run; progress
 * goes to the AbstractItemOperate passed in.
 */
package com.galnovik.android.melridex.runnables;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.operate.contact.ContactCompare;
import com.galnovik.android.melridex.operate.contact.ContactRemoteSync;
import com.galnovik.android.melridex.operate.contact.ContactTrans;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.galnovik.android.melridex.operate.contact.bean.ContactSnapBean;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.StringUtils;
import com.melridex.client.MelridexAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsRunnable extends AbstractOperation {
	/**
	 * Newest server timestamp seen in this run; if it is still 0 at the end of syncContacts, the
	 * stored sync time is left unchanged.
	 */
	private long lastTime = 0L;

	public static final String DEFAULT_SORT_ORDER = "id DESC";

	private int action;
	/**
	 * Read from the bundle, each defaulting to 0. A remoteCount of 0 or a remoteMod above 0 leads
	 * syncContacts to pull remote contacts.
	 */
	private int localCount, remoteCount, remoteMod, remotePhoto;
	private Context cxt = MelridexContext.cxt;
	AbstractItemOperate pro;
	List<MelridexAPI.Contact> remoteContacts;

	public ContactsRunnable(Bundle bundle, OperationListener listener,
			AbstractItemOperate pro) {
		super(22, bundle, listener);
		setData(bundle, pro);
	}

	public void setData(Bundle bundle, AbstractItemOperate pro) {
		action = bundle.getInt("action", 0);
		localCount = bundle.getInt("localCount", 0);
		remoteCount = bundle.getInt("remoteCount", 0);
		remoteMod = bundle.getInt("remoteMod", 0);
		remotePhoto = bundle.getInt("remotePhoto", 0);
		this.pro = pro;
	}

	private final Integer UPLOAD_LIMIT = 100;

	@Override
	public void handleOperation() {

	}

	/**
	 * Local counters are lowered in compareData and raised after the remote sync; server counters
	 * are assigned from the ContactCompare result.
	 */
	Integer localAddCount = 0, localDeleteCount = 0, localModifyCount = 0,
			serverAddCount = 0, serverDeleteCount = 0, serverModifyCount = 0,
			totalCount = 0;

	public void run() {
		localAddCount = localDeleteCount = localModifyCount = totalCount = 0;
		lastTime = 0L;
		MLog.d(this.getClass().getSimpleName(), "## start contactsStart"
				+ new Date().toString());
		extras.putInt("action", action);
		if (action == 0) {
			getContactsCount();
		} else if (action == 1) {
			try {
				syncContacts();
				// Result layout: local add, modify and delete counts; the size of remoteContacts,
				// which syncContacts clears before returning; then server add, modify and delete
				// counts. An InterruptedException sends no message.
				int[] result = new int[7];
				result[0] = localAddCount;
				result[1] = localModifyCount;
				result[2] = localDeleteCount;
				result[3] = 0;
				if (remoteContacts != null)
					result[3] = remoteContacts.size();
				result[4] = serverAddCount;
				result[5] = serverModifyCount;
				result[6] = serverDeleteCount;
				sendSuccessMsg("", result);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		MLog.d(this.getClass().getSimpleName(), "end contactsStart"
				+ new Date().toString());
	}

	private void getContactsCount() {

		try {
			// Passes the stored contacts sync time to contactsCount.
			sendSuccessMsg(null, MelridexContext.mApi.contactsCount(MelridexContext.mSystemInfo.getSyncContactsTime()));
		} catch (Exception e) {
			e.printStackTrace();
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			MLog.e(getClass().getSimpleName(), "## restoreStart is wronging info: "+ e.getMessage());
		}
	}

	@SuppressWarnings("all")
	private void syncContacts() throws InterruptedException {
		// These event names go to pro.onMessage at each phase, interleaved with localized status
		// strings; progress is only ever reported as 0 of 1 and 1 of 1.
		String EVENT_HANDLE[] = { "LOCAL", "PULLCLOUD", "SYNCCLOUD", "DOROUND",
				"STOPROUND" };
		pro.onMessage(EVENT_HANDLE[0]);
		String synMsg = cxt.getString(R.string.ls_lw_contacts_status_local_tip);
		pro.onMessage(synMsg);
		pro.onProgress(0, 1);
		// With no remote contacts reported, the local snapshot is cleared and the sync time is
		// zeroed, which makes the pull condition below true.
		if (remoteCount == 0) {
			ContactDB.clearSpapContact(cxt);
			MelridexContext.mSystemInfo.setSyncContactsTime(0);
		}
		ContactCompare compare = new ContactCompare(cxt, Integer.MAX_VALUE, 0);
		compare.setPro(pro);
		compare.compare();
		LinkedHashMap<Integer, ContactSnapBean> uploadMap = compare
				.contactsUpload();
		List<Integer> deleteMap = compare.contactsDelete();

		serverAddCount = compare.addCount;
		serverModifyCount = compare.modifyCount;
		serverDeleteCount = compare.deleteCount;

		pro.onMessage(EVENT_HANDLE[1]);
		if (compare.getSnapCount() == 0) {
			MelridexContext.mSystemInfo.setSyncContactsTime(0);
		}
		pro.onMessage(EVENT_HANDLE[3]);
		synMsg = cxt.getString(R.string.ls_lw_contact_down_server);
		pro.onMessage(synMsg);

		// Remote contacts are fetched only when the bundle reports remote changes, there are no
		// local contacts, or no sync time is stored; otherwise remoteContacts is not refetched.
		if (remoteMod > 0
				|| compare.getTotalCount() == 0
				|| MelridexContext.mSystemInfo.getSyncContactsTime() == 0) {
			remoteContacts = new ContactRemoteSync(cxt).getRemoteContact();
		}
		ContactTrans trans = new ContactTrans(cxt);

		List<MelridexAPI.Contact> contactsList = new ArrayList<MelridexAPI.Contact>();
		List<ContactSnapBean> snapBeans = new ArrayList<ContactSnapBean>();
		/**
		 * 与服务器比对
		 */

		compareData(trans, uploadMap, contactsList, snapBeans);
		pro.onMessage(EVENT_HANDLE[4]);
		synMsg = cxt.getString(R.string.ls_lw_contact_compare_server);
		pro.onMessage(synMsg);
		totalCount = compare.getTotalCount();

		/**
		 * 同步云端数据到本地通讯录
		 */
		if (remoteContacts != null && remoteContacts.size() > 0) {
			ContactRemoteSync remoteSync = new ContactRemoteSync(cxt);
			remoteSync.setPro(pro);
			remoteSync.syncRemoteContact(remoteContacts);
			localAddCount += remoteSync.getAddCount();
			localModifyCount += remoteSync.getModifyCount();
			localDeleteCount += remoteSync.getDeleteCount();
			// A successful remote sync can only raise lastTime. A failed one resets it to 0, which
			// leaves the stored time unchanged unless the upload step later reports a newer one.
			if (remoteSync.isSyncRemoteTrue()
					&& remoteSync.getLastTime() > lastTime) {
				lastTime = remoteSync.getLastTime();
			}
			if (!remoteSync.isSyncRemoteTrue()) {
				lastTime = 0;
			}
		}

		pro.onMessage(EVENT_HANDLE[2]);
		pro.onMessage(EVENT_HANDLE[3]);
		synMsg = cxt.getString(R.string.ls_lw_contacts_sync_server);
		pro.onMessage(synMsg);
		/**
		 * 处理已删除的通讯录
		 */
		deleteContactOperate(trans, deleteMap);

		/**
		 * 上传本地数据
		 */
		trans.uploadContact(contactsList, snapBeans);
		trans.uploadPhoto();
		if (trans.getLastTime() > lastTime) {
			lastTime = trans.getLastTime();
		}
		// Both the database and the system info get the new time only when some step produced one.
		if (lastTime != 0L) {
			ContactDB.updateContactsSyncTime(cxt, lastTime);
			MelridexContext.mSystemInfo.setSyncContactsTime(lastTime);
		}
		if (remoteContacts != null) {
			remoteContacts.clear();
		}
		pro.onMessage(EVENT_HANDLE[4]);
		pro.onProgress(1, 1);
	}

	public void compareData(ContactTrans trans,
			LinkedHashMap<Integer, ContactSnapBean> uploadMap,
			List<MelridexAPI.Contact> contactsList, List<ContactSnapBean> snapBeans) {
		// Runs only when there are uploads or pulled remote contacts; with uploads but no remote
		// list, every upload goes straight into contactsList and snapBeans.
		if (uploadMap.size() > 0
				|| (remoteContacts != null && remoteContacts.size() > 0)) {
			Iterator<Map.Entry<Integer, ContactSnapBean>> iterator = uploadMap
					.entrySet().iterator();
			Integer size = 0;
			List<ContactBean> contactBeans = new ArrayList<ContactBean>();
			while (iterator.hasNext()) {
				size += 1;
				Map.Entry<Integer, ContactSnapBean>  entry = iterator
						.next();
				Integer key = entry.getKey();
				ContactSnapBean snapBean = entry.getValue();
				// Loads the full local contact and stamps it with the snapshot's remote id, so
				// compare can match by id before falling back to names.
				MelridexAPI.Contact contact = ContactDB.getContacts(cxt, key,
						snapBean.getRawId(), null);
				contact.id = snapBean.getRemoteId();
				MelridexAPI.Contact cloud = null;

				if (remoteContacts != null && remoteContacts.size() > 0) {
					cloud = compare(contact);
				}

				if (cloud != null) {
					ContactBean contactBean = new ContactBean();
					contactBean.setLocalId(snapBean.getLocalId());
					contactBean.setRawID(snapBean.getRawId());
					contactBean.setRemoteID(cloud.id);
					contactBean.setFirstName(contact.firstName);
					contactBean.setLastName(contact.lastName);
					contactBean.setVersion(snapBean.getVersion());
					if (cloud.photo != null) {
						contactBean.setPhotoPath(cloud.photo.getPhoto());
						contactBean.setPhotoHash(cloud.photo.getHash());
					}
					// A matched cloud entry advances lastTime even when it is marked deleted.
					if (cloud.updatedAt > lastTime) {
						lastTime = cloud.updatedAt;
					}

					/**
					 * 服务器端有此通讯录，记录对应关系并从云端列表中移除
					 */
					if (!cloud.isDeleted) {
						contactBeans.add(contactBean);
						remoteContacts.remove(cloud);
						if (snapBean.getStatus() == 0)
							localAddCount -= 1;
						else if (snapBean.getStatus() == 1)
							localModifyCount -= 1;
					}
				} else {
					// Unmatched contacts are queued for upload; contactsList and snapBeans stay
					// index-aligned for uploadContact.
					contactsList.add(contact);
					snapBeans.add(snapBean);
				}
			}
			ContactDB.comperaInsertContacts(cxt, contactBeans);
		}
	}

	/**
	 * Linear scan that returns the first remote contact whose id equals the local contact's
	 * positive id, or whose first;last name string equals the local one (e.g. Ann;Lee). Returns
	 * null when nothing matches. compareData calls it only with a non-empty remoteContacts.
	 */
	public MelridexAPI.Contact compare(MelridexAPI.Contact contact){

		MelridexAPI.Contact cloud = null;
		Iterator<MelridexAPI.Contact> cloudIterator = remoteContacts.iterator();

		while (cloudIterator.hasNext()) {
			MelridexAPI.Contact contact2 = cloudIterator.next();
			StringBuffer localName = new StringBuffer(), remoteName = new StringBuffer();
			StringUtils.append(localName, contact.firstName);
			StringUtils.append(localName, ";");
			StringUtils.append(localName, contact.lastName);
			StringUtils.append(remoteName, contact2.firstName);
			StringUtils.append(remoteName, ";");
			StringUtils.append(remoteName, contact2.lastName);
			/**
			 * 是否为同一通讯录
			 */
			if ((contact.id > 0L && contact.id == contact2.id)
					|| StringUtils.stringEquale(localName.toString(), remoteName.toString())) {
				cloud = contact2;
				break;
			}
		}
		return cloud;
	}

	/**
	 * Returns the value of the first ClientUID whose key equals this device's info string, or 0
	 * when none matches or the list is empty.
	 */
	public int getLocalId(List<MelridexAPI.Contact.ClientUID> clientUIDs) {
		int localId = 0;
		for (MelridexAPI.Contact.ClientUID clientUID : clientUIDs) {
			if (MelridexContext.mSystemInfo.getDeviceInfo().equals(
					clientUID.getKey())) {
				localId = clientUID.getValue();
				return localId;
			}
		}
		return localId;
	}

	public void deleteContactOperate(ContactTrans trans, List<Integer> deleteMap) {
		trans.deleteContact(deleteMap);
	}

}
