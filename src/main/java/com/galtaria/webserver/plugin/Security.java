/*
 * Exposes string encryption helpers to plugin callers by action name. encrypt and decrypt form a
 * pair: encrypt runs DES over the source with RAW_KEY_DATA and hex-encodes the ciphertext through
 * byte2HexStr. decrypt hex-decodes through hexStr3Byte and reverses the DES step with the same
 * key. encryptPwd and pinkeyEncrypt pass their inputs to a_2 and return its string unchanged, and
 * every action turns any exception into an error result.
 */
package com.galtaria.webserver.plugin;

import com.huateng.a.a_2;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public class Security extends Plugin {

	/**
	 * Shared by encrypt and decrypt, so only decrypt with this same array recovers the text.
	 */
	static final byte[] RAW_KEY_DATA = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

	@Override
	public PluginResult exec(String action, JSONObject args)
			throws ActionNotFoundException {
		if ("encrypt".equals(action)) {
			return encrypt(args);
		} else if ("decrypt".equals(action)) {
			return decrypt(args);
		}else if("pinkeyEncrypt".equals(action)){
			return pinkeyEncrypt(args);
		}else if("encryptPwd".equals(action)){
			return encryptPwd(args);
		}
		throw new ActionNotFoundException("Security", action);
	}

	private PluginResult encryptPwd(JSONObject json) {
		try {
			String pwd=json.getString("loginpwd");
			// 服务端得到的公钥
			String publickkey = json.getString("publickkey");
			// 服务端得到的模
			String keymod = json.getString("keymod");
			a_2 d=new a_2();
			// Password, public key and modulus come straight from the request; a missing field
			// becomes an error result carrying its message.
			String encrpStr=d.a(pwd, "", publickkey, keymod);
			return new PluginResult(encrpStr);
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		}
	}

	private PluginResult decrypt(JSONObject json) {
		try {
			String encryptedData = json.getString("encryptedData");
			// Odd-length hex input becomes an empty byte array here instead of throwing.
			byte[] data = Security.hexStr3Byte(encryptedData);
			String strSource = Security.decrypt(RAW_KEY_DATA, data);
			return new PluginResult(strSource);
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		}
	}

	private PluginResult encrypt(JSONObject json) {
		try {
			String source = json.getString("source");
			String result = Security.byte2HexStr(Security.encrypt(RAW_KEY_DATA,
					source));
			return new PluginResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}

	private PluginResult pinkeyEncrypt(JSONObject json) {
		try {
			// The request fields source and salt map to pinkey and pan, in that order.
			String pinkey = json.getString("source");
			String pan = json.getString("salt");
			String strEncryptedData=new a_2().a(pinkey, pan);
			return new PluginResult(strEncryptedData);
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}
	/**
	 * 加密
	 * 
	 * @param key
	 *            密钥
	 * @param res
	 *            加密前的原文
	 * @return 密文
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] key, String res) throws Exception {
		// 生成一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密钥工厂,然后用它把DESKeySpec转换成 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec takes the first 8 bytes of key; a shorter key fails in its constructor before
		// this step.
		SecretKey securekey = keyFactory.generateSecret(dks);

		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密钥初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		// "DES" with no mode or padding uses the provider's default transformation; getBytes uses
		// the platform default charset, while decrypt reads the plaintext back as UTF-8.
		return cipher.doFinal(res.getBytes());

	}

	/**
	 * 解密
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            加密后的原文
	 * @return 解密后的字符串
	 * @throws Exception
	 */
	public static String decrypt(byte[] key, byte[] src) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建一个DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		byte[] res = cipher.doFinal(src);
		return new String(res, "utf-8");
	}

	/**
	 * 字节数组转换成十六进制字符串
	 * 
	 * @param b
	 *            字节数组
	 * @return 十六进制字符串
	 */
	public static String byte2HexStr(byte[] b) {
		String stmp = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF makes negative bytes positive, e.g. -1 becomes 255 and prints
			// "ff"; 0x0a prints "a" and is padded to "0a", giving two characters per byte.
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString().trim();
	}

	/**
	 * 十六进制字符串转换成字节数组，长度为奇数时返回空数组
	 * 
	 * @param str
	 *            待转换字符串
	 * @return 字节数组
	 */
	public static byte[] hexStr3Byte(String str) {
		// e.g. "abc" yields an empty array, while "0aff" yields {0x0a, (byte)0xff = -1}.
		if ((str.length() % 2) != 0) {
			return new byte[0];
		}
		char[] arr = str.toCharArray();
		byte[] bytes = new byte[arr.length / 2];
		for (int i = 0; i < arr.length; i += 2) {
			String tmp = "" + arr[i] + arr[i + 1];
			// A non-hex pair throws NumberFormatException, which the decrypt action reports as an
			// error result.
			int tmpInt = Integer.parseInt(tmp, 16);
			bytes[i / 2] = (byte) tmpInt;
		}
		return bytes;
	}
}
