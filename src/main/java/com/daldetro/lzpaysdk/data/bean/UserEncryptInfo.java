package com.daldetro.lzpaysdk.data.bean;

/**
 * The "result" JSON that the app's auth screen (action com.gardetia.auth) hands back.
 */
public class UserEncryptInfo {
    public String success;
    public Data data;

    public static class Data {
        public String accessToken;
    }
}
