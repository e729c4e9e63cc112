package com.ixlavik.intelligenceportal.utils;

import org.json.JSONObject;

/**
 * The scan-to-pay session kept between the pay-code screen and its callbacks: the pay user, the
 * session (sequence) id of the code shown, and the server's answer for that code (its pay list).
 */
public final class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    public String userId;
    public String sessionId;
    public JSONObject sessionJson;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
