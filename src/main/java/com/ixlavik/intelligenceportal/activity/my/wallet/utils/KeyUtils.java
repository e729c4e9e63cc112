package com.ixlavik.intelligenceportal.activity.my.wallet.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of the pay-password keypad. Ids 0-9 are the digits, 10 the delete key, 11 the empty cell;
 * getList() gives the keypad in grid order (three columns): 1-9, empty, 0, delete.
 */
public class KeyUtils {
	private final int id;
	private final String str;

	public KeyUtils(int id, String str) {
		this.id = id;
		this.str = str;
	}

	public int getId() {
		return id;
	}

	public String getStr() {
		return str;
	}

	public static List<KeyUtils> getList() {
		List<KeyUtils> list = new ArrayList<KeyUtils>();
		for (int i = 1; i <= 9; i++) {
			list.add(new KeyUtils(i, String.valueOf(i)));
		}
		list.add(new KeyUtils(11, ""));
		list.add(new KeyUtils(0, "0"));
		list.add(new KeyUtils(10, ""));
		return list;
	}
}
