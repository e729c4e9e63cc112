package com.garneren.lib.base;

public final class R {
    public static final class attr {
        public static final int title=com.pingan.nanjingcert.R.attr.title;
        public static final int windowNoTitle=com.pingan.nanjingcert.R.attr.windowNoTitle;
        public static final int actionButtonStyle=com.pingan.nanjingcert.R.attr.actionButtonStyle;
        public static final int actionDropDownStyle=com.pingan.nanjingcert.R.attr.actionDropDownStyle;
        public static final int actionModeBackground=com.pingan.nanjingcert.R.attr.actionModeBackground;
        public static final int actionModeCloseButtonStyle=com.pingan.nanjingcert.R.attr.actionModeCloseButtonStyle;
        public static final int actionModeCloseDrawable=com.pingan.nanjingcert.R.attr.actionModeCloseDrawable;
        public static final int actionModeSplitBackground=com.pingan.nanjingcert.R.attr.actionModeSplitBackground;
        public static final int actionModeStyle=com.pingan.nanjingcert.R.attr.actionModeStyle;
        public static final int homeAsUpIndicator=com.pingan.nanjingcert.R.attr.homeAsUpIndicator;
        public static final int listPreferredItemHeightLarge=com.pingan.nanjingcert.R.attr.listPreferredItemHeightLarge;
        public static final int actionBarDivider=com.pingan.nanjingcert.R.attr.actionBarDivider;
        public static final int actionBarItemBackground=com.pingan.nanjingcert.R.attr.actionBarItemBackground;
        public static final int actionBarSplitStyle=com.pingan.nanjingcert.R.attr.actionBarSplitStyle;
        public static final int actionBarStyle=com.pingan.nanjingcert.R.attr.actionBarStyle;
        public static final int actionBarTabBarStyle=com.pingan.nanjingcert.R.attr.actionBarTabBarStyle;
        public static final int actionBarTabStyle=com.pingan.nanjingcert.R.attr.actionBarTabStyle;
        public static final int actionBarTabTextStyle=com.pingan.nanjingcert.R.attr.actionBarTabTextStyle;
        public static final int actionBarWidgetTheme=com.pingan.nanjingcert.R.attr.actionBarWidgetTheme;
        public static final int actionModeCopyDrawable=com.pingan.nanjingcert.R.attr.actionModeCopyDrawable;
        public static final int actionModeCutDrawable=com.pingan.nanjingcert.R.attr.actionModeCutDrawable;
        public static final int actionModeFindDrawable=com.pingan.nanjingcert.R.attr.actionModeFindDrawable;
        public static final int actionModePasteDrawable=com.pingan.nanjingcert.R.attr.actionModePasteDrawable;
        public static final int actionModePopupWindowStyle=com.pingan.nanjingcert.R.attr.actionModePopupWindowStyle;
        public static final int actionModeSelectAllDrawable=com.pingan.nanjingcert.R.attr.actionModeSelectAllDrawable;
        public static final int actionModeShareDrawable=com.pingan.nanjingcert.R.attr.actionModeShareDrawable;
        public static final int actionModeWebSearchDrawable=com.pingan.nanjingcert.R.attr.actionModeWebSearchDrawable;
        public static final int actionOverflowButtonStyle=com.pingan.nanjingcert.R.attr.actionOverflowButtonStyle;
        public static final int activityChooserViewStyle=com.pingan.nanjingcert.R.attr.activityChooserViewStyle;
        public static final int alertDialogButtonGroupStyle=com.pingan.nanjingcert.R.attr.alertDialogButtonGroupStyle;
        public static final int alertDialogCenterButtons=com.pingan.nanjingcert.R.attr.alertDialogCenterButtons;
        public static final int alertDialogStyle=com.pingan.nanjingcert.R.attr.alertDialogStyle;
        public static final int alertDialogTheme=com.pingan.nanjingcert.R.attr.alertDialogTheme;
        public static final int autoCompleteTextViewStyle=com.pingan.nanjingcert.R.attr.autoCompleteTextViewStyle;
        public static final int borderlessButtonStyle=com.pingan.nanjingcert.R.attr.borderlessButtonStyle;
        public static final int buttonBarButtonStyle=com.pingan.nanjingcert.R.attr.buttonBarButtonStyle;
        public static final int buttonBarStyle=com.pingan.nanjingcert.R.attr.buttonBarStyle;
        public static final int buttonStyle=com.pingan.nanjingcert.R.attr.buttonStyle;
        public static final int buttonStyleSmall=com.pingan.nanjingcert.R.attr.buttonStyleSmall;
        public static final int checkboxStyle=com.pingan.nanjingcert.R.attr.checkboxStyle;
        public static final int checkedTextViewStyle=com.pingan.nanjingcert.R.attr.checkedTextViewStyle;
        public static final int colorAccent=com.pingan.nanjingcert.R.attr.colorAccent;
        public static final int colorControlActivated=com.pingan.nanjingcert.R.attr.colorControlActivated;
        public static final int colorControlHighlight=com.pingan.nanjingcert.R.attr.colorControlHighlight;
        public static final int colorControlNormal=com.pingan.nanjingcert.R.attr.colorControlNormal;
        public static final int colorPrimary=com.pingan.nanjingcert.R.attr.colorPrimary;
        public static final int colorPrimaryDark=com.pingan.nanjingcert.R.attr.colorPrimaryDark;
        public static final int dialogTheme=com.pingan.nanjingcert.R.attr.dialogTheme;
        public static final int dropDownListViewStyle=com.pingan.nanjingcert.R.attr.dropDownListViewStyle;
        public static final int dropdownListPreferredItemHeight=com.pingan.nanjingcert.R.attr.dropdownListPreferredItemHeight;
        public static final int editTextBackground=com.pingan.nanjingcert.R.attr.editTextBackground;
        public static final int editTextColor=com.pingan.nanjingcert.R.attr.editTextColor;
        public static final int imageButtonStyle=com.pingan.nanjingcert.R.attr.imageButtonStyle;
        public static final int listChoiceBackgroundIndicator=com.pingan.nanjingcert.R.attr.listChoiceBackgroundIndicator;
        public static final int listDividerAlertDialog=com.pingan.nanjingcert.R.attr.listDividerAlertDialog;
        public static final int listPopupWindowStyle=com.pingan.nanjingcert.R.attr.listPopupWindowStyle;
        public static final int listPreferredItemHeight=com.pingan.nanjingcert.R.attr.listPreferredItemHeight;
        public static final int listPreferredItemHeightSmall=com.pingan.nanjingcert.R.attr.listPreferredItemHeightSmall;
        public static final int listPreferredItemPaddingLeft=com.pingan.nanjingcert.R.attr.listPreferredItemPaddingLeft;
        public static final int listPreferredItemPaddingRight=com.pingan.nanjingcert.R.attr.listPreferredItemPaddingRight;
        public static final int panelMenuListTheme=com.pingan.nanjingcert.R.attr.panelMenuListTheme;
        public static final int panelMenuListWidth=com.pingan.nanjingcert.R.attr.panelMenuListWidth;
        public static final int radioButtonStyle=com.pingan.nanjingcert.R.attr.radioButtonStyle;
        public static final int ratingBarStyle=com.pingan.nanjingcert.R.attr.ratingBarStyle;
        public static final int ratingBarStyleIndicator=com.pingan.nanjingcert.R.attr.ratingBarStyleIndicator;
        public static final int ratingBarStyleSmall=com.pingan.nanjingcert.R.attr.ratingBarStyleSmall;
        public static final int searchViewStyle=com.pingan.nanjingcert.R.attr.searchViewStyle;
        public static final int seekBarStyle=com.pingan.nanjingcert.R.attr.seekBarStyle;
        public static final int selectableItemBackground=com.pingan.nanjingcert.R.attr.selectableItemBackground;
        public static final int spinnerDropDownItemStyle=com.pingan.nanjingcert.R.attr.spinnerDropDownItemStyle;
        public static final int spinnerStyle=com.pingan.nanjingcert.R.attr.spinnerStyle;
        public static final int switchStyle=com.pingan.nanjingcert.R.attr.switchStyle;
        public static final int textAppearanceLargePopupMenu=com.pingan.nanjingcert.R.attr.textAppearanceLargePopupMenu;
        public static final int textAppearanceListItem=com.pingan.nanjingcert.R.attr.textAppearanceListItem;
        public static final int textAppearanceListItemSmall=com.pingan.nanjingcert.R.attr.textAppearanceListItemSmall;
        public static final int textColorAlertDialogListItem=com.pingan.nanjingcert.R.attr.textColorAlertDialogListItem;
    }
    public static final class drawable {
        public static final int pasclibbase_btn_bg=com.pingan.nanjingcert.R.drawable.pasclibbase_btn_bg;
        public static final int pasclibbase_common_dialog_loading_bg=com.pingan.nanjingcert.R.drawable.pasclibbase_common_dialog_loading_bg;
        public static final int pasclibbase_dialog_bg=com.pingan.nanjingcert.R.drawable.pasclibbase_dialog_bg;
        public static final int pasclibbase_ic_call=com.pingan.nanjingcert.R.drawable.pasclibbase_ic_call;
        public static final int pasclibbase_ic_camera=com.pingan.nanjingcert.R.drawable.pasclibbase_ic_camera;
        public static final int pasclibbase_ic_close=com.pingan.nanjingcert.R.drawable.pasclibbase_ic_close;
        public static final int pasclibbase_ic_default=com.pingan.nanjingcert.R.drawable.pasclibbase_ic_default;
        public static final int pasclibbase_ic_loc=com.pingan.nanjingcert.R.drawable.pasclibbase_ic_loc;
        public static final int pasclibbase_ic_storage=com.pingan.nanjingcert.R.drawable.pasclibbase_ic_storage;
    }

