package com.mivaro.epafusion;

public final class R {
	private R() {
	}

	public static final class anim {

		private anim() {

		}

		public static final int kits_keyboard_popwindow_in = 2130772029;
		public static final int kits_keyboard_popwindow_out = 2130772030;
		public static final int kits_push_down_out = 2130772031;
		public static final int kits_push_up_in = 2130772032;

		public static final int epafusion_payment_loading = 2130771995;

	}

	public static final class array {
		private array() {

		}

		public static final int epafusionpptv_js_method = 2130903053;

		public static final int kits_keyboard_row1_abc_shift_up = 2130903066;
		public static final int kits_keyboard_row1_num_shift_up = 2130903067;
		public static final int kits_keyboard_row2_abc_shift_up = 2130903068;
		public static final int kits_keyboard_row2_num_shift_down = 2130903069;
		public static final int kits_keyboard_row2_num_shift_up = 2130903070;
		public static final int kits_keyboard_row3_abc_shift_up = 2130903071;
		public static final int kits_keyboard_row3_num_shift_down = 2130903072;
		public static final int kits_keyboard_row3_num_shift_up = 2130903073;

		public static final int kits_sign_row1_array = 2130903074;
		public static final int kits_sign_row2_array = 2130903075;
		public static final int kits_sign_row3_array = 2130903076;
	}

	public static final class attr {
		private attr() {

		}

		public static final int del_img = 2130968829;
		public static final int del_img_type = 2130968830;
		public static final int digits = 2130968839;
		public static final int edit_type = 2130968857;
		public static final int epakitPstsDividerColor = 2130968865;
		public static final int epakitPstsDividerPadding = 2130968866;
		public static final int epakitPstsIndicatorColor = 2130968867;
		public static final int epakitPstsIndicatorHeight = 2130968868;
		public static final int epakitPstsPadding = 2130968869;
		public static final int epakitPstsScrollOffset = 2130968870;
		public static final int epakitPstsShouldExpand = 2130968871;
		public static final int epakitPstsTabBackground = 2130968872;
		public static final int epakitPstsTabPaddingLeftRight = 2130968873;
		public static final int epakitPstsTextAllCaps = 2130968874;
		public static final int epakitPstsUnderlineColor = 2130968875;
		public static final int epakitPstsUnderlineHeight = 2130968876;
		public static final int epakitSelectedTabTextColor = 2130968877;
		public static final int epakit_animAutostart = 2130968878;
		public static final int epakit_animDuration = 2130968879;
		public static final int epakit_animSteps = 2130968880;
		public static final int epakit_animSwoopDuration = 2130968881;
		public static final int epakit_animSyncDuration = 2130968882;
		public static final int epakit_color = 2130968883;
		public static final int epakit_earthDiameter = 2130968884;
		public static final int epakit_earthSurfaceBgColor = 2130968885;
		public static final int epakit_earthSurfaceProgressBgColor = 2130968886;
		public static final int epakit_earthSurfaceThickness = 2130968887;
		public static final int epakit_indeterminate = 2130968888;
		public static final int epakit_maxAngle = 2130968889;
		public static final int epakit_maxProgress = 2130968890;
		public static final int epakit_maxSplitNumber = 2130968891;
		public static final int epakit_moonBgColor = 2130968892;
		public static final int epakit_moonDiameter = 2130968893;
		public static final int epakit_orbitBgColor = 2130968894;
		public static final int epakit_orbitDiameter = 2130968895;
		public static final int epakit_orbitProgressBgColor = 2130968896;
		public static final int epakit_orbitThickness = 2130968897;
		public static final int epakit_progress = 2130968898;
		public static final int epakit_splitLineAngle = 2130968899;
		public static final int epakit_startAngle = 2130968900;
		public static final int epakit_thickness = 2130968901;
		public static final int hint_txt = 2130969126;
		public static final int inputType = 2130969162;
		public static final int kitBorderRadius = 2130969209;
		public static final int kitType = 2130969210;
		public static final int kit_backType = 2130969211;
		public static final int kit_bg = 2130969212;
		public static final int kit_lContentText = 2130969213;
		public static final int kit_lContentTextColor = 2130969214;
		public static final int kit_lContentTextSize = 2130969215;
		public static final int kit_mContentText = 2130969216;
		public static final int kit_mContentTextColor = 2130969217;
		public static final int kit_mContentTextSize = 2130969218;
		public static final int kit_rContentText = 2130969219;
		public static final int kit_rContentTextColor = 2130969220;
		public static final int kit_rContentTextSize = 2130969221;
		public static final int kit_rImg = 2130969222;
		public static final int kit_rightType = 2130969223;
		public static final int kit_showBack = 2130969224;
		public static final int kit_showExit = 2130969225;
		public static final int kit_showLine = 2130969226;
		public static final int kit_showRight = 2130969227;
		public static final int layout_bg = 2130969237;
		public static final int maxLenth = 2130969360;
		public static final int myKeyboardType = 2130969373;
		public static final int noti_img = 2130969378;
		public static final int noti_txt = 2130969379;
		public static final int noti_txt_color = 2130969380;
		public static final int noti_txt_size = 2130969381;
		public static final int show_img = 2130969521;
		public static final int sn_textColor = 2130969526;
		public static final int textHintColor = 2130969652;
		public static final int textHintSize = 2130969653;
		public static final int text_Size = 2130969664;
		public static final int text_color_type = 2130969665;

	}

	public static final class bool {

		private bool() {

		}

		public static final int epakit_default_anim_autostart = 2131034118;
		public static final int epakit_default_is_indeterminate = 2131034119;

	}

	public final static class color {

		private color() {}

		public static final int T_black = 2131099650;

		public static final int authenticate_login_bg_grey_F5F7FA = 2131099701;

		public static final int authenticate_login_blue = 2131099702;

		public static final int authenticate_login_blue_disable = 2131099703;

		public static final int authenticate_login_blue_pressed = 2131099704;
		public static final int authenticate_login_color_170000 = 2131099705;
		public static final int authenticate_login_color_247cf0 = 2131099706;
		public static final int authenticate_login_color_333333 = 2131099707;

		public static final int authenticate_login_color_666666 = 2131099708;
		public static final int authenticate_login_color_CACACA = 2131099709;
		public static final int authenticate_login_color_ccc = 2131099710;
		public static final int authenticate_login_color_divider = 2131099711;

