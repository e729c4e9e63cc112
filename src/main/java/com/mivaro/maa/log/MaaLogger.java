/*
 * Static logging switch with one method per level. Each method returns at once unless enabled was
 * turned on through setEnabled or the public field. When enabled, it builds the tag prefix and
 * appends the message.
 */
package com.mivaro.maa.log;

public final class MaaLogger extends Thread
{
  public static boolean enabled;

  private static String formatTag(String tag)
  {
    // For the tag "net" this gives "[MAALog][net]: ".
    return String.format("[MAALog][%s]: ", tag);
  }

  public static void debug(String tag, String msg)
  {
    if (!enabled)
      return;
    new StringBuilder().append(formatTag(tag)).append(msg);
  }

  public static void info(String tag, String msg)
  {
    if (!enabled)
      return;
    new StringBuilder().append(formatTag(tag)).append(msg);
  }

  public static void error(String tag, String msg, Throwable t)
  {
    if (!enabled)
      return;
    new StringBuilder().append(formatTag(tag)).append(msg);
  }

  public static void warn(String tag, String msg)
  {
    if (!enabled)
      return;
    new StringBuilder().append(formatTag(tag)).append(msg);
  }

  public static void setEnabled(boolean _enabled)
  {
    enabled = _enabled;
  }
}
