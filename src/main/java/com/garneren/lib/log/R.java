package com.garneren.lib.log;

public final class R {
    public static final class id {
        public static final int end = com.pingan.nanjingcert.R.id.end;

        public static final int bottom = com.pingan.nanjingcert.R.id.bottom;
        public static final int top = com.pingan.nanjingcert.R.id.top;

        public static final int left = com.pingan.nanjingcert.R.id.left;
        public static final int right = com.pingan.nanjingcert.R.id.right;
        public static final int start = com.pingan.nanjingcert.R.id.start;

        public static final int title = com.pingan.nanjingcert.R.id.title;
        public static final int none = com.pingan.nanjingcert.R.id.none;
        public static final int text = com.pingan.nanjingcert.R.id.text;
    }

    public static final class styleable {
        public static final int[] Toolbar = com.pingan.nanjingcert.R.styleable.Toolbar;

    }

    public static final class attr {
        public static final int title = com.pingan.nanjingcert.R.attr.title;
        public static final int actionBarItemBackground = com.pingan.nanjingcert.R.attr.actionBarItemBackground;
        public static final int actionBarStyle = com.pingan.nanjingcert.R.attr.actionBarStyle;
        public static final int actionBarTabBarStyle = com.pingan.nanjingcert.R.attr.actionBarTabBarStyle;
        public static final int actionBarTabStyle = com.pingan.nanjingcert.R.attr.actionBarTabStyle;
        public static final int actionBarTabTextStyle = com.pingan.nanjingcert.R.attr.actionBarTabTextStyle;
        public static final int actionBarWidgetTheme = com.pingan.nanjingcert.R.attr.actionBarWidgetTheme;
        public static final int actionModeBackground = com.pingan.nanjingcert.R.attr.actionModeBackground;
        public static final int actionModeCloseButtonStyle = com.pingan.nanjingcert.R.attr.actionModeCloseButtonStyle;
        public static final int actionModeCloseDrawable = com.pingan.nanjingcert.R.attr.actionModeCloseDrawable;
        public static final int actionModeCopyDrawable = com.pingan.nanjingcert.R.attr.actionModeCopyDrawable;
        public static final int actionModeCutDrawable = com.pingan.nanjingcert.R.attr.actionModeCutDrawable;
        public static final int actionModeFindDrawable = com.pingan.nanjingcert.R.attr.actionModeFindDrawable;
        public static final int actionModePasteDrawable = com.pingan.nanjingcert.R.attr.actionModePasteDrawable;
        public static final int actionModePopupWindowStyle = com.pingan.nanjingcert.R.attr.actionModePopupWindowStyle;
        public static final int actionModeSelectAllDrawable = com.pingan.nanjingcert.R.attr.actionModeSelectAllDrawable;
        public static final int actionModeShareDrawable = com.pingan.nanjingcert.R.attr.actionModeShareDrawable;
        public static final int actionModeSplitBackground = com.pingan.nanjingcert.R.attr.actionModeSplitBackground;
        public static final int actionModeStyle = com.pingan.nanjingcert.R.attr.actionModeStyle;
        public static final int actionModeWebSearchDrawable = com.pingan.nanjingcert.R.attr.actionModeWebSearchDrawable;
        public static final int activityChooserViewStyle = com.pingan.nanjingcert.R.attr.activityChooserViewStyle;
        public static final int alertDialogButtonGroupStyle = com.pingan.nanjingcert.R.attr.alertDialogButtonGroupStyle;
        public static final int alertDialogCenterButtons = com.pingan.nanjingcert.R.attr.alertDialogCenterButtons;
        public static final int alertDialogStyle = com.pingan.nanjingcert.R.attr.alertDialogStyle;
        public static final int alertDialogTheme = com.pingan.nanjingcert.R.attr.alertDialogTheme;
        public static final int autoCompleteTextViewStyle = com.pingan.nanjingcert.R.attr.autoCompleteTextViewStyle;
        public static final int borderlessButtonStyle = com.pingan.nanjingcert.R.attr.borderlessButtonStyle;
        public static final int buttonBarButtonStyle = com.pingan.nanjingcert.R.attr.buttonBarButtonStyle;
        public static final int buttonBarStyle = com.pingan.nanjingcert.R.attr.buttonBarStyle;
        public static final int buttonStyle = com.pingan.nanjingcert.R.attr.buttonStyle;
        public static final int buttonStyleSmall = com.pingan.nanjingcert.R.attr.buttonStyleSmall;
        public static final int checkboxStyle = com.pingan.nanjingcert.R.attr.checkboxStyle;
        public static final int checkedTextViewStyle = com.pingan.nanjingcert.R.attr.checkedTextViewStyle;
        public static final int colorAccent = com.pingan.nanjingcert.R.attr.colorAccent;
        public static final int colorControlActivated = com.pingan.nanjingcert.R.attr.colorControlActivated;
        public static final int colorControlHighlight = com.pingan.nanjingcert.R.attr.colorControlHighlight;
        public static final int colorControlNormal = com.pingan.nanjingcert.R.attr.colorControlNormal;
        public static final int colorPrimary = com.pingan.nanjingcert.R.attr.colorPrimary;
        public static final int colorPrimaryDark = com.pingan.nanjingcert.R.attr.colorPrimaryDark;
        public static final int dialogTheme = com.pingan.nanjingcert.R.attr.dialogTheme;
        public static final int dropdownListPreferredItemHeight = com.pingan.nanjingcert.R.attr.dropdownListPreferredItemHeight;
        public static final int dropDownListViewStyle = com.pingan.nanjingcert.R.attr.dropDownListViewStyle;
        public static final int editTextBackground = com.pingan.nanjingcert.R.attr.editTextBackground;
        public static final int editTextColor = com.pingan.nanjingcert.R.attr.editTextColor;
        public static final int homeAsUpIndicator = com.pingan.nanjingcert.R.attr.homeAsUpIndicator;
        public static final int imageButtonStyle = com.pingan.nanjingcert.R.attr.imageButtonStyle;
        public static final int listChoiceBackgroundIndicator = com.pingan.nanjingcert.R.attr.listChoiceBackgroundIndicator;
        public static final int listDividerAlertDialog = com.pingan.nanjingcert.R.attr.listDividerAlertDialog;
        public static final int listPopupWindowStyle = com.pingan.nanjingcert.R.attr.listPopupWindowStyle;
        public static final int listPreferredItemHeight = com.pingan.nanjingcert.R.attr.listPreferredItemHeight;
        public static final int listPreferredItemHeightLarge = com.pingan.nanjingcert.R.attr.listPreferredItemHeightLarge;
        public static final int listPreferredItemHeightSmall = com.pingan.nanjingcert.R.attr.listPreferredItemHeightSmall;
        public static final int listPreferredItemPaddingLeft = com.pingan.nanjingcert.R.attr.listPreferredItemPaddingLeft;
        public static final int listPreferredItemPaddingRight = com.pingan.nanjingcert.R.attr.listPreferredItemPaddingRight;
        public static final int panelMenuListTheme = com.pingan.nanjingcert.R.attr.panelMenuListTheme;
        public static final int panelMenuListWidth = com.pingan.nanjingcert.R.attr.panelMenuListWidth;
        public static final int actionBarSplitStyle = com.pingan.nanjingcert.R.attr.actionBarSplitStyle;
        public static final int actionBarDivider = com.pingan.nanjingcert.R.attr.actionBarDivider;
        public static final int actionOverflowButtonStyle = com.pingan.nanjingcert.R.attr.actionOverflowButtonStyle;
        public static final int actionButtonStyle = com.pingan.nanjingcert.R.attr.actionButtonStyle;
        public static final int actionDropDownStyle = com.pingan.nanjingcert.R.attr.actionDropDownStyle;
        public static final int radioButtonStyle = com.pingan.nanjingcert.R.attr.radioButtonStyle;
        public static final int ratingBarStyle = com.pingan.nanjingcert.R.attr.ratingBarStyle;
        public static final int ratingBarStyleIndicator = com.pingan.nanjingcert.R.attr.ratingBarStyleIndicator;
        public static final int ratingBarStyleSmall = com.pingan.nanjingcert.R.attr.ratingBarStyleSmall;
        public static final int searchViewStyle = com.pingan.nanjingcert.R.attr.searchViewStyle;
        public static final int selectableItemBackground = com.pingan.nanjingcert.R.attr.selectableItemBackground;
        public static final int textAppearanceLargePopupMenu = com.pingan.nanjingcert.R.attr.textAppearanceLargePopupMenu;
        public static final int textAppearanceListItem = com.pingan.nanjingcert.R.attr.textAppearanceListItem;
        public static final int textColorAlertDialogListItem = com.pingan.nanjingcert.R.attr.textColorAlertDialogListItem;
        public static final int windowNoTitle = com.pingan.nanjingcert.R.attr.windowNoTitle;
        public static final int spinnerDropDownItemStyle = com.pingan.nanjingcert.R.attr.spinnerDropDownItemStyle;
        public static final int spinnerStyle = com.pingan.nanjingcert.R.attr.spinnerStyle;
        public static final int seekBarStyle = com.pingan.nanjingcert.R.attr.seekBarStyle;
        public static final int textAppearanceListItemSmall = com.pingan.nanjingcert.R.attr.textAppearanceListItemSmall;
        public static final int switchStyle = com.pingan.nanjingcert.R.attr.switchStyle;
    }
}
