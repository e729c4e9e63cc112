/*
 * PopupWindow subclass that adds no members or behaviour of its own.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.widget.PopupWindow;

public final class BlankPopupWindow extends PopupWindow {

}
