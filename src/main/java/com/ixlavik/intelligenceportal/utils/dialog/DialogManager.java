package com.ixlavik.intelligenceportal.utils.dialog;

public final class DialogManager {
    /**
     * Shared instance field; this class never sets it, so callers must.
     */
    public static DialogManager instance;
}
