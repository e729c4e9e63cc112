/*
 * Holds one-byte instruction codes for the client–server protocol, plus a few shared string and
 * int settings, all as constants grouped by feature: file transfer, chat, workflow, video, events,
 * news, sharing, voting, contacts and groups, and login. Nothing here runs; other code reads these
 * values. Each is a static final primitive or String literal, so javac copies its value into every
 * class that uses it, and those classes must be recompiled after a value changes. Many feature
 * groups reuse the same byte, so a byte on its own does not tell which of these names it stands
 * for.
 */
package cn.velnonia.data.trans;

/**
 * Has no instance state or methods; it only carries constants and nested constant holders, and it
 * keeps the implicit public constructor.
 */
public class CmdConst {

    /***	transfer control instructions		***/
    public static final byte CMD_SYS_FOREGROUND  	= 0x47;/* 请求变为前台进程  */
    public static final byte CMD_SYS_ONLINE   		= 0x46;/* 离线用户上线  */
    /**
     * Java's byte is signed, so any code above 0x7F needs the cast: (byte) 0x81 is 129 - 256 =
     * -127. Comparing it with the int 0x81 is false unless the byte is widened with & 0xFF first.
     */
    public static final byte CMD_SYS_RECOM          = (byte) 0x81;/// 最近联系人推荐
    /**
     * 0x9d is also the value of CMD_SYS_ADD_WORKFLOW_INFO, CMD_SYS_VIDEO_CONF_QRY_PERSON and
     * CMD_SYS_ADD_PERF. Two of these cannot be case labels in one switch, because duplicate labels
     * do not compile.
     */
    public static final byte CMD_SYS_RECOM_FD       = (byte) 0x9d;/// 好友推荐
    public static final byte CMD_SYS_KEEP_LIVE		= 0x5a;/* 保活程序  */
    /**
     * 0xa2 is shared with CMD_SYS_ADD_WORKFLOW_PERSON and CMD_SYS_CHECKIN.
     */
    public static final byte CMD_SYS_TUCE           = (byte)0xa2;// 标签

    public static final byte CMD_TRANS_STREAM_DOWN  = 0x48;//下载请求
    public static final byte CMD_TRANS_BEGIN_DOWN   = 0x44;/* 开始下载请求  */
    /**
     * In the transfer codes, each failure reply is the request code plus one: 0x44/0x45,
     * 0x04/0x05, 0x50/0x51, 0x10/0x11, 0x0C/0x0D and 0x4C/0x4D.
     */
    public static final byte CMD_TRANS_BEGIN_DOWN_FAIL	= 0x45;/* 开始下载失败  */

    public static final byte CMD_TRANS_BEGIN_UPLOAD	= 0x04;// 向Transfer请求开始上传
    public static final byte CMD_TRANS_BEGIN_UPLOAD_FAIL = 0x05;// 上传失败

    /**
     * 0x50 sits in a different range from the other download codes at 0x44 to 0x48.
     */
    public static final byte CMD_TRANS_REQ_DOWN = 0x50;  /* 客户端请求上传（下载请求响应）		*/
    public static final byte CMD_TRANS_REQ_DOWN_FAIL = 0x51;  /* 抱歉，请求的资源暂不能下载*/

    public static final byte CMD_TRANS_REQ_UPLOAD = 0x10;  /* 客户端请求上传（上传请求)				*/
    public static final byte CMD_TRANS_REQ_UPLOAD_FAIL = 0x11;  /* 抱歉，资源已存在，不能上传	*/

    public static final byte CMD_TRANS_END_UPLOAD	= 0x0C;/* 客户端结束一次上传  */
    public static final byte CMD_TRANS_END_UPLOAD_FAIL = 0x0D;/* 客户端结束一次上传失败  */

    public static final byte CMD_TRANS_STREAM_UPLOAD = 0x08;  /* 上传数据流 */

    /**
     * 0x4C equals CMD_SIGNIN's 0x4c, since hex digit case does not matter, and 0x4D equals
     * CMD_SIGNIN_QRY.
     */
    public static final byte CMD_TRANS_END_DOWN	= 0x4C;/* 客户端结束一次下载  */
    public static final byte CMD_TRANS_END_DOWN_FAIL = 0x4D;/* 客户端结束一次下载失败  */

