/*
 * A row of four single-character boxes for entering a code, built in code at construction. The
 * layout listens to each box's text, focus and key events. Typing into a box moves focus to the
 * first empty box. Once every box is filled, the joined text is passed to OnCodeFinishListener.
 * The Delete key clears the rightmost filled box and focuses it, ignoring repeats within 100 ms.
 * The fourth box also accepts x and X.
 */
package com.mivaro.mobile.epa.logonrisk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.logonrisk.R;
import com.mivaro.mobile.epa.logonrisk.utils.LRStringUtils;

/**
 * Paper Code View
 *
 */
public class LRPaperInputLayout extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = LRPaperInputLayout.class.getSimpleName();

    /**
     * Time in milliseconds of the last delete that was acted on; used by backFocus to ignore
     * repeats.
     */
    private long endTime = 0;
    int defaultSize = 4;
    /**
     * Read only in init, so it fixes the number of boxes when the view is built; changing it later
     * does not resize the row or the array.
     */
    int length = defaultSize;
    /**
     * Used in dp for both the width and the height of every box.
     */
    int defaultWidth = 48;
    int unitWidth = defaultWidth;

    EditText[] editTexts;
    OnCodeFinishListener onCodeFinishListener;

    public interface OnCodeFinishListener {
        void onComplete(String code);
    }

    public LRPaperInputLayout(Context context) {
        super(context);
        init();
    }

    public LRPaperInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LRPaperInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LRPaperInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("ResourceAsColor")
    private void init() {
        this.setGravity(Gravity.CENTER);
        this.setShowDividers(SHOW_DIVIDER_MIDDLE);
        this.setDividerDrawable(getResources().getDrawable(R.drawable.authenticate_login_divider_hor_8));

        // Every child added is an EditText, which the casts in focus, backFocus and getResult rely
        // on.
        editTexts = new EditText[length];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LRStringUtils.dip2px(this.getContext(), defaultWidth), LRStringUtils.dip2px(this.getContext(), defaultWidth));
        EditText et;
        for (int i = 0; i < length; i++) {
            et = new EditText(this.getContext());
            initEt(et, i, layoutParams);
            editTexts[i] = et;
            this.addView(et);
        }
    }

    private void initEt(EditText et, int index, LinearLayout.LayoutParams layoutParams) {
        // Ids run from 0 to length minus 1, one per box.
        et.setId(index);
        et.setCursorVisible(false);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setMaxLines(1);
        // Each box holds at most one character, so any text at all means the box is filled.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        et.setGravity(Gravity.CENTER);
        et.setBackgroundResource(R.drawable.authenticate_login_bg_et);
        et.setLayoutParams(layoutParams);

        et.addTextChangedListener(this);
        et.setOnFocusChangeListener(this);
        et.setOnKeyListener(this);
        // With the default length of 4, index 3 is the last box, which also takes x or X; the key
        // listener's text input type replaces the number type set above.
        if (index == 3) {
            final String lowA = "x";
            final String highA = "X";

            NumberKeyListener numberKeyListener = new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    // Ten digits plus the lower and upper case letter, twelve characters in all.
                    char[] mAccept = new char[12];

                    mAccept[0] = '1';
                    mAccept[1] = '2';
                    mAccept[2] = '3';
                    mAccept[3] = '4';
                    mAccept[4] = '5';
                    mAccept[5] = '6';
                    mAccept[6] = '7';
                    mAccept[7] = '8';
                    mAccept[8] = '9';
                    mAccept[9] = '0';
                    mAccept[10] = lowA.charAt(0);
                    mAccept[11] = highA.charAt(0);
                    return mAccept;
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT;
                }
            };

            et.setKeyListener(numberKeyListener);
        } else {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an added character moves focus; clearing a box in backFocus gives length 0 and
        // leaves focus where backFocus put it.
        if (s.length() != 0) {
            focus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        LogUtils.e(TAG, "focus:" + hasFocus);
    }

    private void clearOtherFocus(EditText v) {
        for (EditText editText : editTexts) {
            if (editText != v) {
                editText.clearFocus();
            }
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete is handled on key down only, and the 100 ms debounce in backFocus drops repeats
        // that arrive within 100 ms. Returning false lets the box handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            backFocus();
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Applies the flag to each child box; super is not called, so the layout's own enabled
        // state stays unchanged.
        int size = this.getChildCount();
        for (int i = 0; i < size; i++) {
            this.getChildAt(i).setEnabled(enable);
        }
    }


    /**
     * Walks the boxes left to right; the first empty box gets focus and the walk stops, while each
     * filled box before it has its cursor hidden.
     */
    private void focus() {
        int childNum = this.getChildCount();
        EditText et;
        for (int i = 0; i < childNum; i++) {
            et = (EditText) this.getChildAt(i);
            if (et.getText().length() <= 0) {
                et.requestFocus();
                return;
            } else {

                et.setCursorVisible(false);
            }
        }
        // Reached only when no box was empty, so the code is reported once all boxes are filled.
        et = (EditText) this.getChildAt(length - 1);
        if (et.getText().length() > 0) {
            getResult();
        }
    }

    private void backFocus() {
        long time = System.currentTimeMillis();

        // Searches from the right so the most recently filled box is cleared first.
        for (int i = length - 1; i >= 0; i--) {
            EditText et = (EditText) this.getChildAt(i);
            if (et.getText().length() > 0) {
                // 忽略100ms内重复的删除事件
                if (time - endTime > 100) {
                    et.setText("");
                    et.requestFocus();
                    endTime = time;
                }

                return;
            }
        }
    }

    private void resetToLast() {

    }

    public EditText getFirst() {
        // Gives callers the first box, for example to focus it or open the keyboard.
        return editTexts[0];
    }


    private void getResult() {
        // Joins the boxes in order; boxes holding 1, 2, 3 and X give "123X".
        StringBuffer code = new StringBuffer();
        for (int i = 0; i < length; i++) {
            EditText et = (EditText) getChildAt(i);
            code.append(et.getText());
        }

        // Without a listener the finished code is dropped.
        if (onCodeFinishListener != null) {
            onCodeFinishListener.onComplete(code.toString());
        }

    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.onCodeFinishListener = onCodeFinishListener;
    }

}