		public static final int authenticate_login_color_e8e8e8 = 2131099712;
		public static final int authenticate_login_transparent = 2131099713;
		public static final int authenticate_login_white = 2131099714;
		public static final int bg_whole_gray = 2131099738;
		public static final int color3399ff = 2131099839;
		public static final int color247CF0 = 2131099838;
		public static final int colorBlack = 2131099841;
		public static final int colorWhite = 2131099848;

		public static final int color_1172D2 = 2131099850;

		public static final int color_1F86ED = 2131099852;

		public static final int color_333333 = 2131099855;

		public static final int color_3399FF = 2131099856;

		public static final int color_4FB7E0 = 2131099861;

		public static final int color_666666 = 2131099870;
		public static final int color_999999 = 2131099878;
		public static final int color_CACACA = 2131099880;
		public static final int color_E0E0E0 = 2131099881;
		public static final int color_E8E8E8 = 2131099882;
		public static final int color_EDEDED = 2131099883;
		public static final int color_F9F9F9 = 2131099884;
		public static final int color_FF1111 = 2131099885;
		public static final int color_FF8000 = 2131099886;
		public static final int color_FFECCC = 2131099887;

		public static final int colorcacaca = 2131099923;
		public static final int epakit_default_color = 2131099991;
		/** 黑色 */
		public static final int kits_black = 2131100347;

		public static final int kits_color_353d44 = 2131100348;

		public static final int kits_color_deep_gray = 2131100349;

		/** 输入框提示文字颜色(蓝色底色) */
		public static final int kits_comm_edit_blue_bg_hint_txt_color = 2131100350;

		/** 输入框文字颜色(蓝色底色) */
		public static final int kits_comm_edit_blue_bg_txt_color = 2131100351;

		/** 输入框提示文字颜色(白色底色) */
		public static final int kits_comm_edit_normal_hint_txt_color = 2131100352;

		/** 输入框文字颜色(白色底色) */
		public static final int kits_comm_edit_normal_txt_color = 2131100353;

		public static final int kits_contents_text = 2131100354;

		public static final int kits_encode_view = 2131100355;

		public final static int kits_half_translucent = 2131100356;
		public static final int kits_keyboard_enter_text_color = 2131100357;

		/** 键盘按键数字字体颜色 */
		public static final int kits_keyboard_text_color = 2131100358;

		public static final int kits_keyboard_top_text_color = 2131100359;

		public static final int kits_possible_result_points = 2131100360;

		public static final int kits_recharge_bule = 2131100361;
		/**
		 * 红色
		 */
		public static final int kits_red = 2131100362;
		public static final int kits_result_minor_text = 2131100363;

		public static final int kits_result_view = 2131100364;

		/** 标题背景颜色 */
		public static final int kits_title_bar_bg_color = 2131100365;

		/** 标题文字颜色 */
		public static final int kits_title_bar_content_color = 2131100366;

		/** 左侧标题文字颜色 */
		public static final int kits_title_bar_left_content_color = 2131100367;

		/** 标题栏底部分割线颜色 */
		public static final int kits_title_bar_line_color = 2131100368;

		/** 右侧标题文字颜色 */
		public static final int kits_title_bar_right_content_color = 2131100369;

		public final static int kits_transparent = 2131100370;

		public static final int kits_transparent_background = 2131100371;
		public static final int kits_viewfinder_mask = 2131100372;

		public static final int line_divider = 2131100404;
		public static final int payment_first_lever_item = 2131100569;

		public static final int payment_other_lever_item = 2131100570;
		/** 黑色 */
		public static final int ppm_sdk_black = 2131100587;
		public static final int ppm_sdk_color_333333 = 2131100588;
		public static final int ppm_sdk_color_353D44 = 2131100589;
		public static final int ppm_sdk_color_666666 = 2131100590;
		public static final int ppm_sdk_color_e8e8e8 = 2131100591;

		/** 橙色 */
		public static final int ppm_sdk_color_ff8000 = 2131100592;
		/** 浅灰色 */
		public static final int ppm_sdk_light_gray = 2131100593;

		/** 主题蓝色 */
		public static final int ppm_sdk_title_blue = 2131100594;

		/** 透明色 */
		public static final int ppm_sdk_transparent = 2131100595;

		/** 白色 */
		public static final int ppm_sdk_white = 2131100596;

		/** 半透明色 */
		public static final int semitransparent = 2131100716;
		/**
		 * 透明
		 */
		public static final int transparent = 2131100791;

		public final static int transparent_30 = 2131100793;

		public static final int white = 2131100978;
		public static final int white70 = 2131100979;

	}

	public final static class dimen {

		private dimen() {}

		public static final int activity_horizontal_margin = 2131165265;
		public static final int activity_vertical_margin = 2131165266;
		public static final int authenticate_login_0_5 = 2131165270;
		public static final int authenticate_login_btn_border_width = 2131165271;
		public static final int authenticate_login_btn_height_44 = 2131165272;
		public static final int authenticate_login_btn_text_size_16 = 2131165273;
		public static final int authenticate_login_btn_text_size_17 = 2131165274;
		public static final int authenticate_login_divider_height_0_5 = 2131165275;
		public static final int authenticate_login_height_48 = 2131165276;
		public static final int authenticate_login_margin_10 = 2131165277;
		public static final int authenticate_login_margin_16 = 2131165278;
		public static final int authenticate_login_padding_16 = 2131165279;
		public static final int authenticate_login_radius_btn = 2131165280;
		public static final int authenticate_login_radius_btn_4 = 2131165281;
		public static final int authenticate_login_title_height = 2131165282;
		public static final int comm_padding_size_1 = 2131165320;
		public static final int comm_padding_size_1_2 = 2131165321;
		public static final int comm_padding_size_2 = 2131165322;

		public static final int comm_padding_size_2_3 = 2131165323;

		public static final int comm_padding_size_3 = 2131165324;

		public static final int common_margins = 2131165327;

		public static final int common_radius = 2131165328;

		public static final int epakit_default_thickness = 2131165528;

