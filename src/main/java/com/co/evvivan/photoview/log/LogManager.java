/*
 * Holds one process-wide Logger that starts as a LoggerDefault and that callers may read or
 * replace.
 */
package com.co.evvivan.photoview.log;

public final class LogManager
{
  private static Logger logger;

  static
  {
    LoggerDefault defaultLogger = new LoggerDefault();
    logger = defaultLogger;
  }

  public static Logger getLogger()
  {
    return logger;
  }

  public static void setLogger(Logger newLogger)
  {
    logger = newLogger;
  }
}
