/*
 * Maps a pushed packet's cmdCode to a newly created handler, so MessageHandler can dispatch each
 * packet without knowing the concrete handler classes. Codes are grouped by handler package:
 * negative codes mostly go to video handlers, small positive codes to user and group handlers, and
 * 100, 107 and 111 to session handlers. An unrecognised code yields null rather than an exception,
 * so every caller must check for null before calling process.
 */
package cn.velnonia.mars.handler;

import cn.velnonia.mars.cmdhandler_group.CMD_SYS_DEL_GPM_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_DEL_GP_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_JOIN_GP_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_MOD_GPM_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_MOD_GP_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_NEW_GPM_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_NEW_GP_FACE_OnPushHandler;
import cn.velnonia.mars.cmdhandler_group.CMD_SYS_REPORT_NOTICE_OnPushHandler;
import cn.velnonia.mars.cmdhandler_session.CMD_BUSI_TEXT_OnPushHandler;
import cn.velnonia.mars.cmdhandler_session.CMD_BUSI_TEXT_SESSION_OPT_OnPushHandler;
import cn.velnonia.mars.cmdhandler_session.CMD_SYS_QF_NOTICE_OnPushHandler;
import cn.velnonia.mars.cmdhandler_user.CMD_SYS_DEL_FD_OnPushHandler;
import cn.velnonia.mars.cmdhandler_user.CMD_SYS_MOD_PERSON_OnPushHandler;
import cn.velnonia.mars.cmdhandler_user.CMD_SYS_NEW_FD_ANS_OnPushHandler;
import cn.velnonia.mars.cmdhandler_user.CMD_SYS_NEW_FD_REQ_OnPushHandler;
import cn.velnonia.mars.cmdhandler_user.CMD_SYS_ONLINE_OnPushHandler;
import cn.velnonia.mars.cmdhandler_video.CMD_SYS_VIDEO_CALL_OnPushHandler;
import cn.velnonia.mars.cmdhandler_video.CMD_SYS_VIDEO_CONF_CREATE_OnPushHandler;
import cn.velnonia.mars.cmdhandler_video.CMD_SYS_VIDEO_CONF_OPT_OnPushHandler;
import cn.velnonia.mars.cmdhandler_video.CMD_SYS_VIDEO_CONF_OPT_PERSON_OnPushHandler;
import cn.velnonia.mars.cmdhandler_video.CMD_SYS_VIDEO_LIVE_OnPushHandler;

import com.tencent.mars.xlog.Log;

public class CMDOnPushHandlerFactory {

    /**
     * Log tag; public and non-final, so any code can reassign it.
     */
    public static String TAG="CMDOnPushHandlerFactory";

    /**
     * Returns a fresh handler on each call, so handlers keep no state between packets; for example
     * cmdCode 100 gives a new CMD_BUSI_TEXT_OnPushHandler, while an unlisted code such as 106
     * takes the default branch.
     */
    public static CMDOnPushHandler getCMDOnPushHandler(int cmdCode){
        // Every lookup is logged at debug level, including codes that turn out to be unknown.
        Log.d(TAG,String.valueOf(cmdCode));
        switch (cmdCode){
            /**VIDEO**/
            case -100:
                return new CMD_SYS_VIDEO_CONF_OPT_PERSON_OnPushHandler();//视频信息推人
            case -98:
                return new CMD_SYS_VIDEO_CONF_OPT_OnPushHandler();//视频信息
            // -96 sits in the video block but resolves to a handler from the group package.
            case -96:
                return new CMD_SYS_NEW_GP_FACE_OnPushHandler();//讨论组形象消息
            case -95:
                return new CMD_SYS_VIDEO_CALL_OnPushHandler();//一对一信息
            case -101:
                return new CMD_SYS_VIDEO_CONF_CREATE_OnPushHandler();//发起视频会议
            case -102:
                return new CMD_SYS_VIDEO_LIVE_OnPushHandler();//视频直播

            /**USER**/
            case 40:
                return new CMD_SYS_MOD_PERSON_OnPushHandler();
            case 25:
                return new CMD_SYS_NEW_FD_REQ_OnPushHandler();
            case 26:
                return new CMD_SYS_NEW_FD_ANS_OnPushHandler();
            case 27:
                return new CMD_SYS_DEL_FD_OnPushHandler();
            case 70:
                return new CMD_SYS_ONLINE_OnPushHandler();

            /**GM**/
            case 30:
                return new CMD_SYS_NEW_GPM_OnPushHandler();
            case 34:
                // Code 34 is the material-report notice; 55, the join-group application, has its
                // own handler below.
                return new CMD_SYS_REPORT_NOTICE_OnPushHandler();
            case 29:
                return new CMD_SYS_DEL_GP_OnPushHandler();
            case 31:
                return new CMD_SYS_DEL_GPM_OnPushHandler();
            case 51:
                return new CMD_SYS_MOD_GPM_OnPushHandler();
            case 55:
                return new CMD_SYS_JOIN_GP_OnPushHandler();
            case 50:
                return new CMD_SYS_MOD_GP_OnPushHandler();

            /**session**/
            case 100:
                return new CMD_BUSI_TEXT_OnPushHandler();
            case 111:
                return new CMD_SYS_QF_NOTICE_OnPushHandler();
            case 107:
                return new CMD_BUSI_TEXT_SESSION_OPT_OnPushHandler();
            // Unknown codes are logged as errors and return null; MessageHandler.dealCMD turns
            // that null into a failed ProcessResult.
            default:
                Log.e(TAG,"未定义该CMD的推送处理方法:"+String.valueOf(cmdCode));
                return null;
        }
    }
}
