package cn.velnonia.data.trans;

import java.io.Serializable;

/**
 * The server's receipt of a sent chat message: it names the message by the sender's random
 * number, the sender id and the target id, which the chat screens match against the messages
 * they still wait on.
 */
public class MessageInfoReceipt implements Serializable {
    private static final long serialVersionUID = 1L;

    private int randomNum;
    private String originId;
    private String targetId;

    public MessageInfoReceipt(int randomNum, String originId, String targetId) {
        this.randomNum = randomNum;
        this.originId = originId;
        this.targetId = targetId;
    }

    public int getRandomNum() {
        return randomNum;
    }

    public String getOriginId() {
        return originId;
    }

    public String getTargetId() {
        return targetId;
    }
}
