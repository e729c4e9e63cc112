package com.ixlavik.intelligenceportal.utils;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.crypto.RsaEncryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import lib.codec.encoding.ByteEncoder;

public final class TokenGenerator {

	public String key = "";
	private static TokenGenerator instance;

	public static TokenGenerator getInstance() {
		if (instance == null) {
			instance = new TokenGenerator();
		}
		return instance;
	}

	public String encodeDeviceToken() {
		byte[] encryptedBytes;
		String token = "";
		try {
			String deviceIdString = IpApplication.getInstance().getDeviceId_2();

			Date d = new Date();
			deviceIdString += "" + d.getTime();

			byte[] deviceIdBytes = deviceIdString.getBytes("UTF-8");
			encryptedBytes = RsaEncryptor.encryptWithPublicKey(deviceIdBytes, key);

			String encryptedTokenString = new String(ByteEncoder.encode(encryptedBytes));
			token = URLEncoder.encode(encryptedTokenString, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

}
