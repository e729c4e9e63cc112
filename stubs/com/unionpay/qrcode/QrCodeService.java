// Stand-in for the UnionPay QR code SDK (a pay service, not rebuilt) that
// com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew wraps. Each call first asks the app to
// sign it (user id, SDK version, sequence number, nonce: the app has its portal sign them) and waits; once the
// app hands the signature back, it answers as a service that has issued nothing to this app: a failure,
// never a city list or a QR code (unpaid).
package com.unionpay.qrcode;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public final class QrCodeService {
    public static final String VERSION = "1.0";
    private static final AtomicLong sequence = new AtomicLong();
    private static final SecureRandom random = new SecureRandom();

    public interface Listener {
        void onSuccess(String data);

        void onFail(String code, String message);
    }

    /** Asked for the app's signature of a call; the call goes on with {@link Call#signed}. */
    public interface Signer {
        void sign(Call call, String userId, String version, String sequence, String random);
    }

    /** A call waiting for the app's signature. */
    public static final class Call {
        private final String what;
        private final Listener listener;
        private boolean answered;

        private Call(String what, Listener listener) {
            this.what = what;
            this.listener = listener;
        }

        public void signed(String authStr, String signature) {
            if (answered) {
                return;
            }
            answered = true;
            if (authStr == null || authStr.isEmpty() || signature == null || signature.isEmpty()) {
                listener.onFail("11", "签名无效");
            } else {
                listener.onFail("40", "未开通银联二维码服务，无法" + what);
            }
        }
    }

    private QrCodeService() {
    }

    public static void getCityList(String userId, Listener listener, Signer signer) {
        ask(userId, new Call("获取城市列表", listener), signer);
    }

    public static void getQrCode(String userId, String cityCode, String serviceScope, String lng, String lat,
            Listener listener, Signer signer) {
        ask(userId, new Call("生成付款码", listener), signer);
    }

    private static void ask(String userId, Call call, Signer signer) {
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        StringBuilder hex = new StringBuilder();
        for (byte b : nonce) {
            hex.append(String.format("%02x", b));
        }
        signer.sign(call, userId, VERSION, String.valueOf(sequence.incrementAndGet()), hex.toString());
    }
}
