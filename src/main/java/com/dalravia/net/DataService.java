/*
 * Base class for request services. Subclasses send HTTP calls with a DataHandler, which turns the
 * text reply into a Message for the Handler given at construction. The Message carries the request
 * key in what, and NETWORK_SUCCESS or NETWORK_FAILURE in arg1. Its obj holds the parsed object on
 * success or a text on failure. Replies are decoded as UTF-8.
 */
package com.dalravia.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalravia.utils.ParserUtils;
import com.dalravia.utils.THGlobal;

import java.util.LinkedList;

import cz.msebera.android.httpclient.Header;

public abstract class DataService {

    protected Context mContext;
    private Handler handler;
    
    /**
     * Values 256 and 257; they go in arg1, kept apart from the request key held in what.
     */
    public final static int NETWORK_SUCCESS = 256 + 0 ;
    public final static int NETWORK_FAILURE = 256 + 1;
    
    public DataService(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
    }
    
    protected class DataHandler extends TextHttpResponseHandler {
        TypeToken<LinkedList<?>> typeToken;
        Class<?> cls;
        /**
         * Each DataHandler owns one Message, so MyDataService builds a new handler for every
         * request.
         */
        Message msg = new Message();

        public DataHandler(int msgType, TypeToken<LinkedList<?>> typeToken) {
            super("UTF-8");
            msg.what = msgType;
            this.typeToken = typeToken;
        }
        public DataHandler(int msgType, Class<?> cls) {
            super("UTF-8");
            msg.what = msgType;
            this.cls = cls;
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        	THGlobal.isDebug();
        	// A null body becomes the text "null", so on failure obj is always a String.
        	if (content == null) {
				content = "null";
			}
            msg.obj = content;
            msg.arg1 = NETWORK_FAILURE;
            handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBodyStr) {
        	THGlobal.isDebug();
            try {
            	if (responseBodyStr == null) {
            		responseBodyStr = "";
				}
            	// A Class target takes priority over a TypeToken. If neither was given, obj stays
            	// null while arg1 still reports success.
            	if (cls != null) {
                    msg.obj = ParserUtils.parse(responseBodyStr, cls);
                } else if (typeToken != null) {
                    msg.obj = ParserUtils.parse(responseBodyStr, typeToken);
                }
                msg.arg1 = NETWORK_SUCCESS;
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = "error";
                msg.arg1 = NETWORK_FAILURE;
                handler.sendMessage(msg);
            }
        }
    }
}
