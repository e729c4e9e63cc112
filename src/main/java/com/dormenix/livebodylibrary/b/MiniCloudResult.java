/*
 * Plain holder for one cloud reply, filled field by field from the parsed JSON by
 * LiveBodyUtils.parseResult.
 */
package com.dormenix.livebodylibrary.b;

/**
 * 类说明:云端结果实体类
 */

public final class MiniCloudResult {
	public String guid;
	/**
	 * 订单ID
	 */
	public String orderId;
	/**
	 * 套餐id
	 */
	public String priceId;
	/**
	 * 云端比对结果
	 */
	public String result;
	/**
	 * 返回消息
	 */
	public String message;

	/**
	 * Labels use the uppercase JSON keys that the parser reads, not the field names.
	 */
	@Override
	public String toString() {
		return "MiniCloudResult{" +
				"guid='" + guid + '\'' +
				", ORDERID='" + orderId + '\'' +
				", PRICEID='" + priceId + '\'' +
				", RESULT='" + result + '\'' +
				", MESSAGE='" + message + '\'' +
				'}';
	}
}
