/*
 * Reconciles the phone's contacts with a cloud copy and reports progress and outcome as Handler
 * messages. SyncExecute downloads the remote list and matches it to local contacts, first by
 * client id and then by vcard hash. It sorts the results into insert, update, delete and upload
 * lists, applies them to the phone through ContactUtil, records ids through ContactChangeListen,
 * and uploads a JSON body built by createUploadBody. Restore downloads a restore snapshot, removes
 * the phone's contacts, inserts the remote ones and uploads the result. Progress stage boundaries
 * come from ContactProgressManager, and messages go to whatever Handler ContactStatus holds at the
 * time of each send. The instance field timer_count is shared between the calling thread and the
 * TimerTask threads that animate progress while database and network work runs.
 */
package com.galnovik.android.melridex.Contact2;

import android.os.Handler;

import com.galnovik.android.melridex.Contact2.ContactUtil.ContactInfoAndID;
import com.galnovik.android.melridex.Contact2.progress.sync.ContactProgressManager;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.Base64;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.model.LContact;
import com.melridex.client.model.LContactCount;
import com.melridex.client.org.json.JSONArray;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;

/**
 * Instances keep state across calls: timer_count is reused by every progress timer, and
 * isSendEndHandler decides whether SyncExecute posts its final end or failure message.
 */
public class ContactSync2 {
	private final static String TAG = "com.galnovik.android.melridex.Contact2.ContactSync2";
	private int count = 0;
	private Handler mHandler;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * When false, SyncExecute posts no message after a failed download and none at the end of its
	 * work; Restore does not read it. Because it is unboxed in if tests, it must not be set to
	 * null.
	 */
	private Boolean isSendEndHandler = true;

	public Boolean getIsSendEndHandler() {
		return isSendEndHandler;
	}

	public void setIsSendEndHandler(Boolean isSendEndHandler) {
		this.isSendEndHandler = isSendEndHandler;
	}
	
	/**
	 * 发送消息
	 * @param progress
	 */
	public void sendProgress(float progress){
		
		Handler handler =ContactStatus.getInstance().getmHandler();
		
		if (handler == null) {
			return;
		}
		
		handler.sendMessage(handler.obtainMessage(2,
				progress));
	}
	/**
	 * 恢复联系人发送进度消息
	 * @param progress
	 */
	public void sendRestoreProgress(float progress){
		Handler handler =ContactStatus.getInstance().getmHandler();
		
		if (handler == null) {
			return;
		}
		
		handler.sendMessage(handler.obtainMessage(97,
				progress));
	}
	/**
	 * 发送权限失败消息
	 * @param errorStr
	 */
	public void sendPer(String errorStr) {
		Handler handler = ContactStatus.getInstance().getmHandler();
		
		if (handler == null) {
			return;
		}
		
		handler.sendMessage(handler.obtainMessage(
				102, errorStr));
	}
	/**
	 * Posts what=98 with no obj, while the failure paths in Restore and upload post 98 with an
	 * Integer 0 in obj.
	 */
	public void sendFaild() {
		Handler handler = ContactStatus.getInstance().getmHandler();
		
		if (handler == null) {
			return;
		}
		
		handler.sendMessage(handler.obtainMessage(
				98));
	}
	/**
	 * Posts what=100 with an Integer 0 in obj, since obtainMessage(int, Object) is the overload
	 * that matches.
	 */
	public void sendEnd() {
		Handler handler = ContactStatus.getInstance().getmHandler();
		
		if (handler == null) {
			return;
		}
		
		handler.sendMessage(handler.obtainMessage(
				100, 0));
	}

