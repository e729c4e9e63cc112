package com.gardetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardetia.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs of the gardetia modules as the main app calls them. */
@RunWith(RobolectricTestRunner.class)
public class GardetiaJobsTest {

    @Test
    public void storagePathsHandOutCreatedDirectoriesUnderTheAppsExternalFiles() {
        Context context = RuntimeEnvironment.getApplication();
        String crash = StoragePaths.getCrashLogDir(context);
        assertTrue(crash.endsWith(File.separator));
        assertTrue(new File(crash).isDirectory());
        assertEquals(new File(context.getExternalFilesDir("log"), "crash"), new File(crash));

        File sub = new File(StoragePaths.getNetImageSubDir(context, "banner"));
        assertTrue(sub.isDirectory());
        assertEquals(new File(context.getExternalFilesDir("image"), "net/banner"), sub.getAbsoluteFile().toPath().normalize().toFile());
        assertEquals(StoragePaths.getNetImageSubDir(context, null), StoragePaths.getNetImageSubDir(context, ""));
    }
}
