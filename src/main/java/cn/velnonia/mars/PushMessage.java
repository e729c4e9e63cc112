/*
 * Holds one pushed payload: a command id and its raw byte buffer.
 */
package cn.velnonia.mars;

public class PushMessage {
    public int cmdId;
    public byte[] buffer;

    public PushMessage(int _cmdId, byte[] _buffer) {
        cmdId = _cmdId;
        buffer = _buffer;
    }
}
