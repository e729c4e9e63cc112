/*
 * Uploads locally changed contacts to the server and reconciles the replies into the local
 * snapshot store. The list overload of uploadContact sends all contacts in one request and matches
 * reply i to change bean i. It inserts snapshot rows for status 0, updates them for status 1,
 * copies the server id back, and queues contacts marked for photo upload in photoList. uploadPhoto
 * must run afterwards to send those queued photos, and it empties the queue. deleteContact removes
 * contacts by remote id. lastTime follows the updatedAt values of the server replies.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.Context;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.galnovik.android.melridex.operate.contact.bean.ContactSnapBean;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI.Contact;
import com.melridex.client.exception.MelridexException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactTrans {

    public Integer contactLimit = 100;

    public Integer contactOffset = 0;

    private long lastTime = 0;

    /**
     * Keyed by local id, in insertion order; filled by checkPhoto and emptied by uploadPhoto.
     */
    public LinkedHashMap<Long, Contact> photoList = new LinkedHashMap<Long, Contact>();

    Context cxt;

    public ContactTrans(Context context) {
        cxt = context;
    }

    public boolean uploadContact(List<Contact> contactList,
            List<ContactSnapBean> localChangeList) {
        int failCount = 0;

        // check if the contact is legal
        if (contactList == null || localChangeList == null) {
            return false;
        }
        // An empty change list succeeds without any request. Lists of different sizes are
        // rejected, because replies are matched by index.
        if (localChangeList.size() <= 0) {
            return true;
        }

        if (contactList.size() != localChangeList.size()) {
            return false;
        }

        Contact resp = null;
        try {

            Contact contactModel = new Contact();
            // The whole list goes out in a single upload request.
            contactModel.contacts = contactList;

            resp = MelridexContext.mApi.contactsUpload(contactModel);
        } catch (MelridexException e) {
            MLog.e(getClass().getSimpleName(),
                    "## upload contact " + failCount + " -- "
                            + contactList.size() + "error ");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            MLog.e(getClass().getSimpleName(),
                    "## upload contact " + failCount + " -- "
                            + contactList.size() + "error ");
            e.printStackTrace();
            return false;
        }

        if (resp == null || resp.contacts == null) {
            MLog.w(getClass().getSimpleName(),
                    "## uploadContacts error upload size= "
                            + contactList.size());
            return false;
        }

        if (resp != null && resp.contacts != null) {

            List<ContactBean> bInsertList = new ArrayList<ContactBean>();
            List<ContactBean> bUpdateList = new ArrayList<ContactBean>();

            // Reply i is paired with change bean i. A missing or null bean skips that reply.
            for (int i = 0; i < resp.contacts.size(); i++) {
                Contact rct = resp.contacts.get(i);

                ContactSnapBean item;
                try {
                    item = localChangeList.get(i);
                } catch (Exception e) {
                    continue;
                }

                if (item == null) {
                    continue;
                }

                long localID = item.getLocalId();
                long rawID = item.getRawId();
                long remoteID = rct.id;
                int version = item.getVersion();
                String p = null;
                String firstName = rct.firstName;
                String lastname = rct.lastName;
                String hash = null;

                // The photo path and hash come from the server reply and stay null when the reply
                // has no photo.
                if (rct.photo != null) {
                    p = rct.photo.getPhoto();
                    hash = rct.photo.getHash();
                }

                ContactBean bItem = new ContactBean();
                bItem.setFirstName(firstName);
                bItem.setLastName(lastname);
                bItem.setLocalId(localID);
                bItem.setPhotoHash(hash);
                bItem.setPhotoPath(p);
                bItem.setRawID(rawID);
                bItem.setRemoteID(remoteID);
                bItem.setVersion(version);

                // Status 0 is inserted and status 1 is updated. Other statuses are not stored but
                // still get the id copy and photo check.
                if (item.getStatus() == 0) {
                    bInsertList.add(bItem);
                }

                if (item.getStatus() == 1) {
                    bUpdateList.add(bItem);
                }

                // Copies the server id into the outgoing contact, so uploadPhoto has a remote id
                // to send to.
                Contact ct = contactList.get(i);
                ct.id = rct.id;

                checkPhoto(localID, ct);
            }

            // Inserts are written in one batch; updates are written one by one below.
            if (bInsertList.size() > 0) {
                ContactDB.batchInsertContacts(cxt, bInsertList);
            }

            for (ContactBean bItem : bUpdateList) {
                ContactDB.updateContact(cxt, bItem);
            }

            if (resp.updatedAt > lastTime) {
                lastTime = resp.updatedAt;
            }

            return true;

        }

        return true;
    }

    /**
     * Key is the local id. The contact is read again from ContactDB with the bean's raw id and
     * carries the remote id stored in the bean. LinkedHashMap order keeps both lists aligned for
     * index pairing.
     */
    public boolean uploadContact(LinkedHashMap<Integer, ContactSnapBean> arrSync) {
        if (arrSync.size() <= 0) {
            return true;
        }

        List<Contact> cList = new ArrayList<Contact>();
        List<ContactSnapBean> sList = new ArrayList<ContactSnapBean>();

        for (Map.Entry<Integer, ContactSnapBean> item : arrSync.entrySet()) {
            Integer local_id = item.getKey();
            ContactSnapBean bItem = item.getValue();
            Contact contactModel = ContactDB.getContacts(cxt, local_id, bItem.getRawId(), null);
            contactModel.id = bItem.getRemoteId();
            cList.add(contactModel);
            sList.add(bItem);
        }

        return uploadContact(cList, sList);
    }

    public void checkPhoto(Long local_id, Contact ct) {
        // check if need upload photo
        if (ct.photo != null) {
            String p = ct.photo.getPhoto();
            // A photo value of exactly "@" queues the contact for a separate photo upload and
            // clears its photo field.
            if ("@".equals(p)) {
                this.photoList.put(local_id, ct);
                ct.photo = null;
            }
        }
    }

    public boolean deleteContact(List<Integer> arrSync) {
        String remoteIDs = "";

        // Returning early on an empty list means the substring below always has a trailing comma
        // to strip.
        if (arrSync.size() <= 0) {
            return true;
        }

        for (int i = 0; i < arrSync.size(); i++) {
            remoteIDs += String.valueOf(arrSync.get(i)) + ",";
        }

        // Example: ids [5, 9] build "5,9," and become "5,9".
        remoteIDs = remoteIDs.substring(0, remoteIDs.length() - 1);

        if (remoteIDs != null) {
            Contact c = null;
            try {
                c = MelridexContext.mApi.contactsDelete(remoteIDs);
            } catch (MelridexException e) {
                e.printStackTrace();
                return false;
            }

            if (c != null && c.success == true) {

                // Snapshot rows are removed only when the reply's updatedAt is newer than lastTime
                // or is 0. lastTime then takes that value, which lowers it to 0 in the 0 case.
                if (c.updatedAt > lastTime || c.updatedAt == 0) {
                    for (Integer id : arrSync) {
                        ContactDB.deleteSnapContactsRemoteId(cxt, id);
                    }
                    lastTime = c.updatedAt;
                }
            }
        }
        // Returns false only on a MelridexException. An unsuccessful response still returns true.
        return true;
    }

    public void uploadPhoto() {
        if (photoList.size() <= 0) {
            return;
        }

        for (Map.Entry<Long, Contact> item : photoList.entrySet()) {
            Long local_id = item.getKey();
            Contact ct = item.getValue();
            // The stored snapshot hash is compared with the signature of the current local photo,
            // and an equal hash skips the upload.
            String oldHash = ContactDB.getSnapContactPhotoByID(cxt, local_id).get("hash");
            byte[] ss = ContactDB.getContactPhotoByID(cxt, local_id);
            String sign = Utils.getSignature(ss);

            if (oldHash != null && oldHash.equals(sign)) {
                MLog.d(getClass().getSimpleName(),
                        "## download contact photo raw_id: " + local_id
                                + " hash success , drop down");
                continue;
            }

            // The remote id is cast to int. A value of 0, meaning no server id, skips the entry,
            // as do missing photo bytes.
            int efid = (int) ct.id;
            if (efid == 0 || ss == null) {
                MLog.w(getClass().getSimpleName(),
                        "## upload contact local_id: " + local_id
                                + " error , this has photo");
                continue;
            }

            InputStream inputStream = new ByteArrayInputStream(ss);

            Contact result = null;

            try {
                // The byte length is sent with the stream, and the finally block closes the stream
                // whether or not the upload succeeds.
                result = MelridexContext.mApi.putContactPhoto(efid, inputStream, ss.length, null);
            } catch (MelridexException e) {
                MLog.e(getClass().getSimpleName(),
                        "## upload contact photo local_id: " + local_id
                                + " remote_id: " + efid + " error ");
                e.printStackTrace();
                continue;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // On success the new hash is stored, so the next call skips this photo unless it
            // changes.
            if (result != null && result.success) {

                if (result != null && result.success && result.updatedAt > lastTime) {
                    lastTime = result.updatedAt;
                }

                ContactBean bean = new ContactBean();
                bean.setLocalId(local_id);
                bean.setPhotoHash(sign);

                ContactDB.updateContact(cxt, bean);
            }

        }
        // The queue is cleared even for entries that were skipped or failed, so they are not
        // retried unless checkPhoto queues them again.
        photoList.clear();
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

}
