/*
 * Measures file and folder sizes in bytes and formats a byte count as B, K, M or G text.
 */
package cn.velnonia.tools;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class GetFileSize {

	public long getFileSizes(File file) throws Exception { // 取得文件大小
		// A missing file is created empty and reported as 0; otherwise the size comes from
		// available() on a fresh stream.
		long s = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			s = fis.available();
			fis.close();
			return s;
		} else {
			file.createNewFile();
			return s;
		}
	}

	public long getFileSize(File f) {// 取得某个文件夹的大小
		File flist[] = f.listFiles();
		long size = 0;
		// listFiles returns null for a plain file or an unreadable folder, and that case counts as
		// 0.
		if (flist == null) {
			return size;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	public String FormentFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

}
