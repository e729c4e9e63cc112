/*
 * Toggles the emoji panel for FriendCircleActivity, using the activity's shared clickCount for
 * parity. Each click inflates the panel and builds a new ModHeadWin. An odd count hides the
 * keyboard, wires the panel to et_editer, shows it above the bottom bar and remembers it in
 * shownWin. An even count dismisses the remembered window and shows the keyboard.
 */
package cn.velnonia.workgroup;

import android.view.View;

import cn.velnonia.custom.ui.ModHeadWin;

class ReplyAllEmotionToggleListener implements View.OnClickListener {

    final FriendCircleActivity activity;

    /**
     * Holds the window shown on the last odd click, so the next even click can dismiss it. It is
     * null once that window is closed.
     */
    private ModHeadWin shownWin;
    
    ReplyAllEmotionToggleListener(FriendCircleActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clickCount++;
        View v2 = View.inflate(activity, R.layout.gp_chatemotion_window, null);
        // On even clicks this new window is never shown or kept.
        ModHeadWin mPopupWindow = new ModHeadWin(v2, activity);
        if (activity.clickCount % 2 == 0) {
            if (shownWin != null) {
                shownWin.dismiss();
                shownWin = null;
            }
            activity.showKeyBoard();
        } else {
            activity.hideKeyBoard();
            activity.setView(v2, mPopupWindow, activity.et_editer);
            mPopupWindow.setContentView(v2);
            mPopupWindow.setHeight(200);
            mPopupWindow.setAnimationStyle(R.style.gp_AnimationFade);
            mPopupWindow.setBackground(R.drawable.gp_card_tag_edit);
            mPopupWindow.showWin(activity.findViewById(R.id.feedprofile_layout_bottom), 0, activity.layout_bottom.getHeight());
            shownWin = mPopupWindow;
        }
    }
    
}
