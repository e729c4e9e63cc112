package com.mivaro.mobile.epa.paypwdinputview.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-box entry of the simple (six-digit) pay password. The digits go into an inner EditText that
 * the secure keyboard types into; each filled box shows a dot, and the sixth digit hands the
 * password to the listener.
 */
public class SecurityPasswordEditText extends LinearLayout {
    private static final int LENGTH = 6;
    private final EditText edit;
    private final TextView[] boxes = new TextView[LENGTH];
    private SecurityEditCompleteListener listener;

    public interface SecurityEditCompleteListener {
        void onNumCompleted(String password);
    }

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        edit.setCursorVisible(false);
        addView(edit, new LayoutParams(1, 1));
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setBackgroundColor(0xFFF2F2F2);
            boxes[i].setTextColor(0xFF333333);
            LayoutParams lp = new LayoutParams(0, 120, 1);
            lp.setMargins(4, 0, 4, 0);
            addView(boxes[i], lp);
        }
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? "●" : "");
                }
                if (s.length() == LENGTH && listener != null) {
                    listener.onNumCompleted(s.toString());
                }
            }
        });
    }

    public EditText getSecurityEdit() {
        return edit;
    }

    public void setSecurityEditCompleListener(SecurityEditCompleteListener listener) {
        this.listener = listener;
    }

    public void delTextValue() {
        Editable text = edit.getText();
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    public void clearSecurityEdit() {
        edit.setText("");
    }
}
