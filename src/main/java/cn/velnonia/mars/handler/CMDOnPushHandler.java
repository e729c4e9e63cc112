/*
 * Contract for push-command handlers: turn one DataPacket into a ProcessResult.
 */
package cn.velnonia.mars.handler;

import cn.velnonia.data.trans.Packet;

public interface CMDOnPushHandler {
    public ProcessResult process(Packet.DataPacket dataPacket) throws Exception;
}
