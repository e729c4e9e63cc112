package cn.velnonia.tools;

import cn.velnonia.data.infos.Group;
import cn.velnonia.widget.CharacterParser;

import java.util.Comparator;

public class GroupPinyinComparator implements Comparator<Group> {

	@Override
	public int compare(Group lhs, Group rhs) {
		String lhsInitial = null;
		String rhsInitial = null;
		try {
			lhsInitial = getfrist(lhs.getName());
			rhsInitial = getfrist(rhs.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lhsInitial.equals("#") && rhsInitial.equals("#")) {
			return 0;
		} else if (lhsInitial.equals("☆")) {
			return -1;
		} else if (rhsInitial.equals("☆")) {
			return 1;
		} else if (lhsInitial.equals("#")) {
			return -1;
		} else if (rhsInitial.equals("#")) {
			return 1;
		} else {
			return lhsInitial.compareTo(rhsInitial);
		}
	}

	/**
	 * Returns the uppercase pinyin initial of the first character, or "#" if that initial is not
	 * A–Z, the name is null or empty, or no pinyin is found.
	 */
	public static String getfrist(String str) throws Exception {
		if (str == null || str.length() == 0) {
			return "#";
		}
		CharacterParser characterParser = new CharacterParser();
		String spelling = characterParser.getSelling(str.substring(0, 1));// 汉字转换拼音
		if ((spelling == null) || "".equals(spelling)) {
			return "#";
		}
		String pinyin = spelling.substring(0, 1).toUpperCase();
		if (pinyin.matches("[A-Z]")) {
			return pinyin.toUpperCase();
		} else {
			return "#";
		}
	}

}