		public static final int kits_safe_keyboard_bottom_text_size = 2131165708;
		public static final int kits_safe_keyboard_character_text_size = 2131165709;
		public static final int kits_safe_keyboard_num_text_size = 2131165710;
		public static final int kits_safe_keyboard_text_size = 2131165711;
		public static final int kits_safe_keyboard_top_text_size = 2131165712;
		public static final int kits_text_18sp = 2131165713;
		public static final int kits_title_bar_content_size = 2131165714;
		public static final int kits_title_bar_left_content_size = 2131165715;
		public static final int kits_title_bar_left_padding = 2131165716;
		public static final int kits_title_bar_right_content_size = 2131165717;
		public static final int kits_title_bar_right_padding = 2131165718;
		public static final int kits_title_height = 2131165719;
		public static final int pay_pwd_default_left_margin = 2131165894;
		public static final int pay_pwd_default_right_margin = 2131165895;
		public static final int pay_pwd_text_size_10sp = 2131165896;
		public static final int pay_pwd_text_size_11sp = 2131165897;
		public static final int pay_pwd_text_size_12sp = 2131165898;
		public static final int pay_pwd_text_size_13sp = 2131165899;
		public static final int pay_pwd_text_size_14sp = 2131165900;
		public static final int pay_pwd_text_size_15sp = 2131165901;
		public static final int pay_pwd_text_size_16sp = 2131165902;
		public static final int pay_pwd_text_size_17sp = 2131165903;
		public static final int pay_pwd_text_size_18sp = 2131165904;
		public static final int pay_pwd_text_size_19sp = 2131165905;
		public static final int pay_pwd_text_size_20sp = 2131165906;
		public static final int pay_pwd_text_size_22sp = 2131165907;
		public static final int pay_pwd_text_size_24sp = 2131165908;
		public static final int pay_pwd_text_size_40sp = 2131165909;
		public static final int text_13sp = 2131166057;
		public static final int text_size_12sp = 2131166060;
		public static final int text_size_13sp = 2131166062;
		public static final int text_size_14sp = 2131166064;
		public static final int text_size_15sp = 2131166066;
		public static final int text_size_16sp = 2131166068;
		public static final int text_size_17sp = 2131166070;
		public static final int text_size_18sp = 2131166072;
		public static final int text_size_24sp = 2131166075;

		public static final int text_size_28sp = 2131166077;

	}

	public static final class drawable {

		private drawable() {
		}

		public static final int epafusion_error_icon = 2131231240;
		public static final int epafusion_loading = 2131231241;
		public static final int epafusionpptv_appicon = 2131231242;
		public static final int epafusionpptv_bg_h5_popwindow_bt = 2131231243;
		public static final int epafusionpptv_bg_white_no_solid = 2131231244;
		public static final int epafusionpptv_h5_net_error = 2131231245;
		public static final int kits_bg_del_edit_input = 2131232297;
		public static final int kits_bg_round_corner_black = 2131232298;
		public static final int kits_comm_edit_bg = 2131232299;
		public static final int kits_dialog_bg = 2131232300;
		public static final int kits_dialog_btn = 2131232301;
		public static final int kits_dialog_btn_left = 2131232302;
		public static final int kits_dialog_btn_normal = 2131232303;
		public static final int kits_dialog_btn_press = 2131232304;
		public static final int kits_dialog_btn_right = 2131232305;
		public static final int kits_dialog_leftbtn_normal = 2131232306;
		public static final int kits_dialog_leftbtn_press = 2131232307;
		public static final int kits_dialog_rightbtn_normal = 2131232308;
		public static final int kits_dialog_rightbtn_press = 2131232309;
		public static final int kits_ic_del_edit_input_normal = 2131232310;
		public static final int kits_ic_del_edit_input_press = 2131232311;

		public static final int kits_key_bg = 2131232313;
		public static final int kits_keyboard_character_delete_botton = 2131232314;
		public static final int kits_keyboard_character_enter = 2131232315;

		public static final int kits_keyboard_character_enter_bg_style = 2131232316;
		public static final int kits_keyboard_character_larger_button = 2131232317;

		public static final int kits_keyboard_character_small_button = 2131232318;

		public static final int kits_keyboard_enter_textcolor_style = 2131232319;

		public static final int kits_keyboard_item_bg = 2131232320;

		public static final int kits_keyboard_item_bg_down = 2131232321;
		public static final int kits_keyboard_new_bg = 2131232322;
		public static final int kits_keyboard_new_pop_show = 2131232323;

		public static final int kits_keyboard_num_bg = 2131232324;

		public static final int kits_keyboard_num_bg_hover = 2131232325;
		public static final int kits_keyboard_num_bg_style = 2131232326;

		public static final int kits_keyboard_num_delete_bg_style = 2131232327;

		public static final int kits_keyboard_num_delete_botton = 2131232328;
		public static final int kits_keyboard_num_enter_bg_style = 2131232329;

		public static final int kits_keyboard_top_text_bg = 2131232330;
		public static final int kits_load_progressbar = 2131232331;

		public static final int kits_navbar = 2131232332;
		public static final int kits_title_bar_back = 2131232333;
		public static final int kits_title_bar_close = 2131232334;
		public static final int kits_toast = 2131232335;
		public static final int pay_pwd_advanced_auth_shenfengzheng = 2131232807;
		public static final int pay_pwd_safe_ic = 2131232808;
		public static final int pay_pwd_submit_finish = 2131232809;
		public static final int pay_pwd_under_review = 2131232810;
		public static final int payment_add_bank_card = 2131232811;
		public static final int payment_background = 2131232812;
		public static final int payment_bank_default = 2131232813;
		public static final int payment_bill_list_no_record_icon = 2131232814;
		public static final int payment_check_box_button = 2131232815;
		public static final int payment_checked = 2131232816;
		public static final int payment_code_arrow_right = 2131232817;
		public static final int payment_code_checked = 2131232818;
		public static final int payment_code_close = 2131232819;
		public static final int payment_code_refresh = 2131232820;
		public static final int payment_code_update_success = 2131232821;

		public static final int payment_edit_bg = 2131232822;
		public static final int payment_icon_delete = 2131232823;
		public static final int payment_no_network = 2131232824;
		public static final int payment_no_network_remind = 2131232825;
		public static final int payment_open_background = 2131232826;
		public static final int payment_open_background_ronghe = 2131232827;
		public static final int payment_open_icon = 2131232828;
		public static final int payment_open_icon_ronghe = 2131232829;
		public static final int payment_refresh_background = 2131232830;
		public static final int payment_right_skip = 2131232831;
		public static final int payment_suning_icon = 2131232832;
		public static final int payment_title_back_icon_black = 2131232833;
		public static final int payment_title_back_icon_black_ronghe = 2131232834;
		public static final int payment_unchecked = 2131232835;
		public static final int payment_view_background = 2131232836;
		public static final int ppm_bg_btn_shade = 2131232887;
		public static final int ppm_bg_img_shade = 2131232888;
		public static final int ppm_close = 2131232889;
		public static final int ppm_face_shoot_bg = 2131232890;
		public static final int ppm_face_shoot_icon_first = 2131232891;

