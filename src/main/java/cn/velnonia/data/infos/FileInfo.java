/*
 * Tracks a file sent in packets, with its display and local location text, byte totals, packet
 * layout, progress so far and a server-assigned identifier. Every field is a plain serializable
 * property that starts as an empty string or zero, and no method derives one value from another,
 * so whoever fills in the packet counts, sizes and transferred bytes must keep them consistent.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 传输文件的信息
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String name = "";// 文件名称
	
	private String fileSize = "";// 文件大小（带单位），需要显示到聊天列表中
	
	private String fileUri = "";// 本地Uri地址
	
	/**
	 * The total and transferred byte counts are longs, while the per-packet size and the packet
	 * counts are ints.
	 */
	private long size = 0;// 文件大小
	
	private int onePacketBytes = 0;// 每包大小
	
	private long tranSize = 0;// 已经传输的大小
	
	private int allPacketCount = 0;// 总包数
	
	private int lastPacketCount = 0;// 最后一包大小
	
	private long liq = 0;// 服务器生成的唯一标识

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getOnePacketBytes() {
		return onePacketBytes;
	}

	public void setOnePacketBytes(int onePacketBytes) {
		this.onePacketBytes = onePacketBytes;
	}

	public int getAllPacketCount() {
		return allPacketCount;
	}

	public void setAllPacketCount(int allPacketCount) {
		this.allPacketCount = allPacketCount;
	}

	public int getLastPacketCount() {
		return lastPacketCount;
	}

	public void setLastPacketCount(int lastPacketCount) {
		this.lastPacketCount = lastPacketCount;
	}

	public long getLiq() {
		return liq;
	}

	public void setLiq(long liq) {
		this.liq = liq;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public long getTranSize() {
		return tranSize;
	}

	public void setTranSize(long tranSize) {
		this.tranSize = tranSize;
	}


	public String getFileSize() {
		return fileSize;
	}


	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}


	public String getFileUri() {
		return fileUri;
	}


	public void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}
	
	

}
