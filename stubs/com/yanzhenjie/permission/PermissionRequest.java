// Stand-in for AndPermission 2.x's request builder (see AndPermission).
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionRequest {

    private final Context context;
    private String[] permissions = new String[0];
    private Rationale rationale;
    private Action granted;
    private Action denied;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        final List<String> missing = denied();
        if (missing.isEmpty() || rationale == null) {
            dispatch();
            return;
        }
        rationale.showRationale(context, missing, new RequestExecutor() {
            @Override
            public void execute() {
                dispatch();
            }

            @Override
            public void cancel() {
                if (denied != null) {
                    denied.onAction(missing);
                }
            }
        });
    }

    private List<String> denied() {
        List<String> list = new ArrayList<String>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list;
    }

    private void dispatch() {
        List<String> missing = denied();
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }
}
