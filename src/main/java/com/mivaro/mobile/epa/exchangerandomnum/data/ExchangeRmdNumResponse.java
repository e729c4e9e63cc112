/*
 * Turns the JSON reply of the exchange call into public fields and, on success, an
 * ExchangeRmdNumBean. The constructor runs parse, which reads responseCode, responseMsg and
 * merchant_user_ticket from the top level. Only when responseCode is "0000" does it call
 * parseData, on the nested responseData object if present or on the top-level object otherwise.
 * parseData reads each value into a local, applying defaults and conversions, then copies them
 * into the bean through its setters. The constructor logs any JSONException instead of passing it
 * on, so bean is null whenever the input is null or the code is not "0000".
 */
package com.mivaro.mobile.epa.exchangerandomnum.data;

import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRmdNumResponse {

	// 错误码
	public String responseCode;

	// 错误信息
	public String responseMsg;

	/**
	 * Read from the top-level merchant_user_ticket key, beside responseCode, and not from
	 * responseData.
	 */
	public String merchantUserTicket;

	public ExchangeRmdNumBean bean;

	public ExchangeRmdNumResponse(JSONObject jsonObject) {
		try {
			parse(jsonObject);
		} catch (JSONException e) {
			LogUtils.logException(e);
		}
	}

	private void parse(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}

		// optString yields "" for missing keys, so these three fields are non-null whenever
		// jsonObject is non-null.
		responseCode = jsonObject.optString("responseCode");
		responseMsg = jsonObject.optString("responseMsg");
		merchantUserTicket = jsonObject.optString("merchant_user_ticket");
		if ("0000".equals(responseCode)) {

			// getJSONObject throws when responseData is not an object; the constructor logs that
			// error and bean stays null.
			if (jsonObject.has("responseData")) {
				JSONObject body = jsonObject.getJSONObject("responseData");
				parseData(body);
			} else {
				parseData(jsonObject);
			}
		}
	}

	private void parseData(JSONObject body) throws JSONException {
		if (body != null) {

			// bean is assigned before any field is read. A later JSONException leaves a non-null
			// bean with every field at its default, because all setters run only at the end.
			bean = new ExchangeRmdNumBean();
			
			String accountNo = body.optString("accountNo");
			String userName = body.optString("name");
			String bindMobile = body.optString("bindMobile");
			String idType = body.optString("idType");
			String idNo = body.optString("idNo");
			String birthDay = "";
			// Takes four characters of idNo: for an 18-character id, indices 10 to 13
			// (substring(10,14)); for a 15-character id, indices 8 to 11. Any other length, or an
			// empty idNo, leaves birthDay as "".
			if(!TextUtils.isEmpty(idNo)){
				if(idNo.length() == 18){
					int start = 10;
					int end = 14;
					String s = idNo.substring(start,end);
					birthDay = s;
				}else if(idNo.length() == 15){
					int start = 8;
					int end = 12;
					String s = idNo.substring(start, end);
					birthDay = s;
				}
				
			}
			String logonId = body.optString("alias");
			boolean isUserInfoFull = "1".equals(body.optString("isUserInfoFull"));
			String cipher = body.optString("cipher");
			String plicFlag = body.optString("plicFlag");
			boolean isCompleteInfo = "true".equals(body.optString("isCompleteInfo"));
			boolean isExistRemainPIC = "true".equals(body.optString("isExsitRemainPIC"));
			// authStatus and authFlagSimple start at false and "01" and keep those values when
			// authFlag is absent. Example: authFlag "3" gives true and "02", "2" gives true and
			// "03", and "4", "" or "7" give false and "01".
			String authFlagSimple = "01";
			boolean authStatus = false;
			if(body.has("authFlag")){
				String authFlag = body.getString("authFlag");
				if (!TextUtils.isEmpty(authFlag) && (authFlag.equals("4") || authFlag.equals("5"))) {
					authStatus = false;
					authFlagSimple = "01";
				} else if (authFlag.equals("0") || authFlag.equals("3")) {
					authStatus = true;
					authFlagSimple = "02";
				} else if (authFlag.equals("2")) {
					authStatus = true;
					authFlagSimple = "03";
				}else{
					authStatus = false;
					authFlagSimple = "01";
				}
			}

			boolean accountFreezeStatus = false;
			AccountFreezeDetail mAccountFreezeDetail = null;
			if (body.has("accountFreezeStatus")) {
				// Any value other than "0", even "", marks the account frozen, and unfressInfo is
				// read only in that case.
				accountFreezeStatus = !"0".equals(body.getString("accountFreezeStatus"));
				if (accountFreezeStatus && body.has("unfressInfo")) {
					// "unfressInfo" holds JSON as a string and is parsed a second time. Invalid
					// text is logged, leaves the freeze detail null, and parsing continues.
					String freezeInfo = body.getString("unfressInfo");
					try {
						JSONObject jsonObject = new JSONObject(freezeInfo);
						mAccountFreezeDetail = new AccountFreezeDetail(jsonObject);
					} catch (JSONException e) {
						LogUtils.logException(e);
					}
				}
			}


			String userIconURL = body.optString("userIconURL");
			String simplepwdStatus = body.optString("simplepwdStatus");
			boolean simplepwdLock = "true".equals(body.optString("simplepwdLock"));

			boolean isExistsAdvanced = false;
			if (body.has("isExistsAdvanced")) {
				// Present with any value but "0" means true; an absent key keeps false.
				isExistsAdvanced = !"0".equals(body.optString("isExistsAdvanced"));
			}
			// Defaults to "1" only when the key is absent.
			String limitLoginStatus = "1";
			if(body.has("limitLoginStatus")){
				limitLoginStatus = body.getString("limitLoginStatus");
			}
			String registerTime = body.optString("registerTime");
			boolean isViolation = false;
			if (body.has("isViolation")) {
				isViolation = "1".equals(body.getString("isViolation"));
			}
			String email = body.optString("email");
			boolean isExistLoginPwd = false;
			if (body.has("isExistLoginPwd")) {
				isExistLoginPwd = body.getString("isExistLoginPwd").equals("true");
			}

			String userType = body.optString("userType");
			String riskType = body.optString("riskType");
			
			// riskType is text that holds a JSON array, and each element becomes a string in
			// riskTypeList. A parse error is logged and keeps the elements added before it, and
			// the raw riskType text is still stored on the bean.
			List<String> riskTypeList = new ArrayList<>();
			if(!TextUtils.isEmpty(riskType)){
				// 解析riskType
				try {
					JSONArray array = new JSONArray(riskType);
					int len = array.length();
					for(int i=0;i<len;i++){
						String temp = array.getString(i);
						riskTypeList.add(temp);
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
			
			
			

			String aliasType = body.optString("aliasType");
			String accountBalance = body.optString("accountBalance");
			String custNo = body.optString("custNo");
			// "0" when the key is absent; a present key uses its own value.
			String hasPayPwd = "0";
			if(body.has("hasPayPwd")){
				hasPayPwd = body.optString("hasPayPwd","0");
			}
			String isNewUserArea = body.optString("isNewUserArea","");

			// Lower-casing makes "NULL" and "Null" collapse to "" as well.
			if (TextUtils.isEmpty(isNewUserArea) || "null".equals(isNewUserArea.toLowerCase())) {
				isNewUserArea = "";
			}

			String province = body.optString("province");

			String city = body.optString("city");

			String county = body.optString("district");

			String address = body.optString("address");

			String occupation = body.optString("occupation");
			// "-1" stands in only when the biUserType key is absent.
			String biUserType = body.optString("biUserType","-1");
			String faceLoginSwitch = body.optString("faceLoginSwitch");

			String gradeName = body.optString("gradeName","");
			if(TextUtils.isEmpty(gradeName)||"null".equals(gradeName)){
				gradeName = "";
			}
			String registSource = body.optString("registSource","");
			bean.setAccountNo(accountNo);
			bean.setUserName(userName);
			bean.setBindMobile(bindMobile);
			bean.setIdType(idType);
			bean.setIdNo(idNo);
			bean.setLogonId(logonId);
			bean.setUserInfoFull(isUserInfoFull);
			bean.setCipher(cipher);
			bean.setPlicFlag(plicFlag);
			bean.setCompleteInfo(isCompleteInfo);
			bean.setExistRemainPIC(isExistRemainPIC);
			bean.setAuthStatus(authStatus);
			bean.setAuthFlagSimple(authFlagSimple);
			bean.setAccountFreezeStatus(accountFreezeStatus);
			bean.setUserIconURL(userIconURL);
			bean.setSimplepwdStatus(simplepwdStatus);
			bean.setSimplepwdLock(simplepwdLock);
			bean.setExistsAdvanced(isExistsAdvanced);
			bean.setLimitLoginStatus(limitLoginStatus);
			bean.setRegisterTime(registerTime);
			bean.setViolation(isViolation);
			bean.setEmail(email);
			bean.setExistLoginPwd(isExistLoginPwd);
			bean.setUserType(userType);
			bean.setRiskType(riskType);
			bean.setAliasType(aliasType);

			bean.setAccountBalance(accountBalance);
			bean.setCustNo(custNo);
			bean.setHasPayPwd(hasPayPwd);

			bean.setIsNewUserArea(isNewUserArea);

			bean.setBirthDay(birthDay);

			bean.setProvince(province);
			bean.setCity(city);
			bean.setCounty(county);

			bean.setAddress(address);

			bean.setOccupation(occupation);
			bean.setFreezeInfo(mAccountFreezeDetail);

			bean.setRiskTypeList(riskTypeList);
			bean.setBiUserType(biUserType);
			bean.setFaceLoginSwitch(faceLoginSwitch);
			bean.setGradeName(gradeName);
			bean.setRegistSource(registSource);
		}
	}
}
