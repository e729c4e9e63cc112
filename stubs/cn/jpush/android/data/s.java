/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.data;

/** A rich-page message: I is the downloaded page's file. */
public class s extends c_2 {
    public String I;
}
