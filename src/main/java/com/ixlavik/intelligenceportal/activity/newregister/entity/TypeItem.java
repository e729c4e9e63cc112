/*
 * Describes one real-name verification method offered at registration: an id constant, a drawable,
 * a title, a description and a recommend flag, all fixed at construction. getList builds the list
 * of offered methods from the shared IpApplication.configMap. If the map is empty, getList first
 * reloads it from the local cache. It then adds a method only when its config key is missing or
 * its value is anything other than "1". The hand-held ID photo method is added unconditionally.
 */
package com.ixlavik.intelligenceportal.activity.newregister.entity;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.ConfigCache;
import com.ixlavik.intelligenceportal.common.ConfigUpdater;

import java.util.ArrayList;
import java.util.List;

public class TypeItem {

	/**
	 * Holds one of the REGISTER_ constants below; getList uses it to tell the items apart.
	 */
	private final int id;
	private final int imgId;
	private final String type;
	private final String describe;
	/**
	 * Kept as a string flag; getList passes "0", "1" or "2" here.
	 */
	private final String isRecommend;

	/**
	 * 联通
	 */
	public static final int REGISTER_chinaunicon = 1;
	/**
	 * 图片上传
	 */
	public static final int REGISTER_pic = 2;
	public static final int REGISTER_citizen = 3;
	/**
	 * 邀请码
	 */
	public static final int REGISTER_invi = 4;
	/**
	 * 线下窗口
	 */
	public static final int REGISTER_underline = 5;
	/**
	 * 社保
	 */
	public static final int REGISTER_social = 6;
	/**
	 * 公积金
	 */
	public static final int REGISTER_fund = 7;
	/**
	 * 电信
	 */
	public static final int REGISTER_telecom = 8;
	/**
	 * 支付宝
	 */
	public static final int REGISTER_Alipay = 9;
	/**
	 * 移动
	 */
	public static final int REGISTER_yidong = 10;
	/**
	 * 支付宝人脸识别
	 */
	public static final int REGISTER_ZMXY = 11;
	/**
	 * 手机实名认证
	 */
	public static final int REGISTER_PHONE = 12;
	/**
	 * 银联卡实名认证
	 */
	public static final int REGISTER_unionpay = 0;
	/**
	 * 找回密码
	 */
	public static final int REGISTER_BACKPASSWORD = 9999;
	//港澳台Register
	public static final int REGISTER_FOREIGNER = 20;
	//南京人脸
	public static final int REGISTER_DORMENIX = 19;
	
	//全国人脸
	public static final int REGISTER_WHOLECOUNTRY = 21;
	
	public TypeItem(int id, int imgId, String type, String describe,
			String isRecommend) {
		this.id = id;
		this.imgId = imgId;
		this.type = type;
		this.describe = describe;
		this.isRecommend = isRecommend;
	}

	public int getId() {
		return id;
	}

	public int getImgId() {
		return imgId;
	}

	public String getType() {
		return type;
	}

