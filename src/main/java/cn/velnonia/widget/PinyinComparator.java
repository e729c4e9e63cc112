package cn.velnonia.widget;

import cn.velnonia.data.infos.UserInfo;

import java.util.Comparator;

/**
 * Orders people by the pinyin initial of their names, names not starting with a letter ("#")
 * first, as the letter index (SideBar) lists them.
 */
public class PinyinComparator implements Comparator<UserInfo> {

    @Override
    public int compare(UserInfo lhs, UserInfo rhs) {
        String a = initial(lhs.getName());
        String b = initial(rhs.getName());
        if (a.equals(b)) {
            return spell(lhs.getName()).compareTo(spell(rhs.getName()));
        } else if (a.equals("#")) {
            return -1;
        } else if (b.equals("#")) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static String spell(String name) {
        return name == null ? "" : CharacterParser.getInstance().getSelling(name).toUpperCase();
    }

    private static String initial(String name) {
        String s = spell(name);
        return !s.isEmpty() && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s.substring(0, 1) : "#";
    }
}