    public static final byte CMD_LBS_LOC_CHK        = 0x7d;       /// 位置信息处理检查

    /**
     * The sign-in codes 0x4b, 0x4c and 0x4d overlap the download-end pair above.
     */
    public static final byte CMD_SIGNIN             = 0x4c;
    public static final byte CMD_SIGNIN_REQ         = 0x4b;
    public static final byte CMD_SIGNIN_QRY         = 0x4d;



    //-------------------- 业务的指令定义 ---------------------------
    public static final byte CMD_BUSI_TEXT          = 0x64;  /* 文字消息  */
    /**
     * Text-session codes run in order from 0x64 to 0x68. Picture and SMS fall outside that run, at
     * 0x6e and 0x69.
     */
    public static final byte CMD_BUSI_TEXT_READ     = 0x65;
    public static final byte CMD_BUSI_TEXT_QRY_SESSION= 0x66;  /* 查询会话  */
    public static final byte CMD_BUSI_TEXT_DEL_SESSION= 0x67;

    public static final byte CMD_BUSI_TEXT_QRY_SESSION_MESSAGES = 0x68;
    public static final byte CMD_BUSI_PIC			  = 0x6e;/* 图片消息（预览图及缩略图）	*/
    public static final byte CMD_BUSI_SMS			  = 0x69;// 短信

    public static final byte CMD_BUSI_FILE_PRE		  = 0x78;/* 文件消息（上传之前）  */
    /**
     * The cast makes 0x82 the byte value -126 (130 - 256).
     */
    public static final byte CMD_BUSI_FILE_TRANS	  = (byte)0x82;/* 文件消息(上传通知里面包含了一下都是怎样的一个过程)  */

    /**
     * 0x6a is also CMD_SYS_DEAL, written there as 0X6A.
     */
    public static final byte CMD_BUSI_SYS_SYNC  	  = 0x6a;/* 系统改变 */
    public static final byte CMD_BUSI_TEXT_SESSION_OPT= 0x6b;/* 会话状态变化 */

    public static final byte CMD_SYS_SERV			  = 0x6d;/* 服务通知  */

    //-------------------- 工作流 ---------------------------
    public static final byte CMD_SYS_ADD_WORKFLOW_INFO		 = (byte)0x9d;/* 新建流程  */
    /**
     * The workflow codes span 0x9a to 0xa5, the same range the video, news, log, check-in, exam,
     * knowledge, performance and permission groups draw from.
     */
    public static final byte CMD_SYS_ADD_WORKFLOW_LIKE		 = (byte)0x9e;/* 重要标注 */
    public static final byte CMD_SYS_ADD_WORKFLOW_COMMENT	 = (byte)0x9f;

    public static final byte CMD_SYS_QRY_WORKFLOW_SID 		 = (byte)0x9c;/* 查询工作流。根据流程ID  */
    public static final byte CMD_SYS_QRY_WORKFLOW_ID 		 = (byte)0x9b;/* 查询工作流ID */
    /**
     * 0xa1 is shared with CMD_SYS_QRY_TASK_LIST and CMD_SYS_VIDEO_CALL.
     */
    public static final byte CMD_SYS_QRY_WORKFLOW_KEY		 = (byte)0xa1;/* 查询工作流。关键字查找 */

    public static final byte CMD_SYS_QRY_TASK_LIST			 = (byte)0xa1;/* 待办-查询任务ID列表 */
    public static final byte CMD_SYS_ADD_TASK				 = (byte)0xa0;/* 待办-新增任务 */
    /**
     * 0xa5 is also CMD_SYS_QRY_LOG_LIST.
     */
    public static final byte CMD_SYS_QRY_WORKFLOW_UNC_ID     = (byte)0xa5;/// 流程公共数据手动拉取
    public static final byte CMD_SYS_ADD_WORKFLOW_PERSON	 = (byte)0xa2;// 添加流程审核人
    /**
     * 0xa4 is also CMD_SYS_ADD_LOG.
     */
    public static final byte CMD_SYS_ADD_WORKFLOW_DEL_PERSON = (byte)0xa4;// 撤回流程 或 禁止审批人
    /**
     * 0xa3 is also CMD_SYS_QRY_CHECKIN.
     */
    public static final byte CMD_SYS_ADD_WORKFLOW_DELAY		 = (byte)0xa3;//申请延期

