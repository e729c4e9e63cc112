/* Stand-in for WeChat's app-extend message body (vendor share SDK): the app's own extra info. */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
