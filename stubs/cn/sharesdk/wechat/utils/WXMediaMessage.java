/* Stand-in for the WeChat message that ShareSDK's WeChat handler hands to the app (vendor share SDK). */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
