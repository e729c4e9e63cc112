/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.util;

/** The SDK's log; the stand-in writes nothing. */
public class z {
    public static void a() {
    }

    public static void b() {
    }

    public static void d() {
    }

    public static void e() {
    }

    public static void h() {
    }
}
