/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.data;

import java.io.Serializable;

/** A rich-push message the download service handles: its id (c), title (s), state flags and kind. */
public class c_2 implements Serializable {
    public String c;
    public String s;
    public String t;
    public int z_2;
    public boolean v;
    public boolean w;
    public boolean x;

    /** An application to download and install (see i). */
    public boolean a() {
        return this instanceof i;
    }

    /** A rich page to download (see s). */
    public boolean b() {
        return this instanceof s;
    }

    /** Whether the user may clear its notification. */
    public boolean c() {
        return true;
    }

    /** A message that only shows a notification. */
    public boolean e() {
        return !a() && !b();
    }
}
