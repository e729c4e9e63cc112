/*
 * Links the Android contacts provider with the app's snapshot store (the ContactEboxDb instance)
 * for contact sync, and holds no state of its own. On the read side, getContacts walks every Data
 * row of one contact, maps each mimetype into a MelridexAPI Contact and tags it with this device's
 * ClientUID. On the write side, updateContactFromRemote asks the snapshot store to classify remote
 * contacts, and updateContact queues provider operations through addNewContacts or
 * addUpdateContacts. applyContacts then runs them in batches and reads back each raw contact's ids
 * and version, and the resulting snapshot rows are saved in one batchsaveSpan call at the end.
 * Many other methods are thin static wrappers that get the ContactEboxDb instance and forward
 * their arguments, often fixing a status value of 0 or 3.
 */
package com.galnovik.android.melridex.db.contact;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI.Contact;
import com.melridex.client.MelridexAPI.Contact.Address;
import com.melridex.client.MelridexAPI.Contact.ClientUID;
import com.melridex.client.MelridexAPI.Contact.Photo;
import com.melridex.client.MelridexAPI.Contact.Url;
import com.melridex.client.MelridexAPI.Contact.Weibo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Has no fields; every method is static and works only on its arguments, the contacts provider
 * reached through the Context, and the ContactEboxDb instance from getInstance.
 */
public class ContactDB {

