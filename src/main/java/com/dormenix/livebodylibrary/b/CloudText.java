/*
 * Holds a single public text value as a plain data object.
 */
package com.dormenix.livebodylibrary.b;

public final class CloudText {
	/**
	 * 文本内容
	 */
	public String text;
}
