/*
 * Pairs an expression number string with the drawables showing it, as stored in ExpressionUtil's
 * gifList.
 */
package cn.velnonia.tools;

import java.util.List;

public class GifObj {
	private String gifID;
	private List<GifTextDrawable> drawable;
	public GifObj(String id, List<GifTextDrawable> list) {
		gifID = id;
		drawable = list;
	}
	/**
	 * 返回ID
	 */
	public String getGifId() {
		return gifID;
	}
	/**
	 * 返回整个Drawable类
	*/
	public List<GifTextDrawable> getGifTextDrawableList(){
		return drawable;
	}
}
