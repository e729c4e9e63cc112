/*
 * Static helpers prepare real-name data for display: they map ID type codes to names, mask ID
 * numbers and phone numbers by passing positions to PortalInfoUtils.maskText, and show a toast for
 * network errors.
 */
package com.ixlavik.intelligenceportal.activity.realname;

import android.content.Context;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

public class RealnameUtil {
  // 证件类型 1 身份证 3 护照 4 港澳来往大陆通行证 5 台胞证
  public static String[][] ID_TYPES = {{"1", "身份证"},
      {"3", "护照"}, {"4", "港澳来往大陆通行证"}, {"5", "台胞证"}};

  /**
   * getIdTypeNameById:(根据证件类型id获取证件类型中文名). <br/>
   *
   * @param idTypeId
   * @return 
   */
  public static String getIdTypeNameById(String idTypeId) {
    // The loop checks every cell of every row, so either a code or the name itself matches, and
    // the name in column 1 is returned. For example, "3" gives 护照; an unknown value gives "".
    String idTypeName = "";
    for (int i = 0; i < RealnameUtil.ID_TYPES.length; i++) {
      for (int j = 0; j < RealnameUtil.ID_TYPES[i].length; j++) {
        if (RealnameUtil.ID_TYPES[i][j].equals(String.valueOf(idTypeId))) {
          idTypeName = RealnameUtil.ID_TYPES[i][1];
        }
      }
    }
    return idTypeName;
  }

  /**
   * getIdNumberMain:(证件号码部分用*显示，保留前三位). <br/>
   *
   * @param idNumber
   * @return  
   */
  public static String getIdNumberMain(String idNumber) {
    String xIdNumber = "";
    // String.valueOf turns a null input into "null". Calling length() on null then throws inside
    // the try, so a null number comes back as the text "null".
    xIdNumber = String.valueOf(idNumber);
    try {
      int leng = idNumber.length();
      // The arguments depend on length. Under 7 characters, the number is returned unchanged. From
      // 7 to 9, maskText gets 3 and leng-4, so 8 gives 4. At 10 or more, it gets 3 and leng-7, so
      // an 18-character ID gives 11.
      if (leng < 7) {
        xIdNumber = String.valueOf(xIdNumber);;
      } else if (leng < 10) {
        xIdNumber = PortalInfoUtils.maskText(idNumber, "*", 3, leng - 4);
      } else {
        xIdNumber = PortalInfoUtils.maskText(idNumber, "*", 3, leng - 7);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xIdNumber;
  }

  /**
   * getIdNumber:(展示证件号码时部分用*显示). <br/>
   *
   * @param idNumber
   * @return  
   */
  public static String getIdNumber(String idNumber) {
    String xIdNumber = "";
    xIdNumber = String.valueOf(idNumber);
    try {
      int leng = idNumber.length();
      // maskText gets 1 and leng-2 here, so a 15-character number passes 13.
      xIdNumber = PortalInfoUtils.maskText(idNumber, "*", 1, leng - 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return xIdNumber;
  }

  /**
   * getMobile:(手机号部分用*显示). <br/>
   *
   * @param mobile
   * @return
   */
  public static String getMobile(String mobile) {
    String xMobile = "";
    xMobile = String.valueOf(mobile);
    try {
      int mobileLength = mobile.length();
      // For an 11-digit mobile number, maskText gets 1 and 9. A null mobile is returned as "null",
      // as in the ID helpers.
      xMobile = PortalInfoUtils.maskText(mobile, "*", 1, mobileLength - 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return xMobile;
  }

  /**
   * showNetworkError:(显示网络错误提示). <br/>
   *
   * @param context
   * @param errorCode
   * @param errorMsg
   */
  public static void showNetworkError(Context context, int errorCode, String errorMsg) {
    // A non-empty message is always shown as it is. With no message, only code -10001 shows the
    // generic server toast, and any other code shows nothing.
    if (errorMsg == null || errorMsg.equals("")) {
      if (errorCode == -10001) {
        Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }
  }
}