	public String getDescribe() {
		return describe;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	/**
	 * Returns a new list on every call, in the order the items are added. Example: with an empty
	 * map and an empty cache, all ten gated items plus the photo item are returned. getList never
	 * adds the chinaunicon, citizen, social, telecom or yidong types.
	 */
	public static List<TypeItem> getList() {
		
		// Any exception from reading the cache or loading it is printed and swallowed. The list is
		// then built from whatever configMap holds, even if it is still empty.
		try {
			// 配置为空时从本地缓存重新加载
			if(IpApplication.configMap.isEmpty()){
				ConfigUpdater configUpdater = ConfigUpdater.getInstance(IpApplication.getInstance());
				ConfigCache configCache = ConfigCache.getInstance();
				configUpdater.loadConfigList(configCache.readConfigList(IpApplication.getInstance()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<TypeItem> typeList = new ArrayList<TypeItem>();

		// 全国人脸
		if(!IpApplication.configMap.containsKey("isWholeCountryGood")||!"1".equals(IpApplication.configMap.get("isWholeCountryGood").getValue())){
			// Example: if isWholeCountryGood maps to "1", this item is skipped; if the key is
			// absent or maps to "0", it is added. Because || short-circuits, getValue() is only
			// reached when the key exists.
			typeList.add(new TypeItem(TypeItem.REGISTER_WHOLECOUNTRY,
					R.drawable.register_grobalfacedetect, "公安部实名认证", "", "2"));
		}
		
		// 公积金
		if(!IpApplication.configMap.containsKey("is_gjj_good")||!"1".equals(IpApplication.configMap.get("is_gjj_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_fund,
					R.drawable.register_fund, "公积金帐号认证", "", "1"));
		}
		// 支付宝
		if(!IpApplication.configMap.containsKey("is_alipay_good")||!"1".equals(IpApplication.configMap.get("is_alipay_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_Alipay,
					R.drawable.register_alipay, "支付宝帐号认证", "", "0"));
		}

		// 手机实名认证
		if(!IpApplication.configMap.containsKey("is_mobileReg_good")||!"1".equals(IpApplication.configMap.get("is_mobileReg_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_PHONE,
					R.drawable.register_phone, "手机实名认证", "", "0"));
		}
		// 银行卡实名认证
		if(!IpApplication.configMap.containsKey("is_bank_good")||!"1".equals(IpApplication.configMap.get("is_bank_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_unionpay,
					R.drawable.register_unionpay,
					"银联卡实名认证", "", "1"));
		}
		//常驻人口人脸
		if(!IpApplication.configMap.containsKey("is_face_good")||!"1".equals(IpApplication.configMap.get("is_face_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_DORMENIX,
					R.drawable.register_nanjingface, "常住人口人脸识别",
					"", "1"));
		}
		
		// 支付宝人脸识别
		if(!IpApplication.configMap.containsKey("is_faceRec_good")||!"1".equals(IpApplication.configMap.get("is_faceRec_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_ZMXY,
					R.drawable.register_face, "支付宝人脸识别", "", "1"));
		}
		
		
		// 图片
		typeList.add(new TypeItem(TypeItem.REGISTER_pic,
				R.drawable.register_pic, "手持身份证照片认证", "", "1"));
		
		//港澳台/外籍人士
		if(!IpApplication.configMap.containsKey("is_unionpay_good")||!"1".equals(IpApplication.configMap.get("is_unionpay_good").getValue())){
			// The foreign-resident item is gated on the is_unionpay_good key, while the bank-card
			// item above uses is_bank_good.
			typeList.add(new TypeItem(TypeItem.REGISTER_FOREIGNER,
					R.drawable.register_foreigners, "港澳台/外籍人士认证", "", "1"));
		}

		

		// 线下窗口
		if(!IpApplication.configMap.containsKey("is_underline_good")||!"1".equals(IpApplication.configMap.get("is_underline_good").getValue())){
			typeList.add(new TypeItem(TypeItem.REGISTER_underline,
					R.drawable.register_underline, "线下窗口认证", "", "1"));
		}
		// 邀请码
		if(!IpApplication.configMap.containsKey("is_invitecode_good")||!"1".equals(IpApplication.configMap.get("is_invitecode_good").getValue())){
			// Only this item carries a non-empty description.
			typeList.add(new TypeItem(TypeItem.REGISTER_invi,
					R.drawable.register_invi, "邀请码认证", "适用于已收到邀请码的用户", "1"));
		}
		return typeList;
	}

	/**
	 * Reads the china_mobile_flow setting and returns "" when the key is absent or its value is
	 * null or empty.
	 */
	private static String getYiDongFlow(){
		String value = "";
		// containsKey is checked first, so get(...) is never dereferenced for a missing key. The
		// null check comes before the empty-string test.
		if(IpApplication.configMap.containsKey("china_mobile_flow")&&IpApplication.configMap.get("china_mobile_flow").getValue()!=null&&!"".equals(IpApplication.configMap.get("china_mobile_flow").getValue())){
			value = IpApplication.configMap.get("china_mobile_flow").getValue();
		}
		return value;
	}
}
