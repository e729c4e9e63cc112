/*
 * Downloads a head image over a packet protocol. The steps run in a fixed order: request with
 * subField, begin once the reply does not start with "Err", collect stream chunks, then save the
 * image on the end packet. run drives this through a selector loop and dispatches each packet by
 * command code to the deal methods. fileDownSucc acts as a "finished" flag polled by
 * FileDownSaver; it is also set on some failures so the queue can move on.
 */
package cn.velnonia.data.trans;

import android.os.Environment;

import cn.velnonia.data.infos.PublicAccNum;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.workgroup.RtxBaseActivity;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileDownloadSocket extends FileTransportWorker implements Runnable {
	private String subField;
	/**
	 * The list is static, so all instances share it; FileDownSaver starts only one download at a
	 * time.
	 */
	private static List<byte[]> downloadStream;
	private String fileName;
	private volatile boolean fileDownSucc;

	public FileDownloadSocket(UserInfo userInfo, UserInfo friendInfo) {
		fileName = friendInfo.getId();
		fileDownSucc = false;
		// The request holds tab-separated fields: user id, password, friend id and head id as a
		// file name, then two zeros; a friend "f2" with head 3 gives the name "f2_3.jpeg".
		subField = (new StringBuilder(String.valueOf(userInfo.getId()))).append("\t").append(userInfo.getPwd()).append("\t").append(friendInfo.getId()).append("_").append(friendInfo.getHeadID())
				.append(".jpeg").append("\t").append(0).append("\t").append(0).toString();
	}

	public FileDownloadSocket(UserInfo userInfo, PublicAccNum pubInfo) {
		// Public accounts get a "P" prefix in both the saved file name and the requested file
		// name.
		fileName = (new StringBuilder("P")).append(pubInfo.getId()).toString();
		fileDownSucc = false;
		subField = (new StringBuilder(String.valueOf(userInfo.getId()))).append("\t").append(userInfo.getPwd()).append("\t").append("P").append(pubInfo.getId()).append("_").append(pubInfo.getHeadID())
				.append(".jpeg").append("\t").append(0).append("\t").append(0).toString();
	}

	public void run() {
		// A missing or unmounted SD card, a failed connect or an unconnected client marks the
		// download finished without any transfer.
		if (hasSdcard()) {
			try {
				connect();
			} catch (Exception exception) {
				close();
				fileDownSucc = true;
				return;
			}
			if (client.isConnected()) {
				sendTransReqDown();
				try {
					do {
						// The loop ends when select reports no ready keys or throws.
						if (selector.select() <= 0) {
							break;
						}
						Iterator itera = selector.selectedKeys().iterator();
						do {
							if (!itera.hasNext()) {
								break;
							}
							SelectionKey key = (SelectionKey) itera.next();
							try {
								// The key is removed from the selected set by hand, because a
								// selector does not clear it and it would otherwise be handled
								// again.
								selector.selectedKeys().remove(key);
								FilePacket fp = readFilePacket(key);
								if (fp != null) {
									switch (fp.getCmdCode()) {
									case 80: // 'P'
										dealTransReqDown(fp);
										break;

									case 68: // 'D'
										dealTransBeginDown(fp);
										break;

									case 76: // 'L'
										dealTransEndDown();
										break;

									case 72: // 'H'
										dealTransStreamDown(fp);
										break;

									case 77: // 'M'
										// This code discards the buffered chunks before closing.
										downloadStream.clear();
										// 停止下载
										close();
										break;

									case 69: // 'E'
										// 停止下载
										close();
										break;

									case 81: // 'Q'
										// 停止下载
										close();
										break;

									default:
										// 不可识别的错误码，停止下载
										close();
										break;
									}
								}
							} catch (Exception exception1) {
								// Any failure while handling one key marks the download finished,
								// so the saver does not wait on it.
								exception1.printStackTrace();
								selector.selectedKeys().remove(key);
								fileDownSucc = true;
								// 停止下载
								close();
							}
						} while (true);
					} while (true);
				} catch (Exception exception2) {
					fileDownSucc = true;
					exception2.printStackTrace();
				} finally {
					// 关闭sockert
					close();
				}
			} else {
				fileDownSucc = true;
			}
		} else {
			fileDownSucc = true;
		}
	}
	
	/**
	 * 响应服务器应答下载请求
	 */
	public void dealTransReqDown(FilePacket recvPackage) {
		
		// A reply beginning with "Err" ends the transfer; any other reply leads to the begin
		// packet.
		if (recvPackage.getSubField().startsWith("Err")) {
			close();
		} else {
			sendTransBeginDown();
		}
	
	}
	
	public void dealTransBeginDown(FilePacket recvPackage) {
		// Each begin replaces the shared list, dropping chunks from any earlier transfer.
		downloadStream = new ArrayList<byte[]>();
		downloadStream.clear();
	}
	
	public void dealTransStreamDown(FilePacket recvPackage) {
		downloadStream.add(recvPackage.getSubFile());
	}
	
	public void dealTransEndDown() {
		// The end packet saves the chunks only when a begin packet has created the list.
		if (downloadStream != null)
		{
			FileUtils fu;
			if (hasSdcard())
			{
				fu = new FileUtils();
				// Message 899 is posted only when saveImg reports success, but the transfer is
				// marked finished and closed either way.
				if (fu.saveImg(downloadStream, fileName)) {
					//更新本地头像文件成功
					RtxBaseActivity.sendEmptyMessage((short) 899);
				}
			}		
			
			downloadStream.clear();
			fileDownSucc = true;
			close();
		}
	}

	/**
	 * 下载请求
	 */
	private void sendTransReqDown() {
		FilePacket packet = new FilePacket((byte) 80, subField);
		sendDataToServer(new SendFilePacket(packet));
	}
	
	/**
	 * 下载开始
	 */
	private void sendTransBeginDown() {
		FilePacket packet = new FilePacket((byte) 68);
		sendDataToServer(new SendFilePacket(packet));
	}
	
	
	public boolean isFileDownSucc() {
		return fileDownSucc;
	}

	public void setFileDownSucc(boolean fileDownSucc) {
		this.fileDownSucc = fileDownSucc;
	}
    /**
     * 判断是否有内存卡
     */
	public boolean hasSdcard() {
        // Storage counts as present only in the MEDIA_MOUNTED state; read-only and other states
        // fail the check.
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
