package com.galnovik.android.melridex.widget.popupInterface;

/**
 * Told when a popup closes.
 */
public interface OnPopupCloseListener {

    void onClose();
}