    public static final byte CMD_SYS_QRY_WORKFLOW			 = (byte)0x9a;/* 查询在办/结束列表 */


    //-------------------- 视频 ---------------------------
    public static final byte CMD_SYS_VIDEO_CONF_CREATE       = (byte)0x9b;/* 视频会议-创建  */
    /**
     * The video conference codes reuse 0x9b to 0x9f from the workflow group, and single video
     * reuses 0xa1.
     */
    public static final byte CMD_SYS_VIDEO_CONF_QRY_PERSON   = (byte)0x9d;/* 视频会议-查询人员表  */
    public static final byte CMD_SYS_VIDEO_CONF_OPT	         = (byte)0x9e;/* 视频会议-主度操作  */
    public static final byte CMD_SYS_VIDEO_INVITEDLIST_QRY   = (byte)0x9f;/* 视频会议-查询我的邀请记录  */
    public static final byte CMD_SYS_VIDEO_CONF_OPT_PERSON   = (byte)0x9c;/* 视频会议-人员操作  */

    public static final byte CMD_SYS_VIDEO_CALL              = (byte)0xa1;/* 单人视频  */
    /**
     * 0x9a also names CMD_SYS_QRY_WORKFLOW, CMD_SYS_ADD_NEWS and CMD_SYS_ADD_ARTICLE.
     */
    public static final byte CMD_SYS_VIDEO_LIVE              = (byte)0x9a;

    //-------------------- 新加的指令 ---------------------------
    public static final byte CMD_SYS_UPD_LOC                 = (byte)0x8b;/// 用户位置更新
    //-------------------- 事件 ---------------------------
    public static final byte CMD_SYS_QRY_EVENT_INFO_TYPE	 = (byte)0xc0;/* 查询某种事件开办的状况  */
    /**
     * 0xbA is 0xba, because hex digit case does not matter. The event codes fill 0xaa to 0xba and
     * also use 0xc0, all cast to negative bytes.
     */
    public static final byte CMD_SYS_QRY_EVENT_INFO_JOIN		 = (byte)0xbA;/* 查询事件详情相关人（报名人，成员）  */
    public static final byte CMD_SYS_QRY_EVENT_OPENING_ID	 = (byte)0xb7;/* 查询有效开办事件id  */
    public static final byte CMD_SYS_QRY_EVENT_ID			 = (byte)0xb6;/* 查询事件记录  */
    public static final byte CMD_SYS_QRY_EVENT_CHECKIN		 = (byte)0xb5;/* 查询事件签到记录  */
    public static final byte CMD_SYS_QRY_EVENT_COMMENT	     = (byte)0xb4;/* 查询事件评论  */
    public static final byte CMD_SYS_QRY_EVENT_JOIN			 = (byte)0xb3;/* 查询事件报名记录  */
    public static final byte CMD_SYS_QRY_EVENT_CONTENT		 = (byte)0xb2;/* 查询事件详情  */
    public static final byte CMD_SYS_QRY_EVENT_UPDATE		 = (byte)0xb1;/* 查询事件更新  */
    public static final byte CMD_SYS_QRY_EVENT_LUPDATE		 = (byte)0xb0;/* 最近有更新的事件列表  */
    /**
     * 0xaf becomes the byte -81.
     */
    public static final byte CMD_SYS_QRY_EVENT_INFO			 = (byte)0xaf;/* 查询事件信息  */

