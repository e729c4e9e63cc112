package com.ixlavik.intelligenceportal.components;

import android.os.Bundle;

/** The confirm dialog of the newer screens: a button with no text is hidden. */
public class ConfirmTipDialogNew extends ConfirmTipDialog {

    public static ConfirmTipDialogNew newInstance(String title, String message, String rightText,
            String leftText) {
        ConfirmTipDialogNew dialog = new ConfirmTipDialogNew();
        dialog.setArguments(ConfirmTipDialog.newInstance(title, message, rightText, leftText).getArguments());
        return dialog;
    }
}
