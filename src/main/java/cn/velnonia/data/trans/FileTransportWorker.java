/*
 * Base class for a TCP client that exchanges length-prefixed packets over a nonblocking
 * SocketChannel to a fixed host and port. connect() must run first, so that a subclass's selection
 * loop can hand ready keys to readFilePacket(). Packets are sent with sendDataToServer(), large
 * arrays can be cut into pieces with splitData(), and close() releases the selector and then the
 * channel.
 */
package cn.velnonia.data.trans;

import cn.velnonia.tools.ByteConvert;
import cn.velnonia.tools.IOUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public abstract class FileTransportWorker {

	protected static final int CONNECT_TIMEOUT = 30000;
	protected static final int READ_TIMEOUT = 30000;

	protected SocketChannel client;
	protected Selector selector;

	/**
	 * 连接服务器
	 */
	public void connect() throws Exception {
		selector = Selector.open();
		String ip = "203.0.113.10";
		int port = 3773;
		InetSocketAddress local = new InetSocketAddress(ip, port);
		client = SocketChannel.open();
		client.socket().connect(local, CONNECT_TIMEOUT);
		client.socket().setSoTimeout(READ_TIMEOUT);
		client.socket().setKeepAlive(true); // 设置需要长时间保持连接
		// Must come before register(), which rejects a channel still in blocking mode; the connect
		// above runs while the channel is still blocking, so its timeout applies.
		client.configureBlocking(false); // 非阻塞
		client.register(selector, SelectionKey.OP_READ);

	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 阻塞式结果返回
	 */
	public FilePacket readFilePacket(SelectionKey sk) throws IOException {
		if (sk.isReadable()) {
			SocketChannel sc = (SocketChannel) sk.channel();
			byte[] bytes;
			ByteBuffer headBuff = ByteBuffer.allocate(4);
			read(sc, 4, headBuff);
			// 必须重置初始化buffer
			headBuff.clear();
			bytes = headBuff.array(); // 取到字节数组数据
			// Four-byte length header. Values outside 1..1023 return null; a body of 1024 bytes
			// or more is read and discarded first.
			int length = (int) ByteConvert.bytesToUint(bytes); // 读取数据的有效长度
			if (length >= 1024) {
				read(sc, length, ByteBuffer.allocate(length));
				return null;
			}
			if (length <= 0)
				return null;
			// The buffer holds the 4 header bytes followed by the body, so a header value of 10
			// gives a 14-byte buffer, which is passed whole to byteToFilePacket.
			headBuff = ByteBuffer.allocate(length + 4);
			headBuff.clear();
			headBuff.put(bytes);

			read(sc, length, headBuff);

			return IOUtil.byteToFilePacket(headBuff);
		}
		return null;
	}

	private void read(SocketChannel sc, int len, ByteBuffer headBuff) throws IOException {
		// Gathers exactly len bytes into headBuff. On this nonblocking channel a read that returns
		// 0 only means no data yet, so the outer loop retries until the bytes arrive or
		// READ_TIMEOUT ms have passed since the call began, and then throws IOException.
		int recvLength = 0;
		long start = System.currentTimeMillis();
		while (recvLength < len) {
			ByteBuffer dataBuff = ByteBuffer.allocate(len - recvLength); // 数据缓存区
			int rl;
			while ((rl = sc.read(dataBuff)) > 0) {
				recvLength += rl;
				dataBuff.flip();
				headBuff.put(dataBuff);
			}
			long end = System.currentTimeMillis();
			if (end - start > READ_TIMEOUT) {
				sc.read(dataBuff);
				throw new IOException();
			}
		}
	}

	/**
	 * 发送数据到服务器
	 */
	public boolean sendDataToServer(SendFilePacket t) {
		try {
			// 文件
			ByteBuffer bf = ByteBuffer.wrap(t.getBufferData().array());
			int needWriteLength = bf.remaining();
			int writeLength = 0;
			while (bf.hasRemaining()) {
				writeLength += client.write(bf);
			}
			if (writeLength == needWriteLength) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 分包算法
	 *
	 */
	public byte[][] splitData(byte[] arr) {
		byte[][] result = null;
		// Example: 2100 bytes is two full chunks of 1019 plus a 62-byte remainder, giving 3
		// pieces. Exactly 2038 bytes gives 2 pieces with no short last one. 1019 bytes or fewer,
		// including an empty array, gives one copied piece.
		if (arr.length > F.BITSTREAMLIMT) {
			int numOfArr;
			if (arr.length % F.BITSTREAMLIMT == 0) {
				numOfArr = arr.length / F.BITSTREAMLIMT;
			} else {
				numOfArr = (arr.length / F.BITSTREAMLIMT) + 1;
			}
			result = new byte[numOfArr][];

			for (int i = 0; i < numOfArr; i++) {
				byte[] tmp = new byte[F.BITSTREAMLIMT];
				if (i == (numOfArr - 1) && arr.length % F.BITSTREAMLIMT != 0) {
					tmp = new byte[arr.length % F.BITSTREAMLIMT];
				}
				int j = 0;

				int te = (i * F.BITSTREAMLIMT);
				for (int k = te; k < (tmp.length + te); ++k) {
					try {
						tmp[j] = arr[k];
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					j++;
				}

				result[i] = tmp;
			}
		} else {
			result = new byte[1][];
			byte[] tmp = new byte[arr.length];
			for (int i = 0; i < arr.length; i++) {
				tmp[i] = arr[i];
			}
			result[0] = tmp;
		}
		return result;
	}
}
