package com.ixlavik.intelligenceportal.utils.widget;

/**
 * The step names the account flows show in their step header (HeaderViewFactory): password
 * recovery, registration and its real-name variants. Each flow has three steps.
 */
public final class AppConfig {

    private static final String[] DEFAULT_STEPS = {"填写信息", "验证身份", "完成"};
    private static final String[] REAL_NAME_STEPS = {"选择方式", "实名认证", "完成"};
    private static final String[] NFC_STEPS = {"读取市民卡", "验证信息", "完成"};
    private static final String[] INVITE_CODE_STEPS = {"填写邀请码", "验证信息", "完成"};
    private static final String[] HAND_HELD_STEPS = {"填写信息", "上传照片", "完成"};

    private static AppConfig instance;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    public static AppConfig load() {
        return getInstance();
    }

    /** The steps of the flows that fill in, verify and finish (password recovery, carrier real-name). */
    public static String[] getConfig() {
        return DEFAULT_STEPS.clone();
    }

    public static String[] getStepNames() {
        return DEFAULT_STEPS.clone();
    }

    public static String[] getHeaderConfig() {
        return HAND_HELD_STEPS.clone();
    }

    public static String[] getHeaderStyle() {
        return REAL_NAME_STEPS.clone();
    }

    public String[] getDefaultSteps() {
        return DEFAULT_STEPS.clone();
    }

    public String[] getRealNameSteps() {
        return REAL_NAME_STEPS.clone();
    }

    public String[] getNfcSteps() {
        return NFC_STEPS.clone();
    }

    public String[] getInviteCodeSteps() {
        return INVITE_CODE_STEPS.clone();
    }

    public String[] getDefaultHeader() {
        return DEFAULT_STEPS.clone();
    }

    public String[] getRealNameHeader() {
        return REAL_NAME_STEPS.clone();
    }

    public String[] getNfcHeader() {
        return NFC_STEPS.clone();
    }

    public String[] getInviteHeader() {
        return INVITE_CODE_STEPS.clone();
    }

    public String[] getHandHeldHeader() {
        return HAND_HELD_STEPS.clone();
    }
}
