/*
 * Names the string keys for work modules such as reports, announcements, attendance, exams, tasks
 * and knowledge.
 */
package cn.velnonia.data.trans;

/**
 * Two values differ from their constant names: PERF holds "PERFORMANCE" and KNOW holds
 * "KNOWLEDGE". Comparisons must therefore use the constants, not the names.
 */
public interface ModulesType {
    /**
     * 工作汇报
     */

    public static final String LOG = "LOG";
    /**
     * 公司公告
     */

    public static final String NEWS = "NEWS";
    /**
     * 会议
     */

    public static final String PENDING_NOTICE = "PENDING_NOTICE";
    /**
     * 绩效
     */

    public static final String PERF = "PERFORMANCE";
    /**
     * 建议
     */

    public static final String ADVISE = "ADVISE";
    /**
     * 企业考勤
     */

    public static final String CHECKIN = "CHECKIN";
    /**
     * 通知
     */

    public static final String INFORM = "INFORM";
    /**
     * 考试
     */

    public static final String EXAM = "EXAM";
    /**
     * 共享
     */

    public static final String SHARE = "SHARE";
    /**
     * 任务
     */

    public static final String TASK = "TASK";
    /**
     * 知识管理
     */

    public static final String KNOW = "KNOWLEDGE";
}
