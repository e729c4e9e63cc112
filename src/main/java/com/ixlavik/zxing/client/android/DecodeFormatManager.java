package com.ixlavik.zxing.client.android;

import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The barcode formats a scan request asks for: "SCAN_FORMATS" (comma-separated format names) or
 * "SCAN_MODE" (PRODUCT_MODE, ONE_D_MODE, QR_CODE_MODE, DATA_MATRIX_MODE), from an intent or a
 * link's query; null means every format.
 */
final class DecodeFormatManager {
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.RSS_14));
	static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR));
	static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.QR_CODE));
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.DATA_MATRIX));

	private DecodeFormatManager() {
	}

	static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formats = intent.getStringExtra("SCAN_FORMATS");
		List<String> scanFormats = formats == null ? null : Arrays.asList(COMMA_PATTERN.split(formats));
		return parseDecodeFormats(scanFormats, intent.getStringExtra("SCAN_MODE"));
	}

	static Vector<BarcodeFormat> parseDecodeFormatsFromUri(Uri inputUri) {
		List<String> formats = inputUri.getQueryParameters("SCAN_FORMATS");
		if (formats != null && formats.size() == 1 && formats.get(0) != null) {
			formats = Arrays.asList(COMMA_PATTERN.split(formats.get(0)));
		}
		return parseDecodeFormats(formats, inputUri.getQueryParameter("SCAN_MODE"));
	}

	private static Vector<BarcodeFormat> parseDecodeFormats(List<String> scanFormats, String decodeMode) {
		if (scanFormats != null && !scanFormats.isEmpty()) {
			Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
			try {
				for (String format : scanFormats) {
					formats.add(BarcodeFormat.valueOf(format));
				}
				return formats;
			} catch (IllegalArgumentException e) {
				// an unknown name: fall back to the mode
			}
		}
		if ("PRODUCT_MODE".equals(decodeMode)) {
			return PRODUCT_FORMATS;
		}
		if ("QR_CODE_MODE".equals(decodeMode)) {
			return QR_CODE_FORMATS;
		}
		if ("DATA_MATRIX_MODE".equals(decodeMode)) {
			return DATA_MATRIX_FORMATS;
		}
		if ("ONE_D_MODE".equals(decodeMode)) {
			Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>(PRODUCT_FORMATS);
			formats.addAll(ONE_D_FORMATS);
			return formats;
		}
		return null;
	}
}