    public static final byte CMD_SYS_ADD_EVENT_CHECKIN		 = (byte)0xae;/* 签到，签退  */
    public static final byte CMD_SYS_ADD_EVENT_COMMENT		 = (byte)0xad;/* 事件评论  */
    /**
     * Unlike its neighbours, 0x70 is at most 0x7F and fits a signed byte, so it needs no cast.
     */
    public static final byte CMD_SYS_ADD_EVENT_COMM_LIKE	 = 0x70;/* 事件评论点赞  */
    public static final byte CMD_SYS_ADD_EVENT_JOIN			 = (byte)0xac;/* 事件报名  */
    public static final byte CMD_SYS_ADD_EVENT_CONTENT		 = (byte)0xab;/* 开启事件  */
    public static final byte CMD_SYS_ADD_EVENT_INFO			 = (byte)0xaa;/* 开始事件  */
    public static final byte CMD_SYS_DEL_EVENT_JOIN			 = (byte)0xb9;/* 取消报名  */
    public static final byte CMD_SYS_UPD_EVENT_INFO			 = (byte)0xb8;/* 下架某个事件  */
    //-------------------- 新闻 ---------------------------
    public static final byte CMD_SYS_QRY_ARTICLE_LIST 		 = (byte)0x9b;	/* 咨询列表查询 */
    public static final byte CMD_SYS_QRY_COMMENT			 = (byte)0x9c;	/* 评论列表查询 */
    /**
     * ADD_NEWS and ADD_ARTICLE share 0x9a, so code comparing against either constant matches the
     * same byte.
     */
    public static final byte CMD_SYS_ADD_NEWS				 = (byte)0x9a;	/* 添加资讯 */
    public static final byte CMD_SYS_ADD_ARTICLE			 = (byte)0x9a;	/* 添加文章 */
    /**
     * 0x9b is the same byte as CMD_SYS_QRY_ARTICLE_LIST two lines above.
     */
    public static final byte CMD_SYS_ADD_COMMENT			 = (byte)0x9b;	/* 添加评论 */
    //-------------------- 日志 ---------------------------
    public static final byte CMD_SYS_ADD_LOG 		         = (byte)0xa4;	/* 添加日志 */
    /**
     * 0xa5 also names CMD_SYS_QRY_WORKFLOW_UNC_ID.
     */
    public static final byte CMD_SYS_QRY_LOG_LIST 	         = (byte)0xa5;	/* 查询日志 */
    //-------------------- 签到 ---------------------------
    public static final byte CMD_SYS_GROUP_SEND		         = (byte)0xa0;
    /**
     * 0xa0 also names CMD_SYS_ADD_TASK and CMD_SYS_NEW_GP_FACE, and 0x9e names several workflow,
     * video and knowledge codes.
     */
    public static final byte CMD_SYS_NOTICE_MSG		         = (byte)0x9e;
    public static final byte CMD_SYS_CHECKIN		         = (byte)0xa2;///签到

    public static final byte CMD_SYS_QRY_CHECKIN 	         = (byte)0xa3;
    //-------------------- 考试 ---------------------------
    public static final byte CMD_SYS_ADD_EXAM		         = (byte)0x9f;/* 添加考试 */
    //-------------------- 知识 ---------------------------
    public static final byte CMD_SYS_ADD_KNOW			     = (byte)0x9e;/* 添加知识*/
    //-------------------- 绩效 ---------------------------
    public static final byte CMD_SYS_ADD_PERF			     = (byte)0x9d;/* 添加绩效 */
    //-------------------- 咨询建议 ---------------------------
    public static final byte CMD_SYS_ADD_ADVISE			     = (byte)0x87;/* 添加咨询 */
    //-------------------- 权限管理 ---------------------------
    public static final byte CMD_SYS_MOD_AUTH			     = (byte)0x9c;/* 更新权限申请 */
    /**
     * 0x9f is shared with CMD_SYS_ADD_EXAM, CMD_SYS_ADD_WORKFLOW_COMMENT and
     * CMD_SYS_VIDEO_INVITEDLIST_QRY.
     */
    public static final byte CMD_SYS_USER_EXP			     = (byte)0x9f;/* 用户经验值*/
    //-------------------- 通知公告 ---------------------------
    public static final byte CMD_SYS_QRY_NOTICE			     = (byte)0xca;/* 查询公共通知 */
    // 公告信息绑定 ---------------------------
    public static final byte CMD_SYS_ADD_GP_NOTICE			 = (byte)0xbf;/* 新建群公告 */
    /**
     * Group notice codes run from 0xbd to 0xc3 and are cast like the event codes.
     */
    public static final byte CMD_SYS_QRY_GP_NOTICE_ID		 = (byte)0xbe;/* 查询群公告 */
    public static final byte CMD_SYS_QRY_GP_NOTICE			 = (byte)0xbd;/* 查询群公告详情列表*/
    public static final byte CMD_SYS_QRY_GP_NOTICE_UNREAD	 = (byte)0xc3;/* 查询群公告未读  */
    public static final byte CMD_SYS_QRY_GP_NOTICE_PERSON	 = (byte)0xc2;/* 查询群公告详情列表*/
    public static final byte CMD_SYS_ADD_GP_NOTICE_READ		 = (byte)0xc1;/* 公告读取*/
    // 分享信息 ---------------------------
    public static final byte CMD_SYS_ADD_SHARE_INFO		 	 = (byte)0x8f;/* 新建分享 */
    /**
     * Share codes 0x89 to 0x92 and 0x97 to 0x99 stay clear of the other groups' values.
     */
    public static final byte CMD_SYS_ADD_SHARE_COMMENT	 	 = (byte)0x91;/* 加入评论 */
    public static final byte CMD_SYS_ADD_SHARE_LIKE		 	 = (byte)0x90;/* 加入点赞 */

