/*
 * Provides the in-call control popup with video, mute, speaker, mirror and hang-up buttons, whose
 * clicks all go to the single listener passed to the constructor. Button sizes and the popup size
 * are derived from the screen's width and height. The set...Drawable methods swap icons to reflect
 * state. Touches on the root layout are handled differently: each one is copied, shifted to screen
 * coordinates and posted to the supplied Handler as MSG_GL_TOUCH.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.workgroup.R;

public class MyVideoCallPopupWindow extends PopupWindow implements View.OnTouchListener {
    /**
     * Message code the Handler receives for every forwarded touch.
     */
    private static final int MSG_GL_TOUCH = 11;
    private LinearLayout llOperate;
    private LinearLayout llRoot;
    private LinearLayout llMirror, llSilent, llSpeaker, llVideo;
    /**
     * When the field initialisers run, the four layout fields are still null, so the array starts
     * with four nulls. The constructor loop then fills each slot from the matching id.
     */
    private LinearLayout[] mOperateLinearLayouts = new LinearLayout[]{
            llMirror, llSilent, llSpeaker, llVideo
    };
    /**
     * Ids must stay in the same order as the array above, because the loop pairs them by index.
     */
    private int[] mOperateLinearLayoutIds = new int[]{
            R.id.ll_mirror, R.id.ll_silent, R.id.ll_speaker, R.id.ll_video
    };
    private ImageView ivMirror;
    private ImageView ivSilent;
    private ImageView ivVideo;
    private ImageView ivSpeaker;
    private TextView tv_speaker;
    //触屏消息
    private Handler mHandler;

    public MyVideoCallPopupWindow(Context context, View.OnClickListener itemsOnClick, Handler mHandler) {
        super();

        //各按钮父布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View mMenuView = inflater.inflate(R.layout.gp_video_call_popupwindow, null);
        this.mHandler = mHandler;
        // These two values size both the button cells and the whole popup.
        int width = ScreenDisplayMetrics.getScreenWidth(context);
        int height = ScreenDisplayMetrics.getScreenHeight(context);
        //设置各按钮布局大小
        for (int i = 0; i < mOperateLinearLayouts.length; i++) {
            mOperateLinearLayouts[i] = (LinearLayout) mMenuView.findViewById(mOperateLinearLayoutIds[i]);
            ViewGroup.LayoutParams layoutParams = mOperateLinearLayouts[i].getLayoutParams();
            // For example, on a 1080x1920 screen each of the four cells is 270 px wide and
            // (1920-1080)*4/9 = 373 px high, using integer division.
            layoutParams.width = width / mOperateLinearLayouts.length;
            layoutParams.height = (height - width) * 4 / 9;
            mOperateLinearLayouts[i].setLayoutParams(layoutParams);
        }

        //触屏事件处理
        llRoot = (LinearLayout) mMenuView.findViewById(R.id.ll_root);
        // Makes onTouch receive every touch on the root layout.
        llRoot.setOnTouchListener(this);

        //各按钮实例化
        llMirror = (LinearLayout) mMenuView.findViewById(R.id.ll_mirror);
        llSilent = (LinearLayout) mMenuView.findViewById(R.id.ll_silent);
        llSpeaker = (LinearLayout) mMenuView.findViewById(R.id.ll_speaker);
        llVideo = (LinearLayout) mMenuView.findViewById(R.id.ll_video);

        //关闭视频
        ivVideo = (ImageView) mMenuView.findViewById(R.id.iv_video);
        ivVideo.setOnClickListener(itemsOnClick);

        //关闭静音
        ivSilent = (ImageView) mMenuView.findViewById(R.id.iv_silent);
        ivSilent.setOnClickListener(itemsOnClick);
        //扬声器
        tv_speaker = (TextView)mMenuView.findViewById(R.id.tv_speaker);
        ivSpeaker = (ImageView) mMenuView.findViewById(R.id.iv_speaker);
        ivSpeaker.setOnClickListener(itemsOnClick);

        //镜像
        ivMirror = (ImageView) mMenuView.findViewById(R.id.iv_mirror);
        ivMirror.setOnClickListener(itemsOnClick);

        //挂断
        mMenuView.findViewById(R.id.iv_leave).setOnClickListener(itemsOnClick);

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(width);
        // 设置PopupWindow弹出窗体的高
        this.setHeight((height - width) * 4 / 9 + ScreenDisplayMetrics.dp2px(context, 88));
        // 设置PopupWindow弹出窗体不可获取焦点
        this.setFocusable(false);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation);
        // The popup is 373 px plus 88 dp high in the example above. It never takes focus, so input
        // stays with the window underneath.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 控制视频模块按钮是否显示
     */
    public void setOperateButtonVisivle() {
        // Shows all four control groups. This class has no matching method that hides them.
        llMirror.setVisibility(View.VISIBLE);
        llSilent.setVisibility(View.VISIBLE);
        llSpeaker.setVisibility(View.VISIBLE);
        llVideo.setVisibility(View.VISIBLE);
    }

    /**
     * 开关图标
     *
     * @param isOn
     */
    public void setVideoDrawable(boolean isOn) {

        // The flag is inverted in the icon: true loads the selector named off, and false loads the
        // one named on.
        if (isOn) {
            ivVideo.setImageResource(R.drawable.gp_webrtcvideooff_selector);
        } else {
            ivVideo.setImageResource(R.drawable.gp_webrtcvideoon_selector);
        }
    }

    /**
     * 静音图标
     *
     * @param isOn
     */
    public void setSilentDrawable(boolean isOn) {
        if (isOn) {
            ivSilent.setImageResource(R.drawable.gp_webrtcsilentoff_selector);
        } else {
            ivSilent.setImageResource(R.drawable.gp_webrtcsilenton_selector);
        }
    }

    /**
     * 切换摄像头图标
     *
     * @param isMe
     */
    public void setCameraDrawable(boolean isMe) {
        if (isMe) {
            ivSilent.setImageResource(R.drawable.gp_webrtcswitchcamera);
        } else {
            ivSilent.setImageResource(R.drawable.gp_webrtcswitchcamera_off);
        }
    }

    /**
     * 镜像图标
     *
     * @param isMe
     */
    public void setMirrorDrawable(boolean isMe) {
        // isMe picks the active mirror icon; otherwise the _off variant is used.
        if (isMe) {
            ivMirror.setImageResource(R.drawable.gp_webrtcvideomirror);
        } else {
            ivMirror.setImageResource(R.drawable.gp_webrtcvideomirror_off);
        }
    }

    /**
     * 扬声器图标
     *
     * @param isOn
     */
    public void setSpeakerDrawable(boolean isOn) {
        // The icon and the label text change together, so the label always matches the icon's
        // state.
        if (isOn) {
            ivSpeaker.setImageResource(R.drawable.gp_webrtcspeakeroff_selector);
            tv_speaker.setText("听筒");
        } else {
            ivSpeaker.setImageResource(R.drawable.gp_webrtcspeakeron_selector);
            tv_speaker.setText("扬声器");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Message.obtain reuses a pooled message. A copy of the MotionEvent is passed on and
        // changed in place.
        Message msgMotionEvent = Message.obtain();
        // The event is copied because the message is handled later, after the original event has
        // been recycled.
        MotionEvent copy = MotionEvent.obtain(event);
        msgMotionEvent.obj = copy;
        int[] location = new int[2];
        llRoot.getLocationOnScreen(location);

        int dy = location[1];
        // Only Y is shifted, by llRoot's top position on screen. For example, with the root at 600
        // px, a touch at y 50 is forwarded as 650, while X is left unchanged.
        copy.setLocation(copy.getX(), copy.getY() + dy);
        msgMotionEvent.what = MSG_GL_TOUCH;
        mHandler.sendMessage(msgMotionEvent);
        // Returning true claims the gesture, so the following move and up events keep arriving
        // here and are forwarded too.
        return true;
    }
}
