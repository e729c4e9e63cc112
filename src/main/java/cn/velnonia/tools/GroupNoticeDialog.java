/*
 * Shows one group notice in a non-cancelable dialog and, if needed, lets the user reply to it. The
 * constructor stores the notice id and two flags and caches the display. builder() then inflates
 * the layout, wires every click and text listener and creates the Dialog, so it must run before
 * setContent, setRemoveListener and show. Typing non-blank text arms the reply button, which sends
 * a query task through MarsServiceProxy. A successful reply, or some ways of closing, dismiss the
 * dialog and call back RemoveNoticeListener.
 */
package cn.velnonia.tools;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_QueryGroupNotice_TaskWrapper;
import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

public class GroupNoticeDialog{

    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private TextView tv_content,tv_name,tv_time,tv_cancel,tv_go_reply,tv__reply;
    private LinearLayout ll_no_need_reply,ll_need_reply;
    private EditText et_reply;
    private ImageView iv_cancle;
    private Display display;
    private RemoveNoticeListener removeNoticeListener;
    /**
     * When true the dialog opens in reply mode, and the close icon asks for confirmation unless
     * isOut_data is also true.
     */
    private boolean needReply;
    /**
     * When true, the close icon skips the confirmation even if a reply is required.
     */
    private boolean isOut_data;
    private String noticeId;

//    needReply是界面是是否显示需要回复的界面
    public GroupNoticeDialog(Context context,String noticeId,boolean needReply,boolean isOut_data) {
        this.context = context;
        this.noticeId = noticeId;
        this.needReply=needReply;
        this.isOut_data=isOut_data;
        // The display is kept so builder() can size the dialog from the screen width and height.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called first: the view fields and the dialog stay null until it runs, so the later
     * setters and show() depend on it.
     */
    public GroupNoticeDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.gp_view_gn_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        // The text view's height is fixed by the dialog size, so long notice text scrolls inside
        // it instead of growing.
        tv_content.setMovementMethod(new ScrollingMovementMethod());
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_go_reply = (TextView) view.findViewById(R.id.tv_go_reply);
        tv__reply = (TextView) view.findViewById(R.id.tv__reply);
        // The reply button starts with no click handler; afterTextChanged attaches one only while
        // the input holds non-blank text.
        tv__reply.setOnClickListener(null);
        ll_no_need_reply = (LinearLayout) view.findViewById(R.id.ll_no_need_reply);
        ll_need_reply = (LinearLayout) view.findViewById(R.id.ll_need_reply);
        et_reply= (EditText) view.findViewById(R.id.et_reply);
        iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);

        // The layout's default shows the read-only panel; without needReply the user reaches the
        // reply panel only through tv_go_reply.
        if (needReply){
            ll_no_need_reply.setVisibility(View.GONE);
            ll_need_reply.setVisibility(View.VISIBLE);
        }

        // Plain close: dismisses and reports the notice as removed, so removeNoticeListener must
        // already be set.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
                removeNoticeListener.remover();
            }
        });
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A required, still-current reply goes through a confirmation dialog. Confirming
                // only dismisses, without calling remover(). Cancelling leaves the notice open.
                // The return keeps the code below from closing the dialog at once.
                if (needReply&&!isOut_data){
                    new AlertDialog(context).builder().setTitle("提醒").setMsg("此通知要求回复，确定关闭？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                        }}).show();
                    return;
                }
                dialog.dismiss();
                removeNoticeListener.remover();
            }
        });
        // Switches from the read-only panel to the reply panel; nothing switches back.
        tv_go_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ll_no_need_reply.setVisibility(View.GONE);
                ll_need_reply.setVisibility(View.VISIBLE);
            }
        });

        et_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed length decides the state: "  " gives 0, so the button turns grey and
                // loses its handler, while " ok " arms it.
                if (et_reply.getText().toString().trim().length()>0){
                    tv__reply.setTextColor(ContextCompat.getColor(context, R.color.gp_color0047fa));
                    tv__reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Arguments are "R", the notice id and the trimmed text. The text is
                            // read again at click time, so later edits are sent.
                            String[] strings=new String[]{"R", noticeId, et_reply.getText().toString().trim()};
                            CMD_QueryGroupNotice_TaskWrapper ct = new CMD_QueryGroupNotice_TaskWrapper(strings) {
                                @Override
                                public void onOK() {
                                    Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    removeNoticeListener.remover();
                                }
                                @Override
                                public void onError() {
                                    Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
                                }
                            };
                            // The result comes back through the onOK or onError overrides above.
                            MarsServiceProxy.send(ct);
                        }
                    });
                }else {
                    tv__reply.setTextColor(ContextCompat.getColor(context, R.color.gp_color7e));
                    tv__reply.setOnClickListener(null);
                }
            }
        });
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.gp_AlertDialogStyle);
        // The background is set to 90% of the screen width and one third of its height. On
        // 1080x1920, (int)(1080*0.9)=972 and 1920*1/3=640 with integer division.
        dialog.setContentView(view);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() *0.9),display.getHeight()*1/3));
        // Back presses and outside touches don't close it; only the buttons and a successful reply
        // do.
        dialog.setCancelable(false);

        return this;
    }

    /**
     * sendTime is parsed with Long.valueOf, so a non-numeric string throws NumberFormatException
     * before the time is set.
     */
    public GroupNoticeDialog setContent(String content,String sendName,String sendTime){
        tv_content.setText(content);
        tv_name.setText(sendName);
        tv_time.setText(CommonUtil.getMsgTime2(Long.valueOf(sendTime)));
        return this;
    }
    /**
     * Every close path that calls remover() uses this listener with no null check, so set it
     * before showing.
     */
    public GroupNoticeDialog setRemoveListener(RemoveNoticeListener removeNoticeListener){
        this.removeNoticeListener=removeNoticeListener;
        return this;
    }

    /**
     * Needs builder() first, or dialog is still null.
     */
    public void show(){
        dialog.show();
    }
    /**
     * Called after the notice is closed by the cancel text, by the close icon without the
     * confirmation, or by a successful reply.
     */
    public interface RemoveNoticeListener {
        void remover();
    }
}
