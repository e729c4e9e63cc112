package com.mivaro.mobile.epa.riskcheckmanager.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input formats of the check screens: a bank card number in groups of four, an ID number of 18.
 */
public final class InputFormatUtil {

    private InputFormatUtil() {
    }

    /** Groups the card number by four digits as the user types; afterFormat (may be null) hears each change. */
    public static void formatBankCardInput(final EditText edit, final TextWatcher afterFormat) {
        edit.addTextChangedListener(new TextWatcher() {
            private boolean busy;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (busy) {
                    return;
                }
                String digits = s.toString().replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                if (!grouped.toString().equals(s.toString())) {
                    busy = true;
                    s.replace(0, s.length(), grouped);
                    busy = false;
                }
                if (afterFormat != null) {
                    afterFormat.afterTextChanged(s);
                }
            }
        });
    }

    public static void formatIdNoInput(EditText edit) {
        edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
    }
}
