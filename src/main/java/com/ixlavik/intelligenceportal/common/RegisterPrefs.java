/*
 * Holds registration and binding state for the sign-up flow. It combines static flags, type
 * strings and a four-row region table with lookup helpers, and a context-bound singleton whose
 * getters reread values from the "data" shared preferences into fields and whose setters write
 * straight to that file with commit(). The setters do not update the matching fields, so a field
 * stays stale until its getter runs again. Some fields, such as password, are neither saved nor
 * loaded by any method here.
 */
package com.ixlavik.intelligenceportal.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public final class RegisterPrefs
{
  public static AlarmManager alarmManager = null;
  public static PendingIntent alarmIntent = null;
  static RegisterPrefs instance = null;
  public static String typeO = "1";
  public static String typeP = "1";
  public static String typeQ = "0";
  public static String typeR = "0";
  public static String typeS = "1";
  public static String typeT = "2";
  public static String typeU = "3";
  public static String typeV = "4";
  public static boolean flagW = false;
  public static boolean flagX = false;
  public static boolean flagY = false;
  public static boolean flagZ = false;
  public static boolean flagA = false;
  public static boolean flagB = false;
  public static boolean flagC = false;
  public static boolean flagG = false;
  /** A registration waits for its first login. */
  public static boolean registerPending = false;
  /**
   * Each row is {code, name}. The indexed helpers read rows directly, so a valid index runs from 0
   * to 3.
   */
  public static String[][] regionTable = { { "1", "" }, { "3", "" }, { "4", "港澳居民来往内地通行证" }, { "5", "台湾居民来往大陆通行证" } };
  public final Context context;
  public Handler handler;
  public boolean flagH = false;
  public String regType = "0";
  public String bindTypeDefault = "1";
  public String bindType = "0";
  public String userName = "";
  public String bindingAccount = "";
  public String bindingPassword = "";
  public String idNumber = "";
  public String citizenCard = "";
  public String password = "";
  public String tel = "";
  public String nfcCard = "";
  public String nfcMail = "";
  public String backPasswordUserId = "";
  public String idType = "";
  public String savedKeyValue = "";
  public String savedValue;
  
  private RegisterPrefs(Context context)
  {
    this.context = context;
  }
  
  /**
   * The first context passed is kept, and later calls reuse it whatever they pass.
   */
  public static RegisterPrefs getInstance(Context context)
  {
    if (instance == null) {
      instance = new RegisterPrefs(context);
    }
    return instance;
  }
  
  public static String getRegionCodeAt(int index)
  {
    // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    return regionTable[index][0];
  }
  
  public static String getRegionNameAt(int index)
  {
    return regionTable[index][1];
  }
  
  // Returns the name of the last table row that has an entry equal to the given code.
  public static String getRegionNameByCode(String code)
  {
    // The result stays empty when no entry matches.
    String name = "";
    for (int row = 0; row < regionTable.length; row++) {
      for (int column = 0; column < regionTable[row].length; column++) {
        // Both columns of each row are compared, and String.valueOf turns a null code into "null"
        // instead of throwing.
        if (regionTable[row][column].equals(String.valueOf(code))) {
          name = regionTable[row][1];
        }
      }
    }
    return name;
  }
  
  public final String getBindType()
  {
    // Returns "" when nothing is stored, and overwrites the field's default "0" with that empty
    // string.
    this.bindType = this.context.getSharedPreferences("data", 0).getString("Register_bindType", "");
    return this.bindType;
  }
  
  public final String getIdNumber()
  {
    this.idNumber = this.context.getSharedPreferences("data", 0).getString("Register_IdNumber", "");
    return this.idNumber;
  }
  
  public final String getNfcCard()
  {
    this.nfcCard = this.context.getSharedPreferences("data", 0).getString("Register_NfcCard", "");
    return this.nfcCard;
  }
  
  public final String getPassword()
  {
    // Returns only the in-memory field, since there is no stored copy to reread.
    return this.password;
  }
  
  public final String getRegType()
  {
    this.regType = this.context.getSharedPreferences("data", 0).getString("Register_regType", "");
    return this.regType;
  }
  
  public final String getSavedKeyValue()
  {
    return this.context.getSharedPreferences("data", 0).getString("", "");
  }
  
  public final String getUserName()
  {
    this.userName = this.context.getSharedPreferences("data", 0).getString("Register_UserName", "");
    return this.userName;
  }
  
  public final void setBindType(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_bindType", value);
    // The bindType field keeps its old value until getBindType is called again.
    editor.commit();
  }
  
  public final void setBackPasswordUserId(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_backPasswordUserId", value);
    editor.commit();
  }
  
  public final void setBindingAccount(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_BindingAccount", value);
    editor.commit();
  }
  
  public final void setBindingPassword(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_BindingPassword", value);
    editor.commit();
  }
  
  public final void setCitizenCard(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_CitizenCard", value);
    editor.commit();
  }
  
  public final void setIdNumber(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_IdNumber", value);
    editor.commit();
  }
  
  public final void setRegType(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_regType", value);
    editor.commit();
  }
  
  public final void setSavedKeyValue(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("", value);
    editor.commit();
  }
  
  public final void setTel(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_Tel", value);
    editor.commit();
  }
  
  public final void setType(int type)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    // Stored as an int under its own key, and no method here reads it back.
    editor.putInt("Register_Type", type);
    editor.commit();
  }
  
  public final void setUserName(String value)
  {
    SharedPreferences.Editor editor = this.context.getSharedPreferences("data", 0).edit();
    editor.putString("Register_UserName", value);
    editor.commit();
  }
}
