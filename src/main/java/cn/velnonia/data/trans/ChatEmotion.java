/*
 * Builds four static tables of three-digit label strings and filters HTML message text. In each
 * 36-slot table, the final slot holds "142". Both filter methods strip tags other than br and img,
 * switch img src quotes to single quotes, and then decode decimal character references.
 */
package cn.velnonia.data.trans;

public class ChatEmotion {
	public static String[] mThumbIds1 = new String[36];
	public static String[] mThumbIds2 = new String[36];
	public static String[] mThumbIds3 = new String[36];
	public static String[] mThumbIds4 = new String[36];
	
	
	static{
		for(int i=0;i<mThumbIds1.length;i++){
			if(i<9){
				mThumbIds1[i]="00"+(i+1);
			}else{
				if(i==35){
					mThumbIds1[i]="142";
				}
				else{
					mThumbIds1[i]="0"+(i+1);
				}
			}
		}
		
		for(int i=0;i<mThumbIds2.length;i++){
			if(i==35){
				mThumbIds2[i]="142";
			}
			else{
				mThumbIds2[i]="0"+(36+i);
			}
		}
		
		// Zero padding stops at i=29, where 71+i reaches 100. The slots run "071" to "099", then
		// "100" to "105", then "142".
		for(int i=0;i<mThumbIds3.length;i++){
			if(i==35){
				mThumbIds3[i]="142";
			}
			else{
				if(i<29)
				{
					mThumbIds3[i]="0"+(71+i);	
				}
				else{
					mThumbIds3[i]=""+(71+i);
				}
				
			}
		}
		
		for(int i=0;i<mThumbIds4.length;i++){
			if(i==35){
				mThumbIds4[i]="142";
			}
			else{
				mThumbIds4[i]=""+(106+i);
			}
		}
	}
	/**
	 * For example, <p><img src="a.png"></p> becomes <img src='a.png'>. Every "> sequence in the
	 * text becomes '>.
	 */
	public static String FilterHtml(String str) {   
		String regEx_html = "<(?!br|img)[^>]+>";
		str = str.replaceAll(regEx_html, "").replaceAll("<img src=\"", "<img src='").replaceAll("\">", "'>");
	    return UnicodeToGBK2(str);
	    
    }   
	
	/**
	 * Same as FilterHtml, except that the text is trimmed after the tags are removed.
	 */
	public static String FilterHtml2(String str) {   
		String regEx_html = "<(?!br|img)[^>]+>";
		String withoutTags = str.replaceAll(regEx_html, "");
		String replaceAll = withoutTags.trim().replaceAll("<img src=\"", "<img src='");
		String replaceAll2 = replaceAll.replaceAll("\">", "'>");
	    return UnicodeToGBK2(replaceAll2);
	    
    } 
	
	// Decodes "&#NNNN;" numeric entities into characters
	public static String UnicodeToGBK2(String unicodeStr) {
		// Splits on ";" and keeps each semicolon that does not end a decoded entity.
		String[] split = unicodeStr.split(";", -1);
		String result ="";
		for(int i=0;i<split.length;i++){
			String semi = i < split.length - 1 ? ";" : "";
			if(split[i].equals("&nbsp")){
				split[i]=" ";
				semi = "";
			}
			int start = split[i].indexOf("&#");
			String str = split[i];
			// Only one to nine decimal digits after "&#" are decoded, which keeps the value within
			// parseInt's range. Text such as "&#x41" is kept along with its semicolon.
			if (start >= 0 && split[i].substring(start + 2).matches("[0-9]{1,9}")) {
				if (start > 0) {
					result+= split[i].substring(0, start);
					str = split[i].substring(start);
				}
				int c = Integer.parseInt(str.replace("&#", ""));
				result+=(char) c;
			}else{
				result+=split[i]+semi;
			}
		}
		return result;
	}
}