	/**
	 * 恢复联系人到手机
	 * 
	 * @param lastRev
	 * @return
	 */
	public boolean Restore(int lastRev) {
		// Only READ_CONTACTS is checked before the phone's contacts are removed further down.
		if (! Utils.hasPermission(MelridexContext.cxt, "android.permission.READ_CONTACTS")) {
				Handler handler = ContactStatus.getInstance().getmHandler();
				if (handler == null) {
					return false;
				}
				handler.sendMessage(handler.obtainMessage(102));
				return false;
			}
		
		sendRestoreProgress(ContactProgressManager.getInstance()
				.obtainProgress().getLocalReadPercent());

		// 下载vcard,version
		LContact lContact = new LContact();
		try {

			// If the download throws, message 98 is sent and false is returned without touching
			// the phone.
			lContact = download(lastRev, 1);

		} catch (MelridexException e) {
			e.printStackTrace();
			sendFaild();
			return false;
		}
		List<LContact> contents = lContact.contents;

		// A null list is treated like an empty one, so the next check returns true before anything
		// on the phone is removed.
		if (contents == null)
			contents = new ArrayList<LContact>();

		// 如果无数据
		if (contents.size() <= 0) {
			return true;
		}

		sendRestoreProgress(ContactProgressManager.getInstance()
				.obtainProgress().getRemoteComparePercent());

		// Removal comes only after a successful, non-empty download, so a failed or empty download
		// never clears the phone.
		ContactUtil.removeAllContacts(this);

		sendRestoreProgress(ContactProgressManager.getInstance()
				.obtainProgress().getCompareAddEnd());

		List<ContactInfoAndID> insertContactsAndID = new ArrayList<ContactInfoAndID>();

		List<LContact> contacts = new ArrayList<LContact>(contents);
		int number = 0;
		int length = contents.size();

		// 计算发送循环中进度条的循环次数，实现发送数据中进度条的更新
		int perContactNumber = 1;
		if (length > 1000) {
			perContactNumber = 20;
		} else if (length > 500) {
			perContactNumber = 10;
		} else if (length > 100) {
			perContactNumber = 5;
		}

		for (LContact rContact : contacts) {
			
			if (number % perContactNumber == 0) {
				// Interpolates linearly from CompareAddEnd to LocalContactAddEnd by number/length.
				// For example, with stages 30 and 50, number 50 of 100 gives 50*20/100+30 = 40.
				sendRestoreProgress((number
                        * (ContactProgressManager.getInstance()
                                .obtainProgress().getLocalContactAddEnd() - ContactProgressManager
                                        .getInstance().obtainProgress()
                                        .getCompareAddEnd()))
				/ length
				+ ContactProgressManager.getInstance().obtainProgress()
						.getCompareAddEnd());
			}

			int action = rContact.action;
			// Entries the server marks deleted (action 1) advance the progress count but are not
			// inserted; ignored entries are skipped without advancing it.
			if (action == 1) {
				number++;
				continue;
			}

			if (rContact.ignore == 1) {
				continue; // 忽略
			}

			ContactInfoAndID contactInfoAndID = new ContactInfoAndID();
			contactInfoAndID.CID = rContact.cid + "";
			contactInfoAndID.remote_contact_id = rContact.rid;

			// A vcard that fails to parse is only printed, and the entry is still added with
			// whatever mContactInfo it has.
			try {
				contactInfoAndID.mContactInfo = ContactUtil.getContact(rContact
						.vcard);
			} catch (Exception e) {
				e.printStackTrace();
			}
			insertContactsAndID.add(contactInfoAndID);
			number++;
		}

		final int operateCount = insertContactsAndID.size();
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (timer_count < operateCount) {
					timer_count = timer_count + 15;
					float initailProgress = (ContactProgressManager
							.getInstance().obtainProgress().getInsertDbEnd() - ContactProgressManager
							.getInstance().obtainProgress()
							.getLocalContactAddEnd());
					float perProgress = (float) timer_count * initailProgress
							/ (float) operateCount;
					sendRestoreProgress(ContactProgressManager.getInstance()
							.obtainProgress().getLocalContactAddEnd()
							+ perProgress);
				}
			}
		};
		Timer timer = new Timer();
		timer_count = 0;
		// The same list is handed to the insert, and afterwards version and RID are read from its
		// entries to build the upload.
		boolean b1 = ContactUtil.insertContactToDB(insertContactsAndID, this);

		sendRestoreProgress(ContactProgressManager.getInstance()
				.obtainProgress().getInsertDbEnd());

		timer_count = 0;
		if (operateCount > 15) {
			task.cancel();
			timer.cancel();
		}

		List<LContact> lContactList = new LinkedList<LContact>();
		// There is one slot per inserted entry, filled with each entry's RID, which may be null.
		String[] ids = new String[insertContactsAndID.size()];
		boolean b2 = true;
		try {
			int j = 0;
			for (ContactInfoAndID info : insertContactsAndID) {
				LContact lc = new LContact();
				// A CID or version that is not a decimal integer throws NumberFormatException
				// here. That sets b2 to false, so nothing is uploaded and message 98 is posted.
				lc.cid = info.CID == null ? 0 : Integer.valueOf(info.CID);
				lc.rev = info.version == null ? 0 : Integer
						.valueOf(info.version);
				lc.vcard = info.mContactInfo.toString();
				lc.rid = info.remote_contact_id;
				ids[j] = info.RID;
				lContactList.add(lc);
				j++;
			}
		} catch (NumberFormatException e) {
			b2 = false;
			e.printStackTrace();
		}

		ContactChangeListen contactChangeListen1 = new ContactChangeListen();
		// The change lists of this fresh listener are cleared so that a restore starts with no
		// pending local changes before ids are saved.
		contactChangeListen1.addedContacts.clear();
		contactChangeListen1.changedContacts.clear();
		contactChangeListen1.deletedContacts.clear();

		if (b1 && b2) {
			contactChangeListen1.saveIdAndVersion(this, Arrays.asList(ids));
			sendRestoreProgress(ContactProgressManager.getInstance()
					.obtainProgress().getReadVersionEnd());
			final int u_operateCount = lContactList.size();

			// Each tick assumes 20 more contacts are done and moves progress from ReadVersionEnd
			// toward 99. For example, with 200 contacts and ReadVersionEnd 80, the first tick
			// posts 80 + 19*20/200 = 81.9.
			final TimerTask u_task = new TimerTask() {

				@Override
				public void run() {
					if (timer_count < u_operateCount) {
						timer_count = timer_count + 20;
						float perProgress = (99 - ContactProgressManager
								.getInstance().obtainProgress()
								.getReadVersionEnd())
								* (float) timer_count / (float) u_operateCount;
						sendRestoreProgress(ContactProgressManager
								.getInstance().obtainProgress()
								.getReadVersionEnd()
								+ perProgress);
					}
				}
			};
			Timer u_timer = new Timer();
			long delay = 0;
			long perioid = 10;
			timer_count = 0;
			// Larger batches tick more slowly: over 1000 every 100 ms, over 500 every 60 ms, over
			// 100 every 30 ms, otherwise every 10 ms.
			if (u_operateCount > 1000) {
				perioid = 100;
			} else if (u_operateCount > 500) {
				perioid = 60;
			} else if (u_operateCount > 100) {
				perioid = 30;
			}
			u_timer.schedule(u_task, delay, perioid);

			// Uses the LContact overload with is_revert 1 and updated 0. The boolean result is not
			// used, but upload itself posts 101 or 98.
			upload(createUploadBody(lastRev, 0, lContactList));
			String uploadids = "";
			for(LContact con : lContactList) {
				uploadids += con.cid
						+ ":" + con.rev + ",";
			}
			// Appends the uploaded cid:rev pairs, for example "12:3,15:1,", to a log file on
			// external storage.
			FileUtils.writeToFileEnd("/sdcard/uploadids.log",
					"\n The upload contact id is:" + uploadids);
			u_task.cancel();
			u_timer.cancel();
			// The timer is cancelled before 100 is posted, so a late tick cannot overwrite the
			// final value.
			sendRestoreProgress(100);
		} else {
			sendRestoreProgress(ContactProgressManager.getInstance()
					.obtainProgress().getReadVersionEnd());
			Handler handler = ContactStatus.getInstance().getmHandler();
			
			if (handler == null) {
				return false;
			}
			
			handler.sendMessage(handler.obtainMessage(
					98, 0));
		}
		return true;
	}
	/**
	 * Written by the timer threads and reset to 0 by the calling thread before each phase, so at
	 * most one progress timer should run at a time.
	 */
	private int timer_count = 0;

	/**
	 * 对比本地联系人与服务器上联系人
	 */
	public void SyncExecute(boolean isEmpty) {
		
		LContact lContact = new LContact();
		if (!isEmpty) {
			try {
				lContact = download();
			} catch (MelridexException e) {
				e.printStackTrace();
				if (getIsSendEndHandler()) {
					sendFaild();
				}
				return;
			}
		}
		// Its changedContacts and deletedContacts lists are compared against remote cids as
		// decimal strings to detect local edits and deletions.
		ContactChangeListen contactChangeListen = new ContactChangeListen();// 改变了的联系人对象
		// The map is keyed by the local client id as an Integer. Each later pass removes the
		// contacts it matches, so leftovers are local-only.
		Map<Integer, ContactInfoAndID> phoneContactsAndID = ContactUtil
				.getPhoneContactsAndID(this, true);// 获取本机上联系人的id和vcard等信息
		int rev = lContact.rev; // 云端的最新版本号
		List<LContact> contents = lContact.contents; // 云端联系人信息的集合

		if (contents == null)
			contents = new ArrayList<LContact>();

		List<String> changeContacts = contactChangeListen.changedContacts;
		List<?> deleteContacts = contactChangeListen.deletedContacts;

		String str = "";

		for (LContact contact : contents) {
			str += contact.cid + ",";
		}
		FileUtils.writeToFileEnd("/sdcard/uploadids.log",
				"\nThe remote contact size is:" + contents.size()
						+ ",ids :" + str);
		FileUtils.writeToFileEnd("/sdcard/uploadids.log",
				"\nThe remove contact size is:" + deleteContacts.size()
						+ ",contact content is:"
						+ Arrays.toString(deleteContacts.toArray()));

		List<ContactInfoAndID> insertContactsAndID = new ArrayList<ContactInfoAndID>();

		List<String> deleteContactsAndID = new ArrayList<String>();

		List<ContactInfoAndID> updateContactsAndID = new ArrayList<ContactInfoAndID>();

		List<ContactInfoAndID> deleteContacts2AndID = new ArrayList<ContactInfoAndID>();

		List<ContactInfoAndID> uploadContactsAndID = new ArrayList<ContactInfoAndID>();

		List<LContact> addContacts = new ArrayList<LContact>();

		boolean isDeleteAll = false;
		int i = 0;// 云端联系人备份的位置
		int length = contents.size();// 云端联系人的容量

		// 计算发送循环中进度条的循环次数，实现发送数据中进度条的更新
		int perContactNumber = 1;
		if (length > 1000) {
			perContactNumber = 20;
		} else if (length > 500) {
			perContactNumber = 10;
		} else if (length > 100) {
			perContactNumber = 5;
		}
		// First pass, matching by client id. Remote-deleted and unedited: delete locally.
		// Remote-deleted but edited: upload with action 0. Hash differs and unedited: overwrite
		// locally (action 2). Otherwise upload unless ignored. Remotes with an unknown cid go on
		// to the hash pass.
		while (i < length) {
			LContact remoteContact = contents.get(i);
			int contact_id = remoteContact.rid;
			int client_id = remoteContact.cid;
			int isIgnore = remoteContact.ignore;
			if (i % perContactNumber == 0) {
				sendProgress((i
						* (ContactProgressManager.getInstance().obtainProgress()
								.getRemoteComparePercent() - ContactProgressManager
								.getInstance().obtainProgress()
								.getLocalReadPercent()))
				/ length
				+ ContactProgressManager.getInstance().obtainProgress()
						.getLocalReadPercent());
			}

			boolean hasContact = phoneContactsAndID.containsKey(client_id);
			if (hasContact) {
				ContactInfoAndID contactInfoAndID = phoneContactsAndID.get(client_id);
				contactInfoAndID.remote_contact_id = contact_id;
				boolean isModify = changeContacts.contains(String
						.valueOf(client_id));
				// A missing server hash is computed from the vcard and stored on the remote
				// object, so the hash pass does not compute it again.
				if (remoteContact.vhash == null
						|| "".equals(remoteContact.vhash)) {
					remoteContact.vhash = ContactUtil
							.vcard2Hash(remoteContact.vcard);
				}
				boolean canSync = !contactInfoAndID.mContactInfo.toHash()
						.equals(remoteContact.vhash);
				if ((remoteContact.action == 1) && (!isModify)) {
					contactInfoAndID.action = 1;// 删除本地联系人
					contactInfoAndID.ignore = remoteContact.ignore;
					deleteContacts2AndID.add(contactInfoAndID);
					deleteContactsAndID.add(contactInfoAndID.CID);
				} else if ((remoteContact.action == 1) && (isModify)) {
					contactInfoAndID.action = 0;
					contactInfoAndID.remote_contact_id = contact_id;
					uploadContactsAndID.add(contactInfoAndID);
					// The local edit wins over the remote deletion, and isDeleteAll turns on the
					// updated flag in the upload body.
					isDeleteAll = true;
				} else if (canSync && !isModify) {
					// 云端更改
					contactInfoAndID.action = 2;
					try {
						contactInfoAndID.mContactInfo = ContactUtil.getContact(remoteContact.vcard);
					} catch (Exception e) {
						MLog.e("Exception", e);
						e.printStackTrace();
					}
					updateContactsAndID.add(contactInfoAndID);
				} else {
					if (isModify) {
						isDeleteAll = true;
					}
					
					if (isIgnore == 0) {
						uploadContactsAndID.add(contactInfoAndID);
					}
				}
				phoneContactsAndID.remove(client_id);
			} else {
				addContacts.add(remoteContact);
			}
			i++;
		}
		// This copy shrinks as remotes are matched, so what is left afterwards is the set of
		// remotes with no local counterpart.
		List<LContact> removedlist = new ArrayList<LContact>(addContacts);
		i = 0;
		// Length is the full remote count, not addContacts.size(). For example, with 200 remotes
		// and 50 unmatched, this pass advances progress through only about a quarter of its range.
		length = contents.size();
		// 计算发送循环中进度条的循环次数，实现发送数据中进度条的更新
		perContactNumber = 1;
		if (length > 1000) {
			perContactNumber = 20;
		} else if (length > 500) {
			perContactNumber = 10;
		} else if (length > 100) {
			perContactNumber = 5;
		}
		// 按vcard哈希匹配本地剩余联系人
		for (LContact remoteContact : addContacts) {
			if (i % perContactNumber == 0) {
				sendProgress((i
						* (ContactProgressManager.getInstance().obtainProgress()
								.getCompareAddEnd() - ContactProgressManager
								.getInstance().obtainProgress()
								.getRemoteComparePercent()))
				/ length
				+ ContactProgressManager.getInstance().obtainProgress()
						.getRemoteComparePercent());
			}
			LContact cloudContact = remoteContact;
			Collection<ContactInfoAndID> phoneContacts = phoneContactsAndID
					.values();
			for (ContactInfoAndID localContactAndID : phoneContacts) {
				if (cloudContact.vhash == null
						|| "".equals(cloudContact.vhash)) {
					cloudContact.vhash = ContactUtil
							.vcard2Hash(cloudContact.vcard);
				}
				if (localContactAndID.mContactInfo.toHash().equals(
						cloudContact.vhash)) {
					if (remoteContact.action == 1) {
						deleteContactsAndID.add(localContactAndID.CID);
						localContactAndID.action = 1;
						localContactAndID.remote_contact_id = cloudContact.rid;
						localContactAndID.ignore = cloudContact.ignore;
						deleteContacts2AndID.add(localContactAndID);
					} else {
						localContactAndID.remote_contact_id = cloudContact.rid;
						if (cloudContact.ignore == 0)
							uploadContactsAndID.add(localContactAndID);
					}
					removedlist.remove(cloudContact);
					// Removing from the map while iterating its values is followed at once by
					// break, so the iteration never continues after the change. CID must parse as
					// an integer to match the map key.
					phoneContactsAndID.remove(Integer.valueOf(localContactAndID.CID));// 删除本地已经备份到服务器的联系人
					break;
				}
			}
			i++;
		}

		// 云端存在而本地没有匹配的联系人
		List<LContact> remainList = new ArrayList<LContact>(removedlist);
		i = 0;
		length = removedlist.size();
		// Gives the same step sizes as the earlier passes: 1 up to 100, 5 above that, and 10 or 20
		// above 500 or 1000.
		perContactNumber = 5;
		if (length > 1000) {
			perContactNumber = 20;
		} else if (length > 500) {
			perContactNumber = 10;
		} else if (length <= 100) {
			perContactNumber = 1;
		}
		for (LContact cloudContact : remainList) {
			if (i % perContactNumber == 0) {
				sendProgress((i
						* (ContactProgressManager.getInstance().obtainProgress()
								.getLocalContactAddEnd() - ContactProgressManager
								.getInstance().obtainProgress()
								.getCompareAddEnd()))
				/ length
				+ ContactProgressManager.getInstance().obtainProgress()
						.getCompareAddEnd());
			}
			// A remote the user deleted locally is sent back with action 1. If the server still
			// has it active (action 0), isDeleteAll is also set.
			if (deleteContacts.contains(String.valueOf(cloudContact.cid))) {
				ContactInfoAndID contact2AndID = new ContactInfoAndID();
				contact2AndID.action = 1;
				contact2AndID.CID = String.valueOf(cloudContact.cid);
				try {
					contact2AndID.mContactInfo = ContactUtil
							.getContact(cloudContact.vcard);
				} catch (Exception e) {
					e.printStackTrace();
				}
				contact2AndID.remote_contact_id = cloudContact.rid;
				contact2AndID.ignore = cloudContact.ignore;
				deleteContacts2AndID.add(contact2AndID);
				if (cloudContact.action == 0) {
					isDeleteAll = true;
				}
			} else if (cloudContact.action == 1) {
				ContactInfoAndID contactInfoAndID = new ContactInfoAndID();
				contactInfoAndID.action = 1;
				contactInfoAndID.remote_contact_id = cloudContact.rid;
				contactInfoAndID.CID = String.valueOf(cloudContact.cid);
				try {
					contactInfoAndID.mContactInfo = ContactUtil
							.getContact(cloudContact.vcard.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cloudContact.ignore == 0)
					uploadContactsAndID.add(contactInfoAndID);
			} else {
				// 本地不存在这个联系人的信息，将其插入
				ContactInfoAndID contactInfoAndID = new ContactInfoAndID();
				contactInfoAndID.remote_contact_id = cloudContact.rid;
				contactInfoAndID.CID = String.valueOf(cloudContact.cid);
				try {
					contactInfoAndID.mContactInfo = ContactUtil
							.getContact(cloudContact.vcard.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				insertContactsAndID.add(contactInfoAndID);
			}
			removedlist.remove(cloudContact);
			i++;
		}

		// Local contacts left unmatched by both cid and hash are uploaded as they are.
		uploadContactsAndID.addAll(phoneContactsAndID.values());// 本地残留联系人的信息需要上传到服务器

		// 如果本地联系人还有剩余，则说明服务器上一定有数据要被删除
		if (phoneContactsAndID.size() > 0)
			isDeleteAll = true;

		String s1 = "";
		for (ContactInfoAndID ss : insertContactsAndID) {
			s1 += ss.CID + ",";
		}
		FileUtils.writeToFileEnd("/sdcard/uploadids.log",
				"\nthe local insert size is:" + insertContactsAndID.size()
						+ ",contact content is:" + s1);
		// Counts only the local database operations. The progress timer below runs only above 15
		// of them, since smaller batches finish too fast to animate.
		int operateCount = insertContactsAndID.size()
				+ deleteContactsAndID.size() + updateContactsAndID.size();

		final int operateCount1 = operateCount;
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (timer_count < operateCount1) {
					// Each tick assumes 15 more operations are done. For example, 300 operations
					// at a 30 ms period need 20 ticks, about 600 ms, to cross from
					// LocalContactAddEnd to InsertDbEnd.
					timer_count = timer_count + 15;
					float initailProgress = (ContactProgressManager
							.getInstance().obtainProgress().getInsertDbEnd() - ContactProgressManager
							.getInstance().obtainProgress()
							.getLocalContactAddEnd());
					float perProgress = (float) timer_count * initailProgress
							/ (float) operateCount1;
					sendProgress(ContactProgressManager.getInstance()
							.obtainProgress().getLocalContactAddEnd()
							+ perProgress);
				}
			}
		};
		Timer timer = new Timer();
		timer_count = 0;
		long delay = 0;
		long perioid = 10;
		if (operateCount > 1000) {
			perioid = 100;
		} else if (operateCount > 500) {
			perioid = 60;
		} else if (operateCount > 100) {
			perioid = 30;
		}
		if (operateCount > 15) {
			timer.schedule(task, delay, perioid);
		}

		// The database writes run in this order: update, then insert, then delete.
		boolean b4 = ContactUtil.updateContactDB(updateContactsAndID);// 更新本地的联系人

		// 对本地联系人进行更新操作，插入，删除
		boolean b2 = ContactUtil.insertContactToDB(insertContactsAndID, this);
		boolean b3 = ContactUtil.deleteContactsDB(deleteContactsAndID);
		// The single & evaluates both permission checks. The check comes after the writes, and if
		// either permission is missing the method returns after 102 with no upload, whatever
		// isSendEndHandler says.
		if (!(Utils.hasPermission(MelridexContext.cxt, "android.permission.READ_CONTACTS") & Utils.hasPermission(MelridexContext.cxt, "android.permission.WRITE_CONTACTS"))) {
			timer.cancel();
			Handler handler1 = ContactStatus.getInstance().getmHandler();
			
			if (handler1 == null) {
				return;
			}
			handler1.sendMessage(handler1.obtainMessage(
					102));
			return;
		}
		
		if (operateCount > 15) {
			task.cancel();
			timer.cancel();
		}
		sendProgress(ContactProgressManager.getInstance().obtainProgress()
				.getInsertDbEnd());

		timer_count = 0;
		boolean b1;
		try {
			// The upload carries everything matched or left local, plus the new inserts, the
			// remote-driven updates and every deletion that is not ignored.
			uploadContactsAndID.addAll(insertContactsAndID);
			uploadContactsAndID.addAll(updateContactsAndID);
			for (ContactInfoAndID d : deleteContacts2AndID) {
				if (d.ignore != 1) {
					uploadContactsAndID.add(d);
				}
			}
			b1 = true;
		} catch (Exception e) {
			b1 = false;
		}

		if ((b2 && b3 && b4) && b1) {
			// Sized by the database operation count. Slots for entries with a null RID stay null
			// in the list passed to saveIdAndVersion.
			String[] ids = new String[operateCount];
			int j = 0;
			for (ContactInfoAndID info : insertContactsAndID) {
				if (info != null) {
					if (info.RID != null) {
						ids[j] = info.RID;
						j++;
					}
				}
			}
			for (ContactInfoAndID info : updateContactsAndID) {
				if (info != null) {
					if (info.RID != null) {
						ids[j] = info.RID;
						j++;
					}
				}
			}
			for (ContactInfoAndID info : deleteContacts2AndID) {
				if (info != null) {
					if (info.RID != null) {
						ids[j] = info.RID;
						j++;
					}
				}
			}
			contactChangeListen.saveIdAndVersion(this, Arrays.asList(ids));
			sendProgress(ContactProgressManager.getInstance()
					.obtainProgress().getReadVersionEnd());
			final int u_operateCount = uploadContactsAndID.size();
			// Each tick assumes 20 more contacts are done and moves progress from ReadVersionEnd
			// toward CompareTotalPercent. It is scheduled only above 20 uploads.
			final TimerTask u_task = new TimerTask() {

				@Override
				public void run() {
					if (timer_count < u_operateCount) {
						timer_count = timer_count + 20;
						float initailProgress = (ContactProgressManager
								.getInstance().obtainProgress()
								.getCompareTotalPercent() - ContactProgressManager
								.getInstance().obtainProgress()
								.getReadVersionEnd());
						float perProgress = (float) timer_count
								* initailProgress / (float) u_operateCount;
						sendProgress(ContactProgressManager.getInstance()
								.obtainProgress().getReadVersionEnd()
								+ perProgress);
					}
				}
			};
			String ssssss = "";
			for (ContactInfoAndID ss : uploadContactsAndID) {
				ssssss += ss.CID + ",";
			}
			FileUtils.writeToFileEnd("/sdcard/uploadids.log",
					"\n The upload contact id is:" + ssssss);
			Timer u_timer = new Timer();
			delay = 0;
			perioid = 10;
			timer_count = 0;
			if (u_operateCount > 1000) {
				perioid = 100;
			} else if (u_operateCount > 500) {
				perioid = 60;
			} else if (u_operateCount > 100) {
				perioid = 30;
			}
			if (u_operateCount > 20) {
				u_timer.schedule(u_task, delay, perioid);
			}
			// Uses the server's rev for the top-level rev and for each entry, with updated set to
			// 1 when any pass set isDeleteAll.
			boolean uploaded = upload(createUploadBody(rev, uploadContactsAndID, isDeleteAll ? 1 : 0));
			if (u_operateCount > 20) {
				u_task.cancel();
				u_timer.cancel();
			}
			sendProgress(ContactProgressManager.getInstance()
					.obtainProgress().getSyncContactEnd());
			// SyncContactEnd is posted 500 ms ahead of the final message, so the two arrive apart.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if (getIsSendEndHandler()) {
				// upload also returns true when the server reports a false state, after it has
				// posted 98 itself, so 100 can follow a 98.
				if (uploaded) {
					sendEnd();
				} else {
					sendFaild();
				}
			}
		} else {
			sendProgress(ContactProgressManager.getInstance()
					.obtainProgress().getSyncContactEnd());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Failure path: without a Handler nothing more is posted, and with one, 98 is posted
			// only when isSendEndHandler is true.
			if (ContactStatus.getInstance().getmHandler() == null) {
				return;
			}
			
			if (getIsSendEndHandler()) {
				sendFaild();
			}
		}
	}

	/**
	 * 云端下载联系人
	 * 
	 * @param lastRev
	 * @param type
	 *            0:对比下载;1:恢复下载
	 * @return
	 */
	public LContact download(int lastRev, int type) throws MelridexException {
		return MelridexContext.mApi.contacts2Download(lastRev, type);
	}

	/**
	 * The form used by SyncExecute: revision 0 with type 0.
	 */
	public LContact download() throws MelridexException {
		return download(0, 0);
	}

	/**
	 * 上传联系人数据到云端
	 * 
	 * @param body
	 *            上传联系人数据, 格式: { "rev": 1, "contents": [{ "vcard":
	 *            "String", "cid":0, "rev":1 action :0 }] }
	 * @return
	 */
	public boolean upload(String body) {
		// The body is encoded in the platform default charset, then Base64, then URL-encoded as
		// UTF-8 before the API call. On success the server's count is posted as what=101.
		try {
			String str = Base64.encode(body.getBytes());
		    str = URLEncoder.encode(str, "utf-8");
			LContactCount lContactCount = MelridexContext.mApi.contacts2Upload(str);
			boolean state = lContactCount.state;
			// A false state posts 98 but still ends in return true.
			if (state) {
				int count = lContactCount.count;// 发送添加通讯录的数量
				Handler handler = ContactStatus.getInstance().getmHandler();
				
				if (handler == null) {
					return false;
				}
				handler.sendMessage(handler.obtainMessage(
						101, count));
			} else {
				Handler handler = ContactStatus.getInstance().getmHandler();
				
				if (handler == null) {
					return false;
				}
				
				handler.sendMessage(handler.obtainMessage(
						98, 0));
			}
		} catch (IllegalStateException e) {
			return false;
		} catch (MelridexException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		// Returns false when the request throws or when no handler is set.
		return true;
	}


	/*
	 * 由vCardList在中拿到vCard，版本号和删除的vCard版本和cid，// 创建上传时的newVcard 返回一个String数据。
	 * 数据格式 { "rev": 1, "contents": [{ "vcard": "String", "cid":0, "rev":1
	 * action :0 }] }
	 */
	public String createUploadBody(int rev,
			List<ContactInfoAndID> contactInfoAndID, int isClear) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (ContactInfoAndID c : contactInfoAndID) {

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("vcard", c.mContactInfo.toString());
			jsonObject2.put("client_ver", c.version);
			jsonObject2.put("cid", c.CID);

			jsonObject2.put("rid", c.remote_contact_id);
			jsonObject2.put("rev", rev);

			jsonObject2.put("action", c.action);
			jsonArray.put(jsonObject2);
		}
		jsonObject.put("rev", rev);
		jsonObject.put("updated", isClear);
		jsonObject.put("contents", jsonArray);
		return jsonObject.toString();
	}
	
	/*
	 * 由LContact转换为json对象
	 */
	public String createUploadBody(int rev, int is_revert,
			List<LContact> lContacts) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (LContact c : lContacts) {

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("vcard", c.vcard);
			jsonObject2.put("client_ver", c.clientVer);
			jsonObject2.put("cid", c.cid);

			jsonObject2.put("rid", c.rid);
			jsonObject2.put("rev", rev);

			jsonObject2.put("action", c.action);
			jsonArray.put(jsonObject2);
		}
		jsonObject.put("rev", rev);
		jsonObject.put("is_revert", 1);
		jsonObject.put("updated", is_revert);
		jsonObject.put("contents", jsonArray);
		return jsonObject.toString();
	}
}
