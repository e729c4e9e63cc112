package com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The secure digit keyboard: types into its bound EditText without the system keyboard. With
 * "disorder" on, the digit keys are shuffled each time it is laid out. Delete goes to the delete
 * listener when one is set, else removes the last character; OK tells the OK and confirm
 * listeners; the back key tells the back listener.
 */
public class NewSafeKeyboard extends LinearLayout {
    private EditText bindedEditText;
    private boolean keyboardDis;
    private int type;
    private TextView hintView;
    private final List<Button> digitKeys = new ArrayList<>();
    private OnOkClickedListener onOkClickedListener;
    private OnBackDownListener onBackDownListener;
    private OnDeleteClickedListener onDeleteClickedListener;
    private OnConfirmClickedListener onConfirmClickedListener;

    public interface OnOkClickedListener {
        void OnOkClicked();
    }

    public interface OnBackDownListener {
        void OnBackDowned();
    }

    public interface OnDeleteClickedListener {
        void OnDeleteClicked();
    }

    public interface OnConfirmClickedListener {
        void OnConfirmClicked();
    }

    public NewSafeKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFD1D5DB);
        setFocusableInTouchMode(true);
        hintView = new TextView(context);
        hintView.setText("安全键盘");
        hintView.setGravity(Gravity.CENTER);
        hintView.setVisibility(GONE);
        addView(hintView);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = row();
            for (int col = 0; col < 3; col++) {
                digitKeys.add(key(line, ""));
            }
        }
        LinearLayout last = row();
        key(last, "确定").setOnClickListener(v -> {
            if (onOkClickedListener != null) onOkClickedListener.OnOkClicked();
            if (onConfirmClickedListener != null) onConfirmClickedListener.OnConfirmClicked();
        });
        digitKeys.add(key(last, ""));
        key(last, "删除").setOnClickListener(v -> delete());
        layoutDigits();
    }

    private LinearLayout row() {
        LinearLayout line = new LinearLayout(getContext());
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    private Button key(LinearLayout line, String text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setTextColor(0xFF333333);
        line.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    /** Digits 1-9 then 0 in order, or shuffled when disorder is on. */
    private void layoutDigits() {
        List<String> digits = new ArrayList<>();
        if (keyboardDis) {
            DigitShuffler.shuffleDigits(digits);
        } else {
            for (String d : "1234567890".split("")) {
                if (!d.isEmpty()) digits.add(d);
            }
        }
        for (int i = 0; i < digitKeys.size(); i++) {
            final String d = digits.get(i);
            Button b = digitKeys.get(i);
            b.setText(d);
            b.setOnClickListener(v -> type(d));
        }
    }

    private void type(String digit) {
        if (bindedEditText != null) {
            bindedEditText.getText().append(digit);
        }
    }

    private void delete() {
        if (onDeleteClickedListener != null) {
            onDeleteClickedListener.OnDeleteClicked();
        } else if (bindedEditText != null) {
            Editable text = bindedEditText.getText();
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackDownListener != null) {
            onBackDownListener.OnBackDowned();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** The keyboard's kind (3 is the digit pad); every kind shows the digit pad here. */
    public void initType(int type) {
        this.type = type;
    }

    public void setShowHint(boolean show) {
        hintView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setKeyboardDis(boolean dis) {
        keyboardDis = dis;
        layoutDigits();
    }

    public void setBindedEditText(EditText editText) {
        bindedEditText = editText;
    }

    public void setOnOkClickedListener(OnOkClickedListener l) {
        onOkClickedListener = l;
    }

    public void setOnBackDownListener(OnBackDownListener l) {
        onBackDownListener = l;
    }

    public void setOnDeleteClickedListener(OnDeleteClickedListener l) {
        onDeleteClickedListener = l;
    }

    public void setOnConfirmClickedListener(OnConfirmClickedListener l) {
        onConfirmClickedListener = l;
    }

    public void clearListener() {
        onOkClickedListener = null;
        onBackDownListener = null;
        onDeleteClickedListener = null;
        onConfirmClickedListener = null;
    }

    /** Closes the key preview; this keyboard shows none, so there is nothing to close. */
    public void dismissInputShowPop() {
    }
}
