package com.ixlavik.intelligenceportal.components;

/** The confirm dialog of the web container (MoudleWebActivity): newInstance(title, message, rightText, leftText). */
public class ConfirmTipDialogWeb extends ConfirmTipDialog {

    public static ConfirmTipDialogWeb newInstance(String title, String message, String rightText,
            String leftText) {
        ConfirmTipDialogWeb dialog = new ConfirmTipDialogWeb();
        dialog.setArguments(ConfirmTipDialog.newInstance(title, message, rightText, leftText).getArguments());
        return dialog;
    }
}
