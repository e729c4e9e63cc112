/*
 * An EditText that shows a delete icon in the right compound drawable slot while it has focus and
 * holds text; a tap on that icon clears the text. Focus changes and text changes both switch the
 * icon on or off. The class keeps its own focus listener always installed and stores any listener
 * set from outside, calling it after its own handling.
 */
package com.mivaro.mobile.epa.logonrisk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.logonrisk.R;

/**
 * 带清除按钮的输入框，自定义封装EditText
 *
 */
public class LRClearEditText extends EditText {

    private Drawable delIcon;

    public LRClearEditText(Context context) {
        super(context);
        init();
    }

    public LRClearEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LRClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LRClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        // Index 2 is the right drawable, so an icon set in XML is used; otherwise the default
        // delete icon is loaded.
        delIcon = getCompoundDrawables()[2];
        if (delIcon == null) {
            delIcon = getResources().getDrawable(R.drawable.kits_bg_del_edit_input);
        }
        // setCompoundDrawables uses the bounds already on the drawable, so without this the icon
        // would have empty bounds.
        delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth(), delIcon.getIntrinsicHeight());

        // The listener fields are ready here because field initializers run before the constructor
        // body calls init.
        setOnFocusChangeListener(onFocusChangeListener);
        addTextChangedListener(textWatcher);
        // An unfocused field starts with no icon, following the rule in processFocusChange.
        if(hasFocus()) {
            setDelIconVisible(getText().length() > 0);
        }
    }

    private void setDelIconVisible(boolean visible) {
        Drawable right = visible ? delIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    private void processFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setDelIconVisible(getText().length() > 0);
        } else {
            setDelIconVisible(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                // The x range is the strip between the start of the right padding, which includes
                // the icon, and the plain padding.
                boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                        && (x < (getWidth() - getPaddingRight()));

                Rect rect = delIcon.getBounds();
                int height = rect.height();
                int y = (int) event.getY();
                // The icon is taken to be centered vertically; for example, a 120 px view with a
                // 48 px icon gives distance 36, so y must lie between 36 and 84.
                int distance = (getHeight() - height) / 2;
                boolean isInnerHeight = (y > distance) && (y < (distance + height));

                if (isInnerHeight && isInnerWidth) {
                    setText("");
                }
            }

        }
        // The event is still passed on, so normal touch handling such as focus and cursor
        // placement goes on after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * The listener set from outside, called after the internal focus handling.
     */
    OnFocusChangeListener outOnFocusChangeListener;

    OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reports the focus change to Tracker first, as the other views here do.
            Tracker.onFocusChange(v, hasFocus);
            processFocusChange(v, hasFocus);
            if(outOnFocusChangeListener != null) {
                outOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unfocused fields keep the icon hidden even when text is set from code.
            if (hasFocus()) {
                setDelIconVisible(s.length() > 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The internal listener always stays registered; when init passes that same listener, the
        // stored outside listener is not overwritten.
        super.setOnFocusChangeListener(onFocusChangeListener);

        if(onFocusChangeListener != l) {
            this.outOnFocusChangeListener = l;
        }
    }

}
