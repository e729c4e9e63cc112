package com.mivaro.mobile.epa.kits.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled input line of the SDK's forms: its note (label) and its edit field.
 */
public class CommEdit extends LinearLayout {

    private final TextView notiTxt;
    private final EditText editText;

    public CommEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        notiTxt = new TextView(context);
        addView(notiTxt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getmNotiTxt() {
        return notiTxt;
    }

    public void setInputMaxlenth(int max) {
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
    }
}
