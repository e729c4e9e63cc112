package com.ixlavik.intelligenceportal.utils.agreement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The titles of the registration screens by "register_type" for the types that have no title of
 * their own there: 0 (online registration) and 1 (housing-fund account). Any other type has none.
 */
public final class RegisterTypeTitles {

    private static RegisterTypeTitles instance;
    private final Map<Integer, String> titles;

    private RegisterTypeTitles() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, "在线注册");
        map.put(1, "公积金认证");
        titles = Collections.unmodifiableMap(map);
    }

    public static synchronized RegisterTypeTitles getInstance() {
        if (instance == null) {
            instance = new RegisterTypeTitles();
        }
        return instance;
    }

    public static RegisterTypeTitles load() {
        return getInstance();
    }

    public Map<Integer, String> getTitles() {
        return titles;
    }
}
