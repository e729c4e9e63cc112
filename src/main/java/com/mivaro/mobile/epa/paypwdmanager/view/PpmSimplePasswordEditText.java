/*
 * A six-character password entry widget. A hidden PpmSecurityEditText receives the typed
 * characters, and textWatcher moves them into the password buffer and then empties the edit, so
 * the buffer is the only place the characters are kept. Each stored character shows the dot at the
 * same index, and the sixth fires CompleteListener with the whole string. A DEL press reaches
 * deleteLast through the edit's DelKeyListener, which removes the last character and hides its
 * dot. Dot i is meant to be visible exactly when the buffer holds more than i characters.
 */
package com.mivaro.mobile.epa.paypwdmanager.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.paypwdmanager.R;

public class PpmSimplePasswordEditText extends LinearLayout {
    private LayoutInflater inflater;
    private StringBuilder password;
    private ImageView dotOne;
    private ImageView dotTwo;
    private ImageView dotThree;
    private ImageView dotFour;
    private ImageView dotFive;
    private ImageView dotSix;
    public FindListener findListener;
    private ImageView[] dots;
    private View rootView;
    private PpmSecurityEditText securityEdit;
    public CompleteListener completeListener;
    public PpmSimplePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        password =  new StringBuilder();
        initViews();
    }

    private void initViews(){
        // The layout is inflated with no parent, so the params it gets come from lps when addView
        // runs at the end of this method.
        rootView = inflater.inflate(R.layout.ppm_simple_pwd_widget, null);
        securityEdit = (PpmSecurityEditText) rootView.findViewById(R.id.pwd_edit_simple);
        dotOne = (ImageView) rootView.findViewById(R.id.pwd_one_img);
        dotTwo = (ImageView) rootView.findViewById(R.id.pwd_two_img);
        dotFour = (ImageView) rootView.findViewById(R.id.pwd_four_img);
        dotFive = (ImageView) rootView.findViewById(R.id.pwd_five_img);
        dotSix = (ImageView) rootView.findViewById(R.id.pwd_six_img);
        dotThree = (ImageView) rootView.findViewById(R.id.pwd_three_img);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        securityEdit.addTextChangedListener(textWatcher);
        // DEL has to be taken from the edit here because textWatcher always leaves the edit empty,
        // so the edit itself has nothing to delete.
        securityEdit.setDelKeyEventListener(new PpmSecurityEditText.DelKeyListener() {
            @Override
            public void onDelKey() {
                deleteLast();
            }
        });
        securityEdit.setFocusable(true);
        securityEdit.setFocusableInTouchMode(true);
        securityEdit.requestFocus();

        // This array order, not the findViewById order above, sets which dot belongs to which
        // password position.
        dots = new ImageView[]{
                dotOne,
                dotTwo,
                dotThree,
                dotFour,
                dotFive,
                dotSix,
        };

        addView(rootView,lps);
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The delete at the end of this method triggers afterTextChanged again with empty
            // text. This return ends that second pass.
            if (editable.toString().length() == 0) {

                return;
            }

            String input = editable.toString();
            // The loop stops at six characters. For example, pasting "12345678" into an empty
            // buffer appends "1" to "6" and calls refreshDots after each one, so onComplete
            // receives "123456" on the sixth call. "78" is then dropped when the edit is cleared.
            for (int i = 0; i < input.length() && PpmSimplePasswordEditText.this.password.length() < 6; i++){
                 PpmSimplePasswordEditText.this.password.append(input.charAt(i));
                 refreshDots();
            }
            editable.delete(0, editable.length());
        }
    };

    View.OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                deleteLast();
                return true;
            }
            return false;
        }
    };

    /**
     * This method assumes it runs right after exactly one append, so it shows only the newest dot.
     * For example, a length of 3 shows dots[2].
     */
    public void refreshDots(){
        String password = this.password.toString();
        final int length = password.length();
        if (length <= 6){
            dots[length-1].setVisibility(VISIBLE);
        }
        // Completion fires each time the length reaches six. Further input is stopped by the loop
        // cap, so it cannot fire again until a character is deleted.
        if (length == 6) {
            LogUtils.d("回调");
            LogUtils.d("支付密码");
            if (completeListener != null){
                completeListener.onComplete(password);
            }
        }
    }

    /**
     * For example, with a length of 4 this removes the character at index 3 and hides dots[3]. An
     * empty buffer returns with no change.
     */
    public void deleteLast(){
        int len = this.password.toString().length();
        if (len == 0){
            return;
        }
        if (len > 0 && len <= 6){
            password.delete(len - 1, len);
        }
        dots[len-1].setVisibility(INVISIBLE);
    }

    public void clearDots(){
        if (password != null){
            // StringBuilder.delete clamps the end index to the current length, and the buffer
            // never exceeds six characters, so this empties a buffer of any length.
            password.delete(0,6);
        }
        for (ImageView dot:dots){
            dot.setVisibility(INVISIBLE);
        }
    }

    public EditText getSecurityEdit(){
        return securityEdit;
    }

    /**
     * The listener is checked for null when the sixth character arrives. If it is set after that
     * point, that completion is not reported.
     */
    public void setSecurityEditCompleListener(CompleteListener listener){
        this.completeListener = listener;
    }

    public void setmFindListener(FindListener findListener){
        this.findListener = findListener;
    }


    public interface CompleteListener{
        void onComplete(String password);
    }

    public interface FindListener{
    }
}
