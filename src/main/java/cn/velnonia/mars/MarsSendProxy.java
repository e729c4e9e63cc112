package cn.velnonia.mars;

import cn.velnonia.data.trans.Packet;

/**
 * Sends a packet written with DataPacket.Builder as it stands: a send-only command of its cmdCode
 * on the long link, through MarsServiceProxy with the login's session. No reply is awaited.
 */
public class MarsSendProxy {

    public static void send(Packet.DataPacket.Builder builder) {
        MarsServiceProxy.send(new PacketTask(builder.build()));
    }

    @TaskProperty(shortChannelSupport = false, longChannelSupport = true, sendOnly = true)
    private static class PacketTask extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

        PacketTask(Packet.DataPacket packet) {
            super(packet, new Packet.DataPacketListResponse());
            setCmdID(packet.cmdCode);
        }

        @Override
        public void onPreEncode(Packet.DataPacket request) {
        }

        @Override
        public void onPostDecode(Packet.DataPacketListResponse response) {
        }

        @Override
        public void onOK() {
        }

        @Override
        public void onError() {
        }
    }
}