		public static final int ppm_face_shoot_icon_fourth = 2131232892;
		public static final int ppm_face_shoot_icon_second = 2131232893;
		public static final int ppm_face_shoot_icon_third = 2131232894;
		public static final int ppm_face_shoot_start_bg = 2131232895;
		public static final int ppm_fp_open = 2131232896;
		public static final int ppm_not_passed = 2131232897;
		public static final int ppm_photo = 2131232898;
		public static final int ppm_sdk_active_jot_checked = 2131232899;
		public static final int ppm_sdk_active_jot_unchecked = 2131232900;

		public static final int ppm_sdk_arrow_right = 2131232901;
		public static final int ppm_sdk_back = 2131232902;
		public static final int ppm_sdk_bg_rectangle_with_corners_white = 2131232903;
		public static final int ppm_sdk_cannot_setpwd = 2131232904;
		public static final int ppm_sdk_card_content_bg = 2131232905;
		public static final int ppm_sdk_circle_icon = 2131232906;

		public static final int ppm_sdk_dialog_btn = 2131232907;
		public static final int ppm_sdk_dialog_btn_left = 2131232908;
		public static final int ppm_sdk_dialog_btn_normal = 2131232909;
		public static final int ppm_sdk_dialog_btn_press = 2131232910;
		public static final int ppm_sdk_dialog_btn_right = 2131232911;
		public static final int ppm_sdk_dialog_leftbtn_normal = 2131232912;
		public static final int ppm_sdk_dialog_leftbtn_press = 2131232913;
		public static final int ppm_sdk_dialog_rightbtn_normal = 2131232914;
		public static final int ppm_sdk_dialog_rightbtn_press = 2131232915;
		public static final int ppm_sdk_load_progressbar = 2131232916;
		public static final int ppm_sdk_progressbar_security = 2131232917;
		public static final int ppm_sdk_round_blue = 2131232918;
		public static final int ppm_sdk_security_check_bg = 2131232919;
		public static final int ppm_sdk_simple_pwd_input = 2131232920;
		public static final int ppm_sdk_simple_pwd_line = 2131232921;
		public static final int ppm_sdk_toast_bg = 2131232922;
		public static final int ppm_selector_btn_bg = 2131232923;
		public static final int verify_sms_selector = 2131233626;
		public static final int video = 2131233628;
	}

	public static final class id {
		private id() {

		}

		public static final int backBtn = 2131296441;
		public static final int barView = 2131296449;
		public static final int btn_back = 2131296565;
		public static final int closeBtn = 2131296815;
		public static final int container = 2131296849;

		public static final int error = 2131297197;

		public static final int errorContainer = 2131297198;
		public static final int errorText = 2131297199;
		public static final int faceCheckLayout = 2131297257;
		public static final int fusionView = 2131297416;

		public static final int getSms = 2131297472;
		public static final int image_right = 2131297944;
		public static final int iv_back = 2131298212;
		public static final int loading1 = 2131298789;
		public static final int loading2 = 2131298790;

		public static final int loadingLayout = 2131298791;
		public static final int networkError = 2131299138;
		public static final int notReceiveSms = 2131299282;

		public static final int open = 2131299307;
		public static final int openButton = 2131299308;
		public static final int openContainer = 2131299309;
		public static final int openFaceCheckbox = 2131299310;

		public static final int openFaceText = 2131299311;
		public static final int openLayout = 2131299312;
		public static final int pay_checked = 2131299382;
		public static final int pay_img = 2131299384;
		public static final int pay_info = 2131299385;
		public static final int pay_list = 2131299386;
		public static final int pay_name = 2131299387;
		public static final int paymentBarLayout = 2131299388;
		public static final int paymentCodeView = 2131299389;

		public static final int paymentMethod = 2131299390;
		public static final int paymentMethodIcon = 2131299391;

		public static final int paymentMethodInfo = 2131299392;
		public static final int paymentMethodName = 2131299393;
		public static final int pb_webview_loading = 2131299415;

		public static final int phoneNum = 2131299449;
		public static final int qrView = 2131299614;

		public static final int refresh = 2131299697;
		public static final int refreshView = 2131299699;
		public static final int retry = 2131299871;

		public static final int smsCode = 2131300106;
		public static final int tb_epa_h5_base = 2131300254;
		public static final int titleText = 2131300590;
		public static final int title_layout = 2131300601;
		public static final int tv_close = 2131300736;
		public static final int tv_h5_pop_cancel = 2131300763;
		public static final int tv_h5_pop_choose_from_album = 2131300764;
		public static final int tv_h5_pop_take_photo = 2131300765;
		public static final int tv_right = 2131300840;
		public static final int tv_title = 2131300858;
		public static final int updateSuccess = 2131300930;

		public static final int verifySms = 2131300987;
		public static final int webView = 2131301125;
		public static final int wv_epa_h5_base = 2131301161;

		public static final int AllNum = 2131296259;
		public static final int BlankNum = 2131296266;
		public static final int CharacterType = 2131296269;

		public static final int IDCardNo = 2131296275;
		public static final int IDCardNum = 2131296276;
		public static final int PhoneNum = 2131296280;
		public static final int PointNum = 2131296281;
		public static final int action_settings = 2131296329;
		public static final int back_icon = 2131296447;
		public static final int blue_bg = 2131296482;
		public static final int btn_cancel_scan = 2131296574;
		public static final int cause = 2131296716;
		public static final int change_method = 2131296727;

		public static final int checked_jot = 2131296766;
		public static final int circle = 2131296778;
		public static final int code_check = 2131296818;

		public static final int comm_del_input_img = 2131296821;
		public static final int comm_input_edit_layout = 2131296822;
		public static final int comm_input_txt = 2131296823;
		public static final int comm_noti_img = 2131296824;
		public static final int comm_noti_input_txt = 2131296825;
		public static final int comm_safe_input_txt = 2131296826;
		public static final int comm_show_img = 2131296827;
		public static final int confirm_btn = 2131296842;

