/*
 * Builds encrypted and signed form bodies for network requests. encryptData AES-encrypts the
 * payload using the caller's key string and RSA-encrypts that key string, giving
 * "data=...&rpd=...". encryptAndSignData also appends an HMAC over the sorted pairs as gsSign.
 * signData only URL-encodes the payload and signs it. The environment from NetKitApplication
 * selects the RSA key set and is passed to the signing call.
 */
package com.mivaro.mobile.epa.NetworkKits.net.toolbox;

import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.symencrypt.AESEncrypt;
import com.mivaro.mobile.epaencryption.RSAEncrypt;
import com.mivaro.mobile.epaencryption.SignEncrypt;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 网络接口数据加密工具类
 */
public class NetEncryptDataUtil {
    public static final String SIGN_ALGO_HMAC_SHA256 = "HmacSHA256";

    /**
     * AES加密 + RSA加密（FTI公钥加密）
     *
     * @return String:加密信息
     * <p>
     * data:用rpd参数作为秘钥对原请求数据Json字串进行AES加密结果
     * rpd：用FTI公钥加密的AES秘钥的密文结果
     */
    public static String encryptData(String rawData, String rpd) {

        // Runs outside the try, so a failure here, including a null rpd rejected by URLEncoder,
        // reaches the caller as an exception. AES gets the URL-encoded rpd as its key, while RSA
        // below encrypts the raw rpd.
        String data = AESEncrypt.encryptHex(rawData, URLEncoder.encode(rpd));
        try {
            // Empty rpd gives null here. Encoding it below then throws, and the method returns
            // an empty string.
            String rd = encryptByFTISPublicKey(rpd);

            StringBuffer buffer = new StringBuffer();
            buffer.append("data=");
            // The AES output goes in as returned; only the RSA ciphertext is URL-encoded.
            buffer.append(data);
            buffer.append("&");
            buffer.append("rpd=");
            buffer.append(URLEncoder.encode(rd));

            LogUtils.d("encryptData", "rawData: " + buffer);
            return buffer.toString();
        } catch (Exception e) {
            LogUtils.e("encryptNetworkRequest", e.toString());
            return "";
        }
    }

    /**
     * AES加密 + RSA加密（FTI公钥加密）+ HMAC Sign(使用HMAC256算法)
     *
     * @return String:加密信息
     * <p>
     * data:用rpd参数作为秘钥对原请求数据Json字串进行AES加密结果
     * rpd：用FTI公钥加密的AES秘钥的密文结果
     * gsSign：按key排序后的 data=AES加密结果&rpd=RSA加密结果 进行Hmac256签名的结果
     */
    public static String encryptAndSignData(String rawData, String rpd, String secretKey) {

        // As in encryptData, the AES step is outside the try, so its failures propagate instead of
        // giving an empty string.
        String data = AESEncrypt.encryptHex(rawData, URLEncoder.encode(rpd));
        try {
            String rd = encryptByFTISPublicKey(rpd);

            StringBuffer buffer = new StringBuffer();
            buffer.append("data=");
            buffer.append(data);
            buffer.append("&");
            buffer.append("rpd=");
            buffer.append(URLEncoder.encode(rd));

            // The signed text uses rd before URL encoding while the body carries the encoded form,
            // so a verifier has to URL-decode rpd to rebuild what was signed.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("data", data);
            map.put("rpd", rd);

            // Sorting puts data before rpd. For example, data ABC and rd x+y are signed as
            // "data=ABC&rpd=x+y", while the body sends "rpd=x%2By".
            String content = sortRawData(map);
            LogUtils.d("encryptAndSignData", "rawData: " + content);

            String sign = SignEncrypt.signWithHmac(secretKey, content, NetKitApplication.getInstance()
                    .getEnv());

            StringBuffer mbuffer = new StringBuffer();
            mbuffer.append(buffer);
            mbuffer.append("&");
            mbuffer.append("gsSign=");
            // The signature is appended without URL encoding.
            mbuffer.append(sign);

            return mbuffer.toString();
        } catch (Exception e) {
            LogUtils.e("signNetworkRequest", e.toString());
            return "";
        }
    }

    /**
     * HMAC Sign(使用HMAC256算法)
     *
     * @return String:签名信息
     * <p>data:URL编码后的原始请求数据
     * gsSign：data=URL编码后的原始请求数据 进行Hmac256签名的结果
     */
    public static String signData(String rawData, String secretKey) {

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("data=");
            // Here the signed text is the URL-encoded form, and that exact prefix is sent. For
            // example, rawData "a b" is signed and sent as "data=a+b".
            buffer.append(URLEncoder.encode(rawData));

            String sign = SignEncrypt.signWithHmac(secretKey, buffer.toString(), NetKitApplication
                    .getInstance().getEnv());

            StringBuffer mbuffer = new StringBuffer();
            mbuffer.append(buffer);
            mbuffer.append("&");
            mbuffer.append("gsSign=");
            mbuffer.append(sign);

            return mbuffer.toString();
        } catch (Exception e) {
            LogUtils.e("signNetworkRequest", e.toString());
            return "";
        }

    }

    /**
     * 用FTI Java公钥(通过环境变量来标识)加密数据
     */
    public static String encryptByFTISPublicKey(String rawData) throws Exception {
        // Null or empty input returns null instead of being encrypted.
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }
        // The flag is true only when the environment is exactly "PRD"; any other value, null
        // included, selects the other key set.
        return RSAEncrypt.encryptByFTISPublicKey(rawData, "PRD".equals(NetKitApplication
                .getInstance().getEnv()));
    }

    /**
     * 数据排序处理
     *
     * @param param:待处理的数据
     * @return 返回拼接好排序后的字符串
     */
    private static String sortRawData(Map<String, String> param) {
        // A null or empty map gives an empty string.
        if (param == null || param.size() == 0) {
            return "";
        } else {
            // TreeMap orders keys by String.compareTo, so the output does not depend on HashMap
            // iteration order. Keys compare case-sensitively, with uppercase before lowercase.
            TreeMap<String, String> map = new TreeMap<String, String>();
            for (Map.Entry<String, String> entry : param.entrySet()) {

                String key = entry.getKey();
                String value = entry.getValue();
                map.put(key, value);
            }
            Set<Map.Entry<String, String>> mapSet = map.entrySet();
            StringBuilder buffer = new StringBuilder();
            for (Map.Entry<String, String> entry : mapSet) {
                buffer.append(entry.getKey());
                buffer.append("=");
                buffer.append(entry.getValue());
                buffer.append("&");
            }
            String str = buffer.toString();
            // Trims the one trailing separator the loop leaves, so "data=a&rpd=b&" becomes
            // "data=a&rpd=b".
            if (str.endsWith("&")) {
                return str.substring(0, str.length() - 1);
            } else {
                return str;
            }
        }
    }
}
