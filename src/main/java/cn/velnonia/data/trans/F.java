/*
 * Holds byte codes for handshake replies, packet types, message types, message ids and sync
 * notices, plus a payload size limit for the transport classes. Several codes share a value across
 * groups: MSG_MUST and SMS are both -0x80, and NOTICE, BIT_U and MSG_FILE are all 0x08, so a byte
 * means whatever the field it was read from means. The limit works out to 1019 and is the chunk
 * size used by FileTransportWorker.splitData.
 */
package cn.velnonia.data.trans;

public class F {

	/**
	 * 握手协议
	 */
	public static final byte REQ = 0x00;// 请求
	public static final byte ACK = 0x04;// 应答

	/**
	 * 包类型标识
	 */
	public static final byte PACK_N = 0x00;// 空包
	public static final byte PACK_H = 0x01;// 握手包
	public static final byte PACK_M = 0x02;// 消息包
	public static final byte PACK_T = 0x03;// 超时包

	/**
	 * 消息类型标记
	 */
	public static final byte SYS = 0x00;// 系统消息
	/**
	 * PIC and VOICE here, and SMS and MSG_MUST below, are written negative because Java bytes are
	 * signed; their bit patterns are 0xA0, 0xC0 and 0x80.
	 */
	public static final byte PIC = -0x60;
	public static final byte VOICE = -0x40;
	public static final byte TEXT = 0x20;
	public static final byte LBS = 0x40;// 地图位置标记
	public static final byte SMS = -0x80;
	public static final byte FILE = 0x60;
	public static final byte BIT_U = 0x08;// 文件需要切割
	public static final byte BIT_D = 0x48;// 文件切割下载

	/** 消息ID定义 */

	public static final byte MSG_MUST = -0x80;// 强制消息

	public static final byte MSG_TEXT = 0x00;// 文本消息

	public static final byte MSG_VOICE = 0x01;// 语音消息

	public static final byte MSG_PIC = 0x02;

	public static final byte MSG_VEDIO = 0x03;

	public static final byte MSG_LOCTION = 0x04;

	public static final byte MSG_LINK = 0x05;

	public static final byte MSG_SHOP = 0x06;

	public static final byte MSG_NOTICE = 0x07;

	public static final byte MSG_FILE = 0x08;

	public static final byte MSG_HTTP = 0x09;

	public static final byte MSG_TASK = 0x0A;

	public static final byte MSG_EAA = 0x0B;

	public static final byte MSG_SIGNIN = 0x0C;

	public static final byte MSG_LOG = 0x0D;

	public static final byte MSG_WNOTICE = 0x0E;

	public static final byte MSG_WNEWS = 0x0F;

	public static final byte MSG_GN_BODY = 0x10;

	public static final byte MSG_GN_REPLY = 0x11;

	public static final byte MSG_GN_CARD = 0x12;// 群物证件包

	public static final byte MSG_GN_ACTIVITY = 0x13;// 群活动包

	public static final byte MSG_GN_TASK = 0x15;// 群任务包

	public static final byte MSG_GN_SIGNIN = 0x16;// 群签到包

	public static final byte MSG_GN_NOTICE = 0x17;// 群通告包

	public static final byte MSG_GN_CLASS = 0x18;// 群课程包

	// ->同步处理逻辑
	public static final byte SYNC_BROADCAST = 0x14;// 同步广播

	public static final byte BROADCAST = 0x0C;// 广播

	public static final byte SYNC_NOTICE = 0x10;// 同步通知

	public static final byte NOTICE = 0x08;// 好友状态通知

	/** 其他 */
	public static final int BITSTREAMLIMT = 1024 - 5;

}