		public static final int count_tv = 2131296873;
		public static final int dialog_leftbtn = 2131296946;
		public static final int dialog_myhint_content = 2131296954;
		public static final int dialog_myhint_title = 2131296955;
		public static final int dialog_rightbtn = 2131296958;
		public static final int dots = 2131296993;
		public static final int frame_count_down = 2131297405;
		public static final int get_sms = 2131297473;
		public static final int hint_text = 2131297822;
		public static final int icon_delete = 2131297873;
		public static final int image = 2131297932;
		public static final int img = 2131297954;
		public static final int img2 = 2131297956;
		public static final int iv_kit_title_bar_back = 2131298260;
		public static final int iv_kit_title_bar_exit = 2131298261;
		public static final int iv_kit_title_bar_right = 2131298262;
		public static final int jot_layout = 2131298310;
		public static final int key_123 = 2131298311;
		public static final int key_ABC = 2131298312;
		public static final int key_a = 2131298313;
		public static final int key_b = 2131298314;
		public static final int key_bottom = 2131298315;
		public static final int key_c = 2131298316;
		public static final int key_d = 2131298317;
		public static final int key_del1 = 2131298318;
		public static final int key_del1_linearlayout = 2131298319;
		public static final int key_e = 2131298320;
		public static final int key_enter = 2131298321;
		public static final int key_f = 2131298322;
		public static final int key_g = 2131298323;
		public static final int key_h = 2131298324;
		public static final int key_i = 2131298325;
		public static final int key_j = 2131298326;
		public static final int key_k = 2131298327;
		public static final int key_l = 2131298328;
		public static final int key_m = 2131298329;
		public static final int key_n = 2131298330;
		public static final int key_o = 2131298332;
		public static final int key_p = 2131298333;
		public static final int key_q = 2131298334;
		public static final int key_r = 2131298335;
		public static final int key_s = 2131298336;
		public static final int key_space = 2131298337;
		public static final int key_t = 2131298338;
		public static final int key_u = 2131298339;
		public static final int key_v = 2131298340;
		public static final int key_w = 2131298341;
		public static final int key_x = 2131298342;
		public static final int key_y = 2131298343;
		public static final int key_z = 2131298344;

		public static final int keyboard_charerter_layout = 2131298345;
		public static final int keyboard_charerter_sign_ll_key_area = 2131298346;
		public static final int keyboard_dianhao = 2131298347;
		public static final int keyboard_douhao = 2131298348;
		public static final int keyboard_goto_sign = 2131298349;
		public static final int keyboard_number_button_delete = 2131298350;
		public static final int keyboard_number_button_enter = 2131298351;
		public static final int keyboard_number_row_four = 2131298352;
		public static final int keyboard_number_row_one = 2131298353;

		public static final int keyboard_number_row_three = 2131298354;
		public static final int keyboard_number_row_two = 2131298355;
		public static final int keyboard_number_style_layout = 2131298356;
		public static final int keyboard_number_text_character = 2131298357;
		public static final int keyboard_number_text_eight = 2131298358;
		public static final int keyboard_number_text_fine = 2131298359;

		public static final int keyboard_number_text_four = 2131298360;
		public static final int keyboard_number_text_nine = 2131298361;
		public static final int keyboard_number_text_one = 2131298362;
		public static final int keyboard_number_text_seven = 2131298363;

		public static final int keyboard_number_text_sign = 2131298364;
		public static final int keyboard_number_text_six = 2131298365;
		public static final int keyboard_number_text_three = 2131298366;
		public static final int keyboard_number_text_two = 2131298367;
		public static final int keyboard_number_text_zero = 2131298368;
		public static final int keyboard_sign_aitehao = 2131298370;
		public static final int keyboard_sign_andhao = 2131298371;
		public static final int keyboard_sign_baifenhao = 2131298372;
		public static final int keyboard_sign_bolanghao = 2131298373;
		public static final int keyboard_sign_del_button = 2131298374;
		public static final int keyboard_sign_dengyuhao = 2131298375;
		public static final int keyboard_sign_dianhao = 2131298376;
		public static final int keyboard_sign_dingjiaohao = 2131298377;

		public static final int keyboard_sign_dollor = 2131298378;
		public static final int keyboard_sign_douhao = 2131298379;
		public static final int keyboard_sign_fenhao = 2131298380;
		public static final int keyboard_sign_gantanhao = 2131298381;
		public static final int keyboard_sign_jiahao = 2131298382;
		public static final int keyboard_sign_jianhao = 2131298383;

		public static final int keyboard_sign_jinhao = 2131298384;
		public static final int keyboard_sign_layout = 2131298385;
		public static final int keyboard_sign_maohao = 2131298386;
		public static final int keyboard_sign_row1 = 2131298387;

		public static final int keyboard_sign_row2 = 2131298388;
		public static final int keyboard_sign_row3 = 2131298389;
		public static final int keyboard_sign_shuhao = 2131298390;
		public static final int keyboard_sign_wenhao = 2131298391;
		public static final int keyboard_sign_xiahuaxianhao = 2131298392;

		public static final int keyboard_sign_xinghao = 2131298393;
		public static final int keyboard_sign_youdakuohao = 2131298394;
		public static final int keyboard_sign_youjianjiaohao = 2131298395;
		public static final int keyboard_sign_youkuohao = 2131298396;
		public static final int keyboard_sign_youzhongkuohao = 2131298397;
		public static final int keyboard_sign_zuodakuohao = 2131298398;

		public static final int keyboard_sign_zuojianjiaohao = 2131298399;
		public static final int keyboard_sign_zuokuohao = 2131298400;
		public static final int keyboard_sign_zuozhongkuohao = 2131298401;
		public static final int kit_title_bar_line = 2131298403;
		public static final int kits_auto_focus = 2131298404;
		public static final int kits_decode = 2131298405;
		public static final int kits_decode_failed = 2131298406;
		public static final int kits_decode_pause = 2131298407;
		public static final int kits_decode_succeeded = 2131298408;
		public static final int kits_dialog_content = 2131298410;
		public static final int kits_dialog_large_content = 2131298411;
		public static final int kits_dialog_left_btn = 2131298412;
		public static final int kits_dialog_right_btn = 2131298413;
		public static final int kits_dialog_small_content = 2131298414;
		public static final int kits_dialog_title = 2131298415;
		public static final int kits_encode_failed = 2131298416;
		public static final int kits_encode_succeeded = 2131298417;
		public static final int kits_launch_product_query = 2131298418;
		public static final int kits_quit = 2131298419;
		public static final int kits_restart_preview = 2131298420;
		public static final int kits_return_scan_result = 2131298421;
		public static final int later = 2131298454;
		public static final int layout_base = 2131298478;
		public static final int layout_header = 2131298488;

