/*
 * Frames and unframes a length-prefixed binary packet. On the wire the packet is a 4-byte total
 * length, a 1-byte command, a 4-byte data length and a data section. The data section holds a
 * 4-byte sub-packet count followed by one or two length-prefixed sub-packets. comPack builds the
 * frame from cmd and the sub-packet arrays through initData. On the receiving side, receiveData
 * gathers chunks until the declared total arrives, then dePack checks the header and deData splits
 * the data section back into those sub-packet fields.
 */
package cn.zaltalor.sdk.wiiauth.authterm.entity;

import cn.zaltalor.sdk.wiiauth.util.ByteUtils;
import cn.zaltalor.sdk.wiiauth.util.Logger;

import java.util.Arrays;

public class BasePack {

    /**
     * Whole framed bytes: filled by comPack when sending, or grown chunk by chunk by receiveData
     * when receiving.
     */
    private byte[] pack;
    private byte[] packlen;
    private byte[] cmd;
    private byte[] datalen;
    private byte[] datasec;

    private byte[] subDataNum;  //子数据包个数
    /**
     * Each length field here holds a 4-byte integer that is converted with ByteUtils.
     */
    private byte[] subFirDataLen;
    private byte[] subFirData;
    private byte[] subSecDataLen;
    private byte[] subSecData;

    /**
     * Expected total length, read once from the first received chunk; receiveLen is the running
     * byte count it is compared against.
     */
    private int packLenInt;
    private int receiveLen;
    /**
     * Receive-state flags: isFirstData marks that the length header has not yet been read,
     * isReceiving stays true until the total is reached or passed, and isDecoded caches the dePack
     * outcome.
     */
    private boolean isFirstData;
    private boolean isReceiving;
    private boolean isDecoded;

    /**
     * Sending-side constructor: supplies the command and both payloads ready for comPack.
     */
    public BasePack(byte[] cmd, byte[] subFirData, byte[] subSecData) {
        pack = new byte[0];
        packlen = new byte[4];
        this.cmd = cmd;
        datalen = new byte[4];
        subDataNum = new byte[4];
        subFirDataLen = new byte[4];
        subSecDataLen = new byte[4];
        isFirstData = true;
        isReceiving = true;
        this.subFirData = subFirData;
        this.subSecData = subSecData;
    }

    /**
     * Receiving-side constructor: cmd gets a 1-byte placeholder that dePack later overwrites.
     */
    public BasePack() {
        pack = new byte[0];
        packlen = new byte[4];
        cmd = new byte[1];
        datalen = new byte[4];
        subDataNum = new byte[4];
        subFirDataLen = new byte[4];
        subSecDataLen = new byte[4];
        isFirstData = true;
        isReceiving = true;
    }

    /**
     * Sending-side constructor with only the first payload; initData then writes a sub-packet
     * count of 1.
     */
    public BasePack(byte[] cmd, byte[] subFirData) {
        pack = new byte[0];
        packlen = new byte[4];
        this.cmd = cmd;
        datalen = new byte[4];
        subDataNum = new byte[4];
        subFirDataLen = new byte[4];
        subSecDataLen = new byte[4];
        isFirstData = true;
        isReceiving = true;
        this.subFirData = subFirData;
    }

    public byte[] getPack() {
        return pack;
    }


    public byte[] getPacklen() {
        return packlen;
    }

