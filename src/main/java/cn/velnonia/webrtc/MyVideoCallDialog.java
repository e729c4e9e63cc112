/*
 * Builds a call prompt dialog that shows the caller's nickname and a circular avatar, pinned to
 * the top of the screen, and reports the accept or refuse press through ClickListenerInterface.
 * The constructor only prepares the image options. builder inflates the layout and creates the
 * Dialog, and show displays it, so builder must run before show. setClickListener must be called
 * before either button is pressed, because the click handler calls the stored listener without a
 * check.
 */
package cn.velnonia.webrtc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 呼叫对话框，对话框自定义
 *
 */
public class MyVideoCallDialog {
    private Context context;
    private Dialog dialog;
    private Button btEnsure, btCancel;
    private ClickListenerInterface clickListenerInterface;
    private DisplayImageOptions options;
    public interface ClickListenerInterface {
        public void Cancel();
        public void Ensure();
    }

    public MyVideoCallDialog(Context context) {
        this.context = context;
        // The avatar is drawn as a circle. While it loads, for an empty URI and on failure, the
        // default avatar drawable is shown. Loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()).bitmapConfig(
                Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.gp_default_useravatar)
                .showImageForEmptyUri(R.drawable.gp_default_useravatar).showImageOnFail(
                        R.drawable.gp_default_useravatar).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    public MyVideoCallDialog builder(String nickname, String imgUrl) {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.gp_myvideocalldialog, null);
        double d = ScreenDisplayMetrics.getScreenWidth(context);
        // For example, a 1080 px screen width gives a minimum width of 864 px; the cast truncates
        // any fraction.
        view.setMinimumWidth((int) (d * 0.8));//设置dialog的宽度为当前手机屏幕的80%

        // 定义Dialog布局和参数
        btEnsure = (Button) view.findViewById(R.id.bt_enter);
        // Both buttons share one listener type, which tells them apart by view id.
        btEnsure.setOnClickListener(new clickListener());

        btCancel = (Button) view.findViewById(R.id.bt_refuse);
        btCancel.setOnClickListener(new clickListener());

        ((TextView)view.findViewById(R.id.tv_name)).setText(nickname);
        ImageLoader.getInstance().displayImage(imgUrl, (ImageView)view.findViewById(R.id.iv_head), options);

        // A new Dialog is created on every builder call, and dialog always refers to the latest
        // one.
        dialog = new Dialog(context, R.style.gp_VideoCallDialogStyle);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // Top-centre gravity with x and y set to 0 places the dialog flush against the top edge.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        // With outside touches and back both disabled, the refuse button is the only path in this
        // class that dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//如果在对话框弹的时候，想返回，这里设置为true
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public MyVideoCallDialog show() {
        dialog.show();
        return this;
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    class clickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            int viewId = v.getId();
            // Accepting disables both buttons so Ensure cannot fire twice and refuse cannot
            // follow, but the dialog stays open; closing it is left to the caller.
            if (viewId == R.id.bt_enter) {
                clickListenerInterface.Ensure();
                btEnsure.setClickable(false);
                btEnsure.setEnabled(false);
                btCancel.setClickable(false);
                btCancel.setEnabled(false);
            } else if (viewId == R.id.bt_refuse) {
                // The listener is notified before the dialog is dismissed.
                clickListenerInterface.Cancel();
                dialog.dismiss();
            }
        }

    }
}
