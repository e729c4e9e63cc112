package com.ixlavik.intelligenceportal.activity.my.social;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the social insurance types by the type code the server sends (socialType):
 * the titles of the rows of SocialMain and of the detail screens each type opens.
 */
public class SocialItemCode {
	private static final Map<String, String> MAP = new HashMap<String, String>();

	static {
		MAP.put("1", "养老保险");
		MAP.put("4", "工伤保险");
		MAP.put("5", "生育保险");
		MAP.put("6", "医疗保险");
		MAP.put("7", "失业保险");
		MAP.put("8", "城乡居民养老保险");
		MAP.put("9", "城乡居民医疗保险");
		MAP.put("10", "大学生医疗保险");
		MAP.put("11", "建筑业医疗保险");
		MAP.put("12", "失地养老金");
	}

	public static Map<String, String> getMap() {
		return MAP;
	}
}
