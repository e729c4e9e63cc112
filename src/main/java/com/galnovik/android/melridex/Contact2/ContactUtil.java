/*
 * Converts contacts between vCard text, ContactInfo objects and the Android contacts provider. On
 * the vCard side, text goes through the a_vcard classes to produce ContactInfo lists, a comparison
 * key string, or a new vCard built from a ContactInfo. On the device side, readers query the
 * provider table by table and merge the rows into ContactInfoAndID entries keyed by id, reporting
 * progress through ContactSync2 with shares taken from ContactProgressManager. Writers queue
 * ContentProviderOperation lists for insert, update and delete and apply them in batches. All
 * provider access goes through the shared MelridexContext.cxt, which must hold a Context before
 * any device method runs.
 */
package com.galnovik.android.melridex.Contact2;

import a_vcard.android.syncml.pim.c_2;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.a_2;
import a_vcard.android.syncml.pim.vcard.d_2;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;

import com.galnovik.android.melridex.Contact2.ContactInfo.EmailInfo;
import com.galnovik.android.melridex.Contact2.ContactInfo.PhoneInfo;
import com.galnovik.android.melridex.Contact2.progress.sync.ContactProgressManager;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers. The vCard methods depend on nothing but their arguments, while the device
 * methods read and write the contacts provider through MelridexContext.cxt.
 */
public class ContactUtil {
	private static String TAG = ContactUtil.class.getName();

	/*
	 * parse a single vCard into a ContactInfo
	 */
	public static ContactInfo getContact(String vcard)throws Exception {
		// Exceptions from the library calls are not caught here, so the caller receives them.
		// vcard2Hash is the wrapper that turns any such failure into an empty string.
		ContactInfo info = new ContactInfo();
		c_2 vcardObj = new c_2();
		// Fills vcardObj from the text, read as UTF-8. getContactHash treats the boolean this call
		// returns as its success flag, while this method ignores it.
		d_2
				.a()
				.a(vcard, "UTF-8", vcardObj);
		// Only entry 0 of vcardObj.b is passed to a_2.a, so any further cards in the same text are
		// dropped. getContacts is the method that walks every entry.
		a_2 AVCard = a_2
				.a(vcardObj.b.get(0));
		List<a_2.c_2> phones = AVCard.g;
		List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();

		// A null g leaves an empty list rather than null. That matters because addNewContacts and
		// Contact2String iterate the phone list without a null check.
		if (phones != null) {
			for (a_2.c_2 pone : phones) {
				PhoneInfo mPhoneInfo = new PhoneInfo();
				mPhoneInfo.type = pone.a;
				// The null check comes first because intern is an instance call. Non-null strings
				// are replaced by their canonical interned copy, and a null stays null.
				mPhoneInfo.number = pone.b == null ? null : pone.b.intern();
				mPhoneInfo.label = pone.c == null ? null : pone.c.intern();
				phoneList.add(mPhoneInfo);
			}
		}

		info.setPhoneList(phoneList);
		info.setName(AVCard.a);

		List<a_2.a_3> emails = AVCard.h;
		List<EmailInfo> emailList = new ArrayList<EmailInfo>();
		// Entries of h whose kind is not 1 are skipped, so emailList can be shorter than h.
		if (emails != null) {
			for (a_2.a_3 email : emails) {
				// kind 1 marks an e-mail contact method
				if (1 == email.a) {
					EmailInfo emailInfo = new EmailInfo();
					emailInfo.email = email.c == null ? null : email.c.intern();
					emailInfo.type = email.b;
					emailList.add(emailInfo);
				}
			}
		}
		info.setEmail(emailList);
		// Org and title come from entry 0 of the i list only. When i is null, both stay at
		// whatever a new ContactInfo holds.
		if (AVCard.i != null) {
			info.setOrg(AVCard.i.get(0).b == null ? null : AVCard.i.get(0).b.intern());
			info.setTitle(AVCard.i.get(0).c == null ? null : AVCard.i.get(0).c.intern());
		}
		
		return info;
	}

