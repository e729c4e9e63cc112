package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.callback.NextCallback;
import cn.zaltalor.sdk.wiiauth.util.KeyboardHelper;

/** The 6-digit authentication code; the code goes to the next-listener once all digits are in. */
public class InputRzmPage extends BasePage {
    static final int CODE_LENGTH = 6;
    private EditText codeView;
    private NextCallback<String> nextListener;
    private KeyboardHelper keyboardHelper;
    private TextWatcher codeWatcher;

    public InputRzmPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_input_rzm;
    }

    /** Clears the code and waits for a new one. */
    public void init() {
        codeView = (EditText) findViewById(R.id.wa_page_input);
        if (codeWatcher != null) {
            codeView.removeTextChangedListener(codeWatcher);
        }
        codeView.setText("");
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && nextListener != null) {
                    if (keyboardHelper != null) {
                        keyboardHelper.hide();
                    }
                    nextListener.onNext(s.toString());
                }
            }
        };
        codeView.addTextChangedListener(codeWatcher);
    }

    public void setTips(String tips) {
        ((TextView) findViewById(R.id.wa_page_text)).setText(tips);
    }

    public void setNextListener(NextCallback<String> listener) {
        nextListener = listener;
    }

    public void setKeyboardHelper(KeyboardHelper helper) {
        keyboardHelper = helper;
    }
}
