/*
 * Stand-in for the AndPermission runtime-permission library (com.yanzhenjie:permission, no longer
 * served by a registry). A request asks the system what is granted now: the granted action gets
 * the whole list when every permission is held, else the denied action gets the missing ones.
 * b_2 is the library's obfuscated name for this class, used by some callers.
 */
package com.yanzhenjie.permission;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Options with(Context context) {
        return new Options(context);
    }

    public static Options with(Fragment fragment) {
        return new Options(fragment.getActivity());
    }

    public static Options with(android.support.v4.app.Fragment fragment) {
        return new Options(fragment.getActivity());
    }

    /** True when one of the permissions is not held (the user refused it). */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        return !missing(context, permissions).isEmpty();
    }

    static List<String> missing(Context context, List<String> permissions) {
        List<String> out = new ArrayList<String>();
        if (permissions == null) {
            return out;
        }
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                out.add(p);
            }
        }
        return out;
    }

    /** One permission request, built by chained calls and run by start(). */
    public static class Options implements RequestExecutor, h {
        private final Context context;
        private List<String> permissions = new ArrayList<String>();
        private Action granted;
        private Action denied;

        Options(Context context) {
            this.context = context;
        }

        public Options permission(String... names) {
            permissions = new ArrayList<String>(Arrays.asList(names));
            return this;
        }

        public Options permission(String[]... groups) {
            permissions = new ArrayList<String>();
            for (String[] g : groups) {
                permissions.addAll(Arrays.asList(g));
            }
            return this;
        }

        public Options a(String... names) {
            return permission(names);
        }

        public Options rationale(Rationale rationale) {
            return this;
        }

        public Options a(f rationale) {
            return this;
        }

        public Options onGranted(Action action) {
            granted = action;
            return this;
        }

        public Options a(Action action) {
            return onGranted(action);
        }

        public Options onDenied(Action action) {
            denied = action;
            return this;
        }

        public Options b(Action action) {
            return onDenied(action);
        }

        public void start() {
            execute();
        }

        public void a() {
            start();
        }

        @Override
        public void execute() {
            List<String> lacking = missing(context, permissions);
            if (lacking.isEmpty()) {
                if (granted != null) {
                    granted.onAction(permissions);
                }
            } else if (denied != null) {
                denied.onAction(lacking);
            }
        }

        @Override
        public void b() {
            execute();
        }

        @Override
        public void cancel() {
            if (denied != null) {
                denied.onAction(missing(context, permissions));
            }
        }
    }
}
