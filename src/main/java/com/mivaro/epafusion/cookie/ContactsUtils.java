/*
 * Reads the device address book and, when a SIM card is reported, the SIM phone book, then passes
 * a JSON result with a name, number and pinyin initial for each entry to a callback. fetchContacts
 * stores the name-encoding and phone-filter flags in static fields. collectContacts clears the
 * shared static list and status code, fills the list from phone contacts, then from two SIM
 * provider URIs, and buildResultJson wraps the list. The list, flags and responseCode are static
 * and unsynchronized, so one fetch must finish before the next starts. The list passed on is the
 * same object the next fetch clears.
 */
package com.mivaro.epafusion.cookie;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mivaro.mobile.epa.kits.utils.FunctionUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 读取本地联系人
 * 1.优先使用手机联系人
 * 2.有SIM卡时追加加载sim卡联系人
 **/
public class ContactsUtils {

    /**
     * Shared accumulator written by readContactsAndPhones and readSimContacts and scanned by
     * containsPhone, so SIM numbers already taken from the phone book are skipped.
     */
    private static ArrayList<ContactEntry> matchedContacts = new ArrayList<>();
    /**
     * Overwritten on every fetchContacts call, even when the context turns out to be null, and
     * read by both reader methods.
     */
    private static String nameEncoding, phoneFilter;
    /**
     * "0" for success; "2" once a query or a pinyin conversion throws. buildResultJson resets it
     * to "0" whenever the list is non-empty, so "2" only reaches the caller together with an empty
     * contactList.
     */
    private static String responseCode = "0";

    /**
     * One record type plays three roles: a name row (name, pinyin, contactId), a phone row
     * (number, contactId) and a merged output row (name, pinyin, number).
     */
    static class ContactEntry {
        private String name, number, pinyin, contactId;

        private ContactEntry() {
        }
    }

    /**
     * 提取联系人
     *
     * @param context      Activity
     * @param nameEncoding 姓名编码，为"0"时不编码，否则Base64编码
     * @param phoneFilter  为"1"时只返回手机号码，为"0"时返回全部号码
     * @param callback     回调
     */
    public static void fetchContacts(Activity context, String nameEncoding, String phoneFilter, ContactsCallback callback) {

        // The flags are stored before the null check, so a call with a null context still changes
        // them for the next call.
        ContactsUtils.nameEncoding = nameEncoding;
        ContactsUtils.phoneFilter = phoneFilter;

        if (context == null) return;

        ArrayList<ContactEntry> contactList = collectContacts(context);
        JSONObject json = buildResultJson(contactList);
        if (callback != null)
            callback.onResult(json);
    }

    /**
     * Phone-book entries are added first, so a SIM entry whose normalized number is already
     * present is dropped, and a number seen under the first SIM URI is not added again from the
     * second.
     */
    private static ArrayList<ContactEntry> collectContacts(Activity context) {
        matchedContacts.clear();
        responseCode = "0";
        readContactsAndPhones(context);
        if (isSimAvailable(context)) {
            readSimContacts("content://icc/adn", context);
            readSimContacts("content://sim/adn", context);
        }
        return matchedContacts;
    }

    /**
     * Each entry becomes a map of name, number and pinyin under "contactList"; contactId is not
     * emitted. A null or empty list gives an empty contactList with whatever responseCode the
     * readers left.
     */
    private static JSONObject buildResultJson(ArrayList<ContactEntry> list) {
        Map<String, Object> param = new HashMap<>();
        List<Map> subParam = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (ContactEntry entry : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", entry.name);
                map.put("number", entry.number);
                map.put("pinyin", entry.pinyin);
                subParam.add(map);
            }
            responseCode = "0";
        }
        param.put("responseCode", responseCode);
        param.put("contactList", subParam);

