package com.ixlavik.intelligenceportal.utils.calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reminder choices of the calendar editor. The index is what the server keeps as a task's
 * remind flag; index 0 is "no reminder".
 */
public final class ReminderOptions {

    private static ReminderOptions instance;
    private final List<ReminderOption> options;

    private ReminderOptions() {
        List<ReminderOption> list = new ArrayList<ReminderOption>();
        list.add(new ReminderOption("不提醒", "0"));
        list.add(new ReminderOption("准时提醒", "0"));
        list.add(new ReminderOption("提前5分钟", "-5"));
        list.add(new ReminderOption("提前15分钟", "-15"));
        list.add(new ReminderOption("提前30分钟", "-30"));
        list.add(new ReminderOption("提前1小时", "-60"));
        list.add(new ReminderOption("提前1天", "-1440"));
        options = Collections.unmodifiableList(list);
    }

    public static synchronized ReminderOptions getInstance() {
        if (instance == null) {
            instance = new ReminderOptions();
        }
        return instance;
    }

    public List<ReminderOption> getReminderOptions() {
        return options;
    }
}
