package com.daldetro.lzpaysdk.data.bean.cash;

/**
 * Envelope of every cashier server answer: code 0 is success, -1 an error told in msg.
 */
public class CashResponse<T> {
    public int code;
    public String msg;
    public T data;
}
