package com.ixlavik.intelligenceportal.components;

/** A one-button notice: newInstance(title, message) shows the message with an OK button. */
public class UnCompletedDialog extends ConfirmTipDialog {

    public static UnCompletedDialog newInstance(String title, String message) {
        UnCompletedDialog dialog = new UnCompletedDialog();
        dialog.setArguments(ConfirmTipDialog.newInstance(title, message, "", "确定").getArguments());
        return dialog;
    }

    /** A module that is not open yet: its name and a notice. */
    public static UnCompletedDialog newInstance(String title) {
        return newInstance(title, "该功能即将开放，敬请期待");
    }
}
