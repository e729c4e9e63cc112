package com.ixlavik.intelligenceportal.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.WalletPayPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me part's jobs (issue 10) that run without the app's hub yet. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** Pay-password keypad: digits fill six slots, delete clears the last one, six digits go to the caller. */
    @Test
    public void payKeypadHandsOnTheSixDigitsTyped() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final String[] sent = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) sent[0] = (String) msg.obj;
            }
        };
        PopupWindow window = WalletPayPopupWindow.getInstance(activity, handler).showWindow("12.00");
        GridView grid = (GridView) window.getContentView().findViewById(R.id.gridView);
        // grid order: 1-9, empty, 0, delete
        for (int position : new int[] {0, 1, 11, 2, 3, 4, 5, 9}) {
            press(grid, position);
            shadowOf(Looper.getMainLooper()).idle();
            if (position != 9) assertNull(sent[0]);
        }
        press(grid, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("134560", sent[0]);
    }

    private static void press(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        grid.performItemClick(adapter.getView(position, null, grid), position, position);
    }
}
