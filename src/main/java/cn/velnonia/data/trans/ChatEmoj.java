/*
 * Builds static tables of bracketed uppercase hex labels and turns HTML message text into plain
 * text. A static initializer fills emojList1 to emojList3 from fixed integer ranges. It copies
 * each list into the mThumbIds array with the same number, whose length equals that list's size.
 * FilterHtml strips markup, leaving img src values as bare text, and hands the result to
 * UnicodeToGBK2, which turns numeric character references back into characters.
 */
package cn.velnonia.data.trans;

import java.util.ArrayList;
import java.util.List;

public class ChatEmoj {

	public static List<String> emojList1 = new ArrayList<String>();
	public static List<String> emojList2 = new ArrayList<String>();
	public static List<String> emojList3 = new ArrayList<String>();
	public static List<String> emojList4 = new ArrayList<String>();
	public static List<String> emojList5 = new ArrayList<String>();
	public static List<String> emojList6 = new ArrayList<String>();
	public static List<String> emojList7 = new ArrayList<String>();
	public static List<String> emojList8 = new ArrayList<String>();
	public static List<String> emojList9 = new ArrayList<String>();

	public static String[] mThumbIds1 = new String[36];
	public static String[] mThumbIds2 = new String[36];
	public static String[] mThumbIds3 = new String[30];
	public static String[] mThumbIds4 = new String[21];
	public static String[] mThumbIds5 = new String[21];
	public static String[] mThumbIds6 = new String[21];
	public static String[] mThumbIds7 = new String[21];
	
	static{
		// Each i becomes its uppercase hex form in brackets, so 128512 gives "[1F600]". The 36
		// values fill mThumbIds1 exactly.
		for(int i=128512;i<=128547;i++){
			String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
			emojList1.add(ss);
		}
		for(int i=0;i<emojList1.size();i++){
			mThumbIds1[i]=emojList1.get(i);
		}
		// There are 20 values here, 14 in the next range and 2 single entries, which makes 36, the
		// length of mThumbIds2.
		for(int i=128548;i<=128567;i++){
			String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
			emojList2.add(ss);
		}
		for(int i=127818;i<=127831;i++){
			String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
			emojList2.add(ss);
		}
		emojList2.add("["+(Integer.toHexString(128014).toUpperCase())+"]");
		emojList2.add("["+(Integer.toHexString(128048).toUpperCase())+"]");
		for(int i=0;i<emojList2.size();i++){
			mThumbIds2[i]=emojList2.get(i);
		}
		// Four ranges of 4, 4, 9 and 8 values plus 5 single entries give 30 labels, the length of
		// mThumbIds3. Changing any range means resizing that array, or the copy loop throws
		// ArrayIndexOutOfBoundsException.
		for(int i=127835;i<=127838;i++){
			String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
			emojList3.add(ss);
		}
		for(int i=127840;i<=127843;i++){
			String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
			emojList3.add(ss);
		}
		for(int i=127860;i<=127868;i++){
			String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
			emojList3.add(ss);
		}
		for(int i=128143;i<=128152;i++){
			// Skips two values inside the range, so this loop adds 8 labels rather than 10.
			if(i!=128146&&i!=128147){
				String ss = "["+Integer.toHexString(i).toUpperCase()+"]";
				emojList3.add(ss);
			}
		}
		emojList3.add("["+(Integer.toHexString(128054).toUpperCase())+"]");
		emojList3.add("["+(Integer.toHexString(128057).toUpperCase())+"]");
		emojList3.add("["+(Integer.toHexString(128059).toUpperCase())+"]");
		emojList3.add("["+(Integer.toHexString(128060).toUpperCase())+"]");
		emojList3.add("["+(Integer.toHexString(128051).toUpperCase())+"]");
		for(int i=0;i<emojList3.size();i++){
			mThumbIds3[i]=emojList3.get(i);
		}

	}
	
	/**
	 * Unlike ChatEmotion.FilterHtml, this drops the img markup itself. For example, <p>hi<img
	 * src="a.png"></p> becomes hia.png. Every "> in the text is removed, not only the ones that
	 * close img tags.
	 */
	public static String FilterHtml(String str) {
		// The negative lookahead keeps any tag whose text right after "<" starts with br or img,
		// or with a newline. Every other tag is removed.
		String regEx_html = "<(?!br|img|\n)[^>]+>";
		String withoutTags = str.replaceAll(regEx_html, "");
		String replaceAll = withoutTags.trim().replaceAll("<img src=\"", "");
		String replaceAll2 = replaceAll.replaceAll("\">", "");
	    return UnicodeToGBK2(replaceAll2);
    }
	
	// Decodes "&#NNNN;" numeric entities into characters
	public static String UnicodeToGBK2(String unicodeStr) {
        // Unlike the ChatEmotion version, this one also decodes hex references such as "&#x41",
        // and it copies failed references back as text.
        StringBuilder result = new StringBuilder();
        // Splitting on ";" drops every semicolon; those that end plain text are put back below. For example,
        // "x&#65;y" splits into "x&#65" and "y" and decodes to "xAy".
        String[] sss=unicodeStr.split(";", -1);
        String fu = "";
        for(int i=0;i<sss.length;i++){
        	// The split strips the ";" from "&nbsp;", so only "&nbsp" can match here.
        	boolean nbsp = sss[i].equals("&nbsp");
        	if(nbsp){
        		sss[i]=" ";
        	}
        	if(sss[i].contains("<br>")){
        		sss[i].replaceAll("<br>", "");
        	}
            // Text before "&#" is copied as is. The rest is read as a decimal or x-prefixed hex number, else kept as text.
            int start = sss[i].indexOf("&#");
            if (start >= 0) {
                if (start > 0) {
                	// Text before the reference is emitted first, and the segment is cut down to
                	// the part from "&#" onward.
                	fu = sss[i].substring(0, start);
                	sss[i] = sss[i].substring(start);
                    result.append(fu);
                }
                // The replace call removes every "&#" in the segment, not just the first one. The
                // remainder must then parse completely, for example "65" gives 'A' and "x41" gives
                // 'A'.
                String num = sss[i].replace("&#", "");
                try {
                    int c = (num.startsWith("x") || num.startsWith("X"))
                            ? Integer.parseInt(num.substring(1), 16) : Integer.parseInt(num);
                    result.append((char) c);
                } catch (NumberFormatException e) {
                    // On a parse failure, such as "&#zz", the reference is kept as text. Its
                    // semicolon is restored unless it is the last segment.
                    result.append(sss[i]);
                    if (i < sss.length - 1) {
                        result.append(';');
                    }
                }
            } else {
                result.append(sss[i]);
                // A segment that was "&nbsp" has already turned into a space, so its semicolon is
                // not restored. For example, "&nbsp;x" gives " x". The last segment never gets
                // one, so "a;" stays "a;".
                if (!nbsp && i < sss.length - 1) {
                    result.append(';');
                }
            }
        }
        return result.toString();
    }

}
