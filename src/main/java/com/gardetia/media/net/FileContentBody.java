/*
 * Multipart body part that streams a file as application/octet-stream and reports upload progress
 * in whole percents. writeTo copies the file in 4096-byte chunks to the request stream and calls
 * onProgress whenever the integer percent changes; the base onProgress does nothing, so callers
 * override it, as UploadTask does to publish progress.
 */
package com.gardetia.media.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class FileContentBody extends AbstractContentBody {
    private final File file;
    private final String fileName;
    private final String charset;

    private FileContentBody(File file, String mimeType) {
        super(mimeType);
        if (file == null) throw new IllegalArgumentException("File may not be null");
        this.file = file;
        this.fileName = file.getName();
        this.charset = null;
    }

    public FileContentBody(File file) {
        this(file, "application/octet-stream");
    }

    public void writeTo(OutputStream out) throws IOException {
        if (out == null) throw new IllegalArgumentException("Output stream may not be null");
        InputStream in = new FileInputStream(this.file);
        long fileLength = this.file.length();

        long sum = 0L;

        try {
            byte[] tmp = new byte[4096];
            int l = 0;
            int beginProgress = 0;
            while ((l = in.read(tmp)) != -1) {

                out.write(tmp, 0, l);

                sum += l;
                // Example: a 10000-byte file read as 4096, 4096 and 1808 bytes reports 40, 81 and
                // 100; 0 is never reported because beginProgress starts at 0.
                int progress = (int) (sum * 100 / fileLength);
                if (progress != beginProgress) {
                    onProgress(progress);
                    beginProgress = progress;
                }
            }


            out.flush();
        } finally {
            in.close();
        }
    }

    public String getTransferEncoding() {
        return "binary";
    }

    /**
     * Always null, since the only constructor that sets it assigns null.
     */
    public String getCharset() {
        return this.charset;
    }

    public long getContentLength() {
        return this.file.length();
    }

    public String getFilename() {
        return this.fileName;
    }

    public void onProgress(int progress) {
    }

}
