/*
 * Returns the agreement prompt and title strings, picking the agreement name from the running
 * IpApplication: isGaoChun is checked first, then isPuKou, and any other case gets the default
 * name.
 */
package com.ixlavik.intelligenceportal.utils.agreement;

import com.ixlavik.intelligenceportal.IpApplication;

public final class AgreementText {
    public static String getAgreementPrompt() {
        IpApplication current = IpApplication.getInstance();
        return current.isGaoChun() ? "请阅读并同意《我的高淳软件使用协议》" : current.isPuKou() ? "请阅读并同意《我的浦口软件使用协议》" : "请阅读并同意《我的南京软件使用协议》";
    }

    public static String getAgreementTitle() {
        IpApplication current = IpApplication.getInstance();
        return current.isGaoChun() ? "《我的高淳软件使用协议》" : current.isPuKou() ? "《我的浦口软件使用协议》" : "《我的南京软件使用协议》";
    }
}
