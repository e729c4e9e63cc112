package cn.velnonia.data.trans;

import java.nio.charset.Charset;

/**
 * Constants of the module's outside protocols. signKey is the Zego account's sign key that
 * Gp_ZegoPhoneActivity hands to the audio room with its app id; the account's value is not in the
 * tree, so it stands as a placeholder like the module's other secrets.
 */
public final class ProtocolConst {

    public static final byte[] signKey = "SIGN_KEY_PLACEHOLDER".getBytes(Charset.forName("UTF-8"));

    private ProtocolConst() {
    }
}
