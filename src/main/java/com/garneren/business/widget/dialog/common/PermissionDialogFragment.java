package com.garneren.business.widget.dialog.common;

/** The confirm dialog that asks the user to grant a permission in the system settings. */
public class PermissionDialogFragment extends ConfirmDialogFragment {
    public static class Builder extends ConfirmDialogFragment.Builder {
        public Builder() {
            super(new PermissionDialogFragment());
        }
    }
}
