/*
 * Base fragment that receives network replies for its subclasses. A RequestSender created with
 * mHandler posts each reply as a Message: what holds the request type, obj holds the payload, and
 * the data Bundle holds "userid" and "fromcache". mHandler sorts the request types into groups,
 * parses or casts obj, and lets TokenOper intercept token problems. It then reports the outcome
 * through one of the two onPostHandle overloads, which subclasses override. The class also
 * forwards visibility and lifecycle events to Tracker, and offers logUse and logOut requests.
 */
package com.ixlavik.intelligenceportal;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.TokenOper;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    /**
     * Progress dialog created in onCreateView for subclasses. onDestroy closes it if it is still
     * showing.
     */
    protected Dialog mPopupDialog;
    /**
     * Sender bound to mHandler, so every reply comes back through it. It is created in
     * onCreateView, or lazily by logUse and logOut.
     */
    private RequestSender http;
    /**
     * Dispatches each reply by its request type in msg.what. Whichever branch runs, at most one
     * onPostHandle overload is called per reply, except when the parse branches catch an exception
     * thrown by that call.
     */
    public Handler mHandler = new Handler() {
        public final void handleMessage(Message msg) {
            boolean frmcache = false;
            // Negative request types skip parsing. A non-null obj is passed through as a success
            // with error 0, and a null obj as a failure with -20001.
            if (msg.what < 0) {
                if (msg.obj != null) {
                    onPostHandle(msg.what, msg.obj, true,
                            0);
                } else {
                    onPostHandle(msg.what, msg.obj, false,
                            -20001);
                }
                return;
            }
            try {
                // A failure while reading the Bundle is only printed, and dispatch continues with
                // frmcache still false.
                Bundle bd = msg.getData();
                String lastuserid = bd.getString("userid");
                frmcache = bd.getBoolean("fromcache");
                // drop a response that was requested by another user
                if (msg.what == 2623) {
                    // Only type 2623 is filtered. A reply tagged with a user id other than the
                    // current one is dropped with no callback, while a reply with no id at all
                    // still goes through.
                    if (lastuserid != null) {
                        if (!lastuserid.equals(IpApplication.getInstance().getUserId_2())) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The groups differ in how obj is turned into a response and in which onPostHandle
                // overload receives it. A subclass must override the overload that its request
                // type reaches.
                switch (msg.what) {
                    case 1:
                    case 4:
                    case 12:
                    case 15:
                    case 308:
                    case 509:
                    case 512:
                    case 1024:
                    case 2808:
                    case 2809:
                    case 2821:
                    case 2914:
                    case 2915:
                    case 2916:
                    case 2917:
                    case 2927:
                    case 2943:
                    case 4097:
                    case 4098:
                    case 4099:
                    case 4102:
                    case 4103:
                    case 4104:
                    case 4105:
                    case 4112:
                    case 4113:
                    case 4114:
                    case 4352:
                    case 4353:
                    case 7777:
                    case 7778:
                    case 65539: {
                        // These types deliver an already built ParseResponse1. retStatus 0 means
                        // success; any other value is passed as the error code to the
                        // four-argument onPostHandle.
                        if (msg.obj != null) {
                            LogUtil.debug("requestType-BaseFragment", msg.what + "  " + IpApplication.getInstance().getUserId_2());
                            ParseResponse1 response = (ParseResponse1) msg.obj;
                            int state = response.getHeader().getRetStatus();
                            frmcache = msg.getData().getBoolean("fromcache");
                            // When TokenOper's check returns true, the reply is taken over there
                            // and no onPostHandle call is made.
                            if (TokenOper.getInstnce(getActivity(), mHandler,
                                    msg.what).checkTokenValid(state, "", frmcache)) {
                                return;
                            }
                            if (state == 0) {
                                onPostHandle(msg.what, response.getBody(), true,
                                        0);
                            } else {
                                onPostHandle(msg.what, response.getBody(),
                                        false, state);
                            }
                        } else {
                            // A null obj means no response arrived. For a live reply (not from
                            // cache), the request type is removed from the application's token map
                            // before -10001 is reported.
                            if (!msg.getData().getBoolean("fromcache")) {
                                IpApplication.getInstance().getTokenMap()
                                        .remove(msg.what);
                            }
                            onPostHandle(msg.what, "", false,
                                    -10001);
                        }
                        break;
                    }
                    case 1500:
                    case 1501:
                    case 2607:
                    case 2609:
                    case 2623:
                    case 2929:
                    case 2982:
                    case 2983:
                    case 1000004:
                    case 1000005: {// 包含后台返回错误码
                        // Handled like the first group, except that the header's retMessage is
                        // passed on through the five-argument onPostHandle. The token check is
                        // skipped once the fragment is detached (getActivity() is null).
                        if (msg.obj != null) {
                            LogUtil.debug("requestType-BaseFragment", msg.what + "  " + IpApplication.getInstance().getUserId_2());
                            ParseResponse1 response = (ParseResponse1) msg.obj;
                            int state = response.getHeader().getRetStatus();
                            String msgs = response.getHeader().getRetMessage();
                            if (getActivity() != null
                                    && TokenOper.getInstnce(getActivity(),
                                    mHandler, msg.what).checkTokenValid(
                                    state, "", msg.getData().getBoolean("fromcache"))) {
                                return;
                            }
                            if (state == 0) {
                                onPostHandle(msg.what, response.getBody(), true,
                                        0, msgs);
                            } else {
                                onPostHandle(msg.what, response.getBody(),
                                        false, state, msgs);
                            }
                        } else {
                            if (!msg.getData().getBoolean("fromcache")) {
                                IpApplication.getInstance().getTokenMap()
                                        .remove(msg.what);
                            }
                            onPostHandle(msg.what, "", false,
                                    -10001, "");
                        }
                        break;
                    }
                    case 2300:
                    case 2301:
                    case 2302:
                    case 2303:
                    case 2315:
                    case 2330:
                    case 2931:
                    case 2932:
                    case 2945:
                    case 2966:
                    case 2967:
                    case 2968:
                    case 2969:
                    case 2974:
                    case 2975:
                    case 2976:
                    case 2985:
                    case 2986:
                    case 2987:
                    case 2988:
                    case 2991:
                    case 1000006:
                    case 1000007:{// 包含后台返回错误码
                        // For these types BaseParseResponse builds a ParseResponse from the raw
                        // obj. Any exception inside this try ends in -10001 with an empty message,
                        // and that includes one thrown by a subclass's onPostHandle. Example: a
                        // 2300 reply from logOut with retStatus 0 reaches onPostHandle(2300, body,
                        // true, 0, msgs).
                        BaseParseResponse baseParseResponse = new BaseParseResponse();// 解析bean
                        try {
                            LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
                            LogUtil.debug("requestType-BaseFragment", msg.what + "  " + IpApplication.getInstance().getUserId_2());
                            ParseResponse parseResponse = baseParseResponse.parseResponse(msg.obj);
                            int state = parseResponse.getHeader().getRetStatus();
                            String msgs = parseResponse.getHeader().getRetMessage();
                            frmcache = msg.getData().getBoolean("fromcache");
                            if (TokenOper.getInstnce(getActivity(), mHandler,
                                    msg.what).checkTokenValid(state, "", frmcache)) {
                                return;
                            }
                            if (state == 0) {
                                onPostHandle(msg.what, parseResponse.getBody(),
                                        true, 0,
                                        msgs);
                            } else {
                                onPostHandle(msg.what, parseResponse.getBody(),
                                        false, state, msgs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!msg.getData().getBoolean("fromcache")) {
                                IpApplication.getInstance().getTokenMap()
                                        .remove(msg.what);
                            }
                            onPostHandle(msg.what, "", false,
                                    -10001, "");

                        }
                        break;
                    }
                    // Every other type, such as the 157 sent by logUse, is parsed the same way as
                    // the group above. It is reported through the four-argument onPostHandle,
                    // without the server message.
                    default: {// 包含后台返回错误码
                        BaseParseResponse baseParseResponse = new BaseParseResponse();// 解析bean
                        try {
                            LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
                            LogUtil.debug("requestType-BaseFragment", msg.what + "  " + IpApplication.getInstance().getUserId_2());
                            ParseResponse parseResponse = baseParseResponse.parseResponse(msg.obj);
                            int state = parseResponse.getHeader().getRetStatus();
                            frmcache = msg.getData().getBoolean("fromcache");
                            if (TokenOper.getInstnce(getActivity(), mHandler,
                                    msg.what).checkTokenValid(state, "", frmcache)) {
                                return;
                            }
                            if (state == 0) {
                                onPostHandle(msg.what, parseResponse.getBody(),
                                        true, 0);
                            } else {
                                onPostHandle(msg.what, parseResponse.getBody(),
                                        false, state);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!msg.getData().getBoolean("fromcache")) {
                                IpApplication.getInstance().getTokenMap()
                                        .remove(msg.what);
                            }
                            onPostHandle(msg.what, "", false,
                                    -10001);

                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashLogger.logCrash(e, IpApplication.getInstance(), "BaseFragment Parse OBJ:" + msg.obj);
            }
        }
    };

    /**
     * Empty here, so replies are silently dropped unless a subclass overrides it. error is 0 on
     * success, the server's retStatus on failure, -10001 for a missing or unparsable reply, and
     * -20001 for a negative type with no obj.
     */
    protected void onPostHandle(int tag, Object obj, boolean success, int error) {

    }

    /**
     * Variant for the groups that carry the server's retMessage in msg. msg is empty when the
     * reply was missing or unparsable.
     */
    protected void onPostHandle(int tag, Object obj, boolean success,
                                int error, String msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing, so it is not left on screen after the
        // fragment is destroyed.
        if (mPopupDialog != null) {
            if (mPopupDialog.isShowing()) {
                mPopupDialog.cancel();
                mPopupDialog.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retaining the instance keeps mHandler and http across configuration changes. The dialog
        // and the sender both need getActivity(), so they are built here rather than in field
        // initializers.
        this.setRetainInstance(true);
        initDialog();
        http = new RequestSender(getActivity(), mHandler);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void refresh() {

    }

    /**
     * Passes visitPath to BytedanceInterface.appClick and also sends it as request 157.
     * loginStatus is "1" when the real-name state is "2" and "0" otherwise. The reply arrives
     * through the default branch of mHandler.
     */
    public void logUse(String visitPath) {
        BytedanceInterface.appClick(visitPath);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("visitPath", visitPath);
        if (IpApplication.getInstance().getRealNameState().equals("2")) {
            param.put("loginStatus", "1");
        } else {
            param.put("loginStatus", "0");
        }
        // Creates http here in case logUse runs before onCreateView has set it up.
        if (http == null) {
            http = new RequestSender(getActivity(), mHandler);
        }
        http.sendEncryptedRequest(157, param);
    }


    /**
     * Sends request 2300 with no parameters. Its reply reaches the five-argument onPostHandle
     * through the third group.
     */
    public void logOut() {
        HashMap<String, String> reqData = new HashMap<String, String>();
        if (http == null) {
            http = new RequestSender(getActivity(), mHandler);
        }
        http.sendEncryptedRequest(2300, reqData);
    }

    private void initDialog() {
        mPopupDialog = new TransparentProgressDialog(getActivity());
    }

    /**
     * Each of these overrides passes the visibility or lifecycle change to Tracker before calling
     * the Fragment implementation.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this,hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this,isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
