/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.data;

/** An application message: package a, version G/H, file P once downloaded, notify (N) and install (O) flags. */
public class i extends c_2 {
    public String a;
    public String E;
    public String G;
    public int H;
    public boolean I;
    public boolean N;
    public boolean O;
    public String P;
}
