/*
 * Downloads the server's contact changes and applies them to the Android address book, then
 * refreshes contact photos. getRemoteContact fetches the list using the stored sync time.
 * syncRemoteContact applies that list in three steps. First, deletions run one at a time through
 * executeDelete, or through executeDeleteRemote when this device has no raw id for the contact.
 * Second, every other contact is collected and applied in one batch by executeContact. Third, it
 * walks the photo snapshot rows and downloads any photo whose hash no longer matches. The counters
 * and lastTime build up across calls, and setPro should be called first so ContactDB receives the
 * operate object.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI.Contact;
import com.melridex.client.MelridexAPI.MelridexInputStream;
import com.melridex.client.exception.MelridexException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ContactRemoteSync {

    /**
     * Largest updatedAt seen by syncRemoteContact. Inside this class it is only ever raised;
     * setLastTime is the only way to lower it.
     */
    private long lastTime = 0;
    /**
     * The field initializer takes the shared context, and the constructor then replaces it with
     * the one it is given.
     */
    private Context cxt = MelridexContext.cxt;
    Integer UPLOAD_LIMIT = 100;
    Integer addCount = 0;
    Integer deleteCount = 0;
    Integer modifyCount = 0;
    /**
     * Passed to ContactDB.updateContactFromRemote; it stays null until setPro is called.
     */
    AbstractItemOperate pro;
    /**
     * Set to true whenever syncRemoteContact gets a non-empty list, even one made up only of
     * deletions. It is never set back to false here.
     */
    public boolean isSyncRemoteTrue = false;

    public ContactRemoteSync(Context context) {
        cxt = context;
    }

    /**
     * get contact from remote
     */
    public List<Contact> getRemoteContact() {
        Contact cactList = null;
        Contact result = null;

        try {

            long lastSyncTime = MelridexContext.mSystemInfo.getSyncContactsTime();

            // The stored sync time is passed to the listing call together with fixed paging
            // arguments.
            cactList = MelridexContext.mApi.contactsList(0, 10000, lastSyncTime, -1);
            result = cactList;

        } catch (MelridexException e) {
            // A failed request makes this method return null instead of an empty list, so callers
            // must check for null.
            MLog.e(getClass().getSimpleName(), "## download contact error ");
            e.printStackTrace();
            result = null;
        }

        if (result == null) {
            return null;
        }

        return result.contacts;

    }

    /**
     * Applies the remote contacts to the local address book and returns the
     * number of contacts that were handled on this device.
     */
    public int syncRemoteContact(List<Contact> lstRC) throws InterruptedException {
        // Counts non-deleted contacts plus deletions that have a known raw id. Deletions found
        // only by remote id are not counted. Example: 3 updates, 1 delete by raw id and 1 delete
        // by remote id return 4.
        int UpdateCount = 0;
        if (lstRC != null && lstRC.size() > 0) {

            Integer iPros = 0;
            Map<Integer, Contact> ctlist = new HashMap<Integer, Contact>();
            for (Contact ct : lstRC) {
                iPros++;
                // 0 means this device has no raw contact registered for the contact.
                Integer raw_id = 0;

                if (ct.updatedAt > lastTime) {
                    lastTime = ct.updatedAt;
                }

                // raw id this device registered for the contact
                if (ct.clientUid != null && ct.clientUid.size() > 0) {
                    for (Contact.ClientUID uid : ct.clientUid) {
                        // Each ClientUID entry pairs a device key with the raw contact id created
                        // on that device. The first entry that matches this device is used.
                        if (MelridexContext.mSystemInfo.getDeviceInfo().equals(uid.getKey())) {
                            raw_id = uid.getValue();
                            break;
                        }
                    }
                }

                if (ct.isDeleted) {
                    if (raw_id == 0) {
                        // not created from this device, look it up by remote id
                        executeDeleteRemote(ct);

                    } else {
                        ++UpdateCount;
                        executeDelete(raw_id, ct);
                    }
                } else {
                    UpdateCount++;
                    // Keyed by the remote id cast to int, so if two contacts share an id, only the
                    // later one is kept.
                    ctlist.put((int) ct.id, ct);
                }
            }

            if (ctlist.size() > 0) {
                // The batch runs after the loop, so all deletions in the list are applied before
                // any additions or modifications.
                executeContact(ctlist);
            }

            // photos check
            Vector<HashMap<String, String>> photoList = ContactDB.getSnapContactPhoto(cxt);

            int count = photoList.size();

            for (HashMap<String, String> p : photoList) {
                String path = p.get("path");
                String oldHash = p.get("hash");

                // A row with no stored hash is always downloaded. A row with a hash is skipped
                // when it equals the signature of the current local photo.
                if (oldHash != null) {
                    String newHash = Utils.getSignature(ContactDB.getContactPhotoByID(cxt,  Integer.valueOf(p.get("local_id"))));
                    // check success
                    if (oldHash.equals(newHash)) {
                        MLog.d(getClass().getSimpleName(), "## download contact photo raw_id: " + p.get("raw_id") + " path: " + p.get("path") + " hash success , drop down");
                        continue;
                    }
                }

                byte[] photo = null;

                // Any exception during the download, MelridexException included, leaves photo
                // null; the row is then skipped and the loop moves on.
                try {
                    photo = getPhoto(path);
                } catch (Exception e) {
                    // a failed download is treated as a missing photo
                }

                if (photo == null) {
                    MLog.d(getClass().getSimpleName(), "## download contact photo raw_id: " + p.get("raw_id") + " path: " + p.get("path") + " error , this has photo");
                    continue;
                }

                // Existing photo data rows of the raw contact are removed first, so the raw
                // contact keeps only the photo inserted below.
                cxt.getContentResolver().delete(
                        Data.CONTENT_URI,
                        RawContacts.Data.RAW_CONTACT_ID + "=?"
                                + " AND " + Data.MIMETYPE + "=?",
                        new String[]{String.valueOf(p.get("raw_id")),
                                Photo.CONTENT_ITEM_TYPE});

                ContentValues values = new ContentValues();
                values.put(RawContacts.Data.RAW_CONTACT_ID, p.get("raw_id"));
                values.put(Photo.PHOTO, photo);
                values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                cxt.getContentResolver().insert(
                        ContactsContract.Data.CONTENT_URI, values);

                // After the photo write, the snapshot version for this local id and raw id is
                // refreshed.
                ContactDB.updateContactVersion(cxt, Integer.valueOf(p.get("local_id")), Integer.valueOf(p.get("raw_id")));

            }
            photoList.clear();

            isSyncRemoteTrue = true;
        }

        return UpdateCount;

    }

    /**
     * download contact photo from server
     */
    private byte[] getPhoto(String path) throws IllegalStateException,
            MelridexException, IOException {
        MelridexInputStream sis = null;

        try {
            byte[] bytearray = null;
            try {
                sis = MelridexContext.mApi.getContactPhotoStream(path);

                // Streams that report more than 128 KiB available are decoded and downscaled.
                // Smaller ones are returned as raw bytes.
                if (sis.available() > 128 * 1024) {
                    bytearray = StringUtils.inputStreamToByte(sis);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    // get file width and height
                    BitmapFactory.decodeStream(new ByteArrayInputStream(
                            bytearray), null, options);

                    // view height
                    int viewWidth = 96;
                    int viewHeight = 96;
                    int sample = 1;
                    // Halves both sides while both exceed 96 and doubles sample each time.
                    // Example: 1000x800 becomes 500x400, then 250x200, then 125x100, then 62x50,
                    // ending with sample 16.
                    while (options.outWidth > viewWidth
                            && options.outHeight > viewHeight) {
                        options.outWidth /= 2;
                        options.outHeight /= 2;
                        sample *= 2;
                    }
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    // inSampleSize 16 decodes the image at one sixteenth of each side.
                    options2.inSampleSize = sample;
                    // resize
                    Bitmap responseBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
                            bytearray), null, options2);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Re-encoded as PNG, which is lossless, so the quality argument has no effect.
                    responseBitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
                    bytearray = os.toByteArray();
                    os.close();

                } else {
                    bytearray = StringUtils.inputStreamToByte(sis);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                // Closing here and nulling sis means the outer finally finds nothing left to
                // close.
                if (sis != null)
                    try {
                        sis.close();
                        sis = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return bytearray;
        } finally {
            if (sis != null)
                try {
                    sis.close();
                    sis = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * remote update local
     */
    private void executeContact(Map<Integer, Contact> ctlist) {

        // Each returned array carries the outcome in its third element: 2 counts as a delete, 0 as
        // an add and 1 as a modify. Null entries and other values are ignored.
        List<Integer[]> versionList = ContactDB.updateContactFromRemote(cxt, ctlist, pro);

        for (Integer[] versionItem : versionList) {
            if (versionItem == null) {
                continue;
            }

            if (versionItem[2] == 2) {
                deleteCount++;
            } else if (versionItem[2] == 0) {
                addCount++;
            } else if (versionItem[2] == 1) {
                modifyCount++;
            }
        }
    }

    /**
     * remote delete
     */
    public void executeDeleteRemote(Contact ct) {
        // If no snapshot row has this remote id, nothing is deleted.
        HashMap<String, Object> item = ContactDB.getSnapContactsByRemoteId(cxt, ct.id);
        if (item != null) {
            executeDelete((Integer) item.get("raw_id"), ct);
        }
    }

    /**
     * local delete
     */
    public void executeDelete(Integer raw_id, Contact ct) {

        // Reads the raw contact to get its current VERSION and DELETED flag.
        Cursor c = cxt.getContentResolver().query(
                RawContacts.CONTENT_URI,
                null,
                ContactsContract.RawContacts._ID + " =  ?",
                new String[]{String.valueOf(raw_id)},
                null);

        if (c == null) {
            return;
        }

        if (c.getCount() > 0) {
            c.moveToFirst();
            // If there is no snapshot row, or the versions differ, the comparison is skipped and
            // the deletion goes ahead.
            HashMap<String, Object> item = ContactDB.getSnapContactsByRawId(cxt, raw_id);

            if (item != null && c.getString(c.getColumnIndex(ContactsContract.RawContacts.VERSION)).equalsIgnoreCase(item.get("version").toString())) {
                // same version as the snapshot: keep the contact if it differs from the remote one
                Contact contactLocal = ContactDB.getContacts(cxt,
                        Long.valueOf(item.get("local_id").toString()).longValue(),
                        Long.valueOf(item.get("raw_id").toString()).longValue(),
                        null);

                Contact contactRemote = ct;

                if (compare(contactLocal, contactRemote) == false) {
                    c.close();
                    return;
                }
            }

            // Only raw contacts not already flagged as deleted are deleted and counted. The cursor
            // is closed on both exit paths.
            if (c.getInt(c.getColumnIndex(ContactsContract.RawContacts.DELETED)) == 0) {
                deleteCount++;
                ContactDB.deleteContactForRemote(cxt, raw_id);
            }
        }
        c.close();
    }

    /**
     * compare names and phone numbers
     */
    public boolean compare(Contact contactLocal, Contact contactRemote)
    {
        // Returns true only when first name, last name and the six phone types all match by
        // StringUtils.stringEquale. No other fields are compared.
        if (StringUtils.stringEquale(contactLocal.firstName, contactRemote.firstName) == false)
        {
            return false;
        }

        if (StringUtils.stringEquale(contactLocal.lastName, contactRemote.lastName) == false)
        {
            return false;
        }

        // Phones are compared only when both sides have them. If exactly one side is null the
        // result is false; if both are null, the names alone decide.
        if (contactLocal.phones != null && contactRemote.phones != null)
        {
            if (StringUtils.stringEquale(contactLocal.phones.getMain(), contactRemote.phones.getMain()) == false)
            {
                return false;
            }

            if (StringUtils.stringEquale(contactLocal.phones.getMobile(), contactRemote.phones.getMobile()) == false)
            {
                return false;
            }

            if (StringUtils.stringEquale(contactLocal.phones.getHome(), contactRemote.phones.getHome()) == false)
            {
                return false;
            }

            if (StringUtils.stringEquale(contactLocal.phones.getWork(), contactRemote.phones.getWork()) == false)
            {
                return false;
            }

            if (StringUtils.stringEquale(contactLocal.phones.getHomeFax(), contactRemote.phones.getHomeFax()) == false)
            {
                return false;
            }

            if (StringUtils.stringEquale(contactLocal.phones.getOther(), contactRemote.phones.getOther()) == false)
            {
                return false;
            }
        }
        else if (contactLocal.phones == null && contactRemote.phones != null)
        {
            return false;
        }
        else if (contactLocal.phones != null && contactRemote.phones == null)
        {
            return false;
        }

        return true;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * addCount, deleteCount and modifyCount are never reset by a sync run; only the setters clear
     * them.
     */
    public Integer getAddCount() {
        return addCount;
    }

    public void setAddCount(Integer addCount) {
        this.addCount = addCount;
    }

    public Integer getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(Integer deleteCount) {
        this.deleteCount = deleteCount;
    }

    public Integer getModifyCount() {
        return modifyCount;
    }

    public void setModifyCount(Integer modifyCount) {
        this.modifyCount = modifyCount;
    }

    public void setPro(AbstractItemOperate pro) {
        this.pro = pro;
    }

    public boolean isSyncRemoteTrue() {
        return isSyncRemoteTrue;
    }

    public void setSyncRemoteTrue(boolean isSyncRemoteTrue) {
        this.isSyncRemoteTrue = isSyncRemoteTrue;
    }

}
