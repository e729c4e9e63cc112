/*
 * Reads and writes key=value entries grouped under [section] headers in a text file, where lines
 * starting with # are comments. getValue scans line by line and switches into the requested
 * section when a header matches exactly. It returns the trimmed text after the first '=' of the
 * first line whose key matches, or the default once another header or the end of the file is
 * reached. setValue rebuilds the whole file in memory with \r\n line endings, replacing or
 * inserting the entry, and then overwrites the file. Both methods are static and share no state.
 */
package examples;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 配置文件读取工具类
 */
public final class ConfigurationFile 
{
	
	/**
	 * 从配置文件中读取内容——支持INI文件
	 * @param filename 配置文件名称或全路径
	 * @param section 段落
	 * @param key 主键
	 * @param defaultValue 默认值
	 * @return 返回配置文件中主键的值
	 * @throws IOException
	 */
	public static String getValue(final String filename, String section, String key, final String defaultValue) throws IOException 
	{
		String to_be_find, line, value = defaultValue;
		// 注释用#

		BufferedReader fr = null;
		boolean region = false;
		
		StringBuffer sbTBF = new StringBuffer("[").append(section).append("]");
		to_be_find = sbTBF.toString();
		
		// The reader is opened before the try, so a missing file throws FileNotFoundException to
		// the caller instead of returning the default.
		fr = new BufferedReader(new FileReader(filename));
		
		try {
		
			while ((line = fr.readLine()) != null) 
			{
				
				line = line.trim();
				// 跳过注释行
				if (line.indexOf('#') == 0) {
					continue;
				}
				// 去掉其中的非法字符
				line = line.replaceAll("\r", "").replaceAll("\n", "");
				
				if (line == "") {
					continue;
				}
				
				// 已进入目标段落后遇到下一个段落，说明主键不存在
				if (line.matches("\\[.*\\]") && region == true) {
					return defaultValue;
				}
				
				// The header must equal the trimmed line exactly, so a line "[ db ]" does not
				// select section db.
				if (to_be_find.equals(line)) {
					region = true;
					continue;
				}

				if (line.matches(".*=.*") && region == true) {
					
					// Splitting at the first '=' keeps any later ones in the value: "host = a=b"
					// gives key "host" and value "a=b".
					int equal_pos = line.indexOf('=');
					String key_tmp = line.substring(0, equal_pos).trim();
					
					if (key_tmp.equals(key)) {
						value = line.substring(equal_pos + 1).trim();
						return value;
					}
					
					continue;
				}
			}
			
		} catch (IOException e) {
			throw e;
			
		} finally {
			fr.close();
		}
		
		return defaultValue;
	}

	/**
	 * 将配置文件中的某段主键写入指定的值--无段落则创建，无主键则添加。INI文件
	 * @param filename 配置文件名称
	 * @param section 段落
	 * @param key 主键
	 * @param value 值
	 * @return 返回成功与否
	 * @throws IOException
	 */
	public static boolean setValue(String filename, String section, String key, String value) throws IOException 
	{
		String line;
		// 注释用#
		
		BufferedReader fr = null;
		BufferedWriter fw = null;
		
		StringBuffer sbTBF = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		
		// 检测是否有该配置文件，没有则新建一个
		try {
			fr = new BufferedReader(new FileReader(filename));
			fr.close();
		} catch (FileNotFoundException ex) {
			File f = new File(filename);
			// If creation fails, that error is dropped and the reopen below throws
			// FileNotFoundException instead.
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException ioe) {}
			}
		}
		
		sbTBF.append("[").append(section).append("]");
		
		fr = new BufferedReader(new FileReader(filename));
		
		boolean region = false;
		boolean sectionfound = false;
		boolean done = false;
		
		try {
			while ((line = fr.readLine()) != null) 
			{
				// 去掉其中的非法字符
				line = line.replaceAll("\r", "").replaceAll("\n", "");
				String linetrim = line.trim();
				// 如果是注释，直接加入
				if (linetrim.indexOf('#') == 0) {
					sb.append(line).append("\r\n");
					continue;
				} else if (linetrim == "") { // 如果为空，直接加入
					sb.append(line).append("\r\n");
					continue;
				} else if (linetrim.matches("\\[.*\\]") && region == true) {

					// 如果为另一个段落，则在段落末尾添加该主键

					if (!done) {
						// Reaching the next header while still inside the target section, with the
						// key not yet written, inserts the entry just before that header as
						// key=value without spaces.
						sb.append(key).append("=").append(value).append("\r\n");
						done = true;
					}

					sb.append(line).append("\r\n");
					region = false;
					continue;
				} else if (sbTBF.toString().equals(linetrim)) {
					// 找到段落主键
					sb.append(line).append("\r\n");
					region = true;
					sectionfound = true;
					continue;
				} else if (linetrim.matches(".*=.*") && region == true) {
					// 找到主键并写入新的值
					int equal_pos = linetrim.indexOf('=');
					String key_tmp = linetrim.substring(0, equal_pos).trim();
					if (key_tmp.equals(key)) {
						// This is not guarded by done, so every matching key line inside a
						// matching section is rewritten, including lines under a repeated header
						// further down.
						sb.append(key_tmp).append(" = ").append(value).append("\r\n");
						done = true;
						continue;
					}
				}

				sb.append(line).append("\r\n");
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			fr.close();
		}
		
		// 如果没有该段落，写到到文件尾部
		if (sectionfound == false) {
			sb.append(sbTBF.toString()).append("\r\n");
		}
		
		// 如果没有该键并且还没有完成，写到到文件尾部
		if (done == false) {
			// Also covers the case where the target section is the last one in the file, since no
			// following header triggered the insertion.
			sb.append(key).append(" = ").append(value).append("\r\n");
		}
		
		fw = new BufferedWriter(new FileWriter(filename, false));
		try {
			fw.write(sb.toString());
			fw.flush();
		} catch (IOException ex) {
			throw ex;
		} finally {
			fw.close();
		}
		
		// 写完文件
		return true;
	}

	public static void main(String[] args) throws IOException 
	{
	}
}
