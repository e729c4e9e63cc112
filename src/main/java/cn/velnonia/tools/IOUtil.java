package cn.velnonia.tools;

import cn.velnonia.data.trans.F;
import cn.velnonia.data.trans.FilePacket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * File-transfer frames: a four-byte length (countMsgLen), the command byte, then the file bytes or
 * the GBK text of the packet.
 */
public class IOUtil {

    private static final Charset GBK = Charset.forName("GBK");

    public static ByteBuffer filePacketToByteBuffer(FilePacket fp) {
        byte[] body = fp.getType() == F.FILE ? fp.getSubFile() : (fp.getSubField() == null ? new byte[0] : fp.getSubField().getBytes(GBK));
        if (body == null) {
            body = new byte[0];
        }
        ByteBuffer buf = ByteBuffer.allocate(4 + 1 + body.length);
        buf.putInt(1 + body.length);
        buf.put(fp.getCmdCode());
        buf.put(body);
        buf.flip();
        return buf;
    }

    public static FilePacket byteToFilePacket(ByteBuffer frame) {
        frame.flip();
        int length = frame.getInt();
        FilePacket fp = new FilePacket(frame.get());
        byte[] body = new byte[Math.max(0, Math.min(length - 1, frame.remaining()))];
        frame.get(body);
        if (fp.getType() == F.FILE) {
            fp.setSubFile(body);
        } else {
            fp.setSubField(new String(body, GBK));
        }
        fp.setLength(length);
        return fp;
    }
}
