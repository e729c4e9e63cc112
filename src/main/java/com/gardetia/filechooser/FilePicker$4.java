package com.gardetia.filechooser;

import android.content.Context;

import com.yanzhenjie.permission.f;
import com.yanzhenjie.permission.h;

import java.util.List;

final class FilePicker$4 implements f {
    @Override
    public final void showRationale(final Context context, final List<String> permissions, final h executor) {
        executor.b();
    }
}