    public static final byte CMD_SYS_DEL_SHARE_INFO		 	 = (byte)0x97;/* 删除分享信息或者是预览 */
    public static final byte CMD_SYS_DEL_SHARE_LIKE		     = (byte)0x98;/* 删除点赞 */
    public static final byte CMD_SYS_DEL_SHARE_COMMENT 	     = (byte)0x92;/* 删除评论 */

    public static final byte CMD_SYS_QRY_SHARE			 = (byte)0x8c;/* 查询个人的分享信息，用于其他通知数量显示的刷新 ，返回指定页的（instruct_id,seq_id,share_id,share_type） */
    public static final byte CMD_SYS_QRY_SHARESID			 = (byte)0x8d;/* 某好友查询非私密分享信息。如果是自己表示查询全部 */
    public static final byte CMD_SYS_QRY_SHARE_PERSON_LIST_ID= (byte)0x8a;/* 查询有更新的个人分享列表id */
    public static final byte CMD_SYS_QRY_SHARE_PERSON		 = (byte)0x8e;/* 查询个人分享列表 */
    public static final byte CMD_SYS_QRY_SHARE_LIST_ID		 = (byte)0x89;/* 查询其他。包含用我点赞，评论，分享，被转载的 */
    public static final byte CMD_SYS_QRY_SHARE_ID			 = (byte)0x99;/* 根据分享ID查询分享信息 */


    // 投票 ---------------------------
    public static final byte CMD_SYS_QRY_VOTE 				 = (byte)0x88;/* 查询投票 */
    /**
     * Vote codes use 0x83 to 0x88 here and 0xc4 to 0xc8 below. Neither range repeats a value from
     * another group.
     */
    public static final byte CMD_SYS_QRY_VOTE_COMMENT_LIST	 = (byte)0x84;/* 查询投票评论列表 */
    public static final byte CMD_SYS_QRY_VOTE_COMMENT_INFO	 = (byte)0x86;/* 查询投票评论详情*/
    public static final byte CMD_SYS_ADD_VOTE_OPTION		 = (byte)0x83;/* 新增投票（投票主题、可选项等）*/
    public static final byte CMD_SYS_ADD_VOTE_COMMENT		 = (byte)0x85;/* 发表评论 */

    /**
     * 0xc8 becomes the byte -56 (200 - 256).
     */
    public static final byte CMD_SYS_ADD_VOTE				 = (byte)0xc8;/* 新增投票 */
    public static final byte CMD_SYS_QRY_VOTE_ID			 = (byte)0xc4;/* 查询有更新的投票*/
    public static final byte CMD_SYS_QRY_VOTE_OPTION		 = (byte)0xc5;/* 查询有更新的投票选项*/
    public static final byte CMD_SYS_ADD_VOTE_MY			 = (byte)0xc7;/* 添加我的投票记录*/
    public static final byte CMD_SYS_QRY_VOTE_RESULT		 = (byte)0xc6;/* 查询结果*/

