package com.daldetro.lzpaysdk.data.bean.wallet;

/**
 * Envelope of every wallet server answer: code "0000" is success.
 */
public class WalletResponse<T> {
    public String code;
    public String message;
    public T data;
}