    public void setPacklen(byte[] packlen) {
        this.packlen = packlen;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

    public byte[] getDatalen() {
        return datalen;
    }

    public void setDatalen(byte[] datalen) {
        this.datalen = datalen;
    }

    private byte[] getDatasec() {
        return datasec;
    }

    public void setDatasec(byte[] datasec) {
        this.datasec = datasec;
    }

    private byte[] getSubDataNum() {
        return subDataNum;
    }

    public void setSubDataNum(byte[] subDataNum) {
        this.subDataNum = subDataNum;
    }


    public byte[] getSubFirDataLen() {
        return subFirDataLen;
    }

    public void setSubFirDataLen(byte[] subFirDataLen) {
        this.subFirDataLen = subFirDataLen;
    }

    public byte[] getSubFirData() {
        return subFirData;
    }

    public void setSubFirData(byte[] subFirData) {
        this.subFirData = subFirData;
    }

    private byte[] getSubSecDataLen() {
        return subSecDataLen;
    }

    public void setSubSecDataLen(byte[] subSecDataLen) {
        this.subSecDataLen = subSecDataLen;
    }

    private byte[] getSubSecData() {
        return subSecData;
    }

    public void setSubSecData(byte[] subSecData) {
        this.subSecData = subSecData;
    }

    private int getPackLenInt() {
        return packlen == null ? 0 : ByteUtils.bytesToInt(packlen);
    }

    private int getDataLenInt() {
        return datalen == null ? 0 : ByteUtils.bytesToInt(datalen);
    }

    private int getSubDataNumInt() {
        return subDataNum == null ? 0 : ByteUtils.bytesToInt(subDataNum);
    }

    /**
     * Returns true only once a complete, valid packet has been decoded. For example, with a
     * declared length of 20, a 12-byte chunk returns false and a following 8-byte chunk brings
     * receiveLen to 20 and triggers dePack.
     */
    public boolean receiveData(byte[] data) {
        boolean result = false;

        if (isReceiving) {
            this.pack = ByteUtils.concat(pack, data);
            receiveLen += data.length;
            Logger.debug("receive len:" + receiveLen + "," + packLenInt);

            // The first chunk fixes the expected total from its leading 4 bytes. Completion
            // is checked on every chunk.
            if (isFirstData) {
                isFirstData = false;
                packLenInt = ByteUtils.bytesToInt(ByteUtils.subBytes(pack, 4, 0));
            }
            // Receiving more bytes than declared ends reception without decoding, so isDecoded
            // stays false and every later call returns false.
            if (receiveLen > packLenInt) {
                isReceiving = false;
            } else if (receiveLen == packLenInt) {
                isReceiving = false;
                isDecoded = dePack();
                result = isDecoded;
            }
        } else {
            // After reception has ended, further chunks are ignored and the cached decode result
            // is returned.
            result = isDecoded;
        }

        return result;
    }


    /**
     * 解包
     */
    private boolean dePack() {
        // Reads the fixed header and the data section, and rejects the packet on any length
        // mismatch before handing the data section to deData.
        boolean result = false;
        if (pack == null || pack.length <= 0) {
            return result;
        }

        packlen = ByteUtils.subBytes(pack, 4, 0);
        // The declared total must equal the bytes actually held, so a truncated or padded buffer
        // is rejected.
        if (pack.length != getPackLenInt()) {
            return result;
        }

        cmd = ByteUtils.readBytes(pack, 1);
        datalen = ByteUtils.readBytes(pack, 4);
        int dataLenInt = getDataLenInt();
        // 9 is the header size (4 length + 1 cmd + 4 data length), so the data length may not
        // exceed what follows the header.
        if (dataLenInt < 0 || dataLenInt > pack.length - 9) {
            return result;
        }
        datasec = ByteUtils.readBytes(pack, dataLenInt);
        if (datasec.length != dataLenInt) {
            return result;
        }

        result = deData();
        return result;

    }

    private boolean deData() {
        boolean result = true;
        // At least the 4-byte sub-packet count must be present.
        if (datasec == null || datasec.length < 4) {
            result = false;
            return result;
        }
        subDataNum = ByteUtils.subBytes(datasec, 4, 0);
        int subDataNumInt = getSubDataNumInt();
        // Only one or two sub-packets are accepted; a count of 0, a negative count or a count
        // above 2 fails.
        if (subDataNumInt <= 0 || subDataNumInt > 2) {
            result = false;
            return result;
        }
        if (subDataNumInt == 1) {
            // 8 bytes are the count plus the first length prefix, so the first length must fit in
            // the bytes left after them.
            if (datasec.length < 8) {
                result = false;
                return result;
            }
            subFirDataLen = ByteUtils.readBytes(datasec, 4);
            int subFirDataLenInt = ByteUtils.bytesToInt(subFirDataLen);
            if (subFirDataLenInt < 0 || subFirDataLenInt > datasec.length - 8) {
                result = false;
                return result;
            }
            subFirData = ByteUtils.readBytes(datasec, subFirDataLenInt);
        }
        if (subDataNumInt == 2) {
            // 12 bytes are the count plus two length prefixes; the first payload must leave room
            // for the second prefix.
            if (datasec.length < 12) {
                result = false;
                return result;
            }
            subFirDataLen = ByteUtils.readBytes(datasec, 4);
            int subFirDataLenInt = ByteUtils.bytesToInt(subFirDataLen);
            if (subFirDataLenInt < 0 || subFirDataLenInt > datasec.length - 12) {
                result = false;
                return result;
            }
            subFirData = ByteUtils.readBytes(datasec, subFirDataLenInt);

            subSecDataLen = ByteUtils.readBytes(datasec, 4);
            subSecData = ByteUtils.readBytes(datasec, datasec.length);
        }


        return result;
    }


    /**
     * 封包
     */
    public void comPack() {
        // initData must run first because the total length below is computed from the datasec it
        // builds.
        initData();

        pack = new byte[0];
        // Example: a 3-byte first payload and no second gives datasec = 4 + 4 + 3 = 11, so packlen
        // = 9 + 11 = 20.
        packlen = ByteUtils.intToBytes(9 + datasec.length, 4); //此时的datasec是生成过的数据了，所以长度已经有了
        pack = ByteUtils.concat(pack, getPacklen());
        pack = ByteUtils.concat(pack, getCmd());
        pack = ByteUtils.concat(pack, getDatalen());
        pack = ByteUtils.concat(pack, getDatasec());
    }

    /**
     * Builds datasec from the non-empty payloads and sets their length prefixes, the count and
     * datalen. With no payloads, datasec is just the count field holding 0.
     */
    private void initData() {
        int dataNumInt = 0;
        if (subFirData != null && subFirData.length > 0) {
            dataNumInt++;
            subFirDataLen = ByteUtils.intToBytes(subFirData.length, 4);
        }

        if (subSecData != null && subSecData.length > 0) {
            dataNumInt++;
            subSecDataLen = ByteUtils.intToBytes(subSecData.length, 4);
        }

        subDataNum = ByteUtils.intToBytes(dataNumInt);

        datasec = new byte[0];
        datasec = ByteUtils.concat(datasec, getSubDataNum());
        if (dataNumInt > 0) {
            if (subFirData != null && subFirData.length > 0) {
                datasec = ByteUtils.concat(datasec, getSubFirDataLen());
                datasec = ByteUtils.concat(datasec, getSubFirData());
            } else {
                datasec = ByteUtils.concat(datasec, getSubSecDataLen());
                datasec = ByteUtils.concat(datasec, getSubSecData());
            }
        }

        // With both payloads present, the second follows the first.
        if (dataNumInt == 2) {
            datasec = ByteUtils.concat(datasec, getSubSecDataLen());
            datasec = ByteUtils.concat(datasec, getSubSecData());
        }

        datalen = ByteUtils.intToBytes(datasec.length, 4);

    }

    /**
     * Debug dump; the payloads are rendered as text with the platform default charset, and the
     * length fields as integers.
     */
    @Override
    public String toString() {
        return "BasePack{" +
                (pack == null ? null : Arrays.toString(pack)) +
                ", \n packlen=" + getPackLenInt() +
                ", cmd=" + Arrays.toString(cmd) +
                ", datalen=" + getDataLenInt() +
                ", datasec=" + (datasec == null ? null : datasec.length) +
                ", subDataNum=" + (subDataNum == null ? null : getSubDataNumInt()) +
                ", subFirDataLen=" + (subFirDataLen == null ? null : ByteUtils.bytesToInt(subFirDataLen)) +
                ", subFirData=" + (subFirData == null ? null : "" + subFirData.length + "|" + new String(subFirData)) +
                ", subSecDataLen=" + (subSecDataLen == null ? null : ByteUtils.bytesToInt(subSecDataLen)) +
                ", subSecData=" + (subSecData == null ? null : "" + subSecData.length + "|" + new String(subSecData)) +
                ", packLenInt=" + packLenInt +
                ", receiveLen=" + receiveLen +
                ", isFirstData=" + isFirstData +
                ", isReceiving=" + isReceiving +
                '}';
    }
}
