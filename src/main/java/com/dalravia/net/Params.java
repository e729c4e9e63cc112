/*
 * Builds the request parameters for the common-info call: a new RequestParams holding only the
 * userId entry.
 */
package com.dalravia.net;

import com.loopj.android.http.RequestParams;

public class Params {
	private static RequestParams getTempParams() {
		return new RequestParams();
	}
	public static RequestParams getParams_common(String userID) {
		RequestParams params = getTempParams();
		params.put("userId", userID);
		return params;
	}
}
