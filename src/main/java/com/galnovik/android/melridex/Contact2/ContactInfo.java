package com.galnovik.android.melridex.Contact2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One contact as the backup compares and uploads it: name, company, title, numbers and e-mail
 * addresses. Its text form is the vCard.
 */
public class ContactInfo {

    /** A phone number with its kind (ContactsContract phone type) and label. */
    public static class PhoneInfo {
        public int type;
        public String number;
        public String label;
    }

    /** An e-mail address with its kind. */
    public static class EmailInfo {
        public int type;
        public String email;
    }

    private String name;
    private String org;
    private String title;
    private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
    private List<EmailInfo> email = new ArrayList<EmailInfo>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList == null ? new ArrayList<PhoneInfo>() : phoneList;
    }

    public List<EmailInfo> getEmail() {
        return email;
    }

    public void setEmail(List<EmailInfo> email) {
        this.email = email == null ? new ArrayList<EmailInfo>() : email;
    }

    /**
     * The comparison key ContactUtil.getContactHash makes from a vCard: the name without spaces,
     * "phones" and each sorted number, "emails" and each sorted address, values after "|".
     */
    public String toHash() {
        StringBuilder sb = new StringBuilder(String.valueOf(ContactUtil.trimName(name)));
        String[] numbers = new String[phoneList.size()];
        for (int i = 0; i < numbers.length; i++) {
            String n = phoneList.get(i).number;
            numbers[i] = ContactUtil.trim(n);
        }
        String[] mails = new String[email.size()];
        for (int i = 0; i < mails.length; i++) {
            mails[i] = email.get(i).email;
        }
        Arrays.sort(numbers, ContactInfo::compareNullFirst);
        Arrays.sort(mails, ContactInfo::compareNullFirst);
        sb.append("phones");
        for (String s : numbers) {
            sb.append('|').append(s);
        }
        sb.append("emails");
        for (String s : mails) {
            sb.append('|').append(s);
        }
        return sb.toString();
    }

    private static int compareNullFirst(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /** The vCard of this contact. */
    @Override
    public String toString() {
        return ContactUtil.Contact2String(this);
    }
}
