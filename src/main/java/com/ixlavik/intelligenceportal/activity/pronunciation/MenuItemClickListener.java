/*
 * Maps a tapped row of the activity's popup menu to an action, then dismisses the popup.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    
    final MoudleWebActivity activity;
    
    MenuItemClickListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // When sharing is enabled the list has one extra leading row, so positions shift by one:
        // position 0 opens sharing, and position 3 reads menuList index 2.
        if (activity.hasShare) {
            // the first row is the share entry
            if (arg2 == 0) {
                activity.showShare();
            } else {
                MoudleWebActivity.WebMenuItem item = activity.menuList.get(arg2 - 1);
                activity.showMenu(item);
            }
        } else {
            MoudleWebActivity.WebMenuItem item = activity.menuList.get(arg2);
            activity.showMenu(item);
        }
        activity.popup.dismiss();
        
    }

}