        return new JSONObject(param);
    }

    private static void readContactsAndPhones(Activity context) {
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor mCursor = null;

        /*遍历所有通讯录联系人，并按照sort_key字段的ASC排序*/
        try {
            // On failure the cursor stays null and names stays empty, but the phone query below
            // still runs; with no names, nothing is merged.
            mCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "sort_key ASC");
        } catch (Exception e) {
            LogUtils.logException(e);
            responseCode = "2";
        }

        List<ContactEntry> names = new ArrayList<>();
        List<ContactEntry> phones = new ArrayList<>();

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // A contact with no display name is skipped, so its numbers never find a partner
                // in the join below and are dropped.
                if (TextUtils.isEmpty(name)) continue;

                String contactId = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));

                ContactEntry nameEntry = new ContactEntry();
                // Pinyin comes from the raw name. If it is empty (conversion threw), the stored
                // name is lowercased instead, which under Base64 encoding is the lowercased
                // encoded text.
                String pingyin = toPinyinInitial(name);
                // "0" keeps a readable name after symbol filtering; any other value, null
                // included, stores Base64 of the name's default-charset bytes with no line breaks.
                if (TextUtils.equals(nameEncoding, "0")) {
                    nameEntry.name = FunctionUtil.filterSpecialSymbol(name);
                } else {
                    nameEntry.name = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);
                }
                nameEntry.contactId = contactId;
                if (pingyin.length() == 0) {
                    nameEntry.pinyin = nameEntry.name.toLowerCase();
                } else {
                    nameEntry.pinyin = pingyin;
                }
                names.add(nameEntry);
            }
            mCursor.close();
        }

        /*查询所有电话号码*/
        try {
            mCursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            LogUtils.logException(e);
            responseCode = "2";
            // Resetting to null matters: if this query throws, mCursor would still hold the
            // already closed name cursor, which the loop below would otherwise read.
            mCursor = null;
        }

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String contactId = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String number = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                number = normalizePhoneNumber(number);

                // "1" keeps only numbers isMobileNumber accepts and "0" keeps all; any other
                // value, null included, skips every number, so no phone-book entry reaches the
                // result.
                if (TextUtils.equals(phoneFilter, "1") && !isMobileNumber(number)) {
                    continue;
                } else if (!(TextUtils.equals(phoneFilter, "1") || TextUtils.equals(phoneFilter, "0"))) {
                    continue;
                }

                ContactEntry numEntry = new ContactEntry();
                numEntry.number = number;
                phones.add(numEntry);
                numEntry.contactId = contactId;
            }
            mCursor.close();
        }

        // Joins on contactId: each name is paired with every one of its numbers, so a contact with
        // two numbers yields two entries with the same name and pinyin. The cost grows as names ×
        // phones.
        for (int i = 0; i < names.size(); i++) {
            ContactEntry nameEntry = names.get(i);
            for (int j = 0; j < phones.size(); j++) {
                ContactEntry numberEntry = phones.get(j);
                if (nameEntry.contactId.equals(numberEntry.contactId)) {
                    ContactEntry nameNumberEntry = new ContactEntry();
                    if (null != nameEntry.name) {
                        nameNumberEntry.name = nameEntry.name;
                        nameNumberEntry.pinyin = nameEntry.pinyin;
                    }
                    nameNumberEntry.number = numberEntry.number;
                    matchedContacts.add(nameNumberEntry);
                }
            }
        }
    }

    private static String toPinyinInitial(String originalNameStr) {
        String pinyin;
        //设置输出格式
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        char[] array = originalNameStr.trim().toCharArray();

        try {
            /*首字为中文则转为拼音，为特殊符号则返回#，否则返回小写的首字*/
            if (Character.toString(array[0]).matches("[\\u4E00-\\u9FA5]+")) {
                pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(array[0], format)[0];
                pinyin = pinyin.toLowerCase();
            } else {
                String chinese;
                if (Character.toString(array[0]).matches("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\"]")) {
                    chinese = "#";
                } else {
                    chinese = "" + array[0];
                    chinese = chinese.toLowerCase();
                }

                pinyin = chinese;
            }

        } catch (Exception e) {
            pinyin = "";
            responseCode = "2";
        }
        return pinyin;
    }

    /**
     * 去掉-和空格，再去掉+86、86或+前缀；无前缀时只返回纯数字号码
     */
    private static String normalizePhoneNumber(String phoneNumber) {
        // Example: "+86 138-0000-0000" loses dashes and spaces, then "+86", giving "13800000000".
        // "020-1234" has no prefix and is all digits, so it gives "0201234". "ext 5" is not all
        // digits, so it gives "". A prefixed value is returned without the digit check, so
        // "+1(555)" gives "1(555)". Null gives "".
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.replaceAll("-", "").replace(" ", "");
            if (phoneNumber.startsWith("+86")) {
                return phoneNumber.substring(3);
            } else if (phoneNumber.startsWith("86")) {
                return phoneNumber.substring(2);
            } else if (phoneNumber.startsWith("+")) {
                return phoneNumber.substring(1);
            }
            if (TextUtils.isDigitsOnly(phoneNumber)) {
                return phoneNumber;
            }
        }
        return "";
    }

    private static boolean isMobileNumber(String number) {
        // Checks only length and the leading character: "13800000000" passes, and "0201234" fails
        // on length.
        return number.length() == 11 && number.startsWith("1");
    }

    /**
     * Reads the "name" and "number" columns of the given SIM provider URI. A failed query sets "2"
     * and adds nothing.
     */
    private static void readSimContacts(String simUriStr, Activity context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(simUriStr));
        Uri uri = intent.getData();

        Cursor simCursor = null;
        try {
            simCursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            LogUtils.logException(e);
            responseCode = "2";
        }

        if (simCursor != null) {
            while (simCursor.moveToNext()) {
                ContactEntry simEntry = new ContactEntry();
                String name = simCursor.getString(simCursor.getColumnIndex("name"));
                if (name == null) continue;

                if (TextUtils.equals(nameEncoding, "0")) {
                    simEntry.name = FunctionUtil.filterSpecialSymbol(name);
                } else {
                    simEntry.name = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);
                }
                // Unlike phone-book entries, there is no lowercase-name fallback here, so a failed
                // conversion leaves the pinyin as "".
                simEntry.pinyin = toPinyinInitial(name);
                String number = simCursor.getString(simCursor.getColumnIndex("number"));
                number = normalizePhoneNumber(number);
                // The duplicate check runs against everything collected so far, including rows
                // from the previous SIM URI.
                if (number != null && !containsPhone(matchedContacts, number)) {
                    // Same rule as the phone book: "1" takes mobile numbers only, "0" takes all,
                    // and any other value takes none.
                    if ((TextUtils.equals(phoneFilter, "1") && isMobileNumber(number) || TextUtils.equals(phoneFilter, "0"))) {
                        simEntry.number = number;
                        matchedContacts.add(simEntry);
                    }
                }
            }
            simCursor.close();
        }
    }

    /**
     * Linear scan by exact string equality; entries with a null number never match.
     */
    private static boolean containsPhone(ArrayList<ContactEntry> list, String number) {
        for (int i = 0; i < list.size(); i++) {
            ContactEntry contactEntry = list.get(i);
            String s = contactEntry.number;
            if (number.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ABSENT and UNKNOWN count as no SIM. Every other state, including locked or not-ready
     * ones, returns true, so the SIM providers are still queried.
     */
    public static boolean isSimAvailable(Context context) {
        if (context == null) {
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }

        boolean result = true;
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    public interface ContactsCallback {
        /**
         * Called synchronously, on the thread that called fetchContacts, once collection ends; it
         * is not called when the context is null.
         */
        void onResult(JSONObject contactJson);
    }

}
