package com.galtaria.webserver.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 校验：目录按文件相对路径排序，依次计入路径和内容
 */
public class MD5Utils {

	public static String calcMD5Str(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			File root = new File(path);
			update(md, root, root);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static void update(MessageDigest md, File root, File f) throws IOException {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children == null) {
				return;
			}
			Arrays.sort(children);
			for (File c : children) {
				update(md, root, c);
			}
			return;
		}
		md.update(root.toURI().relativize(f.toURI()).getPath().getBytes("UTF-8"));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
