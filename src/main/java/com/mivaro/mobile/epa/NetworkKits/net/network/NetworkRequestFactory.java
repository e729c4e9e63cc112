/*
 * Chooses the NetworkRequest implementation from one static flag: the OkHttp one when set,
 * otherwise the HttpURLConnection one, a new instance per call.
 */
package com.mivaro.mobile.epa.NetworkKits.net.network;

public class NetworkRequestFactory {

  private static boolean isOKHttpOpen;

  public static boolean isOKHttpOpen() {
    return isOKHttpOpen;
  }

  public static void setOKHttpOpen(boolean OKHttpOpen) {
    isOKHttpOpen = OKHttpOpen;
  }

  public static NetworkRequest getNetworkRequest() {
    if (isOKHttpOpen()) {
      return new OKHttpNetworkRequest();
    } else {
      return new HttpUrlConnectionNetworkRequest();
    }
  }
}
