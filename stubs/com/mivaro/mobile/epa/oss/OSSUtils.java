/*
 * Stand-in for the pay-code SDK maker's object-storage upload SDK (not served by any registry):
 * stores each picture under the app's cache ("oss" folder) and hands back its file URL by key.
 */
package com.mivaro.mobile.epa.oss;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class OSSUtils {

    public interface IOSSSuccess {
        void success(Map<String, String> urlMap);
    }

    public interface IFail {
        void fail(String errorMessage);
    }

    private static final OSSUtils INSTANCE = new OSSUtils();

    private OSSUtils() {
    }

    public static OSSUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("rawtypes")
    public void getAndUploadFTPGS(String uploadParam, ArrayList<String> suffixes, HashMap bytesMap, IOSSSuccess success,
            IFail fail) {
        File dir = new File(EpaKitsApplication.getInstance().getCacheDir(), "oss");
        Map<String, String> urls = new HashMap<>();
        int i = 0;
        try {
            dir.mkdirs();
            for (Object key : bytesMap.keySet()) {
                String suffix = i < suffixes.size() ? suffixes.get(i) : "";
                File file = new File(dir, UUID.randomUUID() + suffix);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write((byte[]) bytesMap.get(key));
                }
                urls.put(String.valueOf(key), file.toURI().toString());
                i++;
            }
        } catch (IOException e) {
            fail.fail(e.getMessage());
            return;
        }
        success.success(urls);
    }
}
