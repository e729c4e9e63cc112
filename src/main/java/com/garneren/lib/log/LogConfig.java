/*
 * Immutable logging settings, built through a nested Builder. The Builder holds defaults: no level
 * threshold, the tag "PASC-LOG", no thread or stack output, plain format. build() fills every
 * formatter left null from DefaultsFactory, plus the per-class formatter map, then copies all
 * values into the final fields. The copy constructor takes an existing config back into a Builder,
 * so one setting can change and the config can be rebuilt. Logger reads these fields on every log
 * call; interceptors and stackFilter can stay null after build.
 */
package com.garneren.lib.log;

import com.garneren.lib.log.formatter.border.BorderFormatter;
import com.garneren.lib.log.formatter.message.json.JsonFormatter;
import com.garneren.lib.log.formatter.message.object.ObjectFormatter;
import com.garneren.lib.log.formatter.message.plain.MessageFormatter;
import com.garneren.lib.log.formatter.message.xml.XmlFormatter;
import com.garneren.lib.log.formatter.stacktrace.StackTraceFormatter;
import com.garneren.lib.log.formatter.thread.ThreadFormatter;
import com.garneren.lib.log.interceptor.Interceptor;
import com.garneren.lib.log.internal.DefaultsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LogConfig {

    /**
     * 为日志输出设置全局的最小日志级别，低于设定值的日志将不会输出
     */
    public final int minLevel;

    /**
     * 全局的日志标志
     */
    public String tag;

    /**
     * 是否需要输出线程信息
     */
    public final boolean threadEnabled;

    /**
     * 是否需要输出调用栈信息
     */
    public final boolean stackEnabled;

    /**
     * 调用栈信息的过滤器
     */
    public final String stackFilter;

    /**
     * 调用栈信息的最大输出深度
     */
    public final int stackDepth;

    /**
     * 是否使用美化格式输出日志
     */
    public final boolean prettyFormat;

    /**
     * 日志信息的格式器，可自定义
     */
    public final MessageFormatter messageFormatter;

    /**
     * 日志信息为json的格式器，可自定义
     */
    public final JsonFormatter jsonFormatter;

    /**
     * 日志信息为xml的格式器，可自定义
     */
    public final XmlFormatter xmlFormatter;

    /**
     * 线程信息的格式器，可自定义
     */
    public final ThreadFormatter threadFormatter;

    /**
     * 调用栈信息的格式器，可自定义
     */
    public final StackTraceFormatter stackFormatter;

    /**
     * 美化格式下拼接线程、调用栈和日志消息的格式器，可自定义
     */
    public final BorderFormatter arrayFormatter;

    /**
     * 美化格式的边框样式
     */
    public final String borderFormatter;

    /**
     * 是否需要使用控制台输出日志
     */
    public final boolean consoleEnabled;

    /**
     * 是否需要使用文件输出日志
     */
    public final boolean fileEnabled;

    /**
     * 日志信息的格式器存储集合，key作为日志信息对象的类型，value为其对应的格式器
     */
    final Map<Class<?>, ObjectFormatter<?>> classFormatters;

    /**
     * 全局拦截器，在日志输出的前一刻可进行拦截
     */
    public final List<Interceptor> interceptors;

    /**
     * Reachable only from Builder.build(), which has set defaults for the formatters and the
     * class-formatter map first.
     */
    LogConfig(Builder builder) {
        this.minLevel = builder.minLevel;
        this.tag = builder.tag;
        this.threadEnabled = builder.threadEnabled;
        this.stackEnabled = builder.stackEnabled;
        this.stackFilter = builder.stackFilter;
        this.stackDepth = builder.stackDepth;
        this.prettyFormat = builder.prettyFormat;

        this.messageFormatter = builder.messageFormatter;
        this.jsonFormatter = builder.jsonFormatter;
        this.xmlFormatter = builder.xmlFormatter;
        this.threadFormatter = builder.threadFormatter;
        this.stackFormatter = builder.stackFormatter;

        this.arrayFormatter = builder.arrayFormatter;

        // The border style string is carried from the builder's stackHeader field into this field.
        this.borderFormatter = builder.stackHeader;
        this.consoleEnabled = builder.consoleEnabled;
        this.fileEnabled = builder.fileEnabled;
        this.classFormatters = builder.classFormatters;
        this.interceptors = builder.interceptors;
    }

    public static final class Builder {
        /**
         * Integer.MIN_VALUE lets every level pass the level >= minLevel check in Logger.
         */
        int minLevel = Integer.MIN_VALUE;
        public String tag = "PASC-LOG";
        public boolean threadEnabled = false;
        public boolean stackEnabled = false;
        public String stackFilter;
        /**
         * Defaults to 0 when not set; the value goes unchanged to StackTraceUtil.cropStackTrace.
         */
        public int stackDepth;
        public boolean prettyFormat = false;
        MessageFormatter messageFormatter;
        JsonFormatter jsonFormatter;
        XmlFormatter xmlFormatter;
        ThreadFormatter threadFormatter;
        StackTraceFormatter stackFormatter;
        BorderFormatter arrayFormatter;
        String stackHeader;
        boolean consoleEnabled;
        boolean fileEnabled;
        /**
         * Both collections stay null until build() or the copy constructor sets them; build()
         * fills only the map.
         */
        Map<Class<?>, ObjectFormatter<?>> classFormatters;
        List<Interceptor> interceptors;

        public Builder() {
        }

        /**
         * Scalars and formatter objects are copied by reference, so the new config shares
         * formatter instances with the old one.
         */
        public Builder(LogConfig logConfig) {
            this.minLevel = logConfig.minLevel;
            this.tag = logConfig.tag;
            this.threadEnabled = logConfig.threadEnabled;

            this.stackEnabled = logConfig.stackEnabled;
            this.stackFilter = logConfig.stackFilter;
            this.stackDepth = logConfig.stackDepth;
            this.prettyFormat = logConfig.prettyFormat;
            this.messageFormatter = logConfig.messageFormatter;
            this.jsonFormatter = logConfig.jsonFormatter;
            this.xmlFormatter = logConfig.xmlFormatter;
            this.threadFormatter = logConfig.threadFormatter;
            this.stackFormatter = logConfig.stackFormatter;
            this.arrayFormatter = logConfig.arrayFormatter;
            this.stackHeader = logConfig.borderFormatter;
            this.consoleEnabled = logConfig.consoleEnabled;
            this.fileEnabled = logConfig.fileEnabled;

            // The map and the list are copied into new collections, so editing them through this
            // builder does not change the source config.
            if (logConfig.classFormatters != null) {
                this.classFormatters = new HashMap<>(logConfig.classFormatters);
            }
            if (logConfig.interceptors != null) {
                this.interceptors = new ArrayList<>(logConfig.interceptors);
            }
        }

        /**
         * Each null formatter is replaced by its default, so the config passed to Logger has a
         * non-null formatter for every kind.
         */
        public final LogConfig build() {
            if (messageFormatter == null) {
                messageFormatter = DefaultsFactory.createMessageFormatter();
            }

            if (jsonFormatter == null) {
                jsonFormatter = DefaultsFactory.createJsonFormatter();
            }

            if (xmlFormatter == null) {
                xmlFormatter = DefaultsFactory.createXmlFormatter();
            }

            if (threadFormatter == null) {
                threadFormatter = DefaultsFactory.createThreadFormatter();
            }

            if (stackFormatter == null) {
                stackFormatter = DefaultsFactory.createStackTraceFormatter();
            }

            if (arrayFormatter == null) {
                arrayFormatter = DefaultsFactory.createBorderFormatter();
            }

            // The map copy keeps the built-in formatters apart from the collection DefaultsFactory
            // returns.
            if (classFormatters == null) {
                classFormatters = new HashMap<>(DefaultsFactory.builtinObjectFormatters());
            }
            // interceptors gets no default, so a config built without any keeps it null and Logger
            // skips interception.
            return new LogConfig(this);
        }
    }
}
