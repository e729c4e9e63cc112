/*
 * Dropdown popup with two actions for a chat. Upload opens the system content picker for any file
 * type, with request code 11 on the host activity, or shows a toast when there is no storage.
 * Group files opens ChatFileActivity and passes the given object under a key chosen by type. Both
 * actions close the popup.
 */
package cn.velnonia.custom.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.velnonia.tools.FileUtils;
import cn.velnonia.workgroup.ChatFileActivity;
import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

import java.io.Serializable;

public class FilePopWindow extends PopupWindow {

    private View conentView;
    private Serializable group;
    /**
     * "group" selects the GroupInfo extra key and any other value selects friendInfo; equals is
     * called on it, so it must not be null.
     */
    private String type;

    @SuppressLint("InflateParams")
    public FilePopWindow(final Activity context, final Serializable group, final String type) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.gp_file_popwindow, null);
        this.group = group;
        this.type = type;

        setContentView(conentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable and outside-touchable, so a touch outside closes the popup.
        update();

        // Fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x0000);
        setBackgroundDrawable(dw);

        setAnimationStyle(R.style.gp_AnimationPreview);

        ConstraintLayout gp_upload = (ConstraintLayout)conentView.findViewById(R.id.gp_upload);

        gp_upload.setOnClickListener(new View.OnClickListener() //文件上传
        {

            @Override
            public void onClick(View v)
            {
                Tracker.onClick(v);
                if (FileUtils.hasSdcard())
                {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The chosen file comes back through the activity's onActivityResult with
                    // request code 11.
                    context.startActivityForResult(intent, 11);
                }
                else
                {
                    Toast.makeText(context, "未找到存储卡", Toast.LENGTH_SHORT).show();
                }
                // Dismissed in both branches, whether the picker opened or the toast was shown.
                dismiss();
            }

        });

        ConstraintLayout gp_group_src = (ConstraintLayout)conentView.findViewById(R.id.gp_group_src); //群文件

        gp_group_src.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Tracker.onClick(v);
                Intent intent = new Intent(context,ChatFileActivity.class);
                // group must be Serializable for putExtra, which its declared type already
                // guarantees.
                if(type.equals("group")){
                    intent.putExtra("GroupInfo",group);
                }else {
                    intent.putExtra("friendInfo",group);
                }
                context.startActivity(intent);
                dismiss();
            }

        });
    }

    public void showPopupWindow(View parent) {

        // Toggles the popup: it opens 20 pixels below the anchor if hidden, and closes if already
        // showing.
        if (!this.isShowing()) {

            this.showAsDropDown(parent, 0, 20);

        } else {
            this.dismiss();
        }

    }

}