	public static String getContactHash(String vcard) {
		// Builds a comparison key from the name with spaces removed, the sorted phone numbers and
		// the sorted e-mail addresses, so the same data listed in a different order gives the same
		// key. Example: name "Ann Lee", phones "222" then "111", one e-mail "b@x" of kind 1 plus
		// one entry of another kind, gives "AnnLeephones|111|222emails|null|b@x".
		c_2 vcardObj = new c_2();
		boolean parseSuccess = false;
		// A VCardException or IOException is only printed. parseSuccess then stays false and the
		// method returns the empty string instead of throwing.
		try {
			parseSuccess = d_2
					.a().a(
							vcard, "UTF-8", vcardObj);
		} catch (VCardException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		if(!parseSuccess)
			return "";
		a_2 AVCard = a_2
				.a(vcardObj.b.get(0));
		// The name goes through trimName, which removes spaces only, while the phone numbers below
		// go through trim.
		StringBuffer sb = new StringBuffer(trimName(AVCard.a));
		List<a_2.c_2> phones = AVCard.g;
		// The array length follows g, so a card without phones adds only the "phones" marker to
		// the key.
		String[] phoneNumbers = new String[phones != null ? phones.size() : 0];
		if (phones != null) {
			for (int i = 0; i < phones.size(); i++) {
				a_2.c_2 pone = phones.get(i);
				// trim returns null and the empty string unchanged, so those values reach the sort
				// as they are.
				phoneNumbers[i] = trim(pone.b);
			}
		}
		
		List<a_2.a_3> emails = AVCard.h;
		// The array is sized to the whole h list, not just its e-mails. Each entry of another kind
		// leaves its slot null, and StringBuffer later appends such a slot as "null".
		String[] emailAddresses = new String[emails != null ? emails.size() : 0 ];
		if (emails != null) {
			for (int i = 0; i < emails.size(); i++) {
				a_2.a_3 email = emails.get(i);
				if (1 == email.a) {
					emailAddresses[i] = email.c;
				}
			}
		}
		// Phone numbers use natural String order. The comparator below exists for the e-mail array
		// because of its null slots.
		Arrays.sort(phoneNumbers);
		// contact methods that are not e-mails leave empty slots, which sort first
		Arrays.sort(emailAddresses, new Comparator<String>() {
			@Override
			public int compare(String left, String right) {
				// Null counts as smaller than any string and equal to another null, so compareTo
				// is never called on a null left side.
				if (left == null) {
					return right == null ? 0 : -1;
				}
				if (right == null) {
					return 1;
				}
				return left.compareTo(right);
			}
		});
		
		// "phones" and "emails" mark the two sections and "|" precedes each entry. A card with
		// neither phones nor e-mails yields the name followed by "phonesemails".
		sb.append("phones");
		for(String s:phoneNumbers){
			sb.append("|");
			sb.append(s);
		}
		sb.append("emails");
		for(String s:emailAddresses){
			sb.append("|");
			sb.append(s);
		}
		
		return sb.toString();
	}

	/*
	 * parse all contacts of a vCard string
	 */
	public static List<ContactInfo> getContacts(String vcard) throws Exception{
		// Unlike getContact, this walks every entry of vcardObj.b and returns one ContactInfo per
		// entry in input order. It does not intern strings, copy phone labels or set a title, and
		// it takes the organisation from field k rather than the i list. Library exceptions
		// propagate to the caller.
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		c_2 vcardObj = new c_2();
		d_2
				.a()
				.a(vcard, "UTF-8", vcardObj);
		// Each entry is passed through a_2.a separately, so the cards in one text do not share any
		// state.
		for (a_vcard.android.syncml.pim.d_2 card : vcardObj.b) {
			ContactInfo info = new ContactInfo();
			a_2 AVCard = a_2
					.a(card);

			List<a_2.c_2> phones = AVCard.g;
			List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();

			if (phones != null) {
				for (a_2.c_2 pone : phones) {
					PhoneInfo mPhoneInfo = new PhoneInfo();
					mPhoneInfo.type = pone.a;
					mPhoneInfo.number = pone.b;
					phoneList.add(mPhoneInfo);
				}
			}

			List<a_2.a_3> emails = AVCard.h;
			List<EmailInfo> emailList = new ArrayList<EmailInfo>();
			if (emails != null) {
				for (a_2.a_3 email : emails) {
					if (1 == email.a) {
						EmailInfo emailInfo = new EmailInfo();
						emailInfo.email = email.c;
						emailInfo.type = email.b;
						emailList.add(emailInfo);
					}
				}
			}

			info.setPhoneList(phoneList);
			info.setName(AVCard.a);
			info.setEmail(emailList);
			info.setOrg(AVCard.k);
			contacts.add(info);
		}
		return contacts;
	}

	/*
	 * write a ContactInfo as a vCard string
	 */
	public static String Contact2String(ContactInfo info) {
		// Copies the name, phones, e-mails, organisation and title of info into a new a_2 and
		// hands it to the composer. getPhoneList and getEmail are iterated directly, so both must
		// be non-null.
		a_vcard.android.syncml.pim.vcard.c_2 composer = new a_vcard.android.syncml.pim.vcard.c_2();
		a_2 vcard = new a_2();
		vcard.a = info.getName();

		for (PhoneInfo phoneInfo : info.getPhoneList()) {
			String label = phoneInfo.label;
			// Phones keep their type, number and label exactly as stored in the PhoneInfo.
			vcard.a(phoneInfo.type, phoneInfo.number, label, true);
		}

		for (EmailInfo emailInfo : info.getEmail()) {
			// kind 1 marks an e-mail contact method
			vcard.a(1,
					emailInfo.type, emailInfo.email, "", true);
		}

		// The organisation goes into field k and the title into field d. getContacts reads k back,
		// while getContact reads its organisation from the i list.
		vcard.k = info.getOrg();
		vcard.d = info.getTitle();

		String vcardString = "";
		// Any composer exception is printed, and the method then returns the initial empty string.
		try {
			vcardString = composer.a(vcard);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vcardString;
	}

	public static String vcard2Hash(String vcard) {
		// Combines getContact with ContactInfo.toHash. An exception from either step is printed
		// and the empty string is returned, the same value getContactHash gives when parsing
		// fails.
		String ret = "";
		try {
			ContactInfo contact = ContactUtil.getContact(vcard);
			ret = contact.toHash();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/**
	 * read local contacts info from device
	 * 
	 * @param sync receives the progress updates
	 * @param isBackup true to report backup progress, false to report restore progress
	 * @return Map<Integer, ContactInfoAndID> phone contacts of all info
	 */
	@SuppressLint("UseSparseArrays") public static Map<Integer, ContactInfoAndID> getPhoneContactsAndID(
			ContactSync2 sync, boolean isBackup){
		// Reads the device contacts in five sequential passes, one per table, and merges them into
		// one map keyed by the contact id from the Contacts table. The order matters:
		// readIDAndName creates the entries, and the later passes only fill entries that already
		// exist, so rows for ids missing from the first pass are skipped.
		Map<Integer, ContactInfoAndID> mContactList = new HashMap<Integer, ContactInfoAndID>();
		ContentResolver resolver = MelridexContext.cxt.getContentResolver();
		// Only the id, display name and phone flag are fetched. The localized name order only
		// affects the order of progress events, since the result is a HashMap.
		String[] CONTACTS_SUMMARY_PROJECTIONS = new String[]{
				ContactsContract.Contacts._ID, // 0
				ContactsContract.Contacts.DISPLAY_NAME, // 1
				ContactsContract.Contacts.HAS_PHONE_NUMBER, // 2

		};
		String[] raw_id = new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.VERSION,};

		// These are the raw Data column names. For phones, data1 is the number, data2 the type and
		// data3 the label; for e-mails, data1 is the address and data2 the type; for
		// organisations, data1 is the company and data4 the title. The readers look the columns up
		// through the matching ContactsContract constants.
		String[] phone_projection = new String[]{"contact_id", "data1", "display_name",
				"data2", "data3"};
		String[] mail_projection = new String[] {"contact_id", "data1", "data2"};

		String[] company_projection = new String[]{"contact_id", "data1", "data4"};

		Cursor phones = null;
		Cursor mails = null;
		Cursor rawcur = null;

		Cursor contacts_cur = null, commpay = null;
		// The local-read share of progress is split across the five passes. Each pass adds up to a
		// fifth of that share on top of the value the previous pass returned.
		int temp_process = 5;
		try {
			contacts_cur = resolver
					.query(ContactsContract.Contacts.CONTENT_URI,
							CONTACTS_SUMMARY_PROJECTIONS, null,
							null,
							ContactsContract.Contacts.DISPLAY_NAME
									+ " COLLATE LOCALIZED ASC");
			// A null or empty contacts cursor returns the empty map without running the other four
			// queries.
			if (contacts_cur != null && contacts_cur.getCount() != 0) {
				float percent = readIDAndName(sync, isBackup, mContactList, temp_process, contacts_cur);
				/**
				 * 获取RAW _id(raw_contact_id) 联系人version ，与RAW_CONTACTS同步时用到
				 */

				rawcur = resolver.query(ContactsContract.RawContacts.CONTENT_URI, raw_id, null, null, null);
				percent = readVersion(sync, isBackup, mContactList, temp_process, rawcur, percent);

				phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone_projection, null, null,
						"data1 ASC");
				percent = readPhone(sync, isBackup, mContactList, temp_process, phones, percent);

				mails = resolver.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						mail_projection, null, null, "data1 ASC ");
				// The running percent is passed twice. readMail adds its own steps to the second
				// copy and returns the first copy when it reports nothing.
				percent = readMail(sync, isBackup, mContactList, temp_process, mails, percent, percent);
				// readCommpay opens its own cursor and returns it, so the finally block here can
				// close it. Its progress value is not carried any further.
				commpay = readCommpay(sync, isBackup, mContactList, resolver, temp_process, company_projection, percent);
				return mContactList;

			}
			return mContactList;
		} finally {
			if (contacts_cur != null) {
				contacts_cur.close();
				contacts_cur = null;
			}
			if (rawcur != null) {
				rawcur.close();
				rawcur = null;
			}
			if (phones != null) {
				phones.close();
				phones = null;
			}
			if (mails != null) {
				mails.close();
				mails = null;
			}
			if (commpay != null) {
				commpay.close();
				commpay = null;
			}
		}
	}

	/**
	 * delete all contacts
	 */
	public static void removeAllContacts(ContactSync2 sync) {
		// Deletes every row of Contacts and then of RawContacts, with no selection, so all
		// contacts visible to this resolver are removed.
		ContentResolver resolverC = MelridexContext.cxt.getContentResolver();
		resolverC.delete(ContactsContract.Contacts.CONTENT_URI, null, null);
		resolverC.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
	}

	private static float readIDAndName(ContactSync2 sync, boolean isBackup, Map<Integer, ContactInfoAndID> mContactList,
									  int temp_process, Cursor contacts_cur) {
		// Creates one ContactInfoAndID per row, sets its CID to the contact id and its name to the
		// display name. Progress is throttled by row count: every row up to 100 rows, every 5th
		// row above 100, every 10th above 500, and every 20th above 1000.
		long contactCount = contacts_cur.getCount();
		long action = 1;
		if (contactCount > 1000) {
			action = 20;
		} else if (contactCount > 500) {
			action = 10;
		} else if (contactCount > 100) {
			action = 5;
		}
		float percent = 0;
		long i = 0;
		contacts_cur.moveToFirst();
		while (!contacts_cur.isAfterLast()) {
			Integer contact_id = contacts_cur.getInt(contacts_cur
					.getColumnIndex(ContactsContract.Contacts._ID));
			// If the cursor repeats an id, put replaces the earlier entry with a fresh one.
			mContactList
					.put(contact_id,
							new ContactInfoAndID());

			mContactList.get(contact_id).CID = String
					.valueOf(contact_id);

			String content = contacts_cur.getString(contacts_cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			mContactList.get(contact_id).mContactInfo.setName(content);
			if (i % action == 0) {
				float base = ContactProgressManager.getInstance()
						.obtainProgress().getLocalReadPercent();
				// Example: base 50, 200 contacts, i = 100 gives 100 * 50 / 200 / 5 = 5. The
				// returned percent is the last value sent, which stays below base / 5.
				percent = i * base / contactCount / temp_process;
				if (isBackup)
					sync.sendProgress(percent);
				else
					sync.sendRestoreProgress(percent);
			}
			contacts_cur.moveToNext();
			i++;
		}
		return percent;
	}

	private static float readVersion(ContactSync2 sync, boolean isBackup, Map<Integer, ContactInfoAndID> mContactList,
									int temp_process, Cursor rawcur, float startPercent)  {
		// Keeps, for each contact, the raw contact with the highest VERSION. A JSONObject serves
		// as a map from the contact id string to the highest version seen so far. A row with a
		// lower version is skipped; a row with an equal or higher version replaces RID and
		// version, so among equal versions the later row wins.
		long contactCount = rawcur.getCount();
		long action = 1;
		if (contactCount > 1000) {
			action = 20;
		} else if (contactCount > 500) {
			action = 10;
		} else if (contactCount > 100) {
			action = 5;
		}
		float percent = startPercent;
		long i = 0;
		JSONObject versions = new JSONObject();
		try {
			rawcur.moveToFirst();
		while (!rawcur.isAfterLast()) {
			Integer contact_id = rawcur.getInt(rawcur
					.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
			String version = rawcur.getString(rawcur
							.getColumnIndex(ContactsContract.RawContacts.VERSION));

			// Example: contact 7 has rows with versions 3, then 5, then 4. The 3 is stored, the 5
			// replaces it, and the 4 is skipped, leaving RID from the version-5 row.
			if (versions.has(String.valueOf(contact_id))
					&& versions.getInt(String.valueOf(contact_id)) > Integer
							.parseInt(version)) {
				// an older raw contact of the same contact, keep the newer one
			} else {
				versions.put(String.valueOf(contact_id),
						Integer.parseInt(version));
				// A raw contact whose contact id was not read in the first pass still updates
				// versions but sets nothing in the map.
				if (mContactList.containsKey(contact_id)) {
					mContactList.get(contact_id).RID = rawcur
							.getString(rawcur
									.getColumnIndex(ContactsContract.RawContacts._ID));

					mContactList.get(contact_id).version = rawcur
							.getString(rawcur
									.getColumnIndex(ContactsContract.RawContacts.VERSION));
				}
				// Progress is checked only for rows that were not skipped, so a skipped row at a
				// reporting index sends nothing.
				if (i % action == 0) {
					float base = ContactProgressManager.getInstance()
							.obtainProgress().getLocalReadPercent();
					percent = startPercent + i * base / contactCount / temp_process;
					if (isBackup)
						sync.sendProgress(percent);
					else
						sync.sendRestoreProgress(percent);
				}
			}
			rawcur.moveToNext();
			i++;
		}
		} catch (NumberFormatException e) {
			// A VERSION that is not an integer ends the whole pass here. Entries already filled
			// keep their values, and the percent reached so far is returned.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return percent;
	}

	private static float readPhone(ContactSync2 sync, boolean isBackup, Map<Integer, ContactInfoAndID> mContactList,
								  int temp_process, Cursor phones, float startPercent) {
		// Appends one PhoneInfo per Phone row to the matching contact, creating the list if it is
		// null. Rows arrive sorted by number, so each contact's phones end up in number order.
		long contactCount = phones.getCount();
		long action = 1;
		if (contactCount > 1000) {
			action = 20;
		} else if (contactCount > 500) {
			action = 10;
		} else if (contactCount > 100) {
			action = 5;
		}
		float percent = startPercent;
		long i = 0;
		phones.moveToFirst();
		while (!phones.isAfterLast()) {

			Integer contact_id = phones.getInt(phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

			if (mContactList.containsKey(contact_id)) {
				if (mContactList.get(contact_id).mContactInfo.getPhoneList() == null) {
					List<PhoneInfo> list = new ArrayList<PhoneInfo>();
					mContactList.get(contact_id).mContactInfo
							.setPhoneList(list);
				}
				PhoneInfo mPhoneInfo = new PhoneInfo();
				mPhoneInfo.number = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				mPhoneInfo.type = phones
						.getInt(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				mPhoneInfo.label = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
				mContactList.get(contact_id).mContactInfo.getPhoneList().add(
						mPhoneInfo);
			}
			// Progress counts every row, including rows for unknown contacts, and is offset by
			// startPercent.
			if (i % action == 0) {
				float base = ContactProgressManager.getInstance()
						.obtainProgress().getLocalReadPercent();
				percent = startPercent + i * base / contactCount / temp_process;
				if (isBackup)
					sync.sendProgress(percent);
				else
					sync.sendRestoreProgress(percent);

			}
			phones.moveToNext();
			i++;
		}
		return percent;
	}

	private static float readMail(ContactSync2 sync, boolean isBackup, Map<Integer, ContactInfoAndID> mContactList,
						 int temp_process, Cursor mails, float percent, float temp_last) {
		// Same pattern as readPhone for e-mail rows, copying only the address and type. The
		// percent parameter is returned unchanged if no row reaches a reporting step, for example
		// when there are no rows; temp_last is the offset added to each step.
		long contactCount = mails.getCount();
		long action = 1;
		if (contactCount > 1000) {
			action = 20;
		} else if (contactCount > 500) {
			action = 10;
		} else if (contactCount > 100) {
			action = 5;
		}
		long i = 0;
		mails.moveToFirst();
		while (!mails.isAfterLast()) {
			Integer contact_id = mails.getInt(mails
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
			if (mContactList.containsKey(contact_id)) {
				if (mContactList.get(contact_id).mContactInfo.getEmail() == null) {
					List<EmailInfo> list = new ArrayList<EmailInfo>();
					mContactList.get(contact_id).mContactInfo.setEmail(list);
				}
				int type = mails
						.getInt(mails
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				String email = mails
						.getString(mails
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				EmailInfo mEmailInfo = new EmailInfo();
				mEmailInfo.type = type;
				mEmailInfo.email = email;
				mContactList.get(contact_id).mContactInfo.getEmail().add(
						mEmailInfo);
			}
			if (i % action == 0) {
				float base = ContactProgressManager.getInstance()
						.obtainProgress().getLocalReadPercent();
				percent = temp_last + i * base / contactCount / temp_process;
				if (isBackup)
					sync.sendProgress(percent);
				else
					sync.sendRestoreProgress(percent);
			}
			mails.moveToNext();
			i++;
		}
		return percent;
	}

	private static Cursor readCommpay(ContactSync2 sync, boolean isBackup, Map<Integer, ContactInfoAndID> mContactList,
									  ContentResolver resolver, int temp_process, String[] company_projection, float percent) {

		Cursor commpay;
		// Reads only Data rows with the organisation mimetype. Each matching row overwrites both
		// org and title, so when a contact has several organisation rows, the last row returned
		// wins.
		commpay = resolver.query(ContactsContract.Data.CONTENT_URI,
				company_projection, "mimetype='vnd.android.cursor.item/organization'", null,
				null);

		long contactCount = commpay.getCount();
		long action = 1;
		if (contactCount > 1000) {
			action = 20;
		} else if (contactCount > 500) {
			action = 10;
		} else if (contactCount > 100) {
			action = 5;
		}
		long i = 0;
		commpay.moveToFirst();
		while (!commpay.isAfterLast()) {
			Integer contact_id = commpay.getInt(commpay
					.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			if (mContactList.containsKey(contact_id)) {
				String org = commpay.getString(commpay
						.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
				String title = commpay.getString(commpay
						.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				mContactList.get(contact_id).mContactInfo
						.setOrg(org);
				mContactList.get(contact_id).mContactInfo
						.setTitle(title);
			}
			if (i % action == 0) {
				float base = ContactProgressManager.getInstance()
						.obtainProgress().getLocalReadPercent();
				// current is local, so this pass's progress is not returned. The method returns
				// the cursor, still open, for the caller to close.
				float current = percent + i * base / contactCount / temp_process;
				if (isBackup)
					sync.sendProgress(current);
				else
					sync.sendRestoreProgress(current);
			}
			commpay.moveToNext();
			i++;
		}
		return commpay;
	}


	@Deprecated
	public static LinkedHashMap<Integer, ContactInfoAndID> getPhoneContactsAndID_bak(ContactSync2 sync, boolean isBackup){
		// Older reader that, for each contact, runs separate queries for raw contacts, phones,
		// e-mails and the organisation, so it issues up to 4n+1 queries for n contacts. Entries
		// are keyed by the first raw contact id, and CID also holds that raw id. An exception in
		// the outer loop stops reading and returns the entries gathered so far.
		Context cxt = MelridexContext.cxt;
		LinkedHashMap<Integer, ContactInfoAndID> mContactList = new LinkedHashMap<Integer, ContactInfoAndID>();
		ContentResolver resolver = cxt.getContentResolver();
		Cursor contacts_cur = null;
		try {
			contacts_cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			long contactCount = contacts_cur.getCount();
			long action = 1;
			if (contactCount > 1000) {
				action = 20;
			} else if (contactCount > 500) {
				action = 10;
			} else if (contactCount > 100) {
				action = 5;
			}
			long i = 0;
			if (contacts_cur.moveToFirst()) {
				float percent;
				do {
					String RID = null, version = "0";
					String contacts_id = contacts_cur
							.getString(contacts_cur
									.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor rawcur = null;
							try {
					
								rawcur = resolver.query(
								ContactsContract.RawContacts.CONTENT_URI,
								null,
								ContactsContract.RawContacts.CONTACT_ID
						+ " = ?", new String[] { contacts_id }, null);
					

						// Only the first raw contact row of each contact is used. If reading
						// VERSION throws, version keeps its default of "0".
						if (rawcur.moveToFirst()) {
							RID = rawcur
									.getString(rawcur
											.getColumnIndex(ContactsContract.RawContacts._ID));
							try {
								version = rawcur
										.getString(rawcur
												.getColumnIndex(ContactsContract.RawContacts.VERSION));
							} catch (Exception e) {
								// keep the default version
							}
						}
					
					
							} catch (Exception e) {
								// contact without a readable raw contact is skipped
							} finally {
							if (rawcur != null) {
								rawcur.close();
							}
							}
					// continue in a do-while jumps to the moveToNext condition. A contact without
					// a readable raw contact is therefore dropped, and i is not incremented for
					// it.
					if (RID == null) {
						continue;
					}
					contacts_cur
							.getInt(contacts_cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					if (i % action == 0) {
						float base = ContactProgressManager.getInstance()
								.obtainProgress().getLocalReadPercent();
						// Progress here is not divided by five, so this method alone spans 0 to
						// the full local-read share.
						percent = i * base / contactCount;
						if (isBackup) {
							sync.sendProgress(percent);
						} else {
							sync.sendRestoreProgress(percent);
						}
					}

					ContactInfoAndID ContactInfoAndID = new ContactInfoAndID();
					String name = contacts_cur
							.getString(contacts_cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					ContactInfoAndID.CID = RID;
					ContactInfoAndID.version = version;
					// Org starts as "", so a contact without an organisation row gets an empty
					// string rather than null. Each organisation row overwrites org and title, and
					// the last one wins.
					ContactInfoAndID.mContactInfo.setOrg("");
					ContactInfoAndID.mContactInfo.setName(name);
					Cursor phones = null;
					try {
							phones = cxt
									.getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ "=" + contacts_id, null,
											"data1 ASC");

							if (phones.moveToFirst()) {
								List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
								do {
									String phoneNumber = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
									int numbertype = phones
											.getInt(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
									String numberlabel = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
									PhoneInfo mPhoneInfo = new PhoneInfo();
									mPhoneInfo.type = numbertype;
									mPhoneInfo.number = phoneNumber;
									mPhoneInfo.label = numberlabel;
									phoneList.add(mPhoneInfo);

								} while (phones.moveToNext());

								ContactInfoAndID.mContactInfo
										.setPhoneList(phoneList);
							}
					} catch (Exception e) {
						// phones are optional
					} finally {
						if (phones != null) {
							phones.close();
						}
					}

					Cursor emails = null;
					try {
						emails = cxt
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Email.CONTACT_ID
												+ "=" + contacts_id, null,
										"data1 ASC ");
						if (emails.moveToFirst()) {
							List<EmailInfo> emailList = new ArrayList<EmailInfo>();
							do {
								String emailAddress = emails
										.getString(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								int numbertype = emails
										.getInt(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
								EmailInfo mEmailInfo = new EmailInfo();
								mEmailInfo.type = numbertype;
								mEmailInfo.email = emailAddress;
								emailList.add(mEmailInfo);
							} while (emails.moveToNext());
							ContactInfoAndID.mContactInfo.setEmail(emailList);
						}

					} catch (Exception e) {
						// e-mails are optional
					} finally {
						if (emails != null) {
							emails.close();
						}
					}

					Cursor names = null;
					try {

					names = cxt
							.getContentResolver()
							.query(ContactsContract.Data.CONTENT_URI,
									new String[] { ContactsContract.Data.CONTACT_ID,
											Organization.COMPANY,
											Organization.TITLE },
									ContactsContract.Data.CONTACT_ID + "="
											+ contacts_id
											+ " AND "
											+ ContactsContract.Data.MIMETYPE
											+ "='"
											+ Organization.CONTENT_ITEM_TYPE
											+ "'", null, null);
					if (names.moveToFirst()) {
						do {
							
							String company = names
									.getString(names.getColumnIndex(Organization.COMPANY));
							String title = names.getString(names.getColumnIndex(Organization.TITLE));
							ContactInfoAndID.mContactInfo.setOrg(company);
							ContactInfoAndID.mContactInfo.setTitle(title);
						} while (names.moveToNext());
					}

					} catch (Exception e) {
						// organization is optional
					} finally {
						if (names != null) {
							names.close();
						}
					}

					// The key is the raw contact id as an Integer. The LinkedHashMap keeps
					// contacts in the order the contacts cursor returned them.
					mContactList.put(Integer.valueOf(RID), ContactInfoAndID);
					i++;

				} while (contacts_cur.moveToNext());
			}
			return mContactList;
		} catch (Exception e) {
			// return what has been read so far
		} finally {
			if (contacts_cur != null) {
				contacts_cur.close();
			}
		}
		return mContactList;
	}

	/*
	 * read local contacts info from device
	 * 
	 * @return List<ContactInfoAndID> phone contacts of all info
	 */
	@Deprecated
	public static List<ContactInfoAndID> getPhoneContactsAndID2() {
		// Gathers the same parts as the _bak reader but into a list, and it also keeps contacts
		// that have no raw contact. It queries phones only when HAS_PHONE_NUMBER is positive and
		// reads the company but not the title. There are no catch blocks, so any exception
		// propagates after the open cursors are closed.
		Context cxt = MelridexContext.cxt;
		List<ContactInfoAndID> contactlist = new ArrayList<ContactInfoAndID>();
		Cursor contacts_cur = null;
		try {
			contacts_cur = cxt.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			if (contacts_cur.moveToFirst()) {
				ContactInfoAndID ContactInfoAndID;
				do {
					ContactInfoAndID = new ContactInfoAndID();
					int nameFieldColumnIndex = contacts_cur
							.getColumnIndex(ContactsContract.Contacts._ID);
					int nameSortByNameIndex = contacts_cur
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					String contactId = contacts_cur
							.getString(nameFieldColumnIndex);// 获取联系人ID
					// RawContacts._ID and Contacts._ID are both the "_id" column, so RID first
					// holds the contact id. The raw-contact query further down overwrites it when
					// the contact has raw rows.
					ContactInfoAndID.RID = contacts_cur
							.getString(contacts_cur
									.getColumnIndex(ContactsContract.RawContacts._ID));// 获取冗余联系人ID
					ContactInfoAndID.CID = contactId;
					String name = contacts_cur
							.getString(nameSortByNameIndex);
					ContactInfoAndID.mContactInfo.setName(name);
					int phoneCount = contacts_cur.getInt(contacts_cur
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					if (phoneCount > 0) {
						Cursor phonesCursor = null;
						try {
							phonesCursor = cxt
									.getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ "=" + contactId, null,
											null);
							if (phonesCursor.moveToFirst()) {
								List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
								do {
									String phoneNumber = phonesCursor
											.getString(phonesCursor
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
									int numbertype = phonesCursor
											.getInt(phonesCursor
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
									PhoneInfo mPhoneInfo = new PhoneInfo();
									mPhoneInfo.type = numbertype;
									mPhoneInfo.number = phoneNumber;
									phoneList.add(mPhoneInfo);
								} while (phonesCursor.moveToNext());
								ContactInfoAndID.mContactInfo.setPhoneList(phoneList);
							}
						} finally {
							if (phonesCursor != null) {
								phonesCursor.close();
							}
						}
					}
					Cursor emails = null;
					try {
						emails = cxt
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Email.CONTACT_ID
												+ "=" + contactId, null, null);
						if (emails.moveToFirst()) {
							List<EmailInfo> emailList = new ArrayList<EmailInfo>();
							do {
								EmailInfo mEmailInfo = new EmailInfo();
								int numbertype = emails
										.getInt(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
								mEmailInfo.email = emails
										.getString(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								mEmailInfo.type = numbertype;
								emailList.add(mEmailInfo);
							} while (emails.moveToNext());
							ContactInfoAndID.mContactInfo.setEmail(emailList);
						}

					

						} finally {
							if (emails != null) {
								emails.close();
							}
						}

						// version
						Cursor rawcur = null;
						try {
			
							rawcur = cxt
									.getContentResolver()
									.query(ContactsContract.RawContacts.CONTENT_URI,
											null,
											ContactsContract.RawContacts.CONTACT_ID
											+ " = " + contactId, null, null);
					

							// Each raw row overwrites RID and version, so the last raw contact
							// returned wins.
							if (rawcur.moveToFirst()) {
								do {
									ContactInfoAndID.RID = rawcur
											.getString(rawcur
													.getColumnIndex(ContactsContract.RawContacts._ID));
									ContactInfoAndID.version = rawcur
											.getString(rawcur
													.getColumnIndex(ContactsContract.RawContacts.VERSION));

								} while (rawcur.moveToNext());
							}
						
					
							} finally {
							if (rawcur != null) {
								rawcur.close();
							}
							}

						Cursor names = null;
						try {
							{

							names = cxt
									.getContentResolver()
									.query(ContactsContract.Data.CONTENT_URI,
											null,
											ContactsContract.Data.CONTACT_ID
													+ "=" + contactId + " AND "
													+ ContactsContract.Data.MIMETYPE
													+ "='"
													+ Organization.CONTENT_ITEM_TYPE
													+ "'", null, null);
							if (names.moveToFirst()) {
								do {
									String company = names
											.getString(names.getColumnIndex(Organization.COMPANY));
									// The last organisation row wins. No title is read in this
									// method.
									ContactInfoAndID.mContactInfo.setOrg(company);

								} while (names.moveToNext());
							}
							}
						} finally {
							if (names != null) {
								names.close();
							}
						}
						contactlist.add(ContactInfoAndID);
				} while (contacts_cur.moveToNext());
			}
			return contactlist;
		} finally {
			if (contacts_cur != null) {
				contacts_cur.close();
			}
		}
	}

	public static boolean insertContactToDB(List<ContactInfoAndID> chl, ContactSync2 sync) {
		float percent, temp;
		// Queues insert operations contact by contact and applies them every 50 contacts, then
		// applies any partial batch left at the end. begin is the index in chl of each batch's
		// first contact, which lets applyBatchAdd write the new ids back into the right entries.
		// Returns false at the first failing batch; batches applied before it stay in the
		// provider.
		float start = ContactProgressManager.getInstance().obtainProgress()
				.getInsertDbBegin();
		
		float end = ContactProgressManager.getInstance().obtainProgress()
				.getInsertDbEnd();
		float baseFloat = end - start;
		// Each batch's progress step is the insert range divided into size / 50 + 1 parts.
		// Example: start 10, end 90, 120 contacts gives 80 / 3 = 26.67 per batch. The two full
		// batches report 37 and 63, and the final partial batch sends nothing.
		temp = baseFloat / (chl.size() / 50 + 1);
		
		percent = start;
		// The start value goes through sendProgress, while the batch steps below go through
		// sendRestoreProgress.
		sync.sendProgress(start);

		int read = 0, begin = 0;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (ContactInfoAndID contactinfo : chl) {
			read++;
			addNewContacts(operations, contactinfo);
			// A batch is applied each time read reaches a multiple of 50, that is, after contacts
			// 50, 100, and so on.
			if (read > 0 && read % 50 == 0) {
				try {
					applyBatchAdd(operations, chl, begin);
				} catch (Exception e) {
					
					e.printStackTrace();
					MLog.e("insertContactToDB  Exception",  e);
					return false;
				}
				operations.clear();
				begin += 50;
				percent = percent + temp;
				// The value is rounded to a whole number and sent only while it is below end, so
				// this method never reports end itself.
				float rounded = Math.round(percent);
				if (rounded < end) {
					sync.sendRestoreProgress(rounded);
				}
			} 
		}
		// This catches the tail after the last multiple of 50; an empty chl applies nothing and
		// returns true.
		if(operations.size() > 0)
		try {
			applyBatchAdd(operations, chl, begin);
		} catch (Exception e) {
			
			e.printStackTrace();
			MLog.e("insertContactToDB  Exception",  e);
			return false;
		}
		return true;
	}

	public static void applyBatchAdd(ArrayList<ContentProviderOperation> operations,
			List<ContactInfoAndID> chl, int start) throws Exception{
		// Applies one batch, then writes provider ids back into chl. The results of raw-contact
		// inserts are matched, in order, to chl entries starting at start, and a query over all
		// raw contacts then fills RID, CID and version for the new rows. This relies on the layout
		// addNewContacts produces: one raw-contact insert per contact, ahead of that contact's
		// data rows.
		Cursor rawcur = null;
		int i = start;
		ContentProviderResult[] added = MelridexContext.cxt.getContentResolver().applyBatch(
				ContactsContract.AUTHORITY, operations);
		Map<String, ContactInfoAndID> map = new HashMap<String, ContactInfoAndID>();
		for (ContentProviderResult result : added) {
			// A result with no uri also advances i, counting as one contact. Results whose uri is
			// outside RawContacts, which are the Data inserts, are passed over.
			if (result.uri == null) {
				i++;
			} else if (result.uri.toString().startsWith(
					ContactsContract.RawContacts.CONTENT_URI.toString())) {
				// Example: with start 50 and two contacts in the batch, the first raw-contact
				// result maps to chl.get(50) and the second to chl.get(51), each keyed by its new
				// raw id as a string.
				map.put(String.valueOf(ContentUris.parseId(result.uri)), chl.get(i));
				i++;
			}
		}
		// The query covers all raw contacts, not only the new ones, and the map lookup picks out
		// this batch's rows. Exceptions while reading are only printed, leaving the remaining
		// entries unfilled.
		rawcur = MelridexContext.cxt
				.getContentResolver()
				.query(ContactsContract.RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts._ID,
								ContactsContract.RawContacts.CONTACT_ID,
								ContactsContract.RawContacts.VERSION }, null,
						null, null);
		try {
			if (rawcur != null && rawcur.moveToFirst()) {
				do {
					String RID = rawcur
							.getString(rawcur
									.getColumnIndex(ContactsContract.RawContacts._ID));
					String CID = rawcur
							.getString(rawcur
									.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
					String version = rawcur
							.getString(rawcur
									.getColumnIndex(ContactsContract.RawContacts.VERSION));
					if(map.containsKey(RID)){
						map.get(RID).RID = RID;
						map.get(RID).CID = CID;
						map.get(RID).version = version;
					}

				} while (rawcur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(rawcur != null){
				rawcur.close();
			}
		}
	}

	public static void addNewContacts(ArrayList<ContentProviderOperation> operations,
			ContactInfoAndID infoAnd) {
	
		// This is the position the raw-contact insert will take in operations, so it must be read
		// before that insert is added. Every data insert below points to it through a back
		// reference, and the provider substitutes the new raw id when the batch is applied.
		int rawContactInsertIndex = operations.size();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		// A null account type and name create a contact that is not tied to any account. Disabled
		// aggregation keeps the new contact from being merged with existing ones.
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
				null);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
				null);
		builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
				ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		operations.add(builder.build());

		ContactInfo mContactInfo = infoAnd.mContactInfo;
		builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValueBackReference(
				ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// The whole name is stored as FAMILY_NAME; no other name part is set.
		builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				mContactInfo.getName());
		operations.add(builder.build());

		List<PhoneInfo> phones = mContactInfo.getPhoneList();
		// The phone and e-mail lists are iterated directly, so both must be non-null. Phone labels
		// are not written on insert, unlike in addUpdateContacts.
		for (PhoneInfo pInfo : phones) {
		
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					pInfo.number);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.TYPE,
					pInfo.type);
			operations.add(builder.build());
			
		}
		List<EmailInfo> mails = mContactInfo.getEmail();
		for (EmailInfo eInfo : mails) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.DATA,
					eInfo.email);
			
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.TYPE,
					eInfo.type);
			operations.add(builder.build());
		}

		// An organisation row is added only when org is non-null, and the title is never written
		// on insert.
		if (null != mContactInfo.getOrg()) {
			ContentValues values = new ContentValues();
			values.put(
					ContactsContract.CommonDataKinds.Organization.COMPANY,
					mContactInfo.getOrg());
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValues(values);
			builder.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
			operations.add(builder.build());
		}
	}

	public static boolean deleteContactsDB(List<String> conliststr) {

		// Each string is matched against RawContacts.CONTACT_ID, so one entry deletes every raw
		// contact of that contact. Deletes are applied in batches of 100, and the method returns
		// false at the first failing batch, with earlier batches already applied.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		int read = 0;
		int contactCount = conliststr.size();
		for (String rawID : conliststr) {

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newDelete(ContactsContract.RawContacts.CONTENT_URI);
			builder.withSelection(ContactsContract.RawContacts.CONTACT_ID
					+ "=?", new String[] { String.valueOf(rawID) });
			operations.add(builder.build());
			// apply every full batch of 100 and the last partial batch
			if (operations.size() >= 100
					|| (contactCount % 100 == operations.size() && read == contactCount / 100)) {
				// read counts the batches applied so far. Example with 250 ids: batches apply at
				// 100 (read becomes 1) and 200 (read becomes 2); read then equals 250 / 100, and
				// the tail is applied when its size reaches 250 % 100 = 50. With 200 ids, nothing
				// is left after the second batch.
				read++;
				try {
					MelridexContext.cxt.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, operations);
				} catch (RemoteException e) {

					MLog.e("deleteContactsDB  RemoteException",  e);
					return false;
				} catch (OperationApplicationException e) {

					MLog.e("deleteContactsDB  OperationApplicationException", 
							e);
					return false;
				}
				operations.clear();
			}

		}

		return true;

	}

	public static boolean updateContactDB(List<ContactInfoAndID> chl) {
		// Queues update operations contact by contact and applies them whenever i is a positive
		// multiple of 100, then applies the rest at the end. The first batch, applied at i = 100,
		// covers indices 0 to 100 (101 contacts); later batches cover 100 each. Returns false at
		// the first failing batch.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; i < chl.size(); i++) {
			addUpdateContacts(chl.get(i), operations);
			if (i > 0 && i % 100 == 0) {
				try {
					ContentProviderResult[] added = MelridexContext.cxt
							.getContentResolver().applyBatch(
									ContactsContract.AUTHORITY, operations);
					for (ContentProviderResult result : added) {
						if (result.uri != null && result.uri.toString().startsWith(
								ContactsContract.RawContacts.CONTENT_URI.toString())) {
							ContentUris.parseId(result.uri);
						}
					}
				} catch (RemoteException e) {

					MLog.e("updateContactDB  RemoteException",  e);
					return false;
				} catch (OperationApplicationException e) {

					MLog.e("updateContactDB  OperationApplicationException", 
							e);
					return false;
				}
				operations.clear();

			}
		}
		// Failures in this final batch return false without the logging done for the earlier
		// batches.
		if(operations.size() > 0){
			try {
				ContentProviderResult[] added = MelridexContext.cxt
						.getContentResolver().applyBatch(
								ContactsContract.AUTHORITY, operations);
				for (ContentProviderResult result : added) {
					if (result.uri != null && result.uri.toString().startsWith(
							ContactsContract.RawContacts.CONTENT_URI.toString())) {
						ContentUris.parseId(result.uri);
					}
				}
			} catch (RemoteException e) {
				return false;
			} catch (OperationApplicationException e) {
				return false;
			}
		}
		
		return true;
	}

	public static void addUpdateContacts(ContactInfoAndID info2,
			ArrayList<ContentProviderOperation> operations) {
		// Replaces a raw contact's data in place. One delete removes every data row except the
		// structured name and photo; then phones, e-mails and one organisation row are inserted,
		// and the existing name row is updated. applyBatch runs operations in list order, so the
		// delete must come first, or it would remove the rows just inserted. Both CID and RID must
		// parse as integers, and the raw contact id used below is RID.
		int rawContactId = Integer.valueOf(info2.CID);
		rawContactId = Integer.valueOf(info2.RID);
		// The phone and e-mail lists of this ContactInfo are iterated directly, so both must be
		// non-null.
		ContactInfo mContactInfo = info2.mContactInfo;
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI);
		builder.withSelection(
				ContactsContract.Data.RAW_CONTACT_ID
						+ "=? AND "
						+ ContactsContract.Data.MIMETYPE
						+ "!=? AND "
						+ ContactsContract.Data.MIMETYPE
						+ "!=?",
				new String[] {
						String.valueOf(rawContactId),
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
		operations.add(builder.build());

		List<PhoneInfo> phones = mContactInfo.getPhoneList();
		for (PhoneInfo p : phones) {
			{
				ContentValues values = new ContentValues();
				values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						rawContactId);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, p.number);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, p.type);
				// A label is written only for type 0 or below (0 is the custom type) and only when
				// the label is non-empty.
				if (p.type <= 0) {
					if (p.label != null && !"".equals(p.label)) {
						values.put(ContactsContract.CommonDataKinds.Phone.LABEL,
								p.label);
					}
				}
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

				operations.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValues(values).build());

			}
		}

		List<EmailInfo> mails = mContactInfo.getEmail();
		for (EmailInfo mail : mails) {
			{
				ContentValues values = new ContentValues();
				values.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
						rawContactId);
				values.put(ContactsContract.CommonDataKinds.Email.DATA, mail.email);
				values.put(ContactsContract.CommonDataKinds.Email.TYPE, mail.type);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				operations.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValues(values).build());
			}
		}

		 {
			// The organisation row is inserted even when org and title are null, so every update
			// leaves exactly one organisation row for the contact.
			ContentValues values = new ContentValues();
			values.put(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
					rawContactId);
			values.put(
					ContactsContract.CommonDataKinds.Organization.COMPANY,
					mContactInfo.getOrg());
			values.put(
					ContactsContract.CommonDataKinds.Organization.TITLE,
					mContactInfo.getTitle());
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValues(values).build());
		}
		{
		 
		 // Updates the structured name row that the delete above kept. If the raw contact has no
		 // such row, the update matches nothing and the name is not stored.
		 ContentProviderOperation.Builder builderput = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI);
			builderput.withSelection(
					ContactsContract.Data.RAW_CONTACT_ID
							+ "=? AND "
							+ ContactsContract.Data.MIMETYPE
							+ "=?",
					new String[] {
							String.valueOf(rawContactId),
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
							});
			builderput.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
					mContactInfo.getName());

			// The other name parts are cleared so the stored name matches what addNewContacts
			// writes, with the whole name in FAMILY_NAME.
			builderput.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, null);
			builderput.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, null);
			builderput.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, null);
			builderput.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, null);
			builderput.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, null);
			operations.add(builderput.build());
		}

	}

	
	public static String trim(String string) {
		// Null and the empty string are returned unchanged; any other string has every match of
		// the pattern replaced with nothing. getContactHash uses this on phone numbers.
		if (string == null || "".equals(string))
			return string;

		return string.replaceAll("-|(|)|\\t|\\\\t| |　", "");

	}
	public static String trimName(String string) {
		// Removes ASCII spaces only, so "Ann Lee" becomes "AnnLee" while tabs and other whitespace
		// stay.
		if (string == null || "".equals(string))
			return string;

		return string.replace(" ", "");
	}
	public static class ContactInfoStrAndID {
		/**
		 * Here mContactInfo is a String, unlike the ContactInfo object in ContactInfoAndID, and ID
		 * is an int rather than a String.
		 */
		public String mContactInfo;
		public int ID;
		public String version;
	}

	public static class ContactInfoAndID {
		/**
		 * The raw contact's VERSION as text; the five-pass reader keeps the highest version per
		 * contact.
		 */
		public String version;
		/**
		 * The contact id from the Contacts table in the five-pass reader, but the raw contact id
		 * in getPhoneContactsAndID_bak; applyBatchAdd sets it to the new contact id after an
		 * insert.
		 */
		public String CID;
		/**
		 * The raw contact id; addUpdateContacts targets it, and applyBatchAdd fills it for newly
		 * inserted contacts.
		 */
		public String RID;
		public int remote_contact_id = 0;
		public int action = 0;
		public int ignore = 0;
		/**
		 * Created with the holder, so the readers can set fields on it without a null check.
		 */
		public ContactInfo mContactInfo = new ContactInfo();
	}
	
}
