/*
 * Splits an upload into fixed-size blocks described by a string with one character per block: '0'
 * means pending and any other character means uploaded. Each block keeps an offset, a count and a
 * status (-1 pending, 0 handed out, 1 uploaded). getNextBlock claims pending blocks one at a time,
 * updateBlockSuccess records results and rewrites the description, and the counters read the
 * statuses. For blockLen 4096 and description "101", the offsets are 0, 4096 and 8192, and
 * getNextBlock returns the block at 4096.
 */
package com.galnovik.android.melridex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockData {
	private long blockLen;
	private String description;
	private List<Map<String, Long>> blockList;

	/**
	 * This constructor leaves blockList unset; the other methods rely on the two-argument
	 * constructor having built it.
	 */
	public BlockData() {
	}

	public BlockData(long blockLen, String description) {
		this.blockLen = blockLen;
		this.description = description;
		initConfig();
	}

	public synchronized BlockInfo getNextBlock() {
		for (int i = 0; i < blockList.size(); i++) {
			Map<String, Long> map = blockList.get(i);
			if (map.get("status") == -1L) {
				// The block is marked 0 before it is returned, so another caller of this
				// synchronized method cannot claim it too. A null result means no pending block is
				// left.
				map.put("status", 0L);
				BlockInfo block = new BlockInfo();
				block.setCount(map.get("count"));
				block.setOffset(map.get("offset"));
				return block;
			}
		}
		return null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getBlockCount() {
		return blockList.size();
	}

	public int getUploadCount() {
		int count = 0;
		for (int i = 0; i < blockList.size(); i++) {
			Map<String, Long> map = blockList.get(i);
			if (map.get("status") == 1L) {
				count++;
			}
		}
		return count;
	}

	private void initConfig() {
		int totalBlock = description.length();
		blockList = new ArrayList<Map<String, Long>>();
		for (int i = 0; i < totalBlock; i++) {
			char c = description.charAt(i);
			Map<String, Long> config = new HashMap<String, Long>();
			config.put("offset", i * blockLen);
			config.put("count", blockLen);
			if (c == '0') {
				config.put("status", -1L);
			} else {
				config.put("status", 1L);
			}
			blockList.add(config);
		}
	}

	public synchronized long getUploadedSize() {
		long size = 0;
		for (int i = 0; i < blockList.size(); i++) {
			Map<String, Long> map = blockList.get(i);
			if (map.get("status") == 1L) {
				size += map.get("count");
			} else {
				// Only the leading run of uploaded blocks counts, so "101" gives 4096, not 8192.
				break;
			}
		}

		return size;
	}

	public boolean isSuccess() {
		for (int i = 0; i < blockList.size(); i++) {
			Map<String, Long> map = blockList.get(i);
			if (map.get("status") != 1L) {
				return false;
			}
		}
		return true;
	}

	public synchronized void updateBlockSuccess(long offset, boolean success) {
		String result = "";
		for (int i = 0; i < blockList.size(); i++) {
			char c = description.charAt(i);
			Map<String, Long> map = blockList.get(i);
			if (map.get("offset") == offset) {
				if (success) {
					//已经上传成功了
					map.put("status", 1L);
					result += "1";
					continue;
				} else {
					map.put("status", -1L);
				}
			}
			result += c;

		}
		description = result;
	}
}