    /**
     * 获取手机联系人相关规则数据
     * 
     * @param c
     * @param contactID
     * @param localid
     * @param contacts
     * @return
     */
    public static Contact getContacts(Context c, long contactID, long localid, Cursor contacts) {
        // A negative id returns null before any query is made, so the caller gets neither a
        // Contact nor a ClientUID entry.
        if (contactID < 0) {
            return null;
        }
        // A caller-supplied cursor is used as it is; otherwise one is opened over all Data rows of
        // contactID. Either way this method closes the cursor before it returns, even when it
        // returns null, so a caller must not use a cursor after passing it in.
        if (contacts == null) {

            ContentResolver resolver = c.getContentResolver();
            contacts = resolver.query(ContactsContract.Data.CONTENT_URI, MelridexConst.CONTACTS_DATA_PROJECTION,
                    "contact_id=?", new String[] { String.valueOf(contactID) }, null);
        }

        // A missing cursor or zero rows means there is nothing to map, so null is returned rather
        // than a Contact that would carry only a ClientUID.
        if (contacts == null || contacts.getCount() == 0) {
            if (contacts != null) {
                contacts.close();
            }
            return null;
        }
        // The typed collectors are filled across all rows and attached to contact only after the
        // loop. A contact with no phone, email, URL or IM rows therefore still gets empty objects
        // rather than nulls.
        Contact contact = new Contact();
        Contact.Email emails = new Contact.Email();
        Contact.Phone phones = new Contact.Phone();
        Url urls = new Url();
        Weibo weibo = new Weibo();
        
        // firstname and lastname are scratch values for the name row only; the results go into
        // contact.firstName and contact.lastName.
        String firstname = null;
        String lastname = null;

        // moveToFirst resets whatever position a caller-supplied cursor had, so every row is read
        // from the start.
        contacts.moveToFirst();
        do {
            // Column 12 is the mimetype. The order of MelridexConst.CONTACTS_DATA_PROJECTION fixes
            // every column index read below.
            String mimetype = contacts.getString(12);
            // When the caller passes 0, the local id is taken from column 0 of the first row and
            // kept for the rest of the loop. A nonzero argument is never replaced. If column 0
            // itself holds 0, the check simply runs again on the next row.
            if (localid == 0) {
                localid = contacts.getInt(0);
            }
            // Email types other than home and work, custom types included, are passed to setOther.
            // The first email also becomes the fallback display name while no name has been found.
            if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
                int type = contacts.getInt(2);
                String mail = contacts.getString(1);
                switch(type){
                case Email.TYPE_HOME:
                    emails.setHome(mail);
                    break;
                case Email.TYPE_WORK:
                    emails.setWork(mail);
                    break;
                default:
                    emails.setOther(mail);
                }
                if (contact.firstName == null && contact.lastName == null) {// 没有联系人名称,按邮箱显示
                    contact.firstName = mail;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/name".equals(mimetype)) {
                // A name row overwrites any fallback name taken from earlier rows.
                // contact.firstName gets column 3, and contact.lastName gets columns 5, 2 and 6
                // joined with every space removed; each null becomes an empty string. Example:
                // 5='Dr', 2='Ann Lee', 6='Jr' and 3='Wu' give firstName 'Wu' and lastName
                // 'DrAnnLeeJr'.
                String firstName = contacts.getString(2);
                firstname = firstName == null ? "" : firstName;
                String prefix = contacts.getString(5);
                String middlePrix = prefix == null ? "" : prefix;
                String lastName = contacts.getString(3);
                String lastNamePrix = lastName == null ? "" : lastName;
                String sufix = contacts.getString(6);
                String lastSuffix = sufix == null ? "" : sufix;
                // Only spaces are removed, so other separators inside the joined name are kept.
                lastname = (middlePrix + firstname + lastSuffix).replace(" ","");
                contact.firstName = lastNamePrix;
                contact.lastName = lastname;
            } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimetype)) {
                // Each address row adds a new Address. The list is created on the first one, so
                // contact.address stays null when the contact has no addresses. Types other than
                // home and work are stored as 'other', which addNewContacts and addUpdateContacts
                // map back to TYPE_OTHER.
                Address address = new Address();
                int type = contacts.getInt(2);
                address.setStreet(contacts.getString(4));
                address.setCity(contacts.getString(7));
                address.setState(contacts.getString(8));
                address.setZIP(contacts.getString(9));
                address.setCountry(contacts.getString(10));
                switch (type) {
                case StructuredPostal.TYPE_HOME:
                    address.setType("home");
                    break;
                case StructuredPostal.TYPE_WORK:
                    address.setType("work");
                    break;
                default:
                    address.setType("other");
                    break;
                }
                if (contact.address == null) {
                    contact.address = new ArrayList<Address>();
                }
                contact.address.add(address);
            } else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                // Dashes are stripped before storing, so '138-0013-8000' becomes '13800138000';
                // spaces and other characters stay.
                int type = contacts.getInt(2);
                String phone = contacts.getString(1).replace("-", "");
                switch (type) {
                case Phone.TYPE_HOME:
                    phones.setHome(phone);
                    break;
                case Phone.TYPE_WORK:
                    phones.setWork(phone);
                    break;
                case Phone.TYPE_FAX_HOME:
                    phones.setHomeFax(phone);
                    break;
                case Phone.TYPE_FAX_WORK:
                    phones.setWorkFax(phone);
                    break;
                case Phone.TYPE_MOBILE:
                    phones.setMobile(phone);
                    break;
                // Pager numbers are not stored in phones. The fallback-name check after the switch
                // still runs for them, so a pager number can become the display name.
                case Phone.TYPE_PAGER:
                    break;
                default:
                    phones.setOther(phone);
                }
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = phone;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/website".equals(mimetype)) {
                // Website type 1 is stored with setHome and type 2 with setWork. Every other type
                // goes to setOther.
                int type = contacts.getInt(2);
                String url = contacts.getString(1);
                switch (type) {
                case 1:
                    urls.setHome(url);
                    break;
                case 2:
                    urls.setWork(url);
                    break;
                default:
                    urls.setOther(url);
                    break;
                }
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = url;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/im".equals(mimetype)) {
                // The IM branch switches on column 5, not column 2, and keeps only PROTOCOL_QQ
                // apart. All other protocols go to setOther.
                int type = contacts.getInt(5);
                String im = contacts.getString(1);
                switch (type) {
                case Im.PROTOCOL_QQ:// qq
                    weibo.setQq(im);
                    break;
                default:
                    weibo.setOther(im);
                }
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = im;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/photo".equals(mimetype)) {
                // Only the presence of a non-null blob in column 11 is recorded. The image bytes
                // are not copied into the Contact; the Photo gets the constant string set below,
                // and getContactPhotoByID reads the bytes separately.
                byte[] bytes = contacts.getBlob(11);
                if (bytes != null) {
                    contact.photo = new Photo();
                    contact.photo.setPhoto("@");
                }
            } else if ("vnd.android.cursor.item/organization".equals(mimetype)) {
                contacts.getInt(2);
                // Each organization row overwrites contact.company, so with several such rows only
                // the last one read is kept. The note branch below works the same way for
                // contact.notes.
                String company = contacts.getString(1);
                contact.company = company;
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = company;
                    contact.lastName = "";
                }
            } else if (mimetype.equals("vnd.android.cursor.item/note")) {
                String note = contacts.getString(1);
                contact.notes = note;
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = note;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/nickname".equals(mimetype)) {// 昵称
                // 不检索
            } else if ("vnd.android.cursor.item/group_membership".equals(mimetype)) {
                // 组,不检索
            }
            // This check runs after every row. If no row so far has given a name, or the name is
            // empty on both sides, firstName becomes 'new'. Once that happens firstName is
            // non-null, so later email, phone, URL, IM, company or note rows no longer supply a
            // fallback; only a name row replaces it. Example: a photo row then a phone row leave
            // 'new', while a phone row then a photo row keep the phone number.
            if (contact.firstName == null ||
                    (contact.firstName.equals(contact.lastName) && "".equals(contact.lastName))) {// 都无法检索
                contact.firstName = "new";
            }

        } while (contacts.moveToNext());
        // The cursor is closed here whether it was opened above or supplied by the caller.
        contacts.close();
        if (contact.clientUid == null) {
            contact.clientUid = new ArrayList<ClientUID>();
        }
        // Appends one ClientUID that pairs this device's info with localid narrowed to int. This
        // is how the contact is linked to its local record on this device.
        contact.clientUid.add(new ClientUID(MelridexContext.mSystemInfo.getDeviceInfo(), (int) localid));
        // The collectors are attached last, so phones, emails, weibo and urls are always non-null
        // on a returned Contact. addNewContacts and addUpdateContacts dereference all four without
        // checks.
        contact.phones = phones;
        contact.emails = emails;
        contact.weibo = weibo;
        contact.urls = urls;
        return contact;
    }

    /**
     * 返回当前已经存在的快照信息
     * @param context
     * @param start
     * @param end
     * @return
     */
    public static HashMap<Integer, List<Integer>> getSnapContactsRange(Context context, Integer start, Integer end) {
        // Forwards the start and end bounds to the snapshot store unchanged and returns its map as
        // is.
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        return snapContacts.getSnapContactsRange(start, end);
    }

    /**
     * Passes status through as given, unlike insertSnapContact and updateSnapContact, which always
     * write status 3.
     */
    public static boolean updateContacts(Context context, int localid, int rawid, int remoteid, String firstname,
            String lastname, String photo, String hash, int version, int status) {
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        return snapContacts
                .updateContacts(localid, rawid, remoteid, firstname, lastname, photo, hash, version, status);
    }

    /**
     * Copies the bean's ids, names, photo path, hash and version into a snapshot update with
     * status fixed at 0.
     */
    public static boolean updateContact(Context context, ContactBean contactBean) {
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        long localID = contactBean.getLocalId();
        long rawID = contactBean.getRawID();
        long remoteID = contactBean.getRemoteID();
        String firstName = contactBean.getFirstName();
        String lastName = contactBean.getLastName();
        String photoPath = contactBean.getPhotoPath();
        String photoHash = contactBean.getPhotoHash();
        int version = contactBean.getVersion();
        return snapContacts.updateContacts(localID,rawID,remoteID,firstName,lastName,photoPath,photoHash,version,0);
    }
    /**
     * 删除快照信息
     * @param context
     * @param id
     * @return
     */
    public static boolean deleteContacts(Context context, int id) {
        // Any exception from the snapshot store is printed and reported as false. true only means
        // no exception was thrown, not that a row was found and removed.
        try {
            ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
            snapContacts.deleteSnapContacts(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 批量插入记录到原始数据库中
     * @param context
     * @param lists
     * @return
     */
    public static boolean batchInsertContacts(Context context, List<ContactBean> lists){
        // Same pattern as deleteContacts: true unless the snapshot store throws, and the exception
        // is printed rather than passed on.
        try{
            ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
            snapContacts.batchInsertContacts(context,lists);
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return false;
    }
    /**
     * 获取当前手机联系人记录数
     * @param context
     */
    public static Integer getLocalContactsCount(Context context){
        try {
            ContentResolver resolver = context.getContentResolver();
            // The query asks the Contacts URI for the _count column and reads the number from the
            // first row of the result.
            Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_count"}, null, null, null);
            contacts.moveToFirst();
            int count = contacts.getInt(0);
            contacts.close();
            return count;
        } catch (Exception e) {
            // 查询失败时按0条处理
            return 0;
        }
    }

    /**
     * 更新如果getConfigs数据库
     * @param context
     * @param syncTime
     */
    public static void updateContactsSyncTime(Context context, long syncTime) {
      ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(context);
      // A syncTime of 0 is skipped, so the stored configuration keeps its previous value.
      if (0 != syncTime) {
        syncContactsUtil.updateContactsConfigs(context, syncTime);
      }
    }
    /**
     * 按remoteID获取记录详细信息
     * @param context
     * @param remoteid
     * @return
     */
    public static HashMap<String, Object> getSnapContactsByRemoteId(Context context, long remoteid) {
        // Returns the snapshot store's column map for the remote id as is; this method adds no
        // null handling.
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        return snapContacts.getSnapContactsByRemoteId(remoteid);
    }
    /**
     * 按rawId获取记录详细信息
     * @param context
     * @param rawId
     * @return
     */
    public static HashMap<String, Object> getSnapContactsByRawId(Context context, long rawId) {
        // Same as getSnapContactsByRemoteId but keyed by the raw contact id.
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        return snapContacts.getSnapContactsByRawId(rawId);
    }
    /**
     * 清空快照库记录表
     * @param context
     */
    public static void clearSpapContact(Context context){
        // Forwards to the snapshot store to clear its contact records; provider contacts are not
        // touched here.
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        snapContacts.clearSpapContact();
    }
    /**
     * 根据remoteid删除快照库中记录
     * @param context
     * @param remoteId
     */
    public static void deleteSnapContactsRemoteId(Context context,int remoteId){
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        snapContacts.deleteSnapContactsRemoteId(remoteId);
    }
    /**
     * 获取快照库中的记录数
     * @param context
     * @param condition
     * @return
     */
    public static int getCount(Context context, String condition){
        // The condition string goes to the snapshot store unchanged; count starts at 0 but is
        // always overwritten by the store's result.
        int count = 0;
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        count  =snapContacts.getCount(condition);
        return count;
    }
    
    /**
     * 获取快照库中需要新增和更新的数据
     * @param context
     * @return
     */
    public static Vector<HashMap<String, Integer>> getSnapContactCreateAndMod(Context context) {
      // Returns the snapshot store's vector of maps for records needing an insert or an update,
      // with no further filtering here.
      ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(context);
      return syncContactsUtil.getSnapContactsCreateAndMod();
  }
    /**
     * 获取所有snap中所有确定删除的联系人
     * @param context
     * @return
     */
    public static String getSnapContactDel(Context context) {
      ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(context);
      return syncContactsUtil.getSnapContactsDel();
  }
    /**
     * 获取所有snap中本地已经删除的联系人
     * @param context
     * @return
     */
    public static String getSnapContactDelByRemot(Context context,int start) {
      ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(context);
      return syncContactsUtil.getSnapContactsDel();
  }
    /**
     * 获取所有snap中头像变化的联系人
     * @param context
     * @return
     */
    public static Vector<HashMap<String, String>> getSnapContactPhoto(Context context) {
      // Returns the snapshot store's list of photo records as is.
      ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(context);
      return syncContactsUtil.getSnapContactsPhoto();
  }
    /**
     * 返回某个联系人的头像hash
     * @param c
     * @param contactId
     * @return
     */
    public static HashMap<String, String> getSnapContactPhotoByID(Context c, long contactId) {
        // Returns the stored photo data for one id from the snapshot store; this method does not
        // read the contacts provider.
        ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(c);
        return syncContactsUtil.getSnapContactsPhotoByID(contactId);
    }
    
    public static byte[] getContactPhotoByID(Context c, long contactId) {
        if (contactId < 0) {
            return null;
        }
        // Reads the data15 column of the contact's photo row. If several photo rows exist, only
        // the first one returned is used. The result is null for a negative id, when there is no
        // photo row, or when reading throws. After the query the cursor is closed in the finally
        // block on every path, including the early return.
        ContentResolver resolver = c.getContentResolver();
        String[] PROJECTION = new String[] {"data15"}; 
        String SELECTION = "contact_id=? AND mimetype=?"; 
        Cursor cr = resolver.query(
                ContactsContract.Data.CONTENT_URI, 
                PROJECTION, 
                SELECTION, 
                new String[] {
                String.valueOf(contactId), 
                "vnd.android.cursor.item/photo"}, null);
        byte[] photoBuff = null;
        try{
            if(cr.getCount() == 0) {
                return null;
            }
            cr.moveToFirst();
            photoBuff = cr.getBlob(0);
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            cr.close();
        }
        return photoBuff;
    }
    
    /**
     * 那本地结果和服务器数据同步
     * @param c
     * @param remoteContacts
     * @param operate
     */
    public static List<Integer[]> updateContactFromRemote(Context c, Map<Integer, Contact> remoteContacts, AbstractItemOperate operate){
        // The snapshot store turns the remote map into Integer[] entries. updateContact reads slot
        // 1 as the raw id, slot 2 as the action and slot 3 as the key into remoteContacts, applies
        // them to the provider, and hands back the same list object.
        ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(c);
        List<Integer[]> list = syncContactsUtil.getSnapContactsByRemote(remoteContacts);
        return updateContact(c, list, remoteContacts, operate);
    }
    
    /**
     * 仅获取手机联系人数据
     * @param c
     * @param contactID
     * @param localid
     */
    public static Contact getContacts(Context c, int contactID, int localid){
        // Maps rows to fields exactly like the cursor-taking overload. The differences: it always
        // opens and closes its own cursor, and it keeps localid exactly as passed instead of
        // reading column 0 when it is 0.
        if (contactID < 0) {
            return null;
        }
        
        ContentResolver resolver = c.getContentResolver();
        Cursor contacts = resolver.query(ContactsContract.Data.CONTENT_URI, MelridexConst.CONTACTS_DATA_PROJECTION,
                "contact_id=?", new String[] { String.valueOf(contactID) }, null);

        if (contacts == null || contacts.getCount() == 0) {
            if (contacts != null) {
                contacts.close();
            }
            return null;
        }
        Contact contact = new Contact();
        Contact.Email emails = new Contact.Email();
        Contact.Phone phones = new Contact.Phone();
        Url urls = new Url();
        Weibo weibo = new Weibo();
        
        String firstname = null;
        String lastname = null;

        contacts.moveToFirst();
        do {
            // Column 12 holds the mimetype here too, because the same CONTACTS_DATA_PROJECTION
            // fixes the column order.
            String mimetype = contacts.getString(12);
            if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
                int type = contacts.getInt(2);
                String mail = contacts.getString(1);
                switch(type){
                case Email.TYPE_HOME:
                    emails.setHome(mail);
                    break;
                case Email.TYPE_WORK:
                    emails.setWork(mail);
                    break;
                default:
                    emails.setOther(mail);
                }
                if (contact.firstName == null && contact.lastName == null) {// 没有联系人名称,按邮箱显示
                    contact.firstName = mail;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/name".equals(mimetype)) {
                String firstName = contacts.getString(2);
                firstname = firstName == null ? "" : firstName;
                String prefix = contacts.getString(5);
                String middlePrix = prefix == null ? "" : prefix;
                String lastName = contacts.getString(3);
                String lastNamePrix = lastName == null ? "" : lastName;
                String sufix = contacts.getString(6);
                String lastSuffix = sufix == null ? "" : sufix;
                // Same name rule as the other overload: column 3 goes to firstName, and columns 5,
                // 2 and 6 joined without spaces go to lastName.
                lastname = (middlePrix + firstname + lastSuffix).replace(" ","");
                contact.firstName = lastNamePrix;
                contact.lastName = lastname;
            } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimetype)) {
                Address address = new Address();
                int type = contacts.getInt(2);
                address.setStreet(contacts.getString(4));
                address.setCity(contacts.getString(7));
                address.setState(contacts.getString(8));
                address.setZIP(contacts.getString(9));
                address.setCountry(contacts.getString(10));
                switch (type) {
                case StructuredPostal.TYPE_HOME:
                    address.setType("home");
                    break;
                case StructuredPostal.TYPE_WORK:
                    address.setType("work");
                    break;
                default:
                    address.setType("other");
                    break;
                }
                if (contact.address == null) {
                    contact.address = new ArrayList<Address>();
                }
                contact.address.add(address);
            } else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                int type = contacts.getInt(2);
                // Dashes are stripped here as well, and pager numbers are again left out of
                // phones.
                String phone = contacts.getString(1).replace("-", "");
                switch (type) {
                case Phone.TYPE_HOME:
                    phones.setHome(phone);
                    break;
                case Phone.TYPE_WORK:
                    phones.setWork(phone);
                    break;
                case Phone.TYPE_FAX_HOME:
                    phones.setHomeFax(phone);
                    break;
                case Phone.TYPE_FAX_WORK:
                    phones.setWorkFax(phone);
                    break;
                case Phone.TYPE_MOBILE:
                    phones.setMobile(phone);
                    break;
                case Phone.TYPE_PAGER:
                    break;
                default:
                    phones.setOther(phone);
                }
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = phone;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/website".equals(mimetype)) {
                int type = contacts.getInt(2);
                String url = contacts.getString(1);
                switch (type) {
                case 1:
                    urls.setHome(url);
                    break;
                case 2:
                    urls.setWork(url);
                    break;
                default:
                    urls.setOther(url);
                    break;
                }
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = url;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/im".equals(mimetype)) {
                int type = contacts.getInt(5);
                String im = contacts.getString(1);
                switch (type) {
                case Im.PROTOCOL_QQ:// qq
                    weibo.setQq(im);
                    break;
                default:
                    weibo.setOther(im);
                }
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = im;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/photo".equals(mimetype)) {
                byte[] bytes = contacts.getBlob(11);
                if (bytes != null) {
                    contact.photo = new Photo();
                    contact.photo.setPhoto("@");
                }
            } else if ("vnd.android.cursor.item/organization".equals(mimetype)) {
                int type = contacts.getInt(2);
                String company = contacts.getString(1);
                contact.company = company;
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = company;
                    contact.lastName = "";
                }
            } else if (mimetype.equals("vnd.android.cursor.item/note")) {
                String note = contacts.getString(1);
                contact.notes = note;
                if (contact.firstName == null && contact.lastName == null) {
                    contact.firstName = note;
                    contact.lastName = "";
                }
            } else if ("vnd.android.cursor.item/nickname".equals(mimetype)) {// 昵称
                // 不检索
            } else if ("vnd.android.cursor.item/group_membership".equals(mimetype)) {
                // 组,不检索
            }
            // Same 'new' fallback as the other overload, with the same dependence on row order.
            if (contact.firstName == null ||
                    (contact.firstName.equals(contact.lastName) && "".equals(contact.lastName))) {// 都无法检索
                contact.firstName = "new";
            }

        } while (contacts.moveToNext());
        contacts.close();
        if (contact.clientUid == null) {
            contact.clientUid = new ArrayList<ClientUID>();
        }
        // localid is already an int here, so no narrowing cast is needed for the ClientUID.
        contact.clientUid.add(new ClientUID(MelridexContext.mSystemInfo.getDeviceInfo(), localid));
        contact.phones = phones;
        contact.emails = emails;
        contact.weibo = weibo;
        contact.urls = urls;
        return contact;
    }
    
    /**
     * 根据新旧联系人数据信息处理联系人操作
     * @param context
     * @param list
     * @param remoteContacts
     * @param operate
     * @return
     */
    @SuppressLint("UseSparseArrays")
    private static List<Integer[]> updateContact(Context context, List<Integer[]> list, Map<Integer, Contact> remoteContacts, AbstractItemOperate operate){
        // insertSpanlst and updateSpanlst gather snapshot rows from every batch and are saved
        // together at the end. raw2local maps a batch operation index to {remote key, raw id,
        // action}.
        List<ContentValues> insertSpanlst = new ArrayList<ContentValues>();
        List<ContentValues> updateSpanlst = new ArrayList<ContentValues>();
        Map<Integer, Long[]> raw2local = new HashMap<Integer, Long[]>();
        // The total counts two units per entry: one while queuing operations here and one in
        // applyContacts while building snapshot rows. onProgress fires only when the per-mille
        // value rises. With 5000 entries total_progress is 10000 and a call happens about every
        // tenth entry; with 500 entries it happens on every one.
        int total_progress = list.size()*2;
        int orignProgress = 1;
        int pre_progress = 0;
        List<Long> lst = new ArrayList<Long>();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Integer[] id: list) {
            double d = (double)orignProgress * 1000.0 / (double)total_progress;
            int progress = (int)Math.floor(d);
            if(progress > pre_progress){
                operate.onProgress(orignProgress, total_progress);
            } else{
                progress = pre_progress;
            }
            orignProgress++;
            pre_progress = progress;
            
            // append is {remote key, raw id, action}. For an update the raw id is the existing
            // one. For a new contact it starts as whatever the entry held, and applyContacts
            // replaces it with the id of the inserted raw contact.
            Long[] append = new Long[]{(long)(id[3]), (long)id[1], (long)id[2]};
            // Action 1 queues addUpdateContacts and action 0 queues addNewContacts. Any other
            // value only advances the progress counter and adds no operations.
            switch (id[2]) {
            default:
                break;
            // raw2local is keyed by operations.size() before this contact's operations are added.
            // That is the index of its first operation, which lets applyContacts match it to the
            // result at the same index.
            case 1:
                //raw_id
                raw2local.put(operations.size(), append);
                lst.add((long)id[1]);
                addUpdateContacts(context, id[1], remoteContacts.get(id[3]), operations);
                break;
            case 0:
                raw2local.put(operations.size(), append);
                Contact remote = remoteContacts.get(id[3]);
                addNewContacts(context, remote, operations);
                break;
            }
            // A batch is flushed when the counter reaches a multiple of 100: the first time after
            // 99 entries, then every 100 entries, because the counter starts at 1 and jumps by 100
            // after each flush. A flush happens only between contacts, so one contact's operations
            // never span two batches. Clearing operations and raw2local restarts the indexes at 0,
            // which the back references and raw2local keys rely on. The jump of 100 moves the
            // counter past the units applyContacts reports for the batch.
            if (orignProgress > 0 && orignProgress % 100 == 0) {
                applyContacts(context, operations, remoteContacts, raw2local, insertSpanlst, updateSpanlst, total_progress, orignProgress, operate);
                operations.clear();
                raw2local.clear();
                orignProgress += 100;
            }
        }
        // Whatever is left after the last full batch is applied here. If the list was empty or
        // held only unknown actions, nothing is applied.
        if (operations.size()>0) {
            applyContacts(context, operations, remoteContacts, raw2local, insertSpanlst, updateSpanlst, total_progress, orignProgress, operate);
            raw2local.clear();
        }
        // Reports completion once, whatever the rounding of the intermediate per-mille steps.
        operate.onProgress(total_progress, total_progress);
        ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
        // Every snapshot row from every batch is written in this single call. updateContact always
        // passes non-null lists, so applyContacts never writes rows on its own here. A batch whose
        // applyBatch failed adds no rows.
        snapContacts.batchsaveSpan(insertSpanlst, updateSpanlst);
        return list;
    }
    
    /**
     * 添加新的联系人操作logs
     * @param context
     * @param remote
     * @param operations
     */
    public static void addNewContacts(Context context, Contact remote, ArrayList<ContentProviderOperation> operations){
        // base is the index the raw-contact insert will have within operations. Every data row
        // refers to it with withValueBackReference, so the provider fills in the new raw contact
        // id when the batch runs. This only works if the whole list goes to one applyBatch call,
        // which updateContact ensures by flushing only between contacts.
        int base = operations.size();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                RawContacts.CONTENT_URI);
        // Null account type and name create the raw contact without an account. Disabled
        // aggregation keeps the provider from merging it with another contact.
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
        operations.add(builder.build());
        
        // Null names become empty strings on the caller's Contact object itself. applyContacts
        // later reads the same object from remoteContacts, so the snapshot row gets the empty
        // strings too.
        remote.firstName = remote.firstName == null ? "" : remote.firstName;
        remote.lastName = remote.lastName == null ? "" : remote.lastName;
        //create names
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
        // firstName is written to FAMILY_NAME and lastName to GIVEN_NAME. A name row is always
        // inserted, even when both values are empty.
        builder.withValue(StructuredName.FAMILY_NAME, remote.firstName);
        builder.withValue(StructuredName.GIVEN_NAME, remote.lastName);
        operations.add(builder.build());
        
        //create notes
        if (remote.notes != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/note");
            builder.withValue(Note.NOTE, remote.notes);
            operations.add(builder.build());
        }
        
        //create phones
        if (remote.phones.getHome() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            builder.withValue(Phone.NUMBER, remote.phones.getHome());
            builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
            operations.add(builder.build());
        }
        if ((remote.phones).getMobile() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            builder.withValue(Phone.NUMBER, remote.phones.getMobile());
            builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
            operations.add(builder.build());
        }
        if ((remote.phones).getWork() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            builder.withValue(Phone.NUMBER, remote.phones.getWork());
            builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
            operations.add(builder.build());
        }
        
        if ((remote.phones).getHomeFax() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            builder.withValue(Phone.NUMBER, remote.phones.getHomeFax());
            builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
            operations.add(builder.build());
        }
        
        if ((remote.phones).getWorkFax() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            builder.withValue(Phone.NUMBER, remote.phones.getWorkFax());
            builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
            operations.add(builder.build());
        }
        
        // Every other phone is written as TYPE_OTHER, whatever type the number had on the source
        // side.
        if ((remote.phones).getOther() != null) {
            for (String otherPhone : (remote.phones).getOther()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                builder.withValue(Phone.NUMBER, otherPhone);
                builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
                operations.add(builder.build());
            }
        }
        //create emails
        if ((remote.emails).getHome() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
            builder.withValue(Email.DATA, remote.emails.getHome());
            builder.withValue(Email.TYPE, Email.TYPE_HOME);
            operations.add(builder.build());
        }
        if ((remote.emails).getWork() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
            builder.withValue(Email.DATA, remote.emails.getWork());
            builder.withValue(Email.TYPE, Email.TYPE_WORK);
            operations.add(builder.build());
        }
        // Other emails become TYPE_OTHER rows, one per list element, in list order.
        if ((remote.emails).getOther() != null) {
            for (String otherEmail : remote.emails.getOther()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
                builder.withValue(Email.DATA, otherEmail);
                builder.withValue(Email.TYPE, Email.TYPE_OTHER);
                operations.add(builder.build());
            }
        }
        //create urls
        if ((remote.urls).getHome() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/website");
            builder.withValue(Website.URL, remote.urls.getHome());
            builder.withValue(Website.TYPE, Website.TYPE_HOME);
            operations.add(builder.build());
        }
        if ((remote.urls).getWork() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/website");
            builder.withValue(Website.URL, remote.urls.getWork());
            builder.withValue(Website.TYPE, Website.TYPE_WORK);
            operations.add(builder.build());
        }
        // Other URLs are written with Website.TYPE_OTHER, one row each.
        if ((remote.urls).getOther() != null) {
            for (String otherUrl : remote.urls.getOther()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/website");
                builder.withValue(Website.URL, otherUrl);
                builder.withValue(Website.TYPE, Website.TYPE_OTHER);
                operations.add(builder.build());
            }
        }
        //create ims
        if ((remote.weibo).getQq() != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im");
            builder.withValue(Im.DATA, remote.weibo.getQq());
            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ);
            operations.add(builder.build());
        }
        if ((remote.weibo).getOther() != null) {
            for (String otherIm : remote.weibo.getOther()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im");
                builder.withValue(Im.DATA, otherIm);
                // Other IM entries are written with protocol value 7, the same value
                // addUpdateContacts uses.
                builder.withValue(Im.PROTOCOL, 7);
                operations.add(builder.build());
            }
        }
        //create addresses
        if (remote.address != null) {
            for (Address add : remote.address) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");
                builder.withValue(StructuredPostal.STREET, add.getStreet());
                builder.withValue(StructuredPostal.CITY, add.getCity());
                builder.withValue(StructuredPostal.REGION, add.getState());
                builder.withValue(StructuredPostal.COUNTRY, add.getCountry());
                builder.withValue(StructuredPostal.POSTCODE, add.getZIP());
                if ("home".equals(add.getType())) {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                } else if ("work".equals(add.getType())) {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                } else {
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
                }
                operations.add(builder.build());
            }
        }
        //create organization
        if (remote.company != null) {
            // The company goes in with an empty title and TYPE_WORK, regardless of any title or
            // type the remote side had.
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, base);
            builder.withValue(Data.MIMETYPE, "vnd.android.cursor.item/organization");
            builder.withValue(Organization.COMPANY, remote.company);
            builder.withValue(Organization.TITLE, "");
            builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
            operations.add(builder.build());
        }
    }
    
    /**
     * Builds one snapshot row. Ids and version equal to -1 and null strings are left out of the
     * values, and status is always 3. Example: (12, 34, -1, 'Li', null, null, null, 5, t) gives
     * local_id 12, raw_id 34, first_name 'Li', version 5 and status 3, with no remote_id,
     * last_name, photo or hash keys.
     */
    private static ContentValues createsaveval(int localID, int rawID, int remoteID, String firstName, String lastName, String photoPath, String photoHash, int version, long time){
        ContentValues values = new ContentValues();
        if(-1 != localID){
            values.put("local_id", localID);
        }
        if(-1 != rawID){
            values.put("raw_id", rawID);
        }
        if (-1 != remoteID) {
            values.put("remote_id", remoteID);
        }
        if (null != firstName) {
            values.put("first_name", firstName);
        }
        if (null != lastName) {
            values.put("last_name", lastName);
        }
        if (null != photoPath) {
            values.put("photo", photoPath);
        }
        if (null != photoHash) {
            values.put("hash", photoHash);
        }
        if (-1 != version) {
            values.put("version", version);
        }
        values.put("status", 3);
        return values;
    }
    
    /**
     * 批量执行数据库操作并将新增ID添加到realID列表中
     * @param context
     * @param operations
     * @param contacts
     * @param realID
     */
    public static void applyContacts(Context context, ArrayList<ContentProviderOperation> operations, Map<Integer, Contact> contacts, Map<Integer, Long[]> realID, List<ContentValues> insertSpanlst, List<ContentValues> updateSpanlst,int total_progress, int maxProgress, AbstractItemOperate operate){
        try {
            // Runs the queued operations as one provider batch. If it throws, the error is logged
            // and no snapshot rows are recorded for this batch.
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

            // Results come back in the same order as operations, so result i belongs to operation
            // i. Only raw-contact inserts return a URI under RawContacts.CONTENT_URI, and for
            // those at a raw2local key the parsed id replaces slot 1. Update entries start with a
            // Data delete, whose result has no such URI, so they keep their existing raw id.
            int index = 0;
            for (ContentProviderResult result : results) {
                if (result.uri != null && result.uri.toString().startsWith(RawContacts.CONTENT_URI.toString())) {
                    long id = ContentUris.parseId(result.uri);
                    if (realID.containsKey(index)) {
                        Long[] v = realID.get(index);
                        if (v != null) {
                            v[1] = id;
                            realID.put(index, v);
                        }
                    }
                }
                index++;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            MLog.e(context.getClass().getSimpleName(), "insert contact error: "
                    + (e.getMessage() == null ? "none error message" : e.getMessage()));
            return;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            MLog.e(context.getClass().getSimpleName(), "insert contact error: "
                    + (e.getMessage() == null ? "none error message" : e.getMessage()));
            return;
        }
        // In the second pass each entry of this batch gets one provider query, which reads the
        // contact id, raw id and version of its raw contact for the snapshot row.
        Collection<Long[]> collection = realID.values();
        double d = (double)maxProgress * 1000.0 / (double)total_progress;
        // pre_progress starts at the per-mille value for maxProgress, so a report happens only
        // after maxProgress has moved into a higher step. maxProgress is a local copy; the
        // caller's counter is not changed, which is why updateContact adds 100 itself.
        int pre_progress = (int)Math.floor(d);
        for (Long[] Value : collection) {
            double d1 = (double)maxProgress * 1000.0 / (double)total_progress;
            int progress = (int)Math.floor(d1);
            if(progress > pre_progress){
                operate.onProgress(maxProgress, total_progress);
                pre_progress = progress;
            }
            maxProgress++;
            Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, Value[1]);
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[] {
                    RawContacts.CONTACT_ID, RawContacts._ID, RawContacts.VERSION
            }, null, null, null);
            // If the raw contact cannot be read (a null cursor, no row, or an exception), the
            // three values stay -1 and no snapshot row is produced for this entry.
            if (cursor != null) {
                int localID = -1;
                int rawId = -1;
                int version = -1;
                try {
                    if (cursor.moveToFirst()) {
                        localID = cursor.getInt(0);
                        rawId = cursor.getInt(1);
                        version = cursor.getInt(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }

                if (version != -1 && localID != -1 && rawId != -1) {
                    // Value[0] is the remote key from the list entry. It fetches the same Contact
                    // object that supplied the batch, and that object's id narrowed to int becomes
                    // the snapshot's remote id.
                    Contact contact = contacts.get(Value[0].intValue());
                    String photoPath = null;
                    String photoHash = null;
                    if (contact.photo != null) {
                        photoPath = contact.photo.getPhoto();
                        photoHash = contact.photo.getHash();
                    }
                    // Value[2] repeats the action: 0 produces an insert row and 1 an update row. A
                    // null list makes the row write at once through insertSnapContact or
                    // updateSnapContact instead of being deferred.
                    if (Value[2] == 0) {
                      if (null == insertSpanlst) {
                          insertSnapContact(context, localID, rawId, (int) contact.id, contact.firstName, contact.lastName, photoPath, photoHash, version, contact.updatedAt);
                      } else {
                          //批量插入
                          insertSpanlst.add(createsaveval(localID, rawId, (int) contact.id, contact.firstName, contact.lastName, photoPath, photoHash, version, contact.updatedAt));
                      }
                    } else if (Value[2] == 1) {
                        if (null == updateSpanlst) {
                            updateSnapContact(context, localID, rawId, (int) contact.id, contact.firstName, contact.lastName, photoPath, photoHash, version, contact.updatedAt);
                        } else {
                            //批量插入
                            updateSpanlst.add(createsaveval(localID, rawId, (int) contact.id, contact.firstName, contact.lastName, photoPath, photoHash, version, contact.updatedAt));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 添加更新联系人的操作logs
     * @param context
     * @param rawid
     * @param contact
     * @param operations
     */
    public static void addUpdateContacts(Context context, int rawid, Contact contact, ArrayList<ContentProviderOperation> operations){
        
        
        // Clears every data row of the raw contact except its name, photo, nickname and group
        // membership, then re-inserts rows
        // from contact. The delete must stay first in the batch, or it would remove the rows
        // inserted after it. The photo row is never touched here.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Data.CONTENT_URI);
        builder.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "!=? AND " +
                Data.MIMETYPE + "!=? AND " + Data.MIMETYPE + "!=? AND " + Data.MIMETYPE + "!=?",
                new String[] { String.valueOf(rawid), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE });
        operations.add(builder.build());
        //create notes
        if (contact.notes != null) {
            // Rows here are built from ContentValues with raw column names: data1 carries the
            // value and data2 the type, the same columns addNewContacts fills through the typed
            // constants. No back reference is needed because rawid already exists in the provider.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.notes);
            values.put("mimetype", "vnd.android.cursor.item/note");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        //create phones
        if (contact.phones.getHome() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.phones.getHome());
            values.put("data2", Phone.TYPE_HOME);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        if ((contact.phones).getMobile() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.phones.getMobile());
            values.put("data2", Phone.TYPE_MOBILE);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        if ((contact.phones).getWork() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.phones.getWork());
            values.put("data2", Phone.TYPE_WORK);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        
        if ((contact.phones).getHomeFax() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.phones.getHomeFax());
            values.put("data2", Phone.TYPE_FAX_HOME);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        
        if ((contact.phones).getWorkFax() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.phones.getWorkFax());
            values.put("data2", Phone.TYPE_FAX_WORK);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        
        // Each other phone becomes a separate TYPE_OTHER row, as in addNewContacts.
        if ((contact.phones).getOther() != null) {
            for (String otherPhone : (contact.phones).getOther()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
                values.put("data1", otherPhone);
                values.put("data2", Phone.TYPE_OTHER);
                values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
            }
        }
        //create emails
        if ((contact.emails).getHome() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.emails.getHome());
            values.put("data2", Email.TYPE_HOME);
            values.put("mimetype", "vnd.android.cursor.item/email_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        if ((contact.emails).getWork() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.emails.getWork());
            values.put("data2", Email.TYPE_WORK);
            values.put("mimetype", "vnd.android.cursor.item/email_v2");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        // Other emails are written one row each, with Email.TYPE_OTHER in data2.
        if ((contact.emails).getOther() != null) {
            for (String otherEmail : contact.emails.getOther()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
                values.put("data1", otherEmail);
                values.put("data2", Email.TYPE_OTHER);
                values.put("mimetype", "vnd.android.cursor.item/email_v2");
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
            }
        }
        //create urls
        if ((contact.urls).getHome() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.urls.getHome());
            values.put("data2", Website.TYPE_HOME);
            values.put("mimetype", "vnd.android.cursor.item/website");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        if ((contact.urls).getWork() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.urls.getWork());
            values.put("data2", Website.TYPE_WORK);
            values.put("mimetype", "vnd.android.cursor.item/website");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        if ((contact.urls).getOther() != null) {
            for (String otherUrl : contact.urls.getOther()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
                values.put("data1", otherUrl);
                values.put("data2", Website.TYPE_OTHER);
                values.put("mimetype", "vnd.android.cursor.item/website");
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
            }
        }
        //create ims
        if ((contact.weibo).getQq() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.weibo.getQq());
            // IM rows set Im.PROTOCOL instead of data2, because the protocol, not the type, is
            // what getContacts reads back.
            values.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
            values.put("mimetype", "vnd.android.cursor.item/im");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        if ((contact.weibo).getOther() != null) {
            for (String otherIm : contact.weibo.getOther()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
                values.put("data1", otherIm);
                // Other IM entries use protocol value 7, matching addNewContacts.
                values.put(Im.PROTOCOL, 7);
                values.put("mimetype", "vnd.android.cursor.item/im");
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
            }
        }
        //create addresses
        if (contact.address != null) {
            for (Address add : contact.address) {
                // The type starts at 0 but every branch overwrites it: 'home' gives TYPE_HOME,
                // 'work' gives TYPE_WORK, and anything else, null included, gives TYPE_OTHER.
                int type = 0;
                if ("home".equals(add.getType())) {
                    type = StructuredPostal.TYPE_HOME;
                } else if ("work".equals(add.getType())) {
                    type = StructuredPostal.TYPE_WORK;
                } else {
                    type = StructuredPostal.TYPE_OTHER;
                }
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
                values.put(StructuredPostal.STREET, add.getStreet());
                values.put(StructuredPostal.CITY, add.getCity());
                values.put(StructuredPostal.REGION, add.getState());
                values.put(StructuredPostal.COUNTRY, add.getCountry());
                values.put(StructuredPostal.POSTCODE, add.getZIP());
                values.put("data2", type);
                values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
            }
        }
        //create organization
        if (contact.company != null) {
            // The company is written with TYPE_WORK. Unlike addNewContacts, no title column is
            // set.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawid);
            values.put("data1", contact.company);
            values.put("data2", Organization.TYPE_WORK);
            values.put("mimetype", "vnd.android.cursor.item/organization");
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
        }
        //update name
        builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
        builder.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] {
                String.valueOf(rawid), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        });
        builder.withValue(StructuredName.FAMILY_NAME, contact.firstName);
        builder.withValue(StructuredName.GIVEN_NAME, contact.lastName);
        builder.withValue(StructuredName.PREFIX, null);
        builder.withValue(StructuredName.SUFFIX, null);
        builder.withValue(StructuredName.MIDDLE_NAME, null);
        operations.add(builder.build());
    }

    /**
     * 根据raw_id获取对应的联系人数据库中新的版本号信息
     * @param c
     * @param localid
     * @param rawid
     * @return
     */
    public static boolean updateContactVersion(Context c, int localid, int rawid) {
        ContentResolver resolver = c.getContentResolver();
        // Queries the Data URI for the raw contact's rows and reads the version column of the
        // first row only.
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI, 
                new String[] {
                    RawContacts.VERSION
                }, 
                Data.RAW_CONTACT_ID + "=?", 
                new String[] {
                String.valueOf(rawid)
        }, null);
        if (cursor != null) {
            // -1 marks that no version was read: a null cursor, no rows, or an exception while
            // reading. In any of these cases the method returns false.
            int version = -1;
            try {
                if (cursor.moveToFirst()) {
                    version = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
            // Only localid, version and status 3 carry values in this update. Raw id, remote id,
            // names, photo and hash are passed as -1 or null.
            if (version != -1 && localid != -1) {
                //更新
                return updateSnapContact(c, localid, -1, -1, null, null, null, null, version, 0L);
            }
        }
        return false;
    }

    /**
     * 内部插入联系人数据库记录
     * @param context
     * @param localid
     * @param rawId
     * @param id
     * @param firstname
     * @param lastname
     * @param path
     * @param version
     * @param time
     * @return
     */
    public static boolean insertSnapContact(Context context, int localid, int rawId, int id, String firstname, String lastname, String path, String hash, int version, long time) {
        // Status is always 3 for rows written through this helper. The result is whatever the
        // snapshot store's insert reports.
        ContactEboxDb snapContracts = ContactEboxDb.getInstance(context);
        return snapContracts.insertContacts(localid, rawId, id, firstname, lastname, path, hash, version, 3);
    }
    
    /**
     * 内部更新联系人数据库记录
     * @param context
     * @param localid
     * @param rawId
     * @param id
     * @param firstname
     * @param lastname
     * @param path
     * @param version
     * @param time
     * @return
     */
    public static boolean updateSnapContact(Context context, int localid, int rawId, int id, String firstname, String lastname, String path, String hash, int version, long time) {
      // Same as insertSnapContact but as an update, again with status fixed at 3.
      ContactEboxDb syncContacts = ContactEboxDb.getInstance(context);
      return syncContacts.updateContacts(localid, rawId, id, firstname, lastname, path, hash, version, 3);
    }
    
    private static boolean updateSnapContactMod(Context context, int localid, int rawId, int id, String firstname, String lastname, String path, String hash, int version, long time) {
      ContactEboxDb snapContacts = ContactEboxDb.getInstance(context);
      // Looks the snapshot up by localid and returns false when none exists.
      HashMap<String, Object> snap = snapContacts.getSnapContactsById(localid);
      
      if(null == snap){
        return false;
      }
      // The snapshot's own stored raw_id is written back rather than the rawId argument, and
      // status is 1.
      rawId = (Integer) snap.get("raw_id");
      return snapContacts.updateContacts(localid, rawId, id, firstname, lastname, path, hash, version, 1);
    }

    /**
     * 根据rawid更新联系人信息
     * @param c
     * @param localId
     * @param rawid
     * @param id
     * @param firstname
     * @param lastname
     * @param path
     * @param version
     * @param time
     * @return
     */
    public static boolean updateSnapContactByRawID(Context c, int localId, int rawid, int id, int rawidcontact, String firstname, String lastname, String path, int version, long time) {
        ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(c);
        // Status is fixed at 3. On failure the method returns at once and the sync time is not
        // touched.
        boolean ret = syncContactsUtil.updateContactByRawID(localId, rawid, id, rawidcontact, firstname, lastname, path, version, 3);
        if(!ret){
            return false;
        }
        // A nonzero time also advances the stored contacts sync time through
        // updateContactsConfigs, which only ever moves it forward.
        if (0 != time) {
            updateContactsConfigs(c, time);
        }
        return true;
    }
    
    /**
     * 根据远程联系人数据删除快照库记录
     * @param c
     * @param remoteContactID
     */
    public static void deleteContactForRemote(Context c, int remoteContactID){
        // The same number serves both as the raw contact _ID in the provider delete and as the key
        // passed to deleteSnapContacts. The provider row is removed first, then the snapshot row.
        ContentResolver resolver = c.getContentResolver();
        resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID+"="+remoteContactID, null);
        ContactEboxDb syncContacts = ContactEboxDb.getInstance(c);
        syncContacts.deleteSnapContacts(remoteContactID);
    }

    /**
     * 更新同步配置数据表信息
     * @param context
     * @param syncTime
     * @return
     */
    public static boolean updateContactsConfigs(Context context, long syncTime) {
        try {
            ContactEboxDb syncContactsUtil = ContactEboxDb.getInstance(context);
            // The sync time only moves forward. With 1000 stored, a syncTime of 900 or 1000
            // returns true without writing, while 1200 is written.
            long orignSyncTime = MelridexContext.mSystemInfo.getSyncContactsTime();
            if(syncTime <= orignSyncTime){
                return true;
            }

            // The in-memory time is updated only if the store write succeeds. The method still
            // returns true when the write fails; false comes only from an exception.
            if (syncContactsUtil.updateConfigs(0, -1, -1, -1, -1, -1, String.valueOf(syncTime), null, null, -1)){
                MelridexContext.mSystemInfo.setSyncContactsTime(syncTime);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Forwards the bean's fields with status 0. true means the snapshot call did not throw.
     */
    public static boolean comperaContacts(Context context, ContactBean contactBean){
        long local_id = contactBean.getLocalId();
        long raw_id = contactBean.getRawID();
        long remote_id = contactBean.getRemoteID();
        String first_name = contactBean.getFirstName();
        String last_name = contactBean.getLastName();
        String photo = contactBean.getPhotoPath();
        String hash = contactBean.getPhotoHash();
        int version = contactBean.getVersion();
        int status = 0;
        try {
            ContactEboxDb syncContacts = ContactEboxDb.getInstance(context);
            syncContacts.comperaContacts(local_id, raw_id, remote_id, first_name, last_name, photo, hash, version, status);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Same as comperaContacts but calls the store's insert variant, also with status 0.
     */
    public static boolean comperaInsertContacts(final Context context, final ContactBean contactBean) {
        long local_id = contactBean.getLocalId();
        long raw_id = contactBean.getRawID();
        long remote_id = contactBean.getRemoteID();
        String first_name = contactBean.getFirstName();
        String last_name = contactBean.getLastName();
        String photo = contactBean.getPhotoPath();
        String hash = contactBean.getPhotoHash();
        int version = contactBean.getVersion();
        int status = 0;
        try {
            ContactEboxDb syncContacts = ContactEboxDb.getInstance(context);
            syncContacts.comperaInsertContacts(local_id, raw_id, remote_id, first_name, last_name, photo, hash, version, status);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Beans whose local id already exists in the snapshot store are skipped, so repeated calls do
     * not add duplicate local ids. The remaining beans go to the store in one call, and its result
     * is returned as is.
     */
    public static int comperaInsertContacts(final Context context, final List<ContactBean> contactBeans) {

        ContactEboxDb syncContacts = ContactEboxDb.getInstance(context);
        List<ContentValues> list = new ArrayList<ContentValues>();
        for (ContactBean bean : contactBeans) {
            if (!syncContacts.existContact(bean.getLocalId())) {
                list.add(crateAddByBean(bean));
            }
        }
        return syncContacts.comperaInsertContacts(list);
    }

    /**
     * local_id is always written and status is always 0. Raw id, remote id and version are written
     * only when above -1, and strings only when non-null. Example: a bean with raw id -1 and
     * remote id 7 gives remote_id 7 and no raw_id key.
     */
    private static ContentValues crateAddByBean(ContactBean bean) {
        ContentValues values = new ContentValues();
        values.put("local_id", bean.getLocalId());
        if (-1 < bean.getRawID()) {
            values.put("raw_id", bean.getRawID());
        }

        if (-1 < bean.getRemoteID()) {
            values.put("remote_id", bean.getRemoteID());
        }

        if (null != bean.getFirstName()) {
            values.put("first_name", bean.getFirstName());
        }
        if (null != bean.getLastName()) {
            values.put("last_name", bean.getLastName());
        }
        if (null != bean.getPhotoPath()) {
            values.put("photo", bean.getPhotoPath());
        }
        if (null != bean.getPhotoHash()) {
            values.put("hash", bean.getPhotoHash());
        }
        if (-1 < bean.getVersion()) {
            values.put("version", bean.getVersion());
        }
        values.put("status", 0);
        return values;
    }
}
