package com.ixlavik.intelligenceportal_demo.idckeyboard;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * The ID-number keyboard of an input field: only the characters of a resident ID number (digits
 * and the check character X, a typed x turned upper case), at most 18 of them.
 */
public class IdcKeyboardHelper {
    private static final DigitsKeyListener ID_CHARS = new DigitsKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            return "0123456789X".toCharArray();
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }
    };

    public IdcKeyboardHelper(Activity activity) {
    }

    public void attachTo(EditText editText) {
        editText.setKeyListener(ID_CHARS);
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 3];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter.AllCaps();
        filters[old.length + 1] = ID_CHARS;
        filters[old.length + 2] = new InputFilter.LengthFilter(18);
        editText.setFilters(filters);
    }
}
