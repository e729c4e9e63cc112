package cn.velnonia.tools;

import cn.velnonia.data.infos.Group;
import cn.velnonia.widget.CharacterParser;

import java.util.Comparator;

public class GroupPinyinComparator implements Comparator<Group> {

	@Override
	public int compare(Group lhs, Group rhs) {
		String str1 = null;
		String str2 = null;
		try {
			str1 = getfrist(lhs.getName());
			str2 = getfrist(rhs.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (str1.equals("#") && str2.equals("#")) {
			return 0;
		} else if (str1.equals("☆")) {
			return -1;
		} else if (str2.equals("☆")) {
			return 1;
		} else if (str1.equals("#")) {
			return -1;
		} else if (str2.equals("#")) {
			return 1;
		} else {
			return str1.compareTo(str2);
		}
	}

	/**
	 * Returns the uppercase pinyin initial of the first character, "#" if that initial is not A–Z,
	 * or null if no pinyin is found. An empty name throws.
	 */
	public static String getfrist(String str) throws Exception {
		CharacterParser characterParser = new CharacterParser();
		String str2 = characterParser.getSelling(str.substring(0, 1));// 汉字转换拼音
		if ((str2 == null) || "".equals(str2)) {
			return null;
		}
		String pinyin = str2.substring(0, 1).toUpperCase();
		if (pinyin.matches("[A-Z]")) {
			return pinyin.toUpperCase();
		} else {
			return "#";
		}
	}

}