		public static final int line = 2131298523;
		public static final int line2 = 2131298525;
		public static final int list_tips = 2131298695;

		public static final int ll1 = 2131298702;
		public static final int ll_key_area = 2131298726;
		public static final int manual_layout = 2131298886;

		public static final int manual_review_account_tips = 2131298887;
		public static final int manual_review_confirm_btn = 2131298888;
		public static final int manual_tips = 2131298889;
		public static final int mobile_no = 2131298937;
		public static final int moneyNum = 2131298980;
		public static final int myKeyboard = 2131299026;
		public static final int newkeyboard = 2131299146;
		public static final int next_btn = 2131299263;

		public static final int none = 2131299280;
		public static final int normal = 2131299281;

		public static final int numAndChars = 2131299298;
		public static final int number = 2131299299;
		public static final int outer = 2131299346;
		public static final int pay_description = 2131299383;
		public static final int phone = 2131299447;

		public static final int ppm_face_shoot_icon_first = 2131299482;
		public static final int ppm_face_shoot_icon_fourth = 2131299483;
		public static final int ppm_face_shoot_icon_second = 2131299484;
		public static final int ppm_face_shoot_icon_third = 2131299485;
		public static final int ppm_face_shoot_safe_icon = 2131299486;
		public static final int ppm_face_shoot_start = 2131299487;

		public static final int ppm_face_shoot_video = 2131299488;
		public static final int ppm_img_back = 2131299489;
		public static final int ppm_img_front = 2131299490;
		public static final int ppm_sdk_back_icon = 2131299491;
		public static final int ppm_setpaypwd_hint = 2131299492;

		public static final int preview_view = 2131299519;
		public static final int progress = 2131299526;
		public static final int progress_txt = 2131299540;
		public static final int pwd_edit_simple = 2131299605;

		public static final int pwd_five_img = 2131299606;
		public static final int pwd_four_img = 2131299607;
		public static final int pwd_one_img = 2131299608;
		public static final int pwd_six_img = 2131299609;
		public static final int pwd_three_img = 2131299610;
		public static final int pwd_two_img = 2131299611;
		public static final int riskcheck_list = 2131299894;
		public static final int rl_kit_title_bar = 2131299928;
		public static final int rl_kit_title_bar_back = 2131299929;
		public static final int round = 2131299961;
		public static final int row1_frame = 2131299963;
		public static final int row2_frame = 2131299964;
		public static final int row3_frame = 2131299965;
		public static final int safe = 2131299977;
		public static final int safeNote = 2131299978;

		public static final int security_check_layout = 2131300036;

		public static final int shoot_again = 2131300082;
		public static final int shoot_btn = 2131300083;
		public static final int simple_pwd_edit = 2131300098;
		public static final int submit_success__btn = 2131300185;
		public static final int suggest_info_1 = 2131300195;

		public static final int suggest_info_2 = 2131300196;
		public static final int text = 2131300291;
		public static final int text1 = 2131300292;
		public static final int textPassword = 2131300378;

		public static final int textView5 = 2131300422;
		public static final int textVisiblePassword = 2131300428;
		public static final int tip = 2131300580;

		public static final int title = 2131300586;

		public static final int titleView = 2131300591;
		public static final int title_divide_line = 2131300599;
		public static final int title_lay = 2131300600;
		public static final int toast = 2131300611;
		public static final int tv_kit_title_bar_back = 2131300782;
		public static final int tv_kit_title_bar_content = 2131300783;
		public static final int tv_kit_title_bar_right = 2131300784;
		public static final int viewfinder_view = 2131301038;

	}

	public static final class integer {
		private integer() {

		}

        public static final int epakit_default_anim_duration = 2131361808;
        public static final int epakit_default_anim_steps = 2131361809;
        public static final int epakit_default_anim_swoop_duration = 2131361810;
        public static final int epakit_default_anim_sync_duration = 2131361811;
        public static final int epakit_default_max_progress = 2131361812;
        public static final int epakit_default_progress = 2131361813;
        public static final int epakit_default_start_angle = 2131361814;

	}

	public static final class layout {
		private layout() {

		}


		public static final int epafusion_container_fragment = 2131493047;
		public static final int epafusionpptv_activity_epa_h5_base_layout = 2131493048;
		public static final int epafusionpptv_error_and_reload = 2131493049;

		public static final int epafusionpptv_h5_popwindow = 2131493050;
		public static final int epafusionpptv_h5_title_bar_layout = 2131493051;

		public static final int activity_main = 2131492901;
		public static final int activity_payment_h5 = 2131492908;
		public static final int activity_payment_sms_verify = 2131492909;
		public static final int item_payment_code_method = 2131493436;
		public static final int kits_comm_input_edit_layout = 2131493450;
		public static final int kits_keyboard_new_layout = 2131493453;
		public static final int kits_keyboard_number_style_layout = 2131493454;
		public static final int kits_keyboard_sign_style_layout = 2131493455;
		public static final int kits_title_bar_view_layout = 2131493456;
		public static final int payment_activity_title = 2131493660;
		public static final int popup_window_payment_code_method = 2131493673;
		public static final int fragment_payment_code_main = 2131493106;

		public static final int activity_manual_review_status = 2131492903;

		public static final int activity_pay_pwd_set = 2131492907;

		public static final int activity_sms_verify = 2131492916;
		public static final int kits_camera = 2131493449;
		public static final int kits_dialog_progress = 2131493452;
		public static final int ppm_simple_pwd_widget = 2131493683;
		public static final int ppm_sdk_toast = 2131493682; //自定义toast
		public static final int ppm_sdk_dialog_progress = 2131493681; //自定义等待框
		public static final int ppm_activity_no_method = 2131493678; //没有支付方式
		public static final int ppm_sdk_dialog_hot_line = 2131493680; //拨打电话弹框

		public static final int activity_face_shoot_guide = 2131492894; //人脸识别介绍页

		public static final int kits_toast = 2131493457;

		public static final int activity_id_upload_fail = 2131492899;
		public static final int activity_id_upload_success = 2131492900;

