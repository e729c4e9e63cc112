/*
 * Formats and prints debug log lines through one static logger. init builds the logger around a
 * LogConfig and a printer that writes to logcat and, if configured, to a file. d() is a no-op
 * until init has run. Each message is first checked against the minimum level. It then gets a tag
 * fallback, optional thread and stack text, and a pass through the interceptor chain. The result
 * is joined and printed while holding LogManager's read lock; init swaps the logger under the
 * write lock.
 */
package com.garneren.lib.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garneren.lib.log.interceptor.Interceptor;
import com.garneren.lib.log.internal.SystemCompat;
import com.garneren.lib.log.internal.util.StackTraceUtil;
import com.garneren.lib.log.printer.Printer;
import com.garneren.lib.log.printer.file.FilePrinter;
import com.garneren.lib.log.printer.file.FilePrinterConfig;

/**
 * Logger实现类，用来输出每个日志消息
 */
public final class Logger {
    LogConfig config;
    private Printer printer;

    private static Logger sLogger;

    /** Sets up the logger that d() writes through: logcat, plus the log files fileConfig names. */
    public static void init(Context context, String key, LogConfig config, FilePrinterConfig fileConfig) {
        // Without a file config, lines go to logcat only.
        final FilePrinter file = fileConfig != null ? new FilePrinter(fileConfig) : null;
        // The write lock keeps the swap of sLogger from running while another thread prints under
        // the read lock.
        LogManager.lock.writeLock().lock();
        sLogger = new Logger(config, new Printer() {
            @Override
            public void println(int level, String tag, String msg) {
                Log.println(level, tag, msg);
                if (file != null) {
                    file.println(level, tag, msg);
                }
            }
        });
        LogManager.lock.writeLock().unlock();
    }

    /**
     * Messages sent before init are dropped without error.
     */
    public static void d(String tag, String msg) {
        if (sLogger != null) {
            sLogger.logIfLoggable(tag, Log.DEBUG, msg);
        }
    }

    Logger(LogConfig config, Printer printer) {
        this.config = config;
        this.printer = printer;
    }

    final void logIfLoggable(String tag, int level, String msg) {
        // With the default minLevel of Integer.MIN_VALUE, every level passes.
        if (level < config.minLevel) {
            return;
        }
        printLog(tag, level, msg);
    }

    /**
     * An empty or null tag falls back to the config tag; the thread and stack text is built only
     * when its flag is on.
     */
    @SuppressWarnings("ConstantConditions")
    /**
     * 日志信息格式化，是否需要拦截，打印
     *
     * @param tag   标签
     * @param level 日志等级
     * @param msg   日志消息
     */
    final void printLog(String tag, int level, String msg) {

        //tag
        tag = TextUtils.isEmpty(tag) ? config.tag : tag;

        //线程
        String threadInfo = config.threadEnabled ? config.threadFormatter.format(Thread.currentThread()) : null;

        //堆栈
        String stackInfo = null;
        if (config.stackEnabled) {
            // A new Throwable captures the current call stack, which is then cropped by the
            // config's filter and depth.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            stackInfo = config.stackFormatter.format(
                    StackTraceUtil.cropStackTrace(stackTrace, config.stackFilter, config.stackDepth));
        }

        //拦截
        if (config.interceptors != null) {
            // Interceptors run in list order, and each receives the LogItem returned by the one
            // before it.
            LogItem log = new LogItem(level, tag, threadInfo, stackInfo, msg);
            for (Interceptor interceptor : config.interceptors) {
                log = interceptor.intercept(log);
                // A null result drops the log line, and no later interceptor runs.
                if (log == null) {
                    return;
                }
                // Dropping the tag or message is rejected with an exception; returning null is the
                // way to suppress a log.
                if (log.tag == null || log.msg == null) {
                    throw new IllegalStateException("Interceptor " + interceptor + " should not remove the tag or message of a log,"
                            + " if you don't want to print this log, just return a null when intercept.");
                }
            }

            // Values changed by the interceptors, including the level, replace the originals
            // before printing.
            level = log.level;
            tag = log.tag;
            threadInfo = log.threadInfo;
            stackInfo = log.stackTraceInfo;
            msg = log.msg;
        }

        LogManager.lock.readLock().lock();
        if (printer != null) {
            // Plain example: threadInfo "T", stackInfo null and msg "m" give "T", a line
            // separator, then "m". Pretty format passes all three parts, nulls included, to the
            // border formatter.
            String finalMessage = config.prettyFormat
                    ? config.arrayFormatter.format(new String[]{threadInfo, stackInfo, msg})
                    : ((threadInfo != null ? threadInfo + SystemCompat.lineSeparator : "")
                    + (stackInfo != null ? stackInfo + SystemCompat.lineSeparator : "")
                    + msg);
            printer.println(level, tag, finalMessage);
        }
        LogManager.lock.readLock().unlock();
    }
}