    public static final class color {
        public static final int base_btn_color=com.pingan.nanjingcert.R.color.base_btn_color;
        public static final int base_btn_tc=com.pingan.nanjingcert.R.color.base_btn_tc;
        public static final int base_hint_color=com.pingan.nanjingcert.R.color.base_hint_color;
        public static final int base_primary_color=com.pingan.nanjingcert.R.color.base_primary_color;
    }

    public static final class dimen {
        public static final int base_btn_height=com.pingan.nanjingcert.R.dimen.base_btn_height;
        public static final int base_btn_ts=com.pingan.nanjingcert.R.dimen.base_btn_ts;
        public static final int base_close_padding=com.pingan.nanjingcert.R.dimen.base_close_padding;
        public static final int base_dialog_radius=com.pingan.nanjingcert.R.dimen.base_dialog_radius;
        public static final int base_dialog_width=com.pingan.nanjingcert.R.dimen.base_dialog_width;
        public static final int base_hint_bottom=com.pingan.nanjingcert.R.dimen.base_hint_bottom;
        public static final int base_hint_ts=com.pingan.nanjingcert.R.dimen.base_hint_ts;
        public static final int base_img_size=com.pingan.nanjingcert.R.dimen.base_img_size;

        public static final int base_primary_ts=com.pingan.nanjingcert.R.dimen.base_primary_ts;
        public static final int base_title_bottom=com.pingan.nanjingcert.R.dimen.base_title_bottom;
        public static final int base_title_top=com.pingan.nanjingcert.R.dimen.base_title_top;
        public static final int per_margin_horizontal=com.pingan.nanjingcert.R.dimen.per_margin_horizontal;

