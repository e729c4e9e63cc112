package cn.velnonia.tools;

/**
 * Finds and drops emoji (characters outside the basic multilingual plane, and the pictograph and
 * dingbat blocks), which group names may not hold.
 */
public class IsEmoji {

    private static boolean isEmoji(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }

    public static boolean isEmojiCharacter(CharSequence text) {
        String s = text.toString();
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            if (isEmoji(s.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String removeEmoji(CharSequence text) {
        String s = text.toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            int c = s.codePointAt(i);
            if (!isEmoji(c)) {
                out.appendCodePoint(c);
            }
        }
        return out.toString();
    }
}
