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

import java.util.List;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.WalletPayPopupWindow;
import com.ixlavik.intelligenceportal.model.my.CalendarInfo;
import com.ixlavik.intelligenceportal.utils.calendar.DateTimeUtil;
import com.ixlavik.intelligenceportal.utils.calendar.MonthCalendar;
import com.ixlavik.intelligenceportal.utils.calendar.ReminderOption;
import com.ixlavik.intelligenceportal.utils.calendar.ReminderOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me part's jobs that run without the app's hub yet. */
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

    /**
     * The calendar's month page: six weeks from the Sunday before the 1st, the month's own days
     * flagged, lunar days (the lunar month's name on its first day), and the reminder time an
     * option's offset gives.
     */
    @Test
    public void calendarMonthPageAndReminderTime() {
        List<CalendarInfo> feb = MonthCalendar.getInstance().buildMonth(2024, 2);
        assertEquals(42, feb.size());
        // 1 February 2024 is a Thursday: the page opens on Sunday 28 January
        assertEquals("1", feb.get(0).getMonth());
        assertEquals("28", feb.get(0).getDay());
        assertEquals("0", feb.get(0).getIsCurMon());
        assertEquals("1", feb.get(4).getDay());
        assertEquals("1", feb.get(4).getIsCurMon());
        assertEquals("29", feb.get(32).getDay());
        assertEquals("0", feb.get(33).getIsCurMon());
        // the lunar new year fell on 10 February 2024; the 9th was the 30th of the twelfth month
        assertEquals("正月", feb.get(13).getLunar());
        assertEquals("三十", feb.get(12).getLunar());
        assertEquals("初二", feb.get(14).getLunar());
        assertEquals("四", MonthCalendar.getInstance().weekdayName(4));

        ReminderOption early = ReminderOptions.getInstance().getReminderOptions().get(3);
        assertEquals("2024-03-01 23:45:00", DateTimeUtil.addMinutes("2024-03-02 00:00", early.offset));
        assertEquals("2024-03-02 00:00:00", DateTimeUtil.addMinutes("2024-03-02 00:00:00", ""));
        assertEquals("", DateTimeUtil.addMinutes("not a time", "0"));
    }

    private static void press(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        grid.performItemClick(adapter.getView(position, null, grid), position, position);
    }
}
