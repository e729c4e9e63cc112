/*
 * Holds a FilePacket and passes it to IOUtil.filePacketToByteBuffer to get a ByteBuffer.
 */
package cn.velnonia.data.trans;

import cn.velnonia.tools.IOUtil;

import java.nio.ByteBuffer;

public class SendFilePacket {

	private FilePacket fp = null;
	
	public SendFilePacket(){
		
	}
	
	public SendFilePacket(FilePacket fp) {
		// The length is set before the packet is stored; the no-argument constructor leaves fp
		// null until setFp.
		fp.setLength( fp.countMsgLen());// 设置包长度
		this.fp = fp;
	}
	
	public ByteBuffer getBufferData() {
		return IOUtil.filePacketToByteBuffer(fp);
	}
	
	public FilePacket getFp() {
		return fp;
	}

	public void setFp(FilePacket fp) {
		this.fp = fp;
	}
}
