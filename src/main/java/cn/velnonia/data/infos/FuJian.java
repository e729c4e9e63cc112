/*
 * Pairs an attachment's URL with its file name. The only constructor requires both values, so
 * every instance is built with them, though setters can replace either one afterwards.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 附件属性
 */
public class FuJian implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String fjUrl;// 文件Url
	
	private String fjName;// 文件名称
	
	
	/**
	 * @param fjUrl 文件Url
     * @param fjName 文件名称
	 */
	public FuJian(String fjUrl, String fjName) {
		this.fjUrl = fjUrl;
		this.fjName = fjName;
	}

	public String getFjUrl() {
		return fjUrl;
	}

	public void setFjUrl(String fjUrl) {
		this.fjUrl = fjUrl;
	}

	public String getFjName() {
		return fjName;
	}

	public void setFjName(String fjName) {
		this.fjName = fjName;
	}
	
	
}