		public static final int activity_pay_pwd_manager = 2131492905;
		public static final int activity_pay_pwd_riskcheck_home = 2131492906;
		public static final int activity_pay_pwd_fp_open = 2131492904;
		public static final int activity_shoot_guide = 2131492914;

		public static final int activity_submit_success = 2131492917;
		public static final int ppm_item_pay_pwd_riskcheck = 2131493679;

		public static final int kits_dialog_custom_alert = 2131493451;


	}

	public static final class raw {

		private raw() {

		}

		public static final int kits_beep = 2131689494;

	}

	public static final class string {
		private string() {

		}

		public static final int action_settings = 2131755057;
		public static final int app_name = 2131755063;

		public static final int comp_list_retry_text = 2131755282;
		public static final int networkerror = 2131756225;

		public static final int generic_server_error = 2131755588;
		public static final int hello_world = 2131755856;
		public static final int kits_app_name = 2131755923;
		public static final int kits_keyboard_enter_text = 2131755925;
		public static final int kits_keyboard_space_tetx = 2131755926;
		public static final int kits_keyboard_top_text = 2131755927;
		public static final int kits_pub_cancel = 2131755930;
		public static final int kits_pub_confirm = 2131755931;
		public static final int kits_title_bar_left_content = 2131755932;
		public static final int kits_zxing_toast_cancel = 2131755933;
		public static final int no_internet = 2131756233;
        public static final int netWorkTimeOut =2131756219;

		public static final int authenticate_login_risk_paper_input_tip = 2131755072;
		public static final int authenticate_login_risk_paper_title = 2131755073;
		public static final int authenticate_login_sms_get_again = 2131755074;
		public static final int authenticate_login_verify_txt = 2131755075;
		public static final int click_refresh = 2131755273;
		public static final int collect_money_pay_instruction = 2131755275;
		public static final int collect_money_pay_record = 2131755276;
		public static final int collect_money_pay_remind_close = 2131755277;
		public static final int collect_money_pay_remind_open = 2131755278;

		public static final int network_response_parse_error = 2131756224;
		public static final int no_network = 2131756234;

		public static final int payment_SMS_verify_text = 2131756262;
		public static final int payment_barcode_click_view = 2131756263;
		public static final int payment_click_refresh = 2131756264;
		public static final int payment_code_shortcut = 2131756265;
		public static final int payment_code_sms_tips_sent = 2131756266;
		public static final int payment_method_description = 2131756267;
		public static final int payment_no_network = 2131756268;
		public static final int payment_no_network_remind = 2131756269;
		public static final int payment_refresh_minute = 2131756270;
		public static final int payment_title_charge = 2131756271;
		public static final int payment_title_pay = 2131756272;
		public static final int payment_update_success = 2131756273;
		public static final int payment_verify_hint = 2131756274;
		public static final int ppm_face_shoot_bottom_text = 2131756312;
		public static final int ppm_face_shoot_change_check_method = 2131756313;
		public static final int ppm_face_shoot_icon_intro_first = 2131756314;

		public static final int ppm_face_shoot_icon_intro_fourth = 2131756315;
		public static final int ppm_face_shoot_icon_intro_second = 2131756316;
		public static final int ppm_face_shoot_icon_intro_third = 2131756317;
		public static final int ppm_face_shoot_notice = 2131756318;
		public static final int ppm_face_shoot_start = 2131756319;
		public static final int ppm_face_shoot_title = 2131756320;
		public static final int ppm_fp_pay_description = 2131756321;
		public static final int ppm_fp_pay_open = 2131756322;
		public static final int ppm_fp_pay_open_confirm = 2131756323;
		public static final int ppm_fp_pay_open_fail = 2131756324;

		public static final int ppm_fp_pay_open_success = 2131756325;
		public static final int ppm_later = 2131756326;
		public static final int ppm_sdk_confirm_simple_pwd_suggest_1 = 2131756327;
		public static final int ppm_sdk_confirm_simple_pwd_suggest_2 = 2131756328;
		public static final int ppm_sdk_confirm_simple_pwd_suggest_3 = 2131756329;
		public static final int ppm_sdk_dialog_call = 2131756330;
		public static final int ppm_sdk_dialog_cancel = 2131756331;
		public static final int ppm_sdk_needlogon = 2131756332;
		public static final int ppm_sdk_ok = 2131756333;
		public static final int ppm_sdk_set_simple_pwd_hint_first = 2131756334;

		public static final int ppm_sdk_set_simple_pwd_hint_second = 2131756335;
		public static final int ppm_sdk_simple_pwd_suggest = 2131756336;
		public static final int ppm_statistics_fp_later = 2131756337;
		public static final int ppm_statistics_fp_open = 2131756338;

		public static final int server_bussy_please_try_later = 2131756536;
		public static final int slow_network_speed = 2131756591;
		public static final int transfer_efubao_weijihuo = 2131756837;
	}

	public static final class style {

		private style() {

		}

		public static final int AppBaseTheme = 2131820555;

		public static final int AppTheme = 2131820556;
		public static final int PaymentDialogFullscreen = 2131820785;

		public static final int ppm_sdk_common_hw_vw = 2131821299;
		public static final int ppm_sdk_common_hw_vm = 2131821298;
		public static final int ppm_sdk_common_ho_vw = 2131821297;
		public static final int ppm_sdk_common_ho_vm = 2131821296;
		public static final int ppm_sdk_common_hm_vw = 2131821295;
		public static final int ppm_sdk_common_hm_vm = 2131821293;
		public static final int ppm_sdk_common_hm_vo = 2131821294;
		public static final int epafusionpptvBottomSheet = 2131821128;

		public static final int ppm_sdk_Translucent = 2131821292;
		public static final int ppm_sdk_dialog = 2131821300;
        public static final int load_progress_style = 2131821284;
        public static final int commEdit_img_style = 2131821124;
        public static final int kits_dialog = 2131821283;

    	public static final int text_22 = 2131821333;
		public static final int text_28 = 2131821334;
		public static final int text_white_28 = 2131821335;