    //--------------------工作日志---------------
    public static final byte CMD_SYS_ADD_WORKLOG 		     = (byte)0x94;	/* 添加工作日志 */
    public static final byte CMD_SYS_QRY_WORKLOG 	         = (byte)0x93;	/* 查询工作日志 */
    public static final byte CMD_SYS_ADD_WORKLOG_REPLY 		 = (byte)0x95;	/* 添加工作日志回复 */
    public static final byte CMD_SYS_QRY_WORKLOG_REPLY 	     = (byte)0x96;	/* 查询工作日志回复 */

    //-=----------------- 历史访问权限数据更新 ---------
    public static final byte CMD_SYS_INIT_UPDATE	 		 = (byte)0x75;/* 更新 */

    //-----------------权限申请----------------
    public static final byte CMD_SYS_ADD_REQ	 		     = (byte)0x74;/* 权限申请 */
    /**
     * Request codes 0x71 and 0x72 are unique, but CMD_SYS_ADD_REQ's 0x74 is shared with
     * CMD_SYS_QRY_KNOW_TYPE.
     */
    public static final byte CMD_SYS_QRY_REQ_ID	 		     = (byte)0x71;/* 查询id */
    public static final byte CMD_SYS_QRY_REQ_LIST	 		 = (byte)0x72;/* 查询列表 */


    /**
     * 0x75 is also CMD_SYS_INIT_UPDATE and CMD_SYS_ADD_INFORM_APPLY.
     */
    public static final byte CMD_SYS_QRY_CONV_TELE       = 0x75;   // 查询固话与手机号的对应关系

    /**
     * 0x76 is also CMD_SYS_SEARCH.
     */
    public static final byte CMD_SYS_QRY_WF_USER_STAT = 0x76;		/* 查询用户工作流任务状态 */

    public static final byte CMD_SYS_QRY_KNOW_TYPE = 0x74;		/* 查询知识库类别 */
    //--------------------咨询 ---------------
    public static final byte CMD_SYS_QRY_PUB_ALST    		= 0x77;/* 己有类别查询 */


    // 系统指令 ---------------------------
    public static final byte CMD_SYS_NEW_PUBM  	 	 = 0x79; /* 新建全局公共号 */
    /**
     * 0x79 and 0x7a are both at most 0x7F, so they need no cast.
     */
    public static final byte CMD_SYS_DEL_PUBM  	 	 = 0x7a; /* 删除全局公共号 */
    // 群部门指令 ---------------------------
    public static final byte CMD_SYS_SEARCH			 	 = 0x76;/* 搜索 */
    public static final byte CMD_SYS_NEAR_PERSON	 	 = 0x6c;/* 找同事 */
    /**
     * The group and department query codes sit in 0x20 to 0x2f, below every other group.
     */
    public static final byte CMD_SYS_GP_QRY_ALST	 	 = 0x29;/* 查询群成员 */
    public static final byte CMD_SYS_MOD_GP			 	 = 0x32;/* 修改群信息 */
    public static final byte CMD_SYS_MOD_GPM		 	 = 0x33;/* 修改群成员权限 */

    public static final byte CMD_SYS_QRY_LST_DEPT 	 	 = 0x22;/* 查询自己的部门树 */
    public static final byte CMD_SYS_QRY_LST_BY_DEPT 	 = 0x23;/* 根据部门id与号码，查询部门下的自己用户 */
    public static final byte CMD_SYS_QRY_ROOTLST 	 	 = 0x24;/* 查询公司树及上级部门树 */
    public static final byte CMD_SYS_QRY_SUBLST_BY_DEPT	 = 0x25;/* 查询部门下的下级部门 */
    public static final byte CMD_SYS_QRY_PERSON 	 	 = 0x21;/* 查询人员信息 */
    public static final byte CMD_SYS_QRY_GPLST 	 	 	 = 0x20;/* 查询群 */
    public static final byte CMD_SYS_QRY_STAT		 	 = 0x27;/* 查询账户统计信息 */
    public static final byte CMD_SYS_MOD_PERSON 	 	 = 0x28;/* 修改人员信息 */

