package com.ixlavik.intelligenceportal.components;

/** The confirm dialog without a title: newInstance(message, rightText, leftText). */
public class ConfirmTipDialogNewNoTitle extends ConfirmTipDialog {

    public static ConfirmTipDialogNewNoTitle newInstance(String message, String rightText,
            String leftText) {
        ConfirmTipDialogNewNoTitle dialog = new ConfirmTipDialogNewNoTitle();
        dialog.setArguments(ConfirmTipDialog.newInstance("", message, rightText, leftText).getArguments());
        return dialog;
    }
}