        public static final int ppm_sdk_load_progress_style = 2131821301;

	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] CommEdit = { 0x7f0400fd, 0x7f0400fe, 0x7f040107, 0x7f040119, 0x7f040226, 0x7f04024a,
				0x7f040295, 0x7f040310, 0x7f040322, 0x7f040323, 0x7f040324, 0x7f040325, 0x7f0403b1, 0x7f0403b6,
				0x7f040434, 0x7f040435, 0x7f040440, 0x7f040441 };
		public static final int CommEdit_del_img = 0;
		public static final int CommEdit_del_img_type = 1;
		public static final int CommEdit_digits = 2;
		public static final int CommEdit_edit_type = 3;
		public static final int CommEdit_hint_txt = 4;
		public static final int CommEdit_inputType = 5;
		public static final int CommEdit_layout_bg = 6;
		public static final int CommEdit_maxLenth = 7;
		public static final int CommEdit_noti_img = 8;
		public static final int CommEdit_noti_txt = 9;
		public static final int CommEdit_noti_txt_color = 10;
		public static final int CommEdit_noti_txt_size = 11;
		public static final int CommEdit_show_img = 12;
		public static final int CommEdit_sn_textColor = 13;
		public static final int CommEdit_textHintColor = 14;
		public static final int CommEdit_textHintSize = 15;
		public static final int CommEdit_text_Size = 16;
		public static final int CommEdit_text_color_type = 17;
		public static final int[] EpaKitCircularProgressView = { 0x7f04012e, 0x7f04012f, 0x7f040130, 0x7f040131,
				0x7f040132, 0x7f040133, 0x7f040138, 0x7f04013a, 0x7f040142, 0x7f040144, 0x7f040145 };
		public static final int EpaKitCircularProgressView_epakit_animAutostart = 0;
		public static final int EpaKitCircularProgressView_epakit_animDuration = 1;
		public static final int EpaKitCircularProgressView_epakit_animSteps = 2;
		public static final int EpaKitCircularProgressView_epakit_animSwoopDuration = 3;
		public static final int EpaKitCircularProgressView_epakit_animSyncDuration = 4;
		public static final int EpaKitCircularProgressView_epakit_color = 5;
		public static final int EpaKitCircularProgressView_epakit_indeterminate = 6;
		public static final int EpaKitCircularProgressView_epakit_maxProgress = 7;
		public static final int EpaKitCircularProgressView_epakit_progress = 8;
		public static final int EpaKitCircularProgressView_epakit_startAngle = 9;
		public static final int EpaKitCircularProgressView_epakit_thickness = 10;
		public static final int[] EpaKitEarthMoonSystem = { 0x7f040134, 0x7f040135, 0x7f040136, 0x7f040137, 0x7f040139,
				0x7f04013b, 0x7f04013c, 0x7f04013d, 0x7f04013e, 0x7f04013f, 0x7f040140, 0x7f040141, 0x7f040143 };
		public static final int EpaKitEarthMoonSystem_epakit_earthDiameter = 0;
		public static final int EpaKitEarthMoonSystem_epakit_earthSurfaceBgColor = 1;
		public static final int EpaKitEarthMoonSystem_epakit_earthSurfaceProgressBgColor = 2;
		public static final int EpaKitEarthMoonSystem_epakit_earthSurfaceThickness = 3;
		public static final int EpaKitEarthMoonSystem_epakit_maxAngle = 4;
		public static final int EpaKitEarthMoonSystem_epakit_maxSplitNumber = 5;
		public static final int EpaKitEarthMoonSystem_epakit_moonBgColor = 6;
		public static final int EpaKitEarthMoonSystem_epakit_moonDiameter = 7;
		public static final int EpaKitEarthMoonSystem_epakit_orbitBgColor = 8;
		public static final int EpaKitEarthMoonSystem_epakit_orbitDiameter = 9;
		public static final int EpaKitEarthMoonSystem_epakit_orbitProgressBgColor = 10;
		public static final int EpaKitEarthMoonSystem_epakit_orbitThickness = 11;
		public static final int EpaKitEarthMoonSystem_epakit_splitLineAngle = 12;
		public static final int[] EpaKitPagerSlidingTabStrip = { 0x7f040121, 0x7f040122, 0x7f040123, 0x7f040124,
				0x7f040125, 0x7f040126, 0x7f040127, 0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04012b, 0x7f04012c,
				0x7f04012d };
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsDividerColor = 0;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsDividerPadding = 1;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsIndicatorColor = 2;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsIndicatorHeight = 3;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsPadding = 4;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsScrollOffset = 5;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsShouldExpand = 6;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsTabBackground = 7;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsTabPaddingLeftRight = 8;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsTextAllCaps = 9;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsUnderlineColor = 10;
		public static final int EpaKitPagerSlidingTabStrip_epakitPstsUnderlineHeight = 11;
		public static final int EpaKitPagerSlidingTabStrip_epakitSelectedTabTextColor = 12;
		public static final int[] KitRoundImageView = { 0x7f040279, 0x7f04027a };
		public static final int KitRoundImageView_kitBorderRadius = 0;
		public static final int KitRoundImageView_kitType = 1;
		public static final int[] KitTitleBar = { 0x7f04027b, 0x7f04027c, 0x7f04027d, 0x7f04027e, 0x7f04027f,
				0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040284, 0x7f040285, 0x7f040286, 0x7f040287,
				0x7f040288, 0x7f040289, 0x7f04028a, 0x7f04028b };
		public static final int KitTitleBar_kit_backType = 0;
		public static final int KitTitleBar_kit_bg = 1;
		public static final int KitTitleBar_kit_lContentText = 2;
		public static final int KitTitleBar_kit_lContentTextColor = 3;
		public static final int KitTitleBar_kit_lContentTextSize = 4;
		public static final int KitTitleBar_kit_mContentText = 5;
		public static final int KitTitleBar_kit_mContentTextColor = 6;
		public static final int KitTitleBar_kit_mContentTextSize = 7;
		public static final int KitTitleBar_kit_rContentText = 8;
		public static final int KitTitleBar_kit_rContentTextColor = 9;
		public static final int KitTitleBar_kit_rContentTextSize = 10;
		public static final int KitTitleBar_kit_rImg = 11;
		public static final int KitTitleBar_kit_rightType = 12;
		public static final int KitTitleBar_kit_showBack = 13;
		public static final int KitTitleBar_kit_showExit = 14;
		public static final int KitTitleBar_kit_showLine = 15;
		public static final int KitTitleBar_kit_showRight = 16;
		public static final int[] NewSafeEditText = { 0x7f04031d };
		public static final int NewSafeEditText_myKeyboardType = 0;

	}
}