    public static final byte CMD_SYS_QRY_GP_MP          = 0x2a;    /// 根据名单，查询出群成员列表
    /**
     * 0x2b fills the gap between 0x2a and CMD_SYS_QRY_VE_CODE's 0x2d.
     */
    public static final byte CMD_SYS_QRY_SUBLIST_BY_DEPT_TIME= 0x2b;    /// 根据修改时间查询部门员工下级列表（登录）


    public static final byte CMD_SYS_QRY_CONTACT 	 	 = 0x2e;/* 查询通讯录历史信息 */

    public static final byte CMD_SYS_QRY_VE_CODE 	 	 = 0x2d;/* 查询验证码 */

    public static final byte CMD_SYS_QRY_GP 	 	 	 = 0x2f;/* 根据群ID查询群信息 */

    /**
     * Discussion group codes run in order from 0x3c to 0x40.
     */
    public static final byte CMD_SYS_DGP_QRY_MLST		 = 0x3c;/* 查询讨论组群成员 */
    public static final byte CMD_SYS_DGP_NEW             = 0x3d;/* 创建讨论组及登录后自主建群 */
    public static final byte CMD_SYS_DGP_MOD             = 0x3e;/* 修改讨论组名称 */
    public static final byte CMD_SYS_DGPM_NEW    	 	 = 0x3f;/* 讨论组加人 */
    public static final byte CMD_SYS_DGPM_DEL    	 	 = 0x40;/* 讨论组删人 */

    /* 下面的好友 或 群组 操作，App及Server都会保持同步 用于保持群同步用		*/
    public static final byte CMD_SYS_NEW_GP_FACE	 	 = (byte)0xa0;/* 修改头像	*/
    /**
     * 0xbc and 0xbb sit just above the event codes, which end at 0xba.
     */
    public static final byte CMD_SYS_REGISTER			 = (byte)0xbc;/* 新增注册用户*/
    public static final byte CMD_SYS_VERIFY_ACC			 = (byte)0xbb;/* 校验用户账号*/
    public static final byte CMD_SYS_QF_NOTICE			 = (byte)0x6f;/* 过滤手机号码，用于验证给发送方提示*/


    /**
     * Friend codes 0x19 to 0x1b follow the login codes, 0x15 to 0x18.
     */
    public static final byte CMD_SYS_NEW_FD_REQ 	 	 = 0x19;/* 新建好友请求 */
    public static final byte CMD_SYS_NEW_FD_ANS 	 	 = 0x1a;/* 新建好友请求应答 */
    public static final byte CMD_SYS_DEL_FD 	 	 	 = 0x1b;/* 删除好友 */

    /**
     * Group create and delete codes continue the run from 0x1c to 0x1f.
     */
    public static final byte CMD_SYS_NEW_GP 	 	 	 = 0x1c;/* 新建群 */
    public static final byte CMD_SYS_DEL_GP		 	 	 = 0x1d;/* 删除群 */
    public static final byte CMD_SYS_NEW_GPM	 	 	 = 0x1e;/* 群成员添加 */
    public static final byte CMD_SYS_DEL_GPM 	 	 	 = 0x1f;/* 群成员删除 */

    public static final byte CMD_SYS_JOIN_GP 	 	 	 = 0x37;/* 申请加入群 */
    public static final byte CMD_SYS_ADD_INFORM  	 	 = 0x34;/* 添加消息提醒 */
    /**
     * 0x34 is the same as CMD_SYS_ADD_INFORM on the line above.
     */
    public static final byte CMD_SYS_NEW_TG_REQ  	 	 = 0x34;/* 新建标签请求 */
    public static final byte CMD_SYS_NEW_TG_ANS  	 	 = 0x35;/* 新建标签应答 */
    public static final byte CMD_SYS_DEL_TG		 	 	 = 0x36;/* 删除标签 */

