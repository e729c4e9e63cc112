/*
 * Holds process-wide values and small text and coordinate helpers. Static fields keep session
 * data: token, phone, name, address, an enabled flag and a parsed integer, each set and read
 * through plain static accessors with no persistence. Fixed office and service contact data are
 * public mutable statics. The helpers mask ID and phone numbers, parse and correct coordinates,
 * map codes to text, and build coloured spans from delimited strings.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;

public final class PortalInfoUtils
{
    public PortalInfoUtils()
    {
        retryCount = 0;
    }
    
    public static PortalInfoUtils getInstance()
    {
        if (instance == null)
        {
            instance = new PortalInfoUtils();
        }
        return instance;
    }
    
    private static PortalInfoUtils instance;
    
    private int retryCount;
    
    /**
     * Static, so one token serves the whole process; it stays null until setAccessToken is called.
     */
    private static String accessToken;
    public static String getAccessToken()
    {
        return accessToken;
    }

    public static void setAccessToken(String token)
    {
        accessToken = token;
    }
    
    private static String userPhone;

    public static String getUserPhone()
    {
        return userPhone;
    }

    public static void setUserPhone(String userPhone)
    {
        PortalInfoUtils.userPhone = userPhone;
    }

    private static String userName;

    public static String getUserName()
    {
        return userName;
    }

    public static void setUserName(String userName)
    {
        PortalInfoUtils.userName = userName;
    }
    
    private static String userAddress;
    
    public static String getUserAddress() {
		return userAddress;
	}

	public static void setUserAddress(String userAddress) {
		PortalInfoUtils.userAddress = userAddress;
	}
    
    
    /**
     * Public and non-final, so any caller can overwrite these defaults at run time.
     */
    public static String firstOfficePhone = "000-00000001";
    public static String secondOfficePhone = "00000002";
    public static String firstOfficeAddress = "示例路1号";
    public static String secondOfficeAddress = "示例区样板路2号";
    public static double firstOfficeLatitude = 32.046575;
    public static double secondOfficeLatitude = 31.329731;
    public static double firstOfficeLongitude = 118.807764;
    public static double secondOfficeLongitude = 118.874236;
    public static String thirdOfficePhone = "00000003";
    public static String fourthOfficePhone = "00000004";
    public static String thirdOfficeAddress = "示例区样板路3号";
    public static String fourthOfficeAddress = "示例区样板路4号";
    public static double thirdOfficeLatitude = 32.0;
    public static double fourthOfficeLatitude = 31.9;
    public static double thirdOfficeLongitude = 118.7;
    public static double fourthOfficeLongitude = 118.8;
    public static String firstServicePhone = "000-00000003";
    public static String secondServicePhone = "000-00000004";
    public static String firstServiceAddress = "示例路3号";
    public static String secondServiceAddress = "示例区样板路4号";
    public static double firstServiceLatitude = 32.078545;
    public static double secondServiceLatitude = 32.078545;
    public static double firstServiceLongitude = 118.790883;
    public static double secondServiceLongitude = 118.790883;
    
    /**
     * Keeps the text before fromIndex, appends maskString once for every index from fromIndex to
     * toIndex inclusive, then keeps the text after toIndex. Both indices are first clamped to the
     * length and toIndex is raised to fromIndex, so at least one mask is added. The count uses the
     * clamped toIndex, so "abc" with 1 and 10 yields "a***". source must be non-null and fromIndex
     * non-negative.
     */
    public final static String maskText(String source, String maskString, int fromIndex, int toIndex)
	{
		// 进行一些约束
		int length = source.length();
		fromIndex = length < fromIndex ? length : fromIndex;
		toIndex = length < toIndex ? length : toIndex;
		toIndex = toIndex < fromIndex ? fromIndex : toIndex;

		// 拼装返回值
		StringBuilder sb = new StringBuilder();
		// 从头到开始打码位置
		sb.append(source.substring(0, fromIndex));
		// 根据range长度添加maskString
		for(int i = fromIndex; i <= toIndex; i++)
		{
			sb.append(maskString);
		}
		// 补齐剩下的字符串，注意要从结束位置+1开始
		if ((toIndex + 1) < length)
		{
			sb.append(source.substring(toIndex + 1, length));
		}
		// 返回
		return sb.toString();
	}
    
    //按证件号或手机号的长度打码
  	public final static String maskIdOrPhone(String s)
  	{
  		String result = "";
  		// Length 18 masks indices 8..16 and keeps the first 8 and the last character; length 15
  		// keeps 6 and 1; length 11 keeps 3 and 2, so "12345678901" becomes "123******01". Any
  		// other length returns "", and null throws.
  		if(s.length() == 18)
  		{
  			result = PortalInfoUtils.maskText(s, "*", 8, 16);
  		}
  		else if(s.length() == 15)
  		{
  			result = PortalInfoUtils.maskText(s, "*", 6, 13);
  		}
  		else if(s.length() == 11)
  		{
  			result = PortalInfoUtils.maskText(s, "*", 3, 8);
  		}
  		return result;
  	}
  	
  	public final static boolean isValidLength(String s)
  	{
  		boolean isValid = false;
  		if(s != null && (s.length() == 18 || s.length() == 15 || s.length() == 11))
  		{
  			isValid = true;
  		}
  		return isValid;
  	}
  	
  	/**
  	 * Runs two correction rounds around the GPS-to-Baidu converter: each round converts the
  	 * current point and shifts it by the gap between source and that result, so the returned point
  	 * converts to near source. With a constant offset d, the first round gives source − d, which
  	 * converts exactly to source, so the second round adds nothing.
  	 */
  	public final static LatLng gpsToBaiduCoord(LatLng source)
    {
    	CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(source);
		LatLng desc = converter.convert();
		
		double lat = source.latitude - desc.latitude;
		double lng = source.longitude - desc.longitude;
		
		LatLng addResult = new LatLng(source.latitude + lat, source.longitude + lng);

		converter.coord(addResult);
		desc = converter.convert();
		
		lat = source.latitude - desc.latitude;
		lng = source.longitude - desc.longitude;
		addResult = new LatLng(addResult.latitude + lat, addResult.longitude + lng);
		return addResult;
    }
  	
  	/**
  	 * Expects "lat,lng", so "32.05,118.79" gives latitude 32.05; null, empty, one-character or
  	 * comma-free input returns null, and a non-numeric part throws NumberFormatException.
  	 */
  	public final static LatLng parseLatLng(String s)
  	{
  		if(s == null || s.equals("") || s.length() == 1 || s.indexOf(",") == -1)
  		{
  			return null;
  		};
  		String[] strArray = s.split(",");
  		double lat = Double.parseDouble(strArray[0]);
  		double lng = Double.parseDouble(strArray[1]);
  		LatLng desLatLng = new LatLng(lat, lng);
  		return desLatLng;
  	}

  	/**
  	 * Keeps the fix only when the city code is "315"; any other code, null included, yields the
  	 * fixed point 32.047999, 118.790610.
  	 */
  	public static LatLng getLocationLatLng(BDLocation location)
  	{
  		String cityCode = location.getCityCode();
  		LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
  		if("315".equals(cityCode))
  		{
  			return currentLoc;
  		}
  		else
  		{
  			LatLng defaultLoc = new LatLng(32.047999, 118.790610);
  			return defaultLoc;
  		}
  	}

	private static boolean enabled;

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void setEnabled(boolean enabled)
	{
		PortalInfoUtils.enabled = enabled;
	}

	/**
	 * Returns the value of the "qid" parameter that MoudleWebActivity parses from account_setting,
	 * or "" when getParam gives null.
	 */
	public static String getQid(String account_setting)
	{
		String qid = "";

		MoudleWebActivity.WebParam param = MoudleWebActivity.getParam(MoudleWebActivity.parasParams(account_setting), "qid");
		if (param != null) qid = param.getValue();
		return qid;
	}
	
	/**
	 * The literal text "null" also counts as empty; whitespace is not trimmed, so " " does not.
	 */
	public static boolean isNullOrEmpty(String str)
	{
		return str == null || "".equals(str) || "null".equals(str);
	}
	
	public static String getPaymentStatusText(String status)
	{
		String text = "";
		if("01".equals(status))
		{
			text = "欠费";
		}
		else if("02".equals(status))
		{
			text = "部分结清";
		}
		else if("03".equals(status))
		{
			text = "全部结清";
		}
		else if("04".equals(status))
		{
			text = "坏账核销";
		}
		else if("05".equals(status))
		{
			text = "差错";
		}
		return text;
	}
	
	private static int intValue;

	/**
	 * Null or non-numeric input stores 0 after printing the trace, so getIntValue cannot tell a
	 * failed parse from a real 0.
	 */
	public static void setIntValue(String string)
	{
		int temp = 0;
		try
		{
			temp = Integer.parseInt(string);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		PortalInfoUtils.intValue = temp;
	}

	public static int getIntValue()
	{
		return intValue;
	}
	
	public static double parseDoubleSafe(String input)
	{
		double result = 0;
		try
		{
			result = Double.parseDouble(input);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The delimiter is picked by priority: "#", else "$", else "*", each with its own highlight
	 * colour. Fewer than three parts colour the whole text plainly. Otherwise only the first three
	 * parts are joined, so "Pay #30# now" becomes "Pay 30 now" with indices 4 to 6 highlighted,
	 * and text from a third delimiter onward is dropped.
	 */
	public static SpannableStringBuilder buildOrangeSpan(Context context,String source)
	{
		String split = "\\#";;//分隔符非数字（通常为# 或者$或者*）
		int color = context.getResources().getColor(R.color.newmy_orange);//默认分隔符产生的高亮颜色为橙色
		if (source.contains("#")) {
			 split = "\\#";
			 color = context.getResources().getColor(R.color.newmy_orange);
		}
		else if (source.contains("$")) {
			split = "\\$";
			 color = context.getResources().getColor(R.color.reservation_red);
		}
		else if (source.contains("*")) {
			  split = "\\*";
			 color = context.getResources().getColor( R.color.reservation_lightgreen);
		}
		String[] strs = source.split(split,-1);//获取分隔符 两端文字信息及中间文字颜色属性
		if (strs.length<3) {//若为垃圾信息则直接返回
			SpannableStringBuilder ssb = new SpannableStringBuilder(source);
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.newmy_detailcolor)), 0, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//整段文字
			return ssb;
		}
		//填充颜色字符串 拼接字符串
		 source = strs[0]+strs[1]+strs[2];
		SpannableStringBuilder ssb = new SpannableStringBuilder(source);
		ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.newmy_detailcolor)), 0, strs[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第一段文字
		ssb.setSpan(new ForegroundColorSpan(color), (strs[0].length()),strs[0].length()+strs[1].length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);//中间高亮文字
		ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.newmy_detailcolor)), strs[0].length()+strs[1].length()
				,strs[0].length()+strs[1].length()+strs[2].length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第三段文字

		
		return ssb;
	}
	
	
