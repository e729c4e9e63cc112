package com.ixlavik.intelligenceportal.swipe;

import android.nfc.tech.IsoDep;

import java.util.Locale;

/**
 * Reads the number of the card held to the phone (its tag id, in upper-case hex); cardNo stays
 * null when the card cannot be reached.
 */
public final class NfcCardNoReader {

	private final IsoDep isoDep;
	public String cardNo;

	public NfcCardNoReader(IsoDep isoDep) {
		this.isoDep = isoDep;
	}

	public void read() {
		try {
			isoDep.connect();
			byte[] id = isoDep.getTag().getId();
			StringBuilder sb = new StringBuilder();
			for (byte b : id) {
				sb.append(String.format(Locale.US, "%02X", b & 0xff));
			}
			cardNo = sb.length() > 0 ? sb.toString() : null;
		} catch (Exception e) {
			cardNo = null;
		} finally {
			try {
				isoDep.close();
			} catch (Exception ignored) {
			}
		}
	}
}
