package com.ixlavik.intelligenceportal.utils;

import java.util.HashMap;

public final class TimeTracer {
  private static HashMap<String, Long> startTimes = new HashMap<String, Long>();
  public static boolean enabled = true;

  public static void markStart(String checkPointName) {
    if (!enabled) {
      return;
    }
    try {
      long ts = System.currentTimeMillis();
      startTimes.put(checkPointName, ts);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public static void logElapsed(String label, String extra) {
    if (!enabled) {
      return;
    }
    try {
      long startTime = startTimes.get(label);
      long now = System.currentTimeMillis();
      long elapsed = now - startTime;
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