/**
 * Parses exactly like buildOrangeSpan, but plain text uses my_gray and the "#" highlight uses
 * mecolor.
 */
public static SpannableStringBuilder buildGraySpan(Context context,String source)
{
	String split = "\\#";;
	int color = context.getResources().getColor(R.color.mecolor);
	if (source.contains("#")) {
		 split = "\\#";
		 color = context.getResources().getColor(R.color.mecolor);
	}
	else if (source.contains("$")) {
		split = "\\$";
		 color = context.getResources().getColor(R.color.reservation_red);
	}
	else if (source.contains("*")) {
		  split = "\\*";
		 color = context.getResources().getColor( R.color.reservation_lightgreen);
	}
	
	
	String[] strs = source.split(split,-1);
	if (strs.length<3) {//若为垃圾信息则直接返回
		SpannableStringBuilder ssb = new SpannableStringBuilder(source);
		ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.my_gray)), 0, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//整段文字
		return ssb;
	}
	//填充颜色字符串 拼接字符串
	 source = strs[0]+strs[1]+strs[2];
	SpannableStringBuilder ssb = new SpannableStringBuilder(source);
	ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.my_gray)), 0, strs[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第一段文字
	ssb.setSpan(new ForegroundColorSpan(color), (strs[0].length()),strs[0].length()+strs[1].length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);//中间高亮文字
	ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.my_gray)), strs[0].length()+strs[1].length()
			,strs[0].length()+strs[1].length()+strs[2].length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第三段文字

	
	return ssb;
}


