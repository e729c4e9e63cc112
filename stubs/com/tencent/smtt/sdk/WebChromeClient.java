// Stand-in for the Tencent X5 web core (vendor SDK): the chrome client with the default behaviour
// (called members only).
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
