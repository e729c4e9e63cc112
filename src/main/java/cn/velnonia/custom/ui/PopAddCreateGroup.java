package cn.velnonia.custom.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.velnonia.workgroup.Gp_JoinChatRoomActivity;
import cn.velnonia.workgroup.Gp_QryGpByKey;

/**
 * The "+" menu of the group screen: start a group chat (pick its members) or join a group by its
 * invite code. A second call while it shows closes it.
 */
public class PopAddCreateGroup extends PopupWindow {

    private static final String[] TITLES = {"发起群聊", "邀请码加群"};
    private static final Class<?>[] SCREENS = {Gp_JoinChatRoomActivity.class, Gp_QryGpByKey.class};

    public PopAddCreateGroup(final Activity context) {
        super(context);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, TITLES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                context.startActivity(new Intent(context, SCREENS[position]));
                dismiss();
            }
        });
        setContentView(list);
        setWidth(400);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent, 0, 20);
        } else {
            dismiss();
        }
    }
}
