package com.gardetia.filechooser;

import android.content.Context;

import com.yanzhenjie.permission.f;
import com.yanzhenjie.permission.h;

import java.util.List;

final class FilePicker$12 implements f {
    /**
     * Calls executor.b() right away; this shows no rationale itself.
     */
    @Override
    public final void showRationale(final Context context, final List<String> permissions, final h executor) {
        executor.b();
    }
}