/**
 * True for anything Double.parseDouble accepts, including "1e3", "NaN" and text with surrounding
 * spaces; null returns false.
 */
public static boolean isNumeric(String str)
{
	try
	{
		double d = Double.parseDouble(str);
		return true;
	}
	catch(Exception ex)
	{
		return false;
	}
}

	/**
	 * Removes every "##" and colours three stretches: before the first marker, up to the second
	 * (highlighted), and the rest. Without "##", reading strs[1] throws, and the catch leaves only
	 * the first span set.
	 */
	public static SpannableString buildDetailSpan(Context context,String source)
	{
		if(source == null)
		{
			return null;
		}
		String[] strs = source.split("##");
		SpannableString ssb = new SpannableString(source.replaceAll("##", ""));
		try
		{
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.newmy_detailcolor)), 0, strs[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.newmy_orange)), strs[0].length(), strs[0].length()+strs[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.newmy_detailcolor)), strs[0].length()+strs[1].length(), ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return ssb;
	}

	public String label;
	public int sortIndex;

	/**
	 * 1, 2 and 3 map to "SF", "DF" and "RQ"; any other type gives "".
	 */
	public static String getCodeByType(int type){
		String code="";
		switch (type){
			case 1:
				code="SF";
				break;
			case 2:
				code="DF";
				break;
			case 3:
				code="RQ";
				break;
		}
		return code;
	}
}
