/*
 * Carries one transport message: a command code, a type flag derived from it, and either a text
 * field or a raw file payload. The cmdCode constructors call initFlag(), which gives MSG_FILE and
 * BIT_D packets type FILE and all others SYS. countMsgLen() then measures whichever part that type
 * uses.
 */
package cn.velnonia.data.trans;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class FilePacket implements Serializable {

	private static final long serialVersionUID = 8614410787653917846L;

	private byte type;// 文件标记

	private byte cmdCode = 0;// 命令号

	/**
	 * Always stored with a trailing tab, so passing getSubField() back in adds a second tab, and a
	 * null argument becomes the text null plus a tab.
	 */
	private String subField;// 非文件部分

	private int length;

	private byte[] subFile;// 文件部分

	public FilePacket() {
	}

	public FilePacket(byte cmdCode) {
		this.cmdCode = cmdCode;
		initFlag();
	}

	public FilePacket(byte cmdCode, String subField) {
		this.cmdCode = cmdCode;
		initFlag();
		this.subField = subField + '\t';// 分隔符
	}

	public FilePacket(byte cmdCode, byte[] subFile) {
		this.cmdCode = cmdCode;
		initFlag();
		this.subFile = subFile;
	}

	/**
	 * 计算数据包字节长度 type + pk均为1个字节
	 */
	public int countMsgLen() {
		if (this.getType() == F.FILE) {
			// 直接文件上传 没有subField
			return 1 + countBytes(subFile);
		} else {
			// The trailing tab is counted: "ab" is stored as "ab\t", which is 3 GBK bytes, so the
			// result is 4.
			return 1 + countBytes(subField);
		}
	}

	public static int countBytes(String msg) {
		if (null == msg || "".equals(msg)) {
			return 0;
		}
		try {
			return msg.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int countBytes(byte[] buf) {
		if (null == buf || buf.length <= 0) {
			return 0;
		}
		return buf.length;
	}

	public void initFlag() {
		if (this.cmdCode == F.MSG_FILE || this.cmdCode == F.BIT_D) {
			this.type = F.FILE;
		} else {
			this.type = F.SYS;
		}
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getCmdCode() {
		return cmdCode;
	}

	/**
	 * Does not recompute type; call initFlag() after changing the code.
	 */
	public void setCmdCode(byte cmdCode) {
		this.cmdCode = cmdCode;
	}

	public String getSubField() {
		return subField;
	}

	public void setSubField(String subField) {
		this.subField = subField + '\t';
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getSubFile() {
		return subFile;
	}

	public void setSubFile(byte[] subFile) {
		this.subFile = subFile;
	}

	@Override
	public String toString() {
		return "cmdCode = " + this.cmdCode + ", subField = " + this.subField + "----<>----" + "subFile = "
				+ (this.subFile == null ? "null" : this.subFile.length);
	}

}