        public static final int per_margin_vertical=com.pingan.nanjingcert.R.dimen.per_margin_vertical;
    }

    public static final class id {
        public static final int base_per_icon=com.pingan.nanjingcert.R.id.base_per_icon;
        public static final int bottom=com.pingan.nanjingcert.R.id.bottom;
        public static final int btn_setting=com.pingan.nanjingcert.R.id.btn_setting;
        public static final int end=com.pingan.nanjingcert.R.id.end;

        public static final int iv_close=com.pingan.nanjingcert.R.id.iv_close;
        public static final int left=com.pingan.nanjingcert.R.id.left;
        public static final int none=com.pingan.nanjingcert.R.id.none;
        public static final int right=com.pingan.nanjingcert.R.id.right;

        public static final int start=com.pingan.nanjingcert.R.id.start;
        public static final int temp_common_dialog_loading_progressbar=com.pingan.nanjingcert.R.id.temp_common_dialog_loading_progressbar;
        public static final int temp_common_dialog_loading_relativelayout=com.pingan.nanjingcert.R.id.temp_common_dialog_loading_relativelayout;
        public static final int temp_common_dialog_loading_textview=com.pingan.nanjingcert.R.id.temp_common_dialog_loading_textview;
        public static final int text=com.pingan.nanjingcert.R.id.text;
        public static final int title=com.pingan.nanjingcert.R.id.title;
        public static final int top=com.pingan.nanjingcert.R.id.top;
        public static final int tv_per_hint=com.pingan.nanjingcert.R.id.tv_per_hint;
        public static final int tv_per_title=com.pingan.nanjingcert.R.id.tv_per_title;
    }

    public static final class layout {
        public static final int base_layout_permission_dialog=com.pingan.nanjingcert.R.layout.base_layout_permission_dialog;

        public static final int temp_common_loading=com.pingan.nanjingcert.R.layout.temp_common_loading;
    }

    public static final class string {

        public static final int base_open_camera=com.pingan.nanjingcert.R.string.base_open_camera;
        public static final int base_open_default=com.pingan.nanjingcert.R.string.base_open_default;
        public static final int base_open_loc=com.pingan.nanjingcert.R.string.base_open_loc;
        public static final int base_open_phone=com.pingan.nanjingcert.R.string.base_open_phone;

        public static final int base_open_storage=com.pingan.nanjingcert.R.string.base_open_storage;
        public static final int base_perm_hint_default=com.pingan.nanjingcert.R.string.base_perm_hint_default;
        public static final int base_perm_loc_hint=com.pingan.nanjingcert.R.string.base_perm_loc_hint;
        public static final int base_go_open=com.pingan.nanjingcert.R.string.base_go_open;
    }

    public static final class style {
        public static final int common_loading_dialog=com.pingan.nanjingcert.R.style.common_loading_dialog;
    }

    public static final class styleable {
        public static final int[] Toolbar = com.pingan.nanjingcert.R.styleable.Toolbar;
    }
}