    /**
     * 0x35 equals CMD_SYS_NEW_TG_ANS.
     */
    public static final byte CMD_SYS_QRY_LIST 	 	 	 = 0x35;/* 查询用户联系人列表 */

    public static final byte CMD_SYS_ADD_INFORM_APPLY	 = 0x75;/* 信息查询 */

    /**
     * 0x36 equals CMD_SYS_DEL_TG.
     */
    public static final byte CMD_SYS_READ 	 	 	 = 0x36;/* 状态同步 */


    /* 指令返回特色返回码  */
    public static final byte CMD_SYS_DEAL				= 0X6A;// 后台应答可能会有的特色，后台在处理完某些事项时，在通知其它用户时，后台将发送此事件到对应的用户，APP根据其子类别进行相应的处理。

    /**
     * The session lifecycle codes are consecutive, 0x15 to 0x18, from login to logout.
     */
    public static final byte CMD_SYS_LOGIN 	 	 	 = 0x15;/* 登录 */
    public static final byte CMD_SYS_INIT 	 	 	 = 0x16;/* 初始化 */
    public static final byte CMD_SYS_GET_OFFLMSG 	 = 0x17;/* 离线消息获取 */
    public static final byte CMD_SYS_LOGOUT 	 	 = 0x18;/* 登出 */


    /**
     * IDs are five-character strings compared as text, so "1" does not equal "00001" under equals.
     * Leading zeros must be kept.
     */
    public final static String GUEST_ID      = "00000";   /// 临时用户ID
    public final static String SERVER_ID     = "00001";   /// 服务器ID


    //--------------------------------------------------------------------------------
    // 用户对应状态指令定义
    //-------------------------------------------------------------------------------
    public class MyStatus {
        /**
         * MyStatus is a non-static inner class, but its members are compile-time constants, so
         * CmdConst.MyStatus.MYSTATUS_PHONE_ONLINE can be read without any instance.
         */
        public final static String MYSTATUS_PHONE_ONLINE  = "B";     /// 我的设备状态： 在线 手机端
        public final static String MYSTATUS_INVISIBLE     = "Y";     /// 我的设备状态： 隐身
    }

    /**
     * A fixed session string in four colon-separated parts. As a literal constant, it is inlined
     * wherever it is used.
     */
    public final static String DEFAULT_SESSION = "0.0.0.0:0000:0:00000000001";


    /**
     * An int flag pair, 1 for on and 0 for off. Other ints have no name here.
     */
    public  class LmtPerSms{
        public static final int ON = 1;      // 开启
        public static final int OFF = 0;     // 关闭
    }


    /**
     * The same 1 and 0 encoding as LmtPerSms, kept in a separate holder.
     */
    public  class LmtPerNumGp {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    /**
     *    用于GroupMember 角色
     */
    public class GroupRole{
        /**
         * Roles are strings, not ints, so compare them with equals. Because each is one digit,
         * compareTo orders them member "0" < admin "1" < owner "2".
         */
        public static final String GROUP_MEMBER = "0";//群成员
        public static final String GROUP_ADMIN 	=	 "1";// 普通管理员
        public static final String GROUP_OWNER  =	 "2";// // 群主
    }

    /**
     *     附件大小限制
     */
    public class LmtPerSzTransfile {
        /**
         * The default of 20 lies below the upper bound of 1024. Units are not stated here.
         */
        public static final int DEFAULT = 20;        /// 没有赋值时，大小为20
        public static final int LIMIT_UPPER = 1024;  // 上限
    }

    /**
     * Three named codes, 0, 1 and 2. In binary, 1 sets only bit 0 and 2 sets only bit 1, and the
     * value 3 has no name.
     */
    public class LmtPerLbs {
        public static final int ON_REPORT_OFF_VIEW = 0;     /// Bit0：开启状态。开位置上报，不允许查看位置。
        public static final int ON_REPORT_ON_VIEW = 1;      /// Bit0：开启状态。开位置上报，允许查看位置。
        public static final int OFF_REPORT_ON_VIEW = 2;     /// Bit0：开启状态。关闭位置上报，允许查看位置。
    }


}
