/*
 * Uploads a head image over the same packet protocol as downloads. Each reply drives the next
 * step: the request reply leads to the begin packet, and the begin reply leads to sending all
 * chunks and then the end packet. The end reply records the new head id on the shared UserInfo.
 * Failures post message 405 and close.
 */
package cn.velnonia.data.trans;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.workgroup.RtxBaseActivity;

import java.nio.channels.SelectionKey;
import java.util.Iterator;

public class FileUploadSocket extends FileTransportWorker implements Runnable {
	private String subField;
	private UserInfo info;
	private byte imgData[];
	private int faceId;

	public FileUploadSocket(UserInfo userInfo, byte[] headIcon, String e,
			int faceId) {

		this.faceId = 1000;
		// Tab-separated fields: user id, password, file name, byte count, user id again, then e;
		// user "7" with face 12 and 2048 bytes gives "7_12.jpeg" and "2048".
		subField = (new StringBuilder(String.valueOf(userInfo.getId())))
				.append("\t").append(userInfo.getPwd()).append("\t")
				.append(userInfo.getId()).append("_").append(faceId)
				.append(".jpeg").append("\t").append(headIcon.length)
				.append("\t").append(userInfo.getId()).append("\t").append(e)
				.toString();
		info = userInfo;
		imgData = headIcon;
		// The head id is applied to info only after the server answers the end packet.
		this.faceId = faceId;
	}

	public void run() {

		try {
			connect();
		} catch (Exception exception) {
			close();
			return;
		}

		if (client.isConnected()) {
			sendTransReqUpload();

			try {
				do {
					if (selector.select() <= 0) {
						break;
					}
					Iterator iterator = selector.selectedKeys().iterator();
					do {
						if (!iterator.hasNext()) {
							break;
						}
						SelectionKey key = (SelectionKey) iterator.next();
						try {
							selector.selectedKeys().remove(key);
							FilePacket readFp = readFilePacket(key);

							if (readFp != null) {
								switch (readFp.getCmdCode()) {

								case 16: // '\020'
									dealTransReqUpload(readFp);
									break;

								case 4: // '\004'
									dealTransBeginUpload(readFp);
									break;

								case 12: // '\f'
									info.setHeadID(faceId);
									close();
									break;

								case 5: // '\005'
									RtxBaseActivity
											.sendEmptyMessage((short) 405);
									close();
									break;

								case 17: // '\021'
									RtxBaseActivity
											.sendEmptyMessage((short) 405);
									close();
									break;

								case 13: // '\r'
									close();
									break;

								default:
									close();
									break;
								}
							}

						} catch (Exception exception1) {
							// Any failure while handling a key is reported with message 405 and
							// closes the connection.
							RtxBaseActivity.sendEmptyMessage((short) 405);
							exception1.printStackTrace();
							selector.selectedKeys().remove(key);
							close();
						}

					} while (true);

				} while (true);

			} catch (Exception exception2) {
				exception2.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 响应服务器应答上传请求
	 */
	public void dealTransReqUpload(FilePacket recvPackage) {

		if (recvPackage.getSubField().startsWith("Err")) {
			//上传失败
			RtxBaseActivity.sendEmptyMessage((short) 405);
			close();
		} else {
			sendTransBeginUpload();
		}

	}

	public void dealTransBeginUpload(FilePacket recvPackage) {

		// The end packet follows only when every chunk was sent; one failed send reports 405 and
		// closes.
		boolean flag = sendTransStreamUpload();
		if (flag)
			sendTransEndUpload();
		else {
			RtxBaseActivity.sendEmptyMessage((short) 405);
			close();
		}
	}

	/**
	 * 上传请求
	 */
	private void sendTransReqUpload() {
		FilePacket packet = new FilePacket(
				(byte) 16, subField);
		sendDataToServer(new SendFilePacket(packet));
	}

	/**
	 * 上传开始
	 */
	private void sendTransBeginUpload() {
		FilePacket packet = new FilePacket(
				(byte) 4);
		sendDataToServer(new SendFilePacket(packet));
	}

	public boolean sendTransStreamUpload() {
		boolean succ = false;
		byte data[][] = splitData(imgData);
		byte frame[][] = data;
		int count = frame.length;
		int i = 0;
		FilePacket packet;
		// Chunks are sent in order and sending stops at the first failed send, with no retry.
		for (; i < count; i++) {
			packet = new FilePacket((byte) 8,
					frame[i]);
			boolean flag = sendDataToServer(new SendFilePacket(packet));
			if (!flag) {
				return succ;
			}

			try {
				// Each chunk, the last included, is followed by a 100 ms pause, so three chunks
				// add 300 ms.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		succ = true;
		return succ;
	}


	public void sendTransEndUpload() {
		FilePacket packet = new FilePacket(
				(byte) 12);
		sendDataToServer(new SendFilePacket(packet));
	}

}
