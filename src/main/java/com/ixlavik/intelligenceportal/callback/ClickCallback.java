package com.ixlavik.intelligenceportal.callback;

/** Called when the user confirms a dialog or tip (the click the caller waits for). */
public interface ClickCallback {
    void Onclick();
}
