package com.garneren.lib.log.internal;

import com.garneren.lib.log.formatter.border.BorderFormatter;
import com.garneren.lib.log.formatter.message.json.JsonFormatter;
import com.garneren.lib.log.formatter.message.object.ObjectFormatter;
import com.garneren.lib.log.formatter.message.plain.MessageFormatter;
import com.garneren.lib.log.formatter.message.xml.XmlFormatter;
import com.garneren.lib.log.formatter.stacktrace.StackTraceFormatter;
import com.garneren.lib.log.formatter.thread.ThreadFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/** The formatters LogConfig falls back on. */
public final class DefaultsFactory {
    private DefaultsFactory() {
    }

    public static MessageFormatter createMessageFormatter() {
        return new MessageFormatter() {
            @Override
            public String format(String data) {
                return data;
            }
        };
    }

    public static JsonFormatter createJsonFormatter() {
        return new JsonFormatter() {
            @Override
            public String format(String data) {
                try {
                    String s = data.trim();
                    return s.startsWith("[") ? new JSONArray(s).toString(4) : new JSONObject(s).toString(4);
                } catch (JSONException e) {
                    return data;
                }
            }
        };
    }

    public static XmlFormatter createXmlFormatter() {
        return new XmlFormatter() {
            @Override
            public String format(String data) {
                return data.replaceAll(">\\s*<", ">" + SystemCompat.lineSeparator + "<");
            }
        };
    }

    public static ThreadFormatter createThreadFormatter() {
        return new ThreadFormatter() {
            @Override
            public String format(Thread data) {
                return "Thread: " + data.getName();
            }
        };
    }

    public static StackTraceFormatter createStackTraceFormatter() {
        return new StackTraceFormatter() {
            @Override
            public String format(StackTraceElement[] data) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    if (i > 0) {
                        sb.append(SystemCompat.lineSeparator);
                    }
                    sb.append(i == data.length - 1 ? "└ " : "├ ").append(data[i]);
                }
                return sb.toString();
            }
        };
    }

    public static BorderFormatter createBorderFormatter() {
        return new BorderFormatter() {
            @Override
            public String format(String[] data) {
                StringBuilder sb = new StringBuilder("╔════════════════════════════");
                for (String part : data) {
                    if (part != null) {
                        sb.append(SystemCompat.lineSeparator).append("║ ")
                                .append(part.replace(SystemCompat.lineSeparator, SystemCompat.lineSeparator + "║ "));
                    }
                }
                return sb.append(SystemCompat.lineSeparator).append("╚════════════════════════════").toString();
            }
        };
    }

    public static Map<Class<?>, ObjectFormatter<?>> builtinObjectFormatters() {
        return Collections.emptyMap();
    }
}
