package cn.zaltalor.sdk.wiiauth.util;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;

/** The screen's own number pad: hidden until a page asks for it. */
public class KeyboardHelper {
    private final KeyboardView keyboardView;
    private ViewGroup layout;

    public KeyboardHelper(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void setLayout(ViewGroup layout) {
        this.layout = layout;
    }

    public void init() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        init();
    }
}
