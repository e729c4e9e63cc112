/*
 * Names the integer codes for message categories, such as one-to-one chat, group, system,
 * friend-request and notice messages. The values are all distinct, and no constant uses 4, 12 or
 * 29.
 */
package cn.velnonia.data.trans;

public interface MessageType {
    public static final int TYPE_VIDEO_MEETING = 30;
    //汇报
    public static final int REPORT_SYS = 31;
    public static final int TYPE_DISCUSSION = 14;
    public static final int TYPE_FANS = 7;
    public static final int TYPE_SHARE = 13;
    public static final int TYPE_GROUP = 10;
    //群成员变更
    public static final int TYPE_GAVELOK = 5;
    //群成员变更
    public static final int TYPE_ADD_GAVELOK = 6;

    //NEWSTYPE 1标识单人消息，2标识问答流信息(1,2 消息类)
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_SUPERIOR = 3;
    public static final int TYPE_SYS = 2;

    public static final int TYPE_ADDREQ = 11;//好友审请消息
    /**
     * MessageInfo.msgType starts at this value, so a message whose type is never set reads as
     * TYPE_USER.
     */
    public static final int TYPE_USER = 9;//单聊

    public static final int TYPE_RECOMMEND = 27;//通讯录推荐
    public static final int TYPE_OTHERS = 8;
    public static final int TYPE_PUBLICACCNUM = 15;//公共号
    public static final int TYPE_DEPT = 16;


    public static final int TYPE_WORKFORM = 17;//工作状态
    public static final int TYPE_EVENT = 18;//事件
    public static final int TYPE_GROUPNOTICE = 19;//群待办通知
    public static final int TYPE_VOTE = 20;//投票
    public static final int TYPE_NOTICE = 21;//推送通知
    public static final int TYPE_WORK = 22;//工作提示
    public static final int TYPE_NEW = 23;//知识管理
    public static final int TYPE_Should_Be_Aware_Of = 24;//应知应会
    public static final int TYPE_SHARES = 25;//分享记录
    public static final int TYPE_EXAMINATION=26;//考试

    public static final int TYPE_COMPANYNOTICE=28;//公司公告
}
