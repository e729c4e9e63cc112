package com.ixlavik.intelligenceportal.view.myswitch;

import android.view.View;

/** Told when the user flips a MySwitch / NewMySwitch; v is the half that was touched. */
public interface SwitchChangedListener {
    void changed(View v);
}
