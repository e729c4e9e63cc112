package com.ixlavik.intelligenceportal.utils;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/** Checks of what the user typed (phones, e-mail, ID numbers, names, dates) before a request. */
public final class InputValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$|^\\d{15}$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z]{1,10}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = "10X98765432".toCharArray();

    private InputValidator() {
    }

    /** True when the field holds something besides blanks. */
    public static boolean hasText(TextView view) {
        return view != null && view.getText() != null && view.getText().toString().trim().length() > 0;
    }

    public static boolean hasInput(TextView view) {
        return hasText(view);
    }

    public static boolean isFilled(TextView view) {
        return hasText(view);
    }

    public static boolean isNotEmpty(TextView view) {
        return hasText(view);
    }

    public static boolean validate(TextView view) {
        return hasText(view);
    }

    public static boolean isValid(TextView view) {
        return hasText(view);
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isMobileNumber(s);
    }

    public static boolean isValidPhone(String s) {
        return isMobileNumber(s);
    }

    /** A mobile number or a fixed line with area code. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    /**
     * A resident ID number: 15 digits, or 17 digits and a check character that matches the
     * weighted sum of the 17 (ISO 7064 MOD 11-2).
     */
    public static boolean isIdCard(String s) {
        if (s == null || !ID_CARD.matcher(s.trim()).matches()) {
            return false;
        }
        String id = s.trim().toUpperCase(Locale.US);
        if (id.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == id.charAt(17);
    }

    public static boolean isValidIdCard(String s) {
        return isIdCard(s);
    }

    /** At most 10 Chinese or English letters. */
    public static boolean isValidName(String s) {
        return s != null && NAME.matcher(s).matches();
    }

    /** A "yyyy-MM-dd HH:mm:ss" time that exists in the calendar. */
    public static boolean isValidDate(String s) {
        if (s == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        try {
            format.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** An ID number as the server keeps it: trimmed, with an upper-case check letter. */
    public static String formatIdNumber(String s) {
        return s == null ? null : s.trim().toUpperCase(Locale.US);
    }

    public static String encryptIdNumber(String s) {
        return formatIdNumber(s);
    }

    /** A login name as sent: trimmed, an ID number's check letter upper-case. */
    public static String encodeLoginName(String s) {
        if (s == null) {
            return null;
        }
        String name = s.trim();
        return isIdCard(name) ? formatIdNumber(name) : name;
    }

    /** The input with blanks and characters that may not travel in a query removed. */
    public static String filterInput(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("[\\s'\"<>&%;]", "");
    }
}
